/*
 * Hosts ReleaseFriendsCircleFragment for composing a new circle post and guards leaving it.
 * onBackPressed reads the fragment's public progressDialog, contentEditText and selectedPhotos.
 * These are read in that order, so initView must have created the fragment before back is pressed.
 * If an upload dialog is showing or the draft has content, a confirm dialog opens. Its two buttons
 * either discard through clearTempCache or save the draft text and photo paths in PreferenceStore,
 * and both then finish.
 */
package com.zenbezo.minishare.ui.activity.releasefriends;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import app.core.base.prefs.PreferenceStore;
import base.tools.support.text.TextHelper;

import java.util.ArrayList;

/**
 * 发的朋友圈
 */
public class ReleaseFriendsCircleActivity extends BaseActivity {

    public ReleaseFriendsCircleFragment circleFragment;

    @Override
    public int getLayoutId() {
        return R.layout.release_friends;
    }

    @Override
    public void initView() {
        circleFragment = new ReleaseFriendsCircleFragment();
        this.showFragment(R.id.release_container,circleFragment, 1);
    }

    @Override
    public void onBackPressed() {
        Log.d("release","返回测试");
        Dialog progressDialog = circleFragment.progressDialog;
        // An upload in progress takes priority over the draft check. A non-empty draft shows the
        // save prompt. A single entry in selectedPhotos alone does not trigger a prompt, but two
        // or more do.
        if (progressDialog!=null&&progressDialog.isShowing()) {
            showExitConfirm(R.string.alertPushing);
        } else if (circleFragment.contentEditText.getText().length()>0
        ||circleFragment.selectedPhotos.size()>1) {
            showExitConfirm( R.string.issave_wthen_exit);
        } else {
            super.onBackPressed();
        }
    }

    public void showExitConfirm(int msg){
        final MessageDialog.Builder builder = new MessageDialog.Builder(this);
        // msg is a string resource id. Being cancelable, dismissing the dialog keeps the user in
        // the editor, while either button finishes the activity.
        builder.cancelable = true;
        builder.setTitle(R.string.mobile_data_warn_title);
        builder.message = builder.getContext().getString(msg);
        builder.setNegativeButton(R.string.nosave_current_edit, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                circleFragment.clearTempCache();
                finish();
            }
        });
        builder.setPositiveButton(R.string.issave_current_edit, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // keep the unfinished post (text and photo paths) in preferences
                ReleaseFriendsCircleFragment fragment = circleFragment;
                PreferenceStore store = PreferenceStore.getInstance();
                ArrayList<String> photos = fragment.selectedPhotos;
                String text = fragment.contentEditText.getText().toString();
                // The stored size is what bounds the indexed photo keys written below, e.g. three
                // photos write size 3 and indices 0 to 2.
                store.editor.putInt("cicle_save_temp_photo_size", photos.size());
                // Empty text is not written; the key is removed so text saved earlier does not stay.
                if (text.length() > 0) {
                    store.editor.putString("cicle_save_temp_text", text);
                } else {
                    store.editor.remove("cicle_save_temp_text");
                }
                // Each index's old key is removed before the new path is put, so every slot up to
                // the current count holds this draft's path.
                for (int i = 0; i < photos.size(); i++) {
                    store.editor.remove("cicle_save_temp_photoarr" + i);
                    store.editor.putString(TextHelper.concat("cicle_save_temp_photoarr", i), photos.get(i));
                }
                // All edits are applied together, once, just before finish.
                store.editor.apply();
                finish();
            }
        });
        builder.create().show();
    }
}
