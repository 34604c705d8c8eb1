package ifs.ra;

import android.content.Context;
import android.content.SharedPreferences;

import ifs.ra.db.DB_Recep;
import ifs.ra.obj.TyreTreadDepth;
import java.util.ArrayList;

/**
 * Global settings cached in memory and persisted in encrypted shared preferences.
 */
public class Globals {
    /**
     * Scanned by loadTyreTreadDepths. When null, the scan is skipped.
     */
    private static ArrayList<TyreTreadDepth> vTyreTreadDepths;

    /**
     * Compared by isGb, isParaguay and isPanama. Left as "", none of them match.
     */
    public static String country = "";

    /**
     * Used by init only when no host has been stored.
     */
    public static String vHostDefault = "https://ws1.reception.example";

    private static String vAccount = "";
    private static String vUser = "";
    private static String vHost = "";

    private static int vTracking;
    private static int vPPS;
    private static int vPlanning;
    private static String vSlotDuration;
    private static Integer vStartTime;
    private static Integer vEndTime;
    private static short vCapitalLetters;
    private static short vActionBase;
    private static short vWarehouseRequests;
    private static int vRenreriaSignature;
    private static int vGdprApiType;
    private static int vSectionType;
    private static int vBranchLogo;
    private static int vRentacar;
    private static String vDms_type;
    private static short vBlockWorkfileDone;
    private static int vShowAllReparations;
    private static long vStartDayDiff;
    private static long vEndDayDiff;
    private static int vSearchOnlyStartDate;
    private static int vFistTimeLogin;
    private static short vExtensionFromScratch;
    private static long vExtensionWorkfileId;
    private static short vDiscounts;
    private static short vUserIncentive;
    private static short vPaymentProvider;
    private static short vReplacementVehicle;
    private static short vShowAllReparationsVisibility;
    private static short vOrGenerator;
    private static int vRwil_brand_ocw_credentials;
    private static short vCapital_letters_code;

    /**
     * Filled by loadTyreTreadDepths: the unsuffixed group comes from tyre type 0, Hivern from 1,
     * Sand from 2 and Mud from 3.
     */
    public static double rodesOrangeMin;
    public static double rodesGreenMin;
    public static double rodesRedAvg;
    public static double rodesOrangeAvg;
    public static double rodesGreenAvg;
    public static double rodesOrangeMinHivern;
    public static double rodesGreenMinHivern;
    public static double rodesRedAvgHivern;
    public static double rodesOrangeAvgHivern;
    public static double rodesGreenAvgHivern;
    public static double rodesOrangeMinSand;
    public static double rodesGreenMinSand;
    public static double rodesRedAvgSand;
    public static double rodesOrangeAvgSand;
    public static double rodesGreenAvgSand;
    public static double rodesOrangeMinMud;
    public static double rodesGreenMinMud;
    public static double rodesRedAvgMud;
    public static double rodesOrangeAvgMud;
    public static double rodesGreenAvgMud;

    public static String vFirebaseNotificationToken;

