/*
 * Callback that receives the selected bottom action as an int.
 */
package app.popup.callback;

public interface BottomActionListener {
    /**
     * 底部按钮回调
     */
    void onBottomAction(int selection);
}
