/*
 * Builds the ad request URL and a cached user-agent string from device and app details, turns the
 * ad server's JSON reply into AdsInformation and AdsContent objects, and hands page-view and click
 * uploads to uploader classes. getRequestUrl picks a base URL from a system property or from
 * AdUtil's server settings, then resetUrl appends a caret-separated query. getUserAgent fills the
 * static mTclUserAgentString on its first call and returns that same string on every later call,
 * so all instances share it. parseInfomation may swap the server reply for a local test file. It
 * sets only the fields whose keys are present, and it starts background POSTs for postEvent
 * entries while parsing.
 */
package com.ralsadex.adsdk.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.ralsadex.ad.AdVersion;
import com.ralsadex.adsdk.AdSdkVersion;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.core.AdsUploadClickLog;
import com.ralsadex.adsdk.core.AdsUploadPVLog;
import com.ralsadex.adsdk.core.HttpURLConnectionUtil;
import com.ralsadex.adsdk.core.MSystemProperties;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdClickTpm;
import com.ralsadex.adsdk.info.AdExpiryDate;
import com.ralsadex.adsdk.info.AdExpiryTime;
import com.ralsadex.adsdk.info.AdSpotPvtpm;
import com.ralsadex.adsdk.info.AdUploadInfo;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AdsInformation;
import com.ralsadex.adsdk.info.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdPlugin. getId, getCookie, getClickUploadUrl and getUploadUrl pass their input
 * through or return a fixed value, so the behaviour specific to this plugin lives in the request
 * URL, the user agent and the response parser.
 */
public class TCLAdPlugin implements AdPlugin {
    private static final String TAG = "TCLAdPlugin";
    /**
     * Null until the first getUserAgent call builds it; after that it is never rebuilt in this
     * process, so later changes in Wi-Fi, locale or device info do not reach the user agent.
     */
    private static String mTclUserAgentString = null;
    /**
     * Fallback values that the user agent carries when the version strings from AdSdkVersion
     * cannot be parsed; getUserAgent overwrites them on success.
     */
    private static int sdkVerCode = 1001;//sdk当前版本号
    private static String sdkVerName = "1.0.01";//sdk当前版本名称
    /**
     * Stays 0 in the user agent if AdVersion's version code fails to parse as an integer.
     */
    private static int jarVerCode = 0;//jar当前版本号
    /**
     * Property read by getRequestUrl; a value longer than four characters replaces the built-in
     * server URL.
     */
    public static final String SERVER_URL_KEY        = "persist.url.adsdk";

    /**
     * Appends the request query to url, placing adsUrl directly after the l= value. Only the first
     * pair follows "?" and every later pair is joined with "^" rather than "&". Example: a base
     * starting with "https:", id "p1" and adsUrl "^dqt=0" give
     * base?ao=1^l=p1^dqt=0^app=<package>^c1=^c2=^adt=<type>^ver=3.0.0^w=..^h=..^ct=^mn=<device
     * type>^hs=N^auid=<author id>.
     */
    private String resetUrl(String url, String id, String adsUrl) {
        String httpsFlag = "";
        // hs is "N" when the URL begins with "https:" and "Y" for anything else, including "http:"
        // or an upper-case "HTTPS:", because startsWith is case sensitive.
        if (url.startsWith("https:")) {
            httpsFlag = "N";
        } else {
            httpsFlag = "Y";
        }
        // getId returns its argument unchanged in this class, so nid equals id; routing it through
        // getId keeps l= tied to whatever getId returns.
        String nid = getId(id);
        String adType = AdUtil.getAdType(id);

        // c1, c2 and ct are always sent empty and ver is fixed at 3.0.0. The values are joined
        // without URL encoding, so any "^", "?" or space inside them goes into the query as it is.
        String ret = url + "?ao=1" + "^l=" + nid + adsUrl + "^app=" + AdUtil.getPackageName() +
                "^c1=^c2=" + "^adt=" + adType + "^ver=3.0.0" + "^w=" + AdUtil.getWidth() + "^h=" + AdUtil.getHeight() +
                "^ct=" + "^mn=" + AdUtil.getDeviceType() + "^hs=" + httpsFlag + "^auid=" + AuthorID.getInstance().getAuthorId();
        return ret;
    }

    @Override
    public String getRequestUrl(String dspId, boolean isBroadcast) {
        // The empty-string default means a missing property takes the same branch as an empty one.
        String tclUrl = MSystemProperties.getInstance().get(SERVER_URL_KEY, "");
        // Values of four characters or fewer count as unset, so "http" or "1" falls back to
        // AdUtil's URL. The property branch appends only "/delivery/ad", while the built-in
        // branches add "/ads/delivery/ad", so the same host gives different paths in the two
        // branches.
        if(TextUtils.isEmpty(tclUrl) || tclUrl.length() <= 4) {
            // AdUtil.getTestServer decides between the test server and the normal server when no
            // usable property is set.
            if (AdUtil.getTestServer()) {
                tclUrl = AdUtil.getTestServerUrl() + "/ads/delivery/ad";
            } else {
                tclUrl = AdUtil.getServerUrl() + "/ads/delivery/ad";
            }
        } else {
            tclUrl += "/delivery/ad";
        }

        SelfLog.show(TAG, "tclUrl = " + tclUrl + "   isBC = " + isBroadcast);
        String adTclRequestUrl = "";
        // isBroadcast true sends dqt=1 and false sends dqt=0; resetUrl places this fragment right
        // after the l= value.
        if(isBroadcast) adTclRequestUrl = resetUrl(tclUrl, dspId, "^dqt=1");
        else adTclRequestUrl = resetUrl(tclUrl, dspId, "^dqt=0");
        SelfLog.show(TAG, "adTclRequestUrl = " + adTclRequestUrl);
        return adTclRequestUrl;
    }

