/*
 * Lets the user replace their avatar through a menu of camera, gallery and cancel. The camera path
 * writes the photo to temp.jpg in the cache directory (request 2), and the gallery path returns a
 * content Uri (request 1). Both feed cropImage, which starts a crop activity that writes a 500x500
 * JPEG to tmp.jpg (request 3). onActivityResult hands the crop result to the presenter, and
 * showAvatar later puts a bitmap in the preview. The camera needs a permission; when it is
 * missing, it is requested, and a granted result re-enters openCamera.
 */
package com.zenbezo.minishare.ui.activity.preference.avatar;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.zenbezo.minishare.manager.profile.ProfileManager;
import app.stats.EventLogger;
import app.boot.AppContext;
import app.util.common.AppUtil;
import app.storage.StorageManager2;
import app.base.main.ui.activity.preference.avatar.AvatarPresenter;
import app.base.main.ui.activity.preference.avatar.AvatarView;
import app.permission.PermissionsKt;
import app.file2.FileUtils2;
import user.account.UserSession;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.MenuDialogAdapter;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AvatarSelectFragment extends BaseFragment implements AvatarView {
    /**
     * Found in initView; showAvatar writes to it, so it must not be called before the view exists.
     */
    public DmCircularImageView previewView;
    public AvatarPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_avatar_select;
    }

    @Override
    public void initView() {
        // initView can run before the fragment's view exists; without this guard findViewById
        // would throw.
        if (getView() == null) return;

        getView().findViewById(R.id.preference_avatar_edit).setOnClickListener(this);
        previewView = getView().findViewById(R.id.preference_avatar_preview);
        // Preview starts out showing the avatar the current session already holds.
        previewView.setImageBitmap(UserSession.getInstance().getAvatar());
    }

    @Override
    public void setPresenter(AvatarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_avatar_edit) {
            ArrayList<Integer> stringList = new ArrayList<>();
            stringList.add(R.string.preference_avatar_select_dialog_camera);
            stringList.add(R.string.preference_avatar_select_dialog_gallery);
            stringList.add(R.string.preference_avatar_select_dialog_cancel);
            DmBaseAdapter<Integer> adapter = new MenuDialogAdapter(getActivity());
            adapter.setData(stringList);
            ListDialog.ListParams builder = new ListDialog.ListParams(getActivity());
            builder.adapter = adapter;
            builder.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the order the strings were added: 0 camera, 1 gallery; 2
                    // (cancel) matches no case and starts nothing.
                    switch (position) {
                        case 0:
                            onCameraChosen(AvatarSelectFragment.this);
                            break;
                        case 1:
                            openGallery(AvatarSelectFragment.this);
                            break;
                    }
                }
            };
            new ListDialog(builder).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 gallery pick, 2 camera capture, 3 crop. Only the gallery and crop
        // branches need the returned intent.
        if (requestCode == 1 && data != null && resultCode == getActivity().RESULT_OK) {
            Uri originalUri = data.getData();
            cropImage(originalUri);
        }

        if (requestCode == 3 && data != null && resultCode == getActivity().RESULT_OK) {
            if (presenter != null) presenter.onCropResult(getActivity(), data);
        }
        // No data check here, because the camera was told to write to a file and may return a null
        // intent.
        if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {
            // Must build the same cache path that openCamera passed as EXTRA_OUTPUT, or the crop
            // would read a different file.
            File tempFile = FileUtils2.childFile(StorageManager2.getInstance().getCacheDir(), "temp.jpg");
            cropImage(AppUtil.getFileUri(tempFile));
        }
    }

    public static void onCameraChosen(AvatarSelectFragment fragment) {
        fragment.openCamera();
    }

    public final void openCamera() {
        // Returns quietly when the fragment is detached, since the permission check and intent
        // need an activity.
        if (getActivity() == null) {
            return;
        }

        boolean b = PermissionsKt.hasPermissions(getActivity(), 4);
        if (b) {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("camerasensortype", 2);
            intent.putExtra("android.intent.extra.CAMERA_FACING", 0);
            File tempFile = FileUtils2.childFile(StorageManager2.getInstance().getCacheDir(), "temp.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getFileUri(tempFile));
            // When no camera app can handle the intent, it returns without starting anything or
            // logging the event.
            if (intent.resolveActivity(AppContext.getPackageManager()) == null) {
                return;
            }

            startActivityForResult(intent, 2);
            EventLogger.logEvent(getActivity().getApplicationContext(), "CHANGE_AVATAR", "camera");
        } else {
            // onRequestPermissionsResult below calls openCamera again when a granted result
            // arrives for request code 2320.
            PermissionsKt.requestPermissions(getActivity(), 4);
        }
    }

    public static void openGallery(AvatarSelectFragment fragment) {
        Intent intent;
        // On Android R or later it uses the document picker, otherwise ACTION_PICK; both ask for
        // images.
        if (FileUtils2.isAndroidROrLater()) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Returns without starting or logging when the activity exists but no app resolves the
        // intent.
        if (fragment.getActivity() != null && intent.resolveActivity(fragment.getActivity().getPackageManager()) == null) {
            return;
        }

        fragment.startActivityForResult(intent, 1);
        EventLogger.logEvent(fragment.getActivity().getApplicationContext(), "CHANGE_AVATAR", "gallery");
    }

    /**
     * Asks the crop activity for a square 1:1 crop scaled to 500x500 and written to tmp.jpg
     * instead of being returned inline in the result intent.
     */
    public final void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        File f = FileUtils2.childFile(StorageManager2.getInstance().getCacheDir(), "tmp.jpg");
        // The output file is created ahead of time; an IOException is only printed, and the crop
        // is still started.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without a crop handler the picked image is dropped and the avatar stays unchanged.
        if (intent.resolveActivity(AppContext.getPackageManager()) == null) {
            return;
        }
        // The result comes back to onActivityResult as request 3 and goes to
        // presenter.onCropResult.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers empty arrays
        if (requestCode == 2320 && grantResults.length > 0) {
            // Only the first permission's result decides the outcome. On grant, openCamera checks
            // the permission again before launching; on denial, the denied dialog is shown only
            // while attached.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                if (getActivity() != null) {
                    PermissionsKt.showDeniedDialog(getActivity(), permissions, grantResults, false);
                }
            }
        }
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        // Relies on previewView having been set in initView; before that this would throw.
        previewView.setImageBitmap(bitmap);
    }
}
