/*
 * Plain mutable holder of seven string fields describing a parking entry: parking and server ids,
 * ticket number, car number, entry type, entry number and entry time. Each field has its own
 * getter and setter and starts null. No field is checked or converted, so times and numbers stay
 * in whatever text form the sender set.
 */
package com.evrerix.android.zhandaotingche.event;

public class UpdateEnter {

    private String parkingId;

    private String serverId;

    private String ticketNo;

    private String carNo;

    private String enterType;

    private String enterNo;

    private String enterTime;

    public String getParkingId() {
        return parkingId;
    }

    public void setParkingId(String parkingId) {
        this.parkingId = parkingId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getEnterType() {
        return enterType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public String getEnterNo() {
        return enterNo;
    }

    public void setEnterNo(String enterNo) {
        this.enterNo = enterNo;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(String enterTime) {
        this.enterTime = enterTime;
    }
}
