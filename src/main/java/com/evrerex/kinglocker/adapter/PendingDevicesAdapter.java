/*
 * Shows pending devices in a RecyclerView list, one row per device, each marked "Pending", with a
 * search filter on customer name and a delete button on each row. Two list references work
 * together: requestListModels holds the full data given to the constructor, and listModels holds
 * what is on screen, which the filter swaps between the full list and a filtered copy. Tapping
 * delete opens a confirmation dialog, after which deleteUser posts the row's id to the server.
 * After a successful delete, the status-changed listener is called only once the user closes the
 * result dialog. The adapter never removes a row itself, so refreshing the list is left to that
 * listener.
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
import com.evrerex.kinglocker.activity.PendingDevicesActivity;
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

public class PendingDevicesAdapter extends RecyclerView.Adapter<PendingDevicesAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Rows currently on screen; binding and getItemCount both read this list, and publishResults
     * replaces it with each filter result.
     */
    private List<GetLoansListModel> listModels = new ArrayList<>();
    /**
     * Full, unfiltered list; the filter always searches this one, so widening a query from "rav"
     * back to "ra" brings back rows the narrower query dropped.
     */
    private List<GetLoansListModel> requestListModels = new ArrayList<>();
    /**
     * May be null, in which case a successful delete notifies no one.
     */
    private DeviceListAdapter.OnDeviceStatusChangedListener statusChangedListener;
    private boolean filteredListUsed = false;

    public PendingDevicesAdapter(PendingDevicesActivity context, List<GetLoansListModel> data, DeviceListAdapter.OnDeviceStatusChangedListener statusChangedListener) {
        this.context = context;
        // Both fields start as the very same list object the caller passed in, not a copy, so
        // until a filter runs, the caller's list is exactly what is displayed.
        this.listModels = data;
        this.requestListModels = data;
        this.statusChangedListener = statusChangedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView while leaving the actual attaching to the RecyclerView.
        View listItem = layoutInflater.inflate(R.layout.pending_device_list, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // position indexes listModels, so while a filter is active it counts rows of the filtered
        // list, not of the full list.
        final GetLoansListModel model = listModels.get(position);
        holder.lblName.setText(model.getCustomer());
        holder.lblMobileNo.setText(model.getPhone());
        holder.lblImeiNo1.setText(model.getImei());
        holder.lblImeiNo2.setText(model.getImei2());
        holder.lblLoanBy.setText(model.getFinanceBy());

        // The loan account row is hidden when WebClientService.isNull reports no account number,
        // and shown again when a recycled row gets a device that has one.
        if (!WebClientService.isNull(model.getLoanAcNo())) {
            holder.lblLoanAcNo.setText(model.getLoanAcNo());
            holder.llLoanAcNo.setVisibility(View.VISIBLE);
        } else {
            holder.llLoanAcNo.setVisibility(View.GONE);
        }

        // Every row gets the same fixed status text and yellow background, whatever the model
        // holds.
        holder.lblStatus.setText("Pending");
        holder.lblStatus.setBackgroundColor(context.getResources().getColor(R.color.yellow_color));

        // The listener is set again on each bind, so a recycled row's delete button acts on the
        // model bound now rather than on one it showed earlier.
        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // deleteUser runs only from the confirm button; the cancel button just closes the
                // dialog and sends nothing.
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
        // After filtering, this counts only matching rows, because listModels then refers to the
        // filtered list.
        return listModels.size();
    }

    /**
     * Finds each row's views once when the row is inflated, so binding only has to set text and
     * visibility on cached references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblName, lblMobileNo, lblImeiNo1, lblImeiNo2, lblLoanBy, lblStatus, lblLoanAcNo;
        private LinearLayout llDelete;
        private LinearLayout llLoanAcNo;

        public ViewHolder(View itemView) {

            super(itemView);

            this.lblName = itemView.findViewById(R.id.lblName);
            this.lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            this.lblImeiNo1 = itemView.findViewById(R.id.lblImeiNo1);
            this.lblImeiNo2 = itemView.findViewById(R.id.lblImeiNo2);
            this.lblLoanBy = itemView.findViewById(R.id.lblLoanBy);
            this.lblStatus = itemView.findViewById(R.id.lblStatus);
            this.llDelete = itemView.findViewById(R.id.llDelete);
            this.lblLoanAcNo = itemView.findViewById(R.id.lblLoanAcNo);
            this.llLoanAcNo = itemView.findViewById(R.id.llLoanAcNo);
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android's Filter calls performFiltering on a worker thread and then
                // publishResults on the UI thread.
                String charString = charSequence.toString();
                // The shown list itself changes only in publishResults, on the UI thread.
                List<GetLoansListModel> shown = listModels;
                // An empty query puts the full list back on screen.
                if (charString.isEmpty()) {
                    filteredListUsed = false;
                    shown = requestListModels;
                } else {
                    try {
                        List<GetLoansListModel> filteredList = new ArrayList<>();
                        for (GetLoansListModel row : requestListModels) {
                            // Case-insensitive substring match: the query "Ra" becomes "ra" and
                            // matches the customer "Ravi Kumar", which becomes "ravi kumar". Rows
                            // with a null customer never match.
                            if (row.getCustomer() != null && row.getCustomer().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        // If anything in the loop throws, shown keeps the current listModels, so
                        // the rows on screen stay as they were.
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
                // notifyDataSetChanged redraws every visible row, since the adapter does not work
                // out which rows changed between the old and new list.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Starts the delete request for the given id and returns at once; the outcome is handled later
     * in the Retrofit callbacks.
     */
    private void deleteUser(Integer userid) {

        try {

            // The progress dialog opens before the request, and each path below (success, error
            // status, network failure, exception while building the call) closes it.
            WebClientService.showProgressDialog(context, "Please Wait");

            ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
            JsonObject gsonObject = new JsonObject();
            // The request body is a JSON object with a single field, e.g. {"userId":42} for id 42.
            gsonObject.addProperty("userId", userid);
            Call<DeleteUserModel> call = apiInterface.delete_user(gsonObject);
            // enqueue sends the call asynchronously, and exactly one of onResponse or onFailure
            // runs for it.
            call.enqueue(new Callback<DeleteUserModel>() {
                @Override
                public void onResponse(Call<DeleteUserModel> call, Response<DeleteUserModel> response) {

                    // isSuccessful is true for HTTP status codes 200 to 299; only then is the
                    // server's message from the response body shown.
                    if (response.isSuccessful()) {

                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(context.getString(R.string.titlePendingDevice))
                                .setContentText(response.body().getMessage())
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // The listener fires only when the user taps confirm on
                                        // the success dialog, so any list refresh waits until that
                                        // dialog is closed.
                                        if (statusChangedListener != null) {
                                            statusChangedListener.onDeviceStatusChanged();
                                        }
                                    }
                                })
                                .show();
                    } else {

                        // A non-2xx status shows a generic error and does not call the listener,
                        // so the list stays as it is.
                        WebClientService.dismissProgressDialog();
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.titlePendingDevice))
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

                    // onFailure means no HTTP response arrived at all, for example on a network
                    // error, which is why this dialog uses the internet-connection title.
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
            // An exception while building or enqueuing the call closes the progress dialog and is
            // only logged; no dialog tells the user.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
