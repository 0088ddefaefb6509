package com.mivilix.recorder.model;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The clips of one recording session, in recording order. Each clip keeps its file, its speed and
 * its length; the clip paths are the files that the final join reads, and the speed pass swaps
 * each entry for its re-timed file.
 */
public class ClipSession {

    /**
     * The two lists need not match: a clip's path joins clipPaths only when it is saved, and the
     * speed pass may swap its entries for other files.
     */
    private final List<Clip> clips = new ArrayList<>();
    private final List<String> clipPaths = new ArrayList<>();

    public static class Clip {
        /** Set by the first tap on delete: the clip is marked and drawn as such until removed. */
        public boolean selected;
        private final String path;
        private float speed = 1.0f;
        private final long startTime;
        /**
         * -1 means the length is not fixed yet, so it keeps running from startTime. 0 counts as
         * fixed.
         */
        private long duration = -1;
        private boolean saved;

        Clip(String path) {
            this.path = path;
            // elapsedRealtime is monotonic, so changes to the wall clock do not stretch a clip.
            this.startTime = SystemClock.elapsedRealtime();
        }

        public String getPath() {
            return path;
        }

        public float getSpeed() {
            return speed;
        }

        public Clip setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        /** The time since recording of this clip started, or its fixed length once set. */
        public long getElapsedTime() {
            return duration >= 0 ? duration : SystemClock.elapsedRealtime() - startTime;
        }

        /** Fixes the clip's length in ms, once its recording has stopped. */
        public void setDuration(long duration) {
            this.duration = duration;
        }

        /**
         * Same as getElapsedTime: a clip still recording reports its time so far.
         */
        public long getDuration() {
            return getElapsedTime();
        }
    }

    /** Starts a clip that is recorded into path; its time runs from now. */
    public Clip addClip(String path) {
        Clip clip = new Clip(path);
        clips.add(clip);
        return clip;
    }

    public List<Clip> getClips() {
        return clips;
    }

    public int getClipCount() {
        return clips.size();
    }

    public Clip getLastClip() {
        return clips.isEmpty() ? null : clips.get(clips.size() - 1);
    }

    /** The length of all clips in ms, the running clip included. */
    public int getTotalDuration() {
        long total = 0;
        for (Clip clip : clips) {
            total += clip.getDuration();
        }
        // The sum is kept in a long and cut to int at the end. Integer.MAX_VALUE ms is about 24.8
        // days.
        return (int) total;
    }

    /** Where the last clip starts on the timeline of the music or video played along. */
    public long getPlayerPosition() {
        long position = 0;
        // Every clip but the last is counted. For example, clips of 3000 and 2000 ms followed by a
        // running one give 5000.
        for (int i = 0; i < clips.size() - 1; i++) {
            position += clips.get(i).getDuration();
        }
        return position;
    }

    /**
     * Records the finished clip: its file joins the clip paths once, so a second stop without a
     * new clip adds nothing.
     */
    public void saveSession(Context context, ClipSession session) {
        // Only the last clip of the given session is looked at. An earlier clip that was never
        // saved is not added here.
        Clip clip = session.getLastClip();
        if (clip != null && !clip.saved) {
            clip.saved = true;
            session.clipPaths.add(clip.getPath());
        }
    }

    public void removeClip(Clip clip, boolean deleteFile) {
        clips.remove(clip);
        // List.remove drops the first equal entry only. If the path is absent, for example after
        // the speed pass swapped it, clipPaths is unchanged.
        clipPaths.remove(clip.getPath());
        if (deleteFile) {
            new File(clip.getPath()).delete();
        }
    }

    public List<String> getClipPaths() {
        return clipPaths;
    }

    public void addClipPath(String path) {
        clipPaths.add(path);
    }

    public void removeClipPath(String path) {
        clipPaths.remove(path);
    }

    /**
     * Moves the session's one finished file (the last clip path) to path and returns path. If the
     * move fails, the file stays where it is and its own path is returned.
     */
    public String exportTo(String path) {
        // With no clip paths nothing is moved, yet path is returned.
        if (clipPaths.isEmpty()) {
            return path;
        }
        String source = clipPaths.get(clipPaths.size() - 1);
        // renameTo may fail across file systems. The source then stays listed and its path is
        // returned.
        if (new File(source).renameTo(new File(path))) {
            clipPaths.set(clipPaths.size() - 1, path);
            return path;
        }
        return source;
    }
}
