// Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout: holds one scrolling view; pulling it down at its top (or setRefreshing(true)) shows a spinning indicator, and the pull asks the listener to refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends ViewGroup {
    private static final int INDICATOR_DP = 40;
    private static final int TRIGGER_DP = 64;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar mIndicator;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mPulling;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicator = new ProgressBar(context);
        mIndicator.setIndeterminate(true);
        mIndicator.setVisibility(GONE);
        addView(mIndicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setColorSchemeColors(int... colors) {
        if (colors.length > 0) {
            mIndicator.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mIndicator.setVisibility(refreshing ? VISIBLE : GONE);
        mIndicator.bringToFront();
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mIndicator) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        View target = target();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        int size = (int) (INDICATOR_DP * getResources().getDisplayMetrics().density);
        mIndicator.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
                    getPaddingTop() + target.getMeasuredHeight());
        }
        int size = mIndicator.getMeasuredWidth();
        int left = (r - l - size) / 2;
        int top = size / 2;
        mIndicator.layout(left, top, left + size, top + size);
    }

    private boolean targetAtTop() {
        View target = target();
        return target == null || !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && targetAtTop() && ev.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                break;
            default:
                mPulling = false;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return isEnabled() && !mRefreshing && targetAtTop();
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && targetAtTop() && ev.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean trigger = mPulling && ev.getY() - mDownY > TRIGGER_DP * getResources().getDisplayMetrics().density;
                mPulling = false;
                if (trigger && !mRefreshing) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                return true;
            default:
                mPulling = false;
                return true;
        }
    }
}
