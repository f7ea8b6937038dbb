/*
 * Opens a Taobao page in this activity's WebView through the Alibc trade SDK. The intent can give
 * either a URL or an item id. onCreate prefers the URL and falls back to an item detail page. Both
 * paths use H5 mode, and the back key walks the WebView history before closing the activity.
 */
package com.jalnotra.express;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public class WebTaobaoActivity extends AppCompatActivity {

    public static final String TAG = "WTA";

    /**
     * Intent extra keys. EXTRA_URL takes priority over EXTRA_ITEM_ID.
     */
    public static final String EXTRA_URL = "extra_url",
            EXTRA_ITEM_ID = "extra_item_id",
            EXTRA_PID = "extra_pid";

    protected WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_taobao_layout);
        webView = findViewById(R.id.webview);

        String targetUrl = getTargetUrl();
        String itemId = getItemId();

        // TextUtils.isEmpty treats both a missing extra (null) and "" as empty, so either one
        // selects the item id path.
        if (TextUtils.isEmpty(targetUrl)) {
            startWebViewByItemId(itemId);
        } else {
            startWebViewByUrl(targetUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private String getTargetUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    private String getItemId() {
        return getIntent().getStringExtra(EXTRA_ITEM_ID);
    }

    private String getPid() {
        return getIntent().getStringExtra(EXTRA_PID);
    }

    private void startWebViewByUrl(String url) {
        AlibcBasePage alibcBasePage = new AlibcPage(url);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);

        // The callbacks only log the result or the failure code and message under TAG.
        AlibcTradeCallback alibcTradeCallback = new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                Log.d(TAG, "success = " + tradeResult);
            }

            @Override
            public void onFailure(int i, String s) {
                Log.d(TAG, "onFailure  i = " + i + "  s = " + s);
            }
        };
        // The page renders inside webView instead of opening a separate screen.
        AlibcTrade.show(this, webView, null, null, alibcBasePage, alibcShowParams,
                null, null, alibcTradeCallback);
    }

    private void startWebViewByItemId(String itemId) {
        // An AlibcDetailPage is built from the item id; that callback ignores both success and
        // failure.
        AlibcBasePage alibcBasePage = new AlibcDetailPage(itemId);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTradeCallback alibcTradeCallback = new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        };

        AlibcTrade.show(this, webView, null, null, alibcBasePage, alibcShowParams,
                null, null, alibcTradeCallback);
    }
}
