/*
 * Runs a duet recording screen: the camera records clips while a chosen video plays alongside at a
 * user-picked speed, and then an FFmpeg pipeline turns those clips into one side-by-side video.
 * Each clip's path and speed are kept in a shared ClipSession; the recording flag, playbackSpeed,
 * speedIndex and the camera's last video size are the other state that ties the steps together. On
 * finish, clips that have a non-1.0 speed are re-timed one by one in applySpeedClips, then joined
 * in concatClips when there are several, and finally merged with the source video in
 * mergeWithDuet. The merged file is handed to VideoTrimmerActivity. A Handler drives the countdown
 * ticks and the deferred session saves.
 */
package com.mivilix.camera.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.R;
import com.mivilix.camera.ui.CountDownDialog;
import com.mivilix.camera.ui.CustomRecordImageView;
import com.mivilix.camera.ui.ProgressView;
import com.mivilix.photomovie.moviemaker.widget.SpaceItemDecoration;
import com.mivilix.recorder.adapter.FilterAdapter;
import com.mivilix.recorder.model.ClipSession;
import com.mivilix.recorder.model.FilterItem;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.uiactivitis.video.VideoTrimmerActivity;
import com.mivilix.utils.BackgroundTask;
import com.mivilix.utils.DateUtils;
import com.mivilix.utils.MediaPathUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.ActivityTransitions;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.filter.Filters;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

/**
 * One onClick handles every button on the screen, and onFilterSelected receives taps from the
 * filter sheet's adapter.
 */
public class DuetActivity extends BaseActivity implements View.OnClickListener, FilterAdapter.FilterSelectListener {
    CameraView cameraView;
    ExecutorService executor;
    AppCompatImageView thumbView;

    ProgressView progressView;
    AppCompatTextView deleteTv;
    AppCompatTextView flashTv;
    AppCompatTextView countDownTv;
    AppCompatTextView meetMaskTv;
    AppCompatTextView filterTv;

    AppCompatTextView switchCameraTv;
    AppCompatImageView countDownImage;
    MaterialButton finishButton;
    CustomRecordImageView recordView;
    View recordLayout;
    View matchingBackView;

    PermanentPreferences storage;

    private ExoPlayer player;
    private ClipSession clipSession;

    private FFmpegSession duetSession;

    /**
     * Parallel to filterNames: entry i of each array builds FilterItem i in onCreate, so both must
     * have at least as many entries as filterTypes.
     */
    private final int[] filterIcons = {R.drawable.none, R.drawable.auto_fix, R.drawable.b_n_w, R.drawable.brightness, R.drawable.contrast,
            R.drawable.cross_process, R.drawable.documentary, R.drawable.dual_tone, R.drawable.fill_light, R.drawable.auto_fix, R.drawable.grain,
            R.drawable.gray_scale, R.drawable.original, R.drawable.negative, R.drawable.lomish, R.drawable.posterize, R.drawable.saturate, R.drawable.sepia,
            R.drawable.sharpen, R.drawable.temprature, R.drawable.tint, R.drawable.vignette};

    private final String[] filterNames = {
            "None",
            "Blurry",
            "B&W",
            "Brightness",
            "Contrast",
            "Cross Fed",
            "Documentory",
            "Duotone",
            "Full Light",
            "Gamma",
            "Grain",
            "Gray Scale",
            "Hue",
            "Invert",
            "Lomoish",
            "Posterize",
            "Saturation",
            "Sepia",
            "Sharpness",
            "Temperature",
            "Tint",
            "Vignette"
    };
    /**
     * Path of the video to duet with, taken from the "videoPath" extra; when null,
     * playback-related steps are skipped throughout.
     */
    private String videoUri;

    /**
     * Milliseconds still left to record once the countdown ends, computed in the count-down dialog
     * callback and passed to progressView.
     */
    public float recordOffsetMs;
    /**
     * Countdown tick index: 0, 1 and 2 show the 3, 2 and 1 images; 3 starts recording and resets
     * the index to 0.
     */
    public int countdownStep = 0;
    /**
     * Size of the last camera video, set in onVideoTaken and used by mergeWithDuet to scale and
     * pad the duet video.
     */
    int videoHeight;
    int videoWidth;
    /**
     * Time of the last accepted click, used by onClick to drop taps less than 500 ms apart.
     */
    private long lastClickTime = 0;
    /**
     * Indexed by the adapter position in onFilterSelected, in the same order as the filterItems
     * built in onCreate.
     */
    Filters[] filterTypes = Filters.values();
    private FFmpegSession concatSession;
    /**
     * Created on the main thread, so its messages run on the UI thread after the current callback
     * returns.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    private boolean recording = false;
    /**
     * Rate chosen in speedGroup: the duet player uses it during recording, and each new clip
     * stores it for the later speed pass.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Tracks whether the filter sheet is open; the dismiss listener sets it back to false.
     */
    private boolean filterSheetShowing;
    private List<FilterItem> filterItems = new ArrayList<>();

