/*
 * Holds the agent object under "data" in the login reply. Gson fills each field from the key in
 * its SerializedName and leaves the field null when its key is missing.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The agent returned under "data" by a successful login.
 */
public class LoginDataModel {
    /**
     * A boxed Integer. When the id key is missing this is null, and unboxing it for an int
     * parameter, such as the id of SharedPrefManager.saveUserId, would throw a
     * NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Read from agent_shop, the same key the profile reply uses.
     */
    @SerializedName("agent_shop")
    @Expose
    private String agentShop;
    @SerializedName("email")
    @Expose
    private String email;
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
     * The key is "pincode" while the field is pinCode, so the SerializedName value, not the field
     * name, must match the server.
     */
    @SerializedName("pincode")
    @Expose
    private String pinCode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public String getAgentShop() {
        return agentShop;
    }

    public void setAgentShop(String agentShop) {
        this.agentShop = agentShop;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
