/*
 * Shows a paged list of labours (type 0) or spare parts (type 1) that the user can filter by text
 * and brand, and returns the row they pick. onCreate reads the intent extras and calls pagination,
 * which starts a SyncHandlerGetLabours or SyncHandlerGetSpareParts for one page of 8 rows.
 * syncDone refills PartBaseAdapter from whichever handler finished, marks rows already present in
 * the manual kit, then clears that handler field and the progress dialog. getStock runs a separate
 * stock request for one row, and its result is written back into the row saved in
 * position_selected. addPart returns the chosen part with RESULT_OK; close and back return
 * RESULT_OK with no part.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.PartBaseAdapter;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetLabours;
import ifs.ra.sync.SyncHandlerGetSpareParts;
import ifs.ra.sync.SyncHandlerGetStock;

import java.util.ArrayList;

public class PartBases extends ListViewPaginationActivity implements View.OnClickListener, SyncHandlerDelegate {

    private PartBaseAdapter PartBaseAdapter;
    private EditText etfiltro;

    private Boolean finalizada = false;
    private RelativeLayout clDialogTitlebar;
    private TextView tvDialogTitle;
    private ImageView btnCloseDialog;
    private ArrayList<View> hlviews;
    private ImageView btnlogo;
    private SyncHandlerGetSpareParts handlerGetSpareParts;
    private SyncHandlerGetLabours handlerGetLabours;
    private SyncHandlerGetStock handlerGetStock;
    /**
     * Filled from the "ref_id" extra and sent as the id of both list requests.
     */
    private long id_reception = 0;
    private long workfile_id = 0;
    private Dialog progressDialog;
    private ImageButton btnbuscar;
    private ImageView btnaceptar;
    private ListView lvlistaparts;
    /**
     * Selected count reported by the last list response, minus the rows on the current page that
     * already have units.
     */
    private int total_selected = 0;
    /**
     * Row whose stock request is pending; getStock sets it and syncDone reads it when the stock
     * arrives.
     */
    private int position_selected = 0;
    private float aspectRatio = 2;
    private ArrayList<String> list_delete;
    private ImageView chkAll;
    /**
     * True until the first pagination call, which calls loadHandler directly; later calls go
     * through loadPagination.
     */
    private boolean bFirstLoad = true;
    private boolean bPagination = false;
    /**
     * Selects the list: 0 requests labours, 1 requests spare parts, and a missing "type" extra
     * reads as 0.
     */
    private short type = 0;
    private KitManual manual_kit;
    private long manual_kit_id = 0;
    private int source = 0;
    /**
     * Toggled by chkAll and sent to both list requests as the short 1 or 0.
     */
    private boolean no_filter_brand = false;
    private Vat defaultVat = null;
    private long action_type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Touches outside the dialog window do not close it, so the result is only set by close,
        // back or addPart.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);

        // Check screen size
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        aspectRatio = Utils.getScreenAspectRatio(PartBases.this);
        // A ratio of 1.5 or less, such as 4:3 (about 1.33), uses the partbase_43 layout; a 16:9
        // screen (about 1.78) uses partbase.
        if (aspectRatio <= 1.5) {
            setContentView(R.layout.partbase_43);
        }
        else {
            setContentView(R.layout.partbase);
        }

        Globals.init(PartBases.this);

        getViews();
        // getBundle must run before the title setup and before pagination, because both read type.
        getBundle();

        TextView tvunits = findViewById(R.id.tvunits);
        if (tvunits != null)
            tvunits.setVisibility(type == 1 ? View.INVISIBLE : View.VISIBLE);

        // The title defaults to spare parts; type 0 switches it to labours and renames the units
        // column to time units.
        tvDialogTitle.setText(getString(R.string.title_add_sparepart));
        if (type == 0) {
            tvDialogTitle.setText(getString(R.string.title_add_labour));

            tvunits.setText(R.string.title_time_units);
        }
        // For type 1 the units column was hidden above; when Globals.getvStock() is positive it is
        // shown again as the tyre stock column.
        if (type == 1 && Globals.getvStock() > 0) {
            tvDialogTitle.setText(getString(R.string.title_add_sparepart));

            tvunits.setText(R.string.title_tyre_stock);
            tvunits.setVisibility(View.VISIBLE);
        }

        //Paginación
        page = 1;//Página 1 por defecto
        // Page 1 gives start 0, so the first request asks for the first 8 rows.
        pagination(1);
        // The adapter shares the list_delete list taken from the intent.
        PartBaseAdapter = new PartBaseAdapter(PartBases.this);
        PartBaseAdapter.setFinalizada(finalizada);
        PartBaseAdapter.setList_delete(list_delete);
        lvlistaparts.setAdapter(PartBaseAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setBrandColor();
    }

    private void loading() {
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        // Utils.showNewProgressDialog receives the current dialog and the result replaces it in
        // progressDialog.
        progressDialog = Utils.showNewProgressDialog(PartBases.this, progressDialog, getString(R.string.title_parts_loading));
    }

    private void loadingStock() {
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog = Utils.showNewProgressDialog(PartBases.this, progressDialog, getString(R.string.title_stock_loading));
    }

    /**
     * Only the search button is handled here; it reloads from page 1 using the current filter
     * text.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnbuscar) {
            pagination(1);
        }
    }

    @Override
    public void getViews() {
        super.getViews();

        btnbuscar = findViewById(R.id.btnbuscar);
        btnaceptar = findViewById(R.id.btnaceptar);
        lvlistaparts = findViewById(R.id.lvlistaparts);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar);

        // This listener is replaced by the one set below, so tapping accept runs close.
        btnaceptar.setOnClickListener(this);
        btnaceptar.setFocusableInTouchMode(true);
        btnbuscar.setOnClickListener(this);

        etfiltro = findViewById(R.id.etfiltro);
        TextView tvPrecio = findViewById(R.id.tvprecio);

        btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        // Gaining focus performs a click, so any requestFocus on the accept button runs close.
        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }
            }
        });

        // Views tagged "horizontal_line" are kept so setBrandColor can recolour them.
        hlviews = Utils.getViewsByTag((LinearLayout) findViewById(R.id.llmain), "horizontal_line");

        btnlogo = findViewById(R.id.btnlogo);

        RelativeLayout rlfiltro = findViewById(R.id.rlfiltro);
        rlfiltro.setVisibility(View.VISIBLE);

        chkAll = findViewById(R.id.chkAll);
        Theme.setImageViewEnabled(PartBases.this, chkAll, true);
        // getBundle has not run yet and never sets no_filter_brand, so the box always starts
        // unchecked.
        chkAll.setImageResource(no_filter_brand ? R.drawable.checkbox_checked : R.drawable.checkbox);
        chkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the brand filter, updates the checkbox image and reloads page 1.
                no_filter_brand = !no_filter_brand;
                if (no_filter_brand) {
                    chkAll.setImageResource(R.drawable.checkbox_checked);
                } else {
                    chkAll.setImageResource(R.drawable.checkbox);
                }
                pagination(1);
            }
        });
    }

    private void getBundle() {
        // The extras must be present; a missing long, int or short key reads as 0, and a missing
        // parcelable as null.
        Bundle bundle = getIntent().getExtras();

        id_reception = bundle.getLong("ref_id");
        manual_kit_id = bundle.getLong("manual_kit_id");
        source = bundle.getInt("source");
        type = bundle.getShort("type");
        manual_kit = bundle.getParcelable("manual_kit");
        workfile_id = bundle.getLong("workfile_id");
        defaultVat = bundle.getParcelable("defaultVat");
        // Read straight from the intent and handed to the adapter; it is null when the caller
        // sends no list.
        list_delete = getIntent().getStringArrayListExtra("list_delete");
        action_type = bundle.getLong("action_type");
    }

    @Override
    public void onBackPressed() {
        // The empty bundle carries no "part", so the caller sees RESULT_OK without a selection.
        Bundle bundle = new Bundle();

        Intent iresult = new Intent();
        iresult.putExtras(bundle);
        setResult(RESULT_OK, iresult);
        // Focusing the accept button triggers its focus listener, which clicks it and runs close.
        btnaceptar.requestFocus();
        Utils.forceHideKeyboard(PartBases.this);
        super.onBackPressed();
    }

    /**
     * Finds which request ended by comparing the handler with the three handler fields, so a
     * handler that no longer matches any field only gets the cleanup below.
     */
    public void syncDone(boolean completedOK, SyncHandler handler) {

        Bundle bundle;

        if (completedOK) {
            if (handler == this.handlerGetSpareParts) {
                // Example: 5 selected reported and 2 rows on this page with units above 0 leaves
                // total_selected at 3; checkPagination gets the value before the subtraction.
                total_selected = handlerGetSpareParts.getTotalSelected();
                checkPagination(handlerGetSpareParts.getTotal(), total_selected);
                // Clearing first makes each response replace the previous page instead of adding
                // to it.
                PartBaseAdapter.clear();
                int units = 0;
                for (int i = 0; i < handlerGetSpareParts.getSpareParts().size(); i++) {
                    PartBase spare = handlerGetSpareParts.getSpareParts().get(i);
                    if (spare.getUnits() != null && spare.getUnits() > 0)
                        units++;
                    PartBaseAdapter.add(spare);
                }
                total_selected -= units;
                PartBaseAdapter.notifyDataSetChanged();
                //Control de selected vs dataset
                CheckSelectedParts();
                paging = false;
                Utils.forceHideKeyboard(PartBases.this);
            } else if (handler == this.handlerGetLabours) {
                total_selected = handlerGetLabours.getTotalSelected();
                checkPagination(handlerGetLabours.getTotal(), total_selected);
                PartBaseAdapter.clear();
                int units = 0;
                for (int i = 0; i < handlerGetLabours.getLabours().size(); i++) {
                    PartBase labour = handlerGetLabours.getLabours().get(i);
                    if (labour.getUnits() != null && labour.getUnits() > 0)
                        units++;
                    PartBaseAdapter.add(labour);
                }
                total_selected -= units;
                PartBaseAdapter.notifyDataSetChanged();
                //Control de selected vs dataset
                CheckSelectedParts();
                paging = false;
                Utils.forceHideKeyboard(PartBases.this);
            } else if (handler == this.handlerGetStock) {

                // The stock dialog is dismissed here, unless the activity is finishing, before the
                // row is updated.
                if (!Utils.checkActivityIsFinishing(PartBases.this)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                // The stock goes into the row saved by getStock, whatever page is on screen now.
                PartBaseAdapter.getItem(position_selected).setStock(handlerGetStock.getStock());
                PartBaseAdapter.notifyDataSetChanged();

                //Control de selected vs dataset
                CheckSelectedParts();

                paging = false;
                Utils.forceHideKeyboard(PartBases.this);
            }
        } else {
            //Check si no ha sido cancelado
            if (!handler.getCancelled()) {

                //Check acceso. Cerrar si usuario inválido.
                Utils.checkAccess(PartBases.this, handler);
                // An invalid validation key or denied access finishes with
                // RESULT_CODE_ACCESS_DENIED and "accion" set to "datos".
                if (handler.getErrorMessage() != null && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
                    bundle = new Bundle();
                    bundle.putString("accion", "datos");

                    Intent iresult = new Intent();
                    iresult.putExtras(bundle);
                    setResult(Globals.RESULT_CODE_ACCESS_DENIED, iresult);
                    // The focus listener is removed first, because otherwise requestFocus would
                    // click accept and close would replace the result with RESULT_OK.
                    btnaceptar.setOnFocusChangeListener(null);
                    btnaceptar.requestFocus();
                    finish();
                }
                else if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("workfile_id"))
                    Utils.showMessage(getString(R.string.title_stock_invalid_workfile_id), getString(R.string.title_ok), PartBases.this);

            }
        }
        // The finished handler is cleared on success and on failure.
        if (handler == this.handlerGetSpareParts)
            this.handlerGetSpareParts = null;
        if (handler == this.handlerGetLabours)
            this.handlerGetLabours = null;
        if (handler == this.handlerGetStock)
            this.handlerGetStock = null;

        // The list dialog stays open while bPagination is set; otherwise it is dismissed unless
        // the activity is finishing.
        if (!Utils.checkActivityIsFinishing(PartBases.this)) {
            if (progressDialog != null && !bPagination) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // Focus moves to the title bar, away from the filter field.
        tvDialogTitle.setFocusable(true);
        tvDialogTitle.requestFocus();
    }

    /**
     * Sets wfId to 1 on each shown row whose id and importer id both match an entry in the manual
     * kit, comparing labours for type 0 and spare parts otherwise. Does nothing without a manual
     * kit.
     */
    private void CheckSelectedParts() {
        if (manual_kit == null)
            return;

        for (int i = 0; i < PartBaseAdapter.getCount(); i++) {
            if (type == 0) {
                for (int j = 0; j < manual_kit.getLabours().size(); j++) {
                    if (manual_kit.getLabours().get(j).getId() == PartBaseAdapter.getItem(i).getId() && manual_kit.getLabours().get(j).getImporterId() == PartBaseAdapter.getItem(i).getImporterId()) {
                        PartBaseAdapter.getItem(i).setWfId((long) 1);
                    }
                }
            } else {
                for (int j = 0; j < manual_kit.getSpareparts().size(); j++) {
                    if (manual_kit.getSpareparts().get(j).getId() == PartBaseAdapter.getItem(i).getId() && manual_kit.getSpareparts().get(j).getImporterId() == PartBaseAdapter.getItem(i).getImporterId()) {
                        PartBaseAdapter.getItem(i).setWfId((long) 1);
                    }
                }
            }
        }
        PartBaseAdapter.notifyDataSetChanged();
    }


    /**
     * Called on every resume so the buttons, title bar and divider lines follow the current theme
     * colours.
     */
    public void setBrandColor() {

        Theme.setImageViewEnabled(PartBases.this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

        Theme.setImageButtonEnabled(PartBases.this, btnbuscar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

        for (View view : hlviews) {
            view.setBackgroundColor(Theme.getSecondaryColor());
        }
    }

    /**
     * Pages hold 8 rows: requested page 3 gives start (3 - 1) * 8 = 16 and page 3, while page 0 is
     * treated as page 1 with start 0. The first call starts the request itself; later calls clear
     * bPagination and go through loadPagination, which does the same arithmetic.
     */
    public void pagination(int requestedPage) {
        if (bFirstLoad) {
            bFirstLoad = false;

            int start = 0;
            if (requestedPage != 0)
                start = (requestedPage - 1) * 8;

            if (requestedPage == 0)
                page = requestedPage + 1;
            else
                page = requestedPage;

            loading();

            loadHandler(start);
        } else {
            loading();

            bPagination = false;
            loadPagination(requestedPage);
        }
    }

    /**
     * Builds a fresh handler from the current filter text, brand flag, kit, source and start. Only
     * types 0 and 1 start a request.
     */
    private void loadHandler(int start) {

        if (type == 1) {
            handlerGetSpareParts = new SyncHandlerGetSpareParts(PartBases.this, PartBases.this);
            handlerGetSpareParts.setId(id_reception);
            handlerGetSpareParts.setManualKitId(manual_kit_id);
            handlerGetSpareParts.setSource(source);
            handlerGetSpareParts.setFilter(etfiltro.getText().toString());
            handlerGetSpareParts.no_filter_brand = no_filter_brand ? (short) 1 : 0;
            handlerGetSpareParts.setStart(start);
            // The VAT value is sent only when the caller passed a defaultVat.
            if (defaultVat != null)
                handlerGetSpareParts.vat = defaultVat.getValue();
            // The action type is sent only with spare part requests.
            handlerGetSpareParts.setAction_type(action_type);
            handlerGetSpareParts.start();
        } else if (type == 0) {
            handlerGetLabours = new SyncHandlerGetLabours(PartBases.this, PartBases.this);
            handlerGetLabours.setId(id_reception);
            handlerGetLabours.setManualKitId(manual_kit_id);
            handlerGetLabours.setSource(source);
            handlerGetLabours.setFilter(etfiltro.getText().toString());
            handlerGetLabours.no_filter_brand = no_filter_brand ? (short) 1 : 0;
            handlerGetLabours.setStart(start);
            if (defaultVat != null)
                handlerGetLabours.vat = defaultVat.getValue();
            handlerGetLabours.start();
        }
    }

    private void loadPagination(int requestedPage) {
        int start = 0;
        if (requestedPage != 0)
            start = (requestedPage - 1) * 8;

        if (requestedPage == 0) {
            this.page = requestedPage + 1;
        } else {
            this.page = requestedPage;
        }

        loadHandler(start);
    }

    /**
     * The progress dialog is dismissed so its window does not outlive the activity.
     */
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStop() {

        // The dialog is closed whenever the activity stops, even if a request is still running.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onStop();
    }

    /**
     * Clears the matching list handler (the stock handler is left as is) and passes the handler's
     * error message to Utils.parseHandlerMessage.
     */
    public void catchHandlerMessage(SyncHandler handler) {
        if (handler == this.handlerGetSpareParts)
            handlerGetSpareParts = null;
        if (handler == this.handlerGetLabours)
            handlerGetLabours = null;

        Utils.parseHandlerMessage(PartBases.this, handler.getErrorMessage());
    }

    /**
     * Returns RESULT_OK with an empty intent, so no part is sent back.
     */
    public void close() {
        Intent iresult = new Intent();
        setResult(RESULT_OK, iresult);

        btnaceptar.requestFocus();

        Utils.forceHideKeyboard(PartBases.this);
        finish();
    }

    public void addPart(int position) {

        Bundle bundle = new Bundle();
        // A part with no units is returned with 1.0 units; this changes the adapter row itself.
        if(PartBaseAdapter.getItem(position).getUnits() == null)
            PartBaseAdapter.getItem(position).setUnits(1.0);
        bundle.putParcelable("part", PartBaseAdapter.getItem(position));

        Intent iresult = new Intent();
        iresult.putExtras(bundle);
        setResult(RESULT_OK, iresult);
        Utils.forceHideKeyboard(PartBases.this);
        finish();
    }

    /**
     * A row with no code is sent with an empty code; the workfile and importer ids go along with
     * it.
     */
    public void getStock(int position_selected) {

        if (PartBaseAdapter.getItem(position_selected).getCode() == null)
            PartBaseAdapter.getItem(position_selected).setCode("");

        loadingStock();
        handlerGetStock = new SyncHandlerGetStock(PartBases.this, PartBases.this);

        handlerGetStock.setCode(PartBaseAdapter.getItem(position_selected).getCode());
        handlerGetStock.setWorkfileId(workfile_id);
        handlerGetStock.setImporterId(PartBaseAdapter.getItem(position_selected).getImporterId());
        handlerGetStock.start();
        // The row index is saved so syncDone can put the stock on the right row.
        this.position_selected = position_selected;
    }
}
