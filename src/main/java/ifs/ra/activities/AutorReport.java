/*
 * Shows a preview of a vehicle reception report, filled from the launching intent's extras with
 * the company header, customer, vehicle, faults, comments and delivery date, and then extended by
 * background sync results. getData runs once from onCreate. It fills the static sections and
 * starts two SyncHandlers, one for the selected offers and one for the legal texts, with this
 * class as their delegate. syncDone matches each finished handler by reference: offers are drawn
 * by loadOfertas and summed into shared price fields that loadTotals then reads, and legal texts
 * are stored and, for finished receptions, drawn by loadTextosLegals. The signature button goes
 * through an optional legal-text screen to a signature screen. A successful signature returns
 * RESULT_OK with the signer's data and finishes, while close or back returns RESULT_CANCELED with
 * the delivery date and sNOR.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.common.CustomHtmlTagHandler;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.OpcionTextoLegal;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetNor;
import ifs.ra.sync.SyncHandlerGetSelectedOfertes;
import ifs.ra.sync.SyncHandlerGetTextoLegal;
import ifs.ra.sync.SyncHandlerUpdateTextosLegales;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Receives background results through the SyncHandlerDelegate callbacks syncDone and
 * catchHandlerMessage, which compare the handler they get against the handler fields below.
 */
public class AutorReport extends BaseActivity implements SyncHandlerDelegate
{
	
	/**
	 * Progress dialog shown by loading() while the first syncs run. syncDone dismisses it and sets
	 * it to null unless the activity is finishing.
	 */
	private Dialog progressDialog;	
	
	/////	Controls	////	
	private LinearLayout	llHorizontalAverias;
	/**
	 * Bottom bar, hidden when the reception is finalizada.
	 */
	private RelativeLayout	llBottom;
	
	private TextView 	tvMarcaNombre;
	private TextView	tvMarcaInfo;
	private TextView tvRecepcionActivaTitle;
	private TextView tvRecepcionActiva;
	
	private TextView 	tvLabelNor;
	private TextView	tvNor;
	
	private TextView	tvClienteTipo;
	private TextView	tvClienteTipoTitle;
	private TextView	tvClienteNombre;
	private TextView	tvClientePoblacion;
	private TextView	tvClienteTel;
	private TextView	tvClienteTelTitle;
	private TextView	tvClienteDireccion;
	private TextView	tvClienteCPostal;	
	private TextView	tvClienteEmail;
	private TextView	tvClienteEmailTitle;
	private TextView	tvVehiculoMatricula;
	private TextView	tvVehiculoMarca;
	private TextView	tvVehiculoModelo;
	private TextView	tvVehiculoModTaller;
	private TextView	tvVehiculoColor;
	private TextView	tvVehiculoKms;
	private TextView	tvVehiculoBastidor;
	private TextView	tvVehiculoNivelComb;	
	private TextView	tvFecha;
	/**
	 * The three delivery fields are EditTexts used as tap targets that open FechaEntrega. They are
	 * disabled when date editing is locked.
	 */
	private EditText	tvFechaEntrega;
	private EditText  tvHoraEntrega;
	private EditText	tvFechaHoraEntrega;
	private TextView tvIVALabel;
	
	private TextView	tvFechaTitle;
	private TextView	tvFechaEntregaTitle;
	private TextView	tvFechaEntregaFinalizada;
	private TextView	tvFechaEntregaFinalizadaTitle;
	
	private TextView	tvClienteNombreTitle;
	private TextView	tvClientePoblacionTitle;
	private TextView	tvClienteDireccionTitle;
	private TextView	tvClienteCPostalTitle;	
	
	private TextView	tvVehiculoMatriculaTitle;
	private TextView	tvVehiculoMarcaTitle;
	private TextView	tvVehiculoModeloTitle;
	private TextView	tvVehiculoModTallerTitle;
	private TextView	tvVehiculoColorTitle;
	private TextView	tvVehiculoKmsTitle;
	private TextView	tvVehiculoNivelCombTitle;
	private TextView	tvVehiculoBastidorTitle;
	
	private TextView	tvFirmaTitle;
	private TextView	tvFechaSello;	
	
	private TextView	tvClienteFirmaNameTitle;
	private TextView	tvClienteFirmaName;
	private TextView	tvClienteFirmaIdTitle;
	private TextView	tvClienteFirmaId;
	
	private TextView	tvVehiculoCodigoMotorTitle;
	private TextView	tvVehiculoCodigoMotor;
	private TextView	tvVehiculoFechaMatriculacionTitle;
	private TextView	tvVehiculoFechaMatriculacion;
	
	/**
	 * lAveries receives the fault rows. Its container is shown only when at least one fault
	 * carries data.
	 */
	private LinearLayout lAveries;
	private LinearLayout lAveriesContainer;
	/**
	 * lofertasTitle is shown only when there is at least one offer. lofertas receives the header
	 * row, one row per offer and the total row.
	 */
	private LinearLayout lofertasTitle;
	private LinearLayout lofertas;
	
	private LinearLayout llfirmesContainer;
	
	private TextView tvSubTotalLabel;
	private TextView tvSubTotal;
	private TextView tvTotalLabel;
	
	private TextView tvTotal;
	private TextView tvTotalIVA;
	
	private TextView tvTotalSinIVALabel;
	private TextView tvTotalSinIVA;

	private TextView tvTotalOfertasLabel;
	private TextView tvTotalOfertas;
	
	/**
	 * Totals block, made visible by loadTotals only when num_ofertas is above zero.
	 */
	private LinearLayout lpresupuesto;
	
	private ScrollView 	svMain;
	private ImageView 	btnfirma;
	private ImageView 	ivFirmaCliente;
	private ImageView 	ivEmpresaLogo;
	private ImageView 	ivMarcaLogo;
	
	/**
	 * Rebuilt from the selected-offers handler each time that sync succeeds. The discount flag and
	 * the price sums are recomputed at the same time.
	 */
	private ArrayList<Oferta> 			ofertes = new ArrayList<Oferta>();
	/**
	 * Fault list taken from the "averias" extra and laid out two per row by loadAverias.
	 */
	private ArrayList<Averia> 			averias = new ArrayList<Averia>();
	private ArrayList<MotivoRechazo> 			motivos = new ArrayList<MotivoRechazo>();
	private ArrayList<AveriaTipo> 			tipos_averia = new ArrayList<AveriaTipo>();
	/**
	 * Filled by the legal-text sync, may be replaced by the list the TextoLegal screen returns,
	 * and is then sent back through handlerUpdateTextosLegales. While it is non-empty, the
	 * signature button goes through TextoLegal first.
	 */
	private ArrayList<ifs.ra.obj.TextoLegal> textoslegales = new ArrayList<ifs.ra.obj.TextoLegal>();
	
	/**
	 * Handler fields are matched by reference in syncDone and catchHandlerMessage and set to null
	 * once their handler has reported, so a finished handler no longer matches.
	 */
	private SyncHandlerGetSelectedOfertes handlerGetSelectedOfertes = null;
	private SyncHandlerGetNor handlerGetNor = null;
	private SyncHandlerGetTextoLegal 			handlerGetTextoLegal = null;
	private SyncHandlerUpdateTextosLegales 	handlerUpdateTextosLegales = null;

	private long			vBD_ID_RA_FOTOS = 0;
	/**
	 * Reception id from the extras. It is parsed with Long.valueOf for the legal-text handlers, so
	 * it must be a decimal number string or a NumberFormatException is thrown.
	 */
	private String 	ID_RA_RECEPCION = "";

	private float			density = 1;
	/**
	 * Sum of getImporteFinal over the drawn offers. syncDone resets it to zero before each redraw,
	 * loadTotals reads it, and it is passed to TextoLegal and to the legal-text update.
	 */
	private Double	preu_final = 0.0;
	/**
	 * Holds the same running sum as preu_final. It is used for the offers total row and the offers
	 * line of the totals block.
	 */
	private Double	preu_final_ofertes = 0.0;	
	/**
	 * Count of offer rows drawn. Any value above zero makes the offers title and totals visible.
	 */
	private int		num_ofertas = 0;
	
	/**
	 * Delivery date string as received, not reformatted. It is passed to FechaEntrega, replaced by
	 * its result, and returned in both result bundles.
	 */
	private String	sFechaEntrega;
	/**
	 * Either a time alone or a full date-time containing "/". closeReport and the signature result
	 * prefix sFechaEntrega to it only in the first case.
	 */
	private String		sHoraEntrega = "";
	/**
	 * Value from the "NOR" extra, shown in tvNor and returned to the caller. When it is non-empty,
	 * it can lock date editing in getData.
	 */
	private String	sNOR = "";
	private String	sTextoLegal = "";
	
	private Boolean	bErrorDesperfectos = false;
	
	private String	sCifClient = "";
	private String	sNombreClient = "";
	private String	sMailClient = "";
	
	/**
	 * Comes from the "validada" extra and is the only thing that enables btnfirma for receptions
	 * that are not finalizada.
	 */
	private Boolean	validada = false;
	
	private int layout = 0;
	
	private String 	sComentarios;
	
	/**
	 * When true, getData hides the signature controls and shows the finished delivery date.
	 * syncDone also draws the signed legal texts.
	 */
	private Boolean	finalizada = false;
	
	/**
	 * Picks the logo: the brand image when true, the company image otherwise.
	 */
	private Boolean	oficial = false;
	
	/**
	 * Together with a non-empty sNOR and a DMS setting above zero, a value of 0 disables the
	 * delivery date fields.
	 */
	private int	schedule_nor = 0;
	
	private boolean				bOfertasLoaded = false;
	
	private float aspectRatio = 2;
	
	private float screenWidth = 0;
	
	private int				fleet = 0;
	
	/**
	 * Set in syncDone when any selected offer has a discount above zero. loadOfertas then adds a
	 * discount column to both the header and each row, so the columns stay aligned.
	 */
	private boolean showOfertasDiscount = false;
	
