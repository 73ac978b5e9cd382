/*
 * A frame layout that can hide its first child until the user taps. beSecure makes the child
 * transparent and invisible, and installs a SecureClickListener that fades it in and back out. The
 * view also records its drawing rectangle once, just before its first draw.
 */
package com.zenbezo.minishare.ui.activity.chat.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

public class SecureView extends FrameLayout {

    private boolean mIsSecure = false;
    private Rect mRect;

    public SecureView(@NonNull Context context) {
        super(context);
        init();
    }

    public SecureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecureView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRect = new Rect();
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getDrawingRect(mRect);
                Log.d("scott", mRect.toShortString());
                // Removing the listener inside the callback makes the capture run only once;
                // returning false cancels this single drawing pass.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

    }

    public void beSecure(ImMessage message, boolean showDit) {
        mIsSecure = true;
        // Expects at least one child: getChildAt returns null when there is none, and setAlpha
        // would then throw.
        View child = getChildAt(0);
        child.setAlpha(0f);
        child.setVisibility(INVISIBLE);
        setOnClickListener(new SecureClickListener(this, child, showDit, message));
    }
}
