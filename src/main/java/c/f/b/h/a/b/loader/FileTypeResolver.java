/*
 * Maps a file path to an integer category by its lowercased extension. It returns 1 for common
 * audio formats, 2 for video, 3 for images, 4 for archives, 5 for PDF, 6 for plain text and source
 * files, 7 for presentations, 8 for spreadsheets, 9 for .chm, 10 for Word documents, 11 for HTML
 * pages, 12 for .apk, 13 for .zcf, and 0 for anything else.
 */
package c.f.b.h.a.b.loader;

public class FileTypeResolver {

    public static int getFileType(String path) {
        String p = path;
        // A null path becomes a name with no dot-led suffix, so it fails every check and yields 0.
        if(p == null) {
            p = "null";
        }
        // Lowercasing makes the match case-insensitive in the default locale, so "Clip.MP4"
        // becomes "clip.mp4" and returns 2.
        p = p.toLowerCase();;
        // Each suffix includes its leading dot, so "song.mp3x" matches nothing here. The groups
        // are tried in order and the first match wins.
        if(p.endsWith(".mp3") || p.endsWith(".mid") || p.endsWith(".midi") ||
                p.endsWith(".rmi") || p.endsWith(".wav") || p.endsWith(".amr") ||
                p.endsWith(".ogg") || p.endsWith(".x-ogg") || p.endsWith(".m4a") ||
                p.endsWith(".aac") || p.endsWith(".wma") || p.endsWith(".qcp") ||
                p.endsWith(".ra") || p.endsWith(".ram") || p.endsWith(".m3u") ||
                p.endsWith(".aif") || p.endsWith(".aiff") || p.endsWith(".aifc") ||
                p.endsWith(".flac") || p.endsWith(".ape")) {
            return 1;
        }
        if(p.endsWith(".asf") || p.endsWith(".wmv") || p.endsWith(".rm") ||
                p.endsWith(".rmvb") || p.endsWith(".3gp") || p.endsWith(".3gpp") ||
                p.endsWith(".mpg") || p.endsWith(".mpeg") || p.endsWith(".mkv") ||
                p.endsWith(".avi") || p.endsWith(".mp4") || p.endsWith(".m4v") ||
                p.endsWith(".flv") || p.endsWith(".mov")) {
            return 2;
        }
        if(p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".bmp") ||
                p.endsWith(".gif") || p.endsWith(".jpeg")) {
            return 3;
        }
        if(p.endsWith(".zip") || p.endsWith(".tar") || p.endsWith(".gz") ||
                p.endsWith(".rar") || p.endsWith(".cab") || p.endsWith(".esi") ||
                p.endsWith(".7z")) {
            return 4;
        }
        if(p.endsWith(".pdf")) {
            return 5;
        }
        if(p.endsWith(".txt") || p.endsWith(".text") || p.endsWith(".log") ||
                p.endsWith(".ini") || p.endsWith(".java") || p.endsWith(".c") ||
                p.endsWith(".h") || p.endsWith(".conf") || p.endsWith(".bat")) {
            return 6;
        }
        if(p.endsWith(".ppt") || p.endsWith(".pps") || p.endsWith(".ppx") ||
                p.endsWith(".pptx") || p.endsWith(".odp")) {
            return 7;
        }
        if(p.endsWith(".xls") || p.endsWith(".xlsx") || p.endsWith(".xla") ||
                p.endsWith(".xlc") || p.endsWith(".xlm") || p.endsWith(".xlt") ||
                p.endsWith(".xlsm") || p.endsWith(".xlsb")) {
            return 8;
        }
        if(p.endsWith(".chm")) {
            return 9;
        }
        if(p.endsWith(".doc") || p.endsWith(".docx")) {
            return 10;
        }
        if(p.endsWith(".html") || p.endsWith(".htm") || p.endsWith(".mht")) {
            return 11;
        }
        if(p.endsWith(".apk")) {
            return 12;
        }
        if(p.endsWith(".zcf")) {
            return 13;
        }
        // This is reached for unknown extensions, for paths without one, and for null.
        return 0;
    }
}
