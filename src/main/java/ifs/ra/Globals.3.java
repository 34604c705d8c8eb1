package ifs.ra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds per-process copies of settings read from the encrypted shared preferences, with static
 * accessors that take a Context only to open those preferences.
 */
public class Globals {
	
	/**
	 * Empty string and zero serve both as "not loaded yet" and as the default each getter falls
	 * back to. So a setting stored as 0 or "" is read from preferences again on every call rather
	 * than cached.
	 */
	private static String vtoken_Nfc = "";
	private static String vAmazonSecret = "";
	private static String vAmazonBucket = "";
	
	/**
	 * Nothing in this class clears a cached field once it holds a non-sentinel value. A later
	 * change to the stored preference is therefore not seen until the process restarts.
	 */
	private static int vStock = 0;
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
	private static int vProduct;
	private static int vSMS;
	private static int vMandatoryActions;
	private static int vTracking;
	private static int vVehicleClients;
	private static int vDAT;
	private static int vGDPR;
	private static int vTestDriver;
	private static int vMechanicKitPrivilege;
	private static int vPPS;

	private static int vPlanning;

	private static short vValidateAction;
	private static long vStartDate;
	private static long vEndDate;
	private static short vCapitalLetters;

	private static short vActionBase;
	private static short vWarehouseRequests;
	private static int vRenreriaSignature;
	private static int vGdprApiType;
	private static int vSectionType;
	/**
	 * This field is public and can be assigned directly, but getCODE_DATE_SELECTOR_FLAG overwrites
	 * it from preferences on every call. A direct assignment lasts only until the next read.
	 */
	public static boolean CODE_DATE_SELECTOR_FLAG;
	private static int vBranchLogo;


	private static int vRentacar;
	private static String vDms_type;
	private static short vBlockWorkfileDone;

	// The getters below load each value from the encrypted preferences while the cached field still holds its initial value.
	public static String getvAmazonSecret(Context mContext) {
		
		if(vAmazonSecret.compareTo("") ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vAmazonSecret = prefs.getString("amazon_secret","");
		}
		return vAmazonSecret;
	}

	public static String getvAmazonBucket(Context mContext) {
		if(vAmazonBucket.compareTo("") ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vAmazonBucket = prefs.getString("amazonbucket","");
		}
		return vAmazonBucket;
	}

	public static Integer getvStock(Context mContext) {
		// A stored 0 leaves the field at its sentinel, so this branch runs again next time. Only a
		// non-zero value ends the lookups.
		if(vStock ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vStock = prefs.getInt("stock",0);
		}
		return vStock;
	}

	public static Integer getvVerOfertas(Context mContext) {
		if(vVerOfertas ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vVerOfertas = prefs.getInt("ver_ofertas",0);
		}
		return vVerOfertas;
	}

	public static Double getvIva(Context mContext) {
		
		// The labour and VAT-style values are kept in preferences as strings and parsed here. The
		// stored text must be something Double.parseDouble accepts, such as "21.0"; anything else
		// throws NumberFormatException out of the getter.
		if(vIva == 0.0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vIva = Double.parseDouble(prefs.getString("iva","0.0"));
		}
		return vIva;
	}

	public static Integer getvFer(Context mContext) {
		
		if(vFer ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vFer = prefs.getInt("fer",0);
		}
		return vFer;
	}

	public static Integer getvPrint(Context mContext) {
		
		if(vPrint ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// The preference key differs from the field name. The key string, not the field, is
			// what must match the code that writes this setting.
			vPrint = prefs.getInt("fingerprint",0);
		}
		return vPrint;
	}

	public static Double getvLabourTax(Context mContext) {
		
		if(vLabourTax == 0.0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vLabourTax = Double.parseDouble(prefs.getString("labour_tax","0.0"));
		}
		return vLabourTax;
	}

	public static Double getvLabourTaxLimit(Context mContext) {
		
		if(vLabourTaxLimit == 0.0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vLabourTaxLimit = Double.parseDouble(prefs.getString("labour_tax_limit","0.0"));
		}
		return vLabourTaxLimit;
	}

	public static Double getvLabourTaxMin(Context mContext) {
		
		if(vLabourTaxMin == 0.0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vLabourTaxMin = Double.parseDouble(prefs.getString("labour_tax_min","0.0"));
		}
		return vLabourTaxMin;
	}

	public static Integer getvSecFuelTank(Context mContext) {
		
		if(vSecFuelTank ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vSecFuelTank = prefs.getInt("sec_fuel_tank",0);
		}
		return vSecFuelTank;
	}

