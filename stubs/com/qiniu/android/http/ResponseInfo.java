// Stand-in for Qiniu's ResponseInfo: how an upload request ended.
package com.qiniu.android.http;

public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int FileError = -3;
    public static final int InvalidArgument = -4;
    public static final int InvalidToken = -5;
    public static final int ZeroSizeFile = -6;
    public static final int TimedOut = -1001;
    public static final int UnknownHost = -1003;
    public static final int CannotConnectToHost = -1004;
    public static final int NetworkConnectionLost = -1005;

    public final int statusCode;
    public final String error;
    public final String host;
    public final long sent;
    public final double duration;

    public ResponseInfo(int statusCode, String error, String host, long sent, double duration) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
        this.sent = sent;
        this.duration = duration;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    public boolean isNetworkBroken() {
        return statusCode == NetworkError || statusCode == UnknownHost || statusCode == CannotConnectToHost
                || statusCode == TimedOut || statusCode == NetworkConnectionLost;
    }

    @Override
    public String toString() {
        return "{ResponseInfo:status-code:" + statusCode + ", host:" + host + ", duration:" + duration
                + " s, sent:" + sent + ", error:" + error + "}";
    }
}
