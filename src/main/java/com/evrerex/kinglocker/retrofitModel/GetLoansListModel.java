/*
 * Holds one entry of a device list reply as Gson reads it. Each field takes the JSON key in its
 * SerializedName and stays null when that key is absent, and the nested loan_details object is
 * read into a LoanDetailsModel in the same pass.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One device with its customer and, when it has one, its loan. The keys are the ones the app
 * sends when it registers the device.
 */
public class GetLoansListModel {
    /**
     * Boxed, so an entry without an id gives null, not 0.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("customer")
    @Expose
    private String customer;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("imei")
    @Expose
    private String imei;
    /**
     * The Java name differs from the key, so the field can be renamed freely, but the
     * SerializedName value must stay "second_imei" for the value to be read.
     */
    @SerializedName("second_imei")
    @Expose
    private String imei2;
    @SerializedName("finance_by")
    @Expose
    private String financeBy;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Sits at the top level of the entry, next to the nested loanDetails object rather than inside
     * it.
     */
    @SerializedName("loan_account_no")
    @Expose
    private String loanAcNo;
    /**
     * Stays null while the device has no loan.
     */
    @SerializedName("loan_details")
    @Expose
    private LoanDetailsModel loanDetails;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei2() {
        return imei2;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public String getFinanceBy() {
        return financeBy;
    }

    public void setFinanceBy(String financeBy) {
        this.financeBy = financeBy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLoanAcNo() {
        return loanAcNo;
    }

    public void setLoanAcNo(String loanAcNo) {
        this.loanAcNo = loanAcNo;
    }

    /**
     * Returns null for a device with no loan, so callers should read loan fields only after a null
     * check.
     */
    public LoanDetailsModel getLoanDetails() {
        return loanDetails;
    }

    public void setLoanDetails(LoanDetailsModel loanDetails) {
        this.loanDetails = loanDetails;
    }
}
