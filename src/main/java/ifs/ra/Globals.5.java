package ifs.ra;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.DeliveryMandatoryFields;
import ifs.ra.obj.DmsClientType;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.ObjectSerializer;
import ifs.ra.obj.Section;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.obj.User;
import ifs.ra.obj.WebhookSync;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Static store that pairs in-memory fields with values kept in the preferences returned by
 * Utils.new_EncryptedSharedPreferences. Each preference key string is the only link to data
 * already saved on a device, so renaming a key leaves the old value unread.
 */
public class Globals {

	public static String vHostDefault = "https://ws1.service.example";

    /**
     * Saved under the key "vOrDefinitions", the same as the field name. The other list fields
     * below follow the same naming.
     */
    private static ArrayList<FieldDefinition> vOrDefinitions;
	/**
	 * The list getters below reread and deserialize the stored value on every call, so the static
	 * field never short-circuits the read. Each call returns a new list, and edits to it are lost
	 * unless passed back to the setter.
	 */
	public static ArrayList<FieldDefinition> getvOrDefinitions(Context context) {
		// This keeps the return value non-null when deserialization throws IOException. In that
		// case the field keeps its previous list, or this empty one on first use.
		if (vOrDefinitions == null){
			vOrDefinitions = new ArrayList<FieldDefinition>();
		}
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			// The default is a serialized empty list, so a missing key yields an empty list, not
			// null. The cast is unchecked, so a value stored under this key as another type fails
			// only where its elements are used.
			vOrDefinitions = (ArrayList<FieldDefinition>) ObjectSerializer.deserialize(_pref.getString("vOrDefinitions",ObjectSerializer.serialize(new ArrayList<FieldDefinition>())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Globals.vOrDefinitions;
	}
	/**
	 * Setters write to preferences first and then point the field at the caller's own list. The
	 * next get replaces that reference with a freshly deserialized list, so changes made to the
	 * passed list after this call are not saved.
	 */
	public static void setvOrDefinitions(Context context, ArrayList<FieldDefinition> pvOrDefinitions) {
		if (vOrDefinitions == null){
			vOrDefinitions = new ArrayList<FieldDefinition>();
		}
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e = _pref.edit();
		try {
			// If serialize throws, the commit below still runs without this key. The stored value
			// then stays the old one, and the next get returns it even though the field briefly
			// held the new list.
			e.putString("vOrDefinitions", ObjectSerializer.serialize(pvOrDefinitions));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// commit writes synchronously and blocks the calling thread until the write finishes.
		e.commit();
		vOrDefinitions = pvOrDefinitions;
	}

    private static ArrayList<FieldDefinition> vClientVehicleExtraFields;
    /**
     * Same read-every-call contract as getvOrDefinitions, with the key
     * "vClientVehicleExtraFields".
     */
    public static ArrayList<FieldDefinition> getvClientVehicleExtraFields(Context context) {
        if (vClientVehicleExtraFields == null){
            vClientVehicleExtraFields = new ArrayList<FieldDefinition>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vClientVehicleExtraFields = (ArrayList<FieldDefinition>) ObjectSerializer.deserialize(_pref.getString("vClientVehicleExtraFields",ObjectSerializer.serialize(new ArrayList<FieldDefinition>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vClientVehicleExtraFields;
    }
    public static void setvClientVehicleExtraFields(Context context, ArrayList<FieldDefinition> pvClientVehicleExtraFields) {
        if (vClientVehicleExtraFields == null){
            vClientVehicleExtraFields = new ArrayList<FieldDefinition>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vClientVehicleExtraFields", ObjectSerializer.serialize(pvClientVehicleExtraFields));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vClientVehicleExtraFields = pvClientVehicleExtraFields;
    }

    private static ArrayList<FieldDefinition> vNorExtraFields;
    public static ArrayList<FieldDefinition> getvNorExtraFields(Context context) {
        if (vNorExtraFields == null){
            vNorExtraFields = new ArrayList<FieldDefinition>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vNorExtraFields = (ArrayList<FieldDefinition>) ObjectSerializer.deserialize(_pref.getString("vNorExtraFields",ObjectSerializer.serialize(new ArrayList<FieldDefinition>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vNorExtraFields;
    }
    public static void setvNorExtraFields(Context context, ArrayList<FieldDefinition> pvNorExtraFields) {
        if (vNorExtraFields == null){
            vNorExtraFields = new ArrayList<FieldDefinition>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vNorExtraFields", ObjectSerializer.serialize(pvNorExtraFields));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vNorExtraFields = pvNorExtraFields;
    }

    private static ArrayList<Section> vDmsSections;
    /**
     * Same read-every-call contract as getvOrDefinitions, with the key "vDmsSections".
     */
    public static ArrayList<Section> getvDmsSections(Context context) {
        if (vDmsSections == null){
            vDmsSections = new ArrayList<Section>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vDmsSections = (ArrayList<Section>) ObjectSerializer.deserialize(_pref.getString("vDmsSections",ObjectSerializer.serialize(new ArrayList<Section>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vDmsSections;
    }
    public static void setvDmsSections(Context context, ArrayList<Section> pvDmsSections) {
        if (vDmsSections == null){
            vDmsSections = new ArrayList<Section>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vDmsSections", ObjectSerializer.serialize(pvDmsSections));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vDmsSections = pvDmsSections;
    }

    private static ArrayList<User> vMechanics;
    public static ArrayList<User> getvMechanics(Context context) {
        if (vMechanics == null){
            vMechanics = new ArrayList<User>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vMechanics = (ArrayList<User>) ObjectSerializer.deserialize(_pref.getString("vMechanics",ObjectSerializer.serialize(new ArrayList<User>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vMechanics;
    }
    public static void setvMechanics(Context context, ArrayList<User> pvMechanics) {
        if (vMechanics == null){
            vMechanics = new ArrayList<User>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vMechanics", ObjectSerializer.serialize(pvMechanics));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vMechanics = pvMechanics;
    }

    private static ArrayList<DmsClientType> vDmsClientTypes;
    public static ArrayList<DmsClientType> getvDmsClientTypes(Context context) {
        if (vDmsClientTypes == null){
            vDmsClientTypes = new ArrayList<DmsClientType>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vDmsClientTypes = (ArrayList<DmsClientType>) ObjectSerializer.deserialize(_pref.getString("vDmsClientTypes",ObjectSerializer.serialize(new ArrayList<DmsClientType>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vDmsClientTypes;
    }
    public static void setvDmsClientTypes(Context context, ArrayList<DmsClientType> pvDmsClientTypes) {
        if (vDmsClientTypes == null){
            vDmsClientTypes = new ArrayList<DmsClientType>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vDmsClientTypes", ObjectSerializer.serialize(pvDmsClientTypes));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vDmsClientTypes = pvDmsClientTypes;
    }

    private static ArrayList<Brand> vBrands;
    public static ArrayList<Brand> getvBrands(Context context) {
        if (vBrands == null){
            vBrands = new ArrayList<Brand>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vBrands = (ArrayList<Brand>) ObjectSerializer.deserialize(_pref.getString("vBrands",ObjectSerializer.serialize(new ArrayList<Brand>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vBrands;
    }
    public static void setvBrands(Context context, ArrayList<Brand> pvBrands) {
        if (vBrands == null){
            vBrands = new ArrayList<Brand>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vBrands", ObjectSerializer.serialize(pvBrands));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vBrands = pvBrands;
    }

    private static ArrayList<Country> vCountries;
    public static ArrayList<Country> getvCountries(Context context) {
        if (vCountries == null){
            vCountries = new ArrayList<>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vCountries = (ArrayList<Country>) ObjectSerializer.deserialize(_pref.getString("vCountries",ObjectSerializer.serialize(new ArrayList<Country>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vCountries;
    }
    public static void setvCountries(Context context, ArrayList<Country> pvCountries) {
        if (vCountries == null){
            vCountries = new ArrayList<>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vCountries", ObjectSerializer.serialize(pvCountries));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vCountries = pvCountries;
    }

    private static ArrayList<String> vNfcDev;
    /**
     * Same contract, with the key "vNfcDev". The elements are plain strings.
     */
    public static ArrayList<String> getvNfcDev(Context context) {
        if (vNfcDev == null){
            vNfcDev = new ArrayList<String>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vNfcDev = (ArrayList<String>) ObjectSerializer.deserialize(_pref.getString("vNfcDev",ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vNfcDev;
    }
    public static void setvNfcDev(Context context,ArrayList<String> pvNfcDev) {
        if (vNfcDev == null){
            vNfcDev = new ArrayList<String>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vNfcDev", ObjectSerializer.serialize(pvNfcDev));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vNfcDev = pvNfcDev;
    }

    private static ArrayList<String> vNfcCode;
    public static ArrayList<String> getvNfcCode(Context context) {
        if (vNfcCode == null){
            vNfcCode = new ArrayList<String>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vNfcCode = (ArrayList<String>) ObjectSerializer.deserialize(_pref.getString("vNfcCode",ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vNfcCode;
    }
    public static void setvNfcCode(Context context,ArrayList<String> pvNfcCode) {
        if (vNfcCode == null){
            vNfcCode = new ArrayList<String>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vNfcCode", ObjectSerializer.serialize(pvNfcCode));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vNfcCode = pvNfcCode;
    }

    private static ArrayList<TyreTreadDepth> vTyreTreadDepths;
    public static ArrayList<TyreTreadDepth> getvTyreTreadDepths(Context context) {
        if (vTyreTreadDepths == null){
            vTyreTreadDepths = new ArrayList<TyreTreadDepth>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vTyreTreadDepths = (ArrayList<TyreTreadDepth>) ObjectSerializer.deserialize(_pref.getString("vTyreTreadDepths",ObjectSerializer.serialize(new ArrayList<TyreTreadDepth>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vTyreTreadDepths;
    }
    public static void setvTyreTreadDepths(Context context, ArrayList<TyreTreadDepth> pvTyreTreadDepths) {
        if (vTyreTreadDepths == null){
            vTyreTreadDepths = new ArrayList<TyreTreadDepth>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vTyreTreadDepths", ObjectSerializer.serialize(pvTyreTreadDepths));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vTyreTreadDepths = pvTyreTreadDepths;
    }

    private static ArrayList<WebhookSync> vWebhookSyncs;
    public static ArrayList<WebhookSync> getvWebhookSyncs(Context context) {
        if (vWebhookSyncs == null){
            vWebhookSyncs = new ArrayList<WebhookSync>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        try {
            vWebhookSyncs = (ArrayList<WebhookSync>) ObjectSerializer.deserialize(_pref.getString("vWebhookSyncs",ObjectSerializer.serialize(new ArrayList<WebhookSync>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Globals.vWebhookSyncs;
    }
    public static void setvWebhookSyncs(Context context, ArrayList<WebhookSync> pvWebhookSyncs) {
        if (vWebhookSyncs == null){
            vWebhookSyncs = new ArrayList<WebhookSync>();
        }
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e = _pref.edit();
        try {
            e.putString("vWebhookSyncs", ObjectSerializer.serialize(pvWebhookSyncs));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.commit();
        vWebhookSyncs = pvWebhookSyncs;
    }

	/**
	 * A boxed Boolean, so the setter can receive null.
	 */
	private static Boolean vNfc_ok = false;
	private static String vtoken_Nfc = "";

	public static void setvtoken_Nfc(Context context, String ptoken_Nfc) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		e.putString("nfc", ptoken_Nfc);
		e.commit();
		vtoken_Nfc = ptoken_Nfc;
	}
	
	private static String vFingerPrint = "";
	public static void setvFingerprint(Context context, String pFingerPrint) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		e.putString("fingerprint", pFingerPrint);
		e.commit();
		vFingerPrint = pFingerPrint;
	}
	
	private static int vType_Login = 0;
	public static int getvType_Login(Context context) {
		// 0 doubles as "not loaded yet". While the stored login type is 0 or absent, every call
		// reads preferences again. Any nonzero value is cached until setvType_Login replaces it.
		if (vType_Login ==0){
			SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
			vType_Login = _pref.getInt("type_Login",0);
		}
		return vType_Login;
	}
	public static void setvType_Login(Context context, int pvType_Login) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		e.putInt("type_Login", pvType_Login);
		e.commit();
		vType_Login = pvType_Login;
	}

	public static Boolean getvNfc_ok(Context context) {
		// false doubles as "not loaded yet". So a stored false is reread on every call, and once
		// true is read it stays cached until setvNfc_ok changes it.
		if (vNfc_ok == false){
			SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
			vNfc_ok = _pref.getBoolean("nfc_ok", false);
		}
		return vNfc_ok;
	}
	/**
	 * putBoolean takes a primitive, so a null argument is unboxed and throws NullPointerException
	 * before anything is written.
	 */
	public static void setvNfc_ok(Context context, Boolean pvNfc_ok) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		e.putBoolean("nfc_ok", pvNfc_ok);
		e.commit();
		vNfc_ok = pvNfc_ok;
	}
	
	private static String vAccount = "";
	public static String getvAccount(Context context) {
		// An empty string means "not loaded yet". Once a non-empty account is read, this getter
		// never reads preferences again, and an account stored as "" is reread on every call.
		if (vAccount.compareTo("") == 0){
			SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
			vAccount = _pref.getString("account", "");
		}
		 
		return vAccount;
	}
	
    private static String vUserID = "";
    public static String getvUserID(Context context) {
        // Same empty-string caching as getvAccount, using the key "user_id".
        if (vUserID.compareTo("") == 0){
            SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vUserID = _pref.getString("user_id", "");
        }

        return vUserID;
    }
    private static String vValidation_key = "";
    public static String getvValidation_key(Context context) {
        // Same empty-string caching as getvAccount, using the key "validation_key".
        if (vValidation_key.compareTo("") == 0){
            SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vValidation_key = _pref.getString("validation_key", "");
        }

        return vValidation_key;
    }
    private static int vProduct;
    public static void setvProduct(Context context, int pvProduct) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("vProduct", pvProduct);
        e.commit();
        vProduct = pvProduct;
    }
    private static int vSMS;
    public static void setvSMS(Context context, int pvSMS) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("vSMS", pvSMS);
        e.commit();
        vSMS = pvSMS;
    }
    private static int vMandatoryActions;
    public static void setvMandatoryActions(Context context, int pvMandatoryActions) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("vMandatoryActions", pvMandatoryActions);
        e.commit();
        vMandatoryActions = pvMandatoryActions;
    }

    private static int vVehicleClients;
    public static void setvVehicleClients(Context context, int pvVehicleClients) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("vVehicleClients", pvVehicleClients);
        e.commit();
        vVehicleClients = pvVehicleClients;
    }

    private static int vMechanicKitPrivilege;
    public static void setvMechanicKitPrivilege(Context context, int pvMechanicKitPrivilege) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("mechanic_kit_privilege", pvMechanicKitPrivilege);
        e.commit();
        vMechanicKitPrivilege = pvMechanicKitPrivilege;
    }

    public static DeliveryMandatoryFields vDeliveryMandatoryFields;
    /**
     * Returns null when nothing has been stored. A parsed value is cached and is not reread until
     * setvDeliveryMandatoryFields replaces it.
     */
    public static DeliveryMandatoryFields getDeliveryMandatoryFields(Context context) {
        if (vDeliveryMandatoryFields == null){
            SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            // A null default lets an absent key be told apart from a stored value, so Gson is
            // never handed null.
            String vMandatoryJson = _pref.getString("vDeliveryMandatoryFields", null);
            if (vMandatoryJson != null) {
                vDeliveryMandatoryFields = new Gson().fromJson(vMandatoryJson, DeliveryMandatoryFields.class);
            }
        }
        return vDeliveryMandatoryFields;
    }
    public static void setvDeliveryMandatoryFields(Context context, DeliveryMandatoryFields vDeliveryMandatoryFields){
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        // Gson turns a null object into the text "null", and parsing "null" gives null back.
        // Storing null therefore round-trips to a null result from the getter.
        String json = new Gson().toJson(vDeliveryMandatoryFields);
        final SharedPreferences.Editor e  = _pref.edit();
        e.putString("vDeliveryMandatoryFields", json);
        e.commit();
        Globals.vDeliveryMandatoryFields = vDeliveryMandatoryFields;
    }

    private static long vStartDate;
    public static void setvStartDate(Context context, long pvStart) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putLong("vStartDate", pvStart);
        e.commit();
        vStartDate = pvStart;
    }
    private static long vEndDate;
    public static void setvEndDate(Context context, long pvEnd) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putLong("vEndDate", pvEnd);
        e.commit();
        vEndDate = pvEnd;
    }
	
	/**
	 * The NFC token itself is used as the preference key, so these entries share one namespace
	 * with fixed keys such as "nfc" or "language". A token equal to one of those names would
	 * overwrite that setting.
	 */
	public static void setCuentaFromNfc(Context context, String ptokenNfc, String pValue) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		e.putString(ptokenNfc, pValue);
		e.commit();
	}
	public static String getCuentaFromNfc(Context context, String ptokenNfc) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// Returns "" for a token that has no stored account.
		return _pref.getString(ptokenNfc, "");
	}

	public static String formatServerUrl(String endpoint) {
		String host = getvHost();
		if (host.length() == 0) {
			host = vHostDefault;
		}
		return host + endpoint;
	}

	private static String vLanguage;
    /**
     * Loads the stored language into the field only while the field is empty. It returns nothing,
     * so callers read the result through the field.
     */
    public static void vLanguagePrefs(Context context) {
        if (vLanguage.compareTo("") == 0){
            SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vLanguage = _pref.getString("language", "");
        }
    }
    public static void setvLanguage(Context context, String pvLanguage) {
        final SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        final SharedPreferences.Editor e  = _pref.edit();
        // Null and empty input are both stored as "", so the stored value is never null.
        if (pvLanguage != null && !pvLanguage.isEmpty()) {
            e.putString("language", pvLanguage);
        }else {
            e.putString("language", "");
        }
        e.commit();
        // The field takes the argument as passed. After a null argument the field holds null,
        // while preferences hold "".
        vLanguage = pvLanguage;
    }
}
