package com.ralviria.tykj.model;

/**
 * One alarm policy of a camera: a weekday ("1" Monday .. "7" Sunday) and the time range in which
 * motion alarms are reported.
 */
public class AlarmPolicy extends BaseBean {

    private String week;
    private String startTime;
    private String endTime;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
