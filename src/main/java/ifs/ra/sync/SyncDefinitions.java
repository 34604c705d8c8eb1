/*
 * Collects the fixed values that the ifs.ra.sync code shares: image-service URL templates with
 * format placeholders, the API base path and the method names used with it, JSON field and
 * operation names, date-time patterns, a page limit and a debug flag. No logic runs here, and
 * every member is a static final constant read through the class name, so reading one needs no
 * instance. Each constant set from a literal is a compile-time constant that Java copies into the
 * classes that read it, so after a value changes those classes must be recompiled too, or they
 * keep the old value. Most members are package-private; only the URL templates, the page limit,
 * the debug flag and the three keys JSON_SUCCESS, JSON_MSG and JSON_DATA are public.
 */
package ifs.ra.sync;

import android.os.Handler;

/**
 * Extends android.os.Handler but overrides no method and declares no constructor, so the compiler
 * supplies one that calls Handler's no-argument constructor. That constructor binds the handler to
 * the current thread's Looper and throws on a thread that has none, so creating an instance off a
 * Looper thread fails. Reading the static constants never creates an instance, so it is not
 * affected by this.
 */
public class SyncDefinitions extends Handler {
    //region Magic Numbers
    public static final int SERVER_PAGE_LIMIT = 8;
    //endregion Magic Numbers

    //region EndPoints
    static final String SERVER_PLUGIN_UID = "IFRAPlugin";
    /**
     * Relative path with no scheme or host, so a server base has to be put in front of it. The
     * four placeholders take, in order, an id as %s, a width as %d, the validation key as %s and
     * the ra value as %d. With String.format, a non-integer for either %d throws
     * IllegalFormatConversionException, and too few arguments throw
     * MissingFormatArgumentException. It asks for action=audio from the same GetImage endpoint the
     * image templates use.
     */
    public static final String WSAUX_URL_AUDIO_ACCOUNT = "/wsaux/Service.svc/GetImage?action=audio&id=%s&width=%d&validation_key=%s&ra=%d";
    /**
     * Takes three arguments: a numeric id (%d), a width (%d) and the validation key (%s). For
     * example, String.format with 42, 200 and a key k gives
     * /wsaux/Service.svc/GetImage?action=thumbnail&id=42&width=200&validation_key=k. String.format
     * inserts the key verbatim and does no URL encoding, so a key containing & or a space must
     * already be encoded when it is passed.
     */
    public static final String THUMBNAIL_URL_THUMBNAIL_ACCOUNT = "/wsaux/Service.svc/GetImage?action=thumbnail&id=%d&width=%d&validation_key=%s";
    /**
     * Has the shape of the thumbnail template plus a fourth %d that fills importador, so it needs
     * four arguments in the order id, width, key, importador. Formatting it with only three
     * arguments throws MissingFormatArgumentException.
     */
    public static final String THUMBNAIL_URL_BRAND_ACCOUNT = "/wsaux/Service.svc/GetImage?action=brand&id=%d&width=%d&validation_key=%s&importador=%d";
    /**
     * Differs from THUMBNAIL_URL_BRAND_ACCOUNT only in the action value apk_brand, so the same
     * four arguments in the same order fill it.
     */
    public static final String THUMBNAIL_URL_APK_BRAND_ACCOUNT = "/wsaux/Service.svc/GetImage?action=apk_brand&id=%d&width=%d&validation_key=%s&importador=%d";
    /**
     * Here the id is %s rather than %d, so a string id goes in unchanged and a numeric id is
     * printed through its toString. The three arguments are id, width and key.
     */
    public static final String THUMBNAIL_URL_EMP_ANAGRAMA_FOTO = "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s";
    /**
     * Has the same three placeholders as THUMBNAIL_URL_EMP_ANAGRAMA_FOTO. The trailing
     * transparent=1 is fixed text, so switching between the two constants changes the URL without
     * changing the arguments passed.
     */
    public static final String THUMBNAIL_URL_EMP_ANAGRAMA_FOTO_TRANSPARENT = "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s&transparent=1";
    /**
     * The id and width are both %d and the key is %s. A String id throws at format time here,
     * unlike the %s id in the empresas templates.
     */
    public static final String THUMBNAIL_URL_FOTOS_ACCOUNT = "/wsaux/Service.svc/GetImage?action=fotos&id=%d&width=%d&validation_key=%s";
    /**
     * Mixes placeholder types: the id is %s while the trailing importador is %d, giving four
     * arguments in the order id, width, key, importador.
     */
    public static final String THUMBNAIL_URL_OFERTAS_ACCOUNT = "/wsaux/Service.svc/GetImage?action=ofertas&id=%s&width=%d&validation_key=%s&importador=%d";
    /**
     * This template and THUMBNAIL_URL_EXTENSION_DAMAGES_ACCOUNT both expect the id and width as %d
     * and the key as %s. They differ only in the action name.
     */
    public static final String THUMBNAIL_URL_DESPERFECTOS_ACCOUNT = "/wsaux/Service.svc/GetImage?action=desperfectos&id=%d&width=%d&validation_key=%s";
    public static final String THUMBNAIL_URL_EXTENSION_DAMAGES_ACCOUNT = "/wsaux/Service.svc/GetImage?action=extension_damages&id=%d&width=%d&validation_key=%s";
    /**
     * This template and THUMBNAIL_URL_TYRES take their id as %s, so any object fills it through
     * toString. The width (%d) and the key (%s) follow, so each needs three arguments.
     */
    public static final String THUMBNAIL_URL_FIRMA_RECEPTOR = "/wsaux/Service.svc/GetImage?action=firma_receptor&id=%s&width=%d&validation_key=%s";
    public static final String THUMBNAIL_URL_TYRES = "/wsaux/Service.svc/GetImage?action=ruedas&id=%s&width=%d&validation_key=%s";
    /**
     * Sits among the URL templates but is a plain key with no placeholders. Unlike its public
     * neighbours it is package-private.
     */
    static final String JSON_SYSTEM_MESSAGES = "system_messages";

    /**
     * JSON_SUCCESS, JSON_MSG and JSON_DATA are public, unlike every other JSON key here, so code
     * outside ifs.ra.sync can read the same three field names. Changing one of these values
     * changes the field that every such reader looks up.
     */
    public static final String JSON_SUCCESS = "success";
    public static final String JSON_MSG = "msg";
    public static final String JSON_DATA = "data";
    //endregion

    //region Server definitions
    static final String SERVER_DATA_FORMAT = "json";
    /**
     * Relative path with a leading slash and no trailing slash. Plain concatenation with a method
     * name such as SERVER_METHOD_LOGIN would give ...operationlogin, with no separator between the
     * two parts.
     */
    static final String SERVER_PATH_BASE = "/inforserveis_api/api/operation";
    /**
     * Method names come in mixed letter case (login, Client, trackingreason, GET_STATUS), so each
     * must stay exactly as written. Changing the case produces a different string.
     */
    static final String SERVER_METHOD_LOGIN = "login";
    static final String SERVER_METHOD_LOGOUT = "logout";
    static final String SERVER_METHOD_GET_NOR = "getNor";
    static final String SERVER_METHOD_GET_SELECTED_OFERTAS = "getSelectedOfertasRA";
    static final String SERVER_METHOD_ACTION_COMMENT = "actioncomment";
    static final String SERVER_METHOD_BRANCH_VAT_TYPE = "BranchVatType";
    static final String SERVER_METHOD_ACTION = "Action";
    static final String SERVER_METHOD_CLIENT = "Client";
    static final String SERVER_METHOD_MAINTENANCE_PROGRAM = "MaintenancePrograms";
    static final String SERVER_METHOD_WF_MAINTENANCE_PROGRAM = "WFMaintenanceProgram";
    static final String SERVER_METHOD_LABOURS = "Labour";
    static final String SERVER_METHOD_LABOUR_PRICE = "LabourPrice";
    static final String SERVER_METHOD_MANUAL_KIT = "ManualKit";
    static final String SERVER_METHOD_MENU_PRICING = "MenuPricing";
    static final String SERVER_METHOD_MODELS = "Model";
    static final String SERVER_METHOD_OFFER = "Offer";
    static final String SERVER_METHOD_KIT = "Kit";
    static final String SERVER_METHOD_POLL_MASTER = "PollMaster";
    static final String SERVER_METHOD_PPS = "PPS";
    static final String SERVER_METHOD_SPAREPARTS = "SparePart";
    static final String SERVER_METHOD_TRACKING = "Tracking";
    static final String SERVER_METHOD_TRACKING_REASON = "trackingreason";
    static final String SERVER_METHOD_TYRES = "Tyre";
    static final String SERVER_METHOD_USER = "User";
    static final String SERVER_METHOD_USER_INCENTIVE = "UserIncentive";
    static final String SERVER_METHOD_VEHICLE = "Vehicle";
    static final String SERVER_METHOD_WORKFILE = "Workfiles";
    static final String SERVER_METHOD_WORKFILE_COMMENT = "workfilecomment";
    static final String SERVER_METHOD_MEDIA = "Media";
    static final String SERVER_METHOD_AVL = "Avl";
    static final String SERVER_METHOD_AUTORECEPTIONS = "AutoReceptions";
    static final String SERVER_METHOD_CAMPAIGN = "Campaign";
    static final String SERVER_METHOD_WAREHOUSE_REQUEST = "WarehouseRequest";
    static final String SERVER_METHOD_LEGALTEXTS = "Legaltext";
    static final String SERVER_METHOD_PRINTER = "Printer";
    static final String SERVER_METHOD_DELIVERY = "Delivery";
    static final String SERVER_METHOD_EXTENSION = "Extension";
    static final String SERVER_METHOD_DB_LOG = "Dblog";
    static final String SERVER_METHOD_ACTION_BASE = "ActionBase";
    static final String SERVER_METHOD_GDPR = "gdpr";
    static final String SERVER_METHOD_DELETE_FOTO = "deleteFoto";
    static final String SERVER_METHOD_WFDISCOUNT = "WFDiscount";
    /**
     * Unlike most method names, this value is upper case with an underscore. It also does not
     * match its constant name, which says STATUS_WORKFILE.
     */
    static final String SERVER_METHOD_STATUS_WORKFILE = "GET_STATUS";
    static final String SERVER_METHOD_MOTORTYPE = "motortype";
    static final String SERVER_METHOD_RECEPTION = "Reception";
    static final String SERVER_METHOD_GET_BASTIDOR = "getBastidor";
    static final String SERVER_METHOD_VOLKSWAGEN = "volkswagen";
    static final String SERVER_METHOD_GET_CLIENTE = "getClienteRA";
    static final String SERVER_METHOD_DELETE_RA = "deleteRA";
    static final String SERVER_METHOD_UPDATE_RA = "updateRA";
    static final String SERVER_METHOD_ADD_RA = "addRA";
    static final String SERVER_METHOD_ADD_CLIENTE_MATRICULA = "addClienteMatricula";
    static final String SERVER_METHOD_GET_FOTOS = "getFotosRA";
    static final String SERVER_METHOD_GET_LISTA_FOTOS = "getListaFotosRA";
    static final String SERVER_METHOD_GET_RECEPCION = "getRecepcion";
    static final String SERVER_METHOD_GET_DATOS_NEGOCIACION = "getDatosNegociacion";
    static final String SERVER_METHOD_GET_KITS = "getKits";
    static final String SERVER_METHOD_GET_SELECTED_KITS = "getSelectedKitsRA";
    static final String SERVER_METHOD_GET_TEXTO_LEGAL = "getTextoLegalRA";
    static final String SERVER_METHOD_GET_RECOVERY_KEY_DATA = "getrecoverykeydata";
    static final String SERVER_METHOD_RENTACAR = "Rentacar";
    static final String SERVER_METHOD_RENTACAR_ENTRY = "RentacarEntry";
    static final String SERVER_METHOD_UPDATE_SCHEDULE_COMPANY = "updateScheduleBranch";
    static final String SERVER_METHOD_GET_RECEPCION_KITS_STATUS = "getRecepcionKitsStatus";
    /**
     * SERVER_METHOD_GT_ESTIMATE and SERVER_METHOD_GETESTIMATE both hold GTEstimate, so either name
     * yields the same method string. Each is a separate constant, so editing one leaves the other
     * unchanged.
     */
    static final String SERVER_METHOD_GT_ESTIMATE = "GTEstimate";
    static final String SERVER_METHOD_UPDATE_TEXTOS_LEGALES = "updateTextosLegalesRA";
    static final String SERVER_METHOD_VALIDAR_DATOS_RECEPCION = "validarDatosRecepcion";
    static final String SERVER_METHOD_GETESTIMATE = "GTEstimate";
    static final String SERVER_METHOD_GET_OPEN_RECEPTIONS = "getOpenReceptions";
    static final String SERVER_METHOD_DAT_IBERICA = "DATIberica";
    /**
     * Holds UPDATE_OUT_OF_WORKSHOP, which is a different string from SERVER_METHOD_OUT_OF_WORKSHOP
     * (OutOfWorkshop), so the two constants cannot be swapped.
     */
    static final String SERVER_METHOD_UPDATE_OUT_OF_WORKSHOP = "UPDATE_OUT_OF_WORKSHOP";
    static final String SERVER_METHOD_UPDATE_DESPERFECTOS = "updateDesperfectos";
    static final String SERVER_METHOD_GET_URL_VIDEO = "getUrlVideo";
    static final String SERVER_METHOD_GET_DEFERRED_AVAILABLE = "getDeferredAvailable";
    static final String SERVER_METHOD_UPDATE_CAMPANA = "updateCampana";
    static final String SERVER_METHOD_GET_AGENDA = "getAgenda";
    static final String SERVER_METHOD_UPDATE_DEFERRED_SALES_RA = "updateDeferredSalesRA";
    static final String SERVER_METHOD_GET_DEFERRED_SALES_RA = "getDeferredSalesRA";
    static final String SERVER_METHOD_GET_AUXILIARS = "getAuxiliars";
    static final String SERVER_METHOD_UPDATE_IPV_DETALLE = "updateIPVdetalle";
    static final String SERVER_METHOD_UPDATE_AVERIAS = "updateAverias";
    static final String SERVER_METHOD_UPDATE_KIT_TIPO = "updateKitTipo";
    static final String SERVER_METHOD_GET_KITS_TIPO = "getKitsTipo";
    static final String SERVER_METHOD_GET_KIT_DESPIECE_STOCK = "getKitDespieceStock";
    static final String SERVER_METHOD_UPDATE_KIT = "updateKit";
    static final String SERVER_METHOD_GET_CHECKLIST_RA = "getchecklistra";
    /**
     * The value planning is also held by JSON_PLANNING, so the same literal serves both as a
     * method name and as a JSON key.
     */
    static final String SERVER_METHOD_PLANNING = "planning";
    static final String SERVER_METHOD_SCHEDULE = "schedule";
    /**
     * These two availability method names are upper case with underscores, unlike the camel-case
     * names around them.
     */
    static final String SERVER_METHOD_ADVISOR_MONTH_AVAILABILITY = "ADVISOR_MONTH_AVAILABILITY";
    static final String SERVER_METHOD_ADVISOR_AVAILABILITY_BY_DATES = "ADVISOR_AVAILABILITY_BY_DATES";
    /**
     * The constant name says CLIENT_NOTIFICATION, but the value is just Notification.
     */
    static final String SERVER_METHOD_CLIENT_NOTIFICATION = "Notification";
    static final String SERVER_METHOD_GEOCAR = "Geocar";
    static final String SERVER_METHOD_OUT_OF_WORKSHOP = "OutOfWorkshop";
    static final String SERVER_METHOD_SYNC_DMS = "SyncDms";
    static final String SERVER_METHOD_SYNC_GDPR = "SyncGDPR";
    static final String SERVER_METHOD_UPDATE_DATOS_NEGOCIACION = "updateDatosNegociacion";
    static final String SERVER_METHOD_WFTRACK = "WFTrack";
    static final String SERVER_METHOD_WFWHEEL = "WFWheel";
    static final String PLUGIN_TOKEN = "YOUR_PLUGIN_TOKEN";

