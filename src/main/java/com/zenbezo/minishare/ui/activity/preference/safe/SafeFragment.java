/*
 * Shows the two entry buttons of the backup screen, and either one opens UserMessageCopyActivity.
 * Only the copy button adds arg_is_copy=true, so the restore button leaves the extra out and the
 * target falls back to restore mode. The title's left action backs out of the host activity.
 */
package com.zenbezo.minishare.ui.activity.preference.safe;

import android.content.Intent;
import android.view.View;

import app.scan.IntentManager;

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
        // getView is null until the fragment's view exists, so the lookups are skipped rather than
        // failing.
        if (view == null) {
            return;
        }
        titleView = (TitleView) view.findViewById(R.id.safe_titleView);
        titleView.setOnTitleViewListener(this);

        copyButton = (DmButton) view.findViewById(R.id.btn_user_copy);
        copyButton.setPadding(30,20,30,20);
        copyButton.setOnClickListener(this);

        restoreButton = (DmButton) view.findViewById(R.id.btn_user_restore);
        restoreButton.setPadding(30,20,30,20);
        restoreButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent(getContext(), UserMessageCopyActivity.class);
        if (id == R.id.btn_user_copy) {
            intent.putExtra("arg_is_copy", true);
        }
        // A click on anything but the copy button, including restore, launches without the flag.
        // Request code 22 and 500L are passed straight to IntentManager.
        IntentManager.getInstance().launch(getActivity(), intent, 22, 500L);
    }

    @Override
    public void onLeft() {
        super.onLeft();
        getActivity().onBackPressed();
    }
}
