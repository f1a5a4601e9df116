/*
 * Shows the signed-in agent's profile on a support screen. onCreateView inflates the layout, looks
 * up the labels, then starts one asynchronous Retrofit request whose callback either writes the
 * returned fields into the labels through setData or shows an error alert. The pending request is
 * held in profileCall so onDestroyView can cancel it, after which onFailure returns without
 * touching the UI. A progress dialog kept by WebClientService is open for the length of the
 * request.
 */
package com.evrerex.kinglocker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.network.ApiClient;
import com.evrerex.kinglocker.network.ApiInterface;
import com.evrerex.kinglocker.retrofitModel.GetProfileDataModel;
import com.evrerex.kinglocker.retrofitModel.GetProfileModel;
import com.evrerex.kinglocker.sharedprefrence.SharedPrefManager;
import com.evrerex.kinglocker.sweetalert.SweetAlertDialog;
import com.evrerex.kinglocker.webUtils.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportFragment extends Fragment {

    /**
     * Text views that setData fills with profile fields once initViews has looked them up in the
     * inflated layout.
     */
    private TextView lblUserName,lblUserMobile,lblShop,lblPincode,lblAddress,lblCity,lblState,
    lblLockScreenNumber,lblDistributorName,lblDistributorNo,lblSuperName,lblSuperNo,lblEmailId;
    private ImageView profileView,profileEdit, imgPaymentQr;
    private String profileImageUrl,qrImageUrl;
    /**
     * Null until getProfileData builds the request; kept so onDestroyView can cancel a request
     * that is still pending.
     */
    private Call<GetProfileModel> profileCall;

    /**
     * The framework recreates fragments through a public no-argument constructor, so any extra
     * state must come from arguments rather than constructor parameters.
     */
    public SupportFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        // Views are looked up before the request starts so the label fields are already assigned
        // when the callback calls setData.
        initViews(view);
        getProfileData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // A request still under way is cancelled: once the fragment leaves its screen, its
        // callbacks could not reach the strings or a context to show a dialog in.
        if (profileCall != null) {
            profileCall.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Finds each view by id in fragment_support; an id missing from that layout leaves its field
     * null and setData would then throw a NullPointerException on it.
     */
    private void initViews(View view) {
        lblUserName = view.findViewById(R.id.lblUserName);
        lblUserMobile = view.findViewById(R.id.lblUserMobile);
        lblShop = view.findViewById(R.id.lblShop);
        lblPincode = view.findViewById(R.id.lblPincode);
        lblAddress = view.findViewById(R.id.lblAddress);
        lblCity = view.findViewById(R.id.lblCity);
        lblState = view.findViewById(R.id.lblState);
        lblLockScreenNumber = view.findViewById(R.id.lblLockScreenNumber);
        lblDistributorName = view.findViewById(R.id.lblDistributorName);
        lblDistributorNo = view.findViewById(R.id.lblDistributorNo);
        lblSuperName = view.findViewById(R.id.lblSuperName);
        lblSuperNo = view.findViewById(R.id.lblSuperNo);
        profileView = view.findViewById(R.id.profileView);
        imgPaymentQr = view.findViewById(R.id.imgPaymentQr);
    }

    /**
     * Fetches the profile for the user id saved in SharedPrefManager and fills the labels. The
     * progress dialog is shown first and dismissed on every path: success, non-success HTTP,
     * network failure, or an exception while building the call. A request cancelled because the
     * fragment left its screen only ends.
     */
    private void getProfileData() {
        try{
            // The dialog is opened before the client and call are built, so the catch block below
            // has a dialog to dismiss if either step throws.
            WebClientService.showProgressDialog(getContext(), "Please Wait");
            ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
            // The stored user id fills the {id} in api/distributor/agent_by_id/{id}; for example,
            // user id 42 requests api/distributor/agent_by_id/42.
            profileCall = apiInterface.getProfile(SharedPrefManager.getInstance(getContext()).getUserId());
            // enqueue sends the request on a background thread, and Retrofit on Android delivers
            // both callbacks on the main thread, so they may update views directly.
            profileCall.enqueue(new Callback<GetProfileModel>() {
                @Override
                public void onResponse(Call<GetProfileModel> call, Response<GetProfileModel> response) {
                    if(response.isSuccessful()){
                        WebClientService.dismissProgressDialog();
                        // Only status "S" together with a profile that WebClientService.isNull
                        // does not flag fills the labels; any other status string, or an empty
                        // profile, leads to the no-data alert.
                        if("S".equals(response.body().getStatus()) && !WebClientService.isNull(response.body().getProfile())){
                            setData(response.body().getProfile());
                        }else{
                            WebClientService.dismissProgressDialog();
                            // Reached on a 2xx reply that carries no usable profile, so the user
                            // learns why the labels stayed at their layout text.
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleProfile))
                                    .setContentText(getString(R.string.contentnoData))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    }).show();
                        }
                    }else{
                        // Non-2xx replies only close the dialog; no alert is shown and the labels
                        // keep their layout text.
                        WebClientService.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<GetProfileModel> call, Throwable t) {
                    // Cancelled in onDestroyView: the fragment has left, so nothing is shown.
                    if (call.isCanceled()) {
                        return;
                    }
                    WebClientService.dismissProgressDialog();
                    // Reached on network or response-conversion errors. It shows a generic error
                    // alert.
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleProfile))
                            .setContentText(getString(R.string.contentSomethingWentWrongMsg))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            }).show();
                }
            });
        }catch (Exception e){
            // Failures while getting the client, reading the user id or creating the call land
            // here; the dialog is closed and the trace printed, with no alert shown.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Copies twelve profile fields straight into their labels in one pass; TextView treats a null
     * value as empty text, so a field absent from the JSON leaves its label blank.
     */
    private void setData(GetProfileDataModel profile) {
        lblUserName.setText(profile.getName());
        lblUserMobile.setText(profile.getPhone());
        lblShop.setText(profile.getAgentShop());
        lblPincode.setText(profile.getPincode());
        lblAddress.setText(profile.getAddress());
        lblCity.setText(profile.getCity());
        lblState.setText(profile.getState());
        lblLockScreenNumber.setText(profile.getLockScreenNumber());
        lblDistributorName.setText(profile.getDistributorName());
        lblDistributorNo.setText(profile.getDistributorPhone());
        lblSuperName.setText(profile.getSuperName());
        lblSuperNo.setText(profile.getSuperPhone());
    }
}
