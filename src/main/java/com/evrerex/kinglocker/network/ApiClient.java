package com.evrerex.kinglocker.network;

import android.content.Context;

import androidx.core.content.ContextCompat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit used by every screen: the shop server's base URL, Gson for the bodies, and
 * callbacks delivered on the main thread so they can touch views and show dialogs.
 */
public class ApiClient {

    /**
     * Every path in ApiInterface is relative to this URL, so it must end with a slash.
     */
    private static final String BASE_URL = "http://localhost:8080/";

    private static ApiClient instance;

    private final Context context;
    private Retrofit retrofit;

    private ApiClient(Context context) {
        this.context = context;
    }

    /**
     * One client is kept per application context.
     */
    public static synchronized ApiClient getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new ApiClient(appContext);
        }
        return instance;
    }

    public synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .build();
        }
        return retrofit;
    }
}
