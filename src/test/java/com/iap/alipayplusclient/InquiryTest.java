/*
 * Runs inquirePaymentOption under Robolectric against a PaymentMethodServer that serves a
 * directory of files, checking the option or failure code each configuration yields. A final test
 * calls PaymentOptionParser and IAPPaymentOption.initIAPPaymentOption directly. Before each test a
 * server on stubs/data is started and the client is configured as PROD for demo-acquirer and
 * demo-merchant; tests reconfigure and start further servers as they need. inquire clears both
 * result fields, starts one inquiry and idles until a callback has set one of them.
 */
package com.iap.alipayplusclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.iap.cashier.callback.IAPInquirePaymentCallback;
import com.iap.cashier.data.model.IAPInquirePaymentOptionParams;
import com.iap.cashier.data.model.IAPPaymentOption;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.PaymentCodeInfo;
import app.parser.PaymentOptionParser;
import stubs.PaymentMethodServer;

@RunWith(RobolectricTestRunner.class)
public class InquiryTest {

    /**
     * Gives each test a fresh directory that is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private PaymentMethodServer server;
    private IAPPaymentOption option;
    /**
     * Holds the failure as "code message", such as "1001 PARAM_ILLEGAL".
     */
    private String failure;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(new File("stubs/data"));
        TestSupport.configure("PROD", "demo-acquirer", "demo-merchant", null);
    }

    @After
    public void tearDown() {
        // Stops whatever server the field holds, including one that a test has restarted into it.
        server.stop();
    }

    private void inquire(String currency) throws InterruptedException {
        // Clearing both fields makes the wait end on this inquiry's callback rather than a
        // previous result.
        option = null;
        failure = null;
        IAPInquirePaymentOptionParams params = new IAPInquirePaymentOptionParams();
        params.paymentCurrency = currency;
        AlipayPlusClient.inquirePaymentOption(context, params, new IAPInquirePaymentCallback<IAPPaymentOption>() {
            @Override
            public void onSuccess(IAPPaymentOption result) {
                option = result;
            }

            @Override
            public void onFailure(String code, String message) {
                failure = code + " " + message;
            }
        });
        TestSupport.idleUntil(() -> option != null || failure != null);
    }

    @Test
    public void merchantInquiresAnEnabledOptionFromTheServer() throws Exception {
        inquire("USD");

        assertNull(failure);
        assertTrue(option.enabled);
        assertEquals("CONNECT_WALLET", option.paymentMethodType);
        assertEquals("Demo Wallet", option.brandName);
        assertEquals("alipay_cn", option.logo.logoName);
        assertEquals(Arrays.asList("Up to 10% off today"), option.promoNames);
    }

    @Test
    public void disabledOptions() throws Exception {
        // An unsupported currency still yields an option, disabled and with the currency string
        // resource as its reason.
        inquire("EUR");
        assertFalse(option.enabled);
        assertEquals(context.getString(R.string.cashier_not_supported_the_currency), option.disableReason);

        TestSupport.configure("PROD", "demo-acquirer", "closed-merchant", null);
        inquire("USD");
        assertFalse(option.enabled);
        // For closed-merchant, the reason is plain text rather than a string resource.
        assertEquals("The merchant has paused wallet payments.", option.disableReason);

        TestSupport.configure("PROD", "demo-acquirer", "unknown-merchant", null);
        inquire("USD");
        assertFalse(option.enabled);
        assertEquals("CONNECT_WALLET", option.paymentMethodType);
        // An unknown merchant still yields a CONNECT_WALLET option, disabled with the id string
        // resource, rather than a failure.
        assertEquals(context.getString(R.string.cashier_not_supported_the_id), option.disableReason);
    }

    @Test
    public void failures() throws Exception {
        File acquirer = folder.newFolder("acquirer");
        // A merchant file holding only "enabled": true is laid out as acquirer/merchant.json,
        // matching the ids configured next; inquiring it is expected to fail with 1003.
        Files.write(new File(acquirer, "merchant.json").toPath(), "{\"enabled\":true}".getBytes(StandardCharsets.UTF_8));
        PaymentMethodServer emptyServer = TestSupport.startServer(folder.getRoot());
        TestSupport.configure("PROD", "acquirer", "merchant", null);
        inquire("USD");
        emptyServer.stop();
        assertEquals("1003 SYSTEM_ERROR", failure);

        // An empty currency, and then an empty merchantId, are each expected to fail with 1001.
        inquire("");
        assertEquals("1001 PARAM_ILLEGAL", failure);
        TestSupport.configure("PROD", "acquirer", "", null);
        inquire("USD");
        assertEquals("1001 PARAM_ILLEGAL", failure);
    }

    @Test
    public void offlineFallsBackToTheCachedOption() throws Exception {
        // With the server stopped before any successful inquiry, the result is 1002
        // INVALID_NETWORK.
        server.stop();
        inquire("USD");
        assertEquals("1002 INVALID_NETWORK", failure);

        server = TestSupport.startServer(new File("stubs/data"));
        inquire("USD");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline. The next inquiry is expected
        // to still return the enabled Demo Wallet option, but without promo names.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        inquire("USD");
        assertTrue(option.enabled);
        assertEquals("Demo Wallet", option.brandName);
        assertNull(option.promoNames);

        // A merchant never inquired while online gets 1002 again while offline.
        TestSupport.configure("PROD", "demo-acquirer", "other-merchant", null);
        inquire("USD");
        assertEquals("1002 INVALID_NETWORK", failure);
    }

    @Test
    public void sandboxReachesTheServerThroughItsOwnRequest() throws Exception {
        // SANDBOX goes through the sandbox POST request and is expected to reach the same Demo
        // Wallet option.
        TestSupport.configure("SANDBOX", "demo-acquirer", "demo-merchant", null);
        inquire("USD");
        assertTrue(option.enabled);
        assertEquals("Demo Wallet", option.brandName);
    }

    @Test
    public void parserRules() throws Exception {
        PaymentCodeInfo info = PaymentOptionParser.parseCodeInfo("{\"codeValue\":\"c\",\"wallets\":["
                + "{\"walletName\":\"A\",\"promoNames\":[\"x\",\"\"],\"redirectionInfo\":{\"normalUrl\":\"u\"}},"
                + "{\"walletName\":\"B\"}]}");
        // Of the two wallets only A is kept, and its blank promo name is dropped, leaving ["x"].
        assertEquals(1, info.getWallets().size());
        assertEquals(Arrays.asList("x"), info.getWallets().get(0).getPromoNames());

        IAPPaymentOption original = new IAPPaymentOption();
        original.enabled = true;
        original.brandName = "Brand";
        original.paymentMethodType = "CONNECT_WALLET";
        original.logo = new IAPPaymentOption.PaymentLogo();
        original.logo.logoName = "dana";
        // A round trip through optionToJson and parsePaymentOption keeps enabled, brand name, type
        // and logo name.
        IAPPaymentOption copy = PaymentOptionParser.parsePaymentOption(PaymentOptionParser.optionToJson(original));
        assertTrue(copy.enabled);
        assertEquals("Brand", copy.brandName);
        assertEquals("CONNECT_WALLET", copy.paymentMethodType);
        assertEquals("dana", copy.logo.logoName);

        JSONObject json = new JSONObject("{\"enabled\":true,\"brandName\":\"B\",\"promoNames\":[\"p\"],"
                + "\"supportedPaymentCurrencies\":[\"USD\"]}");
        assertEquals(Arrays.asList("p"), IAPPaymentOption.initIAPPaymentOption(context, json, "USD").promoNames);
        IAPPaymentOption unsupported = IAPPaymentOption.initIAPPaymentOption(context, json, "JPY");
        assertFalse(unsupported.enabled);
        assertEquals(context.getString(R.string.cashier_not_supported_the_currency), unsupported.disableReason);
        // A listed currency keeps promoNames, an unlisted one gives a disabled option with the
        // currency reason, and an empty currency gives null.
        assertNull(IAPPaymentOption.initIAPPaymentOption(context, json, ""));
    }
}
