// Stand-in for the Alibaba IM SDK's global configuration advice (not served by any registry); see README.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

public abstract class YWSDKGlobalConfig extends BaseAdvice {
    public YWSDKGlobalConfig(Pointcut pointcut) {
        super(pointcut);
    }

    public boolean enableTheTribeAtRelatedCharacteristic() {
        return false;
    }

    public boolean enableAutoLogin() {
        return false;
    }

    public boolean enableBlackList() {
        return false;
    }

    public boolean enableCompressContactHead() {
        return false;
    }

    public boolean enableInputStatus() {
        return false;
    }

    public boolean enableMsgReadStatus() {
        return false;
    }

    public boolean enableConversationDraft() {
        return false;
    }

    /** Seconds between re-fetches of the own profile. */
    public long getReadyProfileReUpdateTimeGap() {
        return 0;
    }
}
