/*
 * Drives the payment sheet from the merchant's side: showing it from payment data, the order of
 * its rows, paying with the selected wallet, cancelling, refusing bad data or a second sheet, and
 * localized texts. Each test sends payment data built from the GCASH, DANA and TNG wallets through
 * showPaymentSheet and lets TestSupport.startSheet create the started activity. It then clicks
 * views and checks the started intent, the events the callback collects and the lines sent to the
 * log service. In these tests row 0 holds the top tip and wallets follow from position 1.
 */
package com.iap.alipayplusclient;

import static com.iap.alipayplusclient.TestSupport.paymentData;
import static com.iap.alipayplusclient.TestSupport.row;
import static com.iap.alipayplusclient.TestSupport.startSheet;
import static com.iap.alipayplusclient.TestSupport.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.iap.cashier.callback.IAPPaymentSheetEventCallback;
import com.iap.cashier.core.PaymentSheetActivity;
import com.iap.cashier.data.model.IAPPaymentSheetEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.paymentsheet.PaymentSheetAdapter.PaymentOptionItem;
import sdk.core.base.common.storage.LocalPreferences;

@RunWith(RobolectricTestRunner.class)
public class PaymentSheetTest {

    /**
     * Enabled wallet with all three link kinds. ${codeValue} in a link becomes the payment's
     * codeValue, CODE1, in the started intent, and promoNames holds one text per language.
     */
    private static final String GCASH = wallet("GCash", true, "'appIdentifier':'com.gcash',"
            + "'schemeUrl':'gcash://pay?code=${codeValue}','applinkUrl':'https://gcash.example/pay?code=${codeValue}'",
            "'promoNames':[{'en':'5% off','zh_CN':'九五折'}]");
    /**
     * Has a scheme link and a normalUrl but no app link, so it reaches the normalUrl fallback.
     */
    private static final String DANA = wallet("DANA", true, "'appIdentifier':'id.dana',"
            + "'schemeUrl':'dana://pay/${codeValue}','normalUrl':'https://m.dana.example/${codeValue}'");
    /**
     * Disabled wallet. Its disableReason R1 is looked up in the reasonTemplate of
     * TestSupport.paymentData to give the row's reason text.
     */
    private static final String TNG = wallet("TNG", false, "'normalUrl':'https://tng.example'", "'disableReason':'R1'");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of the sheet events, in the order the callback received them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each log line is type and behavior joined by a space, the form the first test searches for.
     */
    private final List<String> logs = new ArrayList<>();
    private final IAPPaymentSheetEventCallback<IAPPaymentSheetEvent> callback = event -> events.add(event.name);

    @Before
    public void setUp() {
        PaymentSheetActivity.isShowing = false;
        TestSupport.configure("PROD", "demo-acquirer", "demo-merchant", null);
        // Replaces the log service so the tests can read what the sheet logs.
        AlipayPlusClient.logService = (type, behavior) -> logs.add(type + " " + behavior);
    }

    private PaymentSheetActivity show(String data) {
        AlipayPlusClient.showPaymentSheet(app, data, callback);
        return startSheet().get();
    }

