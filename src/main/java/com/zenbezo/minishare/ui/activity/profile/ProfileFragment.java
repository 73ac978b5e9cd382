/*
 * Shows a user's profile: avatar, name and a preview of their first circle post, with taps to
 * preview the avatar, rename, open their circle and delete the friend. initData fills each part
 * from two sources. The profile returned at once by ProfileManager.requestProfile is shown first,
 * and a later onLoaded callback overwrites it. The post comes from the local CircleDbHelper cache,
 * and only when that cache is empty is a load started through the CircleModel repository, whose
 * LiveData observer applies the same display rules. initData writes to views that initView looks
 * up, so it relies on initView having run first.
 */
package com.zenbezo.minishare.ui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import user.account.UserProfile;
import app.boot.AppContext;
import app.circle.db.CircleDbHelper;
import app.circle.model.Circle;
import app.moments.circle.CircleStatusRepository;
import app.moments.circle.CircleStatusRequest;
import app.viewmodel.DataViewModel;
import app.scan.IntentManager;
import app.friend.FriendManager;
import c.b.a.c_2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.show.CircleActivity;
import com.zenbezo.minishare.moments.show.CircleModel;
import com.zenbezo.minishare.moments.show.ImageGridAdapter;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;
import com.zenbezo.minishare.ui.activity.preference.profile.NameChangeActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment {
    public TitleView titleView;
    public TextView nameView;
    public DmCircularImageView avatarImage;
    public LinearLayout nameLayout;
    public LinearLayout circleLayout;
    public TextView nameText;
    public GridView photoGrid;
    public TextView emptyText;
    public ImageGridAdapter imageAdapter;
    public CircleDbHelper circleCache;
    public CircleModel circleModel;
    /**
     * Taken from the pf_user_id argument; it is "" when that key is missing and null when the
     * fragment has no arguments at all.
     */
    public String userId;
    public String avatarUrl;
    /**
     * The post currently on show, set by the cache lookup or by the observer; showImageGrid reads
     * its pictures.
     */
    public Circle circleInfo;
    public ProfileManager profileManager;


    @Override
    public void initData() {
        super.initData();

        this.profileManager = new ProfileManager(null);
        circleCache = new CircleDbHelper(AppContext.app);
        if (getArguments() != null) {
            userId = getArguments().getString("pf_user_id", "");
        }

        // The call returns a result at once and may also report later through onLoaded, so both
        // paths update the same views.
        ProfileManager.ProfileResult result = profileManager.requestProfile(userId, new ProfileManager.ProfileListener() {
            @Override
            public void onLoaded(UserProfile profile, String requestId) {
                if (profile != null) {
                    if (!TextUtils.isEmpty(profile.getAvatarUrl())) {
                        avatarUrl = profile.getAvatarUrl();
                        // Loading is skipped when the app's current activity is destroyed; that is
                        // AppContext.currentActivity, not necessarily this fragment's host.
                        if (!AppContext.currentActivity.isDestroyed()) {
                            c_2.f(AppContext.currentActivity)
                                    .q(avatarUrl)
                                    .J(avatarImage);
                        }
                    }
                    // Falls back to alias when displayName is empty; for example, an empty
                    // displayName with alias "A" shows "A".
                    String nickName = TextUtils.isEmpty(profile.displayName) ? profile.alias : profile.displayName;
                    nameView.setText(nickName);
                    nameText.setText(profile.getShownName());
                }
            }

            @Override
            public void onFailed(String requestId) {

            }
        });
        if (result.profile != null) {
            if (!TextUtils.isEmpty(result.profile.getAvatarUrl())) {
                avatarUrl = result.profile.getAvatarUrl();
                c_2.f(getActivity())
                        .q(avatarUrl)
                        .J(avatarImage);
            }
            // The immediate result always shows alias, while the callback prefers displayName, so
            // the header can change once onLoaded fires.
            nameView.setText(result.profile.alias);
            nameText.setText(result.profile.getShownName());
        }


        CircleStatusRepository repository = new CircleStatusRepository();
        // Any progress report, whatever the percent, switches to the empty text; the observer
        // later switches back to the grid if the post has pictures.
        repository.listener = new DataViewModel.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                photoGrid.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        };
        CircleModel.Factory factory = new CircleModel.Factory(repository);
        circleModel = new ViewModelProvider(this, factory).get(CircleModel.class);
        circleModel.getData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                ArrayList<Circle> dataList = (ArrayList<Circle>) o;
                // Only the first entry is shown: pictures go to the grid, a post without pictures
                // shows its text, and an empty list shows the empty view with its current text.
                if (dataList.size() > 0) {
                    circleInfo = dataList.get(0);
                    if (circleInfo.pictures.size() > 0) {
                        showImageGrid();
                    } else {
                        photoGrid.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(circleInfo.content);
                    }
                } else {
                    //没有数据
                    photoGrid.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });

        // The cached post is tried first so something can be shown without waiting on the network.
        ArrayList<Circle> circles = (ArrayList<Circle>) circleCache.queryCircles(false, userId, null, 0, 1);
        if (circles.size() > 0) {
            circleInfo = circles.get(0);
            if (circleInfo.pictures.size() > 0) {
                showImageGrid();
            } else {
                photoGrid.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(circleInfo.content);
            }
        } else {
            // The observer above is registered before this load, so its result reaches the views
            // through onChanged.
            CircleStatusRequest request = new CircleStatusRequest(false, userId, -1, -1, 1);
            circleModel.repository.loadStatuses(request);
        }
    }


    @Override
    public void initView() {
        super.initView();
        titleView = (TitleView) getView().findViewById(R.id.title_view);
        titleView.setOnTitleViewListener(this);
        titleView.setRightImageVisible(true);
        titleView.setRightImageView(R.drawable.more_2);
        nameView = (TextView) getView().findViewById(R.id.name_view);
        avatarImage = (DmCircularImageView) getView().findViewById(R.id.avatar_img);
        avatarImage.setOnClickListener(this);
        nameText = (TextView) getView().findViewById(R.id.tv_name);
        nameText.setOnClickListener(this);
        nameLayout = (LinearLayout) getView().findViewById(R.id.ll_name);
        nameLayout.setOnClickListener(this);
        photoGrid = (GridView) getView().findViewById(R.id.gv_view);
        emptyText = (TextView) getView().findViewById(R.id.tv_view);
        emptyText.setOnClickListener(this);
        circleLayout = (LinearLayout) getView().findViewById(R.id.ll_circle);
        circleLayout.setOnClickListener(this);
    }


    /**
     * Uses at most the first four picture URLs in a four-column grid, so the preview is one row;
     * for example, 6 pictures give 4 URLs and 2 pictures give 2.
     */
    public final void showImageGrid() {
        ArrayList<String> imageList = new ArrayList<>();
        if (circleInfo.pictures.size() >= 4) {
            for (int i = 0; i < 4; i++) {
                imageList.add(circleInfo.pictures.get(i).url);
            }
        } else {
            for (int i = 0; i < circleInfo.pictures.size(); i++) {
                imageList.add(circleInfo.pictures.get(i).url);
            }
        }
        photoGrid.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        photoGrid.setNumColumns(4);
        // A new adapter is built on each call, and its delete callback does nothing.
        imageAdapter = new ImageGridAdapter(getContext(), false, new ImageGridAdapter.DeleteListener() {
            @Override
            public void onDelete() {

            }
        });
        photoGrid.setAdapter(imageAdapter);
        imageAdapter.update(imageList);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one the name row uses in onClick, so this shows the name that
        // NameChangeActivity returns in the "name" extra.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode) {
                case 0:
                    String name = data.getStringExtra("name");
                    nameText.setText(name);
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.avatar_img:
                ArrayList<String> imageList = new ArrayList<>();
                // The preview gets a one-item list holding the avatar URL, opened at index 0.
                imageList.add(avatarUrl);
                PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(getActivity());
                photoPreviewIntent.putExtra("extra_current_item", 0);
                photoPreviewIntent.putStringArrayListExtra("extra_photos", imageList);
                getActivity().startActivity(photoPreviewIntent);
                break;
            case R.id.ll_name:
                Intent nameIntent = new Intent();
                nameIntent.setClass(getActivity(), NameChangeActivity.class);
                // The current shown name and user id go out with the request, and the result comes
                // back to onActivityResult under code 0.
                nameIntent.putExtra("name", nameText.getText());
                nameIntent.putExtra("userid", userId);
                nameIntent.putExtra("isprofile", true);
                startActivityForResult(nameIntent, 0);
                break;
            case R.id.ll_circle:
                Intent intent = new Intent(getActivity(), CircleActivity.class);
                Bundle bundle = new Bundle();
                // The circle screen gets this user's id, with both the home and mine flags set to
                // false.
                bundle.putString("arg_user_id", userId);
                bundle.putBoolean("arg_is_home", false);
                bundle.putBoolean("is_mine", false);
                intent.putExtras(bundle);
                IntentManager.getInstance().launch(getActivity(), intent, 17, 500);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeft() {
        getActivity().onBackPressed();
    }

    /**
     * The popup has a single option, so any selection deletes this user through FriendManager and
     * then leaves the screen.
     */
    @Override
    public void onRight() {
        super.onRight();
        BottomPopupOption popupOption = new BottomPopupOption(getContext());
        String[] options = {getResources().getString(R.string.delete_friend)};
        popupOption.options = options;
        popupOption.showPopup();
        popupOption.listener = new BottomPopupOption.OptionSelectListener() {
            @Override
            public void onOptionSelected(int index) {
                //删除好友
                FriendManager.getInstance().deleteFriend(userId);
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.profile_layout;
    }
}
