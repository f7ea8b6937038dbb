/*
 * Loads one fixed coupon URL through the Alibaba Baichuan trade SDK, at most once per process. The
 * load goes into a WebView created here that is not added to any layout. JavaScript is on, and the
 * SDK is asked for the H5 open type. Progress, page-finish and trade results are only logged, so
 * the caller never learns whether the load worked.
 */
package com.jalnotra.express.util;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public class PreLoadBaichuanUtil {
    /**
     * Process-wide flag. It is set before the load starts, so a load that fails is not tried again
     * until the process restarts.
     */
    private static boolean sHasLoaded = false;
    private static final String FAKE_URL = "https://uland.taobao.com/coupon/edetail?e=kZ3IGeB%2BVHA8Clx5mXPEKgvLmJVEkl1FYc%2FGn3%2BDHGD8SYqLPoGuo8jL%2BDOGgbEcoyN8yPPOoZo9qXiM1sWtxJQ5wfGz%2Fu%2BND5ANJBRa6DUiJE5gbG9aPHvlGh6jLO1J&traceId=0bb762d315126344628804488e&activityId=e7f662f9ffef4f8aa3955ed85856f7cd";
    private static final String TAG = "preload";

    /**
     * Only the first call in a process does any work; every later call returns at once.
     */
    public static void preloadCouponPageIfNecessary(Activity activity) {
        if (sHasLoaded) return;
        sHasLoaded = true;
        preloadCouponPage(activity, FAKE_URL);
    }

    private static void preloadCouponPage(Activity activity, String fakeUrl) {
        WebView webView = new WebView(activity);
        // JavaScript is enabled before the view is given to the SDK, which loads the page into
        // this view.
        webView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, "preload fake url onProgressChanged = " + newProgress);
            }
        };
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "preload fake url onPageFinished");
            }
        };
        AlibcBasePage alibcBasePage = new AlibcPage(fakeUrl);
        // The H5 open type goes with the WebView and the two clients that are passed to show
        // below.
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTradeCallback alibcTradeCallback = new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                Log.d(TAG, "success = " + alibcTradeResult);
            }

            @Override
            public void onFailure(int i, String s) {
                Log.d(TAG, "onFailure  i = " + i + "  s = " + s);
            }
        };
        // Passes the view, both clients, the page and the callback to the SDK. Both callbacks only
        // log, so the outcome goes no further.
        AlibcTrade.show(activity, webView, webViewClient, webChromeClient, alibcBasePage, alibcShowParams,
                null, null, alibcTradeCallback);
    }
}
