package cn.tormebex.intoerchat.sample;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * 联系人界面操作定制: bound in CustomSampleHelper.initCustom, with the SDK's defaults.
 */
public class ContactsOperationCustomSample extends BaseAdvice {
    public ContactsOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }
}
