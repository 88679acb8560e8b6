// Stand-in for the Alibaba IM SDK's account info utility (not served by any registry); see README.
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.YWAPI;

public class AccountInfoTools {
    /** The appKey part of a long id appKey:userId; "" when there is no separator. */
    public static String getAppkeyFromUserId(String longUserId) {
        int i = longUserId.indexOf(YWAPI.LONG_ID_SEPARATOR);
        return i < 0 ? "" : longUserId.substring(0, i);
    }
}
