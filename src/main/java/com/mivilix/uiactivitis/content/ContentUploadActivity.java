/*
 * Posts a recorded clip to the server in two uploads after a local preparation step. onCreate
 * reads the clip path and the optional duet partner from the intent. It takes the clip's first
 * frame as the preview and as a JPEG thumbnail in the cache dir, and fills a category list whose
 * selection is kept in category. A click on post or draft checks login and the clip file, then a
 * background task renders a copy with the user's name burned in by ffmpeg. After that,
 * uploadOriginal sends the clip, thumbnail and metadata, and only when it succeeds does
 * uploadWaterMark send the labeled copy before uploadDone closes the screen.
 */
package com.mivilix.uiactivitis.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.google.android.material.button.MaterialButton;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.model.IndexedItem;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.retrofit.MultipartBuilder;
import com.mivilix.retrofit.ProgressRequestBody;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiadapters.CategoryAdapter;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;

/**
 * Upload screen for a trimmed clip (extra "path"; "duetWith" is set for a duet): the user writes
 * a description with #hashtags and picks a category, then posts the video or saves it as a draft.
 * The video and a thumbnail from its first frame go up with uploadOriginalVideo (with progress),
 * then a copy with the uploader's name drawn on it goes up with uploadWaterMarkVideo under the
 * same name, as the copy that is shared and downloaded.
 */
