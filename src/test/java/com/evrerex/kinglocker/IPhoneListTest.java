/*
 * Tests IPhoneListActivity, its search box, and the IPhonesItemDetailsActivity a row opens.
 * registerIPhone posts a device for the current agent with an IMEI made from the phone number,
 * rows waits until the adapter holds the expected count and then lays the RecyclerView out, and
 * rowText reads one label from the holder at a position. The tests check that only the current
 * agent's devices are listed, which fields the search looks at, and the no-data alerts for an
 * empty list and an unknown serial number.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.activity.IPhoneListActivity;
import com.evrerex.kinglocker.activity.IPhonesItemDetailsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The iPhone list, its search, and the details a card opens. */
public class IPhoneListTest extends AppTestBase {

    private void registerIPhone(String serial, String owner, String phone) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("serial_number", serial);
        body.addProperty("device_name", "iPhone 14");
        body.addProperty("model", "A2882");
        // The IMEI is 35, the phone without its first digit, then 123: for 9000022222 that gives
        // 35000022222123, and every IMEI ends in 123, which the search test uses.
        body.addProperty("imei", "35" + phone.substring(1) + "123");
        body.addProperty("agent_id", agentId);
        body.addProperty("owner_name", owner);
        body.addProperty("owner_phone", phone);
        call("POST", "api/iphone/register-device", body);
    }

    /**
     * The explicit measure and layout at 1080 by 1920 pixels give findViewHolderForAdapterPosition
     * holders to return; calling it with a count of 0 waits for an empty adapter but still needs
     * an adapter to be set.
     */
    private static RecyclerView rows(Activity list, int count) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    @Test
    public void theAgentsIPhonesAreListedAndACardOpensItsDetails() throws Exception {
        newAgent("Other");
        // Registered under another agent, this device must stay out of the list below.
        registerIPhone("SN-OTHER", "Somebody Else", "9000099999");
        newAgent("Ravi");
        registerIPhone("SN-A1", "Asha Patil", "9000011111");
        registerIPhone("SN-B2", "Vikram Rao", "9000022222");

        Activity list = start(IPhoneListActivity.class, new Intent());
        RecyclerView rows = rows(list, 2);
        assertEquals("Asha Patil", rowText(rows, 0, R.id.lblName));
        assertEquals("SN-B2", rowText(rows, 1, R.id.lblSerialNumber));
        assertEquals("9000022222", rowText(rows, 1, R.id.lblMobileNo));
        assertEquals("pending", rowText(rows, 1, R.id.lblStatus));

        // The row passes the serial number under the id extra, which the details screen then
        // loads.
        click(rows.findViewHolderForAdapterPosition(1).itemView);
        Intent opened = nextStarted(list);
        assertEquals(IPhonesItemDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("SN-B2", opened.getStringExtra("id"));

        Activity details = start(IPhonesItemDetailsActivity.class, opened);
        waitUntil(() -> text(details, R.id.lblSerialNumber).equals("SN-B2"));
        assertEquals("iPhone 14", text(details, R.id.lblDeviceName));
        assertEquals("A2882", text(details, R.id.lblModel));
        assertEquals("35000022222123", text(details, R.id.lblImeiNo));
        assertEquals("Vikram Rao", text(details, R.id.lblName));
        assertEquals("9000022222", text(details, R.id.lblMobileNo));
        assertEquals("pending", text(details, R.id.lblStatus));
        // The date label is compared with today's date in day/month/year form, the day the device
        // was registered in this test.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(details, R.id.lblDate));
    }

    @Test
    public void searchMatchesOwnerNameInAnyCasePhoneAndStatusOnly() throws Exception {
        newAgent("Ravi");
        registerIPhone("SN-S1", "Asha Patil", "9000044444");
        registerIPhone("SN-S2", "Vikram Rao", "9000055555");
        Activity list = start(IPhoneListActivity.class, new Intent());
        rows(list, 2);

        // Upper-case ASHA still finds the name in mixed case, five digits of a phone find its
        // owner, and PEND matches the shared status, so both rows return.
        search(list, "ASHA");
        assertEquals("Asha Patil", rowText(rows(list, 1), 0, R.id.lblName));
        type(list, R.id.txtSearch, "55555");
        assertEquals("Vikram Rao", rowText(rows(list, 1), 0, R.id.lblName));
        type(list, R.id.txtSearch, "PEND");
        // Waiting for two rows confirms the status match before the next query.
        rows(list, 2);
        // "123" is only in the IMEIs, which the search does not look at.
        type(list, R.id.txtSearch, "123");
        rows(list, 0);
        type(list, R.id.txtSearch, "");
        rows(list, 2);
    }

    @Test
    public void anEmptyListAndAnUnknownSerialNumberShowNoData() throws Exception {
        newAgent("Ravi");
        // With no devices the alert opens as soon as the list loads, before any search.
        Activity list = start(IPhoneListActivity.class, new Intent());
        assertEquals(list.getString(R.string.titleDeviceList), alertText(alert(), R.id.title_text));
        assertEquals(list.getString(R.string.contentnoData), alertText(alert(), R.id.content_text));
        alert().dismiss();
        // Searching an empty list must leave the screen open.
        type(list, R.id.txtSearch, "asha");
        assertFalse(list.isFinishing());

        // The details screen is started directly with a serial number nothing was registered
        // under, and its labels stay empty.
        Activity details = start(IPhonesItemDetailsActivity.class, new Intent().putExtra("id", "SN-NONE"));
        assertEquals(details.getString(R.string.lblDeviceDetails), alertText(alert(), R.id.title_text));
        assertEquals(details.getString(R.string.contentnoData), alertText(alert(), R.id.content_text));
        assertEquals("", text(details, R.id.lblSerialNumber));
    }
}
