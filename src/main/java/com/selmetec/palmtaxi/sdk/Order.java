/*
 * Holds one taxi order as a flat set of public fields, with code constants for comfort class,
 * payment method and status. Getters turn the stored coordinates into Location objects and the
 * class and payment codes into Russian display labels. Orders cross Android component boundaries
 * as a Parcelable, where writeToParcel and the private Parcel constructor must handle the fields
 * in the same order. The static helpers keep a single order id in the SharedPreferences file named
 * after the package, the same file PalmTaxi uses for its own settings.
 */
package com.selmetec.palmtaxi.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fields are public and unvalidated, so an instance made with the no-argument constructor has null
 * strings and zero numbers until a caller or a parcel fills them.
 */
public class Order implements Parcelable {

    public Order() {
    }

    /**
     * ComfortClass, PayWay and Status are source-retained lint markers. They only let tools flag a
     * literal outside the listed constants and do nothing at run time, so a field such as
     * order_status can still hold any int, for example one read back from a parcel.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({COMFORT_CLASS_ECONOM, COMFORT_CLASS_BUSINESS, COMFORT_CLASS_COMFORT})
    public @interface ComfortClass {
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PAYWAY_CASH, PAYWAY_CARD, PAYWAY_BONUS})
    public @interface PayWay {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ORDER_STATUS_WAITING, ORDER_STATUS_FREE, ORDER_STATUS_ACCEPTED, ORDER_STATUS_EXPECTING_FREE, ORDER_STATUS_EXPECTING_PAY, ORDER_STATUS_PENDING, ORDER_STATUS_FINISHED, ORDER_STATUS_OFFERED, ORDER_STATUS_CANCELLED_BY_DRIVER, ORDER_STATUS_CANCELLED_BY_CLIENT, ORDER_STATUS_FINISHED_WIRE, ORDER_STATUS_COMPLETE})
    public @interface Status {
    }

    public static final String COMFORT_CLASS_ECONOM = "econom";
    public static final String COMFORT_CLASS_BUSINESS = "business";
    public static final String COMFORT_CLASS_COMFORT = "comfort";

    public static final String PAYWAY_CASH = "cash";
    public static final String PAYWAY_CARD = "card";
    public static final String PAYWAY_BONUS = "bonus";

    /**
     * Status codes run from 0 to 10 and then jump to 200 for ORDER_STATUS_COMPLETE, so code that
     * compares or stores statuses should use these names rather than assume a contiguous range.
     */
    public static final int ORDER_STATUS_WAITING = 0;
    public static final int ORDER_STATUS_FREE = 1;
    public static final int ORDER_STATUS_ACCEPTED = 2;
    public static final int ORDER_STATUS_EXPECTING_FREE = 3;
    public static final int ORDER_STATUS_EXPECTING_PAY = 4;
    public static final int ORDER_STATUS_PENDING = 5;
    public static final int ORDER_STATUS_FINISHED = 6;
    public static final int ORDER_STATUS_OFFERED = 7;
    public static final int ORDER_STATUS_CANCELLED_BY_DRIVER = 8;
    public static final int ORDER_STATUS_CANCELLED_BY_CLIENT = 9;
    public static final int ORDER_STATUS_FINISHED_WIRE = 10;
    public static final int ORDER_STATUS_COMPLETE = 200;

    public static final int ORDER_LIFETIME_DEFAULT = 30;
    public static final int ORDER_SEARCHTIME_DEFAULT = 10;

    /**
     * loadIdFromPreferences returns this when no id has been saved, so 0 means there is no current
     * order.
     */
    public static final  long ORDER_NULL = 0;

    /**
     * ORDER_KEY names the SharedPreferences entry that the static id helpers below read and write.
     */
    public static final String ORDER_KEY = "ORDER_KEY";
    public static final String ORDER_PARCELABLE_KEY = "ORDER_PARCELABLE_KEY";

    public long order_id;
    public long client_id;
    public long taxi_id;
    public long create_time;

    /**
     * The Status annotation gives no run-time check, and the value travels through the parcel as a
     * plain int.
     */
    public @Status int order_status;
    public long order_status_change_time;

    /**
     * Coordinates are floats and keep about seven significant digits. getSrcLocation and
     * getDstLocation widen them to double but cannot restore the lost precision.
     */
    public float order_src_lat;
    public float order_src_lng;
    public String order_src_address;

    public float order_dst_lat;
    public float order_dst_lng;
    public String order_dst_address;

    public @ComfortClass String order_comfort_class;
    public @PayWay String order_payway;

    public float order_sum;
    public float order_fact_sum;

    public int order_dist;
    public int order_fact_dist;
    public long order_time;
    public int order_fact_time;
    //TODO ms?
    public int order_duration;
    //TODO ms?
    public int order_fact_duration;

    public String order_comment;
    public String order_promo;
    public String client_phone;

    public String driver_name;
    public String driver_phone;

    public float taxi_lat;
    public float taxi_lng;

    public String car_number;
    public String car_model;
    public String car_description;

    public int order_late_count;
    public long order_life_time;
    public int order_search_time;

