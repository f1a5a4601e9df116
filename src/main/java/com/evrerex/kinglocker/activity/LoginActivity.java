/*
 * Logs an agent in with a phone number and password, and on success stores the returned profile
 * and moves to the dashboard. The verify button runs isValid first and only then userLogin, which
 * posts both fields as JSON and branches on the HTTP result and the reply's status code. The
 * sign-up label opens SignInActivity on top of this screen, and the back icon closes it.
 */
package com.evrerex.kinglocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.LoginModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private TextInputEditText txtPassword, txtMobileNo;
    private MaterialButton btnVerify;
    private TextView lblSignUp;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initListeners();
    }

    private void initListeners() {
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when both fields pass; the check shows its own dialog
                // when one fails.
                if (isValid()) {
                    userLogin();
                }
            }
        });

        lblSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so backing out of the sign-up screen returns
                // to it.
                Intent intent = new Intent(LoginActivity.this, SignInActivity.class);
                startActivity(intent);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks the mobile number first and returns at the first field that WebClientService.isNull
     * rejects, so only one dialog shows per tap; if both fields fail, only the mobile number
     * dialog appears. These dialogs have no confirm listener set.
     */
    private boolean isValid() {
        if (WebClientService.isNull(txtMobileNo.getText().toString())) {
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleMobileNo)).setContentText(getString(R.string.contentMobileNo)).show();
            return false;
        } else if (WebClientService.isNull(txtPassword.getText().toString())) {
            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titlePassword)).setContentText(getString(R.string.contentPassword)).show();
            return false;
        }
        return true;
    }

    private void initViews() {
        txtPassword = findViewById(R.id.txtPassword);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        btnVerify = findViewById(R.id.btnVerify);
        lblSignUp = findViewById(R.id.lblSignUp);
        imgBack = findViewById(R.id.imgBack);
    }

    private void userLogin() {
        try {
            WebClientService.showProgressDialog(LoginActivity.this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            JsonObject jsonObject = new JsonObject();
            // Field text is sent exactly as typed, with no trimming.
            jsonObject.addProperty("phone", txtMobileNo.getText().toString());
            jsonObject.addProperty("password", txtPassword.getText().toString());
            Call<LoginModel> call = apiInterface.userLogin(jsonObject);
            call.enqueue(new Callback<LoginModel>() {
                @Override
                public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                    // A 2xx reply whose body is null goes to the else branch below instead of
                    // being read.
                    if (response.isSuccessful() && !WebClientService.isNull(response.body())) {
                        WebClientService.dismissProgressDialog();
                        // Only the status "S" counts as success. Any other status, including a
                        // missing one, shows the server's own message.
                        if ("S".equals(response.body().getStatus())) {
                            int id = response.body().getData().getId();
                            String name = response.body().getData().getName();
                            String mobile = response.body().getData().getPhone();
                            String shop = response.body().getData().getAgentShop();
                            String email = response.body().getData().getEmail();
                            String address = response.body().getData().getAddress();
                            String city = response.body().getData().getCity();
                            String state = response.body().getData().getState();
                            String pinCode = response.body().getData().getPinCode();
                            // The id is passed along with the profile strings. IPhoneListActivity
                            // later sends SharedPrefManager's getUserId as agent_id.
                            SharedPrefManager.getInstance(LoginActivity.this).saveUserId(name,mobile,shop,id,email,address,city,state,pinCode);
                            // finish() runs before the dashboard starts, so this screen leaves the
                            // back stack and pressing back from the dashboard does not return
                            // here.
                            finish();
                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                            startActivity(intent);
                        } else {
                            // The progress dialog was dismissed above for both branches, so this
                            // error shows on its own.
                            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleLogin)).setContentText(response.body().getMessage()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                        }
                    } else {
                        // Any non-2xx reply or null body shows a fixed invalid-credentials text
                        // instead of a server message.
                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleLogin)).setContentText("Invalid phone or password").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginModel> call, Throwable t) {
                    // A network or parsing failure shows the generic error resource.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleLogin)).setContentText(getString(R.string.contentSomethingWentWrongMsg)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
                }
            });
        } catch (Exception e) {
            // Catches errors raised before the call is enqueued and clears the progress dialog.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