    @Override
    public String getId(String adPos) {
        return adPos;
    }

    @Override
    public String getCookie() {
        String adsCookie = "";
        SelfLog.show(TAG, "adsCookie = " + adsCookie);
        return adsCookie;
    }

    @Override
    public String getUserAgent() {
        if (mTclUserAgentString == null) {
            // Produces a token such as "Android 9" from the OS release string.
            String tclUa = "Android" + " " + Build.VERSION.RELEASE;
            String language = Locale.getDefault().getLanguage().toLowerCase();
            // Falls back to "zh" when the default locale reports an empty language.
            if (language == null || language.length() == 0) {
                language = "zh";
            }
            // The country comes from the device info, lower-cased; the fallback on the next lines
            // is upper-case "CN", so the locale token reads "en-us" when a country is present and
            // "zh-CN" when both language and country are empty.
            String country = AdUtil.getDeviceInfomation().getmCountryCode().toLowerCase();
            if (TextUtils.isEmpty(country)) {
                country = "CN";
            }
            // Model and build id, for example "<model> Build/<id>", which sit inside the
            // browser-style prefix below.
            String webKitMsg = Build.MODEL + " Build/" + Build.ID;
            // The prefix looks like "Mozilla/5.0 (Android; U; Android 9; <model> Build/<id>;
            // en-us) WebKit/525.1+ (...)"; the device and SDK groups are appended after it.
            String ms = "Mozilla/5.0 (Android; U; " + tclUa + "; " + webKitMsg + "; " + language + "-" + country + ") WebKit/525.1+ (KHTML,likeGecko, Safari/525.1+)";
            // Defaults used when updateConnectedFlags returns false: the Wi-Fi group then reads
            // "(<netType>,,-1,,false)", with an empty MAC, RSSI -1 and an empty name.
            String mWifiMAC = "";
            int mWifiRssi = -1;
            String mWifiName = "";
            // updateConnectedFlags is called here and again when the final string is built, so the
            // flag written into the user agent comes from a second call.
            if (AdUtil.updateConnectedFlags()) {
                // Uses the application context to fetch the Wi-Fi system service.
                WifiManager wifiMagr = (WifiManager) AdUtil.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMagr.getConnectionInfo();
                mWifiMAC = wifiInfo.getMacAddress();
                SelfLog.show("AD", "wifiMAC==" + mWifiMAC);
                // RSSI is in dBm, a negative value for a real signal; -1 remains only when this
                // branch is skipped.
                mWifiRssi = wifiInfo.getRssi();//Get current signal strength
                SelfLog.show("AD", "wifiRssi==" + mWifiRssi);
                if (wifiInfo != null) {
                    // getSSID returns the network name as the platform reports it, which on
                    // Android usually includes surrounding quotes.
                    mWifiName = wifiInfo.getSSID();//Get current Name
                } else {
                    mWifiName = "";
                }
                SelfLog.show("AD", "wifiName==" + mWifiName);
            }

            // The three parses run in order inside one try, so a failure stops the rest. If the
            // SDK code is not numeric, the name and the jar code keep their defaults. If only the
            // jar code fails, the new SDK code and name are already stored.
            try {
                sdkVerCode = Integer.parseInt(AdSdkVersion.getVersionCode());
                sdkVerName = AdSdkVersion.getVersionName();

                jarVerCode = Integer.parseInt(AdVersion.getVersionCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Layout:
            // prefix#3.0#brand/type/systemVersion/browserVersion/W*H(deviceNum,deviceToken;deviceId,huanId,userToken)(mac,
            // ,
            // )(sdkCode,sdkName,appCode,appName,com.ralsadex.adsdk,package,jarCode)(netType,wifiMac,rssi,ssid,connected)(customCode).
            // The literal 3.0 is a double and prints as "3.0".
            mTclUserAgentString = ms + "#" + 3.0 + "#" +
                    AdUtil.getDeviceInfomation().getmClientBrand() + "/" +
                    AdUtil.getDeviceInfomation().getmClienttype() + "/" +
                    AdUtil.getDeviceInfomation().getmSystemVersion() + "/" +
                    AdUtil.getDeviceInfomation().getmBrowserVersion() + "/" +
                    AdUtil.getWidth() + "*" + AdUtil.getHeight() + "(" +
                    AdUtil.getDeviceInfomation().getmDeviceNum() + "," +
                    AdUtil.getDeviceInfomation().getmDeviceToken() + ";" +
                    AdUtil.getDeviceInfomation().getmDeviceId() + "," +
                    AdUtil.getDeviceInfomation().getmHuanId() + "," +
                    AdUtil.getDeviceInfomation().getmUserToken() + ")(" +
                    AdUtil.getDeviceInfomation().getMac() + ", , " + ")(" +
                    sdkVerCode + "," + sdkVerName + "," + AdUtil.getAppVersionCode() + "," +
                    AdUtil.getAppVersionName() + "," + "com.ralsadex.adsdk" + "," + AdUtil.getPackageName() + "," + jarVerCode +
                    ")(" + AdUtil.netConnectType() + "," + mWifiMAC + "," + mWifiRssi + "," + mWifiName + "," + AdUtil.updateConnectedFlags() +
                    ")" + "(" + AdUtil.getDeviceInfomation().getmCustomCode() +
                    ")";
            // Logs the full string once, at the moment it is built; later cached returns are not
            // logged.
            SelfLog.msg(TAG, "mTclUserAgentString", mTclUserAgentString);
        }
        // On later calls this returns the cached string without reading any device or network
        // state.
        return mTclUserAgentString;
    }

    @Override
    public AdsInformation parseInfomation(String result) {
        AdsInformation adsInformation = new AdsInformation();
        SelfLog.show(TAG, "parseAdInformation() in  ~~~~~~~~~~~~~~~ ");

        //check test json
        File jsonFile = new File("/data/data/com.ralsadex.bootadservice/test/adinfo.json");
        // A test file at a fixed path overrides the server reply. A non-empty file replaces
        // result, and an empty file leaves the server reply in place. A read error sets result to
        // "", which then fails JSON parsing and yields an AdsInformation with nothing set.
        if (jsonFile.exists()) {
            SelfLog.show(TAG, "parseAdInformation() from external ");
            try {
                SelfLog.show(TAG, "Test json Path : /data/data/com.ralsadex.bootadservice/test/adinfo.json");
                String testJsonResult = AdUtil.readFileAsString("/data/data/com.ralsadex.bootadservice/test/adinfo.json");
                if (!TextUtils.isEmpty(testJsonResult)) {
                    result = testJsonResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }
        } else {
            SelfLog.show(TAG, "parseAdInformation() from server ");
        }

        // SelfLog.msg logs the exact text about to be parsed, showing whether it came from the
        // server or from the test file.
        SelfLog.msg(TAG, "parseAdInformation() start parse result: ", result);

        // One try covers the whole tree. For example, if "interval" holds a non-numeric string,
        // getInt throws and location, content and every later key stay unset.
        try {
            JSONObject mJsonAd = new JSONObject(result);
            if (mJsonAd != null) {//广告信息有效
                if (mJsonAd.has("status")) {
                    // The top-level "status" and "msg" are read before "ad", so they survive a
                    // failure inside the ad object.
                    adsInformation.setAdsRecode(mJsonAd.getInt("status"));
                    SelfLog.show(TAG, "if (mJsonAd.has(status)) out  ~~~~~" + adsInformation.getAdsRecode());
                }
                if (mJsonAd.has("msg")) {
                    adsInformation.setAdsRecodeDec(mJsonAd.getString("msg"));
                    SelfLog.show(TAG, "if (mJsonAd.has(msg)) out  ~~~~~" + adsInformation.getAdsRecodeDec());
                }
                // Every setting and the content list sit under "ad"; a reply without it keeps only
                // status and msg.
                if (mJsonAd.has("ad")) {
                    JSONObject mJsonSetupAd = mJsonAd.getJSONObject("ad");
                    if (mJsonSetupAd.has("clazz")) {
                        adsInformation.setAdsClass(mJsonSetupAd.getString("clazz"));
                        SelfLog.show(TAG, "if (mJsonAd.has(class)) out  ~~~~~" + adsInformation.getAdsClass());
                    }
                    if (mJsonSetupAd.has("pid")) {
                        adsInformation.setAdID(mJsonSetupAd.getString("pid"));
                        SelfLog.show(TAG, "if (mJsonAd.has(pid)) out  ~~~~~" + adsInformation.getAdID());
                    }
                    // org.json's getInt also accepts numeric strings such as "30", but throws on
                    // other text and so aborts the parse.
                    if (mJsonSetupAd.has("interval")) {
                        adsInformation.setAdsShowInterval(mJsonSetupAd.getInt("interval"));
                        SelfLog.show(TAG, "if (mJsonAd.has(interval)) out  ~~~~~" + adsInformation.getAdsShowInterval());
                    }
                    if (mJsonSetupAd.has("location")) {
                        adsInformation.setAdLocation(mJsonSetupAd.getInt("location"));
                        SelfLog.show(TAG, "if (mJsonAd.has(location)) out  ~~~~~" + adsInformation.getAdLocation());
                    }
                    if (mJsonSetupAd.has("left")) {
                        adsInformation.setAdLeft(mJsonSetupAd.getInt("left"));
                        SelfLog.show(TAG, "if (mJsonAd.has(left)) out  ~~~~~" + adsInformation.getAdLeft());
                    }
                    if (mJsonSetupAd.has("top")) {
                        adsInformation.setAdTop(mJsonSetupAd.getInt("top"));
                        SelfLog.show(TAG, "if (mJsonAd.has(top)) out  ~~~~~" + adsInformation.getAdTop());
                    }
                    if (mJsonSetupAd.has("cycle_rate")) {
                        adsInformation.setmCycleRate(mJsonSetupAd.getInt("cycle_rate"));
                        SelfLog.show(TAG, "if (mJsonAd.has(cycle_rate)) out  ~~~~~" + adsInformation.getmCycleRate());
                    }
                    // currentTime and server_time are stored as raw strings; no date parsing
                    // happens here.
                    if (mJsonSetupAd.has("currentTime")) {
                        adsInformation.setCurrentTime(mJsonSetupAd.getString("currentTime"));
                        SelfLog.show(TAG, "if (mJsonAd.has(currentTime)) out  ~~~~~" + adsInformation.getCurrentTime());
                    }
                    if (mJsonSetupAd.has("bc")) {
                        adsInformation.setAdBC(mJsonSetupAd.getInt("bc"));
                        SelfLog.show(TAG, "if (mJsonAd.has(bc)) out  ~~~~~" + adsInformation.getAdBC());
                    }
                    if (mJsonSetupAd.has("server_time")) {
                        adsInformation.setServerDate((mJsonSetupAd.getString("server_time")));
                        SelfLog.show(TAG, "if (mJsonAd.has(server_time)) out  ~~~~~" + adsInformation.getServerDate());
                    }

                    // random_scope is kept as a string, not parsed into a number.
                    if (mJsonSetupAd.has("random_scope")) {
                        adsInformation.setRandom((mJsonSetupAd.getString("random_scope")));
                        SelfLog.show(TAG, "if (mJsonAd.has(random_scope)) out  ~~~~~" + adsInformation.getRandom());
                    }
                    if (mJsonSetupAd.has("bc_times")) {
                        adsInformation.setAdBCTimes(mJsonSetupAd.getInt("bc_times"));
                        SelfLog.show(TAG, "if (mJsonAd.has(bc_times)) out  ~~~~~" + adsInformation.getAdBCTimes());
                    }
                    if (mJsonSetupAd.has("bc_cycle")) {
                        adsInformation.setmAdBCCycle(mJsonSetupAd.getInt("bc_cycle"));
                        SelfLog.show(TAG, "if (mJsonAd.has(bc_cycle)) out  ~~~~~" + adsInformation.getmAdBCCycle());
                    }
                    // Each element of content becomes one AdsContent. The list is attached to
                    // adsInformation only after the loop ends, so one failing element leaves the
                    // whole content list unset.
                    if (mJsonSetupAd.has("content")) {
                        JSONArray mJsonContentArray = mJsonSetupAd.getJSONArray("content");
                        ArrayList<AdsContent> adsContentList = new ArrayList<>();
                        for (int i = 0; i < mJsonContentArray.length(); i++) {
                            SelfLog.show(TAG, "if (mJsonContentArray.length() ~~~~~ " + mJsonContentArray.length() + "  i=== " + i);
                            // Unlike the date_range, pvtpm, pvpb, clicktpm and clickpb entries,
                            // this getJSONObject call has no inner try, so a non-object element
                            // aborts the entire parse.
                            JSONObject mJsonContent = mJsonContentArray.getJSONObject(i);
                            AdsContent adContent = new AdsContent();
                            // Keys are copied one by one; a missing key leaves the AdsContent
                            // default, and a wrongly typed key throws and ends parsing.
                            if (mJsonContent.has("mid")) {
                                adContent.setAdMaterialId(mJsonContent.getString("mid"));
                                SelfLog.show(TAG, "if (JsonContent.has(mid)) out  ~~~~~" + adContent.getAdMaterialId());
                            }
                            if (mJsonContent.has("file_md5")) {
                                adContent.setmFileMD5(mJsonContent.getString("file_md5"));
                                SelfLog.show(TAG, "if (JsonContent.has(file_md5)) out  ~~~~~" + adContent.getmFileMD5());
                            }
                            // md5_type is read as an int, while file_md5 and md5 are read as
                            // strings.
                            if (mJsonContent.has("md5_type")) {
                                adContent.setmMD5Type(mJsonContent.getInt("md5_type"));
                                SelfLog.show(TAG, "if (mJsonContent.has(md5_type)) out  ~~~~~" + adContent.getmMD5Type());
                            }
                            if (mJsonContent.has("md5")) {
                                adContent.setAdMD5(mJsonContent.getString("md5"));
                                SelfLog.show(TAG, "if (JsonContent.has(md5)) out  ~~~~~" + adContent.getAdMD5());
                            }

                            if (mJsonContent.has("key")) {
                                adContent.setAdKey(mJsonContent.getString("key"));
                                SelfLog.show(TAG, "if (JsonContent.has(key)) out  ~~~~~" + adContent.getAdKey());
                            }
                            if (mJsonContent.has("width")) {
                                adContent.setAdWidth(mJsonContent.getInt("width"));
                                SelfLog.show(TAG, "if (JsonContent.has(width)) out  ~~~~~" + adContent.getAdWidth());
                            }
                            if (mJsonContent.has("height")) {
                                adContent.setAdHeight(mJsonContent.getInt("height"));
                                SelfLog.show(TAG, "if (JsonContent.has(height)) out  ~~~~~" + adContent.getAdHeight());
                            }
                            // Each date_range entry becomes an AdExpiryDate that may hold its own
                            // time_range list.
                            if (mJsonContent.has("date_range")) {
                                JSONArray mJsonDateArray = mJsonContent.getJSONArray("date_range");
                                ArrayList<AdExpiryDate> mDateList = new ArrayList<>();
                                for (int index = 0; index < mJsonDateArray.length(); index++) {
                                    SelfLog.show(TAG, "if (mJsonDateArray.length() ~~~~~ " + mJsonDateArray.length() + "  index=== " + index);
                                    // A non-object entry leaves mJsonDate null; an empty
                                    // AdExpiryDate is still added, so the list is always as long
                                    // as the array.
                                    JSONObject mJsonDate = null;
                                    try {
                                        mJsonDate = mJsonDateArray.getJSONObject(index);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AdExpiryDate adExpiryDate = new AdExpiryDate();
                                    if (mJsonDate != null && mJsonDate.has("start_date")) {
                                        adExpiryDate.setAdStartDate(mJsonDate.getString("start_date"));
                                        SelfLog.show(TAG, "if (mJsonDate.has(start_date)) out  ~~~~~" + adExpiryDate.getAdStartDate());
                                    }
                                    if (mJsonDate != null && mJsonDate.has("end_date")) {
                                        adExpiryDate.setAdEndDate(mJsonDate.getString("end_date"));
                                        SelfLog.show(TAG, "if (mJsonDate.has(end_date)) out  ~~~~~" + adExpiryDate.getAdEndDate());
                                    }

                                    // time_range is set only when present; without it the
                                    // AdExpiryDate keeps whatever default time list it has.
                                    if (mJsonDate != null && mJsonDate.has("time_range")) {
                                        JSONArray mJsonTimeArray = mJsonDate.getJSONArray("time_range");
                                        ArrayList<AdExpiryTime> mTimeList = new ArrayList<>();
                                        for (int in = 0; in < mJsonTimeArray.length(); in++) {
                                            SelfLog.show(TAG, "if (mJsonTimeArray.length() ~~~~~ " + mJsonTimeArray.length() + "  in=== " + in);
                                            // Same pattern as the date entries: a bad time entry
                                            // becomes an empty AdExpiryTime instead of aborting
                                            // the parse.
                                            JSONObject mJsonTime = null;
                                            try {
                                                mJsonTime = mJsonTimeArray.getJSONObject(in);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            AdExpiryTime adExpiryTime = new AdExpiryTime();
                                            if (mJsonTime != null && mJsonTime.has("start_time")) {
                                                adExpiryTime.setAdStartTime(mJsonTime.getString("start_time"));
                                                SelfLog.show(TAG, "if (mJsonTime.has(start_time)) out  ~~~~~" + adExpiryTime.getAdStartTime());
                                            }
                                            if (mJsonTime != null && mJsonTime.has("end_time")) {
                                                adExpiryTime.setAdEndTime(mJsonTime.getString("end_time"));
                                                SelfLog.show(TAG, "if (mJsonTime.has(end_time)) out  ~~~~~" + adExpiryTime.getAdEndTime());
                                            }

                                            // Added whether or not start_time and end_time were
                                            // found, so positions line up with the JSON array.
                                            mTimeList.add(adExpiryTime);
                                        }
                                        adExpiryDate.setAdExpiryTimeList(mTimeList);
                                    }
                                    mDateList.add(adExpiryDate);
                                }
                                adContent.setAdExpiryDateList(mDateList);
                            }
                            if (mJsonContent.has("title")) {
                                adContent.setAdTitle(mJsonContent.getString("title"));
                                SelfLog.show(TAG, "if (mJsonContent.has(title)) out  ~~~~~" + adContent.getAdTitle());
                            }
                            if (mJsonContent.has("type")) {
                                adContent.setAdType(mJsonContent.getString("type"));
                                SelfLog.show(TAG, "if (mJsonContent.has(type)) out  ~~~~~" + adContent.getAdType());
                            }
                            if (mJsonContent.has("src")) {
                                adContent.setAdMaterialUrl(mJsonContent.getString("src"));
                                SelfLog.show(TAG, "if (mJsonContent.has(src)) out  ~~~~~" + adContent.getAdMaterialUrl());
                            }
                            if (mJsonContent.has("txt")) {
                                adContent.setAdText(mJsonContent.getString("txt"));
                                SelfLog.show(TAG, "if (mJsonContent.has(txt)) out  ~~~~~" + adContent.getAdText());
                            }
                            if (mJsonContent.has("position")) {
                                adContent.setAdPosition(mJsonContent.getString("position"));
                                SelfLog.show(TAG, "if (mJsonContent.has(position)) out  ~~~~~" + adContent.getAdPosition());
                            }
                            // length, show_time, show_num and show_interval are ints; show_mode
                            // and exposure_model are strings.
                            if (mJsonContent.has("length")) {
                                adContent.setAdsLength(mJsonContent.getInt("length"));
                                SelfLog.show(TAG, "if (mJsonContent.has(length)) out  ~~~~~" + adContent.getAdsLength());
                            }
                            if (mJsonContent.has("show_time")) {
                                adContent.setAdShowTime(mJsonContent.getInt("show_time"));
                                SelfLog.show(TAG, "if (mJsonContent.has(show_time)) out  ~~~~~" + adContent.getAdShowTime());
                            }
                            if (mJsonContent.has("show_num")) {
                                adContent.setAdShowNum(mJsonContent.getInt("show_num"));
                                SelfLog.show(TAG, "if (mJsonContent.has(show_num)) out  ~~~~~" + adContent.getAdShowNum());
                            }
                            if (mJsonContent.has("show_interval")) {
                                adContent.setAdShowInterval(mJsonContent.getInt("show_interval"));
                                SelfLog.show(TAG, "if (mJsonContent.has(show_interval)) out  ~~~~~" + adContent.getAdShowInterval());
                            }
                            if (mJsonContent.has("show_mode")) {
                                adContent.setAdShowMode(mJsonContent.getString("show_mode"));
                                SelfLog.show(TAG, "if (mJsonContent.has(show_mode)) out  ~~~~~" + adContent.getAdShowMode());
                            }
                            // ldp and defaultLdp are stored as given; nothing here checks them.
                            if (mJsonContent.has("ldp")) {
                                adContent.setLdp(mJsonContent.getString("ldp"));
                                SelfLog.show(TAG, "if (mJsonContent.has(ldp)) out  ~~~~~" + adContent.getLdp());
                            }
                            if (mJsonContent.has("defaultLdp")) {
                                adContent.setDefaultLdp(mJsonContent.getString("defaultLdp"));
                                SelfLog.show(TAG, "if (mJsonContent.has(defaultLdp)) out  ~~~~~" + adContent.getDefaultLdp());
                            }
                            if (mJsonContent.has("exposure_model")) {
                                adContent.setAdExposureModel(mJsonContent.getString("exposure_model"));
                                SelfLog.show(TAG, "if (mJsonContent.has(exposure_model)) out  ~~~~~" + adContent.getAdExposureModel());
                            }

                            // pvm is a single string; pvpa, pvtpm and pvpb below carry the
                            // structured page-view reporting targets.
                            if (mJsonContent.has("pvm")) {
                                adContent.setAdPvm(mJsonContent.getString("pvm"));
                                SelfLog.msg(TAG, "if (mJsonContent.has(pvm)) out:", adContent.getAdPvm());
                            }
                            // pvpa is one object that becomes an AdUploadInfo holding a URL plus
                            // optional Cookie and User-Agent header values; headers other than
                            // these two are ignored.
                            if (mJsonContent.has("pvpa")) {
                                JSONObject mJsonpvpa = mJsonContent.getJSONObject("pvpa");
                                AdUploadInfo mpvpaInfo = new AdUploadInfo();
                                if (mJsonpvpa.has("url")) {
                                    mpvpaInfo.setmUrl(mJsonpvpa.getString("url"));
                                    SelfLog.msg(TAG, "if (mJsonpvpa.has(url)) out:" , mpvpaInfo.getmUrl());
                                }
                                if (mJsonpvpa.has("headers")) {
                                    JSONObject mJsonpvpaheader = mJsonpvpa.getJSONObject("headers");
                                    if (mJsonpvpaheader.has("Cookie")) {
                                        mpvpaInfo.setmCookie(mJsonpvpaheader.getString("Cookie"));
                                        SelfLog.show(TAG, "if (mJsonpvpaheader.has(Cookie)) out  ~~~~~" + mpvpaInfo.getmCookie());
                                    }
                                    if (mJsonpvpaheader.has("User-Agent")) {
                                        mpvpaInfo.setmUA(mJsonpvpaheader.getString("User-Agent"));
                                        SelfLog.show(TAG, "if (mJsonpvpaheader.has(User-Agent)) out  ~~~~~" + mpvpaInfo.getmUA());
                                    }
                                }
                                adContent.setmAdPvpaAdUploadInfo(mpvpaInfo);
                            }

                            // postEvent entries are not stored on AdsContent. Each valid entry
                            // triggers a POST on its own thread while parsing is still running,
                            // and a later JSONException does not stop threads that have already
                            // started.
                            if (mJsonContent.has("postEvent")) {
                                SelfLog.show(TAG, "has postEvent  ~~~~~");
                                JSONArray mJsonPostEventArray = mJsonContent.getJSONArray("postEvent");
                                for (int index = 0; index < mJsonPostEventArray.length(); index++) {
                                    JSONObject mJsonPostEvent = mJsonPostEventArray.getJSONObject(index);
                                    // The empty defaults make the check below skip any entry that
                                    // lacks url or token.
                                    String token = "", url = "";
                                    JSONObject jsonObject = new JSONObject();

                                    if (mJsonPostEvent.has("url")) {
                                        url = mJsonPostEvent.getString("url");
                                        SelfLog.msg(TAG, "if (mJsonPostEvent.has(url)) out" , url);
                                    }
                                    if (mJsonPostEvent.has("token")) {
                                        token = mJsonPostEvent.getString("token");
                                        SelfLog.show(TAG, "if (mJsonPostEvent.has(token)) out  ~~~~~");
                                    }

                                    if (mJsonPostEvent.has("params")) {
                                        jsonObject = mJsonPostEvent.getJSONObject("params");
                                        SelfLog.msg(TAG, "if (mJsonPostEvent.has(params)) out: " , jsonObject.toString());
                                    }
                                    // A POST is sent only with a non-empty params object, a
                                    // non-empty url and a non-empty token; for example, "params":
                                    // {} has length 0 and is skipped.
                                    if (jsonObject.length() > 0 && !"".equals(url) && !"".equals(token)) {
                                        SelfLog.show(TAG, "start post  ~~~~~");
                                        // Copied into final locals so the anonymous thread can
                                        // capture them; the thread sends params as the JSON text
                                        // of the object.
                                        final String params = jsonObject.toString();
                                        final String u = url;
                                        final String t = token;
                                        // One thread is started per event and never joined. The
                                        // response is printed to standard output and is not
                                        // returned to the caller.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                String result = HttpURLConnectionUtil.sendPost(u, t, params);
                                                System.out.println(result);
                                                SelfLog.show(TAG, "end post  ~~~~~");
                                            }
                                        }.start();
                                    }
                                }
                            }
                            // Each pvtpm entry becomes an AdSpotPvtpm holding the inner "pvtpm"
                            // string; a bad or keyless entry still adds an empty one.
                            if (mJsonContent.has("pvtpm")) {
                                JSONArray mJsonPvtpmArray = mJsonContent.getJSONArray("pvtpm");
                                ArrayList<AdSpotPvtpm> adSpotPvtpmList = new ArrayList<>();
                                for (int m = 0; m < mJsonPvtpmArray.length(); m++) {
                                    SelfLog.show(TAG, "if (mJsonPvtpmArray.length() ~~~~~ " + mJsonPvtpmArray.length() + "  m=== " + m);
                                    JSONObject mJsonPvtpm = null;
                                    try {
                                        mJsonPvtpm = mJsonPvtpmArray.getJSONObject(m);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AdSpotPvtpm adSpotPvtpm = new AdSpotPvtpm();
                                    if (mJsonPvtpm != null && mJsonPvtpm.has("pvtpm")) {
                                        adSpotPvtpm.setAdPvtpm(mJsonPvtpm.getString("pvtpm"));
                                        SelfLog.show(TAG, "if (mJsonPvtpm.has(pvtpm)) out  ~~~~~" + adSpotPvtpm.getAdPvtpm());
                                    }
                                    adSpotPvtpmList.add(adSpotPvtpm);
                                }
                                adContent.setAdPvtpmList(adSpotPvtpmList);
                            }

                            // pvpb is an array of AdUploadInfo in the same shape as pvpa; null
                            // entries add an empty AdUploadInfo so list positions match the array.
                            if (mJsonContent.has("pvpb")) {
                                JSONArray mJsonPvpbArray = mJsonContent.getJSONArray("pvpb");
                                ArrayList<AdUploadInfo> mAdUpList = new ArrayList<>();
                                for (int r = 0; r < mJsonPvpbArray.length(); r++) {
                                    SelfLog.show(TAG, "if (mJsonpvpbArray.length() ~~~~~ " + mJsonPvpbArray.length() + "  r=== " + r);
                                    JSONObject mJsonPvpb = null;
                                    try {
                                        mJsonPvpb = mJsonPvpbArray.getJSONObject(r);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AdUploadInfo adUp = new AdUploadInfo();
                                    if (mJsonPvpb != null) {
                                        if (mJsonPvpb.has("url")) {
                                            adUp.setmUrl(mJsonPvpb.getString("url"));
                                            SelfLog.msg(TAG, "if (mJsonPvpb.has(url)) out " , adUp.getmUrl());
                                        }
                                        if (mJsonPvpb.has("headers")) {
                                            JSONObject mJsonpvpbpaheader = mJsonPvpb.getJSONObject("headers");
                                            if (mJsonpvpbpaheader.has("Cookie")) {
                                                adUp.setmCookie(mJsonpvpbpaheader.getString("Cookie"));
                                                SelfLog.show(TAG, "if (mJsonpvpbpaheader.has(Cookie)) out  ~~~~~" + adUp.getmCookie());
                                            }
                                            if (mJsonpvpbpaheader.has("User-Agent")) {
                                                adUp.setmUA(mJsonpvpbpaheader.getString("User-Agent"));
                                                SelfLog.show(TAG, "if (mJsonpvpbpaheader.has(User-Agent)) out  ~~~~~" + adUp.getmUA());
                                            }
                                        }
                                    }
                                    mAdUpList.add(adUp);
                                }
                                adContent.setmAdPvpbList(mAdUpList);
                            }

                            // The click fields mirror the page-view ones: clickm is a string,
                            // clickpa one upload target, clicktpm a list of strings and clickpb a
                            // list of upload targets.
                            if (mJsonContent.has("clickm")) {
                                adContent.setAdClickm(mJsonContent.getString("clickm"));
                                SelfLog.show(TAG, "if (mJsonContent.has(clickm)) out  ~~~~~" + adContent.getAdClickm());
                            }
                            // Same handling as pvpa: url, plus Cookie and User-Agent from headers.
                            if (mJsonContent.has("clickpa")) {
                                JSONObject mJsonClickpa = mJsonContent.getJSONObject("clickpa");
                                AdUploadInfo mClickpaInfo = new AdUploadInfo();
                                if (mJsonClickpa.has("url")) {
                                    mClickpaInfo.setmUrl(mJsonClickpa.getString("url"));
                                    SelfLog.msg(TAG, "if (mJsonclickpa.has(url)) out", mClickpaInfo.getmUrl());
                                }
                                if (mJsonClickpa.has("headers")) {
                                    JSONObject mJsonClickpaheader = mJsonClickpa.getJSONObject("headers");
                                    if (mJsonClickpaheader.has("Cookie")) {
                                        mClickpaInfo.setmCookie(mJsonClickpaheader.getString("Cookie"));
                                        SelfLog.show(TAG, "if (mJsonclickpaheader.has(Cookie)) out  ~~~~~" + mClickpaInfo.getmCookie());
                                    }
                                    if (mJsonClickpaheader.has("User-Agent")) {
                                        mClickpaInfo.setmUA(mJsonClickpaheader.getString("User-Agent"));
                                        SelfLog.show(TAG, "if (mJsonclickpaheader.has(User-Agent)) out  ~~~~~" + mClickpaInfo.getmUA());
                                    }
                                }
                                adContent.setmAdClickpaAdUploadInfo(mClickpaInfo);
                            }

                            // A bad or keyless entry still adds an empty AdClickTpm, so the list
                            // matches the array length.
                            if (mJsonContent.has("clicktpm")) {
                                JSONArray mJsonClicktpmArray = mJsonContent.getJSONArray("clicktpm");
                                ArrayList<AdClickTpm> adCliktpmList = new ArrayList<>();
                                for (int m = 0; m < mJsonClicktpmArray.length(); m++) {
                                    SelfLog.show(TAG, "if (mJsonClicktpmArray.length() ~~~~~ " + mJsonClicktpmArray.length() + "  m=== " + m);
                                    JSONObject mJsonClicktpm = null;
                                    try {
                                        mJsonClicktpm = mJsonClicktpmArray.getJSONObject(m);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AdClickTpm adClickTpm = new AdClickTpm();
                                    if (mJsonClicktpm != null && mJsonClicktpm.has("clicktpm")) {
                                        adClickTpm.setAdClicktpm(mJsonClicktpm.getString("clicktpm"));
                                        SelfLog.show(TAG, "if (mJsonClicktpm.has(clicktpm)) out  ~~~~~" + adClickTpm.getAdClicktpm());
                                    }
                                    adCliktpmList.add(adClickTpm);
                                }
                                adContent.setAdClickTpmList(adCliktpmList);
                            }

                            // Same entry handling as pvpb: a non-object entry yields an empty
                            // AdUploadInfo instead of stopping the parse.
                            if (mJsonContent.has("clickpb")) {
                                JSONArray mJsonclickpbArray = mJsonContent.getJSONArray("clickpb");
                                ArrayList<AdUploadInfo> mAdUpClickbList = new ArrayList<>();
                                for (int s = 0; s < mJsonclickpbArray.length(); s++) {
                                    SelfLog.show(TAG, "if (mJsonClickpbArray.length() ~~~~~ " + mJsonclickpbArray.length() + "  s=== " + s);
                                    JSONObject mJsonclickpb = null;
                                    try {
                                        mJsonclickpb = mJsonclickpbArray.getJSONObject(s);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AdUploadInfo mAdup = new AdUploadInfo();
                                    if (mJsonclickpb != null) {
                                        if (mJsonclickpb.has("url")) {
                                            mAdup.setmUrl(mJsonclickpb.getString("url"));
                                            SelfLog.msg(TAG, "if (mJsonclickpb.has(url)) out", mAdup.getmUrl());
                                        }
                                        if (mJsonclickpb.has("headers")) {
                                            JSONObject mJsonclickpbpaheader = mJsonclickpb.getJSONObject("headers");
                                            if (mJsonclickpbpaheader.has("Cookie")) {
                                                mAdup.setmCookie(mJsonclickpbpaheader.getString("Cookie"));
                                                SelfLog.show(TAG, "if (mJsonclickpbpaheader.has(Cookie)) out  ~~~~~" + mAdup.getmCookie());
                                            }
                                            if (mJsonclickpbpaheader.has("User-Agent")) {
                                                mAdup.setmUA(mJsonclickpbpaheader.getString("User-Agent"));
                                                SelfLog.show(TAG, "if (mJsonclickpbpaheader.has(User-Agent)) out  ~~~~~" + mAdup.getmUA());
                                            }
                                        }
                                    }
                                    mAdUpClickbList.add(mAdup);
                                }
                                adContent.setmAdClickbList(mAdUpClickbList);
                            }
                            // ext1 and ext2 are copied as strings without interpretation.
                            if (mJsonContent.has("ext1")) {
                                adContent.setExtent1(mJsonContent.getString("ext1"));
                                SelfLog.show(TAG, "if (mJsonContent.has(ext1)) out  ~~~~~" + adContent.getExtent1());
                            }
                            if (mJsonContent.has("ext2")) {
                                adContent.setExtent2(mJsonContent.getString("ext2"));
                                SelfLog.show(TAG, "if (mJsonContent.has(ext2)) out  ~~~~~" + adContent.getExtent2());
                            }

                            // The content is added only after all its keys are read; an exception
                            // inside the element drops it and everything after it.
                            adsContentList.add(adContent);
                        }
                        adsInformation.setAdsContentList(adsContentList);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Never null; callers tell a failed parse apart only by which fields are set.
        return  adsInformation;
    }

    @Override
    public void uploadClick(String url, final String cookie, final String userAgent, final boolean isMinClick) {
        new AdsUploadClickLog.Builder(url, cookie, userAgent).build();
    }

    @Override
    public String getClickUploadUrl(String url) {
        return url;
    }

    @Override
    public String getUploadUrl(String url, int type) {
        return url;
    }

    @Override
    public void uploadPV(final String url, String cookie, final String userAgent, boolean withCookie, boolean isThirdServer, RequestListener mListener) {
        SelfLog.show(TAG, "uploadPV in sendCookie = " + withCookie);
        new AdsUploadPVLog(url, cookie, userAgent, withCookie, mListener).start();
    }
}
