// Stand-in for the Alibaba IM SDK's callback (not served by any registry); see README.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
