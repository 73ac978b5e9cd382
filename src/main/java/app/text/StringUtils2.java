package app.text;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

/**
 * String building helpers: joined strings, builders that start with a text, debug log lines, and
 * trimming a given number of characters from both ends.
 */
public class StringUtils2 {

    // ---- builders ----

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(String.valueOf(start));
    }

    public static StringBuilder newStringBuilder(String start) {
        return newBuilder(start);
    }

    public static StringBuilder builder(String start) {
        return newBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return newBuilder(start);
    }

    public static StringBuilder startBuilder(String start) {
        return newBuilder(start);
    }

    public static StringBuilder prefixBuilder(String start) {
        return newBuilder(start);
    }

    public static StringBuilder builder(String a, String b) {
        return newBuilder(a).append(b);
    }

    public static StringBuilder appendToBuilder(String a, String b) {
        return builder(a, b);
    }

    public static StringBuilder buildCodeMessage(String a, int code, String b) {
        return newBuilder(a).append(code).append(b);
    }

    // ---- joined strings ----

    public static String concat(String a, Object b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatLong(String a, long b) {
        return a + b;
    }

    public static String concatWithIndex(String a, int index) {
        return a + index;
    }

    public static String concatThrowable(String a, Throwable t) {
        return a + t;
    }

    public static String concatAll(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String buildString(String a, String b) {
        return a + b;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String joinAll(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b, String c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return appendAll(sb, a, b);
    }

    public static String appendSuffix(StringBuilder sb, String a, String b) {
        return appendAll(sb, a, b);
    }

    public static String joinTopic(StringBuilder sb, String a, String b) {
        return appendAll(sb, a, b);
    }

    // ---- trimming: drops `start` characters at the front and `end` at the back ----

    public static String cut(String s, int start, int end) {
        return s.substring(start, s.length() - end);
    }

    public static String trim(String s, int start, int end) {
        return cut(s, start, end);
    }

    public static String trimEnds(String s, int start, int end) {
        return cut(s, start, end);
    }

    public static String stripEnds(String s, int start, int end) {
        return cut(s, start, end);
    }

    // ---- debug log lines ----

    public static void log(String a, String b, String tag) {
        Log.d(tag, a + b);
    }

    public static void logWithTag(String a, String b, String tag) {
        Log.d(tag, a + b);
    }

    public static void logJoined(String a, String b, String tag) {
        Log.d(tag, a + b);
    }

    public static void logJoined(String a, String b, String c, String tag) {
        Log.d(tag, a + b + c);
    }

    public static void logWithValue(StringBuilder sb, Object value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }

    public static void appendAndLog(StringBuilder sb, Object value, String tag) {
        logWithValue(sb, value, tag);
    }

    public static void logError(String a, Throwable t) {
        Log.e("StringUtils2", a + t);
    }

    // ---- images ----

    public static void setIconResource(Context context, int resId, ImageView view) {
        view.setImageResource(resId);
    }

    public static void loadImage(Context context, int resId, ImageView view) {
        view.setImageResource(resId);
    }
}
