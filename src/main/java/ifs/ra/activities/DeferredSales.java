/*
 * Shows the pending items of one reception, fetched from the server, as a dialog-styled screen
 * where the user can accept, defer or reject them and then return the choices. onCreate reads the
 * extras, shows a progress dialog and starts SyncHandlerGetDeferredSalesRA. syncDone copies that
 * handler's four result lists into five list fields, splitting commercial notifications in two,
 * and each load method rebuilds one section's rows. Row click listeners index those lists by
 * position; defer and reject open NegociacionFecha or NegociacionRechazo, and onActivityResult
 * updates the item at the returned position and redraws its section. The accept button sends all
 * lists through SyncHandlerUpdateDeferredSalesRA and returns RESULT_OK with per-type flags; back
 * and close go through checkSavedData and return RESULT_CANCELED.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.DeferredNotification;
import ifs.ra.obj.DeferredSale;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Operation;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDeferredAvailable;
import ifs.ra.sync.SyncHandlerGetDeferredSalesRA;
import ifs.ra.sync.SyncHandlerUpdateDeferredSalesRA;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acts as its own SyncHandlerDelegate, so every handler it starts (fetch, availability check and
 * update) reports back through the single syncDone method, which tells them apart by comparing
 * references.
 */
public class DeferredSales extends BaseActivity implements SyncHandlerDelegate {

	
	private ImageView btnaceptar;
	private ImageView btnlogo;
	private ImageView ivDeferred;
	private ImageView ivOperations;
	private ImageView ivDeferredNotifications;
	private ImageView ivCommercialNotifications;
	private ImageView ivDeferences;
	private TextView tvDialogTitle;
	  
    private LinearLayout llDeferred;
	private LinearLayout llOperations;
	private LinearLayout llDeferredNotifications;
	private LinearLayout llCommercialNotifications;
	private LinearLayout llDeferences;
	
	private LinearLayout llDeferredContainer;
	private LinearLayout llOperationsContainer;
	private LinearLayout llDeferredNotificationsContainer;
	private LinearLayout llCommercialNotificationsContainer;
	private LinearLayout llDeferencesContainer;
	
    /**
     * True when the reception is closed; the load methods then attach no listeners to the
     * deferred-sale status icons, the operation defer/reject icons or the deference toggle,
     * leaving those rows read-only.
     */
    private Boolean finalizada = false;
    
    /**
     * Filled only by syncDone and changed in place by row listeners and onActivityResult;
     * listeners capture a row position, so the list must keep the order it had when the rows were
     * drawn.
     */
    private final ArrayList<DeferredSale> deferred_sales = new ArrayList<DeferredSale>();
    private final ArrayList<Operation> operations = new ArrayList<Operation>();
    private final ArrayList<DeferredNotification> deferredNotifications = new ArrayList<DeferredNotification>();
    /**
     * Holds the commercial notifications whose getDeference() is not 1; syncDone routes the items
     * with deference 1 into deferences instead.
     */
    private ArrayList<CommercialNotification> commercialNotifications = new ArrayList<CommercialNotification>();
    /**
     * Commercial notifications flagged with deference 1, drawn by loadDeferences with a green
     * toggle that flips their status between 1 and 0.
     */
    private ArrayList<CommercialNotification> deferences = new ArrayList<CommercialNotification>();
    /**
     * Rejection reasons received in the extras and forwarded unchanged to NegociacionRechazo;
     * stays an empty list when the extra is absent or is not an ArrayList.
     */
    private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();
    
    /**
     * Set when a deferred sale is accepted or when a date or rejection result comes back; when
     * true, checkSavedData asks for confirmation before closing. The deference toggle and the
     * operation accept icon leave it unchanged.
     */
    private boolean modified = false;
    
	/**
	 * Every view tagged "horizontal_line" under llmain, collected once in getViews so
	 * setBrandColor can recolour the dividers on each resume.
	 */
	private ArrayList<View> hlviews;
	/**
	 * Parsed from a string extra in getBundle; identifies the reception for both the fetch and the
	 * update handler.
	 */
	private Long id_recepcion = 0L;
	private long vehicle_id = 0;

	/**
	 * Reference to the running fetch; syncDone and catchHandlerMessage set it to null when it
	 * reports back, so later callbacks can no longer match it.
	 */
	private SyncHandlerGetDeferredSalesRA handlerGetDeferredSalesRA = null;
	/**
	 * Replaced on every availability check, so only the most recent check's result matches this
	 * field in syncDone; an earlier check that finishes later falls through both branches.
	 */
	private SyncHandlerGetDeferredAvailable handlerGetDeferredAvailable = null;
	/**
	 * Shown while the initial fetch runs and dismissed and cleared in syncDone; once null, later
	 * syncDone calls skip the dismissal.
	 */
	private Dialog progressDialog;
    
    /**
     * Screen aspect ratio from Utils; values up to 1.5 select the "_43" layouts. For example 1.33
     * picks deferred_sales_43 and listitem_*_43, while 1.78 picks the default layouts.
     */
    private float aspectRatio = 2.0f;
    /**
     * Read from the extras and forwarded to NegociacionFecha; this screen itself does not read it.
     */
    private Boolean editable = true;
    /**
     * This and the four fields below are 0/1 flags set by checkAcceptedItems. They only ever
     * change from 0 to 1, so one accepted item of a matching type is enough to raise its flag.
     */
    private int selectedTyres = 0;
    private int selectedKits = 0;
    private int selectedKitsManual = 0;
    private int selectedKitsPPSO = 0;
    private int selectedOffers = 0;

    
//===========================================================================================================
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the setting is in place when the window is built; a tap
		// outside the dialog-styled window then does not finish the screen and skip the save or
		// confirm paths.
		setFinishOnTouchOutside(false); //**** stop dialog when click outside of dialog area
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView or Android throws; the screen
        // draws its own title bar (clDialogTitlebar) instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        aspectRatio = Utils.getScreenAspectRatio(this);
        setContentView(aspectRatio <= 1.5 ?
                R.layout.deferred_sales_43 : R.layout.deferred_sales);

