package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * 发送@消息详情界面定制: bound in CustomSampleHelper.initCustom, with the SDK's defaults.
 */
public class SendAtMsgDetailUISample extends BaseAdvice {
    public SendAtMsgDetailUISample(Pointcut pointcut) {
        super(pointcut);
    }
}
