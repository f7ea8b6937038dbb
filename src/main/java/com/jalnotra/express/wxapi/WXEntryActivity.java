/*
 * Receives WeChat SDK callbacks delivered to this activity by intent, and reports the share result
 * back to the app. onCreate and onNewIntent pass the intent to IWXAPI.handleIntent, which calls
 * onReq or onResp on this handler. onResp turns the response code into a toast message and
 * resolves the promise held by ShareUtils. It then finishes the activity.
 */
package com.jalnotra.express.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.jalnotra.express.R;
import com.jalnotra.express.util.ShareUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("share", "WXEntryActivity onCreate!");
        api = WXAPIFactory.createWXAPI(this, ShareUtils.WX_APP_ID, false);
        try {
            // handleIntent returns false when it cannot process the intent; finishing then keeps
            // an empty activity from staying on screen.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            // A failure while the intent is parsed also closes the activity, so no callback runs
            // and the ShareUtils promise is not resolved here.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("share", "onReq :" + baseReq.openId);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("share", "onResp :" + baseResp.errCode);

        int resourceID;
        // Any code not listed below, for example a send or comm error, falls into the generic
        // failure message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                resourceID = R.string.share_errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resourceID = R.string.share_errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resourceID = R.string.share_errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                resourceID = R.string.share_errcode_unsupported;
                break;
            default:
                resourceID = R.string.share_errcode_failed;
                break;
        }
        Toast.makeText(this, resourceID, Toast.LENGTH_LONG).show();

        WritableMap result = Arguments.createMap();
        // The int code is stored as a double because WritableMap has no int-specific numeric
        // getter on the JS side; -2 arrives as -2.0.
        result.putDouble("resp_code", baseResp.errCode);

        // With no pending promise the result is only shown as a toast.
        if (ShareUtils.getPromise() != null) {
            ShareUtils.getPromise().resolve(result);
        }

        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("share", "WXEntryActivity onNewIntent!");

        // Replacing the stored intent makes later getIntent calls return this new callback, not
        // the one that first created the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }
}
