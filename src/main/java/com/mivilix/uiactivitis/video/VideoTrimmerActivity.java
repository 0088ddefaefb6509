/*
 * Plays a picked video on a loop, lets the user choose a range in whole seconds with a
 * RangeSlider, and passes the result to ContentUploadActivity. On "next", the full range goes
 * straight to convertVideo. A shorter range first goes through trimVideo, whose output is then
 * handed to convertVideo. Both steps run FFmpegKit in a BackgroundTask and share one progress
 * dialog that onCreate must build first. Each session is stored in a field during doInBackground
 * and read back in onPostExecute. The slider listener and a one-second handler loop share
 * rangeStart and rangeEnd, both in seconds, while duration is in milliseconds.
 */
package com.mivilix.uiactivitis.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Signal;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.slider.RangeSlider;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.R;
import com.mivilix.uiactivitis.content.ContentUploadActivity;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.DateUtils;
import com.mivilix.utils.MediaPathUtils;
import com.mivilix.utils.PermanentPreferences;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.io.File;

public class VideoTrimmerActivity extends BaseActivity implements View.OnClickListener {
    public static String keyPrefix = "zczozmz";
    private String videoPath;
    /**
     * Video length in milliseconds, from the player or, as a fallback, from
     * MediaMetadataRetriever.
     */
    private long duration;
    private KProgressHUD progressDialog;
    private FFmpegSession convertSession;
    private ExoPlayer player;
    /**
     * Slider values truncated to whole seconds; rangeEnd stays 0 until the slider listener first
     * runs.
     */
    private long rangeStart = 0;
    private long rangeEnd;
    /**
     * Created with the activity on the main thread, so loopRunnable runs on the UI thread next to
     * the player.
     */
    Handler handler = new Handler();
    /**
     * Guards the one-time slider setup, because STATE_READY is reported again after seeks and
     * buffering.
     */
    private boolean metadataLoaded;
    private FFmpegSession trimSession;

    /**
     * Passes the incoming "duetWith" extra on unchanged, and dismisses the dialog before finish so
     * no window is left attached.
     */
    private void openUploadAndFinish(String path) {
        Intent i = new Intent(this, ContentUploadActivity.class);
        i.putExtra("path", path);
        i.putExtra("duetWith", getIntent().getStringExtra("duetWith"));
        startActivity(i);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        finish();
    }

    /**
     * Concatenates keyPrefix with ContentUploadActivity.keySuffix and returns MediaPathUtils.hash
     * of the result.
     */
    public static String buildKey() {
        return MediaPathUtils.hash(keyPrefix + ContentUploadActivity.keySuffix);
    }

    /**
     * Writes to a hidden ".Video" folder under the stored path; the millisecond timestamp in the
     * name keeps runs from overwriting each other. totalDuration is in milliseconds and only
     * scales the progress label.
     */
    public void convertVideo(String sourceFile, long totalDuration) {
        File mediaStorageDir = new File(new PermanentPreferences().getPath());
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File sampleDir = new File(mediaStorageDir + "/.Video");
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }
        String outputName = "ShareClip_" + System.currentTimeMillis() + ".mp4";
        File outPutFile = new File(sampleDir, outputName);

        // Size is in KB, and MB is computed only above 1000 KB. For example, 11,264 KB gives 11 MB
        // and is re-encoded, while 10,752 KB gives 10 MB and is passed through.
        long file_size_before = new File(sourceFile).length() / 1024;
        long file_size_in_mb = 0;
        if (file_size_before > 1000) {
            file_size_in_mb = file_size_before / 1024;
        }

