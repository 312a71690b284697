package com.evrerix.android.zhandaotingche.adapter;

import android.content.Context;

import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;

import java.util.List;

/**
 * A road-side lot's space codes in a grid, shown as CarNoAdapter shows a lot's spaces.
 */
public class RoadCodeGridViewAdapter extends CarNoAdapter {

    public RoadCodeGridViewAdapter(Context context, List<RoadParkingEntity> list) {
        super(context, list);
    }
}
