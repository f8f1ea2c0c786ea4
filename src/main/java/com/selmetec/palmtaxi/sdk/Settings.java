package com.selmetec.palmtaxi.sdk;

import java.util.List;

/**
 * Regional settings at a point; field names are the JSON keys.
 */
public class Settings {

    public boolean is_available;
    public String location;
    public Tariffs tariff;

    public static class Tariffs {
        public Tariff econom;
        public Tariff comfort;
        public Tariff business;
    }

    /**
     * Prices in whole rubles. Entry i of dist is the price of km i+1 and entry i of wait the price
     * of waiting minute i+1; past the end of a list its last price goes on.
     */
    public static class Tariff {
        public int base;
        public List<Integer> dist;
        public List<Integer> wait;

        public int getNextKmPrice() {
            return dist.isEmpty() ? 0 : dist.get(dist.size() - 1);
        }

        // minute counts from 0.
        public int getMinutePrice(int minute) {
            return wait.isEmpty() ? 0 : wait.get(Math.min(minute, wait.size() - 1));
        }
    }
}
