// Stand-in for the Alibaba IM SDK's account id utility (not served by any registry); see README.
package com.alibaba.mobileim.channel.util;

import com.alibaba.mobileim.YWAPI;

public class AccountUtils {
    /** The userId part of a long id appKey:userId; an id without the separator comes back as it is. */
    public static String getShortUserID(String longUserId) {
        int i = longUserId.indexOf(YWAPI.LONG_ID_SEPARATOR);
        return i < 0 ? longUserId : longUserId.substring(i + YWAPI.LONG_ID_SEPARATOR.length());
    }
}
