package app.popup.callback;

/**
 * Events of the search box: input starts, the text changes, the search is cancelled (onAddon is
 * the pages' add-on action, which the box itself never raises).
 */
public interface DmSearchViewListener {

    void onStartInput();

    void onSearch(String text);

    void onCancelSearch();

    void onAddon();
}
