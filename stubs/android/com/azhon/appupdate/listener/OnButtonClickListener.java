// Stand-in for the app-update library's dialog button listener: the update button is 0, the cancel button 1.
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    void onButtonClick(int id);
}
