/*
 * Collects a handwritten signature, an odometer reading, optional comments and print settings in a
 * dialog-styled activity, then hands them back to the caller as a result bundle. onCreate reads a
 * PrintConfig and ref_id from the launching intent, places the inner drawing view inside the
 * linear layout, and wires the buttons and printer spinners so they write selections straight back
 * into that PrintConfig. A touch on the drawing view enables accept and clear. Accepting renders
 * the container into a shared bitmap, PNG-compresses it, Base64-encodes it and finishes with
 * RESULT_OK. Comments come back from a separate activity through onActivityResult and are kept
 * across recreation through the saved-instance bundle.
 */
package ifs.ra.activities

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.PrinterAdapter
import ifs.ra.obj.PrintConfig
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate

import java.io.ByteArrayOutputStream
import java.io.Serializable

import kotlin.math.max
import kotlin.math.min

/**
 * Also acts as a SyncHandlerDelegate: syncDone closes the inherited progressDialog, and
 * catchHandlerMessage passes handler errors to Utils.
 */
class GeocarSignature : BaseAppCompatActivity(), SyncHandlerDelegate {
    /**
     * The drawing surface is created in code rather than inflated, and it is added to mContent so
     * that it fills the container.
     */
    private var mfirma_view: firma_view? = null
    /**
     * Created lazily by firma_view.save at the container's size and reused on later accepts;
     * doAccept reads it right after save has drawn into it.
     */
    private var mBitmap: Bitmap? = null
    private var mContent: LinearLayout? = null
    /**
     * Points at mContent, so the captured image is the whole container: its white background plus
     * the strokes drawn by the transparent signature view on top.
     */
    private var mView: View? = null
    private var btncorrecto: ImageView? = null
    private var btnlimpiar: ImageView? = null
    private var btnCloseDialog: ImageView? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var tvDialogTitle: TextView? = null
    private var etKms: TextInputEditText? = null
    private var tiKms: TextInputLayout? = null
    private var btnComments: ImageButton? = null
    private var btnCamera: ImageButton? = null
    /**
     * Bundle.getLong returns 0 when "ref_id" is missing; the value is forwarded unchanged to the
     * media gallery.
     */
    private var refId: Long? = null
    /**
     * Empty until the comments activity returns text; its length decides whether the comments
     * button is shown as enabled.
     */
    private var strComments = ""
    /**
     * Declared nullable but always assigned a non-null value; ckPrint toggles it and doAccept
     * copies it into printConfig.print.
     */
    private var bPrint: Boolean? = false
    /**
     * When true, doAccept leaves the "signature" extra out of the result.
     */
    private var bNoSignature = false
    private var bSaveClientData = false

    private var ckPrint: ImageView? = null
    private var btnPrintOptions: Button? = null
    private var printConfig: PrintConfig? = null
    private var llPrintConfig: LinearLayout? = null
    private var spClientPrinter: Spinner? = null
    private var spAdvisorPrinter: Spinner? = null

    private var rlSignature: RelativeLayout? = null

