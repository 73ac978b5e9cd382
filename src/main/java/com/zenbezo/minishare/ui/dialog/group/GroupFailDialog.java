/*
 * Shows a failure message with an optional title and three fixed buttons, all configured through
 * public FailBuilder fields with no setters. onCreate fills the title and message, then gives each
 * button its text and a listener that dismisses the dialog before calling the builder's matching
 * listener. It then hides each button, together with its divider line, whose visible flag is
 * false. Every flag defaults to false, so a caller has to set at least one flag for any button to
 * appear.
 */
package com.zenbezo.minishare.ui.dialog.group;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.base.activity.ActivityPresenter;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public class GroupFailDialog extends Dialog {
    public FailBuilder builder;
    public DmButton firstButton;
    public DmButton secondButton;
    public DmButton thirdButton;

    public GroupFailDialog(FailBuilder builder, GroupFailListener listener) {
        super(builder.getActivity(), R.style.Theme_BaseDialog);
        this.builder = builder;
        setCancelable(builder.cancelable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_group_fail);
        DmTextView titleTextView = (DmTextView) findViewById(R.id.textview_title);
        DmTextView tipTextView = (DmTextView) findViewById(R.id.textview_tip);

        // An empty title hides the title view. Unlike BaseDialog, there is no title divider to
        // hide here.
        if (TextUtils.isEmpty(builder.title)) {
            titleTextView.setVisibility(View.GONE);
        }
        else {
            titleTextView.setText(builder.title);
        }
        // The message is set without an emptiness check.
        tipTextView.setText(builder.message);

        firstButton = (DmButton) findViewById(R.id.button_first);
        // Text and listeners are set even for buttons that are hidden later.
        firstButton.setText(builder.extraText);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.extraListener != null) {
                    // The listener gets the button itself, which is the same view that was
                    // clicked.
                    builder.extraListener.onClick(firstButton);
                }
            }
        });

        secondButton = (DmButton) findViewById(R.id.button_second);
        secondButton.setText(builder.positiveText);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.positiveListener != null) {
                    builder.positiveListener.onClick(secondButton);
                }
            }
        });

        thirdButton = (DmButton) findViewById(R.id.button_third);
        thirdButton.setText(builder.neutralText);
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.neutralListener != null) {
                    builder.neutralListener.onClick(thirdButton);
                }
            }
        });

        // Visibility is applied only after binding, so a hidden button still keeps its text and
        // listener.
        if (!builder.extraVisible) {
            findViewById(R.id.view_line1).setVisibility(View.GONE);
            firstButton.setVisibility(View.GONE);
        }
        if (!builder.positiveVisible) {
            findViewById(R.id.view_line2).setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
        }
        if (!builder.neutralVisible) {
            findViewById(R.id.view_line3).setVisibility(View.GONE);
            thirdButton.setVisibility(View.GONE);
        }
    }

    public static class FailBuilder extends ActivityPresenter {
        public String title;
        public String message;
        public String extraText;
        public String positiveText;
        public String neutralText;
        /**
         * Every flag defaults to false, so each visible button has to be switched on explicitly.
         */
        public boolean extraVisible = false;
        public boolean positiveVisible = false;
        public boolean neutralVisible = false;
        public View.OnClickListener extraListener;
        public View.OnClickListener positiveListener;
        public View.OnClickListener neutralListener;

        public FailBuilder(Activity activity) {
            super(activity);
        }

    }
}
