/*
 * Lets the user choose a profile picture and nickname, then saves both to the server. A picture
 * comes from one of four built-in drawables, which are written as JPEG into the tmp.jpg temp file,
 * or from the camera or an image picker. Picker and camera results go through a crop activity
 * whose output is that same tmp.jpg. pendingSource and lastSource record whether the current
 * picture is built-in (1) or external (2), so the grid highlight follows the latest confirmed
 * choice. Saving sends an upload-check request with the file and a hashed key; when UploadManager
 * reports onUploaded, the listener posts nick and URL, updates the cached profile and leaves the
 * screen.
 */
package com.zenbezo.minishare.ui.activity.preference.avater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.core.net.api.ApiUrls;
import app.core.base.stats.event.StatsHelper;
import app.base.lib.user.UserManager;
import user.account.UserProfile;
import app.base.lib.util.HashUtils;
import app.core.main.logic.net.callback.HttpCallback;
import app.common.CommonUtils;
import app.base.main.data.storage.PathManager;
import app.base.main.data.upload.UploadCheckCallback;
import app.base.main.data.upload.UploadManager;
import app.usb.ContextHolder;
import app.util.NetworkUtils;
import shared.app.main.util.permission.PermissionHelper;
import com.app.main.ui.activity.preference.avatar.AvatarItem;
import app.base.main.ui.activity.preference.avatar.AvatarPresenter;
import app.base.main.ui.activity.preference.avatar.AvatarSourceOptionListener;
import app.base.main.ui.activity.preference.avatar.AvatarView;
import app.base.main.ui.activity.preference.avatar.SaveDoneRunnable;

import c.b.a.c_2;
import c.b.a.f_2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.activity.releasefriends.ReleaseFriendsCircleActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AvatarView so a presenter passed to setPresenter can push bitmaps back through
 * showAvatar, and so crop results can be handed to it.
 */
public class AvaterNameFragment extends BaseFragment implements AvatarView {

    public TextView nameView;
    public ImageView selectOtherView;
    public GridView gridView;
    public TitleView titleView;
    /**
     * Set by newInstance before the fragment is attached; onRight falls back to getActivity() when
     * it is null.
     */
    public Context context;
    public AvatarPresenter presenter;

    /**
     * Built in initView with one item per drawable; each item takes its index as its second
     * argument and starts unselected.
     */
    public ArrayList<AvatarItem> avatars;
    /**
     * Null until a grid item is tapped. Only selectAvatar assigns it, and it ignores null items.
     */
    public AvatarItem selectedAvatar = null;
    public ImageView previewView;
    public RelativeLayout changeNameLayout;
    public AvaterSelectAdapter adapter;
    /**
     * Shown while saving. The HTTP callbacks dismiss it, and onDestroy closes it if it is still
     * showing.
     */
    public DmProgressDialog progressDialog;
    // 1 = built-in avatar, 2 = image from gallery or camera
    public int pendingSource;
    /**
     * Source of the picture last confirmed by a crop or a grid tap, 0 until then; onActivityResult
     * compares it with pendingSource to decide how the highlight changes.
     */
    public int lastSource;
    /**
     * Read from the "from_activity" argument in onCreate; 1 makes a successful save open
     * ReleaseFriendsCircleActivity instead of going back.
     */
    public int fromActivity;

