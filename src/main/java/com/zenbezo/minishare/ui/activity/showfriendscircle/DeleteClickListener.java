/*
 * Deletes a post on the server by its id when the delete confirmation is tapped, and hands the
 * outcome to DeleteResultCallback.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import android.view.View;

import core.shared.base.net.HttpRequester;
import core.shared.app.data.circle.bean.CircleBean;

public class DeleteClickListener implements View.OnClickListener {
    public final CircleBean bean;

    public DeleteClickListener(CircleItemListener listener, CircleBean bean) {
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        HttpRequester.delete(bean.id, new DeleteResultCallback(this));
    }
}
