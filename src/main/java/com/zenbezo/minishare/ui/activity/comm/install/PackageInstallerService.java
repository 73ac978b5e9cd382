/*
 * Receives PackageInstaller status intents as start commands and turns each into user feedback.
 * The status extra picks the branch. A pending user action launches the installer's confirmation
 * screen carried in EXTRA_INTENT, success shows a toast with the installed app's label, and every
 * other code maps to a fixed failure message. Each command ends with stopSelf and
 * START_NOT_STICKY, so the system does not restart the service with a null intent.
 */
package com.zenbezo.minishare.ui.activity.comm.install;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PackageInstallerService extends Service {
    public int onStartCommand(@NonNull Intent intent, int paramInt1, int paramInt2) {
        Context localContext;
        String str3;
        String str1;
        // Same key as PackageInstaller.EXTRA_STATUS; a missing extra defaults to 0, which equals
        // STATUS_SUCCESS and is handled as a success.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", 0);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:/*-1*/

                try {
                    // The installer's confirmation intent; it has to be launched for the user to
                    // approve the install.
                    Parcelable confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirmIntent == null) {
                        throw new Exception("Empty confirmation intent.");
                    }
                    Intent i = (Intent) confirmIntent;
                    // Resolved first so the target can be checked and then pinned.
                    ResolveInfo resolveInfo = getPackageManager().resolveActivity(i, 0);
                    // Only an activity belonging to a system app is accepted; an unresolvable
                    // intent or any other target falls through to the catch block and a toast.
                    if (resolveInfo == null || resolveInfo.activityInfo == null
                            || resolveInfo.activityInfo.applicationInfo == null
                            || (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        throw new Exception("Unexpected confirmation intent.");
                    }
                    // Setting the resolved component explicitly sends the launch to the checked
                    // activity and not to whatever would resolve later.
                    i.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    // Clears all four URI grant flags so that starting the intent grants the
                    // target no URI access held by this app.
                    i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    // Needed because the activity is started from a Service context, which has no
                    // task of its own.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "installer error lidl rom", Toast.LENGTH_LONG).show();
                    break;
                }
                break;

            case PackageInstaller.STATUS_SUCCESS:/*0*/

                localContext = getApplicationContext();
                StringBuilder sb1 = new StringBuilder();
                sb1.append("installed successfully:");
                PackageManager pm = getPackageManager();
                // Same key as PackageInstaller.EXTRA_PACKAGE_NAME; an app labelled Notes, for
                // example, gives the toast text "installed successfully:Notes".
                String pkg = intent.getStringExtra("android.content.pm.extra.PACKAGE_NAME");
                try {
                    ApplicationInfo statusMessage = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    str3 = pm.getApplicationLabel(statusMessage).toString();
                } catch (PackageManager.NameNotFoundException e2) {
                    // fall back to the package name when no label is available
                    str3 = pkg;
                }
                sb1.append(str3);
                Toast.makeText(localContext, sb1.toString(), Toast.LENGTH_LONG).show();
                break;

            default:

                localContext = getApplicationContext();
                // Same key as PackageInstaller.EXTRA_OTHER_PACKAGE_NAME, and it is used only in
                // the blocked case.
                str3 = intent.getStringExtra("android.content.pm.extra.OTHER_PACKAGE_NAME");
                switch (status) {
                    case PackageInstaller.STATUS_FAILURE_ABORTED:/*3*/
                        str1 = "installer aborted";
                        break;
                    case PackageInstaller.STATUS_FAILURE_BLOCKED:/*2*/
                        // The blocking package is shown by its label when it resolves; the empty
                        // catch keeps the package name otherwise.
                        if (str3 != null) {
                            PackageManager statusMessage = getPackageManager();
                            try {
                                ApplicationInfo appInfo = statusMessage.getApplicationInfo(str3, PackageManager.GET_META_DATA);
                                str3 = statusMessage.getApplicationLabel(appInfo).toString();
                            } catch (PackageManager.NameNotFoundException e2) {
                            }
                        } else {
                            // With no package name the message ends right after the colon.
                            str3 = "";
                        }

                        str1 = "installer error blocked:" + str3;
                        break;
                    case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:/*7*/
                        str1 = "installer error incompatible";
                        break;
                    case PackageInstaller.STATUS_FAILURE_STORAGE:/*6*/
                        str1 = "installer error storage";
                        break;
                    case PackageInstaller.STATUS_FAILURE_CONFLICT:/*5*/
                        str1 = "installer error conflict";
                        break;
                    case PackageInstaller.STATUS_FAILURE_INVALID:/*4*/
                        str1 = "installer error bad_apks";
                        break;
                    // Codes not listed, such as STATUS_FAILURE (1), get the generic message.
                    default:
                        str1 = "installer error generic";
                        break;
                }
                Toast.makeText(localContext, str1, Toast.LENGTH_LONG).show();
        }


        // Reached on every branch, including after a failed confirmation launch.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Nullable
    public IBinder onBind(Intent paramIntent) {
        // Returning null makes the service unbindable, so it only handles start commands.
        return null;
    }
}