        // Only files larger than 10 MB are re-encoded
        if (file_size_in_mb > 10) {
            // Video is re-encoded with x264 (ultrafast, CRF 28), audio is copied, and -y
            // overwrites an existing output.
            String[] command = {
                    "-threads", "2", "-y",
                    "-i", sourceFile,
                    "-strict", "-2",
                    "-vcodec", "libx264",
                    "-preset", "ultrafast",
                    "-crf", "28",
                    "-acodec", "copy",
                    "-ac", "2",
                    outPutFile.getAbsolutePath()};
            progressDialog.setLabel("Preparing Video..").show();
            new com.mivilix.utils.BackgroundTask(this) {
                @Override
                public void doInBackground() {
                    try {
                        // FFmpeg reports elapsed time in milliseconds. With totalDuration 15,000,
                        // a time of 7,500 shows "50 %"; runOnUiThread is needed because the
                        // callback is not on the UI thread.
                        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
                            @Override
                            public void apply(Statistics statistics) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setDetailsLabel(statistics.getTime() * 100L / totalDuration + " %");
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs synchronously inside the background task; the session is kept so
                    // onPostExecute can read its return code.
                    convertSession = FFmpegKit.executeWithArguments(command);

                }

                @Override
                public void onPostExecute() {
                    progressDialog.dismiss();
                    // Only success leaves the screen; any other code cancels FFmpegKit and keeps
                    // the user here with the dialog closed.
                    if (ReturnCode.isSuccess(convertSession.getReturnCode())) {
                        openUploadAndFinish(outPutFile.getAbsolutePath());
                    } else if (ReturnCode.isCancel(convertSession.getReturnCode())) {
                        FFmpegKit.cancel();
                    } else {
                        FFmpegKit.cancel();
                    }
                }
            }.execute();
        } else {
            // Reached directly or after trimVideo, whose onPostExecute has already dismissed the
            // dialog, hence the check.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            openUploadAndFinish(sourceFile);
        }
    }

