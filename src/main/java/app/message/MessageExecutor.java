package app.message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background pool for chat work that must leave the main thread (key loading, thumbnail
 * preloading, BackgroundTask bodies).
 */
public class MessageExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
