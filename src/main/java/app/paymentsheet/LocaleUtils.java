package app.paymentsheet;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleUtils {

    /**
     * A context whose configuration has the locale of the language tag ("en", "zh_CN", "zh-CN").
     */
    public static Context wrapContext(Context context, String language) {
        // Copies the current configuration so only the locale differs. A null language throws.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // forLanguageTag needs hyphens, so an underscore tag such as "zh_CN" would not give
        // Chinese with region CN.
        configuration.setLocale(Locale.forLanguageTag(language.replace('_', '-')));
        return context.createConfigurationContext(configuration);
    }
}
