/*
 * Runs the editor for a new moment, which has a text field, a photo grid and a terms checkbox; the
 * title bar's right button sends the post. photoList and photoPaths are changed together and end
 * with an "add" placeholder entry, so a size above one means at least one real photo. onCreate
 * fills both lists from a saved draft or with the placeholder alone, initView wires the views, and
 * onActivityResult and addPhotos insert picked photos before the placeholder. onRight uploads the
 * photos through QiniuUploader and then posts the text and photo URLs to "/fcir/status". After a
 * successful text-only post, the saved draft in DownloadPrefs is cleared and the activity
 * finishes.
 */
package com.zenbezo.minishare.moments.release;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.text.StringUtils2;
import app.boot.AppContext;
import app.country.SimCountry;
import c.f.b.c.event.EventDispatcher;
import app.friend.FriendManager;
import app.net.HttpError;
import app.net.ResponseCallback;
import app.util.common.AppUtil;
import app.upload2.QiniuUploader;
import app.moments.release.PostImageItemClickListener;
import app.moments.release.ReleaseResponseCallback;
import app.moments.release.ReleaseStateCallback;
import app.moments.release.SpanClickMovementMethod;
import app.moments.release.TermsLinkSpan;
import app.permission.ApkInstaller;
import app.network.NetChecker;
import app.screen.ScreenMetrics;
import app.prefs.DownloadPrefs;
import app.event.job.AppHelper;
import app.event.report.EventReporter;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.zapyagopromotion.ZapyaGoPromotionAcitvity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseMomentFragment extends BaseFragment implements View.OnClickListener {
    public Context appContext;
    public EditText contentEdit;
    public ItemTouchHelper touchHelper;
    /**
     * Entries shown in the grid, ending with the add placeholder; onRight uploads all but the last
     * entry, and the activity's save dialog stores all of them.
     */
    public ArrayList<String> photoList;
    /**
     * A parallel list handed to the image adapter and the drag callback; every insert or reset in
     * this class changes it together with photoList.
     */
    public ArrayList<String> photoPaths;
    public RecyclerView recyclerView;
    public PostArticleImgAdapter imgAdapter;
    /**
     * Created by onRight when a post starts; the activity's back handling treats a showing dialog
     * as a post in flight.
     */
    public DmProgressDialog progressDialog;
    public LinearLayout releaseLayout;
    public TitleView titleView;
    public View protocolContent;
    public TextView tipView;
    public CheckBox agreeCheckBox;
    public TextView protocolText;
    public ArrayList<String> pendingPhotos;
    /**
     * Mirrors the checkbox and is set only by its listener; the grid's touch forwarder toggles the
     * box from this value.
     */
    public boolean checked;

    /**
     * Reads the agreement that the checkbox listener saves under "protocol_agree"/"isagree", and
     * is false when nothing was ever saved.
     */
    private boolean getIsAgreeProtocol() {
        return getContext()
                .getSharedPreferences("protocol_agree", 0)
                .getBoolean("isagree", false);
    }

    /**
     * List adapter that shows each entry as an image: the literal "paizhao" entry gets the add
     * drawable, and any other entry is loaded as a URL through Glide.
     */
    public class GridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<String> listUrls;

        public GridAdapter(ArrayList<String> listUrls) {
            this.listUrls = listUrls;
            // The list is kept by reference, so dropping the tenth entry here also shortens the
            // caller's list, leaving nine entries.
            if (listUrls.size() == 10) {
                listUrls.remove(listUrls.size() - 1);
            }
            inflater = LayoutInflater.from(ReleaseMomentFragment.this.getActivity());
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no view is being recycled; a reused row carries its
            // ViewHolder in its tag, which skips the lookup.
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
                // Glide shows default_error both while loading and on failure, and center-crops
                // the picture to fill the cell.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.default_error)
                        .error(R.mipmap.default_error)
                        .centerCrop();
                Glide.with(getActivity())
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


    public TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables the button when there is a real photo (more than the placeholder) or any
            // text, and only while the terms are agreed. For example, two entries with empty text
            // enable it, but one entry with empty text disables it.
            if ((photoList.size() > 1 || s.length() > 0)
                    && checkAgreeProtocol(ReleaseMomentFragment.this)) {
                enableRightButton();
            } else {
                disableRightButton();
            }
        }
    };

    /**
     * Rebuilds a saved draft's photo list by reading the stored count and then each indexed key
     * from zero up to it, skipping keys with no value; a missing or zero count gives an empty
     * list.
     */
    public List getPrePhotoList() {
        DownloadPrefs downloadPrefs = DownloadPrefs.getInstance();
        Objects.requireNonNull(downloadPrefs);
        List res = new ArrayList<String>();
        int size = downloadPrefs.prefs.getInt("cicle_save_temp_photo_size", 0);
        for (int i = 0; i < size; i++) {
            String url = (String) downloadPrefs.prefs.getString("cicle_save_temp_photoarr" + i, null);
            if (null != url) {
                res.add(url);
            }
        }
        return res;
    }

    /**
     * Returns the saved draft text, or the empty string when none was stored.
     */
    public String getPreTextContent() {
        return DownloadPrefs.getInstance().prefs.getString("cicle_save_temp_text", "");
    }

    public int getLayoutId() {
        return R.layout.fragment_release_circle;
    }

    public void initData() {
        super.initData();
    }

    /**
     * Returns without doing anything if the fragment has no root view yet.
     */
    public void initView() {
        super.initView();
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        this.titleView = (TitleView) rootView.findViewById(R.id.titleview);
        this.titleView.setOnTitleViewListener(this);
        this.titleView.setRightButtonText(R.string.release_circle_tip);
        this.contentEdit = (EditText) rootView.findViewById(R.id.et_context);
        // The saved text is set before the watcher is attached, so no watcher call fires; the
        // check below sets the button state instead.
        if (getPreTextContent() != null && getPreTextContent().length() > 0) {
            this.contentEdit.setText(getPreTextContent());
        }
        if ((this.photoList.size() > 1 || this.contentEdit.getText().toString().length() > 0)
                && getIsAgreeProtocol()) {
            enableRightButton();
        } else {
            disableRightButton();
        }
        this.contentEdit.addTextChangedListener(this.contentWatcher);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_img);
        this.tipView = (TextView) rootView.findViewById(R.id.tv);
        this.releaseLayout = (LinearLayout) rootView.findViewById(R.id.release_ll);
        this.protocolContent = rootView.findViewById(R.id.protocol_content);
        // The terms row is made visible only while agreement is missing; otherwise it keeps its
        // layout default.
        if (!getIsAgreeProtocol()) {
            this.protocolContent.setVisibility(0);
        }
        this.protocolText = (TextView) rootView.findViewById(R.id.tv_main_protocol);
        String spageone = getString(R.string.agree_protocol_1);
        String spagetwo = getString(R.string.agree_protocol_2);
        SpannableString spannableString = new SpannableString(StringUtils2.concat(spageone, spagetwo));
        spannableString.setSpan(
                new TermsLinkSpan(this),
                spageone.length(),
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.protocolText.setText(spannableString);
        // A single shared SpanClickMovementMethod is created on first use and is reused by every
        // instance of this fragment.
        if (SpanClickMovementMethod.instance == null) {
            SpanClickMovementMethod.instance = new SpanClickMovementMethod();
        }
        this.protocolText.setMovementMethod(SpanClickMovementMethod.instance);
        this.imgAdapter = new PostArticleImgAdapter(appContext, photoPaths, 1, 0);
        // Uses three columns laid out vertically (orientation 1); the decoration gives each cell
        // 10 dp of spacing on every side.
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
        this.recyclerView.addItemDecoration(new SpaceGridItemDecoration(ScreenMetrics.dpToPx(10.0f)));
        this.recyclerView.setAdapter(imgAdapter);
        // The drag callback receives the adapter and both lists, and attaching it through
        // ItemTouchHelper enables dragging in the grid.
        MyCallBack myCallBack = new MyCallBack(imgAdapter, photoPaths, photoList, 1);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(myCallBack);
        this.touchHelper = itemTouchHelper;
        itemTouchHelper.attachToRecyclerView(this.recyclerView);
        // Sizes the area below the grid for the entries present now, before any photo is added.
        updateListLayout();
        bindTouchListener();
        this.recyclerView.addOnItemTouchListener(
                new PostImageItemClickListener(this, this.recyclerView));
        myCallBack.dragListener = new ReleaseStateCallback(this);
        this.agreeCheckBox = (CheckBox) rootView.findViewById(R.id.cb_register_agree);
        this.agreeCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ReleaseMomentFragment.this.checked = isChecked;
                        if (ReleaseMomentFragment.this.checked) {
                            // Ticking the box enables the button only when a real photo or some
                            // text exists; unticking always disables it.
                            if (ReleaseMomentFragment.this.photoList.size() > 1 || ReleaseMomentFragment.this.contentEdit.length() > 0) {
                                ReleaseMomentFragment.this.enableRightButton();
                            } else {
                                ReleaseMomentFragment.this.disableRightButton();
                            }
                        } else {
                            ReleaseMomentFragment.this.disableRightButton();
                        }
                        // Saves the choice to the same preference that getIsAgreeProtocol reads,
                        // so the watcher and addPhotos see it at once; commit writes
                        // synchronously.
                        SharedPreferences.Editor edit = ReleaseMomentFragment.this.getContext()
                                .getSharedPreferences("protocol_agree", 0)
                                .edit();
                        edit.putBoolean("isagree", isChecked);
                        edit.commit();
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so canceled results leave both lists untouched.
        if (resultCode == -1) {
            // Request 10 appends the chosen paths before the placeholder.
            if (requestCode == 10) {
                addPhotos(data.getStringArrayListExtra("select_result"));
            } else if (requestCode == 20) {
                ArrayList<String> resultList = data.getStringArrayListExtra("preview_result");
                String addUrl = getString(R.string.glide_plus_icon_string) + ApkInstaller.getResourceBase() + "/drawable/2131230806";
                this.photoList.clear();
                this.photoList.add(addUrl);
                this.photoPaths.clear();
                this.photoPaths.add(addUrl);
                addPhotos(resultList);
            }
        }
    }

    public void onClick(View v) {
    }

    /**
     * Builds both lists here, because initView reads them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.photoList = new ArrayList<>();
        this.photoPaths = new ArrayList<>();
        this.appContext = getActivity().getApplicationContext();
        // With a saved draft, the lists are filled from it as stored and no placeholder is
        // appended; otherwise they start with the placeholder alone.
        if (getPrePhotoList().size() > 0) {
            this.photoList.addAll(getPrePhotoList());
            this.photoPaths.addAll(this.photoList);
        } else {
            String addUrl = getString(R.string.glide_plus_icon_string) + ApkInstaller.getResourceBase() + "/drawable/2131230806";
            this.photoList.add(addUrl);
            this.photoPaths.addAll(this.photoList);
        }
        this.pendingPhotos = new ArrayList<>();
    }

    /**
     * Hides the keyboard, then goes through the activity's back handling, which may offer to save
     * the draft.
     */
    public void onLeft() {
        ScreenMetrics.hideKeyboard(this.contentEdit);
        getActivity().onBackPressed();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the progress dialog first; each branch below dismisses it, either directly or in the
     * text-only callbacks, while the photo path leaves its reply to ReleaseResponseCallback.
     */
    public void onRight() {
        super.onRight();
        ScreenMetrics.hideKeyboard(this.contentEdit);
        this.progressDialog = AppUtil.showProgressDialog(getActivity(), R.string.uploading, false);
        if (!NetChecker.isConnected()) {
            VersionUtil.showToast(getResources().getString(R.string.comm_no_web));
            this.progressDialog.dismiss();
        } else {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (this.photoList.size() > 1) {
                // the last entry is the "add" placeholder, not a photo
                List<String> picList = this.photoList.subList(0, this.photoList.size() - 1);
                // Builds the JSON only once the upload hands back the remote URLs: content is
                // added if text exists, the URLs go under "picture", and the result is posted with
                // ReleaseResponseCallback. An upload error only dismisses the dialog.
                QiniuUploader.getInstance().upload(picList, 2, new ReleaseFragmentOwner() {
                    public void onError(int errCode) {
                        ReleaseMomentFragment.this.progressDialog.dismiss();
                    }

                    public void onSuccess(Object object, int status) {
                        List<String> urlList = (List) object;
                        try {
                            if (ReleaseMomentFragment.this.contentEdit.getText().length() > 0) {
                                jsonObject.put("content", ReleaseMomentFragment.this.contentEdit.getText().toString());
                            }
                            for (String url : urlList) {
                                jsonArray.put(url);
                            }
                            jsonObject.put("picture", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppHelper.postRequest(AppHelper.buildUrl("/fcir/status"), jsonObject, new ReleaseResponseCallback(this));
                    }
                });
            } else if (this.contentEdit.getText().length() > 0) {
                try {
                    jsonObject.put("content", this.contentEdit.getText().toString());
                    jsonObject.put("picture", new JSONArray());
                } catch (Exception e2) {
                }
                ResponseCallback responseCallback = new ResponseCallback() {
                    public void onError(HttpError error, Exception e, int i) {
                        // An exception whose message contains "403" is reported as a failed
                        // content check; any other error gets the generic failure message.
                        if (e.getMessage() != null && e.getMessage().contains("403")) {
                            VersionUtil.showToast(ReleaseMomentFragment.this.getResources().getString(R.string.content_check_fail));
                        } else {
                            VersionUtil.showToastRes(R.string.release_fail);
                        }
                        ReleaseMomentFragment.this.progressDialog.dismiss();
                    }

                    public void onResponse(Object response, int i) {
                        JSONObject jsonObject = (JSONObject) response;
                        // A missing body or any "code" other than 200 counts as failure; optInt
                        // yields 0 when the code is absent.
                        if (jsonObject == null || jsonObject.optInt("code") != 200) {
                            VersionUtil.showToastRes(R.string.release_fail);
                        } else {
                            boolean hasfriends = FriendManager.getInstance().hasFriends();
                            // The promotion page opens only when every check passes: AppUtil's
                            // time window, the SIM country check, an online URL, at least one
                            // friend, and a last release date that is not today or was never
                            // stored.
                            if (AppUtil.isInTimeWindow() && SimCountry.isSimInCountry()) {
                                String lastDate = AppContext.app.getSharedPreferences("RELEASETIME", 0).getString("ReleaseTime", null);
                                Log.d("是否有好友:", hasfriends + "");
                                if (AppHelper.hasOnlineUrl() && hasfriends) {
                                    if (AppUtil.isReleaseTimeNotToday() || lastDate == null) {
                                        ReleaseMomentFragment.openPromotionPage(ReleaseMomentFragment.this);
                                    }
                                }
                            }
                            if (!hasfriends) {
                                VersionUtil.showToastRes(R.string.released_alert_no_friends);
                            }
                            // On success, records the event, notifies listeners with state 1,
                            // drops the saved draft so it is not restored later, and closes the
                            // activity.
                            EventReporter.recordEvent(ReleaseMomentFragment.this.getActivity(), "ZG-100-0028");
                            EventDispatcher.getInstance().notifyStateChanged(1);
                            ReleaseMomentFragment.this.clearDraft();
                            ReleaseMomentFragment.this.getActivity().finish();
                        }
                        // Reached on both outcomes, so the dialog does not stay open after a
                        // reply.
                        ReleaseMomentFragment.this.progressDialog.dismiss();
                    }
                };
                AppHelper.postRequest(AppHelper.buildUrl("/fcir/status"), jsonObject, responseCallback);
            } else {
                this.progressDialog.dismiss();
                VersionUtil.showToastRes(R.string.content_none);
            }
        }
    }

    public void onStart() {
        super.onStart();
    }

   
    /**
     * Forwards touches on the grid to the views under the finger by comparing raw screen
     * coordinates. The text field gets every event, the terms text gets only the release (action
     * 1, ACTION_UP), and the checkbox is toggled on release. Returning false leaves each event to
     * the RecyclerView as well. setOnTouchListener replaces any earlier listener, so rebinding
     * after addPhotos does not stack handlers.
     */
    public final void bindTouchListener() {
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (ReleaseMomentFragment.isTouchInside(ReleaseMomentFragment.this, ReleaseMomentFragment.this.contentEdit, event)) {
                    ReleaseMomentFragment.this.contentEdit.dispatchTouchEvent(event);
                    return false;
                }
                if (event.getAction() == 1
                        && ReleaseMomentFragment.isTouchInside(ReleaseMomentFragment.this, ReleaseMomentFragment.this.protocolText, event)) {
                    ReleaseMomentFragment.this.protocolText.dispatchTouchEvent(event);
                    return false;
                }
                if (event.getAction() == 1
                        && ReleaseMomentFragment.isTouchInside(ReleaseMomentFragment.this, ReleaseMomentFragment.this.agreeCheckBox, event)) {
                    // Calling setChecked runs the checkbox listener, which updates the checked
                    // field and the saved agreement.
                    ReleaseMomentFragment.this.agreeCheckBox.setChecked(!ReleaseMomentFragment.this.checked);
                }
                return false;
            }
        });
    }

    /**
     * Inserts each incoming path just before the placeholder in both lists, keeping their order,
     * and skips entries containing the placeholder prefix string. For example, [a, +] with [b, c]
     * becomes [a, b, c, +] as addIndex moves from 1 to 2.
     */
    public final void addPhotos(ArrayList<String> photolist) {
        int size = this.photoList.size();
        Log.d("", "数量：" + photolist.size());
        int addIndex = size - 1;
        for (int i = 0; i < photolist.size(); i++) {
            if (!photolist.get(i).contains(getString(R.string.glide_plus_icon_string))) {
                this.photoPaths.add(addIndex, photolist.get(i));
                this.photoList.add(addIndex, photolist.get(i));
                addIndex++;
            }
        }
        // Refreshes the grid, resizes the area below it, rebinds the touch forwarder and then
        // re-checks the send button.
        this.imgAdapter.notifyDataSetChanged();
        updateListLayout();
        bindTouchListener();
        if ((this.photoList.size() > 1 || this.contentEdit.length() > 0) && getIsAgreeProtocol()) {
            enableRightButton();
        } else {
            disableRightButton();
        }
    }

    /**
     * Pushes the layout below the grid down by the grid's height. The row count is the entry count
     * divided by 3 and rounded up, with four rows capped at three: 2 entries give 1 row, 7 give 3,
     * and 10 give 4, which is capped to 3.
     */
    public final void updateListLayout() {
        int lineCount = this.imgAdapter.getItemCount() / 3;
        if (this.imgAdapter.getItemCount() % 3 != 0) {
            lineCount++;
        }
        if (4 == lineCount) {
            lineCount = 3;
        }
        WindowManager manager = (WindowManager) AppContext.app.getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        // Cell height is the screen width minus four 10 dp spacings, split over three columns,
        // plus the article margin. For example, a 1080 px screen where 10 dp is 30 px gives (1080
        // - 120) / 3 = 320 px plus that margin.
        int itemHeight = ((metrics.widthPixels - (ScreenMetrics.dpToPx(10.0f) * 4)) / 3) + getResources().getDimensionPixelSize(R.dimen.article_img_margin_top);
        // The total is the row count times the cell height, plus the top dimension, plus 10 px,
        // and it becomes releaseLayout's top margin.
        int imagelistHeight = (lineCount * itemHeight) + getResources().getDimensionPixelSize(R.dimen.airicle_showlist_dimens_top_real) + 10;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.releaseLayout.getLayoutParams();
        params.setMargins(0, imagelistHeight, 0, 0);
        this.releaseLayout.setLayoutParams(params);
    }

    /**
     * Removes the saved text and each indexed photo key up to the stored count. The count key is
     * left in place, so getPrePhotoList then finds only missing keys and returns an empty list.
     */
    public void clearDraft() {
        DownloadPrefs downloadPrefs = DownloadPrefs.getInstance();
        downloadPrefs.editor.remove("cicle_save_temp_text");
        downloadPrefs.editor.apply();
        DownloadPrefs downloadPrefs2 = DownloadPrefs.getInstance();
        int size = downloadPrefs2.prefs.getInt("cicle_save_temp_photo_size", 0);
        for (int i = 0; i < size; i++) {
            downloadPrefs2.editor.remove("cicle_save_temp_photoarr" + i);
            downloadPrefs2.editor.apply();
        }
    }

    /**
     * Static access to the private agreement check, used by the text watcher.
     */
    public static boolean checkAgreeProtocol(ReleaseMomentFragment fragment) {
        return fragment.getIsAgreeProtocol();
    }

    /**
     * Returns true when the event's raw screen point lies within the view's on-screen bounds,
     * edges included. For example, a 300×50 view at (100, 200) accepts x from 100 to 400 and y
     * from 200 to 250.
     */
    public static boolean isTouchInside(ReleaseMomentFragment fragment, View view, MotionEvent motionEvent) {
        Objects.requireNonNull(fragment);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        float x = motionEvent.getRawX();
        float y = motionEvent.getRawY();
        if (y < ((float) top) || y > ((float) bottom) || x < ((float) left) || x > ((float) right)) {
            return false;
        }
        return true;
    }

    /**
     * Opens the promotion activity with the online "url" parameter under "web_url_key", then saves
     * today's date as yyyy-MM-dd under "RELEASETIME"; the post reply reads that value to decide
     * whether to open the page again.
     */
    public static void openPromotionPage(ReleaseMomentFragment releaseMomentFragment) {
        Objects.requireNonNull(releaseMomentFragment);
        Intent intent = new Intent(releaseMomentFragment.getActivity(), ZapyaGoPromotionAcitvity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url_key", AppHelper.getOnlineParam("url"));
        intent.putExtras(bundle);
        releaseMomentFragment.startActivity(intent);
        SharedPreferences preferences = AppContext.app.getSharedPreferences("RELEASETIME", 0);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ReleaseTime", date);
        editor.commit();
    }

    /**
     * When enabled, the send button gets white text; disabling it switches the text to
     * white_alpha_80.
     */
    public final void enableRightButton() {
        this.titleView.setRightButtonEnable(true);
        this.titleView.setRightButtonTextColorId(R.color.white);
    }

    public final void disableRightButton() {
        this.titleView.setRightButtonEnable(false);
        this.titleView.setRightButtonTextColorId(R.color.white_alpha_80);
    }

    /** The photo upload callback of a post; the release callback reaches the fragment through it. */
    public abstract class ReleaseFragmentOwner implements QiniuUploader.UploadCallback {
        public final ReleaseMomentFragment fragment = ReleaseMomentFragment.this;
    }
}
