/*
 * Edits one estimate kit (a WFGT received in the launching intent): its description, labour,
 * spare-part and paint prices, a taxed total, a VAT type and read-only lists of its labours and
 * spare parts. onCreate reads the intent extras before building the views, because the view setup
 * reads the kit, the finished flag, the subdivision and the VAT list. Saving and deleting run
 * through sync handlers. Their completion arrives in syncDone, which matches the handler by
 * reference, sets the result intent for the caller and finishes. Adding parts opens GTEstimate,
 * first creating an action through SyncHandlerAction when none exists yet; the kit sent back
 * replaces the one held here and the part rows are rebuilt.
 */
package ifs.ra.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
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
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Vat;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerDeleteGTEstimate;
import ifs.ra.sync.SyncHandlerGTUpdate;
import ifs.ra.views.ExpandableTextView;

import java.util.ArrayList;

/**
 * The activity is its own SyncHandlerDelegate, so every handler it starts reports back to syncDone
 * on this instance.
 */
@SuppressWarnings("ALL")
public class GTEstimateV2 extends BaseActivity implements SyncHandlerDelegate {
    private ImageView btnaceptar, btnCloseDialog, btnlogo, ivAddCupi;
    private RelativeLayout hl0;
    private View hltabs, hlLabours, hlSpareParts;
    /**
     * Collected by tag in getViews and tinted in setBrandColor, which runs in onResume and so
     * relies on getViews having already run in onCreate.
     */
    private ArrayList<View> hlviews = null;
    private TextView tvDialogTitle, tvPvpTotal, tvLabelPrice;
    private Button btnDelete_kit, tabLabours, tabSpareparts;
    private LinearLayout llAddCupi, llLabours, llLaboursContainer, llSparePartsContainer, llLaboursHeader, llPartsHeader, llSpareParts;
    private EditText etDescripcion, etPvpOp, etPvpRef, etPvpPaint;
    private BroadcastReceiver mMessageReceiver;

    /**
     * Caller's list position, returned in every result intent so the caller can find the entry it
     * passed in.
     */
    private int pos = 0;
    /**
     * Set only through setHasChanges; checkChanges reads it to decide whether to ask before
     * closing without saving.
     */
    private boolean bHasChanged = false;
    /**
     * The kit being edited; most handlers read or write it directly, and it is replaced wholesale
     * when GTEstimate returns a result.
     */
    private WFGT wfgt;
    /**
     * When true, the price and description fields and the VAT spinner are disabled, the add row is
     * hidden and no price focus listeners are attached.
     */
    private Boolean finalizada = false;

    private SyncHandlerDeleteGTEstimate handlerDeleteGTEstimate = null;
    private SyncHandlerGTUpdate handlerGTUpdate;

    /**
     * action_id of 0 means no action exists yet; together with a positive damage_id this makes the
     * add row create one through addAction before opening the part picker.
     */
    private long action_id = 0, ref_id = 0;
    private int source = 0;
    private boolean bClose = false;

    /**
     * Handed back to Utils.showNewProgressDialog on each call to loading, so one reference is
     * reused across requests.
     */
    private Dialog progressDialog;

    /**
     * Replaced in onCreate by the real screen ratio; 1.5 or less selects the "_43" layouts for
     * both the screen and each part row.
     */
    private float aspectRatio = 2.0f;
    private float screenWidth = 0.0f;
    /**
     * False during the first loadParts so the prices stored on the kit are shown as they are,
     * instead of being overwritten by sums of the part lines; true afterwards, so every later
     * reload recomputes them.
     */
    private boolean brecalculateTotals = false;

    /**
     * Currently shown tab: 0 for labours, 1 for spare parts.
     */
    private int custom_type = 0;

    /**
     * -1 means no type was passed in; addAction then substitutes the default action type.
     */
    private int tipo = -1;
    private long damage_id = 0;
    private String damage_action_name = "";
    private long subdivision_id = 0;

    private VatTypeAdapter vatTypeAdapter = null;
    private Spinner spHeaderVatTypes = null;
    /**
     * Spinner positions map directly to indices of this list, because the adapter is filled from
     * it in the same order.
     */
    private ArrayList<Vat> branchVatTypes = new ArrayList<>();
    private long branch_id = 0;

    private SyncHandlerAction handlerAction;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Prevents a touch outside the window from finishing the activity and losing unsaved
        // edits.
        setFinishOnTouchOutside(false);

        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which is called just below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        aspectRatio = Utils.getScreenAspectRatio(this);
        screenWidth = Utils.getScreenWidth(this);

        // Example: a 4:3 screen gives about 1.33 and loads the "_43" layout; a 16:9 screen gives
        // about 1.78 and loads the standard one.
        if (aspectRatio <= 1.5)
            setContentView(R.layout.gt_estimate_v2_43);
        else
            setContentView(R.layout.gt_estimate_v2);

        Globals.init(this);

        // Must precede getViews, which reads wfgt, finalizada, subdivision_id and branchVatTypes
        // while building the screen.
        getBundle();

        getViews();

        tvDialogTitle.setText(getString(R.string.title_gt_estimate));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The add row disables itself on tap to block a second launch; coming back from the part
        // picker passes through here and enables it again.
        llAddCupi.setEnabled(true);

