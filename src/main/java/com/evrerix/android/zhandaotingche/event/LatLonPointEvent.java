/*
 * Mutable event bundling a ParkingEntity, an AMap LatLng and an address string, each with its own
 * getter and setter. The three fields start null and are set independently, so a receiver may find
 * any of them unset.
 */
package com.evrerix.android.zhandaotingche.event;

import com.amap.api.maps.model.LatLng;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;

public class LatLonPointEvent {

    ParkingEntity mEntity;

    LatLng mLatLonPoint;

    String address;

    public ParkingEntity getEntity() {
        return mEntity;
    }

    public void setEntity(ParkingEntity entity) {
        mEntity = entity;
    }

    public LatLng getmLatLonPoint() {
        return mLatLonPoint;
    }

    public void setmLatLonPoint(LatLng mLatLonPoint) {
        this.mLatLonPoint = mLatLonPoint;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
