/*
 * Static helpers with no state of their own, most of which reach the application through
 * AppContext: AppContext.app for resources, locale and preferences, and AppContext.currentActivity
 * for starting screens. Language names such as "Chinese_CN" pass through toLanguageCode and
 * getCountryCode into parseLocale, and setAppLocale then applies the result to a context's
 * resources. Category numbers 0 to 7 are shared by getCategoryPath, getFileCategory and
 * getCategoryNameResId, so the three switches must stay in step. Zip support pairs zipFiles with
 * the recursive addFileToZip, and unzip with extractZipEntry and ensureDirectory. Other helpers
 * build dialogs, open or share files through getFileUri, read EXIF rotation, start icon and
 * thumbnail loads on the thread pool, scrape link previews with jsoup and encrypt with AES.
 */
package app.util.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.boot.AppContext;
import app.chat.store.CardRecord;
import app.circle.model.Circle;
import app.circle.model.Comment;
import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.loader.icon.IconTag;
import app.loader.icon.IconTask;
import app.loader.thumbnail.ThumbnailTag;
import app.loader.thumbnail.ThumbnailTask;
import app.net.HttpError;
import app.net.ServerConfig;
import app.core.main.module.net.callback.ResponseCallback2;
import app.permission.ApkInstaller;
import app.storage.StorageManager2;
import app.text.StringUtils2;
import app.ui.message.MessageActionCallback;
import app.ui.message.MessageMenuListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.web.WebActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.input.SetLinkPasswordDialog;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.dialog.setting.AuthSdcardDialog;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.webrtc.IceCandidate;

public class AppUtil {

