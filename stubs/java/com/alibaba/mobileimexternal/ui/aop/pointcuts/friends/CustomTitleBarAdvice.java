// Stand-in for the Alibaba IM SDK's friends title bar advice (not served by any registry); see README.
package com.alibaba.mobileimexternal.ui.aop.pointcuts.friends;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

public interface CustomTitleBarAdvice {
    View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater);
}
