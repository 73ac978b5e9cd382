/*
 * Holds the latest app version details and builds them from an XML update document. parse walks
 * the pull-parser events. For each start tag named VERNAME, VERCODE, URL or DESC, in any letter
 * case, it reads the element's text into the matching field and passes over other tags. toString
 * serializes the fields to JSON, which UpdateCheckTask stores in preferences.
 */
package app.update;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * <h3>
 * APP版本更新信息</h3>
 * <p>
 */
public class AppVersionInfo {

    /**
     * 版本名
     */
    public String versionName;

    /**
     * 版本号
     */
    public int versionCode;

    /**
     * APK url
     */
    public String apkUrl;

    /**
     * 更新说明
     */
    public String updateDesc;

    public static AppVersionInfo parse(InputStream is) {

        AppVersionInfo info = new AppVersionInfo();
        try {

            // xml pull parser instance.
            XmlPullParser parser = Xml.newPullParser();

            // uses utf-8 to decode.
            parser.setInput(is, "utf-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {

                switch (type) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();
                        // If a tag appears twice, the later text overwrites the earlier value.
                        if ("VERNAME".equalsIgnoreCase(tag)) {
                            info.versionName = parser.nextText();
                        } else if ("VERCODE".equalsIgnoreCase(tag)) {
                            // A non-numeric VERCODE throws NumberFormatException, which the catch
                            // turns into a null result.
                            info.versionCode = Integer.parseInt(parser.nextText());
                        } else if ("URL".equalsIgnoreCase(tag)) {
                            info.apkUrl = parser.nextText();
                        } else if ("DESC".equalsIgnoreCase(tag)) {
                            info.updateDesc = parser.nextText();
                        }
                        break;
                    }

                    default:
                        break;
                }
                type = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure discards the partly filled object, so callers get either a parsed
            // object or null.
            info = null;
        } finally {
            try {
                // The stream is closed here in every case, so callers must not reuse it after
                // parse.
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return info;
    }

    @Override
    public String toString() {

        JSONObject json = new JSONObject();
        try {
            json.put("version_code", versionCode);
            json.put("version_name", versionName);
            json.put("apk_url", apkUrl);
            json.put("update_desc", updateDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
