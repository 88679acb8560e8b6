// Stand-in for the Alibaba (Baichuan) SDK's init callback (not served by any registry); see README.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