    RadioGroup speedGroup;

    private FFmpegSession speedSession;
    /**
     * Index of the next clip for applySpeedClips; it only increases, so each call continues from
     * where the last one stopped.
     */
    private int speedIndex = 0;

    SessionPreferences clipHelper;

    /**
     * Holds the activity through a WeakReference, so a pending delayed message does not keep a
     * destroyed activity reachable.
     */
    private class ActivityHandler extends Handler {
        private WeakReference<DuetActivity> activityRef;

        public ActivityHandler(DuetActivity recorderActivity) {
            this.activityRef = new WeakReference<>(recorderActivity);
        }

        @Override
        public void handleMessage(final Message msg) {
            // If the activity has already been collected, the message is dropped.
            DuetActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Message 1 saves the clip session; stopRecording posts it with zero delay.
                    activity.clipSession.saveSession(activity, activity.clipSession);
                    break;
                //CountDown
                case 10:
                    // Each tick shows the next image and posts another tick one second later.
                    // Trace: step 0 shows 3, step 1 shows 2, step 2 shows 1, and step 3 falls to
                    // default, so recording starts about three seconds after the first message.
                    switch (activity.countdownStep) {
                        case 0:
                            activity.countDownImage.setVisibility(View.VISIBLE);
                            activity.countDownImage.setImageResource(R.drawable.bigicon_3);
                            activity.handler.sendEmptyMessageDelayed(10, 1000);
                            break;
                        case 1:
                            activity.countDownImage.setImageResource(R.drawable.bigicon_2);
                            activity.handler.sendEmptyMessageDelayed(10,1000);
                            break;
                        case 2:
                            activity.countDownImage.setImageResource(R.drawable.bigicon_1);
                            activity.handler.sendEmptyMessageDelayed(10,1000);
                            break;
                            default:
                                // Final tick: it restores the record button and progress bar,
                                // clicks record (which starts recording because recording is
                                // false), then gives the progress bar the remaining time.
                                activity.handler.removeCallbacks(null);
                                activity.countDownImage.setVisibility(View.GONE);
                                activity.progressView.setVisibility(View.VISIBLE);
                                activity.recordView.setVisibility(View.VISIBLE);
                                activity.recordView.performClick();
                                activity.progressView.setCountDownTime(activity.recordOffsetMs);
                            break;

                    }
                    // After the default branch, the step goes back to 0 so the next countdown
                    // starts again from 3.
                    if (activity.countdownStep >= 3) {
                        activity.countdownStep = 0;
                    } else {
                        ++activity.countdownStep;
                    }
                    break;
                //start Record
                case 11:
                    // Message 11 toggles recording through the same click path the button uses.
                    activity.recordView.performClick();
                    break;
            }
        }
    }

    @SneakyThrows
    private long getVideoDuration(Uri uri) {
        long duration = 0;
        try {
            duration= MediaPlayer.create(this, uri).getDuration();
        } catch (Exception e) {
            // Fallback reads the duration metadata as a string of milliseconds and parses it.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, uri);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        }

        return duration;
    }

    /**
     * Used before the countdown so that nothing but the countdown image shows until recording
     * starts.
     */
    private void hideRecordingViews() {
        hideControls();
        recordView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    private void hideControls() {
        deleteTv.setVisibility(View.GONE);
        meetMaskTv.setVisibility(View.INVISIBLE);
        filterTv.setVisibility(View.INVISIBLE);
        countDownTv.setVisibility(View.INVISIBLE);
        matchingBackView.setVisibility(View.INVISIBLE);
        flashTv.setVisibility(View.INVISIBLE);
        switchCameraTv.setVisibility(View.INVISIBLE);
        speedGroup.setVisibility(View.INVISIBLE);
        finishButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Joins every clip in the session, in list order, into one new mp4 under storage's ".Video"
     * folder. When FFmpeg succeeds it passes the result to mergeWithDuet; on failure the activity
     * finishes.
     */
    private void concatClips(KProgressHUD progressHud) {
        File rootDir = new File(storage.getPath());
        if(!rootDir.exists()) rootDir.mkdirs();
        File folder = new File(rootDir+"/.Video");
        if (!folder.exists())
            folder.mkdirs();

        String videoName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        File videoFile = new File(folder, videoName);
        String concatenatedFilePath = videoFile.getAbsolutePath();
        int videoCount = clipSession.getClipPaths().size();
        FFmpegKitConfig.registerNewFFmpegPipe(this);

        // The arguments are first built as one comma-separated string. For two clips a and b it
        // becomes "-i,a,-i,b,-filter_complex,[0:v] [0:a] [1:v] [1:a] concat=n=2:v=1:a=1 [v]
        // [a],-map,[v],…,out.mp4,". A path yields a single argument only if it contains no comma.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < videoCount; i++) {
            builder.append("-i,");
            builder.append(clipSession.getClipPaths().get(i));
            builder.append(",");
        }
        builder.append("-filter_complex,");
        // The concat filter needs every input's video and audio labels in input order, each clip's
        // video followed by its audio.
        for (int i = 0; i < videoCount; i++) {
            builder.append("[");
            builder.append(i);
            builder.append(":v] ");
            builder.append("[");
            builder.append(i);
            builder.append(":a] ");
        }
        builder.append("concat=n=")
                .append(videoCount)
                .append(":v=1:a=1")
                .append(" [v] [a],")
                .append("-map,")
                .append("[v],")
                .append("-map,")
                .append("[a],")
                .append("-vsync,")
                .append("0,")
                .append("-preset,")
                .append("ultrafast,")
                .append(concatenatedFilePath)
                .append(",");

        // String.split drops the trailing empty string left by the last comma.
        String[] command = builder.toString().split(",");
        if (!progressHud.isShowing()) {
            progressHud.show();
        }
        // FFmpeg runs in doInBackground; onPostExecute then reads the session it stored.
        new BackgroundTask(this) {

            @Override
            public void doInBackground() {

                concatSession = FFmpegKit.executeWithArguments(command);

            }

            @Override
            public void onPostExecute() {
                // The chain continues only on a success return code.
                if (ReturnCode.isSuccess(concatSession.getReturnCode())) {
                    mergeWithDuet(concatenatedFilePath, progressHud);
                } else {
                    FFmpegKit.cancel();
                    progressHud.dismiss();
                    finish();
                }

            }
        }.execute();
    }

    /**
     * Starts one camera clip and, when a duet video is present, resumes that video at
     * playbackSpeed from its current position. The clip file is registered in clipSession before
     * the camera writes to it.
     */
    private void startRecording() {
        if (videoUri != null) {
            MediaItem mediaItem = MediaItem.fromUri(videoUri);
            // Set once: setting it again would restart the duet video at zero for a later clip.
            if (player.getMediaItemCount() == 0) player.setMediaItem(mediaItem);
            player.prepare();
            PlaybackParameters params = new PlaybackParameters(playbackSpeed);
            player.setPlaybackParameters(params);
            player.setPlayWhenReady(true);
            // A new listener is attached on each call. It hides the thumbnail shortly after any
            // state change and, when the duet video ends, stops the current clip.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    //wait for 100ms to hide the thumbnail
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The thumbnail covers the player only until playback first changes
                            // state.
                            if (thumbView.getVisibility() == View.VISIBLE) {
                                thumbView.setVisibility(View.GONE);
                            }
                        }
                    }, 100);

                    // 4: playback ended
                    if (playbackState == Player.STATE_ENDED) {
                        // Ending the duet video enables the finish button and clicks record;
                        // recording is true at that point, so the click stops the clip.
                        if(!isFinishing()) {
                            setButtonAlpha(finishButton,255);
                            recordView.performClick();
                        }
                    }
                }
            });
        }
        // Set before the clip is created, so refreshControls at the end of this method hides the
        // controls.
        recording = true;
        File rootDir = new File(storage.getPath());
        if(!rootDir.exists()) rootDir.mkdirs();
        File folder = new File(rootDir+"/.Video");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String videoName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        File file = new File(folder, videoName);
        // The clip keeps the speed in force when it was recorded; applySpeedClips later stretches
        // it by that same factor.
        clipSession.addClip(file.getAbsolutePath()).setSpeed(playbackSpeed);
        // A snapshot recording is written to the file path that was just added to the session.
        cameraView.takeVideoSnapshot(file);
        recordView.startRecordAnimation();
        progressView.startProgress();
        refreshControls();
    }

    /**
     * Pauses the duet video without moving its position, so the next clip continues from the same
     * point.
     */
    private void stopRecording() {
        if (videoUri != null) {
            player.setPlayWhenReady(false);
        }
        recording = false;
        cameraView.stopVideo();
        // The save is posted rather than done inline, so it runs after onClick has set the clip's
        // duration following this call.
        handler.sendEmptyMessageDelayed(1, 0);
        recordView.stopRecordAnimation();
        progressView.stopProgress();
        refreshControls();
    }

    /**
     * Alpha is on a 0 to 1 scale; the view is clickable only above 0.5, so 0.5 shows it dimmed and
     * disabled.
     */
    private void setViewEnabledAlpha(View view, float alpha) {
        view.setClickable(alpha > 0.5);
        view.setAlpha(alpha);
    }

    /**
     * Background alpha is on a 0 to 255 scale; the view is clickable only above 127, so 127
     * disables it and 255 enables it.
     */
    private void setButtonAlpha(View view, int alpha) {
        view.setClickable(alpha > 127);
        view.getBackground().setAlpha(alpha);
    }

    /**
     * Re-times the clip at speedIndex so that it lasts speed times its recorded length, replaces
     * it in the session with the new file, and calls itself for the next clip. After the last clip
     * it moves on to concatClips or mergeWithDuet.
     */
    private void applySpeedClips(KProgressHUD progressHud) {
        File rootDir = new File(storage.getPath());
        if(!rootDir.exists()) rootDir.mkdirs();
        File folder = new File(rootDir+"/.Video");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String videoName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        File videoFile = new File(folder, videoName);
        String speedChangedVideoFile = videoFile.getAbsolutePath();

        StringBuilder filterBuilder = new StringBuilder();
        String clipPath = null;
        // With no clip at speedIndex, clipPath stays null and the filter string stays empty.
        if (speedIndex < clipSession.getClipCount()) {
            ClipSession.Clip clip = clipSession.getClips().get(speedIndex);
            clipPath = clip.getPath();
            float speed = clip.getSpeed();

            // For 3.0, the audio factor 1/3 is split into two chained atempo filters of about
            // 0.667 and 0.5. Their product is about 1/3, and each factor stays within the range a
            // single atempo accepts.
            if (speed == 3.0f) {
                filterBuilder.append("[0:v]setpts=")
                        .append(speed)
                        .append("*PTS[v];[0:a]atempo=")
                        .append((1 / speed) * 2.0f)
                        .append(",atempo=")
                        .append((1 / speed) * 1.5)
                        .append("[a]");
            } else {
                // Example for speed 2.0: "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]" doubles the
                // video timestamps and slows the audio to half rate, so both tracks last twice as
                // long.
                filterBuilder.append("[0:v]setpts=")
                        .append(speed)
                        .append("*PTS[v];[0:a]atempo=")
                        .append(1 / speed)
                        .append("[a]");
            }



        }

        // The output name uses the current millisecond, so each pass writes a new file.
        String[] command = new String[]{
                "-i",
                clipPath,
                "-filter_complex",
                filterBuilder.toString(),
                "-map",
                "[v]",
                "-map",
                "[a]",
                "-preset",
                "ultrafast",
                speedChangedVideoFile
        };

        if (!progressHud.isShowing()) {
            progressHud.show();
        }
        final String finalClipPath = clipPath;
        new BackgroundTask(this) {
            @Override
            public void doInBackground() {
                speedSession = FFmpegKit.executeWithArguments(command);
            }

            @Override
            public void onPostExecute() {
                // The original clip file is deleted and removed from the media store before its
                // path is swapped for the re-timed file.
                if (ReturnCode.isSuccess(speedSession.getReturnCode())) {
                    File oldFile = new File(finalClipPath);
                    oldFile.delete();
                    MediaPathUtils utils = new MediaPathUtils(DuetActivity.this);
                    utils.removeFromMediaStore(oldFile);
                    clipSession.removeClipPath(finalClipPath);
                    clipSession.addClipPath(speedChangedVideoFile);
                    ++speedIndex;
                    // Each clip is processed in a fresh background task started from the previous
                    // one's completion, so clips are handled one after another.
                    if (speedIndex < clipSession.getClipCount()) {
                        applySpeedClips(progressHud);
                    } else {
                        String nextVideoName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
                        new File(folder, nextVideoName);
                        // A single clip skips the concat step and goes straight to the merge.
                        if (clipSession.getClipCount() > 1) {
                            concatClips(progressHud);
                        } else {
                            mergeWithDuet(speedChangedVideoFile, progressHud);
                        }
                    }

                } else {
                    // On an FFmpeg failure the chain stops and the activity finishes.
                    FFmpegKit.cancel();
                    finish();
                }

            }
        }.execute();
    }

    /**
     * The delete button stays hidden while the session has no clips.
     */
    private void showControls() {
        if (clipSession != null && clipSession.getClips().size() == 0) {
            deleteTv.setVisibility(View.GONE);
        } else {
            deleteTv.setVisibility(View.VISIBLE);
        }

        meetMaskTv.setVisibility(View.VISIBLE);
        filterTv.setVisibility(View.VISIBLE);
        countDownTv.setVisibility(View.VISIBLE);
        matchingBackView.setVisibility(View.VISIBLE);
        flashTv.setVisibility(View.VISIBLE);
        switchCameraTv.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);

    }

    /**
     * Stops any recording and chooses the shortest FFmpeg path. Example: speeds [1.0] go straight
     * to the merge; [1.0, 2.0] go through the speed pass first; [1.0, 1.0] only need the concat.
     */
    private void finishVideo() {
        cameraView.setFlash(Flash.OFF);
        stopRecording();
        KProgressHUD progressHudLoading = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.preparing_video)).setCancellable(false).setDimAmount(0.5f);
        boolean hasSpeedChange = false;
        int clipsCount = clipSession.getClipCount();
        // A single clip at normal speed needs neither re-timing nor concatenation.
        if (clipsCount == 1 && clipSession.getClips().get(0).getSpeed() == 1.0f) {
            mergeWithDuet(clipSession.getClips().get(0).getPath(), progressHudLoading);
            return;
        } else {
            // Stops at the first clip whose speed is not 1.0.
            for (int i = 0; i < clipsCount; i++) {
                if (clipSession.getClips().get(i).getSpeed() != 1.0f) {
                    hasSpeedChange = true;
                    break;
                }
            }

            if (hasSpeedChange) {
                applySpeedClips(progressHudLoading);
            } else {
                concatClips(progressHudLoading);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Taps less than 500 ms after the last accepted one are ignored, so a double tap cannot
        // toggle recording twice.
        if (System.currentTimeMillis() - lastClickTime < 500)
            return;
        lastClickTime = System.currentTimeMillis();

        // Deleting takes two taps, one to select and one to remove; any other button cancels a
        // pending selection and redraws the progress bar.
        if (view.getId() != R.id.index_delete) {
            if (clipSession != null) {
                ClipSession.Clip lastClip = clipSession.getLastClip();
                if (lastClip != null && lastClip.selected) {
                    lastClip.selected = false;
                    if (progressView != null) {
                        progressView.invalidate();
                    }
                }
            }
        }

        switch (view.getId()) {
            case R.id.custom_record_image_view:
                // The record button toggles between starting and stopping based on the recording
                // flag.
                if (recording) {
                    stopRecording();
                    ClipSession.Clip lastClip = clipSession.getLastClip();
                    // With a duet video, the clip's duration is set from the player's current
                    // position, but only when that position is positive. Without one, the clip's
                    // own elapsed time is used.
                    if (videoUri != null) {
                        if (lastClip != null
                                && player.getCurrentPosition() > 0) {
                            lastClip.setDuration(player.getCurrentPosition());
                        }
                    } else {
                        if (lastClip != null) {
                            lastClip.setDuration(lastClip.getElapsedTime());
                        }
                    }

                } else {
                    startRecording();
                }
                break;
            case R.id.index_flash:
                // Toggles only between OFF and TORCH; any other flash mode is left as it is.
                if (cameraView.getFlash() == Flash.OFF) {
                    cameraView.setFlash(Flash.TORCH);
                } else if (cameraView.getFlash() == Flash.TORCH) {
                    cameraView.setFlash(Flash.OFF);
                }
                break;
            case R.id.index_delete:
                // The first tap marks the last clip as selected; a second tap while it is selected
                // removes it.
                ClipSession.Clip lastClip = clipSession.getLastClip();
                if (lastClip != null) {
                    if (lastClip.selected) {
                        lastClip.selected = false;
                        if (videoUri != null) {
                            // The seek happens before removeClip, so the session still holds the
                            // clip when the position is read.
                            player.seekTo(clipSession.getPlayerPosition());
                        }
                        clipSession.removeClip(lastClip, true);
                        if (clipSession.getClips().size() == 0) {
                            deleteTv.setVisibility(View.GONE);
                        }
                        // Below 5000 ms of total recording, the finish button is disabled again
                        // and the progress bar stops showing that enough time has been recorded.
                        if (clipSession.getTotalDuration() < 5000L) {
                            setButtonAlpha(finishButton, 127);
                            progressView.setShowEnouchTime(false);
                        }
                    } else {
                        lastClip.selected = true;
                    }
                    progressView.invalidate();

                }
                break;
            case R.id.count_down_tv:
                // Integer division truncates, so 4700 ms gives 4 seconds.
                int recordedSeconds = clipSession.getTotalDuration() / 1000;
                hideControls();
                recordView.setVisibility(View.INVISIBLE);
                new CountDownDialog(this)
                        .show(getResources(), recordedSeconds, new CountDownDialog.CountDownListener() {
                            @Override
                            public void onCountDownSelected(String chosenSeconds, boolean startPressed) {
                                if (!startPressed) {
                                    showControls();
                                    recordView.setVisibility(View.VISIBLE);
                                } else {
                                    // The chosen stop second minus what is already recorded gives
                                    // the remaining time. Example: choosing "15" with 4 seconds
                                    // recorded gives (15 − 4) × 1000 = 11000 ms.
                                    recordOffsetMs = (Float.parseFloat(chosenSeconds) - recordedSeconds) * 1000;
                                    // Any remainder of 29900 ms or more is replaced by the fixed
                                    // value 30350.
                                    if (recordOffsetMs >= 29900.0f) {
                                        recordOffsetMs = 30350.0f;
                                    }
                                    hideRecordingViews();
                                    // Sends the first countdown tick; the handler then schedules
                                    // the remaining ones.
                                    handler.sendEmptyMessage(10);
                                }
                            }
                        });

                break;
            case R.id.matching_back:
                onBackPressed();
                break;

            case R.id.meet_mask:
                // The speed button only toggles whether the speed choices are visible.
                if(speedGroup.getVisibility() == View.VISIBLE){
                    speedGroup.setVisibility(View.INVISIBLE);
                }else{
                    speedGroup.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.switch_camera:
                if (cameraView.getFacing() == Facing.BACK) {
                    cameraView.setFacing(Facing.FRONT);
                } else if (cameraView.getFacing() == Facing.FRONT) {
                    cameraView.setFacing(Facing.BACK);
                }
                // Flash is switched off whenever the lens changes.
                cameraView.setFlash(Flash.OFF);
                // Camera options may not be ready right after the switch, so the check waits 300
                // ms and does nothing if they are still null. Flash stays enabled only if the new
                // lens supports Flash.ON.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraOptions options = cameraView.getCameraOptions();
                        if (options != null) {
                            if (options.getSupportedFlash().contains(Flash.ON)) {
                                setViewEnabledAlpha(flashTv, 1);
                            } else {
                                setViewEnabledAlpha(flashTv, 0.5f);
                            }
                        }
                    }
                }, 300);
                break;
            case R.id.video_filter:
                // A new sheet and adapter are built on each tap from the shared filterItems list.
                BottomSheetDialog dialog = new BottomSheetDialog(this);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                View filterSheetView = getLayoutInflater().inflate(
                        R.layout.filter_bottom_sheet, null
                );
                RecyclerView rcly_filter = filterSheetView.findViewById(R.id.rcly_filter);
                rcly_filter.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

                rcly_filter.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.demo_menu_item_space)));
                final FilterAdapter filterAdapter = new FilterAdapter(this, filterItems);
                filterAdapter.setFilterSelectListener(this);
                rcly_filter.setAdapter(filterAdapter);
                filterAdapter.notifyDataSetChanged();

                dialog.setContentView(filterSheetView);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        filterSheetShowing = false;
                    }
                });
                // The flag decides whether this tap shows the sheet or hides it.
                if (filterSheetShowing) {
                    dialog.hide();
                    filterSheetShowing = false;
                } else {
                    dialog.show();
                    filterSheetShowing = true;
                }
                break;
            case R.id.video_record_finish_iv:
                // Ignores finish taps while the activity is already closing.
                if(!isFinishing()) {
                    finishVideo();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_duet);

        ActivityTransitions.transitionToNext(this);

        if (clipSession == null) {
            clipSession = new ClipSession();
        }

        clipHelper = new SessionPreferences();
        storage = new PermanentPreferences();

        // May be null; every use of the player except its creation is guarded by a videoUri check.
        videoUri = getIntent().getStringExtra("videoPath");
        PlayerView playerView = findViewById(R.id.player_view);
        // A single player instance is reused for every clip, so the duet video keeps its position
        // across stops and starts.
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        /*Thumb View*/
        thumbView = findViewById(R.id.thumb_view);
        Glide.with(this).load(videoUri).into(thumbView);

        executor = Executors.newSingleThreadExecutor();
        matchingBackView = findViewById(R.id.matching_back);
        matchingBackView.setOnClickListener(this);
        switchCameraTv = findViewById(R.id.switch_camera);
        switchCameraTv.setOnClickListener(this);
        deleteTv = findViewById(R.id.index_delete);
        deleteTv.setOnClickListener(this);
        flashTv = findViewById(R.id.index_flash);
        flashTv.setOnClickListener(this);
        recordView = findViewById(R.id.custom_record_image_view);
        recordView.setOnClickListener(this);
        countDownTv = findViewById(R.id.count_down_tv);
        countDownTv.setOnClickListener(this);
        recordLayout = findViewById(R.id.record_btn_ll);
        meetMaskTv = findViewById(R.id.meet_mask);
        meetMaskTv.setOnClickListener(this);
        filterTv = findViewById(R.id.video_filter);
        filterTv.setOnClickListener(this);
        countDownImage = findViewById(R.id.count_time_down_iv);
        cameraView = findViewById(R.id.camera);
        // Binding the camera to the lifecycle lets it follow the activity's state, alongside the
        // explicit open and close calls in onResume and onPause.
        cameraView.setLifecycleOwner(this);
        // The preview is fixed at exactly 25 frames per second.
        cameraView.setPreviewFrameRateExact(true);
        cameraView.setPreviewFrameRate(25.0f);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(com.otaliastudios.cameraview.CameraException error) {
                super.onCameraError(error);
            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();

            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingEnd();
            }

            @Override
            public void onVideoTaken(com.otaliastudios.cameraview.VideoResult result) {
                super.onVideoTaken(result);
                videoHeight = result.getSize().getHeight();
                videoWidth = result.getSize().getWidth();
            }
        });
        // Same delayed flash-support check as after a lens switch, run once the camera has had
        // time to open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraOptions options = cameraView.getCameraOptions();
                if (options != null) {
                    if (options.getSupportedFlash().contains(Flash.ON)) {
                        setViewEnabledAlpha(flashTv, 1);
                    } else {
                        setViewEnabledAlpha(flashTv, 0.5f);
                    }
                }
            }
        }, 300);

        finishButton = findViewById(R.id.video_record_finish_iv);
        finishButton.setOnClickListener(this);

        progressView = findViewById(R.id.video_record_progress_view);
        // The progress bar holds at most 30000 ms; reaching it clicks record, which stops the
        // clip.
        progressView.setMaxDuration(30000L);
        progressView.setOverTimeClickListener(new ProgressView.OverTimeListener() {
            @Override
            public void onOverTimeClick() {
                recordView.performClick();
            }

            @Override
            public void onMaxDurationReached() {
                recordView.performClick();

            }

            @Override
            public void onMinDurationReached() {
                setButtonAlpha(finishButton, 255);
            }

        });

        // Finish starts disabled and is enabled by onMinDurationReached or when the duet video
        // ends.
        setButtonAlpha(finishButton, 127);

        speedGroup = findViewById(R.id.speed_group);
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps each radio button to a playback rate; the rate applies from the next
                // startRecording call.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_1:
                        playbackSpeed = 0.25f;
                        break;
                    case R.id.radio_2:
                        playbackSpeed = 0.5f;
                        break;
                    case R.id.radio_3:
                        playbackSpeed = 1f;
                        break;
                    case R.id.radio_4:
                        playbackSpeed = 2f;
                        break;
                    case R.id.radio_5:
                        playbackSpeed = 3f;
                        break;
                }
            }
        });

        // One item per camera filter, so adapter position i is the same index i into filterTypes.
        for (int i = 0; i < filterTypes.length; i++) {
            FilterItem filterItem = new FilterItem(filterNames[i],filterIcons[i]);
            filterItems.add(filterItem);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoUri != null) {
            player.stop();
        }
        cameraView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressView.setData(clipSession);
        cameraView.open();
    }

    /**
     * Called after every start and stop so that the controls match the recording flag.
     */
    public void refreshControls() {
        if (recording) {
            hideControls();
        } else {
            showControls();
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the recorded clip on the left and the duet video on the right, limited to the clip's
     * duration. On success it opens the trimmer with the new file, then deletes both input files
     * and finishes. On failure it only dismisses the HUD.
     */
    public void mergeWithDuet(final String inputVideoClipPath, final KProgressHUD progressHud) {
        // The clip's length is formatted as h:m:s for the -t argument.
        long durationMills = getVideoDuration(Uri.parse(inputVideoClipPath));
        String clipDuration = DateUtils.formatDurationHms(durationMills);

        File rootDir = new File(storage.getPath());
        if(!rootDir.exists()) rootDir.mkdirs();
        File folder = new File(rootDir+"/.Video");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String videoName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        File videoFile = new File(folder, videoName);
        String duetVideoPath = videoFile.getAbsolutePath();

        // Uses the size from the most recent onVideoTaken, so a clip must have been recorded first
        // for the right half to match the left.
        String cropWidth = String.valueOf(videoWidth);
        String cropHeight = String.valueOf(videoHeight);

        // Builds the side-by-side output. The camera clip is padded to twice its width. The other
        // video is scaled to fit inside videoWidth x videoHeight, letterboxed in black, and
        // overlaid at x=W/2 so it fills the right half. "-t clipDuration" caps the output at the
        // recorded clip's length. The two audio tracks are mixed for the longer of the two.
        String[] ffmpegCommand = new String[]{
                "-i",
                inputVideoClipPath,
                "-i",
                videoUri,
                "-ss",
                "00:00:00",
                "-t",
                clipDuration,
                "-filter_complex",
                "[0:v]pad=iw*2:ih[int];" +
                        "[1:v]scale=" + cropWidth + ":" + cropHeight + ":force_original_aspect_ratio=decrease," +
                        "pad=" + cropWidth + ":" + cropHeight + ":-1:-1:color=black," +
                        "[int]overlay=W/2:0[vid];" +
                        "[0:a][1:a]amix=inputs=2:duration=longest[aud]",
                "-map",
                "[vid]",
                "-map",
                "[aud]",
                "-c:v",
                "libx264",
                "-crf",
                "23",
                "-c:a",
                "aac",
                "-b:a",
                "192k",
                "-preset",
                "ultrafast",
                duetVideoPath
        };

        // Video is encoded with libx264 at CRF 23 and audio as AAC at 192 kb/s, using the fastest
        // preset.
        if (!progressHud.isShowing()) {
            progressHud.show();
        }
        new BackgroundTask(this) {

            @Override
            public void doInBackground() {
                duetSession = FFmpegKit.executeWithArguments(ffmpegCommand);

            }

            @Override
            public void onPostExecute() {
                // The trimmer is started after a one-second delay on the main thread.
                if (ReturnCode.isSuccess(duetSession.getReturnCode())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressHud.dismiss();
                            Intent intent = new Intent(DuetActivity.this, VideoTrimmerActivity.class);
                            intent.putExtra("path", duetVideoPath);
                            // Forwards the caller's "duetWith" extra unchanged.
                            intent.putExtra("duetWith",getIntent().getStringExtra("duetWith"));
                            startActivity(intent);
                            // Both inputs are deleted only after the trimmer has been launched
                            // with the merged file's path.
                            File mainFile = new File(inputVideoClipPath);
                            mainFile.delete();
                            MediaPathUtils utils = new MediaPathUtils(DuetActivity.this);
                            utils.removeFromMediaStore(mainFile);

                            File duetFile = new File(videoUri);
                            duetFile.delete();
                            MediaPathUtils duetFileUtils = new MediaPathUtils(DuetActivity.this);
                            duetFileUtils.removeFromMediaStore(duetFile);
                            finish();
                        }
                    }, 1000);
                } else {
                    // On failure the activity stays open, and the clips remain in the session.
                    progressHud.dismiss();
                    FFmpegKit.cancel();
                }
            }
        }.execute();

    }

    @Override
    public void onFilterSelected(int position) {
        cameraView.setFilter(filterTypes[position].newInstance());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        /*transit to previous activity*/
        ActivityTransitions.transitionToPrevious(this);
    }
}
