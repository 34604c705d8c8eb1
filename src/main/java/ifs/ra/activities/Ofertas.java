/*
 * Shows a paginated list of offers for one reception, eight per page, where each row lets the user
 * raise or lower a unit count and pick a VAT type, and sends those changes to the server.
 * pagination starts a SyncHandlerGetOfertes, and syncDone refills the shared datos list that
 * AdaptadorOfertas renders. Row edits call updateData, which either launches ActionSelection for a
 * first unit or starts a SyncHandlerUpdateOferta. The flags bSearching, bUpdating, bShownActions
 * and bClose coordinate these asynchronous steps. close and onBackPressed hand the outcome back to
 * the caller as result extras.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.VatTypeAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetOfertes;
import ifs.ra.sync.SyncHandlerUpdateOferta;
import ifs.ra.views.ClearableEditText;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Also acts as the sync delegate for its three handlers and as the filter field's clear listener,
 * so every callback runs against the fields below.
 */
public class Ofertas extends ListViewPaginationActivity implements View.OnClickListener, SyncHandlerDelegate, ClearableEditText.ClearableEditTextListener {
	private ImageButton btnEnd;
	private ClearableEditText etfiltro;
	private ImageButton btnbuscar;
	private ImageView btnaceptar;
	private ListView lvlistaofertas;
	
	private TextView tvDialogTitle;
	
	private Dialog progressDialog;
	
	private AdaptadorOfertas adaptador;
    /**
     * Reception id as received in the intent; addAction and showActions parse it with
     * Long.parseLong, so it must hold a numeric string.
     */
    private String ID_RA_RECEPCION = "0";
    /**
     * When true, rows get no add or minus listeners, so counts are shown read-only.
     */
    private Boolean vpRecepcion_Finalizada=false;

    /**
     * Current page of offers; the adapter is built over this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    private final ArrayList<Oferta> datos= new ArrayList<Oferta>();
    /**
     * Offers edited while opened from the fault screen, merged by id and importer; returned by
     * close as offersAveria.
     */
    private final ArrayList<Oferta> offersAveria = new ArrayList<Oferta>();
    
    /**
     * Each handler reference is set when its request starts and nulled when it reports back, so
     * syncDone can tell which request finished by identity.
     */
    private SyncHandlerGetOfertes handlerGetOfertes = null;
	private SyncHandlerUpdateOferta handlerUpdateOferta = null;
	private SyncHandlerAction handlerAction = null;
	/**
	 * Selected count reported by the server for the whole reception, not only the loaded page.
	 */
	private int total_selected = 0;
	private int total_offers = 0;
	
	/**
	 * Width to height ratio; at 1.5 or below the compact layouts are used, for example 1.33 for a
	 * 4:3 screen.
	 */
	private float aspectRatio = 2.0f;
	private String main_tag="";
	/**
	 * Set while a page fetch runs; pagination ignores calls until syncDone clears it.
	 */
	private boolean bSearching = false;
	private int auto_reception = 0;
	private long workfile_id = 0;
    private Boolean fromAverias = false;
	private int iAverias = 0;
	/**
	 * Nonzero once an action is linked; updates are then sent against this id with source 3, and
	 * the Ofertas flag is left out of the result.
	 */
	private Long action_id = Long.valueOf(0);
	private ArrayList<View> hlviews;
	/**
	 * Set when an update or action prompt starts; cleared when the update handler reports back.
	 */
	private boolean bUpdating = false;
	/**
	 * Prevents launching ActionSelection a second time until its result arrives.
	 */
	private boolean bShownActions = false;
	/**
	 * Row whose first unit started the action flow; read when the action result comes back, -1
	 * until then.
	 */
	private int added_offer_pos = -1;
	/**
	 * Non-null once an action is chosen or created, which makes updateData skip the action prompt
	 * and send the update.
	 */
	private Averia added_action = null;
	private ArrayList<Averia> reception_actions = new ArrayList<Averia>();
	/**
	 * When set, the activity closes after the pending update returns, or at once if nothing is
	 * pending.
	 */
	private boolean bClose = false;
	private long subdivision_id = 0;
	private ArrayList<Vat> branchVatTypes = new ArrayList<Vat>();

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Disabled before the window is shown, so a touch outside the window does not finish the
		// activity without going through close.
		this.setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        aspectRatio = Utils.getScreenAspectRatio(this);
        
        if (aspectRatio <= 1.5)
        	this.setContentView(R.layout.ofertas_43);
        else
        	this.setContentView(R.layout.ofertas);
 
            //Obtener los intent flags
            getBundle();
        
	        //Obtener las Vistas
            getViews();
	        
            // getBundle has already filled subdivision_id, and getViews chose the header tax
            // labels from it; that order is required.
            tvDialogTitle.setText(getString(R.string.titulo2));
    		tvDialogTitle.setTextColor(Theme.getTextColor());
    		
    		// Loads page 1 from index 0; syncDone notifies adaptador, so the adapter must be
    		// assigned before results are delivered.
    		page = 1;
    		pagination(1);
            
