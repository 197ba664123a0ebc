/*
 * Presents a fixed run of 20 rows that interleave two ChangeInfo lists, a "right" list and a
 * "left" list, with the pair of lists chosen by changeType. getItem routes straight to
 * getChangeItem, so both calls give the same interleaving. A row whose list has run out yields
 * null instead of throwing.
 */
package com.brilazo.cloundcoin.adapter.drag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.brilazo.cloundcoin.adapter.DetailFiveChangedapter;
import com.brilazo.cloundcoin.entiy.ChangeInfo;

public class AlternatingChangeAdapter extends DetailFiveChangedapter {

    public AlternatingChangeAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // Setting changeType to 3 makes getChangeItem read threeRight and threeLeft for as long as
        // the field keeps that value.
        changeType = 3;
        maxVisible = 10;
    }

    @Override
    public int getItemCount() {
        // The count is fixed rather than taken from the lists, so if a list holds fewer than ten
        // entries, the trailing rows on that side get a null item.
        return 20;
    }

    @Override
    public ChangeInfo getChangeItem(int position){
        ChangeInfo  changeInfo = null;
        // even positions read the "right" lists in order, odd positions read the "left" lists from the end
        if(position%2==0){
            // Example: position 4 gives index 2, so the third right entry is shown.
            int index = position/2;
            switch (changeType) {
                case 1:
                    if(index<oneRight.size()){
                        changeInfo = oneRight.get(index);
                    }
                    break;
                case 2:
                    if(index<twoRight.size()){
                        changeInfo = twoRight.get(index);
                    }
                    break;
                case 3:
                    if(index<threeRight.size()){
                        changeInfo = threeRight.get(index);
                    }
                    break;
                default:
                    if(index<defaultRight.size()){
                        changeInfo = defaultRight.get(index);
                    }
                    break;
            }
        }else{
            // Example: position 5 gives index 2; with four left entries the read is get(4-1-2),
            // the second entry, so odd rows walk the left list from its last element toward its
            // first.
            int index = (position-1)/2;
            switch (changeType) {
                case 1:
                    if(index<oneLeft.size()){
                        changeInfo = oneLeft.get(oneLeft.size()-1-index);
                    }
                    break;
                case 2:
                    if(index<twoLeft.size()){
                        changeInfo = twoLeft.get(twoLeft.size()-1-index);
                    }
                    break;
                case 3:
                    if(index<threeLeft.size()){
                        changeInfo = threeLeft.get(threeLeft.size()-1-index);
                    }
                    break;
                default:
                    if(index<defaultLeft.size()){
                        changeInfo = defaultLeft.get(defaultLeft.size()-1-index);
                    }
                    break;
            }
        }
        return changeInfo;
    }

    @Override
    public ChangeInfo getItem(int position) {
        return getChangeItem(position);
    }
}
