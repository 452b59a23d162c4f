/*
 * Models one ad creative and its material file: identifiers, MD5 values, size, title, type,
 * display timing, reporting URLs, landing links, local file paths and lists of upload, click,
 * exposure and expiry entries. Most members are a field with a getter and setter that pass values
 * straight through. setAdMaterialUrl also recomputes mAdsFileName from the new URL through
 * AdUtil.lastPathComponent, so setting the URL and setting the file name interact. The
 * eleven-argument constructor fills the output path and ten size, text and display fields;
 * everything else keeps its initializer until set.
 */
package com.ralsadex.adsdk.info;

import android.content.Context;

import com.ralsadex.adsdk.core.AdUtil;

import java.util.ArrayList;

public class AdsContent {
    private static final String TAG = "AdsContent";
    private String mAdMaterialId = "";  //ID
    private String mFileMD5 = "";  //素材文件MD5值
    private int mMD5Type = 0;
    private String mAdMD5 = "";//广告信息JSON的签名 MD5
    private String mAdKey = "";//创意ID
    private int mAdWidth = 0;//广告宽度
    private int mAdHeight = 0;//广告高度
    private String mAdTitle = "";//广告标题
    private String mAdType = "";//广告类型
    /**
     * Assigned only in setAdMaterialUrl, which also refreshes mAdsFileName.
     */
    private String mAdMaterialUrl = "";//广告素材 URL
    private String mAdText = "";//广告描述
    private String mAdPosition = "";//广告位
    private int mAdsLength = 0;// 广告时长
    private int mAdShowTime = 0;// 广告显示时间
    private int mAdShowNum = 0;// 广告显示次数
    private int mAdShowInterval = 0;// 广告显示间隔
    private String mAdShowMode = "";// 广告显示方式
    private String mAdExposureModel = "";// 广告展示模型
    private String mAdPvm = "";// PV展示上报监测 URL
    private String mAdClickm = "";// 点击展示上报监测 URL
    private String mAdClicktpm = "";// 点击事件 URL
    private String mAdsFileName = "";// 广告文件名称
    /**
     * Set by the long constructor or setAdFileOutputPath; no other member derives it, unlike
     * mAdsFileName.
     */
    private String mAdFileOutputPath = "";// 广告文件存储路径
    private String mLdp = "";//点击链接地址
    private String mDefaultLdp = "";//默认点击链接地址
    private String mExtent1 = "";//扩展字段1
    private String mExtent2 = "";//扩展字段2
    private Context mContext;
    private boolean isAllSuccessful = false;
    /**
     * Static, so one value is shared by every AdsContent instance and by any other class; it is
     * separate from the per-ad mFileMD5.
     */
    public static String fileMD5String = "";
    private boolean isMD5ok = false;
    /**
     * The two single upload entries start as null, while the four lists below start empty, so
     * callers must null-check these getters but not the lists.
     */
    private AdUploadInfo mAdPvpaAdUploadInfo;
    private AdUploadInfo mAdClickpaAdUploadInfo;
    private ArrayList<AdUploadInfo> mAdPvpbList = new ArrayList<AdUploadInfo>();
    private ArrayList<AdUploadInfo> mAdClickbList = new ArrayList<AdUploadInfo>();
    private ArrayList<AdClickTpm> mAdClickTpmList = new ArrayList<AdClickTpm>();// 点击事件 list
    private ArrayList<AdSpotPvtpm> mAdPvtpmList = new ArrayList<AdSpotPvtpm>();//曝光事件 list
    private ArrayList<AdExpiryDate> mAdExpiryDateList = new ArrayList<AdExpiryDate>();//有效期 list
    /**
     * Set only through setAdFileSearchPath and not tied to mAdFileOutputPath; the two paths can
     * differ.
     */
    private String mAdFileSearchPath = "";// 广告文件查询路径


    /**
     * Leaves every field at its initializer: instance strings "", ints 0, booleans false, the two
     * single upload entries and the context null, and the lists empty.
     */
    public AdsContent() {
        super();
    }


