// Stand-in for the Alibaba media service's upload options (not served by any registry); see README.
package com.alibaba.sdk.android.media.upload;

/**
 * Builder collects tag, aliases and dir; build copies whichever were set into final fields.
 */
public class UploadOptions {
    private final String tag;
    private final String aliases;
    private final String dir;

    private UploadOptions(Builder builder) {
        this.tag = builder.tag;
        this.aliases = builder.aliases;
        this.dir = builder.dir;
    }

    public static class Builder {
        private String tag;
        private String aliases;
        private String dir;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder aliases(String aliases) {
            this.aliases = aliases;
            return this;
        }

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        public UploadOptions build() {
            return new UploadOptions(this);
        }
    }
}
