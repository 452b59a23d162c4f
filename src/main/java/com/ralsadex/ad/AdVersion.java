package com.ralsadex.ad;

/**
 * Version of the outer jar. From 4000 on AdUtil decrypts MD5 values with RSAUtils, which this
 * build does not hold.
 */
public class AdVersion {
    private static final String VERSION_CODE = "1000";

    public static String getVersionCode() {
        return VERSION_CODE;
    }
}
