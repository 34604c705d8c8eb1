/*
 * Lets the user edit tyre data (depth, pads, status and size fields) for the wheels of one axle,
 * then saves it through a sync handler and returns the edited list to the caller. onCreate reads
 * the wheel list and axle from the launching intent. loadData builds one row per matching wheel,
 * and each row's watchers write edits straight into the shared WFWheel objects. Axle-level
 * controls can push one set of values to every wheel of that axle through applyAll, which rebuilds
 * the rows. Accept starts SyncHandlerWFWheelUpdate, and a successful syncDone returns the list
 * with RESULT_OK; the close button returns RESULT_CANCELED without it.
 */
package ifs.ra.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.WFWheel
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerWFWheelUpdate
import java.io.Serializable
import java.util.ArrayList

/**
 * Serves as the click listener for the accept and close buttons, and as the delegate passed to the
 * wheel update sync handler.
 */
class WheelData : BaseActivity(), View.OnClickListener, SyncHandlerDelegate {
    /**
     * Filled from the intent extra "wheels". The rows and applyAll change its elements in place,
     * and the same list goes to the sync handler and into the result intent.
     */
    private var wheels: ArrayList<WFWheel>? = null
    /**
     * Keeps the running update handler so syncDone and catchHandlerMessage can tell whether a
     * report comes from it. Both set it back to null once it reports.
     */
    private var handlerWFWheelUpdate: SyncHandlerWFWheelUpdate? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var tvDialogTitle: TextView? = null
    private var llWheelData: LinearLayout? = null
    private var btnCloseDialog: ImageView? = null
    private var btnaceptar: ImageView? = null
    private var llWheelsList: LinearLayout? = null
    /**
     * Axle whose wheels are shown and edited. While it is null, loadData and applyAll match no
     * wheel.
     */
    private var axel: Short? = null
    private var title: String? = null
    private var et_axel_depth: EditText? = null
    private var et_axel_pads: EditText? = null
    private var et_axel_width: EditText? = null
    private var et_axel_aspect_ratio: EditText? = null
    private var et_axel_diameter: EditText? = null
    private var et_axel_load_index: EditText? = null
    private var iv_axel_status_green: ImageView? = null
    private var iv_axel_status_orange: ImageView? = null
    private var iv_axel_status_red: ImageView? = null
    private var btn_all: Button? = null
    /**
     * Code picked with the axle status icons: 0 green, 1 orange, 2 red. Stays null until one of
     * them is tapped, and applyAll copies it only when set.
     */
    private var axel_status: Short? = null
    private var et_axel_speed_rating: EditText? = null
    /**
     * True when the inflated layout tags llWheelData with "sw600dp". loadData then uses a smaller
     * base margin for its separators.
     */
    private var sw600: Boolean = false
    /**
     * Re-entrancy flag shared by all row text watchers. While one watcher writes a value into its
     * wheel, any watcher fired meanwhile skips its work.
     */
    private var changing_value: Boolean = false
    /**
     * Stays true until the first loadData finishes, so focus auto-advance cannot fire while fields
     * are being filled with stored values.
     */
    var b_loading_values: Boolean = true

    /**
     * Builds the screen in a fixed order: theme and window feature before content, views before
     * extras, and extras before loadData, which needs llWheelsList, wheels and axel. The title
     * text is applied last, after getBundle has set it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Taps outside the window do not close it, so the screen is left only through accept,
        // close or back.
        setFinishOnTouchOutside(false)
        // The theme has to be set before super.onCreate for the window to pick it up.
        if (establet600()) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        }
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A value of 1.5 or less from Utils.getScreenAspectRatio selects wheel_data_43, and
        // anything above selects wheel_data. loadData makes the same test for its row layout and
        // separator margins.
        if (Utils.getScreenAspectRatio(this) <= 1.5) {
            setContentView(R.layout.wheel_data_43)
        } else {
            setContentView(R.layout.wheel_data)
        }
        Globals.init(this)
        getViews()
        getBundle()
        loadData()
        tvDialogTitle!!.text = title
    }

    /**
     * Reads the "B600" boolean extra before any view exists. The launching intent must carry
     * extras, because a missing bundle throws at the !!.
     */
    private fun establet600(): Boolean {
        val extras = intent.extras!!
        return extras.getBoolean("B600")
    }

