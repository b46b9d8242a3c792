/*
 * Receives an inquiry's result, or a failure code and message.
 */
package com.iap.cashier.callback;

public interface IAPInquirePaymentCallback<T> {
    void onSuccess(T result);

    void onFailure(String code, String message);
}
