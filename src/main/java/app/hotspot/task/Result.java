package app.hotspot.task;

import java.util.HashMap;

/**
 * Result of a running task.
 */
public class Result {

    public HashMap<String, Object> extras;
    public int errorCode;
    public boolean success = true;

    /**
     * Any error code marks the result failed, which stops TaskRunner from advancing its queue.
     */
    public void setErrorCode(int code) {
        this.success = false;
        this.errorCode = code;
    }

    /**
     * The map is created lazily, so extras stays null until the first extra is stored.
     */
    public void putExtra(String key, Object value) {
        if (this.extras == null) {
            this.extras = new HashMap<>();
        }
        this.extras.put(key, value);
    }

    @Override
    public String toString() {
        return "Result:" + this.success + " error code:" + this.errorCode;
    }
}