    /**
     * Copies the optional "axel" and "wheels" extras into fields. Each is read only when present,
     * so a missing extra keeps the field's null default.
     */
    private fun getBundle() {
        val extras = intent.extras
        if (extras != null) {
            if (intent.hasExtra("title")) {
                val t = extras.getString("title")!!
                if (t.isNotEmpty()) {
                    title = extras.getString("title")
                }
            }
            if (intent.hasExtra("axel")) axel = extras.getShort("axel")
            // getParcelableArrayList requires WFWheel to be Parcelable.
            if (intent.hasExtra("wheels")) wheels = extras.getParcelableArrayList("wheels")
        }
        title = getString(R.string.title_tyre_data_dialog)
    }

    /**
     * Looks up the fixed views, wires both buttons to onClick and hides the brand spinner and its
     * label, then binds the axle controls through getAxelControlViews. Must run after
     * setContentView, because every lookup targets the inflated layout.
     */
    private fun getViews() {
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar)
        llWheelData = findViewById(R.id.llWheelData)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnaceptar = findViewById(R.id.btnaceptar)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        llWheelsList = findViewById(R.id.llWheelsList)
        // The tag comes from whichever layout variant was inflated, so the same code can tell the
        // large-screen variant apart.
        if (llWheelData != null) sw600 =
            (llWheelData!!.tag.toString() == "sw600dp")
        btnCloseDialog!!.setOnClickListener(this)
        btnaceptar!!.setOnClickListener(this)
        Theme.setImageViewEnabled(this, btnaceptar, true)
        findViewById<ImageView>(R.id.btnlogo)
        hl2 = findViewById(R.id.hl2)
        val spTyreBrand = findViewById<Spinner>(R.id.spTyreBrand)
        // The brand picker is hidden here at axle level and again in every row that loadData
        // inflates.
        spTyreBrand.visibility = View.GONE
        findViewById<TextView>(R.id.tvTyreBrand).visibility = View.GONE
        getAxelControlViews()
    }

    /**
     * Accept only starts the save and closing waits for syncDone. Close returns RESULT_CANCELED
     * with an empty bundle, so no "wheels" extra reaches the caller.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnaceptar -> saveData()
            R.id.btnCloseDialog -> {
                val bundle = Bundle()
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(RESULT_CANCELED, intent)
                finish()
            }
        }
    }

    /**
     * Builds a fresh update handler on every accept, with this activity as both context and
     * delegate. It receives the current list and is started, and the delegate overrides below
     * react to its report.
     */
    private fun saveData() {
        handlerWFWheelUpdate = SyncHandlerWFWheelUpdate(this, this)
        handlerWFWheelUpdate!!.setWheels(wheels)
        handlerWFWheelUpdate?.start()
    }

    /**
     * Brand colours are reapplied on every resume, so the tint is set again whenever the screen
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        setBrandColor()
    }

    /**
     * Tints the title bar, title text, close button, hl2 divider and accept icon with Theme
     * colours. btn_all's background must be a GradientDrawable or the cast throws. Its stroke is
     * set to 4 pixels in the secondary colour.
     */
    private fun setBrandColor() {
        Theme.setImageViewEnabled(
            this,
            btnaceptar,
            true,
            Theme.getSecondaryColor(),
            Theme.getSecondaryColor()
        )
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        val background = btn_all!!.background as GradientDrawable
        background.setStroke(4, Theme.getSecondaryColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(
            this,
            btnCloseDialog,
            true,
            Theme.getTextColor(),
            Theme.getTextColor()
        )
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        hl2!!.setBackgroundColor(Theme.getSecondaryColor())
    }

    /**
     * Rebuilds the rows from scratch. It clears llWheelsList, then for each wheel on the chosen
     * axle whose type is not 1 it inflates a row, fills it from the wheel and attaches watchers
     * that write back into that same wheel. Status taps and applyAll call it again, so each call
     * replaces all row views and listeners.
     */
    private fun loadData() {
        // An empty list returns before the rows are cleared and before b_loading_values is reset.
        if (wheels != null && wheels!!.size
            == 0
        ) return
        llWheelsList!!.removeAllViews()
        // Holds the side of the previous row, starting at 1, and adds a separator whenever a
        // wheel's side differs. With sides 1, 1, 2, 2 there is one separator, before the third
        // row. With 2, 2 the separator comes before the first row.
        var index: Short = 1
        for (i in wheels!!.indices) {
            val wheel = wheels!![i]
            if (axel != null && wheel.axel == axel) {
                if (wheel.type != 1.toShort()) {
                    if (wheel.side != index) {
                        index = wheel.side!!
                        // The plain wheel image is loaded only to read its intrinsic width, which
                        // places the separator relative to the wheel column.
                        val tire = ImageView(this)
                        tire.scaleType = ImageView.ScaleType.CENTER
                        tire.setImageResource(R.drawable.rueda_normal)
                        val drawable = tire.drawable
                        val width = drawable.intrinsicWidth
                        val separator = View(this)
                        separator.setBackgroundColor(Color.GRAY)
                        // The separator bar is 6 by 80 pixels.
                        val separatorLayoutParams = LinearLayout.LayoutParams(6, 80)
                        // Worked example with intrinsic width 100 px and density 2, left to right:
                        // 100/2 + 28*2 = 106 px start margin. In right-to-left on this layout the
                        // base becomes 2, giving 50 + 4 = 54 px.
                        if (Utils.getScreenAspectRatio(this) <= 1.5) {
                            var left = 28
                            if (Utils.isRTL()) left = 2
                            left = (left * resources.displayMetrics.density).toInt()
                            separatorLayoutParams.setMarginStart(width / 2 + left)
                        } else {
                            var left = 28
                            if (sw600) left = 12
                            left = (left * resources.displayMetrics.density).toInt()
                            // In right-to-left on the other layout the dp offset is dropped and
                            // the bar is centred under the wheel: 100/2 - 6/2 = 47 px.
                            if (Utils.isRTL()) {
                                separatorLayoutParams.setMarginStart(width / 2 - separatorLayoutParams.width / 2)
                            } else {
                                separatorLayoutParams.setMarginStart(width / 2 + left)
                            }
                        }
                        llWheelsList!!.addView(separator, separatorLayoutParams)
                    }
                    // Rows are inflated with a null parent, so the row root's own layout
                    // attributes are not used. itemLayoutParams supplies the size when the row is
                    // added.
                    val vi =
                        baseContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val item: View = if (Utils.getScreenAspectRatio(this) <= 1.5) {
                        vi.inflate(R.layout.listitem_wheel_data_43, null)
                    } else {
                        vi.inflate(R.layout.listitem_wheel_data, null)
                    }
                    val spTyreBrand = item.findViewById<Spinner>(R.id.spTyreBrand)
                    spTyreBrand.visibility = View.GONE
                    val tvTyreBrand = item.findViewById<TextView>(R.id.tvTyreBrand)
                    tvTyreBrand?.visibility = View.GONE
                    val ivwheel = item.findViewById<ImageView>(R.id.iv_wheel)
                    val et_depth = item.findViewById<EditText>(R.id.et_depth)
                    val et_pads = item.findViewById<EditText>(R.id.et_pads)
                    val iv_status_green =
                        item.findViewById<ImageView>(R.id.iv_status_green)
                    val iv_status_orange =
                        item.findViewById<ImageView>(R.id.iv_status_orange)
                    val iv_status_red =
                        item.findViewById<ImageView>(R.id.iv_status_red)
                    val tvDimensions = item.findViewById<TextView>(R.id.tvDimensions)
                    tvDimensions?.visibility = View.GONE
                    val etWidth = item.findViewById<EditText>(R.id.etWidth)
                    // Depth and pads get the same Utils decimal filter as the axle depth and pads
                    // fields.
                    Utils.setDecimalFilterOnly(et_depth, 3, 3)
                    Utils.setDecimalFilterOnly(et_pads, 3, 3)
                    // wheel.depth and wheel.pads are read with !!, so every wheel on the axle must
                    // carry both values or the build throws.
                    et_depth?.setText(wheel.depth!!.toString())
                    // When depth loses focus, an empty field is first set to zero in currency
                    // format. The text is then round-tripped through
                    // Utils.getDoubleFromCurrencyFormat and written back, and that setText fires
                    // the watcher below, which stores the parsed value.
                    et_depth.onFocusChangeListener =
                        View.OnFocusChangeListener { _, hasFocus ->
                            if (!hasFocus) {
                                val et_pads_length =
                                    et_depth.text.toString().length
                                val length = 0
                                if (et_pads_length == 0) {
                                    et_depth.setText(
                                        Utils.getCurrencyFormat(
                                            length.toDouble(),
                                            this
                                        )
                                    )
                                }
                                et_depth.setText(
                                    (Utils.getDoubleFromCurrencyFormat(
                                        et_depth.text.toString()
                                    ) as Double?).toString()
                                )
                            }
                        }
                    // Pads gets the same focus-loss handling as depth: empty becomes zero, and the
                    // text is rewritten from the parsed currency value.
                    et_pads.onFocusChangeListener =
                        View.OnFocusChangeListener { _, hasFocus ->
                            if (!hasFocus) {
                                if (et_pads.text.toString().isEmpty()) {
                                    et_pads.setText(Utils.getCurrencyFormat(0.0, this))
                                }
                                et_pads.setText(
                                    (Utils.getDoubleFromCurrencyFormat(
                                        et_pads.text.toString()
                                    ) as Double?).toString()
                                )
                            }
                        }
                    // Attached after the initial setText, so loading the stored depth does not
                    // write back into the wheel.
                    et_depth.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            if (!changing_value) {
                                changing_value = true
                                if (et_depth.text != null) {
                                    try {
                                        // Text that does not parse, such as an empty field or a
                                        // lone ".", throws and is ignored, so wheel.depth keeps
                                        // its last valid value.
                                        wheel.depth =
                                            et_depth.text.toString().toDouble()
                                    } catch (_: Exception) {
                                    }
                                }
                                changing_value = false
                            }
                        }
                    })
                    // As with depth, the stored pads value is set before the pads watcher exists.
                    et_pads.setText(wheel.pads!!.toString())
                    et_pads.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            if (!changing_value) {
                                changing_value = true
                                if (et_pads.text != null) {
                                    try {
                                        wheel.pads =
                                            et_pads.text.toString().toDouble()
                                    } catch (_: Exception) {
                                    }
                                }
                                changing_value = false
                            }
                        }
                    })
                    // Status 0, 1 and 2 select the green, orange or red icon and wheel image. Any
                    // other value leaves the row's default drawables.
                    if (wheel.status == 0.toShort()) {
                        iv_status_green?.setImageResource(R.drawable.green_sel)
                        ivwheel?.setImageResource(R.drawable.rueda_green)
                    } else if (wheel.status == 1.toShort()) {
                        iv_status_orange?.setImageResource(R.drawable.orange_sel)
                        ivwheel?.setImageResource(R.drawable.rueda_orange)
                    } else if (wheel.status == 2.toShort()) {
                        iv_status_red?.setImageResource(R.drawable.red_sel)
                        ivwheel?.setImageResource(R.drawable.rueda_red)
                    }
                    // Each status icon is tagged with the wheel id. A tap sets that wheel's status
                    // and calls loadData, which rebuilds every row so the new selection shows.
                    iv_status_green?.tag = wheel.id?.toString()
                    iv_status_green?.setOnClickListener { wheel.status = 0; loadData() }
                    iv_status_orange?.tag = wheel.id?.toString()
                    iv_status_orange?.setOnClickListener { wheel.status = 1; loadData() }
                    iv_status_red?.tag = wheel.id?.toString()
                    iv_status_red?.setOnClickListener { wheel.status = 2; loadData() }
                    // Width is shown only when positive, truncated to a whole number, so 205.0
                    // shows as "205". A null or zero width leaves the field empty.
                    if (!wheel.width?.toString().isNullOrEmpty() && wheel.width!! > 0.0) {
                        etWidth.setText(wheel.width!!.toInt().toString())
                    }
                    etWidth.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            if (!changing_value) {
                                changing_value = true
                                if (etWidth.text != null) {
                                    try {
                                        // Unparseable width text is ignored just like depth, so
                                        // the wheel keeps its previous width.
                                        wheel.width =
                                            etWidth.text.toString().toDouble()
                                    } catch (_: Exception) {
                                    }
                                }
                                changing_value = false
                            }
                        }
                    })
                    val et_aspect_ratio =
                        item.findViewById<EditText>(R.id.etAspectRatio)
                    // Aspect ratio follows the same rule as width: positive values only,
                    // truncated, so 55.0 shows as "55".
                    if (!wheel.aspectRatio?.toString().isNullOrEmpty() && wheel.aspectRatio!! > 0.0) {
                        et_aspect_ratio.setText(wheel.aspectRatio!!.toInt().toString())
                    }
                    et_aspect_ratio.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            if (!changing_value) {
                                changing_value = true
                                if (et_aspect_ratio.text != null) {
                                    try {
                                        wheel.aspectRatio = et_aspect_ratio.text.toString()
                                            .toDouble()
                                    } catch (_: Exception) {
                                    }
                                }
                                changing_value = false
                            }
                        }
                    })
                    val et_diameter =
                        item.findViewById<EditText>(R.id.etDiameter)
                    // Diameter keeps its decimal form when shown, so 16.0 appears as "16.0",
                    // unlike width and aspect ratio. Its keyboard is numeric with a decimal point.
                    Utils.setDecimalFilterOnly(et_diameter, 2, 1)
                    et_diameter.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    if (!wheel.diameter?.toString().isNullOrEmpty() && wheel.diameter!! > 0.0) {
                        et_diameter.setText(wheel.diameter.toString())
                    }
                    et_diameter.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            if (!changing_value) {
                                changing_value = true
                                if (et_diameter.text != null) {
                                    try {
                                        wheel.diameter =
                                            et_diameter.text.toString().toDouble()
                                    } catch (_: Exception) {
                                    }
                                }
                                changing_value = false
                            }
                        }
                    })
                    val et_load_index =
                        item.findViewById<EditText>(R.id.etLoadIndex)
                    // Load index and speed rating are kept as strings. They are shown as stored
                    // and written back without parsing, so every edit replaces the wheel's value,
                    // an empty text included.
                    if (!wheel.loadIndex?.toString().isNullOrEmpty()) {
                        et_load_index.setText(wheel.loadIndex?.toString() ?: "")
                    }
                    et_load_index.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            if (!changing_value) {
                                changing_value = true
                                if (et_load_index.text != null) {
                                    try {
                                        wheel.loadIndex = et_load_index.text.toString()
                                    } catch (_: Exception) {
                                    }
                                }
                                changing_value = false
                            }
                        }
                    })
                    val et_speed_rating =
                        item.findViewById<EditText>(R.id.etSpeedRating)
                    if (!wheel.speedRating?.toString().isNullOrEmpty()) {
                        et_speed_rating.setText(wheel.speedRating ?: "")
                    }
                    // The AllCaps filter turns typed letters into capitals, so the speed rating is
                    // stored upper case.
                    Utils.setFilter(et_speed_rating, InputFilter.AllCaps())
                    et_speed_rating.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            if (!changing_value) {
                                changing_value = true
                                if (et_speed_rating.text != null) {
                                    try {
                                        wheel.speedRating = et_speed_rating.text.toString()
                                    } catch (_: Exception) {
                                    }
                                }
                                changing_value = false
                            }
                        }
                    })
                    // Jumps to the next field once the value is complete
                    etWidth.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // A third width character, as in "205", moves focus to aspect ratio.
                            // b_loading_values keeps this from reacting during the first fill.
                            if (etWidth.text.toString().length == 3 && !b_loading_values) et_aspect_ratio.requestFocus()
                        }

                        override fun afterTextChanged(s: Editable) {
                        }
                    })
                    // Next moves to aspect ratio. Returning true consumes every editor action on
                    // this field, whether Next or not.
                    etWidth.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            v.clearFocus()
                            et_aspect_ratio.requestFocus()
                        }
                        true
                    }
                    et_aspect_ratio.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // A two-character aspect ratio such as "55" moves focus to diameter.
                            if (et_aspect_ratio.text.toString().length == 2 && !b_loading_values) et_diameter.requestFocus()
                        }

                        override fun afterTextChanged(s: Editable) {
                        }
                    })
                    et_aspect_ratio.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            v.clearFocus()
                            et_diameter.requestFocus()
                        }
                        true
                    }
                    et_diameter.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // A two-character diameter such as "16" moves focus to load index.
                            if (et_diameter.text.toString().length == 2 && !b_loading_values) et_load_index.requestFocus()
                        }

                        override fun afterTextChanged(s: Editable) {
                        }
                    })
                    et_diameter.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            v.clearFocus()
                            et_load_index.requestFocus()
                        }
                        true
                    }
                    et_load_index.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // Load index moves on only at seven characters. A shorter value needs
                            // the Next key to reach the speed rating.
                            if (et_load_index.text.toString().length == 7 && !b_loading_values) et_speed_rating.requestFocus()
                        }

                        override fun afterTextChanged(s: Editable) {
                        }
                    })
                    et_load_index.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            v.clearFocus()
                            et_speed_rating.requestFocus()
                        }
                        true
                    }
                    et_speed_rating.onFocusChangeListener =
                        View.OnFocusChangeListener { _: View?, _: Boolean ->
                        }
                    // Each row wraps its content in width, fills the list's height and is centred.
                    val itemLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    itemLayoutParams.gravity = Gravity.CENTER
                    llWheelsList!!.addView(item, itemLayoutParams)
                }
            }
        }
        // In right-to-left layouts the end margin of btn_all is set to 0 once the rows are built.
        if (Utils.isRTL()) {
            val colPadsParams =
                btn_all!!.layoutParams as LinearLayout.LayoutParams
            colPadsParams.setMarginEnd(0)
        }
        // From here on, the auto-advance watchers react to typing.
        b_loading_values = false
    }

    /**
     * Called back by the sync handler. On success the screen returns the wheels and finishes. In
     * every case the handler reference is dropped and the loading indicator hidden.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) doClose()
        if (handler === handlerWFWheelUpdate) handlerWFWheelUpdate = null
        hideLoading()
    }

    /**
     * On this path the handler reference is dropped and its errorMessage goes to
     * Utils.parseHandlerMessage. Nothing here closes the screen, so accept can be pressed again.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerWFWheelUpdate) handlerWFWheelUpdate = null
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    /**
     * Puts the edited list under "wheels" with RESULT_OK, hides the soft keyboard and finishes.
     * ArrayList implements Serializable, so putExtra takes the Serializable overload.
     */
    private fun doClose() {
        val bundle = Bundle()
        val intent = Intent()
        intent.putExtra("wheels", wheels as Serializable?)
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        // The keyboard is hidden only when some view has focus, since hideSoftInputFromWindow
        // needs that view's window token.
        val currentFocus = currentFocus
        if (currentFocus != null) {
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 2)
        }
        finish()
    }

    /**
     * Divider under the title bar. getViews binds it and setBrandColor tints it.
     */
    private var hl2: View? = null
    /**
     * Binds the axle-level controls, sets their filters and focus handling, and wires the status
     * icons and btn_all. getViews calls it, so it runs before getBundle and loadData.
     */
    private fun getAxelControlViews() {
        val tvDimensions = findViewById<TextView>(R.id.tvDimensions)
        tvDimensions?.visibility = View.GONE
        this.et_axel_depth = findViewById(R.id.et_axel_depth)
        this.et_axel_pads = findViewById(R.id.et_axel_pads)
        this.iv_axel_status_green = findViewById(R.id.iv_axel_status_green)
        this.iv_axel_status_orange = findViewById(R.id.iv_axel_status_orange)
        this.iv_axel_status_red = findViewById(R.id.iv_axel_status_red)
        this.btn_all = findViewById(R.id.btn_all)
        Utils.setDecimalFilter(this.et_axel_depth, 3, 3)
        Utils.setDecimalFilter(this.et_axel_pads, 3, 3)
        Utils.setDecimalFilterOnly(this.et_axel_depth, 3, 3)
        Utils.setDecimalFilterOnly(this.et_axel_pads, 3, 3)
        // Axle depth and pads get the same empty-to-zero focus handling as the row fields. They
        // store nothing in a wheel themselves: applyAll reads them when btn_all is tapped.
        this.et_axel_depth!!.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (!hasFocus) {
                    if (et_axel_depth!!.text.toString().isEmpty()) {
                        et_axel_depth!!.setText(Utils.getCurrencyFormat(0.0, this))
                    }
                    et_axel_depth!!.setText(
                        (Utils.getDoubleFromCurrencyFormat(
                            et_axel_depth!!.text.toString()
                        ) as Double?)
                            .toString()
                    )
                }
            }
        this.et_axel_pads!!.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (!hasFocus) {
                    if (et_axel_pads!!.text.toString().isEmpty()) {
                        et_axel_pads!!.setText(Utils.getCurrencyFormat(0.0, this))
                    }
                    et_axel_pads!!.setText(
                        (Utils.getDoubleFromCurrencyFormat(
                            et_axel_pads!!.text.toString()
                        ) as Double?).toString()
                    )
                }
            }
        this.et_axel_width?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                val text = this@WheelData.et_axel_width?.text.toString()
                if (text.length == 3 && !b_loading_values) this@WheelData.et_axel_aspect_ratio?.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        this.et_axel_width?.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                v.clearFocus()
                this@WheelData.et_axel_aspect_ratio?.requestFocus()
            }
            true
        }
        this.et_axel_aspect_ratio?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                val text = this@WheelData.et_axel_aspect_ratio?.text.toString()
                if (text.length == 2 && !b_loading_values) this@WheelData.et_axel_diameter?.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        this.et_axel_aspect_ratio?.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                v.clearFocus()
                this@WheelData.et_axel_diameter?.requestFocus()
            }
            true
        }
        this.et_axel_diameter?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                val text = this@WheelData.et_axel_diameter?.text.toString()
                if (text.length == 2 && !b_loading_values) this@WheelData.et_axel_load_index?.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        this.et_axel_diameter?.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                v.clearFocus()
                this@WheelData.et_axel_load_index?.requestFocus()
            }
            true
        }
        this.et_axel_load_index?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                val text = this@WheelData.et_axel_load_index?.text.toString()
                if (text.length == 7 && !b_loading_values) this@WheelData.et_axel_speed_rating?.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        this.et_axel_load_index?.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                v.clearFocus()
                this@WheelData.et_axel_speed_rating?.requestFocus()
            }
            true
        }
        this.et_axel_speed_rating?.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, _: Boolean ->
            }
        // Each icon records its code in axel_status, resets all three icons to unselected and
        // marks itself selected. No wheel changes until applyAll runs.
        this.iv_axel_status_green?.setOnClickListener {
            this.axel_status = 0.toShort()
            this.resetAxelStatus()
            this.iv_axel_status_green?.setImageResource(R.drawable.green_sel)
        }
        this.iv_axel_status_orange?.setOnClickListener {
            this.axel_status = 1.toShort()
            this.resetAxelStatus()
            this.iv_axel_status_orange?.setImageResource(R.drawable.orange_sel)
        }
        this.iv_axel_status_red?.setOnClickListener {
            this.axel_status = 2.toShort()
            this.resetAxelStatus()
            this.iv_axel_status_red?.setImageResource(R.drawable.red_sel)
        }
        this.btn_all?.setOnClickListener { applyAll() }
        // The axle dimension fields use the same ids as the row fields, but they are looked up in
        // the activity layout rather than in a row.
        this.et_axel_width = findViewById(R.id.etWidth)
        this.et_axel_aspect_ratio = findViewById(R.id.etAspectRatio)
        this.et_axel_diameter = findViewById(R.id.etDiameter)
        this.et_axel_load_index = findViewById(R.id.etLoadIndex)
        this.et_axel_speed_rating = findViewById(R.id.etSpeedRating)
        // Axle diameter gets the empty-to-zero focus handling, the same decimal filter as the row
        // diameter and a numeric keyboard with a decimal point.
        this.et_axel_diameter!!.onFocusChangeListener =
            View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (!hasFocus) {
                    if (et_axel_diameter!!.text.toString().isEmpty()) {
                        et_axel_diameter!!.setText(Utils.getCurrencyFormat(0.0, this))
                    }
                    et_axel_diameter!!.setText(
                        (Utils.getDoubleFromCurrencyFormat(
                            et_axel_diameter!!.text.toString()
                        ) as Double?)
                            .toString()
                    )
                }
            }
        Utils.setDecimalFilterOnly(this.et_axel_diameter, 2, 1)
        this.et_axel_diameter!!.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    /**
     * Copies the axle-level values into each wheel of the current axle, then rebuilds the rows to
     * show them. Numeric fields that fail to parse, such as empty ones, leave the wheel unchanged.
     * For example, entering only depth 4.5 changes depth and keeps each wheel's pads, width,
     * aspect ratio and diameter.
     */
    private fun applyAll() {
        for (i in wheels!!.indices) {
            val wheel = wheels!![i]
            if (axel != null && wheel.axel == axel) {
                // Status is copied only after one of the axle status icons has been tapped.
                if (this.axel_status != null) {
                    wheel.status = this.axel_status as Short
                }
                if (et_axel_depth?.text != null) {
                    try {
                        wheel.depth = et_axel_depth!!.text.toString().toDouble()
                    } catch (_: Exception) {
                    }
                }
                if (et_axel_pads?.text != null) {
                    try {
                        wheel.pads = et_axel_pads!!.text.toString().toDouble()
                    } catch (_: Exception) {
                    }
                }
                if (et_axel_pads?.text != null) {
                    try {
                        wheel.pads = et_axel_pads!!.text.toString().toDouble()
                    } catch (_: Exception) {
                    }
                }
                if (et_axel_width?.text != null) {
                    try {
                        wheel.width = et_axel_width!!.text.toString().toDouble()
                    } catch (_: Exception) {
                    }
                }
                if (et_axel_aspect_ratio?.text != null) {
                    try {
                        wheel.aspectRatio = et_axel_aspect_ratio!!.text.toString().toDouble()
                    } catch (_: Exception) {
                    }
                }
                if (et_axel_diameter?.text != null) {
                    try {
                        wheel.diameter = et_axel_diameter!!.text.toString().toDouble()
                    } catch (_: Exception) {
                    }
                }
                // Load index and speed rating are copied only when non-empty, so a blank axle
                // field keeps each wheel's own text.
                if (et_axel_load_index?.text != null) {
                    if (et_axel_load_index!!.text.toString().isNotEmpty()) {
                        wheel.loadIndex = et_axel_load_index!!.text.toString()
                    }
                }
                if (et_axel_speed_rating?.text != null) {
                    if (et_axel_speed_rating!!.text.toString().isNotEmpty()) {
                        wheel.speedRating = et_axel_speed_rating!!.text.toString()
                    }
                }
            }
        }
        // Rebuilding replaces all rows, so their fields now show the values just copied.
        loadData()
    }

    /**
     * Sets the three axle status icons back to their unselected drawables. Each icon's click
     * handler calls this before marking itself selected.
     */
    private fun resetAxelStatus() {
        iv_axel_status_green?.setImageResource(R.drawable.green)
        iv_axel_status_orange?.setImageResource(R.drawable.orange)
        iv_axel_status_red?.setImageResource(R.drawable.red)
    }
}