        Globals.init(this);
        
        // Order matters: views are bound before the extras are read, the progress dialog exists
        // before the fetch starts, and the fetch starts last, so syncDone always finds the
        // containers and the dialog in place.
        getViews();
		getBundle();
		loading();
		
		handlerGetDeferredSalesRA = new SyncHandlerGetDeferredSalesRA(this, this);
		// The handler needs the reception id from getBundle, which is why getBundle runs before
		// this.
		handlerGetDeferredSalesRA.setId(this.id_recepcion);
		handlerGetDeferredSalesRA.start();
		
        tvDialogTitle.setText(getString(R.string.title_modal_deferred_sales));
    }

//===========================================================================================================    
    @Override
	protected void onResume() 
	{
        // Colours are reapplied on every resume, including each return from the date and rejection
        // screens.
        super.onResume();
        setBrandColor();
        Utils.forceHideKeyboard(this);
		
	}
    
//===========================================================================================================
	private void loading() {
    	// Builds a cancel listener, but only the progress dialog returned by
    	// Utils.showNewProgressDialog is kept, in progressDialog, so that syncDone can dismiss it.
    	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentariokits));
	}
    
//===========================================================================================================
	private void getViews() {
		btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		// Focusable in touch mode means a first tap gives the button focus instead of a click; the
		// focus listener below turns that focus into performClick so a single tap still accepts.
		btnaceptar.setFocusableInTouchMode(true);
		
		
		ivDeferred = (ImageView) findViewById(R.id.ivDeferred);
		ivOperations = (ImageView) findViewById(R.id.ivOperations);
		ivDeferredNotifications = (ImageView) findViewById(R.id.ivDeferredNotifications);
		ivCommercialNotifications = (ImageView) findViewById(R.id.ivCommercialNotifications);
		ivDeferences = (ImageView) findViewById(R.id.ivDeferences);
		
		llDeferred = (LinearLayout) findViewById(R.id.llDeferred);
		llOperations = (LinearLayout) findViewById(R.id.llOperations);
		llDeferredContainer = (LinearLayout) findViewById(R.id.llDeferredContainer);
		llOperationsContainer = (LinearLayout) findViewById(R.id.llOperationsContainer);
		llDeferredNotifications = (LinearLayout) findViewById(R.id.llDeferredNotifications);
		llDeferredNotificationsContainer = (LinearLayout) findViewById(R.id.llDeferredNotificationsContainer);
		llCommercialNotifications = (LinearLayout) findViewById(R.id.llCommercialNotifications);
		llCommercialNotificationsContainer = (LinearLayout) findViewById(R.id.llCommercialNotificationsContainer);
		llDeferences = (LinearLayout) findViewById(R.id.llDeferences);
		llDeferencesContainer = (LinearLayout) findViewById(R.id.llDeferencesContainer);
		
		btnaceptar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {	
	        	// setDeferredSales only starts the asynchronous upload; the screen then finishes
	        	// without waiting for its result.
	        	setDeferredSales();
	        	// Flags are computed after the upload has been started but from the same lists, so
	        	// they reflect the statuses being sent.
	        	checkAcceptedItems();
	        	Bundle bundle = new Bundle();
	        	// The "datos" action together with RESULT_OK tells the caller to read all five
	        	// flags; close() sends only three flags with RESULT_CANCELED.
	        	bundle.putString("accion",  "datos");
	        	bundle.putInt("tyres", selectedTyres);
	        	bundle.putInt("ofertes", selectedOffers);
	        	bundle.putInt("kits", selectedKits);
	        	bundle.putInt("kitsManual", selectedKitsManual);
	        	bundle.putInt("kitsPPSO", selectedKitsPPSO);
	        	Intent intent = new Intent();
	        	intent.putExtras(bundle);
	        	setResult(RESULT_OK, intent);
	        	btnaceptar.requestFocus();
	        	finish();
	        }
	    });
		btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        // Only the gain of focus triggers the click; losing focus does nothing.
		        if(hasFocus){
		        	v.performClick();
		        }
		    }
		});
		
		// Dividers are found by tag rather than by id, so any number of them in the layout are
		// recoloured together.
		hlviews = Utils.getViewsByTag((RelativeLayout)findViewById(R.id.llmain), "horizontal_line");
		
		btnlogo = (ImageView)findViewById(R.id.btnlogo);				
		
		RelativeLayout clDialogTitlebar = (RelativeLayout)findViewById(R.id.clDialogTitlebar);
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		ImageView btnCloseDialog = (ImageView)findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());			
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());		
		// The close button and the back key both go through checkSavedData, so both ask for
		// confirmation when there are unsaved changes.
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	checkSavedData();
	        }
	    });
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
	}
	
