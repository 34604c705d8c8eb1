/*
 * Runs the negotiation screen of one reception: it loads the actions from the server, draws one
 * row per action with a row per element inside it, and lets the user accept, postpone or reject
 * each one. All views read from and write into the Averia list held in actionsRef, and the rows
 * keep only a list reference and an index into it. After every change, loadActions rebuilds the
 * rows and loadTotals recomputes the totals from that model. The order is onCreate (bundle, views,
 * fetch), then syncDone (build or close), then the child screens, which report back through
 * onActivityResult. Leaving the screen always sends the whole model through setNegociacionDatos.
 */
package ifs.ra.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.common.InputFilterDoubleMinMax
import ifs.ra.obj.Averia
import ifs.ra.obj.AveriaTipo
import ifs.ra.obj.Campana
import ifs.ra.obj.KitManual
import ifs.ra.obj.KitTipo
import ifs.ra.obj.MotivoRechazo
import ifs.ra.obj.Oferta
import ifs.ra.obj.Tyre
import ifs.ra.obj.WFDATIberica
import ifs.ra.obj.WFDiscount
import ifs.ra.obj.WFGT
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetDatosNegociacion
import ifs.ra.sync.SyncHandlerUpdateDatosNegociacion

import kotlin.jvm.internal.Ref

/**
 * Negotiation of a reception when the "mandatory actions" setting is on: getDatosNegociacion then
 * answers grouped by action, and each action is accepted, postponed or rejected as a whole or
 * element by element. Element kinds keep Negociacion's "tipo" codes (1 campaign, 2 offer, 3 kit,
 * 4 manual kit, 5 tyre, 6 GT estimate, 7 DAT); 0 stands for the whole action. The result is sent
 * flat through updateDatosNegociacion, as Negociacion does.
 */
class ActionsNegotiation : BaseActivity(), SyncHandlerDelegate {

    /** Set while one of the linked discount/amount fields is being rewritten by its partner. */
    var changing_value = false

    /**
     * Reception id, sent to both sync handlers and to WorkfileTotalDiscounts, and stamped on the
     * document discount as its element_id.
     */
    private var ref_id = 0L
    /**
     * Read from the bundle and only passed to the fetch handler.
     */
    private var fleet = 0
    /**
     * Controls whether the status buttons and the discount/amount fields are enabled, and whether
     * accepting waits for the save before closing.
     */
    private var reception_editable = true
    /**
     * Kept empty when the bundle carries no list; forwarded as-is to the rejection screen.
     */
    private var rejection_reasons = ArrayList<MotivoRechazo>()
    /**
     * Used with Averia.hasGarantia to find warranty actions, which get locked fields and are left
     * out of the totals.
     */
    private var action_types = ArrayList<AveriaTipo>()
    /**
     * Shared holder of the action list; action rows pass this holder with their own position, so a
     * click resolves against whatever list is current.
     */
    private val actionsRef = Ref.ObjectRef<ArrayList<Averia>>()

    /**
     * Document-level discount from the fetch or from WorkfileTotalDiscounts; null means no
     * document discount is applied in loadTotals.
     */
    private var workfileDiscount: WFDiscount? = null
    /**
     * The server's tax rule; fixe_tax and max_value_tax are only loaded, and only applied, when
     * exist_tax is true.
     */
    private var exist_tax = false
    private var fixe_tax = 0.0
    private var max_value_tax = 0.0
    /**
     * These four totals are filled by loadTotals only to be handed to WorkfileTotalDiscounts;
     * before the first loadTotals they are 0.
     */
    private var totalWithoutDiscount = 0.0
    private var totalElementsDiscount = 0.0
    private var totalTax = 0.0
    private var totalWithoutDocumentDiscount = 0.0

    /**
     * Keeps quick repeated taps from opening the date or reason screen twice; cleared in
     * onActivityResult whatever the result code.
     */
    private var bOrangeDetail = false
    private var bRedDetail = false

    /**
     * Kept so syncDone can tell the two requests apart by identity; each is replaced or nulled
     * once it has answered.
     */
    private var handlerGetDatosNegociacion: SyncHandlerGetDatosNegociacion? = null
    private var handlerUpdateDatosNegociacion: SyncHandlerUpdateDatosNegociacion? = null

