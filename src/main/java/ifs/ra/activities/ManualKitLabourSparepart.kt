/*
 * Shows, in a dialog-sized window, the spare parts and labour items of one kit. onCreate sizes the
 * window, binds views, reads the intent extras and then starts one of three sync handlers, picked
 * by the manual_kit, kit_gt and kit_dat flags in that order. The activity is each handler's
 * delegate: syncDone copies the handler's labours and spareparts into the shared lists, and
 * loadData inflates one row per item. While resumed, a broadcast receiver can show a message for
 * the current workfile and then hand over to ExScheduler. Each handler field is set when its
 * request starts, compared by identity in the callbacks and cleared when its result or error
 * arrives.
 */
package ifs.ra.activities

import android.app.Activity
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
import ifs.ra.sync.SyncHandlerGetKitDatLabourSparepart
import ifs.ra.sync.SyncHandlerGetKitGTLabourSparepart
import ifs.ra.sync.SyncHandlerGetManualKitLabourSparepart

/**
 * Acts as its own SyncHandlerDelegate, so every started handler reports back through syncDone or
 * catchHandlerMessage on this instance.
 */
class ManualKitLabourSparepart : BaseActivity(), SyncHandlerDelegate {

    private var btnaceptar: ImageView? = null
    private var btnlogo: ImageView? = null

    private var handlerGetDespieceKitStock: SyncHandlerGetDespieceKitStock? = null
    /**
     * Views tagged "horizontal_line" under cl_base, filled once in getViews and recoloured in
     * setBrandColor, which dereferences this with !! and so relies on getViews having run first.
     */
    private var hlviews: ArrayList<View>? = null
    private lateinit var tvKit: TextView
    private lateinit var tvDialogTitle: TextView
    private var lllistadespiecekit: LinearLayout? = null
    /**
     * Replaced by a new receiver on every onResume and unregistered in onPause, so each register
     * call has one matching unregister.
     */
    private lateinit var mMessageReceiver: BroadcastReceiver
    private lateinit var ctx: Activity

    /**
     * workfile_id, id, source and the three kit flags are all read from the extras in getBundle
     * before any request starts.
     */
    private var workfile_id: Long = 0
    private var id: Long = 0
    private var source = 0
    private var manual_kit: Boolean = false
    private var kitGt: Boolean = false
    private var kitDat: Boolean = false

    private lateinit var tv_labour: TextView
    private lateinit var tv_sparepart: TextView
    private lateinit var ll_labour: LinearLayout
    private lateinit var ll_sparepart: LinearLayout
    private lateinit var cl_labour: ConstraintLayout
    private lateinit var cl_sparepart: ConstraintLayout
    private lateinit var iv_sparepart: ImageView
    private lateinit var iv_labour: ImageView
    private lateinit var clDialogTitlebar: RelativeLayout

    /**
     * The three list handlers below are compared by reference in syncDone and catchHandlerMessage,
     * and each is set back to null once its callback arrives.
     */
    private var handlerGetManualKitLabourSparepart: SyncHandlerGetManualKitLabourSparepart? = null
    private var handlerGetKitGTLabourSparepart: SyncHandlerGetKitGTLabourSparepart? = null
    private var handlerGetKitDatLabourSparepart: SyncHandlerGetKitDatLabourSparepart? = null

