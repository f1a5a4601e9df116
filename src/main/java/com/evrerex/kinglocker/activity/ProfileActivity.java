/*
 * Lets the user load, edit and submit a shop profile, including a profile photo and a payment QR
 * image. onCreate finds the views and allocates shared arrays in initViews, wires the click
 * handlers, then fetches the saved profile and fills the form through setData. Tapping either
 * image checks the camera permission, then offers camera or gallery: camera shots are written to a
 * file built by setImageUri and handled in onActivityResult, while gallery picks go through the
 * photo-picker launcher on API 33 and above or ACTION_GET_CONTENT below it. Every path ends by
 * handing a file path to ImageCompressionAsyncTask, after static fields on that task
 * (callingClass, callingImageView, imageName) have been set to tell it which image is being
 * processed. Submitting validates the form, requires slots 0 and 1 of fileBase64Image to be
 * filled, and posts everything as one JSON object.
 */
package com.evrerex.kinglocker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetProfileDataModel;
import com.evrerex.kinglocker.retrofitModel.GetProfileModel;
import com.evrerex.kinglocker.retrofitModel.ProfileModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.utils.FileUtils;
import com.evrerex.kinglocker.utils.ImageCompressionAsyncTask;
import com.evrerex.kinglocker.utils.PathUtil;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form views are per instance, but the two image views, the image arrays and the paths are static.
 * Whichever instance most recently ran initViews owns them, and other code can reach them without
 * a reference to the activity.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Request codes 1 and 2 route camera results for the profile photo and the QR image, and 6 and
     * 7 route gallery results, inside onActivityResult's switch.
     */
    private static final int CAMERA_CAPTURE_PROFILE_PHOTO_REQUEST_CODE = 1;
    private static final int CAMERA_CAPTURE_PAYMENT_QR_REQUEST_CODE = 2;
    private static final int CAMERA_CAPTURE_PRODUCT_PHOTO_3_REQUEST_CODE = 3;
    private static final int  PICK_PHOTO_1_REQUEST = 6;
    private static final int  PICK_PHOTO_2_REQUEST = 7;
    private static final int PICK_PHOTO_3_REQUEST = 8;
    /**
     * Passed to requestPermissions; 201 marks the app-settings screen opened from the permission
     * dialog.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 202;
    private static final int REQUEST_PERMISSION_SETTING = 201;
    private static final int REQUEST_CHECK_SETTINGS = 40;
    /**
     * Static, so initViews rebinds them to the current instance's layout each time one is created.
     */
    public static ImageView imgProfilePhoto, imgPaymentQr;

    private AppCompatEditText txtEmail, txtShopName, txtPincode, txtAddress, txtCity, txtState, txtName, txtMobileNo, txtDisplayPhone, txtDynamicMessage, txtGstNumber;
    private MaterialButton btnSubmit;
    private Uri uri;
    private String[] permissionsRequired;
    private SharedPreferences permissionStatus;
    /**
     * imageName holds the file name of the current capture or pick, for example "12345.jpg" when
     * tranID is "12345".
     */
    public static String dateTaken, imageName;
    public static String latitude, longitude;
    private Uri fileUri;
    private String imgPath;
    private String selectedImagePath;
    /**
     * Set from the current time in milliseconds on each image tap and used as the base of the file
     * names built for that tap.
     */
    public static String tranID = "";
    /**
     * initViews allocates six slots and imagePath five. Slot 0 is read as the profile photo and
     * slot 1 as the payment QR by isValid and submitProfile.
     */
    public static String[] fileBase64Image = null;
    public static String [] imagePath = null;
    /**
     * These hold the names of the most recent profile photo and QR image, set by setImageUri for
     * camera shots and by onActivityResult for legacy gallery picks.
     */
    String profilePhotoName = "";
    String paymentQrName = "";
    String productPhoto3Name = "";
    private static Context mContext;
    private ImageView imageViewBack;
    /**
     * profilePhotoPath and paymentQrPath are reset to empty strings in initViews. onActivityResult
     * later assigns them from imgPath.
     */
    public static String profilePhotoPath;
    public static String paymentQrPath;
    public static String productImage3Path;
    /**
     * Registered as a field initializer because the Activity Result API needs launchers registered
     * before the activity starts. Results from launchPickerSingleMode arrive here instead of in
     * onActivityResult.
     */
    private final ActivityResultLauncher<Intent> startForSingleModeResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                Log.d("ContentValues", " resultCode: " + resultCode + " data: " + data);
                // A cancelled picker returns a code other than RESULT_OK and is ignored without
                // any message.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Returns early when the picker gave no URI. The call on the next line
                    // discards its result.
                    if (!WebClientService.isNull(data.getData())) {
                        data.getData();
                    } else {
                        return;
                    }
                    try {
                        // callingImageView was set by captureImage just before launching the
                        // picker, and it decides which branch handles the result. If it matches
                        // neither name, nothing is processed. If it is null, the equals call
                        // throws and the outer catch shows the file-not-found dialog.
                        if (ImageCompressionAsyncTask.callingImageView.equals("imgProfilePhoto")) {
                            FileUtils.typeImageOrPdf = "image";
                            if (!WebClientService.isNull(data.getData())) {
                                Uri uri = data.getData();
                                try {
                                    // Converts the content URI to a file path. A failure here, or
                                    // a null path that makes lastIndexOf throw, lands in the inner
                                    // catch and shows the file-not-found dialog.
                                    String path = PathUtil.getPath(ProfileActivity.this, uri);
                                    // The name is the text after the last slash, so
                                    // "/storage/x/IMG_1.jpg" gives "IMG_1.jpg". With no slash,
                                    // lastIndexOf returns -1 and the whole path is used.
                                    int fileNameStart = path.lastIndexOf("/");
                                    String fileName = path.substring(fileNameStart + 1);
                                    String type = WebClientService.getExtension(fileName);
                                    Log.e("TAG", "Gallery");
                                    selectedImagePath = path;
                                    // Overwrites the "_.png" name set in captureImage with the
                                    // picked file's real name before the task runs.
                                    ImageCompressionAsyncTask.imageName =fileName;
                                    selectedImagePath = path;
                                    // The compression task receives the file path. Its static
                                    // fields already say which view and name this result belongs
                                    // to.
                                    new ImageCompressionAsyncTask(ProfileActivity.this).execute(selectedImagePath);
                                }  catch (Exception e) {
                                    e.printStackTrace();
                                    new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                                            .setContentText(getString(R.string.contentFileNotFound)).show();
                                }
                            }
                        } else if (ImageCompressionAsyncTask.callingImageView.equals("imgPaymentQr")) {
                            FileUtils.typeImageOrPdf = "image";
                            if (!WebClientService.isNull(data.getData())) {
                                Uri uri = data.getData();
                                try {
                                    String path = PathUtil.getPath(ProfileActivity.this, uri);
                                    int fileNameStart = path.lastIndexOf("/");
                                    String fileName = path.substring(fileNameStart + 1);
                                    String type = WebClientService.getExtension(fileName);
                                    Log.e("TAG", "Gallery");
                                    ImageCompressionAsyncTask.imageName =fileName;
                                    selectedImagePath = path;
                                    new ImageCompressionAsyncTask(ProfileActivity.this).execute(selectedImagePath);
                                }  catch (Exception e) {
                                    e.printStackTrace();
                                    new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                                            .setContentText(getString(R.string.contentFileNotFound)).show();
                                }
                            }
                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                        new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                                .setContentText(getString(R.string.contentFileNotFound)).show();
                    }
                }
            }
    );
    /**
     * Gives code holding only the task access to a ContentResolver, taken from the last instance
     * that ran initViews. Before any instance has done so, mContext is null and this call throws.
     */
    public static ContentResolver getContentResolver(ImageCompressionAsyncTask imageCompressionAsyncTask) {
        return mContext.getContentResolver();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initListener and getProfileData, because both use the views it
        // finds and the arrays it allocates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initViews();
        initListener();
        getProfileData();
    }

    /**
     * Both image taps first require the camera permission. If it is not yet granted,
     * checkAndroidPermission returns false and the tap does nothing more.
     */
    private void initListener() {
        imgProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndroidPermission()) {
                    // A fresh timestamp per tap gives each capture its own file name in
                    // setImageUri.
                    tranID = "" + System.currentTimeMillis();
                    captureImage("profilePhoto", CAMERA_CAPTURE_PROFILE_PHOTO_REQUEST_CODE, 0, String.valueOf(0));
                }
            }
        });
        imgPaymentQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndroidPermission()) {
                    tranID = "" + System.currentTimeMillis();
                    // The imgNo argument only reaches log output and setImageUri's log line.
                    // captureImage chooses the camera request code from imageOf, so the QR image
                    // still uses code 2.
                    captureImage("paymentQr", CAMERA_CAPTURE_PROFILE_PHOTO_REQUEST_CODE, 0, String.valueOf(1));
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission happens only when every required field and both image slots pass
                // isValid.
                if (isValid()) {
                    submitProfile();
                }
            }
        });
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run in this order, and the first failure shows its dialog and returns false, so the
     * user sees one error at a time. Emptiness is whatever WebClientService.isNull treats as null.
     */
    private boolean isValid() {

        if (WebClientService.isNull(txtName.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleName))
                    .setContentText(getString(R.string.contentName)).show();
            return false;
        }
        if (WebClientService.isNull(txtMobileNo.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleMobileNo))
                    .setContentText(getString(R.string.contentMobileNo)).show();
            return false;
        }
        if (WebClientService.isNull(txtEmail.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleEmail))
                    .setContentText(getString(R.string.contentEmail)).show();
            return false;
        }
        if (WebClientService.isNull(txtShopName.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleShopName))
                    .setContentText(getString(R.string.contentShopName)).show();
            return false;
        }
        if (WebClientService.isNull(txtPincode.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titlePincode))
                    .setContentText(getString(R.string.contentPinCode)).show();
            return false;
        }
        // The pincode must be exactly six characters, so "56001" and "5600011" both fail with the
        // same message as an empty pincode.
        if (txtPincode.getText().toString().length() != 6) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titlePincode))
                    .setContentText(getString(R.string.contentPinCode)).show();
            return false;
        }
        if (WebClientService.isNull(txtAddress.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleAddress))
                    .setContentText(getString(R.string.contentAddress)).show();
            return false;
        }
        if (WebClientService.isNull(txtCity.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleCity))
                    .setContentText(getString(R.string.contentCity)).show();
            return false;
        }
        if (WebClientService.isNull(txtState.getText().toString())) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleState))
                    .setContentText(getString(R.string.contentState)).show();
            return false;
        }
        // initViews fills the array with six nulls, so this check fails until something stores the
        // processed profile photo in slot 0.
        if (WebClientService.isNull(fileBase64Image[0])) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleProfilePhoto))
                    .setContentText(getString(R.string.contentProfilePhoto)).show();
            return false;
        }
        if (WebClientService.isNull(fileBase64Image[1])) {
            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleQrPhoto))
                    .setContentText(getString(R.string.contentQrPhoto)).show();
            return false;
        }
        return true;
    }

    private void initViews() {
        txtEmail = findViewById(R.id.txtEmail);
        txtShopName = findViewById(R.id.txtShopName);
        txtPincode = findViewById(R.id.txtPincode);
        txtAddress = findViewById(R.id.txtAddress);
        txtCity = findViewById(R.id.txtCity);
        txtState = findViewById(R.id.txtState);
        txtName = findViewById(R.id.txtName);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtDisplayPhone = findViewById(R.id.txtDisplayPhone);
        txtDynamicMessage = findViewById(R.id.txtDynamicMessage);
        txtGstNumber = findViewById(R.id.txtGstNumber);
        imgProfilePhoto = findViewById(R.id.imgProfilePhoto);
        imgPaymentQr = findViewById(R.id.imgPaymentQr);
        btnSubmit = findViewById(R.id.btnSubmit);
        imageViewBack = findViewById(R.id.imageViewBack);
        // Reallocated on every onCreate, which clears any images held by an earlier instance
        // because the arrays are static.
        fileBase64Image = new String[6];
        imagePath = new String[5];
        profilePhotoPath = "";
        paymentQrPath = "";
        // Both permissions are requested together, but checkAndroidPermission only tests index 0,
        // the camera.
        permissionsRequired = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Private preferences file whose per-permission boolean is read by checkAndroidPermission
        // to decide whether to send the user to app settings.
        permissionStatus = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        // Stored for the static getContentResolver helper.
        mContext = this;
    }

    /**
     * Builds the request on the main thread and sends it asynchronously. Any exception thrown
     * while building or enqueuing lands in the outer catch, which dismisses the progress dialog
     * without telling the user.
     */
    private void submitProfile() {
        try {
            WebClientService.showProgressDialog(ProfileActivity.this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(ProfileActivity.this).getClient().create(ApiInterface.class);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("name", txtName.getText().toString());
            jsonObject.addProperty("mobileNo", txtMobileNo.getText().toString());
            jsonObject.addProperty("email", txtEmail.getText().toString());
            // Reached only after isValid has passed, so slots 0 and 1 are filled here and the
            // empty-string fallbacks apply only to other callers.
            if (!WebClientService.isNull(fileBase64Image[0])){
                jsonObject.addProperty("profile_pic", fileBase64Image[0]);
            } else {
                jsonObject.addProperty("profile_pic", "");
            }
            jsonObject.addProperty("shop", txtShopName.getText().toString());
            jsonObject.addProperty("pincode", txtPincode.getText().toString());
            jsonObject.addProperty("address", txtAddress.getText().toString());
            jsonObject.addProperty("city", txtCity.getText().toString());
            jsonObject.addProperty("state", txtState.getText().toString());
            jsonObject.addProperty("display_phone", txtDisplayPhone.getText().toString());
            if (!WebClientService.isNull(fileBase64Image[1])){
                jsonObject.addProperty("payment_qr", fileBase64Image[1]);
            } else {
                jsonObject.addProperty("payment_qr", "");
            }
            jsonObject.addProperty("dynamic_msg", txtDynamicMessage.getText().toString());
            jsonObject.addProperty("gst", txtGstNumber.getText().toString());
            // The stored user id is sent as a JSON number, not as text.
            jsonObject.addProperty("agent_id", Integer.valueOf(SharedPrefManager.getInstance(ProfileActivity.this).getUserId()));
            Call<ProfileModel> call = apiInterface.addProfile(jsonObject);
            // Retrofit on Android delivers these callbacks on the main thread, so they can touch
            // dialogs and views directly.
            call.enqueue(new Callback<ProfileModel>() {
                @Override
                public void onResponse(@NonNull Call<ProfileModel> call, @NonNull Response<ProfileModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Comparing from the literal side tolerates a null status, which falls to
                        // the error branch. Both branches show the server's message and close the
                        // activity when it is confirmed.
                        if ("S".equals(response.body().getStatus())) {
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleProfile))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    }).show();
                        } else {
                            WebClientService.dismissProgressDialog();
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleProfile))
                                    .setContentText(response.body().getMessage())
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    }).show();
                        }
                    } else {
                        // The activity stays open after an HTTP error so the user can try again.
                        WebClientService.dismissProgressDialog();
                        // An unsuccessful response carries no parsed body
                        new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleProfile))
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
                public void onFailure(@NonNull Call<ProfileModel> call, @NonNull Throwable t) {
                    // Network and parsing failures also leave the form open with a generic
                    // message.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleProfile))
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
     * Returns true only when the camera permission is already granted, after making sure the app's
     * default folders exist. Otherwise it returns false at once and starts one of three
     * asynchronous paths: a rationale dialog, a redirect to settings, or a direct permission
     * request.
     */
    public boolean checkAndroidPermission() {
        if (ActivityCompat.checkSelfPermission(ProfileActivity.this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied before without choosing not to be asked again. The dialog
            // explains why and then asks again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this,
                    permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle(getString(R.string.lblNeedMultiplePermission));
                builder.setMessage(getString(R.string.lblCameraFolderPermission));
                builder.setPositiveButton(getString(R.string.lblGrant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(ProfileActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
                // Redirect to Settings after showing why the permission is needed
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle(getString(R.string.lblNeedMultiplePermission));
                builder.setMessage(getString(R.string.lblCameraFolderGpsPermission));
                builder.setPositiveButton(getString(R.string.lblGrant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        i.setData(uri);
                        // The settings screen's result reaches onActivityResult, whose switch has
                        // no case for code 201, so nothing follows when the user returns.
                        startActivityForResult(i, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), getString(R.string.lblGotoPermissionstoGrantCameraFolderandGps), Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(ProfileActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }
            // The grant, if any, arrives after this method has already returned.
            return false;
        } else {
            // Folder creation runs on every granted check, so it happens before any capture or
            // pick proceeds.
            WebClientService.createDefaultFolders(ProfileActivity.this);
            return true;
        }
    }
    /**
     * Shows a two-item chooser. Index 0 opens the camera and writes to a file, and any other index
     * opens a gallery. On API 33 and above the gallery is the system photo picker, which needs no
     * storage permission. Below that the camera permission is checked again and ACTION_GET_CONTENT
     * is used.
     */
    public void captureImage(final String imageOf, final int imgNo, final int imageIndex, final String imageCode) {
        try {
            System.out.println("captureImage imgNo : "+imgNo);
            CharSequence[] items = {getString(R.string.contentCamera), getString(R.string.contentGallery)};
            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
            builder.setTitle(getString(R.string.titleSelect));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // setImageUri also sets imgPath, the name fields and the task's static
                        // fields. onActivityResult relies on imgPath, because the camera writes to
                        // EXTRA_OUTPUT and may return no data.
                        fileUri = setImageUri(imageOf,imgNo);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                        // The request code chosen here selects which path field onActivityResult
                        // updates.
                        if (imageOf.equals("profilePhoto")) {
                            startActivityForResult(intent, CAMERA_CAPTURE_PROFILE_PHOTO_REQUEST_CODE);
                        } else if (imageOf.equals("paymentQr")) {
                            startActivityForResult(intent, CAMERA_CAPTURE_PAYMENT_QR_REQUEST_CODE);
                        }
                        dialog.cancel();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ImageCompressionAsyncTask.callingClass = "ProfileActivity";
                            // With tranID "12345" the task is first told "12345_.png".
                            // launchPickerSingleMode then sets this activity's imageName to
                            // "12345.jpg", and the picker callback replaces the task's name with
                            // the picked file's own name.
                            imageName = tranID+"_.png";
                            ImageCompressionAsyncTask.imageName = imageName;
                            if (imageOf.equals("profilePhoto")) {
                                ImageCompressionAsyncTask.callingImageView = "imgProfilePhoto";
                                launchPickerSingleMode("profilePhoto", imgNo);
                            } else if (imageOf.equals("paymentQr")) {
                                ImageCompressionAsyncTask.callingImageView = "imgPaymentQr";
                                launchPickerSingleMode("paymentQr", imgNo);
                            }
                            dialog.cancel();
                            return;
                        }else {
                            // Older platforms need the permission check before reading the
                            // gallery. If it fails, the chooser is left open and nothing is
                            // launched.
                            if (checkAndroidPermission()) {
                                ImageCompressionAsyncTask.callingClass = "ProfileActivity";
                                imageName = tranID+".jpg";
                                ImageCompressionAsyncTask.imageName = imageName;
                                if (imageOf.equals("profilePhoto")) {
                                    ImageCompressionAsyncTask.callingImageView = "imgProfilePhoto";
                                } else if (imageOf.equals("paymentQr")) {
                                    ImageCompressionAsyncTask.callingImageView = "imgPaymentQr";
                                }
                                browseGallery(imageOf); dialog.cancel();
                            } else return;
                        }


                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the camera target file, for example tranID "12345" gives TempImages/12345.jpg under
     * the app's external files folder plus appBaseFolder. It returns a FileProvider content URI,
     * whose authority must match a provider declared by the app. If any step throws, the method
     * returns null and imgPath keeps its earlier value.
     */
    private Uri setImageUri(String imgType,int imgNo) {
        Uri uri = null;
        try {
            imageName = tranID+".jpg";
            System.out.println("imgNo = "+imgNo);
            if (imgType.equals("profilePhoto")){
                profilePhotoName = imageName;
                System.out.println("imageName = "+imageName);
            } else if(imgType.equals("paymentQr")){
                paymentQrName = imageName;
            }
            if (imgType.equals("profilePhoto")) {
                ImageCompressionAsyncTask.callingImageView = "imgProfilePhoto";
            } else if (imgType.equals("paymentQr")) {
                ImageCompressionAsyncTask.callingImageView = "imgPaymentQr";
            }
            File file = new File(mContext.getExternalFilesDir(null).toString() + "/" + WebClientService.appBaseFolder + "/TempImages");
            // The folder may not exist on first use. mkdirs creates the whole chain.
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file.getAbsolutePath() + "/" + imageName);
            // A content URI, not a file URI, is handed to the camera app so that it can write into
            // this app's storage.
            uri = FileProvider.getUriForFile(ProfileActivity.this, "com.evrerex.kinglocker.provider", file);

            // Remembered so onActivityResult can find the file the camera wrote.
            imgPath = file.getAbsolutePath();
            ImageCompressionAsyncTask.callingClass = "ProfileActivity";
            ImageCompressionAsyncTask.imageName = imageName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Opens any app that can return an openable image, and its result arrives in onActivityResult
     * under code 6 for the profile photo or 7 for the QR image. An imageOf value matching neither
     * opens nothing.
     */
    public void browseGallery(String imageOf) {
        try {
            final String[] mimetypes = {"image/*"};
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (imageOf.equals("profilePhoto")) {
                startActivityForResult(Intent.createChooser(intent, "Select image to upload"), PICK_PHOTO_1_REQUEST);
            } else if (imageOf.equals("paymentQr")) {
                startActivityForResult(Intent.createChooser(intent, "Select image to upload"), PICK_PHOTO_2_REQUEST);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path last built by setImageUri, and null if no camera file has been prepared yet
     * in this instance.
     */
    public String getImagePath() {
        return imgPath;
    }

    /**
     * Uses ACTION_PICK_IMAGES, which exists only from API 33, and captureImage calls this method
     * only on those versions. Both branches launch the same intent, because the result handler
     * tells the images apart by callingImageView.
     */
    public void launchPickerSingleMode(String imageOf, int imgNo) {
        ImageCompressionAsyncTask.callingClass = "ProfileActivity";
        imageName = tranID+".jpg";
        Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        intent.setType("image/*");

        if (imageOf.equals("profilePhoto")) {
            startForSingleModeResult.launch(Intent.createChooser(intent, "Select image to upload"));
        } else if (imageOf.equals("paymentQr")) {
            startForSingleModeResult.launch(Intent.createChooser(intent, "Select image to upload"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of every request code are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE_PROFILE_PHOTO_REQUEST_CODE:
                    // The camera writes into the file prepared by setImageUri, so the path comes
                    // from imgPath rather than from the returned intent.
                    selectedImagePath = getImagePath();
                    profilePhotoPath = getImagePath();
                    // Calling String.valueOf on a String field leaves its value unchanged, but a
                    // null latitude becomes the text "null". The same applies to longitude.
                    latitude = String.valueOf(latitude);
                    longitude = String.valueOf(longitude);
                    new ImageCompressionAsyncTask(this).execute(selectedImagePath);
                    break;
                case CAMERA_CAPTURE_PAYMENT_QR_REQUEST_CODE:
                    selectedImagePath = getImagePath();
                    paymentQrPath = getImagePath();
                    latitude = String.valueOf(latitude);
                    longitude = String.valueOf(longitude);
                    new ImageCompressionAsyncTask(this).execute(selectedImagePath);
                    break;
                case PICK_PHOTO_1_REQUEST:
                    // A missing URI ends handling for this result without any message.
                    if (!WebClientService.isNull(data.getData())) {
                        data.getData();
                    } else {
                        return;
                    }
                    try {
                        if (!WebClientService.isNull(data.getData())) {
                            Uri uri = data.getData();
                            try {
                                System.out.println("URI : "+uri);
                                FileUtils.typeImageOrPdf = "image";
                                // FileUtils resolves the URI here, while the photo-picker path
                                // uses PathUtil. An exception from either helper, or from a null
                                // path, shows the file-not-found dialog.
                                String path = FileUtils.getPath(ProfileActivity.this, uri);
                                int fileNameStart = path.lastIndexOf("/");
                                String fileName = path.substring(fileNameStart + 1);
                                String FileType = WebClientService.getExtension(fileName);
                                ImageCompressionAsyncTask.imageName =fileName;
                                // The chosen file's own name replaces the timestamp name, so the
                                // compression task and profilePhotoName both see, for example,
                                // "IMG_1.jpg".
                                profilePhotoName= fileName;
                                System.out.println("outsidePhoto = "+profilePhotoName);
                                selectedImagePath = path;
                                profilePhotoPath = getImagePath();
                                latitude = String.valueOf(latitude);
                                longitude = String.valueOf(longitude);
                                new ImageCompressionAsyncTask(this).execute(selectedImagePath);
                            }  catch (Exception e) {
                                e.printStackTrace();
                                new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                                        .setContentText(getString(R.string.contentFileNotFound)).show();
                            }

                        }
                    }  catch (Exception e) {
                        e.printStackTrace();
                        new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                                .setContentText(getString(R.string.contentFileNotFound)).show();
                    }

                    break;
                // Same steps as the profile-photo pick, but recorded under the QR name and path
                // fields.
                case PICK_PHOTO_2_REQUEST:
                    if (!WebClientService.isNull(data.getData())) {
                        Uri uri = data.getData();
                        try {
                            System.out.println("URI : "+uri);
                            FileUtils.typeImageOrPdf = "image";
                            String path = FileUtils.getPath(ProfileActivity.this, uri);
                            int fileNameStart = path.lastIndexOf("/");
                            String fileName = path.substring(fileNameStart + 1);
                            String type = WebClientService.getExtension(fileName);
                            ImageCompressionAsyncTask.imageName = fileName;
                            selectedImagePath = path;
                            paymentQrName = fileName;
                            paymentQrPath = getImagePath();
                            latitude = String.valueOf(latitude);
                            longitude = String.valueOf(longitude);
                            new ImageCompressionAsyncTask(this).execute(selectedImagePath);
                        }  catch (Exception e) {
                            e.printStackTrace();
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                                    .setContentText(getString(R.string.contentFileNotFound)).show();
                        }
                    }
                    break;
                // No result of the settings check triggers any action.
                case REQUEST_CHECK_SETTINGS:
                    switch (resultCode) {
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the saved profile for the stored user id when the screen opens. A successful response
     * with a profile fills the form, a successful response without one shows a no-data dialog, an
     * HTTP error just closes the progress dialog, and a network failure shows a generic error.
     */
    private void getProfileData() {
        try {
            WebClientService.showProgressDialog(ProfileActivity.this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(ProfileActivity.this).getClient().create(ApiInterface.class);

            Call<GetProfileModel> call = apiInterface.getProfile(SharedPrefManager.getInstance(ProfileActivity.this).getUserId());
            call.enqueue(new Callback<GetProfileModel>() {
                @Override
                public void onResponse(@NonNull Call<GetProfileModel> call, @NonNull Response<GetProfileModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Only the presence of the profile object is checked. Its individual
                        // fields may still be null when passed to setData.
                        if (!WebClientService.isNull(response.body().getProfile())
                                && !WebClientService.isNull(response.body().getProfile())) {
                            setData(response.body().getProfile());
                        } else {
                            WebClientService.dismissProgressDialog();
                            new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleProfile))
                                    .setContentText(getString(R.string.contentnoData))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }
                    } else {
                        // An HTTP error leaves the form empty with no message shown.
                        WebClientService.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<GetProfileModel> call, @NonNull Throwable t) {
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleProfile))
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
     * Fills only seven text fields: phone, email, shop, pincode, address, city and state. Name,
     * display phone, dynamic message and GST stay as the layout leaves them, so isValid's name
     * check forces the user to type a name. Loading the images into the views does not fill
     * fileBase64Image, so both images must still be captured or picked before submitting.
     */
    private void setData(GetProfileDataModel profile) {
        txtMobileNo.setText(profile.getPhone());
        txtEmail.setText(profile.getEmail());
        txtShopName.setText(profile.getAgentShop());
        txtPincode.setText(profile.getPincode());
        txtAddress.setText(profile.getAddress());
        txtCity.setText(profile.getCity());
        txtState.setText(profile.getState());


        // Each backslash in the stored URL becomes "//", so "a\b.png" turns into "a//b.png". A
        // profile without a picture (null) loads nothing into its view.
        Glide.with(ProfileActivity.this)
                .load(profile.getProfilePic() == null ? null : profile.getProfilePic().replace("\\", "//"))
                .circleCrop()
                .apply(new RequestOptions())
                .into(imgProfilePhoto);

        // The QR URL goes through the same backslash replacement and null handling, and it is also
        // cropped to a circle.
        Glide.with(ProfileActivity.this)
                .load(profile.getPaymentQr() == null ? null : profile.getPaymentQr().replace("\\", "//"))
                .circleCrop()
                .apply(new RequestOptions())
                .into(imgPaymentQr);
    }
}
