/*
 * Turns an ad's landing-page JSON into an AdClickInfo and then acts on a click by launching a
 * target app, firing an implicit intent or broadcast, or falling back to a per-type default. The
 * constructor fills the shared mAdClickInfo, and run() later reads it along a chain of fallbacks:
 * startActivityByPackage, then startActivityByAction, then clickDefault. The "B" default downloads
 * a picture on a background task behind a wait dialog. Closing that dialog clears the
 * isShowPictureDialog flag, so the picture is not shown. Each run() also sends the click reports
 * through the AdPlugin once, after the launch attempt.
 */
package com.ralsadex.adsdk.click;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsadex.adsdk.core.AdListener;
import com.ralsadex.adsdk.core.AdUtil;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdClickExtraInfo;
import com.ralsadex.adsdk.info.AdClickInfo;
import com.ralsadex.adsdk.info.AdClickTpm;
import com.ralsadex.adsdk.info.AdUploadInfo;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.DefaultExtraInfo;
import com.ralsadex.adsdk.plugin.AdPlugin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickEvent {
    private static final String TAG = "ClickEvent";
    protected AdsContent mAdsContent;
    /**
     * Raw JSON for the primary landing page, parsed by parseJson into mAdClickInfo.
     */
    protected String mLdp;
    /**
     * Raw JSON for the default landing page, parsed by parseDefaultLdp into the same mAdClickInfo.
     */
    protected String mDefaultLdp;
    /**
     * Single first-party click URL. When non-empty, clickReport uses it instead of
     * mClickpaAdUploadInfo.
     */
    protected String mClickm;
    /**
     * Single third-party click URL. When non-empty, clickReport sends it and ignores both
     * mClicktpmList and mClickpbAdUploadInfoList.
     */
    protected String mClicktpm;
    protected ArrayList<AdClickTpm> mClicktpmList;
    protected ArrayList<AdUploadInfo> mClickpbAdUploadInfoList;
    protected AdUploadInfo mClickpaAdUploadInfo;
    protected AdClickInfo mAdClickInfo;
    protected AdListener mAppAdListener;
    protected AdPlugin mAdPlugin;
	/**
	 * Stays true only while the picture's wait dialog is open. Once it is false, PictureDecoder
	 * neither decodes nor shows the downloaded picture.
	 */
	private boolean isShowPictureDialog = true;
	/**
	 * Sent in the user-agent slot of every third-party click report built from mClicktpm or
	 * mClicktpmList.
	 */
	private String mHuanUA = "";

    /**
     * parseJson must run before parseDefaultLdp, because parseJson creates the mAdClickInfo object
     * that parseDefaultLdp writes into. In the other order the default fields would hit a null
     * object or be thrown away.
     */
    public ClickEvent(AdsContent pAdsContent, AdPlugin pAdPlugin,String huanUA) {
        mLdp = pAdsContent.getLdp();
        mDefaultLdp = pAdsContent.getDefaultLdp();
        mClickm = pAdsContent.getAdClickm();
        mClicktpmList = pAdsContent.getAdClickTpmList();
		mClicktpm = pAdsContent.getAdClicktpm();
		mClickpaAdUploadInfo = pAdsContent.getmAdClickpaAdUploadInfo();
		mClickpbAdUploadInfoList = pAdsContent.getmAdClickbList();
        mAdPlugin = pAdPlugin;
		mHuanUA= huanUA;
        parseJson();
        parseDefaultLdp();
    }


	/**
	 * Attached to the picture's wait dialog in clickDefault. If the user closes that dialog while
	 * the download is running, the picture is skipped.
	 */
	DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener(){
	    @Override
	    public void onDismiss(DialogInterface dialog) {
	        isShowPictureDialog = false;
	    }
	};
    /**
     * Copies the optional keys from mDefaultLdp onto mAdClickInfo. It returns true only when the
     * string is non-empty and parses without a JSONException. If parsing fails partway, fields
     * already set stay set and the method returns false.
     */
    protected boolean parseDefaultLdp() {		
        boolean bReturn = false;
        try {
			JSONObject jsonObject = null;
			if(!TextUtils.isEmpty(mDefaultLdp))
			{
				jsonObject = new JSONObject(mDefaultLdp);
			
	            if (jsonObject.has("activity_name")) {
	            	mAdClickInfo.setActivityName(jsonObject.getString("activity_name"));
	            }

	            if (jsonObject.has("package_name")) {
	            	mAdClickInfo.setPackageName(jsonObject.getString("package_name"));
	            }
	            if (jsonObject.has("behavior")) {
					mAdClickInfo.setBehavior(jsonObject
							.getString("behavior"));
	            }
	            if (jsonObject.has("action")) {
					mAdClickInfo.setDefaultAction(jsonObject
							.getString("action"));
	            }
			
				if (jsonObject.has("extra_map")) {
					JSONArray extraInfoJsonArray = jsonObject.getJSONArray("extra_map");
					if(extraInfoJsonArray!=null && extraInfoJsonArray.length()>0)
					{
						ArrayList<DefaultExtraInfo> extraInfoList = new ArrayList<DefaultExtraInfo>();
						for(int i = 0; i < extraInfoJsonArray.length(); i++) {
							// An element that is not an object is logged and still added as an
							// entry with no fields set, so the list always has the same length as
							// the JSON array. For example, [{"key":"a","value":"b"},5] gives two
							// entries, and the second one is empty.
							JSONObject extraInfoJsonObject = null;
							try {
								extraInfoJsonObject = extraInfoJsonArray.getJSONObject(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
							DefaultExtraInfo itemExtraInfo = new DefaultExtraInfo();
							if (extraInfoJsonObject != null && extraInfoJsonObject.has("key")) {
								itemExtraInfo.setKey(extraInfoJsonObject.getString("key"));
							}
							if (extraInfoJsonObject != null && extraInfoJsonObject.has("value")) {
								itemExtraInfo.setValue(extraInfoJsonObject.getString("value"));
							}
							if (extraInfoJsonObject != null && extraInfoJsonObject.has("type")) {
								itemExtraInfo.setType(extraInfoJsonObject.getString("type"));
							}
							extraInfoList.add(itemExtraInfo);
						}
						// An empty extra_map array never reaches this call, so the default extra
						// list is left as it was.
						mAdClickInfo.setmDefaultExtraInfoList(extraInfoList);
					}
			
				}
			
				bReturn = true;
			}

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bReturn;
    }
    

	/**
	 * Always replaces mAdClickInfo with a new object, even when mLdp is empty, so later steps have
	 * an object to read. It returns true only when mLdp is non-empty and parses. A JSONException
	 * keeps whatever fields were already set and returns false.
	 */
	protected boolean parseJson() {
		boolean bReturn = false;
		JSONObject jsonObject = null;
		mAdClickInfo = new AdClickInfo();
		try {

			if(!TextUtils.isEmpty(mLdp))
			{
				jsonObject = new JSONObject(mLdp);
				if (jsonObject.has("url")) {
					mAdClickInfo.setmUrl(jsonObject.getString("url"));
				}
				if (jsonObject.has("viewtype")) {
					mAdClickInfo.setViewType(jsonObject.getString("viewtype"));
				}
				
				if (jsonObject.has("appid")) {
					mAdClickInfo.setAppid(jsonObject.getString("appid"));
				}
				
				if (jsonObject.has("icon")) {
					mAdClickInfo.setIcon(jsonObject.getString("icon"));
				}
				if (jsonObject.has("ldpType")) {
					mAdClickInfo.setLdpType( jsonObject.getString("ldpType"));
				}
				
				if (jsonObject.has("pkg")) {
					mAdClickInfo.setPkg(jsonObject.getString("pkg"));
				}
				// Read after "pkg", so when both keys are present the value under "package" wins.
				if (jsonObject.has("package")) {
					mAdClickInfo.setPkg(jsonObject.getString("package"));
				}
				if (jsonObject.has("activity")) {
					mAdClickInfo.setActivity(jsonObject
							.getString("activity"));
				}
				if (jsonObject.has("videoid")) {
					mAdClickInfo.setVideoId(jsonObject.getString("videoid"));
				}
				if (jsonObject.has("extend1")) {
					mAdClickInfo.setExtend1(jsonObject.getString("extend1"));
				}
				if (jsonObject.has("extend2")) {
					mAdClickInfo.setExtend2(jsonObject.getString("extend2"));
				}
				if (jsonObject.has("extend3")) {
					mAdClickInfo.setExtend3(jsonObject.getString("extend3"));
				}
				if (jsonObject.has("opentype")) {
					mAdClickInfo.setOpentype(jsonObject.getString("opentype"));
				}
				if (jsonObject.has("action")) {
					mAdClickInfo.setAction(jsonObject.getString("action"));
				}

				// Built the same way as the default extras: each array element becomes one entry,
				// and a non-object element becomes an empty entry.
				if (jsonObject.has("extra_map")) {
					JSONArray extraInfoJsonArray = jsonObject.getJSONArray("extra_map");
					if(extraInfoJsonArray!=null && extraInfoJsonArray.length()>0)
					{
						ArrayList<AdClickExtraInfo> extraInfoList = new ArrayList<AdClickExtraInfo>();
						for(int i = 0; i < extraInfoJsonArray.length(); i++) {
							JSONObject extraInfoJsonObject = null;
							try {
								extraInfoJsonObject = extraInfoJsonArray.getJSONObject(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
							AdClickExtraInfo itemExtraInfo = new AdClickExtraInfo();
							if (extraInfoJsonObject != null && extraInfoJsonObject.has("key")) {
								itemExtraInfo.setKey(extraInfoJsonObject.getString("key"));
							}
							if (extraInfoJsonObject != null && extraInfoJsonObject.has("value")) {
								itemExtraInfo.setValue(extraInfoJsonObject.getString("value"));
							}
							if (extraInfoJsonObject != null && extraInfoJsonObject.has("type")) {
								itemExtraInfo.setType(extraInfoJsonObject.getString("type"));
							}
							extraInfoList.add(itemExtraInfo);
						}
						mAdClickInfo.setmAdClickExtraInfoList(extraInfoList);
					}

				}
				
				bReturn = true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bReturn;
	}

    /**
     * Launches the target and then reports the click; both paths report exactly once. A version
     * code of zero or less counts as not installed. In that case one hard-coded package name is
     * swapped for an alternative and checked again. If the alternative is not present either, the
     * store page opens for the package name as first read, not the swapped one.
     */
    public void run() {

        if (mAdClickInfo!=null) {
            String pkg = mAdClickInfo.getPkg();
            // Assumes parseJson set a package name, because getPkg() is dereferenced on the next
            // lines whenever the version check fails.
            int curVersion = AdUtil.getAppVersionCode(AdUtil.getContext(), pkg);
            if (curVersion <= 0) {
			    if(mAdClickInfo.getPkg().equals("com.ralsadex.cyberui"))
			     {
				     mAdClickInfo.setPkg("com.ralsadex.waterfall.overseas");
				     SelfLog.show(TAG,"change package 1 name to  "+mAdClickInfo.getPkg());
			    }
				int curVersion1 = AdUtil.getAppVersionCode(AdUtil.getContext(), mAdClickInfo.getPkg());
				if(curVersion1<=0) {
					AdUtil.startGooglePlay(AdUtil.getContext(), pkg);
					clickReport();
					return;
				}
			}
        }
        // Reached both when the first package has a positive version code and when only the
        // swapped package does. In the second case the launch uses the swapped name.
        startActivityByPackage();
		clickReport();
    }

    /**
     * Wraps a plain cancelable Dialog. dismiss and setOnDismissListener do nothing until show()
     * has created the dialog, so show() must be called first. Errors from showing on a bad window
     * token or in an illegal state are logged, not thrown.
     */
    class TCLProgressDialog {
        private Context mContext;
        private Dialog mpDialog;
        private static final String TAG = "TCLProgressDialog";
        public TCLProgressDialog(Context context) {
            mContext = context;
        }

        public void dismiss() {
            if (mpDialog != null) {
                mpDialog.dismiss();
            }
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            if (mpDialog != null) {
                mpDialog.setOnDismissListener(onDismissListener);
            }
        }

        public void show() {
            mpDialog = new Dialog(mContext);
            mpDialog.setCancelable(true);
            try {
                mpDialog.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e(TAG, "" + e);
            } catch (IllegalStateException e) {
                Log.e(TAG, "" + e);
            }
        }
    }
    
    class AdPictureDialog extends Dialog{
        private Context mContext;
        private ImageView mImageView;
        private Bitmap mBitmap;
        private FrameLayout mFrameLayout;
        
        /**
         * Scales only when either side of the bitmap is larger than the screen. The scale is then
         * the larger of the two screen-to-bitmap ratios, with the width ratio chosen on a tie.
         * Example: a 1920x1200 bitmap on a 1280x720 screen gives ratios 0.667 and 0.6, so the
         * width ratio wins and the frame is about 1280x800.
         */
        public AdPictureDialog(Context context,int screenWidth,int screenHeight,Bitmap bitmap) {
            super(context);

            requestWindowFeature (Window.FEATURE_NO_TITLE);

            mContext = context;
            mBitmap = bitmap;

            int bitmapWidth = mBitmap.getWidth();
            int bitmapHeight = mBitmap.getHeight();
            float scale = 1.0f;
            // Shrink the picture to fit the screen if it is larger
            if(bitmapWidth>screenWidth||bitmapHeight>screenHeight){
                int i = Float.compare((float)screenWidth/(float)bitmapWidth,(float)screenHeight/(float)bitmapHeight);
                if(i>=0){
                    scale = (float)screenWidth/(float)bitmapWidth;
                }
                if(i<0){
                    scale = (float)screenHeight/(float)bitmapHeight;
                }
            }

            mFrameLayout = new FrameLayout(mContext);
            setContentView(mFrameLayout);
            // The frame takes the scaled bitmap size. The ImageView fills the frame, and
            // FIT_CENTER keeps the bitmap's aspect ratio inside it.
            FrameLayout.LayoutParams flayoutParam = new FrameLayout.LayoutParams((int)(bitmapWidth*scale), (int)(bitmapHeight*scale));
            mFrameLayout.setLayoutParams(flayoutParam);
            FrameLayout.LayoutParams  flp= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            flp.gravity = Gravity.CENTER;
            mImageView = new ImageView(mContext);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setImageBitmap(mBitmap);
            mFrameLayout.addView(mImageView, flp);
        }
        
    }

	/**
	 * Downloads the picture off the UI thread into a fixed file in the app's files directory.
	 * onPostExecute then shows it on the UI thread and always closes the wait dialog it was given.
	 */
	private class PictureDecoder extends AsyncTask<String, Void, Void> {
		private String filepath;
		private Bitmap bitmap;
		private boolean isDone;
        private TCLProgressDialog mAdWaitDialog;
        
        public PictureDecoder(TCLProgressDialog waitDialog){
            mAdWaitDialog = waitDialog;
        }
		@Override
		public Void doInBackground(String... urls) {		    
			filepath = AdUtil.getContext().getFilesDir().getAbsolutePath() + "/click_open.jpg";
			// The old file is deleted first, so a failed download cannot leave a stale picture
			// behind at the same path.
			AdUtil.deleteOneFile(filepath);
			SelfLog.show(TAG,filepath+" PictureDecoder ~~~~~~~ " + urls[0]);
			isDone = AdUtil.downLoadPicture(urls[0], filepath);
			// Decoding is skipped when the download failed or the user has already closed the wait
			// dialog.
			if (isDone&&isShowPictureDialog) {
				bitmap = BitmapFactory.decodeFile(filepath);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void v) {
			// The display-metrics lookup casts the context to Activity, so this step requires
			// AdUtil.getContext() to return an Activity.
			if (isDone&&bitmap!=null&&isShowPictureDialog) {
			    DisplayMetrics metrics = new DisplayMetrics();
			    ((Activity)AdUtil.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			    int w = metrics.widthPixels;
			    int h = metrics.heightPixels;
			    Dialog mAdPictureDialog = new AdPictureDialog(AdUtil.getContext(),w, h, bitmap);
			    mAdPictureDialog.show();
			}
            // The wait dialog is closed whether or not a picture is shown. That fires
            // mDismissListener, which sets the flag to false after this picture has been handled.
            if(mAdWaitDialog!=null){
                mAdWaitDialog.dismiss();
            }
		}
	}

    /**
     * Looks up the target package; NameNotFoundException leaves packageInfo null. If the package
     * is found and an activity name is set, an explicit intent for that component is built with
     * the optional action, trimmed URL data and extras. Otherwise it falls through to
     * startActivityByAction, and a missing package also gets the hard-coded name swap first.
     */
    private void startActivityByPackage() {
        PackageInfo packageInfo = null;
        try {
			packageInfo = AdUtil.getContext().getPackageManager().getPackageInfo(mAdClickInfo.getPkg(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SelfLog.show(TAG,"packageInfo " + packageInfo);
		if (packageInfo != null) {
			// Only a disabled install of the hard-coded package is redirected to the alternative
			// name, and the component below is then built with that alternative.
			if(!packageInfo.applicationInfo.enabled)
			{
				if(mAdClickInfo.getPkg().equals("com.ralsadex.cyberui"))
			   {
				   mAdClickInfo.setPkg("com.ralsadex.waterfall.overseas");
				   SelfLog.show(TAG,"change package name to  "+mAdClickInfo.getPkg());
			   }
			}
			if(!TextUtils.isEmpty(mAdClickInfo.getActivity())){				
				Intent intent = new Intent();
				SelfLog.show(TAG,"package " + mAdClickInfo.getPkg());
				SelfLog.show(TAG,"activity " + mAdClickInfo.getActivity());
				SelfLog.show(TAG,"action " + mAdClickInfo.getAction());
				intent.setComponent(new ComponentName(mAdClickInfo.getPkg(), mAdClickInfo .getActivity()));
				
				if (!TextUtils.isEmpty(mAdClickInfo.getAction()))
					intent.setAction(mAdClickInfo.getAction());
				
				if (!TextUtils.isEmpty(mAdClickInfo.getmUrl()))
					intent.setData(Uri.parse(mAdClickInfo.getmUrl().trim()));
				
				// Needed because the start may come from a context that is not an Activity, which
				// Android rejects without a new-task flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Each key/value pair becomes a string extra. The entry's type field is not used
				// here.
				if(mAdClickInfo.getmAdClickExtraInfoList() != null && mAdClickInfo.getmAdClickExtraInfoList().size()>0) {
					for(int i=0; i<mAdClickInfo.getmAdClickExtraInfoList().size(); i++) {
						intent.putExtra(mAdClickInfo.getmAdClickExtraInfoList().get(i).getKey(), mAdClickInfo.getmAdClickExtraInfoList().get(i).getValue());
					}
				}
				
				AdUtil.getContext().startActivity(intent);						
				if(mAppAdListener!=null&&intent!=null)
					mAppAdListener.onActivityStart(intent);
			}else startActivityByAction();
				 
		}else {
			if(mAdClickInfo.getPkg().equals("com.ralsadex.cyberui"))
		    {
			    mAdClickInfo.setPkg("com.ralsadex.waterfall.overseas");
				SelfLog.show(TAG,"change package name to  "+mAdClickInfo.getPkg());
		     }
			 startActivityByAction();
		}

    }

	/**
	 * Sends two independent groups of reports. The first-party group uses mClickm if non-empty,
	 * otherwise the pa info with its cookie and UA, with the last flag false. The third-party
	 * group uses the first source present, in this order: mClicktpm, then the mClicktpm list, then
	 * the pb list, with the flag true. For example, when mClicktpm and the list are both set, only
	 * mClicktpm is sent.
	 */
	private void clickReport() {
		if(!TextUtils.isEmpty(mClickm)) {
			mAdPlugin.uploadClick(mClickm, "", "", false);
		} else if (mClickpaAdUploadInfo != null) {
			mAdPlugin.uploadClick(mClickpaAdUploadInfo.getmUrl(),
					mClickpaAdUploadInfo.getmCookie(),mClickpaAdUploadInfo.getmUA(),false);
		}

		if(!TextUtils.isEmpty(mClicktpm)) {
			mAdPlugin.uploadClick(mClicktpm,"",mHuanUA,true);
		} else if(mClicktpmList!=null && mClicktpmList.size()>0) {
			// List entries with an empty URL are skipped; the rest are each sent once, in list
			// order.
			for(int i=0; i<mClicktpmList.size(); i++) {
				if(!TextUtils.isEmpty(mClicktpmList.get(i).getAdClicktpm())) {
					mAdPlugin.uploadClick(mClicktpmList.get(i).getAdClicktpm(),"",mHuanUA,true);
				}
			}
		} else if (mClickpbAdUploadInfoList != null && mClickpbAdUploadInfoList.size() > 0) {
			for (int i =0 ;i < mClickpbAdUploadInfoList.size(); i ++) {
				if (!TextUtils.isEmpty(mClickpbAdUploadInfoList.get(i).getmUrl())) {
					mAdPlugin.uploadClick(mClickpbAdUploadInfoList.get(i).getmUrl(),
							mClickpbAdUploadInfoList.get(i).getmCookie(),
							mClickpbAdUploadInfoList.get(i).getmUA(),true);
				}
			}
		}
	}
    /**
     * Builds an implicit intent from the action, optional trimmed URL data and extras. When
     * opentype is exactly "broadcast" the intent is broadcast; otherwise it starts an activity. An
     * empty action, or any exception during the launch (for example, no activity matching the
     * intent), falls back to clickDefault.
     */
    private void startActivityByAction() {
        try {
			 if (!TextUtils.isEmpty(mAdClickInfo.getAction())) {
                Intent intent = new Intent();
				SelfLog.show(TAG,"action " + mAdClickInfo.getAction());
				intent.setAction(mAdClickInfo.getAction());

				if (!TextUtils.isEmpty(mAdClickInfo.getmUrl()))
					intent.setData(Uri.parse(mAdClickInfo.getmUrl().trim()));
						
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if(mAdClickInfo.getmAdClickExtraInfoList() != null && mAdClickInfo.getmAdClickExtraInfoList().size()>0) {
					for(int i=0; i<mAdClickInfo.getmAdClickExtraInfoList().size(); i++) {
						intent.putExtra(mAdClickInfo.getmAdClickExtraInfoList().get(i).getKey(), mAdClickInfo.getmAdClickExtraInfoList().get(i).getValue());
					}
				}
				
				if(!TextUtils.isEmpty(mAdClickInfo.getOpentype())&&mAdClickInfo.getOpentype().equals("broadcast"))
				{
				   AdUtil.getContext().sendBroadcast(intent);
				}else
                    AdUtil.getContext().startActivity(intent);
				if(mAppAdListener!=null&&intent!=null)
					mAppAdListener.onActivityStart(intent);

            } else clickDefault();
        } catch (Exception e) {
            e.printStackTrace();
			clickDefault();
        }
    }

    private void clickDefault() {

        if (mAdClickInfo.getLdpType().equals("P")) {
            try {
                Uri uri = Uri.parse(mAdClickInfo.getmUrl().trim());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AdUtil.getContext().startActivity(intent);
                if(mAppAdListener!=null)
					mAppAdListener.onActivityStart(intent);
            } catch (Exception e) {
                e.printStackTrace();
				AdUtil.goToMartketDetailPage(mAdClickInfo);
            }

        } else if (mAdClickInfo.getLdpType().equals("S")) {
			SelfLog.show(TAG,"app is not install");
			AdUtil.goToMartketDetailPage(mAdClickInfo);
        } else if (mAdClickInfo.getLdpType().equals("D")) {
            AdUtil.goToMartketDetailPage(mAdClickInfo);
        } else if (mAdClickInfo.getLdpType().equals("B")) {
            try {
				TCLProgressDialog pDialog = new TCLProgressDialog(AdUtil.getContext());
				// The flag is reset before showing, so an earlier dismissal cannot suppress this
				// picture. The listener is attached after show() because the wrapper ignores it
				// until the dialog exists.
				isShowPictureDialog = true;				
				pDialog.show();
				pDialog.setOnDismissListener(mDismissListener);
				new PictureDecoder(pDialog).execute(mAdClickInfo.getmUrl().trim());
            } catch (Exception e) {
                e.printStackTrace();
				AdUtil.goToMartketDetailPage(mAdClickInfo);
            }
        } else if (mAdClickInfo.getLdpType().equals("M")) {
            try {
                Intent it = new Intent();
                it.setAction(android.content.Intent.ACTION_VIEW);
                it.setDataAndType(Uri.parse(mAdClickInfo.getmUrl().trim()), "video/*");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AdUtil.getContext().startActivity(it);
                if(mAppAdListener!=null&&it!=null)
					mAppAdListener.onActivityStart(it);
            } catch (Exception e) {
                e.printStackTrace();
				AdUtil.goToMartketDetailPage(mAdClickInfo);
            }
        }
    }
}
