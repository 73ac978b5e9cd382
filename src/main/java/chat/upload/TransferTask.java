/*
 * Holds the state of one upload job and maps it to and from a row of the transfer table.
 * toContentValues writes the row, and the Cursor constructor rebuilds a task from one, including
 * the cached upload token kept as JSON in bat_cat. Uploader fills the task while it runs, and its
 * canceled flag is read through the upload listener's isCancelled.
 */
package chat.upload;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.transfer.model.FileUtils2;
import app.transfer.model.TransferItem;
import app.transfer.model.TransferManager;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferTask {
    public long id = -1;

    public String fileSeq;
    public String category;
    /**
     * Uploader stores a percentage here, not a byte count.
     */
    public double currentBytes;
    public long totalBytes;

    public String path;
    public String title;
    public String key;
    public String md5;
    public String url;
    public long expireAt;
    public long advert = 0;
    public int net = 0;
    public int status = 8;

    public String displayName;
    public String userId;
    /**
     * volatile so a change made on another thread is seen by the uploader thread without locking.
     */
    public volatile boolean canceled = false;
    public volatile boolean paused = false;
    public int priority;
    public boolean forceUpload = false;
    public UploadToken uploadToken;

    public String packageName;
    public int versionCode;
    public String apkInfo;
    public String excInfo;
    public SecretKeySpec secretKey;
    public String secretIv;
    public Uri uri;
    /**
     * When true, Uploader replaces the content hash with a random one and uploads even if the
     * server reports the file as present.
     */
    public boolean useRandomKey = false;
    public TransferItem.ProgressListener listener;


    public TransferTask() {

    }

    /**
     * Media tasks get a thumbnail stage after the file upload and have their progress capped below
     * 100 in Uploader.
     */
    public boolean isMedia() {
        return "image".equals(category) || "video".equals(
                category) || "audio".equals(category) || "app".equals(category);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("fileseq_int", fileSeq);
        values.put("direction", 3);
        values.put("category", category);

        values.put("currentbytes", currentBytes);
        values.put("totalbytes", totalBytes);
        values.put("path", path);
        values.put("title", title);
        values.put("net", net);
        // Optional columns are put only when set, so an update leaves existing values in the row
        // untouched; exc_cat is put even when null.
        if(!TextUtils.isEmpty(apkInfo)){
            values.put("apkinfo", apkInfo);
        }
        if (userId != null) {
            values.put("userid", userId);
            values.put("device", userId);
        }
        values.put("status", status);
        values.put("logkey", System.currentTimeMillis() + "");
        if (displayName != null) {
            values.put("name", displayName);
        }
        values.put("advert", advert);
        if (uploadToken != null)
            values.put("bat_cat", uploadToken.rawJson);
        values.put("exc_cat", excInfo);

        if (md5 != null)
            values.put("md5", md5);
        return values;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (TransferTask.class != obj.getClass())
            return false;
        TransferTask other = (TransferTask) obj;
        // Only the row id is compared, so all unsaved tasks with id -1 equal each other.
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int, matching equals; for id 5 the result is 31 * 1 + 5 =
        // 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * The cursor must be on a row and have every column named here, including createtime and _key,
     * whose values are read and dropped; getColumnIndexOrThrow throws IllegalArgumentException for
     * any missing one.
     */
    public TransferTask(Cursor cursor) {
        fileSeq = cursor.getString(
                cursor.getColumnIndexOrThrow("fileseq_int"));

        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        category = cursor.getString(
                cursor.getColumnIndexOrThrow("category"));

        currentBytes = cursor.getDouble(cursor.getColumnIndexOrThrow(
                "currentbytes"));

        cursor.getLong(cursor.getColumnIndexOrThrow(
                "createtime"));

        url = cursor.getString(
                cursor.getColumnIndexOrThrow("url"));
        path = cursor.getString(
                cursor.getColumnIndexOrThrow("path"));
        userId = cursor.getString(
                cursor.getColumnIndexOrThrow("userid"));
        status = cursor.getInt(
                cursor.getColumnIndexOrThrow("status"));
        totalBytes = cursor.getLong(
                cursor.getColumnIndexOrThrow("totalbytes"));
        title = cursor.getString(
                cursor.getColumnIndexOrThrow("title"));
        // Uploader updates this row through the URI rebuilt here from the id.
        uri = ContentUris.withAppendedId(TransferManager.cloudUploadUri, id);
        md5 = cursor.getString(
                cursor.getColumnIndexOrThrow("md5"));
        cursor.getString(
                cursor.getColumnIndexOrThrow("_key"));
        net = cursor.getInt(cursor.getColumnIndexOrThrow("net"));

        priority = cursor.getInt(
                cursor.getColumnIndexOrThrow("priority"));

        advert = cursor.getLong(cursor.getColumnIndexOrThrow("advert"));

        apkInfo = cursor.getString(
                cursor.getColumnIndexOrThrow("apkinfo"));
        // packageName and versionCode are derived from apkInfo by FileUtils2 helpers, not read
        // from their own columns.
        packageName = FileUtils2.extractBraceValue(apkInfo);
        versionCode = FileUtils2.extractParenInt(apkInfo);
        FileUtils2.extractBracketValue(apkInfo);
        String batCat = cursor.getString(
                cursor.getColumnIndexOrThrow("bat_cat"));
        // An empty bat_cat leaves uploadToken null so Uploader requests a new token; malformed
        // JSON is logged and ends the same way.
        if (!TextUtils.isEmpty(batCat))
            try {
                JSONObject jsonObject = new JSONObject(batCat);
                uploadToken = new UploadToken(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        excInfo = cursor.getString(
                cursor.getColumnIndexOrThrow("exc_cat"));
    }
}
