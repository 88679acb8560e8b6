package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * IM聊天详情界面操作定制: bound in CustomSampleHelper.initCustom, with the SDK's defaults.
 */
public class ChattingOperationCustomSample extends BaseAdvice {
    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }
}
