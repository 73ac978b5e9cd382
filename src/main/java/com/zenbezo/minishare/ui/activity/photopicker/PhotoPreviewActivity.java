/*
 * Shows a list of photo paths in a swipeable full-screen pager, and the integer extra "skip_code"
 * (held in mode) decides what else the screen does. In mode 1000 the user marks photos into a
 * capped selection that is returned on back. In mode 1004 the user deletes the current photo, with
 * undo, and the remaining list is returned. In mode 1002 a post is fetched in onResume and
 * bindBean fills in its text, date and like and comment counts, which the user can act on.
 * initView reads the extras and builds a PhotoPagerAdapter over the photos and selectedPhotos
 * lists, which this activity and the adapter share; page scrolls refresh the title and
 * previewResult.
 */
package com.zenbezo.minishare.ui.activity.photopicker;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import user.account.UserSession;
import app.event.job.AppHelper;
import app.boot.AppContext;
import app.core.ui.cache.store.PromptManager;
import circle.comment.CommentActions;
import app.circle.db.CircleDbHelper;
import app.circle.model.Circle;
import app.circle.model.Like;
import c.f.b.c.event.EventDispatcher;
import app.net.ResponseCallback;
import app.core.main.module.net.callback.ResponseCallback2;

import com.brivanix.zapyago.R;
import com.google.android.material.snackbar.Snackbar;
import com.zenbezo.minishare.moments.detail.MomentsDetailActivity;
import com.zenbezo.minishare.moments.detail.SendCommentActivity;
import com.zenbezo.minishare.ui.activity.photopicker.widget.ViewPagerFixed;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.net.HttpError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls onPhotoClick on each photo tap. This activity is also the title listener and
 * the click listener for the counters, so onLeft, onRight and onClick below receive those events.
 */
public class PhotoPreviewActivity extends BaseActivity implements PhotoPagerAdapter.OnPhotoClickListener {

    public TitleView titleView;
    public ViewPagerFixed viewPager;
    public PhotoPagerAdapter adapter;
    /**
     * Starting page, read from "extra_current_item"; after that, updateTitle changes it only in
     * mode 1000.
     */
    public int currentItem = 0;

    /**
     * Cap on selectedPhotos, read from "max_selected_photo" with a default of 9.
     */
    public int maxSelected;
    /**
     * The same list object drives the adapter, so after adding or removing paths the adapter must
     * be told with notifyDataSetChanged.
     */
    public ArrayList<String> photos;
    /**
     * Shared with the adapter; on back it is the result unless hideCode is set.
     */
    public ArrayList<String> selectedPhotos;
    /**
     * Holds at most one path: the page reported by the last scroll callback.
     */
    public ArrayList<String> previewResult;
    /**
     * Read from "hide_code". When true, the adapter's last argument in mode 1000 is false, and
     * back returns previewResult instead of selectedPhotos.
     */
    public boolean hideCode;
    public boolean barsHidden;

    /**
     * Read from "skip_code" with a default of 0; the code branches on 1000, 1001, 1002 and 1004,
     * and any other value takes the else paths.
     */
    public int mode;
    public View bottomBar;
    public View circleContent;
    public TextView circleText;
    public TextView zanDes;
    public TextView pingDes;
    public TextView zanNumber;
    public TextView pingNum;
    /**
     * First line of the two-line title in mode 1002, set by bindBean from the post's creation
     * time.
     */
    public String dateText;
    /**
     * Stays null until the fetch in onResume succeeds; the click handlers and the delete option
     * read its fields.
     */
    public Circle status;
    /**
     * Seeded from status.likes.size() and then moved by one on each successful like or unlike,
     * without a refetch.
     */
    public int likeCount;
    public boolean liked;
    /**
     * List index of the post in the caller, read from "get_bean_position_id"; it is passed back
     * through notifyDataChanged and to the detail screen.
     */
    public int beanPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    /**
     * Position is zero-based, so position 2 with 5 photos gives the date, a line break, then
     * "3/5". A null date becomes "" so the text never starts with "null".
     */
    private void setCenterTitleTwoLine(int position) {
        if (dateText == null)
            dateText = "";
        String format = dateText + "\n%d/%s";
        titleView.setCenterTitleTextTwoLine(String.format(format, (position + 1), photos.size()));
    }

