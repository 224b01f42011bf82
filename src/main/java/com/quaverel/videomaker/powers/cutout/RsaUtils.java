package com.quaverel.videomaker.powers.cutout;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of the cut-out request's parameters with the server's public key.
 */
public class RsaUtils {

    /**
     * Encrypts the UTF-8 bytes of plain with a base64 X.509 public key (RSA/ECB/PKCS1Padding) and
     * returns the ciphertext in base64. The key text may hold line breaks.
     */
    public static String encrypt(String plain, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
