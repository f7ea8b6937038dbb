// Stand-in for Alibaba Baichuan (not the real SDK; no registry serves it). Only the members that
// this app calls, done plainly.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
