/*
 * Position and status of one taxi as getCars returns it. The three status constants, 0 to 2, back
 * the Status IntDef, which lint checks in source only since it is not retained at runtime.
 */
package com.selmetec.palmtaxi.sdk;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Car {

    public static final int CAR_STATUS_BOTH = 0;
    public static final int CAR_STATUS_FREE = 1;
    public static final int CAR_STATUS_BUSY = 2;

    @IntDef({CAR_STATUS_BOTH, CAR_STATUS_FREE, CAR_STATUS_BUSY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    public int taxi_id;
    public double taxi_lat;
    public double taxi_lng;
    public int taxi_status;
}
