/*
 * Both lists start as the caller's list: listModels is what the RecyclerView draws and counts,
 * while requestListModels is the source every search reads from. The Filter builds its result in
 * the background and swaps it into listModels only in publishResults, then redraws every row.
 * requestListModels is never reassigned after construction, so clearing the search brings every
 * row back. Each bind gives the card a click listener that opens DeviceDetailActivity for the row
 * bound at that moment.
 */
package com.evrerex.kinglocker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.activity.DeviceDetailActivity;
import com.evrerex.kinglocker.retrofitModel.GetLoansListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the agent's devices, filters rows by customer name, and opens a device's details when its
 * card is tapped.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * The rows currently shown; each filter result replaces this list.
     */
    private List<GetLoansListModel> listModels = new ArrayList<>();
    /**
     * The full list the filter searches; it keeps the constructor's list for the adapter's
     * lifetime.
     */
    private List<GetLoansListModel> requestListModels = new ArrayList<>();

    /**
     * Told by the device lists' adapters that a row's status changed, so the owner reloads its list.
     */
    public interface OnDeviceStatusChangedListener {
        void onDeviceStatusChanged();
    }

    public DeviceListAdapter(Context context, List<GetLoansListModel> data) {
        this.context = context;
        // Both fields refer to the same list object rather than to copies, until a search result
        // replaces listModels.
        this.listModels = data;
        this.requestListModels = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.device_list, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // position indexes listModels, so during a search it refers to the filtered rows. The row
        // is final so the click listener below keeps this exact row.
        final GetLoansListModel model = listModels.get(position);
        holder.lblName.setText(model.getCustomer());
        holder.lblMobileNo.setText(model.getPhone());
        holder.lblImeiNo1.setText(model.getImei());
        holder.lblImeiNo2.setText(model.getImei2());
        holder.lblLoanBy.setText(model.getFinanceBy());
        holder.lblStatus.setText(model.getStatus());

        // The listener is set again on every bind because holders are reused for other rows, and
        // an older listener would open the wrong device.
        holder.cardViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DeviceDetailActivity reads the device id under "Id", capital I.
                Intent intent = new Intent(context, DeviceDetailActivity.class);
                // intValue sends a primitive int extra, so the reading screen must fetch it as an
                // int.
                intent.putExtra("Id", model.getId().intValue());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts only the shown rows, so a search that matches nothing leaves the list empty.
        return listModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblName, lblMobileNo, lblImeiNo1, lblImeiNo2, lblLoanBy, lblStatus;
        private CardView cardViewDetails;

        public ViewHolder(View itemView) {

            super(itemView);

            this.lblName = itemView.findViewById(R.id.lblName);
            this.lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            this.lblImeiNo1 = itemView.findViewById(R.id.lblImeiNo1);
            this.lblImeiNo2 = itemView.findViewById(R.id.lblImeiNo2);
            this.lblLoanBy = itemView.findViewById(R.id.lblLoanBy);
            this.lblStatus = itemView.findViewById(R.id.lblStatus);
            this.cardViewDetails = itemView.findViewById(R.id.cardViewDetails);
        }
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query brings back the full list. A non-empty one keeps rows whose
                // customer name contains it, ignoring case.
                String charString = charSequence.toString();
                // The shown list itself changes only in publishResults, on the UI thread.
                List<GetLoansListModel> shown = listModels;
                if (charString.isEmpty()) {
                    shown = requestListModels;
                } else {
                    try {
                        List<GetLoansListModel> filteredList = new ArrayList<>();
                        for (GetLoansListModel row : requestListModels) {
                            // Example: the query "RAM" keeps customers "Ramesh" and "Vikram" but
                            // not "Suresh"; rows with a null customer name are skipped.
                            if (row.getCustomer() != null && row.getCustomer().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        shown = filteredList;
                    } catch (Exception e) {
                        // On failure, shown keeps the list already on screen, so the search leaves
                        // the rows unchanged.
                        e.printStackTrace();
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast is unchecked; values holds whichever list performFiltering chose.
                listModels = (List<GetLoansListModel>) results.values;
                // Every row is redrawn because the new list may differ at any position.
                notifyDataSetChanged();
            }
        };
    }
}
