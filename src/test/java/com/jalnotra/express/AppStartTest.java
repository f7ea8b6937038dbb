/*
 * Launches MainActivity twice in one process and checks the start work that runs once per process.
 * The first launch starts SplashActivity, leaves the trade SDK initialised and loads exactly one
 * coupon page in some WebView; the second launch starts nothing and loads no further coupon page.
 * A WebView shadow records every loaded URL in a static list. That list and the static flags of
 * MainActivity and PreLoadBaichuanUtil outlive a single activity, so the test resets all three
 * first. It then reads the native module's constants through TestHost.module().
 */
package com.jalnotra.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.jalnotra.express.util.PreLoadBaichuanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app as Android starts it: MainApplication, then the launcher MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.RecordingWebView.class)
public class AppStartTest {

    /** Remembers every URL that any WebView loads, the offscreen preload one included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * It is static, so URLs from WebViews created anywhere in the process land in one list,
         * and it keeps its contents across tests until cleared.
         */
        static final List<String> LOADED = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The stock shadow runs first, so getLastLoadedUrl and the other shadow queries still
            // work.
            super.loadUrl(url);
            LOADED.add(url);
        }
    }

    private static int couponPagesLoaded() {
        int n = 0;
        for (String url : RecordingWebView.LOADED) {
            if (url.startsWith("https://uland.taobao.com/coupon/edetail?")) n++;
        }
        return n;
    }

    @Test
    public void launcherShowsSplashOncePreloadsCouponPageAndHostsTheModule() throws Exception {
        // Both once-per-process flags are reset. sHasLoaded is private, so it is cleared by
        // reflection; otherwise an earlier test in the same JVM could suppress the splash or the
        // preload.
        MainActivity.sHasShownSplash = false;
        Field preloaded = PreLoadBaichuanUtil.class.getDeclaredField("sHasLoaded");
        preloaded.setAccessible(true);
        preloaded.set(null, false);
        RecordingWebView.LOADED.clear();

        // setup() drives the activity through create, start and resume, which is where the splash
        // start and the preload are expected to happen.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Intent splash = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(AlibcTradeSDK.initState.isInitialized());
        assertEquals(1, couponPagesLoaded());

        // Once per process: no second splash, no second preload.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // A null next-started intent shows that the second activity launched no splash.
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        assertEquals(1, couponPagesLoaded());

        // The constants are read through the application's React host, so they are the values the
        // module hands to JS.
        Map<String, Object> constants = TestHost.module().getConstants();
        assertEquals("55", constants.get("versionCode"));
        assertEquals("2.3.2", constants.get("versionName"));
        assertEquals("TUtUX1hN", constants.get("channel"));
        second.pause().stop().destroy();
        first.pause().stop().destroy();
    }
}
