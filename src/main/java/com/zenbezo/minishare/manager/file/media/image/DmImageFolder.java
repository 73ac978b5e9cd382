package com.zenbezo.minishare.manager.file.media.image;

import java.io.File;
import java.util.ArrayList;

/**
 * A folder of pictures: equal to another by its path, with its pictures newest first and their
 * count.
 */
public class DmImageFolder extends File {
    public int count;
    public final ArrayList<DmImage> images = new ArrayList<DmImage>() {
        @Override
        public boolean add(DmImage image) {
            boolean added = super.add(image);
            count = size();
            return added;
        }
    };

    public DmImageFolder(String path) {
        super(path);
    }

    public int count() {
        return images.size();
    }
}
