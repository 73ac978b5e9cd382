/*
 * Makes string and string-array lookups read from a downloaded strings.xml when one exists for the
 * configured locale, and fall back to the packaged resources otherwise. resolveLanguageDir picks
 * the file path once and caches it. openStream reads the whole file into memory and rewinds that
 * buffer on each later lookup. getText and getStringArray pull-parse the buffer for the element
 * whose name matches the resource entry name. closeStream drops the buffer; clearing languageDir
 * as well forces a fresh path search on the next lookup.
 */
package app.localization;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

import app.langpack.storage.LangPackPrefs;
import app.localization.storage.LocalePathResolver;
import app.permission.ApkInstaller;
import app.util.common.AppUtil;

public class LocalizedResources extends Resources {

    /**
     * Whole strings.xml held in memory; null until the first successful openStream and again after
     * closeStream.
     */
    public InputStream inputStream;
    /**
     * Cached path of the chosen strings.xml, or an empty string when none was found; null means
     * not resolved yet.
     */
    public String languageDir;

    public LocalizedResources(final AssetManager assets, final DisplayMetrics metrics, final Configuration config) {
        super(assets, metrics, config);
    }

    public final void closeStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so the next openStream reads the file again.
            inputStream = null;
        }
    }

    public final InputStream openStream() {
        if (inputStream == null) {
            synchronized (this) {
                if (inputStream == null) {

                    FileInputStream fileStream = null;
                    try {
                        fileStream = new FileInputStream(new File(resolveLanguageDir()));
                        // The file is copied into a byte array so later lookups can rewind the
                        // ByteArrayInputStream to its start with reset.
                        final byte[] bytes = new byte[fileStream.available()];
                        fileStream.read(bytes);
                        inputStream = new ByteArrayInputStream(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeStream();
                        // A null result makes the callers fall back to the packaged resources.
                        return null;
                    } finally {
                        if (fileStream != null) {
                            try {
                                fileStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            try {
                // Rewinds to the start, because an earlier parse may have consumed part of the
                // buffer.
                inputStream.reset();
            } catch (Exception e) {
                e.printStackTrace();
                closeStream();
                return null;
            }
        }
        return inputStream;
    }

    public final String resolveLanguageDir() {
        if (languageDir == null) {
            synchronized (this) {
                if (languageDir == null) {
                    final Locale locale = getConfiguration().locale;
                    String dir = LocalePathResolver.findLocaleDir(locale);
                    if (TextUtils.isEmpty(dir)) {
                        // No file exists for the stored version at the SDK level, so the search
                        // starts from the stored major version, or from the SDK level when none is
                        // stored.
                        int version = LangPackPrefs.getInstance().getMajorVersion(locale);
                        int level = LangPackPrefs.getInstance().getMinorVersion(locale);
                        int start = version;
                        if (start == 0) {
                            start = ApkInstaller.getSdkLevel();
                        }
                        // Walk down through older pack versions and levels until a strings file exists
                        search:
                        {
                            for (int v = start; v > 5; v--) {
                                // Only the stored version starts at its stored level; every other
                                // version starts at level 10. Example: stored 12_4 tries 12_4 down
                                // to 12_1, then 11_10 down to 11_1, continuing down to version 6.
                                int l = v == version && level != 0 ? level : 10;
                                for (; l >= 1; l--) {
                                    dir = LocalePathResolver.buildStringsPath(AppUtil.toLocaleTag(locale), v, l);
                                    String languageDr = LocalePathResolver.buildStringsPath(locale.getLanguage(), v, l);
                                    // A path for the full locale tag is preferred; the bare
                                    // language path is the fallback.
                                    if (!TextUtils.isEmpty(dir) || !TextUtils.isEmpty(languageDr)) {
                                        if (TextUtils.isEmpty(dir)) {
                                            dir = languageDr;
                                        }
                                        break search;
                                    }
                                }
                            }
                            // Reached only after every version and level failed; the empty string
                            // marks that no downloaded file exists.
                            dir = "";
                        }
                    }
                    languageDir = dir;
                }
            }
        }
        return languageDir;
    }

    /**
     * Turns the literal sequences backslash-n and backslash-quote into a newline and a plain
     * quote; other escapes stay as written.
     */
    public final String unescape(final String value) {
        String res = value;
        if (res.contains("\\n")) {
            res = res.replace("\\n", "\n");
        }
        if (res.contains("\\'")) {
            res = res.replace("\\'", "'");
        }
        return res;
    }

    @NonNull
    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        if (TextUtils.isEmpty(resolveLanguageDir())) {
            return super.getStringArray(id);
        }

        final String resourceName = getResourceName(id);
        // Keeps the entry name after the slash, for example "days" from "app:array/days".
        final String arrayName = resourceName.substring(resourceName.indexOf("/") + 1);
        if (openStream() == null) {
            return super.getStringArray(id);
        }
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("string-array") && parser.getAttributeValue(null, "name").equals(arrayName)) {
                    final ArrayList<String> list = new ArrayList<>();
                    int innerType = parser.next();
                    String tagName = "";
                    // Collects the text of each child start tag until the closing string-array
                    // tag. nextText leaves the parser on the item's end tag, so next moves past
                    // it.
                    while (!"string-array".equals(tagName)) {
                        if (innerType == XmlPullParser.START_TAG) {
                            list.add(parser.nextText());
                        }
                        innerType = parser.next();
                        tagName = parser.getName();
                    }
                    final String[] result = new String[list.size()];
                    int iteration = 0;
                    Iterator<String> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        result[iteration] = unescape(iterator.next());
                        iteration++;
                    }
                    return result;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing throws or no array with this name is found.
        return super.getStringArray(id);
    }

    @NonNull
    @Override
    public CharSequence getText(@StringRes int id) {
        if (TextUtils.isEmpty(resolveLanguageDir())) {
            return super.getText(id);
        }
        final String resourceName = getResourceName(id);
        final String name = resourceName.substring(resourceName.indexOf("/") + 1);
        if (openStream() == null) {
            return super.getText(id);
        }
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The first string element with a matching name wins, and its text is unescaped.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("string") && parser.getAttributeValue(null, "name").equals(name)) {
                    return unescape(parser.nextText());
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing throws or no string with this name is found.
        return super.getText(id);
    }
}
