/*
 * Decrypts Base64 text with AES/ECB/PKCS5Padding; any failure, such as a wrong key, bad Base64 or
 * bad padding, returns "".
 */
package org.cocos2dx.javascript.update;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptAES {

    public static String AES_Decrypt(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are zero-padded or cut to 16: "abc" gets 13 zero bytes, and a
            // 20-character key loses its last 4.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
