/*
 * The base for tests that call AndroidRNModule the way JS does. Before each test it launches
 * MainActivity and clears the intents recorded so far; after each test it destroys that activity.
 * The module comes from the application's own ReactNativeHost, and await() polls a PromiseImpl
 * while the main looper runs.
 */
package com.jalnotra.express;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.PromiseImpl;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What JS reaches: the module that the app's React host hands out, with MainActivity current. */
abstract class TestHost {
    /**
     * Subclasses read the intents MainActivity starts from it, and close() destroys it.
     */
    protected ActivityController<MainActivity> main;

    /** Launches MainActivity and forgets what it started (the splash). */
    @Before
    public void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void close() {
        main.pause().stop().destroy();
    }

    static AndroidRNModule module() {
        // The casts assume the application is a ReactApplication and that the name
        // "AndroidRNModule" resolves to that class.
        return (AndroidRNModule) ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getNativeModule("AndroidRNModule");
    }

    /** Runs the main looper until the promise is settled (answers come on OkHttp's threads). */
    static PromiseImpl await(PromiseImpl promise) throws InterruptedException {
        // Stops after 500 rounds of 10 ms, about five seconds, and returns the promise still
        // unsettled so the caller's assertion fails.
        for (int i = 0; i < 500 && !promise.isSettled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return promise;
    }
}
