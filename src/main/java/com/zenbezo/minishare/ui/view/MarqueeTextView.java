/*
 * A TextView that reports focus from its own flag instead of real focus, so behavior that depends
 * on focus, such as marquee scrolling, can run while another view holds focus; setFocuse turns
 * this on or off.
 */
package com.zenbezo.minishare.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
	
	private boolean focused = true;

	public MarqueeTextView(Context context) {
		super(context);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return focused;
	}
	
	@Override
	public void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	public void setFocuse(boolean isFocuse){
		this.focused = isFocuse;
	}
}
