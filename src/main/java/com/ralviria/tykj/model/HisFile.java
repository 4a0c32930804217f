/*
 * Holds one row of the history video list, which is either an SD-card recording or a cloud
 * recording depending on hisType. The same fields carry both kinds, so code reading a row needs
 * hisType to interpret diffTime. The headTime and isShowHeadTime fields let the list show a date
 * header above the first row of each day. Every value is stored as given, with no checks or
 * conversion.
 */
package com.ralviria.tykj.model;

/**
 * 历史视频列表的一行：SD卡录像（hisType 1）或云录像（hisType 2）
 */
public class HisFile extends BaseBean {

    // 日期头："今天"或月日
    private String headTime;
    // 是否显示日期头（当天第一条）
    private boolean isShowHeadTime;
    private String fileName;
    /**
     * The raw start and end times sit next to the formatted startTimev and endTimev, and this
     * class never derives one from the other, so whoever fills a row sets each form itself.
     */
    private String startTime;
    private String endTime;
    // 开始的小时
    private String startPoint;
    // 开始时间 HH:mm:ss
    private String startTimev;
    // 结束时间 HH:mm:ss
    private String endTimev;
    // SD卡录像为时长，云录像为"有报警"/"无报警"
    private String diffTime;
    private String fileSize;
    private String pictureUrl;
    private String fileUrl;
    // 1历史视频，2云视频
    private int hisType;

    public String getHeadTime() {
        return headTime;
    }

    public void setHeadTime(String headTime) {
        this.headTime = headTime;
    }

    /**
     * A boolean field starts false, so a row shows no date header until setIsShowHeadTime(true) is
     * called on it.
     */
    public boolean getIsShowHeadTime() {
        return isShowHeadTime;
    }

    public void setIsShowHeadTime(boolean isShowHeadTime) {
        this.isShowHeadTime = isShowHeadTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getStartTimev() {
        return startTimev;
    }

    public void setStartTimev(String startTimev) {
        this.startTimev = startTimev;
    }

    public String getEndTimev() {
        return endTimev;
    }

    public void setEndTimev(String endTimev) {
        this.endTimev = endTimev;
    }

    public String getDiffTime() {
        return diffTime;
    }

    public void setDiffTime(String diffTime) {
        this.diffTime = diffTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getHisType() {
        return hisType;
    }

    /**
     * No range check is made: any int is stored, and a row whose type was never set reads 0, which
     * matches neither 1 nor 2.
     */
    public void setHisType(int hisType) {
        this.hisType = hisType;
    }
}
