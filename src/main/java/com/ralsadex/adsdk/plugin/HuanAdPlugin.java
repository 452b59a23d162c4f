/*
 * Implements AdPlugin for a server that takes caret-separated query parameters. getRequestUrl
 * chooses the server (system property, test or production) and resetUrl assembles the ad request.
 * parseInfomation turns the JSON reply into an AdsInformation tree of contents, date ranges, time
 * ranges and tracking entries. uploadClick and uploadPV send reports through AdsUploadClickLog and
 * AdsUploadPVLog with cookies from the shared cookie manager. Unless the caller's agent is chosen,
 * they also send the user agent that getUserAgent builds once and caches on the instance.
 */
package com.ralsadex.adsdk.plugin;

import android.os.Build;
import android.text.TextUtils;

import com.ralsadex.adsdk.core.AdCookieManager;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.core.AdsUploadClickLog;
import com.ralsadex.adsdk.core.AdsUploadPVLog;
import com.ralsadex.adsdk.core.MSystemProperties;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdExpiryDate;
import com.ralsadex.adsdk.info.AdExpiryTime;
import com.ralsadex.adsdk.info.AdSpotPvtpm;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AdsInformation;
import com.ralsadex.adsdk.info.RequestListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuanAdPlugin implements AdPlugin {
	
	private static final String TAG = "HuanAdPlugin";
	/**
	 * These are not final, so other code can reassign the production and test endpoints before
	 * getRequestUrl reads them.
	 */
	public static String HUAN_SERVER_URL="https://ads.huan.tv/a.gif";
	public static String HUAN_SERVER_URL_TEST="http://ads.huantest.com/a.gif";
	public static final String HUAN_SERVER_URL_KEY = "persist.huanurl.adsdk";
	/**
	 * Built on the first getUserAgent call and never reset, so later changes to device info do not
	 * reach it.
	 */
	private String mHuanUserAgentString=null;
	private String mHuanSimplifyUserAgentString =null;
	
	/**
	 * Every field after ao=1 is joined with ^ rather than &. fr arrives as a ready fragment such
	 * as "^fr=1" and is placed right after "c2=", so c2 stays empty and is followed by fr. The
	 * version is 3.0.0 for https bases and 3.0.1 otherwise. Example: an https base, ad id "A1" and
	 * client type "T" give
	 * base?ao=1^l=T-A1^app=<package>^c1=^c2=^fr=1^adt=...^ver=3.0.0^w=...^h=...^ct=^mn=.
	 */
	private String resetUrl(String huanServerUrl,String adId,String fr) {
		String version="3.0.0";
		if(!huanServerUrl.startsWith("https:")) {
			version="3.0.1";
		}
		String requestUrl = huanServerUrl + "?ao=1" 
				+ "^l="		+ getId(adId)
				+ "^app="	+ AdUtil.getPackageName()
				+ "^c1="
				+ "^c2="	+ fr
				+ "^adt="	+ AdUtil.getAdType(adId)
				+ "^ver="	+ version
				+ "^w="		+ AdUtil.getWidth()
				+ "^h="		+ AdUtil.getHeight()
				+ "^ct="
				+ "^mn=";
		return requestUrl;
	}	
	
	//click url
	public String getClickUploadUrl(String orginalUrl) {
		// Adds ^$mz and ^r=<package> to the trimmed URL; unlike getUploadUrl, the carets here stay
		// unencoded.
		String urlString = orginalUrl.trim()
				+ "^$mz" + "^r=" + AdUtil.getPackageName();
		SelfLog.show(TAG, " urlString~~~~~~ " + urlString);
		return urlString;
	}

	//http header cookie information
	public String getCookie() {
		// Cookies come from the shared AdCookieManager, so every upload from this plugin carries
		// the same cookie set.
		String adsCookie = AdCookieManager.getInstance(
				AdUtil.getContext()).getCookies();
		SelfLog.show(TAG, "adsCookie = " + adsCookie);
		return adsCookie;
	}
	
	
	public String getRequestUrl(String adID, boolean isBroadcast) {
		// a custom server url from the system property overrides the built-in ones
		String serverUrl = MSystemProperties.getInstance().get(HUAN_SERVER_URL_KEY, "");
		// A value of four characters or fewer counts as unset.
		if (TextUtils.isEmpty(serverUrl) || serverUrl.length() <= 4) {
			if (AdUtil.getTestServer()) {
				serverUrl = HUAN_SERVER_URL_TEST;		
			} else {
				serverUrl = HUAN_SERVER_URL;
			}
		}
		String requestUrl=null;
		// fr is 1 for ad type "app" in any letter case and 0 for every other type.
		if(AdUtil.getAdType(adID).equalsIgnoreCase("app")) {
			requestUrl=resetUrl(serverUrl, adID, "^fr=" + 1);
		} else {
			requestUrl=resetUrl(serverUrl, adID, "^fr=" + 0);
		}			
		SelfLog.show(TAG, "adHuanRequestUrl = " + requestUrl);
		return requestUrl;
	}
		
	public String getUploadUrl(String orginalUrl, int nType) {
		// The regex "\\^" matches a literal caret, so every caret is percent-encoded, including
		// those already in the original. Example: " a^x", nType 2 and package p give
		// a%5Ex%5E$mz%5Ed=15%5Er=p%5En=2.
		String urlString = (orginalUrl.trim() + "^$mz"
				+ "^d=15" + "^r=" + AdUtil.getPackageName() + "^n="
				+ nType).replaceAll("\\^", "%5E");
		SelfLog.show(TAG, " urlString~~~~~~ " + urlString);
		return urlString;
	}
	public String getId(String adID) {		
		// Prefixes the ad id with the device client type; for example type "T" and id "A1" give
		// "T-A1", which becomes the l parameter of the request URL.
		String idString = AdUtil.getDeviceInfomation().getmClienttype()
				 + "-" + adID;
		SelfLog.show(TAG, " adId~~~~~~ " + idString);	
		return idString;
	}
	
	public String getUserAgent() {
		// Built only once; later calls return the cached string.
		if (mHuanUserAgentString == null) {
			String mDefaultUserAgent = "Mozilla/5.0 (" + System.getProperty("os.name", "Linux")
					+ "; U; " + "Android " + Build.VERSION.RELEASE;
			String lang = Locale.getDefault().getLanguage().toLowerCase();
			// An empty language falls back to zh and an empty country to CN; the fallback country
			// stays upper case while a real one is lowered.
			if (lang == null || lang.length() == 0) {
				lang = "zh";
			}
			String country = Locale.getDefault().getCountry().toLowerCase();
			if (country == null || country.length() == 0) {
				country = "CN";
			}
			String ssid=Build.MODEL + " Build/" + Build.ID;
			String userAg=lang + "-" + country
					+ ") WebKit/525.1+ (KHTML," + "likeGecko, Safari/525.1+)";
			mDefaultUserAgent=mDefaultUserAgent+"; " + ssid+"; "+ userAg;	

			// Slash-joined device summary: brand/type/system version/browser version/width*height.
			String simplifyUserAgent = AdUtil.getDeviceInfomation().getmClientBrand()
					+ "/"+ AdUtil.getDeviceInfomation().getmClienttype()
					+ "/"+ AdUtil.getDeviceInfomation().getmSystemVersion()
					+ "/"+ AdUtil.getDeviceInfomation().getmBrowserVersion()
					+ "/"+ AdUtil.getWidth() + "*" + AdUtil.getHeight();
			
			// Final layout: the browser-style agent, the marker #3.0#, the summary, then five
			// device-info values in parentheses with the comma and semicolon separators as
			// written.
			mHuanUserAgentString = mDefaultUserAgent+ "#3.0#"+ simplifyUserAgent
					+ "(" + AdUtil.getDeviceInfomation().getmDeviceNum()
					+ "," + AdUtil.getDeviceInfomation().getmDeviceToken()
					+ ";" + AdUtil.getDeviceInfomation().getmDeviceId()
					+ "," + AdUtil.getDeviceInfomation().getmHuanId()
					+ "," + AdUtil.getDeviceInfomation().getmUserToken() + ")";	 
		}
		SelfLog.msg(TAG, "mHuanUserAgentString", mHuanUserAgentString);
		return mHuanUserAgentString;
	}
		

	/**
	 * Returns null when the text is not valid JSON, when the top level has no "ad" object, or when
	 * "ad" has no "content" array. Other keys are optional, and a missing one leaves the model's
	 * default. A key present with the wrong type, such as a non-numeric "interval", throws
	 * JSONException, and that also yields null, so no partial result is returned.
	 */
	public AdsInformation parseInfomation(String resourceResult) {
		AdsInformation mAdsInformation = new AdsInformation();
		
		JSONObject mJsonAd = null;
		JSONObject mJsonContent = null;
		JSONArray mJsonContentArray = null;
		JSONObject mJsonDate = null;
		JSONArray mJsonDateArray = null;
		JSONObject mJsonTime = null;
		JSONArray mJsonTimeArray = null;
		
		JSONObject mJsonPvtpm = null;
		JSONArray mJsonPvtpmArray = null;
		
		SelfLog.show(TAG, "parseAdInformation() in  ~~~~~~~~~~~~~~~ ");
		try {
			JSONObject resultObject = new JSONObject(resourceResult);
			if (resultObject.has("ad")) {
				mJsonAd = resultObject.getJSONObject("ad");
				if (mJsonAd.has("class")) {
					mAdsInformation.setAdsClass(mJsonAd.getString("class"));
					SelfLog.show(TAG, "if (mJsonAd.has(class)) out  ~~~~~"
									+ mAdsInformation.getAdsClass());
				}
				
				if (mJsonAd.has("pid")) {
					mAdsInformation.setAdID(mJsonAd.getString("pid"));
					SelfLog.show(TAG, "if (mJsonAd.has(pid)) out  ~~~~~"
									+ mAdsInformation.getAdID());
				}

				if (mJsonAd.has("interval")) {
					mAdsInformation.setAdsShowInterval(mJsonAd.getInt("interval"));
					SelfLog.show(TAG, "if (mJsonAd.has(interval)) out  ~~~~~"
									+ mAdsInformation.getAdsShowInterval());
				}
				
				if (mJsonAd.has("location")) {
					mAdsInformation.setAdLocation(mJsonAd.getInt("location"));
					SelfLog.show(TAG, "if (mJsonAd.has(location)) out  ~~~~~"
									+ mAdsInformation.getAdLocation());
				}				
				if (mJsonAd.has("left")) {
					mAdsInformation.setAdLeft(mJsonAd.getInt("left"));
					SelfLog.show(TAG, "if (mJsonAd.has(left)) out  ~~~~~"
									+ mAdsInformation.getAdLeft());
				}				
				if (mJsonAd.has("top")) {
					mAdsInformation.setAdTop(mJsonAd.getInt("top"));
					SelfLog.show(TAG, "if (mJsonAd.has(top)) out  ~~~~~"
									+ mAdsInformation.getAdTop());
				}				
				if (mJsonAd.has("ua")) {
					mAdsInformation.setmHuanUa(mJsonAd.getString("ua"));
					SelfLog.show(TAG, "if (mJsonAd.has(ua)) out  ~~~~~"
									+ mAdsInformation.getmHuanUa());
				}

				// Each array element becomes one AdsContent, in array order, even one that has
				// none of the known keys.
				if (mJsonAd.has("content")) {
					mJsonContentArray = mJsonAd.getJSONArray("content");
					ArrayList<AdsContent> mAdsContentList=new ArrayList<AdsContent>();					
					for (int i = 0; i < mJsonContentArray.length(); i++) {	
						SelfLog.show(TAG, "if (mJsonContentArray.length() ~~~~~ "
								+ mJsonContentArray.length() +"  i=== "+ i);
						// getJSONObject throws when an element is not an object, which aborts the
						// whole parse into a null result.
						mJsonContent = mJsonContentArray.getJSONObject(i);
						AdsContent mAdsContent =new AdsContent();
						if (mJsonContent.has("mid")) {
							mAdsContent.setAdMaterialId(mJsonContent.getString("mid"));
							SelfLog.show(TAG, "if (JsonContent.has(mid)) out  ~~~~~"
											+ mAdsContent.getAdMaterialId());
						}
						
						if (mJsonContent.has("md5")) {
							mAdsContent.setAdMD5(mJsonContent.getString("md5"));;
							SelfLog.show(TAG, "if (JsonContent.has(md5)) out  ~~~~~"
											+ mAdsContent.getAdMD5());
						}
						
						if (mJsonContent.has("key")) {
							mAdsContent.setAdKey(mJsonContent.getString("key"));
							SelfLog.show(TAG, "if (JsonContent.has(key)) out  ~~~~~"
											+ mAdsContent.getAdKey());
						}
						
						if (mJsonContent.has("width")) {
							mAdsContent.setAdWidth(mJsonContent.getInt("width"));
							SelfLog.show(TAG, "if (JsonContent.has(width)) out  ~~~~~"
											+ mAdsContent.getAdWidth());
						}
						
						if (mJsonContent.has("height")) {
							mAdsContent.setAdHeight(mJsonContent.getInt("height"));
							SelfLog.show(TAG, "if (JsonContent.has(height)) out  ~~~~~"
											+ mAdsContent.getAdHeight());
						}
						// Each date_range element becomes an AdExpiryDate; start and end dates are
						// kept as raw strings, not parsed.
						if (mJsonContent.has("date_range")) {
							mJsonDateArray=mJsonContent.getJSONArray("date_range");
							ArrayList<AdExpiryDate> mAdExpiryDateList= new ArrayList<AdExpiryDate>();
							for (int j = 0; j < mJsonDateArray.length(); j++) {
								SelfLog.show(TAG, "if (mJsonDateArray.length() ~~~~~ "
										 + mJsonDateArray.length() +"  index=== "+ j);
								mJsonDate=mJsonDateArray.getJSONObject(j);
								AdExpiryDate mAdExpiryDate=new AdExpiryDate();
								if (mJsonDate.has("start_date")) {
									mAdExpiryDate.setAdStartDate(mJsonDate.getString("start_date"));
									SelfLog.show(TAG, "if (mJsonDate.has(start_date)) out  ~~~~~"
													+ mAdExpiryDate.getAdStartDate());
								}
								
								if (mJsonDate.has("end_date")) {
									mAdExpiryDate.setAdEndDate(mJsonDate.getString("end_date"));;
									SelfLog.show(TAG, "if (mJsonDate.has(end_date)) out  ~~~~~"
													+ mAdExpiryDate.getAdEndDate());
								}
								// The time list is attached only when time_range is present;
								// otherwise the date keeps its default time list.
								if (mJsonDate.has("time_range")){
									mJsonTimeArray=mJsonDate.getJSONArray("time_range");
									ArrayList<AdExpiryTime> mAdExpiryTimeList=new ArrayList<AdExpiryTime>();
									for (int n = 0; n < mJsonTimeArray.length(); n++) {
										SelfLog.show(TAG, "if (mJsonTimeArray.length() ~~~~~ "
												 + mJsonTimeArray.length() +"  in=== "+ n);
										mJsonTime=mJsonTimeArray.getJSONObject(n);
										AdExpiryTime mAdExpiryTime=new AdExpiryTime();
										if (mJsonTime.has("start_time")) {
											mAdExpiryTime.setAdStartTime(mJsonTime.getString("start_time"));
											SelfLog.show(TAG, "if (mJsonTime.has(start_time)) out  ~~~~~"
															+ mAdExpiryTime.getAdStartTime());
										}
										
										if (mJsonTime.has("end_time")) {
											mAdExpiryTime.setAdEndTime(mJsonTime.getString("end_time"));
											SelfLog.show(TAG, "if (mJsonTime.has(end_time)) out  ~~~~~"
															+ mAdExpiryTime.getAdEndTime());
										}
										mAdExpiryTimeList.add(mAdExpiryTime);
									}									
									mAdExpiryDate.setAdExpiryTimeList(mAdExpiryTimeList);
								}
								mAdExpiryDateList.add(mAdExpiryDate);
							}
							mAdsContent.setAdExpiryDateList(mAdExpiryDateList);
						}
						if (mJsonContent.has("title")) {
							mAdsContent.setAdTitle(mJsonContent.getString("title"));
							SelfLog.show(TAG, "if (mJsonContent.has(title)) out  ~~~~~"
											+ mAdsContent.getAdTitle());
						}
						
						if (mJsonContent.has("type")) {
							mAdsContent.setAdType(mJsonContent.getString("type"));
							SelfLog.show(TAG, "if (mJsonContent.has(type)) out  ~~~~~"
											+ mAdsContent.getAdType());
						}
						
						if (mJsonContent.has("src")) {
							mAdsContent.setAdMaterialUrl(mJsonContent.getString("src"));
							SelfLog.show(TAG, "if (mJsonContent.has(src)) out  ~~~~~"
											+ mAdsContent.getAdMaterialUrl());
						}
						
						if (mJsonContent.has("txt")) {
							mAdsContent.setAdText(mJsonContent.getString("txt"));
							SelfLog.show(TAG, "if (mJsonContent.has(txt)) out  ~~~~~"
											+ mAdsContent.getAdText());
						}
						
						if (mJsonContent.has("position")) {
							mAdsContent.setAdPosition(mJsonContent.getString("position"));
							SelfLog.show(TAG, "if (mJsonContent.has(position)) out  ~~~~~"
											+ mAdsContent.getAdPosition());
						}
						
						if (mJsonContent.has("length")) {
							mAdsContent.setAdsLength(mJsonContent.getInt("length"));
							SelfLog.show(TAG, "if (mJsonContent.has(length)) out  ~~~~~"
											+ mAdsContent.getAdsLength());
						}
						
						if (mJsonContent.has("show_time")) {
							mAdsContent.setAdShowTime(mJsonContent.getInt("show_time"));
							SelfLog.show(TAG, "if (mJsonContent.has(show_time)) out  ~~~~~"
											+ mAdsContent.getAdShowTime());
						}
						
						if (mJsonContent.has("show_num")) {
							mAdsContent.setAdShowNum(mJsonContent.getInt("show_num"));
							SelfLog.show(TAG, "if (mJsonContent.has(show_num)) out  ~~~~~"
											+ mAdsContent.getAdShowNum());
						}
						
						if (mJsonContent.has("show_interval")) {
							mAdsContent.setAdShowInterval(mJsonContent.getInt("show_interval"));
							SelfLog.show(TAG, "if (mJsonContent.has(show_interval)) out  ~~~~~"
											+ mAdsContent.getAdShowInterval());
						}
						
						if (mJsonContent.has("show_mode")) {
							mAdsContent.setAdShowMode(mJsonContent.getString("show_mode"));
							SelfLog.show(TAG, "if (mJsonContent.has(show_mode)) out  ~~~~~"
											+ mAdsContent.getAdShowMode());
						}
						
						if (mJsonContent.has("ldp")) {
							mAdsContent.setLdp(mJsonContent.getString("ldp"));
							SelfLog.show(TAG, "if (mJsonContent.has(ldp)) out  ~~~~~"
											+ mAdsContent.getLdp());
						}
						
						if (mJsonContent.has("pvm")) {
							mAdsContent.setAdPvm(mJsonContent.getString("pvm"));
							SelfLog.show(TAG, "if (mJsonContent.has(pvm)) out  ~~~~~"
											+ mAdsContent.getAdPvm());
						}
						
						// pvtpm is an array of objects, each with its own pvtpm string; an element
						// without that key still adds an empty AdSpotPvtpm.
						if (mJsonContent.has("pvtpm")) {
							mJsonPvtpmArray=mJsonContent.getJSONArray("pvtpm");
							ArrayList<AdSpotPvtpm> mAdSpotPvtpmList= new ArrayList<AdSpotPvtpm>();
							for (int m = 0; m < mJsonPvtpmArray.length(); m++) {
								SelfLog.show(TAG, "if (mJsonPvtpmArray.length() ~~~~~ "
										 + mJsonPvtpmArray.length() +"  m=== "+ m);
								mJsonPvtpm=mJsonPvtpmArray.getJSONObject(m);
								AdSpotPvtpm mAdsSpotPvtpm=new AdSpotPvtpm();
								if (mJsonPvtpm.has("pvtpm")) {
									mAdsSpotPvtpm.setAdPvtpm(mJsonPvtpm.getString("pvtpm"));
									SelfLog.show(TAG, "if (mJsonPvtpm.has(pvtpm)) out  ~~~~~"
													+ mAdsSpotPvtpm.getAdPvtpm());
								}
								mAdSpotPvtpmList.add(mAdsSpotPvtpm);
							}
							mAdsContent.setAdPvtpmList(mAdSpotPvtpmList);
						}
						
						if (mJsonContent.has("clickm")) {
							mAdsContent.setAdClickm(mJsonContent.getString("clickm"));
							SelfLog.show(TAG, "if (mJsonContent.has(clickm)) out  ~~~~~"
											+ mAdsContent.getAdClickm());
						}
						
						if (mJsonContent.has("clicktpm")) {
							mAdsContent.setAdClicktpm(mJsonContent.getString("clicktpm"));
							SelfLog.show(TAG, "if (mJsonContent.has(clicktpm)) out  ~~~~~"
											+ mAdsContent.getAdClicktpm());
						}
						
						if (mJsonContent.has("ext1")) {
							mAdsContent.setExtent1(mJsonContent.getString("ext1"));
							SelfLog.show(TAG, "if (mJsonContent.has(ext1)) out  ~~~~~"
											+ mAdsContent.getExtent1());
						}
						
						if (mJsonContent.has("ext2")) {
							mAdsContent.setExtent2(mJsonContent.getString("ext2"));
							SelfLog.show(TAG, "if (mJsonContent.has(ext2)) out  ~~~~~"
											+ mAdsContent.getExtent2());
						}
						mAdsContentList.add(mAdsContent);
					}
					// The list is attached only after every element has parsed, since any
					// exception jumps to the catch and discards it.
					mAdsInformation.setAdsContentList(mAdsContentList);
				}else{mAdsInformation=null;}
			}else{mAdsInformation=null;}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any partly filled model is dropped, so callers see either a complete parse or null.
			mAdsInformation=null;				
		}
		return mAdsInformation;
	}
		
	/**
	 * The click URL always comes from getClickUploadUrl and the cookie always from getCookie();
	 * isMinClick only picks the agent, the caller's ua_string when true and getUserAgent()
	 * otherwise. Building the AdsUploadClickLog is the whole send, and the built object is not
	 * kept.
	 */
	public void uploadClick(String ClickUrl,String cookie,String ua_string,boolean isMinClick) {
		if(isMinClick){
			new AdsUploadClickLog.Builder(
					getClickUploadUrl(ClickUrl), getCookie(),ua_string)
					.build();
		} else{
			new AdsUploadClickLog.Builder(
					getClickUploadUrl(ClickUrl), getCookie(), getUserAgent())
					.build();
		}
	}

	/**
	 * isThirdServer picks ua_string over getUserAgent(), and sendCookie is passed through unchanged.
	 * Both branches send getCookie(), not the cookie argument. The upload runs via start() and
	 * reports to msgListener.
	 */
	public void uploadPV(String PVUrl,String cookie,String ua_string,boolean sendCookie,boolean isThirdServer,RequestListener msgListener) {
		SelfLog.show(TAG," uploadPV in ~~~~sendCookie~~ "+sendCookie+"   isThirdServer=="+isThirdServer);
		if(isThirdServer){
			// Each call creates a new uploader; the method returns right after start(), without
			// waiting for the result.
			AdsUploadPVLog AdsUploadPVThird = new AdsUploadPVLog(PVUrl,getCookie(),ua_string,sendCookie,msgListener);
			AdsUploadPVThird.start();
		} else{
			AdsUploadPVLog AdsUploadPV = new AdsUploadPVLog(PVUrl, getCookie(),getUserAgent(),sendCookie,msgListener);
			AdsUploadPV.start();
		}
	}
}
