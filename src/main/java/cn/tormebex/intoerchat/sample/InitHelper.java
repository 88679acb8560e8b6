package cn.tormebex.intoerchat.sample;

import android.app.Application;
import android.text.TextUtils;

import cn.tormebex.intoerchat.alibaichuan.application.MainApplication;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.utility.IMPrefsTools;

/**
 * IM SDK set-up, run once from MainApplication.onCreate in the main process.
 */
public class InitHelper {

    public static void initYWSDK(Application application) {
        YWAPI.init(application, MainApplication.DEFAULT_APPKEY);
        CustomSampleHelper.initCustom();

        // With auto login on, the account that Login saved (Login.saveLoginInfoToLocal's keys) gets
        // its IMKit again at start, so a user who reaches FragmentTabs from Welcome can log out.
        String userId = IMPrefsTools.getStringPrefs(application, "userId");
        if (YWSDKGlobalConfigSample.getInstance().enableAutoLogin() && !TextUtils.isEmpty(userId)) {
            LoginSampleHelper.getInstance().initIMKit(userId, IMPrefsTools.getStringPrefs(application, "appkey"));
        }
    }
}
