// Stand-in for the Alibaba IM SDK's alert dialog parameters (not served by any registry); see README.
package com.alibaba.mobileim.fundamental.widget;

public interface IYWAlertParams {
}
