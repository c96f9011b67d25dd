/*
 * Returns a context whose resources use the given language, and sets that language as the
 * process's default locale.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageManager {
    /**
     * A context whose resources use the given language.
     */
    public static Context setLanguage(Context base, String localeCode) {
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        // A copy, so the base context's configuration is left as it was.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
