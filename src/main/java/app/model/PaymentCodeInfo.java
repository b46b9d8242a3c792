/*
 * Holds the parsed payment code data as plain serializable beans: a top-level object with display
 * strings, a list of wallets and a map of reason texts, and each wallet points to its own logo and
 * redirection records. PaymentOptionParser.parseCodeInfo creates these objects and fills them
 * through the setters, one JSON key per field, leaving a field at its default when its key is
 * absent. Fields are public, so the getters and setters add no checks and any caller may also
 * change the fields directly.
 */
package app.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Model of the payment code info JSON object. It contains static classes for the "wallets" entries,
 * their logos and their redirection info.
 */

public class PaymentCodeInfo implements Serializable {
    /**
     * Every string field here is the raw JSON string; displayPaymentAmount stays text, so no
     * rounding or number parsing happens at this level.
     */
    public String codeValue;
    public String displayPaymentAmount;
    public String displayPaymentCurrency;
    /**
     * Null when the JSON has no "wallets" key. When filled by parseCodeInfo it holds, in array
     * order, only the entries that carried a "redirectionInfo" object.
     */
    public List<Wallet> wallets;
    /**
     * Filled by parseCodeInfo with every pair whose key and value are both non-empty; pairs with
     * an empty key or value are dropped.
     */
    public Map<String, String> reasonTemplate;

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setDisplayPaymentAmount(String displayPaymentAmount) {
        this.displayPaymentAmount = displayPaymentAmount;
    }

    public String getDisplayPaymentAmount() {
        return displayPaymentAmount;
    }

    public void setDisplayPaymentCurrency(String displayPaymentCurrency) {
        this.displayPaymentCurrency = displayPaymentCurrency;
    }

    public String getDisplayPaymentCurrency() {
        return displayPaymentCurrency;
    }

    public void setWallets(List<Wallet> wallets) {
        this.wallets = wallets;
    }

    public List<Wallet> getWallets() {
        return wallets;
    }

    public void setReasonTemplate(Map<String, String> reasonTemplate) {
        this.reasonTemplate = reasonTemplate;
    }

    public Map<String, String> getReasonTemplate() {
        return reasonTemplate;
    }

    /**
     * One entry of the "wallets" array; its nested objects and lists stay null when their keys are
     * missing.
     */
    public static class Wallet implements Serializable {
        /**
         * False by default, so a wallet whose JSON lacks "enabled" reads as disabled.
         */
        public boolean enabled;
        public WalletLogo walletLogo;
        /**
         * promoNames and searchKeywords come from parseStringList, so they never contain empty
         * strings.
         */
        public List<String> promoNames;
        public RedirectionInfo redirectionInfo;
        public List<String> searchKeywords;
        public String walletBrandName;
        public String walletName;
        public String disableReason;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public void setWalletLogo(WalletLogo walletLogo) {
            this.walletLogo = walletLogo;
        }

        public WalletLogo getWalletLogo() {
            return walletLogo;
        }

        public void setPromoNames(List<String> promoNames) {
            this.promoNames = promoNames;
        }

        public List<String> getPromoNames() {
            return promoNames;
        }

        public void setRedirectionInfo(RedirectionInfo redirectionInfo) {
            this.redirectionInfo = redirectionInfo;
        }

        public RedirectionInfo getRedirectionInfo() {
            return redirectionInfo;
        }

        public void setSearchKeywords(List<String> searchKeywords) {
            this.searchKeywords = searchKeywords;
        }

        public List<String> getSearchKeywords() {
            return searchKeywords;
        }

        public void setWalletBrandName(String walletBrandName) {
            this.walletBrandName = walletBrandName;
        }

        public String getWalletBrandName() {
            return walletBrandName;
        }

        public String getWalletName() {
            return walletName;
        }

        public void setWalletName(String walletName) {
            this.walletName = walletName;
        }

        public String getDisableReason() {
            return disableReason;
        }

        public void setDisableReason(String disableReason) {
            this.disableReason = disableReason;
        }
    }

    /**
     * Either field may be null, since parseCodeInfo sets each one only when its key exists.
     */
    public static class WalletLogo implements Serializable {
        public String logoName;
        public String logoUrl;

        public void setLogoName(String logoName) {
            this.logoName = logoName;
        }

        public String getLogoName() {
            return logoName;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }

    /**
     * Four alternative targets for reaching the wallet. Each stays null unless its key is present,
     * so a wallet can carry this object with every field empty.
     */
    public static class RedirectionInfo implements Serializable {
        public String appIdentifier;
        public String applinkUrl;
        public String normalUrl;
        public String schemeUrl;

        public void setAppIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
        }

        public String getAppIdentifier() {
            return appIdentifier;
        }

        public void setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
        }

        public String getApplinkUrl() {
            return applinkUrl;
        }

        public void setNormalUrl(String normalUrl) {
            this.normalUrl = normalUrl;
        }

        public String getNormalUrl() {
            return normalUrl;
        }

        public void setSchemeUrl(String schemeUrl) {
            this.schemeUrl = schemeUrl;
        }

        public String getSchemeUrl() {
            return schemeUrl;
        }
    }
}
