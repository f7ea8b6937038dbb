// Stand-in for Alibaba Baichuan (not the real SDK; no registry serves it). Only the members that
// this app calls, done plainly.
package com.alibaba.baichuan.android.trade.model;

/** How a page is shown; the stand-in tells H5 from Native by which AlibcTrade.show is called. */
public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean needClose) {
    }
}
