/*
 * Records a sequence of camera clips with optional background music, a per-clip speed, a live
 * filter and a countdown, then turns them into one video for the trimmer screen. Each press of the
 * record button starts or stops a clip, and each clip's path and speed are stored in a
 * ClipSession. Finishing picks one of three paths: hand over a single normal-speed clip directly,
 * re-time clips with FFmpeg in applySpeed, or join them in concatClips. Any of these paths may end
 * in addMusicToVideo. Each FFmpeg step runs in a BackgroundTask and starts the next step from its
 * completion callback. Button handling, the countdown sequencer and the speed selection all share
 * the recording, musicPath, playbackSpeed and segmentIndex fields.
 */
package com.mivilix.camera.activities;

import android.app.Activity;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.R;
import com.mivilix.camera.ui.CountDownDialog;
import com.mivilix.camera.ui.CustomRecordImageView;
import com.mivilix.camera.ui.ProgressView;
import com.mivilix.music.activities.DiscoverMusicActivity;
import com.mivilix.photomovie.moviemaker.widget.SpaceItemDecoration;
import com.mivilix.recorder.adapter.FilterAdapter;
import com.mivilix.recorder.model.ClipSession;
import com.mivilix.recorder.model.FilterItem;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.photomovie.moviemaker.MovieActivity;
import com.mivilix.uiactivitis.video.VideoTrimmerActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.BackgroundTask;
import com.mivilix.utils.DateUtils;
import com.mivilix.utils.MediaPathUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.filter.Filters;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

