/*
 * Shows the tracks recorded for one reception id and lets the user open one in SummaryTrack, start
 * a new one in NewTrack, or delete one with a long press. The list, the delete and the driver
 * lookup each run as a SyncHandler that reports back to syncDone, which tells them apart by
 * comparing the handler with the field that started it. Drivers come from the intent extras, the
 * global cache or a driver sync, and loadDrivers filters them by company into company_drivers,
 * which is handed to NewTrack. While the screen is resumed, a broadcast receiver watches for
 * messages about the current workfile.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecorridoAdapter;
import ifs.ra.obj.Recorrido;
import ifs.ra.obj.RecorridoNuevo;
import ifs.ra.obj.User;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerDeleteTrack;
import ifs.ra.sync.SyncHandlerGetListaWFTrack;
import ifs.ra.sync.SyncHandlerGetTrackDrivers;

import java.util.ArrayList;

public class Recorridos extends BaseActivity implements SyncHandlerDelegate {

    /**
     * Filled by syncDone from recorridos in the same order, so a list position is also an index
     * into recorridos.
     */
    private RecorridoAdapter adaptador;
    private SyncHandlerGetListaWFTrack handlerGetListaWFTrack = null;
    private SyncHandlerGetTrackDrivers handlerGetTrackDrivers = null;
    /**
     * Replaced by the list sync result and shrunk by a successful delete; click and delete
     * handlers index it by list position.
     */
    private ArrayList<Recorrido> recorridos = new ArrayList<Recorrido>();
    private ArrayList<User> listaProbadores = new ArrayList<User>();
    /**
     * Drivers offered to NewTrack, built by loadDrivers from listaProbadores.
     */
    private ArrayList<User> company_drivers = new ArrayList<User>();
    private String id_recepcion = "";
    private String kms = "0";
    private TextView tvKms;
    private ImageButton btnuevo;
    /**
     * Sent to the list sync and to NewTrack; when it is 1, tracks whose own source is 0 open
     * read-only.
     */
    private int source = 0;
    private TextView tvDialogTitle;
    private ImageView btnCloseDialog;
    private View hl2;
    private RelativeLayout clDialogTitlebar;
    private ImageView btnlogo;
    private Boolean editable = true;
    /**
     * A value of 0 means no company filter, so every driver is kept.
     */
    private long company = 0L;
    private BroadcastReceiver mMessageReceiver;
    /**
     * Blocks a second tap on the new-track button from opening NewTrack twice; onActivityResult
     * clears it when request 37 comes back cancelled.
     */
    private Boolean clicked = false;
    private SyncHandlerDeleteTrack handlerDeleteTrack = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the dialog-styled window open when the user taps outside it.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set layout based on screen ratio
        if(Utils.getScreenAspectRatio(this) <= 1.5){ //4:3
            setContentView(R.layout.recorridos_43);
        }else{
            setContentView(R.layout.recorridos);
        }

        btnlogo = (ImageView)findViewById(R.id.btnlogo);

        ListView lvList = (ListView)findViewById(R.id.lvlista);
        adaptador = new RecorridoAdapter(this);
        lvList.setAdapter(adaptador);

        // Alpha 20 out of 255 gives only a faint tint of the secondary color while a row is
        // pressed.
        int pressedAlphaColor = androidx.core.graphics.ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20);
        StateListDrawable statesDrawable = new StateListDrawable();
        ColorDrawable pressed = new ColorDrawable(pressedAlphaColor);
        statesDrawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        lvList.setSelector(statesDrawable);

        tvKms = (TextView)findViewById(R.id.tvkms);
        String sTotalKm= this.getResources().getString(R.string.km_rec);
        // A units setting above 0 switches the label from kilometres to miles.
        if (Globals.getvUnitsSystem(this) > 0 ) {
            sTotalKm= this.getResources().getString(R.string.millas_rec);
        }
        tvKms.setText(sTotalKm);
        btnuevo = (ImageButton)findViewById(R.id.btnuevo);
        btnuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clicked){
                    clicked = true;
                    newRecorrido();

                }
            }

        });

        // Must run before the offline check below, because it sets id_recepcion.
        getBundle();

        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getString(R.string.Recorridorealizados));

        btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clDialogTitlebar = findViewById(R.id.clDialogTitlebar);
        hl2 = findViewById(R.id.hl2);

        lvList.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Recorrido recorrido = recorridos.get(position);
                    if(recorrido != null){
                        Intent i = new Intent(Recorridos.this, SummaryTrack.class);
                        i.putExtra("recorrido", recorrido);
                        // A track with source 0 opened from a source 1 screen is forced read-only,
                        // whatever the editable extra says.
                        if(source == 1 && recorrido.getSource() == 0 ){
                            i.putExtra("editable", false);
                        }else{
                            i.putExtra("editable", editable);
                        }
                        i.putExtra("position", position);
                        i.putExtra("source", recorrido.getSource());
                        // Request code 29; onActivityResult here reacts only to 37, so nothing is
                        // done with this result.
                        startActivityForResult(i, 29);
                    }
                }
        });

        lvList.setOnItemLongClickListener(
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    delTracks(position);
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
        });

        Globals.init(this);
        // If a new track for this reception was left offline, the user either resumes it in
        // NewTrack or discards it and reloads the list.
        if (RecorridoNuevo.existsOffline(this, id_recepcion)) {

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    newRecorrido();
                }
            };

            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RecorridoNuevo.deleteOffline(Recorridos.this, id_recepcion);
                    dialog.dismiss();
                    loadRecorridos();
                }
            };

            Utils.showTwoButtonsMessage(this, getString(R.string.title_message_offline_recorrido),
                    getString(R.string.si), okListener, getString(R.string.title_delete_offline_recorrido), noListener, false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Created anew on each resume. It reacts only to messages whose workfile_id equals the
        // stored extension workfile id. If the closed-from-tablet flag is 1, the flag is reset and
        // that message is ignored; otherwise the message is shown and its OK button opens
        // ExScheduler and finishes this screen.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String serviceValue = intent.getStringExtra("message");
                String idWF = intent.getStringExtra("workfile_id");
                // Appending "" turns the stored id into a string so it can be compared with the
                // extra.
                if(idWF != null && idWF.equalsIgnoreCase(Globals.getvExtensionWorkfileId(Recorridos.this)+"")){
                    if(Globals.getvExtensionClosedFromTablet(Recorridos.this) == 1){
                        Globals.setvExtensionClosedFromTablet(Recorridos.this, (short)0);
                        return;
                    }else{

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent(Recorridos.this, ExScheduler.class);
                                startActivity(intent);
                                Recorridos.this.finish();
                            }
                        };
                        Utils.showMessage( serviceValue, getString(R.string.ok), Recorridos.this, dialogClickListener);

                    }
                }
            }
        };
        // Not exported, so only broadcasts sent from inside the app arrive; onPause unregisters
        // it, matching each resume.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
        setBrandColor();
        // Reloading on every resume refreshes the list after returning from SummaryTrack or
        // NewTrack.
        loadRecorridos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Reads the launch extras. When no driver list was passed, it falls back to the global cache,
     * and only if that is also null does it fetch drivers with a sync.
     */
    private void getBundle(){
        Bundle bundle= getIntent().getExtras();
        listaProbadores = (ArrayList<User>)bundle.getSerializable("probadores");
        id_recepcion = bundle.getString("id_recepcion");
        source = bundle.getInt("source");
        kms = bundle.getString("kms");
        editable = bundle.getBoolean("editable");
        company = bundle.getLong("empresa");

        if (listaProbadores == null) listaProbadores = Globals.getvTrackDrivers();
        if (listaProbadores == null) getDrivers();
        else loadDrivers();
    }

    private void getDrivers() {
        handlerGetTrackDrivers = new SyncHandlerGetTrackDrivers(this, this);
        handlerGetTrackDrivers.start();
    }

    /**
     * With a company set, a driver is added for every branch whose id equals company; for example,
     * company 5 and branches 5 and 7 add the driver once. With company 0 every driver is added.
     */
    private void loadDrivers() {
        for (int i = 0; i < listaProbadores.size(); i++) {
            User driver = listaProbadores.get(i);
            if (company > 0) {
                if (driver.branches != null) {
                    for (int j = 0; j < driver.branches.size(); j++) {
                        if (company == driver.branches.get(j).getId()) company_drivers.add(driver);
                    }
                }
            } else {
                company_drivers.add(driver);
            }
        }
    }

    /**
     * Shows the loading dialog and stores it in progressDialog; syncDone closes it through
     * hideLoading.
     */
    private void loading() {
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog = Utils.showNewProgressDialog(this, this.progressDialog, this.getResources().getString(R.string.cargandorecepciones));
    }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        // Sync callbacks can arrive after the user has left, so the UI is not touched then.
        if(Recorridos.this.isFinishing() || Recorridos.this.isDestroyed()){
            //El Activity no es visible.
            return;
        }
        if (success) {
            // Reference comparison: only the most recently started list handler matches, so
            // results from an earlier load are not applied.
            if(handler == handlerGetListaWFTrack){
                recorridos = handlerGetListaWFTrack.getRecorridos();
                int size = recorridos.size();
                adaptador.clear();
                for(int i = 0 ; i < size; i++) adaptador.add(recorridos.get(i));
                adaptador.notifyDataSetChanged();
            }
            if(handler == handlerDeleteTrack){
                for(int i = 0 ; i < recorridos.size(); i++) {
                    // The handler holds the id as a string, so it is parsed back to compare with
                    // each track id.
                    if(recorridos.get(i).getId() == Integer.parseInt(handlerDeleteTrack.getId())) {
                        adaptador.remove(recorridos.get(i));
                        recorridos.remove(i);
                    }
                }
                adaptador.notifyDataSetChanged();
            }
            // Access errors are checked even when the sync reports success.
            if(handler.getErrorMessage() != null)
                if(handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED")) {
                    Utils.checkResult(this, Globals.RESULT_CODE_ACCESS_DENIED, false);
                }
            if(handler == handlerGetTrackDrivers){
                hideLoading();
                // Cached globally so later opens of this screen can skip the driver sync.
                listaProbadores = handlerGetTrackDrivers.getTrackDrivers();
                Globals.setvTrackDrivers(listaProbadores);
                loadDrivers();
            }
        } else {
            // A cancelled handler shows nothing; other failures go through the access check.
            if(!handler.getCancelled())
                Utils.checkAccess(this, handler);
        }
        hideLoading();
    }

    private void loadRecorridos() {
        handlerGetListaWFTrack = new SyncHandlerGetListaWFTrack(this, this );
        handlerGetListaWFTrack.setIdRa(this.id_recepcion);
        // The handler takes the source as a string.
        handlerGetListaWFTrack.setSource(String.valueOf(source));
        handlerGetListaWFTrack.start();
        // Started before the dialog is shown; syncDone hides the dialog when the handler reports
        // back.
        loading();
    }

    private void newRecorrido() {
        Intent i = new Intent(this, NewTrack.class);
        i.putExtra("id_recepcion", id_recepcion);
        i.putExtra("drivers", company_drivers);
        i.putExtra("kms", kms);
        i.putExtra("source", source);
        startActivityForResult(i, Globals.CODE_ADD_RECORRIDO);
    }

    /**
     * Back does nothing, so the screen closes only through the close button or the workfile
     * broadcast.
     */
    @Override
    public void onBackPressed() {

    }

    private void setBrandColor(){
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());

        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

        hl2.setBackgroundColor(Theme.getSecondaryColor());

        Theme.setImageButtonEnabled(this, btnuevo, true);

        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }

    /**
     * Asks for confirmation before deleting the track at pos; the list changes only once the
     * delete sync succeeds.
     */
    protected void delTracks(final int pos) {

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                delTrack(pos);
                // Dismissing a dialog of an activity that is finishing is skipped.
                if(!Utils.checkActivityIsFinishing(Recorridos.this) && dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(!Utils.checkActivityIsFinishing(Recorridos.this) && dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        Utils.showTwoButtonsMessage(this, getString(R.string.question_track),
                getString(R.string.si), okListener, getString(R.string.no), noListener, false);
    }

    private void delTrack(int pos) {

        // The server id is taken from recorridos at pos, which matches the row because the adapter
        // mirrors that list.
        long idExWF = recorridos.get(pos).getId();
        handlerDeleteTrack = new SyncHandlerDeleteTrack(this, this );
        handlerDeleteTrack.setId(String.valueOf(idExWF));
        handlerDeleteTrack.start();
        loading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,	resultCode,	data);
        switch (requestCode) {
            case (37) :
                // A cancelled request 37 re-enables the new-track button.
                if (resultCode == Activity.RESULT_CANCELED){
                    clicked = false;
                }
                break;
        }
    }

}
