/*
 * Represents an audio file as a File whose path comes from the MediaStore _data column, and
 * carries its id, title, artist and album fields. fromCursor reads the current row of a caller's
 * cursor, while fromPath runs its own query on the external audio table, matching the exact
 * absolute path. Both end in fillDefaults, so title, artist and album are never null on the
 * returned object.
 */
package com.zenbezo.minishare.manager.file.media.audio;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.boot.AppContext;
import app.file2.FileUtils2;

import java.io.File;

public class DmAudio extends File {
    public long audioId;
    public long albumId;
    public long artistId;
    public String title;
    public String artist;
    public String album;

    public DmAudio(String path) {
        super(path);
    }

    /**
     * The cursor must already be on a row and include every column of getProjection; it is neither
     * moved nor closed here.
     */
    public static DmAudio fromCursor(@NonNull Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex("_data"));

        DmAudio audio = new DmAudio(path);
        audio.audioId = cursor.getLong(cursor.getColumnIndex("_id"));
        audio.title = cursor.getString(cursor.getColumnIndex("title"));
        audio.artist = cursor.getString(cursor.getColumnIndex("artist"));
        audio.artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
        audio.album = cursor.getString(cursor.getColumnIndex("album"));
        audio.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        fillDefaults(audio);
        return audio;
    }

    @NonNull
    public static String[] getProjection() {
        return new String[]{"_id", "_data", "title", "artist", "artist_id", "album", "album_id"};
    }

    /**
     * Synchronized on the class, so lookups run one at a time; without an app context, only the
     * path is set.
     */
    public static synchronized DmAudio fromPath(@NonNull File file) {
        DmAudio audio = new DmAudio(file.getAbsolutePath());
        Context context = AppContext.app;
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getProjection(), "_data = ?", new String[]{file.getAbsolutePath()}, null);
            if (cursor != null) {
                try {
                    // With no matching row, moveToFirst fails and the first read throws, so all
                    // fields keep their defaults and the title comes from the file name.
                    cursor.moveToFirst();
                    audio.audioId = cursor.getLong(cursor.getColumnIndex("_id"));
                    audio.title = cursor.getString(cursor.getColumnIndex("title"));
                    audio.artist = cursor.getString(cursor.getColumnIndex("artist"));
                    audio.artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                    audio.album = cursor.getString(cursor.getColumnIndex("album"));
                    audio.albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }

        fillDefaults(audio);
        return audio;
    }

    public static void fillDefaults(DmAudio audio) {
        String fileName;

        // A null or empty title falls back to the file name without its extension, as computed by
        // FileUtils2; artist and album become empty strings instead of null.
        if (TextUtils.isEmpty(audio.title)){
            fileName = FileUtils2.getFileNameWithoutExtension(audio);
        }else {
            fileName = audio.title;
        }

        audio.title = fileName;

        if (audio.artist == null) {
            audio.artist = "";
        }
        if (audio.album == null) {
            audio.album = "";
        }

    }
}
