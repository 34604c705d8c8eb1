/*
 * Shows the kits for one reception, workfile, damage or action in a list fetched a page at a time,
 * lets the user set units per kit, sends each change to the server and returns a result bundle to
 * the caller. pagination builds a SyncHandlerGetKitsTipo request from the filter text, the
 * category spinner and the intent extras, and syncDone rebuilds datos, which backs the
 * AdaptadorKits list. Row buttons change units and go through updateData, which sends a
 * SyncHandlerUpdateKitTipo, opens ActionSelection first, or marks the row modified so that
 * sendPendingKits sends it later. Flags such as bSearching, bUpdating, bClose and the bShown*
 * guards order these asynchronous steps, and close builds the returned result.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

import com.tomergoldst.tooltips.ToolTipsManager;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.CategoriaKitAdapter;
import ifs.ra.adapters.VatTypeAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.CategoriaKit;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetKitsTipo;
import ifs.ra.sync.SyncHandlerUpdateKitTipo;
import ifs.ra.views.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class KitsTipo extends ListViewPaginationActivity implements View.OnClickListener, SyncHandlerDelegate, ClearableEditText.ClearableEditTextListener {

    private SyncHandlerGetKitsTipo handlerGetKitsTipo;
    private SyncHandlerUpdateKitTipo handlerUpdateKitTipo;
    private SyncHandlerAction handlerAction;
    private BroadcastReceiver mMessageReceiver;

    private ClearableEditText etfiltro;
    private ImageButton btnbuscar;
    private ImageView btnaceptar;
    private ImageButton btnEnd;
    private ListView lvlistakits;
    private AdaptadorKits adaptador;
    private Dialog progressDialog;
    private ImageView btnlogo;
    private ImageView btnCloseDialog;
    private TextView tvDialogTitle;
    private RelativeLayout clDialogTitlebar;

    /**
     * Reception id as received in the extras; it is sent as the fetch and update id and parsed
     * with Long.parseLong when it becomes an action ref_id.
     */
    private String ID_RA_RECEPCION = "0";
    private int iTipo = 0;
    private int iAverias = 0;
    private Boolean finalizada = false;

    /**
     * Rows of the page shown now, and also the backing list of AdaptadorKits, so every change here
     * shows after notifyDataSetChanged; syncDone clears and refills it on each fetch.
     */
    private final ArrayList<KitTipo> datos = new ArrayList<>();

    // Si han accedido desde averias
    private final ArrayList<KitTipo> kitsAveria = new ArrayList<>();

    /**
     * Count of selected kits reported by the server for the whole list, passed to checkPagination;
     * total_selected_page counts only the rows of the current page that have units.
     */
    private int total_selected = 0;
    private int total_selected_page = 0;
    private int total_kits = 0;
    private Boolean fromAverias = false;
    private Spinner spCategoria;
    private CategoriaKitAdapter categoriaKitAdapter;
    /**
     * True until the first fetch has been built, so that categories are requested once; syncDone
     * rebuilds the spinner only when that reply carries them.
     */
    private Boolean bInitLoad = true;
    /**
     * Swallows the first onItemSelected callback the spinner fires after its adapter is set, so
     * the initial load is not fetched twice.
     */
    private Boolean bLoadingCategoriesSpinner = true;
    private long workfile_id = 0;
    private LinearLayout llBase;
    private ArrayList<View> hlviews;
    /**
     * Screen aspect ratio; 1.5 or less picks the 4:3 layouts for the activity and for each list
     * row.
     */
    private float aspectRatio = 2;
    private boolean bShownDetalls = false;
    private int fleet = 0;
    /**
     * Guards pagination so that only one fetch runs at a time; syncDone clears it when the fetch
     * reply is handled, either on success or on a failure that was not cancelled.
     */
    private boolean bSearching = false;
    private int source = 0;
    /**
     * When true, a finished update or an empty sendPendingKits call closes the activity through
     * close.
     */
    private boolean bClose = false;
    private boolean bShownKitPrice = false;
    private boolean bShownActions = false;
    private Long action_id = 0L;
    /**
     * Set by updateData before it picks a branch and cleared only when an update reply arrives in
     * syncDone.
     */
    private boolean bUpdating = false;
    private Long id_ipv_detalle=Long.valueOf(0);
    private long damage_id = 0;
    private String damage_action_name = "";
    /**
     * Row index kept for the action flow: showActions, getSuggestedActionName and the
     * ActionSelection result all read datos at this position.
     */
    private int added_kit_pos = -1;
    private Averia added_action = null;
    private ArrayList<Averia> reception_actions = new ArrayList<>();
    private long reparation = 0;
    private long subdivision_id = 0;
    private long isActionBase = 0;
    private TextView tvShowSuggested;
    private ImageView ivShowSuggested;
    private boolean showSuggested = true;
    private int hasSuggestedElements = 0;
    private ArrayList<ToolTipsManager> _tooltipManagers = new ArrayList<>();
    private long extension_id = 0L;
    private long extension_damage_id = 0;
    private boolean kitsHasChanged=false;
    /**
     * Kit sent by the latest update; syncDone compares its id and importer with the row at the
     * reply position before storing the returned wf_kit_id.
     */
    private KitTipo updatingKit = null;
    /**
     * Row that opened KitPrice, used when KitPrice returns without data.
     */
    private int kitPricePos = -1;

    private ArrayList<Vat> branchVatTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that a touch outside the activity window does not finish
        // it.
        setFinishOnTouchOutside(false);

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        aspectRatio = Utils.getScreenAspectRatio(this);

        // Ratios of 1.5 or less get the kits_tipo_43 layout, which getViews and the adapter also
        // match with shorter labels and row layouts.
        if (aspectRatio <= 1.5) {

            setContentView(R.layout.kits_tipo_43);

        } else {

            setContentView(R.layout.kits_tipo);

        }

        Globals.init(this);

        // Extras must be read before getViews, because getViews picks the price column label from
        // subdivision_id.
        getBundle();

        getViews();

        tvDialogTitle.setText(getString(R.string.titulokits));

        // Starts on page one; pagination(1) also sets page and requests offset 0.
        page = 1;

        pagination(1);

        adaptador = new AdaptadorKits(this);

        adaptador.setVatTypes(branchVatTypes);

        lvlistakits.setAdapter(adaptador);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // A new receiver is made on each resume and unregistered in onPause, so exactly one is
        // registered while the activity is in front.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                String message = intent.getStringExtra("message");

                String extension_id = intent.getStringExtra("workfile_id");

                String id = "" + Globals.getvExtensionWorkfileId(KitsTipo.this);

                // Only a message for the workfile held in Globals is handled; messages for other
                // workfiles are ignored.
                if (extension_id.equalsIgnoreCase(id)) {

                    if (Globals.getvExtensionClosedFromTablet(KitsTipo.this) == 1) { // this notification comes from the tablet

                        Globals.setvExtensionClosedFromTablet(KitsTipo.this, (short) 0);

                        return;
                    }

                    // On OK the message dialog opens ExScheduler and finishes this activity.
                    DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();

                            Intent intent = new Intent(KitsTipo.this, ExScheduler.class);

                            startActivity(intent);

                            KitsTipo.this.finish();
                        }
                    };

                    Utils.showMessage(message, getString(R.string.ok), KitsTipo.this, clicklistener);
                }
            }
        };

        // Listens for the app-local "unique_name" broadcast; RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering to it.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);


        setBrandColor();
    }

    @Override
    protected void onPause() {

        hideLoading();

        super.onPause();

        unregisterReceiver(mMessageReceiver);
    }

    private void loading() {

        // Shows the shared progress dialog with the kits message; Utils.showNewProgressDialog
        // receives the previous dialog and its return value replaces it, and syncDone dismisses it
        // when a request finishes.
        DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

                dialog.cancel();

            }
        };

        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentariokits));
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        // The search button restarts from page one with the current filter text and category.
        if (id == R.id.btnbuscar) {

            pagination(1);

        }

    }

    @Override
    public void getViews() {

        super.getViews();

        llBase = (LinearLayout) findViewById(R.id.llBase);
        etfiltro = (ClearableEditText) findViewById(R.id.etfiltro);
        btnbuscar = (ImageButton) findViewById(R.id.btnbuscar);
        btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
        lvlistakits = (ListView) findViewById(R.id.lvlistakits);
        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);

        btnaceptar.setOnClickListener(this);
        btnaceptar.setFocusableInTouchMode(true);

        btnbuscar.setOnClickListener(this);

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                close();

            }
        });

        btnEnd = (ImageButton) findViewById(R.id.btnEnd);

        TextView tvprecio = (TextView) findViewById(R.id.tvprecio);

        TextView tvpreciooferta = (TextView) findViewById(R.id.tvpreciooferta);

        // Both branches give the same tax label for the Canary subdivision 5, subdivisions 18 and
        // 19, and Andorra; they differ only in the default price label, which is abbreviated on
        // 4:3 screens.
        if (aspectRatio <= 1.5) {

            tvprecio.setText(getResources().getString(R.string.title_pantalla_kits_precio_abr));

            if (subdivision_id == 5) {

                // IGIC

                tvprecio.setText(getResources().getString(R.string.title_price_IGIC_abr));

            } else if (subdivision_id == 18 || subdivision_id == 19) {

                // IPSI
                tvprecio.setText(getResources().getString(R.string.title_price_IPSI_abr));

            } else if (Globals.getvCountry().toUpperCase().equals("AD")) {

                // ANDORRA

                tvprecio.setText(getResources().getString(R.string.title_price_IGI_abr));
            }

            tvpreciooferta.setText(getResources().getString(R.string.title_pantalla_kits_precio_iva));

        } else {

            tvprecio.setText(getResources().getString(R.string.title_pantalla_kits_precio));

            if (subdivision_id == 5) {

                // IGIC

                tvprecio.setText(getResources().getString(R.string.title_price_IGIC_abr));

            } else if (subdivision_id == 18 || subdivision_id == 19) {

                // IPSI
                tvprecio.setText(getResources().getString(R.string.title_price_IPSI_abr));

            } else if (Globals.getvCountry().toUpperCase().equals("AD")) {

                // ANDORRA

                tvprecio.setText(getResources().getString(R.string.title_price_IGI_abr));
            }

            tvpreciooferta.setText(getResources().getString(R.string.title_pantalla_kits_precio_iva));
        }

        if (Utils.isRTL()) {

            tvprecio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tvpreciooferta.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        // This listener replaces the activity-level click listener set above, so accepting writes
        // the IPV flag through verifi_Ipv and then flushes one pending kit with bClose set; close
        // runs there if nothing is pending, or otherwise when the update reply arrives.
        btnaceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                bClose = true;

                verifi_Ipv();

                sendPendingKits();
            }

        });

        // Gaining focus counts as a click, so any requestFocus on this button runs the accept path
        // as well.
        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasfocus) {

                if (hasfocus) {
                    v.performClick();

                }
            }
        });

        etfiltro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    btnbuscar.setFocusable(true);

                }
            }

        });

        // Registers this activity as the clear listener; didClearText restarts the search from
        // page one.
        etfiltro.setListener(this, 0, true);

        // Enter on a hardware keyboard and the IME send or unspecified action both restart the
        // search from page one and consume the event.
        etfiltro.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    pagination(1);

                    return true;
                }

                return false;
            }
        });

        etfiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

                    pagination(1);

                    return true;
                }
                return false;
            }
        });

        // Collects the separator views tagged horizontal_line so that setBrandColor can recolor
        // them.
        hlviews = Utils.getViewsByTag((LinearLayout) findViewById(R.id.llmain), "horizontal_line");

        btnlogo = (ImageView) findViewById(R.id.btnlogo);

        // A tap on a row opens KitParts for that kit; bShownDetalls keeps a second tap from
        // opening another one until onActivityResult resets it.
        lvlistakits.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                if (!bShownDetalls) {

                    bShownDetalls = true;

                    Intent i2 = new Intent(KitsTipo.this, KitParts.class);

                    Bundle bundle = new Bundle();

                    bundle.putLong("id", datos.get(position).getId());

                    bundle.putLong("wf_kit_id", datos.get(position).wf_kit_id);

                    bundle.putString("codigo", datos.get(position).getCodigo());

                    bundle.putString("descripcion", datos.get(position).getDescorta());

                    bundle.putInt("checklist", 0);

                    bundle.putLong("importer", datos.get(position).getImportador());

                    bundle.putString("id_reception", ID_RA_RECEPCION);

                    bundle.putBoolean("finalizada", finalizada);

                    bundle.putLong("workfile_id", workfile_id);

                    // A reparation caller always opens the parts view with source 1; otherwise the
                    // activity's own source is passed on.
                    if (reparation == 1) {

                        bundle.putInt("source", 1); // Reparation

                    } else {

                        bundle.putInt("source", source);
                    }

                    i2.putExtras(bundle);

                    startActivityForResult(i2, Globals.CODE_KITS_DESPIECE);
                }
            }
        });

        RelativeLayout rlfiltro = (RelativeLayout) findViewById(R.id.rlfiltro);

        rlfiltro.setVisibility(View.VISIBLE);

        spCategoria = (Spinner) findViewById(R.id.spCategoria);

        bLoadingCategoriesSpinner = true;

        // The first spinner entry is a category with id 0 that stands for no filter, since
        // pagination applies a category only when the selected position is above 0; syncDone keeps
        // this entry first when it rebuilds the list.
        categoriaKitAdapter = new CategoriaKitAdapter(this, false);

        CategoriaKit categoriaKit = new CategoriaKit();

        categoriaKit.setId((long) 0);

        categoriaKitAdapter.add(categoriaKit);

        categoriaKitAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);

        spCategoria.setAdapter(categoriaKitAdapter);

        spCategoria.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3) {

                if (!bLoadingCategoriesSpinner) {

                    pagination(0);//qui per evitare il doppio caricamento alla prima chiamata abbiamo settato ( bLoadingCategoriesSpinner = true )
                } else {

                    bLoadingCategoriesSpinner = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Jumps to the last page, with eight rows per page, computed from the total minus the rows
        // selected on the current page. Example: total_kits 20 and 3 selected give 17 remaining;
        // 17 % 8 is 1, so one page is added to 17 / 8 = 2, which gives pagination(3) and offset
        // 16.
        btnEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int total_selected = getSelectedItems();

                int total_remaining = total_kits - total_selected;

                int int_division = 0;

                if (total_remaining % 8 == 0) {

                    int_division = 0;

                } else {

                    int_division = 1;
                }

                int remaining_pages = int_division + (total_remaining / 8);

                pagination(remaining_pages);
            }
        });

        tvShowSuggested = (TextView) findViewById(R.id.tvShowSuggested);

        ivShowSuggested = (ImageView) findViewById(R.id.ivShowSuggested);

        // Toggles the suggested filter and its checkbox image, then reloads from the first page;
        // pagination may draw the box again from isActionBase.
        ivShowSuggested.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showSuggested = !showSuggested;

                if (showSuggested) {

                    ivShowSuggested.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

                } else {

                    ivShowSuggested.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
                }

                pagination(0);

            }
        });
    }

    /**
     * Expects the intent to carry extras; the optional keys keep their field defaults when absent,
     * so ids stay 0 and lists stay empty.
     */
    private void getBundle() {

        Bundle b = getIntent().getExtras();

        iTipo = b.getInt("iTipo");

        ID_RA_RECEPCION = b.getString("ID_RA_RECEPCION");

        finalizada = b.getBoolean("FINALIZADA");

        iAverias = b.getInt("Averias");

        fromAverias = b.getBoolean("fromAverias");

        fleet = b.getInt("fleet");

        source = b.getInt("source");

        workfile_id = b.getLong("workfile_id");

        if (getIntent().hasExtra("action_id")) {

            action_id = b.getLong("action_id");
        }

        if (getIntent().hasExtra("damage_id")) {

            damage_id = b.getLong("damage_id");
        }

        if (getIntent().hasExtra("damage_action_name")) {

            damage_action_name = b.getString("damage_action_name");
        }

        if (getIntent().hasExtra("reception_actions")) {

            reception_actions = b.getParcelableArrayList("reception_actions");
        }

        if (getIntent().hasExtra("reparation")) {

            reparation = b.getInt("reparation");
        }

        if (getIntent().hasExtra("id_ipv_detalle")) {

            id_ipv_detalle = b.getLong("id_ipv_detalle");

            if (id_ipv_detalle==0)  id_ipv_detalle = b.getLong("id_ipv_detalle");
        }

        if (getIntent().hasExtra("subdivision_id")) {

            subdivision_id = b.getLong("subdivision_id");
        }

        if (getIntent().hasExtra("isActionBase")) {

            isActionBase = b.getLong("isActionBase");
        }

        if (getIntent().hasExtra("extension_id")) {

            extension_id = b.getLong("extension_id");
        }

        if (getIntent().hasExtra("extension_damage_id")) {

            extension_damage_id = b.getLong("extension_damage_id");
        }

        if (getIntent().hasExtra("branchVatTypes")) {

            branchVatTypes = b.getParcelableArrayList("branchVatTypes");
        }
    }

    /**
     * Returns "T" when any row of the current page has units above zero and "F" otherwise, for
     * example "F" for an empty page.
     */
    private String TieneKits() {
        int t = 0;
        for (int i = 0; i < datos.size(); i++) {

            if (datos.get(i).getUnidades() > 0) {
                t++;
            }
        }

        return t > 0 ? "T" : "F";
    }

    /**
     * Back returns RESULT_OK with only the kits flag, type, damage count, fromAverias and
     * kitsAveria; unlike close it sends no refresh, kitsHasChanged or added_action.
     */
    @Override
    public void onBackPressed() {

        Bundle bundle = new Bundle();

        bundle.putString("KITS", TieneKits());

        bundle.putInt("TIPO", iTipo);

        bundle.putInt("Averias", iAverias);

        bundle.putBoolean("fromAverias", fromAverias);

        Intent returnIntent = new Intent();

        returnIntent.putExtras(bundle);

        returnIntent.putExtra("kitsAveria", kitsAveria);

        setResult(Activity.RESULT_OK, returnIntent);

        btnaceptar.requestFocus();

        super.onBackPressed();
    }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {

        if (success) {

            // Fetch reply: updates the suggested checkbox, pagination totals and rows, and, on the
            // first load, the category list.
            if (handler == handlerGetKitsTipo) {

                Log.d("KITS_TIPO", "start getKitsTipo response");

                bSearching = false;

                total_selected = handlerGetKitsTipo.getTotalSelected();

                hasSuggestedElements = handlerGetKitsTipo.getHasSuggestedElements();

                if (hasSuggestedElements == 1) {

                    // Mostrar el checkbox para mostrar solo actions base del recambio concreto

                    tvShowSuggested.setVisibility(View.VISIBLE);

                    ivShowSuggested.setVisibility(View.VISIBLE);

                } else {

                    tvShowSuggested.setVisibility(View.INVISIBLE);

                    ivShowSuggested.setVisibility(View.INVISIBLE);
                }

                // checkPagination receives the server total and the selected count before
                // total_kits is updated from the same reply.
                checkPagination(handlerGetKitsTipo.getTotal(), total_selected);

                total_selected_page =0;

                total_kits = handlerGetKitsTipo.getTotal();

                // Each server kit is copied into a fresh KitTipo with empty serial and software
                // numbers and the "F" flag; prices are copied through their string form, so a null
                // price from the server would throw here.
                datos.clear();

                for (int i = 0; i < handlerGetKitsTipo.getKits().size(); i++) {

                    KitTipo p = handlerGetKitsTipo.getKits().get(i);

                    Long id = p.getId();

                    String cod = p.getCodigo();

                    String marca = p.getMarca();

                    String modelo = p.getModelo();

                    String descorta = p.getDescorta();

                    String numserie = "";

                    String swnumber = "";

                    String a = p.getPvp().toString();

                    String b = p.getPvpOferta().toString();

                    KitTipo datoItem = new KitTipo(id, cod, marca, modelo, descorta, numserie, Double.valueOf(Double.parseDouble(a)), Double.valueOf(Double.parseDouble(b)), "F", swnumber);

                    datoItem.wf_kit_id = p.wf_kit_id;

                    datoItem.setPhotos(p.getPhotos());

                    datoItem.setUnidades(p.getUnidades());

                    datoItem.setImportador(p.getImportador());

                    datoItem.setOpPrice(p.getOpPrice());

                    datoItem.setRefPrice(p.getRefPrice());

                    datoItem.setEditablePrice(p.getEditablePrice());

                    datoItem.setId_ra_ipv_detalle(p.getId_ra_ipv_detalle());

                    datoItem.setAction_base_element(p.getAction_base_element());

                    datoItem.vat_id = p.vat_id;

                    datoItem.vat_value = p.vat_value;

                    // Counts rows that already have units, so total_selected_page equals the
                    // selected rows of this page.
                    if (p.getUnidades() > 0) total_selected_page ++;

                    datos.add(datoItem);
                }

                adaptador.notifyDataSetChanged();

                paging = false;

                // Categories arrive only when they were requested; they are sorted by description
                // ignoring case and added after the id 0 entry.
                if (handlerGetKitsTipo.getCategories() == 1) {

                    // Nueva categoria recibida
                    categoriaKitAdapter.clear();

                    CategoriaKit categoriaKit = new CategoriaKit();

                    categoriaKit.setId((long) 0);

                    categoriaKitAdapter.add(categoriaKit);

                    Collections.sort(handlerGetKitsTipo.getCategoriasKits(), new Comparator<CategoriaKit>() {

                        public int compare(CategoriaKit v1, CategoriaKit v2) {

                            return v1.getDescription().compareToIgnoreCase(v2.getDescription());
                        }
                    });

                    for (int i = 0; i < handlerGetKitsTipo.getCategoriasKits().size(); i++) {

                        CategoriaKit p = handlerGetKitsTipo.getCategoriasKits().get(i);

                        categoriaKitAdapter.add(p);
                    }
                }

                Log.d("KITS_TIPO", "start getKitsTipo processed");

            } else if (handler == handlerUpdateKitTipo) {

                // position is the row index at the time the update was sent. The row must still be
                // the kit that was sent, since a new page may have replaced datos. A link (wf_kit_id) is kept only while units > 0;
                // a row brought to 0 drops back to 0, so the next add goes through the unlinked
                // rules again.
                if (handlerUpdateKitTipo.wf_kit_id > 0 && handlerUpdateKitTipo.position < datos.size() && updatingKit != null
                        && Objects.equals(datos.get(handlerUpdateKitTipo.position).getId(), updatingKit.getId())
                        && Objects.equals(datos.get(handlerUpdateKitTipo.position).getImportador(), updatingKit.getImportador())) {

                    if (handlerUpdateKitTipo.getUnidades() > 0) {

                        datos.get(handlerUpdateKitTipo.position).wf_kit_id = handlerUpdateKitTipo.wf_kit_id;

                    } else {

                        datos.get(handlerUpdateKitTipo.position).wf_kit_id = Long.valueOf(0);
                    }

                    Utils.dlog("updateData : handlerUpdateKitTipo updated handlerUpdateKitTipo.wf_kit_id : " + handlerUpdateKitTipo.wf_kit_id);

                } else {

                    Utils.dlog("updateData : NOT UPDATINF handlerUpdateKitTipo updated handlerUpdateKitTipo.wf_kit_id : " + handlerUpdateKitTipo.wf_kit_id);
                }

                // bUpdating is cleared here whatever happened to the link, so the next updateData
                // call does not pause.
                hideLoading();

                bUpdating = false;

                if (bClose) {

                    close();
                }

            } else if (handler == handlerAction) {

                added_action = new Averia();

                added_action.setId(handlerAction.id);

                added_action.setAveria(handlerAction.description);

                added_action.setTipo(handlerAction.type);

                added_action.getKits().add(datos.get(added_kit_pos));

                action_id = handlerAction.id;

                bClose = true;

                updateData(added_kit_pos, false);
            }

        } else {

            // Cancelled requests are ignored; other failures run the access check, and an invalid
            // validation key or denied access returns result -100 with the same bundle close would
            // build, except kitsHasChanged, refresh and added_action.
            if (!handler.getCancelled()) {

                Utils.checkAccess(this, handler);

                if (handler == handlerGetKitsTipo) {

                    bSearching = false;
                }

                if (handler.getErrorMessage() != null && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {

                    Bundle bundle = new Bundle();

                    bundle.putString("accion", "datos");

                    bundle.putString("KITS", TieneKits());

                    bundle.putInt("TIPO", iTipo);

                    bundle.putInt("Averias", iAverias);

                    bundle.putBoolean("fromAverias", fromAverias);

                    bundle.putLong("damage_id", damage_id);

                    bundle.putLong("extension_damage_id", extension_damage_id);

                    Intent returnIntent = new Intent();

                    returnIntent.putExtras(bundle);

                    returnIntent.putExtra("kitsAveria", kitsAveria);

                    setResult(-100, returnIntent);

                    btnaceptar.requestFocus();

                    finish();
                }

                // A failed update still closes when accept was pressed, so the user is not left on
                // the screen.
                if (handler == handlerUpdateKitTipo) {

                    if (bClose) {

                        close();
                    }
                }
            }
        }

        // Drops the reference of whichever handler finished, so the equality checks above never
        // match a stale one.
        if (handler == handlerGetKitsTipo) {

            handlerGetKitsTipo = null;
        }

        if (handler == handlerUpdateKitTipo) {

            handlerUpdateKitTipo = null;
        }

        if (handler == handlerAction) {

            handlerAction = null;
        }

        // The progress dialog is dismissed only while the activity is not finishing.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Except for type 1, focus is moved to the title and the soft keyboard is hidden after
        // every reply.
        if (iTipo != 1) {

            tvDialogTitle.setFocusable(true);

            tvDialogTitle.requestFocus();

            View view = this.getCurrentFocus();

            if (view != null) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * Sends the units of one row or defers them. With bForceUpdate false, a first unit (units 1,
     * no wf_kit_id, no action yet) under mandatory actions opens ActionSelection instead of
     * sending. A row is sent when it is linked, has exactly one unit or an action exists;
     * otherwise, or offline, it is only marked modified for sendPendingKits. Example: unlinked row
     * at 2 units with no action is marked modified, not sent.
     */
    private void updateData(int position, boolean bForceUpdate) {

        // Pauses the calling thread for 200 ms when an earlier update is still flagged; it does
        // not wait for that reply and goes on either way.
        if (bUpdating) {

            try {
                Thread.sleep(200);

            } catch (Exception e) {
            }
        }

        // An unlinked row with other than one unit makes the calling thread wait 500 ms before
        // going on.
        if (datos.get(position).wf_kit_id == 0 && datos.get(position).getUnidades() != 1) {

            try {
                Thread.sleep(500);

            } catch (Exception e) {
            }
        }

        Utils.dlog("updateData wf_kit_id : " + datos.get(position).wf_kit_id + " units : " + datos.get(position).getUnidades());

        if (Utils.checkInternetConnection(this)) {

            // Set before the branches, so showing the action screen or marking the row modified
            // also leaves the flag set until an update reply arrives.
            bUpdating = true;

            if (Globals.getvMandatoryActions() == 1 && added_action == null && !fromAverias && datos.get(position).getUnidades() == 1 && datos.get(position).wf_kit_id == 0 && !bForceUpdate) {

                showActions(position);

            } else if (datos.get(position).wf_kit_id > 0 || datos.get(position).getUnidades() == 1 || added_action != null) {

                handlerUpdateKitTipo = new SyncHandlerUpdateKitTipo(this, this);

                handlerUpdateKitTipo.setId(datos.get(position).getId().toString());

                if (action_id > 0) handlerUpdateKitTipo.setActionId(action_id);

                // A damage id takes precedence; the extension damage id is sent only when there is
                // no damage id.
                if (damage_id > 0) {

                    handlerUpdateKitTipo.damage_id = damage_id;

                } else if (extension_damage_id > 0) {

                    handlerUpdateKitTipo.extension_damage_id = extension_damage_id;
                }

                if (extension_id > 0) {

                    handlerUpdateKitTipo.extension_id = extension_id;
                }

                // With no extension damage and source 1, the kit's short description is sent as
                // the action name instead of the one from the extras.
                if (extension_damage_id == 0 && source == 1) {

                    handlerUpdateKitTipo.damage_action_name = datos.get(position).getDescorta();

                } else {

                    handlerUpdateKitTipo.damage_action_name = damage_action_name;
                }

                // Sends the current link; a wf_kit_id of 0 means the row has no link yet.
                handlerUpdateKitTipo.wf_kit_id = datos.get(position).wf_kit_id;

                handlerUpdateKitTipo.setIdRa(ID_RA_RECEPCION);

                handlerUpdateKitTipo.setWorkfileID(workfile_id);

                handlerUpdateKitTipo.setUnidades(datos.get(position).getUnidades());

                handlerUpdateKitTipo.setImportador(datos.get(position).getImportador());

                handlerUpdateKitTipo.setFleet(fleet);

                handlerUpdateKitTipo.setSource(source);

                // Position and kit are kept so that syncDone can check the row still holds this
                // kit before storing the returned link.
                handlerUpdateKitTipo.position = position;

                updatingKit = datos.get(position);

                // Only kits with an editable price send a price, taken from the offer price that
                // KitPrice may have set.
                if (datos.get(position).getEditablePrice() == 1) {

                    handlerUpdateKitTipo.setPrice(datos.get(position).getPvpOferta());
                }

                kitsHasChanged=true;

                handlerUpdateKitTipo.vat_id = datos.get(position).vat_id;

                handlerUpdateKitTipo.vat_value = datos.get(position).vat_value;

                handlerUpdateKitTipo.start();

                loading();

            } else {

                datos.get(position).setModified(true);
            }

        } else {

            datos.get(position).setModified(true);
        }

        // When opened from damages, kitsAveria keeps one entry per id and importer pair with the
        // latest units and description; a row brought to 0 units stays in the list with 0.
        if (fromAverias) {

            KitTipo kitTipo = new KitTipo();

            kitTipo.setId(datos.get(position).getId());

            kitTipo.setUnidades(datos.get(position).getUnidades());

            kitTipo.setImportador(datos.get(position).getImportador());

            kitTipo.setDescorta(datos.get(position).getDescorta());

            boolean bfound = false;

            for (int i = 0; i < kitsAveria.size(); i++) {

                if (Objects.equals(kitsAveria.get(i).getId(), kitTipo.getId()) && Objects.equals(kitsAveria.get(i).getImportador(), kitTipo.getImportador())) {

                    bfound = true;

                    kitsAveria.get(i).setUnidades(datos.get(position).getUnidades());

                    kitsAveria.get(i).setDescorta(datos.get(position).getDescorta());

                    break;
                }
            }

            if (!bfound) {

                kitsAveria.add(kitTipo);
            }
        }

        adaptador.notifyDataSetChanged();
    }

    private void addAction(int position) {

        added_kit_pos = position;

        handlerAction = new SyncHandlerAction(this, this);

        if (damage_id > 0) {

            handlerAction.ref_id = damage_id;

            handlerAction.description = damage_action_name;

            handlerAction.source = 6;

        } else {

            handlerAction.ref_id = Long.parseLong(ID_RA_RECEPCION);

            handlerAction.description = getSuggestedActionName();

            handlerAction.source = source;
        }

        handlerAction.type = AveriaTipo.getDefaultActionType(this);

        handlerAction.start();

        loading();
    }

    /**
     * Opens ActionSelection once at a time; bShownActions is reset in onActivityResult.
     * added_kit_pos is set first because getSuggestedActionName and the result both read that row.
     */
    private void showActions(int position) {

        added_kit_pos = position;

        if (!bShownActions) {

            bShownActions = true;

            Intent i2 = new Intent(KitsTipo.this, ActionSelection.class);

            Bundle bundle = new Bundle();

            // Existing actions are passed only when at least one has an id above 0.
            if (hasActions()) {

                bundle.putParcelableArrayList("actions", reception_actions);
            }

            if (damage_id > 0) {

                bundle.putString("action_name", damage_action_name);

                bundle.putLong("ref_id", damage_id);

                bundle.putInt("source", 6); // Damages

            } else if (extension_damage_id > 0) {

                bundle.putString("action_name", damage_action_name);

                bundle.putLong("ref_id", extension_damage_id);

                bundle.putInt("source", 15); // Extensions damages

            } else {

                bundle.putString("action_name", getSuggestedActionName());

                bundle.putLong("ref_id", Long.parseLong(ID_RA_RECEPCION));

                bundle.putInt("source", source);
            }

            i2.putExtras(bundle);

            startActivityForResult(i2, Globals.CODE_ACTION_SELECTION);
        }
    }

    /**
     * Applies the theme colors to the buttons, title bar, suggested checkbox and separators; it
     * runs on every resume after getViews has filled hlviews.
     */
    @Override
    public void setBrandColor() {

        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

        Theme.setImageButtonEnabled(this, btnbuscar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());

        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());

        tvDialogTitle.setTextColor(Theme.getTextColor());

        Theme.setImageViewEnabled(this, ivShowSuggested, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

        for (View hlview : hlviews) {

            hlview.setBackgroundColor(Theme.getSecondaryColor());
        }
    }

    /**
     * Sends only the first modified row per call and marks it as updated so close reports a
     * refresh; its reply closes when bClose is set. With no modified row and bClose set, it closes
     * at once.
     */
    private void sendPendingKits() {

        boolean bpending = false;

        for (int position = 0; position < datos.size(); position++) {

            if (datos.get(position).getModified()) {

                datos.get(position).setModified(false);

                datos.get(position).setUpdate(true);

                updateData(position, true);

                bpending = true;

                break;
            }
        }

        if (bClose && !bpending) {

            close();
        }
    }

    /**
     * Page 0 and page 1 both request offset 0 and set page to 1; page n requests offset (n - 1) *
     * 8, so page 3 starts at 16. A call while a fetch runs is dropped.
     */
    @Override
    public void pagination(int page) {

        if (bSearching) return;

        bSearching = true;

        int offset = 0;

        if (page == 0) {

            offset = 0;

        } else {

            offset = (page - 1) * 8;
        }

        // Pending rows are flushed before datos is replaced by the new page.
        sendPendingKits();

        if (page == 0) {

            this.page = page +1;

        } else {

            this.page = page;
        }

        loading();

        handlerGetKitsTipo = new SyncHandlerGetKitsTipo(this, this);

        handlerGetKitsTipo.setId(ID_RA_RECEPCION);

        handlerGetKitsTipo.setWorkfileID(workfile_id);

        handlerGetKitsTipo.setTipo(iTipo);

        handlerGetKitsTipo.setFiltro(etfiltro.getText().toString());

        handlerGetKitsTipo.setFleet(fleet);

        handlerGetKitsTipo.setClosed(finalizada ? 1 : 0);

        handlerGetKitsTipo.setSource(source);

        // The suggested filter is sent as 1 only when it is on and the caller passed isActionBase;
        // otherwise the checkbox is drawn unchecked and 0 is sent.
        if (showSuggested) {

            if (isActionBase > 0) {

                ivShowSuggested.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_checked));

                handlerGetKitsTipo.setShowSuggested(1);

            } else {

                ivShowSuggested.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));

                handlerGetKitsTipo.setShowSuggested(0);

            }

        } else {

            // Mostrar todo
            handlerGetKitsTipo.setShowSuggested(0);
        }

        if (action_id > 0) {

            handlerGetKitsTipo.setId(String.valueOf(action_id));

            handlerGetKitsTipo.setSource(3); // Action
        }

        // Categories are requested on the first fetch only.
        if (bInitLoad) {

            handlerGetKitsTipo.setCategories(1);

            bInitLoad = false;

        } else {

            handlerGetKitsTipo.setCategories(0);
        }

        if (spCategoria.getSelectedItemPosition() > 0) {

            CategoriaKit categoriaKit = (CategoriaKit) spCategoria.getItemAtPosition(spCategoria.getSelectedItemPosition());

            if (categoriaKit != null) {

                handlerGetKitsTipo.setIdCategoria(categoriaKit.getId());
            }

        }

        // As in updateData, a damage id wins over an extension damage id, and the extension id is
        // sent on its own.
        if (damage_id > 0) {

            handlerGetKitsTipo.damage_id = damage_id;

        } else if (extension_damage_id > 0) {

            handlerGetKitsTipo.extension_damage_id = extension_damage_id;
        }

        if (extension_id > 0) {

            handlerGetKitsTipo.extension_id = extension_id;
        }

        handlerGetKitsTipo.setStart(offset);

        handlerGetKitsTipo.start();
    }

    @Override
    public void didClearText(int position) {

        pagination(1);
    }

    /**
     * List adapter over datos itself, so rows follow every change to that list; each row shows
     * code, description, prices, VAT type and a units counter with add and minus buttons.
     */
    class AdaptadorKits extends ArrayAdapter {

        Activity context;

        private ArrayList<Vat> vatTypes = new ArrayList<>();

        AdaptadorKits(Activity context) {

            super(context, R.layout.listitem_kits, datos);

            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            View view = convertView;

            if (view == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The wide row layout is inflated first and replaced by the 4:3 one when the
                // aspect ratio is 1.5 or less; the holder is built from whichever view remains.
                view = inflater.inflate(R.layout.listitem_kits, null);

                if (aspectRatio <= 1.5) {

                    view = inflater.inflate(R.layout.listitem_kits_43, null);
                }

                holder = new ViewHolder();
                holder.loadView(view);
                view.setTag(holder); // Lo almacenamos para luego poder recuperarlo
            } else {
                holder = (ViewHolder) view.getTag();  // Lo recuperamos
            }

            final ViewHolder views = holder;

            final View main_view = view;

            final ImageView btnAdd = views.btnAdd;

            final ImageView btnMinus = views.btnMinus;

            // Secondary theme color with alpha 30 of 255, used as the background of rows that have
            // units.
            final int selectedColor = ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 30);

            if (datos.get(position).getUnidades() > 0) { // Mostrar color de la fila ya elegida

                main_view.setBackgroundColor(selectedColor);

                btnAdd.setImageResource(R.drawable.btn_add_selected);

                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

                btnMinus.setImageResource(R.drawable.btn_minus_selected);

                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

            } else {

                main_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));

                btnAdd.setImageResource(R.drawable.btn_add);

                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

                btnMinus.setImageResource(R.drawable.btn_minus);

                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            }

            views.tvcodigo.setText(Html.fromHtml(Utils.fixHtmlLines(datos.get(position).getCodigo())));

            // The first description line stays full size and the rest, joined with newlines, is
            // drawn at 0.8 size. Example: "Filter<br/>Oil<br/>5W" becomes "Filter\nOil\n5W" with
            // the span from index 6 to the end.
            String arr[] = datos.get(position).getDescorta().split("<br/>");

            String s1 = arr[0];

            String s2 = "";

            for (int i = 1; i < arr.length; i++) {

                if (i > 1) s2 += "\n";

                s2 += arr[i];
            }

            if (s2.length() > 0) {

                String s = s1 + "\n" + s2;

                SpannableString spannable = new SpannableString(s);

                spannable.setSpan(new RelativeSizeSpan(0.8f), s1.length(), s.length(), 0);

                views.tvdescrip.setText(spannable);

            } else {

                views.tvdescrip.setText(s1);
            }

            views.hlfooter.setBackgroundColor(Theme.getSecondaryColor());

            final EditText unidades = views.etunidades;

            // Taps on the code and description are forwarded as a click on the list item, so they
            // open KitParts like a row tap.
            views.tvcodigo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((ListView) parent).performItemClick(v, position, 0);

                }
            });

            views.tvdescrip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((ListView) parent).performItemClick(v, position, 0);

                }
            });

            // The units field cannot be typed into; only the add and minus buttons change it, and
            // they read the current value from its text.
            views.etunidades.setEnabled(false);

            views.btnAdd.setTag(String.valueOf(position));

            views.btnAdd.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {

                    if (!finalizada) {

                        String val = unidades.getText().toString().replaceAll("[\n\r]", "");

                        int intValue = val.isEmpty() || val.equalsIgnoreCase("") ? 0 : Integer.parseInt(val);

                        // An unlinked row stops at two units until the server returns a link: 0
                        // goes to 1 and 1 goes to 2, but a tap at 2 does nothing.
                        if (datos.get(position).wf_kit_id == 0 && intValue > 1) {

                            return;
                        }

                        // Units are capped at 99; a tap at 99 changes nothing and sends nothing,
                        // since the stored units already match.
                        if (intValue < 99) {

                            intValue++;

                            unidades.requestFocus();

                            unidades.setText(String.valueOf(intValue));
                        }

                        if (intValue > 0) {

                            main_view.setBackgroundColor(selectedColor);

                            btnAdd.setImageResource(R.drawable.btn_add_selected);

                            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

                            btnMinus.setImageResource(R.drawable.btn_minus_selected);

                            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

                        } else {

                            main_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));

                            btnAdd.setImageResource(R.drawable.btn_add);

                            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

                            btnMinus.setImageResource(R.drawable.btn_minus);

                            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                        }

                        // Only a real change is stored; it is marked as updated, not modified,
                        // because it is sent right away or after the price dialog.
                        if (position < datos.size()) {

                            if (datos.get(position).getUnidades() != intValue) {

                                datos.get(position).setUnidades(intValue);

                                datos.get(position).setModified(false);

                                datos.get(position).setUpdate(true);

                                boolean bEditable = datos.get(position).getEditablePrice() == 1;

                                // Editable-price kits open KitPrice first, which sends the update
                                // when it returns; other kits are sent at once without forcing, so
                                // a first unit may open the action screen.
                                if (bEditable) {
                                    showKitPrice(position);
                                } else {
                                    updateData(position, false);
                                }
                            }
                        }
                    }
                }
            });

            views.btnMinus.setTag(String.valueOf(position));

            views.btnMinus.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {

                    if (!finalizada) {

                        String val = unidades.getText().toString().replaceAll("[\n\r]", "");

                        int intValue = val.isEmpty() || val.equalsIgnoreCase("") ? 0 : Integer.parseInt(val);

                        if (intValue > 0) {

                            intValue--;

                            unidades.requestFocus();

                            unidades.setText(String.valueOf(intValue));
                        }

                        if (intValue > 0) {

                            main_view.setBackgroundColor(selectedColor);

                            btnAdd.setImageResource(R.drawable.btn_add_selected);

                            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

                            btnMinus.setImageResource(R.drawable.btn_minus_selected);

                            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

                        } else {

                            main_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));

                            btnAdd.setImageResource(R.drawable.btn_add);

                            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

                            btnMinus.setImageResource(R.drawable.btn_minus);

                            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                        }

                        if (position < datos.size()) {

                            if (datos.get(position).getUnidades() != intValue) {

                                datos.get(position).setUnidades(intValue);

                                datos.get(position).setModified(false);

                                datos.get(position).setUpdate(true);

                                // Removing units is always forced, so it never opens the action
                                // screen and is sent when the row is linked or down to one unit.
                                updateData(position, true);
                            }
                        }
                    }
                }
            });

            Double pvp = datos.get(position).getPvp();

            if (position < datos.size()) {

                // The offer price, when present, is shown instead of the list price, and the
                // second column adds tax from the row's vat_value.
                if (datos.get(position).getPvpOferta() != null) {

                    pvp = datos.get(position).getPvpOferta();
                }
            }

            views.tvprecio.setText(Utils.getCurrencyFormat(pvp, KitsTipo.this));

            if (Utils.isRTL()) {

                views.tvprecio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            views.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(pvp, datos.get(position).vat_value), KitsTipo.this));

            if (Utils.isRTL()) {

                views.tvpreciooferta.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            views.tvprecio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((ListView) parent).performItemClick(v, position, 0);

                }
            });

            views.tvpreciooferta.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((ListView) parent).performItemClick(v, position, 0);

                }
            });

            views.etunidades.setText(String.valueOf(datos.get(position).getUnidades()));

            Utils.getScreenWidth(KitsTipo.this);

            // Kits marked as action base elements get a small star before the code, tinted with
            // the secondary color.
            if (datos.get(position).getAction_base_element() == 1) {

                views.tvcodigo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_full_small, 0, 0, 0);

                Drawable drawableLeft = views.tvcodigo.getCompoundDrawables()[0];

                if (drawableLeft != null) {

                    drawableLeft.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
                }

            } else {

                views.tvcodigo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }


            // A new VAT adapter is filled from vatTypes on every bind; the old listener is removed
            // first so that setting the adapter and selection does not run it.
            VatTypeAdapter vatTypeAdapter = new VatTypeAdapter(this.context);

            vatTypeAdapter.setNotifyOnChange(true);

            vatTypeAdapter.clear();

            for (int i = 0; i < vatTypes.size(); i++) {

                vatTypeAdapter.add(vatTypes.get(i));
            }

            vatTypeAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);

            views.spVatTypes.setAdapter(vatTypeAdapter);

            views.spVatTypes.setOnItemSelectedListener(null);

            // The last VAT type whose id equals the row's vat_id is selected; with no match the
            // first entry is selected, and a vat_id of 0 gets no explicit selection.
            if (datos.get(position).vat_id > 0) {

                int selection = 0;

                for (int i = 0; i < vatTypes.size(); i++) {

                    if (vatTypes.get(i).getId() == datos.get(position).vat_id) {

                        selection = i;
                    }
                }

                views.spVatTypes.setSelection(selection);
            }

            final KitTipo averia = (KitTipo) getItem(position);

            // A selection equal to the row's current vat_id is ignored; a new VAT type updates the
            // row and the shown taxed price, and is sent forced only when the row has units.
            views.spVatTypes.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View v, int pos, long arg3) {

                    if (vatTypes.size()>0){

                        if(datos.get(position).vat_id != vatTypes.get(pos).getId()) {

                            datos.get(position).vat_id = vatTypes.get(pos).getId();

                            datos.get(position).vat_value = vatTypes.get(pos).getValue();


                            if (position < datos.size()) {

                                if (datos.get(position).getPvpOferta() != null) {

                                    views.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(averia.getPvpOferta(), averia.vat_value), KitsTipo.this));

                                } else {

                                    views.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(averia.getPvp(), averia.vat_value), KitsTipo.this));
                                }


                                if (position < datos.size()) {

                                    KitTipo item = datos.get(position);

                                    if (item.getUnidades() > 0) {

                                        item.setModified(true);

                                        updateData(position, true);
                                }}
                            }
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // With a single VAT type there is nothing to choose, so the spinner is disabled and
            // drawn with the disabled background.
            if (vatTypes.size() == 1) {

                views.spVatTypes.setEnabled(false);

                views.spVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);
            }

            return (view);
        }

        private class ViewHolder {// implémentation du ViewHolder Pattern, amélioration des performances et de la réactivité de la list

            public TextView tvcodigo;

            public TextView tvdescrip;

            public TextView tvprecio;

            public TextView tvpreciooferta;

            public Spinner spVatTypes;

            public EditText etunidades;

            public ImageView btnAdd;

            public ImageView btnMinus;

            public View hlfooter;

            public LinearLayout ly1;

            private void loadView(View view) {
                // Note l'utilisation des id déclarés en XML
                tvcodigo = (TextView) view.findViewById(R.id.tvcodigo);

                tvdescrip = (TextView) view.findViewById(R.id.tvdescrip);

                tvprecio = (TextView) view.findViewById(R.id.tvprecio);

                tvpreciooferta = (TextView) view.findViewById(R.id.tvpreciooferta);

                spVatTypes = (Spinner) view.findViewById(R.id.spVatTypes);

                etunidades = (EditText) view.findViewById(R.id.etunidades);

                btnAdd = (ImageView) view.findViewById(R.id.btnAdd);

                btnMinus = (ImageView) view.findViewById(R.id.btnMinus);

                hlfooter = view.findViewById(R.id.hlfooter);

                ly1 = (LinearLayout) view.findViewById(R.id.ly1);
            }
        }

        /**
         * Keeps the list reference given; getView copies its entries into a new spinner adapter on
         * each bind.
         */
        public void setVatTypes(ArrayList<Vat> vatTypes) {

            this.vatTypes = vatTypes;
        }
    }

    /**
     * Each request code first clears its own shown flag so that its screen can be opened again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Globals.CODE_KITS_DESPIECE) { // Kit Parts

            bShownDetalls = false;

        } else if (requestCode == Globals.CODE_KIT_PRICE) { // PriceKit

            bShownKitPrice = false;

            if (data != null) {

                int pos = data.getExtras().getInt("pos");

                // The returned price goes through Utils.getPriceDiscountTax and is stored as both
                // list and offer price before sending. If KitPrice returns no data, the units
                // already set by the add button are sent at the kit's own price.
                Double pvp = Utils.getPriceDiscountTax(Double.valueOf(data.getExtras().getDouble("price")));

                datos.get(pos).setPvpOferta(pvp);

                datos.get(pos).setPvp(pvp);

                updateData(pos, false);
            } else {

                updateData(kitPricePos, false);
            }

        } else if (requestCode == Globals.CODE_ACTION_SELECTION) { // Actions

            bShownActions = false;

            // A chosen action becomes added_action with the returned units for the row; bClose is
            // set, so the update reply closes the activity. A cancelled selection resets that row
            // to 0 units and sends nothing.
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    action_id = data.getExtras().getLong("action_id");

                    added_action = new Averia();

                    added_action.setId(action_id);

                    bClose = true;

                    datos.get(added_kit_pos).setUnidades(data.getExtras().getInt("units"));

                    updateData(added_kit_pos, false);
                }

            } else {

                datos.get(added_kit_pos).setUnidades(0);

                adaptador.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears whichever handler sent the message and passes its error message to
     * Utils.parseHandlerMessage.
     */
    @Override
    public void catchHandlerMessage(SyncHandler h) {

        if (h == handlerGetKitsTipo) {

            handlerGetKitsTipo = null;
        }

        if (h == handlerUpdateKitTipo) {

            handlerUpdateKitTipo = null;
        }

        if (h == handlerAction) {

            handlerAction = null;
        }

        Utils.parseHandlerMessage(this, h.getErrorMessage());
    }

    /**
     * Returns RESULT_OK with the kits flag, type, damage ids, kitsHasChanged, kitsAveria and
     * added_action when present; refresh is true when any row of the current page was marked as
     * updated.
     */
    public void close() {

        Bundle bundle = new Bundle();

        bundle.putString("accion", "datos");

        bundle.putString("KITS", TieneKits());

        bundle.putInt("TIPO", iTipo);

        bundle.putInt("Averias", iAverias);

        bundle.putBoolean("fromAverias", fromAverias);

        bundle.putLong("damage_id", damage_id);

        bundle.putLong("extension_damage_id", extension_damage_id);

        bundle.putBoolean("kitsHasChanged", kitsHasChanged);

        Boolean bUpdate = false;

        for (int i = 0, il = datos.size(); i < il; i++) {

            if (datos.get(i).getUpdate()) {

                bUpdate = true;

                break;
            }
        }

        bundle.putBoolean("refresh", bUpdate);

        Intent returnIntent = new Intent();

        returnIntent.putExtras(bundle);

        returnIntent.putExtra("kitsAveria", kitsAveria);

        if (added_action != null) returnIntent.putExtra("added_action", added_action);

        setResult(Activity.RESULT_OK, returnIntent);

        btnaceptar.requestFocus();

        finish();
    }

    /**
     * Opens KitPrice once at a time with the kit id, its row position and its offer price, or its
     * list price when there is no offer price.
     */
    public void showKitPrice(int position) {

        if (!bShownKitPrice) {

            bShownKitPrice = true;

            kitPricePos = position;

            Intent i2 = new Intent(KitsTipo.this, KitPrice.class);

            Bundle bundle = new Bundle();

            bundle.putLong("id", datos.get(position).getId());

            bundle.putInt("pos", position);

            Double pvp = datos.get(position).getPvp();

            if (position < datos.size()) {

                if (datos.get(position).getPvpOferta() != null) {

                    pvp = datos.get(position).getPvpOferta();
                }
            }

            bundle.putDouble("price", pvp);

            i2.putExtras(bundle);

            startActivityForResult(i2, Globals.CODE_KIT_PRICE);
        }

    }


    /**
     * True only when some passed action has an id above 0; a null or empty list gives false.
     */
    private boolean hasActions() {

        if (reception_actions == null) return false;

        if (reception_actions.size() == 0) return false;

        else {

            for (int i = 0; i < reception_actions.size(); i++) {

                if (reception_actions.get(i).getId() > 0) return true;
            }

            return false;
        }
    }

    /**
     * Uses the cleaned kit description of added_kit_pos, or for types 3 and 2 a fixed tyres or
     * damages name. That fixed name turns empty when any existing action has the same name
     * ignoring case, or when any action has tyres.
     */
    private String getSuggestedActionName() {

        String s = Utils.cleanStringHtmlLines(datos.get(added_kit_pos).getDescorta());

        if (iTipo == 3 || iTipo == 2) {

            if (iTipo == 3) {

                s = getResources().getString(R.string.title_suggested_action_tyres);

            } else if (iTipo == 2) {

                s = getResources().getString(R.string.title_suggested_action_damages);
            }

            if (reception_actions == null) return s;

            if (reception_actions.size() == 0) return s;

            else {

                for (int i = 0; i < reception_actions.size(); i++) {

                    Averia averia = reception_actions.get(i);

                    if (averia.getAveria().equalsIgnoreCase(s)) s = "";

                    if (averia.getTyres().size() > 0) s = "";
                }
            }
        }

        return s;
    }


    /**
     * Counts rows of the current page with units above zero; btnEnd subtracts this count from the
     * total.
     */
    private int getSelectedItems() {

        int total = 0;

        for (int i = 0; i < datos.size(); i++) {

            if (datos.get(i).getUnidades() > 0) total++;
        }

        return total;
    }

    /**
     * Writes HAS_SELECTED_KITS for an IPV detail. A row counts when it was updated and some detail
     * id exists, or when the activity has no id but the row has one; the row's id wins over the
     * activity's. Example: activity id 0, row A id 7 with 0 units, row B id 9 with 2 units gives
     * update(9, "1"). When no counted row has units, the flag is "0" for the last counted row's
     * id.
     */
    private void verifi_Ipv() {

        String has_kits_ipv = "0";
        Long id_ra_ipv_detalle=Long.valueOf(0);

        for (int i = 0; i < datos.size(); i++) {

            if ((datos.get(i).getUpdate() && (datos.get(i).getId_ra_ipv_detalle() > 0 ||
                    id_ipv_detalle > 0)) || ( id_ipv_detalle == 0 && datos.get(i).getId_ra_ipv_detalle() > 0) ) { // Si se han actualizado unidades de kits

                id_ra_ipv_detalle =datos.get(i).getId_ra_ipv_detalle();

                if (id_ra_ipv_detalle==0)  id_ra_ipv_detalle = id_ipv_detalle;

                if (datos.get(i).getUnidades() > 0) {

                    has_kits_ipv = "1";

                    break;
                }
            }
        }

        // Nothing is written when no detail id was found.
        if (id_ra_ipv_detalle>0){

          IpvMaestroDetalle.update(id_ra_ipv_detalle,"HAS_SELECTED_KITS",has_kits_ipv,this);
        }
    }

}
