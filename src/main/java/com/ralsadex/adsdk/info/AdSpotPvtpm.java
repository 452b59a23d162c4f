package com.ralsadex.adsdk.info;

/**
 * One third-party exposure URL of a content item.
 */
public class AdSpotPvtpm {
    private String mAdPvtpm = "";

    public String getAdPvtpm() {
        return mAdPvtpm;
    }

    public void setAdPvtpm(String mAdPvtpm) {
        this.mAdPvtpm = mAdPvtpm;
    }
}
