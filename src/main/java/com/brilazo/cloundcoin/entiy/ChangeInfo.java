/*
 * Models one order-book row (price, amount, side, rank and a scale value) and builds depth lists
 * from a JSON object holding "asks" and "bids" arrays of [price, amount] pairs. parseDepth walks
 * asks from the last element to the first and bids from the first to the last. For each entry it
 * keeps the raw row for a top-ten list, then truncates the price at three grains and merges runs
 * of equal truncated prices into buckets. Grouped lists stop at ten buckets, with ask buckets
 * inserted at the front and bid buckets appended. Only price, amount, side and rank travel through
 * a Parcel.
 */
package com.brilazo.cloundcoin.entiy;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeInfo implements Parcelable {
    /**
     * A raw row holds the entry's own price and amount. A grouped row holds the truncated bucket
     * price and the summed amount.
     */
    public float price;
    public float amount;
    public int side; // 卖单为1，买单为2
    /**
     * Counted from 1 as the list size plus one at insertion time, so in lists filled by inserting
     * at the front, rank 1 ends up last.
     */
    public int rank;
    /**
     * Set by parseDepth from the magnitude of the first price it processes on each side: 2 from
     * 1000 up, 3 from 1 to below 1000, 4 from 0.1 to below 1, and 5 below 0.1.
     */
    public int scale;
    public ChangeInfo() {
    }

    /**
     * Truncates toward zero to scale decimal places. A negative scale truncates to tens, hundreds
     * or thousands: roundTo(12345.6f, -2) gives 12300 and roundTo(3.789f, 1) gives 3.7. Building
     * the BigDecimal from the float's string keeps its short decimal form. 2.3f taken as a double
     * is 2.29999995…, which truncated to one place would give 2.2 instead of 2.3.
     */
    static float roundTo(float a, int scale) {
        BigDecimal b = new BigDecimal(a + "");
        return b.setScale(scale, BigDecimal.ROUND_DOWN).floatValue();
    }

    /**
     * Returns eight lists in this order: asks grouped coarsest, middle and finest (list0, list1,
     * list2); bids at the same three grains; then raw top-ten asks and raw top-ten bids. Throws
     * JSONException when either key is missing or an entry lacks numbers at indexes 0 and 1. An
     * empty side yields empty lists.
     */
    public static List<List<ChangeInfo>> parseDepth(JSONObject json) throws JSONException {
        List<List<ChangeInfo>> depthLists = new ArrayList<List<ChangeInfo>>();
        JSONArray sellArray = json.getJSONArray("asks");
        List<ChangeInfo> list2 = new ArrayList<ChangeInfo>();
        List<ChangeInfo> list1 = new ArrayList<ChangeInfo>();
        List<ChangeInfo> list0 = new ArrayList<ChangeInfo>();

        List<ChangeInfo> asksLastList = new ArrayList<ChangeInfo>();

        // Each grain keeps an open bucket: its truncated price, which is -1 until the first entry,
        // and its running amount. Grain 0 carries its running sum through amount0 via the
        // end-of-loop assignment instead.
        float price2d = -1;
        float amount2 = 0;
        float price1d = -1;
        float amount1 = 0;
        float price0d = -1;
        float amount0 = 0;
        float orignalPrice;
        float amount;
        int orignalSize = 2;
        for (int i = sellArray.length() - 1; i >= 0; i--) {
            JSONArray singleSellArray = sellArray.getJSONArray(i);
            orignalPrice = (float) singleSellArray.getDouble(0);
            amount = (float) singleSellArray.getDouble(1);
            // The scale is picked once per side from the first entry processed (for asks, the last
            // array element) and shared by every row of that side. A first price of 0.25 gives 4.
            if (i == sellArray.length() - 1){
                if(orignalPrice >= 1000){
                    orignalSize = 2;
                }else if(orignalPrice <1000 && orignalPrice >=1){
                    orignalSize = 3;
                }else if(orignalPrice <1 && orignalPrice >=0.1){
                    orignalSize = 4;
                }else{
                    orignalSize = 5;
                }
            }
            // 取卖一到卖十
            if (asksLastList.size() < 10) {
                // Raw ask rows come from the last ten array entries. Inserting each at the front
                // restores array order, and the last array element gets rank 1.
                ChangeInfo c = new ChangeInfo();
                c.side = 1;
                c.amount = amount;
                c.price = orignalPrice;
                c.rank = asksLastList.size() + 1;
                c.scale = orignalSize;
                asksLastList.add(0, c);
            }

            // Default grains are two, one and zero decimals. From 10000 up they are tens, hundreds
            // and thousands; from 1000 they are units, tens and hundreds; below 0.1 they are
            // three, two and one decimals. So 1234.5 falls into buckets 1234, 1230 and 1200.
            float price2 = roundTo(orignalPrice, 2);
            float price1 = roundTo(orignalPrice, 1);
            float price0 = roundTo(orignalPrice, 0);

            if(orignalPrice >= 10000){
                price2 = roundTo(orignalPrice, -1);
                price1 = roundTo(orignalPrice, -2);
                price0 = roundTo(orignalPrice, -3);
            }else if(orignalPrice >= 1000){
                price2 = roundTo(orignalPrice, 0);
                price1 = roundTo(orignalPrice, -1);
                price0 = roundTo(orignalPrice, -2);
            }else if(orignalPrice < 0.1){
                price2 = roundTo(orignalPrice, 3);
                price1 = roundTo(orignalPrice, 2);
                price0 = roundTo(orignalPrice, 1);
            }
            //第一个元素，不合并
            if (price2d == -1) {
                price2d = price2;
                amount2 += amount;
                if (i == 0) {
                    addBucket(list2, true, 1, amount2, price2d, orignalSize); // a side of one entry
                }
            } else if (price2d == price2) {
                // Same truncated price: the entry joins the open bucket, and on the final entry (i
                // == 0 for asks) the whole bucket is emitted. For example, asks 101.234 of 3 and
                // 101.237 of 2 both truncate to 101.23 and merge into one bucket of 5.
                amount2 += amount;
                if (i == 0) {
                    ChangeInfo c = new ChangeInfo();
                    c.side = 1;
                    c.rank = list2.size() + 1;
                    c.amount = amount2;
                    c.price = price2d;
                    c.scale = orignalSize;
                    if (list2.size() < 10) {
                        list2.add(0, c);
                    }
                }
            } else {
                //最后一个元素,避免最后一个元素是只有一个的order 无法加入到列表
                if (i > 0) {
                    // A new truncated price closes the open bucket. It is emitted if the list has
                    // room, then a new bucket opens holding just this entry.
                    ChangeInfo c = new ChangeInfo();
                    c.side = 1;
                    c.rank = list2.size() + 1;
                    c.amount = amount2;
                    c.price = price2d;
                    c.scale = orignalSize;
                    if (list2.size() < 10) {
                        list2.add(0, c);
                    }
                    amount2 = amount;
                    price2d = price2;
                } else {
                    addBucket(list2, true, 1, amount2, price2d, orignalSize); // the bucket still open
                    // On the final entry with a new price, two buckets are due: the open one just
                    // emitted and this entry as its own one-row bucket. A side can therefore gain
                    // two buckets on its last step.
                    if (list2.size() < 10) {
                        ChangeInfo c = new ChangeInfo();
                        c.side = 1;
                        c.rank = list2.size() + 1;
                        c.amount = amount;
                        c.price = price2;
                        c.scale = orignalSize;
                        list2.add(0, c);
                    }
                }
            }

            // The one-decimal-step grain repeats the same open-bucket logic with price1d and
            // amount1.
            if (price1d == -1) {
                price1d = price1;
                amount1 += amount;
                if (i == 0) {
                    addBucket(list1, true, 1, amount1, price1d, orignalSize); // a side of one entry
                }
            } else if (price1d == price1) {
                amount1 += amount;
                if (i == 0) {
                    ChangeInfo c = new ChangeInfo();
                    c.side = 1;
                    c.rank = list1.size() + 1;
                    c.amount = amount1;
                    c.price = price1d;
                    c.scale = orignalSize;

                    if (list1.size() < 10) {
                        list1.add(0, c);
                    }
                }
            } else {
                //最后一个元素,避免最后一个元素是只有一个的order 无法加入到列表
                if (i > 0) {
                    ChangeInfo c = new ChangeInfo();
                    c.side = 1;
                    c.rank = list1.size() + 1;
                    c.amount = amount1;
                    c.price = price1d;
                    c.scale = orignalSize;

                    if (list1.size() < 10) {
                        list1.add(0, c);
                    }
                    amount1 = amount;
                    price1d = price1;
                } else {
                    addBucket(list1, true, 1, amount1, price1d, orignalSize); // the bucket still open
                    if (list1.size() < 10) {
                        ChangeInfo c = new ChangeInfo();
                        c.side = 1;
                        c.rank = list1.size() + 1;
                        c.amount = amount;
                        c.price = price1;
                        c.scale = orignalSize;

                        list1.add(0, c);
                    }
                }
            }
            // Grain 0 keeps its running total in amount itself. A matching entry adds amount0, the
            // total carried from the previous step, and the end-of-loop assignment stores the new
            // total back into amount0. Three asks of 1, 2 and 4 that all truncate to 100 give
            // amount 1, then 3, then 7.
            if (price0d != -1) //第一个元素，不合并
            {
                if (price0d == price0) {
                    // Changing amount here is why this block must stay after the raw row and the
                    // two finer grains, which all need the entry's own amount.
                    amount += amount0;
                    if (i == 0) {
                        ChangeInfo c = new ChangeInfo();
                        c.side = 1;
                        c.rank = list0.size() + 1;
                        c.amount = amount;
                        c.price = price0d;
                        c.scale = orignalSize;

                        if (list0.size() < 10) {
                            list0.add(0, c);
                        }
                    }
                } else {
                    //最后一个元素,避免最后一个元素是只有一个的order 无法加入到列表
                    if (i > 0) {
                        ChangeInfo c = new ChangeInfo();
                        c.side = 1;
                        c.rank = list0.size() + 1;
                        // Emits the previous total. amount0 becomes this entry's own amount at the
                        // end of the step, which starts the new bucket.
                        c.amount = amount0;
                        c.price = price0d;
                        c.scale = orignalSize;

                        if (list0.size() < 10) {
                            list0.add(0, c);
                        }
                        price0d = price0;
                    } else {
                        addBucket(list0, true, 1, amount0, price0d, orignalSize); // the bucket still open
                        if (list0.size() < 10) {
                            ChangeInfo c = new ChangeInfo();
                            c.side = 1;
                            c.rank = list0.size() + 1;
                            c.amount = amount;
                            c.price = price0;
                            c.scale = orignalSize;

                            list0.add(0, c);
                            Log.i("Test", "parse2 price0d 4: " + price0d);
                        }
                    }
                }
            } else if (i == 0) {
                addBucket(list0, true, 1, amount, price0, orignalSize); // a side of one entry
            }
            // Stops once all three grouped lists hold ten buckets, since nothing more can be
            // added. Otherwise each grain's open price moves to this entry's and amount0 takes the
            // running total.
            if (list0.size() == 10 && list1.size()==10 && list2.size() == 10) {
                break;
            } else {
                price2d = price2;
                price1d = price1;
                price0d = price0;
                amount0 = amount;
            }
        }

        // Clears every open bucket so the first bid can't merge into the last ask bucket.
        price2d = -1;
        amount2 = 0;
        price1d = -1;
        amount1 = 0;
        price0d = -1;
        amount0 = 0;

        depthLists.add(list0);
        depthLists.add(list1);
        depthLists.add(list2);

        List<ChangeInfo> bidskLastList = new ArrayList<ChangeInfo>();

        List<ChangeInfo> orderlistbuy0 = new ArrayList<ChangeInfo>();
        List<ChangeInfo> orderlistbuy1 = new ArrayList<ChangeInfo>();
        List<ChangeInfo> orderlistbuy2 = new ArrayList<ChangeInfo>();

        JSONArray buyArray = json.getJSONArray("bids");
        // Bids run forward from index 0, so the first array element sets the scale and gets rank 1
        // in the raw list. It also heads the grouped lists, which append rather than insert at the
        // front. The final entry is i == l - 1, and grouping otherwise mirrors the ask loop.
        for (int i = 0, l = buyArray.length(); i < l; i++) {
            JSONArray singleBuyArray = buyArray.getJSONArray(i);
            orignalPrice = (float) singleBuyArray.getDouble(0);
            amount = (float) singleBuyArray.getDouble(1);

            if (i == 0){
                if(orignalPrice >= 1000){
                    orignalSize = 2;
                }else if(orignalPrice <1000 && orignalPrice >=1){
                    orignalSize = 3;
                }else if(orignalPrice <1 && orignalPrice >=0.1){
                    orignalSize = 4;
                }else{
                    orignalSize = 5;
                }
            }
            // 取买一到买十
            if (bidskLastList.size() < 10) {
                ChangeInfo c = new ChangeInfo();
                c.side = 2;
                c.amount = amount;
                c.price = orignalPrice;
                c.rank = bidskLastList.size() + 1;
                c.scale = orignalSize;
                bidskLastList.add(c);
            }

            float price2 = roundTo(orignalPrice, 2);
            float price1 = roundTo(orignalPrice, 1);
            float price0 = roundTo(orignalPrice, 0);

            if(orignalPrice >= 10000){
                price2 = roundTo(orignalPrice, -1);
                price1 = roundTo(orignalPrice, -2);
                price0 = roundTo(orignalPrice, -3);
            }else if(orignalPrice >= 1000){
                price2 = roundTo(orignalPrice, 0);
                price1 = roundTo(orignalPrice, -1);
                price0 = roundTo(orignalPrice, -2);
            }else if(orignalPrice < 0.1){
                price2 = roundTo(orignalPrice, 3);
                price1 = roundTo(orignalPrice, 2);
                price0 = roundTo(orignalPrice, 1);
            }
            if (price2d == -1) {
                price2d = price2;
                amount2 += amount;
                if (i == l - 1) {
                    addBucket(orderlistbuy2, false, 2, amount2, price2d, orignalSize); // a side of one entry
                }
            } else if (price2d == price2) {
                amount2 += amount;
                if (i == l - 1) {
                    ChangeInfo c = new ChangeInfo();
                    c.side = 2;
                    c.rank = orderlistbuy2.size() + 1;
                    c.amount = amount2;
                    c.price = price2d;
                    c.scale = orignalSize;
                    if (orderlistbuy2.size() < 10) {
                        orderlistbuy2.add(c);
                    }
                }
            } else {
                //最后一个元素,避免最后一个元素是只有一个的order 无法加入到列表
                if (i < l - 1) {
                    ChangeInfo c = new ChangeInfo();
                    c.side = 2;
                    c.rank = orderlistbuy2.size() + 1;
                    c.amount = amount2;
                    c.price = price2d;
                    c.scale = orignalSize;
                    if (orderlistbuy2.size() < 10) {
                        orderlistbuy2.add(c);
                    }
                    amount2 = amount;
                    price2d = price2;
                } else {
                    addBucket(orderlistbuy2, false, 2, amount2, price2d, orignalSize); // the bucket still open
                    if (orderlistbuy2.size() < 10) {
                        ChangeInfo c = new ChangeInfo();
                        c.side = 2;
                        c.rank = orderlistbuy2.size() + 1;
                        c.amount = amount;
                        c.price = price2;
                        c.scale = orignalSize;
                        orderlistbuy2.add(c);
                    }
                }
            }

            if (price1d == -1) {
                price1d = price1;
                amount1 += amount;
                if (i == l - 1) {
                    addBucket(orderlistbuy1, false, 2, amount1, price1d, orignalSize); // a side of one entry
                }
            } else if (price1d == price1) {
                amount1 += amount;
                if (i == l - 1) {
                    ChangeInfo c = new ChangeInfo();
                    c.side = 2;
                    c.rank = orderlistbuy1.size() + 1;
                    c.amount = amount1;
                    c.price = price1d;
                    c.scale = orignalSize;

                    if (orderlistbuy1.size() < 10) {
                        orderlistbuy1.add(c);
                    }
                }
            } else {
                //最后一个元素,避免最后一个元素是只有一个的order 无法加入到列表
                if (i < l - 1) {
                    ChangeInfo c = new ChangeInfo();
                    c.side = 2;
                    c.rank = orderlistbuy1.size() + 1;
                    c.amount = amount1;
                    c.price = price1d;
                    c.scale = orignalSize;
                    if (orderlistbuy1.size() < 10) {
                        orderlistbuy1.add(c);
                    }
                    amount1 = amount;
                    price1d = price1;
                } else {
                    addBucket(orderlistbuy1, false, 2, amount1, price1d, orignalSize); // the bucket still open
                    if (orderlistbuy1.size() < 10) {
                        ChangeInfo c = new ChangeInfo();
                        c.side = 2;
                        c.rank = orderlistbuy1.size() + 1;
                        c.amount = amount;
                        c.price = price1;
                        c.scale = orignalSize;
                        orderlistbuy1.add(c);
                    }
                }
            }
            if (price0d != -1) //第一个元素，不合并
            {
                if (price0d == price0) {
                    amount += amount0;
                    if (i == l - 1) {
                        ChangeInfo c = new ChangeInfo();
                        c.side = 2;
                        c.rank = orderlistbuy0.size() + 1;
                        c.amount = amount;
                        c.price = price0d;
                        c.scale = orignalSize;
                        if (orderlistbuy0.size() < 10) {
                            orderlistbuy0.add(c);
                        }
                    }
                } else {
                    //最后一个元素,避免最后一个元素是只有一个的order 无法加入到列表
                    if (i < l - 1) {
                        ChangeInfo c = new ChangeInfo();
                        c.side = 2;
                        c.rank = orderlistbuy0.size() + 1;
                        c.amount = amount0;
                        c.price = price0d;
                        c.scale = orignalSize;
                        if (orderlistbuy0.size() < 10) {
                            orderlistbuy0.add(c);
                        }
                        price0d = price0;
                    } else {
                        addBucket(orderlistbuy0, false, 2, amount0, price0d, orignalSize); // the bucket still open
                        if (orderlistbuy0.size() < 10) {
                            ChangeInfo c = new ChangeInfo();
                            c.side = 2;
                            c.rank = orderlistbuy0.size() + 1;
                            c.amount = amount;
                            c.price = price0;
                            c.scale = orignalSize;
                            orderlistbuy0.add(c);
                        }
                    }
                }
            } else if (i == l - 1) {
                addBucket(orderlistbuy0, false, 2, amount, price0, orignalSize); // a side of one entry
            }
            if (orderlistbuy0.size() == 10 && orderlistbuy1.size()==10 && orderlistbuy2.size() == 10) {
                break;
            } else {
                price2d = price2;
                price1d = price1;
                price0d = price0;
                amount0 = amount;
            }
        }

        depthLists.add(orderlistbuy0);
        depthLists.add(orderlistbuy1);
        depthLists.add(orderlistbuy2);

        depthLists.add(asksLastList);
        depthLists.add(bidskLastList);
        return depthLists;
    }

    /**
     * Emits a grouped bucket while the list holds fewer than ten: asks go in front, bids at the end.
     */
    private static void addBucket(List<ChangeInfo> list, boolean front, int side, float amount, float price, int scale) {
        if (list.size() < 10) {
            ChangeInfo c = new ChangeInfo();
            c.side = side;
            // Rank is taken before insertion, so buckets put in front keep counting up from the
            // back of the list.
            c.rank = list.size() + 1;
            c.amount = amount;
            c.price = price;
            c.scale = scale;
            list.add(front ? 0 : list.size(), c);
        }
    }

    /**
     * Reads the four fields in the order writeToParcel writes them. scale isn't carried and reads
     * back as 0.
     */
    protected ChangeInfo(Parcel in) {
        price = in.readFloat();
        amount = in.readFloat();
        side = in.readInt();
        rank = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(price);
        dest.writeFloat(amount);
        dest.writeInt(side);
        dest.writeInt(rank);
    }

    public static final Creator<ChangeInfo> CREATOR = new Creator<ChangeInfo>() {
        @Override
        public ChangeInfo createFromParcel(Parcel in) {
            return new ChangeInfo(in);
        }

        @Override
        public ChangeInfo[] newArray(int size) {
            return new ChangeInfo[size];
        }
    };
}
