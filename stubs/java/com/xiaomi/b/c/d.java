// Push SDK helper (com.xiaomi.b.c, no source shipped), plainest form from its caller n: the network report, filled field by field and
// written out as JSON.
package com.xiaomi.b.c;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

class d {

    private final LinkedHashMap<String, Object> fields = new LinkedHashMap<>();

    private d put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    d a(String model) {
        return put("model", model);
    }

    d b(String osVersion) {
        return put("os", osVersion);
    }

    d c(String deviceId) {
        return put("device", deviceId);
    }

    d d(String realIp) {
        return put("ip", realIp);
    }

    d e(String countryCode) {
        return put("mcc", countryCode);
    }

    d f(String networkCode) {
        return put("mnc", networkCode);
    }

    d g(String connectedWifi) {
        return put("wifi", connectedWifi);
    }

    d h(String connectedWifiScan) {
        return put("wifi_scan", connectedWifiScan);
    }

    d a(ArrayList otherWifiScans) {
        return put("wifi_list", otherWifiScans);
    }

    d a(long time) {
        return put("time", time);
    }

    d b(int zoneOffsetMinutes) {
        return put("zone", zoneOffsetMinutes);
    }

    /** The finished report: this record, whose toString is its JSON. */
    d a() {
        return this;
    }

    @Override
    public String toString() {
        return new JSONObject(fields).toString();
    }
}
