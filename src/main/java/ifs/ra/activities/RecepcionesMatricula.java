/*
 * Shows, in a dialog-style screen, the receptions recorded for one vehicle and opens the PDF of a
 * tapped entry. onCreate picks a layout by screen aspect ratio, shows a progress dialog, binds the
 * list to the adapter, reads the vehicle and company ids from the intent extras and starts a
 * SyncHandlerGetMatricula request. The handler reports back through syncDone or
 * catchHandlerMessage. On success the reception list is copied into the adapter's backing list and
 * the progress dialog is hidden. The aspect ratio measured in onCreate also picks each row's
 * layout.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetMatricula;

import java.util.ArrayList;

public class RecepcionesMatricula extends BaseActivity implements SyncHandlerDelegate {

    private String vmatricula = "";
    private String vidempresa = "0";
    private Long plate_id     = 0L;
    private TextView tvDialogTitle;
    private TextView tvKms;

    private ArrayList<Recepcion> recepciones = new ArrayList<>();
    /**
     * The adapter keeps this exact list object, so it is final and only refilled in place.
     */
    private final ArrayList<Recepcion> datos = new ArrayList<>();
    private ImageView btnCloseDialog;
    private ImageView btnlogo;
    private View hl1, hl2;
    /**
     * Holds the running request; syncDone and catchHandlerMessage compare the reporting handler to
     * it by identity and set it to null once it has reported.
     */
    private SyncHandlerGetMatricula handlerGetMatricula = null;
    private AdaptadorRecepciones adaptador;

    private float aspectRatio = 2f;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Touches outside the dialog-style window do not close it.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        aspectRatio = Utils.getScreenAspectRatio(this);
        // A ratio of 1.33 (4:3) is at most 1.5 and loads the 43 layout, while 1.78 (16:9) loads
        // the default one.
        if (aspectRatio <= 1.5 )
            setContentView(R.layout.recepciones_matricula_43);
        else
            setContentView(R.layout.recepciones_matricula);

        
        // Shown before any request starts; hideLoading runs when the result arrives, in
        // loadRecepcions or syncDone.
        loading();
        btnlogo = findViewById(R.id.btnlogo);

        ListView lvlistarecepciones = findViewById(R.id.lvlistarecepciones);

        adaptador = new AdaptadorRecepciones(this);
        lvlistarecepciones.setAdapter(adaptador);
        int color = Theme.getSecondaryColor();
        int alpha = 20;
        // Alpha 20 out of 255 leaves the secondary colour at about 8% opacity, shown only while a
        // row is pressed.
        int newcolor = ColorUtils.setAlphaComponent(color, alpha);

        StateListDrawable selectorVerde = new StateListDrawable();
        selectorVerde.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(newcolor));
        lvlistarecepciones.setSelector(selectorVerde);
        // Must run before getMatricula, which sends plate_id and vidempresa.
        getBundle();

        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getString(R.string.recepciones));
        tvKms = findViewById(R.id.tvkms);
        String km = getResources().getString(R.string.Kms);
        // Any units setting above zero shows the miles label; zero keeps kilometres.
        if(Globals.getvUnitsSystem(this) > 0) km = getResources().getString(R.string.miles);
        tvKms.setText(km);
        btnCloseDialog = findViewById(R.id.btnCloseDialog); 
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        hl1 = findViewById(R.id.hl1);
        hl2 = findViewById(R.id.hl2);

        // The position indexes recepciones, which holds the same entries as the displayed datos
        // after loadRecepcions; a reception without a guid opens nothing.
        lvlistarecepciones.setOnItemClickListener((parent, view, position, id) -> {
            Recepcion recepcion = recepciones.get(position);
            if (recepcion != null && recepcion.getGuid().length() > 0) {
                String pdfUrl = Globals.formatServerGetPdf(recepcion.getGuid());

                Intent intent = new Intent(RecepcionesMatricula.this, PdfViewer.class);
                intent.putExtra("pdfUrl", pdfUrl);
                startActivity(intent);
            }
        });
        getMatricula();
    } 

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume; the views it tints are looked up in onCreate, which runs
        // first.
        setBrandColor();
    }

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        String idmatricula = bundle.getString("IDMATRICULA");
        if(idmatricula != null && idmatricula.length() > 0){
            try {
                // A non-numeric id throws and the exception is swallowed, so "12" gives 12 while
                // "abc" leaves plate_id at 0.
                plate_id = Long.valueOf(idmatricula);
            } catch (Exception ex){}

        }
        // Bundle.getString returns null for an absent key, so these defaults can be replaced by
        // null.
        vidempresa  = bundle.getString("IDEMPRESA");
        vmatricula = bundle.getString("MATRICULA");
    }

    DialogInterface.OnCancelListener dialogoCancelar = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            dialogInterface.cancel();
        }
    };
    private void loading() {
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getResources().getString(R.string.cargandorecepciones));
    }

    /**
     * Refills datos in place and notifies the adapter; if recepciones is null the list keeps its
     * old rows, and the progress dialog is hidden in both cases.
     */
    private void loadRecepcions() {
        if(recepciones!=null) {
            datos.clear();
            for(int i=0; i<recepciones.size(); i++) {
                Recepcion rec = recepciones.get(i);
                datos.add(rec);
            }
            adaptador.notifyDataSetChanged();
        }
        hideLoading();
    }
    
    /**
     * Empties the list first, then requests the vehicle by a Vehicle built from plate_id with its
     * other fields blank, zero or false, using setNova(false) and setFinalizadas(1); start runs it
     * and the answer comes back through syncDone.
     */
    private void getMatricula(){
        recepciones.clear();
        adaptador.notifyDataSetChanged();

        handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
        handlerGetMatricula.setId_empresa(vidempresa);
        handlerGetMatricula.setMat(new Vehicle(plate_id, "", "", "", "", 0L, "", "", false, ""));
        handlerGetMatricula.setNova(false);
        handlerGetMatricula.setFinalizadas(1);
        handlerGetMatricula.start();
    }


    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        if (success) { 
            if(handler == handlerGetMatricula) {
                // Takes the plate text and, when the handler returned a vehicle, that vehicle's
                // reception list.
                vmatricula = handlerGetMatricula.getMatricula();
                recepciones.clear();
                if(handlerGetMatricula.getMat() != null)	
                    recepciones = handlerGetMatricula.getMat().getRecepciones();

                loadRecepcions();
            }
            // A success can still carry an error message; the codes 00001_INVALID_VALIDATION_KEY
            // and ACCESS_DENIED, matched ignoring case, go to Utils.checkResult as access denied.
            if (handler.getErrorMessage() != null){
                if(handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") ||
                        handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED")) {
                    Utils.checkResult(this, Globals.RESULT_CODE_ACCESS_DENIED, false);
                }
            }
        } else  {
            // A failure that was not cancelled is passed to Utils.checkAccess.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler);
            }
        }
        // Cleared after reporting so a later callback from the same handler no longer matches; the
        // progress dialog is then hidden whatever the outcome.
        if(handler == handlerGetMatricula) handlerGetMatricula = null;

        hideLoading();
    }
    
    private void setBrandColor(){
        hl1.setBackgroundColor(Theme.getBrandColor());
        hl2.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        // Drops the request reference, then lets Utils.parseHandlerMessage act on the handler's
        // error message.
        if(handler == handlerGetMatricula) handlerGetMatricula = null;

        Utils.parseHandlerMessage(this,  handler.getErrorMessage());
    }

    class AdaptadorRecepciones extends ArrayAdapter {
        final Activity context;
        
        AdaptadorRecepciones(Activity context) {
            super(context, R.layout.listitem_recepciones, datos);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();

            // A new row is inflated on every call, and the same 1.5 threshold as the screen layout
            // switches to the 43 row variant.
            View item = inflater.inflate(R.layout.listitem_recepciones_mat, null);
            if (aspectRatio <= (float) 1.5)
                item = inflater.inflate(R.layout.listitem_recepciones_43_mat, null);
            
            TextView tvnumero = item.findViewById(R.id.tvnumero); 
            tvnumero.setText(datos.get(position).getNumero());
            
            TextView tvfecha = item.findViewById(R.id.tvfecha);
            
            tvfecha.setText(datos.get(position).getFecha());
            // The row shows the date as formatted by Utils.getDateTimeFormat with this activity's
            // context.
            tvfecha.setText(Utils.getDateTimeFormat(datos.get(position).getFecha(), context));

            TextView tvfechaentrega = item.findViewById(R.id.tvfechaentrega);
            tvfechaentrega.setText(datos.get(position).getFechaEntrega());

            TextView tvtipohoja = item.findViewById(R.id.tvtipohoja);
            tvtipohoja.setText(datos.get(position).getTipoHoja());

            TextView tvrecepcionista = item.findViewById(R.id.tvrecepcionista);
            tvrecepcionista.setText(datos.get(position).getRecepcionista()); 
            
            TextView tvkms = item.findViewById(R.id.tvkms);
            tvkms.setText(datos.get(position).getKms());
            View hl = item.findViewById(R.id.hl1);
            // Each row's separator takes the brand colour when the row is built.
            hl.setBackgroundColor(Theme.getBrandColor());

            return item;
        }
    }

    /**
     * The body is empty and does not call super, so the back key never finishes the screen; only
     * the close button leaves it.
     */
    @Override
    public void onBackPressed() { //Prevent press Back Key
    }
}
