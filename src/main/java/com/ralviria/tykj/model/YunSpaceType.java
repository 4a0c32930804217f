/*
 * Holds the same three string fields as YunSpace through plain getters and setters, but extends
 * BaseBean rather than implementing Parcelable; moving data between the two means copying each
 * field by hand.
 */
package com.ralviria.tykj.model;

public class YunSpaceType extends BaseBean {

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
}
