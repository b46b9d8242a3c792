/*
 * Converts payment JSON between org.json objects and the model and SDK option types. Payment
 * method JSON goes through parseMethod into a PaymentMethod, which buildPaymentOption then turns
 * into an IAPPaymentOption after checking the enabled flag and the request currency. parseCodeInfo
 * builds a PaymentCodeInfo from a code info string, while parsePaymentOption and optionToJson read
 * and write a smaller option form. Every method is static and keeps no state; absent keys leave
 * fields at their defaults, and parseStringList is shared for all string arrays.
 */
package app.parser;

import app.model.PaymentCodeInfo;
import app.model.PaymentMethod;
import app.paymentsheet.DeviceUtils;

import android.content.Context;
import android.text.TextUtils;

import com.iap.alipayplusclient.R;
import com.iap.cashier.data.model.IAPPaymentOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionParser {

    /**
     * Returns null when any argument is missing, when parseMethod finds nothing usable, or when
     * parsing throws. Otherwise it returns one of three option shapes, chosen by the enabled flag
     * and the currency list.
     */
    public static IAPPaymentOption buildPaymentOption(Context context, JSONObject paymentOptionJson, String paymentRequestCurrency) {
        if (context == null || paymentOptionJson == null || TextUtils.isEmpty(paymentRequestCurrency)) {
            return null;
        }
        IAPPaymentOption option = new IAPPaymentOption();
        try {
            PaymentMethod method = parseMethod(paymentOptionJson);
            if (method == null) {
                return null;
            }
            // A method whose JSON lacks "enabled" also lands here, since the field defaults to
            // false. Only the type, the flag and the JSON's disableReason are copied, so brandName
            // and logo stay unset.
            if (!method.enabled) {
                option.paymentMethodType = method.paymentMethodType;
                option.enabled = method.enabled;
                option.disableReason = method.disableReason;
            } else {
                // The currency is checked only for enabled payment options.
                if (method.supportedPaymentCurrencies != null && !method.supportedPaymentCurrencies.contains(paymentRequestCurrency)) {
                    // Reached when the list exists but lacks the request currency, e.g. list
                    // ["USD","EUR"] with request "JPY". A missing list lets any currency pass,
                    // while an empty list rejects every currency. The reason is taken from the
                    // localized resource string, not from the JSON.
                    option.paymentMethodType = method.paymentMethodType;
                    option.enabled = false;
                    option.disableReason = context.getResources().getString(R.string.cashier_not_supported_the_currency);
                } else {
                    option.paymentMethodType = method.paymentMethodType;
                    option.brandName = method.brandName;
                    // The logo object is always created, so an enabled option has a non-null logo
                    // even when the JSON had none; its two fields are then null.
                    IAPPaymentOption.PaymentLogo paymentLogo = new IAPPaymentOption.PaymentLogo();
                    paymentLogo.logoName = (method.logo == null ? null : method.logo.logoName);
                    paymentLogo.logoUrl = (method.logo == null ? null : method.logo.logoUrl);
                    option.logo = paymentLogo;
                    option.promoNames = DeviceUtils.copyList(method.promoNames);
                    option.enabled = method.enabled;
                }
            }
        } catch (Exception e) {
            // A method that fails to parse yields no option, like a missing one.
            return null;
        }
        return option;
    }

    /**
     * Empty or null input gives null. Text that is not a JSON object makes the JSONObject
     * constructor throw a JSONException, which propagates to the caller.
     */
    public static PaymentMethod parseMethodFromString(String jsonString) throws Exception {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        return parseMethod(new JSONObject(jsonString));
    }

    /**
     * Reads each recognized key only when it is present, so absent keys keep the Java defaults:
     * null, or false for enabled. A key of the wrong JSON type makes its getter throw, and the
     * exception propagates.
     */
    public static PaymentMethod parseMethod(JSONObject methodJson) throws Exception {
        if (methodJson == null) {
            return null;
        }
        // Unwraps one level. When "jsonUrl" exists, its object replaces the outer one and every
        // other outer key is ignored; a non-object value there throws.
        if (methodJson.has("jsonUrl")) {
            methodJson = methodJson.getJSONObject("jsonUrl");
        }
        PaymentMethod payMethod = new PaymentMethod();
        if (methodJson.has("promoNames")) {
            payMethod.promoNames = parseStringList(methodJson.getJSONArray("promoNames"));
        }
        if (methodJson.has("supportedPaymentCurrencies")) {
            payMethod.supportedPaymentCurrencies = parseStringList(methodJson.getJSONArray("supportedPaymentCurrencies"));
        }
        if (methodJson.has("enabled")) {
            payMethod.enabled = methodJson.getBoolean("enabled");
        }
        if (methodJson.has("brandName")) {
            payMethod.brandName = methodJson.getString("brandName");
        }
        if (methodJson.has("disableReason")) {
            payMethod.disableReason = methodJson.getString("disableReason");
        }
        if (methodJson.has("paymentMethodType")) {
            payMethod.paymentMethodType = methodJson.getString("paymentMethodType");
        }
        if (methodJson.has("logo")) {
            JSONObject logoJson = methodJson.getJSONObject("logo");
            // The logo object is kept even if it has neither key, and that alone is enough for
            // isInvalid to return false.
            PaymentMethod.PaymentLogo paymentLogo = new PaymentMethod.PaymentLogo();
            if (logoJson.has("logoName")) {
                paymentLogo.logoName = logoJson.getString("logoName");
            }
            if (logoJson.has("logoUrl")) {
                paymentLogo.logoUrl = logoJson.getString("logoUrl");
            }
            payMethod.logo = paymentLogo;
        }
        // isInvalid does not look at enabled, so {"enabled":true} alone yields null, as does an
        // object with no recognized keys.
        if (payMethod.isInvalid()) {
            payMethod = null;
        }
        return payMethod;
    }

    /**
     * A null array yields an empty list rather than null. Empty strings are skipped, so
     * ["CNY","","USD"] becomes [CNY, USD], and the result never holds empty entries.
     */
    public static List<String> parseStringList(JSONArray stringJsonArray) throws Exception {
        List<String> strings = new ArrayList<>();
        if (stringJsonArray == null) {
            return strings;
        }
        for (int i = 0; i < stringJsonArray.length(); i++) {
            String nameString = stringJsonArray.getString(i);
            if (!TextUtils.isEmpty(nameString)) {
                strings.add(nameString);
            }
        }
        return strings;
    }

    /**
     * Returns null for empty input, and throws on malformed JSON or on a key of the wrong type.
     * Keys are read only when present, so an absent "wallets" leaves the list null, while an empty
     * array gives an empty list.
     */
    public static PaymentCodeInfo parseCodeInfo(String codeInfoJsonString) throws Exception {
        if (TextUtils.isEmpty(codeInfoJsonString)) {
            return null;
        }
        PaymentCodeInfo cashierInfo = new PaymentCodeInfo();
        JSONObject cashierInfoJson = new JSONObject(codeInfoJsonString);
        if (cashierInfoJson.has("codeValue")) {
            cashierInfo.setCodeValue(cashierInfoJson.getString("codeValue"));
        }
        if (cashierInfoJson.has("displayPaymentAmount")) {
            cashierInfo.setDisplayPaymentAmount(cashierInfoJson.getString("displayPaymentAmount"));
        }
        if (cashierInfoJson.has("displayPaymentCurrency")) {
            cashierInfo.setDisplayPaymentCurrency(cashierInfoJson.getString("displayPaymentCurrency"));
        }
        if (cashierInfoJson.has("reasonTemplate")) {
            JSONObject reasonTemplateJSONObject = cashierInfoJson.getJSONObject("reasonTemplate");
            // Entries with an empty key or an empty value are skipped; the remaining pairs keep
            // their text as given.
            Iterator<String> keys = reasonTemplateJSONObject.keys();
            HashMap<String,String> map = new HashMap<>();
            while(keys.hasNext() ) {
                String key = keys.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = reasonTemplateJSONObject.getString(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                map.put(key, value);
            }
            cashierInfo.setReasonTemplate(map);
        }
        if (cashierInfoJson.has("wallets")) {
            JSONArray walletsJson = cashierInfoJson.getJSONArray("wallets");
            List<PaymentCodeInfo.Wallet> wallets = new ArrayList<>();
            // Returns at once with an empty list; nothing after this block is read, since wallets
            // is the last key handled.
            if (walletsJson == null) {
                cashierInfo.setWallets(wallets);
                return cashierInfo;
            }
            JSONObject walletJson;
            for (int i = 0; i < walletsJson.length(); i++) {
                walletJson = walletsJson.getJSONObject(i);
                if (walletJson == null) {
                    continue;
                }
                PaymentCodeInfo.Wallet wallet = new PaymentCodeInfo.Wallet();
                if (walletJson.has("enabled")) {
                    wallet.setEnabled(walletJson.getBoolean("enabled"));
                }
                if (walletJson.has("walletBrandName")) {
                    wallet.setWalletBrandName(walletJson.getString("walletBrandName"));
                }
                if (walletJson.has("disableReason")) {
                    wallet.setDisableReason(walletJson.optString("disableReason"));
                }
                if (walletJson.has("searchKeywords")) {
                    wallet.setSearchKeywords(PaymentOptionParser.parseStringList(walletJson.getJSONArray("searchKeywords")));
                }
                if (walletJson.has("promoNames")) {
                    wallet.setPromoNames(PaymentOptionParser.parseStringList(walletJson.getJSONArray("promoNames")));
                }
                if (walletJson.has("walletName")) {
                    wallet.setWalletName(walletJson.getString("walletName"));
                }
                if (walletJson.has("walletLogo")) {
                    PaymentCodeInfo.WalletLogo walletLogo = new PaymentCodeInfo.WalletLogo();
                    JSONObject walletLogoJson = walletJson.getJSONObject("walletLogo");
                    if (walletLogoJson.has("logoUrl")) {
                        walletLogo.setLogoUrl(walletLogoJson.getString("logoUrl"));
                    }
                    if (walletLogoJson.has("logoName")) {
                        walletLogo.setLogoName(walletLogoJson.getString("logoName"));
                    }
                    wallet.setWalletLogo(walletLogo);
                }
                // A wallet is added to the result only inside this branch, so an entry without a
                // "redirectionInfo" object is parsed and then dropped. An entry that has one is
                // kept even if all four URL keys are absent.
                if (walletJson.has("redirectionInfo")) {
                    PaymentCodeInfo.RedirectionInfo redirectInfo = new PaymentCodeInfo.RedirectionInfo();
                    JSONObject redirectJsonInfo = walletJson.getJSONObject("redirectionInfo");
                    if (redirectJsonInfo.has("appIdentifier")) {
                        redirectInfo.setAppIdentifier(redirectJsonInfo.getString("appIdentifier"));
                    }
                    if (redirectJsonInfo.has("schemeUrl")) {
                        redirectInfo.setSchemeUrl(redirectJsonInfo.getString("schemeUrl"));
                    }
                    if (redirectJsonInfo.has("applinkUrl")) {
                        redirectInfo.setApplinkUrl(redirectJsonInfo.getString("applinkUrl"));
                    }
                    if (redirectJsonInfo.has("normalUrl")) {
                        redirectInfo.setNormalUrl(redirectJsonInfo.getString("normalUrl"));
                    }
                    wallet.setRedirectionInfo(redirectInfo);
                    wallets.add(wallet);
                }
            }
            cashierInfo.setWallets(wallets);
        }
        return cashierInfo;
    }

    /**
     * Reads only enabled, brandName, paymentMethodType and logo; other keys such as disableReason
     * are ignored. Empty input or any JSONException gives null, so a partly filled option is never
     * returned.
     */
    public static IAPPaymentOption parsePaymentOption(String paymentOptionString) {
        IAPPaymentOption option = null;
        if (TextUtils.isEmpty(paymentOptionString)) {
            return option;
        }
        option = new IAPPaymentOption();
        try {
            JSONObject paymentOptionJson = new JSONObject(paymentOptionString);
            if (paymentOptionJson.has("enabled")) {
                option.enabled = paymentOptionJson.getBoolean("enabled");
            }
            if (paymentOptionJson.has("brandName")) {
                option.brandName = paymentOptionJson.getString("brandName");
            }
            if (paymentOptionJson.has("paymentMethodType")) {
                option.paymentMethodType = paymentOptionJson.getString("paymentMethodType");
            }
            if (paymentOptionJson.has("logo")) {
                JSONObject logoJson = paymentOptionJson.getJSONObject("logo");
                IAPPaymentOption.PaymentLogo logo = new IAPPaymentOption.PaymentLogo();
                if (logoJson.has("logoUrl")) {
                    logo.logoUrl = logoJson.getString("logoUrl");
                }
                if (logoJson.has("logoName")) {
                    logo.logoName = logoJson.getString("logoName");
                }
                option.logo = logo;
            }
        } catch (JSONException e) {
            option = null;
        }
        return option;
    }

    /**
     * Writes the fields that parsePaymentOption reads, plus disableReason, and returns "" for a
     * null option or on a JSONException. org.json's put drops a key whose value is null, so a null
     * brandName, disableReason or type is left out of the output rather than written as JSON null.
     */
    public static String optionToJson(IAPPaymentOption paymentOption) {
        if (paymentOption == null) {
            return "";
        }
        JSONObject paymentOptionJson = new JSONObject();
        try {
            paymentOptionJson.put("enabled", paymentOption.enabled);
            paymentOptionJson.put("brandName", paymentOption.brandName);
            paymentOptionJson.put("disableReason", paymentOption.disableReason);
            paymentOptionJson.put("paymentMethodType", paymentOption.paymentMethodType);
            // The logo key appears only when a logo exists; inside it, a null logoUrl or logoName
            // is likewise omitted.
            if (paymentOption.logo != null) {
                JSONObject logoJson = new JSONObject();
                logoJson.put("logoUrl", paymentOption.logo.logoUrl);
                logoJson.put("logoName", paymentOption.logo.logoName);
                paymentOptionJson.put("logo", logoJson);
            }
        } catch (JSONException e) {
            return "";
        }
        return paymentOptionJson.toString();
    }
}
