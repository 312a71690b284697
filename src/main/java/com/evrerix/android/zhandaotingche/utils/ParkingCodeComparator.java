package com.evrerix.android.zhandaotingche.utils;

import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;

import java.util.Comparator;

/**
 * Orders parking entities by their code parsed as an int: descending when type is "1", ascending
 * for any other value.
 */
public class ParkingCodeComparator implements Comparator<RoadParkingEntity> {
    private String type;

    public ParkingCodeComparator(String type) {
        this.type = type;
    }

    @Override
    public int compare(RoadParkingEntity o1, RoadParkingEntity o2) {
        if (type.equals("1")) {// 从大到小
            // A code that is not an integer makes parseInt throw NumberFormatException.
            return Integer.parseInt(o2.getCode()) - Integer.parseInt(o1.getCode());
        }
        return Integer.parseInt(o1.getCode()) - Integer.parseInt(o2.getCode());// 从小到大
    }
}
