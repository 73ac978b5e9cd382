package com.zenbezo.minishare.util.comm;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import app.context.AppState;
import app.message.ResultMessage;

/**
 * Common helpers: the application context, toasts, Android version checks, group control
 * messages and QR codes.
 */
public class VersionUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The application context: the one the application stored, else the running application. */
    public static Context appContext() {
        if (AppState.context != null) {
            return AppState.context;
        }
        return ActivityThread.currentApplication();
    }

    // ---- toasts: shown on the main thread, whichever thread asks ----

    public static void showToast(final CharSequence text, final int duration) {
        final Context context = appContext();
        if (context == null || text == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void showToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        Context context = appContext();
        if (context != null) {
            showToast(context.getText(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showToastById(int resId) {
        showToast(resId);
    }

    public static void showMessage(int resId) {
        showToast(resId);
    }

    public static void showTip(int resId) {
        showToast(resId);
    }

    public static void showErrorToast(int resId) {
        showToast(resId);
    }

    public static void toast(int resId) {
        showToast(resId);
    }

    public static void j0(int resId) {
        showToast(resId);
    }

    public static void l0(int resId) {
        showToast(resId);
    }

    public static void showLongToast(int resId) {
        Context context = appContext();
        if (context != null) {
            showToast(context.getText(resId), Toast.LENGTH_LONG);
        }
    }

    public static void showTextToast(CharSequence text) {
        showToast(text);
    }

    public static void showToastMessage(CharSequence text) {
        showToast(text);
    }

    // ---- Android versions ----

    public static boolean isAndroid6OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isHighVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAtLeastAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** From Android 8 the system hotspot (local-only) makes up its own password. */
    public static boolean hasAutoApPassword() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** The link password section is hidden where the system sets the hotspot password. */
    public static boolean isPrivacyHidden() {
        return hasAutoApPassword();
    }

    public static boolean isMobileDataEnabled() {
        Context context = appContext();
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            java.lang.reflect.Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
        }
    }

    // ---- strings ----

    /** text.startsWith(prefix), case-sensitive unless ignoreCase. */
    public static boolean matchUrl(String text, String prefix, boolean ignoreCase, int unused) {
        if (text == null || prefix == null) {
            return false;
        }
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    // ---- group control messages ----

    public static JSONObject buildMessage(int code) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject createMessage(int code) {
        return buildMessage(code);
    }

    /** Null unless the object carries a code. */
    public static ResultMessage parseMessage(JSONObject object) {
        if (object == null || !object.has("code")) {
            return null;
        }
        return new ResultMessage(object.optInt("code"));
    }

    // ---- status bar ----

    /** Colours the status bar: draws drawableRes in a view as high as the bar at the window's top; colorRes colours the bar itself. */
    public static void setStatusBar(Activity activity, int drawableRes, int colorRes) {
        if (drawableRes > 0) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            int heightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = heightId > 0 ? activity.getResources().getDimensionPixelSize(heightId) : 0;
            View bar = new View(activity);
            bar.setBackgroundResource(drawableRes);
            // behind the content, which a window laid out under the bar starts below it
            ((ViewGroup) activity.getWindow().getDecorView()).addView(bar, 0,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
        if (colorRes > 0) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes, activity.getTheme()));
        }
    }

    // ---- fragments: the last argument is the caller's transition code ----

    /** Shows the fragment, adding it to the container (the content view for 0) the first time. */
    public static void show(FragmentManager manager, int containerId, Fragment fragment, String tag, int transition) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId != 0 ? containerId : android.R.id.content, fragment, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public static void hide(FragmentManager manager, Fragment fragment, int transition) {
        manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    public static void remove(FragmentManager manager, Fragment fragment, int transition) {
        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    // ---- web page reading (link previews) ----

    public static org.jsoup.Connection connect(String url) {
        return org.jsoup.Jsoup.connect(url);
    }

    public static void isTrue(boolean value, String message) {
        if (!value) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }

    public static void notEmpty(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }

    /** The elements under root (root included) that the evaluator matches, in document order. */
    public static ArrayList<org.jsoup.nodes.Element> collect(org.jsoup.select.Evaluator evaluator, org.jsoup.nodes.Element root) {
        ArrayList<org.jsoup.nodes.Element> found = new ArrayList<>();
        for (org.jsoup.nodes.Element element : root.getAllElements()) {
            if (evaluator.matches(root, element)) {
                found.add(element);
            }
        }
        return found;
    }

    // ---- QR codes ----

    public static Bitmap generateQrCode(String content, int width, int height, Map<EncodeHintType, ?> hints) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createQrBitmap(String content, int width, int height, Map<EncodeHintType, ?> hints) {
        return generateQrCode(content, width, height, hints);
    }
}
