/*
 * Shared static helpers for the app. Request helpers stamp each call with the headers from
 * buildHeaders, whose fixed part is cached in cachedHeaders. They send GET, POST, PUT or DELETE
 * requests to paths built on ServerConfig.backend, and the reply goes to a callback. Other helpers
 * turn chat messages into JSON and back, format times, read media, sdcard files and the local
 * unread table, and load thumbnails into image views. releaseAll tears down the shared receivers,
 * the thread pool, the bitmap cache and the event dispatcher. The request helpers pass
 * AppContext.app for the device id.
 */
package app.event.job;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import app.text.StringUtils2;
import app.imageload.DirectionUtils;
import app.transfer.SdkCore;
import app.prompt.RatePrompt;
import app.boot.AppContext;
import app.im.sync.MessageStore;
import app.thumbnail.cache.ThumbnailCache;
import app.thumbnail.cache.LruBitmapCache;
import image.loader.WeakBitmapDrawable;
import image.loader.BitmapLoadTask;
import image.loader.LoadListener;
import app.net.ResponseCallback;
import app.net.ServerConfig;
import app.core.main.module.net.callback.ResponseCallback2;
import app.http.HttpRequest;
import app.network.http.HttpMethodRequest;
import app.network.http.HttpBodyRequest;
import app.http.HttpClient;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.sort.AudioNameComparator;
import c.f.b.c.sort.AudioAlbumComparator;
import c.f.b.c.sort.AudioDateComparator;
import app.storage.StorageManager2;
import app.util.common.AppUtil;
import app.file2.FileUtils2;
import app.permission.ApkInstaller;
import chat.upload.TransferTask;
import chat.upload.UploadToken;
import user.account.UserSession;
import user.account.UserAccount;
import device.identity.DeviceIdentifier;
import device.identity.NetworkUtil;
import device.identity.VersionInfo;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.broadcastreceiver.DmBroadcastReceiver;
import com.zenbezo.minishare.manager.file.media.audio.DmAudio;
import com.zenbezo.minishare.manager.file.media.video.DmVideo;
import com.zenbezo.minishare.manager.file.sdcard.SdcardManager;
import com.zenbezo.minishare.manager.im.msg.CmdMessageBody;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;
import com.zenbezo.minishare.util.comm.VersionUtil;

