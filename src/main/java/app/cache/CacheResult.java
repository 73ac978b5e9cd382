/*
 * Carries either a loaded value with status code 0, or a bare status code and a null value.
 */
package app.cache;

/**
 * 缓存结果
 */
public class CacheResult<T> {
    public final T value;//内容
    public int code;//状态码

    public CacheResult(T value) {
        this.value = value;
        code = 0x00;
    }

    public CacheResult(int code) {
        this.value = null;
        this.code = code;
    }
}
