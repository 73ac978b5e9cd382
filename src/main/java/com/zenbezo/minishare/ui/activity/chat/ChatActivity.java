package com.zenbezo.minishare.ui.activity.chat;

import androidx.fragment.app.FragmentTransaction;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

/**
 * The chat with one friend: hosts a ChatFragment that gets the intent's extras (arg_user_id,
 * arg_is_chat, secure_mode_extra, encrypt_version_extra, share_code) as its arguments.
 */
public class ChatActivity extends BaseActivity {
    public ChatFragment chatFragment;

    @Override
    public void initData() {
        chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        FragmentTransaction beginTransaction = this.mFragmentManager.beginTransaction();
        beginTransaction.add(R.id.fragment_content, chatFragment);
        beginTransaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_wraper;
    }
}
