package app.client.share.ui.view.scrollmenu;

/**
 * Told which item of a ScrollMenu the user tapped.
 */
public interface ScrollMenuListener {
    void onMenuItemClicked(int pos);
}
