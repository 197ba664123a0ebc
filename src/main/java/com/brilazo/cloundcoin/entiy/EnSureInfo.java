/*
 * Holds one exchange order as public fields, which a loader fills directly or fromJson fills from
 * a history row. fromJson derives the numeric id, the coin name, the market code, the total and
 * the day group from the row's text cells. The history list can then group rows by headerId and
 * show headerTitle over each group.
 */
package com.brilazo.cloundcoin.entiy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order: an open order from EntrustLoader, or a row of the order history page (fromJson).
 */
public class EnSureInfo {
    public long id;
    public String orderNo;
    // "买入" or "卖出"
    public String type;
    public String price;
    public String count;
    // price × count
    public float total;
    // market code, e.g. "btccny"
    public String coinType;
    public String status;
    // seconds, open orders only
    public long createdAt;

    // order history only
    public String time;
    public String coinName;
    public String averagePrice;
    public String dealCount;

    // sticky group of the history list: one per day of time
    public long headerId;
    public String headerTitle;

    /**
     * Reads one row of JsScripts.orderListScript: id, type, status, pairs ("BTC/CNY"), offer_price,
     * offer_amount, traded_price, traded_amount and time ("yyyy-MM-dd HH:mm:ss"). The group title is
     * the part of time before the first space.
     */
    public static EnSureInfo fromJson(JSONObject json) throws JSONException {
        EnSureInfo info = new EnSureInfo();
        info.orderNo = json.getString("id").trim();
        // The numeric id is the order number read as a double and then cast, so a non-numeric id
        // gives 0 and a fractional one is cut toward zero. Very long ids lose digits through the
        // double.
        info.id = (long) toNumber(info.orderNo);
        info.type = json.getString("type").trim();
        info.status = json.getString("status").trim();
        String pairs = json.getString("pairs").trim();
        int slash = pairs.indexOf('/');
        // For "BTC/CNY" the coin name is "BTC" and the market code is "btccny". Without a slash,
        // both come from the whole pairs text, and the code is also lower-cased.
        info.coinName = slash >= 0 ? pairs.substring(0, slash).trim() : pairs;
        info.coinType = pairs.replace("/", "").replace(" ", "").toLowerCase();
        info.price = json.getString("offer_price").trim();
        info.count = json.getString("offer_amount").trim();
        info.averagePrice = json.getString("traded_price").trim();
        info.dealCount = json.getString("traded_amount").trim();
        info.time = json.getString("time").trim();
        // A price or count that is not a number makes the total 0. For example, price "25000" and
        // count "0.1" give 2500.0 as a float.
        info.total = (float) (toNumber(info.price) * toNumber(info.count));

        int space = info.time.indexOf(' ');
        // A time without a space becomes its own title, so such a row forms a group of its own.
        info.headerTitle = space > 0 ? info.time.substring(0, space) : info.time;
        // Rows of the same day have equal titles and so equal ids, which puts them under one
        // sticky header.
        info.headerId = info.headerTitle.hashCode();
        return info;
    }

    // A cell that is not a number counts as 0.
    private static double toNumber(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
