/*
 * Installs an APK handed over by intent, either as a single file URI or as a directory of .apk
 * files. For a URI it requests REQUEST_INSTALL_PACKAGES with request code 34.
 * onRequestPermissionsResult installs on a grant, or opens the unknown-app-sources settings page
 * with request code 32, and onActivityResult then installs only if canRequestPackageInstalls()
 * holds. For a directory it collects the .apk files, shows an InstallProgressDialog, creates the
 * main-looper handler and runs InstallMultipleTask on MessageHub.executor. imageUri is the state
 * the three callbacks share.
 */
package com.zenbezo.minishare.ui.activity.comm.install;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.boot.AppContext;
import app.install.InstallResultHandler;
import app.permission.ApkInstaller;
import app.util.common.AppUtil;
import app.install.InstallMultipleTask;
import app.core.base.dispatch.MessageHub;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class InstallActivity extends BaseActivity {

    /**
     * Set from the install_apk_file_uri extra in onCreate and read by both result callbacks; it
     * stays null when that extra is absent.
     */
    public Uri imageUri;

    /**
     * Created lazily on the first directory install and reused; it is shown only when not already
     * showing.
     */
    public InstallProgressDialog progressDialog;

    public String installPath;

    /**
     * Main-looper handler wrapping an InstallResultHandler for this activity, created once and
     * only on the directory path.
     */
    public Handler handler;

    /**
     * Accepts any path ending in .apk; the match is case-sensitive and does not check that the
     * entry is a regular file.
     */
    public class ApkFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            return pathname.getAbsolutePath().endsWith(".apk");
        }
    }

    @Override
    public int getLayoutId() {
        // -1 is returned in place of a layout resource id.
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 32 is the request code used when opening the unknown-app-sources settings page in
        // onRequestPermissionsResult.
        if (requestCode == 32) {
            // The result code is not used; whether the user allowed installs is read back from the
            // package manager.
            if (getPackageManager().canRequestPackageInstalls()) {
                Uri apkUri = imageUri;
                ApkInstaller.install(apkUri);
                finish();
            } else {
                Toast.makeText(this, AppUtil.getStringOrEmpty(R.string.install_app_fail), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Intent selectImageFromFilesIntent = getIntent();
        if (selectImageFromFilesIntent != null) {

            if (selectImageFromFilesIntent.hasExtra("install_apk_file_uri")) {
                imageUri = Uri.parse(selectImageFromFilesIntent.getStringExtra("install_apk_file_uri"));
                String[] permissions = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"};
                // Request code 34 is matched in onRequestPermissionsResult, which continues the
                // install.
                ActivityCompat.requestPermissions(this, permissions, 34);
            }
            // Independent of the URI branch, so an intent carrying both extras starts both flows.
            if (selectImageFromFilesIntent.hasExtra("install_path")) {
                installPath = selectImageFromFilesIntent.getStringExtra("install_path");
                if (!TextUtils.isEmpty(installPath)) {
                    File file = new File(installPath);
                    if (file.exists() && file.isDirectory()) {
                        // listFiles returns null on an I/O error, and that case is treated the
                        // same as finding no .apk file.
                        File[] listFiles = file.listFiles(new ApkFileFilter());
                        if (listFiles != null && listFiles.length > 0) {
                            List<File> contents = Arrays.asList(listFiles);
                            Log.i("dcb", "doInstallSplitApks size=" + contents.size());
                            if (progressDialog == null) {
                                progressDialog = new InstallProgressDialog(this);
                            }
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                            if (handler == null) {
                                handler = new Handler(getMainLooper(), new InstallResultHandler(this));
                            }
                            // Installation runs on MessageHub.executor rather than the main
                            // thread, and the dialog is already showing when the task is queued.
                            MessageHub.executor.execute(new InstallMultipleTask(InstallActivity.this, contents));
                        } else {
                            Toast.makeText(getApplicationContext(), "Install failed, the apk is not found", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 34) {
            // An empty grantResults, as when the request is interrupted, counts as a denial and
            // leads to the settings page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.imageUri != null) {
                    ApkInstaller.install(this.imageUri);
                    finish();
                }
            } else {
                // The package name is taken from AppContext.currentActivity rather than from this
                // activity.
                Uri packageUri = Uri.parse("package:" + AppContext.currentActivity.getPackageName());
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri), 32);
            }
        }
    }    
}
