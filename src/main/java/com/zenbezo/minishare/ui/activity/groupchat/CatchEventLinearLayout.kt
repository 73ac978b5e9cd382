/*
 * A RelativeLayout whose touch interception can be handed to an outside listener. Once a listener
 * is set, onInterceptTouchEvent returns that listener's answer, so true takes the gesture away
 * from the children. Without one, normal layout interception applies.
 */
package com.zenbezo.minishare.ui.activity.groupchat

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * @ClassName: CatchEventLinearLayout
 * @Package: com.zenbezo.minishare.ui.activity.groupchat
 */
/**
 * 拦截点击事件
 */
class CatchEventLinearLayout : RelativeLayout {
    private var mOnTouchListener: OnTouchListener? = null
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (mOnTouchListener != null) {
            mOnTouchListener!!.onTouch(this, ev)
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * Replaces any earlier listener. The parameter is non-null, so this method cannot clear it
     * back to null.
     */
    fun setInterceptTouchListener(listener: OnTouchListener) {
        mOnTouchListener = listener
    }
}
