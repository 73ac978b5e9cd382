package lib.share.app.ui.view.top;

/**
 * Told when the user ticks or unticks the file shown in a preview.
 */
public interface PreviewTopListener {
    void onSelectedChanged(boolean selected);
}