        // A new receiver is made on each resume and unregistered in onPause, so exactly one is
        // registered while the activity is in the foreground.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String message = intent.getStringExtra("message");
                String wfid = intent.getStringExtra("workfile_id");

                // Only messages for the workfile stored in Globals are handled. If the
                // closed-from-tablet flag is 1, the flag is reset to 0 and nothing is shown.
                // Otherwise the message is displayed, and OK opens ExScheduler and finishes this
                // screen.
                if (wfid.equalsIgnoreCase("" + Globals.getvExtensionWorkfileId(GTEstimateV2.this))) {
                    if (Globals.getvExtensionClosedFromTablet(GTEstimateV2.this) == 1) {
                        Globals.setvExtensionClosedFromTablet(GTEstimateV2.this, (short) 0);
                    } else {
                        DialogInterface.OnClickListener onClicked = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent i = new Intent(GTEstimateV2.this, ExScheduler.class);
                                startActivity(i);
                                finish();
                            }
                        };

                        Utils.showMessage(message, getString(R.string.ok), GTEstimateV2.this, onClicked);
                    }
                }
            }
        };

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);

        setBrandColor();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Binds every view and wires its listeners, then fills the fields from wfgt. It ends by
     * building the part rows with brecalculateTotals false and showing the labours tab.
     */
    private void getViews() {
        btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
        tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
        // Lets the accept button take focus; the focus listener below turns gaining focus into a
        // click, so a programmatic requestFocus also runs CheckValidity.
        btnaceptar.setFocusableInTouchMode(true);
        llLabours = findViewById(R.id.llLabours);
        llSpareParts = (LinearLayout)findViewById(R.id.llSpareParts);
        llSparePartsContainer = (LinearLayout)findViewById(R.id.llSparePartsContainer);
        llLaboursContainer = (LinearLayout)findViewById(R.id.llLaboursContainer);
        hlLabours = findViewById(R.id.hlLabours);
        hlSpareParts = findViewById(R.id.hlSpareParts);
        llLaboursHeader = (LinearLayout)findViewById(R.id.llLaboursHeader);
        llPartsHeader = (LinearLayout)findViewById(R.id.llPartsHeader);
        ivAddCupi = (ImageView)findViewById(R.id.ivAddCupi);
        // Part lists, their headers and their separators start hidden; loadParts shows only the
        // ones whose list is not empty.
        llSparePartsContainer.setVisibility(View.GONE);
        llLaboursContainer.setVisibility(View.GONE);

        hlLabours.setVisibility(View.GONE);
        hlSpareParts.setVisibility(View.GONE);
        llLaboursHeader.setVisibility(View.GONE);
        llPartsHeader.setVisibility(View.GONE);

        tvLabelPrice = (TextView)findViewById(R.id.tvLabelPrice);
        // The price label text depends on subdivision_id (18 or 19, else 5) and then on the
        // country code "AD"; in any other case the layout's own text is kept.
        if (subdivision_id == 18 || subdivision_id == 19) {
            tvLabelPrice.setText(getString(R.string.title_import_IPSI));
        } else if (subdivision_id == 5) {
            tvLabelPrice.setText(getString(R.string.title_import_IGIC));
        } else if (Globals.getvCountry().toUpperCase().equals("AD")) {
            tvLabelPrice.setText(getString(R.string.title_import_IGI));
        }

        btnaceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckValidity();
            }
        });

        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnaceptar.performClick();
                }
            }
        });

        btnDelete_kit = (Button)findViewById(R.id.btnDelete_kit);
        // The button background must be a GradientDrawable for this cast;
        // validate_color_btnDelete_kit later changes the same stroke to show whether deletion is
        // enabled.
        GradientDrawable drawable = (GradientDrawable) btnDelete_kit.getBackground();
        drawable.setStroke(4, Theme.getSecondaryColor());
        btnDelete_kit.setVisibility(View.VISIBLE);
        btnDelete_kit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The kit is deleted only after confirmation, using the kit id; the outcome is
                // handled in syncDone.
                DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handlerDeleteGTEstimate = new SyncHandlerDeleteGTEstimate(GTEstimateV2.this, GTEstimateV2.this);
                        handlerDeleteGTEstimate.setId(String.valueOf(wfgt.getId()));

                        handlerDeleteGTEstimate.start();
                        return;
                    }
                };


                DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };


                Utils.showTwoButtonsMessage(GTEstimateV2.this, getString(R.string.question_delete_gt), getString(R.string.si), onYesClicked, getString(R.string.no), onNoClicked, false);
            }
        });

        btnCloseDialog = (ImageView)findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A kit with id 0 is closed with RESULT_CANCELED and no validation. For any other
                // kit, closing goes through CheckValidity, so closing an existing kit saves it.
                if (wfgt != null) {
                    if (wfgt.getId() == 0) { //New kit
                        Bundle b = new Bundle();

                        Intent ires = new Intent();
                        ires.putExtra("pos", pos);
                        ires.putExtras(b);

                        setResult(Activity.RESULT_CANCELED, ires);
                        Utils.forceHideKeyboard(GTEstimateV2.this);
                        finish();
                        return;
                    }
                }

                CheckValidity();
            }
        });

        // Collects every view under the main layout tagged "horizontal_line", so setBrandColor can
        // tint them all.
        hlviews = Utils.getViewsByTag((ConstraintLayout) findViewById(R.id.clmain), "horizontal_line");

        btnlogo = (ImageView)findViewById(R.id.btnlogo);

        hl0 = (RelativeLayout)findViewById(R.id.hl0);
        hltabs = findViewById(R.id.hltabs);

        llAddCupi = (LinearLayout)findViewById(R.id.llAddCupi);
        llAddCupi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until onResume runs again or the action request fails, so repeated taps
                // cannot start two requests or two pickers.
                llAddCupi.setEnabled(false);

                // When a damage exists but has no action yet, the action is created first;
                // syncDone then stores the new action_id and opens the part picker.
                if ((action_id == 0) && (damage_id > 0)) {
                    addAction();
                } else {
                    getCupiesList();
                }
            }
        });

        etDescripcion = (EditText) findViewById(R.id.etDescripcion);
        etPvpOp = (EditText) findViewById(R.id.etPvpOp);
        etPvpRef = (EditText) findViewById(R.id.etPvpRef);
        etPvpPaint = (EditText) findViewById(R.id.etPvpPaint);
        tvPvpTotal = (TextView) findViewById(R.id.tvPvpTotal);
        tvPvpTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        etDescripcion.setEnabled(!finalizada);
        etPvpOp.setEnabled(!finalizada);
        etPvpRef.setEnabled(!finalizada);
        etPvpPaint.setEnabled(!finalizada);

        spHeaderVatTypes = (Spinner)findViewById(R.id.spHeaderVatTypes);
        vatTypeAdapter = new VatTypeAdapter(this);

        // Adapter entries are added in list order so spinner position m corresponds to
        // branchVatTypes.get(m).
        vatTypeAdapter.setNotifyOnChange(true);
        vatTypeAdapter.clear();

        for (int m=0; m<branchVatTypes.size(); m++)
            vatTypeAdapter.add(branchVatTypes.get(m));

        vatTypeAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spHeaderVatTypes.setAdapter(vatTypeAdapter);
        // The listener is cleared while the stored selection is applied and attached again after.
        // The vat_id comparison inside the listener also ignores any later callback for the
        // already stored VAT.
        spHeaderVatTypes.setOnItemSelectedListener(null);

        if (wfgt.vat_id > 0) {
            // This local shadows the pos field. It ends at the last index whose id matches
            // wfgt.vat_id, or stays 0 when no entry matches.
            int pos = 0;
            for (int m=0; m<branchVatTypes.size(); m++)
                if (branchVatTypes.get(m).getId() == wfgt.vat_id)
                    pos = m;

            spHeaderVatTypes.setSelection(pos);
        }

        spHeaderVatTypes.setEnabled(!finalizada);

        spHeaderVatTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3) {
                // Guards against an empty VAT list, where indexing by position would fail.
                if (branchVatTypes.size() > 0) {
                    long newVatId = branchVatTypes.get(position).getId();
                    if (wfgt.vat_id != newVatId) {
                        // Both the VAT id and its rate are copied onto the kit, so later totals
                        // and the saved kit use the newly chosen rate.
                        wfgt.vat_id = branchVatTypes.get(position).getId();
                        wfgt.vat_value = branchVatTypes.get(position).getValue();

                        tvPvpTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice() + wfgt.getPaintPrice(), wfgt.vat_value), GTEstimateV2.this));

                        // Re-evaluates the delete button after every price change, since its
                        // enabled state depends on whether the kit has any amount.
                        validate_color_btnDelete_kit((Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice()) > 0));
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With a single VAT type there is nothing to choose, so the spinner is locked and given
        // the disabled background.
        if (branchVatTypes.size() == 1) {
            spHeaderVatTypes.setEnabled(false);
            spHeaderVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);
        }

        tabLabours = (Button)findViewById(R.id.tabLabours);
        tabLabours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTabs(0);
            }
        });

        tabSpareparts = (Button)findViewById(R.id.tabSpareparts);
        tabSpareparts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTabs(1);
            }
        });

        // Repeats the disabling done above and also hides the add row, so a finished kit cannot
        // gain parts.
        if (finalizada) {
            llAddCupi.setVisibility(View.GONE);
            etDescripcion.setEnabled(false);
            etPvpOp.setEnabled(false);
            etPvpRef.setEnabled(false);
            etPvpPaint.setEnabled(false);
        }

        // Formatting with "%s" turns a null description into the text "null" instead of throwing.
        etDescripcion.setText(String.format("%s", wfgt.getDescription()));
        etDescripcion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A change is recorded only when the text differs from the stored description,
                    // ignoring letter case. The description is copied back on every focus loss
                    // either way.
                    if (!wfgt.getDescription().equalsIgnoreCase(etDescripcion.getText().toString())) {
                        setHasChanges();
                    }
                    wfgt.setDescription(etDescripcion.getText().toString());
                }
            }
        });


        etPvpOp.setText(Utils.getCurrencyFormat(wfgt.getLaboursPrice(), this));
        etPvpRef.setText(Utils.getCurrencyFormat(wfgt.getSparepartsPrice(), this));
        etPvpPaint.setText(Utils.getCurrencyFormat(wfgt.getPaintPrice(), this));
        tvPvpTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice(), wfgt.vat_value), this));

        validate_color_btnDelete_kit((Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice()) > 0));

        // Restricts the three price fields to decimal input, with the digit limits defined in
        // Globals.
        Utils.setDecimalFilterOnly(etPvpOp, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
        Utils.setDecimalFilterOnly(etPvpRef, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
        Utils.setDecimalFilterOnly(etPvpPaint, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
        // Price listeners are attached only when the kit is editable; when finished, the fields
        // are disabled and never update the kit.
        if (!finalizada) {
            etPvpOp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Any focus loss on a price field counts as a change, even when the value
                        // is the same.
                        setHasChanges();

                        // An emptied field is first refilled with a formatted zero so the currency
                        // parser below always receives a number.
                        if (etPvpOp.getText().toString().isEmpty()) {
                            etPvpOp.setText(Utils.getCurrencyFormat(0.0, GTEstimateV2.this));
                        }

                        // The typed text is parsed, stored on the kit and written back in currency
                        // format. For example, typing 12.5 stores 12.5 and shows it formatted; the
                        // taxed total then becomes getTaxPrice of labours plus parts plus paint at
                        // the kit's VAT rate.
                        Double doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpOp.getText().toString());
                        wfgt.setLaboursPrice(doubleValue);
                        etPvpOp.setText(Utils.getCurrencyFormat(doubleValue, GTEstimateV2.this));
                        tvPvpTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice() + wfgt.getPaintPrice(), wfgt.vat_value), GTEstimateV2.this));

                        validate_color_btnDelete_kit((Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice()) > 0));
                    }
                }
            });

            etPvpRef.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        setHasChanges();

                        if (etPvpRef.getText().toString().isEmpty()) {
                            etPvpRef.setText(Utils.getCurrencyFormat(0.0, GTEstimateV2.this));
                        }

                        Double doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpRef.getText().toString());
                        wfgt.setSparepartsPrice(doubleValue);
                        // Reads the value back from the kit, so the field shows what the setter
                        // actually stored.
                        doubleValue = wfgt.getSparepartsPrice();
                        etPvpRef.setText(Utils.getCurrencyFormat(doubleValue, GTEstimateV2.this));
                        tvPvpTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice() + wfgt.getPaintPrice(), wfgt.vat_value), GTEstimateV2.this));

                        validate_color_btnDelete_kit((Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice()) > 0));
                    }
                }
            });

            etPvpPaint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        setHasChanges();

                        if (etPvpPaint.getText().toString().isEmpty()) {
                            etPvpPaint.setText(Utils.getCurrencyFormat(0.0, GTEstimateV2.this));
                        }

                        Double doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpPaint.getText().toString());
                        wfgt.setPaintPrice(doubleValue);
                        doubleValue = wfgt.getPaintPrice();
                        etPvpPaint.setText(Utils.getCurrencyFormat(doubleValue, GTEstimateV2.this));
                        tvPvpTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice() + wfgt.getPaintPrice(), wfgt.vat_value), GTEstimateV2.this));

                        validate_color_btnDelete_kit((Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice()) > 0));
                    }
                }
            });
        }

        // Rewrites all price fields and the total, including paint, after the listeners are in
        // place.
        etPvpOp.setText(Utils.getCurrencyFormat(wfgt.getLaboursPrice(), this));
        etPvpRef.setText(Utils.getCurrencyFormat(wfgt.getSparepartsPrice(), this));
        etPvpPaint.setText(Utils.getCurrencyFormat(wfgt.getPaintPrice(), this));
        tvPvpTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice() + wfgt.getPaintPrice(), wfgt.vat_value), this));

        validate_color_btnDelete_kit((Utils.getTaxPrice(wfgt.getLaboursPrice() + wfgt.getSparepartsPrice()) > 0));

        // Stored prices are kept on the first load. Turning the flag on afterwards means every
        // part change from onActivityResult recalculates the prices from the part lines.
        brecalculateTotals = false;
        loadParts();
        brecalculateTotals = true;

        // The labours tab is shown first on every opening.
        loadTabs(0);
    }

    /**
     * Opens the GTEstimate picker with the current kit and context ids under CODE_GT; the kit it
     * returns replaces wfgt in onActivityResult. The "Averias" extra carries the same value as
     * "pos".
     */
    private void getCupiesList() {
        Intent ii = new Intent(GTEstimateV2.this, GTEstimate.class);
        ii.putExtra("pos", pos);
        ii.putExtra("finalizada", finalizada);
        ii.putExtra("ref_id", ref_id);
        ii.putExtra("action_id", action_id);
        ii.putExtra("Averias", pos);
        ii.putExtra("source", source);
        ii.putExtra("fromAverias", true);
        ii.putExtra("wfgt", wfgt);

        startActivityForResult(ii, Globals.CODE_GT);
    }

    /**
     * Records the tab, recolours the tab buttons and shows exactly one of the two part lists: the
     * labours list for 0 and the spare-parts list for any other value.
     */
    private void loadTabs(int type) {
        custom_type = type;

        toggleButton(type);

        llLabours.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        llSpareParts.setVisibility(type == 0 ? View.GONE : View.VISIBLE);

        Utils.forceHideKeyboard(GTEstimateV2.this);
    }

    /**
     * "pos", "finalizada", "wfgt" and "source" are read directly. Every other extra is read only
     * when present, so its field keeps its default (0, -1, empty text or empty list) when absent.
     */
    private void getBundle() {
        Bundle b = this.getIntent().getExtras();
        pos = b.getInt("pos");
        finalizada = b.getBoolean("finalizada");

        if (this.getIntent().hasExtra("action_id"))
            action_id = b.getLong("action_id");

        if (this.getIntent().hasExtra("ref_id"))
            ref_id = b.getLong("ref_id");

        wfgt = b.getParcelable("wfgt");
        source = b.getInt("source");

        if (this.getIntent().hasExtra("damage_id"))
            damage_id = b.getLong("damage_id");

        if (this.getIntent().hasExtra("damage_action_name"))
            damage_action_name = b.getString("damage_action_name");

        if (this.getIntent().hasExtra("subdivision_id"))
            subdivision_id = b.getLong("subdivision_id");

        if (this.getIntent().hasExtra("tipo"))
            tipo = b.getInt("tipo");

        if (this.getIntent().hasExtra("branchVatTypes"))
            branchVatTypes = b.getParcelableArrayList("branchVatTypes");

        if (this.getIntent().hasExtra("branch_id"))
            branch_id = b.getLong("branch_id");
    }


    /**
     * Applies the theme's brand, secondary and text colours. It needs getViews to have bound every
     * view it touches, including hlviews.
     */
    private void setBrandColor() {
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(this, ivAddCupi, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

        hl0.setBackgroundColor(Theme.getBrandColor());

        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());

        for (View view : hlviews) {
            view.setBackgroundColor(Theme.getSecondaryColor());
        }

        hltabs.setBackgroundColor(Theme.getBrandColor());
    }

    /**
     * Asks for confirmation before closing only when setHasChanges was called. Confirming, or
     * having no changes, returns the current kit with RESULT_OK and no server request.
     */
    private void checkChanges() {
        if (bHasChanged){
            DialogInterface.OnClickListener onYesClicked = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    close();
                    return;
                }
            };


            DialogInterface.OnClickListener onNoClicked = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };


            Utils.showTwoButtonsMessage(GTEstimateV2.this, getString(R.string.title_salir_sin_guardar), getString(R.string.si), onYesClicked, getString(R.string.no), onNoClicked, false);
        }else{
            close();
        }

    }

    /**
     * Copies the description and the three parsed prices from the fields into the kit, then passes
     * only when the description is not empty. For example, a blank description returns false and
     * CheckValidity shows the required-description message.
     */
    private boolean checkData() {
        wfgt.setDescription(etDescripcion.getText().toString());
        Double doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpOp.getText().toString());
        wfgt.setLaboursPrice(doubleValue);
        doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpRef.getText().toString());
        wfgt.setSparepartsPrice(doubleValue);
        doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpPaint.getText().toString());
        wfgt.setPaintPrice(doubleValue);

        return  wfgt.getDescription().compareTo("") != 0;
    }

    /**
     * The labour requirement applies only when CheckDealerType.IsVGF reports true for branch_id;
     * then a kit with no labours fails.
     */
    private boolean checkKitsHasLabours() {
        return !CheckDealerType.Companion.IsVGF(this, branch_id) || (wfgt.getLabours().size() != 0);
    }

    /**
     * Returns the in-memory kit to the caller with accion "datos" and RESULT_OK, without sending
     * it to the server.
     */
    private void close() {
        Bundle b = new Bundle();
        b.putString("accion", "datos");

        Intent i = new Intent();
        i.putExtra("wfgt", wfgt);
        i.putExtra("pos", pos);
        i.putExtras(b);

        setResult(Activity.RESULT_OK, i);
        Utils.forceHideKeyboard(GTEstimateV2.this);
        finish();
    }

    /**
     * Copies the field values into the kit exactly as checkData does, then sends the kit; this
     * activity finishes only when syncDone reports a successful update.
     */
    private void saveData() {
        bClose = true;
        wfgt.setDescription(etDescripcion.getText().toString());
        Double doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpOp.getText().toString());
        wfgt.setLaboursPrice(doubleValue);
        doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpRef.getText().toString());
        wfgt.setSparepartsPrice(doubleValue);
        doubleValue = Utils.getDoubleFromCurrencyFormat(etPvpPaint.getText().toString());
        wfgt.setPaintPrice(doubleValue);

        updateData();
    }

    /**
     * Rebuilds both part lists from the kit. Rows are cleared first so repeated calls never
     * duplicate them, and each container with its header and separator is shown only when its list
     * has entries.
     */
    private void loadParts() {
        if (llSparePartsContainer.getChildCount() > 0)
            llSparePartsContainer.removeAllViews();

        if (llLaboursContainer.getChildCount() > 0)
            llLaboursContainer.removeAllViews();

        llSparePartsContainer.setVisibility(View.GONE);
        llLaboursContainer.setVisibility(View.GONE);

        hlLabours.setVisibility(View.GONE);
        hlSpareParts.setVisibility(View.GONE);
        llLaboursHeader.setVisibility(View.GONE);
        llPartsHeader.setVisibility(View.GONE);

        if (wfgt.getSpareparts().size()>0){
            llSparePartsContainer.setVisibility(View.VISIBLE);
            hlSpareParts.setVisibility(View.VISIBLE);
            llPartsHeader.setVisibility(View.VISIBLE);
        }

        if (wfgt.getLabours().size()>0){
            llLaboursContainer.setVisibility(View.VISIBLE);
            hlLabours.setVisibility(View.VISIBLE);
            llLaboursHeader.setVisibility(View.VISIBLE);
        }

        for (int i=0;i< wfgt.getSpareparts().size();i++){
            addPart(wfgt.getSpareparts().get(i),i);
        }

        for (int i=0;i< wfgt.getLabours().size();i++){
            addPart(wfgt.getLabours().get(i),i);
        }

        if (brecalculateTotals)
            recalculateTotals();
    }

    @SuppressLint("ResourceType")
    private void addPart(PartBase part, int pos) {
        LayoutInflater inflater =  (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ResourceType") View child = null;
        if (aspectRatio <= 1.5)
            child = inflater.inflate(R.layout.listitem_gt_estimate_part_43, null);
        else
            child = inflater.inflate(R.layout.listitem_gt_estimate_part, null);

        TextView tvCode= child.findViewById(R.id.tvCode);
        ExpandableTextView tvDescription= child.findViewById(R.id.tvDescription);
        EditText etUnits= child.findViewById(R.id.etUnits);
        TextView etPrice= child.findViewById(R.id.etPrice);
        TextView tvTotal= child.findViewById(R.id.tvTotal);
        ImageView ivDelete= child.findViewById(R.id.ivDelete);
        ImageView ivPaint= child.findViewById(R.id.ivPaint);

        tvCode.setText(String.format("%s", part.getCode()));
        tvDescription.setText(String.format("%s", part.getDescription()));
        tvDescription.setCollapsed(true);
        // Type 2 units show three decimals and all others two; the input filters below use the
        // same precision.
        if (part.getType()==2){
            etUnits.setText(Utils.getDoubleFormat3Decimals(part.getUnits()).toString());
        }else{
            etUnits.setText(Utils.getDoubleFormat2Decimals(part.getUnits()).toString());
        }
        etUnits.setEnabled(false);
        etUnits.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        etPrice.setText(Utils.getCurrencyFormat(part.getPrice(), this));
        etPrice.setEnabled(false);
        etPrice.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        // The part id is stored as the tag of the total view.
        tvTotal.setTag(part.getId());
        // Row total is price times units; for example, price 25.00 with 1.5 units shows 37.50.
        tvTotal.setText(Utils.getCurrencyFormat(part.getPrice() * part.getUnits(), this));
        tvTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        if (part.getType() == 2) {
            Utils.setDecimalFilterOnly(etUnits, 2, 3);
        } else {
            Utils.setDecimalFilterOnly(etUnits, 2, 2);
        }

        child.findViewById(R.id.hlfooter).setBackgroundColor(Theme.getSecondaryColor());

        ivDelete.setVisibility(View.GONE);
        ivDelete.setEnabled(false);

        ivPaint.setVisibility(View.INVISIBLE);
        ivPaint.setEnabled(false);

        // The paint icon keeps its space but stays invisible unless the part is flagged paint (1),
        // and even then it is shown only as an indicator.
        if (part.getPaint() == 1) {
            ivPaint.setVisibility(View.VISIBLE);
            ivPaint.setEnabled(false);

            Theme.setImageViewEnabled(this, ivPaint, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        }

        if (part.getType()==2){
            llLaboursContainer.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT ));
        }else {
            llSparePartsContainer.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT ));
        }
    }

    /**
     * Sums price times units over both lists. Parts flagged paint go to the paint total wherever
     * they come from, and the rest go to parts or labours by list. Example: a 40.00 spare part, a
     * 30.00 labour line and a 20.00 painted spare part give parts 40, labours 30 and paint 20,
     * with the tax applied to 90.
     */
    private void recalculateTotals() {
        Double partsTotal = 0.0;
        Double laboursTotal = 0.0;
        Double paintTotal = 0.0;
        PartBase part;

        for (int i=0;i<wfgt.getSpareparts().size();i++){
            part = wfgt.getSpareparts().get(i);
            if (part.getPaint() == 1) {
                paintTotal += part.getUnits() * part.getPrice();
            } else {
                partsTotal += part.getUnits() * part.getPrice();
            }
        }

        for (int i=0;i<wfgt.getLabours().size();i++){
            part = wfgt.getLabours().get(i);
            if (part.getPaint() == 1) {
                paintTotal += part.getUnits() * part.getPrice();
            } else {
                laboursTotal += part.getUnits() * part.getPrice();
            }
        }

        etPvpOp.setText(Utils.getCurrencyFormat(laboursTotal, this));
        etPvpRef.setText(Utils.getCurrencyFormat(partsTotal, this));
        etPvpPaint.setText(Utils.getCurrencyFormat(paintTotal, this));
        // Unlike the field listeners, this total is built from the recomputed sums rather than
        // from values already stored on the kit.
        tvPvpTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(laboursTotal + partsTotal + paintTotal, wfgt.vat_value), this));

        validate_color_btnDelete_kit(laboursTotal + partsTotal + paintTotal > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            if (requestCode==Globals.CODE_GT){
                if(data!=null && data.getExtras() != null) {
                    wfgt = data.getExtras().getParcelable("wfgt");

                    loadParts();
                }
            }else if (requestCode==67){
                if(data!=null && data.getExtras() != null) {
                    PartBase part = data.getExtras().getParcelable("part");
                    //Verify for the same part in the kit related with the part we want to add
                    boolean isEqualPart = false;
                    int pos = 0;

                    for (int i = 0; i < wfgt.getLabours().size(); i++) {
                        // A part matches on both id and importer id. With several matches the last
                        // one wins.
                        if (wfgt.getLabours().get(i).getId() == part.getId() && wfgt.getLabours().get(i).getImporterId() == part.getImporterId()) {
                            isEqualPart = true;
                            pos = i;
                        }
                    }

                    if (!isEqualPart) {
                        // A new part starts at one unit. A repeated part increases the existing
                        // line instead, for example from 2.0 to 3.0 units.
                        part.setUnits(1.0);
                        wfgt.getLabours().add(part);

                        setHasChanges();
                        loadParts();
                    } else {
                        double units = wfgt.getLabours().get(pos).getUnits() +1.0;
                        part.setUnits(units);
                        wfgt.getLabours().get(pos).setUnits(units);

                        setHasChanges();
                        loadParts();
                    }
                }
            }else if (requestCode==68){
                if(data!=null && data.getExtras() != null) {
                    PartBase part = data.getExtras().getParcelable("part");
                    //Verify for the same part in the kit related with the part we want to add
                    boolean isEqualPart = false;
                    int pos = 0;

                    for (int i = 0; i < wfgt.getSpareparts().size(); i++) {
                        if (wfgt.getSpareparts().get(i).getId() == part.getId() && wfgt.getSpareparts().get(i).getImporterId() == part.getImporterId()) {
                            isEqualPart = true;
                            pos = i;
                        }
                    }

                    if (!isEqualPart) {
                        part.setUnits(1.0);
                        wfgt.getSpareparts().add(part);

                        setHasChanges();
                        loadParts();
                    } else {
                        double units = wfgt.getSpareparts().get(pos).getUnits() +1.0;
                        part.setUnits(units);
                        wfgt.getSpareparts().get(pos).setUnits(units);

                        setHasChanges();
                        loadParts();
                    }
                }
            }
        }
    }

    /**
     * The update starts only when a connection is available. Without one, nothing is sent, no
     * message is shown and the activity stays open.
     */
    private void updateData() {
        if (Utils.checkInternetConnection(this)) {
            handlerGTUpdate = new SyncHandlerGTUpdate(this, this);
            handlerGTUpdate.setWFGT(wfgt);

            handlerGTUpdate.start();

            loading();
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler syncHandler) {

    }

    @Override
    public void syncDone(boolean success, SyncHandler syncHandler) {
        if (success) {
            if (syncHandler == handlerDeleteGTEstimate){
                // A null or empty error message counts as success; any other text is shown to the
                // user and the screen stays open.
                if ((handlerDeleteGTEstimate.getErrorMessage() == null) || (handlerDeleteGTEstimate.getErrorMessage().equalsIgnoreCase(""))) {
                    Bundle b = new Bundle();
                    b.putString("accion", "CLEAR");

                    Intent res = new Intent();
                    res.putExtra("wfgt", wfgt);
                    res.putExtra("pos", pos);
                    // The deleted kit is reported with damage_id 0, while an update returns the
                    // damage_id this screen received.
                    res.putExtra("damage_id", 0);
                    res.putExtras(b);

                    setResult(Activity.RESULT_OK, res);

                    // The focus listener is removed first, otherwise requesting focus on the
                    // accept button would click it and run CheckValidity again.
                    btnaceptar.setOnFocusChangeListener(null);
                    btnaceptar.requestFocus();
                    Utils.forceHideKeyboard(GTEstimateV2.this);
                    hideLoading();
                    finish();
                }else{
                    Utils.showMessage(handlerDeleteGTEstimate.getErrorMessage(), getString(R.string.title_ok), GTEstimateV2.this);
                }
            } else if(syncHandler == handlerGTUpdate){
                Bundle b = new Bundle();
                b.putString("accion", "datos");

                Intent i = new Intent();
                i.putExtra("wfgt", wfgt);
                i.putExtra("pos", pos);
                i.putExtra("damage_id", damage_id);
                i.putExtras(b);

                setResult(Activity.RESULT_OK, i);

                btnaceptar.requestFocus();
                Utils.forceHideKeyboard(GTEstimateV2.this);
                hideLoading();
                finish();
            } else if (syncHandler == handlerAction) {
                // The id is cast to int before being widened back into the long field.
                action_id = (int)handlerAction.id;

                hideLoading();
                getCupiesList();
            }
        }
        else{
            if (syncHandler.getCancelled()){
                //Do nothing
            }
            // A failed action request enables the add row again so the user can retry.
            if (syncHandler == handlerAction)
                llAddCupi.setEnabled(true);
        }

        // Update and action handler references are dropped after they report. The progress dialog
        // is hidden on every outcome.
        if (syncHandler == handlerGTUpdate)
            handlerGTUpdate = null;
        else if (syncHandler == handlerAction)
            handlerAction = null;

        hideLoading();
    }

    @Override
    public void onBackPressed() { }

    /**
     * Shows a progress dialog and keeps the returned reference for the next call.
     */
    private void loading(){
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };

        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
    }

    /**
     * Both tab backgrounds must be LayerDrawables holding sub_top_button_border and sub_top_button
     * layers. The borders always take the brand colour; the selected tab gets a brand fill and the
     * theme text colour, and the other gets a white fill and black text.
     */
    private void toggleButton(int type) {
        LayerDrawable shapeDrawable = (LayerDrawable) tabLabours.getBackground();
        GradientDrawable borderDrawable = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.sub_top_button_border);
        borderDrawable.setColor(Theme.getBrandColor());

        shapeDrawable = (LayerDrawable) tabSpareparts.getBackground();
        borderDrawable = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.sub_top_button_border);
        borderDrawable.setColor(Theme.getBrandColor());

        if (type == 0) {
            LayerDrawable shapeDrawable1 = (LayerDrawable) tabLabours.getBackground();
            GradientDrawable solidDrawable = (GradientDrawable) shapeDrawable1.findDrawableByLayerId(R.id.sub_top_button);
            solidDrawable.setColor(Theme.getBrandColor());
            tabLabours.setTextColor(Theme.getTextColor());

            LayerDrawable shapeDrawable2 = (LayerDrawable) tabSpareparts.getBackground();
            GradientDrawable solidDrawable2 = (GradientDrawable) shapeDrawable2.findDrawableByLayerId(R.id.sub_top_button);
            solidDrawable2.setColor(ContextCompat.getColor(this, R.color.white));
            tabSpareparts.setTextColor(getResources().getColor(R.color.black));
        } else {
            LayerDrawable shapeDrawable1 = (LayerDrawable) tabLabours.getBackground();
            GradientDrawable solidDrawable = (GradientDrawable) shapeDrawable1.findDrawableByLayerId(R.id.sub_top_button);
            solidDrawable.setColor(ContextCompat.getColor(this, R.color.white));
            tabLabours.setTextColor(getResources().getColor(R.color.black));

            LayerDrawable shapeDrawable2 = (LayerDrawable) tabSpareparts.getBackground();
            GradientDrawable solidDrawable2 = (GradientDrawable) shapeDrawable2.findDrawableByLayerId(R.id.sub_top_button);
            solidDrawable2.setColor(Theme.getBrandColor());
            tabSpareparts.setTextColor(Theme.getTextColor());
        }
    }


    /**
     * Checks run in order and stop at the first failure: a kit without an id (0), a missing
     * required labour, and an empty description. Only when all pass is the kit saved.
     */
    private void CheckValidity() {
        if ((wfgt != null) && (wfgt.getId() == 0)) {
            DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            Utils.showMessage(getString(R.string.title_gt_no_id), getString(R.string.title_ok), this, onOkClicked);
        } else if (!checkKitsHasLabours()) {
            DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            Utils.showMessage(getString(R.string.title_manual_kit_required_labour), getString(R.string.title_ok), this, onOkClicked);
        } else {
            if (checkData())
                saveData();
            else {
                DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                Utils.showMessage(getString(R.string.title_gt_required_description), getString(R.string.title_ok), this, onOkClicked);
            }
        }
    }

    /**
     * Creates an action for the damage, using its name as description, source 6 and the passed
     * type or the default from AveriaTipo; syncDone then continues to the part picker.
     */
    private void addAction() {
        handlerAction = new SyncHandlerAction(this, this);
        handlerAction.ref_id = damage_id;
        handlerAction.description = damage_action_name;
        handlerAction.source = 6;

        if (tipo == -1)
            tipo = AveriaTipo.getDefaultActionType(this);

        handlerAction.type = tipo;
        handlerAction.start();
    }

    /**
     * Deletion is disabled when the kit has no id (0 or less), or when it has no amount and an
     * empty description. For example, a saved kit with amount 0 but a description stays deletable.
     */
    private void validate_color_btnDelete_kit(boolean new_color) {
        if (((!new_color && (etDescripcion.getText().toString().compareTo("") == 0)) || (wfgt.getId() <= 0))) {
            GradientDrawable drawable = (GradientDrawable) btnDelete_kit.getBackground();
            drawable.setStroke(4, Theme.getDisabledColor());
            btnDelete_kit.setEnabled(false);
        } else {
            GradientDrawable drawable = (GradientDrawable) btnDelete_kit.getBackground();
            drawable.setStroke(4, Theme.getSecondaryColor());
            btnDelete_kit.setEnabled(true);
        }
    }

    /**
     * Only marks the kit as changed; nothing is saved until CheckValidity passes.
     */
    public void setHasChanges() {
        this.bHasChanged = true;
    }
}
