/*
 * Base class for full-screen activities. onCreate runs the layout, status bar, setup hooks and
 * event listener registration in a fixed order, then locks portrait; onDestroy undoes the listener
 * and the refresh handler. Refreshes are deferred: refresh() throttles mRefreshHandler only while
 * the activity is resumed, and otherwise sets mNeedRefresh, which onResume consumes through
 * refreshIfNeeded. The startActivity and finish overrides pass transition codes, so screens slide
 * in from the right and out the same way unless a subclass changes getFinishAnimationType. The
 * fragment helpers delegate to VersionUtil with the manager captured in onCreate.
 */
package com.zenbezo.minishare.ui.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.boot.AppContext;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import app.ui.throttle.ThrottledHandler;
import app.shared.client.view.widget.titlebar.TitleBarListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.util.comm.VersionUtil;

public abstract class BaseActivity extends FragmentActivity implements TitleBarListener, View.OnClickListener {
    /**
     * Filled by initEventBusListener and registered right after that hook in onCreate, so a
     * subclass must assign it inside that hook for it to be registered; it is unregistered in
     * onDestroy.
     */
    public EventListener mEventBusListener;

    public FragmentManager mFragmentManager;
    public boolean mIsDestroyed;

    private boolean mIsResume;

    /**
     * True when a refresh was asked for while not resumed; onCreate also sets it, so the first
     * onResume triggers an initial refresh.
     */
    public boolean mNeedRefresh;
    public ThrottledHandler mRefreshHandler;
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Passed to VersionUtil.setStatusBar when needDrawStatusBar is true; subclasses may reassign
     * these before onCreate runs to restyle the bar.
     */
    public int mStatusBarDrawableRes = R.drawable.statusbar_bg;
    public int mStatusBarColorRes = -1;


    // 10 slides the new screen in from the right, 11 starts it without animation
    private void doStartAnim(int request) {
        if (request == 10) {
            overridePendingTransition(R.anim.comm_right_in, R.anim.comm_hold);
        }
    }

    private void startActivity(Intent intent, int request) {
        super.startActivity(intent);
        doStartAnim(request);
    }

    private void startActivityForResult(Intent intent, int requestCode, int request) {
        super.startActivityForResult(intent, requestCode);
        doStartAnim(request);
    }

    public boolean needDrawStatusBar() {
        return true;
    }

    @Override
    public void finish() {
        // Marked before super.finish, so code that checks mIsDestroyed stops work as soon as
        // finishing starts, ahead of onDestroy.
        mIsDestroyed = true;
        super.finish();
        // Example: with the default 20, the incoming screen holds while this one leaves with
        // comm_right_out; codes other than 20 and 21 keep the default transition.
        int animType = getFinishAnimationType();
        // 20 slides out to the right, 21 fades out
        if (animType == 20) {
            overridePendingTransition(R.anim.comm_hold, R.anim.comm_right_out);
        } else if (animType == 21) {
            overridePendingTransition(R.anim.comm_fade_in, R.anim.comm_fade_out);
        }
    }

    public int getFinishAnimationType() {
        return 20;
    }

    @Override
    public Resources getResources() {
        // Resources come from the application context, so configuration applied only to this
        // activity's own context is not reflected here.
        return getApplicationContext().getResources();
    }

    public void hideFragment(Fragment fragment, int id) {
        VersionUtil.hide(mFragmentManager, fragment, id);
    }

    public boolean isFragmentShow(Fragment fragment) {
        return fragment != null && fragment.isVisible();
    }

    public abstract int getLayoutId();

    public void initData() {
    }

    public void initEventBusListener() {
    }

    public void initRefreshHandler() {
    }

    public void initView() {
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        AppContext.currentActivity = this;
        try {
            // A layout id of 0 or less skips setContentView, which lets a subclass build its
            // content in initView.
            if (getLayoutId() > 0) {
                setContentView(getLayoutId());
            }
            if (needDrawStatusBar()) {
                VersionUtil.setStatusBar(this, mStatusBarDrawableRes, mStatusBarColorRes);
            }
            // Captured before initView, so the fragment helpers already work inside the setup
            // hooks.
            mFragmentManager = getSupportFragmentManager();
            initView();
            initData();
            initEventBusListener();
            // Runs after initEventBusListener, so the listener that hook assigned is the one
            // registered.
            EventDispatcher.getInstance().addListener(mEventBusListener);
            // Set before initRefreshHandler; the first onResume then finds the flag and throttles
            // once the handler exists.
            mNeedRefresh = true;
            initRefreshHandler();
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        mNeedRefresh = false;
        if (mRefreshHandler != null) {
            mRefreshHandler.removeMessages(1);
            // Dropping the handler means a refresh call after destruction finds it null and does
            // nothing.
            mRefreshHandler = null;
        }
        EventDispatcher.getInstance().removeListener(mEventBusListener);
        mEventBusListener = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDestroyed = true;
    }

    @Override
    public void onLeft() {
        try {
            // The title bar's left button acts as the system back press; failures there are
            // printed rather than thrown.
            super.onBackPressed();
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRight() {
    }

    @Override
    public void onRightInner() {
    }

    @Override
    public void onRightMoreInner() {
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mIsResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mIsResume = true;
        AppContext.currentActivity = this;
        refreshIfNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved the activity counts as not resumed, so a refresh asked for
        // afterwards waits for the next onResume.
        this.mIsResume = false;
    }

    public void refresh() {
        if (this.mIsResume) {
            if (this.mRefreshHandler != null) {
                this.mRefreshHandler.throttle();
            }
        } else {
            this.mNeedRefresh = true;
        }
    }

    public void refreshIfNeeded() {
        if (this.mNeedRefresh) {
            this.mNeedRefresh = false;
            if (this.mRefreshHandler != null) {
                this.mRefreshHandler.throttle();
            }
        }
    }

    public void removeFragment(Fragment fragment, int id) {
        VersionUtil.remove(mFragmentManager, fragment, id);
    }

    public void showFragment(Fragment fragment, int id) {
        VersionUtil.show(mFragmentManager, 0, fragment, null, id);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every plain startActivity gets the slide-in transition; startActivityWithNoAnim is the
        // way to skip it.
        startActivity(intent, 10);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike startActivity, launches for a result use code 11 and so get no transition.
        startActivityForResult(intent, requestCode, 11);
    }

    @Override
    public void onClick(View v) {

    }


    public void startActivityWithNoAnim(Intent intent) {
        startActivity(intent, 11);
    }

    public void showFragment(int rootId, Fragment fragment, String tag, int id) {
        VersionUtil.show(mFragmentManager, rootId, fragment, null, id);
    }

    public void showFragment(int rootId, Fragment fragment, int id) {
        VersionUtil.show(mFragmentManager, rootId, fragment, null, id);
    }

}
