package com.zenbezo.minishare.manager.file.media.image;

import java.io.File;

/**
 * A picture file from the media store, with its media id and size in bytes.
 */
public class DmImage extends File {
    public final long id;
    public final long size;

    public DmImage(String path, long id) {
        super(path);
        this.id = id;
        this.size = length();
    }
}
