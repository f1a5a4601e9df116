package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.SupportActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportTest extends AppTestBase {

    private static final String[] CONTACTS = {"distributor_name", "distributor_phone", "super_name", "super_phone"};

    @Test
    public void supportShowsTheAgentsProfileAndTheContactsFromTheServer() throws Exception {
        newAgent("Asha");
        // The profile saved on the server differs from what SharedPrefManager holds.
        JsonObject profile = new JsonObject();
        profile.addProperty("agent_id", agentId);
        profile.addProperty("name", "Asha Rao");
        profile.addProperty("mobileNo", agentPhone);
        profile.addProperty("shop", "Rao Mobiles");
        profile.addProperty("pincode", "560001");
        profile.addProperty("address", "4 Hill Road");
        profile.addProperty("city", "Bengaluru");
        profile.addProperty("state", "Karnataka");
        profile.addProperty("display_phone", "9111111111");
        call("POST", "api/agent/new_add_profile", profile);
        String[] contacts = {"Vijay Traders", "9222222222", "Zonal Super Stock", "9333333333"};
        for (int i = 0; i < CONTACTS.length; i++) {
            System.setProperty("shopserver." + CONTACTS[i], contacts[i]);
        }
        try {
            Activity dashboard = start(DashboardActivity.class, new Intent());
            click(dashboard.findViewById(R.id.cardSupport));
            Activity support = start(SupportActivity.class, nextStarted(dashboard));
            waitUntil(() -> text(support, R.id.lblUserName).equals("Asha Rao"));
            int[] ids = {R.id.lblUserMobile, R.id.lblShop, R.id.lblPincode, R.id.lblAddress, R.id.lblCity,
                    R.id.lblState, R.id.lblLockScreenNumber, R.id.lblDistributorName, R.id.lblDistributorNo,
                    R.id.lblSuperName, R.id.lblSuperNo};
            String[] shown = {agentPhone, "Rao Mobiles", "560001", "4 Hill Road", "Bengaluru", "Karnataka",
                    "9111111111", contacts[0], contacts[1], contacts[2], contacts[3]};
            for (int i = 0; i < ids.length; i++) {
                assertEquals(shown[i], text(support, ids[i]));
            }
        } finally {
            for (String key : CONTACTS) {
                System.clearProperty("shopserver." + key);
            }
        }
    }

    /** A reply that fails after the user has left the support screen changes nothing. */
    @Test
    public void leavingSupportBeforeAFailedReplyIsQuiet() throws Exception {
        serverAnswers(200, "not a profile", 300);
        Robolectric.buildActivity(SupportActivity.class).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 800;
        waitUntil(() -> System.currentTimeMillis() > end);
    }
}
