package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * 选择@成员界面定制: bound in CustomSampleHelper.initCustom, with the SDK's defaults.
 */
public class SelectTribeAtMemberSample extends BaseAdvice {
    public SelectTribeAtMemberSample(Pointcut pointcut) {
        super(pointcut);
    }
}
