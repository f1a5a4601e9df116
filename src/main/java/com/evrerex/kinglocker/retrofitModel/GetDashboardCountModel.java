/*
 * Gson model of the dashboard counts reply from api/agent/all_counts/, with each @SerializedName
 * mapping a snake_case JSON key onto a camelCase field. Fields are Integer wrappers, so a key
 * missing from the JSON stays null rather than 0, and callers must check for null before unboxing.
 * @Expose only takes effect when Gson is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.evrerex.kinglocker.retrofitModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetDashboardCountModel {
    /**
     * Device counts by state arrive as separate numbers; the model adds or checks none of them
     * against total_device.
     */
    @SerializedName("total_device")
    @Expose
    private Integer totalDevice;
    @SerializedName("active_device")
    @Expose
    private Integer activeDevice;
    @SerializedName("pending_device")
    @Expose
    private Integer pendingDevice;
    @SerializedName("locked_device")
    @Expose
    private Integer lockedDevice;
    @SerializedName("unlocked_device")
    @Expose
    private Integer unlockedDevice;
    @SerializedName("removed_device")
    @Expose
    private Integer removedDevice;
    @SerializedName("todays_activation")
    @Expose
    private Integer todaysActivation;
    /**
     * Key counts are stored as sent: 10 total and 4 used does not set available_key to 6, since
     * that value comes only from the JSON.
     */
    @SerializedName("total_key")
    @Expose
    private Integer totalKey;
    @SerializedName("used_key")
    @Expose
    private Integer usedKey;
    @SerializedName("available_key")
    @Expose
    private Integer availableKey;
    /**
     * The iPhone key count is its own key in the JSON and is kept apart from available_key.
     */
    @SerializedName("iphone_available_key")
    @Expose
    private Integer iphoneAvailableKey;

    public Integer getTotalDevice() {
        return totalDevice;
    }

    public void setTotalDevice(Integer totalDevice) {
        this.totalDevice = totalDevice;
    }

    public Integer getActiveDevice() {
        return activeDevice;
    }

    public void setActiveDevice(Integer activeDevice) {
        this.activeDevice = activeDevice;
    }

    public Integer getPendingDevice() {
        return pendingDevice;
    }

    public void setPendingDevice(Integer pendingDevice) {
        this.pendingDevice = pendingDevice;
    }

    public Integer getLockedDevice() {
        return lockedDevice;
    }

    public void setLockedDevice(Integer lockedDevice) {
        this.lockedDevice = lockedDevice;
    }

    public Integer getUnlockedDevice() {
        return unlockedDevice;
    }

    public void setUnlockedDevice(Integer unlockedDevice) {
        this.unlockedDevice = unlockedDevice;
    }

    public Integer getRemovedDevice() {
        return removedDevice;
    }

    public void setRemovedDevice(Integer removedDevice) {
        this.removedDevice = removedDevice;
    }

    public Integer getTodaysActivation() {
        return todaysActivation;
    }

    public void setTodaysActivation(Integer todaysActivation) {
        this.todaysActivation = todaysActivation;
    }

    public Integer getTotalKey() {
        return totalKey;
    }

    public void setTotalKey(Integer totalKey) {
        this.totalKey = totalKey;
    }

    public Integer getUsedKey() {
        return usedKey;
    }

    public void setUsedKey(Integer usedKey) {
        this.usedKey = usedKey;
    }

    public Integer getAvailableKey() {
        return availableKey;
    }

    public void setAvailableKey(Integer availableKey) {
        this.availableKey = availableKey;
    }

    public Integer getIphoneAvailableKey() {
        return iphoneAvailableKey;
    }

    public void setIphoneAvailableKey(Integer iphoneAvailableKey) {
        this.iphoneAvailableKey = iphoneAvailableKey;
    }
}
