/*
 * A header bar that inflates custom_select_view and wires up a left image, a title, a two-state
 * switch image, an optional add-on button with a separator line and a select-all toggle button.
 * Taps on the left image, the switch image and the select button all arrive in onClick. It updates
 * the local select-all or switch state first, then forwards the event to the optional
 * SelectViewListener. init reads XML attributes for the left icon, the title and the two switch
 * images. show and hide slide the whole bar with the AppUtil helpers.
 */
package com.zenbezo.minishare.ui.view.selectview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.share.core.Styleable;
import app.util.common.AppUtil;
import app.screen.ScreenMetrics;
import app.client.core.ui.view.select.SelectViewListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public class SelectView extends LinearLayout implements View.OnClickListener {

    /**
     * Passed to the AppUtil slide helpers by show and hide, so sliding in takes twice as long as
     * sliding out.
     */
    private static int ANIM_IN_DURATION = 400;
    private static int ANIM_OUT_DURATION = 200;

    private DmTextView mTitleTextView;
    private ImageView mLeftImageView;
    private ImageView mSwitchImageView;

    private View mLine;
    private DmButton mAddonButton;
    private DmButton mSelectButton;

   /**
    * Optional. Every callback checks it for null, so clicks still update the flags and button text
    * when no listener is set.
    */
   private SelectViewListener mListener;

    // image state
    /**
     * image for state1
     */
    private int mState1ImageResId = 0;
    /**
     * image for state2
     */
    private int mState2ImageResId = 0;

    /**
     * true for state_1
     * false for state_2
     */
    private boolean mIsInitSwitchState = true;

    /**
     * for all select button's select state
     */
    private boolean mIsSelectAll = false;

    public SelectView(Context context) {
        this(context, null);
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Fixed bar height of 36 dp; getHeightInPx converts it for the current display through
     * ScreenMetrics.
     */
    public static int getHeightInDp() {
        return 36;
    }

    public static int getHeightInPx() {
        return ScreenMetrics.dpToPx(getHeightInDp());
    }

    private void init(Context context, AttributeSet attrs) {
        // Must run before any findViewById below, because all child views come from this layout.
        inflate(context, R.layout.custom_select_view, this);

        mLeftImageView = (ImageView) findViewById(R.id.imageview_left);
        mLeftImageView.setOnClickListener(this);
        mTitleTextView = (DmTextView) findViewById(R.id.textview_title);
        mSwitchImageView = (ImageView) findViewById(R.id.imageview_switch);
        mSwitchImageView.setOnClickListener(this);

        mAddonButton = (DmButton) findViewById(R.id.button_addon);
        mLine = findViewById(R.id.view_line);
        mSelectButton = (DmButton) findViewById(R.id.button_select);
        mSelectButton.setOnClickListener(this);

        // Makes the bar itself clickable, so taps on its background are consumed here instead of
        // reaching views behind it.
        setOnClickListener(this);

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SelectView);
            // Index 2 is the left icon. Without one, the title gets 12 dp of left padding instead;
            // setLeftImageView later resets that padding to zero.
            int leftIconSrc = a.getResourceId(2, 0);
            if (leftIconSrc > 0) {
                setLeftImageView(leftIconSrc);
            } else {
                mTitleTextView.setPadding(ScreenMetrics.dpToPx(12.0F), 0, 0, 0);
            }
            int titleText = a.getResourceId(3, 0);
            if (titleText > 0) {
                setTitle(titleText);
            }
            // Indices 0 and 1 are the two switch images. setSwitchImageView ignores them unless
            // both are positive, so a single image leaves the switch untouched.
            int imageState1Id = a.getResourceId(0, 0);
            int imageState2Id = a.getResourceId(1, 0);
            setSwitchImageView(imageState1Id, imageState2Id);
            a.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_select:
                // The label tracks the flag: while everything is selected the button reads
                // "dis-select all", so a tap clears the selection and reports onDisSelectAll.
                // Otherwise it selects all and reports onSelectAll.
                if(mIsSelectAll) {
                    disSelectAll();
                    if(null != mListener)
                        mListener.onDisSelectAll();
                } else {
                    selectAll();
                    if(null != mListener)
                        mListener.onSelectAll();
                }
                break;
            case R.id.imageview_left:
                if(null != mListener) {
                    mListener.onSelectBack();
                }
                break;
            case R.id.imageview_switch:
                // The flag flips before the image and the callback, so both see the new state. For
                // example, starting true, the first tap shows the state 2 image and passes false.
                mIsInitSwitchState = !mIsInitSwitchState;
                mSwitchImageView.setImageResource(mIsInitSwitchState ? mState1ImageResId : mState2ImageResId);
                if(null != mListener) {
                    mListener.onSwitchState(mIsInitSwitchState);
                }
                break;
        }
    }

    public boolean isInitSwitchState() {
        return mIsInitSwitchState;
    }

    /**
     * add on button
     */
    public void setAddonButtonListener(OnClickListener listener) {
        // The add-on button is wired only here. Its clicks go straight to the given listener and
        // never pass through onClick.
        mAddonButton.setOnClickListener(listener);
    }

    /**
     * normal left image. e.g: back image for sub page
     */
    public void setLeftImageView(int resId) {
        // Also removes the left padding that init adds when no icon attribute is given.
        mLeftImageView.setImageResource(resId);
        mLeftImageView.setVisibility(View.VISIBLE);
        // remove the separate padding
        mTitleTextView.setPadding(0, 0, 0, 0);
    }

    /**
     * Used by init for the title attribute; outside callers use the String overload.
     */
    private void setTitle(int resId) {
        mTitleTextView.setDmText(resId);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setOnSelectViewListener(SelectViewListener listener) {
        mListener = listener;
    }

    // /////////////////////////////////////////////////////////////////////
    // for switch between state 1 and state 2
    // ////////////////////////////////////////////////////////////////////
    public void setSwitchImageView(int resIdState1, int resIdState2) {
        // Both ids must be positive; otherwise the stored images and the switch visibility stay as
        // they were. A valid call always shows the state 1 image.
        if (resIdState1 > 0 && resIdState2 > 0) {
            mState1ImageResId = resIdState1;
            mState2ImageResId = resIdState2;
            mSwitchImageView.setVisibility(View.VISIBLE);
            mSwitchImageView.setImageResource(mState1ImageResId);
        }
    }

    /**
     * for show or hide the select button
     */
    public void showSelectButton(boolean canShow) {
        mSelectButton.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    /**
     * for show or hide the add button and its line
     */
    public void showAddOnButton(boolean canShow) {
        mAddonButton.setVisibility(canShow ? View.VISIBLE : View.GONE);
        mLine.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    /**
     * select all button change state of select all
     *
     */
    public void selectAll() {
        // Changes only the flag and the label and never calls the listener, so callers can use it
        // to keep the button in step with selection made elsewhere.
        mIsSelectAll = true;
        mSelectButton.setDmText(R.string.localfile_disselect_all);
    }

    /**
     * dis-select all button change state of select all
     */
    public void disSelectAll() {
        mIsSelectAll = false;
        mSelectButton.setDmText(R.string.localfile_select_all);
    }

    /**
     * Both slide helpers act on this whole bar, not on single children.
     */
    public void hide() {
        AppUtil.slideOutView(this, ANIM_OUT_DURATION);
    }

    public void show() {
        AppUtil.slideInView(this, ANIM_IN_DURATION);
    }
}
