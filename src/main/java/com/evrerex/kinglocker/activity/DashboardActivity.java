/*
 * Shows the logged-in user's device and key counts and sends card taps to the other screens.
 * onCreate runs initViews, which binds every field and links the refresh gesture to the scroll
 * position, then initListeners, then getCounts. This order matters because the listeners and the
 * network callback use the bound views. getCounts fills the labels from the server and keeps the
 * available key count in availableKey, which the register-device card checks before opening
 * registration.
 */
package com.evrerex.kinglocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetDashboardCountModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The agent's home screen after login: device and key counts, and cards that open every other
 * screen.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Each card is bound in initViews and given its click listener in initListeners.
     */
    private CardView cardRegisterDevice, cardPendingDevices, cardUserList, cardRemoveDevices,
            cardSupport, cardQrCode, cardRunningQr, cardInstallationVideo, cardIphoneLocker;

    /**
     * Filled from the counts response, except lblUserName, which is set once from the stored
     * username.
     */
    private TextView lblTodayActivationCount, lblActiveDeviceCount, lblPendingDevicesCount,
            lblLockedDeviceCount, lblRemovedDeviceCount, lblTotalKeyCount, lblUsedKeyCount, lblUserName, lblAvailableKey;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView scrollView;

    private ImageView imageViewProfile;

    /**
     * As an int field it starts at 0; only a successful counts response changes it.
     */
    private int availableKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, since findViewById looks the views up in this layout.
        setContentView(R.layout.activity_dashboard);

        // initViews assigns the fields that the listeners and the counts callback use.
        initViews();
        initListeners();
        // Runs on every create, so a recreated activity, for example after rotation, loads the
        // counts again.
        getCounts();
    }

    private void initListeners() {
        // Registration is gated on the key count; every other card opens its screen
        // unconditionally.
        cardRegisterDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // availableKey stays 0 until a successful counts response arrives, so
                // registration is blocked while loading, after a failed fetch, and when the
                // server reports no keys.
                if (availableKey > 0) {
                    Intent intent = new Intent(DashboardActivity.this, RegisterDeviceActivity.class);
                    startActivity(intent);
                } else {
                    // The dialog's only action dismisses it, leaving the user on the dashboard.
                    new SweetAlertDialog(DashboardActivity.this, 7)
                            .setTitleText(getString(R.string.titleAvailableKey))
                            .setContentText(getString(R.string.contentNoKeys))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            }
        });

        cardPendingDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, PendingDevicesActivity.class);
                startActivity(intent);
            }
        });

        cardRemoveDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, RemovedUsersActivity.class);
                startActivity(intent);
            }
        });

        cardUserList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, DeviceListActivity.class);
                startActivity(intent);
            }
        });

        cardSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, SupportActivity.class);
                startActivity(intent);
            }
        });

        cardQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, QrCodeActivity.class);
                startActivity(intent);
            }
        });

        cardRunningQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, RunningDeviceQrActivity.class);
                startActivity(intent);
            }
        });

        cardInstallationVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, InstallationVideoActivity.class);
                startActivity(intent);
            }
        });

        cardIphoneLocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, IPhoneDashboardActivity.class);
                startActivity(intent);
            }
        });

        // A tap on the profile picture opens the profile screen.
        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        // A pull-to-refresh re-fetches the counts.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCounts();
            }
        });
    }

    private void initViews() {
        cardRegisterDevice = findViewById(R.id.cardRegisterDevice);
        cardPendingDevices = findViewById(R.id.cardPendingDevices);
        cardRemoveDevices = findViewById(R.id.cardRemoveDevices);
        cardUserList = findViewById(R.id.cardUserList);
        cardSupport = findViewById(R.id.cardSupport);
        cardQrCode = findViewById(R.id.cardQrCode);
        cardRunningQr = findViewById(R.id.cardRunningQr);
        cardInstallationVideo = findViewById(R.id.cardInstallationVideo);
        cardIphoneLocker = findViewById(R.id.cardIphoneLocker);

        lblTodayActivationCount = findViewById(R.id.lblTodayActivationCount);
        lblActiveDeviceCount = findViewById(R.id.lblActiveDeviceCount);
        lblPendingDevicesCount = findViewById(R.id.lblPendingDevicesCount);
        lblLockedDeviceCount = findViewById(R.id.lblLockedDeviceCount);
        lblRemovedDeviceCount = findViewById(R.id.lblRemovedDeviceCount);
        lblTotalKeyCount = findViewById(R.id.lblTotalKeyCount);
        lblUsedKeyCount = findViewById(R.id.lblUsedKeyCount);
        lblAvailableKey = findViewById(R.id.lblAvailableKey);

        lblUserName = findViewById(R.id.lblUserName);
        imageViewProfile = findViewById(R.id.imageViewProfile);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        scrollView = findViewById(R.id.scrollView);

        // Pull-to-refresh only while the scroll view is at its top.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Runs on every scroll change, so scrolling down turns the refresh gesture off and
            // returning to scrollY 0 turns it back on.
            if (scrollView.getScrollY() == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
        });

        // Read once here, so a later username change shows only after the activity is created
        // again.
        lblUserName.setText("Welcome , " + SharedPrefManager.getInstance(this).getUsername());
    }

    /**
     * Loads the counts for the stored user id, at create time and on each pull-to-refresh.
     */
    private void getCounts() {
        try {
            // The progress dialog is dismissed in onResponse, in onFailure and in the catch block,
            // so each way the request can end closes it.
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // The stored user id selects whose counts the server returns. enqueue runs the call in
            // the background and delivers the callbacks on the main thread.
            Call<GetDashboardCountModel> call = apiInterface.getCounts(SharedPrefManager.getInstance(this).getUserId());
            call.enqueue(new Callback<GetDashboardCountModel>() {
                @Override
                public void onResponse(Call<GetDashboardCountModel> call, Response<GetDashboardCountModel> response) {
                    WebClientService.dismissProgressDialog();
                    // Stops a pull-to-refresh spinner; when the fetch came from onCreate this has
                    // no visible effect.
                    swipeRefreshLayout.setRefreshing(false);
                    // Needs a successful HTTP status and a body that WebClientService.isNull does
                    // not reject; anything else shows the no-data dialog instead.
                    if (response.isSuccessful() && !WebClientService.isNull(response.body())) {
                        GetDashboardCountModel counts = response.body();
                        lblTodayActivationCount.setText(String.valueOf(counts.getTodaysActivation()));
                        lblActiveDeviceCount.setText(String.valueOf(counts.getActiveDevice()));
                        lblPendingDevicesCount.setText(String.valueOf(counts.getPendingDevice()));
                        lblLockedDeviceCount.setText(String.valueOf(counts.getLockedDevice()));
                        lblRemovedDeviceCount.setText(String.valueOf(counts.getRemovedDevice()));
                        lblTotalKeyCount.setText(String.valueOf(counts.getTotalKey()));
                        lblUsedKeyCount.setText(String.valueOf(counts.getUsedKey()));
                        // getAvailableKey can be null (it is checked below); String.valueOf then
                        // shows the text "null".
                        lblAvailableKey.setText(String.valueOf(counts.getAvailableKey()));
                        // A null count is stored as 0, which blocks registration the same way as
                        // an empty key balance.
                        availableKey = counts.getAvailableKey() != null ? counts.getAvailableKey() : 0;
                    } else {
                        // A non-successful response leaves availableKey at its previous value.
                        new SweetAlertDialog(DashboardActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleCounts))
                                .setContentText(getString(R.string.contentnoData))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<GetDashboardCountModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    // A network or parsing failure shows a generic error, and the labels and
                    // availableKey keep their earlier values.
                    new SweetAlertDialog(DashboardActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleCounts))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {
            // An exception while building or queuing the call only closes the progress dialog and
            // logs the stack trace; no error dialog is shown.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
