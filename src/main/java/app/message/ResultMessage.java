package app.message;

/**
 * A control message between group members: {"code": n}.
 */
public class ResultMessage {
    public int code;

    public ResultMessage(int code) {
        this.code = code;
    }
}
