/*
 * Shows one iPhone looked up by serial number. onCreate binds the views, reads the serial from the
 * "id" extra and wires the back button through ClickGuard, then posts the serial. The reply's
 * device goes to setData, which fills the labels and formats the creation date with
 * WebClientService.formatApiDate. An unsuccessful reply or one without a device shows a no-data
 * alert, and a transport failure shows a generic error. In both cases the screen stays open.
 */
package com.evrerex.kinglocker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.IPhoneDeviceModel;
import com.evrerex.kinglocker.retrofitModel.IPhoneListDataModel;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.utils.ClickGuard;
import com.evrerex.kinglocker.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one iPhone. The "id" intent extra is the device's serial number, which the details request
 * sends as serial_number.
 */
public class IPhonesItemDetailsActivity extends AppCompatActivity {

    private TextView lblSerialNumber, lblDeviceName, lblModel, lblImeiNo, lblName, lblMobileNo,
            lblStatus, lblDate;
    private ImageView imageViewBack;

    /**
     * Read from the "id" string extra; null when the extra is missing.
     */
    private String serialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iphones_item_details);
        initViews();
        initListeners();
        getDeviceDetails();
    }

    private void initViews() {
        lblSerialNumber = findViewById(R.id.lblSerialNumber);
        lblDeviceName = findViewById(R.id.lblDeviceName);
        lblModel = findViewById(R.id.lblModel);
        lblImeiNo = findViewById(R.id.lblImeiNo);
        lblName = findViewById(R.id.lblName);
        lblMobileNo = findViewById(R.id.lblMobileNo);
        lblStatus = findViewById(R.id.lblStatus);
        lblDate = findViewById(R.id.lblDate);
        imageViewBack = findViewById(R.id.imageViewBack);

        // Gson's addProperty stores a null string as JSON null, so a missing extra posts
        // {"serial_number": null}.
        serialNumber = getIntent().getStringExtra("id");
    }

    private void initListeners() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ClickGuard.guard(imageViewBack);
    }

    /**
     * Posts {"serial_number": id} and shows the device of the reply. A reply without a device
     * shows the no-data alert.
     */
    private void getDeviceDetails() {
        try {
            // Dismissed in both callbacks and in the catch, so each path closes the dialog.
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("serial_number", serialNumber);
            Call<IPhoneDeviceModel> call = apiInterface.getDeviceDetails(jsonObject);
            call.enqueue(new Callback<IPhoneDeviceModel>() {
                @Override
                public void onResponse(Call<IPhoneDeviceModel> call, Response<IPhoneDeviceModel> response) {
                    WebClientService.dismissProgressDialog();
                    // The && stops at an unsuccessful reply, so getDevice is read only from a
                    // successful body.
                    if (response.isSuccessful() && !WebClientService.isNull(response.body().getDevice())) {
                        setData(response.body().getDevice());
                    } else {
                        new SweetAlertDialog(IPhonesItemDetailsActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.lblDeviceDetails))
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
                public void onFailure(Call<IPhoneDeviceModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    // A transport failure shows the generic error text rather than the no-data
                    // text.
                    new SweetAlertDialog(IPhonesItemDetailsActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.lblDeviceDetails))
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
            // Only errors from building or enqueuing the call land here; callback errors happen
            // later, outside this try.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Copies the device's fields into the labels as returned, except the creation date, which is
     * passed through WebClientService.formatApiDate.
     */
    private void setData(IPhoneListDataModel device) {
        lblSerialNumber.setText(device.getSerialNumber());
        lblDeviceName.setText(device.getDeviceName());
        lblModel.setText(device.getModel());
        lblImeiNo.setText(device.getImei());
        lblName.setText(device.getOwnerName());
        lblMobileNo.setText(device.getOwnerPhone());
        lblStatus.setText(device.getEnrollmentStatus());
        lblDate.setText(WebClientService.formatApiDate(device.getCreatedAt()));
    }
}
