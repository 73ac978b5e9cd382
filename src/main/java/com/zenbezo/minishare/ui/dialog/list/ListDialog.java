/*
 * Shows a ListView dialog whose adapter and item-click handler come from ListParams. A click is
 * forwarded to the params listener and then closes the dialog. show() sizes the list after the
 * base show, so listView has already been bound by onCreate on the dialog's first show.
 */
package com.zenbezo.minishare.ui.dialog.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.dialog.base.BaseDialog;

public class ListDialog extends BaseDialog {

    public ListParams params;
    public ListView listView;

    public static class ListParams extends Builder {
        public DmBaseAdapter adapter;
        public AdapterView.OnItemClickListener itemClickListener;
        /**
         * Width in dp; 0 or less makes the list fill its parent's width.
         */
        public int width = 0;   // dp

        public ListParams(Activity context) {
            super(context);
            layoutId = R.layout.dialog_list;
        }
    }

    public ListDialog(ListParams builder) {
        super(builder);
        this.params = builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (params.itemClickListener != null) {
                    params.itemClickListener.onItemClick(parent, view, position, id);
                    // The dialog closes only when a click listener was supplied.
                    dismiss();
                }
            }
        });

        listView.setAdapter(params.adapter);
    }

    public void show() {
        super.show();
        if (params.width > 0) {
            // For example, width 280 gives a list dp2px(280) pixels wide, with the height wrapping
            // its rows.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ScreenMetrics.dp2px(params.width), LinearLayout.LayoutParams.WRAP_CONTENT);
            listView.setLayoutParams(p);
        }else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listView.setLayoutParams(p);
        }
    }

}
