/*
 * Supplies React Native with a host whose only package is AndroidRNPackage, and starts the trade
 * SDK's asynchronous initialisation when the process starts. onCreate returns before that
 * initialisation ends; on success a BaichuanReadyEvent is posted on the default EventBus so that
 * subscribers can begin work that needs the SDK.
 */
package com.jalnotra.express;

import android.app.Application;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.jalnotra.express.event.BaichuanReadyEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created once per Application and returned by getReactNativeHost, so every caller shares this
     * host.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new AndroidRNPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new BaichuanReadyEvent());
            }

            // A failed initialisation posts nothing, so BaichuanReadyEvent subscribers never run
            // in that process.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
}
