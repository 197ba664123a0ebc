package com.brilazo.cloundcoin.entiy;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeInfoTest {

    @Test
    public void parseDepthGroupsAsksIntoPriceBucketsAndKeepsTheRawBook() throws Exception {
        JSONObject depth = new JSONObject(
                "{\"asks\":[[100.9,1],[100.52,2],[100.51,4]],\"bids\":[[99.5,3],[99.2,5]]}");

        List<List<ChangeInfo>> lists = ChangeInfo.parseDepth(depth);

        assertEquals(8, lists.size());
        List<ChangeInfo> coarseAsks = lists.get(0);
        assertEquals(1, coarseAsks.size());
        assertEquals(100f, coarseAsks.get(0).price, 0f);
        assertEquals(7f, coarseAsks.get(0).amount, 0f);

        List<ChangeInfo> rawAsks = lists.get(6);
        assertEquals(3, rawAsks.size());
        assertEquals(100.51f, rawAsks.get(2).price, 0f);
        assertEquals(1, rawAsks.get(2).rank);
        List<ChangeInfo> rawBids = lists.get(7);
        assertEquals(99.5f, rawBids.get(0).price, 0f);
        assertEquals(3, rawBids.get(0).scale);
    }
}
