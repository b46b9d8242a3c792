/*
 * Checks the collapsed and expanded wallet list of the payment sheet, its search box, and the
 * helper rules of WalletListUtils. setUp stores TrueMoney as the recent wallet and opens a sheet
 * with seven wallets, where NoUrl has an empty redirectionInfo. rows() reduces the adapter items
 * to wallet names or item type names, so one assertion compares the whole list. The search tests
 * first call expand() to click the more row, and they find the search box visible only after that.
 */
package com.iap.alipayplusclient;

import static com.iap.alipayplusclient.TestSupport.paymentData;
import static com.iap.alipayplusclient.TestSupport.row;
import static com.iap.alipayplusclient.TestSupport.startSheet;
import static com.iap.alipayplusclient.TestSupport.wallet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.iap.cashier.callback.IAPPaymentSheetEventCallback;
import com.iap.cashier.core.PaymentSheetActivity;
import com.iap.cashier.data.model.IAPPaymentSheetEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.PaymentCodeInfo;
import app.model.WalletAmount;
import app.paymentsheet.PaymentSheetAdapter.PaymentOptionItem;
import app.paymentsheet.PaymentSheetAdapter.SheetItem;
import app.paymentsheet.WalletListUtils;
import app.parser.PaymentOptionParser;
import sdk.core.base.common.storage.LocalPreferences;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * NoUrl appears in none of the lists checked below, unlike the six wallets that have a
     * normalUrl.
     */
    private static final String DATA = paymentData(
            wallet("GCash", true, "'normalUrl':'https://gcash.example'"),
            wallet("GoPay", true, "'normalUrl':'https://gopay.example'"),
            wallet("DANA", true, "'normalUrl':'https://dana.example'"),
            wallet("Kakao Pay", true, "'normalUrl':'https://kakao.example'"),
            wallet("PayMaya", true, "'normalUrl':'https://paymaya.example'"),
            wallet("TrueMoney", true, "'normalUrl':'https://truemoney.example'"),
            wallet("NoUrl", true, ""));

    private final IAPPaymentSheetEventCallback<IAPPaymentSheetEvent> callback = event -> { };
    /**
     * Kept so that a test can recreate the activity.
     */
    private ActivityController<PaymentSheetActivity> controller;

    @Before
    public void setUp() {
        PaymentSheetActivity.isShowing = false;
        TestSupport.configure("PROD", "demo-acquirer", "demo-merchant", null);
        // TrueMoney is last in the data, and storing it as recent moves it to the top.
        LocalPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("recently_wallet_used", "TrueMoney");
        AlipayPlusClient.showPaymentSheet(RuntimeEnvironment.getApplication(), DATA, callback);
        controller = startSheet();
    }

    /**
     * Items that are not wallets, such as the top tip and the more row, are named by their type.
     */
    private static List<String> rows(PaymentSheetActivity sheet) {
        List<String> names = new ArrayList<>();
        for (SheetItem item : sheet.adapter.items) {
            names.add(item instanceof PaymentOptionItem ? ((PaymentOptionItem) item).walletInfo.getWalletName()
                    : item.type.name());
        }
        return names;
    }

    private static PaymentSheetActivity expand(PaymentSheetActivity sheet) {
        // While collapsed, position 4 is the more row: the tip is at 0 and three wallets are at 1
        // to 3.
        row(sheet, 4).performClick();
        return sheet;
    }

    @Test
    public void moreExpandsTheSheetAndSearchRanksWallets() {
        PaymentSheetActivity sheet = controller.get();
        // Collapsed, the list shows the recent wallet, then the first two other wallets in data
        // order, then more.
        assertEquals(Arrays.asList("SHEET_TOP_TIP", "TrueMoney", "GCash", "GoPay", "SHEET_BOTTOM_MORE"), rows(sheet));
        // Measured before expanding and compared with the layout height set after.
        int collapsedHeight = sheet.recyclerView.getHeight();

        expand(sheet);

        assertEquals(View.VISIBLE, sheet.searchLayout.getVisibility());
        // Expanded, the more row gives way to all six wallets with a link, and the recent wallet
        // stays first and selected.
        assertEquals(Arrays.asList("SHEET_TOP_TIP", "TrueMoney", "GCash", "GoPay", "DANA", "Kakao Pay", "PayMaya"),
                rows(sheet));
        assertTrue(((PaymentOptionItem) sheet.adapter.items.get(1)).selected);
        assertTrue(sheet.recyclerView.getLayoutParams().height > collapsedHeight);

        // Setting the text filters the list at once, with no wait.
        sheet.searchEdit.setText("pay");
        // PayMaya starts with the text, GoPay and Kakao Pay contain it; DANA and the rest are past the cap.
        assertEquals(Arrays.asList("SHEET_TOP_TIP", "PayMaya", "GoPay", "Kakao Pay"), rows(sheet));
        assertEquals(View.VISIBLE, sheet.clearButton.getVisibility());

        sheet.searchEdit.setText("zzz");
        // With no match, only the tip remains.
        assertEquals(Arrays.asList("SHEET_TOP_TIP"), rows(sheet));

        // Clear empties the box, hides the clear button, and restores the tip plus six wallets.
        sheet.clearButton.performClick();
        assertEquals("", sheet.searchEdit.getText().toString());
        assertEquals(View.GONE, sheet.clearButton.getVisibility());
        assertEquals(7, rows(sheet).size());
    }

    @Test
    public void recreationKeepsTheExpandedSheetAndTheText() {
        expand(controller.get()).searchEdit.setText("pay");

        // recreate destroys and rebuilds the activity, so the expanded state, the search text and
        // the filtered list must come back from saved state.
        PaymentSheetActivity sheet = controller.recreate().get();

        assertTrue(sheet.expanded);
        assertEquals(View.VISIBLE, sheet.searchLayout.getVisibility());
        assertEquals("pay", sheet.searchEdit.getText().toString());
        assertEquals(Arrays.asList("SHEET_TOP_TIP", "PayMaya", "GoPay", "Kakao Pay"), rows(sheet));
    }

    @Test
    public void theSearchActionHidesTheKeyboard() {
        PaymentSheetActivity sheet = expand(controller.get());
        InputMethodManager keyboard = (InputMethodManager) sheet.getSystemService(Context.INPUT_METHOD_SERVICE);
        sheet.searchEdit.requestFocus();
        // Robolectric's activity answers getCurrentFocus from its own field.
        shadowOf(sheet).setCurrentFocus(sheet.searchEdit);
        // Opens the keyboard, so the check below shows that the search action closed it.
        keyboard.showSoftInput(sheet.searchEdit, 0);

        // Simulates the keyboard's search key.
        sheet.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void walletListRules() throws Exception {
        // Off is disabled and Empty has only an empty scheme link, so neither counts as available.
        PaymentCodeInfo info = PaymentOptionParser.parseCodeInfo(paymentData(
                wallet("Off", false, "'normalUrl':'u'"), wallet("Empty", true, "'schemeUrl':''")));
        assertFalse(WalletListUtils.hasAvailableWallet(info.getWallets()));
        assertFalse(WalletListUtils.hasAvailableWallet(null));
        // The added null element is left out, so one wallet of the three items passes the filter,
        // and the source list keeps Off first.
        info.getWallets().add(null);
        assertEquals(1, WalletListUtils.filterValidWallets(info.getWallets()).size());
        assertEquals("Off", info.getWallets().get(0).getWalletName());
        assertTrue(WalletListUtils.filterValidWallets(null).isEmpty());
        // An enabled wallet with only an app link counts as available.
        info = PaymentOptionParser.parseCodeInfo(paymentData(wallet("On", true, "'applinkUrl':'u'")));
        assertTrue(WalletListUtils.hasAvailableWallet(info.getWallets()));

        List<WalletAmount> ranked = new ArrayList<>(Arrays.asList(
                new WalletAmount(50.2, null), new WalletAmount(80, null), new WalletAmount(50.6, null)));
        // Sorts by amount, largest first: 50.2, 80 and 50.6 become 80, 50.6, 50.2.
        WalletListUtils.sortByRank(ranked);
        assertEquals(Arrays.asList(80.0, 50.6, 50.2), Arrays.asList(ranked.get(0).amount, ranked.get(1).amount,
                ranked.get(2).amount));
    }
}
