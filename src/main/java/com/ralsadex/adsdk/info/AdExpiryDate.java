/*
 * Carries a start date, an end date and a list of time windows, with no checks of its own.
 */
package com.ralsadex.adsdk.info;

import java.util.ArrayList;

/**
 * A date range, "yyyy-MM-dd" strings compared as text, with its optional time windows.
 */
public class AdExpiryDate {
    private String mAdStartDate = "";
    private String mAdEndDate = "";
    /**
     * Starts empty rather than null, so callers can add windows through getAdExpiryTimeList at
     * once.
     */
    private ArrayList<AdExpiryTime> mAdExpiryTimeList = new ArrayList<AdExpiryTime>();

    public String getAdStartDate() {
        return mAdStartDate;
    }

    public void setAdStartDate(String mAdStartDate) {
        this.mAdStartDate = mAdStartDate;
    }

    public String getAdEndDate() {
        return mAdEndDate;
    }

    public void setAdEndDate(String mAdEndDate) {
        this.mAdEndDate = mAdEndDate;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public ArrayList<AdExpiryTime> getAdExpiryTimeList() {
        return mAdExpiryTimeList;
    }

    public void setAdExpiryTimeList(ArrayList<AdExpiryTime> mAdExpiryTimeList) {
        this.mAdExpiryTimeList = mAdExpiryTimeList;
    }
}
