/*
 * Shows a radar scan screen: onCreate builds a fragment, pairs it with a scan presenter and places
 * it in the layout's content container. Permission results are passed on to that fragment, and a
 * public flag can replace the finish animation.
 */
package com.zenbezo.minishare.ui.activity.radar;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.ui.radar.RadarScanPresenterImpl;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class RadarActivity extends BaseActivity {
    public RadarFragment radarFragment;
    /**
     * Defaults to false; when set, the finish animation type comes from this class instead of the
     * base activity.
     */
    public boolean customFinishAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        radarFragment = new RadarFragment();
        // The presenter attaches itself to the fragment it is given.
        new RadarScanPresenterImpl(radarFragment);

        showFragment(R.id.fragment_content, radarFragment, 1);
    }


    @Override
    public int getFinishAnimationType() {
        if (customFinishAnimation) {
            return 22;
        }
        return super.getFinishAnimationType();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment is created in onCreate, so this relies on onCreate having run first.
        radarFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
