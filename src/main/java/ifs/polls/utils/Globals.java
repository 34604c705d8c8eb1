/*
 * Keeps the app's session values (host, account, user ID, validation key, language) in static
 * fields and mirrors them into the encrypted preferences returned by
 * Utils.new_EncryptedSharedPreferences. Each setter writes its value under its PREF_ key, commits,
 * and then updates the field, so the getters read memory only. init restores the host and account,
 * and vLanguagePrefs restores the language only when it is still empty. In the shown code the user
 * ID and validation key reach memory only through their setters.
 */
package ifs.polls.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Globals {

    public static final int CODE_SPEAK = 28;

    private static String host = "";
    private static String account = "";
    private static String userID = "";
    private static String validation_key = "";
    private static String vLanguage = "";
    public static final String PREF_HOST = "host";
    public static final String PREF_ACCOUNT = "account";
    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_VALIDATION_KEY = "validation_key";
    public static final String PREF_LANGUAGE = "language";
    private static String hostDefault = "";

    public static boolean isLoginOut = false;

    public static final String INVALID_VALIDATION_KEY_ERROR = "00001_INVALID_VALIDATION_KEY";

    /**
     * Null or empty input is stored as "", but the field takes the argument unchanged. For
     * example, after setvUserID(ctx, null) the preference holds "" while getUserID returns null.
     * The three setters below follow the same pattern.
     */
    public static void setvUserID(Context mContext, String value) {
        SharedPreferences.Editor prefs =  Utils.new_EncryptedSharedPreferences(mContext).edit();
        if (value != null && !value.isEmpty()) {
            prefs.putString(PREF_USER_ID, value);
        } else {
            prefs.putString(PREF_USER_ID, "");
        }
        // commit writes synchronously, so the value is on disk before the field changes and before
        // the method returns.
        prefs.commit();

        userID = value;
    }

    public static void setvValidationKey(Context mContext, String value) {
        SharedPreferences.Editor prefs =  Utils.new_EncryptedSharedPreferences(mContext).edit();
        if (value != null && !value.isEmpty()) {
            prefs.putString(PREF_VALIDATION_KEY, value);
        } else {
            prefs.putString(PREF_VALIDATION_KEY, "");
        }
        prefs.commit();

        validation_key = value;
    }

    public static void setHost(Context mContext, String value) {
        SharedPreferences.Editor prefs =  Utils.new_EncryptedSharedPreferences(mContext).edit();
        if (value != null && !value.isEmpty()) {
            prefs.putString(PREF_HOST, value);
        } else {
            prefs.putString(PREF_HOST, "");
        }
        prefs.commit();

        host = value;
    }

    public static void setvLanguage(Context mContext, String value) {
        SharedPreferences.Editor prefs =  Utils.new_EncryptedSharedPreferences(mContext).edit();
        if (value != null && !value.isEmpty()) {
            prefs.putString(PREF_LANGUAGE, value);
        } else {
            prefs.putString(PREF_LANGUAGE, "");
        }
        prefs.commit();

        vLanguage = value;
    }

    public static void init(Context mContext) {
        SharedPreferences prefs = Utils.new_EncryptedSharedPreferences(mContext);
        // A missing key falls back to hostDefault for the host and to the current in-memory value
        // for the account.
        host = prefs.getString(PREF_HOST, hostDefault);
        account = prefs.getString(PREF_ACCOUNT, account);
    }

    /**
     * Reads the stored language only while the field is empty, so a value already set by
     * setvLanguage is never overwritten. Until this or setvLanguage runs, getvLanguage returns ""
     * and Utils.isRTL returns false.
     */
    public static void vLanguagePrefs(Context mContext) {
        if(vLanguage.compareTo("") == 0) {
            SharedPreferences prefs =  Utils.new_EncryptedSharedPreferences(mContext);
            vLanguage = prefs.getString(PREF_LANGUAGE, "");
        }
    }

    public static String getHost() {
        return host;
    }

    public static String getAccount() {
        return account;
    }

    public static String getUserID() {
        return userID;
    }

    public static String getValidationKey() {
        return validation_key;
    }

    public static String getvLanguage() {
        return vLanguage;
    }

    //Accessors
    public static String getHostDefault() {
        return hostDefault;
    }
}
