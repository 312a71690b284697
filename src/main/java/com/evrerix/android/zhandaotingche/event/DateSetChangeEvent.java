/*
 * Event carrying one time string, set by the constructor and never changed.
 */
package com.evrerix.android.zhandaotingche.event;

public class DateSetChangeEvent {

    private String mTime;

    public DateSetChangeEvent(String time) {
        mTime = time;
    }

    public String getTime() {
        return mTime;
    }
}