    //endregion

    //region JSON Definitions

    //region Common
    static final String JSON_NUMBER = "number";
    /**
     * Keys are matched character for character, and a constant name and its value do not always
     * line up. JSON_NICE_NAME, for example, holds nicename with no underscore.
     */
    static final String JSON_NICE_NAME = "nicename";
    static final String JSON_CODE = "code";
    static final String JSON_WORKFILE_ID = "workfile_id";
    static final String JSON_MANDATORY_ACTIONS = "mandatory_actions";
    static final String JSON_NAME = "name";
    static final String JSON_EMAIL = "email";
    static final String JSON_CURRENCY = "currency";
    static final String JSON_MOBILE = "mobile";
    static final String JSON_CONTACT_METHOD_CONFIG = "contact_method_config";
    static final String JSON_ACTION_ID = "action_id";
    static final String JSON_NFC = "nfc";
    static final String JSON_QUOTATION = "quotation";
    static final String JSON_MANUAL_KIT_ID = "manual_kit_id";
    static final String JSON_LABEL = "label";
    static final String JSON_TYPE = "type";
    static final String JSON_ERROR = "error";
    static final String JSON_WORKFILE_STATUS = "workfile_status";
    static final String JSON_STATUS_CODE = "status_code";
    static final String JSON_TOTAL = "total";
    static final String JSON_FILES = "files";
    static final String JSON_REQ = "req";
    static final String JSON_WORKFILE_TYPE_CAN_HAVE_NOR = "workfile_type_can_have_nor";
    static final String JSON_WORKFILE_TYPES = "workfile_types";
    static final String JSON_DELIVERY_MANDATORY_FIELDS = "delivery_mandatory_fields";
    static final String JSON_GDPR_MANDATORY_FIELDS = "gdpr_mandatory_fields";
    static final String JSON_RECEPTION_MANDATORY_FIELDS = "reception_mandatory_fields";
    static final String JSON_EXTENSION_MANDATORY_FIELDS = "extension_mandatory_fields";
    static final String JSON_MANDATORY_FIELDS = "mandatory_fields";
    static final String JSON_CAN_HAVE_NOR = "can_have_nor";
    static final String JSON_ACTION = "action";
    static final String JSON_RENTACAR = "rentacar";
    /**
     * RATECUPIS is upper case, unlike the snake_case keys around it.
     */
    static final String JSON_RATECUPIS = "RATECUPIS";
    static final String JSON_VEHICLE_CLIENTS = "vehicle_clients";
    static final String JSON_RECEPTION_TYPES = "reception_types";
    static final String JSON_FINISH_KM = "finish_km";
    static final String JSON_APK_VERSION = "apk_version";
    static final String JSON_NEXT_VISIT = "next_visit";
    static final String JSON_FER = "fer";
    static final String JSON_REF_CHECKLIST = "ref_checklist";
    static final String JSON_INSPECCIONES = "inspecciones";
    static final String JSON_CHECK_STATUS = "check_status";
    static final String JSON_TOTAL_NOT_SEEN = "total_not_seen";
    static final String JSON_START_DATE = "start_date";
    static final String JSON_END_DATE = "end_date";
    static final String JSON_START_TIME = "start_time";
    static final String JSON_END_TIME = "end_time";
    static final String JSON_MAX_DISCOUNT = "max_discount";
    static final String JSON_AGREEMENT_NUMBER = "agreement_number";
    static final String JSON_THIRD_PARTY = "third_party";
    static final String JSON_FLEET = "fleet";
    static final String JSON_OPERATION = "operation";
    static final String JSON_AMAZON_ID = "amazon_id";
    static final String JSON_AMAZON_SECRET = "amazon_secret";
    static final String JSON_AMAZON_BUCKET = "amazon_bucket";
    static final String JSON_KEY = "key";
    static final String JSON_BRANCHES = "branches";
    static final String JSON_RWIL_BRAND_OCW_CREDENTIALS = "rwil_brand_ocw_credentials";
    static final String JSON_INTERNAL_COMMENTS = "internal_comments";
    static final String JSON_BY_DEFAULT = "by_default";
    static final String JSON_REJECTION_REASON = "rejection_reason";
    static final String JSON_DMS_ID = "dms_id";
    /**
     * JSON_CLIENT_DMS_ID in the GDPR region holds client_dms_id. That differs from dms_client_id
     * here only in word order, so the two constants name different keys.
     */
    static final String JSON_DMS_CLIENT_ID = "dms_client_id";
    static final String JSON_STATE = "state";
    /**
     * Several JSON_R_ values repeat values held by other constants: km equals JSON_KM, and oil,
     * coolant, battery and windscreen_washer equal JSON_OIL, JSON_COOLANT, JSON_BATTERY and
     * JSON_WINDSCREEN_WASHER. JSON_R_ACEITE, JSON_R_REFRIGERANTE, JSON_R_BATERIA and
     * JSON_R_LIMPIAS hold English words, whereas JSON_ACEITE, JSON_REFRIGERANTE, JSON_BATERIA and
     * JSON_LIMPIAS hold the Spanish words. The two families therefore address different keys.
     */
    static final String JSON_R_KM = "km";
    static final String JSON_R_LIMPIAS = "windscreen_washer";
    static final String JSON_R_REFRIGERANTE = "coolant";
    static final String JSON_R_ACEITE = "oil";
    static final String JSON_R_BRAKE_FLUID = "brake_fluid";
    static final String JSON_R_FUEL = "fuel";
    static final String JSON_R_SEC_FUEL = "sec_fuel";
    static final String JSON_R_ADBLUE = "adblue";
    static final String JSON_R_BATERIA = "battery";
    static final String JSON_R_STEERING_WHEEL = "steering_wheel";
    /**
     * The value itv_date differs from JSON_ITV (itv), so the two name different fields.
     */
    static final String JSON_R_ITV = "itv_date";
    /**
     * Each rp_ key is the matching JSON_R_ value with rp_ put in front, so km becomes rp_km and
     * fuel becomes rp_fuel. rp_id has no unprefixed JSON_R_ counterpart in this class.
     */
    static final String JSON_R_RP_ID = "rp_id";
    static final String JSON_R_RP_KM = "rp_km";
    static final String JSON_R_RP_LIMPIAS = "rp_windscreen_washer";
    static final String JSON_R_RP_REFRIGERANTE = "rp_coolant";
    static final String JSON_R_RP_ACEITE = "rp_oil";
    static final String JSON_R_RP_BRAKE_FLUID = "rp_brake_fluid";
    static final String JSON_R_RP_ADBLUE = "rp_adblue";
    static final String JSON_R_RP_BATERIA = "rp_battery";
    static final String JSON_R_RP_STEERING_WHEEL = "rp_steering_wheel";
    static final String JSON_R_RP_FUEL = "rp_fuel";
    static final String JSON_R_RP_SEC_FUEL = "rp_sec_fuel";
    static final String JSON_USER = "user";
    static final String JSON_USERNAME = "username";
    static final String JSON_SOURCE = "source";
    /**
     * This key has an underscore. JSON_VALIDATIONKEY holds validationkey without one, so the two
     * name different fields.
     */
    static final String JSON_VALIDATION_KEY = "validation_key";
    static final String JSON_PASSWORD = "password";
    static final String JSON_STATUS = "status";
    static final String JSON_PLATE = "plate";
    static final String JSON_NUMERO = "numero";
    static final String JSON_VALIDATE_ACTION = "validate_action";
    /**
     * Holds obervaciones, which differs by one letter from JSON_OBSERVACIONES_RA (observaciones).
     * The two constants produce different keys, so using one in place of the other changes the
     * field addressed.
     */
    static final String JSON_OBSERVACIONES = "obervaciones";
    static final String JSON_SUMMARY = "summary";
    static final String JSON_FECHA_ENTREGA = "fechaentrega";
    static final String JSON_HORA_ENTREGA = "horaentrega";
    static final String JSON_ERRORS = "errors";
    static final String JSON_MANDATORY_DESCRIPTION = "mandatory_description";
    static final String JSON_LIMIT = "limit";
    static final String JSON_TOKEN = "token";
    static final String JSON_NOTIFICATION_TOKEN = "notification_token";
    static final String JSON_ID = "id";
    static final String JSON_TYPE_ID = "type_id";
    static final String JSON_NOTIFICATION = "notification";
    /**
     * Shares the value date with JSON_DATE, so both constants name the same key.
     */
    static final String JSON_NOTIFICATION_DATE = "date";
    static final String JSON_BRAND_ID = "brand_id";
    static final String JSON_BRAND_COLOR = "brand_color";
    static final String JSON_BRAND_TEXT_COLOR = "brand_text_color";
    static final String JSON_AVAILABLE = "available";
    static final String JSON_DESCRIPTION = "description";
    static final String JSON_FIRSTNAME = "firstname";
    static final String JSON_LASTNAME = "lastname";
    static final String JSON_FULL_NAME = "full_name";
    static final String JSON_USER_NAME = "user_name";
    /**
     * JSON_TRAC_USER_ID in the GT TEST region also holds user_id, so either constant addresses
     * this key.
     */
    static final String JSON_USER_ID = "user_id";
    static final String JSON_USER_MAIL = "user_mail";
    static final String JSON_ROLE = "role";
    static final String JSON_SELECTED = "selected";
    static final String JSON_BRAND = "brand";
    static final String JSON_TAG = "tag";
    static final String JSON_TOTAL_VALUE = "total_value";
    /**
     * OperationParams is capitalised, unlike the snake_case keys around it.
     */
    static final String JSON_OPERATION_PARAMS = "OperationParams";
    static final String JSON_LIST_FROM_TEMPORARY_FILES = "LIST_FROM_TEMPORARY_FILES";
    /**
     * The operation values from here on are upper-case words joined by underscores. Some later
     * ones, such as get_last_oow, check_poll, get_by_action and get_track_drivers, are lower case,
     * so the case of a value cannot be inferred and has to be copied exactly.
     */
    static final String JSON_OPERATION_INFO = "INFO";
    static final String JSON_OPERATION_LIST = "LIST";
    static final String JSON_OPERATION_ADD = "ADD";
    static final String JSON_OPERATION_GET = "GET";
    static final String JSON_OPERATION_PRINT = "PRINT";
    static final String JSON_OPERATION_SYNC_SPAREPARTS = "SYNC_SPAREPARTS";
    static final String JSON_OPERATION_LOG_LIST = "LOG_LIST";
    /**
     * The value says SEARCH_VEHICLE_AND_WORKFILES with a singular VEHICLE, while the constant name
     * has VEHICLES. The value is what gets sent or compared.
     */
    static final String JSON_OPERATION_SEARCH_VEHICLES_AND_WORKFILES = "SEARCH_VEHICLE_AND_WORKFILES";
    static final String JSON_OPERATION_ADD_USER_TRACKING = "ADD_USER_TRACKING";
    static final String JSON_RECEPTION_ID = "reception_id";
    static final String JSON_OPERATION_UPDATE_WF = "UPDATE_WF";
    static final String JSON_OPERATION_CHANGE_STATUS = "CHANGE_STATUS";
    static final String JSON_OPERATION_LIST_WF = "LIST_WF";
    static final String JSON_OPERATION_ADD_KIT = "ADD_KIT";
    static final String JSON_OPERATION_DELETE_KIT = "DELETE_KIT";
    static final String JSON_OPERATION_UPDATE_KIT = "UPDATE_KIT";
    static final String JSON_OPERATION_GET_WF = "GET_WF";
    static final String JSON_OPERATION_ADD_MANUAL_KIT = "ADD_MANUAL_KIT";
    static final String JSON_OPERATION_DELETE_SPAREPART = "DELETE_SPAREPART";
    static final String JSON_OPERATION_UPDATE_MANUAL_KIT = "UPDATE_MANUAL_KIT";
    static final String JSON_OPERATION_UPDATE_DEVICE_TOKEN = "UPDATE_DEVICE_TOKEN";
    static final String JSON_MOTOR_TYPE_ID = "motor_type_id";
    static final String JSON_MOTOR_TYPES = "motor_types";
    /**
     * Same value as JSON_R_KM, so both constants address one key.
     */
    static final String JSON_KM = "km";
    static final String JSON_MOTORCODE = "motorcode";
    static final String JSON_MODELCODE = "modelcode";
    static final String JSON_MODEL = "model";
    static final String JSON_ID_MODEL = "id_model";
    static final String JSON_MODEL_YEAR = "model_year";
    static final String JSON_GEOCAR_ID = "geocar_id";
    static final String JSON_GEOCAR_USER_ID = "geocar_user_id";
    static final String JSON_VEHICLE_ID = "vehicle_id";
    static final String JSON_GEOCAR_DATE = "geocar_date";
    static final String JSON_CLIENT = "client";
    static final String JSON_VEHICLE_TYPE_ID = "vehicle_type_id";
    //JSON OBJECTS
    static final String JSON_ACTION_TYPES = "action_types";
    static final String JSON_TRACKING_STATUS = "tracking_status";
    /**
     * Belongs with the discount getters in the Multiple Discounts region (GT estimate, kit and
     * manual kit). Each element type has its own separate value.
     */
    static final String JSON_WFDISCOUNT_GET_TYRE_DISCOUNTS = "GET_TYRE_DISCOUNTS";
    static final String JSON_WF_TRACK_ID = "wf_track_id";
    static final String JSON_OPERATION_UPDATE_WF_MULTIPLE = "UPDATE_WF_MULTIPLE";
    /**
     * The value is EDIT, not UPDATE, despite the constant name, while JSON_OPERATION_DELETE holds
     * DELETE.
     */
    static final String JSON_OPERATION_UPDATE = "EDIT";
    static final String JSON_OPERATION_DELETE = "DELETE";
    static final String JSON_WF_TYRE_ID = "wf_tyre_id";
    static final String JSON_EDITABLE_PRICE = "editable_price";
    static final String JSON_FILTER = "filter";
    static final String JSON_SHOW_ALL = "show_all";
    static final String JSON_UPDATE_PASSWORD = "update_password";
    static final String JSON_OLD_PASSWORD = "old_password";
    static final String JSON_MAIL = "mail";
    static final String JSON_WORKFILE_VEHICLE_DATA = "workfile_vehicle_data";
    static final String JSON_UNITS_SYSTEM = "units_system";
    static final String JSON_REFERENCE = "reference";
    static final String JSON_MEDIA = "media";
    static final String JSON_LOCALE = "locale";
    static final String JSON_PROPS = "props";
    static final String JSON_COUNTRY_ISO = "country_iso";
    static final String JSON_REPORT = "report";
    static final String JSON_DEFAULT_CLIENT_PRINTER_ID = "default_client_printer_id";
    static final String JSON_ADVISOR_PRINTER_ID = "advisor_printer_id";
    static final String JSON_WAREHOUSE_PRINTER_ID = "warehouse_printer_id";
    static final String JSON_SEND_MAIL_CLIENT = "send_mail_client";
    static final String JSON_SEND_MAIL_ADVISOR = "send_mail_advisor";
    static final String JSON_SEND_MAIL_WAREHOUSE = "send_mail_warehouse";
    static final String JSON_PRINT_CLIENT = "print_client";
    static final String JSON_CLIENT_PRINTER_ID = "client_printer_id";
    static final String JSON_OCW_ACTIVE = "ocw_active";
    static final String JSON_ILEXIUS_ACTIVE = "ilexius_active";
    static final String JSON_OUT_OF_WORKSHOP = "out_of_workshop";
    static final String JSON_MP = "mp";
    static final String JSON_WYZ = "wyz";
    static final String JSON_WS_CAMPANAS = "ws_campanas";
    static final String JSON_UMC = "umc";
    static final String JSON_GT = "gt";
    static final String JSON_WHATSAPP = "whatsapp";
    static final String JSON_TAX_VALUE = "tax_value";
    static final String JSON_VAT_VALUE = "vat_value";
    /**
     * These English reading keys repeat values from the JSON_R_ group (oil, coolant, battery,
     * steering_wheel, brake_fluid, adblue, sec_fuel, windscreen_washer), so either constant yields
     * the same key.
     */
    static final String JSON_OIL = "oil";
    static final String JSON_COOLANT = "coolant";
    static final String JSON_BATTERY = "battery";
    static final String JSON_STEERING_WHEEL = "steering_wheel";
    static final String JSON_BRAKE_FLUID = "brake_fluid";
    static final String JSON_ADBLUE = "adblue";
    static final String JSON_SEC_FUEL = "sec_fuel";
    static final String JSON_WINDSCREEN_WASHER = "windscreen_washer";
    static final String JSON_VAT_NUMBER = "vat_number";
    static final String JSON_ADDRESS_EXTENSION = "address_extension";
    static final String JSON_POSTAL_CODE = "postal_code";
    static final String JSON_CITY = "city";
    static final String JSON_COUNTRY = "country";
    static final String JSON_FORMAT = "format";
    static final String JSON_TIME = "time";
    static final String JSON_OPERATIONS = "operations";
    /**
     * These two operation values are lower-case snake_case, unlike the upper-case operations
     * elsewhere. JSON_OPERATION_GET_CURRENT_ENTRY's value also contains rentacar, which its
     * constant name leaves out.
     */
    static final String JSON_OPERATION_GET_LAST_OOW = "get_last_oow";
    static final String JSON_OPERATION_GET_CURRENT_ENTRY = "get_current_rentacar_entry";
    static final String JSON_DNI_FIRMA = "dnifirma";
    static final String JSON_WORKSHOP_NAME = "workshop_name";
    static final String JSON_USE_OFFER_PRICE = "use_offer_price";
    static final String JSON_OPERATION_GET_NEW_ACTIONS = "GET_NEW_ACTIONS";
    static final String JSON_GROUP_DESCRIPTION = "group_description";
    static final String JSON_NOR = "nor";
    static final String JSON_CODIGO = "codigo";
    static final String JSON_AUTO_RECEPTION = "auto_reception";
    static final String JSON_DELETED = "deleted";
    static final String JSON_OPERATION_GET_MOTOR_TYPE = "GET_MOTOR_TYPES";
    static final String JSON_MOTOR_CODE = "motor_code";
    static final String JSON_RECEPTION = "reception";
    static final String JSON_REQUIRED_ID = "required_id";
    static final String JSON_VER_OFERTAS = "ver_ofertas";
    static final String JSON_AUTORECEPTION = "autoreception";
    /**
     * authorizationTransfer and authorizationBrand are camel case, so they must not be rewritten
     * into the snake_case used around them.
     */
    static final String JSON_AUTHORIZATION_TRANSFER = "authorizationTransfer";
    static final String JSON_AUTHORIZATION_BRAND = "authorizationBrand";
    static final String JSON_TEXTO_LEGAL_ACEPTADO = "texto_legal_aceptado";
    static final String JSON_DMS = "dms";
    static final String JSON_PRINT = "print";
    static final String JSON_PRINTERS = "printers";
    static final String JSON_LANG = "lang";
    static final String JSON_CONTROLLER = "controller";
    static final String JSON_OR_DEFINITIONS = "or_definitions";
    static final String JSON_CLIENT_DEFINITIONS = "client_definitions";
    static final String JSON_PLATE_DEFINITIONS = "plate_definitions";
    static final String JSON_DMS_SECTIONS = "dms_sections";
    static final String JSON_OR_GENERATOR = "or_generator";
    static final String JSON_APPLIED_AMOUNT = "applied_amount";
    static final String JSON_TOTAL_TRACKING_TIME = "total_tracking_time";
    static final String JSON_TOTAL_OPERATION_TIME = "total_operation_time";
    static final String JSON_USER_COLOR = "user_color";
    static final String JSON_USER_LOGO = "user_logo";
    static final String JSON_OPERATION_CHECK_POLL = "check_poll";
    static final String JSON_POLL_SENDER = "poll_sender";

