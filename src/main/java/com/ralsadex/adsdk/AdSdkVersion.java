package com.ralsadex.adsdk;

/**
 * Version of this SDK, as sent in the user agent.
 */
public class AdSdkVersion {
    private static final String VERSION_CODE = "1001";
    private static final String VERSION_NAME = "1.0.01";

    public static String getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
