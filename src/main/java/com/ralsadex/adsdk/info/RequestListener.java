package com.ralsadex.adsdk.info;

/**
 * Gets the last HTTP status of an upload and the URL it went to.
 */
public interface RequestListener {
    void onResponse(int state, String url);
}
