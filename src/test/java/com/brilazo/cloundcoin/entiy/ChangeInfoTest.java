/*
 * Checks ChangeInfo.parseDepth on small order books. It returns eight lists: asks grouped into
 * price buckets in lists 0 to 2, bids in lists 3 to 5, and the raw asks and bids in lists 6 and 7.
 * A bucket price is the entry price cut down to a step of 1, 0.1 or 0.01, and its amount is the
 * sum of the entries in it. The tests cover sums, rank, a final entry that opens a bucket of its
 * own, and a side with one entry.
 */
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
        // All three asks cut down to 100 in the coarse list, even 100.9, so it holds one bucket
        // whose amount is 1 + 2 + 4 = 7.
        JSONObject depth = new JSONObject(
                "{\"asks\":[[100.9,1],[100.52,2],[100.51,4]],\"bids\":[[99.5,3],[99.2,5]]}");

        List<List<ChangeInfo>> lists = ChangeInfo.parseDepth(depth);

        assertEquals(8, lists.size());
        List<ChangeInfo> coarseAsks = lists.get(0);
        assertEquals(1, coarseAsks.size());
        assertEquals(100f, coarseAsks.get(0).price, 0f);
        assertEquals(7f, coarseAsks.get(0).amount, 0f);

        // The raw asks keep the input order; 100.51, the lowest ask, comes last and has rank 1.
        List<ChangeInfo> rawAsks = lists.get(6);
        assertEquals(3, rawAsks.size());
        assertEquals(100.51f, rawAsks.get(2).price, 0f);
        assertEquals(1, rawAsks.get(2).rank);
        List<ChangeInfo> rawBids = lists.get(7);
        assertEquals(99.5f, rawBids.get(0).price, 0f);
        assertEquals(3, rawBids.get(0).scale);
    }

    @Test
    public void parseDepthKeepsTheOpenBucketWhenTheLastEntryWalkedStartsANewOne() throws Exception {
        // asks are walked from the best (last) to 101.2, bids from 99.5 to 98.7: each ends in a bucket of its own;
        // 99.208 shares the 0.01 bucket of 99.2 on the bid side as on the ask side
        JSONObject depth = new JSONObject(
                "{\"asks\":[[101.2,1],[100.52,2],[100.51,4]],\"bids\":[[99.5,3],[99.208,1],[99.2,5],[98.7,2]]}");

        // Coarse asks: 101.2 alone gives 101 with amount 1, and 100.52 and 100.51 give 100 with
        // amount 6 and rank 1. In the 0.1 list the last two share 100.5, again amount 6.
        List<List<ChangeInfo>> lists = ChangeInfo.parseDepth(depth);

        List<ChangeInfo> coarseAsks = lists.get(0);
        assertEquals(2, coarseAsks.size());
        assertEquals(101f, coarseAsks.get(0).price, 0f);
        assertEquals(1f, coarseAsks.get(0).amount, 0f);
        assertEquals(100f, coarseAsks.get(1).price, 0f);
        assertEquals(6f, coarseAsks.get(1).amount, 0f);
        assertEquals(1, coarseAsks.get(1).rank);
        List<ChangeInfo> mediumAsks = lists.get(1);
        assertEquals(2, mediumAsks.size());
        assertEquals(100.5f, mediumAsks.get(1).price, 0f);
        assertEquals(6f, mediumAsks.get(1).amount, 0f);

        // Coarse bids: 99.5, 99.208 and 99.2 give 99 with amount 3 + 1 + 5 = 9; 98.7 alone gives
        // 98 with amount 2 and rank 2.
        List<ChangeInfo> coarseBids = lists.get(3);
        assertEquals(2, coarseBids.size());
        assertEquals(99f, coarseBids.get(0).price, 0f);
        assertEquals(9f, coarseBids.get(0).amount, 0f);
        assertEquals(98f, coarseBids.get(1).price, 0f);
        assertEquals(2f, coarseBids.get(1).amount, 0f);
        assertEquals(2, coarseBids.get(1).rank);
        // In the 0.01 list 99.208 and 99.2 share the 99.2 bucket with amount 1 + 5 = 6, so four
        // bids make three buckets.
        List<ChangeInfo> fineBids = lists.get(5);
        assertEquals(3, fineBids.size());
        assertEquals(99.2f, fineBids.get(1).price, 0f);
        assertEquals(6f, fineBids.get(1).amount, 0f);
    }

    @Test
    public void parseDepthGroupsASideOfOneEntry() throws Exception {
        List<List<ChangeInfo>> lists = ChangeInfo.parseDepth(new JSONObject("{\"asks\":[[100.52,2]],\"bids\":[[99.5,3]]}"));

        // List i holds an ask bucket and list 3 + i the matching bid bucket, so one loop checks
        // both sides at every step.
        for (int i = 0; i < 3; i++) {
            assertEquals(1, lists.get(i).size());
            assertEquals(2f, lists.get(i).get(0).amount, 0f);
            assertEquals(1, lists.get(i).get(0).rank);
            assertEquals(1, lists.get(3 + i).size());
            assertEquals(3f, lists.get(3 + i).get(0).amount, 0f);
        }
        // The same single ask is shown as 100 at step 1 and as 100.5 at step 0.1.
        assertEquals(100f, lists.get(0).get(0).price, 0f);
        assertEquals(100.5f, lists.get(1).get(0).price, 0f);
        assertEquals(99.5f, lists.get(5).get(0).price, 0f);
    }
}
