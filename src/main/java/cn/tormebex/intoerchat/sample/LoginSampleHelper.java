package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;

/**
 * Holds the IMKit of the account that logs in and logs it in through the kit's login service.
 */
public class LoginSampleHelper {
    private static LoginSampleHelper sInstance = new LoginSampleHelper();

    private YWIMKit mIMKit;
    private YWLoginState mAutoLoginState = YWLoginState.idle;

    public static LoginSampleHelper getInstance() {
        return sInstance;
    }

    public void initIMKit(String userId, String appKey) {
        mIMKit = YWAPI.getIMKitInstance(userId, appKey);
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }

    /**
     * initIMKit must have run for this userId; the callback arrives on the main thread.
     */
    public void login_Sample(String userId, String password, String appKey, IWxCallback callback) {
        mIMKit.getLoginService().login(userId, password, callback);
    }

    public void setAutoLoginState(YWLoginState state) {
        mAutoLoginState = state;
    }
}
