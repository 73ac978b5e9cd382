package app.shared.client.view.widget.titlebar;

/**
 * Receives the taps on a title bar's left, right, right-inner and right-more areas.
 */
public interface TitleBarListener {
    void onLeft();

    void onRight();

    void onRightInner();

    void onRightMoreInner();
}
