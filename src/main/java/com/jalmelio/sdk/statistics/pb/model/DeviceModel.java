/*
 * Snapshots device-wide values when constructed and copies them into an Event2 message on request.
 * The constructor calls fillDeviceInfo with fresh AppInfo and DeviceInfo objects, reading Build
 * constants, device getters and Config; toProto then copies each field into Event2 and turns null
 * into an empty string. EventBatch builds one of these per batch.
 */
package com.jalmelio.sdk.statistics.pb.model;

import android.os.Build;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.Config;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.proto.ProtoSchema.Event2;

/**
 * DeviceModel to represent common device info.
 */
public class DeviceModel {

	private String model;
	private String imei;
	private String androidId;
	private String macAddress;
	private String screenSize;
	private String firstIntoLauncher;
	private String manufacturer;
	private String osVersion;
	private String locale;
	private String fallbackValue;

	public DeviceModel() {
		fillDeviceInfo(new AppInfo(), new DeviceInfo());
	}

	/**
	 * Keeps toProto from writing null into the message; any non-null value, including an empty
	 * string, passes through unchanged.
	 */
	private String nullToEmpty(String string) {
		return string == null ? "" : string;
	}

	public Event2 toProto() {
		Event2 event = new Event2();

		// Standardize the fields which could be null. The fields go into Event2's slots 1-10 in
		// their order, under other names, as Event does with DeviceInfo2.
		event.eventName = nullToEmpty(this.model);
		event.eventValue = nullToEmpty(this.imei);
		event.category = nullToEmpty(this.androidId);
		event.action = nullToEmpty(this.macAddress);
		event.label = nullToEmpty(this.screenSize);
		event.sessionId = nullToEmpty(this.firstIntoLauncher);
		event.userId = nullToEmpty(this.manufacturer);
		event.networkType = nullToEmpty(this.osVersion);
		event.appVersion = nullToEmpty(this.locale);
		event.channel = nullToEmpty(this.fallbackValue);

		return event;
	}

	/**
	 * Public, so it can be called again to refresh the snapshot; osVersion is SDK_INT as decimal
	 * text, so API level 19 gives "19".
	 */
	public void fillDeviceInfo(AppInfo appInfo, DeviceInfo devInfo) {
		this.model = Build.MODEL;
		this.manufacturer = Build.MANUFACTURER;
		this.osVersion = Build.VERSION.SDK_INT + "";
		this.firstIntoLauncher = appInfo.getFirstIntoLauncher() + "";
		this.imei = devInfo.getImei();
		this.androidId = devInfo.getAndroidId();
		this.macAddress = devInfo.getMacAddress();
		this.screenSize = devInfo.getScreenSize();
		this.locale = devInfo.getLocale();
		this.fallbackValue = Config.getFallbackValue();
	}
}
