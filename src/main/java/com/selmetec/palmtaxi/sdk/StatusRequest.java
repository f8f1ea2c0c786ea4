package com.selmetec.palmtaxi.sdk;

/**
 * Body of the order status call; field names are the JSON keys. life_time is in minutes.
 */
public class StatusRequest {
    public int status;
    public int life_time;
    public String comfort_class;

    StatusRequest(int status, int lifeTime, String comfortClass) {
        this.status = status;
        this.life_time = lifeTime;
        this.comfort_class = comfortClass;
    }
}
