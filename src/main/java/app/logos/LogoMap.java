/*
 * Maps fixed string keys to bundled drawable resource IDs. A static initializer fills the map
 * once, when the class loads. Lookups are by exact, case-sensitive key and give null for a key
 * with no entry.
 */
package app.logos;

import com.iap.alipayplusclient.R;

import java.util.HashMap;

public class LogoMap {
    /**
     * Public and mutable, so any caller can add or replace entries after the initializer runs.
     */
    public static HashMap<String, Integer> logoResIds = new HashMap<>();
    static {
        logoResIds.put("alipay_cn",         R.drawable.alipay_cn);
        logoResIds.put("alipay_hk",         R.drawable.alipay_hk);
        logoResIds.put("bpi",               R.drawable.bpi);
        logoResIds.put("dana",              R.drawable.dana);
        logoResIds.put("ezlink",            R.drawable.ezlink);
        logoResIds.put("gcash",             R.drawable.gcash);
        logoResIds.put("kakaopay",          R.drawable.kakaopay);
        logoResIds.put("rabbit_line_pay",   R.drawable.rabbit_line_pay);
        logoResIds.put("tinaba",            R.drawable.tinaba);
        logoResIds.put("tng",               R.drawable.tng);
        logoResIds.put("truemoney",         R.drawable.truemoney);
    }
}
