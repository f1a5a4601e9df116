package com.evrerex.kinglocker.utils;

/**
 * Checks on values the agent types or scans.
 */
public class AppUtil {

    /**
     * True for exactly 15 digits whose Luhn sum is a multiple of 10, as every IMEI's is, for
     * example "490154203237518". Blanks, letters and other lengths are refused.
     */
    public static boolean validateImei(String imei) {
        if (imei == null || !imei.matches("[0-9]{15}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int digit = imei.charAt(14 - i) - '0';
            // Every second digit from the right (the check digit being first) is doubled.
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
