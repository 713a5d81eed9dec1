/*
 * On creation, after the engine activity's own setup, sends the device and login reports through
 * the shared CpsHelper. It then starts an update check with the installed version name, the
 * manifest channel (or the helper's default) and the package name.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.javascript.cps.CpsHelper;
import org.cocos2dx.javascript.cps.utils.ChannelUtil;
import org.cocos2dx.javascript.update.UpdateHelper;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CpsHelper cpsHelper = CpsHelper.getInstance();
        cpsHelper.device(this);
        cpsHelper.login(this);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            UpdateHelper.getInstance().checkUpdate(versionName,
                    ChannelUtil.getChannel(this, cpsHelper.DEFAULT_CHANNEL), this, getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so missing package info makes onCreate fail rather than silently
            // skip the update check.
            throw new IllegalStateException(e);
        }
    }
}
