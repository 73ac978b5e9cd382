/*
 * Keeps the known peers in a CopyOnWriteArrayList, so lookups iterate snapshots while other
 * threads add or remove. Lookups by IP address or by profile.imei check the local device first,
 * then the list. findByAddress widens step by step: exact imei, then prefix in either direction,
 * then a match on the last 12 characters. getUsers returns a copy, and remove returns the stored
 * instance equal to its argument.
 */
package app.connection;

import android.text.TextUtils;

import app.transfer.Peer;
import app.transfer.SdkCore;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserList {
    public List<Peer> users = new CopyOnWriteArrayList();

    /**
     * True only for a 12-character tail that ends a non-empty str, ignoring case; for example tail
     * "abcdef123456" matches "xxABCDEF123456".
     */
    public static boolean matchesSuffix(String dataTail, String str) {
        return dataTail.length() == 12 && str != null && str.length() != 0 && str.length() >= dataTail.length() && str.toLowerCase().endsWith(dataTail.toLowerCase());
    }

    public void dump() {
        if (SdkCore.debugEnabled) {
            Iterator<Peer> it = this.users.iterator();
            Logger.logDebug("dump_user", "------START-----");
            while (it.hasNext()) {
                Peer udo = it.next();
                Logger.logDebug("dump_user", udo.toString());
            }
            Logger.logDebug("dump_user", "-------END-----");
        }
    }

    public Peer find(Peer udo) {
        for (Peer udo2 : this.users) {
            if (udo2.equals(udo)) {
                return udo2;
            }
        }
        return null;
    }

    public Peer findById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // The local device is matched before the list, so its own IP always resolves to
        // localDevice.
        if (id.equals(DeviceHolder.localDevice.ipAddress)) {
            return DeviceHolder.localDevice;
        }
        for (Peer udo : this.users) {
            if (id.equals(udo.ipAddress)) {
                return udo;
            }
        }
        return null;
    }

    public Peer findByAddress(String address) {
        if (address == null || address.length() == 0) {
            return null;
        }
        if (address.equals(DeviceHolder.localDevice.profile.imei)) {
            return DeviceHolder.localDevice;
        }
        for (Peer udo : this.users) {
            if (address.equals(udo.profile.imei)) {
                return udo;
            }
        }
        for (Peer udo2 : this.users) {
            // Prefix match in either direction, so a shorter or longer form of a stored imei still
            // finds the peer; the first match in list order wins.
            if (udo2.profile.imei != null && (address.startsWith(udo2.profile.imei) || udo2.profile.imei.startsWith(address))) {
                return udo2;
            }
        }
        // Last resort: the final 12 characters of address are compared against the end of each
        // imei, the local device included.
        if (address.length() >= 12) {
            String dataTail = address.substring(address.length() - 12, address.length());
            Peer maybeBluePeer = maybeBluePeer(dataTail);
            if (maybeBluePeer != null) {
                return maybeBluePeer;
            }
        }
        return null;
    }

    // matches peers whose id ends with the given 12-character tail
    private Peer maybeBluePeer(String dataTail) {
        if (dataTail == null || dataTail.length() != 12) {
            return null;
        }
        if (matchesSuffix(dataTail, DeviceHolder.localDevice.profile.imei)) {
            return DeviceHolder.localDevice;
        }
        for (Peer udo : this.users) {
            if (matchesSuffix(dataTail, udo.profile.imei)) {
                return udo;
            }
        }
        return null;
    }

    public List<Peer> getUsers() {
        return new ArrayList(this.users);
    }

    public int size() {
        return this.users.size();
    }

    /**
     * Returns the stored peer equal to udo, or null when none is present.
     */
    public Peer remove(Peer udo) {
        Peer exist = find(udo);
        if (exist != null) {
            this.users.remove(udo);
        }
        return exist;
    }
}
