package com.ralsadex.adsdk.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exposure reply: its status code, the MD5 of its URL and the URL's host.
 */
public class PvInfo {
    public String code = "";
    public String urlmd5 = "";
    public String doman = "";

    /**
     * A JSON object keyed by the field names.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("urlmd5", urlmd5);
            json.put("doman", doman);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
