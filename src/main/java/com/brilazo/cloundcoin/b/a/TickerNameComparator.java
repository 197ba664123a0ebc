/*
 * Orders TickerInfo records by the first character of symbol only, so symbols that share a first
 * letter compare equal. sortType 5 gives descending order and any other value ascending.
 */
package com.brilazo.cloundcoin.b.a;

import com.brilazo.cloundcoin.entiy.TickerInfo;

import java.util.Comparator;

public class TickerNameComparator implements Comparator {
    /**
     * 按照行情排序
     */
    private int sortType;

    public TickerNameComparator(int sortType) {
        super();
        this.sortType = sortType;
    }

    public int compareByName(TickerInfo info1, TickerInfo info2) {
        // An empty symbol makes charAt(0) throw StringIndexOutOfBoundsException.
        char c1 = info1.symbol.charAt(0);
        char c2 = info2.symbol.charAt(0);
        if (sortType == 5) {
            return c2 - c1;
        } else {
            return c1 - c2;
        }
    }

    @Override
    public int compare(Object info1, Object info2) {
        return compareByName((TickerInfo) info1, (TickerInfo) info2);
    }
}
