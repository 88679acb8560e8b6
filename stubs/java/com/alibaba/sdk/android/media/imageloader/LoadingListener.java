// Stand-in for the Alibaba media service's image loading listener (not served by any registry); see README.
package com.alibaba.sdk.android.media.imageloader;

public interface LoadingListener {
    void onLoadingFailed(ImageLoaderTask loaderTask, String failMessage);

    void onLoadingComplete(ImageLoaderTask loaderTask);
}
