package com.jalmelio.wallpaper.part.home.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WallpaperServiceModel implements Parcelable{

    public String name;
    public int count;

    /**
     * Fields must be read in the same order writeToParcel writes them: name first, then count.
     */
    protected WallpaperServiceModel(Parcel in) {
        name = in.readString();
        count = in.readInt();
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

    public WallpaperServiceModel(String name, int count) {
        super();
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here, name then count, must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(count);
    }
}
