package app.paymentsheet;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.iap.basic.alipay.config.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * A copy of the list; null stays null.
     */
    public static List<String> copyList(List<String> list) {
        return null == list ? null : new ArrayList<>(list);
    }

    /**
     * A value that is a JSON object keyed by language ("en", "zh_CN", ...) gives the entry for the
     * configured language, else the device's: the whole tag first, then its language part. Any
     * other value is the text itself.
     */
    public static String localize(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        JSONObject texts;
        try {
            texts = new JSONObject(value);
        } catch (JSONException e) {
            return value;
        }
        String tag = ConfigurationManager.getInstance().getConfiguration().language;
        if (TextUtils.isEmpty(tag)) {
            tag = Locale.getDefault().toString();
        }
        // "zh-CN" and "zh_CN" both become "zh_CN". If "zh_CN" is no key, the "zh" entry is used.
        // If neither is a key, optString gives "", which localizeAll leaves out.
        tag = tag.replace('-', '_');
        String language = tag.split("_")[0];
        return texts.has(tag) ? texts.optString(tag) : texts.optString(language);
    }

    /**
     * Each value localized; empty results are left out.
     */
    public static List<String> localizeAll(List<String> values) {
        // Keeps input order. A null list throws NullPointerException in the loop.
        List<String> texts = new ArrayList<>();
        for (String value : values) {
            String text = localize(value);
            if (!TextUtils.isEmpty(text)) {
                texts.add(text);
            }
        }
        return texts;
    }

    /**
     * True on a large or larger screen.
     */
    public static boolean isPad() {
        // The mask keeps only the size bits. The size constants ascend, so >= LARGE also counts
        // extra-large screens.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
