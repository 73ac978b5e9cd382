/*
 * Shared holder for the installer and the currently open install session, reached through the
 * static instance field.
 */
package app.install;

import android.content.pm.PackageInstaller;

public final class InstallSessionHolder {
    public static InstallSessionHolder instance = null;
    public PackageInstaller installer = null;
    public PackageInstaller.Session session = null;

    public final boolean closeSession() {
        if (session != null) {
            session.close();
        }
        // Returns false in every case.
        return false;
    }
}
