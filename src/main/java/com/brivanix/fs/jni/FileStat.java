package com.brivanix.fs.jni;

/**
 * Holder filled by the native getAttr and readDir calls.
 */
public class FileStat {
    public String name;
    public boolean isDir;
    public long size;
    /** Last modified, in seconds since the epoch. */
    public long mtime;
}
