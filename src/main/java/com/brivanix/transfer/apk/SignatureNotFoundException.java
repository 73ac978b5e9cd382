package com.brivanix.transfer.apk;

/**
 * Thrown when an APK has no valid APK Signing Block before its ZIP central directory.
 */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