            adaptador=new AdaptadorOfertas(this);
            // The adapter keeps this list reference, so every row offers the branch VAT types
            // passed in the intent.
            adaptador.setVatTypes(branchVatTypes);
            lvlistaofertas.setAdapter(adaptador);

    }
    
    /**
     * Shows the shared progress dialog through Utils, replacing the one held; syncDone or
     * hideLoading take it down.
     */
    private void loading()
    {
    	DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() 
    	{
		    public void onCancel(DialogInterface dialog)
		    {
		    	dialog.cancel();
		    }
		};
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getResources().getString(R.string.comentario3));
    }
    
    @Override
    public void onClick(View v)
    {		
		   // The search button reloads from page 1 with the current filter text.
		   if (v.getId() == R.id.btnbuscar)
		   {
	               pagination(1);
		   }	
    }
   
	public void getViews()
	{
		super.getViews();
		
		etfiltro = (ClearableEditText)findViewById(R.id.etfiltro);
		 
		btnbuscar = (ImageButton)findViewById(R.id.btnbuscar);
		
		btnaceptar=(ImageView) (findViewById(R.id.btnaceptar));
		btnaceptar.setFocusableInTouchMode(true);
		
		btnbuscar.setOnClickListener(this);
		
		lvlistaofertas = (ListView)findViewById(R.id.lvlistaofertas);
		tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
	    tvDialogTitle.setFocusable(true);
	    tvDialogTitle.requestFocus();

		btnEnd=(ImageButton)findViewById(R.id.btnEnd);
		TextView tvPrecio = (TextView)findViewById(R.id.tvprecio);
	    TextView tvPrecioOferta = (TextView)findViewById(R.id.tvprecio_oferta);
	    
	    // Both layouts choose the tax label the same way: subdivisions 18 and 19 get the IPSI
	    // label, 5 the IGIC label, Andorra the IGI label, otherwise the default price label stays.
	    // Only the default differs, abbreviated on compact screens.
	    if (aspectRatio <= 1.5)
	    {
			  tvPrecio.setText(getResources().getString(R.string.title_pantalla_ofertas_precio_abr));
			  if (subdivision_id == 18 || subdivision_id == 19)
			  {
				  tvPrecio.setText(getResources().getString(R.string.title_price_IPSI_abr));
			  }
			  else if (subdivision_id == 5)
			  {
				  tvPrecio.setText(getResources().getString(R.string.title_price_IGIC_abr));
			  }
			  else if (Globals.getvCountry().toUpperCase().equals("AD")) //Andorra
			  {
				  tvPrecio.setText(getResources().getString(R.string.title_price_IGI_abr));
			  }
			  tvPrecioOferta.setText(getResources().getString(R.string.title_pantalla_ofertas_precio_iva));
	    }
	    else
	    {
			  tvPrecio.setText(getResources().getString(R.string.title_pantalla_ofertas_precio));
			  if (subdivision_id == 18 || subdivision_id == 19)
			  {
				  tvPrecio.setText(getResources().getString(R.string.title_price_IPSI_abr));
			  }
			  else if (subdivision_id == 5)
			  {
				  tvPrecio.setText(getResources().getString(R.string.title_price_IGIC_abr));
			  }
			  else if (Globals.getvCountry().toUpperCase().equals("AD")) //Andorra
			  {
				  tvPrecio.setText(getResources().getString(R.string.title_price_IGI_abr));
			  }
			  tvPrecioOferta.setText(getResources().getString(R.string.title_pantalla_ofertas_precio_iva));
	    }
	    
	    // In right-to-left locales the header prices are centered, matching the same rule applied
	    // in each row.
	    if (Utils.isRTL())
	    {
	    	tvPrecio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	    	tvPrecioOferta.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	    }
	
	    // llmain may be absent, in which case main_tag stays empty.
	    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.llmain);
	    if (linearLayout != null)
	    	main_tag = (String)linearLayout.getTag();
		
	    // Accept marks the activity to close and sends the first modified offer; the close happens
	    // when that update returns, or at once if none is pending.
	    btnaceptar.setOnClickListener(new View.OnClickListener() 
	    {	
		@Override
		public void onClick(View v) 
		{
			bClose = true;
		    	sendPendingOfertas();
		    	
		}
		
	});
	    
	    // Gaining focus counts as a click, so the requestFocus calls in close and onBackPressed
	    // can run the accept path.
	    btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus)
					v.performClick();
				
			}
		});
	    
	    etfiltro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if (hasFocus)
					btnbuscar.setFocusable(true);
				
			}
		});
	    
	    // Registers this activity for the clear callback; didClearText reloads page 1.
	    etfiltro.setListener(this, 0, true);
	    
	    // Hardware Enter runs the search instead of inserting a newline.
	    etfiltro.setOnKeyListener(new View.OnKeyListener()
        {
        public boolean onKey(View view, int keyCode, KeyEvent event) 
        {

       	 if (keyCode == KeyEvent.KEYCODE_ENTER)
       	 {
       		 pagination(1);
       		 
       		 return true;
       	 }
       	 
       	 return false;
       	
        }
       });
	    
	    etfiltro.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) 
            {

           	 // Both the send action and an unspecified action start the search.
           	 if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
           	 {
           		 pagination(1);
           		 
           		 return true;
           	 }
           	 
           	 return false;
           }
        });
	    
	    btnEnd.setOnClickListener(new View.OnClickListener() {
			
			   @Override
			   public void onClick(View arg0) {
				   
				   //Get selected units
					int total_selected = getSelectedItems();
					// Jumps to the page after the selected rows, in pages of 8: with 20 offers and
					// 3 selected among the loaded rows, the offset is 17, 17 / 8 = 2 plus 1 for
					// the remainder, so page 3.
					int offset = total_offers - total_selected;
					int pag = (offset % 8) == 0 ? 0 : 1;
					pag = (offset / 8)+pag;
				
				   
				   pagination(pag);
			   }
		});
		   
		  Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		  
		  // Collected before setBrandColor runs below, because setBrandColor iterates hlviews.
		  hlviews = Utils.getViewsByTag(linearLayout, "horizontal_line");
		  RelativeLayout tvDialogTitleContainer = (RelativeLayout)findViewById(R.id.clDialogTitlebar);
		  tvDialogTitleContainer.setBackgroundColor(Theme.getBrandColor());

		  ImageView imgCloseButton = (ImageView)findViewById(R.id.btnCloseDialog);
		  imgCloseButton.setOnClickListener(new View.OnClickListener()
		  {

			     @Override
			     public void onClick(View view)
			     {

					close();
				  }
		  });

		  imgCloseButton.setBackgroundColor(Theme.getBrandColor());
		  Theme.setImageViewEnabled(this, imgCloseButton, true, Theme.getTextColor(), Theme.getTextColor());
		  
		  RelativeLayout filterLayout = (RelativeLayout)findViewById(R.id.rlfiltro);
		  filterLayout.setVisibility(View.VISIBLE);
		  
		  setBrandColor();
	    
	}
	
	/**
	 * Reads the launch extras; the optional VAT list, action list and subdivision id keep their
	 * defaults when their keys are absent.
	 */
	private void getBundle()
	{
	       Bundle extras = getIntent().getExtras(); 
	       
	       ID_RA_RECEPCION = extras.getString("ID_RA_RECEPCION");
	 	   vpRecepcion_Finalizada=extras.getBoolean("FINALIZADA");
	 	   auto_reception=extras.getInt("autoreception");
	 	   workfile_id=extras.getLong("workfile_id");
	 	   
	 	   fromAverias = extras.getBoolean("fromAverias");
	 	   iAverias = extras.getInt("Averias");
	 	   action_id = extras.getLong("action_id");
	 	   
	 	  if (getIntent().hasExtra("reception_actions"))
	 	   	this.reception_actions = extras.getParcelableArrayList("reception_actions");
	 	   
	 	   if (getIntent().hasExtra("subdivision_id"))
	 		   this.subdivision_id = extras.getLong("subdivision_id");
		 		   
	 	  if (getIntent().hasExtra("branchVatTypes"))
		   	this.branchVatTypes = extras.getParcelableArrayList("branchVatTypes");
	
	}
	
	/**
	 * Dispatches on which handler finished by comparing references. When the first argument is
	 * true, the handler's results are applied; otherwise, unless the request was cancelled,
	 * Utils.checkAccess handles it. In every case the finished handler reference is cleared and
	 * the progress dialog dismissed.
	 */
	@Override
	public void syncDone(boolean error, SyncHandler sh) 
	{
		if (error)
		{					
			if (sh==handlerGetOfertes)
			{			     
				// The fetch result replaces datos wholesale, and the totals feed the pagination
				// controls through checkPagination.
				bSearching = false;
				total_selected = handlerGetOfertes.getTotalSelected();
				checkPagination(handlerGetOfertes.getTotal(), total_selected);
				total_offers = handlerGetOfertes.getTotal();
					
					datos.clear();

					for (int i=0;i<handlerGetOfertes.getOfertes().size();i++)
					{
						Oferta offer = handlerGetOfertes.getOfertes().get(i);
						offer.getUnidades();
						
						datos.add(offer);
					}

					adaptador.notifyDataSetChanged();
					
					paging = false;
					
					try
					{
						// An empty page shows a notice whose OK button only dismisses it.
						if (datos.size() <= 0)
						{
							DialogInterface.OnClickListener onAccept = new DialogInterface.OnClickListener() 
							{
						          public void onClick(DialogInterface dialog, int which)
						          {
						        	  dialog.cancel();
						          }
							};
							Utils.showMessage(getString(R.string.comentario8), "OK", this, onAccept);
							
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
			}
			else if (sh==handlerGetOfertes)
			{			     
				bUpdating = false;
			}
			else if (sh==handlerUpdateOferta)
			{
				// Stores the server's offer id on the row the request was made for, provided that
				// position is still in range after a refill; later edits of that row then take the
				// update branch in updateData.
				if (handlerUpdateOferta.wf_offer_id > 0 && handlerUpdateOferta.position < datos.size())
				{
					datos.get(handlerUpdateOferta.position).wf_offer_id = handlerUpdateOferta.wf_offer_id;
				}
				
				bUpdating = false;
				
				hideLoading();
				
				// bClose is set by the accept button or an action flow, so the activity finishes
				// once this save returns.
				if (bClose)
					close();
			}
			else if (sh==handlerAction)
			{
				// Records the newly created action together with the offer that triggered it, then
				// saves that offer against the new action id and closes afterward.
				added_action = new Averia();
				added_action.setId(handlerAction.id);
				added_action.setAveria(handlerAction.description);
				added_action.setTipo(handlerAction.type);
				added_action.getOffers().add(datos.get(added_offer_pos));
				
				action_id = handlerAction.id;
				
				bClose = true;
				updateData(added_offer_pos, false);
			}
			
			
		}
		else if (!sh.getCancelled())
		{
			Utils.checkAccess(this, sh);
			if (sh==handlerGetOfertes)
				bSearching = false;
		}	
		
		// Clearing the reference lets the next request of that kind start fresh and keeps a later
		// callback from matching it.
		if (sh==handlerGetOfertes)
			handlerGetOfertes = null;
		
		if (sh==handlerUpdateOferta)
			handlerUpdateOferta = null;			

		if (sh==handlerAction)
			handlerAction = null;	
		
		// Dialog dismissal is skipped when the activity is already finishing.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null)
			{

				progressDialog.dismiss();
				progressDialog = null;

			}
		}
    
	}
	
	/**
	 * Renders datos directly, so notifyDataSetChanged after any change to datos redraws the rows.
	 * Each call inflates a fresh row instead of reusing convertView, so listeners and VAT adapters
	 * are rebuilt on every bind.
	 */
	class AdaptadorOfertas extends ArrayAdapter
	{
	    final Activity context;
	    private ArrayList<Vat> vatTypes = new ArrayList<Vat>();

	    AdaptadorOfertas(Activity context)
	    {
	        super(context, R.layout.listitem_ofertas, datos);
	        this.context = context;
	    }
	    
	    /**
	     * Stores the reference as given; the activity passes branchVatTypes.
	     */
	    public void setVatTypes(ArrayList<Vat> vatTypes)
	    {
	    	this.vatTypes = vatTypes;
	    }

	    @Override
	    public View getView(final int pos, View convertView, ViewGroup parent)
	    {
	        LayoutInflater inflater = context.getLayoutInflater();
	        View item = inflater.inflate(R.layout.listitem_ofertas, null);

	        // On compact screens the 4:3 row layout is used instead of item.
	        final View main_view = aspectRatio <= 1.5 ? inflater.inflate(R.layout.listitem_ofertas_43, null) : item;
	  
	        LinearLayout ly1 = (LinearLayout)main_view.findViewById(R.id.ly1);
	        boolean large = false;
	        // The wide row layout is recognised by the tag sw600dp on ly1, which selects larger
	        // font scales for the prices.
	        if (ly1 != null && ly1.getTag() != null && ly1.getTag().toString().equalsIgnoreCase("sw600dp"))
	        	large = true;

			//ITEM CARD
			TextView tvCodigo = (TextView)main_view.findViewById(R.id.tvcodigo);
			TextView tvDescripcion = (TextView)main_view.findViewById(R.id.tvdescrip);
			TextView tvPrecio = (TextView)main_view.findViewById(R.id.tvprecio);
			ImageView ivFoto = (ImageView)main_view.findViewById(R.id.imgfoto);
			Spinner spVatTypes = (Spinner)main_view.findViewById(R.id.spVatTypes);

			ImageView btnAdd = (ImageView)main_view.findViewById(R.id.btnAdd);
			ImageView btnMinus = (ImageView)main_view.findViewById(R.id.btnMinus);
	    	
			TextView tvPvpOferta = (TextView)main_view.findViewById(R.id.tvpvp_oferta);
	    	
	    	final EditText etunidades = (EditText)main_view.findViewById(R.id.etunidades);
	    	View hlfooter = main_view.findViewById(R.id.hlfooter);
		    int selectedColor = Theme.getSecondaryColor();
	    	hlfooter.setBackgroundColor(selectedColor);
	    	// Selected rows use the secondary color at alpha 30 of 255, roughly 12% opacity.
	    	int alpha = 30;
	    	int lightSelectedColor = ColorUtils.setAlphaComponent(selectedColor, alpha);
	    	selectedColor = lightSelectedColor;
	    	
	    	// Rows with at least one unit get the tinted background and selected button images;
	    	// other rows get the neutral ones.
	    	if (datos.get(pos).getUnidades() > 0)
		    {
		    	main_view.setBackgroundColor(lightSelectedColor);
		    	btnAdd.setImageResource(R.drawable.btn_add_selected);
		    	Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		    	btnMinus.setImageResource(R.drawable.btn_minus_selected);
		    	Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		    }
		    else
		    {
		    	main_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));
		    	btnAdd.setImageResource(R.drawable.btn_add);
		    	Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		    	btnMinus.setImageResource(R.drawable.btn_minus);
		    	Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		    }
	    	
	    	//Not editable
	    	etunidades.setEnabled(false);
	    	
	    	btnAdd.setTag(String.valueOf(pos));
	    	
	    	// Listeners are attached only while the reception is open.
	    	if (!vpRecepcion_Finalizada)
	        {
	          //Agregar
	        
	    	 final int finalSelectedColor = selectedColor;
	         btnAdd.setOnClickListener(new View.OnClickListener()
	         {
	
	             @Override
	             public void onClick(View view)
	             {
	            	 // The count is read back from the field rather than from the offer, with line
	            	 // breaks removed and an empty field taken as 0.
	            	 int units = etunidades.getText().toString().replaceAll("[\n\r]", "").isEmpty() || etunidades.getText().toString().replaceAll("[\n\r]", "").equalsIgnoreCase("") ? 0 : Integer.parseInt(etunidades.getText().toString().replaceAll("[\n\r]", ""));
	            	 
						// Until the server returns an id for a new row, the count cannot pass 2: a
						// tap at 2 or more is ignored.
						if (datos.get(pos).wf_offer_id == 0 && units >1)
						{
							return;
						}

	                 
	                 // The count is capped at 99; a tap at 99 leaves it unchanged, and nothing is
	                 // saved because the stored count is equal.
	                 if (units < 99)
	                 {
	                	 units += 1;
	                	 
	                	 etunidades.requestFocus();
	                	 etunidades.setText(String.valueOf(units));
	                 }
	                 
	                 if (units > 0)
				     {
				    	main_view.setBackgroundColor(finalSelectedColor);
				    	btnAdd.setImageResource(R.drawable.btn_add_selected);
				    	Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
				    	btnMinus.setImageResource(R.drawable.btn_minus_selected);
				    	Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
				     }
				     else
				     {
				    	main_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));
				    	btnAdd.setImageResource(R.drawable.btn_add);
				    	Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
				    	btnMinus.setImageResource(R.drawable.btn_minus);
				    	Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
				     }
				     
					 // Only a real change is saved; sync false lets updateData prompt for an
					 // action on the first unit.
					 if (pos < datos.size())
					 {
						if (datos.get(pos).getUnidades() != units)
						{
							datos.get(pos).setUnidades(units);
							datos.get(pos).setModified(true);
							updateData(pos, false);
						}
					  
					 }
	
					}
				});
	         
	        }
	    	
	    	btnMinus.setTag(String.valueOf(pos));
	    	
	    	if (!vpRecepcion_Finalizada)
	        {
	    	 final int finalSelectedColor = selectedColor;
	    	 final ImageView finalbtnAdd = btnAdd;
	         btnMinus.setOnClickListener(new View.OnClickListener()
	         {
	
	             @Override
	             public void onClick(View view)
	             {
	            	 // Same parse as the add button; the count is decremented with a floor of 0,
	            	 // so a tap at 0 changes nothing.
	            	 int units = etunidades.getText().toString().replaceAll("[\n\r]", "").isEmpty() || etunidades.getText().toString().replaceAll("[\n\r]", "").equalsIgnoreCase("") ? 0 : Integer.parseInt(etunidades.getText().toString().replaceAll("[\n\r]", ""));
	            	 
	                 if (units > 0)
	                 {
	                	 units -= 1;
	                	 
	                	 etunidades.requestFocus();
	                	 etunidades.setText(String.valueOf(units));
	                 }
	                 
	                 if (units > 0)
				     {
				    	main_view.setBackgroundColor(finalSelectedColor);
				    	finalbtnAdd.setImageResource(R.drawable.btn_add_selected);
				    	Theme.setImageViewEnabled(getContext(), finalbtnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
				    	btnMinus.setImageResource(R.drawable.btn_minus_selected);
				    	Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
				     }
				     else
				     {
				    	main_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));
				    	finalbtnAdd.setImageResource(R.drawable.btn_add);
				    	Theme.setImageViewEnabled(getContext(), finalbtnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
				    	btnMinus.setImageResource(R.drawable.btn_minus);
				    	Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
				     }
				     
					 if (pos < datos.size())
					 {
						if (datos.get(pos).getUnidades() != units)
						{
							datos.get(pos).setUnidades(units);
							datos.get(pos).setModified(true);
							// Removals pass sync true, so they never trigger the action prompt.
							updateData(pos, true);
						}
					  
					 }
	
					}
				});
	         
	        }
	        try
	        {
		    	tvCodigo.setText(datos.get(pos).getcodigo());
		    	tvDescripcion.setText(Html.fromHtml(Utils.fixHtmlLines(datos.get(pos).getDescripcionC())));
		    	
		    	etunidades.setText(String.valueOf(datos.get(pos).getUnidades()));
		    	
		    	// The image request carries the offer photo id, a width of 100, the validation key
		    	// and the importer; Utils encodes it before Glide loads it into a 100 by 100 box.
		    	String imageURL = Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=ofertas&id=%s&width=%d&validation_key=%s&importador=%d";
		    	imageURL = String.format(imageURL, datos.get(pos).getIdFotoOferta(), 100, Globals.getvValidation_key(), datos.get(pos).getImportador());
		    	        	
		    	Glide.with(context)
			    .load(Utils.getImageUrlEncode(imageURL))
			    .override(100, 100)
			    .centerInside()
			    .into(ivFoto);
	        	
	        	ivFoto.setTag(String.valueOf(datos.get(pos).getId()));
	        	
	        	ivFoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Tapping the thumbnail opens ImageSlider with all photos of the offer and
						// its importer.
						Intent i = new Intent(Ofertas.this,
								ImageSlider.class);
						
						i.putExtra("photos", datos.get(pos).getPhotos());
	                i.putExtra("importador", datos.get(pos).getImportador());
			    		startActivity(i);
					}
				});
	        
			
	        }
	        catch (Exception e) {
	    		e.printStackTrace();
	    	}
	        
	        // Offers without photos keep the image cell's space but hide the image.
	        if (datos.get(pos).getTieneFotos())
	        {
	        	ivFoto.setEnabled(true);
	        }
	        else
	        {
	        	ivFoto.setVisibility(View.INVISIBLE);
	        }
	        
	        try 
	        {
	        	
	    		// The displayed price is the offer price when present, else the list price; the
	    		// list price is always shown struck through below it.
	    		Double pvp = datos.get(pos).getPvp();
	    		if (datos.get(pos).getPvpOferta() != null)
	    			pvp = datos.get(pos).getPvpOferta();
	    		
	    		String olssymbols = "";

	    		olssymbols = Utils.getCurrencyFormat(datos.get(pos).getPvp(), Ofertas.this);
	    				
	    		olssymbols = String.format("%s", 
				olssymbols);
	    		
	    		
	    		String formatedpvp = Utils.getCurrencyFormat(pvp, Ofertas.this);
				
				// The discount rounds 100 minus the offer to list ratio: list 50 and offer 40 give
				// 100 - 80 = 20%. Without an offer price it is 0.
				long percentage = datos.get(pos).getPvpOferta() != null ? Math.round((100 - ((datos.get(pos).getPvpOferta().doubleValue()/datos.get(pos).getPvp().doubleValue())*100))) : 0;
				String price_line = formatedpvp + "\n";
				// The text is the shown price, a newline, the struck list price and the
				// percentage.
				String concat_correct = formatedpvp + "\n" + olssymbols + " " + percentage + "%";
				
				SpannableString ss1=  new SpannableString(concat_correct);

				// A shown price over 10 characters, or any list price text, shrinks both lines;
				// wide rows use larger scale factors.
				int price_len = formatedpvp.length();
				//If too much then put original in small text
				if (price_len > 10 || olssymbols.length() > 0)
				{
					if (large)
					{
						ss1.setSpan(new RelativeSizeSpan(0.8f), price_line.length(), concat_correct.length(), 0);
						ss1.setSpan(new RelativeSizeSpan(0.9f), 0, price_line.length(), 0);
					}
					else
					{
						ss1.setSpan(new RelativeSizeSpan(0.6f), price_line.length(), concat_correct.length(), 0);
						ss1.setSpan(new RelativeSizeSpan(0.8f), 0, price_line.length(), 0);
					}
				}
				else
				{
					if (large)
					{
						ss1.setSpan(new RelativeSizeSpan(0.9f), price_line.length(), concat_correct.length(), 0);
					}
					else
					{
						ss1.setSpan(new RelativeSizeSpan(0.8f), price_line.length(), concat_correct.length(), 0);
					}
				}
				// Strikes exactly the list price, from the start of the second line for its
				// length, leaving the percentage unstruck.
				ss1.setSpan(new StrikethroughSpan(), price_line.length(), price_line.length() + olssymbols.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				tvPrecio.setText(ss1);
	    		
				// The right column shows the chosen price with the row's VAT applied by
				// Utils.getTaxPrice, scaled down under the same length rule.
				formatedpvp = Utils.getCurrencyFormat(Utils.getTaxPrice(pvp, datos.get(pos).vat_value), Ofertas.this);
				
				if (formatedpvp.length() > 10 || olssymbols.length() > 0)
				{
					ss1=  new SpannableString(formatedpvp);
					
					if (large)
						ss1.setSpan(new RelativeSizeSpan(0.85f),0, formatedpvp.length(), 0);
					else
						ss1.setSpan(new RelativeSizeSpan(0.75f),0, formatedpvp.length(), 0);
					
					tvPvpOferta.setText(ss1);
				}
				else
				{
					tvPvpOferta.setText(formatedpvp);
				}

				if (Utils.isRTL())
			    {
					tvPrecio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					tvPvpOferta.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			    }
	         
			} 
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	}
	        
	        // A fresh VAT adapter for each row, filled from the shared VAT list.
	        VatTypeAdapter adapter = new VatTypeAdapter(context);
	        adapter.setNotifyOnChange(true);
	        adapter.clear();
	        
	        for (int i=0;i<vatTypes.size();i++)
	        {
	        	adapter.add(vatTypes.get(i));
	        }
			adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);	

	        spVatTypes.setAdapter(adapter);
	        
	        // The previous listener is removed before the saved selection is restored; the id
	        // comparison in the new listener also ignores a selection equal to the stored one.
	        spVatTypes.setOnItemSelectedListener(null);
	        
	        // A saved VAT id selects its matching entry; an id not in the list falls back to the
	        // first entry.
	        if (datos.get(pos).vat_id > 0)
	        {
	        	int itemidx = 0;
	        	for (int i=0;i<vatTypes.size();i++)
	    		{
	    			//Set saved idx
	    			if (vatTypes.get(i).getId() == datos.get(pos).vat_id)
	    			{
	    				itemidx = i;
	    			}
	    		}
	        	
	        	spVatTypes.setSelection(itemidx);
	        }
	        
	    	final TextView finaltvPvpOferta = tvPvpOferta;
	    	final boolean finallargeSetting = large;
	    	
	        spVatTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	        {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				{
					// Acts only on a real change: stores the new VAT id and rate, redraws the
					// taxed price and, if the row has units, saves it.
					if (vatTypes.size()>0 && datos.get(pos).vat_id != vatTypes.get(position).getId())
					{
						datos.get(pos).vat_id = vatTypes.get(position).getId();
						datos.get(pos).vat_value = vatTypes.get(position).getValue();
						
						Double pvp = datos.get(pos).getPvp();
			    		if (datos.get(pos).getPvpOferta() != null)
			    			pvp = datos.get(pos).getPvpOferta();
			    		
			    		String formatedpvp = Utils.getCurrencyFormat(Utils.getTaxPrice(pvp, datos.get(pos).vat_value), Ofertas.this);
	    				
	    				String olssymbols = "";
	    						
	    				olssymbols = String.format("%s", 
	    				Utils.getCurrencyFormat(datos.get(pos).getPvp(), Ofertas.this));
		    			
		    			if (formatedpvp.length()>10 || olssymbols.length() > 0)
		    			{
		    				SpannableString ss1=  new SpannableString(formatedpvp);
		    				
		    				if (finallargeSetting)
		    					ss1.setSpan(new RelativeSizeSpan(0.85f),0, formatedpvp.length(), 0);
		    				else
		    					ss1.setSpan(new RelativeSizeSpan(0.75f),0, formatedpvp.length(), 0);
		    				
		    				finaltvPvpOferta.setText(ss1);
		    			}
		    			else
		    			{
		    				finaltvPvpOferta.setText(formatedpvp);
		    			}
						
						if (pos < datos.size())
						 {
							if (datos.get(pos).getUnidades() > 0)
								{
								datos.get(pos).setModified(true);
								updateData(pos, true);
								}
						  
						 }
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			});
	        
	        // With a single VAT type there is nothing to choose, so the spinner is disabled and
	        // given the disabled background.
	        if (vatTypes.size()==1)
	        {
	        	spVatTypes.setEnabled(false);
	        	spVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);
	        }
	        

			return(main_view);
	    }
	}
	

	/**
	 * Reapplies theme colors to the header controls and separator lines; hlviews must be filled
	 * before this runs.
	 */
	@Override
	public void setBrandColor() {
		super.setBrandColor();
		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        
        Theme.setImageButtonEnabled(this, btnbuscar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        
        for (View view : hlviews)
        {
        	view.setBackgroundColor(Theme.getSecondaryColor());
        }
		
	}

	/**
	 * Sends at most one modified offer per call, clearing its flag first; the loop stops at the
	 * first match. With bClose set and nothing modified, the activity closes right away.
	 */
	private void sendPendingOfertas()
	{		  
		  boolean pending = false;
		  
	  	  for (int i = 0; i < datos.size(); i++)
	      {
	    	  if (datos.get(i).getModified())
	    	  {
	    		  Log.d("Ofertes", "sendPendingOfertas pos : " + i);
	    		  
	    		  datos.get(i).setModified(false);

	    		  pending = true;
	    		  updateData(i, true);
	    		  break;
	    	  }
	      }
	  	  
	  	  	if (bClose && !pending)
	  	  	{
	  	  		close();
	  	  	}
		  
	}
	
	/**
	 * Requests one page of 8 offers: page n starts at (n - 1) * 8, so page 3 starts at 16, and
	 * page 0 is treated as page 1 starting at 0. Calls made while a fetch runs are dropped.
	 */
	@Override
	public void pagination(int pag)
    {
		
		if (bSearching)
			return;
		
		bSearching = true;
		
		int start = 0;
		if (pag != 0)
			start = (pag - 1) * 8;
		
		// Sends the first pending edit before the fetch, because the refill replaces the offer
		// objects in datos along with their modified flags.
		sendPendingOfertas();
		
		if (pag == 0)
			this.page = pag + 1;
		else
			this.page = pag;
		
		// The filter text, reception, workfile, start index, auto-reception mode and action id
		// define the query.
		handlerGetOfertes = new SyncHandlerGetOfertes(this, this);
		handlerGetOfertes.setId(ID_RA_RECEPCION);
		handlerGetOfertes.setWorkfileId(workfile_id);
		handlerGetOfertes.setFiltro(etfiltro.getText().toString());
		handlerGetOfertes.setStart(start);
		handlerGetOfertes.setAutoreception(auto_reception);
		handlerGetOfertes.setActionId(action_id);
		
		handlerGetOfertes.start();
				
		this.loading();

   }
	
	@Override
	public void didClearText(int field_id) 
	{
		
		pagination(1);
		
	}
	
	/**
	 * Handles the result of the action prompt from showActions. On OK the chosen action id is
	 * linked, the returned unit count stored and the row saved, and the activity closes afterward.
	 * On cancel the row's count goes back to 0.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == Globals.CODE_ACTION_SELECTION)
		{
			bShownActions = false;
	    	if (resultCode == RESULT_OK)
			{

	    		if (data != null)
	    		{
					action_id = data.getExtras().getLong("action_id");
					
					added_action = new Averia();
					added_action.setId(action_id);
					
					bClose = true;
						
					datos.get(added_offer_pos).setUnidades(data.getExtras().getInt("units"));
					updateData(added_offer_pos, false);
	    		}
			}
	    	else
	    	{
	    		datos.get(added_offer_pos).setUnidades(0);
	    		adaptador.notifyDataSetChanged();
	    	}
		}
	}

	/**
	 * Called with a handler error: the matching reference is cleared and Utils shows the message.
	 */
	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		if (handler == handlerGetOfertes)
			handlerGetOfertes = null;
		
		if (handler == handlerUpdateOferta)
			handlerUpdateOferta = null;			

		if (handler == handlerAction)
			handlerAction = null;	
		
		Utils.parseHandlerMessage(this, handler.getErrorMessage());
	}

	/**
	 * Counts rows with at least one unit, over the loaded page only.
	 */
	private int getSelectedItems()
	{
		int totalselected = 0;
		for (int i=0;i<datos.size();i++)
		{
			if (datos.get(i).getUnidades() > 0)
				totalselected += 1;
		}
		
		return totalselected;
	}
	
	/**
	 * Decides how to save the row at pos; sync false marks a direct add and allows the action
	 * prompt, sync true skips it. Without a connection nothing is sent, but the fault-screen list
	 * and the view are still updated.
	 */
	private void updateData(final int pos, boolean sync)
	{
		// While a previous update runs, the calling thread pauses once for 200 ms; it does not
		// wait for completion.
		if (bUpdating)
		{
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
		
		//Wait for id
		if (datos.get(pos).wf_offer_id == 0 && datos.get(pos).getUnidades() != 1)
		{
			// A row with no server id and a count other than 1 pauses another 500 ms, giving the
			// first save time to return its id.
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}
		

		if (Utils.checkInternetConnection(this))
		{

			// Set before either branch; cleared by syncDone for the update handler.
			bUpdating = true;
			//Show actions popup only for new offers
			if (Globals.getvMandatoryActions() == 1 && added_action == null && !fromAverias && datos.get(pos).getUnidades() == 1 && sync == false)
			{
				// With mandatory actions on, no action chosen yet, not opened from the fault
				// screen and the first unit just added, the user must pick an action before
				// anything is saved.
				showActions(pos);
			}
			else if (datos.get(pos).wf_offer_id > 0 || datos.get(pos).getUnidades() == 1 || added_action != null)
			{
				// Otherwise the row is saved if it already has a server id, if this is its first
				// unit, or if an action is linked; a row with no id and any other count is not
				// sent.
				handlerUpdateOferta = new SyncHandlerUpdateOferta(this, this);
				handlerUpdateOferta.setId(datos.get(pos).getId().toString());
				handlerUpdateOferta.setIdRA(ID_RA_RECEPCION);
				handlerUpdateOferta.setUnidades(Integer.valueOf(datos.get(pos).getUnidades()));
				handlerUpdateOferta.setImportador(datos.get(pos).getImportador());
				handlerUpdateOferta.wf_offer_id = datos.get(pos).wf_offer_id;
				handlerUpdateOferta.position = pos;
				handlerUpdateOferta.vat_id = datos.get(pos).vat_id;
				handlerUpdateOferta.vat_value = datos.get(pos).vat_value;
								
				// With a linked action the save targets that action instead of the reception,
				// flagged as source 3.
				if (action_id > 0)
				{
					handlerUpdateOferta.setIdRA(String.valueOf(action_id));
					handlerUpdateOferta.setSource(3);
				}
				
				handlerUpdateOferta.start();
				this.loading();
			}


		}
		
		// Offers edited from the fault screen get discount and final amount zeroed and are merged
		// by id and importer into offersAveria, updating the count of an existing entry instead of
		// adding a duplicate; the same Oferta instance held in datos is added.
		if (fromAverias)
		{
			Oferta offer = datos.get(pos);
			offer.setDescuento(0.0);
			offer.setImporteFinal(0.0);
			
			boolean found = false;
			for (int z=0;z<offersAveria.size();z++)
			{
				if (Objects.equals(offersAveria.get(z).getId(), offer.getId()) && Objects.equals(offersAveria.get(z).getImportador(), offer.getImportador()))
				{
					found = true;
					offersAveria.get(z).setUnidades(datos.get(pos).getUnidades());
					break;
				}
			}
			
			if (!found)
				offersAveria.add(offer);
		}
		
		adaptador.notifyDataSetChanged();
	}
	
	/**
	 * Creates an action on the server named after the offer, with the default action type and
	 * source 0, remembering the row; syncDone then links the action and saves the row.
	 */
	private void addAction(int pos)
	{
		//Add action for offer
		
		handlerAction = new SyncHandlerAction(this, this);
		handlerAction.ref_id = Long.parseLong(ID_RA_RECEPCION);
		handlerAction.description = datos.get(pos).getDescripcionC();
		handlerAction.source = 0;
		
		handlerAction.type = AveriaTipo.getDefaultActionType(this);
		
		added_offer_pos = pos;
		
		handlerAction.start();
		this.loading();
		
	}
	
	/**
	 * Launches ActionSelection with the offer description and reception id, plus the reception
	 * actions when any has a positive id; the result returns through onActivityResult.
	 */
	private void showActions(int pos)
	{
		added_offer_pos = pos;
    	if (!bShownActions)
    	{
	    	bShownActions = true;
	    	
    		Intent i = new Intent(this, ActionSelection.class);
    		Bundle bundle = new Bundle();
    		if (hasActions())
    			bundle.putParcelableArrayList("actions", this.reception_actions);
    		bundle.putString("action_name", datos.get(pos).getDescripcionC());
    		bundle.putLong("ref_id", Long.parseLong(ID_RA_RECEPCION));
    		bundle.putInt("source", 0);
    		i.putExtras(bundle);

    		startActivityForResult(i, Globals.CODE_ACTION_SELECTION);
    	
    	}
    	
	}
	
	/**
	 * Returns the Ofertas flag only when no action is linked; requesting focus on accept may
	 * trigger its focus listener, and with it the accept path, before the default back handling
	 * runs.
	 */
	@Override
	public void onBackPressed()
    {
		
    	Bundle bundle = new Bundle();
    	bundle.putString("accion", "datos");
    	if (this.action_id == 0)
    		bundle.putString("Ofertas", hasOfertas());
        Intent data = new Intent();
        data.putExtras(bundle);
		setResult(RESULT_OK, data);
    	
		btnaceptar.requestFocus();
		super.onBackPressed();

    }
	
	/**
	 * Answers T when the server reported selected offers or any loaded row has units, otherwise F.
	 */
	private String hasOfertas()
    {
		if (total_selected > 0)
		{
	        return "T";
		}
		else
		{
			for (int i=0;i<datos.size();i++)
			{
				if (datos.get(i).getUnidades()>0)
					return "T";
			}
		}
		
        return "F";
    }
	
	/**
	 * True when at least one reception action has a positive id; a null or empty list gives false.
	 */
	private boolean hasActions()
    {
		if (this.reception_actions != null && !(this.reception_actions.size() == 0))
		{
			for (int i=0;i<this.reception_actions.size();i++)
			{
				if (this.reception_actions.get(i).getId() > 0)
				{
					return true;
				}
			}
		}
		
        return false;
    }
	
	/**
	 * Packs the result: the fault-screen offers, the Ofertas flag when no action is linked, the
	 * fault count and origin, and the added action when present, then finishes.
	 */
	public void close()
	{
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("offersAveria", offersAveria);
		bundle.putString("accion", "datos");
		if (this.action_id == 0)
			bundle.putString("Ofertas", hasOfertas());
		bundle.putInt("Averias", iAverias);					
		bundle.putBoolean("fromAverias", fromAverias);
		Intent data = new Intent();
		data.putExtras(bundle);
		if (added_action != null)
			data.putExtra("added_action", (Parcelable) added_action);
		setResult(RESULT_OK, data);
		
		btnaceptar.requestFocus();
		finish();		
	}
}
