/*
 * Lists the receptions recorded for the vehicle on the host activity's current reparation and
 * opens a reception's PDF when its row is tapped. loadData starts an asynchronous
 * SyncHandlerGetMatricula request for the vehicle id and shows the activity's loading indicator;
 * syncDone takes the vehicle's receptions from the reply, and loadRecepcions copies them into
 * datos, the list the inner adapter and the click listener both read. Screens with an aspect ratio
 * of 1.5 or less use the _43 layouts for both the fragment and its rows. Data is fetched again on
 * every resume.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.ExActivity;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetMatricula;

import java.util.ArrayList;

public class ExReceptionsFragment extends BaseFragment implements SyncHandlerDelegate {

    private AdaptadorRecepciones adaptador;

    private View hl1;
    private View hl2;

    private ProgressDialog progressDialog;

    private BaseFragment fragment = null;
    /**
     * Holds the receptions last taken from the sync reply; syncDone replaces this reference with
     * the vehicle's list, and loadRecepcions copies it into datos.
     */
    private ArrayList<Recepcion> recepciones = new ArrayList<Recepcion>();
    /**
     * Final list handed to the adapter; it is only cleared and refilled, so the adapter's
     * reference stays valid.
     */
    private final ArrayList<Recepcion> datos = new ArrayList<Recepcion>();

    private SyncHandlerGetMatricula handlerGetMatricula = null;
    private float aspectRatio = 2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // definir densidadad pantalla
        Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(getActivity());
        Utils.getScreenWidth(getActivity());
        int resid = R.layout.fragment_receptions;
        // Example: a ratio of 1.33 picks fragment_receptions_43, while 1.78 keeps
        // fragment_receptions; getView applies the same 1.5 cut-off to rows.
        if (aspectRatio <= 1.5){
            resid = R.layout.fragment_receptions_43;
        }
        return inflater.inflate(resid,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getViews(view);
        // getViews must run first, because loadData uses the adapter it creates.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        setBrandColor();
        loadData();
    }

    @Override
    public void getViews(View view) {
        fragment = this;

        ListView lListaRecepciones;
        lListaRecepciones = (ListView) view.findViewById(R.id.lvlistarecepciones);

        adaptador = new AdaptadorRecepciones(getActivity());
        lListaRecepciones.setAdapter(adaptador);

        // Pressed rows show the secondary colour at alpha 20 of 255; only the pressed state is
        // defined, so other states draw no selector.
        int color = ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20);
        ColorDrawable colorCD1 = new ColorDrawable(color);
        StateListDrawable colorSatateDrawable = new StateListDrawable();
        colorSatateDrawable.addState(new int[] {android.R.attr.state_pressed}, colorCD1);
        lListaRecepciones.setSelector(colorSatateDrawable);

        //lineas
        hl1 = view.findViewById(R.id.hl1);
        hl2 = view.findViewById(R.id.hl2);

        lListaRecepciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click reads from datos, the same list the adapter shows.
                Recepcion item = datos.get(position);
                // Rows without a guid do nothing; otherwise the guid is turned into the PDF
                // reference by Globals.formatServerGetPdf and passed, with the id, to the host
                // activity.
                if ((item != null) && (item.getGuid().length()>0)){
                    showReceptionPdf(item.getId(), Globals.formatServerGetPdf(item.getGuid()));
                }
            }
        });

        setBrandColor();
    }


    /**
     * Delegates to the host, which must be an ExActivity or the cast throws a ClassCastException.
     */
    private void showReceptionPdf(String id, String guid){
        ((ExActivity) getActivity()).showReceptionPdf(id, guid);
    }

    private void loadRecepcions(){
        // When the reply had no receptions list, datos keeps its previous rows; the loading
        // indicator is hidden either way.
        if (recepciones != null) {
            datos.clear();
            for (int i = 0; i < recepciones.size(); i++) {
                Recepcion item = recepciones.get(i);
                datos.add(item);
            }
            adaptador.notifyDataSetChanged();
        }
        if (Utils.getExActivity(fragment)!=null){
            Utils.getExActivity(fragment).hideLoading();
        }
    }

    @Override
    public void loadData() {
        // Clears only the source list; the adapter reads datos, so the rows shown stay until
        // loadRecepcions refills it.
        recepciones.clear();
        adaptador.notifyDataSetChanged();
        handlerGetMatricula = new SyncHandlerGetMatricula(getActivity(), this);
        // The request vehicle carries only the id of the current reparation's vehicle; every other
        // field is empty, zero or false.
        handlerGetMatricula.setMat(new Vehicle(getReparation().getMatricula().getId(), "", "", "", "", Long.valueOf(0), "", "", false, ""));
        handlerGetMatricula.setNova(false);
        handlerGetMatricula.setFinalizadas(1);
        handlerGetMatricula.start();
        // Paired with the hideLoading calls in syncDone and loadRecepcions; skipped when no
        // ExActivity is reachable.
        if (Utils.getExActivity(fragment)!=null){
            Utils.getExActivity(fragment).loading();
        }
    }

    @Override
    public void saveData() {

    }

    @Override
    public void toggleViews(Boolean toggle) {

    }

    @Override
    public void initializeData() {

    }

    @Override
    public void syncDone(boolean success, SyncHandler syncHandler) {
        if (success){
            if (syncHandler == handlerGetMatricula){
                recepciones.clear();
                // When the reply has no vehicle, recepciones stays as the emptied list, and
                // loadRecepcions then empties datos too.
                if (handlerGetMatricula.getMat()!=null){
                    recepciones = handlerGetMatricula.getMat().getRecepciones();
                }
                loadRecepcions();
            }
        } else {
            syncHandler.getCancelled();
        }
        // Cleared on success and failure alike, so a later callback from the same handler no
        // longer matches.
        if (syncHandler == handlerGetMatricula)
        {
            handlerGetMatricula = null;
        }
        if (Utils.getExActivity(fragment)!=null){
            Utils.getExActivity(fragment).hideLoading();
        }
    }

    public Reparation getReparation(){
        return Utils.getExActivity(this).reparation;
    }

    @Override
    public void catchHandlerMessage(SyncHandler syncHandler) {
        if (syncHandler == handlerGetMatricula) {
            // Dropping the reference means a later syncDone from this same handler will not refill
            // the list.
            handlerGetMatricula = null;
        }
        String message = syncHandler.getErrorMessage();
        Utils.parseHandlerMessage(getActivity(), message);
    }

    @Override
    public void setBrandColor() {
        // Needs getViews to have bound hl1 and hl2; it runs from there and again from onResume.
        hl1.setBackgroundColor(Theme.getBrandColor());
        hl2.setBackgroundColor(Theme.getBrandColor());
    }

    class AdaptadorRecepciones extends ArrayAdapter {
        final Activity context;

        AdaptadorRecepciones(Activity context) {
            super(context, R.layout.listitem_recepciones, datos);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View item = inflater.inflate(R.layout.listitem_recepciones, null);
            // The standard row is inflated first and replaced by the _43 row when the ratio is 1.5
            // or less.
            if (aspectRatio <= 1.5) {
                item = inflater.inflate(R.layout.listitem_recepciones_43, null);
            }

            TextView tvnumero = (TextView) item.findViewById(R.id.tvnumero);
            tvnumero.setText(datos.get(position).getNumero());

            TextView idfecha = (TextView) item.findViewById(R.id.tvfecha);
            idfecha.setText(datos.get(position).getFecha());
            // Overwrites the raw date just set, so only the text from Utils.getDateTimeFormat is
            // shown.
            idfecha.setText(Utils.getDateTimeFormat(datos.get(position).getFecha(), context));

            TextView idfechaentrega = (TextView) item.findViewById(R.id.tvfechaentrega);
            idfechaentrega.setText(datos.get(position).getFechaEntrega());

            TextView idtipohoja = (TextView) item.findViewById(R.id.tvtipohoja);
            idtipohoja.setText(datos.get(position).getTipoHoja());

            TextView tvrecepcionista = (TextView) item.findViewById(R.id.tvrecepcionista);
            tvrecepcionista.setText(datos.get(position).getRecepcionista());

            TextView tvkms = (TextView) item.findViewById(R.id.tvkms);
            tvkms.setText(datos.get(position).getKms());

            View hl1 = item.findViewById(R.id.hl1);
            // This hl1 is the row's own divider, separate from the fragment field of the same
            // name, and takes the brand colour.
            hl1.setBackgroundColor(Theme.getBrandColor());

            return (item);
        }
    }

}
