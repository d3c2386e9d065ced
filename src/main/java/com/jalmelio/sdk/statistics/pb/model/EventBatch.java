/*
 * Groups a list of events with one device snapshot into a Request message: each Event becomes a
 * DeviceInfo2 in request.devices, and the DeviceModel becomes request.event.
 */
package com.jalmelio.sdk.statistics.pb.model;

import com.jalmelio.sdk.statistics.proto.ProtoSchema.DeviceInfo2;
import com.jalmelio.sdk.statistics.proto.ProtoSchema.Request;

import java.util.List;

/**
 * EventBatch 以sdk角度，将上报的事件组织成Batch.
 */
public class EventBatch {
    private String deviceId = "astrology";

	private String appKey = "event";
	private List<Event> events;
	private DeviceModel deviceModel;

	/**
	 * The list is kept by reference, so changes made to it before toProto show up in the request;
	 * the device snapshot is taken here, not in toProto.
	 */
	public EventBatch(List<Event> events) {
		this.events = events;
		this.deviceModel = new DeviceModel();
	}

	private String nullToEmpty(String string) {
		return string == null ? "" : string;
	}

	private DeviceInfo2[] toProtoArray(List<Event> events) {
		DeviceInfo2[] deviceInfos = new DeviceInfo2[events.size()];
		for (int i = 0; i < events.size(); i++)
			deviceInfos[i] = events.get(i).toProto();

		return deviceInfos;
	}

	public Request toProto() {
		Request request = new Request();

		// Standardize the fields which could be null.
		request.deviceId = nullToEmpty(this.deviceId);
		request.appKey = nullToEmpty(this.appKey);
		request.devices = toProtoArray(this.events);
		request.event = this.deviceModel.toProto();
		return request;
	}
}
