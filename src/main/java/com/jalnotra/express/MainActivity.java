/*
 * Hosts the React Native root component and, on the first creation in the process, starts
 * SplashActivity on top of it. Coupon-page preloading through PreLoadBaichuanUtil runs immediately
 * if AlibcTradeSDK already reports a successful init, and otherwise when a BaichuanReadyEvent
 * arrives. MobclickAgent is told about resume and pause.
 */
package com.jalnotra.express;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.jalnotra.express.event.BaichuanReadyEvent;
import com.jalnotra.express.util.PreLoadBaichuanUtil;
import com.facebook.react.ReactActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ReactActivity {
    /**
     * Static, so the splash shows once per process rather than once per activity instance; a
     * recreated MainActivity skips it.
     */
    public static boolean sHasShownSplash = false;

    @Override
    protected String getMainComponentName() {
        return "express_cross_platform";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSplashActivityIfNeeded();

        // Registered before the init check, so a BaichuanReadyEvent posted after this point still
        // reaches onBaichuanReady.
        EventBus.getDefault().register(this);

        if (AlibcTradeSDK.initState.isInitialized() && AlibcTradeSDK.initResult!=null
                && AlibcTradeSDK.initResult.isSuccess()){
            PreLoadBaichuanUtil.preloadCouponPageIfNecessary(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaichuanReady(BaichuanReadyEvent event){
        PreLoadBaichuanUtil.preloadCouponPageIfNecessary(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private boolean showSplashActivityIfNeeded(){
        if (sHasShownSplash){
            return false;
        }
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        sHasShownSplash = true;
        return true;
    }
}
