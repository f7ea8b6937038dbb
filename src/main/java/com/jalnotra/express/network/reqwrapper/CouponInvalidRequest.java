/*
 * The body of a coupon-disabling request, which Gson writes as a single number field, e.g.
 * {"coupon_id":42}.
 */
package com.jalnotra.express.network.reqwrapper;

import com.google.gson.annotations.SerializedName;

public class CouponInvalidRequest {

    @SerializedName("coupon_id")
    private int couponId;

    public CouponInvalidRequest(int couponId) {
        this.couponId = couponId;
    }
}
