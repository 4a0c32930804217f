package com.ralviria.tykj.model;

/**
 * A Wi-Fi network a camera sees, as queryWifi reports it. Security is the code 0..5, InUse non-zero
 * for the network the camera is on.
 */
public class Wifissid extends BaseBean {

    private String ssid;
    private int security;
    private int signal;
    private int inUse;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getInUse() {
        return inUse;
    }

    public void setInUse(int inUse) {
        this.inUse = inUse;
    }
}
