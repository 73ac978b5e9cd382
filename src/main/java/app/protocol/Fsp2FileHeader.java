/*
 * Holds one file-transfer header and converts it between JSON text and fields. readFrom accepts
 * two layouts: one keyed by v2-ht, where the header type selects either a status code or file
 * fields gated by a size flag, and an older one told apart only by dirend. toJsonV2 and
 * toLegacyJson write those layouts back, leaving out optional fields at their default values so
 * that readFrom restores the same defaults.
 */
package app.protocol;

import android.text.TextUtils;

import app.util.Logger;
import app.text.StringUtils2;

import com.brivanix.transfer.protocol.HttpFileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Fsp2FileHeader {
    public String fileName = null;
    public long fileLength = -1;
    public int fileSeq = -1;
    public boolean isDir = false;
    public long pid = 0;
    public long mtime = 0;
    public String data;
    public long offsetSize = -1;
    public int headerType;
    public int statusCode;
    public int fileSizeFlag;
    public HttpFileInfo httpInfo;
    public long baseOffset;

    public Fsp2FileHeader() {
    }

    /**
     * If the text is not valid JSON the error is only logged, so the header keeps its field
     * defaults, including headerType 0 and fileLength -1.
     */
    public Fsp2FileHeader(final String jsonText) {
        try {
            final JSONObject obj = new JSONObject(jsonText);
            readFrom(obj);
        } catch (JSONException e) {
            Logger.logDebug("FSP2FileHeader", e.getMessage());
        }
    }

    public final void readFrom(JSONObject v2) {
        if (v2.has("v2-ht")) {
            // An unexpected type value, including -1 when the key holds no number, matches neither
            // branch below, so no other field is read.
            headerType = v2.optInt("v2-ht", -1);
            if (headerType == 2) {
                statusCode = v2.optInt("v2-sc", 0);
            } else if (headerType == 0) {
                // A missing v2-fs yields 2, so only an explicit 0 brings in offsets, lengths and
                // HTTP info.
                fileSizeFlag = v2.optInt("v2-fs", 2);
                if (fileSizeFlag == 0) {
                    baseOffset = v2.optLong("v2-fsb", 0L);
                    if (v2.has("v2-fi")) {
                        httpInfo = new HttpFileInfo(v2.optString("v2-fi"));
                    } else {
                        // synthesize an etag from the total length
                        httpInfo = new HttpFileInfo();
                        // Example: filelength 500 and v2-fsb 1000 give the tag LEN:1500, the base
                        // offset plus this header's length.
                        httpInfo.put("etag", StringUtils2.newBuilder("LEN:").append(v2.optLong("filelength", 0) + baseOffset).toString());
                    }
                }
            }
        } else {
            // In the older layout any header that is not a dirend marker is a file header with
            // sizes, starting at offset 0.
            if (v2.optInt("dirend", 0) == 1) {
                headerType = 2;
            } else {
                headerType = 0;
                fileSizeFlag = 0;
                baseOffset = 0L;
            }
        }
        if (headerType == 0) {
            fileName = v2.optString("filename", "");
            fileSeq = v2.optInt("fileseq", -1);
            if (v2.optInt("isdir", 0) == 1) {
                isDir = true;
            } else {
                isDir = false;
            }
            // With a non-zero size flag these fields are left untouched and keep their earlier
            // values.
            if (fileSizeFlag == 0) {
                fileLength = v2.optLong("filelength", 0);
                data = v2.optString("data", "");
                mtime = v2.optLong("X-MT", 0);
                pid = v2.optLong("pid", 0);
                offsetSize = v2.optLong("offsetsize", -1);

            }
        }
    }

    public String toJsonV2() {
        final JSONObject v2 = new JSONObject();
        try {
            v2.put("v2-ht", headerType);
            if (headerType == 0) {
                v2.put("filename", fileName);
                v2.put("fileseq", fileSeq);
                // isdir is written only when true; readFrom treats its absence as false.
                if (isDir) {
                    v2.put("isdir", 1);
                }
                v2.put("v2-fs", fileSizeFlag);
                if (fileSizeFlag == 0) {
                    v2.put("v2-fsb", baseOffset);
                    v2.put("filelength", fileLength);
                    if (offsetSize != -1) {
                        v2.put("offsetsize", offsetSize);
                    }
                    if (!TextUtils.isEmpty(data)) {
                        v2.put("data", data);
                    }
                    if (mtime != 0) {
                        v2.put("X-MT", mtime);
                    }
                    if (pid != 0) {
                        v2.put("pid", pid);
                    }
                    if (httpInfo != null) {
                        v2.put("v2-fi", httpInfo.toQueryString());
                    }
                }
            } else if (headerType == 2) {
                v2.put("v2-sc", statusCode);
            }
        } catch (JSONException e) {

        }
        return v2.toString();
    }

    /**
     * The older layout has no place for baseOffset, httpInfo or the status code, and a file header
     * with a non-zero size flag, or any other type, produces an empty object.
     */
    public String toLegacyJson() {
        final JSONObject v1 = new JSONObject();
        try {
            if (headerType == 2) {
                v1.put("dirend", 1);
            } else if (headerType == 0 && fileSizeFlag == 0) {
                v1.put("filename", fileName);
                v1.put("fileseq", fileSeq);
                if (isDir) {
                    v1.put("isdir", 1);
                }
                v1.put("filelength", fileLength);
                if (offsetSize != -1) {
                    v1.put("offsetsize", offsetSize);
                }
                if (!TextUtils.isEmpty(data)) {
                    v1.put("data", data);
                }
                if (mtime != 0) {
                    v1.put("X-MT", mtime);
                }
                if (pid != 0) {
                    v1.put("pid", pid);
                }
            }
        } catch (JSONException e) {

        }
        return v1.toString();
    }
}
