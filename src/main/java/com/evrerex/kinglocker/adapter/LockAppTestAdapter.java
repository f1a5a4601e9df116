/*
 * Binds loan records (customer, phone, financier, two IMEIs and status) from a list of
 * GetLoansListModel into rows of the user_device_list layout for LockAppTestActivity. The list
 * passed to the constructor is kept by reference and read directly for both the item count and
 * binding, so the caller owns its contents.
 */
package com.evrerex.kinglocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.activity.LockAppTestActivity;
import com.evrerex.kinglocker.retrofitModel.GetLoansListModel;

import java.util.ArrayList;
import java.util.List;

public class LockAppTestAdapter extends RecyclerView.Adapter<LockAppTestAdapter.ViewHolder> {

    private List<GetLoansListModel> data  = new ArrayList<>();
    private Context context;

    /**
     * Takes only a LockAppTestActivity as host and keeps it as a plain Context; the data list must
     * not be null, because getItemCount calls size on it.
     */
    public LockAppTestAdapter(LockAppTestActivity lockAppTestActivity, List<GetLoansListModel> data) {
        this.data = data;
        this.context = lockAppTestActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.user_device_list, parent, false);
        return new LockAppTestAdapter.ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(LockAppTestAdapter.ViewHolder holder, int position) {
        // position must be below data.size(); each getter's value goes straight into its label,
        // with getImei and getImei2 filling the two IMEI fields.
        GetLoansListModel model = data.get(position);

        holder.lblName.setText(model.getCustomer());
        holder.lblMobileNo.setText(model.getPhone());
        holder.lblLoanBy.setText(model.getFinanceBy());
        holder.lblImeiNo1.setText(model.getImei());
        holder.lblImeiNo2.setText(model.getImei2());
        holder.lblStatus.setText(model.getStatus());
        holder.btnViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblName, lblMobileNo, lblImeiNo1, lblImeiNo2, lblLoanBy, lblStatus;
        private AppCompatButton btnViewInfo;

        /**
         * The six labels and the button are looked up once per holder, so user_device_list must
         * contain each of these ids; a missing id leaves the field null, and binding would then
         * throw a NullPointerException.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            lblName = itemView.findViewById(R.id.lblName);
            lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            lblImeiNo1 = itemView.findViewById(R.id.lblImeiNo1);
            lblImeiNo2 = itemView.findViewById(R.id.lblImeiNo2);
            lblLoanBy = itemView.findViewById(R.id.lblLoanBy);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            btnViewInfo = itemView.findViewById(R.id.btnViewInfo);
        }
    }
}
