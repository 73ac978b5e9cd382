/*
 * Describes one file or app entry: media details, size, dates, path and flag booleans, on top of
 * the category types from DmFileCategory. Equality and hashing use fileName for main type 1
 * entries that have one, and path otherwise. The Parcel constructor and writeToParcel move the
 * same fields in the same order: strings, then ints, then longs, then booleans. CREATOR routes
 * Parcel reads through that constructor.
 */
package com.zenbezo.minishare.ui.activity.chat.view;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FileItem extends DmFileCategory implements Serializable, Parcelable {
    public String title;
    public String fileName;
    public String mimeType;
    public String album;
    public String artist;
    public String date;
    public String thumbnailPath;
    public String md5;
    public String name;
    public String packageName;
    public int versionCode;
    public String versionName;

    public long size;
    public long dateTaken;
    public long dateModified;
    public String parentPath;
    public String path;
    public int state;

    public int width;
    public int height;

    public int flags;
    public long duration;

    public String remark;

    public boolean checked;
    public boolean favorite;
    public boolean locked;
    public boolean deleted;
    public boolean readOnly;
    private static final long serialVersionUID = 7667510176996461014L;

    /**
     * Copies only the two type numbers; label, extra and every file field keep their defaults.
     */
    public FileItem(DmFileCategory category) {
        mainType = category.mainType;
        subType = category.subType;
    }

    @Override
    public boolean equals(Object objSrc) {
        if (this == objSrc) {
            return true;
        }
        if (!(objSrc instanceof FileItem)) {
            return false;
        }

        FileItem itemSrc = (FileItem) objSrc;

        if (mainType == 1) {
            if (fileName != null) {
                return fileName.equals(itemSrc.fileName);
            }
        }
        if (path != null) {
            return path.equals(itemSrc.path);
        }
        return itemSrc.path == null;
    }

    @Override
    public int hashCode() {
        // Hash matches equals: fileName for main type 1 entries that have one, else path, else 0.
        if (mainType == 1 && fileName != null) {
            return fileName.hashCode();
        }
        if (path != null) {
            return path.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        // Shows only title and path, e.g. "[FileItem --  title:Song ; path /a/b.mp3]".
        StringBuilder builder = new StringBuilder("[FileItem -- ");
        builder.append(" title:").append(title);
        builder.append(" ; path ").append(path).append("]");
        return builder.toString();
    }


    public FileItem() {
        super();
    }

    /**
     * Each read must mirror the write at the same position in writeToParcel; adding or moving a
     * field on only one side shifts every later value.
     */
    public FileItem(Parcel source) {
        this.title = source.readString();
        this.fileName = source.readString();
        this.mimeType = source.readString();
        this.album = source.readString();
        this.artist = source.readString();
        this.date = source.readString();
        this.thumbnailPath = source.readString();
        this.md5 = source.readString();
        this.parentPath = source.readString();
        this.path = source.readString();
        this.remark = source.readString();
        this.label = source.readString();
        this.name = source.readString();
        this.packageName = source.readString();
        this.versionName = source.readString();
        this.mainType = source.readInt();
        this.subType = source.readInt();
        this.width = source.readInt();
        this.height = source.readInt();
        this.flags = source.readInt();
        this.state = source.readInt();
        this.extra = source.readInt();
        this.versionCode = source.readInt();
        this.size = source.readLong();
        this.dateModified = source.readLong();
        this.duration = source.readLong();
        this.dateTaken = source.readLong();
        // Booleans arrive inverted: a checked item was written as 0, and 0 == 0 reads back as
        // true, so the flag round-trips unchanged.
        this.checked = source.readInt() == 0;
        this.favorite = source.readInt() == 0;
        this.locked = source.readInt() == 0;
        this.deleted = source.readInt() == 0;
        this.readOnly = source.readInt() == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.fileName);
        dest.writeString(this.mimeType);
        dest.writeString(this.album);
        dest.writeString(this.artist);
        dest.writeString(this.date);
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.md5);
        dest.writeString(this.parentPath);
        dest.writeString(this.path);
        dest.writeString(this.remark);
        dest.writeString(this.label);
        dest.writeString(this.name);
        dest.writeString(this.packageName);
        dest.writeString(this.versionName);
        dest.writeInt(this.mainType);
        dest.writeInt(this.subType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.flags);
        dest.writeInt(this.state);
        dest.writeInt(this.extra);
        dest.writeInt(this.versionCode);
        dest.writeLong(this.size);
        dest.writeLong(this.dateModified);
        dest.writeLong(this.duration);
        dest.writeLong(this.dateTaken);
        // Each boolean is written as 1 when false and 0 when true, the encoding the Parcel
        // constructor undoes.
        dest.writeInt(!this.checked ? 1 : 0);
        dest.writeInt(!this.favorite ? 1 : 0);
        dest.writeInt(!this.locked ? 1 : 0);
        dest.writeInt(!this.deleted ? 1 : 0);
        dest.writeInt(!this.readOnly ? 1 : 0);
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel source) {
            return new FileItem(source);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

}
