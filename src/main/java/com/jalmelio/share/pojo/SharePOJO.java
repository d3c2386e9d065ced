package com.jalmelio.share.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share sends: title, summary, image and link. The detail screens build it with the
 * seven-value constructor and hand it to the share board; Gson fills it from the server's
 * "share" object, of which the list and detail screens read only url.
 */
public class SharePOJO implements Parcelable {
    public String title;
    /** Appended to url for QQ and Qzone. */
    public String urlSuffix;
    public String summary;
    public String imageUrl;
    /** The shared link. */
    public String url;

    /**
     * The fifth and seventh values (null and "false" at every call) are read by nothing, so they
     * are not kept.
     */
    public SharePOJO(String title, String urlSuffix, String summary, String imageUrl, String unusedFifth,
                     String url, String unusedSeventh) {
        this.title = title;
        this.urlSuffix = urlSuffix;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    protected SharePOJO(Parcel in) {
        title = in.readString();
        urlSuffix = in.readString();
        summary = in.readString();
        imageUrl = in.readString();
        url = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlSuffix() {
        return urlSuffix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(urlSuffix);
        dest.writeString(summary);
        dest.writeString(imageUrl);
        dest.writeString(url);
    }

    public static final Creator<SharePOJO> CREATOR = new Creator<SharePOJO>() {
        @Override
        public SharePOJO createFromParcel(Parcel source) {
            return new SharePOJO(source);
        }

        @Override
        public SharePOJO[] newArray(int size) {
            return new SharePOJO[size];
        }
    };
}
