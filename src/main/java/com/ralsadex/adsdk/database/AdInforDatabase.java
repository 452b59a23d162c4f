/*
 * Keeps four local SQLite tables for the ad code: an exposure count per ad id, monitoring URLs
 * with cookie and user agent per spot key, a second set of monitoring URLs keyed by a first URL,
 * and material file names per ad id. Every public method follows the same cycle under the shared
 * writeLock monitor. It opens the database from the helper, runs one delete, insert or query, then
 * closes the cursor and the database in finally. SQLiteException is caught and logged, and the
 * method falls back to -1, 0, an empty list or an empty string.
 */
package com.ralsadex.adsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ralsadex.adsdk.info.AdUploadInfo;
import com.ralsadex.adsdk.info.AdsContent;

import java.util.ArrayList;

/**
 * 广告数据库操作类
 */
public class AdInforDatabase extends SQLiteOpenHelper {

    private static final String TAG = "AdInforDatabase";

    /**
     * Raising this number makes onUpgrade drop all four tables and recreate them empty, so every
     * stored count, URL and material name is lost on that upgrade.
     */
    public static final int DATABASE_VERSION = 5;

    public static final String DATABASE_NAME = "ad_db";

    /**
     * Holds one row per ad id after addAdExposure, with columns _id, adid, exposure_times at
     * indexes 0 to 2; getAdExposureTimes relies on that order for its cursor index.
     */
    public static final String AD_EXPOSURE_TABLE = "ad_exposure_table";

    /**
     * Rows keyed by the appid column, and one key can hold several URL rows; the columns _id,
     * appid, ad_pvm, ad_pvm_cookie, ad_pvm_ua sit at indexes 0 to 4.
     */
    public static final String AD_SPOT_TABLE = "ad_spot_table";

    /**
     * Rows keyed by ad_spotpvm, with _id, ad_spotpvm, ad_spotpvtpm, cookie and UA at indexes 0 to
     * 4; addAdSpotPvtpmInfor appends without deleting, so one key can gather repeated rows.
     */
    public static final String AD_SPOT_PVTPM_TABLE = "ad_spotpvtpm_table";

    /**
     * Columns _id, adid, adMaterial sit at indexes 0 to 2; several ad ids may name the same file,
     * which getAdIDListByAdMaterial looks up in reverse.
     */
    public static final String AD_MATERIAL_TABLE = "ad_material_table";

    /**
     * Names the adid column shared by the exposure and material tables, which their deletes and
     * queries match on.
     */
    public static final String AD_ID = "adid";

    public static final String AD_SPOT_APPID = "appid";

    public static final String AD_SPOT_PVM = "ad_pvm";
    public static final String AD_SPOT_PVM_COOKIE = "ad_pvm_cookie";
    public static final String AD_SPOT_PVM_UA = "ad_pvm_ua";

    /**
     * Holds the same string as AD_ID, so addAdExposure writes into the very column that its own
     * delete and getAdExposureTimes match on.
     */
    public static final String AD_EXPOSURE_APPID = "adid";
    public static final String AD_EXPOSURE_TIMES = "exposure_times";

    /**
     * AD_SPOTPVM is the key column of the pvtpm table, matched by its reader and delete, while
     * AD_SPOT_PVM is the URL column of the spot table; the two names differ by one underscore.
     */
    public static final String AD_SPOTPVM = "ad_spotpvm";
    public static final String AD_SPOTPVTPM = "ad_spotpvtpm";
    public static final String AD_SPOTPVTPM_COOKIE = "ad_spotpvtpm_cookie";
    public static final String AD_SPOTPVTPM_UA = "ad_spotpvtpm_ua";

    /**
     * Column holding a material file name taken from AdsContent; it is matched directly by
     * getAdIDListByAdMaterial and deleteAdMaterialItem.
     */
    public static final String AD_MATERIAL = "adMaterial";

