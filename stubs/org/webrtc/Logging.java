// Stand-in for WebRTC's Logging: where the native library's log goes.
package org.webrtc;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    static volatile Severity level = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        level = severity;
    }

    static void log(Severity severity, String message) {
        if (severity.ordinal() >= level.ordinal() && level != Severity.LS_NONE) {
            android.util.Log.println(severity == Severity.LS_ERROR ? android.util.Log.ERROR : android.util.Log.INFO,
                    "webrtc", message);
        }
    }
}
