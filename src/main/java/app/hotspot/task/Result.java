package app.hotspot.task;

import java.util.HashMap;

/**
 * Result of a running task.
 */
public class Result {

    public HashMap<String, Object> attrs;
    public int code;
    public boolean success = true;

    /**
     * Any error code marks the result failed, which stops TaskRunner from advancing its queue.
     */
    public void setErrorCode(int code) {
        this.success = false;
        this.code = code;
    }

    /**
     * The map is created lazily, so attrs stays null until the first extra is stored.
     */
    public void putExtra(String key, Object value) {
        if (this.attrs == null) {
            this.attrs = new HashMap<>();
        }
        this.attrs.put(key, value);
    }

    @Override
    public String toString() {
        return "Result:" + this.success + " error code:" + this.code;
    }
}
