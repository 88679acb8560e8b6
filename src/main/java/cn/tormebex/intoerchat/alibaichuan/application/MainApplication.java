/*
 * Initializes the Alibaba SDKs once per process. onCreate first records the application context
 * and returns early inside the TCMSService process. In the main process it initializes the YW SDK,
 * registers the cloud push channel, configures MediaService, and starts an asynchronous SDK init
 * whose success callback publishes mediaService and sets intiFlag. Other code reaches the context
 * through getContext and must check intiFlag before using mediaService.
 */
package cn.tormebex.intoerchat.alibaichuan.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.tormebex.intoerchat.sample.InitHelper;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.wxlib.util.SysUtil;

public class MainApplication extends Application {
    public static final String DEFAULT_APPKEY = "YOUR_APPKEY";
    public static final String NAMESPACE = "intoer";
    /**
     * Set true only by the asyncInit success callback; while it is false, mediaService is still
     * null, and a failed init leaves both unchanged.
     */
    public static boolean intiFlag = false;
    public static MediaService mediaService;
    /**
     * Debug TAG
     */
    private static final String TAG = "IntoerChat";

    /**
     * Assigned before the process check, so getContext also works in the TCMSService process; it
     * returns null until onCreate has run.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlibabaSDK.turnOnDebug();
        if (mustRunFirstInsideApplicationOnCreate()) {
            // TCMSService进程中不执行主进程的初始化
            return;
        }

        /*
         * SDK 初始化
         */
        InitHelper.initYWSDK(this);
        /*
         * 初始化阿里云推送通道
         */
        initCloudChannel(this);
        /*
         * 启用 httpdns
         */
        MediaService.enableHttpDNS();
        /*
         * 打开日志
         */
        MediaService.enableLog();

        // Completes later through the callback, so onCreate returns before mediaService is
        // available.
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "AlibabaSDK   onSuccess");
                mediaService = AlibabaSDK.getService(MediaService.class);
                intiFlag = true;
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "AlibabaSDK onFailure  msg:" + message + " code:" + code);
            }
        });
    }

    /**
     * 设置SysUtil的Application并保存Context，返回当前是否为TCMSService进程。
     */
    private boolean mustRunFirstInsideApplicationOnCreate() {
        // 必须的初始化
        SysUtil.setApplication(this);
        sContext = getApplicationContext();
        // 必须判断whatProcess,TCMSService进程里不需要执行业务主进程的代码
        if (SysUtil.isTCMSServiceProcess(sContext)) {
            // Returning true here stops onCreate before any push, media or SDK initialization for
            // this process.
            return true;
        }
        return false;
    }

    // 初始化阿里云推送服务
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The registration result arrives asynchronously and is only logged; a failure does not
        // stop the rest of onCreate.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
