/*
 * Shows a three-level checklist for a rental-car entry: the inspections (Ipv), the masters
 * (IpvMaestro) of the selected inspection, and the detail rows (IpvMaestroDetalle) of the selected
 * master, each in its own ListView with header and footer arrow images that appear when rows are
 * hidden above or below. loadData takes the tree from the host activity and fills the adapters.
 * Clicks then rebuild the lower lists through loadIpv, loadIpvMaestros and loadIpvMaestroDetalles.
 * Public methods edit the detail row at a given or remembered position, save it locally through
 * IpvMaestroDetalle.update and, when online, start a SyncHandlerUpdateIPVDetalle whose end is
 * reported to syncDone or catchHandlerMessage. The selected ids are handed to the activity on
 * pause and stop and read back by loadData, and the refreshing flag makes the next onResume skip
 * that reload.
 */
package ifs.ra.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics

import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.adapters.IpvAdapter
import ifs.ra.adapters.IpvMaestroAdapter
import ifs.ra.adapters.RentacarChecklistDetailAdapter
import ifs.ra.obj.Ipv
import ifs.ra.obj.IpvMaestro
import ifs.ra.obj.IpvMaestroDetalle
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerUpdateIPVDetalle

class RentacarChecklistFragment : BaseFragment(), SyncHandlerDelegate, AbsListView.OnScrollListener {
    /**
     * Self reference assigned in onViewCreated; it is passed as delegate to the sync handler and
     * used for activity lookups in loadIpv, so those must not run before the view is created.
     */
    private lateinit var frg: RentacarChecklistFragment
    /**
     * Handler of the last started detail update; syncDone and catchHandlerMessage clear it only
     * when the finishing handler is this same instance, so a newer handler started meanwhile stays
     * referenced.
     */
    private var handlerUpdateIPVDetalle: SyncHandlerUpdateIPVDetalle? = null
    /**
     * Selected inspection id, where 0 means none chosen; loadData replaces 0 with the first
     * inspection's id when the list is not empty.
     */
    private var idIpv: Long? = 0L
    /**
     * Selected master id, where 0 means none chosen; loadIpv then falls back to the first master
     * of the inspection.
     */
    private var idIpvMaestro: Long? = 0L
    private var ipvType = 0

    private lateinit var lvinspecciones: ListView
    private lateinit var lvmae: ListView
    private lateinit var lvdetalle: ListView
    private lateinit var lvHeaderInsepecciones: ImageView
    private lateinit var lvFooterInsepecciones: ImageView
    private lateinit var lvHeader: ImageView
    private lateinit var lvFooter: ImageView
    private lateinit var lvHeaderDetalles: ImageView
    private lateinit var lvFooterDetalles: ImageView
    private lateinit var relativeLayout4: ConstraintLayout
    private lateinit var relativeLayout5: ConstraintLayout
    /**
     * Only written to and read from the saved instance state in this class.
     */
    private var min_height = 0
    private lateinit var ipvAdapter: IpvAdapter
    private lateinit var ipvMaestroAdapter: IpvMaestroAdapter
    private lateinit var ipvMaestroDetalleAdapter: RentacarChecklistDetailAdapter
    /**
     * One less than Utils.getItemHeight; given to both row adapters and used by the five-row arrow
     * test in checkIpvsScrolls and checkMaestrosScrolls.
     */
    private var listItemHeight = 0
    /**
     * Index into datos of the detail row that the refresh methods change; set by a long click or
     * by setPosicionActualLvDetalle.
     */
    private var posicionactual_lvdetalle = 0

