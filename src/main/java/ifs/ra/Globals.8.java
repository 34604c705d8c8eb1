package ifs.ra;

import android.content.Context;
import android.content.SharedPreferences;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.DmsClientType;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.GDPRMandatoryFields;
import ifs.ra.obj.MandatoryFields;
import ifs.ra.obj.Section;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.obj.User;
import ifs.ra.obj.WebhookSync;
import ifs.ra.obj.Workshop;
import java.util.ArrayList;
import java.util.Set;

/**
 * Process-wide static state shared by every screen and thread. Nothing here is synchronized, so a
 * write on one thread has no guaranteed visibility or ordering on another.
 */
public class Globals {
    private static int vDMS = 0;
    private static int vType_Login = 0;
    private static Boolean vNfc_ok = false;
    private static String vtoken_Nfc = "";
    private static String vFingerPrint = "";
    private static String vAccount = "";
    private static String vUser = "";
    private static String vUserID = "";
    private static String vUserMail = "";
    private static String vUserPassword = "";
    private static String vUserNombreCompleto = "";
    private static String vHost = "";
    private static String vValidation_key = "";
    /**
     * Stays null until setvWorkShops is called. The same holds for the other list fields below, so
     * callers must null-check before iterating.
     */
    private static ArrayList<Workshop> vWorkShops;

    /**
     * Unlike most fields, this one and vVerOfertas start with a non-zero default. Code that treats
     * 0 or "" as "not loaded" does not apply to them.
     */
    private static String vCurrency = "€";
    private static ArrayList<Brand> vBrands;

    private static ArrayList<Country> vCountries;
    private static ArrayList<TyreTreadDepth> vTyreTreadDepths;

    //Configuración s3
    private static String vAmazonId = "";
    private static String vAmazonSecret = "";
    private static String vAmazonBucket = "";


    /**
     * Codes are assigned by hand and are not contiguous (7, 9 and 10 are skipped). Always use
     * Value, never ordinal(), which would give 7 for Geocar instead of 8.
     */
    public enum MediaSource {
        Reception(0),
		Extension(1),
        Schedule(2),
        Action(3),
        Quotation(4),
        Checklist(5),
        Damages(6),
        Geocar(8),
        Rentacar(11),
        RentacarDamage(12),
        Realspection(13),
        WarehouseRequest(14),
        ExtensionDamage(15);

        /**
         * This is the number to persist or send. Adding a constant must not reuse an existing
         * code, because the codes are matched by number, not by name.
         */
        public final int Value;
        MediaSource(int value) {
            Value = value;
        }
	}

    private static int vStock = 0;
    private static int vVerOfertas = 1;
    /**
     * These are boxed Doubles with no initial value, so the getters return null until assigned.
     * Unboxing into a double before that throws NullPointerException.
     */
    private static Double vIva;
    private static int vFer;
    private static int vPrint;
    private static Double vLabourTax;
    private static Double vLabourTaxLimit;
    private static Double vLabourTaxMin;
    private static int vSecFuelTank;      // Cambiar a boolean
    private static int vTyresWinter;      // Cambiar a boolean
    private static int vTyresSand;        // Cambiar a boolean
    private static int vTyresMud;         // Cambiar a boolean
    private static int vRequiredId;       // Cambiar a boolean
    private static int vSecSpareTyre;     // Cambiar a boolean
    private static int vRole;
    private static int vws_bastidor;
    private static long vCompanyId;
    private static String vDeviceToken;

    private static Set<String> vNotifications;

    private static int vGT;
    private static int vMP;
    private static String vLanguage;
    private static String vLocale;
    private static String vCountry;

    private static int vEditableKitPrice;
    private static int vMandatorySigature;
    private static int vCommercialNotifications;
    private static int vShowAllSchedules;
    private static int vDiscount;
    private static int vMaxDiscount;
    private static int vDemo;
    private static int vProduct;
    private static int vSMS;
    private static int vMandatoryActions;
    private static int vVehicleClients;
    private static int vDAT;

