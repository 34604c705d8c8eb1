/*
 * Drives a three-pane checklist screen: the hosting activity's reparation inspections (IPVs) in
 * one list, the masters of the selected IPV in a second, and the detail rows of the selected
 * master in a third. loadData, run from onResume unless a child edit set the refreshing flag,
 * stores the IPVs, masters, details and videos in the local DB on the reparation's first visit,
 * then rebuilds the lists for the selected IPV from the DB. When the selected IPV has no stored
 * details, a SyncHandlerGetChecklistRA fetch runs and syncDone stores its result in one
 * transaction and reloads. Edits to a detail row go to the DB and, for status and observations
 * when online, are pushed through SyncHandlerUpdateIPVDetalle. The selection lives in idIpv and
 * idIpvMaestro, which is copied back to the activity on pause and stop.
 */
package ifs.ra.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.adapters.ExIpvMaestroDetalleAdapter;
import ifs.ra.adapters.IpvAdapter;
import ifs.ra.adapters.IpvMaestroAdapter;
import ifs.ra.db.DB_Recep;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.Reparation;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerUpdateIPVDetalle;

import java.util.ArrayList;

/**
 * Acts as the delegate for its own sync handlers (syncDone, catchHandlerMessage) and as the scroll
 * listener of all three lists, telling them apart by handler identity and view id.
 */
public class ExChecklistFragment extends BaseFragment implements SyncHandlerDelegate, AbsListView.OnScrollListener {

    /**
     * Bars around the lists whose height getViews sets to the activity's bar height.
     */
    private ConstraintLayout relativeLayout4, relativeLayout5;
    /**
     * Arrow images that mark more items above (header) or below (footer) in each list; only the
     * check*Scrolls methods and loadData toggle them.
     */
    private ImageView lvFooterInsepecciones, lvFooter, lvFooterDetalles , lvHeaderInsepecciones, lvHeader, lvHeaderDetalles;

    private ListView lvdetalle, lvmae, lvinspecciones;

    /**
     * Current IPV and master ids; 0L means none chosen yet, in which case the loaders fall back to
     * the first IPV or master.
     */
    private Long idIpv = 0L, idIpvMaestro = 0L;
    private int ipvType = 0;
    /**
     * posicionactual_lvdetalle is the index into datos of the detail row being edited; every
     * refresh* method writes to that row, so it must be set by a long press or
     * setPosicionActualLvDetalle before they run. min_height is only saved and restored.
     */
    private int min_height = 0, posicionactual_lvdetalle;
    /**
     * refreshing is set by the refresh* methods so the next onResume skips loadData once;
     * vpCancelarProcesos, when true, stops the detail loop in loadIpvMaestroDetalles and is reset
     * to false by loadData.
     */
    private Boolean
            vprimeravez_visual = true,
            refreshing = false,
            vpCancelarProcesos = false,
            bMostrarDetalles = false;

    /**
     * Backing lists: lvinspecciones positions index ipvs, lvmae positions index datosMae and
     * lvdetalle positions index datos, so the loaders fill each list and its adapter in the same
     * order.
     */
    private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();
    private ArrayList<IpvMaestro> datosMae = new ArrayList<IpvMaestro>();
    private ArrayList<IpvMaestroDetalle> datos = new ArrayList<IpvMaestroDetalle>();

    private IpvMaestroAdapter ipvMaestroAdapter;
    private ExIpvMaestroDetalleAdapter ipvMaestroDetalleAdapter;
    private IpvAdapter ipvAdapter;

    /**
     * Reference to this fragment, passed as the delegate of the sync handlers and used to reach
     * the activity from loadIpv.
     */
    private ExChecklistFragment frg;

    /**
     * Kept so syncDone and catchHandlerMessage can tell by identity which request finished; reset
     * to null once it reports back.
     */
    private SyncHandlerUpdateIPVDetalle handlerUpdateIPVDetalle = null;
    private SyncHandlerGetChecklistRA handlerGetChecklistRA = null;

    /**
     * Row height shared by the IPV and master adapters and used by the five-item arrow check.
     */
    private int listItemHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.activeDendity(getActivity());

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_checklist_cl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored before getViews so the listeners and handlers created later can use it.
        frg = this;

