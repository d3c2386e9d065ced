/*
 * Image description passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and CREATOR uses that constructor
 * to rebuild instances. getSizeText formats size for display.
 */
package com.jalmelio.wallpaper.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class UniversalImagePOJO implements Parcelable {
    /**
     * 图片地址
     */
    public String url;
    /**
     * 宽
     */
    public int width;
    /**
     * 高
     */
    public int height;
    /**
     * 圆角设置等
     */
    public Object corner;
    /**
     * 格式
     */
    public String format;
    /**
     * 自动播放
     */
    public boolean autoPlay;

    /**
     * 来源
     */
    public String source;

    /**
     * getSizeText reads this as a byte count.
     */
    public int size;

    /**
     * Reads must follow writeToParcel's order exactly: url, source, size, width, height, corner,
     * format, autoPlay.
     */
    protected UniversalImagePOJO(Parcel in) {
        url = in.readString();
        source = in.readString();
        size = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // This class's loader is used to resolve whatever Parcelable class corner holds.
        corner = in.readParcelable(UniversalImagePOJO.class.getClassLoader());
        format = in.readString();
        autoPlay = in.readByte() != 0;
    }

    public UniversalImagePOJO() {

    }

    public static final Parcelable.Creator<UniversalImagePOJO> CREATOR = new Creator<UniversalImagePOJO>() {
        @Override
        public UniversalImagePOJO createFromParcel(Parcel in) {
            return new UniversalImagePOJO(in);
        }

        @Override
        public UniversalImagePOJO[] newArray(int size) {
            return new UniversalImagePOJO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSizeText(){
        // Uses integer division: 3,500,000 gives "3M", while exactly 1,048,576 is not greater than
        // 1024*1024 and so gives "1024K".
        return size > 1024*1024 ? size/1024/1024+"M" : size/1024+"K" ;
    }

    @Override
    public String toString() {
        // Leaves out source and size.
        return "UniversalImagePOJO{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", corner=" + corner +
                ", format=" + format +
                ", autoPlay=" + autoPlay +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(source);
        dest.writeInt(size);
        dest.writeInt(width);
        dest.writeInt(height);
        // corner is declared as Object but must be null or Parcelable here, or the cast throws
        // ClassCastException.
        dest.writeParcelable((Parcelable) corner, flags);
        dest.writeString(format);
        dest.writeByte((byte) (autoPlay ? 1 : 0));
    }
}
