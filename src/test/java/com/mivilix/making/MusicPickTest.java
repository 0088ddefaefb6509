/*
 * Tests the two music pickers for the camera: DiscoverMusicActivity lists server songs and
 * MyMusicActivity lists songs from the media provider. Audio files are real, made by ffmpeg, and
 * registered with ShadowMediaPlayer so players can prepare them. A create listener collects every
 * player, so tests can check each one is released. A pick is judged by the result the activity
 * finishes with, whose data is a file path measured by VideoMakingTest.seconds. Songs answers
 * media queries, brokenOff serves a download that stops partway, and firstRow lays out a list so
 * its rows exist.
 */
package com.mivilix.making;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivilix.AppTestBase;
import com.mivilix.R;
import com.mivilix.model.music.MusicItem;
import com.mivilix.music.activities.DiscoverMusicActivity;
import com.mivilix.music.activities.MyMusicActivity;
import com.mivilix.music.adapter.MusicAdapter;
import com.mivilix.music.widget.AudioRangeSeekBar;
import com.mivilix.utils.PermanentPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 38: songs from the server (Discover) and the device's own songs (My music), picked for the camera. */
public class MusicPickTest extends AppTestBase {

    /** The device's media store with two songs and a file of a kind the screen leaves out. */
    public static class Songs extends ContentProvider {
        /**
         * Each test sets these before registering the provider. They must hold existing files for
         * the rows to play.
         */
        static String mp3, m4a;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Row values follow the caller's projection order. A projection that does not have
            // four columns makes addRow throw.
            MatrixCursor m = new MatrixCursor(p);
            m.addRow(new Object[]{"song.mp3", mp3, "5000", 7L});
            m.addRow(new Object[]{"other.m4a", m4a, "5000", 8L});
            // This row's name ends in .wav but its path is the real mp3, so only a filter based on
            // the name can leave it out.
            m.addRow(new Object[]{"skip.wav", mp3, "5000", 9L});
            return m;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static View firstRow(RecyclerView list) {
        // A RecyclerView creates no child views until it is measured and laid out. 480 by 800
        // gives room for the first rows, which the tests then click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }

    static String picked(Activity a) {
        // Waits for the screen to finish, requires RESULT_OK, and returns the result's data as a
        // string, which the tests use as a file path.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getData().toString();
    }

    static File song(String ext) throws Exception {
        // nanoTime keeps each generated file name unique within the temp folder.
        File f = new File(System.getProperty("java.io.tmpdir"), "making-song-" + System.nanoTime() + ext);
        // Makes a five-second sine tone. ffmpeg picks the container from the extension, .mp3 or
        // .m4a.
        String[] cmd = {"ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=5", f.getAbsolutePath()};
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        // Registers the path with ShadowMediaPlayer as 5000 ms long, so a player given that path
        // can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return f;
    }

    /** A server song as the list gives it, with its address and name. */
    static MusicItem song(String path, String name) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("music_path", path);
        json.addProperty("music_name", name);
        // Built through Gson from music_path and music_name, so the item is filled as a parsed
        // server reply would be, with every other field left at its default.
        return new com.google.gson.Gson().fromJson(json, MusicItem.class);
    }

    /** An address whose answer breaks off after its first kilobyte, as a dropped connection does. */
    static String brokenOff() throws Exception {
        // Binding port 0 on loopback lets the system pick a free port, which getLocalPort reads
        // below.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Skips the request headers up to the blank line. If the client closes first,
                    // readLine returns null, the call throws, and the thread ends.
                    while (!request.readLine().isEmpty()) { }
                    // Announces a chunk of hex 800, that is 2048 bytes, but sends only 1024 before
                    // the socket closes, so the body breaks off mid-chunk.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n800\r\n".getBytes());
                    s.getOutputStream().write(new byte[1024]);
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread, so the endless accept loop never keeps the JVM alive.
        serve.setDaemon(true);
        serve.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/song.mp3";
    }

    @Test
    public void aFinishedPreviewIsReleasedAndAFailedDownloadIsReportedNotHandedBack() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player created from here on, so players.get(0) is the first
        // preview.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DiscoverMusicActivity a = Robolectric.buildActivity(DiscoverMusicActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.music_list_rcyl);
        // Waits for all five server songs to arrive.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        MusicAdapter adapter = (MusicAdapter) list.getAdapter();
        MusicItem river = null;
        for (MusicItem item : adapter.snapshot()) {
            // Registers each song's address as 1000 ms long, so previews can prepare and play to
            // completion.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            if (item.getName().equals("Slow River")) river = item;
        }
        firstRow(list).findViewById(R.id.check_btn).performClick();
        // Two seconds covers the 1000 ms preview, so it has completed before the second row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the preview plays to its end
        list.getChildAt(1).findViewById(R.id.check_btn).performClick();
        // Starting the second preview must have released the first player, which leaves it in the
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        Field listener = MusicAdapter.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // Reads the adapter's private listener by reflection, so crafted items the list never
        // shows can go through the pick path.
        MusicAdapter.MusicClickListener pick = (MusicAdapter.MusicClickListener) listener.get(adapter);
        String name = "Cut short " + System.nanoTime();
        // The file a successful download would keep. Every failed attempt must leave it absent.
        File kept = new File(new PermanentPreferences().getPath() + "/.Audio", name + ".mp3");
        // no address, a file the server does not have, a transfer that breaks off
        for (String path : new String[]{"no address", river.getPath().replaceAll("[^/]+$", "none.mp3"), brokenOff()}) {
            // Counts toasts before each pick, so a new toast is seen even when its text matches
            // the previous one.
            int toasts = ShadowToast.shownToastCount();
            pick.onItemClick(song(path, name));
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertFalse(path, a.isFinishing());
            assertFalse(path, kept.exists());
        }
        pick.onItemClick(song(river.getPath(), name)); // picked again, it downloads whole
        // Expects 30 seconds within 0.2, so the handed-back file must be the whole song and not a
        // partial download.
        assertEquals(30.0, VideoMakingTest.seconds(picked(a)), 0.2);
    }

