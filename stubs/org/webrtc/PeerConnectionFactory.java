// Stand-in for WebRTC's PeerConnectionFactory: makes peer connections (which pair in memory, see PeerConnection).
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    static volatile boolean initialized;

    public static class InitializationOptions {
        final Context context;
        final boolean enableInternalTracer;

        InitializationOptions(Context context, boolean enableInternalTracer) {
            this.context = context;
            this.enableInternalTracer = enableInternalTracer;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private boolean enableInternalTracer;

            Builder(Context context) {
                this.context = context;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                enableInternalTracer = enable;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(context, enableInternalTracer);
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        private Options options;

        Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    /** Loads the library; called once before any factory is made. */
    public static void initialize(InitializationOptions options) {
        initialized = true;
        Logging.log(Logging.Severity.LS_INFO, "PeerConnectionFactory initialized");
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        return new PeerConnection(config, observer);
    }
}
