/*
 * Supplies plate cards to the cover-flow view: getView inflates or reuses a card and hands it to
 * getData, which writes the plate at that position.
 */
package com.evrerix.android.zhandaotingche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.entity.CarNoEntity;
import com.evrerix.android.zhandaotingche.view.ICoverFlowAdapter;

import java.util.List;

/**
 * The member's plates for the CoverFlowView, one card per plate.
 */
public class CoverFlowAdapter implements ICoverFlowAdapter {
    private final Context mContext;
    private final List<CarNoEntity> mList;

    /**
     * The list is held by reference, so the count and the cards follow later changes to it.
     */
    public CoverFlowAdapter(Context context, List<CarNoEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cover_flow, parent, false);
        }
        getData(convertView, position);
        return convertView;
    }

    /**
     * Can also be called on its own to refill an existing card; position must lie within the list.
     */
    @Override
    public void getData(View convertView, int position) {
        ((TextView) convertView.findViewById(R.id.item_cover_carno)).setText(mList.get(position).getCarNo());
    }
}
