package com.brilazo.cloundcoin.b.a;

import com.brilazo.cloundcoin.entiy.TickerInfo;

import java.util.Comparator;

public class TickerPriceComparator implements Comparator {
    /**
     * 排序类型 升序或者降序
     */
    private int order;

    /**
     * 排序类型 排序字段
     */
    private int field;

    public TickerPriceComparator(int order, int field) {
        super();
        this.order = order;
        this.field = field;
    }

    /**
     * field is CoinAllTypeAdapter's price type: 3 compares buy, 2 compares sell, and anything else
     * compares last. order 2 sorts ascending; any other value sorts descending.
     */
    public int compareByPrice(TickerInfo info1, TickerInfo info2) {
        float price1 = info1.last;
        float price2 = info2.last;
        if (field == 3) {
            price1 = info1.buy;
            price2 = info2.buy;
        } else if (field == 2) {
            price1 = info1.sell;
            price2 = info2.sell;
        }
        // scale up before truncating to int so small differences still count
        float maxPrice = Math.max(price1, price2);
        // For example, 0.12345 and 0.12340 scale to 12345 and 12340, a difference of 5 instead of
        // 0.
        if (maxPrice < 1) {
            price1 = price1 * 100000;
            price2 = price2 * 100000;
        } else if (maxPrice < 1000) {
            price1 = price1 * 1000;
            price2 = price2 * 1000;
        } else {
            price1 = price1 * 100;
            price2 = price2 * 100;
        }
        return order == 2 ? (int) (price1 - price2) : (int) (price2 - price1);
    }

    @Override
    public int compare(Object info1, Object info2) {
        return compareByPrice((TickerInfo) info1, (TickerInfo) info2);
    }
}
