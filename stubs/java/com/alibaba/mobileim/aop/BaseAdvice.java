// Stand-in for the Alibaba IM SDK's advice base class (not served by any registry); see README.
package com.alibaba.mobileim.aop;

public abstract class BaseAdvice {
    public BaseAdvice(Pointcut pointcut) {
    }
}
