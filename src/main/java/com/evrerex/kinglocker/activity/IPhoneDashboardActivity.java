/*
 * Dashboard for iPhone devices: it shows a welcome line, a three-image banner slider and the
 * user's available key count from the server. onCreate runs in a fixed order. initViews binds the
 * views and sets up the scroll and refresh coupling, initListeners wires the tiles,
 * setImage_slider fills the banner, and getCounts fetches the count. getCounts writes
 * availableKey, and the register tile reads it to decide between opening device registration and
 * showing a no-keys dialog. Pull-to-refresh calls getCounts again, and every callback branch stops
 * the refresh spinner.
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

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetDashboardCountModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPhoneDashboardActivity extends AppCompatActivity {

    private CardView cardRegisterDevice, cardPendingDevices, cardLogout, cardUserList, cardRemoveDevices,
            cardSupport, cardQrCode, cardRunningQr, cardInstallationVideo, cardIphoneLocker;


    private TextView lblTodayActivationCount, lblBalanceKeyCount, lblActiveDeviceCount, lblPendingDevicesCount,
            lblLockedDeviceCount, lblRemovedDeviceCount, lblTotalKeyCount, lblUsedKeyCount, lblUserName, lblAvailableKey;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView scrollView;

    private ImageView imageViewProfile;

    /**
     * Last key count received from the server. It stays 0 until the first successful reply, so a
     * tap on the register tile before then shows the no-keys dialog.
     */
    private int availableKey;

    private ImageSlider image_slider;
    /**
     * Created once with the activity. setImage_slider is called only from onCreate, so the list
     * holds three slides.
     */
    private ArrayList<SlideModel> imageList = new ArrayList<>();
    private String image1, image2, image3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iphone_dashboard);

        initViews();
        initListeners();
        setImage_slider();
        getCounts();
    }


    /**
     * Relies on initViews having bound the tiles and the refresh layout first, since it calls
     * methods on them directly.
     */
    private void initListeners() {
        cardRegisterDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: after a reply with 3 keys, a tap opens RegisterIPhoneActivity; with 0
                // keys the dialog below shows and no screen opens.
                if (availableKey > 0) {
                    Intent intent = new Intent(IPhoneDashboardActivity.this, RegisterIPhoneActivity.class);
                    startActivity(intent);
                } else {
                    // The dialog only shows the no-keys message, and confirming dismisses it with
                    // nothing else done.
                    new SweetAlertDialog(IPhoneDashboardActivity.this, 7)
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

        cardSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IPhoneDashboardActivity.this, SupportActivity.class);
                startActivity(intent);
            }
        });

        cardInstallationVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IPhoneDashboardActivity.this, InstallationVideoActivity.class);
                startActivity(intent);
            }
        });

        cardUserList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IPhoneDashboardActivity.this, IPhoneListActivity.class);
                startActivity(intent);

            }
        });

        // A swipe re-sends the count request. The spinner started by the gesture is stopped in
        // both onResponse branches and in onFailure.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCounts();
            }
        });

    }


    /**
     * Builds three slides with FIT scaling from fixed addresses and hands the whole list to the
     * slider in one call.
     */
    private void setImage_slider() {
        image1 = "https://cdn.example/download/banner1.png";
        image2 = "https://cdn.example/download/banner2.png";
        image3 = "https://cdn.example/download/banner3.png";
        imageList.add(new SlideModel(image1, ScaleTypes.FIT));
        imageList.add(new SlideModel(image2, ScaleTypes.FIT));
        imageList.add(new SlideModel(image3, ScaleTypes.FIT));
        image_slider.setImageList(imageList);
    }

    private void initViews() {

        image_slider = findViewById(R.id.image_slider);

        cardQrCode = findViewById(R.id.cardQrCode);
        cardRegisterDevice = findViewById(R.id.cardRegisterDevice);
        cardRemoveDevices = findViewById(R.id.cardRemoveDevices);
        cardInstallationVideo = findViewById(R.id.cardInstallationVideo);
        cardSupport = findViewById(R.id.cardSupport);
        cardRunningQr = findViewById(R.id.cardRunningQr);
        cardPendingDevices = findViewById(R.id.cardPendingDevices);
        cardUserList = findViewById(R.id.cardUserList);

        lblTodayActivationCount = findViewById(R.id.lblTodayActivationCount);
        lblBalanceKeyCount = findViewById(R.id.lblBalanceKeyCount);
        lblActiveDeviceCount = findViewById(R.id.lblActiveDeviceCount);
        lblPendingDevicesCount = findViewById(R.id.lblPendingDevicesCount);
        lblLockedDeviceCount = findViewById(R.id.lblLockedDeviceCount);
        lblRemovedDeviceCount = findViewById(R.id.lblRemovedDeviceCount);

        lblTotalKeyCount = findViewById(R.id.lblTotalKeyCount);
        lblUsedKeyCount = findViewById(R.id.lblUsedKeyCount);

        lblUserName = findViewById(R.id.lblUserName);
        lblAvailableKey = findViewById(R.id.lblAvailableKey);

        imageViewProfile = findViewById(R.id.imageViewProfile);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        scrollView = findViewById(R.id.scrollView);
        cardIphoneLocker = findViewById(R.id.cardIphoneLocker);

        // Pull-to-refresh only while the scroll view is at its top
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // At scrollY 0 the swipe gesture is enabled. Any positive offset, such as 120,
            // disables it, so a downward drag scrolls the content back up instead of starting a
            // refresh.
            if (scrollView.getScrollY() == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
        });

        // The user name comes from SharedPrefManager, so it is shown before any network reply
        // arrives.
        lblUserName.setText("Welcome , " + SharedPrefManager.getInstance(this).getUsername());
    }

    /**
     * Shows the progress dialog, asks for the counts of the user id stored in SharedPrefManager,
     * and on success writes the available key count to both the label and availableKey.
     */
    private void getCounts() {
        try {
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            Call<GetDashboardCountModel> call = apiInterface.getCounts(SharedPrefManager.getInstance(this).getUserId());
            call.enqueue(new Callback<GetDashboardCountModel>() {
                @Override
                public void onResponse(Call<GetDashboardCountModel> call, Response<GetDashboardCountModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // The same reply value goes to the label and the field. Example: a reply
                        // of 5 shows "5" and lets the register tile open the registration screen.
                        lblAvailableKey.setText(response.body().getIphoneAvailableKey().toString());
                        availableKey = response.body().getIphoneAvailableKey();
                        // Also harmless when the request came from onCreate rather than a swipe,
                        // because a layout that is not refreshing just stays idle.
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // A non-successful reply leaves availableKey and the label at their
                        // previous values and shows the "no data" dialog under the counts title.
                        WebClientService.dismissProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                        new SweetAlertDialog(IPhoneDashboardActivity.this, SweetAlertDialog.ERROR_TYPE)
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
                    // Network failure: the progress dialog and spinner are stopped, and a generic
                    // error dialog is shown. The previous count stays in effect.
                    WebClientService.dismissProgressDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    new SweetAlertDialog(IPhoneDashboardActivity.this, SweetAlertDialog.ERROR_TYPE)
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
            // Reached if building the client or the call throws. The progress dialog is removed
            // and the trace printed, with no message for the user.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
