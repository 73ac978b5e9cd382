/*
 * Shows the settings screen and keeps each row's checkbox in step with stored values. initView
 * reads saved flags from SettingManager, and the push row from the Firebase messaging token and
 * DownloadPrefs, which arrive asynchronously. onClick flips a row, writes the new value back, and
 * logs events through EventQueue and EventReporter. The push row depends on the system
 * notification permission: while it is off, a tap only opens system settings and onResume clears
 * the box. The default-storage dialog is kept in a field so onActivityResult can re-apply its
 * selection when a result comes back.
 */
package com.zenbezo.minishare.ui.activity.preference.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import app.util.SsidEncoder;
import c.e.b.b.m.OnCompleteListener;
import c.e.b.b.m.Task;
import app.event.report.EventQueue;
import user.account.UserSession;
import app.boot.AppContext;
import app.scan.IntentManager;
import app.event.report.EventReporter;
import app.prefs.DownloadPrefs;
import app.event.job.AppHelper;
import app.ui.settings.actions.SettingNameInputListener;
import app.ui.settings.actions.StorageChangeListener;
import app.util.common.AppUtil;

import com.brivanix.zapyago.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;
import com.zenbezo.minishare.ui.activity.preference.safe.SafeActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.list.selectdefdisk.SelectDefDiskAdapter;
import com.zenbezo.minishare.ui.dialog.list.selectdefdisk.SelectDefDiskDialog;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

public class SettingActivity extends BaseActivity {
    public CheckBox networkNameCheckBox;
    public CheckBox shareNetworkCheckBox;
    public CheckBox linkPasswordCheckBox;
    public TextView networkNameSubtitle;
    public LinearLayout firebaseLayout;
    /**
     * Holds the last storage dialog shown; it stays null until the default-storage row is tapped,
     * so onActivityResult checks it for null and for isShowing before using it.
     */
    public SelectDefDiskDialog defDiskDialog;
    public CheckBox firebaseCheckBox;
    public DmTextView defStorageSubtitle;
    public static final int defaultCode = 0;

    /**
     * Ticks the box and rebuilds the subtitle as the fixed prefix string plus the value
     * SsidEncoder.buildCredentials gives for the profile's display name and the flag, so the
     * preview changes whenever the flag is toggled.
     */
    private void setNetworkName(boolean checked) {
        networkNameCheckBox.setChecked(checked);
        String name = UserSession.getInstance().getProfile().displayName;
        String ssid = SsidEncoder.buildCredentials(0, name, checked);
        String temp = getString(R.string.setting_name_network_subtitle);
        networkNameSubtitle.setText(temp + ssid);
    }

    @Override
    public void initView() {
        TitleView titleView = (TitleView) this.findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);

        LinearLayout networkName = (LinearLayout) this.findViewById(R.id.layout_name_network);
        networkName.setOnClickListener((View.OnClickListener) this);
        firebaseLayout = (LinearLayout) this.findViewById(R.id.layout_firebase);
        firebaseLayout.setOnClickListener((View.OnClickListener) this);
        networkNameSubtitle = (TextView) this.findViewById(R.id.textview_name_network_subtitle);
        networkNameCheckBox = (CheckBox) this.findViewById(R.id.checkbox_name_network);
        firebaseCheckBox = (CheckBox) this.findViewById(R.id.checkbox_firebase);
        SettingManager manager = SettingManager.INSTANCE;
        boolean nameNetwork = manager.isNetworkNameEnabled();
        // Runs after networkNameSubtitle is found above; setNetworkName writes to it, so this call
        // has to stay below those lookups.
        setNetworkName(nameNetwork);

        LinearLayout shareNetwork = (LinearLayout) this.findViewById(R.id.layout_share_network);
        shareNetwork.setOnClickListener((View.OnClickListener) this);
        shareNetworkCheckBox = (CheckBox) this.findViewById(R.id.checkbox_share_network);
        // This key is the same literal that onClick writes for the share row, so the saved state
        // shows again when the screen is reopened; it defaults to unchecked.
        boolean shareNetwork2 = manager.preferences.getBoolean("pref_key_setting_share_network", false);
        shareNetworkCheckBox.setChecked(shareNetwork2);

