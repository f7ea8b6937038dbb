// Stand-in for Alibaba Baichuan (not the real SDK; no registry serves it). Only the members that
// this app calls, done plainly.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    private final OpenType openType;
    private final boolean needClose;

    public AlibcShowParams(OpenType openType, boolean needClose) {
        this.openType = openType;
        this.needClose = needClose;
    }
}
