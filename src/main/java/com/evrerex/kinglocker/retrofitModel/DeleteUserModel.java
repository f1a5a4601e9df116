package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the delete, pending, remove, signature and pay-EMI calls. The screens show only the
 * message.
 */
public class DeleteUserModel {
    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