    public AdsContent(String mAdFileOutputPath, int mAdWidth, int mAdHeight,
                      String mAdTitle, String mAdType, String mAdText,
                      String mAdPosition, int mAdShowTime,
                      int mAdShowInterval, int mAdShowNum,String mAdShowMode) {
        super();
        // Stores each argument unchanged; mAdShowInterval comes before mAdShowNum in the parameter
        // list and both are int, so a call written as (..., showTime, showNum, showInterval, ...)
        // still compiles and stores the count as the interval. mAdMaterialUrl and mAdsFileName
        // stay "" because setAdMaterialUrl is not called here.
        this.mAdFileOutputPath = mAdFileOutputPath;
        this.mAdWidth = mAdWidth;
        this.mAdHeight = mAdHeight;
        this.mAdTitle = mAdTitle;
        this.mAdType = mAdType;
        this.mAdText = mAdText;
        this.mAdPosition = mAdPosition;
        this.mAdShowTime = mAdShowTime;
        this.mAdShowInterval = mAdShowInterval;
        this.mAdShowNum = mAdShowNum;
        this.mAdShowMode = mAdShowMode;
    }

    public String getAdMD5() {
        return mAdMD5;
    }

    public void setAdMD5(String mAdMD5) {
        this.mAdMD5 = mAdMD5;
    }


    public String getAdMaterialId() {
        return mAdMaterialId;
    }

    public void setAdMaterialId(String mAdMaterialId) {
        this.mAdMaterialId = mAdMaterialId;
    }

    /**
     * Per-instance material MD5, kept apart from the static fileMD5String and from mAdMD5.
     */
    public String getmFileMD5() {
        return mFileMD5;
    }

    public void setmFileMD5(String mFileMD5) {
        this.mFileMD5 = mFileMD5;
    }

    public String getAdKey() {
        return mAdKey;
    }

    public void setAdKey(String mAdKey) {
        this.mAdKey = mAdKey;
    }

    public int getAdWidth() {
        return mAdWidth;
    }

    /**
     * Int setters do no range checks; a negative width, length, time, count or interval is stored
     * unchanged.
     */
    public void setAdWidth(int mAdWidth) {
        this.mAdWidth = mAdWidth;
    }

    public int getAdHeight() {
        return mAdHeight;
    }

