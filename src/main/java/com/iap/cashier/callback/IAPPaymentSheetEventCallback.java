/*
 * Receives an event reported by the payment sheet, one per call.
 */
package com.iap.cashier.callback;

public interface IAPPaymentSheetEventCallback<T> {
    void onSheetEvent(T event);
}
