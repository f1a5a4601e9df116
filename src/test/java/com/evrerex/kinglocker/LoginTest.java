/*
 * Checks the screen the app opens first, found through its launch intent: it shows the login
 * fields, refuses blank fields and a wrong password, stores the agent and opens the dashboard on
 * success, and links to sign-up. launch asks the package manager for the launcher activity and
 * builds that class with Robolectric, so a manifest change to the first screen is followed here
 * too.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.SignInActivity;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    /** The manifest decides the first screen: the package manager's launch intent opens it. */
    private Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evrerex.kinglocker");
        assertNotNull(intent);
        // The launch intent only names the class, so it is loaded by name and checked to be an
        // Activity before building.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void startOpensTheLoginScreen() throws Exception {
        Activity login = launch();
        assertNotNull(login.findViewById(R.id.txtMobileNo));
        assertNotNull(login.findViewById(R.id.txtPassword));
        assertNotNull(login.findViewById(R.id.btnVerify));
    }

    @Test
    public void loginStoresTheAgentAndOpensTheDashboard() throws Exception {
        int id = newAgent("Ravi");
        // Overwrites the stored agent with nulls and 0, so the later checks of id and name can
        // only see values that this login writes.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveUserId(null, null, null, 0, null, null, null, null, null);
        Activity login = launch();
        type(login, R.id.txtMobileNo, agentPhone);
        type(login, R.id.txtPassword, "secret");
        click(login.findViewById(R.id.btnVerify));
        Intent next = nextStarted(login);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, SharedPrefManager.getInstance(login).getUserId());
        assertEquals("Ravi", SharedPrefManager.getInstance(login).getUsername());
    }

    @Test
    public void blankFieldsAndAWrongPasswordAreRefused() throws Exception {
        newAgent("Ravi");
        Activity login = launch();
        click(login.findViewById(R.id.btnVerify));
        // Checks run in order: an empty mobile number is refused first, then an empty password,
        // each with its own title.
        assertEquals(login.getString(R.string.titleMobileNo), alertText(alert(), R.id.title_text));
        alert().dismiss();
        type(login, R.id.txtMobileNo, agentPhone);
        click(login.findViewById(R.id.btnVerify));
        assertEquals(login.getString(R.string.titlePassword), alertText(alert(), R.id.title_text));
        alert().dismiss();
        type(login, R.id.txtPassword, "wrong");
        click(login.findViewById(R.id.btnVerify));
        // The wrong password is refused only by the server, so the test waits for that
        // asynchronous reply instead of asserting at once.
        waitUntil(() -> alertText(alert(), R.id.content_text).equals("Invalid phone or password"));
    }

    @Test
    public void signUpOpensFromTheLoginScreen() throws Exception {
        Activity login = launch();
        click(login.findViewById(R.id.lblSignUp));
        assertEquals(SignInActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
