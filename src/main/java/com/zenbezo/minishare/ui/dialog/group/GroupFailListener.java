package com.zenbezo.minishare.ui.dialog.group;

/**
 * Passed to GroupFailDialog by the screen that shows it; the dialog reports through the
 * builder's button listeners.
 */
public interface GroupFailListener {
}
