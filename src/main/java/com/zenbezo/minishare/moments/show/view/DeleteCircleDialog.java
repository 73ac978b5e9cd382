/*
 * A two-button dialog whose texts, listeners and cancel behaviour all come from a Builder filled
 * in by the caller. The constructor uses the Builder's activity as context and applies
 * builder.cancelable. onCreate runs when the dialog is first shown; it inflates the layout, sets
 * both texts and attaches the click listeners. The Builder's fields therefore have to be set
 * before show is called.
 */
package com.zenbezo.minishare.moments.show.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.ui.message.DismissClickListener;
import app.base.activity.ActivityPresenter;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public class DeleteCircleDialog extends Dialog {
    /**
     * Null until onCreate has inflated the layout.
     */
    public DmTextView deleteTextView;
    public DmTextView cancelTextView;
    public Builder builder;
    /**
     * A text resource equal to this value counts as not set, and its button then gets no click
     * listener.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * dismissClickListener is not used. Whether the dialog can be cancelled comes from
     * builder.cancelable.
     */
    public DeleteCircleDialog(Builder builder, DismissClickListener dismissClickListener) {
        super(builder.getActivity(), R.style.Theme_BaseDialog);
        this.builder = builder;
        this.setCancelable(builder.cancelable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_delete_circle_layout);
        deleteTextView = (DmTextView) this.findViewById(R.id.textview_delete);
        deleteTextView.setDmText(builder.deleteTextRes);
        cancelTextView = (DmTextView) this.findViewById(R.id.textview_cancle);
        cancelTextView.setDmText(builder.cancelTextRes);
        if (builder.deleteTextRes != DEFAULT_VALUE) {
            if (builder.deleteTextRes == 0) {
                throw new IllegalArgumentException("NormalDialog Button text is empty");
            }
            // The Builder's listener is wrapped together with this dialog in a
            // DismissClickListener.
            deleteTextView.setOnClickListener(new DismissClickListener(this, builder.deleteClickListener));
        }
        if (builder.cancelTextRes != DEFAULT_VALUE) {
            if (builder.cancelTextRes == 0) {
                throw new IllegalArgumentException("NormalDialog Button text is empty");
            }
            cancelTextView.setOnClickListener(new DismissClickListener(this, builder.cancelClickListener));
        }
    }

    /**
     * Holds public fields only. Its Activity is handed to ActivityPresenter, and the dialog later
     * reads getActivity() as its context.
     */
    public static class Builder extends ActivityPresenter {
        public int deleteTextRes;
        public View.OnClickListener deleteClickListener;
        public int cancelTextRes;
        public View.OnClickListener cancelClickListener;

        public Builder(Activity activity) {
            super(activity);
        }
    }
}
