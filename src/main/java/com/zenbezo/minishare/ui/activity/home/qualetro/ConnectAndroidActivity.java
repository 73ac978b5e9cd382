/*
 * Shows the screen for connecting another Android device; its one action, tapping the
 * switch-to-group-mode layout, opens HomeActivity and closes this screen.
 */
package com.zenbezo.minishare.ui.activity.home.qualetro;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class ConnectAndroidActivity extends BaseActivity {


    @Override
    public void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.titleview);
        // Registering this activity as the title listener sends title-bar events to the handlers
        // it inherits from BaseActivity.
        titleView.setOnTitleViewListener(this);
        LinearLayout layoutSwitchToGroupmode = (LinearLayout) findViewById(R.id.layout_switch_to_groupmode);
        layoutSwitchToGroupmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnectAndroidActivity.this, HomeActivity.class);
                startActivity(intent);
                // Finishing right after startActivity removes this screen from the back stack, so
                // pressing Back in HomeActivity does not return here.
                ConnectAndroidActivity.this.finish();
                EventDispatcher eventDispatcher = EventDispatcher.getInstance();
                for (EventListener eventListener : eventDispatcher.listeners) {
                    eventListener.getClass();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_android;
    }
}