    @Test
    public void serverSongsListSearchNarrowsAndThePickedSongPlays() throws Exception {
        DiscoverMusicActivity a = Robolectric.buildActivity(DiscoverMusicActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.music_list_rcyl);
        waitFor(() -> list.getAdapter().getItemCount() == 5); // all the server's songs, paged till the end
        ((EditText) a.findViewById(R.id.search_view)).setText("river");
        // Lower-case river must match Slow River, so the search has to ignore case.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = firstRow(list);
        assertEquals("Slow River", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        // Clicking the row itself, rather than its preview button, picks the song.
        row.performClick();
        assertEquals(30.0, VideoMakingTest.seconds(picked(a)), 0.2);
    }

    @Test
    public void theFilteredRowShownIsTheSongCutAndHandedBack() throws Exception {
        Songs.mp3 = song(".mp3").getAbsolutePath();
        Songs.m4a = song(".m4a").getAbsolutePath();
        // Registers Songs under the media authority, so the screen's media queries reach it.
        Robolectric.setupContentProvider(Songs.class, "media");
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MyMusicActivity a = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.my_music_list_rcyl);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // the .wav is left out
        ((EditText) a.findViewById(R.id.search_view)).setText("OTHER");
        waitFor(() -> {
            // Each poll advances 300 ms of main-looper time, so work the search posts with a delay
            // can run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            return list.getAdapter().getItemCount() == 1;
        });
        View row = firstRow(list);
        assertEquals("other.m4a", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        row.performClick();

        // Finds the trim sheet through its seek bar and takes the root view, so the sheet's other
        // views can be looked up.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.range_seekbar).getRootView();
        assertEquals("other.m4a", ((TextView) sheet.findViewById(R.id.song_name)).getText().toString());
        AudioRangeSeekBar range = sheet.findViewById(R.id.range_seekbar);
        players.get(players.size() - 1).invokePreparedListener(); // a device reports a prepare() so too
        range.setRightProgress(3000);
        // The range 1000 to 3000 ms selects two seconds, the length checked on the handed-back
        // cut.
        range.setLeftProgress(1000);
        sheet.findViewById(R.id.btn_use).performClick();
        waitFor(() -> { // the cut is handed back a second after FFmpeg ends
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return a.isFinishing();
        });
        String cut = picked(a);
        // The cut keeps the picked song's file name, other.m4a.
        assertEquals("other.m4a", new File(cut).getName());
        assertEquals(2.0, VideoMakingTest.seconds(cut), 0.2);
    }

    @Test
    public void everyPlayerIsReleasedAndTheTrimSheetTicksOnceASecond() throws Exception {
        Songs.mp3 = song(".mp3").getAbsolutePath();
        Songs.m4a = song(".m4a").getAbsolutePath();
        Robolectric.setupContentProvider(Songs.class, "media");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<MyMusicActivity> screen = Robolectric.buildActivity(MyMusicActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.my_music_list_rcyl);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        firstRow(list).findViewById(R.id.check_btn).performClick(); // a preview, still preparing
        list.getChildAt(1).findViewById(R.id.check_btn).performClick();
        // A preview clicked while still preparing must also be released when the next preview
        // starts.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        list.getChildAt(0).performClick(); // the trim sheet of the first song plays
        // The newest player belongs to the trim sheet. It is marked prepared by hand so playback
        // and the ticking start.
        ShadowMediaPlayer sheetPlayer = players.get(players.size() - 1);
        sheetPlayer.invokePreparedListener();
        TextView position = ShadowDialog.getLatestDialog().findViewById(R.id.textStart);
        List<String> shown = new ArrayList<>();
        position.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Records every text except 00:00, so only ticks after the start are kept.
            @Override public void afterTextChanged(Editable s) { if (!s.toString().equals("00:00")) shown.add(s.toString()); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds of looper time must show 00:01, 00:02 and 00:03 in order. A duplicated tick
        // would shift the first three entries and fail.
        assertEquals("[00:01, 00:02, 00:03]", shown.subList(0, 3).toString()); // each second shown once

        screen.destroy(); // as a rotation does, with the sheet open
        // Destroying the activity must release the sheet's player as well.
        assertEquals(ShadowMediaPlayer.State.END, sheetPlayer.getState());
    }
}
