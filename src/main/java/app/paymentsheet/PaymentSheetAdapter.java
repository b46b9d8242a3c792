/*
 * Feeds a RecyclerView payment sheet from a flat item list: a tip row first, then one row per
 * wallet, where each item's type ordinal doubles as its view type. updateWallets rebuilds that
 * list from a wallet list and drops wallets without a redirection url. It then moves the wallet
 * matching the stored recently used name to position 1 and reports it to the listener as clicked.
 * onCreateViewHolder inflates one layout per type, and onBindViewHolder fills option rows with
 * promo text, enabled or disabled styling, disable reason and logo. Clicks on option rows and the
 * more row all go through the one shared listener field.
 */
package app.paymentsheet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.iap.alipayplusclient.R;
import com.iap.cashier.core.PaymentSheetActivity;

import app.sdk.base.common.image.ImageLoading.ImageLoader;
import sdk.core.base.common.storage.LocalPreferences;
import app.logos.LogoMap;
import app.model.PaymentCodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentSheetAdapter extends RecyclerView.Adapter {
    /**
     * Rows in display order. After updateWallets, index 0 is the tip row. Binding, view types and
     * click positions all index straight into this list.
     */
    public List<SheetItem> items = new ArrayList<>();
    /**
     * Maps a wallet's disable reason code to text that is localized before display. It may be
     * null, and then disabled rows show no reason.
     */
    public Map<String, String> disableReasons;
    /**
     * Shared by every holder's click handler and by updateWallets for auto-selection. The more row
     * casts it to PaymentSheetActivity.Listener, so any other implementation fails there with a
     * ClassCastException.
     */
    public ItemListener listener;
    /**
     * Chooses which string the top tip row shows: the select prompt or the no-methods message.
     */
    public boolean hasPaymentMethods = false;

    public PaymentSheetAdapter(boolean hasPaymentMethods, Map<String, String> disableReasons) {
        this.hasPaymentMethods = hasPaymentMethods;
        this.disableReasons = disableReasons;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType, so values()[viewType] maps it back
        // to the item's enum constant.
        switch (SheetItemType.values()[viewType]) {
            case SHEET_TOP_TIP:
                View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_sheet_top, parent, false);
                return new TopTipHolder(topView);
            case SHEET_PAYMENT_OPTON:
                View paymentOptionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_sheet, parent, false);
                return new PaymentOptionHolder(paymentOptionView);
            case SHEET_BOTTOM_MORE:
                View bottomView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_sheet_more, parent, false);
                return new MoreHolder(bottomView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null entry returns before anything is set, so a recycled holder keeps whatever the row
        // it showed before left on it.
        SheetItem item = items.get(position);
        if (null == item) {
            return;
        }
        // Bottom-more rows have no case here: MoreHolder has no content to fill and only wires its
        // click in the constructor.
        switch (item.type) {
            case SHEET_PAYMENT_OPTON:
                PaymentOptionHolder optionHolder = (PaymentOptionHolder) holder;
                // The item is stored on the holder so its click handler acts on the row currently
                // bound, not the one the holder was created for.
                optionHolder.item = (PaymentOptionItem) item;
                // Returning here leaves every view as the holder's previous binding left it.
                if (null == optionHolder.item.walletInfo) {
                    return;
                }
                // indexOf finds the item by equality, and SheetItem does not override equals, so
                // this is an identity scan. Only the last row hides its divider: with a tip and
                // three wallets (size 4), the wallet at index 3 gets GONE.
                optionHolder.divider.setVisibility(items.indexOf(optionHolder.item) == items.size() - 1 ? View.GONE : View.VISIBLE);
                PaymentCodeInfo.Wallet walletInfo = optionHolder.item.walletInfo;
                // Promo text shows only when the first promo name is non-null. After localizing
                // the whole list, its first entry is displayed, and an empty localized list hides
                // the view.
                if (walletInfo.getPromoNames() != null && walletInfo.getPromoNames().size() > 0 && null != walletInfo.getPromoNames().get(0)) {
                    optionHolder.promoText.setVisibility(View.VISIBLE);
                    List<String> promoList = DeviceUtils.localizeAll(walletInfo.getPromoNames());
                    if (promoList.size() > 0) {
                        optionHolder.promoText.setText(promoList.get(0));
                        optionHolder.promoText.setVisibility(View.VISIBLE);
                    } else {
                        optionHolder.promoText.setVisibility(View.GONE);
                    }
                } else {
                    optionHolder.promoText.setVisibility(View.GONE);
                }
                // Enabled rows are fully opaque and show checked or unchecked from item.selected.
                // Disabled rows are dimmed to 0.7 and always get the disabled icon, whatever
                // selected holds.
                if (walletInfo.getEnabled()) {
                    optionHolder.itemView.setAlpha(1f);
                    optionHolder.reasonView.setVisibility(View.GONE);
                    optionHolder.checkView.setImageResource(optionHolder.item.selected ? R.drawable.checked : R.drawable.unchecked);
                } else {
                    optionHolder.itemView.setAlpha(0.7f);
                    if (TextUtils.isEmpty(walletInfo.getDisableReason())) {
                        optionHolder.reasonView.setVisibility(View.GONE);
                    } else {
                        optionHolder.reasonView.setVisibility(View.VISIBLE);
                        String reasonCode = walletInfo.getDisableReason();
                        String reason = "";
                        // The wallet carries only a reason code, and the text comes from
                        // disableReasons. A code with no entry leaves reason empty, so the view
                        // shown just above is hidden again below.
                        if (null != disableReasons && null != disableReasons.get(reasonCode)) {
                            reason = DeviceUtils.localize(disableReasons.get(reasonCode));
                            optionHolder.reasonView.setText(reason);
                        }
                        if (TextUtils.isEmpty(reason)) {
                            optionHolder.reasonView.setVisibility(View.GONE);
                        } else {
                            optionHolder.reasonView.setVisibility(View.VISIBLE);
                        }
                    }
                    optionHolder.checkView.setImageResource(R.drawable.check_disable);
                }
                PaymentCodeInfo.WalletLogo walletLogo = walletInfo.getWalletLogo();
                // With no logo url to load, a recycled holder drops the logo of its previous row,
                // and any load still running for it.
                if (null == walletLogo || TextUtils.isEmpty(walletLogo.getLogoUrl())) {
                    // The tag is cleared along with the drawable and the text.
                    optionHolder.logoView.setImageDrawable(null);
                    optionHolder.logoView.setTag(null);
                    optionHolder.logoText.setText(null);
                }
                // Without a logo object the bind ends here, so the visibility of the logo image
                // and logo text stays as the previous binding set it.
                if (null == walletLogo) return;
                // The default is image shown and text INVISIBLE, which keeps its layout space.
                // With neither url nor name, the views cleared above stay visible but empty.
                optionHolder.logoText.setVisibility(View.INVISIBLE);
                optionHolder.logoView.setVisibility(View.VISIBLE);
                String logoUrl = walletLogo.getLogoUrl();
                String logoName = walletLogo.getLogoName();
                if (!TextUtils.isEmpty(logoUrl)) {
                    //online image
                    int logoResId = 0;
                    // A bundled resource id is looked up by the lowercased logo name and passed to
                    // the loader together with the url, name, text view and a new callback. It
                    // stays 0 when the map has no entry.
                    if (!TextUtils.isEmpty(logoName) && LogoMap.logoResIds.get(logoName.toLowerCase()) != null) {
                        logoResId = LogoMap.logoResIds.get(logoName.toLowerCase());
                    }
                    //load logo
                    ImageLoader.instance.load(optionHolder.itemView.getContext(), logoUrl, logoName, logoResId, optionHolder.logoView, optionHolder.logoText, new PaymentLogoCallback(optionHolder));
                } else if (!TextUtils.isEmpty(logoName)) {
                    // With no url but a name, the name text replaces the image, and the image view
                    // becomes GONE rather than INVISIBLE.
                    optionHolder.logoText.setText(logoName);
                    optionHolder.logoText.setVisibility(View.VISIBLE);
                    optionHolder.logoView.setVisibility(View.GONE);
                }
                break;
            case SHEET_TOP_TIP:
                TopTipHolder topHolder = (TopTipHolder) holder;
                TopTipItem topTipItem = (TopTipItem) item;
                // tipResId is a string resource id, so the int overload of setText resolves it.
                topHolder.titleView.setText(topTipItem.tipResId);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The empty case is never queried in practice, because getItemCount then returns 0.
        if (items == null || items.size() == 0) {
            return SheetItemType.SHEET_TOP_TIP.ordinal();
        }
        // Ties the view type to SheetItemType order, which onCreateViewHolder reverses, so
        // reordering the enum stays consistent on both sides.
        return items.get(position).type.ordinal();
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Items are inner classes, so they can only be created through an adapter instance. Each
     * subclass constructor fixes its type.
     */
    public abstract class SheetItem {
        public SheetItemType type;

        public SheetItem(SheetItemType type) {
            this.type = type;
        }
    }

    /**
     * The declaration order matters because ordinals are used as RecyclerView view types.
     */
    public enum SheetItemType {
        SHEET_TOP_TIP,
        SHEET_PAYMENT_OPTON,
        SHEET_BOTTOM_MORE
    }

    public class TopTipHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public TopTipHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_sheet_top);
        }
    }

    public class TopTipItem extends SheetItem {
        public int tipResId;

        public TopTipItem(int tipResId) {
            super(SheetItemType.SHEET_TOP_TIP);
            this.tipResId = tipResId;
        }
    }

    public class PaymentOptionItem extends SheetItem {
        public PaymentCodeInfo.Wallet walletInfo;
        /**
         * This code only reads it: it picks the checked icon and blocks clicks on a row that is
         * already selected.
         */
        public boolean selected = false;

        public PaymentOptionItem(PaymentCodeInfo.Wallet walletInfo) {
            super(SheetItemType.SHEET_PAYMENT_OPTON);
            this.walletInfo = walletInfo;
        }
    }

    public class PaymentOptionHolder extends RecyclerView.ViewHolder {
        public PaymentOptionItem item;
        public TextView promoText;
        public ImageView logoView;
        public ImageView checkView;
        public TextView reasonView;
        public TextView logoText;
        public View divider;

        public PaymentOptionHolder(@NonNull View itemView) {
            super(itemView);

            promoText = itemView.findViewById(R.id.tv_promo);
            logoView = itemView.findViewById(R.id.iv_logo);
            checkView = itemView.findViewById(R.id.iv_check);
            reasonView = itemView.findViewById(R.id.tv_reason);
            logoText = itemView.findViewById(R.id.tv_logo);
            divider = itemView.findViewById(R.id.view_divier);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an enabled, unselected row with wallet data is reported. Its position
                    // is its current index in items, found by identity.
                    if (null != listener && null != items
                            && null != item && null != item.walletInfo
                            && item.walletInfo.getEnabled()
                            && !item.selected) {
                        listener.onItemClick(item, items.indexOf(item));
                    }
                }
            });
        }
    }

    public class BottomMoreItem extends SheetItem {

        public BottomMoreItem() {
            super(SheetItemType.SHEET_BOTTOM_MORE);
        }
    }

    public class MoreHolder extends RecyclerView.ViewHolder {

        public MoreHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The activity is taken from the listener, and showMore is a static call
                        // on the activity class.
                        PaymentSheetActivity.showMore(((PaymentSheetActivity.Listener) listener).activity);
                    }
                }
            });
        }
    }

    public void updateWallets(Context context, List<PaymentCodeInfo.Wallet> walletList) {
        if (null == items) {
            items = new ArrayList();
        }
        // The list is rebuilt from scratch on each call, so any earlier selected flags are lost
        // with the old items.
        items.clear();
        items.add(new TopTipItem(hasPaymentMethods ? R.string.cashier_select_payment_tip : R.string.cashier_no_payment_methods_available));

        // The caller's list is modified in place. A null input comes back as a new empty list, so
        // walletList is non-null from here on.
        walletList = WalletListUtils.filterValidWallets(walletList);

        PaymentOptionItem recentlyUsedWallet = null;
        String lastWalletName = LocalPreferences.getInstance(context).getString("recently_wallet_used");
        if (walletList != null) {
            for (PaymentCodeInfo.Wallet wallet : walletList) {
                PaymentOptionItem optionItem = new PaymentOptionItem(wallet);
                items.add(optionItem);
                // If several wallets share the stored name, the last one in the list wins.
                if (wallet != null && TextUtils.equals(wallet.getWalletName(), lastWalletName)) {
                    recentlyUsedWallet = optionItem;
                }
            }
            if (recentlyUsedWallet != null) {
                // move the recently used wallet right below the top tip
                items.remove(recentlyUsedWallet);
                items.add(1, recentlyUsedWallet);
                //callback to select recently used payment
                if (listener != null) {
                    // The listener is called synchronously, before notifyDataSetChanged. Unlike a
                    // row click, it checks neither enabled nor selected, and nothing is
                    // auto-selected if the listener is set only after this call.
                    listener.onItemClick(recentlyUsedWallet, 1);
                }
            }
        }
        // A full refresh, since the whole list was replaced.
        notifyDataSetChanged();
    }

}
