/*
 * Fetches, caches and reports the ads for one ad slot id. The constructor starts a request at
 * once: a task on the shared executor pool loads the access configuration and picks a plugin,
 * which both live in static fields shared by every instance. It then fetches and parses the ad
 * JSON, downloads each material file into the save folder through a temporary file with an MD5
 * check, and builds the AdsInfo list and the content map keyed by search path. notifyAdReceived
 * hands the result to the load listener once and then clears it, while the state field and
 * checkNotify keep a second result from reaching the listener after a cached one has already been
 * delivered. Exposure reporting goes through uploadPV. It sends at once using the content map, or
 * falls back to URLs stored in the database. Each response is forwarded to the SDK listener as a
 * Message.
 */
package com.ralsadex.adsdk.core;

import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralsadex.ad.AdMaterialManager;
import com.ralsadex.ad.info.AdsInfo;
import com.ralsadex.adsdk.ADExecutorPool;
import com.ralsadex.adsdk.click.ClickEvent;
import com.ralsadex.adsdk.database.AdInforDatabase;
import com.ralsadex.adsdk.database.DataStorage;
import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdAccessInfo;
import com.ralsadex.adsdk.info.AdUploadInfo;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AdsInformation;
import com.ralsadex.adsdk.info.MD5Util;
import com.ralsadex.adsdk.info.PvInfo;
import com.ralsadex.adsdk.info.RequestInfos;
import com.ralsadex.adsdk.info.RequestListener;
import com.ralsadex.adsdk.info.UploadPVinfo;
import com.ralsadex.adsdk.plugin.AdPlugin;
import com.ralsadex.adsdk.plugin.HuanAdPlugin;
import com.ralsadex.adsdk.plugin.TCLAdPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Methods run on two kinds of thread: the caller's thread (constructor, uploadListener, uploadPV,
 * performClick) and an executor-pool thread (the network task and everything it calls, including
 * downLoad and notifyAdReceived).
 */
public class AdObject {
    private static final String TAG = "AdObject";
    /**
     * Output paths that some instance is downloading right now, shared by all instances so two
     * slots that need the same file name don't write it at the same time. Every access
     * synchronizes on the list itself; downLoadAdMaterial adds a path before the download and
     * removes it once the result is known.
     */
    private static volatile ArrayList<String> mDownloadFileList = new ArrayList<>();
    /**
     * Created only by setAdAccess, which the network task calls the first time it sees this field
     * as null. Most reporting and request methods dereference it without a check, so they rely on
     * a request task having run first.
     */
    private static volatile AdPlugin mAdPlugin;
    /**
     * Built from AdUtil.getJson by the network task. When that JSON is blank it is an empty
     * AdAccessInfo, so getters such as getIsVip are still called on a real object.
     */
    private static volatile AdAccessInfo mAdAccessInfo;

    private String mAdId;
    private AdsInformation mAdsInformation;
    private ArrayList<AdsContent> mAdsContents;
    private AdInforDatabase mAdInforDatabase;
    /**
     * Cleared right after its first loadCompleted call in notifyAdReceived, so each registered
     * listener hears at most one result; uploadListener installs a new one.
     */
    private AdMaterialManager.AdLoadListener mAdLoadListener;
    /**
     * Supplied by the caller and keyed by the search path "saveDir/adId---fileName"; performClick
     * and realTimeExposure look entries up by AdsInfo.extString1, which holds the same path.
     */
    private HashMap<String, AdsContent> mAdsContentHashMap;

    private AdMaterialManager.AdSDKListener mSdkListener = null;

    /**
     * Moves to REQUEST in sendRequest and to LOADING in downLoad unless it is already LOADED.
     * notifyAdReceived sets it to LOADED for GET_ADINFOR_SUCCESS or LASTTIME_GET_SUCCESS and to
     * IDLE for any other code. checkNotify turns LOADED back into IDLE instead of notifying again.
     */
    private volatile int state = STATE_IDLE;

    private static final int STATE_IDLE = 1;
    private static final int STATE_REQUEST = 2;
    private static final int STATE_LOADING = 3;
    private static final int STATE_LOADED = 4;

    /**
     * Replaced at the end of each requestAd call with the slot id, time, last HTTP code and server
     * label; uploadRequestInfo adds the MD5 and posts it.
     */
    private RequestInfos requestInfo = null;

    public AdsInformation getAdInformation() {
        return mAdsInformation;
    }

    public final synchronized void setAdsInformation(AdsInformation adsInformation) {
        this.mAdsInformation = adsInformation;
    }

    /**
     * Calling sendRequest here means that when there is no client type or no network, the listener
     * can be called before the constructor returns, because those checks notify synchronously.
     */
    public AdObject(String adId, AdMaterialManager.AdLoadListener adLoadListener, HashMap<String, AdsContent> adsContentHashMap, AdInforDatabase adInforDatabase, boolean useFpath, AdMaterialManager.AdSDKListener listener) {
        this.mAdsContentHashMap = adsContentHashMap;
        this.mAdId = adId;
        this.mAdInforDatabase = adInforDatabase;
        this.mAdLoadListener = adLoadListener;
        mSdkListener = listener;
        sendRequest(useFpath);
    }

    /**
     * Each exposure response is posted to the SDK listener as message 1006, tagged with the ad id
     * and MD5 taken from the latest requestInfo, or, before any request, with this object's id as
     * requestAd names it and an empty MD5.
     */
    RequestListener pvListener = new RequestListener() {

        @Override
        public void onResponse(int state, String url) {
            PvInfo pvinfo = new PvInfo();
            pvinfo.code = state + "";
            // The report carries the URL's MD5 and domain instead of the URL itself.
            pvinfo.urlmd5 = MD5Util.GetMD5Code(url);
            pvinfo.doman = MD5Util.getdomain(url);

            UploadPVinfo uploadPvInfo = new UploadPVinfo();
            // requestInfo is null until the first requestAd finishes. An exposure reported before
            // that takes the id from the plugin, so mAdPlugin must already exist.
            uploadPvInfo.adId = requestInfo != null ? requestInfo.adId : mAdPlugin.getId(mAdId);
            uploadPvInfo.adMd5 = requestInfo != null ? requestInfo.adMd5 : "";
            uploadPvInfo.pvInfo = pvinfo.toString();

            uploadPvInfo.rquestTime = System.currentTimeMillis() + "";
            Message message = new Message();
            // Exposure results use what 1006, while uploadRequestInfo uses 1005 for request
            // results; the receiver tells the two apart by that number.
            message.what = 1006;
            message.obj = uploadPvInfo.toString();
            if (mSdkListener != null) {
                mSdkListener.onMessage(message);
            }
        }
    };

    /**
     * Duplicates are possible in principle, but isFileDownloading is checked just before each add
     * for the same path.
     */
    private void addListItem(String fileName) {
        synchronized (mDownloadFileList) {
            mDownloadFileList.add(fileName);
            SelfLog.show(TAG, "  add  mDownloadFileList .......  " + mDownloadFileList.size());
        }
    }

