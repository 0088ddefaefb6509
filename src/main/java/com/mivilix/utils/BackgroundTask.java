/*
 * Subclasses fill in both steps. execute queues the work on one cached pool shared by all tasks,
 * and onPostExecute is posted only after doInBackground returns.
 */
package com.mivilix.utils;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, then onPostExecute on the activity's main thread.
 */
public abstract class BackgroundTask {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        executor.execute(() -> {
            doInBackground();
            // If doInBackground throws, this line is never reached and onPostExecute does not run.
            activity.runOnUiThread(this::onPostExecute);
        });
    }
}
