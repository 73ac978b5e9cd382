// Stand-in for androidx.fragment.app.FragmentActivity: an Activity that runs its fragments' lifecycle with its own and hands activity results and permission results on to the fragment that asked.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;

import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner,
        HasDefaultViewModelProviderFactory {
    private final FragmentManager mFragments = new FragmentManager(this);
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private ViewModelStore mViewModelStore;
    /** request index (upper 16 bits of a request code, less one) to the asking fragment */
    private final Map<Integer, String> mPendingRequests = new HashMap<>();
    private int mNextRequestIndex;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    public LoaderManager getSupportLoaderManager() {
        return LoaderManager.getInstance(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        if (getApplication() == null) {
            throw new IllegalStateException("Your activity is not yet attached to the Application instance.");
        }
        if (mViewModelStore == null) {
            mViewModelStore = new ViewModelStore();
        }
        return mViewModelStore;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return new ViewModelProvider.AndroidViewModelFactory(getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        mFragments.moveTo(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.moveTo(Fragment.VIEW_CREATED);
        mFragments.executePendingTransactions();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mFragments.moveTo(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.executePendingTransactions();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        mFragments.moveTo(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.moveTo(Fragment.STARTED);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.moveTo(Fragment.VIEW_CREATED);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.moveTo(Fragment.INITIALIZING);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (mViewModelStore != null && !isChangingConfigurations()) {
            mViewModelStore.clear();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFragments.dispatchSaveInstanceState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFragments.dispatchConfigurationChanged(newConfig);
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // the three-argument start, as the library makes it: the activity's own two-argument override is not run
        startActivityForResult(intent, requestCode == -1 ? -1 : encodeRequest(fragment, requestCode), null);
    }

    void startIntentSenderFromFragment(Fragment fragment, IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        startIntentSenderForResult(intent, requestCode == -1 ? -1 : encodeRequest(fragment, requestCode), fillInIntent,
                flagsMask, flagsValues, extraFlags, options);
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(permissions, encodeRequest(fragment, requestCode));
    }

    private int encodeRequest(Fragment fragment, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        while (mPendingRequests.containsKey(mNextRequestIndex)) {
            mNextRequestIndex = (mNextRequestIndex + 1) % 0xfffe;
        }
        int index = mNextRequestIndex;
        mPendingRequests.put(index, fragment.mWho);
        mNextRequestIndex = (mNextRequestIndex + 1) % 0xfffe;
        return ((index + 1) << 16) + (requestCode & 0xffff);
    }

    private Fragment takeRequester(int requestCode) {
        int index = (requestCode >> 16) & 0xffff;
        if (index == 0) {
            return null;
        }
        String who = mPendingRequests.remove(index - 1);
        return who == null ? null : mFragments.findFragmentByWho(who);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (((requestCode >> 16) & 0xffff) != 0) {
            Fragment fragment = takeRequester(requestCode);
            if (fragment != null) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (((requestCode >> 16) & 0xffff) != 0) {
            Fragment fragment = takeRequester(requestCode);
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
