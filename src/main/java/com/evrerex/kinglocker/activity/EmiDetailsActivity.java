/*
 * Shows one loan's details and its EMI list for the id passed in the launching Intent. onCreate
 * binds the views and reads that id in initViews, then getLoanDetails sends the request. A
 * successful, non-empty reply goes to setLoanDetails, which fills the labels from the first
 * element's loan details and builds an adapter over its EMI entries. The adapter's callback calls
 * getLoanDetails again, so a change reported from a row reloads the whole screen with a fresh
 * adapter. The pending request is kept in loanCall so onDestroy can cancel it, and onFailure
 * returns early for a cancelled call.
 */
package com.evrerex.kinglocker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.adapter.EmiListAdapter;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.EmiListModel;
import com.evrerex.kinglocker.retrofitModel.GetLoansListModel;
import com.evrerex.kinglocker.retrofitModel.GetLoansModel;
import com.evrerex.kinglocker.retrofitModel.LoanDetailsModel;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmiDetailsActivity extends AppCompatActivity {

    private TextView lblProductName, lblLoanAmount, lblDate, lblLoanNo, lblFinanceBy,
            lblDownPayment, lblEmi, lblNoOfEmi, lblProcessingFees, lblProductPrice;

    private ImageView imageViewBack;

    private RecyclerView rvEmiDetails;


    private EmiListAdapter adapter;

    private int id;

    /**
     * Holds the EMI entries taken from the latest loan details; each successful load replaces it
     * and hands it to a new adapter.
     */
    List<EmiListModel> emiListModels;

    /**
     * Text copies of the loan fields taken in setLoanDetails. In this class loanId is only
     * printed, and the rest are written into the labels.
     */
    private String loanAmount, productName, loanNo, finance_by, downPayment, emi, noOfEmi, processingFees, productPrice, loanId;

    /**
     * Each getLoanDetails run overwrites this, so onDestroy can only cancel the most recent
     * request.
     */
    private Call<GetLoansModel> loanCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emi_details);

        // Must run before getLoanDetails, because it reads the id the request uses and binds the
        // labels the callback writes into.
        initViews();

        getLoanDetails();

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A request still under way is cancelled: its reply has no screen left to show in.
        if (loanCall != null) {
            loanCall.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        lblProductName = findViewById(R.id.lblProductName);
        lblLoanAmount = findViewById(R.id.lblLoanAmount);
        lblDate = findViewById(R.id.lblDate);
        lblLoanNo = findViewById(R.id.lblLoanNo);
        lblFinanceBy = findViewById(R.id.lblFinanceBy);
        lblDownPayment = findViewById(R.id.lblDownPayment);
        lblEmi = findViewById(R.id.lblEmi);
        lblNoOfEmi = findViewById(R.id.lblNoOfEmi);
        lblProcessingFees = findViewById(R.id.lblProcessingFees);
        lblProductPrice = findViewById(R.id.lblProductPrice);

        rvEmiDetails = findViewById(R.id.rvEmiDetails);

        imageViewBack = findViewById(R.id.imageViewBack);

        // A missing extra gives 0, and the request is then still sent with id 0.
        id = getIntent().getIntExtra("id", 0);

    }

    private void getLoanDetails() {
        try {
            // The progress dialog stays up until a callback or the catch block dismisses it; only
            // the cancelled-call path in onFailure leaves it alone.
            WebClientService.showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // Stored in the field rather than a local so onDestroy can reach it.
            loanCall = apiInterface.getLoanData(id);
            loanCall.enqueue(new Callback<GetLoansModel>() {
                @Override
                public void onResponse(Call<GetLoansModel> call, Response<GetLoansModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // Null data and an empty list both lead to the "no data" dialog. A
                        // non-successful HTTP reply takes the outer else, which only removes the
                        // progress dialog and shows no message.
                        if (!WebClientService.isNull(response.body().getData()) && response.body().getData().size() > 0) {
                            setLoanDetails(response.body().getData());
                        } else {
                            WebClientService.dismissProgressDialog();
                            new SweetAlertDialog(EmiDetailsActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleDeviceList))
                                    .setContentText(getString(R.string.contentnoData))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        WebClientService.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<GetLoansModel> call, Throwable t) {
                    // Cancelled in onDestroy: the screen is gone, so nothing is shown.
                    if (call.isCanceled()) {
                        return;
                    }
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(EmiDetailsActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleDeviceList))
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
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void setLoanDetails(List<GetLoansListModel> data) {
        // Only the first list element is read. If its loan details are null, nothing is filled and
        // the screen keeps whatever it showed before.
        if (!WebClientService.isNull(data.get(0).getLoanDetails())) {
            LoanDetailsModel model = data.get(0).getLoanDetails();

            // The numeric fields are turned into text with toString, while loan number, financier,
            // loan amount and product name are assigned as they come.
            loanId = model.getId().toString();
            System.out.println("loanId = " + loanId);

            loanNo = model.getLoanNumber();
            finance_by = model.getFinanceBy();
            downPayment = model.getDownPayment().toString();
            emi = model.getEmiAmount().toString();
            noOfEmi = model.getNoOfEmi().toString();
            processingFees = model.getProcessingFees().toString();
            productPrice = model.getProductPrice().toString();
            loanAmount = model.getLoanAmount();
            productName = model.getProductName();
            finance_by = model.getFinanceBy();

            lblLoanNo.setText(loanNo);
            lblFinanceBy.setText(finance_by);
            lblDownPayment.setText(downPayment);
            lblEmi.setText(emi);
            lblNoOfEmi.setText(noOfEmi);
            lblProcessingFees.setText(processingFees);
            lblProductPrice.setText(productPrice);
            lblProductName.setText(productName);
            lblLoanAmount.setText(loanAmount);

            emiListModels = model.getEmis();

            // Each load builds a new adapter. The callback re-runs getLoanDetails, which shows the
            // progress dialog again, replaces loanCall and, on success, replaces this adapter.
            adapter = new EmiListAdapter(this, emiListModels, new EmiListAdapter.OnDeviceStatusChangedListener() {
                @Override
                public void onDeviceStatusChanged() {
                    getLoanDetails();
                }
            });
            // Set on every load together with the new adapter, so the list always gets a fresh
            // vertical layout.
            rvEmiDetails.setLayoutManager(new LinearLayoutManager(this));
            rvEmiDetails.setAdapter(adapter);

        }
    }

}
