/*
 * Shows one DAT Ibérica estimate, received as a WFDATIberica in the launching intent, with a
 * description, labour and spare-part prices, a total, and two read-only tabs that list its labours
 * and spare parts. onCreate reads the extras, binds the views from that record, then registers it
 * through SyncHandlerDATAdd. syncDone receives each handler's outcome and either refreshes the
 * screen, opens DATIbericaDvns, or returns a result. Parts are edited in DATIbericaDvns and come
 * back through onActivityResult, which replaces or extends wfdat and rebuilds the lists. Accepting
 * validates the fields and sends SyncHandlerDATUpdate, whose success finishes the activity with
 * RESULT_OK.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerDATAdd;
import ifs.ra.sync.SyncHandlerDATUpdate;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.ExpandableTextView;

import java.util.ArrayList;

/**
 * Acts as its own SyncHandlerDelegate, so all three sync handlers report to syncDone, which tells
 * them apart by comparing the reference with the stored handler fields.
 */
public class DATIberica extends BaseActivity implements SyncHandlerDelegate {
    private EditText etDescripcion;
    private EditText etPvpOp;
    private EditText etPvpRef;
    private TextView tvPvpTotal;

    /**
     * Each handler field holds the running request of its kind and is set back to null in syncDone
     * once that request reports, whether it succeeded or not.
     */
    private SyncHandlerAction handlerAction;
    private SyncHandlerDATAdd handlerDATAdd;
    private SyncHandlerDATUpdate handlerDATUpdate;
    private BroadcastReceiver mMessageReceiver;

    /**
     * Every view tagged "horizontal_line" under clmain, collected once in getViews so that
     * setBrandColor can recolour them on each resume.
     */
    private ArrayList<View> hlviews;

    private LinearLayout llSpareParts;
    private LinearLayout llLabours;
    private LinearLayout llLaboursContainer;
    private LinearLayout llSparePartsContainer;
    private LinearLayout llLaboursHeader;
    private LinearLayout llPartsHeader;
    private Button tabLabours;
    private Button tabSpareparts;
    private View hlLabours;
    private View hlSpareParts;
    private View hltabs;
    private LinearLayout llAddCupi;

    private Dialog progressDialog;

    /**
     * The estimate being edited. It is replaced wholesale by the copy returned from DATIbericaDvns
     * or from the add request, so no other reference to the old object stays in use.
     */
    private WFDATIberica wfdat;

    private ImageView btnlogo;
    private ImageView btnaceptar;
    private ImageView btnCloseDialog;

    private TextView tvDialogTitle;

    /**
     * Position of this record in the caller's list. It is only passed through to DATIbericaDvns
     * and back in the result intents.
     */
    private int pos = 0;
    /**
     * Set by setHasChanges whenever a field loses focus after editing or a part is added.
     * checkChanges reads it to decide whether to ask before leaving.
     */
    private boolean bHasChanged = false;
    /**
     * Read from the extras. When true, the description and price fields are disabled and the
     * add-parts row is hidden.
     */
    private Boolean finalizada = false;
    /**
     * Zero means no action exists yet for the damage, so the add-parts row first creates one
     * through addAction. syncDone then stores the new id here.
     */
    private long action_id = 0;
    private long ref_id = 0;
    private int source = 0;
    private long vehicle_id = 0;

    private ImageView ivAddCupi;

    private boolean bClose = false;

    private RelativeLayout hl0;

    private long branch_id = 0;
    /**
     * Defaults to a wide ratio, so the wide layouts are used unless onCreate measures otherwise.
     */
    private float aspectRatio = 2.f;
    private float screenWidth = 0;

    private long subdivision_id = 0;

    /**
     * -1 means no type was passed; addAction then replaces it with the default action type before
     * sending.
     */
    private int tipo = -1;

    /**
     * When false, loadParts only draws the lists and keeps the prices stored in wfdat. When true,
     * it also overwrites the price fields with sums computed from the parts.
     */
    private boolean brecalculateTotals = false;

    // pestaña seleccionada: 0 = mano de obra, 1 = recambios
    private int custom_type = 0;

    /**
     * Zero (also the value when the extra is absent) disables the create-action branch of the
     * add-parts click.
     */
    private Integer damage_id = 0;
    private String damage_action_name = "";

