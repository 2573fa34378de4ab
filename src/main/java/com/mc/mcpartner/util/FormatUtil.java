/*
 * Input validators that return true when the text fails: a mobile-number pattern, text made only
 * of CJK ideographs and the middle dot, and an 18-character ID with a checksum.
 */
package com.mc.mcpartner.util;

public class FormatUtil {

    public static boolean isNotPhone(String text) {
        return text == null || !text.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isNotChinese(String text) {
        return text == null || !text.matches("^[\\u4e00-\\u9fa5·]+$");
    }

    public static boolean isNotIdCard(String text) {
        // Shape first: 17 digits followed by a digit or X; null fails here.
        if (text == null || !text.matches("^\\d{17}[\\dXx]$")) {
            return true;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (text.charAt(i) - '0') * weights[i];
        }
        // The weighted digit sum mod 11 indexes the check string; a remainder of 2, for example,
        // selects 'X', which is compared with the upper-cased last character.
        return "10X98765432".charAt(sum % 11) != Character.toUpperCase(text.charAt(17));
    }
}
