package com.quavilor.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks for e-mail addresses and phone numbers typed by the user.
 */
public class Validator {

    /** A phone number with its country code, digits only (10 to 15 digits, as in E.164). */
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\d{10,15}");

    public static boolean emailValidate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean phoneNumberValidate(String phoneNumber) {
        return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches();
    }
}
