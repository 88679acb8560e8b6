// Stand-in for the Alibaba media service's loaded image (not served by any registry); see README.
package com.alibaba.sdk.android.media.imageloader;

import android.graphics.Bitmap;

public class ImageInfo {
    private final Bitmap bitmap;

    public ImageInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
