/*
 * Acts on a decoded scan result. For non-empty text it copies query parameters into ScanActivity
 * fields and derives a check key from the SSID, session id and bs value. It then takes one of
 * three paths: join a group after permission checks, connect as host for the app link carrying
 * t=6, or show a dialog offering to open or copy the raw text. Empty text does nothing.
 */
package app.scan2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.file2.FileUtils2;
import device.identity.CipherHelper;
import app.prompt.RoleState;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.permission.GroupPermissionActivity;
import com.zenbezo.minishare.permission.PermissionGroup;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;
import com.zenbezo.minishare.ui.activity.group.GroupStartFragment;
import com.zenbezo.minishare.ui.activity.home.qualetro.ConnectAppleOrWindowsActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

public class ScanResultHandler implements Runnable {
    public final ScanActivity activity;
    public final String url;

    public ScanResultHandler(ScanActivity scanActivity, String str) {
        this.activity=scanActivity;
        this.url=str;
    }

    @Override
    public void run() {
        final ScanActivity activity = this.activity;
        final String url = this.url;
        int i2 = 0;
        if (!TextUtils.isEmpty(url)) {
            // Parameters are stored on the activity rather than locally, so they outlive this task
            // for the calls made later on the activity.
            activity.sessionId = activity.extractQueryParam(url, "u");
            activity.hotspotSsid = activity.extractQueryParam(url, "sid");
            String bssidStr = activity.extractQueryParam(url, "bs");
            activity.hotspotPassword = activity.extractQueryParam(url, "ps");
            String queryParam = activity.extractQueryParam(url, "k");
            String protocolVersion = activity.extractQueryParam(url, "f");
            String appTypeStr = activity.extractQueryParam(url, "t");
            String statusCountStr = activity.extractQueryParam(url, "b");
            String pendingCountStr = activity.extractQueryParam(url, "m");
            activity.hotspotAddress = activity.extractQueryParam(url, "ip");
            activity.hotspotType = activity.extractQueryParam(url, "pt");
            activity.hotspotPort = activity.extractQueryParam(url, "freq");
            try {
                // The SSID is decoded before hashing, so the key below is computed over the
                // decoded name; if UTF-8 is reported unsupported, the one-argument decode uses the
                // platform default encoding.
                activity.hotspotSsid = URLDecoder.decode(activity.hotspotSsid, "utf-8");
            } catch (UnsupportedEncodingException e) {
                activity.hotspotSsid = URLDecoder.decode(activity.hotspotSsid);
            }
            // The expected key is the MD5 hex of "ssid:session:bs", reduced by
            // pickEveryEighthChar, and is compared with the k parameter.
            String origKey = GroupStartFragment.pickEveryEighthChar(CipherHelper.md5Hex((activity.hotspotSsid + ":" + activity.sessionId) + ":" + bssidStr));
            try {
                // Both parses share one try, so a missing or non-numeric t leaves role and
                // pendingCount at their previous values, while a bad m leaves only pendingCount
                // unchanged.
                activity.role = Integer.parseInt(appTypeStr);
                activity.pendingCount = Integer.parseInt(pendingCountStr);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The group join is accepted when the key matches, the text starts with the share-link
            // prefix, the role is 4 or 1, or the role is 2 with a non-empty SSID.
            if (queryParam.equals(origKey) || url.startsWith("http://share-link.example/q?") || url.startsWith("http://share-link.example/q?") || activity.role == 4 || activity.role == 1 || (activity.role == 2 && !TextUtils.isEmpty(activity.hotspotSsid))) {
                ArrayList<PermissionGroup.PermissionItem> items = new ArrayList<>();
                // Items are added only when they apply: id 11 while a VPN is active, and id 10 for
                // the Wi-Fi prompt on API 29 or higher.
                if (FileUtils2.isVpnActive()) {
                    items.add(new PermissionGroup.PermissionItem(11, activity.getString(R.string.dm_use_vpn_tips)));
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    i2 = 1;
                }
                if (i2 != 0) {
                    items.add(new PermissionGroup.PermissionItem(10, activity.getString(R.string.join_group_open_wifi_prompt)));
                }
                // granted becomes 1 only if every item reports granted, so an empty list counts as
                // granted; the loop stops at the first refusal.
                Iterator<PermissionGroup.PermissionItem> it = items.iterator();
                int granted;
                while (true) {
                    if (!it.hasNext()) {
                        granted = 1;
                        break;
                    } else if (!it.next().isGranted(activity)) {
                        granted = 0;
                        break;
                    }
                }
                // Missing permissions send the items to GroupPermissionActivity under request code
                // 30864 and stop here, leaving the activity open for that result.
                if (granted == 0) {
                    Intent permissionIntent = new Intent(activity, GroupPermissionActivity.class);
                    permissionIntent.putParcelableArrayListExtra("items", items);
                    activity.startActivityForResult(permissionIntent, 30864);
                    return;
                }
                // With everything granted, the group link starts and the scanner closes at once.
                activity.startGroupLink();
                activity.finish();
            } else if (!url.contains(".fast-share.example/q_app?u=") || !url.contains("t=6")) {
                Dialog dialog = activity.messageDialog;
                // No second dialog is stacked over one still showing, and none is built once the
                // activity is destroyed; in those cases the result is dropped.
                if ((dialog == null || !dialog.isShowing()) && !activity.mIsDestroyed) {
                    MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(activity);
                    builder.setTitle(R.string.scan_result);
                    builder.message = url;
                    builder.setLeftButton(R.string.comm_cancel, null);
                    builder.setMiddleButton(R.string.scan_open_webpager, new OpenUrlClickListener(activity, url));
                    builder.setRightButton(R.string.scan_copy, new CopyTextClickListener(activity, url));
                    builder.cancelable = true;
                    activity.messageDialog = builder.create();
                    activity.messageDialog.show();
                    // Dismissing the dialog by any route finishes the scan activity through
                    // ScanDismissListener.
                    activity.messageDialog.setOnDismissListener(new ScanDismissListener(activity));
                    return;
                }
            } else {
                // The t=6 app link switches to the host role and opens the Apple or Windows
                // connection screen; unlike the join path, this branch does not finish the
                // scanner.
                RoleState.getInstance().setHostRole();
                Intent intent = new Intent(activity, ConnectAppleOrWindowsActivity.class);
                intent.putExtra("extra_is_connect_apple", true);
                activity.startActivity(intent);
            }
        }
    }
}