    /**
     * Returns null for a hidden view, so an assertion can tell a hidden text from an empty one.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void merchantShowsTheSheetAndPaysWithTheRecentWallet() {
        // Stores DANA as the last used wallet before the sheet opens, so DANA moves to the first
        // wallet row and is preselected.
        LocalPreferences.getInstance(app).putString("recently_wallet_used", "DANA");
        PaymentSheetActivity sheet = show(paymentData(GCASH, DANA, TNG));

        assertEquals("USD 12.50", sheet.amountText.getText().toString());
        // The top tip plus three wallets; the disabled TNG still gets a row.
        assertEquals(4, sheet.adapter.getItemCount());
        assertEquals(app.getString(R.string.cashier_select_payment_tip), text(row(sheet, 0), R.id.tv_sheet_top));
        assertEquals("DANA", text(row(sheet, 1), R.id.tv_logo));
        assertTrue(((PaymentOptionItem) sheet.adapter.items.get(1)).selected);
        assertEquals("GCash", text(row(sheet, 2), R.id.tv_logo));
        assertEquals("5% off", text(row(sheet, 2), R.id.tv_promo));
        // The disabled wallet is drawn at 0.7 alpha and shows the English text of template R1.
        assertEquals(0.7f, row(sheet, 3).getAlpha(), 0.001f);
        assertEquals("Under maintenance", text(row(sheet, 3), R.id.tv_reason));

        // Paying with the preselected DANA needs no row click.
        sheet.findViewById(R.id.tv_order).performClick();

        Intent pay = shadowOf(sheet).getNextStartedActivity();
        // Without checkActivities, Robolectric records any started intent, so the first link, the
        // scheme link, is used with ${codeValue} replaced by CODE1.
        assertEquals(Uri.parse("dana://pay/CODE1"), pay.getData());
        assertEquals("id.dana", pay.getPackage());
        assertEquals(Arrays.asList("EVENT_SELECT_AND_PAY"), events);
        // Paying both finishes the sheet and clears the showing flag, so another sheet may open.
        assertTrue(sheet.isFinishing());
        assertFalse(PaymentSheetActivity.isShowing);
        assertTrue(logs.contains("action {click=click with valid item}"));
    }

    @Test
    public void payFallsBackToTheAppLinkThenThePlainUrl() {
        // Makes startActivity throw for intents nothing resolves. The scheme links have no
        // resolver here, so the sheet must move on to its next link.
        shadowOf(app).checkActivities(true);
        Intent appLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gcash.example/pay?code=CODE1")).setPackage("com.gcash");
        Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.dana.example/CODE1"));
        // Registers a resolver only for GCash's app link and for DANA's normalUrl.
        for (Intent intent : Arrays.asList(appLink, url)) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "browser";
            info.activityInfo.name = "Browser";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        }

        PaymentSheetActivity sheet = show(paymentData(GCASH, DANA));
        // With no recent wallet nothing is preselected, so GCash, the first wallet row, is
        // clicked.
        row(sheet, 1).performClick();
        sheet.findViewById(R.id.tv_order).performClick();
        Intent started = shadowOf(sheet).getNextStartedActivity();
        assertEquals(appLink.getData(), started.getData());
        assertEquals("com.gcash", started.getPackage());
        // A successful payment stores the chosen wallet as the recent one.
        assertEquals("GCash", LocalPreferences.getInstance(app).getString("recently_wallet_used"));

        // DANA has no app link, so it falls through to its normalUrl. GCash, now recent, is not in
        // this data, so DANA sits at row 1.
        sheet = show(paymentData(DANA));
        row(sheet, 1).performClick();
        sheet.findViewById(R.id.tv_order).performClick();
        assertEquals(url.getData(), shadowOf(sheet).getNextStartedActivity().getData());
    }

    @Test
    public void payWithoutSelectionAsksForOne() {
        PaymentSheetActivity sheet = show(paymentData(GCASH, DANA));

        // With no recent wallet and no row click, nothing is selected when order is pressed.
        sheet.findViewById(R.id.tv_order).performClick();

        assertEquals(app.getString(R.string.cashier_select_payment_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void closeAndReturnCancel() {
        PaymentSheetActivity sheet = show(paymentData(GCASH));
        sheet.findViewById(R.id.iv_close).performClick();
        assertTrue(sheet.isFinishing());

        // With only a disabled wallet, the disable panel with its return button shows, and the top
        // text says no method is available.
        sheet = show(paymentData(TNG));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rl_disable).getVisibility());
        assertEquals(app.getString(R.string.cashier_no_payment_methods_available), text(row(sheet, 0), R.id.tv_sheet_top));
        sheet.findViewById(R.id.tv_return).performClick();
        assertTrue(sheet.isFinishing());
        // Each of the two ways out reports EVENT_USER_CANCEL once.
        assertEquals(Arrays.asList("EVENT_USER_CANCEL", "EVENT_USER_CANCEL"), events);
    }

    @Test
    public void badDataThrows() {
        // Empty data, an empty codeValue and malformed JSON each still start a sheet, which
        // finishes at once, and each reports EVENT_THROW_EXCEPTION.
        assertTrue(show("").isFinishing());
        assertTrue(show(paymentData(GCASH).replace("CODE1", "")).isFinishing());
        assertTrue(show("{not json").isFinishing());
        // A null context yields the fourth EVENT_THROW_EXCEPTION; no startSheet call is made for
        // it.
        AlipayPlusClient.showPaymentSheet(null, paymentData(GCASH), callback);
        assertEquals(Arrays.asList("EVENT_THROW_EXCEPTION", "EVENT_THROW_EXCEPTION", "EVENT_THROW_EXCEPTION",
                "EVENT_THROW_EXCEPTION"), events);
    }

    @Test
    public void aSecondSheetIsRefusedOnlyWhileOneShows() {
        AlipayPlusClient.showPaymentSheet(app, paymentData(GCASH), callback);
        PaymentSheetActivity sheet = startSheet().get();
        AlipayPlusClient.showPaymentSheet(app, paymentData(GCASH), callback);
        // startSheet already took the first intent, so a null next intent means the second call
        // started nothing while the first sheet showed.
        assertNull(shadowOf(app).getNextStartedActivity());

        sheet.findViewById(R.id.iv_close).performClick();
        // Once the first sheet is closed, a new show starts the activity again.
        AlipayPlusClient.showPaymentSheet(app, paymentData(GCASH), callback);
        assertEquals(PaymentSheetActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSheetSpeaksTheConfiguredLanguage() {
        // Same configuration as setUp, with zh_CN as the language.
        TestSupport.configure("PROD", "demo-acquirer", "demo-merchant", "zh_CN");
        PaymentSheetActivity sheet = show(paymentData(GCASH, TNG));

        // The sheet's resources switch to Simplified Chinese, and the promo and reason texts come
        // from their zh_CN entries.
        assertEquals(Locale.SIMPLIFIED_CHINESE, sheet.getResources().getConfiguration().getLocales().get(0));
        assertEquals("九五折", text(row(sheet, 1), R.id.tv_promo));
        assertEquals("维护中", text(row(sheet, 2), R.id.tv_reason));
    }
}
