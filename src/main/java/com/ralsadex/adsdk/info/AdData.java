/*
 * Wraps a single list of AdsInfo entries that starts empty, so the getter returns a non-null list
 * until a setter replaces it.
 */
package com.ralsadex.adsdk.info;

import com.ralsadex.ad.info.AdsInfo;

import java.util.ArrayList;

public class AdData {
    private ArrayList<AdsInfo> mAdsInfoList = new ArrayList<AdsInfo>();

    public ArrayList<AdsInfo> getmAdsInfoList() {
        return mAdsInfoList;
    }

    public void setmAdsInfoList(ArrayList<AdsInfo> mAdsInfoList) {
        this.mAdsInfoList = mAdsInfoList;
    }
}
