/*
 * Serializable record pairing a device ID with three playback URLs, relay, local and direct, each
 * stored independently with no choice among them made here.
 */
package com.ralviria.tykj.model;

/**
 * SD卡视频
 */
public class SDCardVideoBean extends BaseBean {

    // 设备ID
    private String devID;

    // 中继回放地址
    private String relayPlayUrl;
    // 本地回放地址
    private String localPlayUrl;
    // 直连回放地址
    private String directPlayUrl;

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    /**
     * Any of the three URLs is null if never set.
     */
    public String getRelayPlayUrl() {
        return relayPlayUrl;
    }

    public void setRelayPlayUrl(String relayPlayUrl) {
        this.relayPlayUrl = relayPlayUrl;
    }

    public String getLocalPlayUrl() {
        return localPlayUrl;
    }

    public void setLocalPlayUrl(String localPlayUrl) {
        this.localPlayUrl = localPlayUrl;
    }

    public String getDirectPlayUrl() {
        return directPlayUrl;
    }

    public void setDirectPlayUrl(String directPlayUrl) {
        this.directPlayUrl = directPlayUrl;
    }

}
