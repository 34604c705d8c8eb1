/*
 * Shows a three-level checklist for the current delivery: the checklist entries (Ipv), the
 * maestros of the selected entry, and the detalles of the selected maestro, each in its own
 * ListView. Each ListView has header and footer images that are shown when rows are hidden above
 * or below. Tapping an entry reloads the maestros and detalles, and tapping a maestro reloads the
 * detalles. The selected ids are written to the delivery activity on pause and stop, and loadData
 * reads them back on resume. Edits to a detalle are written to local storage, sent through
 * SyncHandlerUpdateIPVDetalle when a connection is reported, and the refreshing flag stops the
 * next onResume from reloading.
 */
package ifs.ra.fragments

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics

import ifs.ra.R
import ifs.ra.Utils
import ifs.ra.adapters.DeliveryIpvMaestroDetalleAdapter
import ifs.ra.adapters.IpvAdapter
import ifs.ra.adapters.IpvMaestroAdapter
import ifs.ra.obj.Ipv
import ifs.ra.obj.IpvMaestro
import ifs.ra.obj.IpvMaestroDetalle
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerUpdateIPVDetalle

class DeliveryChecklistFragment : BaseFragment(), SyncHandlerDelegate, AbsListView.OnScrollListener {
    /**
     * Set to this in onViewCreated. loadIpv and saveStatus read it, so they must not run before
     * the view is created.
     */
    private lateinit var frg: DeliveryChecklistFragment

    /**
     * Indicator images above (Header) and below (Footer) each of the three lists. The
     * check*Scrolls methods toggle them from the scroll position.
     */
    private lateinit var lvFooterInsepecciones: ImageView
    private lateinit var lvFooter: ImageView
    private lateinit var lvFooterDetalles: ImageView
    private lateinit var lvHeaderInsepecciones: ImageView
    private lateinit var lvHeader: ImageView
    private lateinit var lvHeaderDetalles: ImageView

    /**
     * 0 means no entry is selected. loadData then falls back to the first entry's id.
     */
    private var idIpv: Long? = 0L
    /**
     * 0 means no maestro is selected. loadData and loadIpvMaestroDetalles then take the first
     * maestro they meet.
     */
    private var idIpvMaestro: Long? = 0L

    /**
     * Sets the detalle row that refreshKitsDetalle, refreshMediaDetalle and refreshKitsObs act on.
     */
    fun setPosicionActualLvDetalle(posicionactual_lvdetalle: Int) {
        this.posicionactual_lvdetalle = posicionactual_lvdetalle
    }

    /**
     * Index into datos of the detalle row that was last long-pressed or set through the setter.
     */
    private var posicionactual_lvdetalle = 0
    private var min_height = 0
    private var vprimeravez_visual = true
    /**
     * Set by the refresh* methods after an edit, so the next onResume skips one full reload and
     * clears the flag.
     */
    private var refreshing = false
    private var vpCancelarProcesos = false
    private var bMostrarDetalles = false

