/*
 * Reads and writes Android system properties through one shared instance created when the class
 * loads. On API 28 and above it calls SystemProperties directly; below that, it uses the class
 * looked up once in the constructor and invokes its get and set by reflection.
 */
package com.ralsadex.adsdk.core;

import android.os.Build;
import android.os.SystemProperties;

import java.lang.reflect.Method;

public class MSystemProperties {
    private String TAG = "MSystemProperties";

    /**
     * Null when the class lookup fails, in which case, on releases below API 28, get returns ""
     * and set does nothing.
     */
    private Class<?> clazz = null;
    private static MSystemProperties sp = new MSystemProperties();

    public static synchronized MSystemProperties getInstance() {
        return sp;
    }

    private MSystemProperties() {
        try {
            clazz = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String get(String key, String defaultValue) {
        // On the reflection path any exception leaves this at "" rather than defaultValue, so ""
        // can mean the read failed.
        String result = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            result = SystemProperties.get(key, defaultValue);
        } else {
            if (clazz != null) {
                try {
                    Method method = clazz.getMethod("get", String.class, String.class);
                    result = (String) method.invoke(clazz.newInstance(), key, defaultValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void set(String key, String val) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SystemProperties.set(key, val);
        } else {
            if (clazz != null) {
                try {
                    Method method = clazz.getMethod("set", String.class, String.class);
                    method.invoke(clazz.newInstance(), key, val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
