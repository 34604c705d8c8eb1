/*
 * Shows a paged, filterable list of DVN entries for one vehicle and DAT Ibérica workflow record,
 * and lets the user add an entry through a sync call. Launch extras are read in getBundle,
 * pagination starts a SyncHandlerDATGetDVNS for an 8-record page, and syncDone refills the adapter
 * from that handler's result. updateData starts a SyncHandlerDATAddDVN, and the wfdat it returns
 * replaces the local one. bSearching blocks overlapping page fetches, and each handler field is
 * cleared once its callback arrives. Closing, back and session errors all hand Averias,
 * fromAverias, actionCupies and wfdat back to the caller through setResult.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.DATDVNAdapter;
import ifs.ra.obj.Cupi;
import ifs.ra.obj.DATDVN;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDATAddDVN;
import ifs.ra.sync.SyncHandlerDATGetDVNS;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.ClearableEditText;

import java.util.ArrayList;

/**
 * ListViewPaginationActivity supplies page, paging and checkPagination, and this class feeds them
 * from DVN fetches. Both handlers report back through syncDone or catchHandlerMessage, which come
 * from SyncHandlerDelegate.
 */
public class DATIbericaDvns extends ListViewPaginationActivity implements
		View.OnClickListener,SyncHandlerDelegate,ClearableEditText.ClearableEditTextListener {

	//UI Components
    private ClearableEditText etfiltro;
    private ImageButton btnbuscar;
	private ImageView btnaceptar;
	private ListView lvcupieslist;
	private RelativeLayout clDialogTitlebar;
    private TextView tvDialogTitle;
    private ImageView btnCloseDialog;
	private ArrayList<View> hlviews;
	private ImageView btnlogo;

	private Dialog progressDialog;
	private Boolean finalizada = false;

	/**
	 * Non-null only while a call is in flight. syncDone compares the incoming handler by reference
	 * against this field and handlerDATAddDVN to tell the two calls apart, then clears the field.
	 */
	private SyncHandlerDATGetDVNS handlerDATGetDVNS;
	private SyncHandlerDATAddDVN handlerDATAddDVN;

	//Activity data
	private long ref_id = 0;
    private long vehicle_id = 0;

	/**
	 * Copied from the "Averias" extra and returned unchanged in every result, as fromAverias is.
	 */
	private int iAverias = 0;

	//Conjunto de datos del servicio
	private ArrayList<DATDVN> dvns = new ArrayList<DATDVN>();
	private DATDVNAdapter adapter;
	/**
	 * Sent back as the "actionCupies" extra in every result.
	 */
	private final ArrayList<Cupi> actionCupies = new ArrayList<Cupi>();
	private int total_selected = 0;
	private Boolean fromAverias = false;
	private Boolean bInitLoad = true;
	private Boolean bLoadingCategoriesSpinner = bInitLoad;
	private float aspectRatio = 2;
	/**
	 * True from the start of a page fetch until syncDone handles its result. While it is set,
	 * pagination ignores further calls, such as repeated Enter presses.
	 */
	private boolean bSearching = false;
    private int source = 0;
    private long action_id = 0;
    private int position = 0;
    /**
     * Workflow record. Its id selects which DVNs are fetched, it is sent with each add, and the
     * add response replaces it. getBundle replaces this default instance with the "wfdat" extra.
     */
    private WFDATIberica wfdat = new WFDATIberica();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Screens with a ratio of 1.5 or less, such as 4:3 at about 1.33, get the compact
        // gtestimate_43 layout. getViews reads aspectRatio again for the price label, so the ratio
        // must be set before getViews runs.
        aspectRatio = Utils.getScreenAspectRatio(this);
        if (aspectRatio <= 1.5)
            setContentView(R.layout.gtestimate_43);
        else
            setContentView(R.layout.gtestimate);

        Globals.init(this);

        getViews();

        // getBundle must come before pagination, which reads vehicle_id and wfdat.getId() from the
        // extras loaded here.
        getBundle();

		this.tvDialogTitle.setText("DAT Ibérica DVNS");

        page = 1;
        pagination(page);

        adapter = new DATDVNAdapter(this);
        // The adapter receives the finalizada flag from the extras before it is attached to the
        // list.
        adapter.setFinalizada(finalizada);
        lvcupieslist.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // Theme colors are reapplied each time the activity returns to the foreground.
        this.setBrandColor();
	}
	
	/**
	 * Shows the shared progress dialog and keeps it in progressDialog, so syncDone can dismiss it
	 * when a handler reports back.
	 */
	private void loading(){
		DialogInterface.OnCancelListener oc = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };

        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading_cupies));
	}

    @Override
    public void onClick(View v) {

        // Only the search button reaches this method. Later in getViews, btnaceptar gets its own
        // click listener, which replaces this one.
        if (v.getId() == R.id.btnbuscar) {
            pagination(1);
        }

    }

	@Override
	public void getViews() {
        super.getViews();

		lvcupieslist = (ListView)findViewById(R.id.lvcupieslist);
		clDialogTitlebar = (RelativeLayout)findViewById(R.id.clDialogTitlebar);
		tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
		btnCloseDialog = (ImageView)findViewById(R.id.btnCloseDialog);
		etfiltro = (ClearableEditText)findViewById(R.id.etfiltro);
		btnbuscar = (ImageButton)findViewById(R.id.btnbuscar);
		btnaceptar = (ImageView)findViewById(R.id.btnaceptar);

		btnaceptar.setOnClickListener(this);
        // Being focusable in touch mode is what lets requestFocus fire the focus listener below,
        // and through it a click.
        btnaceptar.setFocusableInTouchMode(true);

        btnbuscar.setOnClickListener(this);

        // Close returns RESULT_CANCELED with an empty bundle, so none of the workflow data goes
        // back to the caller.
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                Intent i = new Intent();
                i.putExtras(b);
                DATIbericaDvns.this.setResult(RESULT_CANCELED, i);
                DATIbericaDvns.this.finish();
            }
        });

        // The price column stays hidden, but it still gets the short label on screens with a ratio
        // of 1.5 or less and the full label otherwise.
        TextView priceLabel = (TextView)findViewById(R.id.tvprecio);
        if(aspectRatio <= 1.5) priceLabel.setText(getResources().getString(R.string.title_pantalla_kits_precio_abr));
        else priceLabel.setText(getResources().getString(R.string.title_pantalla_kits_precio));
        priceLabel.setVisibility(View.INVISIBLE);

		
		btnaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Because the button is focusable in touch mode, any focus gain clicks it. That includes
        // the requestFocus calls made before finishing in close() and onBackPressed, so close() and
        // its RESULT_OK run then too. The session-error path removes this listener first.
        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){
                    v.performClick();
                }
            }
        });
        etfiltro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnbuscar.setFocusable(true);
                }
            }
        });

        // Clearing the text calls didClearText, which reloads page 1 with an empty filter.
        etfiltro.setListener(this, 0, true);
        etfiltro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 66 is Android's KEYCODE_ENTER. Enter in the filter searches from page 1, and
                // returning true consumes the key.
                if (keyCode == 66) {
                    DATIbericaDvns.this.pagination(1);
                    return true;
                }

                return false;
            }
        });

        etfiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's send action, or IME_NULL for a hardware Enter, also searches
                // from page 1. If both listeners fire for one press, the bSearching guard absorbs
                // the second call.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {
                    DATIbericaDvns.this.pagination(1);
                    return true;
                }
                return false;
            }
        });

        // Collects the views tagged "horizontal_line" under llmain so that setBrandColor can tint
        // them.
        hlviews = Utils.getViewsByTag((LinearLayout) findViewById(R.id.llmain), "horizontal_line");

		btnlogo = (ImageView) findViewById(R.id.btnlogo);

        RelativeLayout filterView = (RelativeLayout)findViewById(R.id.rlfiltro);
        TextView categorytt = (TextView)findViewById(R.id.tvCategoria);
        if (categorytt != null)
            categorytt.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);

        // Category filtering is hidden and only the text filter is shown.
        Spinner categorysp = (Spinner)findViewById(R.id.spCategoria);
        categorysp.setVisibility(View.GONE);
        bLoadingCategoriesSpinner = true;
	}
	
	/**
	 * getExtras() must not return null. A missing primitive key reads as 0 or false, but "wfdat"
	 * must be present because pagination calls wfdat.getId().
	 */
	private void getBundle(){
        Bundle extras = getIntent().getExtras();

        ref_id = extras.getLong("ref_id");
        vehicle_id = extras.getLong("vehicle_id");
        finalizada = extras.getBoolean("finalizada");
        this.iAverias = extras.getInt("Averias");
        this.fromAverias = extras.getBoolean("fromAverias");
        source = extras.getInt("source");
        action_id = extras.getLong("action_id");
        wfdat = extras.getParcelable("wfdat");
	}
	
	
	@Override
	public void onBackPressed() {
		// Builds the same RESULT_OK payload as close(), without the "accion" key.
		Bundle b = new Bundle();
		b.putInt("Averias", iAverias);
        b.putBoolean("fromAverias", fromAverias);
        
        Intent i = new Intent();
		i.putExtras(b);
		i.putExtra("actionCupies", actionCupies);
        i.putExtra("wfdat",wfdat);
		this.setResult(RESULT_OK, i);
		this.btnaceptar.requestFocus();
		super.onBackPressed();
	}

    @Override
    public void pagination(int page) {

        if (bSearching)
            return;

        bSearching = true;

        // Converts the 1-based page into a record offset. Page 3 gives (3 - 1) * 8 = 16 and page 1
        // gives 0, while page 0 is treated as page 1 with offset 0.
        int init_page = 0;

        // 8 records per page
        if (page != 0)
            init_page = (page - 1) * 8;

        this.page = 0;
        if (page == 0)
            this.page += 1;
        else
            this.page = page;

        loading();

        // Each request gets a new handler, and syncDone matches on that reference. The filter text
        // is read at call time, so every fetch uses what the field currently holds.
        handlerDATGetDVNS = new SyncHandlerDATGetDVNS(this, this);
        handlerDATGetDVNS.vehicle_id = vehicle_id;
        handlerDATGetDVNS.id = wfdat.getId();
        handlerDATGetDVNS.filter = etfiltro.getText().toString();
        handlerDATGetDVNS.start = init_page;
        handlerDATGetDVNS.start();
    }
	
	
	@Override
	public void syncDone(boolean success, SyncHandler handler) {
		if (success) {
			if (handler == handlerDATGetDVNS) {
                bSearching = false;
                // Empties the previous list object before pointing dvns at the handler's list. The
                // rows are then copied into the adapter in the same order, so the position lookup
                // in updateData stays valid.
                dvns.clear();
                dvns = handlerDATGetDVNS.dvns;

                total_selected = total_selected;

                checkPagination(handlerDATGetDVNS.total, 0);

				adapter.clear();
				for (int i = 0; i < dvns.size(); i++) {
					adapter.add(dvns.get(i));
				}
				adapter.notifyDataSetChanged();
                paging = false;
			}
            else if (handler == handlerDATAddDVN) {
                // The add call returns the updated workflow record. It replaces the local copy and
                // is what close or back then hand to the caller.
                wfdat = handlerDATAddDVN.wfdat;
                adapter.notifyDataSetChanged();
            }
		} else {
			// A cancelled handler skips all error handling, but its field is still cleared and the
			// dialog still dismissed below.
			if (!handler.getCancelled()) {

                Utils.checkAccess(this, handler);

                if (handler == handlerDATGetDVNS) {
                    // Reset here as well, so that a failed fetch does not block later searches.
                    bSearching = false;
                }

                // These two server codes end the screen with result -100 instead of showing a
                // message. Other errors only show a dialog, and only for the add call.
                if (handler.getErrorMessage() != null && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY")||handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))){

					Bundle b = new Bundle();
					b.putString("accion", "datos");
					b.putInt("Averias", iAverias);
					b.putBoolean("fromAverias", this.fromAverias);
					Intent i = new Intent();						
					i.putExtras(b);
					i.putExtra("actionCupies", actionCupies);
                    i.putExtra("wfdat", wfdat);
					this.setResult(-100, i);
		        	// Without this, requestFocus would click btnaceptar, and close() would
		        	// overwrite -100 with RESULT_OK.
		        	this.btnaceptar.setOnFocusChangeListener(null);
		        	this.btnaceptar.requestFocus();
					finish();
					
				} else {
                    if (handler == this.handlerDATAddDVN) {
                        adapter.notifyDataSetChanged();
                        Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    }
                }
			}
		}

		// Once cleared, this handler matches neither field, so no later callback for it is treated
		// as the current request.
		if(handler == handlerDATGetDVNS){
			handlerDATGetDVNS = null;
		}

        if (handler == handlerDATAddDVN) {
            handlerDATAddDVN = null;
        }

		// Skipped once the activity is finishing, for example after the session-error branch above
		// has called finish().
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
			}
		}
	}
	
	
	/**
	 * Returns RESULT_OK with "accion" set to "datos", the pass-through Averias values,
	 * actionCupies and the current wfdat, then finishes. It runs from btnaceptar's click, and so
	 * also from every focus gain on that button.
	 */
	private void close() {
		Bundle b = new Bundle();
		b.putString("accion", "datos");
		b.putInt("Averias", iAverias);
        b.putBoolean("fromAverias", this.fromAverias);
        
        Intent i = new Intent();
		i.putExtras(b);
		i.putExtra("actionCupies", actionCupies);
        i.putExtra("wfdat",wfdat);
		this.setResult(RESULT_OK, i);
		this.btnaceptar.requestFocus();
		finish();
	}
	
	
	
	/**
	 * Sends the action and code of the row at position, plus action_id, vehicle_id and wfdat, to
	 * SyncHandlerDATAddDVN, and syncDone later stores the returned wfdat. Without a connection
	 * nothing is sent and the list is only redrawn. position indexes dvns, so it must be a row of
	 * the current page.
	 */
	public void updateData(int position) {
        this.position = position;
        if (Utils.checkInternetConnection(this)) {

            handlerDATAddDVN = new SyncHandlerDATAddDVN(this, this);
            handlerDATAddDVN.action = dvns.get(position).getAction();
            handlerDATAddDVN.code = dvns.get(position).getCode();
            handlerDATAddDVN.action_id = action_id;
            handlerDATAddDVN.vehicle_id = vehicle_id;
            handlerDATAddDVN.wfdat = wfdat;
            handlerDATAddDVN.start();
            // The progress dialog opens after start(), and syncDone dismisses it.
            loading();
        }

        adapter.notifyDataSetChanged();
	}
	
	
	
	@Override
	public void setBrandColor() {
		this.clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this,this.btnaceptar,true, Theme.getSecondaryColor(),Theme.getSecondaryColor());
		Theme.setImageButtonEnabled(this,this.btnbuscar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		this.tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		this.tvDialogTitle.setTextColor(Theme.getTextColor());
		this.btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this,btnCloseDialog, true, Theme.getTextColor(),Theme.getTextColor());
		
		// The separator lines collected in getViews take the secondary color.
		for(View hlv : hlviews){
			hlv.setBackgroundColor(Theme.getSecondaryColor());
		}
		
	}

    @Override
    public void didClearText(int type) {
        pagination(1);
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {

        if (handler == handlerDATGetDVNS) {
            handlerDATGetDVNS = null;
        }

        if (handler == handlerDATAddDVN) {
            handlerDATAddDVN = null;
        }

        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }
}
