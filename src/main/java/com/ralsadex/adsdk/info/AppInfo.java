package com.ralsadex.adsdk.info;

/**
 * Name and package of the app that embeds the SDK, as given to AdUtil.setAppInfo.
 */
public class AppInfo {
    private String mAppName = "";
    private String mPackageName = "";

    public String getmAppName() {
        return mAppName;
    }

    public void setmAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }
}
