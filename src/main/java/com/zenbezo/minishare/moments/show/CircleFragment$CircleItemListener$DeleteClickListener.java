package com.zenbezo.minishare.moments.show;

import android.view.View;

import app.event.job.AppHelper;
import app.circle.model.Circle;

/**
 * Asks the server to delete the circle when the delete button is tapped.
 */
public class CircleFragment$CircleItemListener$DeleteClickListener implements View.OnClickListener {
    public final Circle circle;

    public CircleFragment$CircleItemListener$DeleteClickListener(CircleFragment$CircleItemListener c2, Circle circle) {
        this.circle = circle;
    }

    @Override
    public void onClick(View view) {
        AppHelper.deleteStatus(circle.sid, new CircleFragment$CircleItemListener$DeleteClickListener$DeleteResultCallback(this));
    }
}
