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
 * A road-side lot's space codes in a grid, written green when free (status 0), grey when taken.
 */
public class RoadCodeGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<RoadParkingEntity> mList;

    public RoadCodeGridViewAdapter(Context context, List<RoadParkingEntity> list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_road_code, parent, false);
        }
        RoadParkingEntity entity = mList.get(position);
        TextView code = (TextView) convertView.findViewById(R.id.item_road_code);
        code.setText(entity.getCode());
        code.setTextColor(mContext.getResources().getColor(
                entity.getStatus() == 0 ? R.color.color_geend : R.color.color_gray));
        return convertView;
    }
}
