/*
 * Collects an agent's name, mobile number, shop name, password, pincode, address, city and state,
 * then validates them. It posts them as one JSON object through ApiInterface.proceedSignUp, so
 * despite the class name it performs a sign-up. A proceed click runs isValid and calls
 * proceedSignUp only when it returns true. proceedSignUp opens a progress dialog that the catch
 * block and every callback branch close. On success the server's message is shown and confirming
 * it finishes the activity; on a rejected or failed request the alert just closes and the form
 * stays as entered.
 */
package com.evrerex.kinglocker.activity;

import static com.evrerex.kinglocker.utils.ClickGuard.guard;
import static com.evrerex.kinglocker.webUtils.WebClientService.dismissProgressDialog;
import static com.evrerex.kinglocker.webUtils.WebClientService.isNull;
import static com.evrerex.kinglocker.webUtils.WebClientService.showProgressDialog;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.SignInModel;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity {

    /**
     * Each of the eight inputs is read twice per proceed click: once in isValid and once in
     * proceedSignUp.
     */
    private TextInputEditText txtName, txtMobileNo, txtShopName, txtPassword, txtPincode, txtAddress, txtCity, txtState;
    private MaterialButton btnProceed, btnCancel;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // initViews must bind every view before initListener attaches listeners to them.
        initViews();
        initListener();
    }

    private void initListener() {
        btnProceed.setOnClickListener(v -> {
            // A false result means isValid has already shown its alert, so the click ends here.
            if (isValid()) {
                proceedSignUp();
            }
        });

        guard(btnProceed);

        imgBack.setOnClickListener(v->{
            finish();
        });
        guard(imgBack);
    }

    private void initViews() {
        txtName = findViewById(R.id.txtName);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtShopName = findViewById(R.id.txtShopName);
        txtPassword = findViewById(R.id.txtPassword);
        txtPincode = findViewById(R.id.txtPincode);
        txtAddress = findViewById(R.id.txtAddress);
        txtCity = findViewById(R.id.txtCity);
        txtState = findViewById(R.id.txtState);
        btnProceed = findViewById(R.id.btnProceed);
        imgBack = findViewById(R.id.imgBack);

    }

    /**
     * Checks fields in order (name, mobile, shop name, password, pincode, address, city, state)
     * and stops at the first failure, showing one error alert and returning false. For example, a
     * blank shop name with a blank password shows only the shop-name alert. Apart from the pincode
     * length, every check relies only on isNull, so the mobile number and password get no length
     * or format rule here.
     */
    private boolean isValid() {
        if (isNull(txtName.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleName))
                    .setContentText(getString(R.string.contentName))
                    .show();

            return false;
        } else if (isNull(txtMobileNo.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleMobileNo))
                    .setContentText(getString(R.string.contentMobileNo))
                    .show();
            return false;

        } else if (isNull(txtShopName.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleShopName))
                    .setContentText(getString(R.string.contentShopName))
                    .show();
            return false;
        } else if (isNull(txtPassword.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentPassword))
                    .show();

            return false;
        }else if (isNull(txtPincode.getText().toString()) || txtPincode.getText().toString().length() != 6) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePincode))
                    .setContentText(getString(R.string.contentPinCode))
                    .show();

            return false;
        } else if (isNull(txtAddress.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleAddress))
                    .setContentText(getString(R.string.contentAddress))
                    .show();
            return false;
        } else if (isNull(txtCity.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleCity))
                    .setContentText(getString(R.string.contentCity))
                    .show();
            return false;
        } else if (isNull(txtState.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleState))
                    .setContentText(getString(R.string.contentState))
                    .show();
            return false;
        }
        return true;
    }

    private void proceedSignUp() {
        try {
            // Opened first so that every later exit path has a dialog to dismiss.
            showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // These key names are what the server receives; phone comes from the mobile number
            // field and agent_shop from the shop name field.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("name", txtName.getText().toString());
            jsonObject.addProperty("phone", txtMobileNo.getText().toString());
            jsonObject.addProperty("password", txtPassword.getText().toString());
            jsonObject.addProperty("agent_shop", txtShopName.getText().toString());
            jsonObject.addProperty("pincode", txtPincode.getText().toString());
            jsonObject.addProperty("address", txtAddress.getText().toString());
            jsonObject.addProperty("city", txtCity.getText().toString());
            jsonObject.addProperty("state", txtState.getText().toString());

            // enqueue below returns immediately, and the callback methods run when the call
            // completes, outside this try block.
            Call<SignInModel> call = apiInterface.proceedSignUp(jsonObject);

            call.enqueue(new Callback<SignInModel>() {
                @Override
                public void onResponse(Call<SignInModel> call, Response<SignInModel> response) {
                    // Success is judged by HTTP status alone, and the alert text is the message
                    // taken from the parsed body.
                    if (response.isSuccessful()) {
                        dismissProgressDialog();

                        new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.titleSignUp))
                                .setContentText(response.body().getMessage())
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // finish runs only after the user confirms, so the
                                        // server's message stays readable until the screen closes.
                                        sweetAlertDialog.dismissWithAnimation();
                                        finish();
                                    }
                                })
                                .show();

                    } else {
                        // The form is left as entered, so the user can correct a field and tap
                        // proceed again.
                        dismissProgressDialog();

                        // Unsuccessful responses carry no parsed body
                        new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleSignUp))
                                .setContentText(response.body() != null ? response.body().getMessage() : getString(R.string.contentSomethingWentWrongMsg))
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
                public void onFailure(Call<SignInModel> call, Throwable t) {
                    // Reached when no usable response arrived, such as on a network error or a
                    // body Retrofit could not convert; a generic resource message is shown.
                    dismissProgressDialog();
                    new SweetAlertDialog(SignInActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleSignUp))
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
            // Catches only exceptions thrown while building or enqueuing the request; the dialog
            // is closed and the trace printed, with no alert to the user.
            dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