    static final String JSON_ID_CLIENT = "id_client";
    static final String JSON_ID_RA = "id_ra";
    static final String JSON_BASTIDOR_WS = "bastidorws";
    static final String JSON_VIN = "vin";
    /**
     * Wheel positions are numbered 1 to 4, and each has a base key and a key ending in _mm, so
     * rueda2_mm goes with rueda2. A fifth position would need two new constants, because nothing
     * here builds these keys from a number.
     */
    static final String JSON_RUEDA1 = "rueda1";
    static final String JSON_RUEDA1_MM = "rueda1_mm";
    static final String JSON_RUEDA2 = "rueda2";
    static final String JSON_RUEDA2_MM = "rueda2_mm";
    static final String JSON_RUEDA3 = "rueda3";
    static final String JSON_RUEDA3_MM = "rueda3_mm";
    static final String JSON_RUEDA4 = "rueda4";
    static final String JSON_RUEDA4_MM = "rueda4_mm";
    static final String JSON_LOCATION = "location";
    static final String JSON_FIELDS = "fields";

    static final String JSON_ORDER = "order";
    /**
     * fecha_inicio and fecha_fin are separate keys from start_date and end_date in the common
     * group, so the two pairs name different fields.
     */
    static final String JSON_FECHA_INICIO = "fecha_inicio";
    static final String JSON_FECHA_FIN = "fecha_fin";
    static final String JSON_SLOT_DURATION = "slot_duration";

