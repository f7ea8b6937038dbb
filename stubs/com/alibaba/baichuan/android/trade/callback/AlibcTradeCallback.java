// Stand-in for Alibaba Baichuan (not the real SDK; no registry serves it). Only the members that
// this app calls, done plainly.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(AlibcTradeResult result);

    void onFailure(int code, String msg);
}
