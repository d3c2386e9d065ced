/*
 * Holds one tag's name and search keyword. Gson fills tagname from the JSON key "tag", and the
 * Parcelable methods carry the name and keyword across a Parcel.
 */
package com.jalmelio.wallpaper.part.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TagBean implements Parcelable {

	public String targetUrl;

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String pTagname) {
		tagname = pTagname;
	}
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String pKeyword) {
		keyword = pKeyword;
	}
	public TagBean() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, tagname then keyword; changing one
	 * order without the other would swap the two values.
	 */
	protected TagBean(Parcel in) {
		tagname = in.readString();
		keyword = in.readString();
	}
	@SerializedName("tag")
	public String tagname;

	public String keyword;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tagname);
		dest.writeString(keyword);
	}

	public static final Creator<TagBean> CREATOR = new Creator<TagBean>() {
		@Override
		public TagBean createFromParcel(Parcel in) {
			return new TagBean(in);
		}

		@Override
		public TagBean[] newArray(int size) {
			return new TagBean[size];
		}
	};
}
