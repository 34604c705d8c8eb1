package ifs.ra;

import android.content.Context;
import android.content.SharedPreferences;
import ifs.polls.utils.Utils;
import ifs.ra.obj.Notification;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide static cache of account, user and feature settings, each mirrored in preferences
 * from Utils.new_EncryptedSharedPreferences. Every setter opens a fresh editor, writes its key,
 * calls commit() (which blocks until the write finishes) and only then updates the static field,
 * so the field changes after the stored copy does.
 */
public class Globals {

    //Local
    private static int vDMS = 0;
    private static String vAccount = "";
    private static String vUser = "";
    private static String vUserID = "";
    private static String vUserMail = "";
    private static String vUserPassword = "";
    private static String vUserNombreCompleto = "";
    private static String vHost = "";
    private static String vValidation_key = "";
    /**
     * The euro sign is the in-memory currency until setvCurrency runs; the other fields start at
     * 0, an empty string or the language default.
     */
    private static String vCurrency = "\u20ac";
    private static String vAmazonId = "";
    private static String vAmazonSecret = "";
    private static String vAmazonBucket = "";
    private static int vStock = 0;
    /**
     * Starts at 1, unlike the other int flags, which start at 0.
     */
    private static int vVerOfertas = 1;
    private static Double vIva;
    private static int vFer;
    private static int vPrint;
    private static Double vLabourTax;
    private static Double vLabourTaxLimit;
    private static Double vLabourTaxMin;
    private static int vSecFuelTank;
    private static int vTyresWinter;
    private static int vTyresSand;
    private static int vTyresMud;
    private static int vRequiredId;
    private static int vSecSpareTyre;
    private static int vUnitsSystem;
    private static int vRole;
    private static int vws_bastidor;
    private static long vCompanyId;
    private static String vDeviceToken;
    private static Set<String> vNotifications;
    private static int vGT;
    private static int vMP;
    private static String vLocale;
    private static String vCountry;
    private static int vEditableKitPrice;
    private static int vMandatorySigature;
    private static int vCommercialNotifications;
    private static int vShowAllSchedules;
    private static int vDiscount;
    private static int vMaxDiscount;
    private static int vDemo;
    private static int vDAT;
    private static int vGDPR;
    private static int vTestDriver;
    private static String vUserColor;
    private static String vUserTextColor;
    private static String vUserSecondaryColor;
    private static String vUserLogo;
    private static String vColor;
    private static String vSecondaryColor;
    private static short vValidateAction;

    //Server

    public static String formatServerGetPdf(String guid) {
        // The key and guid are inserted as given. For guid "abc" the path is
        // "/wsaux/Service.svc/GetPDF?validation_key=" + key + "&guid=abc", which formatServerUrl
        // then turns into the returned string.
        String vUrl = "/wsaux/Service.svc/GetPDF?validation_key=" + getvValidation_key() + "&guid=" + guid;
        return formatServerUrl(vUrl);
    }

    /**
     * Null and empty input both store "" under "host"; the field takes the argument as given.
     */
    public static void setvHostBD(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("host", value);
        } else {
            pref_edit.putString("host", "");
        }

