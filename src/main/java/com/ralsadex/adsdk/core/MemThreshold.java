/*
 * Decides whether the data partition can take a file of a given size while keeping a reserve free.
 * The reserve is the smaller of a byte cap and a share of the partition's total size. Both come
 * from device settings when a context is given, and otherwise from built-in defaults of
 * 524,288,000 bytes and 10%. One overload uses those values as they are, and the other lets the
 * caller raise them but never lower them. Setting key names are resolved by reflection and stored
 * in static fields, so a lookup's result carries over to later calls.
 */
package com.ralsadex.adsdk.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

/**
 * MAXMEMTHRESHOLD :默认500Mb，user or Settings can define
 * MEMTHRESRATIO:default: 10% of the Data Partition
 *
 * To chooice the Smaller Value of (MAXMEMTHRESHOLD, Ratio * DataSize) as the criteria
 */
public class MemThreshold {
    private static final String TAG = "MemThreshold";

    /**
     * Key names used to read the two settings. getSettingsMemThreshold may overwrite them with
     * names found on the Settings class, and these values stay in use when that lookup fails.
     */
    private static String SYS_STORAGE_THRESHOLD_MAX_BYTES_NAME = "sys_storage_threshold_max_bytes"; //with unit bytes
    private static String SYS_STORAGE_THRESHOLD_PERCENTAGE_NAME = "sys_storage_threshold_percentage"; //with unit integer
    //default threshold values
    private static final long USER_STORAGE_THRESHOLD_MAX_BYTES = 50 * 1024 * 1024 * 10L;
    /**
     * Fallback ratio of 0.1, paired with the fallback cap of 50*1024*1024*10 = 524,288,000 bytes.
     */
    private static final double USER_STORAGE_THRESHOLD_PERCENTAGE = 10 * 0.01; //default is 10%

    private MemThreshold() {
    }


    /**
     * Usable bytes for this app on the data partition, which can be less than the free bytes the
     * file system reports.
     */
    private static long getAvailableDataSize() {
        File path = Environment.getDataDirectory();
        return path.getUsableSpace();
    }

    private static long getDataFileSize() {
        File path = Environment.getDataDirectory();
        return path.getTotalSpace();
    }

    /**
     * Scales the partition's total size by the ratio, truncating toward zero, and keeps the
     * smaller of that and the cap. Example: a 4,294,967,296-byte partition at 0.1 gives
     * 429,496,729, which is below the 524,288,000 cap, so 429,496,729 becomes the reserve; on a 64
     * GiB partition the cap wins instead.
     */
    private static long getMemThreshold(long memThresholdValue, double memThresholdRatio) {
        long dataValue = (long) (getDataFileSize() * memThresholdRatio);
        Log.i(TAG,"set memThresholdValue="+memThresholdValue+",set dataValue ="+dataValue);
        return Math.min(dataValue, memThresholdValue);
    }

