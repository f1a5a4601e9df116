/*
 * Shows a list of EMI instalments (amount, date, status and pay mode) in a RecyclerView, and lets
 * the user mark one as paid online or in cash from a popup menu on each row. A menu choice calls
 * updateEmiPayment, which shows a progress dialog and posts the EMI id and pay mode to the server
 * through Retrofit. On a successful reply the adapter only calls its
 * OnDeviceStatusChangedListener, so the host must fetch and supply fresh data. A failed or non-2xx
 * reply shows an error dialog instead. The adapter holds the caller's list by reference and never
 * edits it.
 */
package com.evrerex.kinglocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.activity.EmiDetailsActivity;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.DeleteUserModel;
import com.evrerex.kinglocker.retrofitModel.EmiListModel;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmiListAdapter extends RecyclerView.Adapter<EmiListAdapter.ViewHolder> {

    private List<EmiListModel> listModels = new ArrayList<>();
    private List<EmiListModel> requestListModels = new ArrayList<>();
    private boolean filteredListUsed = false;
    private Context context;

    /**
     * Callback the host implements to reload the EMI list after a payment update succeeds; it
     * takes no arguments, so the host must refetch the data rather than receive the changed row.
     */
    public interface OnDeviceStatusChangedListener {
        void onDeviceStatusChanged();
    }

    private OnDeviceStatusChangedListener statusChangedListener;

    /**
     * Both list fields are set to the same caller-owned list, so rows show whatever that list
     * holds when the RecyclerView next binds; the listener may be null, which the response handler
     * checks for.
     */
    public EmiListAdapter(EmiDetailsActivity context, List<EmiListModel> data,OnDeviceStatusChangedListener listener) {
        this.context = context;
        this.listModels = data;
        this.requestListModels = data;
        this.statusChangedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.emi_list, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(EmiListAdapter.ViewHolder holder, int position) {
        // position indexes listModels directly, so it must be below getItemCount; each getter's
        // value goes into its label as-is, with no formatting.
        EmiListModel model = listModels.get(position);

        holder.emiAmount.setText(model.getEmiAmount());
        holder.lblEmiDate.setText(model.getEmiDate());
        holder.lblStatus.setText(model.getStatus());
        holder.lblPayMode.setText(model.getPayMode());

        // The click handler captures this bind's position and the model's id; only the id is sent
        // to the server, while position is used just to rebind the row.
        holder.ivMore.setOnClickListener(v -> showPopupMenu(v,position,model.getId()));
    }

    @Override
    public int getItemCount() {
        return listModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblPayMode, lblStatus, lblEmiDate, emiAmount;
        private ImageView ivMore;

        public ViewHolder(View itemView) {
            super(itemView);

            lblPayMode = itemView.findViewById(R.id.lblPayMode);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblEmiDate = itemView.findViewById(R.id.lblEmiDate);
            emiAmount = itemView.findViewById(R.id.emiAmount);
            ivMore = itemView.findViewById(R.id.ivMore);
        }
    }
    /**
     * Builds the menu from menu_emi_options on each click; the two paid actions differ only in the
     * pay_mode string passed on, and any other item returns false so the click is not consumed.
     */
    private void showPopupMenu(View view, int position, Integer id) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.menu_emi_options); // Inflate your menu

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_mark_paid_online) {
                // Handle Mark as Paid (Online)
                updateEmiPayment(id,"online");
                // This rebinds the row straight away from the unchanged model, before the request
                // has finished; the shown status only changes once the host reloads the data
                // through the listener.
                notifyItemChanged(position);
                return true;
            } else if (item.getItemId() == R.id.action_mark_paid_cash) {
                // Handle Mark as Paid (Cash)
                updateEmiPayment(id,"cash");
                notifyItemChanged(position);
                return true;
            }
            return false;
        });

        popupMenu.show();
    }
    /**
     * Sends {"emi_id": id, "pay_mode": "online" or "cash"} as a JSON body via updateEmiStatus; the
     * call is enqueued, so this returns at once and Retrofit runs the callbacks later on the main
     * thread. The caller's Integer id is unboxed into the int parameter, so it must not be null.
     */
    private void updateEmiPayment(int emiId, String pay_mode) {
        try {
            // The dialog opened here is dismissed in onResponse, in onFailure and in the catch
            // block, so each way out of the request closes it.
            WebClientService.showProgressDialog(context, "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("emi_id", emiId);
            jsonObject.addProperty("pay_mode", pay_mode);
            Call<DeleteUserModel> call = apiInterface.updateEmiStatus(jsonObject);
            call.enqueue(new Callback<DeleteUserModel>() {
                @Override
                public void onResponse(Call<DeleteUserModel> call, Response<DeleteUserModel> response) {
                    // Dismissed before either branch, so the spinner closes whether or not the
                    // reply is successful.
                    WebClientService.dismissProgressDialog();
                    // A non-2xx response shows an error, and the listener is not called.
                    if (response.isSuccessful()) {
                        // Notify listener so the EMI list can be reloaded
                        if (statusChangedListener != null) {
                            statusChangedListener.onDeviceStatusChanged();
                        }
                    } else {
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(context.getString(R.string.titleEmiDetails))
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
                    // Retrofit calls onFailure for network errors or a body it could not convert
                    // into DeleteUserModel; the user sees the same generic message as for a
                    // non-2xx reply.
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(context.getString(R.string.titleEmiDetails))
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
            // Reached only for errors thrown while building or enqueuing the call, such as
            // creating the client; no error dialog is shown here, only the stack trace.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
