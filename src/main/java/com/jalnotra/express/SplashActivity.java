/*
 * Shows a splash screen with the center logo hidden and a dp-sized slogan image at the bottom,
 * then closes itself. onCreate builds the layout first and then calls stopWhenNecessary, which
 * waits a fixed delay and finishes the activity once the main thread next goes idle.
 */
package com.jalnotra.express;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnotra.express.util.Utils;

public class SplashActivity extends AppCompatActivity{

    /**
     * Minimum display time in milliseconds, 2 * 1000 = 2000.
     */
    public static final int CLOSE_DELAY = 2 * 1000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        ImageView ivLogo = findViewById(R.id.center_logo);
        ImageView ivMarketLogo = findViewById(R.id.market_logo);
        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        ivLogo.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivMarketLogo.getLayoutParams();
        params.width = Utils.convertDpToPixels(218, this);
        params.height = Utils.convertDpToPixels(44, this);
        params.bottomMargin =  Utils.convertDpToPixels(48, this);
        ivMarketLogo.setLayoutParams(params);
        ivMarketLogo.setImageResource(R.drawable.kdh_splash_pic_slogan);
        stopWhenNecessary();
    }

    private void stopWhenNecessary() {
        // After the delay, close the splash as soon as the main thread becomes idle.
        MessageQueue.IdleHandler idleHandler = () -> {
            finish();
            // Returning false removes the idle handler after its first run, so finish is called
            // only once.
            return false;
        };
        new Handler().postDelayed(() -> {
            // The Handler was created on the main thread in onCreate, so this runnable runs there
            // and myQueue is the main queue.
            Looper.myQueue().addIdleHandler(idleHandler);
        }, CLOSE_DELAY);
    }
}
