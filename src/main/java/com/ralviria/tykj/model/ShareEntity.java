/*
 * Carries one camera share as the service reports it: its time window, links, title, summary and
 * address, plus a record count and a result code. Each field is a plain value set one at a time,
 * with no checks and nothing derived.
 */
package com.ralviria.tykj.model;

/**
 * A camera share (transfer share log) as the service reports it.
 */
public class ShareEntity {

    private int totalRecordNum;
    private int result;
    private String startTime;
    private String endTime;
    private String shareUrl;
    private String fullShareUrl;
    private String title;
    private String summary;
    private String address;

    /**
     * An int field reads 0 until it is set, so a caller cannot tell an unset count or result apart
     * from a real 0.
     */
    public void setTotalRecordNum(int totalRecordNum) {
        this.totalRecordNum = totalRecordNum;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setFullShareUrl(String fullShareUrl) {
        this.fullShareUrl = fullShareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTotalRecordNum() {
        return totalRecordNum;
    }

    public int getResult() {
        return result;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFullShareUrl() {
        return fullShareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}
