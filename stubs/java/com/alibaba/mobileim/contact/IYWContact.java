// Stand-in for the Alibaba IM SDK's contact (not served by any registry); see README.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();
}
