package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.InstallationVideoActivity;
import com.evrerex.kinglocker.activity.LockAppTestActivity;
import com.evrerex.kinglocker.adapter.LockAppTestAdapter;
import com.evrerex.kinglocker.retrofitModel.GetLoansModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Installation videos and the lock app test screen. */
public class InfoScreensTest extends AppTestBase {

    @Test
    public void videosShowTheirTitlesAndATapOpensTheVideosLink() throws Exception {
        newAgent("Kiran");
        Activity dashboard = start(DashboardActivity.class, new Intent());
        click(dashboard.findViewById(R.id.cardInstallationVideo));
        Activity videos = start(InstallationVideoActivity.class, nextStarted(dashboard));
        JsonArray data = call("GET", "api/utils/get_videos", null).getAsJsonArray("data");
        JsonObject first = data.get(0).getAsJsonObject();
        JsonObject second = data.get(1).getAsJsonObject();
        waitUntil(() -> text(videos, R.id.titleNew).equals(first.get("title").getAsString()));
        assertEquals(second.get("title").getAsString(), text(videos, R.id.titleRunning));
        click(videos.findViewById(R.id.linlayInstallationVideo));
        Intent open = nextStarted(videos);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(first.get("link").getAsString()), open.getData());
        click(videos.findViewById(R.id.linlayRunningInstallationVideo));
        assertEquals(Uri.parse(second.get("link").getAsString()), nextStarted(videos).getData());
    }

    /** Nothing in the app starts this screen or binds its list; the test binds the adapter the screen declares. */
    @Test
    public void lockAppTestOpensWithItsListOfTheAgentsDevices() throws Exception {
        newAgent("Kiran");
        JsonObject device = new JsonObject();
        device.addProperty("agent_id", agentId);
        device.addProperty("customer", "Meena Joshi");
        device.addProperty("phone", "9822001122");
        device.addProperty("imei", "490154203237518");
        device.addProperty("second_imei", "356938035643809");
        call("POST", "api/device/add_device_only", device);
        GetLoansModel loans = new Gson().fromJson(
                call("GET", "api/agent/get_loans_by_agent?agent_id=" + agentId, null), GetLoansModel.class);
        LockAppTestActivity screen = start(LockAppTestActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(new LockAppTestAdapter(screen, loans.getData()));
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        int[] ids = {R.id.lblName, R.id.lblMobileNo, R.id.lblImeiNo1, R.id.lblImeiNo2, R.id.lblStatus};
        String[] shown = {"Meena Joshi", "9822001122", "490154203237518", "356938035643809", "pending"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }
}
