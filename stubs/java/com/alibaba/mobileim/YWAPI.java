// Stand-in for the Alibaba IM SDK's entry point (not served by any registry); keeps the kits and the logged-in accounts; see README.
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.channel.util.YWLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWAPI {
    /** Joins appKey and userId into a long account id; AccountUtils and AccountInfoTools split on it. */
    public static final String LONG_ID_SEPARATOR = ":";

    private static final Map<String, YWIMKit> sKits = new HashMap<String, YWIMKit>();
    private static final List<String> sLoginAccounts = new ArrayList<String>();

    public static void init(Application application, String appKey) {
        YWLog.i("YWAPI", "init appKey=" + appKey);
    }

    /** One kit per (userId, appKey), made on first request. */
    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String longId = appKey + LONG_ID_SEPARATOR + userId;
        YWIMKit kit = sKits.get(longId);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            sKits.put(longId, kit);
        }
        return kit;
    }

    /** Long ids (appKey:userId) of the logged-in accounts, in login order; a copy. */
    public static synchronized List<String> getLoginAccountList() {
        return new ArrayList<String>(sLoginAccounts);
    }

    static synchronized void addLoginAccount(String longId) {
        if (!sLoginAccounts.contains(longId)) {
            sLoginAccounts.add(longId);
        }
    }

    static synchronized void removeLoginAccount(String longId) {
        sLoginAccounts.remove(longId);
    }
}
