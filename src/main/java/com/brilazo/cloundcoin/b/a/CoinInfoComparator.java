/*
 * Sorts CoinInfo records by one field, picked through the sortType fixed at construction. compare
 * casts both arguments to CoinInfo and hands them to compareBySort, which returns a negative, zero
 * or positive result as Comparator requires.
 */
package com.brilazo.cloundcoin.b.a;

import com.brilazo.cloundcoin.entiy.CoinInfo;

import java.util.Comparator;

/**
 * sortType picks the field: 5/6 first letter of name, 1/2 price, 11/12 amount, 9/10 and 7/8
 * ratio. Odd codes sort descending and even codes ascending. Any other value sorts by ratio,
 * descending.
 */
public class CoinInfoComparator implements Comparator {
    /**
     * 按照行情排序
     */
    private int sortType;

    public CoinInfoComparator(int sortType) {
        super();
        this.sortType = sortType;
    }

    /**
     * Only the first character of name is compared, so "Alpha" and "Atom" tie at 0, and an empty
     * name makes charAt(0) throw. Numeric fields go through Float.compare, which puts NaN above
     * every number and -0.0 below 0.0.
     */
    public int compareBySort(CoinInfo coinInfo, CoinInfo coinInfo1) {
        switch (sortType) {
            // by name
            case 5:
            case 6:
                char c1 = coinInfo.name.charAt(0);
                char c2 = coinInfo1.name.charAt(0);
                // Swapping the operands of the char subtraction turns ascending into descending. A
                // char difference always fits in an int, so it cannot overflow.
                if (sortType == 5) {
                    return c2 - c1;
                } else {
                    return c1 - c2;
                }
            // by price
            case 1:
            case 2:
                if (sortType == 1) {
                    return Float.compare(coinInfo1.price, coinInfo.price);
                } else {
                    return Float.compare(coinInfo.price, coinInfo1.price);
                }

            // by amount
            case 11:
            case 12:
                if (sortType == 11) {
                    return Float.compare(coinInfo1.amount, coinInfo.amount);
                } else {
                    return Float.compare(coinInfo.amount, coinInfo1.amount);
                }

            // by ratio
            case 9:
            case 10:
                if (sortType == 9) {
                    return Float.compare(coinInfo1.ratio, coinInfo.ratio);
                } else {
                    return Float.compare(coinInfo.ratio, coinInfo1.ratio);
                }

            // by ratio
            case 7:
            case 8:
                if (sortType == 7) {
                    return Float.compare(coinInfo1.ratio, coinInfo.ratio);
                } else {
                    return Float.compare(coinInfo.ratio, coinInfo1.ratio);
                }

            default:
                return Float.compare(coinInfo1.ratio, coinInfo.ratio);
        }
    }

    @Override
    public int compare(Object obj, Object obj1) {
        // Passing anything that is not a CoinInfo throws ClassCastException here.
        return compareBySort((CoinInfo) obj, (CoinInfo) obj1);
    }
}
