/*
 * Helpers that check whether Taobao is installed, open an item detail page, Base64-encode UTF-8
 * text, and convert dp or sp to pixels. GoToDetailPage branches on isTaoBaoInstalled: if Taobao is
 * installed it goes through the Baichuan SDK with the native open type, otherwise it opens
 * WebTaobaoActivity. ShareUtils uses the dp conversion to place text on its poster.
 */
package com.jalnotra.express.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.jalnotra.express.WebTaobaoActivity;

public class Utils {
    public static boolean isTaoBaoInstalled(Context context) {
        boolean hasInstalled = false;
        PackageManager pm = context.getPackageManager();
        try {
            // Only checks presence. getPackageInfo throws NameNotFoundException when the package
            // is absent, which leaves the result false.
            pm.getPackageInfo("com.taobao.taobao", 0);
            hasInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hasInstalled;
    }

    /**
     * With Taobao installed, the item opens as a native detail page and the trade result is
     * ignored; otherwise WebTaobaoActivity gets itemId under "extra_item_id".
     */
    public static void GoToDetailPage(Activity activity,String itemId,String pid) {
        if(Utils.isTaoBaoInstalled(activity)){
            AlibcBasePage alibcBasePage = new AlibcDetailPage(itemId);
            AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
            AlibcTradeCallback alibcTradeCallback = new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {

                }

                @Override
                public void onFailure(int i, String s) {

                }
            };
            AlibcTrade.show(activity, alibcBasePage, showParams, null, null, alibcTradeCallback);
        } else {
            Intent intent = new Intent(activity, WebTaobaoActivity.class);
            intent.putExtra("extra_item_id",itemId);
            activity.startActivity(intent);
        }
    }

    /**
     * Base64.DEFAULT adds line breaks and a trailing newline. trim removes only the outer
     * whitespace, so line breaks inside the text stay. Example: "ab" encodes to "YWI=\n" and is
     * returned as "YWI=". Any exception, including one from null content, is logged and "" is
     * returned.
     */
    public static String base64String(String content){
        String base64Str = "";
        try {
            base64Str = Base64.encodeToString(content.getBytes("UTF-8"), Base64.DEFAULT);
            base64Str = base64Str.endsWith("\n") ? base64Str.trim() : base64Str;
        }catch (Exception e){
            Log.d("kdh", "base64 error : ",e);
        }
        return base64Str;
    }

    public static int convertDpToPixels(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension multiplies by density and the cast truncates. For example, 126 dp at
        // density 2.625 is 330.75, which becomes 330.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static int convertSpToPixels(float sp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses the metrics' scaledDensity, so the result follows the user's font scale, with the
        // same truncation as the dp conversion.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }
}
