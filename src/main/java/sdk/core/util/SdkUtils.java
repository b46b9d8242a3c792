/*
 * Static helpers for a class-presence check, a connectivity check, lowercase hex encoding and
 * building the sandbox inquiry request.
 */
package sdk.core.util;

import sdk.core.base.common.network.model.HttpMethod;
import sdk.core.base.common.network.model.HttpRequest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

    /**
     * Sandbox inquiries go to the same host as the production files, under the sandbox path.
     */
    public static final String SANDBOX_URL =
            "https://cdn.checkout-storage.example/storage/checkout-sandbox/inquirePaymentOption";

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null == manager ? null : manager.getActiveNetworkInfo();
        // Returns false when there is no ConnectivityManager or no active network.
        return null != networkInfo && networkInfo.isConnected();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes at two digits: -1 gives "ff" and 10 gives
            // "0a".
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    public static HttpRequest buildSandboxRequest(Context context, String merchantId, String acquirerId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("merchantId", merchantId);
        body.put("acquirerId", acquirerId);
        // The body is a JSON object holding merchantId and acquirerId, POSTed to SANDBOX_URL with
        // no headers.
        return new HttpRequest(SANDBOX_URL, HttpMethod.POST, body.toString());
    }
}