        getViews(view);
    }

    @Override
    public void getViews(View view) {

        lvFooterInsepecciones = (ImageView) view.findViewById(R.id.lvFooterInsepecciones);
        lvFooter = (ImageView) view.findViewById(R.id.lvFooter);
        lvFooterDetalles = (ImageView) view.findViewById(R.id.lvFooterDetalles);

        lvHeaderInsepecciones = (ImageView) view.findViewById(R.id.lvHeaderInsepecciones);
        lvHeader = (ImageView) view.findViewById(R.id.lvHeader);
        lvHeaderDetalles = (ImageView) view.findViewById(R.id.lvHeaderDetalles);

        lvdetalle = (ListView) view.findViewById(R.id.lvdetalle);
        lvmae = (ListView) view.findViewById(R.id.lvmae);
        lvinspecciones = (ListView) view.findViewById(R.id.lvinspecciones);

        relativeLayout4 = (ConstraintLayout) view.findViewById(R.id.relativeLayout4);
        relativeLayout5 = (ConstraintLayout) view.findViewById(R.id.relativeLayout5);

        // One less than the height Utils reports for the activity.
        listItemHeight = Utils.getItemHeight(Utils.getExActivity(this))-1;

        ipvAdapter = new IpvAdapter(getActivity());

        ipvAdapter.setItemHeight(listItemHeight);

        //Cuando se pulsa sobre el listview
        lvinspecciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Guards against a position past the end of ipvs.
                if (ipvs.size() > position) {
                    idIpv = ipvs.get(position).getId();
                    ipvType = ipvs.get(position).getType();
                    // Reset so loadIpvMaestros selects the first master of the newly chosen IPV
                    // instead of one from the previous IPV.
                    idIpvMaestro = 0L;

                    //Cargar las IPV maestros de la inspección seleccionada
                    loadIpv(position);

                    ipvAdapter.setSelectedIpv(idIpv);
                    ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);
                }
            }
        });

        lvinspecciones.setOnScrollListener(this);

        ipvMaestroAdapter = new IpvMaestroAdapter(getActivity());
        ipvMaestroAdapter.setItemHeight(listItemHeight);
        ipvMaestroDetalleAdapter = new ExIpvMaestroDetalleAdapter(getActivity());
        ipvMaestroDetalleAdapter.setFrg(this);

        lvmae.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Clears the marcado flag on every master so only the clicked one ends up marked
                // "1".
                inicializarMarcado();
                datosMae.get(position).setMarcado("1");

                idIpvMaestro = datosMae.get(position).getId();

                // Loads the clicked master's detail rows from the DB into datos and the detail
                // adapter.
                loadIpvMaestroDetalles(datosMae.get(position).getId());
                ipvMaestroAdapter.notifyDataSetChanged();
                ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);
            }
        });

        lvmae.setOnScrollListener(this);

        lvdetalle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A long press only records which row is targeted and whether its status is
                // non-zero; returning false leaves the event unconsumed.
                posicionactual_lvdetalle = position;
                bMostrarDetalles = datos.get(posicionactual_lvdetalle).getStatus()!=0;

                return false;
            }
        });

        lvdetalle.setOnScrollListener(this);

        // Adapters are attached after the listeners and before the bars are resized.
        lvmae.setAdapter(ipvMaestroAdapter);
        lvdetalle.setAdapter(ipvMaestroDetalleAdapter);
        lvinspecciones.setAdapter(ipvAdapter);

        //ampliación headers / footers
        ViewGroup.LayoutParams layoutParams = relativeLayout4.getLayoutParams();
        // Both bars get the activity's bar height.
        layoutParams.height = Utils.getExActivity(this).getBarHeight();
        relativeLayout4.setLayoutParams(layoutParams);

        layoutParams = relativeLayout5.getLayoutParams();
        layoutParams.height = Utils.getExActivity(this).getBarHeight();
        relativeLayout5.setLayoutParams(layoutParams);

    }

    @Override
    public void setBrandColor() {
    }

    @Override
    public void initializeData() {
    }

    /**
     * Restores the selection from the activity, seeds the DB with the reparation's data on its
     * first visit, then shows the selected IPV; any exception is only logged, leaving the lists as
     * far as they were filled.
     */
    @Override
    public void loadData() {
        ipvAdapter.clear();

        ipvs = Utils.getExActivity(this).reparation.getIpvs();

        // The activity's stored selection wins; with 0L the first IPV is taken, and with no IPVs
        // idIpv stays 0L.
        idIpv = Utils.getExActivity(this).getSelectedIPV();
        vpCancelarProcesos = false;

        if (idIpv==0L && ipvs.size()>0)
            //tomada a priori la primera
            idIpv = ipvs.get(0).getId();

        // May be 0L; the seeding loop or loadIpvMaestros then picks the first master.
        idIpvMaestro = Utils.getExActivity(this).getSelectedMaestro();

        ipvAdapter.setSelectedIpv(idIpv);
        ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);

        Boolean
                cargarPV = true,
                bExisteRepara = true;

        int posicion = 0;
        try {

            Reparation reparation = Utils.getExActivity(this).reparation;

            // False means no IPV rows are stored for this reparation id yet, which switches on the
            // seeding branch below.
            bExisteRepara = Ipv.exists(getActivity(), reparation.getId().toString());

            if (!vpCancelarProcesos && !bExisteRepara)
                vprimeravez_visual = true;

            if(!vpCancelarProcesos) {

                // Por cada una de las IPV se cargan las inspecciones y detalles
                for (int i = 0; i < ipvs.size(); i++) {
                    Ipv ipv = ipvs.get(i);
                    if (idIpv.equals(ipv.getId()))
                        //Comprobar si la IPV que se está cargando es la que estaba seleccionada, para actualizar la posición
                        posicion = i;

                    ipvAdapter.add(ipv);

                    if (i == 0)
                        ipvAdapter.setfirstIpv(ipv.getId());

                    //Cargar los maestros de la inspeccion
                    if (!bExisteRepara) {

                        //Insertar sólo si no existe la reparación
                        Ipv.insert(ipv.getId(), Utils.getExActivity(this).reparation.getId().toString(), "", 0,
                                ipv.getTitulo(), ipv.getPorDefecto(), "", ipv.getSource(), ipv.getType(), this.getActivity());

                        //Al hacer por primera vez esta carga, se eliminan los que ya tuviéramos
                        datosMae.clear();
                        ipvMaestroAdapter.clear();
                        cargarPV = false;

                        for (int j = 0; j < ipv.getMaestros().size(); j++) {
                            IpvMaestro maestro = ipv.getMaestros().get(j);

                            ipvMaestroAdapter.add(maestro);

                            if (j == 0)
                                //Seleccionar por defecto el primer maestro de cada inspección
                                ipvMaestroAdapter.setfirstIpvMaestro(maestro.getId());

                            //marcar el seleccionado por defecto el primer maestro de la primera inspección
                            if(idIpvMaestro.equals(0L) && i == 0 && j == 0)
                                idIpvMaestro = maestro.getId();

                            ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);

                            ipvMaestroDetalleAdapter.setType(ipv.getType());

                            //Cargar los detalles de los maestros
                            for (int b = 0; b < maestro.getDetalles().size(); b++) {
                                if (Utils.checkInternetConnection(this.getActivity())) {
                                    IpvMaestroDetalle detalle = maestro.getDetalles().get(b);

                                    ipvMaestroDetalleAdapter.add(detalle);

                                    //Cargar videos por id_ipv_maestro_detalle
                                    for (int m = 0; m < detalle.getVideos().size(); m++) {
                                        IpvMaestroDetalleVideo video = detalle.getVideos().get(m);
                                        IpvMaestroDetalleVideo.insert(detalle.getId(), video.getId(), video.getUrl(), this.getActivity());
                                    }

                                    IpvMaestroDetalle.insert(detalle.getId(), maestro.getId(), String.valueOf(detalle.getStatus()),
                                            detalle.getObservaciones(), 0, detalle.getDescripcion(), detalle.getFecultimaactu(),
                                            detalle.getOrden(), detalle.getObligatorio(), detalle.getHasSelectedKits(), detalle.getHasKits(), detalle.getType(),
                                            detalle.getHasMedia(), this.getActivity(), detalle.getHasSelectedExternal_kits(), detalle.getHasExternal_kits(), detalle.getHasTypeExternal_kits());
                                    // One mandatory detail is enough to flag its master as having
                                    // mandatory items.
                                    if (detalle.getObligatorio())
                                        maestro.setHasObligatorios(true);
                                }
                            }

                            IpvMaestro.insert(maestro.getId(), maestro.getMarca(), maestro.getTitulo(),
                                    ipv.getId(), 0, maestro.getFecultimaactu(), maestro.getOrden(), this.getActivity());

                        }

                    }
                }

                // Rebuilds masters and details for the selected IPV; skipped when there are no
                // IPVs or idIpv is still 0L.
                if (ipvs.size() > 0 && idIpv > 0L)
                    loadIpv(posicion);

                // An already stored reparation only refreshes through enableChecklistsButton,
                // which does so just when the activity's checklist button is disabled.
                if (cargarPV)
                    enableChecklistsButton();
                else
                    refrescar();
            }

            // Initial arrow state from positions: footer hidden when the last row is visible,
            // header hidden when the first is.
            if (lvinspecciones.getLastVisiblePosition()==ipvAdapter.getCount()-1) {
                lvFooterInsepecciones.setVisibility(View.GONE);
            } else {
                lvFooterInsepecciones.setVisibility(View.VISIBLE);
            }

            if (lvinspecciones.getFirstVisiblePosition()==0) {
                lvHeaderInsepecciones.setVisibility(View.GONE);
            } else {
                lvHeaderInsepecciones.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("E/CAR: ChecklistFragment loadData : "+e.getMessage()+" stacktrace : "+Log.getStackTraceString(e));
        }
    }

    /**
     * Reloads masters for idIpv from the DB and the details of the first master in datosMae, then
     * notifies both adapters.
     */
    private void refrescar() {

        ipvAdapter.notifyDataSetChanged();

        datosMae.clear();
        datos.clear();
        ipvMaestroAdapter.clear();
        ipvMaestroDetalleAdapter.clear();

        loadIpvMaestros();

        if (datosMae.size() > 0) {
            loadIpvMaestroDetalles(datosMae.get(0).getId());
        }

        ipvMaestroDetalleAdapter.notifyDataSetChanged();
        ipvMaestroAdapter.notifyDataSetChanged();
    }


    @Override
    public void saveData() {
    }

    /**
     * Sets marcado to "0" on every master; an empty datosMae is a no-op.
     */
    private void inicializarMarcado() {
        for (int i = 0; i <= datosMae.size() - 1; i++) {
            this.datosMae.get(i).setMarcado("0");
        }
    }

    /**
     * Replaces datos and the detail adapter with the rows of one master ordered by ORDEN. Cursor
     * indexes: 2 ESTADO, parsed as a short, so a non-numeric value throws and ends the read in the
     * catch; 7 to 9 and 11 to 13 are flags, true only when equal to 1; 10 is the type and 14 the
     * external kit type.
     */
    private void loadIpvMaestroDetalles(Long id_ipv_maestro) {

        datos.clear();
        ipvMaestroDetalleAdapter.clear();

        DB_Recep db = new DB_Recep(getActivity());
        try {
            db.abrir();
            Cursor c = db.Select("Select ID,ID_RA_IPV_MAESTRO,ESTADO,OBSERVACIONES,DESCRIPCION,FECULTIMAACTU, ORDEN, OBLIGATORIO, HAS_KITS, HAS_SELECTED_KITS, type, HAS_MEDIA, HAS_SELECTED_EXTERNAL_KITS, HAS_EXTERNAL_KITS, TYPE_EXTERNAL_KITS from RA_IPV_DETALLE where ID_RA_IPV_MAESTRO = " + id_ipv_maestro + " ORDER BY ORDEN ASC");
            c.moveToFirst();

            // Stops early when vpCancelarProcesos is true, keeping the rows read so far.
            while (!c.isAfterLast() && !vpCancelarProcesos) {
                String videoId = "";
                // Only the first stored video id per detail is used; with none, videoId stays an
                // empty string.
                Cursor final_video = db.Select("select ID_VIDEO from RA_IPV_DETALLE_VIDEO where ID_RA_IPV_DETALLE = " + c.getInt(0));
                final_video.moveToFirst();
                if (!final_video.isAfterLast()) {
                    videoId = final_video.getString(0);
                }
                IpvMaestroDetalle dips = new IpvMaestroDetalle(Long.valueOf(c.getLong(0)), Long.valueOf(c.getLong(1)), Short.parseShort(c.getString(2)), c.getString(3),
                        c.getString(4), c.getString(5), videoId, "0", c.getInt(6), c.getInt(10), "0");
                dips.setObligatorio(c.getInt(7) == 1);
                dips.setHasKits(c.getInt(8) == 1);
                dips.setHasExternal_kits(c.getInt(13) == 1);
                dips.setHasSelectedExternal_kits(c.getInt(12) == 1);
                dips.setHasTypeExternal_kits(c.getInt(14));
                dips.setHasSelectedKits(c.getInt(9) == 1);
                dips.setType(c.getInt(10));
                dips.setHasMedia(c.getInt(11) == 1);
                datos.add(dips);
                ipvMaestroDetalleAdapter.add(dips);
                c.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("E/CAR: ChecklistFragment loadIpvMaestroDetalles : "+e.getMessage()+" stacktrace : "+Log.getStackTraceString(e));
        }

        // Runs after the catch, so the DB is closed and the adapter notified whether or not the
        // read failed.
        db.cerrar();
        ipvMaestroDetalleAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces datosMae and the master adapter with the masters of idIpv ordered by ORDEN; only
     * the first row is marked "1". With rows 7 and 9 and idIpvMaestro 0L, idIpvMaestro becomes 7
     * and the flags are "1" and "0"; a non-zero idIpvMaestro is kept as is.
     */
    private void loadIpvMaestros() {

        Integer id_primer_maestro = 0;
        Boolean bMaestroSeleccionado = true;

        // Primera limpieza de los maestros
        datosMae.clear();
        ipvMaestroAdapter.clear();

        // Carga los datos desde la bdd
        DB_Recep db = new DB_Recep(getActivity());
        // An open failure is only printed; the Select below then throws into the second catch,
        // which logs it.
        try {
            db.abrir();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            String updateIPV = "Select id,titulo,ID_RA_IPV_INSPECCION,marca,FECULTIMAACTU, ORDEN from RA_IPV_MAESTRO where ID_RA_IPV_INSPECCION = " + this.idIpv+" ORDER BY ORDEN ASC";

            Cursor c = db.Select(updateIPV);
            c.moveToFirst();
            int off = 0;

            while (!c.isAfterLast()) {

                if(id_primer_maestro == 0)
                    id_primer_maestro = c.getInt(0);

                String marcado;

                //Marcar sólo el primer registro
                if(bMaestroSeleccionado){

                    //reservado para controlar cuál es el primer maestro
                    bMaestroSeleccionado = false;

                    if (idIpvMaestro.equals(0L)){
                        idIpvMaestro = c.getLong(0);
                    }

                    ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);

                    marcado = "1";
                } else {
                    marcado = "0";
                }

                IpvMaestro dips = new IpvMaestro(Long.valueOf(c.getLong(0)), c.getString(1), marcado, Long.valueOf(c.getLong(2)), c.getString(3), c.getString(4), c.getInt(5));
                dips.checkHasDetallesObligatorios(this.getActivity());

                datosMae.add(dips);

                ipvMaestroAdapter.add(dips);

                // off counts the rows read, so only the first row is reported to the adapter as
                // the first master.
                if (off == 0)
                    ipvMaestroAdapter.setfirstIpvMaestro(dips.getId());

                off++;

                c.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("E/CAR: ChecklistFragment loadIpvMaestros : "+e.getMessage()+" stacktrace : "+Log.getStackTraceString(e));
        }

        db.cerrar();
        ipvMaestroAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the lists and enables the activity's checklist button, both only when the button
     * is still disabled.
     */
    private void enableChecklistsButton() {
        if (!Utils.getExActivity(this).btnChecklist.isEnabled()) {
            refrescar();
            Utils.getExActivity(this).ChecklistButtonEnable(true);
        }
    }

    /**
     * Resets the three traffic-light images to unselected, then highlights one: 1 green, 2 orange,
     * 3 red; any other value, such as 0, leaves all three unselected.
     */
    public void setImageStatus(View v, short status) {
        ImageView green = (ImageView) v.findViewById(R.id.detalle_green);
        ImageView orange = (ImageView) v.findViewById(R.id.detalle_orange);
        ImageView red = (ImageView) v.findViewById(R.id.detalle_red);

        green.setImageResource(R.drawable.green);
        orange.setImageResource(R.drawable.orange);
        red.setImageResource(R.drawable.red);

        switch (status) {
            case 1:
                green.setImageResource(R.drawable.green_sel);
                break;
            case 2:
                orange.setImageResource(R.drawable.orange_sel);
                break;
            case 3:
                red.setImageResource(R.drawable.red_sel);
                break;
        }
    }

    /**
     * Writes the status to datos and the DB first, so the change is kept offline; only when online
     * is it also pushed with the observations and the reparation's workfile id. Example:
     * saveStatus(2, 3) stores "3" in estado for datos[2] and lights red.
     */
    public void saveStatus(int position, short status) {

        datos.get(position).setStatus(status);
        IpvMaestroDetalle.update(datos.get(position).getId(), "estado", String.valueOf(status), getActivity());

        if (Utils.checkInternetConnection(getActivity())) {
            handlerUpdateIPVDetalle = new SyncHandlerUpdateIPVDetalle(getActivity(), frg);
            handlerUpdateIPVDetalle.setId(datos.get(position).getId().toString());
            handlerUpdateIPVDetalle.status = status;
            handlerUpdateIPVDetalle.setObservaciones(datos.get(position).getObservaciones());
            handlerUpdateIPVDetalle.setWorkfile_id(Utils.getExActivity(this).reparation.getWorkfileId());
            handlerUpdateIPVDetalle.start();
        }
    }

    /**
     * On a successful checklist fetch, stores the fetched masters, details and videos in one
     * transaction, then rebuilds the lists from the DB with the fetched IPV selected; every
     * callback clears its handler reference and hides the activity's loading view.
     */
    @Override
    public void syncDone(boolean success, SyncHandler handler) {

        if (success) {
            if (handler == handlerGetChecklistRA) {

                Ipv ipv = handlerGetChecklistRA.getIpv();
                this.ipvType = ipv.getType();

                datosMae.clear();
                ipvMaestroAdapter.clear();

                int tam = ipv.getMaestros().size();

                DB_Recep db = new DB_Recep(Utils.getExActivity(this));
                try {
                    db.abrir();
                    db.beginTransaction();
                    for (int i = 0; i < tam; i++) {

                        IpvMaestro maestro = ipv.getMaestros().get(i);

                        int tamdet = maestro.getDetalles().size();
                        for (int b = 0; b < tamdet; b++) {

                            // As in loadData, details and videos are stored only while the
                            // connection check passes.
                            if (Utils.checkInternetConnection(this.getActivity())) {
                                IpvMaestroDetalle detalle = maestro.getDetalles().get(b);
                                int videos_length = detalle.getVideos().size();

                                for (int c = 0; c < videos_length; c++) {
                                    IpvMaestroDetalleVideo video = detalle.getVideos().get(c);
                                    IpvMaestroDetalleVideo.insert(detalle.getId(), video.getId(), video.getUrl(), this.getActivity(), db);
                                }

                                // Starts from the server's flag and turns true when the first
                                // reparation action whose from_id equals the detail id has a kit
                                // with at least one unit; if still false the activity's actions
                                // are searched the same way. Example: server false, matching
                                // action kits with 0 and 2 units gives true.
                                Boolean hasSelectedKits = detalle.getHasSelectedKits();
                                Averia aux;
                                for (int c = 0; c < Utils.getExActivity(this).reparation.getActions().size(); c++) {
                                    aux = Utils.getExActivity(this).reparation.getActions().get(c);
                                    if (aux.from_id == detalle.getId()) {

                                        for (int j = 0; j < aux.getKits().size(); j++) {
                                            if (aux.getKits().get(j).getUnidades() >= 1) {
                                                hasSelectedKits = true;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                                if (!hasSelectedKits) {
                                    for (int c = 0; c < Utils.getExActivity(this).actions.size(); c++) {
                                        aux = Utils.getExActivity(this).actions.get(c);
                                        if (aux.from_id == detalle.getId()) {
                                            for (int j = 0; j < aux.getKits().size(); j++) {
                                                if (aux.getKits().get(j).getUnidades() >= 1) {
                                                    hasSelectedKits = true;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }

                                IpvMaestroDetalle.insert(detalle.getId(), maestro.getId(), String.valueOf(detalle.getStatus()),
                                        detalle.getObservaciones(), 0, detalle.getDescripcion(), detalle.getFecultimaactu(),
                                        detalle.getOrden(), detalle.getObligatorio(), hasSelectedKits, detalle.getHasKits(), detalle.getType(),
                                        detalle.getHasMedia(), this.getActivity(), db, detalle.getHasSelectedExternal_kits(), detalle.getHasExternal_kits(), detalle.getHasTypeExternal_kits());
                                if (detalle.getObligatorio())
                                    maestro.setHasObligatorios(true);
                            }
                        }

                        IpvMaestro.insert(maestro.getId(), maestro.getMarca(), maestro.getTitulo(), ipv.getId(), 0,
                                maestro.getFecultimaactu(), maestro.getOrden(), this.getActivity(), db);

                    }

                    // Commit, end and close are reached only when every insert succeeded.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.cerrar();

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("E/CAR: ChecklistFragment SyncDone handlerGetChecklistRA : "+e.getMessage()+" stacktrace : "+Log.getStackTraceString(e));
                }

                // Cleared again so the lists come only from the DB; idIpvMaestro is reset to 0L so
                // loadIpvMaestros selects the first master.
                datosMae.clear();
                ipvMaestroAdapter.clear();
                datos.clear();
                ipvMaestroDetalleAdapter.clear();

                idIpv = ipv.getId();
                ipvType = ipv.getType();
                ipvMaestroDetalleAdapter.setType(ipv.getType());

                ipvAdapter.setSelectedIpv(idIpv);
                idIpvMaestro = 0L;
                ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);

                loadIpvMaestros();

                if (datosMae.size() > 0) {
                    loadIpvMaestroDetalles(datosMae.get(0).getId());
                }

                // Arrow state for all three lists with a top offset of 0.
                checkScrolls();
            }
        }

        // Cleared whatever the result; after a detail update the activity also reloads its
        // actions.
        if (handler == handlerGetChecklistRA) {
            handlerGetChecklistRA = null;
        } else if (handler == handlerUpdateIPVDetalle) {
            handlerUpdateIPVDetalle = null;
            // The activity is checked for null before it is used here.
            if(Utils.getExActivity(this) !=null)
                Utils.getExActivity(this).reloadNewActions();
        }

        if(Utils.getExActivity(this) !=null)
            Utils.getExActivity(this).hideLoading();

    }

    /**
     * Drops the matching handler reference and shows the handler's error message through Utils.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        if (handler == handlerGetChecklistRA) {
            handlerGetChecklistRA = null;
        } else if (handler == handlerUpdateIPVDetalle) {
            handlerUpdateIPVDetalle = null;
        }
        Utils.parseHandlerMessage(getActivity(), handler.getErrorMessage());
    }

    /**
     * Sets the kit selection of the row at posicionactual_lvdetalle: "T" stores "1" and true,
     * anything else "0" and false. Only the DB is updated; refreshing makes the next onResume skip
     * loadData.
     */
    public void refreshKitsDetalle(String value) {

        if (value.compareTo("T") == 0) {
            datos.get(posicionactual_lvdetalle).setNumKits("1");
        } else {
            datos.get(posicionactual_lvdetalle).setNumKits("0");
        }

        datos.get(posicionactual_lvdetalle).setHasSelectedKits((value.compareTo("T") == 0));

        IpvMaestroDetalle.update(datos.get(posicionactual_lvdetalle).getId(), "HAS_SELECTED_KITS",
                datos.get(posicionactual_lvdetalle).getNumKits(), getActivity());
        refreshing = true;
        ipvMaestroDetalleAdapter.notifyDataSetChanged();
    }

    /**
     * Marks whether the current row has media; the count is capped at 1 for the DB, so 3 stores
     * "1" and 0 stores "0". The adapter's bShowMedia is turned off before it is notified.
     */
    public void refreshMediaDetalle(Integer number) {
        if (number > 0) {
            datos.get(posicionactual_lvdetalle).setHasMedia(true);
        } else {
            datos.get(posicionactual_lvdetalle).setHasMedia(false);
        }

        if(number > 1) number = 1;
        IpvMaestroDetalle.update(datos.get(posicionactual_lvdetalle).getId(), "has_media",
                String.valueOf(number), getActivity());
        refreshing = true;
        ipvMaestroDetalleAdapter.bShowMedia = false;
        ipvMaestroDetalleAdapter.notifyDataSetChanged();
    }

    /**
     * Same as refreshKitsDetalle but for external kits, written to HAS_SELECTED_EXTERNAL_KITS.
     */
    public void refreshKitsExternalDetalle(String value) {

        if (value.compareTo("T") == 0) {
            datos.get(posicionactual_lvdetalle).setNumKitsExternal("1");
        } else {
            datos.get(posicionactual_lvdetalle).setNumKitsExternal("0");
        }

        datos.get(posicionactual_lvdetalle).setHasSelectedExternal_kits((value.compareTo("T") == 0));

        IpvMaestroDetalle.update(datos.get(posicionactual_lvdetalle).getId(), "HAS_SELECTED_EXTERNAL_KITS",
                datos.get(posicionactual_lvdetalle).getNumKitsExternal(), getActivity());
        refreshing = true;
        ipvMaestroDetalleAdapter.notifyDataSetChanged();
    }



    /**
     * Saves observations for the current row to the DB and datos, then, when online, pushes them
     * with the row's current status.
     */
    public void refreshKitsObs(String obs) {

        IpvMaestroDetalle.update(datos.get(posicionactual_lvdetalle).getId(), "OBSERVACIONES", obs, getActivity());
        datos.get(posicionactual_lvdetalle).setObservaciones(obs);

        if (Utils.checkInternetConnection(getActivity())) {
            handlerUpdateIPVDetalle = new SyncHandlerUpdateIPVDetalle(getActivity(), this);
            handlerUpdateIPVDetalle.setId(datos.get(posicionactual_lvdetalle).getId().toString());
            handlerUpdateIPVDetalle.status = datos.get(posicionactual_lvdetalle).getStatus();
            handlerUpdateIPVDetalle.setObservaciones(obs);
            handlerUpdateIPVDetalle.start();
        }

        refreshing = true;
        ipvMaestroDetalleAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Skips exactly one reload after a child edit set refreshing; otherwise the whole screen
        // is reloaded on every resume.
        if (!refreshing) {
            loadData();
        } else {
            refreshing = false;
        }
    }

    // Actualiza las flechas de cabecera y pie de la lista que se desplaza
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Pixel top of the first visible child, 0 when the list has no children; used by the
        // five-item check.
        int firstVisibleItemTop = 0;
        if(view.getChildAt(0) != null)
            firstVisibleItemTop = view.getChildAt(0).getTop();

        switch (view.getId()) {
            case R.id.lvinspecciones:
                checkIpvsScrolls(firstVisibleItemTop);
                break;

            case R.id.lvmae:
                checkMaestrosScrolls(firstVisibleItemTop);
                break;

            case R.id.lvdetalle:
                checkDetallesScrolls();
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Shows the loading view and rebuilds masters from the DB for idIpv. If masters and details
     * are stored, the selected master's details load and loading is hidden; otherwise a checklist
     * fetch starts and syncDone later rebuilds the lists and hides loading.
     */
    private void loadIpv(int index) {

        Utils.getExActivity(frg).loading();

        datosMae.clear();
        ipvMaestroAdapter.clear();
        datos.clear();
        ipvMaestroDetalleAdapter.clear();

        ipvAdapter.notifyDataSetChanged();

        loadIpvMaestros();

        Ipv ipv = ipvs.get(index);
        // Number of stored details for this IPV; zero forces the server fetch below.
        int tamdet = ipv.countDetalles(getActivity());

        this.ipvType = ipv.getType();
        ipvMaestroDetalleAdapter.setType(ipvType);

        if (datosMae.size() > 0 && tamdet>0) {

            if(!idIpvMaestro.equals(0))
                loadIpvMaestroDetalles(idIpvMaestro);
            else
                loadIpvMaestroDetalles(datosMae.get(0).getId());

            checkMaestrosScrolls(0);
            checkDetallesScrolls();

            Utils.getExActivity(frg).hideLoading();

        } else {

            // The fetched IPV is handed to the handler; the result comes back through syncDone.
            handlerGetChecklistRA = new SyncHandlerGetChecklistRA(this.getActivity(), frg);
            handlerGetChecklistRA.setIpv(ipv);
            handlerGetChecklistRA.start();
        }
    }


    @Override
    public void onStop() {

        super.onStop();

        // Copies the selection to the activity so the next loadData restores it.
        Utils.getExActivity(this).setSelectedIPV(idIpv);
        Utils.getExActivity(this).setSelectedMaestro(idIpvMaestro);
    }

    @Override
    public void onPause() {


        super.onPause();
        // Same as onStop.
        Utils.getExActivity(this).setSelectedIPV(idIpv);
        Utils.getExActivity(this).setSelectedMaestro(idIpvMaestro);


    }

    /**
     * Recomputes every arrow as if each list were at its top offset.
     */
    private void checkScrolls() {
        int firstVisibleItemTop = 0;
        checkIpvsScrolls(firstVisibleItemTop);
        checkMaestrosScrolls(firstVisibleItemTop);
        checkDetallesScrolls();
    }

    /**
     * Up to 4 items fit, so no arrows. With exactly 5 the pixel offset decides: top at or above 0
     * shows only the footer, and once top plus listItemHeight minus 3 reaches 0, e.g. top -98 with
     * height 100, only the header; between those the state is unchanged. Above 5, visible
     * positions decide.
     */
    private void checkIpvsScrolls(int firstVisibleItemTop) {
        if (ipvAdapter.getCount() <= 4) {
            //lista coinciona justo a la altura recomendada
            lvHeaderInsepecciones.setVisibility(View.GONE);
            lvFooterInsepecciones.setVisibility(View.GONE);
        } else if (ipvAdapter.getCount() == 5) {
            if (firstVisibleItemTop >= 0) {
                lvHeaderInsepecciones.setVisibility(View.GONE);
                lvFooterInsepecciones.setVisibility(View.VISIBLE);
            } else {
                if (firstVisibleItemTop+listItemHeight-3<=0) {
                    lvHeaderInsepecciones.setVisibility(View.VISIBLE);
                    lvFooterInsepecciones.setVisibility(View.GONE);
                }
            }
        } else {
            if (lvinspecciones.getLastVisiblePosition() == ipvAdapter.getCount() - 1) {
                lvFooterInsepecciones.setVisibility(View.GONE);
            } else {
                lvFooterInsepecciones.setVisibility(View.VISIBLE);
            }
            if (lvinspecciones.getFirstVisiblePosition() == 0) {
                lvHeaderInsepecciones.setVisibility(View.GONE);
            } else {
                lvHeaderInsepecciones.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Same rules as checkIpvsScrolls applied to the master list and its arrows.
     */
    private void checkMaestrosScrolls(int firstVisibleItemTop) {

        if (ipvMaestroAdapter.getCount() <= 4) {
            //lista coinciona justo a la altura recomendada
            lvHeader.setVisibility(View.GONE);
            lvFooter.setVisibility(View.GONE);
        } else if (ipvMaestroAdapter.getCount() == 5) {
            if (firstVisibleItemTop >= 0) {
                lvHeader.setVisibility(View.GONE);
                lvFooter.setVisibility(View.VISIBLE);
            } else {
                if (firstVisibleItemTop+listItemHeight-3<=0) {
                    lvHeader.setVisibility(View.VISIBLE);
                    lvFooter.setVisibility(View.GONE);
                }
            }
        } else {
            int last = ipvMaestroAdapter.getCount()-1;
            if (lvmae.getLastVisiblePosition() == last)
                lvFooter.setVisibility(View.GONE);
            else
                lvFooter.setVisibility(View.VISIBLE);

            if (lvmae.getFirstVisiblePosition() == 0)
                lvHeader.setVisibility(View.GONE);
            else
                lvHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses positions only; with an empty adapter lastdet is -1, matching the last visible position
     * of an empty list, so the footer hides.
     */
    private void checkDetallesScrolls() {

        int lastdet = ipvMaestroDetalleAdapter.getCount()-1;

        if (lvdetalle.getLastVisiblePosition() == lastdet) {
            lvFooterDetalles.setVisibility(View.GONE);
        } else {
            lvFooterDetalles.setVisibility(View.VISIBLE);
        }
        if (lvdetalle.getFirstVisiblePosition() == 0) {
            lvHeaderDetalles.setVisibility(View.GONE);
        } else {
            lvHeaderDetalles.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the selection, the flags and the three backing lists; the lists must be Parcelable for
     * putParcelableArrayList.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("idIpv",idIpv);
        bundle.putLong("idIpvMaestro", idIpvMaestro);
        bundle.putInt("posicionactual_lvdetalle", posicionactual_lvdetalle);
        bundle.putInt("min_height", min_height);
        bundle.putBoolean("vprimeravez_visual", vprimeravez_visual);
        bundle.putBoolean("refreshing", refreshing);
        bundle.putBoolean("vpCancelarProcesos", vpCancelarProcesos);
        bundle.putBoolean("bMostrarDetalles", bMostrarDetalles);

        bundle.putParcelableArrayList("ipvs",ipvs );
        bundle.putParcelableArrayList("datosMae", datosMae);
        bundle.putParcelableArrayList("datos", datos);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the saved fields; the adapters are not refilled here.
        if (savedInstanceState != null) {
            idIpv = savedInstanceState.getLong("idIpv");
            idIpvMaestro = savedInstanceState.getLong("idIpvMaestro");
            posicionactual_lvdetalle = savedInstanceState.getInt("posicionactual_lvdetalle");
            min_height = savedInstanceState.getInt("min_height");
            vprimeravez_visual = savedInstanceState.getBoolean("vprimeravez_visual");
            refreshing = savedInstanceState.getBoolean("refreshing");
            vpCancelarProcesos = savedInstanceState.getBoolean("vpCancelarProcesos");
            bMostrarDetalles = savedInstanceState.getBoolean("bMostrarDetalles");

            ipvs = savedInstanceState.getParcelableArrayList("ipvs");
            datosMae = savedInstanceState.getParcelableArrayList("datosMae");
            datos = savedInstanceState.getParcelableArrayList("datos");
        }
    }

    /**
     * Reads the activity's reparation on each call.
     */
    public Reparation getReparation() {
        return Utils.getExActivity(this).reparation;
    }

    /**
     * Lets a caller pick the detail row that the refresh* methods will update.
     */
    public void setPosicionActualLvDetalle(int position) {
        this.posicionactual_lvdetalle = position;
    }

    @Override
    public void toggleViews(Boolean b) {
    }
}
