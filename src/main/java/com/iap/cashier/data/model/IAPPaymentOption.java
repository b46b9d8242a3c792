/*
 * Represents one serializable payment option: its availability, logo, branding, method type and
 * promotions. Instances come from JSON through a factory that hands all parsing to
 * PaymentOptionParser, and toString prints every field.
 */
package com.iap.cashier.data.model;

import android.content.Context;

import app.parser.PaymentOptionParser;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class IAPPaymentOption implements Serializable {
    public boolean enabled;
    public PaymentLogo logo;
    public String brandName;
    public String disableReason;
    public String paymentMethodType;
    public List<String> promoNames;

    /**
     * Builds nothing itself; it returns exactly what PaymentOptionParser produces from the
     * context, JSON object and currency.
     */
    public static IAPPaymentOption initIAPPaymentOption(Context context, JSONObject jsonObject, String paymentCurrency){
        return PaymentOptionParser.buildPaymentOption(context, jsonObject, paymentCurrency);
    }

    public static class PaymentLogo implements Serializable{
        public String logoUrl;
        public String logoName;
    }
    @Override
    public String toString() {
      // The logo prints with Object's default toString, because PaymentLogo does not override it.
      return "IAPPaymentOption{" +
          "enabled=" + enabled +
          ", logo=" + logo +
          ", brandName='" + brandName + '\'' +
          ", disableReason='" + disableReason + '\'' +
          ", paymentMethodType='" + paymentMethodType + '\'' +
          ", promoNames=" + promoNames +
          '}';
    }
}