    /**
     * Returns {cap in bytes as a Long, ratio as a Double}. A null context yields the defaults
     * without reading any settings.
     */
    private static Object[] getSettingsMemThreshold(Context context) {
        Object[] result= new Object[2];
        if(null == context){
            long sys_storage_threshold = USER_STORAGE_THRESHOLD_MAX_BYTES;
            double values = USER_STORAGE_THRESHOLD_PERCENTAGE;
            result[0] = sys_storage_threshold;
            result[1] = values;
        }else if (context != null) {
            try{
                Settings settings = new Settings();
                Class SettingsClass = null;
                // Settings.Global is used from API 17 and Settings.Secure before it; the reads
                // below follow the same split.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    SettingsClass = Class.forName("android.provider.Settings$Global");
                } else {
                    SettingsClass = Class.forName("android.provider.Settings$Secure");
                }
                Field fieldMaxBytes = SettingsClass.getDeclaredField("SYS_STORAGE_THRESHOLD_MAX_BYTES");
                Field fieldPercentage = SettingsClass.getDeclaredField("SYS_STORAGE_THRESHOLD_PERCENTAGE");

                fieldMaxBytes.setAccessible(true);
                fieldPercentage.setAccessible(true);
                fieldMaxBytes.setAccessible(false);
                fieldPercentage.setAccessible(false);
                // Any reflection failure is printed, and the key names then keep their current
                // values.
                SYS_STORAGE_THRESHOLD_MAX_BYTES_NAME = (String) fieldMaxBytes.get(settings);
                SYS_STORAGE_THRESHOLD_PERCENTAGE_NAME = (String) fieldPercentage.get(settings);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }catch (NoSuchFieldException e) {
                e.printStackTrace();
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                long sys_storage_threshold = USER_STORAGE_THRESHOLD_MAX_BYTES;
                // The stored setting is an integer percentage, divided by 100.0 below, so the
                // default 10 becomes 0.1.
                int values = 10;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sys_storage_threshold = Settings.Global.getLong(context.getContentResolver(), SYS_STORAGE_THRESHOLD_MAX_BYTES_NAME, USER_STORAGE_THRESHOLD_MAX_BYTES);
                    values = Settings.Global.getInt(context.getContentResolver(), SYS_STORAGE_THRESHOLD_PERCENTAGE_NAME, 10);
                } else {
                    sys_storage_threshold = Settings.Secure.getLong(context.getContentResolver(), SYS_STORAGE_THRESHOLD_MAX_BYTES_NAME, USER_STORAGE_THRESHOLD_MAX_BYTES);
                    values = Settings.Secure.getInt(context.getContentResolver(), SYS_STORAGE_THRESHOLD_PERCENTAGE_NAME, 10);
                }
                result[0] = sys_storage_threshold;
                result[1] = values / 100.0;
            }catch (Exception e){
                e.printStackTrace();
                result[0] = USER_STORAGE_THRESHOLD_MAX_BYTES;
                result[1] = USER_STORAGE_THRESHOLD_PERCENTAGE;
            }
            Log.i(TAG,"settings thresholdValue = "+result[0]+",percent = "+result[1]);
        }
        return result;
    }


    /**
     * mem data partition is enough or not can save a file with filelength
     *
     * @param fileLength   file lenght
     * @return Is the data partition memory enough
     */
    public static boolean isDataspaceEnough(Context context, long fileLength) {
        boolean ret = false;
        // A negative length returns false before any space or setting is read.
        if (fileLength < 0) {
            Log.e(TAG, "fileLength=" + fileLength + "<0 ,check if overflow exists or not,return false");
            return ret;
        }
        long availDataSize = MemThreshold.getAvailableDataSize(); // data partition's available space
        // Space left after writing the file; this goes negative when the file is larger than the
        // usable space, which then fails the check below.
        long curAvailableSize = availDataSize - fileLength;
        // Settings values arrive as Objects and are converted through their string form into a
        // long and a double before the smaller reserve is chosen.
        Object[] result = MemThreshold.getSettingsMemThreshold(context);
        //use this value to define Memthresh_bak
        long memThreshold = MemThreshold.getMemThreshold(Long.valueOf(String.valueOf(result[0])), Double.valueOf(String.valueOf(result[1])));
        Log.i(TAG, "=>MemThresholdBak:" + memThreshold);
        Log.i(TAG, "Available data size:" + availDataSize + ",filelength:" + fileLength);
        Log.i(TAG, " => curAvailableSize:" + curAvailableSize);
        // Strictly greater, so leaving exactly the reserve counts as not enough. Example:
        // 2,000,000,000 usable minus a 100,000,000-byte file leaves 1,900,000,000, above a
        // 524,288,000 reserve, so the result is true.
        if (curAvailableSize > memThreshold) {
            Log.i(TAG, "curAvailableSize > memThreshold, data space is Enough!!!");
            ret = true;
        } else {
            Log.e(TAG, "curAvailableSize <= memThreshold, data space is not big Enough!!!");
            ret = false;
        }
        return ret;
    }

    /**
     * Same check as above, except that the caller supplies a cap and a ratio, which are first
     * raised to at least the settings values and then combined by getMemThreshold.
     */
    public static boolean isDataspaceEnough(Context context, long fileLength, long userDefinedValue, double userDefinedPercent) {
        boolean ret = false;
        if (fileLength < 0) {
            Log.e(TAG, "fileLength=" + fileLength + "<0 ,check if overflow exists or not,return false");
            return ret;
        }
        long availDataSize = MemThreshold.getAvailableDataSize(); // data partition's available space
        long curAvailableSize = availDataSize - fileLength;
        Object[] result = MemThreshold.getSettingsMemThreshold(context);
        //use this value to define Memthresh_bak
        long memThresholdValue = Long.valueOf(String.valueOf(result[0]));
        double memThresholdValueRatio = Double.valueOf(String.valueOf(result[1]));
        //avoid that the User definedvalue is samller than  SettingsMemThreshold
        if(userDefinedValue < memThresholdValue){
            Log.w(TAG,"WARNING! userDefinedValue="+userDefinedValue+" can not under "+memThresholdValue+",set to "+memThresholdValue);
            userDefinedValue = memThresholdValue;
        }
        if(userDefinedPercent < memThresholdValueRatio){
            Log.w(TAG,"WARNING! userDefinedPercent="+userDefinedPercent+" can not under "+memThresholdValueRatio+",set to "+memThresholdValueRatio);
            userDefinedPercent = memThresholdValueRatio;
        }
        // Because both inputs are at least the settings values, this reserve is never below the
        // one the first overload computes for the same context.
        long memThreshold = MemThreshold.getMemThreshold(userDefinedValue, userDefinedPercent);
        Log.i(TAG, "=>MemThresholdBak:" + memThreshold);
        Log.i(TAG, "Available data size:" + availDataSize + ",filelength:" + fileLength);
        Log.i(TAG, "=>curAvailableSize:" + curAvailableSize);
        if (curAvailableSize > memThreshold) {
            Log.i(TAG, "curAvailableSize > memThreshold, data space is Enough!!!");
            ret = true;
        } else {
            Log.e(TAG, "curAvailableSize <= memThreshold, data space is not big Enough!!!");
            ret = false;
        }
        return ret;
    }

}
