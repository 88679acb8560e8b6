// Stand-in for the Alibaba IM SDK's profile callback (not served by any registry); see README.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;

public interface IYWProfileCallback {
    YWProfileInfo getUserProfileInfo(String userId, String appKey);
}
