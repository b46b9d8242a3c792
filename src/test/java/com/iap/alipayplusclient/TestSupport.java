/*
 * Builds the payment data the tests feed in, sets the client configuration, and turns the sheet
 * start the library requests into a running activity. Under Robolectric the start is recorded on
 * the application as an intent. startSheet takes that intent and creates the activity, and row
 * then reads its laid-out rows. idleUntil covers results that other threads post to the main
 * looper.
 */
package com.iap.alipayplusclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.iap.basic.alipay.config.IAPConfiguration;
import com.iap.cashier.core.AlipayCashierClient;
import com.iap.cashier.core.PaymentSheetActivity;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.PaymentMethodServer;

/** Shared steps of the tests: the stand-in server, the configuration, waiting for workers. */
final class TestSupport {

    /**
     * Clears the client's interceptors first, so only the new server's redirect applies even if an
     * earlier test added one.
     */
    static PaymentMethodServer startServer(File dataDir) throws IOException {
        PaymentMethodServer server = new PaymentMethodServer(dataDir);
        AlipayCashierClient.getInstance().httpClient.interceptors.clear();
        AlipayCashierClient.getInstance().httpClient.interceptors.add(server.interceptor());
        return server;
    }

    /**
     * The tests that pass null here read English texts on the sheet.
     */
    static void configure(String envType, String acquirerId, String merchantId, String language) {
        IAPConfiguration configuration = new IAPConfiguration();
        configuration.envType = envType;
        configuration.acquirerId = acquirerId;
        configuration.merchantId = merchantId;
        configuration.language = language;
        AlipayPlusClient.setConfiguration(configuration);
    }

    /** Runs the main looper until done holds, while background threads do their part. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Fails after 10 seconds rather than hanging the run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to the main thread, then sleeps 10 ms to give the other
            // threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** JSON written with single quotes. */
    static String json(String text) {
        // Every single quote becomes a double quote, so no value may contain an apostrophe.
        return text.replace('\'', '"');
    }

    /**
     * A wallet of the payment data; redirection holds the JSON members of its redirectionInfo, members
     * any further members of the wallet.
     */
    static String wallet(String name, boolean enabled, String redirection, String... members) {
        StringBuilder more = new StringBuilder();
        for (String member : members) {
            more.append(',').append(member);
        }
        // walletLogo holds only logoName, so these wallets have no remote logo to fetch.
        return json("{'walletName':'" + name + "','enabled':" + enabled + ",'walletLogo':{'logoName':'" + name
                + "'},'redirectionInfo':{" + redirection + "}" + more + "}");
    }

    /**
     * Fixed codeValue CODE1, amount USD 12.50, and reason R1 in English and Chinese. The wallet
     * strings are joined outside json() because wallet() already converted them.
     */
    static String paymentData(String... wallets) {
        return json("{'codeValue':'CODE1','displayPaymentAmount':'12.50','displayPaymentCurrency':'USD',"
                + "'reasonTemplate':{'R1':{'en':'Under maintenance','zh_CN':'维护中'}},'wallets':[")
                + String.join(",", wallets) + "]}";
    }

    /** Android's part: creates the activity from the intent the library started. */
    static ActivityController<PaymentSheetActivity> startSheet() {
        // Each call consumes one started intent, so it is called once per sheet that was shown.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PaymentSheetActivity> controller =
                Robolectric.buildActivity(PaymentSheetActivity.class, intent).setup();
        // Idles so that posted work, such as the list's layout, runs before the tests read rows.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static View row(PaymentSheetActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers ask only for rows on screen.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private TestSupport() {
    }
}
