/*
 * Tests InstallationVideoActivity with the server's video list, with a one-video answer and with
 * an error, and checks that LockAppTestActivity opens with its RecyclerView. The expected titles
 * and links are read from the server's get_videos request, so the first test does not depend on
 * which videos the server holds. serverAnswers replaces the server's reply for the tests that need
 * a fixed body or an error status.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.InstallationVideoActivity;
import com.evrerex.kinglocker.activity.LockAppTestActivity;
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
        // Element 0 feeds the new-device row and element 1 the running-device row.
        JsonArray data = call("GET", "api/utils/get_videos", null).getAsJsonArray("data");
        JsonObject first = data.get(0).getAsJsonObject();
        JsonObject second = data.get(1).getAsJsonObject();
        waitUntil(() -> text(videos, R.id.titleNew).equals(first.get("title").getAsString()));
        assertEquals(second.get("title").getAsString(), text(videos, R.id.titleRunning));
        click(videos.findViewById(R.id.linlayInstallationVideo));
        Intent open = nextStarted(videos);
        // Each tap starts an ACTION_VIEW intent whose data is the video's link parsed as a Uri.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(first.get("link").getAsString()), open.getData());
        click(videos.findViewById(R.id.linlayRunningInstallationVideo));
        assertEquals(Uri.parse(second.get("link").getAsString()), nextStarted(videos).getData());
    }

    /** A server that sends one video: its row opens it, the other row opens nothing. */
    @Test
    public void withOneVideoOnlyItsRowOpensAVideo() throws Exception {
        // The body carries status S and a single entry, so the running-device row has no link to
        // open.
        serverAnswers(200, "{\"status\": \"S\", \"data\": [{\"title\": \"New device\", \"link\": \"https://video.example/new\"}]}");
        Activity videos = start(InstallationVideoActivity.class, new Intent());
        waitUntil(() -> text(videos, R.id.titleNew).equals("New device"));
        click(videos.findViewById(R.id.linlayRunningInstallationVideo));
        // With no second video the tap starts nothing.
        assertNull(shadowOf(videos).getNextStartedActivity());
        click(videos.findViewById(R.id.linlayInstallationVideo));
        assertEquals(Uri.parse("https://video.example/new"), nextStarted(videos).getData());
    }

    @Test
    public void anErrorStatusForTheVideosIsShown() throws Exception {
        // A 500 reply with an empty body shows the generic error message.
        serverAnswers(500, "");
        Activity videos = start(InstallationVideoActivity.class, new Intent());
        assertEquals(videos.getString(R.string.contentSomethingWentWrongMsg), alertText(alert(), R.id.content_text));
    }

    /** The screen binds nothing more than its list, as its own comment says. */
    @Test
    public void lockAppTestOpensWithItsList() {
        LockAppTestActivity screen = start(LockAppTestActivity.class, new Intent());
        // Only the list's presence is checked; this test opens the screen without creating an
        // agent or loading server data.
        assertNotNull(screen.findViewById(R.id.recyclerView));
    }
}