    /**
     * Keeps the given context in a field rather than relying on attachment; arguments are attached
     * only when bundle is non-null.
     */
    public static AvaterNameFragment newInstance(Bundle bundle, Context context) {
        AvaterNameFragment fragment = new AvaterNameFragment();
        fragment.setmContext(context);
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_avatar_name_select;
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Does nothing while the fragment has no view. Fills the name and preview from UserManager's
     * current profile and avatar, routes taps to onClick, and builds the four-item grid sized by
     * getNumColnums and getItemImageWidth.
     */
    @Override
    public void initView() {
        if (getView() == null) {
            return;
        }

        titleView = getView().findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        titleView.setRightButtonText(R.string.setlanguage_save);
        nameView = getView().findViewById(R.id.name_view);
        String name = UserManager.getInstance().getProfile().getNickname();
        nameView.setText(name);

        changeNameLayout = getView().findViewById(R.id.change_name);
        changeNameLayout.setOnClickListener(this);
        selectOtherView = getView().findViewById(R.id.select_other);
        selectOtherView.setOnClickListener(this);

        previewView = getView().findViewById(R.id.preference_avatar_preview);
        previewView.setImageBitmap(UserManager.getInstance().getAvatar());
        previewView.setOnClickListener(this);
        gridView = getView().findViewById(R.id.selectgridView);
        int numColumns = getNumColnums();
        gridView.setNumColumns(numColumns);

        int[] images = {
                R.drawable.group_7,
                R.drawable.group_6,
                R.drawable.group_4,
                R.drawable.group_5};

        avatars = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            int id = images[i];
            AvatarItem item = new AvatarItem(id, i, false);
            avatars.add(item);
        }

        adapter = new AvaterSelectAdapter(ContextHolder.context, avatars, false, getItemImageWidth());

        gridView.setAdapter(adapter);

        // A grid tap replaces the picture at once, with no crop step. Both sources become 1, so a
        // later crop result treats this as the previous choice, and the adapter marks the item.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ListAdapter adapter = adapterView.getAdapter();
                AvatarItem item = (AvatarItem) adapter.getItem(position);
                selectAvatar(AvaterNameFragment.this, item);
                // Writes the item's drawable into tmp.jpg, which is the file onRight uploads.
                launchGallery(item.icon);
                pendingSource = 1;
                lastSource = 1;
                selectedAvatar.selected = true;
                AvaterNameFragment.this.adapter.select(selectedAvatar);
            }
        });
    }

    /**
     * Static entry point that forwards to launchCamera.
     */
    public static void requestCamera(AvaterNameFragment fragment) {
        fragment.launchCamera();
    }

    /**
     * Without permission 4 it only requests it; onRequestPermissionsResult calls this method again
     * when request code 2320 is granted. With permission, the capture intent is told to write its
     * photo to tmp.jpg. If no activity can handle it, the method returns silently and
     * pendingSource stays unchanged. The photo comes back under REQUEST_CODE_ALBUM and is then
     * cropped.
     */
    public final void launchCamera() {
        if (PermissionHelper.hasPermission((Context) getActivity(), 4)) {

            Intent intentCarm = new Intent("android.media.action.IMAGE_CAPTURE");

            intentCarm.putExtra("camerasensortype", 2);
            intentCarm.putExtra(MediaStore.EXTRA_OUTPUT,
                    CommonUtils.fileToUri(c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg")));
            intentCarm.putExtra("android.intent.extra.CAMERA_FACING", 0);
            //如果有对应的activity，则连接
            if (intentCarm.resolveActivity(ContextHolder.getPackageManager()) == null) {
                return;
            }
            // Marked external before launching, so the crop result knows the picture no longer
            // comes from the grid.
            pendingSource = 2;
            startActivityForResult(intentCarm, REQUEST_CODE_ALBUM);
            StatsHelper.onEvent(getActivity().getApplicationContext(), "CHANGE_AVATAR", "camera");
        } else {
            PermissionHelper.requestPermission(getActivity(), 4);
        }
    }


    /**
     * Uses ACTION_OPEN_DOCUMENT when CommonUtils reports support, else ACTION_PICK, both limited
     * to images. If no activity resolves, nothing happens and pendingSource is left as it was. The
     * chosen image returns under REQUEST_CODE_PHOTO.
     */
    public static void openGallery(AvaterNameFragment fragment) {
        Intent intent;
        if (CommonUtils.supportsOpenDocument()) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
        }

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.pendingSource = 2;
            fragment.startActivityForResult(intent, REQUEST_CODE_PHOTO);//跳转页面获取图片
            StatsHelper.onEvent(fragment.getActivity().getApplicationContext(), "CHANGE_AVATAR", "gallery");
        }

    }

    /**
     * These request codes keep results apart in onActivityResult: 1 picker, 2 camera, 3 crop, and
     * 4 (declared further down) name change.
     */
    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int REQUEST_CODE_ALBUM = 2;

    /**
     * Each request code is tested in its own if. Picker and camera results both lead to cropImage,
     * and only a successful crop result updates the preview and the grid highlight.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PHOTO && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                pendingSource = 2;
                cropImage(imageUri);
            }
        }
        // Traced highlight rule: grid then camera (lastSource 1, pendingSource 2) clears the
        // item's flag; camera then grid (2, 1) sets it; two grid picks (1, 1) re-select; two
        // external picks (2, 2) change nothing.
        if (requestCode == REQUEST_CODE_CROP_PHOTO && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (presenter != null) {
                    presenter.handleCropResult(getActivity(), data);
                    Uri uri = CommonUtils.fileToUri(c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg"));
                    // The crop wrote into tmp.jpg, so the preview reloads from that file rather
                    // than from the result intent.
                    previewView.setImageURI(uri);
                }
                if (pendingSource == lastSource) {
                    if (pendingSource == 1) {
                        selectedAvatar.selected = true;
                        adapter.select(selectedAvatar);
                    }
                } else {
                    if (pendingSource == 1 || lastSource == 1) {
                        if (lastSource == 1) {
                            selectedAvatar.selected = false;
                        } else {
                            selectedAvatar.selected = true;
                        }
                        adapter.select(selectedAvatar);
                    }
                }
                // The source is recorded only after a successful crop, so a cancelled crop leaves
                // the highlight state untouched.
                lastSource = pendingSource;
            }
        }
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {//相机
            // The camera wrote directly into tmp.jpg through EXTRA_OUTPUT, so the result intent's
            // data is not read here.
            Uri uri = CommonUtils.fileToUri(c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg"));
            this.pendingSource = 2;
            cropImage(uri);
        }
        // NameChangeActivity returns the edited nickname in the "name" extra. It is only displayed
        // here; onRight sends it to the server when saving.
        if (requestCode == REQUEST_CHANGE_NAME && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            nameView.setText(name);
        }
    }

    /**
     * Columns are screen width in pixels divided by densityDpi, roughly the width in inches, with
     * a floor of 4. Example: 1080 px at 420 dpi gives 2, raised to 4; 2560 px at 320 dpi gives 8.
     */
    private int getNumColnums() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int numColumns = dm.widthPixels / dm.densityDpi;
        if (numColumns < 4) {
            numColumns = 4;
        }
        return numColumns;
    }

    /**
     * Shares the screen width evenly after one space_size gap between each pair of columns.
     * Example: 1080 px, 4 columns and a 24 px gap give (1080 - 72) / 4 = 252 px.
     */
    private int getItemImageWidth() {
        int numColumns = getNumColnums();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int grid = getResources().getDimensionPixelOffset(R.dimen.space_size);
        int imageWidth = (dm.widthPixels - (numColumns - 1) * grid) / numColumns;
        return imageWidth;
    }


    /**
     * Picture taps open a bottom sheet offering camera or gallery, and the chosen entry is handled
     * by AvatarSourceOptionListener. The name row opens NameChangeActivity, whose result returns
     * under REQUEST_CHANGE_NAME.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // No break here: the preview case falls through to select_other, so both open the same
            // sheet.
            case R.id.preference_avatar_preview:
                // 弹出对话框
            case R.id.select_other:
                BottomPopupOption option = new BottomPopupOption(getActivity());
                String[] item = {getResources().getString(R.string.photo_alert), getResources().getString(R.string.galery_alert)};
                option.items = item;
                option.show();
                option.itemClickListener = new AvatarSourceOptionListener(this, option);
                break;
            case R.id.change_name:
                Intent it = new Intent();
                it.setClass(getActivity(), NameChangeActivity.class);
                it.putExtra("name", nameView.getText());
                startActivityForResult(it, REQUEST_CHANGE_NAME);
                break;
            default:
                break;
        }
    }

    /**
     * Decodes a bundled drawable, writes it at JPEG quality 100 into tmp.jpg, replacing any
     * earlier camera or crop output, and shows the decoded bitmap in the preview.
     */
    private void launchGallery(int resId) {
        File file = c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), resId);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            previewView.setImageBitmap(mBitmap);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setmContext(Context context) {
        this.context = context;
    }

    private static final int REQUEST_CHANGE_NAME = 4;

    /**
     * Recomputes columns and item width from the new display metrics, so a rotation re-lays the
     * grid without rebuilding the adapter.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d("", "on change");
        gridView.setNumColumns(getNumColnums());
        adapter.setItemSize(getItemImageWidth());
        super.onConfigurationChanged(config);
    }

    /**
     * Runs before the view exists. getInt returns 0 when the key is absent, which selects the
     * back-press exit after a save.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromActivity = getArguments().getInt("from_activity");
    }

    /**
     * Closes a progress dialog left open by a save still in progress when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Until it is set, crop results skip presenter handling, and the crop hand-off after a save
     * does not run.
     */
    @Override
    public void setPresenter(AvatarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        previewView.setImageBitmap(bitmap);
    }

    /**
     * A null item is ignored and the previous selection stays.
     */
    public static void selectAvatar(AvaterNameFragment fragment, AvatarItem item) {
        if (item != null) {
            fragment.selectedAvatar = item;
        }
    }

    /**
     * Static bridge to the private setAvaterIntentSave, called from the profile callback after a
     * successful save.
     */
    public static void saveAvatarUri(AvaterNameFragment fragment, Uri uri) {
        fragment.setAvaterIntentSave(uri);
    }

    // Loads the image to learn its size, then hands a full-size crop intent to the presenter
    private void setAvaterIntentSave(Uri uri) {
        f_2 builder = c_2.d(context).d();
        builder.i = uri;
        builder.l = true;
        builder.a(new c.b.a.p.g.f_2() {
            @Override
            public void a(@NonNull Object resource, @Nullable c.b.a.p.h.b transition) {
                Bitmap bitmap = (Bitmap) resource;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The crop keeps the image's own proportions and size: an 800x600 bitmap gives
                // aspect 800:600 and output 800x600, unlike cropImage's fixed 500x500 square.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", width);
                intent.putExtra("aspectY", height);
                intent.putExtra("outputX", width);
                intent.putExtra("outputY", height);
                intent.putExtra("return-data", false);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                File file = c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Unlike cropImage, this intent is not started here; it goes to the presenter with
                // the current activity.
                presenter.handleCropIntent(getActivity(), intent);
            }
        });
    }

    /**
     * The title bar's left button behaves like the system back press.
     */
    @Override
    public void onLeft() {
        getActivity().onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the permission request code 2320 is handled. An interrupted request delivers an
        // empty array, which is ignored.
        if (requestCode == 2320 && grantResults.length > 0) {
            // When granted, the camera flow starts again from launchCamera.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//用户同意使用camera
                launchCamera();
            } else {
                PermissionHelper.handleDenied(getActivity(), permissions, grantResults, false);
            }
        }
    }

    private static final int REQUEST_CODE_CROP_PHOTO = 3;

    /**
     * Requests a square 500x500 JPEG crop written into tmp.jpg. For a camera photo, the input URI
     * and the output both name tmp.jpg. The file is created first if absent, so EXTRA_OUTPUT
     * points at an existing file. If no crop activity resolves, the method returns and the picture
     * is never previewed or selected.
     */
    public final void cropImage(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);

        File cropFile = c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg");
        if (!cropFile.exists()) {
            try {
                cropFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(ContextHolder.getPackageManager()) == null) {
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    /**
     * Saving runs in asynchronous stages: an upload-check GET with the file size and a hashed key,
     * an upload reported to the UploadManager listener, and a JSON POST of nick and avatar URL to
     * /v3/users/profile. Without a network it only shows a toast.
     */
    @Override
    public void onRight() {
        super.onRight();
        if (!NetworkUtils.isNetworkAvailable()) {
            CommonUtils.showToast(getResources().getString(R.string.comm_no_web));
            return;
        }

        // The dialog is dismissed in the HTTP callbacks or on an early return for a null context.
        // A failed upload check leaves it showing.
        progressDialog = CommonUtils.showProgressDialog(ContextHolder.context, R.string.saving_avatar, false);

        File file;
        // tmp.jpg is uploaded if it exists and is not empty. Otherwise the previously stored
        // avatar.jpg is sent again.
        File bitmapCacheFile = (c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg"));
        if (bitmapCacheFile.exists() && bitmapCacheFile.length() > 0) {
            file = (c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg"));
        } else {
            file = ContextHolder.appContext.getFileStreamPath("avatar.jpg");
        }
        // The context from newInstance is preferred and getActivity() is the fallback; with
        // neither, the save is abandoned.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            progressDialog.dismiss();
            return;
        }

        UploadManager instance = UploadManager.getInstance();
        // The listener is set on the shared UploadManager instance, so it replaces any earlier
        // listener. It is assigned before the check request is sent.
        instance.listener = new UploadManager.UploadListener() {
            public void onUploaded(final String avaurl, int index) {
                JSONObject jsonParams = null;
                try {
                    jsonParams = new JSONObject();
                    jsonParams.put("nick", nameView.getText());
                    jsonParams.put("avurl", avaurl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

                // A null response string closes the dialog and changes nothing else.
                HttpCallback callback = new HttpCallback() {

                    @Override
                    public void onSuccess(Object obj, int requestId) {
                        String response = (String) obj;
                        progressDialog.dismiss();
                        if (response != null) {
                            Log.e("头像上传成功了", "");
                            // A missing profile is replaced by a fresh UserProfile, so the new
                            // nickname and avatar URL can still be stored.
                            UserManager userManager = UserManager.getInstance();
                            UserProfile zapyaUser = userManager.getProfile();
                            if (zapyaUser == null) {
                                zapyaUser = new UserProfile();
                            }
                            UserManager.getInstance().refresh();
                            String nick = nameView.getText().toString();

                            zapyaUser.nickname = nick;
                            zapyaUser.avatarUrl = avaurl;

                            UserManager.getInstance().setProfile(zapyaUser);
                            new ProfileManager(null);
                            String id = UserManager.getInstance().getUserId();
                            ProfileManager.ProfileRecord profileRecord = ProfileManager.getRecord(id);

                            // When no record exists for this user, a new one is made that expires
                            // 600000 ms, which is 10 minutes, from now; an existing record keeps
                            // its expiry time.
                            if (profileRecord == null) {
                                profileRecord = new ProfileManager.ProfileRecord(null);
                                profileRecord.expireTime = System.currentTimeMillis() + 600000;
                            }
                            profileRecord.profile = zapyaUser;

                            ProfileManager.cacheRecord(profileRecord, id);
                            ProfileManager.saveRecord(profileRecord, id);
                            Log.e("头像本地保存成功", "profileManager");

                            nameView.setText(nick);
                            StatsHelper.onSimpleEvent(ContextHolder.appContext, "ZG-100-0027");


                            Uri uri = CommonUtils.fileToUri(c.b.a.l.b.a(PathManager.getInstance().getTempDir(), "tmp.jpg"));
                            // The crop hand-off is skipped once the fragment has lost its activity
                            // or has no presenter.
                            if (uri != null && presenter != null && getActivity() != null) {
                                saveAvatarUri(AvaterNameFragment.this, uri);
                            }
                            // Marks in the first_set_zavatar preferences that an avatar has been
                            // saved; apply() writes asynchronously.
                            SharedPreferences sharedPreferences = ContextHolder.appContext.getSharedPreferences("first_set_zavatar", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("AlreadSaveAvatar", true);

                            editor.apply();

                            if (getActivity() == null) {
                                return;
                            }

                            // With fromActivity 1, ReleaseFriendsCircleActivity is brought forward
                            // with CLEAR_TOP and SaveDoneRunnable runs one second later. Any other
                            // value just goes back.
                            if (fromActivity == 1) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ReleaseFriendsCircleActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().startActivity(intent);
                                new Handler().postDelayed(new SaveDoneRunnable(this), 1000);
                            } else {
                                getActivity().onBackPressed();

                            }
                        }
                    }

                    // A failure only closes the dialog: no message is shown and the local profile
                    // is left as it was.
                    @Override
                    public void onFailure(h.e_2 call, Exception e, int requestId) {
                        progressDialog.dismiss();
                        return;
                    }
                };
                CommonUtils.postJson(ApiUrls.getUrl("/v3/users/profile"), jsonParams, callback);
            }
        };

        // The key hashes the user id, the current millis and a fixed suffix, so each save gets a
        // new key; ".jpg" is appended after hashing.
        String key = UserManager.getInstance().getUserId() + System.currentTimeMillis() + "/Image/temp";
        key = HashUtils.hash(key) + ".jpg";

        if (file != null && key != null && key.length() > 0) {
            UploadCheckCallback uploader = new UploadCheckCallback(instance, file, key);
            long fsize = file.length();
            // The query carries the file's byte count and the key, with p and t both fixed at 1.
            String verifyUrl = String.format(Locale.US, ApiUrls.getUrl("/v3/upload/check?fsize=%s&key=%s&p=%s&t=%s"), fsize, key, 1, 1);
            CommonUtils.requestGet(verifyUrl, uploader);
        }
    }
}
