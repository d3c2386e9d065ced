/*
 * Models one tracked event and converts it to and from a DeviceInfo2 message. The params-based
 * constructor stamps the current time and pulls network and app data through fillDeviceInfo.
 * toProto writes each field and each param into DeviceInfo2 slots whose names do not match the
 * fields, and the byte-array constructor reads the same slots back, so toBytes followed by
 * Event(byte[]) restores the same values.
 */
package com.jalmelio.sdk.statistics.pb.model;

import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.proto.ProtoSchema.DeviceInfo2;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Event 以sdk角度，对设备上发生的事件的建模.
 * 
 * @see EventBatch#toProto()
 */
public class Event implements Serializable {

	private String eventName;
	private String timestamp;
	private String networkType;
	private String ipAddress;
	private String versionName;
	private String child;
	private String versionCode;
	private LinkedHashMap<String, String> params;

	/**
	 * Constructor
	 * 
	 * @param eventName
	 *            desc 本Entity表征的事件名
	 * @param params
	 *            desc 本Entity表征的事件详情
	 */
	public Event(String eventName, LinkedHashMap<String, String> params) {
		this.eventName = eventName;
		this.params = params;
		// Epoch milliseconds as a decimal string, taken when the event is created rather than when
		// it is sent.
		this.timestamp = System.currentTimeMillis() + "";
		fillDeviceInfo(new AppInfo(), new DeviceInfo());
	}

	private String nullToEmpty(String string) {
		return string == null ? "" : string;
	}

	/**
	 * 将当前Entity 建模为 Proto。
	 * 
	 * @return 本 Entity 所表征的 Proto 数据
	 */
	public DeviceInfo2 toProto() {
		DeviceInfo2 deviceInfo = new DeviceInfo2();

		// Standardize the fields which could be null.
		deviceInfo.appKey = nullToEmpty(this.eventName);

		// The field-to-slot pairing here must match the byte-array constructor exactly, or decoded
		// events get their fields swapped.
		deviceInfo.osVersion = nullToEmpty(this.timestamp);
		deviceInfo.model = nullToEmpty(this.networkType);
		deviceInfo.brand = nullToEmpty(this.ipAddress);
		deviceInfo.imei = nullToEmpty(this.versionName);
		deviceInfo.mac = nullToEmpty(this.child);
		deviceInfo.sdkVersion = nullToEmpty(this.versionCode);

		// params must not be null here; an empty map yields an empty keyValues array, and entries
		// keep the map's insertion order.
		DeviceInfo2.KeyValue[] keyValues = new DeviceInfo2.KeyValue[this.params
				.size()];
		int i = 0;
		for (String eachKey : this.params.keySet()) {
			DeviceInfo2.KeyValue keyValue = new DeviceInfo2.KeyValue();
			keyValue.key = nullToEmpty(eachKey);
			keyValue.value = nullToEmpty(this.params.get(eachKey));
			keyValues[i++] = keyValue;
		}
		deviceInfo.keyValues = keyValues;

		return deviceInfo;
	}

	/**
	 * Constructor. 从序列化的 Proto 数据还原事件.
	 * 
	 * @param eventArr
	 *            desc 序列化的事件数据
	 */
	public Event(byte[] eventArr) {
		DeviceInfo2 deviceInfo = new DeviceInfo2();
		try {
			// If parsing fails, the error is logged and the freshly created message is used, so
			// the event is built from that message's defaults instead of throwing.
			deviceInfo = DeviceInfo2.parseFrom(eventArr);
		} catch (IOException e) {
			new Logger().error("Event.Event()", e);
		}

		this.eventName = deviceInfo.appKey;
		this.timestamp = deviceInfo.osVersion;
		this.networkType = deviceInfo.model;
		this.ipAddress = deviceInfo.brand;
		this.versionName = deviceInfo.imei;
		this.child = deviceInfo.mac;
		this.versionCode = deviceInfo.sdkVersion;

		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// A repeated key keeps its first position in the map but takes its last value.
		for (DeviceInfo2.KeyValue eachKeyValue : deviceInfo.keyValues) {
			params.put(eachKeyValue.key, eachKeyValue.value);
		}
		this.params = params;
	}
	public byte[] toBytes() {
		return MessageNano.toByteArray(toProto());
	}

	public void fillDeviceInfo(AppInfo appInfo, DeviceInfo devInfo) {
		this.networkType = devInfo.getNetType().name();
		this.ipAddress = devInfo.getIpAddress();
		this.versionName = appInfo.getVersionName();
		this.versionCode = appInfo.getVersionCode();
		this.child = appInfo.getChild();
	}
}
