/*
 * Opens the two QR screens from their dashboard cards and checks that each loads its images, and
 * loads them again when refresh is pressed. The QR code screen is checked through the URLs its
 * WebViews last loaded, and the running-device QR screen through the URLs recorded in
 * glideRequests.
 */
package com.evrerex.kinglocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.bumptech.glide.request.Request;
import com.evrerex.kinglocker.activity.DashboardActivity;
import com.evrerex.kinglocker.activity.QrCodeActivity;
import com.evrerex.kinglocker.activity.RunningDeviceQrActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

/** The QR code screen (two WebViews) and the running-device QR screen (Glide). */
public class QrScreensTest extends AppTestBase {

    /**
     * Creates an agent before the dashboard opens, then returns the intent that the pressed card
     * started.
     */
    private Intent fromDashboard(int card) throws IOException {
        newAgent("Kiran");
        Activity dashboard = start(DashboardActivity.class, new Intent());
        click(dashboard.findViewById(card));
        return nextStarted(dashboard);
    }

    @Test
    public void qrCodeLoadsBothImagesAndRefreshLoadsThemAgain() throws Exception {
        Activity qr = start(QrCodeActivity.class, fromDashboard(R.id.cardQrCode));
        WebView step1 = qr.findViewById(R.id.imageViewQr);
        WebView step2 = qr.findViewById(R.id.imageViewQr2);
        String url1 = "https://qr-assets.example/download/app_step1_qr.png";
        String url2 = "https://qr-assets.example/download/app_step2_qr.png";
        assertEquals(url1, shadowOf(step1).getLastLoadedUrl());
        assertEquals(url2, shadowOf(step2).getLastLoadedUrl());
        // Loading a blank page first means the URL checks after refresh can only pass if refresh
        // loads both images again.
        step1.loadUrl("about:blank");
        step2.loadUrl("about:blank");
        click(qr.findViewById(R.id.btnRefresh));
        assertEquals(url1, shadowOf(step1).getLastLoadedUrl());
        assertEquals(url2, shadowOf(step2).getLastLoadedUrl());
    }

    @Test
    public void runningDeviceQrRequestsItsImageAndRefreshRequestsItAgain() throws Exception {
        // URLs of Glide requests recorded for this test, in the order they were made.
        List<String> requested = glideRequests;
            Activity qr = start(RunningDeviceQrActivity.class, fromDashboard(R.id.cardRunningQr));
            View image = qr.findViewById(R.id.imageViewQr);
            String url = "https://app-host.example/download/running_qr.png";
            // Glide starts a failed request again, not a running one: wait for the first to end.
            waitUntil(() -> requested.size() == 1
                    && !((Request) image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).isRunning());
            assertEquals(url, requested.get(0));
            click(qr.findViewById(R.id.btnRefresh));
            // Refresh must add exactly one request for the same URL.
            waitUntil(() -> requested.size() == 2);
            assertEquals(url, requested.get(1));
    }
}
