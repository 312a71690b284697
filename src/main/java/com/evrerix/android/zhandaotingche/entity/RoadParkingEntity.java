/*
 * Describes one space of a lot. CarNoAdapter shows its code and colours it by status, and the
 * coordinate fields keep the service's text next to the parsed latitude and longitude.
 */
package com.evrerix.android.zhandaotingche.entity;

import java.io.Serializable;

/**
 * A space of a lot: code (integer text), status 0 free / 1 taken, its point and its four corners (coordinatesAmap).
 */
public class RoadParkingEntity implements Serializable {

    private String id;
    /**
     * Shown as the cell text in the grid.
     */
    private String code;
    /**
     * CarNoAdapter treats only 0 as free; every other value is drawn as taken.
     */
    private int status;
    /**
     * The single point; coordinatesAmap, one letter longer, holds the four corners.
     */
    private String coordinateAmap;
    private String coordinatesAmap;
    /**
     * Stays 0.0 until set; no setter parses the coordinate text.
     */
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCoordinateAmap() {
        return coordinateAmap;
    }

    public void setCoordinateAmap(String coordinateAmap) {
        this.coordinateAmap = coordinateAmap;
    }

    public String getCoordinatesAmap() {
        return coordinatesAmap;
    }

    public void setCoordinatesAmap(String coordinatesAmap) {
        this.coordinatesAmap = coordinatesAmap;
    }

    public double getLatitude() {
        return latitude;
    }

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
