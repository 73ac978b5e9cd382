/*
 * Runs the profile-photo flow for a fragment. A permission check leads to a gallery pick or a
 * camera capture, and each first creates a fresh cache file path and a matching content Uri, then
 * launches an activity for result. onActivityResult has to receive the fragment's activity
 * results. It sends the picked or captured image to a crop activity, and after cropping copies the
 * image from imageUri into filePath and hands that file to the host fragment. filePath and
 * imageUri are shared state set by pickFromGallery or takePhoto, so one of them must run before
 * any result arrives.
 */
package app.ui.profile.photo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.crash.Logger;
import app.storage.StorageManager2;

import com.zenbezo.minishare.ui.activity.preference.profile.ProfileSettingFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfilePhotoPicker {
    public String filePath;
    public Fragment fragment;
    /**
     * Pixel size passed as both crop dimensions to AppHelper.buildCropIntent.
     */
    public int iconSize = 350;
    public Uri imageUri;
    /**
     * Set by each requestPermissions call and kept until the next one.
     */
    public PhotoPickerCallback callback;
    /**
     * Taken from fragment.getActivity() at construction, so it is null if the fragment was not
     * attached then.
     */
    public Context context;
    public PhotoPickerHost host;

    public ProfilePhotoPicker(Fragment fragment2) {
        fragment = fragment2;
        context = fragment2.getActivity();
    }

    /**
     * Builds a time-stamped name in the app cache directory, of the form
     * <cacheDir>/zgicon<currentTimeMillis>.jpg.
     */
    public static String newIconPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(StorageManager2.getInstance().getCacheDir());
        sb.append(File.separator);
        sb.append("zgicon");
        sb.append(System.currentTimeMillis());
        sb.append(".jpg");
        return sb.toString();
    }

    // Request codes: 1 gallery pick, 2 camera capture, 3 crop result.
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Cancelled or failed results do nothing and send no host
        // callback.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    if (intent != null) {
                        Intent cropImageIntent;
                        // From API 30 the crop output goes to the content Uri imageUri. Older
                        // versions get a file Uri built from filePath instead.
                        if (Build.VERSION.SDK_INT >= 30) {
                            Uri data = intent.getData();
                            int i2 = iconSize;
                            cropImageIntent = AppHelper.buildCropIntent(data, imageUri, i2, i2);
                        } else {
                            Uri data2 = intent.getData();
                            Uri fromFile = Uri.fromFile(new File(filePath));
                            int i3 = iconSize;
                            cropImageIntent = AppHelper.buildCropIntent(data2, fromFile, i3, i3);
                        }
                        // Request code 3 brings the cropped result back into case 3 below.
                        fragment.startActivityForResult(cropImageIntent, 3);
                        return;
                    } else {
                        // No data means nothing was picked, so the host gets code 0 with a null
                        // list.
                        PhotoPickerHost photoPickerHost = host;
                        if (photoPickerHost != null) {
                            ((ProfileSettingFragment.PickerHost) photoPickerHost).onPickerResult(0, null);
                        }
                        break;
                    }
                // The camera wrote into imageUri, so that Uri is the crop source in both branches.
                // On API 30+ it is also the destination, so the crop replaces the capture.
                case 2:
                    Intent cropImageIntent;
                    if (Build.VERSION.SDK_INT >= 30) {
                        Uri uri = imageUri;
                        int i4 = iconSize;
                        cropImageIntent = AppHelper.buildCropIntent(uri, uri, i4, i4);
                    } else {
                        Uri uri2 = imageUri;
                        Uri fromFile2 = Uri.fromFile(new File(filePath));
                        int i5 = iconSize;
                        cropImageIntent = AppHelper.buildCropIntent(uri2, fromFile2, i5, i5);
                    }
                    fragment.startActivityForResult(cropImageIntent, 3);
                    break;
                case 3:
                    // Copies the cropped image from imageUri into the plain file at filePath. An
                    // IOException is only printed, and the host is still called with the file
                    // afterwards.
                    if (intent != null && imageUri != null) {
                        Context context2 = context;
                        Uri uri3 = imageUri;
                        String str = filePath;
                        HashMap<String, String> hashMap = FileUtils2.mimeTypes;
                        FileOutputStream fileOutputStream = null;
                        try {
                            InputStream openInputStream = context2.getContentResolver().openInputStream(uri3);
                            if (openInputStream != null) {
                                File file = new File(str);
                                file.createNewFile();
                                // Below API 30 the image is buffered in memory in 10240-byte reads
                                // and written only if at least one byte was read. From API 30
                                // android.os.FileUtils.copy streams it directly.
                                if (Build.VERSION.SDK_INT < 30) {
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    byte[] bArr = new byte[10240];
                                    while (true) {
                                        int read = openInputStream.read(bArr);
                                        if (read == -1) {
                                            break;
                                        }
                                        byteArrayOutputStream.write(bArr, 0, read);
                                    }
                                    byteArrayOutputStream.close();
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    if (byteArray.length > 0) {
                                        fileOutputStream = new FileOutputStream(file);
                                        fileOutputStream.write(byteArray);
                                    }
                                } else {
                                    fileOutputStream = new FileOutputStream(file);
                                    FileUtils.copy(openInputStream, fileOutputStream);
                                }
                                // fileOutputStream stays null when the buffered copy was empty, so
                                // it is closed only if it was opened.
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                                openInputStream.close();
                            }
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        File file2 = new File(filePath);
                        PhotoPickerHost photoPickerHost2 = host;
                        if (photoPickerHost2 != null) {
                            Uri uri4 = imageUri;
                            // The host is cast to ProfileSettingFragment.PickerHost, and its
                            // fragment receives the cropped file.
                            ProfileSettingFragment.PickerHost bVar = (ProfileSettingFragment.PickerHost) photoPickerHost2;
                            StringBuilder sb = new StringBuilder();
                            sb.append("getTake successful:");
                            sb.append(file2.getAbsolutePath());
                            sb.append("  filePath:");
                            sb.append(uri4);
                            Logger.debug("profileSetting", sb.toString());
                            ProfileSettingFragment.applyCustomImage(bVar.fragment, file2);
                        }
                        return;
                    }
                    // Reached when the crop returned no data or imageUri is null; the host gets
                    // code 0.
                    PhotoPickerHost photoPickerHost3 = host;
                    if (photoPickerHost3 != null) {
                        ((ProfileSettingFragment.PickerHost) photoPickerHost3).onPickerResult(0, null);
                        break;
                    }
                    break;
                case 4:
                    if (intent != null && intent.hasExtra("name")) {
                        String name = intent.getStringExtra("name");
                    }
                    break;
            }
        }
    }

    public final void pickFromGallery() {
        // Each call replaces filePath and imageUri, which onActivityResult later uses as the crop
        // destination.
        filePath = newIconPath();
        imageUri = FileUtils2.toMediaUri(new File(filePath), context);
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, 1);
    }

    public final void takePhoto() {
        filePath = newIconPath();
        imageUri = FileUtils2.toMediaUri(new File(filePath), context);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the camera app access
        // imageUri. The "output" extra is MediaStore.EXTRA_OUTPUT.
        intent.addFlags(1);
        intent.putExtra("output", imageUri);
        fragment.startActivityForResult(intent, 2);
    }

    /**
     * Stores the callback and collects every permission not yet granted (0 is
     * PackageManager.PERMISSION_GRANTED). If none are missing, onPermissionGranted runs
     * immediately. Otherwise the missing permissions are requested with request code 1 and
     * reported to the host at once with code 1. This method never calls onPermissionDenied.
     */
    public final void requestPermissions(String[] strArr, PhotoPickerCallback photoPickerCallback) {
        callback = photoPickerCallback;
        ArrayList arrayList = new ArrayList();
        for (String str : strArr) {
            if (ContextCompat.checkSelfPermission(context, str) != 0) {
                arrayList.add(str);
            }
        }
        if (arrayList.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            // Runtime permission requests exist only from API 23.
            if (Build.VERSION.SDK_INT >= 23) {
                fragment.requestPermissions((String[]) arrayList.toArray(new String[arrayList.size()]), 1);
            }
            PhotoPickerHost photoPickerHost = host;
            if (photoPickerHost != null) {
                ((ProfileSettingFragment.PickerHost) photoPickerHost).onPickerResult(1, arrayList);
            }
        }
    }

    /**
     * Receives the outcome of requestPermissions. CameraPermissionCallback maps a grant to
     * takePhoto, and GalleryPermissionCallback maps it to pickFromGallery.
     */
    public interface PhotoPickerCallback {
        void onPermissionGranted();

        void onPermissionDenied(List<String> list);
    }

    /**
     * Empty marker type. Every use of host casts it to ProfileSettingFragment.PickerHost.
     */
    public interface PhotoPickerHost {
    }
}
