package com.iap.alipayplusclient;

import sdk.core.util.SdkUtils;
import sdk.core.base.common.LogService;

import android.content.Context;

import com.iap.basic.alipay.config.ConfigurationManager;
import com.iap.basic.alipay.config.IAPConfiguration;
import com.iap.cashier.callback.IAPInquirePaymentCallback;
import com.iap.cashier.callback.IAPPaymentSheetEventCallback;
import com.iap.cashier.core.AlipayCashierClient;
import com.iap.cashier.data.model.IAPInquirePaymentOptionParams;
import com.iap.cashier.data.model.IAPPaymentOption;
import com.iap.cashier.data.model.IAPPaymentSheetEvent;

public class AlipayPlusClient {

    public static LogService logService;

    /**
     * This method is used to configurate your related information, it can be invoked as the first step to use cashier.
     *
     * @param iapConfiguration It is the object to store cashier configuration, you need to initial before usage.
     */
    public static void setConfiguration(IAPConfiguration iapConfiguration) {
        // The class-name check lets this call do nothing when the configuration module is not on
        // the classpath, instead of failing with a linkage error.
        if (SdkUtils.isClassAvailable("com.iap.basic.alipay.config.ConfigurationManager")) {
            ConfigurationManager.getInstance().initConfiguration(iapConfiguration);
        }
    }

    /**
     * Use inquirePaymentOption to obtain a payment option before calling showPaymentSheet.
     * A payment option contains information about payment methods,
     * the brand and the logo of the payment.
     *
     * @param activity  context
     * @param params    the params is used inquire payment option{@link IAPInquirePaymentOptionParams}
     * @param callback  The result to inquire payment option{@link IAPInquirePaymentCallback}, callback
     */
    public static void inquirePaymentOption(final Context activity,
                                            final IAPInquirePaymentOptionParams params,
                                            final IAPInquirePaymentCallback<IAPPaymentOption> callback) {
        // A null callback makes the call a no-op, since no result could be delivered.
        if (null == callback) {
            return;
        }
        // Guarded by a class-name check so the facade still loads when the cashier module is
        // absent; in that case the callback is never invoked.
        if (SdkUtils.isClassAvailable("com.iap.cashier.core.AlipayCashierClient")) {
            AlipayCashierClient.getInstance().inquirerPaymentOption(activity, params, callback);
        }
    }

    /**
     * This method launches the payment sheet.
     *
     * @param activity         context
     * @param  paymentData data handed over to the payment sheet.
     * @param eventCallback {@link IAPPaymentSheetEventCallback#onSheetEvent(IAPPaymentSheetEvent)}
     */
    public static void showPaymentSheet(final Context activity,
                                        final String paymentData,
                                        final IAPPaymentSheetEventCallback<IAPPaymentSheetEvent> eventCallback) {
        // With the cashier module absent this returns silently and the event callback never fires.
        if (SdkUtils.isClassAvailable("com.iap.cashier.core.AlipayCashierClient")) {
            if (logService != null) {
                AlipayCashierClient.logService = logService;
            }
            AlipayCashierClient.getInstance().showPaymentSheet(activity, paymentData, eventCallback);
        }
    }

}
