/*
 * Holds one order as the service returns it. OrderAdapter reads status and payStatus for its
 * label, picks enterTime or createTime for the shown time, and passes the whole object in an
 * Intent, which is why it is Serializable.
 */
package com.evrerix.android.zhandaotingche.entity;

import java.io.Serializable;

/**
 * An order of the member. Times are in ms, bookPeriod in minutes, amounts in yuan.
 */
public class OrderInfoEntity implements Serializable {

    /**
     * Unset text fields stay null and numbers stay 0, which for enterTime selects the createTime
     * fallback.
     */
    private String id;
    /**
     * OrderAdapter reads it as 0 booked, 3 parking, 4 ended and 5 cancelled; any other value shows
     * as 处理中.
     */
    private int status;
    /**
     * Only consulted while status is 0: 0 means not yet paid, any other value booked.
     */
    private int payStatus;
    private String updateUser;
    private String parkingId;
    private String parkingPlaceCode;
    private String parkingName;
    private String carNo;
    /**
     * A value of 0 or less makes the list show createTime instead.
     */
    private long enterTime;
    private long createTime;
    /**
     * The amount already paid, in yuan; this is the figure the order list shows, not payAmount.
     */
    private double payedAmount;
    private double payAmount;
    /**
     * Length of the booking in minutes.
     */
    private int bookPeriod;
    private String serveId;
    private String extId;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Setters store the value as given with no range check, so an unknown status reaches the list
     * unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getParkingId() {
        return parkingId;
    }

    public void setParkingId(String parkingId) {
        this.parkingId = parkingId;
    }

    public String getParkingPlaceCode() {
        return parkingPlaceCode;
    }

    public void setParkingPlaceCode(String parkingPlaceCode) {
        this.parkingPlaceCode = parkingPlaceCode;
    }

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public double getPayedAmount() {
        return payedAmount;
    }

    public void setPayedAmount(double payedAmount) {
        this.payedAmount = payedAmount;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public int getBookPeriod() {
        return bookPeriod;
    }

    public void setBookPeriod(int bookPeriod) {
        this.bookPeriod = bookPeriod;
    }

    public String getServeId() {
        return serveId;
    }

    public void setServeId(String serveId) {
        this.serveId = serveId;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
