package com.ralsadex.adsdk.info;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

/**
 * MD5 helpers for material checks and exposure reports. Digests are lower-case hex.
 */
public class MD5Util {

    public static String GetMD5Code(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The host of the URL, "" when it does not parse.
     */
    public static String getdomain(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MD5 of the file's bytes, "" when it cannot be read.
     */
    public static String getFileMD5(String filePath) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * md5(material id + file size + material url + key), md5 types 0 and 1.
     */
    public static String md5(String adId, int size, String url, String key) {
        return GetMD5Code(adId + size + url + key);
    }

    /**
     * md5(material id + material url + key), md5 type 3.
     */
    public static String md5(String adId, String url, String key) {
        return GetMD5Code(adId + url + key);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
