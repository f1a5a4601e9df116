/*
 * Lists enrolled iPhone devices (owner, phone, IMEI, date, enrollment status and serial number) in
 * a RecyclerView and opens IPhonesItemDetailsActivity for a tapped card. The adapter implements
 * Filterable: requestListModels keeps the full list given to the constructor, while listModels is
 * what is displayed. The filter swaps listModels for a matching subset, or back to the full list
 * on an empty query. Binding and item counting read only listModels, so the filter's published
 * result decides both which rows are shown and their order.
 */
package com.evrerex.kinglocker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.activity.IPhonesItemDetailsActivity;
import com.evrerex.kinglocker.retrofitModel.IPhoneListDataModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.util.ArrayList;
import java.util.List;

public class IPhonesListAdapter extends RecyclerView.Adapter<IPhonesListAdapter.ViewHolder> implements Filterable {

    /**
     * The shown list; it starts as the same object as requestListModels and is later replaced, not
     * edited, by publishResults.
     */
    private List<IPhoneListDataModel> listModels = new ArrayList<>();
    /**
     * The full source list that every filter pass scans; the shown code never reassigns it after
     * construction.
     */
    private List<IPhoneListDataModel> requestListModels = new ArrayList<>();
    private boolean filteredListUsed = false;
    private Context context;
    private String status;

    public interface OnDeviceStatusChangedListener {
        void onDeviceStatusChanged();
    }

    private IPhonesListAdapter.OnDeviceStatusChangedListener statusChangedListener;

    /**
     * Both lists start as the caller's list object, so an empty query straight after construction
     * shows exactly that list.
     */
    public IPhonesListAdapter(Context context, List<IPhoneListDataModel> data, String status, IPhonesListAdapter.OnDeviceStatusChangedListener listener) {
        this.context = context;
        this.listModels = data;
        this.requestListModels = data;
        this.statusChangedListener = listener;
        this.status = status;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.iphones_list, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(IPhonesListAdapter.ViewHolder holder, int position) {
        IPhoneListDataModel model = listModels.get(position);

        holder.lblName.setText(model.getOwnerName());
        holder.lblMobileNo.setText(model.getOwnerPhone());
        holder.lblImeiNo1.setText(model.getImei());
        // createdAt is passed through WebClientService.formatApiDate rather than shown as the raw
        // API value.
        holder.lblDate.setText(WebClientService.formatApiDate(model.getCreatedAt()));
        holder.lblStatus.setText(model.getEnrollmentStatus());
        holder.lblSerialNumber.setText(model.getSerialNumber());

        // A new listener is set on every bind, so a recycled card always opens the model it was
        // bound to last.
        holder.cardViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IPhonesItemDetailsActivity.class);
                intent.putExtra("id", model.getSerialNumber()); // Serial number of the clicked item
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblName, lblMobileNo, lblImeiNo1, lblImeiNo2, lblDate, lblSerialNumber, lblStatus, lblFirstLetter, lblUnlockCode, lblLoanAcNo;
        private LinearLayout linlayLock, linlayUnLock, linlayGetLocation, linlayViewMore, llLoanAcNo;
        private ImageView btnViewInfo;
        private CardView cardViewDetails;


        public ViewHolder(View itemView) {
            super(itemView);

            lblName = itemView.findViewById(R.id.lblName);
            lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            lblImeiNo1 = itemView.findViewById(R.id.lblImeiNo1);
            lblImeiNo2 = itemView.findViewById(R.id.lblImeiNo2);
            lblDate = itemView.findViewById(R.id.lblDate);
            lblSerialNumber = itemView.findViewById(R.id.lblSerialNumber);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblFirstLetter = itemView.findViewById(R.id.lblFirstLetter);
            btnViewInfo = itemView.findViewById(R.id.btnViewInfo);
            linlayLock = itemView.findViewById(R.id.linlayLock);
            linlayUnLock = itemView.findViewById(R.id.linlayUnLock);
            linlayGetLocation = itemView.findViewById(R.id.linlayGetLocation);
            linlayViewMore = itemView.findViewById(R.id.linlayViewMore);
            lblUnlockCode = itemView.findViewById(R.id.lblUnlockCode);
            lblLoanAcNo = itemView.findViewById(R.id.lblLoanAcNo);
            llLoanAcNo = itemView.findViewById(R.id.llLoanAcNo);
            cardViewDetails = itemView.findViewById(R.id.cardViewDetails);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full unfiltered list.
                // The shown list itself changes only in publishResults, on the UI thread.
                List<IPhoneListDataModel> shown = listModels;
                if (charString.isEmpty()) {
                    filteredListUsed = false;
                    shown = requestListModels;
                } else {
                    try {
                        List<IPhoneListDataModel> filteredList = new ArrayList<>();
                        for (IPhoneListDataModel row : requestListModels) {
                            // A null owner name, phone or status is read as "", which contains no
                            // non-empty query, so such a row can match only through its other
                            // fields.
                            String name = row.getOwnerName() != null ? row.getOwnerName().toLowerCase() : "";
                            String phone = row.getOwnerPhone() != null ? row.getOwnerPhone() : "";
                            String status = row.getEnrollmentStatus() != null ? row.getEnrollmentStatus() : "";

                            // Only the name check ignores case: for query "Ra" an owner "rahul"
                            // matches after lowercasing, but phone and status use the raw query,
                            // so "enrolled" does not match a status of "Enrolled".
                            if (name.contains(charString.toLowerCase()) || phone.contains(charString) || status.contains(charString)) {
                                filteredList.add(row);
                            }
                        }

                        filteredListUsed = true;
                        shown = filteredList;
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
                // Runs on the UI thread; the cast is unchecked, but performFiltering always puts a
                // list of these models into values.
                listModels = (List<IPhoneListDataModel>) results.values;
                // Every row is redrawn because the new list can differ from the old one in size
                // and order.
                notifyDataSetChanged(); // Refresh RecyclerView
            }
        };
    }


    private void setTexts(TextView lblAgentName, TextView lblFirstLetter, String userName) {
        String name = userName;
        System.out.println("name = " + name);
        lblAgentName.setText(name);
        // Set first letter inside circle
        lblFirstLetter.setText(name.substring(0, 1).toUpperCase());
        lblAgentName.setText(SharedPrefManager.getInstance(context).getUsername());


    }

    public void SpinFilter() {
    }
}