	private Boolean bGetNorShown = false;
	
	/**
	 * Sent back to the caller in both the cancel bundle and the signature bundle.
	 */
	private int workshop_id = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
    	// The window feature must be requested before setContentView, or Android throws. The flags
    	// hide the status bar.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);   		       	
    	getWindow().setFlags(
    	        WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    	        WindowManager.LayoutParams.FLAG_FULLSCREEN);    	
        
    	// These screen measurements are kept and carried through onSaveInstanceState.
    	aspectRatio = Utils.getScreenAspectRatio(this);
    	screenWidth = Utils.getScreenWidth(this);
        
        setContentView(R.layout.layout_autor_report);
        // Makes the activity window fill the screen in both directions.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        //Instance controls        
        svMain = (ScrollView)findViewById(R.id.svMain);
        ivEmpresaLogo = (ImageView)findViewById(R.id.ivEmpresaLogo);  
        ivMarcaLogo = (ImageView)findViewById(R.id.ivMarcaLogo);  
        tvMarcaNombre = (TextView)findViewById(R.id.tvMarcaNombre);
        tvMarcaInfo = (TextView)findViewById(R.id.tvMarcaInfo);
        
        tvRecepcionActivaTitle
        	= (TextView)findViewById(R.id.tvRecepcionActivaTitle);
        tvRecepcionActiva
    		= (TextView)findViewById(R.id.tvRecepcionActiva);  
        
        tvLabelNor = (TextView)findViewById(R.id.tvLabelNor);
        tvNor = (TextView)findViewById(R.id.tvNor);
        
        tvClienteTipoTitle	= (TextView)findViewById(R.id.tvClienteTipoTitle);
        tvClienteTipo		= (TextView)findViewById(R.id.tvClienteTipo);
        tvClienteNombre		= (TextView)findViewById(R.id.tvClienteNombre);
        tvClientePoblacion	= (TextView)findViewById(R.id.tvClientePoblacion);
        tvClienteTel		= (TextView)findViewById(R.id.tvClienteTel);
		tvClienteDireccion	= (TextView)findViewById(R.id.tvClienteDireccion);
		tvClienteCPostal	= (TextView)findViewById(R.id.tvClienteCPostal);
		tvClienteEmail		= (TextView)findViewById(R.id.tvClienteEmail);
		tvVehiculoMatricula	= (TextView)findViewById(R.id.tvVehiculoMatricula);
		tvVehiculoMarca		= (TextView)findViewById(R.id.tvVehiculoMarca);
        tvVehiculoModelo	= (TextView)findViewById(R.id.tvVehiculoModelo);
        tvVehiculoModTaller	= (TextView)findViewById(R.id.tvVehiculoModTaller);
        tvVehiculoColor		= (TextView)findViewById(R.id.tvVehiculoColor);
        tvVehiculoKms		= (TextView)findViewById(R.id.tvVehiculoKms);
        tvVehiculoBastidor  = (TextView)findViewById(R.id.tvVehiculoBastidor);
        tvVehiculoNivelComb	= (TextView)findViewById(R.id.tvVehiculoNivelComb);
        tvFechaTitle 		= (TextView)findViewById(R.id.tvFechaTitle);
        tvFechaEntregaTitle 	= (TextView)findViewById(R.id.tvFechaEntregaTitle);
        tvFecha				= (TextView)findViewById(R.id.tvFecha);
        
        tvFechaHoraEntrega			= (EditText)findViewById(R.id.tvFechaHoraEntrega);
        tvFechaEntrega			= (EditText)findViewById(R.id.tvFechaEntrega);
        tvHoraEntrega			= (EditText)findViewById(R.id.tvHoraEntrega);
        
        tvClienteNombreTitle = (TextView)findViewById(R.id.tvClienteNombreTitle);	
        tvClientePoblacionTitle = (TextView)findViewById(R.id.tvClientePoblacionTitle);	
        tvClienteTelTitle = (TextView)findViewById(R.id.tvClienteTelTitle); 
        tvClienteDireccionTitle = (TextView)findViewById(R.id.tvClienteDireccionTitle);
        tvClienteCPostalTitle = (TextView)findViewById(R.id.tvClienteCPostalTitle);   
        tvClienteEmailTitle = (TextView)findViewById(R.id.tvClienteEmailTitle);	
        
        tvVehiculoMatriculaTitle = (TextView)findViewById(R.id.tvVehiculoMatriculaTitle);
        tvVehiculoMarcaTitle = (TextView)findViewById(R.id.tvVehiculoMarcaTitle);
        tvVehiculoModeloTitle = (TextView)findViewById(R.id.tvVehiculoModeloTitle);
        tvVehiculoBastidorTitle = (TextView)findViewById(R.id.tvVehiculoBastidorTitle);
        tvVehiculoColorTitle = (TextView)findViewById(R.id.tvVehiculoColorTitle);
        tvVehiculoModTallerTitle = (TextView)findViewById(R.id.tvVehiculoModTallerTitle);
        tvVehiculoNivelCombTitle = (TextView)findViewById(R.id.tvVehiculoNivelCombTitle);
        
        lofertasTitle = (LinearLayout)findViewById(R.id.lofertasTitle);
        lofertas = (LinearLayout)findViewById(R.id.lofertas);
        tvVehiculoKmsTitle = (TextView)findViewById(R.id.tvVehiculoKmsTitle);
        
        ImageView btnaceptar = 
        		(ImageView)findViewById(R.id.btnaceptar);
        
        ivFirmaCliente = 
        		(ImageView)findViewById(R.id.ivFirmaCliente);
        
        ImageView btnCloseDialog = 
        		(ImageView)findViewById(R.id.btnCloseDialog);
        
        tvClienteFirmaNameTitle = (TextView)findViewById(R.id.tvClienteFirmaNameTitle);
        tvClienteFirmaName = (TextView)findViewById(R.id.tvClienteFirmaName);
        tvClienteFirmaIdTitle = (TextView)findViewById(R.id.tvClienteFirmaIdTitle);
        tvClienteFirmaId = (TextView)findViewById(R.id.tvClienteFirmaId);  
        
        tvVehiculoCodigoMotorTitle = (TextView)findViewById(R.id.tvVehiculoCodigoMotorTitle);	
        tvVehiculoCodigoMotor = (TextView)findViewById(R.id.tvVehiculoCodigoMotor);
        tvVehiculoFechaMatriculacionTitle = (TextView)findViewById(R.id.tvVehiculoFechaMatriculacionTitle);
        tvVehiculoFechaMatriculacion = (TextView)findViewById(R.id.tvVehiculoFechaMatriculacion);
        
        tvFirmaTitle = (TextView)findViewById(R.id.tvFirmaTitle);
        tvFechaSello = (TextView)findViewById(R.id.tvFechaSello);
        
        llfirmesContainer = (LinearLayout)findViewById(R.id.llfirmesContainer);
        
        tvTotalSinIVALabel = (TextView)findViewById(R.id.tvTotalSinIVALabel);
        tvTotalSinIVA = (TextView)findViewById(R.id.tvTotalSinIVA);
    		
        tvTotalOfertasLabel = (TextView)findViewById(R.id.tvTotalOfertasLabel);
        tvTotalOfertas = (TextView)findViewById(R.id.tvTotalOfertas);
        
        tvIVALabel = (TextView)findViewById(R.id.tvIVALabel);
        	
        tvTotalIVA = (TextView)findViewById(R.id.tvTotalIVA);
        
        tvTotalLabel = (TextView)findViewById(R.id.tvTotalLabel);
        tvTotal = (TextView)findViewById(R.id.tvTotal);
        
        lpresupuesto = (LinearLayout)findViewById(R.id.lpresupuesto);
        
        TextView tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
        // Sets the header title for the preview dialog.
        tvDialogTitle.setText(getResources().getString(R.string.title_preview));
        
        tvFechaEntregaFinalizadaTitle = (TextView)findViewById(R.id.tvFechaEntregaFinalizadaTitle); 
        tvFechaEntregaFinalizada = (TextView)findViewById(R.id.tvFechaEntregaFinalizada);
        
        llBottom = (RelativeLayout)findViewById(R.id.llBottom);
        
        // "RUC" set here gets ":" appended in getData, so the label reads "RUC:".
        if (Globals.isParaguay() || Globals.isPanama())
        {
        	//Company
        	tvClienteFirmaIdTitle.setText("RUC");
        }
        
        // Runs before getData, which reads the host, validation key, IVA rate, units system and
        // DMS setting from Globals.
        Globals.init(this);
        
        density = Utils.getDisplayDensity(this);
                
        // The ScrollView's tag comes from the inflated layout resource. When it equals "sw600dp",
        // layout is set to 2.
        if (svMain.getTag().toString().equals("sw600dp"))
        {
        	//Tablet 7"
        	layout = 2;
        }
            
        btnfirma = (ImageView)findViewById(R.id.btnfirma);
        
        // Starts the signature flow. Both branches end in Firma, either directly or after
        // TextoLegal returns.
        btnfirma.setOnClickListener(new View.OnClickListener() 
        {
	        public void onClick(View v) 
	        {	 
	    		// Until the legal-text sync has reported, textoslegales is empty, so a tap before
	    		// then goes straight to Firma.
	    		if (textoslegales.size() > 0)
	    		{
	    			Intent intent = new Intent(AutorReport.this, TextoLegal.class);
		        	
		        	// Sends the current legal texts and the offers' final price to TextoLegal. Its
		        	// result is handled under LAUNCH_TEXTO_LEGAL_ACTIVITY.
		        	intent.putExtra("textoslegales",textoslegales);
		        	intent.putExtra("preu_final",preu_final);
		        	
		        	startActivityForResult(intent, LAUNCH_TEXTO_LEGAL_ACTIVITY);
	    		}
	    		else
	    		{
	    			Intent intent = new Intent(AutorReport.this, Firma.class);
		        	
		    		Bundle b = new Bundle();

		    		// Firma receives the customer's mail, id, full name and the legal text under
		    		// these keys. The same bundle is built again after TextoLegal returns.
		    		b.putString("MAIL", sMailClient);
		    		b.putString("DNI",sCifClient);
		    		b.putString("NOM",sNombreClient);
		    		b.putString("textolegal",sTextoLegal);
		    		
		    		intent.putExtras(b);
		    		
		    		startActivityForResult(intent, LAUNCH_FIRMA_ACTIVITY);
	    		}
	         
	        }//public void onClick(View v)
        });//btnfirma.setOnClickListener(new View.OnClickListener() 
		Theme.setImageViewEnabled(this, btnfirma, true);
        
