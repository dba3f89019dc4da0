/*
 * Encrypts a string with Triple DES and returns the ciphertext as hex, first deriving a 24-byte
 * key from the key string's UTF-8 bytes.
 */
package com.jaldanor.inspect.Util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Des3 {
    // Triple DES (ECB, PKCS5 padding) of data under the key repeated to 24 bytes, as upper-case hex.
    public static String encode(String key, String data) throws Exception {
        byte[] k = key.getBytes("UTF-8");
        byte[] k24 = new byte[24];
        for (int i = 0; i < 24; i++) {
            // The key bytes repeat to fill 24. A 10-byte key gives bytes 0–9, 0–9 and then 0–3,
            // and a key longer than 24 bytes uses only its first 24.
            k24[i] = k[i % k.length];
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k24)));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(data.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
