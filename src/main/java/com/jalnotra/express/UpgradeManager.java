/*
 * Downloads an update APK through the system DownloadManager and later opens the system installer
 * for it. startDownload enqueues the request and saves the download id in default shared
 * preferences. When the download finishes, UpgradeReceiver compares the completed id with the
 * saved one and calls startToInstall. startToInstall looks up the file's local URI with
 * getDownloadPathById and starts an ACTION_VIEW intent. The single instance keeps the Context it
 * was first created with.
 */
package com.jalnotra.express;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UpgradeManager {

    public static final String DOWNLOAD_ID = "download_id";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UpgradeManager sInstance = null;
    private Context mContext;
    private SharedPreferences mSP;

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static UpgradeManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeManager(context);
                }
            }
        }
        return sInstance;
    }

    private UpgradeManager(Context context) {
        mContext = context;
        mSP = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void startDownload(String apkUrl) {
        if (apkUrl != null) {
            startDownloadFile(apkUrl);
        }
    }

    private void startDownloadFile(String apkUrl) {
        DownloadManager downloadManager =
                (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File downloadFile = new File(downloadDir.getAbsolutePath() + "/" + apkName);
        request.setDestinationUri(Uri.fromFile(downloadFile));
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(apkName);
        long id = downloadManager.enqueue(request);
        // Only the latest id is kept, so a new download replaces the one the receiver will
        // install.
        mSP.edit().putLong(DOWNLOAD_ID, id).apply();
    }

    public void startToInstall(long downId) {
        String apkUri = getDownloadPathById(mContext, downId);
        // Returns early when the download row has no local URI.
        if (apkUri == null) {
            return;
        }
        File file = new File(Uri.parse(apkUri).getPath());
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns the COLUMN_LOCAL_URI string of the download's row, or "" when no row matches the id.
     */
    public String getDownloadPathById(Context context, long fileId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(fileId);
        Cursor cursor = manager.query(query);
        String requestFilePath = "";
        if (cursor.moveToFirst()) {
            requestFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        }
        cursor.close();
        return requestFilePath;
    }
}
