package app.transfer.model;

import app.transfer.SdkCore;

import java.io.File;

/**
 * Where the thumbnail of a download is cached: one file per thumbnail url in the app's cache.
 */
public class ThumbCache {

    public static String getCachePath(String url, String thumbName) {
        File dir = new File(SdkCore.appContext.getCacheDir(), "thumb");
        dir.mkdirs();
        String name = Integer.toHexString(String.valueOf(url).hashCode()) + "_"
                + String.valueOf(thumbName).replaceAll("[\\\\/:?*|<>\"]", "_");
        return new File(dir, name).getAbsolutePath();
    }
}
