/*
 * Shows one device and its loan, and hands the loan to the loan form. onCreate binds the views and
 * reads the device id, wires the buttons, then requests the device. The reply's first row goes to
 * setData, which fills the labels and stores the loan's values in fields. The create/update button
 * reads those fields when tapped, so until the reply has arrived, or when the device has no loan,
 * the form opens to create a loan. Opening the form finishes this screen, while the EMI schedule
 * opens on top of it.
 */
package com.evrerex.kinglocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetLoansListModel;
import com.evrerex.kinglocker.retrofitModel.GetLoansModel;
import com.evrerex.kinglocker.retrofitModel.LoanDetailsModel;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.utils.ClickGuard;
import com.evrerex.kinglocker.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one device, chosen by the "Id" intent extra, and its loan when it has one. From here the
 * EMI schedule opens, and the loan form opens to create the loan or to update the existing one.
 */
public class DeviceDetailActivity extends AppCompatActivity {

    /**
     * Device labels are filled from the reply's row. The product, price, amount, EMI and count
     * labels are filled only when that row has loan details.
     */
    private TextView lblName, lblMobileNo, lblImeiNo1, lblImeiNo2, lblLoanAcNo, lblStatus,
            lblProductName, lblProductPrice, lblLoanAmount, lblEmi, lblNoOfEmi;
    /**
     * Holds the loan labels; setData shows it only when the device has a loan.
     */
    private LinearLayout llLoanDetails;
    private ImageView imageViewBack;
    private MaterialButton btnEmiDetails, btnCreateLoan;

    /**
     * Device id from the "Id" extra. It keys the details request and is forwarded to the EMI and
     * loan screens.
     */
    private int id;

