package ifs.ra;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.DeliveryMandatoryFields;
import ifs.ra.obj.DmsClientType;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.FieldDefinition;
import java.util.ArrayList;

// Constants and static fields for request codes, preference keys, fragment tags, and shared session values.
public class Globals {
    /**
     * Compile-time constant. With false, the compiler drops any `if (DEBUG)` block. Callers inline
     * the value, so every class that reads it must be rebuilt after a flip. The same inlining
     * applies to every int, short and String constant in this class.
     */
    public static final boolean DEBUG = false;

    /**
     * 85 belongs to the same number space as the request codes below. It sits between
     * CODE_CONTACT_METHODS (84) and CODE_SHOW_TEXT_LEGAL (86), and no request code takes it.
     */
    public static final int CODE_ACTION_SELECTION = 85;
    /**
     * Sizes are ordered 1 < 2 < 3, so a screen size can be compared against a threshold with < or
     * >=.
     */
    public static final int SCREEN_SMALL_SIZE = 1;
    public static final int SCREEN_MEDIUM_SIZE = 2;
    public static final int SCREEN_BIG_SIZE = 3;

    /**
     * The numeric prefix is part of the value, so any comparison against these must use the whole
     * string, prefix included.
     */
    public static final String INVALID_PARAMETERS = "01004_INVALID_PARAMETERS";
    public static final String INVALID_VALIDATION_KEY_ERROR = "00001_INVALID_VALIDATION_KEY";
    /**
     * Negative, so it stays clear of the platform result codes: canceled is 0, ok is -1, and
     * user-defined codes start at 1.
     */
    public static final int RESULT_CODE_ACCESS_DENIED = -100;

    public static final String DNI_PARAGUAY = "RUC";
    /**
     * Must equal the file provider authority declared in the manifest. Content URIs built with any
     * other authority string fail to resolve.
     */
    public static final String FILE_PROVIDER = "ifs.ra.fileprovider";
    /**
     * Deep link scheme and path into the external diagnosis app. CAROOL_PACKAGE_NAME names the
     * same app by its installed package id, and both must match that app exactly.
     */
    public static final String CAROOL_APP_SCHEME = "caroolapp://connected-diagnosis/data";
    public static final String CAROOL_PACKAGE_NAME = "com.carooltruck";

    /**
     * Mutable static state shared by every screen for the life of the process. Nothing in this
     * class stores it, so after the process is recreated each field is back at its initial value.
     * This field starts at -1 rather than the int default 0, so a value still unset differs from a
     * stored 0.
     */
    public static int ilexius_active = -1;
    public static String userDmsId = null;
    /**
     * Starts as an empty string, while userDmsId starts as null and the four company and user
     * fields below start as null. Readers must therefore handle both forms of "not set yet".
     */
    public static String id_receptor_final = "";
    public static String idempresa;
    public static String nombreempresa;
    public static String direccioempresa;
    public static String etusuario_value;

    /** Codes user in request */
    public static final int CODE_FIRMA = 1;
    /**
     * Results come back keyed by request code. A new code therefore needs a value that nothing
     * else here uses, including CODE_ACTION_SELECTION (85) and the camera and GDPR codes further
     * down. 137 is the first value above the highest code, 136.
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
    /**
     * Values in this block are not in ascending order: 27 comes before 25, 24 and 26. Check the
     * whole list before picking a value.
     */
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
     * 28–35 fill the gap between CODE_KITS_TIPO (27) and CODE_KITS_DESPIECE (36) in the block
     * above.
     */
    public static final int CODE_SPEAK = 28;
    public static final int CODE_RECORRIDOS = 29;
    public static final int CODE_PREFERENCIAS = 30;
    public static final int CODE_NIVELES = 31;
    public static final int CODE_PICK_IMAGE_REQUEST = 32;
    public static final int CODE_VIDEO_CAPTURE_REQUEST = 33;
    public static final int CODE_CAMPANAS = 34;
    public static final int CODE_WARNINGS = 35;

