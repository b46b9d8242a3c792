/*
 * A singleton that looks up the payment option for the configured acquirer and merchant and starts
 * the payment sheet. inquirerPaymentOption checks the parameters and configuration, falls back to
 * a cached option without network, and otherwise builds a sandbox request or a production GET for
 * a JSON file named by the hex SHA-256 of merchantId, then runs execute on ThreadPool. execute
 * maps the response onto an IAPPaymentOption; onSuccess saves it as JSON in LocalPreferences under
 * a key built from the acquirer and merchant ids, and both onSuccess and onFailure post the
 * callback to the main thread. showPaymentSheet starts PaymentSheetActivity unless its isShowing
 * flag is already set.
 */
package com.iap.cashier.core;

import sdk.core.util.SdkUtils;
import sdk.core.base.common.LogService;
import sdk.core.base.common.thread.ThreadPool;
import sdk.core.base.common.network.client.HttpCall;
import sdk.core.base.common.network.client.HttpClient;
import sdk.core.base.common.network.model.HttpMethod;
import sdk.core.base.common.network.model.HttpRequest;
import sdk.core.base.common.network.model.HttpResponse;
import sdk.core.base.common.storage.LocalPreferences;
import app.model.PaymentMethod;
import app.paymentsheet.DeviceUtils;
import app.parser.PaymentOptionParser;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iap.alipayplusclient.R;
import com.iap.basic.alipay.config.ConfigurationManager;
import com.iap.cashier.callback.IAPInquirePaymentCallback;
import com.iap.cashier.callback.IAPPaymentSheetEventCallback;
import com.iap.cashier.data.model.IAPInquirePaymentOptionParams;
import com.iap.cashier.data.model.IAPPaymentOption;
import com.iap.cashier.data.model.IAPPaymentSheetEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class AlipayCashierClient {

    public static final String TAG = "AlipayCashierClient";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_JSON = "application/json";

    public static LogService logService;
    /**
     * One client instance is shared by every request this singleton sends.
     */
    public HttpClient httpClient = new HttpClient(false);
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    public static volatile AlipayCashierClient mInstance = null;

    /**
     * 获取单例
     */
    public static AlipayCashierClient getInstance() {
        if (mInstance == null) {
            synchronized (AlipayCashierClient.class) {
                if (mInstance == null) {
                    mInstance = new AlipayCashierClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Runs on a ThreadPool worker and blocks on the call. A usable body yields an enabled or
     * disabled option, an unparsable body yields 1003, any other response yields a disabled
     * CONNECT_WALLET option, and an IOException replays the cache.
     */
    private void execute(final Context context, final HttpRequest httpRequest,
                         final IAPInquirePaymentOptionParams paymentOptionParams,
                         final IAPInquirePaymentCallback<IAPPaymentOption> callback) {
        try {
            final HttpCall call = new HttpCall<>(httpClient, httpRequest, httpClient.interceptors);
            final HttpResponse response = call.execute();
            if (isSuccess(response)) {
                // The bytes are decoded with the platform default charset.
                final String responseString = new String(response.data);
                final PaymentMethod paymentMethod = PaymentOptionParser.parseMethodFromString(responseString);
                IAPPaymentOption iapPaymentOption = new IAPPaymentOption();
                if (null == paymentMethod) {
                    //response error
                    onFailure(callback, "1003", "SYSTEM_ERROR");
                    return;
                }
                // For a disabled method only type, flag and reason are copied; brand, logo and
                // promotions stay unset.
                if (!paymentMethod.enabled) {
                    iapPaymentOption.paymentMethodType = paymentMethod.paymentMethodType;
                    iapPaymentOption.enabled = paymentMethod.enabled;
                    iapPaymentOption.disableReason = paymentMethod.disableReason;
                    onSuccess(context, callback, iapPaymentOption);
                } else {
                    // A null currency list means no restriction; a list such as ["USD"] with
                    // paymentCurrency "EUR" turns the option into a disabled one with a localized
                    // reason even though the server enabled it.
                    if (null != paymentMethod.supportedPaymentCurrencies
                            && !paymentMethod.supportedPaymentCurrencies.contains(paymentOptionParams.paymentCurrency)) {
                        //if return paymentMethod.enabled is true but not support paymentCurrency
                        iapPaymentOption.paymentMethodType = paymentMethod.paymentMethodType;
                        iapPaymentOption.enabled = false;
                        iapPaymentOption.disableReason = context.getResources().getString(R.string.cashier_not_supported_the_currency);
                        onSuccess(context, callback, iapPaymentOption);
                        return;
                    }
                    iapPaymentOption.paymentMethodType = paymentMethod.paymentMethodType;
                    iapPaymentOption.brandName = paymentMethod.brandName;
                    // The logo object is always present; its fields are null when the server sent
                    // no logo.
                    IAPPaymentOption.PaymentLogo iapPaymentLogo = new IAPPaymentOption.PaymentLogo();
                    iapPaymentLogo.logoName = null == paymentMethod.logo ? null : paymentMethod.logo.logoName;
                    iapPaymentLogo.logoUrl = null == paymentMethod.logo ? null : paymentMethod.logo.logoUrl;
                    iapPaymentOption.logo = iapPaymentLogo;
                    iapPaymentOption.promoNames = DeviceUtils.copyList(paymentMethod.promoNames);
                    iapPaymentOption.enabled = paymentMethod.enabled;
                    onSuccess(context, callback, iapPaymentOption);
                }
            } else {
                // A non-200 status or missing body is reported to the caller as a success carrying
                // a disabled option, and onSuccess caches it like any other result.
                IAPPaymentOption iapPaymentOption = new IAPPaymentOption();
                iapPaymentOption.paymentMethodType = "CONNECT_WALLET";
                iapPaymentOption.enabled = false;
                iapPaymentOption.disableReason = context.getResources().getString(R.string.cashier_not_supported_the_id);
                onSuccess(context, callback, iapPaymentOption);
            }
        } catch (Throwable throwable) {
            // Only IOExceptions fall back to the cache; any other throwable reports 1003.
            if (throwable instanceof IOException) {
                networkExceptionCallback(context, callback);
            } else {
                onFailure(callback, "1003", "SYSTEM_ERROR");
            }
        }
    }

    /**
     * Rebuilds the same cache key as onSuccess, so both must stay identical; acquirerId "A1" and
     * merchantId "M9" give "payment_option_A1_M9".
     */
    private void networkExceptionCallback(Context context, final IAPInquirePaymentCallback<IAPPaymentOption> callback) {
        // Without network, fall back to the cached payment option
        final String acquirerId = ConfigurationManager.getInstance().getConfiguration().acquirerId;
        final String merchantId = ConfigurationManager.getInstance().getConfiguration().merchantId;
        final String cacheKey = "payment_option_" + acquirerId + "_" + merchantId;
        final String jsonString = LocalPreferences.getInstance(context).getString(cacheKey);
        // No cached entry means the offline case fails with 1002.
        if (TextUtils.isEmpty(jsonString)) {
            onFailure(callback, "1002", "INVALID_NETWORK");
            return;
        }
        try {
            final IAPPaymentOption iapPaymentOption = PaymentOptionParser.parsePaymentOption(jsonString);
            if (null != iapPaymentOption) {
                // Promotions and the disable reason are dropped from a cached option before it is
                // delivered.
                iapPaymentOption.promoNames = null;
                iapPaymentOption.disableReason = null;
            }
            // Delivery goes through onSuccess, so the trimmed option is written back to the cache.
            onSuccess(context, callback, iapPaymentOption);
        } catch (Exception e) {
            onFailure(callback, "1002", "INVALID_NETWORK");
        }
    }

    private void onSuccess(final Context context, final IAPInquirePaymentCallback<IAPPaymentOption> callback, final IAPPaymentOption iapPaymentOption) {
        final String acquirerId = ConfigurationManager.getInstance().getConfiguration().acquirerId;
        final String merchantId = ConfigurationManager.getInstance().getConfiguration().merchantId;
        final String cacheKey = "payment_option_" + acquirerId + "_" + merchantId;
        String optionJsonString = PaymentOptionParser.optionToJson(iapPaymentOption);
        // Caching happens before the callback is posted, so the next offline call replays this
        // latest result, disabled results included.
        LocalPreferences.getInstance(context).putString(cacheKey, optionJsonString);
        // Posting to the main looper puts every success callback on the UI thread, whichever
        // thread produced the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(iapPaymentOption);
            }
        });
    }

    private void onFailure(final IAPInquirePaymentCallback callback, final String code, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, message);
            }
        });
    }

    private boolean isSuccess(HttpResponse response) {
        // Only status 200 with a body counts; any other status, including other 2xx codes, takes
        // the fallback branch.
        return null != response && response.statusCode == 200 && null != response.data;
    }

    /**
     * 获取支付方式
     */
    public void inquirerPaymentOption(final Context activity,
                                      final IAPInquirePaymentOptionParams paymentOptionParams,
                                      final IAPInquirePaymentCallback<IAPPaymentOption> callback) {
        // A null callback makes the call a silent no-op.
        if (null == callback) {
            return;
        }
        final String envType = ConfigurationManager.getInstance().getConfiguration().envType;
        final String acquirerId = ConfigurationManager.getInstance().getConfiguration().acquirerId;
        final String merchantId = ConfigurationManager.getInstance().getConfiguration().merchantId;
        // Missing parameters, ids or currency fail with 1001 before any network check.
        if (null == paymentOptionParams || TextUtils.isEmpty(acquirerId)
                || TextUtils.isEmpty(merchantId) || TextUtils.isEmpty(paymentOptionParams.paymentCurrency)) {
            onFailure(callback, "1001", "PARAM_ILLEGAL");
            return;
        }

        // Offline calls skip the request entirely and answer from the cache.
        if (!SdkUtils.isNetworkAvailable(activity)) {
            networkExceptionCallback(activity, callback);
            return;
        }
        HttpRequest request = null;
        // Only the exact, case-sensitive value "SANDBOX" selects the sandbox request; any other
        // value, null included, uses production.
        if (TextUtils.equals("SANDBOX", envType)) {
            try {
                request = SdkUtils.buildSandboxRequest(activity, merchantId, acquirerId);
            } catch (JSONException e) {
                onFailure(callback, "1001", "PARAM_ILLEGAL");
                return;
            }
        } else {
            String id = "";
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(merchantId.getBytes("UTF-8"));
                id = SdkUtils.toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The production path combines the acquirer id with the hashed merchant id, so the raw
            // merchant id does not appear in the address.
            String urlStr = "https://cdn.checkout-storage.example/storage/checkout-prod/json/prod/"
                    + acquirerId + "/" + id + ".json";
            request = new HttpRequest(urlStr, HttpMethod.GET, "");
        }
        // The header is added only when a request was built.
        if (null != request) {
            request.addHeader(CONTENT_TYPE, CONTENT_TYPE_JSON);
        }
        final HttpRequest finalRequest = request;
        // The blocking network call is moved off the caller's thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                execute(activity, finalRequest, paymentOptionParams, callback);
            }
        });
    }

    /**
     * 拉起收银台
     */
    public void showPaymentSheet(Context context, String paymentInfo, IAPPaymentSheetEventCallback<IAPPaymentSheetEvent> callback) {
        // With no context the exception event is delivered at once on the caller's thread and
        // nothing is launched.
        if (null == context) {
            IAPPaymentSheetEvent iapPaymentSheetEvent = new IAPPaymentSheetEvent();
            iapPaymentSheetEvent.name = "EVENT_THROW_EXCEPTION";
            iapPaymentSheetEvent.message = "The event where an exception is thrown.";
            callback.onSheetEvent(iapPaymentSheetEvent);
            return;
        }
        // While a sheet is showing, further calls do nothing and their callbacks are not stored.
        if (!PaymentSheetActivity.isShowing) {
            PaymentSheetActivity.isShowing = true;
            // Held weakly, so the caller must keep its own strong reference to the callback or
            // sheet events may never reach it.
            PaymentSheetActivity.eventCallbackRef = new WeakReference<>(callback);
            Intent intent = new Intent(context, PaymentSheetActivity.class);
            intent.putExtra("key_payment_data", paymentInfo);
            // FLAG_ACTIVITY_NEW_TASK lets the sheet start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
