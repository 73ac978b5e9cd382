/*
 * Lets the user compose a feed post from text and up to several photos, restores a cached draft on
 * creation, and uploads it when the title bar's right button is tapped. The selected photo URIs
 * live in two parallel lists that end with a plus-icon entry. Those lists back a three-column
 * drag-sortable grid, and the form below the grid is pushed down to fit it. The right button is
 * enabled only when there is a photo or text and the protocol agreement stored in preferences is
 * true. Posting uploads images first when there are any, then sends the JSON body, and on success
 * may open a promotion page at most once per new day before clearing the draft and finishing the
 * activity.
 */
package com.zenbezo.minishare.ui.activity.releasefriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivanix.zapyago.R;
import com.huawei.hianalytics.ab.bc.bc.ab;
import com.zenbezo.minishare.ui.activity.releasefriends.dragRelease.MyCallBack;
import com.zenbezo.minishare.ui.activity.releasefriends.dragRelease.PostArticleImgAdapter;
import com.zenbezo.minishare.ui.activity.releasefriends.dragRelease.SpaceGridItemDecoration;
import com.zenbezo.minishare.ui.activity.zapyagopromotion.ZapyaGoPromotionAcitvity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import app.core.base.http.HttpUtils;
import app.core.base.prefs.PreferenceStore;
import app.core.base.stats.event.StatsHelper;
import app.boot.AppContext;
import app.core.main.logic.common.DmUtils;
import app.core.main.logic.event.EventNotifier;
import app.friend.FriendManager;
import app.core.main.logic.net.callback.HttpCallback;
import app.core.main.logic.promotion.PromotionConfig;
import app.core.main.logic.upload.ImageUploader;
import app.core.main.ui.activity.release.ClickableMovementMethod;
import app.core.main.ui.activity.release.PhotoDragListener;
import app.core.main.ui.activity.release.PhotoItemTouchListener;
import app.core.main.ui.activity.release.ProtocolClickSpan;
import app.scan.AppInfo;
import app.util.NetworkUtils;
import app.core.main.util.view.ViewUtils;

import j.e_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [fragment]发布动态
 *
 */

public class ReleaseFriendsCircleFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Application context taken in onCreate and handed to the grid adapter, so the adapter does
     * not hold the activity.
     */
    public Context appContext;
    /**
     * Ordered photo URIs in which the plus icon sits as the last entry when the list is built
     * here. New photos are inserted before that entry, and onRight uploads every entry except the
     * last.
     */
    public ArrayList<String> selectedPhotos;
    /**
     * Holds the same content as selectedPhotos and is the adapter's data. Both lists are given to
     * MyCallBack and are edited in step, so changing one without the other desynchronises the grid
     * from what gets uploaded.
     */
    public ArrayList<String> photoPaths;//保存所有uri集合，包含+的图标
    public ArrayList<String> tempPhotos;
    public PostArticleImgAdapter imgAdapter;
    public EditText editText; //输入框
    public TitleView titleView;
    // 选择图片结果的requestCode
    public static final int REQUEST_CODE_CHOOSE = 10;
    // 查看选择的图片的requestCode
    public static final int REQUSET_CODE_WATCH_UP = 20;

    // 图片recycerview
    public RecyclerView imageRecyclerView;
    // 底下提醒的tv
    public TextView tipTv;
    // 发布布局
    public LinearLayout releaseLayout;

    /**
     * Shown at the start of onRight, so every exit path of the network check, the upload and the
     * post callbacks must dismiss it.
     */
    public DmProgressDialog progressDialog;
    /**
     * Mirrors the checkbox state; the touch dispatcher flips the box by setting it to the opposite
     * of this value.
     */
    public boolean isAgreed;
    public CheckBox agreeCheckBox;
    public TextView protocolTextView;
    public View protocolContent;
    /**
     * Attached to the photo grid in initView with a MyCallBack, so dragging items reorders the
     * lists.
     */
    public ItemTouchHelper itemTouchHelper;

    @Override
    public int getLayoutId() {
        // Layout inflated by the base fragment for this screen.
        return R.layout.fragment_release_circle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the photo lists before the view exists, because initView reads selectedPhotos to
        // decide the button state.
        super.onCreate(savedInstanceState);
        selectedPhotos = new ArrayList<>();
        photoPaths = new ArrayList<>();
        appContext = getActivity().getApplicationContext();
        //恢复缓存的图片，没有缓存时只放+图标
        if (getPrePhotoList().size() > 0) {
            selectedPhotos.addAll(getPrePhotoList());
            photoPaths.addAll(selectedPhotos);
        } else {
            // The plus-icon URI is a string-resource prefix joined with the package name and a
            // drawable path. addSelectedPhotos recognises plus entries by that prefix, and
            // onActivityResult builds the same string.
            String plusIcon = getString(R.string.glide_plus_icon_string) +
                    AppInfo.getPackageName() + "/drawable/2131230813";
            selectedPhotos.add(plusIcon);
            photoPaths.addAll(selectedPhotos);
        }
        tempPhotos = new ArrayList<>();
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initView() {
        // Wires the title bar, text box, protocol text, photo grid and checkbox; it returns early
        // if the fragment has no view yet.
        super.initView();
        View view = getView();
        if (view == null) {
            return;
        }
        //noinspection ConstantConditions
        titleView = ((TitleView) view.findViewById(R.id.titleview));
        titleView.setOnTitleViewListener(this);
        titleView.setRightButtonText(R.string.release_circle_tip);

        editText = ((EditText) view.findViewById(R.id.et_context));

        //文本恢复
        if (getPreTextContent() != null && getPreTextContent().length() > 0) {
            editText.setText(getPreTextContent());
        }

        // The button is enabled only for a real photo (more than the plus entry) or non-empty
        // text, and only when the stored agreement is true. The same rule is repeated in the text
        // watcher, the checkbox listener and addSelectedPhotos.
        if (selectedPhotos.size() > 1 || editText.getText().toString().length() > 0) {
            if (getIsAgreeProtocol()) {
                enableRightButton();
            } else {
                disableRightButton();
            }
        } else {
            disableRightButton();
        }


        editText.addTextChangedListener(textWatcher);
        imageRecyclerView = ((RecyclerView) view.findViewById(R.id.rcv_img));
        tipTv = ((TextView) view.findViewById(R.id.tv));
        releaseLayout = ((LinearLayout) view.findViewById(R.id.release_ll));
        protocolContent = view.findViewById(R.id.protocol_content);

        // The agreement row is made visible only while no agreement is stored; otherwise the
        // layout's own visibility applies.
        if (!getIsAgreeProtocol()) {
            protocolContent.setVisibility(View.VISIBLE);

        }

        protocolTextView = (TextView) view.findViewById(R.id.tv_main_protocol);
        String a1 = getString(R.string.agree_protocol_1);
        String a2 = getString(R.string.agree_protocol_2);

        // The click span covers only the second string. For example, if a1 has 5 characters and
        // total has 12, indices 5 to 12 are clickable while the leading text is plain.
        String total = a1 + a2;
        SpannableString ss = new SpannableString(total);
        ss.setSpan(new ProtocolClickSpan(this), a1.length(), total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTextView.setText(ss);
        // A single movement method is created lazily and shared, and without it the span in the
        // TextView would not receive clicks.
        if (ClickableMovementMethod.instance == null) {
            ClickableMovementMethod.instance = new ClickableMovementMethod();
        }
        protocolTextView.setMovementMethod(ClickableMovementMethod.instance);

        imgAdapter = new PostArticleImgAdapter(appContext, photoPaths, 1, 0);

        // Three columns, matching the per-row count that adjustPhotoLayout uses to size the grid
        // area.
        imageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        SpaceGridItemDecoration itemDecoration = new SpaceGridItemDecoration(ViewUtils.dp2px(10));
        imageRecyclerView.addItemDecoration(itemDecoration);
        imageRecyclerView.setAdapter(imgAdapter);
        // The callback gets the adapter and both lists so a drag can move the same entry in each
        // list.
        MyCallBack myCallBack = new MyCallBack(imgAdapter,photoPaths,selectedPhotos,1);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(imageRecyclerView);
        // Runs after the adapter is set because the row count comes from the adapter's item count.
        adjustPhotoLayout();
        setupTouchDispatch();
        RecyclerView recyclerView = imageRecyclerView;
        // Item taps are handled by a listener that calls back into this fragment.
        recyclerView.addOnItemTouchListener(new PhotoItemTouchListener(this, recyclerView));
        // Drag events are also reported back to this fragment.
        myCallBack.dragListener = new PhotoDragListener(this);




        agreeCheckBox = (CheckBox) view.findViewById(R.id.cb_register_agree);
        // Persists each change under "protocol_agree"/"isagree", the key read by
        // getIsAgreeProtocol. That is how the text watcher and later launches of this screen see
        // the choice, and commit writes it synchronously before the next keystroke reads it.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreed = isChecked;
                if (isChecked) {
                    if (selectedPhotos.size() > 1 || editText.length() > 0) {
                        enableRightButton();
                    } else {
                        disableRightButton();
                    }
                } else {
                    disableRightButton();
                }
                SharedPreferences sp = getContext().getSharedPreferences("protocol_agree", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isagree", isChecked);
                editor.commit();


            }
        });

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        int i = screenWidth / densityDpi;
    }

    /**
     * Forwards touches that land on the text box, the protocol text or the checkbox to those
     * views, using screen coordinates. The text box receives every action, while the other two
     * react only on ACTION_UP so a single tap is handled once. Returning false leaves the grid's
     * own touch handling and dragging intact. Calling this again replaces the previous listener.
     */
    public final void setupTouchDispatch() {
        imageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 把落在输入框、协议文字和勾选框上的触摸转交给对应控件
                if (isTouchInside(ReleaseFriendsCircleFragment.this, editText, event)) {
                    editText.dispatchTouchEvent(event);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isTouchInside(ReleaseFriendsCircleFragment.this, protocolTextView, event)) {
                        protocolTextView.dispatchTouchEvent(event);
                    } else if (isTouchInside(ReleaseFriendsCircleFragment.this, agreeCheckBox, event)) {
                        // Toggling through setChecked fires the checkbox listener, which updates
                        // isAgreed, the button and the stored preference.
                        agreeCheckBox.setChecked(!isAgreed);
                    }
                }
                return false;
            }
        });
    }


    /**
     * The button is made tappable and drawn in full white.
     */
    public final void enableRightButton() {
        titleView.setRightButtonEnable(true);
        titleView.setRightButtonTextColorId(R.color.white);
    }

    /**
     * The button is disabled and drawn in translucent white so it looks inactive.
     */
    public final void disableRightButton() {
        titleView.setRightButtonEnable(false);
        titleView.setRightButtonTextColorId(R.color.white_alpha_80);
    }

    /**
     * Only afterTextChanged acts. It re-checks the button on every edit, disabling it when there
     * is no real photo and no text, or when no agreement is stored.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if ((selectedPhotos.size() <= 1 && s.length() <= 0) || !getIsAgreeProtocol()) {
                disableRightButton();
            } else {
                enableRightButton();
            }
        }
    };

    /**
     * Pushes the form below the grid by the grid's height. With 7 items, 7 / 3 gives 2 and the
     * remainder adds one, so there are 3 rows. With 10 items there would be 4 rows, which are
     * capped to 3.
     */
    public final void adjustPhotoLayout() {
        // 按每行3张计算行数，最多按3行算
        int rowNum = imgAdapter.getItemCount() / 3;
        if (imgAdapter.getItemCount() % 3 != 0) {
            rowNum++;
        }
        if (4 == rowNum) {
            rowNum = 3;
        }

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        // Each cell takes a third of the screen width minus four 10dp gaps. For example, with a
        // 1080px width and 10dp equal to 30px, the result is (1080 - 120) / 3 = 320px.
        int imageItemWidth = (width - ViewUtils.dp2px(10) * 4) / 3;
        int imgHeight = (imageItemWidth + getResources().getDimensionPixelSize(R.dimen.article_img_margin_top)) * rowNum;

        int margin_top = imgHeight +
                getResources().getDimensionPixelSize(R.dimen.airicle_showlist_dimens_top_real) + 10;

        // The cast requires releaseLayout's parent to be a RelativeLayout; any other parent would
        // throw here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) releaseLayout.getLayoutParams();
        layoutParams.setMargins(0, margin_top, 0, 0);
        releaseLayout.setLayoutParams(layoutParams);

    }


    @Override
    public void onClick(View v) {
    }

    /**
     * BaseAdapter for a list of image URLs. The entry "paizhao" shows the add drawable, and every
     * other entry is loaded by Glide.
     */
    public class GridAdapter extends BaseAdapter {
        public ArrayList<String> listUrls;
        public LayoutInflater inflater;


        public GridAdapter(ArrayList<String> listUrls) {
            this.listUrls = listUrls;
            // Exactly ten entries lose the last one, and because the field is the caller's list,
            // the caller's list shrinks too.
            if (listUrls.size() == 10) {
                listUrls.remove(listUrls.size() - 1);
            }
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return listUrls.size();
        }

        @Override
        public String getItem(int position) {
            return listUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {


            // Reuses the recycled row and its holder when one is given, otherwise inflates a new
            // row and tags it with a holder.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String url = listUrls.get(position);
            if (url.equals("paizhao")) {
                holder.imageView.setImageResource(R.drawable.add);
            } else {

                // Loads a centre-cropped bitmap and shows the error image both while loading and
                // on failure.
                RequestOptions options = new RequestOptions()
                        .error(R.mipmap.default_error)
                        .placeholder(R.mipmap.default_error)
                        .centerCrop();
                Glide.with(getActivity())
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(holder.imageView);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;

        }

    }

    // 判断触摸点是否在控件内
    public static boolean isTouchInside(ReleaseFriendsCircleFragment fragment, View view, MotionEvent event) {
        int[] location = new int[2];
        //获取控件在屏幕的位置
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        // 判断触摸点是否在控件内
        float x, y;
        x = event.getRawX();
        y = event.getRawY();
        return (y >= top && y <= bottom) && (x >= left && x <= right);
    }


    /**
     * Inserts the new URIs into both lists just before the last entry, skipping any that contain
     * the plus-icon prefix. For example, [a, plus] with [b, c] gives addIndex 1 and the result [a,
     * b, c, plus]. The lists must hold at least one entry, otherwise the start index is -1.
     */
    public final void addSelectedPhotos(@NonNull ArrayList<String> addUri) {
        Log.d("", "数量：" + addUri.size());
        int addIndex = selectedPhotos.size() - 1;
        for (int i = 0; i < addUri.size(); i++) {

            // 跳过+图标

            if (!addUri.get(i).contains(getString(R.string.glide_plus_icon_string))) {
                photoPaths.add(addIndex, addUri.get(i));
                selectedPhotos.add(addIndex, addUri.get(i));
                addIndex++;
            }
        }

        // After the data changes, the grid is refreshed, the form offset is recomputed for the new
        // row count, the touch forwarding is re-installed, and the button rule is re-applied.
        imgAdapter.notifyDataSetChanged();
        adjustPhotoLayout();
        setupTouchDispatch();
        if (selectedPhotos.size() > 1 || editText.length() > 0) {
            if (getIsAgreeProtocol()) {
                enableRightButton();
            } else {
                disableRightButton();
            }
        } else {
            disableRightButton();
        }
    }

    @Override
    public void onLeft() {
        // Hides the keyboard before going back so it does not stay open over the previous screen.
        ViewUtils.hideSoftInput(editText);
        getActivity().onBackPressed();
    }

    @Override
    public void onRight() {
        super.onRight();
        ViewUtils.hideSoftInput(editText);
        progressDialog = DmUtils.showProgressDialog(getActivity(), R.string.uploading, false);
        if (!NetworkUtils.isNetworkAvailable()) {
            DmUtils.showToastText(getResources().getString(R.string.comm_no_web));
            progressDialog.dismiss();
        } else {

            final JSONObject object = new JSONObject();
            final JSONArray jsonArray = new JSONArray();

            //少了个+
            if (selectedPhotos.size() > 1) {

                // The sublist leaves out the trailing plus entry and is a view of selectedPhotos,
                // so the list should not change while the upload reads it.
                List<String> tempPhotosList = selectedPhotos.subList(0, selectedPhotos.size() - 1);

                ImageUploader.getInstance().upload(AppContext.instance, tempPhotosList, 2,
                        new ImageUploader.UploadCallback() {
                            @Override
                            public void onFailure(int nUploadIndex) {
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(List<String> list, int nUploadIndex) {
                                // Content is added only when there is text. The picture array is
                                // filled in the order of the returned list, and a JSON error is
                                // only printed, so the post still goes out.
                                try {
                                    if (editText.getText().length() > 0) {
                                        object.put("content", editText.getText().toString());
                                    }

                                    for (String s : list) {
                                        jsonArray.put(s);
                                    }
                                    object.put("picture", jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                HttpUtils.postJson("https://api.circle-service.example/fcir/status", object, new HttpCallback() {
                                    @Override
                                    public void onError(e_2 call, Exception e, int nRequestcode) {

                                        // An error whose message contains "403" is reported as a
                                        // failed content check; any other error shows the generic
                                        // failure.
                                        if (e.getMessage() != null && e.getMessage().contains("403")) {
                                            DmUtils.showToast(R.string.content_check_fail);
                                        } else {
                                            DmUtils.showToast(R.string.release_fail);
                                        }
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onResponse(Object response, int nRequestCode) {

                                        JSONObject object1 = (JSONObject) response;

                                        // Only a response object with code 200 counts as success;
                                        // any other response, including null, shows the failure
                                        // toast.
                                        if (object1 != null && 200 == object1.optInt("code")) {
                                            boolean SHfriends = FriendManager.getInstance().hasFriends();
                                            if (DmUtils.isInActivityPeriod()) {
                                                if (PromotionConfig.isEnabled()) {
                                                    SharedPreferences sp = AppContext.context.getSharedPreferences("RELEASETIME", Context.MODE_PRIVATE);
                                                    String ReleaseTime = sp.getString("ReleaseTime", null);
                                                    Log.d("xyz_是否有好友:", SHfriends + "");

                                                    // The promotion opens only inside the activity
                                                    // period with promotion enabled, the ab check
                                                    // passing, the user having friends, and either a new
                                                    // day or no release time stored yet.
                                                    if (ab.E() && SHfriends && (DmUtils.isNewDay() || ReleaseTime == null)) {
                                                        //跳转到宣传页面
                                                        jumpToPromotion(ReleaseFriendsCircleFragment.this);
                                                    }
                                                }
                                            } else {
                                                Log.d("xyz_activity", "活动时间不在泼水节期间");
                                            }

                                            if (!SHfriends) {
                                                DmUtils.showToast(R.string.released_alert_no_friends);
                                            }
                                            // After success, listeners are notified and a stats
                                            // event is sent. The draft is then cleared before
                                            // finish so it is not restored the next time this
                                            // screen opens.
                                            EventNotifier.getInstance().post(1);
                                            StatsHelper.onEvent(getActivity(), "ZG-100-0028");
                                            clearTempCache();
                                            getActivity().finish();
                                        } else {
                                            DmUtils.showToast(R.string.release_fail);
                                        }
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        });
                //只有文字
            } else if (editText.getText().length() > 0) {
                try {
                    object.put("content", editText.getText().toString());
                    object.put("picture", new JSONArray());
                } catch (Exception e) {
                }

                HttpUtils.postJson("https://api.circle-service.example/fcir/status", object, new HttpCallback() {
                    @Override
                    public void onError(e_2 call, Exception e, int nRequestcode) {
                        if (e.getMessage() != null && e.getMessage().contains("403")) {
                            DmUtils.showToastText(getResources().getString(R.string.content_check_fail));
                        } else {
                            DmUtils.showToast(R.string.release_fail);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Object response, int nRequestCode) {
                        JSONObject object1 = (JSONObject) response;
                        if (object1 != null && 200 == object1.optInt("code")) {
                            boolean SHfriends = FriendManager.getInstance().hasFriends();
                            if (DmUtils.isInActivityPeriod())//时间点
                            {
                                if (PromotionConfig.isEnabled()) {
                                    SharedPreferences sp = AppContext.context.getSharedPreferences("RELEASETIME", Context.MODE_PRIVATE);
                                    String ReleaseTime = sp.getString("ReleaseTime", null);

                                    Log.d("是否有好友:", SHfriends + "");
                                    if (ab.E() && SHfriends && (DmUtils.isNewDay() || ReleaseTime == null)) {
                                        //跳转到宣传页面
                                        jumpToPromotion(ReleaseFriendsCircleFragment.this);
                                    }
                                }
                            }

                            if (!SHfriends) {
                                DmUtils.showToast(R.string.released_alert_no_friends);
                            }
                            StatsHelper.onEvent(getActivity(), "ZG-100-0028");
                            EventNotifier.getInstance().post(1);
                            clearTempCache();
                            getActivity().finish();
                        } else {
                            DmUtils.showToast(R.string.release_fail);
                        }
                        progressDialog.dismiss();
                    }
                });


                //空
            } else {
                // Neither a photo nor text exists, so the dialog is closed and the user is told
                // there is nothing to post.
                progressDialog.dismiss();
                DmUtils.showToast(R.string.content_none);
            }
        }
    }

    /**
     * Opens the promotion activity with the URL from ab passed under "web_url_key". It then stores
     * today's date as yyyy-MM-dd under "ReleaseTime", and once that key is set, later posts open
     * the page only when isNewDay is true.
     */
    public static void jumpToPromotion(ReleaseFriendsCircleFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), ZapyaGoPromotionAcitvity.class);
        Bundle bd = new Bundle();
        bd.putString("web_url_key", ab.D("url"));
        intent.putExtras(bd);
        fragment.startActivity(intent);
        SharedPreferences sp = AppContext.context.getSharedPreferences("RELEASETIME", Context.MODE_PRIVATE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf.format(new Date());

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ReleaseTime", format);
        editor.commit();

    }


    /**
     * 文本缓存
     */
    public String getPreTextContent() {
        return PreferenceStore.getInstance().prefs.getString("cicle_save_temp_text", "");
    }

    /**
     * 缓存的图片url
     */
    public List getPrePhotoList() {
        PreferenceStore store = PreferenceStore.getInstance();
        List<String> photos = new ArrayList<>();
        int size = store.prefs.getInt("cicle_save_temp_photo_size", 0);
        for (int i = 0; i < size; i++) {
            String photo = store.prefs.getString("cicle_save_temp_photoarr" + i, null);
            if (photo != null) {
                photos.add(photo);
            }
        }
        return photos;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                ArrayList<String> resultArray = data.getStringArrayListExtra("select_result");
                addSelectedPhotos(resultArray);
                //预览
            } else if (requestCode == REQUSET_CODE_WATCH_UP) {

                ArrayList<String> previewResult = data.getStringArrayListExtra("preview_result");


                String plusIcon = getString(R.string.glide_plus_icon_string) +
                        AppInfo.getPackageName() + "/drawable/2131230813";
                selectedPhotos.clear();
                selectedPhotos.add(plusIcon);
                photoPaths.clear();
                photoPaths.add(plusIcon);

                addSelectedPhotos(previewResult);
            }
        }
    }

    /**
     * 清除缓存
     */
    public void clearTempCache() {
        PreferenceStore textStore = PreferenceStore.getInstance();
        textStore.editor.remove("cicle_save_temp_text");
        textStore.editor.apply();
        PreferenceStore photoStore = PreferenceStore.getInstance();
        int size = photoStore.prefs.getInt("cicle_save_temp_photo_size", 0);
        for (int i = 0; i < size; i++) {
            photoStore.editor.remove("cicle_save_temp_photoarr" + i);
            photoStore.editor.apply();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads the agreement flag written by the checkbox listener and returns false when it was
     * never set.
     */
    private boolean getIsAgreeProtocol() {
        SharedPreferences sp = getContext().getSharedPreferences("protocol_agree", Context.MODE_PRIVATE);
        boolean aBoolean = sp.getBoolean("isagree", false);
        return aBoolean;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
