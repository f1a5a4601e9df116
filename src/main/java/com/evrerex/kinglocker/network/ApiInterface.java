/*
 * Declares the backend's HTTP endpoints as a Retrofit service, each method mapping one relative
 * path to a Call of a Gson model. Callers obtain an implementation with
 * ApiClient.getInstance(context).getClient().create(ApiInterface.class), as SupportFragment does,
 * then enqueue the returned Call. @Query values are appended to the URL, @Path values replace the
 * matching {id} placeholder, and request bodies are raw Gson JsonObjects, so the caller chooses
 * their key names.
 */
package com.evrerex.kinglocker.network;

import com.google.gson.JsonObject;
import com.evrerex.kinglocker.retrofitModel.CommonResponseModel;
import com.evrerex.kinglocker.retrofitModel.ContactNumberModel;
import com.evrerex.kinglocker.retrofitModel.DeleteUserModel;
import com.evrerex.kinglocker.retrofitModel.GetDashboardCountModel;
import com.evrerex.kinglocker.retrofitModel.GetInstallationVideoModel;
import com.evrerex.kinglocker.retrofitModel.GetLoansModel;
import com.evrerex.kinglocker.retrofitModel.GetProfileModel;
import com.evrerex.kinglocker.retrofitModel.IPhoneDeviceModel;
import com.evrerex.kinglocker.retrofitModel.IPhoneListModel;
import com.evrerex.kinglocker.retrofitModel.LocationModel;
import com.evrerex.kinglocker.retrofitModel.LoginModel;
import com.evrerex.kinglocker.retrofitModel.ProfileModel;
import com.evrerex.kinglocker.retrofitModel.RegisterDeviceModel;
import com.evrerex.kinglocker.retrofitModel.SignInModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("api/agent/login")
    Call<LoginModel> userLogin(@Body JsonObject jsonObject);
    /**
     * The trailing slash is part of the path, so agent 7 requests
     * api/agent/all_counts/?agent_id=7.
     */
    @GET("api/agent/all_counts/")
    Call<GetDashboardCountModel> getCounts(@Query("agent_id") int AgentId);

    /**
     * Both values go in the query string; Retrofit leaves out a query parameter whose value is
     * null, so a null status sends only agent_id.
     */
    @GET("api/agent/get_loans_by_agent")
    Call<GetLoansModel> getLoanList(@Query("agent_id") int agentId, @Query("status") String status);

    /**
     * Filters by device id rather than agent id, yet parses into the same GetLoansModel as the
     * per-agent list.
     */
    @GET("api/agent/get_loans")
    Call<GetLoansModel> getLoanData(@Query("device_id") int deviceId);

    @GET("api/agent/pending_device_by_agent")
    Call<GetLoansModel> getPendingDevices(@Query("agent_id") int agentId);

    @GET("api/agent/remove_device_by_agent")
    Call<GetLoansModel> getRemoveDevices(@Query("agent_id") int agentId);

    @POST("api/agent/new_add_profile")
    Call<ProfileModel> addProfile(@Body JsonObject jsonObject);

    @GET("api/utils/get_videos")
    Call<GetInstallationVideoModel> getInstallationVideo();

    @GET("api/distributor/agent_by_id/{id}")
    Call<GetProfileModel> getProfile(@Path("id") int id);

    @GET("api/device/contact/{id}")
    Call<ContactNumberModel> getContactNumber(@Path("id") int id);

    @POST("api/loan/add_loan_details")
    Call<RegisterDeviceModel> registerLoan(@Body JsonObject jsonObject);

    /**
     * The id is a String here, unlike the int ids elsewhere, and is URL-encoded into the path; the
     * JsonObject becomes the PUT body.
     */
    @PUT("api/loan/update/{id}")
    Call<RegisterDeviceModel> updateLoan(@Path("id") String id, @Body JsonObject jsonObject);

    @POST("api/device/add_device_only")
    Call<RegisterDeviceModel> registerDevice(@Body JsonObject jsonObject);

    /**
     * Deleting, marking pending and removing a device share the DeleteUserModel reply type, each
     * with its own endpoint.
     */
    @POST("api/device/delete_device")
    Call<DeleteUserModel> delete_user(@Body JsonObject jsonObject);

    @POST("api/device/pending_device")
    Call<DeleteUserModel> pending_user(@Body JsonObject jsonObject);

    @POST("api/device/remove_device")
    Call<DeleteUserModel> remove_user(@Body JsonObject jsonObject);

    @POST("api/agent/agent_signup")
    Call<SignInModel> proceedSignUp(@Body JsonObject jsonObject);

    @POST("api/agent/upload_signature")
    Call<DeleteUserModel> uploadSignature(@Body JsonObject jsonObject);

    @POST("api/send-notification")
    Call<LoginModel> deviceLockOrUnlock(@Body JsonObject jsonObject);

    /**
     * Combines a device id in the path with a JSON body, so both must be supplied.
     */
    @POST("api/device/toggle-status/{id}")
    Call<CommonResponseModel> toggleStatus(@Path("id") int deviceId, @Body JsonObject jsonObject);

    @POST("api/loan/pay-emi")
    Call<DeleteUserModel> updateEmiStatus(@Body JsonObject jsonObject);

    @GET("api/device/location/{id}")
    Call<LocationModel> getLocation(@Path("id") int deviceId);

    /**
     * Each iPhone endpoint takes a JSON body, so even device lists and details are fetched with
     * POST.
     */
    @POST("api/iphone/dealer-devices")
    Call<IPhoneListModel> getIPhoneDeviceList(@Body JsonObject jsonObject);

    @POST("api/iphone/register-device")
    Call<RegisterDeviceModel> registerIPhoneDevice(@Body JsonObject jsonObject);

    @POST("api/iphone/device-details")
    Call<IPhoneDeviceModel> getDeviceDetails(@Body JsonObject jsonObject);

    @POST("api/iphone/apple-device-action")
    Call<LoginModel> iphoneCommands(@Body JsonObject jsonObject);

}
