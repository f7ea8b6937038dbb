/*
 * Exposes native Android actions to the React Native JavaScript side: launching settings, the
 * app-store page, a system browser and the share sheet, WeChat shares, downloads and item detail
 * pages. The coupon flow is the most involved part. startGetCouponActivity and
 * startGetCouponWithoutUrl store the JavaScript promise in GetCouponActivity.sPromise and open
 * that screen, which settles the promise later. In the no-URL variant, the coupon data arrives
 * afterwards through sendDataToPageWaitingForUrlDelayed, and closePageWaitingUrl dismisses the
 * waiting screen. Both of these post events on the default EventBus after a main-thread delay.
 */
package com.jalnotra.express;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.jalnotra.express.event.DataReadyEvent;
import com.jalnotra.express.event.GetCouponPageCloseEvent;
import com.jalnotra.express.util.ShareUtils;
import com.jalnotra.express.util.Utils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AndroidRNModule extends ReactContextBaseJavaModule {
    /**
     * Browser package names in priority order; goToUrlBySystemBrowser pins the intent to the first
     * entry here that can handle the URL.
     */
    private static final String[] BROWSER_LIST = {"com.android.browser","com.android.chrome","com.UCMobile", "sogou.mobile.explorer","com.tencent.mtt", "com.baidu.browser.apps", "com.qihoo.browser", "com.oupeng.mini.android","org.mozilla.firefox"};


    @Override
    public String getName() {
        // JavaScript finds the module in NativeModules by this exact string, so changing it breaks
        // every JS call to these methods.
        return "AndroidRNModule";
    }

    public AndroidRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void startSettings() {
        // Asks the package manager for the launcher intent of the settings app and starts it from
        // the application context.
        Intent intent = getReactApplicationContext().getPackageManager().getLaunchIntentForPackage("com.android.settings");
        getReactApplicationContext().startActivity(intent);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        //传递给Js的常量
        Map<String, Object> constants = new HashMap<>();
        // React Native reads these once when the module is set up and exposes them to JavaScript
        // as static values; the version fields are fixed literals here, not read from the package
        // info.
        constants.put("versionCode",String.valueOf(55));
        constants.put("versionName","2.3.2");
        // The channel value reaches JavaScript only after passing through Utils.base64String.
        constants.put("channel", Utils.base64String("MKT_XM"));
        return constants;
    }

    @ReactMethod
    public void shareToWechat(ReadableMap data, Promise promise){
        // Default icon, kept when the map has no icon key.
        int drawableIconId = R.drawable.wx_share_red_icon;

        String title = data.getString("title");
        String description = data.getString("description");
        String url = data.getString("url");
        String scene = data.getString("scene");

        // Icon code 1 or 2 picks an alternative drawable; any other number falls back to the
        // default icon.
        if (data.hasKey("icon")){
            switch (data.getInt("icon")){
                case 1:
                    drawableIconId = R.drawable.gold_pic_android;
                    break;
                case 2:
                    drawableIconId = R.drawable.zzf_pic_android;
                    break;
                default:
                    drawableIconId = R.drawable.wx_share_red_icon;
                    break;
            }
            ShareUtils.shareToWechat(getReactApplicationContext(),title, description, url, scene, drawableIconId);
        } else {
            ShareUtils.shareToWechat(getReactApplicationContext(),title, description, url, scene, drawableIconId);
        }

        // This method never settles the promise itself; it only hands it to ShareUtils after the
        // share has been started.
        ShareUtils.setPromise(promise);
    }

    @ReactMethod
    public void shareGoldenScanImg(ReadableMap data, Promise promise){
        String scene = data.getString("scene");
        String money = data.getString("moneyCount");

        // scene and moneyCount go straight to ShareUtils; as with shareToWechat, the promise is
        // only passed on.
        ShareUtils.shareImgToWechat(getReactApplicationContext(), scene, money);
        ShareUtils.setPromise(promise);
    }

    @ReactMethod
    public void RateOnMarket(){
        PackageManager pm = getReactApplicationContext().getPackageManager();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=com.jalnotra.express"));

        // Tries the app-store URI first. If nothing resolves it, the same intent is retargeted to
        // a web page, and if that also has no handler nothing is started.
        if (intent.resolveActivity(pm) != null) {
            getReactApplicationContext().startActivity(intent);
        } else {
            intent.setData(Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.jalnotra.express"));
            if (intent.resolveActivity(pm) != null) {
                getReactApplicationContext().startActivity(intent);
            }
        }
    }

    @ReactMethod
    public void startDownload(String url){
        // Download handling lives in the UpgradeManager singleton, obtained with the application
        // context.
        UpgradeManager.getInstance(getReactApplicationContext()).startDownload(url);
    }

    @ReactMethod
    public void GoToDetailPage(String itemId, String pid){
        Activity activity = getCurrentActivity();
        // Without a foreground activity the call is dropped silently, and JavaScript receives no
        // error.
        if (activity == null) {
            return;
        }
        Utils.GoToDetailPage(activity,itemId,pid);
    }

    @ReactMethod
    public void startGetCouponActivity(ReadableMap map, Promise promise){
        Activity activity = getCurrentActivity();
        if (activity == null) {
            // Rejecting here keeps the JavaScript promise from waiting forever when there is no
            // activity to start from.
            promise.reject(new RuntimeException("no activity"));
            return;
        }
        Intent intent = new Intent(activity, GetCouponActivity.class);
        // Keys and types must match what GetCouponActivity.extractExtraFromIntent reads: url and
        // token as strings, discount_price as a double, id as an int.
        intent.putExtra(GetCouponActivity.EXTRA_ITEM_URL, map.getString("url"));
        intent.putExtra(GetCouponActivity.EXTRA_ITEM_DISCOUNT_PRICE, map.getDouble("discount_price"));
        intent.putExtra(GetCouponActivity.EXTRA_COUPON_ID, map.getInt("id"));
        intent.putExtra(GetCouponActivity.EXTRA_TOKEN, map.getString("token"));

        // The promise is stored in a static field before the activity starts, because the new
        // activity has no other way to reach it; a later call replaces whatever promise is stored.
        GetCouponActivity.sPromise = promise;
        activity.startActivity(intent);
    }

    @ReactMethod
    public void startGetCouponWithoutUrl(Promise promise){
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(new RuntimeException("no activity"));
            return;
        }
        Intent intent = new Intent(activity, GetCouponActivity.class);
        // EXTRA_WAIT makes GetCouponActivity skip loading in onCreate and wait for the
        // DataReadyEvent that sendDataToPageWaitingForUrlDelayed posts.
        intent.putExtra(GetCouponActivity.EXTRA_WAIT,true);

        GetCouponActivity.sPromise = promise;
        activity.startActivity(intent);
    }

    @ReactMethod
    public void sendDataToPageWaitingForUrlDelayed(final ReadableMap map, int delay){
        // The event is a plain post, not sticky. It only reaches GetCouponActivity if that
        // activity has registered in onCreate by the time the delay in milliseconds ends.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DataReadyEvent(map));
            }
        }, delay);
    }

    @ReactMethod
    public void closePageWaitingUrl(){
        // After one second, GetCouponActivity receives GetCouponPageCloseEvent, finishes, and
        // rejects its stored promise.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new GetCouponPageCloseEvent());
            }
        },1000);
    }

    @ReactMethod
    public void goToUrlBySystemBrowser(String url){
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Lists every activity that can view the URL, then walks BROWSER_LIST in order and pins
        // the intent to the first listed browser among them. For example, if only the second and
        // fourth entries resolve, the second wins. If none resolve, the intent stays unpinned and
        // the system chooses.
        PackageManager manager = activity.getPackageManager();
        List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(intent, 0);
        List<String> browserList = Arrays.asList(BROWSER_LIST);
        List<String> resolvePkg = new LinkedList<>();
        for (ResolveInfo r:resolveInfoList){
            resolvePkg.add(r.activityInfo.packageName);
        }

        for (String b:browserList){
            if (resolvePkg.contains(b)){
                intent.setPackage(b);
                break;
            }
        }

        activity.startActivity(intent);
    }

    @ReactMethod
    public void shareTextByNative(String text){
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // A plain-text ACTION_SEND is started directly without a chooser, so the system decides
        // how the target app is picked.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
}
