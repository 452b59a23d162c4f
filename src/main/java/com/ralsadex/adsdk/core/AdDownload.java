/*
 * Fetches one ad's material file into the ad save directory and reports whether a usable,
 * checksum-verified copy is in place. downLoad first fixes the output path, then either skips the
 * download, reuses a matching file already on disk, or downloads into a timestamped temp file with
 * up to three attempts. checkDownloadFile verifies the temp file by MD5 and renames it to the
 * final path; a failed check deletes the file and the ad's database entry. For "app" ads,
 * isExpiryRight gates both reuse and download on the ad's date and time windows.
 */
package com.ralsadex.adsdk.core;

import android.text.TextUtils;

import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdExpiryDate;
import com.ralsadex.adsdk.info.AdExpiryTime;
import com.ralsadex.adsdk.info.AdsContent;
import com.ralsadex.adsdk.info.AdsInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdDownload {
	private static final String TAG = "AdDownload";
	private String mAdId;
	private AdsContent mAdsContent;
	private String mAdFileOutputPath;
	/**
	 * Selects which save directory AdUtil.getAdSaveFath returns.
	 */
	private boolean isBCDownload = false;

	private boolean isAllSuccessful;
	/**
	 * Byte count of the last completed download or existing file, passed to the MD5 check.
	 */
	private int fileSize = 0;

	public AdDownload(String adId, AdsContent adsContent, boolean isBCDownload) {
		this.mAdId = adId;
		this.mAdsContent = adsContent;

		this.isBCDownload = isBCDownload;
	}


	private boolean MD5Check(int fileSize, String filePath) {
		boolean isMD5Right = AdUtil.MD5Check(fileSize, mAdsContent, filePath);
		SelfLog.show(TAG, "    isMD5Right ==  " + isMD5Right);
		return isMD5Right;
	}

	/**
	 * Sets isAllSuccessful; on success the temp file becomes mAdFileOutputPath, so setAdFilePath
	 * must already have run.
	 */
	private void checkDownloadFile(String tempFilePath) {
		isAllSuccessful = MD5Check(fileSize, tempFilePath);

		SelfLog.show(TAG, "    down over  isAllSuccessful .......  " + isAllSuccessful);
		SelfLog.show(TAG, "path---" + tempFilePath);
		File tempFile = new File(tempFilePath);
		if (!isAllSuccessful) {
			AdUtil.deleteOneFile(tempFilePath);
			AdUtil.deleteDatabase(mAdId,true);
		} else {
			if(tempFile.exists())
				tempFile.renameTo(new File(mAdFileOutputPath));
			else{
				isAllSuccessful = false;
				AdUtil.deleteDatabase(mAdId,true);
			}
		}
	}

	/**
	 * Streams the material URL into the temp file with 60-second connect and read timeouts.
	 * Opening the FileOutputStream truncates the temp file, so each retry starts from zero bytes.
	 * Returns true only when the stream ends without error; fileSize is updated only then.
	 */
	private boolean downloadFile(String tempFilePath) {
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		InputStream is = null;
		boolean isCompleted = false;

		try {
			URL url = new URL(mAdsContent.getAdMaterialUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);

			SelfLog.show(TAG, "tempFilePath2---" + tempFilePath);
			fos = new FileOutputStream(tempFilePath);
			is = conn.getInputStream();

			byte[] buffer = new byte[1024];
			int size = 0;
			int fileLength = 0;

			while ((size = is.read(buffer)) > 0) {
				fos.write(buffer, 0, size);
				fileLength += size;
			}
			fileSize = fileLength;
			isCompleted = true;
		}  catch (OutOfMemoryError outE) {
			System.gc();
			SelfLog.showError(TAG, "DownBigPosterThread OutOfMemoryError ~~~~~~~~~~~~");
		} catch (Exception e) {
			SelfLog.showError(TAG, "Exception --------- " + e.getMessage() + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}

				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isCompleted;
	}

	/**
	 * True when the save directory already holds a file whose name equals, ignoring case, the name
	 * of the content's output path, which setAdFilePath sets before this runs.
	 */
	private boolean isCacheFileHasNewFile() {
		String filePath = AdUtil.getAdSaveFath(isBCDownload);
		SelfLog.show(TAG, "    filePath === " + filePath);
		File parentDirectory = new File(filePath);
		File files[] = parentDirectory.listFiles();
		boolean hasNewFile = false;

		if (files != null && files.length > 0) {
			for (File f : files) {
				File file = new File(mAdsContent.getAdFileOutputPath());
				SelfLog.show(TAG, "    f.getName() .......  " + f.getName() + "   "
						+ file.getName());
				if (f.getName().equalsIgnoreCase(file.getName())) {
					hasNewFile = true;
					break;
				}
			}
		}
		return hasNewFile;
	}

	/**
	 * Keeps only the last path component, e.g. "dir/clip.mp4" gives "clip.mp4"; null passes
	 * through.
	 */
	private static String fileNamePart(String name) {
		if (name == null) {
			return name;
		}
		return new File(name).getName();
	}

	private void setAdFilePath(){
		File file = new File(AdUtil.getAdSaveFath(isBCDownload));
		if (!file.exists()) {
			file.mkdirs();
		}

		mAdFileOutputPath = AdUtil.getAdSaveFath(isBCDownload) + "/" + fileNamePart(mAdId) + "---"
				+ fileNamePart(mAdsContent.getAdsFileName());
		SelfLog.show(TAG, "    mAdFileOutputPath === " + mAdFileOutputPath);
		mAdsContent.setAdFileOutputPath(mAdFileOutputPath);
	}

	/**
	 * Returns true without downloading for non-"app" ads when isDownLoad is false, and for "V" ads
	 * in the com.ralsadex.vod package. An existing file that passes MD5 returns early; for "app"
	 * ads it still needs a valid time window. An existing file failing MD5 is deleted and a fresh
	 * download follows.
	 */
	public boolean downLoad(boolean isDownLoad) {
		setAdFilePath();
		SelfLog.show(TAG, "isDownLoad---" + isDownLoad);
		boolean isMemoryAvailable;

		if ((!AdUtil.getAdType(mAdId).equalsIgnoreCase("app")) && (!isDownLoad)) {
			isAllSuccessful = true;
		} else {
			if(mAdsContent.getAdType().equalsIgnoreCase("V") && AdUtil.getPackageName().equals("com.ralsadex.vod")){
				isAllSuccessful = true;
			}else{
				boolean isHasNewFile = isCacheFileHasNewFile();
				if (isHasNewFile) {
					File file = new File(mAdFileOutputPath);
					if (file.exists() && file.length() > 0) {
						fileSize = (int) file.length();
						boolean isMD5 = MD5Check(fileSize, mAdFileOutputPath);
						if (!isMD5) {
							AdUtil.deleteOneFile(mAdFileOutputPath);
							AdUtil.deleteDatabase(mAdId,true);
						} else {
							if ((!isExpiryRight()) && AdUtil.getAdType(mAdId).equalsIgnoreCase("app")) {
								isAllSuccessful = false;
							} else {
								isAllSuccessful = true;
							}
							return isAllSuccessful;
						}
					}
				}

				// requires 80 MB of free data space
				isMemoryAvailable = MemThreshold.isDataspaceEnough(AdUtil.getContext(), 83886080L);
				SelfLog.show(TAG, "isMemoryAvailable---" + isMemoryAvailable);
				if (isMemoryAvailable) {
					SelfLog.show(TAG, "mAdFileOutputPath---" + mAdFileOutputPath + "---isExpiryRight()==== "
							+ isExpiryRight());

					// The millisecond timestamp keeps each attempt's temp file apart from the
					// final file and from earlier temp files.
					String tempFilePath = mAdFileOutputPath + System.currentTimeMillis() + ".temp";
					SelfLog.show(TAG, "tempFilePath1---" + tempFilePath);

					File tempFile = new File(tempFilePath);
					if (!tempFile.exists()) {
						try {
							tempFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// "app" ads download only inside their time window; other types download
					// regardless.
					if ((isExpiryRight()) || (!AdUtil.getAdType(mAdId).equalsIgnoreCase("app"))) {
						boolean isSuccessful = false;
						for (int i = 0; i < 3; i++) {
							isSuccessful = downloadFile(tempFilePath);
							SelfLog.show(TAG, "downLoad isSuccessful===== " + isSuccessful);
							if (isSuccessful) {
								break;
							}
						}
						if (isSuccessful) {
							checkDownloadFile(tempFilePath);
						} else {
							AdUtil.deleteOneFile(tempFilePath);
							isAllSuccessful = false;
							AdUtil.deleteDatabase(mAdId,true);
						}
					} else {
						AdUtil.deleteOneFile(tempFilePath);
						isAllSuccessful = false;
					}

					SelfLog.show(TAG, " isAllSuccessful .......  " + isAllSuccessful);
				} else {
					isAllSuccessful = false;
				}
			}
		}

		return isAllSuccessful;
	}

	public boolean isDownloadSuccess() {
		return isAllSuccessful;
	}

	/**
	 * Uses AdsInformation.currentTime when set, taking characters 0-9 as the date and from index
	 * 11 as the time; otherwise the AdUtil clock. Windows are compared as strings, which matches
	 * chronological order only when both sides use the same fixed-width format.
	 */
	public boolean isExpiryRight() {
		String currentDate;
		String currentTime = AdsInformation.currentTime;

		if (TextUtils.isEmpty(currentTime)) {
			currentDate = AdUtil.getCurrDate();
		} else {
			currentDate = currentTime.substring(0, 10).trim();
		}

		if (TextUtils.isEmpty(currentTime)) {
			currentTime = AdUtil.getCurrTime();
		} else {
			currentTime = currentTime.substring(11).trim();
		}

		SelfLog.show(TAG, "currentDate===" + currentDate + "  currentTime====" + currentTime);

		// No date windows means no restriction, so the result is true.
		if (mAdsContent.getAdExpiryDateList() != null && mAdsContent.getAdExpiryDateList().size() > 0) {
			for (int i = 0; i < mAdsContent.getAdExpiryDateList().size(); i++) {

				// Both bounds are inclusive: a current date equal to the start or end date counts
				// as inside.
				if (currentDate.compareTo(
						((AdExpiryDate) mAdsContent.getAdExpiryDateList().get(i)).getAdStartDate()) >= 0
						&& currentDate.compareTo(
								((AdExpiryDate) mAdsContent.getAdExpiryDateList().get(i)).getAdEndDate()) <= 0) {
					SelfLog.show(TAG, "if (currentDate in===");
					if (((AdExpiryDate) mAdsContent.getAdExpiryDateList().get(i)).getAdExpiryTimeList() != null
							&& ((AdExpiryDate) mAdsContent.getAdExpiryDateList().get(i)).getAdExpiryTimeList() .size() > 0) {

						for (int j = 0; j < ((AdExpiryDate) mAdsContent.getAdExpiryDateList().get(i))
								.getAdExpiryTimeList().size(); j++) {

							if (currentTime.compareTo(
									((AdExpiryTime) ((AdExpiryDate) mAdsContent.getAdExpiryDateList().get(i))
											.getAdExpiryTimeList().get(j)).getAdStartTime()) >= 0
									&& currentTime
											.compareTo(((AdExpiryTime) ((AdExpiryDate) mAdsContent.getAdExpiryDateList()
													.get(i)).getAdExpiryTimeList().get(j))
													.getAdEndTime()) <= 0) {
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
			return true;
		}

		return false;
	}
}
