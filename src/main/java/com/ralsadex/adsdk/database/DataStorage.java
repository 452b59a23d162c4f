/*
 * Keeps one instance and reads and writes a single private preferences file through whichever
 * Context the latest getInstance call gave. Each read or write reopens the file through that
 * Context, and every write is committed before the method returns.
 */
package com.ralsadex.adsdk.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the SDK over one SharedPreferences file. A missing key reads as "" or 0.
 */
public class DataStorage {
    private static final String PREFS_NAME = "ad_data_storage";
    private static DataStorage mInstance = null;
    private Context mContext = null;

    private DataStorage(Context context) {
        mContext = context;
    }

    public static synchronized DataStorage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataStorage(context);
        } else {
            // A later caller's Context replaces the stored one, so the first caller's Context is
            // not kept once another arrives.
            mInstance.mContext = context;
        }
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously; its boolean result is not passed on to the caller.
        getPreferences().edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public void RemoveKey(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
