package app.client.core.ui.view.select;

/**
 * Receives the actions of a multi-select bar: select all, deselect all, back and the switch.
 */
public interface SelectViewListener {
    void onSelectAll();

    void onDisSelectAll();

    void onSelectBack();

    void onSwitchState(boolean isInitState);
}
