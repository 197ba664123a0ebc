/*
 * Per-coin decimal places read from the JSON keys name, priceDecimalLen and numDecimalLen;
 * fromJson throws JSONException when any key is absent or unconvertible.
 */
package com.brilazo.cloundcoin.dialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinConfig {
    public String name;         // 币名
    public int priceDecimals;   // 价格小数位数
    public int countDecimals;   // 数量小数位数

    public static CoinConfig fromJson(JSONObject json) throws JSONException {
        CoinConfig config = new CoinConfig();
        config.name = json.getString("name");
        config.priceDecimals = json.getInt("priceDecimalLen");
        config.countDecimals = json.getInt("numDecimalLen");
        return config;
    }
}
