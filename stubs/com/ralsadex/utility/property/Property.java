package com.ralsadex.utility.property;

import android.os.SystemProperties;

/**
 * Stand-in for the TV firmware's property reader: answered from android.os.SystemProperties.
 */
public class Property {

    public String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
