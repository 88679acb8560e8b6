// Stand-in for the Alibaba IM SDK's customisation pointcut (not served by any registry); see README.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
