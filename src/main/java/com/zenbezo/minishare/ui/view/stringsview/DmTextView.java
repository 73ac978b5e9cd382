/*
 * A TextView whose text can come from a string resource id, either from index 1 of the
 * DmStringsView attributes or through setDmText, which uses AppUtil.getStringOrEmpty. It also
 * reports itself focused whenever its ellipsize mode is MARQUEE.
 */
package com.zenbezo.minishare.ui.view.stringsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.share.core.Styleable;
import app.util.common.AppUtil;

public class DmTextView extends TextView {

    public DmTextView(Context context) {
        this(context, null);
    }

    public DmTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the platform's default TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DmTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.DmStringsView);
            int text = a.getResourceId(1, -1);
            if (text > 0) {
                setDmText(text);
            }
            a.recycle();
        }
    }

    @Override
    public boolean isFocused() {
        // TextView only scrolls a marquee while the view is focused or selected. Returning true
        // here lets a single-line marquee title scroll without ever taking real focus.
        if(getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
            return true;
        }
        return super.isFocused();
    }

    public void setDmText(int resId) {
        setText(AppUtil.getStringOrEmpty(resId));
    }
}
