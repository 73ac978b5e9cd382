package com.zenbezo.minishare.manager.file.media.video;

import java.io.File;

/**
 * A video file from the media store, with its media id and size in bytes.
 */
public class DmVideo extends File {
    public final long id;
    public final long size;

    public DmVideo(String path, long id) {
        super(path);
        this.id = id;
        this.size = length();
    }
}
