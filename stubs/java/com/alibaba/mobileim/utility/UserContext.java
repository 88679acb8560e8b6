// Stand-in for the Alibaba IM SDK's user context (not served by any registry); see README.
package com.alibaba.mobileim.utility;

import java.io.Serializable;

public class UserContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String appKey;

    public UserContext(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }
}