    private lateinit var tvDialogTitle: TextView
    private lateinit var btnaceptar: ImageView
    private lateinit var llActionsContainer: LinearLayout
    private lateinit var tvTotalSIva: TextView
    private lateinit var tvTotalCIva: TextView
    private lateinit var tvTotalDescuento: TextView
    private lateinit var tvTotalAplazado: TextView
    private lateinit var tvTotalRechazado: TextView
    private lateinit var ivTotalDiscountInfo: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only accept, close and back leave the screen, and each of them saves first.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.actions_negotiation)
        Globals.init(this)
        // Starts with an empty list so closing or going back before the data arrives walks an
        // empty list.
        actionsRef.element = ArrayList()
        getBundle()
        getViews()

        // This dialog stays up until syncDone or onStop dismisses it.
        loading(getString(R.string.comentariokits))
        // The fetch runs in the background and answers through syncDone or catchHandlerMessage.
        handlerGetDatosNegociacion = SyncHandlerGetDatosNegociacion(this, this)
        handlerGetDatosNegociacion!!.setId(ref_id)
        handlerGetDatosNegociacion!!.setFleet(fleet)
        handlerGetDatosNegociacion!!.start()
    }

    override fun onResume() {
        super.onResume()
        // Re-tints the accept and total-discount icons each time the screen comes back, for
        // example after a child screen closes.
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this, ivTotalDiscountInfo, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        Utils.forceHideKeyboard(this)
    }

    /**
     * Utils receives the current dialog and returns the one to keep, so later dismiss calls act on
     * the dialog that is shown.
     */
    private fun loading(title: String) {
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, title)
    }

    @Suppress("UNCHECKED_CAST")
    private fun getBundle() {
        // Extras and ref_id are required; a missing one throws here, before any view is set up.
        val bundle = intent.extras!!
        // MainActivity passes the reception id as a string.
        ref_id = bundle.getString("ref_id")!!.toLong()
        fleet = bundle.getInt("fleet")
        reception_editable = bundle.getBoolean("reception_editable")
        (bundle.getSerializable("rejection_reasons") as? ArrayList<MotivoRechazo>)?.let { rejection_reasons = it }
        (bundle.getSerializable("action_types") as? ArrayList<AveriaTipo>)?.let { action_types = it }
    }

    private fun getViews() {
        tvDialogTitle = findViewById(R.id.tvDialogTitle)!!
        tvDialogTitle.text = getString(R.string.titulo_presupuesto)
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        findViewById<RelativeLayout>(R.id.clDialogTitlebar)!!.setBackgroundColor(Theme.getBrandColor())
        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)!!
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        // Close sends the data without waiting and finishes at once, so syncDone will not finish a
        // second time for that save.
        btnCloseDialog.setOnClickListener {
            setNegociacionDatos(false)
            finish()
        }
        btnaceptar = findViewById(R.id.btnaceptar)!!
        btnaceptar.setOnClickListener {
            // Takes focus away from whichever field holds it before the data is collected.
            tvDialogTitle.requestFocus()
            // An editable reception stays open until the save answers; a read-only one closes.
            if (reception_editable) {
                setNegociacionDatos(true)
                loading(getString(R.string.title_guardando_datos))
            } else {
                setNegociacionDatos(false)
                finish()
            }
        }
        llActionsContainer = findViewById(R.id.llActionsContainer)!!
        tvTotalSIva = findViewById(R.id.tvTotalSIva)!!
        tvTotalCIva = findViewById(R.id.tvTotalCIva)!!
        tvTotalDescuento = findViewById(R.id.tvTotalDescuento)!!
        tvTotalAplazado = findViewById(R.id.tvTotalAplazado)!!
        tvTotalRechazado = findViewById(R.id.tvTotalRechazado)!!
        ivTotalDiscountInfo = findViewById(R.id.ivTotalDiscountInfo)!!
        ivTotalDiscountInfo.setOnClickListener { showTotalDiscounts() }
        // Every view tagged horizontal_line under the main layout takes the secondary colour.
        for (hl in Utils.getViewsByTag(findViewById<ViewGroup>(R.id.llmain), "horizontal_line")) {
            hl.setBackgroundColor(Theme.getSecondaryColor())
        }
    }

    /**
     * Back behaves exactly like the close button.
     */
    override fun onBackPressed() {
        setNegociacionDatos(false)
        finish()
    }

    /**
     * Success on the fetch either closes the screen or builds it; success on a waiting save
     * returns the result. A failure that was not cancelled is passed to Utils.checkAccess. The
     * progress dialog is dismissed in every case unless the activity is finishing.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            // Compared by reference, because a stale handler from an earlier save can still call
            // back.
            if (handler === handlerGetDatosNegociacion) {
                val h = handlerGetDatosNegociacion!!
                actionsRef.element = h.actions
                workfileDiscount = h.getWorkfileDiscount()
                exist_tax = h.getExist_tax()
                if (exist_tax) {
                    // Read only under exist_tax, so without it both stay 0 and the tax rule in
                    // loadTotals is skipped.
                    fixe_tax = h.getFixe_tax()
                    max_value_tax = h.getMax_value()
                }
                // With nothing to negotiate the screen closes at once, as Negociacion does.
                if (actionsRef.element.all { elementsOf(it).isEmpty() }) {
                    // RESULT_OK with no extras, unlike the saved case below.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                } else {
                    loadActions()
                    loadTotals()
                }
                // Nulled so a later callback from this handler cannot match and rebuild the screen
                // again.
                handlerGetDatosNegociacion = null
            } else if (handler === handlerUpdateDatosNegociacion) {
                // Only an accept on an editable reception sets the wait flag; close and back have
                // already finished, so their answers end here.
                if (handlerUpdateDatosNegociacion!!.getWait()) {
                    val intent = Intent()
                    // The caller receives accion=datos only after a completed save.
                    intent.putExtra("accion", "datos")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        } else if (!handler.getCancelled()) {
            // Cancelled requests end silently; other failures are passed to Utils.checkAccess.
            Utils.checkAccess(this, handler)
        }
        // Dismissed here even on failure, so a failed save leaves the screen open with no dialog.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog.dismiss()
            progressDialog = null
        }
    }

    /**
     * Forgets the fetch handler if the message is about it, then shows the error.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetDatosNegociacion) handlerGetDatosNegociacion = null
        Utils.parseHandlerMessage(this, handler.getErrorMessage())
    }

    /** Sends every element of every action, flattened into the lists updateDatosNegociacion takes. */
    private fun setNegociacionDatos(forceWait: Boolean) {
        val h = SyncHandlerUpdateDatosNegociacion(this, this)
        handlerUpdateDatosNegociacion = h
        h.setId(ref_id)
        for (action in actionsRef.element) {
            h.getCampanas().addAll(action.campaigns)
            h.getOfertes().addAll(action.getOffers())
            h.getKits().addAll(action.getKits())
            h.getKitsmanuals().addAll(action.getKitsManual())
            h.getTyres().addAll(action.getTyres())
            // An estimate or DAT with id 0 has not been sent by the server and is not sent back.
            if (action.getWFGT().getId() > 0) h.getWFGT().add(action.getWFGT())
            if (action.wfdat.getId() > 0) h.wfdats.add(action.wfdat)
        }
        h.setWait(forceWait)
        h.start()
    }

    //region Rows

    private fun elementsOfKind(action: Averia, tipo: Int): List<Any> = when (tipo) {
        1 -> action.campaigns
        2 -> action.getOffers()
        3 -> action.getKits()
        4 -> action.getKitsManual()
        5 -> action.getTyres()
        6 -> listOf(action.getWFGT())
        else -> listOf(action.wfdat)
    }

    /** The negotiable elements of an action; the estimate and DAT entries only once they exist. */
    private fun elementsOf(action: Averia): List<Any> {
        val list = ArrayList<Any>()
        // For example, an action with one campaign, no offers, two tyres, an estimate with id 0
        // and a DAT with id 5 yields four elements.
        for (tipo in 1..5) list.addAll(elementsOfKind(action, tipo))
        if (action.getWFGT().getId() > 0) list.add(action.getWFGT())
        if (action.wfdat.getId() > 0) list.add(action.wfdat)
        return list
    }

    /**
     * Inverse of elementsOfKind; an Averia gets 0, which is how an action row's result is routed
     * back to the action itself in onActivityResult.
     */
    private fun kindOf(e: Any): Int = when (e) {
        is Campana -> 1
        is Oferta -> 2
        is KitTipo -> 3
        is KitManual -> 4
        is Tyre -> 5
        is WFGT -> 6
        is WFDATIberica -> 7
        else -> 0
    }

    /**
     * For an action, the status is recalculated from its elements on every read. An unknown type
     * gives -1, which counts in no total and selects no button.
     */
    private fun statusOf(e: Any): Int = when (e) {
        is Averia -> { e.calculateActionStatus(); e.elements_status }
        is Campana -> e.getEstado()
        is Oferta -> e.getEstado()
        is KitTipo -> e.getEstado()
        is KitManual -> e.getEstado()
        is Tyre -> e.getStatus()
        is WFGT -> e.getStatus()
        is WFDATIberica -> e.getStatus()
        else -> -1
    }

    /**
     * Passed to the date screen as its starting value; an unknown type gives an empty string.
     */
    private fun saleDateOf(e: Any): String? = when (e) {
        is Averia -> e.sale_date
        is Campana -> e.getFechaVenta()
        is Oferta -> e.getFechaVenta()
        is KitTipo -> e.getFechaVenta()
        is KitManual -> e.getFechaVenta()
        is Tyre -> e.getSaleDate()
        is WFGT -> e.getSaleDate()
        is WFDATIberica -> e.getSaleDate()
        else -> ""
    }

    /**
     * A null reason from any getter reads as 0.
     */
    private fun rejectionOf(e: Any): Int = when (e) {
        is Averia -> e.id_rejection
        is Campana -> e.getIdRechazo()
        is Oferta -> e.getIdRechazo()
        is KitTipo -> e.getIdRechazo()
        is KitManual -> e.getIdRechazo()
        is Tyre -> e.getIdRejection()
        is WFGT -> e.getIdRejection()
        is WFDATIberica -> e.getIdRejection()
        else -> 0
    } ?: 0

    /**
     * Sets the status of one element, or of every element of an action. A null date or reason
     * leaves the stored one as it is.
     */
    private fun setStatus(e: Any, status: Int, fecha: String?, motivo: Int?) {
        when (e) {
            is Averia -> {
                fecha?.let { e.sale_date = it }
                motivo?.let { e.id_rejection = it }
                // The action keeps its own date and reason and then passes the same values to each
                // element from elementsOf, so an estimate or DAT with id 0 is left untouched.
                // Rejecting an action with reason 4 sets status 3 and reason 4 on every element,
                // and the action's own status then follows from its elements on the next statusOf.
                for (element in elementsOf(e)) setStatus(element, status, fecha, motivo)
            }
            is Campana -> { e.setEstado(status); fecha?.let { e.setFechaVenta(it) }; motivo?.let { e.setIdRechazo(it) } }
            is Oferta -> { e.setEstado(status); fecha?.let { e.setFechaVenta(it) }; motivo?.let { e.setIdRechazo(it) } }
            is KitTipo -> { e.setEstado(status); fecha?.let { e.setFechaVenta(it) }; motivo?.let { e.setIdRechazo(it) } }
            is KitManual -> { e.setEstado(status); fecha?.let { e.setFechaVenta(it) }; motivo?.let { e.setIdRechazo(it) } }
            is Tyre -> { e.setStatus(status); fecha?.let { e.setSaleDate(it) }; motivo?.let { e.setIdRejection(it) } }
            is WFGT -> { e.setStatus(status); fecha?.let { e.setSaleDate(it) }; motivo?.let { e.setIdRejection(it) } }
            is WFDATIberica -> { e.setStatus(status); fecha?.let { e.setSaleDate(it) }; motivo?.let { e.setIdRejection(it) } }
        }
    }

    /**
     * Statuses 0 and 1 both show green as selected; 2 selects orange, 3 selects red, and any other
     * value selects none.
     */
    private fun setImageEstado(v: View, estado: Int) {
        val green = v.findViewById<ImageView>(R.id.detalle_green)!!
        val orange = v.findViewById<ImageView>(R.id.detalle_orange)!!
        val red = v.findViewById<ImageView>(R.id.detalle_red)!!
        green.setImageResource(if (estado == 0 || estado == 1) R.drawable.green_sel else R.drawable.green)
        orange.setImageResource(if (estado == 2) R.drawable.orange_sel else R.drawable.orange)
        red.setImageResource(if (estado == 3) R.drawable.red_sel else R.drawable.red)
    }

    /** Status buttons of a row; actionPos is the action position the row belongs to. */
    private fun bindStatusButtons(row: View, ref: Ref.ObjectRef<*>, index: Int, actionPos: Int) {
        val green = row.findViewById<ImageView>(R.id.detalle_green)!!
        val orange = row.findViewById<ImageView>(R.id.detalle_orange)!!
        val red = row.findViewById<ImageView>(R.id.detalle_red)!!
        // Each listener gets the list reference and index, so it acts on the model element and not
        // on the view.
        green.setOnClickListener(ActionsNegotiationAcceptClick(this, row, ref, index, actionPos))
        orange.setOnClickListener(ActionsNegotiationPostponeClick(this, row, ref, index, actionPos))
        red.setOnClickListener(ActionsNegotiationRejectClick(this, row, ref, index, actionPos))
        // A read-only reception still shows the status, but the buttons do not react.
        green.isEnabled = reception_editable
        orange.isEnabled = reception_editable
        red.isEnabled = reception_editable
    }

    /**
     * Rebuilds every row from the model; it is called after each change, so no view keeps state of
     * its own. Actions without elements are skipped, but a still counts them, so actionPos always
     * indexes actionsRef.element.
     */
    private fun loadActions() {
        llActionsContainer.removeAllViews()
        val actions = actionsRef.element
        for (a in actions.indices) {
            val action = actions[a]
            if (elementsOf(action).isEmpty()) continue
            val actionView = layoutInflater.inflate(R.layout.listitem_action_negotiation, llActionsContainer, false)
            val tvAction = actionView.findViewById<TextView>(R.id.tvaction)!!
            tvAction.text = action.getAveria()
            tvAction.setTextColor(Theme.getSecondaryColor())
            setImageEstado(actionView, statusOf(action))
            // Action rows pass the action list itself, so index a points to the Averia and every
            // status change applies to all its elements.
            bindStatusButtons(actionView, actionsRef, a, a)
            val llElements = actionView.findViewById<LinearLayout>(R.id.llElements)!!
            // This order gives the rows their order: campaigns, offers, kits, manual kits, tyres,
            // estimate, DAT.
            for (tipo in 1..7) {
                // The watchers write through the list, so kinds 1-5 use the action's own list. The
                // estimate and DAT exist as empty objects until the server sends one.
                val ref = Ref.ObjectRef<ArrayList<Any>>()
                @Suppress("UNCHECKED_CAST")
                ref.element = when (tipo) {
                    // The continue skips this kind and goes to the next tipo.
                    6 -> if (action.getWFGT().getId() > 0) arrayListOf<Any>(action.getWFGT()) else continue
                    7 -> if (action.wfdat.getId() > 0) arrayListOf<Any>(action.wfdat) else continue
                    else -> elementsOfKind(action, tipo) as ArrayList<Any>
                }
                for (i in ref.element.indices) {
                    llElements.addView(elementRow(llElements, ref, i, a))
                }
            }
            llActionsContainer.addView(actionView)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun elementRow(parent: LinearLayout, ref: Ref.ObjectRef<ArrayList<Any>>, index: Int, actionPos: Int): View {
        val e = ref.element[index]
        val action = actionsRef.element[actionPos]
        val row = layoutInflater.inflate(R.layout.listitem_element_action_negotiation, parent, false)
        var code = ""
        var description = ""
        // Campaigns, manual kits, estimates and DATs have no units, so they count as 1.
        var units = 1
        var price = 0.0
        var discount = 0.0
        var amount = 0.0
        when (e) {
            is Campana -> { code = e.code ?: ""; description = e.getCampana(); price = e.getImporteFinal(); discount = e.getDescuento(); amount = e.getImporteFinal() }
            is Oferta -> { code = e.getcodigo(); description = e.getDescripcionC(); units = e.getUnidades(); price = e.getPvpOferta(); discount = e.getDescuento(); amount = e.getImporteFinal() }
            is KitTipo -> { code = e.getCodigo(); description = e.getDescorta(); units = e.getUnidades(); price = e.getPvpOferta(); discount = e.getDescuento(); amount = e.getImporteFinal() }
            is KitManual -> { description = e.getDescripcion(); price = e.getPvpMat() + e.getPvpRef(); discount = e.getDescuento(); amount = e.getImporteFinal() }
            is Tyre -> { code = e.getReference(); description = e.getComercialName(); units = e.getUnits(); price = e.getOfferPrice(); discount = e.getDiscount(); amount = e.getFinalAmount() }
            is WFGT -> { description = e.getDescription(); price = e.getLaboursPrice() + e.getSparepartsPrice(); discount = e.getDiscount(); amount = e.getFinalAmount() }
            is WFDATIberica -> { description = e.getDescription(); price = e.getLaboursPrice() + e.getSparepartsPrice(); discount = e.getDiscount(); amount = e.getFinalAmount() }
        }
        // For example, 2 units at 35.5 give a line total of 71.0.
        val total = units * price
        row.findViewById<TextView>(R.id.tvcodigo)!!.text = code
        row.findViewById<TextView>(R.id.tvdescrip)!!.text = description
        row.findViewById<TextView>(R.id.tvpreciototal)!!.text = Utils.getCurrencyFormat(total, this)
        val etDescuento = row.findViewById<EditText>(R.id.etdescuento)!!
        val etTotal = row.findViewById<EditText>(R.id.ettotalsiniva)!!
        etDescuento.setText(Utils.getDoubleFormat2Decimals(discount) + "%")
        // A stored amount or discount is shown as it is; otherwise the line total.
        etTotal.setText(Utils.getCurrencyFormat(if (amount > 0 || discount > 0) amount else total, this))
        // Both start locked; only kit discounts and tyre or DAT amounts can be unlocked below.
        etDescuento.isEnabled = false
        etTotal.isEnabled = false

        // Warranty actions are not charged, so their amounts stay locked.
        if (reception_editable && Globals.getvDiscount() == 1 && !Averia.hasGarantia(action_types, action.getTipo())) {
            when (e) {
                is KitTipo -> {
                    etDescuento.isEnabled = true
                    // Kit discounts are limited to the range from 0 to the configured maximum.
                    Utils.setFilter(etDescuento, InputFilterDoubleMinMax(0.0, Globals.getvMaxDiscount().toDouble()))
                    etDescuento.addTextChangedListener(ActionsNegotiationLoadKitsTextWatcherDescuento(this, etDescuento, ref as Ref.ObjectRef<ArrayList<KitTipo>>, index, etTotal))
                }
                is Tyre -> {
                    etTotal.isEnabled = true
                    // The tyre watcher gets the line total to derive a discount from a typed
                    // amount; the DAT watcher also gets the action's estimate.
                    etTotal.addTextChangedListener(ActionsNegotiationLoadKitsTextWatcherImporteTyre(this, etTotal, total, ref as Ref.ObjectRef<ArrayList<Tyre>>, index, etDescuento))
                }
                is WFDATIberica -> {
                    etTotal.isEnabled = true
                    etTotal.addTextChangedListener(ActionsNegotiationLoadKitsTextWatcherImporteDat(this, etTotal, total, e, action.getWFGT(), etDescuento))
                }
            }
        }

        // Applied discounts exist for kits, tyres, manual kits and estimates only.
        val discountInfo = row.findViewById<ImageView>(R.id.discount_info)!!
        // Also hidden when the discounts setting is 0 or the element has no positive discount; the
        // listener below is still attached.
        if (Globals.getvDiscounts(this).toInt() == 0 || discount <= 0 || e is Campana || e is Oferta || e is WFDATIberica) {
            discountInfo.visibility = View.INVISIBLE
        }
        discountInfo.setOnClickListener(ActionsNegotiationDiscountsClick(this, row, ref, index, actionPos))
        Theme.setImageViewEnabled(this, discountInfo, true, Theme.getSecondaryColor(), Theme.getDisabledColor())

        setImageEstado(row, statusOf(e))
        bindStatusButtons(row, ref, index, actionPos)
        return row
    }

    private fun refresh() {
        loadActions()
        loadTotals()
    }

    /**
     * Accepting stores an empty date and reason 0, which clears an earlier postponement or
     * rejection; on an action row this reaches every element.
     */
    private fun accept(ref: Ref.ObjectRef<*>, index: Int) {
        setStatus((ref.element as List<*>)[index]!!, 1, "", 0)
        refresh()
    }

    /**
     * The result comes back with the same pos, tipo and action_pos, which onActivityResult uses to
     * find the element again.
     */
    private fun showFecha(ref: Ref.ObjectRef<*>, index: Int, actionPos: Int) {
        if (bOrangeDetail) return
        bOrangeDetail = true
        val e = (ref.element as List<*>)[index]!!
        val intent = Intent(this, NegociacionFecha::class.java)
        intent.putExtra("fecha", saleDateOf(e))
        intent.putExtra("pos", index)
        intent.putExtra("tipo", kindOf(e))
        intent.putExtra("action_pos", actionPos)
        // The action id is sent as an Int through toInt().
        intent.putExtra("action_id", actionsRef.element[actionPos].getId().toInt())
        intent.putExtra("editable", reception_editable)
        startActivityForResult(intent, Globals.CODE_FECHA_NEGOCIACION)
    }

    private fun showMotivoRechazo(ref: Ref.ObjectRef<*>, index: Int, actionPos: Int) {
        if (bRedDetail) return
        bRedDetail = true
        val e = (ref.element as List<*>)[index]!!
        val intent = Intent(this, NegociacionRechazo::class.java)
        intent.putExtra("id_motivo", rejectionOf(e))
        intent.putExtra("pos", index)
        intent.putExtra("tipo", kindOf(e))
        intent.putExtra("action_pos", actionPos)
        intent.putExtra("action_id", actionsRef.element[actionPos].getId().toInt())
        // The reason list goes in the intent, because the reason screen picks from it.
        intent.putExtra("motivos", rejection_reasons)
        startActivityForResult(intent, Globals.CODE_MOTIVO_RECHAZO)
    }

    /**
     * Only kits, tyres, manual kits and estimates have applied discounts; any other element
     * returns without opening anything.
     */
    private fun showDiscounts(ref: Ref.ObjectRef<*>, index: Int) {
        val e = (ref.element as List<*>)[index]!!
        val (id, type) = when (e) {
            is KitTipo -> Pair(e.getId(), WFDiscount.KIT)
            is Tyre -> Pair(e.getId(), WFDiscount.TYRE)
            is KitManual -> Pair(e.getId(), WFDiscount.MANUAL_KIT)
            is WFGT -> Pair(e.getId(), WFDiscount.GT_ESTIMATE)
            else -> return
        }
        val intent = Intent(this, AppliedDiscounts::class.java)
        intent.putExtra("element_id", id)
        intent.putExtra("type", type.toShort())
        startActivityForResult(intent, Globals.CODE_WF_DISCOUNTS)
    }

    /** The document discount of the reception, edited and saved by WorkfileTotalDiscounts. */
    private fun showTotalDiscounts() {
        val intent = Intent(this, WorkfileTotalDiscounts::class.java)
        intent.putExtra("element_id", ref_id)
        intent.putExtra("total_element_discounts", totalElementsDiscount)
        intent.putExtra("total_without_discounts", totalWithoutDiscount)
        intent.putExtra("total_tax", totalTax)
        intent.putExtra("total_without_document_discount", totalWithoutDocumentDiscount)
        // The held discount object itself is stamped as a reception discount for ref_id before it
        // is sent.
        workfileDiscount?.let {
            it.element_type = WFDiscount.RECEPTION.toShort()
            it.element_id = ref_id
            intent.putExtra("workfileDiscount", it)
        }
        intent.putExtra("withoutTaxText", getString(R.string.title_sin_iva))
        startActivityForResult(intent, Globals.CODE_WORKFILE_DISCOUNT)
    }

    //endregion

    //region Totals

    /** Same rule as Negociacion: amount = units x price less the percentage, rounded. */
    fun getImporteFromDescuento(icant: Int, iprice: Double, idiscount: Double): Double {
        // For example, 3 units at 20.0 with 10 percent give 60 − 6 = 54.0; a negative discount
        // leaves 60.0.
        var total = icant * iprice
        if (idiscount >= 0) total -= (total / 100) * idiscount
        return Utils.doubleRound(total, roundingDigits())
    }

    fun getDescuentoFromImporte(icant: Int, iprice: Double, itotal: Double): Double {
        // Inverse of the above: 3 units at 20.0 with a total of 54.0 give 100 − 90 = 10.0.
        return Utils.doubleRound(100 - ((itotal / (icant * iprice)) * 100), roundingDigits())
    }

    /**
     * When the country setting is CL, ignoring case, values round to 6 decimals; otherwise to 2.
     */
    private fun roundingDigits(): Int = if (Globals.getvCountry() != null && Globals.getvCountry().equals("CL", ignoreCase = true)) 6 else 2

    /**
     * Sums the elements of every chargeable action by status: accepted (0 or 1), deferred (2) and
     * rejected (3), with VAT; then the server's tax rule and the document discount, as Negociacion.
     */
    fun loadTotals() {
        var accepted = 0.0
        var acceptedNoVat = 0.0
        var listSum = 0.0
        var deferred = 0.0
        var rejected = 0.0
        var itemsTax = 0.0
        for (action in actionsRef.element) {
            // Warranty actions are skipped whole, so they add nothing even to the deferred or
            // rejected totals.
            if (Averia.hasGarantia(action_types, action.getTipo())) continue
            for (e in elementsOf(action)) {
                var listPrice = 0.0
                var amount = 0.0
                var withVat = 0.0
                var tax: Double? = null
                var discount = 0.0
                when (e) {
                    is Campana -> continue
                    is Oferta -> { listPrice = e.getUnidades() * e.getPvpOferta(); amount = if (e.getImporteFinal() >= 0) e.getImporteFinal() else listPrice; withVat = Utils.getTaxPrice(amount, e.vat_value); discount = e.getDescuento() }
                    is KitTipo -> { listPrice = e.getUnidades() * e.getPvpOferta(); amount = if (e.getImporteFinal() >= 0) e.getImporteFinal() else listPrice; withVat = Utils.getTaxPrice(amount, e.vat_value); tax = e.getTax_value(); discount = e.getDescuento() }
                    is KitManual -> { listPrice = e.getPvpMat() + e.getPvpRef(); amount = e.getImporteFinal(); withVat = e.getPriceWithTax(); tax = e.getTax_value(); discount = e.getDescuento() }
                    is Tyre -> { listPrice = e.getUnits() * e.getOfferPrice(); amount = if (e.getFinalAmount() >= 0) e.getFinalAmount() else listPrice; withVat = Utils.getTaxPrice(amount, e.vat_value); tax = e.getTax_value(); discount = e.getDiscount() }
                    is WFGT -> { listPrice = e.getLaboursPrice() + e.getSparepartsPrice(); amount = e.getFinalAmount(); withVat = Utils.getTaxPrice(amount, e.vat_value); tax = e.getTax_value(); discount = e.getDiscount() }
                    // DAT amounts carry no VAT of their own.
                    is WFDATIberica -> { listPrice = e.getLaboursPrice() + e.getSparepartsPrice(); amount = e.getFinalAmount(); withVat = amount }
                }
                // Item tax is summed only for accepted elements whose discount is below 100, so a
                // fully discounted element adds no tax.
                when (statusOf(e)) {
                    0, 1 -> {
                        accepted += withVat
                        acceptedNoVat += amount
                        listSum += listPrice
                        if (tax != null && discount < 100) itemsTax += tax
                    }
                    2 -> deferred += withVat
                    3 -> rejected += withVat
                }
            }
        }
        // A fixed tax replaces the items' tax; otherwise the maximum caps it.
        if (exist_tax && itemsTax > 0) {
            // For example, items tax of 12 becomes 5 with a fixed tax of 5; with no fixed tax and
            // a maximum of 8 it becomes 8.
            if (fixe_tax > 0) itemsTax = fixe_tax
            else if (max_value_tax > 0 && max_value_tax < itemsTax) itemsTax = max_value_tax
        }
        totalTax = itemsTax
        // A disabled discount counts as 0. A positive fixed amount is used as it is; otherwise the
        // percentage is taken from the accepted amount without VAT, so 5 percent of 200 is 10.
        val documentDiscount = workfileDiscount?.let { d ->
            if (d.disabled) 0.0
            else if ((d.amount ?: 0.0) > 0) d.amount!!
            else (acceptedNoVat / 100) * (d.percentage ?: 0.0)
        } ?: 0.0
        totalWithoutDiscount = listSum
        // For example, list prices of 250 and accepted amounts of 200 give 50; it never goes below
        // 0.
        totalElementsDiscount = Math.max(0.0, listSum - acceptedNoVat)
        // Accepted amounts with VAT, less the document discount and plus the item tax, each of
        // these two passed through Utils.getTaxPrice.
        val totalWithVat = accepted - Utils.getTaxPrice(documentDiscount) + Utils.getTaxPrice(itemsTax)
        totalWithoutDocumentDiscount = accepted + Utils.getTaxPrice(itemsTax)
        // The amount without VAT adds the item tax but does not subtract the document discount.
        tvTotalSIva.text = Utils.getCurrencyFormat(acceptedNoVat + itemsTax, this)
        tvTotalCIva.text = Utils.getCurrencyFormat(totalWithVat, this)
        tvTotalDescuento.text = Utils.getCurrencyFormat(totalElementsDiscount + documentDiscount, this)
        tvTotalAplazado.text = Utils.getCurrencyFormat(deferred, this)
        tvTotalRechazado.text = Utils.getCurrencyFormat(rejected, this)
        // The total-discount icon shows only when both the discount and discounts settings are 1.
        ivTotalDiscountInfo.visibility = if (Globals.getvDiscount() == 1 && Globals.getvDiscounts(this).toInt() == 1) View.VISIBLE else View.INVISIBLE
    }

    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Globals.CODE_FECHA_NEGOCIACION || requestCode == Globals.CODE_MOTIVO_RECHAZO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val extras = data.extras!!
                val action = actionsRef.element[extras.getInt("action_pos")]
                val tipo = extras.getInt("tipo")
                // tipo 0 means the action row; otherwise pos indexes the list for that kind, and
                // for the estimate and DAT it is 0 in their one-item list.
                val e = if (tipo == 0) action else elementsOfKind(action, tipo)[extras.getInt("pos")]
                if (requestCode == Globals.CODE_FECHA_NEGOCIACION) {
                    // Postponing stores status 2 with the chosen date and leaves the stored
                    // rejection reason unchanged.
                    setStatus(e, 2, extras.getString("fecha") ?: "", null)
                } else {
                    // Rejecting stores status 3 with the chosen reason and leaves the stored date
                    // unchanged.
                    setStatus(e, 3, null, extras.getInt("id_motivo"))
                }
                refresh()
            }
            // Reset even on cancel, so the button works again.
            if (requestCode == Globals.CODE_FECHA_NEGOCIACION) bOrangeDetail = false else bRedDetail = false
        } else if (requestCode == Globals.CODE_WORKFILE_DISCOUNT && resultCode == Activity.RESULT_OK && data != null) {
            // The rows do not show the document discount, so only the totals are recomputed.
            workfileDiscount = data.extras!!.getParcelable("workfileDiscount")
            loadTotals()
        }
        Utils.forceHideKeyboard(this)
    }

    override fun onStop() {
        // Dismissed so the dialog is not left attached to a window that is going away.
        if (progressDialog != null) {
            progressDialog.dismiss()
            progressDialog = null
        }
        super.onStop()
    }

    /**
     * Static entry points that take the activity and the row's list reference, index and action
     * position; itemView and view are not read by them.
     */
    companion object {
        /** Green: accepts the element (or, on an action row, every element of the action). */
        @JvmStatic
        fun onAcceptClick(negotiation: ActionsNegotiation, itemView: View, itemsRef: Ref.ObjectRef<*>, index: Int, actionPos: Int, view: View) {
            negotiation.accept(itemsRef, index)
        }

        /** Orange: asks for the postponed sale date. */
        @JvmStatic
        fun onPostponeClick(negotiation: ActionsNegotiation, itemView: View, itemsRef: Ref.ObjectRef<*>, index: Int, actionPos: Int, view: View) {
            negotiation.showFecha(itemsRef, index, actionPos)
        }

        /** Red: asks for the rejection reason. */
        @JvmStatic
        fun onRejectClick(negotiation: ActionsNegotiation, itemView: View, itemsRef: Ref.ObjectRef<*>, index: Int, actionPos: Int, view: View) {
            negotiation.showMotivoRechazo(itemsRef, index, actionPos)
        }

        /** Info icon: the discounts applied to the element. */
        @JvmStatic
        fun onDiscountsClick(negotiation: ActionsNegotiation, itemView: View, itemsRef: Ref.ObjectRef<*>, index: Int, actionPos: Int, view: View) {
            negotiation.showDiscounts(itemsRef, index)
        }
    }
}
