// Stand-in for the Aliyun push SDK's service factory (not served by any registry); see README.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService sService;

    /** Creates the push service once; must come before getCloudPushService. */
    public static synchronized void init(Context context) {
        if (sService == null) {
            sService = new CloudPushService(context);
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        return sService;
    }
}
