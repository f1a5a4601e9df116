/*
 * Checks the device details screen for a device with and without a loan, opening it the way the
 * device list does and following its buttons to the loan form and the EMI screen. addDevice posts
 * one device with two IMEIs and a loan account number and returns the first id in the agent's loan
 * list, and openFromRow needs that list to hold exactly one row, so each test makes a fresh agent
 * with a single device. press clicks a button, checks which activity it started and returns the
 * intent so the test can inspect its extras.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.activity.DeviceDetailActivity;
import com.evrerex.kinglocker.activity.DeviceListActivity;
import com.evrerex.kinglocker.activity.EmiDetailsActivity;
import com.evrerex.kinglocker.activity.RegisterLoanDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DeviceDetailTest extends AppTestBase {

    /** Registers Asha's device and returns its id. */
    private int addDevice() throws IOException {
        JsonObject device = new JsonObject();
        device.addProperty("agent_id", agentId);
        device.addProperty("loan_account_no", "AC-42");
        device.addProperty("customer", "Asha Rao");
        device.addProperty("phone", "9811111111");
        device.addProperty("imei", "490154203237518");
        device.addProperty("second_imei", "356938035643809");
        call("POST", "api/device/add_device_only", device);
        // Reading element 0 returns the new device's id only while it is the agent's sole device.
        return call("GET", "api/agent/get_loans_by_agent?agent_id=" + agentId, null).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** The details screen as the device list's row opens it, loaded. */
    private static Activity openFromRow() {
        Activity list = start(DeviceListActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list fills from the network, so the row is clicked only once exactly one child is
        // laid out.
        waitUntil(() -> rows.getChildCount() == 1);
        click(rows.getChildAt(0));
        Activity details = start(DeviceDetailActivity.class, nextStarted(list));
        // The name label is the signal that the details have loaded; callers may read the other
        // labels straight away.
        waitUntil(() -> text(details, R.id.lblName).equals("Asha Rao"));
        return details;
    }

    /**
     * Fails the test if the button starts any activity other than opens, and hands back the intent
     * for further checks.
     */
    private static Intent press(Activity details, int button, Class<?> opens) {
        click(details.findViewById(button));
        Intent intent = nextStarted(details);
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aDeviceWithoutALoanIsShownAndOpensTheFormToCreateOne() throws Exception {
        newAgent("Meena");
        int device = addDevice();
        Activity details = openFromRow();
        assertEquals("9811111111", text(details, R.id.lblMobileNo));
        assertEquals("490154203237518", text(details, R.id.lblImeiNo1));
        assertEquals("356938035643809", text(details, R.id.lblImeiNo2));
        assertEquals("AC-42", text(details, R.id.lblLoanAcNo));
        assertEquals("pending", text(details, R.id.lblStatus));
        // Without a loan the loan section is hidden, yet the same create-loan button still opens
        // the loan form.
        assertEquals(View.GONE, details.findViewById(R.id.llLoanDetails).getVisibility());

        Intent create = press(details, R.id.btnCreateLoan, RegisterLoanDetailActivity.class);
        // Both the id and deviceId extras carry the device id, no loanId extra is sent when there
        // is no loan, and the details screen finishes after launching the form.
        assertEquals(device, create.getIntExtra("id", 0));
        assertEquals(device, create.getIntExtra("deviceId", 0));
        assertFalse(create.hasExtra("loanId"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void aDeviceWithALoanShowsItAndOpensTheFormToUpdateItAndTheEmis() throws Exception {
        newAgent("Meena");
        int device = addDevice();
        JsonObject loan = new JsonObject();
        loan.addProperty("device_id", device);
        loan.addProperty("loan_number", "LN-1");
        loan.addProperty("finance_by", "Bajaj Finance");
        loan.addProperty("product_name", "Galaxy A15");
        loan.addProperty("product_price", 20000);
        loan.addProperty("processing_fees", 500);
        loan.addProperty("down_payment", 2500);
        // loan_amount is sent as text while the other amounts are numbers; the screen shows both
        // kinds as plain digits such as 18000 and 20000.
        loan.addProperty("loan_amount", "18000");
        loan.addProperty("no_of_emi", 3);
        loan.addProperty("emi_amount", 6000);
        loan.addProperty("emi_start_date", "2030-01-05");
        // Each picture field is sent as the Base64 text of its own field name, and the server
        // answers with URLs for them, read back below.
        for (String picture : new String[]{"adhar_front", "adhar_back", "user_image"}) {
            loan.addProperty(picture, Base64.getEncoder().encodeToString(picture.getBytes(StandardCharsets.UTF_8)));
        }
        call("POST", "api/loan/add_loan_details", loan);
        // The saved loan is read back from the server because its id and picture URLs are assigned
        // there and cannot be known beforehand.
        JsonObject saved = call("GET", "api/agent/get_loans?device_id=" + device, null).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonObject("loan_details");

        Activity details = openFromRow();
        assertEquals(View.VISIBLE, details.findViewById(R.id.llLoanDetails).getVisibility());
        assertEquals("Galaxy A15", text(details, R.id.lblProductName));
        assertEquals("20000", text(details, R.id.lblProductPrice));
        assertEquals("18000", text(details, R.id.lblLoanAmount));
        assertEquals("6000", text(details, R.id.lblEmi));
        assertEquals("3", text(details, R.id.lblNoOfEmi));

        Intent update = press(details, R.id.btnCreateLoan, RegisterLoanDetailActivity.class);
        assertEquals(device, update.getIntExtra("id", 0));
        assertEquals(device, update.getIntExtra("deviceId", 0));
        // With a loan, loanId is the saved loan's id as a string, and each loan field travels as a
        // string extra under its own key.
        assertEquals(saved.get("id").getAsString(), update.getStringExtra("loanId"));
        String[][] values = {{"loanNo", "LN-1"}, {"finance_by", "Bajaj Finance"}, {"downPayment", "2500"},
                {"emi", "6000"}, {"noOfEmi", "3"}, {"processingFees", "500"}, {"productPrice", "20000"},
                {"loanAmount", "18000"}, {"productName", "Galaxy A15"},
                {"adharFront", saved.get("adhar_front_url").getAsString()},
                {"adharBack", saved.get("adhar_back_url").getAsString()},
                {"userImage", saved.get("user_image_url").getAsString()}};
        for (String[] value : values) {
            // The extra's key is the assertion message, so a failure names the field that differs.
            assertEquals(value[0], value[1], update.getStringExtra(value[0]));
        }

        Intent emis = press(details, R.id.btnEmiDetails, EmiDetailsActivity.class);
        // The EMI screen receives the device id under the id extra.
        assertEquals(device, emis.getIntExtra("id", 0));
    }
}
