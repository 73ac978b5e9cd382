package com.zenbezo.minishare.moments.show;

import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import user.account.UserProfile;
import app.boot.AppContext;
import circle.comment.CommentActions;
import app.circle.db.CircleDbManager;
import app.circle.model.Circle;
import app.circle.model.Picture;
import app.moments.widget.panel.FocusPanelHelper;
import app.moments.widget.panel.KeyboardHelper;
import app.screen.ScreenMetrics;
import app.text.StringUtils2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.detail.MomentsDetailActivity;
import com.zenbezo.minishare.moments.show.view.DeleteCircleDialog;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;

import java.util.ArrayList;

/**
 * Handles the actions of each circle item: commenting, opening and deleting.
 */
public class CircleFragment$CircleItemListener implements CircleAdapter.CircleActionListener {

    public final CircleFragment fragment;

    public CircleFragment$CircleItemListener(CircleFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the comment panel; the progress dialog passed in is kept for the send listener to use.
     */
    public void showCommentPanel(Circle circle, final DmProgressDialog progressDialog, final String relUserId, final boolean isReply, final CommentActions.CommentCallback callback) {
        fragment.appBarLayout.setExpanded(false);
        fragment.blackLayer.setVisibility(View.VISIBLE);
        fragment.editBodyLayout.setVisibility(View.VISIBLE);
        fragment.releaseButton.setVisibility(View.GONE);
        fragment.blackLayer.setVisibility(View.VISIBLE);
        fragment.commentEditText.getText().clear();
        fragment.commentEditText.requestFocus();
        fragment.progressDialog = progressDialog;
        // A reply hint shows "@name" straight away from the cache, or later through
        // ProfileHintCallback.
        if (isReply) {
            ProfileManager.ProfileResult result =
                    fragment.profileManager.requestProfile(
                            relUserId, new CircleFragment$CircleItemListener$ProfileHintCallback(this));
            UserProfile profile = result.profile;
            if (profile != null) {
                String str = StringUtils2.newStringBuilder("@").append(profile.displayName).toString();
                SpannableString hint_at = new SpannableString(str);
                fragment.commentEditText.setHint(hint_at);
            }
        } else {
            String hint =
                    fragment.getString(R.string.hint_comment);
            SpannableString hint_at = new SpannableString(hint);
            fragment.commentEditText.setHint(hint_at);
        }
        final EditText commentEditText = fragment.commentEditText;
        ScreenMetrics.prepareKeyboard();
        KeyboardHelper.register(AppContext.currentActivity, fragment.panelLayout,
                new KeyboardHelper.KeyboardListener() {
                    @Override
                    public void onKeyboardShowing(boolean isShowing) {
                    }
                });

        FocusPanelHelper.bind(
                fragment.panelLayout, fragment.pictureChoiceView, fragment.commentEditText,
                new FocusPanelHelper.FocusListener() {
                    @Override
                    public void onFocusChange(View text, boolean hasFocus) {

                    }
                });

        // The send listener is replaced on each open, so it always posts to the circle opened
        // last.
        fragment.sendImageView.setOnClickListener(new CircleFragment$CircleItemListener$CommentSendClickListener(this, circle, relUserId, callback));
        fragment.photoTextView.setOnClickListener(new CircleFragment$CircleItemListener$PhotoPickClickListener(this));
    }

    public void onItemClick(Circle circle, int position) {
        // Circles with pictures open the preview starting at the first picture; the others open
        // the detail screen using the cached copy.
        if (circle.pictures.size() > 0) {
            ArrayList<String> pictures = new ArrayList<>();
            for (Picture picture : circle.pictures) {
                pictures.add(picture.url);
            }
            PhotoPreviewIntent intent =
                    new PhotoPreviewIntent(fragment.getActivity());
            intent.putExtra("extra_current_item", 0);
            intent.putStringArrayListExtra("extra_photos", pictures);
            intent.putExtra("get_bean_id", circle.sid);
            intent.putExtra("get_bean_position_id", position);
            intent.putExtra("skip_code", 1002);
            fragment.startActivityForResult(intent, 10003);
        } else {
            Circle details = CircleDbManager.getInstance().findCircle(String.valueOf(circle.sid));
            FragmentActivity activity = fragment.getActivity();
            MomentsDetailActivity.startDetail(activity, circle.sid, position, details);
        }
    }

    public void showDeleteDialog(final Circle circle) {
        FragmentActivity activity = fragment.getActivity();
        CircleFragment$CircleItemListener$DeleteClickListener deleteListener = new CircleFragment$CircleItemListener$DeleteClickListener(this, circle);

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        int intValue = DeleteCircleDialog.DEFAULT_VALUE;
        DeleteCircleDialog.Builder builder = new DeleteCircleDialog.Builder(activity);
        builder.deleteTextId = R.string.comm_delete;
        builder.deleteListener = deleteListener;
        builder.cancelTextId = R.string.comm_cancel;
        builder.cancelListener = cancelListener;
        builder.cancelable = true;
        new DeleteCircleDialog(builder, null).show();
    }
}
