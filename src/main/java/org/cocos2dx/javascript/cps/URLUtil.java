/*
 * Builds the query string that AsyncHttpHelper.get appends to its URL.
 */
package org.cocos2dx.javascript.cps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class URLUtil {

    public static String map2get(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // The first pair gets "?" and later ones "&"; values are form-encoded but keys are
                // not, so {a="1 b"} gives "?a=1+b". An empty map gives "", leaving the URL
                // unchanged.
                sb.append(sb.length() == 0 ? "?" : "&").append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
