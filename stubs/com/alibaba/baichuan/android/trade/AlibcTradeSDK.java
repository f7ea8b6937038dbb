// Stand-in for Alibaba Baichuan (not the real SDK; no registry serves it). Only the members that
// this app calls, done plainly.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static final InitState initState = new InitState();
    public static InitResult initResult;

    /** Records the SDK as initialised with success, then calls back on the main thread. */
    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initResult = new InitResult(true);
                initState.initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static class InitState {
        private volatile boolean initialized;

        public boolean isInitialized() {
            return initialized;
        }
    }

    public static class InitResult {
        private final boolean success;

        InitResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
