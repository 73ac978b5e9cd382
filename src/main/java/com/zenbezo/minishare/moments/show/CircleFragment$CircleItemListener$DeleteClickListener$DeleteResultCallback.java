package com.zenbezo.minishare.moments.show;

import app.circle.db.CircleDbManager;
import c.f.b.c.event.EventDispatcher;
import app.core.main.module.net.callback.ResponseCallback2;

import app.net.HttpError;

/**
 * When a delete succeeds on the server, the cached row is removed and a refresh is requested
 * through state 1.
 */
public class CircleFragment$CircleItemListener$DeleteClickListener$DeleteResultCallback extends ResponseCallback2 {
    public final CircleFragment$CircleItemListener$DeleteClickListener deleteClickListener;

    public CircleFragment$CircleItemListener$DeleteClickListener$DeleteResultCallback(
            CircleFragment$CircleItemListener$DeleteClickListener d2) {
        this.deleteClickListener = d2;
    }

    @Override
    public void onSuccess(Object jsonString, int tag) {
        String jsonResult = (String) jsonString;
        CircleDbManager circleDbManager = CircleDbManager.getInstance();
        String sid = String.valueOf(deleteClickListener.circle.sid);
        circleDbManager.dbHelper.deleteCircle(sid);
        EventDispatcher.getInstance().notifyStateChanged(1);
    }

    /**
     * Failures are ignored, so the circle stays in the list.
     */
    @Override
    public void onFailure(HttpError httpError, Exception exception, int tag) {
    }
}
