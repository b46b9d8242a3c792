/*
 * Serializable sheet event carrying a name and a message text.
 */
package com.iap.cashier.data.model;

import java.io.Serializable;

public class IAPPaymentSheetEvent implements Serializable {
    public String name;
    public String message;
}
