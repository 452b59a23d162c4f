package com.ralsadex.adsdk.info;

/**
 * A time window within an expiry date, "HH:mm:ss" strings compared as text.
 */
public class AdExpiryTime {
    private String mAdStartTime = "";
    private String mAdEndTime = "";

    public String getAdStartTime() {
        return mAdStartTime;
    }

    public void setAdStartTime(String mAdStartTime) {
        this.mAdStartTime = mAdStartTime;
    }

    public String getAdEndTime() {
        return mAdEndTime;
    }

    public void setAdEndTime(String mAdEndTime) {
        this.mAdEndTime = mAdEndTime;
    }
}
