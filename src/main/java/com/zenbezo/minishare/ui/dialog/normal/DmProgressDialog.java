/*
 * Shows a simple progress dialog whose text is the string resource id in ProgressBuilder.message,
 * and whose cancelability comes from the builder. The builder must be filled in before the dialog
 * is shown, because onCreate reads message when it inflates the layout.
 */
package com.zenbezo.minishare.ui.dialog.normal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import app.base.activity.ActivityPresenter;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public class DmProgressDialog extends Dialog {
    public ProgressBuilder builder;
    public DmTextView messageView;

    public DmProgressDialog(ProgressBuilder builder) {
        super(builder.getActivity(), R.style.Theme_BaseDialog);
        this.builder = builder;
        // Cancelability is fixed at construction, so later changes to builder.cancelable have no
        // effect.
        setCancelable(builder.cancelable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dm_progress);
        messageView = findViewById(R.id.textview_desc);
        messageView.setDmText(this.builder.message);
    }

    public static class ProgressBuilder extends ActivityPresenter {
        public int message;

        public ProgressBuilder(Activity a) {
            super(a);
        }

    }

}
