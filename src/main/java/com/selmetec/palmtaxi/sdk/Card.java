/*
 * Payment card record as getCards lists it, with holder, number, type, validity and an active
 * flag.
 */
package com.selmetec.palmtaxi.sdk;

public class Card {

    public int card_id;

    public String card_holder;

    public String card_number;

    public String card_type;

    public String card_valid;

    public int card_active;

    public Card(){
    }
}
