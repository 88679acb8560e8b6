// Stand-in for the Alibaba (Baichuan) SDK's entry point (not served by any registry); see README.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;

public class AlibabaSDK {
    private static final String TAG = "AlibabaSDK";
    private static MediaService sMediaService;

    public static void turnOnDebug() {
        Log.d(TAG, "turnOnDebug");
    }

    /** Creates the media service once and reports success on the main thread. */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        synchronized (AlibabaSDK.class) {
            if (sMediaService == null) {
                sMediaService = new MediaService();
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The media service for MediaService.class (null before asyncInit), null for anything else. */
    public static synchronized <T> T getService(Class<T> clazz) {
        if (clazz == MediaService.class) {
            return clazz.cast(sMediaService);
        }
        return null;
    }
}