    public String order_client_route;
    public String summary;

    public float bonus;


    /**
     * Builds a new Location from the source floats on every call, so changing the returned object
     * leaves this order unchanged.
     */
    public Location getSrcLocation() {
        Location result = new Location("");
        result.setLatitude(order_src_lat);
        result.setLongitude(order_src_lng);
        return result;
    }

    public Location getDstLocation() {
        Location result = new Location("");
        result.setLatitude(order_dst_lat);
        result.setLongitude(order_dst_lng);
        return result;
    }

    /**
     * order_comfort_class must be non-null, because a switch on a null String throws
     * NullPointerException. A code outside the three constants matches no case and returns an
     * empty string.
     */
    public String getComfortString() {
        String result = "";
        switch (order_comfort_class) {
            case COMFORT_CLASS_ECONOM:
                result = "Эконом";
                break;
            case COMFORT_CLASS_BUSINESS:
                result = "Бизнес";
                break;
            case COMFORT_CLASS_COMFORT:
                result = "Комфорт";
                break;
        }

        return result;
    }

    /**
     * order_payway follows the same rules as getComfortString: a null value throws, and an unknown
     * code returns an empty string.
     */
    public String getPaywayString() {
        String result = "";
        switch (order_payway) {
            case PAYWAY_CASH:
                result = "Наличные";
                break;
            case PAYWAY_CARD:
                result = "Карта";
                break;
            case PAYWAY_BONUS:
                result = "Бонусы + карта";
                break;
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(this.order_id);
        out.writeLong(this.client_id);
        out.writeLong(this.taxi_id);
        out.writeLong(this.create_time);
        out.writeInt(this.order_status);
        out.writeLong(this.order_status_change_time);

        out.writeFloat(this.order_src_lat);
        out.writeFloat(this.order_src_lng);
        out.writeString(this.order_src_address);

        out.writeFloat(this.order_dst_lat);
        out.writeFloat(this.order_dst_lng);
        out.writeString(this.order_dst_address);

        out.writeString(this.order_comfort_class);
        out.writeString(this.order_payway);

        out.writeFloat(this.order_sum);
        out.writeFloat(this.order_fact_sum);

        out.writeInt(this.order_dist);
        out.writeInt(this.order_fact_dist);
        out.writeLong(this.order_time);
        out.writeInt(this.order_fact_time);
        out.writeInt(this.order_duration);
        out.writeInt(this.order_fact_duration);

        out.writeString(this.order_comment);
        out.writeString(this.order_promo);
        out.writeString(this.client_phone);

        out.writeString(this.driver_name);
        out.writeString(this.driver_phone);

        out.writeFloat(this.taxi_lat);
        out.writeFloat(this.taxi_lng);

        out.writeString(this.car_number);
        out.writeString(this.car_model);
        out.writeString(this.car_description);

        out.writeInt(this.order_late_count);

        out.writeLong(this.order_life_time);
        out.writeInt(this.order_search_time);

        out.writeString(this.order_client_route);
        out.writeString(this.summary);

        out.writeFloat(this.bonus);
    }

    /**
     * Called only through CREATOR. It reads the fields in exactly the order writeToParcel wrote
     * them.
     */
    private Order(Parcel in) {

        order_id = in.readLong();
        client_id = in.readLong();
        taxi_id = in.readLong();
        create_time = in.readLong();
        order_status = in.readInt();
        order_status_change_time = in.readLong();

        order_src_lat = in.readFloat();
        order_src_lng = in.readFloat();
        order_src_address = in.readString();

        order_dst_lat = in.readFloat();
        order_dst_lng = in.readFloat();
        order_dst_address = in.readString();

        order_comfort_class = in.readString();
        order_payway = in.readString();

        order_sum = in.readFloat();
        order_fact_sum = in.readFloat();

        order_dist = in.readInt();
        order_fact_dist = in.readInt();
        order_time = in.readLong();
        order_fact_time = in.readInt();
        order_duration = in.readInt();
        order_fact_duration = in.readInt();

        order_comment = in.readString();
        order_promo = in.readString();
        client_phone = in.readString();

        driver_name = in.readString();
        driver_phone = in.readString();

        taxi_lat = in.readFloat();
        taxi_lng = in.readFloat();

        car_number = in.readString();
        car_model = in.readString();
        car_description = in.readString();

        order_late_count = in.readInt();

        order_life_time = in.readLong();
        order_search_time = in.readInt();

        order_client_route = in.readString();
        summary = in.readString();

        bonus = in.readFloat();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild Order objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Order> CREATOR
            = new Parcelable.Creator<Order>() {
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Stores the id under ORDER_KEY with apply, which writes in the background. The Long is
     * unboxed, so a null id throws NullPointerException.
     */
    public static void saveIdToPreferences(Context context, Long id) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putLong(ORDER_KEY, id).apply();
    }

    /**
     * Reads the same file and key as saveIdToPreferences. PalmTaxi.logout clears only its own
     * "settings" entry, so a saved order id outlives logout.
     */
    public static long loadIdFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getLong(ORDER_KEY, ORDER_NULL);
    }
}
