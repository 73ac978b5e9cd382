/*
 * Base class for fragments that mirrors the activity base. onViewCreated wires up the child
 * fragment manager, argument parsing, the view and data hooks, the event listener and the refresh
 * handler, and onDestroyView tears down the listener and handler again. mIsResume tracks both the
 * lifecycle resume and show/hide, so refresh() throttles at once when the fragment is visible and
 * otherwise leaves mNeedRefresh for onResume or onHiddenChanged to consume. Launches go through a
 * private path that adds the slide-in transition on the host activity. The SD card flow chains a
 * confirm dialog, AppUtil's auth dialog and a document-tree picker, whose result returns through
 * onActivityResult with code 123.
 */
package com.zenbezo.minishare.ui.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;
import app.ui.throttle.ThrottledHandler;
import app.util.common.AppUtil;
import app.shared.client.view.widget.titlebar.TitleBarListener;
import app.event.job.AppHelper;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.util.comm.VersionUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, TitleBarListener {
    /**
     * True between onResume and onPause while the fragment is not hidden; refresh() uses it to
     * choose between running now and deferring.
     */
    public boolean mIsResume;

    public EventListener mEventBusListener;

    public FragmentManager mFragmentManager;

    public boolean mNeedRefresh;

    public ThrottledHandler mRefreshHandler;
    private final String TAG = this.getClass().getSimpleName();

    public boolean mIsDestroyed;

    public boolean isFragmentShow(Fragment fragment) {
        return fragment != null && fragment.isVisible();
    }

    public void hideFragment(Fragment fragment, int id) {
        VersionUtil.hide(mFragmentManager, fragment, id);
    }

    public void parseArguments() {
    }

    public void removeFragment(Fragment fragment, int id) {
        VersionUtil.remove(mFragmentManager, fragment, id);
    }

    public void showFragment(int rootId, Fragment fragment, int id) {
        VersionUtil.show(mFragmentManager, rootId, fragment, null, id);
    }

    public void showFragment(int rootId, Fragment fragment, String tag, int id) {
        VersionUtil.show(mFragmentManager, rootId, fragment, tag, id);
    }

    public void showFragment(Fragment fragment, int id) {
        VersionUtil.show(mFragmentManager, 0, fragment, null, id);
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code gotoAuthSdcard uses for the document-tree picker, so the
        // picker's result code and data are handed to AppHelper.
        if (requestCode == 123) {
            // Sd卡权限返回
            AppHelper.onSdcardAuthResult(resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        mNeedRefresh = false;
        // The event listener and the refresh handler are both dropped in onDestroyView.
        EventDispatcher.getInstance().removeListener(mEventBusListener);
        mEventBusListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsDestroyed = true;
        mNeedRefresh = false;
        if (mRefreshHandler != null) {
            mRefreshHandler.removeMessages(1);
            // Dropping the handler means a refresh call after the view is gone does nothing; the
            // next onViewCreated recreates it through initRefreshHandler.
            mRefreshHandler = null;
        }
        EventDispatcher.getInstance().removeListener(mEventBusListener);
        mEventBusListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsDestroyed = true;
        mNeedRefresh = false;
    }

    @Override
    public void onLeft() {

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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show/hide get no onResume, so visibility stands in for resume
        // here; becoming shown runs any refresh deferred while hidden.
        mIsResume = !hidden;
        if (mIsResume) {
            refreshIfNeeded();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;
        refreshIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The child manager is used, so the fragment helpers place fragments inside this
            // fragment's own view.
            mFragmentManager = getChildFragmentManager();
            // parseArguments runs first so that initView and initData can rely on the parsed
            // values.
            parseArguments();
            initView();
            initData();
            initEventBusListener();
            EventDispatcher.getInstance().addListener(mEventBusListener);
            // Set before initRefreshHandler, so the onResume that follows view creation performs
            // the first refresh.
            mNeedRefresh = true;
            initRefreshHandler();
        } catch (Exception | Error ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
    }


    public void refresh() {
        if (mIsResume) {
            if (mRefreshHandler != null) {
                mRefreshHandler.throttle();
            }
        } else {
            mNeedRefresh = true;
        }
    }

    /**
     * Refreshes regardless of visibility: it creates the handler on demand, clears any deferred
     * request so onResume does not repeat it, then throttles.
     */
    public void refreshDirectly() {
        if (mRefreshHandler == null) {
            initRefreshHandler();
        }
        mNeedRefresh = false;
        mRefreshHandler.throttle();
    }

    public void refreshIfNeeded() {
        if (mNeedRefresh) {
            mNeedRefresh = false;
            if (mRefreshHandler != null) {
                mRefreshHandler.throttle();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, 10);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike the activity base, launches for a result here also use code 10 and slide in.
        startActivityForResult(intent, requestCode, 10);
    }

    // 10 slides the new screen in from the right
    private void doStartAnim(int request) {
        // getActivity is null once the fragment is detached, and the transition is skipped then.
        if (request == 10 && getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.comm_right_in, R.anim.comm_hold);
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

    public void tipAuthSdcard() {
        // Flow: the positive button opens AppUtil's auth dialog, whose confirm callback calls
        // gotoAuthSdcard; the negative button has no listener.
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(getActivity());
        builder.setTitle(R.string.comm_tip);
        builder.setMessage(R.string.comm_auth_sdcard_tip);
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.showSdcardAuthDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoAuthSdcard();
                    }
                });
            }
        });
        builder.cancelable = false;
        builder.create().show();
    }

    private void gotoAuthSdcard() {
        if (getActivity() == null)
            return;
        PackageManager manager = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The picker is launched only when some activity resolves ACTION_OPEN_DOCUMENT_TREE, so a
        // device without a document picker gets no launch instead of an ActivityNotFoundException.
        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            startActivityForResult(intent, 123);
        }
    }
}
