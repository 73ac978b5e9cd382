/*
 * Shows a bottom panel with two report reasons and a submit row. Tapping a reason row flips its
 * checkbox. Submitting collects the text of each checked reason and passes both strings to
 * ReportActionListener, or shows a toast if neither is checked. show and hide slide the panel in
 * and out through AppUtil.
 */
package com.zenbezo.minishare.ui.view.popviewbottom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.util.common.AppUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.util.comm.VersionUtil;

public class ReportBottomView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * These durations are passed to AppUtil.slideInView and AppUtil.slideOutView.
     */
    public static final int ANIM_SHOW_DURATION = 300;
    public static final int ANIM_HIDE_DURATION = 200;
    private RelativeLayout causeOneRl;
    private RelativeLayout causeTwoRl;
    private CheckBox causeOneCb;
    private CheckBox causeTwoCb;
    private RelativeLayout actionBtn;
    private ReportActionListener actionListener;

    public ReportBottomView(Context context) {
        this(context, null);
    }

    public ReportBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReportBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.report_layout, this);
        causeOneRl = (RelativeLayout) findViewById(R.id.report_cause_one);
        // The click listener sits on the whole row, so tapping anywhere on it toggles the
        // checkbox.
        causeOneRl.setOnClickListener(this);
        causeTwoRl = (RelativeLayout) findViewById(R.id.report_cause_two);
        causeTwoRl.setOnClickListener(this);
        causeOneCb = (CheckBox) findViewById(R.id.checkbox_cause_one);
        causeTwoCb = (CheckBox) findViewById(R.id.checkbox_cause_two);
        actionBtn = (RelativeLayout) findViewById(R.id.report_action_btn);
        actionBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_cause_one:
                // Flips the first reason's checked state.
                if (causeOneCb.isChecked()) {
                    causeOneCb.setChecked(false);
                } else {
                    causeOneCb.setChecked(true);
                }
                break;
            case R.id.report_cause_two:
                if (causeTwoCb.isChecked()) {
                    causeTwoCb.setChecked(false);
                } else {
                    causeTwoCb.setChecked(true);
                }
                break;
            case R.id.report_action_btn:
                // A reason that is not checked stays as "" rather than null.
                String causeOne = "";
                String causeTwo = "";
                if (causeOneCb.isChecked()) {
                    causeOne = context.getString(R.string.report_cause_one);
                }
                if (causeTwoCb.isChecked()) {
                    causeTwo = context.getString(R.string.report_cause_two);
                }
                // If only the second reason is checked, the listener receives ("", the
                // report_cause_two text).
                if (TextUtils.isEmpty(causeOne) && TextUtils.isEmpty(causeTwo)) {
                    VersionUtil.showToast(R.string.report_content_empty);
                } else {
                    // With no listener set, a valid submit does nothing after the check.
                    if (actionListener != null) {
                        actionListener.onReport(causeOne, causeTwo);
                    }
                }
                break;
        }
    }

    public void setActionBtnListener(ReportActionListener listener) {
        this.actionListener = listener;
    }

    public interface ReportActionListener {
        void onReport(String reason1, String reason2);
    }

    public void show() {
        AppUtil.slideInView(this, ANIM_SHOW_DURATION);
    }

    public void hide() {
        AppUtil.slideOutView(this, ANIM_HIDE_DURATION);
    }
}
