package com.brilazo.cloundcoin.b.a;

import com.brilazo.cloundcoin.entiy.TickerInfo;

import java.util.Comparator;

public class TickerVolumeComparator implements Comparator {
    /**
     * 按照行情排序
     */
    int sortType;

    public TickerVolumeComparator(int type) {
        super();
        sortType = type;
    }

    /**
     * Orders by change. sortType 3 puts the larger change first, and other values put the smaller
     * first. Equal changes return 0.
     */
    public int compareByChange(TickerInfo info1, TickerInfo info2) {
        if (sortType == 3) {
            if (info1 == info2) {
                return 0;
            } else {
                return Float.compare(info2.change, info1.change);
            }
        } else {
            if (info1 == info2) {
                return 0;
            } else {
                return Float.compare(info1.change, info2.change);
            }
        }
    }

    @Override
    public int compare(Object info1, Object info2) {
        return compareByChange((TickerInfo) info1, (TickerInfo) info2);
    }
}
