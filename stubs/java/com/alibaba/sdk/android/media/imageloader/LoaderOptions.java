// Stand-in for the Alibaba media service's loader options (not served by any registry); see README.
package com.alibaba.sdk.android.media.imageloader;

public class LoaderOptions {
    private final Object tag;

    private LoaderOptions(Builder builder) {
        this.tag = builder.tag;
    }

    public static class Builder {
        private Object tag;

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public LoaderOptions build() {
            return new LoaderOptions(this);
        }
    }
}
