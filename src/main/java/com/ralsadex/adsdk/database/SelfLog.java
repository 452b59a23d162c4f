/*
 * Gathers shared constants for the ad SDK: key strings, device paths, ad-type names, client types
 * and integer status codes. It also has a few static logging helpers. Every helper writes under
 * the single tag held in TAG and puts the caller's own tag in square brackets at the front of the
 * message. The isShow flag is read on each call, so changing it at runtime takes effect at once
 * for show and msg, while both showError overloads ignore it.
 */
package com.ralsadex.adsdk.database;

import android.util.Log;

import com.ralsadex.ad.EncryptTools;

public class SelfLog {
    /**
     * Checked by show and msg on every call; showError logs whether this is true or false.
     */
    public static boolean isShow = true;
    /**
     * Not final, so reassigning it changes the log tag of every helper at once; the helpers write
     * SelfLog.TAG explicitly because their own TAG parameter shadows this field.
     */
    public static String TAG = "TCLAd";

    /**
     * These four client types are plain static ints, not final, so they are not compile-time
     * constants and cannot be used as case labels in a switch; their values run from 1 to 4.
     */
    public static int CLIENT_TYPE_TV = 1;
    public static int CLIENT_TYPE_MOBLIE = 2;
    public static int CLIENT_TYPE_OTT = 3;
    public static int CLIENT_TYPE_ABROAD = 4;
    /*the count of  max uploading BC*/
    public static final int BCQUENE_MAX = 1000;

    //广告请求时间
    public static final String BC_REQUEST_TIMES = "bc_request_times";
    public static final String UPLOAD_TIMES = "upload_times";
    public static final String LAST_UPLOAD_TIME = "last_upload_time";
    //开机上传BC时间
    public static final String START_UPLOAD_TIMES = "start_upload_times";
    public static final String DELETE_TIME = "delete_start_time";
    //保存开机动画
    public static final String ANIMATION_PATH = "animationPath";
    //保存关机动画
    public static final String SHUTDOWN_PATH = "shutdownPath";
    public static final String STR_PATH = "strPath";
    public static final String VODSWITCH = "vodSwitch";
    //保存开机广告
    public static final String VIDEO_PATH = "videoPath";
    public static final String AdVideo = "ad_video";
    public static final String STRBOOT_ADTYPE = "strstart";
    public static final String SERVER_DATE = "server_date";
    //开机广告显示
    public static final String STRKAIJI = "str-kaiji";
    public static final String BC_STATE = "BCState";
    //包id
    public static final String sdkPackageName = "com.ralsadex.adsdk";
    //包id
    public static final String vodPackageName = "com.ralsadex.vod";
    public static final String FACTURE_NAME = "ro.sita.cfg.model.Products.MANUFACTURER_NAME";
    //开机
    public static final String KAIJI = "kaiji";
    //关机
    public static final String GUANJI = "guanji";

    /**
     * Both values equal the names of the AdAccessInfo fields fifteenDuration and thirtyDuration.
     */
    public static final String FIFTEEN_SKIP_DURATION = "fifteenDuration";
    public static final String THIRTY_SKIP_DURATION = "thirtyDuration";

    public static final String CUSTOM_CODE_TAG = "ro.sita.model.CyberUI.ContentProvider";

    public static final String huanId = "huanid";

    public static final String bootVideoFolder = "/bootvideo";
    /**
     * Each folder and file pair shares a base name, the file adding ".zip", e.g.
     * "/data/local/bootanimation" and "/data/local/bootanimation.zip"; all three pairs sit under
     * dataPath.
     */
    public static final String bootAnimationFolder = "/data/local/bootanimation";
    public static final String bootAnimationFile = "/data/local/bootanimation.zip";
    public static final String strbootAnimationFolder = "/data/local/onanimation";
    public static final String strbootAnimationFile = "/data/local/onanimation.zip";
    public static final String shutdownAnimationFolder = "/data/local/offanimation";
    public static final String shutdownAnimationFile = "/data/local/offanimation.zip";
    public static final String cachePath = "/cache";
    public static final String dataPath = "/data/local";


