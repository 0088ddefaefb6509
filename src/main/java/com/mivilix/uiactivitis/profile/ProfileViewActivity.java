/*
 * Shows a full-screen, zoomable image from the "url" extra and lets the user save it, send it to
 * WhatsApp or share it. Glide loads the image into the PhotoView, and its listener hides the
 * progress bar whether the load succeeds or fails. Each action button starts an ImageDownloadTask
 * that streams the URL into a timestamped file under the stored path and reports percentages to a
 * progress HUD. The task then builds a share intent through the app's FileProvider for the chosen
 * target. Back sets a shared flag that stops the copy loop and skips the intent.
 */
package com.mivilix.uiactivitis.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.R;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProfileViewActivity extends BaseActivity implements View.OnClickListener {

    PhotoView photoView;
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile_view);
        ActivityTransitions.transitionToNext(this);
        String theme = new PermanentPreferences().getTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (theme.equals("Dark")){
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            }else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }

        }

        photoView = findViewById(R.id.profile_view);

        findViewById(R.id.action_download_start).setOnClickListener(this);
        findViewById(R.id.action_whatsapp).setOnClickListener(this);
        findViewById(R.id.action_share).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);

        imageUrl = getIntent().getStringExtra("url");

        if (!isFinishing()){
            // Both callbacks return false, so Glide still sets the image or error on the target
            // itself. The postponed transition starts and the progress bar hides only on API 21
            // and later; on older devices the bar stays visible.
            Glide.with(ProfileViewActivity.this).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startPostponedEnterTransition();
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        startPostponedEnterTransition();
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                    return false;
                }
            }).into(photoView);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Read by any running ImageDownloadTask: the copy loop stops at its next chunk and
        // onPostExecute skips the share. The flag is set after super.onBackPressed and never
        // reset.
        downloadCancelled = true;
        ActivityTransitions.transitionToPrevious(this);
    }

    private boolean downloadCancelled;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.action_download_start:
                // An empty target means save only, because onPostExecute matches neither "share"
                // nor "com.whatsapp" and starts no activity. THREAD_POOL_EXECUTOR lets several
                // tasks run at once instead of queueing on the serial executor.
                new ImageDownloadTask(imageUrl, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.action_whatsapp:
                // The download starts only when WhatsApp is installed; otherwise a toast asks the
                // user to install it.
                if (isPackageInstalled("com.whatsapp")){
                new ImageDownloadTask(imageUrl, "com.whatsapp").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {
                    Toast.makeText(this, R.string.install_whatsapp_first, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_share:
                new ImageDownloadTask(imageUrl, "share").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }


        /**
         * getPackageInfo throws NameNotFoundException for a package the PackageManager can't see,
         * and that is read as not installed.
         */
        private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * onPreExecute shows the HUD on the main thread. doInBackground then copies the file and
     * publishes percentages. Finally onPostExecute dismisses the HUD and sends the share intent.
     * shareTarget picks the intent: "share", "com.whatsapp", or anything else for none.
     */
    private class ImageDownloadTask extends AsyncTask<Void, Integer, File> {
        KProgressHUD progressDialog;
         String url;
         String shareTarget;
        /**
         * Stays null if an exception is thrown before the file is named, and doInBackground then
         * returns that null.
         */
        private File downloadedFile;

        public ImageDownloadTask(String url, String shareTarget) {
            this.url = url;
            this.shareTarget = shareTarget;
        }

        @Override
        protected File doInBackground(Void... voids) {

            try {

                URL urlObj = new URL(url);

                PermanentPreferences storagePreferences = new PermanentPreferences();
                String dirPath = storagePreferences.getPath();

                File directory = new File(dirPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // A millisecond timestamp makes each download a new file named ShareClip_ plus the
                // number plus .jpg, so the exists check below only reuses a file when two names
                // clash.
                String timestampString = String.valueOf(System.currentTimeMillis());

                String fileName = "ShareClip_"+timestampString+".jpg";
              

                downloadedFile = new File(directory, fileName);



                // An existing file is returned as it is, without downloading.
                if (downloadedFile.exists()) {

                    return downloadedFile;
                }
                // The bytes come from openStream here. The HttpURLConnection below is a second
                // connection to the same URL, used only to read the content length.
                InputStream input = new BufferedInputStream(urlObj.openStream());
                OutputStream output = new FileOutputStream(downloadedFile);


                HttpURLConnection httpConnection = (HttpURLConnection) urlObj.openConnection();
                final int TIMEOUT = 3000;
                httpConnection.setConnectTimeout(TIMEOUT);
                httpConnection.setRequestMethod("GET");
                // getContentLength returns -1 when the server sends no length.
                int lengthOfFile = httpConnection.getContentLength();

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data, 0, data.length)) != -1) {

                    // Checked after each read, so cancelling takes effect at most one 1024-byte
                    // chunk late; the partly written file stays on disk.
                    if (downloadCancelled) {
                        break;
                    }
                    total += count;
                    output.write(data, 0, count);
                    // total is a long, so total * 100 does not overflow for large files: 51200 of
                    // 102400 bytes gives 50.
                    int percentage = (int) ((total * 100) / lengthOfFile);
                    publishProgress(percentage);
                }

                httpConnection.disconnect();
                output.close();
                input.close();

            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned on success and on failure alike. After a failure during the copy, it points
            // at a partly written file.
            return downloadedFile;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Shows the latest percentage, such as "50 %", under the HUD label.
            progressDialog.setDetailsLabel(progress[0] + " %");
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Dismissed before the cancel check, so the HUD is also closed for a cancelled task.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (downloadCancelled)
                return;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The authority is the package name plus ".provider" and has to match a FileProvider
            // declared for this app; the content URI lets the receiving app read the file.
            Uri fileUri = FileProvider.getUriForFile(
                    ProfileViewActivity.this,
                    ProfileViewActivity.this.getPackageName() + ".provider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("image/*");


              // "share" opens a chooser and "com.whatsapp" launches WhatsApp directly. The empty
              // download target starts nothing and leaves the saved file.
              if (shareTarget.equals("share")){
                Intent openInChooser = Intent.createChooser(shareIntent, "Share");
                openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openInChooser);
            } else if (shareTarget.equals("com.whatsapp")) {
                shareIntent.setPackage(shareTarget);

                startActivity(shareIntent);

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here on the main thread before any progress update uses it. It starts at "0
            // %" and the user can't cancel it.
            progressDialog = KProgressHUD.create(ProfileViewActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.downloading))
                    .setDetailsLabel("0 %")
                    .setCancellable(false)
                    .setDimAmount(0.5f)
                    .show();
        }
    }
}