    public static final int CODE_GDPR_LEGALTEXT = 95;
    public static final int CODE_ACTION_INFORMATION = 93;
    /** Textos legales acciones validadas */
    public static final int CODE_VALIDATED_ACTION_INFORMATION = 94;

    /**
     * Camera codes 59–62 continue after CODE_KIT_PRICE (58).
     */
    public static final int CODE_CAMERA_ACTION_CONFIRM = 59;
    public static final int CODE_CAMERA_ACTION_RETAKE = 60;
    public static final int CODE_CAMERA_ACTION_CANCEL = 61;
    public static final int CODE_CAMERA_SHOT_REQUEST = 62;

    public static final int CODE_PLATE_DATA = 63;

    public static final int CODE_POLLS = 65;
    public static final int CODE_COMMENTS = 66;
    public static final int CODE_LABOURS = 67;
    public static final int CODE_SPAREPARTS = 68;
    public static final int CODE_DELIVERY = 69;
    public static final int CODE_DELIVERY_INFO = 70;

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


    public static final int CODE_VIN_PLATE_READER = 129;
    public static final int CODE_ACTION_BASE_ELEMENTS = 130;
    public static final int CODE_GDPR_LEGALTEXT_SUMMARIZED = 131;
    public static final int CODE_WORKFILE_DISCOUNT = 132;
    public static final int CODE_DATE_SELECTOR_WARRANTY_EXTENSION = 133;
    public static final int CODE_CUSTOM_NOTIFICATION = 134;
    public static final int CODE_ACTION_PLANNING = 135;

    public static final int CODE_OUTOFWHORKSHOPDATE = 136;
    /**
     * Source values come in reception/extension pairs, and the extension value is always the
     * reception value plus one: VO 15/16, VN 17/18, inspection 19/20. None of them overlaps the
     * base types 1–3 declared further down.
     */
    public static final short  WORKFILE_TYPE_VO_RECEPTION_SOURCE = 15;
    public static final short  WORKFILE_TYPE_VO_EXTENSION_SOURCE = 16;
    public static final short  WORKFILE_TYPE_VN_RECEPTION_SOURCE = 17;
    public static final short  WORKFILE_TYPE_VN_EXTENSION_SOURCE = 18;
    public static final short  WORKFILE_TYPE_INSPECTION_RECEPTION_SOURCE = 19;
    public static final short  WORKFILE_TYPE_INSPECTION_EXTENSION_SOURCE = 20;

    /**
     * Preference keys. The string is what gets stored, so renaming the Java constant is harmless,
     * but changing the string orphans every value saved under the old key. Keys are
     * case-sensitive: "vSections" and "sections" are different entries.
     */
    public static final String PREF_WYZ = "vWyz";

    public static final String PREF_PRODUCT = "vProduct";

    public static final String PREF_HOST= "host";

    public static final String PREF_REPLACEMENT_VEHICLE = "vReplacementVehicle";
    public static final String PREF_OR_GENERATOR = "vOrGenerator";
    public static final String PREF_USER= "user";
    public static final String PREF_MAIL= "user_mail";
    public static final String PREF_NOMBRE_COMPLETO= "user_nombrecompleto";
    public static final String PREF_LOCALE= "locale";
    public static final String PREF_LANGUAGE = "language";
    public static final String PREF_TYPE= "type";
    public static final String PREF_VEHICLE_CLIENTS = "vehicle_clients";
    public static final String PREF_FIRST_TIME_LOGIN ="vFirstTimeLogin";
    public static final String PREF_RECORRIDO = "recorrido";
    public static final String PREF_TYPE_LOGIN = "type_Login";
    public static final String PREF_ROLE = "role";
    public static final String PREF_SECONDDARY_ROLE = "secondary_role";

    public static final String PREF_ENDDATE = "vEndDate";
    public static final String PREF_STARTDATE = "vStartDate";
    public static final String PREF_CODE_DATE_SELECTOR_FLAG = "CODE_DATE_SELECTOR_FLAG";

