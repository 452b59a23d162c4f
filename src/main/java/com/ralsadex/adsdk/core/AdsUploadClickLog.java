/*
 * Sends a click-tracking GET to a given address with optional Cookie and User-Agent headers, on a
 * background thread with retries. Builder collects the three strings, and build() validates them.
 * Only when the address is non-blank does build() start a Connection thread at once, so build()
 * does not wait on the network. Connection shares retryCount with the outer object and stops after
 * a 200 response or three attempts.
 */
package com.ralsadex.adsdk.core;

import android.text.TextUtils;

import com.ralsadex.adsdk.database.SelfLog;

import java.net.HttpURLConnection;
import java.net.URL;

public final class AdsUploadClickLog {

    private final static String TAG = "AdsUploadClickLog";

    private String mRequestString = null;
    private String mCookie = null;
    private String mUA = null;

    private AdsUploadClickLog(Builder builder) {

        // Nothing is sent for a null or blank url, but the object is still returned.
        if (createRequestString(builder))
            new Thread(new Connection()).start();
    }

    private int retryCount = 0;
    private final int MAX_RETRY_TIMES = 3;//尝试联网次数


    public static class Builder {
        private String url = null;
        private String cookie = null;
        private String ua = null;

        public Builder(final String Url, final String Cookie, final String UA) {

            url = Url;
            cookie = Cookie;
            ua = UA;
        }

        public AdsUploadClickLog build() {
            return new AdsUploadClickLog(this);
        }
    }

    /**
     * Returns false only for a null or blank url. Cookie and UA are trimmed when non-empty. An
     * all-space value trims to "", which Connection then skips as empty.
     */
    private Boolean createRequestString(final Builder builder) {
        if (builder.url == null || builder.url.trim().length() < 1) {
            return false;
        }
        mRequestString = builder.url.trim();

        if (!TextUtils.isEmpty(builder.cookie)) {
            mCookie = builder.cookie.trim();
        }

        if (!TextUtils.isEmpty(builder.ua)) {
            mUA = builder.ua.trim();
        }

        return true;
    }

    class Connection implements Runnable {

        @Override
        public void run() {
            // Up to three attempts are made. A 200 sets retryCount to the maximum, so the
            // increment below ends the loop. After failures the thread sleeps 5 s, then 10 s, and
            // does not sleep after the third.
            retryCount = 0;
            while (retryCount < MAX_RETRY_TIMES) {
                SelfLog.show(TAG, "retryCount retry : " + retryCount + " times .");
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(mRequestString);
                    SelfLog.msg(TAG, "run ", mRequestString);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");

                    if (!TextUtils.isEmpty(mCookie)) {
                        SelfLog.show(TAG, " mCookie== " + mCookie);
                        urlConnection.setRequestProperty("Cookie", mCookie);
                    }

                    if (!TextUtils.isEmpty(mUA)) {
                        SelfLog.show(TAG, " mUA== " + mUA);
                        urlConnection.addRequestProperty("User-Agent", mUA);
                    }
                    urlConnection.setConnectTimeout(30 * 1000);
                    urlConnection.setReadTimeout(30 * 1000);// 设置下载连接超时时间
                    // getInputStream sends the request. For an error status such as 404 it throws
                    // here, and the catch turns that into another attempt.
                    urlConnection.getInputStream();
                    SelfLog.show(TAG,
                            "AdsUploadClickLog Send request  == " + urlConnection.getResponseCode());
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        SelfLog.show(TAG, "AdsUploadClickLog Send request ok ~~~~~~~~~~~~~~~~~~~");
                        retryCount = MAX_RETRY_TIMES;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                retryCount++;
                //休眠一下，再尝试联网
                if (retryCount < MAX_RETRY_TIMES) {
                    try {
                        Thread.sleep(1000 * retryCount * 5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }// while

        }

    }

}
