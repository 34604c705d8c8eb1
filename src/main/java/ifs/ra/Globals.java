/*
 * Keeps app-wide constants and per-device session settings as static fields of one class, with
 * most settings mirrored in the encrypted SharedPreferences returned by
 * Utils.new_EncryptedSharedPreferences. The context setters commit their key first and only then
 * assign the static field. Most context getters read storage only while the field still holds its
 * starting or sentinel value, so a stored value equal to that sentinel is read again on every
 * call. The tread-depth, list and a few flag getters instead read storage on every call and
 * overwrite the field. The no-argument getters and setters touch only the in-memory copy, so they
 * see stored data only after init, a context getter or a context setter has run in the process,
 * and loadTyreTreadDepths fills the public tread thresholds from the cached vTyreTreadDepths list.
 */
package ifs.ra;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.DeliveryMandatoryFields;
import ifs.ra.obj.DmsClientType;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.FieldDefinition;
import java.util.ArrayList;
import android.content.Context;
import android.content.SharedPreferences;
import ifs.ra.obj.GDPRMandatoryFields;
import ifs.ra.obj.MandatoryFields;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Section;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.obj.User;
import ifs.ra.obj.WebhookSync;
import ifs.ra.obj.Workshop;
import java.util.HashSet;
import java.util.Set;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import ifs.ra.obj.ObjectSerializer;
import java.io.IOException;
import ifs.polls.utils.Utils;
import ifs.ra.obj.Notification;
import ifs.ra.db.DB_Recep;

/**
 * Global settings cached in memory and persisted in encrypted shared preferences.
 */

// Constants and static fields for request codes, preference keys, fragment tags, and shared session values.
public class Globals {
    /**
     * A compile-time constant: while it stays false, javac leaves out any code guarded by if
     * (DEBUG), so that code costs nothing in the build.
     */
    public static final boolean DEBUG = false;

    /**
     * Request code 85 is declared apart from the numbered list below. No other constant in the
     * class takes 85, so keep it free when adding codes.
     */
    public static final int CODE_ACTION_SELECTION = 85;
    /**
     * Screen size classes rise with size, from 1 for small to 3 for big, so callers can compare
     * them by order as well as by equality.
     */
    public static final int SCREEN_SMALL_SIZE = 1;
    public static final int SCREEN_MEDIUM_SIZE = 2;
    public static final int SCREEN_BIG_SIZE = 3;

    public static final String INVALID_PARAMETERS = "01004_INVALID_PARAMETERS";
    public static final String INVALID_VALIDATION_KEY_ERROR = "00001_INVALID_VALIDATION_KEY";
    /**
     * Negative, so it cannot coincide with Activity.RESULT_OK (-1), RESULT_CANCELED (0) or codes
     * built from RESULT_FIRST_USER (1 and up) when it is delivered as an activity result.
     */
    public static final int RESULT_CODE_ACCESS_DENIED = -100;

    public static final String DNI_PARAGUAY = "RUC";
    /**
     * Authority string for a FileProvider. FileProvider.getUriForFile accepts it only if it equals
     * the android:authorities value declared for that provider.
     */
    public static final String FILE_PROVIDER = "ifs.ra.fileprovider";
    public static final String CAROOL_APP_SCHEME = "caroolapp://connected-diagnosis/data";
    public static final String CAROOL_PACKAGE_NAME = "com.carooltruck";

    /**
     * -1 means not yet loaded. getIlexius_active reads storage only while the field is -1, and its
     * storage default is 0, so after one call the field leaves -1 for good unless a stored -1 is
     * read back.
     */
    public static int ilexius_active = -1;
    /**
     * Starts null, not "". get_userDmsId checks for both before it trusts the cache.
     */
    public static String userDmsId = null;
    /**
     * Starts as "". setId_receptor_final may leave it null, and getId_receptor_final treats null
     * the same way as "" when deciding whether to reload.
     */
    public static String id_receptor_final = "";
    /**
     * idempresa, nombreempresa and direccioempresa start null and are filled by their get_ and
     * set_ calls. isNull_idempresa reports only whether idempresa is still null.
     */
    public static String idempresa;
    public static String nombreempresa;
    public static String direccioempresa;
    /**
     * Cache behind get_etusuario_value and set_etusuario_value; "" means not loaded.
     */
    public static String etusuario_value = "";

    /** Codes user in request */
    public static final int CODE_FIRMA = 1;
    /**
     * Request codes follow no single order. They run 1 to 10 with gaps here, then 21 to 27 and 36
     * to 58 mixed below, then 28 to 35 in the next block. The highest value in use is 136, so a
     * new code needs a value that no other constant in the class already takes.
     */
    public static final int CODE_OFERTAS_LIST = 3;
    public static final int CODE_ADD_CLIENTE_MATRICULA = 5;
     public static final int CODE_RECEPCIONES_LIST = 6;
    public static final int CODE_INFO_RECORRIDO = 7;
    public static final int CODE_CHECKLIST = 8;
     public static final int CODE_SHOW_FOTOS = 10;
    public static final int CODE_INFO_CLIENTE = 21;
    public static final int CODE_HISTOMAT_LIST = 22;
    public static final int CODE_LOAD_KITS = 23;
    public static final int CODE_KITS_TIPO = 27;
    public static final int CODE_REPORT = 25;
    public static final int CODE_EMPRESES = 24;
    public static final int CODE_INFO = 26;
    public static final int CODE_KITS_DESPIECE = 36;
    public static final int CODE_ADD_RECORRIDO = 37;
    public static final int CODE_CLIENTES = 38;
    public static final int CODE_KITS_MANUAL = 39;
    public static final int CODE_NEGOCIACION = 40;
    public static final int CODE_FECHA_NEGOCIACION = 41;
    public static final int CODE_MOTIVO_RECHAZO = 42;
    public static final int CODE_TEXTO_LEGAL = 43;
    public static final int CODE_FECHA_ENTREGA = 44;
    public static final int CODE_TYRES = 45;
    public static final int CODE_DEFERRED_SALES = 46;
    public static final int CODE_SCHEDULE_COMPANY = 47;
    public static final int CODE_VIN_READER = 48;
    public static final int CODE_TYRES_STOCK = 49;
    public static final int CODE_PLATES = 50;
    public static final int CODE_PLATES_SCHEDULE = 51;
    public static final int CODE_WORKSHOPS = 52;
    public static final int CODE_SHOW_AUDIO_RECORDER = 53;
    public static final int CODE_SHOW_MEDIA = 54;
    public static final int CODE_SHOW_MEDIA_ACTION = 55;
    public static final int CODE_GT = 56;
    public static final int CODE_GT_EQUIPMENT = 56;
    public static final int CODE_EXTRA_FIELDS = 57;
    public static final int CODE_KIT_PRICE = 58;

    /**
     * Codes 28 to 35 fill the range skipped by the block above, which jumps from the 21 to 27
     * group straight to 36.
     */
    public static final int CODE_SPEAK = 28;
    public static final int CODE_RECORRIDOS = 29;
    public static final int CODE_PREFERENCIAS = 30;
    public static final int CODE_NIVELES = 31;
    public static final int CODE_PICK_IMAGE_REQUEST = 32;
    public static final int CODE_VIDEO_CAPTURE_REQUEST = 33;
    public static final int CODE_CAMPANAS = 34;
    public static final int CODE_WARNINGS = 35;

    /**
     * 95, 93 and 94 are declared out of numeric order. Neither 93 nor 94 appears in any other
     * constant of the class.
     */
    public static final int CODE_GDPR_LEGALTEXT = 95;
    public static final int CODE_ACTION_INFORMATION = 93;
    /** Textos legales acciones validadas */
    public static final int CODE_VALIDATED_ACTION_INFORMATION = 94;

    /**
     * Four consecutive camera codes, 59 to 62, following CODE_KIT_PRICE at 58.
     */
    public static final int CODE_CAMERA_ACTION_CONFIRM = 59;
    public static final int CODE_CAMERA_ACTION_RETAKE = 60;
    public static final int CODE_CAMERA_ACTION_CANCEL = 61;
    public static final int CODE_CAMERA_SHOT_REQUEST = 62;

    public static final int CODE_PLATE_DATA = 63;

    /**
     * 65 to 70 run in sequence. 64 is not assigned to any constant in the class.
     */
    public static final int CODE_POLLS = 65;
    public static final int CODE_COMMENTS = 66;
    public static final int CODE_LABOURS = 67;
    public static final int CODE_SPAREPARTS = 68;
    public static final int CODE_DELIVERY = 69;
    public static final int CODE_DELIVERY_INFO = 70;

    /**
     * 71 to 92 run in sequence except for 85, which CODE_ACTION_SELECTION holds near the top of
     * the class.
     */
    public static final int CODE_WEBVIEW = 71;
    public static final int CODE_DOWNLOAD = 72;
    public static final int CODE_NOTIFICATIONS = 73;
    public static final int CODE_VIEW_MEDIA = 74;
    public static final int CODE_TYRES_DATE = 75;
    public static final int CODE_AGENDA = 76;
    public static final int CODE_DATE_SELECTOR = 77;
    public static final int CODE_DATE_SELECTOR_WARRANTY = 78;
    public static final int CODE_WHEEL_DATA = 79;
    public static final int CODE_SECTIONS = 80;
    public static final int CODE_DATE_SELECTOR_START_DATE = 81;
    public static final int CODE_DATE_SELECTOR_END_DATE = 82;
    public static final int CODE_DAMAGE_COMMENTS = 83;
    public static final int CODE_CONTACT_METHODS = 84;
    public static final int CODE_SHOW_TEXT_LEGAL = 86;
    public static final int CODE_PRINT = 87;
    public static final int CODE_LEGAL_TEXT = 88;
    public static final int CODE_ADVISOR = 89;
    public static final int CODE_INTERNAL_COMMENTS = 90;
    public static final int CODE_RANGE_DATE_SELECTOR = 91;
    public static final int CODE_TRACKING = 92;
    /**
     * 96 to 128 run without gaps, picking up after the 93 to 95 group.
     */
    public static final int CODE_DAT = 96;
    public static final int CODE_MANUAL_KITS_LABOURS_AND_SPAREPARTS = 97;
    public static final int CODE_ACTION_CAMPAIGNS = 98;
    public static final int CODE_CHANGE_PASSWORD = 99;
    public static final int CODE_PLATE_READER = 100;
    public static final int CODE_DNI_READER = 101;
    public static final int CODE_PPS_KITS = 102;
    public static final int CODE_DATE_SELECTOR_TACHOGRAPH = 103;
    public static final int CODE_OLD_FIRMA = 104;
    public static final int CODE_RETURN_YEAR = 105;
    public static final int CODE_CHANGE_NFC = 106;
    public static final int CODE_CLIENT_STATUS = 107;
    public static final int CODE_VEHICLES_AND_WORKFILES = 108;
    public static final int CODE_RECEPTION_ACCEPTANCE = 109;
    public static final int CODE_SEARCH_ACTIONS = 110;
    public static final int CODE_WAREHOUSE_REQUESTS = 111;
    public static final int CODE_WAREHOUSE_REQUEST_DETAIL = 112;
    public static final int CODE_WAREHOUSE_REQUEST_MESSAGE = 113;
    public static final int CODE_WAREHOUSE_REQUEST_MESSAGE_SPEAK = 114;
    public static final int CODE_MAINTENANCE_PROGRAMS = 115;
    public static final int CODE_BIRTH_DATE = 116;
    public static final int CODE_BIRTH_DATE_SELECTOR = 117;
    public static final int CODE_GDPR_API_CONSENTS = 118;
    public static final int CODE_QUOTATION = 119;
    public static final int CODE_DATE_SELECTOR_RODUCTIONDATE = 120;
    public static final int CODE_DELIVERY_ACCEPTANCE = 121;
    public static final int CODE_ACTION_SECTION = 122;
    public static final int CODE_RENTACAR = 123;
    public static final int CODE_MENU_PRICING_KITS = 124;
    public static final int CODE_RENTACAR_COMMENTS = 125;
    public static final int CODE_PDF = 126;
    public static final int CODE_WF_DISCOUNTS = 127;
    public static final int CODE_QR_READER = 128;


    /**
     * 129 to 135 continue the sequence from the block that ends at 128.
     */
    public static final int CODE_VIN_PLATE_READER = 129;
    public static final int CODE_ACTION_BASE_ELEMENTS = 130;
    public static final int CODE_GDPR_LEGALTEXT_SUMMARIZED = 131;
    public static final int CODE_WORKFILE_DISCOUNT = 132;
    public static final int CODE_DATE_SELECTOR_WARRANTY_EXTENSION = 133;
    public static final int CODE_CUSTOM_NOTIFICATION = 134;
    public static final int CODE_ACTION_PLANNING = 135;

    /**
     * 136 is the highest request code in the class.
     */
    public static final int CODE_OUTOFWHORKSHOPDATE = 136;
    /**
     * For VO, VN and inspection, the reception source is odd and the extension source is the next
     * even value: 15/16, 17/18 and 19/20. They are shorts and distinct from the WORKFILE_TYPE_*
     * values 1 to 3 declared further down.
     */
    public static final short  WORKFILE_TYPE_VO_RECEPTION_SOURCE = 15;
    public static final short  WORKFILE_TYPE_VO_EXTENSION_SOURCE = 16;
    public static final short  WORKFILE_TYPE_VN_RECEPTION_SOURCE = 17;
    public static final short  WORKFILE_TYPE_VN_EXTENSION_SOURCE = 18;
    public static final short  WORKFILE_TYPE_INSPECTION_RECEPTION_SOURCE = 19;
    public static final short  WORKFILE_TYPE_INSPECTION_EXTENSION_SOURCE = 20;

