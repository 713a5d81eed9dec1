// Stand-in for the app-update library's configuration: keeps the values that the manager uses.
package com.azhon.appupdate.config;

import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;

public class UpdateConfiguration {
    public boolean jumpInstallPage, showBgdToast, forcedUpgrade;
    public int dialogImage;
    public OnButtonClickListener buttonClickListener;
    public OnDownloadListener onDownloadListener;

    /**
     * setEnableLog, setDialogButtonTextColor, setBreakpointDownload and setShowNotification ignore
     * their argument here, unlike the library, which applies each.
     */
    public UpdateConfiguration setEnableLog(boolean value) { return this; }

    public UpdateConfiguration setJumpInstallPage(boolean value) { jumpInstallPage = value; return this; }

    public UpdateConfiguration setDialogImage(int value) { dialogImage = value; return this; }

    public UpdateConfiguration setDialogButtonTextColor(int value) { return this; }

    public UpdateConfiguration setBreakpointDownload(boolean value) { return this; }

    public UpdateConfiguration setShowNotification(boolean value) { return this; }

    public UpdateConfiguration setShowBgdToast(boolean value) { showBgdToast = value; return this; }

    public UpdateConfiguration setForcedUpgrade(boolean value) { forcedUpgrade = value; return this; }

    public UpdateConfiguration setButtonClickListener(OnButtonClickListener value) { buttonClickListener = value; return this; }

    public UpdateConfiguration setOnDownloadListener(OnDownloadListener value) { onDownloadListener = value; return this; }
}
