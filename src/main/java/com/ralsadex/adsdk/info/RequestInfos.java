package com.ralsadex.adsdk.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad request, sent to the SDK listener as message 1005.
 */
public class RequestInfos {
    public String adId = "";
    public String adMd5 = "";
    public String rquestTime = "";
    public String responseCode = "";
    public String server = "";

    /**
     * A JSON object keyed by the field names.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("adId", adId);
            json.put("adMd5", adMd5);
            json.put("rquestTime", rquestTime);
            json.put("responseCode", responseCode);
            json.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
