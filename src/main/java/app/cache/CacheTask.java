package app.cache;

/**
 * 缓存任务
 * <p/>
 */
public abstract class CacheTask<T> implements Runnable {

}
