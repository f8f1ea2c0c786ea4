/*
 * Holds the input for PalmTaxi.makeOrder. It defaults to PAYWAY_CASH, COMFORT_CLASS_ECONOM, time 0
 * and ORDER_SEARCHTIME_DEFAULT, and its coordinates are doubles, unlike the floats in Order.
 */
package com.selmetec.palmtaxi.sdk;

import android.support.annotation.Nullable;

public class OrderRequest {
    public Long   time = 0L;
    public String payway = Order.PAYWAY_CASH;
    public String comfort_class = Order.COMFORT_CLASS_ECONOM;

    public String src_address;
    public double src_lat;
    public double src_lng;

    public String dst_address;
    public double dst_lat;
    public double dst_lng;

    public int    search_time = Order.ORDER_SEARCHTIME_DEFAULT;

    @Nullable
    public String comment;
    @Nullable
    public String summary;
}
