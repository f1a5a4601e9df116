/*
 * Runs one scenario against two list screens of an agent's devices, pending and removed. Each test
 * seeds devices through the server API, using remove to move a device to the removed state.
 * listSearchAndDelete then opens the screen from its dashboard card, checks the rows, search, a
 * cancelled delete and a confirmed delete, and compares the results with the server's list
 * filtered by status. Each test puts two devices in the list under test and one in the other list,
 * so a wrong filter would show up as an extra row. Rows are read from attached children only,
 * which is why the class asks for a tall screen.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.PendingDevicesActivity;
import com.evrerex.kinglocker.activity.RemovedUsersActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1500dp")
public class PendingAndRemovedDevicesTest extends AppTestBase {

    /** Registers a device for the agent through the server's API and returns its id. */
    private int addDevice(String customer) throws Exception {
        // loan_account_no is derived from the name's length: a ten-letter name such as the second
        // device's gets LN-10, which the reused-row test expects.
        JsonObject body = new JsonObject();
        body.addProperty("agent_id", agentId);
        body.addProperty("customer", customer);
        body.addProperty("phone", "9123456780");
        body.addProperty("imei", "490154203237518");
        body.addProperty("second_imei", "356938035643809");
        body.addProperty("loan_account_no", "LN-" + customer.length());
        call("POST", "api/device/add_device_only", body);
        JsonArray all = list(null);
        // Reads the unfiltered list and takes its last entry, so this relies on the newest device
        // being listed last.
        return all.get(all.size() - 1).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * A null status leaves out the status parameter, giving the agent's devices in every state.
     */
    private JsonArray list(String status) throws Exception {
        return call("GET", "api/agent/get_loans_by_agent?agent_id=" + agentId
                + (status == null ? "" : "&status=" + status), null).getAsJsonArray("data");
    }

    private List<String> devices(String status) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonElement device : list(status)) {
            names.add(device.getAsJsonObject().get("customer").getAsString());
        }
        return names;
    }

    /**
     * The id goes under the key userId even though it is a device id.
     */
    private static void remove(int id) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("userId", id);
        call("POST", "api/device/remove_device", body);
    }

    /**
     * Reads only the children currently attached to the RecyclerView. A row that was never laid
     * out is missing from the result.
     */
    private static List<String> rows(Activity screen, int id) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return shown;
    }

    /**
     * Opens the screen from its dashboard card: Meena and Ravi are listed with the status label,
     * "RA" narrows the list to Ravi, a cleared search shows both again, "no" keeps him, "yes"
     * deletes him on the server and the list reloads with Meena alone. Deleting her once she is
     * gone from the server (an error status) says so.
     */
    private void listSearchAndDelete(int card, String label, String status) throws Exception {
        Activity dashboard = start(DashboardActivity.class, new Intent());
        click(dashboard.findViewById(card));
        Intent intent = nextStarted(dashboard);
        Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Both rows must appear in this order, and each must carry the status label of this
        // screen.
        waitUntil(() -> rows(screen, R.id.lblName).equals(Arrays.asList("Meena Iyer", "Ravi Kumar")));
        assertEquals(Arrays.asList(label, label), rows(screen, R.id.lblStatus));

        search(screen, "RA");
        waitUntil(() -> rows(screen, R.id.lblName).equals(Arrays.asList("Ravi Kumar")));
        // Clearing the search must bring back the full list. Searching again then leaves a single
        // row, so child 0 is the device that the delete presses act on.
        type(screen, R.id.txtSearch, "");
        waitUntil(() -> rows(screen, R.id.lblName).equals(Arrays.asList("Meena Iyer", "Ravi Kumar")));
        type(screen, R.id.txtSearch, "RA");
        waitUntil(() -> rows(screen, R.id.lblName).equals(Arrays.asList("Ravi Kumar")));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        click(list.getChildAt(0).findViewById(R.id.llDelete));
        // Cancelling must close the dialog and leave both devices on the server.
        click(alert().findViewById(R.id.cancel_button));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Meena Iyer", "Ravi Kumar"), devices(status));

        click(list.getChildAt(0).findViewById(R.id.llDelete));
        click(alert().findViewById(R.id.confirm_button));
        waitUntil(() -> alertText(alert(), R.id.content_text).equals("Device deleted"));
        click(alert().findViewById(R.id.confirm_button));
        waitUntil(() -> rows(screen, R.id.lblName).equals(Arrays.asList("Meena Iyer")));
        // After a confirmed delete, the device is gone from the unfiltered list too, while the
        // device in the other state stays.
        assertEquals(Arrays.asList("Meena Iyer", "Omar Khan"), devices(null));

        JsonObject meena = new JsonObject();
        meena.add("userId", list(status).get(0).getAsJsonObject().get("id"));
        // Deletes the remaining device on the server first, so that the screen's own delete gets
        // an error status.
        call("POST", "api/device/delete_device", meena);
        click(list.getChildAt(0).findViewById(R.id.llDelete));
        click(alert().findViewById(R.id.confirm_button));
        waitUntil(() -> alertText(alert(), R.id.content_text).equals(screen.getString(R.string.contentSomethingWentWrongMsg)));
    }

    @Test
    public void pendingDevicesAreListedSearchedAndDeleted() throws Exception {
        newAgent("Ravi");
        addDevice("Meena Iyer");
        addDevice("Ravi Kumar");
        // Removed right after it is added, so this device sits in the other list and must not
        // appear on the pending screen.
        remove(addDevice("Omar Khan"));
        listSearchAndDelete(R.id.cardPendingDevices, "Pending", "pending");
    }

    @Test
    public void removedDevicesAreListedSearchedAndDeleted() throws Exception {
        newAgent("Ravi");
        remove(addDevice("Meena Iyer"));
        remove(addDevice("Ravi Kumar"));
        addDevice("Omar Khan");
        listSearchAndDelete(R.id.cardRemoveDevices, "Removed", "removed");
    }

    @Test
    public void anErrorStatusForEitherListIsShown() throws Exception {
        // Every list request fails with status 500, so each screen must show the generic error.
        // Confirming the alert closes it before the next screen starts.
        serverAnswers(500, "");
        for (Class<? extends Activity> type : Arrays.asList(PendingDevicesActivity.class, RemovedUsersActivity.class)) {
            Activity screen = start(type, new Intent());
            waitUntil(() -> alertText(alert(), R.id.content_text).equals(screen.getString(R.string.contentSomethingWentWrongMsg)));
            click(alert().findViewById(R.id.confirm_button));
        }
    }

    /** A row bound to a device without an account number, then reused for one with it. */
    @Test
    @SuppressWarnings("unchecked")
    public void aReusedPendingRowShowsTheAccountOfItsNewDevice() throws Exception {
        newAgent("Ravi");
        JsonObject noAccount = new JsonObject();
        noAccount.addProperty("agent_id", agentId);
        noAccount.addProperty("customer", "Anil Das");
        // Added without an account number, and before the second device, so it is at position 0.
        call("POST", "api/device/add_device_only", noAccount);
        addDevice("Ravi Kumar");
        Activity screen = start(PendingDevicesActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // Binding position 0 and then position 1 into the same holder checks that the adapter sets
        // the account row's visibility both ways rather than only hiding it.
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.llLoanAcNo).getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.llLoanAcNo).getVisibility());
        assertEquals("LN-10", ((TextView) row.itemView.findViewById(R.id.lblLoanAcNo)).getText().toString());
    }
}
