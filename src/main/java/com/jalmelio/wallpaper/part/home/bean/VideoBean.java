/*
 * Holds one video wallpaper's data, filled by Gson from JSON and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, because a Parcel is read back by position and not by name. The nested share and logs
 * objects travel as Parcelables of their own.
 */
package com.jalmelio.wallpaper.part.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalmelio.wallpaper.part.home.pojo.DetailPOJO;

import java.util.ArrayList;

public class VideoBean implements Parcelable {

    /**
     * The JSON key "id" maps to resid, and url and preview likewise come from "file" and "cover".
     */
    @SerializedName("id")
    public String resid;
    public String title;
    public int downnum;
    public String type;
    public long size;
    public String md5;
    @SerializedName("file")
    public String url;
    public ArrayList<String> mpic;
    @SerializedName("cover")
    public String preview;
    public VideoShare share;
    public int width;
    public int height;
    public String user_name;
    public String user_avatar;
    public String detail;
    public boolean isDownFinish = false;
    /**
     * mDetailPOJO is not written to the parcel, so a bean rebuilt from a Parcel has it null.
     */
    public DetailPOJO mDetailPOJO;

    public long duration;//视频时长
    public String localPreview;
    public VideoLog logs;
    public boolean iswallpaper;
    public String filePath;
    public String themeid;
    public String launcherDown;
    public boolean isLocal;
    public String listUrl;
    public boolean isLivePaper = false;


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: each read takes the next value
        // written, so adding or moving a field on one side shifts every field after it.
        dest.writeString(this.resid);
        dest.writeString(this.title);
        dest.writeInt(this.downnum);
        dest.writeString(this.type);
        dest.writeLong(this.size);
        dest.writeString(this.md5);
        dest.writeString(this.url);
        dest.writeStringList(this.mpic);
        dest.writeString(this.preview);
        dest.writeParcelable(this.share, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.user_name);
        dest.writeString(this.user_avatar);
        dest.writeString(this.detail);
        // Booleans travel as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isDownFinish ? (byte) 1 : (byte) 0);
        // isLocal is written here, out of declaration order, and the constructor reads it at this
        // same position.
        dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
        dest.writeLong(this.duration);
        dest.writeString(this.localPreview);
        dest.writeParcelable(this.logs, flags);
        dest.writeByte(this.iswallpaper ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
        dest.writeString(this.themeid);
        dest.writeString(this.launcherDown);
        dest.writeString(this.listUrl);
        dest.writeByte(this.isLivePaper ? (byte) 1 : (byte) 0);
    }

    /**
     * Gson uses this no-argument constructor, so field initializers such as isDownFinish = false
     * apply to parsed beans.
     */
    public VideoBean() {

    }

    protected VideoBean(Parcel in) {
        this.resid = in.readString();
        this.title = in.readString();
        this.downnum = in.readInt();
        this.type = in.readString();
        this.size = in.readLong();
        this.md5 = in.readString();
        this.url = in.readString();
        // createStringArrayList pairs with writeStringList and gives back an ArrayList, or null if
        // mpic was null.
        this.mpic = in.createStringArrayList();
        this.preview = in.readString();
        // The nested type's class loader is passed so the framework can find its CREATOR.
        this.share = in.readParcelable(VideoShare.class.getClassLoader());
        this.width = in.readInt();
        this.height = in.readInt();
        this.user_name = in.readString();
        this.user_avatar = in.readString();
        this.detail = in.readString();
        this.isDownFinish = in.readByte() != 0;
        this.isLocal = in.readByte() != 0;
        this.duration = in.readLong();
        this.localPreview = in.readString();
        this.logs = in.readParcelable(VideoLog.class.getClassLoader());
        this.iswallpaper = in.readByte() != 0;
        this.filePath = in.readString();
        this.themeid = in.readString();
        this.launcherDown = in.readString();
        this.listUrl = in.readString();
        this.isLivePaper = in.readByte() != 0;
    }

    /**
     * The framework uses this to rebuild VideoBean instances and arrays from a Parcel.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
