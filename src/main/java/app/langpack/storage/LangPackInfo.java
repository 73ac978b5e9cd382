/*
 * Describes one language pack returned by the server and decides where its strings file goes on
 * disk. prepareFiles builds a "<strings dir>/<versionCode>_<langLevel>/values-<lang>/strings.xml"
 * path, creates the folders, deletes any old file, and only then publishes the path in xmlPath.
 * The downloader reads xmlPath to decide whether a write target exists.
 */
package app.langpack.storage;

import app.storage.StorageManager2;
import app.file2.FileUtils2;

import java.io.File;
import java.io.IOException;

public class LangPackInfo {

    public final String tag = LangPackInfo.class.getSimpleName();

    public int processId;
    public int versionCode;
    public int langLevel;
    public String url;
    public String lang;

    // set by prepareFiles().
    public String xmlPath;

    // creates paths.
    public final void prepareFiles() {

        StorageManager2 storage = StorageManager2.getInstance();
        String localesDir = storage.stringsDir.getAbsolutePath();

        // file separator.
        String sep = File.separator;

        // For example, versionCode 120, langLevel 3 and lang "fr" give
        // ".../120_3/values-fr/strings.xml".
        String newPathName = localesDir + sep + versionCode + "_" + langLevel;
        String newLangDirName = newPathName + sep + "values-"
                + lang;
        String newXmlPathName = newLangDirName + sep
                + "strings.xml";

        // the lang dir must stay inside the version dir.
        if (!isInside(newPathName, newLangDirName)) {
            return;
        }

        File strDir = FileUtils2.getFile(newPathName);
        // create if dir is not exist.
        if (!strDir.exists()) {
            strDir.mkdirs();
        }
        File langDir = FileUtils2.getFile(newLangDirName);
        // create if dir is not exist.
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        File xmlFile = FileUtils2.getFile(newXmlPathName);
        // clear if file is exist.
        if (xmlFile.exists()) {
            xmlFile.delete();
        }

        //confirm.
        xmlPath = newXmlPathName;
    }

    private static boolean isInside(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling such as "120_30" from passing as inside
            // "120_3". An IOException counts as outside.
            return target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public String toString() {
        return new StringBuilder("pid is").append(processId)
                .append(",vc is ").append(versionCode)
                .append(", llv is ").append(langLevel)
                .append(", url is ").append(url)
                .append(", lang is ").append(lang)
                .append(", xmlPath is ").append(xmlPath)
                .toString();
    }
}
