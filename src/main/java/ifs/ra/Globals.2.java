package ifs.ra;

import android.content.Context;
import android.content.SharedPreferences;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.GDPRMandatoryFields;
import ifs.ra.obj.MandatoryFields;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Section;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.obj.User;
import ifs.ra.obj.WebhookSync;
import ifs.ra.obj.Workshop;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide static state for the session, its settings and its constants. Each getter caches
 * its preference value in a static field, so the value lasts only while the process lives, and the
 * next process reads the preferences again.
 */
public class Globals {

	private static String vAccount="";
	
	private static String vFingerPrint="";

    private static String vUserLogo="";
	
	private static int vDMS=0;

    public static String vDefaultNeumaticos="";

	public static String vHostDefault="https://ws1.service.example";
	
	private static String vHost="";

    public static String country="";

    private static String vCurrency="\u20AC";
	
	private static String vUser="";
	private static String vUserID="";
    private static String vUserMail="";
    private static String vUserPassword="";
	private static String vUserNombreCompleto="";
	private static String vAmazonId="";
	private static String vAmazonSecret="";
	private static String vAmazonBucket="";

    public static String sIdUsuario="";
    public static String idempresa;
    public static String nombreempresa;
    public static String direccioempresa;
    public static String etusuario_value;
    public static String userDmsId;

    public static String googleAnalyticsUA = "UA-00000000-0";

    public static Integer secondary_role=0;

    private static int vEditableKitPrice = 0;

    public static String recovery_password_url="https://%s.service.example/admin/%s/login/prerecover";


    public static int ilexius_active = -1;
    public static String id_receptor_final="";


    // The getters below load a value from the encrypted preferences only while the cached one is unset.
    public static void set_launch_WorkfileId(Context c,Long id)
	{
		// The preference is committed before the cache is updated, so the cache never holds a
		// value the preferences lack.
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putLong("workfileId",id);
	    // commit() writes synchronously on the calling thread, so the value is on disk before this
	    // method returns. Its boolean result is ignored.
	    editor.commit();
		launch_workfileId = id;
	}
	
	public static Long get_launch_WorkfileId(Context c)
	{
		// -1 means "not loaded yet", so a stored -1 is read from the preferences again on every
		// call.
		if (launch_workfileId!=-1) return launch_workfileId;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		launch_workfileId  = prefs.getLong("launch_workfileId", -1);
		return launch_workfileId;
	}
		
	public static void set_LoginOk(Context c,String loginok)
	{
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("login_ok",loginok);
	    editor.commit();
	    login_ok = loginok;
	}
	
	public static String get_LoginOk(Context c)
	{
		// An empty string is the "not loaded" marker, so a stored empty value is read again on
		// every call. The other String getters follow the same rule.
		if (login_ok.compareTo("")!=0) return login_ok;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		login_ok  = prefs.getString("login_ok", "");
		return login_ok;
	}

