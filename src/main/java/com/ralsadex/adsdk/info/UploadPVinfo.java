package com.ralsadex.adsdk.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exposure report, sent to the SDK listener as message 1006.
 */
public class UploadPVinfo {
    public String adId = "";
    public String adMd5 = "";
    public String pvInfo = "";
    public String rquestTime = "";

    /**
     * A JSON object keyed by the field names.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("adId", adId);
            json.put("adMd5", adMd5);
            json.put("pvInfo", pvInfo);
            json.put("rquestTime", rquestTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
