/*
 * Shows a bottom sheet where the user picks a wallet to pay a parsed payment code, then hands off
 * to that wallet through a scheme URL, an app link or a web URL. onCreate reads and checks the
 * payment data from the intent and sets up the sheet, and initView fills the adapter with a tip
 * row, up to three wallets (the last used one first and preselected) and a More row. Expanding the
 * sheet, through showMore or a restored state, shows the search box and attaches the text watcher;
 * afterTextChanged then ranks wallets by fuzzy match. Results go to the static weakly held event
 * callback and, when one is set, to the client log service.
 */
package com.iap.cashier.core;

import sdk.core.base.common.storage.LocalPreferences;
import app.model.PaymentCodeInfo;
import app.model.WalletAmount;
import app.parser.PaymentOptionParser;
import app.paymentsheet.DeviceUtils;
import app.paymentsheet.ItemListener;
import app.paymentsheet.LocaleUtils;
import app.paymentsheet.PaymentSheetAdapter;
import app.paymentsheet.PaymentSheetAdapter.PaymentOptionItem;
import app.paymentsheet.PaymentSheetAdapter.SheetItem;
import app.paymentsheet.WalletListUtils;
import sdk.core.util.DisplayUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iap.alipayplusclient.R;
import com.iap.basic.alipay.config.ConfigurationManager;
import com.iap.basic.alipay.view.ZoomTextView;
import com.iap.cashier.callback.IAPPaymentSheetEventCallback;
import com.iap.cashier.data.model.IAPPaymentSheetEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentSheetActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener {
    /**
     * Static, so it is shared by every instance in the process; within this class it is only ever
     * reset, to false, in finish.
     */
    public static boolean isShowing = false;
    /**
     * Held weakly, so the sheet does not keep the host's callback alive; sendEvent drops events
     * when the reference is null or has been cleared.
     */
    public static WeakReference<IAPPaymentSheetEventCallback<IAPPaymentSheetEvent>> eventCallbackRef = null;
    public BottomSheetBehavior bottomSheetBehavior;
    public TextView orderText;
    public EditText searchEdit;
    public ZoomTextView amountText;
    public View searchLayout, enableLayout, disableLayout, returnButton, clearButton;
    public RecyclerView recyclerView;
    public PaymentSheetAdapter adapter;
    public PaymentOptionItem selectedItem;
    public PaymentCodeInfo paymentCodeInfo;
    public ImageView closeButton;
    /**
     * Set by expandSheet and saved under KEY_EXPAND, so a recreated activity can expand the sheet
     * again.
     */
    public boolean expanded = false;
    /**
     * Overwritten on restore with the saved search text, which is null when no KEY_CONTENT was
     * saved.
     */
    public String savedContent = "";

    @Override
    public void attachBaseContext(Context base) {
        // A configured language replaces the locale of the base context before super sees it, so
        // every resource this activity loads uses that language.
        final String language = ConfigurationManager.getInstance().getConfiguration().language;
        if (!TextUtils.isEmpty(language)) {
            super.attachBaseContext(LocaleUtils.wrapContext(base, language));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_payment_sheet);

        Intent intent = getIntent();
        String paymentData = "";
        if (intent != null) {
            // getStringExtra returns null when the extra is absent; TextUtils.isEmpty below treats
            // null and empty the same.
            paymentData = intent.getStringExtra("key_payment_data");
        }
        try {
            // Each failure path sends the same exception event, logs its own reason and calls
            // finish. Setup below still runs, and initView skips its work when paymentCodeInfo is
            // null.
            if (TextUtils.isEmpty(paymentData)) {
                sendEvent("EVENT_THROW_EXCEPTION", "The event where an exception is thrown.");
                logAction("check", "check", "paymentData is null");
                finish();
            } else {
                paymentCodeInfo = PaymentOptionParser.parseCodeInfo(paymentData);
                // The code value is substituted into redirect URLs and the currency and amount are
                // shown, so all three must be non-empty.
                if (paymentCodeInfo == null ||
                        TextUtils.isEmpty(paymentCodeInfo.getCodeValue()) ||
                        TextUtils.isEmpty(paymentCodeInfo.getDisplayPaymentAmount()) ||
                        TextUtils.isEmpty(paymentCodeInfo.getDisplayPaymentCurrency())) {
                    sendEvent("EVENT_THROW_EXCEPTION", "The event where an exception is thrown.");
                    logAction("check", "check", "paymentData is invalid");
                    finish();
                }
            }
        } catch (Exception e) {
            sendEvent("EVENT_THROW_EXCEPTION", "The event where an exception is thrown.");
            logAction("check", "check", "paymentData check exception");
            finish();
        }
        final View bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet cannot be dragged and opens fully expanded. SAVE_ALL keeps every behavior
        // property across recreation, and the peek height is 430dp converted to pixels.
        bottomSheetBehavior.setDraggable(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setSaveFlags(BottomSheetBehavior.SAVE_ALL);
        final int peekHeight = DisplayUtils.dpToPx(getResources(), 430);
        bottomSheetBehavior.setPeekHeight(peekHeight);
        initView(bottomSheet);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // expanded is always saved; the search text only when non-empty, so restore reads null
        // otherwise.
        outState.putBoolean("KEY_EXPAND", expanded);
        if (null != searchEdit && !TextUtils.isEmpty(searchEdit.getText().toString())) {
            outState.putString("KEY_CONTENT", searchEdit.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        expanded = savedInstanceState.getBoolean("KEY_EXPAND");
        savedContent = savedInstanceState.getString("KEY_CONTENT");
        // Runs after onCreate, so the views exist. expandSheet attaches the watcher first, so
        // setText then triggers afterTextChanged and rebuilds the filtered list. The cursor is
        // placed at the end of the text.
        if (paymentCodeInfo != null && expanded) {
            expandSheet();
            if (!TextUtils.isEmpty(savedContent)) {
                searchEdit.setText(savedContent);
                searchEdit.setSelection(savedContent.length());
            }
        }
    }

    /**
     * Finds and wires the views, chooses the enabled or disabled layout from the wallet list, and
     * builds the initial collapsed list in the adapter.
     */
    public void initView(View view) {
        if (paymentCodeInfo == null) {
            return;
        }
        searchEdit = view.findViewById(R.id.et_search);
        searchLayout = view.findViewById(R.id.ll_search);
        searchEdit.setOnEditorActionListener(this);
        closeButton = view.findViewById(R.id.iv_close);
        orderText = view.findViewById(R.id.tv_order);
        amountText = view.findViewById(R.id.tv_amount);
        enableLayout = view.findViewById(R.id.rl_enable);
        disableLayout = view.findViewById(R.id.rl_disable);
        returnButton = view.findViewById(R.id.tv_return);
        clearButton = view.findViewById(R.id.iv_clear);
        returnButton.setOnClickListener(this);
        orderText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Smaller order text on tablets.
        orderText.setTextSize(DeviceUtils.isPad() ? 14f : 17f);
        // Decides which of the two layouts is visible and is passed to the adapter.
        boolean isEnable = WalletListUtils.hasAvailableWallet(paymentCodeInfo.getWallets());
        enableLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        disableLayout.setVisibility(isEnable ? View.GONE : View.VISIBLE);
        recyclerView = view.findViewById(R.id.view_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new PaymentSheetAdapter(isEnable, paymentCodeInfo.getReasonTemplate());
        recyclerView.setAdapter(adapter);
        // Keeps at most one item selected: every option row is cleared and refreshed, then the
        // clicked item gets the opposite of its previous flag. Clicking an already selected item
        // therefore leaves nothing selected, though selectedItem still points to it.
        adapter.listener = new Listener(this) {
            @Override
            public void onItemClick(PaymentOptionItem item, int position) {
                // Read before the loop clears the flags; otherwise a click would always select.
                boolean selected = !item.selected;
                selectedItem = item;
                if (adapter.items != null) {
                    for (SheetItem sheetItem : adapter.items) {
                        if (sheetItem != null && sheetItem instanceof PaymentOptionItem) {
                            PaymentOptionItem optionItem = (PaymentOptionItem) sheetItem;
                            if (optionItem.selected) {
                                optionItem.selected = false;
                            }
                            adapter.notifyItemChanged(adapter.items.indexOf(sheetItem));
                        }
                    }
                }
                selectedItem.selected = selected;
                adapter.notifyItemChanged(position);
            }
        };
        // Shows the currency, a space, then the amount, for example "USD 12.00".
        amountText.setText(paymentCodeInfo.getDisplayPaymentCurrency() + " " +
                paymentCodeInfo.getDisplayPaymentAmount());
        if (adapter.items == null) {
            adapter.items = new ArrayList<>();
        }
        // The tip row always sits at index 0; its text depends on whether the adapter reports
        // payment methods.
        adapter.items.add(adapter.new TopTipItem(adapter.hasPaymentMethods
                ? R.string.cashier_select_payment_tip : R.string.cashier_no_payment_methods_available));
        final List<PaymentCodeInfo.Wallet> validWallets =
                WalletListUtils.filterValidWallets(paymentCodeInfo.getWallets());
        PaymentOptionItem recentItem = null;
        // The name stored by onClick the last time the user paid with a wallet.
        final String recentWalletName = LocalPreferences.getInstance(this).getString("recently_wallet_used");
        if (validWallets != null && validWallets.size() > 0) {
            final List<PaymentOptionItem> optionItems = new ArrayList<>();
            for (PaymentCodeInfo.Wallet wallet : validWallets) {
                if (wallet == null) {
                    continue;
                }
                PaymentOptionItem optionItem = adapter.new PaymentOptionItem(wallet);
                // Matched by name; if several wallets share that name, the last one wins.
                if (TextUtils.equals(wallet.getWalletName(), recentWalletName)) {
                    recentItem = optionItem;
                }
                optionItems.add(optionItem);
            }
            // the most recently used wallet is listed first and preselected
            if (recentItem != null) {
                optionItems.remove(recentItem);
                optionItems.add(0, recentItem);
            }
            // At most three wallets are shown collapsed. Example: five valid wallets with the
            // recent one at index 3 become [recent, w0, w1, w2, w4], and the first three are
            // added.
            int count = Math.min(3, optionItems.size());
            if (count > 0) {
                adapter.items.addAll(optionItems.subList(0, count));
            }
            if (adapter.listener != null && recentItem != null) {
                // Position 1 because the tip row is at 0 and the recent item was moved to the
                // first option slot.
                adapter.listener.onItemClick(recentItem, 1);
            }
        }
        // The More row is added only when more than three valid wallets exist, that is, when some
        // are hidden.
        if (validWallets.size() > 3) {
            adapter.items.add(adapter.new BottomMoreItem());
        }
        adapter.notifyDataSetChanged();
        searchEdit.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; views without a branch are ignored.
        int id = v.getId();
        if (id == R.id.iv_close) {
            sendEvent("EVENT_USER_CANCEL", "The event where the user clicked Close to cancel the payment.");
            finish();
        } else if (id == R.id.tv_order) {
            // Pay needs an item whose flag is still set; after a toggle-off, selectedItem is
            // non-null but unselected, which leads to the toast.
            if (selectedItem != null && selectedItem.selected) {
                final PaymentCodeInfo.Wallet walletInfo = selectedItem.walletInfo;
                if (walletInfo != null) {
                    final String walletName = walletInfo.getWalletName();
                    // Saved before redirecting, so the next sheet lists this wallet first and
                    // preselects it.
                    LocalPreferences.getInstance(this).putString("recently_wallet_used", walletName);
                    final PaymentCodeInfo.RedirectionInfo redirectionInfo = walletInfo.getRedirectionInfo();
                    final String packageName = redirectionInfo.getAppIdentifier();
                    final String schemeUrl = redirectionInfo.getSchemeUrl();
                    final String appLinkUrl = redirectionInfo.getApplinkUrl();
                    final String normalUrl = redirectionInfo.getNormalUrl();
                    // Tries the scheme URL, then the app link, then the plain URL, each with
                    // ${codeValue} replaced by the payment code. startActivity throws when no app
                    // handles the intent, which triggers the fallback; setPackage limits the
                    // intent to the wallet's app.
                    if (!TextUtils.isEmpty(schemeUrl)) {
                        try {
                            final String schemeUrlTmp = schemeUrl.replace("${codeValue}", paymentCodeInfo.getCodeValue());
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrlTmp));
                            if (!TextUtils.isEmpty(packageName)) {
                                intent.setPackage(packageName);
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            if (!TextUtils.isEmpty(appLinkUrl)) {
                                openAppLink(packageName, appLinkUrl, normalUrl);
                            } else {
                                openUrl(normalUrl);
                            }
                        }
                    } else if (!TextUtils.isEmpty(appLinkUrl)) {
                        openAppLink(packageName, appLinkUrl, normalUrl);
                    } else {
                        openUrl(normalUrl);
                    }
                }
                // The log, the event and finish happen whatever the redirect outcome, including
                // when the item has no wallet info.
                logAction("action", "click", "click with valid item");
                sendEvent("EVENT_SELECT_AND_PAY", "The event where the user selected an MPP and clicked Pay Now to get redirected to the MPP app or WAP page.");
                finish();
            } else {
                Toast.makeText(this, R.string.cashier_select_payment_toast, Toast.LENGTH_SHORT).show();
                logAction("action", "click", "click without selected item");
            }
        } else if (id == R.id.tv_return) {
            logAction("action", "click", "click return");
            sendEvent("EVENT_USER_CANCEL", "The event where the user clicked Close to cancel the payment.");
            finish();
        } else if (id == R.id.iv_clear) {
            // Once the watcher is attached, an empty text makes afterTextChanged restore the full
            // list.
            searchEdit.setText("");
            logAction("action", "click", "click clear");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * An empty keyword restores all wallets through the adapter. Otherwise each valid wallet is
     * scored against its name and search keywords, and the list is rebuilt with the tip row plus
     * at most three matches.
     */
    @Override
    public void afterTextChanged(final Editable s) {
        String keyword = s.toString();
        if (TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.GONE);
            adapter.updateWallets(this, paymentCodeInfo.getWallets());
        } else {
            clearButton.setVisibility(View.VISIBLE);
            final List<PaymentCodeInfo.Wallet> wallets =
                    WalletListUtils.filterValidWallets(paymentCodeInfo.getWallets());
            List<PaymentCodeInfo.Wallet> searchListResult = new ArrayList<>();
            if (null != wallets && 0 != wallets.size()) {
                final List<WalletAmount> prefixMatches = new ArrayList<>();
                final List<WalletAmount> containsMatches = new ArrayList<>();
                final List<WalletAmount> otherMatches = new ArrayList<>();

                for (PaymentCodeInfo.Wallet wallet : wallets) {
                    if (wallet == null) {
                        continue;
                    }
                    // Candidate labels are the wallet name, when non-empty, plus any search
                    // keywords.
                    final List<String> labels = new ArrayList<>();
                    if (!TextUtils.isEmpty(wallet.getWalletName())) {
                        labels.add(wallet.getWalletName());
                    }
                    if (wallet.getSearchKeywords() != null) {
                        labels.addAll(wallet.getSearchKeywords());
                    }
                    // The best score over all labels decides inclusion; the flags record whether
                    // any label matched as a prefix or a substring.
                    double maxScore = 0;
                    boolean isPrefixMatch = false;
                    boolean isContainsMatch = false;
                    for (String label : labels) {
                        double score = 0;
                        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(label)) {
                            // similarity in percent, based on the edit distance between keyword and label
                            String lowerKeyword = keyword.toLowerCase();
                            String lowerLabel = label.toLowerCase();
                            // dp[i][j] is the edit distance between the first i keyword characters
                            // and the first j label characters; row and column 0 count pure
                            // insertions or deletions.
                            int[][] dp = new int[lowerKeyword.length() + 1][lowerLabel.length() + 1];
                            dp[0][0] = 0;
                            for (int i = 1; i < lowerKeyword.length() + 1; i++) {
                                dp[i][0] = i;
                            }
                            for (int i = 1; i < lowerLabel.length() + 1; i++) {
                                dp[0][i] = i;
                            }
                            for (int i = 1; i < lowerKeyword.length() + 1; i++) {
                                for (int j = 1; j < lowerLabel.length() + 1; j++) {
                                    int edit = lowerKeyword.charAt(i - 1) == lowerLabel.charAt(j - 1) ? 0 : 1;
                                    // Takes the cheapest of a deletion, an insertion, or a
                                    // substitution that costs 0 when the characters are equal.
                                    int minCost = dp[i - 1][j] < dp[i][j - 1] ? (dp[i - 1][j] + 1) : (dp[i][j - 1] + 1);
                                    minCost = minCost > dp[i - 1][j - 1] + edit ? (dp[i - 1][j - 1] + edit) : minCost;
                                    dp[i][j] = minCost;
                                }
                            }
                            int distance = dp[lowerKeyword.length()][lowerLabel.length()];
                            // Example: keyword "pay" against label "PayX" gives distance 1 and
                            // longer length 4, so score = (1 - 1/4) * 100 = 75. Completely
                            // different strings of equal length, like "ab" and "cd", score 0.
                            int maxLength = Math.max(keyword.length(), label.length());
                            score = (1 - distance * 1.0f / maxLength) * 100;
                        }
                        maxScore = Math.max(maxScore, score);
                        // The keyword is never empty in this branch; empty labels become "" so the
                        // string checks below cannot fail on null.
                        if (TextUtils.isEmpty(label)) {
                            label = "";
                        }
                        if (TextUtils.isEmpty(keyword)) {
                            keyword = "";
                        }
                        // Case-insensitive. A prefix match wins over a substring match for the
                        // same label, and different labels can set both flags.
                        if (label.toLowerCase().startsWith(keyword.toLowerCase())) {
                            isPrefixMatch = true;
                        } else if (label.toLowerCase().contains(keyword.toLowerCase())) {
                            isContainsMatch = true;
                        }
                    }
                    // A label that contains a non-empty keyword always has a distance below its
                    // own length, so every prefix or substring match scores above 0 and is kept.
                    if (maxScore > 0) {
                        final WalletAmount walletAmount = new WalletAmount(maxScore, wallet);
                        if (isPrefixMatch) {
                            prefixMatches.add(walletAmount);
                        } else if (isContainsMatch) {
                            containsMatches.add(walletAmount);
                        } else {
                            otherMatches.add(walletAmount);
                        }
                    }
                }

                // Each bucket is ordered on its own; concatenating them puts every prefix match
                // before every substring match, whatever the scores.
                WalletListUtils.sortByRank(prefixMatches);
                WalletListUtils.sortByRank(containsMatches);
                WalletListUtils.sortByRank(otherMatches);
                final List<WalletAmount> resultList = new ArrayList<>();
                resultList.addAll(prefixMatches);
                resultList.addAll(containsMatches);
                resultList.addAll(otherMatches);
                searchListResult = new ArrayList<>();
                // Keeps the first three non-null wallets in bucket order.
                for (WalletAmount walletAmount : resultList) {
                    if (walletAmount == null || walletAmount.wallet == null) {
                        continue;
                    }
                    if (searchListResult.size() < 3) {
                        searchListResult.add(walletAmount.wallet);
                    } else {
                        break;
                    }
                }
            }
            if (adapter.items == null) {
                adapter.items = new ArrayList<>();
            }
            // The list is rebuilt from scratch with the tip row and the results; search never adds
            // a More row.
            adapter.items.clear();
            adapter.items.add(adapter.new TopTipItem(adapter.hasPaymentMethods
                    ? R.string.cashier_select_payment_tip : R.string.cashier_no_payment_methods_available));
            final List<PaymentCodeInfo.Wallet> resultWallets = WalletListUtils.filterValidWallets(searchListResult);
            if (resultWallets != null) {
                for (PaymentCodeInfo.Wallet wallet : resultWallets) {
                    adapter.items.add(adapter.new PaymentOptionItem(wallet));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the keyboard on any editor action; returning false leaves the action to the default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    @Override
    public void finish() {
        // After super.finish it resets the system UI flags and makes the status bar transparent
        // (API 21 and above), clears isShowing, and uses a slide-down exit animation.
        super.finish();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        isShowing = false;
        overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
    }

    /**
     * Expanding is the only place the text watcher is attached, so search filtering works only
     * after the sheet is expanded.
     */
    public final void expandSheet() {
        expanded = true;
        searchLayout.setVisibility(View.VISIBLE);
        searchEdit.addTextChangedListener(this);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // The current list height is the floor. In portrait, the target is 56dp per valid wallet,
        // capped at 80% of the screen height minus 262dp and raised to at least the current height
        // plus 15dp. Example at density 2 on a 2000px screen: cap 1600-524=1076, ten wallets need
        // 1120, current 400 gives a floor of 430, so the result is 1076. Landscape keeps the
        // current height.
        int maxHeight = recyclerView.getHeight();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int maxRecyclerViewHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.8 -
                    DisplayUtils.dpToPx(getResources(), 262));
            List<PaymentCodeInfo.Wallet> wallets;
            if (paymentCodeInfo == null) {
                wallets = new ArrayList<>();
            } else {
                wallets = paymentCodeInfo.getWallets();
            }
            int walletSize = WalletListUtils.filterValidWallets(wallets).size();
            int itemHeight = DisplayUtils.dpToPx(this.getResources(), 56);
            int recyclerViewHeight = itemHeight * walletSize;
            int itemBottomHeight = DisplayUtils.dpToPx(getResources(), 15);
            int minRecyclerViewHeight = itemBottomHeight + maxHeight;
            maxHeight = Math.max(Math.min(recyclerViewHeight, maxRecyclerViewHeight), minRecyclerViewHeight);
        }
        layoutParams.height = maxHeight;
        recyclerView.setLayoutParams(layoutParams);
        // After resizing, the adapter refills with every wallet.
        adapter.updateWallets(this, paymentCodeInfo.getWallets());
    }

    /**
     * The item listener the sheet installs; it carries its activity so the More row can expand it.
     */
    public abstract static class Listener implements ItemListener<PaymentOptionItem> {
        public final PaymentSheetActivity activity;

        public Listener(PaymentSheetActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Static entry point that expands the given sheet.
     */
    public static void showMore(PaymentSheetActivity activity) {
        activity.expandSheet();
    }

    /**
     * Replaces ${codeValue} and limits the intent to the wallet package when one is given. If
     * startActivity throws, it falls back to the plain URL; when that URL is empty, nothing opens.
     */
    public final void openAppLink(String packageName, String appLinkUrl, String normalUrl) {
        try {
            final String appLinkUrlTmp = appLinkUrl.replace("${codeValue}",
                    paymentCodeInfo.getCodeValue());
            final Intent appLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLinkUrlTmp));
            if (!TextUtils.isEmpty(packageName)) {
                appLinkIntent.setPackage(packageName);
            }
            startActivity(appLinkIntent);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(normalUrl)) {
                openUrl(normalUrl);
            }
        }
    }

    /**
     * No package restriction, so any app that handles the URL may open it. Every failure is
     * swallowed, including a null url, which throws inside the try.
     */
    public final void openUrl(String url) {
        try {
            String urlTmp = url.replace("${codeValue}", paymentCodeInfo.getCodeValue());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlTmp)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends a one-entry map from key to action name; nothing is logged when the client has no log
     * service.
     */
    public final void logAction(String logType, String key, String actionName) {
        if (AlipayCashierClient.logService != null) {
            Map<String, String> behaviorMap = new HashMap<>();
            behaviorMap.put(key, actionName);
            AlipayCashierClient.logService.logBehavior(logType, behaviorMap);
        }
    }

    /**
     * Wraps the name and message in a sheet event for the host callback, if the reference is set
     * and still holds one.
     */
    public final void sendEvent(String name, String message) {
        if (PaymentSheetActivity.eventCallbackRef != null && PaymentSheetActivity.eventCallbackRef.get() != null) {
            IAPPaymentSheetEvent event = new IAPPaymentSheetEvent();
            event.name = name;
            event.message = message;
            PaymentSheetActivity.eventCallbackRef.get().onSheetEvent(event);
        }
    }
}
