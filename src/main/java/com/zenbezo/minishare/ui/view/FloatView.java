/*
 * Builds a square icon view from the same view_fab layout and Styleable.Fab attributes as Fab, but
 * takes only the icon, padding and size from XML; the background comes only from the setters.
 * mIconSize is applied only in onAttachedToWindow, which scales the inner image to 227/275 of the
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

public class FloatView extends FrameLayout {

    private ImageView mIconImageView;
    /**
     * Side length in pixels; it is 0 unless set by attributes or by setIconSizeDp, and it is
     * applied only when the view attaches.
     */
    private int mIconSize;

    public FloatView(Context context) {
        this(context, null);
    }

    public FloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init (Context context, AttributeSet attrs) {
        FrameLayout.inflate(context, R.layout.view_fab, this);
        mIconImageView = (ImageView)findViewById(R.id.imageview_icon);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.Fab);
            int count = ta.getIndexCount();
            int defaultSize = ScreenMetrics.dpToPx(56);
            mIconSize = defaultSize;
            int defaultIcon = 0, padding = 0;
            // Index 1 gives the icon, 2 the padding and 3 the size.
            for (int i = 0; i < count; i++) {
                int attr = ta.getIndex(i);
                if (attr == 1) {
                    defaultIcon = ta.getResourceId(attr, -1);
                } else if (attr == 0) {
                    ta.getResourceId(attr, -1);
                } else if (attr == 2) {
                    // Padding falls back to 0 px when the attribute holds no dimension, and the
                    // dimension is truncated to an int.
                    padding = (int)ta.getDimension(attr, (float) ScreenMetrics.dpToPx(0));
                } else if (attr == 3) {
                    mIconSize = (int)ta.getDimension(attr, defaultSize);
                }
            }
            ta.recycle();
            
            // setIcon ignores ids of 0 or -1, so when the icon attribute is missing the image
            // keeps whatever the layout shows.
            setIcon(defaultIcon);
            setIconPaddingPx(padding);
        }
    }
    
    /**
     * Relies on layout params the parent has already set. Example: if the size is 112 px, the
     * image becomes 112 * 227 / 275 = 92 px.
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
        // Runs on every attach, so a setIconSizeDp call made before attaching takes effect here.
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
    
    /**
     * Resource id 0 clears the background.
     */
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
    
    public void setIconSizeDp(int sizeDp) {
        mIconSize = ScreenMetrics.dpToPx(sizeDp);
    }
}
