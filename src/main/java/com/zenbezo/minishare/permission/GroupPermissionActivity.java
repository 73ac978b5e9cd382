/*
 * Resolves a list of permission items passed in the intent, one at a time in list order, and
 * finishes with result -1 (Activity.RESULT_OK) once every item passes. Items that need runtime
 * permissions go through the system request, answered in onRequestPermissionsResult; items tied to
 * a system setting get a non-cancelable dialog whose buttons are wired to the click listener
 * classes. permissionState records the active step, and currentItem and dialog belong to it. While
 * a settings dialog is up, handler message 0 reruns checkPermissions every second, and onResume
 * rechecks on return from another screen, so the walk moves on as soon as the setting or
 * permission changes.
 */
package com.zenbezo.minishare.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import app.permission.StatusBarHelper;
import app.permission.click.GoToSettingsListener;
import app.permission.click.OpenGpsSettingsListener;
import app.permission.click.OpenNetworkSettingsListener;
import app.permission.click.OpenWriteSettingsListener;
import app.permission.click.PermissionItemClickListener;
import app.permission.click.ReturnGroupPermissionListener;
import app.permission.click.ReturnPermissionListener;
import app.permission.click.ReturnPermissionThreeListener;
import app.permission.click.ReturnPermissionTenListener;
import app.permission.click.ReturnPermissionTwoListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.permission.PermissionGroup.PermissionItem;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog.MessageBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GroupPermissionActivity extends Activity implements Handler.Callback {
    public Dialog dialog;
    public Handler handler;
    public List<PermissionItem> items;
    /**
     * Values set in this class: 0 idle, 3 runtime request in flight, 4 denial dialog, and 1, 2, 5
     * and 6 for the dialogs of item types 2, 3, 10 and 11.
     */
    public int permissionState;
    /**
     * The item whose runtime request is pending or was denied; set only in the request branch of
     * checkPermissions and read by the denial dialog and the state 4 recheck.
     */
    public PermissionItem currentItem;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarHelper.LightModeSetter lightModeSetter = StatusBarHelper.lightModeSetter;
        FileInputStream stream = null;
        // perceived brightness of the (transparent black) status bar color
        boolean isLightColor = (Color.blue(0) * 15 + (Color.green(0) * 75 + Color.red(0) * 38) >> 7) > 225;
        Window window = getWindow();
        // on ROMs without a light status bar mode only make the status bar transparent
        boolean skipLightMode = false;
        if (Build.VERSION.SDK_INT < 23 && isLightColor && !Build.DISPLAY.startsWith("Flyme")
                && !StatusBarHelper.RomChecker.supportsLightStatusBar()) {
            // isQikuRom acts as a cache: once build.prop shows a QiKU or 360 manufacturer it stays
            // true and later runs skip the file read, while a false value makes the file be read
            // again.
            boolean isQiku = StatusBarHelper.isQikuRom;
            if (!isQiku) {
                try {
                    stream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                    Properties properties = new Properties();
                    properties.load(stream);
                    String manufacturer = properties.getProperty("ro.product.manufacturer");
                    if ("QiKU".equals(manufacturer) || "360".equals(manufacturer)) {
                        StatusBarHelper.isQikuRom = true;
                    }
                    isQiku = StatusBarHelper.isQikuRom;
                } catch (IOException e) {
                    // An unreadable build.prop counts as not Qiku, so skipLightMode becomes true.
                    isQiku = false;
                } finally {
                    // The stream is closed whether loading succeeded or failed; an error while
                    // closing is ignored.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            skipLightMode = !isQiku;
        }
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        // Color 0 is fully transparent ARGB, so whatever lies behind shows through the status bar.
        window.setStatusBarColor(0);
        // No layout is set in this onCreate, so the content view may have no child; when it has
        // one, that child is made to fit system windows so it is padded clear of the transparent
        // status bar.
        View childAt = content.getChildAt(0);
        if (childAt != null) {
            ViewCompat.setFitsSystemWindows(childAt, true);
        }
        if (!skipLightMode) {
            if (Build.VERSION.SDK_INT >= 23) {
                window.getDecorView().setSystemUiVisibility(9216);
            }
            StatusBarHelper.lightModeSetter.setLightMode(window, isLightColor);
        }
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.handler = new Handler(this);
        // The list comes from PermissionGroup under the key items; without it there is nothing to
        // check and the activity finishes with no result set.
        ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("items");
        this.items = parcelableArrayListExtra;
        if (parcelableArrayListExtra != null) {
            checkPermissions();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // States 1, 2, 5 and 6 mean a settings dialog is up and the user may be returning from the
        // settings screen, so the whole walk is rerun; state 4 reruns only after the denied item
        // has become granted, closing the denial dialog first.
        int i = this.permissionState;
        if (i == 2 || i == 1 || i == 5 || i == 6) {
            checkPermissions();
            return;
        }
        if (i == 4 && this.currentItem.isGranted(this)) {
            dismissDialog();
            checkPermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the one-second poll while the activity is not in the foreground; only what 0 is
        // removed, so a pending what 1 still runs.
        this.handler.removeMessages(0);
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        boolean z = true;
        super.onRequestPermissionsResult(i, strArr, iArr);
        // The request launched by checkPermissions has ended, so state 3 drops back to idle before
        // the outcome is handled.
        if (this.permissionState == 3) {
            this.permissionState = 0;
        }
        // Success needs at least one result and every result equal to
        // PackageManager.PERMISSION_GRANTED (0); an empty array, as after an interrupted request,
        // counts as a denial.
        if (iArr.length <= 0) {
            z = false;
        }
        for (int i2 : iArr) {
            if (i2 != 0) {
                z = false;
            }
        }
        if (z) {
            // On success the next item is checked 100 ms later through handler message 1 rather
            // than directly inside this callback.
            this.handler.sendEmptyMessageDelayed(1, 100);
            return;
        }
        dismissDialog();
        // The right button reads authorize while the system would still show a rationale for every
        // permission of the item, otherwise go to settings; both labels use the same listener.
        boolean allShouldShowRationale = allShouldShowRationale(this, this.currentItem.getPermissions());
        MessageBuilder messageBuilder = new MessageBuilder(this);
        messageBuilder.setTitle(R.string.comm_tip);
        messageBuilder.message = this.currentItem.getMessage(this);
        messageBuilder.setRightButton(allShouldShowRationale ? R.string.selectsdcard_dialog_authorize : R.string.go_to_settings, new GoToSettingsListener(this));
        messageBuilder.setLeftButton(R.string.comm_cancel, new ReturnGroupPermissionListener(this));
        messageBuilder.cancelable = false;
        this.dialog = messageBuilder.create();
        this.dialog.show();
        // State 4 lets onResume close this dialog and continue once currentItem becomes granted.
        this.permissionState = 4;
    }

    /**
     * Returns true for an empty array; a single permission for which the system would show no
     * rationale makes the result false.
     */
    public static final boolean allShouldShowRationale(Activity activity, String[] strArr) {
        for (String str : strArr) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, str)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Two zero resource ids turn off the exit transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Does nothing, not even a state reset, unless a dialog is showing; then it closes it, returns
     * to state 0 and cancels the pending poll.
     */
    public final void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.permissionState = 0;
            this.dialog = null;
            this.handler.removeMessages(0);
        }
    }

    /**
     * The first item that is not granted stops the walk; only when every item passes does the
     * activity set result -1 and finish. Example: with types 11, 1, 2, the VPN off and location
     * not granted, item 11 passes, a runtime request goes out for item 1 and the method returns,
     * to be called again after the result.
     */
    public final void checkPermissions() {
        for (PermissionItem permissionItem : this.items) {
            // Items with runtime permissions go to the system prompt with request code 1000; any
            // open dialog is closed first, and the answer arrives in onRequestPermissionsResult.
            if (permissionItem.getPermissions().length != 0 && !permissionItem.isGranted(this)) {
                this.permissionState = 3;
                this.currentItem = permissionItem;
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                ActivityCompat.requestPermissions(this, permissionItem.getPermissions(), 1000);
                return;
            }
            // Each setting-type item owns one state value: if its dialog is already showing, a
            // poll tick returns without rebuilding it, and once the setting is on while that state
            // is active, the dialog closes and the loop moves on.
            if (permissionItem.type == 2) {
                if (!permissionItem.isGranted(this)) {
                    String message = permissionItem.getMessage(this);
                    if (this.dialog != null && this.dialog.isShowing()) {
                        if (this.permissionState == 1) {
                            return;
                        }
                        dismissDialog();
                    }
                    MessageBuilder messageBuilder = new MessageBuilder(this);
                    messageBuilder.setTitle(R.string.comm_tip);
                    messageBuilder.message = message;
                    messageBuilder.setRightButton(R.string.comm_sure, new OpenGpsSettingsListener(this));
                    messageBuilder.setLeftButton(R.string.comm_cancel, new ReturnPermissionTwoListener(this));
                    messageBuilder.cancelable = false;
                    this.dialog = messageBuilder.create();
                    this.dialog.show();
                    this.permissionState = 1;
                    // Starts the one-second poll that calls back into this method through
                    // handleMessage.
                    this.handler.sendEmptyMessageDelayed(0, 1000);
                    return;
                } else if (this.permissionState == 1) {
                    dismissDialog();
                }
            }
            // Same pattern for type 3 with state 2, the right button going to the write-settings
            // listener.
            if (permissionItem.type == 3) {
                if (!permissionItem.isGranted(this)) {
                    String message2 = permissionItem.getMessage(this);
                    if (this.dialog != null && this.dialog.isShowing()) {
                        if (this.permissionState == 2) {
                            return;
                        }
                        dismissDialog();
                    }
                    MessageBuilder messageBuilder2 = new MessageBuilder(this);
                    messageBuilder2.setTitle(R.string.comm_tip);
                    messageBuilder2.message = message2;
                    messageBuilder2.setRightButton(R.string.comm_sure, new OpenWriteSettingsListener(this));
                    messageBuilder2.setLeftButton(R.string.comm_cancel, new ReturnPermissionThreeListener(this));
                    messageBuilder2.cancelable = false;
                    this.dialog = messageBuilder2.create();
                    this.dialog.show();
                    this.permissionState = 2;
                    this.handler.sendEmptyMessageDelayed(0, 1000);
                    return;
                } else if (this.permissionState == 2) {
                    dismissDialog();
                }
            }
            // Type 10 uses state 5, with the right button going to the network settings listener.
            if (permissionItem.type == 10) {
                if (!permissionItem.isGranted(this)) {
                    String message3 = permissionItem.getMessage(this);
                    if (this.dialog != null && this.dialog.isShowing()) {
                        if (this.permissionState == 5) {
                            return;
                        }
                        dismissDialog();
                    }
                    MessageBuilder messageBuilder3 = new MessageBuilder(this);
                    messageBuilder3.setTitle(R.string.comm_tip);
                    messageBuilder3.message = message3;
                    messageBuilder3.setRightButton(R.string.comm_sure, new OpenNetworkSettingsListener(this));
                    messageBuilder3.setLeftButton(R.string.comm_cancel, new ReturnPermissionTenListener(this));
                    messageBuilder3.cancelable = false;
                    this.dialog = messageBuilder3.create();
                    this.dialog.show();
                    this.permissionState = 5;
                    this.handler.sendEmptyMessageDelayed(0, 1000);
                    return;
                } else if (this.permissionState == 5) {
                    dismissDialog();
                }
            }
            // Type 11 uses state 6; its right button listener also receives the item itself.
            if (permissionItem.type == 11) {
                if (!permissionItem.isGranted(this)) {
                    String message4 = permissionItem.getMessage(this);
                    if (this.dialog != null && this.dialog.isShowing()) {
                        if (this.permissionState == 6) {
                            return;
                        }
                        dismissDialog();
                    }
                    MessageBuilder messageBuilder4 = new MessageBuilder(this);
                    messageBuilder4.setTitle(R.string.comm_tip);
                    messageBuilder4.message = message4;
                    messageBuilder4.setRightButton(R.string.menu_resume, new PermissionItemClickListener(this, permissionItem));
                    messageBuilder4.setLeftButton(R.string.comm_cancel, new ReturnPermissionListener(this));
                    messageBuilder4.cancelable = false;
                    this.dialog = messageBuilder4.create();
                    this.dialog.show();
                    this.permissionState = 6;
                    this.handler.sendEmptyMessageDelayed(0, 1000);
                    return;
                } else if (this.permissionState == 6) {
                    dismissDialog();
                }
            }
        }
        // Reached only when no item stopped the loop; -1 is Activity.RESULT_OK, which the caller
        // of startActivityForResult receives.
        setResult(-1);
        finish();
    }

    @Override
    public boolean handleMessage(Message message) {
        // what 0 is the poll tick: it runs the same checks as onResume, then reschedules itself
        // while state 1, 2, 4, 5 or 6 is active, so it stops by itself at state 0 or 3.
        if (message.what == 0) {
            int i = this.permissionState;
            if (i == 2 || i == 1 || i == 5 || i == 6) {
                checkPermissions();
            } else if (i == 4 && this.currentItem.isGranted(this)) {
                dismissDialog();
                checkPermissions();
            }
            int i2 = this.permissionState;
            if (i2 == 2 || i2 == 1 || i2 == 4 || i2 == 5 || i2 == 6) {
                this.handler.sendEmptyMessageDelayed(0, 1000);
            }
        } else if (message.what == 1) {
            checkPermissions();
        }
        // Returning true marks every message as handled by this callback.
        return true;
    }
}
