package ifs.ra.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.squareup.picasso.Picasso;
import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.adapters.VehicleClientAdapter;
import ifs.ra.common.CustomHtmlTagHandler;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Comment;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Dni;
import ifs.ra.obj.Foto;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Media;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.OpcionTextoLegal;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Recorrido;
import ifs.ra.obj.TaxInfo;
import ifs.ra.obj.TextoLegal;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFDiscount;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.Workshop;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDeliveryInfo;
import ifs.ra.sync.SyncHandlerGetListaWFTrack;
import ifs.ra.sync.SyncHandlerGetTextoLegal;
import ifs.ra.sync.SyncHandlerGetVehicleClients;
import ifs.ra.sync.SyncHandlerGetWorkfileComment;
import ifs.ra.sync.SyncHandlerUpdateTextosLegales;
import ifs.ra.views.ExpandableTextView;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A delivery preview screen. Sync handler results, image item clicks and download callbacks all
 * report back to this one instance. It holds every view reference and the delivery state shown
 * between those callbacks.
 *
 * Preview screen for one delivery. It picks a layout from the screen shape, binds the views and
 * wires the buttons. It then asks SyncHandlerGetDeliveryInfo for the delivery's data, and results
 * come back through the SyncHandlerDelegate callbacks.
 *
 * Delivery preview built from intent extras and a SyncHandlerGetDeliveryInfo response. The sign,
 * acceptance and bill buttons are shown or hidden from that data.
 *
 * Preview of a delivery, filled in from several sync handlers. Each reply arrives through
 * syncDone, which tells the handlers apart by reference and drops each handler field once its
 * reply has been handled.
 *
 * Activity that previews a delivery. The part shown here builds the offers table and adds each
 * offer's amounts to the running totals held in the Double fields.
 *
 * Screen that previews a delivery and, in loadKits, builds the kit table and running totals by
 * hand into the lkits container.
 *
 * Preview of a delivery's budget: manual kits, campaigns and totals, with every table row built in
 * code.
 *
 * Preview screen that lists rejected items in column rows and totals their tax-inclusive prices.
 *
 * Activity that previews a delivery. Its rejected and postponed offers are drawn as table-like
 * rows built in code, not from XML, inside the lkitsrechazados and lkitsaplazados containers.
 *
 * Preview of a delivery report before signing. It builds the rejected and postponed campaign
 * tables and the legal text list. It hands its caller either the edited delivery values, with
 * RESULT_CANCELED on close, or the signature data, with RESULT_OK after signing.
 *
 * Delivery preview screen. Items are kept in separate lists for accepted, refused and postponed
 * kits, manual kits, offers and campaigns, and the refused and postponed groups each get their own
 * title and total row.
 *
 * Preview of a delivery. It shows checklist results, test-drive tracks, the bill PDF and the legal
 * texts. Results from sync handlers and from the bill download come back to this activity.
 *
 * Screen that previews a delivery with its client signature, no-signature and acceptance options.
 * It passes itself as the delegate of the vehicle-client fetch started in getClients.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate,
		RecyclerImageAdapter.ItemClickListener,DownloaderListener {

	//MEDIA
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
	/**
	 * Rejection reasons, looked up by id to fill the reason column of rejected offers.
	 */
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
     * These are boxed Doubles that loadOfertas adds to with "+" and "+=". They must be non-null
     * before it runs, or the unboxing throws a NullPointerException.
     * These running totals are added to with +=, so they must be non-null before the loaders run;
     * unboxing a null Double throws NullPointerException.
     */
    private Double finalPriceWithTax = 0D;
    private Double finalPriceWithoutTax = 0D;
    private Double vatPrice = 0D;
    private Double preu_final_ofertes = 0D;
    private Double preu_final_kits = 0D;
    private Double preu_final_kits_manuals = 0D;
    private Double preu_final_rechazados = 0D;
    /**
     * Must hold a value before loadKitsAplazados runs, because the += on this boxed Double throws
     * NullPointerException when it is null. Each kit and manual kit adds its price through
     * Utils.getTaxPrice, and nothing here resets the total, so a second call adds every item
     * again.
     * These totals are boxed Doubles that the loaders grow with +=. Each must be set to a number
     * before a loader runs, because unboxing a null throws NullPointerException. Nothing in this
     * file resets them, so calling a loader again adds its offers a second time.
     */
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
	/**
	 * Set from the can_close extra; only decides whether the sign button is enabled.
	 */
	private boolean bCanClose=false;
	/**
	 * Every section header flag starts true. Each stays so until code clears it for its own
	 * section.
	 */
	private boolean showKitsRechazadosHeader = true;
	private boolean showKitsAplazadosHeader = true;
	private boolean showKitsManualsRechazadosHeader = true;
	private boolean showKitsManualsAplazadosHeader = true;
	/**
	 * One-shot flags that say the next loader call should emit its section header. The loaders
	 * clear them after drawing the header once.
	 */
	private boolean showOfertasRechazadasHeader = true;
	private boolean showOfertasAplazadasHeader = true;
	private boolean showCampanasRechazadasHeader = true;
	/**
	 * Each flag must be true before its section is loaded for that section to get a header;
	 * loading clears it.
	 */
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
     * Boxed value, first read from the delivery parcel, then replaced from the server response.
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

	////
	//// Available workfile discount
	////
	/**
	 * Created up front, so the discount object is never null when this activity is constructed.
	 */
	private WFDiscount workfileDiscount = new WFDiscount();
	/**
	 * Starts at 0.0 through preu_final_op_kits, so it depends on the same declaration order.
	 * isVatPriceCalculated below starts false alongside it.
	 * VAT percentage used to gross up the extra taxes and the workfile discount in loadTotals.
	 */
	private Double defaultVatValue = preu_final_op_kits;
	/**
	 * Keeps the VAT on the extra taxes from being added more than once across repeated loadTotals
	 * calls.
	 */
	private boolean isVatPriceCalculated = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Boolean mostrar_cuadro = true;

        // requestWindowFeature has to run before setContentView. Android throws if a window
        // feature is requested after the content has been set, so these two lines must stay above
        // the layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar

        aspectRatio = Utils.getScreenAspectRatio(this);
        screenWidth = Utils.getScreenWidth(this);

        // The narrow 4:3 check must come before the plain 4:3 check, or the second branch would
        // catch every screen with a ratio of 1.5 or less. For example, a ratio of 1.33 at width
        // 1024 gets the _43_low layout, 1.33 at width 1280 gets _43, and 1.6 gets the default
        // layout at any width.
        if (aspectRatio <= 1.5 && screenWidth < 1100)
        {
            setContentView(R.layout.layout_delivery_preview_43_low);
        }
        else if (aspectRatio <= 1.5)
        {
            setContentView(R.layout.layout_delivery_preview_43);
        }
        else
        {
            setContentView(R.layout.layout_delivery_preview);
        }

        // This runs after the layout is set so the window fills the screen in both directions,
        // whichever layout was inflated.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        svMain = findViewById(R.id.svMain);

        ivEmpresaLogo = findViewById(R.id.ivEmpresaLogo);

        ivMarcaLogo = findViewById(R.id.ivMarcaLogo);
        tvMarcaNombre = findViewById(R.id.tvMarcaNombre);
        tvMarcaInfo = findViewById(R.id.tvMarcaInfo);
        tvRecepcionActivaTitle = findViewById(R.id.tvRecepcionActivaTitle);
        tvRecepcionActiva = findViewById(R.id.tvRecepcionActiva);
        tvLabelNor = findViewById(R.id.tvLabelNor);
        tvNor = findViewById(R.id.tvNor);
        tvLabelKeytag = findViewById(R.id.tvLabelKeytag);
        tvKeytag = findViewById(R.id.tvKeytag);

        tvClienteTipoTitle = findViewById(R.id.tvClienteTipoTitle);
        tvClienteTipo = findViewById(R.id.tvClienteTipo);
        tvClienteNombre = findViewById(R.id.tvClienteNombre);
        tvClientePoblacion = findViewById(R.id.tvClientePoblacion);
        tvClienteTel = findViewById(R.id.tvClienteTel);
        tvClienteDireccion = findViewById(R.id.tvClienteDireccion);
        tvClienteCPostal = findViewById(R.id.tvClienteCPostal);
        tvClienteEmail = findViewById(R.id.tvClienteEmail);
        tvClientCountry = findViewById(R.id.tvClientCountry);

        tvVehiculoMatricula = findViewById(R.id.tvVehiculoMatricula);
        tvVehiculoMarca = findViewById(R.id.tvVehiculoMarca);
        tvVehiculoModelo = findViewById(R.id.tvVehiculoModelo);
        tvVehiculoModTaller = findViewById(R.id.tvVehiculoModTaller);
        tvVehiculoColor = findViewById(R.id.tvVehiculoColor);
        tvVehiculoKms = findViewById(R.id.tvVehiculoKms);
        tvVehiculoBastidor = findViewById(R.id.tvVehiculoBastidor);
        tvVehiculoNivelComb = findViewById(R.id.tvVehiculoNivelComb);

        tvFechaTitle = findViewById(R.id.tvFechaTitle);
        tvFechaEntregaTitle = findViewById(R.id.tvFechaEntregaTitle);
        tvFecha = findViewById(R.id.tvFecha);
        tvFechaHoraEntrega = findViewById(R.id.tvFechaHoraEntrega);
        tvInvierno = findViewById(R.id.tvInvierno);
        vehicle4 = findViewById(R.id.vehicle4);
        llItv = findViewById(R.id.llItv);
        llTachograph_date = findViewById(R.id.llTachograph_date);
        tvItvTitle = findViewById(R.id.tvItvTitle);
        tvItv = findViewById(R.id.tvItv);
        tvTachograph_dateTitle = findViewById(R.id.tvTachograph_dateTitle);
        tvTachograph_date = findViewById(R.id.tvTachograph_date);

        tvNivelesTitle = findViewById(R.id.tvNivelesTitle);
        tvAceiteTitle = findViewById(R.id.tvAceiteTitle);
        tvAceite = findViewById(R.id.tvAceite);
        tvRefrigeranteTitle = findViewById(R.id.tvRefrigeranteTitle);
        tvRefrigerante = findViewById(R.id.tvRefrigerante);
        tvLimpiasTitle = findViewById(R.id.tvLimpiasTitle);
        tvLimpias = findViewById(R.id.tvLimpias);
        tvBateriaTitle = findViewById(R.id.tvBateriaTitle);
        tvBateria = findViewById(R.id.tvBateria);

        tvBrakesTitle = findViewById(R.id.tvBrakesTitle);
        tvSteeringWheelTitle = findViewById(R.id.tvSteeringWheelTitle);
        tvBrakes = findViewById(R.id.tvBrakes);
        tvSteeringWheel = findViewById(R.id.tvSteeringWheel);
        tvSecFuel = findViewById(R.id.tvSecFuel);

        tvClienteNombreTitle = findViewById(R.id.tvClienteNombreTitle);
        tvClientePoblacionTitle = findViewById(R.id.tvClientePoblacionTitle);
        tvClienteTelTitle = findViewById(R.id.tvClienteTelTitle);
        tvClienteDireccionTitle = findViewById(R.id.tvClienteDireccionTitle);
        tvClienteCPostalTitle = findViewById(R.id.tvClienteCPostalTitle);
        tvClienteEmailTitle = findViewById(R.id.tvClienteEmailTitle);
        tvClientCountryTitle = findViewById(R.id.tvClientCountryTitle);

        tvVehiculoMatriculaTitle = findViewById(R.id.tvVehiculoMatriculaTitle);
        tvVehiculoMarcaTitle = findViewById(R.id.tvVehiculoMarcaTitle);
        tvVehiculoModeloTitle = findViewById(R.id.tvVehiculoModeloTitle);
        tvVehiculoBastidorTitle = findViewById(R.id.tvVehiculoBastidorTitle);
        tvVehiculoColorTitle = findViewById(R.id.tvVehiculoColorTitle);
        tvVehiculoModTallerTitle = findViewById(R.id.tvVehiculoModTallerTitle);
        tvVehiculoNivelCombTitle = findViewById(R.id.tvVehiculoNivelCombTitle);

        vAdblue = findViewById(R.id.vAdblue);
        llAdblue = findViewById(R.id.llAdblue);
        tvAdblueTitle = findViewById(R.id.tvAdblueTitle);
        tvAdblue = findViewById(R.id.tvAdblue);

        vRunningHours = findViewById(R.id.vRunningHours);
        llRunningHours = findViewById(R.id.llRunningHours);
        tvRunningHoursLabel = findViewById(R.id.tvRunningHoursLabel);
        tvRunningHours = findViewById(R.id.tvRunningHours);

        tvFleetTitle = findViewById(R.id.tvFleetTitle);
        tvFleet = findViewById(R.id.tvFleet);

        ivDesperfectos = findViewById(R.id.ivDesperfectos);

        lipvs = findViewById(R.id.lipvs);
        lofertasTitle = findViewById(R.id.lofertasTitle);
        lofertas = findViewById(R.id.lofertas);
        lkitsTitle = findViewById(R.id.lkitsTitle);
        lkits = findViewById(R.id.lkits);
        lkitsRechazadosTitle = findViewById(R.id.lkitsRechazadosTitle);
        lkitsrechazados = findViewById(R.id.lkitsrechazados);
        lkitsAplazadosTitle = findViewById(R.id.lkitsAplazadosTitle);
        lkitsaplazados = findViewById(R.id.lkitsaplazados);
        lcampanasTitle = findViewById(R.id.lcampanasTitle);
        lcampanas = findViewById(R.id.lcampanas);

        lPhotosContainer = findViewById(R.id.lPhotosContainer);

        lipvsTitle = findViewById(R.id.lipvsTitle);

        tvFechaAvisoLabel = findViewById(R.id.tvFechaAvisoLabel);
        tvInviernoLabel = findViewById(R.id.tvInviernoLabel);
        tvFechaAviso = findViewById(R.id.tvFechaAviso);

        tvReceptorTitle = findViewById(R.id.tvReceptorTitle);
        tvReceptor = findViewById(R.id.tvReceptor);
        tvSucio = findViewById(R.id.tvSucio);
        tvVehiculoKmsTitle = findViewById(R.id.tvVehiculoKmsTitle);

        ivReceptor = findViewById(R.id.ivReceptor);
        btnaceptar = findViewById(R.id.btnaceptar);
        ivFirmaCliente = findViewById(R.id.ivFirmaCliente);
        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);

        tvServiceAdvisorTitle = findViewById(R.id.tvServiceAdvisorTitle);
        tvServiceAdvisorMailTitle = findViewById(R.id.tvServiceAdvisorMailTitle);
        tvServiceAdvisor = findViewById(R.id.tvServiceAdvisor);
        tvServiceAdvisorMail = findViewById(R.id.tvServiceAdvisorMail);

        tvClienteFirmaNameTitle = findViewById(R.id.tvClienteFirmaNameTitle);
        tvClienteFirmaName = findViewById(R.id.tvClienteFirmaName);
        tvClienteFirmaIdTitle = findViewById(R.id.tvClienteFirmaIdTitle);
        tvClienteFirmaId = findViewById(R.id.tvClienteFirmaId);

        llTextoLegalContainer = findViewById(R.id.llTextoLegalContainer);

        tvVehiculoCodigoMotorTitle = findViewById(R.id.tvVehiculoCodigoMotorTitle);
        tvVehiculoCodigoMotor = findViewById(R.id.tvVehiculoCodigoMotor);

        tvModelYearTitle = findViewById(R.id.tvModelYearTitle);
        tvModelYear = findViewById(R.id.tvModelYear);

        tvVehiculoFechaMatriculacionTitle = findViewById(R.id.tvVehiculoFechaMatriculacionTitle);
        tvVehiculoFechaMatriculacion= findViewById(R.id.tvVehiculoFechaMatriculacion);

        tvFirmaTitle = findViewById(R.id.tvFirmaTitle);

        llfirmesContainer = findViewById(R.id.llfirmesContainer);

        tvTotalSinIVALabel = findViewById(R.id.tvTotalSinIVALabel);
        tvTotalSinIVA = findViewById(R.id.tvTotalSinIVA);

        tvTotalOfertasLabel = findViewById(R.id.tvTotalOfertasLabel);
        tvTotalOfertas = findViewById(R.id.tvTotalOfertas);

        tvIVALabel = findViewById(R.id.tvIVALabel);
        tvTotalIVA = findViewById(R.id.tvTotalIVA);

        tvTotalKitsLabel = findViewById(R.id.tvTotalKitsLabel);
        tvTotalKits = findViewById(R.id.tvTotalKits);

        tvTotalLabel = findViewById(R.id.tvTotalLabel);
        tvTotal = findViewById(R.id.tvTotal);

        lpresupuesto = findViewById(R.id.lpresupuesto);

        tvDimensionesLabel = findViewById(R.id.tvDimensionesLabel);
        tvDimensiones = findViewById(R.id.tvDimensiones);

        tvRearDimensionesLabel = findViewById(R.id.tvRearDimensionesLabel);
        tvRearDimensiones = findViewById(R.id.tvRearDimensiones);

        TextView tvDialogTitle = findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getResources().getString(R.string.title_delivery_preview));

        tvFechaEntregaFinalizadaTitle = findViewById(R.id.tvFechaEntregaFinalizadaTitle);
        tvFechaEntregaFinalizada = findViewById(R.id.tvFechaEntregaFinalizada);
        tvSubstitucionTitle = findViewById(R.id.tvSubstitucionTitle);
        tvSubstitucion = findViewById(R.id.tvSubstitucion);

        tvWorkshopTitle = findViewById(R.id.tvWorkshopTitle);
        tvWorkshopClosed = findViewById(R.id.tvWorkshopClosed);

        llSubstitucion = findViewById(R.id.llSubstitucion);

        llBudgetContent = findViewById(R.id.llBudgetContent);
        LinearLayout llTotalSinDescuento = findViewById(R.id.llTotalSinDescuento);
        tvTotalSDescuentoLabel = findViewById(R.id.tvTotalSDescuentoLabel);
        tvTotalSDescuento = findViewById(R.id.tvTotalSDescuento);

        LinearLayout llTotalDescuento = findViewById(R.id.llTotalDescuento);
        tvTotalDescuentoLabel = findViewById(R.id.tvTotalDescuentoLabel);
        tvTotalDescuento = findViewById(R.id.tvTotalDescuento);

        recyclerView = findViewById(R.id.recyclerView);
        llTracksContainer = findViewById(R.id.llTracksContainer);
        llTracks = findViewById(R.id.llTracks);

        tvIpvMandatory = findViewById(R.id.tvIpvMandatory);
        ivIpvMandatory = findViewById(R.id.ivIpvMandatory);

        llTotaltaxes = findViewById(R.id.llTotaltaxes);
        tvTotalTaxe = findViewById(R.id.tvTotalTaxe);
        tvTotalTaxeLabel = findViewById(R.id.tvTotalTaxeLabel);

        // The label and visibility of the signer's ID depend on the country. Paraguay and Panama
        // relabel the title, Great Britain hides both the title and the value, and every other
        // country keeps the layout's own text.
        if ((Globals.isParaguay() || Globals.isPanama()))
        {
            tvClienteFirmaIdTitle.setText("RUC");
        }
        else if (Globals.isGb())
        {
            tvClienteFirmaIdTitle.setVisibility(View.GONE);
            tvClienteFirmaId.setVisibility(View.GONE);
        }

        // The budget block always starts hidden here, whichever layout was inflated.
        llBudgetContent.setVisibility(View.GONE);

        TextView tvDesp2 = findViewById(R.id.tvDesp2);

        // This view is looked up with a null check because it may not exist in the inflated
        // layout.
        if (tvDesp2 != null)
            tvDesp2.setText(getResources().getString(R.string.title_aranazo_superficial_abr));

        ImageView ivRodona = findViewById(R.id.ivRodona);
        ImageView ivQuadrat = findViewById(R.id.ivQuadrat);
        ImageView ivTriangle = findViewById(R.id.ivTriangle);

        // mostrar_cuadro is always true in this method, so the three damage legend icons are
        // always enabled. They get the desperfectos colour and the fixed blue as their two
        // colours.
        Theme.setImageViewEnabled(this, ivRodona, mostrar_cuadro, getResources().getColor(R.color.desperfectos), Color.parseColor("#0047ba"));
        Theme.setImageViewEnabled(this, ivQuadrat, mostrar_cuadro, getResources().getColor(R.color.desperfectos), Color.parseColor("#0047ba"));
        Theme.setImageViewEnabled(this, ivTriangle, mostrar_cuadro, getResources().getColor(R.color.desperfectos), Color.parseColor("#0047ba"));

        Globals.init(this);

        density = Utils.getDisplayDensity(this);

        // The tag is read from the inflated layout resource. Only the sw600dp value changes
        // layout, to 2; any other tag leaves the current value as it is.
        if (svMain.getTag().toString().equals("sw600dp"))
        {
            layout = 2;
        }

        btnfirma = findViewById(R.id.btnfirma);
        btnfirma.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // bFirmaShown is set before anything is launched, so repeated taps cannot open a
                // second signature screen. Nothing happens until checkAcceptanceData passes.
                if (!bFirmaShown && checkAcceptanceData())
                {
                    bFirmaShown = true;

                    if (hasSignatureActivity() == true)
                    {
                        // The legal texts step is taken only when there is at least one legal text
                        // and acceptance_contact_method is 0. An empty list or any other method
                        // goes straight to the older signature screen.
                        if (textoslegales.size() > 0 && acceptance_contact_method == 0)
                        {
                            showLegalTexts();
                        }
                        else
                        {
                            showOldSignature();
                        }
                    }
                    else
                    {
                        // Without a signature activity, tapping goes to the client data change
                        // check instead of a signature screen.
                        checkClientDataHasChanged();
                    }
                }
            }
        });

        Theme.setImageViewEnabled(this, btnfirma, mostrar_cuadro);

        btnWorkshop = findViewById(R.id.btnWorkshop);
        tvWorkshop = findViewById(R.id.tvWorkshop);

        // The workshop button and its label show only when the workshop list is non-null and
        // non-empty and finalizada is false. Otherwise both are removed from the layout with GONE.
        if (Globals.getvWorkShops() != null && Globals.getvWorkShops().size() > 0 && !finalizada)
        {
            btnWorkshop.setVisibility(View.VISIBLE);
            btnWorkshop.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    getWorkshops();
                }
            });

            tvWorkshop.setVisibility(View.VISIBLE);
        }
        else
        {
            btnWorkshop.setVisibility(View.GONE);
            tvWorkshop.setVisibility(View.GONE);
        }

        btnBill = findViewById(R.id.btnBill);
        btnBill.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The bill action always goes through the storage permission check first.
                storagePermissionCheck();
            }
        });

        Theme.setImageViewEnabled(this, btnBill, mostrar_cuadro);

        btnPrint = findViewById(R.id.btnPrint);
        Theme.setImageViewEnabled(this, btnPrint, mostrar_cuadro);
        btnPrint.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // bPrintShown works the same way as bFirmaShown and blocks a second print screen
                // while one is pending.
                if (!bPrintShown)
                {
                    bPrintShown = true;

                    Intent print_intent = new Intent(DeliveryPreview.this, Print.class);

                    Bundle extras = new Bundle();
                    extras.putLong("id", Long.valueOf(ID_RA_RECEPCION));
                    extras.putParcelable("print_config", printConfig);
                    print_intent.putExtras(extras);

                    // CODE_PRINT is the request code the print result comes back under.
                    startActivityForResult(print_intent, Globals.CODE_PRINT);
                }
            }
        });

        btnaceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Accept and the dialog close button both end in closeReport, so the screen closes
                // the same way from either.
                closeReport();
            }
        });

        Theme.setImageViewEnabled(this, btnaceptar, mostrar_cuadro);

        btnCloseDialog.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                closeReport();
            }
        });

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        // The close icon uses the text colour in both states so it stays readable on the brand
        // colour background set just above.
        Theme.setImageViewEnabled(this, btnCloseDialog, mostrar_cuadro, Theme.getTextColor(), Theme.getTextColor());

        btnWorkshop.setBackgroundColor(Theme.getSecondaryColor());

        chkSubstitucion = findViewById(R.id.chkSubstitucion);
        chkTextoLegalAceptado = findViewById(R.id.chkTextoLegalAceptado);

        tvAgreementNumberTitleDl = findViewById(R.id.tvAgreementNumberTitleDl);
        tvAgreementNumberDl = findViewById(R.id.tvAgreementNumberDl);

        btnAcceptance = findViewById(R.id.btnAcceptance);
        btnAcceptance.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // bAcceptanceShown blocks a second acceptance screen. Nothing in this method sets
                // it back to false.
                if (!bAcceptanceShown)
                {
                    bAcceptanceShown = true;

                    // The extras carry the IDs, client contact data, contact method and client
                    // type that were loaded for this delivery, so they reflect the values held at
                    // tap time.
                    Intent delivery_intent = new Intent(DeliveryPreview.this, DeliveryAcceptance.class);
                    Bundle extras = new Bundle();
                    extras.putLong("id", delivery.getId());
                    extras.putLong("client_id", owner_id);
                    extras.putLong("vehicle_id", vehicle_id);
                    extras.putLong("owner_id", owner_id);
                    extras.putLong("vehicle_client_id", vehicle_client_id);
                    extras.putString("client_name", sNombreClient);
                    extras.putString("client_mail", sMailClient);
                    extras.putString("client_vat_number", sCifClient);
                    extras.putString("client_vat_number", sCifClient);
                    extras.putString("client_mobile", client_signature_mobile);
                    extras.putShort("acceptance_contact_method", acceptance_contact_method);
                    extras.putShort("client_type", client_type);
                    delivery_intent.putExtras(extras);

                    // The acceptance result comes back under request code CODE_DELIVERY_ACCEPTANCE.
                    startActivityForResult(delivery_intent, Globals.CODE_DELIVERY_ACCEPTANCE);
                }
            }
        });

        // getBundle runs before the info handler is built, because the handler's id is read from
        // delivery on the next lines.
        getBundle();

        loadColors();
        handlerGetDeliveryInfo = new SyncHandlerGetDeliveryInfo(this, this);
        handlerGetDeliveryInfo.setId(delivery.getId());
        // The request starts with this activity as its delegate, and loading is called only after
        // it has been started.
        handlerGetDeliveryInfo.start();

        loading();
    }

    /**
     * Reads the intent extras. Both the extras bundle and the delivery parcel must be present,
     * since both are dereferenced without a check.
     */
    private void getBundle() {
        Bundle extras = this.getIntent().getExtras();

        delivery = extras.getParcelable("delivery");

        // motivos keeps its empty list unless the extra is an ArrayList. The cast does not check
        // the element type.
        Serializable motivosSerializable = extras.getSerializable("rejection_reasons");
        if (motivosSerializable != null && motivosSerializable instanceof ArrayList<?>)
            motivos = (ArrayList<MotivoRechazo>) motivosSerializable;
        bCanClose = extras.getBoolean("can_close");

        // Only the first unmet checklist requirement is shown, checked in this order: general,
        // photo, description. A requirement counts as unmet only when its extra is present and
        // false; a missing extra shows nothing. These views are changed here, so they must be
        // bound before getBundle runs.
        if (this.getIntent().hasExtra("mandatory_checklists_answered") && !extras.getBoolean("mandatory_checklists_answered")) {
            tvIpvMandatory.setVisibility(View.VISIBLE);
            ivIpvMandatory.setVisibility(View.VISIBLE);
            ivIpvMandatory.setColorFilter(getResources().getColor(R.color.warning_orange));
        } else if (this.getIntent().hasExtra("mandatory_checklists_photo_answered") && !extras.getBoolean("mandatory_checklists_photo_answered")) {
            tvIpvMandatory.setVisibility(View.VISIBLE);
            ivIpvMandatory.setVisibility(View.VISIBLE);
            tvIpvMandatory.setText(getString(R.string.titulo_avisos_checklist_photo_info));
            ivIpvMandatory.setColorFilter(getResources().getColor(R.color.warning_orange));
        } else if (this.getIntent().hasExtra("mandatory_checklists_description_answered") && !extras.getBoolean("mandatory_checklists_description_answered")) {
            tvIpvMandatory.setVisibility(View.VISIBLE);
            ivIpvMandatory.setVisibility(View.VISIBLE);
            tvIpvMandatory.setText(getString(R.string.titulo_avisos_checklist_description_info));
            ivIpvMandatory.setColorFilter(getResources().getColor(R.color.warning_orange));
        }

        // Missing extras leave subdivision_id at 0, code at null and bFromTA at false.
        if (this.getIntent().hasExtra("subdivision_id"))
            subdivision_id = extras.getLong("subdivision_id");

        if (this.getIntent().hasExtra("code"))
            code = extras.getString("code");

        if (this.getIntent().hasExtra("from_ta"))
            bFromTA = extras.getBoolean("from_ta");

        boolean hideClientSignatureOptions = false;
        if (this.getIntent().hasExtra("hideClientSignatureOptions")) {
            hideClientSignatureOptions = extras.getBoolean("hideClientSignatureOptions");
        }
        // The options layout may be absent from the inflated layout. Here it is only ever hidden,
        // never shown.
        ConstraintLayout bankConstraintLayout = findViewById(R.id.ClientSignatureOptionsLayout);
        if (bankConstraintLayout != null) {
            if (hideClientSignatureOptions) {
                bankConstraintLayout.setVisibility(View.GONE);
            }
        }

        // Initial value from the parcel. getData later replaces it with the value from the server
        // response.
        runningHours = delivery.getRunningHours();
    }

    /**
     * Fills the preview from the server response. Must run after getBundle, because it reads
     * delivery, code, bCanClose and subdivision_id set there.
     */
    private void getData(SyncHandlerGetDeliveryInfo info) {

        // Brand colours from the vehicle are applied only when Globals has no colour set;
        // otherwise the current Theme colour is kept. Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse.
        if (Globals.getvColor(this).isEmpty()) {
            if (info.getMatricula().getBrandColor() != null && !info.getMatricula().getBrandColor().isEmpty()) {
                Theme.setBrandColor(Color.parseColor(info.getMatricula().getBrandColor()));
                brand_primary_color = Color.parseColor(info.getMatricula().getBrandColor());

                if (info.getMatricula().brand_text_color.compareTo("") != 0)
                    Theme.setTextColor(Color.parseColor(info.getMatricula().brand_text_color));

                // With no secondary colour, the primary brand colour is reused as the secondary
                // one.
                if (info.getMatricula().secondary_brand_color.compareTo("") != 0)
                    Theme.setSecondaryColor(Color.parseColor(info.getMatricula().secondary_brand_color));
                else
                    Theme.setSecondaryColor(Color.parseColor(info.getMatricula().getBrandColor()));
            }
        } else {
            brand_primary_color = Theme.getBrandColor();
        }

        // When a reception is present, its subdivision replaces the value passed in the intent.
        if (info.getReception() != null)
            subdivision_id = info.getReception().subdivision_id;

        client_id = info.getMatricula().getClientId();
        vehicle_id = info.getMatricula().getId();
        vehicle_client_id = info.getDelivery().vehicle_client_id;
        acceptance_contact_method = info.getDelivery().acceptance_contact_method;
        // finalizada becomes true when a code was passed and an acceptance contact method is set,
        // or when the delivery status is 2. code comes from the intent, so getBundle must have run
        // before this.
        if ((!code.isEmpty() && acceptance_contact_method > 0) || delivery.getStatus() == 2)
            finalizada = true;
        loadColors();

        delivery.setNextVisit(info.getDelivery().getNextVisit());
        delivery.signature_client_name = info.getDelivery().signature_client_name;
        delivery.signature_client_id = info.getDelivery().signature_client_id;

        ID_RA_RECEPCION = info.getReception().getId();
        ID_RA_REPARATION = info.getReparation().getId();

        averias = info.getActions();

        runningHours = info.getDelivery().getRunningHours();
        workshop_id = info.getReception().getWorkshopId();

        IdMarca = info.getMatricula().getBrandId();

        if (workshop_id < 0)
            tvWorkshop.setText(getWorkShopName(workshop_id));

        sCifClient = info.getCliente().getVat_number();

        client_type = info.getCliente().getType();

        tvMarcaNombre.setText(info.getReception().getNomEmp());

        // Seven lines: VAT id, address, postal code and town on one line, province, phone and web.
        // A non-empty timetable adds an eighth line.
        String tvMarcaInfoString = String.format("%s\n%s\n%s %s\n%s\n%s\n%s", info.getReception().getCifEmp(), info.getReception().getDireccioEmp(), info.getReception().getCPEmp(), info.getReception().getPoblacioEmp(),
                info.getReception().getProvinciaEmp(), info.getReception().getTelefonEmp(), info.getReception().getWebEmp());
        if (info.getReception().getCompanyTimetable() != null && info.getReception().getCompanyTimetable().length() > 0) {
            tvMarcaInfoString = tvMarcaInfoString + String.format("\n%s", info.getReception().getCompanyTimetable());
        }

        tvMarcaInfo.setText(tvMarcaInfoString);

        oficial = info.getMatricula().getOficial();

        String strFecha = info.getReception().getFecha();
        tvFecha.setText(Utils.getDateTimeFormat(strFecha, this) + " " + Utils.getTimeFromDate(strFecha));

        long importerId = info.getReception().getImporterId();
        String urlEmpresa;
        // Logo choice: with a Globals colour set, the company logo; otherwise the brand logo with
        // the importer id when oficial, else the company logo. All request width 200 and are
        // fitted into 200x100.
        if (!Globals.getvColor(this).isEmpty()) {
            urlEmpresa = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", info.getReception().getIdEmpresa(), 200, Globals.getvValidation_key());
        } else

        if (oficial)
            urlEmpresa = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=brand&id=%d&width=%d&validation_key=%s&importador=%d", info.getMatricula().getBrandId(), 200, Globals.getvValidation_key(), importerId);
        else
            urlEmpresa = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", info.getReception().getIdEmpresa(), 200, Globals.getvValidation_key());
        Picasso.with(this).load(Utils.getImageUrlEncode(urlEmpresa)).resize(200, 100).centerInside().into(ivEmpresaLogo);

        ivMarcaLogo.setVisibility(View.GONE);

        // Each label gets a colon appended to its current text, so every call adds another one.
        // Running getData twice on the same views gives "Label::".
        tvLabelNor.setText(tvLabelNor.getText().toString() + ":");
        tvLabelKeytag.setText(tvLabelKeytag.getText().toString() + ":");

        tvRecepcionActivaTitle.setText(tvRecepcionActivaTitle.getText().toString() + ":");
        // A reception id of "0" is shown as "-".
        if (info.getReception().getId().compareTo("0") == 0) {
            tvRecepcionActiva.setText("-");
        } else {
            tvRecepcionActiva.setText(info.getReception().getId());
        }
        tvClienteTipoTitle.setText(tvClienteTipoTitle.getText() + ":");
        tvClienteTipo.setText(info.getReception().getTipoHoja());
        sNombreClient = info.getReception().getClient();

        tvClienteNombre.setText(sNombreClient);
        tvClientePoblacion.setText(info.getCliente().getCity());

        String sPhone = info.getCliente().getTelephone();
        String sMobile = info.getCliente().getMobile();

        String separators;
        // " / " is used only when both numbers are non-empty, e.g. "912345678 / 600123456".
        if (sPhone != null && sPhone.length() > 0 && sMobile != null && sMobile.length() > 0)
            separators = " / ";
        else
            separators = "";

        tvClienteTel.setText(String.format("%s%s%s", sPhone, separators, sMobile));
        tvClienteDireccion.setText(info.getCliente().getdireccion() + "  " + info.getCliente().getaddress_extension());
        tvClienteCPostal.setText(info.getCliente().getCodigoPostal());

        sMailClient = info.getCliente().getMail();
        client_signature_mobile = this.sMobile = info.getCliente().getMobile();

        // The email is lowercased before it is shown and stored; null stays null.
        if (sMailClient != null)
            sMailClient = sMailClient.toLowerCase();
        tvClienteEmail.setText(sMailClient);
        tvClientCountry.setText(info.getCliente().getCountry());

        tvVehiculoMatricula.setText(info.getReception().getMatricula());
        tvVehiculoMarca.setText(info.getReception().getBrand());
        tvVehiculoModelo.setText(info.getReception().getModel());
        tvVehiculoModTaller.setText(info.getMatricula().getTechnicalModel());
        String vCOlor = info.getMatricula().getColor();

        if (vCOlor != null)
            tvVehiculoColor.setText(vCOlor.toLowerCase());

        // Kilometres are shown only above zero; zero or less leaves the field empty.
        if (info.getReparation().getKm() > 0)
            tvVehiculoKms.setText(Utils.getFormatedKms(this, info.getReparation().getKm().toString()));
        else
            tvVehiculoKms.setText("");

        String kmsUnit = getResources().getString(R.string.Kms);

        if (Globals.getvUnitsSystem(this) > 0) {
            kmsUnit = getResources().getString(R.string.miles);
        }

        // The unit title is set before the colon is appended further down, so it reads "miles:" or
        // the Kms equivalent.
        tvVehiculoKmsTitle.setText(kmsUnit);
        tvVehiculoBastidor.setText(info.getMatricula().getVin());

        tvVehiculoCodigoMotorTitle.setText(tvVehiculoCodigoMotorTitle.getText().toString() + ":");
        tvVehiculoCodigoMotor.setText(info.getMatricula().getMotorCode());

        tvModelYearTitle.setText(tvModelYearTitle.getText().toString() + ":");
        if (info.getMatricula().getModelYear() > 0) {
            tvModelYear.setText(String.format("%d", info.getMatricula().getModelYear()));
        }
        tvVehiculoFechaMatriculacionTitle.setText(tvVehiculoFechaMatriculacionTitle.getText().toString() + ":");
        tvVehiculoFechaMatriculacion.setText(Utils.getDateTimeFormat(Utils.geDateTimeFromString(info.getMatricula().getPlateDate()), this));

        tvFleetTitle.setText(tvFleetTitle.getText().toString() + ":");

        LinearLayout llfleet = findViewById(R.id.llfleet);
        if (llfleet != null)
            llfleet.setVisibility(View.GONE);

        // The fleet row is shown only where IsVGF holds for the delivery's branch. A fleet value
        // of 1 reads as yes.
        if (CheckDealerType.Companion.IsVGF(this, delivery.getBranch_Id())) {
            if (info.getMatricula().getFleet() == 1)
                tvFleet.setText(getResources().getString(R.string.si));
            else
                tvFleet.setText(getResources().getString(R.string.no));
            // Upper-cases the first letter and lower-cases the rest, e.g. "SI" becomes "Si". The
            // resource string must not be empty, or substring throws.
            tvFleet.setText(tvFleet.getText().toString().substring(0, 1).toUpperCase() + tvFleet.getText().toString().substring(1).toLowerCase());

            tvFleetTitle.setVisibility(View.VISIBLE);
            tvFleet.setVisibility(View.VISIBLE);
        } else {
            tvFleetTitle.setVisibility(View.GONE);
            tvFleet.setVisibility(View.GONE);
        }

        tvServiceAdvisorTitle.setText(tvServiceAdvisorTitle.getText().toString() + ":");
        tvServiceAdvisor.setText(Globals.getvUserNombreCompleto());
        tvServiceAdvisorMailTitle.setText(tvServiceAdvisorMailTitle.getText().toString() + ":");

        tvServiceAdvisorMail.setText(Globals.getvUserMail());

        tvClienteNombreTitle.setText(tvClienteNombreTitle.getText() + ":");
        tvClientePoblacionTitle.setText(tvClientePoblacionTitle.getText() + ":");
        tvClienteTelTitle.setText(tvClienteTelTitle.getText() + ":");
        tvClienteDireccionTitle.setText(tvClienteDireccionTitle.getText() + ":");
        tvClienteCPostalTitle.setText(tvClienteCPostalTitle.getText() + ":");
        tvClienteEmailTitle.setText(tvClienteEmailTitle.getText() + ":");
        tvClientCountryTitle.setText(tvClientCountryTitle.getText() + ":");
        tvVehiculoMatriculaTitle.setText(tvVehiculoMatriculaTitle.getText() + ":");
        tvVehiculoMarcaTitle.setText(tvVehiculoMarcaTitle.getText() + ":");
        tvVehiculoModeloTitle.setText(tvVehiculoModeloTitle.getText() + ":");
        tvVehiculoBastidorTitle.setText(tvVehiculoBastidorTitle.getText() + ":");
        tvVehiculoColorTitle.setText(tvVehiculoColorTitle.getText() + ":");

        tvVehiculoModTallerTitle.setText(tvVehiculoModTallerTitle.getText() + ":");

        tvVehiculoKmsTitle.setText(tvVehiculoKmsTitle.getText() + ":");
        tvVehiculoNivelCombTitle.setText(tvVehiculoNivelCombTitle.getText() + ":");

        String tituloNiveles;

        tituloNiveles = getResources().getString(R.string.title_report_levels);

        tvNivelesTitle.setText(tituloNiveles);

        tvAceiteTitle.setText(tvAceiteTitle.getText() + ":");
        tvRefrigeranteTitle.setText(tvRefrigeranteTitle.getText() + ":");
        tvLimpiasTitle.setText(tvLimpiasTitle.getText() + ":");
        tvBateriaTitle.setText(tvBateriaTitle.getText() + ":");
        tvBrakesTitle.setText(tvBrakesTitle.getText() + ":");
        tvSteeringWheelTitle.setText(tvSteeringWheelTitle.getText() + ":");
        tvAdblueTitle.setText(tvAdblueTitle.getText() + ":");
        tvRunningHoursLabel.setText(tvRunningHoursLabel.getText() + ":");

        // Fuel shows " -/8" when null or exactly -1.0. Any exception while reading or formatting
        // falls back to an empty double format.
        try {
            Double d = info.getReparation().getFuel();
            if (d != null && d != -1.0) {
                tvVehiculoNivelComb.setText(getLevelDisplayValue(d));
            } else {
                tvVehiculoNivelComb.setText(" -/8");
            }
        } catch (Exception ex) {
            tvVehiculoNivelComb.setText(Utils.getDoubleFormat(""));
        }

        // Each level prefers the reparation value and falls back to the reception value. When both
        // are null, the field keeps its previous value.
        if (info.getReparation().getSteeringWheel() != null)
            steering_wheel = info.getReparation().getSteeringWheel();
        else if (info.getReception().getSteeringWheel() != null)
            steering_wheel = info.getReception().getSteeringWheel();

        if (info.getReparation().getAdblue() != null)
            adblue = info.getReparation().getAdblue();
        else if (info.getReception().getAdblue() != null)
            adblue = info.getReception().getAdblue();

        if (info.getReparation().getOil() != null)
            aceite = info.getReparation().getOil();
        else if (info.getReception().getAceite() != null)
            aceite = info.getReception().getAceite();

        if (info.getReparation().getCoolant() != null)
            refrigerante = info.getReparation().getCoolant();
        else if (info.getReception().getRefrigerante() != null)
            refrigerante = info.getReception().getRefrigerante();


        if (info.getReparation().getWindscreen_washer() != null)
            limpias = info.getReparation().getWindscreen_washer();
        else if (info.getReception().getLimpias() != null)
            limpias = info.getReception().getLimpias();

        if (info.getReparation().getBattery() != null)
            bateria = info.getReparation().getBattery();
        else if (info.getReception().getBateria() != null)
            bateria = info.getReception().getBateria();


        if (info.getReparation().getBrakeFluid() != null)
            brakes = info.getReparation().getBrakeFluid();
        else if (info.getReception().getBrakeFluid() != null)
            brakes = info.getReception().getBrakeFluid();

        if (info.getReparation().getSecFuel() != null)
            sec_fuel = info.getReparation().getSecFuel();
        else if (info.getReception().getSecFuel() != null)
            sec_fuel = info.getReception().getSecFuel();

        // A null or negative level is shown as the placeholder " -/8".
        if (aceite != null && aceite >= 0)
            tvAceite.setText(getLevelDisplayValue(aceite));
        else
            tvAceite.setText(" -/8");
        if (refrigerante != null && refrigerante >= 0)
            tvRefrigerante.setText(getLevelDisplayValue(refrigerante));
        else
            tvRefrigerante.setText(" -/8");
        if (limpias != null && limpias >= 0)
            tvLimpias.setText(getLevelDisplayValue(limpias));
        else
            tvLimpias.setText(" -/8");

        code_motor_type = info.getReception().getCode_motor_type();

        // For electric motors the fuel row is relabelled as battery, and the separate battery row
        // and its separator are hidden. This replaces the title that already had a colon, so the
        // colon is added again here.
        if (Utils.IsVehicleElectric(code_motor_type)) {
            tvVehiculoNivelCombTitle.setText(getString(R.string.title_bateria) + ":");
            LinearLayout lyBateria = findViewById(R.id.lyBateria);
            lyBateria.setVisibility(View.GONE);
            View lyBateriasep = findViewById(R.id.vlyBateria);
            lyBateriasep.setVisibility(View.GONE);
        }

        if (bateria != null && bateria >= 0)
            tvBateria.setText(getLevelDisplayValue(bateria));
        else
            tvBateria.setText(" -/8");
        if (brakes != null && brakes >= 0)
            tvBrakes.setText(getLevelDisplayValue(brakes));
        else
            tvBrakes.setText(" -/8");
        if (steering_wheel != null && steering_wheel >= 0)
            tvSteeringWheel.setText(getLevelDisplayValue(steering_wheel));
        else
            tvSteeringWheel.setText(" -/8");
        // The AdBlue row and its separator are shown only for a non-null, non-negative level.
        if (adblue != null && adblue >= 0) {
            tvAdblue.setText(getLevelDisplayValue(adblue));
            vAdblue.setVisibility(View.VISIBLE);
            llAdblue.setVisibility(View.VISIBLE);
            tvAdblue.setText(getLevelDisplayValue(adblue));
        } else {
            vAdblue.setVisibility(View.GONE);
            llAdblue.setVisibility(View.GONE);
        }
        // The running hours row appears only for a value above zero. runningHours is a Double
        // unboxed here, so it must not be null.
        if (runningHours > 0) {
            vRunningHours.setVisibility(View.VISIBLE);
            llRunningHours.setVisibility(View.VISIBLE);
            String sRunningHours;
            if (runningHours == 0)
                sRunningHours = "";
            else
                sRunningHours = Utils.getLocaleDecimalFormat(runningHours, this);
            tvRunningHours.setText(sRunningHours);
        } else {
            vRunningHours.setVisibility(View.GONE);
            llRunningHours.setVisibility(View.GONE);
        }

        int vehicle_type_id = info.getMatricula().getVehicleTypeId();
        // The secondary tank level is shown only when it is enabled in Globals, the vehicle type
        // is not 2 and the motor is not electric. A negative level shows " -/8".
        if (Globals.getvSecFuelTank() == 1 && vehicle_type_id != Globals.VEHICLE_TYPE_MOTO && !Utils.IsVehicleElectric(code_motor_type)) {
            if (sec_fuel >= 0)
                tvSecFuel.setText(getLevelDisplayValue(sec_fuel));
            else
                tvSecFuel.setText(" -/8");
        } else {
            tvSecFuel.setVisibility(View.GONE);
        }

        tvFechaTitle.setText(tvFechaTitle.getText().toString() + ":");
        tvFechaEntregaTitle.setText(tvFechaEntregaTitle.getText().toString() + ":");
        tvFechaEntregaFinalizadaTitle.setText(tvFechaEntregaFinalizadaTitle.getText().toString() + ":");
        tvSubstitucionTitle.setText(tvSubstitucionTitle.getText().toString() + ":");

        info.getMatricula().getSpareTyre();

        int iInvierno = info.getReception().getInvierno();
        // Values 1 to 3 show winter, sand or mud only when the matching Globals option is 1. Value
        // 4 always shows all seasons. Any other positive value keeps the row visible with its
        // layout text. Zero or less hides both views.
        if (iInvierno > 0) {

            tvInviernoLabel.setText(String.format("%s%s", getResources().getString(R.string.title_report_tyres_special), ":"));

            if (Globals.getvTyresWinter() == 1 && iInvierno == 1)
                tvInvierno.setText(getString(R.string.title_report_tyres_winter));
            else if (Globals.getvTyresSand() == 1 && iInvierno == 2)
                tvInvierno.setText(getString(R.string.title_report_tyres_sand));
            else if (Globals.getvTyresMud() == 1 && iInvierno == 3)
                tvInvierno.setText(getString(R.string.title_report_tyres_mud));
            else if (iInvierno == 4)
                tvInvierno.setText(getString(R.string.title_report_tyres_all_seasons));
        } else {
            tvInvierno.setVisibility(View.GONE);
            tvInviernoLabel.setVisibility(View.GONE);
        }

        tvDimensionesLabel = findViewById(R.id.tvDimensionesLabel);
        tvDimensionesLabel.setText(tvDimensionesLabel.getText().toString() + ":");

        tvRearDimensionesLabel = findViewById(R.id.tvRearDimensionesLabel);
        tvRearDimensionesLabel.setText(tvRearDimensionesLabel.getText().toString() + ":");

        int tyreWidth = info.getReception().getTyreWidth();
        int tyreAspectRatio = info.getReception().getTyreAspectRatio();
        int tyreDiameter = info.getReception().getTyreDiameter();
        String tyreLoadIndex = info.getReception().getTyreLoadIndex();
        String tyreSpeedRating = info.getReception().getTyreSpeedRating();

        int rearTyreWidth = info.getReception().getRearTyreWidth();
        int rearTyreAspectRatio = info.getReception().getRearTyreAspectRatio();
        int rearTyreDiameter = info.getReception().getRearTyreDiameter();
        String rearTyreLoadIndex = info.getReception().getRearTyreLoadIndex();
        String rearTyreSpeedRating = info.getReception().getRearTyreSpeedRating();


        // Example: 205, 55, 16, "91", "V" gives "205/55 R16 91V". Load index and speed rating are
        // joined with no space between them.
        tvDimensiones.setText(String.format("%d/%d R%d %s%s", tyreWidth, tyreAspectRatio, tyreDiameter, tyreLoadIndex, tyreSpeedRating));
        tvRearDimensiones.setText(String.format("%d/%d R%d %s%s", rearTyreWidth, rearTyreAspectRatio, rearTyreDiameter, rearTyreLoadIndex, rearTyreSpeedRating));


        // The row is hidden only when width, aspect ratio and diameter are all zero. Load index
        // and speed rating are not checked.
        if (tyreWidth == 0 && tyreAspectRatio == 0 && tyreDiameter == 0) {
            tvDimensionesLabel.setVisibility(View.GONE);
            tvDimensiones.setVisibility(View.GONE);
        } else {
            tvDimensionesLabel.setVisibility(View.VISIBLE);
            tvDimensiones.setVisibility(View.VISIBLE);
        }

        if (rearTyreWidth == 0 && rearTyreAspectRatio == 0 && rearTyreDiameter == 0) {
            tvRearDimensionesLabel.setVisibility(View.GONE);
            tvRearDimensiones.setVisibility(View.GONE);
        } else {
            tvRearDimensionesLabel.setVisibility(View.VISIBLE);
            tvRearDimensiones.setVisibility(View.VISIBLE);
        }


        String fechaAviso = info.getReception().getFechaAviso();
        if (fechaAviso != null && !fechaAviso.equalsIgnoreCase("")) {
            tvFechaAvisoLabel.setVisibility(View.VISIBLE);
            tvFechaAviso.setVisibility(View.VISIBLE);
            tvFechaAvisoLabel.setText(tvFechaAvisoLabel.getText().toString() + ":");
            tvFechaAviso.setText(Utils.getDateTimeFormat(info.getReception().getFechaAviso(), this));

        } else {
            tvFechaAvisoLabel.setVisibility(View.GONE);
            tvFechaAviso.setVisibility(View.GONE);
        }

        tvReceptorTitle.setText(tvReceptorTitle.getText().toString() + ":");
        tvReceptor.setText(String.format(" %s", Globals.getvUserNombreCompleto()));

        tvClienteFirmaNameTitle.setText(tvClienteFirmaNameTitle.getText().toString() + ":");

        // A signer name stored on the delivery overrides both the client name and the VAT number
        // in the signature block. The delivery's id is taken along with the name even when that id
        // is empty.
        if (delivery.signature_client_name != null && !delivery.signature_client_name.isEmpty()) {
            tvClienteFirmaName.setText(String.format(" %s", delivery.signature_client_name));
            sNombreClient_f = delivery.signature_client_name;
            tvClienteFirmaId.setText(String.format(" %s", delivery.signature_client_id));
            sCifClient_f = delivery.signature_client_id;
        } else {
            tvClienteFirmaName.setText(String.format(" %s", sNombreClient));
            sNombreClient_f = sNombreClient;
            tvClienteFirmaId.setText(String.format(" %s", sCifClient));
            sCifClient_f = sCifClient;
        }
        tvClienteFirmaIdTitle.setText(tvClienteFirmaIdTitle.getText().toString() + ":");

        iSubstitucion = info.getReception().getSubstitucion();
        if (iSubstitucion == 1) {
            bSubstitucion = true;
        } else {
            bSubstitucion = false;
        }

        if (bSubstitucion) {
            chkSubstitucion.setImageResource(R.drawable.checkbox_checked);
            Theme.setImageViewEnabled(this, chkSubstitucion, true);
        } else {
            chkSubstitucion.setImageResource(R.drawable.checkbox);
            Theme.setImageViewEnabled(this, chkSubstitucion, true);
        }

        iClientWaiting = info.getReception().getClientWaiting();

        bClientWaiting = iClientWaiting == 1;

        // The timestamp changes on every call, so the receiver signature is never served from a
        // cache entry keyed by an earlier URL.
        String urlReceptor = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=firma_receptor&id=%s&width=%d&validation_key=%s&dt=" + System.currentTimeMillis(), Globals.getvUserID(), 350, Globals.getvValidation_key());

        Picasso.with(this).load(Utils.getImageUrlEncode(urlReceptor)).resize(325, 125).centerInside().into(ivReceptor);

        sNOR = info.getReception().getNor();

        // DMS type A3 hides the active reception row.
        if (Globals.getvDmsType().equalsIgnoreCase("A3")) {
            tvRecepcionActivaTitle.setVisibility(View.GONE);
            tvRecepcionActiva.setVisibility(View.GONE);
        }

        tvNor.setText(Utils.parseNOR(sNOR));
        tvKeytag.setText(info.getReception().getKeytag());

        tvAgreementNumberTitleDl.setVisibility(View.GONE);
        tvAgreementNumberDl.setVisibility(View.GONE);

        // The sign button is enabled only when can_close was passed as true. It is hidden outright
        // for status 2, role 8, or when opened from TA.
        if (bCanClose) {
            btnfirma.setEnabled(true);
            Theme.setImageViewEnabled(this, btnfirma, true);
        } else {
            btnfirma.setEnabled(false);
            Theme.setImageViewEnabled(this, btnfirma, false);
        }

        if (delivery.getStatus() == 2 || Globals.getvRole() == 8 || bFromTA)
            btnfirma.setVisibility(View.GONE);
        else
            btnfirma.setVisibility(View.VISIBLE);

        if (info.getDelivery().getBillURL().isEmpty() || info.getDelivery().getBillURL() == null) {
            btnBill.setVisibility(View.GONE);
        } else {
            btnBill.setVisibility(View.VISIBLE);
            bill_url = info.getDelivery().getBillURL();
        }

        btnWorkshop.setVisibility(View.GONE);

        // The agreement number is shown only when the intent carries an agreement_number extra,
        // but the value itself comes from the reception, not from that extra.
        String agreementNumber = "";
        if (this.getIntent().hasExtra("agreement_number"))
            agreementNumber = info.getReception().getAgreementNumber();

        if (agreementNumber != null && !agreementNumber.isEmpty()) {
            tvAgreementNumberTitleDl.setVisibility(View.VISIBLE);
            tvAgreementNumberDl.setVisibility(View.VISIBLE);
            tvAgreementNumberDl.setText(agreementNumber);
            tvAgreementNumberTitleDl.setText(tvAgreementNumberTitleDl.getText().toString() + ":");
        }

        if (bSubstitucion) {
            chkSubstitucion.setImageResource(R.drawable.checkbox_checked);
        } else {
            chkSubstitucion.setImageResource(R.drawable.checkbox);
        }

        Theme.setImageViewEnabled(this, chkSubstitucion, false);
        chkSubstitucion.setVisibility(View.GONE);
        llSubstitucion.setVisibility(View.GONE);

        tvFirmaTitle.setVisibility(View.GONE);
        ivFirmaCliente.setVisibility(View.GONE);
        // setPadding takes pixels, so 18 is not scaled by screen density.
        tvClienteFirmaNameTitle.setPadding(0, 18, 0, 0);
        tvClienteFirmaName.setPadding(0, 18, 0, 0);
        tvReceptorTitle.setPadding(0, 18, 0, 0);
        tvReceptor.setPadding(0, 18, 0, 0);

        // Resets the signatures container to full width and wrapped height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llfirmesContainer.setLayoutParams(params);


        tvFechaEntregaFinalizadaTitle.setVisibility(View.VISIBLE);
        tvFechaEntregaFinalizada.setVisibility(View.VISIBLE);

        if (Globals.getvReplacementVehicle() == 1) {
            tvSubstitucionTitle.setVisibility(View.VISIBLE);
            tvSubstitucion.setVisibility(View.VISIBLE);
        } else {
            tvSubstitucionTitle.setVisibility(View.GONE);
            tvSubstitucion.setVisibility(View.GONE);
        }

        if (bSubstitucion)
            tvSubstitucion.setText(getResources().getString(R.string.si));
        else
            tvSubstitucion.setText(getResources().getString(R.string.no));

        // Same capitalisation as the fleet value. The row itself is shown only when the
        // replacement vehicle option in Globals is 1.
        tvSubstitucion.setText(tvSubstitucion.getText().toString().substring(0, 1).toUpperCase() + tvSubstitucion.getText().toString().substring(1).toLowerCase());

        // The closing workshop name appears only for a positive workshop id.
        if (workshop_id > 0) {
            tvWorkshopTitle.setVisibility(View.VISIBLE);
            tvWorkshopClosed.setVisibility(View.VISIBLE);
            tvWorkshopClosed.setText(getWorkShopName(workshop_id));
        } else {
            tvWorkshopTitle.setVisibility(View.GONE);
            tvWorkshopClosed.setVisibility(View.GONE);
        }

        String strFechaEntrega = info.getReception().getFechaEntrega();

        tvFechaEntregaFinalizada.setText(Utils.getDateTimeFormat(strFechaEntrega, this) + " " + Utils.getTimeFromDate(strFechaEntrega));
        tvFechaEntregaTitle.setVisibility(View.GONE);
        tvFechaHoraEntrega.setVisibility(View.GONE);

        int iSucio = info.getReception().getSucio();

        // The dirty marker shows when either the reparation or the reception sets it to 1.
        if (info.getReparation().getDirty() == 1)
            tvSucio.setVisibility(View.VISIBLE);
        else if (iSucio == 1)
            tvSucio.setVisibility(View.VISIBLE);
        else
            tvSucio.setVisibility(View.GONE);

        Picasso.with(this).load(Utils.getImageUrlEncode(url_desperfectos)).resize(500, 500).centerInside().into(ivDesperfectos);

        // This local Long shadows the code field for the rest of the method, so the intent's code
        // is not used below. The reception id must be numeric, or Long.parseLong throws
        // NumberFormatException.
        Long code = Long.parseLong(ID_RA_RECEPCION);
        String source = "";

        // A non-zero reparation id takes precedence over the reception id, and only then is
        // &source=1 added to the wheel image request.
        if (ID_RA_REPARATION != 0) {
            code = ID_RA_REPARATION;
            source = "&source=1";
        }


        ImageView ivCarWheels = findViewById(R.id.ivCarWheels);
        // source is joined into the format string before formatting; it holds no %, so it passes
        // through unchanged. The timestamp makes every URL distinct, so an image cached under an
        // earlier URL is not reused.
        url_moto = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=ruedas&id=%s&width=%d&validation_key=%s&date=%s" + source, code, 500, Globals.getvValidation_key(), System.currentTimeMillis());
        Picasso.with(this).load(Utils.getImageUrlEncode(url_moto)).resize(500, 500).centerInside().into(ivCarWheels);

        ivDesperfectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-size viewer without editing, using CODE_VIEW_MEDIA. The wheels
                // image uses the same code, so a returned result cannot tell which image was
                // opened.
                Intent intent = new Intent(DeliveryPreview.this, AmpliarFoto.class);
                Bundle bundle = new Bundle();

                bundle.putString("url", url_desperfectos);
                bundle.putBoolean("edit", false);
                bundle.putInt("source", 0);

                intent.putExtras(bundle);

                startActivityForResult(intent, Globals.CODE_VIEW_MEDIA);

            }
        });

        ivCarWheels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryPreview.this, AmpliarFoto.class);
                Bundle bundle = new Bundle();

                bundle.putString("url", url_moto);
                bundle.putBoolean("edit", false);
                bundle.putInt("source", 0);

                intent.putExtras(bundle);

                startActivityForResult(intent, Globals.CODE_VIEW_MEDIA);

            }
        });

        // Motorbikes, bicycles and scooters hide the coolant, washer, steering and AdBlue rows
        // through their parent layouts, along with the secondary fuel level.
        if (vehicle_type_id == Globals.VEHICLE_TYPE_MOTO || vehicle_type_id == Globals.VEHICLE_TYPE_BICYCLE || vehicle_type_id == Globals.VEHICLE_TYPE_SCOOTER) {

            ((ViewGroup) tvRefrigeranteTitle.getParent()).setVisibility(View.GONE);
            ((ViewGroup) tvRefrigerante.getParent()).setVisibility(View.GONE);

            ((ViewGroup) tvLimpiasTitle.getParent()).setVisibility(View.GONE);
            ((ViewGroup) tvLimpias.getParent()).setVisibility(View.GONE);

            ((ViewGroup) tvSteeringWheel.getParent()).setVisibility(View.GONE);
            ((ViewGroup) tvAdblue.getParent()).setVisibility(View.GONE);

            tvSecFuel.setVisibility(View.GONE);

            View lyRefrigerante = findViewById(R.id.lRefrigerante);
            View lyLimpias = findViewById(R.id.lLimpias);

            lyRefrigerante.setVisibility(View.GONE);
            lyLimpias.setVisibility(View.GONE);

        }


        // These labels are replaced after the colons were appended above, so the new text carries
        // its own colon.
        if (vehicle_type_id == Globals.VEHICLE_TYPE_MOTO || vehicle_type_id == Globals.VEHICLE_TYPE_CAR || vehicle_type_id == Globals.VEHICLE_TYPE_BICYCLE || vehicle_type_id == Globals.VEHICLE_TYPE_SCOOTER) {
            tvDimensionesLabel.setText(getResources().getString(R.string.title_front_dimensions) + ":");
            tvRearDimensionesLabel.setText(getResources().getString(R.string.title_rear_dimensions) + ":");
        }

        lAveriesContainer = findViewById(R.id.lAveriesContainer);
        lAveries = findViewById(R.id.lAveries);
        lAveries.removeAllViews();
        loadAverias();


        // The tax label is chosen before the colon is appended below, because setText replaces the
        // text and would drop it. Subdivision 5 gives IGIC, 18 or 19 give IPSI, and country code
        // AD gives IGI. Anything else keeps the layout's label.
        if (subdivision_id == 5) {
            tvTotalSinIVALabel.setText(getString(R.string.title_report_total_sin_IGIC));
        } else if (subdivision_id == 18 || subdivision_id == 19) {
            tvTotalSinIVALabel.setText(getString(R.string.title_report_total_sin_IPSI));
        } else {
            if (Globals.getvCountry().toUpperCase().equals("AD")) {
                tvTotalSinIVALabel.setText(getString(R.string.title_report_total_sin_IGI));
            }
        }

        tvTotalSinIVALabel.setText(tvTotalSinIVALabel.getText() + ":");
        tvTotalOfertasLabel.setText(tvTotalOfertasLabel.getText() + ":");
        tvTotalKitsLabel.setText(tvTotalKitsLabel.getText() + ":");

        // Same mapping as the total label above, again applied before the colon is added.
        if (subdivision_id == 5) {
            tvIVALabel.setText(getString(R.string.title_report_IGIC));
        } else if (subdivision_id == 18 || subdivision_id == 19) {
            tvIVALabel.setText(getString(R.string.title_report_IPSI));
        } else {

            if (Globals.getvCountry().toUpperCase().equals("AD")) {
                tvIVALabel.setText(getString(R.string.title_report_IGI));
            }

        }

        tvIVALabel.setText(tvIVALabel.getText().toString() + ":");
        tvTotalLabel.setText(tvTotalLabel.getText() + ":");

        poll = info.getReception().getPoll();
        workfile_id = info.getReception().getWorkfileId();

        brand_id = info.getMatricula().getBrandId();
        company_id = info.getReception().getIdEmpresa();

        llTextoLegalContainer.setVisibility(View.GONE);
        chkTextoLegalAceptado.setVisibility(View.GONE);

        tvItvTitle.setText(tvItvTitle.getText() + ":");

        // The date is formatted only when it is non-empty; otherwise the field keeps its layout
        // text.
        if (!info.getReparation().getItv_date().isEmpty())
            tvItv.setText(Utils.getDateTimeFormat(Utils.geDateTimeFromString(info.getReparation().getItv_date()), this));

        tvTachograph_dateTitle.setText(tvTachograph_dateTitle.getText() + ":");
        // Trucks and buses show the tachograph date row. Other types use INVISIBLE, which keeps
        // the row's space in the layout, unlike GONE.
        if (info.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK || info.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS) {
            if (!info.getReparation().getTachograph_date().isEmpty())
                tvTachograph_date.setText(Utils.getDateTimeFormat(Utils.geDateTimeFromString(info.getReparation().getTachograph_date()), this));

            llTachograph_date.setVisibility(View.VISIBLE);
        } else
            llTachograph_date.setVisibility(View.INVISIBLE);

        // Runs after the sign button visibility above, so a pending acceptance hides both the
        // accept and sign buttons whatever was decided earlier.
        if (isAcceptancePending()) {
            btnaceptar.setVisibility(View.GONE);
            btnfirma.setVisibility(View.GONE);
            btnAcceptance.setVisibility(View.VISIBLE);
        }
        payment_method = info.getReception().payment_method;

        AddPaymentMethodInfo();

        loadClientSignatureOptionsView();

        loadClientPaymentView(info.workfile_pending_payment);

        getLegalTexts(false, false);
        loadComments();
    }

   private void loadComments() {
      // This activity is both the context and the delegate that receives the result. workfile_id
      // has to be set before start().
      handlerGetWorkfileComment = new SyncHandlerGetWorkfileComment(this, this);
      handlerGetWorkfileComment.workfile_id = this.workfile_id;
      handlerGetWorkfileComment.start();
   }

   private void showComments() {
      LinearLayout lComentariosContainer = findViewById(R.id.lComentariosContainer);
      LinearLayout lComentarios = (LinearLayout) findViewById(R.id.lComentarios);
      TextView tvComentarios = findViewById(R.id.tvComentarios);

      // sComentarios must be non-null. Each call appends another TextView, and earlier ones are
      // not removed here.
      if (!sComentarios.isEmpty()) {
         lComentariosContainer.setVisibility(View.VISIBLE);
         tvComentarios.setText(getResources().getString(R.string.Comentarios));
         TextView tvField = new TextView(this);
         // Server line breaks arrive as "<br>" and are shown as plain newlines.
         tvField.setText(sComentarios.replace("<br>", "\n"));
         tvField.setTextColor(Color.BLACK);
         tvField.setGravity(Gravity.LEFT);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         params.setMargins(0, 0, 0, 0);
         tvField.setLayoutParams(params);
         lComentarios.addView(tvField, params);
      } else {
         lComentariosContainer.setVisibility(View.GONE);
      }
   }

   private void loadClientPaymentView(double importe) {
      btnPayment = findViewById(R.id.btnPayment);
      ClientPaymentGroup = findViewById(R.id.ClientPaymentGroup);
      ClientPaymentSMSGroup = findViewById(R.id.ClientPaymentSMSGroup);
      ClientPaymentMailGroup = findViewById(R.id.ClientPaymentMailGroup);
      boolean bShowMail = !sMailClient.isEmpty();
      boolean bShowSMS = !sMobile.isEmpty();

      // The payment group is hidden when the file is finished, there is no payment provider, the
      // amount is 0, the role is 8, the screen was opened from TA, or the client has neither email
      // nor mobile. sMailClient and sMobile must be non-null.
      if (finalizada || Globals.getvPaymentProvider(this) == 0 || importe == 0 || Globals.getvRole() == 8 || bFromTA || !(bShowMail || bShowSMS)) {
         ClientPaymentGroup.setVisibility(View.GONE);
      } else {
         ClientPaymentGroup.setVisibility(View.VISIBLE);
         // SMS also needs getvSMS() to be non-zero. Mail needs only a client email.
         if (Globals.getvSMS() != 0 && bShowSMS) {
            ClientPaymentSMSGroup.setVisibility(View.VISIBLE);
         } else {
            ClientPaymentSMSGroup.setVisibility(View.GONE);
         }
         if (!bShowMail) {
            ClientPaymentMailGroup.setVisibility(View.GONE);
         } else {
            ClientPaymentMailGroup.setVisibility(View.VISIBLE);
         }
      }

      // This runs even when the group is hidden, so the listeners are always attached.
      loadPaymentChecks();
   }


   private void loadPaymentChecks() {
      btnPayment.setVisibility(View.GONE);
      chkPaymentMail = findViewById(R.id.chkPaymentMail);
      chkPaymentSMS = findViewById(R.id.chkPaymentSMS);
      Theme.setImageViewEnabled(this, chkPaymentMail, true);
      Theme.setImageViewEnabled(this, chkPaymentSMS, true);
      chkPaymentMail.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            checkClientPayment((short) 1);
         }
      });
      chkPaymentSMS.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            checkClientPayment((short) 2);
         }
      });
   }

   // 1 = mail, 2 = SMS; choosing the selected option again clears it
   private void checkClientPayment(short payment) {
      if (this.doPayment == payment)
         this.doPayment = 0;
      else
         this.doPayment = payment;

      // Any value other than 1 or 2, including 0, leaves both boxes unchecked.
      if (Short.compare(this.doPayment, (short) 1) == 0) {
         chkPaymentMail.setImageResource(R.drawable.checkbox_checked);
         chkPaymentSMS.setImageResource(R.drawable.checkbox);
      } else {
         if (Short.compare(this.doPayment, (short) 2) == 0) {
            chkPaymentMail.setImageResource(R.drawable.checkbox);
            chkPaymentSMS.setImageResource(R.drawable.checkbox_checked);
         } else {
            chkPaymentMail.setImageResource(R.drawable.checkbox);
            chkPaymentSMS.setImageResource(R.drawable.checkbox);
         }
      }
   }

   private void loadIpvMaestros(Ipv ipv) {
      datosMae.clear();
      // This replaces, not appends to, the previous contents of datosMae.
      for (int i = 0; i < ipv.getMaestros().size(); i++) {
         IpvMaestro dato = (IpvMaestro) ipv.getMaestros().get(i);
         datosMae.add(dato);
      }
   }

   private void checkClientDataHasChanged() {
      boolean updateClientData = false;
      if (Globals.getvVehicleClients() == 1 && ccpSignatureClientMobile != null) {
         // Emails and document numbers compare case-insensitively, so a case-only edit does not
         // count as a change. When their fields exist, client_signature_email and
         // client_signature_document must be non-null here.
         if ((etSignatureClientEmail != null && !client_signature_email.equalsIgnoreCase(etSignatureClientEmail.getText().toString())) || !ccpSignatureClientMobile.sameNumbers(client_signature_mobile) || (etSignatureClientDocumentNumber != null && !client_signature_document.equalsIgnoreCase(etSignatureClientDocumentNumber.getText().toString()))) {
            updateClientData = true;
         }
      }
      // With no signature required, the client data is never saved and no prompt is shown.
      if (bNoSignature) {
         save_client_data = false;
      } else if (updateClientData) {
         DialogInterface.OnClickListener confirm_click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
               // Each failed check resets bFirmaShown and stops, so the user stays on this screen
               // to correct the data. Only the final branch saves and continues.
               if ((etSignatureClientMobile != null) && !(etSignatureClientMobile.getText().toString().isEmpty()) && (!ccpSignatureClientMobile.isValid())) {
                  bFirmaShown = false;
                  Utils.showMessage(getString(R.string.title_wrong_mobile), getString(R.string.title_ok), DeliveryPreview.this);
               } else if (etSignatureClientDocumentNumber != null && etSignatureClientDocumentNumber.getText().toString().compareTo("") == 0 && (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)) {
                  Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), DeliveryPreview.this);
                  etSignatureClientDocumentNumber.requestFocus();
                  bFirmaShown = false;
               } else if (etSignatureClientDocumentNumber != null && etSignatureClientDocumentNumber.getText().toString().compareTo("") != 0 && !Dni.Companion.verifyDni(etSignatureClientDocumentNumber.getText().toString(), 0, client_type, Globals.getvCountry())) {
                  Utils.showMessage(getString(R.string.title_error_dni), getString(R.string.title_ok), DeliveryPreview.this);
                  etSignatureClientDocumentNumber.requestFocus();
                  bFirmaShown = false;
               } else {
                  save_client_data = true;
                  checkShowLegalText();
               }
            }
         };
         DialogInterface.OnClickListener cancel_click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               // Declining still continues to the legal text step, just without saving.
               dialog.cancel();
               save_client_data = false;
               checkShowLegalText();
            }
         };
         Utils.showTwoButtonsMessage(this, getString(R.string.title_save_data_to_client_delivery), getString(R.string.si), confirm_click, getString(R.string.no), cancel_click, false);
      } else checkShowLegalText();
   }

   private void checkShowLegalText() {
      // The signature options are saved here only when there is no signature activity.
      if (!hasSignatureActivity()) {
         saveClientSignatureOptions();
      }
      // The legal texts are skipped when there is no signature, when a signature activity exists,
      // or when an acceptance contact method is already set. In those cases the signature is shown
      // directly and this activity is hidden.
      if (bNoSignature || hasSignatureActivity() || acceptance_contact_method > 0) {
         showSignature();
         setVisible(false);
      } else {
         getLegalTexts(true, this.bRegenerateLegaltext);
      }
   }

   private void loadIpvMaestroDetalles(IpvMaestro dato_maestro) {
      datos.clear();
      for (int i = 0; i < dato_maestro.getDetalles().size(); i++) {
         IpvMaestroDetalle dato = (IpvMaestroDetalle) dato_maestro.getDetalles().get(i);
         datos.add(dato);
      }
   }

   private boolean getShowInspeccion(Ipv ipv) {
      boolean bShowInspeccion = false;
      // The inspection is shown if any detail in any maestro has a non-zero status or non-empty
      // observations. getObservaciones() must be non-null.
      for (int i = 0; i < ipv.getMaestros().size(); i++) {
         IpvMaestro dato = (IpvMaestro) ipv.getMaestros().get(i);
         for (int j = 0; j < dato.getDetalles().size(); j++) {
            IpvMaestroDetalle detalle = (IpvMaestroDetalle) dato.getDetalles().get(j);
            if (detalle.getStatus() != 0) bShowInspeccion = true;
            if (!detalle.getObservaciones().equalsIgnoreCase("")) bShowInspeccion = true;
         }
      }
      return bShowInspeccion;
   }

   private boolean getShowMaestro(IpvMaestro dato_maestro) {
      boolean bShowMaestro = false;
      // This overwrites the shared datos list with this maestro's details. After the call, datos
      // holds the last maestro that was checked.
      loadIpvMaestroDetalles(dato_maestro);
      if (datos != null && datos.size() > 0) {
         for (int j = 0; j < datos.size(); j++) {
            IpvMaestroDetalle detalle = datos.get(j);
            if (detalle.getStatus() != 0) bShowMaestro = true;
            if (!detalle.getObservaciones().equalsIgnoreCase("")) bShowMaestro = true;
         }
      }
      return bShowMaestro;
   }

   private void addMedia() {
      lPhotosContainer.setVisibility(View.VISIBLE);
      RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      // A new adapter is built over the same fotos list on every call.
      adapter = new RecyclerImageAdapter(this, fotos);
      adapter.setClickListener(this);
      adapter.setSource(source);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
   }

   @Override
   public void onItemClick(View view, int position) {
      final Foto foto = fotos.get(position);
      if (foto.getIsVideo()) {
         Intent intent = new Intent(this, Vervideos.class);
         Bundle bundle = new Bundle();
         if (foto != null) {
            // A non-empty keyname takes precedence over the local filename as the video source.
            if (foto.getKeyname() != null && !foto.getKeyname().equalsIgnoreCase("")) {
               bundle.putString("url_video", foto.getKeyname());
            } else {
               bundle.putString("url_video", foto.getFilename());
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, Globals.CODE_VIEW_MEDIA);
         }
      } else if (foto.getIsAudio()) {
         try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The audio URL uses a fixed width of 250 and ra=3. The photo's source is appended as
            // a separate parameter.
            String sURL = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=audio&id=%s&width=%d&validation_key=%s&ra=%d", foto.getId(), 250, Globals.getvValidation_key(), 3);
            sURL += String.format("&source=%d", foto.getSource());
            Uri uri = Uri.parse(sURL);
            intent.setDataAndType(uri, "audio/*");
            startActivityForResult(intent, Globals.CODE_VIEW_MEDIA);
         } catch (Exception ignored) {
         }
      } else { //Image
         Intent intent = new Intent(this, AmpliarFoto.class);
         Bundle bundle = new Bundle();
         if (foto != null) {
            // The photo is identified to AmpliarFoto by its id as a string, and opened read-only.
            bundle.putString("ruta", String.valueOf(foto.getId()));
            bundle.putInt("source", foto.getSource());
            bundle.putBoolean("edit", false);
            intent.putExtras(bundle);
            startActivityForResult(intent, Globals.CODE_VIEW_MEDIA);
         }
      }
   }

   private void loading() {
      DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            dialog.cancel();
         }
      };

      // The existing dialog is passed in so the helper can reuse or replace it. The returned one
      // is kept for later dismissal.
      progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentario9));
   }

   private LinearLayout newLineAveria() {
      LinearLayout llAverias = new LinearLayout(this);
      llAverias.setOrientation(LinearLayout.HORIZONTAL);
      ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      llAverias.setLayoutParams(p);
      // The new row is attached to lAveries before it is returned, so callers only fill it.
      lAveries.addView(llAverias);
      return llAverias;
   }

   private void loadAverias() {
      boolean bAveries = false;
      boolean bOnePerLine = true;
      for (int j = 0; j < averias.size(); j++) {
         // Damages with id 0 or status 9 or 10 are skipped entirely. They neither start a row nor
         // toggle the two-per-row pairing.
         if (averias.get(j).getId() != 0 && averias.get(j).status != 9 && averias.get(j).status != 10) {
            if ((!averias.get(j).getAveria().isEmpty()) || (averias.get(j).getId() > 0) || (averias.get(j).getKits().size() > 0) || (averias.get(j).getKitsManual().size() > 0)) {
               bAveries = true;
            }

            // two damages per row: a new row starts every other item
            if (bOnePerLine) {
               llHorizontalAverias = newLineAveria();
            }

            TextView text_view = new TextView(this);
            // A damage with an empty description still adds an empty TextView, so it takes up a
            // slot in its row.
            text_view.setText(Html.fromHtml(
                    (!averias.get(j).getAveria().isEmpty()) ? averias.get(j).getAveria() +
                            " (" + Averia.getAllTipoAveria(Globals.getvActionTypes(this), averias.get(j).getTipo()) +
                            ")" : "", Html.FROM_HTML_MODE_COMPACT));
            text_view.setTextColor(Color.BLACK);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f);
            if (j % 2 == 0) {
               params.setMargins(0, 0, 40, 0);
            }
            text_view.setLayoutParams(params);
            llHorizontalAverias.addView(text_view);
            bOnePerLine = !bOnePerLine;
         }
      }

      // The container is shown only when at least one listed damage qualifies.
      if (bAveries) {
         lAveriesContainer.setVisibility(View.VISIBLE);
      } else {
         lAveriesContainer.setVisibility(View.GONE);
      }
   }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        if (success) {
            if (handler == handlerGetDeliveryInfo) {

                // The global VAT is replaced only when the reply carries one. Otherwise the value
                // already stored stays.
                if (handlerGetDeliveryInfo.vat != null) {
                    Globals.setvIva(this, handlerGetDeliveryInfo.vat);
                }

                url_desperfectos = handlerGetDeliveryInfo.getDelivery().getDamages_url();

                getData(handlerGetDeliveryInfo);

                showKitsDiscount = false;
                showKitsManualsDiscount = false;
                // The reply must include a client; its id becomes the owner id.
                owner_id = handlerGetDeliveryInfo.getCliente().getId();
                defaultVatValue = handlerGetDeliveryInfo.vat_value;

                ofertes.clear();
                kitsManuals.clear();
                kits.clear();
                campanas.clear();
                kitsAplazados.clear();
                kitsRechazados.clear();
                ofertasAplazadas.clear();
                ofertasRechazadas.clear();
                kitsManualsAplazados.clear();
                kitsManualsRechazados.clear();
                for (int i = 0; i < handlerGetDeliveryInfo.getActions().size(); i++) {
                    Averia oAveria = handlerGetDeliveryInfo.getActions().get(i);
                    // Only actions with a positive id are kept. An id of zero or below is skipped.
                    if (oAveria.getId() > 0) {
                        actions.add(oAveria);
                    }
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getOffers().size(); i++) {
                    Oferta of = handlerGetDeliveryInfo.getOffers().get(i);
                    ofertes.add(of);
                    // One offer with a positive discount is enough to switch the offer discount
                    // column on. This loop never switches it back off.
                    if (of.getDescuento() > 0) {
                        showOfertasDiscount = true;
                    }
                }

                // Any kit, tyre or GT with a positive discount turns on the kit discount column.
                // The flag is reset to false above before these loops.
                for (int i = 0; i < handlerGetDeliveryInfo.getKits().size(); i++) {
                    KitTipo kt = handlerGetDeliveryInfo.getKits().get(i);
                    kits.add(kt);
                    if (kt.getDescuento() > 0) {
                        showKitsDiscount = true;
                    }
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getKitsManuals().size(); i++) {
                    KitManual kt = handlerGetDeliveryInfo.getKitsManuals().get(i);
                    kitsManuals.add(kt);
                    if (kt.getDescuento() > 0) {
                        showKitsManualsDiscount = true;
                    }
                }

                // The tax total row is shown only when the reply reports taxes and the total is
                // above zero. A colon is appended to the label text each time this runs.
                if (handlerGetDeliveryInfo.getExist_tax()) {
                    taxes = handlerGetDeliveryInfo.getTotal_tax();
                    if (taxes > 0) {
                        llBudgetContent.setVisibility(View.VISIBLE);
                        llTotaltaxes.setVisibility(View.VISIBLE);
                        String fixed_text_taxes = tvTotalTaxeLabel.getText().toString() + ":";
                        tvTotalTaxeLabel.setText(fixed_text_taxes);
                        tvTotalTaxe.setText(Utils.getCurrencyFormat(handlerGetDeliveryInfo.getTotal_tax(), this));
                    }
                }

                // Tyres are turned into kits of type 5 so they share the kit list, sorting and
                // totals. Operation and reference prices are zeroed. A tyre with zero units is
                // dropped and does not count towards the discount flag.
                for (int i = 0; i < handlerGetDeliveryInfo.getTyres().size(); i++) {
                    KitTipo kt = new KitTipo();

                    Tyre oTyre = handlerGetDeliveryInfo.getTyres().get(i);
                    kt.setId(oTyre.getId());
                    kt.setEstado(oTyre.getStatus());
                    kt.setTipo(5);
                    kt.setUnidades(oTyre.getUnits());
                    kt.setCodigo(oTyre.getReference());
                    kt.setDescorta(oTyre.getComercialName());
                    kt.setPvp(oTyre.getPrice());
                    kt.setPvpOferta(oTyre.getOfferPrice());
                    kt.setDescuento(oTyre.getDiscount());
                    kt.setFechaVenta(oTyre.getSaleDate());
                    kt.setImporteFinal(oTyre.getFinalAmount());
                    kt.setIdRechazo(oTyre.getIdRejection());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.setIdAveria(oTyre.getActionId());
                    kt.setTipoAveria(oTyre.getActionType());
                    kt.vat_id = oTyre.vat_id;
                    kt.vat_value = oTyre.vat_value;
                    if (kt.getUnidades() > 0) {
                        if (kt.getDescuento() > 0) {
                            showKitsDiscount = true;
                        }
                        kits.add(kt);
                    }
                }

                // GT entries become kits of type 7 with one unit. Price, offer price and final
                // amount all take the final amount, so no price difference is shown for them.
                // Because units is fixed at 1, the units check below always passes.
                for (int i = 0; i < handlerGetDeliveryInfo.wfgts.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFGT oWFGT = handlerGetDeliveryInfo.wfgts.get(i);
                    kt.setId(oWFGT.getId());
                    kt.setEstado(oWFGT.getStatus());
                    kt.setTipo(7);
                    kt.setUnidades(1);
                    kt.setCodigo("GT");
                    kt.setDescorta(oWFGT.getDescription());
                    kt.setPvp(oWFGT.getFinalAmount());
                    kt.setPvpOferta(oWFGT.getFinalAmount());
                    kt.setDescuento(oWFGT.getDiscount());
                    kt.setFechaVenta(oWFGT.getSaleDate());
                    kt.setImporteFinal(oWFGT.getFinalAmount());
                    kt.setIdRechazo(oWFGT.getIdRejection());
                    kt.setTipoAveria(oWFGT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.vat_id = oWFGT.vat_id;
                    kt.vat_value = oWFGT.vat_value;

                    if (kt.getUnidades() > 0) {
                        if (kt.getDescuento() > 0) {
                            showKitsDiscount = true;
                        }
                        kits.add(kt);
                    }
                }

                // DAT entries become kits of type 8, built like the GT ones. No VAT id or value is
                // copied onto these kits.
                for (int i = 0; i < handlerGetDeliveryInfo.wfdat.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFDATIberica oWFDAT = handlerGetDeliveryInfo.wfdat.get(i);
                    kt.setId(oWFDAT.getId());
                    kt.setEstado(oWFDAT.getStatus());
                    kt.setTipo(8);
                    kt.setUnidades(1);
                    kt.setCodigo("DAT");
                    kt.setDescorta(oWFDAT.getDescription());
                    kt.setPvp(oWFDAT.getFinalAmount());
                    kt.setPvpOferta(oWFDAT.getFinalAmount());
                    kt.setDescuento(oWFDAT.getDiscount());
                    kt.setFechaVenta(oWFDAT.getSaleDate());
                    kt.setImporteFinal(oWFDAT.getFinalAmount());
                    kt.setIdRechazo(oWFDAT.getIdRejection());
                    kt.setTipoAveria(oWFDAT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);

                    if (kt.getUnidades() > 0) {
                        if (kt.getDescuento() > 0) {
                            showKitsDiscount = true;
                        }
                        kits.add(kt);
                    }
                }

                // Tax lines become kits of type 9 with id 0 and one unit. The final amount holds
                // the net value and pvp holds the value with VAT. They are always added and never
                // affect the discount flag.
                for (int i = 0; i < handlerGetDeliveryInfo.getTaxesInfo().size(); i++) {
                    KitTipo kt = new KitTipo();
                    TaxInfo oTaxInfo = handlerGetDeliveryInfo.getTaxesInfo().get(i);
                    kt.setId(0L);
                    kt.setUnidades(1);
                    kt.setTipo(9);
                    kt.setCodigo(oTaxInfo.getCode());
                    kt.setDescorta(oTaxInfo.getDescription());
                    kt.setImporteFinal(oTaxInfo.getValue());
                    kt.setPvp(oTaxInfo.getValue_with_vat());

                    kits.add(kt);
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getCampanas().size(); i++) {
                    Campana cmp = handlerGetDeliveryInfo.getCampanas().get(i);
                    campanas.add(cmp);
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getKitsDeferred().size(); i++) {
                    KitTipo kt = handlerGetDeliveryInfo.getKitsDeferred().get(i);
                    kitsAplazados.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getKitsRejected().size(); i++) {
                    KitTipo kt = handlerGetDeliveryInfo.getKitsRejected().get(i);
                    kitsRechazados.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getKitsManualsDeferred().size(); i++) {
                    KitManual kt = handlerGetDeliveryInfo.getKitsManualsDeferred().get(i);
                    kitsManualsAplazados.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getKitsManualsRejected().size(); i++) {
                    KitManual kt = handlerGetDeliveryInfo.getKitsManualsRejected().get(i);
                    kitsManualsRechazados.add(kt);
                }

                // A deferred tyre is listed only if its status is 2 and it has at least one unit.
                // Any other status in this list is ignored.
                for (int i = 0; i < handlerGetDeliveryInfo.getTyresDeferred().size(); i++) {
                    KitTipo kt = new KitTipo();

                    Tyre oTyre = handlerGetDeliveryInfo.getTyresDeferred().get(i);
                    kt.setId(oTyre.getId());
                    kt.setEstado(oTyre.getStatus());
                    kt.setTipo(5);
                    kt.setUnidades(oTyre.getUnits());
                    kt.setCodigo(oTyre.getReference());
                    kt.setDescorta(oTyre.getComercialName());
                    kt.setPvp(oTyre.getPrice());
                    kt.setPvpOferta(oTyre.getOfferPrice());
                    kt.setDescuento(oTyre.getDiscount());
                    kt.setFechaVenta(oTyre.getSaleDate());
                    kt.setImporteFinal(oTyre.getFinalAmount());
                    kt.setIdRechazo(oTyre.getIdRejection());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.setIdAveria(oTyre.getActionId());
                    kt.setTipoAveria(oTyre.getActionType());
                    kt.vat_id = oTyre.vat_id;
                    kt.vat_value = oTyre.vat_value;
                    if (kt.getEstado() == 2) {
                        if (kt.getUnidades() > 0) {
                            kitsAplazados.add(kt);
                        }
                    }
                }

                // A rejected tyre is listed only if its status is 3 and it has at least one unit.
                for (int i = 0; i < handlerGetDeliveryInfo.getTyresRejected().size(); i++) {
                    KitTipo kt = new KitTipo();

                    Tyre oTyre = handlerGetDeliveryInfo.getTyresRejected().get(i);
                    kt.setId(oTyre.getId());
                    kt.setEstado(oTyre.getStatus());
                    kt.setTipo(5);
                    kt.setUnidades(oTyre.getUnits());
                    kt.setCodigo(oTyre.getReference());
                    kt.setDescorta(oTyre.getComercialName());
                    kt.setPvp(oTyre.getPrice());
                    kt.setPvpOferta(oTyre.getOfferPrice());
                    kt.setDescuento(oTyre.getDiscount());
                    kt.setFechaVenta(oTyre.getSaleDate());
                    kt.setImporteFinal(oTyre.getFinalAmount());
                    kt.setIdRechazo(oTyre.getIdRejection());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.setIdAveria(oTyre.getActionId());
                    kt.setTipoAveria(oTyre.getActionType());
                    kt.vat_id = oTyre.vat_id;
                    kt.vat_value = oTyre.vat_value;
                    if (kt.getEstado() == 3) {
                        if (kt.getUnidades() > 0) {
                            kitsRechazados.add(kt);
                        }
                    }
                }

                // Deferred GT and DAT entries need status 2 and rejected ones need status 3, the
                // same rule as tyres.
                for (int i = 0; i < handlerGetDeliveryInfo.wfgts_deferred.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFGT oWFGT = handlerGetDeliveryInfo.wfgts_deferred.get(i);
                    kt.setId(oWFGT.getId());
                    kt.setEstado(oWFGT.getStatus());
                    kt.setTipo(7);
                    kt.setUnidades(1);
                    kt.setCodigo("GT");
                    kt.setDescorta(oWFGT.getDescription());
                    kt.setPvp(oWFGT.getFinalAmount());
                    kt.setPvpOferta(oWFGT.getFinalAmount());
                    kt.setDescuento(oWFGT.getDiscount());
                    kt.setFechaVenta(oWFGT.getSaleDate());
                    kt.setImporteFinal(oWFGT.getFinalAmount());
                    kt.setIdRechazo(oWFGT.getIdRejection());
                    kt.setTipoAveria(oWFGT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.vat_id = oWFGT.vat_id;
                    kt.vat_value = oWFGT.vat_value;
                    if (kt.getEstado() == 2) {
                        if (kt.getUnidades() > 0) {
                            kitsAplazados.add(kt);
                        }
                    }
                }
                for (int i = 0; i < handlerGetDeliveryInfo.wfdat_deferred.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFDATIberica oWFDAT = handlerGetDeliveryInfo.wfdat_deferred.get(i);
                    kt.setId(oWFDAT.getId());
                    kt.setEstado(oWFDAT.getStatus());
                    kt.setTipo(8);
                    kt.setUnidades(1);
                    kt.setCodigo("DAT");
                    kt.setDescorta(oWFDAT.getDescription());
                    kt.setPvp(oWFDAT.getFinalAmount());
                    kt.setPvpOferta(oWFDAT.getFinalAmount());
                    kt.setDescuento(oWFDAT.getDiscount());
                    kt.setFechaVenta(oWFDAT.getSaleDate());
                    kt.setImporteFinal(oWFDAT.getFinalAmount());
                    kt.setIdRechazo(oWFDAT.getIdRejection());
                    kt.setTipoAveria(oWFDAT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    if (kt.getEstado() == 2) {
                        if (kt.getUnidades() > 0) {
                            kitsAplazados.add(kt);
                        }
                    }
                }

                for (int i = 0; i < handlerGetDeliveryInfo.wfgts_rejected.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFGT oWFGT = handlerGetDeliveryInfo.wfgts_rejected.get(i);
                    kt.setId(oWFGT.getId());
                    kt.setEstado(oWFGT.getStatus());
                    kt.setTipo(7);
                    kt.setUnidades(1);
                    kt.setCodigo("GT");
                    kt.setDescorta(oWFGT.getDescription());
                    kt.setPvp(oWFGT.getFinalAmount());
                    kt.setPvpOferta(oWFGT.getFinalAmount());
                    kt.setDescuento(oWFGT.getDiscount());
                    kt.setFechaVenta(oWFGT.getSaleDate());
                    kt.setImporteFinal(oWFGT.getFinalAmount());
                    kt.setIdRechazo(oWFGT.getIdRejection());
                    kt.setTipoAveria(oWFGT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    kt.vat_id = oWFGT.vat_id;
                    kt.vat_value = oWFGT.vat_value;
                    if (kt.getEstado() == 3) {
                        if (kt.getUnidades() > 0) {
                            kitsRechazados.add(kt);
                        }
                    }
                }

                for (int i = 0; i < handlerGetDeliveryInfo.wfdat_rejected.size(); i++) {
                    KitTipo kt = new KitTipo();

                    WFDATIberica oWFDAT = handlerGetDeliveryInfo.wfdat_rejected.get(i);
                    kt.setId(oWFDAT.getId());
                    kt.setEstado(oWFDAT.getStatus());
                    kt.setTipo(8);
                    kt.setUnidades(1);
                    kt.setCodigo("DAT");
                    kt.setDescorta(oWFDAT.getDescription());
                    kt.setPvp(oWFDAT.getFinalAmount());
                    kt.setPvpOferta(oWFDAT.getFinalAmount());
                    kt.setDescuento(oWFDAT.getDiscount());
                    kt.setFechaVenta(oWFDAT.getSaleDate());
                    kt.setImporteFinal(oWFDAT.getFinalAmount());
                    kt.setIdRechazo(oWFDAT.getIdRejection());
                    kt.setTipoAveria(oWFDAT.getActionType());
                    kt.setOpPrice(0.0);
                    kt.setRefPrice(0.0);
                    if (kt.getEstado() == 3) {
                        if (kt.getUnidades() > 0) {
                            kitsRechazados.add(kt);
                        }
                    }
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getOffersDeferred().size(); i++) {
                    Oferta kt = handlerGetDeliveryInfo.getOffersDeferred().get(i);
                    ofertasAplazadas.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.getOffersRejected().size(); i++) {
                    Oferta kt = handlerGetDeliveryInfo.getOffersRejected().get(i);
                    ofertasRechazadas.add(kt);
                }

                for (int i = 0; i < handlerGetDeliveryInfo.campaigns_deferred.size(); i++) {
                    Campana kt = handlerGetDeliveryInfo.campaigns_deferred.get(i);
                    campanasAplazadas.add(kt);
                }
                for (int i = 0; i < handlerGetDeliveryInfo.campaigns_rejected.size(); i++) {
                    Campana kt = handlerGetDeliveryInfo.campaigns_rejected.get(i);
                    campanasRechazadas.add(kt);
                }

                // The photo container is hidden before rebuilding. addMedia runs only when there
                // is at least one media item, so with none the container stays hidden.
                lPhotosContainer.setVisibility(View.GONE);
                fotos.clear();
                for (int i = 0; i < handlerGetDeliveryInfo.getMedias().size(); i++) {
                    Media foto = handlerGetDeliveryInfo.getMedias().get(i);
                    Foto fPlus = new Foto();
                    fPlus.setId(foto.id);
                    // media type 1 is a video, 2 an audio clip
                    fPlus.setIsVideo(foto.type == 1);
                    fPlus.setIsAudio(foto.type == 2);
                    fPlus.setSource(foto.source);
                    // Every "amp;" is removed from the URL, so an escaped "&amp;" becomes "&".
                    // Example: "f?a=1&amp;b=2" becomes "f?a=1&b=2". The edited URL is also written
                    // back onto the Media object.
                    foto.url = foto.url.replace("amp;", "");
                    fPlus.setFilename(foto.url);
                    fotos.add(fPlus);
                }

                if (handlerGetDeliveryInfo.getMedias().size() > 0) {
                    addMedia();
                }

                addTracks();

                // Reception IPVs go first, then checklists, all in one list read by
                // loadChecklists.
                if (ipvs != null) {
                    ipvs.clear();
                }

                for (int i = 0; i < handlerGetDeliveryInfo.getReception().getIpvs().size(); i++) {
                    Ipv oIpv = handlerGetDeliveryInfo.getReception().getIpvs().get(i);
                    ipvs.add(oIpv);
                }

                for (int i = 0; i < handlerGetDeliveryInfo.checklists.size(); i++) {
                    Ipv oIpv = handlerGetDeliveryInfo.checklists.get(i);
                    ipvs.add(oIpv);
                }

                loadChecklists();

                // Manual kits (3) and tyres (5) go before plain kits (2); otherwise by type, then by code
                Collections.sort(kits, new Comparator<KitTipo>() {
                    public int compare(KitTipo o1, KitTipo o2) {
                        int iTipo1 = o1.getTipo();
                        int iTipo2 = o2.getTipo();
                        if (iTipo1 == 3 && iTipo2 == 2) {
                            return -1;
                        }
                        if (iTipo1 == 2 && iTipo2 == 3) {
                            return +1;
                        }
                        if (iTipo1 == 5 && iTipo2 == 2) {
                            return -1;
                        }
                        if (iTipo1 == 2 && iTipo2 == 5) {
                            return +1;
                        }
                        if (iTipo1 == iTipo2) {
                            return o1.getCodigo().compareToIgnoreCase(o2.getCodigo());
                        } else {
                            if (iTipo1 > iTipo2) {
                                return +1;
                            } else if (iTipo1 < iTipo2) {
                                return -1;
                            } else {
                                return o1.getCodigo().compareToIgnoreCase(o2.getCodigo());
                            }
                        }
                    }
                });

                // Rejected and deferred kits are sorted by code only, ignoring case, with no
                // grouping by type.
                Collections.sort(kitsRechazados, new Comparator<KitTipo>() {
                    public int compare(KitTipo o1, KitTipo o2) {
                        return o1.getCodigo().compareToIgnoreCase(o2.getCodigo());
                    }
                });

                Collections.sort(kitsAplazados, new Comparator<KitTipo>() {
                    public int compare(KitTipo o1, KitTipo o2) {
                        return o1.getCodigo().compareToIgnoreCase(o2.getCodigo());
                    }
                });

                workfileDiscount = handlerGetDeliveryInfo.workfileDiscount;

                // The rejected and deferred totals and the section titles are loaded after all
                // lists have been filled and sorted.
                loadKits();
                loadTotals();
                loadKitsAplazados();
                loadKitsRechazados();
                loadOfertas(lofertas);
                loadOfertaAplazadas();
                loadOfertaRechazadas();
                loadCampanas();
                loadCampanasAplazadas();
                loadCampanasRechazadas();
                loadTotals();
                bKitsLoaded = true;

                loadTotalsRechazados();
                loadTotalsAplazados();

                checkRechazadosAplazadosTitles();

                carMailConfig = handlerGetDeliveryInfo.getCarMailConfig();

                printConfig = handlerGetDeliveryInfo.getPrinterConfig();

                read_only_client = handlerGetDeliveryInfo.getCliente().getReadOnly();

                // Button rules: while acceptance is pending, only the acceptance button shows.
                // When the delivery is not finished, print is hidden. When it is finished and at
                // least one printer is configured, print shows and acceptance stays invisible but
                // keeps its space. Otherwise print keeps its space and acceptance is removed.
                // finalizada is a Boolean that gets unboxed here, so it must be non-null by now.
                if (isAcceptancePending()) {
                    btnAcceptance.setVisibility(View.VISIBLE);
                    btnPrint.setVisibility(View.GONE);
                } else {
                    if (!finalizada) {
                        btnPrint.setVisibility(View.GONE);
                    } else {
                        if (printConfig != null && printConfig.getPrinters() != null && printConfig.getPrinters().size() > 0) {
                            btnPrint.setVisibility(View.VISIBLE);
                            btnAcceptance.setVisibility(View.INVISIBLE);
                        } else {
                            btnPrint.setVisibility(View.INVISIBLE);
                            btnAcceptance.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (handler == handlerGetTextoLegal) {
                textoslegales = handlerGetTextoLegal.getTextos();
                // Legal texts are listed only once the delivery is finished and no acceptance is
                // pending. When the reply asks to show them, an empty list goes straight to the
                // signature.
                if (finalizada && !isAcceptancePending()) loadTextosLegals();
                if (handlerGetTextoLegal.show) {
                    if (textoslegales.size() > 0) {
                        showLegalTexts();
                    } else {
                        showSignature();
                    }
                }
            } else if (handler == handlerGetListaWFTrack) {
                tracks = handlerGetListaWFTrack.getRecorridos();
                loadTracks(llTracks);
            } else if (handler == handlerGetWorkfileComment) {
                for (Comment comment : handlerGetWorkfileComment.comments) {
                    // Only comments of type 0 are joined, with a blank line between them. Example:
                    // "A" then "B" gives "A\n\nB". sComentarios must already be non-null, because
                    // equals is called on it.
                    if (comment.getType().shortValue() == 0) {
                        if (!sComentarios.equals("")) sComentarios += "\n\n";
                        sComentarios += comment.getComment();
                    }
                }
                showComments();
            } else if (handler == handlerGetVehicleClients) {
                // A null or empty client list leaves the previous clients and their view as they
                // were. The loading indicator is hidden either way.
                if (handlerGetVehicleClients.clients != null && handlerGetVehicleClients.clients.size() > 0) {
                    clients = handlerGetVehicleClients.clients;

                    loadVehicleClientsView();
                }
                hideLoading();
            }
        } else {
            // Cancelled requests skip the access check, so cancelling one shows nothing.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler);
            }
        }
        // The dialog is not touched while the activity is finishing.
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        // Only the finished handler is cleared; the others may still be waiting for replies.
        if (handler == handlerGetTextoLegal) {
            handlerGetTextoLegal = null;
        }
        if (handler == handlerUpdateTextosLegales) {
            handlerUpdateTextosLegales = null;
        }
        if (handler == handlerGetDeliveryInfo) {
            handlerGetDeliveryInfo = null;
        }
        if (handler == handlerGetListaWFTrack) {
            handlerGetListaWFTrack = null;
        }
        if (handler == handlerGetVehicleClients) {
            handlerGetVehicleClients = null;
        }
    }

    /**
     * Fills ofertesLayout with a single header row, one row per offer and a closing totals row.
     * The header and every row must use the same column weights in the same order (2, 4, 2, 1, 1,
     * 2, optional 2 for discount, 2) so the columns line up. A column added to one must be added
     * to the other with the same weight.
     */
    @SuppressLint("SetTextI18n")
    private void loadOfertas(LinearLayout ofertesLayout) {

        // The header is built on the first pass only. An empty offer list therefore adds neither
        // header nor rows.
        boolean show_header = true;
        for (int i = 0; i < ofertes.size(); i++) {
            Oferta ofertaC = ofertes.get(i);
            // num_ofertas is a field and is not reset here. The totals row depends on it being
            // above zero after the loop.
            num_ofertas++;

            if (show_header) {
                show_header = false;

                LinearLayout headerLL = new LinearLayout(this);
                LinearLayout.LayoutParams params;
                headerLL.setOrientation(LinearLayout.HORIZONTAL);

                TextView code = new TextView(this);
                code.setText(getResources().getString(R.string.codigo));
                code.setTextColor(Color.BLACK);
                code.setGravity(Gravity.BOTTOM | Gravity.START);
                Typeface fontText = ResourcesCompat.getFont(this, Theme.getFontType());
                code.setTypeface(fontText, Typeface.BOLD);
                // Header cells are MATCH_PARENT tall with BOTTOM gravity, so labels that wrap to
                // different heights still share a baseline at the bottom of the row.
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(4, 4, 0, 0);
                code.setLayoutParams(params);

                headerLL.addView(code, params);

                TextView description = new TextView(this);
                description.setText(getResources().getString(R.string.descripcion));
                description.setTextColor(Color.BLACK);
                description.setGravity(Gravity.BOTTOM | Gravity.START);
                description.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4);
                // The 18 px left margin matches the description cell in each offer row, which
                // keeps that column aligned.
                params.setMargins(18, 4, 0, 0);
                description.setLayoutParams(params);

                headerLL.addView(description, params);


                TextView sin_cargo = new TextView(this);
                sin_cargo.setText(getResources().getString(R.string.title_sincargo_abr));
                sin_cargo.setTextColor(Color.BLACK);
                sin_cargo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                sin_cargo.setVisibility(View.VISIBLE);
                sin_cargo.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(4, 4, 0, 0);
                sin_cargo.setLayoutParams(params);

                headerLL.addView(sin_cargo, params);

                TextView units = new TextView(this);
                units.setText(getResources().getString(R.string.title_report_units));
                units.setTextColor(Color.BLACK);
                units.setGravity(Gravity.END | Gravity.BOTTOM);
                units.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(4, 4, 0, 0);
                units.setLayoutParams(params);

                headerLL.addView(units, params);

                TextView vat_value = new TextView(this);
                vat_value.setText(getResources().getString(R.string.title_vat_type));
                vat_value.setTextColor(Color.BLACK);
                vat_value.setGravity(Gravity.END | Gravity.BOTTOM);
                vat_value.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(4, 4, 0, 0);
                vat_value.setLayoutParams(params);

                headerLL.addView(vat_value, params);

                TextView price = new TextView(this);
                // The price label is chosen in order: subdivision 5, then subdivisions 18 or 19,
                // then country "AD". The country is compared upper-cased and is checked only when
                // no subdivision rule matched.
                if (subdivision_id == 5L)
                    price.setText(getResources().getString(R.string.price_IGIC));
                else if ((subdivision_id == 18L) || (subdivision_id == 19L))
                    price.setText(getResources().getString(R.string.price_IPSI));
                else if (Globals.getvCountry().toUpperCase().equals("AD"))
                    price.setText(getResources().getString(R.string.price_IGI));
                else
                    price.setText(getResources().getString(R.string.precio));
                price.setTextColor(Color.BLACK);
                price.setGravity(Gravity.END | Gravity.BOTTOM);
                price.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                params.setMargins(4, 4, 0, 0);
                price.setLayoutParams(params);

                headerLL.addView(price, params);

                // The discount column is added here and in each row under the same flag, so the
                // column count stays equal.
                if (showOfertasDiscount) {
                    TextView descuento = new TextView(this);
                    descuento.setText(getResources().getString(R.string.title_descuento));
                    descuento.setTextColor(Color.BLACK);
                    descuento.setGravity(Gravity.END | Gravity.BOTTOM);
                    descuento.setTypeface(fontText, Typeface.BOLD);
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    params.setMargins(4, 4, 0, 0);
                    descuento.setLayoutParams(params);

                    headerLL.addView(descuento, params);
                }

                TextView final_price = new TextView(this);
                final_price.setText(getResources().getString(R.string.title_report_final_price));
                final_price.setTextColor(Color.BLACK);
                final_price.setGravity(Gravity.END | Gravity.BOTTOM);
                final_price.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(4, 4, 0, 0);
                final_price.setLayoutParams(params);

                headerLL.addView(final_price, params);

                ofertesLayout.addView(headerLL, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout ll_oferta = new LinearLayout(this);
            LinearLayout.LayoutParams params;
            ll_oferta.setOrientation(LinearLayout.HORIZONTAL);

            TextView code = new TextView(this);
            code.setText(String.format("%s", ofertaC.getcodigo()));
            code.setTextColor(Color.BLACK);
            code.setGravity(Gravity.START);
            Typeface fontText = ResourcesCompat.getFont(this, Theme.getFontType());
            code.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            code.setLayoutParams(params);

            ll_oferta.addView(code, params);

            String descripcio = String.format("%s", ofertaC.getDescripcionC());
            TextView description = new TextView(this);
            description.setText(descripcio);
            description.setTextColor(Color.BLACK);
            description.setGravity(Gravity.START);
            description.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            params.setMargins(18, 4, 0, 0);
            description.setLayoutParams(params);

            ll_oferta.addView(description, params);

            String tipo = Averia.getTipoAveria(Globals.getvActionTypes(this), ofertaC.getTipoAveria());
            // Exact, case-sensitive match on the type text. Only these two types get the checked
            // box in the free-of-charge column.
            if ((tipo.compareTo("Garantía") == 0) || (tipo.compareTo("Nota interna") == 0)) {
                ImageView sin_cargo = new ImageView(this);
                // The height is 24 raw pixels, not dp, so the icon's size changes with screen
                // density.
                params = new LinearLayout.LayoutParams(0, 24, 2);
                params.setMargins(4, 4, 0, 0);
                sin_cargo.setImageResource(R.drawable.checkbox_checked);
                sin_cargo.setLayoutParams(params);

                ll_oferta.addView(sin_cargo, params);
            } else {
                TextView sin_cargo = new TextView(this);
                sin_cargo.setText("");
                sin_cargo.setTextColor(Color.BLACK);
                sin_cargo.setGravity(Gravity.END);
                sin_cargo.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(4, 4, 0, 0);
                sin_cargo.setLayoutParams(params);

                ll_oferta.addView(sin_cargo, params);
            }

            String units = String.format("%s", String.valueOf(ofertaC.getUnidades()));
            TextView units_txt = new TextView(this);
            units_txt.setText(units);
            units_txt.setTextColor(Color.BLACK);
            units_txt.setGravity(Gravity.END | Gravity.BOTTOM);
            units_txt.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 0, 0);
            units_txt.setLayoutParams(params);

            ll_oferta.addView(units_txt, params);


            String vat_value_string = String.format("%s", ofertaC.vat_value);
            TextView vat_value = new TextView(this);
            vat_value.setText(vat_value_string + "%");
            vat_value.setTextColor(Color.BLACK);
            vat_value.setGravity(Gravity.END | Gravity.BOTTOM);
            vat_value.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 0, 0);
            vat_value.setLayoutParams(params);

            ll_oferta.addView(vat_value, params);

            // A non-positive offer price falls back to the list price. For example, getPvpOferta 0
            // with getPvp 10 shows 10 before tax.
            double price = ofertaC.getPvpOferta(); // Si tiene oferta le aplicamos descuento
            if (price <= 0) price = ofertaC.getPvp();

            String price3 = Utils.getCurrencyFormat(Utils.getTaxPrice(price, ofertaC.vat_value), this);

            TextView price_txt = new TextView(this);
            price_txt.setText(price3);
            price_txt.setTextColor(Color.BLACK);
            price_txt.setGravity(Gravity.END | Gravity.BOTTOM);
            price_txt.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            price_txt.setLayoutParams(params);

            ll_oferta.addView(price_txt, params);

            if (showOfertasDiscount) {
                TextView descuento_txt = new TextView(this);
                descuento_txt.setText(ofertaC.getDescuento() + "%");
                descuento_txt.setTextColor(Color.BLACK);
                descuento_txt.setGravity(Gravity.END | Gravity.BOTTOM);
                descuento_txt.setTypeface(fontText);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                params.setMargins(4, 4, 0, 0);
                descuento_txt.setLayoutParams(params);

                ll_oferta.addView(descuento_txt, params);
            }

            // This uses getPvpOferta directly, without the fallback to getPvp above, so an offer
            // with price 0 adds nothing to this total.
            total_wo_discount = total_wo_discount + Utils.getTaxPrice((double) (ofertaC.getUnidades() * ofertaC.getPvpOferta()), ofertaC.vat_value);
            double finalPrice = ofertaC.getImporteFinal();
            // finalPriceWithTax and preu_final_ofertes receive the same amount here. Only
            // preu_final_ofertes is shown in this table's totals row.
            finalPriceWithTax = finalPriceWithTax + Utils.getTaxPrice(finalPrice, ofertaC.vat_value);
            preu_final_ofertes = preu_final_ofertes + Utils.getTaxPrice(finalPrice, ofertaC.vat_value);
            // VAT is taken from the untaxed final amount. For example, finalPrice 50 at vat_value
            // 21 adds 10.5 here and 50 to finalPriceWithoutTax.
            vatPrice += (finalPrice / 100.0) * ofertaC.vat_value;
            finalPriceWithoutTax = finalPriceWithoutTax + finalPrice;

            String final_price_item = Utils.getCurrencyFormat(Utils.getTaxPrice(finalPrice, ofertaC.vat_value), this);
            TextView final_price_item_txt = new TextView(this);
            final_price_item_txt.setText(final_price_item);
            final_price_item_txt.setTextColor(Color.BLACK);
            final_price_item_txt.setGravity(Gravity.END | Gravity.BOTTOM);
            final_price_item_txt.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            final_price_item_txt.setLayoutParams(params);

            ll_oferta.addView(final_price_item_txt, params);

            ofertesLayout.addView(ll_oferta, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
        // The section title shows only when at least one offer was counted, and is hidden
        // otherwise.
        if (num_ofertas > 0) {
            lofertasTitle.setVisibility(View.VISIBLE);

            LinearLayout ll_total_oferta = new LinearLayout(this);
            LinearLayout.LayoutParams params2;
            ll_total_oferta.setOrientation(LinearLayout.HORIZONTAL);
            ll_total_oferta.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            ll_total_oferta.setGravity(Gravity.RIGHT);

            TextView total = new TextView(this);
            total.setText(getString(R.string.title_total_ofertas).toUpperCase() + ":");
            total.setTextColor(Color.BLACK);
            total.setTextSize(16);
            total.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            total.setGravity(Gravity.END | Gravity.BOTTOM);
            Typeface fontText = ResourcesCompat.getFont(this, Theme.getFontType());
            total.setTypeface(fontText);
            params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, 0, 0);
            total.setLayoutParams(params2);

            ll_total_oferta.addView(total, params2);

            // The totals row formats the sum already gathered from getTaxPrice per row, passed
            // through the one-argument getTaxPrice.
            String totalFinal = Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final_ofertes), this);

            TextView price = new TextView(this);
            price.setText(totalFinal);
            price.setTextColor(Color.BLACK);
            price.setTextSize(16);
            price.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            price.setGravity(Gravity.END | Gravity.BOTTOM);
            price.setTypeface(fontText, Typeface.BOLD);
            // A fixed 200 dp converted to pixels gives the total its own width. For example, at
            // density 2.0 it becomes 400 px.
            int title_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            params2 = new LinearLayout.LayoutParams(title_size, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, 0, 0);
            price.setLayoutParams(params2);

            ll_total_oferta.addView(price, params2);

            LinearLayout.LayoutParams ll_total_ofertaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_total_ofertaLayoutParams.setMargins(0, 0, 0, 0);
            ll_total_oferta.setLayoutParams(ll_total_ofertaLayoutParams);

            ofertesLayout.addView(ll_total_oferta, ll_total_ofertaLayoutParams);
        } else {
            lofertasTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Appends header, kit rows and a total row to lkits and adds each kit into the price
     * accumulators. Nothing here clears the views or the sums, so a second call repeats every row
     * and counts every kit twice. The Double accumulators must be non-null before this runs,
     * because += unboxes them.
     */
    private void loadKits() {
        // Only the kits list decides whether the title shows; manual kits alone leave it hidden.
        if (kits.size()>0){
            lkitsTitle.setVisibility(View.VISIBLE);
        } else {
            lkitsTitle.setVisibility(View.GONE);
        }

        // Starts at 0 so the first kit always gets a category header, unless its tipo is 0. A
        // header is emitted whenever tipo differs from the previous kit's, so kits must arrive
        // grouped by tipo or the same header repeats.
        int categoria = 0;
        for (int i = 0; i < kits.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            KitTipo r = kits.get(i);
            if (categoria != r.getTipo()) {
                TextView tv_category = new TextView(this);
                // Tipos 1, 2, 3, 5, 7, 8 and 9 have their own titles; any other value falls
                // through to the inspection title.
                String category_name = r.getTipo()==1 ?  getResources().getString(R.string.title_kits_genericos) :
                        r.getTipo()==2 ?  getResources().getString(R.string.title_kits_chapapintura) :
                                r.getTipo()==3 ?  getResources().getString(R.string.title_report_kits_ruedas) :
                                        r.getTipo()==5 ?  getResources().getString(R.string.title_report_tyres) :
                                                r.getTipo()==7 ?  getResources().getString(R.string.title_report_gtestimate) :
                                                        r.getTipo()==8 ?  getResources().getString(R.string.title_report_dat) :
                                                                r.getTipo()==9 ?  getResources().getString(R.string.title_taxes) :
                                                                        getResources().getString(R.string.title_kits_insepeccion);
                categoria = r.getTipo();
                tv_category.setText(category_name);
                tv_category.setTextColor(Color.BLACK);
                tv_category.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tv_category.setPadding(5, 5, 5, 5);
                Typeface typefaceTitle = ResourcesCompat.getFont(this, Theme.getFontType());
                tv_category.setTypeface(typefaceTitle, Typeface.BOLD);

                LinearLayout.LayoutParams params_cat = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params_cat.setMargins(0, 10, 0, 0);
                tv_category.setLayoutParams(params_cat);
                lkits.addView(tv_category, params_cat);

                View lineView = new View(this);
                lineView.setBackgroundColor( getResources().getColor(R.color.ra_darkgrey_report) );

                ViewGroup.LayoutParams mParamsLine = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 1);

                lkits.addView(lineView, mParamsLine);

                LinearLayout json_assist_row = new LinearLayout(this);
                json_assist_row.setOrientation(LinearLayout.HORIZONTAL);

                TextView cod = new TextView(this);
                cod.setText(getResources().getString(R.string.codigo));
                cod.setTextColor(Color.BLACK);
                cod.setTypeface(null, Typeface.BOLD);
                cod.setGravity(Gravity.START | Gravity.BOTTOM);
                cod.setTypeface(typefaceTitle, Typeface.BOLD);
                // Header cells fill the row height and sit at the bottom, so labels that wrap to
                // two lines still line up on their last line. The weights used here (2, 4, 2, 1,
                // 1, 2, optional 2, 2) must match the weights of the data cells below, or the
                // columns drift apart.
                LinearLayout.LayoutParams mParamsCod = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,2);
                mParamsCod.setMargins(4,4,0,0);
                cod.setLayoutParams(mParamsCod);
                json_assist_row.addView(cod, mParamsCod);

                TextView desc = new TextView(this);
                desc.setText(getResources().getString(R.string.descripcion));
                desc.setTextColor(Color.BLACK);
                desc.setGravity(Gravity.START | Gravity.BOTTOM);
                desc.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsDesc = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,4);
                mParamsDesc.setMargins(18,4,0,0);
                desc.setLayoutParams(mParamsDesc);
                json_assist_row.addView(desc, mParamsDesc);

                /* Imputación */
                TextView imputation = new TextView(this);
                // Category 9 keeps the column but blanks its label, so the widths still match the
                // other categories.
                if (categoria!=9)
                    imputation.setText(getResources().getString(R.string.title_imputation));
                else
                    imputation.setText("");
                imputation.setTextColor(Color.BLACK);
                imputation.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                imputation.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsImputation = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,2);
                mParamsImputation.setMargins(4,4,0,0);
                imputation.setLayoutParams(mParamsImputation);
                json_assist_row.addView(imputation, mParamsImputation);

                /* Unidades */
                TextView units = new TextView(this);
                if (categoria==9)
                    units.setText("");
                else
                    units.setText(getResources().getString(R.string.title_report_units));
                units.setTextColor(Color.BLACK);
                units.setGravity(Gravity.END | Gravity.BOTTOM);
                units.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsUnits = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,1);
                mParamsUnits.setMargins(4,4,0,0);
                units.setLayoutParams(mParamsUnits);
                json_assist_row.addView(units, mParamsUnits);

                /* VAT PERCENTAGE */
                TextView vat_percentage = new TextView(this);
                if (categoria==9)
                    vat_percentage.setText("");
                else
                    vat_percentage.setText(getResources().getString(R.string.title_vat_type));
                vat_percentage.setTextColor(Color.BLACK);
                vat_percentage.setGravity(Gravity.END | Gravity.BOTTOM);
                vat_percentage.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsPercentageVat = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,1);
                mParamsPercentageVat.setMargins(4,4,0,0);
                vat_percentage.setLayoutParams(mParamsPercentageVat);
                json_assist_row.addView(vat_percentage, mParamsPercentageVat);


                /* Precio */
                TextView prec = new TextView(this);
                // The if/else-if chain below is the body of this else, so it only runs when
                // categoria is not 9. The subdivision checks come before the country check.
                if (categoria==9)
                    prec.setText("");
                else
                // canarias <- IGIC
                    if (subdivision_id==5L) {
                        prec.setText(getResources().getString(R.string.price_IGIC));
                    }

                // ceuta y melilla <- IPSI
                    else if (subdivision_id == 18L || subdivision_id == 19L) {
                        prec.setText(getResources().getString(R.string.price_IPSI));
                    }

                // andorra <- IGI
                    else if (Globals.getvCountry().toUpperCase().equals("AD")) {
                        prec.setText(getResources().getString(R.string.price_IGI));
                    } else {
                        prec.setText(getResources().getString(R.string.precio));
                    }
                prec.setTextColor(Color.BLACK);
                prec.setGravity(Gravity.END | Gravity.BOTTOM);
                prec.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsPrec = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,2);
                mParamsPrec.setMargins(4,4,0,0);
                prec.setLayoutParams(mParamsPrec);
                json_assist_row.addView(prec, mParamsPrec);

                /* Descuento si lo hay */
                if (showKitsDiscount) {
                    TextView discount = new TextView(this);
                    discount.setText(getResources().getString(R.string.title_descuento));
                    discount.setTextColor(Color.BLACK);
                    discount.setGravity(Gravity.END | Gravity.BOTTOM);
                    discount.setTypeface(typefaceTitle, Typeface.BOLD);
                    LinearLayout.LayoutParams mParamsDiscount = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    mParamsDiscount.setMargins(4, 4, 0, 0);
                    discount.setLayoutParams(mParamsDiscount);
                    json_assist_row.addView(discount, mParamsDiscount);
                }

                /* Importe final */
                TextView final_price = new TextView(this);
                final_price.setText(getResources().getString(R.string.title_report_final_price));
                final_price.setTextColor(Color.BLACK);
                final_price.setGravity(Gravity.END | Gravity.BOTTOM);
                final_price.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsFinalPrice = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,2);
                mParamsFinalPrice.setMargins(4,4,0,0);
                final_price.setLayoutParams(mParamsFinalPrice);
                json_assist_row.addView(final_price, mParamsFinalPrice);

                lkits.addView(json_assist_row, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            TextView cod = new TextView(this);
            // The code can carry HTML; it is passed through fixHtmlLines and then rendered, not
            // shown as raw text.
            cod.setText(Html.fromHtml(Utils.fixHtmlLines(r.getCodigo())));
            cod.setTextColor(Color.BLACK);
            cod.setGravity(Gravity.START);
            Typeface typefaceRow = ResourcesCompat.getFont(this, Theme.getFontType());
            cod.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsCod = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,2);
            mParamsCod.setMargins(4,4,0,0);
            cod.setLayoutParams(mParamsCod);
            row.addView(cod, mParamsCod);

            TextView desc = new TextView(this);
            String originalTextDesc = r.getDescorta();
            // Only the text before the first "<br/>" is kept. getDescorta() must not be null here,
            // while the large description may be.
            if (originalTextDesc.contains("<br/>"))
                originalTextDesc = originalTextDesc.substring(0,originalTextDesc.indexOf("<br/>"));
            String originalTextDesc2 = r.getLargeDescription();
            if (originalTextDesc2!=null && originalTextDesc2.contains("<br/>"))
                originalTextDesc2 = originalTextDesc2.substring(0,originalTextDesc2.indexOf("<br/>"));
            // The large description goes on a second line only when it is non-empty and IdMarca is
            // 66.
            if (originalTextDesc2 != null && !originalTextDesc2.isEmpty() && IdMarca == 66L)
                desc.setText(originalTextDesc+"\n"+originalTextDesc2);
            else
                desc.setText(originalTextDesc);
            desc.setTextColor(Color.BLACK);
            desc.setGravity(Gravity.START);
            desc.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsDesc = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,4);
            mParamsDesc.setMargins(18,4,0,0);
            desc.setLayoutParams(mParamsDesc);
            row.addView(desc, mParamsDesc);


                // The match is exact and case-sensitive against these two labels. The image cell
                // is fixed at 24 px high, while the text cell in the other branch fills the row
                // height.
                String claim = Averia.getTipoAveria(Globals.getvActionTypes(DeliveryPreview.this), r.getTipoAveria());
                if (claim.compareTo("Garantía") == 0 || claim.compareTo("Nota interna") == 0) {
                    ImageView imputationImage = new ImageView(this);
                    LinearLayout.LayoutParams mParamsImputation = new LinearLayout.LayoutParams(0,
                            24, 2);
                    mParamsImputation.setMargins(4, 4, 0, 0);
                    imputationImage.setImageResource(R.drawable.checkbox_checked);
                    imputationImage.setLayoutParams(mParamsImputation);
                    row.addView(imputationImage, mParamsImputation);
                } else {
                    TextView imputationImage = new TextView(this);
                    imputationImage.setText("");
                    imputationImage.setTextColor(Color.BLACK);
                    imputationImage.setGravity(Gravity.END);
                    imputationImage.setTypeface(typefaceRow);
                    LinearLayout.LayoutParams mParamsImputation = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT,2);
                    mParamsImputation.setMargins(4,4,0,0);
                    imputationImage.setLayoutParams(mParamsImputation);
                    row.addView(imputationImage, mParamsImputation);
                }

                /******************* UNITS *********************/
            int unit_number = r.getUnidades();
            String unidades = String.format("%s",String.valueOf(unit_number) );
            TextView units = new TextView(this);
            // categoria holds this kit's tipo at this point, since the header step updates it
            // whenever tipo changes.
            if (categoria==9)
                units.setText("");
            else
                units.setText(unidades);
            units.setTextColor(Color.BLACK);
            units.setGravity(Gravity.END | Gravity.BOTTOM);
            units.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsUnits = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,1);
            mParamsUnits.setMargins(4,4,0,0);
            units.setLayoutParams(mParamsUnits);
            row.addView(units, mParamsUnits);

            /******************* VAT PERCENTAGE *********************/
            String vat = String.format("%s",""+r.vat_value);
            TextView vat_row = new TextView(this);
            if (categoria==9)
                vat_row.setText("");
            else
                vat_row.setText(vat+"%");
            vat_row.setTextColor(Color.BLACK);
            vat_row.setGravity(Gravity.END | Gravity.BOTTOM);
            vat_row.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsPercentageVatRow = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,1);
            mParamsPercentageVatRow.setMargins(4,4,0,0);
            vat_row.setLayoutParams(mParamsPercentageVatRow);
            row.addView(vat_row, mParamsPercentageVatRow);

            /******************* PRICE(S) *********************/
            Double price = (r.getPvpOferta() > 0) ? r.getPvpOferta() : r.getPvp();
            String prec = Utils.getCurrencyFormat(Utils.getTaxPrice( price, r.vat_value), this); //IGIC incluido en el Precio
            TextView tv_prec = new TextView(this);
            if (categoria==9)
                tv_prec.setText("");
            else
                tv_prec.setText(prec);
            tv_prec.setTextColor(Color.BLACK);
            tv_prec.setGravity(Gravity.END | Gravity.BOTTOM);
            tv_prec.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsPrecRow = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,2);
            mParamsPrecRow.setMargins(4,4,0,0);
            tv_prec.setLayoutParams(mParamsPrecRow);
            row.addView(tv_prec, mParamsPrecRow);

             //DESCUENTO SI PROCEDE
            if (showKitsDiscount) {
                TextView tv_discount = new TextView(this);
                tv_discount.setText(r.getDescuento() + "%");
                tv_discount.setTextColor(Color.BLACK);
                tv_discount.setGravity(Gravity.END | Gravity.BOTTOM);
                tv_discount.setTypeface(typefaceRow);
                LinearLayout.LayoutParams mParamsDiscount = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                mParamsDiscount.setMargins(4, 4, 0, 0);
                tv_discount.setLayoutParams(mParamsDiscount);
                row.addView(tv_discount, mParamsDiscount);
            }

            // This runs before the warranty check, so warranty lines still add to this total. It
            // always uses the offer price, even when the row shows pvp.
            total_wo_discount += Utils.getTaxPrice(Double.valueOf( r.getUnidades() * r.getPvpOferta() ), r.vat_value);
            Double importe = 0.0;
            /* Calculo del Importe final para el kit en curso */
            // Do not take into account the price when it is a warranty.
            if (Averia.hasGarantia(Globals.getvActionTypes(DeliveryPreview.this), r.getTipoAveria())) {
                importe = 0.0;
            } else if (r.getImporteFinal() > 0 || r.getDescuento() > 0) {
                importe = r.getImporteFinal();
            } else {
                importe = unit_number * price;
            }
            // Sumatorio de los importes finales de los kits.
            finalPriceWithTax += Utils.getTaxPrice(importe, r.vat_value);
            preu_final_kits += Utils.getTaxPrice(importe, r.vat_value);
            // VAT is worked from the pre-tax amount, e.g. 30.0 / 100 × 21 = 6.3.
            vatPrice += importe / 100 * r.vat_value;
            finalPriceWithoutTax += importe;

            // The line total uses the one-argument getTaxPrice, unlike the sums above, which pass
            // this kit's vat_value.
            String subtotal_kits = Utils.getCurrencyFormat(Utils.getTaxPrice(importe),this);
            /************** TOTAL KIT IN LINE *******************/
            TextView total = new TextView(this);
            total.setText(subtotal_kits);
            total.setTextColor(Color.BLACK);
            total.setGravity(Gravity.END | Gravity.BOTTOM);
            total.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsTot = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            mParamsTot.setMargins(4, 4, 0, 0);
            total.setLayoutParams(mParamsTot);
            row.addView(total, mParamsTot);
            lkits.addView(row, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Called after all kit rows and before the total row, so any manual kit rows it adds come
        // first. The total row reads preu_final_kits only after this returns.
        loadKitsManuals();
        if (kits.size() > 0 || kitsManuals.size() > 0) { // Solo mostramos el total si hay algún kit en el presupuesto.
            LinearLayout json_assist_kit_row = new LinearLayout(this);
            json_assist_kit_row.setOrientation(LinearLayout.HORIZONTAL);
            json_assist_kit_row.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));

            json_assist_kit_row.setGravity(Gravity.END);
            TextView ttl_cost_kits = new TextView(this);
            String text_ttl_cost_kits = getString(R.string.title_report_total_kits).toUpperCase() + ":";
            ttl_cost_kits.setText(text_ttl_cost_kits);
            ttl_cost_kits.setTextColor(Color.BLACK);
            ttl_cost_kits.setTextSize(16);
            ttl_cost_kits.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            ttl_cost_kits.setGravity(Gravity.END | Gravity.BOTTOM);
            Typeface typefaceKitCost = ResourcesCompat.getFont(this, Theme.getFontType());
            ttl_cost_kits.setTypeface(typefaceKitCost, Typeface.BOLD);
            LinearLayout.LayoutParams mParamsKitTtl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mParamsKitTtl.setMargins(0, 0, 0, 0);
            ttl_cost_kits.setLayoutParams(mParamsKitTtl);
            json_assist_kit_row.addView(ttl_cost_kits, mParamsKitTtl);

            String text = Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final_kits), DeliveryPreview.this);
            TextView total_kits = new TextView(this);
            total_kits.setText(text);
            total_kits.setTextColor(Color.BLACK);
            total_kits.setTextSize(16);
            total_kits.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            total_kits.setGravity(Gravity.END | Gravity.BOTTOM);
            total_kits.setTypeface(typefaceKitCost, Typeface.BOLD);
            // 200 dp is converted to pixels, so the total cell keeps the same physical width on
            // every screen density.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, this.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams mParamsTtlCostKit = new LinearLayout.LayoutParams(pixels,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mParamsTtlCostKit.setMargins(0, 0, 0, 0);
            total_kits.setLayoutParams(mParamsTtlCostKit);
            json_assist_kit_row.addView(total_kits, mParamsTtlCostKit);

            LinearLayout.LayoutParams mParamsTtlCost = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mParamsTtlCost.setMargins(0, 4, 0, 0);
            json_assist_kit_row.setLayoutParams(mParamsTtlCost);
            lkits.addView(json_assist_kit_row, mParamsTtlCost);
        }
    }

    /**
     * Builds the manual kits table in lkits. Each call appends rows and adds to the running
     * totals, so calling it again without clearing lkits and resetting the totals duplicates both.
     */
    private void loadKitsManuals() {
        // The title covers both kit lists, so it shows even when only kits, and no manual kits,
        // are present.
        if (kits.size() > 0 || kitsManuals.size() > 0)
            lkitsTitle.setVisibility(View.VISIBLE);
        else
            lkitsTitle.setVisibility(View.GONE);
        for (int i = 0; i < kitsManuals.size(); i++) {
            LinearLayout l1 = new LinearLayout(this);
            l1.setOrientation(LinearLayout.HORIZONTAL);
            KitManual kit = kitsManuals.get(i);
            // The section title, divider and header go in once, before the first row, so an empty
            // list gets no header. Header weights 2, 4, 2, 2, 2, 2, optional 2, 2 must match the
            // row weights for the columns to line up.
            if (i==0) {
                TextView tvkt = new TextView(this);
                tvkt.setText(getResources().getString(R.string.title_kits_manuales));
                tvkt.setTextColor(Color.BLACK);
                tvkt.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tvkt.setPadding(5, 5, 5, 5);
                Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
                tvkt.setTypeface(typeface, Typeface.BOLD);
                android.widget.LinearLayout.LayoutParams params1 = new
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, 10,0 , 0);
                tvkt.setLayoutParams(params1);
                lkits.addView(tvkt, params1);

                View view = new View(this);
                view.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                // This is a one-pixel divider; LayoutParams sizes are in pixels.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
                lkits.addView(view, params);
                LinearLayout header = new LinearLayout(this);
                header.setOrientation(LinearLayout.HORIZONTAL);
                TextView descripcion = new TextView(this);
                descripcion.setText(getResources().getString(R.string.codigo));
                descripcion.setTextColor(Color.BLACK);
                descripcion.setGravity(Gravity.START);
                descripcion.setTypeface(typeface, Typeface.BOLD);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                descripcion.setLayoutParams(layoutParams);
                header.addView(descripcion, layoutParams);
                TextView atributes = new TextView(this);
                atributes.setText(getResources().getString(R.string.descripcion));
                atributes.setTextColor(Color.BLACK);
                atributes.setGravity(Gravity.START);
                atributes.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
                layoutParams.setMargins(18, 4, 0, 0);
                atributes.setLayoutParams(layoutParams);
                header.addView(atributes, layoutParams);
                TextView priceWithoutTax = new TextView(this);
                priceWithoutTax.setText(getResources().getString(R.string.title_sincargo_abr));
                priceWithoutTax.setTextColor(Color.BLACK);
                priceWithoutTax.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                priceWithoutTax.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                priceWithoutTax.setLayoutParams(layoutParams);
                header.addView(priceWithoutTax, layoutParams);
                TextView tax = new TextView(this);
                tax.setText(getResources().getString(R.string.title_vat_type));
                tax.setTextColor(Color.BLACK);
                tax.setGravity(Gravity.BOTTOM | Gravity.END);
                tax.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                tax.setLayoutParams(layoutParams);
                header.addView(tax, layoutParams);
                TextView taxPrice = new TextView(this);
                taxPrice.setText(getResources().getString(R.string.title_report_op_price));
                taxPrice.setTextColor(Color.BLACK);
                taxPrice.setGravity(Gravity.BOTTOM | Gravity.END);
                taxPrice.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                taxPrice.setLayoutParams(layoutParams);
                header.addView(taxPrice, layoutParams);
                taxPrice = new TextView(this);
                taxPrice.setText(getResources().getString(R.string.title_report_ref_price));
                taxPrice.setTextColor(Color.BLACK);
                taxPrice.setGravity(Gravity.BOTTOM | Gravity.END);
                taxPrice.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                taxPrice.setLayoutParams(layoutParams);
                header.addView(taxPrice, layoutParams);
                // The discount column must appear in the header and in each row under the same
                // flag, or the columns shift.
                if (showKitsManualsDiscount) {
                    TextView discountPriceTitle = new TextView(this);
                    discountPriceTitle.setText(getResources().getString(R.string.title_descuento));
                    discountPriceTitle.setTextColor(Color.BLACK);
                    discountPriceTitle.setGravity(Gravity.BOTTOM | Gravity.END);
                    discountPriceTitle.setTypeface(typeface, Typeface.BOLD);
                    layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                    layoutParams.setMargins(4, 4, 0, 0);
                    discountPriceTitle.setLayoutParams(layoutParams);
                    header.addView(discountPriceTitle, layoutParams);
                }
                taxPrice = new TextView(this);
                taxPrice.setText(getResources().getString(R.string.title_report_final_price));
                taxPrice.setTextColor(Color.BLACK);
                taxPrice.setGravity(Gravity.BOTTOM | Gravity.END);
                taxPrice.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                taxPrice.setLayoutParams(layoutParams);
                header.addView(taxPrice, layoutParams);
                lkits.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView name3 = new TextView(this);
            name3.setText("M");
            name3.setTextColor(Color.BLACK);
            name3.setGravity(Gravity.START);
            Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
            name3.setTypeface(typeface);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            name3.setLayoutParams(params);
            l1.addView(name3, params);
            name3 = new TextView(this);
            name3.setText(kit.getDescripcion());
            name3.setTextColor(Color.BLACK);
            name3.setGravity(Gravity.START);
            name3.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            params.setMargins(18, 4, 0, 0);
            name3.setLayoutParams(params);
            l1.addView(name3, params);
            String accion = Averia.getTipoAveria(Globals.getvActionTypes(this), kit.getTipoAveria());
            // The action type name is matched exactly and case-sensitively. These rows get a
            // ticked checkbox; other rows get an empty cell of the same weight so later columns
            // keep their place.
            if (accion.compareTo("Garant\u00eda") == 0 ||
                    accion.compareTo("Nota interna") == 0 ) {
                ImageView iv = new ImageView(this);
                // Fixed height of 24 pixels, not dp.
                params = new LinearLayout.LayoutParams(0, 24, 2);
                params.setMargins(4, 4, 0, 0);
                iv.setImageResource(R.drawable.checkbox_checked);
                iv.setLayoutParams(params);
                l1.addView(iv, params);
            } else {
                TextView op = new TextView(this);
                op.setText("");
                op.setTextColor(Color.BLACK);
                op.setGravity(Gravity.END);
                op.setTypeface(typeface);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                params.setMargins(4, 4, 0, 0);
                op.setLayoutParams(params);
                l1.addView(op, params);
            }
            String vat_value = String.format("%s",kit.vat_value)+"%";
            // A vat_id of 0 shows the multiple-VAT label instead of a single rate.
            if (kit.vat_id==0)
                vat_value = getString(R.string.title_multiple_vat);
            TextView vat = new TextView(this);
            vat.setText(vat_value);
            vat.setTextColor(Color.BLACK);
            vat.setGravity(Gravity.BOTTOM | Gravity.END);
            vat.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            vat.setLayoutParams(params);
            l1.addView(vat, params);
            Double pvpMaterial = kit.getPvpMat();
            String price_material = Utils.getCurrencyFormat(Utils.getTaxPrice(pvpMaterial, kit.vat_value), this);
            TextView op = new TextView(this);
            op.setText(price_material);
            op.setTextColor(Color.BLACK);
            op.setGravity(Gravity.BOTTOM | Gravity.END);
            op.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            op.setLayoutParams(params);
            l1.addView(op, params);
            Double pvpRefacturable = kit.getPvpRef();
            String price_refacturable = Utils.getCurrencyFormat(Utils.getTaxPrice(pvpRefacturable, kit.vat_value), this);
            op = new TextView(this);
            op.setText(price_refacturable);
            op.setTextColor(Color.BLACK);
            op.setGravity(Gravity.BOTTOM | Gravity.END);
            op.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            op.setLayoutParams(params);
            l1.addView(op, params);
            if (showKitsManualsDiscount) {
                TextView discount = new TextView(this);
                discount.setText(kit.getDescuento() + "%");
                discount.setTextColor(Color.BLACK);
                discount.setGravity(Gravity.BOTTOM | Gravity.END);
                discount.setTypeface(typeface);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                params.setMargins(4, 4, 0, 0);
                discount.setLayoutParams(params);
                l1.addView(discount, params);
            }
            // Material plus refacturable price with the kit's own VAT, with no warranty or
            // discount applied. loadTotals compares this sum against the final total to get the
            // saving it displays.
            total_wo_discount += Utils.getTaxPrice(kit.getPvpMat() + kit.getPvpRef(), kit.vat_value);

            // Warranty kits count as zero. A stored final amount is used whenever it or a discount
            // is set, so a full discount with a final amount of 0 stays at 0 instead of falling
            // back to list price. Otherwise the price is material plus refacturable.
            Double preuFinal = 0.0;
            if (Averia.hasGarantia(Globals.getvActionTypes(this), kit.getTipoAveria()) ) {
                 preuFinal = 0.0;
            }else if (kit.getImporteFinal() > 0 || kit.getDescuento() > 0) {
                preuFinal = kit.getImporteFinal();
            } else {
                preuFinal = kit.getPvpMat() + kit.getPvpRef();
            }
            // The gross totals and the row's own total use getPriceWithTax, not preuFinal. The net
            // totals and the VAT use preuFinal.
            finalPriceWithTax += kit.getPriceWithTax();
            preu_final_kits_manuals += kit.getPriceWithTax();
            preu_final_kits +=  preuFinal;
            // Adds this kit's VAT, for example 10.5 for a preuFinal of 50 at a vat_value of 21.
            vatPrice += preuFinal/100 * kit.vat_value;
            finalPriceWithoutTax += preuFinal;
            String total_price = Utils.getCurrencyFormat(kit.getPriceWithTax(),this);
            TextView op_total = new TextView(this);
            op_total.setText(total_price);
            op_total.setTextColor(Color.BLACK);
            op_total.setGravity(Gravity.BOTTOM | Gravity.END);
            op_total.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            op_total.setLayoutParams(params);
            l1.addView(op_total, params);
            lkits.addView(l1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    /**
     * Builds the campaigns table in lcampanas, appending on each call. num_campanas is recounted
     * from zero. Campaign amounts are displayed but not added to any total here.
     */
    private void loadCampanas() {
        num_campanas = 0;
        boolean first = true;
        for (int i = 0; i < campanas.size(); i++) {
            Campana camp = campanas.get(i);
            num_campanas++;
            // The header is added only before the first campaign; its 3:1 weights match the rows.
            if (first) {
                first = false;
                LinearLayout header = new LinearLayout(this);
                header.setOrientation(LinearLayout.HORIZONTAL);
                TextView descripcion = new TextView(this);
                descripcion.setText(getResources().getString(R.string.descripcion));
                descripcion.setTextColor(Color.BLACK);
                descripcion.setGravity(Gravity.START);
                Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
                descripcion.setTypeface(typeface, Typeface.BOLD);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                params.setMargins(4, 4, 0, 0);
                descripcion.setLayoutParams(params);
                header.addView(descripcion, params);
                TextView taxPrice = new TextView(this);
                taxPrice.setText(getResources().getString(R.string.title_report_final_price));
                taxPrice.setTextColor(Color.BLACK);
                taxPrice.setGravity(Gravity.BOTTOM | Gravity.END);
                taxPrice.setTypeface(typeface, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(4, 4, 0, 0);
                taxPrice.setLayoutParams(params);
                header.addView(taxPrice, params);
                lcampanas.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout l1 = new LinearLayout(this);
            l1.setOrientation(LinearLayout.HORIZONTAL);
            String camName = String.format("%s",camp.getCampana());
            // The code is prefixed only when present, for example code "A1" gives "A1 - " followed
            // by the campaign name.
            if (camp.code!=null && !camp.code.isEmpty())
                camName = String.format("%s - %s", camp.code, camp.getCampana());
            TextView name1 = new TextView(this);
            name1.setText(camName);
            name1.setTextColor(Color.BLACK);
            name1.setGravity(Gravity.START);
            Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
            name1.setTypeface(typeface);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
            params.setMargins(4, 4, 0, 0);
            name1.setLayoutParams(params);
            l1.addView(name1, params);
            String importeFinal = Utils.getCurrencyFormat(camp.getImporteFinal(),this);
            TextView op_total = new TextView(this);
            op_total.setText(importeFinal);
            op_total.setTextColor(Color.BLACK);
            op_total.setGravity(Gravity.BOTTOM | Gravity.END);
            op_total.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 0, 0);
            op_total.setLayoutParams(params);
            l1.addView(op_total, params);
            lcampanas.addView(l1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The title visibility is decided after the loop, from the count.
        if (num_campanas > 0)
            lcampanasTitle.setVisibility(View.VISIBLE);
        else
            lcampanasTitle.setVisibility(View.GONE);
    }

    /**
     * The budget panel is hidden first, so it stays hidden when there are no offers, kits, manual
     * kits or campaigns. This method reads the running totals, taxes and defaultVatValue, which
     * must all be non-null.
     */
    private void loadTotals() {
        lpresupuesto.setVisibility(View.GONE);
        if (num_ofertas > 0 || kits.size() > 0 || kitsManuals.size() > 0 || campanas.size()> 0) {
            lpresupuesto.setVisibility(View.VISIBLE);
            double discount = 0.0;
            Double priceDisp =0.0 ;
            if (workfileDiscount!= null) {
                // The workfile discount is normally taken on the net amount, but UK dealers take
                // it on the gross amount. Which base was used decides how the discount is
                // subtracted when the total is built below.
                discount = workfileDiscount.CalculateWorkfileDiscountValue(finalPriceWithoutTax);
                if (CheckDealerType.Companion.IsUK()) {
                    discount = workfileDiscount.CalculateWorkfileDiscountValue(finalPriceWithTax);
                }
            }
            // Outside the UK the extra taxes and the net discount are grossed up with
            // defaultVatValue before they join the gross total. The UK branch subtracts the
            // discount unchanged, because it was already computed on a gross amount.
            Double total = finalPriceWithTax + Utils.getTaxPrice(taxes, defaultVatValue) -
                    Utils.getTaxPrice(discount, defaultVatValue);
            if (CheckDealerType.Companion.IsUK()) {
                total = finalPriceWithTax + Utils.getTaxPrice(taxes, defaultVatValue) -
                        discount;
            }
            // Net total: net kit prices plus extra taxes, minus the workfile discount.
            tvTotalSinIVA.setText(Utils.getCurrencyFormat((finalPriceWithoutTax + taxes - discount), this));
            tvTotalOfertas.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final_ofertes), this));
            if (taxes > 0 && defaultVatValue > 0 && !isVatPriceCalculated) {
                vatPrice += (taxes/100) * defaultVatValue;
                isVatPriceCalculated = true;
            }
            // The VAT figure is the gross total minus the net total, so the net and VAT rows
            // always add up to the total shown. For example, a total of 127.05 with
            // finalPriceWithoutTax 100, taxes 10 and discount 5 gives a net of 105 and a VAT of
            // 22.05.
            vatPrice = total - (finalPriceWithoutTax + taxes - discount);
            tvTotalIVA.setText(Utils.getCurrencyFormat(vatPrice, this));
            tvTotalKits.setText(Utils.getCurrencyFormat(preu_final_kits, this));
            tvTotal.setText(Utils.getCurrencyFormat(total, this));
            tvTotalSDescuento.setText(Utils.getCurrencyFormat(total_wo_discount, this));
            // A positive dif is the saving against the undiscounted price.
            Double dif = total_wo_discount - total;
            tvTotalDescuento.setText(Utils.getCurrencyFormat(dif,this));
            // The && short-circuits, so delivery is only dereferenced when dif is positive. It
            // must be non-null in that case.
            if (dif > 0 && CheckDealerType.Companion.IsVGF(this,delivery.getBranch_Id())) {
                tvTotalDescuentoLabel.setVisibility(View.VISIBLE);
                tvTotalDescuento.setVisibility(View.VISIBLE);
                tvTotalSDescuentoLabel.setVisibility(View.VISIBLE);
                tvTotalSDescuento.setVisibility(View.VISIBLE);
            }
            else if (discount > 0) {
                // This branch reuses the no-discount row to show the additional discount with tax
                // and replaces that row's label text. The other branches only change visibility,
                // so the replaced text stays.
                llBudgetContent.setVisibility(View.VISIBLE);
                tvTotalDescuentoLabel.setVisibility(View.GONE);
                tvTotalDescuento.setVisibility(View.GONE);
                tvTotalSDescuentoLabel.setVisibility(View.VISIBLE);
                tvTotalSDescuento.setVisibility(View.VISIBLE);
                tvTotalSDescuentoLabel.setText(getResources().getString(R.string.title_report_additional_discount) + ":");
                tvTotalSDescuento.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(discount),this));
            }
            else {
                tvTotalDescuentoLabel.setVisibility(View.GONE);
                tvTotalDescuento.setVisibility(View.GONE);
                tvTotalSDescuentoLabel.setVisibility(View.GONE);
                tvTotalSDescuento.setVisibility(View.GONE);
            }
            // The budget content is shown whenever there is a discount, including on the VGF
            // branch, which does not show it itself.
            if (discount > 0)
                llBudgetContent.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Appends one row per rejected type kit, then one per manual kit, to lkitsrechazados. Each
     * line's tax-inclusive amount is added to preu_final_rechazados or preu_final_aplazados. Both
     * are boxed Doubles and += unboxes them, so they must be non-null before this runs. Views and
     * totals only accumulate, so a second call without clearing both duplicates rows and double
     * counts.
     */
    private void loadKitsRechazados() {

        // The section title is visible if any of the three lists has entries. ofertasRechazadas
        // only affects this title here; its entries get no rows in this method.
        if( (kitsRechazados.size()>0) ||
            (kitsManualsRechazados.size()>0) ||
            (ofertasRechazadas.size()>0)
        ) {
            lkitsRechazadosTitle.setVisibility(LinearLayout.VISIBLE);
        } else
            lkitsRechazadosTitle.setVisibility(LinearLayout.GONE);


        for (int i = 0; i < kitsRechazados.size(); i++) {
            LinearLayout.LayoutParams params;
            Typeface tf;
            // One horizontal row per rejected type kit; its cells must follow the caption order
            // and weights.
            LinearLayout ksRechs = new LinearLayout(this);
            ksRechs.setOrientation(LinearLayout.HORIZONTAL);
            KitTipo ktRech = kitsRechazados.get(i);
            int unidades = ktRech.getUnidades();
            String op = ktRech.getCodigo();
            String descCorta = ktRech.getDescorta();

            // The header (title bar, 1 px rule and column captions) is emitted only before the
            // first row, because the flag is cleared inside. It must be set true before the call
            // or no header is drawn.
            if (showKitsRechazadosHeader) {
                TextView theader = new TextView(this);
                String t = getResources().getString(R.string.title_kits);
                // Capitalises the first character and lowercases the rest, e.g. "KITS" → "Kits".
                // The string resource must not be empty or substring(0, 1) throws.
                theader.setText(t.substring(0, 1).toUpperCase() + t.substring(1).toLowerCase());
                theader.setTextColor(Color.BLACK);
                theader.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                theader.setTypeface(null, Typeface.BOLD);
                theader.setPadding(5, 5, 5, 5);
                // tf is declared per iteration and assigned here only for the captions.
                tf = ResourcesCompat.getFont(this, Theme.getFontType());
                theader.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 0);
                theader.setLayoutParams(params);
                lkitsrechazados.addView(theader, params);

                // A 1 px rule separates the section title from the column captions.
                View hline =new View(this);
                hline.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                lkitsrechazados.addView(hline, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout hLayout = new LinearLayout(this);
                hLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView theader1 = new TextView(this);
                theader1.setText(getResources().getString(R.string.codigo));
                theader1.setTextColor(Color.BLACK);
                theader1.setTypeface(null, Typeface.BOLD);
                theader1.setGravity(Gravity.START);
                theader1.setTypeface(tf, Typeface.BOLD);
                // Caption weights 2, 4, 2, 2, 1, 1, 2, 2 (16 in all) must match the row cells
                // below one for one, or captions and values drift out of line.
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader1.setLayoutParams(params);
                hLayout.addView(theader1, params);

                TextView theader2 = new TextView(this);
                theader2.setText(getResources().getString(R.string.descripcion));
                theader2.setTextColor(Color.BLACK);
                theader2.setTypeface(null, Typeface.BOLD);
                theader2.setGravity(Gravity.START);
                theader2.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        4);

                params.setMargins(18, 4, 0, 0);
                theader2.setLayoutParams(params);
                hLayout.addView(theader2, params);

                // This placeholder keeps its weight-2 slot. INVISIBLE still takes space, while
                // GONE would shift every following caption one column left.
                TextView theader3 = new TextView(this);
                theader3.setText("");
                theader3.setTextColor(Color.BLACK);
                theader3.setGravity(Gravity.START);
                theader3.setVisibility(View.INVISIBLE);
                theader3.setTypeface(tf);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader3.setLayoutParams(params);
                hLayout.addView(theader3, params);

                TextView theader4 = new TextView(this);
                theader4.setText(getResources().getString(R.string.title_sincargo_abr));
                theader4.setTextColor(Color.BLACK);
                theader4.setTypeface(null, Typeface.BOLD);
                theader4.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                theader4.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader4.setLayoutParams(params);
                hLayout.addView(theader4, params);

                TextView theader5 = new TextView(this);
                theader5.setText(getResources().getString(R.string.title_report_units));
                theader5.setTextColor(Color.BLACK);
                theader5.setTypeface(null, Typeface.BOLD);
                theader5.setGravity(Gravity.END | Gravity.BOTTOM);
                theader5.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);

                params.setMargins(4, 4, 0, 0);
                theader5.setLayoutParams(params);
                hLayout.addView(theader5, params);

                TextView theader6 = new TextView(this);
                theader6.setText(getResources().getString(R.string.title_vat_type));
                theader6.setTextColor(Color.BLACK);
                theader6.setGravity(Gravity.END | Gravity.BOTTOM);
                theader6.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);

                params.setMargins(4, 4, 0, 0);
                theader6.setLayoutParams(params);
                hLayout.addView(theader6, params);

                TextView theader7 = new TextView(this);
                theader7.setText(getResources().getString(R.string.title_report_final_price));
                theader7.setTextColor(Color.BLACK);
                theader7.setTypeface(null, Typeface.BOLD);
                theader7.setGravity(Gravity.END | Gravity.BOTTOM);
                theader7.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader7.setLayoutParams(params);
                hLayout.addView(theader7, params);

                // Clearing the flag here means the captions are built only once, even though the
                // rest of this branch still runs to completion.
                showKitsRechazadosHeader = false;

                TextView theader9 = new TextView(this);
                theader9.setText(getResources().getString(R.string.title_motivo_rechazo));
                theader9.setTextColor(Color.BLACK);
                theader9.setTypeface(null, Typeface.BOLD);
                theader9.setGravity(Gravity.END | Gravity.BOTTOM);
                theader9.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);
                params.setMargins(4, 4, 0, 0);
                theader9.setLayoutParams(params);
                hLayout.addView(theader9, params);

                lkitsrechazados.addView(hLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }


            TextView tc = new TextView(this);
            // The code is rendered as HTML after passing through Utils.fixHtmlLines.
            tc.setText(Html.fromHtml(Utils.fixHtmlLines(op)));
            tc.setTextColor(Color.BLACK);
            tc.setGravity(Gravity.START);
            // tf is otherwise assigned only inside the header branch, which is skipped for every
            // row after the first, so the row cells need their own assignment.
            tf = ResourcesCompat.getFont(this, Theme.getFontType());
            tc.setTypeface(tf);

            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            tc.setLayoutParams(params);
            ksRechs.addView(tc, params);


            TextView txt1 = new TextView(this);
            // TODO: usar HTML para mostrar el salto de línea
            String descr = descCorta;
            // Only the text before the first "<br/>" is kept, e.g. "Filtro<br/>Ref 2" → "Filtro".
            // getDescorta() must not return null or contains() throws.
            if( descr.contains("<br/>")) {
                descr = descr.substring(0, descr.indexOf("<br/>"));
            }

            String descrLarga = ktRech.getLargeDescription();
            if( (descrLarga!=null) && (descrLarga.contains("<br/>"))) {
                descrLarga = descrLarga.substring(0, descrLarga.indexOf("<br/>"));
            }

            // The long description goes on a second line only when IdMarca is 66 and it is
            // non-empty after the same truncation. Otherwise the short description stands alone.
            if( (descrLarga!=null) && (!descrLarga.isEmpty())
                    && (IdMarca == 66) ) {
                txt1.setText(descr+"\n"+descrLarga);
            } else {
                txt1.setText(descr);
            }

            txt1.setTextColor(Color.BLACK);
            txt1.setGravity(Gravity.START);
            txt1.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    4);
            params.setMargins(18, 4, 0, 0);
            txt1.setLayoutParams(params);
            ksRechs.addView(txt1, params);


            // Invisible spacer matching the empty caption above, keeping the no-charge, units and
            // price cells under their captions.
            TextView tkgg = new TextView(this);
            tkgg.setText("");
            tkgg.setTextColor(Color.BLACK);
            tkgg.setGravity(Gravity.START);
            tkgg.setVisibility(View.INVISIBLE);
            tkgg.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            tkgg.setLayoutParams(params);
            ksRechs.addView(tkgg, params);

            String tipoaveria = Averia.getTipoAveria(Globals.getvActionTypes(this), ktRech.getTipoAveria());
            // Only these two exact action-type names, compared case-sensitively, show a checked
            // box in the no-charge column. Anything else gets an empty cell of the same weight so
            // the columns stay aligned. The lookup result must not be null or compareTo throws.
            if( (tipoaveria.compareTo("Garant\u00eda")==0) ||
                    (tipoaveria.compareTo("Nota interna")==0) ) {

                ImageView imageView = new ImageView(this);
                // Height 24 is in pixels, as LayoutParams sizes are, so the icon size does not
                // scale with screen density.
                params = new LinearLayout.LayoutParams(
                        0,
                        24,
                        2);

                params.setMargins(4, 4, 0, 0);
                imageView.setImageResource(R.drawable.checkbox_checked);
                imageView.setLayoutParams(params);
                ksRechs.addView(imageView, params);
            } else {
                TextView tstate = new TextView(this);
                tstate.setText("");
                tstate.setTextColor(Color.BLACK);
                tstate.setGravity(Gravity.END);
                tstate.setTypeface(tf);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                tstate.setLayoutParams(params);
                ksRechs.addView(tstate, params);
            }


            String us = String.format("%s", String.valueOf(unidades));
            TextView tunits = new TextView(this);
            tunits.setText(us);
            tunits.setTextColor(Color.BLACK);
            tunits.setGravity(Gravity.END | Gravity.BOTTOM);
            tunits.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);

            params.setMargins(4, 4, 0, 0);
            tunits.setLayoutParams(params);
            ksRechs.addView(tunits, params);


            // VAT is shown as the string form of vat_value followed by "%".
            String vat = String.format("%s", ktRech.vat_value);
            TextView tvat = new TextView(this);
            tvat.setText(vat+"%");
            tvat.setTextColor(Color.BLACK);
            tvat.setGravity(Gravity.END | Gravity.BOTTOM);
            tvat.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);

            params.setMargins(4, 4, 0, 0);
            tvat.setLayoutParams(params);
            ksRechs.addView(tvat, params);

            Double pvp;

            // The offer price replaces the list price only when it is above zero. An offer of 0
            // falls back to getPvp(), and a null offer price would throw on doubleValue().
            pvp = ktRech.getPvpOferta().doubleValue()>0?ktRech.getPvpOferta():ktRech.getPvp();
            Double importe;

            // Price precedence runs in this order. A guarantee action type makes the line free.
            // Otherwise a positive final amount or any discount means the stored final amount is
            // used as is, so a discount that leaves it at 0 charges 0. Only when both are 0 is pvp
            // multiplied by units, e.g. 12.5 × 3 = 37.5.
            if( Averia.hasGarantia(Globals.getvActionTypes(this), ktRech.getTipoAveria()) )
                importe = 0.0;
            else if( (ktRech.getImporteFinal()>0) || (ktRech.getDescuento()>0) )
                importe = ktRech.getImporteFinal();
            else
                importe = pvp * unidades;

            // The amount added to the total is the same tax-inclusive value the row displays
            // below, so the column and the total agree.
            preu_final_rechazados += Utils.getTaxPrice(importe, ktRech.vat_value);
            String pr_prompt = Utils.getCurrencyFormat(
                    Utils.getTaxPrice(importe, ktRech.vat_value), this);
            TextView pr = new TextView(this);
            pr.setText(pr_prompt);
            pr.setTextColor(Color.BLACK);
            pr.setGravity(Gravity.END | Gravity.BOTTOM);
            pr.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            pr.setLayoutParams(params);
            ksRechs.addView(pr, params);


            TextView trechazo = new TextView(this);
            trechazo.setText("");
            // Reasons are matched by id with a linear scan. If several share the id the last one
            // wins; no match, or an id of 0 or less, leaves the cell empty.
            if( (ktRech.getIdRechazo() > 0) ) {
                for (int j = 0; j < motivos.size(); j++) {
                    MotivoRechazo mr = motivos.get(j);
                    if (mr.getId() == ktRech.getIdRechazo()) {
                        trechazo.setText(mr.getDescription());
                    }
                }
            }

            trechazo.setTextColor(Color.BLACK);
            trechazo.setGravity(Gravity.END | Gravity.BOTTOM);
            trechazo.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            trechazo.setLayoutParams(params);
            ksRechs.addView(trechazo, params);

            lkitsrechazados.addView(ksRechs, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }

        for (int i = 0; i < kitsManualsRechazados.size(); i++) {
            LinearLayout.LayoutParams params;

            Typeface tf;
            // One horizontal row per manual kit; its cells must follow the manual kit caption
            // order and weights.
            LinearLayout k = new LinearLayout(this);
            k.setOrientation(LinearLayout.HORIZONTAL);
            KitManual ks = kitsManualsRechazados.get(i);
            if (showKitsManualsRechazadosHeader) {
                TextView theader = new TextView(this);
                String t = getResources().getString(R.string.title_kits_manuales);
                theader.setText(t.substring(0, 1).toUpperCase() + t.substring(1).toLowerCase());
                theader.setTextColor(Color.BLACK);
                theader.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                theader.setTypeface(null, Typeface.BOLD);
                theader.setPadding(5, 5, 5, 5);
                tf = ResourcesCompat.getFont(this, Theme.getFontType());
                theader.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 0);
                theader.setLayoutParams(params);
                // Cleared before the captions are added, so only the first manual kit produces the
                // header.
                showKitsManualsRechazadosHeader = false;

                lkitsrechazados.addView(theader, params);

                View hline =new View(this);
                hline.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                lkitsrechazados.addView(hline, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout hLayout = new LinearLayout(this);
                hLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView theader1 = new TextView(this);
                theader1.setText(getResources().getString(R.string.codigo));
                theader1.setTextColor(Color.BLACK);
                theader1.setTypeface(null, Typeface.BOLD);
                theader1.setGravity(Gravity.START);
                theader1.setTypeface(tf, Typeface.BOLD);
                // Manual kit caption weights 2, 4, 2, 2, 2, 2, 2, 2 (18 in all) must match the row
                // cells below one for one.
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader1.setLayoutParams(params);
                hLayout.addView(theader1, params);

                TextView theader2 = new TextView(this);
                theader2.setText(getResources().getString(R.string.descripcion));
                theader2.setTextColor(Color.BLACK);
                theader2.setTypeface(null, Typeface.BOLD);
                theader2.setGravity(Gravity.START);
                theader2.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        4);

                params.setMargins(18, 4, 0, 0);
                theader2.setLayoutParams(params);
                hLayout.addView(theader2, params);

                TextView theader3 = new TextView(this);
                theader3.setText(getResources().getString(R.string.title_sincargo_abr));
                theader3.setTextColor(Color.BLACK);
                theader3.setTypeface(null, Typeface.BOLD);
                theader3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                theader3.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader3.setLayoutParams(params);
                hLayout.addView(theader3, params);

                TextView theader4 = new TextView(this);
                theader4.setText(getResources().getString(R.string.title_vat_type));
                theader4.setTextColor(Color.BLACK);
                theader4.setGravity(Gravity.END | Gravity.BOTTOM);
                theader4.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader4.setLayoutParams(params);
                hLayout.addView(theader4, params);

                TextView theader5 = new TextView(this);
                theader5.setText(getResources().getString(R.string.title_report_op_price));
                theader5.setTextColor(Color.BLACK);
                theader5.setTypeface(null, Typeface.BOLD);
                theader5.setGravity(Gravity.END | Gravity.BOTTOM);
                theader5.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader5.setLayoutParams(params);
                hLayout.addView(theader5, params);

                TextView theader6 = new TextView(this);
                theader6.setText(getResources().getString(R.string.title_report_ref_price));
                theader6.setTextColor(Color.BLACK);
                theader6.setTypeface(null, Typeface.BOLD);
                theader6.setGravity(Gravity.END | Gravity.BOTTOM);
                theader6.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader6.setLayoutParams(params);
                hLayout.addView(theader6, params);

                TextView theader7 = new TextView(this);
                theader7.setText(getResources().getString(R.string.title_report_final_price));
                theader7.setTextColor(Color.BLACK);
                theader7.setTypeface(null, Typeface.BOLD);
                theader7.setGravity(Gravity.END | Gravity.BOTTOM);
                theader7.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader7.setLayoutParams(params);
                hLayout.addView(theader7, params);

                TextView theader9 = new TextView(this);
                theader9.setText(getResources().getString(R.string.title_motivo_rechazo));
                theader9.setTextColor(Color.BLACK);
                theader9.setTypeface(null, Typeface.BOLD);
                theader9.setGravity(Gravity.END | Gravity.BOTTOM);
                theader9.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader9.setLayoutParams(params);
                hLayout.addView(theader9, params);

                lkitsrechazados.addView(hLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }


            TextView tc = new TextView(this);
            // Manual kits show a fixed "M" in the code column.
            tc.setText("M");
            tc.setTextColor(Color.BLACK);
            tc.setGravity(Gravity.LEFT);
            tf = ResourcesCompat.getFont(this, Theme.getFontType());
            tc.setTypeface(tf);

            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            tc.setLayoutParams(params);
            k.addView(tc, params);

            TextView txt1 = new TextView(this);
            txt1.setText(ks.getDescripcion());
            txt1.setTextColor(Color.BLACK);
            txt1.setGravity(Gravity.START);
            txt1.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    4);
            params.setMargins(18, 4, 0, 0);
            txt1.setLayoutParams(params);
            k.addView(txt1, params);


            String tipoaveria = Averia.getTipoAveria(Globals.getvActionTypes(this), ks.getTipoAveria());
            // Same no-charge rule as for type kits: a checked box for these two names, otherwise
            // an equally weighted empty cell.
            if( (tipoaveria.compareTo("Garant\u00eda")==0) ||
                    (tipoaveria.compareTo("Nota interna")==0) ) {

                ImageView imageView = new ImageView(this);
                params = new LinearLayout.LayoutParams(
                        0,
                        24,
                        2);

                params.setMargins(4, 4, 0, 0);
                imageView.setImageResource(R.drawable.checkbox_checked);
                imageView.setLayoutParams(params);
                k.addView(imageView, params);
            } else {
                TextView tstate = new TextView(this);
                tstate.setText("");
                tstate.setTextColor(Color.BLACK);
                tstate.setGravity(Gravity.END);
                tstate.setTypeface(tf);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                tstate.setLayoutParams(params);
                k.addView(tstate, params);
            }


            String vm = String.format("%s", ks.vat_value) + "%";
            // A vat_id of 0 is displayed with the multiple-VAT string instead of a percentage.
            if(ks.vat_id == 0L)
                vm = getString(R.string.title_multiple_vat);

            TextView t_vat = new TextView(this);
            t_vat.setText(vm);
            t_vat.setTextColor(Color.BLACK);
            t_vat.setGravity(Gravity.END | Gravity.BOTTOM);
            t_vat.setTypeface(tf);

            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            t_vat.setLayoutParams(params);
            k.addView(t_vat, params);

            Double p = ks.getPvpMat();


            String pm_prompt = Utils.getCurrencyFormat(Utils.getTaxPrice(p, ks.vat_value), this);
            TextView pm = new TextView(this);
            pm.setText(pm_prompt);
            pm.setTextColor(Color.BLACK);
            pm.setGravity(Gravity.END | Gravity.BOTTOM);
            pm.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            pm.setLayoutParams(params);
            k.addView(pm, params);


            Double pref = ks.getPvpRef();
            String mr_prompt = Utils.getCurrencyFormat(Utils.getTaxPrice(pref, ks.vat_value), this);
            TextView mr = new TextView(this);
            mr.setText(mr_prompt);
            mr.setTextColor(Color.BLACK);
            mr.setGravity(Gravity.END | Gravity.BOTTOM);
            mr.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            mr.setLayoutParams(params);
            k.addView(mr, params);


            Double importe;
            // Same precedence as for type kits, but the fallback adds material and reference
            // prices once instead of multiplying by units, e.g. 10.0 + 5.0 = 15.0.
            if (Averia.hasGarantia(Globals.getvActionTypes(this), ks.getTipoAveria()))
                importe = 0.0;
            else if( (ks.getImporteFinal()>0) || (ks.getDescuento()>0) )
                importe = ks.getImporteFinal();
            else
                importe = p + pref;

            // State 3 goes to the rejected total; every other state is counted as deferred.
            if (ks.getEstado() == 3) {
                preu_final_rechazados += Utils.getTaxPrice(importe, ks.vat_value);
            } else {
                preu_final_aplazados += Utils.getTaxPrice(importe, ks.vat_value);
            }

            // The shown final price comes from getPriceWithTax(), not from importe. Changing the
            // calculation above alters the totals but not this column.
            String fp_prompt = Utils.getCurrencyFormat(ks.getPriceWithTax(), this);
            TextView fp = new TextView(this);
            fp.setText(fp_prompt);
            fp.setTextColor(Color.BLACK);
            fp.setGravity(Gravity.END | Gravity.BOTTOM);
            fp.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            fp.setLayoutParams(params);
            k.addView(fp, params);

            
            TextView trechazo = new TextView(this);
            // A rejection reason is shown only for state 3; other states leave the column blank.
            if(ks.getEstado()==3) {
                if( (ks.getIdRechazo() > 0) ) {
                    for(int j=0; j<motivos.size(); j++) {
                        MotivoRechazo mr_ = motivos.get(j);
                        if(mr_.getId() == ks.getIdRechazo()) {
                            trechazo.setText(mr_.getDescription());
                        }
                    }
                }
            } else {
                trechazo.setText("");
            }

            trechazo.setTextColor(Color.BLACK);
            trechazo.setGravity(Gravity.END | Gravity.BOTTOM);
            trechazo.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            trechazo.setLayoutParams(params);
            k.addView(trechazo, params);


            lkitsrechazados.addView(k, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    // Rellena la sección de kits y kits manuales aplazados y acumula su precio final
    private void loadKitsAplazados(){

        // Si no hay kits, kits manuales ni ofertas, no mostrar titulo kits
        if(kitsAplazados.size() > 0 || kitsManualsAplazados.size() > 0 || ofertasAplazadas.size() > 0){
            // Offers count toward showing the title even though this method draws no offer rows,
            // so the title can appear with only offers present.
            lkitsAplazadosTitle.setVisibility(View.VISIBLE);
        }
        else{
            lkitsAplazadosTitle.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams param;
        LinearLayout.LayoutParams llp;
        Typeface tp;

        // Mostrar listado kits aplazados
        for(int i = 0; i < kitsAplazados.size(); i++){
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);

            KitTipo k = kitsAplazados.get(i);

            // The flag is cleared after the first pass, so the header appears once, above the
            // first kit only. The caller must set it to true before each rebuild, or no header is
            // drawn. With an empty list the loop never runs and no header is added.
            if(showKitsAplazadosHeader) {

                TextView tit = new TextView(this);
                String title = getResources().getString(R.string.title_kits);

                // The title resource must be at least one character long, or substring(0, 1)
                // throws. "KITS" becomes "Kits".
                String firstLetter = String.valueOf(title.substring(0, 1)).toUpperCase();
                String endOfString = String.valueOf(title.substring(1)).toLowerCase();
                title = firstLetter + endOfString;

                tit.setText(title);
                tit.setTextColor(Color.BLACK);
                tit.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tit.setTypeface(null, Typeface.BOLD);
                tit.setPadding(5,5,5,5);
                tp = ResourcesCompat.getFont(this, Theme.getFontType());
                tit.setTypeface(tp, Typeface.BOLD);
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(0,10,0,0);
                tit.setLayoutParams(llp);
                lkitsaplazados.addView(tit, llp);

                View vi = new View(this);
                vi.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                lkitsaplazados.addView(vi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout lnew = new LinearLayout(this);
                lnew.setOrientation(LinearLayout.HORIZONTAL);
                // Código
                TextView cod = new TextView(this);
                cod.setText(getResources().getString(R.string.codigo));
                cod.setTextColor(Color.BLACK);
                cod.setTypeface(null, Typeface.BOLD);
                cod.setGravity(Gravity.START);
                cod.setTypeface(tp, Typeface.BOLD);
                // The header weights 2, 4, 2, 2, 1, 1, 2 and 2 (16 in all) match the kit row's
                // column weights one for one. Changing one side without the other misaligns the
                // columns.
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                cod.setLayoutParams(param);
                lnew.addView(cod,param);

                // Descripcion
                TextView desc = new TextView(this);
                desc.setText(getResources().getString(R.string.descripcion));
                desc.setTextColor(Color.BLACK);
                desc.setTypeface(null, Typeface.BOLD);
                desc.setGravity(Gravity.START);
                desc.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
                param.setMargins(18, 4, 0, 0);
                desc.setLayoutParams(param);
                lnew.addView(desc,param);

                // Detalle Kit Imagen
                TextView unknown = new TextView(this);
                unknown.setText("");
                unknown.setTextColor(Color.BLACK);
                unknown.setGravity(Gravity.START);
                unknown.setVisibility(View.INVISIBLE);
                unknown.setTypeface(tp);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                unknown.setLayoutParams(param);
                lnew.addView(unknown,param);

                // Sin Cargo Abr
                TextView swcgAbr = new TextView(this);
                swcgAbr.setText(getResources().getString(R.string.title_sincargo_abr));
                swcgAbr.setTextColor(Color.BLACK);
                swcgAbr.setTypeface(null, Typeface.BOLD);
                swcgAbr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                swcgAbr.setTypeface(tp, Typeface.BOLD);
                // The MATCH_PARENT height together with bottom gravity lowers this label to the
                // baseline of the taller header cells.
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                param.setMargins(4, 4, 0, 0);
                swcgAbr.setLayoutParams(param);
                lnew.addView(swcgAbr,param);

                // Unds
                TextView unids = new TextView(this);
                unids.setText(getResources().getString(R.string.title_report_units));
                unids.setTextColor(Color.BLACK);
                unids.setTypeface(null, Typeface.BOLD);
                unids.setGravity(Gravity.END | Gravity.BOTTOM);
                unids.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                param.setMargins(4, 4, 0, 0);
                unids.setLayoutParams(param);
                lnew.addView(unids,param);

                // + IVA
                TextView pvp_vat_vis = new TextView(this);
                pvp_vat_vis.setText(getResources().getString(R.string.title_vat_type));
                pvp_vat_vis.setTextColor(Color.BLACK);
                pvp_vat_vis.setGravity(Gravity.END | Gravity.BOTTOM);
                pvp_vat_vis.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                param.setMargins(4, 4, 0, 0);
                pvp_vat_vis.setLayoutParams(param);
                lnew.addView(pvp_vat_vis,param);

                // Precio Final
                TextView pvpuni = new TextView(this);
                pvpuni.setText(getResources().getString(R.string.title_report_final_price));
                pvpuni.setTextColor(Color.BLACK);
                pvpuni.setTypeface(null, Typeface.BOLD);
                pvpuni.setGravity(Gravity.END | Gravity.BOTTOM);
                pvpuni.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                pvpuni.setLayoutParams(param);
                lnew.addView(pvpuni,param);

                // The flag is cleared partway through building the header, but the remaining
                // columns below are still added on this pass.
                showKitsAplazadosHeader = false;

                // Fecha Venta
                TextView fechaventa = new TextView(this);
                fechaventa.setText(getResources().getString(R.string.title_fecha_venta));
                fechaventa.setTextColor(Color.BLACK);
                fechaventa.setTypeface(null, Typeface.BOLD);
                fechaventa.setGravity(Gravity.END | Gravity.BOTTOM);
                fechaventa.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                fechaventa.setLayoutParams(param);
                lnew.addView(fechaventa,param);

                lkitsaplazados.addView(lnew, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            /**
             * Listado Kits
             */


            // Código
            TextView cod = new TextView(this);
            // The code is passed through Utils.fixHtmlLines and rendered as HTML, so markup in it
            // is interpreted rather than shown literally.
            cod.setText(Html.fromHtml(Utils.fixHtmlLines(k.getCodigo())));
            cod.setTextColor(Color.BLACK);
            cod.setGravity(Gravity.START);
            // The font is loaded again for every row, because tp is only assigned inside the
            // header branch and would otherwise be unset for rows after the first.
            tp = ResourcesCompat.getFont(this, Theme.getFontType());
            cod.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            cod.setLayoutParams(param);
            row.addView(cod,param);

            // Descripcion
            TextView desc = new TextView(this);
            // getDescorta() must not be null, because contains() is called on it directly. Only
            // the text before the first "<br/>" is kept. For example, "A<br/>B" shows "A".
            String dc = k.getDescorta();
            if(dc.contains("<br/>")) {
                dc = dc.substring(0, dc.indexOf("<br/>"));
            }

            // The long description may be null and is then skipped. Like the short one, it is cut
            // at the first "<br/>".
            String ldesc = k.getLargeDescription();
            if(ldesc != null) {
                if (ldesc.contains("<br/>")) {
                    ldesc = ldesc.substring(0, ldesc.indexOf("<br/>"));
                }
            }

            // Con IdMarca 66 se muestra también la descripción larga debajo de la corta
            if(ldesc != null && !ldesc.isEmpty() && IdMarca == 66){
                // Salto de línea entre la descripción corta y la larga
                desc.setText(dc + "\n" + ldesc);
            } else {
                desc.setText(dc);
            }


            desc.setTextColor(Color.BLACK);
            desc.setGravity(Gravity.START);
            desc.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            param.setMargins(18, 4, 0, 0);
            desc.setLayoutParams(param);
            row.addView(desc,param);

            // Detalle Kit Imagen
            TextView detalleKit = new TextView(this);
            detalleKit.setText("");
            detalleKit.setTextColor(Color.BLACK);
            detalleKit.setGravity(Gravity.START);
            detalleKit.setVisibility(View.INVISIBLE);
            detalleKit.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            detalleKit.setLayoutParams(param);
            row.addView(detalleKit,param);

            // Sin Cargo
            // Checkbox
            String typeaver = Averia.getTipoAveria(Globals.getvActionTypes(this), k.getTipoAveria());
            if(typeaver.compareTo("Garant\u00eda") == 0 || typeaver.compareTo("Nota interna") == 0){
                // The height of 24 is in pixels, not dp, so the box does not scale with screen
                // density.
                param = new LinearLayout.LayoutParams(0, 24, 2);
                param.setMargins(4, 4, 0, 0);

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.checkbox_checked);
                imageView.setLayoutParams(param);
                row.addView(imageView, param);
            }else {
                TextView sin_cargo = new TextView(this);
                sin_cargo.setText("");
                sin_cargo.setTextColor(Color.BLACK);
                sin_cargo.setGravity(Gravity.END);
                sin_cargo.setTypeface(tp);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                sin_cargo.setLayoutParams(param);
                row.addView(sin_cargo, param);
            }

            // Unds
            String tr = String.format("%s", k.getUnidades());
            TextView units = new TextView(this);
            units.setText(tr);
            units.setTextColor(Color.BLACK);
            units.setGravity(Gravity.END | Gravity.BOTTOM);
            units.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            param.setMargins(4, 4, 0, 0);
            units.setLayoutParams(param);
            row.addView(units,param);

            // IVA
            String pvp_uni_vat = String.format("%s", k.vat_value);
            TextView pvp_vat = new TextView(this);
            pvp_vat.setText(pvp_uni_vat  + "%");
            pvp_vat.setTextColor(Color.BLACK);
            pvp_vat.setGravity(Gravity.END | Gravity.BOTTOM);
            pvp_vat.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            param.setMargins(4, 4, 0, 0);
            pvp_vat.setLayoutParams(param);
            row.addView(pvp_vat,param);

            // Precio final.
            Double tot_final;
            Double pvpUnit = (k.getPvpOferta() > 0 ? k.getPvpOferta() : k.getPvp());
            if(Averia.hasGarantia(Globals.getvActionTypes(this), k.getTipoAveria())) {
                tot_final = 0.0;
            } else if ((k.getImporteFinal() > 0) || (k.getDescuento() > 0)){
                tot_final =  k.getImporteFinal();
            } else {
                tot_final = k.getUnidades() * pvpUnit;
            }

            // The running total uses the same value shown in the final price column of this row.
            preu_final_aplazados += Utils.getTaxPrice(tot_final, k.vat_value);

            String pvpAccTot = Utils.getCurrencyFormat(Utils.getTaxPrice(tot_final, k.vat_value), this);
            TextView ptr4 = new TextView(this);
            ptr4.setText(pvpAccTot);
            ptr4.setTextColor(Color.BLACK);
            ptr4.setGravity(Gravity.END | Gravity.BOTTOM);
            ptr4.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            ptr4.setLayoutParams(param);
            row.addView(ptr4,param);

            // Fecha Venta, solo con estado 2
            TextView obs = new TextView(this);
            obs.setText("");
            TextView fv = new TextView(this);
            // The date is formatted only for estado 2, so getFechaVenta() is not read for the
            // other states.
            if(k.getEstado() == 2){
                String date = Utils.getDateTimeFormat(k.getFechaVenta(), this);
                fv.setText(date);
            } else {
                fv.setText("");
            }
            fv.setTextColor(Color.BLACK);
            fv.setGravity(Gravity.END | Gravity.BOTTOM);
            fv.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            fv.setLayoutParams(param);
            row.addView(fv,param);

            // Full width, so the column weights divide the screen width.
            lkitsaplazados.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Mostrar listado Kits Manuales aplazados
        for(int i = 0; i < kitsManualsAplazados.size(); i++){

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);

            KitManual km = kitsManualsAplazados.get(i);

            // Same rule as the kits header: it is drawn once, only when the list is non-empty, and
            // only if the flag was set before the call.
            if(showKitsManualsAplazadosHeader) {
                TextView tit = new TextView(this);
                String title = getResources().getString(R.string.title_kits_manuales);

                // Same capitalisation as the kits title. The resource must not be empty.
                String firstLetter = String.valueOf(title.substring(0, 1)).toUpperCase();
                String endOfString = String.valueOf(title.substring(1)).toLowerCase();
                title = firstLetter + endOfString;

                tit.setText(title);
                tit.setTextColor(Color.BLACK);
                tit.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tit.setTypeface(null, Typeface.BOLD);
                tit.setPadding(5,5,5,5);
                tp = ResourcesCompat.getFont(this, Theme.getFontType());
                tit.setTypeface(tp, Typeface.BOLD);
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(0,10,0,0);
                tit.setLayoutParams(llp);
                // The flag is cleared before the header is attached, so this header is built once
                // even though the remaining views are added afterwards.
                showKitsManualsAplazadosHeader = false;
                lkitsaplazados.addView(tit, llp);

                View vi = new View(this);
                vi.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                lkitsaplazados.addView(vi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout lnew = new LinearLayout(this);
                lnew.setOrientation(LinearLayout.HORIZONTAL);
                // Código
                TextView cod = new TextView(this);
                cod.setText(getResources().getString(R.string.codigo));
                cod.setTextColor(Color.BLACK);
                cod.setTypeface(null, Typeface.BOLD);
                cod.setGravity(Gravity.START);
                cod.setTypeface(tp, Typeface.BOLD);
                // The manual-kit header weights 2, 4, 2, 2, 2, 2, 2 and 2 (18 in all) match the
                // manual row's columns. They differ from the kits header, which is why this table
                // has its own header.
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                cod.setLayoutParams(param);
                lnew.addView(cod,param);

                // Descripcion
                TextView desc = new TextView(this);
                desc.setText(getResources().getString(R.string.descripcion));
                desc.setTextColor(Color.BLACK);
                desc.setTypeface(null, Typeface.BOLD);
                desc.setGravity(Gravity.START);
                desc.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
                param.setMargins(18, 4, 0, 0);
                desc.setLayoutParams(param);
                lnew.addView(desc,param);

                TextView swcgAbr = new TextView(this);
                swcgAbr.setText(getResources().getString(R.string.title_sincargo_abr));
                swcgAbr.setTextColor(Color.BLACK);
                swcgAbr.setTypeface(null, Typeface.BOLD);
                swcgAbr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                swcgAbr.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                param.setMargins(4, 4, 0, 0);
                swcgAbr.setLayoutParams(param);
                lnew.addView(swcgAbr,param);

                // + IVA
                TextView pvp_vat_vis = new TextView(this);
                pvp_vat_vis.setText(getResources().getString(R.string.title_vat_type));
                pvp_vat_vis.setTextColor(Color.BLACK);
                pvp_vat_vis.setGravity(Gravity.END | Gravity.BOTTOM);
                pvp_vat_vis.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                param.setMargins(4, 4, 0, 0);
                pvp_vat_vis.setLayoutParams(param);
                lnew.addView(pvp_vat_vis,param);

                // Operario
                TextView precio = new TextView(this);
                precio.setText(getResources().getString(R.string.title_report_op_price));
                precio.setTextColor(Color.BLACK);
                precio.setTypeface(null, Typeface.BOLD);
                precio.setGravity(Gravity.END | Gravity.BOTTOM);
                precio.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                precio.setLayoutParams(param);
                lnew.addView(precio,param);

                // Refacciones
                TextView piezas = new TextView(this);
                piezas.setText(getResources().getString(R.string.title_report_ref_price));
                piezas.setTextColor(Color.BLACK);
                piezas.setTypeface(null, Typeface.BOLD);
                piezas.setGravity(Gravity.END | Gravity.BOTTOM);
                piezas.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                piezas.setLayoutParams(param);
                lnew.addView(piezas,param);

                // Precio Final
                TextView pvpuni = new TextView(this);
                pvpuni.setText(getResources().getString(R.string.title_report_final_price));
                pvpuni.setTextColor(Color.BLACK);
                pvpuni.setTypeface(null, Typeface.BOLD);
                pvpuni.setGravity(Gravity.END | Gravity.BOTTOM);
                pvpuni.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                pvpuni.setLayoutParams(param);
                lnew.addView(pvpuni,param);

                TextView fechaVenta = new TextView(this);
                fechaVenta.setText(getResources().getString(R.string.title_fecha_venta));
                fechaVenta.setTextColor(Color.BLACK);
                fechaVenta.setTypeface(null, Typeface.BOLD);
                fechaVenta.setGravity(Gravity.END | Gravity.BOTTOM);
                fechaVenta.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                fechaVenta.setLayoutParams(param);
                lnew.addView(fechaVenta,param);

                lkitsaplazados.addView(lnew, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            /**
             * Listado Kits Manuales
             */
            // Código
            TextView cod = new TextView(this);
            // Manual kits have no catalogue code, so the fixed letter "M" fills the code column.
            cod.setText("M");
            cod.setTextColor(Color.BLACK);
            cod.setGravity(Gravity.START);
            // The font is loaded again for every row for the same reason as the kits loop: tp is
            // otherwise only set in the header branch.
            tp = ResourcesCompat.getFont(this, Theme.getFontType());
            cod.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            cod.setLayoutParams(param);
            row.addView(cod,param);

            // Descripcion
            TextView desc = new TextView(this);
            desc.setText(km.getDescripcion());
            desc.setTextColor(Color.BLACK);
            desc.setGravity(Gravity.START);

            desc.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            param.setMargins(18, 4, 0, 0);
            desc.setLayoutParams(param);
            row.addView(desc,param);

            // Sin Cargo
            String typeaver = Averia.getTipoAveria(Globals.getvActionTypes(this), km.getTipoAveria());
            if(typeaver.compareTo("Garant\u00eda") == 0 || typeaver.compareTo("Nota interna") == 0){
                param = new LinearLayout.LayoutParams(0, 24, 2);
                param.setMargins(4, 4, 0, 0);

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.checkbox_checked);
                imageView.setLayoutParams(param);
                row.addView(imageView, param);
            }else {
                TextView sin_cargo = new TextView(this);
                sin_cargo.setText("");
                sin_cargo.setTextColor(Color.BLACK);
                sin_cargo.setGravity(Gravity.END);
                sin_cargo.setTypeface(tp);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                sin_cargo.setLayoutParams(param);
                row.addView(sin_cargo, param);
            }

            // + IVA
            String pvp_uni_vat = String.format("%s", km.vat_value) + "%";
            // A vat_id of 0 shows the multiple-VAT label instead of a percentage. The tax amounts
            // below still use vat_value.
            if(km.vat_id == 0){
                pvp_uni_vat = getString(R.string.title_multiple_vat);
            }

            TextView pvp_vat_text = new TextView(this);
            pvp_vat_text.setText(pvp_uni_vat);
            pvp_vat_text.setTextColor(Color.BLACK);
            pvp_vat_text.setGravity(Gravity.END | Gravity.BOTTOM);
            pvp_vat_text.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            pvp_vat_text.setLayoutParams(param);
            row.addView(pvp_vat_text,param);

            // Operario
            Double op_price =  km.getPvpMat();
            String pvpldTot = Utils.getCurrencyFormat(Utils.getTaxPrice(op_price, km.vat_value), this);
            TextView ptr = new TextView(this);
            ptr.setText(pvpldTot);
            ptr.setTextColor(Color.BLACK);
            ptr.setGravity(Gravity.END | Gravity.BOTTOM);
            ptr.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            ptr.setLayoutParams(param);
            row.addView(ptr,param);

            // Piezas
            Double piezas = km.getPvpRef();
            String pvpRif = Utils.getCurrencyFormat(Utils.getTaxPrice(piezas, km.vat_value), this);
            TextView rif = new TextView(this);

            rif.setText(pvpRif);
            rif.setTextColor(Color.BLACK);
            rif.setGravity(Gravity.END | Gravity.BOTTOM);
            rif.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            rif.setLayoutParams(param);
            row.addView(rif,param);

            // Precio final.
            Double tot_final;
            if(Averia.hasGarantia(Globals.getvActionTypes(this), km.getTipoAveria())) {
                tot_final = 0.0;
            } else if ((km.getImporteFinal() > 0) || (km.getDescuento() > 0)){
                tot_final =  km.getImporteFinal();
            } else {
                tot_final = (op_price + piezas);
            }
            // IVA
            preu_final_aplazados += Utils.getTaxPrice(tot_final, km.vat_value);

            // The shown final price comes from getPriceWithTax(), not from tot_final. Under
            // warranty this row can show a non-zero amount while zero is added to
            // preu_final_aplazados.
            String pvpAccld = Utils.getCurrencyFormat(km.getPriceWithTax(), this);
            TextView ptr4 = new TextView(this);
            ptr4.setText(pvpAccld);
            ptr4.setTextColor(Color.BLACK);
            ptr4.setGravity(Gravity.END | Gravity.BOTTOM);
            ptr4.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            ptr4.setLayoutParams(param);
            row.addView(ptr4,param);
            TextView fv = new TextView(this);
            if(km.getEstado() == 2){
                String date = Utils.getDateTimeFormat(km.getFechaVenta(), this);
                fv.setText(date);
            } else {
                fv.setText("");
            }
            fv.setTextColor(Color.BLACK);
            fv.setGravity(Gravity.END | Gravity.BOTTOM);
            fv.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            fv.setLayoutParams(param);
            row.addView(fv,param);

            lkitsaplazados.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    // Ofertas
    private void loadOfertaRechazadas()
    {
        // The section title is shown when any of the four rejected lists has entries, not only the
        // offers. With no offers but some rejected kits or campaigns, the title stays visible and
        // this method adds no rows.
        if ( kitsRechazados.size() <= 0 && kitsManualsRechazados.size() <= 0 && ofertasRechazadas.size() <= 0 && campanasRechazadas.size() <= 0 )
        {
            lkitsRechazadosTitle.setVisibility(View.GONE);
        }
        else
        {
            lkitsRechazadosTitle.setVisibility(View.VISIBLE);
        }

        Typeface fontFamily = null;

        for ( int i = 0 ; i < ofertasRechazadas.size() ; i++ )
        {
            LinearLayout lkit = new LinearLayout(DeliveryPreview.this);
            lkit.setOrientation(LinearLayout.HORIZONTAL);

            Oferta oferta = ofertasRechazadas.get(i);


            // Cabecera de la sección de ofertas
            if (showOfertasRechazadasHeader)
            {

                TextView rkittitle = new TextView(DeliveryPreview.this);
                String estadoOferta = getResources().getString(R.string.title_ofertas).toUpperCase();
                // The resource string is first upper-cased, then rebuilt as an uppercase first
                // letter plus a lowercase rest. For example, "ofertas" becomes "OFERTAS" and then
                // "Ofertas". The string must not be empty, since substring(0, 1) would throw.
                rkittitle.setText(estadoOferta.substring(0, 1).toUpperCase() + estadoOferta.substring(1).toLowerCase());
                rkittitle.setTextColor(Color.BLACK);
                rkittitle.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                rkittitle.setTypeface(null, Typeface.BOLD);
                rkittitle.setPadding(5, 5, 5, 5);

                final Typeface fontFamily2 = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
                rkittitle.setTypeface(fontFamily2, Typeface.BOLD);

                LinearLayout.LayoutParams rkittitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rkittitleParams.setMargins(0, 10, 0, 0);
                rkittitle.setLayoutParams(rkittitleParams);

                // The header is built only on the first pass of the loop, then the flag is
                // cleared. The labels therefore sit above the first row only. A later call adds no
                // new header unless the flag is set to true again first.
                showOfertasRechazadasHeader = false;

                // The title goes in before the separator and the label row, and all three come
                // before the first offer row is added at the end of this pass. This order puts the
                // labels directly above the data.
                lkitsrechazados.addView(rkittitle, rkittitleParams);

                View separator = new View(DeliveryPreview.this);
                separator.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));

                // A 1-pixel-high full-width line under the section title.
                lkitsrechazados.addView(separator, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout llabels = new LinearLayout(DeliveryPreview.this);
                llabels.setOrientation(LinearLayout.HORIZONTAL);

                // Código
                TextView id = new TextView(DeliveryPreview.this);
                id.setText(getResources().getString(R.string.codigo));
                id.setTextColor(Color.BLACK);
                id.setTypeface(null, Typeface.BOLD);
                id.setGravity(Gravity.START);

                id.setTypeface(fontFamily2, Typeface.BOLD);

                // Every header cell and row cell has width 0 and a weight, so LinearLayout shares
                // the row width by weight alone. The header weights are 2, 4, 2, 2, 1, 1, 2, 2, a
                // total of 16, and each row uses the same weights in the same order, which keeps
                // the columns lined up. For example, the description gets 4/16, a quarter of the
                // width. Changing one weight means changing it in both the header and the rows.
                LinearLayout.LayoutParams idLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                idLayout.setMargins(4, 4, 0, 0);
                id.setLayoutParams(idLayout);

                llabels.addView(id, idLayout);

                // Descripción
                TextView descripcion = new TextView(DeliveryPreview.this);
                descripcion.setText(getResources().getString(R.string.descripcion));
                descripcion.setTextColor(Color.BLACK);
                descripcion.setTypeface(null, Typeface.BOLD);
                descripcion.setGravity(Gravity.START);

                descripcion.setTypeface(fontFamily2, Typeface.BOLD);

                LinearLayout.LayoutParams descripcionLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
                descripcionLayout.setMargins(14, 4, 0, 0);
                descripcion.setLayoutParams(descripcionLayout);

                llabels.addView(descripcion, descripcionLayout);

                // Texto de "Envio" (Llenar espacio)
                TextView envio = new TextView(DeliveryPreview.this);
                envio.setText("");
                envio.setTextColor(Color.BLACK);
                envio.setGravity(Gravity.START);
                // INVISIBLE, not GONE, so the empty cell still takes its weight-2 share and the
                // columns after it stay in place.
                envio.setVisibility(View.INVISIBLE);


                envio.setTypeface(fontFamily2, Typeface.BOLD);

                LinearLayout.LayoutParams envioLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                envioLayout.setMargins(4, 4, 0, 0);
                envio.setLayoutParams(envioLayout);

                llabels.addView(envio, envioLayout);

                // Texto de "Sin cargo"
                TextView sincargo = new TextView(DeliveryPreview.this);
                sincargo.setText(getResources().getString(R.string.title_sincargo_abr));
                sincargo.setTextColor(Color.BLACK);
                sincargo.setTypeface(null, Typeface.BOLD);
                // Bottom-centered so the label lines up over the check image or blank cell in the
                // rows.
                sincargo.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                sincargo.setVisibility(View.VISIBLE);


                sincargo.setTypeface(fontFamily2, Typeface.BOLD);




                // MATCH_PARENT height lets the label fill the header row, so its bottom gravity
                // aligns it with the other bottom-aligned labels.
                LinearLayout.LayoutParams sincargoLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sincargoLayout.setMargins(24, 4, 0, 0);
                sincargo.setLayoutParams(sincargoLayout);

                llabels.addView(sincargo, sincargoLayout);

                // Texto de Unidades
                TextView units = new TextView(DeliveryPreview.this);
                units.setText(getResources().getString(R.string.title_report_units));
                units.setTextColor(Color.BLACK);
                units.setTypeface(null, Typeface.BOLD);
                units.setGravity(Gravity.BOTTOM | Gravity.END);


                units.setTypeface(fontFamily2, Typeface.BOLD);




                LinearLayout.LayoutParams unitsLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                unitsLayout.setMargins(4, 4, 0, 0);
                units.setLayoutParams(unitsLayout);

                llabels.addView(units, unitsLayout);

                // Texto de IVA
                TextView iva = new TextView(DeliveryPreview.this);
                iva.setText(getResources().getString(R.string.title_vat_type));
                iva.setTextColor(Color.BLACK);
                iva.setGravity(Gravity.BOTTOM | Gravity.END);


                iva.setTypeface(fontFamily2, Typeface.BOLD);




                LinearLayout.LayoutParams ivaLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                ivaLayout.setMargins(4, 4, 0, 0);
                iva.setLayoutParams(ivaLayout);

                llabels.addView(iva, ivaLayout);


                // Texto final de precio
                TextView preu = new TextView(DeliveryPreview.this);
                preu.setText(getResources().getString(R.string.title_report_final_price));
                preu.setTextColor(Color.BLACK);
                preu.setTypeface(null, Typeface.BOLD);
                preu.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

                preu.setTypeface(fontFamily2, Typeface.BOLD);




                LinearLayout.LayoutParams preuLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                preuLayout.setMargins(4, 4, 0, 0);
                preu.setLayoutParams(preuLayout);

                llabels.addView(preu, preuLayout);

                // Texto de motivo de rechazo
                TextView estado = new TextView(DeliveryPreview.this);
                estado.setText(getResources().getString(R.string.title_motivo_rechazo));
                estado.setTextColor(Color.BLACK);
                estado.setTypeface(null, Typeface.BOLD);
                estado.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

                estado.setTypeface(fontFamily2, Typeface.BOLD);




                LinearLayout.LayoutParams estadoLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                estadoLayout.setMargins(4, 4, 0, 0);
                estado.setLayoutParams(estadoLayout);

                llabels.addView(estado, estadoLayout);


                lkitsrechazados.addView(llabels, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }


            // Código de la oferta
            TextView title = new TextView(DeliveryPreview.this);
            title.setText(oferta.getcodigo());
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.START);

            LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            titleLayout.setMargins(4, 4, 0, 0);
            title.setLayoutParams(titleLayout);

            lkit.addView(title, titleLayout);

            // Descripción de la oferta
            TextView description = new TextView(DeliveryPreview.this);
            description.setText(oferta.getDescripcionC());
            description.setTextColor(Color.BLACK);
            description.setGravity(Gravity.START);


            // The theme font is looked up again for each row. The header uses its own copy,
            // fontFamily2.
            fontFamily = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
            description.setTypeface(fontFamily);

            LinearLayout.LayoutParams descriptionLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            descriptionLayout.setMargins(14, 4, 0, 0);
            description.setLayoutParams(descriptionLayout);

            lkit.addView(description, descriptionLayout);


            // Texto de "envio" (Llenar espacio)
            TextView envio2 = new TextView(DeliveryPreview.this);
            envio2.setText("");
            envio2.setTextColor(Color.BLACK);
            envio2.setGravity(Gravity.START);
            // Kept INVISIBLE so its weight-2 slot matches the blank column in the header.
            envio2.setVisibility(View.INVISIBLE);

            envio2.setTypeface(fontFamily);

            LinearLayout.LayoutParams envio2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            envio2Layout.setMargins(4, 4, 0, 0);
            envio2.setLayoutParams(envio2Layout);

            lkit.addView(envio2, envio2Layout);

            // Marca de "Sin cargo" si la avería es de garantía o nota interna
            String tipo_averia_oferta = Averia.getTipoAveria(Globals.getvActionTypes(DeliveryPreview.this),oferta.getTipoAveria());

            // The "Sin cargo" check is shown only when the action type text equals one of these
            // two literals exactly. The match is case-sensitive and accent-sensitive, so any other
            // spelling falls to the empty cell.
            if( ( tipo_averia_oferta.compareTo("Garantía") == 0 ) || (tipo_averia_oferta.compareTo("Nota interna") == 0) )
            {
                ImageView check = new ImageView(DeliveryPreview.this);
                // The image height is a fixed 24 pixels. Its weight of 2 matches the header's "Sin
                // cargo" column.
                LinearLayout.LayoutParams checkLayout = new LinearLayout.LayoutParams(0, 24, 2);
                checkLayout.setMargins(4, 4, 0, 0);
                check.setImageResource(R.drawable.checkbox_checked);
                check.setLayoutParams(checkLayout);
                lkit.addView(check, checkLayout);
            }
            else
            {
                // An empty cell with the same weight as the check image, so a row without the mark
                // keeps its later columns aligned with the header.
                TextView sincargo2 = new TextView(DeliveryPreview.this);
                sincargo2.setText("");
                sincargo2.setTextColor(Color.BLACK);
                sincargo2.setGravity(Gravity.END);


                sincargo2.setTypeface(fontFamily);


                LinearLayout.LayoutParams sincargo2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sincargo2Layout.setMargins(4, 4, 0, 0);
                sincargo2.setLayoutParams(sincargo2Layout);

                lkit.addView(sincargo2, sincargo2Layout);
            }

            // Unidades de la oferta
            TextView unitsText2 = new TextView(DeliveryPreview.this);
            // The unit count is shown as its plain string form, with no number formatting.
            String units2 = String.format("%s",String.valueOf(oferta.getUnidades()));

            unitsText2.setText(units2);
            unitsText2.setTextColor(Color.BLACK);
            unitsText2.setGravity(Gravity.BOTTOM | Gravity.END);


            unitsText2.setTypeface(fontFamily);


            LinearLayout.LayoutParams unitsText2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            unitsText2Layout.setMargins(4, 4, 0, 0);
            unitsText2.setLayoutParams(unitsText2Layout);

            lkit.addView(unitsText2, unitsText2Layout);


            // Texto para el IVA
            String viva = String.format("%s",oferta.vat_value);

            TextView viva_text = new TextView(DeliveryPreview.this);
            // The VAT value is shown as its string form followed by a percent sign.
            viva_text.setText(viva+"%");
            viva_text.setTextColor(Color.BLACK);
            viva_text.setGravity(Gravity.BOTTOM | Gravity.END);


            viva_text.setTypeface(fontFamily);


            LinearLayout.LayoutParams viva_text_Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            viva_text_Layout.setMargins(4, 4, 0, 0);
            viva_text.setLayoutParams(viva_text_Layout);

            lkit.addView(viva_text, viva_text_Layout);




            Double profitT = oferta.getImporteFinal();

            // The running total gets the tax-inclusive amount computed from the offer's final
            // amount and its VAT value. The same value is formatted for this row just below.
            preu_final_rechazados += Utils.getTaxPrice(profitT,oferta.vat_value);

            String preu = Utils.getCurrencyFormat(Utils.getTaxPrice(profitT,oferta.vat_value),this);
            TextView precioText = new TextView(DeliveryPreview.this);
            precioText.setText(preu);
            precioText.setTextColor(Color.BLACK);
            precioText.setGravity(Gravity.BOTTOM | Gravity.END);


            precioText.setTypeface(fontFamily);


            LinearLayout.LayoutParams precioText2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            precioText2.setMargins(4, 4, 0, 0);
            precioText.setLayoutParams(precioText2);

            lkit.addView(precioText, precioText2);



            TextView motivo_rechazo = new TextView(DeliveryPreview.this);

            // A rejection reason is shown only for offers in state 3 that have a positive
            // rejection id. Otherwise the cell stays blank.
            if(oferta.getEstado() == 3)
            {
                // Valores para "Motivo de rechazo"
                if(oferta.getIdRechazo() > 0 )
                {
                    // This is a linear search over the loaded reasons. If several share the id,
                    // the last match wins. If none matches, the cell keeps its default empty text.
                    for(int li = 0; li < motivos.size(); li++ )
                    {
                        MotivoRechazo mot = motivos.get(li);
                        if(mot.getId() == oferta.getIdRechazo() )
                        {
                            motivo_rechazo.setText(mot.getDescription());
                        }
                    }
                }

            }
            else
            {
                //Si no está rechazada la oferta no mostramos motivo de rechazo
                motivo_rechazo.setText("");
            }

            motivo_rechazo.setTextColor(Color.BLACK);
            motivo_rechazo.setGravity(Gravity.BOTTOM | Gravity.END);


            motivo_rechazo.setTypeface(fontFamily);


            LinearLayout.LayoutParams motivo_rechazo_layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            motivo_rechazo_layout.setMargins(4, 4, 0, 0);
            motivo_rechazo.setLayoutParams(motivo_rechazo_layout);

            lkit.addView(motivo_rechazo, motivo_rechazo_layout);

            // Each offer becomes one horizontal row appended to the rejected container. This
            // method never removes views, so every call adds to what is already there.
            lkitsrechazados.addView(lkit, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Fills the postponed section the same way. Its last column is the sale date instead of the
     * rejection reason, and the taxed price goes to the rejected or postponed total depending on
     * each offer's state.
     */
    private void loadOfertaAplazadas()
    {
        // As with the rejected section, the title is visible when any of the four postponed lists
        // has entries, even if there are no postponed offers.
        if ( kitsAplazados.size() <= 0 && kitsManualsAplazados.size() <= 0 && ofertasAplazadas.size() <= 0 && campanasAplazadas.size() <= 0 )
        {
            lkitsAplazadosTitle.setVisibility(View.GONE);
        }
        else
        {
            lkitsAplazadosTitle.setVisibility(View.VISIBLE);
        }

        Typeface fontFamily = null;

        for ( int i = 0 ; i < ofertasAplazadas.size() ; i++ )
        {

            LinearLayout lkit = new LinearLayout(DeliveryPreview.this);
            lkit.setOrientation(LinearLayout.HORIZONTAL);

            Oferta aplazado = ofertasAplazadas.get(i);


            // Cabecera de la sección de ofertas
            if (showOfertasAplazadasHeader)
            {

                TextView rkittitle = new TextView(DeliveryPreview.this);
                String estadoOferta = getResources().getString(R.string.title_ofertas).toUpperCase();
                // Same capitalization as the rejected section: "ofertas" becomes "Ofertas". An
                // empty resource string would make substring(0, 1) throw.
                rkittitle.setText(estadoOferta.substring(0, 1).toUpperCase() + estadoOferta.substring(1).toLowerCase());
                rkittitle.setTextColor(Color.BLACK);
                rkittitle.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                rkittitle.setTypeface(null, Typeface.BOLD);
                rkittitle.setPadding(5, 5, 5, 5);
                // In this section the header and the rows share fontFamily. It is first loaded
                // here when the header is drawn and reloaded for every row.
                fontFamily = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
                rkittitle.setTypeface(fontFamily, Typeface.BOLD);

                LinearLayout.LayoutParams rkittitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rkittitleParams.setMargins(0, 10, 0, 0);
                rkittitle.setLayoutParams(rkittitleParams);

                showOfertasAplazadasHeader = false;

                lkitsaplazados.addView(rkittitle, rkittitleParams);

                View separator = new View(DeliveryPreview.this);
                separator.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));

                lkitsaplazados.addView(separator, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout llabels = new LinearLayout(DeliveryPreview.this);
                llabels.setOrientation(LinearLayout.HORIZONTAL);

                // Código
                TextView id = new TextView(DeliveryPreview.this);
                id.setText(getResources().getString(R.string.codigo));
                id.setTextColor(Color.BLACK);
                id.setTypeface(null, Typeface.BOLD);
                id.setGravity(Gravity.START);

                id.setTypeface(fontFamily, Typeface.BOLD);



                LinearLayout.LayoutParams idLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                idLayout.setMargins(4, 4, 0, 0);
                id.setLayoutParams(idLayout);

                llabels.addView(id, idLayout);

                // Descripción
                TextView descripcion = new TextView(DeliveryPreview.this);
                descripcion.setText(getResources().getString(R.string.descripcion));
                descripcion.setTextColor(Color.BLACK);
                descripcion.setTypeface(null, Typeface.BOLD);
                descripcion.setGravity(Gravity.START);

                descripcion.setTypeface(fontFamily, Typeface.BOLD);




                LinearLayout.LayoutParams descripcionLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
                descripcionLayout.setMargins(14, 4, 0, 0);
                descripcion.setLayoutParams(descripcionLayout);

                llabels.addView(descripcion, descripcionLayout);

                // Se incluye el texto "Envio" por llenar el espacio en la interfaz
                TextView envio = new TextView(DeliveryPreview.this);
                envio.setText("");
                envio.setTextColor(Color.BLACK);
                envio.setGravity(Gravity.LEFT);
                envio.setVisibility(View.INVISIBLE);


                LinearLayout.LayoutParams envioLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                envioLayout.setMargins(4, 4, 0, 0);
                envio.setLayoutParams(envioLayout);

                llabels.addView(envio, envioLayout);

                // Texto de "Sin cargo"
                TextView sincargo = new TextView(DeliveryPreview.this);
                sincargo.setText(getResources().getString(R.string.title_sincargo_abr));
                sincargo.setTextColor(Color.BLACK);
                sincargo.setTypeface(null, Typeface.BOLD);
                sincargo.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                sincargo.setVisibility(View.VISIBLE);


                sincargo.setTypeface(fontFamily);




                LinearLayout.LayoutParams sincargoLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sincargoLayout.setMargins(24, 4, 0, 0);
                sincargo.setLayoutParams(sincargoLayout);

                llabels.addView(sincargo, sincargoLayout);


                // Texto para Unidades
                TextView units = new TextView(DeliveryPreview.this);
                units.setText(getResources().getString(R.string.title_report_units));
                units.setTextColor(Color.BLACK);
                units.setTypeface(null, Typeface.BOLD);
                units.setGravity(Gravity.BOTTOM | Gravity.END);


                units.setTypeface(fontFamily, Typeface.BOLD);


                LinearLayout.LayoutParams unitsLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                unitsLayout.setMargins(4, 4, 0, 0);
                units.setLayoutParams(unitsLayout);

                llabels.addView(units, unitsLayout);

                // Texto para el IVA
                TextView iva = new TextView(DeliveryPreview.this);
                iva.setText(getResources().getString(R.string.title_vat_type));
                iva.setTextColor(Color.BLACK);
                iva.setGravity(Gravity.BOTTOM | Gravity.END);


                iva.setTypeface(fontFamily, Typeface.BOLD);


                LinearLayout.LayoutParams ivaLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                ivaLayout.setMargins(4, 4, 0, 0);
                iva.setLayoutParams(ivaLayout);

                llabels.addView(iva, ivaLayout);

                // Texto para indicar precio final
                TextView preu = new TextView(DeliveryPreview.this);
                preu.setText(getResources().getString(R.string.title_report_final_price));
                preu.setTextColor(Color.BLACK);
                preu.setTypeface(null, Typeface.BOLD);
                preu.setGravity(Gravity.BOTTOM | Gravity.END);

                preu.setTypeface(fontFamily, Typeface.BOLD);




                LinearLayout.LayoutParams preuLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                preuLayout.setMargins(4, 4, 0, 0);
                preu.setLayoutParams(preuLayout);

                llabels.addView(preu, preuLayout);

                // Texto de "Fecha de venta"
                TextView date = new TextView(DeliveryPreview.this);
                date.setText(getResources().getString(R.string.title_fecha_venta));
                date.setTextColor(Color.BLACK);
                date.setTypeface(null, Typeface.BOLD);
                date.setGravity(Gravity.BOTTOM | Gravity.END);

                date.setTypeface(fontFamily, Typeface.BOLD);




                LinearLayout.LayoutParams dateLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                dateLayout.setMargins(4, 4, 0, 0);
                date.setLayoutParams(dateLayout);

                llabels.addView(date, dateLayout);


                lkitsaplazados.addView(llabels, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }


            // Código de la oferta
            TextView title = new TextView(DeliveryPreview.this);
            title.setText(aplazado.getcodigo());
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.START);

            // Loaded before any row cell uses it, so the row cells never get the initial null from
            // the declaration.
            fontFamily = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
            title.setTypeface(fontFamily);

            LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            titleLayout.setMargins(4, 4, 0, 0);
            title.setLayoutParams(titleLayout);

            lkit.addView(title, titleLayout);

            // Descripción de la oferta
            TextView description = new TextView(DeliveryPreview.this);
            description.setText(aplazado.getDescripcionC());
            description.setTextColor(Color.BLACK);
            description.setGravity(Gravity.START);

            description.setTypeface(fontFamily);

            LinearLayout.LayoutParams descriptionLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            descriptionLayout.setMargins(14, 4, 0, 0);
            description.setLayoutParams(descriptionLayout);

            lkit.addView(description, descriptionLayout);

            // Texto de "Envio" (Llenar espacio)
            TextView envio2 = new TextView(DeliveryPreview.this);
            envio2.setText("");
            envio2.setTextColor(Color.BLACK);
            envio2.setGravity(Gravity.START);
            envio2.setVisibility(View.INVISIBLE);

            envio2.setTypeface(fontFamily);

            LinearLayout.LayoutParams envio2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            envio2Layout.setMargins(4, 4, 0, 0);
            envio2.setLayoutParams(envio2Layout);

            lkit.addView(envio2, envio2Layout);

            // Marca de "Sin cargo" si la avería es de garantía o nota interna
            String atipo_averia_oferta = Averia.getTipoAveria(Globals.getvActionTypes(DeliveryPreview.this),aplazado.getTipoAveria());

            if( ( atipo_averia_oferta.compareTo("Garantía") == 0 ) || (atipo_averia_oferta.compareTo("Nota interna") == 0) )
            {
                ImageView check = new ImageView(DeliveryPreview.this);
                LinearLayout.LayoutParams checkLayout = new LinearLayout.LayoutParams(0, 24, 2);
                checkLayout.setMargins(4, 4, 0, 0);
                check.setImageResource(R.drawable.checkbox_checked);
                check.setLayoutParams(checkLayout);
                lkit.addView(check, checkLayout);
            }
            else
            {
                TextView sincargo2 = new TextView(DeliveryPreview.this);
                sincargo2.setText("");
                sincargo2.setTextColor(Color.BLACK);
                sincargo2.setGravity(Gravity.END);

                sincargo2.setTypeface(fontFamily);



                LinearLayout.LayoutParams sincargo2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sincargo2Layout.setMargins(4, 4, 0, 0);
                sincargo2.setLayoutParams(sincargo2Layout);

                lkit.addView(sincargo2, sincargo2Layout);
            }

            // Se obtienen las unidades
            TextView unitsText2 = new TextView(DeliveryPreview.this);
            String units2 = String.format("%s",String.valueOf(aplazado.getUnidades()));

            unitsText2.setText(units2);
            unitsText2.setTextColor(Color.BLACK);
            unitsText2.setGravity(Gravity.BOTTOM | Gravity.END);

            unitsText2.setTypeface(fontFamily);

            LinearLayout.LayoutParams unitsText2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            unitsText2Layout.setMargins(4, 4, 0, 0);
            unitsText2.setLayoutParams(unitsText2Layout);

            lkit.addView(unitsText2, unitsText2Layout);


            // Se obtiene el IVA
            String viva = String.format("%s",aplazado.vat_value);

            TextView viva_text = new TextView(DeliveryPreview.this);
            viva_text.setText(viva+"%");
            viva_text.setTextColor(Color.BLACK);
            viva_text.setGravity(Gravity.BOTTOM | Gravity.END);


            viva_text.setTypeface(fontFamily);

            LinearLayout.LayoutParams viva_text_Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            viva_text_Layout.setMargins(4, 4, 0, 0);
            viva_text.setLayoutParams(viva_text_Layout);

            lkit.addView(viva_text, viva_text_Layout);



            // Se obtiene el precio final
            Double profitT = aplazado.getImporteFinal();

            // An offer in the postponed list whose state is 3 adds to the rejected total, not the
            // postponed one. So the two totals split by each offer's state, not by which list
            // holds it, and both loaders can feed preu_final_rechazados.
            if(aplazado.getEstado() == 3)
                preu_final_rechazados += Utils.getTaxPrice(profitT, aplazado.vat_value);
            else
                preu_final_aplazados += Utils.getTaxPrice(profitT, aplazado.vat_value);

            String preu = Utils.getCurrencyFormat(Utils.getTaxPrice(profitT),this);
            TextView precioText = new TextView(DeliveryPreview.this);
            precioText.setText(preu);
            precioText.setTextColor(Color.BLACK);
            precioText.setGravity(Gravity.BOTTOM | Gravity.END);


            precioText.setTypeface(fontFamily);


            LinearLayout.LayoutParams precioText2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            precioText2.setMargins(4, 4, 0, 0);
            precioText.setLayoutParams(precioText2);

            lkit.addView(precioText, precioText2);

            // Se obtiene la fecha de venta
            TextView clientText = new TextView(DeliveryPreview.this);
            // The sale date is filled in only for offers in state 2. Other states leave the cell
            // empty, but it still keeps its column width.
            if(aplazado.getEstado() == 2)
                clientText.setText(Utils.getDateTimeFormat(aplazado.getFechaVenta(),this));
            else
                clientText.setText("");
            clientText.setTextColor(Color.BLACK);
            clientText.setGravity(Gravity.BOTTOM | Gravity.END);


            clientText.setTypeface(fontFamily);


            LinearLayout.LayoutParams clientText2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            clientText2.setMargins(4, 4, 0, 0);
            clientText.setLayoutParams(clientText2);

            lkit.addView(clientText, clientText2);

            // Rows are only appended. Calling this loader twice without clearing the container
            // shows each postponed offer twice.
            lkitsaplazados.addView(lkit, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

   
    private void loadCampanasRechazadas()
    {
        // The title shows when any rejected item exists, not only campaigns, so it can be visible
        // with no campaign rows below it.
        if (kitsRechazados.size() > 0 || kitsManualsRechazados.size() > 0 || ofertasRechazadas.size() > 0 || campanasRechazadas.size() > 0)
            lkitsRechazadosTitle.setVisibility(View.VISIBLE);
        else
            lkitsRechazadosTitle.setVisibility(View.GONE);

        // Rejected campaign lines
        for (int i = 0; i < campanasRechazadas.size() ; i++)
        {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            Campana campana = campanasRechazadas.get(i);

            // The header is built once, with the first campaign. The flag must be true before this
            // method runs and is left false, so a second run adds rows with no header. An empty
            // list adds no header at all.
            if (showCampanasRechazadasHeader)
            {
                showCampanasRechazadasHeader = false; // From here, only show campana lines

                // Section header
                TextView tvsection = new TextView(this);
                String title = getResources().getString(R.string.titulo_campanas);
                // Only the first letter stays upper case, e.g. "CAMPAÑAS" becomes "Campañas". The
                // string must not be empty or substring(0, 1) throws.
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                tvsection.setText(title);
                tvsection.setTextColor(Color.BLACK);
                tvsection.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tvsection.setTypeface(null, Typeface.BOLD);
                tvsection.setPadding(5, 5, 5, 5);

                Typeface custom_font = ResourcesCompat.getFont(this, Theme.getFontType());
                tvsection.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpeg.setMargins(0,10,0,0);
                tvsection.setLayoutParams(lpeg);
                lkitsrechazados.addView(tvsection,lpeg);


                // Adding a divisor for header
                View v = new View(this);
                v.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lkitsrechazados.addView(v, lp);

                // Adding headers for table. Two columns
                LinearLayout llhead = new LinearLayout(this);
                llhead.setOrientation(LinearLayout.HORIZONTAL);
                // Description column
                TextView tvhead1 = new TextView(this);
                tvhead1.setText(getResources().getString(R.string.descripcion));
                tvhead1.setTextColor(Color.BLACK);
                tvhead1.setTypeface(null, Typeface.BOLD);
                tvhead1.setGravity(Gravity.START);
                tvhead1.setTypeface(custom_font, Typeface.BOLD);
                // Width 0 with weights 4 and 1 splits the row 4:1, e.g. 400 px for the description
                // and 100 px for the second column on a 500 px row. Campaign rows use the same
                // weights so the columns line up.
                LinearLayout.LayoutParams lpeg1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
                lpeg1.setMargins(14,4,0,0);
                tvhead1.setLayoutParams(lpeg1);
                llhead.addView(tvhead1, lpeg1);
                // Rejection reason column
                TextView tvhead2 = new TextView(this);
                tvhead2.setText(getResources().getString(R.string.title_motivo_rechazo));
                tvhead2.setTextColor(Color.BLACK);
                tvhead2.setTypeface(null, Typeface.BOLD);
                tvhead2.setGravity(Gravity.BOTTOM | Gravity.END);
                tvhead2.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lpeg2.setMargins(4,4,0,0);
                tvhead2.setLayoutParams(lpeg2);
                llhead.addView(tvhead2, lpeg2);
                // Adding layout into section layout
                lkitsrechazados.addView(llhead, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Campaign name text view
            TextView tv1 = new TextView(this);
            String sCampName = campana.getCampana();
            // With a code the line reads "code - name", e.g. "C7 - Frenos"; a null or empty code
            // shows the name alone.
            if (campana.code != null && !campana.code.isEmpty())
                sCampName = String.format("%s - %s", campana.code, campana.getCampana());
            tv1.setText(sCampName);
            tv1.setTextColor(Color.BLACK);
            tv1.setGravity(Gravity.START);
            Typeface custom_font = ResourcesCompat.getFont(this, Theme.getFontType());
            tv1.setTypeface(custom_font);
            LinearLayout.LayoutParams lpeg = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            lpeg.setMargins(14,4,0,0);
            tv1.setLayoutParams(lpeg);
            ll.addView(tv1,lpeg);

            // Rejection reason text view
            TextView tv2 = new TextView(this);
            String motivo = "";

            // An id of 0 or below means no reason, and an id missing from motivos also leaves the
            // cell empty. If several reasons share the id, the last one wins.
            if(campana.getIdRechazo() > 0)
            {
                for(int j=0; j<motivos.size(); j++){
                    MotivoRechazo aux = motivos.get(j);

                    if(aux.getId() == campana.getIdRechazo())
                    {
                        motivo = aux.getDescription();
                        tv2.setText(motivo);
                    }
                }
            }
            tv2.setTextColor(Color.BLACK);
            tv2.setGravity(Gravity.BOTTOM | Gravity.END);

            tv2.setTypeface(custom_font);
            LinearLayout.LayoutParams lpeg2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lpeg2.setMargins(4,4,0,0);
            tv2.setLayoutParams(lpeg2);
            ll.addView(tv2, lpeg2);

            // Adding layout into section layout
            lkitsrechazados.addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
   
    private void loadCampanasAplazadas()
    {
        // The title shows when any postponed item exists, not only campaigns.
        if (kitsAplazados.size() > 0 || kitsManualsAplazados.size() > 0 || ofertasAplazadas.size() > 0 || campanasAplazadas.size() > 0)
            lkitsAplazadosTitle.setVisibility(View.VISIBLE);
        else
            lkitsAplazadosTitle.setVisibility(View.GONE);

        // Campaign lines
        for (int i = 0; i < campanasAplazadas.size() ; i++)
        {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            Campana campana = campanasAplazadas.get(i);

            // Same rule as the rejected section: the header is added once, with the first
            // campaign, and only if the flag was true on entry.
            if (showCampanasAplazadasHeader)
            {
                showCampanasAplazadasHeader = false; // From here, only show campana lines

                // Section header
                TextView tvsection = new TextView(this);
                String title = getResources().getString(R.string.titulo_campanas);
                title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
                tvsection.setText(title);
                tvsection.setTextColor(Color.BLACK);
                tvsection.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tvsection.setTypeface(null, Typeface.BOLD);
                tvsection.setPadding(5, 5, 5, 5);

                Typeface custom_font = ResourcesCompat.getFont(this, Theme.getFontType());
                tvsection.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpeg.setMargins(0,10,0,0);
                tvsection.setLayoutParams(lpeg);
                lkitsaplazados.addView(tvsection,lpeg);

                // Adding a divisor for header
                View v = new View(this);
                v.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lkitsaplazados.addView(v, lp);

                // Adding headers for table. Two columns
                LinearLayout llhead = new LinearLayout(this);
                llhead.setOrientation(LinearLayout.HORIZONTAL);
                // Description column
                TextView tvhead1 = new TextView(this);
                tvhead1.setText(getResources().getString(R.string.descripcion));
                tvhead1.setTextColor(Color.BLACK);
                tvhead1.setTypeface(null, Typeface.BOLD);
                tvhead1.setGravity(Gravity.START);
                tvhead1.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
                lpeg1.setMargins(14,4,0,0);
                tvhead1.setLayoutParams(lpeg1);
                llhead.addView(tvhead1, lpeg1);
                // Sale date column
                TextView tvhead2 = new TextView(this);
                tvhead2.setText(getResources().getString(R.string.title_fecha_venta));
                tvhead2.setTextColor(Color.BLACK);
                tvhead2.setTypeface(null, Typeface.BOLD);
                tvhead2.setGravity(Gravity.BOTTOM | Gravity.END);
                tvhead2.setTypeface(custom_font, Typeface.BOLD);
                LinearLayout.LayoutParams lpeg2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lpeg2.setMargins(4,4,0,0);
                tvhead2.setLayoutParams(lpeg2);
                llhead.addView(tvhead2, lpeg2);
                // Adding layout into section layout
                lkitsaplazados.addView(llhead, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Campaign name text view
            String sCampName = campana.getCampana();
            if (campana.code != null && !campana.code.isEmpty())
                sCampName = String.format("%s - %s", campana.code, campana.getCampana());
            TextView tv1 = new TextView(this);
            tv1.setText(sCampName);
            tv1.setTextColor(Color.BLACK);
            tv1.setGravity(Gravity.START);
            Typeface custom_font = ResourcesCompat.getFont(this, Theme.getFontType());
            tv1.setTypeface(custom_font);
            LinearLayout.LayoutParams lpeg = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            lpeg.setMargins(14,4,0,0);
            tv1.setLayoutParams(lpeg);
            ll.addView(tv1,lpeg);

            // Fecha venta text view
            TextView tv2 = new TextView(this);
            tv2.setText("");
            // Only campaigns in state 2 show a sale date; any other state leaves the cell empty.
            if(campana.getEstado() == 2)
            {
                String sAux = Utils.getDateTimeFormat(campana.getFechaVenta(), this);

                tv2.setText(sAux);
            }
            tv2.setTextColor(Color.BLACK);
            tv2.setGravity(Gravity.BOTTOM | Gravity.END);

            tv2.setTypeface(custom_font);
            LinearLayout.LayoutParams lpeg2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lpeg2.setMargins(4,4,0,0);
            tv2.setLayoutParams(lpeg2);
            ll.addView(tv2, lpeg2);

            // Adding layout into section layout
            lkitsaplazados.addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Ends the preview without signing and returns the current delivery values. Colours are reset
     * only when Globals holds no colour.
     */
    private void closeReport()
    {
        Intent returnIntent = new Intent();

        Bundle bValues = new Bundle();
        bValues.putString("fechaentrega", sFechaEntrega);

        // A time containing "/" is taken to hold the date already and is passed as is. Otherwise
        // the date is put in front, e.g. "10:30" becomes sFechaEntrega + " 10:30". sHoraEntrega
        // must not be null here.
        if (sHoraEntrega.contains("/")) // Just replace date and hour
            bValues.putString("horaentrega", sHoraEntrega);
        else
            bValues.putString("horaentrega", sFechaEntrega + " " + sHoraEntrega);

        bValues.putString("nor", sNOR);
        bValues.putString("textoLegal", sTextoLegal);
        bValues.putInt("substitucion", iSubstitucion);
        bValues.putInt("client_waiting", iClientWaiting);
        bValues.putLong("workshop_id", this.workshop_id);

        returnIntent.putExtras(bValues);
        // The result is RESULT_CANCELED, yet the edited date, time, NOR, legal text, substitution,
        // waiting flag and workshop travel with it.
        setResult(RESULT_CANCELED, returnIntent);

        if (Globals.getvColor(this).isEmpty())
        {
            Theme.resetColors();
        }

        finish();
    }

    @Override
    public void onBackPressed()
    {
        // closeReport sets the result and calls finish before the default back handling runs, so
        // the caller gets the values built there.
        closeReport();
        super.onBackPressed();
    }

    /**
     * Request codes: CODE_PRINT print, CODE_WORKSHOPS workshop list, CODE_FIRMA and CODE_OLD_FIRMA
     * signature, CODE_CLIENTES client choice, CODE_DELIVERY_ACCEPTANCE acceptance, CODE_TEXTO_LEGAL
     * legal texts. A code not listed is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == Globals.CODE_PRINT) // Printing
        {
            // Clearing the flag lets the print screen be opened again.
            bPrintShown = false;
        }
        else if(requestCode == Globals.CODE_WORKSHOPS) // Workshop list
        {
            // Clearing the flag lets the workshop list be opened again, whatever the result.
            bGetWorkshopsShown = false; // Workshop list is closed

            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    // The workshop id is read with getInt, so the list screen must store it as an
                    // int. A value stored under this key with another type reads as 0.
                    int iWkshop = extras.getInt("workshop_id");
                    this.workshop_id = iWkshop;
                    this.tvWorkshop.setText(getWorkShopName(this.workshop_id));
                }
            }
        }
        else if(requestCode == Globals.CODE_FIRMA) // Client signature
        {
            // Cleared on every result so the signature can be started again after a cancel.
            bFirmaShown = false;

            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                Bundle b = new Bundle();
                b.putLong("id", this.delivery.getId());

                if (this.delivery.getNextVisit() > 0)
                    b.putLong("next_visit",this.delivery.getNextVisit());

                b.putString("mail", this.client_signature_email);
                b.putString("signature", extras.getString("signature"));
                b.putParcelable("print_config", extras.getParcelable("print_config"));
                b.putParcelable("report_mail_config", extras.getParcelable("report_mail_config"));

                b.putString("agreement_number", extras.getString("agreement_number"));
                b.putLong("workfile_id", this.workfile_id);
                b.putLong("brand_id", this.brand_id);
                b.putLong("company_id", this.company_id);
                b.putInt("polls",poll);
                b.putInt("brand_primary_color",brand_primary_color);
                b.putLong("vehicle_client_id", extras.getLong("vehicle_client_id"));
                b.putSerializable("legaltexts", this.textoslegales);

                // With no signature, the client id, document and name of the signer are blanked.
                // Otherwise a signer who is the owner is sent as client id 0, so 0 covers both
                // cases where no separate client signs.
                if (this.bNoSignature)
                {
                    this.vehicle_client_id = 0;
                    this.client_signature_document = "";
                    this.client_signature_name = "";
                }
                else
                {
                    if (this.vehicle_client_id == this.owner_id)
                        this.vehicle_client_id = 0;
                }

                b.putString("dnifirma", this.client_signature_document);
                b.putString("nomfirma", this.client_signature_name);
                // This put replaces the "vehicle_client_id" copied from the signature screen a few
                // lines above, since a Bundle keeps one value per key. This branch therefore
                // returns this activity's own client id, after the adjustment below.
                b.putLong("vehicle_client_id", this.vehicle_client_id);
                b.putBoolean("save_client_data", this.save_client_data);
                b.putShort("acceptance_contact_method", this.acceptance_contact_method);
                b.putString("client_signature_mobile", this.client_signature_mobile);
                b.putString("certification", extras.getString("certification"));

                b.putShort("do_payment",this.doPayment);

                Intent returnIntent = new Intent();
                returnIntent.putExtras(b);

                setResult(RESULT_OK,returnIntent);
                finish();
            }
            else
            {
                // Returning to report
                setVisible(true);
            }
        }
        else if(requestCode == Globals.CODE_OLD_FIRMA) // Signature with client data
        {
            bFirmaShown = false;

            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                Bundle b = new Bundle();
                b.putLong("id", this.delivery.getId());

                if (this.delivery.getNextVisit() > 0)
                    b.putLong("next_visit",this.delivery.getNextVisit());

                b.putString("mail", extras.getString("mail"));
                b.putString("dnifirma", extras.getString("dnifirma"));
                b.putString("nomfirma", extras.getString("nomfirma"));
                b.putString("signature", extras.getString("signature"));
                b.putBoolean("save_client_data",extras.getBoolean("save_client_data"));
                b.putParcelable("print_config", extras.getParcelable("print_config"));
                b.putParcelable("report_mail_config", extras.getParcelable("report_mail_config"));

                b.putString("agreement_number", extras.getString("agreement_number"));
                b.putLong("workfile_id", this.workfile_id);
                b.putLong("brand_id", this.brand_id);
                b.putLong("company_id", this.company_id);
                b.putInt("polls",poll);
                b.putInt("brand_primary_color",brand_primary_color);
                // Unlike the plain signature path, the client id sent on here is the one the
                // signature screen returned.
                b.putLong("vehicle_client_id", extras.getLong("vehicle_client_id"));
                b.putSerializable("legaltexts", this.textoslegales);
                b.putShort("acceptance_contact_method", this.acceptance_contact_method);
                b.putString("client_signature_mobile", extras.getString("client_mobile"));
                b.putString("certification", extras.getString("certification"));

                b.putShort("do_payment",this.doPayment);

                Intent returnIntent = new Intent();
                returnIntent.putExtras(b);

                setResult(RESULT_OK,returnIntent);

                if (Globals.getvColor(this).isEmpty())
                {
                    Theme.resetColors();
                }

                finish();
            }
            else
            {
                // Returning to report
                setVisible(true);
            }
        }
        else if(requestCode == Globals.CODE_CLIENTES) // Select vehicle client
        {
            if (resultCode == RESULT_OK)
            {
                // Clearing the cached clients makes loadVehicleClientsView build the list again.
                // The selected id changes only when the picker returned "client_id".
                this.clients = null;
                if (data != null && data.getExtras() != null && data.hasExtra("client_id"))
                    this.vehicle_client_id = data.getExtras().getLong("client_id");
                // The chosen client changed, so the legal text is flagged to be built again.
                this.bRegenerateLegaltext = true;

                loadVehicleClientsView();
            }
        }
        else if(requestCode == Globals.CODE_DELIVERY_ACCEPTANCE) // Acceptance
        {
            // Client data is replaced only on OK with extras; a cancel keeps the values already
            // held.
            bAcceptanceShown = false;
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    this.vehicle_client_id = extras.getLong("vehicle_client_id");
                    this.acceptance_contact_method = extras.getShort("acceptance_contact_method");
                    this.sNombreClient=extras.getString("client_name");
                    this.sMailClient=extras.getString("client_mail");
                    this.sCifClient=extras.getString("client_vat_number");
                    this.client_signature_mobile=extras.getString("client_mobile");
                }
            }
        }
        else if(requestCode == Globals.CODE_TEXTO_LEGAL) // Legal texts
        {
            // Both OK and CANCELED store the returned legal texts and start a sync of them; only
            // OK goes on to the signature. Any other result code only brings the preview back.
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    Serializable obj = extras.getSerializable("textoslegales");
                    if (obj != null && obj instanceof ArrayList)
                    {
                        // Only the list type is checked; its items must be TextoLegal for the rest
                        // of this class to read them.
                        textoslegales = (ArrayList)obj;
                    }
                }
                handlerUpdateTextosLegales = new SyncHandlerUpdateTextosLegales(this,this);
                handlerUpdateTextosLegales.setIdRecepcion(Long.valueOf(String.valueOf(delivery.getId())));
                handlerUpdateTextosLegales.setTextosLegales(textoslegales);
                // The price sent is finalPriceWithTax passed through Utils.getTaxPrice and
                // formatted as currency. finalPriceWithTax must be set before this result arrives.
                handlerUpdateTextosLegales.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(finalPriceWithTax),this));
                handlerUpdateTextosLegales.start();

                showSignature();
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    Serializable obj = extras.getSerializable("textoslegales");
                    if (obj != null && obj instanceof ArrayList)
                    {
                        textoslegales = (ArrayList)obj;
                    }
                }
                handlerUpdateTextosLegales = new SyncHandlerUpdateTextosLegales(this,this);
                handlerUpdateTextosLegales.setIdRecepcion(Long.valueOf(String.valueOf(delivery.getId())));
                handlerUpdateTextosLegales.setTextosLegales(textoslegales);
                handlerUpdateTextosLegales.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(finalPriceWithTax),this));
                handlerUpdateTextosLegales.start();

                bFirmaShown = false;
                setVisible(true);
            }
            else
            {
                bFirmaShown = false;
                setVisible(true);
            }
        }
    }

    private void loadTextosLegals()
    {
        // Clearing first lets this run again after the legal texts change without duplicating
        // rows.
        if(llTextoLegalContainer.getChildCount() > 0)
            llTextoLegalContainer.removeAllViews();

        ifs.ra.obj.TextoLegal aux;
        View item;

        for(int i = 0, size = textoslegales.size(); i < size; i++)
        {
            aux = textoslegales.get(i);

            String sText = aux.getTexto();

            LayoutInflater lInflater_aceptado = (LayoutInflater) getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            item = lInflater_aceptado.inflate(R.layout.layout_textolegal_report, null);

            TextView tvTextoLegal = ((TextView) item.findViewById(R.id.tvTextoLegal));
            ImageView chkAceptado = ((ImageView) item.findViewById(R.id.chkAceptado));

            // Html.fromHtml treats raw line breaks as plain spaces, so they become <br/>. "<br />"
            // is rewritten to the same form so every break reaches the parser alike.
            sText = sText.replace("\n","<br/>");
            sText = sText.replace("<br />","<br/>");

            tvTextoLegal.setText(Html.fromHtml(sText,null, new CustomHtmlTagHandler()));

            // Only type 2 shows the header checkbox, drawn from getSeleccionado. Type 4 and all
            // other types hide it.
            if (aux.getTipo() == 2) // Acceptance checkbox
            {
                chkAceptado.setVisibility(View.VISIBLE);
                if (aux.getSeleccionado() == 1)
                {
                    chkAceptado.setImageResource(R.drawable.checkbox_checked);
                    Theme.setImageViewEnabled(this, chkAceptado, true);
                }
                else
                {
                    chkAceptado.setImageResource(R.drawable.checkbox);
                    Theme.setImageViewEnabled(this, chkAceptado, true);
                }
            }
            else if (aux.getTipo() == 4) // Single selection
            {
                chkAceptado.setVisibility(View.GONE);
            }
            else
                chkAceptado.setVisibility(View.GONE);
            
            llTextoLegalContainer.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Adding option for legal text
            OpcionTextoLegal opcion;
            View item_opcion;

            for(int j = 0, optionsize = aux.getOpciones().size(); j < optionsize; j++)
            {
                opcion = (OpcionTextoLegal) aux.getOpciones().get(j);

                String sOpText = opcion.getDescripcion();

                opcion.setDescripcion(sOpText);

                LayoutInflater lInflater = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                item_opcion = lInflater.inflate(R.layout.layout_textolegal_opcion_report, null);

                TextView tvOpcion = (TextView) item_opcion.findViewById(R.id.tvOpcion);
                tvOpcion.setText(Html.fromHtml(opcion.getDescripcion()));

                ImageView chkOpcion = (ImageView) item_opcion.findViewById(R.id.chkAceptadoOpcion);
                // Type 3 options are always added, as a list with a "- " prefix.
                if (aux.getTipo() == 3) // Listed options get no checkbox
                {
                    chkOpcion.setVisibility(View.GONE);
                    tvOpcion.setText("- " + Html.fromHtml(opcion.getDescripcion()));
                    llTextoLegalContainer.addView(item_opcion, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    chkOpcion.setVisibility(View.VISIBLE);

                    // For the other types only selected options are added. An unselected option
                    // gets its icon but is never added, so the preview lists chosen options only.
                    // Type 4 uses radio icons, the rest checkboxes.
                    if (opcion.getSeleccionado() == 1)
                    {
                        if (aux.getTipo() == 4) // Single selection
                            chkOpcion.setImageResource(R.drawable.radio_on);
                        else
                            chkOpcion.setImageResource(R.drawable.checkbox_checked);
                        Theme.setImageViewEnabled(this, chkOpcion, true);
                        llTextoLegalContainer.addView(item_opcion, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    else
                    {
                        if (aux.getTipo() == 4) // Single selection
                            chkOpcion.setImageResource(R.drawable.radio_off);
                        else
                            chkOpcion.setImageResource(R.drawable.checkbox);
                        Theme.setImageViewEnabled(this, chkOpcion, true);
                    }
                }
            }
            // Adding a divisor line in between
            View div = new View(this);
            div.setBackgroundColor(Color.BLACK);

            LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1); // Adding just 1px to show divisor
            // The top margin of 10 separates the line from the text above, and the right margin of
            // 10 stops it short of the right edge.
            lpt.setMargins(0, 10, 10, 0);
            llTextoLegalContainer.addView(div, lpt);
        }
    }

    private void checkRechazadosAplazadosTitles()
    {
        // The refused title stays visible unless all four refused flags are true; a single false
        // flag is enough to show it. The postponed title below follows the same rule with its own
        // four flags.
        if (  !(this.showKitsRechazadosHeader)
                || !(this.showKitsManualsRechazadosHeader)
                || !(this.showOfertasRechazadasHeader)
                || !(this.showCampanasRechazadasHeader)) {
            this.lkitsRechazadosTitle.setVisibility(View.VISIBLE);
        }
        else {
            this.lkitsRechazadosTitle.setVisibility(View.GONE);
        }

        if (  !(this.showKitsAplazadosHeader)
                || !(this.showKitsManualsAplazadosHeader)
                || !(this.showOfertasAplazadasHeader)
                || !(this.showCampanasAplazadasHeader)
        ) {
            this.lkitsAplazadosTitle.setVisibility(View.VISIBLE);
        }
        else {
            this.lkitsAplazadosTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a row with the refused total only when at least one of the four refused lists has
     * items; with all four empty nothing is added. Each call adds a new row, so calling it twice
     * gives two total rows.
     */
    private void loadTotalsRechazados() {
        if (  this.kitsRechazados.size() > 0
                || this.kitsManualsRechazados.size() > 0
                || this.ofertasRechazadas.size() > 0
                || this.campanasRechazadas.size() > 0) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            ll.setGravity(Gravity.END);
            TextView tvTotalTitle = new TextView(this);
            tvTotalTitle.setText(getString(R.string.title_report_total_refused).toUpperCase()+":");
            tvTotalTitle.setTextColor(Color.BLACK);
            tvTotalTitle.setTextSize(16);
            tvTotalTitle.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            tvTotalTitle.setGravity(Gravity.END| Gravity.BOTTOM);
            Typeface font = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
            tvTotalTitle.setTypeface(font, Typeface.BOLD);
            LinearLayout.LayoutParams tvTotalTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTotalTitleParam.setMargins(0, 0, 0, 0);
            tvTotalTitle.setLayoutParams(tvTotalTitleParam);
            ll.addView(tvTotalTitle, tvTotalTitleParam);

            TextView tvTotal = new TextView(this);
            // The stored refused amount goes through Utils.getTaxPrice before currency formatting,
            // so the figure shown is the tax-applied value, not the raw field.
            tvTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(this.preu_final_rechazados), DeliveryPreview.this));
            tvTotal.setTextColor(Color.BLACK);
            tvTotal.setTextSize(16);
            tvTotal.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            tvTotal.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            tvTotal.setTypeface(font, Typeface.BOLD);
            // Converts 200 dp to pixels for the current screen and truncates; at a density of 2.0
            // this is 400 px, at 1.5 it is 300 px. The fixed width keeps the amounts lined up at
            // the right edge.
            int dpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()); //desired width
            LinearLayout.LayoutParams tvTotalParam = new LinearLayout.LayoutParams(dpWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTotalParam.setMargins(0, 0, 0, 0);
            tvTotal.setLayoutParams(tvTotalParam);
            ll.addView(tvTotal, tvTotalParam);

            LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this top gap is 4 px whatever the screen density.
            parent.setMargins(0,4,0,0);
            ll.setLayoutParams(parent);
            this.lkitsrechazados.addView(ll,parent);
        }
    }

    /**
     * Same layout as loadTotalsRechazados, but checks the four postponed lists, shows the
     * postponed amount and appends to the postponed container.
     */
    private void loadTotalsAplazados() {
        if (this.kitsAplazados.size() > 0
                || this.kitsManualsAplazados.size() > 0
                || this.ofertasAplazadas.size() > 0
                || this.campanasAplazadas.size() > 0) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            ll.setGravity(Gravity.RIGHT);
            TextView tvTotalTitle = new TextView(this);
            tvTotalTitle.setText(getString(R.string.title_report_total_delayed).toUpperCase()+":");
            tvTotalTitle.setTextColor(Color.BLACK);
            tvTotalTitle.setTextSize(16);
            tvTotalTitle.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            tvTotalTitle.setGravity(Gravity.END| Gravity.BOTTOM);
            Typeface font = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
            tvTotalTitle.setTypeface(font, Typeface.BOLD);
            LinearLayout.LayoutParams tvTotalTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTotalTitleParam.setMargins(0, 0, 0, 0);
            tvTotalTitle.setLayoutParams(tvTotalTitleParam);
            ll.addView(tvTotalTitle, tvTotalTitleParam);

            TextView tvTotal = new TextView(this);
            // The postponed amount is also passed through Utils.getTaxPrice before formatting.
            tvTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(this.preu_final_aplazados), DeliveryPreview.this));
            tvTotal.setTextColor(Color.BLACK);
            tvTotal.setTextSize(16);
            tvTotal.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            tvTotal.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            tvTotal.setTypeface(font, Typeface.BOLD);
            int dpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()); //desired width
            LinearLayout.LayoutParams tvTotalParam = new LinearLayout.LayoutParams(dpWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTotalParam.setMargins(0, 0, 0, 0);
            tvTotal.setLayoutParams(tvTotalParam);
            ll.addView(tvTotal, tvTotalParam);

            LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parent.setMargins(0,4,0,0);
            ll.setLayoutParams(parent);
            this.lkitsaplazados.addView(ll,parent);
        }
    }

    /**
     * Maps a fluid or wear level in percent to eighths for display. Both the exact eighth and its
     * rounded whole number are accepted, so 37.5 and 38 both give "3/8". Matching is exact, so any
     * other value, such as 40, 101 or 12.49, falls through to "-", as do null and negatives.
     */
    private String getLevelDisplayValue(Double d) {
        if (d == null || d < 0) {
            return "-";
        }
        else if (d == 0) {
            return "0/8";
        }
        else if (d == 12.5 || d == 13) {
            return "1/8";
        }
        else if (d == 25) {
            return "2/8";
        }
        else if (d == 37.5 || d == 38) {
            return "3/8";
        }
        else if (d == 50) {
            return "4/8";
        }
        else if (d == 62.5 || d == 63) {
            return "5/8";
        }
        else if (d == 75) {
            return "6/8";
        }
        else if (d == 87.5 || d == 88) {
            return "7/8";
        }
        else if (d == 100) {
            return "8/8";
        }

        return "-";
    }

    /**
     * Writes every list and scalar of the preview into the Bundle so the screen can be rebuilt
     * after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save states
        outState.putParcelableArrayList("datosMae", this.datosMae);
        outState.putParcelableArrayList("datos", this.datos);
        outState.putParcelableArrayList("kits", this.kits);
        outState.putParcelableArrayList("kitsRechazados", this.kitsRechazados);
        outState.putParcelableArrayList("kitsAplazados", this.kitsAplazados);
        outState.putParcelableArrayList("kitsManuals", this.kitsManuals);
        outState.putParcelableArrayList("kitsManualsRechazados", this.kitsManualsRechazados);
        outState.putParcelableArrayList("kitsManualsAplazados", this.kitsManualsAplazados);
        outState.putParcelableArrayList("ofertes", this.ofertes);
        outState.putParcelableArrayList("ofertasRechazadas", this.ofertasRechazadas);
        outState.putParcelableArrayList("ofertasAplazadas", this.ofertasAplazadas);
        outState.putParcelableArrayList("ipvs", this.ipvs);
        outState.putParcelableArrayList("averias", this.averias);
        outState.putParcelableArrayList("motivos", this.motivos);
        outState.putParcelableArrayList("campanas", this.campanas);
        outState.putParcelableArrayList("campanasRechazadas", this.campanasRechazadas);
        outState.putParcelableArrayList("campanasAplazadas", this.campanasAplazadas);
        outState.putParcelableArrayList("textoslegales", this.textoslegales);
        outState.putString("ID_RA_RECEPCION", this.ID_RA_RECEPCION);
        outState.putFloat("density", this.density);
        // The Double and Boolean fields are unboxed by these put calls, so each must hold a value
        // before the state is saved. Several keys differ from the field names, "preu_final" here
        // and "from_ta" below, and must stay in step with onRestoreInstanceState.
        outState.putDouble("preu_final", this.finalPriceWithTax);
        outState.putDouble("preu_final_ofertes", this.preu_final_ofertes);
        outState.putDouble("preu_final_kits", this.preu_final_kits);
        outState.putDouble("preu_final_kits_manuals", this.preu_final_kits_manuals);
        outState.putDouble("preu_final_aplazados", this.preu_final_aplazados);
        outState.putDouble("total_wo_discount", this.total_wo_discount);
        outState.putInt("num_ofertas", this.num_ofertas);
        outState.putInt("num_campanas", this.num_campanas);
        outState.putString("sUrlDesperfectos", this.sUrlDesperfectos);
        outState.putString("sHoraEntrega", this.sHoraEntrega);
        outState.putString("sNOR", this.sNOR);
        outState.putString("sTextoLegal", this.sTextoLegal);
        outState.putInt("num_puntos_desperfectos", this.num_puntos_desperfectos);
        outState.putBoolean("bErrorDesperfectos", this.bErrorDesperfectos);
        outState.putString("sCifClient", this.sCifClient);
        outState.putString("sNombreClient", this.sNombreClient);
        outState.putString("sMailClient", this.sMailClient);
        outState.putInt("iSubstitucion", this.iSubstitucion);
        outState.putBoolean("bSubstitucion", this.bSubstitucion);
        outState.putInt("iClientWaiting", this.iClientWaiting);
        outState.putBoolean("bClientWaiting", this.bClientWaiting);
        outState.putDouble("aceite", this.aceite);
        outState.putDouble("refrigerante", this.refrigerante);
        outState.putDouble("limpias", this.limpias);
        outState.putDouble("bateria", this.bateria);
        outState.putDouble("brakes", this.brakes);
        outState.putDouble("steering_wheel", this.steering_wheel);
        outState.putBoolean("validada", this.validada);
        outState.putInt("iTextoLegalAceptado", this.iTextoLegalAceptado);
        outState.putInt("layout", this.layout);
        outState.putString("sComentarios", this.sComentarios);
        outState.putString("sFechaEntrega", this.sFechaEntrega);
        outState.putBoolean("finalizada", this.finalizada);
        outState.putBoolean("oficial", this.oficial);
        outState.putInt("width", this.width);
        outState.putInt("aspect_ratio", this.aspect_ratio);
        outState.putInt("diameter", this.diameter);
        outState.putString("load_index", this.load_index);
        outState.putString("speed_rating", this.speed_rating);
        outState.putInt("schedule_nor", this.schedule_nor);
        outState.putBoolean("showKitsRechazadosHeader", this.showKitsRechazadosHeader);
        outState.putBoolean("showKitsAplazadosHeader", this.showKitsAplazadosHeader);
        outState.putBoolean("showKitsManualsRechazadosHeader", this.showKitsManualsRechazadosHeader);
        outState.putBoolean("showKitsManualsAplazadosHeader", this.showKitsManualsAplazadosHeader);
        outState.putBoolean("showOfertasRechazadasHeader", this.showOfertasRechazadasHeader);
        outState.putBoolean("showOfertasAplazadasHeader", this.showOfertasAplazadasHeader);
        outState.putBoolean("showCampanasRechazadasHeader", this.showCampanasRechazadasHeader);
        outState.putBoolean("showCampanasAplazadasHeader", this.showCampanasAplazadasHeader);
        outState.putBoolean("bKitsLoaded", this.bKitsLoaded);
        outState.putBoolean("bOfertasLoaded", this.bOfertasLoaded);
        outState.putFloat("aspectRatio", this.aspectRatio);
        outState.putFloat("screenWidth", this.screenWidth);
        outState.putInt("fleet", this.fleet);
        outState.putBoolean("showKitsDiscount", this.showKitsDiscount);
        outState.putBoolean("showKitsManualsDiscount", this.showKitsManualsDiscount);
        outState.putBoolean("showOfertasDiscount", this.showOfertasDiscount);
        outState.putBoolean("showCampanasDiscount", this.showCampanasDiscount);
        outState.putInt("poll", this.poll);
        outState.putBoolean("from_ta", this.bFromTA);
    }

    /**
     * Reads back the values written in onSaveInstanceState under the same keys.
     */
    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs only when a Bundle is given; otherwise every field keeps its declared
        // default.
        if (savedInstanceState != null)
        {
            // restore states
            this.datosMae = savedInstanceState.getParcelableArrayList("datosMae");
            this.datos = savedInstanceState.getParcelableArrayList("datos");
            this.kits = savedInstanceState.getParcelableArrayList("kits");
            this.kitsRechazados = savedInstanceState.getParcelableArrayList("kitsRechazados");
            this.kitsAplazados = savedInstanceState.getParcelableArrayList("kitsAplazados");
            this.kitsManuals = savedInstanceState.getParcelableArrayList("kitsManuals");
            this.kitsManualsRechazados = savedInstanceState.getParcelableArrayList("kitsManualsRechazados");
            this.kitsManualsAplazados = savedInstanceState.getParcelableArrayList("kitsManualsAplazados");
            this.ofertes = savedInstanceState.getParcelableArrayList("ofertes");
            this.ofertasRechazadas = savedInstanceState.getParcelableArrayList("ofertasRechazadas");
            this.ofertasAplazadas = savedInstanceState.getParcelableArrayList("ofertasAplazadas");
            this.ipvs = savedInstanceState.getParcelableArrayList("ipvs");
            this.averias = savedInstanceState.getParcelableArrayList("averias");
            this.motivos = savedInstanceState.getParcelableArrayList("motivos");
            this.campanas = savedInstanceState.getParcelableArrayList("campanas");
            this.campanasRechazadas = savedInstanceState.getParcelableArrayList("campanasRechazadas");
            this.campanasAplazadas = savedInstanceState.getParcelableArrayList("campanasAplazadas");
            this.textoslegales = savedInstanceState.getParcelableArrayList("textoslegales");
            this.ID_RA_RECEPCION = savedInstanceState.getString("ID_RA_RECEPCION");
            this.density = savedInstanceState.getFloat("density");
            // Bundle.getDouble, getInt, getFloat and getBoolean return 0 or false when a key is
            // missing, so a missing key silently becomes a zero price, count or flag rather than
            // failing.
            this.finalPriceWithTax = savedInstanceState.getDouble("preu_final");
            this.preu_final_ofertes = savedInstanceState.getDouble("preu_final_ofertes");
            this.preu_final_kits = savedInstanceState.getDouble("preu_final_kits");
            this.preu_final_kits_manuals = savedInstanceState.getDouble("preu_final_kits_manuals");
            this.preu_final_aplazados = savedInstanceState.getDouble("preu_final_aplazados");
            this.total_wo_discount = savedInstanceState.getDouble("total_wo_discount");
            this.num_ofertas = savedInstanceState.getInt("num_ofertas");
            this.num_campanas = savedInstanceState.getInt("num_campanas");
            this.sUrlDesperfectos = savedInstanceState.getString("sUrlDesperfectos");
            this.sHoraEntrega = savedInstanceState.getString("sHoraEntrega");
            this.sNOR = savedInstanceState.getString("sNOR");
            this.sTextoLegal = savedInstanceState.getString("sTextoLegal");
            this.num_puntos_desperfectos = savedInstanceState.getInt("num_puntos_desperfectos");
            this.bErrorDesperfectos = savedInstanceState.getBoolean("bErrorDesperfectos");
            this.sCifClient = savedInstanceState.getString("sCifClient");
            this.sNombreClient = savedInstanceState.getString("sNombreClient");
            this.sMailClient = savedInstanceState.getString("sMailClient");
            this.iSubstitucion = savedInstanceState.getInt("iSubstitucion");
            this.bSubstitucion = savedInstanceState.getBoolean("bSubstitucion");
            this.iClientWaiting = savedInstanceState.getInt("iClientWaiting");
            this.bClientWaiting = savedInstanceState.getBoolean("bClientWaiting");
            this.aceite = savedInstanceState.getDouble("aceite");
            this.refrigerante = savedInstanceState.getDouble("refrigerante");
            this.limpias = savedInstanceState.getDouble("limpias");
            this.bateria = savedInstanceState.getDouble("bateria");
            this.brakes = savedInstanceState.getDouble("brakes");
            this.steering_wheel = savedInstanceState.getDouble("steering_wheel");
            this.validada = savedInstanceState.getBoolean("validada");
            this.iTextoLegalAceptado = savedInstanceState.getInt("iTextoLegalAceptado");
            this.layout = savedInstanceState.getInt("layout");
            this.sComentarios = savedInstanceState.getString("sComentarios");
            this.sFechaEntrega = savedInstanceState.getString("sFechaEntrega");
            this.finalizada = savedInstanceState.getBoolean("finalizada");
            this.oficial = savedInstanceState.getBoolean("oficial");
            this.width = savedInstanceState.getInt("width");
            this.aspect_ratio = savedInstanceState.getInt("aspect_ratio");
            this.diameter = savedInstanceState.getInt("diameter");
            this.load_index = savedInstanceState.getString("load_index");
            this.speed_rating = savedInstanceState.getString("speed_rating");
            this.schedule_nor = savedInstanceState.getInt("schedule_nor");
            this.showKitsRechazadosHeader = savedInstanceState.getBoolean("showKitsRechazadosHeader");
            this.showKitsAplazadosHeader = savedInstanceState.getBoolean("showKitsAplazadosHeader");
            this.showKitsManualsRechazadosHeader = savedInstanceState.getBoolean("showKitsManualsRechazadosHeader");
            this.showKitsManualsAplazadosHeader = savedInstanceState.getBoolean("showKitsManualsAplazadosHeader");
            this.showOfertasRechazadasHeader = savedInstanceState.getBoolean("showOfertasRechazadasHeader");
            this.showOfertasAplazadasHeader = savedInstanceState.getBoolean("showOfertasAplazadasHeader");
            this.showCampanasRechazadasHeader = savedInstanceState.getBoolean("showCampanasRechazadasHeader");
            this.showCampanasAplazadasHeader = savedInstanceState.getBoolean("showCampanasAplazadasHeader");
            this.bKitsLoaded = savedInstanceState.getBoolean("bKitsLoaded");
            this.bOfertasLoaded = savedInstanceState.getBoolean("bOfertasLoaded");
            this.aspectRatio = savedInstanceState.getFloat("aspectRatio");
            this.screenWidth = savedInstanceState.getFloat("screenWidth");
            this.fleet = savedInstanceState.getInt("fleet");
            this.showKitsDiscount = savedInstanceState.getBoolean("showKitsDiscount");
            this.showKitsManualsDiscount = savedInstanceState.getBoolean("showKitsManualsDiscount");
            this.showOfertasDiscount = savedInstanceState.getBoolean("showOfertasDiscount");
            this.showCampanasDiscount = savedInstanceState.getBoolean("showCampanasDiscount");
            this.poll = savedInstanceState.getInt("poll");
            this.bFromTA = savedInstanceState.getBoolean("from_ta");
        }
    }

    /**
     * Opens the Workshops screen at most once while bGetWorkshopsShown is true, so repeated calls
     * do not stack several pickers. The flag is set before the launch, so the guard holds even
     * before a result arrives.
     */
    private void getWorkshops() {
        if (this.bGetWorkshopsShown) return;
        this.bGetWorkshopsShown = true;

        Intent intent = new Intent(this, Workshops.class);
        // The current workshop_id is sent so the picker can start from the workshop already
        // chosen.
        intent.putExtra("workshop_id", this.workshop_id);
        // Request code CODE_WORKSHOPS identifies this launch when the result comes back and must
        // match the code checked in the result handler.
        startActivityForResult(intent, Globals.CODE_WORKSHOPS);
    }

    /**
     * Only calls the superclass; this screen does nothing extra on stop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Linear scan of the global workshop list that returns the name of the first workshop whose id
     * matches. When none matches, the empty string is returned rather than null.
     */
    public String getWorkShopName(Long iWorkShopIdRegistered) {
        String sWorkshopName = "";
        for (int i=0; i < Globals.getvWorkShops().size(); i++)
        {
            // Each element is cast to Workshop, so the global list must only hold Workshop
            // instances or this throws ClassCastException.
            Workshop wws = (Workshop) Globals.getvWorkShops().get(i);
            if (wws.getId() == iWorkShopIdRegistered) {
                return wws.getName();
            }
        }
        return sWorkshopName;
    }

	@Override
	public void catchHandlerMessage(SyncHandler syncHandler) {
		// Clears whichever handler finished so that its field is null again. The error message is
		// parsed for every handler, whichever one it is.
		if (syncHandler == handlerGetTextoLegal) {
			handlerGetTextoLegal = null;
		}
		if (syncHandler == handlerUpdateTextosLegales) {
			handlerUpdateTextosLegales = null;
		}
		if (syncHandler == handlerGetListaWFTrack) {
			handlerGetListaWFTrack = null;
		}
		if (syncHandler == handlerGetVehicleClients) {
			handlerGetVehicleClients = null;
		}
		Utils.parseHandlerMessage(this, syncHandler.getErrorMessage());
	}

	private void getLegalTexts(boolean show, boolean useVehicleClients) {
		handlerGetTextoLegal = new SyncHandlerGetTextoLegal(this, this);
		handlerGetTextoLegal.setIdRecepcion(Long.parseLong(String.valueOf(delivery.getId())));
		handlerGetTextoLegal.show = show;

		// A Mexican locale sends "MX" instead of its language. Any other locale sends the
		// upper-cased language code, so "es" becomes "ES".
		Locale l = getResources().getConfiguration().locale;
		if (l.getCountry().equalsIgnoreCase("MX")) {
			handlerGetTextoLegal.setIdioma("MX");
		} else {
			handlerGetTextoLegal.setIdioma(l.getLanguage().toUpperCase());
		}

		handlerGetTextoLegal.setSource(5);
		// Vehicle ids are sent only on request. Otherwise the handler keeps its own defaults for
		// them.
		if (useVehicleClients) {
			handlerGetTextoLegal.vehicle_client_id = vehicle_client_id;
			handlerGetTextoLegal.vehicle_id = vehicle_id;
		}
		handlerGetTextoLegal.start();
	}

	private void showLegalTexts() {
		// Showing the texts clears the regenerate flag before the result for CODE_TEXTO_LEGAL comes
		// back.
		bRegenerateLegaltext = false;
		Intent iTracks = new Intent(DeliveryPreview.this, LegalTextGroup.class);
		iTracks.putExtra("textoslegales", textoslegales);
		iTracks.putExtra("company_name", tvMarcaNombre.getText());
		iTracks.putExtra("preu_final", finalPriceWithTax);
		iTracks.putExtra("branch_id", delivery.getBranch_Id());
		startActivityForResult(iTracks, Globals.CODE_TEXTO_LEGAL);
	}

	private void showBill() {
		// The dialog is kept in a field so that showDownload can dismiss it when the download
		// finishes.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
		Downloader downloader = new Downloader(this);
		downloader.setListener(this);
		String filename = String.format("bill_%s.pdf", String.valueOf(delivery.getId()));
		// Removes "amp;" so HTML-escaped ampersands become plain ones: "a=1&amp;b=2" becomes
		// "a=1&b=2". The file name is built from the delivery id: id 12 gives "bill_12.pdf".
		downloader.execute(bill_url.replace("amp;", ""), filename);
	}

	@Override
	public void showDownload(File file, boolean success) {
		// The dialog is dismissed only while the activity is still alive. Otherwise the field is
		// left as it is.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		// The authority has to match a FileProvider declared for the app. getUriForFile throws if
		// the file lies outside that provider's configured paths.
		Uri uri = FileProvider.getUriForFile(this, "ifs.ra.fileprovider", file);

		intent.setDataAndType(uri, "application/pdf");
		// Grant temporary access to the content URI
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, Globals.CODE_DOWNLOAD);
	}

	private void loadChecklists() {
		LinearLayout llgrID = new LinearLayout(this);
		llgrID.setOrientation(LinearLayout.VERTICAL);
		LinearLayout llgrIPV = new LinearLayout(this);
		llgrIPV.setOrientation(LinearLayout.VERTICAL);

		String ipvid, titulo;
		if (ipvs.size() > 0) {
			lipvsTitle.setVisibility(View.VISIBLE);
		} else {
			lipvsTitle.setVisibility(View.GONE);
		}
		String strcomentarias = "";
		boolean firstipv = false;
		for (int i = 0; i < ipvs.size(); i++) {
			Ipv ipv = ipvs.get(i);
			ipvid = String.valueOf(ipv.getId());
			titulo = ipv.getTitulo();

			if (ipv.getReport() != 0) {
				if (getShowInspeccion(ipv)) {

					Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
					TextView txtMaeTit = new TextView(this);
					txtMaeTit.setText(titulo);
					txtMaeTit.setTextColor(Color.BLACK);
					txtMaeTit.setTypeface(typeface, Typeface.BOLD);
					txtMaeTit.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
					LinearLayout.LayoutParams layoutChecklistTitle = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					// The 40 px top gap depends on the position in ipvs, not on what has been
					// shown. If the first ipv is hidden, the next title shown still gets the 40 px
					// gap.
					if (i > 0) {
						layoutChecklistTitle.setMargins(0, 40, 0, 0);
					} else {
						layoutChecklistTitle.setMargins(0, 10, 0, 0);
					}
					txtMaeTit.setPadding(5, 5, 5, 5);
					txtMaeTit.setLayoutParams(layoutChecklistTitle);
					lipvs.addView(txtMaeTit, layoutChecklistTitle);
					firstipv = true;
				}
			}

			if (ipv.getReport() == 1) {
				loadIpvMaestros(ipv);
				// datosMae is read right after loadIpvMaestros(ipv), so it has to hold the masters
				// of this ipv at this point.
				if (datosMae != null && datosMae.size() > 0) {
					new LinearLayout(this).setOrientation(LinearLayout.VERTICAL);
					for (int j = 0; j < datosMae.size(); j++) {
						IpvMaestro maestro = datosMae.get(j);
						if (getShowMaestro(maestro)) {
							Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
							TextView txtType = new TextView(this);
							txtType.setText(maestro.getTitulo());
							txtType.setTextColor(Color.BLACK);
							txtType.setTypeface(typeface, Typeface.BOLD);
							txtType.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
							txtType.setPadding(10, 5, 5, 5);
							LinearLayout.LayoutParams layoutChecklistType = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							layoutChecklistType.setMargins(0, 0, 0, 0);
							txtType.setLayoutParams(layoutChecklistType);
							lipvs.addView(txtType, layoutChecklistType);

							View separator = new View(this);
							separator.setBackgroundColor(Color.BLACK);

							lipvs.addView(separator, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
						}
						// Details are loaded and drawn even when the master's header is hidden by
						// getShowMaestro.
						loadIpvMaestroDetalles(maestro);
						boolean izquierda = true;
						// Tracks whether the current row has been added to lipvs. It is reset for
						// every master, so a half-filled row never carries over into the next
						// master.
						boolean filaGuardada = false;
						LinearLayout llfilaIpv = new LinearLayout(this);
						if (datos != null && datos.size() > 0) {
							for (int k = 0; k < datos.size(); k++) {
								IpvMaestroDetalle dato = datos.get(k);
								// A detail is drawn only if it has a nonzero status or a non-empty
								// observation. Details with neither are skipped and do not take a
								// slot in the row.
								if (dato.getStatus() != 0 || !dato.getObservaciones().equalsIgnoreCase("")) {
									// two details per row: a new row starts on the left one
									if (izquierda) {
										llfilaIpv = new LinearLayout(this);
										llfilaIpv.setOrientation(LinearLayout.HORIZONTAL);
									}
									strcomentarias = strcomentarias + " " + dato.getDescripcion();
									LinearLayout llterzo = new LinearLayout(this);
									llterzo.setOrientation(LinearLayout.HORIZONTAL);

									int colorChecklist = Color.BLACK;

									Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
									TextView txtValorTitle = new TextView(this);
									txtValorTitle.setText(" - " + dato.getDescripcion());
									txtValorTitle.setTextColor(colorChecklist);
									txtValorTitle.setTypeface(typeface);
									// Detail column width is 210 on normal-size screens and 270
									// otherwise. It is scaled only when density is above 1: at
									// density 2 it becomes 420 px.
									int sLength = (layout == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? 210 : 270;
									if (density > 1) {
										sLength = (int) (sLength * density);
									}
									LinearLayout.LayoutParams layoutChecklistValor = new LinearLayout.LayoutParams(
											sLength, LayoutParams.WRAP_CONTENT);
									layoutChecklistValor.setMargins(14, 4, 0, 0);
									txtValorTitle.setLayoutParams(layoutChecklistValor);
									llterzo.addView(txtValorTitle, layoutChecklistValor);

									ImageView img1 = new ImageView(this);
									ImageView img2 = new ImageView(this);
									ImageView img3 = new ImageView(this);
									img1.setImageResource(R.drawable.detalle_green);
									// The orange icon exists only for type 0. Status 2 is
									// highlighted only for that type, so a type other than 0 with
									// status 2 shows no active icon.
									if (dato.getType() == 0) {
										img2.setImageResource(R.drawable.detalle_orange);
									}
									img3.setImageResource(R.drawable.detalle_red);
									if (dato.getStatus() == 1) {
										img1.setImageResource(R.drawable.detalle_green_active);
									} else if (dato.getStatus() == 2 && dato.getType() == 0) {
										img2.setImageResource(R.drawable.detalle_orange_active);
									} else if (dato.getStatus() == 3) {
										img3.setImageResource(R.drawable.detalle_red_active);
									}
									// Icons are 20 px, scaled the same way: 40 px at density 2.
									int iconoSize = (density > 1) ? (int) (20 * density) : 20;

									LinearLayout.LayoutParams layoutIcono = new LinearLayout.LayoutParams(iconoSize,
											iconoSize);
									layoutIcono.setMargins(4, 4, 0, 0);
									img1.setLayoutParams(layoutIcono);
									llterzo.addView(img1, layoutIcono);

									img2.setLayoutParams(layoutIcono);
									if (dato.getType() == 0) {
										llterzo.addView(img2, layoutIcono);
									}
									img3.setLayoutParams(layoutIcono);
									llterzo.addView(img3, layoutIcono);

									TextView txtObservaciones = new TextView(this);
									txtObservaciones.setText(dato.getObservaciones());
									txtObservaciones.setTextColor(Color.BLACK);
									int sizeObservacion = (layout == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? 170
											: 200;

									if (density > 1) {
										sizeObservacion = (int) (sizeObservacion * density);
									}

									LinearLayout.LayoutParams layoutChecklistObservacion = new LinearLayout.LayoutParams(
											sizeObservacion, LayoutParams.WRAP_CONTENT);
									layoutChecklistObservacion.setMargins(18, 4, 0, 0);
									txtObservaciones.setLayoutParams(layoutChecklistObservacion);
									llterzo.addView(txtObservaciones, layoutChecklistObservacion);

									llfilaIpv.addView(llterzo, new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));

									if (!izquierda) {
										filaGuardada = true;
										lipvs.addView(llfilaIpv, new LayoutParams(LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT));
									} else {
										filaGuardada = false;
									}
									izquierda = !izquierda;
								}
							}
							// An odd number of drawn details leaves the last row with only its
							// left cell, and that row is added here. If no detail qualifies,
							// filaGuardada is still false, so an empty row view is added.
							if (!filaGuardada) {
								lipvs.addView(llfilaIpv,
										new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							}
						}
					}
				}
			}

		}
		// This overrides the title visibility set before the loop. The section is shown only when
		// at least one ipv title was actually added.
		if (firstipv) {
			lipvs.setVisibility(View.VISIBLE);
			lipvsTitle.setVisibility(View.VISIBLE);
		} else {
			lipvs.setVisibility(View.GONE);
			lipvsTitle.setVisibility(View.GONE);
		}

	}

	/**
	 * Applies the brand color to the title bar, the close button and the workshop button, and
	 * enables the action icons.
	 */
	private void loadColors() {
		Theme.setImageViewEnabled(this, btnfirma, true);
		Theme.setImageViewEnabled(this, btnBill, true);
		Theme.setImageViewEnabled(this, (ImageView) findViewById(R.id.btnaceptar), true);
		Theme.setImageViewEnabled(this, btnAcceptance, true);
		TextView dialogtitle = (TextView) findViewById(R.id.tvDialogTitle);
		dialogtitle.setBackgroundColor(Theme.getBrandColor());
		ImageView close = (ImageView) findViewById(R.id.btnCloseDialog);
		close.setBackgroundColor(Theme.getBrandColor());
		RelativeLayout rlytdialogtitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
		rlytdialogtitlebar.setBackgroundColor(Theme.getBrandColor());
		btnWorkshop.setBackgroundColor(Theme.getBrandColor());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// CAR_PERMISSION_STORAGE has to match the request code used in storagePermissionCheck.
			case CAR_PERMISSION_STORAGE: {
				// The bill opens only if the first permission in the result is granted. An empty
				// result, which happens when the request is cancelled, does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showBill();
				}
			}
		}
	}

	/**
	 * From API 33 the media permissions replace the storage ones. The request is made only when
	 * every permission in the group is denied. If any one is already granted, the bill is opened
	 * straight away.
	 */
	private void storagePermissionCheck() {
		if (Build.VERSION.SDK_INT >= 33) {
			if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				String[] permission = new String[] { Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO };
				requestPermissions(permission, CAR_PERMISSION_STORAGE);
			} else {
				showBill();
			}
		} else {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				String[] permission = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };
				requestPermissions(permission, CAR_PERMISSION_STORAGE);
			} else {
				showBill();
			}
		}
	}

	private void addTracks() {
		// With no connection nothing is requested, so no callback comes and the tracks stay as
		// they are.
		if (Utils.checkInternetConnection(this)) {
			handlerGetListaWFTrack = new SyncHandlerGetListaWFTrack(this, this);
			handlerGetListaWFTrack.setIdRa(String.valueOf(delivery.getId()));
			handlerGetListaWFTrack.setSource(String.valueOf(5));
			handlerGetListaWFTrack.start();
		}
	}

	private void loadTracks(LinearLayout llrecorridos) {
		boolean bFirstTime = true;
		for (int i = 0; i < tracks.size(); i++) {
			Recorrido track = tracks.get(i);
			// num_tracks is a field and is not reset here. Numbering and the visibility check
			// therefore carry on from earlier calls.
			num_tracks++;
			// The header row is added once, before the first track. With no tracks, neither a
			// header nor any rows are added.
			if (bFirstTime) {
				LinearLayout llTitles = new LinearLayout(this);
				llTitles.setOrientation(LinearLayout.HORIZONTAL);

				TextView tvRecID = new TextView(this);
				tvRecID.setText(getResources().getString(R.string.numrecep));
				tvRecID.setTextColor(Color.BLACK);
				tvRecID.setTypeface(null, Typeface.BOLD);
				tvRecID.setGravity(Gravity.START | Gravity.BOTTOM);

				// Column weights are 0.5, 1, 1, 1, 1 and 3, out of a total of 7.5. Before margins,
				// the comment column gets 3/7.5, which is 40% of the width. Data rows use the same
				// weights so the columns line up with the header.
				LinearLayout.LayoutParams lySwitch = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
				lySwitch.setMargins(4, 4, 0, 0);
				tvRecID.setLayoutParams(lySwitch);
				llTitles.addView(tvRecID, lySwitch);

				TextView tvStartTime = new TextView(this);
				tvStartTime.setText(getResources().getString(R.string.fecha));
				tvStartTime.setTextColor(Color.BLACK);
				tvStartTime.setTypeface(null, Typeface.BOLD);
				tvStartTime.setGravity(Gravity.START | Gravity.BOTTOM);

				LinearLayout.LayoutParams lyRecorrido = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
						1.0f);
				lyRecorrido.setMargins(4, 4, 0, 0);
				tvStartTime.setLayoutParams(lyRecorrido);
				llTitles.addView(tvStartTime, lyRecorrido);

				TextView tvTimeUnits = new TextView(this);
				tvTimeUnits.setText(getResources().getString(R.string.title_time_units));
				tvTimeUnits.setTextColor(Color.BLACK);
				tvTimeUnits.setTypeface(null, Typeface.BOLD);
				tvTimeUnits.setGravity(Gravity.END | Gravity.BOTTOM);
				tvTimeUnits.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams lyRecorridoTime = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
						1.0f);
				lyRecorridoTime.setMargins(8, 4, 0, 0);
				tvTimeUnits.setLayoutParams(lyRecorridoTime);
				llTitles.addView(tvTimeUnits, lyRecorridoTime);

				TextView tvDistanceUnits = new TextView(this);
				String unidad = getResources().getString(R.string.km_rec);

				// Any unit-system value above 0 switches the header to miles.
				if (Globals.getvUnitsSystem(DeliveryPreview.this) > 0)
					unidad = getResources().getString(R.string.millas_rec);

				tvDistanceUnits.setText(unidad);
				tvDistanceUnits.setTextColor(Color.BLACK);
				tvDistanceUnits.setTypeface(null, Typeface.BOLD);
				tvDistanceUnits.setGravity(Gravity.END | Gravity.BOTTOM);

				LinearLayout.LayoutParams lyDistanceUnits = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
						1.0f);
				lyDistanceUnits.setMargins(8, 4, 0, 0);
				tvDistanceUnits.setLayoutParams(lyDistanceUnits);
				llTitles.addView(tvDistanceUnits, lyDistanceUnits);

				TextView tvName = new TextView(this);
				tvName.setText(getResources().getString(R.string.Probador));
				tvName.setTextColor(Color.BLACK);
				tvName.setTypeface(null, Typeface.BOLD);
				tvName.setGravity(Gravity.END | Gravity.BOTTOM);

				LinearLayout.LayoutParams lyName = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
				lyName.setMargins(8, 4, 0, 0);
				tvName.setLayoutParams(lyName);
				llTitles.addView(tvName, lyName);

				TextView tvComment = new TextView(this);
				tvComment.setText(getResources().getString(R.string.title_comments));
				tvComment.setTextColor(Color.BLACK);
				tvComment.setTypeface(null, Typeface.BOLD);
				tvComment.setGravity(Gravity.START | Gravity.BOTTOM);
				tvComment.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams lyComment = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3.0f);
				lyComment.setMargins(24, 4, 0, 0);
				tvComment.setLayoutParams(lyComment);
				llTitles.addView(tvComment, lyComment);

				llrecorridos.addView(llTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				bFirstTime = false;
			}

			LinearLayout llRecorridoDetail = new LinearLayout(this);
			llRecorridoDetail.setOrientation(LinearLayout.HORIZONTAL);

			TextView tvRecId = new TextView(this);
			tvRecId.setText(String.valueOf(num_tracks));
			tvRecId.setTextColor(Color.BLACK);
			tvRecId.setGravity(Gravity.START);

			LinearLayout.LayoutParams lyRecId = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f);
			lyRecId.setMargins(4, 4, 0, 0);
			tvRecId.setLayoutParams(lyRecId);
			llRecorridoDetail.addView(tvRecId, lyRecId);

			String starttime = Utils.formatDateTime(Utils.FORMAT_DATE, track.getHoraSalida());
			String onlynumbers = Utils.getDateTimeFormat(starttime, DeliveryPreview.this);

			TextView tvRecorridoStart = new TextView(this);
			tvRecorridoStart.setText(onlynumbers);
			tvRecorridoStart.setTextColor(Color.BLACK);
			tvRecorridoStart.setGravity(Gravity.START);

			LinearLayout.LayoutParams lyRecorridoStart = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					1.0f);
			lyRecorridoStart.setMargins(4, 4, 0, 0);
			tvRecorridoStart.setLayoutParams(lyRecorridoStart);
			llRecorridoDetail.addView(tvRecorridoStart, lyRecorridoStart);

			TextView tvRecorridoTime = new TextView(this);
			String datelap = getDifferenceDate(track.getHoraSalida(), track.getHoraLlegada());
			tvRecorridoTime.setText(datelap);
			tvRecorridoTime.setTextColor(Color.BLACK);
			tvRecorridoTime.setGravity(Gravity.END);

			LinearLayout.LayoutParams lyRecorridoTime = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					1.f);
			lyRecorridoTime.setMargins(8, 4, 0, 0);
			tvRecorridoTime.setLayoutParams(lyRecorridoTime);
			llRecorridoDetail.addView(tvRecorridoTime, lyRecorridoTime);

			// Distance
			String distance = Utils.formatDistance(this, track.getKmLlegada() - track.getKmSalida());

			TextView tvRecorridoDistance = new TextView(this);
			tvRecorridoDistance.setText(distance);
			tvRecorridoDistance.setTextColor(Color.BLACK);
			tvRecorridoDistance.setGravity(Gravity.END | Gravity.BOTTOM);

			LinearLayout.LayoutParams lyRecorridoDistance = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					1.0f);
			lyRecorridoDistance.setMargins(8, 4, 0, 0);
			tvRecorridoDistance.setLayoutParams(lyRecorridoDistance);
			llRecorridoDetail.addView(tvRecorridoDistance, lyRecorridoDistance);

			TextView tvName = new TextView(this);
			tvName.setText(track.getNombreProbador());
			tvName.setTextColor(Color.BLACK);
			tvName.setGravity(Gravity.END | Gravity.BOTTOM);

			LinearLayout.LayoutParams lyName = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			lyName.setMargins(8, 4, 0, 0);
			tvName.setLayoutParams(lyName);
			llRecorridoDetail.addView(tvName, lyName);

			// Inflated without a parent. The layout params are set by hand just below, before the
			// view is added to the row.
			ExpandableTextView tvRecorridoComment = (ExpandableTextView) getLayoutInflater()
					.inflate(R.layout.expandable_textview, null);
			tvRecorridoComment.setText(track.getComentarios());
			tvRecorridoComment.setGravity(Gravity.START | Gravity.BOTTOM);

			tvRecorridoComment.setCollapsed(true);

			LinearLayout.LayoutParams lyRecorridoComment = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					3.0f);
			lyRecorridoComment.setMargins(24, 4, 0, 0);
			tvRecorridoComment.setLayoutParams(lyRecorridoComment);
			llRecorridoDetail.addView(tvRecorridoComment, lyRecorridoComment);

			llrecorridos.addView(llRecorridoDetail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		}
		// The container stays visible if an earlier call counted tracks, even when this list is
		// empty.
		if (num_tracks > 0) {
			llTracksContainer.setVisibility(View.VISIBLE);
		} else {
			llTracksContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits the gap between two times into whole minutes and leftover seconds. Example: 125000 ms
	 * gives "2m 5s". Minutes are not capped at 60, so 3725000 ms gives "62m 5s". If date2 is
	 * before date1 both parts come out negative, since Java division truncates toward zero: -65000
	 * ms gives "-1m -5s".
	 */
	private String getDifferenceDate(Date date1, Date date2) {
		long diff = date2.getTime() - date1.getTime();

		long diffMinutes = diff / (60 * 1000);

		long diffSeconds = (diff - 60 * 1000 * diffMinutes) / 1000;

		return String.valueOf(diffMinutes) + "m " + String.valueOf(diffSeconds) + "s";
	}

    /**
     * The title and value are always made visible. The null-method text stays unless
     * payment_method is one of the codes 0 to 4.
     */
    private void AddPaymentMethodInfo() {

        tvPaymentMethodTitle = (TextView) findViewById(R.id.tvPaymentMethodTitle);
        tvPaymentMethod = (TextView) findViewById(R.id.tvPaymentMethod);
        tvPaymentMethodTitle.setVisibility(TextView.VISIBLE);
        tvPaymentMethod.setVisibility(TextView.VISIBLE);
        tvPaymentMethod.setText(getString(R.string.title_payment_method_null));

        if (payment_method != null) {
            switch (payment_method) {
                case 0:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_0));
                    break;
                case 1:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_1));
                    break;
                case 2:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_2));
                    break;
                case 3:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_3));
                    break;
                case 4:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_4));
                    break;
            }
        }
    }

    /**
     * True only when the vehicle-clients setting is 0, whatever the method name suggests. The
     * signature-client checks below return early on it.
     */
    private boolean hasSignatureActivity() {
        return Globals.getvVehicleClients() == 0;
    }

    private void loadClientSignatureOptionsView() {
        tvClientSignatureOptionsHeaderTitle = findViewById(R.id.tvClientSignatureOptionsHeaderTitle);
        tvClientSignatureOptionsHeader = findViewById(R.id.tvClientSignatureOptionsHeader);
        tvClientSignatureOptionsHeader.setText(R.string.title_delivery_acceptance_options);
        NoSignatureGroup = (Group) findViewById(R.id.NoSignatureGroup);
        AgreementNumberGroup = (Group) findViewById(R.id.AgreementNumberGroup);
        VehicleClientGroup = (Group) findViewById(R.id.VehicleClientGroup);
        SignatureClientDataGroup = (Group) findViewById(R.id.SignatureClientDataGroup);
        preview_reception_acceptance_options = findViewById(R.id.preview_reception_acceptance_options);
        // The signature-client options are hidden when the delivery is finalized, vehicle clients
        // are off, the role is 8, or the screen was opened with bFromTA.
        if (finalizada || hasSignatureActivity() || Globals.getvRole() == 8 || bFromTA) {
            NoSignatureGroup.setVisibility(View.GONE);
            AgreementNumberGroup.setVisibility(View.GONE);
            VehicleClientGroup.setVisibility(View.GONE);
            SignatureClientDataGroup.setVisibility(View.GONE);
            tvClientSignatureOptionsHeaderTitle.setVisibility(View.GONE);
        } else {
            // Order matters: loadSignatureClientDataView assigns the signature EditTexts and the
            // country picker, and loadVehicleClientsView and loadOwnerData write to them.
            loadNoSignatureView();
            loadSignatureClientDataView();
            loadVehicleClientsView();
        }
        // The acceptance block is decided separately. A finalized delivery hides it even if the
        // branch above did not.
        if (finalizada) {
            preview_reception_acceptance_options.setVisibility(View.GONE);
        } else {
            loadAcceptanceView();
        }
    }

    private void loadVehicleClientsView() {
        spVehicleClients = findViewById(R.id.spVehicleClients);
        btnEditVehicleClient = (ImageView) findViewById(R.id.btnEditVehicleClient);
        btnAddVehicleClient = (ImageView) findViewById(R.id.btnAddVehicleClient);
        // With vehicle clients off there is no list to pick from, so the owner's data fills the
        // signature fields.
        if (Globals.getvVehicleClients() == 0) {
            VehicleClientGroup.setVisibility(View.GONE);
            loadOwnerData();
        } else {
            VehicleClientGroup.setVisibility(View.VISIBLE);
            btnEditVehicleClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only replaces edit_client_id when the selected position is inside the
                    // list. Otherwise the id from the previous edit is reused.
                    if (clients!=null && clients.size() > 0 && clients.size() > spVehicleClients.getSelectedItemPosition()) {
                        edit_client_id = clients.get(spVehicleClients.getSelectedItemPosition()).getId();
                    }
                    openClientActivity(edit_client_id);
                }
            });
            Theme.setImageViewEnabled(this, btnEditVehicleClient, true);
            btnAddVehicleClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openClientActivity(0);
                }
            });
            Theme.setImageViewEnabled(this, btnAddVehicleClient, true);
            int position = 0;
            // With no clients yet, the fetch is started and the adapter is dropped, so the next
            // call builds a fresh one from the loaded list.
            if (clients == null || clients.size() == 0) {
                getClients();
                vehicle_client_adapter = null;
            } else {
                // An existing adapter is reused as is. The loop is then skipped, and position
                // stays 0, so the first row is selected.
                if (vehicle_client_adapter == null) {
                    vehicle_client_adapter = new VehicleClientAdapter(this);
                    vehicle_client_adapter.setNotifyOnChange(true);
                    vehicle_client_adapter.clear();

                    if (clients != null) {

                        for (int i = 0; i < clients.size(); i++) {
                            ifs.ra.obj.Client client = clients.get(i);
                            // && binds tighter than ||. A vehicle_client_id above 0 selects that
                            // client, and 0 selects the owner. If several match, the last one
                            // wins.
                            if (vehicle_client_id > 0 && client.getId() == vehicle_client_id || vehicle_client_id == 0 && client.getId() == owner_id) {
                                position = i;
                            }
                            vehicle_client_adapter.add(clients.get(i));
                        }
                    }
                }
                vehicle_client_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
                spVehicleClients.setAdapter(vehicle_client_adapter);
                // Selecting a row copies that client into the signature fields through
                // loadClientData.
                spVehicleClients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (clients != null && clients.size() > 0) {
                            loadClientData(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (Globals.getvVehicleClients() == 1 && finalizada) {
                    spVehicleClients.setSelection(position);
                    vehicle_client_adapter.notifyDataSetChanged();
                    spVehicleClients.setEnabled(false);
                    etSignatureClientDocumentNumber.setEnabled(false);
                    etSignatureClientName.setEnabled(false);
                    etSignatureClientEmail.setEnabled(false);
                    ccpSignatureClientMobile.setEnabled(false);
                    etSignatureClientMobile.setEnabled(false);
                    btnEditVehicleClient.setEnabled(false);
                    btnAddVehicleClient.setEnabled(false);
                    Theme.setImageViewEnabled(this, btnEditVehicleClient, false);
                    Theme.setImageViewEnabled(this, btnAddVehicleClient, false);
                } else {
                    spVehicleClients.setSelection(position);
                    vehicle_client_adapter.notifyDataSetChanged();
                }
            }
        }

    }

    public void getClients() {
        handlerGetVehicleClients = new SyncHandlerGetVehicleClients(this, this);
        handlerGetVehicleClients.vehicle_id = vehicle_id;
        handlerGetVehicleClients.start();
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        // Only one progress dialog is created. Repeated fetches do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.titulo6));
        }
    }

    private void loadNoSignatureView() {
        chkNoSignature = (ImageView) findViewById(R.id.chkNoSignature);
        etAgreementNumber = (EditText) findViewById(R.id.etAgreementNumber);
        // The agreement number starts hidden. changeNoSignatureViews shows it for VGF dealers once
        // signing is skipped.
        AgreementNumberGroup.setVisibility(View.GONE);
        // Only mandatory-signature modes 0 and 2 offer the no-signature checkbox.
        if (Globals.getvMandatorySignature() == 0 || Globals.getvMandatorySignature() == 2) {
            chkNoSignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bNoSignature is a Boolean and is unboxed here, so it must be set before the
                    // first click.
                    bNoSignature = !bNoSignature;
                    checkNoSignatureControl(bNoSignature);
                    // The argument is inverted: true means the signing views are shown, and false
                    // means signing is skipped.
                    changeNoSignatureViews(!bNoSignature);
                    if (bNoSignature) {
                        Utils.hideKeyboard(DeliveryPreview.this);
                    }
                }
            });
            NoSignatureGroup.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(this, chkNoSignature, true);
        } else {
            NoSignatureGroup.setVisibility(View.GONE);
        }
    }

    private void openClientActivity(long client_id) {
        // Client resolves to the activity in this package. The data class is always written as
        // ifs.ra.obj.Client.
        Intent intent = new Intent(this, Client.class);
        Bundle b = new Bundle();
        b.putLong("vehicle_id", vehicle_id);
        b.putLong("client_id", client_id);
        b.putLong("owner_id", owner_id);
        b.putLong("branch_id", company_id);
        intent.putExtras(b);
        // Request code CODE_CLIENTES identifies the result when the client screen returns.
        startActivityForResult(intent, Globals.CODE_CLIENTES);
    }

    private void loadOwnerData() {
        // A vehicle_client_id of 0 stands for the owner, matching the selection rule in
        // loadVehicleClientsView.
        vehicle_client_id = 0;
        etSignatureClientDocumentNumber.setText(sCifClient);
        etSignatureClientName.setText(sNombreClient);
        etSignatureClientEmail.setText(sMailClient);
        ccpSignatureClientMobile.setFullNumber(sMobile);
        client_signature_email = sMailClient;
        client_signature_mobile = sMobile;
    }

    public void checkNoSignatureControl(Boolean state) {
        if (state) {
            chkNoSignature.setImageResource(R.drawable.checkbox_checked);
        } else {
            chkNoSignature.setImageResource(R.drawable.checkbox);
        }
    }

    private void changeNoSignatureViews(boolean state) {
        if (CheckDealerType.Companion.IsVGF(this, delivery.getBranch_Id())) {
            AgreementNumberGroup.setVisibility(state ? View.GONE : View.VISIBLE);
        }
        if (Globals.getvVehicleClients() == 1) {
            VehicleClientGroup.setVisibility(state ? View.VISIBLE : View.GONE);
        }
        SignatureClientDataGroup.setVisibility(state ? View.VISIBLE : View.GONE);
        preview_reception_acceptance_options.setVisibility(state ? View.VISIBLE : View.GONE);
        // Code 0 toggles neither checkbox. It only recomputes acceptance_contact_method from the
        // current tags.
        checkAcceptance((short) 0);
    }

    private void loadSignatureClientDataView() {
        etSignatureClientName = (EditText) findViewById(R.id.etSignatureClientName);
        etSignatureClientDocumentNumber = (EditText) findViewById(R.id.etSignatureClientDocumentNumber);
        tvSignatureClientDocumentNumber = (TextView) findViewById(R.id.tvSignatureClientDocumentNumber);
        etSignatureClientEmail = (EditText) findViewById(R.id.etSignatureClientEmail);
        etSignatureClientMobile = (EditText) findViewById(R.id.etSignatureClientMobile);
        if (Globals.isParaguay() || Globals.isPanama()) {
            etSignatureClientMobile.setText("RUC");
        }
        etSignatureClientDocumentNumber.setSingleLine(true);
        // Document numbers are forced to upper case as they are typed.
        Utils.setFilter(etSignatureClientDocumentNumber, new InputFilter.AllCaps());
        etSignatureClientName.setSingleLine(true);
        etSignatureClientEmail.setSingleLine(true);
        etSignatureClientMobile.setSingleLine(true);
        ccpSignatureClientMobile = (CountryCodePicker) findViewById(R.id.ccpSignatureClientMobile);
        // This links the mobile field to the picker, so setFullNumber on the picker fills that
        // field.
        ccpSignatureClientMobile.registerPhoneNumberTextView(etSignatureClientMobile);
        ccpSignatureClientMobile.setDefaultCountryUsingNameCode(Globals.getvCountry());
        // This applies the default country that was just set.
        ccpSignatureClientMobile.resetToDefaultCountry();
        etSignatureClientDocumentNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-runs the validation that can enable the signature button.
                checkEnableNorButton();
            }
        });
        etSignatureClientName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkEnableNorButton();
            }
        });
        etSignatureClientEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkEnableNorButton();
            }
        });
    }

    private void checkEnableNorButton() {
        // validada is a Boolean and is unboxed here. btnfirma and validada must be set before any
        // watched field changes.
        if (checkEmail() && validada && checkSignatureClient()) {
            btnfirma.setEnabled(true);
            Theme.setImageViewEnabled(this, btnfirma, true);
        }
    }

    private boolean checkEmail() {
        // The email is only checked while signing and with vehicle clients on. An empty email
        // passes, and a non-empty invalid one turns red and fails.
        if (!bNoSignature && !hasSignatureActivity()) {
            if (!(etSignatureClientEmail.getText().toString()).equalsIgnoreCase("")
                    && !Utils.isEmailValid(etSignatureClientEmail.getText().toString())) {
                etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.red));
                return false;
            }
            etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
        return true;
    }

    private boolean checkSignatureClient() {
        if (hasSignatureActivity()) return true;
        // Modes 2 and 3 need no signature-client data.
        if (Globals.getvMandatorySignature() == 2 || Globals.getvMandatorySignature() == 3) {
            return true;
        } else {
            String sClientSignatureName = etSignatureClientName.getText().toString();
            String sAgreementNumber = etAgreementNumber.getText().toString();
            //Si se omite la firma en un concesionario VGF, el número de contrato es obligatorio
            if (bNoSignature && CheckDealerType.Companion.IsVGF(this, delivery.getBranch_Id()) && (sAgreementNumber.isEmpty())) {
                return false;
            }
            // The name must be non-empty. The email is optional but must be valid if given.
            return !sClientSignatureName.equalsIgnoreCase("") && isSignatureClientEmailValid();
        }
    }

    private boolean isSignatureClientEmailValid() {
        if (!(etSignatureClientEmail.getText().toString()).equalsIgnoreCase("")
                && !Utils.isEmailValid(etSignatureClientEmail.getText().toString())) {
            etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.red));
            return false;
        }
        etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.black));
        return true;
    }

    private void loadAcceptanceView() {
        DeliveryAcceptanceGroup = (Group) findViewById(R.id.ReceptionAcceptanceGroup);
        DeliveryAcceptanceSMSGroup = (Group) findViewById(R.id.ReceptionAcceptanceSMSGroup);
        DeliveryAcceptanceLayout = (ConstraintLayout) findViewById(R.id.ReceptionAcceptanceLayout);
        View view = findViewById(R.id.preview_reception_acceptance_options);
        chkAcceptanceSMS = (ImageView) findViewById(R.id.chkAcceptanceSMS);
        chkAcceptanceMail = (ImageView) findViewById(R.id.chkAcceptanceMail);
        // The acceptance options are shown only in modes 2 and 3, for a delivery that is not
        // finalized, role not 8, and not opened with bFromTA. The layout is hidden if present,
        // otherwise the included view.
        if (finalizada || (Globals.getvMandatorySignature() != 2 && Globals.getvMandatorySignature() != 3) || Globals.getvRole() == 8 || bFromTA) {
            if (DeliveryAcceptanceLayout != null) {
                DeliveryAcceptanceLayout.setVisibility(View.GONE);
            } else if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            chkAcceptanceSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAcceptance((short) 2);
                }
            });
            chkAcceptanceMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAcceptance((short) 1);
                }
            });
            DeliveryAcceptanceGroup.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(this, chkAcceptanceSMS, true);
            Theme.setImageViewEnabled(this, chkAcceptanceMail, true);
            // SMS acceptance is offered only when the SMS setting is not 0.
            if (Globals.getvSMS() == 0) {
                DeliveryAcceptanceSMSGroup.setVisibility(View.GONE);
            }
        }
    }

    private void checkAcceptance(short contact_method) {
        // Each checkbox keeps its state in its tag as "1" or "0". A missing tag counts as
        // unchecked.
        String sMail = "0";
        String sSMS = "0";
        if (chkAcceptanceMail.getTag() != null) {
            sMail = chkAcceptanceMail.getTag().toString();
        }
        if (chkAcceptanceSMS.getTag() != null) {
            sSMS = chkAcceptanceSMS.getTag().toString();
        }
        if (contact_method == 1) {
            if (sMail.equals("0")) {
                sMail = "1";
                chkAcceptanceMail.setImageResource(R.drawable.checkbox_checked);
                chkAcceptanceMail.setTag("1");
            } else {
                sMail = "0";
                chkAcceptanceMail.setImageResource(R.drawable.checkbox);
                chkAcceptanceMail.setTag("0");
            }
        } else if (contact_method == 2) {
            if (sSMS.equals("0")) {
                sSMS = "1";
                chkAcceptanceSMS.setImageResource(R.drawable.checkbox_checked);
                chkAcceptanceSMS.setTag("1");
            } else {
                sSMS = "0";
                chkAcceptanceSMS.setImageResource(R.drawable.checkbox);
                chkAcceptanceSMS.setTag("0");
            }
        }
        //SMS +  mail
        if (sSMS.equals("1") && sMail.equals("1")) {
            acceptance_contact_method = 3;
            //SMS
        } else if (sSMS.equals("1")) {
            acceptance_contact_method = 2;
            //mail
        } else if (sMail.equals("1")) {
            acceptance_contact_method = 1;
            //Ninguno
        } else {
            acceptance_contact_method = 0;
        }
    }

    private void loadClientData(int position) {
        if (clients != null && position < clients.size()) {

            ifs.ra.obj.Client client = clients.get(position);
            // Read-only clients lock the signature fields, and the others unlock them.
            if (client.getReadOnly() == 1) {
                setSignatureCliendFields(false);
            } else {
                setSignatureCliendFields(true);
            }

            if (client != null) {
                vehicle_client_id = client.getId();
                etSignatureClientDocumentNumber.setText(client.getVat_number());
                // For GB the name omits the second last name, and the document number fields are
                // hidden.
                if (Globals.isGb()){
                    String sSignatureClient = client.getFirstname() + " " + client.getLastname();
                    etSignatureClientName.setText(sSignatureClient);
                    tvSignatureClientDocumentNumber.setVisibility(View.GONE);
                    etSignatureClientDocumentNumber.setVisibility(View.GONE);
                }else {
                    String sSignatureClient = client.getFirstname() + " " + client.getLastname() + " " + client.getSecondlastname();
                    etSignatureClientName.setText(sSignatureClient);
                    tvSignatureClientDocumentNumber.setVisibility(View.VISIBLE);
                    etSignatureClientDocumentNumber.setVisibility(View.VISIBLE);
                }
                etSignatureClientEmail.setText(client.getMail());
                ccpSignatureClientMobile.setFullNumber(client.getMobile());
                client_signature_email = client.getMail();
                client_signature_mobile = client.getMobile();
                client_signature_document = client.getVat_number();
                client_type = client.type;
                // Choosing a client marks the legal text to be regenerated.
                bRegenerateLegaltext = true;
            }
        }
    }

    private void setSignatureCliendFields(boolean state) {

        etSignatureClientName.setEnabled(state);
        etSignatureClientDocumentNumber.setEnabled(state);
        ccpSignatureClientMobile.setEnabled(state);
        etSignatureClientMobile.setEnabled(state);
        etSignatureClientEmail.setEnabled(state);

    }



    /**
     * Funcion para guardar los datos de firma del cliente introducidos en el formulario
     **/
    private void saveClientSignatureOptions() {

        // Views are looked up lazily, so this can run before they are cached.
        if (etSignatureClientEmail == null)
            etSignatureClientEmail = findViewById(R.id.etSignatureClientEmail);

        if (etSignatureClientDocumentNumber == null)
            etSignatureClientDocumentNumber = findViewById(R.id.etSignatureClientDocumentNumber);

        if (etSignatureClientName == null)
            etSignatureClientName = findViewById(R.id.etSignatureClientName);

        if (etSignatureClientMobile == null)
            etSignatureClientMobile = findViewById(R.id.etSignatureClientMobile);

        // Empty fields never overwrite a value already stored. Clearing a field keeps the previous
        // email, document or name.
        if (!etSignatureClientEmail.getText().toString().equals(""))
            client_signature_email = etSignatureClientEmail.getText().toString();
        if (!etSignatureClientDocumentNumber.getText().toString().equals(""))
            client_signature_document = etSignatureClientDocumentNumber.getText().toString();
        if (!etSignatureClientName.getText().toString().equals("")) {
            client_signature_name = etSignatureClientName.getText().toString();
        }
        if (ccpSignatureClientMobile != null && !ccpSignatureClientMobile.getFullNumberWithPlus().equals(""))
            client_signature_mobile = ccpSignatureClientMobile.getFullNumberWithPlus();

        // Unlike the fields above, the agreement number is overwritten even when empty.
        if (etAgreementNumber != null)
            agreement_number = etAgreementNumber.getText().toString();

        // Falls back to 0 when there is no client list, vehicle clients are off, or the selected
        // position is not below the list size. spVehicleClients must be set whenever clients is
        // non-null and the setting is 1.
        if (clients != null && Globals.getvVehicleClients() == 1 && clients.size() > 0 && clients.size() > spVehicleClients.getSelectedItemPosition())
            vehicle_client_id = clients.get(spVehicleClients.getSelectedItemPosition()).getId();
        else
            vehicle_client_id = 0;
    }


    private void showSignature() {
        // The checks run in priority order: an existing signature activity always wins over the
        // Renreria setting, and the plain signature screen is the fallback. Results come back under
        // request code CODE_FIRMA.
        if (hasSignatureActivity()) {
            showOldSignature();
        } else if (Globals.getvRenreriaSignature() == 1) {
            Intent intent;
            intent = new Intent(this, DeliveryRenreriaSignature.class);
            Bundle extras = new Bundle();
            // With vehicle clients enabled, the name comes from the signature form, so
            // client_signature_name must be non-null before trim().
            if (Globals.getvVehicleClients() == 0)
                extras.putString("client_name", sNombreClient.trim());
            else
                extras.putString("client_name", client_signature_name.trim());
            extras.putString("client_mail", sMailClient);
            extras.putString("client_dni", sCifClient);
            extras.putString("textolegal", sTextoLegal);
            extras.putParcelable("print_config", printConfig);
            extras.putParcelable("car_mail_config", carMailConfig);
            // client_id carries owner_id, not vehicle_client_id.
            extras.putLong("client_id", owner_id);
            extras.putLong("vehicle_id", vehicle_id);
            extras.putLong("owner_id", owner_id);
            extras.putBoolean("no_signature", bNoSignature);
            extras.putInt("acceptance_contact_method", acceptance_contact_method);

            intent.putExtras(extras);
            startActivityForResult(intent, Globals.CODE_FIRMA);
        } else {

            Intent intent = new Intent(this, DeliverySignature.class);

            Bundle extras = new Bundle();
            extras.putString("MAIL", sMailClient);
            extras.putString("DNI", sCifClient);
            extras.putString("NOM", sNombreClient);
            extras.putString("textolegal", sTextoLegal);
            extras.putParcelable("print_config", printConfig);
            extras.putParcelable("car_mail_config", carMailConfig);
            extras.putLong("client_id", owner_id);
            extras.putLong("vehicle_id", vehicle_id);
            extras.putLong("owner_id", owner_id);
            extras.putBoolean("no_signature", bNoSignature);
            extras.putInt("acceptance_contact_method", acceptance_contact_method);

            intent.putExtras(extras);
            startActivityForResult(intent, Globals.CODE_FIRMA);
        }
    }

    /**
     * The results come back under request code CODE_OLD_FIRMA, not CODE_FIRMA, so the result
     * handler can tell this flow apart. Both branches need non-null client_type and delivery,
     * because putShort unboxes client_type.
     */
    private void showOldSignature() {

        if (Globals.getvRenreriaSignature() == 1) {
            Intent intent;
            intent = new Intent(this, DeliveryRenreriaSignatureNoClients.class);
            Bundle extras = new Bundle();
            extras.putString("MAIL", sMailClient);
            extras.putString("DNI", sCifClient);
            // Only the Renreria variant sends sNombreClient_f. The non-Renreria variant sends
            // sNombreClient.
            extras.putString("NOM", sNombreClient_f);
            extras.putString("textolegal", sTextoLegal);
            extras.putParcelable("print_config", printConfig);
            extras.putParcelable("car_mail_config", carMailConfig);

            extras.putLong("vehicle_id", vehicle_id);
            extras.putLong("owner_id", owner_id);
            extras.putString("client_mobile", client_signature_mobile);

            // This is sent as a short here but as an int from showSignature. The receiving screen
            // must read it with the matching getter.
            extras.putShort("acceptance_contact_method", acceptance_contact_method);

            extras.putShort("client_type", client_type);
            extras.putInt("read_only_client", read_only_client);
            extras.putLong("branch_id", delivery.getBranch_Id());

            intent.putExtras(extras);
            startActivityForResult(intent, Globals.CODE_OLD_FIRMA);
        } else {

            Intent intent = new Intent(this, DeliverySignatureNoClients.class);

            Bundle extras = new Bundle();
            extras.putString("MAIL", sMailClient);
            extras.putString("DNI", sCifClient);
            extras.putString("NOM", sNombreClient);
            extras.putString("textolegal", sTextoLegal);
            extras.putParcelable("print_config", printConfig);
            extras.putParcelable("car_mail_config", carMailConfig);
            extras.putLong("vehicle_id", vehicle_id);
            extras.putLong("owner_id", owner_id);
            extras.putString("client_mobile", client_signature_mobile);

            extras.putShort("acceptance_contact_method", acceptance_contact_method);

            extras.putShort("client_type", client_type);
            extras.putInt("read_only_client", read_only_client);
            extras.putLong("branch_id", delivery.getBranch_Id());

            intent.putExtras(extras);
            startActivityForResult(intent, Globals.CODE_OLD_FIRMA);
        }
    }

    /**
     * Funcion para detectar si una entrega requiere de firma del cliente
     **/
    private boolean isAcceptancePending()
    {
        // All four must hold: status below 2, a non-empty code (code must be non-null), a contact
        // method above 0, and mandatory signature level 2 or higher.
        return delivery.getStatus() < 2 && !code.isEmpty() && acceptance_contact_method > 0 && Globals.getvMandatorySignature()>=2;
    }


    /**Funcion para comprobar que los datos porporcionados para enviar la aceptacion sean validos**/
    private boolean checkAcceptanceData()
    {
        // The method values are 1 for email, 2 for mobile and 3 for both. Returns true whenever
        // this check does not apply.
        if (Globals.getvMandatorySignature()>=2 && !hasSignatureActivity() && acceptance_contact_method != 0)
        {
            int status_error=0;

            // Email is checked first, so with method 3 and both fields missing only the email
            // error is shown.
            if ((acceptance_contact_method == 3 || acceptance_contact_method == 1) && etSignatureClientEmail.getText().toString().isEmpty())
                status_error = 1; //Email
            else if ((acceptance_contact_method == 3 || acceptance_contact_method == 2) && (ccpSignatureClientMobile.getFullNumberWithPlus().isEmpty() || !ccpSignatureClientMobile.isValid()))
                status_error = 2; //Movil

            if (status_error>0)
                return showAcceptanceDataError(status_error);

        }
        return true;
    }

    /** Error de datos mal proporcionados para realizar el envio al cliente **/
    private boolean showAcceptanceDataError(int error_type) {
        // Any type other than 2 shows the mail message.
        String dialog_text = getString(R.string.title_invalid_acceptance_mail);
        if (error_type == 2)
            dialog_text = getString(R.string.title_invalid_acceptance_mobile);

        Utils.showMessage(dialog_text, "OK", this);
        // Always false, so the caller can return this result directly.
        return false;
    }
}