    public static void setvPPS(Context context, int pps) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("pps", pps);
        // commit writes to storage synchronously before the cached field changes. Every setter in
        // this class uses the same order.
        editor.commit();
        vPPS = pps;
    }


    public static void setvPlanning(Context context, int planning) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("planning", planning);
        editor.commit();
        vPlanning = planning;
    }

    public static void setvTracking(Context context, int tracking) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tracking", tracking);
        editor.commit();
        vTracking = tracking;
    }

    public static void setvSlotDuration(Context context, String slot_duration) {
        // Stores a blank value when no duration is given.
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (slot_duration == null || slot_duration.isEmpty())
            editor.putString("slot_duration", "");
        else
            editor.putString("slot_duration", slot_duration);
        editor.commit();
        vSlotDuration = slot_duration;
    }
    public static String getvSlotDuration(Context context) {
        // An empty cached string means not loaded, so a blank duration in storage is reread on
        // each call.
        if (vSlotDuration.compareTo("")==0){
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vSlotDuration = preferences.getString("slot_duration", "");
        }
        return vSlotDuration;
    }


    public static void setvStartTime(Context context, Integer start_time) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // A null start time removes the key instead of writing a value, which lets getvStartTime
        // return null again later.
        if (start_time != null)
            editor.putInt("start_time", start_time);
        else
            editor.remove("start_time");
        editor.commit();
        vStartTime = start_time;
    }
    public static Integer getvStartTime(Context context) {
        // Loads the start time from storage when it is not cached yet.
        if (vStartTime == null) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            // The contains check keeps the cache null when no start time is stored, so callers get
            // null rather than 0. The 0 default passed to getInt is never used.
            if (preferences.contains("start_time"))
                vStartTime = preferences.getInt("start_time",0);
        }
        return vStartTime;
    }


    public static void setvEndTime(Context context, Integer end_time) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // A null end time removes the key, so getvEndTime returns null until a new value is set.
        if (end_time != null)
            editor.putInt("end_time", end_time);
        else
            editor.remove("end_time");
        editor.commit();
        vEndTime = end_time;
    }
    public static Integer getvEndTime(Context context) {
        // Loads the end time from storage when it is not cached yet.
        if (vEndTime == null) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            // Without the key the cache stays null and the 0 default is never used.
            if (preferences.contains("end_time"))
                vEndTime = preferences.getInt("end_time",0);
        }
        return vEndTime;
    }

    public static void setvCapitalLetters(Context context, short capital) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The short is widened to int because SharedPreferences has no short type.
        editor.putInt("capital_letters", capital);
        editor.commit();
        vCapitalLetters = capital;
    }

    public static void setvActionBase(Context context, short tag_action_base) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("action_base", tag_action_base);
        editor.commit();
        vActionBase = tag_action_base;
    }

    public static void setvWarehouseRequests(Context context, short _warehouse_requests) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("warehouse_requests", _warehouse_requests);
        editor.commit();
        vWarehouseRequests = _warehouse_requests;
    }

    public static void setvRenreriaSignature(Context context, int renreria_signature) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("renreria_signature", renreria_signature);
        editor.commit();
        vRenreriaSignature = renreria_signature;
    }


    public static void setvGdprApiType(Context context, int gdpr_api_type) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gdpr_api_type", gdpr_api_type);
        editor.commit();
        vGdprApiType = gdpr_api_type;
    }

    public static void setvSectionType(Context context, int _type) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The key "sections" does not follow the field name. Renaming it would leave values saved
        // under the old key unread.
        editor.putInt("sections", _type);
        editor.commit();
        vSectionType = _type;
    }

    public static void setvBranchLogo(Context context, int branch_logo) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("branch_logo", branch_logo);
        editor.commit();
        vBranchLogo = branch_logo;
    }
    
    public static void setvRentacar(Context context, int rentacar) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("rentacar", rentacar);
        editor.commit();
        vRentacar = rentacar;
    }

    public static void setvDmsType(Context context, String _dms_type) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dms_type", _dms_type);
        editor.commit();
        vDms_type = _dms_type;
    }

    public static void setvBlockWorkfileDone(Context context, short _block_workfile_done) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("block_workfile_done", _block_workfile_done);
        editor.commit();
        vBlockWorkfileDone = _block_workfile_done;
    }

    public static void init(Context context) {
        // Loads host, account and user from encrypted preferences.
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        // Host falls back to vHostDefault when nothing is stored. Account falls back to whatever
        // vAccount already holds, "" on first run. User falls back to "".
        vHost = preferences.getString("host", vHostDefault);
        vAccount = preferences.getString("account", vAccount);
        vUser = preferences.getString("user", "");
    }

    public static void initDB(Context context) {
        // Empties the local database.
        DB_Recep db_recep = new DB_Recep(context);
        // Exceptions are printed and not rethrown, so the caller cannot tell whether the database
        // was emptied.
        try {
            db_recep.abrir();
            db_recep.VaciarBD();
            db_recep.cerrar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadTyreTreadDepths(long chassisId) {
        // Copies the tread depth thresholds of each tyre type for the given vehicle type.
        ResetTyreDepthValues();
        // With a null list only the reset runs.
        if (vTyreTreadDepths != null) {
            int len = vTyreTreadDepths.size();
            for (int i = 0; i < len; i++) {
                TyreTreadDepth entry = vTyreTreadDepths.get(i);
                // Matching entries are applied in list order, so when two entries share a vehicle
                // type and tyre type the later one wins. Tyre types other than 0 to 3 are ignored.
                if (entry.getVehicleTypeId() == chassisId) {
                    if (entry.getType() == 0) {
                        rodesOrangeMin = entry.getOrangeMin();
                        rodesGreenMin = entry.getGreenMin();
                        rodesRedAvg = entry.getRedAvg();
                        rodesOrangeAvg = entry.getOrangeAvg();
                        rodesGreenAvg = entry.getGreenAvg();
                    } else if (entry.getType() == 1) {
                        //Rodes hivern
                        rodesOrangeMinHivern = entry.getOrangeMin();
                        rodesGreenMinHivern = entry.getGreenMin();
                        rodesRedAvgHivern = entry.getRedAvg();
                        rodesOrangeAvgHivern = entry.getOrangeAvg();
                        rodesGreenAvgHivern = entry.getGreenAvg();
                    } else if (entry.getType() == 2) {
                        //Rodes sorra
                        rodesOrangeMinSand = entry.getOrangeMin();
                        rodesGreenMinSand = entry.getGreenMin();
                        rodesRedAvgSand = entry.getRedAvg();
                        rodesOrangeAvgSand = entry.getOrangeAvg();
                        rodesGreenAvgSand = entry.getGreenAvg();
                    } else if (entry.getType() == 3) {
                        //Rodes fang
                        rodesOrangeMinMud = entry.getOrangeMin();
                        rodesGreenMinMud = entry.getGreenMin();
                        rodesRedAvgMud = entry.getRedAvg();
                        rodesOrangeAvgMud = entry.getOrangeAvg();
                        rodesGreenAvgMud = entry.getGreenAvg();
                    }
                }
            }
        }
    }

    public static void setvShowAllReparations(Context context, int options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vShowAllReparations", options);
        editor.commit();
        vShowAllReparations = options;
    }

    /**
     * The field is a primitive int, so the boxed result is never null.
     */
    public static Integer getvShowAllReparations(Context context) {
        if (vShowAllReparations == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vShowAllReparations = preferences.getInt("vShowAllReparations", 0);
        }
        return vShowAllReparations;
    }

    public static void setvStartDayDiff(Context context, long options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("vStartDayDiff", options);
        editor.commit();
        vStartDayDiff = options;
    }

    public static long getvStartDayDiff(Context context) {
        if (vStartDayDiff == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vStartDayDiff = preferences.getLong("vStartDayDiff", 0);
        }
        return vStartDayDiff;
    }

    public static void setvEndDayDiff(Context context, long options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("vEndDayDiff", options);
        editor.commit();
        vEndDayDiff = options;
    }

    /**
     * The field is a primitive long, so the boxed result is never null.
     */
    public static Long getvEndDayDiff(Context context) {
        if (vEndDayDiff == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vEndDayDiff = preferences.getLong("vEndDayDiff", 0);
        }
        return vEndDayDiff;
    }

    public static void setvSearchOnlyStartDate(Context context, int options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vSearchOnlyStartDate", options);
        editor.commit();
        vSearchOnlyStartDate = options;
    }

    public static Integer getvSearchOnlyStartDate(Context context) {
        if (vSearchOnlyStartDate == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vSearchOnlyStartDate = preferences.getInt("vSearchOnlyStartDate", 0);
        }
        return vSearchOnlyStartDate;
    }

    public static void setvFirstTimeLogin(Context context, int type) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored under "vFirstTimeLogin" while the field is vFistTimeLogin. The getter reads the
        // same key, so both must change together.
        editor.putInt("vFirstTimeLogin", type);
        editor.commit();
        vFistTimeLogin = type;
    }

    public static Integer getvFirstTimeLogin(Context context) {
        if (vFistTimeLogin == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vFistTimeLogin = preferences.getInt("vFirstTimeLogin", 0);
        }
        return vFistTimeLogin;
    }

    public static void setvExtensionFromScratch(Context context, short options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vExtensionFromScratch", options);
        editor.commit();
        vExtensionFromScratch = options;
    }
    public static Short getvExtensionFromScratch(Context context) {
        // Zero doubles as "not loaded", so a stored 0 is read back from storage on every call
        // instead of staying cached. The same holds for every getter here that tests its field
        // against 0.
        if (vExtensionFromScratch == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            // SharedPreferences has no short type, so shorts are saved with putInt and rebuilt
            // through their decimal text. For example, 7 becomes "7" and then 7 again. A stored
            // int outside -32768..32767 would make Short.valueOf throw NumberFormatException.
            vExtensionFromScratch = Short.valueOf(String.valueOf(preferences.getInt("vExtensionFromScratch", 0)));
        }
        return vExtensionFromScratch;
    }

    public static void setvExtensionWorkfileId(Context context, long options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("vExtensionWorkfileId", options);
        editor.commit();
        vExtensionWorkfileId = options;
    }
    public static long getvExtensionWorkfileId(Context context) {
        if (vExtensionWorkfileId == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vExtensionWorkfileId = preferences.getLong("vExtensionWorkfileId", 0);
        }
        return vExtensionWorkfileId;
    }

    public static void setvDiscounts(Context context, short options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vDiscounts", options);
        editor.commit();
        vDiscounts = options;
    }
    public static Short getvDiscounts(Context context) {
        if (vDiscounts == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vDiscounts = Short.valueOf(String.valueOf(preferences.getInt("vDiscounts", 0)));
        }
        return vDiscounts;
    }

    public static void setvUserIncentive(Context context, short options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vUserIncentive", options);
        editor.commit();
        vUserIncentive = options;
    }
    public static Short getvUserIncentive(Context context) {
        if (vUserIncentive == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vUserIncentive = Short.valueOf(String.valueOf(preferences.getInt("vUserIncentive", 0)));
        }
        return vUserIncentive;
    }

    public static void setvPaymentProvider(Context context, short options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vPaymentProvider", options);
        editor.commit();
        vPaymentProvider = options;
    }
    public static Short getvPaymentProvider(Context context) {
        if (vPaymentProvider == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vPaymentProvider = Short.valueOf(String.valueOf(preferences.getInt("vPaymentProvider", 0)));
        }
        return vPaymentProvider;
    }

    public static void setvReplacementVehicle(Context context, short options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vReplacementVehicle", options);
        editor.commit();
        vReplacementVehicle = options;
    }
    public static short getvReplacementVehicle(Context context) {
        if (vReplacementVehicle == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            // Unlike the other short getters, the default here is 1, so a device that never stored
            // the key reports 1. A stored 0 is reread from storage on each call.
            vReplacementVehicle = Short.valueOf(String.valueOf(preferences.getInt("vReplacementVehicle", 1)));
        }
        return vReplacementVehicle;
    }

    public static boolean isGb() {
        // Exact, case-sensitive match, so "gb" is false. compareTo is called on country, so
        // country must not be null here.
        return country.compareTo("GB") == 0 ? true : false;
    }

    public static boolean isParaguay() {
        return country.compareTo("PY") == 0 ? true : false;
    }

    public static boolean isPanama() {
        return country.compareTo("PA") == 0 ? true : false;
    }

    public static void setvShowAllReparationsVisibility(Context context, short options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vShowAllReparationsVisibility", options);
        editor.commit();
        vShowAllReparationsVisibility = options;
    }
    public static short getvShowAllReparationsVisibility(Context context) {
        if (vShowAllReparationsVisibility == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vShowAllReparationsVisibility = Short.valueOf(String.valueOf(preferences.getInt("vShowAllReparationsVisibility", 0)));
        }
        return vShowAllReparationsVisibility;
    }

    public static void setvFirebaseNotificationToken(Context context, String options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("vFirebaseNotificationToken", options);
        editor.commit();
        vFirebaseNotificationToken = options;
    }

    public static String getvFirebaseNotificationToken(Context context) {
        // Null and empty both count as not loaded. With nothing stored the result is "" rather
        // than null.
        if (vFirebaseNotificationToken == null || vFirebaseNotificationToken.isEmpty()){
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vFirebaseNotificationToken = preferences.getString("vFirebaseNotificationToken", "");
        }
        return vFirebaseNotificationToken;
    }

    public static void setvOrGenerator(Context context, short options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vOrGenerator", options);
        editor.commit();
        vOrGenerator = options;
    }
    public static short getvOrGenerator(Context context) {
        if (vOrGenerator == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vOrGenerator = Short.valueOf(String.valueOf(preferences.getInt("vOrGenerator", 0)));
        }
        return vOrGenerator;
    }

    public static void setvRwilBrandOCWCredentials(Context context, int brand) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vRwil_brand_ocw_credentials", brand);
        editor.commit();
        vRwil_brand_ocw_credentials = brand;
    }
    public static Integer getvRwilBrandOCWCredentials(Context context){
        if (vRwil_brand_ocw_credentials == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vRwil_brand_ocw_credentials = preferences.getInt("vRwil_brand_ocw_credentials", 0);
        }
        return vRwil_brand_ocw_credentials;
    }
    /**
     * Returns 0 when neither the setter nor the Context getter has run in this process.
     */
    public static Integer getvRwilBrandOCWCredentials(){
        // Returns the cached value without reading storage.
        return vRwil_brand_ocw_credentials;
    }


    public static void setvCapital_letters_code(Context context, short options) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vCapital_letters_code", options);
        editor.commit();
        vCapital_letters_code = options;
    }

}