        // Closing goes through closeReport, the same path as the back button, so the caller always
        // gets the delivery date and sNOR back.
        btnCloseDialog.setOnClickListener(new View.OnClickListener() 
        {
	        public void onClick(View v) 
	        {
	        	closeReport();
	         
	        }//public void onClick(View v)
        });//btnCloseDialog.setOnClickListener(new View.OnClickListener()  
        
        // Tints the title bar, close button and separator line with the brand color.
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        
        View viewline = findViewById(R.id.hl); 
        viewline.setBackgroundColor(Theme.getBrandColor());
        
        ImageView btnlogo = (ImageView)findViewById(R.id.btnlogo);     
        
        // Called last because it writes to every control looked up above.
        getData();         
        
    }////public void onCreate(Bundle savedInstanceState) 
    
////////////	
    
    private void getData()
    {    	    
    	// The activity must be started with extras. getExtras returns null otherwise, and the
    	// following reads would throw.
    	Bundle extras = getIntent().getExtras(); 
    	averias = 
         		(ArrayList<Averia>)extras.getSerializable("averias");
    	//Observaciones
    	sComentarios = extras.getString("Observaciones");
    	if (getIntent().hasExtra("source"))
		{
    		int source = extras.getInt("source");    		
		}
    	
    	// *** Motivos ***
    	Serializable serializable = extras.getSerializable("motivos");
        // The instanceof check leaves the empty list in place when the extra is missing or has
        // another type.
        if ((serializable instanceof ArrayList<?>))
        {
        	motivos = (ArrayList<MotivoRechazo>) serializable;                                
        }
        
    	// *** Tipos averia ***
        serializable = extras.getSerializable("tipos_averia");
        if ((serializable instanceof ArrayList<?>))
        {
        	tipos_averia = (ArrayList<AveriaTipo>) serializable;
        }
    	
    	sCifClient = extras.getString("ClientCif");
    	
    	// The company header is built from the extras: the name here and six lines of details
    	// below.
    	tvMarcaNombre.setText(extras.getString("Empresa"));
    	
    	// Seven values go into six lines. The postal code and the town share one line, separated
    	// by a space.
    	String sMarcaInfo = String.format(
    			"%s\n" +
    			"%s\n" +
    			"%s %s\n" +
    			"%s\n" +
    			"%s\n" +
    			"%s"
				,extras.getString("CifEmpresa")
				,extras.getString("DireccioEmpresa")    			
				,extras.getString("CPEmpresa")
				,extras.getString("PoblacioEmpresa")
				,extras.getString("ProvinciaEmpresa")
				,extras.getString("TelefonEmpresa")
				,extras.getString("WebEmpresa")
				); 
    	    	
    	tvMarcaInfo.setText(sMarcaInfo);
    	
    	String sImageFileName = "";
    	
    	// Brand logo URL by IdMarca, requested 200 wide with importador fixed at 0. It is
    	// overridden below when the reception is not oficial.
    	sImageFileName = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=brand&id=%d&width=%d&validation_key=%s&importador=%d"
    			,extras.getLong("IdMarca")
    			,200
    			,Globals.getvValidation_key()
    			,0
    			);
    	
		oficial = extras.getBoolean("oficial");    	
		// Non-official receptions show the company image, looked up by the IDEMPRESA string, in
		// place of the brand image.
		if (!oficial)
		{
			sImageFileName = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s"
	    			,extras.getString("IDEMPRESA")
	    			,200
	    			,Globals.getvValidation_key()
	    			);
		}
		
    	// Picasso loads the image asynchronously into ivEmpresaLogo, fitting it inside 200 by 100
    	// without cropping. The second logo view is hidden.
    	Picasso.with(this)
        .load(Utils.getImageUrlEncode(sImageFileName))
        .resize(200, 100)
        .centerInside()
        .into(ivEmpresaLogo);    
    	ivMarcaLogo.setVisibility(View.GONE);
    	
    	// Appends a colon to the label text that the layout provides. This runs once per getData,
    	// which itself runs once per onCreate on freshly inflated views.
    	tvLabelNor.setText(tvLabelNor.getText().toString() + ":");
    	tvRecepcionActivaTitle.setText(tvRecepcionActivaTitle.getText().toString() + ":");
        tvRecepcionActiva.setText(extras.getString("Numero")); 
        
        tvClienteTipoTitle.setText(tvClienteTipoTitle.getText() + ":");
        tvClienteTipo.setText(extras.getString("TipoHoja"));
                
        // For GB the name uses only the first surname, and the signer id line is hidden.
        if (Globals.isGb())
        {
        	tvClienteFirmaIdTitle.setVisibility(View.GONE);
        	tvClienteFirmaId.setVisibility(View.GONE);
        	
        	//UK: only first surname        	
        	sNombreClient = extras.getString("ClientNombre") + " " + extras.getString("ClientApellido1");
        }
        else
        {
        	sNombreClient = extras.getString("ClientNombre") + " " + extras.getString("ClientApellido1") + " " + extras.getString("ClientApellido2");
        }
        
        tvClienteNombre.setText(sNombreClient);
        tvClientePoblacion.setText(extras.getString("ClientPoblacion"));
        
        String sTelMovil = extras.getString("ClientTelefono");
        String sMovil = extras.getString("ClientMovil");
        String sEntreTels = "";
        
        // The separator is added only when both numbers are present. For example, "931" and "600"
        // give "931 / 600", while "931" with an empty mobile gives just "931".
        if (sTelMovil != null && sTelMovil.length() > 0 
        		&& sMovil != null && sMovil.length() > 0)
        {
        	sEntreTels = " / ";        	
        }
        
        sTelMovil = String.format("%s%s%s", sTelMovil, sEntreTels, sMovil);
        
        tvClienteTel.setText(sTelMovil);
        tvClienteDireccion.setText(extras.getString("ClientDireccion"));
        tvClienteCPostal.setText(extras.getString("ClientCP"));
        sMailClient = extras.getString("ClientMail");
        // The mail is lowercased before it is shown and before it is passed to Firma.
        if (sMailClient != null)
        {
        	sMailClient = sMailClient.toLowerCase();
        }
        tvClienteEmail.setText(sMailClient);
		
		tvVehiculoMatricula.setText(extras.getString("Matricula"));
		tvVehiculoMarca.setText(extras.getString("Marca"));
        tvVehiculoModelo.setText(extras.getString("Modelo"));
        tvVehiculoModTaller.setText(extras.getString("ModeloTaller"));
        
        String color = extras.getString("Color");
        if (color != null)
        {
        	tvVehiculoColor.setText(color.toLowerCase());
        }
        
        tvVehiculoKms.setText(extras.getString("Kms"));
        
        String sKms = getResources().getString(R.string.kilometros);
		// Any units system above zero switches the kilometres label to miles.
		if (Globals.getvUnitsSystem(this) > 0)
		{
			//Miles
			sKms = getResources().getString(R.string.miles);				 
		}
        
        // This title is set before the colon is appended further down, so the result reads like
        // the other titles.
        tvVehiculoKmsTitle.setText(sKms);
        tvVehiculoBastidor.setText(extras.getString("Bastidor"));
        
        tvVehiculoCodigoMotorTitle.setText(tvVehiculoCodigoMotorTitle.getText().toString() + ":");
        tvVehiculoCodigoMotor.setText(extras.getString("CodigoMotor"));
        tvVehiculoFechaMatriculacionTitle.setText(tvVehiculoFechaMatriculacionTitle.getText().toString() + ":");
        tvVehiculoFechaMatriculacion.setText(Utils.getDateTimeFormat(extras.getString("FechaMatriculacion"), this));
        
        tvClienteNombreTitle.setText(tvClienteNombreTitle.getText() + ":");
        tvClientePoblacionTitle.setText(tvClientePoblacionTitle.getText() + ":");
        tvClienteTelTitle.setText(tvClienteTelTitle.getText() + ":");
        tvClienteDireccionTitle.setText(tvClienteDireccionTitle.getText() + ":");
        tvClienteCPostalTitle.setText(tvClienteCPostalTitle.getText() + ":");
        tvClienteEmailTitle.setText(tvClienteEmailTitle.getText() + ":");
        
        tvVehiculoMatriculaTitle.setText(tvVehiculoMatriculaTitle.getText() + ":");
        tvVehiculoMarcaTitle.setText(tvVehiculoMarcaTitle.getText() + ":");
        tvVehiculoModeloTitle.setText(tvVehiculoModeloTitle.getText() + ":");
        tvVehiculoBastidorTitle.setText(tvVehiculoBastidorTitle.getText() + ":");
        tvVehiculoColorTitle.setText(tvVehiculoColorTitle.getText() + ":");
        tvVehiculoModTallerTitle.setText(tvVehiculoModTallerTitle.getText() + ":");
        tvVehiculoKmsTitle.setText(tvVehiculoKmsTitle.getText() + ":");
        tvVehiculoNivelCombTitle.setText(tvVehiculoNivelCombTitle.getText() + ":");
                        
        String sCombustible = extras.getString("Combustible");
        // Fuel level: an empty string shows " -/8", a number is mapped to eighths by
        // getLevelDisplayValue, and text that does not parse falls back to Utils.getDoubleFormat
        // of the raw string.
        if (sCombustible != null)
		{
			try
			{
				if (sCombustible.compareTo("") == 0)
				{
					tvVehiculoNivelComb.setText(" -/8");
				}
				else
				{
					// For example, "62.5" parses and maps to "5/8", while "40" parses but matches
					// no step and shows "-".
					Double fCombustible = Double.parseDouble(sCombustible);		
					tvVehiculoNivelComb.setText(getLevelDisplayValue(fCombustible));
				}
			}
			catch (Exception e)
			{	    		
				tvVehiculoNivelComb.setText(Utils.getDoubleFormat(sCombustible));
			}
		}
				        
        tvFechaTitle.setText(tvFechaTitle.getText().toString() + ":");
        tvFechaEntregaTitle.setText(tvFechaEntregaTitle.getText().toString() + ":");
        tvFechaEntregaFinalizadaTitle.setText(tvFechaEntregaFinalizadaTitle.getText().toString() + ":");
        String sFecha = extras.getString("Fecha");
        
        tvFecha.setText(Utils.getDateTimeFormatTime(sFecha, this));        
        
        // The raw string is kept for FechaEntrega and the result bundle. Only the text field gets
        // the formatted date.
        sFechaEntrega = extras.getString("FechaEntrega");
        
        tvFechaEntrega.setText(Utils.getDateTimeFormat(extras.getString("FechaEntrega"), this));
        
        //sHoraEntrega
        sHoraEntrega = extras.getString("HoraEntrega");
        // compareTo("") is greater than zero for any non-empty string, so this guard only skips
        // null and empty values.
        if (sHoraEntrega != null && sHoraEntrega.compareTo("") > 0)
        {
        	Date date = Utils.geDateTimeFromString(sHoraEntrega);
			if (date != null)
			{				
				// Hours and minutes are zero-padded to two digits. For example, hour 9 and minute
				// 5 give "09:05", and hour 14 and minute 30 give "14:30".
				int h = date.getHours();
		    	int m = date.getMinutes();
		    	
		    	String sM;
		    	
		    	if (m < 10)
		    	{
		    		sM = String.format("0%d", m);
		    	}
		    	else
		    	{
		    		sM = String.format("%d", m);
		    	}
		    	
		    	String sH;
		    	
		    	if (h < 10)
		    	{
		    		sH = String.format("0%d", h);
		    	}
		    	else
		    	{
		    		sH = String.format("%d", h);
		    	}
		    			           	
		    	tvHoraEntrega.setText(String.format("%s:%s", sH, sM));
			}	    	
        }
        // The combined field is the date text plus a space and the time text. It is rebuilt the
        // same way after FechaEntrega returns.
        tvFechaHoraEntrega.setText(tvFechaEntrega.getText().toString() + " " + tvHoraEntrega.getText().toString());


        // Firma
        
        tvClienteFirmaNameTitle.setText(tvClienteFirmaNameTitle.getText().toString() + ":");
		// A leading space separates each value from its label.
		tvClienteFirmaName.setText(String.format(" %s", sNombreClient));
		tvClienteFirmaIdTitle.setText(tvClienteFirmaIdTitle.getText().toString() + ":");
		tvClienteFirmaId.setText(String.format(" %s", sCifClient));
        
        extras.getString("IDUSUARIO");
                
        // The reception id is needed by both sync handlers started below.
        ID_RA_RECEPCION		= extras.getString("ID_RA_RECEPCION");      
        sNOR = extras.getString("NOR");
        tvNor.setText(sNOR);
        	
        //schedule	
        schedule_nor = extras.getInt("schedule_nor");
        validada = extras.getBoolean("validada");
        finalizada = extras.getBoolean("Finalizada");
    	// A finished reception can no longer be signed, so the signature controls, bottom bar and
    	// editable delivery field are hidden and the delivery date is shown as plain text.
    	if (finalizada)
    	{
			btnfirma.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
			tvFirmaTitle.setVisibility(View.GONE);
			tvFechaSello.setVisibility(View.GONE);
			ivFirmaCliente.setVisibility(View.GONE);
			// Top padding of 18 pixels on both signer-name views.
			tvClienteFirmaNameTitle.setPadding(0, 18, 0, 0);
			tvClienteFirmaName.setPadding(0, 18, 0, 0);		
			// The signatures container takes the full width, with height wrapping its content.
			LinearLayout.LayoutParams ltp = new
			LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llfirmesContainer.setLayoutParams(ltp);
			
			tvFechaEntregaFinalizadaTitle.setVisibility(View.VISIBLE);
			tvFechaEntregaFinalizada.setVisibility(View.VISIBLE);
			// Shows the same date-and-time text that the editable field would have held.
			tvFechaEntregaFinalizada.setText(tvFechaEntrega.getText().toString() + " " + tvHoraEntrega.getText().toString());
			tvFechaEntregaTitle.setVisibility(View.GONE);
			tvFechaHoraEntrega.setVisibility(View.GONE);                    			
    	}
		else	
		{			
			tvFechaEntregaFinalizadaTitle.setVisibility(View.GONE);
			tvFechaEntregaFinalizada.setVisibility(View.GONE);
			tvFechaEntregaTitle.setVisibility(View.VISIBLE);
			tvFechaHoraEntrega.setVisibility(View.VISIBLE);
			ivFirmaCliente.setVisibility(View.INVISIBLE);
			tvFirmaTitle.setVisibility(View.VISIBLE);
			btnfirma.setVisibility(View.VISIBLE);
			
			// With a DMS configured, an existing sNOR locks the delivery date unless schedule_nor
			// is non-zero.
			if (Globals.getvDMS(this) > 0)
			{				
				if (sNOR.compareTo("") != 0 && schedule_nor == 0)
				{
					//Disable editing
					tvFechaEntrega.setEnabled(false);	
					tvHoraEntrega.setEnabled(false);	
					tvFechaHoraEntrega.setEnabled(false);
				}                						
			}
			
			//ENABLED == validada
			btnfirma.setEnabled(validada);
			
			// The three delivery views open FechaEntrega with the same current date and time. The
			// reply is handled under LAUNCH_FECHAENTREGA_ACTIVITY.
			tvFechaHoraEntrega.setOnClickListener(new View.OnClickListener() 
    		{
    	        public void onClick(View v) 
    	        {
    	        	Intent intent = new Intent(AutorReport.this, FechaEntrega.class);
    	        					
    				Bundle b = new Bundle();
    				b.putString("fecha", sFechaEntrega);
    				b.putString("hora", sHoraEntrega);
    				intent.putExtras(b);	        					
    				
    				startActivityForResult(intent, LAUNCH_FECHAENTREGA_ACTIVITY);
    	        	
    	        }
    	      });
			
			tvFechaEntrega.setOnClickListener(new View.OnClickListener() 
    		{
    	        public void onClick(View v) 
    	        {
    				Intent intent = new Intent(AutorReport.this, FechaEntrega.class);
        					
    				Bundle b = new Bundle();
    				b.putString("fecha", sFechaEntrega);
    				b.putString("hora", sHoraEntrega);
    				intent.putExtras(b);	        					
    				
    				startActivityForResult(intent, LAUNCH_FECHAENTREGA_ACTIVITY);

    	        }
    	      });	
			
			tvHoraEntrega.setOnClickListener(new View.OnClickListener() 
    		{
    	        public void onClick(View v) 
    	        {
    				Intent intent = new Intent(AutorReport.this, FechaEntrega.class);
        					
    				Bundle b = new Bundle();
    				b.putString("fecha", sFechaEntrega);
    				b.putString("hora", sHoraEntrega);
    				intent.putExtras(b);	        					
    				
    				startActivityForResult(intent, LAUNCH_FECHAENTREGA_ACTIVITY);

    	        }
    	      });	
						
		}
        
        // Requests the legal texts for this reception, brand, company and UI language. The reply
        // arrives in syncDone.
        handlerGetTextoLegal = new SyncHandlerGetTextoLegal(this, this);		
        handlerGetTextoLegal.setIdRecepcion(Long.valueOf(ID_RA_RECEPCION));        
        handlerGetTextoLegal.setIdMarca(String.valueOf(extras.getLong("IdMarca"))); 
        handlerGetTextoLegal.setIdEmpresa(extras.getLong("company_id")); 
        
		Locale locale = getResources().getConfiguration().locale;
		// The language code is uppercased, so a locale language "es" is sent as "ES".
		handlerGetTextoLegal.setIdioma(locale.getLanguage().toUpperCase());
		handlerGetTextoLegal.start();
		
		// Requests the selected offers for this reception. syncDone draws them and fills the
		// totals.
		handlerGetSelectedOfertes = new SyncHandlerGetSelectedOfertes(this, this);		
        handlerGetSelectedOfertes.setId(ID_RA_RECEPCION);        
		
		handlerGetSelectedOfertes.start();
		
		// One dialog covers both requests. syncDone dismisses it on the first reply from either
		// handler.
		loading();
        
		lAveriesContainer = (LinearLayout)findViewById(R.id.lAveriesContainer);
        lAveries = (LinearLayout)findViewById(R.id.lAveries);
		// Clears the fault rows before loadAverias adds new ones.
		lAveries.removeAllViews();			
		
		//Comentarios
		LinearLayout lComentariosContainer = (LinearLayout)findViewById(R.id.lComentariosContainer);
		LinearLayout lComentarios = (LinearLayout)findViewById(R.id.lComentarios);
		
		TextView tvComentarios = (TextView)findViewById(R.id.tvComentarios);		
		
		loadAverias();
		
		// The comments block is shown only for a non-empty text, as a single black TextView.
		if (!sComentarios.isEmpty())
		{
			lComentariosContainer.setVisibility(View.VISIBLE);
			tvComentarios.setText(getResources().getString(R.string.Comentarios));
			TextView tvV = new TextView(this);
			tvV.setText(sComentarios);
			tvV.setTextColor(Color.BLACK);
			tvV.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams lp2 = new
			LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.setMargins(0, 0, 0, 0);
			tvV.setLayoutParams(lp2);
					
			lComentarios.addView(tvV, lp2);	
		}
		else
		{
			lComentariosContainer.setVisibility(View.GONE);
		}
		
		tvTotalSinIVALabel.setText(tvTotalSinIVALabel.getText()+ ":");
    	tvTotalOfertasLabel.setText(tvTotalOfertasLabel.getText() + ":");
    	// Shows the IVA label with the rate from Globals in parentheses, followed by " :".
    	tvIVALabel.setText(tvIVALabel.getText().toString() + " (" +  Utils.getDoubleFormatOptionalDecimals(Globals.getvIva()) + "%) :");
    	    	        		
    	tvTotalLabel.setText(tvTotalLabel.getText() + ":");	
        
    }//END private void getData()
  //////////////////////////////////////////////////////
        
    private void loading() 
    {
	    DialogInterface.OnCancelListener dic = new DialogInterface.OnCancelListener() 
	    {
	    	public void onCancel(final DialogInterface d) 
	    	{ 
	    		d.cancel();	    		
	    	}
	    };
	    	    
	    // Keeps the dialog in progressDialog so that syncDone can dismiss it.
	    progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentario9));		
	    	    
    }//private void loading()

