// Stand-in for the Alibaba media service's image loading task (not served by any registry); see README.
package com.alibaba.sdk.android.media.imageloader;

public class ImageLoaderTask {
    private final String taskId;
    private final ImageInfo imageInfo;

    public ImageLoaderTask(String taskId, ImageInfo imageInfo) {
        this.taskId = taskId;
        this.imageInfo = imageInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }
}
