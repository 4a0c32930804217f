/*
 * Package and payment-order data carried between Android components as a Parcel. writeToParcel and
 * the protected constructor handle all sixteen fields in one shared order, which mixes strings and
 * ints and differs from the order the fields are declared in; CREATOR calls the constructor to
 * rebuild an object. The order fields outTradeNo through sign are plain strings held as given,
 * with no checks or formatting here.
 */
package com.ralviria.tykj.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云服务
 */
public class CloudInfo implements Parcelable {

    // 套餐日期
    private String cloudDay;
    // 套餐包
    private String cloudPackage;
    // 套餐日期
    private int cloudDayNo;
    // 套餐包
    private int cloudPackageNo;

    // 服务截至日期
    private String cloudDeadline;
    // 套餐费用
    private int cloudPay;
    // 订单日期
    private String cloudOrderDate;

    // 订单号
    private String outTradeNo;
    // 预支付ID
    private String prepayId;
    // 应用ID
    private String appId;
    // 商户号
    private String partnerId;
    // 包装
    private String packageNo;
    // 随机数
    private String noncestr;
    // 时间戳
    private String timestamp;
    // 签名
    private String sign;
    /**
     * An int kept apart from the string cloudDeadline; both are parceled, this one last, and it is
     * 0 until set.
     */
    private int deadline;

    /**
     * Fields stay null for strings and 0 for ints until their setters run.
     */
    public CloudInfo() {
    }

    /**
     * Reads must follow writeToParcel exactly: cloudDay, cloudDayNo, cloudPackage, cloudPackageNo,
     * then the rest. A readInt where a string was written, or the reverse, misreads every later
     * field.
     */
    protected CloudInfo(Parcel in) {
        this.cloudDay = in.readString();
        this.cloudDayNo = in.readInt();
        this.cloudPackage = in.readString();
        this.cloudPackageNo = in.readInt();
        this.cloudDeadline = in.readString();
        this.cloudPay = in.readInt();
        this.cloudOrderDate = in.readString();
        this.outTradeNo = in.readString();
        this.prepayId = in.readString();
        this.appId = in.readString();
        this.partnerId = in.readString();
        this.packageNo = in.readString();
        this.noncestr = in.readString();
        this.timestamp = in.readString();
        this.sign = in.readString();
        this.deadline = in.readInt();
    }

    /**
     * Android uses this to rebuild a CloudInfo from a Parcel and to allocate arrays of them.
     */
    public static final Creator<CloudInfo> CREATOR = new Creator<CloudInfo>() {
        @Override
        public CloudInfo createFromParcel(Parcel in) {
            return new CloudInfo(in);
        }

        @Override
        public CloudInfo[] newArray(int size) {
            // Slots of the new array are all null.
            return new CloudInfo[size];
        }
    };

    public String getCloudDay() {
        return cloudDay;
    }

    public void setCloudDay(String cloudDay) {
        this.cloudDay = cloudDay;
    }

    public String getCloudPackage() {
        return cloudPackage;
    }

    public void setCloudPackage(String cloudPackage) {
        this.cloudPackage = cloudPackage;
    }

    public String getCloudDeadline() {
        return cloudDeadline;
    }

    public void setCloudDeadline(String cloudDeadline) {
        this.cloudDeadline = cloudDeadline;
    }

    public int getCloudPay() {
        return cloudPay;
    }

    public void setCloudPay(int cloudPay) {
        this.cloudPay = cloudPay;
    }

    public String getCloudOrderDate() {
        return cloudOrderDate;
    }

    public void setCloudOrderDate(String cloudOrderDate) {
        this.cloudOrderDate = cloudOrderDate;
    }

    /**
     * cloudDayNo and cloudPackageNo are ints beside the string fields cloudDay and cloudPackage;
     * the setters do not keep each pair in step.
     */
    public int getCloudDayNo() {
        return cloudDayNo;
    }

    public void setCloudDayNo(int cloudDayNo) {
        this.cloudDayNo = cloudDayNo;
    }

    public int getCloudPackageNo() {
        return cloudPackageNo;
    }

    public void setCloudPackageNo(int cloudPackageNo) {
        this.cloudPackageNo = cloudPackageNo;
    }

    /**
     * This and the following fields up to sign are stored and returned unchanged, with no check of
     * format or emptiness.
     */
    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(String packageNo) {
        this.packageNo = packageNo;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints sit between strings here, so any new field must be added at the same position in
        // the constructor too.
        dest.writeString(this.cloudDay);
        dest.writeInt(this.cloudDayNo);
        dest.writeString(this.cloudPackage);
        dest.writeInt(this.cloudPackageNo);
        dest.writeString(this.cloudDeadline);
        dest.writeInt(this.cloudPay);
        dest.writeString(this.cloudOrderDate);
        dest.writeString(this.outTradeNo);
        dest.writeString(this.prepayId);
        dest.writeString(this.appId);
        dest.writeString(this.partnerId);
        dest.writeString(this.packageNo);
        dest.writeString(this.noncestr);
        dest.writeString(this.timestamp);
        dest.writeString(this.sign);
        // Written last; the constructor reads it last with readInt.
        dest.writeInt(this.deadline);
    }
}
