/*
 * Receives an AsyncHttpHelper result on the main thread; tag is the request's base URL.
 */
package org.cocos2dx.javascript.cps;

public interface Callback {
    void onResponse(String tag, Object response);

    void onFailure(String tag, Throwable throwable);
}