    /******************************************** On Events ************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set before the window is shown so that a touch outside cannot dismiss the screen
        // without going through validation.
        setFinishOnTouchOutside(false);

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        aspectRatio = Utils.getScreenAspectRatio(this);
        screenWidth = Utils.getScreenWidth(this);
        // A 4:3 screen (ratio 1.33) gets the _43 layout and a 16:9 screen (1.78) gets the default
        // one. addPart applies the same 1.5 threshold to its rows.
        if (aspectRatio <= 1.5){
            setContentView(R.layout.gt_estimate_v2_43);
        }
        else{
            setContentView(R.layout.gt_estimate_v2);
        }
        Globals.init(this);

        // Must run before getViews, which reads finalizada, subdivision_id and wfdat to set up the
        // fields.
        getBundle();//damage_id

        getViews();

        // Runs after the views exist, because its success path in syncDone calls loadData, which
        // writes into them.
        addWFDAT();

        tvDialogTitle.setText("DAT Ibérica");

    }

    /********************************************** OnResume **********************************/

    @Override
    protected void onResume() {
        super.onResume();
        // The add-parts click disables this row to block double taps. Re-enabling it here makes it
        // usable again after returning from DATIbericaDvns.
        llAddCupi.setEnabled(true);
        // A new receiver is created on every resume and registered below; onPause unregisters the
        // same instance, so the register and unregister calls stay paired.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                String workfile_id = intent.getStringExtra("workfile_id");

                // Ignores broadcasts meant for a different workfile. The stored id is turned into
                // a string with + "" so it can be compared with the extra.
                if (workfile_id.equalsIgnoreCase(Globals.getvExtensionWorkfileId(DATIberica.this) + "") == false)
                    return;

                // A close that this tablet started itself sets the flag. The flag is cleared and
                // that one broadcast is ignored, so the next close from elsewhere is shown again.
                if (Globals.getvExtensionClosedFromTablet(DATIberica.this) == 1) {
                    Globals.setvExtensionClosedFromTablet(DATIberica.this, (short) 0);
                    return;
                }

                // messagebox confirmación
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // After the user acknowledges the message, the app leaves this screen for
                        // ExScheduler instead of returning a result to the caller.
                        Intent intent = new Intent(DATIberica.this, ExScheduler.class);
                        startActivity(intent);
                        finish();
                    }
                };
                Utils.showMessage(message, getString(R.string.ok), DATIberica.this, listener);
            }
        };
        // register the receiver with the appropriate intent filter
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
        // Colours are reapplied on every resume, so a theme change made while the screen was in
        // the background takes effect on return.
        setBrandColor();
    }

    @Override
    protected void onPause() {
        hideLoading();
        super.onPause();

        unregisterReceiver(mMessageReceiver);
    }
    /**
     * Left empty on purpose, so the back key does nothing. The screen is left through the close or
     * accept buttons, which run the validation.
     */
    @Override
    public void onBackPressed() {
    }
    /*********************************************** Init Controls *******************************/

    private void getViews() {
        btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
        tvDialogTitle=(TextView) findViewById(R.id.tvDialogTitle);
        // With focus in touch mode, the first tap only focuses the button. The focus listener
        // below turns gaining focus into a click, so one tap still runs CheckValidity.
        btnaceptar.setFocusableInTouchMode(true);

        llLabours = (LinearLayout) findViewById(R.id.llLabours);
        llSpareParts = (LinearLayout) findViewById(R.id.llSpareParts);
        llSparePartsContainer = (LinearLayout) findViewById(R.id.llSparePartsContainer);
        llLaboursContainer = (LinearLayout) findViewById(R.id.llLaboursContainer);
        hlLabours = findViewById(R.id.hlLabours);
        hlSpareParts = findViewById(R.id.hlSpareParts);
        llLaboursHeader = (LinearLayout) findViewById(R.id.llLaboursHeader);
        llPartsHeader = (LinearLayout) findViewById(R.id.llPartsHeader);
        ivAddCupi = (ImageView) findViewById(R.id.ivAddCupi);

        llSparePartsContainer.setVisibility(View.GONE);
        llLaboursContainer.setVisibility(View.GONE);
        hlLabours.setVisibility(View.GONE);
        hlSpareParts.setVisibility(View.GONE);
        llLaboursHeader.setVisibility(View.GONE);
        llPartsHeader.setVisibility(View.GONE);

        TextView labelPrice = (TextView) findViewById(R.id.tvLabelPrice);
        // Chooses the tax label for the price heading: subdivisions 18 and 19 get the IPSI text, 5
        // gets IGIC, and Andorra gets IGI. Any other place keeps the label from the layout.
        if (subdivision_id == 18 || subdivision_id == 19){
            labelPrice.setText(getString(R.string.title_import_IPSI));
        }
        else if (subdivision_id == 5){
            labelPrice.setText(getString(R.string.title_import_IGIC));
        }
        else if (Globals.getvCountry().toUpperCase().equals("AD")){
            labelPrice.setText(getString(R.string.title_import_IGI));
        }

        btnaceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { CheckValidity();}});

        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                view.performClick();
            }
        });

        // cerrar dialogo
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A record with id 0 was never registered, so there is nothing to update and the
                // screen is left with RESULT_CANCELED. A record with an id goes through the same
                // validation and save as the accept button.
                if (wfdat != null && wfdat.getId() == 0) {
                    Bundle b = new Bundle();
                    Intent i = new Intent();
                    i.putExtras(b);
                    setResult(RESULT_CANCELED, i);
                    Utils.forceHideKeyboard(DATIberica.this);
                    finish();
                }
                else{
                    CheckValidity();
                }
            }
        });

        ConstraintLayout clmain = (ConstraintLayout) findViewById(R.id.clmain);
        hlviews = Utils.getViewsByTag(clmain, "horizontal_line");
        btnlogo = (ImageView) findViewById(R.id.btnlogo);
        hl0 = (RelativeLayout) findViewById(R.id.hl0);

        //horizontal de tabs
        hltabs = findViewById(R.id.hltabs);

        llAddCupi = (LinearLayout) findViewById(R.id.llAddCupi);
        llAddCupi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled here and re-enabled in onResume, which blocks a second tap while the
                // request or the DVNS screen is pending.
                llAddCupi.setEnabled(false);
                // Without an action but with a damage, an action is created first, and syncDone
                // opens DVNS once it has an id. In every other case DVNS opens straight away.
                if (action_id == 0 && damage_id > 0)
                    addAction();
                else
                    getDVNS();
            }
        });
        
        etDescripcion = (EditText) findViewById(R.id.etDescripcion);
        etPvpOp = (EditText) findViewById(R.id.etPvpOp);
        etPvpRef = (EditText) findViewById(R.id.etPvpRef);
        tvPvpTotal = (TextView) findViewById(R.id.tvPvpTotal);
        // Read-only display; its value is always derived from the two price fields.
        tvPvpTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        etDescripcion.setEnabled(!finalizada);
        etPvpOp.setEnabled(!finalizada);
        etPvpRef.setEnabled(!finalizada);

        tabLabours = (Button) findViewById(R.id.tabLabours);
        tabLabours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTabs(0);
            }
        });

        tabSpareparts = (Button) findViewById(R.id.tabSpareparts);
        tabSpareparts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTabs(1);
            }
        });

        // permitir editar campos si la averia no esta finalizada
        if (finalizada) {
            llAddCupi.setVisibility(View.GONE);
            etDescripcion.setEnabled(false);
            etPvpOp.setEnabled(false);
            etPvpRef.setEnabled(false);
        }

        /*************** Inicialización de EditText con datos guardados ***************/
        etDescripcion.setText(String.format("%s", wfdat.getDescription()));

        // On losing focus, a change is flagged only when the text differs from the stored
        // description ignoring case. The text is copied into wfdat either way.
        etDescripcion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (!wfdat.getDescription().equalsIgnoreCase(etDescripcion.getText().toString()))
                    setHasChanges();
                wfdat.setDescription(etDescripcion.getText().toString());
            }
            }
        });

        // Fields start from the prices stored in wfdat, not from the part sums, because loadParts
        // below runs with recalculation turned off.
        etPvpOp.setText(Utils.getCurrencyFormat(wfdat.getLaboursPrice(), this));
        etPvpRef.setText(Utils.getCurrencyFormat(wfdat.getSparepartsPrice(), this));
        tvPvpTotal.setText(Utils.getCurrencyFormat(wfdat.getLaboursPrice() + wfdat.getSparepartsPrice(), this));

        Utils.setDecimalFilterOnly(etPvpOp,Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
        Utils.setDecimalFilterOnly(etPvpRef,Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);

        if (!finalizada) {
            // On losing focus, an empty field becomes a formatted zero and the text is parsed back
            // into wfdat. It is then reformatted, and the total is rebuilt from both stored
            // prices. Example: 120 and 35.5 give a total of 155.5. A change is flagged even if the
            // value is unchanged.
            etPvpOp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        setHasChanges();
                        if (etPvpOp.getText().toString().isEmpty()) {
                            etPvpOp.setText(Utils.getCurrencyFormat(Double.valueOf(0), DATIberica.this));
                        }
                        Double n = Utils.getDoubleFromCurrencyFormat(etPvpOp.getText().toString());
                        wfdat.setLaboursPrice(n);
                        etPvpOp.setText(Utils.getCurrencyFormat(n, DATIberica.this));
                        tvPvpTotal.setText(Utils.getCurrencyFormat(wfdat.getLaboursPrice() + wfdat.getSparepartsPrice(), DATIberica.this));
                    }
                }
            });
            // Same focus-loss handling as the labour price, applied to the spare-parts price and
            // setSparepartsPrice.
            etPvpRef.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        setHasChanges();
                        if (etPvpRef.getText().toString().isEmpty()) {
                            etPvpRef.setText(Utils.getCurrencyFormat(Double.valueOf(0), DATIberica.this));
                        }
                        Double n = Utils.getDoubleFromCurrencyFormat(etPvpRef.getText().toString());
                        wfdat.setSparepartsPrice(n);
                        etPvpRef.setText(Utils.getCurrencyFormat(wfdat.getSparepartsPrice(), DATIberica.this));
                        tvPvpTotal.setText(Utils.getCurrencyFormat(wfdat.getLaboursPrice() + wfdat.getSparepartsPrice(), DATIberica.this));
                    }
                }
            });
        }
        
        etPvpOp.setText(Utils.getCurrencyFormat(wfdat.getLaboursPrice(), this));
        etPvpRef.setText(Utils.getCurrencyFormat(wfdat.getSparepartsPrice(), this));
        tvPvpTotal.setText(Utils.getCurrencyFormat(wfdat.getLaboursPrice() + wfdat.getSparepartsPrice(), this));

        // Draws the part lists without letting the sums overwrite the saved prices. Recalculation
        // is then turned on, so later reloads after returned parts update the prices.
        brecalculateTotals = false;
        loadParts();
        brecalculateTotals = true;

        // Opens on the labours tab.
        loadTabs(0);
    }

    /**
     * Passes the current wfdat. The edited copy comes back under request code CODE_DAT.
     */
    private void getDVNS() {
        // The whole wfdat goes in the intent. DVNS edits its own copy, and onActivityResult adopts
        // the copy that comes back under CODE_DAT. "Averias" carries the same value as "pos".
        Intent i = new Intent(DATIberica.this, DATIbericaDvns.class);
        i.putExtra("pos", pos);
        i.putExtra("finalizada", finalizada);
        i.putExtra("vehicle_id", vehicle_id);
        i.putExtra("ref_id", ref_id);
        i.putExtra("action_id", action_id);
        i.putExtra("Averias", pos);
        i.putExtra("source", source);
        i.putExtra("fromAverias", true);
        i.putExtra("wfdat", wfdat);
        startActivityForResult(i, Globals.CODE_DAT);
    }

    private void loadTabs(int i) {
        // Stores the selected tab and shows exactly one of the two lists; 0 selects labours and
        // any other value selects spare parts.
        custom_type = i;
        toggleButton(i);
        llLabours.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        llSpareParts.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        Utils.forceHideKeyboard(DATIberica.this);
    }

    private void getBundle() {
        // pos, finalizada, wfdat and source are read without a presence check. The other values
        // keep their field defaults when their extra is missing.
        Bundle b = getIntent().getExtras();
        pos = b.getInt("pos");
        finalizada = b.getBoolean("finalizada");

        if (getIntent().hasExtra("action_id"))
            action_id = b.getLong("action_id");

        if (getIntent().hasExtra("ref_id"))
            ref_id = b.getLong("ref_id");

        if (getIntent().hasExtra("vehicle_id"))
            vehicle_id = b.getLong("vehicle_id");

        wfdat = (WFDATIberica) b.getParcelable("wfdat");

        source = b.getInt("source");

        if (getIntent().hasExtra("damage_id"))
            damage_id = b.getInt("damage_id");

        if (getIntent().hasExtra("damage_action_name"))
            damage_action_name = b.getString("damage_action_name");

        if (getIntent().hasExtra("subdivision_id"))
            subdivision_id = b.getLong("subdivision_id");

        if (getIntent().hasExtra("branch_id"))
            branch_id = b.getLong("branch_id");

        if (getIntent().hasExtra("tipo"))
            tipo = b.getInt("tipo");
    }

    /*************************************** BrandColor ********************************/

    private void setBrandColor() {
        // Both action icons take the secondary colour. The title bar, close button and top line
        // take the brand colour with the theme text colour, and the tab underline takes the brand
        // colour.
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(this, ivAddCupi, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        hl0.setBackgroundColor(Theme.getBrandColor());
        for (View v : hlviews)
            v.setBackgroundColor(Theme.getSecondaryColor());
        hltabs.setBackgroundColor(Theme.getBrandColor());
    }

    /*********************************** Checks *******************************/

    private void checkChanges() {
        // With unsaved edits, the user is asked before leaving: yes returns the edited wfdat
        // through close, and no only dismisses the prompt. Without edits, it closes at once.
        if (bHasChanged) {
            // messagebox confirmación
            OnClickListener button1Listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    close();
                }
            };

            OnClickListener button2Listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            Utils.showTwoButtonsMessage(DATIberica.this,
                    getString(R.string.title_salir_sin_guardar),
                    getString(R.string.si),
                    button1Listener,
                    getString(R.string.no),
                    button2Listener,
                    false);
        } else {
            close();
        }
    }

    private boolean checkData() {

        // Copies the screen into wfdat before testing, so wfdat holds the typed values even when
        // the check fails.
        wfdat.setDescription(etDescripcion.getText().toString());
        Double n = Utils.getDoubleFromCurrencyFormat(etPvpOp.getText().toString());
        wfdat.setLaboursPrice(n);
        n = Utils.getDoubleFromCurrencyFormat(etPvpRef.getText().toString());
        wfdat.setSparepartsPrice(n);

        // Only an exactly empty description fails; text made of spaces passes.
        if(wfdat.getDescription().compareTo("") == 0)
            return false;
        else
            return true;
    }

    private boolean checkKitsHasLabours() {
        boolean dat = false;
        // For branches that CheckDealerType classes as IsVGF, at least one labour is required.
        // Every other branch always passes.
        if (CheckDealerType.Companion.IsVGF(this, branch_id)) {
            if (wfdat.getLabours().size() != 0)
                dat = true;
        }
        else {
            dat = true;
        }
        return dat;
    }

    /*********************************** On Finish *********************/

    private void close() {
        // Returns RESULT_OK with the edited wfdat and pos without sending anything to the server.
        // The caller receives the local edits only.
        Bundle b = new Bundle();
        b.putString("accion", "datos");
        Intent i = new Intent();
        i.putExtra("wfdat", wfdat);
        i.putExtra("pos", pos);
        i.putExtras(b);
        setResult(RESULT_OK, i);
        Utils.forceHideKeyboard(DATIberica.this);
        finish();
    }

    /**
     * Copies the three fields into wfdat and starts the update. The screen stays open until
     * syncDone reports success for that update.
     */
    private void saveData() {
        bClose = true;
        wfdat.setDescription(etDescripcion.getText().toString());
        Double n = Utils.getDoubleFromCurrencyFormat(etPvpOp.getText().toString());
        wfdat.setLaboursPrice(n);
        n = Utils.getDoubleFromCurrencyFormat(etPvpRef.getText().toString());
        wfdat.setSparepartsPrice(n);
        updateData();
    }

    /******************************** ADD ********************************************************/

    private void loadParts(){

        // Begin cleaning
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
        // End cleaning

        // Begin Spareparts
        if (wfdat.getSpareparts().size() > 0) {
            llSparePartsContainer.setVisibility(View.VISIBLE);
            hlSpareParts.setVisibility(View.VISIBLE);
            llPartsHeader.setVisibility(View.VISIBLE);
        }

        if(wfdat.getLabours().size() > 0) {
            llLaboursContainer.setVisibility(View.VISIBLE);
            hlLabours.setVisibility(View.VISIBLE);
            llLaboursHeader.setVisibility(View.VISIBLE);
        }

        // Rows are placed by each part's type inside addPart, not by which list they came from.
        for (int i = 0; i < wfdat.getSpareparts().size(); i ++) {
            PartBase part = wfdat.getSpareparts().get(i);
            addPart(part, i);
        }

        for (int i = 0; i < wfdat.getLabours().size(); i ++) {
            PartBase part = wfdat.getLabours().get(i);
            addPart(part, i);
        }

        if (brecalculateTotals)
            recalculateTotals();
    }

    /**
     * Builds one read-only row for a part and appends it to the labour container when its type is
     * 2, or to the spare-parts container otherwise. newPos is not used for placement.
     */
    private void addPart(final PartBase part, final int newPos) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (aspectRatio <= 1.5){
            view = inflater.inflate(R.layout.listitem_gt_estimate_part_43, null);
        }
        else{
            view = inflater.inflate(R.layout.listitem_gt_estimate_part, null);
        }

        TextView tvCode = (TextView) view.findViewById(R.id.tvCode);
        ExpandableTextView tvDescription = (ExpandableTextView) view.findViewById(R.id.tvDescription);

        EditText etUnits = (EditText) view.findViewById(R.id.etUnits);

        TextView etPrice = (TextView) view.findViewById(R.id.etPrice);
        TextView tvTotal = (TextView) view.findViewById(R.id.tvTotal);

        ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);

        tvCode.setText(String.format("%s", part.getCode()));
        tvDescription.setText(String.format("%s", part.getDescription()));
        tvDescription.setCollapsed(true);

        // tipo 2 = mano de obra
        if (part.getType() == 2)
            etUnits.setText(Utils.getDoubleFormat3Decimals(part.getUnits()).toString());
        else
            etUnits.setText(Utils.getDoubleFormat2Decimals(part.getUnits()).toString());
        // unidades
        etUnits.setEnabled(false);
        etUnits.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        etPrice.setText(Utils.getCurrencyFormat(part.getPrice(), this));
        etPrice.setEnabled(false);
        etPrice.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        // precio
        tvTotal.setTag(part.getId());
        // Tagged with the part id so the row can be found later. Example: 2.5 units at 40 gives
        // 100.
        tvTotal.setText(Utils.getCurrencyFormat(part.getPrice() * part.getUnits(), this));
        tvTotal.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        // units text setup
        if (part.getType() == 2)
            Utils.setDecimalFilterOnly(etUnits, 2, 3);
        else
            Utils.setDecimalFilterOnly(etUnits, 2, 2);

        View lastHorizontalLine = view.findViewById(R.id.hlfooter);
        lastHorizontalLine.setBackgroundColor(Theme.getSecondaryColor());

        // Delete
        ivDelete.setVisibility(View.INVISIBLE);
        ivDelete.setEnabled(false);
        if (part.getType() == 2)
            llLaboursContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        else
            llSparePartsContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void recalculateTotals() {
        // Sums units times price per list. Example: one labour of 1.5 × 30 and one part of 2 × 10
        // give 45 and 20, with 65 in total. Only the text fields are written; wfdat takes the
        // values when checkData or saveData parses them.
        Double labour_total = Double.valueOf(0);
        Double sparepart_total = Double.valueOf(0);

        for (int i = 0; i < wfdat.getSpareparts().size(); i ++) {
            PartBase part = wfdat.getSpareparts().get(i);
            sparepart_total += part.getUnits() * part.getPrice();
        }

        for (int i = 0; i < wfdat.getLabours().size(); i ++) {
            PartBase part = wfdat.getLabours().get(i);
            labour_total += part.getUnits() * part.getPrice();
        }

        etPvpOp.setText(Utils.getCurrencyFormat(labour_total, this));
        etPvpRef.setText(Utils.getCurrencyFormat(sparepart_total, this));
        tvPvpTotal.setText(Utils.getCurrencyFormat(labour_total + sparepart_total, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // DVNS returns the whole edited record, which replaces wfdat. Recalculation is on by
            // then, so the price fields follow the part sums.
            if (requestCode == Globals.CODE_DAT) {
                if (data != null && data.getExtras() != null){
                    wfdat = (WFDATIberica) data.getExtras().getParcelable("wfdat");
                    loadParts();
                }
            } else if (requestCode == Globals.CODE_LABOURS) {
                if (data != null && data.getExtras() != null){
                    PartBase part = data.getExtras().getParcelable("part");

                    boolean exists = false;
                    int pos_part = 0;
                    // A part matches only on both id and importer id. If the list holds several
                    // matches, the last one is used.
                    for (int i = 0; i < wfdat.getLabours().size(); i ++) {
                        if (wfdat.getLabours().get(i).getId() == part.getId() && wfdat.getLabours().get(i).getImporterId() == part.getImporterId()) {
                            exists = true;
                            pos_part = i;
                        }
                    }

                    // A new labour is appended with 1 unit. An existing one has its stored units
                    // raised by one, e.g. 2.0 becomes 3.0, and the returned copy is only updated
                    // alongside it.
                    if (exists == false) {
                        part.setUnits(1.0);
                        wfdat.getLabours().add(part);
                        setHasChanges();
                        loadParts();
                    } else {
                        double unitsIdx = wfdat.getLabours().get(pos_part).getUnits();
                        part.setUnits(unitsIdx + 1.0);
                        wfdat.getLabours().get(pos_part).setUnits(unitsIdx + 1.0);
                        setHasChanges();
                        loadParts();
                    }
                }
            } else if (requestCode == Globals.CODE_SPAREPARTS) {
                if (data != null && data.getExtras() != null){
                    PartBase part = data.getExtras().getParcelable("part");

                    boolean exists = false;
                    int pos_part = 0;
                    for (int i = 0; i < wfdat.getSpareparts().size(); i ++) {


                        if (wfdat.getSpareparts().get(i).getId() == part.getId() && wfdat.getSpareparts().get(i).getImporterId() == part.getImporterId()) {
                            exists = true;
                            pos_part = i;
                        }
                    }

                    // Same merge rule as labours, applied to the spare-parts list.
                    if (exists == false) {
                        part.setUnits(1.0);
                        wfdat.getSpareparts().add(part);
                        setHasChanges();
                        loadParts();
                    } else {
                        double unitsIdx = wfdat.getSpareparts().get(pos_part).getUnits();
                        part.setUnits(unitsIdx + 1.0);
                        wfdat.getSpareparts().get(pos_part).setUnits(unitsIdx + 1.0);
                        setHasChanges();
                        loadParts();
                    }
                }
            }
        }
    }

    /********************************** handler ********************************/

    private void addWFDAT() {
        // Without a connection, no request is sent and no loading dialog appears, so the screen
        // works with the record exactly as it was passed in.
        if (Utils.checkInternetConnection(this)) {

            handlerDATAdd = new SyncHandlerDATAdd(this, this);
            // The handler gets the current wfdat; on success, syncDone adopts handlerDATAdd.wfdat
            // as the record when it is not null.
            handlerDATAdd.wfdat = this.wfdat;
            handlerDATAdd.vehicle_id = this.vehicle_id;
            handlerDATAdd.action_id = this.action_id;
            handlerDATAdd.start();
            loading();
        }
    }

    private void updateData()
    {
        // Without a connection, nothing is sent and the screen stays open with the edits still in
        // place.
        if (Utils.checkInternetConnection(this)) {

            handlerDATUpdate = new SyncHandlerDATUpdate(this, this);
            handlerDATUpdate.wfdat = wfdat;
            handlerDATUpdate.start();
            loading();
        }
    }

    /********************************** Sync ********************************/

    @Override
    public void catchHandlerMessage(SyncHandler handler) {

    }

    @Override
    @SuppressWarnings("deprecation")
    public void syncDone(boolean bSuccess, SyncHandler handler) {
        if (bSuccess) {
            // A successful update returns wfdat, pos and damage_id to the caller and finishes the
            // activity.
            if (handler == handlerDATUpdate) {

                Bundle b = new Bundle();
                b.putString("accion", "datos");
                Intent i = new Intent();
                i.putExtra("wfdat",wfdat);
                i.putExtra("pos",pos);
                i.putExtra("damage_id",damage_id);
                i.putExtras(b);
                setResult(RESULT_OK, i);
                btnaceptar.requestFocus();
                Utils.forceHideKeyboard(DATIberica.this);
                hideLoading();
                finish();
            }

            if (handler == this.handlerDATAdd) {
                if (handlerDATAdd.wfdat != null) {
                    // The returned record, with its server id, replaces the local one. loadData
                    // then shows its stored prices without recalculating them.
                    this.wfdat = handlerDATAdd.wfdat;
                }
                loadData();
                hideLoading();
            } else if (handler == this.handlerAction) {
                // The new action id is stored so later add-parts taps go straight to DVNS. The
                // cast to int truncates anything beyond the int range before it is widened back to
                // long.
                action_id = (int) handlerAction.id;

                hideLoading();

                getDVNS();
            }
        }
        else {
            handler.getCancelled();
        }
        // Only the handler that reported is cleared, so a later request of the same kind starts
        // with a fresh handler.
        if (handler == handlerDATUpdate) handlerDATUpdate = null;
        else if (handler == handlerDATAdd) handlerDATAdd = null;
        else if (handler == handlerAction) handlerAction = null;
        hideLoading();
    }

    private void loading(){
        OnCancelListener cancelListener = new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            };
        };

        // The dialog returned by Utils is kept so that hideLoading can dismiss it.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
    }

    @Override
    public void hideLoading(){
        // Skipped once the activity is finishing. Otherwise the dialog is dismissed and the field
        // cleared, so repeated calls, as syncDone makes, do nothing.
        if (Utils.checkActivityIsFinishing(this))
            return;

        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void toggleButton(int type) {
        // Both tab borders are first set to the brand colour. Then the selected tab gets a
        // brand-coloured fill with theme text, and the other a white fill with black text.
        LayerDrawable nameDrawable = (LayerDrawable) tabLabours.getBackground();
        GradientDrawable shape1 = (GradientDrawable) nameDrawable.findDrawableByLayerId(R.id.sub_top_button_border);
        shape1.setColor(Theme.getBrandColor());
        nameDrawable = (LayerDrawable) tabSpareparts.getBackground();
        shape1 = (GradientDrawable) nameDrawable.findDrawableByLayerId(R.id.sub_top_button_border);
        shape1.setColor(Theme.getBrandColor());

        if (type == 0) {
            nameDrawable = (LayerDrawable) tabLabours.getBackground();
            shape1 = (GradientDrawable) nameDrawable.findDrawableByLayerId(R.id.sub_top_button);
            shape1.setColor(Theme.getBrandColor());
            tabLabours.setTextColor(Theme.getTextColor());
            nameDrawable = (LayerDrawable) tabSpareparts.getBackground();
            shape1 = (GradientDrawable) nameDrawable.findDrawableByLayerId(R.id.sub_top_button);
            shape1.setColor(ContextCompat.getColor(this, R.color.white));
            tabSpareparts.setTextColor(getResources().getColor(R.color.black));
        }
        else {
            nameDrawable = (LayerDrawable) tabLabours.getBackground();
            shape1 = (GradientDrawable) nameDrawable.findDrawableByLayerId(R.id.sub_top_button);
            shape1.setColor(ContextCompat.getColor(this, R.color.white));
            tabLabours.setTextColor(getResources().getColor(R.color.black));
            nameDrawable = (LayerDrawable) tabSpareparts.getBackground();
            shape1 = (GradientDrawable) nameDrawable.findDrawableByLayerId(R.id.sub_top_button);
            shape1.setColor(Theme.getBrandColor());
            tabSpareparts.setTextColor(Theme.getTextColor());
        }
    }

    /********************************** Comprobaciones ********************************/

    private void CheckValidity(){
        // The checks run in order: the record must have a server id, the branch's labour rule must
        // hold, and the description must be filled. Only the first failure shows a message.
        // checkData also copies the fields into wfdat before saveData does so again.
        if (wfdat != null && wfdat.getId() == 0){
            // messagebox advertencia
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showMessage(getString(R.string.title_gt_no_id), getString(R.string.title_ok), this, listener);
        }
        else if (!checkKitsHasLabours()) {
            // messagebox advertencia
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showMessage(getString(R.string.title_manual_kit_required_labour), getString(R.string.title_ok), this, listener);
        } else if (checkData()) {
            saveData();
        } else {
            // messagebox advertencia
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showMessage(getString(R.string.title_gt_required_description), getString(R.string.title_ok), this, listener);
        }
    }

    private void addAction() {
        // The action is linked to the damage and named after it. Source is fixed at 6 for actions
        // created here.
        handlerAction = new SyncHandlerAction(this, this);
        handlerAction.ref_id = damage_id;
        handlerAction.description = damage_action_name;
        handlerAction.source = 6;

        if (tipo == -1) {
            // Falls back to the app's default action type when no tipo extra was given. The
            // resolved value is kept, so later calls reuse it.
            tipo = AveriaTipo.getDefaultActionType(this);
        }

        handlerAction.type = tipo;
        handlerAction.start();
    }

    private void loadData(){
        // Refreshes the fields from the record returned by the add request. Parts are drawn
        // without recalculation, so the server's stored prices stay visible.
        etDescripcion.setText(String.format("%s", wfdat.getDescription()));

        etPvpOp.setText(Utils.getCurrencyFormat(wfdat.getLaboursPrice(), this));
        etPvpRef.setText(Utils.getCurrencyFormat(wfdat.getSparepartsPrice(), this));
        tvPvpTotal.setText(Utils.getCurrencyFormat(wfdat.getLaboursPrice() + wfdat.getSparepartsPrice(), this));

        brecalculateTotals = false;
        loadParts();
        brecalculateTotals = true;
    }

    /**
     * Public so code outside this class can also flag unsaved edits for checkChanges.
     */
    public void setHasChanges() {
        bHasChanged = true;
    }
}