    /**
     * Returns a status code for one content. It is DOWNLOAD_SUCCESS when nothing had to be
     * fetched, when a cached file passed its MD5 check, when the path was already being downloaded
     * elsewhere, or when a new download passed its check. Otherwise the code names the failure
     * (data space, MD5, download error), or 117 for an app slot outside its schedule. The download
     * happens only for app-type slots or when isDownLoad is true; any other call returns
     * DOWNLOAD_SUCCESS without touching the disk.
     */
    public int downLoadAdMaterial(AdsContent adsContent, boolean isDownLoad, boolean useFpath) {
        int isSuccessful = SelfLog.DOWNLOAD_SUCCESS;
        // Must run first: it sets the output and search paths on adsContent that every later step
        // reads.
        setAdFilePath(adsContent, useFpath);
        // Canonical paths resolve ".." and links, so a file name like "../x.zip" that would land
        // outside the save folder is refused with DOWNLOAD_MD5_ERROR before any file is created.
        if (!isInsideFolder(AdUtil.getAdSaveFath(useFpath), adsContent.getAdFileOutputPath())) {
            SelfLog.show(TAG, "file path out of save folder---" + adsContent.getAdFileOutputPath());
            return SelfLog.DOWNLOAD_MD5_ERROR;
        }
        boolean isExpiryTimeRight = isExpiryRight(adsContent);
        SelfLog.show(TAG, "isExpiryRight---" + isExpiryTimeRight);
        SelfLog.show(TAG, "isDownLoad---" + isDownLoad);
        if (AdUtil.getAdType(mAdId).equalsIgnoreCase("app") || isDownLoad) {
            // A cached copy is reused only when AdUtil reports it as current, it is non-empty, and
            // its MD5 matches. fileSize is set from the file length first because MD5Check reads
            // that field.
            if (AdUtil.isCacheFileHasNewFile(adsContent, useFpath)) {
                File tempCachedFile = new File(adsContent.getAdFileOutputPath());
                if (tempCachedFile.exists() && tempCachedFile.length() > 0) {
                    fileSize = (int) tempCachedFile.length();
                    boolean temMd5Result = MD5Check(fileSize, adsContent.getAdFileOutputPath(), adsContent);
                    if (temMd5Result) {
                        // Even a valid cached file yields 117 for an app slot whose schedule does
                        // not cover the current date and time.
                        if (!isExpiryTimeRight && AdUtil.getAdType(mAdId).equalsIgnoreCase("app")) {
                            isSuccessful = 117;
                        }
                        return isSuccessful;
                    } else {
                        // A cached file that fails the check is deleted and the method goes on to
                        // a fresh download.
                        AdUtil.deleteOneFile(adsContent.getAdFileOutputPath());
                    }
                }
            }

            // Requires 80 * 1024 * 1024 = 83,886,080 bytes of free data space before downloading;
            // otherwise the result is DOWNLOAD_DATASPACENOTENOUGH and nothing is fetched.
            boolean isMemoryAvailable = MemThreshold.isDataspaceEnough(AdUtil.getContext(), 80 * 1024 * 1024);
            SelfLog.show(TAG, "isMemoryAvailable---" + isMemoryAvailable);
            if (!isMemoryAvailable) {
                isSuccessful = SelfLog.DOWNLOAD_DATASPACENOTENOUGH;
            } else {
                if (adsContent.getAdType().equalsIgnoreCase("V")) {
                    if (AdUtil.getPackageName().equals("com.ralsadex.vod")) {
                    }
                }

                // Once the cache holds 10 or more files, outdated ones are purged first.
                // updateData runs before the delete because it needs the file name to find which
                // slots used the file and drop their map entries and database row.
                int fileNumber = AdUtil.cacheFileNumber();
                if (fileNumber >= 10) {
                    String filePath = AdUtil.getAdSaveFath(useFpath);
                    SelfLog.show(TAG, "filePath---" + filePath);
                    File fileDir = new File(filePath);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    File[] files = fileDir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            boolean isOutDate = AdUtil.isOutDate(file.getName());
                            if (isOutDate) {
                                try {
                                    updateData(file.getName(), useFpath);
                                    AdUtil.deleteOneFile(file.getAbsolutePath());
                                    AdUtil.removeAdMaterial(file.getName());
                                } catch (Exception e) {
                                    SelfLog.show(TAG, "delete outdate file Exception---");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                SelfLog.show(TAG, "mAdFileOutputPath---" + adsContent.getAdFileOutputPath());
                // When another download of the same output path is in progress, the method does
                // not wait and returns the current status, which is still DOWNLOAD_SUCCESS.
                boolean isDownloading = isFileDownloading(adsContent
                        .getAdFileOutputPath());
                SelfLog.show(TAG, "isDownloading---" + isDownloading);
                if (isDownloading) {

                } else {
                    // The path is registered before the temp file exists so a parallel call for
                    // the same file sees it as busy; it is removed at the end of this block
                    // whatever the download result.
                    addListItem(adsContent.getAdFileOutputPath());
                    // The temp name is the output path plus the current millis plus ".temp", e.g.
                    // "/dir/a.mp4" at 123 ms gives "/dir/a.mp4123.temp", so retries from separate
                    // calls do not share a temp file.
                    String tempFilePath = adsContent.getAdFileOutputPath() + System.currentTimeMillis() + ".temp";
                    SelfLog.show(TAG, "tempFilePath1---" + tempFilePath);

                    File tem_file = new File(tempFilePath);
                    if (!tem_file.exists()) {
                        // A failed createNewFile is only logged, because the FileOutputStream in
                        // downloadFile creates the file anyway.
                        try {
                            tem_file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    int downloadResult = SelfLog.DOWNLOAD_MD5_ERROR;
                    // An app slot outside its schedule skips the network entirely, drops the empty
                    // temp file and reports 117.
                    if (!isExpiryTimeRight && AdUtil.getAdType(mAdId).equalsIgnoreCase("app")) {
                        AdUtil.deleteOneFile(tempFilePath);
                        downloadResult = 117;
                    } else {
                        int fileResult = 0;
                        // Up to three attempts, stopping at the first success; each attempt opens
                        // a new FileOutputStream, which truncates the temp file, so a partial
                        // earlier attempt does not leak into the next one.
                        for (int i = 0; i < 3; i++) {
                            fileResult = downloadFile(adsContent, tempFilePath);
                            SelfLog.show(TAG, "downLoad isSuccessful===== " + fileResult);
                            if (fileResult == SelfLog.DOWNLOAD_SUCCESS) {
                                break;
                            }
                        }

                        if (fileResult == SelfLog.DOWNLOAD_SUCCESS) {
                            // fileSize here is the byte count downloadFile just wrote, so the
                            // check compares both length and MD5 through AdUtil.MD5Check.
                            boolean isMd5Right = MD5Check(fileSize, tempFilePath, adsContent);
                            SelfLog.show(TAG, "    down over  isMd5Right .......  " + isMd5Right);
                            SelfLog.show(TAG, "tempFilePath---" + tempFilePath);

                            File tempFileSource = new File(tempFilePath);
                            // On a failed MD5 check the temp file and the slot's database entries
                            // are removed and the result stays DOWNLOAD_MD5_ERROR.
                            if (!isMd5Right) {
                                AdUtil.deleteOneFile(tempFilePath);
                                AdUtil.deleteDatabase(mAdId,true);
                            } else {
                                if (tempFileSource.exists()) {
                                    File bootAdFile = new File(adsContent.getAdFileOutputPath());
                                    // The verified temp file is moved onto the output path and
                                    // given mode 755 (owner rwx, group and others r-x). The result
                                    // is DOWNLOAD_SUCCESS even if chmod throws.
                                    tempFileSource.renameTo(bootAdFile);
                                    try {
                                        Runtime.getRuntime().exec(new String[]{"chmod", "755", adsContent.getAdFileOutputPath()}).waitFor();
                                        downloadResult = SelfLog.DOWNLOAD_SUCCESS;
                                    } catch (IOException | InterruptedException e) {
                                        e.printStackTrace();
                                        downloadResult = SelfLog.DOWNLOAD_SUCCESS;
                                    }
                                } else {
                                    // If the temp file vanished after a good check, the database
                                    // entries are cleared and the result stays DOWNLOAD_MD5_ERROR.
                                    AdUtil.deleteDatabase(mAdId,true);
                                }
                            }
                        } else {
                            AdUtil.deleteOneFile(tempFilePath);
                            AdUtil.deleteDatabase(mAdId,true);
                            // The result is downloadFile's own code, DOWNLOAD_FAIL or
                            // DOWNLOAD_TIMEOUT, from the last of the three attempts.
                            downloadResult = fileResult;
                        }

                    }
                    SelfLog.show(TAG, " isAllSuccessful .......  " + downloadResult);
                    removeListItem(adsContent
                            .getAdFileOutputPath());
                    isSuccessful = downloadResult;
                }
            }
        }
        return isSuccessful;
    }

    /**
     * Returns true when the content has no date list. It also returns true when the current date
     * lies in some date range (both ends inclusive) and that range has no time list, or the
     * current time lies in one of its time ranges (inclusive). Otherwise it returns false. The
     * comparisons are plain string compareTo, so they order correctly only when dates and times
     * use the same zero-padded fixed-width form; e.g. "08:30:00" lies inside
     * "08:00:00"–"09:00:00".
     */
    public boolean isExpiryRight(AdsContent adsContent) {
        boolean isExpiryRight = false;

        String currentDate;
        String currentTime;
        String systemCurrTime = AdsInformation.currentTime;

        // When the server time in AdsInformation.currentTime is set, it overrides the device
        // clock. Its first 10 characters are taken as the date, and everything from index 11 on as
        // the time, which skips one separator character.
        if(TextUtils.isEmpty(systemCurrTime)) {
            currentDate = AdUtil.getCurrDate();
        } else {
            currentDate = systemCurrTime.substring(0, 10).trim();
        }

        if(TextUtils.isEmpty(systemCurrTime)){
            currentTime = AdUtil.getCurrTime();
        } else {
            currentTime = systemCurrTime.substring(11).trim();
        }
        SelfLog.show(TAG, "currentDate===" + currentDate + "  currentTime====" + currentTime);
        if (adsContent.getAdExpiryDateList() != null && adsContent.getAdExpiryDateList().size() > 0) {
            for (int dateIndex = 0; dateIndex < adsContent.getAdExpiryDateList().size(); dateIndex++) {
                // The first matching range decides; later date ranges are checked only when an
                // earlier one misses on date or on all of its times.
                if ((currentDate.compareTo(adsContent.getAdExpiryDateList().get(dateIndex).getAdStartDate()) >= 0)
                        && (currentDate.compareTo(adsContent.getAdExpiryDateList().get(dateIndex).getAdEndDate()) <= 0)) {
                    SelfLog.show(TAG, "if (currentDate in===");
                    if (adsContent.getAdExpiryDateList().get(dateIndex).getAdExpiryTimeList() != null
                            && adsContent.getAdExpiryDateList().get(dateIndex).getAdExpiryTimeList().size() > 0) {
                        for (int timeIndex = 0; timeIndex < adsContent.getAdExpiryDateList().get(dateIndex).getAdExpiryTimeList().size(); timeIndex++) {
                            if ((currentTime.compareTo(adsContent.getAdExpiryDateList().get(dateIndex).getAdExpiryTimeList().get(timeIndex).getAdStartTime()) >= 0)
                                    && (currentTime.compareTo(adsContent.getAdExpiryDateList().get(dateIndex).getAdExpiryTimeList().get(timeIndex).getAdEndTime()) <= 0)) {
                                SelfLog.show(TAG, "if (currentTime in===");
                                return true;
                            }
                        }
                    } else {
                        SelfLog.show(TAG, "mAdExpiryTimeList else in===");
                        return true;
                    }
                }
            }
        } else {
            SelfLog.show(TAG, "mAdExpiryDateList else in===");
            isExpiryRight = true;
        }
        return isExpiryRight;
    }

    /**
     * Linear search under the list lock; equality is exact string equality, so the same file
     * reached by two different path spellings counts as two files.
     */
    private boolean isFileDownloading(String fileName) {
        boolean isFileDownloading = false;
        SelfLog.show(TAG, "isFileDownloading in filePath===" + fileName);
        synchronized (mDownloadFileList) {
            if (mDownloadFileList != null && mDownloadFileList.size() > 0) {
                for (int index = 0; index < mDownloadFileList.size(); index++) {
                    if (fileName.equals(mDownloadFileList.get(index))) {
                        isFileDownloading = true;
                        break;
                    }
                }
            }
        }
        SelfLog.show(TAG, "isFileDownloading out isDownloading===" + isFileDownloading);
        return isFileDownloading;
    }

    private void removeListItem(String fileName) {
        synchronized (mDownloadFileList) {
            // Removes the first equal entry only, matching the one add made for this download.
            mDownloadFileList.remove(fileName);
            SelfLog.show(TAG, "  remove  mDownloadFileList .......  " + mDownloadFileList.size());
        }
    }

    /**
     * A separator is appended to the base so that a folder "/ads" does not accept "/adsX/file":
     * "/adsX/file" does not start with "/ads/". Any IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The output path "saveDir/fileName" is shared by every slot that uses the same file. The
     * search path "saveDir/adId---fileName" is unique per slot and becomes the content-map key and
     * AdsInfo.extString1.
     */
    private void setAdFilePath(AdsContent adsContent, boolean useFpath) {
        File cacheFile = new File(AdUtil.getAdSaveFath(useFpath));
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        String filePath = AdUtil.getAdSaveFath(useFpath) + "/"
                + adsContent.getAdsFileName();
        String fileSearchPath = AdUtil.getAdSaveFath(useFpath) + "/" + mAdId
                + "---" + adsContent.getAdsFileName();
        SelfLog.show(TAG, "    filePath === " + filePath + "    fileSearchPath === " + fileSearchPath);
        adsContent.setAdFileOutputPath(filePath);
        adsContent.setAdFileSearchPath(fileSearchPath);
    }

    /**
     * Copies one content into a new AdsInfo and puts it in the list, first dropping any entry with
     * the same search path so each content appears once. For slot ids containing "ad_video" it
     * also fills extString2 with JSON of three durations, using "5", "5" and "15" wherever the
     * access info leaves a value blank.
     */
    private void setAdInfoList(ArrayList<AdsInfo> adsInfoList, AdsContent adsContent) {
        AdsInfo adsInfo = new AdsInfo();
        adsInfo.mAdId = mAdId;
        adsInfo.mAdMaterialId = adsContent.getAdMaterialId();
        adsInfo.mAdWidth = adsContent.getAdWidth();
        adsInfo.mAdHeight = adsContent.getAdHeight();
        adsInfo.mAdTitle = adsContent.getAdTitle();
        adsInfo.mAdType = adsContent.getAdType();
        adsInfo.mAdMaterialUrl = adsContent.getAdMaterialUrl();
        adsInfo.mAdText = adsContent.getAdText();
        adsInfo.mAdShowTime = adsContent.getAdShowTime();
        adsInfo.mAdShowInterval = adsContent.getAdShowInterval();
        adsInfo.mAdExposureModel = adsContent.getAdExposureModel();
        adsInfo.mAdFileOutputPath = adsContent.getAdFileOutputPath();
        adsInfo.isMD5ok = adsContent.getMD5State();
        // extInt1 carries the cycle rate from the parsed AdsInformation, so mAdsInformation must
        // be set before this runs.
        adsInfo.extInt1 = mAdsInformation.getmCycleRate();
        adsInfo.extString1 = adsContent.getAdFileSearchPath();

        if (mAdId.contains("ad_video")){
            String fifteenAdDuration = "5";
            String thirtyAdDuration = "5";
            String starPbAd = "15";
            // mAdAccessInfo must already be loaded by a request task; its blank values are
            // replaced by the defaults above.
            if (!TextUtils.isEmpty(mAdAccessInfo.getFifteenDuration())) {
                fifteenAdDuration = mAdAccessInfo.getFifteenDuration();
            }
            if (!TextUtils.isEmpty(mAdAccessInfo.getThirtyDuration())) {
                thirtyAdDuration = mAdAccessInfo.getThirtyDuration();
            }
            if (!TextUtils.isEmpty(mAdAccessInfo.getStartPbAd())) {
                starPbAd = mAdAccessInfo.getStartPbAd();
            }
            JSONObject json = new JSONObject();
            try {
                json.put("fifteenDuration", fifteenAdDuration);
                json.put("thirtyDuration", thirtyAdDuration);
                json.put("startPbAd", starPbAd);
            }catch (Exception e){
                e.printStackTrace();
            }

            SelfLog.show(TAG, "setAdInfoList() jsonString.toString()==" + json.toString());
            adsInfo.extString2 = json.toString();
        }

        if (adsInfoList != null && adsInfoList.size() > 0) {
            SelfLog.show(TAG, "setAdInfoList() mAdsInfoList.size()==" + adsInfoList.size() + " adsInfo.extString1==" + adsInfo.extString1);
            for (int listIndex = 0; listIndex < adsInfoList.size(); listIndex++) {
                SelfLog.show(TAG, "setAdInfoList() mAdsInfoList.get(listIndex).extString1==" + adsInfoList.get(listIndex).extString1 + " listIndex==" + listIndex);
                // Matching is on extString1, the per-slot search path, so the same file used by
                // two slots gives two separate entries.
                if (adsInfoList.get(listIndex).extString1.equals(adsContent.getAdFileSearchPath())) {
                    adsInfoList.remove(listIndex);
                }
            }
        }
        adsInfoList.add(adsInfo);
        SelfLog.show(TAG, "setAdInfoList() out mAdsInfoList.size()==" + adsInfoList.size());
    }

    /**
     * Bumps the persisted request counter, then makes up to three GET requests with 60 s connect
     * and read timeouts. It returns the response body, or "" when every attempt fails or the body
     * is empty. requestInfo is rebuilt at the end whatever the outcome, so uploadRequestInfo can
     * always read it.
     */
    private String requestAd(boolean useFpath) {
        SelfLog.show(TAG, "requestAd in ------- isBC " + useFpath);
        recodeRequestTimes();
        String adJson = "";
        InputStream inStream = null;
        BufferedReader reader = null;
        StringBuilder builder = null;
        HttpURLConnection urlConnection = null;
        int responseCode = 0;
        String server = "huan";
        final int TOTAL_COUNT = 3;
        for (int i = 0; i < TOTAL_COUNT; i++) {
            try {
                // The plugin builds the URL on every attempt, so a change in the plugin's state
                // between retries is picked up.
                URL url = new URL(mAdPlugin.getRequestUrl(mAdId, useFpath));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(60 * 1000);
                urlConnection.setReadTimeout(60 * 1000);
                urlConnection.setRequestMethod("GET");

                // Only non-blank cookies and user agents are sent; a blank value leaves the header
                // out.
                String cookie = mAdPlugin.getCookie();
                if (!TextUtils.isEmpty(cookie)) {
                    SelfLog.show(TAG, "requestAd cookie set");
                    urlConnection.setRequestProperty("Cookie", cookie);
                }

                String ua = mAdPlugin.getUserAgent();
                // With the TCLAdPlugin the user agent gets "(package,appName)" appended, both
                // URL-encoded as UTF-8, and the server label becomes "tcl"; otherwise the label
                // stays "huan".
                if(mAdPlugin instanceof TCLAdPlugin){

                    if(AdUtil.getAppInfo() != null){
                        ua += "(" + URLEncoder.encode(AdUtil.getAppInfo().getmPackageName(), "utf-8") + "," + URLEncoder.encode(AdUtil.getAppInfo().getmAppName(), "utf-8") + ")";
                    }
                    server = "tcl";
                }

                if (!TextUtils.isEmpty(ua)) {
                    SelfLog.show(TAG, "requestAd ua = " + ua);
                    urlConnection.addRequestProperty("User-Agent", ua);
                }

                // responseCode keeps the value from the last attempt that reached the server; it
                // stays 0 if every attempt threw before a response.
                responseCode = urlConnection.getResponseCode();
                SelfLog.show(TAG, "urlConnection.getResponseCode() == " + urlConnection.getResponseCode());
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    builder = new StringBuilder();
                    inStream = new BufferedInputStream(
                            urlConnection.getInputStream());
                    reader = new BufferedReader(
                            new InputStreamReader(inStream));
                    String line = null;
                    // readLine drops the line terminators, so a body spread over several lines is
                    // joined into one string.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } else {
                    builder = null;
                }
            } catch (Exception e) {
                SelfLog.show(TAG, "Exception -------------------------------------- " + e.getMessage());
                e.printStackTrace();
                builder = null;
            } finally {
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A non-empty body ends the loop with that JSON. An HTTP 200 with an empty body also
            // ends it, after notifying ADDATA_NULL, and returns "". A non-200 response or an
            // exception leaves builder null and retries, and ADDATA_NULL is sent only after the
            // third failure.
            if (builder != null) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    adJson = builder.toString();
                    break;
                } else {
                    checkNotify(SelfLog.ADDATA_NULL, null, useFpath);
                    break;
                }
            } else {
                if (i + 1 >= TOTAL_COUNT) {
                    checkNotify(SelfLog.ADDATA_NULL, null, useFpath);
                }
            }
            // Back-off between attempts grows linearly: 5,000 ms after the first, 10,000 ms after
            // the second, and no sleep after the last.
            if (i + 1 < TOTAL_COUNT) {
                try {
                    Thread.sleep((i + 1) * 5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        requestInfo = new RequestInfos();
        requestInfo.adId = mAdPlugin.getId(mAdId);
        requestInfo.rquestTime = System.currentTimeMillis() + "";
        requestInfo.responseCode = responseCode + "";
        requestInfo.server = server;

        SelfLog.show(TAG, "requestAd adJson end");
        return adJson;
    }

    /**
     * Streams the material URL into the temp file in 1 KiB chunks and stores the byte count in
     * fileSize for the following MD5 check. An OutOfMemoryError maps to DOWNLOAD_FAIL and any
     * other exception to DOWNLOAD_TIMEOUT. That includes an HTTP error status, since
     * getInputStream throws for it.
     */
    private int downloadFile(AdsContent adsContent, String tempFilePath) {
        int isSuccessful;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL urlAdPoster = new URL(adsContent.getAdMaterialUrl());
            urlConnection = (HttpURLConnection) urlAdPoster
                    .openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(60 * 1000);
            int fileLength = 0;
            SelfLog.show(TAG, "downloadFile tempFilePath---" + tempFilePath);
            fileOutputStream = new FileOutputStream(tempFilePath);
            inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
                fileLength += length;
            }
            // Written only on a complete read; after a failure fileSize keeps its earlier value.
            fileSize = fileLength;
            isSuccessful = SelfLog.DOWNLOAD_SUCCESS;
        } catch (OutOfMemoryError e) {
            isSuccessful = SelfLog.DOWNLOAD_FAIL;
            System.gc();
            SelfLog.showError(TAG, "DownBigPosterThread OutOfMemoryError ~~~~~~~~~~~~");
        } catch (Exception e) {
            SelfLog.showError(TAG, "Exception --------- " + e.getMessage() + e.toString());
            isSuccessful = SelfLog.DOWNLOAD_TIMEOUT;
            e.printStackTrace();
        } finally {
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccessful;
    }

    /**
     * The fileSize parameter hides the field of the same name; callers pass the field explicitly.
     */
    private boolean MD5Check(int fileSize, String filePath, AdsContent adsContent) {
        boolean isMD5Right = false;
        isMD5Right = AdUtil.MD5Check(fileSize, adsContent, filePath);

        SelfLog.show(TAG, "    isMD5Right ==  " + isMD5Right);
        return isMD5Right;
    }

    /**
     * Sets the state from the result code and, for ADCONTENT_NULL, purges the slot's materials,
     * content-map entries and material rows. It then calls the listener once and clears it. It is
     * synchronized on the instance, so two results for one object are not applied at once.
     */
    public final synchronized void notifyAdReceived(int requestStates, ArrayList<AdsInfo> adsInfoList, boolean useFpath) {

        if (requestStates == SelfLog.GET_ADINFOR_SUCCESS
                || requestStates == SelfLog.LASTTIME_GET_SUCCESS) {
            state = STATE_LOADED;
        } else {
            state = STATE_IDLE;
        }
        SelfLog.show(TAG, "notifyAdReceived() state~~~ " + state + "   requestState = " + requestStates);
        // The material list is read before deleteAdMaterialItemByAdid removes it, because it is
        // needed to rebuild each search path "saveDir/adId---fileName" for map removal.
        if(requestStates == SelfLog.ADCONTENT_NULL){
            AdUtil.deleteAdMaterial(mAdId, null, useFpath, false);
            ArrayList<String> mDownLoadMaterialList = mAdInforDatabase.getAdMaterialList(mAdId);
            if (mDownLoadMaterialList != null && mDownLoadMaterialList.size() > 0) {
                for (int i = 0; i < mDownLoadMaterialList.size(); i++) {
                    String searchFilePath = AdUtil.getAdSaveFath(useFpath) + "/" + mAdId
                            + "---" + mDownLoadMaterialList.get(i);
                    removeAdsContentHashMap(searchFilePath);
                    SelfLog.show(TAG, "mAdsContentHashMap.size()-- " + mAdsContentHashMap.size());
                }
            }
            mAdInforDatabase.deleteAdMaterialItemByAdid(mAdId);
        }
        if (mAdLoadListener != null) {
            SelfLog.show(TAG, "notifyAdReceived() result~~~ ");
            // After the listener is cleared, later results are dropped until uploadListener
            // registers a new one.
            synchronized (mAdLoadListener) {
                mAdLoadListener.loadCompleted(mAdId, requestStates, adsInfoList);
                mAdLoadListener = null;
            }
        }
    }

    /**
     * A per-slot counter kept in DataStorage under the bare slot id as key, raised by one on each
     * requestAd call; e.g. a stored 4 becomes 5.
     */
    private void recodeRequestTimes() {
        int requestTimes;
        requestTimes = DataStorage.getInstance(AdUtil.getContext()).getInt(mAdId);
        SelfLog.show(TAG, "requestTimes1 == " + requestTimes);
        requestTimes++;
        SelfLog.show(TAG, "requestTimes2 == " + requestTimes + "  mAdId " + mAdId);
        DataStorage.getInstance(AdUtil.getContext()).putInt(mAdId, requestTimes);
        SelfLog.show(TAG, "requestTimes3 == " + DataStorage.getInstance(AdUtil.getContext()).getInt(mAdId));
    }

    /**
     * Looks up the full content by the AdsInfo's search path. It runs the ClickEvent on the
     * caller's thread, since run is called directly, and only when the content's getLdp value is
     * non-empty.
     */
    public void performClick(AdsInfo adsInfo) {
        SelfLog.show(TAG, "performClick in~~~~~~~~ ");
        if (mAdsContentHashMap != null && mAdsContentHashMap.size() > 0) {
            if (mAdsContentHashMap.get(adsInfo.extString1) != null) {
                if (!TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.extString1).getLdp())) {
                    ClickEvent clickEvent = new ClickEvent(mAdsContentHashMap.get(adsInfo.extString1), mAdPlugin, mAdsInformation.getmHuanUa());
                    SelfLog.show(TAG, "Click~~~~~~~~ ");
                    clickEvent.run();
                } else {
                    SelfLog.show(TAG, "no Click~~~~~~~~ ");
                }
            }
        }
    }

    /**
     * For the boot slots "kaiji", "str-kaiji" and "guanji" without useFpath, the exposure count is
     * loaded from and saved back to the database; other slots keep it only in memory. The count
     * rises even offline, so missed exposures add up. E.g. stored 2, offline gives 3 saved; next
     * online call gives 4, which goes into the upload URL, and a sent report resets it to 0 and
     * saves 0.
     */
    public synchronized void uploadPV(AdsInfo adsInfo, boolean useFpath) {
        SelfLog.show(TAG, "uploadPVLog(AdsInfo adsInfo)**************");
        try {
            if (!useFpath && (adsInfo.mAdId.equalsIgnoreCase("kaiji")
                    || adsInfo.mAdId.equalsIgnoreCase("str-kaiji")
                    || adsInfo.mAdId.equalsIgnoreCase("guanji"))) {
                adShowTimes = mAdInforDatabase.getAdExposureTimes(adsInfo.mAdId);
            }

            SelfLog.show(TAG, "boot adShowTimes = " + adShowTimes);

            if (AdUtil.isNetworkAvailable()) {
                adShowTimes++;
                if (mAdsContentHashMap != null && mAdsContentHashMap.size() > 0) {
                    SelfLog.show(TAG, "mAdsContentHashMap.size()==" + mAdsContentHashMap.size());
                    // A filled content map means this process downloaded the ads and can report
                    // from them directly; an empty map falls back to URLs stored in the database.
                    realTimeExposure(adsInfo);
                } else {
                    delayedExposure(useFpath, adsInfo);
                }

            } else {
                adShowTimes++;
                SelfLog.show(TAG, "no net****");
            }
            SelfLog.show(TAG, "adShowTimes ~~~~~~~~~ " + adShowTimes);
            if (!useFpath && (adsInfo.mAdId.equalsIgnoreCase("kaiji")
                    || adsInfo.mAdId.equalsIgnoreCase("str-kaiji")
                    || adsInfo.mAdId.equalsIgnoreCase("guanji"))) {
                mAdInforDatabase.addAdExposure(adsInfo.mAdId, adShowTimes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the entry for one search path; an empty path removes nothing.
     */
    private void removeAdInfoList(ArrayList<AdsInfo> adsInfoList, String fileSearchPath) {
        if (adsInfoList != null && adsInfoList.size() > 0) {
            for (int listIndex = 0; listIndex < adsInfoList.size(); listIndex++) {
                SelfLog.show(TAG, "removeAdInfoList() adsInfoList.get(listIndex).extString1==" + adsInfoList.get(listIndex).extString1 + " listIndex==" + listIndex);
                if (!TextUtils.isEmpty(fileSearchPath) && adsInfoList.get(listIndex).extString1.equals(fileSearchPath)) {
                    adsInfoList.remove(listIndex);
                }
            }
        }
    }

    /**
     * Null paths or contents are ignored; an existing entry for the path is replaced.
     */
    private void setAdsContentHashMap(String path, AdsContent adsContent) {
        SelfLog.show(TAG, "setAdsContentHashMap~~~~~~~~~~~~~~ ");
        SelfLog.show(TAG, "path === " + path);
        SelfLog.show(TAG, "adContent === " + adsContent);
        if (path != null && adsContent != null) {
            if (mAdsContentHashMap != null && mAdsContentHashMap.size() > 0) {
                SelfLog.show(TAG, "mAdsContentHashMap.size()~~ " + mAdsContentHashMap.size());
                if (mAdsContentHashMap.get(path) != null) {
                    mAdsContentHashMap.remove(path);
                }
            }
            mAdsContentHashMap.put(path, adsContent);
            SelfLog.show(TAG, "mAdsContentHashMap.size()~~~~ " + mAdsContentHashMap.size());
        }
    }

    /**
     * Runs before the network task. For the package name "com.ralsadex.vod" and for slot ids
     * containing "ad_video", it delivers the result saved by the last successful download. That
     * delivery leaves the state LOADED, so the network pass's checkNotify only resets the state
     * instead of notifying again. A stored vodSwitch of "false", saved by setAdAccess, gives
     * VOD_AD_OFF at once.
     */
    private void localAdDataCheck(boolean useFpath) {
        if (AdUtil.getPackageName().equals("com.ralsadex.vod")) {
            String vodSwitch = DataStorage.getInstance(AdUtil.getContext()).getString("vodSwitch");
            SelfLog.show(TAG, "localAdDataCheck() vodSwitch== " + vodSwitch);
            if (vodSwitch.equalsIgnoreCase("false")) {
                notifyAdReceived(SelfLog.VOD_AD_OFF, null, useFpath);
            } else {
                checkSaveData(useFpath);
            }

        } else if (mAdId.contains("ad_video")) {
            SelfLog.show(TAG, "localAdDataCheck() mAdId== " + mAdId);
            checkSaveData(useFpath);
        }
    }

    /**
     * Reads the list that downLoad saved under the slot id plus "adsInfoJson", e.g.
     * "ad_video1adsInfoJson". A non-empty list is delivered as LASTTIME_GET_SUCCESS; anything else
     * gives GET_ADINFOR_SUCCESS with a null list. Both codes set the state to LOADED.
     */
    private void checkSaveData(boolean useFpath) {
        String adsInfoJson = DataStorage.getInstance(AdUtil.getContext()).getString(mAdId + "adsInfoJson");
        SelfLog.show(TAG, "checkSaveData() adsInfoJson " + adsInfoJson);
        if (!TextUtils.isEmpty(adsInfoJson)) {
            ArrayList<AdsInfo> saveAdsInfoList = AdUtil.changeJsonToArrayList(adsInfoJson);
            if (saveAdsInfoList != null && saveAdsInfoList.size() > 0) {
                SelfLog.show(TAG, "checkSaveData() adsInfoList.size() " + saveAdsInfoList.size());
                notifyAdReceived(SelfLog.LASTTIME_GET_SUCCESS, saveAdsInfoList, useFpath);
            } else {
                notifyAdReceived(SelfLog.GET_ADINFOR_SUCCESS, null, useFpath);
            }
        } else {
            notifyAdReceived(SelfLog.GET_ADINFOR_SUCCESS, null, useFpath);
        }
    }

    /**
     * fileSize passes a byte count from downloadFile or from a cached file to MD5Check.
     * adShowTimes is the exposure count that goes into upload URLs and is reset to 0 once a report
     * is sent.
     */
    int fileSize = 0;
    int adShowTimes = 0;

    /**
     * Sends one primary exposure, from getAdPvm through the plugin's URL builder, or else the pvpa
     * upload info with its own cookie and UA. It then sends every non-empty secondary URL from the
     * pvtpm list, or else from the pvpb list. The plugin gets a cookie flag that is true only for
     * HuanAdPlugin primaries. The count then resets to 0.
     */
    private void realTimeExposure(AdsInfo adsInfo) {
        try {
            if (mAdsContentHashMap.get(adsInfo.extString1) != null) {
                if (!TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.extString1).getAdPvm())) {
                    boolean sendcookie = false;
                    String adPvmUrl = mAdPlugin.getUploadUrl(mAdsContentHashMap.get(adsInfo.extString1).getAdPvm(), adShowTimes);
                    SelfLog.show(TAG, " realTimeExposure pvm url = " + adPvmUrl);
                    if (mAdPlugin instanceof HuanAdPlugin) {
                        sendcookie = true;
                    }
                    SelfLog.show(TAG, " realTimeExposure sendcookie ~~~~~~~~~ " + sendcookie);
                    mAdPlugin.uploadPV(adPvmUrl, "", "", sendcookie, false, pvListener);
                } else if (!TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpaAdUploadInfo().getmUrl())) {
                    mAdPlugin.uploadPV(mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpaAdUploadInfo().getmUrl(),
                            mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpaAdUploadInfo().getmCookie(),
                            mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpaAdUploadInfo().getmUA(), false, false,pvListener);
                } else {
                    SelfLog.show(TAG, "adPvm() is null****");
                }

                if (mAdsContentHashMap.get(adsInfo.extString1).getAdPvtpmList() != null && mAdsContentHashMap.get(adsInfo.extString1).getAdPvtpmList().size() > 0) {
                    for (int i = 0; i < mAdsContentHashMap.get(adsInfo.extString1).getAdPvtpmList().size(); i++) {
                        if (TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.extString1).getAdPvtpmList().get(i).getAdPvtpm())) {
                        } else {
                            String adPvtpmUrl = mAdPlugin.getUploadUrl(mAdsContentHashMap.get(adsInfo.extString1).getAdPvtpmList().get(i).getAdPvtpm(), adShowTimes);
                            SelfLog.show(TAG, " realTimeExposure pvtpm url = " + adPvtpmUrl);
                            // pvtpm entries are sent with the user agent from AdsInformation and
                            // an empty cookie.
                            mAdPlugin.uploadPV(adPvtpmUrl, "",
                                    mAdsInformation.getmHuanUa(), false, true, pvListener);
                        }
                    }
                } else if (mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpbList() != null
                        && mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpbList().size() > 0) {
                    for (int i = 0; i < mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpbList().size(); i++) {
                        if (TextUtils.isEmpty(mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpbList().get(i).getmUrl())) {
                            SelfLog.show(TAG, "adPvtpm() is null****");
                        } else {
                            mAdPlugin.uploadPV(mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpbList().get(i).getmUrl(),
                                    mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpbList().get(i).getmCookie(),
                                    mAdsContentHashMap.get(adsInfo.extString1).getmAdPvpbList().get(i).getmUA(),
                                    false, true, pvListener);
                        }
                    }
                }
                adShowTimes = 0;
            } else{
                // With no map entry for this search path, the vod package and "ad_video" slots
                // fall back to the stored URLs, with useFpath fixed at false.
                if(AdUtil.getPackageName().equals("com.ralsadex.vod") || mAdId.contains("ad_video")) {
                    delayedExposure(false, adsInfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends exposures from URLs that downLoad stored in the database: each primary URL of the
     * slot, then the secondary URLs stored under that primary. It applies only without useFpath
     * and only to the three boot slots, the vod package or "ad_video" slots. With no stored
     * primaries the count is raised instead of reset.
     */
    private void delayedExposure(boolean useFpath, AdsInfo adsInfo) {
        try {
            if((!useFpath) && (adsInfo.mAdId.equalsIgnoreCase("kaiji")
                    || adsInfo.mAdId.equalsIgnoreCase("str-kaiji")
                    || adsInfo.mAdId.equalsIgnoreCase("guanji") || AdUtil.getPackageName().equals("com.ralsadex.vod") || mAdId.contains("ad_video"))) {
                ArrayList<AdInforDatabase.AdDatabaseInfo> mAdSpotInfoList = mAdInforDatabase.getAdSpotInfoList(adsInfo.mAdId);
                if (mAdSpotInfoList != null && mAdSpotInfoList.size() > 0) {
                    for (int adIndex = 0; adIndex < mAdSpotInfoList.size(); adIndex++) {
                        String adPvm = mAdSpotInfoList.get(adIndex).mUrl;
                        String cookie = mAdSpotInfoList.get(adIndex).mCookie;
                        String ua = mAdSpotInfoList.get(adIndex).mUA;
                        SelfLog.show(TAG, "adPvm  ~~~~~~~ " + adPvm);
                        if (!TextUtils.isEmpty(adPvm)) {
                            boolean sendcookie = false;
                            // A stored entry without a cookie, under HuanAdPlugin, is sent with
                            // the cookie flag and the user agent from AdsInformation in place of
                            // the stored one.
                            if (TextUtils.isEmpty(cookie) && (mAdPlugin instanceof HuanAdPlugin)) {
                                sendcookie = true;
                                ua = mAdsInformation.getmHuanUa();
                            }
                            SelfLog.show(TAG, "delayedExposure sendcookie  ~~~~~~~ " + sendcookie + "   ua == " + ua);
                            mAdPlugin.uploadPV(mAdPlugin.getUploadUrl(adPvm, adShowTimes), cookie, ua, sendcookie, false, pvListener);
                            ArrayList<AdInforDatabase.AdDatabaseInfo> mAdSpotPvtpmInfoList = mAdInforDatabase.getAdBootSpotPvtpmInfoList(adPvm);
                            if (mAdSpotPvtpmInfoList != null && mAdSpotPvtpmInfoList.size() > 0) {
                                for (int adPvtpmIndex = 0; adPvtpmIndex < mAdSpotPvtpmInfoList.size(); adPvtpmIndex++) {
                                    String adPvtpmUrl = mAdSpotPvtpmInfoList.get(adPvtpmIndex).mUrl;
                                    String adPvtpmCookie = mAdSpotPvtpmInfoList.get(adPvtpmIndex).mCookie;
                                    String adPvtpmUA = mAdSpotPvtpmInfoList.get(adPvtpmIndex).mUA;
                                    SelfLog.show(TAG, "adPvtpm  ~~~~~~~ " + adPvtpmUrl);
                                    // Under HuanAdPlugin every secondary URL uses the user agent
                                    // from AdsInformation; the stored UA is kept only for other
                                    // plugins.
                                    if (mAdPlugin instanceof HuanAdPlugin) {
                                        adPvtpmUA = mAdsInformation.getmHuanUa();
                                    }
                                    SelfLog.show(TAG, "adPvtpmua  ~~~~~~~ " + adPvtpmUA);
                                    if (!TextUtils.isEmpty(adPvtpmUrl)) {
                                        mAdPlugin.uploadPV(mAdPlugin.getUploadUrl(adPvtpmUrl, adShowTimes), adPvtpmCookie, adPvtpmUA, false, true, pvListener);
                                    }
                                }
                            }
                        }
                    }
                    adShowTimes = 0;
                } else {
                    adShowTimes++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies to non-app slots, the vod package and "ad_video" slots. It adds a content's primary
     * exposure URL to the in-memory lists, which downLoad later stores with addAdSpotInfor. It
     * also rewrites the secondary URLs stored under that primary. Old rows are deleted before the
     * new ones are added, so a refreshed content does not keep stale secondary URLs.
     */
    private void setpvtpmData(ArrayList<String> adPvmList, ArrayList<AdUploadInfo> adUploadInfoList, AdsContent adsContent){
        if (!AdUtil.getAdType(mAdId).equalsIgnoreCase("app")
                || AdUtil.getPackageName().equals("com.ralsadex.vod")
                || mAdId.contains("ad_video")) {
            if(!TextUtils.isEmpty(adsContent.getAdPvm())){
                adPvmList.add(adsContent.getAdPvm());
                SelfLog.show(TAG, "adPvmList===== " + adPvmList.size());
                SelfLog.show(TAG, "adsContent.getAdPvtpmList().size()===== " + adsContent.getAdPvtpmList().size());
                mAdInforDatabase.deleteBootPvtpmItem(adsContent.getAdPvm());
                for (int pvtpmIndex = 0; pvtpmIndex < adsContent.getAdPvtpmList().size(); pvtpmIndex++) {
                    SelfLog.show(TAG, "WaittingTask pvtpmIndex===== " + pvtpmIndex);
                    // pvtpm secondary URLs are stored with empty cookie and UA; delayedExposure
                    // supplies the user agent under HuanAdPlugin.
                    mAdInforDatabase.addAdSpotPvtpmInfor(adsContent.getAdPvm(), adsContent.getAdPvtpmList().get(pvtpmIndex).getAdPvtpm(), "", "");
                }
            } else if(adsContent.getmAdPvpaAdUploadInfo() != null){
                adUploadInfoList.add(adsContent.getmAdPvpaAdUploadInfo());
                SelfLog.show(TAG, "adUploadInfoList===== " + adUploadInfoList.size());
                SelfLog.show(TAG, "adsContent.getmAdPvpbList().size()===== " + adsContent.getmAdPvpbList().size());
                mAdInforDatabase.deleteBootPvtpmItem(adsContent.getmAdPvpaAdUploadInfo().getmUrl());
                for (int pvtpmIndex = 0; pvtpmIndex < adsContent.getmAdPvpbList().size(); pvtpmIndex++) {
                    SelfLog.show(TAG, "WaittingTask pvtpmIndex===== " + pvtpmIndex);
                    mAdInforDatabase.addAdSpotPvtpmInfor(adsContent.getmAdPvpaAdUploadInfo().getmUrl(), adsContent.getmAdPvpbList().get(pvtpmIndex).getmUrl(),
                            adsContent.getmAdPvpbList().get(pvtpmIndex).getmCookie(),
                            adsContent.getmAdPvpbList().get(pvtpmIndex).getmUA());
                }
            }

        } else {
            SelfLog.show(TAG, "unknow adcontent type");
        }
    }

    /**
     * Processes every content of the parsed AdsInformation: downloads or checks it, records it in
     * the database, list and map, and stores exposure URLs. It then sends one result.
     * GET_AD_SUCCESS goes out when the AdsInfo list has one entry per content; otherwise the code
     * is the last content's isSuccessful. E.g. three app contents with two good downloads give a
     * list of 2, not 3, so the third content's code is reported.
     */
    public void downLoad(boolean useFpath) {
        boolean isBootAdDownload = true;
        try {
            // A LOADED state means a cached result was already delivered; keeping it makes the
            // final checkNotify swallow this pass's result.
            if (state != STATE_LOADED) {
                state = STATE_LOADING;
            }
            SelfLog.show(TAG, "downLoad() state~~~~~~~~ " + state);
            ArrayList<AdsInfo> mAdsInfoList = new ArrayList<AdsInfo>();
            ArrayList<AdUploadInfo> adUploadInfoList = new ArrayList<>();
            ArrayList<String> adPvmList = new ArrayList<>();
            mAdsContents = mAdsInformation.getAdsContentList();
            SelfLog.show(TAG, "downLoad() state~~~~~~~~ mAdsContents="+mAdsContents+",mAdsContents.size()="+mAdsContents.size());
            if (mAdsContents != null && mAdsContents.size() > 0) {
                SelfLog.show(TAG, "downLoad() mAdsContents.size()== " + mAdsContents.size());
                // All contents are recorded as this slot's materials before any download, so a
                // failed one can later be removed by file name.
                mAdInforDatabase.addAdMaterialInfor(mAdId, mAdsContents);
                int isSuccessful = 0;
                for (AdsContent adsContent : mAdsContents) {
                    if (null != adsContent) {
                        if (!TextUtils.isEmpty(adsContent.getAdType())) {
                            SelfLog.show(TAG, "downLoad() adsContent.getAdType()== " + adsContent.getAdType());
                            // Type "T" contents are never fetched; only an existing file at the
                            // output path is checked.
                            if (adsContent.getAdType().equals("T")) {
                                boolean MD5result = AdUtil.MD5Check(adsContent.getAdsLength(), adsContent, adsContent.getAdFileOutputPath());
                                if (MD5result) {
                                    isSuccessful = SelfLog.DOWNLOAD_SUCCESS;
                                } else {
                                    isSuccessful = SelfLog.DOWNLOAD_MD5_ERROR;
                                }
                            } else {
                                SelfLog.show(TAG, "download start" + SystemClock.currentThreadTimeMillis());
                                if (AdUtil.isNetworkAvailable()) {
                                    // For a non-app slot of a VIP user the slot's materials are
                                    // deleted and downloading is disabled. downLoadAdMaterial then
                                    // returns DOWNLOAD_SUCCESS without fetching, and the database
                                    // row is deleted further down.
                                    if(!AdUtil.getAdType(mAdId).equalsIgnoreCase("app") && mAdAccessInfo.getIsVip().equalsIgnoreCase("true")){
                                        AdUtil.deleteAdMaterial(mAdId, mAdsContents, useFpath, true);
                                        isBootAdDownload = false;
                                    }

                                    // For "kaiji", a type "Z" content depends on the
                                    // boot-animation switch and any other type on the boot-video
                                    // switch; "false" deletes the materials and disables
                                    // downloading.
                                    if (mAdId.equalsIgnoreCase("kaiji")) {
                                        if (adsContent.getAdType().equalsIgnoreCase("Z")) {
                                            SelfLog.show(TAG, "downLoad() mAdAccessInfo.getBootAnimation()== " + mAdAccessInfo.getBootAnimation());
                                            if (mAdAccessInfo.getBootAnimation().equalsIgnoreCase("false")) {
                                                AdUtil.deleteAdMaterial(mAdId, mAdsContents, useFpath, true);
                                                isBootAdDownload = false;
                                            }

                                        } else {
                                            SelfLog.show(TAG, "downLoad() mAdAccessInfo.getBootVideo()== " + mAdAccessInfo.getBootVideo());
                                            if (mAdAccessInfo.getBootVideo().equalsIgnoreCase("false")) {
                                                AdUtil.deleteAdMaterial(mAdId, mAdsContents, useFpath, true);
                                                isBootAdDownload = false;
                                            }
                                        }
                                    }
                                    // isBootAdDownload is never set back to true inside the loop,
                                    // so once one content disables downloading, every later
                                    // content in this call is also not downloaded.
                                    SelfLog.show(TAG, "downLoad() isBootAdDownload== " + isBootAdDownload);
                                    isSuccessful = downLoadAdMaterial(adsContent, isBootAdDownload, useFpath);
                                    SelfLog.show(TAG, "downLoad isSuccessful===== " + isSuccessful);
                                }
                                SelfLog.show(TAG, "download end" + SystemClock.currentThreadTimeMillis());
                            }
                        }
                        // App slots keep only contents that downloaded successfully; a failure
                        // removes the content from the list, the map, the database and the saved
                        // JSON.
                        if (AdUtil.getAdType(mAdId).equals("app")) {
                            SelfLog.show(TAG, "APP_ADTYPE downLoad isSuccessful===== " + isSuccessful);
                            if (isSuccessful == SelfLog.DOWNLOAD_SUCCESS) {
                                AdUtil.saveAndUpdateAdMaterial(adsContent);
                                setAdInfoList(mAdsInfoList, adsContent);
                                SelfLog.show(TAG, "APP_ADTYPE downLoad adsInfoList.size()===== " + mAdsInfoList.size());
                                // The saved JSON is rewritten after each success, so it holds the
                                // successful contents seen so far; checkSaveData reads it on the
                                // next request.
                                if (AdUtil.getPackageName().equals("com.ralsadex.vod")|| mAdId.contains("ad_video")) {
                                    String adsInfoJson = AdUtil.changeArrayListToJson(mAdsInfoList);
                                    SelfLog.show(TAG, "adsInfoJson===== " + adsInfoJson);
                                    DataStorage.getInstance(AdUtil.getContext()).putString(mAdId + "adsInfoJson", adsInfoJson);
                                    if (!useFpath) {
                                        setpvtpmData(adPvmList, adUploadInfoList, adsContent);
                                    }
                                }
                                setAdsContentHashMap(adsContent.getAdFileSearchPath(), adsContent);
                            } else {
                                removeAdInfoList(mAdsInfoList, adsContent.getAdFileSearchPath());
                                removeAdsContentHashMap(adsContent.getAdFileSearchPath());
                                mAdInforDatabase.deleteAdMaterialItem(adsContent.getAdsFileName());
                                if (AdUtil.getPackageName().equals("com.ralsadex.vod") || mAdId.contains("ad_video")) {
                                    DataStorage.getInstance(AdUtil.getContext()).RemoveKey(mAdId + "adsInfoJson");
                                }
                            }

                        } else {
                            // Non-app contents enter the list and map whatever the result, so the
                            // success condition below depends only on there being one entry per
                            // content. The database row is kept only for a successful download
                            // while downloading is enabled.
                            setAdInfoList(mAdsInfoList, adsContent);
                            SelfLog.show(TAG, "downLoad adsInfoList.size()===== " + mAdsInfoList.size());
                            setAdsContentHashMap(adsContent.getAdFileSearchPath(), adsContent);
                            SelfLog.show(TAG, "downLoad isSuccessful===== " + isSuccessful);
                            if (isSuccessful == SelfLog.DOWNLOAD_SUCCESS) {
                                if (isBootAdDownload) {
                                    AdUtil.saveAndUpdateAdMaterial(adsContent);
                                } else {
                                    mAdInforDatabase.deleteAdMaterialItem(adsContent.getAdsFileName());
                                }

                                if (!useFpath) {
                                    setpvtpmData(adPvmList, adUploadInfoList, adsContent);
                                }
                            } else {
                                mAdInforDatabase.deleteAdMaterialItem(adsContent.getAdsFileName());
                            }
                        }
                    }
                }
                SelfLog.show(TAG, "mAdsContents.size()===== " + mAdsContents.size());
                SelfLog.show(TAG, "adPvmList.size()===== " + adPvmList.size());
                SelfLog.show(TAG, "adsInfoList.size()===== " + mAdsInfoList.size());
                SelfLog.show(TAG, "adUploadInfoList.size()===== " + adUploadInfoList.size());
                SelfLog.show(TAG, "state===== " + state);
                // On full success the primary exposure URLs collected by setpvtpmData are stored
                // for delayedExposure, without useFpath and for the same slot kinds that
                // setpvtpmData accepts.
                if (mAdsInfoList.size() == mAdsContents.size()) {
                    checkNotify(SelfLog.GET_AD_SUCCESS, mAdsInfoList, useFpath);
                    SelfLog.show(TAG, "loadCompleted~~~~~~~~~~~~~~~ ");
                    if (!AdUtil.getAdType(mAdId).equalsIgnoreCase("app")
                            || AdUtil.getPackageName().equals("com.ralsadex.vod") || mAdId.contains("ad_video")) {
                        if (!useFpath) {
                            mAdInforDatabase.addAdSpotInfor(mAdId, adUploadInfoList, adPvmList);
                        }
                    }
                } else {
                    checkNotify(isSuccessful, mAdsInfoList, useFpath);
                    // On partial failure the vod package and "ad_video" slots drop their stored
                    // secondary URLs, primary URLs and saved JSON, so the next cached delivery and
                    // delayed exposure start empty.
                    if(AdUtil.getPackageName().equals("com.ralsadex.vod") || mAdId.contains("ad_video")){
                        deletePvtpmData(mAdId);
                        mAdInforDatabase.deletePvmItem(mAdId);
                        DataStorage.getInstance(AdUtil.getContext()).RemoveKey(mAdId + "adsInfoJson");
                    }
                    // When downloading was disabled for a non-app slot, the exposure URLs are
                    // still stored so delayedExposure can report.
                    if (!isBootAdDownload && !useFpath && !AdUtil.getAdType(mAdId).equalsIgnoreCase("app")) {
                        mAdInforDatabase.addAdSpotInfor(mAdId, adUploadInfoList, adPvmList);
                    }
                    SelfLog.show(TAG, "loadError~~~~~~~~~~~~~~~ ");
                }
            }else{
                SelfLog.show(TAG, "loadError~~~~delete~~~~~~ "+mAdsInfoList.size()+"  state=="+state);
                // An empty or missing content list becomes ADCONTENT_NULL, which makes
                // notifyAdReceived purge the slot's materials.
                checkNotify(SelfLog.ADCONTENT_NULL, mAdsInfoList, useFpath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            checkNotify(SelfLog.GET_AD_FAILED, null, useFpath);
        }

    }

    /**
     * Sends a result unless a cached result already set the state to LOADED; in that case it only
     * resets the state to IDLE, so the listener never hears both the cached and the network
     * result.
     */
    private void checkNotify(int states, ArrayList<AdsInfo> mAdsInfoList, boolean useFpath) {
        if(state == STATE_LOADED){
            state = STATE_IDLE;
        } else {
            notifyAdReceived(states, mAdsInfoList, useFpath);
        }
    }


    /**
     * Empty paths and an empty map are ignored; a missing key removes nothing.
     */
    private void removeAdsContentHashMap(String filePath) {
        SelfLog.show(TAG, "removeAdsContentHashMap~~~~in~~~~~~~~~~ ");
        if (!TextUtils.isEmpty(filePath)) {
            if (mAdsContentHashMap != null && mAdsContentHashMap.size() > 0) {
                SelfLog.show(TAG, "mAdsContentHashMap.size()~~ " + mAdsContentHashMap.size());
                if (mAdsContentHashMap.get(filePath) != null) {
                    mAdsContentHashMap.remove(filePath);
                }
            }
        }
        SelfLog.show(TAG, "removeAdsContentHashMap~~~out~~~~~~~~~~~ " + mAdsContentHashMap.size());
    }

    /**
     * Finds every slot id that used this file name and removes each one's entry
     * "saveDir/adId---fileName" from the content map, then deletes the material row. E.g. "a.mp4"
     * used by "kaiji" removes key "saveDir/kaiji---a.mp4".
     */
    private void updateData(String fileName, boolean useFpath) {
        String fileSearchPath;
        ArrayList<String> mAdIDList = mAdInforDatabase.getAdIDListByAdMaterial(fileName);
        if (mAdIDList != null && mAdIDList.size() > 0) {
            for (int i = 0; i < mAdIDList.size(); i++) {
                fileSearchPath = AdUtil.getAdSaveFath(useFpath) + "/" + mAdIDList.get(i)
                        + "---" + fileName;
                SelfLog.show(TAG, "searchFilePath---" + fileSearchPath);
                removeAdsContentHashMap(fileSearchPath);
            }
        }
        mAdInforDatabase.deleteAdMaterialItem(fileName);
    }

    /**
     * Deletes the secondary URLs stored under each primary URL of the slot; the primary rows
     * themselves are deleted by deletePvmItem in downLoad.
     */
    private void deletePvtpmData(String adId){
        ArrayList<AdInforDatabase.AdDatabaseInfo> mAdSpotInfoList = mAdInforDatabase.getAdSpotInfoList(adId);
        if (mAdSpotInfoList != null && mAdSpotInfoList.size() > 0) {
            for (int adIndex = 0; adIndex < mAdSpotInfoList.size(); adIndex++) {
                String adPvm = mAdSpotInfoList.get(adIndex).mUrl;
                SelfLog.show(TAG, "adPvm  ~~~~~~~ " + adPvm);
                if (!TextUtils.isEmpty(adPvm)) {
                    mAdInforDatabase.deleteBootPvtpmItem(adPvm);
                }
            }
        }
    }

    /**
     * Installs a new listener. An IDLE object starts a new request. In any other state the
     * listener gets GET_ADINFOR_SUCCESS with a null list at once, which also sets the state to
     * LOADED, so a request still running only resets the state when it finishes.
     */
    public void uploadListener(AdMaterialManager.AdLoadListener adsListener, boolean useFpath) {
        mAdLoadListener = adsListener;
        SelfLog.show(TAG, "uploadListener getState()== " + state + "  isBC == " + useFpath);
        if (state == STATE_IDLE) {
            SelfLog.show(TAG, " state is 1, start request ad");
            sendRequest(useFpath);
        } else {
            notifyAdReceived(SelfLog.GET_ADINFOR_SUCCESS, null, useFpath);
        }
    }

    /**
     * Checks that must fail fast run on the caller's thread: an empty client type gives
     * TV_NOT_CLIENTTYPE and no network gives GET_AD_FAILED. Otherwise the state becomes REQUEST,
     * any cached result is delivered, and the fetch runs on the shared executor pool. The pool
     * thread then makes the remaining notifications.
     */
    public synchronized void sendRequest(boolean useFpath) {
        SelfLog.show(TAG, "sendRequest() isBC== " + useFpath + "   mAdId==" + mAdId);
        if(TextUtils.isEmpty(AdUtil.getDeviceInfomation().getmClienttype())){
            notifyAdReceived(SelfLog.TV_NOT_CLIENTTYPE, null, useFpath);
        } else if (AdUtil.isNetworkAvailable()) {
            state = STATE_REQUEST;
            SelfLog.show(TAG, "sendRequest() state== " + state);
            try {
                localAdDataCheck(useFpath);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in the cached check is reported as GET_ADINFOR_SUCCESS, which also
                // sets the state to LOADED, so the network result that follows is swallowed by
                // checkNotify.
                checkNotify(SelfLog.GET_ADINFOR_SUCCESS, null, useFpath);
            }
            Runnable networkTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        long times = 0;
                        String adJson;
                        // Only the task that finds no plugin loads the configuration here and
                        // records the time. Later tasks leave times at 0, so their 10 s check
                        // below always passes and reloads the configuration. The first task within
                        // 10 s of loading skips that second load.
                        if (mAdPlugin == null) {
                            adJson = AdUtil.getJson();
                            if(!TextUtils.isEmpty(adJson)) {
                                mAdAccessInfo = AdUtil.parseJson(adJson);
                            } else {
                                mAdAccessInfo = new AdAccessInfo();
                            }
                            setAdAccess(mAdId);
                            times = System.currentTimeMillis();
                            SelfLog.show(TAG, "sendRequest() firstTime== " + times);
                        }
                        if(!AdUtil.getAdType(mAdId).equalsIgnoreCase("app")){
                            // The VIP and boot-file checks for non-app slots run only when the
                            // system property "sys.bootadservice.running" reads "end".
                            String serviceEnd = MSystemProperties.getInstance().get("sys.bootadservice.running", "");
                            SelfLog.show(TAG, "requestAd serviceRunning " + serviceEnd);
                            if(serviceEnd.equalsIgnoreCase("end")){
                                long secondTime = System.currentTimeMillis();
                                SelfLog.show(TAG, "sendRequest() secondTime== " + secondTime);
                                if(secondTime - times > 10 * 1000){
                                    adJson = AdUtil.getJson();
                                    if(!TextUtils.isEmpty(adJson)) {
                                        mAdAccessInfo = AdUtil.parseJson(adJson);
                                    } else {
                                        mAdAccessInfo = new AdAccessInfo();
                                    }
                                    setAdAccess(mAdId);
                                }
                                // A VIP user gets every boot slot's materials and all four boot
                                // and shutdown animation files deleted, the VIP_USER result, and
                                // no request.
                                if (mAdAccessInfo.getIsVip().equalsIgnoreCase("true")) {
                                    AdUtil.deleteAdMaterial("kaiji", null, useFpath, true);
                                    AdUtil.deleteAdMaterial("str-kaiji", null, useFpath, true);
                                    AdUtil.deleteAdMaterial("guanji", null, useFpath, true);
                                    AdUtil.deleteBootAnimation();
                                    AdUtil.deleteBootVideo();
                                    AdUtil.deleteStrBootAnimation();
                                    AdUtil.deleteShutdownAnimation();
                                    notifyAdReceived(SelfLog.VIP_USER, null, useFpath);
                                    return;
                                } else {
                                    // If the system already holds the boot or shutdown file for
                                    // this slot, the slot reports BOOTAD and skips the request;
                                    // only the three boot slot ids are checked.
                                    File fileBootAnimation = new File("/data/local/bootanimation.zip");
                                    File fileBootVideo = new File(AdUtil.bootVideoAdSavePath() + "/bootvideo");
                                    File fileStrBootAnimation = new File("/data/local/onanimation.zip");
                                    File fileShutdownAnimation = new File("/data/local/offanimation.zip");
                                    if (mAdId.equals("kaiji")) {
                                        if (fileBootAnimation.exists() || fileBootVideo.exists()) {
                                            notifyAdReceived(SelfLog.BOOTAD, null, useFpath);
                                            return;
                                        }
                                    } else if (mAdId.equals("str-kaiji")) {
                                        if (fileStrBootAnimation.exists()) {
                                            notifyAdReceived(SelfLog.BOOTAD, null, useFpath);
                                            return;
                                        }
                                    } else if (mAdId.equals("guanji")) {
                                        if (fileShutdownAnimation.exists()) {
                                            notifyAdReceived(SelfLog.BOOTAD, null, useFpath);
                                            return;
                                        }
                                    }
                                }
                            }

                        }

                        // With the vod switch off, the vod package reports VOD_AD_OFF (or just
                        // resets the state after a cached delivery), drops its saved JSON so the
                        // next cached check finds nothing, and makes no request.
                        if (AdUtil.getPackageName().equals("com.ralsadex.vod")) {
                            SelfLog.show(TAG, "mAdAccessInfo.getVodSwitch() " + mAdAccessInfo.getVodSwitch());
                            if (mAdAccessInfo.getVodSwitch().equalsIgnoreCase("false")) {
                                checkNotify(SelfLog.VOD_AD_OFF, null, useFpath);
                                String adsInfoJson = DataStorage.getInstance(AdUtil.getContext()).getString(mAdId + "adsInfoJson");
                                SelfLog.show(TAG, "adsInfoJson " + adsInfoJson);
                                if (!TextUtils.isEmpty(adsInfoJson)) {
                                    DataStorage.getInstance(AdUtil.getContext()).RemoveKey(mAdId + "adsInfoJson");
                                }
                                return;
                            }
                        }
                        SelfLog.show(TAG, "requestAd start " + SystemClock.currentThreadTimeMillis());
                        adJson = requestAd(useFpath);
                        // Device type 5 also keeps the raw response, even an empty one, through
                        // AdUtil.putCacheAdInfo.
                        if (AdUtil.getDeviceType() == 5) {
                            AdUtil.putCacheAdInfo(mAdId, adJson);
                        }
                        SelfLog.show(TAG, "requestAd end" + SystemClock.currentThreadTimeMillis());

                        // An empty or unparseable response gives null from the plugin, which
                        // deletes the slot's materials and reports ADDATA_ERROR. Otherwise the new
                        // content list is passed to AdUtil.deleteAdMaterial before downLoad runs.
                        mAdsInformation = mAdPlugin.parseInfomation(adJson);
                        // Runs after parsing so the request report can include the MD5 of the
                        // first content.
                        uploadRequestInfo();
                        SelfLog.show(TAG, "delete material mAdId = " + mAdId + ", mAdsInformation="+mAdsInformation);
                        if (mAdsInformation != null) {
                            SelfLog.show(TAG, "delete material mAdsInformation.getAdsContentList().size()="+mAdsInformation.getAdsContentList().size());
                            AdUtil.deleteAdMaterial(mAdId, mAdsInformation.getAdsContentList(), useFpath, false);
                            downLoad(useFpath);

                        } else {
                            AdUtil.deleteAdMaterial(mAdId, null, useFpath, true);
                            checkNotify(SelfLog.ADDATA_ERROR, null, useFpath);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception in the task, including a missing plugin, becomes
                        // GET_AD_FAILED, unless a cached result was already delivered.
                        checkNotify(SelfLog.GET_AD_FAILED, null, useFpath);
                    }
                }
            };
            ADExecutorPool.instance().execute(networkTask);
        } else {
            checkNotify(SelfLog.GET_AD_FAILED, null, useFpath);
        }
    }

    /**
     * Static and synchronized because mAdAccessInfo and mAdPlugin are shared by all instances. The
     * plugin is a HuanAdPlugin when adAccess is "huan" (any case), else a TCLAdPlugin. Paths are
     * stored only when non-blank, while durations and volume are always stored.
     */
    private static synchronized void setAdAccess(String adId) {
        SelfLog.show(TAG, "setAdAccess in ------- adId " + adId);
        String adAccess = "";
        SelfLog.show(TAG, "setAdAccess adId = " + adId);
        if (AdUtil.getAdType(adId).equalsIgnoreCase("app")) {
            adAccess = mAdAccessInfo.getAppAdAccess();
            if (AdUtil.getPackageName().equals("com.ralsadex.vod")) {
                // The stored vodSwitch is what localAdDataCheck reads on the caller's thread on
                // later requests, before this task runs.
                DataStorage.getInstance(AdUtil.getContext()).putString("vodSwitch", mAdAccessInfo.getVodSwitch());
            }

        } else {
            adAccess = mAdAccessInfo.getBootAdAccess();

            if(!TextUtils.isEmpty(mAdAccessInfo.getVideoPath())) {
                DataStorage.getInstance(AdUtil.getContext()).putString("videoPath", mAdAccessInfo.getVideoPath());
            }
            if(!TextUtils.isEmpty(mAdAccessInfo.getAnimationath())) {
                DataStorage.getInstance(AdUtil.getContext()).putString("animationPath", mAdAccessInfo.getAnimationath());
            }
            if(!TextUtils.isEmpty(mAdAccessInfo.getStrPath())) {
                DataStorage.getInstance(AdUtil.getContext()).putString("strPath", mAdAccessInfo.getStrPath());
            }
            if(!TextUtils.isEmpty(mAdAccessInfo.getShutDownPath())) {
                DataStorage.getInstance(AdUtil.getContext()).putString("shutdownPath", mAdAccessInfo.getShutDownPath());
            }
            /**
             * 开机广告播放时长设置
             */
            DataStorage.getInstance(AdUtil.getContext()).putString("fifteenDuration", mAdAccessInfo.getFifteenDuration());
            DataStorage.getInstance(AdUtil.getContext()).putString("thirtyDuration", mAdAccessInfo.getThirtyDuration());
            /**
             * 开机视频广告静音时音量设置
             */
            DataStorage.getInstance(AdUtil.getContext()).putInt("max_volume", mAdAccessInfo.getMaxVolume());
        }
        SelfLog.show(TAG, "setAdAccess adAccess = " + adAccess);

        // The plugin is replaced on every call, and because the field is static the change affects
        // exposure and click reporting of every instance.
        mAdPlugin = "huan".equalsIgnoreCase(adAccess) ? new HuanAdPlugin() : new TCLAdPlugin();
        SelfLog.show(TAG, "setAdAccess out ------- mAdPlugin " + mAdPlugin);
    }

    /**
     * Fills adMd5 from the first content's MD5 value, then posts requestInfo to the SDK listener
     * as what 1005. An empty content list throws inside the try and is ignored, so the report goes
     * out with adMd5 unset.
     */
    private void uploadRequestInfo(){
        try{
            if(mAdsInformation != null){
                if(mAdsInformation.getAdsContentList() != null){
                    // Only the first content's MD5 is used, even when the response holds several
                    // contents.
                    AdsContent adsContent = mAdsInformation.getAdsContentList().get(0);
                    requestInfo.adMd5 = AdUtil.getMD5(adsContent.getAdMD5());
                }
            }
        }catch (Exception e){

        }

        Message message = new Message();
        message.what = 1005;
        message.obj = requestInfo.toString();
        if (mSdkListener != null) {
            mSdkListener.onMessage(message);
        }
    }

    public void uploadException(int type,String str){
        SelfLog.show(TAG, "uploadException in~~~~~~~~ ");
        // The exception log carries the slot id, the caller's type and text, and the plugin's user
        // agent, so mAdPlugin must already be set; start is called on the log object at once.
        AdsExceptionUploadLog adsExceptionUploadLog = new AdsExceptionUploadLog(mAdId,type,str,mAdPlugin.getUserAgent());
        adsExceptionUploadLog.start();
    }

}
