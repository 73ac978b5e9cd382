/*
 * Safety menu fragment with two styled buttons that both open UserMessageCopyActivity and differ
 * only in the arg_is_copy flag: true opens the backup screen and false the restore screen. The
 * title bar's back action closes the hosting activity.
 */
package com.zenbezo.minishare.ui.activity.preference.safeAbout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.main.logic.launch.ActivityStarter;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.stringsview.DmButton;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class SafeFragment extends BaseFragment {
    public TitleView titleView;
    public DmButton copyButton;
    public DmButton restoreButton;

    @Override
    public int getLayoutId() {
        return R.layout.safe_copy_layout;
    }

    @Override
    public void initView() {
        super.initView();
        View view = getView();
        // getView is null until the fragment's view exists; in that case no views are bound and
        // the buttons get no listeners.
        if (view == null) return;
        titleView = (TitleView) view.findViewById(R.id.safe_titleView);
        titleView.setOnTitleViewListener(this);
        copyButton = (DmButton) view.findViewById(R.id.btn_user_copy);
        copyButton.setBackgroundResource(R.drawable.btn_circle_selector);
        copyButton.setPadding(30, 20, 30, 20);
        copyButton.setOnClickListener(this);
        restoreButton = (DmButton) view.findViewById(R.id.btn_user_restore);
        restoreButton.setBackgroundResource(R.drawable.btn_circle_selector);
        restoreButton.setPadding(30, 20, 30, 20);
        restoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Both branches use request code 22 and the same starter arguments, so only the
            // arg_is_copy value tells the two launches apart.
            case R.id.btn_user_copy:
                Intent copy = new Intent(getContext(), UserMessageCopyActivity.class);
                Bundle copybundle = new Bundle();
                copybundle.putBoolean("arg_is_copy", true);
                copy.putExtras(copybundle);
                ActivityStarter.getInstance().startForResult(getActivity(), copy, 22, 500L);
                break;
            case R.id.btn_user_restore:
                Intent restore = new Intent(getContext(), UserMessageCopyActivity.class);
                Bundle restorebundle = new Bundle();
                restorebundle.putBoolean("arg_is_copy", false);
                restore.putExtras(restorebundle);
                ActivityStarter.getInstance().startForResult(getActivity(), restore, 22, 500L);
                break;
        }
    }

    @Override
    public void onLeft() {
        super.onLeft();
        // Hands back navigation to the hosting activity after the base handling.
        getActivity().onBackPressed();
    }
}
