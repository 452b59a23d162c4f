package com.ralsadex.ad;

import android.text.TextUtils;
import android.util.Base64;

import com.ralsadex.adsdk.database.SelfLog;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts log text with SelfLog.publicKey, so device ids and tokens never reach the log in plain
 * text.
 */
public class EncryptTools {
    /**
     * PKCS#1 v1.5 padding leaves 117 bytes of a 1024-bit block for data.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * RSA with SelfLog.publicKey in blocks of at most 117 bytes, the result Base64. Null or "" gives
     * "", and so does any failure.
     */
    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] keyBytes = Base64.decode(SelfLog.publicKey, Base64.URL_SAFE);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] data = text.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
                out.write(cipher.doFinal(data, offset, Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
