// Stand-in for Qiniu's Configuration: the upload host and the timeouts.
package com.qiniu.android.storage;

public final class Configuration {
    /** The host uploads go to when a configuration names none; a run or test sets it (e.g. a loopback server). */
    public static volatile String defaultUploadHost =
            System.getProperty("qiniu.upload.host", "https://upload.qiniup.com");

    public final String uploadHost;
    public final int chunkSize;
    public final int putThreshold;
    public final int connectTimeout;
    public final int responseTimeout;
    public final boolean useHttps;

    private Configuration(Builder b) {
        uploadHost = b.uploadHost != null ? b.uploadHost : defaultUploadHost;
        chunkSize = b.chunkSize;
        putThreshold = b.putThreshold;
        connectTimeout = b.connectTimeout;
        responseTimeout = b.responseTimeout;
        useHttps = b.useHttps;
    }

    public static final class Builder {
        private String uploadHost;
        private int chunkSize = 2 * 1024 * 1024;
        private int putThreshold = 4 * 1024 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private boolean useHttps = true;

        /** The upload host, e.g. "http://127.0.0.1:8080". */
        public Builder uploadHost(String host) {
            uploadHost = host;
            return this;
        }

        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        public Builder putThreshhold(int size) {
            putThreshold = size;
            return this;
        }

        /** Seconds. */
        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder useHttps(boolean https) {
            useHttps = https;
            return this;
        }

        /** Seconds. */
        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
