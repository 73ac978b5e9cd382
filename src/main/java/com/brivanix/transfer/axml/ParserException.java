package com.brivanix.transfer.axml;

/**
 * Thrown when a binary XML document (an APK's AndroidManifest.xml) is malformed.
 */
public class ParserException extends RuntimeException {
    public ParserException(String message) {
        super(message);
    }
}
