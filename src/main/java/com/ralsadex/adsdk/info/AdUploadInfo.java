package com.ralsadex.adsdk.info;

/**
 * A report URL with the Cookie and User-Agent headers that the reply gave for it. Strings start as "".
 */
public class AdUploadInfo {
    private String mUrl = "";
    private String mCookie = "";
    private String mUA = "";

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmCookie() {
        return mCookie;
    }

    public void setmCookie(String mCookie) {
        this.mCookie = mCookie;
    }

    public String getmUA() {
        return mUA;
    }

    public void setmUA(String mUA) {
        this.mUA = mUA;
    }
}
