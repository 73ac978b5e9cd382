/*
 * Shows one item in a SinglePreviewFragment and forwards the preview_type and preview_value extras
 * from the launching intent as the fragment's arguments. initView creates the fragment, and
 * initData, which must run after it, fills the arguments and shows the fragment in the container.
 */
package com.zenbezo.minishare.ui.activity.groupchat;

import android.os.Bundle;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.preview.SinglePreviewFragment;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

public class SingleImagePreviewActivity extends BaseActivity {
    public SinglePreviewFragment previewFragment;
    public String previewType;
    public String previewValue;

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_preview;
    }

    @Override
    public void initView() {
        super.initView();
        this.previewFragment = new SinglePreviewFragment();
    }

    @Override
    public void initData() {
        super.initData();
        // Without an intent the fragment is created but never shown.
        if (getIntent() != null) {
            this.previewType = getIntent().getStringExtra("preview_type");
            this.previewValue = getIntent().getStringExtra("preview_value");
            Bundle arg = new Bundle();
            arg.putString("preview_type", this.previewType);
            arg.putString("preview_value", this.previewValue);
            this.previewFragment.setArguments(arg);
            showFragment(R.id.container, this.previewFragment, 1);
        }
    }

    @Override
    public boolean needDrawStatusBar() {
        return false;
    }
}