    /**
     * Owned by the activity: cleared and refilled on every successful list result, then read by
     * loadData.
     */
    private val labours: MutableList<DespieceKit> = ArrayList()
    private val spareparts: MutableList<DespieceKit> = ArrayList()
    private var density = 1.0f
    private var aspectRatio = 0f
    internal var b600 = false
    /**
     * Kept as a string from the extras and converted to a Long only for the manual-kit request.
     */
    private var reception_id: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the dialog-styled activity open when the user taps outside its window.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.kit_parts)
        val window = this.window
        // Worked example on a 1080x1920 screen: width 972 and height 1728, then marginAncho 97 and
        // marginAlto 86 by integer division, so the window becomes 875x1642. That is about 81% of
        // the screen width and 85.5% of its height.
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        val height = (resources.displayMetrics.heightPixels * 0.9).toInt()
        val marginAncho = (width * 10) / 100
        val marginAlto = (height * 5) / 100

        window.setLayout(width - marginAncho, height - marginAlto)
        window.setGravity(Gravity.CENTER)


        Globals.init(this)
        ctx = this
        density = Utils.getDisplayDensity(ctx)

        // getViews must run first because getBundle writes into tvDialogTitle and tvKit. getBundle
        // must run before the fetch because the ids and flags come from it.
        getViews()
        getBundle()

        // Only the first true flag starts a request. If none is set, nothing is loaded and both
        // sections stay hidden, as getViews left them.
        if (manual_kit) {
            getDespiecesManualKit()
        } else if (kitGt) {
            getDespiecesKitGT()
        } else if (kitDat) {
            getDespiecesKitDat()
        }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is recreated here on each resume, so it always refers to the current
        // activity instance.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Get extra data included in the Intent
                val message = intent.getStringExtra("message")
                val workFileId = intent.getStringExtra("workfile_id")

                // Compares the extra with the global workfile id as text, ignoring case. A missing
                // extra is null, which never equals the non-null string, so no message is shown.
                if (workFileId.equals(""+Globals.getvExtensionWorkfileId(this@ManualKitLabourSparepart), ignoreCase = true)) {
                    Utils.showMessage(
                        message,
                        this@ManualKitLabourSparepart.getString(android.R.string.ok),
                        this@ManualKitLabourSparepart,
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.cancel()
                            // Pressing OK closes the dialog, opens ExScheduler and finishes this
                            // activity.
                            val intent: Intent = Intent(this@ManualKitLabourSparepart, ExScheduler::class.java)
                            startActivity(intent)
                            this@ManualKitLabourSparepart.finish()
                        })
                }
            }
        }
        // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver. Only intents with
        // the action "unique_name" reach it.
        registerReceiver(mMessageReceiver,
            IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED)
        // Theme colours are applied again on every resume, after the views were bound in onCreate.
        setBrandColor()
    }

    override fun onPause() {
        super.onPause()
        // Matches the registration in onResume. Unregistering a receiver that was never registered
        // would throw.
        unregisterReceiver(mMessageReceiver)
    }

    /**
     * Shows a progress dialog through Utils and stores it in progressDialog. syncDone dismisses it
     * when a request ends.
     */
    private fun loading(message: String) {
        val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        progressDialog = Utils.showNewProgressDialog(this@ManualKitLabourSparepart,
            progressDialog,
            message)
    }

    private fun getViews() {
        btnaceptar = findViewById(R.id.btnaceptar)
        lllistadespiecekit = findViewById(R.id.lllistadespiecekit)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        btnaceptar = findViewById(R.id.btn_ok)
        btnaceptar!!.setFocusableInTouchMode(true)
        tvKit = findViewById(R.id.tvKit)
        clDialogTitlebar = findViewById(R.id.includeTitle)
        // The OK button returns RESULT_OK with the extra accion set to "datos" and closes the
        // activity.
        btnaceptar!!.setOnClickListener(View.OnClickListener {
            val b = Bundle()
            b.putString("accion", "datos")
            val intent = Intent()
            intent.putExtras(b)
            setResult(Activity.RESULT_OK, intent)
            btnaceptar!!.requestFocus()
            finish()
        })

        // The button is focusable in touch mode, so a tap first gives it focus. Performing the
        // click when focus arrives lets one tap act as the OK press.
        btnaceptar!!.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus -> if (hasFocus) v.performClick() }

        // Collected once here. Later recolouring only touches these views.
        hlviews = Utils.getViewsByTag(findViewById<View>(R.id.cl_base) as ConstraintLayout, "horizontal_line")
        btnlogo = findViewById(R.id.btnlogo)
        val btnClose = findViewById<ImageView>(R.id.btnCloseDialog)
        btnClose.setOnClickListener(View.OnClickListener { finish() })

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        btnClose.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this,
            btnClose,
            true,
            Theme.getTextColor(),
            Theme.getTextColor())

        cl_sparepart = findViewById(R.id.cl_sparepart)
        cl_labour = findViewById(R.id.cl_labour)
        iv_sparepart = findViewById(R.id.iv_sparepart)
        iv_labour = findViewById(R.id.iv_labour)
        tv_sparepart = findViewById(R.id.tv_sparepart)
        tv_labour = findViewById(R.id.tv_labour)
        ll_sparepart = findViewById(R.id.ll_sparepart)
        ll_labour = findViewById(R.id.ll_labour)

        // Both sections start hidden. loadData shows a section only when its list has items.
        cl_sparepart.setVisibility(View.GONE)
        cl_labour.setVisibility(View.GONE)

    }

    private fun getBundle() {
        val extras = intent.extras
        // The activity needs extras: without them the !! throws. Absent numeric or boolean keys
        // read as 0 or false.
        id = extras!!.getLong("id")
        workfile_id = extras.getLong("workfile_id")
        source = extras.getInt("source")
        manual_kit = extras.getBoolean("manual_kit")
        kitGt = extras.getBoolean("kit_gt")
        kitDat = extras.getBoolean("kit_dat")

        var vDescripcion: String? = extras.getString("description")
        // Formatting with %s turns a missing description into the four-character text null, so the
        // split below always has a string to work on.
        vDescripcion = String.format("%s", vDescripcion)

        // Example: "Kit A<br/>one<br/>two" splits into three pieces. vDescripcion becomes "Kit A"
        // and vDescripcionComplete becomes "one\ntwo", with line breaks only between the pieces
        // after the first. An empty description gives an empty array once the trailing empty piece
        // is dropped, which is why the size is checked.
        var text: Array<String?> =
            vDescripcion.split("<br/>".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        var vDescripcionComplete: String = ""
        if (text.size > 0) {
            vDescripcion = text[0]
            for (i in 1 until text.size) {
                if (i > 1) {
                    vDescripcionComplete += "\n"
                }
                vDescripcionComplete += (text[i])
            }
        }

        val finalCodigo: String? =
            if (source == 3) getString(R.string.title_parts) else extras.getString("codigo")
        tvDialogTitle.setText(finalCodigo)

        if (vDescripcionComplete.length > 0) {
            // For a one-line text, trimIndent removes the template's first and last blank lines
            // and leaves a line break in front of the text.
            val str = SpannableString("""
                    
                    $vDescripcionComplete
                    """.trimIndent())
            // Shrinks the whole extra text to 80% of the view's text size.
            str.setSpan(RelativeSizeSpan(0.8f), 0, str.length, 0)
            tvKit.setText(str)
        } else {
            tvKit.setText("")
        }
        tvDialogTitle.setText(getString(R.string.title_parts))

        // May be null. getDespiecesManualKit checks for that before converting it.
        reception_id = extras.getString("reception_id")
    }

    /**
     * Back also returns RESULT_OK, but with empty extras and no accion key, which tells it apart
     * from the OK button.
     */
    override fun onBackPressed() {
        val b = Bundle()
        val intent = Intent()
        intent.putExtras(b)
        setResult(Activity.RESULT_OK, intent)
        // The focus listener is removed first. Otherwise requestFocus could fire performClick and
        // run the OK button's handler, which sets accion to "datos".
        btnaceptar!!.onFocusChangeListener = null
        btnaceptar!!.requestFocus()
        super.onBackPressed()
    }

    private fun setBrandColor() {
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this,
            btnaceptar,
            true,
            Theme.getSecondaryColor(),
            Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this,
            btnlogo,
            true,
            Theme.getBrandColor(),
            Theme.getBrandColor())
        Theme.setImageViewEnabled(this,
            iv_sparepart,
            true,
            Theme.getSecondaryColor(),
            Theme.getSecondaryColor())
        Theme.setImageViewEnabled(this,
            iv_labour,
            true,
            Theme.getSecondaryColor(),
            Theme.getSecondaryColor())

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())

        // hlviews is non-null here because onCreate always calls getViews before the first
        // onResume.
        for (view in hlviews!!) {
            view.setBackgroundColor(Theme.getBrandColor())
        }
    }

    /**
     * Starts a stock lookup for one part code. The progress dialog is shown first, and the result
     * arrives in the first branch of syncDone.
     */
    private fun getStock(
        id: Int,
        sCodigo: String,
        importer_id: Long,
    ) {
        loading(getString(R.string.title_obteniendo_stock))
        handlerGetDespieceKitStock = SyncHandlerGetDespieceKitStock(this,
            this)
        handlerGetDespieceKitStock!!.setId(id)
        handlerGetDespieceKitStock!!.setWorkfileID(workfile_id)
        handlerGetDespieceKitStock!!.setCodigo(sCodigo)
        handlerGetDespieceKitStock!!.importer_id = importer_id
        handlerGetDespieceKitStock!!.start()
    }


    /**
     * Routes each callback by comparing the handler with the stored fields by reference. A
     * callback from a handler that was already cleared matches none of the branches.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler === handlerGetDespieceKitStock) {
                // The progress dialog is dismissed before a stock message is shown, so the message
                // is not hidden behind it. The check skips the dismiss while the activity is
                // finishing.
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
                // Three outcomes. A null or empty stock text shows the generic stock error. The
                // literal text "null", in any case, shows the not-found message. Any other text is
                // shown as it is.
                if (handlerGetDespieceKitStock!!.getStock() != null) {
                    if (handlerGetDespieceKitStock!!.getStock().length > 0) {
                        if (handlerGetDespieceKitStock!!.getStock().equals("null", ignoreCase = true)) {
                            Utils.showMessage(getString(R.string.title_stock_ref_not_found),
                                getString(R.string.title_ok),
                                ctx)
                        } else {
                            Utils.showMessage(handlerGetDespieceKitStock!!.getStock(),
                                getString(R.string.title_ok),
                                ctx)
                        }
                    } else {
                        Utils.showMessage(getString(R.string.title_error_kits_stock),
                            getString(R.string.title_ok),
                            ctx)
                    }
                } else {
                    Utils.showMessage(getString(R.string.title_error_kits_stock),
                        getString(R.string.title_ok),
                        ctx)
                }
            } else if (handler === handlerGetManualKitLabourSparepart) {
                // The lists are cleared first, so a repeated result replaces the rows instead of
                // adding to them. The same copy-then-loadData step follows for the GT and Dat
                // handlers.
                labours.clear()
                spareparts.clear()
                for (i in 0 until handlerGetManualKitLabourSparepart!!.labours
                    .size) {
                    labours.add(handlerGetManualKitLabourSparepart!!.labours[i])
                }
                for (i in 0 until handlerGetManualKitLabourSparepart!!.spareparts
                    .size) {
                    spareparts.add(handlerGetManualKitLabourSparepart!!.spareparts[i])
                }
                loadData()

            } else if (handler === handlerGetKitGTLabourSparepart) {
                labours.clear()
                spareparts.clear()
                for (i in 0 until handlerGetKitGTLabourSparepart!!.labours
                    .size) {
                    labours.add(handlerGetKitGTLabourSparepart!!.labours[i])
                }
                for (i in 0 until handlerGetKitGTLabourSparepart!!.spareparts
                    .size) {
                    spareparts.add(handlerGetKitGTLabourSparepart!!.spareparts[i])
                }
                loadData()

            } else if (handler === handlerGetKitDatLabourSparepart) {
                labours.clear()
                spareparts.clear()
                for (i in 0 until handlerGetKitDatLabourSparepart!!.labours
                    .size) {
                    labours.add(handlerGetKitDatLabourSparepart!!.labours[i])
                }
                for (i in 0 until handlerGetKitDatLabourSparepart!!.spareparts
                    .size) {
                    spareparts.add(handlerGetKitDatLabourSparepart!!.spareparts[i])
                }
                loadData()
            }
        } else {
            // On failure, only the stock lookup shows a message, and only if it was not cancelled.
            // A failed list request leaves the sections as they were.
            if (!handler.getCancelled() && handler === handlerGetDespieceKitStock) {
                Utils.showMessage(getString(R.string.title_error_kits_stock), getString(R.string.title_ok), ctx)
            }
        }
        // Each handler field is cleared after its outcome, success or failure, so it cannot match
        // a later callback.
        if (handler === handlerGetDespieceKitStock) {
            handlerGetDespieceKitStock = null
        }
        if (handler === handlerGetManualKitLabourSparepart) {
            handlerGetManualKitLabourSparepart = null
        }
        if (handler === handlerGetKitGTLabourSparepart) {
            handlerGetKitGTLabourSparepart = null
        }
        if (handler === handlerGetKitDatLabourSparepart) {
            handlerGetKitDatLabourSparepart = null
        }
        // This final dismissal covers the list requests and failures, which do not dismiss the
        // dialog inside their branches.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Only the manual-kit request also sends reception_id, workfile_id and source. The GT and Dat
     * requests send only the kit id.
     */
    private fun getDespiecesManualKit() {
        loading(getString(R.string.title_loading))
        handlerGetManualKitLabourSparepart =
            SyncHandlerGetManualKitLabourSparepart(this,
                this)
        handlerGetManualKitLabourSparepart!!.id = id
        // When present, reception_id must be a numeric string. Otherwise toLong throws a
        // NumberFormatException before the request starts.
        if (reception_id != null) {
            handlerGetManualKitLabourSparepart!!.reception_id = reception_id!!.toLong()
        }
        handlerGetManualKitLabourSparepart!!.workfile_id = workfile_id
        handlerGetManualKitLabourSparepart!!.source = source

        handlerGetManualKitLabourSparepart!!.start()
    }

    private fun getDespiecesKitGT() {
        loading(getString(R.string.title_loading))
        handlerGetKitGTLabourSparepart =
            SyncHandlerGetKitGTLabourSparepart(this,
                this)
        handlerGetKitGTLabourSparepart!!.id = id
        handlerGetKitGTLabourSparepart!!.start()
    }

    private fun getDespiecesKitDat() {
        loading(getString(R.string.title_loading))
        handlerGetKitDatLabourSparepart =
            SyncHandlerGetKitDatLabourSparepart(this,
                this)
        handlerGetKitDatLabourSparepart!!.id = id
        handlerGetKitDatLabourSparepart!!.start()
    }

    private fun loadData() {
        if (ll_sparepart.childCount > 0) {
            ll_sparepart.removeAllViews()
        } else if (ll_labour.childCount > 0) {
            ll_labour.removeAllViews()
        }
        // Each section is shown only when its list has at least one item. An empty result hides
        // it.
        if (spareparts.size <= 0) {
            cl_sparepart.setVisibility(View.GONE)
        } else if (spareparts.size > 0) {
            cl_sparepart.setVisibility(View.VISIBLE)
            for (kitpart in spareparts) {
                // Rows are inflated with a null parent, so the LayoutParams given to addView below
                // (full width, content height) decide their size.
                val inflater: LayoutInflater =
                    applicationContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val customView: View = inflater.inflate(R.layout.kit_parts_list, null)

                val tvKitpartDetail: TextView = customView.findViewById(R.id.tv_kitpart_detail)
                // A part row reads as: units rounded by Utils.doubleRound to two places, " - ",
                // the code, a space, then the description.
                tvKitpartDetail.setText("" + Utils.doubleRound(kitpart.units,
                    2) + " - " + kitpart.getCodigo() + " " + kitpart.getDescripcion())
                // Stock is shown only when the global stock setting is 1 and the part's tipo is 1.
                // Otherwise tv_stock and iv_stock keep what the row layout defines.
                if (Globals.getvStock() == 1) {
                    if (kitpart.getTipo() == 1) {
                        val tvStock: TextView = customView.findViewById(R.id.tv_stock)
                        val ivStock: ImageView = customView.findViewById(R.id.iv_stock)
                        tvStock.setText(if (kitpart.getStock() != null) kitpart.getStock()
                            .toString() else "-")
                        // The status icon is set only for manual kits. For example, with units
                        // 3.0, a stock of 2 gives the red close icon, a stock of 5 gives the green
                        // check, and no stock gives the grey help icon.
                        if (manual_kit) {
                            if (kitpart.getStock() == null) {
                                ivStock.setImageResource(R.drawable.ayuda)
                                ivStock.setColorFilter(getResources().getColor(R.color.stock_grey))
                            } else if (kitpart.getStock()!! >= kitpart.units) {
                                ivStock.setImageResource(R.drawable.circle_check_outline_2)
                                ivStock.setColorFilter(getResources().getColor(R.color.stock_green))
                            } else {
                                ivStock.setImageResource(R.drawable.circle_close_outline_2)
                                ivStock.setColorFilter(getResources().getColor(R.color.stock_red))
                            }
                        }
                    }
                }

                ll_sparepart.addView(customView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))

            }
        }
        if (labours.size <= 0) {
            cl_labour.setVisibility(View.GONE)
        } else if (labours.size > 0) {
            cl_labour.setVisibility(View.VISIBLE)
            for (labour in labours) {
                val inflater: LayoutInflater =
                    applicationContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val customView: View = inflater.inflate(R.layout.kit_parts_list, null)

                val tvKitpartDetail: TextView = customView.findViewById(R.id.tv_kitpart_detail)
                // Labour rows show only the code and description, with no units or stock.
                tvKitpartDetail.setText("" + labour.getCodigo() + " " + labour.getDescripcion())

                ll_labour.addView(customView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))

            }
        }
    }

    /**
     * The error path: the matching handler field is cleared, then the handler's error message is
     * passed to Utils.parseHandlerMessage. The progress dialog is not dismissed here.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetDespieceKitStock) {
            handlerGetDespieceKitStock = null
        }
        if (handler === handlerGetManualKitLabourSparepart) {
            handlerGetManualKitLabourSparepart = null
        }
        if (handler === handlerGetKitGTLabourSparepart) {
            handlerGetKitGTLabourSparepart = null
        }
        if (handler === handlerGetKitDatLabourSparepart) {
            handlerGetKitDatLabourSparepart = null
        }
        val msg = handler.getErrorMessage()
        Utils.parseHandlerMessage(this@ManualKitLabourSparepart, msg)
    }

}
