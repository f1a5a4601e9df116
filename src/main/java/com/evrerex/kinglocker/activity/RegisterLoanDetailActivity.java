/*
 * Collects a loan's details and three photos on one screen, then sends them to the server either
 * as a new loan or as an update to an existing one. onCreate wires the views, listeners, lender
 * spinner and date picker before it reads the intent. A loanId extra that WebClientService.isNull
 * accepts switches the screen into update mode, which prefills the fields and loads the stored
 * photos with Glide. Text watchers keep the loan amount and EMI fields recomputed as the user
 * types. Tapping a photo slot records the slot, opens a camera-or-gallery chooser, and
 * handleImageUri turns the result into a downscaled JPEG held as Base64 for the JSON body that
 * registerLoan or updateLoan posts after isValid passes.
 */
package com.evrerex.kinglocker.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.RegisterDeviceModel;
import com.evrerex.kinglocker.searchablespinner.SearchableSpinner;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.utils.ClickGuard;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields so that the text watchers, activity-result callbacks and Retrofit
 * callbacks, which all run later than onCreate, reach the same views and the same Base64 strings.
 */
public class RegisterLoanDetailActivity extends AppCompatActivity {


    /**
     * txtLoanAmount and txtEmiAmount are written by calculateLoanAmount; the other fields hold
     * what the user types or what update mode prefills.
     */
    private AppCompatEditText txtLoanAcNo,txtDownPayment,txtEmiAmount,txtNoOfEmi,txtProcessingFees,
            txtProductPrice,txtLoanAmount,txtProductName,txtEmiStartDate;
    /**
     * Position 0 counts as no lender in isValid, and positions 1 to 7 are what update mode selects
     * from the passed lender name.
     */
    private SearchableSpinner spinFinanceBy;
    private ArrayAdapter<String> adapter;

    private ImageView imageViewBack;
    public ImageView imgAadharFront,imgAadharBack,imgUser;
    private TextView tvTitle,lblEmiStartDate;
    private MaterialButton btnSubmit,btnUpdate;


    private LinearLayout llImages;
    private DatePickerDialog.OnDateSetListener datePicker;
    private Calendar calendar;

    /**
     * deviceId comes from the "deviceId" extra and is only used to reopen DeviceDetailActivity;
     * userId comes from the "id" extra and is sent as device_id by registerLoan. Both default to 0
     * when the extra is missing.
     */
    private int deviceId,userId;

    /**
     * Filled from intent extras and used only to prefill update mode, except loanId, which also
     * picks the mode and identifies the record in updateLoan.
     */
    private String loanId,loanNo,finance_by,downPayment,emi,noOfEmi,processingFees,productPrice,loanAmount,productName,adharFront,adharBack,userImage;

