/*
 * Covers the device list opened from the dashboard's user list card: which devices it shows, the
 * extra a row passes to the details screen, and how the status spinner and the search box narrow
 * the rows. addDevice posts a device under the current agent and returns the last id in the
 * agent's loan list, openList walks through the dashboard to reach the screen, and rows reads one
 * label from every laid-out row in screen order.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.DeviceDetailActivity;
import com.evrerex.kinglocker.activity.DeviceListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rows are tall: a tall screen shows them all. */
@Config(qualifiers = "h1600dp")
public class DeviceListTest extends AppTestBase {

    /** Registers a device for the current agent and returns its id. */
    private int addDevice(String customer, String phone, String imei) throws IOException {
        JsonObject device = new JsonObject();
        device.addProperty("agent_id", agentId);
        device.addProperty("customer", customer);
        device.addProperty("phone", phone);
        device.addProperty("imei", imei);
        device.addProperty("second_imei", "356938035643809");
        call("POST", "api/device/add_device_only", device);
        JsonArray list = call("GET", "api/agent/get_loans_by_agent?agent_id=" + agentId, null).getAsJsonArray("data");
        // The newest device is taken as the last element, so the test relies on the list keeping
        // the order devices were added.
        return list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt();
    }

    private Activity openList() {
        Activity dashboard = start(DashboardActivity.class, new Intent());
        click(dashboard.findViewById(R.id.cardUserList));
        return start(DeviceListActivity.class, nextStarted(dashboard));
    }

    /**
     * Collects the text of the view with the given id from each child the RecyclerView currently
     * holds; the result is empty until the adapter has bound rows.
     */
    private static List<String> rows(Activity list, int id) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return shown;
    }

    @Test
    public void theDashboardCardListsTheAgentsDevicesAndARowOpensItsDetails() throws Exception {
        newAgent("Omar");
        // This device belongs to another agent and even shares an IMEI with the next one, so the
        // list must be filtered by agent rather than by device.
        addDevice("Other Agent's Customer", "9000000000", "490154203237518");
        newAgent("Meena");
        addDevice("Asha Rao", "9811111111", "490154203237518");
        int vikram = addDevice("Vikram Shah", "9822222222", "353918051234564");
        Activity list = openList();
        waitUntil(() -> rows(list, R.id.lblName).equals(Arrays.asList("Asha Rao", "Vikram Shah")));
        assertEquals(Arrays.asList("9811111111", "9822222222"), rows(list, R.id.lblMobileNo));
        assertEquals(Arrays.asList("490154203237518", "353918051234564"), rows(list, R.id.lblImeiNo1));
        assertEquals(Arrays.asList("356938035643809", "356938035643809"), rows(list, R.id.lblImeiNo2));
        assertEquals(Arrays.asList("pending", "pending"), rows(list, R.id.lblStatus));

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Child 1 is the second row; the details screen gets its device id under the extra key Id.
        click(rows.getChildAt(1));
        Intent open = nextStarted(list);
        assertEquals(DeviceDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(vikram, open.getIntExtra("Id", 0));
    }

    /** Position 0 lists all; a status asks the server for that status alone; the search narrows by name. */
    @Test
    public void theStatusSpinnerAndTheSearchNarrowTheList() throws Exception {
        newAgent("Meena");
        addDevice("Asha Rao", "9811111111", "490154203237518");
        JsonObject removed = new JsonObject();
        // The second device is removed straight after it is added, leaving two pending devices and
        // one removed one.
        removed.addProperty("userId", addDevice("Vikram Shah", "9822222222", "353918051234564"));
        call("POST", "api/device/remove_device", removed);
        addDevice("Ashok Iyer", "9833333333", "354712080123458");
        Activity list = openList();
        Spinner status = list.findViewById(R.id.spinStatus);
        waitUntil(() -> rows(list, R.id.lblName).equals(Arrays.asList("Asha Rao", "Vikram Shah", "Ashok Iyer")));

        // Position 5 shows only the removed device and position 2 only the two pending ones, each
        // result waited for before the next change.
        status.setSelection(5);
        waitUntil(() -> rows(list, R.id.lblName).equals(Arrays.asList("Vikram Shah")));
        assertEquals(Arrays.asList("removed"), rows(list, R.id.lblStatus));
        status.setSelection(2);
        waitUntil(() -> rows(list, R.id.lblName).equals(Arrays.asList("Asha Rao", "Ashok Iyer")));

        // The search ignores case and matches inside names: OK finds only the name containing ok,
        // and it filters the pending rows the spinner already chose.
        search(list, "OK");
        waitUntil(() -> rows(list, R.id.lblName).equals(Arrays.asList("Ashok Iyer")));
        // Emptying the box brings back every row of the current status, not the full list.
        type(list, R.id.txtSearch, "");
        waitUntil(() -> rows(list, R.id.lblName).equals(Arrays.asList("Asha Rao", "Ashok Iyer")));

        // No locked device: the rows are cleared and "no data" is shown.
        status.setSelection(3);
        // With no match the adapter is removed rather than given an empty list, so the assertion
        // below checks for a null adapter.
        waitUntil(() -> alertText(alert(), R.id.content_text).equals(list.getString(R.string.contentnoData)));
        assertNull(((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter());
        // The alert is confirmed before position 0 is chosen, after which all three devices
        // return.
        click(alert().findViewById(R.id.confirm_button));
        status.setSelection(0);
        waitUntil(() -> rows(list, R.id.lblName).size() == 3);
    }
}