	public static Integer getvTyresWinter(Context mContext) {
		
		if(vTyresWinter ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vTyresWinter = prefs.getInt("tyres_winter",0);
		}
		return vTyresWinter;
	}

	public static Integer getvTyresSand(Context mContext) {
		
		if(vTyresSand ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vTyresSand = prefs.getInt("tyres_sand",0);
		}
		return vTyresSand;
	}

	public static Integer getvTyresMud(Context mContext) {
		
		if(vTyresMud ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vTyresMud = prefs.getInt("tyres_mud",0);
		}
		return vTyresMud;
	}

	public static Integer getvRequiredId(Context mContext) {
		
		if(vRequiredId ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vRequiredId = prefs.getInt("required_id",0);
		}
		return vRequiredId;
	}

	public static Integer getvSecSpareTyre(Context mContext) {
		
		if(vSecSpareTyre ==1){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vSecSpareTyre = prefs.getInt("sec_spare_tyre",0);
		}
		return vSecSpareTyre;
	}

	public static Integer getvUnitsSystem(Context mContext) {
		
		if(vUnitsSystem ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vUnitsSystem = prefs.getInt("units_system",0);
		}
		return vUnitsSystem;
	}
	
	public static Integer getvRole(Context mContext) {
		
		if(vRole ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vRole = prefs.getInt("role",0);
		}
		return vRole;
	}

	public static Integer getvWsBastidor(Context mContext) {
		if(vws_bastidor ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vws_bastidor = prefs.getInt("ws_bastidor",0);
		}
		return vws_bastidor;
	}

	public static long getvCompanyId(Context mContext) {
		
		// Zero is the not-loaded marker here as well, so a company id of 0 is looked up on every
		// call.
		if(vCompanyId ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// The id is stored and read as an int and then widened to long. The usable range is
			// therefore the int range even though the field and return type are long.
			vCompanyId = (prefs.getInt("company_id", 0));
		}
		return vCompanyId;
	}

	public static String getvDeviceToken(Context mContext) {
		if(vDeviceToken.compareTo("") == 0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vDeviceToken = prefs.getString("device_token","");
		}

		return vDeviceToken;
	}

	public static Integer getvGT(Context mContext) {
		
		if(vGT ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// The key "gtestimate" is the stored name for this setting. Renaming it would make
			// existing installs fall back to 0.
			vGT = prefs.getInt("gtestimate",0);
		}
		return vGT;
	}

	public static Integer getvMP(Context mContext) {
		if(vMP ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Read under the key "mecaplanning". The key and the field name differ.
			vMP = prefs.getInt("mecaplanning",0);
		}
		return vMP;
	}

	public static String getvLocale(Context mContext) {
		
		if(vLocale.compareTo("") == 0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vLocale = prefs.getString("locale","");
		}

		return vLocale;
	}

	public static String getvCountry(Context mContext) {
		
		if(vCountry.compareTo("") == 0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vCountry = prefs.getString("country","");
		}

		return vCountry;
	}

	public static Integer getvEditableKitPrice(Context mContext) {
		
		if(vEditableKitPrice ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vEditableKitPrice = prefs.getInt("editable_kit_price",0);
		}
		return vEditableKitPrice;
	}

	public static Integer getvMandatorySignature(Context mContext) {
		
		if(vMandatorySigature ==1){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vMandatorySigature = prefs.getInt("mandatory_signature",0);
		}
		return vMandatorySigature;
	}


	public static Integer getvCommercialNotifications(Context mContext) {
		
		if(vCommercialNotifications ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vCommercialNotifications = prefs.getInt("commercial_notifications",0);
		}
		return vCommercialNotifications;
	}

	public static Integer getvShowAllSchedules(Context mContext) {
		
		if(vShowAllSchedules ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Stored under "show_all", not a name derived from the field.
			vShowAllSchedules = prefs.getInt("show_all",0);
		}
		return vShowAllSchedules;
	}

	public static Integer getvDiscount(Context mContext) {
		
		if(vDiscount ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vDiscount = prefs.getInt("discount",0);
		}
		return vDiscount;
	}

	public static Integer getvMaxDiscount(Context mContext) {
		
		if(vMaxDiscount ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vMaxDiscount = prefs.getInt("max_discount",0);
		}
		return vMaxDiscount;
	}

	public static Integer getvDemo(Context mContext) {
		if(vDemo ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vDemo = prefs.getInt("demo",0);
		}
		return vDemo;
	}