    /**
     * Shared monitor for every write and read below, so one delete-then-insert sequence finishes
     * before another writer starts, and no read closes the database while a write uses it.
     */
    private static final byte[] writeLock = new byte[0];

    /**
     * 构造方法
     * @param context
     */
    public AdInforDatabase(Context context) {
        // Passes no cursor factory; the helper creates or upgrades the file lazily on the first
        // getWritableDatabase or getReadableDatabase call, not in this constructor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the file is first created and again from onUpgrade; IF NOT EXISTS makes each
     * CREATE harmless if a table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = null;

        // _id is declared first, so the data columns start at index 1 in a SELECT *, which every
        // numbered cursor read below assumes; reordering columns here would shift those indexes.
        sql = "CREATE TABLE IF NOT EXISTS " + AD_EXPOSURE_TABLE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AD_ID + " TEXT, "
                + AD_EXPOSURE_TIMES + " INTEGER)";
        sqLiteDatabase.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + AD_SPOT_TABLE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AD_SPOT_APPID + " TEXT, "
                + AD_SPOT_PVM + " TEXT, "
                + AD_SPOT_PVM_COOKIE + " TEXT, "
                + AD_SPOT_PVM_UA + " TEXT)";
        sqLiteDatabase.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + AD_SPOT_PVTPM_TABLE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AD_SPOTPVM + " TEXT, "
                + AD_SPOTPVTPM + " TEXT, "
                + AD_SPOTPVTPM_COOKIE + " TEXT, "
                + AD_SPOTPVTPM_UA + " TEXT)";
        sqLiteDatabase.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + AD_MATERIAL_TABLE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AD_ID + " TEXT, "
                + AD_MATERIAL + " TEXT)";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Ignores oldVersion and newVersion: any upgrade drops all four tables and rebuilds them
     * through onCreate, discarding stored data instead of migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + AD_EXPOSURE_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + AD_SPOT_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + AD_SPOT_PVTPM_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + AD_MATERIAL_TABLE);
        onCreate(sqLiteDatabase);
    }

    /**
     * 添加广告曝光次数，先删除该广告已有的记录
     * @param appid
     * @param exposuretimes
     * @return 插入的行号，失败为 -1
     */
    public long addAdExposure(String appid, int exposuretimes) {
        SelfLog.show(TAG, "addAdExposure in--------------- ");
        // Stays -1 when the open, delete or insert throws, and that is the failure value callers
        // see.
        long row = -1;
        SQLiteDatabase db = null;
        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                // Removing earlier rows for this id first keeps one exposure row per id. The
                // delete and insert share no transaction, so a failing insert leaves the id with
                // no row, and getAdExposureTimes then returns 0.
                db.delete(AD_EXPOSURE_TABLE, AD_ID + " =?", new String[]{appid});

                ContentValues cv = new ContentValues();
                cv.put(AD_EXPOSURE_APPID, appid);
                cv.put(AD_EXPOSURE_TIMES, exposuretimes);

                // insertOrThrow reports failure by throwing rather than returning -1, so row only
                // ever receives a real row id or keeps its initial -1.
                row = db.insertOrThrow(AD_EXPOSURE_TABLE, null, cv);
            } catch (SQLiteException e) {
                e.printStackTrace();
                SelfLog.showError(TAG, "addAdExposure " + e.toString());
            } finally {
                // Closing after every call means the next method reopens the file; the null check
                // skips close when the open itself threw and db was never set.
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "addAdExposure out-------------- ");
        return row;
    }

    /**
     * 广告位及监测信息的数据库记录
     */
    public class AdDatabaseInfo {
        /**
         * Holds column 1 of the row: the appid key for spot rows, or the ad_spotpvm value for
         * pvtpm rows, while mUrl, mCookie and mUA take columns 2 to 4. The class is inner and
         * non-static, so each instance is tied to an AdInforDatabase, which the list readers
         * supply.
         */
        public String mKey;
        public String mUrl;
        public String mCookie;
        public String mUA;
    }

    /**
     * 获取广告曝光次数
     * @param appid
     * @return 曝光次数，无记录时为 0
     */
    public int getAdExposureTimes(String appid) {
        // 0 is returned both for an id with no row and for a failed query, so callers cannot tell
        // these cases apart.
        int exposuretimes = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (writeLock) {
            try {
                db = this.getReadableDatabase();
                cursor = db.query(AD_EXPOSURE_TABLE, null, AD_ID + " =?",
                        new String[]{appid}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Index 2 is exposure_times in the _id, adid, exposure_times order. Only
                        // the first row is read, and addAdExposure keeps that as the only row per
                        // id.
                        exposuretimes = cursor.getInt(2);
                    }
                }
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        return exposuretimes;
    }

    /**
     * 删除该appid曝光次数信息
     * @param appid
     */
    public void deleteAdExposureItem(String appid) {
        SelfLog.show(TAG, "deleteAdExposureItem in--------------- ");
        SQLiteDatabase db = null;
        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                // Removes every row for this id, after which getAdExposureTimes returns 0 for it;
                // an id with no rows simply deletes nothing.
                db.delete(AD_EXPOSURE_TABLE, AD_ID + " =?", new String[]{appid});
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "deleteAdExposureItem " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "deleteAdExposureItem out--------------- ");
    }

    /**
     * 添加广告位请求信息数据库数据
     * @param adSpotInfo
     * @param infos
     * @param pvmArrayList 仅在 infos 为空时使用
     * @return 最后插入的行号，失败为 -1
     */
    public long addAdSpotInfor(String adSpotInfo, ArrayList<AdUploadInfo> infos, ArrayList<String> pvmArrayList) {
        SelfLog.show(TAG, "addAdSpotInfor in--------------- ");
        long row = -1;
        SQLiteDatabase db = null;

        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                // Clears the key's old rows before either branch, so a call with both lists null
                // or empty just empties the key and returns -1.
                db.delete(AD_SPOT_TABLE, AD_SPOT_APPID + " =?", new String[]{adSpotInfo});
                // infos wins whenever it has items; pvmArrayList is consulted only when infos is
                // null or empty, and the two lists are never merged.
                if (null != infos && infos.size() > 0) {
                    SelfLog.show(TAG, "addAdSpotInfor adUploadInfoList " + infos.size());
                    for (int i = 0; i < infos.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put(AD_SPOT_APPID, adSpotInfo);
                        cv.put(AD_SPOT_PVM, infos.get(i).getmUrl());
                        cv.put(AD_SPOT_PVM_COOKIE, infos.get(i).getmCookie());
                        cv.put(AD_SPOT_PVM_UA, infos.get(i).getmUA());
                        // row ends as the id of the last inserted row; with two infos, both rows
                        // are written and the second one's id is returned.
                        row = db.insertOrThrow(AD_SPOT_TABLE, null, cv);
                    }
                } else if (null != pvmArrayList && pvmArrayList.size() > 0) {
                    SelfLog.show(TAG, "addAdSpotInfor adPvmList " + pvmArrayList.size());
                    for (int i = 0; i < pvmArrayList.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put(AD_SPOT_APPID, adSpotInfo);
                        cv.put(AD_SPOT_PVM, pvmArrayList.get(i));
                        // Plain URLs carry no cookie or UA, so empty strings are stored, and
                        // getAdSpotInfoList later yields "" rather than null in mCookie and mUA.
                        cv.put(AD_SPOT_PVM_COOKIE, "");
                        cv.put(AD_SPOT_PVM_UA, "");
                        row = db.insertOrThrow(AD_SPOT_TABLE, null, cv);
                    }
                }
            } catch (SQLiteException e) {
                // An exception partway through the loop leaves the delete and any earlier inserts
                // applied, since no transaction wraps them; row then holds the last successful id,
                // or -1.
                e.printStackTrace();
                SelfLog.showError(TAG, "addAdSpotInfor " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "addAdSpotInfor out-------------- ");
        SelfLog.show(TAG, "addAdSpotInfor row " + row);
        return row;
    }

    /**
     * 获取广告位pvm信息列表
     * @param adSpotInfo
     */
    public ArrayList<AdDatabaseInfo> getAdSpotInfoList(String adSpotInfo) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Created before the lock so every path, including a failed query, returns a list and
        // never null.
        ArrayList<AdDatabaseInfo> adDatabaseInfoList = new ArrayList<AdDatabaseInfo>();
        synchronized (writeLock) {
            try {
                db = this.getReadableDatabase();
                String[] args = new String[]{adSpotInfo};
                cursor = db.query(AD_SPOT_TABLE, null, AD_SPOT_APPID + " =?",
                        args, null, null, null);
                // The do-while reads the current row before any moveToNext, so it only runs once
                // moveToFirst has confirmed a row exists.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        AdDatabaseInfo info = new AdDatabaseInfo();
                        // Indexes 1 to 4 follow the AD_SPOT_TABLE column order, mapping appid,
                        // ad_pvm, cookie and UA onto the record.
                        info.mKey = cursor.getString(1);
                        info.mUrl = cursor.getString(2);
                        info.mCookie = cursor.getString(3);
                        info.mUA = cursor.getString(4);

                        adDatabaseInfoList.add(info);
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "getAdSpotInfoList " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "getAdSpotInfoList list " + adDatabaseInfoList.size());
        return adDatabaseInfoList;
    }

    /**
     * 删除某个指定广告位pvm信息
     * @param adSpotInfo
     */
    public void deletePvmItem(String adSpotInfo) {
        SelfLog.show(TAG, "deletePvmItem in--------------- ");
        SQLiteDatabase db = null;

        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                // Matches the same appid column that addAdSpotInfor writes, so every URL row
                // stored for that spot key goes at once.
                db.delete(AD_SPOT_TABLE, AD_SPOT_APPID + " =?", new String[]{adSpotInfo});
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "deletePvmItem " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "deletePvmItem out--------------- ");
    }

    /**
     * 添加广告曝光监测信息
     * @param adPvm
     * @param adPvtpm
     * @param cookie
     * @param ua
     * @return 插入的行号，失败为 -1
     */
    public long addAdSpotPvtpmInfor(String adPvm, String adPvtpm, String cookie, String ua) {
        SelfLog.show(TAG, "addAdSpotPvtpmInfor in--------------- ");
        long row = -1;
        SQLiteDatabase db = null;

        synchronized (writeLock) {

            try {
                // Unlike the other add methods there is no delete first, so two calls with the
                // same adPvm store two rows, and getAdBootSpotPvtpmInfoList returns both.
                db = this.getWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put(AD_SPOTPVM, adPvm);
                cv.put(AD_SPOTPVTPM, adPvtpm);
                cv.put(AD_SPOTPVTPM_COOKIE, cookie);
                cv.put(AD_SPOTPVTPM_UA, ua);
                row = db.insertOrThrow(AD_SPOT_PVTPM_TABLE, null, cv);
            } catch (SQLiteException e) {
                e.printStackTrace();
                SelfLog.showError(TAG, "addAdSpotPvtpmInfor " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "addAdSpotPvtpmInfor out-------------- ");
        SelfLog.show(TAG, "addAdSpotPvtpmInfor row " + row);
        return row;
    }

    /**
     * 获取某广告的监测信息
     * @param adPvm
     */
    public ArrayList<AdDatabaseInfo> getAdBootSpotPvtpmInfoList(String adPvm) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<AdDatabaseInfo> adDatabaseInfoList = new ArrayList<AdDatabaseInfo>();
        synchronized (writeLock) {
            try {
                db = this.getReadableDatabase();
                String[] args = new String[]{adPvm};
                // Matches on ad_spotpvm, the first value passed to addAdSpotPvtpmInfor, and
                // returns every row for it in cursor order, with no ORDER BY.
                cursor = db.query(AD_SPOT_PVTPM_TABLE, null, AD_SPOTPVM + " =?",
                        args, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        AdDatabaseInfo adDatabaseInfo = new AdDatabaseInfo();
                        // Here mKey holds the ad_spotpvm key and mUrl the ad_spotpvtpm value; the
                        // record shape is the same as for spot rows, but the fields carry
                        // different columns.
                        adDatabaseInfo.mKey = cursor.getString(1);
                        adDatabaseInfo.mUrl = cursor.getString(2);
                        adDatabaseInfo.mCookie = cursor.getString(3);
                        adDatabaseInfo.mUA = cursor.getString(4);

                        adDatabaseInfoList.add(adDatabaseInfo);
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "getAdBootSpotPvtpmInfoList " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "getAdBootSpotPvtpmInfoList list " + adDatabaseInfoList.size());
        return adDatabaseInfoList;
    }

    /**
     * 删除某个广告监测信息
     * @param adPvm
     */
    public void deleteBootPvtpmItem(String adPvm) {
        SelfLog.show(TAG, "deleteBootPvtpmItem in--------------- ");
        SQLiteDatabase db = null;
        synchronized (writeLock) {

            try {
                db = this.getWritableDatabase();
                // Removes all rows sharing this adPvm, including duplicates left by repeated
                // addAdSpotPvtpmInfor calls.
                db.delete(AD_SPOT_PVTPM_TABLE, AD_SPOTPVM + " =?", new String[]{adPvm});
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "deleteBootPvtpmItem " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "deleteBootPvtpmItem out--------------- ");
    }


    /**
     * 添加广告素材，先删除该广告已有的素材记录
     * @param adid
     * @param adContentArrayList
     * @return 最后插入的行号，失败为 -1
     */
    public synchronized long addAdMaterialInfor(String adid, ArrayList<AdsContent> adContentArrayList) {
        SelfLog.show(TAG, "addAdMaterialInfor in------ ");
        long row = -1;
        SQLiteDatabase db = null;
        // The method is also synchronized on this instance, so it takes the instance monitor and
        // then writeLock. Every material method takes both in that same order, while the other
        // methods take only writeLock.
        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                // Deleting by adid first replaces the ad's whole material set, so a null or empty
                // list just clears that set and returns -1.
                db.delete(AD_MATERIAL_TABLE, AD_ID + " =?", new String[]{adid});
                if (null != adContentArrayList && adContentArrayList.size() > 0) {
                    SelfLog.show(TAG, "addAdMaterialInfor adsContentList " + adContentArrayList.size());
                    for (int i = 0; i < adContentArrayList.size(); i++) {
                        ContentValues cv = new ContentValues();
                        cv.put(AD_ID, adid);
                        // Only the file name from each AdsContent is stored, one row per entry; a
                        // name repeated in the list gives repeated rows.
                        cv.put(AD_MATERIAL, adContentArrayList.get(i).getAdsFileName());
                        row = db.insertOrThrow(AD_MATERIAL_TABLE, null, cv);
                    }
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
                SelfLog.showError(TAG, "addAdMaterialInfor " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "addAdMaterialInfor out-------------- ");
        SelfLog.show(TAG, "addAdMaterialInfor row " + row);
        return row;
    }

    /**
     * 获取广告素材列表
     * @param adid
     */
    public synchronized ArrayList<String> getAdMaterialList(String adid) {
        SelfLog.show(TAG, "getAdMaterialList in adid-- " + adid);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> list = new ArrayList<String>();
        synchronized (writeLock) {
            try {
                db = this.getReadableDatabase();
                String[] args = new String[]{adid};
                cursor = db.query(AD_MATERIAL_TABLE, null, AD_ID + " =?",
                        args, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // Index 2 is adMaterial; names come back in cursor order, with no ORDER BY
                        // and no removal of duplicates.
                        list.add(cursor.getString(2));
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "getAdMaterialList " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "getAdMaterialList list " + list.size());
        return list;
    }

    /**
     * 获取使用该素材的广告id列表
     * @param fileName
     */
    public synchronized ArrayList<String> getAdIDListByAdMaterial(String fileName) {
        SelfLog.show(TAG, "getAdIDListByAdMaterial in adMaterial-- " + fileName);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> list = new ArrayList<String>();
        synchronized (writeLock) {
            try {
                db = this.getReadableDatabase();
                String[] args = new String[]{fileName};
                // Reverse lookup on the file-name column yields one ad id per matching row, so an
                // id appears twice if addAdMaterialInfor stored that name twice for it.
                cursor = db.query(AD_MATERIAL_TABLE, null, AD_MATERIAL + " =?",
                        args, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        // Index 1 is the adid column of the material table.
                        list.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "getAdIDListByAdMaterial " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "getAdIDListByAdMaterial list " + list.size());
        return list;
    }

    /**
     * 获取素材表中第一条记录的素材名，无记录时为空字符串
     */
    public synchronized String getLastAdMaterial() {
        SelfLog.show(TAG, "getLastAdMaterial in--------------- ");
        // An empty string is returned both for an empty table and for a failed query.
        String lastAd = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (writeLock) {
            try {
                db = this.getReadableDatabase();
                // With no selection and no ORDER BY, the result is the first row SQLite yields
                // from the whole table, whichever ad id it belongs to.
                cursor = db.query(AD_MATERIAL_TABLE, null, null,
                        null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        lastAd = cursor.getString(2);
                    }
                }
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "getLastAdMaterial adMaterial " + lastAd);
        return lastAd;
    }

    /**
     * 按素材名删除广告素材信息
     * @param AdMaterial
     */
    public synchronized void deleteAdMaterialItem(String AdMaterial) {
        SelfLog.show(TAG, "deleteAdMaterialItem in----adMaterial---- " + AdMaterial);
        SQLiteDatabase db = null;
        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                // Removes this file name from every ad that lists it, unlike
                // deleteAdMaterialItemByAdid, which removes one ad's whole set.
                db.delete(AD_MATERIAL_TABLE, AD_MATERIAL + " =?", new String[]{AdMaterial});
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "deleteAdMaterialItem " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "deleteAdMaterialItem out--------------- ");
    }

    /**
     * 删除该广告所有素材信息
     * @param adid
     */
    public synchronized void deleteAdMaterialItemByAdid(String adid) {
        SelfLog.show(TAG, "deleteAdMaterialItemByAdid in----adid---- " + adid);
        SQLiteDatabase db = null;
        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                // The same delete that addAdMaterialInfor runs before inserting, here with no new
                // rows added afterwards.
                db.delete(AD_MATERIAL_TABLE, AD_ID + " =?", new String[]{adid});
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "deleteAdMaterialItemByAdid " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "deleteAdMaterialItemByAdid out--------------- ");
    }

    /**
     * 删除表中所有广告素材信息
     */
    public synchronized void deleteAdMaterial() {
        SelfLog.show(TAG, "deleteAdMaterial in------ ");
        SQLiteDatabase db = null;
        synchronized (writeLock) {
            try {
                db = this.getWritableDatabase();
                // A null where clause deletes every row in the material table, while the table and
                // its schema stay in place.
                db.delete(AD_MATERIAL_TABLE, null, null);
            } catch (SQLiteException e) {
                SelfLog.showError(TAG, "deleteAdMaterial " + e.toString());
            } finally {
                if (null != db && db.isOpen()) {
                    db.close();
                }
            }
        }
        SelfLog.show(TAG, "deleteAdMaterial out--------------- ");
    }
}