        // The result of commit() is ignored, so a failed write still updates the field below.
        pref_edit.commit();
        vHost = value;
    }

    /**
     * This key is also written by setAccountData and setUserData; whichever call runs last decides
     * the stored value.
     */
    public static void setvValidation_key(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("validation_key", value);
        } else {
            pref_edit.putString("validation_key", "");
        }

        pref_edit.commit();
        vValidation_key = value;
    }

    public static void setvDMS(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("dms", value);
        pref_edit.commit();
        vDMS = value;
    }

    /**
     * Null or empty input stores the euro sign under "currency" rather than "".
     */
    public static void setvCurrency(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("currency", value);
        } else {
            pref_edit.putString("currency", "€");
        }

        pref_edit.commit();
        vCurrency = value;
    }

    /**
     * Null and empty input both store "", so a later read cannot tell a cleared value from one
     * never set.
     */
    public static void setvUserPassword(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("user_password", value);
        } else {
            pref_edit.putString("user_password", "");
        }

        pref_edit.commit();
        vUserPassword = value;
    }

    public static void setvUserMail(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("user_mail", value);
        } else {
            pref_edit.putString("user_mail", "");
        }

        pref_edit.commit();
        vUserMail = value;
    }

    public static void setvUserNombreCompleto(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("user_nombrecompleto", value);
        } else {
            pref_edit.putString("user_nombrecompleto", "");
        }

        pref_edit.commit();
        vUserNombreCompleto = value;
    }

    /**
     * Both keys go into one editor and one commit, so the stored account and key change together.
     * Values are passed to putString as given, with no empty-string fallback.
     */
    public static void setAccountData(Context context, String account, String validation_key) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("account", account);
        pref_edit.putString("validation_key", validation_key);
        pref_edit.commit();

        vAccount = account;
        vValidation_key = validation_key;
    }

    /**
     * All five keys are written in one commit so the stored user, account, host and key stay
     * consistent with each other. "account" and "validation_key" are shared with setAccountData.
     */
    public static void setUserData(Context context, String user_id, String user, String account, String host, String validation_key) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("user_id", user_id);
        pref_edit.putString("user", user);
        pref_edit.putString("account", account);
        pref_edit.putString("host", host);
        pref_edit.putString("validation_key", validation_key);
        pref_edit.commit();

        vUserID = user_id;
        vUser = user;
        vAccount = account;
        vHost = host;
        vValidation_key = validation_key;
    }

    public static void setvAmazonId(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("amazonbucket", value);
        pref_edit.commit();
        vAmazonId = value;
    }

    public static void setvAmazonSecret(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("amazon_secret", value);
        pref_edit.commit();
        vAmazonSecret = value;
    }

    public static void setvAmazonBucket(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("amazonbucket", value);
        pref_edit.commit();
        vAmazonBucket = value;
    }

    public static void setvStock(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("stock", value);
        pref_edit.commit();
        vStock = value;
    }

    public static void setvVerOfertas(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("ver_ofertas", value);
        pref_edit.commit();
        vVerOfertas = value;
    }

    public static void setvWsBastidor(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("ws_bastidor", value);
        pref_edit.commit();
        vws_bastidor = value;
    }

    public static void setvCompanyId(Context context, long value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putLong("company_id", value);
        pref_edit.commit();
        vCompanyId = value;
    }

    /**
     * SharedPreferences has no double setter, so the value is stored as its string form, for
     * example 21.0 becomes "21.0". It must not be null because toString() is called on it.
     */
    public static void setvIva(Context context, Double value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("iva", value.toString());
        pref_edit.commit();
        vIva = value;
    }

    /**
     * Null or empty input stores "es_ES" under "locale".
     */
    public static void setvLocale(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("locale", value);
        } else {
            pref_edit.putString("locale", "es_ES");
        }

        pref_edit.commit();
        vLocale = value;
    }

    /**
     * Stored as given, with no fallback for null or empty input.
     */
    public static void setvCountry(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("country", value);
        pref_edit.commit();
        vCountry = value;
    }

    public static void setvFer(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("fer", value);
        pref_edit.commit();
        vFer = value;
    }

    public static void setvPrint(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("print", value);
        pref_edit.commit();
        vPrint = value;
    }

    /**
     * Stored as a string for the same reason as setvIva, and it must not be null.
     */
    public static void setvLabourTax(Context context, Double value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("labour_tax", value.toString());
        pref_edit.commit();
        vLabourTax = value;
    }

    /**
     * Stored as a string, and it must not be null.
     */
    public static void setvLabourTaxLimit(Context context, Double value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("labour_tax_limit", value.toString());
        pref_edit.commit();
        vLabourTaxLimit = value;
    }

    /**
     * Stored as a string, and it must not be null.
     */
    public static void setvLabourTaxMin(Context context, Double value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("labour_tax_min", value.toString());
        pref_edit.commit();
        vLabourTaxMin = value;
    }

    public static void setvSecFuelTank(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("sec_fuel_tank", value);
        pref_edit.commit();
        vSecFuelTank = value;
    }

    public static void setvTyresWinter(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("tyres_winter", value);
        pref_edit.commit();
        vTyresWinter = value;
    }

    public static void setvTyresSand(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("tyres_sand", value);
        pref_edit.commit();
        vTyresSand = value;
    }

    public static void setvTyresMud(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("tyres_mud", value);
        pref_edit.commit();
        vTyresMud = value;
    }

    public static void setvRequiredId(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("required_id", value);
        pref_edit.commit();
        vRequiredId = value;
    }

    public static void setvSecSpareTyre(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("sec_spare_tyre", value);
        pref_edit.commit();
        vSecSpareTyre = value;
    }

    public static void setvUnitsSystem(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("units_system", value);
        pref_edit.commit();
        vUnitsSystem = value;
    }

    public static void setvRole(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("role", value);
        pref_edit.commit();
        vRole = value;
    }

    public static void setvGT(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("gtestimate", value);
        pref_edit.commit();
        vGT = value;
    }

    public static void setvMP(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("mecaplanning", value);
        pref_edit.commit();
        vMP = value;
    }

    public static void setvEditableKitPrice(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("editable_kit_price", value);
        pref_edit.commit();
        vEditableKitPrice = value;
    }

    public static void setvMandatorySignature(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("mandatory_signature", value);
        pref_edit.commit();
        vMandatorySigature = value;
    }

    public static void setvCommercialNotifications(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("commercial_notifications", value);
        pref_edit.commit();
        vCommercialNotifications = value;
    }

    public static void setvShowAllSchedules(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("show_all", value);
        pref_edit.commit();
        vShowAllSchedules = value;
    }

    public static void setvDiscount(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("discount", value);
        pref_edit.commit();
        vDiscount = value;
    }

    public static void setvMaxDiscount(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("max_discount", value);
        pref_edit.commit();
        vMaxDiscount = value;
    }

    public static void setvDemo(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("demo", value);
        pref_edit.commit();
        vDemo = value;
    }

    /**
     * Only the ids are stored, as strings in a set, so duplicate ids collapse: ids 5, 5 and 7 give
     * {"5", "7"}. An empty list stores an empty set. The list and each getId() result must not be
     * null.
     */
    public static void setvNotifications(Context context, ArrayList<Notification> value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        Set<String> setNotifications = new HashSet<>();
        for (int i = 0; i < value.size(); i++) {
            setNotifications.add(value.get(i).getId().toString());
        }
        pref_edit.putStringSet("notifications", setNotifications);
        pref_edit.commit();
        // The field points at the same set object that was passed to putStringSet.
        vNotifications = setNotifications;
    }

    /**
     * An empty cached value counts as not loaded, so each call reads the "user_color" key again
     * until a non-empty value is cached. The value is then kept until setvUserColor replaces it.
     */
    public static String getvUserColor(Context context) {
        if (vUserColor.compareTo("") == 0) {
            SharedPreferences pref = Utils.new_EncryptedSharedPreferences(context);
            vUserColor = pref.getString("user_color", "");
        }

        return vUserColor;
    }

    public static void setvUserColor(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("user_color", value);
        } else {
            pref_edit.putString("user_color", "");
        }

        pref_edit.commit();
        vUserColor = value;
    }

    /**
     * Loads lazily like getvUserColor, from the "user_text_color" key.
     */
    public static String getvUserTextcolor(Context context) {
        if (vUserTextColor.compareTo("") == 0) {
            SharedPreferences pref = Utils.new_EncryptedSharedPreferences(context);
            vUserTextColor = pref.getString("user_text_color", "");
        }

        return vUserTextColor;
    }

    public static void setvUserTextColor(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("user_text_color", value);
        } else {
            pref_edit.putString("user_text_color", "");
        }

        pref_edit.commit();
        vUserTextColor = value;
    }

    /**
     * Loads lazily like getvUserColor, from the "user_secondary_color" key.
     */
    public static String getvUserSecondaryColor(Context context) {
        if (vUserSecondaryColor.compareTo("") == 0) {
            SharedPreferences pref = Utils.new_EncryptedSharedPreferences(context);
            vUserSecondaryColor = pref.getString("user_secondary_color", "");
        }

        return vUserSecondaryColor;
    }

    public static void setvUserSecondaryColor(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("user_secondary_color", value);
        } else {
            pref_edit.putString("user_secondary_color", "");
        }

        pref_edit.commit();
        vUserSecondaryColor = value;
    }

    /**
     * Loads lazily like getvUserColor, from the "color" key.
     */
    public static String getvColor(Context context) {
        if (vColor.compareTo("") == 0) {
            SharedPreferences pref = Utils.new_EncryptedSharedPreferences(context);
            vColor = pref.getString("color", "");
        }

        return vColor;
    }

    public static void setvColor(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("color", value);
        } else {
            pref_edit.putString("color", "");
        }

        pref_edit.commit();
        vColor = value;
    }

    /**
     * Loads lazily like getvUserColor, from the "secondary_color" key.
     */
    public static String getvSecondaryColor(Context context) {
        if (vSecondaryColor.compareTo("") == 0) {
            SharedPreferences pref = Utils.new_EncryptedSharedPreferences(context);
            vSecondaryColor = pref.getString("secondary_color", "");
        }

        return vSecondaryColor;
    }

    public static void setvSecondaryColor(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("secondary_color", value);
        } else {
            pref_edit.putString("secondary_color", "");
        }

        pref_edit.commit();
        vSecondaryColor = value;
    }

    /**
     * Loads lazily like getvUserColor, from the "user_logo" key.
     */
    public static String getvUserLogo(Context context) {
        if (vUserLogo.compareTo("") == 0) {
            SharedPreferences pref = Utils.new_EncryptedSharedPreferences(context);
            vUserLogo = pref.getString("user_logo", "");
        }

        return vUserLogo;
    }

    public static void setvUserLogo(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        if (value != null && !value.isEmpty()) {
            pref_edit.putString("user_logo", value);
        } else {
            pref_edit.putString("user_logo", "");
        }

        pref_edit.commit();
        vUserLogo = value;
    }

    /**
     * Stored as given, with no fallback for null or empty input.
     */
    public static void setvDeviceToken(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("device_token", value);
        pref_edit.commit();
        vDeviceToken = value;
    }

    public static void setvDAT(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("dat_iberica", value);
        pref_edit.commit();
        vDAT = value;
    }

    public static void setvGDPR(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("gdpr", value);
        pref_edit.commit();
        vGDPR = value;
    }

    public static void setvTestDriver(Context context, int value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("test_driver", value);
        pref_edit.commit();
        vTestDriver = value;
    }

    /**
     * The short is widened to an int for putInt, so readers of "validate_action" must use getInt.
     */
    public static void setvValidateAction(Context context, short value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("validate_action", value);
        pref_edit.commit();
        vValidateAction = value;
    }
}
