/*
 * Holds the ad SDK's process-wide state in static fields and offers the helpers built on it.
 * InitAd captures the Context, screen size, app version and a DeviceInfo, and setDeviceInfo,
 * setAppInfo and the setters refine them. That state feeds the cached user agent and the query
 * strings built by getJson and getpublicKeyJson, which all go through doHttpGet and get.
 * Downloaded material is verified by MD5Check, compareMd5 and decryptionMd5, which may fetch and
 * persist a newer public key. Cache files named "<adId>---<name>" live under getAdSaveFath and are
 * pruned together with AdInforDatabase rows. InitAd must run first, because many methods
 * dereference mContext or mDeviceInfo.
 */
package com.ralsadex.adsdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralsadex.ad.AdVersion;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.AdSdkVersion;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdAccessInfo;
import com.ralsadex.adsdk.info.AdClickInfo;
import com.ralsadex.adsdk.info.AdExpiryDate;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AppInfo;
import com.ralsadex.adsdk.info.DeviceInfo;
import com.ralsadex.adsdk.info.MD5Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad功能实现类
 */
public final class AdUtil {

    private static final String TAG = "AdUtil";

    /**
     * Built once by getTclUserAgentString and reused for every later request; no method in this
     * class resets it, so device, version or Wi-Fi values that change after the first build never
     * reach the header.
     */
    private static String mUserAgentString = null;
    private static String mHuanUserAgentString = null;
    /**
     * Override directory set by setAdFilePath; when non-empty, getAdSaveFath returns it instead of
     * the default "<filesDir>/ad".
     */
    private static String mAdFilePath = "";
    /**
     * Set by setAppInfo; when non-null, get() appends its URL-encoded package and app names to the
     * user agent of each request.
     */
    public static AppInfo mAppInfo;
    /**
     * Set through setDeviceType; compareMd5 compares it with SelfLog.CLIENT_TYPE_ABROAD to choose
     * plain string comparison instead of RSA-decrypted comparison.
     */
    private static int mDeviceType = 0;
    /**
     * Pixel size of the default display, captured by InitAd and written into the user agent as
     * "width*height".
     */
    private static int mScreenWidth;
    private static int mScreenHeight;
    /**
     * Chooses the test base URL in getJson, but only when the SERVER_URL_KEY system property does
     * not supply a URL.
     */
    private static boolean mIsTestServer = false;
    /**
     * Initial SDK name and code, replaced by AdSdkVersion values when getTclUserAgentString builds
     * the user agent and parsing succeeds.
     */
    private static String sdkVerName = "1.0.01";
    private static int sdkVerCode = 1001;
    /**
     * Gates RSA decryption in decryptionMd5, which decrypts only when this is at least 4000. Set
     * by setVerCode and overwritten from AdVersion during the first user-agent build; while it is
     * still 0, decryptionMd5 returns its input unchanged.
     */
    private static int jarVerCode;
    private static Context mContext;
    private static DeviceInfo mDeviceInfo;
    private static String appVersionName = "";
    private static int appVersionCode = 0;
    private static String packageName = "";
    /**
     * Flag shared between deleteFile, deleteAdMaterial and deleteDatabase: the two deleting
     * methods set it just before calling deleteDatabase, which removes rows only while it is true
     * (or on an immediate request), so its value is whatever the last assignment left.
     */
    private static boolean isDel = false;

    public static final String md5Temp = "MD5Temp";

    /**
     * 地址的key
     */
    public static final String SERVER_URL_KEY = "persist.url.adsdk";
    /**
     * 地址的key
     */
    public static final String HUAN_SERVER_URL_KEY = "persist.huanurl.adsdk";
    /**
     * 加密服务器地址的key
     */
    public static final String JIAMI_SERVER_URL_KEY = "persist.url.jiamiserver";
    /**
     * 广告更新服务器地址的key
     */
    public static final String AD_UPDATE_SERVERURL = "persist.sys.ad.update.serverurl";
    /**
     * 设备硬件信息的key
     */
    public static final String DEVICE_TAG = "ro.hardware";
    /**
     * http测试用的key
     */
    public static final String HTTP_TEST_KEY = "persist.tcl.ad.test";
    /**
     * 换量服务器地址
     */
    public static String HUAN_SERVER_URL = "";
    /**
     * 加密服务器地址
     */
    public static String JIAMI_SERVER_URL = "https://keys.ad-service.example";
    /**
     * 公钥的存储key
     */
    public static String PUBLIC_KEY = "publickey";

    private static String clientType;

    /**
     * 初始化上下文
     */
    public static final void InitAd(Context context) {
        // Each call replaces the stored Context. The DeviceInfo is created only when none exists,
        // so later calls keep the first DeviceInfo and any values setDeviceInfo put into it.
        mContext = context;
        packageName = mContext.getPackageName();
        // Raw pixel width and height of the default display; they are read once here and are not
        // refreshed when the display changes.
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionCode = pi.versionCode;
        appVersionName = pi.versionName;
        if (mDeviceInfo == null) {
            SelfLog.show(TAG, "InitAd mDeviceInfo is null ");
            AdUtil.mDeviceInfo = new DeviceInfo(mContext);
        }
    }

    /**
     * MD5校验
     *
     * @param fileSize
     * @param adsContent
     * @param filePath
     * @return
     */
    public static boolean MD5Check(int fileSize, AdsContent adsContent, String filePath) {
        boolean isTrue = true;
        SelfLog.show(TAG, "    adsContent.getmMD5Type() ==  " + adsContent.getmMD5Type());
        SelfLog.show(TAG, "    fileSize ==  " + fileSize);
        // Chooses the check from the content's MD5 type: -1 skips verification and returns true; 0
        // and 1 hash material id, file size, material URL and key; 2 hashes the file's bytes; 3
        // hashes id, URL and key without the size. Cases 0, 1 and 3 compare against getAdMD5, case
        // 2 against getmFileMD5, and every comparison goes through compareMd5, so encrypted
        // expected values are accepted.
        switch (adsContent.getmMD5Type()) {
            case -1:
                // 不做校验
                break;

            case 0:
            case 1:
                //md5(素材Id + 文件大小 + 素材地址 + key)
                String md5Value = md5(adsContent.getAdMaterialId(), fileSize, adsContent.getAdMaterialUrl(), adsContent.getAdKey());
                SelfLog.show(TAG, "    md5Value ==  " + md5Value
                        + "    adsContent.getAdMD5() ==  " + adsContent.getAdMD5() + "   md5Value.length()==" + md5Value.length() + "   adsContent.getAdMD5().length()==" + adsContent.getAdMD5().length());
                if (!compareMd5(md5Value, adsContent.getAdMD5())) {
                    isTrue = false;
                }
                break;
            case 2:
                //文件内容的md5
                String filemd5Value = MD5Util.getFileMD5(filePath);
                SelfLog.show(TAG, "filemd5Value ==  " + filemd5Value
                        + " adsContent.getmFileMD5() ==" + adsContent.getmFileMD5() + "   filemd5Value.length()==" + filemd5Value.length() + "   adsContent.getmFileMD5().length()==" + adsContent.getmFileMD5().length());
                if (!compareMd5(filemd5Value, adsContent.getmFileMD5())) {
                    isTrue = false;
                }
                break;
            case 3:
                //md5(素材Id + 素材地址 + key)
                String paramMd5Value = MD5Util.md5(adsContent.getAdMaterialId(), adsContent.getAdMaterialUrl(), adsContent.getAdKey());
                SelfLog.show(TAG, "    md5Value ==  " + paramMd5Value
                        + "    adsContent.getAdMD5() ==  " + adsContent.getAdMD5() + "   md5Value.length()==" + paramMd5Value.length() + "   adsContent.getAdMD5().length()==" + adsContent.getAdMD5().length());
                if (!compareMd5(paramMd5Value, adsContent.getAdMD5())) {
                    isTrue = false;
                }
                break;
            // A type outside -1..3 rejects the file.
            default:
                isTrue = false;
                break;
        }
        return isTrue;
    }

