/*
 * Takes a snapshot of device identity strings once, at construction: eleven come from a new
 * AdUserAgent built on the given Context and the MAC address comes from AdUtil. After that the
 * values change only through the setters, which store whatever they are given with no checks, and
 * the getters return the stored strings.
 */
package com.ralsadex.adsdk.info;

import android.content.Context;

import com.ralsadex.adsdk.core.AdUserAgent;
import com.ralsadex.adsdk.core.AdUtil;

/**
 * The device's identity as sent in requests and user agents: filled from the firmware through
 * AdUserAgent, and overridden by AdUtil.setDeviceInfo.
 */
public class DeviceInfo {
    private String mClientBrand = "";
    private String mClienttype = "";
    private String mSystemVersion = "";
    private String mBrowserVersion = "";
    private String mDeviceNum = "";
    private String mDeviceToken = "";
    private String mDeviceId = "";
    private String mHuanId = "";
    private String mUserToken = "";
    private String mCountryCode = "";
    private String mCustomCode = "";
    private String mac = "";

    /**
     * Each field is read once here; later changes on the device are not seen until a new
     * DeviceInfo is built.
     */
    public DeviceInfo(Context context) {
        AdUserAgent adUserAgent = new AdUserAgent(context);
        mClientBrand = adUserAgent.getClientBrand();
        mClienttype = adUserAgent.getClientType();
        mSystemVersion = adUserAgent.getSystemVersion();
        mBrowserVersion = adUserAgent.getBrowserVersion();
        // Field and source names differ here and below: the device number comes from getDnum, the
        // device id from getDid and the country code from getAreaZone.
        mDeviceNum = adUserAgent.getDnum();
        mDeviceToken = adUserAgent.getDeviceToken();
        mDeviceId = adUserAgent.getDid();
        mHuanId = adUserAgent.getHuanID();
        mUserToken = adUserAgent.getUserToken();
        mCountryCode = adUserAgent.getAreaZone();
        mCustomCode = adUserAgent.getCustomCode();
        // The MAC address is the one value not taken from the AdUserAgent; it comes from a static
        // AdUtil call.
        mac = AdUtil.getMacAddress();
    }

    /**
     * The brand and the browser version have no setters, so they keep the values read at
     * construction.
     */
    public String getmClientBrand() {
        return mClientBrand;
    }

    public String getmBrowserVersion() {
        return mBrowserVersion;
    }

    public String getmClienttype() {
        return mClienttype;
    }

    public void setmClienttype(String mClienttype) {
        this.mClienttype = mClienttype;
    }

    public String getmSystemVersion() {
        return mSystemVersion;
    }

    public void setmSystemVersion(String mSystemVersion) {
        this.mSystemVersion = mSystemVersion;
    }

    public String getmDeviceNum() {
        return mDeviceNum;
    }

    public void setmDeviceNum(String mDeviceNum) {
        this.mDeviceNum = mDeviceNum;
    }

    public String getmDeviceToken() {
        return mDeviceToken;
    }

    public void setmDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getmHuanId() {
        return mHuanId;
    }

    public void setmHuanId(String mHuanId) {
        this.mHuanId = mHuanId;
    }

    public String getmUserToken() {
        return mUserToken;
    }

    public void setmUserToken(String mUserToken) {
        this.mUserToken = mUserToken;
    }

    public String getmCountryCode() {
        return mCountryCode;
    }

    public void setmCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getmCustomCode() {
        return mCustomCode;
    }

    public void setmCustomCode(String mCustomCode) {
        this.mCustomCode = mCustomCode;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Replaces the MAC read at construction; like the other setters it accepts any string, null
     * included.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }
}