    private static int vGDPR;
    private static int vTestDriver;
    private static String vUserColor;
    private static String vUserTextColor;
    private static String vUserSecondaryColor;
    private static String vUserLogo;
    private static int vMechanicKitPrivilege;
    private static String vColor;
    private static String vSecondaryColor;
    private static int vPPS;
    private static int vPlanning;           // Cambiar a boolean
    private static short vValidateAction;
    private static long vStartDate;
    private static long vEndDate;
    private static String vSlotDuration;
    /**
     * These are boxed Integers, null until assigned, unlike the int fields that default to 0.
     */
    private static Integer vStartTime;
    private static Integer vEndTime;
    private static short vCapitalLetters;
    private static short vActionBase;
    private static short vWarehouseRequests;
    private static int vRenreriaSignature;
    private static int vGdprApiType;
    private static int vSectionType;


    private static ArrayList<Empresa> vCompanies;
    private static ArrayList<User> vMechanics;
    private static ArrayList<User> vTrackDrivers;
    private static ArrayList<FieldDefinition> vPlateDefinitions;
    private static ArrayList<FieldDefinition> vClientDefinitions;
    private static ArrayList<FieldDefinition> vOrDefinitions;
    private static ArrayList<FieldDefinition> vNorExtraFields;
    private static ArrayList<FieldDefinition> vClientVehicleExtraFields;
    private static ArrayList<WebhookSync> vWebhookSyncs;
    /**
     * These are public and also have getters and setters. A direct assignment bypasses the
     * setters, and both routes write the same static.
     */
    public static MandatoryFields vReceptionMandatoryFields;
    public static MandatoryFields vExtensionMandatoryFields;
    public static GDPRMandatoryFields vGDPRMandatoryFields;

    private static int vBranchLogo;

    private static ArrayList<DmsClientType> vDmsClientTypes;
    
    private static int vRentacar;
    private static String vDms_type;
    private static short vCapital_letters_code;
    private static short vVehicle_mandatory_vin;
    private static short vOcw_Active;
    private static short vExtensionClosedFromTablet;

    private static ArrayList<Section> vDmsSections;

    private static short vBlockWorkfileDone;
    private static short vReplacementVehicle;

    private static long vDefaultWorkshopId;
    private static short vCarool;
    private static short vWyz;

