/*
 * Shows a paged, filterable list of cupi items for one reference, lets the user rate single items,
 * and hands the outcome back to the launching screen. onCreate reads the views and intent extras,
 * then pagination starts a SyncHandlerGetGTCupies load, and syncDone fills the list and, on the
 * first load only, the category spinner. updateData and onActivityResult start SyncHandlerGTRate
 * requests or open GTCupiEquipment for price entry, and the rate response in syncDone updates
 * prices or opens that screen. Each handler is kept in a field, matched by identity in syncDone,
 * then nulled. Every exit returns hasCupies(), actionCupies and wfgt in the result intent.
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
import android.widget.AdapterView;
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
import ifs.ra.adapters.CupiAdapter;
import ifs.ra.adapters.CupiCategoryAdapter;
import ifs.ra.obj.Cupi;
import ifs.ra.obj.CupiCategory;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGTRate;
import ifs.ra.sync.SyncHandlerGetGTCupies;
import ifs.ra.views.ClearableEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Receives handler completions through syncDone and catchHandlerMessage, and clear events from the
 * filter field through didClearText.
 */
public class GTEstimate extends ListViewPaginationActivity implements View.OnClickListener, SyncHandlerDelegate, ClearableEditText.ClearableEditTextListener  {

    private ClearableEditText etfiltro;
    private ImageButton btnbuscar;
    private ImageView btnaceptar;
    private ListView lvcupieslist;

    private TextView tvDialogTitle;
    private ImageView btnCloseDialog;
    private RelativeLayout clDialogTitlebar;

    private Dialog progressDialog;
    private SyncHandlerGetGTCupies handlerGetGTCupies;
    private SyncHandlerGTRate handlerGTRate;
    /**
     * Starts at 2.0 and is replaced in onCreate; a value of 1.5 or less selects the 4:3 layout and
     * the abbreviated price header.
     */
    private float aspectRatio = 2.0f;
    /**
     * Read from every successful response and sent with the next request of either kind.
     */
    private String umc = "";

    private long ref_id = 0;
    private Boolean finalizada = false;
    private int iAverias = 0;
    /**
     * Rows of the current page in server order; the adapter is refilled from this list in the same
     * order, so a row index is also an index here.
     */
    private ArrayList<Cupi> cupies = new ArrayList<>();
    /**
     * Gets a row each time a rate response matches it while fromAverias is set; nothing here
     * clears it, and it is returned on every exit.
     */
    private final ArrayList<Cupi> actionCupies = new ArrayList<>();
    /**
     * Server-reported count of selected items, which lets hasCupies answer "T" even when no row on
     * this page has units.
     */
    private int total_selected = 0;

    private CupiAdapter adapter;
    private Spinner spCategoria;
    private CupiCategoryAdapter cupiCategoryAdapter;
    private Boolean fromAverias = false;
    /**
     * Makes only the first list request ask for categories, through setCategories(1).
     */
    private Boolean bInitLoad = true;
    /**
     * Swallows the first onItemSelected call that the spinner makes after its adapter is attached,
     * so opening the screen doesn't start a second load.
     */
    private Boolean bLoadingCategoriesSpinner = true;
    private ImageView btnlogo;
    private ArrayList<View> hlviews;
    /**
     * Set while a list request is running; pagination returns at once if it is set, so overlapping
     * loads are dropped.
     */
    private boolean bSearching = false;
    private int source = 0;
    private long action_id = 0;
    /**
     * Row index saved by updateData; the rate response reads cupies at this index to choose its
     * follow-up.
     */
    private int position = 0;
    private WFGT wfgt = new WFGT();

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {

        // Keeps a tap outside the dialog-styled window from closing it, so the result always comes
        // from goOut, onBackPressed or the error path.
        this.setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        aspectRatio= Utils.getScreenAspectRatio(this);
        if (aspectRatio<=1.5) {
            this.setContentView(R.layout.gtestimate_43);
        }else{
            this.setContentView(R.layout.gtestimate);
        }

        Globals.init(this);

        // getViews and getBundle must both run before pagination, which reads etfiltro,
        // spCategoria, ref_id, source and action_id.
        getViews();
        getBundle();

        tvDialogTitle.setText(getString(R.string.title_gtestimate));

        page=1;
        // First load: start 0, and categories are requested because bInitLoad is still true.
        pagination(1);

        adapter= new CupiAdapter(this);
        // The same finalizada flag goes to the server as setClosed(1 or 0).
        adapter.setFinalizada(finalizada);
        lvcupieslist.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBrandColor();
    }