    public static final String adsInfoJson = "adsInfoJson";
    public static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCynlBz33m6AOP3-3Fwv4mw9_UuLrMDpfJVjh7LO_iaA5dITiYfQDgLGBYfWA4hdThOhnjyXXdtTzYeGceEuzIQJkp117IUYFXO3bm9u54-V4EXuCOLboE6ok5xEguQnsXiC5K5n-XHmlvoT1yky1f42_uxyAywm4fIYlsnSZG2LwIDAQAB";
    public static final String user = "login_user";
    public static final String ACTIVITY_NAME_MEDIAPLAYER = "activity_name_mediaplayer";
    public static final String ACTIVITY_NAME_BROWSER = "activity_name_browser";
    public static final String ACTIVITY_NAME_PICTUREVIEWER = "activity_name_pictureviewer";
    public static final String APP_ADTYPE = "app";
    public static final String BOOT_ADTYPE = "boot";
    public static final String SHUTDOWN_ADTYPE = "strend";

    public static final String SERVICE_RUNNING = "sys.bootadservice.running";
    public static final String serviceEnd = "end";
    public static final String ABROAD_SEVER_URL = "https://ads.example";
    public static final String TEST_ABROAD_SEVER_URL = "https://ads-test.example";
    /**
     * Status codes fall into two runs, 0 to 4 and 100 to 120, with 118 and 119 not assigned here.
     */
    public static final int GET_AD_SUCCESS = 0;
    public static final int GET_AD_START = 1;
    public static final int REQUEST_AD = 2;
    public static final int DOWNLOAD_AD = 3;
    public static final int VOD_DOWNLOAD = 4;
    /**
     * Holds 101, the same value as BC_UPLOAD, so code that only sees the int cannot tell the two
     * apart, and both cannot be case labels in one switch.
     */
    public static final int GET_AD_OVER=101;
    public static final int START_BC = 100;
    public static final int BC_UPLOAD = 101;
    public static final int GET_AD_FAILED = 102;
    public static final int BOOTAD = 103;
    public static final int GET_ADINFOR_SUCCESS = 104;
    public static final int TV_NOT_CLIENTTYPE = 105;
    public static final int VIP_USER = 106;
    public static final int VOD_AD_OFF = 107;
    public static final int ADDATA_NULL = 108;
    public static final int ADCONTENT_NULL = 109;
    public static final int DOWNLOAD_FAIL = 110;
    public static final int ADDATA_ERROR = 111;
    public static final int DOWNLOAD_SUCCESS = 112;
    public static final int DOWNLOAD_MD5_ERROR = 113;
    public static final int DOWNLOAD_TIMEOUT = 114;
    public static final int DOWNLOAD_DATASPACENOTENOUGH = 115;
    public static final int DOWNLOAD_VOD = 116;
    public static final int DOWNLOAD_NOT_EXPIRYRIGHT = 117;
    public static final int LASTTIME_GET_SUCCESS = 120;
    /**
     * A limit of 30 rather than a status code, though it sits among them; its unit is not fixed in
     * this class.
     */
    public static final int MAX_RETRY_TIME = 30;

    // The caller's tag goes into the brackets; the log tag is always SelfLog.TAG.
    public static void show(String TAG, String s) {
        // With isShow false nothing is built or logged; otherwise show("Boot", "start") logs
        // "[Boot]start" at debug level, with no space after the bracket.
        if (isShow) {
            Log.d(SelfLog.TAG,"[" + TAG + "]" + s);
        }
    }

    /**
     * Logs at error level regardless of isShow, so errors still appear when debug output is off.
     */
    public static void showError(String TAG, String s) {
        Log.e(SelfLog.TAG,"[" + TAG + "]" + s);
    }

    /**
     * Passes the throwable to Log.e so its stack trace is added to the same entry.
     */
    public static void showError(String TAG, String s, Throwable throwable) {
        Log.e(SelfLog.TAG,"[" + TAG + "]" + s,throwable);
    }
    /**
     * Logs at verbose level only when isShow is true; the third parameter shadows the adsInfoJson
     * constant, and what appears after ": " is the value returned by EncryptTools.encrypt for it,
     * not the argument itself.
     */
    public static void msg(String TAG, String s, String adsInfoJson) {
        if (isShow) {
            String msg = EncryptTools.encrypt(adsInfoJson);
            Log.v(SelfLog.TAG, "[" + TAG + "]" + s + ": " + msg);
        }
    }

}
