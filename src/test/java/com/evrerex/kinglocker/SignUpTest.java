package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrerex.kinglocker.activity.SignInActivity;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;

public class SignUpTest extends AppTestBase {

    private static void fill(Activity signUp, String phone, String password, String pincode) {
        type(signUp, R.id.txtName, "Meera");
        type(signUp, R.id.txtMobileNo, phone);
        type(signUp, R.id.txtShopName, "Meera Mobiles");
        type(signUp, R.id.txtPassword, password);
        type(signUp, R.id.txtPincode, pincode);
        type(signUp, R.id.txtAddress, "2 Station Road");
        type(signUp, R.id.txtCity, "Nashik");
        type(signUp, R.id.txtState, "Maharashtra");
    }

    private static JsonObject login(String phone, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("password", password);
        return call("POST", "api/agent/login", body);
    }

    /** btnProceed is guarded: a second tap within a second is ignored. */
    private static void proceedAgain(Activity signUp) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        click(signUp.findViewById(R.id.btnProceed));
    }

    @Test
    public void aFilledFormSignsTheAgentUp() throws Exception {
        Activity signUp = start(SignInActivity.class, new Intent());
        fill(signUp, "9123400001", "pass1", "422001");
        click(signUp.findViewById(R.id.btnProceed));
        SweetAlertDialog done = alert();
        assertEquals(signUp.getString(R.string.titleSignUp), alertText(done, R.id.title_text));
        assertEquals("Sign up successful, you can log in now", alertText(done, R.id.content_text));
        click(done.findViewById(R.id.confirm_button));
        assertTrue(signUp.isFinishing());

        JsonObject reply = login("9123400001", "pass1");
        assertEquals("S", reply.get("status").getAsString());
        JsonObject agent = reply.getAsJsonObject("data");
        assertEquals("Meera", agent.get("name").getAsString());
        assertEquals("Meera Mobiles", agent.get("agent_shop").getAsString());
        assertEquals("422001", agent.get("pincode").getAsString());
        assertEquals("Nashik", agent.get("city").getAsString());
    }

    @Test
    public void aBlankFieldAShortPincodeAndATakenPhoneAreRefused() throws Exception {
        newAgent("Ravi");
        Activity signUp = start(SignInActivity.class, new Intent());
        click(signUp.findViewById(R.id.btnProceed));
        assertEquals(signUp.getString(R.string.titleName), alertText(alert(), R.id.title_text));
        alert().dismiss();

        fill(signUp, agentPhone, "other", "42200");
        proceedAgain(signUp);
        assertEquals(signUp.getString(R.string.titlePincode), alertText(alert(), R.id.title_text));
        alert().dismiss();

        // The server answers a phone already signed up with 409; the form stays open.
        type(signUp, R.id.txtPincode, "422001");
        proceedAgain(signUp);
        waitUntil(() -> alertText(alert(), R.id.content_text).equals(signUp.getString(R.string.contentSomethingWentWrongMsg)));
        click(alert().findViewById(R.id.confirm_button));
        assertFalse(signUp.isFinishing());
        assertEquals("E", login(agentPhone, "other").get("status").getAsString());
        assertEquals("S", login(agentPhone, "secret").get("status").getAsString());
    }
}
