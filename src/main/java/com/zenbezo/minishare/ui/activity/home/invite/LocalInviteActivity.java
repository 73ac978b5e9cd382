package com.zenbezo.minishare.ui.activity.home.invite;

import android.view.View;

import app.util.common.AppUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

/**
 * Invites a nearby friend who lacks the app: with the bluetooth way (extra
 * "intent_with_bluetooth_way") the app's own package is sent over Bluetooth.
 */
public class LocalInviteActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_invite;
    }

    @Override
    public void initView() {
        TitleView titleView = findViewById(R.id.local_invite_title);
        titleView.setLeftTitle(R.string.trans_records_device_invite);
        titleView.setOnTitleViewListener(this);
        View bluetooth = findViewById(R.id.local_invite_bluetooth);
        boolean withBluetooth = getIntent().getBooleanExtra("intent_with_bluetooth_way", false);
        bluetooth.setVisibility(withBluetooth ? View.VISIBLE : View.GONE);
        bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.shareToBluetooth(LocalInviteActivity.this, getApplicationInfo().sourceDir);
            }
        });
    }
}
