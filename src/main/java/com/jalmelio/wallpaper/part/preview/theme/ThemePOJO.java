/*
 * Parcelable theme data: the parcel holds the title first, then the preview list as a typed list.
 */
package com.jalmelio.wallpaper.part.preview.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalmelio.wallpaper.common.pojo.PreviewPOJO;

import java.util.ArrayList;

/**
 * A launcher theme: its title and preview pictures; passed to ThemeDeTailActivity as the extra
 * "theme".
 */
public class ThemePOJO implements Parcelable {

    public String title;
    public ArrayList<PreviewPOJO> previews;

    public ThemePOJO() {
    }

    /**
     * Must read in the same order writeToParcel writes; the list is rebuilt through
     * PreviewPOJO.CREATOR, and a null list comes back as null.
     */
    protected ThemePOJO(Parcel in) {
        title = in.readString();
        previews = in.createTypedArrayList(PreviewPOJO.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(previews);
    }

    /**
     * The static field Android looks up to rebuild a ThemePOJO from a Parcel.
     */
    public static final Creator<ThemePOJO> CREATOR = new Creator<ThemePOJO>() {
        @Override
        public ThemePOJO createFromParcel(Parcel source) {
            return new ThemePOJO(source);
        }

        @Override
        public ThemePOJO[] newArray(int size) {
            return new ThemePOJO[size];
        }
    };
}
