/*
 * Produces and persists a per-device key of the form "<uuid>-<code>-08". On first use, getDeviceId
 * fixes the external-cache file path and calls ensureDeviceId. That method takes the UUID and
 * numeric code from the first source that works: memory, the device_id2.xml preferences, the
 * encrypted JSON file that writeIdFile writes and restoreFromFile reads, or a fresh derivation
 * from android_id, NetworkUtil.readDeviceCode or generateUuid. New or restored values are written
 * back to both preferences and file. All state lives in static fields guarded by the class
 * monitor.
 */
package device.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.common.io.FilePaths;
import app.transfer.model.FileUtils2;
import app.util.MacAddressReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentifier {

    /**
     * Absolute path of the id file in the external cache directory, set only by getDeviceId. While
     * it is null, restoreFromFile returns false and writeIdFile writes nothing, so the file path
     * is skipped if ensureDeviceId runs first.
     */
    public static String uuidFilePath;

    /**
     * Cached result of getDeviceId. importDeviceId clears it so that the next call rebuilds it
     * from the new UUID and code.
     */
    public static String deviceKey;

    /**
     * The resolved UUID. Once it is non-null, ensureDeviceId returns at once without reading
     * preferences or the file.
     */
    public static UUID deviceUuid;

    /**
     * Code appended to the UUID in the key. Freshly generated values lie in 100000..999998, and
     * restoreFromFile refuses anything below 100000.
     */
    public static int randomCode;

    /**
     * Hashes the compact device description together with the telephony device id, android_id and
     * MAC address into a name-based UUID, so unchanged hardware and settings give the same UUID.
     * Any exception from getDeviceId, such as a missing permission, leaves the device id empty,
     * and a null from any source is concatenated as the text "null". Only when all three
     * identifiers are empty does it return a random UUID, which differs on every call.
     */
    public static UUID generateUuid(final Context context) {
        final String buildDeviceInfo = buildDeviceInfo(false, context);
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        String deviceId = "";
        try {
            deviceId = telephonyManager.getDeviceId();
        }
        catch (Exception ex) {}
        final String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
        final String readMacAddress = MacAddressReader.readMacAddress();
        if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(string) && TextUtils.isEmpty(readMacAddress)) {
            return UUID.randomUUID();
        }
        return UUID.nameUUIDFromBytes((buildDeviceInfo.toString() + deviceId + string + readMacAddress).getBytes());
    }

    /**
     * Concatenates the Build fields from BOARD through SERIAL, then android_id and the screen
     * width, height and density. With b false the parts are joined with nothing between them, and
     * this is the form generateUuid hashes. With b true they are tab-separated and followed by the
     * locale country and language, network operator, phone type and "Android " plus the release.
     */
    public static String buildDeviceInfo(final boolean b, final Context context) {
        // The separator: a tab for the readable form, empty for the hashed form.
        final String s = b ? "\t" : "";
        final String serial = Build.SERIAL;
        final String string = new StringBuilder()
            .append(new StringBuilder()
                .append(new StringBuilder()
                    .append(new StringBuilder()
                        .append(new StringBuilder()
                            .append(new StringBuilder()
                                .append(new StringBuilder()
                                    .append(new StringBuilder()
                                        .append(new StringBuilder()
                                            .append(new StringBuilder()
                                                .append(new StringBuilder()
                                                    .append(new StringBuilder()
                                                        .append(new StringBuilder()
                                                            .append(new StringBuilder()
                                                                .append(new StringBuilder()
                                                                    .append(new StringBuilder()
                                                                        .append(new StringBuilder()
                                                                            .append(new StringBuilder()
                                                                                .append(new StringBuilder()
                                                                                    .append(new StringBuilder()
                                                                                        .append(new StringBuilder()
                                                                                            .append(new StringBuilder()
                                                                                                .append(new StringBuilder()
                                                                                                    .append(new StringBuilder()
                                                                                                        .append(new StringBuilder()
                                                                                                            .append(new StringBuilder()
                                                                                                                .append(new StringBuilder()
                                                                                                                    .append(new StringBuilder()
                                                                                                                        .append(new StringBuilder()
                                                                                                                            .append(new StringBuilder()
                                                                                                                                .append(new StringBuilder()
                                                                                                                                    .append("")
                                                                                                                                    .append(Build.BOARD)
                                                                                                                                    .toString())
                                                                                                                                .append(s)
                                                                                                                                .toString())
                                                                                                                            .append(Build.BRAND)
                                                                                                                            .toString())
                                                                                                                        .append(s)
                                                                                                                        .toString())
                                                                                                                    .append(Build.CPU_ABI)
                                                                                                                    .toString())
                                                                                                                .append(s)
                                                                                                                .toString())
                                                                                                            .append(Build.DEVICE)
                                                                                                            .toString())
                                                                                                        .append(s)
                                                                                                        .toString())
                                                                                                    .append(Build.DISPLAY)
                                                                                                    .toString())
                                                                                                .append(s)
                                                                                                .toString())
                                                                                            .append(Build.FINGERPRINT)
                                                                                            .toString())
                                                                                        .append(s)
                                                                                        .toString())
                                                                                    .append(Build.HOST)
                                                                                    .toString())
                                                                                .append(s)
                                                                                .toString())
                                                                            .append(Build.ID)
                                                                            .toString())
                                                                        .append(s)
                                                                        .toString())
                                                                    .append(Build.MANUFACTURER)
                                                                    .toString())
                                                                .append(s)
                                                                .toString())
                                                            .append(Build.MODEL)
                                                            .toString())
                                                        .append(s)
                                                        .toString())
                                                    .append(Build.PRODUCT)
                                                    .toString())
                                                .append(s)
                                                .toString())
                                            .append(Build.TAGS)
                                            .toString())
                                        .append(s)
                                        .toString())
                                    .append(Build.TYPE)
                                    .toString())
                                .append(s)
                                .toString())
                            .append(Build.USER)
                            .toString())
                        .append(s)
                        .toString())
                    .append(serial)
                    .toString())
                .append(s)
                .toString())
            .append(Settings.Secure.getString(context.getContentResolver(), "android_id"))
            .toString();
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final String string2 = new StringBuilder()
            .append(new StringBuilder()
                .append(new StringBuilder()
                    .append(new StringBuilder()
                        .append(new StringBuilder()
                            .append(new StringBuilder()
                                .append(string)
                                .append(s)
                                .toString())
                            .append(displayMetrics.widthPixels)
                            .toString())
                        .append(s)
                        .toString())
                    .append(displayMetrics.heightPixels)
                    .toString())
                .append(s)
                .toString())
            .append(displayMetrics.density)
            .toString();
        // The compact form stops here, so generateUuid's input never includes locale or carrier
        // data.
        if (!b) {
            return string2;
        }
        final Locale locale = context.getResources().getConfiguration().locale;
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        return new StringBuilder()
            .append(new StringBuilder()
                .append(new StringBuilder()
                    .append(new StringBuilder()
                        .append(new StringBuilder()
                            .append(new StringBuilder()
                                .append(new StringBuilder()
                                    .append(string2)
                                    .append(s)
                                    .toString())
                                .append(locale.getCountry())
                                .toString())
                            .append(s)
                            .toString())
                        .append(locale.getLanguage())
                        .toString())
                    .append(s)
                    .toString())
                .append(telephonyManager.getNetworkOperator())
                .toString())
            .append(s)
            .append(telephonyManager.getPhoneType())
            .append(s)
            .append("Android ")
            .append(Build.VERSION.RELEASE)
            .toString();
    }

    /**
     * Builds the short description that is stored as "nd" in the id file and compared on restore.
     * widthPixels + density is a float sum, not two separate values: a width of 1080 with density
     * 2.75 appends "1082.75". Any change in brand, manufacturer, model, serial, android_id, width
     * or density makes restoreFromFile reject an old file that carries a fingerprint.
     */
    public static String buildFingerprint(final Context context) {
        final String serial = android.os.Build.SERIAL;
        final String string = android.os.Build.BRAND + android.os.Build.MANUFACTURER + android.os.Build.MODEL + serial + Settings.Secure.getString(context.getContentResolver(), "android_id");
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new StringBuilder().append(string).append(displayMetrics.widthPixels + displayMetrics.density).toString();
    }

    /**
     * Sets uuidFilePath before anything else so that ensureDeviceId can read and write the file.
     * The key is built once and cached: code 482913 gives "<uuid>-482913-08", and a package name
     * ending in "debug" gets "-09" instead.
     */
    public static synchronized String getDeviceId(final Context context) {
        // Set only once. If the external cache dir is null now, a later call tries again.
        if (DeviceIdentifier.uuidFilePath == null) {
            final File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                DeviceIdentifier.uuidFilePath = externalCacheDir.getAbsolutePath() + File.separator + "zapyago.uuid";
            }
        }
        if (DeviceIdentifier.deviceKey != null) {
            return DeviceIdentifier.deviceKey;
        }
        // On normal return, ensureDeviceId has set deviceUuid, which the key building below relies
        // on.
        if (DeviceIdentifier.deviceUuid == null) {
            ensureDeviceId(context);
        }
        DeviceIdentifier.deviceKey = DeviceIdentifier.deviceUuid.toString() + "-" + DeviceIdentifier.randomCode + "-08";
        DeviceIdentifier.deviceKey = DeviceIdentifier.deviceUuid.toString() + "-" + DeviceIdentifier.randomCode + "-08";
        if (context.getPackageName().endsWith("debug")) {
            DeviceIdentifier.deviceKey = DeviceIdentifier.deviceUuid.toString() + "-" + DeviceIdentifier.randomCode + "-09";
        }
        return DeviceIdentifier.deviceKey;
    }

    /**
     * Reads the whole file, decrypts it with CipherHelper and parses JSON with keys "u" (UUID),
     * "r" (code) and "nd" (fingerprint). The file is accepted when its fingerprint is empty or
     * equals the given one, which must be non-null. Returns true only when persist is set and the
     * values pass, after copying them into preferences and rewriting the file. A bad UUID, bad
     * JSON or any other exception gives false.
     */
    public static boolean restoreFromFile(final String path, final Context context, final String fingerprint, final boolean persist) {
        if (path == null) {
            return false;
        }
        FileInputStream stream = null;
        try {
            final File file = FilePaths.toFile(path);
            if (!file.exists()) {
                return false;
            }
            final byte[] content = new byte[(int)file.length()];
            stream = new FileInputStream(file);
            stream.read(content);
            // The file holds the Base64 text written by writeIdFile, read back here with the
            // platform charset.
            final String encrypted = new String(content);
            if (!TextUtils.isEmpty(encrypted)) {
                final String decrypted = CipherHelper.decryptBase64(encrypted);
                final JSONObject jsonObject = new JSONObject(decrypted);
                final String storedFingerprint = jsonObject.optString("nd");
                // An empty stored fingerprint matches any device.
                if (TextUtils.isEmpty(storedFingerprint) || fingerprint.equals(storedFingerprint)) {
                    // deviceUuid and randomCode are assigned before the code check, so they stay
                    // overwritten even when the method then returns false.
                    DeviceIdentifier.deviceUuid = UUID.fromString(jsonObject.optString("u"));
                    DeviceIdentifier.randomCode = jsonObject.optInt("r");
                    // Codes below 100000 are refused, including the 0 that optInt returns for a
                    // missing "r". This matches the lower bound of generated codes.
                    if (DeviceIdentifier.randomCode < 100000) {
                        return false;
                    }
                    if (DeviceIdentifier.deviceUuid != null && persist) {
                        final SharedPreferences.Editor edit = context.getSharedPreferences("device_id2.xml", 0).edit();
                        edit.putInt("device_ran", DeviceIdentifier.randomCode);
                        edit.putString("device_id", DeviceIdentifier.deviceUuid.toString());
                        edit.commit();
                        // Rewrites the file with the stored fingerprint, which may be empty, not
                        // with the current one.
                        writeIdFile(storedFingerprint);
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * Adopts a key in the getDeviceId format. For a 46-character key "<36-char uuid>-482913-08",
     * s.length()-10 is 36, which yields the UUID, and characters 37 to 42 yield 482913. This
     * assumes exactly six code digits and a two-character suffix; other shapes make
     * UUID.fromString or Integer.valueOf throw. The values are saved to preferences and to the
     * file with the current fingerprint, and the cached key is cleared.
     */
    public static void importDeviceId(final Context context, final String s) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("device_id2.xml", 0);
        DeviceIdentifier.deviceUuid = UUID.fromString(s.substring(0, s.length() - 10));
        DeviceIdentifier.randomCode = Integer.valueOf(s.substring(s.length() - 9, s.length() - 3));
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("device_ran", DeviceIdentifier.randomCode);
        edit.putString("device_id", DeviceIdentifier.deviceUuid.toString());
        edit.commit();
        writeIdFile(buildFingerprint(context));
        DeviceIdentifier.deviceKey = null;
    }

    /**
     * The check is made twice, with the lock on DeviceIdentifier.class. This is the same monitor
     * that the static synchronized getDeviceId holds, so its call in here simply re-enters the
     * lock.
     */
    public static void ensureDeviceId(final Context context) {
        if (DeviceIdentifier.deviceUuid != null) {
            return;
        }
        synchronized (DeviceIdentifier.class) {
            if (DeviceIdentifier.deviceUuid != null) {
                return;
            }
            final SharedPreferences sharedPreferences = context.getSharedPreferences("device_id2.xml", 0);
            final String string = sharedPreferences.getString("device_id", null);
            DeviceIdentifier.randomCode = sharedPreferences.getInt("device_ran", 0);
            // Preferences win only when both the UUID and a non-zero code are present. Otherwise
            // the code read here is replaced later, either by the file or by a new draw.
            if (!TextUtils.isEmpty((CharSequence)string) && DeviceIdentifier.randomCode != 0) {
                DeviceIdentifier.deviceUuid = UUID.fromString(string);
                return;
            }
            // Computed once and used both to match the file and as the "nd" value when a new id is
            // written.
            final String buildFingerprint = buildFingerprint(context);
            // A true result means the file supplied the id and has already saved it to
            // preferences.
            if (restoreFromFile(DeviceIdentifier.uuidFilePath, context, buildFingerprint, true)) {
                return;
            }
            final String string2 = Settings.Secure.getString(context.getContentResolver(), "android_id");
            try {
                // android_id is used unless it is empty or equal to one specific fixed value,
                // which is treated as unusable.
                if (!TextUtils.isEmpty((CharSequence)string2) && !"9774d56d682e549c".equals(string2)) {
                    DeviceIdentifier.deviceUuid = UUID.nameUUIDFromBytes(string2.getBytes("utf8"));
                }
                else {
                    String s = null;
                    try {
                        s = NetworkUtil.readDeviceCode();
                    }
                    catch (Exception ex) {}
                    // A device code that is null or starts with "KY" is not used, and generateUuid
                    // decides instead.
                    if (s != null && !s.startsWith("KY")) {
                        DeviceIdentifier.deviceUuid = UUID.nameUUIDFromBytes(s.getBytes("utf8"));
                    }
                    else {
                        DeviceIdentifier.deviceUuid = generateUuid(context);
                    }
                }
            }
            catch (UnsupportedEncodingException ex2) {
                // same choice again with the platform charset
                if (!TextUtils.isEmpty((CharSequence)string2) && !"9774d56d682e549c".equals(string2)) {
                    DeviceIdentifier.deviceUuid = UUID.nameUUIDFromBytes(string2.getBytes());
                }
                else {
                    String s = null;
                    try {
                        s = NetworkUtil.readDeviceCode();
                    }
                    catch (Exception ex3) {}
                    if (s != null && !s.startsWith("KY")) {
                        DeviceIdentifier.deviceUuid = UUID.nameUUIDFromBytes(s.getBytes());
                    }
                    else {
                        DeviceIdentifier.deviceUuid = generateUuid(context);
                    }
                }
            }
            // Random is seeded with the current time. nextInt(899999) gives 0..899998, so the code
            // is 100000..999998 and always has six digits, which importDeviceId's fixed offsets
            // rely on.
            DeviceIdentifier.randomCode = new Random(System.currentTimeMillis()).nextInt(899999) + 100000;
            // Both values are committed before the file is written, so the preferences path
            // succeeds on the next start even if the file write fails.
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("device_ran", DeviceIdentifier.randomCode);
            edit.putString("device_id", DeviceIdentifier.deviceUuid.toString());
            edit.commit();
            writeIdFile(buildFingerprint);
        }
    }

    /**
     * Serialises deviceUuid, the given fingerprint and randomCode (under both "r" and "p") as
     * JSON, encrypts it to Base64 and writes it to uuidFilePath. Does nothing when deviceUuid is
     * null and skips the write when no path is set. Write errors are printed and swallowed. The
     * keys must stay in step with restoreFromFile.
     */
    public static void writeIdFile(final String s) {
        if (DeviceIdentifier.deviceUuid == null) {
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u", (Object)DeviceIdentifier.deviceUuid.toString());
            jsonObject.put("nd", (Object)s);
            jsonObject.put("r", DeviceIdentifier.randomCode);
            jsonObject.put("p", DeviceIdentifier.randomCode);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        final String encryptToBase64 = CipherHelper.encryptToBase64(jsonObject.toString());
        if (DeviceIdentifier.uuidFilePath != null) {
            OutputStream openOutputStream = null;
            try {
                openOutputStream = FileUtils2.openOutputStream(FilePaths.toFile(DeviceIdentifier.uuidFilePath));
                openOutputStream.write(encryptToBase64.getBytes());
            }
            catch (Exception ex3) {
                ex3.printStackTrace();
            }
            finally {
                if (openOutputStream != null) {
                    try {
                        openOutputStream.flush();
                        openOutputStream.close();
                    }
                    catch (IOException ex5) {
                        ex5.printStackTrace();
                    }
                }
            }
        }
    }
}
