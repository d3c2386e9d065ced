/*
 * Describes one download task as a single record that is both stored as a database row through
 * ORMLite annotations and sent between components as a Parcelable. The Parcel constructor and
 * writeToParcel walk the same fields in the same order. CREATOR exposes that constructor to Parcel
 * and Bundle readers, including DownloadCallback's transaction handler.
 */
package com.jalmelio.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.entity.Priority;

import java.util.Arrays;
import java.util.List;

public class FileEntity implements Parcelable {

    /**
     * Primary key of the table; also the first value parceled.
     */
    @DatabaseField(columnName = "id", id = true)
    public String id;

    @DatabaseField(columnName = "url")
    public String url;

    @DatabaseField(columnName = "name")
    public String name;

    /**
     * Defaults to the common download directory unless a caller sets another folder.
     */
    @DatabaseField(columnName = "target_folder")
    public String targetFolder = StoragePaths.downloadCommonDir;

    @DatabaseField(columnName = "notification_title")
    public String notificationTitle;

    /**
     * ENUM_TO_STRING stores the constant's name as text rather than its ordinal.
     */
    @DatabaseField(columnName = "notification_type", dataType = DataType.ENUM_TO_STRING)
    public NotificationType notificationType = NotificationType.NO;

    @DatabaseField(columnName = "notification_id")
    public long notificationId;

    @DatabaseField(columnName = "auto_open")
    public boolean autoOpen = false;

    @DatabaseField(columnName = "total_size")
    public long totalSize;

    @DatabaseField(columnName = "cover_download")
    public boolean coverDownload = false;

    @DatabaseField(columnName = "icon_url")
    public String iconUrl;

    @DatabaseField(columnName = "package_name")
    public String packageName;

    @DatabaseField(columnName = "download_size")
    public long downloadSize;

    @DatabaseField(columnName = "file_state", dataType = DataType.ENUM_TO_STRING)
    public FileState fileState = FileState.STATE_UNKNOW;

    /**
     * Splits on commas into a fixed-size list backed by the array; trailing empty pieces are
     * dropped, so "a,b," gives [a, b], and a null argument throws NullPointerException.
     */
    public List<String> splitToList(String s){
        String[] split = s.split(",");
        return Arrays.asList(split);
    }

    @DatabaseField(columnName = "extension")
    public String extension;

    @DatabaseField(columnName = "down_type", dataType = DataType.ENUM_TO_STRING)
    public DownType downType = DownType.OTHER;

    @DatabaseField(columnName = "priority", dataType = DataType.ENUM_TO_STRING)
    public Priority priority = Priority.NORMAL;

    @DatabaseField(columnName = "create_time")
    public long createTime;

    @DatabaseField(columnName = "need_Toast")
    public boolean needToast;

    /**广告位置id*/
    @DatabaseField(columnName = "ad_place_id")
    public String adPlaceId;

    @DatabaseField(columnName = "down_tracking")
    public String downTracking;

    @DatabaseField(columnName = "install_tracking")
    public String installTracking;

    @DatabaseField(columnName = "report_json")
    public String reportJson;

    /**
     * Defaults to "get" unless overwritten.
     */
    @DatabaseField(columnName = "report_method")
    public String reportMethod = "get";

    @DatabaseField(columnName = "retry_url")
    public String retryUrl;

    @DatabaseField(columnName = "notification_icon_id")
    public int notificationIconId;

    public FileEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must go at the
     * same position in both. The parceled values replace the defaults from the field initializers.
     */
    protected FileEntity(Parcel in) {
        id = in.readString();
        url = in.readString();
        name = in.readString();
        targetFolder = in.readString();
        notificationTitle = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a constant of the enum.
        notificationType = NotificationType.valueOf(in.readString());
        notificationId = in.readLong();
        // Booleans travel as one byte: 1 for true, 0 for false.
        autoOpen = in.readByte() != 0;
        totalSize = in.readLong();
        coverDownload = in.readByte() != 0;
        iconUrl = in.readString();
        packageName = in.readString();
        downloadSize = in.readLong();
        fileState = FileState.valueOf(in.readString());
        extension = in.readString();
        downType = DownType.valueOf(in.readString());
        priority = Priority.valueOf(in.readString());
        createTime = in.readLong();
        needToast = in.readByte() != 0;
        adPlaceId = in.readString();
        downTracking = in.readString();
        installTracking = in.readString();
        reportJson = in.readString();
        reportMethod = in.readString();
        retryUrl = in.readString();
        notificationIconId = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(targetFolder);
        dest.writeString(notificationTitle);
        // Enum fields are sent by name(), so each must be non-null here or the write throws
        // NullPointerException.
        dest.writeString(notificationType.name());
        dest.writeLong(notificationId);
        dest.writeByte((byte) (autoOpen ? 1 : 0));
        dest.writeLong(totalSize);
        dest.writeByte((byte) (coverDownload ? 1 : 0));
        dest.writeString(iconUrl);
        dest.writeString(packageName);
        dest.writeLong(downloadSize);
        dest.writeString(fileState.name());
        dest.writeString(extension);
        dest.writeString(downType.name());
        dest.writeString(priority.name());
        dest.writeLong(createTime);
        dest.writeByte((byte) (needToast ? 1 : 0));
        dest.writeString(adPlaceId);
        dest.writeString(downTracking);
        dest.writeString(installTracking);
        dest.writeString(reportJson);
        dest.writeString(reportMethod);
        dest.writeString(retryUrl);
        dest.writeInt(notificationIconId);
    }

    /**
     * Used by readers such as Bundle.getParcelable and DownloadCallback.Stub to rebuild the entity
     * from a parcel.
     */
    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel in) {
            return new FileEntity(in);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };
}
