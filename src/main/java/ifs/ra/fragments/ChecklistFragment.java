/*
 * Shows a reception's inspections (IPVs) in three linked lists: inspections, the masters of the
 * selected inspection, and the detail items of the selected master, each with a status. loadData
 * takes the IPVs from the reception object; when the local DB has none for that reception, it
 * writes the IPVs, masters, details and videos to it, then rebuilds the master and detail lists
 * from the DB through loadIpvMaestros and loadIpvMaestroDetalles. Picking an inspection calls
 * loadIpv, which reads local rows or starts a server fetch; syncDone stores the fetched rows and
 * rebuilds the lists. Edits to a detail's status, kits, media or observations update datos and the
 * DB, and status or observation changes are also sent when online.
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
import ifs.ra.adapters.IpvAdapter;
import ifs.ra.adapters.IpvMaestroAdapter;
import ifs.ra.adapters.IpvMaestroDetalleAdapter;
import ifs.ra.db.DB_Recep;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.Recepcion;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerUpdateIPVDetalle;

import java.util.ArrayList;

public class ChecklistFragment extends BaseFragment implements SyncHandlerDelegate,AbsListView.OnScrollListener {
	private ImageView lvHeaderInsepecciones;
	private ImageView lvFooterInsepecciones;
	private ImageView lvHeader;
	private ImageView lvFooter;
	private ImageView lvHeaderDetalles;
	private ImageView lvFooterDetalles;
	private ListView lvdetalle;
	private ListView lvmae;
	private ListView lvinspecciones;

	/**
	 * Selected inspection id, with 0 meaning none; loadData replaces it with the main activity's
	 * stored selection, or the first IPV's id when that is 0.
	 */
	private Long idIpv = (long) 0;
	/**
	 * Selected master id, with 0 meaning none; loadIpvMaestros then sets it to the first master
	 * row it reads, so resetting it to 0 selects the first master of the next list.
	 */
	private Long idIpvMaestro = (long) 0;
	/**
	 * Type of the selected IPV, passed to the detail adapter so its rows match the inspection
	 * type.
	 */
	private int ipvType = 0;
	/**
	 * Index into datos of the detail row that the refresh* methods edit; set by a long click in
	 * lvdetalle or by setPosicionActualLvDetalle.
	 */
	private int posicionactual_lvdetalle;
	private int min_height = 0;
	private Boolean vprimeravez_visual = true;
	/**
	 * Set by each refresh* edit so the next onResume skips loadData once and resets the flag,
	 * keeping the edited rows instead of rebuilding them.
	 */
	private Boolean refreshing = false;
	/**
	 * Checked by loadData and by the row loop in loadIpvMaestroDetalles to stop work early;
	 * loadData sets it to false before its own checks.
	 */
	private Boolean vpCancelarProcesos= false;
	/**
	 * Set to this in onViewCreated and passed as delegate to sync handlers created inside
	 * listeners and loadIpv.
	 */
	private ChecklistFragment frg;
	/**
	 * Set on a long click in the detail list: true when that row's status is not 0; only saved and
	 * restored with the instance state.
	 */
	private Boolean bMostrarDetalles = false;
	/**
	 * These lists back the three adapters; every place that clears a list also clears its adapter,
	 * and the DB loaders refill both together.
	 */
	private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();
	private ArrayList<IpvMaestro> datosMae = new ArrayList<IpvMaestro>();
	private ArrayList<IpvMaestroDetalle> datos = new ArrayList<IpvMaestroDetalle>();
	private IpvAdapter ipvAdapter;
	private IpvMaestroAdapter ipvMaestroAdapter;
	private IpvMaestroDetalleAdapter ipvMaestroDetalleAdapter;

	private ConstraintLayout relativeLayout4;
	private ConstraintLayout relativeLayout5;

	/**
	 * A new fragment starts with no pending sync request, so syncDone and catchHandlerMessage
	 * match no handler until one is started.
	 */
	public ChecklistFragment() {
		handlerUpdateIPVDetalle = null;
		handlerGetChecklistRA = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.activeDendity(getActivity());
		View v = inflater.inflate(R.layout.fragment_checklist_cl, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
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

		// Row height shared by the adapters and by the five-row arrow checks in checkIpvsScrolls
		// and checkMaestrosScrolls.
		listItemHeight = Utils.getItemHeight(Utils.getMainActivity(this))-1;

		ipvAdapter = new IpvAdapter(getActivity());
		ipvAdapter.setItemHeight(listItemHeight);
		lvinspecciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Ignores clicks past the end of ipvs; the master selection is reset to 0 so
				// loadIpvMaestros selects the first master of the new inspection, and the adapter
				// is given that id after loadIpv returns.
				if(ipvs.size()>position){
					idIpv = ipvs.get(position).getId();
					ipvType = ipvs.get(position).getType();
					idIpvMaestro = (long) 0;
					loadIpv(position);
					ipvAdapter.setSelectedIpv(idIpv);
					ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);
				}
			}
		});
		lvinspecciones.setOnScrollListener(this);

		ipvMaestroAdapter = new IpvMaestroAdapter(getActivity());
		ipvMaestroAdapter.setItemHeight(listItemHeight);
		ipvMaestroDetalleAdapter = new IpvMaestroDetalleAdapter(getActivity());
		ipvMaestroDetalleAdapter.setFrg(this);

		lvmae.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
									long arg3) {
				// Only one master is marked at a time: all flags go to "0" before the clicked one
				// is set to "1", then its details are read from the DB.
				inicializarMarcado();
				datosMae.get(position).setMarcado("1");
				idIpvMaestro = datosMae.get(position).getId();
				loadIpvMaestroDetalles(datosMae.get(position).getId());
				ipvMaestroAdapter.notifyDataSetChanged();
				ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);
			}
		});
		lvmae.setOnScrollListener(this);

		lvdetalle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the row so later refresh* calls edit it; returning false leaves the long
				// click unconsumed so the view's other handling still runs.
				posicionactual_lvdetalle = position;
				bMostrarDetalles = datos.get(posicionactual_lvdetalle).getStatus() != 0;
				return false;
			}
		});
		lvdetalle.setOnScrollListener(this);

		lvmae.setAdapter(ipvMaestroAdapter);
		lvdetalle.setAdapter(ipvMaestroDetalleAdapter);
		lvinspecciones.setAdapter(ipvAdapter);

		// Both bar layouts are sized to the main activity's bar height.
		ConstraintLayout.LayoutParams layoutParams ;
		layoutParams = (ConstraintLayout.LayoutParams) relativeLayout4
						.getLayoutParams();
		layoutParams.height = Utils.getMainActivity(this).getBarHeight();
		relativeLayout4.setLayoutParams(layoutParams);

		layoutParams = (ConstraintLayout.LayoutParams) relativeLayout5
				.getLayoutParams();
		layoutParams.height = Utils.getMainActivity(this).getBarHeight();
		relativeLayout5.setLayoutParams(layoutParams);
	}

	@Override
	public void loadData() {
		ipvAdapter.clear();

		// Falls back to the reception held by the main activity when none was restored from saved
		// state.
		if (recepcion_obj == null)
		  recepcion_obj = Utils.getMainActivity(this).recepcion;

		ipvs = recepcion_obj.getIpvs();
		vpCancelarProcesos = false;
		Log.d("CHECKLIST_FRAGMENT","start load getSelectedIPV");
		idIpv = Utils.getMainActivity(this).getSelectedIPV();
		// With no stored selection, the first IPV is selected, e.g. ids [12, 15] and stored 0 give
		// idIpv 12.
		if (this.idIpv==0 && ipvs.size()>0) this.idIpv = ipvs.get(0).getId();
		idIpvMaestro = Utils.getMainActivity(this).getSelectedMaestro();
		ipvAdapter.setSelectedIpv(idIpv);
		ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);

		try {
		    // True when the local DB already has IPVs for this reception; when false, the loop
		    // below writes everything from the reception object to the DB.
		    Boolean hasIpvs = Ipv.exists(getActivity(),recepcion_obj.getId());
			int id_selected_ipv_temp = 0;

			if (!vpCancelarProcesos && !hasIpvs) vprimeravez_visual = true;

			if (!vpCancelarProcesos)
			{
				/*Flag per controlar si es carreguen els checklist*/
				Boolean video_only = true;
				Boolean Ipvs_asProgramar = !hasIpvs;
				/*Agafem la info guardada del IPV*/
				for (int ipv_indx=0; ipv_indx < ipvs.size(); ipv_indx++)
				{

					Ipv ipv = this.ipvs.get(ipv_indx);
					// Keeps the index of the selected IPV for loadIpv; if the id is not found it
					// stays 0, so the first IPV loads.
					if (idIpv.equals(ipv.getId())) id_selected_ipv_temp = ipv_indx;

					ipvAdapter.add(ipv);
					if (ipv_indx == 0) ipvAdapter.setfirstIpv(ipv.getId());

					if (Ipvs_asProgramar)
					{
						video_only = false;

						/*Inserta el IPV a la base de datos*/
						Ipv.insert(ipv.getId(), recepcion_obj.getId(), "", 0, ipv.getTitulo(), ipv.getPorDefecto(), "" , ipv.getSource(),ipv.getType(), getActivity());

						// The master adapter is rebuilt for each IPV, so after the loop it holds
						// the last IPV's masters; refrescar then replaces them with DB rows for
						// idIpv.
						datosMae.clear();
						ipvMaestroAdapter.clear();
						for (int idx = 0; idx < ipv.getMaestros().size(); idx++) {
							video_only = false;
							IpvMaestro maestro = ipv.getMaestros().get(idx);
							ipvMaestroAdapter.add(maestro);
							if (idx == 0) ipvMaestroAdapter.setfirstIpvMaestro(maestro.getId());

							/*Es fixa la info del primer maestro*/
							if (idIpvMaestro.equals((long) 0) && ipv_indx==0 && idx==0) idIpvMaestro = maestro.getId();

							ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);
							ipvMaestroDetalleAdapter.setType(ipv.getType());

							for (int i = 0; i < maestro.getDetalles().size(); i++) {
								// Detail rows and their videos are written only while online;
								// offline they are skipped, but the master row below is still
								// written.
								if (Utils.checkInternetConnection(getActivity()))	{
									IpvMaestroDetalle detalle = maestro.getDetalles().get(i);
									ipvMaestroDetalleAdapter.add(detalle);
									video_only = false;
									/*Insereix la informació dels videos*/
									for(int x = 0; x < detalle.getVideos().size(); x++) {
										IpvMaestroDetalleVideo video = detalle.getVideos().get(x);
										IpvMaestroDetalleVideo.insert(detalle.getId(), video.getId(), video.getUrl(), getActivity());
									}
									IpvMaestroDetalle.insert(detalle.getId(), maestro.getId(), String.valueOf(detalle.getStatus()), detalle.getObservaciones(), 0,
											detalle.getDescripcion(), detalle.getFecultimaactu(), detalle.getOrden(), detalle.getObligatorio(), detalle.getHasSelectedKits(), detalle.getHasKits(),
											detalle.getType(), detalle.getHasMedia(), Utils.getMainActivity(this),detalle.getHasSelectedExternal_kits(),detalle.getHasExternal_kits(),detalle.getHasTypeExternal_kits());

									/*Checkeja si hi ha algun detall obligatori a tot el maestro*/
									if (detalle.getObligatorio()) maestro.setHasObligatorios(true);
								}
							}
							IpvMaestro.insert(maestro.getId(), maestro.getMarca(), maestro.getTitulo(), ipv.getId(), 0, maestro.getFecultimaactu(), maestro.getOrden(), getActivity());
						}
					}
				}

				/*Si hi ha algun Ipv, carrega el seleccionat o el primer*/
				if (ipvs.size() > 0 && idIpv > 0) {
					loadIpv(id_selected_ipv_temp);
				}

				if (video_only) enableChecklistsButton();
				else refrescar();
			}

			// The inspection arrows follow the visible positions: the footer hides when the last
			// row is visible, the header when the first row is.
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
		catch(Exception ex) { ex.getMessage();
							  FirebaseCrashlytics.getInstance().log("E/CAR: ChecklistFragment loadData : " + ex.getMessage() + " stacktrace : " + Log.getStackTraceString(ex)); }
	}

	/**
	 * Rebuilds the master list for idIpv from the DB and the details of the first master, not of
	 * the stored master selection.
	 */
	private void refrescar()
	{
		ipvAdapter.notifyDataSetChanged();

		datosMae.clear();
		datos.clear();
		ipvMaestroAdapter.clear();
		ipvMaestroDetalleAdapter.clear();
		loadIpvMaestros();
		if (datosMae.size() > 0)
				loadIpvMaestroDetalles(datosMae.get(0).getId());

		ipvMaestroDetalleAdapter.notifyDataSetChanged();
		ipvMaestroAdapter.notifyDataSetChanged();
	}

	private void inicializarMarcado() {
		for(int x= 0; x<=datosMae.size()-1; x++)
			datosMae.get(x).setMarcado("0");
	}
	
	/**
	 * Reads one master's detail rows from RA_IPV_DETALLE ordered by ORDEN and rebuilds datos and
	 * the detail adapter with them. Column indexes follow the select list: 0 ID, 2 ESTADO, 6
	 * ORDEN, 7 OBLIGATORIO, 8 HAS_KITS, 9 HAS_SELECTED_KITS, 10 type, 11 HAS_MEDIA, 12 to 14 the
	 * external kit columns. Each flag is true only when its column is 1.
	 */
	private void loadIpvMaestroDetalles(long idMae) {
		datos.clear();
		ipvMaestroDetalleAdapter.clear();
		DB_Recep mDB = new DB_Recep(getActivity());

		try {
			mDB.abrir();
			Cursor c, cVideo;
			c = mDB.Select(
					"Select ID,ID_RA_IPV_MAESTRO,ESTADO,OBSERVACIONES,DESCRIPCION,FECULTIMAACTU, ORDEN, OBLIGATORIO, HAS_KITS, HAS_SELECTED_KITS, " +
							"type, HAS_MEDIA, HAS_SELECTED_EXTERNAL_KITS, HAS_EXTERNAL_KITS, TYPE_EXTERNAL_KITS " +
							" from RA_IPV_DETALLE where ID_RA_IPV_MAESTRO = "	+ idMae + " ORDER BY ORDEN ASC");
			c.moveToFirst();
			// Stops early when vpCancelarProcesos is set, keeping the rows read so far.
			while (!c.isAfterLast() && !vpCancelarProcesos) {
				Integer numKits = 0 ;
				String id_Video = "";
				// Only the first video row of the detail is used; with no video rows the id stays
				// empty.
				cVideo = mDB.Select("select ID_VIDEO from RA_IPV_DETALLE_VIDEO where ID_RA_IPV_DETALLE = " + c.getInt(0));
				cVideo.moveToFirst();
				if(!cVideo.isAfterLast())
					id_Video = cVideo.getString(0);

				// ESTADO is stored as text; a non-numeric value throws, the catch logs it, and the
				// rows already added stay.
				short estado = Short.parseShort(c.getString(2));

				IpvMaestroDetalle ipvMDetalle = new IpvMaestroDetalle(
						c.getLong(0),
						c.getLong(1),
						estado,
						c.getString(3),
						c.getString(4),
						c.getString(5),
						id_Video,
						String.valueOf(numKits),
						c.getInt(6),
						c.getInt(10),
						String.valueOf(numKits));
				ipvMDetalle.setObligatorio(c.getInt(7) == 1);
				ipvMDetalle.setHasKits(c.getInt(8) == 1);
				ipvMDetalle.setHasExternal_kits(c.getInt(13) == 1);
				ipvMDetalle.setHasSelectedExternal_kits(c.getInt(12) == 1);
				ipvMDetalle.setHasTypeExternal_kits(c.getInt(14));
				boolean selected = c.getInt(9) == 1 ? true : false;
				ipvMDetalle.setHasSelectedKits(selected);
				ipvMDetalle.setType(c.getInt(10));
				boolean hasMedia = c.getInt(11) == 1 ? true : false;
				ipvMDetalle.setHasMedia(hasMedia);
				datos.add(ipvMDetalle);
				ipvMaestroDetalleAdapter.add(ipvMDetalle);
				c.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().log("E/CAR: ChecklistFragment loadIpvMaestroDetalles : " + e.getMessage() + " stacktrace : " + Log.getStackTraceString(e));
		}

		// The DB is closed and the adapter notified whether or not the read failed.
		mDB.cerrar();
		ipvMaestroDetalleAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the masters of idIpv from RA_IPV_MAESTRO ordered by ORDEN. Only the first row is
	 * marked "1" and the rest "0", and if no master is selected the first row's id becomes the
	 * selection.
	 */
	private void loadIpvMaestros() {
		Long id_primer_maestro 	= (long) 0;
		Boolean primer_maestro = true;
		String marcado_temp 	= "";
		datosMae.clear();
		ipvMaestroAdapter.clear();
		DB_Recep mDB = new DB_Recep(getActivity());
		// A failed open is only printed; the query still runs and any failure there is logged by
		// the second catch.
		try {
			mDB.abrir();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Cursor c;
			c = mDB.Select("Select id,titulo,ID_RA_IPV_INSPECCION,marca,FECULTIMAACTU, ORDEN from RA_IPV_MAESTRO where ID_RA_IPV_INSPECCION = "
							+ idIpv + " ORDER BY ORDEN ASC");
			c.moveToFirst();

			int idx = 0;

			/*Bucle per inserir els maestros*/
			while (!c.isAfterLast()) {
				if (id_primer_maestro == 0) id_primer_maestro = c.getLong(0);

				if (primer_maestro) {
					marcado_temp = "1";
					primer_maestro = false;
					if (idIpvMaestro.equals((long) 0)) idIpvMaestro = c.getLong(0);

					ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);
				} else {
					marcado_temp = "0";
				}
				IpvMaestro maestro = new IpvMaestro(c.getLong(0), c.getString(1), marcado_temp, c.getLong(2), c.getString(3), c.getString(4), c.getInt(5));
				// Each master checks the DB itself for required details so its row can show that
				// flag.
				maestro.checkHasDetallesObligatorios(getActivity());
				datosMae.add(maestro);
				ipvMaestroAdapter.add(maestro);
				if (idx == 0) ipvMaestroAdapter.setfirstIpvMaestro(maestro.getId());
				idx++;
				c.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().log("E/CAR: ChecklistFragment loadIpvMaestros : " + e.getMessage() + " stacktrace : " + Log.getStackTraceString(e));
		}

		mDB.cerrar();
		ipvMaestroAdapter.notifyDataSetChanged();
	}

	/**
	 * Refreshes and enables the checklist button only while it is disabled, so once it is enabled
	 * repeated calls do nothing.
	 */
	private void enableChecklistsButton() {
		if (!Utils.getMainActivity(this).btnChecklist.isEnabled()) {
			refrescar();
			Utils.getMainActivity(this).ChecklistButtonEnable(true);
		}
	}
	
	/**
	 * Resets all three status images to their unselected form, then selects one: 1 green, 2
	 * orange, 3 red; any other status, such as 0, leaves none selected.
	 */
	public void setImageStatus(View v, short status) {
		ImageView img_detalle_green = (ImageView) v.findViewById(R.id.detalle_green);
		ImageView img_detalle_orange = (ImageView) v.findViewById(R.id.detalle_orange);
		ImageView img_detalle_red = (ImageView) v.findViewById(R.id.detalle_red);

		img_detalle_green.setImageResource(R.drawable.green);
		img_detalle_orange.setImageResource(R.drawable.orange);
		img_detalle_red.setImageResource(R.drawable.red);

		switch (status) {
			case 1:
				img_detalle_green.setImageResource(R.drawable.green_sel);
				break;
			case 2:
				img_detalle_orange.setImageResource(R.drawable.orange_sel);
				break;
			case 3:
				img_detalle_red.setImageResource(R.drawable.red_sel);
				break;
		default: break;
		}
	}

	/*Guarda l'estat*/
	public void saveStatus(int position, short status) {
		/*Si la recepció no es editable, no es pot canviar el estat*/
		if (!recepcion_obj.isEditable()) return;

		// position indexes datos; an index at or past its size is ignored.
		if (datos == null || datos.size() <= position) return;

		datos.get(position).setStatus(status);
		// The local DB is updated first; the server copy is updated only when online, so offline
		// changes stay local.
		IpvMaestroDetalle.update(datos.get(position).getId(), "estado", String.valueOf(status), getActivity());

				if (Utils.checkInternetConnection(getActivity())) {
					// The request carries the row's current observations and the reception's
					// workfile id with the new status.
					handlerUpdateIPVDetalle = new SyncHandlerUpdateIPVDetalle(getActivity(), frg);
					handlerUpdateIPVDetalle.setId(datos.get(position).getId().toString());
					handlerUpdateIPVDetalle.status = status;
					handlerUpdateIPVDetalle.setObservaciones(datos.get(position).getObservaciones());
					handlerUpdateIPVDetalle.setWorkfile_id(recepcion_obj.getWorkfileId());
					handlerUpdateIPVDetalle.start();
				}
	}

	/**
	 * Handles the end of both sync requests. On a successful checklist fetch, every master, detail
	 * and video is written inside one DB transaction through the shared connection; details and
	 * their videos are written only while online.
	 */
	@Override
	public void syncDone(boolean success, SyncHandler handler) {

		if (success && handler == handlerGetChecklistRA) {
			Utils.dlog("ChecklistFragment handlerGetChecklistRA inici");
			Ipv ipv = handlerGetChecklistRA.getIpv();
			ipvType = ipv.getType();
			datosMae.clear();
			ipvMaestroAdapter.clear();
			int size = ipv.getMaestros().size();

			DB_Recep db = new DB_Recep(Utils.getMainActivity(this));
			try {
				db.abrir();
				db.beginTransaction();

				for(int idx = 0; idx < size; idx++) {
					IpvMaestro maestro = ipv.getMaestros().get(idx);
					int detalle_size = maestro.getDetalles().size();
					for (int i=0; i < detalle_size; i++) {
						if (Utils.checkInternetConnection(getActivity())) {
							IpvMaestroDetalle detalle = maestro.getDetalles().get(i);
							int size_video = detalle.getVideos().size();
							for(int x = 0; x < size_video; x++) {
								IpvMaestroDetalleVideo video = detalle.getVideos().get(x);
								IpvMaestroDetalleVideo.insert(detalle.getId(), video.getId(), video.getUrl(), getActivity(), db);
							}
							IpvMaestroDetalle.insert(detalle.getId(), maestro.getId(), String.valueOf(detalle.getStatus()), detalle.getObservaciones(),0, detalle.getDescripcion(),
									detalle.getFecultimaactu(),detalle.getOrden(), detalle.getObligatorio(), detalle.getHasSelectedKits() , detalle.getHasKits(), detalle.getType(), detalle.getHasMedia(), getActivity(),db,
									detalle.getHasSelectedExternal_kits(),detalle.getHasExternal_kits(),detalle.getHasTypeExternal_kits());
							if (detalle.getObligatorio()) maestro.setHasObligatorios(true); //Checkeja si hi ha algun detall obligatori a tot el maestro
						}
					}
					IpvMaestro.insert(maestro.getId(), maestro.getMarca(), maestro.getTitulo(), ipv.getId(), 0,
							maestro.getFecultimaactu(), maestro.getOrden(), getActivity(), db);
				}

				db.setTransactionSuccessful();
				db.endTransaction();
				db.cerrar();
			} catch (Exception e) { e.printStackTrace();
									FirebaseCrashlytics.getInstance().log("E/CAR: ChecklistFragment SyncDone handlerGetChecklistRA : " + e.getMessage() + " stacktrace : " + Log.getStackTraceString(e)); }

			// After storing, the lists are rebuilt from the DB for the fetched inspection, with
			// the master selection reset to 0 so the first master and its details load.
			datosMae.clear();
			ipvMaestroAdapter.clear();
			datos.clear();
			ipvMaestroDetalleAdapter.clear();

			idIpv = ipv.getId();
			ipvType = ipv.getType();
			ipvMaestroDetalleAdapter.setType(ipvType);
			ipvAdapter.setSelectedIpv(idIpv);
			idIpvMaestro = (long) 0;
			ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro);
			loadIpvMaestros();

			if (datosMae.size() > 0)
					loadIpvMaestroDetalles(datosMae.get(0).getId());

			checkScrolls();
		}

		// The finished handler's reference is cleared whether or not it succeeded; a finished
		// detail update also makes the main activity reload its averias.
		if (handler == handlerGetChecklistRA) {
			handlerGetChecklistRA = null;
		} else if (handler == handlerUpdateIPVDetalle) {
			handlerUpdateIPVDetalle = null;
			if (Utils.getMainActivity(this) != null)
                Utils.getMainActivity(this).reloadAverias();
		}

		// Hides the loading view shown by loadIpv, on success and failure alike.
		if (Utils.getMainActivity(this) != null)
             Utils.getMainActivity(this).hideLoading();
		Log.d("CHECKLIST_FRAGMENT","hideLoading SyncDone");
	}

	public void refreshKitsDetalle(String value) {
		// "T" stores "1" as numKits and in HAS_SELECTED_KITS; any other value stores "0".
		if (value.compareTo("T") == 0)
				datos.get(posicionactual_lvdetalle).setNumKits("1");
		else
				datos.get(posicionactual_lvdetalle).setNumKits("0");

		datos.get(posicionactual_lvdetalle).setHasSelectedKits(value.compareTo("T") == 0);
		IpvMaestroDetalle.update(datos.get(posicionactual_lvdetalle).getId(), "HAS_SELECTED_KITS", datos.get(posicionactual_lvdetalle).getNumKits(), getActivity());

		// Makes the next onResume skip loadData so the edited list is kept.
		refreshing = true;
		ipvMaestroDetalleAdapter.notifyDataSetChanged();
	}
	public void refreshKitsExternalDetalle(String value) {
		// Same rule as refreshKitsDetalle for the external kits column: "T" gives "1", anything
		// else "0".
		if (value.compareTo("T") == 0)
			datos.get(posicionactual_lvdetalle).setNumKitsExternal("1");
		else
			datos.get(posicionactual_lvdetalle).setNumKitsExternal("0");

		datos.get(posicionactual_lvdetalle).setHasSelectedExternal_kits(value.compareTo("T") == 0);
		IpvMaestroDetalle.update(datos.get(posicionactual_lvdetalle).getId(), "HAS_SELECTED_EXTERNAL_KITS", datos.get(posicionactual_lvdetalle).getNumKitsExternal(), getActivity());

		refreshing = true;
		ipvMaestroDetalleAdapter.notifyDataSetChanged();
	}

	public void refreshMediaDetalle(Integer value) {
		// A positive count is clamped to 1 before storing, e.g. 3 is stored as "1"; zero or a
		// negative value is stored as given and clears hasMedia.
		if (value > 0) {
			datos.get(posicionactual_lvdetalle).setHasMedia(true);
			value = value > 1 ? 1: value;
		}
		else {
			datos.get(posicionactual_lvdetalle).setHasMedia(false);
		}

		IpvMaestroDetalle.update(datos.get(posicionactual_lvdetalle).getId(), "has_media", String.valueOf(value), getActivity());

		refreshing = true;
		ipvMaestroDetalleAdapter.bShowMedia = false;
		ipvMaestroDetalleAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the new observations in the DB and in datos, then, when online, sends them with the
	 * row's current status.
	 */
	public void refreshKitsObs(String value) {
		IpvMaestroDetalle.update(datos.get(posicionactual_lvdetalle).getId(), "OBSERVACIONES", value, getActivity());
		datos.get(posicionactual_lvdetalle).setObservaciones(value);
		if (Utils.checkInternetConnection(getActivity())) {
				handlerUpdateIPVDetalle = new SyncHandlerUpdateIPVDetalle(getActivity(), this);
				handlerUpdateIPVDetalle.setId(datos.get(posicionactual_lvdetalle).getId().toString());
				handlerUpdateIPVDetalle.status = datos.get(posicionactual_lvdetalle).getStatus();
				handlerUpdateIPVDetalle.setObservaciones(value);
				handlerUpdateIPVDetalle.start();
		}
		refreshing = true;
		ipvMaestroDetalleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!refreshing)
			loadData();
		else
			refreshing = false;
	}

//init
	@Override
	public void initializeData() {
	}
	
	@Override
	public void saveData() {
	}

	@Override
	public void setBrandColor() {
	}

	@Override
	public void toggleViews(Boolean loading) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	}
		
	/**
	 * top is the first child's offset from the list's top, 0 when no child exists; the list id
	 * picks which arrow check runs.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		int top = 0;
		if (view.getChildAt(0)!=null)
			top = view.getChildAt(0).getTop();
		switch (view.getId()) {
		case R.id.lvdetalle:
			checkDetallesScrolls();
			break;
		case R.id.lvmae:
			checkMaestrosScrolls(top);
			break;
		case R.id.lvinspecciones:
			checkIpvsScrolls(top);
			break;
		default:
			break;
		}
	}

	/**
	 * Row height less one, set in getViews; 0 until then.
	 */
	private int listItemHeight = 0;
	private SyncHandlerUpdateIPVDetalle handlerUpdateIPVDetalle = null;
	private SyncHandlerGetChecklistRA handlerGetChecklistRA = null;

	/**
	 * position indexes ipvs. With local masters and details, the lists are shown directly. Otherwise
	 * the checklist is fetched from the server and loading stays shown until syncDone hides it.
	 */
	private void loadIpv(int position)
	{
		Log.d("CHECKLIST_FRAGMENT", "start loadIpv");

		// Shows loading before clearing the lists; it is hidden below on the local path, or in
		// syncDone after a fetch.
		Utils.getMainActivity(frg).loading();
		datosMae.clear();
		ipvMaestroAdapter.clear();
		datos.clear();
		ipvMaestroDetalleAdapter.clear();

		ipvAdapter.notifyDataSetChanged();
		loadIpvMaestros();

		Ipv temp_ipv = ipvs.get(position);

		// Counts this IPV's stored detail rows; the local path needs both masters and details, so
		// a list with masters but no details is still fetched.
		int detalle_size = temp_ipv.countDetalles(getActivity());
		ipvType = temp_ipv.getType();
		ipvMaestroDetalleAdapter.setType(ipvType);
		if (datosMae.size() > 0 && detalle_size > 0)
		{
			if (!idIpvMaestro.equals(0))
				loadIpvMaestroDetalles(idIpvMaestro);
			else
				loadIpvMaestroDetalles(datosMae.get(0).getId());
			// Arrow checks assume the master list is at its top after the rebuild.
			checkMaestrosScrolls(0);
			checkDetallesScrolls();
			Utils.getMainActivity(frg).hideLoading();
			Log.d("CHECKLIST_FRAGMENT","hideLoading LoadIpv");
		}
		else
		{
			handlerGetChecklistRA = new SyncHandlerGetChecklistRA(getActivity(), frg);
			handlerGetChecklistRA.setIpv(temp_ipv);
			handlerGetChecklistRA.start();
			Log.d("CHECKLIST_FRAGMENT","SyncHandlerGetChecklistRA start");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stores the selection on the main activity so loadData can restore it when the fragment
		// is shown again.
		Utils.getMainActivity(this).setSelectedIPV(idIpv);
		Utils.getMainActivity(this).setSelectedMaestro(idIpvMaestro);
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.getMainActivity(this).setSelectedIPV(idIpv);
		Utils.getMainActivity(this).setSelectedMaestro(idIpvMaestro);
	}

	private void checkScrolls() {
		checkIpvsScrolls(0);
		checkMaestrosScrolls(0);
		checkDetallesScrolls();
	}

	/**
	 * With 4 or fewer rows no arrows show. With exactly 5, top at or above 0 shows only the
	 * footer, and a first-row offset of at most 3 minus the row height shows only the header, e.g.
	 * a height of 60 needs top at or below -57; offsets in between leave the arrows unchanged.
	 * With more rows, visible positions decide.
	 */
	private void checkIpvsScrolls(int top)
	{
		int i = ipvAdapter.getCount();
		if (i <= 4) {
			lvHeaderInsepecciones.setVisibility(View.GONE);
			lvFooterInsepecciones.setVisibility(View.GONE);
		} else if (i == 5) {
			if (top >= 0) {
				lvHeaderInsepecciones.setVisibility(View.GONE);
				lvFooterInsepecciones.setVisibility(View.VISIBLE);
			} else if ((listItemHeight + top - 3) <= 0) {
				lvHeaderInsepecciones.setVisibility(View.VISIBLE);
				lvFooterInsepecciones.setVisibility(View.GONE);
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
	 * Same rules as checkIpvsScrolls, applied to the master list and its arrows.
	 */
	private void checkMaestrosScrolls(int top)
	{
		int i = ipvMaestroAdapter.getCount();
		if (i <= 4) {
			lvHeader.setVisibility(View.GONE);
			lvFooter.setVisibility(View.GONE);
		} else if (i == 5) {
			if (top >= 0) {
				lvHeader.setVisibility(View.GONE);
				lvFooter.setVisibility(View.VISIBLE);
			} else if ((listItemHeight + top - 3) <= 0) {
				lvHeader.setVisibility(View.VISIBLE);
				lvFooter.setVisibility(View.GONE);
			}
		} else {

			if (lvmae.getLastVisiblePosition() == ipvMaestroAdapter.getCount() - 1) {
				lvFooter.setVisibility(View.GONE);
			} else {
				lvFooter.setVisibility(View.VISIBLE);
			}

			if (lvmae.getFirstVisiblePosition() == 0) {
				lvHeader.setVisibility(View.GONE);
			} else {
				lvHeader.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * The detail arrows use only visible positions: the footer hides when the last row is visible
	 * and the header when the first row is.
	 */
	private void checkDetallesScrolls()
	{
		int i = ipvMaestroDetalleAdapter.getCount();
		if (lvdetalle.getLastVisiblePosition() == i - 1) {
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
	 * Saves the selection, the flags and the three lists; onActivityCreated reads them back under
	 * the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("recepcion", recepcion_obj);
		outState.putLong("idIpv", idIpv);
		outState.putLong("idIpvMaestro", idIpvMaestro);
		
		outState.putInt("posicionactual_lvdetalle", posicionactual_lvdetalle);
		outState.putInt("min_height", min_height);
		outState.putBoolean("vprimeravez_visual", vprimeravez_visual);
		outState.putBoolean("refreshing", refreshing);
		outState.putBoolean("vpCancelarProcesos", vpCancelarProcesos);
		outState.putBoolean("bMostrarDetalles", bMostrarDetalles);

		outState.putParcelableArrayList("ipvs", ipvs);
		outState.putParcelableArrayList("datosMae", datosMae);
		outState.putParcelableArrayList("datos", datos);	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The lists are restored without refilling the adapters; a restored refreshing of true
		// makes the next onResume skip loadData.
		if (savedInstanceState != null) {
			recepcion_obj   = (Recepcion) savedInstanceState.getParcelable("recepcion");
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

	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		// On an error message, the matching handler reference is cleared before the message is
		// shown.
		if (handler == handlerGetChecklistRA) {
            handlerGetChecklistRA = null;
		} else if (handler == handlerUpdateIPVDetalle) {
			handlerUpdateIPVDetalle = null;
		}
		Utils.parseHandlerMessage(getActivity(), handler.getErrorMessage());
	}

	/**
	 * Lets the detail rows choose which datos index the refresh* methods edit, without a long
	 * click.
	 */
	public void setPosicionActualLvDetalle(int i) {
		this.posicionactual_lvdetalle = i;
	}
}
