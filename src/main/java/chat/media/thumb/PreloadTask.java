package chat.media.thumb;

import app.media.thumb.ThumbnailLoader;

/**
 * Readies the thumbnail loader off the main thread, so the first chat list does not wait for it.
 */
public class PreloadTask implements Runnable {
    @Override
    public void run() {
        ThumbnailLoader.getInstance();
    }
}
