package com.zenbezo.minishare.ui.activity.chat.cameraabout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.file2.FileUtils2;
import app.media.thumb.ThumbnailLoader;
import app.storage.StorageManager2;
import app.util.common.AppUtil;

import java.io.File;

/**
 * Takes a picture for the chat: the camera app writes it to the photo folder, the picture is shown
 * with a back button (take another) and a check button, which returns result 101 with its "path".
 */
public class CameraActivity extends Activity implements View.OnClickListener {
    public static final int REQUEST_CAPTURE = 1;
    public File photoFile;
    public ImageView preview;
    public TypeButton backButton;
    public TypeButton confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(preview, new FrameLayout.LayoutParams(-1, -1));
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        backButton = new TypeButton(this, 1, size);
        confirmButton = new TypeButton(this, 2, size);
        FrameLayout.LayoutParams left = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT);
        FrameLayout.LayoutParams right = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
        left.setMargins(size, 0, 0, size);
        right.setMargins(0, 0, size, size);
        root.addView(backButton, left);
        root.addView(confirmButton, right);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        setContentView(root);
        capture();
    }

    public void capture() {
        photoFile = FileUtils2.toFile(StorageManager2.getInstance().getPhotoDir()
                + File.separator + FileUtils2.formatDate(System.currentTimeMillis()) + ".jpg");
        photoFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getFileUri(photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || !photoFile.exists()) {
            finish();
            return;
        }
        preview.setImageBitmap(decodeSampled(photoFile.getAbsolutePath()));
    }

    private Bitmap decodeSampled(String path) {
        int req = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = ThumbnailLoader.calculateSampleSize(opts, req, req);
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton && photoFile != null && photoFile.exists()) {
            Intent result = new Intent();
            result.putExtra("path", photoFile.getAbsolutePath());
            setResult(101, result);
            finish();
        } else if (v == backButton) {
            if (photoFile != null) {
                photoFile.delete();
            }
            capture();
        }
    }
}
