/*
 * Parcelable holder for one play-log URL; the parcel carries just that single string.
 */
package com.jalmelio.wallpaper.part.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Log URLs of a video: play is requested when the video starts playing.
 */
public class VideoLog implements Parcelable {

    public String play;

    public VideoLog() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any new field must be added at the same
     * place in both.
     */
    protected VideoLog(Parcel in) {
        play = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(play);
    }

    /**
     * The static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Creator<VideoLog> CREATOR = new Creator<VideoLog>() {
        @Override
        public VideoLog createFromParcel(Parcel source) {
            return new VideoLog(source);
        }

        @Override
        public VideoLog[] newArray(int size) {
            return new VideoLog[size];
        }
    };
}
