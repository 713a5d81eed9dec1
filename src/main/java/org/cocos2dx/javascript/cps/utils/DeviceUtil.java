/*
 * Collects device properties and identifiers, each read on its own; only getUUID keeps state, a
 * random id saved in the "cps" preferences.
 */
package org.cocos2dx.javascript.cps.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.cocos2dx.javascript.cps.SPUtil;

public class DeviceUtil {

    public static String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String get7477DeviceId(Context context) {
        try {
            // Reading the IMEI needs the phone-state permission, and recent Android versions
            // refuse it to ordinary apps; either refusal throws SecurityException and yields "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Since Android 6 this returns a fixed placeholder address rather than the real one.
        return manager.getConnectionInfo().getMacAddress();
    }

    /**
     * Generated once and saved under "device_uuid", so later calls return the same id until the
     * app's data is cleared.
     */
    public static String getUUID(Context context) {
        String uuid = SPUtil.get(context, "device_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SPUtil.save(context, "device_uuid", uuid);
        }
        return uuid;
    }

    public static String get7477SmallGameDeviceId(Context context) {
        // MD5 of the IMEI (or "") followed by the Android ID, as 32 hex characters.
        return Util.md5(get7477DeviceId(context) + getAndroidUniqueID(context));
    }
}
