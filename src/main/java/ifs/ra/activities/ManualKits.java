/*
 * Edits one manual kit, a set of labour rows and spare part rows with header prices and a VAT
 * type, and returns it to the calling screen. getBundle reads the intent extras, and getViews then
 * builds the UI from manual_kit, so getBundle must run first. Add, delete, units and VAT changes
 * all mutate manual_kit in place and call loadParts, which rebuilds the rows and, once
 * brecalculateTotals is set, recalculateTotals. Saving and deleting go through sync handlers whose
 * results arrive in syncDone, which sets the activity result and finishes. The flags firstLoad,
 * automaticPartsChange and hasBeenManualEdited decide which side effects run while fields are
 * written by code rather than by the user.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.VatTypeAdapter;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerActionManualKit;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerDeleteManualKit;
import ifs.ra.sync.SyncHandlerGetLabourPriceFromAction;
import ifs.ra.views.ExpandableTextView;

import java.util.ArrayList;

/**
 * Implements SyncHandlerDelegate so the save, delete and labour price handlers report back through
 * syncDone, which tells them apart by reference.
 */
public class ManualKits extends BaseActivity implements
		SyncHandlerDelegate {
	private TextView tvDialogTitle;
	private TextView tvLabelPrice;
	private TextView tvPvpTotal;
	private Button btnDelete_kit;
	private Button tabLabours,tabSpareparts;
	private ImageView btnaceptar;
	private EditText etDescripcion, etPvpOp, etPvpRef;
	private Spinner spHeaderVatTypes;
	private Dialog progressDialog;
	/**
	 * Read from the extras and sent back unchanged as "pos" in every RESULT_OK intent, so the
	 * caller can tell which kit slot the result belongs to.
	 */
	private int pos = 0;
	/**
	 * Set only through setHasChanges; checkChanges reads it to decide whether leaving needs a
	 * confirmation.
	 */
	private boolean bHasChanged = false;
	/**
	 * When true the screen is read-only: inputs are disabled, add and delete controls are hidden,
	 * and the edit listeners in getViews and addPart are never attached.
	 */
	private Boolean finalizada = false;
	/**
	 * action_id is sent with the save and with the labour price request; action_type picks the
	 * default VAT and is forwarded to the spare part picker.
	 */
	private Long action_id = 0L,action_type = 0L;
	private long ref_id = 0;
	private int source = 0;

	private SyncHandlerActionManualKit handlerActionManualKit;
	private SyncHandlerGetLabourPriceFromAction handlerGetLabourPriceFromAction;
	private boolean bClose = false;
	private long workfile_id = 0;
	private SyncHandlerDeleteManualKit handlerDeleteManualKit = null;
	/**
	 * A value of 1.5 or less selects the "_43" layouts, both for the screen and for each row
	 * inflated in addPart.
	 */
	private float aspectRatio= 2;
	private float screenWidth = 0;
	/**
	 * Gates the call to recalculateTotals at the end of loadParts. It stays false during the first
	 * load, so the header prices stored in the kit are shown as they are instead of being
	 * recomputed from the rows.
	 */
	private boolean brecalculateTotals = false;
	private int custom_type = 0; // 0: Labours, 1: SpareParts
	private long subdivision_id = 0;

	private LinearLayout llLaboursHeader,llPartsHeader;
	private ImageView ivAddLabour,ivAddSparePart;
	
	/**
	 * Written by the watcher from addManualEditingWatchers; saveData passes its negation to
	 * setUseNotTaxPrices.
	 */
	private boolean hasBeenManualEdited = false;
	/**
	 * True only while onActivityResult merges a picked part. The manual-edit watcher then treats
	 * header price changes made by recalculateTotals as automatic.
	 */
	private boolean automaticPartsChange = false;
	/**
	 * True until getViews finishes. VAT spinner callbacks check it so that the initial selection
	 * does not push VAT changes into the parts or rebuild the header.
	 */
	private boolean firstLoad = true;
	
	private Vat defaultVat;
	/**
	 * branchVatTypes feeds the per-row VAT spinners. branchVatTypesWithMultiple starts as a copy
	 * of it and may gain an id 0 "multiple" entry at index 0, inserted by setHeaderVatType.
	 */
	private ArrayList<Vat> branchVatTypes = new ArrayList<Vat>();
	private ArrayList<Vat> branchVatTypesWithMultiple = new ArrayList<Vat>();
	
	private VatTypeAdapter vatTypeMultipleAdapter = null;

	private BroadcastReceiver mMessageReceiver;
	private long branch_id = 0;
	/**
	 * The kit being edited, taken from the extras and mutated directly by every handler; on a
	 * successful save it is returned in "kitsmanual".
	 */
	private KitManual manual_kit;
	/**
	 * String ids of rows the user removed, handed to the PartBases picker as "list_delete". An id
	 * is dropped from its list again when that part is picked back in.
	 */
	private ArrayList<String> list_delete_sparepart = new ArrayList<String>();
	private ArrayList<String> list_delete_labour = new ArrayList<String>();
	
	/**
	 * Default text for the custom price field. It comes from the "labour_price" extra and is
	 * replaced when the labour price request succeeds.
	 */
	private Double labourPrice = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Touches outside the window do not finish the activity, so leaving always goes through
		// the close button or back, both of which call checkChanges.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		aspectRatio = Utils.getScreenAspectRatio(this);
		screenWidth = Utils.getScreenWidth(this);

		if(aspectRatio <= 1.5) {
			setContentView(R.layout.manual_kits_43);
		}
		else {
			setContentView(R.layout.manual_kits);
		}

		// Globals is initialised before getBundle and getViews, which both read settings from it.
		Globals.init(this);

		// getViews reads manual_kit, finalizada, subdivision_id and the VAT lists, so the extras
		// have to be loaded first.
		getBundle();
		getViews();
		
		tvDialogTitle.setText(getString(R.string.titulo_kits_manual));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The add buttons disable themselves when they launch the picker, which stops a second
		// launch on a double tap; they are enabled again here when this screen returns.
		llAddLabour.setEnabled(true);
		llAddSparePart.setEnabled(true);
		// register for new message intent
		mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Get extra data included in the intent
				String message = intent.getStringExtra("message");
				
				String workfileId = intent.getStringExtra("workfile_id");

				// Only broadcasts for the workfile currently open in the extension are handled;
				// the long id is compared as text.
				if (workfileId.equalsIgnoreCase("" + Globals.getvExtensionWorkfileId(ManualKits.this))) {
					// Distinguimos si ha sido el propio tablet quien ha cerrado
					if (Globals.getvExtensionClosedFromTablet(ManualKits.this)==1) {
						Globals.setvExtensionClosedFromTablet(ManualKits.this,(short)0);
					} else {
						// dialog
						DialogInterface.OnClickListener dToFinishOk = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Intent intent = new Intent(ManualKits.this, ExScheduler.class);
								startActivity(intent);
								finish();
							}
						};
						Utils.showMessage(message, getString(R.string.ok), ManualKits.this, dToFinishOk);
					}
				}
			}
		};
		// RECEIVER_NOT_EXPORTED keeps the receiver from being reachable by other apps' broadcasts.
		registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);

		// Theme colours are applied again on every resume.
		setBrandColor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Finds the views, attaches the listeners, fills the fields from manual_kit and, at its end,
	 * runs the first load of rows, tabs and custom row.
	 */
	private void getViews() {
		btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		btnaceptar.setFocusableInTouchMode(true);
		llLabours = (LinearLayout) findViewById(R.id.llLabours);
		llSpareParts = (LinearLayout) findViewById(R.id.llSpareParts);
		llSparePartsContainer = (LinearLayout) findViewById(R.id.llSparePartsContainer);
		llLaboursContainer = (LinearLayout) findViewById(R.id.llLaboursContainer);
		hlLabours = findViewById(R.id.hlLabours);
		hlSpareParts = findViewById(R.id.hlSpareParts);
		llLaboursHeader = (LinearLayout) findViewById(R.id.llLaboursHeader);
		llPartsHeader = (LinearLayout) findViewById(R.id.llPartsHeader);
		ivAddLabour = (ImageView) findViewById(R.id.ivAddLabour);
		ivAddSparePart = (ImageView) findViewById(R.id.ivAddSparePart);

		// All row containers start hidden; loadParts shows each one again only when its list has
		// entries.
		llSparePartsContainer.setVisibility(View.GONE);
		llLaboursContainer.setVisibility(View.GONE);
		hlLabours.setVisibility(View.GONE);
		hlSpareParts.setVisibility(View.GONE);
		llLaboursHeader.setVisibility(View.GONE);
		llPartsHeader.setVisibility(View.GONE);

		// When the capital-letters setting is 1, the custom code field upper-cases what is typed.
		if (Globals.getvCapital_letters_code(getApplicationContext()) == 1) {
			EditText etCsCode = (EditText) findViewById(R.id.etCsCode);
			etCsCode.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		}
		
		tvLabelPrice = (TextView) findViewById(R.id.tvLabelPrice);
		// Subdivision 5 gets the IGIC label, subdivisions 18 and 19 the IPSI label, and country
		// "AD" the IGI label; in every other case the layout's own text stays.
		if (subdivision_id == 5) {
			tvLabelPrice.setText(getString(R.string.title_import_IGIC));
		}
		else if ((subdivision_id == 18) || (subdivision_id == 19)) {
			tvLabelPrice.setText(getString(R.string.title_import_IPSI));
		}
		else if (Globals.getvCountry().toUpperCase().equals("AD")) {
			tvLabelPrice.setText(getString(R.string.title_import_IGI));
		}
		
		// Save runs two checks in order: the labour requirement first, then a non-empty
		// description. Only when both pass does saveData run.
		btnaceptar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				if (!checkKitsHasLabours()) {
					DialogInterface.OnClickListener dToFinishOk = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					};
					String message = getString(R.string.title_manual_kit_required_labour);
					Utils.showMessage(message,
							getString(R.string.title_ok), ManualKits.this, dToFinishOk);
				}else{
					if(checkKitsHasData()){
						saveData();
					}else{
						DialogInterface.OnClickListener dToFinishOk = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						};
						String message = getString(R.string.title_manual_kit_required_description);
						Utils.showMessage(message,
								getString(R.string.title_ok), ManualKits.this, dToFinishOk);
					}
				}
			}
		});
		
		// Because the button is focusable in touch mode, the first tap only gives it focus;
		// clicking on focus gain lets a single tap save. Taking focus also makes the text field
		// being edited lose focus, so its focus listener commits the value into manual_kit before
		// the checks read it.
		btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }
            }
		});

		btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkChanges();
			}
		});

		ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.clmain);

		// Views tagged "horizontal_line" are collected once and recoloured in setBrandColor.
		hlviews = Utils.getViewsByTag(mainLayout,
				"horizontal_line");

		btnlogo = (ImageView) findViewById(R.id.btnlogo);
		hl0 = (RelativeLayout) findViewById(R.id.hl0);
		hltabs = findViewById(R.id.hltabs);

		llAddLabour = (LinearLayout) findViewById(R.id.llAddLabour);
		// Opens the picker in labour mode (type 0) with the kit, ids, default VAT and removed
		// labour ids; the chosen part comes back in onActivityResult under CODE_LABOURS.
		llAddLabour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				llAddLabour.setEnabled(false);

				Intent intent = new Intent(ManualKits.this, PartBases.class);
				Bundle b = new Bundle();
                intent.putStringArrayListExtra("list_delete", list_delete_labour);
				b.putLong("manual_kit_id", manual_kit.getId());
				b.putLong("ref_id", ref_id);
				b.putInt("source", source);
				b.putShort("type", (short)0);
				b.putParcelable("manual_kit", manual_kit);
				b.putParcelable("defaultVat", defaultVat);
				intent.putExtras(b);
				startActivityForResult(intent, Globals.CODE_LABOURS);
			}
		});
		llAddSparePart = (LinearLayout) findViewById(R.id.llAddSparePart);
		// Spare part mode (type 1) also passes workfile_id and action_type; the result comes back
		// under CODE_SPAREPARTS.
		llAddSparePart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				llAddSparePart.setEnabled(false);
				Intent intent = new Intent(ManualKits.this, PartBases.class);
				Bundle b = new Bundle();
				b.putLong("manual_kit_id",manual_kit.getId());
				b.putLong("ref_id", ref_id);
				b.putInt("source", source);
				b.putShort("type", (short)1);
				b.putParcelable("manual_kit", manual_kit);
				b.putLong("workfile_id", workfile_id);
				b.putParcelable("defaultVat", defaultVat);
				intent.putStringArrayListExtra("list_delete", list_delete_sparepart);
				b.putLong("action_type", action_type);
				intent.putExtras(b);
				startActivityForResult(intent, Globals.CODE_SPAREPARTS);
			}
		});
		
		etDescripcion = (EditText) findViewById(R.id.etDescripcion);
		etPvpOp = (EditText) findViewById(R.id.etPvpOp);
		etPvpRef = (EditText) findViewById(R.id.etPvpRef);
		
		tvPvpTotal = (TextView) findViewById(R.id.tvPvpTotal);
		tvPvpTotal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.textview_disabled));

		spHeaderVatTypes = (Spinner) findViewById(R.id.spHeaderVatTypes);
		
		etDescripcion.setEnabled(!finalizada);
		etPvpOp.setEnabled(!finalizada);
		etPvpRef.setEnabled(!finalizada);

		// The header spinner lists branchVatTypesWithMultiple. No listener is attached until the
		// kit's VAT has been selected below.
		vatTypeMultipleAdapter = new VatTypeAdapter(this);
		vatTypeMultipleAdapter.setNotifyOnChange(true);
		vatTypeMultipleAdapter.clear();

		for (int i = 0; i < branchVatTypesWithMultiple.size(); i++) {
			vatTypeMultipleAdapter.add(branchVatTypesWithMultiple.get(i));
		}

		vatTypeMultipleAdapter
				.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		spHeaderVatTypes.setAdapter(vatTypeMultipleAdapter);
		spHeaderVatTypes.setOnItemSelectedListener(null);

		// The loop keeps the last entry whose id matches; with no match, or a vat_id of 0 or less,
		// the first entry stays selected.
		if (manual_kit.vat_id > 0) {
			int position = 0;
			for (int i = 0; i < branchVatTypesWithMultiple.size(); i++) {
				if (branchVatTypesWithMultiple.get(i).getId() == manual_kit.vat_id) {
					position = i;
				}
			}

			spHeaderVatTypes.setSelection(position);
		}
		
		spHeaderVatTypes.setEnabled(!finalizada);

		tabLabours = (Button) findViewById(R.id.tabLabours);
		tabLabours.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadTabs(0);
			}
		});
		tabSpareparts = (Button) findViewById(R.id.tabSpareparts);
		tabSpareparts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadTabs(1);
			}
		});

		// The custom-part entry rows are hidden on a finished kit.
		llCsLaboursHeader = (LinearLayout) findViewById(R.id.llCsLaboursHeader);
		llCsLaboursHeader.setVisibility(finalizada ? View.GONE : View.VISIBLE);
		llCsPart = (LinearLayout) findViewById(R.id.llCsPart);
		llCsPart.setVisibility(finalizada ? View.GONE : View.VISIBLE);

		btnDelete_kit = (Button) findViewById(R.id.btnDelete_kit);
		// The delete button's background is cast to GradientDrawable so that its stroke colour can
		// follow the theme and the enabled state.
		GradientDrawable drawable = (GradientDrawable) btnDelete_kit
				.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		// After confirmation, the server delete is started with the kit id; its outcome is handled
		// in syncDone.
		btnDelete_kit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {


				DialogInterface.OnClickListener dToFinishOk = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						handlerDeleteManualKit = new SyncHandlerDeleteManualKit(ManualKits.this, ManualKits.this);
						handlerDeleteManualKit.setId(String.valueOf(manual_kit.getId()));
						handlerDeleteManualKit.start();
					}
				};

				DialogInterface.OnClickListener dToFinishNo = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				};
				Utils.showTwoButtonsMessage(ManualKits.this, getString(R.string.question_delete_manual_kit),
						getString(R.string.si), dToFinishOk,
						getString(R.string.no), dToFinishNo, false);
			}
		});

		if (finalizada) {
			llAddLabour.setVisibility(View.GONE);
			llAddSparePart.setVisibility(View.GONE);

			etDescripcion.setEnabled(false);
			etPvpOp.setEnabled(false);
			etPvpRef.setEnabled(false);

			LinearLayout llCs = (LinearLayout) findViewById(R.id.llCs);
			llCs.setVisibility(View.GONE);
		}

		etDescripcion.setText(String.format("%s", manual_kit.getDescripcion()));
		// On focus loss the change flag is set only when the text differs ignoring case, but the
		// text is stored in every case, so a case-only edit is saved without prompting on exit.
		etDescripcion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					
					if(!manual_kit.getDescripcion().equalsIgnoreCase(etDescripcion.getText().toString())){
						setHasChanges();
					}
					
					manual_kit.setDescripcion(etDescripcion.getText()
							.toString());
				}
			}
		});
		
		etPvpOp.setText(Utils.getCurrencyFormat(manual_kit.getPvpMat(),this));
		etPvpRef.setText(Utils.getCurrencyFormat(manual_kit.getPvpRef(),this));
		tvPvpTotal.setText(Utils.getCurrencyFormat(GetTotalPriceWithVAT(),this));

		// The delete button is enabled only for a saved kit with a description or a non-zero
		// header price; see validate_color_btnDelete_kit.
		validate_color_btnDelete_kit(((manual_kit.getPvpMat() + manual_kit.getPvpRef()) > 0));

		Utils.setDecimalFilterOnly(etPvpOp, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
		Utils.setDecimalFilterOnly(etPvpRef, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);

		// Reformat text being imput on Mat's price field
		NumberTextWatcher etPvpOpTw = new NumberTextWatcher(etPvpOp);
		etPvpOp.addTextChangedListener(etPvpOpTw);
		NumberTextWatcher etPvpRefTw = new NumberTextWatcher(etPvpRef);
		etPvpRef.addTextChangedListener(etPvpRefTw);
		
		if (!finalizada) {
			// On focus loss an empty field becomes a formatted 0. The parsed value is stored as
			// both the labour price and its no-tax price, so the header total treats what was
			// typed as a pre-tax amount.
			etPvpOp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						setHasChanges();
						
						if (etPvpOp.getText().toString().isEmpty()){
							etPvpOp.setText(Utils.getCurrencyFormat((double) 0,ManualKits.this));
						}
											
						Double pvp = Utils.getDoubleFromCurrencyFormat(etPvpOp
								.getText().toString());
						manual_kit.setPvpMat(pvp);
						manual_kit.setPvpMatNoTax(pvp);
						
						etPvpOp.setText(Utils.getCurrencyFormat(pvp,ManualKits.this));
						tvPvpTotal.setText(Utils.getCurrencyFormat(GetTotalPriceWithVAT(),ManualKits.this));
						validate_color_btnDelete_kit(GetTotalPriceWithVAT() > 0);
					}
				}
			});
			
			etPvpRef.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						setHasChanges();
						
						if (etPvpRef.getText().toString().isEmpty()){
							etPvpRef.setText(Utils.getCurrencyFormat((double) 0,ManualKits.this));
						}
						
						Double pvpr = Utils.getDoubleFromCurrencyFormat(etPvpRef
								.getText().toString());
						manual_kit.setPvpRef(pvpr);
						manual_kit.setPvpRefNoTax(pvpr);

						etPvpRef.setText(Utils.getCurrencyFormat(pvpr,ManualKits.this));
						tvPvpTotal.setText(Utils.getCurrencyFormat(GetTotalPriceWithVAT(),ManualKits.this));
						validate_color_btnDelete_kit(GetTotalPriceWithVAT() > 0);
					  }
				}
			});

			// Runs only when the selected id differs from the kit's. After the first load, the new
			// VAT is copied to every part, the header VAT is worked out again from the parts, and
			// the rows are rebuilt.
			spHeaderVatTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View v,
						int position, long id) {
					if (branchVatTypesWithMultiple.size() > 0) {
						if (manual_kit.vat_id != branchVatTypesWithMultiple
								.get(position).getId()) {
							manual_kit.vat_id = branchVatTypesWithMultiple.get(
									position).getId();
							manual_kit.vat_value = branchVatTypesWithMultiple
									.get(position).getValue();

							if(!firstLoad) {
								manual_kit.setPartsVatType();

								setHeaderVatType();

								loadParts();
							}
						}
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			// With a single VAT type there is nothing to choose, so the spinner is disabled and
			// shown greyed.
			if(branchVatTypesWithMultiple.size() == 1){
				spHeaderVatTypes.setEnabled(false);
				spHeaderVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);
			}
		}

		etPvpOp.setText(Utils.getCurrencyFormat(manual_kit.getPvpMat(),this));
		etPvpRef.setText(Utils.getCurrencyFormat(manual_kit.getPvpRef(),this));
		tvPvpTotal.setText(Utils.getCurrencyFormat(GetTotalPriceWithVAT(),this));

		validate_color_btnDelete_kit(GetTotalPriceWithVAT() > 0);

		// brecalculateTotals is false only around this first loadParts, so later reloads recompute
		// the header prices from the rows. The manual-edit watchers are attached after all initial
		// text writes, so those writes do not count as user edits. firstLoad is cleared last.
		brecalculateTotals = false;
		setHeaderVatType();
		loadParts();
		brecalculateTotals = true;
		loadTabs(0);
		addCustomData();

		addManualEditingWatchers();
		firstLoad = false;
	}

	/**
	 * Any change to the header price fields counts as a manual edit, except while
	 * automaticPartsChange is set. Text written by recalculateTotals on other paths, such as a row
	 * deletion or a units change, therefore also counts as manual.
	 */
	private void addManualEditingWatchers() {
		TextWatcher tw = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (automaticPartsChange) {
					hasBeenManualEdited = false;
				} else
					hasBeenManualEdited = true;
			}
		};

		etPvpOp.addTextChangedListener(tw);
		etPvpRef.addTextChangedListener(tw);
	}

	/**
	 * custom_type 0 shows the labours tab and its add button, and any other value shows spare
	 * parts; on a finished kit both add buttons stay hidden.
	 */
	private void loadTabs(int custom_type) {
		this.custom_type = custom_type;
		toggleButton(this.custom_type);

		llAddLabour.setVisibility(custom_type == 0 ? View.VISIBLE : View.GONE);
		llLabours.setVisibility(custom_type == 0 ? View.VISIBLE : View.GONE);

		llAddSparePart.setVisibility(custom_type == 0 ? View.GONE : View.VISIBLE);
		llSpareParts.setVisibility(custom_type == 0 ? View.GONE : View.VISIBLE);
		
		if (finalizada) {
			llAddLabour.setVisibility(View.GONE);
			llAddSparePart.setVisibility(View.GONE);
		}
		Utils.forceHideKeyboard(this);
	}
	
	/**
	 * pos, finalizada, action_id, ref_id, manual_kit, source and workfile_id are read
	 * unconditionally. The other extras are read only when present; otherwise their field defaults
	 * stay.
	 */
	private void getBundle() {
		Bundle b = getIntent().getExtras();
		pos = b.getInt("pos");
		finalizada = b.getBoolean("finalizada");
		action_id = b.getLong("action_id");
		ref_id = b.getLong("ref_id");
		manual_kit = b.getParcelable("manual_kit");
		source = b.getInt("source");
		workfile_id = b.getLong("workfile_id");
		
		if(getIntent().hasExtra("subdivision_id")){
			subdivision_id = b.getLong("subdivision_id");			
		}

		if (getIntent().hasExtra("branchVatTypes")) {
			branchVatTypes = b.getParcelableArrayList("branchVatTypes");
		}
		
		if (getIntent().hasExtra("branch_id")) {
			branch_id = b.getLong("branch_id");			
		}

		if (getIntent().hasExtra("labour_price")) {
			labourPrice = b.getDouble("labour_price");			
		}

		if (getIntent().hasExtra("action_type")) {
			action_type = b.getLong("action_type");
		}
				
		// The default VAT is picked from the branch list using action_type, which is why
		// action_type is read first.
		defaultVat = Vat.Companion.getDefaultVatFromArrayAndActionType(branchVatTypes, action_type);
		branchVatTypesWithMultiple = new ArrayList<Vat>();
		branchVatTypesWithMultiple.addAll(branchVatTypes);
		
		// Starts the labour price request, which shows a progress dialog while it runs.
		getLabourPriceFromAction();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-changes check as the close button.
		checkChanges();
	}

	private void setBrandColor() {
		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, ivAddLabour, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, ivAddSparePart, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		hl0.setBackgroundColor(Theme.getBrandColor());
		for (View hl : hlviews) {
			hl.setBackgroundColor(Theme.getSecondaryColor());
		}
		hltabs.setBackgroundColor(Theme.getBrandColor());
	}

	/**
	 * With unsaved changes the user must confirm; "yes" closes without saving and "no" only
	 * dismisses the dialog.
	 */
	private void checkChanges() {
		if (bHasChanged) {
			DialogInterface.OnClickListener dCheckChangesSi = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					close();
				}
			};

			DialogInterface.OnClickListener dCheckChangesNo = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			};
			Utils.showTwoButtonsMessage(this,
					getString(R.string.title_salir_sin_guardar),
					getString(R.string.si), dCheckChangesSi,
					getString(R.string.no), dCheckChangesNo, false);
		} else {
			close();
		}
	}

	/**
	 * Reads the kit's stored description, which the description field's focus listener keeps up to
	 * date.
	 */
	private boolean checkKitsHasData() {
		return manual_kit.getDescripcion().compareTo("") != 0;
	}
	
	/**
	 * Labours are required only when CheckDealerType.IsVGF is true for the branch; otherwise any
	 * kit passes.
	 */
	private boolean checkKitsHasLabours() {
		return  !CheckDealerType.Companion.IsVGF(this, branch_id) || manual_kit.getLabours().size() != 0;
	}

	/**
	 * Leaving without saving returns RESULT_CANCELED with an empty bundle.
	 */
	private void close() {
		Bundle b = new Bundle();
		Intent returnIntent = new Intent();
		returnIntent.putExtras(b);
		setResult(RESULT_CANCELED, returnIntent);
		Utils.forceHideKeyboard(this);

		finish();
	}

	/**
	 * The header fields are copied into the kit again because a field may still hold focus. The
	 * no-tax prices are used only if the header prices were never edited by hand.
	 */
	private void saveData() {
		bClose = true;

		manual_kit.setDescripcion(etDescripcion.getText().toString());

		Double pvpMat = Utils.getDoubleFromCurrencyFormat(etPvpOp.getText().toString());
		manual_kit.setPvpMat(pvpMat);

		Double pvpRef = Utils.getDoubleFromCurrencyFormat(etPvpRef.getText().toString());
		manual_kit.setPvpRef(pvpRef);

		manual_kit.setUseNotTaxPrices(!hasBeenManualEdited);

		updateData();
	}

	/**
	 * Rebuilds every row from manual_kit. Views are cleared first so that rows are never
	 * duplicated, and each section and its header is shown only when its list is non-empty.
	 */
	private void loadParts() {
		if (llSparePartsContainer.getChildCount() > 0) {
			llSparePartsContainer.removeAllViews();
		}
		if (llLaboursContainer.getChildCount() > 0) {
			llLaboursContainer.removeAllViews();
		}
		llSparePartsContainer.setVisibility(View.GONE);
		llLaboursContainer.setVisibility(View.GONE);
		hlLabours.setVisibility(View.GONE);
		hlSpareParts.setVisibility(View.GONE);
		llLaboursHeader.setVisibility(View.GONE);
		llPartsHeader.setVisibility(View.GONE);

		if(manual_kit.getSpareparts().size() > 0) {
			llSparePartsContainer.setVisibility(View.VISIBLE);
			hlSpareParts.setVisibility(View.VISIBLE);
			llPartsHeader.setVisibility(View.VISIBLE);
		}

		if(manual_kit.getLabours().size() > 0) {
			llLaboursContainer.setVisibility(View.VISIBLE);
			hlLabours.setVisibility(View.VISIBLE);
			llLaboursHeader.setVisibility(View.VISIBLE);
		}

		// The index passed to addPart is the row's index within its own list, and deletePart
		// relies on that; after every change the rows are rebuilt, so these indexes stay current.
		for (int i = 0; i < manual_kit.getSpareparts().size(); i++) {
			PartBase part = manual_kit.getSpareparts().get(i);
			addPart(part,i);
		}

		for (int i = 0; i < manual_kit.getLabours().size(); i++) {
			PartBase part = manual_kit.getLabours().get(i);
			addPart(part,i);
		}
		
		if(brecalculateTotals){
			recalculateTotals();
		}
		
	}

	/**
	 * Inflates and binds one row. Editing listeners are attached only when the kit is not
	 * finished, and the row goes into the labour or spare part container according to its type.
	 */
	private void addPart(final PartBase part,final int position){
		final EditText etUnits;
		final TextView etPrice, tvTotal;

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view;
		if(aspectRatio <= 1.5) {
			view = inflater.inflate(R.layout.listitem_kitmanual_part_43, null);
		}
		else {
			view = inflater.inflate(R.layout.listitem_kitmanual_part, null);
		}

		TextView tvCode = (TextView) view.findViewById(R.id.tvCode);
		ExpandableTextView tvDescription = (ExpandableTextView) view.findViewById(R.id.tvDescription);
		etUnits = (EditText) view.findViewById(R.id.etUnits);
		etPrice = (TextView) view.findViewById(R.id.etPrice);
		tvTotal = (TextView) view.findViewById(R.id.tvTotal);
		final ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
		final Spinner spVatTypes = (Spinner) view.findViewById(R.id.spVatTypes);

		Theme.setImageViewEnabled(this, ivDelete, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

		tvCode.setText(String.format("%s", part.getCode()));
		tvDescription.setText(String.format("%s", part.getDescription()));
		tvDescription.setCollapsed(true);
		
		// Labours (type 0) show units with three decimals and other parts with two; the decimal
		// filter below also differs, using 2,3 for labours and 3,3 otherwise.
		if(part.getType() == 0){
			etUnits.setText(Utils.getDoubleFormat3Decimals(part.getUnits()).toString());
		}else{
			etUnits.setText(Utils.getDoubleFormat2Decimals(part.getUnits()).toString());
		}
		
		etUnits.addTextChangedListener(new NumberTextWatcher(etUnits));

		etPrice.setText(Utils.getCurrencyFormat(part.getPrice(),this));
		etPrice.setEnabled(false);
		etPrice.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

		// The row total view is tagged with the part id.
		tvTotal.setTag(part.getId());

		// Units of null default to 1 before any multiplication, which would otherwise fail on
		// unboxing.
		if (part.getUnits() == null){
			part.setUnits(1.0);
		}
		
		// For example, a price of 12.5 and 2 units show a row total of 25 in currency format.
		tvTotal.setText(Utils.getCurrencyFormat(part.getPrice()
				* part.getUnits(),this));
		tvTotal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.textview_disabled));
		

		if(part.getType() == 0){
			Utils.setDecimalFilterOnly(etUnits, 2, 3);
		}else{
			Utils.setDecimalFilterOnly(etUnits, 3, 3);
		}

		View hl = view.findViewById(R.id.hlfooter);
		hl.setBackgroundColor(Theme.getSecondaryColor());

		//SET VAT ADAPTER
		VatTypeAdapter vatTypeAdapter = new VatTypeAdapter(
				ManualKits.this);
		vatTypeAdapter.setNotifyOnChange(true);
		vatTypeAdapter.clear();

		// Row spinners list the plain branch VAT types, never the id 0 "multiple" entry.
		for (int i = 0; i < branchVatTypes.size(); i++) {
			vatTypeAdapter.add(branchVatTypes.get(i));
		}

		vatTypeAdapter
				.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		spVatTypes.setAdapter(vatTypeAdapter);
		spVatTypes.setOnItemSelectedListener(null);
		
		// As in the header, the last matching id wins, and with no match the first entry stays
		// selected.
		if (part.vat_id > 0) {
			int selectedIndex = 0;
			for (int i = 0; i < branchVatTypes.size(); i++) {
				if (branchVatTypes.get(i).getId() == part.vat_id) {
					selectedIndex = i;
				}
			}

			spVatTypes.setSelection(selectedIndex);
		}
		
		spVatTypes.setEnabled(!finalizada);
		
		if (!finalizada) {

			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setEnabled(true);

			// On focus loss an empty field becomes "0". The parsed units are stored on the part
			// and shown again in the type's format, then the row total and the kit totals are
			// recomputed.
			etUnits.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						setHasChanges();
						
						if (etUnits.getText().toString().isEmpty()){
							etUnits.setText("0");
						}
						
						Utils.getDoubleFromCurrencyFormat(etPvpOp
								.getText().toString());

						part.setUnits(Utils.parseDouble(etUnits.getText().toString()));
						Double Units = Utils.parseDouble(etUnits.getText().toString());
						
						if(part.getType() == 0){
							etUnits.setText(Utils.getDoubleFormat3Decimals(Units).toString());
						}else{
							etUnits.setText(Utils.getDoubleFormat2Decimals(Units).toString());
						}
						
						tvTotal.setText(Utils.getCurrencyFormat(part.getUnits()* part.getPrice(),ManualKits.this));
						recalculateTotals();
					}
				}
			});

			// Deletion needs confirmation and uses the type and list position captured when the
			// row was built.
			ivDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					DialogInterface.OnClickListener dToFinishOk = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deletePart(part.getType(), position);
							dialog.cancel();
						}
					};

					DialogInterface.OnClickListener dToFinishNo = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					};
					Utils.showTwoButtonsMessage(ManualKits.this, getString(R.string.question_spareparts_labours),
							getString(R.string.si), dToFinishOk,
							getString(R.string.no), dToFinishNo, false);

				}

			});

			//SET VAT LISTENER
			spVatTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View v,
						int position, long id) {
					if (branchVatTypes.size() > 0) {
						if (part.vat_id != branchVatTypes
								.get(position).getId()) {
							part.vat_id = branchVatTypes.get(
									position).getId();
							part.vat_value = branchVatTypes
									.get(position).getValue();

							// Update part prices on VAT type change
							part.setPrice(part.getNoTaxPrice());
							etPrice.setText(Utils.getCurrencyFormat(part.getPrice(),ManualKits.this));
							tvTotal.setText(Utils.getCurrencyFormat(part.getUnits()* part.getPrice(),ManualKits.this));

							if(!firstLoad)
								setHeaderVatType();

							recalculateTotals();
						}
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			if (branchVatTypes.size() == 1){
				spVatTypes.setEnabled(false);
				spVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);
			}
		}
		else {
			ivDelete.setVisibility(View.INVISIBLE);
		}

		etUnits.setEnabled(!finalizada);
		
		// Labours (type 0) go to the labour container; every other type goes to the spare part
		// container.
		if(part.getType() == 0){
			llLaboursContainer.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			llSparePartsContainer.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Sums units times price for display and units times no-tax price for storage, separately for
	 * spare parts (etPvpRef) and labours (etPvpOp). For example, two labours of 1.5 units at 40
	 * give a labour price of 120.
	 */
	private void recalculateTotals(){
		Double labours_sumatorio = 0.0, parts_sumatorio = 0.0, pvpRef_no_taxes = 0.0, pvpMat_no_taxes = 0.0;
		
		//Calculamos los valores para las partes de Repuestos
		for(int i=0;i<manual_kit.getSpareparts().size();i++){
			PartBase part = manual_kit.getSpareparts().get(i);
			parts_sumatorio += part.getUnits()*part.getPrice();
			pvpRef_no_taxes += part.getUnits()*part.getNoTaxPrice();
		}
		
		for(int i=0;i<manual_kit.getLabours().size();i++){
			PartBase part = manual_kit.getLabours().get(i);
			// Only labours default null units to 1 here; spare parts are multiplied as they stand.
			if (part.getUnits() == null){
				part.setUnits(1.0);
			}
			labours_sumatorio += part.getUnits()*part.getPrice();
			pvpMat_no_taxes += part.getUnits()*part.getNoTaxPrice();
		}
		
		// When a list has rows but both of its sums are 0, the kit's stored header price for that
		// side is kept. For example, spare parts all priced 0 with a pvpRef of 30 still show 30.
		if ((manual_kit.getSpareparts().size() > 0) && (parts_sumatorio == 0) && (pvpRef_no_taxes == 0)){
			parts_sumatorio = manual_kit.getPvpRef();
			pvpRef_no_taxes = manual_kit.getPvpRefNoTax();
		}
		
		if ((manual_kit.getLabours().size() > 0) && (labours_sumatorio == 0) && (pvpMat_no_taxes == 0)){
			labours_sumatorio = manual_kit.getPvpMat();
			pvpMat_no_taxes = manual_kit.getPvpMatNoTax();
		}
		
		etPvpOp.setText(Utils.getCurrencyFormat(labours_sumatorio,this));
		etPvpRef.setText(Utils.getCurrencyFormat(parts_sumatorio,this));
		
		manual_kit.setPvpRefNoTax(pvpRef_no_taxes);
		manual_kit.setPvpMatNoTax(pvpMat_no_taxes);
		validate_color_btnDelete_kit((pvpRef_no_taxes + pvpMat_no_taxes) > 0);

		// The total shows 0 when both no-tax sums are 0; otherwise it is computed from the kit's
		// VAT setting.
		if ((pvpRef_no_taxes + pvpMat_no_taxes) == 0) {
			tvPvpTotal.setText(Utils.getCurrencyFormat(0.0, this));
		} else {
			tvPvpTotal.setText(Utils.getCurrencyFormat(GetTotalPriceWithVAT(), this));
		}
	}
	
	/**
	 * With a header VAT (vat_id > 0), one rate is applied to the sum of the two no-tax header
	 * amounts. With vat_id 0, the "multiple" case, each row's units times no-tax price is taxed at
	 * that row's own rate, and the results are added.
	 */
	private double GetTotalPriceWithVAT() {
		double totalPrice = 0;
		
		if (manual_kit.vat_id > 0){
			double subtotal = manual_kit.getPvpMatNoTax() + manual_kit.getPvpRefNoTax();
			totalPrice += Utils.getTaxPrice(subtotal, manual_kit.vat_value);
		}else{

			
			//Calculamos los valores para los Repuestos
			for(int i=0;i<manual_kit.getSpareparts().size();i++){
				PartBase part = manual_kit.getSpareparts().get(i);
				double subtotal = part.getUnits()*part.getNoTaxPrice();
				totalPrice += Utils.getTaxPrice(subtotal, part.vat_value);			
			}
			
			//Calculamos los valores para las partes de las Mano de Obra
			for(int i=0;i<manual_kit.getLabours().size();i++){
				PartBase part = manual_kit.getLabours().get(i);
				if (part.getUnits() == null){
					part.setUnits(1.0);
				}
				
				double subtotal = part.getUnits()*part.getNoTaxPrice();
				totalPrice += Utils.getTaxPrice(subtotal, part.vat_value);
			}
		}
		
		return totalPrice;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results from the two pickers are handled; cancelled picks change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == Globals.CODE_LABOURS) {

				if (data != null && data.getExtras() != null) {
					
					// While this is set, header price text written by loadParts through
					// recalculateTotals is not treated as a manual edit.
					automaticPartsChange = true;
					
					PartBase part = data.getExtras().getParcelable("part");

					boolean partAlreadyExists = false; 
					int myPosition = 0;
					
					// Parts match on both id and importer id; if more than one matches, the last
					// match is used.
					for(int i=0;i<manual_kit.getLabours().size();i++){
						if ((manual_kit.getLabours().get(i).getId() == part.getId()) && (manual_kit.getLabours().get(i).getImporterId() == part.getImporterId())){
							myPosition = i;
							partAlreadyExists = true;
						}
					}
					
					// Part does not exists
					if(!partAlreadyExists){
						
						manual_kit.getLabours().add(part);
						setHasChanges();
						loadParts();
						// Removes every occurrence of the re-added id, so the picker no longer
						// treats it as deleted.
						while (list_delete_labour.indexOf(String.valueOf(part.getId())) > -1) {
							list_delete_labour.remove(list_delete_labour.indexOf(String.valueOf(part.getId())));
						}
					}else{		
						// Picking a labour that is already listed adds the returned units to it;
						// for example, 2 existing units plus 1.5 picked give 3.5.
						double units = part.getUnits() + manual_kit.getLabours().get(myPosition).getUnits();
						part.setUnits(units);
						manual_kit.getLabours().get(myPosition).setUnits(part.getUnits());
						setHasChanges();
						loadParts();
					}
					
					automaticPartsChange = false;
				}
			}else if(requestCode == Globals.CODE_SPAREPARTS) {

				if (data != null) {
					if (data.getExtras() != null) {
						automaticPartsChange = true;
						
						PartBase part = data.getExtras().getParcelable("part");

						boolean partAlreadyExists = false; 
						int myPosition = 0;
						
						for(int i=0;i<manual_kit.getSpareparts().size();i++){
							if ((manual_kit.getSpareparts().get(i).getId() == part.getId()) && (manual_kit.getSpareparts().get(i).getImporterId() == part.getImporterId())){
								myPosition = i;
								partAlreadyExists = true;
							}
						}
						
						// Part does not exists
						if(!partAlreadyExists){
							while (list_delete_sparepart.indexOf(String.valueOf(part.getId())) > -1) {
								list_delete_sparepart.remove(list_delete_sparepart.indexOf(String.valueOf(part.getId())));
							}
							// A newly picked spare part always starts at one unit, whatever units
							// the picker returned.
							part.setUnits(1.0);
							manual_kit.getSpareparts().add(part);
							setHasChanges();
							loadParts();
						}else{
							// Picking a spare part that is already listed adds exactly one unit;
							// for example, 2 becomes 3.
							double units = 1 + manual_kit.getSpareparts().get(myPosition).getUnits();
							part.setUnits(units);
							manual_kit.getSpareparts().get(myPosition).setUnits(part.getUnits());
							setHasChanges();
							loadParts();
						}
						
						automaticPartsChange = false;
					}
				}
			}
		}
	}

	private LinearLayout llLabours, llSpareParts, llSparePartsContainer,
			llCsPart,llCsLaboursHeader, llLaboursContainer, llAddLabour, llAddSparePart;

	private View hlLabours, hlSpareParts, hltabs;

	private ImageView btnlogo, btnCloseDialog;
	private RelativeLayout hl0;
	private ArrayList<View> hlviews;

	/**
	 * The save runs only with a connection. Without one, nothing is sent and the screen stays open
	 * with no message.
	 */
	private void updateData() {
		if(Utils.checkInternetConnection(this)){
			handlerActionManualKit = new SyncHandlerActionManualKit(this, this);
			handlerActionManualKit.setActionId(action_id);
			handlerActionManualKit.setManualKit(manual_kit);
			handlerActionManualKit.start();
			loading();
		}
	}

	/**
	 * Tells the handlers apart by reference. A successful delete returns "CLEAR" with an empty kit
	 * list; a successful save stores the server id on the kit and returns "datos" with the kit;
	 * the labour price result refills the custom row.
	 */
	@Override
	public void syncDone(boolean ok, SyncHandler handler) {
		if (ok) {
			if(handler == handlerDeleteManualKit){
				// When the delete call reports an error message, it is shown and the screen stays
				// open.
				if(handler.getErrorMessage() != null && !handler.getErrorMessage().equalsIgnoreCase("")){
					Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
				}else{

					Bundle b = new Bundle();
					b.putString("accion", "CLEAR");
					Intent returnIntent = new Intent();
					returnIntent.putExtra("kitsmanual", new ArrayList<KitManual>());
					returnIntent.putExtra("pos", pos);
					returnIntent.putExtras(b);
					setResult(RESULT_OK, returnIntent);

					finish();
				}
			}
			else if (handler == handlerActionManualKit) {
				manual_kit.setId(handlerActionManualKit.getManualKit().getId());

				Bundle b = new Bundle();
				b.putString("accion", "datos");
				Intent returnIntent = new Intent();
				ArrayList<KitManual> list = new ArrayList<>();
				list.add(manual_kit);
				
				
				returnIntent.putExtra("kitsmanual", list);
				returnIntent.putExtra("pos", pos);
				returnIntent.putExtras(b);
				setResult(RESULT_OK, returnIntent);

				btnaceptar.requestFocus();
				Utils.forceHideKeyboard(this);
				finish();
			}
			else if(handler == handlerGetLabourPriceFromAction){
				labourPrice = handlerGetLabourPriceFromAction.labour_price;
				resetCustomData();
				hideLoading();
			}
		} else {
			// Of the failed calls, only a non-cancelled labour price request hides the loading
			// dialog here; any other progress dialog is dismissed below.
			if (!handler.getCancelled()) {
				if(handler == handlerGetLabourPriceFromAction) {
					hideLoading();
				}
			}
		}

		// Handler references are cleared once handled, so a later result can no longer match them.
		if (handler == handlerActionManualKit) {
			handlerActionManualKit = null;
		}
		if (handler == handlerGetLabourPriceFromAction) {
			handlerGetLabourPriceFromAction = null;
		}

		// The progress dialog is dismissed only while the activity is not finishing.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private void loading() {
		DialogInterface.OnCancelListener ocl = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				d.cancel();
			}
		};
		
		// The helper receives the current dialog and returns the one to keep, so progressDialog
		// always refers to the latest dialog.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentariokits));
	}

	/**
	 * Out-of-range positions are ignored, but the change flag is still set and the rows are
	 * rebuilt. A removed id is recorded so the picker knows it was deleted.
	 */
	private void deletePart(int type,int position) {
		if (type == 0) {
			if (manual_kit.getLabours().size() > position) {
				list_delete_labour.add(String.valueOf(manual_kit.getLabours().get(position).getId()));
				manual_kit.getLabours().remove(position);
			}
		} else if (type == 1) {
			if (manual_kit.getSpareparts().size() > position) {
				list_delete_sparepart.add(String.valueOf(manual_kit.getSpareparts().get(position).getId()));
				manual_kit.getSpareparts().remove(position);
			}
		}
		setHasChanges();
		loadParts();
	}

	/**
	 * Both tab borders take the brand colour; the active tab is filled with the brand colour and
	 * the other with white. The custom row labels and the units filter follow the tab (2,3 for
	 * labour time, 3,3 for part units), and the custom row is then cleared.
	 */
	private void toggleButton(int index) {
		TextView tvCsLaboursUnits = (TextView) findViewById(R.id.tvCsLaboursUnits);
		TextView tvCsLaboursPrice = (TextView) findViewById(R.id.tvCsLaboursPrice);
		EditText etCsUnits = (EditText) findViewById(R.id.etCsUnits);

		LayerDrawable stateDrawableLaboursBack = (LayerDrawable) tabLabours.getBackground();
		GradientDrawable itemLaboursBack = (GradientDrawable) stateDrawableLaboursBack.findDrawableByLayerId(R.id.sub_top_button_border);
		itemLaboursBack.setColor(Theme.getBrandColor());
		LayerDrawable stateDrawableSparePartsBack = (LayerDrawable) tabSpareparts.getBackground();
		GradientDrawable itemSparePartsBack = (GradientDrawable) stateDrawableSparePartsBack.findDrawableByLayerId(R.id.sub_top_button_border);
		itemSparePartsBack.setColor(Theme.getBrandColor());

		if (index == 0) {
			GradientDrawable itemLabours = (GradientDrawable) stateDrawableLaboursBack.findDrawableByLayerId(R.id.sub_top_button);
			itemLabours.setColor(Theme.getBrandColor());
			tabLabours.setTextColor(Theme.getTextColor());

			GradientDrawable itemSpareParts = (GradientDrawable) stateDrawableSparePartsBack.findDrawableByLayerId(R.id.sub_top_button);
			itemSpareParts.setColor(ContextCompat.getColor(this, R.color.white));
			tabSpareparts.setTextColor(getResources().getColor(R.color.black));

			tvCsLaboursUnits.setText(getString(R.string.title_time_units));
			tvCsLaboursPrice.setText(getString(R.string.title_time_price));
			Utils.setUniqueDecimalFilterOnly(etCsUnits,2,3);
		} else {
			GradientDrawable itemLabours = (GradientDrawable) stateDrawableLaboursBack.findDrawableByLayerId(R.id.sub_top_button);
			itemLabours.setColor(ContextCompat.getColor(this, R.color.white));
			tabLabours.setTextColor(getResources().getColor(R.color.black));

			GradientDrawable itemSpareParts = (GradientDrawable) stateDrawableSparePartsBack.findDrawableByLayerId(R.id.sub_top_button);
			itemSpareParts.setColor(Theme.getBrandColor());
			tabSpareparts.setTextColor(Theme.getTextColor());

			tvCsLaboursUnits.setText(getString(R.string.title_unidades));
			tvCsLaboursPrice.setText(getString(R.string.title_precio_unitario));
			Utils.setUniqueDecimalFilterOnly(etCsUnits,3,3);
		}
		resetCustomData();

	}

	/**
	 * Validates the custom row and, when it passes, adds a new part to the list of the active tab.
	 * Code and description are required first, then units above 0; for example, units of "0" on
	 * the labours tab show the minimum time-units message.
	 */
	private void addCustomPart(){

		EditText etCsCode;
		EditText etCsDescription;
		EditText etCsUnits;
		EditText etCsPrice;
		TextView tvCsTotal;

		etCsCode = (EditText) findViewById(R.id.etCsCode);
		etCsDescription = (EditText) findViewById(R.id.etCsDescription);
		etCsUnits = (EditText) findViewById(R.id.etCsUnits);
		etCsPrice = (EditText) findViewById(R.id.etCsPrice);
		tvCsTotal = (TextView) findViewById(R.id.tvCsTotal);

		Double aux_price = 0.0;
		if (!etCsPrice.getText().toString().isEmpty()){
			aux_price = Utils.getDoubleFromCurrencyFormat(etCsPrice.getText()
					.toString());
		}
		
		etCsPrice.addTextChangedListener(new NumberTextWatcher(etCsPrice));
		
		Double aux_units = 0.0;
		if (!etCsUnits.getText().toString().isEmpty()){
			aux_units = Utils.parseDouble(etCsUnits.getText().toString());
		}
		
		if((etCsCode.getText().toString().isEmpty()) || (etCsDescription.getText().toString().isEmpty())){
			DialogInterface.OnClickListener dToFinishOk = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			};

			String message = getString(R.string.title_manual_kit_custom_invalid_data);
			Utils.showMessage(message,
					getString(R.string.title_ok), ManualKits.this, dToFinishOk);
		}
		else if (aux_units <= 0) {
			DialogInterface.OnClickListener dToFinishOk = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			};

			String message = getString(R.string.title_manual_kit_custom_min_units);

			if (custom_type == 0) {
				message = getString(R.string.title_manual_kit_custom_min_time_units);
			}

			Utils.showMessage(message,
					getString(R.string.title_ok), ManualKits.this, dToFinishOk);
		}else{

			PartBase part = new PartBase();
			part.setCode(etCsCode.getText().toString());
			part.setDescription(etCsDescription.getText().toString());
			part.setPrice(aux_price);
			part.vat_id = defaultVat.getId();
			part.vat_value = defaultVat.getValue();
			// The no-tax price is the entered price rounded to two decimals, while the displayed
			// price keeps the entered value.
			part.setNoTaxPrice(Utils.doubleRound(aux_price, 2));
			part.setUnits(aux_units);

			// The first branch VAT type, when there is one, replaces the default VAT just
			// assigned.
			if (branchVatTypes != null && !branchVatTypes.isEmpty()){
				part.vat_id = branchVatTypes.get(0).getId();
				part.vat_value = branchVatTypes.get(0).getValue();
			}

			// The part is added to the labour list on the labours tab (type 0) and to the spare
			// part list otherwise.
			if (custom_type == 0) {
				manual_kit.getLabours().add(part);
				part.setType((short) 0);
			}
			else {
				manual_kit.getSpareparts().add(part);
				part.setType((short) 1);
			}
			
			resetCustomData();
			setHasChanges();
			Utils.forceHideKeyboard(this);
			loadParts();
		}
	}

	/**
	 * Wires the custom row: price and units reformat on focus loss and update a preview total. The
	 * total is only shown; addCustomPart reads the fields again itself.
	 */
	private void addCustomData() {
		final EditText etUnits = (EditText) findViewById(R.id.etCsUnits);
		final EditText etPrice = (EditText) findViewById(R.id.etCsPrice);
		final TextView tvTotal = (TextView) findViewById(R.id.tvCsTotal);
		tvTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		
		final ImageView ivAddPart = (ImageView) findViewById(R.id.ivAddPart);
	
		Utils.setDecimalFilterOnly(etPrice, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
		Utils.setDecimalFilterOnly(etUnits, 3, 3);

		Theme.setImageViewEnabled(this, ivAddPart, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		
		etPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					if (etPrice.getText().toString().isEmpty()) {
						etPrice.setText(Utils.getCurrencyFormat(0.0, ManualKits.this));
					}

					Double Units = (double) 0;

					if (!etUnits.getText().toString().isEmpty()) {
						Units = Utils.parseDouble(etUnits.getText()
								.toString());
					}

					// A price that cannot be parsed is logged, and the fields are left as typed.
					try {
						Double Price = Utils
								.getDoubleFromCurrencyFormat(etPrice.getText()
										.toString());

						etUnits.setText(Utils.getDoubleFormat(etUnits.getText().toString()));

						etPrice.setText(Utils.getCurrencyFormat(Price, ManualKits.this));
						tvTotal.setText(Utils.getCurrencyFormat(Units * Price, ManualKits.this));
					}catch (Exception e){
						Utils.dlog("ManualKits invalid double : "+e.getMessage());
					}

				}
			}
		});
		
		etUnits.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
    			if (!hasFocus) {

					if (etUnits.getText().toString().isEmpty()){
						etUnits.setText(Utils.getDoubleFormat3Decimals(0.0));
					}

					Double Price = (double) 0;
					if (!etPrice.getText().toString().isEmpty()){
						Price = Utils.getDoubleFromCurrencyFormat(etPrice.getText()
								.toString());
					}
					
					Double Units = Utils.parseDouble(etUnits.getText().toString());
					
					etPrice.setText(Utils.getCurrencyFormat(Price,ManualKits.this));		
					etUnits.setText(Utils.getDoubleFormat3Decimals(Units));		
					tvTotal.setText(Utils.getCurrencyFormat(Units*Price,ManualKits.this));
				}
			}
		});
		
		ivAddPart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				addCustomPart();
			}
		});
	}

	/**
	 * Clears code and description, sets units to a formatted 0 and the price to labourPrice, and
	 * blanks the preview total.
	 */
	private void resetCustomData() {
		EditText etCsCode;
		EditText etCsDescription;
		EditText etCsUnits;
		EditText etCsPrice;
		TextView tvCsTotal;

		etCsCode = (EditText) findViewById(R.id.etCsCode);
		etCsDescription = (EditText) findViewById(R.id.etCsDescription);
		etCsUnits = (EditText) findViewById(R.id.etCsUnits);
		etCsPrice = (EditText) findViewById(R.id.etCsPrice);
		tvCsTotal = (TextView) findViewById(R.id.tvCsTotal);


		etCsCode.setText("");
		etCsDescription.setText("");
		etCsUnits.setText(Utils.getDoubleFormat3Decimals(0.0));		
		etCsPrice.setText(Utils.getCurrencyFormat(labourPrice, this));
		tvCsTotal.setText("");
		etCsUnits.addTextChangedListener(new NumberTextWatcher(etCsUnits));
		etCsPrice.addTextChangedListener(new NumberTextWatcher(etCsPrice));
	}
	
	/**
	 * When parts use different VAT types, an id 0 "multiple" entry is inserted at index 0 once,
	 * selected, and copied into the kit, and the header amounts are disabled. Otherwise the entry
	 * is removed and the kit takes the shared VAT type. For example, one part at VAT id 1 and
	 * another at id 2 set the kit to id 0, so GetTotalPriceWithVAT taxes each row separately.
	 */
	private void setHeaderVatType(){
		if(manual_kit.havePartsWithDifferentVatType()){
			if(!arrayHaveMultipleOption()){
				Vat vatType = new Vat();
				vatType.setId(0L);
				vatType.setDescription(getString(R.string.title_multiple_vat));
				vatType.setValue(0.0);
				branchVatTypesWithMultiple.add(0, vatType);
				
				vatTypeMultipleAdapter.clear();
				vatTypeMultipleAdapter.addAll(branchVatTypesWithMultiple);
	            vatTypeMultipleAdapter.notifyDataSetChanged();
			}
			
			spHeaderVatTypes.setSelection(0);
			manual_kit.vat_id = 0L;
			manual_kit.vat_value = 0.0;
			enableHeaderAmounts(false);
		}else {
			long vat_type_id = manual_kit.getCommonVatTypeId();
			
			if(arrayHaveMultipleOption()) {
				// The "multiple" entry is only ever inserted at index 0, so it is removed from
				// there.
				branchVatTypesWithMultiple.remove(0);

				vatTypeMultipleAdapter.clear();
				vatTypeMultipleAdapter.addAll(branchVatTypesWithMultiple);
	            vatTypeMultipleAdapter.notifyDataSetChanged();
			}

			// When the shared id is 0 or less, the kit's VAT fields are left as they were.
			if(vat_type_id > 0){
				manual_kit.vat_id = vat_type_id;
				for(int i=0; i<branchVatTypesWithMultiple.size(); i++){
					Vat vt = branchVatTypesWithMultiple.get(i);
					
					if(vt.getId() == vat_type_id){
						manual_kit.vat_value = vt.getValue();
						spHeaderVatTypes.setSelection(i);
					}
				}
			}
			
			enableHeaderAmounts(true);
		}
	}
	
	private void enableHeaderAmounts(boolean enable){
		etPvpOp.setEnabled(enable);
		etPvpRef.setEnabled(enable);
		tvPvpTotal.setEnabled(enable);
	}
	
	/**
	 * An id of 0 marks the "multiple" entry that setHeaderVatType inserts.
	 */
	private boolean arrayHaveMultipleOption(){
		for(int i=0; i<branchVatTypesWithMultiple.size(); i++){
			if(branchVatTypesWithMultiple.get(i).getId() == 0){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Runs only with a connection; the price arrives in syncDone, which refills the custom row and
	 * hides the loading dialog.
	 */
	private void getLabourPriceFromAction(){
		if(Utils.checkInternetConnection(this)){
			handlerGetLabourPriceFromAction = new SyncHandlerGetLabourPriceFromAction(this,this);
			handlerGetLabourPriceFromAction.action_id = action_id;
			handlerGetLabourPriceFromAction.start();
			loading();
		}
	}


	/**
	 * The delete button is disabled for a kit not yet saved (id 0 or less), or when no price data
	 * is given and the description field is empty. For example, a saved kit with id 7, zero prices
	 * and description "x" keeps delete enabled.
	 */
	private void validate_color_btnDelete_kit(boolean important_data_completed) {
		if((!important_data_completed && etDescripcion.getText().toString().compareTo("")==0) ||
				manual_kit.getId() <= 0L) {
			GradientDrawable stroke = (GradientDrawable) btnDelete_kit.getBackground();
			stroke.setStroke(4, Theme.getDisabledColor());
			btnDelete_kit.setEnabled(false);
		} else {
			GradientDrawable stroke = (GradientDrawable) btnDelete_kit.getBackground();
			stroke.setStroke(4, Theme.getSecondaryColor());
			btnDelete_kit.setEnabled(true);
		}
	}

	@Override
	public void catchHandlerMessage(SyncHandler handler) {}

	public void setHasChanges() {
		bHasChanged = true;
	}
	
	/**
	 * Guards the decimal separator while the user deletes text: deleting the separator removes the
	 * last integer digit instead. For example, if separators[0] is ',', a backspace just after the
	 * comma in "12,50" gives "1,50".
	 */
	public class NumberTextWatcher implements TextWatcher {
	    private static final String TAG = "NumberTextWatcher";
	    private final EditText et;
	    private int cursorPosition;
	    private String lastAmount = "";
	    private boolean deletingDecimal = false;
	    /**
	     * Only the first separator is used, as the decimal separator.
	     */
	    char[] separators;
	    
		public NumberTextWatcher(EditText et) {
	        this.et = et;
			separators = Utils.getCurrencyFormatSeparators();
	    }
	    
	    /**
	     * Focus is dropped and restored around setText, which runs the field's focus-loss listener
	     * in between.
	     */
	    private void updateText(EditText et, String text){
	        boolean hadFocus = et.hasFocus();
	        if(hadFocus)et.clearFocus();
	        et.setText(text);
	        if(hadFocus)et.requestFocus();
	    }
		
		@Override
	    public void afterTextChanged(Editable s) {
	        // The watcher removes itself during its own edits so that they do not call it again,
	        // and it is re-added at the end.
	        et.removeTextChangedListener(this);
	        if(deletingDecimal){
	            deletingDecimal = false;
	            String parts[] = lastAmount.split(String.valueOf(separators[0]));
	            if(parts.length > 1) {
	                //we have a decimal part
	                if(parts[0].length() == 0) { //there's no integer part, we cant delete the decimal one
	                    updateText(et, lastAmount);
	                } else { //we'll delete the last digit of the integer part
	                    updateText(et, parts[0].substring(0, parts[0].length() - 1) + separators[0] + parts[1]);
	                    --cursorPosition;
	                }
	            }

	            // The cursor falls back to 0 when the saved position is negative or past the end
	            // of the new text.
	            if(cursorPosition<0 || et.length() <= cursorPosition || et.length() <= 0){
	            	et.setSelection(0);
	            } else{
	            	et.setSelection(cursorPosition);
	            }
	            
	        }
	        et.addTextChangedListener(this);
	    }
		
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	                                  int after) {
	        cursorPosition = et.getSelectionStart();
	        // An after count of 0 means characters are being removed; if the character before the
	        // cursor is the decimal separator, afterTextChanged takes over the deletion.
	        if(after == 0 && cursorPosition > 0) {
	            //we're deleting a char because after the change the count will be 0
	        	if(s.charAt(cursorPosition-1)==separators[0]) {
	        	    //we are deleting the decimal separator
	            	deletingDecimal = true;
	        	}
	        }
	        
	        // The text before the change is kept so that afterTextChanged can rebuild or restore
	        // it.
	        lastAmount = s.toString();
	    }
	    
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	    }
	}

}