    private lateinit var ipvAdapter: IpvAdapter
    /**
     * Checklist entries taken from the activity's delivery. Every load method walks this list.
     */
    private var ipvs: ArrayList<Ipv>? = ArrayList<Ipv>()
    private lateinit var ipvMaestroAdapter: IpvMaestroAdapter
    /**
     * Maestros of the selected entry, in the same order as ipvMaestroAdapter, so list positions
     * index into it directly.
     */
    private var datosMae: ArrayList<IpvMaestro>? = ArrayList<IpvMaestro>()
    /**
     * Detalles loaded by loadIpvMaestroDetalles, in adapter order. saveStatus and the refresh
     * methods index it by position.
     */
    private var datos: ArrayList<IpvMaestroDetalle>? = ArrayList<IpvMaestroDetalle>()
    private lateinit var ipvMaestroDetalleAdapter: DeliveryIpvMaestroDetalleAdapter
    private var ipvType = 0
    /**
     * Latest started sync handler. The callbacks clear it only when the reporting handler is this
     * same instance.
     */
    private var handlerUpdateIPVDetalle: SyncHandlerUpdateIPVDetalle? = null
    /**
     * Row height passed to the entry and maestro adapters, also used by the five-row visibility
     * rule in the check*Scrolls methods.
     */
    private var listItemHeight = 0
    private lateinit var lvdetalle: ListView
    private lateinit var lvmae: ListView
    private lateinit var lvinspecciones: ListView
    private lateinit var relativeLayout4: ConstraintLayout
    private lateinit var relativeLayout5: ConstraintLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_checklist_cl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        frg = this
        getViews(view)
    }

    /**
     * Binds the views and wires the adapters. Adapters are created before the click listeners can
     * run, because the first listener touches ipvMaestroAdapter.
     */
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

        // Item height from Utils minus one pixel. For example, 100 becomes 99.
        listItemHeight = Utils.getItemHeight(Utils.getDeliveryActivity(this) as Activity) - 1
        ipvAdapter = IpvAdapter(activity)
        ipvAdapter.setItemHeight(listItemHeight)
        lvinspecciones.setOnItemClickListener { parent, view, position, id ->
            if (ipvs!!.size > position) {
                idIpv = ipvs!![position].id
                ipvType = ipvs!![position].type
                // Clears the maestro so that loadIpv falls back to the entry's first maestro.
                // loadIpvMaestroDetalles then stores that id, and the next lines mark both
                // selections.
                idIpvMaestro = 0L
                loadIpv(position)
                ipvAdapter.setSelectedIpv(idIpv!!)
                ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro!!)
            }
        }
        lvinspecciones.setOnScrollListener(this)
        ipvMaestroAdapter = IpvMaestroAdapter(activity)
        ipvMaestroAdapter.setItemHeight(listItemHeight)
        ipvMaestroDetalleAdapter = DeliveryIpvMaestroDetalleAdapter(activity)
        ipvMaestroDetalleAdapter.frg = this
        // datosMae is filled in the same order as the maestro adapter, so the tapped position
        // picks the matching maestro.
        lvmae.setOnItemClickListener { parent, view, position, id ->
            inicializarMarcado()
            datosMae!![position].marcado = "1"
            idIpvMaestro = datosMae!![position].id
            loadIpvMaestroDetalles(datosMae!![position].id)
            ipvMaestroAdapter.notifyDataSetChanged()
            ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro!!)
        }
        lvmae.setOnScrollListener(this)
        // Only records the pressed row and whether its status is non-zero. Returning false leaves
        // the long click unconsumed.
        lvdetalle.setOnItemLongClickListener { parent, view, position, id ->
            posicionactual_lvdetalle = position
            bMostrarDetalles = datos!![posicionactual_lvdetalle].status.toInt() != 0
            false
        }
        lvdetalle.setOnScrollListener(this)
        lvmae.setAdapter(ipvMaestroAdapter)
        lvdetalle.setAdapter(ipvMaestroDetalleAdapter)
        lvinspecciones.setAdapter(ipvAdapter)

        // Both bars take the activity's barHeight.
        var params = relativeLayout4.layoutParams as ConstraintLayout.LayoutParams
        params.height = Utils.getDeliveryActivity(this).barHeight
        relativeLayout4.layoutParams = params

        params = relativeLayout5.layoutParams as ConstraintLayout.LayoutParams
        params.height = Utils.getDeliveryActivity(this).barHeight
        relativeLayout5.layoutParams = params
    }

    override fun initializeData() {}
    override fun saveData() {
    }

    override fun setBrandColor() {}

    /**
     * Rebuilds everything from the activity's delivery: restores the selected entry and maestro,
     * fills the adapters, then loads the selected entry through loadIpv.
     */
    override fun loadData() {
        ipvAdapter.clear()
        ipvs = Utils.getDeliveryActivity(this).delivery!!.checklist
        vpCancelarProcesos = false
        idIpv = Utils.getDeliveryActivity(this).selectedIPV
        // No saved entry: take the first one, if any. For example, ids [10, 20] with selectedIPV 0
        // give idIpv 10.
        if (idIpv == 0L) {
            if (ipvs!!.size > 0) {
                idIpv = ipvs!![0].id
            }
        }
        idIpvMaestro = Utils.getDeliveryActivity(this).selectedMaestro
        ipvAdapter.setSelectedIpv(idIpv!!)
        ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro!!)
        try {
            if (!vpCancelarProcesos) {
                var i = 0
                var j = 0
                val jSize = ipvs!!.size
                while (j < jSize) {
                    val ipv = ipvs!![j]
                    // i ends as the index of the entry whose id equals idIpv, or stays 0 when none
                    // match. loadIpv(i) uses it below.
                    if (idIpv == ipv.id) {
                        i = j
                    }
                    ipvAdapter.add(ipv)
                    if (j == 0) {
                        ipvAdapter.setfirstIpv(ipv.id)
                    }
                    // The maestro list is cleared for each entry, so after the loop it holds only
                    // the last entry's maestros. loadIpv(i) then rebuilds it.
                    datosMae!!.clear()
                    ipvMaestroAdapter.clear()
                    var a = 0
                    val aSize = ipv.maestros.size
                    while (a < aSize) {
                        val maestro = ipv.maestros[a]
                        ipvMaestroAdapter.add(maestro)
                        // With no saved maestro, the first maestro of the first entry becomes the
                        // selection.
                        if (idIpvMaestro == 0L && j == 0 && a == 0) {
                            idIpvMaestro = maestro.id
                        }
                        if (a == 0) {
                            ipvMaestroAdapter.setfirstIpvMaestro(maestro.id)
                        }
                        ipvMaestroAdapter.setSelectedIpvMaestro(idIpvMaestro!!)
                        ipvMaestroDetalleAdapter.type = ipv.type
                        val detallesSize = maestro.detalles.size
                        for (k in 0 until detallesSize) {
                            // A detalle is added here only while a connection is reported.
                            if (Utils.checkInternetConnection(activity)) {
                                val detalles = maestro.detalles[k]
                                ipvMaestroDetalleAdapter.add(detalles)
                            }
                        }

                        // Si es el seleccionado guardo la posición actual y paro de recorrer el array
                        if (idIpvMaestro == maestro.id) {
                            break
                        }
                        a++
                    }
                    j++
                }
                if (ipvs!!.size > 0) {
                    // Loads only when an id was found. With an empty list, idIpv keeps the
                    // activity's value.
                    if (idIpv!! > 0) {
                        loadIpv(i)
                    }
                }
                // Runs the first refresh when the activity's checklist button is still disabled.
                enableChecklistsButton()
            }

            // set header and footer visability
            val lastPosition = lvinspecciones.lastVisiblePosition
            // The footer is hidden once the last row is visible, and the header while the first
            // row is visible.
            if (lastPosition == ipvAdapter.count - 1) {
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
            // Errors are only logged to Crashlytics with their stack trace. Whatever the adapters
            // held before the error stays.
            e.message

            FirebaseCrashlytics.getInstance().log(
                "E/CAR: ChecklistFragment loadData : " + e.message + " stacktrace : " + Log.getStackTraceString(
                    e
                )
            )
        }
    }

    /**
     * Rebuilds the maestros of the current idIpv and shows the detalles of its first maestro,
     * whatever maestro was selected.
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
        // Resets every maestro's marcado to "0".
        for (i in 0 until datosMae!!.size) {
            datosMae!![i].marcado = "0"
        }
    }

    /**
     * Searches every entry, not only the selected one, for maestros with this id. Each match
     * appends its detalles to both datos and the adapter.
     */
    private fun loadIpvMaestroDetalles(id: Long?) {
        datos!!.clear()
        ipvMaestroDetalleAdapter.clear()
        for (i in ipvs!!.indices) {
            for (j in ipvs!![i].maestros.indices) {
                val maestro = ipvs!![i].maestros[j]
                if (maestro.id == id) {
                    // With no maestro selected, the first match becomes the selection.
                    if (idIpvMaestro == 0L) {
                        idIpvMaestro = maestro.id
                    }
                    for (k in maestro.detalles.indices) {
                        val detalles = maestro.detalles[k]
                        datos!!.add(detalles)
                        ipvMaestroDetalleAdapter.add(detalles)
                    }
                }
            }
        }
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
    }

    /**
     * Fills datosMae and the adapter with the maestros of the entry whose id equals idIpv.
     */
    private fun loadIpvMaestros() {
        datosMae!!.clear()
        ipvMaestroAdapter.clear()
        for (i in ipvs!!.indices) {
            if (ipvs!![i].id == idIpv) {
                for (aMaestros in ipvs!![i].maestros.indices) {
                    val maestro = ipvs!![i].maestros[aMaestros]
                    for (k in maestro.detalles.indices) {
                        // Marks a maestro that has any obligatorio detalle. The flag is set here
                        // but never reset to false.
                        if (maestro.detalles[k].obligatorio) {
                            maestro.hasObligatorios = true
                        }
                    }

                    datosMae!!.add(maestro)
                    ipvMaestroAdapter.add(maestro)
                }
            }
        }
        ipvMaestroAdapter.notifyDataSetChanged()
    }

    /**
     * refrescar and the enable call run only while the button is disabled, so they happen at most
     * once until something disables it again.
     */
    private fun enableChecklistsButton() {
        val openchecklists = Utils.getDeliveryActivity(this).btnChecklist!!
        if (openchecklists.isEnabled == false) {
            refrescar()
            Utils.getDeliveryActivity(this).ChecklistButtonEnable(true)
        }
    }

    /**
     * Resets all three indicators to their plain images, then highlights one: 1 green, 2 orange, 3
     * red. Any other status leaves all three plain.
     */
    fun setImageStatus(view: View, status: Int) {
        val green = view.findViewById<ImageView>(R.id.detalle_green)
        val orange = view.findViewById<ImageView>(R.id.detalle_orange)
        val red = view.findViewById<ImageView>(R.id.detalle_red)
        green.setImageResource(R.drawable.green)
        orange.setImageResource(R.drawable.orange)
        red.setImageResource(R.drawable.red)
        if (status == 1) {
            green.setImageResource(R.drawable.green_sel)
        } else if (status == 2) {
            orange.setImageResource(R.drawable.orange_sel)
        } else if (status == 3) {
            red.setImageResource(R.drawable.red_sel)
        }
    }

    /**
     * Writes the status in memory and locally ("estado" field). It syncs only when a connection is
     * reported. Offline changes stay local here.
     */
    fun saveStatus(position: Int, estado: Short) {
        datos!![position].status = estado
        val id = datos!![position].id!!
        IpvMaestroDetalle.update(id, "estado", estado.toString(), activity)

        if (Utils.checkInternetConnection(activity)) {
            // A new handler replaces the reference. A previous one still running reports later,
            // but no longer matches.
            handlerUpdateIPVDetalle = SyncHandlerUpdateIPVDetalle(activity, frg)
            handlerUpdateIPVDetalle!!.id = datos!![position].id!!.toString()
            handlerUpdateIPVDetalle!!.status = estado
            handlerUpdateIPVDetalle!!.observaciones = datos!![position].observaciones
            handlerUpdateIPVDetalle!!.start()
        }
    }

    /**
     * Compares by identity, so an older handler finishing doesn't clear the reference to a newer
     * one.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (handler === handlerUpdateIPVDetalle) handlerUpdateIPVDetalle = null
        if (Utils.getDeliveryActivity(this) != null) {
            Utils.getDeliveryActivity(this).hideLoading()
        }
    }

    /**
     * Clears the matching handler and passes its error message to Utils for display.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerUpdateIPVDetalle) handlerUpdateIPVDetalle = null
        Utils.parseHandlerMessage(activity, handler.errorMessage)
    }

    /**
     * "T" sets numKits "1" and hasSelectedKits true. Any other value sets "0" and false. numKits
     * is stored under HAS_SELECTED_KITS.
     */
    fun refreshKitsDetalle(tienekits: String) {
        if (tienekits.compareTo("T") == 0) {
            datos!![posicionactual_lvdetalle].numKits = "1"
        } else {
            datos!![posicionactual_lvdetalle].numKits = "0"
        }
        datos!![posicionactual_lvdetalle].hasSelectedKits = tienekits.compareTo("T") == 0
        val id = datos!![posicionactual_lvdetalle].id!!
        IpvMaestroDetalle.update(
            id,
            "HAS_SELECTED_KITS",
            datos!![posicionactual_lvdetalle].numKits, activity
        )
        // Keeps the next onResume from reloading over this edit.
        refreshing = true
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
    }

    /**
     * A null argument throws at the !! below. hasMedia follows media > 0, and the stored value is
     * capped at 1, so 3 is stored as "1" and 0 as "0".
     */
    fun refreshMediaDetalle(media: Int?) {
        var media = media!!
        if (media > 0) {
            datos!![posicionactual_lvdetalle].hasMedia = true
        } else {
            datos!![posicionactual_lvdetalle].hasMedia = false
        }

        if (media > 1) media = 1
        val id = datos!![posicionactual_lvdetalle].id!!
        IpvMaestroDetalle.update(id, "has_media", media.toString(), activity)

        refreshing = true
        // Turns the adapter's media display off before the redraw.
        ipvMaestroDetalleAdapter.bShowMedia = false
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
    }

    /**
     * Stores the observation locally and in memory. It then syncs it together with the row's
     * current status, when a connection is reported.
     */
    fun refreshKitsObs(obs: String) {
        val id = datos!![posicionactual_lvdetalle].id!!
        IpvMaestroDetalle.update(id, "OBSERVACIONES", obs, activity)
        datos!![posicionactual_lvdetalle].observaciones = obs

        if (Utils.checkInternetConnection(activity)) {
            handlerUpdateIPVDetalle = SyncHandlerUpdateIPVDetalle(activity, this)
            handlerUpdateIPVDetalle!!.id = datos!![posicionactual_lvdetalle].id!!.toString()
            handlerUpdateIPVDetalle!!.status = datos!![posicionactual_lvdetalle].status
            handlerUpdateIPVDetalle!!.observaciones = obs
            handlerUpdateIPVDetalle!!.start()
        }
        refreshing = true
        ipvMaestroDetalleAdapter.notifyDataSetChanged()
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    /**
     * firstItemTop is the first visible child's top offset, 0 when the list has no children.
     * Dispatch is by view id, to the matching list's check.
     */
    override fun onScroll(
        lv: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        var firstItemTop = 0
        if (lv.getChildAt(0) != null) firstItemTop = lv.getChildAt(0).top
        when (lv.id) {
            lvinspecciones.id -> checkIpvsScrolls(firstItemTop)
            lvmae.id -> checkMaestrosScrolls(firstItemTop)
            lvdetalle.id -> checkDetallesScrolls()
        }
    }

    override fun toggleViews(enabled: Boolean?) {}

    /**
     * Reloads on every resume except the one right after an edit.
     */
    override fun onResume() {
        super.onResume()
        if (!refreshing) loadData() else refreshing = false
    }

    /**
     * Shows the activity's loading indicator, clears all maestro and detalle data, and rebuilds it
     * for the entry at position. The loading indicator is hidden at the end.
     */
    private fun loadIpv(position: Int) {
        Utils.getDeliveryActivity(frg).loading()
        datosMae!!.clear()
        ipvMaestroAdapter.clear()
        datos!!.clear()
        ipvMaestroDetalleAdapter.clear()
        ipvAdapter.notifyDataSetChanged()

        // Show all the maestros
        loadIpvMaestros()
        val tipv = ipvs!![position]
        // Counts the entry's detalles over all its maestros. For example, maestros with 2 and 3
        // detalles give 5.
        var totalqs = 0
        for (p in tipv.maestros.indices) {
            for (i in tipv.maestros[p].detalles.indices) {
                totalqs++
            }
        }

        ipvType = tipv.type

        // Pass the type
        ipvMaestroDetalleAdapter.type = ipvType
        // Detalles load only when the entry has maestros and at least one detalle. Otherwise the
        // detalle list stays empty.
        if (datosMae!!.size > 0 && totalqs > 0) {
            // Si el id viene cargado
            if (idIpvMaestro != 0L) loadIpvMaestroDetalles(idIpvMaestro) else loadIpvMaestroDetalles(
                datosMae!![0].id
            )
            checkMaestrosScrolls(0)
            checkDetallesScrolls()
        }
        Utils.getDeliveryActivity(frg).hideLoading()
    }

    /**
     * Stores the selection on the activity, where loadData reads it on the next resume.
     */
    override fun onStop() {
        super.onStop()
        Utils.getDeliveryActivity(this).selectedIPV = idIpv
        Utils.getDeliveryActivity(this).selectedMaestro = idIpvMaestro
    }

    override fun onPause() {
        super.onPause()
        Utils.getDeliveryActivity(this).selectedIPV = idIpv
        Utils.getDeliveryActivity(this).selectedMaestro = idIpvMaestro
    }

    private fun checkScrolls() {
        checkIpvsScrolls(0)
        checkMaestrosScrolls(0)
        checkDetallesScrolls()
    }

    /**
     * Up to 4 rows hide both images. With exactly 5 rows, the first row's top offset decides. With
     * more, the first and last visible positions decide.
     */
    private fun checkIpvsScrolls(top: Int) {
        val ipvLen = ipvAdapter.count
        if (ipvLen <= 4) {
            lvHeaderInsepecciones.visibility = View.GONE
            lvFooterInsepecciones.visibility = View.GONE
        } else if (ipvLen == 5) {
            // top >= 0 means the first row sits fully at the top: header hidden, footer shown.
            if (top >= 0) {
                lvHeaderInsepecciones.visibility = View.GONE
                lvFooterInsepecciones.visibility = View.VISIBLE
            } else if (listItemHeight + top - 3 <= 0) {
                lvHeaderInsepecciones.visibility = View.VISIBLE
                lvFooterInsepecciones.visibility = View.GONE
            }
        } else {
            // set header and footer visability
            val lastPosition = lvinspecciones.lastVisiblePosition
            if (lastPosition == ipvAdapter.count - 1) {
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
     * Same rules as checkIpvsScrolls, applied to the maestro list and its images.
     */
    private fun checkMaestrosScrolls(top: Int) {
        val ipvMLen = ipvMaestroAdapter.count
        if (ipvMLen <= 4) {
            lvHeader.visibility = View.GONE
            lvFooter.visibility = View.GONE
        } else if (ipvMLen == 5) {
            if (top >= 0) {
                lvHeader.visibility = View.GONE
                lvFooter.visibility = View.VISIBLE
            } else if (listItemHeight + top - 3 <= 0) {
                lvHeader.visibility = View.VISIBLE
                lvFooter.visibility = View.GONE
            }
        } else {
            // set header and footer visability
            val lastPosition = lvmae.lastVisiblePosition
            if (lastPosition == ipvMLen - 1) {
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
     * Has no row-count thresholds. It only compares the visible positions with the first and last
     * rows.
     */
    private fun checkDetallesScrolls() {
        // set header and footer visability
        val detallesLen = ipvMaestroDetalleAdapter.count
        val lastPositionDetalles = lvdetalle.lastVisiblePosition
        if (lastPositionDetalles == detallesLen - 1) {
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
     * Both ids are unwrapped with !!, so a null id throws here. The three lists are saved as
     * parcelable lists.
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
        outState.putParcelableArrayList("ipvs", ipvs)
        outState.putParcelableArrayList("datosMae", datosMae)
        outState.putParcelableArrayList("datos", datos)
    }

    /**
     * Runs after onViewCreated. It only restores fields, and the adapters are filled again by
     * loadData on resume.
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
            // getParcelableArrayList gives null when the key is absent, which is why these fields
            // are nullable.
            ipvs = savedInstanceState.getParcelableArrayList<Ipv>("ipvs")
            datosMae =
                savedInstanceState.getParcelableArrayList<IpvMaestro>("datosMae")
            datos =
                savedInstanceState.getParcelableArrayList<IpvMaestroDetalle>("datos")
        }
    }
}
