/*
 * Builds ordered lists of permission items and launches GroupPermissionActivity to resolve the
 * ones that are missing. Each PermissionItem pairs a type code with an optional message; the type
 * decides which runtime permissions it needs, which system setting it checks and which fallback
 * message it shows. The factory methods pick items from the API level, the VPN state and hotspot
 * capability. ensurePermissions and ensureFragmentPermissions return true at once when all items
 * pass; otherwise they start the activity for a result and return false, so callers continue in
 * their result handler.
 */
package com.zenbezo.minishare.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.boot.AppContext;
import app.file2.FileUtils2;
import app.util.NetworkUtils;
import app.util.WifiUtils;

import com.brivanix.zapyago.R;

import java.util.ArrayList;

public class PermissionGroup {
    /**
     * List order is the order in which GroupPermissionActivity handles the items; the list is put
     * into the intent as it is.
     */
    public ArrayList<PermissionItem> items = new ArrayList<>();

    /**
     * Returns this so calls can be chained; a null message makes getMessage fall back to a string
     * chosen by type.
     */
    public PermissionGroup addItem(int i, String str) {
        this.items.add(new PermissionItem(i, str));
        return this;
    }

    /**
     * True for an empty list; stops at the first item that is not granted.
     */
    public final boolean hasAllPermissions(Activity activity) {
        for (PermissionItem permissionItem : this.items) {
            if (!permissionItem.isGranted(activity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A false return means the activity was started with request code i; the outcome arrives in
     * the caller's onActivityResult, with result -1 once every item passes.
     */
    public boolean ensurePermissions(Activity activity, int i) {
        if (hasAllPermissions(activity)) {
            return true;
        }
        Intent intent = new Intent(activity, GroupPermissionActivity.class);
        intent.putParcelableArrayListExtra("items", this.items);
        activity.startActivityForResult(intent, i);
        return false;
    }

    /**
     * Returns true without checking anything when the fragment has no activity; otherwise it
     * starts the activity from the fragment, so the result goes to the fragment's
     * onActivityResult.
     */
    public boolean ensureFragmentPermissions(Fragment fragment, int i) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return true;
        }
        if (hasAllPermissions(activity)) {
            return true;
        }
        Intent intent = new Intent(activity, GroupPermissionActivity.class);
        intent.putParcelableArrayListExtra("items", this.items);
        fragment.startActivityForResult(intent, i);
        return false;
    }

    /**
     * Order is VPN, location permission, write settings, then GPS. Example: on API 28, where
     * canHotspotWithoutLocation is false and no VPN is active, the list is types 1 and 2; on API
     * 24 it is only type 3, whose null message falls back by type.
     */
    public static PermissionGroup createHotspotGroup(Context context) {
        PermissionGroup permissionGroup = new PermissionGroup();
        if (FileUtils2.isVpnActive()) {
            permissionGroup.addItem(11, context.getString(R.string.dm_use_vpn_tips));
        }
        // z ends up with the same condition as the location item above: true only from API 26 on,
        // when the device cannot host a hotspot without location.
        boolean z = true;
        if (!(NetworkUtils.canHotspotWithoutLocation() || Build.VERSION.SDK_INT < 26)) {
            permissionGroup.addItem(1, context.getString(R.string.create_group_loc_perm_prompt));
        }
        if (!(Build.VERSION.SDK_INT < 23 || Build.VERSION.SDK_INT >= 26)) {
            permissionGroup.addItem(3, null);
        }
        if (NetworkUtils.canHotspotWithoutLocation() || Build.VERSION.SDK_INT < 26) {
            z = false;
        }
        if (z) {
            permissionGroup.addItem(2, context.getString(R.string.hotspot_open_gps));
        }
        return permissionGroup;
    }

    /**
     * On API 30 with a VPN active the list is types 11, 1, 2 and 10; below API 23 it holds at most
     * the VPN item.
     */
    public static PermissionGroup createWifiGroup(Context context) {
        PermissionGroup permissionGroup = new PermissionGroup();
        if (FileUtils2.isVpnActive()) {
            permissionGroup.addItem(11, context.getString(R.string.dm_use_vpn_tips));
        }
        boolean z = true;
        if (Build.VERSION.SDK_INT >= 23) {
            permissionGroup.addItem(1, context.getString(R.string.permission_location_tips));
        }
        if (Build.VERSION.SDK_INT >= 23) {
            permissionGroup.addItem(2, context.getString(R.string.wifi_open_gps));
        }
        if (Build.VERSION.SDK_INT < 29) {
            z = false;
        }
        if (z) {
            permissionGroup.addItem(10, context.getString(R.string.scan_group_open_wifi_prompt));
        }
        return permissionGroup;
    }

    public static class PermissionItem implements Parcelable {
        /**
         * Lets getParcelableArrayListExtra rebuild the items inside GroupPermissionActivity.
         */
        public static final Creator<PermissionItem> CREATOR = new Creator<PermissionItem>() {

            @Override
            public PermissionItem createFromParcel(Parcel parcel) {
                return new PermissionItem(parcel);
            }

            @Override
            public PermissionItem[] newArray(int i) {
                return new PermissionItem[i];
            }
        };
        /**
         * Not written to the parcel, so an item read back from the intent always starts as false.
         */
        public boolean granted;
        public String message;
        /**
         * Filled lazily by getPermissions and not parceled; it is rebuilt from type after the item
         * crosses the intent.
         */
        public String[] permissions;
        public int type;

        @Override
        public int describeContents() {
            return 0;
        }

        public PermissionItem(int i, String str) {
            this.type = i;
            this.message = str;
        }

        /**
         * The granted flag short-circuits everything. Otherwise every runtime permission from
         * getPermissions must be granted, and then the type decides: 2 needs location_mode other
         * than 0, 3 needs Settings.System.canWrite, 11 needs no active VPN, 10 needs Wi-Fi
         * enabled, and any other type passes once its permissions are granted.
         */
        public boolean isGranted(Activity activity) {
            if (this.granted) {
                return true;
            }
            String[] permissions2 = getPermissions();
            if (permissions2.length > 0) {
                for (String str : permissions2) {
                    if (ContextCompat.checkSelfPermission(activity, str) != 0) {
                        return false;
                    }
                }
            }
            int i = this.type;
            boolean z = true;
            if (i == 2) {
                // If reading location_mode throws, z stays true and the GPS item counts as
                // granted.
                try {
                    if (Settings.Secure.getInt(AppContext.app.getContentResolver(), "location_mode", 0) == 0) {
                        z = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return z;
            } else if (i != 3) {
                if (i == 11) {
                    return !FileUtils2.isVpnActive();
                }
                if (i != 10) {
                    return true;
                }
                return WifiUtils.isWifiEnabled();
            } else {
                int apState = WifiUtils.apStateDisabling;
                if (!Settings.System.canWrite(activity)) {
                    z = false;
                }
            }
            return z;
        }

        /**
         * Computed once per object and cached; types 2, 3, 10, 11 and any unlisted type get an
         * empty array, which makes checkPermissions skip the runtime request. Example: type 7
         * yields the write and read external storage permissions.
         */
        public String[] getPermissions() {
            String[] strArr = this.permissions;
            if (strArr != null) {
                return strArr;
            }
            int i = this.type;
            if (i == 1) {
                this.permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            } else if (i == 4) {
                this.permissions = new String[]{"android.permission.READ_SMS"};
            } else if (i == 6) {
                this.permissions = new String[]{"android.permission.CAMERA"};
            } else if (i == 7) {
                this.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            } else if (i == 8) {
                this.permissions = new String[]{"android.permission.READ_PHONE_STATE"};
            } else if (i == 9) {
                this.permissions = new String[]{"android.permission.RECORD_AUDIO"};
            } else {
                this.permissions = new String[0];
            }
            return this.permissions;
        }

        /**
         * An explicit message always wins; otherwise types 1, 2, 3, 6 and 10 map to a string
         * resource, 11 to the VPN tip, and any other type, such as 4 or 7, returns null.
         */
        public String getMessage(Activity activity) {
            String str;
            StringBuilder sb;
            String str2 = this.message;
            if (str2 != null) {
                return str2;
            }
            String str3 = null;
            int i = this.type;
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 6) {
                            if (i != 10) {
                                if (i == 11) {
                                    str3 = activity.getString(R.string.dm_use_vpn_tips);
                                }
                                return str3;
                            }
                            str = activity.getString(R.string.join_group_open_wifi_prompt);
                            sb = new StringBuilder();
                        } else {
                            str = activity.getString(R.string.permission_camera_desc);
                            sb = new StringBuilder();
                        }
                    } else {
                        str = activity.getString(R.string.hotspot_write_sys_setting);
                        sb = new StringBuilder();
                    }
                } else {
                    str = activity.getString(R.string.hotspot_open_gps);
                    sb = new StringBuilder();
                }
            } else {
                str = activity.getString(R.string.permission_location_tips);
                sb = new StringBuilder();
            }
            sb.append(str);
            return sb.toString();
        }

        /**
         * Only type and message are written, and the Parcel constructor must read them back in the
         * same order, int then string.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.type);
            parcel.writeString(this.message);
        }

        public PermissionItem(Parcel parcel) {
            this.type = parcel.readInt();
            this.message = parcel.readString();
        }
    }
}
