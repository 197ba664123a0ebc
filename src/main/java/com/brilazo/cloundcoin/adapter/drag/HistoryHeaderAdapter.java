/*
 * Supplies section headers for a sticky-header RecyclerView. Each position maps to its
 * EnSureInfo's headerId, positions sharing an id share one header, and the header shows that
 * item's headerTitle in an inflated title row. Until setItems is called, every position reports id
 * 0 and an empty title.
 */
package com.brilazo.cloundcoin.adapter.drag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.entiy.EnSureInfo;

import java.util.List;

public class HistoryHeaderAdapter implements com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter {
    private List<EnSureInfo> items;
    private Context context;

    public HistoryHeaderAdapter(Context context) {
        this.context = context;
    }

    private String getTitle(int pos) {
        // Positions beyond the list give an empty title rather than throwing, matching
        // getHeaderId's 0.
        return items != null && items.size() > pos ? items.get(pos).headerTitle : "";
    }

    @Override
    public long getHeaderId(int position) {
        return items != null && items.size() > position ? items.get(position).headerId : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return createHeaderHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder headerHolder, int position) {
        // The cast holds because onCreateViewHolder only returns HeaderViewHolder instances.
        HeaderViewHolder holder = (HeaderViewHolder) headerHolder;
        bindHeader(holder, position);
    }

    public void bindHeader(HeaderViewHolder holder, int position) {
        holder.setTitle(getTitle(position));
    }

    public void setItems(List<EnSureInfo> items) {
        // The list is kept by reference, so later edits to it show up on the next header lookup.
        this.items = items;
    }
    public HeaderViewHolder createHeaderHolder(ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_head_his_layout, parent, false);
        return new HeaderViewHolder(root);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        public void setTitle(String time) {
            titleView.setText(time);
        }
    }
}
