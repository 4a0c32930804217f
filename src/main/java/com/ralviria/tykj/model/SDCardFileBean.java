/*
 * Holds one SD-card recording, keeping the raw start and end times next to the date, clock times
 * and duration formatted from them for display. Nothing here converts between these forms, so
 * whoever fills the bean sets each field. The file size stays a string holding the byte count.
 */
package com.ralviria.tykj.model;

/**
 * SD卡录像文件
 */
public class SDCardFileBean extends BaseBean {

    // 开始时间 yyyyMMddHHmm(ss)
    private String startTime;
    // 结束时间
    private String endTime;
    // 文件大小（字节）
    private String fileSize;
    // 文件名
    private String fileName;
    // 日期 yyyyMMdd
    private String date;
    // 开始时间 HH:mm:ss
    private String startTimeFormat;
    // 结束时间 HH:mm:ss
    private String endTimeFormat;
    // 时长 mm分ss秒
    private String duration;

    /**
     * The raw times can be set but not read back through this class, so a displayed time comes
     * from the formatted fields.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTimeFormat() {
        return startTimeFormat;
    }

    public void setStartTimeFormat(String startTimeFormat) {
        this.startTimeFormat = startTimeFormat;
    }

    public String getEndTimeFormat() {
        return endTimeFormat;
    }

    public void setEndTimeFormat(String endTimeFormat) {
        this.endTimeFormat = endTimeFormat;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