//===========================================================================================================
	private void getBundle() {		
		Bundle bundle = getIntent().getExtras();
		// The id arrives as a string; a missing or non-numeric value makes Long.valueOf throw
		// NumberFormatException, and missing extras altogether make getExtras return null and fail
		// on the first get.
		this.id_recepcion = Long.valueOf(bundle.getString("id_recepcion"));
		// getBoolean returns false for absent keys, so a caller that omits "finalizada" gets an
		// interactive screen.
		finalizada = bundle.getBoolean("finalizada");
		this.editable = bundle.getBoolean("editable");
		this.vehicle_id = bundle.getLong("vehicle_id");
		
		Serializable serializeable = bundle.getSerializable("motivos");
        // The instanceof check prevents a ClassCastException on the list itself, but the element
        // type cannot be checked at runtime, so the cast is unchecked.
        if (serializeable != null && (serializeable instanceof ArrayList<?>)) {
            this.motivos = (ArrayList<MotivoRechazo>) serializeable;
        }
		
	}
	
//===========================================================================================================
	public void onBackPressed() {
        // Back goes through the same unsaved-changes check as the close button instead of
        // finishing immediately.
        checkSavedData();
    }
	
//===========================================================================================================
    private void setBrandColor() {
		
    	// All section icons and the accept button use the secondary colour for both states, since
    	// they are passed as enabled with the same colour twice.
    	Theme.setImageViewEnabled(this, this.btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
    	Theme.setImageViewEnabled(this, this.ivDeferred, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
    	Theme.setImageViewEnabled(this, this.ivOperations, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
    	Theme.setImageViewEnabled(this, this.ivDeferredNotifications, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
    	Theme.setImageViewEnabled(this, this.ivCommercialNotifications, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
    	Theme.setImageViewEnabled(this, this.ivDeferences, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
    	
    	for (View view : hlviews) {
   			view.setBackgroundColor(Theme.getSecondaryColor());        		
		}
    	
	}

//===========================================================================================================
	private void loadDeferred() {
         
		// Rebuilds the deferred-sales section from scratch: old rows are removed and one row is
		// inflated per item. Each row's icons get listeners bound to the item's list position, and
		// after a date or rejection result onActivityResult calls this again to redraw every row.
		if (deferred_sales != null) {		
        	
        	if (llDeferredContainer.getChildCount() > 0) {
        		llDeferredContainer.removeAllViews();
    		}
        	
        	for (int i=0; i< deferred_sales.size(); i++) {
        		final DeferredSale item = deferred_sales.get(i);
        		final int pos = i;
        		
        		final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        		// The default row layout is inflated first and replaced by the "_43" variant on
        		// narrow-ratio screens; only the last inflated view is used.
        		View item_tmp = inflater.inflate(R.layout.listitem_deferred_sale, null);

        		Utils.activeDendity(this);
        		if (aspectRatio <= 1.5) {
        			item_tmp = inflater.inflate(R.layout.listitem_deferred_sale_43, null);	
        		}
        		final View itemView = item_tmp;
        		
				ImageView ivTipo = (ImageView) item_tmp.findViewById(R.id.ivtipo);
        		TextView tv = (TextView) item_tmp.findViewById(R.id.tvdescrip);
        		TextView tvFecha = (TextView) item_tmp.findViewById(R.id.tvfecha);
        		TextView tvFechaEntrada = (TextView) item_tmp.findViewById(R.id.tvfechaentrada);
        		ImageView iv_green = (ImageView) item_tmp.findViewById(R.id.detalle_green);
        		ImageView iv_orange = (ImageView) item_tmp.findViewById(R.id.detalle_orange);
        		ImageView iv_red = (ImageView) item_tmp.findViewById(R.id.detalle_red);
        		
        		View hlFooter = item_tmp.findViewById(R.id.hlfooter);
            	hlFooter.setBackgroundColor(Theme.getSecondaryColor());
        		
        		// Picks the row icon from the item type. Types 1 to 10, 14 and 15 have an icon;
        		// any other type keeps whatever the layout provides.
        		switch(item.getType()) {
        		case 1:
        			ivTipo.setImageResource(R.drawable.icon_car);
        			break;
        		case 2:
        			ivTipo.setImageResource(R.drawable.danys);
        			break;
        		case 3:
        			ivTipo.setImageResource(R.drawable.icon_roda);
        			break;
        		case 4:
        			ivTipo.setImageResource(R.drawable.icon_list);
        			break;
        		case 5:
        			ivTipo.setImageResource(R.drawable.tyres_kits);
        			break;
        		case 6:
        			ivTipo.setImageResource(R.drawable.btnofertas_big);
        			break;
        		case 7:
        			ivTipo.setImageResource(R.drawable.icon_list);
        			break;
        		case 8:
        			ivTipo.setImageResource(R.drawable.warning);
        			break;
        		case 9:
        			ivTipo.setImageResource(R.drawable.icon_roda);
        			break;
        		case 10:
        			ivTipo.setImageResource(R.drawable.deferred_sales);
        			break;
        		case 14:
        			ivTipo.setImageResource(R.drawable.itv);
        			break;
        		case 15:
        			ivTipo.setImageResource(R.drawable.tachograph);
        			break;
        		}
        		Theme.setImageViewEnabled(this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
        		
        		// Type 9 shows the tyres warning date title instead of the description
        		
        		if (item.getType() == 9) {
        			tv.setText(getString(R.string.title_deferred_tyres_warning_date));
        		}
        		else {
        			// Only text before the first "<br/>" is shown; for example "Oil
        			// change<br/>Filter included" displays "Oil change", and a description without
        			// the marker is shown whole.
        			tv.setText(item.getDescription().contains("<br/>") ?
        					item.getDescription().substring(0, item.getDescription().indexOf("<br/>")) : item.getDescription());	
        		}        		
        		// -----------------------------------------------------------------
        		
        		if (!item.getSaleDate().isEmpty()) {        			 			
        			tvFecha.setText(item.getSaleDate());
        		}
        		else {
        			tvFecha.setText(item.getDeferredSaleDate());
        		}
        		tvFechaEntrada.setText(item.getCreated());
        		
        		// The sale date wins when present; otherwise the deferred date is shown. Both go
        		// through Utils.getDateTimeFormat for display.
        		if (!item.getSaleDate().isEmpty()) {        			 			
        			tvFecha.setText(Utils.getDateTimeFormat(item.getSaleDate(), this));
        		}
        		else {
        			tvFecha.setText(Utils.getDateTimeFormat(item.getDeferredSaleDate(), this));
        		}
        		tvFechaEntrada.setText(Utils.getDateTimeFormat(item.getCreated(), this));
        		
        		// All three icons start unselected; at most one is then switched to its "_sel"
        		// image by the status checks below.
        		iv_green.setImageResource(R.drawable.green);
        		iv_orange.setImageResource(R.drawable.orange);
        		iv_red.setImageResource(R.drawable.red);
        		
        		// Status 0 and status 1 both show green selected; 2 selects orange and 3 selects
        		// red. Any other value leaves all three unselected.
        		if (item.getStatus() == 0) {
    				iv_green.setImageResource(R.drawable.green_sel);        				
    			}
        		
				if (item.getStatus() == 1) {
    				iv_green.setImageResource(R.drawable.green_sel);        				
    			}
        		else if (item.getStatus() == 2) {
        			iv_orange.setImageResource(R.drawable.orange_sel);
        		}
        		else if (item.getStatus() == 3) {
        			iv_red.setImageResource(R.drawable.red_sel);
        		}
         		
        		// The item id is stored as the tag on each status icon of the row.
        		iv_green.setTag(String.valueOf(item.getId()));
        		if (!finalizada) {
            		iv_green.setOnClickListener(new View.OnClickListener() {
        	            public void onClick(View v) {
        	            	// Updates only this row's icons immediately rather than redrawing the
        	            	// section, then marks the item accepted and clears its sale date.
        	            	setImageEstado(itemView, 1);
        	    			deferred_sales.get(pos).setStatus(1);
        	    			deferred_sales.get(pos).setSaleDate("");
        	    			modified = true;
        	    			// Only types below 7 (1 to 6) trigger a server availability check; a
        	    			// negative answer is reported as a message in syncDone, and the item
        	    			// stays accepted.
        	    			if (deferred_sales.get(pos).getType() < 7) {
        	    				checkAvailability(pos);
        	    			}
        	            }
        	        });
            	}
        		
        		iv_orange.setTag(String.valueOf(item.getId()));
        		if (!finalizada) {
        			iv_orange.setOnClickListener(new View.OnClickListener() {
            	            public void onClick(View v) {
            	            	// The date screen starts from the sale date when one is set,
            	            	// otherwise from the deferred date; tipo 1 routes the result back
            	            	// to deferred_sales.
            	            	if (deferred_sales.get(pos).getSaleDate().isEmpty()) {
            	            		showFecha(deferred_sales.get(pos).getDeferredSaleDate(), 1, pos);
            	            	}
            	            	else {
            	            		showFecha(deferred_sales.get(pos).getSaleDate(), 1, pos);
            	            	}
            	            }
            	        });
            	}
        		
        		iv_red.setTag(String.valueOf(item.getId()));
        		if (!finalizada) {
        			iv_red.setOnClickListener(new View.OnClickListener() {
            	            public void onClick(View v) {
            	    			// Passes the current rejection reason so the picker can preselect
            	    			// it; tipo 1 routes the result back to deferred_sales.
            	    			showMotivoRechazo(deferred_sales.get(pos).getIdRejection(), 1, pos);
            	            }
            	        });
            	}
        		
        		llDeferredContainer.addView(item_tmp,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	     
			}
		}
	}

	/**
	 * Rebuilds the operations section in the same way as loadDeferred, but without a type icon,
	 * date formatting or an entry date. The green and red icons are hidden, so the orange defer
	 * action is the visible control; results come back with tipo 2.
	 */
	private void loadOperations() {
        
		if (operations != null) {		
        	
        	if (llOperationsContainer.getChildCount() > 0) {
        		llOperationsContainer.removeAllViews();
    		}
        	
        	for (int i=0; i< operations.size(); i++) {
        		final Operation item = operations.get(i);
        		final int pos = i;
        		
        		final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        		View item_tmp = inflater.inflate(R.layout.listitem_operation, null);
				if (aspectRatio <= 1.5) {
					item_tmp = inflater.inflate(R.layout.listitem_operation_43, null);
				}
				final View itemView = item_tmp;
        		
        		TextView tv = (TextView) item_tmp.findViewById(R.id.tvdescrip);
        		TextView tvFecha = (TextView) item_tmp.findViewById(R.id.tvfecha);
        		ImageView iv_green = (ImageView) item_tmp.findViewById(R.id.detalle_green);
        		ImageView iv_orange = (ImageView) item_tmp.findViewById(R.id.detalle_orange);
        		ImageView iv_red = (ImageView) item_tmp.findViewById(R.id.detalle_red);
        		
        		View hlFooter = item_tmp.findViewById(R.id.hlfooter);
        		hlFooter.setBackgroundColor(Theme.getSecondaryColor());

        		tv.setText(item.getDescription());
        		
        		// Shows the raw sale date when present, otherwise the raw deferred date, without
        		// Utils.getDateTimeFormat.
        		if (!item.getSaleDate().isEmpty()) {        			 			
        			tvFecha.setText(item.getSaleDate());
        		}
        		else {
        			tvFecha.setText(item.getDeferredSaleDate());
        		}
        		
        		iv_green.setImageResource(R.drawable.green);
        		iv_orange.setImageResource(R.drawable.orange);
        		iv_red.setImageResource(R.drawable.red);
        		
        		iv_green.setVisibility(View.INVISIBLE);
        		iv_red.setVisibility(View.INVISIBLE);
        		
        		if (item.getStatus() == 0) {
    				iv_green.setImageResource(R.drawable.green_sel);        				
    			}
        		if (item.getStatus() == 1) {
   				iv_green.setImageResource(R.drawable.green_sel);        				
    			}
        		else if (item.getStatus() == 2) {
        			iv_orange.setImageResource(R.drawable.orange_sel);
        		}
        		else if (item.getStatus() == 3) {
        			iv_red.setImageResource(R.drawable.red_sel);
        		}
        		
        		iv_green.setTag(String.valueOf(item.getId()));
        		// This listener is attached even when finalizada is true. It also clears the
        		// rejection reason, and it does not set modified.
        		iv_green.setOnClickListener(new View.OnClickListener() {
    	            public void onClick(View v) {
    	            	setImageEstado(itemView, 1);
    	            	operations.get(pos).setStatus(1);
    	            	operations.get(pos).setSaleDate("");
    	            	operations.get(pos).setIdRejection(0);
    	            }
    	        });
        		
        		iv_orange.setTag(String.valueOf(item.getId()));
        		if (!finalizada) {
            		iv_orange.setOnClickListener(new View.OnClickListener() {
        	            public void onClick(View v) {
        	            	// Unlike deferred sales, only the sale date is passed, even when it is
        	            	// empty and a deferred date exists.
        	            	showFecha(operations.get(pos).getSaleDate(), 2, pos);
        	            }
        	        });
            	}
        		
        		iv_red.setTag(String.valueOf(item.getId()));
        		if (!finalizada) {
        			iv_red.setOnClickListener(new View.OnClickListener() {
            	            public void onClick(View v) {
            	            	showMotivoRechazo(operations.get(pos).getIdRejection(), 2, pos);
            	            }
            	        });
            	}
        		
        		llOperationsContainer.addView(item_tmp,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	     
			}
		}
	}

	private void loadDeferredNotifications() {
        
		// Draws the deferred notifications as read-only rows: the date fields are hidden, every
		// row uses the list icon, and no listeners are attached.
		if (deferredNotifications != null) {		
        	
        	if (llDeferredNotificationsContainer.getChildCount() > 0) {
        		llDeferredNotificationsContainer.removeAllViews();
    		}
        	
        	for (int i=0; i< deferredNotifications.size(); i++) {
        		final DeferredNotification item = deferredNotifications.get(i);
        		
        		final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        		View item_tmp = inflater.inflate(R.layout.listitem_deferred_sale, null);
        		if (aspectRatio <= 1.5) {
        			item_tmp = inflater.inflate(R.layout.listitem_deferred_sale_43, null);
        		}
        		
				ImageView ivTipo = (ImageView) item_tmp.findViewById(R.id.ivtipo);
        		TextView tv = (TextView) item_tmp.findViewById(R.id.tvdescrip);
        		TextView tvFecha = (TextView) item_tmp.findViewById(R.id.tvfecha);
        		TextView tvFechaEntrada = (TextView) item_tmp.findViewById(R.id.tvfechaentrada);
        		
        		tvFecha.setVisibility(View.INVISIBLE);
        		tvFechaEntrada.setVisibility(View.INVISIBLE);
        		
        		ImageView iv_green = (ImageView) item_tmp.findViewById(R.id.detalle_green);
        		ImageView iv_orange = (ImageView) item_tmp.findViewById(R.id.detalle_orange);
        		ImageView iv_red = (ImageView) item_tmp.findViewById(R.id.detalle_red);
        		
        		View hlFooter = item_tmp.findViewById(R.id.hlfooter);
            	hlFooter.setBackgroundColor(Theme.getSecondaryColor());
        		
        		ivTipo.setImageResource(R.drawable.icon_list);
        		
        		tv.setText(item.getMessage());
        		iv_green.setImageResource(R.drawable.green);
        		iv_orange.setImageResource(R.drawable.orange);
        		iv_red.setImageResource(R.drawable.red);
        		
        		llDeferredNotificationsContainer.addView(item_tmp,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	     
			}
		}
	}

	private void loadCommercialNotifications() {
        
		// Draws the commercial notifications that are not deferences as read-only rows with all
		// three status icons hidden.
		if (commercialNotifications != null) {		
        	
        	if (llCommercialNotificationsContainer.getChildCount() > 0) {
        		llCommercialNotificationsContainer.removeAllViews();
    		}
        	
        	for (int i=0; i< commercialNotifications.size(); i++) {
        		final CommercialNotification item = commercialNotifications.get(i);
        		
        		final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        		View item_tmp = inflater.inflate(R.layout.listitem_commercial_notification, null);
        		if (aspectRatio <= 1.5) {
        			item_tmp = inflater.inflate(R.layout.listitem_commercial_notification_43, null);
        		}
        		
				ImageView ivTipo = (ImageView) item_tmp.findViewById(R.id.ivtipo);
        		TextView tv = (TextView) item_tmp.findViewById(R.id.tvdescrip);
        		View hlFooter = item_tmp.findViewById(R.id.hlfooter);
    			hlFooter.setBackgroundColor(Theme.getSecondaryColor());
    			ivTipo.setImageResource(R.drawable.icon_list);
    			
    			tv.setText(item.getNotification());
    			
    			ImageView iv_green = (ImageView) item_tmp.findViewById(R.id.detalle_green);
        		ImageView iv_orange = (ImageView) item_tmp.findViewById(R.id.detalle_orange);
        		ImageView iv_red = (ImageView) item_tmp.findViewById(R.id.detalle_red);
        		
        		hlFooter.setBackgroundColor(Theme.getSecondaryColor());
    			ivTipo.setImageResource(R.drawable.icon_list);
    			
    			iv_green.setImageResource(R.drawable.green);
        		iv_orange.setImageResource(R.drawable.orange);
        		iv_red.setImageResource(R.drawable.red);
        		iv_green.setVisibility(View.INVISIBLE);
        		iv_orange.setVisibility(View.INVISIBLE);
        		iv_red.setVisibility(View.INVISIBLE);
        		
        		llCommercialNotificationsContainer.addView(item_tmp,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	     
			}
		}
	}

	private void loadDeferences() {
        
		// Draws the deferences with only the green icon visible; green selected means status 1.
		if (deferences != null) {		
        	
        	if (llDeferencesContainer.getChildCount() > 0) {
        		llDeferencesContainer.removeAllViews();
    		}
        	
        	for (int i=0; i< deferences.size(); i++) {
        		final CommercialNotification item = deferences.get(i);
        		final int pos = i;
        		
        		final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);
        		View item_tmp = inflater.inflate(R.layout.listitem_commercial_notification, null);
        		if (aspectRatio <= 1.5) {
        			item_tmp = inflater.inflate(R.layout.listitem_commercial_notification_43, null);
        		}
        		final View itemView = item_tmp;
        		
				ImageView ivTipo = (ImageView) item_tmp.findViewById(R.id.ivtipo);
        		TextView tv = (TextView) item_tmp.findViewById(R.id.tvdescrip);
        		View hlFooter = item_tmp.findViewById(R.id.hlfooter);
    			hlFooter.setBackgroundColor(Theme.getSecondaryColor());
    			ivTipo.setImageResource(R.drawable.icon_list);
    			
    			tv.setText(item.getNotification());
    			
    			ImageView iv_green = (ImageView) item_tmp.findViewById(R.id.detalle_green);
        		ImageView iv_orange = (ImageView) item_tmp.findViewById(R.id.detalle_orange);
        		ImageView iv_red = (ImageView) item_tmp.findViewById(R.id.detalle_red);
        		
        		hlFooter.setBackgroundColor(Theme.getSecondaryColor());
    			ivTipo.setImageResource(R.drawable.icon_list);
    			
    			iv_green.setImageResource(R.drawable.green);
        		iv_orange.setImageResource(R.drawable.orange);
        		iv_red.setImageResource(R.drawable.red);
        		
        		iv_orange.setVisibility(View.INVISIBLE);
        		iv_red.setVisibility(View.INVISIBLE);
        		
        		if (item.getStatus() == 1) {
        			iv_green.setImageResource(R.drawable.green_sel);
        		}
    			
    			iv_green.setTag(String.valueOf(item.getId()));
        		if (!finalizada) {
            		iv_green.setOnClickListener(new View.OnClickListener() {
        	            public void onClick(View v) {
        	            	// Toggles between 1 and 0: a selected item goes back to 0 and
        	            	// setImageEstado(-1) leaves every icon unselected, while any other
        	            	// status becomes 1. For example, status 1 becomes 0, and status 0 or 2
        	            	// becomes 1.
        	            	int newStatus = 1;
        	            	if (deferences.get(pos).getStatus() == 1) {
        	            		setImageEstado(itemView, -1);
        	            		newStatus = 0;
        	            	}
        	            	else {
        	            		setImageEstado(itemView, 1);
        	            	}
        	            	deferences.get(pos).setStatus(newStatus);
        	            }
        	        });
            	}
        		
        		llDeferencesContainer.addView(item_tmp,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	     
			}
		}
	}

//===========================================================================================================
	@Override
	public void syncDone(boolean completed, SyncHandler handler) {

		// A completed fetch repopulates the lists; a completed availability check may show a
		// message. A failed call that was not cancelled is handed to Utils.checkAccess. The
		// cleanup after these branches runs for every handler, including the update handler, which
		// matches neither branch.
		if (completed) {

			if (handler == this.handlerGetDeferredSalesRA) {
			
				// Clears before copying so that a repeated fetch replaces the rows instead of
				// appending to them; the handler's lists are copied element by element with a cast
				// to each item type.
				this.deferred_sales.clear();
				int len = handlerGetDeferredSalesRA.getDeferredSales().size();
				for(int i = 0; i < len; i++) {
					DeferredSale item = (DeferredSale) this.handlerGetDeferredSalesRA.getDeferredSales().get(i);
					this.deferred_sales.add(item);
	            }
				// A section with no items is hidden with GONE, so it takes no space in the layout.
				if (this.deferred_sales != null && this.deferred_sales.size() > 0) {
					loadDeferred();
					llDeferred.setVisibility(View.VISIBLE);
				}
	        	else {
	        		llDeferred.setVisibility(View.GONE);
	        	}

				this.operations.clear();
				len = handlerGetDeferredSalesRA.getOperations().size();
				for(int i = 0; i < len; i++) {
					Operation item = (Operation) this.handlerGetDeferredSalesRA.getOperations().get(i);
					this.operations.add(item);
	            }
				if (this.operations != null && this.operations.size() > 0) {
					loadOperations();
					llOperations.setVisibility(View.VISIBLE);
				}
	        	else {
	        		llOperations.setVisibility(View.GONE);
	        	}
				
				this.deferredNotifications.clear();
				len = handlerGetDeferredSalesRA.getDeferredNotifications().size();
				for(int i = 0; i < len; i++) {
					DeferredNotification item = (DeferredNotification) this.handlerGetDeferredSalesRA.getDeferredNotifications().get(i);
					this.deferredNotifications.add(item);
	            }
				if (len > 0) {
					loadDeferredNotifications();
					llDeferredNotifications.setVisibility(View.VISIBLE);
				}
	        	else {
	        		llDeferredNotifications.setVisibility(View.GONE);
	        	}
				
				this.commercialNotifications.clear();
				this.deferences.clear();
				len = handlerGetDeferredSalesRA.getCommercialNotifications().size();
				for(int i = 0; i < len; i++) {
					CommercialNotification item = (CommercialNotification) this.handlerGetDeferredSalesRA.getCommercialNotifications().get(i);
					// Splits one server list into two sections: deference 1 goes to deferences,
					// and any other value goes to commercialNotifications.
					if (item.getDeference() == 1) {
						deferences.add(item);
					}
					else {
						commercialNotifications.add(item);
					}
	            }
				if (this.commercialNotifications.size() > 0) {
					loadCommercialNotifications();
					llCommercialNotifications.setVisibility(View.VISIBLE);
				}
	        	else {
	        		llCommercialNotifications.setVisibility(View.GONE);
	        	}
				if (this.deferences.size() > 0) {
					loadDeferences();
					llDeferences.setVisibility(View.VISIBLE);
				}
	        	else {
	        		llDeferences.setVisibility(View.GONE);
	        	}
	        	        	
			}
			else if (handler == this.handlerGetDeferredAvailable) {
				// Only a negative answer produces feedback; when the item is available nothing is
				// shown.
				if (!handlerGetDeferredAvailable.getExists()) {
					String message = getResources().getString(R.string.title_no_disponible);
					Utils.showMessage(message, getString(R.string.title_ok), this);
				}
			}
			
		}
		else {
			if (!handler.getCancelled()) {
				Utils.checkAccess(this, handler);
			}
		}
				
		// Clears the fetch reference after it has reported back, whether it succeeded or failed.
		if (handler == handlerGetDeferredSalesRA) {
        	handlerGetDeferredSalesRA = null;
        }
		
		// Dismissing a dialog after the activity is finishing can fail, so the dismissal is
		// skipped when Utils.checkActivityIsFinishing reports true.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
	}
		
	//===========================================================================================================
    private void setImageEstado(View vItem, int tipo) {

    	// Redraws one row's status icons: all three are reset, then tipo 0 or 1 selects green, 2
    	// selects orange and 3 selects red. Any other value, such as the -1 used by the deference
    	// toggle, leaves all three unselected.
    	ImageView iv_green = (ImageView) vItem.findViewById(R.id.detalle_green);
		ImageView iv_orange = (ImageView) vItem.findViewById(R.id.detalle_orange);
		ImageView iv_red = (ImageView) vItem.findViewById(R.id.detalle_red);
		
		iv_green.setImageResource(R.drawable.green);
		iv_orange.setImageResource(R.drawable.orange);
		iv_red.setImageResource(R.drawable.red);
		
		if (tipo == 0) {
			iv_green.setImageResource(R.drawable.green_sel);
		}
		else if (tipo == 1) {
			iv_green.setImageResource(R.drawable.green_sel);
		}
		else if (tipo == 2) {
			iv_orange.setImageResource(R.drawable.orange_sel);
		}
		else if (tipo == 3) {
			iv_red.setImageResource(R.drawable.red_sel);
		}
		
    }
    
  	private void showFecha(String fecha, int tipo, int pos) {
    	
  		// Opens the date picker for a result. "tipo" (1 for deferred sales, 2 for operations) and
  		// "pos" are sent so that onActivityResult can find the item again; it reads both back from
  		// the returned extras.
  		Intent intent = new Intent(this, NegociacionFecha.class);
		intent.putExtra("fecha", fecha);
		intent.putExtra("pos", pos);
		intent.putExtra("tipo", tipo);
		intent.putExtra("editable", this.editable);
		
		startActivityForResult(intent, Globals.CODE_FECHA_NEGOCIACION);
    }
  	
    private void showMotivoRechazo(Integer idMotivo, int tipo, int pos) {
    	
  		// Opens the rejection reason picker for a result, with the same "tipo" and "pos" routing
  		// as showFecha and the reason list received at startup.
  		Intent intent = new Intent(this, NegociacionRechazo.class);
		intent.putExtra("id_motivo", idMotivo);
		intent.putExtra("pos", pos);
		intent.putExtra("tipo", tipo);
		intent.putExtra("motivos", this.motivos);
		
		startActivityForResult(intent, Globals.CODE_MOTIVO_RECHAZO);
    }
    
    
//===========================================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        
    	// A date result sets status 2 and the deferred date on the item at the returned position,
    	// then redraws that section. Cancelled results and null data change nothing.
    	if (requestCode == Globals.CODE_FECHA_NEGOCIACION) {    		
    		if (resultCode == RESULT_OK && data != null) {
		        Bundle bundle = data.getExtras();
		        String fecha = bundle.getString("fecha");
		        int tipo = bundle.getInt("tipo");
		        int pos = bundle.getInt("pos");
		        
		        // Each position indexes the list as drawn; the lists are not refilled while a
		        // child screen is open, so the position still points to the same item.
		        switch(tipo) {
		        case 1:
		        	deferred_sales.get(pos).setStatus(2);
		        	deferred_sales.get(pos).setDeferredSaleDate(fecha);
		        	loadDeferred();
		        	break;
		        case 2:
		        	operations.get(pos).setStatus(2);
		        	operations.get(pos).setDeferredSaleDate(fecha);
		        	loadOperations();
		        	break;
		        }
		        // modified is set for any OK result, even when tipo matches neither case.
		        modified = true;
    		}
    	}
    	else if (requestCode == Globals.CODE_MOTIVO_RECHAZO) {
    		// A rejection result sets status 3 and stores the chosen reason id on the item at the
    		// returned position, then redraws that section.
    		if (resultCode == RESULT_OK && data != null) {
		        Bundle bundle = data.getExtras();
		        // getInt returns 0 when "id_motivo" is absent, so a result without it stores
		        // reason 0.
		        Integer idMotivo = bundle.getInt("id_motivo");
		        int tipo = bundle.getInt("tipo");
		        int pos = bundle.getInt("pos");
		        
		        switch(tipo) {
		        case 1:
		        	deferred_sales.get(pos).setStatus(3);
		        	deferred_sales.get(pos).setIdRejection(idMotivo);
		        	loadDeferred();
		        	break;
		        case 2:
		        	operations.get(pos).setStatus(3);
		        	operations.get(pos).setIdRejection(idMotivo);
		        	loadOperations();
		        	break;
		        }
		        modified = true;
    		}
    	}
        // The keyboard is hidden after every returning result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
		Utils.forceHideKeyboard(this);
    }
    
    private void setDeferredSales() {

		// Hands the same list instances to the update handler; no reference is kept, so its
		// completion reaches syncDone and falls through both comparison branches.
		SyncHandlerUpdateDeferredSalesRA handler = new SyncHandlerUpdateDeferredSalesRA(this, this);
		handler.setReceptionId(this.id_recepcion);
		handler.vehicle_id = this.vehicle_id;
		handler.setDeferredSales(this.deferred_sales);
		handler.setOperations(this.operations);
		handler.setCommercialNotifications(this.commercialNotifications);
		handler.setDeferences(this.deferences);
		handler.start();
	
    }
    //===========================================================================================================
    private void checkSavedData() {
    	// With unsaved changes, "yes" closes and discards them and "no" cancels the dialog and
    	// stays on the screen; without changes the screen closes immediately.
    	if (this.modified) {
    		DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                	close();
                }
            };
        	DialogInterface.OnClickListener onNoListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                	dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.si),
            		onYesListener, getString(R.string.no), onNoListener, false);
    	}
    	else {
    		close();
    	}
    }
    
  //===========================================================================================================
  	private void checkAcceptedItems() {
  		// Scans only deferred_sales, for accepted (status 1) items. Types 1 to 4 raise kits, 5
  		// tyres, 6 offers, 7 kitsManual and 18 kitsPPSO; any other type raises nothing. For
  		// example, accepted types 2 and 6 give kits=1 and offers=1.
  		for (int i = 0; i < deferred_sales.size(); i++) {
  			if (deferred_sales.get(i).getStatus() == 1) {
  				if (deferred_sales.get(i).getType() < 5) {
  					this.selectedKits = 1;
  				}
  				else if (deferred_sales.get(i).getType() == 6) {
  					this.selectedOffers = 1;
  				}
  				else if (deferred_sales.get(i).getType() == 5) {
  					this.selectedTyres = 1;
  				}
  				else if (deferred_sales.get(i).getType() == 7) {
  					this.selectedKitsManual = 1;
  				}
  				else if (deferred_sales.get(i).getType() == 18) {
  					this.selectedKitsPPSO = 1;
  				}
  			}
  		}
  	}
    
    private void close() {
    	// Even on cancel the flags are recomputed from the current statuses and returned, but only
    	// tyres, offers and kits are sent, with status "cancel".
    	Bundle bundle = new Bundle();
        bundle.putString("status",  "cancel");
        checkAcceptedItems();
        bundle.putInt("tyres", selectedTyres);
        bundle.putInt("ofertes", selectedOffers);
        bundle.putInt("kits", selectedKits);
    	Intent intent = new Intent();
    	intent.putExtras(bundle);
    	setResult(RESULT_CANCELED, intent);
    	finish();
    }
    
    //===========================================================================================================
    
    private void checkAvailability(int position) {
    	
    	// Asks the server whether the accepted item, identified by its id, is still available; the
    	// answer arrives in syncDone.
    	handlerGetDeferredAvailable = new SyncHandlerGetDeferredAvailable(this, this);
        handlerGetDeferredAvailable.setId(deferred_sales.get(position).getId());
        handlerGetDeferredAvailable.start();
        
    }
    
    
    public void catchHandlerMessage(SyncHandler sh) {
        // Forgets the fetch handler when the message comes from it, then passes the handler's
        // error message to Utils.parseHandlerMessage for display.
        if (sh == handlerGetDeferredSalesRA)  handlerGetDeferredSalesRA  = null;
		Utils.parseHandlerMessage(this, sh.getErrorMessage());
    }

}
