/*
 * Plain holder for one album file's fields, with getters and setters only. Everything is stored as
 * a string except the checked flag.
 */
package com.ralviria.tykj.model;

/**
 * A photo, recording or GIF of the album (a device_file row).
 */
public class CameraFile {

    /**
     * Times are kept as the strings that were set; nothing here parses or checks their format.
     */
    private String createTime;
    private String fileName;
    private String filePath;
    private String deviceId;
    private String devName;
    private String myTime;
    private String recordTime;
    /**
     * type is a free string; nothing in this class limits it to photo, recording or GIF values.
     */
    private String type;
    /**
     * A primitive, so a new CameraFile starts unchecked; its getter is getChecked.
     */
    private boolean checked;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getMyTime() {
        return myTime;
    }

    public void setMyTime(String myTime) {
        this.myTime = myTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
