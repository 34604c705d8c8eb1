package ifs.ra.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.adapters.VehicleClientAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Foto;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Recorrido;
import ifs.ra.obj.WFDiscount;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDeliveryInfo;
import ifs.ra.sync.SyncHandlerGetListaWFTrack;
import ifs.ra.sync.SyncHandlerGetTextoLegal;
import ifs.ra.sync.SyncHandlerGetVehicleClients;
import ifs.ra.sync.SyncHandlerGetWorkfileComment;
import ifs.ra.sync.SyncHandlerUpdateTextosLegales;
import java.util.ArrayList;

/**
 * A delivery preview screen. Sync handler results, image item clicks and download callbacks all
 * report back to this one instance. It holds every view reference and the delivery state shown
 * between those callbacks.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate,
		RecyclerImageAdapter.ItemClickListener,DownloaderListener {

	private RecyclerView recyclerView;
    private RecyclerImageAdapter adapter;
    private ScrollView svMain;

    private TextView tvFecha;
    private TextView tvFechaAviso;
    private EditText tvFechaHoraEntrega;
	private TextView tvFechaTitle;
	private TextView tvFechaAvisoLabel;
	private TextView tvDimensionesLabel;
	private TextView tvRearDimensionesLabel;
	private TextView tvRecepcionActiva;
	private TextView tvRecepcionActivaTitle;
	private TextView tvMarcaNombre;
	private TextView tvMarcaInfo;
	private TextView tvKeytag;
	private TextView tvLabelKeytag;
	private TextView tvLabelNor;
	private TextView tvNor;

	private TextView tvTotal;
	private TextView tvTotalLabel;
	private TextView tvTotalTaxe;
	private TextView tvTotalTaxeLabel;
	private TextView tvTotalSinIVA;
	private TextView tvTotalSinIVALabel;
	private TextView tvTotalIVA;
	private TextView tvTotalDescuento;
	private TextView tvTotalDescuentoLabel;
	private TextView tvTotalSDescuento;
	private TextView tvTotalSDescuentoLabel;
	private TextView tvTotalKits;
	private TextView tvTotalKitsLabel;
	private TextView tvTotalOfertas;
	private TextView tvTotalOfertasLabel;

	private TextView tvVehiculoMatricula;
	private TextView tvVehiculoMatriculaTitle;
	private TextView tvVehiculoMarca;
	private TextView tvVehiculoMarcaTitle;
	private TextView tvVehiculoModelo;
	private TextView tvVehiculoModeloTitle;
	private TextView tvModelYear;
	private TextView tvModelYearTitle;
	private TextView tvVehiculoKms;
	private TextView tvVehiculoKmsTitle;
	private TextView tvVehiculoBastidor;
	private TextView tvVehiculoBastidorTitle;
	private TextView tvVehiculoCodigoMotor;
	private TextView tvVehiculoCodigoMotorTitle;
	private TextView tvVehiculoColor;
	private TextView tvVehiculoColorTitle;
	private TextView tvVehiculoFechaMatriculacion;
	private TextView tvVehiculoFechaMatriculacionTitle;
	private TextView tvVehiculoNivelComb;
	private TextView tvVehiculoNivelCombTitle;
	private TextView tvVehiculoModTaller;
	private TextView tvVehiculoModTallerTitle;
	private TextView tvDimensiones;
	private TextView tvRearDimensiones;
	private TextView tvInvierno;
	private TextView tvInviernoLabel;
	private TextView tvFleet;
	private TextView tvFleetTitle;
    private LinearLayout llTachograph_date;
	private TextView tvTachograph_dateTitle;
	private TextView tvTachograph_date;
	private TextView tvReceptorTitle;
	private TextView tvReceptor;

	private TextView tvIVALabel;
	private LinearLayout llTotaltaxes;
	private TextView tvIpvMandatory;
	private ImageView ivIpvMandatory;

	private LinearLayout llTextoLegalContainer;
	private LinearLayout llAdblue;

	private LinearLayout lofertas;
	private LinearLayout lofertasTitle;
	private LinearLayout lkits;
	private LinearLayout lkitsTitle;
	private LinearLayout lkitsrechazados;
	private LinearLayout lkitsaplazados;
	private LinearLayout lkitsRechazadosTitle;
	private LinearLayout lkitsAplazadosTitle;
	private LinearLayout lipvs;
	private LinearLayout lipvsTitle;
	private LinearLayout lAveriesContainer;
	private LinearLayout lPhotosContainer;
	private LinearLayout lcampanas;
	private LinearLayout lcampanasTitle;

	private LinearLayout lAveries;
	private LinearLayout llItv;
	private LinearLayout llHorizontalAverias;
	private LinearLayout lpresupuesto;
	private LinearLayout llSubstitucion;

	private TextView tvItv;
	private TextView tvItvTitle;
	private TextView tvBrakes;
	private TextView tvBrakesTitle;
	private TextView tvSteeringWheel;
	private TextView tvSteeringWheelTitle;

	private TextView tvLimpias;
    private TextView tvSucio;
    private TextView tvNivelesTitle;
	private TextView tvLimpiasTitle;
	private TextView tvAceite;
	private TextView tvAceiteTitle;
	private TextView tvRefrigerante;
	private TextView tvRefrigeranteTitle;
	private TextView tvBateria;
	private TextView tvBateriaTitle;

	private View vAdblue;
	private TextView tvAdblueTitle;
	private TextView tvAdblue;
	private TextView tvSecFuel;

	private ImageView btnfirma;
	private ImageView btnPrint;
	private ImageView btnBill;
	private ImageView btnAcceptance;
	private LinearLayout llTracksContainer;
	private LinearLayout llTracks;

	private ImageView btnaceptar;
	private ImageView chkTextoLegalAceptado;
	private ImageView chkSubstitucion;

	private TextView tvFechaEntregaFinalizada;
	private TextView tvFechaEntregaFinalizadaTitle;
    private TextView tvFechaEntregaTitle;

	private TextView tvWorkshop;
	private TextView tvWorkshopTitle;
	private TextView tvWorkshopClosed;
	private Button btnWorkshop;
    private Button btnPayment;
	private TextView tvSubstitucionTitle;
	private TextView tvSubstitucion;

    private LinearLayout llRunningHours;
    private TextView tvRunningHoursLabel;
    private TextView tvRunningHours;
    private View vRunningHours;

	private TextView tvPaymentMethodTitle = null;
    private TextView tvPaymentMethod = null;

    private Dialog progressDialog;

    private boolean bFirmaShown;
    private int iSubstitucion;
    private boolean bSubstitucion;
    /**
     * Starts empty, while ID_RA_REPARATION starts at 0L. A real id has to replace these before
     * either is used.
     */
    private String ID_RA_RECEPCION = "";
    private Long ID_RA_REPARATION = 0L;

    private ImageView ivEmpresaLogo;
    private ImageView ivMarcaLogo;

	private String code_motor_type = "";


    private static final int CAR_PERMISSION_STORAGE = 1238;

    /**
     * All lists start empty rather than null, so they can be iterated before any data arrives.
     */
    private ArrayList<IpvMaestro> datosMae = new ArrayList<>();
    private ArrayList<IpvMaestroDetalle> datos = new ArrayList<>();
    private ArrayList<KitTipo> kits = new ArrayList<>();
    private ArrayList<Averia> actions = new ArrayList<>();
    private ArrayList<KitTipo> kitsRechazados = new ArrayList<>();
    private ArrayList<KitTipo> kitsAplazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManuals = new ArrayList<>();
	private ArrayList<KitManual> kitsManualsRechazados = new ArrayList<>();
	private ArrayList<KitManual> kitsManualsAplazados = new ArrayList<>();

    private ArrayList<Oferta> ofertes = new ArrayList<>();
    private ArrayList<Oferta> ofertasRechazadas = new ArrayList<>();
    private ArrayList<Oferta> ofertasAplazadas = new ArrayList<>();
    private ArrayList<Ipv> ipvs = new ArrayList<>();
    private ArrayList<Averia> averias = new ArrayList<>();
	private ArrayList<MotivoRechazo> motivos = new ArrayList<>();
	private ArrayList<Campana> campanas = new ArrayList<>();
	private ArrayList<Campana> campanasRechazadas = new ArrayList<>();
	private ArrayList<Campana> campanasAplazadas = new ArrayList<>();
    private ArrayList<ifs.ra.obj.TextoLegal> textoslegales = new ArrayList<>();

	private ArrayList<Foto> fotos = new ArrayList<>();
	private ArrayList<Recorrido> tracks = new ArrayList<>();

    private SyncHandlerGetTextoLegal handlerGetTextoLegal = null;
    private SyncHandlerUpdateTextosLegales handlerUpdateTextosLegales = null;
    private SyncHandlerGetDeliveryInfo handlerGetDeliveryInfo = null;
	private SyncHandlerGetListaWFTrack handlerGetListaWFTrack = null;
	private SyncHandlerGetWorkfileComment handlerGetWorkfileComment = null;

    /**
     * Starts at 1.0f, so any size scaled by it is left unchanged until a real density is assigned.
     */
    private float density = 1.0f;

    /**
     * Prices are boxed Doubles. Comparing two of them with == compares references, not amounts, so
     * use equals or unbox first.
     */
    private Double finalPriceWithTax = 0D;
    private Double finalPriceWithoutTax = 0D;
    private Double vatPrice = 0D;
    private Double preu_final_ofertes = 0D;
    private Double preu_final_kits = 0D;
    private Double preu_final_kits_manuals = 0D;
    private Double preu_final_rechazados = 0D;
    private Double preu_final_aplazados = 0D;
    private Double preu_final_op_kits = 0D;
    /**
     * Field initializers run in textual order, so this copies the value preu_final_op_kits already
     * holds, 0.0. The same applies to runningHours, taxes and defaultVatValue further down. Moving
     * any of them above preu_final_op_kits turns the initializer into an illegal forward
     * reference. Double is immutable, so later assigning one of these fields never changes the
     * others.
     */
    private Double total_wo_discount = preu_final_op_kits;
    private int num_ofertas = 0;
    private int num_campanas = 0;
    private String sUrlDesperfectos = "";
    /**
     * Unlike the string fields around it, this one has no initializer and starts as null, not "".
     */
    private String sFechaEntrega;
    private String sHoraEntrega = "";
    private String sNOR = "";
    private String sTextoLegal = "";
    private int num_puntos_desperfectos = 0;
    /**
     * Boxed Boolean fields like this one start at false, so unboxing them is safe until something
     * assigns null.
     */
    private Boolean bErrorDesperfectos = false;
    private String sCifClient = "";
	private String sNombreClient = "";
	private String sNombreClient_f = "";
	private String sCifClient_f = "";
    private String sMailClient = "";
    private String sMobile = "";
    private boolean bClientWaiting;
    private int iClientWaiting;
	/**
	 * These levels start at -1 rather than 0. That keeps an unset reading apart from a real zero
	 * for as long as no stored value is negative.
	 */
	private Double aceite = -1d;
	private Double refrigerante = -1d;
	private Double limpias = -1d;
	private Double bateria = -1d;
	private Double brakes = -1d;
	private Double steering_wheel = -1d;
	private Double adblue = -1d;
	private Double sec_fuel = -1d;
	private Boolean validada = false;

    private int iTextoLegalAceptado = 0;
    private LinearLayout llBudgetContent;

    private int layout = 0;
	private String sComentarios="";
	private Boolean finalizada = false;
	private Boolean oficial = false;
	private int width=0;
	private int aspect_ratio=0;
	private int diameter=0;
	private String load_index="";
	private String speed_rating="";
	private int schedule_nor = 0;
	private long client_id = 0;
	private long vehicle_id = 0;

	private int num_tracks = 0;
	private boolean bCanClose=false;
	/**
	 * Every section header flag starts true. Each stays so until code clears it for its own
	 * section.
	 */
	private boolean showKitsRechazadosHeader = true;
	private boolean showKitsAplazadosHeader = true;
	private boolean showKitsManualsRechazadosHeader = true;
	private boolean showKitsManualsAplazadosHeader = true;
	private boolean showOfertasRechazadasHeader = true;
	private boolean showOfertasAplazadasHeader = true;
	private boolean showCampanasRechazadasHeader = true;
	private boolean showCampanasAplazadasHeader = true;
	/**
	 * Both flags start false until the matching data has been loaded into this screen.
	 */
	private boolean bKitsLoaded = false;
	private boolean bOfertasLoaded = false;
	private float aspectRatio = 2.0f;
	/**
	 * Starts at 0. In float arithmetic, dividing by it gives Infinity or NaN rather than throwing.
	 */
	private float screenWidth = 0;
	private int fleet = 0;

	private boolean showKitsDiscount = false;
	private boolean showKitsManualsDiscount = false;
	private boolean showOfertasDiscount = false;
	private boolean showCampanasDiscount = false;

	// PORCENTAJES ANCHO DE COLUMNAS
	private final float codeWidth			=  2f;
	/**
	 * The nine widths sum to 19, not 100. Description holds 4 of 19, about 21%. Units holds 1 of
	 * 19, about 5%. Each remaining column holds 2 of 19, about 11%. Changing one value shifts the
	 * share of every other column.
	 */
	private final float descriptionWidth	=  4f;
	private final float scWidth				=  2f;
	private final float unitsWidth			=  1f;
	private final float opPriceWidth		=  2f; // Op price
	private final float refPriceWidth		=  2f; // Ref price
	private final float priceWidth			=  2f;
	private final float discountWidth		=  2f;
	private final float finalPriceWidth		=  2f;

	private Boolean bGetWorkshopsShown = false;

	private long workshop_id = 0;

    private int source = 0;

	private PrintConfig printConfig = null;
	public CarMailConfig carMailConfig = null;
	private boolean bPrintShown = false;

	private long IdMarca = 0;
	private int poll = 0;
	private long workfile_id = 0;
	private long brand_id = 0;
    private long company_id = 0;

	private String bill_url = "";
	private Delivery delivery = null;
	private long subdivision_id = 0;
	private String url_moto = "";
    private String url_desperfectos = "";

    /**
     * Kept boxed, so null means no method has been set yet. Unboxing it to int while still null
     * throws NullPointerException.
     */
    private Integer payment_method = null;

    /**
     * Starts at 0.0 by copying preu_final_op_kits. This only works because that field is declared,
     * and so initialized, earlier in the class.
     */
    private Double runningHours = preu_final_op_kits;

    private  Boolean bNoSignature = false;

	private ArrayList<ifs.ra.obj.Client> clients = new ArrayList<>();
	private SyncHandlerGetVehicleClients handlerGetVehicleClients = null;
    private Group NoSignatureGroup = null;
    private Group AgreementNumberGroup = null;
    private Group VehicleClientGroup = null;
	private Group SignatureClientDataGroup = null;
    private Group ClientPaymentGroup = null;
    private Group ClientPaymentSMSGroup = null;
    private Group ClientPaymentMailGroup = null;

	private Short client_type = 0;
	private long vehicle_client_id = 0;
	private String client_signature_name = "";
	private String client_signature_document = "";
    private String client_signature_email = "";
    private String client_signature_mobile = "";
	private boolean save_client_data = false;
	private boolean bRegenerateLegaltext = false;
	private TextView tvAgreementNumberTitleDl;
	private TextView tvAgreementNumberDl;
	private String agreement_number = "";

	private EditText etAgreementNumber;
	private VehicleClientAdapter vehicle_client_adapter;

	private long edit_client_id = 0;

	private long owner_id = 0;
    private int read_only_client = 0;

    private Group DeliveryAcceptanceGroup = null;
	private Group DeliveryAcceptanceSMSGroup = null;
	private ConstraintLayout DeliveryAcceptanceLayout = null;
	private short acceptance_contact_method = 0;

    private String code = "";

	/**
	 * Kept as a short, so zero is just the starting value and any other value is a state set
	 * elsewhere.
	 */
	private boolean bAcceptanceShown = false;
	private short doPayment = 0;

	private boolean bFromTA = false;

	private TextView tvServiceAdvisorTitle;
	private TextView tvServiceAdvisor;
	private TextView tvServiceAdvisorMailTitle;
	private TextView tvServiceAdvisorMail;

	private TextView tvClientCountryTitle;
	private TextView tvClientCountry;

	private View preview_reception_acceptance_options;
	private CountryCodePicker ccpSignatureClientMobile;
	private TextView tvClienteNombreTitle;
	private TextView tvClienteNombre;
	private TextView tvClienteFirmaNameTitle;
	private TextView tvClienteFirmaName;
	private TextView tvClienteFirmaIdTitle;
	private TextView tvClienteFirmaId;
	private TextView tvClienteDireccionTitle;
	private TextView tvClienteDireccion;
	private TextView tvClientePoblacionTitle;
	private TextView tvClientePoblacion;
	private TextView tvClienteCPostalTitle;
	private TextView tvClienteCPostal;
	private TextView tvClienteTelTitle;
	private TextView tvClienteTel;
	private TextView tvClienteEmailTitle;
	private TextView tvClienteEmail;
	private TextView tvClienteTipoTitle;
	private TextView tvClienteTipo;
	private ImageView ivReceptor;
	private ImageView chkPaymentMail;
	private ImageView chkPaymentSMS;
	private TextView tvClientSignatureOptionsHeaderTitle;
	/**
	 * A six-digit hex string parses with full alpha, giving the opaque ARGB int 0xFF0047BA.
	 */
	int brand_primary_color = Color.parseColor("#0047ba");
	private LinearLayout llfirmesContainer;
	/**
	 * Starts at 0.0 through preu_final_op_kits. It relies on that field being declared above this
	 * one.
	 */
	private Double taxes = preu_final_op_kits;
	private TextView tvFirmaTitle;
	private TextView tvSignatureClientDocumentNumber;
	private EditText etSignatureClientName;
	private EditText etSignatureClientDocumentNumber;
	private EditText etSignatureClientEmail;
	private EditText etSignatureClientMobile;

	private TextView tvClientSignatureOptionsHeader;
	private ImageView ivDesperfectos;
	private ImageView chkAcceptanceSMS;
	private ImageView chkAcceptanceMail;
	private ImageView ivFirmaCliente;
	private ImageView btnEditVehicleClient;
	private ImageView btnAddVehicleClient;
	private LinearLayout vehicle4;
	private ImageView chkNoSignature;
	private Spinner spVehicleClients;

	/**
	 * Created up front, so the discount object is never null when this activity is constructed.
	 */
	private WFDiscount workfileDiscount = new WFDiscount();
	/**
	 * Starts at 0.0 through preu_final_op_kits, so it depends on the same declaration order.
	 * isVatPriceCalculated below starts false alongside it.
	 */
	private Double defaultVatValue = preu_final_op_kits;
	private boolean isVatPriceCalculated = false;
}
