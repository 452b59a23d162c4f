/*
 * Keeps seven cookie fragments (cf, sdf, puv, suv, cduv, cuv, mzid) in a one-entry-per-line text
 * file under the app cache directory, shared through one process-wide instance. setCookies stores
 * an incoming cookie in the matching field, saveCookies merges those fields with what the file
 * already holds and rewrites it, and getCookies reloads the file into the fields and joins them.
 * readFiles seeds a missing or empty file with seven empty entries, so a fresh file always yields
 * seven lines in the fixed order. The public methods are synchronized on the single instance, so
 * reads and writes of the file and fields do not interleave.
 */
package com.ralsadex.adsdk.core;

import android.content.Context;

import com.ralsadex.adsdk.database.SelfLog;
import com.ralsadex.adsdk.info.AdCookieInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class AdCookieManager {
    private static final String TAG = "AdCookieManager";
    private static AdCookieManager mInstance = null;

    private AdCookieInfo mAdCookieInfo = new AdCookieInfo();
    /**
     * Starts as a bare file name; the constructor prefixes the cache directory once, which is
     * sound only because the singleton constructor runs at most once per process.
     */
    private static String COOKIEFILENAME =  "/cookie_file.txt";
    private Context mContext = null;

    private String cf = null;
    private String sdf = null;
    private String puv = null;
    private String suv = null;
    private String cduv = null;
    private String cuv = null;
    private String mzid = null;

    private AdCookieManager(Context context) {
        mContext = context;
        COOKIEFILENAME =  mContext.getCacheDir()+COOKIEFILENAME;
        SelfLog.show(TAG, "COOKIEFILENAME= "+ COOKIEFILENAME);
    }

    /**
     * Later calls only swap in the newer context; the file path keeps the cache directory of the
     * first context.
     */
    public static synchronized AdCookieManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdCookieManager(context);
        } else {
            mInstance.mContext = context;
        }

        return mInstance;
    }

    /**
     * Returns every line of the cookie file, or whatever was read before an exception, since
     * errors are only printed. A missing file is created with owner-only (600) permissions through
     * a chmod process, and an empty one is filled with the seven "name=;" placeholders before
     * reading.
     */
    private ArrayList<String> readFiles() {
        SelfLog.show(TAG, " readFiles in ~~~~COOKIEFILENAME~~~~~ " + COOKIEFILENAME);

        ArrayList<String> arrayList = new ArrayList<>();
        try {
            File file = new File(COOKIEFILENAME);
            SelfLog.show(TAG, "readFiles()===== file.exists()" + file.exists()  );
    		if (!file.exists()) {
                SelfLog.show(TAG, " readFiles if in ~~~~~~~~~创建新文件 ");
    		    file.createNewFile();
        		try {
        			Runtime.getRuntime().exec(new String[]{"chmod", "600", file.getPath()}).waitFor();
        		} catch (IOException | InterruptedException e) {
        			e.printStackTrace();
        		}
            }

            SelfLog.show(TAG, "readFiles()===== file.exists()" + file.exists() + "   readFiles()===== file.length()" + file.length());

            // After seeding, the file holds exactly seven lines, so getCookies and saveCookies
            // find all indexes 0 to 6.
            if(file.length() <= 0) {
                SelfLog.show(TAG, " readFiles if in ~~~~~~~~~填充文件内容 ");
                ArrayList<String> list=new ArrayList<String>();
                list.add(0,"cf=;");
                list.add(1,"sdf=;");
                list.add(2,"puv=;");
                list.add(3,"suv=;");
                list.add(4,"cduv=;");
                list.add(5,"cuv=;");
                list.add(6,"mzid=;");
                writeFiles(list);
            }

            FileInputStream fis = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            String line = "";
            while ((line = reader.readLine()) != null) {
                arrayList.add(line);
            }
            reader.close();
            inputStreamReader.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Cuts the string after its first ';' and keeps that ';'; for example "suv=abc; path=/"
     * becomes "suv=abc;". A string without ';' is returned unchanged.
     */
    private static String sub(String s) {
        String str = s;
        for(int i = 0; i < str.length();i++) {
            if(str.charAt(i)==';') {
                str = str.substring(0,i) + ";";
                break;
            }
        }
        return str;
    }

    /**
     * Replaces the whole file with the list, writing each entry in UTF-8 followed by "\n"; opening
     * the FileOutputStream truncates any older content.
     */
    private void writeFiles(ArrayList<String> list) {
        SelfLog.show(TAG, " writeFiles in ~~~~~~~~~ " + list.size() + "  COOKIEFILENAME.toString()==" +COOKIEFILENAME.toString());
        try {
            File file = new File(COOKIEFILENAME.toString());
            if(!file.exists()) {
                file.createNewFile();
        		try {
        			Runtime.getRuntime().exec(new String[]{"chmod", "600", file.getPath()}).waitFor();
        		} catch (IOException | InterruptedException e) {
        			e.printStackTrace();
        		}
            } 
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter outStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter writer = new BufferedWriter(outStreamWriter);

            Iterator<String> it = list.iterator();
            while(it.hasNext()) {
                String str = it.next();
                writer.write(str + "\n");
            }
            writer.close();
            outStreamWriter.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null unless the file has at least seven lines. Loading the file overwrites all seven
     * fields, so values given to setCookies but not yet saved are lost; call saveCookies first to
     * keep them.
     */
    public synchronized String getCookies() {
        ArrayList<String> arrayList = readFiles();
        String cookie = null;

        if(arrayList != null && arrayList.size()>6) {
            cf = arrayList.get(0);
            sdf = arrayList.get(1);
            puv = arrayList.get(2);
            suv = arrayList.get(3);
            cduv = arrayList.get(4);
            cuv = arrayList.get(5);
            mzid = arrayList.get(6);

            // Each entry already ends in ';', so plain concatenation gives "cf=...;sdf=...;" and
            // so on.
            cookie = cf + sdf + puv + suv + cduv + cuv + mzid;
            SelfLog.show(TAG, "getCookies " + cookie);
        }

        return cookie;
    }

    /**
     * For each fragment, a value set through setCookies or loaded by getCookies wins; otherwise
     * the line already in the file is kept. The merged seven values are then written back in the
     * fixed order.
     */
    public synchronized void saveCookies(){
        SelfLog.show(TAG, " saveCookies() in~~~~~~~~~ ");
        SelfLog.show(TAG, "saveCookies cookie " + cf + "   " + sdf + "   " + puv + "   " + suv + "   " + cduv + "   " + cuv+ "   " + mzid);
        ArrayList<String> arrayList = readFiles();
        if (arrayList != null && arrayList.size()>6) {
            SelfLog.show(TAG, "saveCookies else cookieList " + arrayList.size());
            if(cf != null) {
                mAdCookieInfo.setCf(cf);
            } else {
                mAdCookieInfo.setCf(arrayList.get(0));
            }

            if(sdf != null) {
                mAdCookieInfo.setSdf(sdf);
            } else {
                mAdCookieInfo.setSdf(arrayList.get(1));
            }

            if(puv != null) {
                mAdCookieInfo.setPuv(puv);
            } else {
                mAdCookieInfo.setPuv(arrayList.get(2));
            }

            if(suv != null) {
                mAdCookieInfo.setSuv(suv);
            } else {
                mAdCookieInfo.setSuv(arrayList.get(3));
            }

            if(cduv != null) {
                mAdCookieInfo.setCduv(cduv);
            } else {
                mAdCookieInfo.setCduv(arrayList.get(4));
            }

            if(cuv != null) {
                mAdCookieInfo.setCuv(cuv);
            } else {
                mAdCookieInfo.setCuv(arrayList.get(5));
            }

            if(mzid != null) {
                mAdCookieInfo.setMzid(mzid);
            } else {
                mAdCookieInfo.setMzid(arrayList.get(6));
            }
        } else{
            SelfLog.show(TAG, "saveCookies if cookieList ");
            if(cf != null) {
                mAdCookieInfo.setCf(cf);
            } 

            if(sdf != null) {
                mAdCookieInfo.setSdf(sdf);
            } 

            if(puv != null) {
                mAdCookieInfo.setPuv(puv);
            } 

            if(suv != null) {
                mAdCookieInfo.setSuv(suv);
            } 

            if(cduv != null) {
                mAdCookieInfo.setCduv(cduv);
            } 

            if(cuv != null) {
                mAdCookieInfo.setCuv(cuv);
            } 

            if(mzid != null) {
                mAdCookieInfo.setMzid(mzid);
            } 
        }

        ArrayList<String> list=new ArrayList<String>();
        list.add(0,mAdCookieInfo.getCf());
        list.add(1,mAdCookieInfo.getSdf());
        list.add(2,mAdCookieInfo.getPuv());
        list.add(3,mAdCookieInfo.getSuv());
        list.add(4,mAdCookieInfo.getCduv());
        list.add(5,mAdCookieInfo.getCuv());
        list.add(6,mAdCookieInfo.getMzid());
        writeFiles(list);
    }

    /**
     * Only the part up to the first ';' is stored, and it goes to the field whose name the string
     * starts with; a cookie matching none of the seven prefixes is ignored. "cuv" is tested before
     * "cduv" but cannot match it, since "cduv..." does not start with "cuv".
     */
    public synchronized void setCookies(String cookie) {
        SelfLog.show(TAG, "setCookies cookie " + cookie);
        String tmp = sub(cookie);
        if (tmp.startsWith("cf")) {
           cf = tmp;
        } else if (tmp.startsWith("sdf")) {
            sdf = tmp;
        } else if (tmp.startsWith("puv")) {
            puv = tmp;
        } else if (tmp.startsWith("suv")) {
            suv = tmp;
        } else if (tmp.startsWith("cuv")) {
            cuv = tmp;
        } else if (tmp.startsWith("cduv")) {
            cduv = tmp;
        }  else if (tmp.startsWith("mzid")) {
            mzid = tmp;
        } 
    }
}
