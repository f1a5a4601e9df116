/*
 * Holds one device entry of the iPhone list reply as Gson reads it. Each field is written from the
 * JSON key in its SerializedName rather than through the setters, and a missing key leaves its
 * field null. Every field is a String, so a serial number or IMEI sent as a JSON number arrives as
 * its text.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One registered iPhone. The keys are the ones the app sends when it registers the iPhone;
 * created_at is kept as the raw string from the server.
 */
public class IPhoneListDataModel {
    @SerializedName("serial_number")
    @Expose
    private String serialNumber;
    @SerializedName("device_name")
    @Expose
    private String deviceName;
    @SerializedName("model")
    @Expose
    private String model;
    /**
     * A JSON number here would lose any leading zeros before Gson sees it, while a quoted IMEI
     * keeps them.
     */
    @SerializedName("imei")
    @Expose
    private String imei;
    @SerializedName("owner_name")
    @Expose
    private String ownerName;
    @SerializedName("owner_phone")
    @Expose
    private String ownerPhone;
    /**
     * Kept as the server's string, and no values are checked or mapped to constants here.
     */
    @SerializedName("enrollment_status")
    @Expose
    private String enrollmentStatus;
    /**
     * No date parsing happens here, so any format the server sends is accepted.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public void setEnrollmentStatus(String enrollmentStatus) {
        this.enrollmentStatus = enrollmentStatus;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
