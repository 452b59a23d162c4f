package com.ralsadex.device.authentication;

import android.content.ContentResolver;

/**
 * Stand-in for the TV firmware's authentication store, which AdUserAgent loads by name. It answers
 * as one plain test TV would.
 */
public class SqlCommon {

    public SqlCommon() {
    }

    public String getDidtoken(ContentResolver resolver) {
        return "stub-device-token";
    }

    public String getDum(ContentResolver resolver) {
        return "stub-dnum";
    }

    public String getHuanid(ContentResolver resolver) {
        return "stub-huan-id";
    }

    public String getToken(ContentResolver resolver) {
        return "stub-user-token";
    }
}
