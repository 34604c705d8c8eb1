/*
 * Shows a dialog-styled screen listing the warnings a caller passes in as intent extras:
 * campaigns, custom notifications, three checklist groups, stock items, commercial notifications,
 * deferences, mandatory-field errors and defaulting client statuses. onCreate picks a layout by
 * screen aspect ratio and binds the views with getViews. It then runs getBundle, which reads each
 * extra, shows or hides that section's wrapper, and calls a load method that appends one
 * dynamically built TextView row per item to the section's container. getViews must run before
 * getBundle, because every loader writes into the view fields it assigns. onResume registers a
 * broadcast receiver and re-applies theme colours, and onPause unregisters it. The accept button
 * returns RESULT_OK, while the close button and back key only finish.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Campana;
import ifs.ra.obj.ClientStatus;
import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.CustomNotification;
import ifs.ra.obj.DespieceKit;
import ifs.ra.obj.DespieceKitMaterial;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Tyre;

import java.util.ArrayList;

/**
 * Runs as a dialog-like activity with no title bar that cannot be dismissed by touching outside
 * it. All of its content is built once, during onCreate, from the launching intent's extras.
 */
public class Warnings extends BaseActivity {

	/**
	 * btnaceptar is the accept control. Its focus listener clicks it whenever it gains focus, so
	 * gaining focus has the same effect as tapping it.
	 */
	private ImageView btnaceptar, btnlogo;
	private TextView tvDialogTitle, tvStocksInfo, tvChecklistObligatorio, tvChecklistPhoto, tvChecklistDescription;;
	/**
	 * Holds every view tagged "horizontal_line" under llmain. setBrandColor repaints them with the
	 * secondary colour on each resume.
	 */
	private ArrayList<View> hlviews;
	/**
	 * Assigned only by loading(), which passes the previous instance to
	 * Utils.showNewProgressDialog and keeps the dialog it returns.
	 */
	private Dialog progressDialog;
	/**
	 * getBundle replaces each of these lists with the matching extra. getSerializable yields null
	 * when a key is absent, so the loaders test for null instead of relying on these empty
	 * defaults.
	 */
	private ArrayList<Campana> campanas = new ArrayList<Campana>();
	private ArrayList<CustomNotification> custom_notifications = new ArrayList<CustomNotification>();
	private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();
	private ArrayList<Ipv> ipvs_photos = new ArrayList<Ipv>();
	private ArrayList<Ipv> ipvs_description = new ArrayList<Ipv>();
	private ArrayList<KitTipo> stocks = new ArrayList<KitTipo>();
	private ArrayList<KitManual> manual_kits_stocks = new ArrayList<KitManual>();
	private ArrayList<Tyre> tyreStocks = new ArrayList<Tyre>();
	/**
	 * Raw list read from the "commercial_notifications" extra. getBundle splits it into deferences
	 * and commercialNotifications and does not display it directly.
	 */
	private ArrayList<CommercialNotification> commercialNotificationsTmp = new ArrayList<CommercialNotification>();
	/**
	 * Entries whose getDeference() is not 1. The field is only cleared and appended to in this
	 * class, never reassigned, so it is not null.
	 */
	private ArrayList<CommercialNotification> commercialNotifications = new ArrayList<CommercialNotification>();
	/**
	 * Entries whose getDeference() equals 1. They are shown in their own section through
	 * loadDeferences.
	 */
	private ArrayList<CommercialNotification> deferences = new ArrayList<CommercialNotification>();

	/**
	 * Each string is shown as its own "- text" row by loadMandatoryFields.
	 */
	private ArrayList<String> mandatory_fields_errors = new ArrayList<String>();
	/**
	 * onResume creates a new receiver each time, and this field keeps the current one so that
	 * onPause unregisters the same instance it registered.
	 */
	private BroadcastReceiver mMessageReceiver;

	/**
	 * The ll* section wrappers are switched between VISIBLE and GONE by getBundle. The *Container
	 * layouts are where the loaders append rows, except for llClientStatus, which takes its rows
	 * directly.
	 */
	private LinearLayout llCampanas, llStocks, llStocksContainer, llCampanasContainer,  llCustomNotifications, llCustomNotificationsContainer, llChecklists, llChecklistsContainer, llChecklistsPhotoContainer, llChecklistsObligatorio, llChecklistsDescriptionContainer,llCommercialNotifications,
	llCommercialNotificationsContainer,llDeferences,llDeferencesContainer, llMandatoryFields, llMandatoryFieldsContainer, llClientStatus;
	/**
	 * Section header icons. setBrandColor tints only ivCampanas, ivChecklists and ivStocks; the
	 * other icons keep whatever the layout gives them.
	 */
	private ImageView ivChecklists, ivCampanas, ivStocks, ivCommercialNotifications, ivDeferences, ivMandatoryFields, ivCustomNotifications;

	/**
	 * Read from the "campanesError" extra. When true, the campaigns section is shown even with no
	 * campaigns, an error row is appended, and totServices is forced to 1.
	 */
	private Boolean bCampaingsServerError = false;
	// Client status entries; those of type 1 (defaulters) are listed to the user.
	private ArrayList<ClientStatus> client_status = new ArrayList<>();
	/**
	 * Holds the descriptions of the type-1 entries in input order. loadClientStatus shows one row
	 * per string.
	 */
	private ArrayList<String> client_status_error_list = new ArrayList<>();
	/**
	 * Set to true as soon as one type-1 entry is found. It gates both the section's visibility and
	 * the call to loadClientStatus.
	 */
	private Boolean hasClientStatusDefaulter = false;
	/**
	 * Label put in brackets before each client-status row. It is set to the title_client_status_1
	 * string whenever a type-1 entry is seen, and stays empty otherwise.
	 */
	private String client_type = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes taps outside the window do nothing, so the screen closes only through the accept
		// button, the close icon, the back key or the broadcast dialog.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this call has to stay
		// ahead of setContentView; Android throws if the order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		double aspectRatio = Utils.getScreenAspectRatio(this);

