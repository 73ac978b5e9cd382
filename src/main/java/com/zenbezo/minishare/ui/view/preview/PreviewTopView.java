package com.zenbezo.minishare.ui.view.preview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapyago.R;

import lib.share.app.ui.view.top.PreviewTopListener;

/**
 * The bar over a file preview: the title, the position ("3/10") and a tick that selects the file.
 */
public class PreviewTopView extends LinearLayout {
    private static final int HEIGHT_DP = 48;

    private final TextView titleView;
    private final TextView positionView;
    private final CheckBox selectBox;
    private PreviewTopListener listener;
    /** True while the tick is set from code, so the listener hears only the user. */
    private boolean settingTick;

    public PreviewTopView(Context context) {
        this(context, null);
    }

    public PreviewTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_preview_top, this, true);
        setBackgroundResource(R.color.bottom_bar_preview_bg);
        titleView = findViewById(R.id.preview_top_title);
        positionView = findViewById(R.id.preview_top_position);
        selectBox = findViewById(R.id.preview_top_select);
        selectBox.setOnCheckedChangeListener((box, checked) -> {
            if (!settingTick && listener != null) {
                listener.onSelectedChanged(checked);
            }
        });
    }

    /** The bar's height in pixels. */
    public static int getHeightInPx() {
        return (int) (HEIGHT_DP * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void setOnPreviewTopViewListener(PreviewTopListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setPosition(String position) {
        positionView.setText(position);
    }

    /** Ticks or unticks the file shown, without telling the listener. */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selectBox == null) {
            return;
        }
        settingTick = true;
        selectBox.setChecked(selected);
        settingTick = false;
    }

    /** The file can only be viewed: the tick goes. */
    public void disableSelect() {
        selectBox.setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
