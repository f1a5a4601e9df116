package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the iPhone list call. devices stays null when the key is absent.
 */
public class IPhoneListModel {
    @SerializedName("devices")
    @Expose
    private List<IPhoneListDataModel> devices;

    public List<IPhoneListDataModel> getDevices() {
        return devices;
    }

    public void setDevices(List<IPhoneListDataModel> devices) {
        this.devices = devices;
    }
}