        LinearLayout privacyLayout = (LinearLayout) this.findViewById(R.id.layout_link_use_password);
        LinearLayout privacy = (LinearLayout) this.findViewById(R.id.privacy_layout);
        if (VersionUtil.isPrivacyHidden()) {
            privacy.setVisibility(View.GONE);
        }
        privacyLayout.setOnClickListener((View.OnClickListener) this);
        linkPasswordCheckBox = (CheckBox) this.findViewById(R.id.checkbox_link_use_password);
        boolean linkPasswordFlag = manager.isLinkPasswordEnabled();
        linkPasswordCheckBox.setChecked(linkPasswordFlag);

        // The token arrives later, so the push box keeps its layout state until this callback
        // runs. If the task's p() check is false the box is left as it is.
        FirebaseMessaging.c().f().b(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.p()) {
                    return;
                }
                String token = task.l();
                boolean isUpFcmToken = DownloadPrefs.getInstance().prefs.getBoolean("is_up_fcm_token", false);
                // The stored token falls back to the freshly fetched one, so with nothing stored
                // it can never equal "empty". Example: flag true and stored "empty" gives
                // unchecked; flag false, or any other stored token, gives checked.
                String oldToken = DownloadPrefs.getInstance().prefs.getString("token", token);
                if (isUpFcmToken && "empty".equals(oldToken)) {
                    firebaseCheckBox.setChecked(false);
                } else {
                    firebaseCheckBox.setChecked(true);
                }
            }
        });

        LinearLayout defStorageLayout = (LinearLayout) this.findViewById(R.id.layout_set_def_storage);
        defStorageLayout.setOnClickListener((View.OnClickListener) this);
        defStorageSubtitle = (DmTextView) this.findViewById(R.id.textview_set_def_storage_subtitle);

        LinearLayout defSafeLayout = (LinearLayout) this.findViewById(R.id.layout_set_def_safe);
        defSafeLayout.setOnClickListener((View.OnClickListener) this);


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }


    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only request 123, and only when AppHelper.onSdcardAuthResult accepts the result,
        // reselects the dialog's current selectedPos, so the choice is tried again once the result
        // is back.
        if (request == 123 && AppHelper.onSdcardAuthResult(result, data)) {
            if (defDiskDialog != null && defDiskDialog.isShowing()) {
                defDiskDialog.selectDisk(defDiskDialog.selectedPos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_name_network:
                // The new value is the opposite of the current box; it is saved with apply(),
                // which writes asynchronously, and then the subtitle is refreshed from the same
                // value.
                boolean flag = !networkNameCheckBox.isChecked();
                networkNameCheckBox.setChecked(flag);
                SettingManager manager = SettingManager.INSTANCE;
                manager.preferences.edit().putBoolean("pref_key_setting_name_network", flag).apply();
                setNetworkName(flag);
                String str = "MS-100-0020";
                // The boolean is passed to the event queue as the text "true" or "false".
                EventQueue.addEvent(this, str, flag + "", 0);
                EventReporter.recordEventWithLabel(getApplicationContext(),
                        "SETTINGS_NAME_NETWORK", flag ? "true" : "false");
                break;
            case R.id.layout_share_network:
                flag = !shareNetworkCheckBox.isChecked();
                shareNetworkCheckBox.setChecked(flag);
                manager = SettingManager.INSTANCE;
                // Saved under the same key that initView reads for this row.
                manager.preferences.edit().putBoolean("pref_key_setting_share_network", flag).apply();
                str = "MS-100-0021";
                EventQueue.addEvent(this, str, flag + "", 0);
                EventReporter.recordEventWithLabel(getApplicationContext(),
                        "SETTINGS_SHARE_CELL_DATA", flag ? "true" : "false");
                break;
            case R.id.layout_link_use_password:
                flag = !linkPasswordCheckBox.isChecked();
                // Turning the option on neither ticks the box nor saves anything here; that is
                // left to the listener on the password dialog's confirm button. Turning it off
                // clears both at once.
                if (flag) {
                    AppUtil.showSetLinkPasswordDialog(SettingActivity.this)
                            .setOnSureClickListener(new SettingNameInputListener(SettingActivity.this));
                } else {
                    linkPasswordCheckBox.setChecked(false);
                    manager = SettingManager.INSTANCE;
                    manager.setLinkPasswordEnabled(false);
                }
                // Logs the value the user asked for, so "true" is recorded as soon as the dialog
                // opens, before any confirmation.
                EventReporter.recordEventWithLabel(getApplicationContext(),
                        "SETTINGS_LINK_WITH_PASSWORD", flag ? "true" : "false");
                break;
            case R.id.layout_firebase:
                // While notifications are blocked, a tap only sends the user to system settings
                // and returns without changing the box; onResume then clears it if notifications
                // are still off.
                if (!(NotificationManagerCompat.from(AppContext.app).areNotificationsEnabled())) {
                    // The target depends on the API level: 26 and up opens this app's notification
                    // settings, 22 and below opens general settings, and 23 to 25 opens the app
                    // details page, falling back to general settings if that launch throws.
                    if (Build.VERSION.SDK_INT >= 26) {
                        //8.0手机以上
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                        intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
                        startActivity(intent);
                    } else if (Build.VERSION.SDK_INT <= 22) {
                        try {
                            Intent intent = new Intent("android.settings.SETTINGS");
                            AppContext.currentActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //其他系列
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", AppContext.currentActivity.getPackageName(), null));
                            AppContext.currentActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Intent intent = new Intent("android.settings.SETTINGS");
                                AppContext.currentActivity.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    return;
                } else {
                    // Opting out stores "empty" as the token with the flag false and uploads
                    // "empty" at once; opting in waits for a fresh token, stores and uploads it,
                    // and ticks the box only inside the callback.
                    if (firebaseCheckBox.isChecked()) {
                        DownloadPrefs.getInstance().editor.putBoolean("is_up_fcm_token", false).apply();
                        DownloadPrefs.getInstance().editor.putString("token", "empty").apply();
                        GroupFirstFragment.uploadFcmToken("empty");
                        firebaseCheckBox.setChecked(false);
                    } else {
                        FirebaseMessaging.c().f().b(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (!task.p()) {
                                    return;
                                }
                                String token = task.l();
                                DownloadPrefs.getInstance().editor.putBoolean("is_up_fcm_token", false).apply();
                                DownloadPrefs.getInstance().editor.putString("token", token).apply();
                                GroupFirstFragment.uploadFcmToken(token);
                                firebaseCheckBox.setChecked(true);
                            }
                        });
                    }
                }
                break;
            case R.id.layout_set_def_storage:
                // A new adapter, listener and dialog are built on every tap, and the confirm
                // button is wired to StorageChangeListener.
                SelectDefDiskAdapter adapter = new SelectDefDiskAdapter(this);
                StorageChangeListener listener = new StorageChangeListener(this);
                SelectDefDiskDialog.SelectDefDiskParams params = new SelectDefDiskDialog.SelectDefDiskParams(this);
                params.setTitle(R.string.setting_def_storage_title);
                params.cancelable = false;
                params.setPositiveButton(R.string.comm_sure, listener);
                params.adapter = adapter;
                SelectDefDiskDialog dialog = new SelectDefDiskDialog(params);
                dialog.show();
                // Kept so onActivityResult can reach this dialog while it is on screen.
                defDiskDialog = dialog;
                break;
            case R.id.layout_set_def_safe:
                Intent startIntent = new Intent(this, SafeActivity.class);
                // SafeActivity is started through IntentManager with the request value 21 and 500
                // as further arguments.
                IntentManager.getInstance().launch(this, startIntent, 21, 500);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only ever unchecks: if the permission was granted in system settings, the box stays off
        // until the row is tapped again.
        if (!(NotificationManagerCompat.from(AppContext.app).areNotificationsEnabled())) {
            firebaseCheckBox.setChecked(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
