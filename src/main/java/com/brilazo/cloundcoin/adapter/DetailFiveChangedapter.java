/*
 * Shows a two-sided price list built from eight ChangeInfo lists, which setChangeLists stores as
 * four left and right pairs. changeType, set through onSelected, picks which pair is shown. Each
 * side is capped at maxVisible rows, and left rows come before right rows. getItemCount,
 * getChangeItem and the holder's bind all branch on changeType the same way, so they must agree on
 * the active pair. Tapping a row hands its price and side to the OnPriceSelectListener.
 */
package com.brilazo.cloundcoin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.callback.OnPriceSelectListener;
import com.brilazo.cloundcoin.callback.OnSelectListener;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.entiy.ChangeInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DetailFiveChangedapter extends BaseListAdapter<ChangeInfo> implements OnSelectListener {

    /**
     * Selects the active pair: 1, 2 and 3 pick the one, two and three lists, and any other value,
     * 0 included, picks the default lists. The constructor starts it at 3.
     */
    protected int changeType = 0;
    /**
     * Upper bound on rows taken from each side. The divider is shown only while this equals 5.
     */
    protected int maxVisible = 5;

    protected List<ChangeInfo> twoLeft = new ArrayList<>();
    protected List<ChangeInfo> oneLeft = new ArrayList<>();
    protected List<ChangeInfo> defaultLeft = new ArrayList<>();
    protected List<ChangeInfo> threeLeft = new ArrayList<>();

    protected List<ChangeInfo> twoRight = new ArrayList<>();
    protected List<ChangeInfo> oneRight = new ArrayList<>();
    protected List<ChangeInfo> defaultRight = new ArrayList<>();
    protected List<ChangeInfo> threeRight = new ArrayList<>();


    protected OnPriceSelectListener clickListener;

    public DetailFiveChangedapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        setHasFooter(false);
        setHasHeader(false);
        changeType = 3;
    }


    @Override
    public int getItemCount() {
        int count = 0;
        switch (changeType) {
            default:
                count = countDefault(true) + countDefault(false);
                break;
            case 1:
                count = countOne(true) + countOne(false);
                break;
            case 2:
                count = countTwo(true) + countTwo(false);
                break;
            case 3:
                count = countThree(true) + countThree(false);
                break;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.item_detail_change_layout,parent,false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MyViewHolder){
            ((MyViewHolder) holder).bind(getChangeItem(position),position);
        }
    }

    /**
     * Truncates the price, never rounding up, to a number of decimals that grows as the price
     * shrinks: 2 from 1000 up, 3 from 1, 4 from 0.1, and 5 below that, negatives included. The
     * float goes through its string form so BigDecimal gets the short decimal text. For example,
     * 1234.567 becomes 1234.56 and 0.05 stays 0.05. Only NaN fails all four tests.
     */
    private String formatPrice(float price) {
        if (price >= 1000) {
            return new DecimalFormat("0.00").format(
                    new BigDecimal(price + "").setScale(2, BigDecimal.ROUND_DOWN)
            );
        } else if (price >= 1 && price < 1000) {
            return new DecimalFormat("0.00#").format(
                    new BigDecimal(price + "").setScale(3, BigDecimal.ROUND_DOWN)
            );
        } else if (price >= 0.1 && price < 1) {
            return new DecimalFormat("0.00##").format(
                    new BigDecimal(price + "").setScale(4, BigDecimal.ROUND_DOWN)
            );
        } else if (price < 0.1) {
            return new DecimalFormat("0.00###").format(
                    new BigDecimal(price + "").setScale(5, BigDecimal.ROUND_DOWN)
            );
        } else {
            return String.valueOf(price);
        }
    }

    /**
     * Shows two to three decimals. bind truncates to scale 3 first, so 2.5 prints as 2.50 and
     * 0.12345 as 0.123.
     */
    String formatAmount(BigDecimal amount){
        DecimalFormat format = new DecimalFormat("0.00#");
        return format.format(amount);
    }

    public void setClickListener(OnPriceSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_price)
        TextView priceView;
        @BindView(R.id.tv_cout)
        TextView coutView;
        @BindView(R.id.view_diver)
        View diverLine;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final ChangeInfo info, int postion) {
            if(info == null){
                priceView.setText("");
                coutView.setText("");
                diverLine.setVisibility(View.GONE);
            } else {
                CharSequence priceDesc = "";
                // pivot is the number of left rows, which is also the position of the first right
                // row.
                int pivot = 0;
                switch (changeType) {
                    default:
                        pivot = countDefault(true);
                        break;
                    case 1:
                        pivot = countOne(true);
                        break;
                    case 2:
                        pivot = countTwo(true);
                        break;
                    case 3:
                        pivot = countThree(true);
                }
                if (postion < pivot) {
                    // The text is the side marker (买 for side 2, 卖 otherwise), the rank, a space
                    // and the price. The index of that first space, which ends the label, is
                    // passed to createColoredText with the text.
                    String priceSrc = (info.side == 2 ? "买" : "卖") + info.rank + " " + formatPrice(info.price);
                    priceDesc = ViewUtil2.createColoredText(context, priceSrc, priceSrc.indexOf(" "));
                } else {
                    String priceSrc = (info.side == 2 ? "买" : "卖") + info.rank + " " + formatPrice(info.price);
                    priceDesc = ViewUtil2.createColoredText(context, priceSrc, priceSrc.indexOf(" "));
                }
                priceView.setText(priceDesc);
                // Side 1 rows are selected, and side 2 rows are reported to the listener as buys.
                // Any other side value is neither.
                priceView.setSelected(info.side == 1);
                coutView.setText(formatAmount(new BigDecimal(info.amount + "")
                        .setScale(3, BigDecimal.ROUND_DOWN)));

                // The divider sits on the first right row, between the two sides. For example,
                // with 5 left rows it shows at position 5.
                diverLine.setVisibility(maxVisible == 5 && postion == pivot ? View.VISIBLE
                        : View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onPriceSelected(info.price, info.side == 2);
                        }
                    }
                });
            }
        }
    }

    /**
     * Expects exactly eight lists in this order: default, one, two left; default, one, two right;
     * three left; three right. Any other size, or null, clears every list and empties the view.
     * The given lists are kept by reference, so later changes to them show at the next bind.
     */
    public void setChangeLists(List<List<ChangeInfo>> info) {
        if (info == null || info.size() != 8) {
            twoLeft.clear();
            oneLeft.clear();
            defaultLeft.clear();
            threeLeft.clear();
            twoRight.clear();
            oneRight.clear();
            defaultRight.clear();
            threeRight.clear();

            notifyDataSetChanged();
        } else {
            defaultLeft = info.get(0);
            oneLeft = info.get(1);
            twoLeft = info.get(2);

            defaultRight = info.get(3);
            oneRight = info.get(4);
            twoRight = info.get(5);

            threeLeft = info.get(6);
            threeRight = info.get(7);

            notifyDataSetChanged();
        }
    }

    /**
     * Each count method returns the smaller of the side's size and maxVisible. For example, 8
     * entries with a cap of 5 give 5, and 3 entries give 3.
     */
    public int countOne(boolean isLeft) {
        if (isLeft) {
            return oneLeft.size() > maxVisible ? maxVisible : oneLeft.size();
        } else {
            return oneRight.size() > maxVisible ? maxVisible : oneRight.size();
        }
    }

    public int countTwo(boolean isLeft) {
        if (isLeft) {
            return twoLeft.size() > maxVisible ? maxVisible : twoLeft.size();
        } else {
            return twoRight.size() > maxVisible ? maxVisible : twoRight.size();
        }
    }

    public int countThree(boolean isLeft) {
        if (isLeft) {
            return threeLeft.size() > maxVisible ? maxVisible : threeLeft.size();
        } else {
            return threeRight.size() > maxVisible ? maxVisible : threeRight.size();
        }
    }

    public int countDefault(boolean isLeft) {
        if (isLeft) {
            return defaultLeft.size() > maxVisible ? maxVisible : defaultLeft.size();
        } else {
            return defaultRight.size() > maxVisible ? maxVisible : defaultRight.size();
        }
    }

    /**
     * Left rows read the last maxVisible entries of the left list, while right rows read the first
     * entries of the right list. For example, 8 left entries and a cap of 5 give fromIndex 3, so
     * positions 0 to 4 read indexes 3 to 7, and position 7 reads right index 2.
     */
    public ChangeInfo getOneItem(int postion) {
        ChangeInfo info;
        int left = countOne(true);
        if (postion < left) {
            int fromIndex = oneLeft.size() > maxVisible ? oneLeft.size() - maxVisible : 0;
            info = oneLeft.get(fromIndex + postion);
        } else {
            int rightPis = postion - left;
            info = oneRight.get(rightPis);
        }
        return info;
    }

    public ChangeInfo getTwoItem(int postion) {
        ChangeInfo info;
        int left = countTwo(true);
        if (postion < left) {
            int fromIndex = twoLeft.size() > maxVisible ? twoLeft.size() - maxVisible : 0;
            info = twoLeft.get(fromIndex + postion);
        } else {
            int rightPis = postion - left;
            info = twoRight.get(rightPis);
        }
        return info;
    }

    public ChangeInfo getThreeItem(int postion) {
        ChangeInfo info;
        int left = countThree(true);
        if (postion < left) {
            int fromIndex = threeLeft.size() > maxVisible ? threeLeft.size() - maxVisible : 0;
            info = threeLeft.get(fromIndex + postion);
        } else {
            int rightPis = postion - left;
            info = threeRight.get(rightPis);
        }
        return info;
    }

    public ChangeInfo getDefaultItem(int postion) {
        ChangeInfo info;
        int left = countDefault(true);
        if (postion < left) {
            int fromIndex = defaultLeft.size() > maxVisible ? defaultLeft.size() - maxVisible : 0;
            info = defaultLeft.get(fromIndex + postion);
        } else {
            int rightPis = postion - left;
            info = defaultRight.get(rightPis);
        }
        return info;
    }

    /**
     * Positions must be below getItemCount under the same changeType, or the list lookup throws.
     */
    public ChangeInfo getChangeItem(int position) {
        ChangeInfo info = null;
        switch (changeType) {
            default:
                info = getDefaultItem(position);
                break;
            case 1:
                info = getOneItem(position);
                break;
            case 2:
                info = getTwoItem(position);
                break;
            case 3:
                info = getThreeItem(position);
                break;
        }
        return info;
    }

    @Override
    public ChangeInfo getItem(int position) {
        return getChangeItem(position);
    }

    public List<ChangeInfo> getTwoLeft() {
        return twoLeft;
    }

    public List<ChangeInfo> getTwoRight() {
        return twoRight;
    }

    /**
     * The last left entry is the row just before the pivot position, because the left side shows
     * the tail of its list. Returns null when the list is empty.
     */
    public ChangeInfo getThreeLeftLast() {
        return threeLeft != null && threeLeft.size() != 0 ? threeLeft.get(threeLeft.size() - 1) : null;
    }

    /**
     * The first right entry is the row at the pivot position. Returns null when the list is empty.
     */
    public ChangeInfo getThreeRightFirst() {
        return threeRight != null && threeRight.size() != 0 ? threeRight.get(0) : null;
    }

    /**
     * Returns the stored lists in the same order setChangeLists expects, so the result can be
     * passed back to it unchanged.
     */
    public List<List<ChangeInfo>> getChangeLists() {
        List<List<ChangeInfo>> data = new ArrayList<>(6);
        data.add(defaultLeft);
        data.add(oneLeft);
        data.add(twoLeft);

        data.add(defaultRight);
        data.add(oneRight);
        data.add(twoRight);
        data.add(threeLeft);
        data.add(threeRight);
        return data;
    }

    @Override
    public void onSelected(int index) {
        this.changeType = index;
        notifyDataSetChanged();
    }
}
