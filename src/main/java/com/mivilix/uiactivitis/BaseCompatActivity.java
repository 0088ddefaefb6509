package com.mivilix.uiactivitis;

/**
 * Base of the screens that show their own toolbar as the support action bar (the app theme has
 * none).
 */
public class BaseCompatActivity extends BaseActivity {
}
