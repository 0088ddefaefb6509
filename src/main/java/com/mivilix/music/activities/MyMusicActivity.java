/*
 * Lists the device's mp3 and m4a tracks from MediaStore in a searchable list, plays a row as a
 * preview when its check changes, and opens a bottom sheet for picking a segment of a track to
 * return to the caller. onCreate wires the list and the debounced search box, then fills the
 * shared songs list with loadSongs in a background task and refreshes the adapter afterwards. The
 * row callbacks read songs by position. In the sheet, a preview player, a range seek bar and a
 * self-rescheduling ticker share currentPosition and trackDuration. The use button either warns
 * about a too-long selection, returns the source path when the whole track is chosen, or cuts the
 * range with FFmpeg and returns the new file's path through setResult.
 */
package com.mivilix.music.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.R;
import com.mivilix.music.adapter.FilterableMusicAdapter;
import com.mivilix.menu.MenuItem2;
import com.mivilix.music.widget.AudioRangeSeekBar;
import com.mivilix.transform.BlurTransformation;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.BackgroundTask;
import com.mivilix.utils.DateUtils;
import com.mivilix.utils.PermanentPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyMusicActivity extends BaseActivity implements FilterableMusicAdapter.MusicRowListener, View.OnClickListener {
    FilterableMusicAdapter songAdapter;
    AudioRangeSeekBar rangeSeekBar;
    private FFmpegSession ffmpegSession;
    /**
     * Last playback position in milliseconds read by the ticker; it is reset to 0 only by the
     * sheet's close button, so it carries over between sheets otherwise.
     */
    int currentPosition = 0;
    /**
     * Duration in milliseconds of the track in the most recently opened sheet, read by the
     * ticker's stop condition.
     */
    int trackDuration = 0;
    MediaPlayer mediaPlayer;
    /**
     * Holds the latest sheet's player so that onDestroy can release it.
     */
    private MediaPlayer sheetPlayer;
    private BottomSheetDialog bottomSheet;
    /**
     * True while the user drags a seek bar handle; while set, range changes also seek the preview
     * player.
     */
    private boolean isSeekDragging;
    private final ArrayList<MenuItem2> songs = new ArrayList<>();
    /**
     * Toggled by tapping the album art; it starts true and is not reset when a new sheet opens.
     */
    private boolean isPlaying = true;
    private final Handler searchHandler = new Handler();
    private AppCompatEditText searchView;

    /**
     * Returns the text after the last dot when the name is longer than three characters, e.g.
     * "song.mp3" gives "mp3". A name with no dot comes back whole because lastIndexOf gives -1 and
     * substring(0) copies it. Shorter names come back unchanged, and a null name returns null
     * because the exception is swallowed.
     */
    public static String getFileExtension(String name) {
        String ext = name;
        try {
            if (name.length() > 3) {
                ext = name.substring(name.lastIndexOf(".") + 1);
            }
        } catch (Exception ignored) {

        }
        return ext;
    }

    /**
     * Adds matching rows straight into songs, the list the adapter was built on, so callers must
     * notify the adapter after it returns. Rows come sorted case-insensitively by title.
     */
    private void loadSongs() {
        String[] PROJECTION = new String[]{
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
        };
        String SORT_ORDER = "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC";
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, SORT_ORDER)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                    String fileExt = getFileExtension(cursor.getString(0));
                    // Uses contains rather than equals, so any extension holding these letters
                    // passes.
                    if (fileExt.contains("mp3") || fileExt.contains("m4a")) {
                        // The rest of the activity reads these back as getTitle for the display
                        // name, getSubtitle for the file path, getImageUrl for the duration and
                        // getUrl for the artwork uri.
                        songs.add(new MenuItem2(cursor.getString(0), cursor.getString(1), cursor.getString(2), uri.toString()));
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Plays the tapped row as a list preview. The previous player is released first, whether it
     * is playing, preparing or done; the new one starts once asynchronous preparation completes.
     */
    @Override
    public void onItemCheckChanged(int position) {
        MenuItem2 songModel = songs.get(position);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(songModel.getSubtitle());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
        // Clears the adapter's selection once the preview finishes, so the row no longer shows as
        // checked.
        mediaPlayer.setOnCompletionListener(mediaPlayer -> songAdapter.clearSelections());
    }

    /**
     * Stops any list preview, then opens the trim sheet for the tapped track.
     */
    @Override
    public void onItemClick(int position) {
        MenuItem2 songModel = songs.get(position);

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        bottomSheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.music_bottom_sheet, null);
        bottomSheet.setContentView(sheetView);
        // Back presses and outside touches cannot dismiss the sheet, so only the close and use
        // buttons end it.
        bottomSheet.setCancelable(false);
        bottomSheet.show();
        final AppCompatImageView albumView = sheetView.findViewById(R.id.album_view);

        if (!isFinishing()) {
            // Draws blurred artwork as the sheet background and circle-cropped artwork as the
            // spinning disc; both fall back to music_thumb when there is no art.
            Glide.with(this)
                    .load(songModel.getUrl())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10))
                            .placeholder(R.drawable.music_thumb)
                            .error(R.drawable.music_thumb))
                    .into((AppCompatImageView) sheetView.findViewById(R.id.bg_view));
            Glide.with(this)
                    .load(songModel.getUrl())
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.music_thumb)
                            .error(R.drawable.music_thumb))
                    .into(albumView);
        }
        ((AppCompatTextView) sheetView.findViewById(R.id.song_name)).setText(songModel.getTitle());

        final AppCompatTextView textStart = sheetView.findViewById(R.id.textStart);
        final AppCompatTextView textEnd = sheetView.findViewById(R.id.textEnd);
        try {
            // The duration is stored as a millisecond string; if it does not parse, the raw string
            // is shown instead.
            textEnd.setText(DateUtils.formatTime(Long.parseLong(songModel.getImageUrl())));
        } catch (Exception ignored) {
            textEnd.setText(songModel.getImageUrl());
        }

        rangeSeekBar = sheetView.findViewById(R.id.range_seekbar);
        rangeSeekBar.setProgressColor(getResources().getColor(R.color.colorPrimary));

        MediaPlayer previewPlayer = new MediaPlayer();
        sheetPlayer = previewPlayer;
        try {
            previewPlayer.setDataSource(songModel.getSubtitle());
            // Prepared synchronously so that getDuration below can read the length straight away.
            previewPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        previewPlayer.setOnPreparedListener(mediaPlayer -> {
            rangeSeekBar.setMaxValue(mediaPlayer.getDuration());
            rangeSeekBar.setLeftProgress(0);
            rangeSeekBar.setRightProgress(mediaPlayer.getDuration());
            previewPlayer.start();
        });

        trackDuration = previewPlayer.getDuration();
        // Each pass chains itself as the end action of a one-second 45 degree rotation, so the disc
        // turns at a steady rate. It stops once playback passes the right handle or the track end,
        // or the player is paused or released.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Keeps running only while the player plays and the last read position is
                    // within both the track and the right handle. Example: with the right handle
                    // at 20000 ms, a tick that reads 20400 ms lets the next tick take the else
                    // branch and pause.
                    if (previewPlayer.isPlaying() && trackDuration >= currentPosition && rangeSeekBar.getRightProgress() >= currentPosition) {
                        currentPosition = previewPlayer.getCurrentPosition();
                        textStart.setText(DateUtils.formatTime(currentPosition));
                        albumView.animate()
                                .rotationBy(45)
                                .withEndAction(this)
                                .setDuration(1000)
                                .setInterpolator(new LinearInterpolator())
                                .start();
                        rangeSeekBar.setPlaybackProgress(currentPosition);
                    } else {
                        previewPlayer.pause();
                        // Drops any pending posts of this runnable from both views; the rotation
                        // chain also ends because this branch schedules no new animation.
                        textStart.removeCallbacks(this);
                        albumView.removeCallbacks(this);
                        rangeSeekBar.clearPlaybackProgress();
                    }
                } catch (IllegalStateException ignored) {
                }
            }
        };

        // Starts the ticker; it is posted again on albumView further down.
        textStart.post(runnable);

        rangeSeekBar.setSeekBarChangeListener(new AudioRangeSeekBar.SeekBarListener() {
            @Override
            public void onSeekDragChanged(boolean isSeek) {
                isSeekDragging = isSeek;
            }

            @Override
            public void onRangeChanged(int left, int right) {
                // Shows the handle positions as the start and end labels while the range moves.
                textStart.setText(DateUtils.formatTime(left));
                textEnd.setText(DateUtils.formatTime(right));

                if (isSeekDragging) {
                    previewPlayer.seekTo(left);
                }
            }

            @Override
            public void onSeekFinished() {
                isSeekDragging = false;
            }
        });

        // Releasing the player stops the ticker through the exception path; currentPosition goes
        // back to 0 so the next sheet's ticker starts fresh.
        sheetView.findViewById(R.id.close).setOnClickListener(view -> {
            previewPlayer.release();
            textStart.removeCallbacks(runnable);
            bottomSheet.dismiss();
            rangeSeekBar.clearPlaybackProgress();
            currentPosition = 0;
        });

        albumView.post(runnable);
        // Tapping the disc pauses or resumes; resuming posts the ticker again because it stopped
        // itself when it saw the player paused.
        albumView.setOnClickListener(view -> {
            if (isPlaying) {
                previewPlayer.pause();
                isPlaying = false;
            } else {
                previewPlayer.start();
                albumView.post(runnable);
                textStart.post(runnable);
                isPlaying = true;
            }
        });
        sheetView.findViewById(R.id.btn_use).setOnClickListener(v -> {
            previewPlayer.pause();
            int start = rangeSeekBar.getLeftProgress();
            int end = rangeSeekBar.getRightProgress();
            int selectionLength = end - start;
            // Selections over 31260 ms are refused. Example: start 10000 and end 45000 give 35000,
            // so only the warning shows and the sheet stays open.
            if (selectionLength > 31260) {
                Toast.makeText(MyMusicActivity.this, R.string.time_warming_30, Toast.LENGTH_SHORT).show();
            } else if (start > 0 || end < previewPlayer.getDuration()) {
                final KProgressHUD progressHud =
                        KProgressHUD.create(MyMusicActivity.this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(getString(R.string.prepare_audio)).setCancellable(false).setDimAmount(0.5f).show();

                File baseDir = new File(new PermanentPreferences().getPath());
                if (!baseDir.exists()) {
                    baseDir.mkdirs();
                }

                // Output goes to a .Audio folder under the path stored in preferences.
                File mediaDir = new File(baseDir + "/" + ".Audio");
                if (!mediaDir.exists()) {
                    mediaDir.mkdirs();
                }

                // Named after the song's display name, extension included, so an earlier cut of
                // the same song is deleted and replaced.
                File outputFile = new File(mediaDir, songModel.getTitle());
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                // Cuts selectionLength milliseconds starting at start. With "-c copy" the streams are
                // copied without re-encoding, and "-map 0" keeps every stream of the input.
                final String[] cmd = {
                        "-i",
                        songModel.getSubtitle(),
                        "-ss",
                        DateUtils.formatDurationHms(start),
                        "-t",
                        DateUtils.formatDurationHms(selectionLength),
                        "-c",
                        "copy",
                        "-map",
                        "0",
                        outputFile.getAbsolutePath()
                };
                // The progress indicator was already shown when it was built; this shows it again
                // only if it is no longer showing.
                if (!progressHud.isShowing()) {
                    progressHud.show();
                }
                new BackgroundTask(MyMusicActivity.this) {
                    @Override
                    public void doInBackground() {
                        // executeWithArguments blocks until FFmpeg ends, and the session is kept
                        // for onPostExecute to read its return code.
                        ffmpegSession = FFmpegKit.executeWithArguments(cmd);
                    }

                    @Override
                    public void onPostExecute() {
                        progressHud.dismiss();
                        if (ReturnCode.isSuccess(ffmpegSession.getReturnCode())) {
                            // On success the result is delivered after a one-second delay; its
                            // data is a Uri parsed from the absolute file path, not a file or
                            // content uri.
                            new Handler().postDelayed(() -> {
                                progressHud.dismiss();
                                previewPlayer.release();
                                setResult(RESULT_OK, new Intent().setData(Uri.parse(outputFile.getAbsolutePath())));
                                finish();
                            }, 1000);
                        } else if (ReturnCode.isCancel(ffmpegSession.getReturnCode())) {
                            // The cancel and failure paths finish without setResult, so the caller
                            // receives the default RESULT_CANCELED.
                            FFmpegKit.cancel();
                            previewPlayer.release();
                            finish();
                        } else {
                            FFmpegKit.cancel();
                            Toast.makeText(MyMusicActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            previewPlayer.release();
                            finish();
                        }
                    }
                }.execute();
            }else {
                // Whole track selected: the original path is returned and no copy is made.
                previewPlayer.release();
                setResult(RESULT_OK, new Intent().setData(Uri.parse(songModel.getSubtitle())));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the back transition after the default back handling.
        ActivityTransitions.transitionToPrevious(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.search_view:
                // Shows the text cursor once the search box is tapped.
                searchView.setCursorVisible(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_music);
        ActivityTransitions.transitionToNext(this);
        // The stored theme string "Dark" selects the dark status bar and the white back icon; any
        // other value selects the light ones.
        boolean isDark = new PermanentPreferences().getTheme().equals("Dark");
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isDark)
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            else
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        AppCompatImageView backBtn = findViewById(R.id.action_back);
        backBtn.setImageDrawable(getResources().getDrawable(isDark ? R.drawable.back_white : R.drawable.back));
        backBtn.setOnClickListener(this);
        searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(this);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence searchQuery, int start, int before, int count) {
                // Remove previous pending searches
                searchHandler.removeCallbacksAndMessages(null);

                // Submit new search query after a 300ms delay
                searchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        songAdapter.getFilter().filter(searchQuery.toString());
                    }
                }, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        RecyclerView recyclerView = findViewById(R.id.my_music_list_rcyl);
        // The adapter is built on the still-empty songs list, which loadSongs fills later.
        songAdapter = new FilterableMusicAdapter(songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(songAdapter);
        songAdapter.setListener(this);
        // Loads songs in doInBackground and tells the adapter of the new rows in onPostExecute.
        new BackgroundTask(this) {
            @Override
            public void doInBackground() {
                loadSongs();
            }

            @Override
            public void onPostExecute() {
                songAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Releases the list preview player whether or not it is playing, and the trim sheet's player,
     * which also ends the sheet's ticker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (sheetPlayer != null) {
            sheetPlayer.release();
        }
    }
}
