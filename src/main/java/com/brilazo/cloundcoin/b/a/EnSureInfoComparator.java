/*
 * Orders EnSureInfo records by total, largest first, through Float.compare. compare casts each
 * argument to EnSureInfo and throws ClassCastException for anything else.
 */
package com.brilazo.cloundcoin.b.a;

import com.brilazo.cloundcoin.entiy.EnSureInfo;

import java.util.Comparator;

public class EnSureInfoComparator implements Comparator {
    public int compareByAmount(EnSureInfo info1, EnSureInfo info2) {
        // Larger amounts come first.
        return Float.compare(info2.total, info1.total);
    }

    @Override
    public int compare(Object info1, Object info2) {
        return compareByAmount((EnSureInfo) info1, (EnSureInfo) info2);
    }
}
