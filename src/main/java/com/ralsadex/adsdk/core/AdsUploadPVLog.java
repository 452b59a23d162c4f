/*
 * Uploads a page-view log with up to three GET attempts on its own thread. It then reports the
 * last status code and the trimmed address to the optional listener. Each attempt first increments
 * a DataStorage counter keyed by the untrimmed request string, so the count records attempts
 * rather than successes.
 */
package com.ralsadex.adsdk.core;

import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.RequestListener;

import java.net.HttpURLConnection;

public final class AdsUploadPVLog extends Thread {
	private static String TAG = "AdsUploadPVLog";
	
	private String mRequestString = null;
	private String mCookie = null;
	private String mUA = null;
	private boolean mSendCookie = false;
	
	private int retryCount = 0;
	private final int MAX_RETRY_TIMES = 3;
	
	private RequestListener mRequestListener = null;


	public AdsUploadPVLog(String requestString, String cookie, String ua, boolean sendCookie, RequestListener listener) {

		
		mRequestString = requestString;
		mCookie = cookie;
		mUA = ua;
		mSendCookie = sendCookie;
		mRequestListener = listener;
	}

	@Override
	public void run() {
		retryCount = 0;
		int retCode = 0;
		while (retryCount < MAX_RETRY_TIMES) {
			SelfLog.show(TAG, "retryCount retry : " + retryCount + " times .");
			// A null or empty request string ends the thread without calling the listener.
			if (mRequestString == null || mRequestString.length() < 1) {
				return;
			}
			String requestUrl = mRequestString.trim();

			SelfLog.msg(TAG, " mRequestString ", mRequestString);

			try {
				// 上传pv log 加统计功能
				int uploadTimes = DataStorage.getInstance(AdUtil.getContext()).getInt(mRequestString);
				SelfLog.show(TAG, "uploadTimes == " + uploadTimes);

				DataStorage.getInstance(AdUtil.getContext()).putInt(mRequestString, uploadTimes + 1);
				// retCode keeps the last code returned; if every attempt throws it stays 0, and
				// that is what the listener receives.
				retCode = HttpURLConnectionUtil.sendGetRequest(requestUrl, mUA, mCookie);
				SelfLog.show(TAG, " retCode== " + retCode);
				if (retCode == HttpURLConnection.HTTP_OK) {//success
					retryCount = MAX_RETRY_TIMES;
					SelfLog.show(TAG, " mSendCookie== " + mSendCookie);
				} 
			} catch (Exception e) {
				e.printStackTrace();
				SelfLog.showError(TAG, "UPLOAD PV ERROR:", e.getCause());

			}

			retryCount++;

			// The same back-off as the click upload applies: 5 s after the first failure and 10 s
			// after the second.
			if (retryCount < MAX_RETRY_TIMES) {
				try {
					Thread.sleep(1000 * retryCount * 5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}// while
		
		if (mRequestListener != null) {
			mRequestListener.onResponse(retCode, mRequestString.trim());
		}

	}
}
