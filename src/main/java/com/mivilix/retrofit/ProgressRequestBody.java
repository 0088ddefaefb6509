/*
 * Streams a file as an OkHttp request body in 2048-byte chunks and reports upload progress as a
 * percentage to a listener on the main thread. writeTo reads the file, posts a ProgressRunnable
 * for each chunk to a main-looper Handler, then writes that chunk to the sink, and contentLength
 * reports the file size.
 */
package com.mivilix.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    public  interface ProgressListener{
        void onProgress(int percent);
    }
    private File file;
    private String mediaSubtype;
    private ProgressListener listener;
    public ProgressRequestBody(File file, String mediaSubtype, ProgressListener listener){
        this.mediaSubtype = mediaSubtype;
        this.file = file;
        this.listener = listener;
    }
    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaSubtype+"/*");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long max = file.length();
        int bufferSize = 2048;
        byte[] buf= new byte[bufferSize];
        long written = 0;
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            Handler handler = new Handler(Looper.getMainLooper());
            while ((read = in.read(buf)) != -1) {

                // update progress on UI thread
                handler.post(new ProgressRunnable(written,max));

                written += read;
                sink.write(buf, 0 , read);
            }
        } finally {
            in.close();
        }
    }

    private class ProgressRunnable implements Runnable {
        private long startBytes;
         public ProgressRunnable(long startBytes, long totalBytes) {
             this.startBytes = startBytes;
             this.totalBytes = totalBytes;
        }

        private long totalBytes;

        @Override
        public void run() {
            listener.onProgress((int) (100*startBytes/totalBytes));
        }
    }
}
