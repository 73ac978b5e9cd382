/*
 * Shows a list dialog for choosing peers, filled from SdkCore's current peers with every one
 * selected at first. onCreate makes a row click toggle its peer and makes the right button act
 * only when at least one peer is selected. It also registers a ConnectionListener, so a found or
 * updated peer triggers refreshDialog, which posts a SelectUserRunnable on the owner activity's UI
 * thread. dismiss unregisters that listener through the manager set in onCreate, so onCreate must
 * have run before dismiss.
 */
package com.zenbezo.minishare.ui.dialog.list.selectuser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.selectuser.SelectUserRunnable;
import app.transfer.ConnectionListener;
import app.transfer.Peer;
import app.transfer.SdkCore;

import com.zenbezo.minishare.ui.dialog.list.ListDialog;

import java.util.ArrayList;

public class SelectUserDialog extends ListDialog {
    public static final int DEFAULT_POSITION = 0;
    public ConnectionListener listener;
    public SdkCore manager;

    private SelectUserDialog(Builder builder) {
        super(builder);
    }

    /**
     * The listener argument is not kept; the send button is the builder's right button.
     */
    public SelectUserDialog(Builder builder, View.OnClickListener listener) {
        this(builder);
    }

    public static void refreshDialog(final SelectUserDialog dialog) {
        // Locking on the dialog serialises refresh requests coming from connection callbacks.
        // Without an owner activity nothing is posted and the refresh is dropped.
        synchronized (dialog) {
            Activity activity = dialog.getOwnerActivity();
            if (activity != null)
                activity.runOnUiThread(new SelectUserRunnable(dialog));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        manager.removeListener(this.listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter gets a copy of the peer list, so later changes in SdkCore show up only
        // through a refresh.
        this.params.adapter.setData(new ArrayList<>(SdkCore.getInstance().getPeers()));
        ((SelectUserAdapter) this.params.adapter).selectAll();
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
                SelectUserAdapter adapter = (SelectUserAdapter) params.adapter;
                // Toggles by position, then redraws just the clicked row through the holder in its
                // tag instead of refreshing the whole list.
                adapter.switchItem(pos);
                ((SelectUserAdapter.ViewHolder) arg1.getTag()).updateView(adapter.getItem(pos));
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the click is ignored. Otherwise the dialog closes, which
                // also unregisters its listener, before the builder's right listener runs.
                if (((SelectUserAdapter) params.adapter).getSelectNum() > 0) {
                    dismiss();
                    params.rightListener.onClick(v);
                }
            }
        });
        listener = new ConnectionListener() {
            @Override
            public void onPeerFound(Peer param) {
                refreshDialog(SelectUserDialog.this);
            }

            @Override
            public void onPeerUpdated(Peer param, int update) {
                refreshDialog(SelectUserDialog.this);
            }
        };
        // Kept so that dismiss removes the listener from the same instance it was added to.
        manager = SdkCore.getInstance();
        manager.addListener(listener);
    }

    public static class Builder extends ListParams {

        public Builder(Activity activity) {
            super(activity);
        }
    }
}
