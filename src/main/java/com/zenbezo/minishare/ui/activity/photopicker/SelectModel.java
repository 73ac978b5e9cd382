package com.zenbezo.minishare.ui.activity.photopicker;

/** How many photos the picker lets the user choose: one (returned at once) or several. */
public enum SelectModel {
    SINGLE,
    MULTI
}
