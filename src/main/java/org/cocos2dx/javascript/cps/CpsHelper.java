/*
 * Builds signed device and ad event reports and sends them as asynchronous GET requests to a CPS
 * endpoint through one shared instance from getInstance. Each public report method fills a
 * parameter map with the game id, channel, OS, timestamp, network state and several device
 * identifiers, adds a sign computed from that map and key, and hands the map to sendRequest. When
 * a request fails, its parameters are stored locally under the callback's tag. remedyData, which
 * runs at the end of device(), reads any stored parameters for the five endpoint URLs and resends
 * them, deleting each entry once a well-formed reply arrives.
 */
package org.cocos2dx.javascript.cps;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.cps.utils.ChannelUtil;
import org.cocos2dx.javascript.cps.utils.DeviceUtil;
import org.cocos2dx.javascript.cps.utils.NetUtils;
import org.cocos2dx.javascript.cps.utils.Util;
import org.json.JSONException;
import org.json.JSONObject;

public class CpsHelper {
    private static final String TAG = "CpsHelper";
    // 签名密钥
    private final String TG_KEY = "YOUR_SIGN_KEY";
    /**
     * Sent as the gid parameter in every report.
     */
    public final String GID = "12";
    // 默认渠道
    public final String DEFAULT_CHANNEL = "default";

    /**
     * Sent as adtype only by adShow, adClick and adClickSuccess.
     */
    private final String AD_TYPE = "csj";

    /**
     * Volatile so that a thread which skips the lock in getInstance sees a fully constructed
     * instance, not a partly initialised one.
     */
    private static volatile CpsHelper singleton;