    /**
     * Tread depth thresholds use five keys per condition: green min and avg, orange min and avg,
     * and red avg. The set repeats for the default condition and for the suffixes AllSeasons,
     * Sand, Mud and Hivern. Adding a condition means adding all five keys.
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



    public static final String PREF_PASSWORD = "user_password";

    public static final String PREF_NOTIFICATIONS= "notifications";
    public static final String PREF_FIREBASE_NOTIFICATION_TOKEN= "vFirebaseNotificationToken";
    public static final String PREF_COMPANY_ID = "company_id";

    public static final String PREF_PLANNING = "planning";

    public static final String PREF_NFC= "nfc";
    public static final String PREF_GT= "gtestimate";
    public static final String PREF_PPS = "pps";
    public static final String PREF_GDPR = "gdpr";
    public static final String PREF_MP= "mecaplanning";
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

    public static final String PREF_NFC_OK = "nfc_ok";

    public static final String PREF_USER_COLOR ="user_color";
    public static final String PREF_USER_SECONDARY_COLOR ="user_secondary_color";
    public static final String PREF_USER_LOGO= "user_logo";
    public static final String PREF_USER_TEXT_COLOR ="user_text_color";
    public static final String PREF_BRANCH_LOGO= "branch_logo";

    public static final String PREF_SECTION_TYPE = "sections";
    public static final String PREF_PAYMENT_PROVIDER= "vPaymentProvider";
    public static final String PREF_SMS= "vSMS";
    public static final String PREF_SHOW_ALL_REPARATIONS = "vShowAllReparations";
    public static final String PREF_SHOW_ALL_REPARATIONS_VISIBILITY = "vShowAllReparationsVisibility";

    public static final String PREF_FINGERPRINT = "fingerprint";

    public static final String PREF_LABOR_TAX = "labour_tax";
    public static final String PREF_LABOR_TAX_LIMIT = "labour_tax_limit";
    public static final String PREF_LABOR_TAX_MIN = "labour_tax_min";
    public static final String PREF_DEFAULTNEUMATICOS = "vDefaultNeumaticos";

    public static final String PREF_SECONDARY_COLOR ="secondary_color";

    /** Pestañas */
    public static final String FRAGMENT_MAIN = "fragment-main";
    /**
     * Fragment tags, together with FRAGMENT_MAIN above and the car, km and levels tags further
     * down. Each tag must differ from the others so that a lookup by tag finds a single fragment.
     */
    public static final String FRAGMENT_GENERAL = "fragment-general";
    public static final String FRAGMENT_RUEDAS = "fragment-ruedas";
    public static final String FRAGMENT_CHECKLIST = "fragment-checklist";
    public static final String FRAGMENT_ACTIONS = "fragment-actions";

    public static final String FRAGMENT_HISTORY = "fragment-history";


    /**
     * Base workfile types, kept as short like the source values above. The int literals need no
     * cast because they are constants within short range.
     */
    public static final short WORKFILE_TYPE_VO = 1;
    public static final short WORKFILE_TYPE_VN= 2;
    public static final short WORKFILE_TYPE_INSPECTION= 3;

    public static final String PREF_TRACKING = "tracking";

    public static final String PREF_PRINT = "print";

    public static final String PREF_SECTIONS= "sections";

    public static final String PREF_IN_ENVIA_MAIL="vin_envia_mail";

    public static final String PREF_VSECTIONS="vSections";

    public static final String PREF_VDMSSECTIONS = "vDmsSections";

    public static final String PREF_USER_INCENTIVE="vUserIncentive";

    public static final String PREF_VOCW_ACTIVE = "vOcw_Active";

    public static final String PREF_DISCOUNT = "discount";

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

    public static final String PREF_ISLOGINOUT = "visLoginOut";

    public static final String PREF_VNOREXTRAFIELDS = "vNorExtraFields";
    public static final String PREF_VCOUNTRIES = "vCountries";