    // Jumps back to the range start once playback reaches the range end
    Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Position is converted from milliseconds to whole seconds and compared exactly. With
            // rangeEnd 20, a position of 20,400 ms matches and jumps back to rangeStart.
            if (player.getCurrentPosition() / 1000 == rangeEnd) {
                player.seekTo(rangeStart * 1000);
            }
            resetLoop();
        }
    };

    /**
     * Removes any pending run before posting, so at most one loopRunnable is queued at a time.
     */
    public void resetLoop() {
        stopLoop();
        startLoop();
    }

    public void startLoop() {
        handler.postDelayed(loopRunnable, 1000);
    }

    public void stopLoop() {
        handler.removeCallbacks(loopRunnable);
    }

    /**
     * rangeStart and rangeEnd are both in milliseconds here, and rangeEnd is the clip length, not
     * an end point. It shadows the field and feeds "-t". A slider range of 5 to 20 arrives as
     * (5000, 15000): the clip starts at 5 s and lasts 15 s.
     */
    public void trimVideo(String sourceFile, long rangeStart, long rangeEnd) {
        File mediaStorageDir = new File(new PermanentPreferences().getPath());
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File outPutFile = new File(mediaStorageDir,
                MediaPathUtils.getBaseName(sourceFile) + "_" + System.currentTimeMillis() +
                        MediaPathUtils.getExtension(sourceFile));

        String[] command = {
                "-ss", DateUtils.toFfmpegTime(rangeStart),
                "-i", sourceFile,
                "-t", DateUtils.toFfmpegTime(rangeEnd),
                "-codec:v", "libx264",
                "-crf", "23",
                "-preset", "ultrafast",
                outPutFile.getAbsolutePath()};

        if (!progressDialog.isShowing()) {
            progressDialog.setLabel("Trimming Video..").setCancellable(false).show();
        }

        new com.mivilix.utils.BackgroundTask(this) {
            @Override
            public void doInBackground() {
                try {
                    FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
                        @Override
                        public void apply(Statistics statistics) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This rangeEnd is the parameter, so progress is measured
                                    // against the clip length.
                                    progressDialog.setDetailsLabel(statistics.getTime() * 100L / rangeEnd + " %");
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                trimSession = FFmpegKit.executeWithArguments(command);
            }

            @Override
            public void onPostExecute() {
                progressDialog.dismiss();
                if (ReturnCode.isSuccess(trimSession.getReturnCode())) {
                    // The trimmed clip is passed on with its length in milliseconds, and
                    // convertVideo may re-encode it again if it exceeds 10 MB.
                    convertVideo(outPutFile.getAbsolutePath(), rangeEnd);
                } else {
                    FFmpegKit.cancel();
                    Toast.makeText(VideoTrimmerActivity.this, VideoTrimmerActivity.this.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_next:
                // Pauses playback before any processing starts.
                player.setPlayWhenReady(false);

                // A rangeEnd of 0 means the slider was never set, for example when the metadata
                // did not load.
                if (rangeEnd == 0) {
                    Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                } else if (rangeEnd - rangeStart > 30) {
                    Toast.makeText(this, getString(R.string.video_length_warning), Toast.LENGTH_SHORT).show();
                } else if (rangeStart == 0 && rangeEnd == duration / 1000) {
                    convertVideo(videoPath, duration);
                } else {
                    // The range must be longer than 1 second; 3 to 4 is rejected.
                    if (rangeEnd - rangeStart > 1) {
                        // Seconds are converted to milliseconds, and the third argument is the
                        // length, not the end.
                        trimVideo(videoPath, rangeStart * 1000, (rangeEnd - rangeStart) * 1000);
                    } else {
                        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.action_back:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_trimmer_layout);
        ActivityTransitions.transitionToNext(this);
        videoPath = getIntent().getStringExtra("path");

        findViewById(R.id.action_next).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);
        AppCompatTextView rangeStartText = findViewById(R.id.range_start);
        AppCompatTextView rangeEndText = findViewById(R.id.range_end);
        RangeSlider rangeSlider = findViewById(R.id.single_range_slider);
        rangeSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
                long start = rangeSlider.getValues().get(0).longValue();
                // Seeks only when the start thumb moved, so dragging the end thumb does not
                // interrupt playback.
                if (rangeStart != start) {
                    player.seekTo(start * 1000);
                }
                rangeStart = start;
                rangeEnd = rangeSlider.getValues().get(1).longValue();
                rangeStartText.setText(DateUtils.formatTime(rangeStart * 1000));
                rangeEndText.setText(DateUtils.formatTime(rangeEnd * 1000));
            }
        });
        // Built before the player is prepared, so the player callbacks and later FFmpeg steps can
        // always use it.
        progressDialog = new KProgressHUD(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setAnimationSpeed(2).setLabel("Loading Video..").setDimAmount(0.5f);
        progressDialog.show();
        PlayerView playerView = findViewById(R.id.video_view);
        player = new ExoPlayer.Builder(this).build();
        MediaItem mediaItem = MediaItem.fromUri(videoPath);
        player.setMediaItem(mediaItem);
        // repeat all
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                progressDialog.dismiss();
                Toast.makeText(VideoTrimmerActivity.this, VideoTrimmerActivity.this.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    progressDialog.dismiss();
                    if (metadataLoaded) {
                        return;
                    }
                    metadataLoaded = true;
                    // ExoPlayer returns C.TIME_UNSET, a negative value, when the duration is
                    // unknown, which triggers the retriever fallback.
                    duration = player.getDuration();
                    if (duration <= 0) {
                        try {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(VideoTrimmerActivity.this, Uri.parse(videoPath));
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            duration = Long.parseLong(time);
                            retriever.release();
                        } catch (Exception e) {
                            // keep the player's duration
                        }
                    }
                    // Integer division happens before the float conversion: 12,500 ms gives a
                    // slider maximum of 12.0.
                    float maxX = duration / 1000;
                    rangeSlider.setValueFrom(0.0f);
                    rangeSlider.setValueTo(maxX);
                    rangeSlider.setValues(0.0f, maxX);
                    rangeEndText.setText(DateUtils.formatTime(duration));
                }
            }
        });
        player.prepare();
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        // The loop is started once here and runs until onDestroy, including while paused.
        startLoop();
        // Tells FFmpegKit to ignore SIGXCPU for the sessions started later.
        FFmpegKitConfig.ignoreSignal(Signal.SIGXCPU);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopLoop follows so no queued loopRunnable touches the released player.
        player.release();
        stopLoop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only playback is paused; the handler loop keeps polling in the background.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }
}