//AVERIAS////AVERIAS////AVERIAS////AVERIAS////AVERIAS////AVERIAS////AVERIAS//////////////AVERIAS
    
private void loadAverias()
{		    	
	// Becomes true if any fault has data. Faults without data still get a text cell, but the whole
	// section stays hidden when none has data.
	boolean bHaydatos = false;
	
	for (int x=0;x < this.averias.size();x++)
	{
		// A fault counts as data when it has non-empty text, a positive id, or any kits or manual
		// kits.
		if (!this.averias.get(x).getAveria().isEmpty() || this.averias.get(x).getId() > 0
				|| this.averias.get(x).getKits().size() > 0 
				|| this.averias.get(x).getKitsManual().size() > 0			
			)
		{
			bHaydatos = true;
		}
        	
        //New line
        int c = x%2;
        // Two faults per row: even indexes open a new row. Three faults give the rows [0, 1] and
        // [2].
        if (c == 0)
        {
        	llHorizontalAverias = newLineAveria();
        }
			
        TextView tv = new TextView(this);
		tv.setText(this.averias.get(x).getAveria());
		tv.setTextColor(Color.BLACK);
        TableLayout.LayoutParams lp2 = new
		TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        
        // The left cell of each row gets a 40 pixel right margin to separate it from its
        // neighbour. Both cells share the row width with weight 1.
        if (c == 0)
        	lp2.setMargins(0, 0, 40, 0);
        	
        tv.setLayoutParams(lp2);
				
        llHorizontalAverias.addView(tv);        
		
	}
	
	// The container is shown only when at least one fault counted as data.
	if (bHaydatos)
	{
		lAveriesContainer.setVisibility(View.VISIBLE);
	}
	else
	{
		lAveriesContainer.setVisibility(View.GONE);
	}
	
}//private void loadAverias()

