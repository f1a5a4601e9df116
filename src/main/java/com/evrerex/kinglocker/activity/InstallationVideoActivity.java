/*
 * Fetches the installation video list from the server and shows two tappable entries, one for a
 * new device and one for a running device, each opening its stored link. getVideoLinkList is
 * enqueued from onCreate before initViews and initListener run. The views and URL fields it fills
 * are used only once the response arrives. Taps go through openYoutubeVideo, which hands the link
 * to whatever app handles an ACTION_VIEW intent.
 */
package com.evrerex.kinglocker.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetInstallationVideoModel;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallationVideoActivity extends AppCompatActivity {

    private LinearLayout linlayInstallationVideo, linlayRunningInstallationVideo;
    /**
     * Set only from a successful response; a reply with a single entry leaves runningDeviceUrl
     * null.
     */
    private String newDeviceUrl, runningDeviceUrl;
    private TextView titleNew, titleRunning;
    private ImageView imageViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_video);
        // The response callback writes to titleNew and titleRunning, which initViews assigns
        // below. This relies on enqueue returning at once and the reply being handled after
        // onCreate finishes.
        getVideoLinkList();
        initViews();
        initListener();
    }

    private void initListener() {
        // The URLs stay null until a successful response arrives. A tap before that, or on a video
        // the server did not send, opens nothing.
        linlayInstallationVideo.setOnClickListener(v -> openYoutubeVideo(this, newDeviceUrl));

        linlayRunningInstallationVideo.setOnClickListener(v -> openYoutubeVideo(this, runningDeviceUrl));

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        imageViewBack = findViewById(R.id.imageViewBack);
        linlayInstallationVideo = findViewById(R.id.linlayInstallationVideo);
        linlayRunningInstallationVideo = findViewById(R.id.linlayRunningInstallationVideo);
        titleNew = findViewById(R.id.titleNew);
        titleRunning = findViewById(R.id.titleRunning);
    }

    /**
     * videoId is parsed as a complete URI, not a bare video id; null opens nothing. If no activity
     * can handle either intent, nothing opens.
     */
    public void openYoutubeVideo(Context context, String videoId) {
        if (videoId == null) {
            return;
        }
        // Both intents carry the same action and URI. If the first finds no handler the second is
        // tried, and if that fails too the exception is only logged.
        Intent appIndex = new Intent(Intent.ACTION_VIEW, Uri.parse(videoId));
        Intent webIndex = new Intent(Intent.ACTION_VIEW, Uri.parse(videoId));
        try {
            context.startActivity(appIndex);
        } catch (ActivityNotFoundException ex) {
            try {
                context.startActivity(webIndex);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a request with no body; each callback path dismisses the progress dialog before
     * updating views or showing an error.
     */
    private void getVideoLinkList() {
        try {
            WebClientService.showProgressDialog(InstallationVideoActivity.this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            Call<GetInstallationVideoModel> call = apiInterface.getInstallationVideo();
            call.enqueue(new Callback<GetInstallationVideoModel>() {
                @Override
                public void onResponse(Call<GetInstallationVideoModel> call, Response<GetInstallationVideoModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Entry 0 is read as the new-device video and entry 1, when the server
                        // sends one, as the running-device video.
                        if (!WebClientService.isNull(response.body().getData()) && response.body().getData().size() > 0) {
                            // A list with one entry sets only the new-device link and title. The
                            // running-device row keeps its layout title and does nothing when
                            // tapped.
                            newDeviceUrl = response.body().getData().get(0).getLink();
                            titleNew.setText(response.body().getData().get(0).getTitle());
                            if (response.body().getData().size() > 1) {
                                runningDeviceUrl = response.body().getData().get(1).getLink();
                                titleRunning.setText(response.body().getData().get(1).getTitle());
                            }
                        } else {
                            // A null or empty list shows the no-data message, and both rows stay
                            // inert because neither URL is set.
                            WebClientService.dismissProgressDialog();
                            new SweetAlertDialog(InstallationVideoActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleInstallationVideo)).setContentText(getString(R.string.contentnoData)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                        }
                    } else {
                        // A non-2xx reply shows the same generic error as a network failure, not
                        // the no-data message.
                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(InstallationVideoActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleInstallationVideo)).setContentText(getString(R.string.contentSomethingWentWrongMsg)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }).show();
                    }
                }

                @Override
                public void onFailure(Call<GetInstallationVideoModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(InstallationVideoActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleInstallationVideo)).setContentText(getString(R.string.contentSomethingWentWrongMsg)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
                }
            });
        } catch (Exception e) {
            // Covers exceptions while building or enqueueing the call, so the dialog shown above
            // does not stay up.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
