/*
 * Handles the actions raised by CircleAdapter rows for CircleFragment, reaching straight into its
 * public fields. showCommentInput opens the fragment's comment bar for one post and wires its send
 * button and photo link to CommentSubmitListener and PickPhotoClickListener. openPhotoPreview
 * opens either the photo viewer or the post detail screen. confirmDelete asks for confirmation
 * before DeleteClickListener removes the post.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import android.text.SpannableString;
import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.circledetail.FriendsCircleDetailActivity;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.moments.show.view.DeleteCircleDialog;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;

import app.boot.AppContext;
import shared.kit.app.data.circle.CircleApi;
import app.circle.db.CircleDbManager;
import core.shared.app.data.circle.bean.CircleBean;
import core.shared.app.data.circle.bean.CirclePicture;
import shared.kit.app.ui.page.circle.keyboard.FocusHelper;
import shared.kit.app.ui.page.circle.keyboard.KeyboardPanelHelper;
import core.shared.app.utils.input.KeyboardUtil;

import java.util.ArrayList;

public class CircleItemListener implements CircleAdapter.ActionListener {

    public final CircleFragment fragment;

    public CircleItemListener(CircleFragment circleFragment) {
        this.fragment = circleFragment;
    }

    @Override
    public void showCommentInput(CircleBean bean, DmProgressDialog progressDialog, String relUserId, boolean replyToUser, CircleApi.CommentCallback callback) {

        // Collapses the app bar, raises the dimming mask and the input row, and hides the release
        // button. It then clears any leftover text and focuses the field.
        fragment.appBar.setExpanded(false);
        fragment.blackMask.setVisibility(View.VISIBLE);
        fragment.commentBodyLayout.setVisibility(View.VISIBLE);
        fragment.releaseFab.setVisibility(View.GONE);
        fragment.blackMask.setVisibility(View.VISIBLE);
        fragment.commentEdit.getText().clear();
        fragment.commentEdit.requestFocus();

        // Kept on the fragment so that CommentSubmitListener can show and dismiss the adapter's
        // dialog.
        fragment.progressDialog = progressDialog;
        boolean isMine = replyToUser;
        // A reply hints @nickname of the user being answered when that profile is already at hand.
        // ProfileNameCallback sets the same hint when the profile loads later.
        if (isMine) {
            ProfileManager.ProfileResult dLoadResult = fragment.profileManager.fetchProfile(relUserId, new ProfileNameCallback(this));
            if (dLoadResult.info != null) {
                String getName = new StringBuilder("@").append(dLoadResult.info.nickname).toString();
                SpannableString getSpannableName = new SpannableString(getName);
                fragment.commentEdit.setHint(getSpannableName);
            }
        } else {
            String getName = fragment.getString(R.string.hint_comment);
            SpannableString getSpannableName = new SpannableString(getName);
            fragment.commentEdit.setHint(getSpannableName);
        }

        KeyboardUtil.showKeyboard(fragment.commentEdit);
        KeyboardPanelHelper.attach(AppContext.currentActivity, fragment.panelLayout, new KeyboardPanelHelper.Listener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
            }
        });
        FocusHelper.bind(fragment.panelLayout, fragment.pictureChoiceButton, fragment.commentEdit, new FocusHelper.FocusChangeListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {

            }
        });
        // setOnClickListener replaces the previous handler, so a send goes to the post from the
        // most recent call.
        fragment.sendButton.setOnClickListener(new CommentSubmitListener(this, bean, relUserId, callback));
        fragment.photoText.setOnClickListener(new PickPhotoClickListener(this));
    }

    @Override
    public void openPhotoPreview(CircleBean bean, int position) {
        // Posts with pictures open the viewer at the first picture under request 10003. Posts
        // without pictures open the detail screen with the cached copy looked up by id.
        if (bean.pictures.size() > 0) {
            ArrayList<String> urls = new ArrayList<>();
            for (CirclePicture pic : bean.pictures) {
                urls.add(pic.url);
            }
            PhotoPreviewIntent intent = new PhotoPreviewIntent(fragment.getActivity());
            intent.putExtra("extra_current_item", 0);
            intent.putStringArrayListExtra("extra_photos", urls);
            intent.putExtra("get_bean_id", bean.id);
            intent.putExtra("get_bean_position_id", position);
            intent.putExtra("skip_code", 1002);
            fragment.startActivityForResult(intent, 10003);
        } else {
            CircleBean untoBeans = CircleDbManager.getInstance().queryCircle(String.valueOf(bean.id));
            FriendsCircleDetailActivity.launchDetail(fragment.getActivity(), bean.id, position, untoBeans);
        }
    }

    @Override
    public void confirmDelete(CircleBean bean) {
        // The cancel handler runs no code of its own.
        DeleteCircleDialog.show(fragment.getActivity(),
                R.string.comm_delete,
                R.string.comm_cancel,
                true,
                new DeleteClickListener(this, bean),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }
}
