/*
 * Carries one parking lot as the service lists it; SearchRecyclerViewAdapter shows its name and
 * address. The raw coordinate text and the parsed latitude and longitude are stored separately,
 * and being Serializable lets the object be written into an Intent or Bundle.
 */
package com.evrerix.android.zhandaotingche.entity;

import java.io.Serializable;

/**
 * A parking lot as the service lists it; latitude and longitude are set from coordinateAmap ("lng,lat").
 */
public class ParkingEntity implements Serializable {

    private String id;
    /**
     * Shown as the row title in search results.
     */
    private String name;
    /**
     * Shown under the name in search results.
     */
    private String address;
    private String building;
    private String feeText;
    private String openTime;
    private int totalPlaces;
    private String photo;
    private String serveId;
    /**
     * Longitude comes first: "120.1,30.2" parsed with AMapUtil.getString2LatLng gives latitude
     * 30.2 and longitude 120.1.
     */
    private String coordinateAmap;
    /**
     * Stays 0.0 until set; setCoordinateAmap does not update it.
     */
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getFeeText() {
        return feeText;
    }

    public void setFeeText(String feeText) {
        this.feeText = feeText;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public int getTotalPlaces() {
        return totalPlaces;
    }

    public void setTotalPlaces(int totalPlaces) {
        this.totalPlaces = totalPlaces;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getServeId() {
        return serveId;
    }

    public void setServeId(String serveId) {
        this.serveId = serveId;
    }

    public String getCoordinateAmap() {
        return coordinateAmap;
    }

    /**
     * Changes only the text; latitude and longitude keep their old values until they are set too.
     */
    public void setCoordinateAmap(String coordinateAmap) {
        this.coordinateAmap = coordinateAmap;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Takes the value as given; filling it from getString2LatLng keeps it consistent with
     * coordinateAmap.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
