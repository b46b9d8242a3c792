/*
 * Holds the payment currency as a serializable parameter for inquiring payment options.
 */
package com.iap.cashier.data.model;

import java.io.Serializable;

public class IAPInquirePaymentOptionParams implements Serializable {
    public String paymentCurrency;
}
