// Stand-in for androidx.fragment.app.FragmentManager: keeps an activity's (or a fragment's) fragments, puts their views into their containers and moves them through the lifecycle with their host.
package androidx.fragment.app;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private static int nextWho;

    final Fragment mParent;
    FragmentActivity mHost;
    private final List<Fragment> mAdded = new ArrayList<>();
    /** fragments created here and not yet removed: the added ones and the detached ones */
    private final List<Fragment> mActive = new ArrayList<>();
    private final List<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = this::executePendingTransactions;
    private int mCurState = Fragment.INITIALIZING;
    private boolean mExecuting;

    FragmentManager(FragmentActivity host) {
        mParent = null;
        mHost = host;
    }

    FragmentManager(Fragment parent) {
        mParent = parent;
    }

    void attachHost(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) {
                return mAdded.get(i);
            }
        }
        for (Fragment f : mActive) {
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        for (Fragment f : mActive) {
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public boolean executePendingTransactions() {
        mHandler.removeCallbacks(mExecCommit);
        if (mExecuting) {
            return false;
        }
        boolean did = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                execute(mPending.remove(0));
                did = true;
            }
        } finally {
            mExecuting = false;
        }
        return did;
    }

    void scheduleCommit(FragmentTransaction transaction) {
        mPending.add(transaction);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
    }

    void commitNow(FragmentTransaction transaction) {
        if (mExecuting) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
        mExecuting = true;
        try {
            execute(transaction);
        } finally {
            mExecuting = false;
        }
    }

    private void execute(FragmentTransaction transaction) {
        for (FragmentTransaction.Op op : transaction.mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    addFragment(f);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    for (Fragment old : new ArrayList<>(mAdded)) {
                        if (old != f && old.mContainerId == f.mContainerId) {
                            removeFragment(old);
                        }
                    }
                    if (!mAdded.contains(f)) {
                        addFragment(f);
                    }
                    break;
                case FragmentTransaction.OP_REMOVE:
                    removeFragment(f);
                    break;
                case FragmentTransaction.OP_HIDE:
                    if (!f.mHidden) {
                        f.mHidden = true;
                        if (f.mView != null) {
                            f.mView.setVisibility(View.GONE);
                        }
                        f.onHiddenChanged(true);
                    }
                    break;
                case FragmentTransaction.OP_SHOW:
                    if (f.mHidden) {
                        f.mHidden = false;
                        if (f.mView != null) {
                            f.mView.setVisibility(View.VISIBLE);
                        }
                        f.onHiddenChanged(false);
                    }
                    break;
                case FragmentTransaction.OP_DETACH:
                    if (!f.mDetached) {
                        f.mDetached = true;
                        mAdded.remove(f);
                        f.mAdded = false;
                        moveToState(f, Math.min(f.mState, Fragment.CREATED));
                    }
                    break;
                case FragmentTransaction.OP_ATTACH:
                    if (f.mDetached) {
                        f.mDetached = false;
                        if (!mAdded.contains(f)) {
                            mAdded.add(f);
                        }
                        f.mAdded = true;
                        moveToState(f, targetState(f));
                    }
                    break;
                case FragmentTransaction.OP_SET_MAX:
                    f.mMaxState = op.maxState;
                    if (mAdded.contains(f)) {
                        moveToState(f, targetState(f));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void addFragment(Fragment f) {
        if (mAdded.contains(f)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        if (f.mWho == null) {
            f.mWho = "android:fragment:" + (nextWho++);
        }
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        mAdded.add(f);
        f.mAdded = true;
        f.mDetached = false;
        moveToState(f, targetState(f));
    }

    private void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f, Fragment.INITIALIZING);
        mActive.remove(f);
    }

    private int targetState(Fragment f) {
        int target = Math.min(mCurState, f.mMaxState);
        return !f.mAdded || f.mDetached ? Math.min(target, Fragment.CREATED) : target;
    }

    /** moves this manager, and every fragment it holds, to a host state */
    void moveTo(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveToState(f, targetState(f));
        }
        if (state >= Fragment.VIEW_CREATED && mPending.size() > 0 && !mExecuting) {
            executePendingTransactions();
        }
    }

    private void moveToState(Fragment f, int target) {
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.performAttach(mHost, this);
                    break;
                case Fragment.ATTACHED:
                    f.performCreate();
                    break;
                case Fragment.CREATED:
                    f.performCreateView(findContainer(f));
                    break;
                case Fragment.VIEW_CREATED:
                    f.performStart();
                    break;
                default:
                    f.performResume();
                    break;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.VIEW_CREATED:
                    f.performDestroyView();
                    break;
                case Fragment.CREATED:
                    f.performDestroy();
                    break;
                default:
                    f.performDetach();
                    break;
            }
        }
    }

    private ViewGroup findContainer(Fragment f) {
        if (f.mContainerId == 0) {
            return null;
        }
        View found = null;
        if (mParent != null && mParent.mView != null) {
            found = mParent.mView.findViewById(f.mContainerId);
        }
        if (found == null && mHost != null) {
            found = mHost.findViewById(f.mContainerId);
        }
        if (!(found instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                    + " for fragment " + f);
        }
        return (ViewGroup) found;
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.performConfigurationChanged(newConfig);
        }
    }

    /** each fragment saves its state (this host keeps no state across a new activity, so it is not restored) */
    void dispatchSaveInstanceState() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.performSaveInstanceState(new android.os.Bundle());
        }
    }

    Fragment findFragmentByWho(String who) {
        for (Fragment f : mActive) {
            Fragment found = f.findFragmentByWho(who);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