    /**
     * These stay empty until handleImageUri stores an encoded photo; isValid requires all three
     * for a new loan, while updateLoan sends only those that are set.
     */
    private String base64Front = "";
    private String base64Back = "";
    private String base64User = "";
    /**
     * Set just before the camera is launched and read when it returns, because the TakePicture
     * result carries only a success flag, not the location.
     */
    private Uri cameraImageUri;
    /**
     * Any value other than 1 or 2, including this starting 0, makes handleImageUri write to the
     * user image slot.
     */
    private int selectedImageType = 0; // 1 = front, 2 = back, 3 = user image

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_loan_detail);
        // Recreated while the camera app was open: its picture still goes to the chosen slot.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            selectedImageType = savedInstanceState.getInt("selectedImageType");
        }
        // Must run first, since every later step reads or wires the views it looks up.
        initViews();
        initListeners();
        // The adapter has to be in place before getAndSetIntentData, otherwise its setSelection
        // calls would have no items to select.
        populateFinanceSpinner();
        setDatePickerForDate();
        // One shared watcher reruns the calculation on each edit of price, processing fees, down
        // payment or EMI count; the before and after hooks are left empty.
        TextWatcher calculationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateLoanAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        txtProductPrice.addTextChangedListener(calculationWatcher);
        txtProcessingFees.addTextChangedListener(calculationWatcher);
        txtDownPayment.addTextChangedListener(calculationWatcher);
        txtNoOfEmi.addTextChangedListener(calculationWatcher);
        // Runs after the watchers are attached, so the setText calls made while prefilling also
        // trigger calculateLoanAmount.
        getAndSetIntentData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the pending camera target and slot are stored here; the Base64 strings are not, so
        // after recreation they start empty again.
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putInt("selectedImageType", selectedImageType);
    }

    /**
     * Missing int extras read as 0 and missing string extras as null.
     */
    private void getAndSetIntentData() {
          userId = getIntent().getIntExtra("id",0);
         deviceId = getIntent().getIntExtra("deviceId",0);

        loanId  = getIntent().getStringExtra("loanId");
        loanNo  = getIntent().getStringExtra("loanNo");
        finance_by  =  getIntent().getStringExtra("finance_by");
        downPayment = getIntent().getStringExtra("downPayment");
        emi = getIntent().getStringExtra("emi");
        noOfEmi = getIntent().getStringExtra("noOfEmi");
        processingFees = getIntent().getStringExtra("processingFees");
        productPrice  =  getIntent().getStringExtra("productPrice");
        loanAmount = getIntent().getStringExtra("loanAmount");
        productName = getIntent().getStringExtra("productName");
        adharFront = getIntent().getStringExtra("adharFront");
        adharBack = getIntent().getStringExtra("adharBack");
        userImage = getIntent().getStringExtra("userImage");


        System.out.println("loanId 2= " + loanId);
        // Each setText below on a watched field reruns calculateLoanAmount, so txtEmiAmount ends
        // up holding the computed value, while txtLoanAmount, set after the last watched field,
        // keeps the passed-in string.
        if (!WebClientService.isNull(loanId)) {
            txtLoanAcNo.setText(loanNo);
            txtDownPayment.setText(downPayment);
            txtEmiAmount.setText(emi);
            txtNoOfEmi.setText(noOfEmi);
            txtProcessingFees.setText(processingFees);
            txtProductPrice.setText(productPrice);
            txtLoanAmount.setText(loanAmount);
            txtProductName.setText(productName);

            System.out.println("finance_by = " + finance_by);
            // The numbers 1 to 7 must line up with the order of R.array.financeTypeArray; a name
            // that matches none of these strings leaves the current selection as it is.
            if ("Bajaj Finance".equals(finance_by)) {
                spinFinanceBy.setSelection(1);
            } else if ("Tata Capital".equals(finance_by)) {
                spinFinanceBy.setSelection(2);
            } else if ("Aditya Birla Capital".equals(finance_by)) {
                spinFinanceBy.setSelection(3);
            } else if ("Mahindra Finance".equals(finance_by)) {
                spinFinanceBy.setSelection(4);
            } else if ("Shriram Finance".equals(finance_by)) {
                spinFinanceBy.setSelection(5);
            } else if ("HDB Financial Services".equals(finance_by)) {
                spinFinanceBy.setSelection(6);
            } else if ("Others".equals(finance_by)) {
                spinFinanceBy.setSelection(7);
            }
            // The start date row is hidden because isValid does not ask for it in this mode and
            // updateLoan does not send it.
            tvTitle.setText("Update Loan");
            btnUpdate.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.GONE);
            lblEmiStartDate.setVisibility(View.GONE);
            txtEmiStartDate.setVisibility(View.GONE);
            // Glide only shows the stored images; base64Front, base64Back and base64User stay
            // empty until a new photo is picked, so an unchanged image is left out of the update
            // body.
            Glide.with(this)
                    .load(adharFront)
                    .into(imgAadharFront);
            Glide.with(this)
                    .load(adharBack)
                    .into(imgAadharBack);
            Glide.with(this)
                    .load(userImage)
                    .into(imgUser);

        } else {
            // New-loan mode shows the start date row and the image block, since isValid requires a
            // date and all three photos here.
            btnUpdate.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.VISIBLE);
            llImages.setVisibility(View.VISIBLE);
            lblEmiStartDate.setVisibility(View.VISIBLE);
            txtEmiStartDate.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Loan amount is price plus fees minus down payment; the EMI is that amount divided by the EMI
     * count. Example: price 20000, fees 500, down 5000 gives 15500, and 6 EMIs give 2583.
     */
    private void calculateLoanAmount() {

        int productPrice = getIntValue(txtProductPrice);
        int processingFees = getIntValue(txtProcessingFees);
        int downPayment = getIntValue(txtDownPayment);
        int noOfEmi = getIntValue(txtNoOfEmi);

        // Calculate Loan Amount
        int loanAmount = productPrice + processingFees - downPayment;

        // Prevent negative values
        if (loanAmount < 0) {
            loanAmount = 0;
        }

        txtLoanAmount.setText(String.valueOf(loanAmount));

        // Calculate EMI only if EMI months > 0
        if (noOfEmi > 0) {
            // Integer division drops the remainder: 15500 / 6 is 2583 and the 2 left over is lost.
            // The guard above keeps a count of 0 from causing an ArithmeticException.
            int emiAmount = loanAmount / noOfEmi;
            txtEmiAmount.setText(String.valueOf(emiAmount));
        } else {
            txtEmiAmount.setText("0");
        }
    }

    /**
     * A blank field reads as 0, so the totals update while the form is only partly filled. Text
     * that is not a valid int, such as "12.5" or a number beyond int range, makes Integer.parseInt
     * throw NumberFormatException, which nothing in this method catches.
     */
    private int getIntValue(AppCompatEditText editText) {
        String value = editText.getText().toString().trim();
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }


    private void initListeners() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ClickGuard.guard(imageViewBack);

        System.out.println("loanId 3= " + loanId);
        // Only one of btnSubmit and btnUpdate is visible, as chosen in getAndSetIntentData, so a
        // tap reaches either registerLoan or updateLoan and only after isValid passes.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    registerLoan();
                }
            }
        });
        ClickGuard.guard(btnSubmit);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    updateLoan();
                }
            }
        });
        ClickGuard.guard(btnUpdate);

        // The CAMERA permission is checked before the chooser appears, even though the chooser
        // also offers the gallery. When it is missing, the tap only asks for it with request code
        // 101 and returns, so the user has to tap again once it is granted.
        imgAadharFront.setOnClickListener(v -> {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
                return;
            }
            // The slot numbers 1, 2 and 3 passed to showPicker are the values handleImageUri
            // branches on.
            showPicker(1);
        });

        imgAadharBack.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
                return;
            }
           showPicker(2);
        });

        imgUser.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
                return;
            }
            showPicker(3);
        });
    }

    private void initViews() {
        txtLoanAcNo = findViewById(R.id.txtLoanAcNo);
        txtDownPayment = findViewById(R.id.txtDownPayment);
        txtEmiAmount = findViewById(R.id.txtEmiAmount);
        txtNoOfEmi = findViewById(R.id.txtNoOfEmi);
        txtProcessingFees = findViewById(R.id.txtProcessingFees);
        txtProductPrice = findViewById(R.id.txtProductPrice);
        txtLoanAmount = findViewById(R.id.txtLoanAmount);
        txtProductName = findViewById(R.id.txtProductName);
        txtEmiStartDate = findViewById(R.id.txtEmiStartDate);

        imageViewBack = findViewById(R.id.imageViewBack);
        tvTitle = findViewById(R.id.tvTitle);
        lblEmiStartDate = findViewById(R.id.lblEmiStartDate);

        // Initializing Spinner
        spinFinanceBy = findViewById(R.id.spinFinanceBy);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnUpdate = findViewById(R.id.btnUpdate);

        imgAadharFront = findViewById(R.id.ivAadharFront);
        imgAadharBack = findViewById(R.id.ivAadharBack);
        imgUser = findViewById(R.id.ivUserImage);
        llImages = findViewById(R.id.llImages);

    }


    /**
     * A single Calendar is shared by the set listener and onDateClick, so reopening the dialog
     * starts at the last picked date. Locale.ENGLISH keeps the digits and separators the same
     * whatever the device language is.
     */
    private void setDatePickerForDate() {
        calendar = Calendar.getInstance();
        datePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                // registerLoan passes this dd/MM/yyyy text to WebClientService.formatDateSqlite,
                // so that conversion receives exactly this format.
                txtEmiStartDate.setText(sdf.format(calendar.getTime()));
            }
        };

        txtEmiStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateClick(v);
            }
        });
        ClickGuard.guard(txtEmiStartDate);

    }

    /**
     * The dialog opens at the shared calendar's date, which is the current day until a date has
     * been picked.
     */
    private void onDateClick(View v) {
        try {
            Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(this, datePicker,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Past dates cannot be picked
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The selection listener does nothing; isValid and the request builders read the spinner's
     * current position and item directly.
     */
    private void populateFinanceSpinner() {
        try {
            adapter = new ArrayAdapter<String>(RegisterLoanDetailActivity.this, R.layout.spinner_item, getResources().getStringArray(R.array.financeTypeArray));
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinFinanceBy.setAdapter(adapter);
            spinFinanceBy.setTitle(getString(R.string.titleFinanceBy));
            spinFinanceBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The body is built from the views' current text at tap time, with the lender sent as the
     * selected item's string and the three photos as the Base64 strings held in the fields. Each
     * response path dismisses the progress dialog before showing its result.
     */
    private void registerLoan() {
        try {
            WebClientService.showProgressDialog(RegisterLoanDetailActivity.this, "Please Wait");

            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("loan_number", txtLoanAcNo.getText().toString());
            jsonObject.addProperty("finance_by", spinFinanceBy.getSelectedItem().toString());
            jsonObject.addProperty("down_payment", txtDownPayment.getText().toString());
            jsonObject.addProperty("emi_amount", txtEmiAmount.getText().toString());
            jsonObject.addProperty("no_of_emi", txtNoOfEmi.getText().toString());
            jsonObject.addProperty("processing_fees", txtProcessingFees.getText().toString());
            jsonObject.addProperty("product_price", txtProductPrice.getText().toString());
            jsonObject.addProperty("loan_amount", txtLoanAmount.getText().toString());

            jsonObject.addProperty("loan_amount", txtLoanAmount.getText().toString());
            jsonObject.addProperty("product_name", txtProductName.getText().toString());
            // Only new loans send a start date; updateLoan leaves this key out.
            jsonObject.addProperty("emi_start_date", WebClientService.formatDateSqlite(txtEmiStartDate.getText().toString()));


            jsonObject.addProperty("device_id", userId);

            jsonObject.addProperty("adhar_front", base64Front);
            jsonObject.addProperty("adhar_back", base64Back);
            jsonObject.addProperty("user_image", base64User);

            // Retrofit runs the request off the main thread and delivers onResponse or onFailure
            // on the main thread, so the dialogs below can be shown directly.
            Call<RegisterDeviceModel> call = apiInterface.registerLoan(jsonObject);
            call.enqueue(new Callback<RegisterDeviceModel>() {
                @Override
                public void onResponse(Call<RegisterDeviceModel> call, Response<RegisterDeviceModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // A status of "S" means the loan was stored; any other status shows the
                        // server's own message in an error dialog and leaves the form as it is.
                        if ("S".equals(response.body().getStatus())) {
                            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleRegisterLoan))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            // The detail screen receives deviceId under the key
                                            // "Id", and finish removes this form so that Back does
                                            // not return to the submitted data.
                                            Intent intent = new Intent(RegisterLoanDetailActivity.this, DeviceDetailActivity.class);
                                            intent.putExtra("Id", deviceId);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show();
                        } else {
                            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleRegisterLoan))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }
                    } else {
                        WebClientService.dismissProgressDialog();
                        // An unsuccessful response has no body
                        new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleRegisterLoan))
                                .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<RegisterDeviceModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleRegisterLoan))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });

        } catch (Exception e) {
            // Without this, an exception thrown before enqueue would leave the progress dialog
            // showing with no callback to close it.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * update loan
     */
    private void updateLoan() {
        // Unlike registerLoan, this body carries no start date and no device_id, and the record is
        // named by loanId passed as its own argument.
        try {
            WebClientService.showProgressDialog(RegisterLoanDetailActivity.this, "Please Wait");

            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("loan_number", txtLoanAcNo.getText().toString());
            jsonObject.addProperty("finance_by", spinFinanceBy.getSelectedItem().toString());
            jsonObject.addProperty("down_payment", txtDownPayment.getText().toString());
            jsonObject.addProperty("emi_amount", txtEmiAmount.getText().toString());
            jsonObject.addProperty("no_of_emi", txtNoOfEmi.getText().toString());
            jsonObject.addProperty("processing_fees", txtProcessingFees.getText().toString());
            jsonObject.addProperty("product_price", txtProductPrice.getText().toString());
            jsonObject.addProperty("loan_amount", txtLoanAmount.getText().toString());

            jsonObject.addProperty("product_name", txtProductName.getText().toString());

            // Each image is sent only when a new one was picked on this screen, so the server is
            // not sent the images it already has.
            if (!WebClientService.isNull(base64Front)) {
                jsonObject.addProperty("adhar_front", base64Front);
            }
            if (!WebClientService.isNull(base64Back)) {
                jsonObject.addProperty("adhar_back", base64Back);
            }
            if (!WebClientService.isNull(base64User)) {
                jsonObject.addProperty("user_image", base64User);
            }

            Call<RegisterDeviceModel> call = apiInterface.updateLoan(loanId, jsonObject);
            call.enqueue(new Callback<RegisterDeviceModel>() {
                @Override
                public void onResponse(Call<RegisterDeviceModel> call, Response<RegisterDeviceModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Success and error handling match registerLoan, including the return to
                        // DeviceDetailActivity with deviceId.
                        if ("S".equals(response.body().getStatus())) {
                            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleRegisterLoan))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            Intent intent = new Intent(RegisterLoanDetailActivity.this, DeviceDetailActivity.class);
                                            intent.putExtra("Id", deviceId);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show();
                        } else {
                            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleRegisterLoan))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }
                    } else {
                        WebClientService.dismissProgressDialog();
                        // An unsuccessful response has no body
                        new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleRegisterLoan))
                                .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<RegisterDeviceModel> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleRegisterLoan))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });

        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order; the first one that fails shows its dialog and returns
     * false, so at most one dialog appears per tap. Once any watched field has changed,
     * calculateLoanAmount has written a number into txtLoanAmount and txtEmiAmount.
     */
    private boolean isValid(){
        if (WebClientService.isNull(txtLoanAcNo.getText().toString())) {
            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleLoanAcNo))
                    .setContentText(getString(R.string.contentLoanAcNo)).show();
            return false;
        } else if (spinFinanceBy.getSelectedItemPosition() == 0) {
            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.titleFinanceBy))
                        .setContentText(getString(R.string.contentFinanceBy)).show();
                return false;

        } else if (WebClientService.isNull(txtProductPrice.getText().toString())) {
            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleProductPrice))
                    .setContentText(getString(R.string.contentProductPrice)).show();
            return false;
        } else if (WebClientService.isNull(txtProcessingFees.getText().toString())) {
            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(getString(R.string.titleProcessingFees))
            .setContentText(getString(R.string.contentProcessingFees)).show();
            return false;
        }else if (WebClientService.isNull(txtDownPayment.getText().toString())) {
            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(getString(R.string.titleDownPayment))
            .setContentText(getString(R.string.contentDownPayment)).show();
            return false;
        }  else if (WebClientService.isNull(txtLoanAmount.getText().toString())) {
            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleLoanAmount))
                    .setContentText(getString(R.string.contentLoanAmount)).show();
            return false;
        }  else if (WebClientService.isNull(txtNoOfEmi.getText().toString())) {
            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleNoOfEmi))
                    .setContentText(getString(R.string.contentNoOfEmi)).show();
            return false;
        }  else if (WebClientService.isNull(txtEmiAmount.getText().toString())) {
            new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleEmiAmount))
                    .setContentText(getString(R.string.contentEmiAmount)).show();
            return false;
        }

        else {
            // The start date and the three photos are required only when loanId is absent, that
            // is, for a new loan.
            if (WebClientService.isNull(loanId)) {
                if (WebClientService.isNull(txtEmiStartDate.getText().toString())) {
                    new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleEmiStartDate))
                            .setContentText(getString(R.string.contentEmiStartDate)).show();
                    return false;
                }else if (WebClientService.isNull(base64Front)) {
                    new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Aadhaar Front")
                            .setContentText("Please upload Aadhaar front image").show();
                    return false;
                } else if (WebClientService.isNull(base64Back)) {
                    new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Aadhaar Back")
                            .setContentText("Please upload Aadhaar back image").show();
                    return false;
                }
                else if (WebClientService.isNull(base64User)) {
                    new SweetAlertDialog(RegisterLoanDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("User Photo")
                            .setContentText("Please upload user photo").show();
                    return false;
                }
            }

        }
        return true;
    }


    /**
     * Registered in a field initializer, during construction, which meets the rule that
     * registerForActivityResult be called before the activity is started. A cancelled pick returns
     * null and is ignored.
     */
    ActivityResultLauncher<PickVisualMediaRequest> galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                if (uri != null) {
                    handleImageUri(uri);
                }
            });

    // Camera launcher
    ActivityResultLauncher<Uri> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> {
                if (success) {
                    handleImageUri(cameraImageUri);
                }
            });

    // UI Picker Dialog
    private void showPicker(int type) {
        selectedImageType = type;

        String[] options = {"Take Photo", "Choose from Gallery"};
        new AlertDialog.Builder(this)
                .setTitle("Select Image")
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        // Camera Section
                        File imagePath = new File(getCacheDir(), "images");
                        if (!imagePath.exists()) imagePath.mkdirs();
                        File file = new File(imagePath, "temp_image_" + System.currentTimeMillis() + ".jpg");

                        cameraImageUri = FileProvider.getUriForFile(
                                this,
                                getPackageName() + ".fileprovider",
                                file
                        );
                        cameraLauncher.launch(cameraImageUri);
                    } else {
                        // Gallery Section
                        galleryLauncher.launch(new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build());
                    }
                }).show();
    }

    private void handleImageUri(Uri uri) {
        if (uri == null) return;

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only probe first, so that a large photo is decoded at the largest
            // power-of-two reduction that still keeps its longer side at 800 px or more.
            options.inJustDecodeBounds = true;
            // This pass reads only outWidth and outHeight and uses up the stream, which is why the
            // stream is opened a second time for the real decode.
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) inputStream.close();
            options.inSampleSize = 1;
            // Doubling stops once halving again would bring the longer side under 800. Example:
            // 4000x3000 goes 1 to 2 (2000 is at least 800) to 4 (1000 is at least 800), then stops
            // because 500 is under 800, so the decode is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 800) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            inputStream = getContentResolver().openInputStream(uri);
            Bitmap original = BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) inputStream.close();
            // decodeStream returns null when the data is not an image it can read; the slot is
            // left unchanged in that case.
            if (original == null) {
                Log.e("ImageError", "Bitmap is null. Path: " + uri.toString());
                Toast.makeText(this, "Could not decode image", Toast.LENGTH_SHORT).show();
                return;
            }


            // Brings the longer side to exactly 800, so 1000x750 becomes 800x600.
            Bitmap scaled = getResizedBitmap(original, 800);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG at quality 70 keeps the string small. NO_WRAP leaves out line breaks, so the
            // string goes into the JSON body as one value.
            scaled.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            String base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);


            // The preview and the Base64 string are set together, so the image on screen is always
            // the one that will be sent.
            runOnUiThread(() -> {
                if (selectedImageType == 1) {
                    imgAadharFront.setImageBitmap(scaled);
                    base64Front = base64;
                } else if (selectedImageType == 2) {
                    imgAadharBack.setImageBitmap(scaled);
                    base64Back = base64;
                } else {
                    imgUser.setImageBitmap(scaled);
                    base64User = base64;
                }
            });

        } catch (Exception e) {
            // Reached when the URI cannot be opened or read; the slot keeps its previous image and
            // Base64 string.
            Log.e("ImageError", "Error: " + e.getMessage());
            Toast.makeText(this, "Failed to process: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Scales so that the longer side equals maxSize and keeps the aspect ratio. Landscape 1000x750
     * (ratio 1.33) gives 800x600, portrait 750x1000 (ratio 0.75) gives 600x800, and a square goes
     * to the else branch and becomes 800x800. Images smaller than maxSize are scaled up, since
     * nothing here checks the original size.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }



}
