package com.mivilix.uiactivitis;

import android.os.Bundle;
import android.webkit.WebView;

import com.mivilix.R;

/**
 * The terms and conditions page, shown like the privacy policy (PrivacyActivity) in a web view.
 */
public class TermsActivity extends PrivacyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must follow super.onCreate, because the web view is looked up in the layout that call
        // sets.
        super.onCreate(savedInstanceState);
        ((WebView) findViewById(R.id.web_view)).loadUrl("https://app-policy.example/terms-and-conditions/");
    }
}
