package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Model of a payment method JSON object, which may be nested under "jsonUrl". Unknown keys of the
 * JSON object are ignored while parsing.
 */

public class PaymentMethod implements Serializable{
    public boolean enabled;
    public List<String> supportedPaymentCurrencies;
    public List<String> promoNames;
    public String brandName;
    public PaymentLogo logo;
    public String disableReason;
    public String paymentMethodType;

    /**
     * True only when none of the parsed keys produced a value. The "enabled" flag is not checked,
     * so {"enabled":true} alone still counts as invalid and parseMethod drops it.
     */
    public boolean isInvalid() {
        return this.logo == null && TextUtils.isEmpty(this.brandName) && TextUtils.isEmpty(this.disableReason) && TextUtils.isEmpty(this.paymentMethodType) && this.promoNames == null && this.supportedPaymentCurrencies == null;
    }

    // Payment Logo.
    public static class PaymentLogo implements Serializable {
        public String logoName;
        public String logoUrl;
    }
}
