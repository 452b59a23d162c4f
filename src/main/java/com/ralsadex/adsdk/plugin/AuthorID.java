/*
 * Keeps one process-wide identifier that is fetched from a remote delivery endpoint and cached in
 * DataStorage. getInstance creates the single instance, and its constructor calls getAuthorId
 * right away. So the first access already starts a background fetch when nothing is stored and the
 * network is up. The fetch builds a GET URL from device and app details, runs on ADExecutorPool,
 * and hands the body to parseAuidInfo, which stores the id.
 */
package com.ralsadex.adsdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.ADExecutorPool;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.core.MSystemProperties;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorID {
	private static final String TAG = "AuthorID";
	private static AuthorID mAuid = null;
	private static final String AUTHOR_ID_KEY = "authorid";
	private static final String AUTHOR_TIME_KEY = "updateTime";
	private final static long MAX_TIME = 6 * 60 * 60 * 1000;	//6 hours
	private DeviceInfo mDeviceInfo = null;	
	private Context mContext = null;
	
	private AuthorID() {
		mContext = AdUtil.getContext();
		mDeviceInfo = AdUtil.getDeviceInfomation();
        getAuthorId();
	}
	
	private void doGetAuthorID()
	{
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				String resourceResult = null;
				String sUrl = null;
				// A property value longer than four characters replaces the built-in base, and the
				// path added to it has no /ads prefix, unlike both built-in bases.
				String serverUrl = MSystemProperties.getInstance().get("persist.url.adsdk", "");
				if (!TextUtils.isEmpty(serverUrl) && serverUrl.length() > 4) {
					sUrl = serverUrl + "/delivery/getThirdId";
				} else {
					if (AdUtil.getTestServer()) {
						sUrl = AdUtil.getTestServerUrl() + "/ads/delivery/getThirdId";
					} else {
						sUrl = AdUtil.getServerUrl() + "/ads/delivery/getThirdId";
					}
				}
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(sUrl).append("?")
				.append("channel=").append("&mac=" + mDeviceInfo.getMac())
				.append("&package=" + mContext.getPackageName())			//channel,package info
				.append("&os=" + "Android")
				.append("&deviceid=" + mDeviceInfo.getmDeviceNum())			//DeviceId
				.append("&devicetype=" + 3)
				.append("&resolution=" + AdUtil.getWidth() + "x" + AdUtil.getHeight());
				String uriPattern = stringBuffer.toString();
				SelfLog.msg(TAG, "uriPattern ",  uriPattern);
		           
				resourceResult = AdUtil.doGet(uriPattern);		            
				parseAuidInfo(resourceResult);
			}
		};
		ADExecutorPool.instance().execute(runable);
	}
	
	public static AuthorID getInstance() {
		synchronized (AuthorID.class) {
			if (mAuid == null) {
				mAuid = new AuthorID();
			}
		}
		return mAuid;
	}

	/**
	 * Only a JSON object holding "auid" changes storage, and the id and its save time are written
	 * together; invalid JSON is just logged, so the stored id stays empty.
	 */
	private void parseAuidInfo(String resourceResult) {
		SelfLog.show(TAG, "resourceResult = " + resourceResult);
		try {
			JSONObject resultObject = new JSONObject(resourceResult);
			if (resultObject.has("auid")) {
				String authorId = resultObject.getString("auid");
            	DataStorage.getInstance(mContext).putString(AUTHOR_ID_KEY, authorId);
            	DataStorage.getInstance(mContext).putLong(AUTHOR_TIME_KEY, System.currentTimeMillis());
			}
		} catch (JSONException e) {
			SelfLog.show(TAG, "parse " + "response" + " info error");
		}
	}

	/**
	 * Returns what is stored at the moment of the call; a fetch started here does not block, so
	 * its value appears only on a later call.
	 */
	public String getAuthorId() {
		String authorId =  DataStorage.getInstance(mContext).getString(AUTHOR_ID_KEY);;
		if (AdUtil.isNetworkAvailable() && TextUtils.isEmpty(authorId)) {
			doGetAuthorID();
		}
		SelfLog.show(TAG, "getAuthorId = " + authorId);
		return authorId;
	}
}
