/*
 * Holds the profile object nested under "profile" in the profile reply. Gson writes each field
 * straight from the JSON key in its SerializedName without calling the setters, and leaves a field
 * null when its key is missing. Every field is a String, so a number sent for the pincode or a
 * phone arrives as its text.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The agent's profile, with the distributor and super contacts the support screen shows. Picture
 * fields hold the URLs sent by the server.
 */
public class GetProfileDataModel {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * The key agent_shop maps to agentShop, so keep the SerializedName value when renaming the
     * field.
     */
    @SerializedName("agent_shop")
    @Expose
    private String agentShop;
    @SerializedName("pincode")
    @Expose
    private String pincode;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Holds only the URL text, and nothing here fetches the image.
     */
    @SerializedName("profile_pic")
    @Expose
    private String profilePic;
    /**
     * A URL string, like profilePic, and null when the server sends no QR.
     */
    @SerializedName("payment_qr")
    @Expose
    private String paymentQr;
    /**
     * Read from lock_screen_number. A value sent as a JSON number is kept as its digits, so 12345
     * becomes "12345".
     */
    @SerializedName("lock_screen_number")
    @Expose
    private String lockScreenNumber;
    /**
     * The distributor and super contacts each come from separate name and phone keys, so if one
     * key is absent only that field is null and the other still fills.
     */
    @SerializedName("distributor_name")
    @Expose
    private String distributorName;
    @SerializedName("distributor_phone")
    @Expose
    private String distributorPhone;
    @SerializedName("super_name")
    @Expose
    private String superName;
    @SerializedName("super_phone")
    @Expose
    private String superPhone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAgentShop() {
        return agentShop;
    }

    public void setAgentShop(String agentShop) {
        this.agentShop = agentShop;
    }

    /**
     * Kept as a String, so a pincode sent as a quoted string keeps any leading zero.
     */
    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getPaymentQr() {
        return paymentQr;
    }

    public void setPaymentQr(String paymentQr) {
        this.paymentQr = paymentQr;
    }

    public String getLockScreenNumber() {
        return lockScreenNumber;
    }

    public void setLockScreenNumber(String lockScreenNumber) {
        this.lockScreenNumber = lockScreenNumber;
    }

    public String getDistributorName() {
        return distributorName;
    }

    public void setDistributorName(String distributorName) {
        this.distributorName = distributorName;
    }

    public String getDistributorPhone() {
        return distributorPhone;
    }

    public void setDistributorPhone(String distributorPhone) {
        this.distributorPhone = distributorPhone;
    }

    public String getSuperName() {
        return superName;
    }

    public void setSuperName(String superName) {
        this.superName = superName;
    }

    public String getSuperPhone() {
        return superPhone;
    }

    /**
     * The setters change only this object, and nothing here sends the change to the server.
     */
    public void setSuperPhone(String superPhone) {
        this.superPhone = superPhone;
    }
}
