/*
 * Shows a paged, filterable list of tyres for a reception, sends changes in tyre units to the
 * server, and returns the chosen tyres and any linked action to the calling screen. onCreate reads
 * the launch extras, binds the views and their listeners, then calls pagination(1). That call
 * builds a SyncHandlerGetTyres from the size fields, brand, season type and page offset. syncDone
 * receives every handler result: it refills the adapter and datos after a list load, saves server
 * ids after a tyre update, and continues the update after an action is created. updateData decides
 * for each tyre whether an action must be picked or created first, whether an update is sent now,
 * or whether the row is only flagged as modified. close and onBackPressed pack the result bundle.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.constraintlayout.widget.ConstraintLayout;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.SpecialTyreAdapter;
import ifs.ra.adapters.TyreAdapter;
import ifs.ra.adapters.TyreBrandAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.SpecialTyre;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetTyres;
import ifs.ra.sync.SyncHandlerUpdateTyre;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class Tyres extends ListViewPaginationActivity implements OnClickListener, SyncHandlerDelegate{

    private RelativeLayout clDialogTitlebar;
    private TextView tvDialogTitle;
    private ImageView btnCloseDialog, ivShowSuggested;
    private EditText etWidth, etAspectRatio, etDiameter, etLoadIndex, etSpeedRating;
    private ImageButton btnbuscar, btnEnd;
    private ImageView btnaceptar;
    private ImageView btnlogo;
    private ListView lvlistatyres;

    private ArrayList<View> hlviews;

    /**
     * Read from the launch extras and passed to the adapter before the list is shown.
     */
    private Boolean finalizada=false;

    /**
     * Reception id from the launch extras. It is the query id for list loads and the update target
     * while no action id is set; addAction and showActions parse it with Long.parseLong, so it
     * must be numeric there.
     */
    private String id_reception="0";

    private Dialog progressDialog;

    private SyncHandlerGetTyres handlerGetTyres;
    private SyncHandlerUpdateTyre handlerUpdateTyre;

    private TyreAdapter tyreAdapter;

    /**
     * Holds the same Tyre objects as the adapter for the current page. hasTyres and
     * getSelectedItems count its rows, and onActivityResult indexes it with added_tyre_pos.
     */
    private final ArrayList<Tyre> datos=new ArrayList<Tyre>();
    /**
     * Filled by updateData only when the screen was opened from the actions flow, with one entry
     * per id and importer pair. It is returned under "tyresAveria" by onBackPressed and under
     * "action_tyres" by close.
     */
    private final ArrayList<Tyre> tyresAveria=new ArrayList<Tyre>();
    /**
     * Appended with the tyre types of each successful list load.
     */
    private final ArrayList<Tyre> tyresTypes=new ArrayList<Tyre>();
    private int total_selected=0;
    
	private String tyre_brand="";
	private Spinner spTyreBrand;
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<TyreBrand>();
    private TyreBrandAdapter tyreBrandsAdapter;
    
    /**
     * Stays true while getViews copies the extras into the size fields, so the text watchers do
     * not move focus during that fill.
     */
    private boolean bLoadingValues = true; 
    
    /**
     * Screen aspect ratio; values up to 1.5 select the 4:3 layouts, for example 1024x768 gives
     * 1.33.
     */
    private float aspectRatio = 2f;
    
    private ImageView chkAll;
    
    /**
     * syncDone dismisses the progress dialog only while this is false.
     */
    private boolean bPagination = false;
    
    private boolean bShownDetalls = false;
    private long workfile_id = 0;
    private BroadcastReceiver mMessageReceiver;
    
    private Boolean fromAverias = false;
    
    private int iAverias=0;
    
    /**
     * When true, a finished tyre update closes the activity. The accept button sets it, and so do
     * both paths that attach a new or chosen action.
     */
    private boolean isclosing=false;

    private SyncHandlerAction handlerAction;
    private int source=0;
    /**
     * When above zero, tyre updates are sent against this action with source 3 instead of the
     * reception, and the result bundles leave out the "tyres" flag.
     */
    private Long action_id=0l;
    /**
     * Server-side total from the last list load; the end button combines it with the selected
     * count to find the last page.
     */
    private int total_tyres = 0;
    private int selection_pos = 0;
    private Spinner spSpecialTyres;
    /**
     * True from the start of an update until syncDone receives the update result; updateData waits
     * briefly once if it is still set.
     */
    private boolean bUpdating = false;
    
    private ConstraintLayout clSuggest;
    private boolean bShownActions = false;
    
    /**
     * Row that triggered action creation or selection, kept so the action result can finish the
     * update of that same row; -1 until set.
     */
    private int added_tyre_pos=-1;
    /**
     * Action created or chosen during this session. Once set, updateData no longer asks for an
     * action, and close returns it as "added_action".
     */
    private Averia added_action=null;
    private ArrayList<Averia> reception_actions = new ArrayList<Averia>();
    private SpecialTyreAdapter specialTyresAdapter = null;
    /**
     * Season type id sent with the first list load. It defaults to 5, the "all types" entry built
     * in loadTyreTypeData, and a positive "invierno" extra replaces it.
     */
    private int selected_gamma = 5;
    /**
     * True until the first successful list load. While set, loadPagination sends selected_gamma
     * instead of reading the season spinner.
     */
    private boolean firstShow = false;
    /**
     * Both flags swallow the first item-selected event that follows filling a spinner, so filling
     * it does not start a reload.
     */
    private Boolean bLoadingGammaSpinner = false;
    private Boolean bLoadingBrandSpinner = false;
    private Boolean truck = false;
    /**
     * Length at which the aspect ratio and diameter fields move focus on: 2 normally, 4 in truck
     * mode.
     */
    private int longetdiameter = 2;
    
    /**
     * Sent to the list query as 1 or 0; the check box toggles it and reloads page 1.
     */
    private boolean no_filter_brand = false;
    private TextView tvShowSuggested;
    private long subdivision_id = 0l;
    private int width = 0;
    private int aspect_ratio = 0;
    private int diameter = 0;
    private String load_index="";
    private String speed_rating="";
    private boolean showSuggested=true;
    private int hasSuggestedElements=0;
    /**
     * When above zero and showSuggested is on, list loads ask for suggested tyres.
     */
    private long isActionBase=0l;
    private ArrayList<Vat> branchVatTypes =new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stops a touch outside the window from finishing the activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        aspectRatio = Utils.getScreenAspectRatio(Tyres.this);

        // For example a 4:3 screen (about 1.33) gets tyres_43 and a 16:9 screen (about 1.78) gets
        // tyres.
        if(aspectRatio <= 1.5) {
            setContentView(R.layout.tyres_43);
        } else {
            setContentView(R.layout.tyres);
        }

        // With stock enabled, the stock variant replaces the layout just set, using the same
        // aspect ratio split.
        if(Globals.getvStock() == 1){
            if(aspectRatio <= 1.5) {
                setContentView(R.layout.tyres_43_stock);
            } else {
                setContentView(R.layout.tyres_stock);
            }
        }


        Globals.init(this);

        // getBundle has to run before getViews, because getViews reads subdivision_id, truck, the
        // size values and the brand list taken from the extras.
        getBundle();

        getViews();

        tvDialogTitle.setText(getString(R.string.title_tyres));

        // firstShow makes this first query use the season type from the extras rather than the
        // spinner, which is still empty.
        firstShow=true;
        page = 1;
        this.pagination(1);

        tyreAdapter = new TyreAdapter(Tyres.this);
        tyreAdapter.setFinalizada(finalizada);
        tyreAdapter.setStock(Globals.getvStock() == 1);
        tyreAdapter.setVatTypes(branchVatTypes);

        lvlistatyres.setAdapter(tyreAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reacts only to broadcasts whose workfile_id matches the stored extension workfile. If
        // the closed-from-tablet flag is 1, it is reset and nothing is shown. Otherwise the
        // message is shown, and OK opens ExScheduler and finishes this screen.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                String message = intent.getStringExtra("message");
                String w = intent.getStringExtra("workfile_id");

                if(("" + Globals.getvExtensionWorkfileId(Tyres.this)).equalsIgnoreCase(w)){
                    if(Globals.getvExtensionClosedFromTablet(Tyres.this)==1){
                        Globals.setvExtensionClosedFromTablet(Tyres.this, (short) 0);
                    } else {
                        DialogInterface.OnClickListener aceptarListener = null;
                        aceptarListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent(Tyres.this,ExScheduler.class);
                                startActivity(intent);
                                finish();
                            }
                        };
                        Utils.showMessage(message, getString(R.string.ok), Tyres.this, aceptarListener);
                    }
                }
            }
        };
        // From API 33 a receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
        // accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
        }
        // Reapplied on every resume; it needs the views and hlviews that getViews set up in
        // onCreate.
        setBrandColor();

    }

    @Override
    protected void onPause() {
        hideLoading();
        super.onPause();
        // Pairs with the registration in onResume, so at most one receiver is active at a time.
        unregisterReceiver(mMessageReceiver);
    }

    private void loading() {
        DialogInterface.OnCancelListener cancel =new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog){
                dialog.cancel();
            }

        };
        // The returned dialog is stored so syncDone, onStop and onDestroy can dismiss it.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_tyres_loading));
    }

    /**
     * The search button restarts from page 1 with the current field values.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnbuscar){
            this.pagination(1);
        }
    }

    public void getViews(){
        super.getViews();

        this.etWidth = (EditText)this.findViewById(R.id.etWidth);
        this.etAspectRatio = (EditText)this.findViewById(R.id.etAspectRatio);
        this.etDiameter = (EditText)this.findViewById(R.id.etDiameter);
        this.etLoadIndex = (EditText)this.findViewById(R.id.etLoadIndex);
        this.etSpeedRating = (EditText)this.findViewById(R.id.etSpeedRating);
        Utils.setFilter(etSpeedRating, new InputFilter.AllCaps());
        this.spTyreBrand = (Spinner)this.findViewById(R.id.spTyreBrand);
        this.spSpecialTyres = (Spinner)this.findViewById(R.id.spSpecialTyres);
        this.btnbuscar =  (ImageButton)this.findViewById(R.id.btnbuscar);
        this.btnaceptar =  (ImageView)this.findViewById(R.id.btnaceptar);
        this.lvlistatyres = (ListView)this.findViewById(R.id.lvlistatyres);
        this.tvDialogTitle =  (TextView)this.findViewById(R.id.tvDialogTitle);

        btnaceptar.setOnClickListener(this);
        btnaceptar.setFocusableInTouchMode(true);
        btnbuscar.setOnClickListener(this);
        btnEnd = (ImageButton)this.findViewById(R.id.btnEnd);
        TextView tvpreciooferta= (TextView) this.findViewById(R.id.tvpreciooferta);
        TextView tvprecio= (TextView) this.findViewById(R.id.tvprecio);
        if(this.aspectRatio <= 1.5) {
            tvprecio.setText(getResources().getString(R.string.title_pantalla_kits_precio_abr));
            if (this.subdivision_id == 5) {
                tvprecio.setText(getResources().getString(R.string.title_price_IGIC_abr));
            } else if (this.subdivision_id == 18 || this.subdivision_id == 19) {
                tvprecio.setText(getResources().getString(R.string.title_price_IPSI_abr));
            } else {
                if (Globals.getvCountry().toUpperCase().equals("AD")) {
                    tvprecio.setText(getResources().getString(R.string.title_price_IGI_abr));
                }
            }
            tvpreciooferta.setText(getResources().getString(R.string.title_pantalla_kits_precio_iva));
        }else{
            tvprecio.setText(getResources().getString(R.string.title_pantalla_kits_precio));
            if (this.subdivision_id == 5) {
                tvprecio.setText(getResources().getString(R.string.title_price_IGIC_abr));
            } else if (this.subdivision_id == 18 || this.subdivision_id == 19) {
                tvprecio.setText(getResources().getString(R.string.title_price_IPSI_abr));
            } else {
                if (Globals.getvCountry().toUpperCase().equals("AD")) {
                    tvprecio.setText(getResources().getString(R.string.title_price_IGI_abr));
                }
            }
            tvpreciooferta.setText(getResources().getString(R.string.title_pantalla_kits_precio_iva));
        }
        if (Utils.isRTL()) {
            tvprecio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER); // Requires API 17
            tvpreciooferta.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        
        // Replaces the listener set above. Accepting marks the screen as closing, then sends the
        // first modified tyre, or closes at once when none is pending.
        this.btnaceptar.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                isclosing=true;
                sendPendingTyres();
            }
        });

        // Whenever the button gains focus it performs a click, which runs the accept listener
        // above.
        this.btnaceptar.setOnFocusChangeListener(new OnFocusChangeListener() 
	    {
	        public void onFocusChange(View v, boolean hasFocus) 
	        {
	        	if (hasFocus) v.performClick();
	        }
	    });
  
        this.etWidth.addTextChangedListener(new TextWatcher() {

	      public void afterTextChanged(Editable s) {
	      }

	      public void beforeTextChanged(CharSequence s, int start,
	        int count, int after) {
	      }

	      public void onTextChanged(CharSequence s, int start,
	        int before, int count) {
	    	  // Moves on once three characters are typed, for example "205"; this is skipped while
	    	  // the fields are being filled from extras.
	    	  if (etWidth.getText().toString().length() == 3 && !bLoadingValues){
	      			etAspectRatio.requestFocus();
	      		}
	      }
	     });
        this.etWidth.setOnEditorActionListener(new OnEditorActionListener() {  

    	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    	      // Next moves focus to the aspect ratio field. Returning true consumes every editor
    	      // action, not only Next.
    	      if (actionId==EditorInfo.IME_ACTION_NEXT) {
    	    	  v.clearFocus();
        		  etAspectRatio.requestFocus();

    	      }
    	      return true; // consume.
    	   } 
    	}); 
        
    	this.etAspectRatio.addTextChangedListener(new TextWatcher() {

    	      public void afterTextChanged(Editable s) {
    	      }

    	      public void beforeTextChanged(CharSequence s, int start,
    	        int count, int after) {
    	      }

    	      public void onTextChanged(CharSequence s, int start,
    	        int before, int count) {
    	      // With longetdiameter at 2, typing "55" moves focus to the diameter.
    	      if (etAspectRatio.getText().toString().length() == longetdiameter && !bLoadingValues){
    	    	  etDiameter.requestFocus();
    	      }
    	      }
    	     });
            this.etAspectRatio.setOnEditorActionListener(new OnEditorActionListener() {  

        	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        	      if (actionId==EditorInfo.IME_ACTION_NEXT) {
        	    	  v.clearFocus();
            		  etDiameter.requestFocus();

        	      }
        	      return true; // consume.
        	   } 
        	}); 
    	this.etDiameter.addTextChangedListener(new TextWatcher() {

    	      public void afterTextChanged(Editable s) {
    	      }

    	      public void beforeTextChanged(CharSequence s, int start,
    	        int before, int count) {
    	    	  
    	    	  if (!truck && before > 2) {
    	    		    CharSequence newVal = s.subSequence(0, 2);
    	    		}

    	      }

    	      public void onTextChanged(CharSequence s, int start,
    	        int before, int count) {
    	    	  
    	      
    	      // Normally two characters such as "16" move focus on. In truck mode four are needed,
    	      // as in "22.5".
    	      if (etDiameter.getText().toString().length() == longetdiameter && !bLoadingValues){
    	    	  etLoadIndex.requestFocus();
    	      }
    	      }
    	     });
            this.etDiameter.setOnEditorActionListener(new OnEditorActionListener() {  

        	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        	      if (actionId==EditorInfo.IME_ACTION_NEXT) {
        	    	  v.clearFocus();
            		  etLoadIndex.requestFocus();

        	      }
        	      return true; // consume.
        	   } 
        	}); 
            
    	this.etLoadIndex.addTextChangedListener(new TextWatcher() {

    	      public void afterTextChanged(Editable s) {
    	      }

    	      public void beforeTextChanged(CharSequence s, int start,
    	        int count, int after) {
    	      }

    	      public void onTextChanged(CharSequence s, int start,
    	        int before, int count) {
    	      // The load index field moves focus on after seven characters.
    	      if (etLoadIndex.getText().toString().length() == 7 && !bLoadingValues){
    	    	  etSpeedRating.requestFocus();
    	      }
    	      }
    	     });
            this.etLoadIndex.setOnEditorActionListener(new OnEditorActionListener() {  

        	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        	      if (actionId==EditorInfo.IME_ACTION_NEXT) {
        	    	  v.clearFocus();
            		  etSpeedRating.requestFocus();

        	      }
        	      return true; // consume.
        	   } 
        	}); 
          

    	this.etSpeedRating.setOnFocusChangeListener(new OnFocusChangeListener() 
	    {
	        public void onFocusChange(View v, boolean hasFocus) 
	        {
	        	// Hides the keyboard once the last size field loses focus.
	        	if (!hasFocus) {
		        	Utils.forceHideKeyboardView(Tyres.this, etSpeedRating);
	        	}
	        }  
	    });

        spSpecialTyres.setVisibility(View.VISIBLE);
      	// Collected here so setBrandColor, which runs on each resume, can colour every divider
      	// tagged "horizontal_line".
      	hlviews = Utils.getViewsByTag((LinearLayout)findViewById(R.id.llmain), "horizontal_line");
                   
        btnlogo = (ImageView)this.findViewById(R.id.btnlogo);

        clDialogTitlebar = (RelativeLayout)this.findViewById(R.id.clDialogTitlebar);

        btnCloseDialog = (ImageView)this.findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                close();
            }
        });

        // Jump to the last page, based on the tyres not yet selected (8 per page)
        btnEnd.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                // Only unselected tyres count here. For example, 20 tyres with 3 selected leaves
                // 17: 17/8 is 2 with a remainder, so page 3. With 16 left it is page 2. With 0
                // left it is page 0, which loadPagination treats as page 1.
                int selected = getSelectedItems();
                int remaining = total_tyres - selected;
                int extraPage = (remaining % 8 == 0) ? 0 : 1;
                int lastPage = remaining / 8 + extraPage;
                pagination(lastPage);
            }
        });

        ((RelativeLayout)this.findViewById(R.id.rlfiltro)).setVisibility(View.VISIBLE);
        ((TextView)this.findViewById(R.id.tvLoadIndex)).setVisibility(View.GONE);
        ((TextView)this.findViewById(R.id.tvSpeedRating)).setVisibility(View.GONE);
        chkAll = (ImageView)this.findViewById(R.id.chkAll);
        Theme.setImageViewEnabled(Tyres.this, chkAll, true);
        // Reflects the value taken from the extras before any tap.
        chkAll.setImageResource((no_filter_brand)?R.drawable.checkbox_checked:R.drawable.checkbox);
        chkAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                no_filter_brand = !no_filter_brand;
                if (no_filter_brand)
                    chkAll.setImageResource(R.drawable.checkbox_checked);
                else
                    chkAll.setImageResource(R.drawable.checkbox);
                pagination(1);
            }
        });
        // Zero means the size was not passed, so the field stays empty.
        if(width!=0){
            etWidth.setText(String.valueOf(width));
        }
        if(aspect_ratio!=0){
            etAspectRatio.setText(String.valueOf(aspect_ratio));
        }
        if(diameter!=0){
            etDiameter.setText(String.valueOf(diameter));
        }
        etLoadIndex.setText(load_index);
        etSpeedRating.setText(speed_rating);
        bLoadingValues = false;
        //CARGAMOS LAS MARCAS DE NEUMÁTICOS
        bLoadingBrandSpinner=true;
        tyreBrandsAdapter = new TyreBrandAdapter(Tyres.this);
        tyreBrandsAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spTyreBrand.setAdapter(tyreBrandsAdapter);
        int marcasSize = tyreBrands.size();
        for (int count = 0; count < marcasSize; count ++){
            tyreBrandsAdapter.add(tyreBrands.get(count));
    	}        
        tyreBrandsAdapter.notifyDataSetChanged();
        // Selects the brand passed in the extras; if several entries match, the last one wins.
        if (!tyre_brand.equals("")){
            for (int count = 0; count < spTyreBrand.getCount(); count ++){
                if (((TyreBrand)spTyreBrand.getItemAtPosition(count)).getBrand().equals(tyre_brand)){
                    spTyreBrand.setSelection(count);
                }
            }    
        }
     	spTyreBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position can index tyreBrands directly because the adapter was filled from that
				// list in the same order.
				if (!bLoadingBrandSpinner) {
					if (tyreBrands.size()>0) {
						tyre_brand = tyreBrands.get(position).getBrand();
						pagination(1);
					}
				} else {
					bLoadingBrandSpinner = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
     	
    	this.spSpecialTyres.setOnItemSelectedListener(new OnItemSelectedListener() {  
    		  
    		  
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
		        // A user choice reloads page 1; loadPagination then reads the new spinner position
		        // to pick the season type.
		        if (!bLoadingGammaSpinner){
		        	spSpecialTyres.setSelection( position );
		        	pagination(1);
		        }
		        else
		        {
		        	bLoadingGammaSpinner=false;
		        }
				
			}
  
			public void onNothingSelected(AdapterView<?> arg0) {
			} 
     	}); 

        // Truck mode raises the auto-advance length to 4 and allows decimal diameters.
        if (truck){
        	longetdiameter = 4;
        	Utils.setDecimalFilterOnly(etDiameter, 2,1);
        	etDiameter.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else{
        	etDiameter.setMaxWidth(2);
        }


        clSuggest = (ConstraintLayout) this.findViewById(R.id.clSuggest);
        tvShowSuggested = (TextView) this.findViewById(R.id.tvShowSuggested);
        ivShowSuggested = (ImageView) this.findViewById(R.id.ivShowSuggested);
        ivShowSuggested.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling reloads through pagination(0), which loads page 1 from offset 0.
                showSuggested = !showSuggested;
                if (showSuggested)
                    ivShowSuggested.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                else
                    ivShowSuggested.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
                pagination(0);
            }
        });

        // Only when both the stock and WYZ settings are 1.
        if(Globals.getvStock() == 1 && Globals.getvWyz(this) == 1) {
            TextView tvstock = this.findViewById(R.id.tvstock);
            tvstock.setText(tvstock.getText().toString() + " | WYZ");
        }
    }

    /**
     * Expects launch extras. Missing ints and longs read as 0, and optional keys are checked with
     * hasExtra so their field defaults are kept.
     */
    private void getBundle() {
        Bundle extras = getIntent().getExtras();
        this.id_reception=extras.getString("id_reception");
        this.finalizada=extras.getBoolean("finalizada");
        this.width=extras.getInt("width");
        this.aspect_ratio=extras.getInt("aspect_ratio");
        this.diameter=extras.getInt("diameter");

        // Only a positive value replaces the default season type 5.
        if(extras.getInt("invierno")>0)
        	this.selected_gamma=extras.getInt("invierno");
        this.load_index=extras.getString("load_index");
        this.speed_rating=extras.getString("speed_rating");
        this.tyre_brand=extras.getString("tyre_brand");
        this.workfile_id=extras.getLong("workfile_id");
        this.fromAverias=extras.getBoolean("fromAverias");
        this.truck=extras.getBoolean("truck",false);
        this.iAverias=extras.getInt("Averias");
        if (this.getIntent().hasExtra("action_id"))
            action_id=extras.getLong("action_id");
        if (this.getIntent().hasExtra("source"))
            source=extras.getInt("source");
        if (this.getIntent().hasExtra("reception_actions"))
            reception_actions = extras.getParcelableArrayList("reception_actions");
        if (this.getIntent().hasExtra("no_filter_brand")) {
            boolean nofilter = extras.getBoolean("no_filter_brand");
            no_filter_brand = nofilter;
            // chkAll is still null on the first call, because getBundle runs before getViews;
            // getViews then sets the image from no_filter_brand.
            if (chkAll != null)//si ya está instanciado el imagebutton (no es la primera carga)
                chkAll.setImageResource((nofilter)?R.drawable.checkbox_checked:R.drawable.checkbox);
        }

        // The brand list is taken only when the extra is an ArrayList; otherwise the empty default
        // list is kept.
        Serializable list = extras.getSerializable("tyreBrands");
        if (list != null && list instanceof ArrayList)
            tyreBrands = (ArrayList<TyreBrand>) list;

        if (this.getIntent().hasExtra("subdivision_id"))
            subdivision_id=extras.getLong("subdivision_id");

        if (this.getIntent().hasExtra("isActionBase"))
            isActionBase=extras.getLong("isActionBase");

        if(this.getIntent().hasExtra("branchVatTypes")){
            branchVatTypes = extras.getParcelableArrayList("branchVatTypes");
        }
    }
    
	/**
	 * Returns 1 as soon as any row on the loaded page has units above zero, and 0 for an empty
	 * page.
	 */
	private int hasTyres() {
		for (int i = 0; i < datos.size(); i++) {
			if(datos.get(i).getUnits()>0)
				return 1;
		}
		return 0;
	}

	/**
	 * Returns RESULT_OK with the "tyres" flag only when no action id is set. Unlike close, it uses
	 * the "tyresAveria" key and sends neither "Averias" nor "added_action".
	 */
	public void onBackPressed(){
        Bundle bundle = new Bundle();
        
        if (action_id==0)
	        bundle.putInt ("tyres", hasTyres());
        bundle.putBoolean ("fromAverias", fromAverias);
    	bundle.putParcelableArrayList("tyresAveria", tyresAveria);
        Intent mIntent = new Intent();

        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        this.btnaceptar.requestFocus();
        Utils.forceHideKeyboard(this);
        super.onBackPressed();

    }

	/**
	 * Dispatches on handler identity, so each handler field must still refer to the running
	 * request until its result arrives here; the references are cleared further down.
	 */
	public void syncDone(boolean success, SyncHandler syncHandler) { 
		if (success) {
            if (syncHandler == handlerGetTyres ){
                // The totals drive the pagination controls of the base class before the rows are
                // replaced.
                total_selected = handlerGetTyres.getTotalSelected();
				checkPagination(handlerGetTyres.getTotal(), total_selected);
                hasSuggestedElements=handlerGetTyres.getHasSuggestedElements();
                if(hasSuggestedElements==1)
                    clSuggest.setVisibility(View.VISIBLE);
                else
                    clSuggest.setVisibility(View.GONE);

                total_tyres = handlerGetTyres.getTotal();
				
                
    			// The adapter and datos are refilled with the same Tyre objects, so a units change
    			// made through one is seen through the other.
    			tyreAdapter.clear();
    			datos.clear();

				for (int index=0; index < handlerGetTyres.getTyres().size(); index++){
                    
					Tyre tyre = handlerGetTyres.getTyres().get(index);
                    int units = tyre.getUnits();
                    tyreAdapter.add(tyre);

					datos.add(tyre);
                    
                }
                for (int index=0; index < handlerGetTyres.getTyreTypes().size(); index++){
                    Tyre tyre = handlerGetTyres.getTyreTypes().get(index);
                    
                    tyresTypes.add(tyre);
                }
            
                tyreAdapter.notifyDataSetChanged();
                // Rebuilding the season spinner restores selection_pos, which loadPagination read
                // when this request was built.
                this.loadTyreTypeData();//se carga el spinner con los tipos de neumáticos
            
                paging = false;
                Utils.forceHideKeyboard(this);
                // Later loads now take the season type from the spinner.
                firstShow = false;
			}
        	else if (syncHandler == handlerUpdateTyre ){
                // Stores the server id on the row if that row still exists, so later changes to
                // this tyre take the update branch in updateData.
                if (handlerUpdateTyre.wf_tyre_id > 0) {
    	        	if(handlerUpdateTyre.position<tyreAdapter.getCount())
    	        	{
    	        		tyreAdapter.getItem(handlerUpdateTyre.position).wf_tyre_id = handlerUpdateTyre.wf_tyre_id;  
    	        	}
	        	}
                bUpdating = false;
        		hideLoading();
        		if (isclosing)
        		close();
        	} else if (syncHandler == handlerAction ){
                // The new action is built around the tyre that triggered it. Setting action_id
                // sends the update below against the action, and isclosing makes the activity
                // close once that update returns.
                added_action = new Averia();
                added_action.setId(handlerAction.id);
                added_action.setAveria(handlerAction.description);
                added_action.setTipo(handlerAction.type);
                added_action.getTyres().add(tyreAdapter.getItem(added_tyre_pos));
                action_id=handlerAction.id;
                isclosing=true;
                updateData(added_tyre_pos,false);
            }
		} else {
			// Cancelled requests are ignored. On either access error, the same result data plus
			// "accion" = "datos" is returned with RESULT_CODE_ACCESS_DENIED, and the screen
			// finishes.
			if (!syncHandler.getCancelled()) {
                Utils.checkAccess(this, syncHandler);
                if (syncHandler.getErrorMessage() != null)
                    if (syncHandler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || syncHandler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED")){
                        Bundle bundle = new Bundle();
                        bundle.putString("accion", "datos");
                        if (action_id==0)
                            bundle.putInt ("tyres", hasTyres());
                        bundle.putBoolean ("fromAverias", fromAverias);
                        bundle.putParcelableArrayList("tyresAveria", tyresAveria);
                        Intent mIntent = new Intent();

                        mIntent.putExtras(bundle);
                        setResult(Globals.RESULT_CODE_ACCESS_DENIED, mIntent);
                        this.btnaceptar.requestFocus();
                        finish();
                    }
			}
		}

		if (syncHandler == handlerGetTyres)
			handlerGetTyres = null;
		// With isclosing set, an update result also reaches close here, even when the update
		// failed.
		if (syncHandler == handlerUpdateTyre) {
			if (isclosing)
				close();
			handlerUpdateTyre = null;
		}
        
		// The dialog is left alone while the activity is finishing or while bPagination is set.
		if (!Utils.checkActivityIsFinishing(this))
			if (progressDialog != null && !bPagination){
	    		progressDialog.dismiss ();
	    		progressDialog=null;	    	
	    	}
	    tvDialogTitle.setFocusable(true);
	    tvDialogTitle.requestFocus();		
	}

    @Override
    public void setBrandColor() {
        // Applies the current theme colours to the buttons, title bar and every collected divider
        // line.
        Theme.setImageViewEnabled(Tyres.this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageButtonEnabled(Tyres.this, btnbuscar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(Tyres.this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        Theme.setImageViewEnabled(Tyres.this, ivShowSuggested, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        for (View v :hlviews){
            v.setBackgroundColor(Theme.getSecondaryColor());
        }
    }

    /**
     * Sends only the first modified tyre and clears its flag; if closing, syncDone closes after
     * that update returns. With nothing pending and closing set, it closes immediately.
     */
    private void sendPendingTyres(){
    	int pendientes = 0;
    	for (int counter=0; counter < tyreAdapter.getCount(); counter++){
    		if (tyreAdapter.getItem(counter).getModified()){
    			tyreAdapter.getItem(counter).setModified(false);
    			updateData(counter,true);
    			pendientes = 1;
    			break;
    		}
    	}
    	if (isclosing){
    		if (pendientes == 0)
    			close();
    	}
    }
    
	public void pagination(int pag){
		this.loadPagination(pag);
	}
	
	/**
	 * Eight rows per page: page 3 starts at offset 16. Page 0 is treated as page 1 with offset 0.
	 */
	private void loadPagination(int p){
		int posStart;
		if (p!=0){
			posStart=(p-1)*8;
		}
		else{
			posStart=0;
		}
		if (p==0)
			this.page=p+1;
		else
			this.page=p;
		
		this.loading();
        this.handlerGetTyres = new SyncHandlerGetTyres(this,this);
        this.handlerGetTyres.setId(id_reception);
        this.handlerGetTyres.setWorkfileID(workfile_id);
        this.handlerGetTyres.setWidth(this.etWidth.getText().toString());
        this.handlerGetTyres.setAspectRatio(this.etAspectRatio.getText().toString());
        this.handlerGetTyres.setDiameter(this.etDiameter.getText().toString());
        this.handlerGetTyres.setLoadIndex(etLoadIndex.getText().toString());
        this.handlerGetTyres.setSpeedRating(this.etSpeedRating.getText().toString());
        // Suggested tyres are requested only when the toggle is on and isActionBase is above zero;
        // the check box image is set to match.
        if(showSuggested) {
            if (isActionBase > 0) {
                ivShowSuggested.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));
                this.handlerGetTyres.setShowSuggested(1);
            } else {
                ivShowSuggested.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
                this.handlerGetTyres.setShowSuggested(0);
            }
        }else{
            this.handlerGetTyres.setShowSuggested(0);
        }
        // The brand is sent only when it appears in the loaded brand list, ignoring case;
        // otherwise no brand filter is set.
        if (this.checkTyreBrandExists(this.tyre_brand)){
            this.handlerGetTyres.setBrand(this.tyre_brand);    	
        }

        this.handlerGetTyres.setActionId(this.action_id);
        this.handlerGetTyres.setStart(posStart);
        
        if(firstShow)
        {
        	this.handlerGetTyres.setGamma(selected_gamma);
        }
        else
        {
        	// Before the first season spinner fill the adapter is null, so season type 0 is sent.
        	selection_pos = spSpecialTyres.getSelectedItemPosition();
        	int gamma = 0;
        	if (specialTyresAdapter!=null && specialTyresAdapter.getCount() > 0)
        		gamma = specialTyresAdapter.getItem(selection_pos).getId();
        	this.handlerGetTyres.setGamma(gamma); 
        }

        this.handlerGetTyres.no_filter_brand = no_filter_brand?(short)1:(short)0;
        
        this.handlerGetTyres.start();
	}
	
	/**
	 * Compares ignoring case; an empty list gives false.
	 */
	private boolean checkTyreBrandExists (String brand){
        for (int counter=0; counter < tyreBrands.size(); counter++){
        	if (tyreBrands.get(counter).getBrand().equalsIgnoreCase(brand)){
        		return true;
        	}        	
        }
        return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 49 only resets bShownDetalls. Request 85 is the ActionSelection screen started
		// by showActions.
		if(requestCode == 49)
		{
			bShownDetalls=false;
		}
		else if(requestCode == 85)
		{
			bShownActions=false;
			if(resultCode == RESULT_OK)
			{
				if (data!=null){
					// The chosen action and unit count are applied to the waiting row, the screen
					// is marked to close, and the update is sent.
					action_id=data.getExtras().getLong("action_id");
                    added_action = new Averia();
                    added_action.setId(action_id);
                    isclosing=true;
                    tyreAdapter.getItem(added_tyre_pos).setUnits(data.getExtras().getInt("units"));
					updateData(added_tyre_pos,false);
				}
			}
			else
			{
	        	// Cancelling resets the row's units to 0. This row is the same object the adapter
	        	// shows, so the notify redraws it.
	        	datos.get(added_tyre_pos).setUnits(0) ;
	        	tyreAdapter.notifyDataSetChanged();
			}
		}			
	}

	protected void onSaveInstanceState(Bundle bundle)
	{
	    super.onSaveInstanceState(bundle);
	    // Keeps the aspect ratio and brand list across recreation; the restore below refills the
	    // brand adapter if it already exists.
	    bundle.putFloat("aspectRatio", aspectRatio);
        bundle.putParcelableArrayList("tyreBrands", tyreBrands);
	}
	 
	protected void onRestoreInstanceState(Bundle bundle)
	{
	    super.onRestoreInstanceState(bundle);
	    // Restore UI state from the bundle
		if (bundle!=null) {
	    	aspectRatio = bundle.getFloat("aspectRatio");
            tyreBrands = bundle.getParcelableArrayList("tyreBrands");
            if (tyreBrandsAdapter != null) {
                tyreBrandsAdapter.clear();
                int marcasSize = tyreBrands.size();
                for (int count = 0; count < marcasSize; count ++){
                	tyreBrandsAdapter.add(tyreBrands.get(count));
                }
                tyreBrandsAdapter.notifyDataSetChanged();
            }
			}
		
	}
	
	 public void onDestroy() {

	        super.onDestroy();

	        // onStop and onDestroy both dismiss the progress dialog, so a window is not left
	        // attached after the activity goes away.
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	            progressDialog = null;
	        }

	    }
	 
	 @Override
	 public void onStop(){
		if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
		super.onStop();
	 }
	 
	/**
	 * Drops whichever handler reference matches before passing its error message to Utils.
	 */
	public void catchHandlerMessage(SyncHandler syncHandler)
	{
		if (syncHandler == this.handlerGetTyres)
			this.handlerGetTyres=null;
		if (syncHandler == this.handlerUpdateTyre)
			this.handlerUpdateTyre=null;
		if (syncHandler == this.handlerAction)
			this.handlerAction=null;
		
		Utils.parseHandlerMessage(this, syncHandler.getErrorMessage());
	}

	/**
	 * Returns RESULT_OK with the tyres under "action_tyres", the "Averias" count, the fromAverias
	 * flag and, when present, the added action. The "tyres" flag is included only when no action
	 * id is set.
	 */
	public void close(){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("action_tyres", tyresAveria);
        if (action_id==0)
	        bundle.putInt ("tyres", hasTyres());
        bundle.putInt ("Averias", iAverias);
        bundle.putBoolean ("fromAverias", fromAverias);
        Intent mIntent = new Intent();

        mIntent.putExtras(bundle);
        if(added_action != null)
            mIntent.putExtra("added_action", added_action);
        setResult(RESULT_OK, mIntent);
        this.btnaceptar.requestFocus();
        Utils.forceHideKeyboard(this);
        finish();
	}
    /**
     * Entry ids are fixed (0 normal, 1 winter, 2 sand, 3 mud, 4 all seasons, 5 all types), but
     * entries 1 to 3 appear only when their settings are on, so ids and positions can differ. With
     * only winter enabled the ids are 0, 1, 4 and 5, and id 5 is at position 3.
     */
    public void loadTyreTypeData(){
    	bLoadingGammaSpinner = true;
    	specialTyresAdapter = new SpecialTyreAdapter(Tyres.this);
    	specialTyresAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
    	spSpecialTyres.setAdapter(specialTyresAdapter);
    	SpecialTyre normal = new SpecialTyre(getString(R.string.title_tyres_normal));
    	normal.setId(0);
    	specialTyresAdapter.add(normal);
    	
    	if(Globals.getvTyresWinter()==1)
    	{
	    	SpecialTyre invierno = new SpecialTyre(getString(R.string.title_report_tyres_winter));
	    	invierno.setId(1);
	    	specialTyresAdapter.add(invierno);
    	}    	
    	if(Globals.getvTyresSand()==1)
    	{
    		SpecialTyre arena = new SpecialTyre(getString(R.string.title_report_tyres_sand));
	    	arena.setId(2);
	    	specialTyresAdapter.add(arena);
    	}  	
    	if(Globals.getvTyresMud()==1)
    	{
    		SpecialTyre barro = new SpecialTyre(getString(R.string.title_report_tyres_mud));
	    	barro.setId(3);
	    	specialTyresAdapter.add(barro);
    	}    	
    	
    	SpecialTyre all = new SpecialTyre(getString(R.string.title_btn_tyres_all_seasons));
    	all.setId(4);
    	specialTyresAdapter.add(all);  
    	
    	SpecialTyre all2 = new SpecialTyre(getString(R.string.title_tyres_alltypes));
    	all2.setId(5);
    	specialTyresAdapter.add(all2);  
    	
        specialTyresAdapter.notifyDataSetChanged();
        
        // On the first load the position is found by id; afterwards the position saved in
        // loadPagination is restored.
        if(firstShow)
        {
	        for(int i=0;i<specialTyresAdapter.getCount();i++)
	        {
	        	if(specialTyresAdapter.getItem(i).getId()==selected_gamma)
	        		selection_pos = i;
	        }
        }
        spSpecialTyres.setSelection(selection_pos);   	
    	
    }

    public void updateData(int position, boolean closing){

    	// Waits 200 ms once if a previous update has not returned; it does not wait again or check
    	// a second time.
    	if(bUpdating)
    	{
 			try {Thread.sleep(200);} catch (Exception e) {}    		
    	}

		// Without a connection nothing is sent and the row is not flagged, but the action tyre
		// list below is still updated.
		if (Utils.checkInternetConnection(this))
		{
            bUpdating = true;
			// A first single unit, set while actions are mandatory and none has been attached yet,
			// needs an action before saving. The user picks one if the reception has any;
			// otherwise a suggested action is created. Either result later calls back into this
			// method.
			if(Globals.getvMandatoryActions()==1 && added_action==null && !fromAverias && tyreAdapter.getItem(position).getUnits()==1 && !closing)
			{
				if(hasActions())
				{
					showActions(position);
				}
				else
				{
					addAction(position);
				}
			}
            else if (tyreAdapter.getItem(position).wf_tyre_id > 0 || tyreAdapter.getItem(position).getUnits()==1 || added_action != null){
                handlerUpdateTyre = new SyncHandlerUpdateTyre(this,this);
                // Source 3 marks an update against an action rather than the reception.
                if (action_id > 0) {
                    handlerUpdateTyre.setIdRa(String.valueOf(action_id));
                    handlerUpdateTyre.source = 3;
                }
                else
                    handlerUpdateTyre.setIdRa(id_reception);
                handlerUpdateTyre.setId(tyreAdapter.getItem(position).getId().toString());
                handlerUpdateTyre.setImporterId(tyreAdapter.getItem(position).getImporterId());
                handlerUpdateTyre.setUnidades(tyreAdapter.getItem(position).getUnits());
                handlerUpdateTyre.workfile_id=workfile_id;
                handlerUpdateTyre.wf_tyre_id=tyreAdapter.getItem(position).wf_tyre_id;
                handlerUpdateTyre.position=position;
                handlerUpdateTyre.vat_id=tyreAdapter.getItem(position).vat_id;
                handlerUpdateTyre.vat_value=tyreAdapter.getItem(position).vat_value;
                handlerUpdateTyre.start();
                loading();

            } else {
                tyreAdapter.getItem(position).setModified(true);
            }
		}

        // Merges by id and importer: an existing entry gets the new unit count, otherwise a copy
        // of the row is appended.
        if(fromAverias){
            Tyre t = new Tyre();
            t.setId(tyreAdapter.getItem(position).getId());
            t.setUnits(tyreAdapter.getItem(position).getUnits());
            t.setImporterId(tyreAdapter.getItem(position).getImporterId());
            t.setComercialName(tyreAdapter.getItem(position).getComercialName());
            boolean tyreAdded = false;
            for (int i=0;i<tyresAveria.size();i++){
                if(Objects.equals(tyresAveria.get(i).getId(), t.getId()) && Objects.equals(tyresAveria.get(i).getImporterId(), t.getImporterId())){
                    tyresAveria.get(i).setUnits(t.getUnits());
                    tyreAdded = true;
                    break;
                }
            }
            if (!tyreAdded)
                tyresAveria.add(t);
        }
    }

    /**
     * Creates the suggested action on the reception; syncDone's action branch then builds
     * added_action and sends the tyre update.
     */
    private void addAction(int position)
    {
        handlerAction = new SyncHandlerAction(Tyres.this, Tyres.this);
        handlerAction.ref_id=Long.parseLong(id_reception);
        handlerAction.description=getResources().getString(R.string.title_suggested_action_tyres);
        handlerAction.source=source;
        handlerAction.type= AveriaTipo.getDefaultActionType(this);
        added_tyre_pos=position;
        handlerAction.start();
        loading();
    }

    private void showActions(int position)
    {
    	added_tyre_pos=position;
		// The flag keeps a second tap from opening another selection screen before
		// onActivityResult resets it.
		if(bShownActions==false)
		{
			bShownActions=true;
			Intent i = new Intent(Tyres.this,ActionSelection.class);
			Bundle b=new Bundle();
	        if(hasActions())
	        {
                b.putParcelableArrayList("actions", reception_actions);
	        }
        	b.putString("action_name",getSuggestedActionName());
        	b.putLong("ref_id",Long.parseLong(id_reception));
        	b.putInt("source",source);
        	i.putExtras(b);
			startActivityForResult(i, 85);
		}    	
    }

    /**
     * True only if some action has an id above zero; a null or empty list gives false.
     */
    private boolean hasActions()
    {
        if(reception_actions==null || reception_actions.size()==0)
        {
            return false;
        }
        for(int i=0; i<reception_actions.size(); i++)
        {
            if(reception_actions.get(i).getId()>0)
                return true;
        }
        return false;
    }

    /**
     * Returns the default suggested name, or an empty string once any action already has that name
     * (ignoring case) or any action has tyres attached.
     */
    private String getSuggestedActionName()
    {
        String action = getResources().getString(R.string.title_suggested_action_tyres);
        if(reception_actions==null || reception_actions.size()==0)
        {
        	return action;
        }
        for(int i=0; i<reception_actions.size(); i++)
        {
            Averia averia = reception_actions.get(i);
            if (averia.getAveria().equalsIgnoreCase(action))
                action = "";
            if (averia.getTyres().size()>0)
                action = "";
        }
        return action;
    }

    /**
     * Counts rows on the loaded page with units above zero, not the total units; for example rows
     * with 2, 0 and 4 units give 2.
     */
    private int getSelectedItems(){
	    int total = 0;
	    for(int i=0; i<datos.size(); i++){
	        if(datos.get(i).getUnits()>0)
	            total++;
        }
        return total;
    }
}