    static final String JSON_PHOTOS = "photos";
    static final String JSON_COMMENT = "comment";
    static final String JSON_DEMO = "demo";
    static final String JSON_KMS = "kms";
    static final String JSON_PLATE_REGISTRATION_DATE = "plate_registration_date";
    static final String JSON_USER_DMS_ID = "user_dms_id";
    static final String JSON_ADVISOR_ID = "advisor_id";
    static final String JSON_ID_CLIENTE = "id_cliente";
    static final String JSON_ID_OFERTA = "id_oferta";
    static final String JSON_ID_RA_RECEPCION = "id_ra_recepcion";
    static final String JSON_COMPANY = "company";

    static final String JSON_HAS_STOCK = "has_stock";
    /**
     * orange_min, orange_avg and red_avg are here, while green_min and green_avg sit in the
     * alphabetical block at the end. The class holds no red_min key.
     */
    static final String JSON_ORANGE_MIN = "orange_min";
    static final String JSON_ORANGE_AVG = "orange_avg";
    static final String JSON_RED_AVG = "red_avg";
    static final String JSON_PROVINCIA_EMPRESA = "provincia_empresa";
    static final String JSON_LINK = "link";
    static final String JSON_SCHEDULES = "schedules";
    static final String JSON_PRODUCT = "product";
    static final String JSON_ITV = "itv";
    static final String JSON_ACCOUNTING_TYPE = "accounting_type";
    static final String JSON_KITS = "kits";
    static final String JSON_EXTRA = "extra";
    static final String JSON_DAYS = "days";
    static final String JSON_DATE = "date";
    static final String JSON_ID_SCHEDULE = "id_schedule";
    /**
     * des_corta and des_larga are distinct from JSON_DESCRIPTION (description) and
     * JSON_LARGE_DESCRIPTION (large_description).
     */
    static final String JSON_DESCORTA = "des_corta";
    static final String JSON_DESLARGA = "des_larga";
    static final String JSON_WF_STATUS = "wf_status";
    static final String JSON_CHECKLIST = "checklist";
    static final String JSON_RUEDAREC_MM = "ruedarec_mm";
    /**
     * The value mixes a lower-case prefix with an upper-case suffix, and the case must be kept as
     * written.
     */
    static final String JSON_GEOCAR_ALLUSERS = "geocar_ALLUSERS";
    static final String JSON_ID_RECHAZO = "id_rechazo";
    static final String JSON_CHECKLISTS = "checklists";
    static final String JSON_ACEPTADA = "aceptada";
    static final String JSON_ID_AVERIA = "id_averia";
    static final String JSON_ID_RA_IPV_DETALLE = "id_ra_ipv_detalle";
    static final String JSON_ID_IPV_DETALLE = "id_ipv_detalle";
    static final String JSON_AVERIAS = "averias";
    static final String JSON_URL = "url";
    static final String JSON_DESPIECE = "despiece";
    static final String JSON_ID_KIT = "id_kit";
    static final String JSON_ID_BRAND = "id_brand";
    static final String JSON_TIPO_AVERIA = "tipo_averia";
    static final String JSON_ID_MATRICULA = "id_matricula";
    static final String JSON_DETALLES = "detalles";
    static final String JSON_PLANNING = "planning";
    static final String JSON_VALORES = "valores";
    static final String JSON_DETAIL_CATEGORY_ID = "detail_category_id";
    static final String JSON_MECHANIC_ID = "mechanic_id";
    static final String JSON_PLANNING_COLUMN_ID = "planning_column_id";
    static final String JSON_SCHEDULE_ID = "schedule_id";
    static final String JSON_WORKFILE_PENDING_PAYMENT = "workfile_pending_payment";
    static final String JSON_HAS_DEFERRED_SALES = "has_deferred_sales";
    static final String JSON_HAS_EXTERNAL_KITS = "has_external_kits";
    static final String JSON_MEDIAS = "medias";
    static final String JSON_PENDING_CHECKLIST = "pending_checklist";
    static final String JSON_IS_VIDEO = "is_video";
    static final String JSON_DEFERRED_SALE_DATE = "deferred_sale_date";
    static final String JSON_HAS_SELECTED_KITS = "has_selected_kits";
    static final String JSON_HAS_SELECTED_EXTERNAL_KITS = "has_selected_external_kits";
    static final String JSON_DEFERRED_NOTIFICATIONS = "deferred_notifications";
    static final String JSON_POSITION = "position";
    static final String JSON_DAMAGES = "damages";
    static final String JSON_DAMAGE_IMAGE = "damage_image_url";
    static final String JSON_DAMAGE_ACTION_NAME = "damage_action_name";
    static final String JSON_WORKSHOPS = "workshops";
    /**
     * The constant name spells ADRESS, but the value is branch_address.
     */
    static final String JSON_BRANCH_ADRESS = "branch_address";
    static final String JSON_BRANCH_CITY = "branch_city";
    static final String JSON_BRANCH_POSTALCODE = "branch_postalcode";
    static final String JSON_BRANCH_ID_NUMBER = "branch_idnumber";
    static final String JSON_BRANCH_WEB = "branch_web";
    static final String JSON_BRANCH_TIMETABLE = "branch_timetable";
    static final String JSON_OFERTAS = "ofertas";
    static final String JSON_FIX_VALUE = "fix_value";
    static final String JSON_MAX_VALUE = "max_value";
    /**
     * These six description keys differ only in their two-letter suffix (us, es, ca, fr, de, mx).
     * Supporting another suffix needs another constant, because nothing here builds the key from a
     * code.
     */
    static final String JSON_DESCRIPTION_US = "description_us";
    static final String JSON_DESCRIPTION_ES = "description_es";
    static final String JSON_DESCRIPTION_CA = "description_ca";
    static final String JSON_DESCRIPTION_FR = "description_fr";
    static final String JSON_DESCRIPTION_DE = "description_de";
    static final String JSON_DESCRIPTION_MX = "description_mx";
    static final String JSON_VALUE_WITH_VAT = "value_with_vat";
    /**
     * The value is url_imagen_desperfectos, while JSON_IMAGEN_DESPERFECTOS holds only
     * desperfectos, so the two name different fields.
     */
    static final String JSON_URL_DESPERFECTOS = "url_imagen_desperfectos";
    static final String JSON_PUNTOS_DESPERFECTOS = "puntos_desperfectos";
    static final String JSON_GENERAL_KITS_AVAILABLE = "general_kits_available";
    static final String JSON_RUEDAS_KITS_AVAILABLE = "ruedas_kits_available";
    static final String JSON_DESPERFECTOS_KITS_AVAILABLE = "desperfectos_kits_available";
    static final String JSON_PPS_KITS = "pps_kits";
    static final String JSON_DELIVERY_CHECKLIST = "delivery_checklist";
    static final String JSON_PPS = "pps";
    static final String JSON_GT_EQUIPMENT = "gt_equipment";
    static final String JSON_CERTIFICATION = "certification";
    static final String JSON_AMOUNT = "amount";
    static final String JSON_PERCENTAGE = "percentage";
    static final String JSON_MANUAL_KITS = "manual_kits";
    static final String JSON_ONLY_PLATE = "only_plate";
    static final String JSON_RUNNING_HOURS = "running_hours";
    static final String JSON_WORKFILE_DISCOUNT = "workfile_discount";
    static final String JSON_FINAL_AMOUNT = "final_amount";
    static final String JSON_LABOURS = "labours";
    static final String JSON_SPAREPARTS = "spareparts";
    static final String JSON_HOST = "host";
    static final String JSON_TAX_INFO = "tax_info";
    static final String JSON_MANDATORY_PICTURES = "mandatory_pictures";
    static final String JSON_MANDATORY_SIGNATURE = "mandatory_signature";
    /**
     * Several company fields have two spellings: cp_empresa and cpemp, poblacio_empresa and
     * poblaemp, direccio_empresa and direemp, telefon_empresa and telemp. Each pair is two
     * distinct keys, not an alias.
     */
    static final String JSON_CIF_EMPRESA = "cif_empresa";
    static final String JSON_NOM_EMPRESA = "nomemp";
    static final String JSON_CP_EMPRESA = "cp_empresa";
    static final String JSON_CP_EMP = "cpemp";
    static final String JSON_POBLACIO_EMPRESA = "poblacio_empresa";
    static final String JSON_POBLACIO_EMP = "poblaemp";
    static final String JSON_DIRECCIO_EMPRESA = "direccio_empresa";
    static final String JSON_DIR_EMP = "direemp";
    static final String JSON_TELEFON_EMPRESA = "telefon_empresa";
    static final String JSON_TEL_EMP = "telemp";
    static final String JSON_WEB_EMPRESA = "web_empresa";
    static final String JSON_TEXTO = "texto";
    static final String JSON_ESTADO = "estado";
    static final String JSON_TIPO_HOJA = "tipohoja";
    static final String JSON_CODINE_EMP = "codineemp";
    static final String JSON_NOM_FIRMA = "nomfirma";
    static final String JSON_SHOW_ALL_VISIBILITY = "show_all_visibility";
    static final String JSON_COMERCIAL_NAME = "comercial_name";
    /**
     * The constant is named PAYMENT_PROVIDER, but its value is just payment. JSON_DO_PAYMENT holds
     * do_payment.
     */
    static final String JSON_PAYMENT_PROVIDER = "payment";
    static final String JSON_DO_PAYMENT = "do_payment";
    static final String JSON_DELIVERY = "delivery";
    static final String JSON_GDPR = "gdpr";
    static final String JSON_REPLACEMENT_VEHICLE = "replacement_vehicle";
    static final String JSON_FIELD = "field";
    static final String JSON_DMS_VEHICLE_ID = "dms_vehicle_id";

