/*
 * Wraps the profile reply. Gson reads status from "status" and turns the nested object under
 * "profile" into a GetProfileDataModel, both through their SerializedName keys.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the profile read. profile stays null when the key is absent.
 */
public class GetProfileModel {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("profile")
    @Expose
    private GetProfileDataModel profile;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Check the result for null before reading fields from it.
     */
    public GetProfileDataModel getProfile() {
        return profile;
    }

    public void setProfile(GetProfileDataModel profile) {
        this.profile = profile;
    }
}
