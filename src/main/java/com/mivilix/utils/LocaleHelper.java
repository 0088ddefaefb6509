package com.mivilix.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use a chosen language, whatever the device is set to.
 */
public class LocaleHelper {

    public static Context attachLocale(Context base, String language) {
        Locale locale = new Locale(language);
        // Also sets the JVM-wide default locale. Formatting that takes no explicit locale then
        // follows this language too.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Layout direction follows the language, so right-to-left languages mirror their layouts.
        configuration.setLayoutDirection(locale);
        return base.createConfigurationContext(configuration);
    }
}
