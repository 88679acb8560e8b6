// Stand-in for the Alibaba media service (not served by any registry); stores and loads through http://media.example/; see README.
package com.alibaba.sdk.android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.media.imageloader.ImageInfo;
import com.alibaba.sdk.android.media.imageloader.ImageLoaderTask;
import com.alibaba.sdk.android.media.imageloader.ImageOptions;
import com.alibaba.sdk.android.media.imageloader.LoaderOptions;
import com.alibaba.sdk.android.media.imageloader.LoadingListener;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads with a plain HTTP PUT to one fixed host and loads images with a plain GET, each on a new
 * thread, with the listener called on the main thread. The SDK's service stores files in its own
 * cloud storage instead, and this stub ignores every options argument.
 */
public class MediaService {
    private static final String TAG = "MediaService";
    private static final String BASE_URL = "http://media.example/";
    private static final AtomicInteger sTaskCounter = new AtomicInteger();

    /**
     * Only writes a log line here, whereas the SDK's call switches its requests to HTTP DNS
     * resolution.
     */
    public static void enableHttpDNS() {
        Log.d(TAG, "enableHttpDNS");
    }

    public static void enableLog() {
        Log.d(TAG, "enableLog");
    }

    /** PUTs data to http://media.example/dir/name in the background; the listener hears on the main thread. */
    public String upload(final byte[] data, String name, String dir, UploadOptions options,
                         final UploadListener listener) {
        final String taskId = "upload-" + sTaskCounter.incrementAndGet();
        final String url = BASE_URL + dir + "/" + name;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    if (code < 200 || code >= 300) {
                        error = "HTTP " + code;
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final String message = error;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onUploadComplete(new UploadTask(taskId, new UploadTask.Result(url)));
                        } else {
                            Log.e(TAG, "upload " + url + " failed: " + message);
                            listener.onUploadFailed(new UploadTask(taskId, null), new FailReason(message));
                        }
                    }
                });
            }
        }).start();
        return taskId;
    }

    /** The url itself: loadImage fetches it as it is. */
    public String getImageUri(String url, ImageOptions options) {
        return url;
    }

    /** GETs uri in the background and decodes it; the listener hears on the main thread. */
    public String loadImage(final String uri, LoaderOptions options, final LoadingListener listener) {
        final String taskId = "load-" + sTaskCounter.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                    int code = conn.getResponseCode();
                    if (code != 200) {
                        error = "HTTP " + code;
                    } else {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        byte[] data = bytes.toByteArray();
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap == null) {
                            error = "cannot decode image";
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final Bitmap result = bitmap;
                final String message = error;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onLoadingComplete(new ImageLoaderTask(taskId, new ImageInfo(result)));
                        } else {
                            Log.e(TAG, "load " + uri + " failed: " + message);
                            listener.onLoadingFailed(new ImageLoaderTask(taskId, new ImageInfo(null)), message);
                        }
                    }
                });
            }
        }).start();
        return taskId;
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
