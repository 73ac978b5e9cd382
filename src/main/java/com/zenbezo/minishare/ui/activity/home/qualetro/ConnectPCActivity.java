/*
 * Shows a connect screen whose button switches RoleState to the client role, opens RadarActivity
 * and then closes this screen.
 */
package com.zenbezo.minishare.ui.activity.home.qualetro;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.prompt.RoleState;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.radar.RadarActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class ConnectPCActivity extends BaseActivity {


    @Override
    public void initView() {
        super.initView();
        TitleView titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        DmButton buttonConnect = (DmButton) findViewById(R.id.button_connect);
        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The client role is set before RadarActivity starts, so it is already in place
                // when the radar screen opens.
                RoleState.getInstance().setClientRole();
                Intent intent = new Intent(ConnectPCActivity.this, RadarActivity.class);
                startActivity(intent);
                // Closing is delayed 250 ms after starting RadarActivity, on a new Handler that is
                // not kept anywhere, so onDestroy cannot cancel it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectPCActivity.this.finish();
                    }
                }, 250);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_pc;
    }
}
