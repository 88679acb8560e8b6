// Stand-in for the Alibaba media service's image options (not served by any registry); see README.
package com.alibaba.sdk.android.media.imageloader;

public class ImageOptions {
    private final int width;
    private final int height;

    private ImageOptions(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
