/*
 * Lets the signed-in user change their name, gender and bio, and starts the photo change. onCreate
 * wires the views and fills the ID, name and gender from SessionPreferences. onResume reloads the
 * photo on each resume and fills the name and bio once, guarded by fieldsFilled. Saving writes the
 * three values to the session first, then sends them to the server in the background and closes
 * the screen without waiting for the reply. Tapping the photo opens a one-image gallery picker
 * with cropping, passes the chosen path to ProfileUploadActivity and closes this screen.
 */
package com.mivilix.uiactivitis.profile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.GlideImageEngine;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Screen for editing the signed-in user's name, gender and bio and for picking a new photo. Values
 * are read from SessionPreferences on create and on the first resume; the photo on every resume.
 */
public class ProfileEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Session store that supplies the shown values and that updateProfile writes to before the
     * server request.
     */
    SessionPreferences userSession;

    AppCompatImageView profileImageView;
    AppCompatTextView profileIdTextView, nameCountTextView, biodataCountTextView;
    AppCompatEditText nameEditText, biodataEditText;
    MaterialButton saveButton;
    RadioGroup genderRadioGroup;
    /**
     * Set only when saving, from the group's checked ID; its label text is what gets stored and
     * sent as the gender.
     */
    MaterialRadioButton selectedGenderButton;

    /**
     * True only when the stored theme is exactly "Dark"; it picks the status bar colour.
     */
    boolean isDarkMode;
    /**
     * Set on the first resume, so a later one keeps the name and bio being edited.
     */
    private boolean fieldsFilled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        ActivityTransitions.transitionToNext(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userSession = new SessionPreferences();

        String theme = new PermanentPreferences().getTheme();
        // The comparison is exact and case-sensitive, so any other value, including "dark", gets
        // the light status bar colour.
        isDarkMode = theme.equals("Dark");

        // Window.setStatusBarColor exists from API 21, so older devices keep the theme's default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (isDarkMode){
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            }else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }

        }

        profileImageView =  findViewById(R.id.edit_profile);
        profileImageView.setOnClickListener(this);

        profileIdTextView =  findViewById(R.id.edit_profile_id);
        profileIdTextView.setText(userSession.getUserId());

        nameEditText =  findViewById(R.id.edit_name);
        // This setText runs before the TextWatcher below is attached, so it does not update the
        // name counter; the repeat in the first onResume does.
        nameEditText.setText(userSession.getName());

        genderRadioGroup = findViewById(R.id.radio_group);

        // The gender match ignores case, so "Female" and "FEMALE" both select female and any other
        // value selects male. A null gender throws on toLowerCase, and the catch also selects
        // male. Every path therefore leaves one button checked for the save handler.
        try {
            String gender = userSession.getGender().toLowerCase();
            if (gender.equals("female")) {
                genderRadioGroup.check(R.id.radio_female);
            }else {
                genderRadioGroup.check(R.id.radio_male);
            }

        }catch (Exception ignored){
            genderRadioGroup.check(R.id.radio_male);
        }

        // The bio is not filled here; the first onResume fills it after the watchers are attached.
        biodataEditText = findViewById(R.id.edit_biodata);


        // Taps on the text fields only turn the cursor back on; see the edit_name and edit_biodata
        // cases in onClick.
        nameEditText.setOnClickListener(this);
        biodataEditText.setOnClickListener(this);


        nameCountTextView =  findViewById(R.id.count_name);

        biodataCountTextView =  findViewById(R.id.count_biodata);

        saveButton =  findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        // Shows how many of 25 characters remain: "Sam" leaves 22. The watcher only counts and
        // does not cut the text, so the number goes below zero if the layout allows more than 25
        // characters.
        nameEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                nameCountTextView.setText(String.valueOf(25 - s.length()));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The same countdown for the bio, against 150: a 40-character bio leaves 110.
        biodataEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                biodataCountTextView.setText(String.valueOf(150 - s.length()));
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to onBackPressed, so it plays the same back transition
        // as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile:
                // The gallery is limited to images and a single pick, with rotate and scale
                // enabled in the cropper.
                PictureSelector.create(ProfileEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideImageEngine.getInstance())
                        .theme(R.style.picture_WeChat_style)
                        .isWeChatStyle(true)
                        .isEnableCrop(true)
                        .rotateEnabled(true)
                        .scaleEnabled(true)
                        .maxSelectNum(1)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                Intent intent = new Intent(ProfileEditActivity.this, ProfileUploadActivity.class);
                                // Because maxSelectNum is 1, the first list item is the only pick.
                                // Its real path goes under "path", the key that
                                // ProfileUploadActivity reads.
                                intent.putExtra("path", result.get(0).getRealPath());
                                startActivity(intent);
                                // This screen is closed, so when the upload screen finishes the
                                // user returns to the screen below this one, not here.
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.save_button:
                // getCheckedRadioButtonId gives the view ID of the checked button. onCreate always
                // checks one, so the lookup finds a button, and its label becomes the gender
                // value.
                selectedGenderButton = findViewById(genderRadioGroup.getCheckedRadioButtonId());
                updateProfile(nameEditText.getText().toString(), selectedGenderButton.getText().toString(), biodataEditText.getText().toString());
                // Finishes right after the request is queued. Local preferences are already
                // updated, and a server failure is told with a message.
                finish();
                break;


            case R.id.edit_name:
                // Turns the cursor on for the tapped field; nothing in this code turns it off
                // again.
                nameEditText.setCursorVisible(true);
                break;

            case R.id.edit_biodata:
                biodataEditText.setCursorVisible(true);
                break;


        }


    }


    @Override
    public void onResume() {
        super.onResume();
        if (!isFinishing()) {
            // Runs on every resume, so a photo changed in the session appears when the user comes
            // back. The isFinishing check skips loading into a screen that is closing, and a
            // failed load shows default_user instead.
            Glide.with(ProfileEditActivity.this).load(userSession.getPhoto())
                    .apply(RequestOptions.circleCropTransform()
                        .error(getResources().getDrawable(R.drawable.default_user)))
                    .into(profileImageView);
        }

        // The name and bio are filled on the first resume only, so unsaved edits made before the
        // activity was paused are kept.
        if (fieldsFilled)
            return;
        fieldsFilled = true;
        // Unlike the onCreate call, this setText fires the name watcher, so the counter gets its
        // first value here.
        nameEditText.setText(userSession.getName());

        // A null bio throws and lands in the catch, so both null and empty show the no-biodata
        // hint.
        try {
            if (userSession.getBio().isEmpty()){
                // The placeholder is the field's hint, not its text, so saving without editing
                // keeps the bio empty.
                biodataEditText.setHint(R.string.no_biodata);
            }else {
                // This also fires the bio watcher. When the empty branch is taken, only the hint
                // changes and the bio counter is not updated here.
                biodataEditText.setText(userSession.getBio());
            }

        } catch (Exception ignored) {
            biodataEditText.setHint(R.string.no_biodata);
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the back transition from ActivityTransitions; the toolbar up arrow also ends up
        // here.
        ActivityTransitions.transitionToPrevious(this);
    }

    /**
     * Writes name, gender and bio to the session and marks it edited before the network call, so
     * the local copy changes even if the server rejects it. Empty strings are stored and sent as
     * they are; nothing here checks their length or content.
     */
    private void updateProfile(String name, String gender, String bio) {

        userSession.setName(name);
        userSession.setGender(gender);
        userSession.setBio(bio);
        userSession.setEdited(true);

        // The request is subscribed on a background scheduler and observed on the Android main
        // thread. A failure is told with a message; the local copy stays changed.
        ApiClient.getApiService().updateAboutProfile(MyApplication.getData(10), name, gender, bio, userSession.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // observeOn delivers this on the main thread. The toast uses this activity
                        // as its context even though finish() has usually run by then.
                        Toast.makeText(ProfileEditActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });

    }


}
