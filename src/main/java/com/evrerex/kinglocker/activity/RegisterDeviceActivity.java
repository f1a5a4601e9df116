/*
 * Collects a borrower's loan and device details, including two IMEI numbers that can be typed or
 * read from a barcode, and sends them as JSON to a device registration call. onCreate binds the
 * views, the click listeners and the finance spinner. The submit button runs isValid and only
 * calls registerDevice when every check passes. Each scan button opens a dialog whose camera
 * preview feeds a barcode detector, and the detector callback writes a valid IMEI into the field
 * that matches the pressed button, then closes the dialog. The surfaceView, barcodeText, toneGen1,
 * cameraSource and barcodeDetector fields are shared state that each scan reassigns and that the
 * surface, detector and permission callbacks read.
 */
package com.evrerex.kinglocker.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.RegisterDeviceModel;
import com.evrerex.kinglocker.searchablespinner.SearchableSpinner;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.utils.AppUtil;
import com.evrerex.kinglocker.utils.ClickGuard;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterDeviceActivity extends AppCompatActivity {

    private AppCompatEditText txtLoanAcNo;
    private AppCompatEditText txtName;
    private AppCompatEditText txtMobileNo;
    private AppCompatEditText txtEmail;
    private AppCompatEditText txtDownPayment;
    private AppCompatEditText txtEmiAmount;
    private AppCompatEditText txtNoOfEmi;
    private AppCompatEditText txtFirstIMEI;
    private AppCompatEditText txtSecondImeiNo;
    private SearchableSpinner spinFinanceBy;
    private ArrayAdapter<String> adapter;
    private MaterialButton btnScan;
    private MaterialButton btnSubmit;
    private MaterialButton btnScanSecond;
    private ImageView imageViewBack;
    /**
     * Plays a short beep once a valid IMEI is read; scanBarcode releases it and makes a new one
     * for every scan.
     */
    ToneGenerator toneGen1;
    /**
     * Points at the page's view after initViews, then at the text view of the latest scan dialog,
     * where the detector shows each decoded value, IMEI or not.
     */
    TextView barcodeText;
    String barcodeData;
    /**
     * Reassigned to the latest dialog's preview, so onRequestPermissionsResult starts the camera
     * on whichever surface is current.
     */
    SurfaceView surfaceView;
    BarcodeDetector barcodeDetector;
    /**
     * Rebuilt on every scan by initialiseDetectorsAndSources; the surface callbacks and the
     * permission result both start or stop this current instance.
     */
    CameraSource cameraSource;
    /**
     * Request code that onRequestPermissionsResult matches to tell the camera request apart from
     * any other.
     */
    int REQUEST_CAMERA_PERMISSION = 201;
    private CheckBox checkbox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must fill the view fields before initListeners and populateFinanceSpinner use
        // them; otherwise those calls would hit null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);
        initViews();
        initListeners();
        populateFinanceSpinner();
    }

    private void initListeners() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ClickGuard.guard(imageViewBack);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValid shows its own error dialog for the first failing field and returns
                // false, so no request is sent while any check fails.
                if(isValid()){
                    registerDevice();
                }
            }
        });
        ClickGuard.guard(btnSubmit);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both scan buttons share this path; the pressed view is passed on so the detector
                // callback can tell by its id which IMEI field to fill.
                scanBarcode(view);
            }
        });
        ClickGuard.guard(btnScan);
        btnScanSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode(view);
            }
        });
        ClickGuard.guard(btnScanSecond);
    }

    private void initViews() {
        txtLoanAcNo = findViewById(R.id.txtLoanAcNo);
        txtName = findViewById(R.id.txtName);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtEmail = findViewById(R.id.txtEmail);
        txtDownPayment = findViewById(R.id.txtDownPayment);
        txtEmiAmount = findViewById(R.id.txtEmiAmount);
        txtNoOfEmi = findViewById(R.id.txtNoOfEmi);
        txtFirstIMEI = findViewById(R.id.txtFirstIMEI);
        txtSecondImeiNo = findViewById(R.id.txtSecondImeiNo);
        spinFinanceBy = findViewById(R.id.spinFinanceBy);
        btnScan = findViewById(R.id.btnScan);
        btnScanSecond = findViewById(R.id.btnScanSecond);
        btnSubmit = findViewById(R.id.btnSubmit);
        imageViewBack = findViewById(R.id.imageViewBack);
        // The first scan releases and replaces this generator, in the same way surfaceView and
        // barcodeText below are swapped for the dialog's views.
        toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        surfaceView = findViewById(R.id.surface_view);
        barcodeText = findViewById(R.id.barcode_text);
        checkbox = findViewById(R.id.checkbox);
    }

    private void populateFinanceSpinner() {
        try {
            // Items come from the financeTypeArray string resource, shown with the custom
            // spinner_item layout.
            adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.financeTypeArray));
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinFinanceBy.setAdapter(adapter);
            spinFinanceBy.setTitle(getString(R.string.titleFinanceBy));
            spinFinanceBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            // A failure while building or setting the adapter is only logged, which leaves the
            // spinner without these items.
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, builds a JSON body from the form fields plus the agent id held by
     * SharedPrefManager, and enqueues the call asynchronously. Every outcome path dismisses the
     * progress dialog before showing a result dialog.
     */
    private void registerDevice() {
        try {
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("loan_account_no", txtLoanAcNo.getText().toString());
            jsonObject.addProperty("customer", txtName.getText().toString());
            jsonObject.addProperty("phone", txtMobileNo.getText().toString());
            jsonObject.addProperty("email", txtEmail.getText().toString());
            jsonObject.addProperty("imei", txtFirstIMEI.getText().toString());
            jsonObject.addProperty("second_imei", txtSecondImeiNo.getText().toString());
            jsonObject.addProperty("agent_id", SharedPrefManager.getInstance(this).getUserId());
            // enqueue returns at once; the callback methods below later run on the main thread,
            // which is why they can touch dialogs and finish the activity.
            Call<RegisterDeviceModel> call = apiInterface.registerDevice(jsonObject);
            call.enqueue(new Callback<RegisterDeviceModel>() {
                @Override
                public void onResponse(Call<RegisterDeviceModel> call, Response<RegisterDeviceModel> response) {
                    // isSuccessful is true only for HTTP 2xx codes; other codes take the generic
                    // error branch below.
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Only the exact status "S" counts as success. Any other value, null
                        // included, shows the server's message as an error and keeps the form open
                        // for correction and resubmission; calling equals on the literal means a
                        // null status does not throw.
                        if ("S".equals(response.body().getStatus())) {
                            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleRegisterDevice))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            // The screen closes only after the user confirms the
                                            // success dialog, not as soon as the response arrives.
                                            finish();
                                        }
                                    }).show();
                        } else {
                            new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleRegisterDevice))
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
                        // An unsuccessful response has no parsed body
                        new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleRegisterDevice))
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
                    // Retrofit calls this for network errors and for failures while building the
                    // request or converting the response, so the user only sees the generic
                    // message.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(RegisterDeviceActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleRegisterDevice))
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
            // An exception while building or enqueuing the request would otherwise leave the
            // progress dialog on screen.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one dialog appears. The
     * order is loan account, name, mobile, first IMEI presence then format, second IMEI presence
     * then format, and finally the terms checkbox. Email and the payment fields are not checked
     * here.
     */
    private boolean isValid() {
        if(WebClientService.isNull(txtLoanAcNo.getText().toString())){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleLoanAcNo))
                    .setContentText(getString(R.string.contentLoanAcNo)).show();
            return false;
        } else if(WebClientService.isNull(txtName.getText().toString())){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleName))
                    .setContentText(getString(R.string.contentName)).show();
            return false;
        } else if(WebClientService.isNull(txtMobileNo.getText().toString())){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleMobileNo))
                    .setContentText(getString(R.string.contentMobileNo)).show();
            return false;
        }else if(WebClientService.isNull(txtFirstIMEI.getText().toString())){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("IMEI")
                    .setContentText("Enter First Device IMEI").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).show();
            return false;
        } else if(!AppUtil.validateImei(txtFirstIMEI.getText().toString())){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("IMEI")
                    .setContentText("Enter Valid First Device IMEI").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).show();
            return false;
        } else if(WebClientService.isNull(txtSecondImeiNo.getText().toString())){
            new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE).setTitleText("IMEI")
                    .setContentText("Enter Second Device IMEI").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).show();
            return false;
        } else if(!AppUtil.validateImei(txtSecondImeiNo.getText().toString())){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("IMEI")
                    .setContentText("Enter Valid Second Device IMEI").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).show();
            return false;
        }
        else if(!checkbox.isChecked()){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleTermsAndCondition))
                    .setContentText(getString(R.string.contentTermsAndCondition)).show();
            return false;
        } else{
            return true;
        }
    }

    /**
     * Builds a cancelable dialog from dialog_barcode, points the shared fields at the dialog's
     * views, wires a new detector and camera, then shows the dialog. The argument is the pressed
     * scan button, and the detector callback reads its id.
     */
    private void scanBarcode(View v) {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // A null root is passed because the AlertDialog supplies the parent when setView attaches
        // this view.
        View view = layoutInflater.inflate(R.layout.dialog_barcode, null);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();

        // These replace the views set in initViews with the ones inside this dialog, so the
        // detector callbacks update the dialog and not the page layout. The tone generator they
        // replace is released first.
        if (toneGen1 != null) {
            toneGen1.release();
        }
        toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        surfaceView = view.findViewById(R.id.surface_view);
        barcodeText = view.findViewById(R.id.barcode_text);
        // This must run before show() so the surface callback is registered before the dialog's
        // surface is created; a callback added later would miss surfaceCreated and the camera
        // would never start.
        initialiseDetectorsAndSources(alertDialog, v);

        // Keeps the soft keyboard hidden while the scan dialog is up, even though a text field had
        // focus on the page.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alertDialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the preview only when the request code matches and the first result is granted. A
        // denial leaves the dialog's preview blank with no message. The camera source and surface
        // used are those of the latest scan.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a detector for every barcode format and a camera source feeding it, ties camera start
     * and stop to the dialog surface's lifecycle, and attaches the processor that turns detections
     * into IMEI field updates.
     */
    private void initialiseDetectorsAndSources(AlertDialog alertDialog, View v) {

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // 1920x1080 is only requested; CameraSource picks the closest preview size the device
        // supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The camera can only start once the surface exists. Without the permission a
                    // request is made, and onRequestPermissionsResult starts the preview once it
                    // is granted.
                    if (ActivityCompat.checkSelfPermission(RegisterDeviceActivity.this,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // start throws IOException if the camera cannot be opened; that is only
                        // logged, leaving the preview empty.
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(RegisterDeviceActivity.this,
                                new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // When the surface goes away, for example because the dialog was dismissed or
                // cancelled, the camera is stopped so the next scan can start its own source.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(@NonNull Detector.Detections<Barcode> detections) {

                // receiveDetections runs on the detector's background thread, not the main thread.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // The update is posted to barcodeText so that views are changed and the dialog
                    // is dismissed on the main thread.
                    barcodeText.post(() -> {
                        // When several barcodes are in frame, only the first one in the array is
                        // used.
                        final Barcode barcode = barcodes.valueAt(0);
                        String barcodeData = barcode.displayValue;
                        if (barcodeData != null) {
                            barcodeText.setText(barcodeData);
                            // A value that is not a valid IMEI is still shown in barcodeText, but
                            // it fills no field and leaves the dialog open, so scanning goes on.
                            if(AppUtil.validateImei(barcodeData)){
                                // Example: btnScan is pressed, the second field holds "X", and a
                                // barcode reading "X" arrives. The trimmed second field equals the
                                // reading, so the first field keeps its value, yet the tone still
                                // plays and the dialog still closes.
                                if (v.getId() == R.id.btnScan) {
                                    // Refuses to put the same IMEI in both fields; the comparison
                                    // trims the other field but not the scanned value.
                                    if (!txtSecondImeiNo.getText().toString().trim().equals(barcodeData))
                                        txtFirstIMEI.setText(barcodeData);
                                } else {
                                    if (!txtFirstIMEI.getText().toString().trim().equals(barcodeData))
                                        txtSecondImeiNo.setText(barcodeData);
                                }
                                toneGen1.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                                // Dismissing destroys the dialog's surface, which triggers
                                // surfaceDestroyed and stops the camera for this scan.
                                alertDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }


}
