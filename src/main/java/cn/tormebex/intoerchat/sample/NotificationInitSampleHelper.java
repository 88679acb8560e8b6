package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * 通知栏定制, bound to NOTIFICATION_POINTCUT. init() turns on message notifications for the
 * account whose IMKit Login has just made.
 */
public class NotificationInitSampleHelper extends BaseAdvice {
    public NotificationInitSampleHelper(Pointcut pointcut) {
        super(pointcut);
    }

    public static void init() {
        LoginSampleHelper.getInstance().getIMKit().setEnableNotification(true);
    }
}