    /**
     * Lets a caller aim refreshKitsDetalle, refreshMediaDetalle and refreshKitsObs at a row before
     * calling them; the index must be within datos or those methods throw.
     */
    fun setPosicionActualLvDetalle(posicionactual_lvdetalle: Int) {
        this.posicionactual_lvdetalle = posicionactual_lvdetalle
    }
    private var vprimeravez_visual = true
    /**
     * Set after a detail edit so the next onResume keeps the in-memory lists instead of calling
     * loadData; also decides whether onActivityCreated refills the adapters from saved state.
     */
    private var refreshing = false
    /**
     * Reset to false at the start of loadData, before the guard that reads it.
     */
    private var vpCancelarProcesos = false
    /**
     * Set by a long click to whether the pressed row has a non-zero status; otherwise only saved
     * and restored.
     */
    private var bMostrarDetalles = false
    /**
     * Whole checklist tree of the entry; datosMae holds the masters of the selected inspection and
     * datos the details of the selected master, in the same order as their adapters, so list
     * positions index straight into them.
     */
    private var ipvs: ArrayList<Ipv>? = ArrayList()
    private var datosMae: ArrayList<IpvMaestro>? = ArrayList()
    private var datos: ArrayList<IpvMaestroDetalle>? = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_checklist_cl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // frg is set before getViews so every handler built there can already use it.
        frg = this
        getViews(view)
    }

    override fun getViews(view: View) {
        lvFooterInsepecciones = view.findViewById(R.id.lvFooterInsepecciones)
        lvFooter = view.findViewById(R.id.lvFooter)
        lvFooterDetalles = view.findViewById(R.id.lvFooterDetalles)
        lvHeaderInsepecciones = view.findViewById(R.id.lvHeaderInsepecciones)
        lvHeader = view.findViewById(R.id.lvHeader)
        lvHeaderDetalles = view.findViewById(R.id.lvHeaderDetalles)
        lvdetalle = view.findViewById(R.id.lvdetalle)
        lvmae = view.findViewById(R.id.lvmae)
        lvinspecciones = view.findViewById(R.id.lvinspecciones)
        relativeLayout4 = view.findViewById(R.id.relativeLayout4)
        relativeLayout5 = view.findViewById(R.id.relativeLayout5)
        // Row height is taken once here; both adapters receive it before any rows are added.
        listItemHeight = Utils.getItemHeight(Utils.getRentacarActivity(this)) - 1
        ipvAdapter = IpvAdapter(activity)
        ipvAdapter.setItemHeight(listItemHeight)
        lvinspecciones.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, id: Long ->
                if (ipvs!!.size > position) {
                    idIpv = ipvs!![position].id
                    ipvType = ipvs!![position].type
                    // Clearing the master id first makes loadIpv show the first master;
                    // loadIpvMaestroDetalles then stores that master's id in idIpvMaestro, which
                    // the next lines give to both adapters.
                    idIpvMaestro = 0L
                    loadIpv(position)
                    ipvAdapter.selectedIpv = idIpv!!
                    ipvMaestroAdapter.selectedIpvMaestro = idIpvMaestro!!
                }
            }
        lvinspecciones.setOnScrollListener(this)
        ipvMaestroAdapter = IpvMaestroAdapter(activity)
        ipvMaestroAdapter.setItemHeight(listItemHeight)
        ipvMaestroDetalleAdapter = RentacarChecklistDetailAdapter(activity)
        ipvMaestroDetalleAdapter.frg = this
        lvmae.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, id: Long ->
                inicializarMarcado()
                datosMae!![position].marcado = "1"
                idIpvMaestro = datosMae!![position].id
                loadIpvMaestroDetalles(datosMae!![position].id)
                ipvMaestroAdapter.notifyDataSetChanged()
                ipvMaestroAdapter.selectedIpvMaestro = idIpvMaestro!!
            }
        lvmae.setOnScrollListener(this)
        lvdetalle.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { parent: AdapterView<*>?, view1: View?, position: Int, l: Long ->
                posicionactual_lvdetalle = position
                // status is a Short; any value other than 0 sets the flag.
                bMostrarDetalles = datos!![posicionactual_lvdetalle].status.toInt() != 0
                false
            }
        lvdetalle.setOnScrollListener(this)
        lvmae.adapter = ipvMaestroAdapter
        lvdetalle.adapter = ipvMaestroDetalleAdapter
        lvinspecciones.adapter = ipvAdapter
        // Both bars get the activity's bar height; the same LayoutParams variable is reused for
        // the second layout.
        var lParams = relativeLayout4.layoutParams as ConstraintLayout.LayoutParams
        lParams.height = Utils.getRentacarActivity(this).getBarHeight()
        relativeLayout4.layoutParams = lParams
        lParams = relativeLayout5.layoutParams as ConstraintLayout.LayoutParams
        lParams.height = Utils.getRentacarActivity(this).getBarHeight()
        relativeLayout5.layoutParams = lParams
    }

    override fun loadData() {
        ipvAdapter.clear()
        // Fails with an exception if the activity has no rental entry, since this line is outside
        // the try block.
        ipvs = Utils.getRentacarActivity(this).getRentacarEntry()!!.checklists
        vpCancelarProcesos = false
        idIpv = Utils.getRentacarActivity(this).getSelectedIPV()
        // A saved selection of 0 becomes the first inspection; with an empty list it stays 0 and
        // the check before loadIpv skips the rebuild.
        if (idIpv != null && idIpv == 0L) {
            if (ipvs!!.size > 0) {
                idIpv = ipvs!![0].id
            }
        }
        idIpvMaestro = Utils.getRentacarActivity(this).getSelectedMaestro()
        // Both selected ids must be non-null here, so the activity getters are expected to return
        // a value.
        ipvAdapter.selectedIpv = idIpv!!
        ipvMaestroAdapter.selectedIpvMaestro = idIpvMaestro!!
        try {
            if (!vpCancelarProcesos) {
                // Index of the selected inspection in ipvs; stays 0 when no id matches.
                var posicion_ipv = 0
                for (i in ipvs!!.indices) {
                    val selectedItem = ipvs!![i]
                    if (idIpv == selectedItem.id) {
                        posicion_ipv = i
                    }
                    ipvAdapter.add(selectedItem)
                    // The first inspection's id is given to the adapter as its first item.
                    if (i == 0) {
                        ipvAdapter.setfirstIpv(selectedItem.id)
                    }
                    datosMae!!.clear()
                    ipvMaestroAdapter.clear()
                    // Maestros are added up to and including the selected one
                    for (z in selectedItem.maestros?.indices!!) {
                        val selectedChildItem = selectedItem.maestros!![z]
                        ipvMaestroAdapter.add(selectedChildItem)
                        if (z == 0) {
                            ipvMaestroAdapter.setfirstIpvMaestro(
                                selectedChildItem.id
                            )
                        }
                        // A missing master selection is filled only from the first master of the
                        // first inspection.
                        if (idIpvMaestro != null && idIpvMaestro == 0L && i == 0 && z == 0) {
                            idIpvMaestro = selectedChildItem.id
                        }
                        ipvMaestroAdapter.selectedIpvMaestro = idIpvMaestro!!
                        ipvMaestroDetalleAdapter.type = selectedItem.type
                        for (j in selectedChildItem.detalles?.indices!!) {
                            if (Utils.checkInternetConnection(activity)) {
                                val selectedSubChildItem = selectedChildItem.detalles!![j]
                                ipvMaestroDetalleAdapter.add(selectedSubChildItem)
                            }
                        }
                        if (idIpvMaestro == selectedChildItem.id) {
                            break
                        }
                    }
                }
                // Rebuilds the master and detail lists for the selected inspection, replacing what
                // the loop above put into those adapters.
                if (ipvs!!.size > 0 && idIpv!! > 0) {
                    loadIpv(posicion_ipv)
                }
                enableChecklistsButton()
            }
            // Arrow visibility for the inspections list is set from its current visible positions,
            // as in the many-row case of checkIpvsScrolls.
            if (lvinspecciones.lastVisiblePosition == ipvAdapter.count - 1) {
                lvFooterInsepecciones.visibility = View.GONE
            } else {
                lvFooterInsepecciones.visibility = View.VISIBLE
            }
            if (lvinspecciones.firstVisiblePosition == 0) {
                lvHeaderInsepecciones.visibility = View.GONE
            } else {
                lvHeaderInsepecciones.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.message
            // Any failure while filling the lists is logged to Crashlytics with its stack trace
            // and not rethrown, so the screen keeps whatever was loaded before the failure.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log(
                "E/CAR: RentacarChecklistFragment loadData : " + e.message + " stacktrace : " + Log.getStackTraceString(
                    e
                )
            )
        }
    }

    /**
     * Rebuilds the masters of the current idIpv and shows the details of its first master; the
     * details list stays empty when the inspection has no masters.
     */
    private fun refrescar() {
        ipvAdapter.notifyDataSetChanged()
        datosMae!!.clear()
        datos!!.clear()
        ipvMaestroAdapter.clear()
        ipvMaestroDetalleAdapter.clear()
        loadIpvMaestros()
        if (datosMae!!.size > 0) {
            loadIpvMaestroDetalles(datosMae!![0].id)
        }
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
        ipvMaestroAdapter.notifyDataSetChanged()
    }

    private fun inicializarMarcado() {
        for (i in 0 until datosMae!!.size) {
            datosMae!![i].marcado = "0"
        }
    }

    /**
     * Scans every inspection for masters whose id equals the argument and appends all their
     * details to datos and the adapter, in the same order, so a detail's position in the list is
     * its index in datos.
     */
    private fun loadIpvMaestroDetalles(selected_id_maestro: Long?) {
        datos!!.clear()
        ipvMaestroDetalleAdapter.clear()
        for (i in ipvs!!.indices) {
            for (j in ipvs!![i].maestros!!.indices) {
                if (ipvs!![i].maestros!![j].id == selected_id_maestro) {
                    // Fills an empty master selection with the matched id, so the master adapter
                    // and saved state know which master is shown.
                    if (idIpvMaestro != null && idIpvMaestro == 0L) {
                        idIpvMaestro = ipvs!![i].maestros!![j].id
                    }
                    for (k in ipvs!![i].maestros!![j].detalles!!.indices) {
                        val matchingSubChild =
                            ipvs!![i].maestros!![j].detalles!![k]
                        datos!!.add(matchingSubChild)
                        ipvMaestroDetalleAdapter.add(matchingSubChild)
                    }
                }
            }
        }
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
    }

    /**
     * Collects the masters of the inspection whose id equals idIpv. A master gets hasObligatorios
     * true when any of its details is obligatorio; the flag is never set back to false here.
     */
    private fun loadIpvMaestros() {
        datosMae!!.clear()
        ipvMaestroAdapter.clear()
        for (i in ipvs!!.indices) {
            if (ipvs!![i].id == idIpv) {
                for (j in ipvs!![i].maestros!!.indices) {
                    val matchingParent = ipvs!![i].maestros!![j]
                    for (a in matchingParent.detalles!!.indices) {
                        if (matchingParent.detalles!![a].obligatorio) {
                            matchingParent.hasObligatorios = true
                        }
                    }
                    datosMae!!.add(matchingParent)
                    ipvMaestroAdapter.add(matchingParent)
                }
            }
        }
        ipvMaestroAdapter.notifyDataSetChanged()
    }

    /**
     * Runs refrescar and enables the activity's checklist button only while that button is
     * disabled, so the refresh happens once per disabled state.
     */
    private fun enableChecklistsButton() {
        if (!Utils.getRentacarActivity(this).getBtnChecklist()!!.isEnabled)
        {
            refrescar()
            Utils.getRentacarActivity(this).ChecklistButtonEnable(true)
        }
    }

    /**
     * All three images are reset to their unselected drawables first, then status 1, 2 or 3
     * highlights green, orange or red; any other status leaves all three unselected.
     */
    fun setImageStatus(view: View, status: Int) {
        val detalle_green = view.findViewById<ImageView>(R.id.detalle_green)
        val detalle_orange = view.findViewById<ImageView>(R.id.detalle_orange)
        val detalle_red = view.findViewById<ImageView>(R.id.detalle_red)
        detalle_green.setImageResource(R.drawable.green)
        detalle_orange.setImageResource(R.drawable.orange)
        detalle_red.setImageResource(R.drawable.red)
        when (status) {
            1 -> detalle_green.setImageResource(R.drawable.green_sel)
            2 -> detalle_orange.setImageResource(R.drawable.orange_sel)
            3 -> detalle_red.setImageResource(R.drawable.red_sel)
        }
    }

    /**
     * Updates the row in memory, then stores it locally under the column "estado"; the server
     * update is started only when a connection is found, so offline edits are kept only locally.
     */
    fun saveStatus(position: Int, estado: Short) {
        datos!![position].status = estado
        IpvMaestroDetalle.update(
            datos!![position].id!!,
            "estado",
            estado.toString(),
            activity
        )
        if (Utils.checkInternetConnection(activity)) {
            // A new handler replaces any earlier reference, and frg receives its completion
            // callbacks.
            handlerUpdateIPVDetalle = SyncHandlerUpdateIPVDetalle(activity, frg)
            handlerUpdateIPVDetalle?.setId(datos!![position].id!!.toString())
            handlerUpdateIPVDetalle?.status = estado
            handlerUpdateIPVDetalle?.observaciones = datos!![position].observaciones
            handlerUpdateIPVDetalle?.start()
        }
    }

    /**
     * Hides the activity's loading indicator whatever the value of success.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (handler === handlerUpdateIPVDetalle) {
            handlerUpdateIPVDetalle = null
        }
        if (Utils.getRentacarActivity(this) != null) Utils.getRentacarActivity(this).hideLoading()
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerUpdateIPVDetalle) {
            handlerUpdateIPVDetalle = null
        }
        // The handler's error message is given to Utils.parseHandlerMessage for display.
        Utils.parseHandlerMessage(activity, handler.errorMessage)
    }

    /**
     * The string "T" stores numKits "1" and hasSelectedKits true; any other string stores "0" and
     * false. Only the local record is updated here, under HAS_SELECTED_KITS.
     */
    fun refreshKitsDetalle(tienekits: String) {
        if (tienekits.compareTo("T") == 0) {
            datos!![posicionactual_lvdetalle].numKits = "1"
        } else {
            datos!![posicionactual_lvdetalle].numKits = "0"
        }
        datos!![posicionactual_lvdetalle].hasSelectedKits = tienekits.compareTo("T") == 0
        IpvMaestroDetalle.update(
            datos!![posicionactual_lvdetalle].id!!, "HAS_SELECTED_KITS",
            datos!![posicionactual_lvdetalle].numKits, activity
        )
        // Stops the next onResume from reloading and replacing the edited rows.
        refreshing = true
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
    }

    /**
     * Throws when media is null. Any count above 0 sets hasMedia; the stored value is clamped so
     * that 3 becomes "1", while values of 1 or less are stored as they are.
     */
    fun refreshMediaDetalle(media: Int?) {
        var hasMedia = media!!

        if (hasMedia > 0) {
            datos!![posicionactual_lvdetalle].hasMedia = true
        } else {
            datos!![posicionactual_lvdetalle].hasMedia = false
        }

        hasMedia = if (hasMedia > 1) 1 else hasMedia
        IpvMaestroDetalle.update(
            datos!![posicionactual_lvdetalle].id!!,
            "has_media",
            hasMedia.toString(),
            activity
        )
        refreshing = true
        // The adapter stops showing media before it redraws.
        ipvMaestroDetalleAdapter.bShowMedia = false
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
    }

    /**
     * Saves the observations locally first, then, when online, sends them together with the row's
     * current status so the server record gets both fields.
     */
    fun refreshKitsObs(obs: String) {
        IpvMaestroDetalle.update(
            datos!![posicionactual_lvdetalle].id!!,
            "OBSERVACIONES",
            obs,
            activity
        )
        datos!![posicionactual_lvdetalle].observaciones = obs
        if (Utils.checkInternetConnection(activity)) {
            handlerUpdateIPVDetalle = SyncHandlerUpdateIPVDetalle(activity, this)
            handlerUpdateIPVDetalle?.setId(datos!![posicionactual_lvdetalle].id!!.toString())
            handlerUpdateIPVDetalle?.status = datos!![posicionactual_lvdetalle].status
            handlerUpdateIPVDetalle?.observaciones = obs
            handlerUpdateIPVDetalle?.start()
        }
        refreshing = true
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
    }

    /**
     * These overrides are left empty; this screen loads through loadData and saves each edit as it
     * happens.
     */
    override fun initializeData() {}

    override fun saveData() {}
    override fun toggleViews(enabled: Boolean?) {}

    override fun setBrandColor() {}

    /**
     * After a detail edit the flag is only consumed: the resume that follows keeps the current
     * lists, and the one after that reloads.
     */
    override fun onResume() {
        super.onResume()
        if (!refreshing) {
            loadData()
        } else {
            refreshing = false
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    override fun onScroll(
        lv: AbsListView, firstVisibleItem: Int,
        visibleItemCount: Int, totalItemCount: Int
    ) {
        // Offset of the first visible row, used to decide which scroll arrows to show
        var top = 0
        // getChildAt(0) is null for an empty list, leaving top at 0; otherwise top is 0 or
        // negative once the first row is partly scrolled off.
        lv.getChildAt(0)?.let {
            top = lv.getChildAt(0).top
        }
        // Each list updates only its own arrows; the details list does not use the row offset.
        when (lv.id) {
            R.id.lvinspecciones -> {
                checkIpvsScrolls(top)
            }
            R.id.lvmae -> {
                checkMaestrosScrolls(top)
            }
            R.id.lvdetalle -> {
                checkDetallesScrolls()
            }
        }
    }

    /**
     * Shows the loading indicator, empties both lower lists and rebuilds the masters of idIpv.
     * Details are loaded only when there is at least one master and the inspection at this
     * position has at least one detail.
     */
    private fun loadIpv(position: Int) {
        Utils.getRentacarActivity(frg).loading()
        datosMae!!.clear()
        ipvMaestroAdapter.clear()
        datos!!.clear()
        ipvMaestroDetalleAdapter.clear()
        ipvAdapter.notifyDataSetChanged()
        loadIpvMaestros()
        var total = 0
        val ipvItem = ipvs!![position]
        // total counts detail rows across all masters of the inspection.
        for (t in ipvItem.maestros?.indices!!) {
            val maestro = ipvItem.maestros!![t]
            for (d in maestro.detalles?.indices!!) {
                total++
            }
        }
        ipvType = ipvItem.type
        ipvMaestroDetalleAdapter.type = ipvType
        if (datosMae!!.size > 0 && total > 0) {
            // A kept master id, or null, is loaded as it is; only 0 falls back to the first
            // master, for example right after an inspection click.
            if (idIpvMaestro == null || idIpvMaestro != 0L) {
                loadIpvMaestroDetalles(idIpvMaestro)
            } else {
                loadIpvMaestroDetalles(datosMae!![0].id)
            }
            checkMaestrosScrolls(0)
            checkDetallesScrolls()
        }
        Utils.getRentacarActivity(frg).hideLoading()
    }

    override fun onStop() {
        super.onStop()
        // The selection is handed to the activity on both pause and stop, so loadData can restore
        // it when the fragment resumes.
        Utils.getRentacarActivity(this).setSelectedIPV(idIpv)
        Utils.getRentacarActivity(this).setSelectedMaestro(idIpvMaestro)
    }

    override fun onPause() {
        super.onPause()
        Utils.getRentacarActivity(this).setSelectedIPV(idIpv)
        Utils.getRentacarActivity(this).setSelectedMaestro(idIpvMaestro)
    }

    /**
     * Recomputes every arrow as if each list were scrolled to the top.
     */
    private fun checkScrolls() {
        checkIpvsScrolls(0)
        checkMaestrosScrolls(0)
        checkDetallesScrolls()
    }

    /**
     * Up to four rows show no arrows. With exactly five, top >= 0 shows only the down arrow, and
     * listItemHeight + top - 3 <= 0 shows only the up arrow, for example height 100 and top -97;
     * offsets in between, such as -50, leave the arrows unchanged. More rows use the visible
     * positions.
     */
    private fun checkIpvsScrolls(top: Int) {
        val count = ipvAdapter.count
        if (count <= 4) {
            lvHeaderInsepecciones.visibility = View.GONE
            lvFooterInsepecciones.visibility = View.GONE
        } else if (count == 5) {
            if (top >= 0) {
                lvHeaderInsepecciones.visibility = View.GONE
                lvFooterInsepecciones.visibility = View.VISIBLE
            } else if (listItemHeight + top - 3 <= 0) {
                lvFooterInsepecciones.visibility = View.GONE
                lvHeaderInsepecciones.visibility = View.VISIBLE
            }
        } else {
            if (lvinspecciones.lastVisiblePosition == ipvAdapter.count - 1) {
                lvFooterInsepecciones.visibility = View.GONE
            } else {
                lvFooterInsepecciones.visibility = View.VISIBLE
            }
            if (lvinspecciones.firstVisiblePosition == 0) {
                lvHeaderInsepecciones.visibility = View.GONE
            } else {
                lvHeaderInsepecciones.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same rules as checkIpvsScrolls, applied to the master list and its arrows.
     */
    private fun checkMaestrosScrolls(top: Int) {
        val count = ipvMaestroAdapter.count
        if (count <= 4) {
            lvHeader.visibility = View.GONE
            lvFooter.visibility = View.GONE
        } else if (count == 5) {
            if (top >= 0) {
                lvHeader.visibility = View.GONE
                lvFooter.visibility = View.VISIBLE
            } else if (listItemHeight + top - 3 <= 0) {
                lvFooter.visibility = View.GONE
                lvHeader.visibility = View.VISIBLE
            }
        } else {
            if (lvmae.lastVisiblePosition == count - 1) {
                lvFooter.visibility = View.GONE
            } else {
                lvFooter.visibility = View.VISIBLE
            }
            if (lvmae.firstVisiblePosition == 0) {
                lvHeader.visibility = View.GONE
            } else {
                lvHeader.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The details list has no row-count threshold; its arrows follow the first and last visible
     * positions only.
     */
    private fun checkDetallesScrolls() {
        val count = ipvMaestroDetalleAdapter.count
        if (lvdetalle.lastVisiblePosition == count - 1) {
            lvFooterDetalles.visibility = View.GONE
        } else {
            lvFooterDetalles.visibility = View.VISIBLE
        }
        if (lvdetalle.firstVisiblePosition == 0) {
            lvHeaderDetalles.visibility = View.GONE
        } else {
            lvHeaderDetalles.visibility = View.VISIBLE
        }
    }

    /**
     * Both ids must be non-null here. The three lists are stored as parcelable lists, so Ipv,
     * IpvMaestro and IpvMaestroDetalle must be Parcelable.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("idIpv", idIpv!!)
        outState.putLong("idIpvMaestro", idIpvMaestro!!)
        outState.putInt("posicionactual_lvdetalle", posicionactual_lvdetalle)
        outState.putInt("min_height", min_height)
        outState.putBoolean("vprimeravez_visual", vprimeravez_visual)
        outState.putBoolean("refreshing", refreshing)
        outState.putBoolean("vpCancelarProcesos", vpCancelarProcesos)
        outState.putBoolean("bMostrarDetalles", bMostrarDetalles)
        val arrayListIpv: ArrayList<Ipv>? = ipvs
        outState.putParcelableArrayList("ipvs", arrayListIpv)
        val arrayListIpvM: ArrayList<IpvMaestro>? = datosMae
        outState.putParcelableArrayList("datosMae", arrayListIpvM)
        val arrayListIpvMD: ArrayList<IpvMaestroDetalle>? = datos
        outState.putParcelableArrayList("datos", arrayListIpvMD)
    }

    /**
     * Restores the saved fields; missing keys read as 0 or false. The adapters are refilled here
     * only when refreshing was saved as true, because onResume then skips loadData and nothing
     * else would fill them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            idIpv = savedInstanceState.getLong("idIpv")
            idIpvMaestro = savedInstanceState.getLong("idIpvMaestro")
            posicionactual_lvdetalle = savedInstanceState.getInt("posicionactual_lvdetalle")
            min_height = savedInstanceState.getInt("min_height")
            vprimeravez_visual = savedInstanceState.getBoolean("vprimeravez_visual")
            refreshing = savedInstanceState.getBoolean("refreshing")
            vpCancelarProcesos = savedInstanceState.getBoolean("vpCancelarProcesos")
            bMostrarDetalles = savedInstanceState.getBoolean("bMostrarDetalles")
            ipvs = savedInstanceState.getParcelableArrayList("ipvs")
            datosMae = savedInstanceState.getParcelableArrayList("datosMae")
            datos = savedInstanceState.getParcelableArrayList("datos")
            if (refreshing) {
                ipvs?.forEach { ipvAdapter.add(it) }
                datosMae?.forEach { ipvMaestroAdapter.add(it) }
                datos?.forEach { ipvMaestroDetalleAdapter.add(it) }
                ipvs?.firstOrNull { it.id == idIpv }?.let { ipvMaestroDetalleAdapter.type = it.type }
                ipvAdapter.selectedIpv = idIpv!!
                ipvMaestroAdapter.selectedIpvMaestro = idIpvMaestro!!
            }
        }
    }
}