    public void setAdHeight(int mAdHeight) {
        this.mAdHeight = mAdHeight;
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    public void setAdTitle(String mAdTitle) {
        this.mAdTitle = mAdTitle;
    }

    public String getAdType() {
        return mAdType;
    }

    public void setAdType(String mAdType) {
        this.mAdType = mAdType;
    }

    public String getAdMaterialUrl() {
        return mAdMaterialUrl;
    }

    public void setAdMaterialUrl(String mAdMaterialUrl) {
        this.mAdMaterialUrl = mAdMaterialUrl;

        // Runs after the URL is stored, so mAdsFileName follows the latest URL; a setAdsFileName
        // call made before this one is overwritten, and one made after it wins.
        this.setAdsFileName(AdUtil.lastPathComponent(this.mAdMaterialUrl));
    }

    public String getAdText() {
        return mAdText;
    }

    public void setAdText(String mAdText) {
        this.mAdText = mAdText;
    }

    public String getAdPosition() {
        return mAdPosition;
    }

    public void setAdPosition(String mAdPosition) {
        this.mAdPosition = mAdPosition;
    }

    public String getAdExposureModel() {
        return mAdExposureModel;
    }

    public void setAdExposureModel(String mAdExposureModel) {
        this.mAdExposureModel = mAdExposureModel;
    }


    public int getAdsLength() {
        return mAdsLength;
    }


    public void setAdsLength(int mAdsLength) {
        this.mAdsLength = mAdsLength;
    }


    public int getAdShowTime() {
        return mAdShowTime;
    }


    public void setAdShowTime(int mAdShowTime) {
        this.mAdShowTime = mAdShowTime;
    }


    public String getAdShowMode() {
        return mAdShowMode;
    }


    public void setAdShowMode(String mAdShowMode) {
        this.mAdShowMode = mAdShowMode;
    }


    public int getAdShowInterval() {
        return mAdShowInterval;
    }


    public void setAdShowInterval(int mAdShowInterval) {
        this.mAdShowInterval = mAdShowInterval;
    }

    public int getAdShowNum() {
        return mAdShowNum;
    }


    public void setAdShowNum(int mAdShowNum) {
        this.mAdShowNum = mAdShowNum;
    }


    public String getExtent1() {
        return mExtent1;
    }


    public void setExtent1(String mExtent1) {
        this.mExtent1 = mExtent1;
    }


    public String getExtent2() {
        return mExtent2;
    }


    public void setExtent2(String mExtent2) {
        this.mExtent2 = mExtent2;
    }


    public String getAdsFileName() {
        return mAdsFileName;
    }


    /**
     * Also written by setAdMaterialUrl, so call this after setting the URL if a custom name must
     * survive.
     */
    public void setAdsFileName(String mAdsFileName) {
        this.mAdsFileName = mAdsFileName;
    }


    public String getAdFileOutputPath() {
        return mAdFileOutputPath;
    }


    public void setAdFileOutputPath(String mAdFileOutputPath) {
        this.mAdFileOutputPath = mAdFileOutputPath;
    }


    public String getAdPvm() {
        return mAdPvm;
    }


    public void setAdPvm(String mAdPvm) {
        this.mAdPvm = mAdPvm;
    }


    public String getAdClickm() {
        return mAdClickm;
    }


    public void setAdClickm(String mAdClickm) {
        this.mAdClickm = mAdClickm;
    }


    public String getAdClicktpm() {
        return mAdClicktpm;
    }


    public void setAdClicktpm(String mAdClicktpm) {
        this.mAdClicktpm = mAdClicktpm;
    }


    public String getLdp() {
        return mLdp;
    }


    public void setLdp(String mLdp) {
        this.mLdp = mLdp;
    }


    public String getDefaultLdp() {
        return mDefaultLdp;
    }


    public void setDefaultLdp(String mDefaultLdp) {
        this.mDefaultLdp = mDefaultLdp;
    }


    /**
     * Like every list getter here, returns the held list itself, so additions through it change
     * this object; the matching setters swap the reference and accept null.
     */
    public ArrayList<AdClickTpm> getAdClickTpmList() {
        return mAdClickTpmList;
    }


    public void setAdClickTpmList(ArrayList<AdClickTpm> mAdClickTpmList) {
        this.mAdClickTpmList = mAdClickTpmList;
    }


    public ArrayList<AdSpotPvtpm> getAdPvtpmList() {
        return mAdPvtpmList;
    }


    public void setAdPvtpmList(ArrayList<AdSpotPvtpm> mAdPvtpmList) {
        this.mAdPvtpmList = mAdPvtpmList;
    }


    public String getAdFileSearchPath() {
        return mAdFileSearchPath;
    }


    public void setAdFileSearchPath(String mAdFileSearchPath) {
        this.mAdFileSearchPath = mAdFileSearchPath;
    }


    public boolean getMD5State() {
        return isMD5ok;
    }


    public int getmMD5Type() {
        return mMD5Type;
    }


    public void setmMD5Type(int mMD5Type) {
        this.mMD5Type = mMD5Type;
    }


    public AdUploadInfo getmAdPvpaAdUploadInfo() {
        return mAdPvpaAdUploadInfo;
    }


    /**
     * Stores the given entry as is; null is allowed and is also the starting value.
     */
    public void setmAdPvpaAdUploadInfo(AdUploadInfo mAdPvpaAdUploadInfo) {
        this.mAdPvpaAdUploadInfo = mAdPvpaAdUploadInfo;
    }


    public AdUploadInfo getmAdClickpaAdUploadInfo() {
        return mAdClickpaAdUploadInfo;
    }


    public void setmAdClickpaAdUploadInfo(AdUploadInfo mAdClickpaAdUploadInfo) {
        this.mAdClickpaAdUploadInfo = mAdClickpaAdUploadInfo;
    }


    public ArrayList<AdUploadInfo> getmAdPvpbList() {
        return mAdPvpbList;
    }


    public void setmAdPvpbList(ArrayList<AdUploadInfo> mAdPvpbList) {
        this.mAdPvpbList = mAdPvpbList;
    }


    public ArrayList<AdUploadInfo> getmAdClickbList() {
        return mAdClickbList;
    }


    public void setmAdClickbList(ArrayList<AdUploadInfo> mAdClickbList) {
        this.mAdClickbList = mAdClickbList;
    }

    /**
     * Expiry entries for this ad, starting empty like the other lists.
     */
    public ArrayList<AdExpiryDate> getAdExpiryDateList() {
        return mAdExpiryDateList;
    }

    public void setAdExpiryDateList(ArrayList<AdExpiryDate> mAdExpiryDateList) {
        this.mAdExpiryDateList = mAdExpiryDateList;
    }
}
