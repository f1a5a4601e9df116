/*
 * Drives the agent dashboard under Robolectric against the test server reached through call,
 * checking the counts it shows, its refusal to register without device keys, and the screen each
 * card starts. Each test first creates an agent with newAgent, and addDevice then posts devices
 * under the current agentId, so devices made before a later newAgent belong to the earlier agent
 * and must stay out of the counts. Screens are started with start and followed through
 * nextStarted, and labels filled from the network are read only after waitUntil sees them set.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.DeviceListActivity;
import com.evrerex.kinglocker.activity.IPhoneDashboardActivity;
import com.evrerex.kinglocker.activity.InstallationVideoActivity;
import com.evrerex.kinglocker.activity.LoginActivity;
import com.evrerex.kinglocker.activity.PendingDevicesActivity;
import com.evrerex.kinglocker.activity.ProfileActivity;
import com.evrerex.kinglocker.activity.QrCodeActivity;
import com.evrerex.kinglocker.activity.RegisterDeviceActivity;
import com.evrerex.kinglocker.activity.RemovedUsersActivity;
import com.evrerex.kinglocker.activity.RunningDeviceQrActivity;
import com.evrerex.kinglocker.activity.SupportActivity;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;

public class DashboardTest extends AppTestBase {

    /**
     * Posts one device for whichever agent newAgent made last; phone and IMEI are fixed, so
     * several devices of one agent differ only by customer name.
     */
    private void addDevice(String customer) throws IOException {
        JsonObject device = new JsonObject();
        device.addProperty("agent_id", agentId);
        device.addProperty("customer", customer);
        device.addProperty("phone", "9822001122");
        device.addProperty("imei", "490154203237518");
        call("POST", "api/device/add_device_only", device);
    }

    /** A login opens the dashboard; the welcome line and the counts are the agent's own. */
    @Test
    public void aLoginLandsOnTheDashboardWithTheAgentsOwnCounts() throws Exception {
        newAgent("Omar");
        // Made under the first agent, this device must not appear in the second agent's counts
        // below.
        addDevice("Other Agent's Customer");
        newAgent("Meena");
        addDevice("Asha Rao");
        addDevice("Vikram Shah");
        JsonObject device = new JsonObject();
        // Index 1 is the second device the current agent added, so the test relies on the server
        // listing an agent's loans in the order they were added; removing it leaves one pending
        // and one removed device.
        device.addProperty("userId", call("GET", "api/agent/get_loans_by_agent?agent_id=" + agentId, null)
                .getAsJsonArray("data").get(1).getAsJsonObject().get("id").getAsInt());
        call("POST", "api/device/remove_device", device);

        Activity login = start(LoginActivity.class, new Intent());
        type(login, R.id.txtMobileNo, agentPhone);
        type(login, R.id.txtPassword, "secret");
        click(login.findViewById(R.id.btnVerify));
        // The login's next started intent is replayed to open the dashboard, so the test also
        // checks that the login leads there.
        Activity dashboard = start(DashboardActivity.class, nextStarted(login));
        assertEquals("Welcome , Meena", text(dashboard, R.id.lblUserName));
        // Waiting on the available-key label holds off the other assertions until the counts have
        // loaded; the numbers trace as 10 keys in total, 2 used by the two added devices and 10 -
        // 2 = 8 available, with the removed device still counted as used.
        waitUntil(() -> text(dashboard, R.id.lblAvailableKey).equals("8"));
        assertEquals("2", text(dashboard, R.id.lblTodayActivationCount));
        assertEquals("0", text(dashboard, R.id.lblActiveDeviceCount));
        assertEquals("1", text(dashboard, R.id.lblPendingDevicesCount));
        assertEquals("0", text(dashboard, R.id.lblLockedDeviceCount));
        assertEquals("1", text(dashboard, R.id.lblRemovedDeviceCount));
        assertEquals("10", text(dashboard, R.id.lblTotalKeyCount));
        assertEquals("2", text(dashboard, R.id.lblUsedKeyCount));
    }

    @Test
    public void withoutADeviceKeyRegistrationIsRefused() throws Exception {
        // The property is set only while the agent is created and is cleared in the finally block
        // so later tests get the default key count; the dashboard still shows zero afterwards, so
        // the count is fixed when the agent is made.
        System.setProperty("shopserver.device_keys", "0");
        try {
            newAgent("Sunil");
        } finally {
            System.clearProperty("shopserver.device_keys");
        }
        Activity dashboard = start(DashboardActivity.class, new Intent());
        waitUntil(() -> text(dashboard, R.id.lblTotalKeyCount).equals("0"));
        assertEquals("0", text(dashboard, R.id.lblAvailableKey));
        // With no keys the register card shows an alert instead of starting a screen, which the
        // null next-started activity confirms.
        click(dashboard.findViewById(R.id.cardRegisterDevice));
        SweetAlertDialog noKeys = alert();
        assertEquals(dashboard.getString(R.string.titleAvailableKey), alertText(noKeys, R.id.title_text));
        assertEquals(dashboard.getString(R.string.contentNoKeys), alertText(noKeys, R.id.content_text));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    /** With keys loaded, every card (and the profile picture) opens its own screen. */
    @Test
    public void everyCardOpensItsScreen() throws Exception {
        newAgent("Ravi");
        Activity dashboard = start(DashboardActivity.class, new Intent());
        // Waiting until the ten keys are shown keeps the register card from being clicked before
        // the key count has loaded, the state in which the previous test saw it refuse.
        waitUntil(() -> text(dashboard, R.id.lblAvailableKey).equals("10"));
        // Pairs each clickable view id with the activity class it must start; the array is
        // Object[][] so an id and a class can share a row, hence the casts below.
        Object[][] cards = {
                {R.id.cardRegisterDevice, RegisterDeviceActivity.class},
                {R.id.cardPendingDevices, PendingDevicesActivity.class},
                {R.id.cardRemoveDevices, RemovedUsersActivity.class},
                {R.id.cardUserList, DeviceListActivity.class},
                {R.id.cardSupport, SupportActivity.class},
                {R.id.cardQrCode, QrCodeActivity.class},
                {R.id.cardRunningQr, RunningDeviceQrActivity.class},
                {R.id.cardInstallationVideo, InstallationVideoActivity.class},
                {R.id.cardIphoneLocker, IPhoneDashboardActivity.class},
                {R.id.imageViewProfile, ProfileActivity.class},
        };
        for (Object[] card : cards) {
            click(dashboard.findViewById((Integer) card[0]));
            // Each click's own intent is taken with nextStarted before the next click, and the
            // started component is compared by class name.
            assertEquals(((Class<?>) card[1]).getName(), nextStarted(dashboard).getComponent().getClassName());
        }
    }
}
