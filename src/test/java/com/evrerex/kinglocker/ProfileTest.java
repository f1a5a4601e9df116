/*
 * Covers the agent profile screen as the dashboard opens it: loading the saved profile, picking a
 * profile photo and a payment QR, and saving. Saves are checked on the server by fetching the
 * agent by id and downloading each stored picture. The downloaded bytes are compared with the
 * Base64 data the activity keeps in its static fileBase64Image array, with index 0 for the photo
 * and index 1 for the QR. A save without pictures must be refused and leave the server unchanged.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.ProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ProfileTest extends AppTestBase {

    /** The profile screen as the dashboard opens it, once the saved profile has loaded. */
    private Activity openProfile() {
        DashboardActivity dashboard = start(DashboardActivity.class, new Intent());
        click(dashboard.findViewById(R.id.imageViewProfile));
        Activity profile = start(ProfileActivity.class, nextStarted(dashboard));
        // The mobile number is filled from the loaded profile, so its match with the agent's phone
        // shows that the load has finished.
        waitUntil(() -> text(profile, R.id.txtMobileNo).equals(agentPhone));
        return profile;
    }

    /**
     * Picks a picture through pickPicture and waits until the slot shows a bitmap. The width check
     * confirms that the picked image, and not some other drawable, ended up in that slot.
     */
    private static void pick(Activity profile, int view, boolean camera, int width) throws IOException {
        pickPicture(profile, view, camera, width);
        ImageView slot = profile.findViewById(view);
        waitUntil(() -> slot.getDrawable() instanceof BitmapDrawable);
        assertEquals(width, ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Reads every byte served at the URL that the server stored for a picture.
     */
    private static byte[] upload(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theSavedProfileLoadsAndIsSavedWithTwoPictures() throws Exception {
        newAgent("Ravi");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity profile = openProfile();
        assertEquals("Ravi Mobiles", text(profile, R.id.txtShopName));
        assertEquals("411001", text(profile, R.id.txtPincode));
        assertEquals("Pune", text(profile, R.id.txtCity));

        pick(profile, R.id.imgProfilePhoto, true, 40);
        // The photo is taken with the camera and the QR is picked from the gallery, at different
        // widths, so a swap between the two slots would fail the width check.
        pick(profile, R.id.imgPaymentQr, false, 20);
        type(profile, R.id.txtName, "Ravi Kumar");
        type(profile, R.id.txtEmail, "ravi@shop.in");
        type(profile, R.id.txtCity, "Mumbai");
        click(profile.findViewById(R.id.btnSubmit));
        assertEquals("Profile saved", alertText(alert(), R.id.content_text));

        JsonObject saved = call("GET", "api/distributor/agent_by_id/" + agentId, null).getAsJsonObject("profile");
        assertEquals("ravi@shop.in", saved.get("email").getAsString());
        assertEquals("Mumbai", saved.get("city").getAsString());
        // Index 0 of the activity's Base64 array must decode to the bytes stored as the profile
        // picture, and index 1 to those stored as the payment QR.
        assertArrayEquals(Base64.decode(ProfileActivity.fileBase64Image[0], Base64.DEFAULT),
                upload(saved.get("profile_pic").getAsString()));
        assertArrayEquals(Base64.decode(ProfileActivity.fileBase64Image[1], Base64.DEFAULT),
                upload(saved.get("payment_qr").getAsString()));
    }

    /** A saved profile may have no picture and no payment QR at all (null). */
    @Test
    public void aProfileWithoutPicturesLoads() throws Exception {
        // The reply has neither picture key, so the screen must load the other fields without
        // failing.
        serverAnswers(200, "{\"status\": \"S\", \"profile\": {\"phone\": \"9811122233\", \"city\": \"Pune\"}}");
        Activity profile = start(ProfileActivity.class, new Intent());
        waitUntil(() -> text(profile, R.id.txtMobileNo).equals("9811122233"));
        assertEquals("Pune", text(profile, R.id.txtCity));
    }

    @Test
    public void savingWithoutPicturesIsRefused() throws Exception {
        newAgent("Ravi");
        Activity profile = openProfile();
        type(profile, R.id.txtName, "Ravi Kumar");
        type(profile, R.id.txtEmail, "ravi@shop.in");
        click(profile.findViewById(R.id.btnSubmit));
        assertEquals(profile.getString(R.string.titleProfilePhoto), alertText(alert(), R.id.title_text));
        // The email is still empty on the server, so the refused save sent nothing.
        assertEquals("", call("GET", "api/distributor/agent_by_id/" + agentId, null)
                .getAsJsonObject("profile").get("email").getAsString());
    }
}
