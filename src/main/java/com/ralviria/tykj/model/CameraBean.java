/*
 * Holds one camera's state for the screens: name, id, type, code, online and feature flags, two
 * version strings and a checked flag. It is Serializable so it can travel in an intent extra.
 * clone gives a field-by-field copy through Object.clone.
 */
package com.ralviria.tykj.model;

import java.io.Serializable;

/**
 * What the screens keep of a camera; handed on in intents and copied with clone.
 */
public class CameraBean implements Serializable, Cloneable {

    private String devName;
    private String devID;
    /**
     * Like every boolean field here, onlineFlag is false in a new bean, and every String field
     * starts as null.
     */
    private boolean onlineFlag;
    private String devType;
    private String dcode;
    private boolean eopenestoreflag;
    private boolean ptzFlag;
    private boolean estorgeSpace;
    private boolean supportJiangSuCloud;
    /**
     * version and latestVersion are stored exactly as given; nothing in this class compares them.
     */
    private String version;
    private String latestVersion;
    private boolean checked;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable; wrapping it unchecked
            // lets callers skip a try block.
            throw new AssertionError(e);
        }
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public boolean isOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(boolean onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDcode() {
        return dcode;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public boolean isEopenestoreflag() {
        return eopenestoreflag;
    }

    public void setEopenestoreflag(boolean eopenestoreflag) {
        this.eopenestoreflag = eopenestoreflag;
    }

    public boolean isPtzFlag() {
        return ptzFlag;
    }

    public void setPtzFlag(boolean ptzFlag) {
        this.ptzFlag = ptzFlag;
    }

    public boolean isEstorgeSpace() {
        return estorgeSpace;
    }

    public void setEstorgeSpace(boolean estorgeSpace) {
        this.estorgeSpace = estorgeSpace;
    }

    public boolean isSupportJiangSuCloud() {
        return supportJiangSuCloud;
    }

    public void setSupportJiangSuCloud(boolean supportJiangSuCloud) {
        this.supportJiangSuCloud = supportJiangSuCloud;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
