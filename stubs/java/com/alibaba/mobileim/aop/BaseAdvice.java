// Stand-in for the Alibaba IM SDK's advice base class (not served by any registry); see README.
package com.alibaba.mobileim.aop;

public abstract class BaseAdvice {
    private final Pointcut pointcut;

    public BaseAdvice(Pointcut pointcut) {
        this.pointcut = pointcut;
    }

    public Pointcut getPointcut() {
        return pointcut;
    }
}
