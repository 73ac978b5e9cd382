/*
 * An EditText that takes its text from index 1 and its hint from index 0 of the DmStringsView
 * attributes, read once at construction. Text goes through AppUtil.getStringOrEmpty. The hint is
 * loaded straight from the context's resources.
 */
package com.zenbezo.minishare.ui.view.stringsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import app.share.core.Styleable;
import app.util.common.AppUtil;

public class DmEditText extends EditText {

    public DmEditText(Context context) {
        this(context, null);
    }

    public DmEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform's default EditText look; a 0 here would drop
        // that theme styling.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DmEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
            // Like the text, a hint of -1 means the attribute is absent and is skipped.
            int hint = a.getResourceId(0, -1);
            if (hint > 0) {
                setDmHint(hint);
            }
            a.recycle();
        }
    }

    private void setDmText(int resId) {
        setText(AppUtil.getStringOrEmpty(resId));
    }


    /**
     * Resources.getText returns a CharSequence, so any styling in the string is kept. It throws
     * NotFoundException for an id that does not exist.
     */
    public void setDmHint(int resId) {
        setHint(getContext().getResources().getText(resId));
    }
}
