/*
 * Record that travels between Android components as a Parcel: the protected constructor reads
 * back, in the same order, the twelve strings that writeToParcel writes, and CREATOR calls that
 * constructor. The two Boolean fields checked and isShowHeadTime are never written, so a copy
 * rebuilt from a Parcel has both set to null. Plain getters and setters fill and read every field.
 */
package com.ralviria.tykj.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报警信息
 */
public class AlarmInfo implements Parcelable {

    // 设备编号
    private String devID;
    // 设备名称
    private String devName;
    // 上报时间
    private String reportTime;
    // 报警类型名称
    private String alarmType;
    // 报警编号
    private String didoNo;
    // 报警名称
    private String didoNoName;
    // 报警类型
    private String didoType;
    // 报警图片地址
    private String picFileUrl;
    // 报警录像地址
    private String videoFileUrl;
    // 报警编号
    private String alarmId;
    // 已读标记
    private String readFlag;
    /**
     * Parceled last, after readFlag, in both the constructor and writeToParcel.
     */
    private String headTime;
    /**
     * Held as a Boolean wrapper and left out of the Parcel, so it is null until setChecked runs;
     * unboxing it to boolean while null throws NullPointerException.
     */
    private Boolean checked;
    /**
     * Same as checked: not parceled, and null by default.
     */
    private Boolean isShowHeadTime;

    public AlarmInfo() {
    }

    /**
     * Each readString must line up with the matching writeString in writeToParcel; since all
     * twelve values are strings, swapping two reads would silently put one field's value in
     * another.
     */
    protected AlarmInfo(Parcel in) {
        this.devID = in.readString();
        this.devName = in.readString();
        this.reportTime = in.readString();
        this.alarmType = in.readString();
        this.didoNo = in.readString();
        this.didoNoName = in.readString();
        this.didoType = in.readString();
        this.picFileUrl = in.readString();
        this.videoFileUrl = in.readString();
        this.alarmId = in.readString();
        this.readFlag = in.readString();
        this.headTime = in.readString();
    }

    /**
     * Android uses this to rebuild an AlarmInfo from a Parcel and to allocate arrays of them.
     */
    public static final Creator<AlarmInfo> CREATOR = new Creator<AlarmInfo>() {
        @Override
        public AlarmInfo createFromParcel(Parcel in) {
            return new AlarmInfo(in);
        }

        @Override
        public AlarmInfo[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new AlarmInfo[size];
        }
    };

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getDidoNo() {
        return didoNo;
    }

    public void setDidoNo(String didoNo) {
        this.didoNo = didoNo;
    }

    public String getDidoType() {
        return didoType;
    }

    public void setDidoType(String didoType) {
        this.didoType = didoType;
    }

    public String getDidoNoName() {
        return didoNoName;
    }

    public void setDidoNoName(String didoNoName) {
        this.didoNoName = didoNoName;
    }

    public String getPicFileUrl() {
        return picFileUrl;
    }

    public void setPicFileUrl(String picFileUrl) {
        this.picFileUrl = picFileUrl;
    }

    public String getVideoFileUrl() {
        return videoFileUrl;
    }

    public void setVideoFileUrl(String videoFileUrl) {
        this.videoFileUrl = videoFileUrl;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * May return null; see the field.
     */
    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Boolean getIsShowHeadTime() {
        return isShowHeadTime;
    }

    public void setIsShowHeadTime(Boolean isShowHeadTime) {
        this.isShowHeadTime = isShowHeadTime;
    }

    public String getHeadTime() {
        return headTime;
    }

    public void setHeadTime(String headTime) {
        this.headTime = headTime;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are carried in the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the Parcel layout and must match the protected constructor read for
        // read.
        dest.writeString(this.devID);
        dest.writeString(this.devName);
        dest.writeString(this.reportTime);
        dest.writeString(this.alarmType);
        dest.writeString(this.didoNo);
        dest.writeString(this.didoNoName);
        dest.writeString(this.didoType);
        dest.writeString(this.picFileUrl);
        dest.writeString(this.videoFileUrl);
        dest.writeString(this.alarmId);
        dest.writeString(this.readFlag);
        dest.writeString(this.headTime);
    }
}
