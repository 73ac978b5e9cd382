package app.update;

/**
 * <h3>更新监听器</h3>
 * <p/>
 */
public interface UpdateListener {
}
