/*
 * Shows the logged-in user's removed devices in a RecyclerView, fetched from
 * ApiInterface.getRemoveDevices with the stored user id, and filters the shown rows as the user
 * types in the search box. getRemoveDeviceList runs once from onCreate, again on each refresh tap,
 * and whenever the adapter calls the callback it is given. Each successful non-empty response
 * builds a new RemoveUsersAdapter and attaches it, and the search listener filters whichever
 * adapter is current at that moment.
 */
package com.evrerex.kinglocker.activity;

import static com.evrerex.kinglocker.webUtils.WebClientService.dismissProgressDialog;
import static com.evrerex.kinglocker.webUtils.WebClientService.isNull;
import static com.evrerex.kinglocker.webUtils.WebClientService.showProgressDialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.adapter.RemoveUsersAdapter;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetLoansModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemovedUsersActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditText txtSearch;
    private ImageView imageViewBack, imgRefresh;
    /**
     * Null until the first successful non-empty load; each later successful load replaces it with
     * a new instance rather than updating it.
     */
    private RemoveUsersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removed_users);
        initViews();
        initListener();
        // Loading starts only after initViews, because the response handler writes straight into
        // recyclerView.
        getRemoveDeviceList();
    }

    private void initListener() {

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists once the list has been loaded
                if (adapter != null) {
                    // The query is lower-cased before filtering, so typing "ABC" filters with
                    // "abc"; how rows are matched is up to the adapter's filter.
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imageViewBack.setOnClickListener(view -> finish());
        // A refresh repeats the whole load, including its progress dialog and error alerts.
        imgRefresh.setOnClickListener(v-> {
            getRemoveDeviceList();
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        txtSearch = findViewById(R.id.txtSearch);
        imageViewBack = findViewById(R.id.imageViewBack);
        imgRefresh = findViewById(R.id.imgRefresh);
    }

    /**
     * Each call sends a fresh request, and the callbacks below handle the result once it
     * completes.
     */
    private void getRemoveDeviceList() {
        try {
            showProgressDialog(this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // The stored user id is passed as is, without the Integer.valueOf conversion used
            // elsewhere.
            Call<GetLoansModel> call = apiInterface.getRemoveDevices(SharedPrefManager.getInstance(this).getUserId());

            call.enqueue(new Callback<GetLoansModel>() {
                @Override
                public void onResponse(Call<GetLoansModel> call, Response<GetLoansModel> response) {
                    if (response.isSuccessful()) {
                        dismissProgressDialog();
                        // A data list that isNull flags and an empty list both lead to the no-data
                        // alert; in that case the previous adapter, if any, stays attached and
                        // keeps its old rows on screen.
                        if (!isNull(response.body().getData()) && response.body().getData().size() > 0) {

                            // The lambda handed to the adapter re-runs this method, which lets the
                            // adapter trigger a reload of the whole list.
                            adapter = new RemoveUsersAdapter(RemovedUsersActivity.this, response.body().getData(), ()->{
                                getRemoveDeviceList();
                            });
                            // Because the layout manager is set here and not in initViews, the
                            // list has none until the first successful non-empty load.
                            recyclerView.setLayoutManager(new LinearLayoutManager(RemovedUsersActivity.this));
                            recyclerView.setAdapter(adapter);

                        } else {
                            dismissProgressDialog();
                            new SweetAlertDialog(RemovedUsersActivity.this, SweetAlertDialog.ERROR_TYPE)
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
                        // A non-success HTTP status leaves any list already on screen in place and
                        // only shows the generic error.
                        dismissProgressDialog();
                        new SweetAlertDialog(RemovedUsersActivity.this, SweetAlertDialog.ERROR_TYPE)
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
                }

                @Override
                public void onFailure(Call<GetLoansModel> call, Throwable t) {
                    // Network and conversion failures show the same generic message as a
                    // non-success status.
                    dismissProgressDialog();
                    new SweetAlertDialog(RemovedUsersActivity.this, SweetAlertDialog.ERROR_TYPE)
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
            // Only failures while building or enqueuing the request reach here; the dialog is
            // closed and the trace printed, with no alert.
            dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