public class ContentUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Second part of the key VideoTrimmerActivity.buildKey hashes. Its value is hidden and not in
     * the checkout; nothing here sets it.
     */
    public static String keySuffix;

    /**
     * The two arrays are parallel: the name at index i is shown with the icon at index i, so both
     * must keep the same length and order; the loop in onCreate runs over categoryNames.length and
     * throws if categoryIcons is shorter.
     */
    private static final String[] categoryNames = {"Comedy", "Filmy", "Emotional", "Wishes", "Shayari", "Lifestyle", "Dance", "Bhakti", "Fashion", "News", "Manoranjan"};
    private static final int[] categoryIcons = {R.drawable.funny, R.drawable.tv, R.drawable.emotional, R.drawable.wishes, R.drawable.shayari, R.drawable.lifestyle, R.drawable.dance, R.drawable.bhakti, R.drawable.fashion, R.drawable.news, R.drawable.manoranjan};

    private String videoPath;
    private String duetWith;
    /**
     * Only the adapter's selection callback changes this, so posting without picking a category
     * sends an empty string.
     */
    private String category = "";
    private SessionPreferences session;
    private AppCompatEditText aboutEdit;
    private MaterialButton postButton, draftButton;
    private ProgressBar uploadProgress;
    private AppCompatTextView uploadStatus;
    /**
     * thumbFile always exists as a File object but is written only when a frame was read; later
     * code tests length() > 0, which is 0 for a file never created, to tell whether a thumbnail
     * exists. waterMarkFile is set by the background task and read after it finishes; null means
     * no labeled copy was made.
     */
    private File thumbFile, waterMarkFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_upload);
        ActivityTransitions.transitionToNext(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionPreferences();
        videoPath = getIntent().getStringExtra("path");
        duetWith = getIntent().getStringExtra("duetWith");

        AppCompatImageView thumbView = findViewById(R.id.upload_thumb);
        // The timestamp keeps the thumbnail name distinct from earlier ones left in the cache dir.
        thumbFile = new File(getCacheDir(), "upload_thumb_" + System.currentTimeMillis() + ".jpg");
        Bitmap frame = firstFrame(videoPath);
        if (frame != null) {
            thumbView.setImageBitmap(frame);
            // If writing fails partway, the file may be empty or missing, and the upload then goes
            // without a thumbnail.
            try (FileOutputStream out = new FileOutputStream(thumbFile)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        aboutEdit = findViewById(R.id.upload_about);
        if (duetWith != null) {
            // A duet names the user it was recorded with.
            aboutEdit.setText("@" + duetWith + " ");
        }

        // Each category becomes an IndexedItem with a shared background color; the list is typed
        // List<Object> because that is what CategoryAdapter takes.
        List<Object> categories = new ArrayList<>();
        for (int i = 0; i < categoryNames.length; i++) {
            categories.add(new IndexedItem(categoryNames[i], categoryIcons[i], R.color.category_background));
        }
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, categories);
        categoryAdapter.setListener(new CategoryAdapter.CategorySelectListener() {
            @Override
            public void onCategorySelected(String selected) {
                category = selected;
            }
        });
        RecyclerView categoryList = findViewById(R.id.category_rcyl);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(categoryAdapter);

        uploadProgress = findViewById(R.id.upload_progress);
        uploadStatus = findViewById(R.id.upload_status);
        postButton = findViewById(R.id.action_post);
        postButton.setOnClickListener(this);
        draftButton = findViewById(R.id.action_draft);
        draftButton.setOnClickListener(this);
    }

    /**
     * Reads the frame at time 0; any exception, such as a null or unreadable path, yields null,
     * and onCreate then leaves the preview empty. release runs in finally on both paths, and its
     * own exception is swallowed so it cannot replace the result.
     */
    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The hashtags of the description, joined as "#one#two" (the form VideoDetailFragment splits).
     */
    private static String hashTags(String about) {
        StringBuilder tags = new StringBuilder();
        // Matches "#" followed by one or more letters, digits or underscores in any script, and
        // joins the matches with no separator. Example: "fun #dance_2 at #home!" gives
        // "#dance_2#home"; a lone "#" or text without tags gives "".
        Matcher matcher = Pattern.compile("#[\\p{L}\\p{N}_]+").matcher(about);
        while (matcher.find()) {
            tags.append(matcher.group());
        }
        return tags.toString();
    }

    @Override
    public void onClick(View view) {
        // Without a login, this opens the login screen and leaves this one untouched, so the user
        // can press again after signing in.
        if (!session.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // A missing path or deleted clip stops here, before the buttons are disabled.
        if (videoPath == null || !new File(videoPath).exists()) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both buttons share this listener; any view other than the draft button counts as a post,
        // sent as "0".
        String draft = view.getId() == R.id.action_draft ? "1" : "0";
        postButton.setEnabled(false);
        draftButton.setEnabled(false);
        uploadProgress.setVisibility(View.VISIBLE);
        uploadProgress.setProgress(0);
        uploadStatus.setText(R.string.preparing_video);
        // The description and name are read here, before the task starts, so the background step
        // and later callbacks use these captured values rather than the views.
        String about = aboutEdit.getText() == null ? "" : aboutEdit.getText().toString().trim();
        String userName = session.getName();
        // The ffmpeg run blocks, so it goes in doInBackground; the uploads start only in
        // onPostExecute, so waterMarkFile is already set when uploadWaterMark reads it.
        new com.mivilix.utils.BackgroundTask(this) {
            @Override
            public void doInBackground() {
                waterMarkFile = makeWaterMark(new File(videoPath), userName);
            }

            @Override
            public void onPostExecute() {
                uploadOriginal(about, draft);
            }
        }.execute();
    }

    /**
     * Draws "@name" into the lower left corner of a copy of the video. Returns null when ffmpeg
     * fails; the original file is then sent as the shared copy.
     */
    private File makeWaterMark(File video, String userName) {
        File out = new File(getCacheDir(), "watermark_" + System.currentTimeMillis() + ".mp4");
        // Strips single quotes, colons, backslashes and percent signs, which have meaning inside
        // the quoted drawtext value and the filter string; a null name gives just "@". Example:
        // "O'Neil: 100%" becomes "@ONeil 100".
        String text = ("@" + (userName == null ? "" : userName)).replaceAll("[':\\\\%]", "");
        // The text sits 16 px from the left and from the bottom (y = frame height minus text
        // height minus 16), at a font size of one 24th of the frame height, white with a 2 px
        // border. Video is re-encoded with x264 (ultrafast, CRF 28), audio is copied, and -y
        // overwrites any file at the output path.
        String[] command = {
                "-y", "-i", video.getAbsolutePath(),
                "-vf", "drawtext=text='" + text + "':x=16:y=h-th-16:fontsize=h/24:fontcolor=white:borderw=2",
                "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "28",
                "-acodec", "copy",
                out.getAbsolutePath()};
        FFmpegSession ffmpegSession = FFmpegKit.executeWithArguments(command);
        // Success needs both a success return code and a non-empty output file; otherwise any
        // partial output is deleted.
        if (ReturnCode.isSuccess(ffmpegSession.getReturnCode()) && out.length() > 0) {
            return out;
        }
        out.delete();
        return null;
    }

    private void uploadOriginal(String about, String draft) {
        File video = new File(videoPath);
        // The user id keeps only ASCII letters, digits and underscores, followed by "_" and the
        // current millis. Example: id "ab-12" at millis 1234 gives "ab12_1234.mp4" and
        // "ab12_1234.jpg".
        String baseName = session.getUserId().replaceAll("[^A-Za-z0-9_]", "") + "_" + System.currentTimeMillis();
        String videoName = baseName + ".mp4";
        String thumbName = baseName + ".jpg";
        // The progress listener writes each percent into the bar and the status text as the
        // request body is sent.
        MultipartBody.Part videoPart = MultipartBody.Part.createFormData("video", videoName,
                new ProgressRequestBody(video, "video", new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(int percent) {
                        uploadProgress.setProgress(percent);
                        uploadStatus.setText(getString(R.string.uploading) + " " + percent + " %");
                    }
                }));
        // With no usable thumbnail, a null part and an empty thumb name are sent instead.
        MultipartBody.Part thumbPart = thumbFile.length() > 0
                ? MultipartBuilder.createFormPart(thumbFile, "thumb", "image/jpeg") : null;
        uploadStatus.setText(R.string.uploading);
        // The request runs on the io scheduler and its result comes back on the main thread,
        // because both callbacks change views. The description goes both whole and as the tag
        // string from hashTags.
        ApiClient.getService().uploadOriginalVideo(MyApplication.getData(39), videoPart, thumbPart,
                        videoName, thumbFile.length() > 0 ? thumbName : "", category,
                        session.getContentLanguage(), hashTags(about), "", about, session.getUserId(), draft)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        uploadProgress.setProgress(100);
                        // The second upload starts only after the original was accepted, and it
                        // reuses videoName so both carry the same file name.
                        uploadWaterMark(videoName, draft);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed first upload skips the second and leaves the screen open with
                        // its inputs, so the user can try again.
                        uploadFailed();
                    }
                });
    }

    private void uploadWaterMark(String videoName, String draft) {
        // When ffmpeg failed, the clip itself is sent as the shared copy.
        File copy = waterMarkFile != null ? waterMarkFile : new File(videoPath);
        ApiClient.getService().uploadWaterMarkVideo(MyApplication.getData(41),
                        MultipartBuilder.createFormPart(copy, "video", "video/mp4"), videoName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        uploadDone(draft);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The video itself is stored already; only its shared copy is missing.
                        uploadDone(draft);
                    }
                });
    }

    private void uploadDone(String draft) {
        // Only the generated copy is deleted here.
        if (waterMarkFile != null)
            waterMarkFile.delete();
        Toast.makeText(this, draft.equals("1") ? R.string.saved_to_drafts : R.string.video_uploaded,
                Toast.LENGTH_SHORT).show();
        finish();
    }

    private void uploadFailed() {
        // Hides progress and re-enables both buttons; the description and category keep what the
        // user entered.
        uploadProgress.setVisibility(View.GONE);
        uploadStatus.setText(R.string.upload_failed);
        postButton.setEnabled(true);
        draftButton.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it gets the same exit transition as
        // the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(this);
    }
}
