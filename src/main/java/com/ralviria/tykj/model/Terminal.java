/*
 * Describes one camera of the account (its identity, channels, network addresses and many flags)
 * and moves it between Android components as a Parcelable. The protected Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two methods must always change
 * together. The JSON dIDOList crosses the parcel as text and is parsed back, and the two booleans
 * cross as one byte each. CREATOR is what Android calls to rebuild an instance. Getters and
 * setters are plain field access with no checks.
 */
package com.ralviria.tykj.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera of the account, as terminalList describes it; travels in intents.
 */
public class Terminal implements Parcelable {

	/**
	 * Most flags are held as strings rather than booleans or numbers, so they keep whatever text
	 * was set and nothing here parses them.
	 */
	private String devID;
	private String devName;
	private int channelNum;
	private int devType;
	private int netType;
	private String onlineFlag;
	private String lastUpdateTime;
	private String cloudsControlFlag;
	private String localStoreFlag;
	private String upnpIP;
	private String upnpPort;
	private String localIP;
	private String localPort;
	private String topFlag;
	private String estoreFlag;
	private String eopenestoreflag;
	private String latestVersion;
	private String version;
	private String localStoreStatus;
	private String shareFlag;
	private String shareUserName;
	private String channelNames;
	private String ptzFlag;
	/**
	 * channelNo is the fourth int field, after channelNum, devType and netType. In the parcel it
	 * sits between ptzFlag and hx_focusFlag.
	 */
	private int channelNo;
	private String hx_focusFlag;
	private String hx_voicePlayFlag;
	private String widgetType;
	private String motionDetectionFlag;
	private String infraredDetectionFlag;
	private String manualAlarmFlag;
	/**
	 * This is the only field that is neither a primitive nor a String, and it is not Parcelable.
	 * That is why the parcel code turns it into text and back.
	 */
	private JSONObject dIDOList;
	private String dIDOAlarmFlag;
	private String devMsFlag;
	private String microPhoneFlag;
	private String videoPlayCheckFlag;
	private String devCode;
	private String companyAccount;
	private String estorgeSpace;
	private String bestCloudFlag;
	private String eCloudFlag;
	private String sensitivity;
	/**
	 * These are the only boolean fields. They start false and travel in the parcel as a single
	 * byte each.
	 */
	private boolean safeSetOpen;
	private boolean microPhoneStatusOpen;

	/**
	 * Builds an empty Terminal to be filled through the setters; every field starts as null, 0 or
	 * false.
	 */
	public Terminal() {
	}

	/**
	 * Rebuilds a Terminal from a parcel written by writeToParcel. A parcel carries no field names,
	 * so each read must match the type and position of its write; one mismatch shifts every value
	 * after it.
	 */
	protected Terminal(Parcel in) {
		devID = in.readString();
		devName = in.readString();
		// These three are written with writeInt, so they must be read with readInt at this point;
		// reading them as strings would misalign everything that follows.
		channelNum = in.readInt();
		devType = in.readInt();
		netType = in.readInt();
		onlineFlag = in.readString();
		lastUpdateTime = in.readString();
		cloudsControlFlag = in.readString();
		localStoreFlag = in.readString();
		upnpIP = in.readString();
		upnpPort = in.readString();
		localIP = in.readString();
		localPort = in.readString();
		topFlag = in.readString();
		estoreFlag = in.readString();
		eopenestoreflag = in.readString();
		latestVersion = in.readString();
		version = in.readString();
		localStoreStatus = in.readString();
		shareFlag = in.readString();
		shareUserName = in.readString();
		channelNames = in.readString();
		ptzFlag = in.readString();
		channelNo = in.readInt();
		hx_focusFlag = in.readString();
		hx_voicePlayFlag = in.readString();
		widgetType = in.readString();
		motionDetectionFlag = in.readString();
		infraredDetectionFlag = in.readString();
		manualAlarmFlag = in.readString();
		// The text is either the JSON written by writeToParcel or null. Null stays null, and text
		// that fails to parse also becomes null instead of aborting the rest of the read.
		String dIDOListText = in.readString();
		try {
			dIDOList = dIDOListText == null ? null : new JSONObject(dIDOListText);
		} catch (JSONException e) {
			dIDOList = null;
		}
		dIDOAlarmFlag = in.readString();
		devMsFlag = in.readString();
		microPhoneFlag = in.readString();
		videoPlayCheckFlag = in.readString();
		devCode = in.readString();
		companyAccount = in.readString();
		estorgeSpace = in.readString();
		bestCloudFlag = in.readString();
		eCloudFlag = in.readString();
		sensitivity = in.readString();
		// Any nonzero byte reads as true, which matches the 1 or 0 stored by writeToParcel.
		safeSetOpen = in.readByte() != 0;
		microPhoneStatusOpen = in.readByte() != 0;
	}

