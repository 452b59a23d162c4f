package com.ralsadex.tvmanager;

import android.content.Context;

/**
 * Stand-in for the TV firmware's channel manager, which AdUserAgent loads by name.
 */
public class TTvChannelManager {
    private static final TTvChannelManager INSTANCE = new TTvChannelManager();

    public static TTvChannelManager getInstance(Context context) {
        return INSTANCE;
    }

    public String getSystemCountryCode() {
        return "CN";
    }
}
