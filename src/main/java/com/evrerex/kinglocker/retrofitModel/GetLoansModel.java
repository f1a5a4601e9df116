package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the device list calls (by agent, by device, pending and removed). data stays null when
 * the key is absent, while an empty JSON array gives an empty list.
 */
public class GetLoansModel {
    @SerializedName("data")
    @Expose
    private List<GetLoansListModel> data;

    public List<GetLoansListModel> getData() {
        return data;
    }

    public void setData(List<GetLoansListModel> data) {
        this.data = data;
    }
}
