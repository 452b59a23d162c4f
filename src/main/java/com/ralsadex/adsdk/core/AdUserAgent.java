/*
 * Gathers device and client details for ad requests by reaching platform classes through
 * reflection, so the SDK can run on devices where those classes are absent. The constructor
 * resolves each class and its instance once; each getter then calls one method on the matching
 * instance, stores the result in a field and returns it. Most getters keep the field's previous
 * value when the class is missing or the call fails. The token and id getters pass the shared
 * static ContentResolver, which the constructor sets last. getSystemVersion is the only getter
 * with a second source: a text file read when its reflective call fails.
 */
package com.ralsadex.adsdk.core;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.ralsadex.adsdk.database.SelfLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class AdUserAgent {

    private static String TAG = "AdUserAgent";
    public static final boolean TVOSMODE = true;

    private final String mClientBrand = "TCL";

    private Context mContext = null;

    private String mClientType = "";

    private String mSystemVersion = "";

    private final String mBrowserVersion = "webkit";

    private String mDum = "";
    private String mHuanID = "";
    private String mDeviceToken = "";
    private String mUserToken = "";

    /**
     * mDid starts as "0", and getDid returns that value while TDeviceInfo cannot be reached.
     */
    private String mDid = "0";
    private String mCountryCode = "";
    private String mCustomCode = "";

    /**
     * A class handle stays null when Class.forName failed, and each reflective getter checks both
     * the class and its instance before calling anything.
     */
    private Class<?> mSqlCommonClass = null;
    private Class<?> mTDeviceInfoClass = null;
    private Class<?> mTTvChannelManagerClass = null;
    private Class<?> mTvManagerClass = null;

    private Object mSqlcommon = null;
    private Object mTDeviceInfo = null;
    private Object mTTvChannelManager = null;
    private Object mTvManager = null;

    /**
     * Static, so it is taken from the first instance's Context and reused by every later instance.
     */
    private static ContentResolver resolver = null;

    /**
     * mContext must be assigned before initTTvChannelManager and initTvManager, which pass it to
     * getInstance. A class that cannot be found only logs and leaves its pair of fields null.
     */
    public AdUserAgent(Context context) {
        super();

        mContext = context;
        initSqlCommon();
        initTDeviceInfo();
        initTTvChannelManager();
        initTvManager();

        getContentResolver();
    }

    // Returns null when no line contains the key
    private static String readDevinfo(String key) {
        FileReader fr= null;
        String sv = null;
        try {
            // Reads lines until the first one that contains key anywhere, not only as a prefix,
            // and returns the text after that line's first '='. For example, key "sv" on the line
            // "sv=1.2" yields "1.2". A matching line with no '=' gives indexOf -1, so substring(0)
            // returns the whole line.
            fr = new FileReader(new File("/data/devinfo.txt"));
            BufferedReader br = new BufferedReader(fr);
            String enterLine = null;
            while((enterLine = br.readLine())!=null){
                if (enterLine.contains(key)) {
                    sv = enterLine.substring(enterLine.indexOf("=") +1 );
                    break;
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            Log.d("gl+gl systemVersion ", "FileNotFoundException");
            e.printStackTrace();
            return "";
        }catch (IOException e) {
            Log.d("gl+gl systemVersion ", "IOException");
            e.printStackTrace();
            return "";
        }
        // The value "000" is treated as blank and returned as "".
        if ("000".equals(sv)) {
            Log.d("gl+gl systemVersion ", "000");
            sv = "";
        }

        return sv;
    }

    public String getAreaZone() {
        try {
            if ((mTTvChannelManagerClass != null) && (mTTvChannelManager != null)) {
                // The method is looked up and invoked again on every call, so a country code
                // changed on the device is seen at the next call.
                Method _getCountryCode = mTTvChannelManagerClass.getMethod("getSystemCountryCode");

                Object retObj = _getCountryCode.invoke(mTTvChannelManager);

                mCountryCode = (String) retObj;
            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception TTvChannelManager is not exist ");
        } catch (Error err) {
            SelfLog.show(TAG, "Error TTvChannelManager is not exist ");
        }

        SelfLog.show(TAG, "mCountryCode == " + mCountryCode);

        return mCountryCode;
    }

    public String getBrowserVersion() {
        return mBrowserVersion;
    }

    public String getClientBrand() {
        return mClientBrand;
    }

    public String getClientType() {
        try {
            if ((mTDeviceInfoClass != null) && (mTDeviceInfo != null)) {
                // The client type needs the project id first. getProjectID's Integer result is
                // unboxed and passed to getClientType(int). A null there throws during unboxing,
                // is caught below, and leaves mClientType unchanged.
                Method _getProjectID = mTDeviceInfoClass.getMethod("getProjectID");
                Object retObj = _getProjectID.invoke(mTDeviceInfo);
                int projID = (Integer) retObj;

                Method _getClientType = mTDeviceInfoClass.getMethod("getClientType", int.class);
                retObj = _getClientType.invoke(mTDeviceInfo, projID);
                mClientType = (String) retObj;
            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception TDeviceInfo is not exist ");
        } catch (Error err) {
            SelfLog.show(TAG, "Error TDeviceInfo is not exist ");
        }

        SelfLog.show(TAG, "mClientType == " + mClientType);

        return mClientType;
    }

    public void getContentResolver() {
        // Only the first call sets the static resolver; later instances keep the one taken from
        // the first Context.
        if (resolver == null)
            resolver = mContext.getContentResolver();
    }

    public String getCustomCode() {
        // Unlike the other getters, this overwrites mCustomCode on every call, with "" when the
        // property cannot be read.
        mCustomCode = getTvosProperty("ro.sita.cfg.model.Products.MANUFACTURER_NAME");
        SelfLog.show(TAG, "mCustomCode== " + mCustomCode);

        return mCustomCode;
    }

    public String getDeviceToken() {
        try {
            if ((mSqlCommonClass != null) && (mSqlcommon != null)) {
                // The SqlCommon getters each hand over the static resolver set by
                // getContentResolver, so they depend on the constructor having run it.
                Method _getDidtoken = mSqlCommonClass.getMethod("getDidtoken", ContentResolver.class);
                Object retObj = _getDidtoken.invoke(mSqlcommon, resolver);
                mDeviceToken = (String) retObj;
            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception sqlcommon is not exist ");
        } catch (Error err) {
            SelfLog.show(TAG, "Error sqlcommon is not exist ");
        }

        SelfLog.show(TAG, "mDeviceToken == " + mDeviceToken);

        return mDeviceToken;

    }

    public String getDid() {
        try {
            if ((mTDeviceInfoClass != null) && (mTDeviceInfo != null)) {
                Method _getDeviceId = mTDeviceInfoClass.getMethod("getDeviceID");
                Object retObj = _getDeviceId.invoke(mTDeviceInfo);
                mDid = (String) retObj;
            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception TDeviceInfo sqlcommon is not exist ");
        } catch (Error err) {
            SelfLog.show(TAG, "Error TDeviceInfo sqlcommon is not exist ");
        }

        SelfLog.show(TAG, "mDid == " + mDid);

        return mDid;
    }

    public String getDnum() {
        try {

            if ((mSqlCommonClass != null) && (mSqlcommon != null)) {
                Method _getDum = mSqlCommonClass.getMethod("getDum", ContentResolver.class);
                Object retObj = _getDum.invoke(mSqlcommon, resolver);
                mDum = (String) retObj;
            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception sqlcommon is not exist ");
        } catch (Error err) {
            SelfLog.show(TAG, "Error sqlcommon is not exist ");
        }

        SelfLog.msg(TAG, "mDum", mDum);

        return mDum;

    }

    public String getHuanID() {
        try {

            if ((mSqlCommonClass != null) && (mSqlcommon != null)) {
                Method _getHuanId = mSqlCommonClass.getMethod("getHuanid", ContentResolver.class);
                Object retObj = _getHuanId.invoke(mSqlcommon, resolver);
                mHuanID = (String) retObj;
            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception sqlcommon is not exist ");
        } catch (Error err) {
            SelfLog.show(TAG, "Error sqlcommon is not exist ");
        }

        SelfLog.msg(TAG, "mHuanID", mHuanID);

        return mHuanID;

    }

    public String getSystemVersion() {
        try {
            // If TDeviceInfo was never resolved, no exception occurs. The file fallback is then
            // skipped and mSystemVersion stays at its last value.
            if ((mTDeviceInfoClass != null) && (mTDeviceInfo != null)) {
                Method _getSoftwareVersion = mTDeviceInfoClass.getMethod("getSoftwareVersion");
                Object retObj = _getSoftwareVersion.invoke(mTDeviceInfo);
                mSystemVersion = (String) retObj;
            }
        } catch (Error err) {
            Log.d("gl+gl systemVersion ", "Error e ");
            err.printStackTrace();
            mSystemVersion = readDevinfo("sv");
        } catch (Exception ex) {
            Log.d("gl+gl systemVersion ", "Exception e ");
            ex.printStackTrace();
            mSystemVersion = readDevinfo("sv");
        }

        SelfLog.show(TAG, "mSystemVersion == " + mSystemVersion);

        return mSystemVersion;
    }

    public String getTvosProperty(String strkey) {
        String customCode = "";

        try {
            if ((mTvManagerClass != null) && (mTvManager != null)) {
                // Property is resolved by name on every call, and its instance comes from
                // TvManager.getProperty(). The lookup is get(key, ""), so an absent key yields the
                // "" default.
                Class<?> claProperty = Class.forName("com.ralsadex.utility.property.Property");

                Method metTvManager_getProperty = mTvManagerClass.getMethod("getProperty");
                Object propertyObj = metTvManager_getProperty.invoke(mTvManager);

                if ((claProperty != null) && (propertyObj != null)) {
                    // Property.get(String name, String default)
                    Method metProperty_get = claProperty.getMethod("get", String.class,
                            String.class);
                    Object retObj = metProperty_get.invoke(propertyObj, strkey, "");
                    customCode = (String) retObj;

                    SelfLog.show(TAG, "customCode: " + customCode);
                }

            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception mTvManager is not exist ");
        } catch (Error err) {
            SelfLog.show(TAG, "Error mTvManager is not exist ");
        }

        // customCode is a local, so a failure returns "" rather than any earlier result.
        return customCode;
    }

    public String getUserToken() {
        try {

            if ((mSqlCommonClass != null) && (mSqlcommon != null)) {
                Method _getUserToken = mSqlCommonClass.getMethod("getToken", ContentResolver.class);
                Object retObj = _getUserToken.invoke(mSqlcommon, resolver);
                mUserToken = (String) retObj;
            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception sqlcommon is not exist ");
        } catch (Error err) {
            SelfLog.show(TAG, "Error sqlcommon is not exist ");
        }

        SelfLog.show(TAG, "mUserToken == " + mUserToken);

        return mUserToken;
    }

    public void initSqlCommon() {
        try {
            // If forName throws, both SqlCommon fields stay null, and every SqlCommon getter
            // returns its field unchanged.
            mSqlCommonClass = Class.forName("com.ralsadex.device.authentication.SqlCommon");
            SelfLog.show("=======", "find this mSqlCommonClass");

            if (mSqlCommonClass != null) {
                // SqlCommon is created with its no-argument constructor. The other three are
                // obtained from a getInstance method.
                mSqlcommon = mSqlCommonClass.newInstance();
            }

        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception sqlcommon is not exist ");
        }
    }

    public void initTDeviceInfo() {
        try {
            mTDeviceInfoClass = Class.forName("com.ralsadex.deviceinfo.TDeviceInfo");
            SelfLog.show("=======", "find this mTDeviceInfoClass");

            if (mTDeviceInfoClass != null) {
                // getDeclaredMethod finds only methods declared on this class itself. Passing the
                // Class object as the receiver relies on getInstance being static, since invoke
                // ignores the receiver only for static methods.
                Method _getInstance = mTDeviceInfoClass.getDeclaredMethod("getInstance");
                mTDeviceInfo = _getInstance.invoke(mTDeviceInfoClass);

            }

        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception TDeviceInfo is not exist ");
        }
    }

    public void initTTvChannelManager() {
        try {
            mTTvChannelManagerClass = Class.forName("com.ralsadex.tvmanager.TTvChannelManager");
            SelfLog.show("=======", "find this mTTvChannelManagerClass");

            if (mTTvChannelManagerClass != null) {
                Method _getInstance = mTTvChannelManagerClass.getDeclaredMethod("getInstance",
                        Context.class);
                // mContext was set in the constructor before this method runs.
                mTTvChannelManager = _getInstance.invoke(mTTvChannelManagerClass, mContext);

            }

        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception TTvChannelManager is not exist ");
        }
    }

    public void initTvManager() {
        try {
            mTvManagerClass = Class.forName("com.ralsadex.tvmanager.TvManager");
            SelfLog.show("=======", "find this mTvManagerClass");

            if (mTvManagerClass != null) {
                Method _getInstance = mTvManagerClass.getDeclaredMethod("getInstance", Context.class);
                mTvManager = _getInstance.invoke(mTvManagerClass, mContext);

            }

        } catch (Exception ex) {
            SelfLog.show(TAG, "Exception TvManager is not exist ");
        }
    }

}
