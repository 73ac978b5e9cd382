/*
 * Copies the package name, version code and version name out of a PackageInfo into a small
 * standalone object; fromPackageInfo is the only method that fills it.
 */
package app.transfer.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

public class PackageSummary {
	public String packageName;
	public int versionCode;
	public String versionName;

	public PackageSummary() {
		
	}

	public static PackageSummary fromPackageInfo(PackageInfo pi) {
		PackageSummary ret = new PackageSummary();
		ret.packageName = pi.packageName;
		ret.versionCode = pi.versionCode;
		ret.versionName = pi.versionName;
		if(Build.VERSION.SDK_INT >= 24) {
			ApplicationInfo appInfo = pi.applicationInfo;
		}
		return ret;
	}
}
