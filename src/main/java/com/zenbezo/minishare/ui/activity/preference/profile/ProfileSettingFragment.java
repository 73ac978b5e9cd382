/*
 * Lets the current session's user change their avatar and display name and saves them to the
 * server. The avatar comes either from a grid of built-in drawables written to a cached JPEG, or
 * from a photo picked through ProfilePhotoPicker and decoded by setCustomImage. The name comes
 * back from NameChangeActivity, and the avatarChanged and nameChanged flags record what was
 * touched. onRight uploads the avatar file when it changed, or else calls updateProfile with the
 * name alone. On success, updateProfile stores the profile in the session and in the
 * ProfileManager cache and database before leaving the screen.
 */
package com.zenbezo.minishare.ui.activity.preference.profile;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file2.FileUtils2;
import app.event.job.AppHelper;
import app.event.report.EventReporter;
import user.account.UserProfile;
import user.account.UserSession;
import app.core.main.module.net.callback.ResponseCallback2;
import app.storage.StorageManager2;
import app.util.common.AppUtil;
import app.upload2.FileUploadTask;
import app.upload2.QiniuUploader;
import app.media.thumb.ThumbnailLoader;
import app.ui.profile.photo.ProfilePhotoPicker;
import app.preference.profile.ProfileNameInputCallback;
import app.preference.profile.ProfilePhotoOptionListener;
import app.preference.profile.ProfileSettingFinishRunnable;
import app.screen.ScreenMetrics;
import app.crash.Logger;
import app.network.NetChecker;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.release.ReleaseMomentsActivity;
import com.zenbezo.minishare.moments.release.SpaceGridItemDecoration;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import app.net.HttpError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingFragment extends BaseFragment {
    public TextView nameView;
    public ImageView avatarPreview;
    /**
     * Absolute path of the image to upload; it only matters once avatarChanged is true.
     */
    public String avatarPath = "";
    public boolean avatarChanged = false;
    public boolean nameChanged = false;
    public ProfilePhotoPicker photoPicker;
    public DmProgressDialog progressDialog;
    public AvatarSelectAdapter avatarAdapter;
    public Bitmap selectedBitmap;
    /**
     * Read from the "from_home_activity" argument. A value of 1 sends the user on to
     * ReleaseMomentsActivity after a successful save; any other value just goes back.
     */
    public int fromHome;
    
    @Override
    public int getLayoutId() {
        return R.layout.fragment_avatar_name_select;
    }
    
    @Override
    public void initView() {
        View rootView = this.getView();
        if (null == rootView) {
            return;
        }
        
        TitleView titleView = rootView.findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        titleView.setRightButtonText(R.string.setlanguage_save);
        
        this.nameView = rootView.findViewById(R.id.name_view);
        UserSession userSession = UserSession.getInstance();
        String name = userSession.getProfile().getShownName();
        this.nameView.setText(name);
        
        rootView.findViewById(R.id.change_name).setOnClickListener(this);
        rootView.findViewById(R.id.select_other).setOnClickListener(this);
        
        this.avatarPreview = this.getView().findViewById(R.id.preference_avatar_preview);
        this.avatarPreview.setImageBitmap(UserSession.getInstance().getAvatar());
        
        this.avatarPreview.setOnClickListener(this);
        RecyclerView avatarSelectList = rootView.findViewById(R.id.pre_avatar_list);
        
        // widthPixels divided by densityDpi is the screen width in whole inches, so the grid gets
        // about one column per inch with a minimum of 4. For example, 1080 px at 420 dpi gives 2,
        // which is raised to 4, while 2560 px at 320 dpi gives 8.
        int horizontalResolution = this.getResources().getDisplayMetrics().widthPixels;
        int density = this.getResources().getDisplayMetrics().densityDpi;
        int columnCount = horizontalResolution / density;
        if (columnCount < 4) {
            columnCount = 4;
        }
        
        avatarSelectList.setLayoutManager(new GridLayoutManager(this.getContext(), columnCount));
        avatarSelectList.addItemDecoration(new SpaceGridItemDecoration(ScreenMetrics.dpToPx(5.0F)));
    
        int[] avatars = new int[]{
                R.drawable.group_7,
                R.drawable.group_6,
                R.drawable.group_4,
                R.drawable.group_5,
        };
        
        this.avatarAdapter = new AvatarSelectAdapter(this.getActivity(), avatars,
                new AvatarSelectAdapter.AvatarSelectListener() {
                    @Override
                    public void onAvatarSelected(int avatarResId) {
                        ProfileSettingFragment.this.avatarPreview.setImageResource(avatarResId);
                        // save the chosen built-in avatar as a temporary jpg
                        File file = FileUtils2.childFile(StorageManager2.getInstance().getCacheDir(), "tmp.jpg");
                        try {
                            // The drawable is decoded to a bitmap and compressed at JPEG quality
                            // 100. Each pick overwrites the same tmp.jpg, so only the latest
                            // choice is kept.
                            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                            BitmapFactory.decodeResource(ProfileSettingFragment.this.getResources(), avatarResId)
                                    .compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // onRight later reads these two fields to decide whether to upload and
                        // which file to send.
                        ProfileSettingFragment.this.avatarChanged = true;
                        ProfileSettingFragment.this.avatarPath = file.getAbsolutePath();
                    }
                });
        this.avatarAdapter.selectedPosition = -1; // nothing highlighted initially
        this.avatarAdapter.notifyDataSetChanged();
        avatarSelectList.setAdapter(this.avatarAdapter);
    }
    
    /**
     * The photo picker's host: a failed or denied pick is only logged; a cropped picture goes to
     * the fragment through applyCustomImage.
     */
    public static class PickerHost implements ProfilePhotoPicker.PhotoPickerHost {
        public final ProfileSettingFragment fragment;

        public PickerHost(ProfileSettingFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Called from onRequestPermissionsResult with code 1 when at least one permission was
         * denied.
         */
        public void onPickerResult(int requestCode, List<String> deniedPerms) {
            Logger.debug("profileSetting", "getTake failed:  " + requestCode);
        }
    }

    /**
     * Static entry point that lets code outside the fragment reach the private setCustomImage.
     */
    public static void applyCustomImage(ProfileSettingFragment fragment, File tmpFile) {
        fragment.setCustomImage(tmpFile);
    }
    
    public final void updateProfile(final String nick, final String avUrl) {
        String putHeadPortraitUrl = "/v3/users/profile";
        String targetUrl = AppHelper.buildUrl(putHeadPortraitUrl);
        
        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject();
            requestBody.put("nick", nick);
            // A name-only save passes an empty string, so the avurl key is left out of the body.
            if (!TextUtils.isEmpty(avUrl)) {
                requestBody.put("avurl", avUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.progressDialog.dismiss();
        }
        
        // send the new profile with a PUT request
        AppHelper.putRequest(targetUrl, requestBody, new ResponseCallback2<String>() {
            @Override
            public void onError(HttpError call, Exception e, int id) {
                ProfileSettingFragment.this.progressDialog.dismiss();
            }
            
            @Override
            public void onSuccess(String response, int id) {
                ProfileSettingFragment.this.progressDialog.dismiss();
                
                // A null response is not treated as success: the dialog closes, but nothing is
                // stored and the screen stays open.
                if (null != response) {
                    Logger.info("profileSetting", "头像上传成功了");
                    UserSession userSession = UserSession.getInstance();
                    UserProfile profile = userSession.getProfile();
                    userSession.markProfileSynced();
                    
                    // The name stored locally is read from nameView, not from the nick argument.
                    profile.displayName = ProfileSettingFragment.this.nameView.getText().toString();
                    // An empty avUrl, from a name-only save, keeps the avatar URL stored
                    // locally.
                    if (!TextUtils.isEmpty(avUrl)) {
                        profile.avatarUrl = avUrl;
                    }
                    userSession.saveProfile(profile);
                    
                    new ProfileManager(null);
                    String username = userSession.getUsername();
                    // An entry already in the database keeps its own expireTime. Only a new entry
                    // gets one, set 600000 ms (10 minutes) from now.
                    ProfileManager.CacheEntry entry = ProfileManager.loadProfileFromDb(username);
                    if (entry == null) {
                        entry = new ProfileManager.CacheEntry();
                        entry.expireTime = System.currentTimeMillis() + 600000L;
                    }
                    entry.profile = profile;
                    LinkedHashMap cache = ProfileManager.profileCache;
                    // profileCache is shared, so it is changed only while holding its own lock,
                    // and then the entry is written back to the database.
                    synchronized (cache) {
                        cache.put(username, entry);
                    }
                    ProfileManager.saveProfileToDb(entry, username);
                    
                    Logger.info("profileSetting", "头像本地保存成功");
    
                    EventReporter.recordEvent(ProfileSettingFragment.this.getActivity(), "ZG-100-0027");
                    
                    // Coming from home, ReleaseMomentsActivity starts with
                    // FLAG_ACTIVITY_CLEAR_TOP. ProfileSettingFinishRunnable is then posted to a
                    // Handler on the current thread to run 1000 ms later.
                    if (fromHome == 1) {
                        // 跳转到发布动态界面
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ReleaseMomentsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ProfileSettingFragment.this.getActivity().startActivity(intent);
                        new Handler().postDelayed(new ProfileSettingFinishRunnable(ProfileSettingFragment.this), 1000L);
                    } else {
                        ProfileSettingFragment.this.getActivity().onBackPressed();
                    }
                }
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.preference_avatar_preview:
            case R.id.select_other: {
                // The avatar preview and select_other both open the same two-choice popup, and
                // ProfilePhotoOptionListener receives the choice.
                BottomPopupOption bottomPopupWindow = new BottomPopupOption(this.getActivity());
                bottomPopupWindow.options = new String[]{
                        this.getResources().getString(R.string.photo_alert),
                        this.getResources().getString(R.string.galery_alert)
                };
                bottomPopupWindow.showPopup();
                bottomPopupWindow.listener = new ProfilePhotoOptionListener(this, bottomPopupWindow);
                break;
            }
            case R.id.change_name: {// 选择名字
                Intent intent = new Intent();
                intent.setClass(this.getActivity(), NameChangeActivity.class);
                // Only the name is sent, with no userid or isprofile extra, so NameChangeActivity
                // returns the edited name without sending a memo. Request code 4 brings the result
                // back to onActivityResult.
                intent.putExtra("name", nameView.getText());
                startActivityForResult(intent, 4);
                break;
            }
        }
    }
    
    private void setCustomImage(File file) {
        FileInputStream fis = null;
        
        try {
            fis = new FileInputStream(file);
            FileDescriptor  fd      = fis.getFD();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 1;
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, opt);
            // The first decode only reads the image size. An outWidth or outHeight of -1 means the
            // file could not be decoded, and the method returns with nothing changed.
            if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
                return;
            }
            
            // The second decode subsamples toward 300 by 300 and uses RGB_565. That takes two
            // bytes per pixel instead of four for ARGB_8888, which keeps the preview bitmap small.
            opt.inSampleSize = ThumbnailLoader.calculateSampleSize(opt, 300, 300);
            opt.inJustDecodeBounds = false;
            opt.inDither = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            this.selectedBitmap = BitmapFactory.decodeFileDescriptor(fd, null, opt);
            this.avatarPreview.setImageBitmap(this.selectedBitmap);
            this.avatarPath = file.getAbsolutePath();
            this.avatarChanged = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early return above.
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                      
                }
            }
        }
    }
    
    @Override
    public void initData() {
        super.initData();

        Bundle data = getArguments();
        // getInt returns 0 when the key is absent, which leads to the plain go-back path after
        // saving.
        fromHome = data.getInt("from_home_activity");

        this.photoPicker = new ProfilePhotoPicker(this);
        this.photoPicker.iconSize = 350;
        this.photoPicker.host = new PickerHost(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // These 1,2 request handled by PhotoPicker
            case 1:
                this.photoPicker.onActivityResult(requestCode, resultCode, data);
                break;
            // Before the picker handles code 3, the grid highlight is cleared so no built-in
            // avatar looks chosen next to the picked photo.
            case 3: {// 同样解析处理
                this.avatarAdapter.selectedPosition = -1; // 把高亮核去掉
                this.avatarAdapter.notifyDataSetChanged();
                this.photoPicker.onActivityResult(requestCode, resultCode, data);
                break;
            }
            case 4: {// 名字后处理
                // A result with no name extra, such as after a back press in NameChangeActivity,
                // leaves the name and nameChanged as they were.
                if (null != data && data.hasExtra("name")) {
                    String name = data.getStringExtra("name");
                    nameView.setText(name);
                    nameChanged = true;
                }
                break;
            }
        }
    }
    
    @Override
    public void onLeft() {
        this.getActivity().onBackPressed();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ProfilePhotoPicker picker = this.photoPicker;
        // An empty grantResults array is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            ArrayList<String> deniedPerms = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                String permission = permissions[i];
                // Any result other than 0 (PERMISSION_GRANTED) counts as denied. For grantResults
                // {0, -1}, only the second permission is collected and the denied path runs.
                if (result != 0) {
                    deniedPerms.add(permission);
                }
            }
            if (deniedPerms.isEmpty()) {
                picker.callback.onPermissionGranted();
            } else {
                picker.callback.onPermissionDenied(deniedPerms);
                // The cast relies on initData having assigned a PickerHost as the picker's host.
                ProfilePhotoPicker.PhotoPickerHost host = picker.host;
                if (host != null) {
                    ((PickerHost) host).onPickerResult(1, deniedPerms);
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (null != this.progressDialog && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        
        ProfilePhotoPicker picker = this.photoPicker;
        try {
            // Removes the picker's temporary file and, on API 30 and later, the MediaStore image
            // row whose id is parsed from the picker's imageUri. Any exception from these steps is
            // printed and ignored.
            new File(picker.filePath).delete();
            if (Build.VERSION.SDK_INT >= 30) {
                picker.context.getContentResolver()
                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "_id=" + ContentUris.parseId(picker.imageUri), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onRight() {
        super.onRight();
        // With nothing changed, the screen closes without any request.
        if (!this.avatarChanged && !this.nameChanged) {
            this.getActivity().onBackPressed();
        } else {
            if (!NetChecker.isConnected()) {
                VersionUtil.showToast(this.getResources().getString(R.string.comm_no_web));
                return;
            }
            
            this.progressDialog = AppUtil.showProgressDialog(this.getActivity(), R.string.saving_avatar, false);
            if (this.avatarChanged) { // 如果头像变了
                File               avatar        = new File(this.avatarPath);
                QiniuUploader avatarUploader = QiniuUploader.getInstance();
                avatarUploader.urlCallback = new ProfileNameInputCallback(this);
                // Hashing the username, the current time and a fixed suffix gives each upload a
                // new object name, so saves do not reuse one remote file name.
                String targetFileName = AppHelper.md5Hex(
                        UserSession.getInstance().getUsername() + System.currentTimeMillis() + "/Image/temp")
                        + ".jpg";
                if (null != targetFileName && targetFileName.length() > 0) {
                    FileUploadTask uploadTask = new FileUploadTask(
                            avatarUploader, avatar, targetFileName
                    );
                    
                    // The upload result goes to the ProfileNameInputCallback set on the shared
                    // uploader instance above.
                    AppHelper.checkUploadFile(avatar.getAbsolutePath(), targetFileName,
                            1, uploadTask
                    );
                }
            } else {
                // An empty avatar URL keeps avurl out of the request and leaves the stored avatar
                // URL unchanged.
                this.updateProfile(this.nameView.getText().toString(), "");
            }
        }
    }
    
}