/**
 * Adds the new horizontal row to lAveries before returning it, so rows appear in the order they
 * are created.
 */
private LinearLayout newLineAveria()
{
	LinearLayout llHorizontal = new LinearLayout(this);
	llHorizontal.setOrientation(LinearLayout.HORIZONTAL);	
	llHorizontal.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	
	lAveries.addView(llHorizontal);	
	
	return llHorizontal;
}//private LinearLayout newLineAveria()
//////////////////

	@Override
	public void syncDone(boolean result, SyncHandler handler) 
	{
		
		// Handles only successful results here. Failures go to the branch below.
		if (result)
		{
			// Handlers are matched by reference against the fields that started them.
			if (handler == handlerGetSelectedOfertes)
			{
				// The list, count, sums and discount flag are reset before the redraw, because
				// loadOfertas only adds to them.
				this.ofertes.clear();
				
				num_ofertas = 0;
				preu_final = 0.0;
				preu_final_ofertes = 0.0;
				
				showOfertasDiscount = false;
				
				for (int i = 0; i < handlerGetSelectedOfertes.getOfertes().size(); i++)
				{
					Oferta oferta = (Oferta) handlerGetSelectedOfertes.getOfertes().get(i);
					// One discounted offer is enough to add the discount column to every row.
					if (oferta.getDescuento() > 0)
					{
						showOfertasDiscount = true;
					}
					
					this.ofertes.add(oferta);
				}
				
				// loadTotals must come after loadOfertas, since it reads the count and sums that
				// loadOfertas just built.
				loadOfertas(lofertas);
				loadTotals();
				
				bOfertasLoaded = true;
			
			}	
			else if (handler == handlerGetTextoLegal)
			{
				// The list is kept for the signature flow. It is drawn only for finished
				// receptions, whose legal texts already hold the customer's choices.
				textoslegales = handlerGetTextoLegal.getTextos();
				
				if (finalizada)
				{
					//Para mostrar las firmas de los textos legales
					loadTextosLegals();
				}
				
			}
			else if (handler == handlerGetNor)
			{
				
				// On a sNOR reply, the new value is shown, the signature button becomes visible,
				// the delivery date is locked and the view scrolls back to the top.
				sNOR = handlerGetNor.getNor();
				tvNor.setText(sNOR);
				
				btnfirma.setVisibility(View.VISIBLE);
				
				//Disable editing
				tvFechaEntrega.setEnabled(false);	
				tvHoraEntrega.setEnabled(false);	
				tvFechaHoraEntrega.setEnabled(false);
				
				svMain.smoothScrollTo(0,0);	
			}
		}
		else
		{
			// Cancelled handlers show nothing. Other failures go through Utils.checkAccess first.
			if (!handler.getCancelled())	
			{
				
				// Passes the failing handler to Utils.checkAccess.
				Utils.checkAccess(this, handler);
				
				if (handler == handlerGetNor)
				{
					bGetNorShown = false;
					//Si està rotant pantalla sa acaba
	        		if (!Utils.checkActivityIsFinishing(this))
	        		{
	        			if (progressDialog != null)
	        	        {
	        				progressDialog.dismiss();
	        	            progressDialog = null;
	        	        }
	        		}
					
					String sMessage = getString(R.string.title_error_num_or);
					// Maps known error codes from the handler to specific strings, matching
					// case-insensitively. Any other or null message keeps the generic
					// title_error_num_or text.
					if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16001_ERROR_OR_CREATION"))
						sMessage = getString(R.string.title_error_num_or_creation);
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16002_CUSTOMER_NOT_EXISTS"))
						sMessage = getString(R.string.title_error_num_or_customer_not_exists);
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16003_VEHICLE_NOT_EXISTS"))
						sMessage = getString(R.string.title_error_num_or_vehicle_not_exists);
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16004_COMPANY_NOT_EXISTS"))
						sMessage = getString(R.string.title_error_num_or_company_not_exists);
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16005_XML_LOAD_ERROR"))
						sMessage = getString(R.string.title_error_num_or_xml_load_error);
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16006_RECEPTION_NOT_FOUND"))
						sMessage = getString(R.string.title_error_num_or_reception_not_found);
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16007_WORKSHOPORDER_LINK_NOT_EXISTS"))
						sMessage = getString(R.string.title_error_num_or_workshoporder_link_not_exists);
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16008_ERROR_RECEPTION_DB_SAVE"))
						sMessage = getString(R.string.title_error_num_or_reception_db_save);
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16009_WORKSHOPORDER_NOT_EXISTS"))
						sMessage = getString(R.string.title_error_num_or_workshoporder_not_exists);					
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16010_PDF_NOT_EXISTS"))
						sMessage = getString(R.string.title_error_num_or_pdf_not_exists);					
					else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("16011_ERROR_PDF_DOWNLOAD"))
						sMessage = getString(R.string.title_error_num_or_pdf_download);					
					
					Utils.showMessage(sMessage, "OK", this);
				}
			}
		}		
		
		// Clears the field of the handler that just reported, whatever the result, so later
		// comparisons no longer match it.
		if (handler == handlerGetNor)
		{
			handlerGetNor = null;
		}

		if (handler == handlerGetTextoLegal)
		{
			handlerGetTextoLegal = null;
		}
		
		if (handler == handlerUpdateTextosLegales)
		{
			handlerUpdateTextosLegales = null;
		}
		
		//Si està rotant pantalla sa acaba
		if (!Utils.checkActivityIsFinishing(this))
		{
			// Every callback dismisses the shared dialog unless the activity is finishing, so the
			// first reply closes the dialog opened in getData.
			if (progressDialog != null)
	        {
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
		}
	}//public void syncDone(boolean result, SyncHandler handler) 	
	
	/**
	 * Adds one header row before the first offer, then one row per offer, then a total row when
	 * there is at least one offer. num_ofertas, preu_final and preu_final_ofertes are added to
	 * here; syncDone resets them before the call, and loadTotals reads the result afterwards.
	 */
	private void loadOfertas(LinearLayout ll)	
	{
		int i;
		boolean bFirst = true;
		
		for (i = 0; i < this.ofertes.size(); i++)
		{
			Oferta of = this.ofertes.get(i);
			
			num_ofertas++;
			
			// The header row is built once, before the first offer row. It uses the same column
			// weights as the data rows so the cells line up.
			if (bFirst)
			{
				//Titulo				
				LinearLayout llRow = new LinearLayout(this);
				llRow.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView tv = new TextView(this);
				tv.setText(getResources().getString(R.string.codigo));
				tv.setTextColor(Color.BLACK);
				tv.setTypeface(null, Typeface.BOLD);
				
				tv.setGravity(Gravity.BOTTOM|Gravity.LEFT);
				// Column weights are code 2, description 4, hidden charge column 2, units 1 and
				// price 2, then discount 2 when shown and final price 2.
				LinearLayout.LayoutParams lp2 = new
				LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2);
				lp2.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(lp2);
						
				llRow.addView(tv, lp2);
				/////////////////
				tv = new TextView(this);
				tv.setText(getResources().getString(R.string.descripcion));
				tv.setTextColor(Color.BLACK);
				tv.setTypeface(null, Typeface.BOLD);
				
				tv.setGravity(Gravity.BOTTOM|Gravity.LEFT);
				lp2 = new
				LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4);
				lp2.setMargins(18, 4, 0, 0);
				tv.setLayoutParams(lp2);
						
				llRow.addView(tv, lp2);
				/////////////////
				//Si o no
				tv = new TextView(this);
				tv.setText(getResources().getString(R.string.title_sincargo_abr));
				tv.setTextColor(Color.BLACK);
				tv.setTypeface(null, Typeface.BOLD);
				
				tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
				// This header cell is invisible but still takes up its width, matching the
				// invisible checkbox in each row.
				tv.setVisibility(View.INVISIBLE);
				lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2);
				lp2.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(lp2);
						
				llRow.addView(tv, lp2);
				/////////////////
				//UNIDADES
				tv = new TextView(this);
				tv.setText(getResources().getString(R.string.title_report_units));
				tv.setTextColor(Color.BLACK);
				tv.setTypeface(null, Typeface.BOLD);
				
				tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);					
				lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				lp2.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(lp2);
						
				llRow.addView(tv, lp2);
				/////////////////
				//PRECIO
				tv = new TextView(this);
				tv.setText(getResources().getString(R.string.precio));
				tv.setTextColor(Color.BLACK);
				tv.setTypeface(null, Typeface.BOLD);
				
				tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
				lp2 = new
				LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
				lp2.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(lp2);
						
				llRow.addView(tv, lp2);
				
				//Descuento
				if (showOfertasDiscount)
				{
					/////////////////
					tv = new TextView(this);
					// The discount header is added only when some offer has a discount, matching
					// the discount cell added to each row.
					tv.setText(getResources().getString(R.string.title_descuento));
					tv.setTextColor(Color.BLACK);
					tv.setTypeface(null, Typeface.BOLD);
	
					tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
					lp2 = new
					LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2);
					lp2.setMargins(4, 4, 0, 0);
					tv.setLayoutParams(lp2);
							
					llRow.addView(tv, lp2);
				}
				
				//"Precio final"
				tv = new TextView(this);
				tv.setText(getResources().getString(R.string.title_report_final_price));
				tv.setTextColor(Color.BLACK);
				tv.setTypeface(null, Typeface.BOLD);
				
				tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
				lp2 = new
				LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2);
				lp2.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(lp2);
						
				llRow.addView(tv, lp2);	
				
				// The header row spans the full width of the offers list.
				ll.addView(llRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				bFirst = false;
			}
			
			LinearLayout llRow = new LinearLayout(this);
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			/////////////////			
			TextView tv = new TextView(this);				
			// First cell: the offer code.
			tv.setText(String.format("%s", of.getcodigo()));
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams lp2 = new
			LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
			lp2.setMargins(4, 4, 0, 0);
			tv.setLayoutParams(lp2);
					
			llRow.addView(tv, lp2);
			
			/////////////////			
			String sDescripcio = String.format("%s", of.getDescripcionC());
	
			tv = new TextView(this);
			tv.setText(sDescripcio);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.LEFT);
			
			lp2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4);
			lp2.setMargins(18, 4, 0, 0);
			tv.setLayoutParams(lp2);
					
			llRow.addView(tv, lp2);
			///////////	
			//Si o no
			ImageView imgsicargo = new ImageView(this);
			imgsicargo.setImageResource(R.drawable.checkbox_checked);
			// The checkbox image is never shown. It only reserves the charge column so the
			// following cells align with the header.
			imgsicargo.setVisibility(View.INVISIBLE);
			
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2);
			lp3.setMargins(24, 4, 0, 0);
			imgsicargo.setLayoutParams(lp3);			
			llRow.addView(imgsicargo, lp3);			
			
			//UNIDADES
			String sUnidades = String.format("%s", String.valueOf(of.getUnidades()));
			tv = new TextView(this);
			tv.setText(sUnidades);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);			
			
			lp2 = new
			LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp2.setMargins(4, 4, 0, 0);
			tv.setLayoutParams(lp2);
					
			llRow.addView(tv, lp2);
					
			//PRECIO
			String sPrecio = null;				
			
			//Offer price if set, else PVP
			Double fprecio = of.getPvpOferta();
			// The offer price is used when it is above zero, otherwise the list price. For
			// example, an offer price of 0 and a list price of 50 show 50.
			if (!(fprecio > 0))
			{
				fprecio = of.getPvp();
			}
			
			// The unit price passes through Utils.getTaxPrice and then currency formatting.
			sPrecio = Utils.getCurrencyFormat(Utils.getTaxPrice(fprecio), this);

			tv = new TextView(this);
			tv.setText(sPrecio);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);			
			
			lp2 = new
			LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
			lp2.setMargins(4, 4, 0, 0);
			tv.setLayoutParams(lp2);
					
			llRow.addView(tv, lp2);
			
			//Descuento
			if (showOfertasDiscount)
			{
				tv = new TextView(this);
				// The discount is shown as its value followed by "%".
				tv.setText(of.getDescuento() + "%");
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
				
				lp2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
				lp2.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(lp2);
						
				llRow.addView(tv, lp2);
			}		
			
			Double dImporteTotal = of.getImporteFinal();
			
			// Both sums grow by the same final amount. For example, offers of 100 and 50 leave
			// both at 150.
			preu_final += dImporteTotal;
			preu_final_ofertes += dImporteTotal;
			
			sPrecio = Utils.getCurrencyFormat(Utils.getTaxPrice(dImporteTotal), this);
			
			tv = new TextView(this);
			tv.setText(sPrecio);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);			
			
			lp2 = new
			LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2);
			lp2.setMargins(4, 4, 0, 0);
			tv.setLayoutParams(lp2);
					
			llRow.addView(tv, lp2);
				
			ll.addView(llRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));			
			
		}//for (i = 0; i < ofertes.size(); i++)
		
		// The total row and the offers title appear only when at least one offer was drawn.
		if (num_ofertas > 0)
		{
			//Titulo
			lofertasTitle.setVisibility(View.VISIBLE);				
			
			LinearLayout llRow = new LinearLayout(this);
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			llRow.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
			llRow.setGravity(Gravity.RIGHT);
			
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.title_total_ofertas).toUpperCase() + ":");
			
			tv.setTextColor(Color.BLACK);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextSize(16);
			tv.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
			tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
			LinearLayout.LayoutParams lp2 = new
			LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.setMargins(0, 0, 0, 0);
			tv.setLayoutParams(lp2);
					
			llRow.addView(tv, lp2);
			
			//////////////////////
			
			tv = new TextView(this);
			tv.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final_ofertes), this));
			tv.setTextColor(Color.BLACK);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextSize(16);
			tv.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
			
			tv.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
			//Fixed width of 200dp
			int valorPixel = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
			lp2 = new LinearLayout.LayoutParams(valorPixel, LayoutParams.WRAP_CONTENT);
			
			lp2.setMargins(0, 0, 0, 0);
			tv.setLayoutParams(lp2);
						
			llRow.addView(tv, lp2);	
			//////////////////////
			
			LinearLayout.LayoutParams lp = new
			LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 0);
			llRow.setLayoutParams(lp);				
			
			ll.addView(llRow, lp);	
		}
		else
		{
			//Titulo
			lofertasTitle.setVisibility(View.GONE);
		}
		
	}//private void loadOfertas(LinearLayout ll)
	
	/**
	 * Fills the totals block from the count and sums that loadOfertas left. It is called from
	 * syncDone right after loadOfertas.
	 */
	private void loadTotals()
	{	
		// Hidden first, so that a result with no offers leaves the block hidden.
		lpresupuesto.setVisibility(View.GONE);
		
		if (num_ofertas > 0)
		{
			lpresupuesto.setVisibility(View.VISIBLE);
						
        	// This line shows preu_final directly, while the offers and grand-total lines pass
        	// their sums through Utils.getTaxPrice.
        	tvTotalSinIVA.setText(Utils.getCurrencyFormat(preu_final, this));
			
        	tvTotalOfertas.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final_ofertes), this));
			
        	Double fIva = 0.0;
			if (Globals.getvIva() > 0)
			{
				// The IVA amount is preu_final times the rate divided by 100. For example, 200 at
				// a rate of 21 gives 42. A rate of zero or below leaves 0.
				fIva = preu_final / 100 * Globals.getvIva();
			}
			
			String sIva = Utils.getCurrencyFormat(fIva, this);

			tvTotalIVA.setText(sIva);

			// The grand total is preu_final passed through Utils.getTaxPrice.
			tvTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), this));
		}

	}
		
