/*
 * Reports one ad error to the server on its own thread. run picks a base address and appends the
 * ad id, app, screen size, error code and message as a '^'-joined query. It then encodes the query
 * and sends a single GET with an optional User-Agent. No retry is made, and failures are only
 * printed.
 */
package com.ralsadex.adsdk.core;

import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.adsdk.database.SelfLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AdsExceptionUploadLog extends Thread {
	private static String TAG="AdsExceptionUploadLog";
	private String mRequestString = null;
	public static String SERVER_URL_EXCEPTION = "http://ads.api.adsdk.example/ads/report/error";
	public static String SERVER_URL_EXCEPTION_TEST = "http://testads.api.adsdk.example/ads/report/error";
	private String userAgent;
	private int mErrorCode;
	private String mErrorMsg;
	private String mAdId;
	
	public AdsExceptionUploadLog(String adId,int errorCode,String errorMsg,String useragent){
		mAdId = adId;
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
		userAgent = useragent;
	}

	@Override
	public void run() {
		String tempUrl = MSystemProperties.getInstance().get("persist.url.adsdk", "");
		// The system property override wins when it is longer than four characters and gets
		// "/report/error" appended. The built-in test or production servers get
		// "/ads/report/error" instead.
		if(!TextUtils.isEmpty(tempUrl) && tempUrl.length() > 4) {
			mRequestString = tempUrl+"/report/error";
		} else {
			if(AdUtil.getTestServer())
			{
				mRequestString=AdUtil.getTestServerUrl()+"/ads/report/error";
			}else{
				mRequestString = AdUtil.getServerUrl()+"/ads/report/error";
			
			}
		}

        // Fields are joined with '^'. The ad id and message are percent-encoded here; below, the
        // '^' separators and spaces are, so "ao=1^l=7" is sent as "ao=1%5El=7".
        mRequestString = mRequestString.trim() + "?ao=1" + "^" +
             "l=" + Uri.encode(mAdId) +
             "^app=" + AdUtil.getPackageName() +
             "^w=" + AdUtil.getWidth() +
             "^h=" + AdUtil.getHeight() +
             "^errcode=" + mErrorCode +
             "^errmsg=" + Uri.encode(mErrorMsg);
		
		SelfLog.show(TAG, " run ~~~~~ " + mRequestString);
		// replaceAll takes a regular expression, so the '^' must be escaped. A bare '^' would
		// match the start of the string instead of the character.
		mRequestString = mRequestString.replaceAll("\\^", "%5E");
		mRequestString = mRequestString.replaceAll(" ", "%20");
		SelfLog.show(TAG, " run ~~~~~mRequestString " + mRequestString);
		
        try {
			HttpGet request = new HttpGet(mRequestString);
			if(!TextUtils.isEmpty(userAgent)) {
				request.setHeader("User-Agent", userAgent);
			}  

			final HttpParams params = new BasicHttpParams();
			// The same 60-second limit applies to both connecting and each socket read.
			final int timeout = 60 * 1000; // 60秒
			HttpConnectionParams.setConnectionTimeout(params, timeout);
			HttpConnectionParams.setSoTimeout(params, timeout);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse response = httpClient.execute(request);

			SelfLog.show(TAG, " getStatusCode()== " + response.getStatusLine().getStatusCode());
			// Shutting down releases the connections of this one-off client. The status line read
			// after it is already held in the response.
			httpClient.getConnectionManager().shutdown();

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
}