	/**
	 * Writes every field in the fixed order the Parcel constructor reads them, so a new field has
	 * to go at the same position in both methods. The flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(devID);
		dest.writeString(devName);
		dest.writeInt(channelNum);
		dest.writeInt(devType);
		dest.writeInt(netType);
		dest.writeString(onlineFlag);
		dest.writeString(lastUpdateTime);
		dest.writeString(cloudsControlFlag);
		dest.writeString(localStoreFlag);
		dest.writeString(upnpIP);
		dest.writeString(upnpPort);
		dest.writeString(localIP);
		dest.writeString(localPort);
		dest.writeString(topFlag);
		dest.writeString(estoreFlag);
		dest.writeString(eopenestoreflag);
		dest.writeString(latestVersion);
		dest.writeString(version);
		dest.writeString(localStoreStatus);
		dest.writeString(shareFlag);
		dest.writeString(shareUserName);
		dest.writeString(channelNames);
		dest.writeString(ptzFlag);
		dest.writeInt(channelNo);
		dest.writeString(hx_focusFlag);
		dest.writeString(hx_voicePlayFlag);
		dest.writeString(widgetType);
		dest.writeString(motionDetectionFlag);
		dest.writeString(infraredDetectionFlag);
		dest.writeString(manualAlarmFlag);
		// A JSONObject cannot be written to a parcel directly, so its toString text is stored
		// instead. A null object is written as a null string, which the reader turns back into
		// null.
		dest.writeString(dIDOList == null ? null : dIDOList.toString());
		dest.writeString(dIDOAlarmFlag);
		dest.writeString(devMsFlag);
		dest.writeString(microPhoneFlag);
		dest.writeString(videoPlayCheckFlag);
		dest.writeString(devCode);
		dest.writeString(companyAccount);
		dest.writeString(estorgeSpace);
		dest.writeString(bestCloudFlag);
		dest.writeString(eCloudFlag);
		dest.writeString(sensitivity);
		dest.writeByte((byte) (safeSetOpen ? 1 : 0));
		dest.writeByte((byte) (microPhoneStatusOpen ? 1 : 0));
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android reads this static CREATOR when it unparcels a Terminal, for example from an intent
	 * extra. createFromParcel hands the work to the Parcel constructor, and newArray allocates
	 * typed arrays.
	 */
	public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
		@Override
		public Terminal createFromParcel(Parcel in) {
			return new Terminal(in);
		}

