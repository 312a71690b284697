package com.evrerix.android.zhandaotingche.entity;

/**
 * A car of the member: its id at the service and its plate.
 */
public class CarNoEntity {

    private String id;
    private String carNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }
}
