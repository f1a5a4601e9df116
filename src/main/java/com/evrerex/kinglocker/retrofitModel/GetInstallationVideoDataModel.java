/*
 * Gson fills each field from the key in its SerializedName, writing the field directly rather than
 * calling the setters, and a missing key leaves the field null.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One installation video: its title and its link.
 */
public class GetInstallationVideoDataModel {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("link")
    @Expose
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
