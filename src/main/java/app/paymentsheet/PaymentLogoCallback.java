/*
 * Image-load callback passed with each remote logo load in the payment sheet; its constructor
 * keeps nothing from the holder, and a failed load changes no view.
 */
package app.paymentsheet;

import app.sdk.base.common.image.callback.ImageLoadCallback;

public class PaymentLogoCallback implements ImageLoadCallback {


    public PaymentLogoCallback(PaymentSheetAdapter.PaymentOptionHolder paymentOptionHolder) {

    }

    @Override
    public void onLoadError(String url) {

    }

}
