/*
 * Shows a paginated, filterable list of kits for one inspection detail and lets the user set a
 * unit count, a VAT type and, for some kits, a price on each row. Pages load from the server
 * through SyncHandlerGetKits, which asks for a row offset that advances by 8 per page. Each change
 * to a row is sent through SyncHandlerUpdateKitTipo when the kit qualifies; otherwise the row is
 * flagged as modified and flushed later by sendPendingKits, before each new page load and on
 * accept. The activity and its inner adapter share the datos list. syncDone is the single callback
 * for both handler types and tells them apart by identity or type. On close or back, the caller
 * receives a "T"/"F" flag saying whether any kit has units.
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
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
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

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.CategoriaKitAdapter;
import ifs.ra.adapters.VatTypeAdapter;
import ifs.ra.obj.CategoriaKit;
import ifs.ra.obj.IpvMaestroDetalleKit;
import ifs.ra.obj.Kit;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetKits;
import ifs.ra.sync.SyncHandlerUpdateKitTipo;
import ifs.ra.views.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the delegate for its own sync handlers and as the listener for the clearable filter box,
 * whose clear action reloads page 1.
 */
public class Kits extends ListViewPaginationActivity implements View.OnClickListener, SyncHandlerDelegate, ClearableEditText.ClearableEditTextListener {

    /**
     * Rows of the current page only; it is also the adapter's backing list, so it is rebuilt in
     * place and never replaced.
     */
    private final ArrayList<IpvMaestroDetalleKit> datos = new ArrayList<>();
    /**
     * Reception id, passed as a string to both handlers and to the kit-parts screen.
     */
    private String ID_RA_RECEPCION = "0";
    /**
     * Detail id kept as a string and parsed to int or long wherever it is sent, so it must hold a
     * numeric value.
     */
    private String vid_ipv_detalle = "0";
    private ListView lvlistakits;
    private ImageView btnaceptar;
    private ClearableEditText etfiltro;
    private ImageButton btnbuscar;
    private ImageView btnlogo;
    private SyncHandlerGetKits handlerGetKits;
    private SyncHandlerUpdateKitTipo handlerUpdateKitTipo;
    /**
     * Local store helper; updateData writes each unit change through it.
     */
    private Kit kits_f;
    private Boolean finalizada = false;
    private long extension_id = 0;
    private Dialog progressDialog;
    /**
     * Server count of selected kits across all pages, from the last get-kits reply.
     */
    private int total_selected = 0;
    /**
     * How many rows of the loaded page had units > 0 when it arrived; TieneKits subtracts it so
     * the live page is not counted twice.
     */
    private int total_selected_page = 0;
    private int total = 0;
    private ArrayList<View> hlviews;
    private AdaptadorKits adaptador;

    private Spinner spCategoria;
    /**
     * Set before the category adapter is attached so that the spinner's first selection callback
     * is swallowed instead of starting a second load.
     */
    private Boolean bLoadingCategoriesSpinner = true;
    /**
     * True until the first pagination call, which is the only request that asks the server for the
     * category list.
     */
    private Boolean bInitLoad = true;
    private CategoriaKitAdapter categoriaKitAdapter;
    private BroadcastReceiver mMessageReceiver;
    /**
     * Guards against opening the kit-parts screen twice; reset when that screen returns.
     */
    private boolean bShownDetalls = false;
    private TextView tvDialogTitle;
    private ImageView btnCloseDialog;
    private RelativeLayout clDialogTitlebar;

    /**
     * Screen aspect ratio; 1.5 or less selects the 4:3 layouts for both the screen and its rows.
     */
    private float aspectRatio = 2;
    private int fleet = 0;
    /**
     * True while a get-kits request is in flight; pagination returns early while it is set.
     */
    private boolean bSearching = false;
    private int source = 0;
    /**
     * Set by the accept button so that the reply to the last pending update closes the screen.
     */
    private boolean bClose = false;
    /**
     * Guards against opening the price screen twice; reset when a result comes back.
     */
    private boolean bShownKitPrice = false;
    private long workfile_id = 0;
    /**
     * True from the start of an update request until its successful reply.
     */
    private boolean bUpdating = false;
    private long subdivision_id = 0;
    private ArrayList<Vat> branchVatTypes = new ArrayList<>();
    /**
     * Row whose price screen is open, used when that screen returns without data.
     */
    private int kitPricePos = -1;