    /**
     * 解压文件
     *
     * @param szzipfilepath
     * @param szfilepath
     * @throws Exception
     */
    public static void UnZipFolder(String szzipfilepath, String szfilepath) throws Exception {
        // Extracts every entry below szfilepath, creating that directory and any parent folders as
        // needed. Each entry's resolved path is checked by checkInsideFolder before anything is
        // written, so an entry such as "../x" throws IOException and stops the extraction, leaving
        // the entries already written in place.
        ZipInputStream inzip = new ZipInputStream(new FileInputStream(szzipfilepath));
        ZipEntry zipentry;
        String szname = "";
        File destDir = new File(szfilepath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        while ((zipentry = inzip.getNextEntry()) != null) {
            szname = zipentry.getName();
            SelfLog.show(TAG, "UnZipFolder  szName ====" + szname);
            if (zipentry.isDirectory()) {
                SelfLog.show(TAG, "UnZipFolder  zipEntry isDirectory ====");
                // Zip directory entries end with "/", so the last character is dropped; for
                // example "anim/" becomes "anim" before the folder is created.
                szname = szname.substring(0, szname.length() - 1);
                File folder = new File(szfilepath + File.separator + szname);
                checkInsideFolder(destDir, folder, zipentry.getName());
                folder.mkdirs();
            } else {
                SelfLog.show(TAG, "UnZipFolder  zipEntry is not Directory ====");

                File file = new File(szfilepath + File.separator + szname);
                checkInsideFolder(destDir, file, zipentry.getName());
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file of the same name is truncated by the FileOutputStream below, so
                // a later entry with a repeated name replaces the earlier content.
                file.createNewFile();
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // read (len) bytes into buffer
                while ((len = inzip.read(buffer)) != -1) {
                    // write (len) byte from buffer at the position 0
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inzip.close();
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The target must equal
     * the folder or start with the folder path plus a separator; the separator keeps a sibling
     * such as "/data/ad2" from passing as being inside "/data/ad".
     */
    private static void checkInsideFolder(File folder, File target, String entryName) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(folderPath) && !targetPath.startsWith(folderPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
    }


    public static String bootVideoAdSavePath() {
        String adFileFolder;
        // isAmlogicA71CPlatform needs mDeviceInfo, so InitAd or getDeviceInfomation must have run
        // first. deleteBootVideo appends "/bootvideo" to the returned folder.
        if (isAmlogicA71CPlatform()) {
            adFileFolder = "/cache";
        } else {
            adFileFolder = "/data/local";
        }
        SelfLog.show(TAG, "bootVideoAdSavePath ====" + adFileFolder);
        return adFileFolder;
    }

    /**
     * 判断缓存路径文件个数
     *
     * @return
     */
    public static int cacheFileNumber() {
        // getAdSaveFath creates the folder if it is missing, so this count runs on an existing
        // directory and returns 0 when it is empty. Only regular files directly inside are
        // counted; the "bc" subfolder and its contents are not.
        File folder = new File(AdUtil.getAdSaveFath(false));
        int size = 0;
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    SelfLog.show(TAG, "files[i].getName() ====" + files[i].getName());
                    if (files[i].isFile()) {
                        size++;
                    }
                }
            }
        }
        SelfLog.show(TAG, "size ====" + size);
        return size;
    }

    /**
     * 把adsInfoList转化为json
     *
     * @param adsInfoList
     * @return
     */
    public static String changeArrayListToJson(ArrayList<AdsInfo> adsInfoList) {
        // Produces {"adsInfo":[...]}, the shape changeJsonToArrayList reads back. String fields
        // are written only when non-empty, while the integer and boolean fields are always
        // written. A failure before the array is attached, such as a null list, is caught and
        // yields "{}".
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();

        try {
            for (int i = 0; i < adsInfoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(adsInfoList.get(i).mAdId)) {
                    jsonObject.put("mAdId", adsInfoList.get(i).mAdId);
                }
                if (!TextUtils.isEmpty(adsInfoList.get(i).mAdMaterialId)) {
                    jsonObject.put("mAdMaterialId",
                            adsInfoList.get(i).mAdMaterialId);
                }
                if (!TextUtils.isEmpty(adsInfoList.get(i).mAdMaterialUrl)) {
                    jsonObject.put("mAdMaterialUrl",
                            adsInfoList.get(i).mAdMaterialUrl);
                }
                if (!TextUtils.isEmpty(adsInfoList.get(i).mAdText)) {
                    jsonObject.put("mAdText", adsInfoList.get(i).mAdText);
                }
                if (!TextUtils.isEmpty(adsInfoList.get(i).mAdTitle)) {
                    jsonObject.put("mAdTitle", adsInfoList.get(i).mAdTitle);
                }
                if (!TextUtils.isEmpty(adsInfoList.get(i).mAdType)) {
                    jsonObject.put("mAdType", adsInfoList.get(i).mAdType);
                }

                if (!TextUtils.isEmpty(adsInfoList.get(i).mAdFileOutputPath)) {
                    jsonObject.put("mAdFileOutputPath",
                            adsInfoList.get(i).mAdFileOutputPath);
                }

                if (!TextUtils.isEmpty(adsInfoList.get(i).mAdExposureModel)) {
                    jsonObject.put("mAdExposureModel",
                            adsInfoList.get(i).mAdExposureModel);
                }

                if (!TextUtils.isEmpty(adsInfoList.get(i).extString1)) {
                    jsonObject.put("extString1", adsInfoList.get(i).extString1);
                }

                if (!TextUtils.isEmpty(adsInfoList.get(i).extString2)) {
                    jsonObject.put("extString2", adsInfoList.get(i).extString2);
                }

                jsonObject.put("extInt1", adsInfoList.get(i).extInt1);
                jsonObject.put("extInt2", adsInfoList.get(i).extInt2);

                jsonObject.put("isMD5ok",
                        adsInfoList.get(i).isMD5ok);
                jsonObject.put("mAdHeight",
                        adsInfoList.get(i).mAdHeight);
                jsonObject.put("mAdShowInterval",
                        adsInfoList.get(i).mAdShowInterval);
                jsonObject.put("mAdShowTime",
                        adsInfoList.get(i).mAdShowTime);
                jsonObject.put("mAdWidth",
                        adsInfoList.get(i).mAdWidth);

                jsonArray.put(jsonObject);
            }

            object.put("adsInfo", jsonArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonString = object.toString();
        SelfLog.show(TAG, "jsonString === " + jsonString);
        return jsonString;
    }

    /**
     * 把json转化为List
     *
     * @param jsonString
     * @return
     */
    public static ArrayList<AdsInfo> changeJsonToArrayList(String jsonString) {
        // Reverses changeArrayListToJson: each key is read only if present, so missing keys keep
        // AdsInfo's defaults. Any parse error ends the loop and returns the entries built so far,
        // which may be an empty list.
        ArrayList<AdsInfo> adsInfoList = new ArrayList<>();
        try {
            JSONObject jsonObject1 = new JSONObject(jsonString);
            JSONArray array = jsonObject1.getJSONArray("adsInfo");
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject = array.getJSONObject(j);
                AdsInfo adsInfo = new AdsInfo();

                if (jsonObject.has("mAdId")) {
                    adsInfo.mAdId = jsonObject.getString("mAdId");
                }

                if (jsonObject.has("mAdMaterialId")) {
                    adsInfo.mAdMaterialId = jsonObject.getString("mAdMaterialId");
                }

                if (jsonObject.has("mAdMaterialUrl")) {
                    adsInfo.mAdMaterialUrl = jsonObject.getString("mAdMaterialUrl");
                }

                if (jsonObject.has("mAdText")) {
                    adsInfo.mAdText = jsonObject.getString("mAdText");
                }

                if (jsonObject.has("mAdTitle")) {
                    adsInfo.mAdTitle = jsonObject.getString("mAdTitle");
                }

                if (jsonObject.has("mAdType")) {
                    adsInfo.mAdType = jsonObject.getString("mAdType");
                }

                if (jsonObject.has("mAdExposureModel")) {
                    adsInfo.mAdExposureModel = jsonObject.getString("mAdExposureModel");
                }

                if (jsonObject.has("mAdFileOutputPath")) {
                    adsInfo.mAdFileOutputPath = jsonObject.getString("mAdFileOutputPath");
                }

                if (jsonObject.has("extString1")) {
                    adsInfo.extString1 = jsonObject.getString("extString1");
                }

                if (jsonObject.has("extString2")) {
                    adsInfo.extString2 = jsonObject.getString("extString2");
                }

                if (jsonObject.has("isMD5ok")) {
                    adsInfo.isMD5ok = jsonObject.getBoolean("isMD5ok");
                }

                if (jsonObject.has("extInt1")) {
                    adsInfo.extInt1 = jsonObject.getInt("extInt1");
                }
                if (jsonObject.has("extInt2")) {
                    adsInfo.extInt2 = jsonObject.getInt("extInt2");
                }

                if (jsonObject.has("mAdHeight")) {
                    adsInfo.mAdHeight = jsonObject.getInt("mAdHeight");
                }

                if (jsonObject.has("mAdShowInterval")) {
                    adsInfo.mAdShowInterval = jsonObject.getInt("mAdShowInterval");
                }

                if (jsonObject.has("mAdShowTime")) {
                    adsInfo.mAdShowTime = jsonObject.getInt("mAdShowTime");
                }

                if (jsonObject.has("mAdWidth")) {
                    adsInfo.mAdWidth = jsonObject.getInt("mAdWidth");
                }

                adsInfoList.add(adsInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        SelfLog.show(TAG, "adsInfoList.size() === " + adsInfoList.size());
        return adsInfoList;
    }

    /**
     * Three paths decide equality. For the abroad device type the strings must match exactly.
     * Otherwise an expected value longer than 32 characters (the length of a hex MD5) is treated
     * as RSA ciphertext and decrypted with the stored or built-in key; on a mismatch a new key is
     * fetched from the key server in one attempt, and if decrypting with it matches, that key is
     * saved so getDefaultPubKey returns it next time. Expected values of 32 characters or fewer
     * are compared directly.
     */
    private static boolean compareMd5(String md5, String encryptionMd5) {
        boolean md5Equal = true;
        if (mDeviceType == SelfLog.CLIENT_TYPE_ABROAD) {
            if (!encryptionMd5.equals(md5)) {
                md5Equal = false;
            }
        } else {
            SelfLog.show(TAG, " encryptionMd5.length() ==  " + encryptionMd5.length());
            if (encryptionMd5.length() > 32) {
                if (!decryptionMd5(encryptionMd5, getDefaultPubKey()).equals(md5)) {
                    String publicKeyNew = getPublicKey();
                    if (!TextUtils.isEmpty(publicKeyNew) && decryptionMd5(encryptionMd5, publicKeyNew).equals(md5)) {
                        DataStorage.getInstance(mContext).putString(PUBLIC_KEY, publicKeyNew);
                    } else {
                        md5Equal = false;
                    }
                }
            } else {
                if (!encryptionMd5.equals(md5)) {
                    md5Equal = false;
                }
            }
        }
        SelfLog.show(TAG, " compareMd5  md5Equal ==  " + md5Equal);
        return md5Equal;
    }

    /**
     * initialSize is the larger of width and height divided by minSideLength, using integer
     * division. Values up to 1 give 1, values 2 to 8 round down to a power of two, and larger
     * values round down to a multiple of 8. For example, 3000x2000 with 512 gives max(5, 3) = 5,
     * which becomes 4; 6000 wide gives 11, which becomes 8. When the bounds pass fails, outWidth
     * is -1, the quotient is 0, and the result is 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, final int minSideLength) {
        int w = options.outWidth;
        int h = options.outHeight;
        int lowerBound = minSideLength;
        int initialSize = Math.max(w / lowerBound, h / lowerBound);
        int roundedSize;
        if (initialSize <= 1) {
            roundedSize = 1;
        } else if (initialSize <= 8) {
            roundedSize = prevPowerOf2(initialSize);
        } else {
            roundedSize = initialSize / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * 解密md5
     *
     * @param encryptionMd5
     * @return
     */
    private static String decryptionMd5(String encryptionMd5, String publicKeyStr) {
        // Decrypts only when jarVerCode is at least 4000 and the input is longer than 32
        // characters; in every other case the input is returned unchanged. RSAUtils is reached by
        // reflection, so the class does not need to be present at compile time. Its
        // getPublicKey(String) builds the key and publicDecrypt(String, RSAPublicKey) produces the
        // digest. Any exception or NoClassDefFoundError leaves the result "", which then fails the
        // comparison in compareMd5.
        String md5 = "";
        if (jarVerCode >= 4000 && encryptionMd5.length() > 32) {
            try {
                SelfLog.show(TAG, "decryptionMd5 in");
                Class<?> rSAUtilsClass = Class.forName("com.ralsadex.rsautil.RSAUtils");
                if (rSAUtilsClass != null) {
                    Method getPublicKeyMethod = rSAUtilsClass.getMethod("getPublicKey",
                            String.class);
                    RSAPublicKey publicKey = (RSAPublicKey) getPublicKeyMethod.invoke(rSAUtilsClass.newInstance(), publicKeyStr);
                    SelfLog.show(TAG, "decryptionMd5 publicKey==" + publicKey);
                    Method publicDecryptMethod = rSAUtilsClass.getMethod("publicDecrypt",
                            String.class, RSAPublicKey.class);
                    md5 = (String) publicDecryptMethod.invoke(rSAUtilsClass.newInstance(), encryptionMd5, publicKey);
                    SelfLog.show(TAG, "decryptionMd5 md5==" + md5);
                }
            } catch (Exception e) {
                SelfLog.show(TAG, " decryptionMd5  Exception ==  ");
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        } else {
            SelfLog.show(TAG, "not decryptionMd5");
            md5 = encryptionMd5;
        }
        SelfLog.show(TAG, " decryptionMd5  md5 ==  " + md5);
        return md5;
    }

    /**
     * 删除广告素材
     *
     * @param filePath
     * @param adMaterialId
     */
    public static void deleteAdMaterial(String filePath, String adMaterialId) {
        // The file is deleted only when at most one ad references this material, or the lookup
        // returns null, so material shared between ads stays on disk. A size of 1 means only the
        // calling ad still refers to it.
        AdInforDatabase AdDatabase = new AdInforDatabase(mContext);
        ArrayList<String> adIdList = AdDatabase.getAdIDListByAdMaterial(adMaterialId);
        if (adIdList == null || adIdList.size() <= 1) {
            File file = new File(filePath);
            if (file != null) {
                if (file.exists()) {
                    // 为true删除,false不删除
                    if (file.delete()) {
                        SelfLog.show(TAG, "delete file name: " + file.getName());
                    }
                }
            }
        }
    }

    /**
     * 删除不在素材列表中的素材文件
     *
     * @param adId         广告Id
     * @param adsContents
     * @param isBc         是否使用bc子目录
     * @param delteImediat true = 马上删除
     */
    public static void deleteAdMaterial(String adId, ArrayList<
            AdsContent> adsContents, boolean isBc, boolean delteImediat) {

        // Walks every material recorded for adId in the database. A material is dropped when it is
        // absent from the new content list or when delteImediat is set: isDel is raised so
        // deleteDatabase removes the ad's rows, and the file is removed only when a single ad
        // references it or on an immediate request. When the ad has no recorded materials, its
        // rows are cleared directly. deleteDatabase may run once per dropped material.
        String filePath = getAdSaveFath(isBc);
        SelfLog.show(TAG, "   deleteAdMaterial filePath .......  " + filePath);
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        AdInforDatabase AdDatabase = new AdInforDatabase(mContext);
        ArrayList<String> adMaterialList = AdDatabase.getAdMaterialList(adId);
        if (adMaterialList != null && adMaterialList.size() > 0) {
            for (int i = 0; i < adMaterialList.size(); i++) {
                if (!isAdMaterialSaveLocal(adsContents, adMaterialList.get(i)) || delteImediat) {
                    isDel = true;
                    deleteDatabase(adId, false);
                    // The reference count is read after deleteDatabase has run for this ad in the
                    // same iteration.
                    ArrayList<String> adIdList = AdDatabase.getAdIDListByAdMaterial(adMaterialList.get(i));
                    SelfLog.show(TAG, "   deleteAdMaterial adIdList.size() .......  " + adIdList.size());
                    if (adIdList.size() == 1 || delteImediat) {
                        deleteOneFile(filePath + "/" + adMaterialList.get(i));
                    }
                } else {
                    isDel = false;
                }
            }
        } else {
            isDel = true;
            deleteDatabase(adId, false);
        }
    }

    /**
     * Removes both the archive and its extracted directory at their fixed paths; either may be
     * missing, in which case that step only logs.
     */
    public static void deleteBootAnimation() {
        deleteOneFile("/data/local/bootanimation.zip");
        deleteDirectory("/data/local/bootanimation");
    }

    public static void deleteBootVideo() {
        deleteDirectory(AdUtil.bootVideoAdSavePath() + "/bootvideo");
    }

    /**
     * Acts only when the save path is the default "<filesDir>/ad", that is, when setAdFilePath has
     * not set an override. Otherwise it returns false without touching anything.
     */
    public static boolean deleteCacheAdFiles(String filePath) {
        Log.d(TAG, "deleteCacheFiles: " + filePath);
        boolean ret = false;
        if (getAdSaveFath(false).
                equalsIgnoreCase(mContext.getFilesDir().getPath() + "/ad")) {
            File file = new File(filePath);
            Log.d(TAG, "deleteCacheFiles: " + file.getAbsolutePath());

            if (file.exists()) {
                if (file.isDirectory()) {
                    boolean temRet = true;
                    File[] filetmp = file.listFiles();
                    for (int i = 0; i < filetmp.length; i++) {
                        // Names starting with "screensaver^" are always kept. Other entries are
                        // deleted when they contain "---", "&" or "^" somewhere other than at the
                        // very start or end. For example "kaiji---a.jpg" and "x^y" are deleted,
                        // while "---a" and "a&" are kept.
                        if (!filetmp[i].getName().startsWith("screensaver^")) {
                            if (filetmp[i].getName().contains("---")
                                    && !filetmp[i].getName().startsWith("---")
                                    && !filetmp[i].getName().endsWith("---")) {
                                temRet &= filetmp[i].delete();
                            }
                            if (filetmp[i].getName().contains("&")
                                    && !filetmp[i].getName().startsWith("&")
                                    && !filetmp[i].getName().endsWith("&")) {
                                temRet &= filetmp[i].delete();
                            }
                            if (filetmp[i].getName().contains("^")
                                    && !filetmp[i].getName().startsWith("^")
                                    && !filetmp[i].getName().endsWith("^")) {
                                temRet &= filetmp[i].delete();
                            }
                        }
                    }

                    // True only when every attempted delete in the directory succeeded; a path
                    // that is missing or is not a directory yields false.
                    ret = temRet;

                }

            } else {
                Log.d(TAG, "deleteCacheFiles file not exist: " + file.getPath());
            }
        }
        return ret;
    }

    public static void deleteDatabase(String adId, boolean delteImediat) {
        SelfLog.show(TAG, "   deleteFile in.......  " + isDel + "    " + delteImediat);
        // Runs only when the shared isDel flag is set or delteImediat is true. getAdType maps
        // every id other than "guanji", "kaiji" and "str-kaiji" to "app", so rows are removed only
        // for those three ids. Each spot's boot pvtpm row is removed by URL, then the ad's pvm and
        // exposure rows; when there are no spot rows, nothing is deleted.
        if (isDel || delteImediat) {
            String adType = getAdType(adId);
            if (!adType.equalsIgnoreCase("app")) {
                AdInforDatabase AdDatabase = new AdInforDatabase(mContext);
                ArrayList<AdInforDatabase.AdDatabaseInfo> adPvmList = AdDatabase.getAdSpotInfoList(adId);
                if (adPvmList != null && adPvmList.size() > 0) {
                    SelfLog.show(TAG, "    adPvmList.size() .......  " + adPvmList.size());
                    for (int j = 0; j < adPvmList.size(); j++) {
                        SelfLog.show(TAG, "    adPvmList.get(i) .......  " + j
                                + "    " + adPvmList.get(j));
                        AdDatabase.deleteBootPvtpmItem(adPvmList.get(j).mUrl);
                    }
                    AdDatabase.deletePvmItem(adId);

                    AdDatabase.deleteAdExposureItem(adId);

                }
            }
        }
    }

    /**
     * Depth-first delete that stops at the first file or subfolder it cannot remove and returns
     * false, leaving the remaining entries and the folder in place. A missing path, or one that is
     * not a directory, returns false.
     */
    public static boolean deleteDirectory(String folderDir) {
        // 判断给定路径是否以路径分隔符结尾，如果不是，则加入路径分隔符
        if (!folderDir.endsWith(File.separator)) {
            folderDir = folderDir + File.separator;
        }

        File dirFile = new File(folderDir);

        if (!(dirFile.exists()) || !(dirFile.isDirectory())) {
            SelfLog.show(TAG, "删除目录失败：" + folderDir + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteOneFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } else if (files[i].isDirectory()) {// 删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        if (!flag) {
            SelfLog.show(TAG, "删除目录失败！");
            return false;
        }

        // 删除当前目录
        if (dirFile.delete()) {
            SelfLog.show(TAG, "删除目录" + folderDir + "成功！");
            return true;
        } else {
            return false;
        }

    }

    /**
     * Cache files are named "<adId>---<fileName>", so the text before the first "---" identifies
     * the owning ad; for example "kaiji---boot.jpg" gives "kaiji", compared without regard to
     * case. A matching file is removed, and the ad's rows cleared, when its name is absent from
     * the new contents or delteImediat is set. In an empty folder the rows are cleared directly.
     * If files exist but none belong to adId, neither isDel nor the database is touched.
     */
    public static void deleteFile(String adId, ArrayList<
            AdsContent> adsContents, boolean isBc, boolean delteImediat) {

        String filePath = getAdSaveFath(isBc);
        SelfLog.show(TAG, "   deleteFile filePath .......  " + filePath);
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                SelfLog.show(TAG, "  deleteFile  f.getName() .......  " + f.getName());
                String fileNameId = f.getName().split("---")[0];
                SelfLog.show(TAG, "  deleteFile  fileNameId==" + fileNameId + " adId==" + adId);
                if (fileNameId.equalsIgnoreCase(adId)) {
                    // 缓存文件不在新素材列表中或需要马上删除时删除
                    if (!isCacheFileEqualNewFile(adId, adsContents, f.getName()) || delteImediat) {
                        isDel = true;
                        deleteOneFile(f.getAbsolutePath());
                        deleteDatabase(adId, false);
                    } else {
                        isDel = false;
                    }
                }
            }
        } else {
            isDel = true;
            deleteDatabase(adId, false);
        }
    }

    /**
     * Recursively removes a file or a whole tree. It returns true only when every child and the
     * top entry are gone, and false for a path that does not exist.
     */
    public static boolean deleteFiles(String filePath) {
        Log.d(TAG, "delete: " + filePath);
        boolean ret = false;
        File file = new File(filePath);

        Log.d(TAG, "delete: " + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                ret = file.delete();
            } else if (file.isDirectory()) {
                boolean temRet = true;
                File[] filetmp = file.listFiles();
                for (int i = 0; i < filetmp.length; i++) {
                    temRet &= deleteFiles(filetmp[i].getAbsolutePath());
                }
                ret = temRet;
            }
            // A top entry that no longer exists counts as success even when delete() itself
            // reports false.
            ret &= file.delete() || !file.exists(); // delete the top file
        } else {
            Log.d(TAG, "delete file not exist: " + file.getPath());
        }
        return ret;
    }

    /**
     * 删除单个文件
     *
     * @param filePath$Name 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteOneFile(String filePath$Name) {
        // Deletes only regular files; a directory or a missing path returns false without deleting
        // anything.
        boolean flag = false;
        File file = new File(filePath$Name);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                SelfLog.show(TAG, "删除单个文件" + filePath$Name + "成功！");
                flag = true;
            } else {
                SelfLog.show(TAG, "删除单个文件" + filePath$Name + "失败！");
            }
        } else {
            SelfLog.show(TAG, "删除单个文件失败：" + filePath$Name + "不存在！");
        }
        return flag;
    }

    /**
     * Same archive-plus-folder removal as deleteBootAnimation, using the shutdown animation's
     * fixed paths.
     */
    public static void deleteShutdownAnimation() {
        deleteOneFile("/data/local/offanimation.zip");
        deleteDirectory("/data/local/offanimation");
    }

    public static void deleteStrBootAnimation() {
        deleteOneFile("/data/local/onanimation.zip");
        deleteDirectory("/data/local/onanimation");
    }

    /**
     * 删除临时文件
     *
     * @param isBc
     */
    public static void deleteTempFile(boolean isBc) {

        // Removes files whose names end in ".temp" directly inside the save folder, which is
        // created first if missing; subfolders are not searched.
        String filePath = getAdSaveFath(isBc);
        SelfLog.show(TAG, "   deleteAdMaterial filePath .......  " + filePath);
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.getName().endsWith(".temp")) {
                    deleteOneFile(f.getAbsolutePath());
                }
            }
        }
    }

    public static String doGet(String getUrl) {
        // Up to three attempts, with doHttpGet's growing pauses between failures.
        String jsonString = doHttpGet(getUrl, 3);
        SelfLog.show(TAG, "doGet configJson== " + jsonString);
        return jsonString;
    }

    /**
     * A non-empty body sets i to count, so the loop ends without sleeping. After a failed attempt
     * it sleeps i*5000 ms: with count 3 that is 5 s after the first failure, 10 s after the
     * second, and no pause after the last, which returns "". A count of 1 makes one attempt, and 0
     * returns "" without any request.
     */
    public static String doHttpGet(String url, int count) {
        String result = "";
        int i = 0;
        while (i < count) {
            result = get(url, false);
            if (!TextUtils.isEmpty(result)) {
                i = count;
            }
            i++;
            if (i < count) {
                try {
                    Thread.sleep(i * 5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 从网络端获取图片的数据
     *
     * @param urlString ：网络上图片的网址
     */
    public static boolean downLoadPicture(String urlString, String filePath) {
        SelfLog.show(TAG, "downLoadPicture in ======= ");
        File logoFile = new File(filePath);

        // A non-empty file already at filePath counts as downloaded, and no request is made.
        if (logoFile.exists() && logoFile.length() > 0) {
            return true;
        }
        try {
            SelfLog.show(TAG, "downLoadPicture try in ======= ");
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            // Only the read timeout is set; connecting uses the connection's default timeout.
            conn.setReadTimeout(5000);
            DataInputStream dataInputStream = new DataInputStream(
                    conn.getInputStream());

            // write the inputStream to
            // a File
            DataOutputStream fileOutputStream = new DataOutputStream(new FileOutputStream(logoFile));

            byte[] buffer = new byte[4096];
            int count = 0;

            while ((count = dataInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);
            }
            fileOutputStream.close();
            dataInputStream.close();
            conn.disconnect();
            SelfLog.show(TAG, "downLoadPicture try out ======= ");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 判断packageName是否为"package:"加给定包名
     */
    public static final Boolean equalPackages(String packageName, String givenPackageName) {
        // Case-insensitive, so "package:com.A" matches the given name "com.a".
        return packageName.equalsIgnoreCase("package:" + givenPackageName);
    }

    /**
     * Decodes in two passes over the same descriptor: the first reads only the bounds, the second
     * decodes with a sample size from computeSampleSize(512). A 4000x3000 image yields max(7, 5) =
     * 7, which rounds to 4, so about 1000x750. Any IOException results in null.
     */
    public static Bitmap fetchBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bm = null;

        SelfLog.show("HuanAdsSample", path);
        FileInputStream fs = null;

        try {
            fs = new FileInputStream(path);
            FileDescriptor fd = fs.getFD();

            options.inPurgeable = false;
            options.inInputShareable = true;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inSampleSize = computeSampleSize(options, 512);
            options.inJustDecodeBounds = false;

            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (IOException e) {
            SelfLog.show("HuanAdsSample", "here");
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * An empty URL returns "" without connecting. With flag false, an https URL first makes
     * ingnorSSL install a process-wide default socket factory. Connect and read timeouts are 30 s.
     * The body is read whole, turned into a string with the platform default charset, and stripped
     * of a leading BOM. Any failure other than a handshake error returns "".
     */
    private static String get(String url, boolean flag) {
        String jsonstr = "";
        if (TextUtils.isEmpty(url)) {
            return jsonstr;
        }
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            SelfLog.show(TAG, "ReceiveData-Start");
            SelfLog.msg(TAG, "url: ", url);
            if (!flag && url.startsWith("https")) {
                ingnorSSL();
            }
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            // The cached user agent is extended per request with "(package,appName)", both
            // URL-encoded as UTF-8, whenever setAppInfo has supplied app details.
            String ua = getTclUserAgentString();
            if (getAppInfo() != null) {
                String pkgName = URLEncoder.encode(getAppInfo().getmPackageName(), "utf-8");
                String appName = URLEncoder.encode(getAppInfo().getmAppName(), "utf-8");
                ua += "(" + pkgName + "," + appName + ")";
            }
            // ua含有设备和用户token,不写入日志
            SelfLog.show(TAG, "ua set");
            conn.addRequestProperty("User-Agent", ua);
            inputStream = conn.getInputStream();
            byte[] data = StreamTool.readInputStream(inputStream);
            inputStream.close();
            jsonstr = new String(data);
            SelfLog.show(TAG, "ReceiveData-Succes");
            jsonstr = removeBomHeader(jsonstr);
        } catch (SSLHandshakeException e) {
            if (flag) {
                get(url, false);
            } else {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            SelfLog.show(TAG, "get fail, return null;");
            ex.printStackTrace();
            jsonstr = "";
        } finally {
            if (conn != null)
                conn.disconnect();
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
        }
        SelfLog.show(TAG, "get configJson== " + jsonstr);
        return jsonstr;
    }

    /**
     * 返回广告文件夹的大小,单位为MB
     *
     * @return
     */
    public static int getAdFileSize(String adSaveFath) {
        // Adds up the lengths of regular files directly in the folder (subfolders are ignored),
        // then truncates to whole megabytes. For example 1,500,000 bytes gives 1464 KB, then 1 MB,
        // and 1,048,575 bytes gives 0. A missing folder gives 0.
        File folder = new File(adSaveFath);
        long fileSize = 0;
        int size = 0;
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isFile()) {
                    SelfLog.show(TAG, "f.length()== " + f.length());
                    fileSize = fileSize + f.length();
                    SelfLog.show(TAG, "size== " + fileSize);
                }
            }
        }

        size = (int) (((fileSize / 1024) / 1024));
        SelfLog.show(TAG, "fileSize== " + size);
        return size;
    }

    /**
     * Returns the override from setAdFilePath if set, otherwise "<filesDir>/ad", or "" when no
     * context is available. The folder is created, and made world-readable with chmod -R 755, only
     * when it did not exist yet; with isBc the "bc" subfolder is appended and created. Callers
     * that only read, such as cacheFileNumber, therefore also create these folders.
     */
    public static String getAdSaveFath(boolean isBc) {

        String adFileFolder = "";
        if (mContext != null) {
            if (mContext.getFilesDir() != null) {
                adFileFolder = mContext.getFilesDir().getPath() + "/ad";

            } else {
                SelfLog.show(TAG, "c.getCacheDir() is null ");
            }
        } else {
            SelfLog.show(TAG, "c is null ");
        }
        if (mAdFilePath != null && !mAdFilePath.equals("")) {
            adFileFolder = mAdFilePath;
        }
        SelfLog.show(TAG, "path " + adFileFolder);
        File file1 = new File(adFileFolder);
        if (!file1.exists()) {
            file1.mkdirs();
            try {
                Runtime.getRuntime().exec(new String[]{"chmod", "-R", "755", adFileFolder}).waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            SelfLog.show(TAG, "adFileFolder exists ");
        }
        if (isBc) {
            adFileFolder += "/bc";
            File bcFile = new File(adFileFolder);
            if (!bcFile.exists()) {
                bcFile.mkdirs();
            }
        }
        SelfLog.show(TAG, "path " + adFileFolder);
        return adFileFolder;
    }

    /**
     * @param adId 广告Id
     * @return
     */
    public static String getAdType(String adId) {
        // Matching ignores case, and every id other than the three fixed ones, including empty
        // text, maps to "app"; deleteDatabase skips "app" ads.
        String adType = "app";
        if (adId.equalsIgnoreCase("guanji")) {
            adType = "strend";
        } else if (adId.equalsIgnoreCase("kaiji")) {
            adType = "boot";
        } else if (adId.equalsIgnoreCase("str-kaiji")) {
            adType = "strstart";
        } else {
            adType = "app";
        }
        SelfLog.show("AD", "adType==" + adType);
        return adType;
    }

    /**
     * 得到存放缓存的路径
     *
     * @param makeFile true 为目录不存在时创建目录
     * @return 广告保存路径
     */
    @Deprecated
    public final static String getAppCacheDir(Boolean makeFile) {
        // Builds "<data dir>/data/<package>/files/ad" from the packageName captured by InitAd. It
        // returns null when makeFile is true and the folder cannot be created, and returns the
        // path even when it is missing if makeFile is false.
        String path = Environment.getDataDirectory().getPath();
        String dirPath = path + "/data/" + packageName + "/files/ad";
        File dir = new File(dirPath);

        if (!dir.exists() && makeFile) {
            try {
                if (!dir.mkdirs()) {
                    dirPath = null;
                }
            } catch (SecurityException se) {
                SelfLog.show(TAG, "create cache directory failed");
                dirPath = null;
            }
        }
        return dirPath;
    }

    public static AppInfo getAppInfo() {
        return mAppInfo;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static int getAppVersionCode(Context context, String pkgname) {
        // Returns 0 both when the package is not installed and when its versionCode is not
        // positive.
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        int vcode = 0;
        try {
            info = pm.getPackageInfo(pkgname, 0);
            Log.d(TAG, "get info: " + info.versionCode);

            if (info != null) {
                if (info.versionCode > 0) {
                    vcode = info.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Log.d(TAG, "get " + pkgname + "  VersionCode: " + vcode);

        return vcode;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static String getCacheAdInfo(String prefsModuleKey) {
        // Reads from the private "cacheAd" preferences that putCacheAdInfo writes; a missing key
        // returns "".
        return mContext.getSharedPreferences("cacheAd", Context.MODE_PRIVATE)
                .getString(prefsModuleKey, "");
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getCurrDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);

        // The zero-padded "yyyy-MM-dd" form makes plain string comparison follow calendar order,
        // which isOutDate, isDateMoreThanWeek and saveAndUpdateAdMaterial rely on.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String curDate = df.format(cal.getTime());
        SelfLog.show(TAG, "curDate~~~~~~~~~~~~~~~ " + curDate);
        return curDate;
    }

    public static String getCurrTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);

        // 24-hour clock in the default time zone, zero-padded.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        String curTime = df.format(cal.getTime());
        SelfLog.show(TAG, "curTime~~~~~~~~~~~~~~~ " + curTime);
        return curTime;
    }

    public static String getDefaultPubKey() {
        // A key saved by compareMd5 takes precedence over the built-in default below.
        String publicKey = DataStorage.getInstance(mContext).getString(PUBLIC_KEY);
        if (TextUtils.isEmpty(publicKey)) {
            //本地未保存公钥时使用默认公钥
            publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCynlBz33m6AOP3" +
                    "-3Fwv4mw9_UuLrMDpfJVjh7LO_iaA5dITiYfQDgLGBYfWA4hdThOhnjyXXdtTzYe" +
                    "GceEuzIQJkp117IUYFXO3bm9u54" +
                    "-V4EXuCOLboE6ok5xEguQnsXiC5K5n" +
                    "-XHmlvoT1yky1f42_uxyAywm4fIYlsnSZG2LwIDAQAB";
        }
        return publicKey;
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    public static String getDeviceInfo() {

        // Reads the hardware system property through MSystemProperties and returns "" when it is
        // not set.
        String deviceInfo = MSystemProperties.getInstance().get(DEVICE_TAG, "");
        SelfLog.show(TAG, "getDeviceInfo() deviceInfo ====" + deviceInfo);
        return deviceInfo;
    }

    /**
     * Creates the DeviceInfo lazily from the stored Context, so it needs InitAd to have set that
     * Context.
     */
    public static DeviceInfo getDeviceInfomation() {
        if (mDeviceInfo == null) {
            SelfLog.show(TAG, "getDeviceInfomation mDeviceInfo is null ");
            AdUtil.mDeviceInfo = new DeviceInfo(mContext);
        }
        return mDeviceInfo;
    }

    /**
     * 返回设备类型
     *
     * @return
     */
    public static int getDeviceType() {
        SelfLog.show(TAG, "getDeviceType in = " + mDeviceType);
        return mDeviceType;
    }

    public static int getHeight() {
        return mScreenHeight;
    }

    public static String getJson() {
        String urlFromSystem = MSystemProperties.getInstance().get(SERVER_URL_KEY, "");
        String testServerUrl;

        // A SERVER_URL_KEY property longer than four characters replaces the base, and the path
        // then has no "/ads" prefix. Otherwise the test or production base gets
        // "/ads/adConfig/config".
        if (!TextUtils.isEmpty(urlFromSystem) && urlFromSystem.length() > 4) {
            testServerUrl = urlFromSystem + "/adConfig/config";
        } else {
            if (mIsTestServer) {
                testServerUrl = getTestServerUrl() + "/ads/adConfig/config";
            } else {
                testServerUrl = getServerUrl() + "/ads/adConfig/config";
            }
        }
        SelfLog.show(TAG, "adServerUrl = " + testServerUrl);
        String huanId = "";
        // The user id is sent only when the stored "login_user" flag is exactly "1"; otherwise
        // "userId=" goes out empty.
        if (DataStorage.getInstance(mContext).getString("login_user").equals("1")) {
            huanId = mDeviceInfo.getmHuanId();
        }
        int myPid = android.os.Process.myPid();
        SelfLog.show(TAG, "huanId = " + huanId + "    pid = " + myPid);
        String uriPattern;
        // Query values are appended without URL encoding, so they must already be URL-safe;
        // mDeviceInfo must exist.
        String clientTypeUri = "?clienttype=" + mDeviceInfo.getmClienttype();
        String userIdUri = "&userId=" + huanId;
        String pidUri = "&pid=" + myPid;
        String dnumUri = "&dnum=" + mDeviceInfo.getmDeviceNum();
        String macUri = "&mac=" + mDeviceInfo.getMac();
        uriPattern = testServerUrl + clientTypeUri + userIdUri + pidUri + dnumUri + macUri;
        SelfLog.msg(TAG, "uriPattern ", uriPattern);

        String resourceResult = doGet(uriPattern);
        SelfLog.show(TAG, "resourceResult = " + resourceResult);
        return resourceResult;

    }

    public static String getMD5(String encryptionMd5) {
        String result = "";
        // Empty input returns "" without attempting decryption; otherwise the result follows
        // decryptionMd5's rules with the stored or default key.
        if (!TextUtils.isEmpty(encryptionMd5)) {
            result = decryptionMd5(encryptionMd5, getDefaultPubKey());
        } else {
            SelfLog.show(TAG, "encryptionMd5 is null");
        }
        return result;
    }

    public static String getMacAddress() {
        String mac = "";
        // mac starts empty, so getMacString is always called; its result is upper-cased.
        if (TextUtils.isEmpty(mac)) {
            mac = getMacString();
        }
        SelfLog.show(TAG, "MAC == " + mac);
        return mac.toUpperCase();
    }

    private static String getMacString() {
        String mac = "";
        try {
            // A MAC in "xx:xx:xx:xx:xx:xx" form is 17 characters, so any trailing text is cut off.
            // readFileAsString returns "" for a missing file, which makes substring throw and
            // sends control to the Wi-Fi fallback.
            String macStr = AdUtil.readFileAsString("/sys/class/net/eth0/address");
            mac = macStr.substring(0, 17);
        } catch (Exception e) {
            e.printStackTrace();
            WifiManager wifiMan = (WifiManager) mContext.getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if (wifiInf != null) {
                    return wifiInf.getMacAddress();
                } else {
                    Log.d("PlatformUtilsImpl", "wifiInfo == null");
                }
            } else {
                Log.d("PlatformUtilsImpl", "WifiManager == null");
            }
        }
        return mac;
    }

    /**
     * Decodes at full size; running out of memory yields null instead of an error.
     */
    public final static Bitmap getNewImage(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError ooe) {
            SelfLog.show(TAG, "OutOfMemoryError ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        }

        return bitmap;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Accepts the key only when the response's "status" is 200 and it has "data". A missing status
     * counts as 0, and a missing or non-200 status, an empty response or malformed JSON all return
     * "".
     */
    private static String getPublicKey() {
        String result;
        String publicKeyStr = "";
        int pKeyStatus = 0;
        String publicJson = getpublicKeyJson();
        if (!TextUtils.isEmpty(publicJson)) {
            try {
                JSONObject jsonObject = new JSONObject(publicJson);
                if (jsonObject.has("status")) {
                    pKeyStatus = jsonObject.getInt("status");
                }
                if (pKeyStatus == 200) {
                    if (jsonObject.has("data")) {
                        publicKeyStr = jsonObject.getString("data");
                    }
                }
                result = publicKeyStr;
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            result = "";
        }

        return result;
    }

    public static String getServerUrl() {

        String serverUrl = "https://ads.ad-service.example";
        SelfLog.show(TAG, "serverUrl == " + serverUrl);
        return serverUrl;
    }

    /**
     * Built once and cached in mUserAgentString. Language falls back to "zh" and country to "CN".
     * The Wi-Fi MAC, RSSI and SSID are filled only when the active network is Wi-Fi; otherwise
     * they stay "", -1 and "". The version fields are refreshed from AdVersion and AdSdkVersion,
     * and a parse failure keeps the earlier values for that field and the ones after it.
     * setDeviceInfo and setAppInfo should run before the first request so their values are
     * included.
     */
    public static final String getTclUserAgentString() {
        if (mUserAgentString == null) {
            String property = "Android " + Build.VERSION.RELEASE;
            String language = Locale.getDefault().getLanguage().toLowerCase();
            if (language == null || language.length() == 0) {
                language = "zh";
            }
            String countryCode = mDeviceInfo.getmCountryCode().toLowerCase();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "CN";
            }
            String browserVersion = Build.MODEL + " Build/" + Build.ID;

            String phoneFomat = "Mozilla/5.0 (Android; U; " + property + "; " + browserVersion + "; "
                    + language + "-" + countryCode
                    + ") WebKit/525.1+ (KHTML,likeGecko, Safari/525.1+)";

            String wifiMAC = "";
            int wifi_Rssi = -1;
            String wifi_Name = "";
            if (updateConnectedFlags()) {
                WifiInfo info = ((WifiManager) (mContext.getSystemService(Context.WIFI_SERVICE))).getConnectionInfo();
                wifiMAC = info.getMacAddress();
                SelfLog.show("AD", "wifiMAC==" + wifiMAC);
                wifi_Rssi = info.getRssi();
                SelfLog.show("AD", "wifiRssi==" + wifi_Rssi);
                if (info != null) {
                    wifi_Name = info.getSSID();
                } else {
                    wifi_Name = "";
                }
                SelfLog.show("AD", "wifiName==" + wifi_Name);
            }
            if (mDeviceInfo == null) {
                mDeviceInfo = new DeviceInfo(mContext);
            }
            try {
                jarVerCode = Integer.parseInt(AdVersion.getVersionCode());
                sdkVerName = AdSdkVersion.getVersionName();
                sdkVerCode = Integer.parseInt(AdSdkVersion.getVersionCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Layout: browser-style prefix, "#3.0#", brand/type/system/browser/screen, then the
            // groups (dnum,deviceToken;deviceId,huanId,userToken), (mac, , ),
            // (sdkCode,sdkName,appCode,appName,SDK package,host package,jarCode),
            // (netType,wifiMac,rssi,ssid,isWifi) and (customCode).
            mUserAgentString = phoneFomat + "#3.0#"
                    + mDeviceInfo.getmClientBrand() + "/"
                    + mDeviceInfo.getmClienttype() + "/"
                    + mDeviceInfo.getmSystemVersion() + "/"
                    + mDeviceInfo.getmBrowserVersion() + "/"
                    + mScreenWidth + "*" + mScreenHeight
                    + "(" + mDeviceInfo.getmDeviceNum()
                    + "," + mDeviceInfo.getmDeviceToken()
                    + ";" + mDeviceInfo.getmDeviceId()
                    + "," + mDeviceInfo.getmHuanId()
                    + "," + mDeviceInfo.getmUserToken() + ")"
                    + "(" + mDeviceInfo.getMac() + ", , )"
                    + "(" + sdkVerCode + "," + sdkVerName + ","
                    + getAppVersionCode() + "," + getAppVersionName()
                    + ",com.ralsadex.adsdk," + getPackageName() + "," + jarVerCode + ")"
                    + "(" + netConnectType() + "," + wifiMAC + "," + wifi_Rssi + ","
                    + wifi_Name + "," + updateConnectedFlags() + ")" +
                    "(" + mDeviceInfo.getmCustomCode() + ")";
            // ua含有设备和用户token,不写入日志
            SelfLog.show(TAG, "mUserAgentString created");

        }
        return mUserAgentString;


    }

    /**
     * 是否使用测试服务器
     *
     * @return
     */
    public static boolean getTestServer() {
        SelfLog.show(TAG, "getTestServer in = " + mIsTestServer);
        return mIsTestServer;

    }

    public static String getTestServerUrl() {

        String testServerUrl = "https://ads-test.ad-service.example";
        SelfLog.show(TAG, "testServerUrl == " + testServerUrl);
        return testServerUrl;
    }

    public static int getWidth() {
        return mScreenWidth;
    }

    private static String getpublicKeyJson() {
        // Same override rule as getJson: a property longer than four characters replaces
        // JIAMI_SERVER_URL as the base.
        String urlFromSystem = MSystemProperties.getInstance().get(JIAMI_SERVER_URL_KEY, "");
        String testServerUrl;

        if (!TextUtils.isEmpty(urlFromSystem) && urlFromSystem.length() > 4) {
            testServerUrl = urlFromSystem + "/encrypt/getpublickey";
        } else {
            testServerUrl = JIAMI_SERVER_URL + "/encrypt/getpublickey";
        }
        SelfLog.show(TAG, "getpublicKeyJson adServerUrl = " + testServerUrl);

        String projectId = "ffads";
        SelfLog.show(TAG, "getpublicKeyJson projectId = " + projectId);
        String uriPattern = "?project=" + projectId;
        String clientTypeUri = "&clienttype=" + mDeviceInfo.getmClienttype();
        String dnumUri = "&dnum=" + mDeviceInfo.getmDeviceNum();
        // The "device_id" parameter carries getmDeviceId, while the MAC is sent separately under
        // "mac".
        String macUri = "&" + "device_id=" + mDeviceInfo.getmDeviceId();
        String sysUri = "&" + "sys_version=" + mDeviceInfo.getmSystemVersion();
        String appUri = "&" + "app_version=" + Integer.parseInt(AdSdkVersion.getVersionCode());
        String hardUri = "&mac=" + mDeviceInfo.getMac();
        uriPattern = testServerUrl + uriPattern + clientTypeUri + dnumUri + macUri + sysUri + appUri + hardUri;
        SelfLog.msg(TAG, "getpublicKeyJson uriPattern ", uriPattern);

        // One attempt only, so a failure makes compareMd5 fall back to rejecting the file at once.
        String resourceResult = doHttpGet(uriPattern, 1);
        SelfLog.show(TAG, "getpublicKeyJson resourceResult = " + resourceResult);
        return resourceResult;
    }

    /**
     * 跳转到应用商店
     *
     * @param adClickInfo 广告点击元素
     * @return 是否跳转成功
     */
    public static boolean goToMartketDetailPage(AdClickInfo adClickInfo) {
        boolean flag = false;
        if (adClickInfo != null) {
            SelfLog.show(TAG, "goToMartketDetailPage packagename:" + adClickInfo.getPackageName() +
                    "  activityName:" + adClickInfo.getActivityName() + "  pkg:" + adClickInfo.getPkg()
                    + "  appid:" + adClickInfo.getAppid());
            // Any exception from startActivity, for example no activity for market URIs, is caught
            // and false is returned.
            if (!TextUtils.isEmpty(adClickInfo.getPkg()) || !TextUtils.isEmpty(adClickInfo.getAppid())) {
                try {
                    SelfLog.show(TAG, "start google store, pkg_name:" + adClickInfo.getPkg());
                    Intent intent = new Intent("android.intent.action.VIEW", Uri
                            .parse("market://details?id=" + adClickInfo.getPkg()));
                    getContext().startActivity(intent);
                    flag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    public static boolean hasBusyBox() {
        // Presence check only, on a fixed path.
        File sbf = new File("/system/bin/busybox");
        return sbf.exists();
    }

    /**
     * Installs a default SSL socket factory for every HttpsURLConnection the process opens
     * afterwards. The context uses the platform's default key and trust managers, since null is
     * passed for both.
     */
    public static void ingnorSSL() {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回素材是否正在使用中,存在返回true,不存在返回false
     *
     * @param adsContents
     * @param adMaterialName 素材名
     * @return
     */
    private static boolean isAdMaterialSaveLocal(ArrayList<AdsContent> adsContents, String adMaterialName) {
        // Compares the material name with each content's file name, ignoring case. A null or empty
        // list returns false, so every recorded material counts as no longer in use.
        boolean adIsSave = false;
        if (adsContents != null && adsContents.size() > 0) {
            for (int i = 0; i < adsContents.size(); i++) {
                if (adMaterialName.equalsIgnoreCase(adsContents.get(i).getAdsFileName())) {
                    return true;
                }
            }
        }

        return adIsSave;
    }

    /**
     * Reports whether the class can be loaded in this process, without creating an instance.
     */
    public static boolean isAddonHasRootseeker() {
        boolean ret;
        try {
            Class.forName("com.ralsadex.seeker.RootSeeker");
            SelfLog.show(TAG, "    true .......  ");
            ret = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            SelfLog.show(TAG, "    false .......  ");
            ret = false;
        }
        return ret;
    }

    /**
     * Prefix match on the client type, which setDeviceInfo can override; it requires mDeviceInfo
     * to exist.
     */
    public static boolean isAmlogicA71CPlatform() {
        return mDeviceInfo.getmClienttype() != null && mDeviceInfo.getmClienttype().startsWith("TCL-CN-AM6C-A71C");
    }

    /**
     * 判断Cache中文件是否在素材列表中
     *
     * @param adId
     * @param adsContents
     * @param cacheFileName cache中的文件名
     * @return
     */
    private static boolean isCacheFileEqualNewFile(String adId, ArrayList<
            AdsContent> adsContents, String cacheFileName) {
        // Builds the expected cache name "<adId>---<fileName>" for each content item; for adId
        // "kaiji" and file "a.jpg" that is "kaiji---a.jpg", compared without regard to case.
        boolean isEqualRet = false;
        if (adsContents != null && adsContents.size() > 0) {
            for (int i = 0; i < adsContents.size(); i++) {
                String newFileName = adId + "---" + adsContents.get(i).getAdsFileName();
                SelfLog.show(TAG, "    isCacheFileEqualNewFile newFileName .......  " + newFileName);
                if (cacheFileName.equalsIgnoreCase(newFileName)) {
                    SelfLog.show(TAG, "    isCacheFileEqualNewFile true .......  ");
                    return true;
                }
            }
        }

        return isEqualRet;
    }

    /**
     * 判断缓存的广告文件中是否存在新下载的文件
     *
     * @param adsContent 广告内容
     * @param isBc       是否使用bc子目录
     */
    public static boolean isCacheFileHasNewFile(AdsContent adsContent, boolean isBc) {
        // Unlike isCacheFileEqualNewFile, matches the bare file name with no "<adId>---" prefix.
        // getAdSaveFath creates the folder if it is missing, so a new folder simply returns false.
        boolean isEqualRet = false;
        String filePath = getAdSaveFath(isBc);
        SelfLog.show(TAG, "    filePath === " + filePath);
        File folder = new File(filePath);
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                SelfLog.show(TAG, "    f.getName() .......  " + f.getName());
                if (f.getName().equalsIgnoreCase(adsContent.getAdsFileName())) {
                    return true;
                }
            }
        }
        return isEqualRet;
    }

    /**
     * The first call only records today's date and returns false. Later calls return true, and
     * restart the period from today, once the stored date is at least seven days old or the cache
     * folder holds 200 MB or more. Because the dates are zero-padded "yyyy-MM-dd", string
     * comparison orders them: a date stored exactly seven days ago equals preTime and triggers,
     * while one stored six days ago does not.
     */
    public static boolean isDateMoreThanWeek() {
        boolean isMoreThanWeek = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cl = Calendar.getInstance();
        String currentTime = sdf.format(cl.getTime());
        SelfLog.show(TAG, "cal time is  " + cl.getTime() + "  currentTime==" + currentTime);

        cl.add(Calendar.DAY_OF_MONTH, -7);
        SelfLog.show(TAG, "cal time is -7  " + cl.getTime());
        String preTime = sdf.format(cl.getTime());
        SelfLog.show(TAG, "preTime==" + preTime);
        String saveTime = DataStorage.getInstance(mContext).getString("delete_start_time");
        SelfLog.show(TAG, "saveTime==" + saveTime);
        if (!TextUtils.isEmpty(saveTime)) {
            if (preTime.compareTo(saveTime) >= 0 || AdUtil.getAdFileSize(AdUtil.getAdSaveFath(false)) >= 200) {
                isMoreThanWeek = true;
                DataStorage.getInstance(mContext).putString("delete_start_time", currentTime);
            }
        } else {
            DataStorage.getInstance(mContext).putString("delete_start_time", currentTime);
        }
        SelfLog.show(TAG, "isMoreThanWeek==" + isMoreThanWeek);
        return isMoreThanWeek;
    }

    public static boolean isMD5Equals(String filePath) {
        // Compares with the static AdsContent.fileMD5String, exactly and case-sensitively.
        String fileMd5String = MD5Util.getFileMD5(filePath);

        return AdsContent.fileMD5String.equals(fileMd5String);

    }

    /**
     * True when any network reports CONNECTED, whether or not it is the active one; false without
     * a context.
     */
    public static boolean isNetworkAvailable() {
        boolean ret = false;
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Compares today's "yyyy-MM-dd" date with the end date stored by saveAndUpdateAdMaterial under
     * the material name; only a later day counts as out of date, so on the end date itself this
     * returns false. It is synchronized with the store and remove methods.
     */
    public static synchronized boolean isOutDate(String adMaterialName) {
        boolean isOutDate = false;
        String saveEndDate = DataStorage.getInstance(mContext).getString(adMaterialName);
        SelfLog.show(TAG, "isOutDate --- saveEndDate " + saveEndDate);
        String currDate = getCurrDate();

        SelfLog.show(TAG, "isOutDate --- currDate " + currDate);
        if (currDate.compareTo(saveEndDate) > 0) {
            isOutDate = true;
        }

        SelfLog.show(TAG, "isOutDate --- isOutDate " + isOutDate);
        return isOutDate;
    }

    public static final Boolean isValidURL(String url) {
        boolean flag;
        try {
            // Checks syntax and a known protocol only; no connection is made.
            new URL(url);
            flag = true;
        } catch (MalformedURLException ex) {
            SelfLog.show(TAG, "invalid url");
            flag = false;
        }
        return flag;
    }

    public static final String lastPathComponent(String filePathString) {
        if (filePathString == null)
            return null;
        String splitstr = "/";
        // String.split drops trailing empty strings, so "a/b/c.jpg" gives "c.jpg" while "a/b/"
        // gives "b".
        String[] item = filePathString.split(splitstr);
        return item[(item.length - 1)];
    }

    public static final String lastPathComponenthenggang(String filePathString) {
        if (filePathString == null)
            return null;
        String splitstr = "-";
        // Splits on single dashes, so a cache name such as "kaiji---a.jpg" gives ["kaiji", "", "",
        // "a.jpg"] and returns "a.jpg".
        String[] item = filePathString.split(splitstr);
        SelfLog.show(TAG, "item[item.length - 1] == " + item[(item.length - 1)]);
        return item[(item.length - 1)];
    }

    public static String md5(String adId, int size, String url, String md5_sum_salt) {
        MD5Util md5Util = new MD5Util();
        // Delegates to MD5Util's four-part salted digest, the form MD5Check uses for types 0 and
        // 1.
        return md5Util.md5(adId, size, url, md5_sum_salt);
    }

    public static String netConnectType() {
        // "WIFI" only when the active network is Wi-Fi; no connection at all still reports
        // "ETHERNET".
        String netType = "ETHERNET";
        if (updateConnectedFlags()) {
            netType = "WIFI";
        }
        SelfLog.show("AD", "connectType==" + netType);
        return netType;
    }

    /**
     * 解析服务器返回的JSON数据
     *
     * @param jsonKey
     * @return
     */
    public static AdAccessInfo parseJson(String jsonKey) {
        // Each field is copied only if its key is present. A JSONException, for example when
        // "data" is not an object, stops parsing and returns the partly filled result. max_volume
        // is applied only when it is positive.
        SelfLog.show(TAG, "parseJson in = " + jsonKey);
        AdAccessInfo adAccessInfo = new AdAccessInfo();
        try {
            JSONObject jsonAllObj = new JSONObject(jsonKey);
            // 解析status
            if (jsonAllObj.has("status")) {
                adAccessInfo.setStatus(jsonAllObj.getInt("status"));
            }
            // 解析msg
            if (jsonAllObj.has("msg")) {
                adAccessInfo.setStatusMsg(jsonAllObj.getString("msg"));
            }

            if (jsonAllObj.has("data")) {
                JSONObject data = jsonAllObj.getJSONObject("data");

                // 解析实时应用广告的访问地址
                if (data.has("realTimeAd")) {
                    JSONObject realTimeAd = data.getJSONObject("realTimeAd");
                    if (realTimeAd.has("server")) {
                        adAccessInfo.setAppAdAccess(realTimeAd.getString("server"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getAppAdAccess() = "
                                + adAccessInfo.getAppAdAccess());
                    }
                }

                // 解析bootImg的访问地址
                if (data.has("boot")) {
                    JSONObject boot = data.getJSONObject("boot");
                    if (boot.has("server")) {
                        adAccessInfo.setBootAdAccess(boot.getString("server"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getBootAdAccess() = "
                                + adAccessInfo.getBootAdAccess());
                    }
                    if (boot.has("isCartoon")) {
                        adAccessInfo.setBootAnimation(boot.getString("isCartoon"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getBootAnimation() = "
                                + adAccessInfo.getBootAnimation());
                    }
                    if (boot.has("isVideo")) {
                        adAccessInfo.setBootVideo(boot.getString("isVideo"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getBootVideo() = "
                                + adAccessInfo.getBootVideo());
                    }
                }

                // 是否为付费用户
                if (data.has("isVip")) {
                    adAccessInfo.setIsVip(data.getString("isVip"));
                    SelfLog.show(TAG, "parseJson adAccessInfo.getIsVip() = "
                            + adAccessInfo.getIsVip());
                }

                // 解析开关机动画和闲时广告
                if (data.has("manufacturer")) {
                    JSONObject manufacturer = data.getJSONObject("manufacturer");
                    // 解析视频路径
                    if (manufacturer.has("videoPath")) {
                        adAccessInfo.setVideoPath(manufacturer.getString("videoPath"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getVideoPath() = "
                                + adAccessInfo.getVideoPath());
                    }
                    // 解析开机动画路径
                    if (manufacturer.has("cordtoonPath")) {
                        adAccessInfo.setAnimationath(manufacturer.getString("cordtoonPath"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getAnimationath() = "
                                + adAccessInfo.getAnimationath());
                    }
                    // 解析闲时广告路径
                    if (manufacturer.has("strPath")) {
                        adAccessInfo.setStrPath(manufacturer.getString("strPath"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getStrPath() = "
                                + adAccessInfo.getStrPath());
                    }

                    // 解析关机动画路径
                    if (manufacturer.has("shutdownPath")) {
                        adAccessInfo.setShutDownPath(manufacturer.getString("shutdownPath"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getShutDownPath() = "
                                + adAccessInfo.getShutDownPath());
                    }
                }

                // 解析视频广告开关
                if (data.has("vodSwitch")) {
                    adAccessInfo.setVodSwitch(data.getString("vodSwitch"));
                    SelfLog.show(TAG, "parseJson adAccessInfo.getVodSwitch() = "
                            + adAccessInfo.getVodSwitch());
                }

                if (data.has("skipDuration")) {
                    JSONObject skipDuration = data.getJSONObject("skipDuration");

                    if (skipDuration.has("fifteenDuration")) {
                        adAccessInfo.setFifteenDuration
                                (skipDuration.getString("fifteenDuration"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getFifteenDuration() = "
                                + adAccessInfo.getFifteenDuration());
                    }
                    if (skipDuration.has("thirtyDuration")) {
                        adAccessInfo.setThirtyDuration
                                (skipDuration.getString("thirtyDuration"));
                        SelfLog.show(TAG, "parseJson adAccessInfo.getThirtyDuration() = "
                                + adAccessInfo.getThirtyDuration());
                    }
                }

                if (data.has("startPbAd")) {
                    adAccessInfo.setStartPbAd(data.getString("startPbAd"));
                    SelfLog.show(TAG, "parseJson adAccessInfo.getStartPbAd() = "
                            + adAccessInfo.getStartPbAd());
                }

                if (data.has("max_volume")) {
                    int maxVolume = data.getInt("max_volume");
                    if (maxVolume > 0) {
                        SelfLog.show(TAG, "setMaxVolume: " + maxVolume);
                        adAccessInfo.setMaxVolume(data.getInt("max_volume"));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adAccessInfo;
    }

    /**
     * Integer.highestOneBit keeps the top set bit, so 5 gives 4 and 8 gives 8. computeSampleSize
     * calls it only with values from 2 to 8.
     */
    private static int prevPowerOf2(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException();
        }

        return Integer.highestOneBit(n);
    }

    public static void putCacheAdInfo(String prefsModuleKey, String prefsModuleValue) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("cacheAd",
                Context.MODE_PRIVATE).edit();
        editor.putString(prefsModuleKey, prefsModuleValue);

        // apply() writes to disk asynchronously, but getCacheAdInfo sees the new value
        // immediately.
        editor.apply();
    }

    /**
     * Utility to read a text file as a single string.
     */

    public static String readFileAsString(String filePath) {
        // Lines are joined without their line breaks, so a two-line file "ab\ncd" yields "abcd". A
        // directory, a missing file or a read error yields "" or the text read so far.
        String fileData = "";
        File file = new File(filePath);
        if (file.isDirectory()) {
            Log.d("TestFile", "The File doesn't exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    fileData += line;
                }
                instream.close();
            } catch (FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't exist.");
            } catch (IOException e) {
                Log.d("TestFile", e.getMessage());
            }
        }
        return fileData;
    }

    public static synchronized void removeAdMaterial(String adMaterialName) {
        SelfLog.show(TAG, "removeAdMaterial --- adMaterialName " + adMaterialName);
        // Removes the end date stored by saveAndUpdateAdMaterial, under the same class lock as
        // isOutDate.
        DataStorage.getInstance(mContext).RemoveKey(adMaterialName);
    }

    /**
     * json数据去除bom头
     *
     * @param param json字符串数据
     * @return 去除bom头的json字符串数据
     */
    private static String removeBomHeader(String param) {
        String resultStr = param;
        // Removes a single leading U+FEFF byte-order mark that may be prepended to UTF-8 text, so
        // the JSON starts at its first real character.
        if (param != null && param.startsWith("\uFEFF")) {
            resultStr = param.substring(1);
        }
        return resultStr;
    }

    /**
     * 当前ID的缓存文件个数
     *
     * @param adId 广告Id
     * @return
     */
    public static int sameIdCacheFile(String adId) {
        // Counts every entry, file or folder, whose name before the first "---" equals adId,
        // ignoring case; a name without "---" is compared whole. For example "kaiji---a.jpg" and
        // "KAIJI---b.png" both count for "kaiji".
        SelfLog.show(TAG, "AdId ==" + adId);
        File folder = new File(AdUtil.getAdSaveFath(false));
        int size = 0;
        if (folder.exists()) {
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                SelfLog.show(TAG, "files[i].getName() ====" + files[i].getName());
                String fileNameId = files[i].getName().split("---")[0];

                SelfLog.show(TAG, "  sameIdCacheFile  fileNameId==" + fileNameId);
                if (fileNameId.equalsIgnoreCase(adId)) {
                    size++;
                }
            }
        }

        SelfLog.show(TAG, "size ====" + size);
        return size;
    }

    /**
     * Keeps the latest end date seen for the material's file name. An empty stored value accepts
     * the first list entry, and each later entry replaces the current one only if it sorts after
     * it, so the maximum wins. For stored nothing and entries E1 < E2, E1 is taken, then E2, and
     * E2 is written. Storage is written only when the value changed.
     */
    public static synchronized void saveAndUpdateAdMaterial(AdsContent addsContent) {
        boolean needUpdate = false;
        String saveEndDate = DataStorage.getInstance(mContext).getString(addsContent.getAdsFileName());
        SelfLog.show(TAG, "saveAndUpdateAdMaterial in --- saveEndDate " + saveEndDate);
        if (addsContent.getAdExpiryDateList() != null && addsContent.getAdExpiryDateList().size() > 0) {
            for (int i = 0; i < addsContent.getAdExpiryDateList().size(); i++) {
                SelfLog.show(TAG, " i " + i + "      " + ((AdExpiryDate) addsContent.getAdExpiryDateList().get(i)).getAdEndDate() + "      " + saveEndDate);
                if (TextUtils.isEmpty(saveEndDate) || ((AdExpiryDate) addsContent.getAdExpiryDateList().get(i)).getAdEndDate().
                        compareTo(saveEndDate) > 0) {
                    saveEndDate = ((AdExpiryDate) addsContent.getAdExpiryDateList().get(i)).getAdEndDate();
                    needUpdate = true;
                }
            }
        }

        if (needUpdate) {
            SelfLog.show(TAG, "saveAndUpdateAdMaterial --- saveEndDate " + saveEndDate);
            DataStorage.getInstance(mContext).putString(addsContent.getAdsFileName(), saveEndDate);
        }
    }

    public static final String secondlastPathComponent(String filePathString) {
        if (filePathString == null)
            return null;
        String splitstr = "-";
        String[] item = filePathString.split(splitstr);
        SelfLog.show(TAG, "item[item.length - 2] == " + item[(item.length - 2)]);
        return item[(item.length - 2)];
    }

    public static void setAdFilePath(String filePath) {
        String path;
        // Only one trailing slash is removed, so "/x/ad/" becomes "/x/ad" but "a//" becomes "a/".
        if (filePath.endsWith("/")) {
            path = (String) filePath.subSequence(0, filePath.length() - 1);
        } else {
            path = filePath;
        }
        File file1 = new File(path);
        if (!file1.exists()) {
            file1.mkdirs();
        } else {
            SelfLog.show(TAG, "adFileFolder exists ");
        }
        mAdFilePath = path;
        SelfLog.show(TAG, "mAdFilePath " + mAdFilePath);
    }

    /**
     * 解析传入的应用信息JSON数据
     *
     * @param deviceJson Json格式数据
     */
    public static void setAppInfo(String deviceJson) {
        SelfLog.show(TAG, "setDeviceInfo in = " + deviceJson);
        try {
            // Empty input leaves the existing AppInfo untouched; otherwise a new AppInfo replaces
            // it, and only the keys present are filled.
            if (!TextUtils.isEmpty(deviceJson)) {
                AdUtil.mAppInfo = new AppInfo();
                JSONObject jsonAllObj = new JSONObject(deviceJson);
                if (jsonAllObj.has("appName")) {
                    mAppInfo.setmAppName(jsonAllObj.getString("appName"));
                }
                if (jsonAllObj.has("packageName")) {
                    mAppInfo.setmPackageName(jsonAllObj.getString("packageName"));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析传入的设备信息JSON数据
     *
     * @param deviceJson Json格式数据
     */
    public static void setDeviceInfo(String deviceJson) {
        SelfLog.msg(TAG, "setDeviceInfo in ", deviceJson);
        // Creates the DeviceInfo if needed, then overrides only the keys present in the JSON. A
        // parse error keeps whatever fields were set before it. Because the user agent is cached
        // at its first build, values set here afterwards do not reach its header.
        if (mDeviceInfo == null) {
            SelfLog.show(TAG, "setDeviceInfo mDeviceInfo is null ");
            AdUtil.mDeviceInfo = new DeviceInfo(mContext);
        }
        try {
            if (!TextUtils.isEmpty(deviceJson)) {
                JSONObject jsonAllObj = new JSONObject(deviceJson);
                if (jsonAllObj.has("clienttype")) {
                    mDeviceInfo.setmClienttype(jsonAllObj.getString("clienttype"));
                }
                if (jsonAllObj.has("systemVersion")) {
                    mDeviceInfo.setmSystemVersion(jsonAllObj.getString("systemVersion"));
                }

                if (jsonAllObj.has("dnum")) {
                    mDeviceInfo.setmDeviceNum(jsonAllObj.getString("dnum"));
                }
                if (jsonAllObj.has("deviceToken")) {
                    mDeviceInfo.setmDeviceToken(jsonAllObj.getString("deviceToken"));
                }
                if (jsonAllObj.has("did")) {
                    mDeviceInfo.setmDeviceId(jsonAllObj.getString("did"));
                }
                if (jsonAllObj.has("huanId")) {
                    mDeviceInfo.setmHuanId(jsonAllObj.getString("huanId"));
                }
                if (jsonAllObj.has("userToken")) {
                    mDeviceInfo.setmUserToken(jsonAllObj.getString("userToken"));
                }
                if (jsonAllObj.has("countryCode")) {
                    mDeviceInfo.setmCountryCode(jsonAllObj.getString("countryCode"));
                }
                if (jsonAllObj.has("customCode")) {
                    mDeviceInfo.setmCustomCode(jsonAllObj.getString("customCode"));
                }

                if (jsonAllObj.has("mac")) {
                    mDeviceInfo.setMac(jsonAllObj.getString("mac"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDeviceType(int deviceType) {
        SelfLog.show(TAG, "setDeviceType in = " + deviceType);
        // compareMd5 reads this on every check, so changing it takes effect immediately.
        AdUtil.mDeviceType = deviceType;
    }

    /**
     * 服务器接口选择
     *
     * @param isTestServer true为测试服务器
     */
    public static void setTestServer(boolean isTestServer) {
        SelfLog.show(TAG, "setTestServer in = " + isTestServer);
        // Affects getJson only when the SERVER_URL_KEY property is unset or at most four
        // characters long.
        AdUtil.mIsTestServer = isTestServer;
    }

    /**
     * 设置SDK VersionCode
     */
    public final static void setVerCode(int verCode) {

        // Overwritten from AdVersion when the user agent is first built; a value set later lasts
        // until then and controls decryptionMd5's threshold.
        jarVerCode = verCode;
    }

    /**
     * 设置SDK VersionName
     */
    public final static void setVerName(String verName) {

        // Overwritten from AdSdkVersion when the user agent is built, so a value set later is not
        // sent.
        sdkVerName = verName;
    }

    /**
     * Targets an explicit activity in a store app and passes the package under the "appid" extra.
     * FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context. The intent is
     * returned on success, and null when the start fails.
     */
    public static Intent startAppStore(String pakageName) {
        Intent intent = null;
        try {
            SelfLog.show(TAG, "startAppStore in ======= ");
            intent = new Intent();
            intent.putExtra("appid", pakageName);
            intent.setComponent(new ComponentName("com.ralsadex.appmarket2",
                    "com.ralsadex.appmarket2.ActivityDetail"));
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            SelfLog.show(TAG, "startAppStore out ======= ");
        } catch (Exception e) {
            e.printStackTrace();
            intent = null;
        }
        return intent;
    }

    /**
     * 执行google play
     *
     * @param packageName 应用包名
     */
    public static void startGooglePlay(Context context, String packageName) {
        SelfLog.show(TAG, "start google store, pkg_name:" + packageName);
        // Unlike goToMartketDetailPage, exceptions from startActivity are not caught here and
        // reach the caller.
        context.startActivity(new Intent("android.intent.action.VIEW", Uri
                .parse("market://details?id=" + packageName)));
    }

    /**
     * Sends the custom "VIEWLIST" action with a one-item "selectImages" list and "selectIndex" 0;
     * null is returned when no activity accepts it.
     */
    public static Intent startPicViewer(String picFilePath) {
        Intent intent = null;
        try {
            SelfLog.show(TAG, "startPicViewer in ======= ");
            intent = new Intent();
            intent.setAction("android.intent.action.VIEWLIST");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            ArrayList<String> selectImages = new ArrayList<String>();
            selectImages.add(picFilePath);
            bundle.putStringArrayList("selectImages", selectImages);
            bundle.putInt("selectIndex", 0);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            SelfLog.show(TAG, "startPicViewer out ======= ");
        } catch (Exception e) {
            e.printStackTrace();
            intent = null;
        }
        return intent;
    }

    public static boolean updateConnectedFlags() {
        // True only when the active network is connected and of Wi-Fi type; each call queries
        // ConnectivityManager again.
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    private static String wifiMac() {
        String result = "";
        if (updateConnectedFlags()) {
            WifiInfo info = ((WifiManager) (mContext.getSystemService(Context.WIFI_SERVICE))).getConnectionInfo();
            result = info.getMacAddress();
            SelfLog.show("AD", "wifiMAC==" + result);
        }
        return result;
    }

    private static String wifiName() {
        String result = "";
        if (updateConnectedFlags()) {
            WifiInfo info = ((WifiManager) (mContext.getSystemService(Context.WIFI_SERVICE))).getConnectionInfo();
            if (info != null) {
                result = info.getSSID();
            } else {
                result = "";
            }
            SelfLog.show("AD", "wifiName==" + result);
        }
        return result;
    }

    private static int wifiRssi() {
        int result = -1;
        if (updateConnectedFlags()) {
            WifiInfo info = ((WifiManager) (mContext.getSystemService(Context.WIFI_SERVICE))).getConnectionInfo();
            result = info.getRssi();
            SelfLog.show("AD", "wifiRssi==" + result);
        }
        return result;
    }

    private static class StreamTool {
        /**
         * Buffers the whole stream in memory until read() returns -1, then closes the input stream
         * before returning the bytes.
         */
        public static byte[] readInputStream(InputStream inStream)
                throws Exception {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inStream.close();
            return outputStream.toByteArray();
        }
    }
}
