/*
 * Validates an 18-character ID number by its format, its embedded birth date and its weighted
 * check character.
 */
package com.belleria.faceu.sdk.common.tool;

/** Checks an 18-digit resident ID number: digits, a real birth date and the ISO 7064 check digit. */
public class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECKS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValidIdCardNo(String idNo) {
        // Seventeen digits, then a digit or X in either case; null fails here.
        if (idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // Characters 6 to 13 hold the birth date as YYYYMMDD.
        int year = Integer.parseInt(idNo.substring(6, 10));
        int month = Integer.parseInt(idNo.substring(10, 12));
        int day = Integer.parseInt(idNo.substring(12, 14));
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        int maxDay = month == 2 ? (leap ? 29 : 28)
                : (month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31;
        // An invalid month gets maxDay 31 above and is rejected only by this test.
        if (month < 1 || month > 12 || day < 1 || day > maxDay) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is weighted and the sum mod 11 picks the expected last
        // character; a remainder of 2 requires X.
        return Character.toUpperCase(idNo.charAt(17)) == CHECKS[sum % 11];
    }
}
