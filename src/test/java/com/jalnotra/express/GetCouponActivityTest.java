/*
 * Drives GetCouponActivity through the AndroidRNModule methods that JS calls, with a MockWebServer
 * receiving the API calls. Each test asks the module to open the page and builds the activity from
 * the intent that MainActivity started. It then plays the web page's part by firing WebViewClient
 * callbacks and calling the activity's page-facing methods: checkPrice, onCouponAvailable and
 * onCouponNotAvailable. Results are read from overlay visibility, loaded URLs, the requests the
 * server recorded, the activities started and how the PromiseImpl passed in settles.
 */
package com.jalnotra.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.jalnotra.express.network.Api;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** Jobs 7, 8 and 9: the coupon page, from the module methods that JS calls. */
@RunWith(RobolectricTestRunner.class)
public class GetCouponActivityTest extends TestHost {
    /**
     * One server is shared by the whole class and started once, so its response queue and recorded
     * requests span tests; each test that expects a call enqueues its own response.
     */
    private static final MockWebServer SERVER = new MockWebServer();
    private static final String COUPON = "https://uland.taobao.com/coupon/edetail?e=abc";
    private static final String ITEM = "https://h5.m.taobao.com/awp/core/detail.htm?id=7";

    static {
        // A failed start is rethrown unchecked, so class initialisation fails at once. Otherwise
        // the server's root URL is published as express.api.address before the first test runs.
        try {
            SERVER.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("express.api.address", SERVER.url("/").toString());
    }

    /**
     * Set by open() and destroyed after each test by closePage; it stays null if a test never
     * opened a page.
     */
    private ActivityController<GetCouponActivity> page;
    private final PromiseImpl promise = new PromiseImpl();

    @After
    public void closePage() {
        if (page != null) page.pause().stop().destroy();
    }

    /**
     * Coupon data as JS sends it. discount_price 9.9 is what checkPrice is compared against ("9.9"
     * is accepted, "19.9" refused), id 42 becomes coupon_id in request bodies, and token becomes
     * the X-Token header.
     */
    private static WritableMap coupon(String url) {
        WritableMap map = Arguments.createMap();
        map.putString("url", url);
        map.putDouble("discount_price", 9.9);
        map.putInt("id", 42);
        map.putString("token", "tok");
        return map;
    }

    /** JS asks for the coupon page of COUPON. */
    private GetCouponActivity openCoupon() {
        module().startGetCouponActivity(coupon(COUPON), promise);
        return open();
    }

    private GetCouponActivity open() {
        // The module starts the page from MainActivity, so its intent is read from that activity's
        // shadow.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        page = Robolectric.buildActivity(GetCouponActivity.class, intent).setup();
        return page.get();
    }

    private ShadowWebView web() {
        return shadowOf((WebView) page.get().findViewById(R.id.webview));
    }

    /** The page tells the WebViewClient that the coupon page has loaded. */
    private void finishLoading() {
        WebView webView = page.get().findViewById(R.id.webview);
        // Both callbacks fire with the coupon URL, in the order a real load produces them.
        web().getWebViewClient().onPageStarted(webView, COUPON, null);
        web().getWebViewClient().onPageFinished(webView, COUPON);
    }

    /** Checks the next request that reached the server. */
    private static void request(String path, String token) throws InterruptedException {
        // The request is sent off the test thread, so the wait is up to five seconds. A null
        // result, meaning no request arrived, fails at getPath.
        RecordedRequest request = SERVER.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/" + path, request.getPath());
        assertEquals("POST", request.getMethod());
        assertEquals(token, request.getHeader("X-Token"));
        assertEquals("55", request.getHeader("X-Version-Code"));
        // Both endpoints carry the same body, built from the id 42 in coupon().
        assertEquals("{\"coupon_id\":42}", request.getBody().readUtf8());
    }

    @Test
    public void acceptedCouponIsReceivedAndOpensTheItem() throws Exception {
        // One empty 200 response, for the receive_coupon call this test expects.
        SERVER.enqueue(new MockResponse());
        GetCouponActivity activity = openCoupon();
        assertEquals(COUPON, web().getLastLoadedUrl());

        finishLoading();
        // After the load finishes, the activity injects a checkIfOk script through loadUrl, and
        // the test answers for the script by calling checkPrice.
        assertTrue(web().getLastLoadedUrl().startsWith("javascript:function checkIfOk()"));
        // "9.9" equals the discount_price in coupon(), so the coupon is accepted: the overlay
        // hides and a deleteLink script is injected.
        activity.checkPrice("9.9");
        assertEquals(View.GONE, activity.findViewById(R.id.get_coupon_overlay).getVisibility());
        assertTrue(web().getLastLoadedUrl().startsWith("javascript:function deleteLink()"));

        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = web().getWebViewClient();
        // tbopen links are swallowed and other uland pages load in place, and neither starts an
        // activity; the item URL is intercepted and triggers receive_coupon.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tbopen://m.taobao.com/x"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://uland.taobao.com/other"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, ITEM));

        request("receive_coupon", "tok");
        // await pumps the main looper because the answer arrives on another thread; a null error
        // then means the promise was resolved.
        assertTrue(await(promise).isSettled());
        assertNull(promise.getError());
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebTaobaoActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(ITEM, item.getStringExtra("extra_url"));
        // Stopping the page after it has opened the item ends it.
        page.pause().stop();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCouponShowsTheFailBoxAndIsDisabled() throws Exception {
        // The response for the disable_coupon call that a refused price triggers.
        SERVER.enqueue(new MockResponse());
        GetCouponActivity activity = openCoupon();
        View fail = activity.findViewById(R.id.get_coupon_fail);

        activity.onCouponNotAvailable(); // before the coupon page is shown: ignored
        assertEquals(View.GONE, fail.getVisibility());

        finishLoading();
        // "19.9" differs from the 9.9 discount, so the fail box shows, disable_coupon is posted
        // and the promise is rejected.
        activity.checkPrice("19.9");
        assertEquals(View.VISIBLE, fail.getVisibility());
        request("disable_coupon", "tok");
        assertEquals("coupon not valid", await(promise).getError().getMessage());

        ((ViewGroup) ((ViewGroup) fail).getChildAt(0)).getChildAt(1).performClick(); // "iknow"
        // The fail box's button ends the page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAnswersDecideTheCoupon() {
        // No response is enqueued, because neither answer here reaches the server and the promise
        // must stay pending.
        GetCouponActivity activity = openCoupon();
        finishLoading();
        View overlay = activity.findViewById(R.id.get_coupon_overlay);

        activity.checkPrice("no price"); // not a number: the coupon is enabled
        assertEquals(View.GONE, overlay.getVisibility());
        // The overlay is shown again by hand so that onCouponAvailable's own hiding can be seen.
        overlay.setVisibility(View.VISIBLE);
        activity.onCouponAvailable();
        assertEquals(View.GONE, overlay.getVisibility());
        // Enabling the coupon alone settles nothing.
        assertFalse(promise.isSettled());
    }

    @Test
    public void waitingPageLoadsDataWhenItArrivesAndClosesLater() {
        // The page opens without a coupon, so nothing loads until data arrives.
        module().startGetCouponWithoutUrl(promise);
        GetCouponActivity activity = open();
        assertNull(web().getLastLoadedUrl());

        // The delay is counted on the main looper: at 499 ms nothing has loaded, and at 500 ms the
        // coupon URL loads and the coupon's token is stored in Api.
        module().sendDataToPageWaitingForUrlDelayed(coupon(COUPON), 500);
        shadowOf(Looper.getMainLooper()).idleFor(499, TimeUnit.MILLISECONDS);
        assertNull(web().getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(COUPON, web().getLastLoadedUrl());
        assertEquals("tok", Api.getToken());

        // Closing the waiting page finishes it and rejects with "not enough point"; the second of
        // idling lets the posted close run.
        module().closePageWaitingUrl();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertEquals("not enough point", promise.getError().getMessage());
    }

    @Test
    public void slowPageOffersReconnectAndBackLeaves() {
        GetCouponActivity activity = openCoupon();
        View waiting = activity.findViewById(R.id.get_coupon_overlay_waiting);
        View reconnect = activity.findViewById(R.id.get_coupon_overlay_reconnect);

        // Ten seconds without a finished load swaps the waiting overlay for the reconnect one.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        assertEquals(View.INVISIBLE, waiting.getVisibility());
        ((WebView) activity.findViewById(R.id.webview)).loadUrl("about:blank");
        // The WebView is first moved to about:blank, so a COUPON load after the tap can only come
        // from reconnect.
        reconnect.performClick();
        assertEquals(COUPON, web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, waiting.getVisibility());
        assertEquals(View.INVISIBLE, reconnect.getVisibility());

        finishLoading(); // loaded in time: no reconnect offered
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, reconnect.getVisibility());

        // Back walks WebView history while it can go back; otherwise it leaves and rejects the
        // promise with "use canceled".
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("use canceled", promise.getError().getMessage());
    }

    @Test
    public void backArrowLeavesAndCancels() {
        GetCouponActivity activity = openCoupon();
        // The back arrow is found by layout position: the first child of the WebView's
        // grandparent.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.webview).getParent().getParent();
        root.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("use canceled", promise.getError().getMessage());
    }
}
