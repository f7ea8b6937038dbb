package com.jalnotra.express.event;

/**
 * Get coupon page is closing.
 */

public class GetCouponPageCloseEvent {}
