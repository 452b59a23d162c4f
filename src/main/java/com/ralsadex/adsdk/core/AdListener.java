package com.ralsadex.adsdk.core;

import android.content.Intent;

/**
 * Told of each activity that a click starts.
 */
public interface AdListener {
    void onActivityStart(Intent intent);
}
