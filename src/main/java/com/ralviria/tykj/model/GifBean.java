/*
 * Serializable record of five strings, gifAddress, gifDate, picName, tName and tCode, each set and
 * read through plain accessors with no logic between them.
 */
package com.ralviria.tykj.model;

public class GifBean extends BaseBean{

    private String tName;

    private String gifAddress;

    private String tCode;

    private String gifDate;

    private String picName;

    /**
     * Field names start with a lowercase t, so the accessors come out as gettName and settName;
     * the same holds for tCode.
     */
    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String getGifAddress() {
        return gifAddress;
    }

    public void setGifAddress(String gifAddress) {
        this.gifAddress = gifAddress;
    }

    public String gettCode() {
        return tCode;
    }

    public void settCode(String tCode) {
        this.tCode = tCode;
    }

    public String getGifDate() {
        return gifDate;
    }

    public void setGifDate(String gifDate) {
        this.gifDate = gifDate;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
