/*
 * Carries one set of ad access flags, media paths, skip durations, a maxVolume value and a status
 * result as a plain bean with a getter and setter per field. Nothing is validated or derived: each
 * setter stores its argument as given and each getter hands it back.
 */
package com.ralsadex.adsdk.info;

public class AdAccessInfo {

    /**
     * All string fields start as "" so getters return an empty string, not null, until a setter
     * runs; passing null to a setter replaces that default with null.
     */
    private String bootAdAccess ="";
    private String appAdAccess="";
    private String bootAnimation="";
    private String bootVideo="";
    /**
     * isVip and vodSwitch are held as text, not booleans, so any test of them is a string
     * comparison.
     */
    private String isVip="";
    private String vodSwitch ="";
    private String videoPath="";
    private String animationath="";
    private String strPath="";
    private String shutDownPath="";
    private String fifteenDuration = "";
    private String thirtyDuration = "";
    private String startPbAd = "" ;
    /**
     * Defaults to 8 when setMaxVolume is never called.
     */
    private int maxVolume = 8;
    /**
     * Unset, status reads as 0, the same value as SelfLog.GET_AD_SUCCESS, so a fresh object cannot
     * be told apart from one given that code.
     */
    private int status;
    /**
     * Unlike the string fields above, statusMsg starts as null.
     */
    private String statusMsg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public String getStartPbAd() {
        return startPbAd;
    }

    public void setStartPbAd(String startPbAd) {
        this.startPbAd = startPbAd;
    }

    public String getFifteenDuration() {
        return fifteenDuration;
    }

    public void setFifteenDuration(String fifteenDuration) {
        this.fifteenDuration = fifteenDuration;
    }

    public String getThirtyDuration() {
        return thirtyDuration;
    }

    public void setThirtyDuration(String thirtyDuration) {
        this.thirtyDuration = thirtyDuration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAnimationath() {
        return animationath;
    }

    public void setAnimationath(String animationath) {
        this.animationath = animationath;
    }


    public String getStrPath() {
        return strPath;
    }

    public void setStrPath(String strPath) {
        this.strPath = strPath;
    }

    public String getShutDownPath() {
        return shutDownPath;
    }

    public void setShutDownPath(String shutDownPath) {
        this.shutDownPath = shutDownPath;
    }

    public String getVodSwitch() {
        return vodSwitch;
    }

    public void setVodSwitch(String vodSwitch) {
        this.vodSwitch = vodSwitch;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getBootAdAccess() {
        return bootAdAccess;
    }

    public void setBootAdAccess(String bootAdAccess) {
        this.bootAdAccess = bootAdAccess;
    }

    public String getAppAdAccess() {
        return appAdAccess;
    }

    public void setAppAdAccess(String appAdAccess) {
        this.appAdAccess = appAdAccess;
    }

    public String getBootAnimation() {
        return bootAnimation;
    }

    public void setBootAnimation(String bootAnimation) {
        this.bootAnimation = bootAnimation;
    }

    public String getBootVideo() {
        return bootVideo;
    }

    public void setBootVideo(String bootVideo) {
        this.bootVideo = bootVideo;
    }

}