    public static final String PREF_SHOW_ALL= "show_all";
    public static final String PREF_DEFAULT_WORKSHOP_ID= "vDefaultWorkshopId";
    public static final String PREF_VCLIENTVEHICLEEXTRAFIELDS = "vClientVehicleExtraFields";

    public static final String PREF_VTYRETREADDEPTHS = "vTyreTreadDepths";

    public static final String PREF_VTRACKDRIVERS = "vTrackDrivers";

    public static final String PREF_START_TIME= "start_time";

    public static final String PREF_END_TIME= "end_time";

    public static final String PREF_GDPR_API_TYPE = "gdpr_api_type";

    public static final String PREF_ACTION_BASE =  "action_base";

    public static final String PREF_VALIDATION_KEY= "validation_key";

    public static final String PREF_ACCOUNT = "account";

    public static final String PREF_SEC_SPARE_TYRE = "sec_spare_tyre";

    public static final String PREF_SEC_FUEL_TANK= "sec_fuel_tank";

    /**
     * The preference counterpart of the static id_receptor_final, which starts as an empty string.
     */
    public static final String PREF_ID_RECEPTOR_FINAL = "id_receptor_final";

    public static final String PREF_SLOT_DURATION = "slot_duration";

    public static final String PREF_SEARCH_ONLY_START_DATE = "vSearchOnlyStartDate";
    /**
     * The key under which ilexius_active is kept as a preference. The static field itself starts
     * at -1 until it is assigned.
     */
    public static final String PREF_ILEXIUS_ACTIVE = "ilexius_active";
    public static final String PREF_VALIDATE_ACTION = "validate_action";

    public static final String PREF_BLOCK_WORKFILE_DONE = "block_workfile_done";

    public static final String PREF_EDITABLE_KIT_PRICE = "editable_kit_price";

    public static final String PREF_DISCOUNTS = "vDiscounts";
    public static final String PREF_DAT_IBERICA = "dat_iberica";

    public static final String PREF_MECHANIC_KIT_PRIVILEGE = "mechanic_kit_privilege";

    /**
     * Per-condition toggles that sit alongside the Hivern, Sand and Mud threshold key sets above.
     */
    public static final String PREF_TYRES_WINTER = "tyres_winter";
    public static final String PREF_TYRES_SAND = "tyres_sand";
    public static final String PREF_TYRES_MUD = "tyres_mud";

    public static final String PREF_WS_BASTIDOR = "ws_bastidor";

    public static final String PREF_EXTENSION_WORKFILE_ID= "vExtensionWorkfileId";

    /**
     * Day offsets, stored as a preference separately from the absolute dates kept under
     * PREF_STARTDATE and PREF_ENDDATE.
     */
    public static final String PREF_START_DAY_DIFF = "vStartDayDiff";
    public static final String PREF_END_DAY_DIFF = "vEndDayDiff";
    public static final String PREF_EXTENSION_FROM_SCRATCH = "vExtensionFromScratch";
    public static final String PREF_NUM_AVERIES = "vNUM_AVERIES";

    public static final String FRAGMENT_CAR = "fragment-car";

    public static final String FRAGMENT_KM = "fragment-km";

    public static final String FRAGMENT_LEVELS = "fragment-levels";
    /**
     * These lists are private and start as null. Nothing outside this class can reach them, and
     * within this class nothing assigns them.
     */
    private static ArrayList<AveriaTipo> vActionTypes;

    private static ArrayList<Brand> vBrands;

    private static ArrayList<Country> vCountries;

    private static ArrayList<Empresa> vCompanies;

    private static ArrayList<DmsClientType> vDmsClientTypes;

    private static ArrayList<FieldDefinition> vClientDefinitions;

    /**
     * Public and initially null. Reading it before the first assignment yields null, so callers
     * must check for null first.
     */
    public static DeliveryMandatoryFields vDeliveryMandatoryFields;

    private static ArrayList<FieldDefinition> vClientVehicleExtraFields;

}
