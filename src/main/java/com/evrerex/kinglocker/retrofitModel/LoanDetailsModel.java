/*
 * Gson model of one loan record: its ids, product and payment amounts, the list of EMIs and the
 * URLs of the uploaded document images. Keys map through @SerializedName, and every field is a
 * wrapper or reference type, so a key absent from the JSON leaves its field null. Timestamps and
 * URLs are kept as the raw strings the server sends, and nothing here computes or checks one value
 * against another.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoanDetailsModel {
    /**
     * id is the loan record's own key, and device_id links the loan to a device record.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("device_id")
    @Expose
    private Integer deviceId;
    @SerializedName("loan_number")
    @Expose
    private String loanNumber;
    @SerializedName("finance_by")
    @Expose
    private String financeBy;
    /**
     * Money fields are Integers, so a JSON value with a fraction such as 1500.5 makes Gson throw a
     * JsonSyntaxException while parsing the whole reply.
     */
    @SerializedName("product_price")
    @Expose
    private Integer productPrice;
    @SerializedName("down_payment")
    @Expose
    private Integer downPayment;
    @SerializedName("emi_amount")
    @Expose
    private Integer emiAmount;
    @SerializedName("no_of_emi")
    @Expose
    private Integer noOfEmi;
    @SerializedName("processing_fees")
    @Expose
    private Integer processingFees;
    /**
     * Both timestamps are unparsed strings; callers format or compare them themselves.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * loan_amount is a String, unlike the other amounts, so arithmetic with it needs parsing
     * first.
     */
    @SerializedName("loan_amount")
    @Expose
    private String loanAmount;
    @SerializedName("product_name")
    @Expose
    private String productName;
    /**
     * The explicit null only restates the default; Gson replaces it with a list when the emis key
     * is present, including an empty list for [].
     */
    @SerializedName("emis")
    @Expose
    private List<EmiListModel> emis = null;
    /**
     * Image locations are plain URL strings, loaded or shown elsewhere.
     */
    @SerializedName("adhar_front_url")
    @Expose
    private String adharFrontUrl;
    @SerializedName("adhar_back_url")
    @Expose
    private String adharBackUrl;
    @SerializedName("user_image_url")
    @Expose
    private String userImageUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public String getFinanceBy() {
        return financeBy;
    }

    public void setFinanceBy(String financeBy) {
        this.financeBy = financeBy;
    }

    public Integer getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(Integer productPrice) {
        this.productPrice = productPrice;
    }

    public Integer getDownPayment() {
        return downPayment;
    }

    public void setDownPayment(Integer downPayment) {
        this.downPayment = downPayment;
    }

    public Integer getEmiAmount() {
        return emiAmount;
    }

    public void setEmiAmount(Integer emiAmount) {
        this.emiAmount = emiAmount;
    }

    public Integer getNoOfEmi() {
        return noOfEmi;
    }

    public void setNoOfEmi(Integer noOfEmi) {
        this.noOfEmi = noOfEmi;
    }

    public Integer getProcessingFees() {
        return processingFees;
    }

    public void setProcessingFees(Integer processingFees) {
        this.processingFees = processingFees;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public List<EmiListModel> getEmis() {
        return emis;
    }

    public void setEmis(List<EmiListModel> emis) {
        this.emis = emis;
    }

    public String getAdharFrontUrl() {
        return adharFrontUrl;
    }

    public void setAdharFrontUrl(String adharFrontUrl) {
        this.adharFrontUrl = adharFrontUrl;
    }

    public String getAdharBackUrl() {
        return adharBackUrl;
    }

    public void setAdharBackUrl(String adharBackUrl) {
        this.adharBackUrl = adharBackUrl;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }
}
