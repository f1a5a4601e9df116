/*
 * Tests IPhoneDashboardActivity and RegisterIPhoneActivity: the key count the dashboard shows, a
 * refresh that fails, the refusal to register without keys, a successful registration that then
 * appears in the list, and the checks on blank fields. fill types a full, valid form and takes the
 * serial number as a parameter so each test's device can be told apart. Results are checked both
 * on screen, through alerts and finishing state, and on the server through the dealer-devices
 * request for the current agent.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrerex.kinglocker.activity.IPhoneDashboardActivity;
import com.evrerex.kinglocker.activity.IPhoneListActivity;
import com.evrerex.kinglocker.activity.RegisterIPhoneActivity;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;

/** The iPhone dashboard and the registration of an iPhone. */
public class IPhoneTest extends AppTestBase {

    private static void fill(Activity register, String serial) {
        type(register, R.id.txtSerialNumber, serial);
        type(register, R.id.txtCustomerName, "Kiran Shah");
        type(register, R.id.txtCustomerPhone, "9000033333");
        type(register, R.id.txtIMEI, "356938035643809");
        type(register, R.id.txtDeviceName, "iPhone 13");
        type(register, R.id.txtDeviceModel, "A2633");
    }

    @Test
    public void dashboardShowsTheIPhoneKeysAndOpensRegistration() throws Exception {
        newAgent("Ravi");
        Activity dashboard = start(IPhoneDashboardActivity.class, new Intent());
        // A new agent starts with five keys here; waiting for them also means the dashboard has
        // finished its first load.
        waitUntil(() -> text(dashboard, R.id.lblAvailableKey).equals("5"));
        click(dashboard.findViewById(R.id.cardRegisterDevice));
        assertEquals(RegisterIPhoneActivity.class.getName(), nextStarted(dashboard).getComponent().getClassName());
    }

    /** A pull-to-refresh that the server answers with an error stops its spinner. */
    @Test
    public void aFailedRefreshStopsItsSpinner() throws Exception {
        newAgent("Ravi");
        Activity dashboard = start(IPhoneDashboardActivity.class, new Intent());
        waitUntil(() -> text(dashboard, R.id.lblAvailableKey).equals("5"));
        // The error is set after the first load has been answered, so it falls on the refresh
        // below.
        serverAnswers(500, "");
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeRefreshLayout);
        // No drag is simulated, so the private mListener field is read by reflection and its
        // onRefresh called directly; getDeclaredField throws NoSuchFieldException if the library
        // names the field differently.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is switched on first, so the assertion below proves the failure handling
        // turned it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(dashboard.getString(R.string.contentnoData), alertText(alert(), R.id.content_text));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void withoutAnIPhoneKeyRegistrationIsRefused() throws Exception {
        // The key property applies only while the agent is created and is cleared in finally so
        // the tests that follow get the default.
        System.setProperty("shopserver.iphone_keys", "0");
        try {
            newAgent("Sunil");
        } finally {
            System.clearProperty("shopserver.iphone_keys");
        }
        Activity dashboard = start(IPhoneDashboardActivity.class, new Intent());
        waitUntil(() -> text(dashboard, R.id.lblAvailableKey).equals("0"));
        click(dashboard.findViewById(R.id.cardRegisterDevice));
        SweetAlertDialog noKeys = alert();
        assertEquals(dashboard.getString(R.string.titleAvailableKey), alertText(noKeys, R.id.title_text));
        assertEquals(dashboard.getString(R.string.contentNoKeys), alertText(noKeys, R.id.content_text));
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // The server refuses the form as well; the screen stays open with its values.
        Activity register = start(RegisterIPhoneActivity.class, new Intent());
        fill(register, "SN-NOKEY");
        click(register.findViewById(R.id.btnSubmit));
        // The refusal alert follows the server's answer, so it is waited for; after confirming it
        // the activity is still not finishing.
        waitUntil(() -> alertText(alert(), R.id.content_text).equals(register.getString(R.string.contentNotRegister)));
        click(alert().findViewById(R.id.confirm_button));
        assertFalse(register.isFinishing());
    }

    @Test
    public void aFilledFormRegistersTheIPhoneAndItIsListed() throws Exception {
        newAgent("Ravi");
        Activity register = start(RegisterIPhoneActivity.class, new Intent());
        fill(register, "SN-REG-1");
        click(register.findViewById(R.id.btnSubmit));
        SweetAlertDialog done = alert();
        // Success shows its alert right after submitting, and confirming it finishes the screen.
        assertEquals(register.getString(R.string.contentRegisterIPhone), alertText(done, R.id.content_text));
        click(done.findViewById(R.id.confirm_button));
        assertTrue(register.isFinishing());

        JsonObject agent = new JsonObject();
        agent.addProperty("agent_id", agentId);
        // The device is read back from the server's list for the agent, element 0 being the only
        // device it has, and each typed field is compared with the stored value.
        JsonObject iphone = call("POST", "api/iphone/dealer-devices", agent).getAsJsonArray("devices")
                .get(0).getAsJsonObject();
        assertEquals("SN-REG-1", iphone.get("serial_number").getAsString());
        assertEquals("Kiran Shah", iphone.get("owner_name").getAsString());
        assertEquals("9000033333", iphone.get("owner_phone").getAsString());
        assertEquals("356938035643809", iphone.get("imei").getAsString());
        assertEquals("iPhone 13", iphone.get("device_name").getAsString());
        assertEquals("A2633", iphone.get("model").getAsString());

        Activity list = start(IPhoneListActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list screen shows the new device as its one row.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aBlankFieldIsRefused() throws Exception {
        newAgent("Ravi");
        Activity register = start(RegisterIPhoneActivity.class, new Intent());
        // An empty form is refused on the serial number, the first field reported.
        click(register.findViewById(R.id.btnSubmit));
        assertEquals(register.getString(R.string.titleSerialNumber), alertText(alert(), R.id.title_text));
        alert().dismiss();
        fill(register, "SN-BLANK");
        // A single space in the model field still counts as blank.
        type(register, R.id.txtDeviceModel, " ");
        click(register.findViewById(R.id.btnSubmit));
        assertEquals(register.getString(R.string.titleDeviceModel), alertText(alert(), R.id.title_text));
        JsonObject agent = new JsonObject();
        agent.addProperty("agent_id", agentId);
        // No device reached the server, so a refused form sends nothing.
        assertEquals(0, call("POST", "api/iphone/dealer-devices", agent).getAsJsonArray("devices").size());
    }
}
