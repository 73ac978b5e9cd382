package com.zenbezo.minishare.moments.show;

import app.circle.model.Circle;
import app.popup.bottom.BottomPopupMenu;

import java.util.ArrayList;

/**
 * The report menu's state for one post: the checked cause indexes (as strings) and the post they
 * are sent for.
 */
public class CircleReportListener implements BottomPopupMenu.OnOptionSelectedListener {
    public final ArrayList<String> tags;
    public final Circle post;

    public CircleReportListener(ArrayList<String> tags, Circle post) {
        this.tags = tags;
        this.post = post;
    }
}
