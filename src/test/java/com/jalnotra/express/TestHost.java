package com.jalnotra.express;

import com.facebook.react.ReactApplication;

import org.robolectric.RuntimeEnvironment;

/** What JS reaches: the module that the app's React host hands out. */
final class TestHost {
    static AndroidRNModule module() {
        return (AndroidRNModule) ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getNativeModule("AndroidRNModule");
    }
}