	public static Integer getvProduct(Context mContext) {

		if (vProduct == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vProduct = prefs.getInt("vProduct",0);
		}

		return vProduct;
	}

	public static Integer getvSMS(Context mContext) {

		if (vSMS == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vSMS = prefs.getInt("vSMS",0);
		}

		return vSMS;
	}

	public static String getvtoken_Nfc(Context mContext) {

		if (vtoken_Nfc.compareTo("") == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vtoken_Nfc = prefs.getString("nfc", "");
		}
		return vtoken_Nfc;
	}

	public static Integer getvMandatoryActions(Context mContext) {

		if (vMandatoryActions == 0) {

			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vMandatoryActions = prefs.getInt("vMandatoryActions", 0);
		}

		return vMandatoryActions;
	}

	public static Integer getvTracking(Context mContext) {
		if(vTracking ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vTracking = prefs.getInt("tracking",0);
		}
		return vTracking;
	}

	public static Integer getvVehicleClients(Context mContext) {
	if (vVehicleClients == 0) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		vVehicleClients = prefs.getInt("vVehicleClients", 0);
	}
	return vVehicleClients;
}

	public static Integer getvDAT(Context mContext) {
		if (vDAT == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Stored under "dat_iberica". Existing data is only found under that exact key.
			vDAT = prefs.getInt("dat_iberica", 0);
		}
		return vDAT;
	}

	public static Integer getvGDPR(Context mContext) {
		if (vGDPR == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vGDPR = prefs.getInt("gdpr", 0);
		}
		return vGDPR;
	}

	public static Integer getvTestDriver(Context mContext) {
		if (vTestDriver == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vTestDriver = prefs.getInt("test_driver", 0);
		}
		return vTestDriver;
	}

	public static Integer getvMechanicKitPrivilege(Context mContext) {

		if (vMechanicKitPrivilege == 1) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vMechanicKitPrivilege = prefs.getInt("mechanic_kit_privilege", 0);
		}
		return vMechanicKitPrivilege;
	}

	public static Integer getvPPS(Context mContext) {

		if (vPPS == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vPPS = prefs.getInt("pps", 0);
		}
		return vPPS;
	}
		public static Integer getvPlanning(Context mContext) {

		if (vPlanning == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vPlanning = prefs.getInt("planning", 0);
		}
		return vPlanning;
	}
		
	public static Short getvValidateAction(Context mContext) {

		if (vValidateAction == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// The stored int is narrowed to short by way of its decimal text. A value inside
			// -32768..32767, such as 2, converts unchanged. A value outside it, such as 40000,
			// makes Short.valueOf throw NumberFormatException instead of wrapping.
			vValidateAction = Short.valueOf((String.valueOf(prefs.getInt("validate_action", 0))));
		}
		return vValidateAction;
	}

	public static long getvStartDate(Context mContext) {

		if (vStartDate == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Read with getLong, so the writer must have stored a long under "vStartDate". A value
			// of 0 keeps the field unloaded and is read again each call.
			vStartDate = prefs.getLong("vStartDate", 0);
		}
		return vStartDate;
	}
	public static long getvEndDate(Context mContext) {

		if (vEndDate == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Same rule as the start value: a long under "vEndDate", with 0 treated as not yet
			// loaded.
			vEndDate = prefs.getLong("vEndDate", 0);
		}
		return vEndDate;
	}
	public static Short getvCapitalLetters(Context mContext) {

		if (vCapitalLetters == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Same int-to-short conversion as the validate-action setting. Stored values must fit
			// in a short.
			vCapitalLetters = Short.valueOf(String.valueOf(prefs.getInt("capital_letters", 0)));
		}
		return vCapitalLetters;
	}

	public static Short getvActionBase(Context mContext) {

		if (vActionBase == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Converted to short through its text form. A stored value beyond the short range
			// throws rather than truncating.
			vActionBase = Short.valueOf(String.valueOf(prefs.getInt("action_base", 0)));
		}
		return vActionBase;
	}

	public static Short getvWarehouseRequests(Context mContext) {

		if (vWarehouseRequests == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Converted to short the same way. The stored int has to stay within -32768..32767.
			vWarehouseRequests = Short.valueOf(String.valueOf(prefs.getInt("warehouse_requests", 0)));
		}
		return vWarehouseRequests;
	}

	public static Integer getvRenreriaSignature(Context mContext) {

		if (vRenreriaSignature == 0) {

			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vRenreriaSignature = prefs.getInt("renreria_signature", 0);
		}
		return vRenreriaSignature;
	}

	public static Integer getvGdprApiType(Context mContext) {

		if (vGdprApiType == 0) {

			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vGdprApiType = prefs.getInt("gdpr_api_type", 0);
		}
		return vGdprApiType;
	}

	public static Integer getvSectionType(Context mContext) {

		if (vSectionType == 0) {

			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Stored under "sections", which differs from the field name.
			vSectionType = prefs.getInt("sections", 0);
		}
		return vSectionType;
	}

	public static Boolean getCODE_DATE_SELECTOR_FLAG(Context mContext) {

			// Unlike the getters above, this one has no cache check and reads preferences on every
			// call. A value written by the setter or another writer is seen immediately.
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			CODE_DATE_SELECTOR_FLAG = prefs.getBoolean("CODE_DATE_SELECTOR_FLAG", false);

		return CODE_DATE_SELECTOR_FLAG;
	}

	/**
	 * Writes the flag to preferences first and then mirrors it into the public field, so both hold
	 * the same value after a normal return.
	 */
	public static void setCODE_DATE_SELECTOR_FLAG(Context mContext, Boolean value) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("CODE_DATE_SELECTOR_FLAG", value);
		// commit() writes synchronously before returning, so a following
		// getCODE_DATE_SELECTOR_FLAG call reads the new value.
		editor.commit();
		CODE_DATE_SELECTOR_FLAG = value;

	}

	public static Integer getvBranchLogo(Context mContext) {

		if (vBranchLogo == 0) {

			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vBranchLogo = prefs.getInt("branch_logo", 0);
		}
		return vBranchLogo;
	}

	public static Integer getvRentacar(Context mContext) {

		if (vRentacar == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vRentacar = prefs.getInt("rentacar", 0);
		}
		return vRentacar;
	}
	
	/**
	 * Despite its name this only reads: it loads "dms_type" into the cache while the cached text
	 * is empty, and returns it. It never writes to preferences.
	 */
	public static String setvDmsType(Context mContext) {

		if (vDms_type.compareTo("") == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vDms_type = prefs.getString("dms_type", "");
		}
		return vDms_type;
	}
	
	public static Short getvBlockWorkfileDone(Context mContext) {

		if (vBlockWorkfileDone == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Narrowed to short through its decimal text. A stored value outside the short range
			// throws NumberFormatException.
			vBlockWorkfileDone = Short.valueOf(String.valueOf(prefs.getInt("block_workfile_done", 0)));
		}
		return vBlockWorkfileDone;
	}
	
	//Umbrales para avisos de rodes
	
	public static double rodesOrangeMin;
	/**
	 * These thresholds are read fresh from preferences by their getters on every call and
	 * refreshed by each setter. The public fields just hold the last value either one saw.
	 */
	public static double rodesGreenMin;
	public static double rodesRedAvg;
	public static double rodesOrangeAvg;
	public static double rodesGreenAvg;
	
	public static double rodesOrangeMinHivern;
	public static double rodesGreenMinHivern;
	public static double rodesRedAvgHivern;

	/**
	 * Stored as text and parsed on each call. When nothing is stored, the default "1.6" is parsed
	 * instead, so the first call returns 1.6.
	 */
	public static Double getRodesOrangeMin(Context mContext) {
		String vrodesOrangeMinE = "vrodesOrangeMin";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "1.6";
		String value = prefs.getString(vrodesOrangeMinE, defaultValue);
		rodesOrangeMin = Double.parseDouble(value); 
		return rodesOrangeMin;
	}
	
	public static void setRodesOrangeMin(Context mContext, Double value) {
		String vrodesOrangeMinE = "vrodesOrangeMin";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		// Saved through Double.toString, for example 1.6 becomes "1.6", which the getter can parse
		// back. Any other writer of this key must also store parseable decimal text.
		editor.putString(vrodesOrangeMinE, value.toString());
		// commit() finishes the write before the field is updated. Any getter called afterwards
		// reads the new text.
		editor.commit();
		rodesOrangeMin = value; 
	}
	
	public static Double getRodesGreenMin(Context mContext) {
		String vrodesGreenMinE = "vrodesGreenMin";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		// With the defaults, the minimum thresholds rise from orange 1.6 to green 2.6. A pair that
		// inverts this order is not rejected anywhere in this class.
		String defaultValue = "2.6";
		String value = prefs.getString(vrodesGreenMinE, defaultValue);
		rodesGreenMin = Double.parseDouble(value); 
		return rodesGreenMin;
	}
	
	public static void setRodesGreenMin(Context mContext, Double value) {
		String vrodesGreenMinE = "vrodesGreenMin";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(vrodesGreenMinE, value.toString());
		editor.commit();
		rodesGreenMin = value; 
	}
	
	public static Double getRodesRedAvg(Context mContext) {
		String vrodesRedAvgE = "vrodesRedAvg";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		// The default averages rise in the order red 0.8, orange 2.1, green 5.5. Each is stored
		// and read separately, so nothing here keeps them in that order.
		String defaultValue = "0.8";
		String value = prefs.getString(vrodesRedAvgE, defaultValue);
		rodesRedAvg = Double.parseDouble(value); 
		return rodesRedAvg;
	}
	
	public static void setRodesRedAvg(Context mContext, Double value) {
		String vrodesRedAvgE = "vrodesRedAvg";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(vrodesRedAvgE, value.toString());
		editor.commit();
		rodesRedAvg = value; 
	}
	
	public static Double getRodesOrangeAvg(Context mContext) {
		String vrodesOrangeAvgE = "vrodesOrangeAvg";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "2.1";
		String value = prefs.getString(vrodesOrangeAvgE, defaultValue);
		rodesOrangeAvg = Double.parseDouble(value); 
		return rodesOrangeAvg;
	}
	
	public static void setRodesOrangeAvg(Context mContext, Double value) {
		String vrodesOrangeAvgE = "vrodesOrangeAvg";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(vrodesOrangeAvgE, value.toString());
		editor.commit();
		rodesOrangeAvg = value; 
	}
	
	/**
	 * Defaults to 5.5 when no value has been saved under "vrodesGreenAvg".
	 */
	public static Double getRodesGreenAvg(Context mContext){
		String vrodesGreenAvgE = "vrodesGreenAvg";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "5.5";
		String value = prefs.getString(vrodesGreenAvgE, defaultValue);
		rodesGreenAvg = Double.parseDouble(value); 
		return rodesGreenAvg;
	}
	
	public static void setRodesGreenAvg(Context mContext, Double value) {
		String vrodesGreenAvgE = "vrodesGreenAvg";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(vrodesGreenAvgE, value.toString());
		editor.commit();
		rodesGreenAvg = value; 
	}
	
	/**
	 * The Hivern set has its own keys and defaults: orange 2.0, green 3.0 and red 1.0. Saving a
	 * general threshold does not change these.
	 */
	public static Double getRodesOrangeMinHivern(Context mContext){
		String vrodesOrangeMinHivernE = "vrodesOrangeMinHivern";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "2.0";
		String value = prefs.getString(vrodesOrangeMinHivernE, defaultValue);
		rodesOrangeMinHivern = Double.parseDouble(value); 
		return rodesOrangeMinHivern;
	}
	
	public static void setRodesOrangeMinHivern(Context mContext, Double value) {
		String vrodesOrangeMinHivernE = "vrodesOrangeMinHivern";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(vrodesOrangeMinHivernE, value.toString());
		editor.commit();
		rodesOrangeMinHivern = value; 
	}
	
	public static Double getRodesGreenMinHivern(Context mContext){
		String vrodesGreenMinHivernE = "vrodesGreenMinHivern";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "3.0";
		String value = prefs.getString(vrodesGreenMinHivernE, defaultValue);
		rodesGreenMinHivern = Double.parseDouble(value); 
		return rodesGreenMinHivern;
	}
	
	public static void setRodesGreenMinHivern(Context mContext, Double value) {
		String vrodesGreenMinHivernE = "vrodesGreenMinHivern";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(vrodesGreenMinHivernE, value.toString());
		editor.commit();
		rodesGreenMinHivern = value; 
	}
	
	public static Double getRodesRedAvgHivern(Context mContext){
		String vrodesRedAvgHivernE = "vrodesRedAvgHivern";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		// Default used until setRodesRedAvgHivern stores a value. Like the others, it is parsed
		// from text on each call.
		String defaultValue = "1.0";
		String value = prefs.getString(vrodesRedAvgHivernE, defaultValue);
		rodesRedAvgHivern = Double.parseDouble(value); 
		return rodesRedAvgHivern;
	}
	
	public static void setRodesRedAvgHivern(Context mContext, Double value) {
		String vrodesRedAvgHivernE = "vrodesRedAvgHivern";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(vrodesRedAvgHivernE, value.toString());
		editor.commit();
		rodesRedAvgHivern = value; 
	}

}
