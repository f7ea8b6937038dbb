/*
 * Retrofit declaration of the two coupon endpoints. Each one posts a request object as the body
 * and returns the raw response body.
 */
package com.jalnotra.express.network;

import com.jalnotra.express.network.reqwrapper.CouponInvalidRequest;
import com.jalnotra.express.network.reqwrapper.ReceiveCouponRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExpressApi {

    /**
     * The path is relative, so it resolves against Constants.API_ADDRESS.
     */
    @POST("receive_coupon")
    Call<ResponseBody> receiveCoupon(@Body ReceiveCouponRequest body);

    @POST("disable_coupon")
    Call<ResponseBody> couponInvalid(@Body CouponInvalidRequest body);

}