///
    
    @Override
    public void onBackPressed()
    {
    	// Back goes through closeReport, so the caller gets the same result bundle as when it taps
    	// the close button.
    	closeReport();
    	
    	super.onBackPressed();
    }
    
    /**
     * Returns RESULT_CANCELED together with the current delivery date, time, sNOR, legal text and
     * workshop_id, then finishes.
     */
    private void closeReport()
    {
    	Intent resultIntent = new Intent();
	     
        Bundle bundle = new Bundle();
        bundle.putString("fechaentrega", sFechaEntrega);
        // A time containing "/" is treated as a full date-time and passed as it is. Otherwise the
        // date and a space are prefixed, so "10:30" becomes sFechaEntrega followed by " 10:30".
        if (sHoraEntrega.contains("/"))
        {
        	bundle.putString("horaentrega", sHoraEntrega);
        }
        else
        {
        	bundle.putString("horaentrega", sFechaEntrega + " " + sHoraEntrega);
        }
        
        bundle.putString("nor", sNOR);
        bundle.putString("textoLegal", sTextoLegal);
        bundle.putInt("workshop_id", this.workshop_id);
        resultIntent.putExtras(bundle);
        // The caller still receives the extras even though the result code is RESULT_CANCELED.
        setResult(RESULT_CANCELED,resultIntent);
        
        finish(); 
    }
    
    private void getNOR()
    {
    	if (bGetNorShown)
		{
			return;
		}
    	
    	DialogInterface.OnClickListener aceptar = new DialogInterface.OnClickListener() 
        {
    		public void onClick(final DialogInterface d, final int l)
    		{	    			
    			d.cancel();
    			
    			bGetNorShown = true;
    			
    			handlerGetNor = new SyncHandlerGetNor(AutorReport.this, AutorReport.this);
        		handlerGetNor.setId_ra(ID_RA_RECEPCION);
        		handlerGetNor.setFechaentrega(sFechaEntrega);
        		if (sHoraEntrega.contains("/"))
                {
                	handlerGetNor.setHoraentrega(sHoraEntrega);
                }
                else
                {
                	handlerGetNor.setHoraentrega(sFechaEntrega +  " " + sHoraEntrega);
                }        		
        		
        		handlerGetNor.start();
        		
        		DialogInterface.OnCancelListener dic = new DialogInterface.OnCancelListener() 
        	    {
        	    	public void onCancel(final DialogInterface d) 
        	    	{ 
        	    		d.cancel();	    		
        	    	}
        	    };
        	    
        	    progressDialog = Utils.showNewProgressDialog(AutorReport.this, 
        	    		progressDialog, getString(R.string.comentario3));
    			
    		}
	    };
	    DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(final DialogInterface d, final int l)
	    	{
	    		d.cancel();	    			
	    	}
	    };
	        	        	        	        	        
	    Utils.showTwoButtonsMessage(this, getString(R.string.pregunta_get_not_dms), getString(R.string.si), aceptar, getString(R.string.no), cancelar, false);		    
    	
    }//private void getNOR()

    /**
     * Request codes of the screens this class starts. The signature button uses
     * LAUNCH_TEXTO_LEGAL_ACTIVITY and LAUNCH_FIRMA_ACTIVITY, and the three delivery date fields use
     * LAUNCH_FECHAENTREGA_ACTIVITY.
     */
    private static final int LAUNCH_FIRMA_ACTIVITY = 1;
    private static final int LAUNCH_TEXTO_LEGAL_ACTIVITY = 43;
    private static final int LAUNCH_FECHAENTREGA_ACTIVITY = 44;
    private static final int LAUNCH_ASSIGNACION_ACTIVITY = 52;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a successful signature produces RESULT_OK. It carries the signer data from Firma
		// plus this screen's date, time, sNOR and workshop_id.
		if (requestCode == LAUNCH_FIRMA_ACTIVITY) 
		{
	         if (resultCode == android.app.Activity.RESULT_OK) 
	         {                        	
	        	 // The Firma result's extras supply the email, signer id, signer name, signature
	        	 // and the flags forwarded below.
	        	 Bundle extras = data.getExtras();  
	        	 
	        	 Bundle bundle = new Bundle();
			       	 bundle.putString("fechaentrega", sFechaEntrega);
			       	// Uses the same rule for the time as closeReport: it is prefixed with the date
			       	// unless it already contains "/".
			       	if (sHoraEntrega.contains("/"))
	   	            {
	   	            	bundle.putString("horaentrega", sHoraEntrega);
	   	            }
	   	            else
	   	            {
	   	            	bundle.putString("horaentrega", sFechaEntrega + " " + sHoraEntrega);
	   	            } 
			       	bundle.putString("nor", sNOR);
			       	bundle.putString("textoLegal", sTextoLegal);			       		
			       	
			       	// The "done" status, together with RESULT_OK, marks the bundle as a completed
			       	// signature.
			       	bundle.putString("status", "done");
			        bundle.putString("email", extras.getString("email"));
			        bundle.putString("dnifirma", extras.getString("dnifirma"));
			        bundle.putString("nomfirma", extras.getString("nomfirma"));
			        bundle.putString("firma", extras.getString("firma"));
			        
			        // Forwards Firma's legal-acceptance value and print flag unchanged.
			        bundle.putInt("texto_legal_aceptado", extras.getInt("texto_legal_aceptado"));
			        
			        bundle.putBoolean("print", extras.getBoolean("print"));
			        
			        bundle.putInt("workshop_id", this.workshop_id);
					        
					Intent resultIntent = new Intent();
					resultIntent.putExtras(bundle);
					        
					// Returns the result to the caller and closes the preview.
					setResult(android.app.Activity.RESULT_OK, resultIntent);				        
					
					finish();
	        	
	         }
	         else
	         {
	        	 // When the signature is not completed, the preview stays open and visible.
	        	 setVisible(true);
	         }	         
	    }
		else if (requestCode == LAUNCH_TEXTO_LEGAL_ACTIVITY)
		{
			if (resultCode == android.app.Activity.RESULT_OK) 
	        {
				Bundle extras = data.getExtras();
				if (extras != null)
			    {
					// Takes the list as returned by TextoLegal. A missing or non-list value keeps
					// the list already held.
					Object oTextosLegales = extras.getSerializable("textoslegales");     
			    
			        if ((oTextosLegales instanceof ArrayList<?>))
					{
			        	textoslegales = (ArrayList<ifs.ra.obj.TextoLegal>) oTextosLegales;     					        
					}
			    }
				
				//Guardamos texto legal
				Boolean bTextoLegalAceptado = true;
				
				// Sends the legal texts to the server in the background, then goes straight on to
				// Firma without waiting for the reply.
				handlerUpdateTextosLegales = new SyncHandlerUpdateTextosLegales(this, this);
				handlerUpdateTextosLegales.setIdRecepcion(Long.valueOf(ID_RA_RECEPCION));
				
				handlerUpdateTextosLegales.setTextosLegales(textoslegales);
				
				// The final price is sent as formatted currency text of preu_final passed through
				// Utils.getTaxPrice.
				handlerUpdateTextosLegales.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), this));
				
				handlerUpdateTextosLegales.start();
			    
		        //Continue to signature
	    		Intent intent = new Intent(AutorReport.this, Firma.class);
	        	
	    		// Builds the same extras for Firma as the direct path in the signature button's
	    		// click handler.
	    		Bundle b = new Bundle();

	    		b.putString("MAIL", sMailClient);
	    		b.putString("DNI",sCifClient);
	    		b.putString("NOM",sNombreClient);
	    		b.putString("textolegal",sTextoLegal);
	    		
	    		intent.putExtras(b);
	    		
	    		startActivityForResult(intent, LAUNCH_FIRMA_ACTIVITY);
		        
	        }
	        else
	        {
				// When TextoLegal is not confirmed, the preview stays visible and no signature
				// screen is opened.
				setVisible(true);		        	
	        }
		}		
		else if (requestCode == LAUNCH_FECHAENTREGA_ACTIVITY) 
		{
			if (resultCode == android.app.Activity.RESULT_OK) 
	        {
				Bundle extras = data.getExtras();
				if (extras != null)
			    {
					// Stores the new date and time as returned. The time text is shown as
					// received, without the zero-padding that getData applies.
					sFechaEntrega = extras.getString("fecha");        
					sHoraEntrega = extras.getString("hora");		        
					tvFechaEntrega.setText(Utils.getDateTimeFormat(sFechaEntrega, this));
					// The combined field is rebuilt from the two updated fields.
					tvHoraEntrega.setText(sHoraEntrega);
					tvFechaHoraEntrega.setText(tvFechaEntrega.getText().toString() + " " + tvHoraEntrega.getText().toString());
			    }
			}	        
	    }
		
		else if (requestCode == LAUNCH_ASSIGNACION_ACTIVITY) 
		{
			Boolean bDummy = false;
			if (resultCode == android.app.Activity.RESULT_OK) 
	        {
				Bundle extras = data.getExtras();
				if (extras != null)
			    {
					workshop_id = extras.getInt("workshop_id");	
			    }
			}	        
	    }		
		
	}//protected void onActivityResult(int requestCode, int resultCode, Intent data)

