package com.mivilix.uiactivitis;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.mivilix.utils.LocaleHelper;

/**
 * Base of the app's screens: each screen uses the app's language ("en", as MyApplication sets
 * for the application context), whatever the device is set to.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so every resource this screen loads already
        // comes from the "en" configuration.
        super.attachBaseContext(LocaleHelper.attachLocale(base, "en"));
    }
}
