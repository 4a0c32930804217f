/*
 * Holds one Wi-Fi network that a camera can see: its SSID plus integer codes for security, signal
 * and in-use state, stored unchecked. Being Serializable lets the whole object travel as one
 * intent extra.
 */
package com.ralviria.tykj.model;

import java.io.Serializable;

/**
 * One Wi-Fi network a camera sees (queryWifi's WifiSSID); handed on in intents.
 */
public class Wifissid implements Serializable {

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
