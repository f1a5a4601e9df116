package com.evrerex.kinglocker.sharedprefrence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in agent in the app's private preferences. Nothing here checks that an agent
 * was saved: before a login getUserId returns 0 and getUsername returns null.
 */
public class SharedPrefManager {

    private static final String PREF_NAME = "agent";
    private static final String KEY_NAME = "name";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_SHOP = "shop";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_CITY = "city";
    private static final String KEY_STATE = "state";
    private static final String KEY_PIN_CODE = "pinCode";

    private final SharedPreferences preferences;

    private SharedPrefManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences are cached by the framework, so a fresh manager per call is cheap.
     */
    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    /**
     * The parameter order is the one LoginActivity passes: id comes fourth, between shop and email.
     */
    public void saveUserId(String name, String mobile, String shop, int id, String email, String address,
                           String city, String state, String pinCode) {
        preferences.edit()
                .putString(KEY_NAME, name)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_SHOP, shop)
                .putInt(KEY_USER_ID, id)
                .putString(KEY_EMAIL, email)
                .putString(KEY_ADDRESS, address)
                .putString(KEY_CITY, city)
                .putString(KEY_STATE, state)
                .putString(KEY_PIN_CODE, pinCode)
                .apply();
    }

    public int getUserId() {
        return preferences.getInt(KEY_USER_ID, 0);
    }

    public String getUsername() {
        return preferences.getString(KEY_NAME, null);
    }
}