    /**
     * The intent extras are read before the views because getViews picks the price column labels
     * from subdivision_id and country. The first page is requested before the adapter exists. The
     * adapter then binds the same datos list and receives the VAT types from the extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so a touch outside the dialog-style window does not finish
        // it.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        aspectRatio = Utils.getScreenAspectRatio(this);

        // Chooses the compact layout for ratios up to 1.5, for example a 4:3 screen at 1.33.
        if(aspectRatio <= 1.5)
            setContentView(R.layout.kits_43);
        else
            setContentView(R.layout.kits);

        Globals.init(this);

        getBundle();

        getViews();

        tvDialogTitle.setText(getString(R.string.titulokits));

        kits_f = new Kit(Kits.this);
        // Page numbering starts at 1; pagination(1) asks for row offset 0.
        this.page = 1;
        pagination(this.page);
        adaptador = new AdaptadorKits(this);
        adaptador.setVatTypes(branchVatTypes);
        lvlistakits.setAdapter(adaptador);
    }

    /**
     * The receiver is created and registered on every resume and unregistered in onPause, so it
     * only listens while the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extract data included in the Intent
                String message = intent.getStringExtra("message");
                String workfile = intent.getStringExtra("workfile_id");

                // Only messages for the workfile of the current extension are handled; other
                // workfile ids are ignored.
                if (workfile.equalsIgnoreCase(Globals.getvExtensionWorkfileId(Kits.this) + "")) {

                    // A flag value of 1 means the close came from this device. It is reset to 0
                    // and no message is shown; any other value shows the message.
                    if (Globals.getvExtensionClosedFromTablet(Kits.this) == 1) {
                        Globals.setvExtensionClosedFromTablet(Kits.this, (short) 0);
                    } else {

                        // Confirming the message leaves this screen for the scheduler and finishes
                        // it.
                        DialogInterface.OnClickListener confirm =
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        Intent i = new Intent(Kits.this, ExScheduler.class);
                                        startActivity(i);
                                        finish();
                                    }
                                };

                        Utils.showMessage(message, getString(R.string.ok),
                                Kits.this, confirm);
                    }
                }

            }
        };
        // Register mMessageReceiver to receive messages.
        Kits.this.registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);

        // Reapplies the theme colours in case they changed while the screen was paused.
        setBrandColor();

    }

    @Override
    protected void onPause() {
        // Dismisses the progress dialog before the activity loses focus.
        hideLoading();
        super.onPause();
        // Unregister since the activity is not visible
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Creates the progress dialog through Utils, passing the current one, and keeps the returned
     * dialog so syncDone and onPause can dismiss it.
     */
    private void loading() {
        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog = Utils.showNewProgressDialog(Kits.this, progressDialog, getString(R.string.comentariokits));
    }

