/*
 * Passes a preview's url through a Parcel so it can travel in an Intent or Bundle.
 */
package com.jalmelio.wallpaper.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One preview picture of a theme.
 */
public class PreviewPOJO implements Parcelable {

    public String url;

    public PreviewPOJO() {
    }

    protected PreviewPOJO(Parcel in) {
        // Reads back what writeToParcel writes. A new field must be written and read at the same
        // position in both, or every later value is read misaligned.
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<PreviewPOJO> CREATOR = new Creator<PreviewPOJO>() {
        @Override
        public PreviewPOJO createFromParcel(Parcel source) {
            return new PreviewPOJO(source);
        }

        @Override
        public PreviewPOJO[] newArray(int size) {
            return new PreviewPOJO[size];
        }
    };
}
