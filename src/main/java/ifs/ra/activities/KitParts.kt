/*
 * Shows a dialog-sized screen listing a kit's breakdown, split into a labour section and a
 * spare-part section. onCreate sizes the window, finds the views, reads the intent extras and then
 * calls getParts, which starts a SyncHandlerGetKitDespiece. That handler reports back through
 * syncDone, which sorts the entries by tipo and calls loadData to inflate one row per entry. The
 * progress dialog from loading is held in progressDialogLoading until a handler reports. Each
 * handler field is kept until its call ends, so syncDone can tell the requests apart by reference.
 * A receiver registered in onResume and removed in onPause shows messages for the current workfile
 * and then moves the user to ExScheduler.
 */
package ifs.ra.activities

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.DespieceKit
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetDespieceKitStock
import ifs.ra.sync.SyncHandlerGetKitDespiece

/**
 * Acts as its own SyncHandlerDelegate, so both request handlers report back to syncDone and
 * catchHandlerMessage in this class.
 */
class KitParts : BaseActivity(), SyncHandlerDelegate {
    private var tvDialogTitle: TextView? = null
    private var tvKit: TextView? = null
    private var cl_sparepart: ConstraintLayout? = null
    private var cl_labour: ConstraintLayout? = null
    private var btnaceptar: ImageView? = null
    private var ctx: Activity? = null
    private var id: kotlin.Long = 0
    private var wf_kit_id: Long = 0
    private var workfile_id: kotlin.Long = 0
    private var checklist: Int = 0
    private var importer: kotlin.Long = 0
    private var source: Int = 0
    /**
     * despieces keeps every entry from the last parts response; labours and spareparts hold the
     * same entries split by tipo, with 0 as labour and any other value as spare part.
     */
    private var despieces: MutableList<DespieceKit> = ArrayList()
    private var labours: MutableList<DespieceKit> = ArrayList()
    private var spareparts: MutableList<DespieceKit> = ArrayList()
    private var iv_sparepart: ImageView? = null
    private var iv_labour: ImageView? = null
    private var tv_sparepart: TextView? = null
    private var tv_labour: TextView? = null
    private var mMessageReceiver: BroadcastReceiver? = null
    private var ll_sparepart: LinearLayout? = null
    private var ll_labour: LinearLayout? = null
    private var finalizada: Boolean = false
    /**
     * Null when no dialog is tracked; loading passes the current value to
     * Utils.showNewProgressDialog and stores the dialog it returns.
     */
    private var progressDialogLoading: Dialog? = null
    /**
     * getBundle overwrites this with the extra, which may be null; getParts only sends it when it
     * is non-null.
     */
    private var id_reception: String? = ""
    private var handlerGetKitDespiece: SyncHandlerGetKitDespiece? = null
    private var handlerGetDespieceKitStock: SyncHandlerGetDespieceKitStock? = null
    private var lllistadespiecekit: LinearLayout? = null
    /**
     * Views tagged horizontal_line under cl_base, collected in getViews and recoloured in
     * setBrandColor.
     */
    private var hlviews: ArrayList<View>? = null
    private var density: Float = 1.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touches outside the dialog window must not close the activity.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Requested before setContentView, since Android only accepts window features before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.kit_parts)

        val dm = resources.displayMetrics
        // Window is 90% of the screen less a margin: on 1080x1920, width 972 minus 97 gives 875,
        // and height 1728 minus 86 gives 1642.
        val width = (dm.widthPixels * 0.9).toInt()
        val height = (dm.heightPixels * 0.9).toInt()
        val wmargin = width * 10 / 100
        val hmargin = height * 5 / 100
        val window = this.window
        window!!.setLayout(width - wmargin, height - hmargin)
        window.setGravity(Gravity.CENTER)

        // Initialised before later reads of Globals, such as the stock flag in loadData.
        Globals.init(this)
        this.ctx = this
        density = Utils.getDisplayDensity(ctx)

        // Order matters: getBundle writes into tvDialogTitle and tvKit, so views must be found
        // first, and getParts uses the ids that getBundle reads.
        getViews()
        getBundle()
        getParts()
    }

    public override fun onResume() {
        super.onResume()
        // A new receiver is built on each resume and paired with the unregister call in onPause.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val res = intent.getStringExtra("message")
                val wfid = intent.getStringExtra("workfile_id")
                // Only messages for the workfile id in Globals are shown; the id is turned into
                // text so it can be compared with the string extra.
                if (!wfid.equals("" + Globals.getvExtensionWorkfileId(this@KitParts), ignoreCase = true))
                    return
                val ctx = this@KitParts
                // OK closes the message, opens ExScheduler and finishes this screen.
                val listener = DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    ctx.startActivity(Intent(ctx, ExScheduler::class.java))
                    ctx.finish()
                }
                Utils.showMessage(res, getString(android.R.string.ok), ctx, listener)
            }
        }

        // Not exported, so only broadcasts from this app with action unique_name reach the
        // receiver.
        registerReceiver(mMessageReceiver, IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED)
        // Colours are applied again on every resume; getViews must already have filled hlviews and
        // the image views.
        setBrandColor()
    }

    protected override fun onPause() {
        super.onPause()
        // Removes the receiver created by the latest onResume; every pause is matched by one
        // register call.
        unregisterReceiver(mMessageReceiver)
    }

    private fun loading(mensaje: String) {
        val listener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        // The returned dialog replaces progressDialogLoading; syncDone dismisses it and resets the
        // field to null.
        progressDialogLoading = Utils.showNewProgressDialog(this, progressDialogLoading, mensaje)
    }

    private fun getViews() {
        tvDialogTitle = findViewById(R.id.tvDialogTitle) as TextView
        val includeTitle = findViewById(R.id.includeTitle) as RelativeLayout
        includeTitle.setBackgroundColor(Theme.getBrandColor())
        val btnClose = findViewById(R.id.btnCloseDialog) as ImageView
        btnClose.setOnClickListener { finish() }
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnClose.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(
            this,
            btnClose,
            true,
            Theme.getTextColor(),
            Theme.getTextColor()
        )
        btnaceptar = findViewById(R.id.btn_ok) as ImageView
        btnaceptar!!.setFocusableInTouchMode(true)
        // OK returns RESULT_OK with accion set to datos to the calling activity.
        btnaceptar!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("accion", "datos")
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            btnaceptar!!.requestFocus()
            finish()
        }
        // Gaining focus fires performClick, so focusing the button has the same effect as pressing
        // it.
        btnaceptar!!.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> if (hasFocus) view.performClick() }
        // Collected once here; setBrandColor iterates this list, so it needs getViews to have run
        // first.
        hlviews = Utils.getViewsByTag(findViewById(R.id.cl_base) as ConstraintLayout, "horizontal_line")
        tvKit = findViewById(R.id.tvKit) as TextView
        cl_sparepart = findViewById(R.id.cl_sparepart) as ConstraintLayout
        cl_labour = findViewById(R.id.cl_labour) as ConstraintLayout
        iv_sparepart = findViewById(R.id.iv_sparepart) as ImageView
        iv_labour = findViewById(R.id.iv_labour) as ImageView
        tv_sparepart = findViewById(R.id.tv_sparepart) as TextView
        tv_labour = findViewById(R.id.tv_labour) as TextView
        ll_sparepart = findViewById(R.id.ll_sparepart) as LinearLayout
        ll_labour = findViewById(R.id.ll_labour) as LinearLayout
        // Both sections stay hidden until loadData finds entries for them.
        cl_sparepart!!.setVisibility(View.GONE)
        cl_labour!!.setVisibility(View.GONE)
    }

    private fun getBundle() {
        val extras = intent.extras
        id = extras!!.getLong("id")
        wf_kit_id = extras.getLong("wf_kit_id")
        checklist = extras.getInt("checklist")
        importer = extras.getLong("importer")
        workfile_id = extras.getLong("workfile_id")
        source = extras.getInt("source")

        // codigo and descripcion are joined with a space and then split on <br/>. For example,
        // "K1" and "Brakes<br/>Front" give codigo "K1 Brakes" and descripcion "Front"; any further
        // pieces are joined with newlines.
        val cd_per = String.format("%s %s", extras.getString("codigo"), extras.getString("descripcion"))
        val stringArray: List<String> = cd_per.split("<br/>".toRegex())
        val codigo = stringArray[0]
        var descripcion = ""
        for (i in 1 until stringArray.size) {
            if (i > 1)
                descripcion = descripcion + "\n"
            descripcion = descripcion + stringArray[i]
        }

        // Source 3 shows a fixed parts title; any other source shows the raw codigo extra.
        if (source == 3)
            tvDialogTitle!!.text = getString(R.string.title_parts)
        else
            tvDialogTitle!!.text = extras.getString("codigo")
        if (descripcion.isNotEmpty()) {
            val text = codigo + "\n" + descripcion
            val wordtoSpan = SpannableString(text)
            // The span starts at codigo.length, so the newline and description are drawn at 80%
            // size while the first line keeps full size.
            wordtoSpan.setSpan(
                RelativeSizeSpan(0.8f),
                codigo.length,
                wordtoSpan.length,
                0
            )
            tvKit!!.text = wordtoSpan
        } else {
            tvKit!!.text = codigo
        }

        val extras2 = intent.extras
        finalizada = extras2!!.getBoolean("finalizada")
        id_reception = extras.getString("id_reception")
    }

    /**
     * Back also returns RESULT_OK, but with an empty bundle, so the caller gets no accion. The
     * focus listener is removed first so that requestFocus does not fire the OK click and its
     * datos result.
     */
    override fun onBackPressed() {
        val bundle = Bundle()
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        btnaceptar!!.onFocusChangeListener = null
        btnaceptar!!.requestFocus()
        super.onBackPressed()
    }

    private fun setBrandColor() {
        // OK and both section icons take the secondary colour, as do the horizontal lines.
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this, iv_sparepart, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this, iv_labour, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        for (v in hlviews!!)
            v.setBackgroundColor(Theme.getSecondaryColor())
    }

    /**
     * Starts a stock lookup for one code; the answer arrives in syncDone, matched against
     * handlerGetDespieceKitStock.
     */
    private fun getStock(id: Int, codigo: String?) {
        val message = getString(R.string.title_obteniendo_stock)
        loading(message)
        handlerGetDespieceKitStock = SyncHandlerGetDespieceKitStock(this, this)
        handlerGetDespieceKitStock!!.setId(id)
        handlerGetDespieceKitStock!!.setWorkfileID(this.workfile_id)
        handlerGetDespieceKitStock!!.setCodigo(codigo)
        handlerGetDespieceKitStock!!.importer_id = importer
        handlerGetDespieceKitStock!!.start()
    }

    /**
     * Handlers are matched by reference, so a handler field must be assigned before start and is
     * cleared here once that handler reports.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler === handlerGetDespieceKitStock) {
                if (!Utils.checkActivityIsFinishing(this) && progressDialogLoading != null) {
                    progressDialogLoading!!.dismiss()
                    progressDialogLoading = null
                }

                var message: String?
                if (handlerGetDespieceKitStock!!.getStock() != null) {
                    if (handlerGetDespieceKitStock!!.getStock().length > 0) {
                        if (handlerGetDespieceKitStock!!.getStock().equals("null", ignoreCase = true)) {
                            message = getString(R.string.title_stock_ref_not_found)
                        } else {
                            message = handlerGetDespieceKitStock!!.getStock()
                        }
                    } else {
                        message = getString(R.string.title_error_kits_stock)
                    }
                } else {
                    message = getString(R.string.title_error_kits_stock)
                }

                Utils.showMessage(message, getString(R.string.title_ok), ctx)
            } else if (handler === handlerGetKitDespiece) {
                // The lists are rebuilt from scratch on every response, so a repeated response
                // does not add duplicate entries.
                despieces.clear()
                labours.clear()
                spareparts.clear()

                for (i in handlerGetKitDespiece!!.despieces.indices) {
                    despieces.add(handlerGetKitDespiece!!.despieces[i])
                    if (handlerGetKitDespiece!!.despieces[i].tipo == 0)
                        labours.add(handlerGetKitDespiece!!.despieces[i])                                  // labour
                    else                                                                       // sparepart
                        spareparts.add(handlerGetKitDespiece!!.despieces[i])
                }

                loadData()
            }
        } else {
            // Cancelled handlers show nothing, and a failed parts load shows no message here; only
            // a failed stock lookup does.
            if (!handler.getCancelled()) {
                if (handler === handlerGetDespieceKitStock)
                    Utils.showMessage(getString(R.string.title_error_kits_stock), getString(R.string.title_ok), ctx)
            }
        }
        // Runs on both success and failure, so a finished handler is never left in its field.
        if (handler === handlerGetDespieceKitStock) {
            handlerGetDespieceKitStock = null
        }
        if (handler === handlerGetKitDespiece) {
            handlerGetKitDespiece = null
        }
        // Covers the parts handler and failures; after a successful stock reply the field is
        // already null from the branch above.
        if (!Utils.checkActivityIsFinishing(this) && progressDialogLoading != null) {
            progressDialogLoading!!.dismiss()
            progressDialogLoading = null
        }
    }

    private fun getParts() {
        val message = getString(R.string.title_loading)
        loading(message)
        // The field is set before start so that syncDone can recognise this handler's reply.
        handlerGetKitDespiece = SyncHandlerGetKitDespiece(this, this)
        handlerGetKitDespiece!!.setId(id)
        handlerGetKitDespiece!!.wf_kit_id = wf_kit_id
        if (id_reception != null)
            // When present, the extra must hold a whole number, since toLong throws on any other
            // text.
            handlerGetKitDespiece!!.setIdReception(id_reception!!.toLong())
        handlerGetKitDespiece!!.setWorkfileID(workfile_id)
        handlerGetKitDespiece!!.setImportador(importer)
        handlerGetKitDespiece!!.setChecklist(checklist)
        handlerGetKitDespiece!!.source = source
        handlerGetKitDespiece!!.start()
    }

    private fun loadData() {
        if (ll_sparepart!!.childCount > 0)
            ll_sparepart!!.removeAllViews()
        else if (ll_labour!!.childCount > 0)
            ll_labour!!.removeAllViews()

        // A section is shown only when its list has entries; otherwise it stays hidden.
        if (spareparts.size <= 0) {
            cl_sparepart!!.visibility = View.GONE
        } else {
            if (spareparts.size > 0) {
                cl_sparepart!!.visibility = View.VISIBLE
                for (part in spareparts) {
                    val vi = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val v = vi.inflate(R.layout.kit_parts_list, null)
                    val dtl = v.findViewById(R.id.tv_kitpart_detail) as TextView
                    // Spare-part rows show the code, the trimmed description, and the units passed
                    // through Utils.doubleRound with 2, followed by the units label.
                    dtl.text = String.format("%s %s (%s %s)", part.codigo,
                        part.descripcion?.trim(), Utils.doubleRound(part.units, 2).toString(), getString(R.string.title_units))

                    // The stock indicator appears only when the Globals stock flag is 1 and the
                    // entry has tipo 1.
                    if (Globals.getvStock() == 1 && part.tipo == 1) {
                        val tvStock = v.findViewById(R.id.tv_stock) as TextView
                        val ivStock = v.findViewById(R.id.iv_stock) as ImageView
                        val stock = part.stock
                        tvStock.text = stock?.toString() ?: "-"
                        // A missing stock value shows "-" with a grey help icon. Stock at least
                        // equal to the units gives a green check, and less gives a red cross; for
                        // example, with units 2.0, a stock of 3 is green and a stock of 1 is red.
                        if (stock == null) {
                            ivStock.setImageResource(R.drawable.ayuda)
                            ivStock.setColorFilter(resources.getColor(R.color.stock_grey))
                        } else if (stock.toDouble() >= part.units) {
                            ivStock.setImageResource(R.drawable.circle_check_outline_2)
                            ivStock.setColorFilter(resources.getColor(R.color.stock_green))
                        } else {
                            ivStock.setImageResource(R.drawable.circle_close_outline_2)
                            ivStock.setColorFilter(resources.getColor(R.color.stock_red))
                        }
                    }

                    ll_sparepart!!.addView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
        }
        if (labours.size <= 0) {
            cl_labour!!.visibility = View.GONE
        } else {
            if (labours.size > 0) {
                cl_labour!!.visibility = View.VISIBLE
                for (part in labours) {
                    val vi = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val v = vi.inflate(R.layout.kit_parts_list, null)
                    val dtl = v.findViewById(R.id.tv_kitpart_detail) as TextView
                    // Labour rows show only the code and the description, with no trimming, units
                    // or stock.
                    dtl.text = String.format("%s %s", part.codigo, part.descripcion)
                    ll_labour!!.addView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
        }
    }

    /**
     * Clears the matching handler field, as syncDone does, then passes the handler's error text to
     * Utils.parseHandlerMessage.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetDespieceKitStock)
            handlerGetDespieceKitStock = null
        if (handler === handlerGetKitDespiece)
            handlerGetKitDespiece = null

        Utils.parseHandlerMessage(this, handler.getErrorMessage())
    }
}
