package com.brivanix.transfer.api;

/**
 * One item pushed to a peer, written like a URI: scheme (app, audio, image, video, folder,
 * contact, vfile, dbfile) and its scheme-specific part (package name, media id or path), with an
 * extra (a file path) and a display title.
 */
public class DmPushMessage {
    public String scheme;
    public String ssp;
    public String extra;
    public String title;

    /**
     * The extra is the scheme-specific part itself (the absolute path of a folder or file).
     */
    public DmPushMessage(String scheme, String ssp, String title) {
        this(scheme, ssp, ssp, title);
    }

    public DmPushMessage(String scheme, String ssp, String extra, String title) {
        this.scheme = scheme;
        this.ssp = ssp;
        this.extra = extra;
        this.title = title;
    }

    @Override
    public String toString() {
        return scheme + ":" + ssp;
    }
}
