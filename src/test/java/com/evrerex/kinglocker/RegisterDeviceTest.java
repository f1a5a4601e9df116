/*
 * Tests the device registration form. A valid form must register a pending device and use one of
 * the agent's keys. An invalid IMEI or unticked terms must be refused, and a quick double tap must
 * send only one request. scan produces a barcode of an IMEI in an image file, points the
 * kinglocker.camera.frame system property at it and brings up the scan dialog's surface, so that
 * the pressed scan button fills its own field.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.RegisterDeviceActivity;
import com.evrerex.kinglocker.network.ApiClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import okhttp3.OkHttpClient;

public class RegisterDeviceTest extends AppTestBase {

    private static final String IMEI1 = "490154203237518";
    private static final String IMEI2 = "356938035643809";

    private static void fill(Activity form, String imei1, String imei2, boolean terms) {
        type(form, R.id.txtLoanAcNo, "LN-77");
        type(form, R.id.txtName, "Sunita Rao");
        type(form, R.id.txtMobileNo, "9123456780");
        type(form, R.id.txtFirstIMEI, imei1);
        type(form, R.id.txtSecondImeiNo, imei2);
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(terms);
    }

    private JsonArray devices(String path) throws Exception {
        return call("GET", "api/agent/" + path + "?agent_id=" + agentId, null).getAsJsonArray("data");
    }

    @Test
    public void aValidFormRegistersAPendingDeviceAndUsesAKey() throws Exception {
        newAgent("Ravi");
        Activity dashboard = start(DashboardActivity.class, new Intent());
        // The dashboard must show the agent's available key count before registering, so the
        // used-key check at the end compares against a known starting state.
        waitUntil(() -> text(dashboard, R.id.lblAvailableKey).equals("10"));
        click(dashboard.findViewById(R.id.cardRegisterDevice));
        Activity form = start(RegisterDeviceActivity.class, nextStarted(dashboard));
        fill(form, IMEI1, IMEI2, true);
        click(form.findViewById(R.id.btnSubmit));
        assertEquals("Device registered, it is pending until installed", alertText(alert(), R.id.content_text));
        click(alert().findViewById(R.id.confirm_button));
        waitUntil(form::isFinishing);

        JsonObject device = devices("pending_device_by_agent").get(0).getAsJsonObject();
        assertEquals("Sunita Rao", device.get("customer").getAsString());
        assertEquals("LN-77", device.get("loan_account_no").getAsString());
        assertEquals(IMEI1, device.get("imei").getAsString());
        assertEquals(IMEI2, device.get("second_imei").getAsString());
        assertEquals(1, call("GET", "api/agent/all_counts/?agent_id=" + agentId, null).get("used_key").getAsInt());
    }

    @Test
    public void anInvalidImeiAndUntickedTermsAreRefused() throws Exception {
        newAgent("Ravi");
        Activity form = start(RegisterDeviceActivity.class, new Intent());
        // Each case has a first IMEI, a second IMEI and the expected message. The first IMEI
        // differs from the valid one only in its last digit, and the second is one digit short.
        // Terms are left unticked every time, so the terms message only comes once both IMEIs
        // pass.
        String[][] cases = {
                {"490154203237519", IMEI2, "Enter Valid First Device IMEI"},
                {IMEI1, "35693803564380", "Enter Valid Second Device IMEI"},
                {IMEI1, IMEI2, form.getString(R.string.contentTermsAndCondition)}};
        for (String[] c : cases) {
            fill(form, c[0], c[1], false);
            click(form.findViewById(R.id.btnSubmit));
            assertEquals(c[2], alertText(alert(), R.id.content_text));
            alert().dismiss();
            // Moves the main looper's clock on 1100 ms before the next press, so that press does
            // not follow this one as quickly as the double tap below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        assertEquals(0, devices("get_loans_by_agent").size());
    }

    @Test
    public void aQuickDoubleTapSendsOneRequest() throws Exception {
        newAgent("Ravi");
        Activity form = start(RegisterDeviceActivity.class, new Intent());
        fill(form, IMEI1, IMEI2, true);
        // Two presses in a row: a bare performClick, then the helper's click.
        form.findViewById(R.id.btnSubmit).performClick();
        click(form.findViewById(R.id.btnSubmit));
        alert();
        OkHttpClient http = (OkHttpClient) ApiClient.getInstance(form).getClient().callFactory();
        // Waits until OkHttp has no call running, so a second request, had one been sent, would
        // already be on the server before the devices are counted.
        waitUntil(() -> http.dispatcher().runningCallsCount() == 0);
        assertEquals(1, devices("get_loans_by_agent").size());
    }

    /** Plays the camera: the frame shows a barcode of imei, and the dialog's surface comes up. */
    private static void scan(Activity form, int button, String imei) throws Exception {
        // The image file is deleted when the JVM exits.
        File frame = File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        // Encodes the IMEI as a 400 by 120 CODE_128 barcode and writes it as a PNG.
        MatrixToImageWriter.writeToPath(new MultiFormatWriter().encode(imei, BarcodeFormat.CODE_128, 400, 120),
                "png", frame.toPath());
        System.setProperty("kinglocker.camera.frame", frame.getPath());
        click(form.findViewById(button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        SurfaceView surface = dialog.findViewById(R.id.surface_view);
        // Calls surfaceCreated on every callback registered on the fake holder, since the dialog's
        // scanning starts once its surface exists. The wait then ends when the dialog closes.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void aScanFillsTheFieldOfTheButtonPressed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity form = start(RegisterDeviceActivity.class, new Intent());
        try {
            // The second button is scanned first, so the empty first field shows that a scan fills
            // only the field of the button pressed.
            scan(form, R.id.btnScanSecond, IMEI2);
            assertEquals(IMEI2, text(form, R.id.txtSecondImeiNo));
            assertEquals("", text(form, R.id.txtFirstIMEI));
            scan(form, R.id.btnScan, IMEI1);
            assertEquals(IMEI1, text(form, R.id.txtFirstIMEI));
            assertEquals(IMEI2, text(form, R.id.txtSecondImeiNo));
        } finally {
            // The property is cleared even if an assertion fails, so later tests do not read this
            // frame.
            System.clearProperty("kinglocker.camera.frame");
        }
    }
}
