package com.ralsadex.tvmanager;

import android.content.Context;

import com.ralsadex.utility.property.Property;

/**
 * Stand-in for the TV firmware's manager, which AdUserAgent loads by name for its Property.
 */
public class TvManager {
    private static final TvManager INSTANCE = new TvManager();
    private final Property mProperty = new Property();

    public static TvManager getInstance(Context context) {
        return INSTANCE;
    }

    public Property getProperty() {
        return mProperty;
    }
}
