/*
 * Holds shared helpers for media work: a cached thread pool, the camera folder path under the
 * public DCIM directory, and a video frame grabber.
 */
package cn.tormebex.intoerchat.alibaichuan.application;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.FileDescriptor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {
    static final String TAG = "Utils";
    public static final ExecutorService SERVICE = Executors.newCachedThreadPool();
    public static final String DIRECTORY;

    static {
        String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        DIRECTORY = DCIM + "/Camera";
    }

    /**
     * A non-null filePath wins and fd is then ignored; time is the frame position in microseconds.
     * Any failure is swallowed and yields null, and the retriever is released in every case.
     */
    public static Bitmap createVideoThumbnail(String filePath, FileDescriptor fd, long time) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (filePath != null) {
                retriever.setDataSource(filePath);
            } else {
                retriever.setDataSource(fd);
            }
            bitmap = retriever.getFrameAtTime(time);
        } catch (Throwable ex) {
            // 取帧失败时返回已得到的结果（可能为null）
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

}