    private CpsHelper() {
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls free of the lock, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static CpsHelper getInstance() {
        if (singleton == null) {
            synchronized (CpsHelper.class) {
                if (singleton == null) {
                    singleton = new CpsHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * Current epoch time in milliseconds as a decimal string; each report method puts it in the
     * map before the sign is computed.
     */
    private String getTs() {
        return System.currentTimeMillis() + "";
    }

    /**
     * Fires the GET and returns at once; the reply is only logged, so callers get no result. The
     * activity is captured by the failure callback only to reach local storage.
     */
    private void sendRequest(final Activity activity, String url, final Map<String, Object> map) {
        AsyncHttpHelper.get(url, map, new Callback() {
            @Override
            public void onResponse(String url, Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    Log.i(TAG, "onResponse: " + response.toString());
                    Log.i(TAG, "tag: " + url);
                } catch (JSONException e) {
                    Log.e(TAG, url, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String tag, Throwable throwable) {
                // On failure the whole parameter map, including its original ts and sign, is saved
                // under the tag, so a later resend by remedyData carries the timestamp of the
                // first attempt, not the time of the resend.
                Log.e(TAG, tag, throwable);
                // 保存所有方法的get数据部分
                SPUtil.save(activity, tag, URLUtil.map2get(map));
            }
        });
    }

    /**
     * 设备安装事件上报
     *
     * @param context Context
     */
    public void device(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("gid", GID);
        map.put("device", DeviceUtil.get7477SmallGameDeviceId(context));
        map.put("channel", ChannelUtil.getChannel(context, DEFAULT_CHANNEL));
        map.put("os", DeviceUtil.getAndroidOSVersion());
        map.put("ts", getTs());
        map.put("network_state", NetUtils.getNetworkState(context));
        map.put("device_ua", DeviceUtil.getBuildModel());
        map.put("imei", DeviceUtil.get7477DeviceId(context));
        map.put("device_uuid", DeviceUtil.getUUID(context));
        map.put("mac", DeviceUtil.getMacAddress(context));
        map.put("androiduniqueid", DeviceUtil.getAndroidUniqueID(context));
        // The sign is computed last, from a map that already holds every other field; a field
        // added below this line would not be in the map that getSign receives.
        map.put("sign", Util.getSign(map, TG_KEY));
        // The cast requires the context to be an Activity; any other Context type throws
        // ClassCastException here, after the map is built but before anything is sent.
        Activity activity = (Activity) context;
        sendRequest(activity, "https://cps.example/Device/install", map);
        // remedyData reads storage right away without waiting for the install request above, so
        // that request's own failure data may not be stored yet during this pass.
        remedyData(activity);
    }

    /**
     * 设备登录上报
     *
     * @param context Context
     */
    public void login(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("device", DeviceUtil.get7477SmallGameDeviceId(context));
        map.put("gid", GID);
        map.put("channel", ChannelUtil.getChannel(context, DEFAULT_CHANNEL));
        map.put("ts", getTs());
        map.put("os", DeviceUtil.getAndroidOSVersion());
        map.put("device_uuid", DeviceUtil.getUUID(context));
        map.put("network_state", NetUtils.getNetworkState(context));
        map.put("device_ua", DeviceUtil.getBuildModel());
        map.put("imei", DeviceUtil.get7477DeviceId(context));
        map.put("mac", DeviceUtil.getMacAddress(context));
        map.put("androiduniqueid", DeviceUtil.getAndroidUniqueID(context));
        map.put("sign", Util.getSign(map, TG_KEY));
        Activity activity = (Activity) context;
        // Within this class only device() triggers remedyData, so reports that failed here are
        // resent only when device() runs.
        sendRequest(activity, "https://cps.example/Device/login_log", map);
    }

    /**
     * 上报广告展现
     *
     * @param context    Context
     * @param adposition adposition
     */
    public void adShow(Context context, String adposition) {
        Map<String, Object> map = new HashMap<>();
        map.put("gid", GID);
        map.put("device", DeviceUtil.get7477SmallGameDeviceId(context));
        map.put("adposition", adposition);
        map.put("channel", ChannelUtil.getChannel(context, DEFAULT_CHANNEL));
        map.put("os", DeviceUtil.getAndroidOSVersion());
        map.put("ts", getTs());
        map.put("adtype", AD_TYPE);
        map.put("device_uuid", DeviceUtil.getUUID(context));
        map.put("network_state", NetUtils.getNetworkState(context));
        map.put("device_ua", DeviceUtil.getBuildModel());
        map.put("imei", DeviceUtil.get7477DeviceId(context));
        map.put("mac", DeviceUtil.getMacAddress(context));
        map.put("androiduniqueid", DeviceUtil.getAndroidUniqueID(context));
        map.put("sign", Util.getSign(map, TG_KEY));
        Activity activity = (Activity) context;
        sendRequest(activity, "https://cps.example/device/adclick", map);
    }

    /**
     * 上报广告点击
     *
     * @param context    Context
     * @param adposition adposition
     */
    public void adClick(Context context, String adposition) {
        Map<String, Object> map = new HashMap<>();
        map.put("gid", GID);
        // 7477小游戏设备id
        map.put("device", DeviceUtil.get7477SmallGameDeviceId(context));
        map.put("adposition", adposition);
        map.put("channel", ChannelUtil.getChannel(context, DEFAULT_CHANNEL));
        map.put("os", DeviceUtil.getAndroidOSVersion());
        map.put("ts", getTs());
        map.put("adtype", AD_TYPE);
        map.put("device_uuid", DeviceUtil.getUUID(context));
        map.put("network_state", NetUtils.getNetworkState(context));
        map.put("device_ua", DeviceUtil.getBuildModel());
        map.put("imei", DeviceUtil.get7477DeviceId(context));
        map.put("mac", DeviceUtil.getMacAddress(context));
        map.put("androiduniqueid", DeviceUtil.getAndroidUniqueID(context));
        map.put("sign", Util.getSign(map, TG_KEY));
        Activity activity = (Activity) context;
        sendRequest(activity, "https://cps.example/device/addownclick", map);
    }

    /**
     * 点击广告成功
     *
     * @param context    Context
     * @param adposition adposition
     */
    public void adClickSuccess(Context context, String adposition) {
        Map<String, Object> map = new HashMap<>();
        map.put("gid", GID);
        // 7477小游戏设备id
        map.put("device", DeviceUtil.get7477SmallGameDeviceId(context));
        map.put("adposition", adposition);
        map.put("channel", ChannelUtil.getChannel(context, DEFAULT_CHANNEL));
        map.put("os", DeviceUtil.getAndroidOSVersion());
        map.put("ts", getTs());
        map.put("adtype", AD_TYPE);
        map.put("device_uuid", DeviceUtil.getUUID(context));
        map.put("network_state", NetUtils.getNetworkState(context));
        map.put("device_ua", DeviceUtil.getBuildModel());
        map.put("imei", DeviceUtil.get7477DeviceId(context));
        map.put("mac", DeviceUtil.getMacAddress(context));
        map.put("androiduniqueid", DeviceUtil.getAndroidUniqueID(context));
        map.put("sign", Util.getSign(map, TG_KEY));
        Activity activity = (Activity) context;
        sendRequest(activity, "https://cps.example/device/adclicksuccess", map);
    }

    /**
     * 获取本地存储的数据然后重新上报
     *
     * @param activity
     */
    public void remedyData(final Activity activity) {
        // Keys are the five endpoint URLs the report methods send to, each mapped to the string
        // stored under it, with an empty string given as the default.
        final Map<String, Object> map = new HashMap<>();
        map.put("https://cps.example/Device/install", SPUtil.get(activity, "https://cps.example/Device/install", ""));
        map.put("https://cps.example/Device/login_log", SPUtil.get(activity, "https://cps.example/Device/login_log", ""));
        map.put("https://cps.example/device/adclick", SPUtil.get(activity, "https://cps.example/device/adclick", ""));
        map.put("https://cps.example/device/addownclick", SPUtil.get(activity, "https://cps.example/device/addownclick", ""));
        map.put("https://cps.example/device/adclicksuccess", SPUtil.get(activity, "https://cps.example/device/adclicksuccess", ""));
        // HashMap iteration order is unspecified, so pending reports are resent in no fixed order,
        // each with its own asynchronous callback.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            final String key = entry.getKey();
            String value = (String) entry.getValue();
            // An empty or null value means nothing is pending for that endpoint.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // The request URL is exactly the endpoint key followed by the saved text; no new ts or
            // sign is computed.
            AsyncHttpHelper.get(key + value, new Callback() {
                @Override
                public void onResponse(String tag, Object response) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        // getInt and getString throw JSONException when code, msg or data is
                        // missing, which skips the remove below and keeps the entry for the next
                        // pass; code itself is not checked, so any well-formed reply clears the
                        // entry.
                        int code = json.getInt("code");
                        String msg = json.getString("msg");
                        String data = json.getString("data");
                        SPUtil.remove(activity, key);
                        Log.i(TAG, tag + " " + code + " " + msg + " " + data);
                    } catch (JSONException e) {
                        Log.e(TAG, tag, e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String tag, Throwable throwable) {
                    // A failed resend leaves the stored entry in place, so it is tried again the
                    // next time device() runs.
                    Log.e(TAG, tag, throwable);
                }
            });

        }
    }
}
