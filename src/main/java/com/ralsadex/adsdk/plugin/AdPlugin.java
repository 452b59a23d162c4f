/*
 * Defines what an ad backend must supply: request, click and page-view URLs, the cookie, user
 * agent and id that go with them, parsing of the server reply into an AdsInformation, and sending
 * click and page-view reports.
 */
package com.ralsadex.adsdk.plugin;

import com.ralsadex.adsdk.info.AdsInformation;
import com.ralsadex.adsdk.info.RequestListener;

public interface AdPlugin {
	public String getClickUploadUrl(String orginalUrl);
	public String getCookie();
	public String getRequestUrl(String adID,boolean isBroadcast);
	public String getUploadUrl(String orginalUrl,int nType);
	public String getId(String adID);
	public String getUserAgent();
	
	public AdsInformation parseInfomation(String  infomation);
	
	public void uploadClick(String url,String cookie,String ua_string,boolean isMinClick);
	
	public void uploadPV(String url,String cookie,String ua_string,boolean sendCookie,boolean isThirdServer,RequestListener requestlistener);	
}
