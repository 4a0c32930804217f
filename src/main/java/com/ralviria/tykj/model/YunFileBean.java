/*
 * Holds one cloud-storage recording: its device, time range, size and name, plus links to the
 * video and its cover image. All fields are strings stored as given. Whether a recording is an
 * alarm recording is read from its file name, not from a field of its own.
 */
package com.ralviria.tykj.model;

/**
 * 云存储录像文件
 */
public class YunFileBean extends BaseBean {

    // 设备ID
    private String devID;
    // 开始时间 yyyy-MM-dd HH:mm:ss
    private String startTime;
    // 结束时间
    private String endTime;
    // 文件大小
    private String fileSize;
    // 文件名，含"ALARM"为报警录像
    private String fileName;
    // 录像地址
    private String fileUrl;
    // 封面地址
    private String pictureUrl;

    public void setDevID(String devID) {
        this.devID = devID;
    }

    /**
     * startTime is the only time field with a getter, and it keeps the dashed date-time form.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
