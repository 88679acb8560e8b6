package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * IM聊天详情界面定制: bound in CustomSampleHelper.initCustom, with the SDK's defaults.
 */
public class ChattingUICustomSample extends BaseAdvice {
    public ChattingUICustomSample(Pointcut pointcut) {
        super(pointcut);
    }
}
