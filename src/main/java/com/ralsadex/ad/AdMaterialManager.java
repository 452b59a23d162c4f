package com.ralsadex.ad;

import android.os.Message;

import com.ralsadex.ad.info.AdsInfo;

import java.util.ArrayList;

/**
 * The listeners that the app embedding the SDK implements and hands to AdObject.
 */
public class AdMaterialManager {

    public interface AdLoadListener {
        void loadCompleted(String adId, int state, ArrayList<AdsInfo> adsInfoList);
    }

    public interface AdSDKListener {
        void onMessage(Message message);
    }
}
