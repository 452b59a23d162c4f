/*
 * Holds seven independent cookie strings behind plain getter and setter pairs; nothing here
 * checks, parses or joins them.
 */
package com.ralsadex.adsdk.info;

/**
 * The seven cookies that AdCookieManager keeps, each "name=value;".
 */
public class AdCookieInfo {
    /**
     * Every field starts as "", so a cookie that was never set reads as an empty string, not null.
     */
    private String cf = "";
    private String sdf = "";
    private String puv = "";
    private String suv = "";
    private String cduv = "";
    private String cuv = "";
    private String mzid = "";

    public String getCf() {
        return cf;
    }

    /**
     * Each setter stores its argument as given, null included, with no check of the name=value;
     * form.
     */
    public void setCf(String cf) {
        this.cf = cf;
    }

    public String getSdf() {
        return sdf;
    }

    public void setSdf(String sdf) {
        this.sdf = sdf;
    }

    public String getPuv() {
        return puv;
    }

    public void setPuv(String puv) {
        this.puv = puv;
    }

    public String getSuv() {
        return suv;
    }

    public void setSuv(String suv) {
        this.suv = suv;
    }

    public String getCduv() {
        return cduv;
    }

    public void setCduv(String cduv) {
        this.cduv = cduv;
    }

    public String getCuv() {
        return cuv;
    }

    public void setCuv(String cuv) {
        this.cuv = cuv;
    }

    public String getMzid() {
        return mzid;
    }

    public void setMzid(String mzid) {
        this.mzid = mzid;
    }
}
