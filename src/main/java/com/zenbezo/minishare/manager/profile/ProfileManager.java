/*
 * Loads user profiles through three layers: a process-wide in-memory LRU map, an SQLite `profiles`
 * table, and an HTTP profile endpoint. `requestProfile` returns the in-memory copy and a request
 * id at once, then runs a `ProfileFetchTask` on a shared executor. The task first delivers the
 * stored row through the main-looper dispatcher when its version differs from the caller's. It
 * then fetches from the server when the row is missing or expired, delivers that result, and saves
 * newer data to memory and disk. Map access is guarded by the map's own monitor and database
 * access by the helper's lock.
 */
package com.zenbezo.minishare.manager.profile;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.event.job.AppHelper;
import app.core.base.dispatch.MessageHub;
import user.account.UserProfile;
import app.boot.AppContext;
import app.cache.CacheResult;
import app.cache.CacheTask;
import app.cache.CallbackDispatcher;
import app.cache.ProfileDbHelper;
import app.friend.Friend;
import app.friend.FriendManager;
import app.http.HttpClient;
import app.http.HttpRequest;

import com.brivanix.zapyago.R;

import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ProfileManager {
    /**
     * Counts how many managers have been constructed in the process; it is only ever incremented.
     */
    public static AtomicInteger instanceCount = new AtomicInteger();
    /**
     * Shared by every instance and every task thread, so each read and write here synchronizes on
     * the map itself, because an access-ordered LinkedHashMap reorders entries even on get.
     */
    public static final ProfileCacheMap profileCache = new ProfileCacheMap();
    /**
     * Request ids are per instance: the first `requestProfile` call gets 100, the next 101, and so
     * on.
     */
    public int requestCounter = 100;
    public final CallbackDispatcher mainExecutor;
    /**
     * Filled by `requestProfile` under its own monitor.
     */
    public final LinkedList<ProfileFetchTask> pendingTasks;

    public interface ProfileListener {
        void onFailed(String userId);

        void onLoaded(UserProfile userProfile, String userId);
    }

    /** The name several screens use for a ProfileListener. */
    public interface ProfileCallback extends ProfileListener {
    }

    public static class ProfileCacheMap extends LinkedHashMap<String, CacheEntry> {

        public ProfileCacheMap() {
            // The third argument `true` selects access order, so get and put move a key to the
            // tail and the head is the least recently used entry.
            super(16, 0.75f, true);
        }

        // Access-ordered cache holding at most 200 profiles; the least recently used one is dropped.
        @Override
        public boolean removeEldestEntry(Map.Entry<String, CacheEntry> entry) {
            // Checked after each put: inserting a 201st distinct key makes this true and drops the
            // head, bringing the size back to 200.
            return size() > 200;
        }
    }

    /**
     * Synchronous answer to `requestProfile`: `profile` is the in-memory copy or null, and
     * `requestId` tells apart results delivered later for the same call.
     */
    public static class ProfileResult {
        public UserProfile profile;
        public int requestId;
    }

    /**
     * Looks only at memory and ignores `expireTime`, so an expired entry is still returned;
     * returns null when the id is absent.
     */
    public static UserProfile getCachedProfile(String id) {
        CacheEntry entry;
        ProfileCacheMap profileCacheMap = profileCache;
        synchronized (profileCacheMap) {
            entry = profileCache.get(id);
        }
        UserProfile profile = entry != null ? entry.profile : null;
        return profile;
    }

    public static class CacheEntry {
        /**
         * Deadline in epoch milliseconds; a network result sets it to now plus 600000 ms, which is
         * ten minutes.
         */
        public long expireTime;
        public UserProfile profile;
    }

    /**
     * Returns null when the database cannot be opened, is closed, has no row for the id, or the
     * JSON fails to parse, since every exception is swallowed. The query runs under the helper's
     * lock but the cursor is read after it.
     */
    public static CacheEntry loadProfileFromDb(String id) {
        Cursor cursor;
        ProfileDbHelper config = ProfileDbHelper.getInstance();
        synchronized (config.lock) {
            SQLiteDatabase db;
            try {
                db = config.getReadableDatabase();
            } catch (Exception e) {
                return null;
            }
            if (db.isOpen()) {
                cursor = db.rawQuery("SELECT * FROM profiles WHERE p_uid=?", new String[]{id});
            } else {
                cursor = null;
            }
        }
        if (cursor != null) {
            try {
                int columnProfile = cursor.getColumnIndex("p_pf");
                int columnExpire = cursor.getColumnIndex("p_tm");
                // Only the first matching row is used.
                if (cursor.moveToNext()) {
                    CacheEntry result = new CacheEntry();
                    String strProfile = cursor.getString(columnProfile);
                    JSONObject json = new JSONObject(strProfile);
                    UserProfile profile = new UserProfile();
                    profile.readFromJson(json);
                    result.profile = profile;
                    result.expireTime = cursor.getLong(columnExpire);
                    return result;
                }
            } catch (Exception e2) {
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Upsert keyed by `p_uid`: the update changes existing rows, and an insert happens only when
     * no row was affected. Does nothing for a null entry or a null profile, and errors are only
     * logged.
     */
    public static void saveProfileToDb(CacheEntry entry, String id) {
        if (entry != null && entry.profile != null) {
            String uid = id;
            ProfileDbHelper config = ProfileDbHelper.getInstance();
            synchronized (config.lock) {
                SQLiteDatabase db = config.getWritableDatabase();
                if (db.isOpen()) {
                    try {
                        ContentValues values = new ContentValues();
                        JSONObject json = entry.profile.toShortJson();
                        // The version is stored twice, inside the JSON as `pver` and in its own
                        // `p_pv` column.
                        json.put("pver", entry.profile.protocolVersion);
                        values.put("p_pf", json.toString());
                        values.put("p_pv", Long.valueOf(entry.profile.protocolVersion));
                        values.put("p_tm", Long.valueOf(entry.expireTime));
                        if (db.update("profiles", values, "p_uid=?", new String[]{uid}) == 0) {
                            values.put("p_uid", uid);
                            db.insert("profiles", null, values);
                        }
                    } catch (Exception ex) {
                        Log.d("zwl", "ex" + ex);
                    }
                }
            }
        }
    }

    public ProfileManager(Handler callbackHandler) {
        instanceCount.incrementAndGet();
        this.pendingTasks = new LinkedList<>();
        // Every delivery made by this manager's tasks goes through a dispatcher bound to the main
        // looper.
        this.mainExecutor = new CallbackDispatcher(new Handler(Looper.getMainLooper()));
    }

    /**
     * Example: if memory holds version 7 for the uid, the task carries 7, so a stored or fetched
     * profile that is also version 7 is not delivered again.
     */
    public ProfileResult requestProfile(String uid, ProfileListener callback) {
        Objects.requireNonNull(uid, "userId 是null不能继续执行");
        ProfileResult result = new ProfileResult();
        UserProfile profile = getCachedProfile(uid);
        result.profile = profile;
        int i = this.requestCounter;
        this.requestCounter = i + 1;
        result.requestId = i;
        // With no in-memory copy the version is 0, so any stored or fetched profile whose version
        // is not 0 is delivered.
        long version = profile == null ? 0L : profile.protocolVersion;
        ProfileFetchTask task = new ProfileFetchTask(uid, version, result.requestId, callback);
        // With this false, the network is used only when no row is stored or the row has expired.
        task.forceRefresh = false;
        synchronized (this.pendingTasks) {
            this.pendingTasks.add(task);
        }
        // Returns before the task runs, so the caller's first view is only the in-memory copy.
        MessageHub.executor.execute(task);
        return result;
    }

    /**
     * Inner class so that it can reach the owning manager's dispatcher. All state is set once in
     * the constructor apart from `forceRefresh`.
     */
    public class ProfileFetchTask extends CacheTask<UserProfile> {
        public long cachedVersion;
        public boolean forceRefresh;
        public ProfileListener listener;
        public int requestId;
        public String userId;

        public ProfileFetchTask(String id, long version, int reqId, ProfileListener cb) {
            this.userId = id;
            this.cachedVersion = version;
            this.requestId = reqId;
            this.listener = cb;
        }

        public ProfileManager owner() {
            return ProfileManager.this;
        }

        @Override
        public void run() {
            // Looked up once per run; the friend's `remarkName` replaces the alias on profiles
            // delivered with an avatar and on every fetched profile.
            Friend friendInfo = FriendManager.getInstance().getFriend(this.userId);
            CacheEntry entry = ProfileManager.loadProfileFromDb(this.userId);
            if (entry != null) {
                UserProfile userProfile = entry.profile;
                // The version gate: a stored row with the same version as the caller's copy is
                // neither delivered nor put into memory.
                if (userProfile.protocolVersion != this.cachedVersion) {
                    // A row with an avatar gets the friend alias, is delivered, and is then cached
                    // in memory. The branch below sets a bundled image, skips the alias and does
                    // not touch the memory cache.
                    if (userProfile.getAvatarUrl() != null && entry.profile.getAvatarUrl().length() > 0) {
                        if (friendInfo != null) {
                            entry.profile.alias = friendInfo.remarkName;
                        }
                        CallbackDispatcher dispatcher = ProfileManager.this.mainExecutor;
                        CacheResult loaded = new CacheResult<>(entry.profile);
                        dispatcher.executor.execute(dispatcher.new Delivery(this, loaded));
                        String uid = this.userId;
                        Map map = ProfileManager.profileCache;
                        synchronized (map) {
                            ProfileManager.profileCache.put(uid, entry);
                        }
                    } else {
                        // no avatar stored: fall back to the bundled default image
                        String avatar = new StringBuilder("android.resource://").append(AppContext.app.getPackageName()).append("/").append(R.drawable.group_5).toString();
                        UserProfile profile = entry.profile;
                        profile.avatarUrl = avatar;
                        CallbackDispatcher dispatcher = ProfileManager.this.mainExecutor;
                        CacheResult loaded = new CacheResult<>(profile);
                        dispatcher.executor.execute(dispatcher.new Delivery(this, loaded));
                    }
                }
            }
            // ask the server only when forced, nothing is stored yet, or the stored copy expired
            if (this.forceRefresh || entry == null || entry.expireTime <= System.currentTimeMillis()) {
                // Example: a missing row, or a row whose `expireTime` of 1000 is before a current
                // time of 2000, leads to a fetch.
                ProfileManager profileManager = ProfileManager.this;
                String uid = this.userId;
                // Sends the stored row's version, or 0 without a row, and not the caller's
                // version.
                long version = entry != null ? entry.profile.protocolVersion : 0L;
                String versionText = "" + version;
                String s = AppHelper.buildUrl("/v3/users/profile?uid=%s&v=%s");
                Object[] objArr = {uid, versionText};
                // Fills the two `%s` slots with the uid and the version; `Locale.US` keeps the
                // formatting independent of the device locale.
                String weburl = String.format(Locale.US, s, objArr);
                Response response;
                try {
                    HashMap<String, String> header = AppHelper.buildHeaders(AppContext.app);
                    HttpRequest request = new HttpRequest(weburl, profileManager, null, header, 0);
                    response = new HttpClient(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    response = null;
                }
                CacheEntry fetchedEntry = new CacheEntry();
                String content;
                // A non-2xx status or a failure reading the body also leads to null content.
                if (response != null) {
                    try {
                        if (response.isSuccessful()) {
                            content = response.body().string();
                        } else {
                            content = null;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        content = null;
                    }
                } else {
                    content = null;
                }
                // Null or empty content discards the entry, which makes the failure branch below
                // run.
                if (TextUtils.isEmpty(content)) {
                    fetchedEntry = null;
                } else {
                    JSONObject json = AppHelper.parseJson(content);
                    UserProfile userProfile2 = new UserProfile();
                    userProfile2.readFromJson(json);
                    // When no avatar came back, a bundled default image is used. The display name
                    // then falls back to `deviceName` when it is non-empty, and otherwise to the
                    // literal `ZapyaGoUser`.
                    if (userProfile2.getAvatarUrl() == null || userProfile2.getAvatarUrl().length() < 0) {
                        Log.d("profile is  null", "profile is  null");
                        userProfile2.avatarUrl = "android.resource://" + AppContext.app.getPackageName() + "/" + R.drawable.default_avatar;
                        if (userProfile2.displayName == null) {
                            String deviceName = userProfile2.deviceName;
                            userProfile2.displayName = deviceName != null && deviceName.length() > 0 ? userProfile2.deviceName : "ZapyaGoUser";
                        }
                    }
                    fetchedEntry.profile = userProfile2;
                    // The fetched copy stays fresh for ten minutes, after which the next run asks
                    // the server again.
                    fetchedEntry.expireTime = System.currentTimeMillis() + 600000L;
                }
                if (fetchedEntry == null) {
                    // report that the profile could not be fetched
                    CallbackDispatcher dispatcher = ProfileManager.this.mainExecutor;
                    CacheResult failed = new CacheResult<>(1);
                    dispatcher.executor.execute(dispatcher.new Delivery(this, failed));
                } else {
                    UserProfile fetchedProfile = fetchedEntry.profile;
                    if (fetchedProfile != null) {
                        // The alias is set before caching, so the copies kept in memory and in the
                        // database also carry the friend's remark name.
                        if (friendInfo != null) {
                            fetchedProfile.alias = friendInfo.remarkName;
                        }
                        // Same version gate as the stored-row path: a server result that matches
                        // the caller's version is not delivered.
                        if (fetchedProfile.protocolVersion != this.cachedVersion) {
                            if (fetchedProfile.getAvatarUrl() != null && fetchedEntry.profile.getAvatarUrl().length() > 0) {
                                CallbackDispatcher dispatcher = ProfileManager.this.mainExecutor;
                                CacheResult loaded = new CacheResult<>(fetchedEntry.profile);
                                dispatcher.executor.execute(dispatcher.new Delivery(this, loaded));
                            } else {
                                String avatar3 = new StringBuilder("android.resource://").append(AppContext.app.getPackageName()).append("/").append(R.drawable.group_5).toString();
                                UserProfile profile = fetchedEntry.profile;
                                profile.avatarUrl = avatar3;
                                CallbackDispatcher dispatcher = ProfileManager.this.mainExecutor;
                                CacheResult loaded = new CacheResult<>(profile);
                                dispatcher.executor.execute(dispatcher.new Delivery(this, loaded));
                            }
                        }
                    }
                }
                // Persisting is separate from delivery. A null profile only refreshes `p_tm` on an
                // existing row, and a changed version is written to both memory and disk. An
                // unchanged version stores nothing, so the row's expiry is not extended.
                if (fetchedEntry != null) {
                    UserProfile fetchedProfile = fetchedEntry.profile;
                    if (fetchedProfile == null) {
                        String targetUid = this.userId;
                        long expireTime = fetchedEntry.expireTime;
                        ProfileDbHelper dbHelper = ProfileDbHelper.getInstance();
                        synchronized (dbHelper.lock) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            if (db.isOpen()) {
                                try {
                                    ContentValues cv = new ContentValues();
                                    cv.put("p_tm", Long.valueOf(expireTime));
                                    // Only the expiry column is touched, and no row is inserted
                                    // when none exists.
                                    db.update("profiles", cv, "p_uid=?", new String[]{targetUid});
                                } catch (Exception e6) {
                                    Log.d("zwl", "ex" + e6);
                                }
                            }
                        }
                    } else if (fetchedProfile.protocolVersion != this.cachedVersion) {
                        // The entry saved here carries the ten-minute expiry from the fetch.
                        String targetUid = this.userId;
                        Map map2 = ProfileManager.profileCache;
                        synchronized (map2) {
                            ProfileManager.profileCache.put(targetUid, fetchedEntry);
                        }
                        ProfileManager.saveProfileToDb(fetchedEntry, this.userId);
                    }
                }
            }
            // signal that the task has finished
            CallbackDispatcher dispatcher = ProfileManager.this.mainExecutor;
            // Posted once every earlier step of the run has completed.
            CacheResult finished = new CacheResult<>(Integer.MAX_VALUE);
            dispatcher.executor.execute(dispatcher.new Delivery(this, finished));
        }
    }
}