	/**
	 * The ImageView passed in is the select mark from the adapter. Hiding slides the title up by
	 * its own measured height over 200 ms. In mode 1002 it also slides the post content down by
	 * the bottom bar's height, and in mode 1000 it hides the mark. Showing returns both
	 * translations to 0; in mode 1000 it also refreshes the done label before showing the mark
	 * again.
	 */
	public void toggleBars(View exitButton, final ImageView mDone) {
		barsHidden = !barsHidden;
		if (barsHidden) {
			ObjectAnimator a = ObjectAnimator.ofFloat(titleView, "translationY", -measureHeight(titleView));
			a.setDuration(200);
			a.start();
            if(mode==1002){
                ObjectAnimator a2 = ObjectAnimator.ofFloat(circleContent, "translationY", measureHeight(bottomBar));
                a2.setDuration(200);
                a2.start();
            }
            if(mode==1000)
                mDone.setVisibility(View.INVISIBLE);
		} else {
			ObjectAnimator a = ObjectAnimator.ofFloat(titleView, "translationY", 0);
			a.setDuration(200);
			a.start();
            if(mode==1002){
                ObjectAnimator a2 = ObjectAnimator.ofFloat(circleContent, "translationY", 0);
                a2.setDuration(200);
                a2.start();
            }
            if(mode==1000) {
                updateDoneButton();
                mDone.setVisibility(View.VISIBLE);
            }
		}
	}

