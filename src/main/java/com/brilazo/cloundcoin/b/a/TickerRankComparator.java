/*
 * Orders TickerInfo records by rank, smallest first, by subtracting the two int ranks. compare
 * casts both arguments to TickerInfo.
 */
package com.brilazo.cloundcoin.b.a;

import com.brilazo.cloundcoin.entiy.TickerInfo;

import java.util.Comparator;

public class TickerRankComparator implements Comparator {
    public int compareByRank(TickerInfo info1, TickerInfo info2) {
        return info1.rank - info2.rank;
    }

    @Override
    public int compare(Object info1, Object info2) {
        return compareByRank((TickerInfo) info1, (TickerInfo) info2);
    }
}
