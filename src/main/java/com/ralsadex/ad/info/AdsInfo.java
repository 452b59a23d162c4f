package com.ralsadex.ad.info;

/**
 * One loaded ad as handed to the app's AdLoadListener. Strings start as "", ints as 0.
 */
public class AdsInfo {
    public String mAdId = "";
    public String mAdMaterialId = "";
    public int mAdWidth = 0;
    public int mAdHeight = 0;
    public String mAdTitle = "";
    public String mAdType = "";
    public String mAdMaterialUrl = "";
    public String mAdText = "";
    public int mAdShowTime = 0;
    public int mAdShowInterval = 0;
    public String mAdExposureModel = "";
    public String mAdFileOutputPath = "";
    public boolean isMD5ok = false;
    public int extInt1 = 0;
    public int extInt2 = 0;
    public String extString1 = "";
    public String extString2 = "";
}
