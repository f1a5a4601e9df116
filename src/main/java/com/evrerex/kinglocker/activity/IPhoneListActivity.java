/*
 * Lists the signed-in agent's iPhone devices in a RecyclerView and lets the user narrow them by
 * typed text or by a status chosen in a spinner. Every load goes through getDeviceList, which
 * posts the stored agent id. On a non-empty reply it builds a fresh IPhonesListAdapter carrying
 * the chosen status string, and the search box filters whichever adapter is current. The refresh
 * icon and the adapter's status-changed callback reload with an empty status, and onCreate starts
 * one such load before the spinner is wired.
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

import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.adapter.IPhonesListAdapter;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.IPhoneListModel;
import com.evrerex.kinglocker.searchablespinner.SearchableSpinner;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPhoneListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditText txtSearch;
    private SearchableSpinner spinStatus;
    private ArrayAdapter<String> arrayAdapter;
    private ImageView imgRefresh, imageViewBack;
    /**
     * Replaced on every non-empty load and left as it was when a load returns nothing, so the list
     * and the search filter keep acting on the last good result; null until the first one.
     */
    private IPhonesListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iphone_list);
        initViews();
        initListener();
        // The first load starts before populateStatus sets up the spinner; the request is
        // asynchronous, so onCreate does not wait for it.
        getDeviceList("");
        populateStatus();
    }

    private void initListener() {
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists once a non-empty device list has arrived.
                // The query is lower-cased before it is filtered; blank text restores the list.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with an empty status, the same as the first load, whatever the spinner
                // currently shows.
                getDeviceList("");
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void populateStatus() {
        try {
            // Spinner labels come from the iphoneStatusArray resource, and their order has to
            // match the position checks in onItemSelected below.
            arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.iphoneStatusArray));
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinStatus.setAdapter(arrayAdapter);
            spinStatus.setTitle(getString(R.string.titleStatus));
            spinStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 loads nothing, so choosing it keeps the current list; positions 1
                    // to 4 map to the four status strings. For example, picking the third entry
                    // (position 2) reloads with "enrolled".
                    if (position == 1) {
                        getDeviceList("pending");
                    } else if (position == 2) {
                        getDeviceList("enrolled");
                    } else if (position == 3) {
                        getDeviceList("unenrolled");
                    } else if (position == 4) {
                        getDeviceList("removed");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            // A failure while building the spinner is only logged, which can leave the spinner
            // partly set up.
            e.printStackTrace();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        txtSearch = findViewById(R.id.txtSearch);
        spinStatus = findViewById(R.id.spinStatus);
        imgRefresh = findViewById(R.id.imgRefresh);
        imageViewBack = findViewById(R.id.imageViewBack);
    }

    /**
     * Shows a progress dialog, then posts only agent_id from SharedPrefManager. The status never
     * goes into the request; it is handed to the new adapter, which decides what to do with it.
     * Every callback path dismisses the dialog before showing a result or an error.
     */
    private void getDeviceList(final String status) {
        try {
            WebClientService.showProgressDialog(IPhoneListActivity.this, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("agent_id", SharedPrefManager.getInstance(this).getUserId());
            Call<IPhoneListModel> call = apiInterface.getIPhoneDeviceList(jsonObject);
            call.enqueue(new Callback<IPhoneListModel>() {
                @Override
                public void onResponse(Call<IPhoneListModel> call, Response<IPhoneListModel> response) {
                    if (response.isSuccessful()) {
                        WebClientService.dismissProgressDialog();
                        // A null or empty device list counts as no data: an error dialog is shown,
                        // and the adapter field and RecyclerView keep their previous contents.
                        if (!WebClientService.isNull(response.body().getDevices()) && response.body().getDevices().size() > 0) {
                            // Text already in the search box is not reapplied to the new adapter,
                            // so filtering resumes only on the next text change. When the adapter
                            // reports a status change, the list reloads with an empty status.
                            adapter = new IPhonesListAdapter(IPhoneListActivity.this, response.body().getDevices(), status, new IPhonesListAdapter.OnDeviceStatusChangedListener() {
                                @Override
                                public void onDeviceStatusChanged() {
                                    getDeviceList("");
                                }
                            });
                            recyclerView.setLayoutManager(new LinearLayoutManager(IPhoneListActivity.this));
                            recyclerView.setAdapter(adapter);
                        } else {
                            WebClientService.dismissProgressDialog();
                            new SweetAlertDialog(IPhoneListActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleDeviceList)).setContentText(getString(R.string.contentnoData)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                        }
                    } else {
                        // A non-2xx reply shows the same no-data message as an empty list, not the
                        // generic error.
                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(IPhoneListActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleDeviceList)).setContentText(getString(R.string.contentnoData)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }).show();
                    }
                }

                @Override
                public void onFailure(Call<IPhoneListModel> call, Throwable t) {
                    // Network or parsing failures show the generic something-went-wrong message
                    // instead.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(IPhoneListActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleDeviceList)).setContentText(getString(R.string.contentSomethingWentWrongMsg)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).show();
                }
            });
        } catch (Exception e) {
            // Reached only if setting up or enqueueing the call throws; the progress dialog is
            // dismissed so it does not stay on screen.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
