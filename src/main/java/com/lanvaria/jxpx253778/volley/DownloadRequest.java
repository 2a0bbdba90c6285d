/*
 * Fetches a URL with a GET and saves the body to a given path. Volley hands the whole body to
 * parseNetworkResponse off the main thread, which writes it out in 4096-byte chunks, posts
 * progress after each chunk, and yields the path as the success value that StringRequest passes to
 * the listener; a write failure becomes a VolleyError.
 */
package com.lanvaria.jxpx253778.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件下载请求：把返回内容写到downloadPath，返回该路径
 */
public class DownloadRequest extends StringRequest {

    private static final int BUFFER_SIZE = 4096;

    private final String downloadPath;
    /**
     * Progress is posted through this main-looper handler because parseNetworkResponse does not
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressListener progressListener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.downloadPath = downloadPath;
        setShouldCache(false);
    }

    public void setOnProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Progress counts bytes written to disk from a body already received; e.g. 10000 bytes
        // reports 4096, 8192 and 10000 of 10000, and an empty body creates an empty file with no
        // progress.
        final long total = response.data.length;
        try (FileOutputStream out = new FileOutputStream(downloadPath)) {
            for (int offset = 0; offset < total; offset += BUFFER_SIZE) {
                int count = (int) Math.min(BUFFER_SIZE, total - offset);
                out.write(response.data, offset, count);
                // Kept final so the Runnable captures this chunk's count, not a later one.
                final long written = offset + count;
                if (progressListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onProgress(written, total);
                        }
                    });
                }
            }
        } catch (IOException e) {
            return Response.error(new VolleyError(e));
        }
        return Response.success(downloadPath, HttpHeaderParser.parseCacheHeaders(response));
    }
}
