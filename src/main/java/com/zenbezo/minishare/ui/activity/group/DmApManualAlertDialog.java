/*
 * Shows a dialog asking the user to turn on the hotspot by hand, and manages all such dialogs
 * through one ApManualManager singleton. Callers ask the manager to show or dismiss a dialog by
 * request id, and both requests travel as messages to a main-looper Handler, so dialogs are made
 * and closed on the UI thread whatever thread calls. Each dismiss request, whether from the
 * buttons, a dismiss event or the SDK, also reports the id to SdkCore.notifyTimeout. When SdkCore
 * reports an enabled change for a request, its dialog is closed and, if enabled, tryOpenUp brings
 * this app's launcher activity forward.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.transfer.SdkCore;
import app.transfer.ConnectionListener;
import app.boot.AppContext;

import com.brivanix.zapyago.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 手动打开热点提示框
 */
public class DmApManualAlertDialog extends Dialog implements View.OnClickListener,
        DialogInterface.OnDismissListener {

    /**
     * Request id this dialog answers to; the manager matches it against arg1 of dismiss messages.
     */
    public int dialogId;

    public interface DialogListener {

    }

    public DmApManualAlertDialog(Context context, DialogListener listener) {
        super(context, R.style.quitDialog);
        setContentView(R.layout.ap_manual_alert_layout);
        // Outside touches do not close it; it closes through its buttons, back, or the manager.
        setCanceledOnTouchOutside(false);
        Button okButton = (Button) findViewById(R.id.edit_ok);
        Button cancelButton = (Button) findViewById(R.id.edit_cancel);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.edit_ok) {
            try {
                Intent intent = new Intent();
                // OK first tries the tethering settings screen by explicit component; if starting
                // it throws, such as ActivityNotFoundException, the catch opens the general
                // settings screen instead. NEW_TASK is set because the start goes through the
                // dialog's context, and the dialog stays open.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
                intent.setAction("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent("android.settings.SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } else if (view.getId() == R.id.edit_cancel) {
            // Cancel does not close the dialog itself; the manager posts a dismiss for this id,
            // which closes it on the main thread.
            getInstance().dismissDialog(dialogId);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every way the dialog closes, including the manager's own dismiss; the second
        // dismiss message that follows finds no dialog with this id left in the list.
        getInstance().dismissDialog(dialogId);
    }

    public static ApManualManager instance;

    /**
     * Created lazily under a lock on the class; construction also registers statusCallback with
     * SdkCore.
     */
    public static ApManualManager getInstance() {
        synchronized (ApManualManager.class) {
            if (instance == null) {
                instance = new ApManualManager();
            }
        }
        return instance;
    }

    public static class ApManualManager implements Handler.Callback {

        /**
         * Bound to the main looper, so handleMessage always runs on the UI thread.
         */
        public Handler handler;
        /**
         * After construction only handleMessage touches this list, so it is read and changed only
         * on the main thread.
         */
        public List<DmApManualAlertDialog> dialogs;
        public ConnectionListener statusCallback = new ConnectionListener() {

            @Override
            public void onEnabledChanged(int reqId, boolean enabled) {
                dismissDialog(reqId);
                if (enabled) {
                    tryOpenUp(AppContext.app);
                }

            }
        };

        public ApManualManager() {
            handler = new Handler(Looper.getMainLooper(), this);
            dialogs = new LinkedList<DmApManualAlertDialog>();
            dialogs.clear();
            SdkCore.getInstance().addListener(statusCallback);
        }

        public void dismissDialog(int reqId) {
            // The id travels in arg1, and SdkCore hears of the timeout at once, before the dialog
            // is closed.
            handler.sendMessage(handler.obtainMessage(ACTION_DISMISS_DIALOG, reqId, 0));
            SdkCore.getInstance().notifyTimeout(reqId);
        }

        /**
         * With a null activity nothing is queued and the request is reported as timed out straight
         * away.
         */
        public void showDialog(Activity activity, int reqId) {
            if (activity != null) {
                DialogRequest request = new DialogRequest(activity, reqId);
                handler.sendMessage(handler.obtainMessage(ACTION_SHOW_DIALOG, request));
            } else {
                SdkCore.getInstance().notifyTimeout(reqId);
            }
        }

        private final static int ACTION_SHOW_DIALOG = 0;
        private final static int ACTION_DISMISS_DIALOG = 1;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ACTION_SHOW_DIALOG) {
                DialogRequest request = (DialogRequest) msg.obj;
                // The activity is held weakly; if it was collected before the message ran, the
                // request is reported as timed out instead of shown.
                if (request.activityRef.get() != null) {
                    try {
                        DmApManualAlertDialog dialog = new DmApManualAlertDialog(request.activityRef.get(), null);
                        dialog.dialogId = request.requestId;
                        dialog.show();
                        // A dialog joins the list only after show succeeds; if show throws, it is
                        // logged and never tracked.
                        dialogs.add(dialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SdkCore.getInstance().notifyTimeout(request.requestId);
                }
            } else {
                try {
                    // Any message other than a show is handled as a dismiss, and every dialog with
                    // that id is closed and removed, duplicates included.
                    Iterator<DmApManualAlertDialog> iterator = dialogs.iterator();
                    while (iterator.hasNext()) {
                        DmApManualAlertDialog dialog = iterator.next();
                        if (dialog.dialogId == msg.arg1) {
                            dialog.dismiss();
                            iterator.remove();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Carries the activity and id across the handler; the weak reference lets the activity be
     * collected while the message waits.
     */
    public static class DialogRequest {
        public WeakReference<Activity> activityRef;
        public int requestId;

        public DialogRequest(Activity activity, int reqId) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.requestId = reqId;
        }
    }

    /**
     * Finds this package's launcher activities and starts the first as a new task; an empty result
     * makes next() throw NoSuchElementException, which the last catch logs, so nothing starts.
     */
    public static void tryOpenUp(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                PackageManager pm = context.getPackageManager();
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(packageInfo.packageName);

                List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(resolveIntent, 0);
                ResolveInfo resolveinfo = resolveInfoList.iterator().next();
                if (resolveinfo != null) {
                    String packageName = resolveinfo.activityInfo.packageName;
                    String className = resolveinfo.activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Log.i("xh","packageName:"+packageName+",className:"+className);

                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);

                    UserHandle user = intent.getParcelableExtra("profile");
                    // A null handle or the current user's handle starts directly; any other user
                    // goes through LauncherApps.
                    if (user == null || user.equals(Process.myUserHandle())) {
                        context.startActivity(intent);
                    } else {
                        LauncherApps launcher = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                        if (launcher != null) {
                            launcher.startMainActivity(intent.getComponent(), user, intent.getSourceBounds(), null);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
