/*
 * A Button whose text can come from a string resource id, either through index 1 of the
 * DmStringsView attributes in XML or through setDmText. Each id is turned into text with
 * AppUtil.getStringOrEmpty before setText.
 */
package com.zenbezo.minishare.ui.view.stringsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import app.share.core.Styleable;
import app.util.common.AppUtil;

public class DmButton extends Button {

    public DmButton(Context context) {
        this(context, null);
    }

    public DmButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DmButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.DmStringsView);
            // The default of -1 together with the > 0 test skips the text when the attribute is
            // absent.
            int text = a.getResourceId(1, -1);
            if (text > 0) {
                setDmText(text);
            }
            a.recycle();
        }
    }

    public void setDmText(int resId) {
        setText(AppUtil.getStringOrEmpty(resId));
    }
}
