package com.zenbezo.minishare.manager.im;

/**
 * The IM server's HTTP API: its errors.
 */
public class ImApi {

    /** The server answered with a status other than 200 or 304. */
    public static class ServerException extends Exception {
        public final int code;

        public ServerException(int code, String message) {
            super(code + " " + message);
            this.code = code;
        }
    }
}
