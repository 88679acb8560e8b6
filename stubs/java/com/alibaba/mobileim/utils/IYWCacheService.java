// Stand-in for the Alibaba IM SDK's cache service (not served by any registry); see README.
package com.alibaba.mobileim.utils;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWCacheService {
    void clearCache(IWxCallback callback);
}
