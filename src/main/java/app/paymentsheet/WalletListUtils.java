/*
 * Static helpers over wallet lists. A wallet counts as usable when its redirection info has a
 * non-empty scheme, applink or normal url. One helper tests for an enabled usable wallet, one
 * removes unusable ones, and one orders amounts largest first.
 */
package app.paymentsheet;

import android.text.TextUtils;

import app.model.PaymentCodeInfo;
import app.model.WalletAmount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WalletListUtils {

    /**
     * Returns whether any enabled wallet has a scheme, applink or normal redirection url.
     */
    public static boolean hasAvailableWallet(List<PaymentCodeInfo.Wallet> walletInfos) {
        if (walletInfos == null || walletInfos.size() == 0) {
            return false;
        }
        boolean hasAvailableWallet = false;
        // The loop does not stop at the first match, but the result is the same. Null and disabled
        // entries are skipped.
        for (PaymentCodeInfo.Wallet walletInfo : walletInfos) {
            if (walletInfo == null || !walletInfo.getEnabled()) {
                continue;
            }
            if (walletInfo.getRedirectionInfo() == null) {
                continue;
            }
            // Any one of the three urls suffices: a wallet with only a normal url set makes the
            // result true.
            if (!TextUtils.isEmpty(walletInfo.getRedirectionInfo().getSchemeUrl())
                    || !TextUtils.isEmpty(walletInfo.getRedirectionInfo().getApplinkUrl())
                    || !TextUtils.isEmpty(walletInfo.getRedirectionInfo().getNormalUrl())) {
                hasAvailableWallet = true;
            }
        }
        return hasAvailableWallet;
    }

    /**
     * Removes, in place, wallets without any redirection url and returns the same list.
     */
    public static List<PaymentCodeInfo.Wallet> filterValidWallets(List<PaymentCodeInfo.Wallet> walletInfos) {
        if (walletInfos == null) {
            // Null input gives a fresh empty list instead of null, so callers can iterate the
            // result without checking.
            return new ArrayList<>();
        }
        Iterator<PaymentCodeInfo.Wallet> iterator = walletInfos.iterator();
        // Removal goes through the iterator, so the list must support remove; one that does not
        // throws UnsupportedOperationException.
        while (iterator != null && iterator.hasNext()) {
            PaymentCodeInfo.Wallet walletInfo = iterator.next();
            // Null wallets are dropped too. Disabled wallets stay, since only the urls are
            // checked.
            if (walletInfo == null
                    || walletInfo.getRedirectionInfo() == null
                    || (TextUtils.isEmpty(walletInfo.getRedirectionInfo().getSchemeUrl())
                    && TextUtils.isEmpty(walletInfo.getRedirectionInfo().getApplinkUrl())
                    && TextUtils.isEmpty(walletInfo.getRedirectionInfo().getNormalUrl()))) {
                iterator.remove();
            }
        }
        return walletInfos;
    }

    /**
     * Sorts by amount, largest first.
     */
    public static void sortByRank(List<WalletAmount> recommendWalletInfoList) {
        Collections.sort(recommendWalletInfoList, new Comparator<WalletAmount>() {
            @Override
            public int compare(WalletAmount o1, WalletAmount o2) {
                // The arguments are swapped to sort in descending order: amounts 5.0, 12.5, 3.0
                // become 12.5, 5.0, 3.0. Collections.sort is stable, so equal amounts keep their
                // order.
                return Double.compare(o2.amount, o1.amount);
            }
        });
    }
}
