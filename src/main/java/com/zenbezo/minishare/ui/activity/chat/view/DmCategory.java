/*
 * Describes a file category by main and sub type, plus a list position, label and extra value, and
 * carries it across processes as a Parcelable. Equality and hashing look only at the two type
 * numbers. toString maps known type pairs to short names, and CREATOR rebuilds an instance by
 * reading fields in the order writeToParcel wrote them.
 */
package com.zenbezo.minishare.ui.activity.chat.view;

import android.os.Parcel;
import android.os.Parcelable;

public class DmCategory extends DmFileCategory implements Parcelable {


    public int position;

    public DmCategory(int main, int sub, int position, String label, int extra) {
        super(main, sub);
        this.position = position;
        this.label = label;
        this.extra = extra;

        boolean isFolder = this.mainType == 7;
        if (isFolder) {
            int sub2 = this.subType;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof DmCategory)) {
            return false;
        }
        DmFileCategory thatCategory = (DmCategory) that;
        return this.mainType == thatCategory.mainType &&
                this.subType == thatCategory.subType;
    }

    @Override
    public int hashCode() {
        // Equal type pairs give equal hashes; (4, 1) hashes to 401.
        return mainType * 100 + subType;
    }

    @Override
    public String toString() {
        if (mainType == 1) {
            return "app";
        } else if (mainType == 4 && subType == 0) {
            return "camera";
        } else if (mainType == 4 && subType == 1) {
            return "gallery";
        } else if (mainType == 2) {
            return "music";
        } else if (mainType == 3) {
            return "video";
        } else if (mainType == 5) {
            return "extension folder";
        } else if (mainType == 7) {
            return "folder";
        } else if (mainType == 8) {
            return "search";
        } else if (mainType == 9) {
            return "history";
        } else {
            // Unlisted pairs fall back to "main, sub", e.g. (6, 2) gives "6, 2".
            return mainType + ", " + subType;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mainType);
        dest.writeInt(subType);
        dest.writeInt(position);
        dest.writeString(label);
        dest.writeInt(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DmCategory> CREATOR = new Creator<DmCategory>() {
        @Override
        /** 重写接口中的createFromParcel方法，接收序列化的数值，返回序列化后的对象实例 */
        public DmCategory createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the five reads run in the same order
            // writeToParcel wrote mainType, subType, position, label and extra.
            return new DmCategory(source.readInt(), source.readInt(), source.readInt(), source.readString(), source.readInt());
        }

        @Override
        /** 重写接口中的newArray方法，返回一个类型为DmCategory，长度为size的对象数组 */
        public DmCategory[] newArray(int size) {
            return new DmCategory[size];
        }

    };

}
