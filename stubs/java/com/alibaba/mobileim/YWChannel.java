// Stand-in for the Alibaba IM SDK's channel (not served by any registry); network state from ConnectivityManager; see README.
package com.alibaba.mobileim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.wxlib.util.SysUtil;

public class YWChannel {
    private static final YWChannel sInstance = new YWChannel();
    private final NetWorkState netWorkState = new NetWorkState();

    public static YWChannel getInstance() {
        return sInstance;
    }

    public NetWorkState getNetWorkState() {
        return netWorkState;
    }

    public static class NetWorkState {
        /** True when there is no active network or it is not connected (asked on every call). */
        public boolean isNetWorkNull() {
            ConnectivityManager cm = (ConnectivityManager) SysUtil.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null || !info.isConnected();
        }
    }
}