import okhttp3.MediaType;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    /**
     * Filled once with fixed values on the first buildHeaders call, then updated in place on every
     * later call. Keys are only ever put, never removed, so a value from an earlier call stays
     * when a later call skips that key.
     */
    public static HashMap<String, String> cachedHeaders;

    /**
     * Synchronized on the class, so the one-time fill and the per-call updates of the shared map
     * never interleave. Returns a fresh copy, so a caller can change its map without touching the
     * cache.
     */
    public static synchronized HashMap<String, String> buildHeaders(Context app) {
        if (cachedHeaders == null) {
            cachedHeaders = new HashMap<>();
            String primaryCid = NetworkUtil.getPrimaryId();
            // Each client id is added only when non-empty, and is passed through
            // NetworkUtil.encodeHeader first.
            if (!TextUtils.isEmpty(primaryCid)) {
                cachedHeaders.put("X-MI", NetworkUtil.encodeHeader(primaryCid));
            }
            String secondaryCid = NetworkUtil.getSecondaryId();
            if (!TextUtils.isEmpty(secondaryCid)) {
                cachedHeaders.put("X-CM", NetworkUtil.encodeHeader(secondaryCid));
            }
            cachedHeaders.put("X-VC", "" + ApkInstaller.getVersionCode());

            cachedHeaders.put("X-VN", "" + ApkInstaller.getPackageInfo().versionName);
            // The channel header is a fixed literal here; it is not read through getChannel.
            cachedHeaders.put("X-CHN", "zg00002");
            String uuid = DeviceIdentifier.getDeviceId(app);
            if (!TextUtils.isEmpty(uuid)) {
                cachedHeaders.put("X-UUID", uuid);
            }
            cachedHeaders.put("X-PID", "20");
            cachedHeaders.put("Cache-Control", "no-cache");
        }
        // These puts sit outside the null check, so the network type and a millisecond timestamp
        // are refreshed on every request.
        cachedHeaders.put("X-Network", NetworkUtil.getNetworkType());
        cachedHeaders.put("X-Date", String.valueOf(System.currentTimeMillis()));

        // The user id comes from SdkCore.groupName when that is set, else from the session
        // username; with neither, the key keeps whatever an earlier call stored.
        String loginName = SdkCore.groupName;
        if (TextUtils.isEmpty(loginName)) {
            loginName = UserSession.getInstance().getUsername();
        }
        if (!TextUtils.isEmpty(loginName)) {
            cachedHeaders.put("X-UserId", loginName);
        }

        UserAccount userAccount = UserSession.getInstance().getAccount();
        if (userAccount != null && !TextUtils.isEmpty(userAccount.cookie)) {
            cachedHeaders.put("X-CK", userAccount.cookie);
        }

        Locale local = Locale.getDefault();
        if (local != null) {
            // Built as language, underscore, country: a zh_CN locale gives "zh_CN", and a locale
            // with no country gives "en_".
            cachedHeaders.put("X-LAN", local.getLanguage() + "_" + local.getCountry());//获取默认语言
        }
        return new HashMap<>(cachedHeaders);
    }

    /**
     * Prefixes the path with ServerConfig.backend through StringUtils2.join. Callers may pass
     * paths that still hold %s specifiers and fill them after joining, as checkUploadFile does.
     */
    public static String buildUrl(String suffix) {
        return StringUtils2.join(ServerConfig.backend, "", suffix);
    }

    /**
     * The request has no body; HttpClient.enqueue delivers the reply to callback, so nothing is
     * returned here.
     */
    public static void getRequest(String url, ResponseCallback callback) {
        HashMap<String, String> headers = buildHeaders(AppContext.app);
        HttpClient client = new HttpClient(new HttpRequest(url, null, null, headers, 0));
        client.enqueue(callback);
    }

    /**
     * Same GET as getRequest, but a ResponseCallback2 is routed through enqueueCallback instead of
     * enqueue.
     */
    public static void getRequestCallback(String url, ResponseCallback2 callback) {
        HashMap<String, String> headers = buildHeaders(AppContext.app);
        HttpClient client = new HttpClient(new HttpRequest(url, null, null, headers, 0));
        client.enqueueCallback(callback);
    }

    /**
     * The body is String.valueOf(content), so a null JSONObject is sent as the four-letter text
     * null. The media type is taken from HttpBodyRequest.mediaType.
     */
    public static void postRequest(String url, JSONObject content, ResponseCallback callback) {
        HashMap<String, String> headers = buildHeaders(AppContext.app);
        MediaType mediaType = HttpBodyRequest.mediaType;
        HttpClient client = new HttpClient(
                new HttpBodyRequest(url, null, null, headers,
                        String.valueOf(content), mediaType, 0));
        client.enqueue(callback);
    }

    /**
     * Unlike postRequest, this passes a null media type to HttpBodyRequest and uses
     * enqueueCallback.
     */
    public static void postRequestCallback(String url, JSONObject content, ResponseCallback2 callback) {
        HashMap<String, String> headers = buildHeaders(AppContext.app);
        HttpClient client = new HttpClient(
                new HttpBodyRequest(url, null, null, headers, String.valueOf(content), null, 0));
        client.enqueueCallback(callback);
    }

    /**
     * DELETE with no body, using the same header set as every other request.
     */
    public static void deleteRequest(String url, ResponseCallback callback) {
        HashMap<String, String> headers = buildHeaders(AppContext.app);
        HttpClient client = new HttpClient(
                new HttpMethodRequest(null, null, "DELETE", url, null, null, headers, 0));
        client.enqueue(callback);
    }

    /**
     * The body is String.valueOf(content); refreshTimeline passes null, so its PUT body is the
     * text null.
     */
    public static void putRequest(String url, JSONObject content, ResponseCallback2 callback) {
        String data = String.valueOf(content);
        HashMap<String, String> headers = buildHeaders(AppContext.app);
        HttpClient client = new HttpClient(
                new HttpMethodRequest(null, data, "PUT", url, null, null, headers, 0));
        client.enqueueCallback(callback);
    }

    /**
     * Returns null when the text does not parse as a JSON object; the error is only printed, so
     * callers must check for null.
     */
    public static JSONObject parseJson(String json) {
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * The first argument is used only as a file path for getFileSizeByPath. The URL is joined
     * before formatting so its %s marks survive: size 2048, checksum "abc" and version 2 give
     * ".../v3/upload/check?fsize=2048&key=abc&p=1&t=2".
     */
    public static void checkUploadFile(String pkgname, String checksum, int apkSignatureVersion, ResponseCallback callback) {
        long fsize = FileUtils2.getFileSizeByPath(pkgname);
        String url = "/v3/upload/check?fsize=%s&key=%s&p=%s&t=%s";
        String requestUrl = String.format(Locale.US, buildUrl(url), fsize, checksum, 1, apkSignatureVersion);
        getRequest(requestUrl, callback);
    }

    /**
     * Builds its own DELETE rather than calling deleteRequest, because deleteRequest takes a
     * ResponseCallback while this takes a ResponseCallback2.
     */
    public static void deleteStatus(long id, ResponseCallback2 callback) {
        String url = "/fcir/status?s_id=%s";
        String requestUrl = String.format(Locale.US, AppHelper.buildUrl(url), id);
        final HashMap<String, String> headers = AppHelper.buildHeaders(AppContext.app);
        HttpClient client = new HttpClient(
                new HttpMethodRequest(null, null, "DELETE", requestUrl, null, null, headers, 0));
        client.enqueueCallback(callback);
    }

    /**
     * Removing a like is a DELETE on the like path; the id is formatted with Locale.US so digits
     * stay ASCII.
     */
    public static void unlikeStatus(long id, ResponseCallback callback) {
        String url = "/fcir/like?s_id=%s";
        String requestUrl = String.format(Locale.US, buildUrl(url), id);
        deleteRequest(requestUrl, callback);
    }

    public static void getStatus(long id, ResponseCallback callback) {
        String url = "/fcir/status?s_id=%s";
        String requestUrl = String.format(Locale.US, buildUrl(url), id);
        getRequest(requestUrl, callback);
    }

    /**
     * Sent as a PUT with null content, so the body is the text null.
     */
    public static void refreshTimeline(String otherUserId, ResponseCallback2 callback) {
        String url = "/fcir/refresh_timeline?other_u_id=%s";
        String requestUrl = String.format(Locale.US, buildUrl(url), otherUserId);
        putRequest(requestUrl, null, callback);
    }

    public static void getEmojis(ResponseCallback callback) {
        String url = buildUrl("/fcir/emojis");
        getRequest(url, callback);
    }

    /**
     * Offset and limit are passed as empty strings: userId "42" gives
     * "...friends?offset=&limit=&uid=42&f=2&t=1".
     */
    public static void getFriends(String userId, ResponseCallback callback) {
        String urlTemplate = "/v3/users/friends?offset=%s&limit=%s&uid=%s&f=%s&t=%s";
        int follow = 2;
        int type = 1;
        String friendsUrl = String.format(buildUrl(urlTemplate), "", "", userId, follow, type);
        getRequest(friendsUrl, callback);
    }

    /**
     * Fire-and-forget PUT: on success the session is marked as synced; on failure nothing happens,
     * so the profile stays unsynced until another call succeeds.
     */
    public static void updateProfile(JSONObject content) {
        final String url = buildUrl("/v3/users/profile");
        String logMessage = "updateProfile:" + content;
        putRequest(url, content, new ResponseCallback2() {

            @Override
            public void onFailure(okhttp3.Call call, Exception e, int id) {

            }

            @Override
            public void onSuccess(Object response, int id) {
                String body = (String) response;
                UserSession.getInstance().markProfileSynced();
            }
        });
    }

    /**
     * getOnlineParam returns "" rather than null, so length can be read directly; true only when a
     * non-empty "url" parameter is stored.
     */
    public static boolean hasOnlineUrl() {
        String url = getOnlineParam("url");
        if (url.length() > 0) {
            return true;
        }
        Log.d("dev_online", "没有获取到在线参数url");
        return false;
    }

    /**
     * Reads key "onl_" plus the given key from the private "OnlineParam" preferences; gives ""
     * when the app context is not set or the key is absent.
     */
    public static String getOnlineParam(String key) {
        String value = null;
        Application app = AppContext.app;
        if (app != null) {
            SharedPreferences sp = app.getSharedPreferences("OnlineParam", Context.MODE_PRIVATE);
            value = sp.getString("onl_" + key, null);
        }
        return value != null ? value : "";
    }

    /**
     * Calls getChannel up to twice, each doing a package manager lookup, and is true only for the
     * two literal channel values.
     */
    public static boolean isMsChannel() {

        if (getChannel().equals("ms00002") || getChannel().equals("zg00002")) {
            return true;
        }
        return false;
    }

    /** What the about screen shows on the tenth logo tap: version name and code, and channel. */
    public static String getBuildInfo() {
        PackageInfo info = ApkInstaller.getPackageInfo();
        // Version name 1.2, code 12 and channel X give "v1.2 (12) X".
        return "v" + info.versionName + " (" + info.versionCode + ") " + getChannel();
    }

    /**
     * Reads the channel from the app's manifest meta-data; any exception, such as a missing
     * meta-data bundle, is printed and yields "".
     */
    public static String getChannel() {
        String packageName = ApkInstaller.getPackageName();
        String channel;
        try {
            channel = AppContext.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .metaData.getString("MINISHARE_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
            channel = "";
        }
        return channel;
    }

    /**
     * Returns {total bytes, available bytes} for the file system holding path. Block size 4096
     * with 1000 blocks and 250 free gives {4096000, 1024000}. If StatFs fails, both stay 0. The
     * Long getters need API 18.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long[] getStorageSizes(String path) {
        long[] sizes = new long[2];
        try {
            StatFs statFs = new StatFs(path);
            long bs = statFs.getBlockSizeLong();
            long tb = statFs.getBlockCountLong();
            long fb = statFs.getAvailableBlocksLong();
            sizes[0] = tb * bs;
            sizes[1] = bs * fb;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizes;
    }

    /**
     * Never returns normally; callers use it to abort with a formatted IllegalArgumentException.
     */
    public static void throwFormatted(String format, Object... args) {
        throw new IllegalArgumentException(String.format(format, args));
    }

    /**
     * Builds {"mcc","mnc","cid","lac"} from the current cell for the operator codes listed below,
     * using VersionInfo fields only as holders: major, minor, revision and build. Returns null for
     * other operators, for an operator string shorter than five characters, when no cell location
     * is available, or when a SecurityException is thrown.
     */
    public static JSONObject getCellJson(Context context) {
        VersionInfo cellV = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = null;
            if (tm != null) {
                networkOperator = tm.getNetworkOperator();
            }
            if (networkOperator != null && networkOperator.length() >= 5) {
                cellV = new VersionInfo();
                // The operator strings in this first group are read as GSM cells, and cell id and
                // area code go into the holder.
                if (networkOperator.equals("46000") || networkOperator.equals("46001") || networkOperator.equals("46002") || networkOperator.equals("46007")) {
                    GsmCellLocation gsm = (GsmCellLocation) tm.getCellLocation();
                    if (gsm != null) {
                        // For "46001", the first three characters give 460 and the text from index
                        // 4 on gives 1.
                        cellV.major = Integer.parseInt(networkOperator.substring(0, 3));
                        cellV.minor = Integer.parseInt(networkOperator.substring(4));
                        cellV.revision = gsm.getCid();
                        cellV.build = gsm.getLac();
                    } else {
                        cellV = null;
                    }
                } else if (networkOperator.equals("46003")) {
                    CdmaCellLocation cdma = (CdmaCellLocation) tm.getCellLocation();
                    if (cdma != null) {
                        cellV.major = Integer.parseInt(networkOperator.substring(0, 3));
                        cellV.minor = Integer.parseInt(networkOperator.substring(4));
                        // For the CDMA operator, the network id is stored under the "cid" key and
                        // the base station id under "lac".
                        cellV.revision = cdma.getNetworkId();
                        cellV.build = cdma.getBaseStationId();
                    } else {
                        cellV = null;
                    }
                } else {
                    cellV = null;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            cellV = null;
        }
        if (cellV != null) {
            JSONObject jobj = new JSONObject();
            try {
                jobj.putOpt("mcc", cellV.major);
                jobj.putOpt("mnc", cellV.minor);
                jobj.putOpt("cid", cellV.revision);
                jobj.putOpt("lac", cellV.build);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jobj;
        }
        return null;
    }

    /**
     * Timestamps a day or more apart are rejected at once. Otherwise each is shifted by the
     * default zone's offset at its own instant, which covers daylight saving, and the whole-day
     * numbers are compared. In UTC+8, 23:30 and 00:30 the next local day are one hour apart but
     * give different day numbers, so the result is false.
     */
    public static boolean isSameDay(long time1, long time2) {
        long diff = time1 - time2;
        if (diff < 24 * 60 * 60 * 1000 && diff > -24 * 60 * 60 * 1000) {
            int off1 = TimeZone.getDefault().getOffset(time1);
            int off2 = TimeZone.getDefault().getOffset(time2);
            return ((time1 + off1) / (24 * 60 * 60 * 1000)) == ((time2 + off2) / (24 * 60 * 60 * 1000));
        } else {
            return false;
        }
    }

    /**
     * Compares against the current year in the default calendar and time zone.
     */
    public static boolean isSameYear(long time) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.setTime(new Date(time));
        int targetYear = cal.get(Calendar.YEAR);
        return year == targetYear;
    }

    // True when the two timestamps are less than 30 seconds apart.
    public static boolean isWithinThirtySeconds(long time1, long time2) {
        long diff = time1 - time2;
        return (diff < 0L ? -diff : diff) < 30000L;
    }

    /**
     * Chat rows less than three minutes apart share one time stamp.
     */
    public static boolean isWithinTimeout(long time, long previousTime) {
        // Exactly 180000 ms apart is not within the timeout, because the test is strict.
        return Math.abs(time - previousTime) < 3 * 60 * 1000;
    }

    /**
     * Three cases: times from today show only the hour, minute and am/pm marker. Other days in the
     * current year show month/day and 24-hour time. Earlier or later years show the full date. The
     * locale comes from the app resources' configuration.
     */
    public static String formatChatTime(Date date) {
        long time = date.getTime();
        String format;
        if (AppHelper.isSameDay(time, System.currentTimeMillis())) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            format = "HH:mma";
        } else {
            if (!AppHelper.isSameYear(time)) {
                format = "yyyy/MM/dd";
            } else {
                format = "MM/dd HH:mm";
            }
        }
        Configuration config = AppUtil.getAppResources().getConfiguration();
        SimpleDateFormat dft = new SimpleDateFormat(format, config.locale);
        return dft.format(date);
    }


    /**
     * Drops the year for dates in the current year; uses the default locale, not the resources'
     * locale as formatChatTime does.
     */
    public static String formatShortDate(Date date) {
        String format;
        if (!isSameYear(date.getTime())) {
            format = "yyyy/MM/dd";
        } else {
            format = "MM/dd";
        }
        SimpleDateFormat dft = new SimpleDateFormat(format);
        return dft.format(date);
    }

    /**
     * Asks the media scanner to index one file; does nothing when the app context is not set.
     */
    public static void notifyMediaScanner(File file) {
        Context app = AppContext.app;
        if (app != null) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * Turns seconds into mm:ss; minutes are not capped at 59, so 125 gives "02:05" and 3725 gives
     * "62:05".
     */
    public static String formatDuration(int duration) {
        int min = duration / 60;
        int ms = duration % 60;
        return String.format("%02d:%02d", min, ms);
    }

    /**
     * Builds a crop request that writes a JPEG of the given size to output. On API 24 and up, it
     * grants the crop activity read access to the source URI.
     */
    public static Intent buildCropIntent(Uri source, Uri output, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("output", output);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        return intent;
    }

    // Message types: 1 text, 3 command, 5 push data
    public static ImMessage buildCmdMessage(int msgType, String action) {
        // The message is created as received with type 3, and the caller's type is stored as a
        // decimal string under "z_msg_type" beside the action.
        ImMessage msg = ImMessage.createReceive(3);
        HashMap<String, String> params = new HashMap<>();
        params.put("z_msg_type", msgType + "");
        msg.setBody(new CmdMessageBody(action, params));
        return msg;
    }

    /**
     * Creates an outgoing type 1 message with no body; the caller sets the body.
     */
    public static ImMessage createTextMessage() {
        return ImMessage.createSend(1);
    }

    /**
     * Produces {"msg":{type, msg_id, payload fields, "tm"}, "ext":{attributes}}. "ext" is present
     * only when the message has attributes. A type matching no case still gets "tm" and nothing
     * else in "msg".
     */
    public static JSONObject imMessageToJson(ImMessage msg) throws JSONException {
        JSONObject m = new JSONObject();
        // categories: 0 text, 2 command, 4 push data
        switch (DirectionUtils.ordinalOf(msg.type)) {
            case 0: {
                String burnText = ((TextMessageBody) msg.body).text;
                m.put("type", "txt");
                m.put("msg_id", msg.msgId);
                m.put("msg", burnText);
                break;
            }
            case 2: {
                CmdMessageBody cmd = (CmdMessageBody) msg.body;
                m.put("type", "cmd");
                m.put("msg_id", msg.msgId);
                m.put("action", cmd.action);
                if (cmd.params != null) {
                    // Command params are written as a nested object; "param" is omitted when the
                    // map is null.
                    m.put("param", mapToJson(cmd.params));
                }
                break;
            }
            case 4: {
                m.put("type", "fcm");
                m.put("msg_id", msg.msgId);
                break;
            }
        }
        m.put("tm", msg.time);
        JSONObject json = new JSONObject();
        json.put("msg", m);
        String key;
        Set<Map.Entry<String, Object>> sets;
        Map<String, Object> exts;
        // Attributes are copied while holding the message's monitor, then iterated outside the
        // lock.
        synchronized (msg) {
            if (msg.attributes == null) {
                exts = new HashMap<>();
            } else {
                exts = new HashMap<>(msg.attributes);
            }
        }
        if (exts.size() > 0) {
            JSONObject j = new JSONObject();
            try {
                sets = exts.entrySet();
                for (Map.Entry<String, Object> en : sets) {
                    key = en.getKey();
                    j.put(key, en.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json.put("ext", j);
        }
        return json;
    }

    /**
     * Reverses imMessageToJson. The type is lowercased, so "TXT" is accepted. An unknown type
     * returns null. A missing "msg" object or "type" throws JSONException.
     */
    public static ImMessage jsonToImMessage(JSONObject msg, boolean isReceive) throws JSONException {
        ImMessage ret = null;
        JSONObject m = msg.getJSONObject("msg");
        String type = m.getString("type").toLowerCase();
        if ("txt".equals(type)) {
            ret = isReceive ? ImMessage.createReceive(1) : ImMessage.createSend(1);
            ret.setBody(new TextMessageBody(m.getString("msg")));
        } else if ("cmd".equals(type)) {
            ret = isReceive ? ImMessage.createReceive(3) : ImMessage.createSend(3);
            CmdMessageBody body = new CmdMessageBody(m.getString("action"));
            if (m.has("param")) {
                Map params = jsonToMap(m.getJSONObject("param"));
                // Params come back through jsonToMap, so every value arrives as a string.
                body.params.putAll(params);
            }
            ret.setBody(body);
        } else if ("fcm".equals(type)) {
            // Push data messages are built with the plain constructor, so isReceive has no effect
            // on them.
            ret = new ImMessage(5);
        }
        if (ret == null) {
            return null;
        }
        // The id is read from "msg_id", the key imMessageToJson writes.
        ret.msgId = m.optString("msg_id");
        // A missing "msg_id" becomes "" and a missing "tm" becomes 0, since the opt getters supply
        // defaults.
        ret.time = m.optLong("tm");
        if (msg.has("ext")) {
            JSONObject ext = msg.getJSONObject("ext");
            Iterator<String> iter = ext.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = ext.get(key);
                // Attribute values keep their type only for String, Integer, Boolean and
                // JSONObject; a JSONArray comes back as its JSON text, and other value types are
                // not stored.
                if (value instanceof String) {
                    ret.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    ret.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    ret.putBoolean(key, (Boolean) value);
                } else if (value instanceof JSONObject) {
                    ret.putJson(key, (JSONObject) value);
                } else if (value instanceof JSONArray) {
                    ret.putString(key, value.toString());
                } else {
                    value.getClass().getName();
                }
            }
        }
        return ret;
    }

    /**
     * Copies each entry into a JSONObject; a null map gives null, and a JSONException is printed
     * and the entries added before it are kept.
     */
    public static JSONObject mapToJson(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry en : map.entrySet()) {
                Object key = en.getKey();
                Object val = en.getValue();
                json.put((String) key, val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each value is read with optString, so numbers, booleans and nested objects all become their
     * string forms; a null object gives null.
     */
    public static Map jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map map = new HashMap();
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object value = json.optString(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Skips the load when the view already shows a live task for the same source path. A task for
     * another path is cancelled first. A memory-cache hit is set on the view at once and reported
     * to listener. On a miss, a BitmapLoadTask runs on the shared pool.
     */
    public static <T> void displayImage(final ImageView view, final T data, final ThumbnailCache<T> fetcher, final LoadListener listener) {
        final String sourcePath = fetcher.getSourcePath(data);
        boolean canExecute = true;
        if (view != null) {
            final Drawable drawable = view.getDrawable();
            if (drawable != null && drawable instanceof WeakBitmapDrawable) {
                WeakBitmapDrawable weakDrawable = (WeakBitmapDrawable) drawable;
                BitmapLoadTask task = (BitmapLoadTask) weakDrawable.taskRef.get();
                if (task != null && !task.isCancelled()) {
                    String path = task.fetcher.getSourcePath(task.data);
                    // Matching by source path means repeated calls for the same item while it
                    // loads do not restart the task.
                    if (!path.equals(sourcePath)) {
                        task.cancel(true);
                    } else {
                        canExecute = false;
                    }
                }
            }
        }
        if (canExecute) {
            Bitmap bitmap = null;
            // The memory cache is keyed by the cache file path, not the source path, and is
            // skipped for null data or when the fetcher turns it off.
            if (data != null && fetcher.useMemoryCache) {
                String cachePath = fetcher.getCacheFilePath(data);
                bitmap = fetcher.memoryCache.getBitmap(cachePath);
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onBitmapLoaded(bitmap);
                }
            } else {
                try {
                    BitmapLoadTask<T> task = new BitmapLoadTask<>(view, data, fetcher, listener);
                    Executor executor = ThreadPoolManager.INSTANCE.getExecutor();
                    // Runs on ThreadPoolManager's executor rather than the task's default; any
                    // failure to start is only printed.
                    task.executeOnExecutor(executor, new Void[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Adds up the counts stored for the given type in the unread table.
    public static int getUnreadCount(int type) {
        // Opens the database and closes both cursor and database in finally. Rows holding 2 and 3
        // give 5. Any exception while reading gives 0, and a negative sum is returned as 0.
        SQLiteDatabase db = MessageStore.getInstance().dbHelper.getReadableDatabase();
        String[] args = new String[1];
        String typeArg = String.valueOf(type);
        int result = 0;
        args[0] = typeArg;
        Cursor cursor = db.rawQuery("select count from unreadcount where type = ?", args);
        int rows = 0;
        try {
            while (cursor.moveToNext()) {
                rows += cursor.getInt(0);
            }
        } catch (Exception e) {
            return result;
        } finally {
            cursor.close();
            db.close();
        }
        if (rows >= 0) {
            result = rows;
        }
        return result;
    }

    /**
     * Removes every unread row of the type; errors are swallowed, and the database is closed in
     * finally.
     */
    public static void deleteUnreadCount(int type) {
        SQLiteDatabase db = MessageStore.getInstance().dbHelper.getReadableDatabase();
        try {
            db.delete("unreadcount", "type=? ", new String[]{String.valueOf(type)});
        } catch (Exception e) {
            e.toString();
        } finally {
            db.close();
        }
    }

    /**
     * This and the next two helpers each pass a fixed category code to SdcardManager.queryFiles.
     */
    public static ArrayList<File> getSdcardArchives() {
        return SdcardManager.INSTANCE.queryFiles(6);
    }

    public static ArrayList<File> getSdcardDocuments() {
        return SdcardManager.INSTANCE.queryFiles(4);
    }

    public static ArrayList<File> getSdcardApks() {
        return SdcardManager.INSTANCE.queryFiles(5);
    }

    /**
     * Hashes the string's bytes in the platform default charset and writes each byte as two
     * lowercase hex digits, so byte 0x0a becomes "0a" and the result is 32 characters.
     */
    public static String md5Hex(String src) {
        MessageDigest messageDigest = null;
        byte[] mdBytes = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(src.getBytes());
            mdBytes = messageDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder hexValue = new StringBuilder("");
        for (final Byte md : mdBytes) {
            int val = ((int) md) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * Synchronous: the response is read on the calling thread. Size 100, key k, type 2, no fid,
     * and a task with package p and version 3 give "...?fsize=100&key=k&t=2&pkg=p&v=3&p=1". With a
     * fid, pkg and v are left out and "&p=1&fid=" is appended. "&yc=1" is added when the task has
     * a user id.
     */
    public static UploadToken checkUpload(long fsize, String key, TransferTask chatMsgTask, int typechat, boolean hasFid, long fid) {

        //拼接 拼成统一格式
        String urlStr = "/v3/upload/check?fsize=" + fsize + "&key=" + key;
        urlStr += "&t=" + typechat;
        final String url = buildUrl(urlStr);

        String url1 = url;
        //将获取token 拼凑成统一的格式。
        if (!hasFid) {
            if (chatMsgTask != null) {
                if (!TextUtils.isEmpty(chatMsgTask.packageName)) {
                    url1 = StringUtils2.appendToBuilder(url1, "&pkg=").append(chatMsgTask.packageName).append("&v=").append(chatMsgTask.versionCode).toString();

                }
            }
        }
        if (hasFid) {
            url1 += "&p=1&fid=" + fid;
        } else {
            url1 = StringUtils2.concat(url1, "&p=1");
        }
        if (chatMsgTask != null) {
            if (!TextUtils.isEmpty(chatMsgTask.userId)) {
                url1 = StringUtils2.concat(url1, "&yc=1");
            }
        }
        HashMap<String, String> headers = buildHeaders(AppContext.app);//自己封装的请求头

        Response response = null;
        try {
            HttpRequest httpRequest = new HttpRequest(url1, null, null, headers, 0);
            HttpClient client = new HttpClient(httpRequest);
            response = client.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String ret = null;
        try {
            ret = response.body().string();//最终响应字段
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The body is parsed with parseJson, so text that is not a JSON object reaches UploadToken
        // as null.
        JSONObject jsonObject = parseJson(ret);
        UploadToken token1 = new UploadToken(jsonObject);
        return token1;
    }

    /**
     * Lists videos from external media, newest modification first, keeping only rows whose path is
     * an existing regular file. Column indexes are looked up once before the loop.
     */
    public static ArrayList<DmVideo> getVideos() {
        ArrayList<DmVideo> videoList = new ArrayList<>();
        Context context = AppContext.app;
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
            String sort = MediaStore.Video.Media.DATE_MODIFIED + " DESC";//降序
            Cursor cursor = cr.query(uri, projection, null, null, sort);
            if (cursor != null) {
                try {
                    int mIndexId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    int mIndexPath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(mIndexId);
                        String path = cursor.getString(mIndexPath);
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            DmVideo video = new DmVideo(path, id);
                            videoList.add(video);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        return videoList;
    }

    /**
     * Same filter as getVideos but unsorted, and it returns plain Files with no media id.
     */
    public static ArrayList<File> getVideoFilePaths() {
        ArrayList<File> videoList = new ArrayList<File>();
        Context context = AppContext.app;
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Video.Media.DATA};
            Cursor cursor = cr.query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        String path = cursor.getString(index);
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            videoList.add(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        return videoList;
    }

    /**
     * Handles a folder-pick result for the sdcard. The tree document id is split on ":", and
     * Java's split drops a trailing empty part. So "X:" gives one part and is accepted, while
     * "X:DCIM" gives two and is rejected. On acceptance, read and write access is kept across
     * restarts, and the part before the colon is saved as the card id.
     */
    public static boolean onSdcardAuthResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String id = DocumentsContract.getTreeDocumentId(uri);
            String[] strs = id.split(":");
            if (strs == null || strs.length == 0) {
                VersionUtil.showToast(R.string.selectsdcard_dialog_select_error);
                return false;
            } else if (strs.length < 2 || TextUtils.isEmpty(strs[1])) {
                try {
                    ContentResolver contentResolver = AppContext.app.getContentResolver();
                    contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    SettingManager manager = SettingManager.INSTANCE;
                    manager.preferences.edit().putString("pref_key_auth_sdcard_uuid", strs[0]).apply();
                    VersionUtil.showToast(R.string.comm_auth_sdcard_success);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    VersionUtil.showToast(R.string.selectsdcard_dialog_select_error);
                    return false;
                }
            } else {
                VersionUtil.showToast(R.string.selectsdcard_dialog_select_error);
                return false;
            }
        }
        // A cancelled pick returns false without any toast.
        return false;
    }

    /**
     * Only rows whose file path ends in ".mp3" are returned; SQLite LIKE ignores ASCII case, so
     * ".MP3" matches too.
     */
    public static ArrayList<DmAudio> getAudioList() {
        ArrayList<DmAudio> audios = new ArrayList<>();
        Context context = AppContext.app;
        if (context != null) {
            String where = MediaStore.Audio.Media.DATA + " like ?";
            String mp3 = "%.mp3";
            String[] sArr = new String[]{mp3};
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = DmAudio.getProjection();
            Cursor cursor = contentResolver.query(uri, projection, where, sArr, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        DmAudio audio = DmAudio.fromCursor(cursor);
                        audios.add(audio);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
        return audios;
    }

    /**
     * Searches the list from getSdcardArchives. Names are lowercased but the key is not, so a key
     * holding capitals never matches.
     */
    public static ArrayList<File> searchSdcardFiles(String key) {
        ArrayList<File> result = new ArrayList<>();
        ArrayList<File> files = AppHelper.getSdcardArchives();
        for (File file : files) {
            String name = file.getName();
            if (name.toLowerCase().contains(key)) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Same lowercase-name match as searchSdcardFiles, over the MediaStore video paths.
     */
    public static ArrayList<File> searchVideoFiles(String key) {
        ArrayList<File> result = new ArrayList<>();
        ArrayList<File> files = AppHelper.getVideoFilePaths();
        for (File file : files) {
            String name = file.getName();
            if (name.toLowerCase().contains(key)) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * An audio entry matches when its title, artist or album contains the key; the matched objects
     * are added to the File list directly.
     */
    public static ArrayList<File> searchAudioFiles(String key) {
        ArrayList<File> result = new ArrayList<>();
        ArrayList<DmAudio> files = AppHelper.getAudioList();
        for (DmAudio audio : files) {
            String title = audio.title;
            String artist = audio.artist;
            String album = audio.album;
            String k = key;
            if (title.toLowerCase().contains(k) || artist.toLowerCase().contains(k) || album.toLowerCase().contains(k)) {
                result.add(audio);
            }
        }
        return result;
    }

    /**
     * Sorts the given list in place and returns that same list. Type 0 sorts by name, 1 by album
     * and 2 by date, each with a Chinese-locale Collator; any other type throws.
     */
    public static ArrayList<DmAudio> sortAudio(ArrayList<DmAudio> audios, int sortType) {
        Collator cmp = Collator.getInstance(Locale.CHINA);
        Comparator com = null;
        if (sortType == 0) {
            com = new AudioNameComparator(cmp);
        } else if (sortType == 1) {
            com = new AudioAlbumComparator(cmp);
        } else if (sortType == 2) {
            com = new AudioDateComparator(cmp);
        } else {
            throw new IllegalArgumentException("unsupported audio sort type");
        }
        Collections.sort(audios, com);
        return audios;
    }

    /**
     * Clears process-wide state in order: the rate prompt, both broadcast receivers, the thread
     * pool, the bitmap cache, the event dispatcher, storage and the current activity. The
     * receiver, pool and cache steps each have their own catch, so a failure there does not stop
     * later steps; the dispatcher and later steps have no catch.
     */
    public static void releaseAll() {
        RatePrompt.current = null;
        String receiverTag = DmBroadcastReceiver.TAG;
        Context app = AppContext.app;
        try {
            if (app != null) {
                DmBroadcastReceiver receiver = DmBroadcastReceiver.instance;
                if (receiver != null) {
                    // Each receiver is unregistered and its static reference cleared, so a second
                    // call skips it.
                    app.unregisterReceiver(receiver);
                    DmBroadcastReceiver.instance = null;
                }
                DmBroadcastReceiver receiver2 = DmBroadcastReceiver.cachedInstance;
                if (receiver2 != null) {
                    app.unregisterReceiver(receiver2);
                    DmBroadcastReceiver.cachedInstance = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThreadPoolManager manager = ThreadPoolManager.INSTANCE;
        try {
            ThreadPoolExecutor executor = manager.executor;
            if (executor != null) {
                // shutdown lets queued tasks finish but refuses new ones, and the field is nulled
                // afterwards.
                executor.shutdown();
                manager.executor = null;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        String cacheTag = ThumbnailCache.TAG;
        LruBitmapCache bitmapCache = LruBitmapCache.getInstance();
        try {
            // Drops every cached bitmap from the shared LRU memory cache.
            bitmapCache.lruCache.evictAll();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.listeners.clear();
        // Listeners are cleared and the dispatcher singleton is dropped, so the next getInstance
        // call sees no old listeners.
        dispatcher.listeners = null;
        EventDispatcher.instance = null;
        StorageManager2.release();
        AppContext.currentActivity = null;
    }
}
