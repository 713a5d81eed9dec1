/*
 * Picks the channel from the manifest meta-data "CHANNEL", or the given default when it is absent
 * or empty.
 */
package org.cocos2dx.javascript.cps.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ChannelUtil {

    public static String getChannel(Context context, String defaultChannel) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; getString also gives null for a
            // non-string value, so a numeric channel such as 123 falls back to the default.
            String channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
            return TextUtils.isEmpty(channel) ? defaultChannel : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultChannel;
        }
    }
}
