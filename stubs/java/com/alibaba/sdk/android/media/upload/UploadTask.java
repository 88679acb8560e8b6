// Stand-in for the Alibaba media service's upload task (not served by any registry); see README.
package com.alibaba.sdk.android.media.upload;

public class UploadTask {
    private final String taskId;
    private final Result result;

    /** result is null when the upload failed. */
    public UploadTask(String taskId, Result result) {
        this.taskId = taskId;
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /** Where the uploaded bytes can be fetched. */
        public String url;

        public Result(String url) {
            this.url = url;
        }
    }
}