    static final String JSON_VEHICLE_CLIENT_ID = "vehicle_client_id";
    static final String JSON_VEHICLE_CLIENT_TYPE = "vehicle_client_type";
    static final String JSON_DRIVERS = "drivers";
    static final String JSON_ID_DETALLE = "id_detalle";
    static final String JSON_ID_RECPRUE = "id_recprue";
    /**
     * The name says IMAGEN_DESPERFECTOS, but the value is just desperfectos.
     */
    static final String JSON_IMAGEN_DESPERFECTOS = "desperfectos";
    static final String JSON_INVIERNO = "invierno";
    static final String JSON_KIT_ID = "kit_id";
    static final String JSON_RUEDAS_KITS_SELECTED = "ruedas_kits_selected";
    /**
     * typeexternalkit has no separators, unlike has_external_kits and the other kit keys.
     */
    static final String JSON_TYPE_EXTERNAL_KITS = "typeexternalkit";
    static final String JSON_WHEELS = "wheels";
    static final String JSON_VEHICLE_COMMENTS = "vehicle_comments";
    static final String JSON_MILEAGE = "mileage";
    static final String JSON_LAST_STATUS = "last_status";
    static final String JSON_LAST_GEOCAR_ID = "last_geocar_id";
    static final String JSON_FINISH_DATE = "finish_date";
    static final String JSON_PRICE = "price";
    static final String JSON_CLIENT_TYPE = "client_type";
    static final String JSON_OUT_OF_WORKSHOP_ID = "out_of_workshop_id";
    static final String JSON_OUT_OF_WORKSHOP_ENTRY_DATE = "out_of_workshop_entry_date";
    static final String JSON_WARRANTY_DATE = "warranty_end_date";

    static final String JSON_CLOSED = "closed";
    static final String JSON_SHOW_CLOSED = "show_closed";
    static final String JSON_CODE_MOTOR_TYPE = "code_motor_type";
    static final String JSON_CLIENT_MAIL = "client_mail";
    static final String JSON_NO_FILTER_BRAND = "no_filter_brand";
    static final String JSON_GT_ACTIONS = "gt_actions";

    static final String JSON_ACTIVE_WORKSHOP_TYPOLOGY = "ACTIVE_WORKSHOP_TYPOLOGY";

    static final String JSON_ID_ADVISOR = "id_advisor";
    static final String JSON_REF_ID = "ref_id";
    static final String JSON_PARENT_ID = "parent_id";
    static final String JSON_WORKFILE_TYPE = "workfile_type";
    static final String JSON_ORDEN = "orden";
    static final String JSON_TITULO = "titulo";
    static final String JSON_TEXTOLEGAL = "textolegal";
    static final String JSON_CLIENTS = "clients";
    static final String JSON_VEHICLE_DATA = "vehicle_data";
    static final String JSON_CLIENT_DATA = "client_data";
    static final String JSON_WORKFILES = "workfiles";
    static final String JSON_SIGNATURE = "signature";
    static final String JSON_CAMPAIGNS = "campaigns";
    static final String JSON_ADVISOR_MAIL = "advisor_mail";
    static final String JSON_OFICIAL = "oficial";
    static final String JSON_IVA = "iva";
    static final String JSON_MATERIALES = "materiales";
    static final String JSON_IMPORTE_FINAL = "importe_final";
    static final String JSON_SIGNATURE_NAME = "signature_name";
    static final String JSON_SIGNATURE_ID_NUMBER = "signature_id_number";
    static final String JSON_LOGO_MARCA = "logo_marca";
    static final String JSON_SIGN_IMAGE = "sign_image";
    static final String JSON_RATE = "rate";
    static final String JSON_GUID = "guid";
    /**
     * Deferred and rejected variants come in pairs for manual kits, kits, campaigns, tyres and
     * offers, each formed by adding the suffix to the base word. The gt_estimate and dat_iberica
     * pairs are in the alphabetical block.
     */
    static final String JSON_MANUAL_KITS_DEFERRED = "manual_kits_deferred";
    static final String JSON_MANUAL_KITS_REJECTED = "manual_kits_rejected";
    static final String JSON_KITS_DEFERRED = "kits_deferred";
    static final String JSON_KITS_REJECTED = "kits_rejected";
    static final String JSON_CAMPAIGNS_DEFERRED = "campaigns_deferred";
    static final String JSON_CAMPAIGNS_REJECTED = "campaigns_rejected";
    static final String JSON_TYRES_DEFERRED = "tyres_deferred";
    static final String JSON_TYRES_REJECTED = "tyres_rejected";
    static final String JSON_OFFERS_DEFERRED = "offers_deferred";
    static final String JSON_OFFERS_REJECTED = "offers_rejected";
    static final String JSON_REF_PRICE = "ref_price";
    static final String JSON_OP_PRICE = "op_price";
    static final String JSON_LABOURS_PRICE = "labours_price";
    static final String JSON_SIGNATURE_VAT_NUMBER = "signature_vat_number";
    static final String JSON_WORKSHOP_ID = "workshop_id";
    static final String JSON_SPAREPARTS_PRICE = "spareparts_price";
    static final String JSON_OPERATION_GET_BY_ACTION = "get_by_action";
    static final String JSON_OPERATION_GET_BY_WORKFILE = "get_by_workfile";
    static final String JSON_HAS_MEDIA = "has_media";
    /**
     * Holds suggest_elements, which differs from JSON_HAS_SUGGESTED_ELEMENTS (suggested_elements),
     * so the two name different keys.
     */
    static final String JSON_SUGGEST_ELEMENTS = "suggest_elements";
    static final String JSON_BLACK_LIST = "black_list";
    /**
     * These three constant names lack the OPERATION_ infix, but they hold upper-case values in the
     * same style as the JSON_OPERATION_ ones.
     */
    static final String JSON_GET_ACTIONS_BY_STATUS = "GET_ACTIONS_BY_STATUS";
    static final String JSON_GET_SUGGESTED_ELEMENTS = "GET_SUGGESTED_ELEMENTS";
    static final String JSON_GET_TOTAL_TIME = "GET_TOTAL_TIME";

    static final String JSON_PVP = "pvp";
    static final String JSON_VAT = "vat";
    static final String JSON_LANGUAGE = "language";


    static final String JSON_OPTIONS = "options";
    static final String JSON_VALUES = "values";
    static final String JSON_ID_PLATE = "id_plate";
    static final String JSON_REPARATION_ID = "reparation_id";
    static final String JSON_COMPANIES = "companies";
    static final String JSON_COMMERCIAL_NOTIFICATIONS = "commercial_notifications";

    static final String JSON_BRANCH_NAME = "branch_name";
    static final String JSON_BRANCH_TELEPHONE = "branch_telephone";
    static final String JSON_COUNTRY_NAME = "country_name";
    static final String JSON_BRANCH_STATE = "branch_state";
    static final String JSON_DRIVER_CLIENT_ID = "driver_client_id";
    static final String JSON_LEGAL_TEXT_AUTHORIZATIONS = "legalTextsAuthorizations";
    static final String JSON_VEHICLE_MANDATORY_VIN = "vehicle_mandatory_vin";
    static final String JSON_OFFER_PRICE = "offer_price";
    static final String JSON_LABOUR_PRICE_CHANGED = "labour_price_changed";
    static final String JSON_GET_TRACK_DRIVERS = "get_track_drivers";
    //endregion

    //region WF Update
    static final String JSON_FECHA_AVISO = "fechaaviso";
    /**
     * The keys in the WF Update region are joined words with no underscores. JSON_FECHAFIN
     * (fechafin) differs from JSON_FECHA_FIN (fecha_fin) only by the underscore, so they are two
     * keys.
     */
    static final String JSON_FECHA_CADUCIDAD = "fechacaducidad";
    static final String JSON_OBSERVACIONES_RA = "observaciones";
    /**
     * comentarios is a distinct key from JSON_COMMENTS (comments) and JSON_COMMENT (comment).
     */
    static final String JSON_COMENTARIOS = "comentarios";
    static final String JSON_SELECCIONADO = "seleccionado";
    static final String JSON_FECHAFIN = "fechafin";
    static final String JSON_NOCHARGE = "nocharge";
    static final String JSON_LAST = "last";
    //endregion

    //Values
    static final String JSON_PVP_MAT = "pvp_mat";
    //endregion

    //region  Operations
    static final String JSON_OPERATION_GET_CUSTOM_NOTIFICATION = "GET_CUSTOM_NOTIFICATIONS";
    static final String JSON_OPERATION_UPDATE_DAMAGES = "UPDATE_DAMAGES";
    //endregion

    //region Multiple Discounts
    static final String JSON_WFDISCOUNT_GET_GT_ESTIMATE_DISCOUNTS = "GET_GT_ESTIMATE_DISCOUNTS";
    /**
     * Together with JSON_WFDISCOUNT_GET_GT_ESTIMATE_DISCOUNTS and
     * JSON_WFDISCOUNT_GET_TYRE_DISCOUNTS, this gives one getter value per element type. Adding a
     * type means adding a constant.
     */
    static final String JSON_WFDISCOUNT_GET_KIT_DISCOUNTS = "GET_KIT_DISCOUNTS";
    static final String JSON_WFDISCOUNT_GET_MANUAL_KIT_DISCOUNTS = "GET_MANUAL_KIT_DISCOUNTS";
    //endregion


    //region Opreation
    static final String JSON_OPERATION_GET_PRICE_FROM_ACTION = "GET_PRICE_FROM_ACTION";
    //endregion

    //region Advanced search
    static final String JSON_LICENSE_PLATE_DATE = "license_plate_date";
    /**
     * license_plate_date and plate_date are separate keys, and JSON_PLATE_REGISTRATION_DATE holds
     * a third one.
     */
    static final String JSON_PLATE_DATE = "plate_date";
    /**
     * The range keys are mileage_from and mileage_until, while JSON_MILEAGE itself holds mileage.
     */
    static final String JSON_MILEAGE_UNTIL = "mileage_until";
    static final String JSON_MILEAGE_FROM = "mileage_from";

    //endregion

    static final String JSON_UNITS = "units";
    static final String JSON_TOTAL_SELECTED = "total_selected";

    //region PPS
    static final String JSON_PREVIOUS_MILEAGE = "previous_mileage";
    static final String JSON_PRODUCTION_DATE = "production_date";
    /**
     * labour_price here, labours_price in JSON_LABOURS_PRICE and labour_price_changed in
     * JSON_LABOUR_PRICE_CHANGED are three keys. A single s separates the first two.
     */
    static final String JSON_LABOUR_PRICE = "labour_price";
    static final String JSON_WORKFILE_COMMENTS = "workfile_comments";
    //endregion