    /**
     * Preference keys. The getters and setters below mostly pass the same text as a string literal
     * rather than naming these constants, so changing a constant's value does not move the stored
     * data. Among the keys, only PREF_AMAZON_ID is used by name inside this class.
     */
    public static final String PREF_WYZ = "vWyz";

    public static final String PREF_PRODUCT = "vProduct";

    /**
     * Stored by setvHostBD and setUserData. When the key is absent, init falls back to
     * vHostDefault but getvHost(context) falls back to "".
     */
    public static final String PREF_HOST= "host";

    public static final String PREF_REPLACEMENT_VEHICLE = "vReplacementVehicle";
    public static final String PREF_OR_GENERATOR = "vOrGenerator";
    /**
     * PREF_USER, PREF_USER_ID, PREF_ACCOUNT, PREF_HOST and PREF_VALIDATION_KEY are all written in
     * the same commit by setUserData.
     */
    public static final String PREF_USER= "user";
    public static final String PREF_MAIL= "user_mail";
    public static final String PREF_NOMBRE_COMPLETO= "user_nombrecompleto";
    public static final String PREF_LOCALE= "locale";
    /**
     * Read into the cache by vLanguagePrefs, which returns nothing. getvLanguage() then hands back
     * the cached text.
     */
    public static final String PREF_LANGUAGE = "language";
    public static final String PREF_TYPE= "type";
    /**
     * Not the key used by getvVehicleClients and setvVehicleClients. Those methods read and write
     * "vVehicleClients", the value of PREF_VEHICLECLIENTS.
     */
    public static final String PREF_VEHICLE_CLIENTS = "vehicle_clients";
    public static final String PREF_FIRST_TIME_LOGIN ="vFirstTimeLogin";
    public static final String PREF_RECORRIDO = "recorrido";
    /**
     * Key text is case-sensitive: getvType_Login and setvType_Login use "type_Login" exactly as
     * written here.
     */
    public static final String PREF_TYPE_LOGIN = "type_Login";
    public static final String PREF_ROLE = "role";
    public static final String PREF_SECONDDARY_ROLE = "secondary_role";

    /**
     * Both date keys hold longs written with putLong. Reading either with getInt would throw
     * ClassCastException.
     */
    public static final String PREF_ENDDATE = "vEndDate";
    public static final String PREF_STARTDATE = "vStartDate";
    /**
     * Same text as the public boolean field of that name. getCODE_DATE_SELECTOR_FLAG reads this
     * key with a default of false.
     */
    public static final String PREF_CODE_DATE_SELECTOR_FLAG = "CODE_DATE_SELECTOR_FLAG";

    /**
     * Tread thresholds are stored as text from Double.toString, not as floats, and parsed back
     * with Double.parseDouble. For example, 1.6 is written as "1.6".
     */
    public static final String PREF_RODESGREENMIN = "vrodesGreenMin";
    public static final String PREF_RODESGREENAVG = "vrodesGreenAvg";
    public static final String PREF_RODESORANGEMIN = "vrodesOrangeMin";
    public static final String PREF_RODESORANGEAVG = "vrodesOrangeAvg";
    public static final String PREF_RODESREDAVG = "vrodesRedAvg";
    public static final String PREF_RODESGREENMINALLSEASONS = "vrodesGreenMinAllSeasons";
    public static final String PREF_RODESGREENAVGALLSEASONS = "vrodesGreenAvgAllSeasons";
    public static final String PREF_RODESORANGEMINALLSEASONS = "vrodesOrangeMinAllSeasons";
    public static final String PREF_RODESORANGEAVGALLSEASONS = "vrodesOrangeAvgAllSeasons";
    public static final String PREF_RODESREDAVGALLSEASONS = "vrodesRedAvgAllSeasons";
    public static final String PREF_RODESGREENMINSAND = "vrodesGreenMinSand";
    public static final String PREF_RODESGREENAVGSAND = "vrodesGreenAvgSand";
    public static final String PREF_RODESORANGEMINSAND = "vrodesOrangeMinSand";
    public static final String PREF_RODESORANGEAVGSAND = "vrodesOrangeAvgSand";
    public static final String PREF_RODESREDAVGSAND = "vrodesRedAvgSand";
    public static final String PREF_RODESGREENMINMUD = "vrodesGreenMinMud";
    public static final String PREF_RODESGREENAVGMUD = "vrodesGreenAvgMud";
    public static final String PREF_RODESORANGEMINMUD = "vrodesOrangeMinMud";
    public static final String PREF_RODESORANGEAVGMUD = "vrodesOrangeAvgMud";
    public static final String PREF_RODESREDAVGMUD = "vrodesRedAvgMud";
    public static final String PREF_RODESGREENMINHIVERN = "vrodesGreenMinHivern";
    public static final String PREF_RODESGREENAVGHIVERN = "vrodesGreenAvgHivern";
    public static final String PREF_RODESORANGEMINHIVERN = "vrodesOrangeMinHivern";
    public static final String PREF_RODESORANGEAVGHIVERN = "vrodesOrangeAvgHivern";
    public static final String PREF_RODESREDAVGHIVERN = "vrodesRedAvgHivern";



    /**
     * Written by setvUserPassword, which stores "" for a null or empty argument.
     */
    public static final String PREF_PASSWORD = "user_password";

    /**
     * Holds a string set of notification ids written by setvNotifications. No method in this class
     * reads it back from storage.
     */
    public static final String PREF_NOTIFICATIONS= "notifications";
    public static final String PREF_FIREBASE_NOTIFICATION_TOKEN= "vFirebaseNotificationToken";
    /**
     * Stored as a long by setvCompanyId and read back with getLong by getvCompanyId.
     */
    public static final String PREF_COMPANY_ID = "company_id";

    public static final String PREF_PLANNING = "planning";

    public static final String PREF_NFC= "nfc";
    public static final String PREF_GT= "gtestimate";
    public static final String PREF_PPS = "pps";
    public static final String PREF_GDPR = "gdpr";
    public static final String PREF_MP= "mecaplanning";
    /**
     * The S3 id, secret and bucket keys each have a constant. setvAmazonEndpoint writes
     * "amazon_endpoint", which has no constant, and no method here reads that key back.
     */
    public static final String PREF_AMAZON_ID= "amazon_id";
    public static final String PREF_AMAZON_SECRET= "amazon_secret";
    public static final String PREF_AMAZON_BUCKET= "amazonbucket";
    public static final String PREF_DMS= "dms";
    public static final String PREF_DMS_TYPE= "dms_type";
    public static final String PREF_DEMO = "demo";
    public static final String PREF_FER = "fer";
    public static final String PREF_RENTACAR = "rentacar";
    public static final String PREF_MANDATORY_SIGNATURE = "mandatory_signature";
    public static final String PREF_UNITS_SYSTEM = "units_system";
    public static final String PREF_VER_OFERTAS = "ver_ofertas";
    public static final String PREF_WAREHOUSE_REQUESTS = "warehouse_requests";

    /**
     * A boolean key, unlike most flags here, which are stored as ints.
     */
    public static final String PREF_NFC_OK = "nfc_ok";

    public static final String PREF_USER_COLOR ="user_color";
    public static final String PREF_USER_SECONDARY_COLOR ="user_secondary_color";
    public static final String PREF_USER_LOGO= "user_logo";
    public static final String PREF_USER_TEXT_COLOR ="user_text_color";
    public static final String PREF_BRANCH_LOGO= "branch_logo";

    /**
     * Same text as PREF_SECTIONS. setvSectionType and getvSectionType store an int under it, while
     * the section lists use the separate keys "vSections" and "vDmsSections".
     */
    public static final String PREF_SECTION_TYPE = "sections";
    public static final String PREF_PAYMENT_PROVIDER= "vPaymentProvider";
    public static final String PREF_SMS= "vSMS";
    public static final String PREF_SHOW_ALL_REPARATIONS = "vShowAllReparations";
    public static final String PREF_SHOW_ALL_REPARATIONS_VISIBILITY = "vShowAllReparationsVisibility";

    public static final String PREF_FINGERPRINT = "fingerprint";

    /**
     * Labour tax values are stored as strings and parsed to Double by their getters. Stored text
     * that is not a number makes parseDouble throw NumberFormatException, which those getters do
     * not catch.
     */
    public static final String PREF_LABOR_TAX = "labour_tax";
    public static final String PREF_LABOR_TAX_LIMIT = "labour_tax_limit";
    public static final String PREF_LABOR_TAX_MIN = "labour_tax_min";
    public static final String PREF_DEFAULTNEUMATICOS = "vDefaultNeumaticos";

    public static final String PREF_SECONDARY_COLOR ="secondary_color";

    /** Pestañas */
    public static final String FRAGMENT_MAIN = "fragment-main";
    public static final String FRAGMENT_GENERAL = "fragment-general";
    public static final String FRAGMENT_RUEDAS = "fragment-ruedas";
    public static final String FRAGMENT_CHECKLIST = "fragment-checklist";
    public static final String FRAGMENT_ACTIONS = "fragment-actions";

    public static final String FRAGMENT_HISTORY = "fragment-history";


    /**
     * Workfile types 1 to 3, separate from the *_SOURCE values 15 to 20 declared above.
     */
    public static final short WORKFILE_TYPE_VO = 1;
    public static final short WORKFILE_TYPE_VN= 2;
    public static final short WORKFILE_TYPE_INSPECTION= 3;

    public static final String PREF_TRACKING = "tracking";

    public static final String PREF_PRINT = "print";

    public static final String PREF_SECTIONS= "sections";

    public static final String PREF_IN_ENVIA_MAIL="vin_envia_mail";

    /**
     * Key for the Gson JSON list read by getvSections. The other Section list, under
     * "vDmsSections", is in ObjectSerializer form, so the two keys cannot stand in for each other.
     */
    public static final String PREF_VSECTIONS="vSections";

    public static final String PREF_VDMSSECTIONS = "vDmsSections";

    public static final String PREF_USER_INCENTIVE="vUserIncentive";

    public static final String PREF_VOCW_ACTIVE = "vOcw_Active";

    public static final String PREF_DISCOUNT = "discount";

    /**
     * Gson JSON list of action types. DefaultValueForAccounting_type reads it through
     * getvActionTypes.
     */
    public static final String PREF_VACTIONTYPES = "vActionTypes";

    public static final String PREF_VREJECTIONREASONS = "vRejectionReasons";

    public static final String PREF_VEHICLECLIENTS = "vVehicleClients";

    public static final String PREF_VORDEFINITIONS = "vOrDefinitions";

    public static final String PREF_MANDATORYACTIONS= "vMandatoryActions";

    public static final String PREF_VMECHANICS = "vMechanics";

    public static final String PREF_VPLATEDEFINITIONS = "vPlateDefinitions";
    public static final String PREF_VWEBHOOKSYNCS= "vWebhookSyncs";

    public static final String PREF_VVEHICLE_MANDATORY_VIN = "vVehicle_mandatory_vin";

    public static final String PREF_VCLIENTDEFINITIONS = "vClientDefinitions";

    public static final String PREF_CAROOL= "vCarool";

    public static final String PREF_VExtensionClosedFromTablet = "vExtensionClosedFromTablet";

    public static final String PREF_STOCK= "stock";

    public static final String PREF_RWIL_BRAND_OCW_CREDENTIALS = "vRwil_brand_ocw_credentials";

    public static final String PREF_VCAPITAL_LETTERS_CODE = "vCapital_letters_code";

    public static final String PREF_CURRENCY = "currency";

    public static final String PREF_COUNTRY = "country";

    public static final String PREF_IVA = "iva";

    public static final String PREF_USER_ID = "user_id";

    public static final String PREF_VWORKSHOPS= "vWorkShops";

    /**
     * "vCompanies", "vActionTypes", "vSections" and "vRejectionReasons" hold Gson JSON. The other
     * list keys hold ObjectSerializer strings, and each getter must read the format its own setter
     * wrote.
     */
    public static final String PREF_VCOMPANIES = "vCompanies";
    public static final String PREF_VDMSCLIENTTYPES = "vDmsClientTypes";
    public static final String PREF_VBRANDS = "vBrands";
    public static final String PREF_VNFCCODE = "vNfcCode";
    public static final String PREF_VNFCDEV = "vNfcDev";

    public static final String PREF_CAPITAL_LETTERS = "capital_letters";

    public static final String PREF_COLOR = "color";

    public static final String PREF_RENRERIA_SIGNATURE = "renreria_signature";

    public static final String PREF_MAX_DISCOUNT ="max_discount";

    public static final String PREF_DELIVERY_MANDATORY_FIELDS ="vDeliveryMandatoryFields";

    public static final String PREF_TEST_DRIVER ="test_driver";

    public static final String PREF_COMMERCIAL_NOTIFICATIONS = "commercial_notifications";

    public static final String PREF_REQUIRED_ID = "required_id";

    public static final String PREF_DEVICE_TOKEN = "device_token";

    /**
     * A boolean key that getIsloginout reads on every call.
     */
    public static final String PREF_ISLOGINOUT = "visLoginOut";

    public static final String PREF_VNOREXTRAFIELDS = "vNorExtraFields";
    public static final String PREF_VCOUNTRIES = "vCountries";

    public static final String PREF_SHOW_ALL= "show_all";
    public static final String PREF_DEFAULT_WORKSHOP_ID= "vDefaultWorkshopId";
    public static final String PREF_VCLIENTVEHICLEEXTRAFIELDS = "vClientVehicleExtraFields";

    public static final String PREF_VTYRETREADDEPTHS = "vTyreTreadDepths";

    public static final String PREF_VTRACKDRIVERS = "vTrackDrivers";

    /**
     * setvStartTime and setvEndTime remove these keys, rather than writing 0, when given null, so
     * an absent key means unset.
     */
    public static final String PREF_START_TIME= "start_time";

