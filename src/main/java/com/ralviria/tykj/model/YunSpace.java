/*
 * Carries three string values as a Parcelable, so an instance can travel in an Intent or Bundle
 * and be rebuilt in another component. The framework calls the Parcel constructor through CREATOR,
 * and that constructor must read fields in the order writeToParcel writes them.
 */
package com.ralviria.tykj.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YunSpace implements Parcelable {

    private String spaceTypeID;
    private String spaceStoreDay;
    private String freeLicence;

    public String getSpaceTypeID() {
        return spaceTypeID;
    }

    public void setSpaceTypeID(String spaceTypeID) {
        this.spaceTypeID = spaceTypeID;
    }

    public String getSpaceStoreDay() {
        return spaceStoreDay;
    }

    public void setSpaceStoreDay(String spaceStoreDay) {
        this.spaceStoreDay = spaceStoreDay;
    }

    public String getFreeLicence() {
        return freeLicence;
    }

    public void setFreeLicence(String freeLicence) {
        this.freeLicence = freeLicence;
    }


    @Override
    public int describeContents() {
        // 0 means no special objects such as file descriptors are flattened.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order spaceTypeID, spaceStoreDay, freeLicence must match the read order in the
        // constructor below; a new field goes at the same position in both.
        dest.writeString(spaceTypeID);
        dest.writeString(spaceStoreDay);
        dest.writeString(freeLicence);
    }

    protected YunSpace(Parcel in) {

        spaceTypeID = in.readString();
        spaceStoreDay = in.readString();
        freeLicence = in.readString();
    }

    public static final Parcelable.Creator<YunSpace> CREATOR
            = new Parcelable.Creator<YunSpace>() {
        public YunSpace createFromParcel(Parcel in) {
            return new YunSpace(in);
        }

        public YunSpace[] newArray(int size) {
            return new YunSpace[size];
        }
    };

    /**
     * Empty instance to fill through the setters; all fields start null.
     */
    public YunSpace() {
    }
}