    // The getters below load the value from encrypted preferences while the cached value is still 0
    public static short getvCapital_letters_code(Context context) {
        // 0 is the "not loaded" marker. A stored value of 0 is therefore indistinguishable from
        // missing, and it re-reads the encrypted preferences on every call.
        if(vCapital_letters_code==0) {
            // The stored int goes through a string and back into a short. A stored value outside
            // -32768..32767 throws NumberFormatException here instead of being truncated.
            vCapital_letters_code = Short.valueOf(String.valueOf(ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).getInt("vCapital_letters_code",0)));
        }
        return vCapital_letters_code;
    }

    /**
     * The preferences write happens first and commit() blocks until it finishes. Only then is the
     * cache updated. This means a later lazy getter never reloads a stale value over the new one.
     */
    public static void setvVehicle_mandatory_vin(Context context, short vVehicle_mandatory_vin) {
        SharedPreferences.Editor editor = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).edit();
        editor.putInt("vVehicle_mandatory_vin", vVehicle_mandatory_vin);
        // The boolean result of commit() is not checked. The cache below is set whether or not the
        // write succeeded.
        editor.commit();
        Globals.vVehicle_mandatory_vin = vVehicle_mandatory_vin;
    }
    public static short getvVehicle_mandatory_vin(Context context) {
        if(vVehicle_mandatory_vin==0) {
            vVehicle_mandatory_vin = Short.valueOf(String.valueOf(ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).getInt("vVehicle_mandatory_vin",0)));
        }
        return vVehicle_mandatory_vin;
    }

    public static void setvOcw_Active(Context context, short vOcw_Active) {
        SharedPreferences.Editor editor = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).edit();
        editor.putInt("vOcw_Active", vOcw_Active);
        editor.commit();
        Globals.vOcw_Active = vOcw_Active;
    }
    public static short getvOcw_Active(Context context) {
        if(vOcw_Active==0) {
            vOcw_Active = Short.valueOf(String.valueOf(ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).getInt("vOcw_Active",0)));
        }
        return vOcw_Active;
    }

    /**
     * The parameter is named vOcw_Active, but it is written to the "vExtensionClosedFromTablet"
     * key and field. The vOcw_Active field is untouched.
     */
    public static void setvExtensionClosedFromTablet(Context context, short vOcw_Active) {
        SharedPreferences.Editor editor = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).edit();
        editor.putInt("vExtensionClosedFromTablet", vOcw_Active);
        editor.commit();
        Globals.vExtensionClosedFromTablet = vOcw_Active;
    }
    public static short getvExtensionClosedFromTablet(Context context) {
        if(vExtensionClosedFromTablet==0) {
            vExtensionClosedFromTablet = Short.valueOf(String.valueOf(ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).getInt("vExtensionClosedFromTablet",0)));
        }
        return vExtensionClosedFromTablet;
    }

    // Returns idtype when its action type has account type 1 or 2, otherwise the given default
    public static Integer DefaultValueForAccounting_type(Context context, Integer defaultValue,Integer idtype){
        // The action-type list is fetched again on every iteration and on each comparison, so its
        // size and content are read several times per loop. An empty list returns defaultValue
        // unchanged.
        for(int i = 0; i < getvActionTypes(context).size(); i++){
            // Only the first entry whose id matches is examined. Later entries with a duplicate id
            // are ignored.
            if( getvActionTypes(context).get(i).getId() == idtype) {
                if( getvActionTypes(context).get(i).getAccountType() == 1 ||  getvActionTypes(context).get(i).getAccountType() == 2)
                    defaultValue =idtype;
                // The loop stops at the first id match even when its account type is neither 1 nor
                // 2. In that case defaultValue is returned, not idtype.
                break;
            }
        }
        return defaultValue;
    }

    public static void setvDefaultWorkshopId(Context context, long vDefaultWorkshopId) {
        SharedPreferences.Editor editor = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).edit();
        editor.putLong("vDefaultWorkshopId", vDefaultWorkshopId);
        editor.commit();
        Globals.vDefaultWorkshopId = vDefaultWorkshopId;
    }
    /**
     * This overload lazily loads from preferences. The no-argument getvDefaultWorkshopId below
     * only returns the cache, which stays 0 until this method or the setter has run.
     */
    public static long getvDefaultWorkshopId(Context context) {
        if(vDefaultWorkshopId==0) {
            vDefaultWorkshopId = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).getLong("vDefaultWorkshopId",0);
        }
        return vDefaultWorkshopId;
    }

    public static void setvCarool(Context context, short vCarool) {
        SharedPreferences.Editor editor = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).edit();
        editor.putInt("vCarool", vCarool);
        editor.commit();
        Globals.vCarool = vCarool;
    }
    public static short getvCarool(Context context) {
        if(vCarool==0) {
            vCarool = Short.valueOf(String.valueOf(ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).getInt("vCarool",0)));
        }
        return vCarool;
    }

    public static void setvWyz(Context context, short vWyz) {
        SharedPreferences.Editor editor = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).edit();
        editor.putInt("vWyz", vWyz);
        editor.commit();
        Globals.vWyz = vWyz;
    }
    public static short getvWyz(Context context) {
        if(vWyz==0) {
            vWyz = Short.valueOf(String.valueOf(ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).getInt("vWyz",0)));
        }
        return vWyz;
    }

    /**
     * These thresholds are public and mutable. Any code may overwrite them, and
     * ResetTyreDepthValues restores every group at once.
     */
    public static double rodesOrangeMin,rodesGreenMin,rodesRedAvg,rodesOrangeAvg,rodesGreenAvg;
    public static double rodesOrangeMinHivern,rodesGreenMinHivern,rodesRedAvgHivern,rodesOrangeAvgHivern,rodesGreenAvgHivern;
    public static double rodesOrangeMinSand,rodesGreenMinSand,rodesRedAvgSand,rodesOrangeAvgSand,rodesGreenAvgSand;
    public static double rodesOrangeMinMud,rodesGreenMinMud,rodesRedAvgMud,rodesOrangeAvgMud,rodesGreenAvgMud;

    /**
     * Within each group the values rise by colour. The orange minimum is below the green minimum,
     * and the red average is below the orange average, which is below the green average. The
     * standard group is 1.6 < 2.6 and 0.8 < 2.1 < 5.5. The Hivern, Sand and Mud groups share 2 < 3
     * and 1 < 2.5 < 5.5. Keep this ordering when changing a value, since the colour bands are
     * defined by it.
     */
    private static void ResetTyreDepthValues(){
        rodesOrangeMin  = 1.6;
        rodesGreenMin = 2.6;
        rodesRedAvg = 0.8;
        rodesOrangeAvg = 2.1;
        rodesGreenAvg = 5.5;
        rodesOrangeMinHivern =2;
        rodesGreenMinHivern =3;
        rodesRedAvgHivern =1;
        rodesOrangeAvgHivern =2.5;
        rodesGreenAvgHivern =5.5;
        rodesOrangeMinSand =2;
        rodesGreenMinSand =3;
        rodesRedAvgSand =1;
        rodesOrangeAvgSand =2.5;
        rodesGreenAvgSand =5.5;
        rodesOrangeMinMud =2;
        rodesGreenMinMud =3;
        rodesRedAvgMud =1;
        rodesOrangeAvgMud =2.5;
        rodesGreenAvgMud =5.5;
    }

    public static String getvAccount() {
        return vAccount;
    }

    public static short getvActionBase() {
        return vActionBase;
    }

    public static String getvAmazonBucket() {
        return vAmazonBucket;
    }

    public static String getvAmazonId() {
        return vAmazonId;
    }

    public static String getvAmazonSecret() {
        return vAmazonSecret;
    }

    public static short getvBlockWorkfileDone() {
        return vBlockWorkfileDone;
    }

    public static int getvBranchLogo() {
        return vBranchLogo;
    }

    public static ArrayList<Brand> getvBrands() {
        return vBrands;
    }

    public static short getvCapitalLetters() {
        return vCapitalLetters;
    }

    public static ArrayList<FieldDefinition> getvClientDefinitions() {
        return vClientDefinitions;
    }

    public static ArrayList<FieldDefinition> getvClientVehicleExtraFields() {
        return vClientVehicleExtraFields;
    }

    public static String getvColor() {
        return vColor;
    }

    public static int getvCommercialNotifications() {
        return vCommercialNotifications;
    }

    public static ArrayList<Empresa> getvCompanies() {
        return vCompanies;
    }

    public static long getvCompanyId() {
        return vCompanyId;
    }

    public static ArrayList<Country> getvCountries() {
        return vCountries;
    }

    public static String getvCountry() {
        return vCountry;
    }

    public static String getvCurrency() {
        return vCurrency;
    }

    public static int getvDAT() {
        return vDAT;
    }

    public static int getvDMS() {
        return vDMS;
    }

    /**
     * This getter never touches preferences. After a process restart it returns 0 until the
     * Context overload or setvDefaultWorkshopId has been called.
     */
    public static long getvDefaultWorkshopId() {
        return vDefaultWorkshopId;
    }

    public static int getvDemo() {
        return vDemo;
    }

    public static String getvDeviceToken() {
        return vDeviceToken;
    }

    public static int getvDiscount() {
        return vDiscount;
    }

    public static ArrayList<DmsClientType> getvDmsClientTypes() {
        return vDmsClientTypes;
    }

    public static ArrayList<Section> getvDmsSections() {
        return vDmsSections;
    }

    public static String getvDmsType() {
        return vDms_type;
    }

    public static int getvEditableKitPrice() {
        return vEditableKitPrice;
    }

    public static long getvEndDate() {
        return vEndDate;
    }

    public static Integer getvEndTime() {
        return vEndTime;
    }

    public static MandatoryFields getvExtensionMandatoryFields() {
        return vExtensionMandatoryFields;
    }

    public static int getvFer() {
        return vFer;
    }

    public static String getvFingerprint() {
        return vFingerPrint;
    }

    public static int getvGDPR() {
        return vGDPR;
    }

    public static GDPRMandatoryFields getvGDPRMandatoryFields() {
        return vGDPRMandatoryFields;
    }

    public static int getvGT() {
        return vGT;
    }

    public static int getvGdprApiType() {
        return vGdprApiType;
    }

    public static String getvHost() {
        return vHost;
    }

    /**
     * This may return null; see the field declaration.
     */
    public static Double getvIva() {
        return vIva;
    }

    public static Double getvLabourTax() {
        return vLabourTax;
    }

    public static Double getvLabourTaxLimit() {
        return vLabourTaxLimit;
    }

    public static Double getvLabourTaxMin() {
        return vLabourTaxMin;
    }

    public static String getvLanguage() {
        return vLanguage;
    }

    public static String getvLocale() {
        return vLocale;
    }

    public static int getvMP() {
        return vMP;
    }

    public static int getvMandatoryActions() {
        return vMandatoryActions;
    }

    public static int getvMandatorySignature() {
        return vMandatorySigature;
    }

    public static int getvMaxDiscount() {
        return vMaxDiscount;
    }

    public static int getvMechanicKitPrivilege() {
        return vMechanicKitPrivilege;
    }

    public static ArrayList<User> getvMechanics() {
        return vMechanics;
    }

    /**
     * This returns the Boolean wrapper, initialised to false, so it is non-null unless a null is
     * assigned.
     */
    public static Boolean getvNfc_ok() {
        return vNfc_ok;
    }

    public static ArrayList<FieldDefinition> getvNorExtraFields() {
        return vNorExtraFields;
    }

    /**
     * This stays null until assigned. No setter for it exists in this class, so callers must
     * handle null.
     */
    public static Set<String> getvNotifications() {
        return vNotifications;
    }

    public static ArrayList<FieldDefinition> getvOrDefinitions() {
        return vOrDefinitions;
    }

    public static int getvPPS() {
        return vPPS;
    }

    public static int getvPlanning() {
        return vPlanning;
    }

    public static ArrayList<FieldDefinition> getvPlateDefinitions() {
        return vPlateDefinitions;
    }

    public static int getvPrint() {
        return vPrint;
    }

    public static int getvProduct() {
        return vProduct;
    }

    public static MandatoryFields getvReceptionMandatoryFields() {
        return vReceptionMandatoryFields;
    }

    public static int getvRentacar() {
        return vRentacar;
    }

    public static short getvReplacementVehicle() {
        return vReplacementVehicle;
    }

    public static int getvRequiredId() {
        return vRequiredId;
    }

    public static int getvRole() {
        return vRole;
    }

    public static int getvSMS() {
        return vSMS;
    }

    public static int getvSecFuelTank() {
        return vSecFuelTank;
    }

    public static int getvSecSpareTyre() {
        return vSecSpareTyre;
    }

    public static String getvSecondaryColor() {
        return vSecondaryColor;
    }

    public static int getvSectionType() {
        return vSectionType;
    }

    public static int getvShowAllSchedules() {
        return vShowAllSchedules;
    }

    public static String getvSlotDuration() {
        return vSlotDuration;
    }

    public static long getvStartDate() {
        return vStartDate;
    }

    public static Integer getvStartTime() {
        return vStartTime;
    }

    public static int getvStock() {
        return vStock;
    }

    public static int getvTestDriver() {
        return vTestDriver;
    }

    public static ArrayList<User> getvTrackDrivers() {
        return vTrackDrivers;
    }

    public static int getvType_Login() {
        return vType_Login;
    }

    public static ArrayList<TyreTreadDepth> getvTyreTreadDepths() {
        return vTyreTreadDepths;
    }

    public static int getvTyresMud() {
        return vTyresMud;
    }

    public static int getvTyresSand() {
        return vTyresSand;
    }

    public static int getvTyresWinter() {
        return vTyresWinter;
    }

    public static String getvUser() {
        return vUser;
    }

    public static String getvUserColor() {
        return vUserColor;
    }

    public static String getvUserID() {
        return vUserID;
    }

    public static String getvUserLogo() {
        return vUserLogo;
    }

    public static String getvUserMail() {
        return vUserMail;
    }

    public static String getvUserNombreCompleto() {
        return vUserNombreCompleto;
    }

    public static String getvUserPassword() {
        return vUserPassword;
    }

    public static String getvUserSecondaryColor() {
        return vUserSecondaryColor;
    }

    public static String getvUserTextColor() {
        return vUserTextColor;
    }

    public static short getvValidateAction() {
        return vValidateAction;
    }

    public static String getvValidation_key() {
        return vValidation_key;
    }

    public static int getvVehicleClients() {
        return vVehicleClients;
    }

    public static int getvVerOfertas() {
        return vVerOfertas;
    }

    public static int getvRenreriaSignature() {
        return vRenreriaSignature;
    }

    public static short getvWarehouseRequests() {
        return vWarehouseRequests;
    }

    public static ArrayList<WebhookSync> getvWebhookSyncs() {
        return vWebhookSyncs;
    }

    public static ArrayList<Workshop> getvWorkShops() {
        return vWorkShops;
    }

    public static int getvWsBastidor() {
        return vws_bastidor;
    }

    public static String getvtoken_Nfc() {
        return vtoken_Nfc;
    }

    /**
     * The list reference itself is stored, not a copy. The getters return that same instance, so
     * any change a caller makes to the list is seen by every other reader. Passing null clears the
     * value and makes the getter return null.
     */
    public static void setvBrands(ArrayList<Brand> vBrands) {
        Globals.vBrands = vBrands;
    }

    public static void setvClientDefinitions(ArrayList<FieldDefinition> Definitions) {
        vClientDefinitions = Definitions;
    }

    public static void setvClientVehicleExtraFields(ArrayList<FieldDefinition> extraFields) {
        vClientVehicleExtraFields = extraFields;
    }

    public static void setvCompanies(ArrayList<Empresa> vCompanies) {
        Globals.vCompanies = vCompanies;
    }

    public static void setvCountries(ArrayList<Country> vCountries) {
        Globals.vCountries = vCountries;
    }

    public static void setvDmsClientTypes(ArrayList<DmsClientType> vDmsClientTypes) {
        Globals.vDmsClientTypes = vDmsClientTypes;
    }

    public static void setvDmsSections(ArrayList<Section> vDmsSections) {
        Globals.vDmsSections = vDmsSections;
    }

    /**
     * This holds whatever long the caller passes. No check is made that it is not earlier than
     * vStartDate.
     */
    public static void setvEndDate(long vEndDate) {
        Globals.vEndDate = vEndDate;
    }

    public static void setvExtensionMandatoryFields(MandatoryFields vExtensionMandatoryFields) {
        Globals.vExtensionMandatoryFields = vExtensionMandatoryFields;
    }

    public static void setvGDPRMandatoryFields(GDPRMandatoryFields vGDPRMandatoryFields) {
        Globals.vGDPRMandatoryFields = vGDPRMandatoryFields;
    }

    public static void setvMandatoryActions(int vMandatoryActions) {
        Globals.vMandatoryActions = vMandatoryActions;
    }

    /**
     * The value is stored as given. No range or existence check is made on the id.
     */
    public static void setvMechanicKitPrivilege(int vMPrivilege_id) {
        Globals.vMechanicKitPrivilege = vMPrivilege_id;
    }

    public static void setvMechanics(ArrayList<User> vMechanics) {
        Globals.vMechanics = vMechanics;
    }

    public static void setvNorExtraFields(ArrayList<FieldDefinition> extraFields) {
        vNorExtraFields = extraFields;
    }

    public static void setvOrDefinitions(ArrayList<FieldDefinition> orDefinitions) {
        vOrDefinitions = orDefinitions;
    }

    public static void setvPlateDefinitions(ArrayList<FieldDefinition> vPlateDefinitions) {
        Globals.vPlateDefinitions = vPlateDefinitions;
    }

    public static void setvProduct(int vProduct) {
        Globals.vProduct = vProduct;
    }

    public static void setvReceptionMandatoryFields(MandatoryFields vReceptionMandatoryFields) {
        Globals.vReceptionMandatoryFields = vReceptionMandatoryFields;
    }

    public static void setvSMS(int vSMS) {
        Globals.vSMS = vSMS;
    }

    public static void setvStartDate(long vStartDate) {
        Globals.vStartDate = vStartDate;
    }

    public static void setvTrackDrivers(ArrayList<User> vTrackDrivers) {
        Globals.vTrackDrivers = vTrackDrivers;
    }

    public static void setvTyreTreadDepths(ArrayList<TyreTreadDepth> vTyreTreadDepths) {
        Globals.vTyreTreadDepths = vTyreTreadDepths;
    }

    public static void setvVehicleClients(int vVehicleClients) {
        Globals.vVehicleClients = vVehicleClients;
    }

    public static void setvWebhookSyncs(ArrayList<WebhookSync> vWebhookSyncs) {
        Globals.vWebhookSyncs = vWebhookSyncs;
    }

    public static void setvWorkShops(ArrayList<Workshop> vWorkShops) {
        Globals.vWorkShops = vWorkShops;
    }

}
