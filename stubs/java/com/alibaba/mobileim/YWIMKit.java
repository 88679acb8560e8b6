// Stand-in for the Alibaba IM SDK's per-account kit (not served by any registry); see README.
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWProfileCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utils.IYWCacheService;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one account's login state, settings and tribe message list in memory only. Unlike the
 * SDK's login, which checks the credentials with its server and can fail through onError, this
 * login ignores userId and password and always posts onSuccess. clearCache clears nothing and
 * still reports success.
 */
public class YWIMKit {
    private final String userId;
    private final String appKey;
    private final List<YWMessage> tribeSystemMessages = new ArrayList<YWMessage>();
    private volatile YWLoginState loginState = YWLoginState.idle;
    private boolean enableNotification;
    private IYWProfileCallback userProfileCallback;

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(String userId, String password, IWxCallback callback) {
            YWAPI.addLoginAccount(getLongId());
            loginState = YWLoginState.success;
            postSuccess(callback);
        }

        @Override
        public void logout(IWxCallback callback) {
            YWAPI.removeLoginAccount(getLongId());
            loginState = YWLoginState.idle;
            postSuccess(callback);
        }

        @Override
        public YWLoginState getLoginState() {
            return loginState;
        }
    };

    private final IYWCacheService cacheService = new IYWCacheService() {
        @Override
        public void clearCache(IWxCallback callback) {
            postSuccess(callback);
        }
    };

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWCacheService getCacheService() {
        return cacheService;
    }

    /** Opens the chat screen for this account (built with SysUtil's application). */
    public Intent getConversationActivityIntent() {
        Intent intent = new Intent(SysUtil.getApplication(), WxChattingActvity.class);
        intent.putExtra("user_context", new UserContext(userId, appKey));
        return intent;
    }

    /** The kit's own list, empty at first; callers may add to it. */
    public List<YWMessage> getTribeSystemMessages() {
        return tribeSystemMessages;
    }

    public void setEnableNotification(boolean enable) {
        enableNotification = enable;
    }

    public boolean isEnableNotification() {
        return enableNotification;
    }

    public void setUserProfileCallback(IYWProfileCallback callback) {
        userProfileCallback = callback;
    }

    public IYWProfileCallback getUserProfileCallback() {
        return userProfileCallback;
    }

    private String getLongId() {
        return appKey + YWAPI.LONG_ID_SEPARATOR + userId;
    }

    private static void postSuccess(final IWxCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
