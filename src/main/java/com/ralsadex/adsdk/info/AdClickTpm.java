package com.ralsadex.adsdk.info;

/**
 * One third-party click URL of a content item.
 */
public class AdClickTpm {
    private String mAdClicktpm = "";

    public String getAdClicktpm() {
        return mAdClicktpm;
    }

    public void setAdClicktpm(String mAdClicktpm) {
        this.mAdClicktpm = mAdClicktpm;
    }
}
