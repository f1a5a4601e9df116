package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the installation videos call: the new-device video first, then the running-device one.
 */
public class GetInstallationVideoModel {
    @SerializedName("data")
    @Expose
    private List<GetInstallationVideoDataModel> data;

    public List<GetInstallationVideoDataModel> getData() {
        return data;
    }

    public void setData(List<GetInstallationVideoDataModel> data) {
        this.data = data;
    }
}