    public static final String PREF_END_TIME= "end_time";

    public static final String PREF_GDPR_API_TYPE = "gdpr_api_type";

    public static final String PREF_ACTION_BASE =  "action_base";

    /**
     * Written by setvValidation_key, setAccountData and setUserData. All three also update the
     * cached vValidation_key.
     */
    public static final String PREF_VALIDATION_KEY= "validation_key";

    public static final String PREF_ACCOUNT = "account";

    public static final String PREF_SEC_SPARE_TYRE = "sec_spare_tyre";

    public static final String PREF_SEC_FUEL_TANK= "sec_fuel_tank";

    public static final String PREF_ID_RECEPTOR_FINAL = "id_receptor_final";

    public static final String PREF_SLOT_DURATION = "slot_duration";

    public static final String PREF_SEARCH_ONLY_START_DATE = "vSearchOnlyStartDate";
    public static final String PREF_ILEXIUS_ACTIVE = "ilexius_active";
    public static final String PREF_VALIDATE_ACTION = "validate_action";

    public static final String PREF_BLOCK_WORKFILE_DONE = "block_workfile_done";

    public static final String PREF_EDITABLE_KIT_PRICE = "editable_kit_price";

    public static final String PREF_DISCOUNTS = "vDiscounts";
    public static final String PREF_DAT_IBERICA = "dat_iberica";

    public static final String PREF_MECHANIC_KIT_PRIVILEGE = "mechanic_kit_privilege";

    public static final String PREF_TYRES_WINTER = "tyres_winter";
    public static final String PREF_TYRES_SAND = "tyres_sand";
    public static final String PREF_TYRES_MUD = "tyres_mud";

    public static final String PREF_WS_BASTIDOR = "ws_bastidor";

    public static final String PREF_EXTENSION_WORKFILE_ID= "vExtensionWorkfileId";

    /**
     * Day offsets are stored as longs with putLong.
     */
    public static final String PREF_START_DAY_DIFF = "vStartDayDiff";
    public static final String PREF_END_DAY_DIFF = "vEndDayDiff";
    public static final String PREF_EXTENSION_FROM_SCRATCH = "vExtensionFromScratch";
    /**
     * getNUM_AVERIES reads this key with a default of 5, although the NUM_AVERIES field starts at
     * 6.
     */
    public static final String PREF_NUM_AVERIES = "vNUM_AVERIES";

    /**
     * Declared apart from the other fragment tags but follows the same "fragment-" naming.
     */
    public static final String FRAGMENT_CAR = "fragment-car";

    public static final String FRAGMENT_KM = "fragment-km";

    public static final String FRAGMENT_LEVELS = "fragment-levels";
    /**
     * These lists are private and start as null. Nothing outside this class can reach them, and
     * within this class nothing assigns them.
     */
    //////// ActionTypes /////////
    private static ArrayList<AveriaTipo> vActionTypes;

    /**
     * The list fields are filled by their context getters, which read storage again on every call,
     * or by the context and no-argument setters. The matching no-argument getters return the field
     * as it stands, which is null until one of those has run.
     */
    private static ArrayList<Brand> vBrands;

    private static ArrayList<Country> vCountries;

    //////// Companies /////////
    private static ArrayList<Empresa> vCompanies;

    private static ArrayList<DmsClientType> vDmsClientTypes;

    //////// ClientDefinitions /////////
    private static ArrayList<FieldDefinition> vClientDefinitions;

    /**
     * Public and null until getDeliveryMandatoryFields finds stored JSON or
     * setvDeliveryMandatoryFields assigns a value.
     */
    public static DeliveryMandatoryFields vDeliveryMandatoryFields;

    private static ArrayList<FieldDefinition> vClientVehicleExtraFields;

	/**
	 * init uses the current value as the fallback when "account" is absent, so a value set earlier
	 * survives an init that finds no stored account.
	 */
	private static String vAccount="";
	
	/**
	 * Cached by getvFingerprint, which reloads it from "fingerprint" while this is "".
	 */
	private static String vFingerPrint="";

    /**
     * Loaded by getvUserLogo(context) while "", and returned without a storage read by
     * getvUserLogo().
     */
    private static String vUserLogo="";
	
	//Local
	private static int vDMS=0;

    /**
     * Public and loaded by getvDefaultNeumaticos from "vDefaultNeumaticos". No setter in this
     * class writes that key.
     */
    public static String vDefaultNeumaticos="";

	/**
	 * Used by init when no host has been stored, and by formatServerUrl and SyncHandler when the
	 * host is empty.
	 */
	/** Address that Utils.hasInternetAccess pings to tell whether the device is online. */
	public static String vPingHost = "8.8.8.8";
	/**
	 * formatServerUrl joins this host and the endpoint with nothing in between, so endpoints must
	 * begin with "/" to give a well-formed URL.
	 */
	public static String vHostDefault="https://ws1.service.example";
	
	/**
	 * Empty until init, setvHostBD, setUserData or getvHost(context) runs. The no-argument
	 * getvHost() returns this field directly.
	 */
	private static String vHost="";

    /**
     * Compared by isGb, isParaguay and isPanama. Nothing in this class assigns it, and setvCountry
     * updates vCountry rather than this field.
     */
    public static String country="";

    /**
     * Unlike most fields, this one, vVerOfertas and vReplacementVehicle start with a non-zero
     * default. Code that treats 0 or "" as "not loaded" does not apply to them.
     */
    private static String vCurrency="\u20AC";
	
	private static String vUser="";
	private static String vUserID="";
    private static String vUserMail="";
    private static String vUserPassword="";
	private static String vUserNombreCompleto="";
	//Configuración s3
	private static String vAmazonId="";
	/**
	 * getvAmazonSecret(context) and getvAmazonBucket(context) reload these two while they are "".
	 * The no-argument getters return them without reading storage.
	 */
	private static String vAmazonSecret="";
	private static String vAmazonBucket="";
	// S3-compatible endpoint getauxiliars may give; empty means Amazon's own
	private static String vAmazonEndpoint="";

    /**
     * Public. get_IdUsuario reloads it from "sIdUsuario" while it is "".
     */
    public static String sIdUsuario="";

    public static String googleAnalyticsUA = "UA-00000000-0";

    /**
     * A boxed Integer. getSecondary_role unboxes it for the != 0 test, so assigning null here
     * would make that test throw NullPointerException.
     */
    public static Integer secondary_role=0;

    private static int vEditableKitPrice = 0;

    /**
     * Template for String.format with two %s slots: the first sits inside the host name and the
     * second after /admin/. format(url, "a", "b") fills them in that order.
     */
    public static String recovery_password_url="https://%s.service.example/admin/%s/login/prerecover";


    // The getters below load a value from the encrypted preferences only while the cached one is unset.
    public static void set_launch_WorkfileId(Context c,Long id)
	{
		// Writes before caching: the key is committed, then launch_workfileId is updated. putLong
		// unboxes id, so a null argument throws NullPointerException before anything is written.
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putLong("launch_workfileId",id);
	    editor.commit();
		launch_workfileId = id;
	}
	
	public static Long get_launch_WorkfileId(Context c)
	{
		// -1 serves both as the not-loaded value and as the storage default. With nothing stored,
		// each call reads storage again and returns -1.
		if (launch_workfileId!=-1) return launch_workfileId;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		launch_workfileId  = prefs.getLong("launch_workfileId", -1);
		return launch_workfileId;
	}
		