	/**
	 * UNSPECIFIED specs on both axes give the height the view asks for, free of parent limits, so
	 * this works even before layout has run; the result is in pixels.
	 */
	public final int measureHeight(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** A tap on the photo shows or hides the bars. */
    @Override
    public void onPhotoClick(View view, View ivSelect) {
        // The adapter passes its select mark as the second view, so the cast matches what
        // toggleBars expects.
        toggleBars(view, (ImageView) ivSelect);
    }

    /**
     * With 3 of a 9 cap selected, the right button reads the done string followed by "(3/9)"; with
     * none selected it shows the plain done string.
     */
    public void updateDoneButton() {
        if (selectedPhotos.size() > 0) {
            String count = selectedPhotos.size() + "/" + maxSelected;
            String constant = this.getString(R.string.done) + "(%s)";
            titleView.setRightButtonTextString(String.format(constant, count));
        } else {
            titleView.setRightButtonTextString(this.getString(R.string.done));
        }
    }


    /**
     * Modes 1000, 1001 and 1004 take the index from viewPager.getCurrentItem(), while mode 1002
     * uses the position argument. Only mode 1000 stores that position as currentItem.
     */
    public void updateTitle(int position) {
        if (mode == 1000) {
            currentItem = position;
            titleView.setLeftTitle(getString(R.string.image_index, (viewPager.getCurrentItem() + 1), photos.size()));
        }
        else if(mode==1002){
            setCenterTitleTwoLine(position);
        }
        else if(mode==1004)
            titleView.setLeftTitle(getString(R.string.image_index, (viewPager.getCurrentItem() + 1), photos.size()));
        else if(mode==1001)
            titleView.setLeftTitle(getString(R.string.image_index, (viewPager.getCurrentItem() + 1), photos.size()));
        // This only runs a measure pass on the bottom bar; the height it returns is not kept.
        measureHeight(bottomBar);
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.titleview);
        titleView.setAlpha(0.95F);
        titleView.setOnTitleViewListener(this);

        circleContent = findViewById(R.id.circle_content);
        circleText = (TextView) findViewById(R.id.circle_text);

        bottomBar = findViewById(R.id.bottom_bar);
        zanDes = (TextView) findViewById(R.id.zan_des);
        // These four views route their clicks to onClick below, which switches on the view id.
        zanDes.setOnClickListener(this);
        pingDes = (TextView) findViewById(R.id.ping_des);
        pingDes.setOnClickListener(this);
        zanNumber = (TextView) findViewById(R.id.zan_number);
        zanNumber.setOnClickListener(this);
        pingNum = (TextView) findViewById(R.id.ping_num);
        pingNum.setOnClickListener(this);

        // initialize ViewPagerFixed
        Intent intent = getIntent();
        hideCode = intent.getBooleanExtra("hide_code", false);
        viewPager = (ViewPagerFixed) findViewById(R.id.vp_photos);
        previewResult = new ArrayList<>();
        maxSelected = intent.getIntExtra("max_selected_photo", 9);
        // Mode must be known before the next block, because it decides where the photo list comes
        // from.
        mode = intent.getIntExtra("skip_code",0);

        // photos for preview
        photos = new ArrayList<>();
        if (mode == 1000) {
            // In mode 1000 the paths come from a shared map entry under "photos", held through a
            // WeakReference. If that list was collected or is empty, photos stays empty. Every
            // other mode reads the "extra_photos" extra instead.
            WeakReference reference = (WeakReference) PromptManager.getInstance().map.get("photos");
            List<String> list = (List<String>) (reference != null ? reference.get() : null);
            if (list != null && list.size() > 0) {
                photos.addAll(list);
            }
        } else {
            ArrayList<String> imagePaths = intent.getStringArrayListExtra("extra_photos");
            if (imagePaths != null) {
                photos.addAll(imagePaths);
            }
        }

        // A fresh list is filled from the extra, so the adapter and this activity change one copy
        // while the intent's list stays as it was.
        selectedPhotos = new ArrayList<>();
        ArrayList<String> selected = intent.getStringArrayListExtra("extra_selected_photos");
        if (selected != null && selected.size() > 0) {
            selectedPhotos.addAll(selected);
        }
        if (mode == 1000) {
            // The done label is set before any tap happens, so a preselected count shows at once.
            updateDoneButton();
            if (hideCode)
                adapter = new PhotoPagerAdapter(this, photos, selectedPhotos,false);
            else
                adapter = new PhotoPagerAdapter(this, photos, selectedPhotos,true);
        }
        else if(mode==1004){
            // The discard icon is shown in the title's right slot; tapping it reaches onRight,
            // which runs the mode 1004 delete path.
            titleView.setRightImageVisible(true);
            titleView.setRightImageView(R.mipmap.ic_action_discard);
            adapter = new PhotoPagerAdapter(this, photos, selectedPhotos,false);
        }
        else
            adapter = new PhotoPagerAdapter(this, photos, selectedPhotos,false);
        // Read before setCurrentItem below, and used for the first title.
        currentItem = intent.getIntExtra("extra_current_item", 0);
        adapter.photoClickListener = this;
        adapter.selectListener = new PhotoPagerAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position, ImageView ivSelect) {
                // The mark flips the photo in the selection, up to maxSelected photos.
                String path = photos.get(position);
                // remove returns true only if the path was selected, and then the mark is cleared.
                // Otherwise, with a cap of 9 and 9 already chosen, a tenth tap shows the limit
                // toast and returns early, so the label stays unchanged.
                if (selectedPhotos.remove(path)) {
                    ivSelect.setImageResource(R.drawable.comm_checkbox_unchecked_bg);
                } else if (selectedPhotos.size() >= maxSelected) {
                    VersionUtil.showToast(R.string.msg_amount_limit);
                    return;
                } else {
                    selectedPhotos.add(path);
                    ivSelect.setImageResource(R.drawable.sel);
                }
                updateDoneButton();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);
        // Keeps up to five pages on each side of the current one alive, so nearby photos are not
        // reloaded on every swipe.
        viewPager.setOffscreenPageLimit(5);
        // The title and previewResult are refreshed in onPageScrolled, which fires again and again
        // while a drag runs, so both follow the page the callback reports. The other two callbacks
        // do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateTitle(position);
                String selected = photos.get(position);
                previewResult.clear();
                previewResult.add(selected);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // The scroll listener has not fired yet, so the first title is set here from the starting
        // page.
        updateTitle(currentItem);
    }

    /*
     * return the choose photo result when press the back button
     */
    @Override
    public void onBackPressed() {
        // A result is set only in modes 1000 and 1004; other modes just close. With hideCode set,
        // the result is the single scrolled path, or an empty list if onLeft cleared it. Otherwise
        // it is selectedPhotos, which in mode 1004 already reflects any deletions.
        if(mode==1000||mode==1004){
            Intent intent = new Intent();
            if (hideCode)
                intent.putExtra("preview_result", previewResult);
            else
                intent.putExtra("preview_result", selectedPhotos);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onRight() {
        super.onRight();
        // Read again from the intent; it is the same extra initView stored in the mode field.
        int mode = getIntent().getIntExtra("skip_code",0);
        if(mode==1002) {
            // The popup offers a single delete entry, and any selection starts the delete. On
            // success, the post's row is removed from the local database by sid, listeners get
            // state change 1, and the screen closes. On failure a toast is shown and the screen
            // still closes.
            BottomPopupOption optionsPopup = new BottomPopupOption(this);
            optionsPopup.options = new String[]{getResources().getString(R.string.delete_alert)};
            optionsPopup.showPopup();
            optionsPopup.listener = new BottomPopupOption.OptionSelectListener() {
                @Override
                public void onOptionSelected(int position) {
                    AppHelper.deleteStatus(status.sid, new ResponseCallback2() {
                        @Override
                        public void onSuccess(Object data, int actionId) {
                            String json = (String) data;
                            CircleDbHelper circleDb = new CircleDbHelper(AppContext.context);
                            circleDb.deleteCircle(String.valueOf(status.sid));
                            EventDispatcher.getInstance().notifyStateChanged(1);
                            finish();
                        }

                        @Override
                        public void onFailure(HttpError error, Exception exception, int actionId) {
                            VersionUtil.showToastById(R.string.delete_fail);
                            finish();
                        }
                    });
                }
            };
        }
        else if(mode==1004){
            // The index and path are captured first so that undo can put the photo back where it
            // was.
            final int position = viewPager.getCurrentItem();
            final String path = photos.get(position);
            // The snackbar is built before the branch so that the undo action below can be
            // attached in both cases, though only the branch with more than one photo shows it.
            Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.deleted_a_photo,Snackbar.LENGTH_LONG);
            // Deleting the last photo asks for confirmation first. Confirming removes it and goes
            // back, so the caller gets an empty list.
            if(photos.size()<=1){
                new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_to_delete)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            photos.remove(position);
                            selectedPhotos.remove(position);
                            Log.d("path:selectedPaths",photos.size()+"|"+selectedPhotos.size());
                            onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            } else{
                snackbar.show();
                // Entries are removed by index from both lists, treating selectedPhotos as ordered
                // the same way as photos.
                photos.remove(position);
                selectedPhotos.remove(position);
                Log.d("path:selectedPaths",photos.size()+"|"+selectedPhotos.size());
                adapter.notifyDataSetChanged();
            }
            // Undo puts the path back at its old index in both lists, or appends it if they became
            // empty. It then refreshes the pager and scrolls back, so removing page 2 of 4 and
            // undoing gives 4 pages again on page 2.
            snackbar.setAction(R.string.undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(photos.size()>0){
                        photos.add(position,path);
                        selectedPhotos.add(position,path);
                        Log.d("path:selectedPaths",photos.size()+"|"+selectedPhotos.size());
                    }
                    else{
                        photos.add(path);
                        selectedPhotos.add(path);
                        Log.d("path:selectedPaths",photos.size()+"|"+selectedPhotos.size());
                    }
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(position,true);
                }
            });
        }
        else if(hideCode) {
            onBackPressed();
        }else
            onBackPressed();
    }

    @Override
    public void onLeft() {
        // In mode 1002 the post, with any like changes made here, is sent back through
        // notifyDataChanged, but only once it has loaded.
        if(mode==1002) {
            if (beanPosition >= 0 && status != null) {
                EventDispatcher.getInstance().notifyDataChanged(beanPosition, status);
            }
        }
        // Clearing here means a left-button exit with hideCode returns an empty list instead of
        // the scrolled path.
        if(hideCode) {
            previewResult.clear();
        }
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.zan_des:
                // liked decides whether this tap likes or unlikes, and it flips only when the
                // server call succeeds.
                if (!liked) {
                    JSONObject likeJson = new JSONObject();
                    try {
                        // The like request body carries only the post id under "s_id".
                        likeJson.put("s_id", status.sid);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    CommentActions.addLike(status.userId, likeJson, new
                            CommentActions.CommentCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // On success the counter and the local likes list change
                                    // without a refetch, and listeners hear about the change for
                                    // this post. A failed like is ignored and nothing changes.
                                    liked = true;
                                    zanDes.setText(getResources().getString(R.string.cancel));
                                    likeCount++;
                                    zanNumber.setText(likeCount + "");
                                    Like like = new Like();
                                    like.userId = UserSession.getInstance().getUsername();
                                    status.likes.add(like);
                                    EventDispatcher.getInstance().notifyProgress(status.sid, status.userId, true);
                                }
                                @Override
                                public void onFailure() {
                                }
                            });
                } else {
                    AppHelper.unlikeStatus(status.sid, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object data, int actionId) {
                            JSONObject json = (JSONObject) data;
                            liked = false;
                            // Unliking restores the like icon and label, lowers the counter, and
                            // removes a Like built for the current user from the local list before
                            // telling listeners.
                            Drawable dr = getResources().getDrawable(R.drawable.comm_like);
                            zanDes.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                            zanDes.setText(getResources().getString(R.string.detail_zan));
                            likeCount--;
                            zanNumber.setText(likeCount + "");
                            Like like = new Like();
                            like.userId = UserSession.getInstance().getUsername();
                            status.likes.remove(like);
                            EventDispatcher.getInstance().notifyProgress(status.sid, status.userId, false);
                        }

                        @Override
                        public void onFailure(HttpError error, Exception exception, int actionId) {
                            Log.e("PhotoPreview", "delete like fail" + exception.getMessage());
                        }
                    });
                }
                break;
            case R.id.ping_des:
                // The comment screen gets the post id and owner and is started with request code
                // 1001. The empty bundle adds no extras. When this screen comes back, onResume
                // fetches the post again, which refreshes the counts.
                Intent intent = new Intent(this, SendCommentActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("BEAN_ID", status.sid);
                intent.putExtra("BEAN_USERID", status.userId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1001);
                break;
            case R.id.zan_number:
            case R.id.ping_num:
                // Either counter opens the full detail screen for this post and its list position.
                MomentsDetailActivity.startDetail(this, status.sid, beanPosition, null);
                break;

            default:
                break;
        }
    }

    /**
     * Fills the screen from a fetched post. Only in mode 1002 is the content area shown, and the
     * right "more" icon appears only when the current username equals the post's userId. The date
     * becomes the title's first line. Empty content hides the text, and the counters show the list
     * sizes. liked is true when any like's userId equals the current username, and the like label
     * is set to match.
     */
    public static void bindBean(final PhotoPreviewActivity photoPreviewActivity, Circle status) {
        if(photoPreviewActivity.mode==1002) {
            photoPreviewActivity.circleContent.setVisibility(View.VISIBLE);
            if (UserSession.getInstance().getUsername().equals(status.userId)) {
                photoPreviewActivity.titleView.setRightImageView(R.drawable.more_2);
                photoPreviewActivity.titleView.setRightImageVisible(true);
            } else {
                photoPreviewActivity.titleView.setRightImageVisible(false);
            }
        }
        photoPreviewActivity.dateText = AppHelper.formatChatTime(new Date(status.createTime));
        photoPreviewActivity.setCenterTitleTwoLine(photoPreviewActivity.currentItem);
        // An empty string takes the else branch and hides the text view.
        if (status.content.length() >= 0 && !status.content.equals("")) {
            photoPreviewActivity.circleText.setText(status.content);
        } else {
            photoPreviewActivity.circleText.setVisibility(View.GONE);
        }
        photoPreviewActivity.pingNum.setText(status.comments.size() + "");
        photoPreviewActivity.zanNumber.setText(status.likes.size() + "");
        ArrayList<String> listString = new ArrayList<String>();
        for (int i = 0; i < status.likes.size(); i++) {
            listString.add(status.likes.get(i).userId);
        }
        if (listString.contains(UserSession.getInstance().getUsername())) {
            photoPreviewActivity.liked = true;
            photoPreviewActivity.zanDes.setText(photoPreviewActivity.getResources().getString(R.string.cancel));
        } else {
            photoPreviewActivity.liked = false;
            photoPreviewActivity.zanDes.setText(photoPreviewActivity.getResources().getString(R.string.zan_action));
        }
    }

    /**
     * In mode 1002 the post is fetched again on every resume, using "get_bean_id"; the other modes
     * do nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();
        int mode = getIntent().getIntExtra("skip_code",0);
        if(mode==1002){
            long momentId = getIntent().getLongExtra("get_bean_id",0);
            beanPosition = getIntent().getIntExtra("get_bean_position_id",0);
            // Only the first element of "statuses" is used. If that element is missing, a
            // load-failure toast is shown and the screen closes, and a failed request acts like
            // back. bindBean writes to the views found in initView.
            AppHelper.getStatus(momentId, new ResponseCallback() {
                @Override
                public void onSuccess(Object data, int actionId) {
                    JSONObject json = (JSONObject) data;
                    if (json != null) {
                        JSONArray array = json.optJSONArray("statuses");
                        if (array != null) {
                            int length = array.length();
                            JSONObject jsonObject = array.optJSONObject(0);
                            if (jsonObject != null) {
                                String direMessage = "jsonObject:" + jsonObject;
                                status = new Circle(jsonObject);
                                // The like counter starts again from the server's list each time,
                                // so counts changed on other screens show up after resuming.
                                likeCount = status.likes.size();
                                status.comments.size();
                                bindBean(PhotoPreviewActivity.this,status);
                            } else {
                                finish();
                                VersionUtil.showToast(getResources().getString(R.string.load_fail));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpError error, Exception exception, int actionId) {
                    onBackPressed();
                }
            });
        }
    }
}