    /**
     * Stores the dialog that Utils returns in progressDialog, so syncDone and the VIN and
     * equipment paths can dismiss it later.
     */
    private void loading() {
        DialogInterface.OnCancelListener listener= new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog= Utils.showNewProgressDialogFix(this, progressDialog, getString(R.string.title_loading_cupies));
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onClick(View view) {
        // Only the search button is handled here, and a search always goes back to page 1.
        int i = view.getId();
        if (i == R.id.btnbuscar) {
            pagination(1);
        }
    }

    @Override
    public void getViews() {
        super.getViews();

        etfiltro= findViewById(R.id.etfiltro);
        btnbuscar= findViewById(R.id.btnbuscar);
        btnaceptar= findViewById(R.id.btnaceptar);
        lvcupieslist= findViewById(R.id.lvcupieslist);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        btnCloseDialog = findViewById(R.id.btnCloseDialog);

        // The close button leaves through goOut with RESULT_OK.
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ){
                goOut();
            }
        });

        clDialogTitlebar = findViewById(R.id.clDialogTitlebar);

        btnaceptar.setOnClickListener(this);
        // Together with the focus listener below, focusing the accept button clicks it, and that
        // runs goOut.
        btnaceptar.setFocusableInTouchMode(true);
        btnbuscar.setOnClickListener(this);

        TextView tvprecio= findViewById(R.id.tvprecio);
        if (aspectRatio<=1.5) {
            tvprecio.setText(getResources().getString(R.string.title_pantalla_kits_precio_abr));
        }else{
            tvprecio.setText(getResources().getString(R.string.title_pantalla_kits_precio));
        }
        // The price header text is set for the layout, but the header stays hidden.
        tvprecio.setVisibility(View.INVISIBLE);

        // Replaces the listener set a few lines above, because a view keeps only one click
        // listener; the accept button therefore runs goOut, not onClick.
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ){
                goOut();
            }
        });
        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) v.performClick();
            }
        });

        etfiltro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) btnbuscar.setFocusable(true);
            }
        });
        etfiltro.setListener(this, 0, true);
        // onKey fires on both key down and key up, so Enter calls pagination twice; while the
        // first load is running, bSearching makes the second call return at once.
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
        etfiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either IME action starts a search from page 1; returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    pagination(1);
                    return true;
                }
                return false;
            }
        });

        // These tagged divider lines are recoloured in setBrandColor.
        hlviews = Utils.getViewsByTag((LinearLayout) findViewById(R.id.llmain), "horizontal_line");
        btnlogo = findViewById(R.id.btnlogo);

        RelativeLayout rlfiltro= findViewById(R.id.rlfiltro);
        rlfiltro.setVisibility(RelativeLayout.VISIBLE);

        spCategoria = findViewById(R.id.spCategoria);
        bLoadingCategoriesSpinner = true;
        cupiCategoryAdapter = new CupiCategoryAdapter(this);
        // Placeholder with an empty code at index 0; pagination sends a category code only when
        // the selected position is above 0, so this entry means no category filter.
        CupiCategory cupiCategory = new CupiCategory();
        cupiCategory.setCode("");
        cupiCategoryAdapter.add(cupiCategory);
        cupiCategoryAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spCategoria.setAdapter(cupiCategoryAdapter);
        spCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // After the first swallowed call, every selection change reloads with
                // pagination(0), which gives start 0 and page 1.
                if(!bLoadingCategoriesSpinner)
                    pagination(0);
                else
                    bLoadingCategoriesSpinner = false;

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void getBundle() {
        // The launching intent must carry extras; missing primitive keys read as 0 or false, and a
        // missing wfgt reads as null.
        Bundle extras= this.getIntent().getExtras();
        ref_id= extras.getLong("ref_id");
        finalizada = extras.getBoolean("finalizada");
        iAverias = extras.getInt("Averias");
        fromAverias = extras.getBoolean("fromAverias");
        source = extras.getInt("source");
        action_id = extras.getLong("action_id");
        wfgt = extras.getParcelable("wfgt");
    }

    /**
     * Returns "T" if the server total is positive, or else if any row on this page has units above
     * 0. Example: total_selected 0 and rows with units 0 and 2 give "T"; all rows at 0 give "F".
     */
    private String hasCupies(){
        if(total_selected>0){
            return "T";
        }else{
            for(int i=0;i<cupies.size();i++){
                if(cupies.get(i).getUnits()>0){
                    return "T";
                }
            }
        }
        return "F";
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("cupies", hasCupies());
        bundle.putInt("Averias",iAverias);
        bundle.putBoolean("fromAverias",fromAverias);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // actionCupies and wfgt go in as separate extras beside the bundle, under the same keys
        // that goOut uses.
        intent.putExtra("actionCupies", actionCupies);
        intent.putExtra("wfgt", wfgt);
        setResult(RESULT_OK, intent);
        // Focusing the accept button fires its focus listener, which clicks it.
        btnaceptar.requestFocus();
        super.onBackPressed();
    }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        if(success){
            if(handler == handlerGetGTCupies){
                umc = handlerGetGTCupies.getUmc();
                bSearching = false;
                total_selected = handlerGetGTCupies.getTotalSelected();
                // Pagination state is updated from the server's total and selected counts before
                // the rows are replaced.
                this.checkPagination(handlerGetGTCupies.getTotal(), total_selected);
                cupies.clear();
                // The list is replaced by the handler's list, and the adapter is rebuilt from it,
                // so adapter positions and cupies indexes stay aligned.
                cupies = handlerGetGTCupies.getCupies();
                adapter.clear();
                for(int i=0;i<cupies.size();i++){
                    adapter.add(cupies.get(i));
                }
                adapter.notifyDataSetChanged();
                paging = false;
                // Only a response to a request made with setCategories(1) refreshes the spinner:
                // the placeholder first, then the categories sorted by description without regard
                // to case.
                if (handlerGetGTCupies.getCategories() == 1) {
                    cupiCategoryAdapter.clear();
                    CupiCategory cupiCategory = new CupiCategory();
                    cupiCategory.setCode("");
                    cupiCategoryAdapter.clear();
                    cupiCategoryAdapter.add(cupiCategory);
                    Collections.sort(handlerGetGTCupies.getCupiCategories(), new Comparator<CupiCategory>() {
                        @Override
                        public int compare(CupiCategory category1, CupiCategory category2) {
                       return category1.getDescription().compareToIgnoreCase(category2.getDescription());
                        }
                    });
                    for (int i = 0; i < handlerGetGTCupies.getCupiCategories().size(); i++)
                        cupiCategoryAdapter.add(handlerGetGTCupies.getCupiCategories().get(i));
                }
            }else if(handler == handlerGTRate){
                umc = handlerGTRate.getUmc();
                for(int i=0;i<handlerGTRate.getCupies().size();i++){
                    Cupi cupi = handlerGTRate.getCupies().get(i);
                    if(cupi.getEquipment().size()>0){
                        Intent intent = new Intent(this, GTCupiEquipment.class);
                        intent.putExtra("position", position);
                        intent.putExtra("equipment", cupi.getEquipment());
                        if(!cupies.get(position).getAction().equalsIgnoreCase("") && !cupies.get(position).getAction().equalsIgnoreCase("SU") && !cupies.get(position).getAction().equalsIgnoreCase("PA") && !cupies.get(position).getAction().equalsIgnoreCase("RL") && !cupies.get(position).getAction().equalsIgnoreCase("DM"))
                            intent.putExtra("prices", true);
                        intent.putExtra("description", cupies.get(position).getDescription());
                        startActivityForResult(intent, Globals.CODE_GT_EQUIPMENT);
                        // The dialog is closed here because the equipment screen takes over.
                        if(!Utils.checkActivityIsFinishing(this) && progressDialog!=null){
                            progressDialog.dismiss();
                            progressDialog=null;
                        }
                    }else{
                        boolean isInList = false;
                        // A row matched by code (ignoring case) takes the returned price. The
                        // search is skipped only when the response isn't a rate and the action is
                        // RE. Example: action "RE" with rate false skips the search, leaves
                        // isInList false and opens the price screen.
                        if(handlerGTRate.getRate() || !cupies.get(position).getAction().equalsIgnoreCase("RE"))
                        {
                            for(int j=0;j<adapter.getCount();j++){
                                Cupi cupz = adapter.getItem(j);
                                if(cupz!=null){
                                    if(cupz.getCode().equalsIgnoreCase(cupi.getCode())){
                                        adapter.getItem(j).setPrice(cupi.getPrice());
                                        if(fromAverias) actionCupies.add(cupz);
                                        isInList=true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(!isInList) {
                            // With no matching row, any action other than empty, SU, PA or RL
                            // opens GTCupiEquipment with prices requested.
                            if(!cupies.get(position).getAction().equalsIgnoreCase("") && !cupies.get(position).getAction().equalsIgnoreCase("SU") && !cupies.get(position).getAction().equalsIgnoreCase("PA") && !cupies.get(position).getAction().equalsIgnoreCase("RL")){
                                Intent intent = new Intent(this, GTCupiEquipment.class);
                                intent.putExtra("position", position);
                                intent.putExtra("prices", true);
                                intent.putExtra("description", cupies.get(position).getDescription());
                                startActivityForResult(intent, Globals.CODE_GT_EQUIPMENT);
                            }
                        }
                    }
                }
                wfgt = handlerGTRate.getWFGT();
                adapter.notifyDataSetChanged();
            }
        }else{
            // A cancelled handler skips all error handling and only takes the cleanup at the end.
            if(!handler.getCancelled()){
                Utils.checkAccess(this, handler);
                if(handler==handlerGetGTCupies) {
                    bSearching = false;
                    // An invalid-VIN error from the list load closes the dialog, shows a message,
                    // and leaves through goOut when the user taps OK.
                    if (handler.getErrorMessage()!=null && handler.getErrorMessage().equalsIgnoreCase("70002_INVALID_VIN") && handler.getField().equalsIgnoreCase("vin")) {
                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                goOut();
                            }
                        };
                        Utils.showMessage(getString(R.string.title_invalid_vin_value_gt), getString(R.string.title_ok), this, okListener);
                    }
                }

                // Validation-key or access-denied errors close the screen with result code -100
                // and the same extras as goOut.
                if (handler.getErrorMessage()!=null && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("accion", "datos");
                    bundle.putString("cupies", hasCupies());
                    bundle.putInt("Averias",iAverias);
                    bundle.putBoolean("fromAverias",fromAverias);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.putExtra("actionCupies", actionCupies);
                    intent.putExtra("wfgt", wfgt);
                    setResult(-100, intent);
                    // The focus listener is removed first so that focusing the button doesn't
                    // click it and run goOut before finish.
                    btnaceptar.setOnFocusChangeListener(null);
                    btnaceptar.requestFocus();
                    finish();
                }else if(handler==handlerGTRate) {
                    // A failed rate clears the action on every row whose code matches a sent cupi,
                    // so the list no longer shows the requested action, and then shows the error.
                    for(int i=0;i<handlerGTRate.getCupies().size();i++){
                        Cupi cupi = handlerGTRate.getCupies().get(i);
                        for(int j=0;j<adapter.getCount();j++){
                            Cupi cupz = adapter.getItem(j);
                            if(cupz!=null){
                                if(cupz.getCode().equalsIgnoreCase(cupi.getCode())){
                                    adapter.getItem(j).setAction("");
                                    break;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (handler.getErrorMessage()!=null && handler.getErrorMessage().equals("70002_INVALID_VIN") && handler.getField().equals("vin"))
                        Utils.showMessage(getString(R.string.title_vin_not_found), "OK", this);
                    else
                        Utils.showMessage(handler.getErrorMessage(), "OK", this);
                }
            }
        }

        // Nulling the field means a later callback from the same handler no longer matches either
        // branch.
        if(handler==handlerGetGTCupies)
            handlerGetGTCupies=null;
        if(handler==handlerGTRate)
            handlerGTRate=null;

        if(!Utils.checkActivityIsFinishing(this)){
            if(progressDialog!=null){
                progressDialog.dismiss();
                progressDialog=null;
            }
        }
    }

    /**
     * A "PA" row opens GTCupiEquipment for price entry without a server call. Any other action
     * sends a copy carrying only id, code, units and action, and only when a connection is
     * available. With no connection nothing is sent, but the list is still refreshed.
     */
    public void updateData(int position){
        this.position = position;
        if(cupies.get(position).getAction().equalsIgnoreCase("PA")){
            Intent intent = new Intent(this, GTCupiEquipment.class);
            intent.putExtra("position", this.position);
            intent.putExtra("prices", true);
            intent.putExtra("description", cupies.get(position).getDescription());
            startActivityForResult(intent, Globals.CODE_GT_EQUIPMENT);
        }else{
            if(Utils.checkInternetConnection(this)) {
                handlerGTRate = new SyncHandlerGTRate(this, this);
                handlerGTRate.setRefID(ref_id);
                handlerGTRate.setActionId(action_id);
                Cupi cupi = new Cupi();
                cupi.setId(cupies.get(position).getId());
                cupi.setCode(cupies.get(position).getCode());
                cupi.setUnits(cupies.get(position).getUnits());
                cupi.setAction(cupies.get(position).getAction());
                handlerGTRate.getCupies().add(cupi);
                handlerGTRate.setSource(source);
                handlerGTRate.setUmc(umc);
                handlerGTRate.start();
                loading();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves with RESULT_OK and the accion, hasCupies, Averias and fromAverias extras, plus
     * actionCupies and wfgt.
     */
    public void goOut(){
        Bundle bundle = new Bundle();
        bundle.putString("accion", "datos");
        bundle.putString("hasCupies", hasCupies());
        bundle.putInt("Averias",iAverias);
        bundle.putBoolean("fromAverias",fromAverias);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("actionCupies", actionCupies);
        intent.putExtra("wfgt", wfgt);
        setResult(RESULT_OK, intent);
        btnaceptar.requestFocus();
        finish();
    }

    @Override
    public void setBrandColor() {
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageButtonEnabled(this, btnbuscar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        for(View hlview : hlviews)
            hlview.setBackgroundColor(Theme.getSecondaryColor());
    }

    @Override
    public void pagination(int page){
        if(bSearching) return;
        bSearching = true;
        int start;
        if(page!=0)
            start= (page-1)*8;
        else
            start = 0;
        if(page==0)
            this.page=page+1;
        else
            this.page=page;

        loading();
        handlerGetGTCupies= new SyncHandlerGetGTCupies(this, this);
        handlerGetGTCupies.setRefId(String.valueOf(ref_id));
        handlerGetGTCupies.setFiltro(etfiltro.getText().toString());
        handlerGetGTCupies.setClosed(finalizada?1:0);
        handlerGetGTCupies.setSource(source);
        handlerGetGTCupies.setActionId(action_id);
        if(bInitLoad) {
            handlerGetGTCupies.setCategories(1);
            bInitLoad = false;
        }else{
            handlerGetGTCupies.setCategories(0);
        }
        if(spCategoria.getSelectedItemPosition() > 0) {
            CupiCategory cR = (CupiCategory) spCategoria.getItemAtPosition(spCategoria.getSelectedItemPosition());
            if(cR!=null)
                handlerGetGTCupies.setCategoryCode(cR.getCode());
        }
        handlerGetGTCupies.setUmc(umc);
        handlerGetGTCupies.setStart(start);
        handlerGetGTCupies.start();
    }

    @Override
    public void didClearText(int viewId) {
        pagination(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed equipment screen sends a rate for the row at the returned position. It
        // attaches the returned equipment list if that is an ArrayList, adds price and time when
        // prices were asked for, and sets rate to true so the response matches rows by code.
        if(requestCode == Globals.CODE_GT_EQUIPMENT && resultCode == RESULT_OK) {
            if(data!=null) {
                Bundle bundle = data.getExtras();
                int position = bundle.getInt("position");

                handlerGTRate= new SyncHandlerGTRate(this, this);
                handlerGTRate.setRefID(ref_id);
                handlerGTRate.setActionId(action_id);
                Cupi cupi = cupies.get(position);
                Serializable equipmentlist = bundle.getSerializable("equipment");
                if (equipmentlist != null && equipmentlist instanceof ArrayList) {
                    cupi.setEquipment((ArrayList) equipmentlist);
                }
                if(bundle.getBoolean("prices")){
                    handlerGTRate.setPrice(bundle.getDouble("price"));
                    handlerGTRate.setTime(bundle.getDouble("time"));
                }
                handlerGTRate.getCupies().add(cupi);
                handlerGTRate.setSource(source);
                handlerGTRate.setRate(true);
                handlerGTRate.setUmc(umc);
                handlerGTRate.start();
                loading();
            }
        }else if(requestCode == Globals.CODE_GT_EQUIPMENT) {
            if(data!=null) {
                Bundle bundle = data.getExtras();
                int position = bundle.getInt("position");
                Cupi cupi = cupies.get(position);
                if(cupi.getPrice()==null || cupi.getPrice()==0) {
                    cupies.get(position).setUnits(0);
                    cupies.get(position).setAction("");
                    cupies.get(position).setActionId(0);

                    adapter.clear();
                    for (int i = 0; i < cupies.size(); i++) {
                        adapter.add(cupies.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    pagination(page);
                }
            }
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        // Drops the matching handler reference and passes its error message to
        // Utils.parseHandlerMessage.
        if(handler==handlerGetGTCupies)
            handlerGetGTCupies=null;
        if(handler==handlerGTRate)
            handlerGTRate=null;

        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }
}