    //region GT TEST
    static final String JSON_TRAC_USER_ID = "user_id";
    /**
     * tracking_reason_id and tracking_user_id are full words, while JSON_TRACK_USER_ID holds
     * track_user_id, a different string.
     */
    static final String JSON_TRACKING_REASON_ID = "tracking_reason_id";
    static final String JSON_TRACKING_USER_ID = "tracking_user_id";
    static final String JSON_SALE_DATE = "sale_date";
    static final String JSON_SCHEDULE_NOR = "schedule_nor";
    //endregion

    //region IPV AX
    static final String JSON_DIFFERENT_WHEELS = "different_wheels";
    //endregion

    //region Campaign
    static final String JSON_ID_RECEPTION = "id_reception";
    //endregion


    //region MenuButtons JsonObject

    static final String JSON_GET_NOTIFICATIONS = "GET_NOTIFICATIONS";
    static final String JSON_ADD_CLIENT_VEHICLE = "ADD_CLIENT_VEHICLE";
    //endregion


    //region DMS Definitions
    static final String JSON_DMS_CLIENT_TYPES = "dms_client_types";
    static final String JSON_BRANCH_SUBDIVISION_ID = "branch_subdivision_id";
    //endregion

    //region
    static final String JSON_VEHICLE_RUNNING_HOURS = "vehicle_running_hours";
    static final String JSON_LABOUR_ID = "labour_id";
    static final String JSON_MECHANIC_KIT_PRIVILEGE = "mechanic_kit_privilege";
    static final String JSON_SLOT = "slot";
    //endregion

    //region gamma
    static final String JSON_GAMMA = "gamma";
    /**
     * url_video is its own key and is separate from JSON_URL (url) and JSON_URL_PDF (url_pdf).
     */
    static final String JSON_URL_VIDEO = "url_video";

    static final String JSON_CLIENT_COMMENTS = "client_comments";
    static final String JSON_CLIENT_WAITING = "client_waiting";
    static final String JSON_SLOTS = "slots";
    static final String JSON_ADVISOR = "advisor";
    static final String JSON_VALUE = "value";
    //endregion

    //region SchedulePlan
    static final String JSON_BLOCK_WORKFILE_DONE = "block_workfile_done";
    static final String JSON_CURRENT_RENTACAR = "current_rentacar";
    //endregion

    //region ScheduleConf
    static final String JSON_START = "start";
    //endregion


    //region DataClientNotifications
    static final String JSON_NEW_PASSWORD = "new_password";
    //endregion

    //region GDPR
    static final String JSON_CLIENT_DMS_ID = "client_dms_id";
    static final String JSON_CONSENTS = "consents";
    static final String JSON_CONTENT = "content";
    static final String JSON_LAST_GEOCAR_STATUS = "last_geocar_status";
    static final String JSON_CLIENT_GDPR_ID = "client_gdpr_id";
    static final String JSON_GDPR_API_TYPE = "gdpr_api_type";
    static final String JSON_SMS_DELIVERY_MOBILE = "sms_delivery_mobile";
    static final String JSON_SMS_RECEPTION_MOBILE = "sms_reception_mobile";
    //endregion

    // region
    static final String JSON_OPERATION_DELETE_AXEL_WHEELS = "DELETE_AXEL_WHEELS";
    /**
     * JSON_OPERATION_ADD_AXEL_WHEELS and JSON_OPERATION_DELETE_AXEL_WHEELS spell AXEL in both name
     * and value, as does JSON_AXEL (axel). The spelling must match across all three.
     */
    static final String JSON_OPERATION_ADD_AXEL_WHEELS = "ADD_AXEL_WHEELS";
    static final String JSON_HAS_KITS = "has_kits";
    //endregion

    //region POLL
    static final String JSON_POLLS = "polls";
    static final String JSON_POLL = "poll";
    static final String JSON_ELEMENT_ID = "element_id";
    static final String JSON_ITEMS = "items";
    static final String JSON_DISABLED = "disabled";
    static final String JSON_POLL_VALUE = "poll_value";
    static final String JSON_ACTIVE_POLL = "active_poll";
    static final String JSON_LOAD_INDEX = "load_index";
    /**
     * load_index, speed_rating, aspect_ratio and tyre_brand also exist with tyre_ and rear_tyre_
     * prefixes, for example tyre_load_index and rear_tyre_load_index. Each form is a separate key.
     */
    static final String JSON_SPEED_RATING = "speed_rating";
    static final String JSON_TYRE_BRANDS = "tyre_brands";
    static final String JSON_TYRE_BRAND = "tyre_brand";
    static final String JSON_ASPECT_RATIO = "aspect_ratio";
    static final String JSON_SIDE = "side";
    static final String JSON_HAS_MAINTENANCE_PROGRAMS = "has_maintenance_programs";
    static final String JSON_DESTINY_TYPE = "destiny_type";
    static final String JSON_SMS = "sms";
    //endregion

    //region Integrations
    static final String JSON_WEBHOOK_SYNCS = "webhooks_sync";
    //endregion

    //region Integrations
    static final String JSON_MESSAGE = "message";
    /**
     * The Integrations region label appears twice. Region markers are editor folding comments and
     * group nothing at run time.
     */
    static final String JSON_MESSAGES = "messages";
    //endregion

    // region SERVER Array Attributes
    static final String JSON_WF_OFFER_ID = "wf_offer_id";
    /**
     * Selected lists pair with available lists under a shared stem: desperfectos_kits_selected
     * with desperfectos_kits_available, and ofertas_selected with ofertas_available. The general
     * and ruedas kit keys follow the same pattern.
     */
    static final String JSON_DESPERFECTOS_KITS_SELECTED = "desperfectos_kits_selected";
    static final String JSON_OFERTAS_SELECTED = "ofertas_selected";
    static final String JSON_OFERTAS_AVAILABLE = "ofertas_available";
    //endregion

    //region EXTENSION
    static final String JSON_DAMAGES_URL = "damages_url";
    static final String JSON_FORCE_NO_SCHEDULE = "force_no_schedule";
    static final String JSON_EXTENSION_FROM_SCRATCH = "extension_from_scratch";
    //endregion

    //region DELIVERY
    static final String JSON_CLIENT_STATUS = "client_status";
    //endregion

    //region RECEPTION
    static final String JSON_ID_RECEPTOR = "id_receptor";
    static final String JSON_CLIENT_STATUS_DEFAULTER = "client_status_defaulter";
    static final String JSON_BILL_URL = "bill_url";
    static final String JSON_DEFAULT_WORKSHOP_ID = "default_workshop_id";
    static final String JSON_DEVICE_PATH = "device_path";
    static final String JSON_DELETE_QUOTATION = "delete_quotation";
    static final String JSON_EXTENSION_DAMAGE_ID = "extension_damage_id";
    static final String JSON_EDITABLE_KIT_PRICE = "editable_kit_price";
    static final String JSON_PAYMENT_METHOD = "payment_method";
    static final String JSON_DELIVERY_ID = "delivery_id";
    /**
     * Upper-case operation value kept among the lower-case reception keys. Like the other
     * operations, its case must be kept.
     */
    static final String JSON_OPERATION_UPDATE_PAYMENT_METHOD = "UPDATE_PAYMENT_METHOD";
    // endregion

    //region CUPIS
    static final String JSON_CUPIES = "cupies";

    //endregion

    //region Attached
    static final String JSON_DEFAULT_VALUE = "default_value";
    //endregion

    //region Maestros
    static final String JSON_MASTERS = "masters";
    /**
     * masters and maestros are two separate keys, and neither is an alias of the other.
     */
    static final String JSON_MAESTROS = "maestros";
    //endregion

    //region Reception
    static final String JSON_FECHA_VENTA = "fecha_venta";
    static final String JSON_REQUIRED = "required";
    static final String JSON_REQUIRED_ITEMS = "required_items";
    static final String JSON_SUBTYPE = "subtype";
    static final String JSON_VALIDATIONKEY = "validationkey";
    static final String JSON_AXEL = "axel";
    static final String JSON_HAS_SUGGESTED_ELEMENTS = "suggested_elements";
    static final String JSON_CLIENT_ID_NUMBER = "client_id_number";
    //endregion


    //region changes
    static final String JSON_DELETE_MANUAL_KIT = "DELETE_MANUAL_KIT";
    static final String JSON_TRACK_USER_ID = "track_user_id";
    static final String JSON_CLOSABLE = "closable";
    //endregion

    //region category
    static final String JSON_CATEGORY_CODE = "category_code";
    static final String JSON_CATEGORIES = "categories";
    static final String JSON_CATEGORY_ID = "category_id";
    static final String JSON_GROUP = "group";
    static final String JSON_CATEGORY = "category";
    static final String JSON_LAST_WORKFILE_STATUS = "last_workfile_status";
    static final String JSON_LAST_WORKFILE_NOR = "last_workfile_nor";
    //endregion
    //endregion

    //region Internal
    static final String JSON_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * JSON_DATE_FORMAT and the two patterns here use SimpleDateFormat letters: dd day, MM month,
     * yyyy year, HH hour from 0 to 23, mm minutes, ss seconds. Case matters, because mm is minutes
     * and MM is months, and 2:05 pm prints as 14:05 under HH:mm. Parsing text that has no seconds
     * with the ss pattern throws ParseException, while parse with the shorter pattern stops early
     * and ignores trailing seconds.
     */
    static final String JSON_DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";
    static final String JSON_DATE_TIME_SECOND_FORMAT = "dd/MM/yyyy HH:mm:ss";
    //endregion

    public static final boolean DEBUG_SYNC = false;

    //region Tracking
    static final String LAST_TRACKING_ID = "last_tracking_id";
    /**
     * LAST_TRACKING_ID and these tracking keys drop the JSON_ prefix from their names. Their
     * values are plain snake_case all the same.
     */
    static final String TRACKING_START_TIME = "tracking_start_time";
    static final String TRACKING_END_TIME = "tracking_end_time";
    static final String TRACKING_TIME = "tracking_time";
    //endregion



    //region Menu Pricing
    static final String JSON_MENU_PRICING_GET_VEHICLE_KITS = "GET_VEHICLE_KITS";
    //endregion


    //region PPS
    static final String JSON_PPS_GET_VEHICLE_KITS = "GET_VEHICLE_KITS";
    //endregion


    //region OCW
    static final String JSON_OPERATION_OCW_GENERATE_LINK_OCW = "GENERATE_LINK_OCW";
    /**
     * Both OCW operation values put OCW at the end, while the constant names put it near the
     * front.
     */
    static final String JSON_OPERATION_OCW_VEHICLE_STATUS = "GET_VEHICLE_STATUS_OCW";
    //endregion

    //region Bottom Sheet
    static final String JSON_CHECK_ALL_OPTIONS = "check_all_options";
    /**
     * spare_tyre and sec_spare_tyre are two keys that differ only in the sec_ prefix.
     */
    static final String JSON_SPARE_TYRE = "spare_tyre";
    static final String JSON_SEC_SPARE_TYRE = "sec_spare_tyre";
    //endregion


    // region PMD TOOLS
    static final String JSON_GET_STOCK = "get_stock";
    /**
     * GET_VEHICLE_HISTORY and GET_LAST_TRACKING_STATUS are upper case, while JSON_GET_STOCK holds
     * get_stock in lower case.
     */
    static final String JSON_GET_VEHICLE_HISTORY = "GET_VEHICLE_HISTORY";
    static final String JSON_GET_LAST_TRACKING_STATUS = "GET_LAST_TRACKING_STATUS";
    // endregion

