package com.zenbezo.minishare.ui.activity.photopicker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Filter of the photo picker's folder query: least width, height and size, allowed mime types.
 */
public class ImageConfig implements Parcelable {
    public int minWidth;
    public int minHeight;
    public long minSize;
    public String[] mimeTypes;

    public ImageConfig() {
    }

    protected ImageConfig(Parcel in) {
        minWidth = in.readInt();
        minHeight = in.readInt();
        minSize = in.readLong();
        mimeTypes = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minWidth);
        dest.writeInt(minHeight);
        dest.writeLong(minSize);
        dest.writeStringArray(mimeTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageConfig> CREATOR = new Creator<ImageConfig>() {
        @Override
        public ImageConfig createFromParcel(Parcel in) {
            return new ImageConfig(in);
        }

        @Override
        public ImageConfig[] newArray(int size) {
            return new ImageConfig[size];
        }
    };
}
