/*
 * Shows the privacy policy page in a WebView under a toolbar whose up arrow acts as back. Entry
 * and exit use the app's slide transitions, and the status bar colour follows the saved theme.
 */
package com.mivilix.uiactivitis;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.mivilix.R;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;

public class PrivacyActivity extends BaseCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs with the transitionToNext applied in onCreate, so leaving by the back key or the
        // up arrow plays the reverse transition.
        ActivityTransitions.transitionToPrevious(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTransitions.transitionToNext(this);
        setContentView(R.layout.activity_privacy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String theme = new PermanentPreferences().getTheme();
            // Only a saved theme of exactly "Dark" gives the dark status bar. Every other value
            // gets the accent colour.
            if (theme.equals("Dark")) {
                getWindow().setStatusBarColor(getResources()
                        .getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources()
                        .getColor(R.color.colorAccent));
            }
        }
        ((WebView) findViewById(R.id.web_view)).loadUrl("https://app-policy.example/privacy-policy/");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same exit transition. The event
        // is then still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
