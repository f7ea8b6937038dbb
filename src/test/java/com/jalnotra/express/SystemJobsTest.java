/*
 * Tests the module's system-facing methods and the splash, item page and upgrade flows against a
 * shadowed PackageManager, DownloadManager and main looper. Other programs are made visible by
 * registering activities with intent filters, and the intents the application starts show which
 * program a method chose. The upgrade path runs from startDownload, through the stored download
 * id, to a DOWNLOAD_COMPLETE broadcast and the install intent. A DownloadManager shadow that
 * reports no local file covers the unfinished case.
 */
package com.jalnotra.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Jobs 2, 10, 11 and 12: splash, item page, upgrade and the small system jobs. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest extends TestHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());


    /** Another program, as Android knows it: an activity of that package taking these intents. */
    private void install(String pkg, String action, String category, String scheme) {
        // The activity class is pkg + ".Main"; resolution then matches on the filter's action,
        // category and optional scheme.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // With no scheme, the filter matches only intents without data, as a launcher entry does.
        if (scheme != null) filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(component, filter);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** UpgradeManager keeps the first Application that it is given; each test has its own. */
    @Before
    public void forgetUpgradeManager() throws Exception {
        // sInstance is private static, so reflection is needed; setting it to null makes the next
        // use take this test's application.
        Field instance = UpgradeManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void splashPlacesTheMarketLogoAndClosesWhenIdleAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Expected sizes are dp values times density, truncated: 218 dp at density 1.5 gives 327
        // px.
        float density = app.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) splash.findViewById(R.id.market_logo).getLayoutParams();
        assertEquals((int) (218 * density), params.width);
        assertEquals((int) (44 * density), params.height);
        assertEquals((int) (48 * density), params.bottomMargin);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.center_logo).getVisibility());

        // At 1900 ms the splash is still up, and the further 100 ms to 2000 ms finishes it, which
        // times the close at two seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void itemPageOpensInTaobaoOrInTheWebPage() {
        // Without com.taobao.taobao installed, the item opens in WebTaobaoActivity at the detail
        // URL built from the id.
        module().GoToDetailPage("123", "pid");
        Intent web = started();
        assertEquals(WebTaobaoActivity.class.getName(), web.getComponent().getClassName());
        WebTaobaoActivity page = Robolectric.buildActivity(WebTaobaoActivity.class, web).setup().get();
        ShadowWebView webView = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=123", webView.getLastLoadedUrl());

        // Once that package is installed, the same call targets it and carries the same detail URL
        // as data.
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        packages.installPackage(taobao);
        module().GoToDetailPage("123", "pid");
        Intent app = started();
        assertEquals("com.taobao.taobao", app.getPackage());
        assertEquals("https://h5.m.taobao.com/awp/core/detail.htm?id=123", app.getDataString());
    }

    @Test
    public void webPageLoadsTheGivenUrlAndBackWalksItsHistory() {
        Intent intent = new Intent(app, WebTaobaoActivity.class).putExtra("extra_url", "https://detail.m.tmall.com/item.htm?id=9");
        WebTaobaoActivity page = Robolectric.buildActivity(WebTaobaoActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals("https://detail.m.tmall.com/item.htm?id=9", webView.getLastLoadedUrl());

        webView.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(page.isFinishing());
        webView.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void downloadedUpgradeIsInstalledThroughTheFileProvider() throws Exception {
        // The public storage directory is pointed at the shadow's external storage, so the
        // download destination is a real, writable path.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A null URL enqueues nothing.
        module().startDownload(null);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        module().startDownload("https://example.com/app/express-2.4.apk");
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // startDownload stores the enqueued id under DOWNLOAD_ID; the default -2 comes back only
        // if nothing was stored.
        long id = android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getLong(UpgradeManager.DOWNLOAD_ID, -2);
        // The file name is the URL's last path segment, placed in the public Downloads directory.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "express-2.4.apk");
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        // The shadow downloads nothing, so the file is created here and a local file exists when
        // completion is handled.
        assertTrue(apk.getParentFile().mkdirs() || apk.getParentFile().isDirectory());
        assertTrue(apk.createNewFile());

        // A completion for another id (id + 1) is ignored and starts no install.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent carries a content URI from the app's file provider under the download
        // path, with the package-archive MIME type.
        assertEquals("content://com.jalnotra.express.fileProvider/download/express-2.4.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** DownloadManager as it answers for a download that failed or is unfinished: no local file yet. */
    @Implements(DownloadManager.class)
    public static class UnfinishedDownloads extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // One row with a null COLUMN_LOCAL_URI, which is how this shadow reports a download
            // that has no local file.
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_LOCAL_URI});
            cursor.addRow(new Object[] {null});
            return cursor;
        }
    }

    @Test
    @Config(shadows = UnfinishedDownloads.class)
    public void unfinishedUpgradeIsNotInstalled() {
        module().startDownload("https://example.com/app/express-2.4.apk");
        long id = android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getLong(UpgradeManager.DOWNLOAD_ID, -2);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // Even a completion for the right id starts nothing when the query yields no local URI.
        assertNull(started());
    }

    @Test
    public void systemJobsReachTheOtherPrograms() {
        // Settings is registered with a launcher-style filter, so startSettings resolves to that
        // package.
        install("com.android.settings", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        module().startSettings();
        assertEquals("com.android.settings", started().getComponent().getPackageName());

        module().RateOnMarket(); // neither a market nor a browser
        assertNull(started());
        install("com.other.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");
        module().RateOnMarket();
        assertEquals("http://android.myapp.com/myapp/detail.htm?apkName=com.jalnotra.express", started().getDataString());
        install("com.market", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        module().RateOnMarket();
        assertEquals("market://details?id=com.jalnotra.express", started().getDataString());

        // With neither preferred package installed, the intent names no package and the system
        // chooses.
        module().goToUrlBySystemBrowser("http://example.com/");
        Intent choice = started();
        assertEquals("http://example.com/", choice.getDataString());
        assertNull(choice.getPackage());
        // With both packages present, the intent targets com.UCMobile.
        install("org.mozilla.firefox", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");
        install("com.UCMobile", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http");
        module().goToUrlBySystemBrowser("http://example.com/");
        assertEquals("com.UCMobile", started().getPackage());

        // A plain-text share is ACTION_SEND with type text/plain and the text in EXTRA_TEXT.
        module().shareTextByNative("hi");
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
