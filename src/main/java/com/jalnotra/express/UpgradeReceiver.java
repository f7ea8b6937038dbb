/*
 * Listens for DownloadManager completion broadcasts and starts installing the APK only when the
 * finished download is the one UpgradeManager saved.
 */
package com.jalnotra.express;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            onApkDownloadOver(context, intent);
        }
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
        }
    }

    private void onApkDownloadOver(Context context, Intent intent) {
        // The defaults differ (-2 and -1), so a missing preference and a missing extra never match
        // each other.
        long savedDownId = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(UpgradeManager.DOWNLOAD_ID, -2);
        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (savedDownId == downId) {
            UpgradeManager.getInstance(context).startToInstall(downId);
        }
    }
}