    /**
     * Acts only on a view that is not yet visible, so a second call while it is shown does
     * nothing. The animation starts one full view height below its place (from-Y 1.0 relative to
     * itself) and slides to 0 over duration milliseconds.
     */
    public static void slideInView(View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
            slideUpAnimation.setDuration(duration);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(slideUpAnimation);
        }
    }

    /**
     * Mirror of slideInView: it slides from rest to one view height down. The view is set GONE
     * before the animation starts, so a repeated call returns at once through the visibility
     * check.
     */
    public static void slideOutView(View view, long duration) {
        if (view.getVisibility() == View.VISIBLE) {
            TranslateAnimation hiddenSlideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
            hiddenSlideAnimation.setDuration(duration);
            view.setVisibility(View.GONE);
            view.startAnimation(hiddenSlideAnimation);
        }
    }

    /**
     * The subtractions yield 90, 180 and 270 for ROTATE_90, ROTATE_180 and ROTATE_270, the same
     * angles getExifRotationDegrees returns. Any other tag, a missing tag, or an IOException while
     * reading (only printed) gives 0.
     */
    public static int readExifRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int e = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
            switch (e) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 360 - 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 360 - 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 360 - 90;
                    break;
                default:
                    rotation = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Only "Chinese" (TW), "Chinese_CN" (CN) and "Portuguese" (BR) carry a country. Every other
     * listed name and any unknown name give "". A null name throws NullPointerException from the
     * string switch.
     */
    public static String getCountryCode(String lang) {
        String code = "";
        switch (lang) {
            case "English":
                break;
            case "Chinese":
                code = "TW";
                break;
            case "Chinese_CN":
                code = "CN";
                break;
            case "Arabic":
                break;
            case "Hindi":
                break;
            case "Japan":
                break;
            case "Thailand":
                break;
            case "Myanmar":
                break;
            case "Myanmar_Un":
                break;
            case "Indonesia":
                break;
            case "Spanish":
                break;
            case "Farsi":
                break;
            case "Portuguese":
                code = "BR";
                break;
            case "Russian":
                break;
            case "":
                break;
        }

        return code;
    }

    /**
     * Unknown names fall back to "en", but the empty name maps to "". parseLocale reads that empty
     * code as "no locale". Both Chinese entries give "zh" and both Myanmar entries give "my", so
     * only getCountryCode tells the Chinese ones apart.
     */
    public static String toLanguageCode(String lang) {
        String code = "";
        switch (lang) {
            case "English":
                code = "en";
                break;
            case "Chinese":
                code = "zh";
                break;
            case "Chinese_CN":
                code = "zh";
                break;
            case "Arabic":
                code = "ar";
                break;
            case "Hindi":
                code = "hi";
                break;
            case "Japan":
                code = "ja";
                break;
            case "Thailand":
                code = "th";
                break;
            case "Myanmar":
                code = "my";
                break;
            case "Myanmar_Un":
                code = "my";
                break;
            case "Indonesia":
                code = "in";
                break;
            case "Spanish":
                code = "es";
                break;
            case "Farsi":
                code = "fa";
                break;
            case "Portuguese":
                code = "pt";
                break;
            case "Russian":
                code = "ru";
                break;
            case "":
                code = "";
                break;
            default:
                code = "en";
                break;
        }

        return code;
    }

    /**
     * Maps category 0..7 to the matching StorageManager2 directory. Any other value returns null,
     * so callers must check before using the path.
     */
    public static String getCategoryPath(int category) {
        String path;
        switch (category) {
            case 0:
                path = StorageManager2.getInstance().getAppDir();
                break;
            case 1:
                path = StorageManager2.getInstance().getPhotoDir();
                break;
            case 2:
                path = StorageManager2.getInstance().getVideoDir();
                break;
            case 3:
                path = StorageManager2.getInstance().getMusicDir();
                break;
            case 4:
                path = StorageManager2.getInstance().getDocumentDir();
                break;
            case 5:
                path = StorageManager2.getInstance().getZipDir();
                break;
            case 6:
                path = StorageManager2.getInstance().getFolderDir();
                break;
            case 7:
                path = StorageManager2.getInstance().getMiscDir();
                break;
            default:
                path = null;
                break;
        }
        return path;
    }

    /**
     * 图片按角度旋转。
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {

        // A zero angle returns the same instance. Any other angle makes a new full-size bitmap
        // without filtering. The input is not recycled here, so the caller still owns it.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            return rotatedBitmap;
        }
        return bitmap;
    }

    /**
     * Tests plain string prefixes in a fixed order: app, photo, video, music, document, zip,
     * folder, misc. The first match wins, so if one directory is a prefix of another, the one
     * listed earlier decides. A path under none of them falls back to 7, the same value a misc
     * match gives.
     */
    public static int getFileCategory(String originalFilePath) {
        StorageManager2 staticReference = StorageManager2.getInstance();
        int fileCategory = 7;
        if (originalFilePath.startsWith(staticReference.getAppDir())) {
            fileCategory = 0;
        } else if (originalFilePath.startsWith(staticReference.getPhotoDir())) {
            fileCategory = 1;
        } else if (originalFilePath.startsWith(staticReference.getVideoDir())) {
            fileCategory = 2;
        } else if (originalFilePath.startsWith(staticReference.getMusicDir())) {
            fileCategory = 3;
        } else if (originalFilePath.startsWith(staticReference.getDocumentDir())) {
            fileCategory = 4;
        } else if (originalFilePath.startsWith(staticReference.getZipDir())) {
            fileCategory = 5;
        } else if (originalFilePath.startsWith(staticReference.getFolderDir())) {
            fileCategory = 6;
        } else if (originalFilePath.startsWith(staticReference.getMiscDir())) {
            fileCategory = 7;
        }
        return fileCategory;
    }

    /**
     * Each top-level item is added at the archive root (empty prefix), so a folder keeps its own
     * name as the first path segment. The first false from addFileToZip returns false at once. The
     * finally block still finishes and closes the stream, which can leave a partial archive at
     * dest. An IOException propagates after the close.
     */
    public static boolean zipFiles(Collection<File> filePaths, File dest) throws IOException {
        ZipOutputStream outputStream = null;
        boolean result = true;
        try {
            outputStream = new ZipOutputStream(new FileOutputStream(dest));
            for (File filePath : filePaths) {
                if (addFileToZip(filePath, "", outputStream, null)) {
                    result = true;
                } else {
                    result = false;
                    return result;
                }
            }
        } finally {
            if (outputStream != null) {
                outputStream.finish();
                outputStream.close();
            }
        }
        return result;
    }

    /**
     * null, "" and strings made only of Character.isWhitespace characters count as blank. For
     * example, " \t" gives true and " a " gives false.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        } else {
            int len = str.length();
            for (int index=0; index<len; index++) {
                char c = str.charAt(index);
                if (!Character.isWhitespace(c)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static  boolean isUrl(String url) {
        return url != null && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("www."));
    }

    /**
     * Both online params must use parseDateTime's "yyyy-MM-dd HH:mm:ss" format. The test is strict
     * at both ends. An unparsable value becomes 0, so a bad start opens the window from the epoch
     * and a bad end keeps the method false.
     */
    public static boolean isInTimeWindow(){
        String startDate = AppHelper.getOnlineParam("start");
        String endDate = AppHelper.getOnlineParam("end");
        long startTime = parseDateTime(startDate);
        long endTime = parseDateTime(endDate);
        long nowTime = new Date().getTime();
        if(nowTime > startTime && nowTime < endTime){
            return true;
        }else{
            return false;
        }
    }

    // True when the stored release date is not today's date.
    public static boolean isReleaseTimeNotToday() {
        // The stored value must match this exact yyyy-MM-dd text in the device's default time
        // zone, or every day counts as "not today".
        return !AppContext.app.getSharedPreferences("RELEASETIME", Context.MODE_PRIVATE)
                .getString("ReleaseTime", "2017-04-08")
                .equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /**
     * Returns epoch milliseconds, read in the default time zone. A ParseException returns 0, which
     * callers cannot tell apart from the epoch itself.
     */
    public static long parseDateTime(String longDate) {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date date = sdf.parse(longDate);

            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Message types 1 through 5 inclusive count as file messages. A missing type field defaults to
     * 0 and so does not count.
     */
    public static boolean isFileMessage(ImMessage message) {
        int type = message.getInt("z_msg_type", 0);
        return type == 1
                || type == 2
                || type == 3
                || type == 4
                || type == 5;
    }

    /**
     * The id is stored as a string. A missing field yields "-1", and any parse failure also yields
     * -1, so -1 means "no download id" in both cases.
     */
    public static long getDownloadId(ImMessage message) {
        try {
            String _id = message.getString("z_msg_down_id", String.valueOf(-1L));
            return Long.parseLong(_id);
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Changes the live Configuration of this context's Resources and pushes it with
     * updateConfiguration. Only resources loaded after the call see the new locale; views already
     * inflated keep their text.
     */
    public static void setAppLocale(Context context, Locale locale) {
        String message = "updateAppLanguage to :" + locale;

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        res.updateConfiguration(conf, dm);
    }

    public static boolean isChineseLocale() {
        // On Nougat and above the first entry of the LocaleList is used; older versions read the
        // single locale field. endsWith("zh") matches the plain language code "zh".
        Locale locale = VersionUtil.isNougatOrAbove() ? AppContext.app.getResources().getConfiguration().getLocales().get(0) : AppContext.app.getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("zh");
    }


    /**
     * Picks the locale the same way isChineseLocale does.
     */
    public static Locale getSystemLocale() {
        if (VersionUtil.isNougatOrAbove()) {
            return AppContext.app.getResources().getConfiguration().getLocales().get(0);
        }

        return AppContext.app.getResources().getConfiguration().locale;
    }

    public static Locale getCurrentLocale() {
        // Unlike getSystemLocale, this reads the single-locale field on every version.
        return AppContext.app.getResources().getConfiguration().locale;
    }

    /**
     * Takes the same language names as toLanguageCode. The empty name and any unknown name keep
     * the "follow system" label.
     */
    public static int getLanguageNameResId(String language) {
        int resId = R.string.setlanguage_follow_system;
        switch (language) {
            case "English":
                resId = R.string.setlanguage_lang_en;
                break;
            case "Chinese":
                resId = R.string.setlanguage_lang_zh;
                break;
            case "Chinese_CN":
                resId = R.string.setlanguage_lang_zhcn;
                break;
            case "Arabic":
                resId = R.string.setlanguage_lang_ar;
                break;
            case "Hindi":
                resId = R.string.setlanguage_lang_hi;
                break;
            case "Japan":
                resId = R.string.setlanguage_lang_jp;
                break;
            case "Thailand":
                resId = R.string.setlanguage_lang_th;
                break;
            case "Myanmar":
                resId = R.string.setlanguage_lang_my;
                break;
            case "Myanmar_Un":
                resId = R.string.setlanguage_lang_myun;
                break;
            case "Indonesia":
                resId = R.string.setlanguage_lang_in;
                break;
            case "Spanish":
                resId = R.string.setlanguage_lang_sp;
                break;
            case "Farsi":
                resId = R.string.setlanguage_lang_fa;
                break;
            case "Portuguese":
                resId = R.string.setlanguage_lang_pt_br;
                break;
            case "Russian":
                resId = R.string.setlanguage_lang_ru;
                break;
            case "":
                break;
        }
        return resId;
    }

    /**
     * Only a name that maps to an empty language code, the empty name, returns null; unknown names
     * still become "en". For example, "Chinese_CN" gives Locale("zh","CN") and "Farsi" gives
     * Locale("fa","").
     */
    public static Locale parseLocale(String lang) {
        String language = AppUtil.toLanguageCode(lang);
        String country = AppUtil.getCountryCode(lang);
        if (TextUtils.isEmpty(language)) {
            return null;
        } else {
            return new Locale(language, country);
        }
    }

    /**
     * Builds an Android resource-qualifier style tag. Locale("zh","TW") gives "zh-rTW", and a
     * locale with no country gives just its language, for example "en".
     */
    public static String toLocaleTag(Locale locale) {
        String tag = locale.getLanguage();
        String country = locale.getCountry();
        if (TextUtils.isEmpty(country)) {
            country = "";
        } else {
            country = "-r" + country;
        }
        tag += country;
        return tag;
    }

    public static int getColor2(int colorRes) {
        // Resolves against the application resources rather than an activity, so no activity theme
        // is applied.
        return getAppResources().getColor(colorRes);
    }

    public static Drawable getDrawable2(int resId) {
        return getAppResources().getDrawable(resId, null);
    }

    public static Resources getAppResources() {
        return AppContext.app.getResources();
    }

    public static String getStringOrEmpty(int resId) {
        // Valid resource ids are positive, so 0 or a negative id returns "" without any lookup.
        return resId > 0 ? getAppResources().getString(resId) : "";
    }

    /**
     * Output is an 8-digit date, an underscore, hours and minutes, an underscore, then seconds,
     * with no spaces or colons. A new formatter is made per call because SimpleDateFormat is not
     * thread-safe.
     */
    public static String formatTimestamp(long timestamp) {
        final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd_HHmm_ss", Locale.getDefault());
        return SDF.format(new Date(timestamp));
    }

    /**
     * txIcon's tag may hold an IconTag whose taskRef points at the load bound to that view. When
     * that task targets the same path, nothing new starts. When the path differs, the old task is
     * cancelled and a new one begins. Tasks run on THREAD_POOL_EXECUTOR, so loads for different
     * views proceed in parallel.
     */
    public static void loadIcon(String path, TextView titleTV, TextView txIcon) {
        IconTask iconTask = null;
        if (txIcon != null) {
            Object tag = txIcon.getTag();
            if (tag != null && tag.getClass() == IconTag.class) {
                iconTask = ((IconTag) tag).taskRef.get();
            }
        }
        boolean startLoad = true;
        if (iconTask != null) {
            if (!iconTask.path.equals(path)) {
                iconTask.cancel(true);
                iconTask = null;
            } else {
                startLoad = false;
            }
        }
        if (startLoad) {
            try {
                new IconTask(path, titleTV, txIcon).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same reuse-or-cancel logic as loadIcon, but the ThumbnailTag is read from titleTV's tag, not
     * from imgThumb.
     */
    public static void loadThumbnail(String path, TextView titleTV, TextView imgThumb) {
        ThumbnailTask thumbnailTask = null;
        if (titleTV != null) {
            Object tag = titleTV.getTag();
            if (tag != null && tag.getClass() == ThumbnailTag.class) {
                thumbnailTask = ((ThumbnailTag) tag).taskRef.get();
            }
        }
        boolean startLoad = true;
        if (thumbnailTask != null) {
            if (!thumbnailTask.path.equals(path)) {
                thumbnailTask.cancel(true);
                thumbnailTask = null;
            } else {
                startLoad = false;
            }
        }
        if (startLoad) {
            try {
                new ThumbnailTask(path, titleTV, imgThumb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an ACTION_SEND for any type and lists the activities that accept it. It picks the
     * first one whose package or class name contains "bluetooth" and whose application info can be
     * read. When none qualifies, nothing starts.
     */
    public static void shareToBluetooth(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        boolean lookupApp = false;
        PackageManager pm = context.getPackageManager();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(new File(path)));
        List<ResolveInfo> otherApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.packageName.toLowerCase().contains("bluetooth") || otherApp.activityInfo.name.toLowerCase().contains("bluetooth")) {
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = pm.getApplicationInfo(otherApp.activityInfo.packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (applicationInfo == null) {
                    continue;
                }
                // Only a system app that was not updated is used.
                boolean b = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                        && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if(!b){
                    continue;
                }
                lookupApp = true;
                // Pinning the component sends the intent straight to the chosen app instead of
                // showing a chooser.
                intent.setClassName(otherApp.activityInfo.packageName, otherApp.activityInfo.name);
                break;
            }
        }
        if (!lookupApp) {
            return;
        }
        context.startActivity(intent);
    }

    public static void showSdcardAuthDialog(Activity context, View.OnClickListener listener) {
        AuthSdcardDialog.Builder builder = new AuthSdcardDialog.Builder(context);
        builder.setTitle(R.string.selectsdcard_dialog_sdcard_authorize);
        // Cannot be dismissed by back or an outside tap, so the user must press one of the two
        // buttons. Only the authorize button runs the listener.
        builder.cancelable = false;
        builder.setLeftButton(R.string.comm_cancel, null);
        builder.setRightButton(R.string.selectsdcard_dialog_authorize, listener);
        new AuthSdcardDialog(builder).show();
    }

    /**
     * Shows a cancelable confirmation and returns it so callers can dismiss it later. Only the
     * confirm button runs the listener.
     */
    public static MessageDialog showDeleteDialog(Activity activity, View.OnClickListener listener) {
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(activity);
        builder.setTitle(R.string.comm_delete);
        builder.setMessageResource(R.string.localfile_sure_delete);
        builder.subMessage = activity.getString(R.string.localfile_sure_delete_tip);
        builder.subMessageTextColor = R.color.localfile_dialog_delete_tip;
        builder.subMessageThumb = R.mipmap.ic_dialog_deletefile;
        builder.setLeftButton(R.string.comm_cancel, null);//设置取消监听，
        builder.setRightButton(R.string.comm_sure, listener);//设置确定监听
        builder.cancelable = true;
        MessageDialog dialog = builder.create();
        dialog.show();//builder的create方法中构建了dialog，show是展示dialog不可少的
        return dialog;
    }

    /**
     * Same settings as createProgressDialog, but the dialog is shown before it is returned.
     */
    public static DmProgressDialog showProgressDialog(Activity context, int resId, boolean cancelable) {
        DmProgressDialog.ProgressBuilder builder = new DmProgressDialog.ProgressBuilder(context);
        builder.message = resId;
        builder.cancelable = cancelable;
        DmProgressDialog dialog = new DmProgressDialog(builder);
        dialog.show();
        return dialog;
    }

    /**
     * Returns the dialog without showing it, so the caller decides when to call show().
     */
    public static DmProgressDialog createProgressDialog(Activity context, int resId, boolean cancelable) {
        DmProgressDialog.ProgressBuilder builder = new DmProgressDialog.ProgressBuilder(context);
        builder.message = resId;
        builder.cancelable = cancelable;
        DmProgressDialog dialog = new DmProgressDialog(builder);
        return dialog;
    }

    /**
     * Spaces are removed first, then each pair of characters is parsed as base-16 and cast to a
     * byte. For example, "0A FF" becomes "0AFF" and then {10, -1}. An odd trailing character is
     * ignored, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String value) {
        if (value == null) {
            return null;
        }
        value = value.replace(" ", "");
        int len = value.length();
        int bytesLength = len / 2;
        byte[] bytes = new byte[bytesLength];
        for (int i = 0; i < bytesLength; i++) {
            int index = i * 2;
            bytes[i] = (byte) Integer.parseInt(value.substring(index, index + 1) + value.substring(index + 1, index + 1 + 1), 16);
        }
        return bytes;
    }

    /**
     * Sends a PUT and ignores both outcomes. For example, transcode 12 and status 1 add
     * "?transcode=12&status=1" to the service path.
     */
    public static void reportTranscodeStatus(int transcode, int status) {
        String urlString = ServerConfig.service + "/zgchat/transfer/transcode?transcode=%s&status=%d";
        urlString =String.format(urlString, transcode, status);
        AppHelper.putRequest(urlString, null, new ResponseCallback2() {
            @Override
            public void onSuccess(Object data, int responseCode) {
                String name = (String)data;

            }

            @Override
            public void onFailure(HttpError error, Exception e, int responseCode) {

            }
        });
    }

    /**
     * Encrypts the UTF-8 bytes with AES/CBC/PKCS5Padding using the caller's key and IV, which must
     * be 16 bytes, and returns single-line Base64 (NO_WRAP). If cipher setup or doFinal fails,
     * encrypted stays null, the encode step then fails in the outer catch, and the method returns
     * null.
     */
    public static String encryptAes(String content, SecretKeySpec skeySpec, byte[]iv){
        String encryptedData = null;
        try{
            byte[] contentBytes = content.getBytes("utf-8");

            Cipher cipher = null;
            byte[] encrypted = null;

            try {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
                encrypted = cipher.doFinal(contentBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            encryptedData = Base64.encodeToString(encrypted, Base64.NO_WRAP);

        }catch(Exception e){
            e.printStackTrace();
        }

        return encryptedData;
    }

    /**
     * The external viewer is used only when one resolves and the caller allows it. Otherwise the
     * URL goes to WebActivity under "extra_url". Both paths need AppContext.currentActivity to be
     * set.
     */
    public static void openUrl(String url, boolean canOpenWithOtherBrowsers) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(AppContext.getPackageManager()) != null
                && canOpenWithOtherBrowsers) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.currentActivity.startActivityWithNoAnim(intent);
        } else {
            Intent intent2 = new Intent(AppContext.currentActivity, WebActivity.class);
            intent2.putExtra("extra_url", url);
            AppContext.currentActivity.startActivity(intent2);
        }
    }

    /**
     * The message is four labelled lines (name, parent folder, modified time as yyyy-MM-dd HH:mm,
     * formatted size) separated by blank lines and aligned to the start edge.
     */
    public static void showFileDetailDialog(Activity activity, File file){
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(activity);
        builder.setTitle(R.string.comm_detail);
        builder.message = getStringOrEmpty(R.string.detail_dialog_name)
                .concat(file.getName())
                .concat("\n\n")
                .concat(getStringOrEmpty(R.string.detail_dialog_path))
                .concat(file.getParentFile().getAbsolutePath())
                .concat("\n\n")
                .concat(getStringOrEmpty(R.string.detail_dialog_date))
                .concat(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified())))
                .concat("\n\n")
                .concat(getStringOrEmpty(R.string.detail_dialog_size))
                + FileUtils2.formatFileSize(file);
        builder.gravity = Gravity.START;
        builder.cancelable = true;
        builder.setMiddleButton(R.string.comm_sure, null);
        MessageDialog msgDialog = builder.create();
        msgDialog.show();
    }

    /**
     * Prefills the field with the current password as decrypted by SettingManager. The dialog
     * cannot be cancelled by back or an outside tap and is returned after show().
     */
    public static SetLinkPasswordDialog showSetLinkPasswordDialog(Activity activity){
        SetLinkPasswordDialog.SetLinkPasswordParams builder = new SetLinkPasswordDialog.SetLinkPasswordParams(activity);
        builder.setTitle(R.string.setting_setlinkpassword_dialog_title);
        builder.hintResId = R.string.setting_setlinkpassword_dialog_hint;
        builder.setLeftButton(R.string.comm_cancel, null);
        builder.setRightButton(R.string.comm_sure, null);
        builder.cancelable = false;
        builder.text = SettingManager.INSTANCE.getDecryptedLinkPassword();

        SetLinkPasswordDialog linkPasswordDialog = new SetLinkPasswordDialog(builder);

        linkPasswordDialog.show();
        return linkPasswordDialog;
    }

    /**
     * Fetches the page, reads one known meta tag, lets a non-empty <title> override the title, and
     * falls back to the first image-like link when no image was found. Only an IOException during
     * the fetch returns null; otherwise a CardRecord comes back, with unfound fields left as "".
     */
    public static CardRecord fetchLinkPreview(String mid, String shareUrl) {
        CardRecord cr = new CardRecord();
        String title = "";
        String description = "";
        String image = "";
        org.jsoup.nodes.Document doc;
        try {
            org.jsoup.helper.HttpConnection connection = (org.jsoup.helper.HttpConnection) VersionUtil.connect(shareUrl);
            org.jsoup.helper.HttpConnection.Request request = (org.jsoup.helper.HttpConnection.Request) connection.request();
            VersionUtil.isTrue(true, "Timeout milliseconds must be 0 (infinite) or greater");
            // The request times out after 8000 ms, so a slow site yields null instead of blocking
            // indefinitely.
            request.timeout(8000);
            doc = connection.get();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Element head = doc.getElementsByTag("head").first();
        VersionUtil.notNull("meta");
        VersionUtil.notEmpty("meta");
        VersionUtil.notNull(head);
        // Only the first meta tag that matches one of the known properties is read.
        Iterator<Element> iterator = VersionUtil.collect(org.jsoup.select.QueryParser.parse("meta"), head).iterator();
        while (iterator.hasNext()) {
            Node element = iterator.next();
            // Checks run in the order description, image, title, url. The description test also
            // accepts name="description", while the other three look only at the property
            // attribute.
            if ("og:description".equalsIgnoreCase(element.attr("property")) || "description".equalsIgnoreCase(element.attr("name"))) {
                description = element.attr("content");
                break;
            }
            if ("og:image".equalsIgnoreCase(element.attr("property")) || "image".equalsIgnoreCase(element.attr("property"))) {
                image = element.attr("content");
                break;
            }
            if ("og:title".equalsIgnoreCase(element.attr("property")) || "title".equalsIgnoreCase(element.attr("property"))) {
                title = element.attr("content");
                break;
            }
            if ("og:url".equalsIgnoreCase(element.attr("property")) || "url".equalsIgnoreCase(element.attr("property"))) {
                element.attr("content");
                break;
            }
        }

        VersionUtil.notEmpty("title");
        String tagName = "title".toLowerCase().trim();
        ArrayList select = VersionUtil.collect(new org.jsoup.select.Evaluator.Tag(tagName), doc);
        // The text of the first <title> element replaces any og:title value read above, but only
        // when it is non-empty.
        if (select.size() > 0) {
            String titlechrome = ((Element) select.get(0)).text();
            if (titlechrome.length() > 0) {
                title = titlechrome;
            }
        }
        if (TextUtils.isEmpty(image)) {
            //如果图片在href
            Elements elements = doc.getElementsByAttributeValueMatching("href", "//.*\\.(jpg|png|ico)");
            if (!elements.isEmpty()) {
                image = elements.first().attr("abs:href");
            } else {
                //如果图片在content
                elements = doc.getElementsByAttributeValueMatching("content", "//.*\\.(jpg|png|ico)");
                if (!elements.isEmpty()) {
                    image = elements.first().attr("abs:content");
                } else {
                    //如果图片在src
                    elements = doc.getElementsByAttributeValueMatching("src", "//.*\\.(jpg|png|ico)");
                    if (!elements.isEmpty()) {
                        image = elements.first().attr("abs:src");
                    }
                }
            }
        }
        cr.description = description;
        cr.url = shareUrl;
        cr.image = image;
        cr.title = title;
        cr.mid = mid;
        return cr;
    }

    /**
     * Uses the keys "label", "id" and "candidate" for the m-line index, the mid and the SDP
     * string. The peer that parses this JSON must use the same names.
     */
    public static JSONObject iceCandidateToJson(IceCandidate candidate) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("label", candidate.sdpMLineIndex);
        json.put("id", candidate.sdpMid);
        json.put("candidate", candidate.sdp);
        return json;
    }

    /**
     * Values outside 0..7 fall back to the apk label, while getCategoryPath returns null for them.
     */
    public static int getCategoryNameResId(int type) {
        switch (type) {
            case 0:
                return R.string.comm_apk;
            case 1:
                return R.string.comm_image;
            case 2:
                return R.string.comm_video;
            case 3:
                return R.string.comm_audio;
            case 4:
                return R.string.comm_document;
            case 5:
                return R.string.comm_zip;
            case 6:
                return R.string.inbox_folder;
            case 7:
                return R.string.inbox_misc;
        }
        return R.string.comm_apk;
    }

    public static Uri getFileUri(File file) {
        Uri fileUri;
        if (!VersionUtil.isNougatOrAbove()) {
            fileUri = Uri.fromFile(file);
        } else {
            fileUri = FileProvider.getUriForFile(AppContext.app, "com.brivanix.zapyago.fileprovider", file);
        }
        return fileUri;
    }

    /**
     * classIndex 2 inflates the menu with a delete item and 3 the one without; any other value
     * shows a menu with no items. The listener receives both the circle and the comment.
     */
    public static void showPopupMenu(Context context, final MessageActionCallback messageActionCallback, final Circle messages, final Comment commentMessage, View bt, int classIndex) {
        PopupMenu popupMenu = new PopupMenu(context, bt);
        if(classIndex == 2){
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_has_delete, popupMenu.getMenu());
        }else if(classIndex == 3){
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_no_delete, popupMenu.getMenu());
        }
        MessageMenuListener listener = new MessageMenuListener(messageActionCallback, messages, commentMessage);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    public static void openFile(File file) {
        // A missing file shows a toast and stops before any URI is built.
        if (!file.exists()) {
            VersionUtil.showToast(R.string.comm_file_not_exits);
            return;
        }

        Uri builtUri = getFileUri(file);

        String extension = "";
        // The extension is the text after the last dot, so "a.tar.gz" gives "gz". Directories and
        // names without a dot use "" for the lookup.
        if (file.isFile()) {
            String fileName = file.getName();
            int i = fileName.lastIndexOf('.');
            extension = i == -1 ? "" : fileName.substring(i + 1);
        }
        String mime = FileUtils2.mimeTypes.get(extension.toLowerCase(Locale.getDefault()));

        Intent it = new Intent(Intent.ACTION_VIEW);
        if (!VersionUtil.isNougatOrAbove()) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // From Nougat on the URI is a content URI, so the viewer needs the read grant to open
            // it.
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        it.setDataAndType(builtUri, mime);

        // Checking resolveActivity first avoids ActivityNotFoundException and shows a tip instead.
        // When no current activity exists, nothing opens.
        if (it.resolveActivity(AppContext.getPackageManager()) != null) {
            BaseActivity activity = AppContext.currentActivity;
            if (activity != null) {
                activity.startActivityWithNoAnim(it);
            }
        } else {
            VersionUtil.showTip(R.string.comm_no_app_to_open_file);
        }
    }

    public static void openFilePath(String filepath) {
        openFile(new File(filepath));
    }

    /**
     * Returns 0 without reading EXIF when the file is missing. An unreadable file, a missing tag
     * (default -1) or any other orientation also gives 0. Otherwise it returns the clockwise
     * angle: 90, 180 or 270.
     */
    public static int getExifRotationDegrees(String filePath){
        File f = new File(filePath);
        if (!f.exists()) {
            return 0;
        }

        int rotation = 0;
        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt("Orientation", -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                }
            }
        }

        return rotation;
    }

    /**
     * Tests the window's FLAG_FULLSCREEN bit.
     */
    public static boolean isFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @TargetApi(19)
    public static boolean isTranslucentStatusBar(Activity activity) {
        // Tests the window's FLAG_TRANSLUCENT_STATUS bit, which needs API 19.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static void openPlayStoreLink(String appPackageName) {
        // Builds the store details page for the package and lets openUrl hand it to an external
        // viewer when one resolves.
        openUrl("http://play.google.com/store/apps/details?id=" + appPackageName, true);
    }

    public static void openAppMarket() {
        String appPackageName = ApkInstaller.getAppPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager mPackageManager = AppContext.getPackageManager();
        List<ResolveInfo> resInfoList = mPackageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ApplicationInfo googlePlayInfo = null;
        String googlePlayPKG = "";
        if (resInfoList != null && resInfoList.size() > 0) {
            for (ResolveInfo info : resInfoList) {
                String pkgName = info.activityInfo.packageName;
                if (pkgName.contains("com.android")) {
                    googlePlayPKG = pkgName;
                    try {
                        googlePlayInfo = mPackageManager.getApplicationInfo(googlePlayPKG, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        break;
                    }
                    if (googlePlayInfo != null) {
                        intent.setClassName(googlePlayPKG, info.activityInfo.name);
                        break;
                    }
                }
            }
        }
        if (googlePlayInfo != null) {
            try {
                AppContext.currentActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Go to GP to download app directory
                openPlayStoreLink(appPackageName);
            }
        } else {
            openPlayStoreLink(appPackageName);
        }
    }

    public static List<File> unzip(String zipPath, String outputDir) throws IOException {
        // Returns null without opening anything when either path is null or blank.
        File zipSourceFile = isBlank(zipPath) ? null : new File(zipPath);
        File outputDirFile = isBlank(outputDir) ? null : new File(outputDir);
        if (zipSourceFile == null || outputDirFile == null) return null;

        List<File> list = new ArrayList<>();
        ZipFile zipFile = new ZipFile(zipSourceFile);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();

        try {
            String folder = null;
            if (isBlank(folder)) {
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    // Backslashes are turned into slashes first, so an entry named "..\\x" is also
                    // caught by the "../" test and skipped.
                    String entryName = zipEntry.getName().replace("\\", "/");
                    if (entryName.contains("../")) {
                        Log.e("ZipUtils", "entryName: " + entryName + " is dangerous!");
                        continue;
                    }

                    // A false result stops extraction. The list still holds every file added so
                    // far, including the entry that failed. The ZipFile is closed in finally, and
                    // an IOException propagates.
                    if (!extractZipEntry(outputDirFile, list, zipFile, zipEntry, entryName)) {
                        break;
                    }
                }
            } else {
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    String entryName = zipEntry.getName().replace("\\", "/");
                    if (entryName.contains("../")) {
                        Log.e("ZipUtils", "entryName: " + entryName + " is dangerous!");
                        continue;
                    }
                    if (!entryName.contains(folder)) {
                        continue;
                    }

                    if (!extractZipEntry(outputDirFile, list, zipFile, zipEntry, entryName)) {
                        break;
                    }
                }
            }

        } finally {
            zipFile.close();
        }

        return list;
    }

    /**
     * The target is added to the list before any check, so callers get it even on failure. A
     * directory entry only needs ensureDirectory to succeed. A file entry needs either an existing
     * regular file or a parent directory in which the file can be created. The content is then
     * copied over in full, replacing any existing data.
     */
    public static boolean extractZipEntry(File mOutputDirFile, List<File> list, ZipFile zipFile, ZipEntry zipEntry, String entryName) throws IOException {
        File f = new File(mOutputDirFile, entryName);
        list.add(f);
        boolean isMkDirSuccess = true;
        if (zipEntry.isDirectory()) {
            return ensureDirectory(f);
        } else {
            if (f.exists()) {
                isMkDirSuccess = f.isFile();
            } else if (ensureDirectory(f.getParentFile())) {
                try {
                    isMkDirSuccess = f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    isMkDirSuccess = false;
                }
            } else {
                isMkDirSuccess = false;
            }

            if (!isMkDirSuccess) {
                return false;
            }

            InputStream in = null;
            OutputStream out = null;

            try
            {
                in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                out = new BufferedOutputStream(new FileOutputStream(f));

                // Copies in 8 KB blocks until read returns -1, and closes both streams in finally.
                byte[] b = new byte[8192];
                int len;
                while ((len = in.read(b)) != -1)
                {
                    out.write(b, 0, len);
                }

            } finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
        }
        return true;
    }

    /**
     * null returns false. An existing path succeeds only if it is a directory, so an existing
     * regular file fails. Otherwise mkdirs creates the whole chain and returns its result.
     */
    public static boolean ensureDirectory(File file) {
        boolean isMkDirSuccess = true;
        if (file != null) {
            if (file.exists()) {
                isMkDirSuccess = file.isDirectory();
            } else {
                isMkDirSuccess = file.mkdirs();
            }
        } else {
            isMkDirSuccess = false;
        }
        return isMkDirSuccess;
    }

    public static boolean addFileToZip(File filePath, String pathFileInZip, ZipOutputStream outputStream, String comment) throws IOException {
        // The entry path is the prefix, a separator when the prefix is not blank, then the name.
        // For example, folder "docs" holding "a.txt" under an empty prefix gives "docs", then
        // "docs/a.txt" for the child.
        String path = StringUtils2.newStringBuilder(pathFileInZip)
                .append(isBlank(pathFileInZip) ? "" : File.separator)
                .append(filePath.getName()).toString();
        if (filePath.isDirectory()) {
            File[] childFileList = filePath.listFiles();
            // A folder whose listFiles returns null or no children is stored as a single entry
            // ending in '/', so empty folders survive in the archive.
            if (childFileList != null && childFileList.length > 0) {
                for (File childFile : childFileList) {
                    if (!addFileToZip(childFile, path, outputStream, comment)) {
                        return false;
                    }
                }
            } else {
                ZipEntry zipEntry = new ZipEntry(path + '/');
                zipEntry.setComment(comment);
                outputStream.putNextEntry(zipEntry);
                outputStream.closeEntry();  // 空文件夹的处理
            }
        } else {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(filePath));
                ZipEntry zipEntry = new ZipEntry(path);
                zipEntry.setComment(comment);
                outputStream.putNextEntry(zipEntry);

                int len;
                byte[] buffer = new byte[8 * 1024];
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.closeEntry();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return true;
    }

    public static Bitmap drawableToBitmap(Drawable paramDrawable){
        Bitmap bitmap = null;
        try{
            // The size comes from the intrinsic dimensions. getOpacity is compared with -1
            // (PixelFormat.OPAQUE), so opaque drawables use RGB_565 and all others use ARGB_8888
            // to keep alpha. A drawable with no intrinsic size (-1) makes createBitmap throw,
            // which is caught and returns null.
            bitmap = Bitmap.createBitmap(paramDrawable.getIntrinsicWidth(), paramDrawable.getIntrinsicHeight(), paramDrawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            paramDrawable.setBounds(0, 0, paramDrawable.getIntrinsicWidth(), paramDrawable.getIntrinsicHeight());
            paramDrawable.draw(canvas);
        }catch (Error e){
            e.printStackTrace();
            bitmap = null;
        }catch (Exception e){
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static byte[] generateRandomBytes(){
        // 16 bytes is both the AES block size, matching the IV encryptAes needs, and the length of
        // an AES-128 key. If SecureRandom fails, the printed exception leaves the array all zeros.
        byte[] secretKey = new byte[16];
        try{
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(secretKey);
        }catch(Exception e){
            e.printStackTrace();
        }

        return secretKey;
    }

    public static final View inflateLayout(ViewGroup parent, int layoutRes) {
        // The parent's context supplies the theme, and attachToRoot false applies the parent's
        // LayoutParams without adding the view, so the caller must add it.
        return LayoutInflater.from(((ViewGroup)parent).getContext()).inflate(layoutRes, (ViewGroup)parent, false);
    }
}
