/*
 * Collects an iPhone's serial number, IMEI, device name and model, plus the customer's name and
 * phone. On submit it checks them and posts them as one JSON object through
 * ApiInterface.registerIPhoneDevice. onCreate binds the views in initViews before initListener
 * attaches listeners, because the listeners dereference those fields. A submit click runs isValid
 * and calls registerDevice only if it returns true. registerDevice opens a progress dialog that
 * every exit path closes before showing its own alert. Success closes the screen after the user
 * confirms, while a rejected or failed request leaves the form filled so the user can try again.
 */
package com.evrerex.kinglocker.activity;

import static com.evrerex.kinglocker.webUtils.WebClientService.dismissProgressDialog;
import static com.evrerex.kinglocker.webUtils.WebClientService.isNull;
import static com.evrerex.kinglocker.webUtils.WebClientService.showProgressDialog;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.RegisterDeviceModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterIPhoneActivity extends AppCompatActivity {

    /**
     * Each input is read as text twice per submit: once in isValid and once when registerDevice
     * builds the request body.
     */
    private AppCompatEditText txtSerialNumber;
    private AppCompatEditText txtDeviceName;
    private AppCompatEditText txtDeviceModel;
    private AppCompatEditText txtIMEI;
    private AppCompatEditText txtCustomerName;
    private AppCompatEditText txtCustomerPhone;
 
    private MaterialButton btnSubmit;
    private ImageView imageViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_iphone);
        // initViews must run first; otherwise initListener would call setOnClickListener on null
        // view fields.
        initViews();
        initListener();
    }

    private void initListener() {
        btnSubmit.setOnClickListener(v -> {
            // A false result means isValid has already shown its own alert, so the click ends
            // here.
            if (isValid()) {
                registerDevice();
            }
        });
        imageViewBack.setOnClickListener(v -> finish());
    }

    /**
     * Checks fields in a fixed order (serial number, customer name, customer phone, IMEI, device
     * name, model) and stops at the first one isNull flags, showing one alert and returning false.
     * For example, with the serial number filled but the customer name blank, only the
     * customer-name alert appears and the later fields are not checked. This method applies no
     * length or format rule to any field.
     */
    private boolean isValid() {
        if (isNull(txtSerialNumber.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleSerialNumber))
                    .setContentText(getString(R.string.contentSerialNumber))
                    .show();
            return false;
        } else if (isNull(txtCustomerName.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Customer Name")
                    .setContentText("Enter customer name")
                    .show();
            return false;
        } else if (isNull(txtCustomerPhone.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Customer phone")
                    .setContentText("Enter customer phone")
                    .show();
            return false;
        } else if (isNull(txtIMEI.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleIMEI))
                    .setContentText(getString(R.string.contentIMEINumber))
                    .show();
            return false;
        } else if (isNull(txtDeviceName.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleDeviceName))
                    .setContentText(getString(R.string.contentDeviceName))
                    .show();
            return false;
        } else if (isNull(txtDeviceModel.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleDeviceModel))
                    .setContentText(getString(R.string.contentDeviceModel))
                    .show();
            return false;
        }

        return true;
    }

    private void initViews() {
        txtSerialNumber = findViewById(R.id.txtSerialNumber);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtCustomerPhone = findViewById(R.id.txtCustomerPhone);
        txtDeviceName = findViewById(R.id.txtDeviceName);
        txtDeviceModel = findViewById(R.id.txtDeviceModel);
        txtIMEI = findViewById(R.id.txtIMEI);
        btnSubmit = findViewById(R.id.btnSubmit);
        imageViewBack = findViewById(R.id.imageViewBack);
    }

    private void registerDevice() {
        try {
            // The progress dialog opens before anything else so that the catch block and every
            // callback branch have a dialog to close.
            showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // The body carries seven properties, and these key names are what the server receives,
            // so renaming one changes the request.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("serial_number", txtSerialNumber.getText().toString());
            jsonObject.addProperty("device_name", txtDeviceName.getText().toString());
            jsonObject.addProperty("model", txtDeviceModel.getText().toString());
            jsonObject.addProperty("imei", txtIMEI.getText().toString());
            // agent_id comes from the stored user id and is passed through Integer.valueOf, so it
            // is added as a JSON number; if that conversion throws, the catch below closes the
            // progress dialog.
            jsonObject.addProperty("agent_id", Integer.valueOf(SharedPrefManager.getInstance(this).getUserId()));
            jsonObject.addProperty("owner_name", txtCustomerName.getText().toString());
            jsonObject.addProperty("owner_phone", txtCustomerPhone.getText().toString());
            Call<RegisterDeviceModel> call = apiInterface.registerIPhoneDevice(jsonObject);

            // enqueue returns at once and the callbacks run when the call completes, so an
            // exception thrown inside them is not caught by the surrounding try.
            call.enqueue(new Callback<RegisterDeviceModel>() {
                @Override
                public void onResponse(Call<RegisterDeviceModel> call, Response<RegisterDeviceModel> response) {
                    // Only the HTTP status decides success; the parsed body is never read, so the
                    // success alert always shows fixed resource text.
                    if (response.isSuccessful()) {
                        dismissProgressDialog();
                        new SweetAlertDialog(RegisterIPhoneActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.titleRegisterIPhone))
                                .setContentText(getString(R.string.contentRegisterIPhone))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // finish runs only after the user confirms, so the success
                                        // message stays visible until then and the activity then
                                        // closes.
                                        sweetAlertDialog.dismissWithAnimation();
                                        finish();
                                    }
                                })
                                .show();

                    } else {
                        // A non-success status keeps the activity open with its inputs intact; the
                        // confirm button only closes the alert.
                        dismissProgressDialog();
                        new SweetAlertDialog(RegisterIPhoneActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleRegisterIPhone))
                                .setContentText(getString(R.string.contentNotRegister))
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
                public void onFailure(Call<RegisterDeviceModel> call, Throwable t) {
                    // Reached when no usable response arrived, such as on a network error or a
                    // body Retrofit could not convert; as with a rejected request, the form stays
                    // open for another try.
                    dismissProgressDialog();
                    new SweetAlertDialog(RegisterIPhoneActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleRegisterDevice))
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
            // Reached only for exceptions thrown while building or enqueuing the request, before
            // any callback could close the dialog; the trace is printed and no alert is shown.
            dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