    // region PMD TOOLS
    static final String JSON_GET_DEALER_IMPORTER = "GET_DEALER_IMPORTER";
    /**
     * importer_id is distinct from JSON_IMPORTADOR (importador) in the alphabetical block and from
     * the importador query parameter in the URL templates.
     */
    static final String JSON_IMPORTER_ID = "importer_id";
    static final String JSON_IMPORTERS = "importers";
    static final String JSON_LIST_DEALER_AND_IMPORTER = "LIST_DEALER_AND_IMPORTER";
    // endregion

    //region New notification endpoints
    static final String JSON_GET_EXTRA_FIELDS_DATA = "GET_EXTRA_FIELDS_DATA";
    //endregion

    //region NEW DOCUMENT DISCOUNTS
    static final String JSON_OPERATION_GET_DOCUMENT_DISCOUNT_BY_ELEMENT = "GET_DOCUMENT_DISCOUNT_BY_ELEMENT";
    //endregion

    //region Localization definitions
    static final String JSON_COUNTRY_ID = "country_id";
    //endregion

    //region User definition endpoint
    static final String JSON_APPLIED_PERCENTAGE = "applied_percentage";
    /**
     * final_price is a different key from JSON_FINAL_AMOUNT (final_amount).
     */
    static final String JSON_FINAL_PRICE = "final_price";
    //endregion

