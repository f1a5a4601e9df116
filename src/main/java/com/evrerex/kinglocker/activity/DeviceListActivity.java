/*
 * Loads the signed-in agent's devices and lets the user narrow them. onCreate binds views, wires
 * the search box, back and refresh, requests all devices, then fills the status spinner.
 * getDeviceList records the requested status and sends it with the user id from SharedPrefManager.
 * A non-empty reply builds a new DeviceListAdapter, while an empty reply drops the adapter and
 * clears the rows. The search box filters whichever adapter is current, and the status field lets
 * both refresh and the spinner know what was last requested.
 */
package com.evrerex.kinglocker.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.adapter.DeviceListAdapter;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetLoansModel;
import com.evrerex.kinglocker.searchablespinner.SearchableSpinner;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the signed-in agent's devices. A status spinner narrows the list on the server, and a
 * search box filters the loaded rows by customer name.
 */
public class DeviceListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditText txtSearch;
    private SearchableSpinner spinStatus;
    /**
     * Spinner items come from statusArray; the listener maps their positions to the status strings
     * sent to the server.
     */
    private ArrayAdapter<String> arrayAdapter;
    private ImageView imageViewBack, imgRefresh;
    /**
     * Replaced on every non-empty load and set to null on an empty one.
     */
    private DeviceListAdapter adapter;

    /**
     * The status of the last request; null means all devices.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initViews();
        initListener();
        getDeviceList(null);
        // The spinner's first selection is position 0 (all), which the list already shows, so it
        // starts no second request.
        populateStatus();
    }

    private void initListener() {

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists once a non-empty list has been loaded. An empty query
                // restores the full list.
                if (adapter != null) {
                    // Filtering runs through the adapter's Filter, which lowercases both the query
                    // and each customer name, so "RAM" and "ram" match the same rows.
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
                // Refresh reloads with the status the spinner shows.
                getDeviceList(status);
            }
        });
    }

    private void populateStatus() {
        try {
            // The array's order fixes the meaning of each position in the listener below.
            arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.statusArray));
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinStatus.setAdapter(arrayAdapter);
            spinStatus.setTitle(getString(R.string.titleStatus));
            spinStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions must stay in step with the order of statusArray. Position 0 is
                    // all devices, sent as no status.
                    String selectedStatus = null;
                    if (position == 1) {
                        selectedStatus = "active";
                    } else if (position == 2) {
                        selectedStatus = "pending";
                    } else if (position == 3) {
                        selectedStatus = "locked";
                    } else if (position == 4) {
                        selectedStatus = "unlocked";
                    } else if (position == 5) {
                        selectedStatus = "removed";
                    }
                    // Objects.equals treats two nulls as equal. Example: with status "locked",
                    // choosing position 3 again sends nothing; choosing position 0 compares null
                    // with "locked" and reloads all devices.
                    if (!Objects.equals(selectedStatus, status)) {
                        getDeviceList(selectedStatus);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        txtSearch = findViewById(R.id.txtSearch);
        spinStatus = findViewById(R.id.spinStatus);
        imageViewBack = findViewById(R.id.imageViewBack);
        imgRefresh = findViewById(R.id.imgRefresh);
    }

    /**
     * Loads the agent's devices with the given status (null for all). Each call shows the progress
     * dialog and, on a non-empty result, replaces the adapter.
     */
    private void getDeviceList(final String newStatus) {
        try {
            // status is set before the outcome is known. After a failed load, reselecting the same
            // spinner position sends nothing, while refresh retries that status.
            status = newStatus;
            WebClientService.showProgressDialog(this, "Please Wait");

            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            // The user id is read from SharedPrefManager on each call.
            Call<GetLoansModel> call = apiInterface.getLoanList(SharedPrefManager.getInstance(this).getUserId(), newStatus);
            call.enqueue(new Callback<GetLoansModel>() {
                @Override
                public void onResponse(Call<GetLoansModel> call, Response<GetLoansModel> response) {
                    WebClientService.dismissProgressDialog();
                    if (response.isSuccessful() && !WebClientService.isNull(response.body().getData())
                            && response.body().getData().size() > 0) {

                        // The new adapter starts unfiltered. Text already in txtSearch is applied
                        // again only on its next edit.
                        adapter = new DeviceListAdapter(DeviceListActivity.this, response.body().getData());
                        // A fresh layout manager is attached on each successful load.
                        recyclerView.setLayoutManager(new LinearLayoutManager(DeviceListActivity.this));
                        recyclerView.setAdapter(adapter);

                    } else {
                        // No rows for this status: the previous rows are cleared, not left in
                        // place under another status.
                        adapter = null;
                        recyclerView.setAdapter(null);

                        new SweetAlertDialog(DeviceListActivity.this, SweetAlertDialog.ERROR_TYPE)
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
                }

                @Override
                public void onFailure(Call<GetLoansModel> call, Throwable t) {
                    // On failure the adapter and the rows of the previous load stay in place,
                    // unlike the empty-reply case.
                    WebClientService.dismissProgressDialog();

                    new SweetAlertDialog(DeviceListActivity.this, SweetAlertDialog.ERROR_TYPE)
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
            // Covers only building and enqueuing the call; errors inside the callbacks are not
            // caught here.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