    /**
     * The loan's values as RegisterLoanDetailActivity reads them. loanId stays null while the
     * device has no loan, which makes the loan form create one.
     */
    private String loanId, loanNo, finance_by, downPayment, emi, noOfEmi, processingFees, productPrice,
            loanAmount, productName, adharFront, adharBack, userImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        // initViews runs first because it reads the id and binds the views that initListeners and
        // the request's callbacks use.
        initViews();
        initListeners();
        getDeviceDetails();
    }

    private void initViews() {
        lblName = findViewById(R.id.lblName);
        lblMobileNo = findViewById(R.id.lblMobileNo);
        lblImeiNo1 = findViewById(R.id.lblImeiNo1);
        lblImeiNo2 = findViewById(R.id.lblImeiNo2);
        lblLoanAcNo = findViewById(R.id.lblLoanAcNo);
        lblStatus = findViewById(R.id.lblStatus);

        llLoanDetails = findViewById(R.id.llLoanDetails);
        lblProductName = findViewById(R.id.lblProductName);
        lblProductPrice = findViewById(R.id.lblProductPrice);
        lblLoanAmount = findViewById(R.id.lblLoanAmount);
        lblEmi = findViewById(R.id.lblEmi);
        lblNoOfEmi = findViewById(R.id.lblNoOfEmi);

        imageViewBack = findViewById(R.id.imageViewBack);
        btnEmiDetails = findViewById(R.id.btnEmiDetails);
        btnCreateLoan = findViewById(R.id.btnCreateLoan);

        // Without the extra the id is 0, and the request is still sent with 0.
        id = getIntent().getIntExtra("Id", 0);
    }

    private void initListeners() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ClickGuard.guard(imageViewBack);

        btnEmiDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceDetailActivity.this, EmiDetailsActivity.class);
                // The EMI screen reads the id under lowercase "id", unlike the "Id" this screen
                // reads.
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        ClickGuard.guard(btnEmiDetails);

        btnCreateLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "id" is the device the loan belongs to; "deviceId" makes the form open a fresh
                // details screen after a save, so this one finishes.
                Intent intent = new Intent(DeviceDetailActivity.this, RegisterLoanDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("deviceId", id);
                // When WebClientService.isNull reports loanId as unset, only the two ids go, so
                // the form receives no loan values and creates a loan. Otherwise every stored loan
                // field goes along with them.
                if (!WebClientService.isNull(loanId)) {
                    intent.putExtra("loanId", loanId);
                    intent.putExtra("loanNo", loanNo);
                    intent.putExtra("finance_by", finance_by);
                    intent.putExtra("downPayment", downPayment);
                    intent.putExtra("emi", emi);
                    intent.putExtra("noOfEmi", noOfEmi);
                    intent.putExtra("processingFees", processingFees);
                    intent.putExtra("productPrice", productPrice);
                    intent.putExtra("loanAmount", loanAmount);
                    intent.putExtra("productName", productName);
                    intent.putExtra("adharFront", adharFront);
                    intent.putExtra("adharBack", adharBack);
                    intent.putExtra("userImage", userImage);
                }
                startActivity(intent);
                finish();
            }
        });
        ClickGuard.guard(btnCreateLoan);
    }

    /**
     * Fetches the device and its loan. Only the first element of the data list is used.
     */
    private void getDeviceDetails() {
        try {
            // The dialog shown here is dismissed in each callback and in the catch below, so every
            // path out closes it.
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            Call<GetLoansModel> call = apiInterface.getLoanData(id);
            call.enqueue(new Callback<GetLoansModel>() {
                @Override
                public void onResponse(Call<GetLoansModel> call, Response<GetLoansModel> response) {
                    WebClientService.dismissProgressDialog();
                    // The checks run left to right and stop at the first failure: an unsuccessful
                    // reply, a data list that isNull reports as unset, or an empty list all show
                    // the no-data alert. For a list of three rows, only row 0 is shown. For an
                    // empty list setData never runs, so loanId stays null and the button keeps the
                    // layout's caption.
                    if (response.isSuccessful() && !WebClientService.isNull(response.body().getData())
                            && response.body().getData().size() > 0) {
                        setData(response.body().getData().get(0));
                    } else {
                        // Confirming closes only the alert; the screen stays open with its views
                        // as laid out.
                        new SweetAlertDialog(DeviceDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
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
                public void onFailure(Call<GetLoansModel> call, Throwable t) {
                    // A transport failure shows the generic error text instead of the no-data
                    // text.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(DeviceDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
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
            // This catch covers only building and enqueuing the call; the callbacks run later,
            // outside this try.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Fills the device fields, and the loan fields when the device has a loan. Without a loan the
     * loan block and the EMI button stay hidden and the button offers to create one.
     */
    private void setData(GetLoansListModel device) {
        lblName.setText(device.getCustomer());
        lblMobileNo.setText(device.getPhone());
        lblImeiNo1.setText(device.getImei());
        lblImeiNo2.setText(device.getImei2());
        lblLoanAcNo.setText(device.getLoanAcNo());
        lblStatus.setText(device.getStatus());

        // The loan branch stores the values the create/update button forwards, so the labels and
        // the form see the same strings.
        if (!WebClientService.isNull(device.getLoanDetails())) {
            LoanDetailsModel model = device.getLoanDetails();

            // Values passed through String.valueOf become text so they can travel as String
            // extras. loanAmount, productName and the image links are kept as returned.
            loanId = String.valueOf(model.getId());
            loanNo = model.getLoanNumber();
            finance_by = model.getFinanceBy();
            downPayment = String.valueOf(model.getDownPayment());
            emi = String.valueOf(model.getEmiAmount());
            noOfEmi = String.valueOf(model.getNoOfEmi());
            processingFees = String.valueOf(model.getProcessingFees());
            productPrice = String.valueOf(model.getProductPrice());
            loanAmount = model.getLoanAmount();
            productName = model.getProductName();
            adharFront = model.getAdharFrontUrl();
            adharBack = model.getAdharBackUrl();
            userImage = model.getUserImageUrl();

            lblProductName.setText(productName);
            lblProductPrice.setText(productPrice);
            lblLoanAmount.setText(loanAmount);
            lblEmi.setText(emi);
            lblNoOfEmi.setText(noOfEmi);

            llLoanDetails.setVisibility(View.VISIBLE);
            btnEmiDetails.setVisibility(View.VISIBLE);
            // Only the caption changes; the same click handler tells update from create by loanId.
            btnCreateLoan.setText(getString(R.string.lblUpdateLoan));
        } else {
            // Clearing loanId keeps the create path whenever the reply has no loan details, even
            // if an earlier value was set.
            loanId = null;
            llLoanDetails.setVisibility(View.GONE);
            btnEmiDetails.setVisibility(View.GONE);
            btnCreateLoan.setText(getString(R.string.lblCreateLoan));
        }
    }
}
