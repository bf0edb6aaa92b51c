/*
 * Accepts a 1, then a digit 3 to 9, then nine digits, e.g. 13800000001 passes and 12800000001
 * fails.
 */
package com.home.softoutfit.util;

public class ValidateUtils {

    // 11-digit mainland mobile number
    public static boolean validatePhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
