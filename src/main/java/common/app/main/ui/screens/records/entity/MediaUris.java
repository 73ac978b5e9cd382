package common.app.main.ui.screens.records.entity;

import android.content.Intent;
import android.view.View;

import com.zenbezo.minishare.ui.activity.home.invite.LocalInviteActivity;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;

/**
 * The invite button of an empty records list: opens the invite screen with the bluetooth way.
 */
public class MediaUris implements View.OnClickListener {
    public final TransRecordsFragment fragment;

    public MediaUris(TransRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), LocalInviteActivity.class);
        intent.putExtra("intent_with_bluetooth_way", true);
        fragment.startActivity(intent);
    }
}
