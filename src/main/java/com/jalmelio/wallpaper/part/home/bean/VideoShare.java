/*
 * Parcelable holder for one shared page URL; the parcel carries just that single string.
 */
package com.jalmelio.wallpaper.part.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Share data of a video or wallpaper: the page URL that is shared.
 */
public class VideoShare implements Parcelable {

    public String url;

    public VideoShare() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any new field must be added at the same
     * place in both.
     */
    protected VideoShare(Parcel in) {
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

    /**
     * The static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Creator<VideoShare> CREATOR = new Creator<VideoShare>() {
        @Override
        public VideoShare createFromParcel(Parcel source) {
            return new VideoShare(source);
        }

        @Override
        public VideoShare[] newArray(int size) {
            return new VideoShare[size];
        }
    };
}
