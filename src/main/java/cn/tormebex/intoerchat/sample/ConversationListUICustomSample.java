package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * IM会话列表界面定制: bound in CustomSampleHelper.initCustom, with the SDK's defaults.
 */
public class ConversationListUICustomSample extends BaseAdvice {
    public ConversationListUICustomSample(Pointcut pointcut) {
        super(pointcut);
    }
}
