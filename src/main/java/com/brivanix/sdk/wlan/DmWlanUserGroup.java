/*
 * Holds the peers found on the LAN and the serialized local user. Announcement JSON is parsed
 * through a small cache, checked for required fields and fingerprinted with MD5. It is then stored
 * under its IP and package, replacing any older entry with the same id. Unchanged announcements
 * only refresh lastSeen, which the service's cleanup uses to expire peers. Peer-map access locks
 * the users map; local-user data locks the group itself.
 */
package com.brivanix.sdk.wlan;

import android.os.Build;
import android.os.SystemClock;

import app.transfer.DeviceInfo;
import app.transfer.SdkCore;
import app.udp.Message2;

import com.brivanix.sdk.api.DmWlanUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DmWlanUserGroup {
    /**
     * Keyed by IP followed by PKG, so the same id may sit under several keys until removeUserById
     * purges them.
     */
    public Map<String, DmWlanUser> users = new HashMap<String, DmWlanUser>();
    public JSONCache jsonCache = new JSONCache();
    public MessageDigest md5;
    public String selfId;
    public DmWlanUser localUser;
    public byte[] localUserBytes;
    public Message2 announcePacket;

    public DmWlanUserGroup() {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
        }
        // Captured once at construction; users whose deviceId matches it are never added.
        selfId = SdkCore.sessionId;

    }

    public boolean clearUsers() {
        synchronized (users) {
            // The result tells callers whether listeners need to hear about the change.
            if (users.size() > 0) {
                users.clear();
                return true;
            } else {
                return false;
            }
        }
    }

    public List<DmWlanUser> getUserList() {
        synchronized (users) {
            // A copy, so callers can iterate without holding the lock.
            return new ArrayList<DmWlanUser>(users.values());
        }
    }

    public void setLocalNick(String localAddress) {
        synchronized (this) {
            if (localUser == null) {
                localUser = new DmWlanUser(new DeviceInfo(Build.MODEL));
            }
            localUser.ip = localAddress;

            localUserBytes = localUser.toString().getBytes();
            announcePacket = new Message2(0, localUserBytes);
        }
    }

    /**
     * 按id移除用户
     */
    public final boolean removeUserById(String id) {
        // Removes every entry with a matching id, not just the first, and reports whether any
        // went.
        boolean removed = false;
        synchronized (users) {
            Iterator<Map.Entry<String, DmWlanUser>> it = users.entrySet().iterator();
            while (it.hasNext()) {
                String key = it.next().getValue().getId();
                if (id.equals(key)) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * 解析用户的ip和信息
     */
    public boolean addOrUpdateUser(String json) {
        boolean updated = false;
        try {
            // Identical raw strings reuse the parsed object, so repeated announcements are not
            // parsed again.
            JSONObject jsonObj = jsonCache.get(json);
            if (jsonObj == null) {
                jsonObj = new JSONObject(json);
                jsonCache.put(json, jsonObj);
            }
            if (!jsonObj.has("IP") || !jsonObj.has("NICK") || !jsonObj.has("IMEI")) {
                return false;
            }
            if (jsonObj.getString("NICK").length() == 0) {
                return false;
            }
            String key = jsonObj.getString("IP") + jsonObj.optString("PKG");
            md5.reset();
            // The digest covers the raw text, so any change in the string, even field order,
            // counts as an update.
            byte[] digest = md5.digest(json.getBytes());
            synchronized (users) {
                if (users.containsKey(key)) {
                    DmWlanUser oldValue = users.get(key);
                    if (Arrays.equals(digest, oldValue.digest)) {
                        //没有变化
                        oldValue.lastSeen = SystemClock.elapsedRealtime();
                        return false;
                    }
                }
                DmWlanUser user = new DmWlanUser(jsonObj);
                //不解析本机
                if (selfId.equals(user.deviceId)) {
                    return false;
                }
                user.lastSeen = SystemClock.elapsedRealtime();
                user.digest = digest;
                // Dropping entries with the same id first covers a peer whose IP or package
                // changed. The nested lock on users is allowed because Java monitors are
                // reentrant.
                removeUserById(user.getId());
                users.put(key, user);
                updated = true;
            }
        } catch (JSONException ex) {
        }
        return updated;
    }

    /**
     * Insertion-ordered cache of at most 64 parsed strings; the oldest is evicted on the 65th put.
     */
    public class JSONCache extends LinkedHashMap<String, JSONObject> {
        private static final int MAX_CACHE_SIZE = 64;

        public JSONCache() {
            super(16, 0.75f, false);
        }

        @Override
        public boolean removeEldestEntry(Map.Entry<String, JSONObject> eldest) {
            return size() > MAX_CACHE_SIZE;
        }
    }
}
