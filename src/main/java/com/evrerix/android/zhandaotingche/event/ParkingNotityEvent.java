/*
 * Event carrying one type string; typeFail and typrEnter are offered as values, but the
 * constructor accepts any string.
 */
package com.evrerix.android.zhandaotingche.event;

public class ParkingNotityEvent {

    public static final String typeFail = "fail";

    public static final String typrEnter = "enter";

    private String type;

    public String getType() {
        return type;
    }

    public ParkingNotityEvent(String type) {
        this.type = type;
    }
}