    /**
     * Only the search button is routed here; it reloads from page 1 with the current filter text.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnbuscar:
                pagination(1);
                break;
        }
    }

    /**
     * Binds the views, sets the price column headers, and wires the search, accept, close,
     * row-click and category listeners. It also fills the category spinner with a single id-0
     * entry until the server sends the real list.
     */
    @Override
    public void getViews() {
        super.getViews();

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
            public void onClick(View view) {
                close();
            }
        });

        // Price headers: the 4:3 layout first sets an abbreviated label, the other layout the full
        // one. A matching subdivision_id or an "AD" country then replaces it with another tax
        // label, checked in that order.
        TextView tvPrecio = (TextView) findViewById(R.id.tvprecio);
        TextView tvPrecioOferta = (TextView) findViewById(R.id.tvpreciooferta);

        if(aspectRatio <= 1.5) {
            tvPrecio.setText(getResources().getString(R.string.title_pantalla_kits_precio_abr));
            if (subdivision_id == 5) {
                tvPrecio.setText(getResources().getString(R.string.title_price_IGIC_abr));
            } else {
                if (subdivision_id == 18 || subdivision_id == 19) {
                    tvPrecio.setText(getResources().getString(R.string.title_price_IPSI_abr));
                } else {
                    if (Globals.getvCountry().toUpperCase().equals("AD")) {
                        tvPrecio.setText(getResources().getString(R.string.title_price_IGI_abr));
                    }
                }
            }
            tvPrecioOferta.setText(getResources().getString(R.string.title_pantalla_kits_precio_iva));
        }else{
            tvPrecio.setText(getResources().getString(R.string.title_pantalla_kits_precio));
            if (subdivision_id == 18 || subdivision_id == 19) {
                tvPrecio.setText(getResources().getString(R.string.title_price_IPSI_abr));
            } else {
                if (subdivision_id == 5) {
                    tvPrecio.setText(getResources().getString(R.string.title_price_IGIC_abr));
                } else {
                    if (Globals.getvCountry().toUpperCase().equals("AD")) {
                        tvPrecio.setText(getResources().getString(R.string.title_price_IGI_abr));
                    }
                }
            }
            tvPrecioOferta.setText(getResources().getString(R.string.title_pantalla_kits_precio_iva));
        }

        // Right-to-left locales centre both price headers.
        if(Utils.isRTL()) {
            tvPrecio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tvPrecioOferta.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        // Replaces the listener set on this button earlier with the activity, so a tap sets bClose
        // and flushes pending kits instead of going through onClick.
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bClose = true;
                sendPendingKits();
            }
        });

        // Gaining focus fires the same click as a tap, so any call that focuses this button also
        // runs the accept path.
        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    v.performClick();
            }
        });

        etfiltro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus )
                    btnbuscar.setFocusable(true);
            }
        });

        // Registers this activity for the clear event; didClearText then reloads page 1.
        etfiltro.setListener(Kits.this, 0, true);

        // The hardware Enter key starts a search from page 1 and is consumed.
        etfiltro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    pagination(1);
                    return true;
                }
                return false;
            }
        });

        // The IME send action, or an unspecified one, also starts a search from page 1.
        etfiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    pagination(1);
                    return true;
                }
                return false;
            }
        });

        lvlistakits.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Opens the kit-parts screen for the tapped row only if it is not already open.
                // onActivityResult clears the flag when request code 36 returns.
                if(!bShownDetalls) {
                    bShownDetalls = true;

                    Intent i = new Intent(Kits.this, KitParts.class);
                    Bundle b = new Bundle();
                    b.putLong("id", datos.get(position).getId());
                    b.putString("codigo", datos.get(position).getCodigo());
                    b.putString("descripcion", datos.get(position).getDesCorta());
                    b.putInt("checklist", 1);
                    b.putLong("importer", datos.get(position).getImportador());
                    b.putString("id_reception", ID_RA_RECEPCION);
                    b.putBoolean("finalizada", finalizada);
                    b.putLong("workfile_id", workfile_id);
                    b.putInt("source", source);
                    i.putExtras(b);
                    startActivityForResult(i, Globals.CODE_KITS_DESPIECE);
                }
            }
        });

        // Collects the divider views tagged "horizontal_line" so setBrandColor can tint them.
        hlviews = Utils.getViewsByTag((LinearLayout) findViewById(R.id.llmain), "horizontal_line");

        btnlogo = (ImageView) findViewById(R.id.btnlogo);

        setBrandColor();

        // Sets up the pagination controls from the stored totals, which are still 0 at this point.
        checkPagination(total, total_selected);

        spCategoria = (Spinner) findViewById(R.id.spCategoria);
        bLoadingCategoriesSpinner = true;
        categoriaKitAdapter = new CategoriaKitAdapter(this, false);
        // Placeholder entry with id 0 at position 0. pagination filters by category only when the
        // selected position is above 0, so this entry means no filter.
        CategoriaKit kit = new CategoriaKit();
        kit.setId(0L);
        categoriaKitAdapter.add(kit);
        categoriaKitAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spCategoria.setAdapter(categoriaKitAdapter);
        spCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                // After the first callback, every category change reloads with pagination(0),
                // which requests offset 0 and sets the page to 1.
                if (!bLoadingCategoriesSpinner)
                {
                    pagination(0);
                }else
                    bLoadingCategoriesSpinner = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Reads the launch extras. The reception id, finished flag, detail id, fleet and workfile id
     * are read without checks. Source, subdivision, VAT types and extension id keep their defaults
     * when absent.
     */
    private void getBundle() {
        Bundle extras = getIntent().getExtras();
        this.ID_RA_RECEPCION = extras.getString("ID_RA_RECEPCION");
		this.finalizada = extras.getBoolean("FINALIZADA");
		this.vid_ipv_detalle = extras.getString("ID_IPV_DETALLE");
        this.fleet = extras.getInt("fleet");
        if (extras.containsKey("source")) {
            this.source = extras.getInt("source");
        }
        this.workfile_id = extras.getLong("workfile_id");

        if(getIntent().hasExtra("subdivision_id")) {
            this.subdivision_id = extras.getLong("subdivision_id");
        }

        if(getIntent().hasExtra("branchVatTypes")) {
            // Replaces the default empty list with the caller's VAT types, which the adapter later
            // uses for each row's spinner.
            this.branchVatTypes = extras.getParcelableArrayList("branchVatTypes");
        }

        if(getIntent().hasExtra("extension_id")) {
            this.extension_id = extras.getLong("extension_id");
        }
    }

    /**
     * "T" when any kit has units > 0, else "F". The loaded page is counted from datos and other
     * pages from the last server totals.
     */
    private String TieneKits() {
        // Example: the server reported 5 selected with 2 on this page, so 3 are elsewhere. If the
        // page now has 1 row with units, kits becomes 4 and the result is "T".
        int kits = total_selected - total_selected_page;

        for (int i = 0; i < datos.size(); i++) {

            if (datos.get(i).getUnidades() > 0)
                kits++;

        }

        if (kits > 0)
            return "T";
        else
            return "F";
    }

    /**
     * Returns the same kit flag and detail id as close, without the "accion" entry, then lets the
     * system finish the activity.
     */
    @Override
    public void onBackPressed() {
        Bundle b = new Bundle();
        b.putString("KITS", TieneKits());
        b.putInt("vid_ipv_detalle", Integer.parseInt(vid_ipv_detalle));
        Intent i = new Intent();
        i.putExtras(b);
        setResult(Activity.RESULT_OK, i);

        btnaceptar.requestFocus();

        super.onBackPressed();
    }

    /**
     * A successful get-kits reply replaces datos, the totals and possibly the category list. A
     * successful update reply stores the kit's wf_kit_id and may close the screen. A failed,
     * uncancelled result goes to Utils.checkAccess. In every case the progress dialog is dismissed
     * unless the activity is finishing.
     */
    @Override
    public void syncDone(boolean result, SyncHandler handler) {
        if (result) {

            if (handler == handlerGetKits) {

                bSearching = false;

                // The totals are stored before the rows are rebuilt; total_selected_page is then
                // recounted from the new rows.
                total_selected = handlerGetKits.getTotalSelected();
                checkPagination(handlerGetKits.getTotal(), total_selected);

                total = handlerGetKits.getTotal();
                total_selected_page = 0;

                // Each server kit is copied into a new row bound to this detail id. This keeps
                // photos, units, importer, kit id, prices, editability, VAT and wf_kit_id.
                datos.clear();
                for (int i = 0; i < handlerGetKits.getKits().size(); i++) {

                    IpvMaestroDetalleKit kit = handlerGetKits.getKits().get(i);
                    Long newId = kit.getId();
                    String newCodigo = kit.getCodigo();
                    String newMarca = kit.getMarca();
                    String newModelo = kit.getModelo();
                    String newDescripcion = kit.getDesCorta();
                    String newDescripcionLarga = kit.getDesLarga();
                    String newPvp = kit.getPvp().toString();
                    String newPvpOferta = kit.getPvpOferta().toString();

                    // An empty offer price string becomes "0" so that Double.parseDouble below
                    // does not throw.
                    if (newPvpOferta.compareTo("") == 0)
                        newPvpOferta = "0";

                    IpvMaestroDetalleKit newIpvMaestroDetalleKit = new IpvMaestroDetalleKit(
                            newId,
                            Long.parseLong(vid_ipv_detalle),
                            newCodigo,
                            newMarca,
                            newModelo,
                            newDescripcion,
                            newDescripcionLarga,
                            Double.parseDouble(newPvp),
                            Double.parseDouble(newPvpOferta),
                            "F",
                            "",
                            kit.vat_id,
                            kit.vat_value
                    );

                    // Carries over the server's wf_kit_id, which decides whether later unit
                    // changes can be sent straight away.
                    newIpvMaestroDetalleKit.wf_kit_id= kit.wf_kit_id;

                    newIpvMaestroDetalleKit.setPhotos(kit.getPhotos());
                    newIpvMaestroDetalleKit.setUnidades(kit.getUnidades());
                    newIpvMaestroDetalleKit.setImportador(kit.getImportador());
                    newIpvMaestroDetalleKit.setIdKit(kit.getIdKit());
                    newIpvMaestroDetalleKit.setOpPrice(kit.getOpPrice());
                    newIpvMaestroDetalleKit.setRefPrice(kit.getRefPrice());
                    newIpvMaestroDetalleKit.setEditablePrice(kit.getEditablePrice());

                    if (kit.getUnidades() > 0)
                        total_selected_page++;

                    datos.add(newIpvMaestroDetalleKit);
                }

                // datos is the adapter's backing list, so this redraws the rows from the new page.
                adaptador.notifyDataSetChanged();

                paging = false;

                // The category list is rebuilt only when the request asked for it, which
                // pagination does on its first call only. The rebuilt list starts with the id-0
                // entry and then the categories sorted by description, ignoring case.
                if (handlerGetKits.getCategories() == 1) {

                    categoriaKitAdapter.clear();
                    CategoriaKit cat = new CategoriaKit();
                    cat.setId(0L);
                    categoriaKitAdapter.add(cat);

                    Collections.sort(handlerGetKits.getCategoriasKits(), new Comparator<CategoriaKit>() {
                        @Override
                        public int compare(CategoriaKit m1, CategoriaKit m2) {
                            return m1.getDescription().compareToIgnoreCase(m2.getDescription());
                        }
                    });
                    for (int i = 0; i < handlerGetKits.getCategoriasKits().size(); i++) {
                        categoriaKitAdapter.add(handlerGetKits.getCategoriasKits().get(i));
                    }

                }


            } else if (handler instanceof SyncHandlerUpdateKitTipo) {

                // The handler that replied, which may not be the latest one started.
                SyncHandlerUpdateKitTipo handlerUpdateKitTipo = (SyncHandlerUpdateKitTipo) handler;

                // The position is checked against the current page size because a page change can
                // shrink datos after the request was sent.
                if (handlerUpdateKitTipo.wf_kit_id > 0 && handlerUpdateKitTipo.position < datos.size())
                {
                    // A positive unit count keeps the returned wf_kit_id; zero units resets it to
                    // 0, so the next add counts as a new line.
                    if (handlerUpdateKitTipo.getUnidades() > 0)
                        datos.get(handlerUpdateKitTipo.position).wf_kit_id = handlerUpdateKitTipo.wf_kit_id;
                    else
                        datos.get(handlerUpdateKitTipo.position).wf_kit_id = 0L;

                    Utils.dlog("updateData : handlerUpdateKitTipo updated handlerUpdateKitTipo.wf_kit_id : " + handlerUpdateKitTipo.wf_kit_id );
                }
                else
                    Utils.dlog("updateData : NOT UPDATINF handlerUpdateKitTipo updated handlerUpdateKitTipo.wf_kit_id : " + handlerUpdateKitTipo.wf_kit_id );

                // Clears the in-flight flag before the optional close, which bClose requests from
                // the accept button.
                bUpdating = false;

                hideLoading();
                if(bClose)
                    close();
            }

        } else {
            // A cancelled handler is ignored; otherwise access is rechecked, and a failed get-kits
            // request frees pagination for another try.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler);

                if (handler == handlerGetKits) {
                    bSearching = false;
                }
            }
        }

        // Handler references are cleared after every result, so the get-kits check only matches
        // a live request.
        if (handler == handlerGetKits)
            handlerGetKits = null;

        // Only the latest update handler is tracked here, so a reply from an older one leaves the
        // reference untouched.
        if (handler == handlerUpdateKitTipo)
            handlerUpdateKitTipo = null;

        // Dismisses only while the activity is alive.
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Pushes row i's units, price and VAT to the server when the row has a wf_kit_id or exactly 1
     * unit. Otherwise, and when offline, it only flags the row for sendPendingKits. In both cases
     * it redraws the list and saves the units locally.
     */
    private void updateData(final int i) {

        // When an update is still in flight, the thread sleeps once for 200 ms and then carries on
        // whether or not that reply has arrived.
        if (bUpdating) {

            try {
                Thread.sleep(200);
            } catch (Exception ex) {
            }

        }

        // A row with no wf_kit_id and a unit count other than 1 waits 500 ms before the checks
        // below.
        if (datos.get(i).wf_kit_id ==0 && datos.get(i).getUnidades() != 1) {

            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }

        }

        Utils.dlog("updateData wf_kit_id : " + datos.get(i).wf_kit_id + " units : " + datos.get(i).getUnidades());

        if (Utils.checkInternetConnection(this))
        {
            // Example: a new row going from 0 to 1 unit has wf_kit_id 0 but units 1, so it is
            // sent. The same row at 2 units with wf_kit_id still 0 is only flagged.
            if (datos.get(i).wf_kit_id > 0l || datos.get(i).getUnidades() == 1) {

                bUpdating = true;

                handlerUpdateKitTipo = new SyncHandlerUpdateKitTipo(this, this);
                handlerUpdateKitTipo.setId(datos.get(i).getId().toString());
                handlerUpdateKitTipo.setWorkfileID(workfile_id);
                handlerUpdateKitTipo.setIdRa(ID_RA_RECEPCION);
                handlerUpdateKitTipo.setUnidades(datos.get(i).getUnidades());
                handlerUpdateKitTipo.setImportador(datos.get(i).getImportador());
                handlerUpdateKitTipo.setIDDetalle(Integer.parseInt(vid_ipv_detalle));
                handlerUpdateKitTipo.setIDIpvDetalle(Integer.parseInt(vid_ipv_detalle));
                handlerUpdateKitTipo.setFleet(fleet);
                handlerUpdateKitTipo.setSource(source);

                // The row's offer price is sent only for kits with an editable price; other kits
                // send no price.
                if(datos.get(i).getEditablePrice() == 1) {
                    handlerUpdateKitTipo.setPrice(datos.get(i).getPvpOferta());
                }

                // The extension id is sent only when the caller supplied a positive one.
                if(extension_id > 0) {
                    handlerUpdateKitTipo.extension_id = extension_id;
                }

                // The position and current wf_kit_id travel with the handler so syncDone can
                // update the right row.
                handlerUpdateKitTipo.position = i;
                handlerUpdateKitTipo.wf_kit_id = datos.get(i).wf_kit_id;

                handlerUpdateKitTipo.vat_id = datos.get(i).vat_id;
                handlerUpdateKitTipo.vat_value = datos.get(i).vat_value;

                // Started before loading, so the progress dialog appears after the request is
                // already running.
                handlerUpdateKitTipo.start();

                loading();
            }
            else
                datos.get(i).setModified(true);

        }
        else {

            // Offline changes are only flagged; the next sendPendingKits retries them.
            datos.get(i).setModified(true);
        }

        adaptador.notifyDataSetChanged();

        // Records the units in local storage with "T", whatever happened with the server call
        // above.
        kits_f.updateDetalleKit(Long.parseLong(datos.get(i).getId().toString()), "T", datos.get(i).getUnidades());
    }

    /**
     * Applies the secondary colour to the accept and search buttons and the dividers, and the
     * brand and text colours to the title bar and close button.
     */
    @Override
    public void setBrandColor() {
        super.setBrandColor();

        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageButtonEnabled(this, btnbuscar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());

        for (View view: hlviews) {
            view.setBackgroundColor(Theme.getSecondaryColor());
        }
    }

    /**
     * Sends at most one flagged row per call, the first found, and clears its flag first so that
     * it is not picked again. When closing and nothing was sent, it closes at once; otherwise the
     * update reply closes the screen.
     */
    private void sendPendingKits() {

        boolean bSend = false;

        for (int k = 0; k < datos.size(); k++) {

            if(datos.get(k).getModified())
            {
                datos.get(k).setModified(false);
                updateData(k);
                bSend = true;
                break;
            }
        }

        if (bClose && !bSend)
            close();
    }

    /**
     * Requests page p from the server after flushing one pending row. A p of 0 comes from a
     * category change and maps to offset 0 and page 1.
     */
    @Override
    public void pagination(int p) {

        // Ignores new requests while a load is in flight, so repeated Enter or search taps do not
        // stack.
        if(bSearching)
            return;

        bSearching = true;

        int StartRowIndex = 0;

        // Offset is (p - 1) * 8, for example p = 3 gives row 16. p = 0 and p = 1 both give 0.
        if(p!=0)
            StartRowIndex = (p - 1) * 8;

        // Sends one pending row change before the page is replaced, so that change is not lost
        // when datos is rebuilt.
        sendPendingKits();

        if(p == 0)
            this.page = p + 1;
        else
            this.page = p;

        loading();
        handlerGetKits = new SyncHandlerGetKits(this, this);
        handlerGetKits.setId(vid_ipv_detalle);
        handlerGetKits.setStart(StartRowIndex);
        handlerGetKits.setFiltro(etfiltro.getText().toString());
        handlerGetKits.setFleet(fleet);
        handlerGetKits.setSource(source);

        // The finished flag is sent as 1 or 0.
        if(finalizada)
            handlerGetKits.setClosed(1);
        else
            handlerGetKits.setClosed(0);

        if (bInitLoad) {
            handlerGetKits.setCategories(1);
            bInitLoad = false;
        } else
            handlerGetKits.setCategories(0);


        // Position 0 is the id-0 placeholder and adds no category filter.
        if (spCategoria.getSelectedItemPosition() >0)
        {
            CategoriaKit cat = (CategoriaKit)spCategoria.getItemAtPosition(spCategoria.getSelectedItemPosition());

            if (cat != null)
                handlerGetKits.setIdCategoria(cat.getId());
        }

        handlerGetKits.start();


    }

    /**
     * Clearing the filter box reloads from page 1 with the now empty filter.
     */
    @Override
    public void didClearText(int e) {
        pagination(1);
    }

    /**
     * Row adapter over datos. Each row shows code, description, price, taxed price, units with
     * add/minus buttons and a VAT spinner, and every row change goes back to the activity through
     * showKitPrice or updateData.
     */
    class AdaptadorKits extends ArrayAdapter {

        Activity context;
        private ArrayList<Vat> vatTypes = new ArrayList<>();

        AdaptadorKits(Activity context)  {

            // Passes datos itself, so the adapter always reflects the activity's current page.
            super(context, ifs.ra.R.layout.listitem_kits, datos);
            this.context = context;

        }

        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {

            public ImageView btnAdd;
            public ImageView btnMinus;
            public TextView tvcodigo;
            public TextView tvdescrip;
            public TextView tvprecio;
            public TextView tvpreciooferta;
            public EditText etunidades;
            public Spinner spVatTypes;
            public View hlfooter;
            public LinearLayout ly1;

            private void loadView(View view) {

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
         * Binds row position: colours and button icons from the unit count, a two-size
         * description, prices with and without tax, and fresh click and spinner listeners.
         * Listeners are rebuilt on every call because they capture this position and holder.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View item = convertView;
            final ViewHolder holder;

            if (item == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                item = inflater.inflate(ifs.ra.R.layout.listitem_kits, null);

                // On 4:3 screens the compact row layout replaces the inflated standard one.
                if(aspectRatio <= 1.5)
                    item = inflater.inflate(R.layout.listitem_kits_43, null);

                holder = new ViewHolder();
                holder.loadView(item);
                item.setTag(holder);

            } else {

                holder = (ViewHolder) item.getTag();

            }

            final View lyprimero = item;
            final ImageView btnAdd = holder.btnAdd;
            final ImageView btnMinus = holder.btnMinus;

            // Secondary colour at alpha 30 of 255, used as the row background when it has units.
            int greenWithAlpha = ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 30);

            if (datos.get(position).getUnidades() > 0 )
            {

                item.setBackgroundColor(greenWithAlpha);
                btnAdd.setImageResource(R.drawable.btn_add_selected);
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                btnMinus.setImageResource(R.drawable.btn_minus_selected);
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            }
            else
            {
                item.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));
                btnAdd.setImageResource(R.drawable.btn_add);
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                btnMinus.setImageResource(R.drawable.btn_minus);
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            }

            // The code is rendered as HTML after Utils.fixHtmlLines.
            holder.tvcodigo.setText(Html.fromHtml(Utils.fixHtmlLines(datos.get(position).getCodigo())));

            String text = "";

            // The description is split on "<br/>": the first part keeps full size and the rest
            // joins with newlines at 0.8 size. Example: "A<br/>B<br/>C" becomes "A\nB\nC", with
            // the smaller span covering indexes 1 to 5.
            final String [] parts = datos.get(position).getDesCorta().split("<br/>");

            String firstLine = parts[0];
            String otherLines = "";

            for(int j = 1; j < parts.length; j++) {
                if(j > 1)
                    otherLines+="\n";

                otherLines+=parts[j];
            }

            if(otherLines.length() > 0) {

                text = firstLine + "\n" + otherLines;
                Spannable spannable = new SpannableString(text);

                float proportion = 0.8f;
                spannable.setSpan(new RelativeSizeSpan(proportion), firstLine.length(), text.length(), 0);

                holder.tvdescrip.setText(spannable);

            } else {
                holder.tvdescrip.setText(firstLine);

            }

            holder.hlfooter.setBackgroundColor(Theme.getSecondaryColor());

            LinearLayout layout = (LinearLayout)findViewById(R.id.ly1);
            hlviews = Utils.getViewsByTag(layout, "horizontal_line");

            final EditText unidades = holder.etunidades;

            holder.tvcodigo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, position, 0);
                }
            });

            holder.tvdescrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, position, 0);
                }
            });

            // The units box is read-only; only the add and minus buttons change it.
            holder.etunidades.setEnabled(false);
            holder.btnAdd.setTag(String.valueOf(position));
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A finished reception ignores the buttons.
                    if (!finalizada) {

                        int inumero = 0;

                        // Reads the shown count with line breaks removed; an empty box counts as
                        // 0.
                        String numero = unidades.getText().toString().replaceAll("[\n\r]", "");

                        if (!numero.isEmpty() && !numero.equalsIgnoreCase("")) {
                            inumero = Integer.parseInt(numero);
                        }

                        // A row with no wf_kit_id cannot go past 2 units: at a count of 2 or more
                        // the click stops here.
                        if (datos.get(position).wf_kit_id ==0 && inumero>1)
                        {
                            return;
                        }

                        // Units are capped at 99, so a click at 99 leaves the count unchanged.
                        if (inumero < 99) {
                            inumero++;

                            unidades.requestFocus();
                            unidades.setText(String.valueOf(inumero));
                        }

                        if(inumero > 0)
                        {
                            lyprimero.setBackgroundColor(greenWithAlpha);
                            btnAdd.setImageResource(R.drawable.btn_add_selected);
                            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                            btnMinus.setImageResource(R.drawable.btn_minus_selected);
                            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                        }
                        else
                        {
                            lyprimero.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));
                            btnAdd.setImageResource(R.drawable.btn_add);
                            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                            btnMinus.setImageResource(R.drawable.btn_minus);
                            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                        }

                        // Acts only when the count differs from the stored one. Kits with an
                        // editable price open the price screen, which calls updateData when it
                        // returns; other kits are sent at once.
                        if ((position <datos.size() && (datos.get(position).getUnidades() != inumero))) {

                            datos.get(position).setUnidades(inumero);
                            datos.get(position).setModified(false);

                            if(datos.get(position).getEditablePrice() == 1)
                                showKitPrice(position);
                            else
                                updateData(position);
                        }
                    }
                }
            });

            holder.btnMinus.setTag(String.valueOf(position));
            holder.btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!finalizada) {

                        int inumero = 0;

                        String numero = unidades.getText().toString().replaceAll("[\n\r]", "");

                        if (!numero.isEmpty() && !numero.equalsIgnoreCase("")) {
                            inumero = Integer.parseInt(numero);
                        }

                        // Units never go below 0. Minus never opens the price screen, even for
                        // editable prices.
                        if (inumero > 0) {
                            inumero--;

                            unidades.requestFocus();
                            unidades.setText(String.valueOf(inumero));
                        }

                        if(inumero > 0)
                        {
                            lyprimero.setBackgroundColor(greenWithAlpha);
                            btnAdd.setImageResource(R.drawable.btn_add_selected);
                            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                            btnMinus.setImageResource(R.drawable.btn_minus_selected);
                            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                        }
                        else
                        {
                            lyprimero.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));
                            btnAdd.setImageResource(R.drawable.btn_add);
                            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                            btnMinus.setImageResource(R.drawable.btn_minus);
                            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
                        }

                        if ((position <datos.size() && (datos.get(position).getUnidades() != inumero))) {
                            datos.get(position).setUnidades(inumero);
                            datos.get(position).setModified(false);
                            updateData(position);
                        }
                    }
                }
            });

                // Shows the offer price when present, else pvp. The second column applies the
                // row's VAT value to that same price through Utils.getTaxPrice.
                Double price = datos.get(position).getPvp();

                if(position <datos.size() && (datos.get(position).getPvpOferta() != null))
                    price = datos.get(position).getPvpOferta();

                holder.tvprecio.setText(Utils.getCurrencyFormat(price, Kits.this));
            if(Utils.isRTL()) {
                holder.tvprecio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

                holder.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(price, datos.get(position).vat_value), Kits.this));

            if(Utils.isRTL()) {
                holder.tvpreciooferta.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

                holder.tvprecio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListView) parent).performItemClick(v, position, 0);
                    }
                });

                holder.tvpreciooferta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListView) parent).performItemClick(v, position, 0);
                    }
                });

            // The box is always reset from the stored units, so a recycled row never shows another
            // row's count.
            holder.etunidades.setText(String.valueOf(datos.get(position).getUnidades()));
            holder.tvcodigo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            // Each bind builds a new VAT adapter holding every VAT type.
            VatTypeAdapter adapter = new VatTypeAdapter(context);

            adapter.setNotifyOnChange(true);
            adapter.clear();

            for (int j = 0; j < vatTypes.size(); j++) {
                adapter.add(vatTypes.get(j));
            }

            adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
            holder.spVatTypes.setAdapter(adapter);

            // The old listener is removed before setSelection so that the selection made below
            // does not reach a listener bound to another position.
            holder.spVatTypes.setOnItemSelectedListener(null);

            // Selects the entry whose id matches the row's vat_id. When no entry matches, or
            // vat_id is 0 or less, the first entry stays selected.
            if (datos.get(position).vat_id > 0)
            {
                int selected = 0;

                for (int j = 0; j < vatTypes.size(); j++) {

                    if (vatTypes.get(j).getId() == datos.get(position).vat_id)
                        selected = j;
                }

                holder.spVatTypes.setSelection(selected);
            }

            final IpvMaestroDetalleKit det = (IpvMaestroDetalleKit) getItem(position);

            // Ignores callbacks whose VAT id equals the stored one, which includes the selection
            // restored above. A real change stores the new id and value, redraws the taxed price,
            // and for rows with units flags and sends the change.
            holder.spVatTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {

                    if (vatTypes.size()>0 && datos.get(position).vat_id != vatTypes.get(pos).getId())
                    {
                        datos.get(position).vat_id = vatTypes.get(pos).getId();
                        datos.get(position).vat_value = vatTypes.get(pos).getValue();

                        if (position < datos.size() && datos.get(position).getPvpOferta() != null)
                            holder.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(det.getPvpOferta(), det.vat_value), Kits.this));
                        else
                            holder.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(det.getPvp(), det.vat_value), Kits.this));

                        if (position < datos.size() && datos.get(position).getUnidades() > 0) {
                            datos.get(position).setModified(true);
                            updateData(position);
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // A single VAT type leaves nothing to choose, so the spinner is disabled and drawn
            // with the disabled background.
            if(vatTypes.size() == 1) {
                holder.spVatTypes.setEnabled(false);
                holder.spVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);
            }
            return (item);
        }

        /**
         * Stores the list reference, so later changes to that list show on the next bind.
         */
        public void setVatTypes(ArrayList<Vat> vatTypes)
        {
            this.vatTypes = vatTypes;
        }
    }

    /**
     * Clears whichever tracked handler sent the message, then lets Utils show its error text.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler){

        if (handler == handlerGetKits)
            handlerGetKits = null;

        if (handler == handlerUpdateKitTipo)
            handlerUpdateKitTipo = null;

        Utils.parseHandlerMessage(this, handler.getErrorMessage());

    }


    /**
     * Returns RESULT_OK with "accion" = "datos", the kit flag from TieneKits and the detail id as
     * an int, then finishes.
     */
    public void close()
    {
        Bundle b = new Bundle();
        b.putString("accion", "datos");
        b.putString("KITS", TieneKits());
        b.putInt("vid_ipv_detalle", Integer.parseInt(vid_ipv_detalle));
        Intent i = new Intent();
        i.putExtras(b);

        setResult(Activity.RESULT_OK, i);

        btnaceptar.requestFocus();

        finish();

    }

    /**
     * Request code 58 resets the price guard and sends row updates; 36 resets the kit-parts guard.
     * Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 58:

                bShownKitPrice = false;

                if(data != null) {
                    // With data, the returned price passes through Utils.getPriceDiscountTax and
                    // becomes both pvp and offer price of the returned position before sending.
                    int pos = data.getExtras().getInt("pos");

                    Double price = Utils.getPriceDiscountTax(data.getExtras().getDouble("price"));
                    datos.get(pos).setPvpOferta(price);
                    datos.get(pos).setPvp(price);
                    updateData(pos);
                } else {
                    // Without data the stored position is sent with its existing price; its units
                    // were already changed by the add button.
                    updateData(kitPricePos);
                }
                break;

            case 36:
                bShownDetalls = false;
                break;

            default:
                break;

        }
    }

    /**
     * Opens the price screen for row pos unless it is already open, sending the kit id, the
     * position and the current price: the offer price when present, else pvp.
     */
    public void showKitPrice(int pos)
    {
        if(!bShownKitPrice) {
            bShownKitPrice = true;
            kitPricePos = pos;

            Intent i = new Intent(this, KitPrice.class);
            Bundle b = new Bundle();
            b.putLong("id", datos.get(pos).getId());
            b.putInt("pos", pos);

            Double p = datos.get(pos).getPvp();

            if (pos < datos.size() && datos.get(pos).getPvpOferta() != null)
                p = datos.get(pos).getPvpOferta();

            b.putDouble("price", p);
            i.putExtras(b);

            startActivityForResult(i, Globals.CODE_KIT_PRICE);
        }

    }
}