	/**
	 * Stores the login result text and caches it. get_LoginOk returns the cache while it is
	 * non-empty.
	 */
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
		// An empty cache sends the call to storage. If nothing is stored the cache stays "", and
		// the next call reads storage again.
		if (login_ok.compareTo("")!=0) return login_ok;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		login_ok  = prefs.getString("login_ok", "");
		return login_ok;
	}

    /**
     * Commits "idempresa" first, then replaces the public field, which other code may read
     * directly.
     */
    public static void set_idempresa(Context c,String pidempresa)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("idempresa",pidempresa);
        editor.commit();
        idempresa = pidempresa;
    }

    public static String get_idempresa(Context c)
    {
        // Both null, the starting value, and "" count as not loaded. The null test comes first so
        // compareTo is never called on null.
        if (idempresa != null && idempresa.compareTo("")!=0) return idempresa;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        idempresa  = prefs.getString("idempresa", "");
        return idempresa;
    }
    /**
     * Looks only at the field and ignores the context. It stays true until get_idempresa or
     * set_idempresa assigns idempresa, even if storage already holds a value.
     */
    public static Boolean isNull_idempresa(Context c)
    {
        return idempresa==null;
    }

    /**
     * Persists the user id under "sIdUsuario" and updates the public sIdUsuario field.
     */
    public static void set_IdUsuario(Context c,String psIdUsuario)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sIdUsuario",psIdUsuario);
        editor.commit();
        sIdUsuario = psIdUsuario;
    }

    /**
     * Returns the cached id when it is non-empty. Otherwise it loads "sIdUsuario" with a default
     * of "".
     */
    public static String get_IdUsuario(Context c)
    {
        if (sIdUsuario.compareTo("")!=0) return sIdUsuario;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        sIdUsuario  = prefs.getString("sIdUsuario", "");
        return sIdUsuario;
    }

    /**
     * Same persist-then-cache order as set_idempresa, for the "nombreempresa" key.
     */
    public static void set_nombreempresa(Context c,String pnombreempresa)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nombreempresa",pnombreempresa);
        editor.commit();
        nombreempresa = pnombreempresa;
    }

    public static String get_nombreempresa(Context c)
    {
        // nombreempresa starts null, so the null check must come before compareTo.
        if (nombreempresa != null && nombreempresa.compareTo("")!=0) return nombreempresa;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        nombreempresa  = prefs.getString("nombreempresa", "");
        return nombreempresa;
    }

    /**
     * Same persist-then-cache order, under "direccioempresa".
     */
    public static void set_direccioempresa(Context c,String pdireccioempresa)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("direccioempresa",pdireccioempresa);
        editor.commit();
        direccioempresa = pdireccioempresa;
    }

    public static String get_direccioempresa(Context c)
    {
        // Null and "" both trigger a reload, as in the other company getters.
        if (direccioempresa != null && direccioempresa.compareTo("")!=0) return direccioempresa;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        direccioempresa  = prefs.getString("direccioempresa", "");
        return direccioempresa;
    }

    public static void set_etusuario_value(Context c,String petusuario_value)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("etusuario_value",petusuario_value);
        editor.commit();
        etusuario_value = petusuario_value;
    }

    public static String get_etusuario_value(Context c)
    {
        // etusuario_value starts as "" rather than null, which is why this test has no null check.
        if (etusuario_value.compareTo("")!=0) return etusuario_value;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        etusuario_value  = prefs.getString("etusuario_value", "");
        return etusuario_value;
    }

    public static void set_userDmsId(Context c,String puserDmsId)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userDmsId",puserDmsId);
        editor.commit();
        userDmsId = puserDmsId;
    }

    public static String get_userDmsId(Context c)
    {
        // userDmsId starts null, so the null check comes first to keep compareTo off a null
        // reference.
        if (userDmsId != null && userDmsId.compareTo("")!=0) return userDmsId;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        userDmsId  = prefs.getString("userDmsId", "");
        return userDmsId;
    }

    /**
     * Reads storage again while the cache is null or empty, which covers a null left behind by
     * setId_receptor_final.
     */
    public static String getId_receptor_final(Context c)
    {
        if (id_receptor_final != null && id_receptor_final.compareTo("")!=0) return id_receptor_final;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        id_receptor_final  = prefs.getString("id_receptor_final", "");
        return id_receptor_final;
    }
    public static void setId_receptor_final(Context c,String sid_receptor_final)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        // A null or empty id is stored as "". The field below takes the argument as given, which
        // may be null.
        if (sid_receptor_final!=null && !sid_receptor_final.isEmpty())
            editor.putString("id_receptor_final",sid_receptor_final);
        else            editor.putString("id_receptor_final","");
        editor.commit();
        id_receptor_final = sid_receptor_final;
    }

    /**
     * Uses a sentinel of -1 with a storage default of 0. On a device with nothing stored, the
     * first call caches 0, and later calls return 0 without reading storage.
     */
    public static Integer getIlexius_active(Context c)
    {
        if (ilexius_active!=-1) return ilexius_active;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        ilexius_active  = prefs.getInt("ilexius_active", 0);
        return ilexius_active;
    }
    /**
     * putInt unboxes active, so a null argument throws NullPointerException before the commit.
     */
    public static void setIlexius_active(Context c,Integer active)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ilexius_active", active);
        editor.commit();
        ilexius_active = active;
    }

    /**
     * 0 is both the starting value and the storage default, so a stored 0 is read again on every
     * call. Any other stored role is cached after the first read.
     */
    public static Integer getSecondary_role(Context c)
    {
        if (secondary_role!=0) return secondary_role;
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        secondary_role  = prefs.getInt("secondary_role", 0);
        return secondary_role;
    }

    /**
     * Persist-then-cache under "secondary_role", the text of PREF_SECONDDARY_ROLE.
     */
    public static void setSecondary_role(Context c,Integer secrole)
    {
        SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("secondary_role", secrole);
        editor.commit();
        secondary_role = secrole;
    }


	/**
	 * The only getter here that passes the PREF_AMAZON_ID constant instead of a literal key.
	 */
	public static String getvAmazonId(Context c)
	{
		if (vAmazonId.compareTo("")!=0) return vAmazonId;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vAmazonId  = prefs.getString(PREF_AMAZON_ID, "");
		return vAmazonId;
	}
	
	
	/**
	 * Reads "fingerprint", the text of PREF_FINGERPRINT, while the cache is empty.
	 */
	public static String getvFingerprint(Context c)
	{
		if (vFingerPrint.compareTo("")!=0) return vFingerPrint;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vFingerPrint  = prefs.getString("fingerprint", "");
		return vFingerPrint;
	}
	
	/**
	 * vCurrency starts as the euro sign, so in a fresh process this returns it without reading
	 * storage. After setvCurrency("") the cache is empty while storage holds the euro sign, so the
	 * next call reloads that.
	 */
	public static String getvCurrency(Context c)
	{
		if (vCurrency != null && vCurrency.compareTo("")!=0) return vCurrency;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vCurrency  = prefs.getString("currency", "");
		return vCurrency;
	}

	
	
	/**
	 * 0 means not loaded. With "dms" stored as 0, every call reads storage again.
	 */
	public static Integer getvDMS(Context c)
	{
		if (vDMS!=0) return vDMS;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vDMS  = prefs.getInt("dms", 0);
		return vDMS;
	}
	
	/**
	 * Falls back to "" when "host" is absent, unlike init, which falls back to vHostDefault.
	 */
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

	/**
	 * Loads "user_password" while the cache is empty. setvUserPassword stores "" for empty input,
	 * so after that case every call reads storage again.
	 */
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

	/**
	 * Loads "user", which setUserData also writes and init also reads.
	 */
	public static String getvUser(Context c)
	{
		if (vUser.compareTo("")!=0) return vUser;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vUser  = prefs.getString("user", "");
		return vUser;
	}

	/**
	 * vDefaultNeumaticos is public, so a non-empty value assigned directly is returned here
	 * without touching storage.
	 */
	public static String getvDefaultNeumaticos(Context c)
	{
		if (vDefaultNeumaticos.compareTo("")!=0) return vDefaultNeumaticos;
		SharedPreferences prefs  = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(c);
		vDefaultNeumaticos  = prefs.getString("vDefaultNeumaticos", "");
		return vDefaultNeumaticos;
	}

    /**
     * Cached login type. getvType_Login reloads it from "type_Login" while it is 0.
     */
    private static int vType_Login=0;
	/**
	 * A boxed Boolean that getvNfc_ok compares with == false. The comparison unboxes it, so the
	 * field must not be null.
	 */
	private static Boolean vNfc_ok=false;
	/**
	 * Token read from and written to the "nfc" key.
	 */
	private static String vtoken_Nfc="";
	
	
	/**
	 * Cached key that formatServerGetPdf appends to its URL. While it is empty, that URL contains
	 * "validation_key=&guid=".
	 */
	private static String vValidation_key="";
	
	/**
	 * These are boxed Doubles that start at 0.0, the "not loaded" value of their getters. Set to
	 * null, the getters' comparison would throw NullPointerException.
	 */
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

	/**
	 * Status numbers are not contiguous: 2, 3, 6 and 16. Compare them by constant rather than by
	 * numeric range.
	 */
	public static int WORKFILE_STATUS_RECEIVED = 2;
	public static int WORKFILE_STATUS_REPARATION = 3;
	public static int WORKFILE_STATUS_VALIDATED = 6;
	public static int WORKFILE_STATUS_DONE = 16;
	
	private static int vPrint=0;
	/**
	 * Starts at 1, which getvVerOfertas treats as not loaded. Its storage default is also 1.
	 */
	private static int vVerOfertas=1;
	/**
	 * Public cache for get_LoginOk; "" means not loaded.
	 */
	public static String login_ok= "";

	
	/**
	 * Thresholds for summer tread. Each set below keeps red < orange < green. Here the minimums
	 * are 1.6 < 2.6 and the averages are 0.8 < 2.1 < 5.5. Keep that order when editing, or the
	 * colour bands overlap.
	 */
	//Umbrales para avisos de rodes
	public static double rodesOrangeMin = 1.6;

    public static double rodesGreenMin = 2.6;
    public static double rodesRedAvg = 0.8;
    public static double rodesOrangeAvg = 2.1;
    public static double rodesGreenAvg = 5.5;

    /**
     * Winter thresholds: minimums 2.0 < 3.0 and averages 1.0 < 2.5 < 5.5. ResetTyreDepthValues
     * restores these figures before loadTyreTreadDepths applies entries of type 1.
     */
    public static double rodesOrangeMinHivern = 2.0;
    public static double rodesGreenMinHivern = 3.0;
    public static double rodesRedAvgHivern = 1.0;
    /**
     * Until a getter or setter runs in this process, these fields hold their initial values, which
     * equal the preference defaults: rodesOrangeAvgHivern read directly before any call gives 2.5.
     */
    public static double rodesOrangeAvgHivern = 2.5;
    public static double rodesGreenAvgHivern = 5.5;

    /**
     * Sand thresholds, with the same figures as winter. loadTyreTreadDepths fills them from
     * entries of type 2.
     */
    public static double rodesOrangeMinSand = 2.0;
    public static double rodesGreenMinSand = 3.0;
    public static double rodesRedAvgSand = 1.0;
    public static double rodesOrangeAvgSand = 2.5;
    public static double rodesGreenAvgSand = 5.5;

    /**
     * Mud thresholds, again with the same figures. loadTyreTreadDepths fills them from entries of
     * type 3.
     */
    public static double rodesOrangeMinMud = 2.0;
    public static double rodesGreenMinMud = 3.0;
    public static double rodesRedAvgMud = 1.0;
    public static double rodesOrangeAvgMud = 2.5;
    public static double rodesGreenAvgMud = 5.5;


    /**
     * The all-season thresholds change only through their own getters and setters.
     * ResetTyreDepthValues and loadTyreTreadDepths leave them as they are.
     */
    public static double rodesOrangeMinAllSeasons = 2.0;
    public static double rodesGreenMinAllSeasons = 3.0;
    public static double rodesRedAvgAllSeasons = 1.0;
    public static double rodesOrangeAvgAllSeasons = 2.5;
    public static double rodesGreenAvgAllSeasons = 5.5;

	/**
	 * Public cache that getIn_envia_mail overwrites from storage on every call.
	 */
	public static int in_envia_mail=0;
	
	/**
	 * A long, so that setvCompanyId and getvCompanyId can use putLong and getLong.
	 */
	private static long vCompanyId=0;
	
	private static String vDeviceToken="";

    /**
     * Public. getvFirebaseNotificationToken treats both null and "" as not loaded.
     */
    public static String vFirebaseNotificationToken= "";
    /**
     * setvNotifications replaces this with a new set. Nothing here refills it from storage after a
     * restart.
     */
    private static Set<String> vNotifications= new HashSet<String>();
	
	private static int vGT=0;
	private static int vMP=0;
	
	/**
	 * Filled only by vLanguagePrefs and setvLanguage. getvLanguage() returns it without reading
	 * storage.
	 */
	private static String vLanguage="";
	private static String vLocale="";
	private static String vCountry="";
	
	/**
	 * Starts at 1, which getvMandatorySignature treats as not loaded, yet that getter's storage
	 * default is 0. With nothing stored, getvMandatorySignature() reports 1 until the context
	 * getter runs, and 0 afterwards.
	 */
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


	/**
	 * Starts at 6. getNUM_AVERIES overwrites it on each call, with 5 when nothing is stored.
	 */
	public static int NUM_AVERIES=6;

    /**
     * With 9 integer digits and 2 decimal digits, the largest value that fits is 999999999.99.
     */
    public static int PRICE_INT_DIGITS = 9;
    public static int PRICE_DECIMAL_DIGITS = 2;

    /**
     * Vehicle type ids 1 to 8.
     */
    public static int VEHICLE_TYPE_CAR = 1;
    public static int VEHICLE_TYPE_MOTO = 2;
    public static int VEHICLE_TYPE_TRACTOR = 3;
    public static int VEHICLE_TYPE_TRUCK = 4;
    public static int VEHICLE_TYPE_BUS = 5;
    public static int VEHICLE_TYPE_BICYCLE = 6;
    public static int VEHICLE_TYPE_SCOOTER = 7;
    public static int VEHICLE_TYPE_TRAILER = 8;
	
	/**
	 * Has no initializer, so it starts at 0, the value getvRequiredId treats as not loaded.
	 */
	private static int vRequiredId;      // Cambiar a boolean
	private static int vSecFuelTank = 0;      // Cambiar a boolean
	/**
	 * Starts at 1, the not-loaded value for getvSecSpareTyre, whose storage default is 0. With
	 * nothing stored, the context getter returns and caches 0.
	 */
	private static int vSecSpareTyre = 1;      // Cambiar a boolean
	/**
	 * Public cache that getIsloginout overwrites from "visLoginOut" on every call.
	 */
	public static boolean isLoginOut=false;

	
	/**
	 * The colour strings start as "". Their getters reload while they are empty, and their setters
	 * store "" for null or empty input.
	 */
	private static String vUserColor ="";
	private static String vUserTextColor= "";


	/**
	 * Starts at 1, the not-loaded value for getvMechanicKitPrivilege, whose storage default is 0.
	 */
	private static int vMechanicKitPrivilege= 1;
	private static String vUserSecondaryColor= "";



	private static String vColor ="";
	private static String vSecondaryColor= "";
	private static int vUnitsSystem=0;
	private static int vPPS=0; 
	private static int vPlanning = 0;      // Cambiar a boolean
	/**
	 * Short fields are stored with putInt and read back through
	 * Short.valueOf(String.valueOf(int)). A stored int outside -32768..32767, such as 40000, makes
	 * that read throw NumberFormatException.
	 */
	private static short vValidateAction = 0;
	/**
	 * Dates are held as longs and read and written with getLong and putLong; 0 means not loaded.
	 */
	private static long vStartDate = 0;
	private static long vEndDate = 0;
	/**
	 * "" means not loaded for getvSlotDuration.
	 */
	private static String vSlotDuration = "";
	/**
	 * null means unset. getvStartTime and getvEndTime load only when their key exists, so these
	 * may stay null after a load.
	 */
	private static Integer vStartTime = null;
	private static Integer vEndTime = null;
	private static short vCapitalLetters = 0;
	private static short vActionBase = 0;
	private static short vWarehouseRequests = 0;
  	private static int vRenreriaSignature = 0;
  	private static int vGdprApiType = 0;
    /**
     * Values for vGdprApiType. DEFAULT equals 0, which is both the field's starting value and the
     * storage default.
     */
    public static int GDPR_API_TYPE_DEFAULT = 0;
    public static int GDPR_API_TYPE_MAAS = 1;
  	private static int vSectionType = 0;
	/**
	 * Public and starts true, but getCODE_DATE_SELECTOR_FLAG overwrites it on each call with the
	 * stored flag, which is false when absent.
	 */
	public static boolean CODE_DATE_SELECTOR_FLAG=true;
	private static int vRole=0;
    private static int vBranchLogo=0;
	/**
	 * NFC lists kept in ObjectSerializer form under "vNfcCode" and "vNfcDev".
	 */
	private static ArrayList<String> vNfcCode;
	private static ArrayList<String> vNfcDev;

    //////// TrackDrivers /////////
    private static ArrayList<User> vTrackDrivers;
    ///////// RejectionReason ///////////
    private static ArrayList<MotivoRechazo> vRejectionReasons;
    //////// Workshops /////////
    private static ArrayList<Workshop> vWorkShops;
    private static ArrayList<User> vMechanics;
    /**
     * Source list for loadTyreTreadDepths. While it is null, that method leaves every threshold it
     * handles at its reset default.
     */
    private static ArrayList<TyreTreadDepth> vTyreTreadDepths;
    //////// Sections /////////
    private static ArrayList<Section> vSections;
    private static ArrayList<Section> vDmsSections;

    private static ArrayList<FieldDefinition> vOrDefinitions;
    private static ArrayList<FieldDefinition> vNorExtraFields;
    //////// PlateDefinitions /////////
    private static ArrayList<FieldDefinition> vPlateDefinitions;

    private static ArrayList<WebhookSync> vWebhookSyncs;

    /**
     * Held in memory only: neither the setters nor the getters near the end touch storage, so
     * these are null in a new process until something sets them.
     */
    public static MandatoryFields vReceptionMandatoryFields;
    public static MandatoryFields vExtensionMandatoryFields;
    public static GDPRMandatoryFields vGDPRMandatoryFields;

	private static int vRentacar=0;
	/**
	 * Cached by setvDmsType(Context), which reads "dms_type" while this is "".
	 */
	private static String vDms_type="";
    private static short vBlockWorkfileDone= 0;
    /**
     * A public boxed Long; -1 means not loaded for get_launch_WorkfileId.
     */
    public static Long launch_workfileId = -1L;
    private static int vShowAllReparations = 0;
    private static long vStartDayDiff = 0;
    private static long vEndDayDiff = 0;
    private static int vSearchOnlyStartDate = 0;
    private static int vws_bastidor=0;
    private static int vTyresWinter=0;      // Cambiar a boolean
    private static int vTyresSand=0;      // Cambiar a boolean
    private static int vTyresMud=0;      // Cambiar a boolean
    /**
     * Cache for getvFirstTimeLogin and setvFirstTimeLogin, under the key "vFirstTimeLogin".
     */
    private static int vFistTimeLogin=0;
    private static short vExtensionFromScratch= 0;
    private static long vExtensionWorkfileId = 0;
    private static short vDiscounts = 0;
    private static short vUserIncentive = 0;
    private static short vPaymentProvider = 0;
    /**
     * Starts at 1, which is both the not-loaded value and the storage default of
     * getvReplacementVehicle.
     */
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
     * The extension includes its dot, ready to append to a base name: "route" + RECORRIDO_FILE_EXT
     * gives "route.gpx".
     */
    public static String RECORRIDO_FILE_EXT=".gpx";

	// The getters below load each value from the encrypted preferences while the cached field still holds its initial value.
	public static String getvAmazonSecret(Context mContext) {
		
		// Loads "amazon_secret" only while the cache is empty.
		if(vAmazonSecret.compareTo("") ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vAmazonSecret = prefs.getString("amazon_secret","");
		}
		return vAmazonSecret;
	}

	/**
	 * Same lazy load as the secret, for "amazonbucket".
	 */
	public static String getvAmazonBucket(Context mContext) {
		if(vAmazonBucket.compareTo("") ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vAmazonBucket = prefs.getString("amazonbucket","");
		}
		return vAmazonBucket;
	}

	/**
	 * 0 counts as not loaded, so a stored 0 is read again on every call.
	 */
	public static Integer getvStock(Context mContext) {
		if(vStock ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vStock = prefs.getInt("stock",0);
		}
		return vStock;
	}

	public static Integer getvVerOfertas(Context mContext) {
		// 1 is both the sentinel and the default, so a stored or missing value of 1 is read again
		// each time. Any other value is cached.
		if(vVerOfertas ==1){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vVerOfertas = prefs.getInt("ver_ofertas",1);
		}
		return vVerOfertas;
	}

	public static Double getvIva(Context mContext) {
		
		if(vIva == 0.0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// The rate is stored as text: "21.0" parses to 21.0 and is cached. A stored "0.0"
			// keeps the cache at 0.0 and is read again on the next call, and text that is not a
			// number throws NumberFormatException from parseDouble.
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
			vPrint = prefs.getInt("print",0);
		}
		return vPrint;
	}

	public static Double getvLabourTax(Context mContext) {
		
		if(vLabourTax == 0.0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Stored as text, like the VAT rate; parseDouble turns "12.5" into 12.5.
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

	/**
	 * Flag stored as an int under "sec_fuel_tank"; 0 means not loaded.
	 */
	public static Integer getvSecFuelTank(Context mContext) {
		
		if(vSecFuelTank ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vSecFuelTank = prefs.getInt("sec_fuel_tank",0);
		}
		return vSecFuelTank;
	}

	/**
	 * The three tyre flags for winter, sand and mud use the same 0-as-unloaded pattern, each under
	 * its own key.
	 */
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

	/**
	 * vRequiredId has no initializer, so the first call in a process always reaches storage.
	 */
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
			// The sentinel is 1 but the default read here is 0. With no stored key, the first call
			// replaces 1 with 0, and later calls return 0 from the cache.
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
	
	/**
	 * A stored role of 0 is read again on every call. Any other role is cached.
	 */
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
		
		if(vCompanyId ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// The id is stored and read as a long, matching setvCompanyId.
			vCompanyId = (prefs.getLong("company_id", 0));
		}
		return vCompanyId;
	}

	/**
	 * Loads "device_token" while the cache is empty. setvDeviceToken stores its argument as given.
	 */
	public static String getvDeviceToken(Context mContext) {
		if(vDeviceToken.compareTo("") == 0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vDeviceToken = prefs.getString("device_token","");
		}

		return vDeviceToken;
	}

	/**
	 * The key text is "gtestimate", the value of PREF_GT.
	 */
	public static Integer getvGT(Context mContext) {
		
		if(vGT ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vGT = prefs.getInt("gtestimate",0);
		}
		return vGT;
	}

	/**
	 * The key text is "mecaplanning", the value of PREF_MP.
	 */
	public static Integer getvMP(Context mContext) {
		if(vMP ==0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vMP = prefs.getInt("mecaplanning",0);
		}
		return vMP;
	}

	/**
	 * Loads "locale" while the cache is empty. setvLocale stores "es_ES" for empty input, so after
	 * setvLocale("") this reload returns "es_ES".
	 */
	public static String getvLocale(Context mContext) {
		
		if(vLocale.compareTo("") == 0){
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vLocale = prefs.getString("locale","");
		}

		return vLocale;
	}

	/**
	 * Fills vCountry only. isGb and the other country checks read the separate country field.
	 */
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
			// The default here is 0 although the sentinel is 1. With no stored key the first call
			// caches 0, while a stored 1 is read again on every call.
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
			// The key text is "show_all", the value of PREF_SHOW_ALL.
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
			// The key text is "vProduct", which setvProduct(Context, int) also writes.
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
			// Reads the "nfc" key, which setvtoken_Nfc writes.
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
		// Reads "vVehicleClients", not "vehicle_clients".
		vVehicleClients = prefs.getInt("vVehicleClients", 0);
	}
	return vVehicleClients;
}

	public static Integer getvDAT(Context mContext) {
		if (vDAT == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// The key text is "dat_iberica", the value of PREF_DAT_IBERICA.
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
			// Same sentinel-1, default-0 pattern as getvSecSpareTyre: with no stored key, the
			// first call caches 0.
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
			// The key text is "planning"; 0 means not loaded.
			vPlanning = prefs.getInt("planning", 0);
		}
		return vPlanning;
	}
		
	public static Short getvValidateAction(Context mContext) {

		if (vValidateAction == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// The stored int becomes a Short by way of its decimal text. A value beyond the short
			// range throws NumberFormatException.
			vValidateAction = Short.valueOf((String.valueOf(prefs.getInt("validate_action", 0))));
		}
		return vValidateAction;
	}

	public static long getvStartDate(Context mContext) {

		if (vStartDate == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// Reads a long, so the key must have been written with putLong, as setvStartDate does.
			vStartDate = prefs.getLong("vStartDate", 0);
		}
		return vStartDate;
	}
	public static long getvEndDate(Context mContext) {

		if (vEndDate == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vEndDate = prefs.getLong("vEndDate", 0);
		}
		return vEndDate;
	}
	public static Short getvCapitalLetters(Context mContext) {

		if (vCapitalLetters == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vCapitalLetters = Short.valueOf(String.valueOf(prefs.getInt("capital_letters", 0)));
		}
		return vCapitalLetters;
	}

	public static Short getvActionBase(Context mContext) {

		if (vActionBase == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			vActionBase = Short.valueOf(String.valueOf(prefs.getInt("action_base", 0)));
		}
		return vActionBase;
	}

	public static Short getvWarehouseRequests(Context mContext) {

		if (vWarehouseRequests == 0) {
			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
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
			// Reads "sections", the text of both PREF_SECTION_TYPE and PREF_SECTIONS.
			vSectionType = prefs.getInt("sections", 0);
		}
		return vSectionType;
	}

	public static Boolean getCODE_DATE_SELECTOR_FLAG(Context mContext) {

			SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
			// There is no cache check: every call reads storage and overwrites the public field.
			// The field's starting value of true is therefore replaced by false when nothing is
			// stored.
			CODE_DATE_SELECTOR_FLAG = prefs.getBoolean("CODE_DATE_SELECTOR_FLAG", false);

		return CODE_DATE_SELECTOR_FLAG;
	}

	public static void setCODE_DATE_SELECTOR_FLAG(Context mContext, Boolean value) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("CODE_DATE_SELECTOR_FLAG", value);
		editor.commit();
		// Commits first and then updates the public field, so a later getter call returns the same
		// value.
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
	 * Reads rather than writes: it loads "dms_type" into vDms_type while the cache is empty and
	 * returns it. setvDmsType(Context, String) is the writer.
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
			vBlockWorkfileDone = Short.valueOf(String.valueOf(prefs.getInt("block_workfile_done", 0)));
		}
		return vBlockWorkfileDone;
	}

	/**
	 * Unlike the cached getters, each tread-depth getter reads storage on every call and
	 * overwrites the public field. This replaces any value that loadTyreTreadDepths put there.
	 */
	public static Double getRodesOrangeMin(Context mContext) {
		String vrodesOrangeMinE = "vrodesOrangeMin";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "1.6";
		String value = prefs.getString(vrodesOrangeMinE, defaultValue);
		// The stored text is parsed with Double.parseDouble. With no stored key, the default "1.6"
		// gives 1.6.
		rodesOrangeMin = Double.parseDouble(value); 
		return rodesOrangeMin;
	}
	
	public static void setRodesOrangeMin(Context mContext, Double value) {
		String vrodesOrangeMinE = "vrodesOrangeMin";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as text through Double.toString, which parses back to the same double. A null
		// value throws NullPointerException here, before the commit.
		editor.putString(vrodesOrangeMinE, value.toString());
		editor.commit();
		rodesOrangeMin = value; 
	}
	
	public static Double getRodesGreenMin(Context mContext) {
		String vrodesGreenMinE = "vrodesGreenMin";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "2.6";
		String value = prefs.getString(vrodesGreenMinE, defaultValue);
		// With no stored key, the default "2.6" yields 2.6, matching the field's starting value
		// and ResetTyreDepthValues.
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
		String defaultValue = "0.8";
		String value = prefs.getString(vrodesRedAvgE, defaultValue);
		// The default "0.8" is the red average, the lowest of the three summer averages.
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
		// The default 2.1 keeps the order 0.8 < 2.1 < 5.5 among the summer averages.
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
	
	public static Double getRodesGreenAvg(Context mContext){
		String vrodesGreenAvgE = "vrodesGreenAvg";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "5.5";
		String value = prefs.getString(vrodesGreenAvgE, defaultValue);
		// The default 5.5 is also the green average in every other tyre set.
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
	
	public static Double getRodesOrangeMinHivern(Context mContext){
		String vrodesOrangeMinHivernE = "vrodesOrangeMinHivern";
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(mContext);
		String defaultValue = "2.0";
		String value = prefs.getString(vrodesOrangeMinHivernE, defaultValue);
		// The winter getters follow the summer pattern with their own defaults, here "2.0".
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
		// The default "3.0" keeps the winter minimums ordered as 2.0 < 3.0.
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
		String defaultValue = "1.0";
		String value = prefs.getString(vrodesRedAvgHivernE, defaultValue);
		// The default "1.0" is the lowest winter average.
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

	////////// rodesOrangeAvgHivern /////////
	public static Double getRodesOrangeAvgHivern(Context context) {
		// Same read-on-every-call pattern, with the default "2.5".
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeAvgHivern = prefs.getString("vrodesOrangeAvgHivern", "2.5");
		rodesOrangeAvgHivern = Double.parseDouble(prodesOrangeAvgHivern);
		return rodesOrangeAvgHivern;
	}
	public static void setRodesOrangeAvgHivern(Context context, Double prodesOrangeAvgHivern) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// Written as a string so the getter can parse it back with parseDouble.
		edit.putString("vrodesOrangeAvgHivern", prodesOrangeAvgHivern.toString());
		edit.commit();
		rodesOrangeAvgHivern = prodesOrangeAvgHivern;
	}

	////////// rodesGreenAvgHivern /////////
	public static Double getrodesGreenAvgHivern(Context context) {
		// getrodesGreenAvgHivern and setrodesGreenAvgHivern begin with a lowercase r, unlike their
		// neighbours, so callers must use that exact spelling.
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenAvgHivern = prefs.getString("vrodesGreenAvgHivern", "5.5");
		rodesGreenAvgHivern = Double.parseDouble(prodesGreenAvgHivern);
		return rodesGreenAvgHivern;
	}
	public static void setrodesGreenAvgHivern(Context context, Double prodesGreenAvgHivern) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenAvgHivern", prodesGreenAvgHivern.toString());
		edit.commit();
		rodesGreenAvgHivern = prodesGreenAvgHivern;
	}

	////////// rodesOrangeMinSand /////////
	public static Double getRodesOrangeMinSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// The sand getters use the same defaults as winter: 2.0, 3.0, 1.0, 2.5 and 5.5.
		String prodesOrangeMinSand = prefs.getString("vrodesOrangeMinSand", "2.0");
		rodesOrangeMinSand = Double.parseDouble(prodesOrangeMinSand);
		return rodesOrangeMinSand;
	}
	public static void setRodesOrangeMinSand(Context context, Double prodesOrangeMinSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeMinSand", prodesOrangeMinSand.toString());
		edit.commit();
		rodesOrangeMinSand = prodesOrangeMinSand;
	}

	////////// rodesGreenMinSand /////////
	public static Double getRodesGreenMinSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenMinSand = prefs.getString("vrodesGreenMinSand", "3.0");
		rodesGreenMinSand = Double.parseDouble(prodesGreenMinSand);
		return rodesGreenMinSand;
	}
	public static void setRodesGreenMinSand(Context context, Double prodesGreenMinSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenMinSand", prodesGreenMinSand.toString());
		edit.commit();
		rodesGreenMinSand = prodesGreenMinSand;
	}

	////////// rodesRedAvgSand /////////
	public static Double getRodesRedAvgSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// With nothing stored, this returns 1.0 and sets rodesRedAvgSand to it.
		String prodesRedAvgSand = prefs.getString("vrodesRedAvgSand", "1.0");
		rodesRedAvgSand = Double.parseDouble(prodesRedAvgSand);
		return rodesRedAvgSand;
	}
	public static void setRodesRedAvgSand(Context context, Double prodesRedAvgSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesRedAvgSand", prodesRedAvgSand.toString());
		edit.commit();
		rodesRedAvgSand = prodesRedAvgSand;
	}

	////////// rodesOrangeAvgSand /////////
	public static Double getRodesOrangeAvgSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeAvgSand = prefs.getString("vrodesOrangeAvgSand", "2.5");
		rodesOrangeAvgSand = Double.parseDouble(prodesOrangeAvgSand);
		return rodesOrangeAvgSand;
	}
	public static void setRodesOrangeAvgSand(Context context, Double prodesOrangeAvgSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeAvgSand", prodesOrangeAvgSand.toString());
		edit.commit();
		rodesOrangeAvgSand = prodesOrangeAvgSand;
	}

	////////// rodesGreenAvgSand /////////
	public static Double getRodesGreenAvgSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenAvgSand = prefs.getString("vrodesGreenAvgSand", "5.5");
		rodesGreenAvgSand = Double.parseDouble(prodesGreenAvgSand);
		return rodesGreenAvgSand;
	}
	public static void setRodesGreenAvgSand(Context context, Double prodesGreenAvgSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenAvgSand", prodesGreenAvgSand.toString());
		edit.commit();
		rodesGreenAvgSand = prodesGreenAvgSand;
	}

	////////// rodesOrangeMinMud /////////
	public static Double getRodesOrangeMinMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// The mud getters repeat the sand pattern under the "Mud" keys.
		String prodesOrangeMinMud = prefs.getString("vrodesOrangeMinMud", "2.0");

		rodesOrangeMinMud = Double.parseDouble(prodesOrangeMinMud);
		return rodesOrangeMinMud;
	}
	public static void setRodesOrangeMinMud(Context context, Double prodesOrangeMinMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeMinMud", prodesOrangeMinMud.toString());
		edit.commit();
		rodesOrangeMinMud = prodesOrangeMinMud;
	}

	////////// rodesGreenMinMud /////////
	public static Double getRodesGreenMinMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenMinMud = prefs.getString("vrodesGreenMinMud", "3.0");
		rodesGreenMinMud = Double.parseDouble(prodesGreenMinMud);
		return rodesGreenMinMud;
	}
	public static void setRodesGreenMinMud(Context context, Double prodesGreenMinMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenMinMud", prodesGreenMinMud.toString());
		edit.commit();
		rodesGreenMinMud = prodesGreenMinMud;
	}

	////////// rodesRedAvgMud /////////
	public static Double getRodesRedAvgMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesRedAvgMud = prefs.getString("vrodesRedAvgMud", "1.0");
		rodesRedAvgMud = Double.parseDouble(prodesRedAvgMud);
		return rodesRedAvgMud;
	}
	public static void setRodesRedAvgMud(Context context, Double prodesRedAvgMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesRedAvgMud", prodesRedAvgMud.toString());
		edit.commit();
		rodesRedAvgMud = prodesRedAvgMud;
	}

	////////// rodesOrangeAvgMud /////////
	public static Double getRodesOrangeAvgMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeAvgMud = prefs.getString("vrodesOrangeAvgMud", "2.5");
		rodesOrangeAvgMud = Double.parseDouble(prodesOrangeAvgMud);
		return rodesOrangeAvgMud;
	}
	public static void setRodesOrangeAvgMud(Context context, Double prodesOrangeAvgMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeAvgMud", prodesOrangeAvgMud.toString());
		edit.commit();
		rodesOrangeAvgMud = prodesOrangeAvgMud;
	}

	////////// rodesGreenAvgMud /////////
	public static Double getRodesGreenAvgMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenAvgMud = prefs.getString("vrodesGreenAvgMud", "5.5");
		rodesGreenAvgMud = Double.parseDouble(prodesGreenAvgMud);
		return rodesGreenAvgMud;
	}
	public static void setRodesGreenAvgMud(Context context, Double prodesGreenAvgMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenAvgMud", prodesGreenAvgMud.toString());
		edit.commit();
		rodesGreenAvgMud = prodesGreenAvgMud;
	}

	////////// rodesOrangeMinAllSeasons /////////
	public static Double getRodesOrangeMinAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// The all-season getters are the only code here that loads these thresholds from storage,
		// since loadTyreTreadDepths does not touch them.
		String prodesOrangeMinAllSeasons = prefs.getString("vrodesOrangeMinAllSeasons", "2.0");
		rodesOrangeMinAllSeasons = Double.parseDouble(prodesOrangeMinAllSeasons);
		return rodesOrangeMinAllSeasons;
	}
	public static void setRodesOrangeMinAllSeasons(Context context, Double prodesOrangeMinAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeMinAllSeasons", prodesOrangeMinAllSeasons.toString());
		edit.commit();
		rodesOrangeMinAllSeasons = prodesOrangeMinAllSeasons;
	}

	////////// rodesGreenMinAllSeasons /////////
	public static Double getRodesGreenMinAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenMinAllSeasons = prefs.getString("vrodesGreenMinAllSeasons", "3.0");
		rodesGreenMinAllSeasons = Double.parseDouble(prodesGreenMinAllSeasons);
		return rodesGreenMinAllSeasons;
	}
	public static void setRodesGreenMinAllSeasons(Context context, Double prodesGreenMinAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenMinAllSeasons", prodesGreenMinAllSeasons.toString());
		edit.commit();
		rodesGreenMinAllSeasons = prodesGreenMinAllSeasons;
	}

	////////// rodesRedAvgAllSeasons /////////
	public static Double getRodesRedAvgAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesRedAvgAllSeasons = prefs.getString("vrodesRedAvgAllSeasons", "1.0");
		rodesRedAvgAllSeasons = Double.parseDouble(prodesRedAvgAllSeasons);
		return rodesRedAvgAllSeasons;
	}
	public static void setRodesRedAvgAllSeasons(Context context, Double prodesRedAvgAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesRedAvgAllSeasons", prodesRedAvgAllSeasons.toString());
		edit.commit();
		rodesRedAvgAllSeasons = prodesRedAvgAllSeasons;
	}

	////////// rodesOrangeAvgAllSeasons /////////
	public static Double getRodesOrangeAvgAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeAvgAllSeasons = prefs.getString("vrodesOrangeAvgAllSeasons", "2.5");
		rodesOrangeAvgAllSeasons = Double.parseDouble(prodesOrangeAvgAllSeasons);
		return rodesOrangeAvgAllSeasons;
	}
	public static void setRodesOrangeAvgAllSeasons(Context context, Double prodesOrangeAvgAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeAvgAllSeasons", prodesOrangeAvgAllSeasons.toString());
		edit.commit();
		rodesOrangeAvgAllSeasons = prodesOrangeAvgAllSeasons;
	}

	////////// rodesGreenAvgAllSeasons /////////
	public static Double getRodesGreenAvgAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenAvgAllSeasons = prefs.getString("vrodesGreenAvgAllSeasons", "5.5");
		rodesGreenAvgAllSeasons = Double.parseDouble(prodesGreenAvgAllSeasons);
		return rodesGreenAvgAllSeasons;
	}
	public static void setRodesGreenAvgAllSeasons(Context context, Double prodesGreenAvgAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenAvgAllSeasons", prodesGreenAvgAllSeasons.toString());
		edit.commit();
		rodesGreenAvgAllSeasons = prodesGreenAvgAllSeasons;
	}

	////////// in_envia_mail /////////
	public static Integer getIn_envia_mail(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// There is no cache check: storage is read on every call with a default of 0, and the
		// public field is overwritten.
		in_envia_mail = prefs.getInt("vin_envia_mail", 0);
		return in_envia_mail;
	}
	public static void setIn_envia_mail(Context context, int pin_envia_mail) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("vin_envia_mail", pin_envia_mail);
		edit.commit();
		in_envia_mail = pin_envia_mail;
	}

	//////getNUM_AVERIES /////////
	public static Integer getNUM_AVERIES(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// Storage is read every time. The default 5 differs from the field's starting 6, so
		// reading NUM_AVERIES before any call gives 6, and reading it after a call with nothing
		// stored gives 5.
		NUM_AVERIES = prefs.getInt("vNUM_AVERIES", 5);
		return NUM_AVERIES;
	}
	public static void setNUM_AVERIES(Context context, int pNUM_AVERIES) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("vNUM_AVERIES", pNUM_AVERIES);
		edit.commit();
		NUM_AVERIES = pNUM_AVERIES;
	}

	//////// isloginout /////////
	public static Boolean getIsloginout(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// Read on every call with a default of false, replacing the public isLoginOut.
		isLoginOut = prefs.getBoolean("visLoginOut", false);
		return isLoginOut;
	}
	public static void setIsloginout(Context context, Boolean pisloginout) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("visLoginOut", pisloginout);
		edit.commit();
		isLoginOut = pisloginout;
	}
	public static ArrayList<Empresa> getvCompanies(Context context) {
		// The empty list made here is kept only if the Gson parse below throws. Otherwise the
		// parse result replaces it.
		if (vCompanies == null) vCompanies = new ArrayList<Empresa>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			Gson gson = new Gson();
			// Gson returns null for a null JSON string, which is what getString yields when the
			// key is absent. The check below turns that into an empty list.
			vCompanies = gson.fromJson(prefs.getString("vCompanies", null), new TypeToken<ArrayList<Empresa>>() {}.getType());
		} catch (Exception exception) {exception.printStackTrace();}

		// Guarantees a non-null return: an absent key produces an empty list.
		if(vCompanies == null) vCompanies = new ArrayList<Empresa>();

		return vCompanies;
	}
	public static void setvCompanies(Context context, ArrayList<Empresa> pvCompanies) {
		// Only makes the field non-null before the write. The argument replaces it at the end in
		// any case.
		if (vCompanies == null) vCompanies = new ArrayList<Empresa>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			// A serialization failure is printed and skipped. commit then writes nothing for this
			// key, yet the field below still takes the new list.
			edit.putString("vCompanies", new Gson().toJson(pvCompanies));
		} catch (Exception exception){exception.printStackTrace();}
		edit.commit();
		// The field keeps a reference to the caller's list, so later changes to that list appear
		// in memory but reach storage only through another set call.
		vCompanies = pvCompanies;
	}
	public static ArrayList<AveriaTipo> getvActionTypes(Context context) {
		if (vActionTypes == null) vActionTypes = new ArrayList<AveriaTipo>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			Gson gson = new Gson();
			// Reads and parses the stored JSON on every call. Each call returns a freshly parsed
			// list, so changes made to an earlier result are not seen here.
			vActionTypes = gson.fromJson(prefs.getString("vActionTypes", null), new TypeToken<ArrayList<AveriaTipo>>() {}.getType());
		} catch (Exception exception){exception.printStackTrace();}

		if(vActionTypes == null) vActionTypes = new ArrayList<AveriaTipo>();
		return vActionTypes;
	}
	public static void setvActionTypes(Context context, ArrayList<AveriaTipo> pvActionTypes) {
		if (vActionTypes == null) vActionTypes = new ArrayList<AveriaTipo>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vActionTypes", new Gson().toJson(pvActionTypes));
		} catch (Exception exception) {exception.printStackTrace();}
		edit.commit();
		vActionTypes = pvActionTypes;
	}
	/**
	 * There is no null check before the parse. If Gson throws, the previous list is kept, or an
	 * empty one is used if the field was still null.
	 */
	public static ArrayList<Section> getvSections(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			Gson gson = new Gson();
			vSections = gson.fromJson(prefs.getString("vSections", null), new TypeToken<ArrayList<Section>>() {}.getType());
		} catch (Exception exception){exception.printStackTrace();}
		if(vSections == null) vSections = new ArrayList<Section>();
		return vSections;
	}
	public static void setvSections(Context context,ArrayList<Section> pvSections) {
		if (vSections == null) vSections = new ArrayList<Section>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vSections", new Gson().toJson(pvSections));
		} catch (Exception exception) {exception.printStackTrace();}
		edit.commit();
		vSections = pvSections;
	}
	/**
	 * Same Gson pattern as getvSections, for rejection reasons.
	 */
	public static ArrayList<MotivoRechazo> getvRejectionReasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);

		try {
			Gson gson = new Gson();
			vRejectionReasons = gson.fromJson(prefs.getString("vRejectionReasons", null), new TypeToken<ArrayList<MotivoRechazo>>() {}.getType());
		} catch (Exception exception){exception.printStackTrace();}
		if(vRejectionReasons == null) vRejectionReasons = new ArrayList<MotivoRechazo>();
		return vRejectionReasons;
	}
	public static void setvRejectionReasons(Context context,ArrayList<MotivoRechazo> pvRejectionReasons) {
		if (vRejectionReasons == null) vRejectionReasons = new ArrayList<MotivoRechazo>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vRejectionReasons", new Gson().toJson(pvRejectionReasons));
		} catch (Exception exception) {exception.printStackTrace();}
		edit.commit();
		vRejectionReasons = pvRejectionReasons;
	}
	/**
	 * Works like the Gson getters but with ObjectSerializer text. The default argument is an empty
	 * list serialized on every call, so an absent key goes through the same deserialize path.
	 */
	public static ArrayList<User> getvTrackDrivers(Context context) {
		if (vTrackDrivers == null) vTrackDrivers = new ArrayList<User>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
            // Only IOException is caught. When it occurs, the field keeps its previous list, which
            // the line above made non-null. The cast to ArrayList<User> is unchecked.
            vTrackDrivers = (ArrayList<User>) ObjectSerializer.deserialize(prefs.getString("vTrackDrivers", ObjectSerializer.serialize(new ArrayList<User>()) ));
		} catch (IOException exception){exception.printStackTrace();}
		return vTrackDrivers;
	}

	public static void setvTrackDrivers(Context context, ArrayList<User> pvTrackDrivers) {

		if (vTrackDrivers == null) vTrackDrivers = new ArrayList<User>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			// A serialize failure is caught and printed. commit then leaves the stored value as it
			// was, while the field still takes the argument.
			edit.putString("vTrackDrivers", ObjectSerializer.serialize(pvTrackDrivers));
		} catch (IOException exception) {exception.printStackTrace();}
		edit.commit();
		vTrackDrivers = pvTrackDrivers;
	}
	/**
	 * Same ObjectSerializer pattern as getvTrackDrivers, keyed "vWorkShops".
	 */
	public static ArrayList<Workshop> getvWorkShops(Context context) {
		if (vWorkShops == null) vWorkShops = new ArrayList<Workshop>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			vWorkShops = (ArrayList<Workshop>) ObjectSerializer.deserialize(prefs.getString("vWorkShops", ObjectSerializer.serialize(new ArrayList<Workshop>()) ));
		} catch (IOException exception){exception.printStackTrace();}
		return vWorkShops;
	}

	public static void setvWorkShops(Context context, ArrayList<Workshop> pvWorkShops) {

		if (vWorkShops == null) vWorkShops = new ArrayList<Workshop>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vWorkShops", ObjectSerializer.serialize(pvWorkShops));
		} catch (IOException exception) {exception.printStackTrace();}
		edit.commit();
		vWorkShops = pvWorkShops;
	}
	/**
	 * Client field definitions, read from storage on every call.
	 */
	public static ArrayList<FieldDefinition> getvClientDefinitions(Context context) {
		if (vClientDefinitions == null) vClientDefinitions = new ArrayList<FieldDefinition>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			vClientDefinitions = (ArrayList<FieldDefinition>) ObjectSerializer.deserialize(prefs.getString("vClientDefinitions", ObjectSerializer.serialize(new ArrayList<FieldDefinition>()) ));
		} catch (IOException exception){exception.printStackTrace();}
		return vClientDefinitions;
	}

	public static void setvClientDefinitions(Context context, ArrayList<FieldDefinition> pvClientDefinitions) {

		if (vClientDefinitions == null) vClientDefinitions = new ArrayList<FieldDefinition>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vClientDefinitions", ObjectSerializer.serialize(pvClientDefinitions));
		} catch (IOException exception) {exception.printStackTrace();}
		edit.commit();
		vClientDefinitions = pvClientDefinitions;
	}
	public static ArrayList<FieldDefinition> getvPlateDefinitions(Context context) {
		if (vPlateDefinitions == null) vPlateDefinitions = new ArrayList<FieldDefinition>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			vPlateDefinitions = (ArrayList<FieldDefinition>) ObjectSerializer.deserialize(prefs.getString("vPlateDefinitions", ObjectSerializer.serialize(new ArrayList<FieldDefinition>()) ));
		} catch (IOException exception){exception.printStackTrace();}
		return vPlateDefinitions;
	}

	public static void setvPlateDefinitions(Context context, ArrayList<FieldDefinition> pvPlateDefinitions) {

		if (vPlateDefinitions == null) vPlateDefinitions = new ArrayList<FieldDefinition>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vPlateDefinitions", ObjectSerializer.serialize(pvPlateDefinitions));
		} catch (IOException exception) {exception.printStackTrace();}
		edit.commit();
		vPlateDefinitions = pvPlateDefinitions;
	}
	/**
	 * Read on every call. It returns Globals.vOrDefinitions, which is the field just assigned.
	 */
	public static ArrayList<FieldDefinition> getvOrDefinitions(Context context) {
		if (vOrDefinitions == null){
			vOrDefinitions = new ArrayList<FieldDefinition>();
		}
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			vOrDefinitions = (ArrayList<FieldDefinition>) ObjectSerializer.deserialize(_pref.getString("vOrDefinitions",ObjectSerializer.serialize(new ArrayList<FieldDefinition>())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Globals.vOrDefinitions;
	}
	public static void setvOrDefinitions(Context context, ArrayList<FieldDefinition> pvOrDefinitions) {
		if (vOrDefinitions == null){
			vOrDefinitions = new ArrayList<FieldDefinition>();
		}
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e = _pref.edit();
		try {
			e.putString("vOrDefinitions", ObjectSerializer.serialize(pvOrDefinitions));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		e.commit();
		vOrDefinitions = pvOrDefinitions;
	}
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
    /**
     * vDmsSections uses ObjectSerializer while vSections uses Gson JSON, so each getter must read
     * the format its own setter wrote.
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
    /**
     * The mechanics list is read again on every call, unlike getvMechanics(), which returns the
     * memory copy.
     */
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
    /**
     * Uses the diamond operator for the fallback list but otherwise matches the other
     * ObjectSerializer getters.
     */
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
    /**
     * The NFC device and code lists are independent keys, and nothing here keeps them the same
     * length.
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
    /**
     * Refreshes the list that loadTyreTreadDepths reads. Call it before loadTyreTreadDepths if the
     * memory copy may be out of date.
     */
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
    /**
     * Persists and caches the tread table, and loadTyreTreadDepths uses the cached list on its
     * next call.
     */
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
	 * Writes the "nfc" key, which getvtoken_Nfc reads while its cache is empty.
	 */
	public static void setvtoken_Nfc(Context context, String ptoken_Nfc) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		e.putString("nfc", ptoken_Nfc);
		e.commit();
		vtoken_Nfc = ptoken_Nfc;
	}
	public static void setvFingerprint(Context context, String pFingerPrint) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		e.putString("fingerprint", pFingerPrint);
		e.commit();
		vFingerPrint = pFingerPrint;
	}
	public static int getvType_Login(Context context) {
		// 0 means not loaded, so a stored login type of 0 is read again on each call.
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
		// A stored true is cached after the first read. A stored or missing false is read again on
		// every call.
		if (vNfc_ok == false){
			SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
			vNfc_ok = _pref.getBoolean("nfc_ok", false);
		}
		return vNfc_ok;
	}
	public static void setvNfc_ok(Context context, Boolean pvNfc_ok) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		// putBoolean unboxes pvNfc_ok, so a null argument throws before the commit.
		e.putBoolean("nfc_ok", pvNfc_ok);
		e.commit();
		vNfc_ok = pvNfc_ok;
	}
	public static String getvAccount(Context context) {
		// init may already have filled vAccount, in which case storage is not read here.
		if (vAccount.compareTo("") == 0){
			SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
			vAccount = _pref.getString("account", "");
		}
		 
		return vAccount;
	}
    public static String getvUserID(Context context) {
        // "user_id" is written by setUserData, the only writer of that key in this class.
        if (vUserID.compareTo("") == 0){
            SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vUserID = _pref.getString("user_id", "");
        }

        return vUserID;
    }
    public static String getvValidation_key(Context context) {
        // Empty means not loaded. setvValidation_key, setAccountData and setUserData all keep this
        // cache in step with storage.
        if (vValidation_key.compareTo("") == 0){
            SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vValidation_key = _pref.getString("validation_key", "");
        }

        return vValidation_key;
    }
    /**
     * The context version writes storage. setvProduct(int) near the end changes only memory.
     */
    public static void setvProduct(Context context, int pvProduct) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("vProduct", pvProduct);
        e.commit();
        vProduct = pvProduct;
    }
    public static void setvSMS(Context context, int pvSMS) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("vSMS", pvSMS);
        e.commit();
        vSMS = pvSMS;
    }
    /**
     * Writes storage, unlike setvMandatoryActions(int), which only assigns the field.
     */
    public static void setvMandatoryActions(Context context, int pvMandatoryActions) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("vMandatoryActions", pvMandatoryActions);
        e.commit();
        vMandatoryActions = pvMandatoryActions;
    }
    public static void setvVehicleClients(Context context, int pvVehicleClients) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("vVehicleClients", pvVehicleClients);
        e.commit();
        vVehicleClients = pvVehicleClients;
    }
    /**
     * Writes storage. The no-argument setvMechanicKitPrivilege(int) changes only memory.
     */
    public static void setvMechanicKitPrivilege(Context context, int pvMechanicKitPrivilege) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putInt("mechanic_kit_privilege", pvMechanicKitPrivilege);
        e.commit();
        vMechanicKitPrivilege = pvMechanicKitPrivilege;
    }
    public static DeliveryMandatoryFields getDeliveryMandatoryFields(Context context) {
        // Cached once non-null, so later calls skip storage. With no stored JSON it returns null
        // and tries storage again on the next call.
        if (vDeliveryMandatoryFields == null){
            SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            String vMandatoryJson = _pref.getString("vDeliveryMandatoryFields", null);
            if (vMandatoryJson != null) {
                vDeliveryMandatoryFields = new Gson().fromJson(vMandatoryJson, DeliveryMandatoryFields.class);
            }
        }
        return vDeliveryMandatoryFields;
    }
    public static void setvDeliveryMandatoryFields(Context context, DeliveryMandatoryFields vDeliveryMandatoryFields){
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        // Serialized with Gson and stored under "vDeliveryMandatoryFields", the key the getter
        // parses.
        String json = new Gson().toJson(vDeliveryMandatoryFields);
        final SharedPreferences.Editor e  = _pref.edit();
        e.putString("vDeliveryMandatoryFields", json);
        e.commit();
        Globals.vDeliveryMandatoryFields = vDeliveryMandatoryFields;
    }
    /**
     * setvStartDate(long) near the end sets only memory.
     */
    public static void setvStartDate(Context context, long pvStart) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putLong("vStartDate", pvStart);
        e.commit();
        vStartDate = pvStart;
    }
    public static void setvEndDate(Context context, long pvEnd) {
        SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor e  = _pref.edit();
        e.putLong("vEndDate", pvEnd);
        e.commit();
        vEndDate = pvEnd;
    }
	
	/**
	 * Uses the NFC token itself as the preference key, so tokens share the key space of the fixed
	 * keys. A token equal to, for example, "host" would read and write that setting. Nothing is
	 * cached.
	 */
	public static void setCuentaFromNfc(Context context, String ptokenNfc, String pValue) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor e  = _pref.edit();
		e.putString(ptokenNfc, pValue);
		e.commit();
	}
	/**
	 * Returns "" when no value is stored under the token.
	 */
	public static String getCuentaFromNfc(Context context, String ptokenNfc) {
		SharedPreferences _pref = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		return _pref.getString(ptokenNfc, "");
	}

	public static String formatServerUrl(String endpoint) {
		// Uses the cached host without a context. The URL therefore uses vHostDefault until init,
		// setvHostBD, setUserData or getvHost(context) has filled vHost.
		String host = getvHost();
		if (host.length() == 0) {
			host = vHostDefault;
		}
		// Plain concatenation: host "h" and endpoint "/a" give "h/a". No slash is added or
		// removed.
		return host + endpoint;
	}
    /**
     * Fills vLanguage when it is empty but returns nothing; read the result with getvLanguage().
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
        // Empty or null input is stored as "". The cache takes the argument as given.
        if (pvLanguage != null && !pvLanguage.isEmpty()) {
            e.putString("language", pvLanguage);
        }else {
            e.putString("language", "");
        }
        e.commit();
        vLanguage = pvLanguage;
    }

    //Server

    public static String formatServerGetPdf(String guid) {
        // Reads the cached validation key without a context, so it is empty until a validation-key
        // setter or getvValidation_key(context) has run. guid is inserted without URL encoding.
        String vUrl = "/wsaux/Service.svc/GetPDF?validation_key=" + getvValidation_key() + "&guid=" + guid;
        return formatServerUrl(vUrl);
    }

    public static void setvHostBD(Context context, String value) {
        // Utils here is the imported ifs.polls.utils.Utils, the same class the other methods name
        // in full.
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        // A null or empty host is stored as "". The field takes the argument unchanged.
        if (value != null && !value.isEmpty()) {
            pref_edit.putString("host", value);
        } else {
            pref_edit.putString("host", "");
        }

        pref_edit.commit();
        vHost = value;
    }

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

    public static void setvCurrency(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        // Empty or null input stores the euro sign instead of "".
        if (value != null && !value.isEmpty()) {
            pref_edit.putString("currency", value);
        } else {
            pref_edit.putString("currency", "€");
        }

        pref_edit.commit();
        // The cache takes the argument as given, so after an empty argument getvCurrency(context)
        // reloads and returns the stored euro sign.
        vCurrency = value;
    }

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
     * Both keys go in one commit, which applies them together. The caches are set after the
     * commit.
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
     * Writes all five keys in a single commit, then updates the five caches. Each argument is
     * written as given, with none of the empty-value substitution setvHostBD does.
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
        pref_edit.putString(PREF_AMAZON_ID, value);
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

    /**
     * No context getter reads "amazon_endpoint" back. getvAmazonEndpoint() returns only this
     * cache, so it is "" in a new process until this method runs.
     */
    public static void setvAmazonEndpoint(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("amazon_endpoint", value);
        pref_edit.commit();
        vAmazonEndpoint = value;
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

    /**
     * Uses putLong, matching the getLong in getvCompanyId.
     */
    public static void setvCompanyId(Context context, long value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putLong("company_id", value);
        pref_edit.commit();
        vCompanyId = value;
    }

    /**
     * Stores Double.toString text, so 21.0 becomes "21.0". A null argument throws
     * NullPointerException before the commit.
     */
    public static void setvIva(Context context, Double value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("iva", value.toString());
        pref_edit.commit();
        vIva = value;
    }

    public static void setvLocale(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        // Empty or null input stores "es_ES" rather than "".
        if (value != null && !value.isEmpty()) {
            pref_edit.putString("locale", value);
        } else {
            pref_edit.putString("locale", "es_ES");
        }

        pref_edit.commit();
        vLocale = value;
    }

    public static void setvCountry(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        // Stores the argument as given and updates vCountry, not the public country field.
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

    public static void setvLabourTax(Context context, Double value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("labour_tax", value.toString());
        pref_edit.commit();
        vLabourTax = value;
    }

    public static void setvLabourTaxLimit(Context context, Double value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putString("labour_tax_limit", value.toString());
        pref_edit.commit();
        vLabourTaxLimit = value;
    }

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
     * Reduces the notifications to their id strings in a HashSet, so ids 7, 7 and 9 give {"7",
     * "9"} with no order kept. A null list throws NullPointerException at size().
     */
    public static void setvNotifications(Context context, ArrayList<Notification> value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        Set<String> setNotifications = new HashSet<>();
        for (int i = 0; i < value.size(); i++) {
            setNotifications.add(value.get(i).getId().toString());
        }
        pref_edit.putStringSet("notifications", setNotifications);
        pref_edit.commit();
        // The new set replaces vNotifications, and getvNotifications() returns it.
        vNotifications = setNotifications;
    }

    public static String getvUserColor(Context context) {
        // Reloads "user_color" while the cache is empty. After setvUserColor("") every call reads
        // storage again and gets "".
        if (vUserColor.compareTo("") == 0) {
            SharedPreferences pref = Utils.new_EncryptedSharedPreferences(context);
            vUserColor = pref.getString("user_color", "");
        }

        return vUserColor;
    }

    public static void setvUserColor(Context context, String value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();

        // Null and empty both become "" in storage.
        if (value != null && !value.isEmpty()) {
            pref_edit.putString("user_color", value);
        } else {
            pref_edit.putString("user_color", "");
        }

        pref_edit.commit();
        vUserColor = value;
    }

    /**
     * getvUserTextcolor(Context) and getvUserTextColor() differ only in the case of one letter,
     * and both return vUserTextColor.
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

    public static String getvUserSecondaryColor(Context context) {
        // Same lazy load as the other colour getters, under "user_secondary_color".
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

    public static String getvColor(Context context) {
        // Reads "color", the text of PREF_COLOR, while the cache is empty.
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

    public static String getvUserLogo(Context context) {
        // Loads "user_logo" while the cache is empty. The no-argument getvUserLogo() skips
        // storage.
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
     * The short is written with putInt, and getvValidateAction converts it back through its
     * decimal text.
     */
    public static void setvValidateAction(Context context, short value) {
        SharedPreferences.Editor pref_edit = Utils.new_EncryptedSharedPreferences(context).edit();
        pref_edit.putInt("validate_action", value);
        pref_edit.commit();
        vValidateAction = value;
    }

    public static void setvPPS(Context context, int pps) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("pps", pps);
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
    /**
     * "" means not loaded, so a stored empty duration is read again on every call.
     */
    public static String getvSlotDuration(Context context) {
        if (vSlotDuration.compareTo("")==0){
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vSlotDuration = preferences.getString("slot_duration", "");
        }
        return vSlotDuration;
    }


    public static void setvStartTime(Context context, Integer start_time) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // A null start time removes the key instead of writing 0, so getvStartTime can tell unset
        // apart from 0.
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
            if (preferences.contains("start_time"))
                vStartTime = preferences.getInt("start_time",0);
        }
        // May return null when nothing is stored, and unboxing that result into an int would
        // throw.
        return vStartTime;
    }


    public static void setvEndTime(Context context, Integer end_time) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Same removal on null as setvStartTime, for "end_time".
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
            if (preferences.contains("end_time"))
                vEndTime = preferences.getInt("end_time",0);
        }
        // May return null, like getvStartTime.
        return vEndTime;
    }

    public static void setvCapitalLetters(Context context, short capital) {
        SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // putInt widens the short, and getvCapitalLetters narrows it back.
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

    /**
     * Writer for "dms_type". The one-argument setvDmsType(Context) reads that key.
     */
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
        // Unlike getvHost(context), an absent host falls back to vHostDefault, so formatServerUrl
        // has a full host after init.
        vHost = preferences.getString("host", vHostDefault);
        // Keeps the current vAccount when no account is stored.
        vAccount = preferences.getString("account", vAccount);
        // Overwrites the user cache even when it is already filled, and leaves other caches
        // untouched.
        vUser = preferences.getString("user", "");
    }

    public static void initDB(Context context) {
        // Empties the local database.
        DB_Recep db_recep = new DB_Recep(context);
        try {
            // If abrir or VaciarBD throws, cerrar is skipped and the exception is only printed.
            db_recep.abrir();
            db_recep.VaciarBD();
            db_recep.cerrar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only memory: nothing is written to storage, and a later call to a context tread
     * getter replaces a loaded value with the stored one. Entries are matched on vehicle type id,
     * and a later matching entry of the same tyre type overwrites an earlier one.
     */
    public static void loadTyreTreadDepths(long chassisId) {
        // Copies the tread depth thresholds of each tyre type for the given vehicle type.
        ResetTyreDepthValues();
        // With no cached table, every threshold stays at its reset default, for example
        // rodesOrangeMin at 1.6.
        if (vTyreTreadDepths != null) {
            int len = vTyreTreadDepths.size();
            for (int i = 0; i < len; i++) {
                TyreTreadDepth entry = vTyreTreadDepths.get(i);
                // Example: with chassisId 4, an entry with vehicle type 4, type 1 and orangeMin
                // 3.0 sets rodesOrangeMinHivern to 3.0, while the summer rodesOrangeMin keeps its
                // reset 1.6.
                if (entry.getVehicleTypeId() == chassisId) {
                    // Type 0 fills the summer set, and types 1, 2 and 3 fill winter, sand and mud.
                    // Any other type is ignored, and the all-season set is left alone.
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
        // A stored offset of 0 is read again on each call, while any other value is cached.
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
     * Returns a boxed Long, whereas getvStartDayDiff returns a primitive long.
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
        editor.putInt("vFirstTimeLogin", type);
        editor.commit();
        vFistTimeLogin = type;
    }

    public static Integer getvFirstTimeLogin(Context context) {
        // The field is spelled vFistTimeLogin, while the key is "vFirstTimeLogin".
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
        // The stored int is narrowed through Short.valueOf applied to its text.
        if (vExtensionFromScratch == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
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
        if (vReplacementVehicle == 1) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            // Unlike the other short getters, the default here is 1, so a device that never stored
            // the key reports 1. A stored 1 is reread from storage on each call.
            vReplacementVehicle = Short.valueOf(String.valueOf(preferences.getInt("vReplacementVehicle", 1)));
        }
        return vReplacementVehicle;
    }

    /**
     * Compares the public country field, which nothing in this class assigns, so this is false
     * until other code sets it to "GB".
     */
    public static boolean isGb() {
        return country.compareTo("GB") == 0 ? true : false;
    }

    /**
     * Reads the same country field as isGb, testing for "PY".
     */
    public static boolean isParaguay() {
        return country.compareTo("PY") == 0 ? true : false;
    }

    /**
     * Reads the same country field, testing for "PA".
     */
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
        // Null and "" both trigger a reload, since the public field can be set to null directly.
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
    /**
     * Loads and caches the value. The no-argument overload below returns the cache as it stands,
     * which is 0 until this method or the setter runs.
     */
    public static Integer getvRwilBrandOCWCredentials(Context context){
        if (vRwil_brand_ocw_credentials == 0) {
            SharedPreferences preferences = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
            vRwil_brand_ocw_credentials = preferences.getInt("vRwil_brand_ocw_credentials", 0);
        }
        return vRwil_brand_ocw_credentials;
    }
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


    /**
     * Value holds the source number, which differs from ordinal() from Geocar onward: Geocar has
     * ordinal 7 but Value 8, and Rentacar has ordinal 8 but Value 11. Use Value wherever a number
     * is stored.
     */
    public enum MediaSource {
        Reception(0),
		Extension(1),
        Schedule(2),
        Action(3),
        Quotation(4),
        Checklist(5),
        Damages(6),
        /**
         * No source takes the numbers 7, 9 or 10.
         */
        Geocar(8),
        Rentacar(11),
        RentacarDamage(12),
        Realspection(13),
        WarehouseRequest(14),
        ExtensionDamage(15);

        /**
         * There is no lookup from a number back to a source here; finding one means scanning
         * values() for a matching Value.
         */
        public final int Value;
        MediaSource(int value) {
            Value = value;
        }
	}

    // The getters below load the value from encrypted preferences while the cached value is still 0
    public static short getvCapital_letters_code(Context context) {
        // The stored int is narrowed to short through its text, as in the other short getters.
        if(vCapital_letters_code==0) {
            vCapital_letters_code = Short.valueOf(String.valueOf(ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).getInt("vCapital_letters_code",0)));
        }
        return vCapital_letters_code;
    }

    public static void setvVehicle_mandatory_vin(Context context, short vVehicle_mandatory_vin) {
        SharedPreferences.Editor editor = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).edit();
        editor.putInt("vVehicle_mandatory_vin", vVehicle_mandatory_vin);
        editor.commit();
        // The parameter shadows the field, which is why the Globals. prefix is needed.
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
     * The parameter is named vOcw_Active but holds the extension-closed flag, which is written to
     * "vExtensionClosedFromTablet".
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
        // getvActionTypes reads and parses storage on each call. This loop calls it in the
        // condition and for each element it inspects, so every iteration parses the stored list
        // again.
        for(int i = 0; i < getvActionTypes(context).size(); i++){
            if( getvActionTypes(context).get(i).getId() == idtype) {
                if( getvActionTypes(context).get(i).getAccountType() == 1 ||  getvActionTypes(context).get(i).getAccountType() == 2)
                    defaultValue =idtype;
                // Stops at the first matching id, whether or not its account type passed the test.
                break;
            }
        }
        // Example: with types [id 4 account 1, id 5 account 3], idtype 5 and default 0, account 3
        // fails both tests and 0 is returned, while idtype 4 returns 4. With no matching id,
        // defaultValue comes back unchanged.
        return defaultValue;
    }

    public static void setvDefaultWorkshopId(Context context, long vDefaultWorkshopId) {
        SharedPreferences.Editor editor = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context).edit();
        editor.putLong("vDefaultWorkshopId", vDefaultWorkshopId);
        editor.commit();
        // The parameter shadows the field, so the Globals. prefix is needed here too.
        Globals.vDefaultWorkshopId = vDefaultWorkshopId;
    }
    public static long getvDefaultWorkshopId(Context context) {
        // A stored workshop id of 0 cannot be told apart from none and is read again on each call.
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
     * Restores the starting figures for the summer, winter, sand and mud sets, with int literals
     * such as 2 widening to 2.0. The all-season fields are not reset.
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

    /**
     * The no-argument getters from here on return the memory copy only and never read storage. A
     * value is present only after init, a context getter or a setter has run in this process.
     */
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

    public static String getvAmazonEndpoint() {
        return vAmazonEndpoint;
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

    /**
     * Null until getvBrands(context) or one of the setvBrands overloads assigns the list.
     */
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

    /**
     * Starts as the euro sign, so it is non-empty even before anything is loaded.
     */
    public static String getvCurrency() {
        return vCurrency;
    }

    public static int getvDAT() {
        return vDAT;
    }

    public static int getvDMS() {
        return vDMS;
    }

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

    /**
     * Read by formatServerUrl. It is "" until init or a host setter or getter has run.
     */
    public static String getvHost() {
        return vHost;
    }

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

    /**
     * Filled only by vLanguagePrefs or setvLanguage.
     */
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

    /**
     * Returns 1, the field's starting value, before any load, even on a device whose stored value
     * is 0.
     */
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

    public static Boolean getvNfc_ok() {
        return vNfc_ok;
    }

    public static ArrayList<FieldDefinition> getvNorExtraFields() {
        return vNorExtraFields;
    }

    /**
     * Starts as an empty set; setvNotifications replaces it.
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

    /**
     * Returns 1, the field's starting value, until loaded or set.
     */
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

    /**
     * Returns 1 before any load, because the field starts at 1.
     */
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

    /**
     * null when no start time has been loaded or set.
     */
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
     * The no-argument setters from here on change memory only and write nothing to storage. The
     * list setters are undone by the next context getter for the same list, since those getters
     * always read storage again.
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

    public static void setvEndDate(long vEndDate) {
        Globals.vEndDate = vEndDate;
    }

    public static void setvExtensionMandatoryFields(MandatoryFields vExtensionMandatoryFields) {
        Globals.vExtensionMandatoryFields = vExtensionMandatoryFields;
    }

    public static void setvGDPRMandatoryFields(GDPRMandatoryFields vGDPRMandatoryFields) {
        Globals.vGDPRMandatoryFields = vGDPRMandatoryFields;
    }

    /**
     * Memory only. Because getvMandatoryActions(context) reloads only while the field is 0, a
     * nonzero value set here lasts until restart, but a 0 set here is replaced by the stored value
     * on the next context call.
     */
    public static void setvMandatoryActions(int vMandatoryActions) {
        Globals.vMandatoryActions = vMandatoryActions;
    }

    /**
     * Memory only. The context getter reloads while the field is 1, so a 1 set here is replaced by
     * the stored value on its next call.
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

    /**
     * Memory only. getvProduct(context) keeps a nonzero value set here but reloads storage over a
     * 0.
     */
    public static void setvProduct(int vProduct) {
        Globals.vProduct = vProduct;
    }

    /**
     * The mandatory-field objects exist only in memory, since no method here persists them.
     */
    public static void setvReceptionMandatoryFields(MandatoryFields vReceptionMandatoryFields) {
        Globals.vReceptionMandatoryFields = vReceptionMandatoryFields;
    }

    public static void setvSMS(int vSMS) {
        Globals.vSMS = vSMS;
    }

    /**
     * Memory only. A later getvStartDate(context) keeps a nonzero date set here.
     */
    public static void setvStartDate(long vStartDate) {
        Globals.vStartDate = vStartDate;
    }

    public static void setvTrackDrivers(ArrayList<User> vTrackDrivers) {
        Globals.vTrackDrivers = vTrackDrivers;
    }

    /**
     * Memory only. loadTyreTreadDepths uses this list on its next call, but
     * getvTyreTreadDepths(context) replaces it with the stored one.
     */
    public static void setvTyreTreadDepths(ArrayList<TyreTreadDepth> vTyreTreadDepths) {
        Globals.vTyreTreadDepths = vTyreTreadDepths;
    }

    public static void setvVehicleClients(int vVehicleClients) {
        Globals.vVehicleClients = vVehicleClients;
    }

    public static void setvWebhookSyncs(ArrayList<WebhookSync> vWebhookSyncs) {
        Globals.vWebhookSyncs = vWebhookSyncs;
    }

    /**
     * Memory only. getvWorkShops(context) overwrites it with the stored list.
     */
    public static void setvWorkShops(ArrayList<Workshop> vWorkShops) {
        Globals.vWorkShops = vWorkShops;
    }

}
