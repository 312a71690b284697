package com.evrerix.android.zhandaotingche.entity;

/**
 * A free space near the driver, by its code.
 */
public class ParkingCarNoEntity {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