/**
 * The activity listens for clicks on all of its controls and for picks in the filter sheet, so a
 * single onClick dispatches on the view id.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, FilterAdapter.FilterSelectListener {

    CameraView cameraView;
    CustomRecordImageView recordButton;
    View recordLayout;
    AppCompatTextView maskButton, filterButton;
    View backButton;
    AppCompatTextView switchCameraButton;
    AppCompatTextView albumButton;
    AppCompatTextView countDownButton;
    AppCompatTextView flashButton;
    AppCompatTextView deleteButton;
    AppCompatTextView musicButton;
    ProgressView progressView;
    AppCompatImageView countDownImage;
    MaterialButton finishButton;
    RadioGroup speedGroup;

    private ExoPlayer player;
    private FFmpegSession speedSession;
    private FFmpegSession musicMergeSession;
    private FFmpegSession concatSession;
    private ClipSession clipSession;
    /**
     * Decides whether a press of the record button calls startRecording or stopRecording; both the
     * countdown and the music-ended listener rely on this by simulating a click.
     */
    private boolean recording;
    /**
     * The icon at position i and the name at position i form filter item i, and onFilterSelected
     * maps position i to Filters.values()[i], so both arrays must keep the same order as that enum
     * and be at least as long as it.
     */
    private final int[] filterIcons = {R.drawable.none,R.drawable.auto_fix, R.drawable.b_n_w, R.drawable.brightness, R.drawable.contrast
            , R.drawable.cross_process, R.drawable.documentary, R.drawable.dual_tone, R.drawable.fill_light, R.drawable.fish_eye
            , R.drawable.grain, R.drawable.gray_scale, R.drawable.original, R.drawable.negative, R.drawable.lomish, R.drawable.posterize
            , R.drawable.saturate, R.drawable.sepia, R.drawable.sharpen, R.drawable.temprature, R.drawable.tint, R.drawable.vignette
    };

    private final String[] filterNames = {"None","Blurry","B&W","Brightness", "Contrast", "Cross Fed", "Documentory", "Duotone"
            , "Full Light", "Gamma", "Grain", "Gray Scale", "Hue", "Invert", "Lomoish", "Posterize", "Saturation"
            , "Sepia", "Sharpness", "Temperature", "Tint", "Vignette"};
    /**
     * Time in milliseconds that the countdown dialog leaves for recording beyond what is already
     * recorded; it is passed to the progress view once the countdown ends.
     */
    public float countDownTimeMs;
    /**
     * Step of the 3-2-1 countdown, from 0 to 3; message 10 reads it, then advances it or wraps it
     * back to 0 after the final step.
     */
    public int countdownStage = 0;
    SessionPreferences tempFileHelper;
    PermanentPreferences storageHelper;

    /**
     * Indexed by the filter sheet position in onFilterSelected and bounding the loop that builds
     * filterItems.
     */
    Filters[] filterTypes = Filters.values();
    /**
     * Time of the last accepted click; onClick ignores any click within 500 ms of it.
     */
    private long lastClickTime = 0;
    ExecutorService executor;
    /**
     * Runs session saving and the countdown on the main thread. The weak reference lets a
     * destroyed activity be collected while delayed countdown messages are still queued; once it
     * is gone, the messages do nothing.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<CameraActivity> activityRef;

        public ActivityHandler(CameraActivity cameraActivity) {
            super();
            activityRef = new WeakReference<>(cameraActivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            CameraActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Message 1 is sent by stopRecording with no delay, so the session is saved
                    // after the current click has been handled.
                    case 1:
                        activity.clipSession.saveSession(activity,activity.clipSession);
                        break;
                    // Each message 10 shows the next digit and schedules itself again one second
                    // later; for example, stage 0 shows 3, stage 1 shows 2, stage 2 shows 1, and
                    // the fourth message, one second after the 1, starts recording.
                    case 10:
                        switch (activity.countdownStage) {
                            case 0:
                                activity.countDownImage.setVisibility(View.VISIBLE);
                                activity.countDownImage.setImageResource(R.drawable.bigicon_3);
                                activity.handler.sendEmptyMessageDelayed(10, 1000);
                                break;
                            case 1:
                                activity.countDownImage.setImageResource(R.drawable.bigicon_2);
                                activity.handler.sendEmptyMessageDelayed(10, 1000);
                                break;
                            case 2:
                                activity.countDownImage.setImageResource(R.drawable.bigicon_1);
                                activity.handler.sendEmptyMessageDelayed(10, 1000);
                                break;
                            // Because recording is false at this point, the simulated click goes
                            // to startRecording, which also keeps the other controls hidden
                            // through updateControlVisibility.
                            default:
                                //countdown done, start recording
                                activity.handler.removeCallbacks(null);
                                activity.countDownImage.setVisibility(View.GONE);
                                activity.progressView.setVisibility(View.VISIBLE);
                                activity.recordButton.setVisibility(View.VISIBLE);
                                activity.recordButton.performClick();
                                activity.progressView.setCountDownTime(activity.countDownTimeMs);
                                break;
                        }
                        // The reset to 0 after the final step lets the next countdown start again
                        // from 3.
                        if (activity.countdownStage >= 3) {
                            activity.countdownStage = 0;
                        } else {
                            activity.countdownStage++;
                        }
                        break;
                    case 11:
                        activity.recordButton.performClick();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A single handler instance lets the countdown cases schedule follow-up messages on the same
     * queue.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Tracks whether the filter sheet was opened by the last tap on the filter button; the sheet's
     * dismiss listener clears it.
     */
    private boolean filterPanelShown = false;


    /**
     * Returns the length of the media in milliseconds. It first tries MediaPlayer, and if that
     * throws (including a null result from create), it falls back to reading the duration
     * metadata.
     */
    @SneakyThrows
    private long getVideoDuration(Uri uri) {
        long duration;
        try {
            duration = MediaPlayer.create(this, uri).getDuration();
        } catch (Exception e) {
            // The retriever is released only after the duration string has been parsed; a missing
            // duration value makes parseLong throw.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, uri);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        }
        return duration;
    }

    /**
     * Joins every clip in the session into one new file with FFmpeg's concat filter, which joins
     * both video and audio, then opens the trimmer with the result or passes it on to
     * addMusicToVideo.
     */
    private void concatClips(KProgressHUD progressHud) {
        File file = new File(storageHelper.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        File videoDir = new File(file + "/.Video");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        // The timestamp-based name gives each output a fresh file in the hidden .Video folder next
        // to the clips.
        String fileName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        String outputPath = new File(videoDir, fileName).getAbsolutePath();
        // The count is taken once, so the input list, the filter labels and n= all describe the
        // same clips.
        int clipCount = clipSession.getClipPaths().size();
        // the command is built comma separated and split into arguments afterwards
        StringBuilder builder = new StringBuilder();
        int index = 0;
        // Clip paths are joined with commas and split apart later, so a path that contains a comma
        // would be split into wrong arguments.
        for (int i = 0; i < clipCount; i++) {
            builder.append("-i,");
            builder.append(clipSession.getClipPaths().get(i));
            builder.append(",");
        }
        // Worked example for two clips: -i a.mp4 -i b.mp4 -filter_complex "[0:v] [0:a] [1:v] [1:a]
        // concat=n=2:v=1:a=1 [v] [a]" -map [v] -map [a] -vsync 0 -preset ultrafast out.mp4.
        builder.append("-filter_complex,");
        for (; index < clipCount; index++) {
            builder.append("[");
            builder.append(index);
            builder.append(":v] ");
            builder.append("[");
            builder.append(index);
            builder.append(":a] ");
        }
        // The trailing comma leaves an empty last piece, which String.split drops, so the output
        // path is the last argument.
        String[] command = builder.append("concat=n=").append(clipCount).append(":v=1:a=1").append(" [v] [a],").append("-map,")
                .append("[v],").append("-map,").append("[a],").append("-vsync,").append("0,").append("-preset,")
                .append("ultrafast,").append(outputPath).append(",").toString().split(",");
        if (!progressHud.isShowing()) {
            progressHud.show();
        }
        // The session is stored in a field so the completion callback can read its return code.
        new BackgroundTask(this) {
            @Override
            public void doInBackground() {
                concatSession = FFmpegKit.executeWithArguments(command);
            }

            @Override
            public void onPostExecute() {
                // On success without music the source clips are deleted, since the joined file
                // replaces them; with music the joined file goes on to the music merge, and the
                // clips stay on disk.
                if (ReturnCode.isSuccess(concatSession.getReturnCode())) {
                    if (musicPath == null) {
                        for (int i = 0; i < clipCount; i++) {
                            File clipFile = new File(clipSession.getClipPaths().get(i));
                            clipFile.delete();
                            new MediaPathUtils(CameraActivity.this).refreshGallery(clipFile);
                        }
                        progressHud.dismiss();
                        CameraActivity.this.startActivity(new Intent(CameraActivity.this, VideoTrimmerActivity.class)
                                .putExtra("path", outputPath));
                        CameraActivity.this.finish();
                    } else {
                        addMusicToVideo(outputPath, progressHud);
                    }
                } else {
                    // On failure the activity closes without opening the trimmer.
                    FFmpegKit.cancel();
                    progressHud.dismiss();
                    CameraActivity.this.finish();
                }
            }
        }.execute();
    }

    /**
     * Starts a new clip. When music is picked, the song resumes at the chosen speed from where the
     * player stands, so successive clips continue the song rather than restart it.
     */
    private void startRecording() {
        if (musicUri != null) {
            MediaItem mediaItem = MediaItem.fromUri(musicUri);
            player.setMediaItem(mediaItem);
            player.prepare();
            PlaybackParameters playbackParameters = new PlaybackParameters(playbackSpeed);
            player.setPlaybackParameters(playbackParameters);
            player.setPlayWhenReady(true);
            // Reaching the end of the song simulates a record press, which stops the current clip
            // because recording is true.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // the music has ended, so the recording stops too
                    if (state == Player.STATE_ENDED && !isFinishing()) {
                        recordButton.performClick();
                    }
                }
            });
        }
        // The flag is set before the file is created, so updateControlVisibility below hides the
        // controls.
        recording = true;
        File file = new File(storageHelper.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        File videoDir = new File(file + "/.Video");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        String fileName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        File videoFile = new File(videoDir, fileName);
        // The speed chosen in the speed group is stored with the clip; finishRecording and
        // applySpeed later read it to decide on and build the re-timing.
        clipSession.addClip(videoFile.getAbsolutePath()).setSpeed(playbackSpeed);
        // A video snapshot records what the preview shows, including the currently applied filter.
        cameraView.takeVideoSnapshot(videoFile);
        recordButton.startRecordAnimation();
        progressView.startProgress();
        updateControlVisibility();
    }

    /**
     * Stops the current clip. Pausing rather than stopping the player keeps the song position for
     * the next clip.
     */
    private void stopRecording() {
        if (musicUri != null) {
            player.setPlayWhenReady(false);
        }
        recording = false;
        cameraView.stopVideo();
        // The session is saved via message 1 after the camera has been told to stop.
        handler.sendEmptyMessageDelayed(1, 0);
        recordButton.stopRecordAnimation();
        progressView.stopProgress();
        updateControlVisibility();
    }

    /**
     * Re-times the clip at segmentIndex according to its stored speed and replaces it in the
     * session with the new file. It then calls itself for the next index until every clip is done,
     * and finally joins the clips, hands over the single clip or adds music.
     */
    private void applySpeed(KProgressHUD progressHud) {
        File file = new File(storageHelper.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        File videoDir = new File(file + "/.Video");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        String fileName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        String outputPath = new File(videoDir, fileName).getAbsolutePath();
        StringBuilder builder = new StringBuilder();
        String sourcePath;
        // When segmentIndex has already reached the clip count, no filter is built and sourcePath
        // stays null.
        if (segmentIndex < clipSession.getClipCount()) {
            ClipSession.Clip clip = clipSession.getClips().get(segmentIndex);
            sourcePath = clip.getPath();
            float speed = clip.getSpeed();
            // atempo takes the same factor as the video (slower video, slower audio); changes below 0.5 are chained
            if (musicPath == null) {
                // Without music, video timestamps are scaled by 1/speed. For example, speed 2
                // gives setpts=0.5*PTS with atempo=2.0, and speed 3 gives setpts=0.33333334*PTS
                // with atempo=3.0, because append(float) writes the float's shortest decimal form.
                if (speed >= 0.5) {
                    if (speed == 3.0f) {
                        builder.append("[0:v]setpts=");
                        builder.append(1.0f / speed);
                        builder.append("*PTS[v];[0:a]atempo=");
                        builder.append(speed);
                        builder.append("[a]");
                    } else {
                        builder.append("[0:v]setpts=");
                        builder.append(1.0f / speed);
                        builder.append("*PTS[v];[0:a]atempo=").append(speed).append("[a]");
                    }
                } else {
                    // Speed 0.25 gives setpts=4.0*PTS, and the two chained 0.5 tempo stages
                    // multiply to 0.25.
                    builder.append("[0:v]setpts=");
                    builder.append(1.0f / speed);
                    builder.append("*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]");
                }
            } else if (speed >= 0.5) {
                if (speed == 3.0f) {
                    builder.append("[0:v]setpts=");
                    builder.append(speed);
                    builder.append("*PTS[v];[0:a]atempo=0.6666667,atempo=0.5[a]");
                } else {
                    builder.append("[0:v]setpts=");
                    builder.append(speed);
                    builder.append("*PTS[v];[0:a]atempo=");
                    builder.append(1.0f / speed);
                    builder.append("[a]");
                }
            } else {
                // Speed 0.25 with music gives setpts=0.25*PTS, and the two 2.0 tempo stages
                // multiply to 4.
                builder.append("[0:v]setpts=");
                builder.append(speed);
                builder.append("*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]");
            }
        } else {
            sourcePath = null;
        }
        // The mapped [v] and [a] outputs are the only streams written, so the output has exactly
        // the filtered video and audio.
        String[] command = {"-i", sourcePath, "-filter_complex", builder.toString(), "-map", "[v]", "-map", "[a]", "-preset",
                "ultrafast", outputPath};
        if (!progressHud.isShowing()) {
            progressHud.show();
        }
        new BackgroundTask(this) {
            @Override
            public void doInBackground() {
                speedSession = FFmpegKit.executeWithArguments(command);
            }

            @Override
            public void onPostExecute() {
                // On success the original clip file is deleted and its path in the session is
                // swapped for the re-timed file before the next index is examined.
                if (ReturnCode.isSuccess(speedSession.getReturnCode())) {
                    File sourceFile = new File(sourcePath);
                    sourceFile.delete();
                    new MediaPathUtils(CameraActivity.this).refreshGallery(sourceFile);
                    clipSession.removeClipPath(sourcePath);
                    clipSession.addClipPath(outputPath);
                    // The pre-increment moves on to the next clip; the recursion ends once the
                    // index reaches the clip count.
                    if (++segmentIndex < clipSession.getClipCount()) {
                        applySpeed(progressHud);
                    } else {
                        String exportName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
                        File exportFile = new File(videoDir, exportName);
                        // Several clips are joined after re-timing. A single clip is exported
                        // under a new name for the trimmer when there is no music, or goes to the
                        // music merge otherwise.
                        if (clipSession.getClipCount() > 1) {
                            concatClips(progressHud);
                        } else if (musicPath == null) {
                            progressHud.dismiss();
                            CameraActivity.this.startActivity(new Intent(CameraActivity.this,
                                    VideoTrimmerActivity.class)
                                    .putExtra("path", clipSession.exportTo(exportFile.getAbsolutePath())));
                            CameraActivity.this.finish();
                        } else {
                            addMusicToVideo(outputPath, progressHud);
                        }
                    }
                } else {
                    // On failure the activity closes and the remaining clips are not processed.
                    FFmpegKit.cancel();
                    CameraActivity.this.finish();
                }
            }
        }.execute();
    }

    /**
     * Entered from the finish button. It stops any running clip and chooses the output path from
     * the clip count and speeds: clips at 1.0 and 1.0 are joined, clips at 1.0 and 2.0 go through
     * applySpeed, and a single clip at 0.5 also goes through applySpeed.
     */
    private void finishRecording() {
        // The torch is switched off so it does not stay on during processing.
        cameraView.setFlash(Flash.OFF);
        stopRecording();
        KProgressHUD progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.preparing_video)).setCancellable(false).setDimAmount(0.5f);
        int clipCount = clipSession.getClipCount();
        // Only a single clip at normal speed skips FFmpeg processing. With zero clips the
        // condition is true and the loop leaves allNormalSpeed true, so concatClips is called.
        if (clipCount != 1 || clipSession.getClips().get(0).getSpeed() != 1.0f) {
            boolean allNormalSpeed = true;
            for (int i = 0; i < clipCount; i++) {
                if (clipSession.getClips().get(i).getSpeed() != 1.0f) {
                    allNormalSpeed = false;
                    break;
                }
            }
            if (allNormalSpeed) {
                concatClips(progressHud);
                return;
            }
            applySpeed(progressHud);
            return;
        }
        // The single unchanged clip goes straight to the trimmer, or to the music merge when a
        // song was picked.
        if (musicPath == null) {
            startActivity(new Intent(this, VideoTrimmerActivity.class).putExtra("path", clipSession.getClips().get(0).getPath()));
            finish();
        } else {
            addMusicToVideo(clipSession.getClips().get(0).getPath(), progressHud);
        }
    }

    /**
     * Replaces the video's audio with the picked music, cut to the video's length. On success it
     * opens the trimmer with the merged file, deletes the source video and closes the activity. On
     * failure the progress dialog is dismissed and the activity stays open.
     */
    public void addMusicToVideo(String videoPath, KProgressHUD progressHud) {
        // The duration in milliseconds is formatted by DateUtils as the -t value, so the music
        // input is read only for as long as the video lasts.
        long duration = getVideoDuration(Uri.parse(videoPath));
        File file = new File(storageHelper.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        File videoDir = new File(file + "/.Video");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        String fileName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        String outputPath = new File(videoDir, fileName).getAbsolutePath();
        // Because -ss and -t come before the second -i, they limit the music input. The video
        // stream is copied unchanged, and only the audio is re-encoded to AAC.
        String[] command = {"-i", videoPath, "-ss", "00:00:00", "-t", DateUtils.formatDuration(duration), "-async", "1", "-i", musicPath, "-map",
                "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", "-preset", "ultrafast",
                outputPath};
        if (!progressHud.isShowing()) {
            progressHud.show();
        }
        new BackgroundTask(this) {
            @Override
            public void doInBackground() {
                musicMergeSession = FFmpegKit.executeWithArguments(command);
            }

            @Override
            public void onPostExecute() {
                if (ReturnCode.isSuccess(musicMergeSession.getReturnCode())) {
                    // The trimmer is opened one second after FFmpeg reports success, on a handler
                    // of the current thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressHud.dismiss();
                            Intent intent = new Intent(CameraActivity.this, VideoTrimmerActivity.class);
                            intent.putExtra("path", outputPath);
                            CameraActivity.this.startActivity(intent);
                            File videoFile = new File(videoPath);
                            videoFile.delete();
                            File musicFile = new File(musicPath);
                            if (musicPath.startsWith(storageHelper.getPath())) musicFile.delete(); // a picked song of the user's own stays
                            new MediaPathUtils(CameraActivity.this).refreshGallery(videoFile);
                            new MediaPathUtils(CameraActivity.this).refreshGallery(musicFile);
                            CameraActivity.this.finish();
                        }
                    }, 1000);
                } else {
                    // After a failed merge the activity stays open with its clips, so the user can
                    // try to finish again.
                    progressHud.dismiss();
                    FFmpegKit.cancel();
                }
            }
        }.execute();
    }

    /**
     * All controls route here. Every click other than delete first clears a pending delete
     * selection, so deleting needs two consecutive presses of the delete button.
     */
    @Override
    public void onClick(View view) {
        // For example, with a click accepted at 1000 ms, a click at 1300 ms is dropped and one at
        // 1600 ms is accepted; dropped clicks do not move lastClickTime.
        boolean isMultipleInvocation = System.currentTimeMillis() - lastClickTime < 500;
        if (isMultipleInvocation) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (view.getId()!=R.id.index_delete && clipSession!=null){
            ClipSession.Clip currentClip = clipSession.getLastClip();
            if (currentClip != null && currentClip.selected) {
                currentClip.selected = false;
                if (progressView!=null){
                    progressView.invalidate();
                }
            }
        }
        switch (view.getId())
        {
            case R.id.matching_back:
                onBackPressed();
                ActivityTransitions.transitionToPrevious(this);
                break;
            // Only the front and back cameras are swapped, and flash is reset to off. The flash
            // button is re-enabled or dimmed from the new camera's options read 300 ms later; if
            // the options are still null then, the button keeps its previous state.
            case R.id.switch_camera:
                Facing currentFacing = cameraView.getFacing();
                if (currentFacing==Facing.BACK) {
                    cameraView.setFacing(Facing.FRONT);
                } else if (currentFacing==Facing.FRONT) {
                    cameraView.setFacing(Facing.BACK);
                }
                cameraView.setFlash(Flash.OFF);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraOptions cameraOptions = cameraView.getCameraOptions();
                        if (cameraOptions != null){
                            if (cameraOptions.getSupportedFlash().contains(Flash.ON)){
                                setAlphaAndClickable(flashButton, 1.0f);
                            } else {
                                setAlphaAndClickable(flashButton, 0.5f);
                            }
                        }
                    }
                },300);
                break;
            case R.id.index_delete:
                // The first press marks the last clip as selected (the progress view redraws to
                // show it), and the second press removes it.
                ClipSession.Clip currentClip = clipSession.getLastClip();
                if (currentClip != null) {
                    if (currentClip.selected){
                        currentClip.selected = false;
                        // When music is playing, the player seeks to the start of the last clip
                        // before the clip is removed.
                        if (musicUri != null) player.seekTo(clipSession.getPlayerPosition());
                        clipSession.removeClip(currentClip, true);
                        // With no clips left, the album button returns and music may be changed
                        // again, because the record button had disabled the music button.
                        if (clipSession.getClips().size() == 0){
                            deleteButton.setVisibility(View.GONE);
                            albumButton.setVisibility(View.VISIBLE);
                            setAlphaAndClickable(musicButton,1f);
                        }
                        // Falling below 5000 ms of total recording disables the finish button
                        // again until the progress view reports the minimum duration.
                        if (clipSession.getTotalDuration()< 5000){
                            setBackgroundAlpha(finishButton, 127);
                            progressView.setShowEnouchTime(false);
                        }
                    } else {
                        currentClip.selected = true;
                    }
                    progressView.invalidate();
                }
                break;
            // Only OFF and TORCH are toggled; any other flash mode is left as it is.
            case R.id.index_flash:
                if(cameraView.getFlash() == Flash.OFF) cameraView.setFlash(Flash.TORCH);
                else if (cameraView.getFlash() == Flash.TORCH) cameraView.setFlash(Flash.OFF);
                break;
            case R.id.index_sound:
                pickMusicLauncher.launch(new Intent(this, DiscoverMusicActivity.class));
                break;
            // The mask button shows or hides the speed selector, which otherwise only hides itself
            // when controls are hidden.
            case R.id.meet_mask:
                if (speedGroup.getVisibility() == View.VISIBLE ) speedGroup.setVisibility(View.INVISIBLE);
                else speedGroup.setVisibility(View.VISIBLE);
                break;
            // Any press of the record button locks the music choice by dimming the music button to
            // 0.5, which also makes it unclickable.
            case R.id.custom_record_image_view:
                setAlphaAndClickable(musicButton, 0.5f);
                if (!recording) {
                    startRecording();
                } else {
                    stopRecording();
                    // After stopping, a music clip's duration is set to the player's current
                    // position, but only when that position is above 0; otherwise the clip's own
                    // elapsed time is used.
                    ClipSession.Clip clip = clipSession.getLastClip();
                    if (musicUri != null){
                        if (clip!=null && player.getCurrentPosition() > 0){
                            clip.setDuration(player.getCurrentPosition());
                        }
                    } else if (clip!=null){
                        clip.setDuration(clip.getElapsedTime());
                    }
                }
                break;
            case R.id.count_down_tv:
                // Already recorded time in whole seconds; for example, 12400 ms gives 12.
                final int seconds = clipSession.getTotalDuration()/1000;
                hideAllControls();
                CountDownDialog countDownDialog = new CountDownDialog(this);
                countDownDialog.show(getResources(),seconds, new CountDownDialog.CountDownListener() {
                    @Override
                    public void onCountDownSelected(String time, boolean done) {
                        if (!done) {
                            showRecordControls();
                        } else {
                            // For example, choosing 20 with 12 seconds recorded leaves 8000 ms;
                            // any result of 29900 ms or more is set to 30350.
                            countDownTimeMs = (Float.parseFloat(time)-seconds)*1000;
                            // A cancelled dialog restores the controls. A confirmed one hides them
                            // and starts the countdown sequence in the handler with message 10.
                            if (countDownTimeMs >= 29900) countDownTimeMs = 30350;
                            hideRecordControls();
                            handler.sendEmptyMessage(10);
                        }
                    }
                });
                break;
            // A new sheet and adapter are built on each tap from the shared filterItems list;
            // dimming behind the sheet is turned off.
            case R.id.video_filter:
                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                View filterSheetView = getLayoutInflater().inflate(R.layout.filter_bottom_sheet, null);

                RecyclerView recyclerView = filterSheetView.findViewById(R.id.rcly_filter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
                recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.demo_menu_item_space)));
                FilterAdapter filterAdapter= new FilterAdapter(this, filterItems);
                filterAdapter.setFilterSelectListener(this);
                recyclerView.setAdapter(filterAdapter);
                filterAdapter.notifyDataSetChanged();

                bottomSheetDialog.setContentView(filterSheetView);
                bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        filterPanelShown = false;
                    }
                });
                // If the flag says a sheet is showing, the new sheet is not shown and the flag is
                // cleared, so the next tap opens one.
                if (filterPanelShown) {
                    bottomSheetDialog.hide();
                    filterPanelShown = false;
                } else {
                    bottomSheetDialog.show();
                    filterPanelShown = true;
                }
                break;
            // The finish button is only clickable once its background alpha is above 127, which is
            // set when the minimum duration is reached.
            case R.id.video_record_finish_iv:
                if (!isFinishing()) finishRecording();
                break;
            case R.id.index_album:
                startActivity(new Intent(this, MovieActivity.class));
                break;

        }
    }

    /**
     * Ties clickability to the alpha value: 1.0 enables the view, and 0.5 or lower disables it.
     */
    private void setAlphaAndClickable(View view, float alpha) {
        view.setClickable(alpha > 0.5);
        view.setAlpha(alpha);
    }

    /**
     * The alpha applies to the background drawable only. 0xFF makes the view clickable, while 127
     * (0x7F) or lower makes it unclickable.
     */
    private void setBackgroundAlpha(View view, int alpha) {
        view.setClickable(alpha > 0x7F);
        view.getBackground().setAlpha(alpha);
    }

    /**
     * Restores the controls after a cancelled countdown. It shows the delete button when clips
     * exist and the album button when none do.
     */
    private void showRecordControls() {
        if (clipSession!=null && clipSession.getClips().size() == 0) {
            deleteButton.setVisibility(View.GONE);
            albumButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            albumButton.setVisibility(View.GONE);
        }
        maskButton.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        countDownButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);
        musicButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every control except the progress view; delete uses GONE, while the others stay
     * INVISIBLE and keep their layout space.
     */
    private void hideAllControls() {
        albumButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.GONE);
        maskButton.setVisibility(View.INVISIBLE);
        filterButton.setVisibility(View.INVISIBLE);
        countDownButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        speedGroup.setVisibility(View.INVISIBLE);
        finishButton.setVisibility(View.INVISIBLE);
        musicButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Used before the countdown and also hides the progress view; the handler's last countdown
     * step shows it again.
     */
    private void hideRecordControls() {
        hideAllControls();
        finishButton.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        switchCameraButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the views and camera setup, and registers the music picker. The picker must be
     * registered here, because activity result launchers have to be registered before the activity
     * is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_recorder);
        ActivityTransitions.transitionToNext(this);
        // A fresh activity instance always starts with a new, empty session.
        if (clipSession == null) clipSession = new ClipSession();
        tempFileHelper = new SessionPreferences();
        storageHelper = new PermanentPreferences();
        // The player exists even without music; only the music-related branches use it.
        player = new ExoPlayer.Builder(this).build();
        executor = Executors.newSingleThreadExecutor();
        backButton = findViewById(R.id.matching_back);
        backButton.setOnClickListener(this);
        switchCameraButton = findViewById(R.id.switch_camera);
        switchCameraButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.index_delete);
        deleteButton.setOnClickListener(this);
        albumButton = findViewById(R.id.index_album);
        albumButton.setOnClickListener(this);
        flashButton = findViewById(R.id.index_flash);
        flashButton.setOnClickListener(this);
        musicButton = findViewById(R.id.index_sound);
        musicButton.setOnClickListener(this);
        setAlphaAndClickable(musicButton, 1.0f);
        recordButton = findViewById(R.id.custom_record_image_view);
        recordButton.setOnClickListener(this);
        countDownButton = findViewById(R.id.count_down_tv);
        countDownButton.setOnClickListener(this);
        recordLayout = findViewById(R.id.record_btn_ll);
        maskButton =findViewById(R.id.meet_mask);
        maskButton.setOnClickListener(this);
        filterButton =findViewById(R.id.video_filter);
        filterButton.setOnClickListener(this);
        countDownImage =findViewById(R.id.count_time_down_iv);

        cameraView =findViewById(R.id.camera);
        // Binding the camera to the activity lifecycle works alongside the explicit open and close
        // calls in onResume and onPause.
        cameraView.setLifecycleOwner(this);
        cameraView.setPreviewFrameRateExact(true);
        // The preview is fixed at exactly 25 frames per second.
        cameraView.setPreviewFrameRate(25);
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraError(@NonNull com.otaliastudios.cameraview.CameraException exception) {
                super.onCameraError(exception);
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
            public void onVideoTaken(@NonNull com.otaliastudios.cameraview.VideoResult result) {
                super.onVideoTaken(result);
            }
        });
        // The flash button's state is set from the camera's flash support once the options are
        // available 300 ms after startup; until then it keeps the full alpha set earlier.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraOptions cameraOptions = cameraView.getCameraOptions();
                if (cameraOptions != null){
                    if (cameraOptions.getSupportedFlash().contains(Flash.ON)){
                        setAlphaAndClickable(flashButton, 1.0f);
                    } else {
                        setAlphaAndClickable(flashButton, 0.5f);
                    }
                }
            }
        },300);
        finishButton =  findViewById(R.id.video_record_finish_iv);
        finishButton.setOnClickListener(this);
        progressView = findViewById(R.id.video_record_progress_view);
        // A total of 30000 ms is the recording limit. Reaching it, or tapping past it, simulates a
        // record press that stops the current clip.
        progressView.setMaxDuration(30000);
        progressView.setOverTimeClickListener(new ProgressView.OverTimeListener() {
            @Override
            public void onMaxDurationReached() {
                recordButton.performClick();
            }

            @Override
            public void onOverTimeClick() {
                recordButton.performClick();
            }

            @Override
            public void onMinDurationReached() {
                setBackgroundAlpha(finishButton,0xFF);
            }
        });
        // The finish button starts unclickable, because setBackgroundAlpha disables it at 127.
        setBackgroundAlpha(finishButton, 127);
        speedGroup = findViewById(R.id.speed_group);
        // Maps the five buttons to speeds 0.25, 0.5, 1, 2 and 3. The chosen value only affects
        // clips started afterwards, since startRecording copies it into each clip.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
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
        // The item count comes from the filter enum, so name and icon i must describe
        // Filters.values()[i].
        for (int i = 0; i < filterTypes.length; i++) {
            FilterItem filterItem = new FilterItem(filterNames[i],filterIcons[i]);
            filterItems.add(filterItem);
        }

        // An OK result stores the picked URI and its string form; the string is what later decides
        // whether music is merged. Any other result clears both and resets the button label.
        pickMusicLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            musicUri = result.getData().getData();
                            musicPath = String.valueOf(musicUri);
                            musicButton.setText(MediaPathUtils.getFileNameWithoutExtension(musicUri.toString()));
                            musicButton.setSelected(true);
                        } else {
                            musicUri=null;
                            musicPath = null;
                            musicButton.setText("Add Music");
                        }
                    }
                });
    }

    /**
     * Launches the music picker activity; it is set in onCreate.
     */
    private ActivityResultLauncher<Intent> pickMusicLauncher;
    /**
     * When non-null, every finishing path ends in addMusicToVideo, and the speed filters in
     * applySpeed use the inverted factors.
     */
    private String musicPath;
    /**
     * The speed for the next clip; it defaults to 1.0 so that a single unchanged clip can skip
     * FFmpeg processing.
     */
    private float playbackSpeed = 1.0f;
    /**
     * When non-null, recording drives the player in step with the clips and deleting a clip seeks
     * the song back.
     */
    private Uri musicUri = null;
    /**
     * The index of the clip applySpeed processes next; it only grows, from 0.
     */
    private int segmentIndex = 0;


    /**
     * Shared by each filter sheet opened; it is filled once in onCreate.
     */
    private final List<FilterItem> filterItems = new ArrayList<>();


    /**
     * While recording, only the record button and progress view stay visible. When idle, the
     * controls return, with delete shown if clips exist and album otherwise; the speed group stays
     * hidden until the mask button is pressed.
     */
    public void updateControlVisibility() {
        if (recording) {
            albumButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.GONE);
            maskButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            countDownButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            speedGroup.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            finishButton.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.INVISIBLE);
            switchCameraButton.setVisibility(View.INVISIBLE);
        } else {
            if (clipSession!=null && clipSession.getClips().size() == 0) {
                deleteButton.setVisibility(View.GONE);
                albumButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                albumButton.setVisibility(View.GONE);
            }
            maskButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            countDownButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            flashButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.VISIBLE);
            musicButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The sheet position is used directly as the enum index, and a new filter instance is applied
     * to the live preview.
     */
    @Override
    public void onFilterSelected(int i) {
        cameraView.setFilter(filterTypes[i].newInstance());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(this);
    }

    /**
     * The camera view is destroyed after the superclass call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped on destroy only when music was picked.
        if (musicUri!=null){
            player.stop();
        }
        cameraView.destroy();
    }
    /**
     * The camera is closed while the activity is in the background and opened again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cameraView.close();
    }
    /**
     * The progress view is given the session before the camera reopens, so it can draw the clips
     * that already exist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressView.setData(clipSession);
        cameraView.open();
    }

}
