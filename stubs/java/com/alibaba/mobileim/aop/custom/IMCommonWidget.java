// Stand-in for the Alibaba IM SDK's common widget advice (not served by any registry); see README.
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;

public abstract class IMCommonWidget extends BaseAdvice {
    public IMCommonWidget(Pointcut pointcut) {
        super(pointcut);
    }

    /** true when the toast was shown here. */
    public boolean showCustomToast(Context context, String info, int showTime) {
        return false;
    }

    /** null for no custom dialog. */
    public AlertDialog getCustomDialog(Context context, int dialogType, IYWAlertParams dialogParams,
                                       YWConversation conversation, YWMessage message) {
        return null;
    }

    public boolean needHidePullToRefreshView(Activity activity, YWConversation conversation, int type) {
        return false;
    }
}
