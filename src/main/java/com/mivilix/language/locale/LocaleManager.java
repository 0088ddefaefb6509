package com.mivilix.language.locale;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's language to resources: English, as BaseActivity and MyApplication attach it.
 */
public class LocaleManager {

    private static final LocaleManager instance = new LocaleManager();

    public static LocaleManager getInstance() {
        return instance;
    }

    /**
     * Forces English on these resources, whatever the device language. The resources'
     * configuration object is changed in place and then applied back to them.
     */
    public void applyLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale("en"));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