///
	
	//Textos legales (finalized reception)
	private void loadTextosLegals()
	{
		// Adds to llTextoLegalContainer, for each legal text, its HTML body, its options and a
		// one-pixel black separator.
		LinearLayout llTextoLegalContainer = (LinearLayout)findViewById(R.id.llTextoLegalContainer);
		int s = this.textoslegales.size();
		
		for (int i = 0; i < s; i++)
		{
			ifs.ra.obj.TextoLegal text = this.textoslegales.get(i);
			
			String sTexto = text.getTexto();
						
			LayoutInflater layoutinflater = (LayoutInflater)  getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View view;
			view = layoutinflater.inflate(R.layout.layout_textolegal_report, null);
			
			TextView tvTextoLegal = (TextView)view.findViewById(R.id.tvTextoLegal);	 
			ImageView chkTextoLegal = (ImageView)view.findViewById(R.id.chkAceptado);			
						
			// Newlines become <br/> before HTML parsing, which would otherwise collapse them.
			// CustomHtmlTagHandler handles tags that Html does not handle itself.
			tvTextoLegal.setText(Html.fromHtml((sTexto.replace("\n", "<br/>")), null, new CustomHtmlTagHandler()));
						
			// Type 2 shows its own checkbox, reflecting whether it was selected (1). Every other
			// type hides the main checkbox.
			if (text.getTipo() == 2)
			{
				chkTextoLegal.setVisibility(View.VISIBLE);
				
				if (text.getSeleccionado() == 1)
				{
					chkTextoLegal.setImageResource(R.drawable.checkbox_checked);
					Theme.setImageViewEnabled(this, chkTextoLegal, true);
				}
				else
				{
					chkTextoLegal.setImageResource(R.drawable.checkbox);
					Theme.setImageViewEnabled(this, chkTextoLegal, true);
				}
			}
			
			else if (text.getTipo() == 4)
			{
				//Comboselect
				chkTextoLegal.setVisibility(View.GONE);
			}			
			else
			{
				// Types other than 2 and 4 also hide the main checkbox.
				chkTextoLegal.setVisibility(View.GONE);
			}
			llTextoLegalContainer.addView(view);
			
			// Each option is inflated below its text in list order.
			int s2 = text.getOpciones().size();
			for (int y = 0; y < s2; y++)
			{
				OpcionTextoLegal opcion = (OpcionTextoLegal) text.getOpciones().get(y);
				
				view = layoutinflater.inflate(R.layout.layout_textolegal_opcion_report, null);
				
				TextView tvOpcion = (TextView)view.findViewById(R.id.tvOpcion);
				tvOpcion.setText(Html.fromHtml(opcion.getDescripcion()));

				ImageView chkTextoLegalOpcion = (ImageView)view.findViewById(R.id.chkAceptadoOpcion);
				// Type 3 options are shown as dash-prefixed lines with no checkbox.
				if (text.getTipo() == 3)
				{
					chkTextoLegalOpcion.setVisibility(View.GONE);
					
					tvOpcion.setText("- " + Html.fromHtml(opcion.getDescripcion()));
				}
				
				else
				{
					chkTextoLegalOpcion.setVisibility(View.VISIBLE);
					
					if (opcion.getSeleccionado() == 1)
					{
						
						// Type 4 options show radio buttons and the other types show checkboxes.
						// Each is drawn on or off according to whether the option was selected
						// (1).
						if (text.getTipo() == 4)
						{
							//Comboselect
							chkTextoLegalOpcion.setImageResource(R.drawable.radio_on);
						}
						else
						{
							chkTextoLegalOpcion.setImageResource(R.drawable.checkbox_checked);
						}						
						
						Theme.setImageViewEnabled(this, chkTextoLegalOpcion, true);
					}
					else
					{
						
						if (text.getTipo() == 4)
						{
							//Comboselect
							chkTextoLegalOpcion.setImageResource(R.drawable.radio_off);
						}
						else
						{
							chkTextoLegalOpcion.setImageResource(R.drawable.checkbox);
						}
						Theme.setImageViewEnabled(this, chkTextoLegalOpcion, true);
						
					}
				}
				llTextoLegalContainer.addView(view);
			}//for (int y = 0; y < s2; y++) opciones
			
			// A one-pixel black line with a 10 pixel top and right margin separates each legal
			// text from the next.
			view = new View(this);
			view.setBackgroundColor(Color.BLACK);		
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(0, 10, 10, 0);
			llTextoLegalContainer.addView(view, lp);

		}//for (int i = 0; i < s; i++)
						
	}//private void loadTextosLegals()
	
