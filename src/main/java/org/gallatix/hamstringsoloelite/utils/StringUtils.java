/*
 * Small text helpers for the UI: empty and validity checks for input, plural wording, a bold "key:
 * value" span and fixed-decimal number formatting with a '.' separator. `validateValue` checks a
 * new weight row against an existing configuration table ordered by weight. It returns an error
 * message or null when the row fits.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Patterns;

import java.util.List;
import java.util.Locale;

import org.gallatix.hamstringsoloelite.db.ConfigurationValue;

public class StringUtils {


    public static boolean isEmpty(String string) {
        // True for null or a zero-length string; whitespace-only text counts as non-empty.
        return (string == null || string.length() <= 0);
    }


    public static final boolean isInValidEmail(CharSequence target) {
        // True when the text is empty or does not match Android's email address pattern.
        return TextUtils.isEmpty(target) || !Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    public static final boolean isPasswordInValid(String target) {
        // A password shorter than 6 characters is invalid; `target` must not be null.
        return target.length() < 6;
    }

    public static String getQuantityString(int number, String singularForm) {
        // With singular "rep": 0 gives "No reps", 1 gives "1 rep", 3 gives "3 reps"; negative
        // numbers fall to the default, such as "-2 reps".
        switch (number) {
            case 0:
                return "No " + singularForm + "s";
            case 1:
                return "1 " + singularForm;
            default:
                return number + " " + singularForm + "s";
        }
    }

    public static SpannableString getKeyValueSpan(String key, String value) {
        // The ": " separator is added only if missing, so "Name" and "Name: " both become "Name:
        // value".
        if (!key.endsWith(": ")) {
            key += ": ";
        }
        SpannableString spannable = new SpannableString(key + value);
        // Bold covers the key including ": ", and the inclusive flags let text typed at either
        // edge of that range also turn bold.
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                key.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        return spannable;
    }

    public static String formatDouble(double number) {
        // `Locale.ENGLISH` fixes '.' as the decimal separator whatever the device locale; for
        // example, 3.14159 becomes "3.14".
        return String.format(Locale.ENGLISH, "%.2f", number);
    }

    public static String format1PDouble(double number) {
        return String.format(Locale.ENGLISH, "%.1f", number);
    }


    /**
     * Returns null when the list is null or empty or when the entry fits, and otherwise a single
     * message. The left side is checked before the right, so only the first failure is reported.
     */
    public static String validateValue(double kgEntered, double leftEntered, double rightEntered, List<ConfigurationValue> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        String msg = null;
        ConfigurationValue firstValue = list.get(0);
        // A weight below the first row needs both raw readings below that row's readings as well.
        if (kgEntered < firstValue.getWeight()) {
            if (!(leftEntered < firstValue.getRawLeft())) {
                msg = "The value you enter for the left must be higher than the previous column and lower than the next column in the configuration table";
            } else if (!(rightEntered < firstValue.getRawRight())) {
                msg = "The value you enter for the right must be higher than the previous column and lower than the next column in the configuration table";
            }
        } else {
            // A weight above the last row needs both raw readings above that row's readings.
            ConfigurationValue lastValue = list.get(list.size() - 1);
            if (kgEntered > lastValue.getWeight()) {
                if (!(leftEntered > lastValue.getRawLeft())) {
                    msg = "The value you enter for the left must be higher than the previous column and lower than the next column in the configuration table";
                } else if (!(rightEntered > lastValue.getRawRight())) {
                    msg = "The value you enter for the right must be higher than the previous column and lower than the next column in the configuration table";
                }
            } else if (list.size() == 1) {
                // Neither below nor above the only row: kg equals its weight.
                msg = "The value you enter for kg is already exists";
            } else {

                // This searches adjacent pairs for the gap that holds the weight. For example,
                // rows 10 kg (100/110) and 20 kg (200/210) accept 15 kg with left 150 and right
                // 150, since 100 < 150 < 200 and 110 < 150 < 210.
                for (int i = 0; i < list.size() - 1; i++) {
                    ConfigurationValue value1 = list.get(i);
                    ConfigurationValue value2 = list.get(i + 1);
                    if (value1.getWeight() == kgEntered || value2.getWeight() == kgEntered) {
                        msg = "The value you enter for kg is already exists";
                        break;
                    }
                    // Equal weights were rejected just above, so only a weight strictly between
                    // two rows reaches the raw-value checks, and the first such pair decides the
                    // result.
                    if (value1.getWeight() < kgEntered && kgEntered < value2.getWeight()) {
                        //1. Check left value
                        if (value1.getRawLeft() < leftEntered && leftEntered < value2.getRawLeft()) {
                            if (value1.getRawRight() < rightEntered && rightEntered < value2.getRawRight()) {
                                break;
                            } else {
                                msg = "The value you enter for the right must be higher than the previous column and lower than the next column in the configuration table";
                                break;
                            }
                        } else {
                            msg = "The value you enter for the left must be higher than the previous column and lower than the next column in the configuration table";
                            break;
                        }
                    }
                }
            }
        }
        return msg;
    }
}
