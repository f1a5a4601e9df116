package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps the iPhone device-details reply: the JSON object under "device" is parsed into
 * IPhoneListDataModel, and the field stays null when that key is absent.
 */
public class IPhoneDeviceModel {
    @SerializedName("device")
    @Expose
    private IPhoneListDataModel device;

    public IPhoneListDataModel getDevice() {
        return device;
    }

    public void setDevice(IPhoneListDataModel device) {
        this.device = device;
    }
}
