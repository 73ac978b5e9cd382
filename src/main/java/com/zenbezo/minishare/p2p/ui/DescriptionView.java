/*
 * A panel inflated from a layout that holds a close button. Taps on that button are passed to a
 * listener the owner sets. InputCodeFragment uses that listener to dismiss the bottom popup
 * showing this panel.
 */
package com.zenbezo.minishare.p2p.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brivanix.zapyago.R;

public class DescriptionView extends LinearLayout {
    private ImageView closeBtn;
    private OnClickListener clickListener;

    public DescriptionView(Context context) {
        // Delegating here means init runs once, whichever constructor is used.
        this(context, null);
    }

    public DescriptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the children to it, so the findViewById
        // call must come after.
        inflate(context, R.layout.description_view_layout, this);
        closeBtn = findViewById(R.id.close_btn);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after construction still
                // works. Taps made before one is set are ignored.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }
}
