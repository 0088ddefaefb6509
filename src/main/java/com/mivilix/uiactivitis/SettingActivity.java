/*
 * Shows the signed-in user's settings screen and acts on each row. onClick opens the notification,
 * blocked-user and privacy screens, or runs the theme, language and sign-out dialogs. onCreate
 * fills the row values from SessionPreferences (language, private flag, user id) and
 * PermanentPreferences (theme). The dialogs write the choice back to the same preferences and
 * refresh the shown value. For language and sign-out they also post an EventBus event so other
 * screens reload.
 */
package com.mivilix.uiactivitis;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mivilix.R;
import com.mivilix.events.LanguageChangedEvent;
import com.mivilix.events.LoginChangedEvent;
import com.mivilix.model.SelectableName;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.followers.FollowersDatabase;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.rooms.likes.LikesDatabase;
import com.mivilix.uiactivitis.notification.NotiSettingActivity;
import com.mivilix.uiactivitis.user.BlockUserAcivity;
import com.mivilix.uiadapters.LanguageAdapter2;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.ThemeHelper;
import com.mivilix.utils.UserRelationActions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the signed-in user: notification settings, blocked users, private account, theme,
 * content language, privacy policy and sign out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /** The stored theme values ThemeHelper knows, in the order of R.array.theme_names. */
    private static final String[] THEMES = {"Light", "Dark", "System"};

    /**
     * session holds per-login values cleared on sign out; settings holds the theme, which signOut
     * leaves alone.
     */
    SessionPreferences session;
    PermanentPreferences settings;
    SwitchMaterial privateSwitch;
    /**
     * Labels beside the theme and language rows, rewritten after each choice.
     */
    AppCompatTextView themeValue, languageValue;

    @Override
    public void onBackPressed() {
        // The reverse transition follows the default back handling.
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(SettingActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActivityTransitions.transitionToNext(SettingActivity.this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The layout's toolbar becomes the action bar first, so getSupportActionBar is non-null
        // here. It shows an up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionPreferences();
        settings = new PermanentPreferences();

        // Window.setStatusBarColor exists from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only a stored "Dark" gets the dark colour; "Light", "System" and anything else get
            // the accent.
            if (settings.getTheme().equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }

        findViewById(R.id.setting_notification).setOnClickListener(this);
        findViewById(R.id.setting_blocked).setOnClickListener(this);
        findViewById(R.id.setting_theme).setOnClickListener(this);
        findViewById(R.id.setting_language).setOnClickListener(this);
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);

        themeValue = findViewById(R.id.setting_theme_value);
        languageValue = findViewById(R.id.setting_language_value);
        showTheme();
        // Shows the stored language string as saved, such as "all" or a comma-separated list.
        languageValue.setText(session.getLanguage());

        // The saved state is set before the listener, so loading it sends nothing.
        privateSwitch = findViewById(R.id.setting_private);
        privateSwitch.setChecked(session.isPrivate());
        privateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved locally and sent with the user id as "private" or
                // "public" under "account_status".
                session.setPrivate(isChecked);
                UserRelationActions.updateAccountSetting(session.getUserId(), isChecked ? "private" : "public", "account_status");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.setting_notification:
                startActivity(new Intent(SettingActivity.this, NotiSettingActivity.class));
                break;
            case R.id.setting_blocked:
                startActivity(new Intent(SettingActivity.this, BlockUserAcivity.class));
                break;
            case R.id.setting_theme:
                chooseTheme();
                break;
            case R.id.setting_language:
                chooseLanguages();
                break;
            case R.id.setting_privacy:
                startActivity(new Intent(SettingActivity.this, PrivacyActivity.class));
                break;
            case R.id.setting_logout:
                // Signing out asks first: only the positive button calls signOut, and cancel just
                // closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.sign_out)
                        .setMessage(R.string.sign_out_warning)
                        .setPositiveButton(R.string.sign_out, (dialog, which) -> signOut())
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            default:
                break;
        }
    }

    private void showTheme() {
        String[] names = getResources().getStringArray(R.array.theme_names);
        String theme = settings.getTheme();
        // names[2] is the fallback label, so an unknown or missing stored theme shows as the third
        // name. A match then overwrites it; for example, a stored "Dark" shows names[1].
        themeValue.setText(names[2]);
        for (int i = 0; i < THEMES.length; i++) {
            if (THEMES[i].equals(theme)) {
                themeValue.setText(names[i]);
            }
        }
    }

    /**
     * The theme is saved and applied at once; AppCompat recreates the open screens in it.
     */
    private void chooseTheme() {
        // Preselects the third entry unless the stored theme matches one of THEMES.
        int checked = 2;
        for (int i = 0; i < THEMES.length; i++) {
            if (THEMES[i].equals(settings.getTheme())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.theme)
                .setSingleChoiceItems(R.array.theme_names, checked, (dialog, which) -> {
                    // THEMES[which] maps the tapped row to its stored value, which is why THEMES
                    // must follow the array's order. The label is refreshed before the theme is
                    // applied.
                    settings.setTheme(THEMES[which]);
                    dialog.dismiss();
                    showTheme();
                    ThemeHelper.applyTheme(THEMES[which]);
                })
                .show();
    }

    /**
     * The content languages, each "Name (code)" as the feeds read them. The chosen ones are saved
     * in the session ("all" when none is chosen), and the popular feed reloads (LanguageChangedEvent).
     */
    private void chooseLanguages() {
        // Every entry of R.array.content_languages becomes one row of the adapter.
        List<Object> items = new ArrayList<>();
        for (String name : getResources().getStringArray(R.array.content_languages)) {
            items.add(new SelectableName(name));
        }
        LanguageAdapter2 languageAdapter = new LanguageAdapter2(this, items);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(languageAdapter);
        new AlertDialog.Builder(this)
                .setTitle(R.string.content_language)
                .setView(list)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Selected names are joined in adapter order with ", ", so picks "X (x)" and
                    // "Y (y)" are saved as "X (x), Y (y)".
                    StringBuilder chosen = new StringBuilder();
                    for (Object item : languageAdapter.getSelectedItems()) {
                        if (chosen.length() > 0) {
                            chosen.append(", ");
                        }
                        chosen.append(((SelectableName) item).getName());
                    }
                    session.setLanguage(chosen.length() > 0 ? chosen.toString() : "all");
                    // The label reads the value back from the session, so it shows exactly what
                    // was saved.
                    languageValue.setText(session.getLanguage());
                    EventBus.getDefault().post(new LanguageChangedEvent());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Clears the session and the local block, followings, followers and likes tables, so the next
     * user who signs in starts from their own; the feeds and the profile are told
     * (LoginChangedEvent) and show the signed-out state.
     */
    private void signOut() {
        // Session values go first, then the five local stores. The event is posted only after all
        // of them are cleared, so listeners reading them see the signed-out state.
        session.clear();
        BlockersDatabase.getInstance().blockerDao().clearAll();
        BlockedUsersDatabase.getInstance().blockedUserDao().clearAll();
        FollowingsDatabase.getInstance().clearAllTables();
        FollowersDatabase.getInstance().clearAllTables();
        LikesDatabase.getInstance().clearAllTables();
        EventBus.getDefault().post(new LoginChangedEvent());
        // Closes this screen with the back transition, as the back button does.
        finish();
        ActivityTransitions.transitionToPrevious(SettingActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back, so it gets the same closing transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
