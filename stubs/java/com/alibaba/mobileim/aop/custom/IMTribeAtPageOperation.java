// Stand-in for the Alibaba IM SDK's group @-message page advice (not served by any registry); see README.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWMessage;

public abstract class IMTribeAtPageOperation extends BaseAdvice {
    public IMTribeAtPageOperation(Pointcut pointcut) {
        super(pointcut);
    }

    public Class getChattingActivityClass() {
        return null;
    }

    public Intent getStartChatActivityIntent(Context context, String appKey, String userId, YWMessage atMessage) {
        return null;
    }
}
