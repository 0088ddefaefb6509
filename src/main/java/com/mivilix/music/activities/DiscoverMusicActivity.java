/*
 * Lists music from a paged source, plays a streamed preview when an item's check changes, and on
 * item click downloads the track into a hidden .Audio folder and returns its path as this screen's
 * result. Typing, swipe refresh and the first layout all go through searchMusic, which hands each
 * emitted PagingData to the adapter. A load-state listener then drives the empty text, refresh
 * spinner and retry button. The exitRequested flag, set on back, is shared with DownloadAudioTask
 * so a running download stops, deletes its partial file and sets no result. Picking in
 * MyMusicActivity forwards that screen's Uri as this screen's result.
 */
package com.mivilix.music.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.paging.CombinedLoadStates;
import androidx.paging.PagingData;
import androidx.paging.LoadState;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.repository.MusicRepository;
import com.mivilix.model.music.MusicItem;
import com.mivilix.music.adapter.MusicAdapter;
import com.mivilix.viewmodel.MusicViewModel;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DiscoverMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    SwipeRefreshLayout swipeRefresh;
    AppCompatImageView retryButton;
    AppCompatEditText searchView;
    AppCompatTextView emptyText;
    /**
     * Set only in onBackPressed and never cleared; the download task reads it on its worker thread
     * and again in onPostExecute.
     */
    private boolean exitRequested;
    SessionPreferences preferences;

    @Override
    public void onClick(View view) {

        // Onclick dispatches on the three ids that onCreate registers this listener on; back goes
        // through onBackPressed so that exitRequested gets set.
        switch (view.getId()) {

            case R.id.back:
                onBackPressed();
                break;
            case R.id.my_music:
                // pickerLauncher is assigned in onCreate, so it exists before any click can
                // arrive; its callback forwards the picked Uri and closes this screen.
                pickerLauncher.launch(new Intent(this, MyMusicActivity.class));
                break;
            case R.id.search_view:
                searchView.setCursorVisible(true);
                break;
        }

    }

    /**
     * Downloads one audio URL into a local file, showing percentage progress in a HUD. On success
     * it sets the file path as the activity result and finishes.
     */
    private class DownloadAudioTask extends AsyncTask<Void, Integer, File> {

        /**
         * Kept as a field so the catch block can delete whatever the failed download had already
         * written.
         */
        private File downloadedFile;
        KProgressHUD progressHud;
        String url;
        String fileName;


        public DownloadAudioTask(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {

                URL downloadUrl = new URL(url);

                // Mkdirs creates both levels, the preferences path and its hidden ".Audio"
                // subfolder, when either is missing.
                File destDir = new File(new PermanentPreferences().getPath());
                if (!destDir.exists())
                    destDir.mkdirs();

                destDir = new File(destDir + "/.Audio");
                if (!destDir.exists())
                    destDir.mkdirs();

                // Only the last segment of fileName is kept, plus ".mp3"; for example
                // "songs/Intro" gives "Intro.mp3". Items whose names end the same therefore map to
                // one cached file.
                String audioFileName = new File(fileName).getName() + ".mp3";
                downloadedFile = new File(destDir, audioFileName);

                // A file already present is reused without a network request. An interrupted
                // download removes its partial file, so only complete files are found here.
                if (downloadedFile.exists()) {
                    return downloadedFile;
                }

                // The bytes come from the stream opened by openStream; the separate
                // HttpURLConnection below is used only to read the content length for the
                // percentage.
                InputStream is = new BufferedInputStream(downloadUrl.openStream());
                OutputStream os = new FileOutputStream(downloadedFile);

                HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("GET");

                long total = 0;
                int count;
                int fileLength = connection.getContentLength();
                byte[] buffer = new byte[1024];
                // Reading stops early once the user leaves; the truncated file is then removed
                // below, so the exists check never reuses it.
                while ((count = is.read(buffer, 0, 1024)) != -1 && !exitRequested) {
                    total += count;
                    os.write(buffer, 0, count);
                    // The percentage is computed in long arithmetic; for example, 512000 of
                    // 1024000 bytes gives 512000*100/1024000 = 50.
                    publishProgress((int) (total * 100 / fileLength));
                }
                connection.disconnect();
                os.close(); 
                is.close();
                if (exitRequested) downloadedFile.delete();
            } catch (FileNotFoundException ignored) {
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                if (downloadedFile != null) downloadedFile.delete();
                return null;
            }
            // Null after a failure (no file, or a partial one removed), so only a whole file is
            // returned.
            return downloadedFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // The HUD is dismissed before the exit check so it does not stay over a screen that is
            // closing.
            if (progressHud.isShowing()) progressHud.dismiss();
            if (exitRequested) return;
            // A failed download is reported and the screen stays open for another pick.
            if (file == null) {
                Toast.makeText(DiscoverMusicActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            // The caller receives the absolute file path, parsed as the data Uri, and then this
            // screen closes.
            setResult(RESULT_OK, new Intent().setData(Uri.parse(file.getAbsolutePath())));
            finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage passed to publishProgress in doInBackground.
            progressHud.setDetailsLabel(values[0] + " %");
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before doInBackground starts, so onProgressUpdate and
            // onPostExecute always find progressHud set.
            progressHud = KProgressHUD.create(DiscoverMusicActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.prepare_audio))
                    .setDetailsLabel("0 %")
                    .setCancellable(false)
                    .setDimAmount(0.5f)
                    .show();
        }
    }

    private MusicAdapter adapter;

    /**
     * Each call subscribes to a new page stream for the query from the activity-scoped
     * MusicViewModel. It is called on every text change, on refresh and once at start with "".
     */
    private void searchMusic(String query) {
        new ViewModelProvider(this).get(MusicViewModel.class)
                .fetchPages(MyApplication.getData(43), query)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PagingData<MusicItem>>() {
                    @Override
                    public void accept(PagingData<MusicItem> musicPages) {
                        // Binding submitData to the activity lifecycle stops collecting pages once
                        // the activity is destroyed; each new PagingData replaces the list shown.
                        adapter.submitData(getLifecycle(), musicPages);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A running DownloadAudioTask sees this flag, stops reading and skips setting a result.
        exitRequested = true;
        ActivityTransitions.transitionToPrevious(this);
    }

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_music);
        ActivityTransitions.transitionToNext(this);

        preferences = new SessionPreferences();

        // The theme string chooses both the status bar color, which is only set on Lollipop and
        // later, and the light or dark back icon.
        boolean dark = new PermanentPreferences().getTheme().equals("Dark");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (dark) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }


        AppCompatImageView backButton = findViewById(R.id.back);
        backButton.setImageDrawable(getResources().getDrawable(dark ? R.drawable.back_white : R.drawable.back));
        backButton.setOnClickListener(this);

        findViewById(R.id.my_music).setOnClickListener(this);

        searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(this);

        // Every change in the text, including clearing it to "", starts a fresh search with the
        // full current text.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchMusic(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        emptyText = findViewById(R.id.text);
        // Starts visible; the load-state listener then switches it between the loading text, the
        // empty message and hidden.
        emptyText.setVisibility(View.VISIBLE);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posting defers this until the view is attached, so the spinner shows for the first
        // empty-query load; by then onCreate has assigned the adapter.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                searchMusic("");
            }
        });


        retryButton = findViewById(R.id.retry_btn);
        // Restores the list area that the error branch hid, then reloads through onRefresh.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.music_list_rcyl);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Created before the first posted search runs, since searchMusic submits pages into this
        // adapter.
        adapter = new MusicAdapter(new MusicRepository());
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MusicAdapter.MusicClickListener() {

            @Override
            public void onItemClick(MusicItem item) {

                if (mediaPlayer != null) {

                    if (mediaPlayer.isPlaying()) {

                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                // Runs on the thread pool executor instead of AsyncTask's default serial executor.
                new DownloadAudioTask(item.getPath(), item.getName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onCheckChanged(MusicItem item) {
                // The HUD is closed only from onPrepared, once the stream is ready to play.
                final KProgressHUD progressHud = KProgressHUD.create(DiscoverMusicActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getString(R.string.loading))
                        .setDimAmount(0.5f)
                        .show();

                // The previous player is released whether it is playing, paused or still
                // preparing, before it is replaced.
                if (mediaPlayer != null) {

                    if (mediaPlayer.isPlaying()) {

                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // prepareAsync returns at once; playback starts later in onPrepared, so the UI
                // thread is not blocked while the stream buffers.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(item.getPath());
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        progressHud.dismiss();
                        mp.start();
                    }
                });
                // When the track ends, selections are cleared so no item stays marked as playing.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        adapter.clearSelections();
                    }
                });
            }
        });

        // updates the empty text, refresh indicator and retry button from the load state
        adapter.addLoadStateListener(new kotlin.jvm.functions.Function1<CombinedLoadStates, Unit>() {
            @Override
            public Unit invoke(CombinedLoadStates combinedStates) {

                // The three refresh states are checked independently. Loading shows the loading
                // text and spinner.
                if (combinedStates.getRefresh() instanceof LoadState.Loading) {
                    emptyText.setText(R.string.loading);
                    emptyText.setVisibility(View.VISIBLE);
                    swipeRefresh.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(true);
                }

                if (combinedStates.getRefresh() instanceof LoadState.NotLoading) {
                    // The empty message appears only when paging has reached its end with zero
                    // items, for example a query with no matches; otherwise the text is hidden.
                    if (combinedStates.getAppend().getEndOfPaginationReached()
                            && adapter.snapshot().size() < 1) {
                        emptyText.setText(R.string.not_following_yet);
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }

                    swipeRefresh.setRefreshing(false);
                }

                // On error, the list and empty text are hidden and the retry button is shown in
                // their place.
                if (combinedStates.getRefresh() instanceof LoadState.Error) {

                    retryButton.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(true);
                }

                // Kotlin's Function1 needs a Unit return, and null meets the Java signature.
                return null;
            }
        });

        // Registered during onCreate, as the Activity Result API requires before the activity
        // starts; the picked Uri is passed through unchanged.
        pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            Uri uri = result.getData().getData();
                            setResult(RESULT_OK, new Intent().setData(uri));
                            finish();
                        }
                    }
                });
    }

    private ActivityResultLauncher<Intent> pickerLauncher;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview player so that audio does not outlive the screen.
        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public void onRefresh() {
        // Clears the shown list with empty PagingData, then reloads with the empty query whatever
        // the search box holds.
        adapter.submitData(getLifecycle(), PagingData.empty());
        searchMusic("");
    }

}
