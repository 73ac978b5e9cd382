/*
 * Installs a list of APK files as one package through the platform PackageInstaller without root,
 * then reports the outcome to InstallActivity. As a Runnable, it first abandons any sessions this
 * app still owns. It then creates and opens one full-install session kept in the shared
 * InstallSessionHolder and streams every file into it. Finally it commits with a PendingIntent
 * aimed at PackageInstallerService, which receives the installer's status. Any failure before the
 * commit jumps straight to the reporting step with success still false.
 */
package app.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.FileUtils;
import android.util.Log;

import app.boot.AppContext;
import app.text.StringUtils2;

import com.zenbezo.minishare.ui.activity.comm.install.InstallActivity;
import com.zenbezo.minishare.ui.activity.comm.install.PackageInstallerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public final class InstallMultipleTask implements Runnable {
    public final InstallActivity activity;
    /**
     * Raw list expected to hold File objects; the loop below casts each element, so any other type
     * throws ClassCastException, which the generic catch turns into a failed install.
     */
    public final List apkFiles;

    private final void installApks() {
        // Stays false on every early exit through break install; only the line after commit sets
        // it, and it selects message 6666 or 5555 at the end.
        boolean success = false;
        InstallActivity installActivity = this.activity;
        List apkFiles = this.apkFiles;
        // Created lazily on first use and reused by later runs, so each run overwrites the
        // installer and session fields.
        if (InstallSessionHolder.instance == null) {
            InstallSessionHolder.instance = new InstallSessionHolder();
        }
        InstallSessionHolder installSessionHolder = InstallSessionHolder.instance;
        // Labelled block: every break install skips the remaining steps and lands at the result
        // report below; a null or empty list reaches it directly, as a failure.
        install:
        if (apkFiles != null) {
            if (!apkFiles.isEmpty()) {
                Context context = AppContext.app;
                PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                installSessionHolder.installer = packageInstaller;
                // Abandon sessions left over from earlier install attempts.
                Iterator<PackageInstaller.SessionInfo> it = installSessionHolder.installer.getMySessions().iterator();
                // A failure to abandon one session is only logged, so the remaining old sessions
                // are still cleared before the new one is created.
                while (it.hasNext()) {
                    try {
                        installSessionHolder.installer.abandonSession(it.next().getSessionId());
                    } catch (final Exception e) {
                        Log.w("PackageInstallerNoRoot", "CleanOldSessions: Unable to abandon session", e);
                    }
                }
                {
                    int i = Build.VERSION.SDK_INT;
                    // MODE_FULL_INSTALL makes the files written below the whole package, so the
                    // base APK and all needed splits have to be in the list.
                    final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    // setInstallReason exists only from API 26, hence the version guard.
                    if (i >= 26) {
                        params.setInstallReason(PackageManager.INSTALL_REASON_USER);
                    }
                    int sessionId;
                    try {
                        // createSession only reserves an id; the session must also be opened
                        // before anything can be written to it.
                        sessionId = installSessionHolder.installer.createSession(params);
                    } catch (IOException e2) {
                        Log.e("PackageInstallerNoRoot", "InstallMultiple: Failed to create install session.", e2);
                        break install;
                    }
                    try {
                        installSessionHolder.session = installSessionHolder.installer.openSession(sessionId);
                    } catch (IOException e3) {
                        Log.e("PackageInstallerNoRoot", "InstallMultiple: Failed to open install session", e3);
                        break install;
                    }
                }
                // Start time for the elapsed milliseconds logged after all files are copied.
                long time = System.currentTimeMillis();
                try {
                    // Each file becomes one session entry named after the file, with its length
                    // declared up front; try-with-resources closes both streams after fsync,
                    // whether the copy succeeds or fails.
                    for (final File file : (List<File>) apkFiles) {
                        try (InputStream in = new FileInputStream(file);
                             OutputStream out = installSessionHolder.session.openWrite(file.getName(), 0, file.length())) {
                            // FileUtils.copy exists only from API 29; older devices use a 4 KB
                            // loop that writes exactly len bytes per read, so the last partial
                            // buffer is not padded.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                byte[] buf = new byte[4096];
                                int len;
                                while (-1 != (len = in.read(buf))) {
                                    out.write(buf, 0, len);
                                }
                                in.close();
                            } else {
                                FileUtils.copy(in, out);
                            }
                            // The stream must still be open here; it is closed when the try block ends.
                            installSessionHolder.session.fsync(out);
                        }
                    }
                } catch (final IOException e) {
                    Log.e("PackageInstallerNoRoot", "InstallMultiple: Cannot access copy files to session", e);
                    // On a copy failure the open session is closed and never committed, and the
                    // task reports failure.
                    installSessionHolder.closeSession();
                    break install;
                } catch (final SecurityException e) {
                    Log.e("PackageInstallerNoRoot", "InstallMultiple: Cannot access apk files", e);
                    installSessionHolder.closeSession();
                    break install;
                } catch (final Exception e) {
                    // Any other exception, such as a ClassCastException from a non-File element,
                    // also closes the session, but without logging.
                    installSessionHolder.closeSession();
                    break install;
                }
                String mess = StringUtils2.newBuilder("InstallMultiple 用时:")
                        .append(System.currentTimeMillis() - time).toString();
                Log.i("PackageInstallerNoRoot", mess);
                // Create a PendingIntent and use it to generate the IntentSender
                final Intent serviceIntent = new Intent(context, PackageInstallerService.class);
                // From API 31 a mutability flag must be given, and the installer adds status
                // extras to the intent it fires, so FLAG_MUTABLE is used there; earlier versions
                // pass no flags.
                final PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
                // commit returns at once and the install result arrives later at
                // PackageInstallerService, so success here means only that the session was
                // committed.
                installSessionHolder.session.commit(pendingIntent.getIntentSender());
                success = true;
            }
        }
        // A handler gets 6666 for a committed session and 5555 for any failure; with no handler,
        // the dialog is dismissed and the activity finished here, with no error shown.
        if (installActivity.handler != null)
            installActivity.handler.sendEmptyMessage(success ? 6666 : 5555);
        else {
            if (null != installActivity.progressDialog) installActivity.progressDialog.dismiss();
            installActivity.finish();
        }
    }

    public InstallMultipleTask(InstallActivity installActivity, List apkList) {
        this.activity=installActivity;
        this.apkFiles=apkList;
    }

    @Override
    public final void run() {
        installApks();
    }
}