    //region EVENTOS

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so that a tap outside the dialog-styled window cannot
        // finish the activity without a result; onBackPressed blocks the back key as well.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)

        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.geocar_signature)

        // The launching intent must carry extras, or the !! throws.
        val extras = this.intent.extras!!
        // "print_config" is optional; a null config leads to the print controls being hidden
        // further down.
        printConfig = extras.getParcelable<Parcelable>("print_config") as PrintConfig?
        refId = extras.getLong("ref_id")

        // Only print == 1 turns printing on; any other value leaves it off.
        printConfig?.let { bPrint = it.print == 1 }

        mContent = this.findViewById(R.id.linearLayout) as LinearLayout
        mContent!!.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        mfirma_view = firma_view(this, null)
        mfirma_view!!.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.transparent
            )
        )
        mContent!!.addView(mfirma_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        btnlimpiar = findViewById(R.id.btnlimpiar)
        btncorrecto = findViewById(R.id.btncorrecto)
        // Accept stays disabled until the first touch on the drawing view enables it.
        btncorrecto!!.isEnabled = false
        Theme.setImageViewEnabled(this, btncorrecto, false)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)

        ckPrint = findViewById(R.id.ckPrint)
        ckPrint!!.setImageResource(R.drawable.print)

        clDialogTitlebar = findViewById(R.id.hlHeader)
        mView = mContent

        Theme.setImageViewEnabled(this, btnlimpiar, false)

        tvDialogTitle = findViewById<TextView>(R.id.tvDialogTitle)
        tvDialogTitle!!.setText(R.string.title_finish)

        // Clearing empties the path and disables both accept and clear again, so an empty pad
        // cannot be accepted until it is touched again.
        btnlimpiar!!.setOnClickListener {
            mfirma_view!!.clear()
            btncorrecto!!.isEnabled = false
            Theme.setImageViewEnabled(this, btncorrecto, false)
            Theme.setImageViewEnabled(this, btnlimpiar, false)
        }

        btncorrecto!!.setOnClickListener { doAccept() }

        // Cancelling returns RESULT_CANCELED with status "cancel" and no signature data.
        btnCloseDialog!!.setOnClickListener {
            val b = Bundle()
            b.putString("status", "cancel")
            val i = Intent()
            i.putExtras(b)
            this.setResult(RESULT_CANCELED, i)
            finish()
        }

        // The toggled flag drives the icon and the visibility of the options button through
        // checkPrintControl.
        ckPrint!!.setOnClickListener {
            bPrint = !bPrint!!
            checkPrintControl(bPrint = bPrint!!)
        }

        btnPrintOptions = findViewById(R.id.btnPrintOptions)
        llPrintConfig = findViewById(R.id.llPrintConfig)
        llPrintConfig!!.visibility = View.GONE

        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // arrow; it may be null, hence the safe call.
        val drawables = btnPrintOptions!!.compoundDrawables
        val rightDrawable = drawables[2]

        rightDrawable?.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.white
            ), PorterDuff.Mode.SRC_IN
        )

        // Toggles the printer panel, then swaps the arrow to match the new state.
        btnPrintOptions!!.setOnClickListener {
            llPrintConfig!!.visibility =
                if (llPrintConfig!!.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            checkPrintOptionsButton()
        }

        // With no config or an empty printer list, printing is forced off and the checkbox is
        // hidden; INVISIBLE still keeps its layout space.
        if (printConfig == null || printConfig!!.printers == null || printConfig!!.printers.size <= 0) {
            bPrint = false
            ckPrint!!.visibility = View.INVISIBLE
            checkPrintControl(false)
        } else {
            ckPrint!!.visibility = View.VISIBLE
        }

        // The spinners are set up only when at least one printer exists, so the printers[pos]
        // lookups below always have data.
        if (printConfig != null && printConfig!!.printers != null && printConfig!!.printers.size > 0) {
            checkPrintControl(printConfig!!.print == 1)

            spClientPrinter = findViewById(R.id.spClientPrinter)

            // The client and advisor spinners each get their own adapter filled with the same
            // printer list.
            val dataAdapter = PrinterAdapter(this)

            dataAdapter.setNotifyOnChange(true)
            dataAdapter.clear()
            for (x in 0 until printConfig!!.printers.size) {
                dataAdapter.add(printConfig!!.printers[x])
            }

            dataAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            spClientPrinter!!.adapter = dataAdapter
            // A selection writes the printer id straight into the shared printConfig, which
            // doAccept returns as "print_config".
            spClientPrinter!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, v: View, pos: Int, id: Long) {
                    // Called when an item from the list is selected
                    if (printConfig!!.printers.size > 0) {
                        printConfig!!.client_printer_id = printConfig!!.printers[pos].id
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

            // Preselects the saved client printer; an id that is not in the list falls back to
            // position 0.
            spClientPrinter!!.setSelection(this.getPrinterPosition(printConfig!!.client_printer_id))

            spAdvisorPrinter = findViewById(R.id.spAdvisorPrinter)

            val dataAdapter2 = PrinterAdapter(this)

            dataAdapter2.setNotifyOnChange(true)
            dataAdapter2.clear()
            for (x in 0 until printConfig!!.printers.size) {
                dataAdapter2.add(printConfig!!.printers[x])
            }

            dataAdapter2.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
            spAdvisorPrinter!!.adapter = dataAdapter2
            spAdvisorPrinter!!.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, v: View, pos: Int, id: Long) {
                        // Called when an item from the list is selected
                        if (printConfig!!.printers.size > 0) {
                            printConfig!!.advisor_printer_id = printConfig!!.printers[pos].id
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }

            spAdvisorPrinter!!.setSelection(this.getPrinterPosition(printConfig!!.advisor_printer_id))

            // print_client is stored as 1/0 and flipped on each tap; the checkbox image follows
            // it.
            val chkPrintClient = this.findViewById<View>(R.id.chkPrintClient) as ImageView
            checkControl(chkPrintClient, printConfig!!.print_client == 1)
            chkPrintClient.setOnClickListener {
                printConfig!!.print_client = if (printConfig!!.print_client == 1) 0 else 1
                checkControl(chkPrintClient, printConfig!!.print_client == 1)
            }

            // print_advisor uses the same 1/0 toggle as print_client.
            val chkPrintAdvisor = this.findViewById<View>(R.id.chkPrintAdvisor) as ImageView
            checkControl(chkPrintAdvisor, printConfig!!.print_advisor == 1)
            chkPrintAdvisor.setOnClickListener {
                printConfig!!.print_advisor = if (printConfig!!.print_advisor == 1) 0 else 1
                checkControl(chkPrintAdvisor, printConfig!!.print_advisor == 1)
            }
        } else {
            checkPrintControl(false)
        }

        rlSignature = this.findViewById(R.id.rlSignature)

        tiKms = this.findViewById(R.id.tiKms)
        var strKms = resources.getString(R.string.Kms)
        // A units setting above 0 switches the hint from kilometres to miles; the field text
        // itself is returned unconverted.
        val BoolKms = Globals.getvUnitsSystem(this)
        if (BoolKms > 0) strKms = resources.getString(R.string.miles)
        tiKms!!.hint = strKms

        etKms = this.findViewById(R.id.etKms)

        // Escucha el evento de cambio de texto del KMS
        etKms!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // When the field becomes empty, focus is dropped from it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // En Change de Kilometros
                if (etKms!!.text.toString() == "") {
                    // Kilometros vacios
                    etKms!!.clearFocus() // Quita el foco
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        btnComments = this.findViewById(R.id.btnComments)
        btnComments!!.setOnClickListener { showComments() }

        btnCamera = this.findViewById(R.id.btnCamera)
        // Opens the media gallery for this refId.
        btnCamera!!.setOnClickListener { showMedia(refId) }

        // Must run after every view lookup above, since it dereferences them with !!.
        setBrandColor()
    }

    /**
     * Applies the theme's brand, text and secondary colours to the title bar, close button, print
     * options border and kms box. It runs again after a restore because the comments button's look
     * depends on strComments.
     */
    private fun setBrandColor() {
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(
            this,
            btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor()
        )

        // The cast requires the button's background to be a GradientDrawable, such as a shape
        // drawable; any other background throws ClassCastException.
        val d = btnPrintOptions!!.background as GradientDrawable
        d.setStroke(4, Theme.getSecondaryColor())

        if (strComments.length > 0) {
            Theme.setImageButtonEnabled(this, btnComments, true)
        } else {
            Theme.setImageButtonEnabled(this, btnComments, false)
        }

        Theme.setImageButtonEnabled(this, btnCamera, true)

        tiKms!!.setBoxStrokeColor(Theme.getSecondaryColor())
        tiKms!!.defaultHintTextColor = ColorStateList.valueOf(Theme.getDisabledColor())
    }

    /**
     * super is not called, so the back key does nothing and the result must come from accept or
     * close.
     */
    override fun onBackPressed() {
        // No permitir salir sin aceptar
    }
    //endregion EVENTOS

    //region PROCEDIMIENTOS
    private fun doAccept() {
        // save must run before mBitmap is read below, since it creates the bitmap on first use and
        // renders mView into it.
        mView!!.isDrawingCacheEnabled = true
        mfirma_view!!.save(mView!!)
        val b = Bundle()
        b.putBoolean("print", bPrint!!)
        b.putBoolean("save_client_data", bSaveClientData)

        // print mirrors the checkbox as 1/0, and print_warehouse is always reset to 0 before the
        // config is returned.
        if (printConfig != null) {
            printConfig!!.print = if (bPrint!!) 1 else 0
            printConfig!!.print_warehouse = 0
        }

        b.putParcelable("print_config", printConfig)

        if (!bNoSignature) {
            // The bitmap goes through Utils.getBytes and Utils.getImage before compression; PNG is
            // lossless, so Bitmap.compress ignores the quality value of 70.
            val scaledIm = Utils.getImage(Utils.getBytes(mBitmap!!))

            val byteArrayOutputStream = ByteArrayOutputStream()
            scaledIm.compress(
                Bitmap.CompressFormat.PNG,
                70,
                byteArrayOutputStream
            )
            val imgBytes = byteArrayOutputStream.toByteArray()
            // Base64.DEFAULT inserts line breaks into the output, so the receiver has to decode
            // with a line-break-tolerant decoder.
            val imageString =
                Base64.encodeToString(imgBytes, Base64.DEFAULT)

            b.putString("signature", imageString)
        }

        // Raw field text, possibly empty; no numeric parsing or range check happens here.
        b.putString("geocar_kms", etKms!!.text!!.toString())
        b.putString("comments", strComments)

        val i = Intent()
        i.putExtras(b)
        this.setResult(RESULT_OK, i)
        finish()
    }

    /**
     * The parameter shadows the field. Turning printing off also collapses the printer panel, and
     * the options button is visible only while printing is on.
     */
    private fun checkPrintControl(bPrint: Boolean) {
        if (bPrint) {
            ckPrint!!.setImageResource(R.drawable.print_ok)
        } else {
            ckPrint!!.setImageResource(R.drawable.print)
            llPrintConfig!!.visibility = View.GONE
        }

        btnPrintOptions!!.visibility = if (bPrint) View.VISIBLE else View.GONE
        checkPrintOptionsButton()
    }

    /**
     * Both branches leave the view enabled; only the checkbox image differs.
     */
    private fun checkControl(check: ImageView, checked: Boolean) {
        if (checked) {
            check.setImageResource(R.drawable.checkbox_checked)
            Theme.setImageViewEnabled(this, check, true)
        } else {
            check.setImageResource(R.drawable.checkbox)
            Theme.setImageViewEnabled(this, check, true)
        }
    }

    /**
     * Linear search by printer id that returns 0 when no id matches. Example: ids [7, 9, 12] with
     * printer_id 9 gives 1, and with 5 gives 0.
     */
    private fun getPrinterPosition(printer_id: Long): Int {
        var position = 0
        val n = printConfig!!.printers.size
        for (x in 0 until n) {
            if (printer_id == printConfig!!.printers[x].id) {
                position = x
                break
            }
        }

        return position
    }

    private fun checkPrintOptionsButton() {
        // A collapsed panel shows a down arrow and an expanded one shows an up arrow, each tinted
        // white and put on the right side of the button.
        if (llPrintConfig!!.visibility == View.GONE) {
            val drawable = ContextCompat.getDrawable(this, R.drawable.arrow_down)

            drawable!!.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.white
                ), PorterDuff.Mode.SRC_IN
            )

            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        } else {
            val drawable = ContextCompat.getDrawable(this, R.drawable.arrow_up)

            drawable!!.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.white
                ), PorterDuff.Mode.SRC_IN
            )

            btnPrintOptions!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
    }

    private fun checkNoSignatureControl(bNoSignature: Boolean) {
        // Hides or shows the whole signature area.
        if (bNoSignature) {
            rlSignature!!.visibility = View.GONE
        } else {
            rlSignature!!.visibility = View.VISIBLE
        }
    }
    //endregion PROCEDIMIENTOS

    //region CALLBACKS
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        // A failure that was not user-cancelled is passed to Utils.checkAccess before the dialog
        // is handled.
        if (!success && !handler.cancelled) {
            Utils.checkAccess(this, handler)
        }

        // The progress dialog is dismissed only while the activity is not finishing.
        if (!Utils.checkActivityIsFinishing(this)) {
            if (progressDialog != null) {
                progressDialog.dismiss()
                progressDialog = null
            }
        }
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }
    //endregion CALLBACKS

    //region FUNCIONES
    inner class firma_view(context: Context, attrs: AttributeSet?) : View(context, attrs) {
        /**
         * The stroke width is in pixels; half of it pads the redraw rectangle so the edges of the
         * line are repainted too.
         */
        private val STROKE_WIDTH = 5f
        private val HALF_STROKE_WIDTH = STROKE_WIDTH / 2
        private val paint = Paint()
        private val path = Path()
        private var lastTouchX = 0f
        private var lastTouchY = 0f
        /**
         * Bounding box of the segment added by the current touch event, used to limit
         * invalidation.
         */
        private val dirtyRect = RectF()
        private var hasSigned = false

        /**
         * Captura de firma en bitmap
         */
        fun save(v: View) {
            // The bitmap is sized from mContent on the first save only and uses ARGB_4444, at 4
            // bits per channel.
            if (mBitmap == null) {
                mBitmap =
                    Bitmap.createBitmap(mContent!!.width, mContent!!.height, Bitmap.Config.ARGB_4444)
            }
            // The canvas wraps mBitmap, so drawing v paints directly into the shared bitmap.
            val canvas = Canvas(mBitmap!!)
            try {
                v.draw(canvas) // Asigna la imagen al Bitmap
            } catch (e: Exception) {
            }
        }

        /**
         * Limpiar dibujo
         */
        fun clear() {
            // Resetting the path drops all strokes; invalidate then repaints the view empty.
            hasSigned = false
            path.reset()
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // Dibuja el area del trazo
            canvas.drawPath(path, paint)
        }

        /**
         * Every touch event, even one that is later rejected, marks the pad as signed and enables
         * accept and clear.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val eventX = event.x
            val eventY = event.y
            hasSigned = true
            btncorrecto!!.isEnabled = true
            Theme.setImageViewEnabled(this@GeocarSignature, btncorrecto, true)
            Theme.setImageViewEnabled(this@GeocarSignature, btnlimpiar, true)
            when (event.action) {
                // ACTION_DOWN starts a new subpath with moveTo, so separate strokes are not joined
                // by a line.
                MotionEvent.ACTION_DOWN -> {
                    path.moveTo(eventX, eventY)
                    lastTouchX = eventX
                    lastTouchY = eventY
                    return true
                }
                // The rectangle starts as the span from the last point to the current one, then
                // grows over the batched historical points, which are also added to the path.
                // Example: last (10,10), current (30,20), one historical (35,5) give left 10,
                // right 35, top 5, bottom 20.
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                    resetDirtyRect(eventX, eventY)
                    val historySize = event.historySize
                    for (i in 0 until historySize) {
                        val historicalX = event.getHistoricalX(i)
                        val historicalY = event.getHistoricalY(i)
                        expandDirtyRect(historicalX, historicalY)
                        path.lineTo(historicalX, historicalY)
                    }
                    path.lineTo(eventX, eventY)
                }
                else -> {
                    // Other actions, such as ACTION_CANCEL, add nothing and skip the redraw.
                    return false
                }
            }
            // Continuing the example, padding by 2.5 and truncating with toInt invalidates 7,2 to
            // 37,22.
            invalidate(
                (dirtyRect.left - HALF_STROKE_WIDTH).toInt(),
                (dirtyRect.top - HALF_STROKE_WIDTH).toInt(),
                (dirtyRect.right + HALF_STROKE_WIDTH).toInt(),
                (dirtyRect.bottom + HALF_STROKE_WIDTH).toInt()
            )
            lastTouchX = eventX
            lastTouchY = eventY
            return true
        }

        /**
         * Hace una expansion en el area del Dibujo en la (INICIO...FIN) de acuerdo al evento táctil
         *
         * @param historicalX Coordenada en X
         * @param historicalY Coordenada en Y
         */
        private fun expandDirtyRect(historicalX: Float, historicalY: Float) {
            // else-if is enough here because resetDirtyRect leaves left <= right and top <=
            // bottom, so a point cannot fall outside on both sides of an axis.
            if (historicalX < dirtyRect.left) {
                dirtyRect.left = historicalX
            } else if (historicalX > dirtyRect.right) {
                dirtyRect.right = historicalX
            }
            if (historicalY < dirtyRect.top) {
                dirtyRect.top = historicalY
            } else if (historicalY > dirtyRect.bottom) {
                dirtyRect.bottom = historicalY
            }
        }

        /**
         * Resetea el area del dibujo de acuerdo al evento táctil
         *
         * @param eventX Coordenada en X
         * @param eventY Coordenada en Y
         */
        private fun resetDirtyRect(eventX: Float, eventY: Float) {
            // min/max normalise the rectangle whichever way the finger moved.
            dirtyRect.left = min(lastTouchX, eventX)
            dirtyRect.right = max(lastTouchX, eventX)
            dirtyRect.top = min(lastTouchY, eventY)
            dirtyRect.bottom = max(lastTouchY, eventY)
        }

        override fun performClick(): Boolean {
            super.performClick()
            return true
        }

        init {
            // Black anti-aliased stroke with round joins, so corners in the signature stay smooth.
            paint.isAntiAlias = true
            paint.color = Color.BLACK
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeWidth = STROKE_WIDTH
        }
    }

    private fun showComments() {
        val intent =
            Intent(this@GeocarSignature, Informacion::class.java)
        // The current comments are passed in for editing; the edited text comes back under "COMEN"
        // to onActivityResult.
        intent.putExtra("COMEN", strComments)
        intent.putExtra("FINALIZADA", false)

        // CODE_COMMENTS is the request code handled in onActivityResult.
        this.startActivityForResult(intent, Globals.CODE_COMMENTS)
    }

    private fun showMedia(ref_id: Long?) {
        val intent =
            Intent(this@GeocarSignature, MediaGallery::class.java)
        // The cast selects the Serializable overload of putExtra, since Long? has no nullable
        // primitive overload.
        intent.putExtra("ref_id", ref_id as Serializable?)
        // The gallery is pointed at a "temporal" folder under the main directory and tagged with
        // the Geocar media source.
        intent.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal")
        intent.putExtra("FINALIZADA", false)
        intent.putExtra("source", Globals.MediaSource.Geocar.Value)

        this.startActivityForResult(intent, 55)
    }
    //endregion FUNCIONES

    //region OVERRIDES
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Globals.CODE_COMMENTS -> {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        val b = data.extras
                        // A RESULT_OK reply must carry extras with a non-null "COMEN" string, or
                        // the !! throws.
                        strComments = b!!.getString("COMEN")!!

                        if (strComments.length > 0) {
                            Theme.setImageButtonEnabled(this, btnComments, true)
                        } else {
                            Theme.setImageButtonEnabled(this, btnComments, false)
                        }
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only the comments are stored here; the framework restores the other widget state on its
        // own.
        outState.putString("comments", strComments)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // The !! relies on onSaveInstanceState having stored "comments", which it always does;
        // setBrandColor then refreshes the comments button's look.
        strComments = savedInstanceState.getString("comments")!!

        setBrandColor()
    }
    //endregion OVERRIDES
}
