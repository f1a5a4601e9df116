/*
 * Lists removed devices in a RecyclerView, one row per device, each marked "Removed", with a
 * search filter on customer name and a delete button on each row. The full data given to the
 * constructor stays in requestListModels, and listModels is what the rows show; the filter
 * searches the full list and swaps the result into listModels on the UI thread. Deleting goes
 * through a confirmation dialog and then deleteUser, which sends the row's id to the server and
 * shows the outcome in a dialog. Closing the dialog after a successful response calls the
 * status-changed listener, which is left to reload the list; the adapter itself never drops the
 * row.
 */
package com.evrerex.kinglocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.DeleteUserModel;
import com.evrerex.kinglocker.retrofitModel.GetLoansListModel;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoveUsersAdapter extends RecyclerView.Adapter<RemoveUsersAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * The list the rows are drawn from; publishResults replaces it after each filter, and
     * getItemCount and binding follow it.
     */
    private List<GetLoansListModel> listModels = new ArrayList<>();
    /**
     * Always the full list; every query is matched against it, so clearing or widening a query
     * restores rows an earlier query hid.
     */
    private List<GetLoansListModel> requestListModels = new ArrayList<>();
    /**
     * Notified only after a successful delete is acknowledged; a null listener is skipped.
     */
    private DeviceListAdapter.OnDeviceStatusChangedListener statusChangedListener;
    private boolean filteredListUsed = false;

    public RemoveUsersAdapter(Context context, List<GetLoansListModel> data, DeviceListAdapter.OnDeviceStatusChangedListener statusChangedListener) {
        this.context = context;
        // Both fields hold the same list object the caller passed in, with no copy made, so
        // changes to that list show directly until a filter result replaces listModels.
        this.listModels = data;
        this.requestListModels = data;
        this.statusChangedListener = statusChangedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params while letting the RecyclerView attach it.
        View listItem = layoutInflater.inflate(R.layout.removed_device_list, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The position refers to listModels, which during filtering is the filtered list, so index
        // 0 is the first match rather than the first device.
        final GetLoansListModel model = listModels.get(position);
        holder.lblName.setText(model.getCustomer());
        holder.lblMobileNo.setText(model.getPhone());
        holder.lblImeiNo1.setText(model.getImei());
        holder.lblImeiNo2.setText(model.getImei2());
        holder.lblLoanBy.setText(model.getFinanceBy());

        // The status label is the same for every row in this adapter: fixed text on a red
        // background, not taken from the model.
        holder.lblStatus.setText("Removed");
        holder.lblStatus.setBackgroundColor(context.getResources().getColor(R.color.red));

        // Setting the listener on each bind keeps the captured model in step with the row when
        // views are recycled.
        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The delete request is sent only from the confirm button; cancelling closes the
                // dialog without contacting the server.
                new SweetAlertDialog(context, 8)
                        .setTitleText(context.getString(R.string.titleDelete))
                        .setContentText(context.getString(R.string.contentDelete))
                        .setCancelText(context.getString(R.string.btnNo))
                        .setConfirmText(context.getString(R.string.btnYes))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                deleteUser(model.getId());
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the rows on screen, so with a filter active it is the number of matches.
        return listModels.size();
    }

    /**
     * Holds the row's views, found once at inflation, so each bind only updates their text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblName, lblMobileNo, lblImeiNo1, lblImeiNo2, lblLoanBy, lblStatus;
        private LinearLayout llDelete;

        public ViewHolder(View itemView) {

            super(itemView);

            this.lblName = itemView.findViewById(R.id.lblName);
            this.lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            this.lblImeiNo1 = itemView.findViewById(R.id.lblImeiNo1);
            this.lblImeiNo2 = itemView.findViewById(R.id.lblImeiNo2);
            this.lblLoanBy = itemView.findViewById(R.id.lblLoanBy);
            this.lblStatus = itemView.findViewById(R.id.lblStatus);
            this.llDelete = itemView.findViewById(R.id.llDelete);
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // This runs on a worker thread; the result is handed to publishResults, which runs
                // on the UI thread.
                String charString = charSequence.toString();
                // The shown list itself changes only in publishResults, on the UI thread.
                List<GetLoansListModel> shown = listModels;
                // Clearing the search shows the full list again.
                if (charString.isEmpty()) {
                    filteredListUsed = false;
                    shown = requestListModels;
                } else {
                    try {
                        List<GetLoansListModel> filteredList = new ArrayList<>();
                        for (GetLoansListModel row : requestListModels) {
                            // Matching lowercases both sides, so the query "SA" finds the customer
                            // "Sanjay" ("sa" in "sanjay"). A row whose customer is null is never
                            // included.
                            if (row.getCustomer() != null && row.getCustomer().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        // When the loop throws, shown still refers to the current listModels, so
                        // the visible rows do not change.
                        filteredListUsed = true;
                        shown = filteredList;
                    } catch (IndexOutOfBoundsException i) {
                        i.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                listModels = (List<GetLoansListModel>) results.values;
                // Redraws all rows, because the old and new lists are not compared to find which
                // rows changed.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Sends the delete request and returns immediately; the dialogs that follow are opened from
     * the Retrofit callbacks.
     */
    private void deleteUser(Integer userid) {

        try {

            // The progress dialog shown here is dismissed on success, on an error status, on
            // network failure, and when setting up the call throws.
            WebClientService.showProgressDialog(context, "Please Wait");

            ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
            JsonObject gsonObject = new JsonObject();
            // The server receives a JSON body with one field, e.g. {"userId":7} for the id 7.
            gsonObject.addProperty("userId", userid);
            Call<DeleteUserModel> call = apiInterface.delete_user(gsonObject);
            // The call runs asynchronously, and either onResponse or onFailure runs, never both.
            call.enqueue(new Callback<DeleteUserModel>() {
                @Override
                public void onResponse(Call<DeleteUserModel> call, Response<DeleteUserModel> response) {

                    // An HTTP status from 200 to 299 counts as success, and the message text is
                    // read from the response body.
                    if (response.isSuccessful()) {

                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.titleRemoveUser))
                                .setContentText(response.body().getMessage())
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // The listener runs only after the user confirms the
                                        // result dialog, not as soon as the response arrives.
                                        if (statusChangedListener != null) {
                                            statusChangedListener.onDeviceStatusChanged();
                                        }
                                    }
                                })
                                .show();
                    } else {

                        // Any other status shows a generic message and leaves the listener
                        // uncalled, so nothing is reloaded.
                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.titleRemoveUser))
                                .setContentText(context.getString(R.string.contentSomethingWentWrongMsg))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<DeleteUserModel> call, Throwable t) {

                    // Reached when no HTTP response was received, such as when the network is
                    // unreachable; the dialog is titled accordingly.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(context.getString(R.string.titleInternetConnection))
                            .setContentText(context.getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });
        } catch (Exception e) {
            // An exception while preparing or enqueuing the call closes the progress dialog and is
            // only printed, with no dialog for the user.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
