/*
 * Shows a placeholder block made of an optional image, title and description, all inflated from
 * one layout. XML attributes set the initial content, and the public setters change it later. Any
 * part with no valid content is set to GONE. The hasImage, hasTitle and hasDesc flags record which
 * parts are showing. Each setter updates its flag before calling tuningLayout, which recomputes
 * the spacing from all three flags together.
 */
package com.zenbezo.minishare.ui.view.emptyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.share.core.Styleable;
import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public class EmptyView extends LinearLayout {
	private DmTextView mTitileTextView;
	private DmTextView mDescTextView;
	private ImageView mImageView;
	/**
	 * These flags are read only by tuningLayout, so each one must be updated before tuningLayout
	 * runs.
	 */
	private boolean hasImage;
	private boolean hasTitle;
	private boolean hasDesc;

	public EmptyView(Context context) {
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.custom_empty_view, this);
		mImageView = (ImageView) findViewById(R.id.imageview);
		mTitileTextView = (DmTextView) findViewById(R.id.textview_title);
		mDescTextView = (DmTextView) findViewById(R.id.textview_desc);
		if (attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs, Styleable.EmptyView);
			// Attribute indices follow the order of Styleable.EmptyView; a missing resource
			// yields -1, which the resId > 0 test treats as absent.
			int resId = arr.getResourceId(1, -1);
			if (resId > 0) {
				mImageView.setImageResource(resId);
				hasImage = true;
			} else {
				mImageView.setVisibility(View.GONE);
			}
			// The width comes from index 3 and the height from index 2. Both default to 0, and
			// setImageSize then keeps the layout's own size.
			setImageSize(arr.getDimension(3, 0), arr.getDimension(2, 0));

			resId = arr.getResourceId(4, -1);
			if (resId > 0) {
				mTitileTextView.setDmText(resId);
				hasTitle = true;
			} else {
				mTitileTextView.setVisibility(View.GONE);
			}
			// Index 0 holds the description, so the index order differs from the visual order of
			// the parts.
			resId = arr.getResourceId(0, -1);
			if (resId > 0) {
				mDescTextView.setDmText(resId);
				hasDesc = true;
			} else {
				mDescTextView.setVisibility(View.GONE);
			}

			// This runs only when attrs is non-null, so a view built in code keeps the layout's
			// paddings until a setter is called.
			tuningLayout();

			arr.recycle();
		}
	}

	/**
	 * Both sizes must be positive. For example, (48, 0) leaves the existing layout params
	 * untouched. Float values are truncated to whole pixels.
	 */
	private void setImageSize(float width, float height) {
		if (width > 0 && height > 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)width, (int)height);
			mImageView.setLayoutParams(lp);
		}
	}

	/**
	 * Every padding is reset on each call, so spacing from an earlier state never lingers. With an
	 * image, a title and a description, the title gets 12dp top and 9dp bottom. With an image and
	 * only a description, the description gets 12dp top. With no image but both texts, the title
	 * gets 9dp bottom. Every other case gives zero.
	 */
	private void tuningLayout() {
		int leftPadding = 0;
		int rightPadding = 0;
		int topPadding = 0;
		int bottomPadding = 0;
		int descTopPadding = 0;
		if (hasImage) {
			if (hasTitle) {
				topPadding = ScreenMetrics.dpToPx(12.0F);
				if (hasDesc) {
					bottomPadding = ScreenMetrics.dpToPx(9.0F);
				}
			} else if (hasDesc) {
				descTopPadding = ScreenMetrics.dpToPx(12.0F);
			}
		} else {
			if (hasTitle && hasDesc) {
				bottomPadding = ScreenMetrics.dpToPx(9.0F);
			}
		}
		mTitileTextView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		mDescTextView.setPadding(leftPadding, descTopPadding, rightPadding, 0);
	}

	public void setImage(int resId) {
		if (resId > 0) {
			mImageView.setImageResource(resId);
			mImageView.setVisibility(View.VISIBLE);
			hasImage = true;
		} else {
			mImageView.setVisibility(View.GONE);
			hasImage = false;
		}
		tuningLayout();
	}

	/**
	 * The size is applied only when resId produced a visible image. tuningLayout runs twice, with
	 * the same flags both times.
	 */
	public void setImage(int resId, int width, int height) {
		setImage(resId);
		if (hasImage) {
			setImageSize(width, height);
		}
		tuningLayout();
	}

	public void setTitle(CharSequence str) {
		if (!TextUtils.isEmpty(str)) {
			mTitileTextView.setText(str);
			mTitileTextView.setVisibility(View.VISIBLE);
			hasTitle = true;
		} else {
			mTitileTextView.setText("");
			mTitileTextView.setVisibility(View.GONE);
			hasTitle = false;
		}
		tuningLayout();
	}

	/**
	 * A resId of zero or less hides the title but leaves any earlier text on it.
	 */
	public void setTitle(int resId) {
		if (resId > 0) {
			mTitileTextView.setDmText(resId);
			mTitileTextView.setVisibility(View.VISIBLE);
			hasTitle = true;
		} else {
			mTitileTextView.setVisibility(View.GONE);
			hasTitle = false;
		}
		tuningLayout();
	}

	public void setDesc(CharSequence str) {
		if (!TextUtils.isEmpty(str)) {
			mDescTextView.setText(str);
			mDescTextView.setVisibility(View.VISIBLE);
			hasDesc = true;
		} else {
			mDescTextView.setText("");
			mDescTextView.setVisibility(View.GONE);
			hasDesc = false;
		}
		tuningLayout();
	}

	public void setDesc(int resId) {
		if (resId > 0) {
			mDescTextView.setDmText(resId);
			mDescTextView.setVisibility(View.VISIBLE);
			hasDesc = true;
		} else {
			mDescTextView.setVisibility(View.GONE);
			hasDesc = false;
		}
		tuningLayout();
	}


}
