/*
 * Feeds a grid of a lot's spaces. Each cell is inflated once, reused by the grid, and refilled
 * from the list entry at its position.
 */
package com.evrerix.android.zhandaotingche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;

import java.util.List;

/**
 * A lot's spaces in a grid: each space's code, green when free (status 0), red when taken.
 */
public class CarNoAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<RoadParkingEntity> mList;

    /**
     * The list is kept as given, so later changes to it appear when the grid asks for cells again.
     * The context inflates cells and reads colours.
     */
    public CarNoAdapter(Context context, List<RoadParkingEntity> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already holds item_carno, so inflation happens only for new cells.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_carno, parent, false);
        }
        RoadParkingEntity entity = mList.get(position);
        TextView code = (TextView) convertView.findViewById(R.id.item_carno_code);
        code.setText(entity.getCode());
        // Only status 0 is green; 1 and any other value show red.
        code.setBackgroundColor(mContext.getResources().getColor(
                entity.getStatus() == 0 ? R.color.color_geend : R.color.color_red_r3));
        return convertView;
    }
}
