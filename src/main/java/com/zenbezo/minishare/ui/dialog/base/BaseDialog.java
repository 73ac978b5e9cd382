/*
 * An abstract dialog that draws a shared frame: an optional title, a content layout inflated from
 * the builder's layoutId into the middle area, and a row of up to three buttons. A Builder
 * subclass collects the title, button texts and listeners, and the dialog reads those fields in
 * onCreate. onCreate binds each button whose text is non-empty and counts them. setButtonsNum then
 * reveals the matching buttons and dividers. Subclasses must call super.onCreate before touching
 * any view field, because that is where the fields get assigned.
 */
package com.zenbezo.minishare.ui.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.common.AppUtil;
import app.base.activity.ActivityPresenter;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public abstract class BaseDialog extends Dialog {
    /**
     * Holds the configuration that onCreate reads. A subclass may keep its own typed reference to
     * the same object.
     */
    public Builder builder;

    /**
     * These view fields stay null until onCreate runs findViewById, so setButtonsNum and
     * subclasses can only use them after super.onCreate.
     */
    public LinearLayout buttonsLayout;
    public DmButton leftButton;
    public DmButton middleButton;
    public DmButton rightButton;
    public View line2;
    public View line3;
    public View line4;

    public BaseDialog(Builder builder) {
        // The builder's activity is the dialog's context, so the builder must already hold an
        // activity when the dialog is constructed.
        super(builder.getActivity(), R.style.Theme_BaseDialog);
        this.builder = builder;
        // The builder's cancelable flag decides whether back or outside taps can cancel the dialog.
        setCancelable(builder.cancelable);
    }

    /**
     * Rejects empty text, so only a labelled button can be bound. The wrapper it installs
     * dismisses first and then calls the given listener, which may be null.
     */
    public final void bindButton(Button button, String text, final View.OnClickListener clickListener) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("NormalDialog Button text is empty");
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null listener still leaves a working button that just closes the dialog.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Only shows views, never hides them (except for zero buttons), so the layout must start with
     * all buttons and dividers gone. With one button the middle slot is used whatever side was
     * set (onCreate binds it with that side's text and listener).
     */
    private void setButtonsNum(int buttonsNum) {
        // With zero buttons, the divider above the row and the row itself are hidden.
        if (buttonsNum < 1) {
            line2.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }
        else if (buttonsNum == 1) {
            middleButton.setVisibility(View.VISIBLE);
            middleButton.setBackgroundResource(R.drawable.dialog_button_single_bg);

        }
        else if (buttonsNum == 2) {
            // For two buttons, only the slots with text are shown, plus one divider. line3 is used
            // when left is one of the pair, and line4 when the pair is middle and right. For
            // example, left plus right shows leftButton, line3 and rightButton.
            if (!TextUtils.isEmpty(builder.leftText)) {
                leftButton.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
            }
            else {
                line4.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(builder.middleText)) {
                middleButton.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(builder.rightText)) {
                rightButton.setVisibility(View.VISIBLE);
            }

        }
        else if (buttonsNum == 3) {
            leftButton.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            middleButton.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }
        else {
            throw new IllegalArgumentException("NormalDialog can't has four or more buttons");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base);
        DmTextView titleTextView = (DmTextView) findViewById(R.id.textview_title);
        View line1 = findViewById(R.id.view_line1);
        RelativeLayout middleLayout = (RelativeLayout) findViewById(R.id.layout_middle);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The content is inflated without a parent, so its root's layout_ attributes are not
        // applied before it is added. layoutId must be set on the builder before the dialog is
        // shown.
        middleLayout.addView(inflater.inflate(builder.layoutId, null, false));
        line2 = findViewById(R.id.view_line2);
        buttonsLayout = (LinearLayout) findViewById(R.id.layout_buttons);
        leftButton = (DmButton) findViewById(R.id.button_left);
        line3 = findViewById(R.id.view_line3);
        middleButton = (DmButton) findViewById(R.id.button_middle);
        line4 = findViewById(R.id.view_line4);
        rightButton = (DmButton) findViewById(R.id.button_right);

        // Without a title, both the title and its divider line1 are hidden.
        if (!TextUtils.isEmpty(builder.title)) {
            titleTextView.setText(builder.title);
        }
        else {
            titleTextView.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        // Counts only non-empty texts, so the count never exceeds three here.
        int buttonsNum = 0;
        if (!TextUtils.isEmpty(builder.leftText)) {
            buttonsNum += 1;
            bindButton(leftButton, builder.leftText, builder.leftListener);
        }
        if (!TextUtils.isEmpty(builder.middleText)) {
            buttonsNum += 1;
            bindButton(middleButton, builder.middleText, builder.middleListener);
        }
        if (!TextUtils.isEmpty(builder.rightText)) {
            buttonsNum += 1;
            bindButton(rightButton, builder.rightText, builder.rightListener);
        }
        // A single button set on the left or right side takes the middle slot that shows it.
        if (buttonsNum == 1 && TextUtils.isEmpty(builder.middleText)) {
            boolean left = !TextUtils.isEmpty(builder.leftText);
            bindButton(middleButton, left ? builder.leftText : builder.rightText, left ? builder.leftListener : builder.rightListener);
        }
        // This must run after binding. For example, with only setRightButton used, the count is 1,
        // middleButton is rebound with the right text and listener and shown with the
        // single-button background, and rightButton is left unrevealed.
        setButtonsNum(buttonsNum);
    }


    /**
     * Abstract so that each dialog type supplies its own layoutId. The dialog reads the public
     * fields directly, and the setters return this for chaining.
     */
    public abstract static class Builder extends ActivityPresenter {
        public String title;
        public String leftText;
        public String middleText;
        public String rightText;

        /**
         * The content layout placed in the middle area. Subclass builders set it in their
         * constructor.
         */
        public int layoutId;

        public View.OnClickListener leftListener;
        public View.OnClickListener middleListener;
        public View.OnClickListener rightListener;

        public Builder(Activity activity) {
            super(activity);
        }

        /**
         * Resolves the resource to a string when the setter is called. An empty result leaves the
         * title hidden.
         */
        public Builder setTitle(int titleResId) {
            this.title = AppUtil.getStringOrEmpty(titleResId);
            return this;
        }


        /**
         * If the resolved text is empty, onCreate neither binds nor counts this slot.
         */
        public Builder setLeftButton(int textResId, View.OnClickListener listener) {
            this.leftText = AppUtil.getStringOrEmpty(textResId);
            this.leftListener = listener;
            return this;
        }

        public Builder setMiddleButton(int textResId, View.OnClickListener listener) {
            this.middleText = AppUtil.getStringOrEmpty(textResId);
            this.middleListener = listener;
            return this;
        }

        public Builder setRightButton(int textResId, View.OnClickListener listener) {
            this.rightText = AppUtil.getStringOrEmpty(textResId);
            this.rightListener = listener;
            return this;
        }

        /**
         * Positive maps onto the right slot and negative onto the left.
         */
        public Builder setPositiveButton(int textResId, View.OnClickListener listener) {
            return setRightButton(textResId, listener);
        }

        public Builder setNegativeButton(int textResId, View.OnClickListener listener) {
            return setLeftButton(textResId, listener);
        }

    }
}