    public static void set_idempresa(Context c,String loginok)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("idempresa",loginok);
        editor.commit();
        idempresa = loginok;
    }

    public static String get_idempresa(Context c)
    {
        if (idempresa.compareTo("")!=0) return idempresa;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        idempresa  = prefs.getString("idempresa", "");
        return idempresa;
    }
    /**
     * Only the static field is checked and the context is unused. This stays true in a new process
     * until set_idempresa assigns the field, even if the preferences hold a value.
     */
    public static Boolean isNull_idempresa(Context c)
    {
        return idempresa==null;
    }

    public static void set_IdUsuario(Context c,String loginok)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sIdUsuario",loginok);
        editor.commit();
        sIdUsuario = loginok;
    }

    public static String get_IdUsuario(Context c)
    {
        if (sIdUsuario.compareTo("")!=0) return sIdUsuario;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        sIdUsuario  = prefs.getString("sIdUsuario", "");
        return sIdUsuario;
    }

    public static void set_nombreempresa(Context c,String loginok)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nombreempresa",loginok);
        editor.commit();
        nombreempresa = loginok;
    }

    public static String get_nombreempresa(Context c)
    {
        if (nombreempresa.compareTo("")!=0) return nombreempresa;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        nombreempresa  = prefs.getString("nombreempresa", "");
        return nombreempresa;
    }

    public static void set_direccioempresa(Context c,String loginok)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("direccioempresa",loginok);
        editor.commit();
        direccioempresa = loginok;
    }

    public static String get_direccioempresa(Context c)
    {
        if (direccioempresa.compareTo("")!=0) return direccioempresa;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        direccioempresa  = prefs.getString("direccioempresa", "");
        return direccioempresa;
    }

    public static void set_etusuario_value(Context c,String loginok)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("etusuario_value",loginok);
        editor.commit();
        etusuario_value = loginok;
    }

    public static String get_etusuario_value(Context c)
    {
        if (etusuario_value.compareTo("")!=0) return etusuario_value;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        etusuario_value  = prefs.getString("etusuario_value", "");
        return etusuario_value;
    }

    public static void set_userDmsId(Context c,String loginok)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userDmsId",loginok);
        editor.commit();
        userDmsId = loginok;
    }

    public static String get_userDmsId(Context c)
    {
        if (userDmsId.compareTo("")!=0) return userDmsId;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        userDmsId  = prefs.getString("userDmsId", "");
        return userDmsId;
    }

    public static String getId_receptor_final(Context c)
    {
        if (id_receptor_final.compareTo("")!=0) return id_receptor_final;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        id_receptor_final  = prefs.getString("id_receptor_final", "");
        return id_receptor_final;
    }
    public static void setId_receptor_final(Context c,String sid_receptor_final)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        // A null or empty id is stored as "", but the field keeps the argument exactly as given.
        if (sid_receptor_final!=null && !sid_receptor_final.isEmpty())
            editor.putString("id_receptor_final",sid_receptor_final);
        else            editor.putString("id_receptor_final","");
        editor.commit();
        id_receptor_final = sid_receptor_final;
    }

    public static Integer getIlexius_active(Context c)
    {
        // -1 is the "not loaded" marker while the preference default is 0. After the first read
        // the field is 0 or the stored value, so the preferences are not read again.
        if (ilexius_active!=-1) return ilexius_active;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        ilexius_active  = prefs.getInt("ilexius_active", 0);
        return ilexius_active;
    }
    public static void setIlexius_active(Context c,Integer active)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ilexius_active", active);
        editor.commit();
        ilexius_active = active;
    }

    public static Integer getSecondary_role(Context c)
    {
        // 0 is both the "not loaded" marker and the preference default, so a role of 0 triggers a
        // preference read on every call.
        if (secondary_role!=0) return secondary_role;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        secondary_role  = prefs.getInt("secondary_role", 0);
        return secondary_role;
    }

    public static void setSecondary_role(Context c,Integer secrole)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("secondary_role", secrole);
        editor.commit();
        secondary_role = secrole;
    }


	public static String getvAmazonId(Context c)
	{
		if (vAmazonId.compareTo("")!=0) return vAmazonId;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vAmazonId  = prefs.getString("amazonbucket", "");
		return vAmazonId;
	}
	
	
	public static String getvFingerprint(Context c)
	{
		if (vFingerPrint.compareTo("")!=0) return vFingerPrint;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vFingerPrint  = prefs.getString("fingerprint", "");
		return vFingerPrint;
	}
	
	public static String getvCurrency(Context c)
	{
		// The field starts as the euro sign, so this returns it without reading the preferences
		// while that value is in place.
		if (vCurrency.compareTo("")!=0) return vCurrency;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vCurrency  = prefs.getString("currency", "");
		return vCurrency;
	}

	
	
	public static Integer getvDMS(Context c)
	{
		// As with secondary_role, a stored 0 makes every call read the preferences.
		if (vDMS!=0) return vDMS;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vDMS  = prefs.getInt("dms", 0);
		return vDMS;
	}
	
	public static String getvHost(Context c)
	{
		if (vHost.compareTo("")!=0) return vHost;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vHost  = prefs.getString("host", "");
		return vHost;
	}
	public static String getvUserNombreCompleto(Context c)
	{
		if (vUserNombreCompleto.compareTo("")!=0) return vUserNombreCompleto;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vUserNombreCompleto  = prefs.getString("user_nombrecompleto", "");
		return vUserNombreCompleto;
	}

	public static String getvUserPassword(Context c)
	{
		if (vUserPassword.compareTo("")!=0) return vUserPassword;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vUserPassword  = prefs.getString("user_password", "");
		return vUserPassword;
	}

    public static String getvUserMail(Context c)
    {
        if (vUserMail.compareTo("")!=0) return vUserMail;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        vUserMail  = prefs.getString("user_mail", "");
        return vUserMail;
    }

	public static String getvUser(Context c)
	{
		if (vUser.compareTo("")!=0) return vUser;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vUser  = prefs.getString("user", "");
		return vUser;
	}

	public static String getvDefaultNeumaticos(Context c)
	{
		if (vDefaultNeumaticos.compareTo("")!=0) return vDefaultNeumaticos;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vDefaultNeumaticos  = prefs.getString("vDefaultNeumaticos", "");
		return vDefaultNeumaticos;
	}

    private static int vType_Login=0;
	private static Boolean vNfc_ok=false;
	private static String vtoken_Nfc="";
	
	
	private static String vValidation_key="";
	
	private static Double vIva=0.0;

	private static int vFer=0;

	private static Double vLabourTax=0.0;
	private static Double vLabourTaxLimit=0.0;
	private static Double vLabourTaxMin=0.0;

	private static int vStock=0;
	public static String MEDIA_TYPE_ARG= "media_type";
	public static int MEDIA_TYPE_IMAGE = 1;
	public static int MEDIA_TYPE_VIDEO = 2;
	public static int MEDIA_TYPE_SOUND = 3;

	public static int WORKFILE_STATUS_RECEIVED = 2;
	public static int WORKFILE_STATUS_REPARATION = 3;
	public static int WORKFILE_STATUS_VALIDATED = 6;
	public static int WORKFILE_STATUS_DONE = 16;
	
	private static int vPrint=0;
	private static int vVerOfertas=1;
	public static String login_ok= "";

	
	/**
	 * Thresholds for summer tread. Each set below keeps red < orange < green. Here the minimums
	 * are 1.6 < 2.6 and the averages are 0.8 < 2.1 < 5.5. Keep that order when editing, or the
	 * colour bands overlap.
	 */
	public static double rodesOrangeMin = 1.6;

    public static double rodesGreenMin = 2.6;
    public static double rodesRedAvg = 0.8;
    public static double rodesOrangeAvg = 2.1;
    public static double rodesGreenAvg = 5.5;

    /**
     * Winter, sand, mud and all-season sets share the same values: minimums 2.0 < 3.0 and averages
     * 1.0 < 2.5 < 5.5. Only summer differs.
     */
    public static double rodesOrangeMinHivern = 2.0;
    public static double rodesGreenMinHivern = 3.0;
    public static double rodesRedAvgHivern = 1.0;
    public static double rodesOrangeAvgHivern = 2.5;
    public static double rodesGreenAvgHivern = 5.5;

    public static double rodesOrangeMinSand = 2.0;
    public static double rodesGreenMinSand = 3.0;
    public static double rodesRedAvgSand = 1.0;
    public static double rodesOrangeAvgSand = 2.5;
    public static double rodesGreenAvgSand = 5.5;

    public static double rodesOrangeMinMud = 2.0;
    public static double rodesGreenMinMud = 3.0;
    public static double rodesRedAvgMud = 1.0;
    public static double rodesOrangeAvgMud = 2.5;
    public static double rodesGreenAvgMud = 5.5;


    public static double rodesOrangeMinAllSeasons = 2.0;
    public static double rodesGreenMinAllSeasons = 3.0;
    public static double rodesRedAvgAllSeasons = 1.0;
    public static double rodesOrangeAvgAllSeasons = 2.5;
    public static double rodesGreenAvgAllSeasons = 5.5;

	public static int in_envia_mail=0;
	
	private static long vCompanyId=0;
	
	private static String vDeviceToken="";

    public static String vFirebaseNotificationToken= "";
    /**
     * A set, so a duplicate notification string is kept once.
     */
    private static Set<String> vNotifications= new HashSet<String>();
	
	private static int vGT=0;
	private static int vMP=0;
	
	private static String vLanguage="";
	private static String vLocale="";
	private static String vCountry="";
	
	private static int vMandatorySigature = 1;
	private static int vCommercialNotifications = 0;
	private static int vShowAllSchedules = 0;
	private static int vDiscount = 0;
	private static int vMaxDiscount = 0;
	
	private static int vDemo = 0;
	private static int vProduct = 0;
	private static int vSMS = 0;
	private static int vMandatoryActions = 0;
	private static int vTracking = 0;
	private static int vVehicleClients = 0;
	private static int vDAT = 0;
	private static int vGDPR = 0;
	private static int vTestDriver = 0;


	public static int NUM_AVERIES=6;

    /**
     * Together these allow up to 9 integer digits and 2 decimals, so the largest price is
     * 999999999.99.
     */
    public static int PRICE_INT_DIGITS = 9;
    public static int PRICE_DECIMAL_DIGITS = 2;

    public static int VEHICLE_TYPE_CAR = 1;
    public static int VEHICLE_TYPE_MOTO = 2;
    public static int VEHICLE_TYPE_TRACTOR = 3;
    public static int VEHICLE_TYPE_TRUCK = 4;
    public static int VEHICLE_TYPE_BUS = 5;
    public static int VEHICLE_TYPE_BICYCLE = 6;
    public static int VEHICLE_TYPE_SCOOTER = 7;
    public static int VEHICLE_TYPE_TRAILER = 8;
	
	private static int vRequiredId;
	private static int vSecFuelTank = 0;
	private static int vSecSpareTyre = 1;
	public static boolean isLoginOut=false;

	
	private static String vUserColor ="";
	private static String vUserTextColor= "";


	private static int vMechanicKitPrivilege= 1;
	private static String vUserSecondaryColor= "";



	private static String vColor ="";
	private static String vSecondaryColor= "";
	private static int vUnitsSystem=0;
	private static int vPPS=0; 
	private static int vPlanning = 0;
	private static short vValidateAction = 0;
	private static long vStartDate = 0;
	private static long vEndDate = 0;
	private static String vSlotDuration = "";
	private static Integer vStartTime = null;
	private static Integer vEndTime = null;
	private static short vCapitalLetters = 0;
	private static short vActionBase = 0;
	private static short vWarehouseRequests = 0;
  	private static int vRenreriaSignature = 0;
  	private static int vGdprApiType = 0;
    /**
     * Possible values of vGdprApiType, whose initial value matches GDPR_API_TYPE_DEFAULT.
     */
    public static int GDPR_API_TYPE_DEFAULT = 0;
    public static int GDPR_API_TYPE_MAAS = 1;
  	private static int vSectionType = 0;
	public static boolean CODE_DATE_SELECTOR_FLAG=true;
	private static int vRole=0;
    private static int vBranchLogo=0;
	private static ArrayList<String> vNfcCode;
	private static ArrayList<String> vNfcDev;

    private static ArrayList<User> vTrackDrivers;
    private static ArrayList<MotivoRechazo> vRejectionReasons;
    private static ArrayList<Workshop> vWorkShops;
    private static ArrayList<User> vMechanics;
    private static ArrayList<TyreTreadDepth> vTyreTreadDepths;
    private static ArrayList<Section> vSections;
    private static ArrayList<Section> vDmsSections;

    private static ArrayList<FieldDefinition> vOrDefinitions;
    private static ArrayList<FieldDefinition> vNorExtraFields;
    private static ArrayList<FieldDefinition> vPlateDefinitions;

    private static ArrayList<WebhookSync> vWebhookSyncs;

    public static MandatoryFields vReceptionMandatoryFields;
    public static MandatoryFields vExtensionMandatoryFields;
    public static GDPRMandatoryFields vGDPRMandatoryFields;

	private static int vRentacar=0;
	private static String vDms_type="";
    private static short vBlockWorkfileDone= 0;
    /**
     * Shares the -1 "not loaded" marker with get_launch_WorkfileId. Because it is a Long, the
     * comparison there unboxes it, so it must not be set to null.
     */
    public static Long launch_workfileId = -1L;
    private static int vShowAllReparations = 0;
    private static long vStartDayDiff = 0;
    private static long vEndDayDiff = 0;
    private static int vSearchOnlyStartDate = 0;
    private static int vws_bastidor=0;
    private static int vTyresWinter=0;
    private static int vTyresSand=0;
    private static int vTyresMud=0;
    private static int vFistTimeLogin=0;
    private static short vExtensionFromScratch= 0;
    private static long vExtensionWorkfileId = 0;
    private static short vDiscounts = 0;
    private static short vUserIncentive = 0;
    private static short vPaymentProvider = 0;
    private static short vReplacementVehicle = 1;
    private static short vShowAllReparationsVisibility = 0;
    private static short vOrGenerator= 0;
    private static int vRwil_brand_ocw_credentials = 0;
    private static long vDefaultWorkshopId = 0L;
    private static short vCapital_letters_code = 0;
    private static short vVehicle_mandatory_vin = 0;
    private static short vOcw_Active = 0;
    private static short vExtensionClosedFromTablet = 0;
    private static short vCarool = 0;
    private static short vWyz = 0;

    /**
     * File extension used for recorded routes, with the leading dot included.
     */
    public static String RECORRIDO_FILE_EXT=".gpx";
}
