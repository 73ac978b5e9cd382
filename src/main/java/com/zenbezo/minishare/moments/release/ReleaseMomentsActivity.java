/*
 * Hosts ReleaseMomentFragment and guards leaving it. The back key first checks whether the
 * fragment's progress dialog is showing, then whether text or a real photo exists. Either case
 * shows a dialog whose buttons discard or save the draft in DownloadPrefs and then finish. The
 * saved keys are the ones the fragment's onCreate and initView read back.
 */
package com.zenbezo.minishare.moments.release;

import android.app.Dialog;
import android.view.View;

import app.text.StringUtils2;
import app.prefs.DownloadPrefs;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import java.util.ArrayList;
import java.util.Objects;

public class ReleaseMomentsActivity extends BaseActivity {

    public ReleaseMomentFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.release_friends;
    }

    @Override
    public void initView() {
        fragment = new ReleaseMomentFragment();
        showFragment(R.id.release_container, fragment, 1);
    }

    public void onBackPressed() {
        boolean isPushing;
        // A showing progress dialog means a post is in flight; leaving then shows the pushing
        // message, but with the same discard and save buttons.
        Dialog progressDialog = fragment.progressDialog;
        boolean hasDraft = true;
        if (progressDialog == null || !progressDialog.isShowing()) {
            isPushing = false;
        } else {
            isPushing = true;
        }
        if (isPushing) {
            showExitDialog(R.string.alertPushing);
            return;
        }

        ReleaseMomentFragment releaseMomentFragment = this.fragment;
        // A draft exists when there is text or more than the placeholder entry; with neither, back
        // proceeds without asking.
        if (releaseMomentFragment.contentEdit.getText().length() <= 0) {
            if (releaseMomentFragment.photoList.size() <= 1) {
                hasDraft = false;
            }
        }
        if (hasDraft) {
            showExitDialog(R.string.issave_wthen_exit);
        } else {
            super.onBackPressed();
        }
    }

    public final void showExitDialog(int res) {
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
        builder.cancelable = true;
        builder.setTitle(R.string.mobile_data_warn_title);
        builder.message = builder.getActivity().getString(res);
        // Discarding clears the saved draft through the fragment and then finishes.
        builder.setLeftButton(R.string.nosave_current_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseMomentsActivity.this.fragment.clearDraft();
                ReleaseMomentsActivity.this.finish();
            }
        });
        // Saving writes the count, the text and each entry by index, applies them all at once, and
        // then finishes.
        builder.setRightButton(R.string.issave_current_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseMomentFragment releaseMomentFragment = ReleaseMomentsActivity.this.fragment;
                Objects.requireNonNull(releaseMomentFragment);
                ArrayList<String> photoList = releaseMomentFragment.photoList;
                String content = releaseMomentFragment.contentEdit.getText().toString();
                DownloadPrefs downloadPrefs = DownloadPrefs.getInstance();
                // The stored size includes the trailing placeholder, so a restore brings the
                // placeholder back with the photos. Empty text removes any older saved
                // text.
                downloadPrefs.editor.putInt("cicle_save_temp_photo_size", photoList.size());
                if (content.length() > 0) {
                    downloadPrefs.editor.putString("cicle_save_temp_text", content);
                } else {
                    downloadPrefs.editor.remove("cicle_save_temp_text");
                }
                for (int i = 0; i < photoList.size(); i++) {
                    downloadPrefs.editor.remove("cicle_save_temp_photoarr" + i);
                    downloadPrefs.editor.putString(StringUtils2.concatWithIndex("cicle_save_temp_photoarr", i), photoList.get(i));
                }
                downloadPrefs.editor.apply();
                ReleaseMomentsActivity.this.finish();
            }
        });
        builder.create().show();
    }
}
