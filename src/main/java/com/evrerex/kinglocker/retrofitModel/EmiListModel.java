/*
 * Holds one EMI row as Gson reads it. Each field is filled from the JSON key named in its
 * SerializedName, and a key missing from the reply leaves its field null.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One EMI row of a loan. Amount and date are Strings because the EMI list shows them as given.
 */
public class EmiListModel {
    /**
     * Boxed Integer, so a row without an id gives null rather than 0, and unboxing that null into
     * an int would throw.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Gson reads a numeric JSON value into this String as its text, so 1500 becomes "1500".
     */
    @SerializedName("emi_amount")
    @Expose
    private String emiAmount;
    @SerializedName("emi_date")
    @Expose
    private String emiDate;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("pay_mode")
    @Expose
    private String payMode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmiAmount() {
        return emiAmount;
    }

    public void setEmiAmount(String emiAmount) {
        this.emiAmount = emiAmount;
    }

    public String getEmiDate() {
        return emiDate;
    }

    public void setEmiDate(String emiDate) {
        this.emiDate = emiDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }
}
