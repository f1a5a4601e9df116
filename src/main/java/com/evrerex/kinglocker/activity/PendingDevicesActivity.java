/*
 * Lists the pending devices that belong to the user id kept in SharedPrefManager, fetched once on
 * start and again on every refresh tap or row status change. getPendingDeviceList posts an
 * asynchronous Retrofit call and, on a non-empty result, builds a fresh PendingDevicesAdapter for
 * the RecyclerView. The search box filters through that adapter, so it has no effect until a first
 * non-empty list has arrived. Empty results, error responses and network failures close the
 * progress dialog and show an error alert.
 */
package com.evrerex.kinglocker.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.adapter.DeviceListAdapter;
import com.evrerex.kinglocker.adapter.PendingDevicesAdapter;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetLoansModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingDevicesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditText txtSearch;
    private ImageView imageViewBack, imgRefresh;
    /**
     * Stays null until the first non-empty response and is replaced by a new instance on each
     * later non-empty response. An empty result leaves the previous adapter and its rows in place.
     */
    private PendingDevicesAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_devices);
        // Views are looked up before listeners are attached because initListener calls methods on
        // them. The first fetch comes last, once the refresh button is ready.
        initViews();
        initListener();
        getPendingDeviceList();
    }

    private void initListener() {

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing does nothing until the first non-empty response has created the adapter.
                // The query is lower-cased before it reaches the adapter's filter; blank text restores the list.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the whole fetch, so a new progress dialog appears and, if data comes
                // back, the list gets a brand new adapter.
                getPendingDeviceList();
            }
        });


    }

    private void initViews() {

        recyclerView = findViewById(R.id.recyclerView);
        txtSearch = findViewById(R.id.txtSearch);
        imageViewBack = findViewById(R.id.imageViewBack);
        imgRefresh = findViewById(R.id.imgRefresh);

    }

    /**
     * Each exit path closes the progress dialog opened here: success, an unsuccessful HTTP status,
     * a transport failure, or an exception thrown while the call is being set up.
     */
    private void getPendingDeviceList() {

        try {

            WebClientService.showProgressDialog(this, "Please Wait");

            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // The user id is read from SharedPrefManager on every call, so a refresh always asks
            // for the currently stored user.
            Call<GetLoansModel> call = apiInterface.getPendingDevices(SharedPrefManager.getInstance(this).getUserId());
            // enqueue returns at once, and Retrofit on Android runs the callback on the main
            // thread. That is why the callback can touch the RecyclerView and show dialogs
            // directly.
            call.enqueue(new Callback<GetLoansModel>() {
                @Override
                public void onResponse(Call<GetLoansModel> call, Response<GetLoansModel> response) {

                    if (response.isSuccessful()) {

                        WebClientService.dismissProgressDialog();

                        // A successful response whose data is null or has zero entries takes the
                        // "no data" branch. The body itself is used without a null check.
                        if (!WebClientService.isNull(response.body().getData()) && response.body().getData().size() > 0) {

                            // When a row reports a status change, the full list is fetched again
                            // rather than updating that single item.
                            adapter = new PendingDevicesAdapter(PendingDevicesActivity.this, response.body().getData(),
                                    new DeviceListAdapter.OnDeviceStatusChangedListener() {
                                        @Override
                                        public void onDeviceStatusChanged() {
                                            getPendingDeviceList();
                                        }
                                    });
                            // A new LinearLayoutManager is attached on every successful load,
                            // together with the new adapter.
                            recyclerView.setLayoutManager(new LinearLayoutManager(PendingDevicesActivity.this));
                            recyclerView.setAdapter(adapter);

                        } else {

                            WebClientService.dismissProgressDialog();

                            new SweetAlertDialog(PendingDevicesActivity.this, SweetAlertDialog.ERROR_TYPE)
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

                        // Reached for a non-2xx status. It shows the generic "something went
                        // wrong" alert rather than the "no data" one.
                        WebClientService.dismissProgressDialog();

                        new SweetAlertDialog(PendingDevicesActivity.this, SweetAlertDialog.ERROR_TYPE)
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

                    // Called when the request could not complete, for example no connectivity or a
                    // body that cannot be parsed. It shows the same alert as an error status.
                    WebClientService.dismissProgressDialog();

                    new SweetAlertDialog(PendingDevicesActivity.this, SweetAlertDialog.ERROR_TYPE)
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
            // Only covers failures while building or enqueuing the call. Errors inside the
            // callbacks arrive later and are not caught here.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }

    }

}
