/*
 * Shows a coupon page in a WebView through AlibcTrade, checks with injected JavaScript whether the
 * coupon is still usable, and settles the promise that AndroidRNModule left in sPromise. The
 * coupon data comes either from the launch intent or, in waiting mode, from a later
 * DataReadyEvent, and both paths end in loadUrl. loadUrl arms a ten-second reconnect timer, which
 * has no effect once the coupon page has finished loading. The injected script calls back through
 * the callback interface, either revealing the page or reporting the coupon invalid. Following an
 * item-detail link claims the coupon on the server, opens the item, and finishes this screen when
 * it stops.
 */
package com.jalnotra.express;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.jalnotra.express.event.DataReadyEvent;
import com.jalnotra.express.event.GetCouponPageCloseEvent;
import com.jalnotra.express.event.ReconnectEvent;
import com.jalnotra.express.network.Api;
import com.jalnotra.express.network.reqwrapper.CouponInvalidRequest;
import com.jalnotra.express.network.reqwrapper.ReceiveCouponRequest;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCouponActivity extends AppCompatActivity {
    public static final String EXTRA_ITEM_URL = "extra_item_url";
    public static final String EXTRA_ITEM_DISCOUNT_PRICE = "extra_discount_price";
    public static final String EXTRA_COUPON_ID = "extra_coupon_id";
    public static final String EXTRA_TOKEN = "extra_token";
    public static final String EXTRA_WAIT = "extra_waiting";

    /**
     * Delay in milliseconds (10 × 1000, so ten seconds) between each loadUrl and the
     * ReconnectEvent it schedules.
     */
    public static final int WAITING_RECONNECT_TIME = 1000 * 10;

    /**
     * AndroidRNModule stores the caller's promise here before starting this activity. Every path
     * that settles it sets it back to null, so later paths see null and skip it.
     */
    public static Promise sPromise;

    /**
     * Injected once the coupon page has finished loading, and reports through the callback
     * interface. Any of the first three page markers means the coupon is unusable. A sale element
     * sends its text, with the currency sign stripped, to checkPrice. A page with none of these
     * counts as available.
     */
    private static final String CHECK_AVAILABLE_JS = "function checkIfOk(){\n" +
            "\n" +
            "    var notAvailableDialog = document.getElementsByClassName(\"atom-dialog-wrap\");\n" +
            "    if (notAvailableDialog.length > 0){\n" +
            "        callback.onCouponNotAvailable();\n" +
            "        return;\n" +
            "    }\n" +
            "\n" +
            "    var expired = document.getElementsByClassName(\"coupons-container-no\");\n" +
            "    if (expired.length > 0) {\n" +
            "        callback.onCouponNotAvailable();\n" +
            "        return;\n" +
            "    }\n" +
            "\n" +
            "    var manjian = document.getElementsByClassName(\"dis-man\");\n" +
            "    if (manjian.length > 0) {\n" +
            "        callback.onCouponNotAvailable();\n" +
            "        return;\n" +
            "    }\n" +
            "\n" +
            "    var discountPrice = document.getElementsByClassName(\"sale\");\n" +
            "    if (discountPrice.length > 0){\n" +
            "        var price = discountPrice[0].innerText.replace(\"¥\",\"\");\n" +
            "        callback.checkPrice(price);\n" +
            "        return;\n" +
            "    }\n" +
            "\n" +
            "    callback.onCouponAvailable();\n" +
            "}\n" +
            "checkIfOk();";

    /**
     * Injected after the coupon is judged usable. It strips the href from the first item-detail
     * element and removes the first link and recommend elements; only the first match of each
     * class is touched.
     */
    private static final String DELETE_LINK_JS = "function deleteLink(){\n" +
            "    var detailList = document.getElementsByClassName(\"item-detail\");\n" +
            "    if (detailList.length > 0){\n" +
            "        detailList[0].removeAttribute(\"href\");\n" +
            "    }\n" +
            "\n" +
            "    var linkList = document.getElementsByClassName(\"link\");\n" +
            "    if (linkList.length > 0) {\n" +
            "        linkList[0].remove();\n" +
            "    }\n" +
            "\n" +
            "    var recommendList = document.getElementsByClassName(\"recommend\");\n" +
            "    if (recommendList.length > 0) {\n" +
            "        recommendList[0].remove();\n" +
            "    }\n" +
            "}\n" +
            "deleteLink();\n";

    private String couponUrl;
    private Double discountPrice;
    private int couponId;

    protected WebView webView;

    /**
     * Set when an item-detail link has been opened; onStop then finishes this activity once the
     * item view covers it.
     */
    private boolean onStopFinishThisActivity = false;
    /**
     * Becomes true the first time the coupon page finishes and is never reset, so the reconnect
     * overlay can only appear before that.
     */
    private boolean hasFinishedLoadingCouponPage = false;
    protected Handler postHandler;
    /**
     * Kept as one field so onDestroy can remove exactly this pending callback from postHandler.
     */
    protected Runnable reconnectEventPost = () ->
            EventBus.getDefault().post(new ReconnectEvent());

    private String token;

    protected View overlay;
    protected View overlayWaiting;
    protected View overlayReconnect;
    protected View failDialog;

    /**
     * Set when the reconnect path stops a load, so that an onPageFinished still arriving for the
     * stopped load is not treated as a real finish.
     */
    private boolean ignoreNextFinishCallback = false;

    /**
     * Written on the UI thread but read by the JavaScript bridge methods, which run on another
     * thread, hence volatile. It is true only between the coupon page finishing and the next page
     * start, so bridge calls from any other page are ignored.
     */
    private volatile boolean couponPageShown = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_coupon_layout);
        // Created on the main thread, so reconnect posts run on the main looper.
        postHandler = new Handler();
        webView = findViewById(R.id.webview);
        overlay = findViewById(R.id.get_coupon_overlay);
        overlayWaiting = findViewById(R.id.get_coupon_overlay_waiting);
        overlayReconnect = findViewById(R.id.get_coupon_overlay_reconnect);
        failDialog = findViewById(R.id.get_coupon_fail);

        setupViews();
        // In waiting mode nothing loads yet; the fields are filled later by onDataReceived.
        boolean wait = getIntent().getBooleanExtra(EXTRA_WAIT, false);
        if (!wait) {
            extractExtraFromIntent();
            loadUrl();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Removes a pending reconnect post so no ReconnectEvent is scheduled past this screen's
        // lifetime.
        postHandler.removeCallbacks(reconnectEventPost);
        super.onDestroy();
    }

    private void extractExtraFromIntent(){
        couponUrl = getIntent().getStringExtra(EXTRA_ITEM_URL);
        // Missing extras default to 0 for both price and id.
        discountPrice = getIntent().getDoubleExtra(EXTRA_ITEM_DISCOUNT_PRICE,0);
        couponId = getIntent().getIntExtra(EXTRA_COUPON_ID, 0);

        token = getIntent().getStringExtra(EXTRA_TOKEN);
        // The token is handed to Api before any coupon request is made from this screen.
        Api.setToken(token);
    }

    private void extractExtraFromReadableMap(DataReadyEvent event){
        ReadableMap data = event.getData();

        couponUrl = data.getString("url");
        // Same fields as extractExtraFromIntent, read from the map that AndroidRNModule received
        // from JavaScript.
        discountPrice = data.getDouble("discount_price");
        couponId = data.getInt("id");

        token = data.getString("token");
        Api.setToken(token);
    }

    private void waitForRetry(){
        // Each call adds another pending post and never removes earlier ones, so every loadUrl
        // produces its own ReconnectEvent.
        postHandler.postDelayed(reconnectEventPost, WAITING_RECONNECT_TIME);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceived(DataReadyEvent event){
        extractExtraFromReadableMap(event);
        loadUrl();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageNeedClose(GetCouponPageCloseEvent event){
        // Finishes first, then rejects the stored promise if one is still present and clears it.
        finish();
        if (sPromise!=null){
            sPromise.reject(new RuntimeException("not enough point"));
            sPromise = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedToRetry(ReconnectEvent event){
        Log.d("dang",  "onNeedRetry");
        // Acts only while the coupon page has never finished. It stops the load, swaps the waiting
        // overlay for the reconnect overlay, and makes a tap call loadUrl again, which also arms a
        // fresh ten-second timer.
        if (!hasFinishedLoadingCouponPage){
            webView.stopLoading();
            ignoreNextFinishCallback = true;
            overlayWaiting.setVisibility(View.INVISIBLE);
            overlayReconnect.setVisibility(View.VISIBLE);
            overlayReconnect.setOnClickListener(v -> {
                loadUrl();
                overlayWaiting.setVisibility(View.VISIBLE);
                overlayReconnect.setVisibility(View.INVISIBLE);
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first. Only when there is none does the screen close and
        // reject the pending promise as cancelled.
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
            if (sPromise!=null){
                sPromise.reject(new RuntimeException("use canceled"));
                sPromise = null;
            }
        }
    }

    /**
     * Same cancel result as a back press with no history, but it closes immediately without
     * walking the WebView history.
     */
    public void onBackArrowPressed(View v){
        finish();
        if (sPromise!=null){
            sPromise.reject(new RuntimeException("use canceled"));
            sPromise = null;
        }
    }

    /**
     * Closes without touching sPromise; when the fail dialog is shown, the couponInvalid callback
     * settles the promise instead.
     */
    public void iknow(View v){
        finish();
    }

    private void setupViews(){
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // callback, which CHECK_AVAILABLE_JS uses.
        webView.addJavascriptInterface(this,"callback");

        //block touch events
        overlay.setOnClickListener((v) -> {});
        // Touch blocking stays in effect until enableCoupon sets the overlay to GONE.
        overlay.setOnLongClickListener( v-> false);
    }

    @JavascriptInterface
    public void onCouponNotAvailable(){
        // Bridge calls arriving after navigation has left the coupon page are dropped here.
        if (!couponPageShown){
            return;
        }
        disableCoupon();
    }

    @JavascriptInterface
    public void checkPrice(String discountPriceString){
        if (!couponPageShown){
            return;
        }
        Log.d("dang", "checkPrice price = " + discountPriceString);
        try{
            // Compares as Double objects, so the match is exact. A page text of 29.90 parses to
            // 29.9 and enables the coupon when discountPrice is 29.9, while 30 against 29.9
            // disables it.
            Double priceFromPage = Double.parseDouble(discountPriceString);
            if (priceFromPage.equals(discountPrice)){
                enableCoupon();
            } else {
                disableCoupon();
            }
        } catch (NumberFormatException | NullPointerException e){
            enableCoupon();
        }
    }

    @JavascriptInterface
    public void onCouponAvailable(){
        if (!couponPageShown){
            return;
        }
        enableCoupon();
    }

    private void disableCoupon(){
        // The UI change is posted to the UI thread because this method is reached from the
        // JavaScript bridge thread.
        runOnUiThread(()-> failDialog.setVisibility(View.VISIBLE));

        CouponInvalidRequest request = new CouponInvalidRequest(couponId);
        // Both callbacks reject in the same way, so the JavaScript result does not depend on the
        // outcome of the couponInvalid request.
        Api.get().couponInvalid(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (sPromise!=null){
                    sPromise.reject(new RuntimeException("coupon not valid"));
                    sPromise = null;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (sPromise!=null){
                    sPromise.reject(new RuntimeException("coupon not valid"));
                    sPromise = null;
                }
            }
        });
    }

    private void enableCoupon(){
        runOnUiThread(()-> {
            overlay.setVisibility(View.GONE);
            // With the overlay gone the page becomes usable, and DELETE_LINK_JS trims its links.
            // Taps on item-detail URLs are then handled by shouldOverrideUrlLoading.
            webView.loadUrl("javascript:" + DELETE_LINK_JS);
        });
    }

    private void loadUrl(){
        // Arms the reconnect timer before loading; only a coupon page that has finished makes the
        // resulting event a no-op.
        waitForRetry();
        // Cleared so that a load restarted from the reconnect overlay is not skipped because of a
        // flag left by the stopped load.
        ignoreNextFinishCallback = false;

        WebViewClient client = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("dang", "shouldOverrideUrlLoading url = " + url);
                // tbopen links are swallowed without loading
                boolean result = true;
                // Other URLs return false and load in the WebView, unless they are item-detail
                // pages. Those are taken over: the coupon is claimed, the item opens outside this
                // WebView, and this screen is marked to finish on stop.
                if (!isTbOpen(url)){
                    if (isDetailPage(url)){
                        ReceiveCouponRequest request = new ReceiveCouponRequest(couponId);
                        // Retrofit calls onResponse for any HTTP reply, including error codes, so
                        // those also resolve the promise with null; only a transport failure
                        // rejects it.
                        Api.get().receiveCoupon(request).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (sPromise!=null){
                                    sPromise.resolve(null);
                                    sPromise = null;
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                if (sPromise!=null){
                                    sPromise.reject(t);
                                    sPromise = null;
                                }
                            }
                        });
                        GoToTaoBaoPageWithUrl(GetCouponActivity.this,url);
                        // Set after the item view is started; onStop sees it once the new screen
                        // covers this one.
                        onStopFinishThisActivity = true;
                    } else {
                        result = false;
                    }
                }

                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("dang", "onPageStarted url = " + url);
                // Any new navigation clears the coupon state, so late bridge callbacks from the
                // previous page are dropped.
                couponPageShown = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("dang", "onPageFinished url = " + url);
                // Consumes the single finish that can follow a reconnect stopLoading.
                if (ignoreNextFinishCallback){
                    ignoreNextFinishCallback = false;
                    return;
                }

                // Only the coupon host and path count; other pages finishing leave couponPageShown
                // false.
                if (isCouponPage(url)){
                    hasFinishedLoadingCouponPage = true;
                    couponPageShown = true;

                    // Runs the availability check in the page, whose results come back through the
                    // bridge methods above.
                    webView.loadUrl("javascript:" + CHECK_AVAILABLE_JS);
                }
            }
        };

        AlibcBasePage page = new AlibcPage(couponUrl);

        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);

        // Trade results are only logged; the promise is settled by the coupon checks and the
        // receiveCoupon callbacks, not here.
        AlibcTrade.show(this,webView,client,null,page,showParams,null,null, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                Log.d("dang", "success = " + alibcTradeResult);
            }

            @Override
            public void onFailure(int i, String s) {
                Log.d("dang", "onFailure  i = " + i + "  s = " + s );
            }
        });
    }

    private boolean isTbOpen(String url){
        // Plain prefix test on the raw string, so any URL beginning with tbopen matches.
        return url.startsWith("tbopen");
    }

    private boolean isDetailPage(String url){
        Uri uri = Uri.parse(url);

        // Matches exactly two host and path pairs; query strings play no part because only host
        // and path are compared.
        return ("h5.m.taobao.com".equals(uri.getHost()) && "/awp/core/detail.htm".equals(uri.getPath()))
                || "detail.m.tmall.com".equals(uri.getHost()) && "/item.htm".equals(uri.getPath());
    }

    private boolean isCouponPage(String url){
        Uri uri = Uri.parse(url);

        // Exact host and path match; other paths on the same host are not treated as coupon pages.
        return "uland.taobao.com".equals(uri.getHost()) && "/coupon/edetail".equals(uri.getPath());
    }

    public boolean isTaoBaoInstalled() {
        try {
            getPackageManager().getPackageInfo("com.taobao.taobao", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void GoToTaoBaoPageWithUrl(Activity context, String url){
        // Opens the item natively through AlibcTrade when the package checked by isTaoBaoInstalled
        // is present. Otherwise it opens WebTaobaoActivity with the URL under the extra_url key.
        if (isTaoBaoInstalled()){
            AlibcBasePage page = new AlibcPage(url);
            AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);

            AlibcTrade.show (context, page, showParams, null, null, new AlibcTradeCallback(){
                @Override
                public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                }

                @Override
                public void onFailure(int i, String s) {
                }
            });
        } else {
            Intent intent = new Intent(context,WebTaobaoActivity.class);
            intent.putExtra("extra_url",url);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs once the item screen started from shouldOverrideUrlLoading covers this one, so the
        // coupon screen closes behind it.
        if (onStopFinishThisActivity){
            finish();
        }
    }
}
