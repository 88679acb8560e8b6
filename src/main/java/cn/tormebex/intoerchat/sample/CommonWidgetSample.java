package cn.tormebex.intoerchat.sample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMCommonWidget;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.IYWAlertParams;

/**
 * IMCommonWidget开放通用窗体相关功能
 * <br>
 * 您需要显式的配置此point cut 才能实现自定义展现
 *
 */
public class CommonWidgetSample extends IMCommonWidget {
    public CommonWidgetSample(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * 展现自定义的toast
     * <br>
     * 返回true并且自定义toast展现的内容，SDK 在遇到展现toast 的地方不会展现原来的toast，而是会显示您自定义的toast
     * @param context context
     * @param info 需要展现的文字内容
     * @param showTime toast 的显示时长
     * @return 返回true，表示自定义toast
     */
    @Override
    public boolean showCustomToast(Context context, String info, int showTime) {
        Toast toast = Toast.makeText(context, info,
                showTime);
        // Centred with zero offset instead of the platform's default toast position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // Returning true tells the SDK the toast was handled here, so it shows this one in place
        // of its own.
        return true;
    }

    /**
     * getCustomDialog
     * @param context
     * @param dialogType dialog类型
     * @param dialogParams dialog属性参数，里面包含显示的标题、文字等信息
     * @param conversation dialog关联的conversation
     * @param message dialog需要显示的msg
     * @return dialog
     */
    @Override
    public AlertDialog getCustomDialog(Context context, int dialogType, IYWAlertParams dialogParams, YWConversation conversation, YWMessage message) {
        // Returns null for every dialogType, so no custom dialog is supplied.
        return null;
    }

    /**
     * needHidePullToRefreshView
     *
     * @param activity    当前的Activity
     * @param conversation 当前会话
     * @param type        pull to refresh type
     * @return is hide
     */
    @Override
    public boolean needHidePullToRefreshView(Activity activity, YWConversation conversation, int type) {
        // Always false, so this hook never asks for the pull-to-refresh view to be hidden.
        return false;
    }
}