		@Override
		public Terminal[] newArray(int size) {
			return new Terminal[size];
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

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public String getOnlineFlag() {
		return onlineFlag;
	}

	public void setOnlineFlag(String onlineFlag) {
		this.onlineFlag = onlineFlag;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getCloudsControlFlag() {
		return cloudsControlFlag;
	}

	public void setCloudsControlFlag(String cloudsControlFlag) {
		this.cloudsControlFlag = cloudsControlFlag;
	}

	public void setLocalStoreFlag(String localStoreFlag) {
		this.localStoreFlag = localStoreFlag;
	}

	public void setUpnpIP(String upnpIP) {
		this.upnpIP = upnpIP;
	}

	public void setUpnpPort(String upnpPort) {
		this.upnpPort = upnpPort;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public void setLocalPort(String localPort) {
		this.localPort = localPort;
	}

	public void setTopFlag(String topFlag) {
		this.topFlag = topFlag;
	}

	public String getEstoreFlag() {
		return estoreFlag;
	}

	public void setEstoreFlag(String estoreFlag) {
		this.estoreFlag = estoreFlag;
	}

	public String getEopenestoreflag() {
		return eopenestoreflag;
	}

	public void setEopenestoreflag(String eopenestoreflag) {
		this.eopenestoreflag = eopenestoreflag;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLocalStoreStatus() {
		return localStoreStatus;
	}

	public void setLocalStoreStatus(String localStoreStatus) {
		this.localStoreStatus = localStoreStatus;
	}

	public String getShareFlag() {
		return shareFlag;
	}

	public void setShareFlag(String shareFlag) {
		this.shareFlag = shareFlag;
	}

	public String getShareUserName() {
		return shareUserName;
	}

	public void setShareUserName(String shareUserName) {
		this.shareUserName = shareUserName;
	}

	public void setChannelNames(String channelNames) {
		this.channelNames = channelNames;
	}

	public String getPtzFlag() {
		return ptzFlag;
	}

	public void setPtzFlag(String ptzFlag) {
		this.ptzFlag = ptzFlag;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public String getHx_focusFlag() {
		return hx_focusFlag;
	}

	public void setHx_focusFlag(String hx_focusFlag) {
		this.hx_focusFlag = hx_focusFlag;
	}

	public String getHx_voicePlayFlag() {
		return hx_voicePlayFlag;
	}

	public void setHx_voicePlayFlag(String hx_voicePlayFlag) {
		this.hx_voicePlayFlag = hx_voicePlayFlag;
	}

	public String getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	public void setMotionDetectionFlag(String motionDetectionFlag) {
		this.motionDetectionFlag = motionDetectionFlag;
	}

	public void setInfraredDetectionFlag(String infraredDetectionFlag) {
		this.infraredDetectionFlag = infraredDetectionFlag;
	}

	public void setManualAlarmFlag(String manualAlarmFlag) {
		this.manualAlarmFlag = manualAlarmFlag;
	}

	/**
	 * Stores the reference without copying it, so later changes to the same JSONObject show up
	 * here and in the next parcel write.
	 */
	public void setdIDOList(JSONObject dIDOList) {
		this.dIDOList = dIDOList;
	}

	public void setdIDOAlarmFlag(String dIDOAlarmFlag) {
		this.dIDOAlarmFlag = dIDOAlarmFlag;
	}

	public void setDevMsFlag(String devMsFlag) {
		this.devMsFlag = devMsFlag;
	}

	public String getMicroPhoneFlag() {
		return microPhoneFlag;
	}

	public void setMicroPhoneFlag(String microPhoneFlag) {
		this.microPhoneFlag = microPhoneFlag;
	}

	public String getVideoPlayCheckFlag() {
		return videoPlayCheckFlag;
	}

	public void setVideoPlayCheckFlag(String videoPlayCheckFlag) {
		this.videoPlayCheckFlag = videoPlayCheckFlag;
	}

	public String getDevCode() {
		return devCode;
	}

	public void setDevCode(String devCode) {
		this.devCode = devCode;
	}

	public String getCompanyAccount() {
		return companyAccount;
	}

	public void setCompanyAccount(String companyAccount) {
		this.companyAccount = companyAccount;
	}

	public String getEstorgeSpace() {
		return estorgeSpace;
	}

	public void setEstorgeSpace(String estorgeSpace) {
		this.estorgeSpace = estorgeSpace;
	}

	public String getBestCloudFlag() {
		return bestCloudFlag;
	}

	public void setBestCloudFlag(String bestCloudFlag) {
		this.bestCloudFlag = bestCloudFlag;
	}

	public void seteCloudFlag(String eCloudFlag) {
		this.eCloudFlag = eCloudFlag;
	}

	public String getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(String sensitivity) {
		this.sensitivity = sensitivity;
	}

	/**
	 * Returns false until setIsSafeSetOpen or a parcel sets it.
	 */
	public boolean isSafeSetOpen() {
		return safeSetOpen;
	}

	public void setIsSafeSetOpen(boolean safeSetOpen) {
		this.safeSetOpen = safeSetOpen;
	}

	public boolean isMicroPhoneStatusOpen() {
		return microPhoneStatusOpen;
	}

	public void setIsMicroPhoneStatusOpen(boolean microPhoneStatusOpen) {
		this.microPhoneStatusOpen = microPhoneStatusOpen;
	}
}
