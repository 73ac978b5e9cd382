/*
 * Parses the server's upload-check JSON into a token, keeping the raw text so it can be stored and
 * parsed again.
 */
package chat.upload;

import org.json.JSONObject;

public class UploadToken {
    public int errorCode = 0;
    public String url;
    public String rawJson;
    public long expireAt;
    public String imageUrl;
    public String token;
    public int pType = -1;
    public long fileId = -1;

    /**
     * A null object leaves pType and fileId at -1, which Uploader treats as having no token;
     * missing numeric keys in a real object read as 0.
     */
    public UploadToken(JSONObject json) {
        if (json != null) {
            if (json.has("errorCode")) {
                errorCode = json.optInt("errorCode");
                json.optString("errorMsg");
            }
            rawJson = json.toString();
            url = json.optString("url", null);
            expireAt = json.optLong("ep@");
            imageUrl = json.optString("imgu", null);
            token = json.optString("token", null);
            pType = json.optInt("p");
            fileId = json.optLong("fid");
        } else
            pType = -1;
    }

    @Override
    public String toString() {
        return rawJson;
    }
}
