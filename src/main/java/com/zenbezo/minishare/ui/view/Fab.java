/*
 * Builds a square floating button from view_fab: an ImageView whose icon, background and padding
 * come from Styleable.Fab attributes or from the setters. The outer size is stored in mIconSize
 * and applied only in onAttachedToWindow. That step also scales the inner image to 227/275 of the
 * outer size.
 */
package com.zenbezo.minishare.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.share.core.Styleable;
import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;

public class Fab extends FrameLayout {

    private ImageView mIconImageView;
    
    /**
     * Side length in pixels. It stays 0 when the view is built without attributes, so a view
     * created in code needs setIconSizeDp before it is attached.
     */
    private int mIconSize;

    public Fab(Context context) {
        this(context, null);
    }

    public Fab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init (Context context, AttributeSet attrs) {
        FrameLayout.inflate(context, R.layout.view_fab, this);
        mIconImageView = findViewById(R.id.imageview_icon);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.Fab);
            int count = ta.getIndexCount();
            int defaultSize = ScreenMetrics.dpToPx(56);
            mIconSize = defaultSize;
            int defaultIcon = 0, defaultIconLayout = 0, padding = 0;
            // attr is an index into Styleable.Fab: 1 sets the icon, 0 the icon background, 2 the
            // padding and 3 the size; other indexes are ignored.
            for (int i = 0; i < count; i++) {
                int attr = ta.getIndex(i);
                if (attr == 1) {
                    defaultIcon = ta.getResourceId(attr, -1);
                } else if (attr == 0) {
                    defaultIconLayout = ta.getResourceId(attr, -1);
                } else if (attr == 2) {
                    padding = (int)ta.getDimension(attr, ScreenMetrics.dpToPx(0));
                } else if (attr == 3) {
                    mIconSize = (int)ta.getDimension(attr, defaultSize);
                }
            }
            ta.recycle();
            
            // Applied after recycle from the saved values; an icon of 0 or -1 leaves the image
            // unchanged because setIcon only acts on positive ids.
            setIcon(defaultIcon);
            // When the attribute is absent the id is 0, and setting background resource 0 clears
            // any background.
            setIconBg(defaultIconLayout);
            setIconPaddingPx(padding);
        }
    }
    
    /**
     * Needs the layout params the view already holds, which is why it runs from
     * onAttachedToWindow. Example: if dpToPx(56) gives 112 px, the image becomes 112 * 227 / 275 =
     * 92 px after integer division.
     */
    private void setIconSizePx(int iconSizePx) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = iconSizePx;
        params.height = iconSizePx;
        setLayoutParams(params);

        FrameLayout.LayoutParams imageParams = (LayoutParams) mIconImageView.getLayoutParams();
        imageParams.width = iconSizePx * 227 / 275;
        imageParams.height = iconSizePx * 227 / 275;
        mIconImageView.setLayoutParams(imageParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a setIconSizeDp call made while the view was detached takes
        // effect here.
        setIconSizePx(mIconSize);
    }

    public void setIcon(int iconRes) {
        if (iconRes > 0)
            mIconImageView.setImageResource(iconRes);
    }

    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            mIconImageView.setImageDrawable(drawable);
        }
    }
    
    public void setIconBg(int iconBg) {
        mIconImageView.setBackgroundResource(iconBg);
    }
    
    public void setIconBg(Drawable iconBg) {
        mIconImageView.setBackgroundDrawable(iconBg);
    }
    
    public void setIconPaddingDp(float paddingDp) {
        setIconPaddingPx(ScreenMetrics.dpToPx(paddingDp));
    }
    
    public void setIconPaddingDp(int paddingDp) {
        setIconPaddingPx(ScreenMetrics.dpToPx(paddingDp));
    }
    
    public void setIconPaddingPx(int paddingPx) {
        mIconImageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }
    
    /**
     * Only stores the size; it takes effect at the next attach to a window.
     */
    public void setIconSizeDp(int sizeDp) {
        mIconSize = ScreenMetrics.dpToPx(sizeDp);
    }
}
