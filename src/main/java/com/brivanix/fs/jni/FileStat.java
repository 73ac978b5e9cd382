package com.brivanix.fs.jni;

/**
 * Holder filled by the native getAttr and readDir calls.
 */
public class FileStat {
}
