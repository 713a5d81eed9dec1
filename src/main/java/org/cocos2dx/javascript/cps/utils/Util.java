/*
 * Computes request signatures: parameters sorted by key, joined as key=value with "&", the secret
 * appended, then hashed with MD5 into lowercase hex.
 */
package org.cocos2dx.javascript.cps.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class Util {

    public static String getSign(Map<String, Object> map, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys, so insertion order doesn't matter: {b=2, a=1} with "key" hashes
        // "a=1&b=2key". Values are appended unencoded.
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return md5(sb + key);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive and %032x restores leading zeros, giving 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
