/*
 * Previews a picked image, compresses it and uploads it as the user's profile photo. onCreate
 * reads the "path" extra, shows the original image as a circle and keeps the path of the
 * compressed copy made by ImageUtils.compressImage. The update button shows a non-cancellable
 * progress HUD, blocks touches and sends the compressed file as a multipart part. On success the
 * session photo is set to that local file and marked edited. Whether the upload succeeds or fails,
 * the HUD is dismissed and the screen closes.
 */
package com.mivilix.uiactivitis.profile;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.retrofit.MultipartBuilder;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.File;

public class ProfileUploadActivity extends BaseActivity implements View.OnClickListener {

    AppCompatImageView profileImageView;
    MaterialButton updateButton;

    /**
     * Path of the compressed copy made in onCreate, not of the picked original; this file is
     * uploaded and then stored as the session photo.
     */
    private String imagePath;

    SessionPreferences userSession;

    private KProgressHUD progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_upload);
        ActivityTransitions.transitionToNext(this);
        userSession = new SessionPreferences();


        String theme = new PermanentPreferences().getTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (theme.equals("Dark")){
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            }else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }

        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        profileImageView =  findViewById(R.id.update_profile_photo);
        updateButton =  findViewById(R.id.update_button);
        updateButton.setOnClickListener(this);

        if (!isFinishing()) {
            // The preview loads the original path, while the upload uses the compressed copy.
            Glide.with(ProfileUploadActivity.this).load(getIntent().getStringExtra("path"))
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileImageView);
        }


        // Compression runs once when the screen opens, so the update button only reads the stored
        // result.
        imagePath = ImageUtils.compressImage(this, getIntent().getStringExtra("path"));

        // Built here but shown only in uploadImage; setCancellable(false) keeps the back key from
        // dismissing it during the upload.
        progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.profilw_updating))
                .setCancellable(false)
                .setDimAmount(0.5f);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_button:
                uploadImage(imagePath);
                break;
        }
    }

    private void uploadImage(String imgPath) {
        progressDialog.show();
        // Blocks all touches so the button can't start a second upload. The flag is never cleared
        // here because doFinally closes the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String fileId = userSession.getUserId() + "_" + timestamp;
        String filename = fileId + ".jpg";

        File file = new File(imgPath);
        uploadProfilePicture(file);

    }

    /**
     * The upload is subscribed on the io scheduler and delivered on the main thread, so the
     * session writes and the toast run on the UI thread.
     */
    public void uploadProfilePicture(File file) {

        
        // The finally action runs after either success or error. It dismisses the dialog and
        // closes the screen; a failed upload is told with a message first.
        ApiClient.getApiService().uploadUserProfilePicture(MyApplication.getData(9), MultipartBuilder.createFormPart(file, "user_thumb", "image/*"), userSession.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {

                        progressDialog.dismiss();
                        finish();
                    }
                })

                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String contentType) {


                        // SUCCESS
                        userSession.setPhoto(file.getAbsolutePath());
                        // The photo becomes the local compressed file's path, which
                        // ProfileEditActivity's onResume loads with Glide.
                        userSession.setEdited(true);



                    }

                    @Override
                    public void onError(Throwable e) {
                        // The session photo stays unchanged on failure; doFinally then closes the
                        // screen after this toast.
                        Toast.makeText(ProfileUploadActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                    }
                });



    }




}
