package com.ralsadex.deviceinfo;

/**
 * Stand-in for the TV firmware's device-info class, which AdUserAgent loads by name. It answers as
 * one plain test TV would.
 */
public class TDeviceInfo {
    private static final TDeviceInfo INSTANCE = new TDeviceInfo();

    public static TDeviceInfo getInstance() {
        return INSTANCE;
    }

    public Integer getProjectID() {
        return 1;
    }

    public String getClientType(int projectId) {
        return "TCL-CN-STUB-TV" + projectId;
    }

    public String getDeviceID() {
        return "stub-device-id";
    }

    public String getSoftwareVersion() {
        return "V8-STUB-1.0";
    }
}