///
	
    private String getLevelDisplayValue(Double d)
	{
		// Only exact multiples of 12.5 from 0 to 100 map to eighths. Null, negatives and any other
		// value give "-".
		String retval = "-";
		
		if (d == null || d < 0)
		{
			return "-";
		}
		else if (d == 0)
		{
			// 0 gives "0/8" and each further 12.5 adds one eighth, so 37.5 gives "3/8" and 100
			// gives "8/8".
			return "0/8";
		}
		else if (d == 12.5)
		{
			return "1/8";
		}
		else if (d == 25)
		{
			return "2/8";
		}
		else if (d == 37.5)
		{
			return "3/8";
		}
		else if(d == 50)
		{
			return "4/8";
		}
		else if (d == 62.5)
		{
			return "5/8";
		}
		else if (d == 75)
		{
			return "6/8";
		}
		else if (d == 87.5)
		{
			return "7/8";
		}
		else if (d == 100)
		{
			return "8/8";
		}
		
		return retval;
	}
		
	/**
	 * Saves the lists and the scalar fields. The lists use putParcelableArrayList, so their
	 * element types must implement Parcelable for this to compile.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) 
	{	
		super.onSaveInstanceState(savedInstanceState);  
		
		// The offer list and price sums are saved together, so a restored state keeps the count,
		// sums and rows consistent with each other.
		savedInstanceState.putParcelableArrayList("ofertes", this.ofertes);
		savedInstanceState.putParcelableArrayList("averias", this.averias);
				
		savedInstanceState.putParcelableArrayList("motivos", this.motivos);
		savedInstanceState.putParcelableArrayList("tipos_averia", this.tipos_averia);
		
		savedInstanceState.putParcelableArrayList("textoslegales", this.textoslegales);
		       
		savedInstanceState.putLong("vBD_ID_RA_FOTOS", vBD_ID_RA_FOTOS);
		savedInstanceState.putString("ID_RA_RECEPCION", ID_RA_RECEPCION);
		
		savedInstanceState.putFloat("density", density);
		savedInstanceState.putDouble("preu_final", preu_final);
		savedInstanceState.putDouble("preu_final_ofertes", preu_final_ofertes);
		savedInstanceState.putInt("num_ofertas", num_ofertas);
		savedInstanceState.putString("sHoraEntrega", sHoraEntrega);
		savedInstanceState.putString("sNOR", sNOR);
		savedInstanceState.putString("sTextoLegal", sTextoLegal);
		savedInstanceState.putBoolean("bErrorDesperfectos", bErrorDesperfectos);
		savedInstanceState.putString("sCifClient", sCifClient);
		savedInstanceState.putString("sNombreClient", sNombreClient);
		savedInstanceState.putString("sMailClient", sMailClient);
		savedInstanceState.putBoolean("validada", validada);
		savedInstanceState.putInt("layout", layout);		
		savedInstanceState.putString("sComentarios", sComentarios);
		savedInstanceState.putString("sFechaEntrega", sFechaEntrega);
		savedInstanceState.putBoolean("finalizada", finalizada);
		savedInstanceState.putBoolean("oficial", oficial);
		
		savedInstanceState.putInt("schedule_nor", schedule_nor);
		savedInstanceState.putBoolean("bOfertasLoaded", bOfertasLoaded);
		
		savedInstanceState.putFloat("aspectRatio", aspectRatio);
		savedInstanceState.putFloat("screenWidth", screenWidth);
		savedInstanceState.putInt("fleet", fleet);
		
		savedInstanceState.putBoolean("showOfertasDiscount", showOfertasDiscount);
		
	}//protected void onSaveInstanceState(Bundle savedInstanceState)
	
	/**
	 * Restores the fields saved above. It runs after onCreate, where getData has already filled
	 * the views and started the syncs, and it does not redraw any view.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{ 
		super.onRestoreInstanceState(savedInstanceState);		
		
		// Each key overwrites the value that getData set from the intent extras.
		if (savedInstanceState != null)
		{
			this.ofertes = savedInstanceState.getParcelableArrayList("ofertes");
			this.averias = savedInstanceState.getParcelableArrayList("averias");
			
			this.motivos = savedInstanceState.getParcelableArrayList("motivos");
			this.tipos_averia = savedInstanceState.getParcelableArrayList("tipos_averia");
						
			this.textoslegales = savedInstanceState.getParcelableArrayList("textoslegales");
			
			vBD_ID_RA_FOTOS = savedInstanceState.getLong("vBD_ID_RA_FOTOS");
			
			ID_RA_RECEPCION = savedInstanceState.getString("ID_RA_RECEPCION");			
			
			density = savedInstanceState.getFloat("density");
			
			preu_final = savedInstanceState.getDouble("preu_final");
			preu_final_ofertes = savedInstanceState.getDouble("preu_final_ofertes");
			num_ofertas = savedInstanceState.getInt("num_ofertas");
			sHoraEntrega = savedInstanceState.getString("sHoraEntrega");
			
			sNOR = savedInstanceState.getString("sNOR");
			sTextoLegal = savedInstanceState.getString("sTextoLegal");
			
			bErrorDesperfectos = savedInstanceState.getBoolean("bErrorDesperfectos");
			
			sCifClient = savedInstanceState.getString("sCifClient");
			sNombreClient =  savedInstanceState.getString("sNombreClient");
			sMailClient = savedInstanceState.getString("sMailClient");
			
			validada = savedInstanceState.getBoolean("validada");
			
			layout = savedInstanceState.getInt("layout");
						
			sComentarios = savedInstanceState.getString("sComentarios");
			sFechaEntrega = savedInstanceState.getString("sFechaEntrega");

			finalizada = savedInstanceState.getBoolean("finalizada");
			oficial = savedInstanceState.getBoolean("oficial");
			
			schedule_nor = savedInstanceState.getInt("schedule_nor");
			bOfertasLoaded = savedInstanceState.getBoolean("bOfertasLoaded");
			
			aspectRatio = savedInstanceState.getFloat("aspectRatio");
			screenWidth = savedInstanceState.getFloat("screenWidth");
			fleet = savedInstanceState.getInt("fleet");
			
			showOfertasDiscount = savedInstanceState.getBoolean("showOfertasDiscount");
			
		}		
		
	}//protected void onRestoreInstanceState(Bundle savedInstanceState)

	/**
	 * Clears the field of the matching handler and passes that handler's error message to
	 * Utils.parseHandlerMessage.
	 */
	@Override
	public void catchHandlerMessage(SyncHandler handler)
	{
		if (handler == handlerGetNor)
		{
			handlerGetNor = null;
		}

		if (handler == handlerGetTextoLegal)
		{
			handlerGetTextoLegal = null;
		}
		
		if (handler == handlerUpdateTextosLegales)
		{
			handlerUpdateTextosLegales = null;
		}
		
		// Hands the error message to Utils.parseHandlerMessage along with this activity.
		Utils.parseHandlerMessage(this, handler.getErrorMessage());
		
	}
	
}
