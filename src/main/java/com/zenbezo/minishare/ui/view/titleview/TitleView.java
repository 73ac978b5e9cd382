/*
 * A title bar built from custom_title_view with left, center and right areas. The constructor
 * binds every child, registers itself as click listener on the tappable ones and applies XML
 * attributes for text, colors and images. Most setters that give text or an image also make that
 * view visible; only setLeftImage, setRightImageVisible, setAllUnreadVisible and setLoading can
 * hide a view. Taps are routed through onClick to the optional TitleBarListener by child id, and
 * onTouchEvent consumes every touch on the bar itself.
 */
package com.zenbezo.minishare.ui.view.titleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.share.core.Styleable;
import app.util.common.AppUtil;
import app.shared.client.view.widget.titlebar.TitleBarListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public class TitleView extends ConstraintLayout implements View.OnClickListener {

    //左边布局
    public ConstraintLayout titleLayout;
    /**
     * Found by the same id as leftImageView, so both fields point to one view, and
     * setBackgroundLeft sets that image's background.
     */
    public ImageView leftBackgroundImageView;
    public FrameLayout leftLayout;
    public DmCircularImageView leftCircleImageView;
    public View leftBadgeView;
    public ImageView leftImageView;
    public DmTextView leftTitleTextView;

    //中间布局
    public DmTextView centerTitleTextView;
    public DmTextView centerTitlePreviewTextView;

    //右边布局
    public DmButton rightButton;
    public ImageView rightImageView;
    /**
     * Unread badge area, toggled only by setAllUnreadVisible.
     */
    public FrameLayout allUnreadLayout;
    public TextView allUnreadTextView;
    public RelativeLayout rightInnerMoreLayout;
    public ImageView rightInnerImageView;

    public View placeholderView;
    public View deviceBadgeView;

    /**
     * Optional. onClick checks it for null before each callback, so taps without a listener do
     * nothing.
     */
    public TitleBarListener titleViewListener;
    /**
     * Stays null until setLoading(true) is first called.
     */
    public android.widget.ProgressBar loadingView;

    public static int getHeightInPx() {
        return AppUtil.getAppResources().getDimensionPixelSize(R.dimen.titleview_height);
    }

    public static int getHeightInDp() {
        // Converts the pixel dimension back through the display density and truncates. For
        // example, 132 px at density 2.75 gives 48.
        int px = getHeightInPx();
        float scale = AppUtil.getAppResources().getDisplayMetrics().density;
        return (int) (px / scale);
    }

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //布局
        inflate(context, R.layout.custom_title_view, this);
        //背景
        titleLayout = (ConstraintLayout) findViewById(R.id.layout_title);
        leftBackgroundImageView = (ImageView) findViewById(R.id.imageview_left);
        leftLayout = (FrameLayout) findViewById(R.id.layout_left);
        // The whole left area and the left image both report onLeft, so a tap anywhere on the left
        // side counts as back.
        leftLayout.setOnClickListener(this);

        //左边布局
        leftCircleImageView = (DmCircularImageView) findViewById(R.id.circleimageview_left);
        leftBadgeView = findViewById(R.id.badge_left);
        deviceBadgeView = findViewById(R.id.badge_device);
        leftImageView = (ImageView) findViewById(R.id.imageview_left);
        leftImageView.setOnClickListener(this);
        leftTitleTextView = (DmTextView) findViewById(R.id.textview_title_left);

        //中间布局
        centerTitleTextView = (DmTextView) findViewById(R.id.textview_title_center);
        centerTitlePreviewTextView = (DmTextView) findViewById(R.id.textview_title_center_preview);

        //右边布局
        rightButton = (DmButton) findViewById(R.id.button_right);
        rightButton.setOnClickListener(this);
        rightImageView = (ImageView) findViewById(R.id.imageview_right);
        rightImageView.setOnClickListener(this);
        allUnreadLayout = (FrameLayout) findViewById(R.id.fl_all_unread);
        allUnreadTextView = (TextView) findViewById(R.id.tv_all_unread);
        rightInnerMoreLayout = (RelativeLayout) findViewById(R.id.layout_right_inner_more);
        rightInnerImageView = (ImageView) findViewById(R.id.imageview_right_inner);
        rightInnerImageView.setOnClickListener(this);
        // Kept local because it is only needed for the attribute below; its clicks reach onClick
        // through rightInnerMoreLayout.
        ImageView rightMoreImageView = (ImageView) findViewById(R.id.imageview_right_more_inner);
        rightInnerMoreLayout.setOnClickListener(this);

        // attribute
        if (null != attrs) {
            // Every index defaults to -1 and is applied only when positive, so an absent attribute
            // leaves the view as the layout defines it. Indices: 0 left image, 8 and 9 left text
            // and color, 6 and 7 center text and color, 1 and 2 right text and color, 3 right
            // image, 5 inner image, 4 inner "more" image.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TitleView);

            int leftImageId = a.getResourceId(0, -1);
            if (leftImageId > 0) {
                leftImageView.setVisibility(VISIBLE);
                leftImageView.setImageResource(leftImageId);
            }

            int leftTextId = a.getResourceId(8, -1);
            if (leftTextId > 0) {
                leftTitleTextView.setDmText(leftTextId);
                leftTitleTextView.setVisibility(VISIBLE);
            }

            int leftTextColorId = a.getResourceId(9, -1);
            if (leftTextColorId > 0) {
                // AppUtil.getColor2 turns the color resource id into a color value before it is
                // applied.
                int color = AppUtil.getColor2(leftTextColorId);
                leftTitleTextView.setTextColor(color);
            }

            int centerTextId = a.getResourceId(6, -1);
            if (centerTextId > 0) {
                centerTitleTextView.setDmText(centerTextId);
                centerTitleTextView.setVisibility(VISIBLE);
            }

            int centerTextColorId = a.getResourceId(7, -1);
            if (centerTextColorId > 0) {
                int color = AppUtil.getColor2(centerTextColorId);
                centerTitleTextView.setTextColor(color);
            }

            int rightTextId = a.getResourceId(1, -1);
            if (rightTextId > 0) {
                rightButton.setDmText(rightTextId);
                rightButton.setVisibility(VISIBLE);
            }

            int rightTextColorId = a.getResourceId(2, -1);
            if (rightTextColorId > 0) {
                int color = AppUtil.getColor2(rightTextColorId);
                rightButton.setTextColor(color);
            }

            int rightImageId = a.getResourceId(3, -1);
            if (rightImageId > 0) {
                rightImageView.setVisibility(VISIBLE);
                rightImageView.setImageResource(rightImageId);
            }

            int rightInneImageId = a.getResourceId(5, -1);
            int rightInneMoreImageId = a.getResourceId(4, -1);
            // The inner image also shows its enclosing layout. The "more" image below does not, so
            // it appears only if the layout is visible by other means.
            if (rightInneImageId > 0) {
                rightInnerMoreLayout.setVisibility(VISIBLE);
                rightInnerImageView.setVisibility(VISIBLE);
                rightInnerImageView.setImageResource(rightInneImageId);
            }
            if(rightInneMoreImageId > 0) {
                rightMoreImageView.setVisibility(VISIBLE);
                rightMoreImageView.setImageResource(rightInneMoreImageId);
            }
            a.recycle();
        }
    }

    /***********************************************   set text/color/bg *************************************************************/

    /**
     * set base bg
     */
    public void setBackground(int resId) {
        titleLayout.setBackgroundResource(resId);
    }

    /**
     * set left layout bg
     */
    public void setBackgroundLeft(int resId) {
        leftBackgroundImageView.setBackgroundResource(resId);
    }

    /**
     * set left circle image
     */
    public void setLeftCircleView(Bitmap bitmap) {
        leftCircleImageView.setImageBitmap(bitmap);
    }

    /**
     * set left title one line
     */
    public void setLeftTitle(int resId) {
        leftTitleTextView.setDmText(resId);
        leftTitleTextView.setVisibility(VISIBLE);
    }

    /**
     * set left title one line
     */
    public void setLeftTitle(String text) {
        leftTitleTextView.setText(text);
        leftTitleTextView.setVisibility(VISIBLE);
    }

    /**
     * set center title
     */
    public void setCenterTitle(int resId) {
        centerTitleTextView.setDmText(resId);
        centerTitleTextView.setVisibility(VISIBLE);
    }

    /**
     * set center title
     */
    public void setCenterTitle(String text) {
        centerTitleTextView.setText(text);
        centerTitleTextView.setVisibility(VISIBLE);
    }

    /**
     * set center title preview two line
     */
    public void setCenterTitleTextTwoLine(String text) {
        centerTitlePreviewTextView.setText(text);
        centerTitlePreviewTextView.setVisibility(VISIBLE);
    }

    /**
     * show the badge on the left side
     */
    public void showLeftBadge() {
        leftBadgeView.setVisibility(VISIBLE);
    }


    public void setRightButtonEnable(boolean enabled) {
        rightButton.setEnabled(enabled);
        // Overrides any color given by attribute or by setRightButtonTextColor each time it is
        // called: white when enabled, black_200 when disabled.
        int colorId = enabled ? R.color.white : R.color.black_200;
        rightButton.setTextColor(AppUtil.getColor2(colorId));
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }


    public void setRightButtonTextColorId(int resId) {
        rightButton.setTextColor(AppUtil.getColor2(resId));
    }

    public void setRightButtonTextString(String text) {
        // Public entry point to the private String setter, which also makes the button visible.
        setRightButtonText(text);
    }

    public void setRightImageView(int resId) {
        // Changes only the image; visibility still comes from the layout, the attribute or
        // setRightImageVisible.
        rightImageView.setImageResource(resId);
    }

    public void setRightInnerImageView(int resId) {
        rightInnerImageView.setImageResource(resId);
        rightInnerImageView.setVisibility(VISIBLE);
    }

    public void setRightButtonText(int resId) {
        // The id is resolved through AppUtil.getStringOrEmpty, and the private setter then shows
        // the button.
        setRightButtonText(AppUtil.getStringOrEmpty(resId));
    }

    public void setRightButtonBg(int resId) {
        rightButton.setBackgroundResource(resId);
    }

    private void setRightButtonText(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(VISIBLE);
    }

    /*************************************************** set listener ****************************************************************/

    /** Shows or hides the left (back) image. */
    public void setLeftImage(boolean visible) {
        leftImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides a small progress spinner in the right area while something loads. */
    public void setLoading(boolean loading) {
        // The spinner is created lazily on the first true. A false before that point returns
        // without creating anything.
        if (loadingView == null) {
            if (!loading) {
                return;
            }
            loadingView = new android.widget.ProgressBar(getContext());
            // 24 dp converted to pixels; for example, density 3 gives a 72 by 72 px spinner inside
            // rightInnerMoreLayout.
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            rightInnerMoreLayout.addView(loadingView, new RelativeLayout.LayoutParams(size, size));
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Loading also reveals the enclosing layout, but hiding the spinner leaves that layout
        // visible.
        if (loading) {
            rightInnerMoreLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setOnTitleViewListener(TitleBarListener l) {
        this.titleViewListener = l;
    }

    /**
     * with onclick listener
     */
    @Override
    public void onClick(View v) {
        // Several ids share one callback: left image and left layout both go to onLeft, and right
        // button and right image both go to onRight.
        switch (v.getId()) {
            case R.id.imageview_left:
            case R.id.layout_left:
                if (null != titleViewListener)
                    titleViewListener.onLeft();
                break;
            case R.id.button_right:
            case R.id.imageview_right:
                if (null != titleViewListener)
                    titleViewListener.onRight();
                break;
            case R.id.imageview_right_inner:
                if (null != titleViewListener)
                    titleViewListener.onRightInner();
                break;
            case R.id.layout_right_inner_more:
                if (null != titleViewListener)
                    titleViewListener.onRightMoreInner();
                break;
            default:
                break;
        }
    }

    /**
     * 设置右边"新消息"角标
     */
    public void setAllUnreadVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        allUnreadLayout.setVisibility(visibility);
    }

    public View getRightView() {
        // The button wins when both are visible. Only each view's own visibility is checked, and
        // null is returned when neither is visible.
        if(rightButton.getVisibility() == VISIBLE)
            return rightButton;
        if(rightImageView.getVisibility() == VISIBLE)
            return rightImageView;
        return null;
    }

    public String getRightButtonText() {
        // Returns whatever text the button currently holds, even while it is hidden.
        return rightButton.getText().toString();
    }

    /**
     * 设置右边图片显示或者隐藏
     */
    public void setRightImageVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        rightImageView.setVisibility(visibility);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs its normal click handling, but the fixed true return consumes every
        // touch so none passes to views beneath the bar.
        super.onTouchEvent(event);
        // intercept motion event
        return true;
    }
}
