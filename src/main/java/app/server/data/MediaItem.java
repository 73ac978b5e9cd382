/*
 * Describes one shared media entry and builds the JSON record served for it. toJson copies
 * metadata from the attached TransferItem, then builds fetch and thumbnail URLs on the given host
 * at port 9876 and adds the owner device's name. Each half of toJson has its own catch-all block,
 * so a failure in one half still returns the fields already added.
 */
package app.server.data;

import app.connection.DeviceHolder;
import app.transfer.DeviceInfo;
import app.transfer.SdkCore;
import app.transfer.media.TransferItems;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MediaItem {
    public String title;
    public String path;
    public String extra;

    public TransferItems.TransferItem item;
    public long startTime;

    public String thumbCategory;
    public String thumbKey;
    public String thumbSuffix;

    public long lastUpdate;
    public int batTotal;

    public MediaItem(String title, String path, String extra) {
        this.title = title;
        this.path = path;
        this.extra = extra;
        // Creation time in milliseconds, which toJson sends as the string field lKey.
        startTime = System.currentTimeMillis();
    }

    public JSONObject toJson(String hostIp) {
        JSONObject ret = new JSONObject();
        try {
            // item must be set before toJson is called. Otherwise this line throws and the error
            // is swallowed, the second block throws the same way, and an empty object is returned.
            if (item.versionName != null) {
                ret.put("version", item.versionName);
                ret.put("ver_code", item.versionCode);
                ret.put("pkg_name", item.packageName);
            }
            ret.put("lKey", String.valueOf(startTime));
            if (extra != null) {
                ret.put("extra", extra);
            }
            ret.put("category", item.type);
            ret.put("path", item.path);
            ret.put("size", item.size);
            ret.put("subtype", item.category);
            ret.put("title", item.name);
            ret.put("crew", 0);
            if (batTotal > 0) {
                ret.put("bat_total", batTotal);
            }
            if (thumbCategory != null) {
                ret.put("bat1_cat", thumbCategory);
            }
        } catch (Exception e) {
        }
        try {
            // Key and file name are URL-encoded so they fit as path segments. For example, type
            // "video", key "12" and name "a b.mp4" give /media/db/fetch/video/12/a+b.mp4.
            String encodedKey = URLEncoder.encode(item.key, "UTF-8");
            try {
                String filename = URLEncoder.encode(item.getDisplayName(), "UTF-8");
                String fetchPath = "/media/db/fetch/" + item.type + "/" + encodedKey + "/" + filename;
                ret.put("url", "http://" + hostIp + ":9876" + fetchPath);
            } catch (UnsupportedEncodingException e) {
            }
            // With a thumbnail category set, the thumbnail URL uses thumbCategory, thumbKey and
            // thumbSuffix. Otherwise it reuses the item's type, encoded key and name. Either way
            // the last segment gets an "s" prefix and ends in .bmp.
            if (thumbCategory != null) {
                String thumbKeyEncoded = URLEncoder.encode(thumbKey, "UTF-8");
                try {
                    String thumbSuffixEncoded = URLEncoder.encode(thumbSuffix, "UTF-8");
                    String thumbPath = "/media/db/thumb/" + thumbCategory + "/" + thumbKeyEncoded + "/s" + thumbSuffixEncoded + ".bmp";
                    ret.put("thumb_url", "http://" + hostIp + ":9876" + thumbPath);
                } catch (UnsupportedEncodingException e) {
                }
            } else {
                try {
                    String nameEncoded = URLEncoder.encode(item.name, "UTF-8");
                    String thumbPath = "/media/db/thumb/" + item.type + "/" + encodedKey + "/s" + nameEncoded + ".bmp";
                    ret.put("thumb_url", "http://" + hostIp + ":9876" + thumbPath);
                } catch (UnsupportedEncodingException e) {
                }
            }
            ret.put("owner", hostIp);
            DeviceInfo deviceInfo = SdkCore.deviceInfo;
            // Falls back to the local device profile only when no device info is set and
            // SdkCore.instance exists. If neither yields a profile, owner_name is left out.
            if (deviceInfo == null && SdkCore.instance != null) {
                deviceInfo = DeviceHolder.localDevice.profile;
            }
            if (deviceInfo != null) {
                ret.put("owner_name", deviceInfo.displayName);
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
