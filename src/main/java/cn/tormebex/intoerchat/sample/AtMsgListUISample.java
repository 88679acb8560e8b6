package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * @消息列表界面定制: bound in CustomSampleHelper.initCustom, with the SDK's defaults.
 */
public class AtMsgListUISample extends BaseAdvice {
    public AtMsgListUISample(Pointcut pointcut) {
        super(pointcut);
    }
}
