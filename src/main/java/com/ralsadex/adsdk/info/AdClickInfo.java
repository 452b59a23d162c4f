/*
 * Holds the click target of one ad as a bean: text fields for the URL, view and landing types, app
 * identifiers and extension values, plus two lists of extra entries. Setters store values as given
 * and getters return them directly, lists included, so the object does no checking or copying of
 * its own.
 */
package com.ralsadex.adsdk.info;

import java.util.ArrayList;

public class AdClickInfo {
    /**
     * Plain string fields start as "", so an unset getter returns an empty string rather than
     * null.
     */
    private String mUrl = "";
    private String viewType = "";
    private String appid = "";
    private String icon = "";
    private String ldpType = "";
    private String pkg = "";
    private String activity = "";
    private String videoId = "";
    /**
     * Both lists start empty and non-null, so callers may iterate or add to them before any setter
     * runs.
     */
    private ArrayList<AdClickExtraInfo> mAdClickExtraInfoList = new ArrayList<AdClickExtraInfo>();
    private String extend1 = "";
    private String extend2 = "";
    private String extend3 = "";
    private String opentype = "";
    private String action = "";
    /**
     * activityName and packageName are the only fields with non-empty defaults; they keep these
     * values unless a setter replaces them, even with "" or null.
     */
    private String activityName = "com.ralsadex.appmarket2.ui.appdetail.AppDetailActivity";
    private String packageName = "com.ralsadex.appmarket2";
    private String behavior = "";
    private String defaultAction = "";
    private ArrayList<DefaultExtraInfo> mDefaultExtraInfoList = new ArrayList<DefaultExtraInfo>();

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(String defaultAction) {
        this.defaultAction = defaultAction;
    }

    /**
     * Returns the list object held here, so adding through it changes this AdClickInfo.
     */
    public ArrayList<DefaultExtraInfo> getmDefaultExtraInfoList() {
        return mDefaultExtraInfoList;
    }

    /**
     * Replaces the list reference outright; a null argument leaves the getter returning null.
     */
    public void setmDefaultExtraInfoList(ArrayList<DefaultExtraInfo> mDefaultExtraInfoList) {
        this.mDefaultExtraInfoList = mDefaultExtraInfoList;
    }

    public String getOpentype() {
        return opentype;
    }

    public void setOpentype(String opentype) {
        this.opentype = opentype;
    }

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getExtend2() {
        return extend2;
    }

    public void setExtend2(String extend2) {
        this.extend2 = extend2;
    }

    public String getExtend3() {
        return extend3;
    }

    public void setExtend3(String extend3) {
        this.extend3 = extend3;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLdpType() {
        return ldpType;
    }

    public void setLdpType(String ldpType) {
        this.ldpType = ldpType;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Like the default extras getter, this returns the held list itself, not a copy.
     */
    public ArrayList<AdClickExtraInfo> getmAdClickExtraInfoList() {
        return mAdClickExtraInfoList;
    }

    /**
     * Swaps in the caller's list; later changes the caller makes to it show up here too.
     */
    public void setmAdClickExtraInfoList(ArrayList<AdClickExtraInfo> mAdClickExtraInfoList) {
        this.mAdClickExtraInfoList = mAdClickExtraInfoList;
    }
}
