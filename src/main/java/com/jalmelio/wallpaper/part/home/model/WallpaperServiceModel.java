package com.jalmelio.wallpaper.part.home.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WallpaperServiceModel implements Parcelable{

    public String name;
    public int resId;

    /**
     * Fields must be read in the same order writeToParcel writes them: name first, then resId.
     */
    protected WallpaperServiceModel(Parcel in) {
        name = in.readString();
        resId = in.readInt();
    }

    public static final Creator<WallpaperServiceModel> CREATOR = new Creator<WallpaperServiceModel>() {
        @Override
        public WallpaperServiceModel createFromParcel(Parcel in) {
            return new WallpaperServiceModel(in);
        }

        @Override
        public WallpaperServiceModel[] newArray(int size) {
            return new WallpaperServiceModel[size];
        }
    };

    public WallpaperServiceModel(String name, int resId) {
        super();
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here, name then resId, must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(resId);
    }
}
