// Stand-in for the Alibaba IM SDK's advice binder (not served by any registry); keeps the bindings in a map; see README.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> sBindings =
            new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    /** A later binding for the same pointcut replaces the earlier one. */
    public static synchronized void bindAdvice(PointCutEnum pointcut, Class<?> adviceClass) {
        sBindings.put(pointcut, adviceClass);
    }

    /** null when nothing is bound. */
    public static synchronized Class<?> getAdviceClass(PointCutEnum pointcut) {
        return sBindings.get(pointcut);
    }
}
