/*
 * Stores the fields of one parsed reply behind getters and setters, none of which validate, plus
 * one static server time shared by every instance. The instance getter and setter for that time
 * act on the static field, so whichever reply sets it last decides the time every expiry check
 * sees. The value stays until something overwrites it, which is why AdObjectTest clears it after
 * each test.
 */
package com.ralsadex.adsdk.info;

import java.util.ArrayList;

/**
 * One parsed ad reply: the position's settings and its content items. Strings start as "", ints
 * as 0 and the content list empty.
 */
public class AdsInformation {
    private int mAdsRecode = 0;
    private String mAdsRecodeDec = "";
    private String mAdsClass = "";
    private String mAdID = "";
    private int mAdsShowInterval = 0;
    private int mAdLocation = 0;
    private int mAdLeft = 0;
    private int mAdTop = 0;
    private int mCycleRate = 0;
    private int mAdBC = 0;
    private String mServerDate = "";
    private String mRandom = "";
    private int mAdBCTimes = 0;
    private int mAdBCCycle = 0;
    private String mHuanUa = "";
    /**
     * Starts as an empty list, so a reply without content items still gives a non-null list to
     * iterate.
     */
    private ArrayList<AdsContent> mAdsContentList = new ArrayList<AdsContent>();
    /**
     * Server time of the latest reply, "yyyy-MM-dd HH:mm:ss"; static, so the expiry checks read it
     * without the instance.
     */
    public static String currentTime = "";

    public int getAdsRecode() {
        return mAdsRecode;
    }

    public void setAdsRecode(int mAdsRecode) {
        this.mAdsRecode = mAdsRecode;
    }

    public String getAdsRecodeDec() {
        return mAdsRecodeDec;
    }

    public void setAdsRecodeDec(String mAdsRecodeDec) {
        this.mAdsRecodeDec = mAdsRecodeDec;
    }

    public String getAdsClass() {
        return mAdsClass;
    }

    public void setAdsClass(String mAdsClass) {
        this.mAdsClass = mAdsClass;
    }

    public String getAdID() {
        return mAdID;
    }

    public void setAdID(String mAdID) {
        this.mAdID = mAdID;
    }

    public int getAdsShowInterval() {
        return mAdsShowInterval;
    }

    public void setAdsShowInterval(int mAdsShowInterval) {
        this.mAdsShowInterval = mAdsShowInterval;
    }

    public int getAdLocation() {
        return mAdLocation;
    }

    public void setAdLocation(int mAdLocation) {
        this.mAdLocation = mAdLocation;
    }

    public int getAdLeft() {
        return mAdLeft;
    }

    public void setAdLeft(int mAdLeft) {
        this.mAdLeft = mAdLeft;
    }

    public int getAdTop() {
        return mAdTop;
    }

    public void setAdTop(int mAdTop) {
        this.mAdTop = mAdTop;
    }

    public int getmCycleRate() {
        return mCycleRate;
    }

    public void setmCycleRate(int mCycleRate) {
        this.mCycleRate = mCycleRate;
    }

    public int getAdBC() {
        return mAdBC;
    }

    public void setAdBC(int mAdBC) {
        this.mAdBC = mAdBC;
    }

    public String getServerDate() {
        return mServerDate;
    }

    public void setServerDate(String mServerDate) {
        this.mServerDate = mServerDate;
    }

    public String getRandom() {
        return mRandom;
    }

    public void setRandom(String mRandom) {
        this.mRandom = mRandom;
    }

    public int getAdBCTimes() {
        return mAdBCTimes;
    }

    public void setAdBCTimes(int mAdBCTimes) {
        this.mAdBCTimes = mAdBCTimes;
    }

    public int getmAdBCCycle() {
        return mAdBCCycle;
    }

    public void setmAdBCCycle(int mAdBCCycle) {
        this.mAdBCCycle = mAdBCCycle;
    }

    public String getmHuanUa() {
        return mHuanUa;
    }

    public void setmHuanUa(String mHuanUa) {
        this.mHuanUa = mHuanUa;
    }

    /**
     * Returns the stored list itself; callers that add or remove items change this reply.
     */
    public ArrayList<AdsContent> getAdsContentList() {
        return mAdsContentList;
    }

    /**
     * Replaces the list reference; after a null argument the getter returns null.
     */
    public void setAdsContentList(ArrayList<AdsContent> mAdsContentList) {
        this.mAdsContentList = mAdsContentList;
    }

    /**
     * An instance method over the static field, so it returns the same value from every instance.
     */
    public String getCurrentTime() {
        return currentTime;
    }

    /**
     * Writes the static field, not an instance field: calling it on one reply changes the time
     * seen through all others and by code that reads AdsInformation.currentTime directly.
     */
    public void setCurrentTime(String currentTime) {
        AdsInformation.currentTime = currentTime;
    }
}
