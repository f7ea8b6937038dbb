/*
 * Builds WeChat share requests, either for a web page link or for a poster image with an amount
 * drawn on it, and sends them through one lazily created IWXAPI held in a static field. Both share
 * methods first check through regToWX that WeChat is installed. For the "timeline" scene they also
 * check that its supported API level reaches TIMELINE_SUPPORTED_VERSION. If a check fails they
 * show a toast and send nothing. Any scene string other than "session" is sent as timeline. A
 * React Native Promise can be stored with setPromise and read back later with getPromise.
 */
package com.jalnotra.express.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Toast;

import com.jalnotra.express.R;
import com.facebook.react.bridge.Promise;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareUtils {

    /**
     * Edge length in pixels of the square link thumbnail. The image share uses it as the width,
     * with 180 as the height.
     */
    private static final int THUMB_SIZE = 150;

     /**
     * 微信开放平台申请到的app_id
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String APP_SIGNATURE = "YOUR_APP_SIGNATURE";
    /**
     * Lowest getWXAppSupportAPI() value that allows timeline sharing, compared with >=.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Created on the first regToWX call with that call's context. Later calls reuse it even when
     * they pass a different context.
     */
    private static IWXAPI api;
    /**
     * Only one promise is held at a time; a second setPromise call replaces the first.
     */
    private static Promise sPromise;

	/**
	 * Compresses to PNG, which is lossless, so the quality of 100 has no effect. If needRecycle is
	 * true the bitmap is recycled after compressing, and the caller must not use it again. The
	 * bytes are read before close, so a failed close is only logged and the result is still
	 * returned.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    /**
     * registerApp runs on every call, not only when the API is first created, so each share and
     * each support check registers again.
     */
    public static IWXAPI regToWX(Context context){
        if(api == null){
            api = WXAPIFactory.createWXAPI(context,ShareUtils.WX_APP_ID,false);
        }
        api.registerApp(ShareUtils.WX_APP_ID);
        return api;
    }
    public static void setPromise(Promise promise){
        sPromise = promise;
    }
    public static Promise getPromise(){
        return sPromise;
    }

    /**
     * wxShareScene must not be null, because equals is called on it. thumbId must name a drawable
     * that decodes to a bitmap.
     */
    public static void shareToWechat(Context context,String title,String description,String url,String wxShareScene,int thumbId){
        if(!isSupportWXShare(context)){
            Toast.makeText(context,R.string.share_wx_not_install_or_unsupported,Toast.LENGTH_SHORT).show();
        }else if(wxShareScene.equals("timeline") && !isSupportWXTimeLine(context)){
            Toast.makeText(context,R.string.share_wx_unsupported_timeline,Toast.LENGTH_SHORT).show();
        }else{
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), thumbId);
            // The decoded image is scaled to 150x150 with filtering. The original is recycled
            // straight after, and the scaled copy is recycled inside bmpToByteArray.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            thumb.recycle();
            msg.thumbData = ShareUtils.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Only "session" maps to a chat. Every other value, unknown ones included, goes to the
            // timeline.
            req.scene = wxShareScene.equals("session") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            regToWX(context).sendReq(req);
        }
	}

    /**
     * Draws fee onto the poster drawable and shares the result as an image. Its thumbnail is 150
     * wide and 180 tall, so it is not square.
     */
    public static void shareImgToWechat(Context context,String wxShareScene,String fee){
        if(!isSupportWXShare(context)){
            Toast.makeText(context,R.string.share_wx_not_install_or_unsupported,Toast.LENGTH_SHORT).show();
        }else if(wxShareScene.equals("timeline") && !isSupportWXTimeLine(context)){
            Toast.makeText(context,R.string.share_wx_unsupported_timeline,Toast.LENGTH_SHORT).show();
        }else{
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.kdh_scan_pic_gold_share);

            Bitmap finalBmp = getProcessedPoster(context,bmp,fee);
            WXImageObject imgObj = new WXImageObject(finalBmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail is made before finalBmp and bmp are recycled. Both recycle calls must
            // stay after this line.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(finalBmp, THUMB_SIZE, 180, true);
            finalBmp.recycle();
            bmp.recycle();
            msg.thumbData = ShareUtils.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = wxShareScene.equals("session") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            regToWX(context).sendReq(req);
        }
    }

    // Draws the amount and the currency unit onto a mutable copy of the poster
    private static Bitmap getProcessedPoster(Context context,Bitmap bitmap,String fee) {
        String currency = "元";
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        // The decoded resource can be immutable, so a mutable copy is needed for Canvas. getConfig
        // can return null, so ARGB_8888 is used as the fallback.
        bitmap = bitmap.copy(config, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffdd46"));
        // Text size scales with screen density. At density 2, 50 gives 100 px.
        paint.setTextSize(50 * density);
        paint.setFakeBoldText(true);
        Rect bounds = new Rect();
        paint.getTextBounds(fee,0,fee.length(),bounds);
        // Subtracting the bounds puts the top-left of the visible glyphs at (126dp, 167dp) instead
        // of at the baseline origin. bounds.top is negative, so y moves down by the ascent. At
        // density 2: x = 252 - left, y = 334 - top.
        int x = Utils.convertDpToPixels(126,context) - bounds.left;
        int y = Utils.convertDpToPixels(167,context) - bounds.top;
        canvas.drawText(fee,x,y,paint);

        paint.setTextSize(18 * density);
        Rect bounds2 = new Rect();
        paint.getTextBounds(currency,0,currency.length(),bounds2);
        // The currency unit goes at a fixed (229dp, 188dp), whatever the width of fee.
        int x2 = Utils.convertDpToPixels(229,context) - bounds2.left;
        int y2 = Utils.convertDpToPixels(188,context) - bounds2.top;
        canvas.drawText(currency,x2,y2,paint);
        return bitmap;
    }

    private static String buildTransaction(final String type) {
        // A null type gives only the millisecond time. Type "img" at 1234 ms gives "img1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static boolean isSupportWXShare(Context context) {
        // Calling regToWX also registers the app as a side effect.
        IWXAPI iwxapi = ShareUtils.regToWX(context);
        return iwxapi.isWXAppInstalled() && iwxapi.isWXAppInstalled();
    }

    public static boolean isSupportWXTimeLine(Context context) {
        IWXAPI iwxapi = ShareUtils.regToWX(context);
        // The version is read before the install check runs. Both share methods have already
        // called isSupportWXShare before calling this.
        int wxSdkVersion = iwxapi.getWXAppSupportAPI();
        return ShareUtils.isSupportWXShare(context) && wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
    }

}