		// The comparison is strict. A ratio of 1.78 selects the warnings layout, while 1.33, or
		// exactly 1.5, selects warnings_43.
		if(aspectRatio > 1.5 ) {
			setContentView(R.layout.warnings);
		} else {
			setContentView(R.layout.warnings_43);
		}

		// Runs before getBundle, which reads Globals.getvStock() to decide whether stocks are
		// shown.
		Globals.init(this);

		// The order matters: getBundle's loaders add views to the container fields that getViews
		// assigns, and calling them first would dereference null fields.
		getViews();
		getBundle();
		tvDialogTitle.setText(getString(R.string.titulo_avisos));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume builds a fresh receiver that reacts only to messages for the workfile
		// currently held in Globals.
		mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "message" extra becomes the dialog text, and "workfile_id" selects which
				// workfile the broadcast is about.
				String message = intent.getStringExtra("message");
				String workfile = intent.getStringExtra("workfile_id");

				// The stored id is turned into a String by concatenating "" and compared ignoring
				// case. Broadcasts for any other workfile fall through with no effect.
				if (workfile.equalsIgnoreCase(Globals.getvExtensionWorkfileId(Warnings.this) + "")) {
					// When the closed-from-tablet flag is 1, the flag is reset to 0 and this one
					// broadcast is consumed without a dialog. A later matching broadcast shows the
					// message normally.
					if (Globals.getvExtensionClosedFromTablet(Warnings.this) == 1) {
						Globals.setvExtensionClosedFromTablet(Warnings.this, (short) 0);
						return;
					}

					// Pressing OK closes the message, starts ExScheduler and finishes this screen,
					// so the user leaves the warnings list without returning a result.
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Intent in = new Intent(Warnings.this, ExScheduler.class);
							startActivity(in);
							finish();
						}
					};

					Utils.showMessage(message, getString(R.string.ok), Warnings.this, listener);
				}
			}
		};
		// The receiver listens for the "unique_name" action. RECEIVER_NOT_EXPORTED means
		// broadcasts sent by other apps are not delivered to it.
		registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
		// Re-applied on every resume, after getViews has filled hlviews and the icon fields that
		// setBrandColor uses.
		setBrandColor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Because a new receiver is registered on each
		// resume, unregistering here leaves exactly one receiver active while the screen is in the
		// foreground.
		unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Replaces progressDialog with the dialog Utils.showNewProgressDialog returns, given the
	 * previous instance and the comentariokits text.
	 */
	private void loading(){
		DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		};
		progressDialog=Utils.showNewProgressDialog(this,progressDialog,getString(R.string.comentariokits));
	}

	/**
	 * Binds every view field and wires the accept and close controls. It also paints the title bar
	 * with the brand colours. It must run after setContentView and before anything that reads
	 * these fields.
	 */
	private void getViews() {
		btnaceptar = findViewById(R.id.btnaceptar);
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvStocksInfo = (TextView) findViewById(R.id.tvStocksInfo);
		tvChecklistObligatorio = (TextView) findViewById(R.id.tvChecklistsObligatorio);
		tvChecklistPhoto = (TextView) findViewById(R.id.tvChecklistsMandatoryPicture);
		tvChecklistDescription = (TextView) findViewById(R.id.tvChecklistsMandatoryDescription);

		// Lets the button take focus even in touch mode. Combined with the focus listener below,
		// any path that gives it focus runs the accept handler.
		btnaceptar.setFocusableInTouchMode(true);
		llCampanas = findViewById(R.id.llCampanas);
		llCustomNotifications = findViewById(R.id.llCustomNotifications);
		llChecklists = findViewById(R.id.llChecklists);
		ivChecklists = findViewById(R.id.ivChecklists);
		ivCampanas = findViewById(R.id.ivCampanas);
		ivCustomNotifications = findViewById(R.id.ivCustomNotifications);
		ivStocks = findViewById(R.id.ivStocks);
		llStocks = findViewById(R.id.llStocks);
		llStocksContainer = findViewById(R.id.llStocksContainer);
		llChecklistsContainer = findViewById(R.id.llChecklistsContainer);
		llChecklistsPhotoContainer = findViewById(R.id.llChecklistsPhotoContainer);
		llChecklistsDescriptionContainer = findViewById(R.id.llChecklistsDescriptionContainer);
		llCampanasContainer = findViewById(R.id.llCampanasContainer);
		llCustomNotificationsContainer = findViewById(R.id.llCustomNotificationsContainer);
		ivCommercialNotifications = findViewById(R.id.ivCommercialNotifications);
		llCommercialNotifications = findViewById(R.id.llCommercialNotifications);
		llCommercialNotificationsContainer = findViewById(R.id.llCommercialNotificationsContainer);
		ivDeferences = findViewById(R.id.ivDeferences);
		llDeferences = findViewById(R.id.llDeferences);
		llDeferencesContainer = findViewById(R.id.llDeferencesContainer);
		llChecklistsObligatorio = findViewById(R.id.llChecklistsObligatorio);
		ivMandatoryFields = findViewById(R.id.ivMandatoryFields);
		llMandatoryFields = findViewById(R.id.llMandatoryFields);
		llMandatoryFieldsContainer = findViewById(R.id.llMandatoryFieldsContainer);
		llClientStatus = findViewById(R.id.llClientStatus);
		// Client status starts hidden. getBundle makes it visible only when a type-1 entry is
		// present, so it stays hidden when the extra is missing.
		llClientStatus.setVisibility(View.GONE);

		btnaceptar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller receives RESULT_OK with an "accion" extra of "datos". This is the
				// only path in this class that sets an explicit result.
				Bundle parameters = new Bundle();
				parameters.putString("accion", "datos");
                Intent i=new Intent();
                i.putExtras(parameters);
                setResult(RESULT_OK, i);
                btnaceptar.requestFocus();
                finish();
			}
		});

		// Turns gaining focus into a click, so focus arriving on the accept button finishes the
		// screen with the accept result.
		btnaceptar.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					v.performClick();
			}
		});

	   	RelativeLayout llmain=null;
			llmain = (RelativeLayout)findViewById(R.id.llmain);
	    // Collected once here so that setBrandColor can recolour these lines on every resume
	    // without searching the tree again.
	    hlviews = Utils.getViewsByTag(llmain, "horizontal_line");
	    btnlogo= (ImageView) findViewById(R.id.btnlogo);

		// The close icon only finishes. With no setResult call on this path, the caller gets the
		// default RESULT_CANCELED.
		ImageView ivCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		ivCloseDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout rlDialogTitle = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
		rlDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		ivCloseDialog.setBackgroundColor(Theme.getBrandColor());
		// The close icon is passed the title text colour for both of its colour arguments, so it
		// matches the title text on the brand-coloured bar.
		Theme.setImageViewEnabled(this, ivCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
	}

	/**
	 * Reads every extra and configures each section in turn: read the list, count it, toggle its
	 * wrapper, then fill it. If the intent has no extras, nothing is loaded and every section
	 * keeps its layout-file visibility, except client status, which getViews already hid.
	 */
	private void getBundle() {
		Bundle parameters = getIntent().getExtras();
	    if (parameters!=null) {
			campanas = (ArrayList<Campana>) parameters.getSerializable("campanas");
			custom_notifications = (ArrayList<CustomNotification>) parameters.getSerializable("custom_notifications");
			mandatory_fields_errors = (ArrayList<String>) parameters.getSerializable("mandatory_fields_errors");
			// getBoolean returns false for a missing key, so a campaign error is shown only when
			// the caller sets it explicitly.
			bCampaingsServerError = parameters.getBoolean("campanesError");
	    	// Only changes the stock section's info text; it has no effect on which stock rows are
	    	// built.
	    	Boolean hasNulls = parameters.getBoolean("hasNulls");

			if(hasNulls){
				tvStocksInfo.setText(getString(R.string.title_out_of_stock_or_null));
			}

	    	// Counts only real campaigns, giving 0 when the extra is null. The margin rules near
	    	// the end of this method use this count.
	    	int totServices = (campanas != null) ? campanas.size() : 0;
	    	// The section is shown for at least one campaign or a flagged server error.
	    	// loadCampanas handles both cases, adding the error row after any campaign rows.
	    	if((campanas != null && campanas.size() > 0) || bCampaingsServerError){
	    		loadCampanas();
    			llCampanas.setVisibility(View.VISIBLE);
	    	} else {
				llCampanas.setVisibility(View.GONE);
			}
			// Forces a count of 1 so that the layout rules below treat campaigns as present. For
			// example, with 0 campaigns and the error flag set, totServices becomes 1, which skips
			// the stock-margin reset and allows the campaign-margin reset when there are no ipvs.
			if(bCampaingsServerError) totServices = 1;

			if(custom_notifications != null && custom_notifications.size() > 0){
				loadcustom_notifications();
				llCustomNotifications.setVisibility(View.VISIBLE);
			} else {
				llCustomNotifications.setVisibility(View.GONE);
			}

			// Reads the three checklist lists that loadIpvs shows in separate sub-containers:
			// plain, photo and description.
			ipvs = (ArrayList<Ipv>) parameters.getSerializable("ipvs");
			ipvs_photos = (ArrayList<Ipv>) parameters.getSerializable("ipvs_photos");
			ipvs_description = (ArrayList<Ipv>) parameters.getSerializable("ipvs");
			ipvs_description = (ArrayList<Ipv>) parameters.getSerializable("ipvs_description");
			// Counts only ipvs. Photo and description checklists do not affect the margin rules at
			// the end of this method.
			int totIpvs = 0;
			if(ipvs != null){
				totIpvs = ipvs.size();
			}
			// The section appears when any of the three lists has items. loadIpvs reads the size
			// of all three, so all three extras must be present when any is non-empty.
			if((ipvs != null && ipvs.size() > 0) || (ipvs_photos != null && ipvs_photos.size() > 0) || (ipvs_description != null && ipvs_description.size() > 0)){
				llChecklists.setVisibility(View.VISIBLE);
				loadIpvs();
			}
			else {
				llChecklists.setVisibility(View.GONE);
			}

			stocks = (ArrayList<KitTipo>) parameters.getSerializable("stocks");
			manual_kits_stocks = (ArrayList<KitManual>) parameters.getSerializable("manual_kits_stocks");
			tyreStocks = (ArrayList<Tyre>) parameters.getSerializable("tyreStocks");

			// These counts feed the stock-margin rule below and are computed even when
			// Globals.getvStock() is not 1.
			int totStocks = 0;
			int totMStocks = 0;
			int totTyreStocks = 0;
			if(stocks != null) {
				totStocks = stocks.size();
			}
			if(manual_kits_stocks != null) {
				totMStocks = manual_kits_stocks.size();
			}

			if(tyreStocks != null) {
				totTyreStocks = tyreStocks.size();
			}

	    	// Stocks are shown only when at least one stock list has items and Globals.getvStock()
	    	// returns 1. Each non-empty list is then appended to the shared llStocksContainer in
	    	// this order: kits, manual kits, tyres.
	    	if((stocks != null && stocks.size() > 0) || (tyreStocks != null && tyreStocks.size() >0) || (manual_kits_stocks != null && manual_kits_stocks.size() >0)){
	    		if(Globals.getvStock() == 1){
					llStocks.setVisibility(View.VISIBLE);
					if(stocks != null && stocks.size() > 0){
						loadDespieceKits();
					}
					if(manual_kits_stocks != null && manual_kits_stocks.size() >0){
						loadManualKitsParts();
					}
					if(tyreStocks != null && tyreStocks.size() >0){
						loadTyreStocks();
					}
				} else {
					llStocks.setVisibility(View.GONE);
				}
	    	}
	    	else{
	    		llStocks.setVisibility(View.GONE);
	    	}

			// The loop below calls size() on this list directly, so whenever the intent has extras
			// it must carry "commercial_notifications".
			commercialNotificationsTmp = (ArrayList<CommercialNotification>) parameters.getSerializable("commercial_notifications");
			// Both target lists are cleared before the split, so they hold only entries from this
			// bundle.
			commercialNotifications.clear();
			deferences.clear();
			for (int i = 0; i < commercialNotificationsTmp.size(); i++){
				CommercialNotification cn = commercialNotificationsTmp.get(i);

				// A deference value of exactly 1 routes the entry to deferences, and any other
				// value routes it to commercialNotifications. For example, values 1, 0 and 2 give
				// one deference and two commercial notifications.
				if(cn.getDeference() == 1){
					deferences.add(cn);
				}
				else {
					commercialNotifications.add(cn);
				}
			}

			int totCommercialNotifications = 0;
			// This list is never null, since it is a field that is only cleared and appended to,
			// so its size alone decides visibility.
			if(commercialNotifications != null) {
				totCommercialNotifications = commercialNotifications.size();
			}
			if(commercialNotifications != null && totCommercialNotifications > 0){
				llCommercialNotifications.setVisibility(View.VISIBLE);
				loadCommercialNotifications();
			}
			else{
				llCommercialNotifications.setVisibility(View.GONE);
			}

			int totDeferences = 0;
			if(deferences != null){
				totDeferences = deferences.size();
			}
			if(deferences != null && totDeferences > 0){
				llDeferences.setVisibility(View.VISIBLE);
				loadDeferences();
			}
			else{
				llDeferences.setVisibility(View.GONE);
			}

			// Mandatory-field errors come straight from the extra and may be null, so both null
			// and empty hide the section.
			if(mandatory_fields_errors != null && mandatory_fields_errors.size() > 0){
				llMandatoryFields.setVisibility(View.VISIBLE);
				loadMandatoryFields();
			}
			else{
				llMandatoryFields.setVisibility(View.GONE);
			}

			// Applies when there are no campaigns or campaign error, no plain checklists, and at
			// least one stock list has items. The stock wrapper's layout params are replaced with
			// full width, wrapped height and zero margins, discarding whatever the layout file
			// set.
			if((totServices == 0) && (totIpvs == 0) && (totStocks > 0 || totTyreStocks > 0 || totMStocks > 0)) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				llStocks.setLayoutParams(params);
			}

			// The same margin reset is applied to the campaign wrapper when there are campaigns,
			// or a flagged error, but no plain checklists.
			if ((totIpvs == 0) && (totServices > 0)) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				llCampanas.setLayoutParams(params);
			}

			// Load client status data
			if(parameters.getSerializable("client_status") != null) {
				// The extra is read twice: once for the null test above and once here for the
				// assignment.
				client_status = (ArrayList<ClientStatus>) parameters.getSerializable("client_status");
				int totalClients = client_status.size();

				for(int i = 0; i < totalClients; i++) {
					ClientStatus cs = client_status.get(i);

					int status = cs.getType();

					// Only type 1 counts as a defaulter, and other types are skipped. For example,
					// types 1, 2 and 1 collect two descriptions and set the flag.
					if(status == 1) {
						hasClientStatusDefaulter = true;

						// Every hit writes the same string, so all client-status rows share one
						// label.
						client_type = getString(R.string.title_client_status_1);

						client_status_error_list.add(cs.getDescription());
					}
				}
				// The section becomes visible and is filled only when at least one type-1 entry
				// was found.
				if (client_status != null && hasClientStatusDefaulter){
					llClientStatus.setVisibility(View.VISIBLE);
					loadClientStatus();
				}
				else{
					llClientStatus.setVisibility(View.GONE);
				}
			}
	    }
	}

	@Override
	public void onBackPressed() {
		// No result is set, so the caller sees RESULT_CANCELED, as with the close icon.
		finish();
		super.onBackPressed();
	}

	/**
	 * Applies theme colours to the accept button, three section icons, the title and the
	 * horizontal lines. It is called from onResume, so theme values read then take effect on every
	 * return to the screen.
	 */
	private void setBrandColor(){
		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, ivCampanas, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		// Unlike the other icons, the checklist icon gets the fixed colour #ca262c as its first
		// colour argument and the secondary colour as its second.
		Theme.setImageViewEnabled(this, ivChecklists, true, Color.parseColor("#ca262c"), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, ivStocks, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		for (View v : hlviews){
			v.setBackgroundColor(Theme.getSecondaryColor());
		}
		
	}

	/**
	 * Builds one vertical block per kit: a header line, a 1-pixel separator, then each breakdown
	 * line indented by 18 and each of that breakdown's materials indented by 36. Every block is
	 * appended to llStocksContainer in list order. All margins are raw pixel values, because
	 * setMargins takes pixels.
	 */
	private void loadDespieceKits(){
		if(stocks != null) {
			for (int i = 0; i < stocks.size(); i++) {
				KitTipo stock = stocks.get(i);

				// Crear un LinearLayout para el contenedor de vista dinámico
				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(this);

				// getDescorta() must not be null here, since contains is called on it directly.
				String resultado = stock.getDescorta();

				// Verificar si la cadena contiene "<br/>"
				if (resultado.contains("<br/>")) {
					// Obtener el índice del primer "<br/>"
					int indiceBr = resultado.indexOf("<br/>");

					// Extraer la subcadena hasta la primera aparición de "<br/>"
					resultado = resultado.substring(0, indiceBr);
				}

				tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("%s %s", stock.getCodigo(), resultado))));
				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				// getDimension already returns pixels, so the size is applied with the PX unit to
				// avoid scaling it a second time.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

				Typeface myTypeface = null;

				// The themed font is loaded once per kit and reused for that kit's breakdown
				// lines.
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 18, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);


				// The separator is a 1-pixel-high full-width view with an 18-pixel right margin,
				// painted with the secondary colour.
				View v = new View(this);
				v.setBackgroundColor(Theme.getSecondaryColor());									// Background color
				LinearLayout.LayoutParams layoutParamsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParamsV.setMargins(0, 0, 18, 0);
				v.setLayoutParams(layoutParamsV);
				DynamicLayout.addView(v, layoutParamsV);

				// getDespieces() must not be null. An empty list leaves the block with only its
				// header and separator.
				for (int j = 0; j < stock.getDespieces().size(); j++) {

					LinearLayout innerDynamicLayout = new LinearLayout(this);
					innerDynamicLayout.setOrientation(LinearLayout.VERTICAL);

					DespieceKit despiece = stock.getDespieces().get(j);
					tv = new TextView(this);
					tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("%s %s", despiece.getCodigo(), despiece.getDescripcion()))));
					tv.setTextColor(Color.BLACK);

					DisplayMetrics metrics2 = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics2);
					int w2 = metrics2.widthPixels;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

					tv.setTypeface(myTypeface);
					tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams2.setMargins(18, 10, 0, 0);
					tv.setLayoutParams(layoutParams2);
					innerDynamicLayout.addView(tv, layoutParams2);

					// Each material gets its own horizontal wrapper holding one TextView, and the
					// wrapper is added under its breakdown's line.
					for (int k = 0; k < despiece.getMateriales().size(); k++) {
						LinearLayout innerInnerDynamicLayout = new LinearLayout(this);
						innerInnerDynamicLayout.setOrientation(LinearLayout.HORIZONTAL);
						DespieceKitMaterial desKit = despiece.getMateriales().get(k);
						tv = new TextView(this);
						tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("%s %s", desKit.getCodigo(), desKit.getDescripcion()))));
						tv.setTextColor(Color.BLACK);
						DisplayMetrics metrics3 = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics3);
						int w3 = metrics3.widthPixels;
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
						tv.setTypeface(myTypeface);
						// A null family with a style makes TextView use the platform default
						// typeface in that style. Material rows therefore end up in the default
						// normal font rather than the themed one set just above.
						tv.setTypeface(null, Typeface.NORMAL);
						tv.setGravity(Gravity.START);
						tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams3.setMargins(36, 4, 0, 0);
						tv.setLayoutParams(layoutParams3);
						innerInnerDynamicLayout.addView(tv, layoutParams3);
						innerDynamicLayout.addView(innerInnerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}

					// The breakdown's wrapper, holding its title and its materials, is added after
					// the separator in the kit block.
					DynamicLayout.addView(innerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				llStocksContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Builds one vertical block per manual kit: its description as the header, a 1-pixel
	 * separator, then one line per spare part indented by 18. These blocks go into the same
	 * llStocksContainer, after any kit blocks.
	 */
	private void loadManualKitsParts(){
		if(manual_kits_stocks != null) {
			for (int i = 0; i < manual_kits_stocks.size(); i++) {
				KitManual stock = manual_kits_stocks.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(this);
				// String.format renders a null description as the text "null" rather than
				// throwing.
				tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("%s", stock.getDescripcion()))));
				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

				Typeface myTypeface = null;

				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 18, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);


				View v = new View(this);
				v.setBackgroundColor(Theme.getSecondaryColor());									// Background color
				LinearLayout.LayoutParams layoutParamsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParamsV.setMargins(0, 0, 18, 0);
				v.setLayoutParams(layoutParamsV);
				DynamicLayout.addView(v, layoutParamsV);

				// getSpareparts() must not be null. Each part shows its code and description, with
				// no deeper level below it.
				for (int l = 0; l < stock.getSpareparts().size(); l++) {
					LinearLayout innerDynamicLayout = new LinearLayout(this);
					innerDynamicLayout.setOrientation(LinearLayout.VERTICAL);
					PartBase desKit = stock.getSpareparts().get(l);
					tv = new TextView(this);
					tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("%s %s", desKit.getCode(), desKit.getDescription()))));
					tv.setTextColor(Color.BLACK);
					DisplayMetrics metrics3 = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics3);
					int w3 = metrics3.widthPixels;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
					tv.setTypeface(myTypeface);
					tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
					LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams3.setMargins(18, 10, 0, 0);
					tv.setLayoutParams(layoutParams3);
					innerDynamicLayout.addView(tv, layoutParams3);
					DynamicLayout.addView(innerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				llStocksContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	/**
	 * Builds one block per tyre with just a "reference commercial-name" line and a separator,
	 * appended after the kit and manual-kit blocks.
	 */
	private void loadTyreStocks(){
		if(tyreStocks != null) {
			for (int i = 0; i < tyreStocks.size(); i++) {
				Tyre stock = tyreStocks.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(this);
				// Both values pass through %s, so a null reference or name appears as "null".
				tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("%s %s", stock.getReference(), stock.getComercialName()))));
				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
				Typeface myTypeface = null;
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 18, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);


				View v = new View(this);
				v.setBackgroundColor(Theme.getSecondaryColor());									// Background color
				LinearLayout.LayoutParams layoutParamsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParamsV.setMargins(0, 0, 18, 0);
				v.setLayoutParams(layoutParamsV);
				DynamicLayout.addView(v, layoutParamsV);

				llStocksContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			}
		}
	}

	/**
	 * Runs three passes with the same three-level layout: each Ipv's title, a separator, each
	 * maestro's title indented by 18, and each detail as a "- " line indented by 36. The ipvs go
	 * under the mandatory label, ipvs_photos under the photo label, and ipvs_description under the
	 * description label. An empty list hides its own container and label. All three lists must be
	 * non-null, since each pass reads size() directly.
	 */
	private void loadIpvs() {
		if(ipvs.size() > 0) {
			for (int i = 0; i < ipvs.size(); i++) {
				Ipv ipv = ipvs.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(this);
				tv.setText(Html.fromHtml(Utils.fixHtmlLines(ipv.getTitulo())));
				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

				Typeface myTypeface = null;

				// The themed font is loaded once per Ipv and shared by its maestro and detail
				// rows.
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 10, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);

				View v = new View(this);
				v.setBackgroundColor(Theme.getSecondaryColor());									// Background color
				LinearLayout.LayoutParams layoutParamsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParamsV.setMargins(0, 0, 18, 0);
				v.setLayoutParams(layoutParamsV);
				DynamicLayout.addView(v, layoutParamsV);

				// getMaestros() must not be null. An Ipv with no maestros shows only its title and
				// separator.
				for (int j = 0; j < ipv.getMaestros().size(); j++) {

					LinearLayout innerDynamicLayout = new LinearLayout(this);
					innerDynamicLayout.setOrientation(LinearLayout.VERTICAL);

					IpvMaestro ipvMaestro = ipv.getMaestros().get(j);

					tv = new TextView(this);
					tv.setText(Html.fromHtml(Utils.fixHtmlLines(ipvMaestro.getTitulo())));
					tv.setTextColor(Color.BLACK);
					DisplayMetrics metrics2 = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics2);
					int w2 = metrics2.widthPixels;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
					tv.setTypeface(myTypeface);
					tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams2.setMargins(18, 10, 0, 0);
					tv.setLayoutParams(layoutParams2);
					innerDynamicLayout.addView(tv, layoutParams2);

					// getDetalles() must not be null. Each detail row sits in its own horizontal
					// wrapper inside the maestro's vertical block.
					for (int k = 0; k < ipvMaestro.getDetalles().size(); k++) {
						LinearLayout innerInnerDynamicLayout = new LinearLayout(this);
						innerInnerDynamicLayout.setOrientation(LinearLayout.HORIZONTAL);

						IpvMaestroDetalle ipvMaestroDetalle = ipvMaestro.getDetalles().get(k);
						tv = new TextView(this);
						// The "- " prefix marks detail rows so they read as items under the
						// maestro title above them.
						tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("- %s", ipvMaestroDetalle.getDescripcion()))));
						tv.setTextColor(Color.BLACK);
						DisplayMetrics metrics3 = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics3);
						int w3 = metrics3.widthPixels;
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
						tv.setTypeface(myTypeface);
						tv.setGravity(Gravity.START);
						tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams3.setMargins(36, 4, 0, 0);
						tv.setLayoutParams(layoutParams3);
						innerInnerDynamicLayout.addView(tv, layoutParams3);
						innerDynamicLayout.addView(innerInnerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					DynamicLayout.addView(innerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				llChecklistsContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// These visibility calls repeat on every iteration with the same result. The
				// container and its label become visible once the list holds at least one Ipv.
				llChecklistsContainer.setVisibility(View.VISIBLE);
				tvChecklistObligatorio.setVisibility(View.VISIBLE);
				llChecklistsObligatorio.setVisibility(View.VISIBLE);
			}
		}
		else {
			// With no plain checklists, the container, its label and the label's wrapper are all
			// hidden, leaving room for the photo and description groups.
			llChecklistsContainer.setVisibility(View.GONE);
			tvChecklistObligatorio.setVisibility(View.GONE);
			llChecklistsObligatorio.setVisibility(View.GONE);
		}

		// The photo pass fills llChecklistsPhotoContainer. Its label is tvChecklistPhoto, and no
		// wrapper is toggled.
		if(ipvs_photos.size() > 0) {
			for (int i = 0; i < ipvs_photos.size(); i++) {
				Ipv ipv = ipvs_photos.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(this);
				tv.setText(Html.fromHtml(Utils.fixHtmlLines(ipv.getTitulo())));
				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

				Typeface myTypeface = null;

				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 10, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);

				View v = new View(this);
				v.setBackgroundColor(Theme.getSecondaryColor());									// Background color
				LinearLayout.LayoutParams layoutParamsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParamsV.setMargins(0, 0, 18, 0);
				v.setLayoutParams(layoutParamsV);
				DynamicLayout.addView(v, layoutParamsV);

				for (int j = 0; j < ipv.getMaestros().size(); j++) {

					LinearLayout innerDynamicLayout = new LinearLayout(this);
					innerDynamicLayout.setOrientation(LinearLayout.VERTICAL);

					IpvMaestro ipvMaestro = ipv.getMaestros().get(j);

					tv = new TextView(this);
					tv.setText(Html.fromHtml(Utils.fixHtmlLines(ipvMaestro.getTitulo())));
					tv.setTextColor(Color.BLACK);
					DisplayMetrics metrics2 = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics2);
					int w2 = metrics2.widthPixels;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
					tv.setTypeface(myTypeface);
					tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams2.setMargins(18, 10, 0, 0);
					tv.setLayoutParams(layoutParams2);
					innerDynamicLayout.addView(tv, layoutParams2);

					for (int k = 0; k < ipvMaestro.getDetalles().size(); k++) {
						LinearLayout innerInnerDynamicLayout = new LinearLayout(this);
						innerInnerDynamicLayout.setOrientation(LinearLayout.HORIZONTAL);

						IpvMaestroDetalle ipvMaestroDetalle = ipvMaestro.getDetalles().get(k);
						tv = new TextView(this);
						tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("- %s", ipvMaestroDetalle.getDescripcion()))));
						tv.setTextColor(Color.BLACK);
						DisplayMetrics metrics3 = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics3);
						int w3 = metrics3.widthPixels;
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
						tv.setTypeface(myTypeface);
						tv.setGravity(Gravity.START);
						tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams3.setMargins(36, 4, 0, 0);
						tv.setLayoutParams(layoutParams3);
						innerInnerDynamicLayout.addView(tv, layoutParams3);
						innerDynamicLayout.addView(innerInnerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					DynamicLayout.addView(innerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				llChecklistsPhotoContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tvChecklistPhoto.setVisibility(View.VISIBLE);
				llChecklistsPhotoContainer.setVisibility(View.VISIBLE);
			}
		}
		else {
			llChecklistsPhotoContainer.setVisibility(View.GONE);
			tvChecklistPhoto.setVisibility(View.GONE);
		}

		// The description pass mirrors the photo pass, writing into
		// llChecklistsDescriptionContainer with the tvChecklistDescription label.
		if(ipvs_description.size() > 0) {
			for (int i = 0; i < ipvs_description.size(); i++) {
				Ipv ipv = ipvs_description.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(this);
				tv.setText(Html.fromHtml(Utils.fixHtmlLines(ipv.getTitulo())));
				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

				Typeface myTypeface = null;

				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 10, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);

				View v = new View(this);
				v.setBackgroundColor(Theme.getSecondaryColor());									// Background color
				LinearLayout.LayoutParams layoutParamsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParamsV.setMargins(0, 0, 18, 0);
				v.setLayoutParams(layoutParamsV);
				DynamicLayout.addView(v, layoutParamsV);

				for (int j = 0; j < ipv.getMaestros().size(); j++) {

					LinearLayout innerDynamicLayout = new LinearLayout(this);
					innerDynamicLayout.setOrientation(LinearLayout.VERTICAL);

					IpvMaestro ipvMaestro = ipv.getMaestros().get(j);

					tv = new TextView(this);
					tv.setText(Html.fromHtml(Utils.fixHtmlLines(ipvMaestro.getTitulo())));
					tv.setTextColor(Color.BLACK);
					DisplayMetrics metrics2 = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics2);
					int w2 = metrics2.widthPixels;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
					tv.setTypeface(myTypeface);
					tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams2.setMargins(18, 10, 0, 0);
					tv.setLayoutParams(layoutParams2);
					innerDynamicLayout.addView(tv, layoutParams2);

					for (int k = 0; k < ipvMaestro.getDetalles().size(); k++) {
						LinearLayout innerInnerDynamicLayout = new LinearLayout(this);
						innerInnerDynamicLayout.setOrientation(LinearLayout.HORIZONTAL);

						IpvMaestroDetalle ipvMaestroDetalle = ipvMaestro.getDetalles().get(k);
						tv = new TextView(this);
						tv.setText(Html.fromHtml(Utils.fixHtmlLines(String.format("- %s", ipvMaestroDetalle.getDescripcion()))));
						tv.setTextColor(Color.BLACK);
						DisplayMetrics metrics3 = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics3);
						int w3 = metrics3.widthPixels;
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
						tv.setTypeface(myTypeface);
						tv.setGravity(Gravity.START);
						tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
						LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams3.setMargins(36, 4, 0, 0);
						tv.setLayoutParams(layoutParams3);
						innerInnerDynamicLayout.addView(tv, layoutParams3);
						innerDynamicLayout.addView(innerInnerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					DynamicLayout.addView(innerDynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				llChecklistsDescriptionContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tvChecklistDescription.setVisibility(View.VISIBLE);
				llChecklistsDescriptionContainer.setVisibility(View.VISIBLE);
			}
		}
		else {
			llChecklistsDescriptionContainer.setVisibility(View.GONE);
			tvChecklistDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one "title - description" row per custom notification, with 4-pixel left and top
	 * margins.
	 */
	private void loadcustom_notifications(){
		if(custom_notifications != null) {
			for (int i = 0; i < custom_notifications.size(); i++) {
				CustomNotification cn = custom_notifications.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(this);
				// Java string concatenation turns a null title or description into the text "null"
				// instead of failing.
				tv.setText(Html.fromHtml(Utils.fixHtmlLines(cn.getTitle() + " - " + cn.getDescription())));

				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
				Typeface myTypeface = null;
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);
				llCustomNotificationsContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Adds one row per campaign, then one error row if the server-error flag is set. With a
	 * non-empty code and a non-empty type, the row reads "code - type label - campaign". For
	 * example, code "C7", type "3" and campaign "X" give "C7 - " followed by the campaign_type_3
	 * string and " - X".
	 */
	private void loadCampanas() {
		if(campanas != null) {
			for (int i = 0; i < campanas.size(); i++) {
				Campana cn = campanas.get(i);
				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(this);

				// The code is read from the public field rather than a getter. A null or empty
				// code gives the short " - campaign" form.
				if ((cn.code != null) && (!cn.code.isEmpty())) {
					// getType() must not be null when a code is present, since equals is called on
					// it. An empty type gives "code - campaign".
					if (!cn.getType().equals("")) {
						String sType = "";
						// Only types "1" to "5" map to a label. Any other value leaves sType
						// empty, so the row shows two dashes with nothing between them.
						switch (cn.getType()) {
							case "1":
								sType = getString(R.string.campaign_type_1);
								break;
							case "2":
								sType = getString(R.string.campaign_type_2);
								break;
							case "3":
								sType = getString(R.string.campaign_type_3);
								break;
							case "4":
								sType = getString(R.string.campaign_type_4);
								break;
							case "5":
								sType = getString(R.string.campaign_type_5);
								break;
						}
						tv.setText(Html.fromHtml(Utils.fixHtmlLines(cn.code + " - " + sType + " - " + cn.getCampana())));
					} else {
						tv.setText(Html.fromHtml(Utils.fixHtmlLines(cn.code + " - " + cn.getCampana())));
					}
				} else {
					tv.setText(Html.fromHtml(Utils.fixHtmlLines(" - " + cn.getCampana())));
				}

				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
				Typeface myTypeface = null;
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);

				llCampanasContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		// The error row comes after all campaign rows and uses the title_error_campanas string,
		// passed through the same HTML handling as the other rows.
		if(bCampaingsServerError) {
			LinearLayout DynamicLayout = new LinearLayout(this);
			DynamicLayout.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(this);

			tv.setText(Html.fromHtml(Utils.fixHtmlLines(getResources().getString(R.string.title_error_campanas))));
			tv.setTextColor(Color.BLACK);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int w = metrics.widthPixels;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
			Typeface myTypeface = null;
			myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
			tv.setTypeface(myTypeface);
			tv.setGravity(Gravity.START);
			tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(4, 4, 0, 0);
			tv.setLayoutParams(layoutParams);
			DynamicLayout.addView(tv, layoutParams);
			llCampanasContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Lists only the non-deference notifications split off in getBundle, one " - notification" row
	 * each.
	 */
	private void loadCommercialNotifications(){
		if(commercialNotifications != null) {
			for (int i = 0; i < commercialNotifications.size(); i++) {
				CommercialNotification cn = commercialNotifications.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(this);

				tv.setText(Html.fromHtml(Utils.fixHtmlLines(" - " + cn.getNotification())));
				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
				Typeface myTypeface = null;
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);
				llCommercialNotificationsContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Uses the same row format as commercial notifications but writes into the deferences
	 * container, so the two groups stay in separate sections.
	 */
	private void loadDeferences(){
		if(deferences != null) {
			for (int i = 0; i < deferences.size(); i++) {
				CommercialNotification cn = deferences.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(this);

				tv.setText(Html.fromHtml(Utils.fixHtmlLines(" - " + cn.getNotification())));
				tv.setTextColor(Color.BLACK);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int w = metrics.widthPixels;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
				Typeface myTypeface = null;
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);
				llDeferencesContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Adds one row per mandatory-field error. A null list adds nothing, though getBundle calls
	 * this only for a non-empty list.
	 */
	private void loadMandatoryFields() {
		if(mandatory_fields_errors != null) {
			for (int i = 0; i < mandatory_fields_errors.size(); i++) {
				String cn = mandatory_fields_errors.get(i);

				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(this);

				// Unlike most other sections, this text is not passed through Html.fromHtml, so
				// any markup in it appears as literal characters.
				tv.setText(String.format("- %s", cn));
				tv.setTextColor(Color.BLACK);

				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
				Typeface myTypeface = null;
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);
				llMandatoryFieldsContainer.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Adds one "- [label] description" row per collected type-1 description. For example, a
	 * description "Debt" becomes "- [" followed by the client_type label and "] Debt". The rows
	 * are added straight into llClientStatus, after anything the layout already placed there.
	 */
	private void loadClientStatus() {
		if(client_status != null && hasClientStatusDefaulter) {
			// The loop runs over the collected descriptions rather than client_status, so
			// non-defaulter entries produce no rows.
			for (int i = 0; i < client_status_error_list.size(); i++) {
				LinearLayout DynamicLayout = new LinearLayout(this);
				DynamicLayout.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(this);

				tv.setText(String.format("- [%s] %s", client_type, client_status_error_list.get(i)));
				tv.setTextColor(Color.BLACK);

				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
				Typeface myTypeface = null;
				myTypeface = ResourcesCompat.getFont(this, Theme.getFontType());
				tv.setTypeface(myTypeface);
				tv.setGravity(Gravity.START);
				tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(4, 4, 0, 0);
				tv.setLayoutParams(layoutParams);
				DynamicLayout.addView(tv, layoutParams);
				llClientStatus.addView(DynamicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
