/*
 * Finishes a server-side post deletion. On success it removes the post's row from the local circle
 * cache by its id as a string, then sends event 1 through CircleEventCenter.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import app.circle.db.CircleDbManager;
import shared.kit.app.data.event.CircleEventCenter;
import shared.kit.app.data.http.callback.BaseCallback;

import j.e_2;

public class DeleteResultCallback extends BaseCallback {
    public final DeleteClickListener listener;

    public DeleteResultCallback(DeleteClickListener deleteClickListener) {
        this.listener = deleteClickListener;
    }

    @Override
    public void onDeleteSuccess(Object response, int id) {
        String data = (String) response;
        CircleDbManager dbManager = CircleDbManager.getInstance();
        String sid = String.valueOf(this.listener.bean.id);
        dbManager.database.deleteCircle(sid);
        CircleEventCenter.getInstance().sendEvent(1);
    }

    @Override
    public void onDeleteFailed(e_2 call, Exception e, int id) {
    }
}
