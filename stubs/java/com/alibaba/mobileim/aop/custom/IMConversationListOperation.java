// Stand-in for the Alibaba IM SDK's conversation list operation advice (not served by any registry); see README.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public abstract class IMConversationListOperation extends BaseAdvice {
    public IMConversationListOperation(Pointcut pointcut) {
        super(pointcut);
    }

    /** null keeps the default head. */
    public String getConversationHeadPath(Fragment fragment, YWConversation conversation) {
        return null;
    }

    /** 0 keeps the default head image. */
    public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
        return 0;
    }

    /** true when the click was handled here. */
    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
        return false;
    }
}
