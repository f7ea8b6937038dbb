/*
 * Sends shares through the WeChat open SDK's own request and response classes, with WeChat made
 * present or absent by installing a package whose metadata states its open SDK level. A share is
 * read back by decoding the started intent's extras into a SendMessageToWX.Req. Images are checked
 * by decoding the PNG bytes and sampling a pixel, helped by a Bitmap shadow that compresses PNG
 * through javax.imageio and a Canvas shadow that records drawn text. WeChat's reply is built with
 * the SDK's channel and handed to WXEntryActivity, which must show a toast, resolve the pending
 * share with resp_code and finish.
 */
package com.jalnotra.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.jalnotra.express.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 6: sharing to WeChat through its real SDK, and WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WechatShareTest.DeflatingBitmap.class, WechatShareTest.RecordingCanvas.class})
public class WechatShareTest extends TestHost {
    /**
     * Robolectric's native graphics has no Linux Arm library in the pinned runtime, and its legacy
     * bitmaps store a PNG of quality 100 undeflated, which WeChat's 64 KB thumbnail check refuses;
     * Android's encoder deflates, and so does this one.
     */
    @Implements(Bitmap.class)
    public static class DeflatingBitmap extends ShadowLegacyBitmap {
        @Implementation
        @Override
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            // Other formats keep the legacy behaviour.
            if (format != Bitmap.CompressFormat.PNG) return super.compress(format, quality, stream);
            int w = getWidth();
            int h = getHeight();
            // Pixels are read row by row with stride w as ARGB ints, the layout that
            // BufferedImage.TYPE_INT_ARGB takes in setRGB, so colours carry over unchanged.
            int[] pixels = new int[w * h];
            getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            try {
                return ImageIO.write(image, "png", stream);
            } catch (IOException e) {
                // An encoder failure reports false, as Bitmap.compress does.
                return false;
            }
        }
    }

    /** Legacy canvases draw no glyphs; this one remembers the text drawn. */
    @Implements(android.graphics.Canvas.class)
    public static class RecordingCanvas extends ShadowLegacyCanvas {
        /**
         * The list is static and shared across tests, so a test clears it before drawing.
         */
        static final List<String> DRAWN = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            DRAWN.add(text);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final PromiseImpl promise = new PromiseImpl();

    /** WeChat as Android shows it: an installed package telling its open SDK level. */
    private void installWechat(int sdkLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // Only this level differs between the installs the tests make.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkLevel);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static WritableMap page(String scene) {
        WritableMap map = Arguments.createMap();
        map.putString("title", "T");
        map.putString("description", "D");
        map.putString("url", "https://example.com/p");
        map.putString("scene", scene);
        return map;
    }

    /** What reached WeChat, or null. */
    private SendMessageToWX.Req sent() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        // Any started activity other than WeChat's entry stub fails here rather than being
        // decoded.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", intent.getComponent().getClassName());
        // The Req is rebuilt from the intent extras alone.
        return new SendMessageToWX.Req(intent.getExtras());
    }

    private static int centre(byte[] png) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Samples the centre pixel, where the icon's colour is expected at any thumbnail size.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void webPageReachesWechatOnlyWhenItCanTakeIt() {
        // Without WeChat installed, a toast explains why and nothing is started.
        module().shareToWechat(page("session"), promise);
        assertEquals(app.getString(R.string.share_wx_not_install_or_unsupported), ShadowToast.getTextOfLatestToast());
        assertNull(sent());

        // At level 0x21010000 a timeline share is refused with its own toast.
        installWechat(0x21010000);
        module().shareToWechat(page("timeline"), promise);
        assertEquals(app.getString(R.string.share_wx_unsupported_timeline), ShadowToast.getTextOfLatestToast());
        assertNull(sent());

        // At 0x27000D00 both scenes go through, and icons 1 to 3 each give a thumbnail whose
        // centre pixel equals colours[i].
        installWechat(0x27000D00);
        int[] icons = {1, 2, 3};
        int[] colours = {0xFFE0A820, 0xFF2E8B57, 0xFFD81E2C};
        for (int i = 0; i < icons.length; i++) {
            WritableMap map = page(i == 0 ? "timeline" : "session");
            map.putInt("icon", icons[i]);
            module().shareToWechat(map, promise);
            SendMessageToWX.Req req = sent();
            assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, req.scene);
            assertEquals("T", req.message.title);
            assertEquals("D", req.message.description);
            assertEquals("https://example.com/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals(colours[i], centre(req.message.thumbData));
        }
        module().shareToWechat(page("session"), promise); // no icon given
        // With no icon, the thumbnail matches icon 3's colour.
        assertEquals(0xFFD81E2C, centre(sent().message.thumbData));
    }

    @Test
    public void posterWithTheAmountReachesWechat() {
        installWechat(0x27000D00);
        // Cleared because DRAWN is static and earlier tests may have drawn text.
        RecordingCanvas.DRAWN.clear();
        WritableMap map = Arguments.createMap();
        map.putString("scene", "session");
        map.putString("moneyCount", "8.8");
        module().shareGoldenScanImg(map, promise);

        byte[] image = ((WXImageObject) sent().message.mediaObject).imageData;
        Bitmap poster = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The poster is 320 by 480 pixels, and its drawn text includes the amount and the unit
        // character.
        assertEquals(320, poster.getWidth());
        assertEquals(480, poster.getHeight());
        assertTrue(RecordingCanvas.DRAWN.contains("8.8"));
        assertTrue(RecordingCanvas.DRAWN.contains("元"));
    }

    /** An intent as WeChat sends its answer back, built with the SDK's own channel. */
    private Intent answer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        // targetPkgName names this app, so the SDK's send starts an activity in this package.
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The token extra is added to the recorded intent before WXEntryActivity is built from it.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void wechatAnswerShowsItsCodeAndResolvesTheShare() {
        // Given an intent with no WeChat answer, WXEntryActivity finishes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());

        // Each code pairs with the toast text at the same index: 0 success, -2 cancel, -4 deny, -5
        // unsupported and -1 failed.
        int[] codes = {0, -2, -4, -5, -1};
        int[] texts = {R.string.share_errcode_success, R.string.share_errcode_cancel, R.string.share_errcode_deny,
                R.string.share_errcode_unsupported, R.string.share_errcode_failed};
        for (int i = 0; i < codes.length; i++) {
            PromiseImpl pending = new PromiseImpl();
            module().shareToWechat(page("session"), pending); // WeChat missing, the promise waits
            assertFalse(pending.isSettled());
            Intent intent = answer(codes[i]);
            assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
            assertEquals(app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
            // resp_code reaches the promise as a double in a JavaOnlyMap, equal to the code sent.
            assertEquals((double) codes[i], ((JavaOnlyMap) pending.getValue()).getDouble("resp_code"), 0);
            assertTrue(activity.isFinishing());
        }
    }
}