    static final String JSON_ACCEPTANCE_CONTACT_METHOD = "acceptance_contact_method";
    /**
     * From here on, constants are listed mostly by name in ASCII order, where an underscore sorts
     * after letters, so ACTIONS comes before ACTION_BASE. Searching this block by value before
     * adding a constant shows whether the key already exists under another name.
     */
    static final String JSON_ACCOUNT = "account";
    static final String JSON_ACCOUNT_TYPE = "account_type";
    /**
     * aceite is the Spanish key, distinct from JSON_OIL and JSON_R_ACEITE, which both hold oil.
     */
    static final String JSON_ACEITE = "aceite";
    static final String JSON_ACTIONS = "actions";
    static final String JSON_ACTION_BASE = "action_base";
    static final String JSON_ACTION_BASE_ELEMENT = "action_base_element";
    static final String JSON_ACTION_BASE_ID = "action_base_id";
    static final String JSON_ACTION_OPERATION = "action_operation";
    static final String JSON_ACTION_STATUS = "action_status";
    static final String JSON_ACTION_TYPE = "action_type";
    /**
     * actionTypeList is camel case and must stay so.
     */
    static final String JSON_ACTION_TYPE_LIST = "actionTypeList";
    static final String JSON_ADDRESS = "address";
    static final String JSON_ADVISOR_REPORT_MAIL = "advisor_report_mail";
    static final String JSON_ARES_VEHICLE = "ares_vehicle";
    static final String JSON_ARGS = "args";
    static final String JSON_AUDIOS = "audios";
    static final String JSON_BATERIA = "bateria";
    static final String JSON_BILL = "bill";
    static final String JSON_BIRTH_DATE = "birthdate";
    static final String JSON_BRANCH_ID = "branch_id";
    static final String JSON_BRANCH_LOGO = "branch_logo";
    static final String JSON_BRANCH_WORKSHOPS = "branch_workshops";
    static final String JSON_CAMPANA = "campana";
    static final String JSON_CAMPANAS = "campanas";
    static final String JSON_CAPITAL_LETTERS = "capital_letters";
    static final String JSON_CAPITAL_LETTERS_CODE = "capital_letters_code";
    static final String JSON_CAROOL = "carool";
    static final String JSON_CAUSE = "cause";
    /**
     * CHECK_LABOUR_PRICE and CHECK_LAST_UNPRODUCTIVE_TRACKING are upper-case operation-style
     * values, even though their names lack OPERATION_.
     */
    static final String JSON_CHECK_LABOUR_PRICE = "CHECK_LABOUR_PRICE";
    static final String JSON_CHECK_LAST_UNPRODUCTIVE_TRACKING = "CHECK_LAST_UNPRODUCTIVE_TRACKING";
    static final String JSON_CLIENT_ID = "client_id";
    static final String JSON_CLIENT_LASTNAME = "client_lastname";
    static final String JSON_CLIENT_NAME = "client_name";
    static final String JSON_CLIENT_REPORT_MAIL = "client_report_mail";
    static final String JSON_CLIENT_SECONDLASTNAME = "client_secondlastname";
    static final String JSON_CLIENT_TELEPHONE = "client_telephone";
    static final String JSON_CLOSE_CLIENT_GDPR = "CLOSE_CLIENT_GDPR";
    static final String JSON_CLOSE_TRACKING_ID = "close_tracking_id";
    static final String JSON_COLOR = "color";
    static final String JSON_COLUMNS = "columns";
    static final String JSON_COMBUSTIBLE = "combustible";
    static final String JSON_COMMENTS = "comments";
    static final String JSON_CONTACT_MAIL = "contact_mail";
    static final String JSON_CONTACT_METHOD = "contact_method";
    static final String JSON_COUNTRIES = "countries";
    static final String JSON_CREATED = "created";
    static final String JSON_DAMAGE_ID = "damage_id";
    static final String JSON_DAT = "dat";
    static final String JSON_DATE_FROM = "date_from";
    static final String JSON_DATE_UNTIL = "date_until";
    /**
     * dat_iberica and its deferred and rejected variants are lower case, while
     * SERVER_METHOD_DAT_IBERICA holds DATIberica. The key and the method name are different
     * strings.
     */
    static final String JSON_DAT_IBERICA = "dat_iberica";
    static final String JSON_DAT_IBERICA_DEFERRED = "dat_iberica_deferred";
    static final String JSON_DAT_IBERICA_REJECTED = "dat_iberica_rejected";
    static final String JSON_DEFERENCE = "deference";
    static final String JSON_DEFERRED = "deferred";
    static final String JSON_DEFERRED_ID = "deferred_id";
    static final String JSON_DELETED_DATE = "deleted_date";
    static final String JSON_DELIVERY_DATE = "delivery_date";
    static final String JSON_DEPARTMENT = "department";
    static final String JSON_DEPTH = "depth";
    static final String JSON_DESCRIPCION = "descripcion";
    static final String JSON_DESCUENTO = "descuento";
    static final String JSON_DETAILS = "details";
    static final String JSON_DETAIL_ID = "detail_id";
    static final String JSON_DEVICE_DATA = "device_data";
    static final String JSON_DEVICE_TOKEN = "device_token";
    static final String JSON_DIAMETER = "diameter";
    static final String JSON_DIRTY = "dirty";
    static final String JSON_DISCARD_APP_PREP = "discard_app_prep";
    static final String JSON_DISCOUNT = "discount";
    static final String JSON_DISCOUNTS = "discounts";
    static final String JSON_DISCOUNT_ID = "discount_id";
    static final String JSON_DISTANCE = "distance";
    static final String JSON_DMS_CLIENT_TYPE = "dms_client_type";
    static final String JSON_DMS_TYPE = "dms_type";
    static final String JSON_DVNS = "dvns";
    static final String JSON_ECON = "econ";
    static final String JSON_ECUS = "ecus";
    static final String JSON_ELEMENTS = "elements";
    static final String JSON_ELEMENT_TYPE = "element_type";
    static final String JSON_EPREL = "eprel";
    static final String JSON_EXISTS = "exists";
    static final String JSON_EXTENSIONS = "extensions";
    static final String JSON_EXTENSION_ID = "extension_id";
    static final String JSON_EXTRAS = "extras";
    static final String JSON_FECHA = "fecha";
    static final String JSON_FECULTIMAACTU = "fecultimaactu";
    static final String JSON_FILENAME = "filename";
    static final String JSON_FILTER_START_DATE_ONLY = "filter_start_date_only";
    static final String JSON_FINALIZADA = "finalizada";
    static final String JSON_FINALIZADAS = "finalizadas";
    static final String JSON_FINGERPRINT_KEY = "fingerprint_key";
    static final String JSON_FINGERPRINT_MESSAGE = "fingerprint_message";
    static final String JSON_FIRMA = "firma";
    static final String JSON_FOTOS = "fotos";
    static final String JSON_FROM_FILE = "from_file";
    static final String JSON_FROM_ID = "from_id";
    static final String JSON_FROM_RA = "from_ra";
    static final String JSON_FROM_VIN_DECODER = "from_vin_decoder";
    static final String JSON_FRONT_TYRES_DIMENSIONS = "front_tyres_dimensions";
    static final String JSON_GENERAL_KITS_SELECTED = "general_kits_selected";
    static final String JSON_GET_MULTIPLE_FIELDS_DATA = "GET_MULTIPLE_FIELDS_DATA";
    static final String JSON_GET_NOR_FIELDS_DATA = "GET_NOR_FIELDS_DATA";
    static final String JSON_GET_SCHEDULES_RA = "GET_SCHEDULES_RA";
    /**
     * green_avg and green_min complete the colour thresholds that begin with orange_min,
     * orange_avg and red_avg earlier in the class.
     */
    static final String JSON_GREEN_AVG = "green_avg";
    static final String JSON_GREEN_MIN = "green_min";
    /**
     * gt_estimate is lower snake_case, while SERVER_METHOD_GT_ESTIMATE holds GTEstimate, so the
     * key and the method differ.
     */
    static final String JSON_GT_ESTIMATE = "gt_estimate";
    static final String JSON_GT_ESTIMATE_DEFERRED = "gt_estimate_deferred";
    static final String JSON_GT_ESTIMATE_REJECTED = "gt_estimate_rejected";
    static final String JSON_HAS_CAMPAIGNS = "has_campaigns";
    static final String JSON_HAS_COMMENT = "has_comment";
    static final String JSON_ID_CATEGORIA = "id_categoria";
    /**
     * id_recepcion differs from JSON_ID_RECEPTION (id_reception) and JSON_RECEPTION_ID
     * (reception_id). All three are distinct keys.
     */
    static final String JSON_ID_RECEPCION = "id_recepcion";
    static final String JSON_ID_REJECTION = "id_rejection";
    static final String JSON_IMAGES = "images";
    static final String JSON_IMPORTADOR = "importador";
    static final String JSON_ISO = "iso";
    static final String JSON_KDNR = "kdnr";
    static final String JSON_KDNRS = "kdnrs";
    static final String JSON_KEYNAME = "keyname";
    static final String JSON_KEYTAG = "keytag";
    static final String JSON_KITS_MANUAL = "kits_manual";
    /**
     * The constant names spell LABOR but the values spell labour. The minimum is
     * labour_tax_min_limit, while the plain limit is labour_tax_limit.
     */
    static final String JSON_LABOR_TAX = "labour_tax";
    static final String JSON_LABOR_TAX_LIMIT = "labour_tax_limit";
    static final String JSON_LABOR_TAX_MIN = "labour_tax_min_limit";
    static final String JSON_LARGE_DESCRIPTION = "large_description";
    static final String JSON_LAST_REPARATION_ID = "last_reparation_id";
    static final String JSON_LAST_WORKFILE_DATE = "last_workfile_date";
    static final String JSON_LAST_WORKFILE_ID = "last_workfile_id";
    static final String JSON_LATITUDE = "latitude";
    static final String JSON_LEGALTEXTS = "legaltexts";
    static final String JSON_LENGTH = "length";
    static final String JSON_LEVEL = "level";
    static final String JSON_LIMPIAS = "limpias";
    static final String JSON_LIST_ALL_BRANCH = "list_all_branch";
    static final String JSON_LONGITUDE = "longitude";
    static final String JSON_MAINTENANCE_PROGRAMS = "maintenance_programs";
    static final String JSON_MANDATORY = "mandatory";
    static final String JSON_MECHANICS = "mechanics";
    static final String JSON_MEDIA_ELEMENTS = "media_elements";
    static final String JSON_MEDIA_ID = "media_id";
    static final String JSON_MENU_PRICING = "menu_pricing";
    static final String JSON_METHOD = "method";
    static final String JSON_MODEL_ID = "model_id";
    static final String JSON_MODIFIED = "modified";
    static final String JSON_MONTH = "month";
    static final String JSON_NIF = "nif";
    static final String JSON_NOMBRE = "nombre";
    static final String JSON_NO_DELAY = "no_delay";
    static final String JSON_NUMBER_FAMILY_MEMBERS = "number_family_members";
    static final String JSON_OBLIGATORIO = "obligatorio";
    static final String JSON_OCCUPIED = "occupied";
    static final String JSON_OFFERS = "offers";
    static final String JSON_OFFER_ID = "offer_id";
    static final String JSON_OFFICIAL_BRANDS = "official_brands";
    static final String JSON_OPCIONES = "opciones";
    /**
     * The operation values in this run are all upper case with underscores, like the earlier
     * JSON_OPERATION_ group.
     */
    static final String JSON_OPERATION_ADD_BATCH = "ADD_BATCH";
    static final String JSON_OPERATION_ADD_DVN = "ADD_DVN";
    static final String JSON_OPERATION_ADD_MESSAGE = "ADD_MESSAGE";
    static final String JSON_OPERATION_GET_BRANCH_VAT_TYPES_FROM_BRANCH = "GET_BRANCH_VAT_TYPES_FROM_BRANCH";
    static final String JSON_OPERATION_GET_CAMPAIGNS = "GET_CAMPAIGNS";
    static final String JSON_OPERATION_GET_CHECKLISTS = "GET_CHECKLISTS";
    static final String JSON_OPERATION_GET_CLIENTS = "GET_CLIENTS";
    static final String JSON_OPERATION_GET_CONFIG_DATA = "GET_CONFIG_DATA";
    static final String JSON_OPERATION_GET_DVNS = "GET_DVNS";
    static final String JSON_OPERATION_GET_PARTS = "GET_PARTS";
    static final String JSON_OPERATION_GET_PAYMENT_METHODS = "GET_PAYMENT_METHODS";
    static final String JSON_OPERATION_GET_REPARATION_ACTIONS = "GET_REPARATION_ACTIONS";
    static final String JSON_OPERATION_GET_TOTAL_NOTIFICATIONS_NOT_SEEN = "GET_TOTAL_NOTIFICATIONS_NOT_SEEN";
    static final String JSON_OPERATION_LIST_AVAILABLE_USERS_COLUMNS = "LIST_AVAILABLE_USERS_COLUMNS";
    static final String JSON_OPERATION_RESEND_ACCEPTANCE_LINK = "RESEND_ACCEPTANCE_LINK";
    static final String JSON_PADS = "pads";
    static final String JSON_PAINT = "paint";
    static final String JSON_PAINT_PRICE = "paint_price";
    /**
     * Named PLANNED_TIME but holds total_planned_time, matching the form of
     * JSON_TOTAL_TRACKING_TIME and JSON_TOTAL_OPERATION_TIME.
     */
    static final String JSON_PLANNED_TIME = "total_planned_time";
    static final String JSON_PLATES = "plates";
    static final String JSON_PLATE_ID = "plate_id";
    static final String JSON_POR_DEFECTO = "por_defecto";
    static final String JSON_POSICION = "posicion";
    static final String JSON_POSTAL_MAIL = "postal_mail";
    static final String JSON_PPS_AVAILABLE = "pps_available";
    static final String JSON_PRICE_TAX = "price_tax";
    static final String JSON_PRINT_ADVISOR = "print_advisor";
    static final String JSON_PRINT_WAREHOUSE = "print_warehouse";
    static final String JSON_PRO_EMP = "proemp";
    static final String JSON_PVP_OFERTA = "pvp_oferta";
    static final String JSON_PVP_REF = "pvp_ref";
    static final String JSON_QUESTION = "question";
    static final String JSON_RANK = "rank";
    static final String JSON_RA_KIT = "ra_kit";
    static final String JSON_READ_ONLY = "read_only";
    static final String JSON_REAR_TYRES_DIMENSIONS = "rear_tyres_dimensions";
    /**
     * The rear_tyre_ keys mirror the tyre_ keys further down (aspect ratio, brand, diameter, load
     * index, speed rating, width). Each side has its own constant.
     */
    static final String JSON_REAR_TYRE_ASPECT_RATIO = "rear_tyre_aspect_ratio";
    static final String JSON_REAR_TYRE_BRAND = "rear_tyre_brand";
    static final String JSON_REAR_TYRE_DIAMETER = "rear_tyre_diameter";
    static final String JSON_REAR_TYRE_LOAD_INDEX = "rear_tyre_load_index";
    static final String JSON_REAR_TYRE_SPEED_RATING = "rear_tyre_speed_rating";
    static final String JSON_REAR_TYRE_WIDTH = "rear_tyre_width";
    /**
     * recepcion is a distinct key from JSON_RECEPTION (reception).
     */
    static final String JSON_RECEPCION = "recepcion";
    static final String JSON_RECEPTION_ACTIONS = "reception_actions";
    static final String JSON_RECEPTION_TYPE = "reception_type";
    static final String JSON_RECOVERY_KEY = "recoverykey";
    static final String JSON_REFRIGERANTE = "refrigerante";
    static final String JSON_SAVE_CLIENT_DATA = "save_client_data";
    static final String JSON_SEARCH_FOR_REPARATIONS = "SEARCH_FOR_REPARATIONS";
    static final String JSON_SEARCH_FOR_SCHEDULES = "search_for_schedules";
    static final String JSON_SECONDARY_BRAND_COLOR = "secondary_brand_color";
    static final String JSON_SECONDARY_COLOR = "secondary_color";
    static final String JSON_SECONDARY_ROLE = "secondary_role";
    static final String JSON_SECOND_LASTNAME = "secondlastname";
    static final String JSON_SECTION = "section";
    static final String JSON_SECTIONS = "sections";
    static final String JSON_SECTION_ID = "section_id";
    static final String JSON_SEC_FUEL_TANK = "sec_fuel_tank";
    static final String JSON_SEND_COMMERCIAL = "send_commercial";
    /**
     * JSON_SINCRONIZADO and JSON_SYNCHRONIZED, like JSON_SUCIO and JSON_DIRTY, hold a Spanish word
     * and an English word. Each pair is therefore two keys.
     */
    static final String JSON_SINCRONIZADO = "sincronizado";
    static final String JSON_SPAREPART_CODE = "sparepart_code";
    static final String JSON_SPAREPART_DESCRIPTION = "sparepart_description";
    static final String JSON_SPAREPART_ID = "sparepart_id";
    static final String JSON_START_KM = "start_km";
    static final String JSON_STOCK = "stock";
    static final String JSON_STOCK_WYZ = "stock_wyz";
    static final String JSON_SUBDIVISION_ID = "subdivision_id";
    static final String JSON_SUBSTITUCION = "substitucion";
    static final String JSON_SUCIO = "sucio";
    static final String JSON_SYNCHRONIZED = "synchronized";
    static final String JSON_TABLE = "table";
    static final String JSON_TACHOGRAPH_DATE = "tachograph_date";
    static final String JSON_TACHOGRAPH_DATE_REPARATION = "tachograph_date_reparation";
    static final String JSON_TECHNICAL_MODEL = "technical_model";
    static final String JSON_TELEPHONE = "telephone";
    static final String JSON_TEST_DRIVER = "test_driver";
    static final String JSON_TEXT = "text";
    static final String JSON_TEXTOS_LEGALES = "textoslegales";
    static final String JSON_TIMETABLE = "timetable";
    static final String JSON_TIPO = "tipo";
    static final String JSON_TITLE = "title";
    static final String JSON_TRACKING = "tracking";
    static final String JSON_TRACKING_STARTED = "tracking_started";
    /**
     * TScanReport uses mixed case and must be kept exactly.
     */
    static final String JSON_TSCANREPORT = "TScanReport";
    static final String JSON_TYRES = "tyres";
    static final String JSON_TYRES_AVAILABLE = "tyres_available";
    static final String JSON_TYRES_MUD = "tyres_mud";
    static final String JSON_TYRES_SAND = "tyres_sand";
    static final String JSON_TYRES_SELECTED = "tyres_selected";
    static final String JSON_TYRES_WARNING_DATE = "tyres_warning_date";
    static final String JSON_TYRES_WINTER = "tyres_winter";
    static final String JSON_TYRE_ASPECT_RATIO = "tyre_aspect_ratio";
    static final String JSON_TYRE_DIAMETER = "tyre_diameter";
    static final String JSON_TYRE_ID = "tyre_id";
    static final String JSON_TYRE_LOAD_INDEX = "tyre_load_index";
    static final String JSON_TYRE_SPEED_RATING = "tyre_speed_rating";
    static final String JSON_TYRE_TREAD_DEPTH = "tyre_tread_depth";
    static final String JSON_TYRE_TYPE = "tyre_type";
    static final String JSON_TYRE_TYPES = "tyre_types";
    static final String JSON_TYRE_WIDTH = "tyre_width";
    static final String JSON_UID = "uid";
    static final String JSON_UNIDADES = "unidades";
    /**
     * These update operations are upper case with underscores, like the other operation values.
     */
    static final String JSON_UPDATE_CLIENT_DATA = "UPDATE_CLIENT_DATA";
    static final String JSON_UPDATE_MULTIPLE_STATUS = "UPDATE_MULTIPLE_STATUS";
    static final String JSON_UPDATE_STATUS = "UPDATE_STATUS";
    static final String JSON_URL_PDF = "url_pdf";
    static final String JSON_USERS = "users";
    static final String JSON_USER_DATA = "user_data";
    static final String JSON_USER_INCENTIVE = "user_incentive";
    static final String JSON_USER_SECONDARY_COLOR = "user_secondary_color";
    static final String JSON_USER_TEXT_COLOR = "user_text_color";
    static final String JSON_VAT_ID = "vat_id";
    static final String JSON_VAT_TYPE_ID = "vat_type_id";
    static final String JSON_VIDEOS = "videos";
    static final String JSON_RENRERIA_SIGNATURE = "renreria_signature";
    static final String JSON_WAREHOUSE_REPORT_MAIL = "warehouse_report_mail";
    static final String JSON_WAREHOUSE_REQUESTS = "warehouse_requests";
    static final String JSON_WAREHOUSE_STATUS = "warehouse_status";
    static final String JSON_WARRANTY_EXTENSION_DATE = "warranty_extension_date";
    static final String JSON_WF_ID = "wf_id";
    static final String JSON_WF_KIT_ID = "wf_kit_id";
    static final String JSON_WF_LABOUR = "wf_labour";
    static final String JSON_WF_LABOUR_ID = "wf_labour_id";
    static final String JSON_WF_SPAREPART = "wf_sparepart";
    static final String JSON_WF_SPAREPART_ID = "wf_sparepart_id";
    static final String JSON_WF_TAX = "wf_tax";
    static final String JSON_WIDTH = "width";
    static final String JSON_X = "x";
    static final String JSON_Y = "y";
    /**
     * year is separate from JSON_MODEL_YEAR (model_year).
     */
    static final String JSON_YEAR = "year";
}
