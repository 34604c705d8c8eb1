/*
 * A dialog-style activity lets the user pick a date and returns it to the caller through
 * setResult. onCreate binds the views first, then getBundle reads the intent extras and starts
 * both DatePickers on the initial date. The two change listeners write selYear, selMonth, selDay
 * and the formatted fecha, which onClick checks according to code before saveFecha returns them.
 * The month buttons shift the first picker, and its listener carries the change to the second. A
 * broadcast receiver lives only between onResume and onPause.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils

import java.util.Calendar
import java.util.Date

class DateSelector : BaseActivity(), View.OnClickListener {

    /**
     * Chooses which validation onClick applies before saving.
     */
    private var code: Int = 0
    private var selYear: Int = 0
    /**
     * Holds a 1-based month once getBundle has finished, while the pickers use 0-based months,
     * hence the -1 and +1 conversions around them.
     */
    private var selMonth: Int = 0
    private var selDay: Int = 0
    private var previousdate = false
    private lateinit var btborrar: ImageView
    private lateinit var btnCloseDialog: ImageView
    private lateinit var btnaceptar: ImageView
    private lateinit var btnPrevMonth: ImageButton
    private lateinit var btnNextMonth: ImageButton
    private lateinit var datePicker: DatePicker
    private lateinit var datePicker2: DatePicker
    private lateinit var tvDialogTitle: TextView
    private lateinit var clDialogTitlebar: RelativeLayout
    private lateinit var llDateSelector: LinearLayout
    /**
     * Formatted text of the current selection; saveFecha returns it and changeCalendarMonth starts
     * from it.
     */
    private var fecha: String? = ""
    /**
     * Guard flags: each listener clears the other's flag before updating the other picker, so the
     * callback that update triggers skips its body.
     */
    private var bPickerListener = true
    private var bSpinnerListener = true
    private var bEditable = true
    private var title: String? = null
    /**
     * An empty string means no bound; onClick compares against "" before using these.
     */
    private var startDate: String? = ""
    private var endDate: String? = ""
    private lateinit var mMessageReceiver: BroadcastReceiver

    // Keeps both pickers in sync; the flags stop each update from echoing back to the other picker.
    private val dateSetListener = object : DatePicker.OnDateChangedListener {
        override fun onDateChanged(picker: DatePicker?, year: Int, month: Int, day: Int) {
            if (bPickerListener && bEditable) {
                bSpinnerListener = false
                selYear = year
                selMonth = month + 1
                selDay = day

                fecha = Utils.parseCalendarEditText(selDay, month, selYear)
                datePicker2!!.updateDate(selYear, selMonth - 1, selDay)
            } else if (!bEditable) {
                datePicker!!.updateDate(selYear, selMonth - 1, selDay)
            }
            // Reset unconditionally so the next real change on the second picker is handled.
            bSpinnerListener = true
        }
    }

    private val dateSetListener2 = object : DatePicker.OnDateChangedListener {
        override fun onDateChanged(picker: DatePicker?, year: Int, month: Int, day: Int) {
            if (bSpinnerListener && bEditable) {
                bPickerListener = false
                selYear = year
                selMonth = month + 1
                selDay = day
                fecha = Utils.parseCalendarEditText(selDay, month, selYear)
                datePicker!!.updateDate(selYear, selMonth - 1, selDay)
            }
            // Restored after the update, so only the echoed callback was suppressed.
            bPickerListener = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // getViews must run before getBundle, because getBundle touches btborrar, the pickers and
        // the month buttons.
        setContentView(R.layout.date_selector)
        Globals.init(this)
        getViews()
        getBundle()
        tvDialogTitle.text = title
    }

    private fun getBundle() {
        val bundle = intent.extras!!
        fecha = bundle.getString("fecha")
        code = bundle.getInt("code")
        bEditable = bundle.getBoolean("editable")
        previousdate = bundle.getBoolean("previousdate")
        // The title falls back to a resource string and is replaced only by a non-empty "title"
        // extra.
        title = getString(R.string.title_fecha_entrega)

        if (intent.hasExtra("title")) {
            if (bundle.getString("title")!!.length != 0) {
                title = (bundle.getString("title"))
            }
        }
        if (intent.hasExtra("startDate")) {
            if (bundle.getString("startDate")!!.length != 0) {
                startDate = (bundle.getString("startDate"))
            }
        }
        if (intent.hasExtra("endDate")) {
            if (bundle.getString("endDate")!!.length != 0) {
                endDate = (bundle.getString("endDate"))
            }
        }
        // Defaults to today; Calendar.MONTH is 0-based, matching what DatePicker.init expects.
        val c = Calendar.getInstance()
        selYear = c.get(Calendar.YEAR)
        selMonth = c.get(Calendar.MONTH)
        selDay = c.get(Calendar.DAY_OF_MONTH)

        // The clear button appears only when "VISIBLEBORRAR" is present, and it is disabled when
        // there is no initial date to clear.
        if (intent.hasExtra("VISIBLEBORRAR")) {
            btborrar.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(fecha)) {
                Theme.setImageViewEnabled(this, btborrar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
            } else {
                btborrar.isClickable = false
                Theme.setImageViewEnabled(this, btborrar, false, Theme.getSecondaryColor(), Theme.getDisabledColor())
            }
        }
        // The Date getters count months from 0 and years from 1900, so only the year needs an
        // offset to match Calendar values.
        if (!TextUtils.isEmpty(fecha)) {
            val d = Utils.geDateFromString(fecha)
            if (d != null) {
                selDay = d.date
                selMonth = d.month
                selYear = d.year + 1900
            }
        }

        datePicker.init(selYear, selMonth, selDay, dateSetListener)
        datePicker2.init(selYear, selMonth, selDay, dateSetListener2)
        // Re-formats fecha from the chosen fields with a 0-based month, so the result is today's
        // date when no usable date was passed in.
        fecha = Utils.parseCalendarEditText(selDay, selMonth, selYear)
        // From here selMonth is 1-based; for example, picker month 2 is stored as 3, the same as
        // the listeners store it.
        selMonth = selMonth + 1
        // A read-only dialog disables both pickers and both month buttons, so only close, accept
        // or clear remain.
        if (!bEditable) {
            datePicker!!.isEnabled = false
            datePicker2!!.isEnabled = false
            btnNextMonth!!.isEnabled = false
            btnPrevMonth!!.isEnabled = false
        } else {
            datePicker!!.isEnabled = true
            datePicker2!!.isEnabled = true
            btnNextMonth!!.isEnabled = true
            btnPrevMonth!!.isEnabled = true
        }
    }

    /**
     * Wires close, accept and clear to onClick, and the month buttons to changeCalendarMonth with
     * -1 or +1.
     */
    private fun getViews() {
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnaceptar = findViewById(R.id.btnaceptar)
        btborrar = findViewById(R.id.btborrar)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        llDateSelector = findViewById(R.id.llDateSelector)
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar)

        btnCloseDialog.setOnClickListener(this@DateSelector)
        btnaceptar.setOnClickListener(this@DateSelector)
        btborrar.setOnClickListener(this@DateSelector)
        Theme.setImageViewEnabled(this, btnaceptar, true)

        datePicker = findViewById(R.id.datePicker)

        datePicker2 = findViewById(R.id.yearPicker)

        btnPrevMonth = findViewById(R.id.btnPrevMonth)
        Theme.setImageButtonEnabled(this, btnPrevMonth, true)
        btnNextMonth = findViewById(R.id.btnNextMonth)
        Theme.setImageButtonEnabled(this, btnNextMonth, true)

        btnPrevMonth.setOnClickListener { changeCalendarMonth(-1) }
        btnNextMonth.setOnClickListener { changeCalendarMonth(1) }
    }

    override fun onClick(v: View) {
        val id = v.id
        // Clear returns RESULT_OK with VACIO true and an empty fecha, so the caller can
        // distinguish clearing from saving.
        if (id == R.id.btborrar) {
            val extras = Bundle()
            val data = Intent()
            data.putExtra("VACIO", true)
            data.putExtra("fecha", "")
            data.putExtras(extras)
            setResult(Activity.RESULT_OK, data)
            finish()
        } else if (id == R.id.btnCloseDialog) {
            val extras = Bundle()
            val data = Intent()
            data.putExtra("VACIO", false)
            data.putExtras(extras)
            setResult(Activity.RESULT_CANCELED, data)
            finish()
        } else if (id == R.id.btnaceptar) {
            // Code 75 requires Utils.checkDateValidity to pass on the 1-based selection; otherwise
            // a message shows and the dialog stays open.
            if (!previousdate && code == 75) {
                if (Utils.checkDateValidity(selYear, selMonth, selDay)) {
                    saveFecha()
                } else {
                    Utils.showMessage(getString(R.string.title_fecha_inferior_actual), getString(R.string.title_ok), this)
                }
            } else {
                if (!previousdate && code == 116) {
                    if (Utils.checkDateValidityLater(selYear, selMonth, selDay)) {
                        saveFecha()
                    } else {
                        Utils.showMessage(getString(R.string.title_fecha_superior_actual), getString(R.string.title_ok), this)
                    }
                } else {
                    // Code 81 with an end bound saves only when Utils.getDaysDifference from fecha
                    // to endDate is zero or negative.
                    if (endDate != "" && code == 81) {
                        if (Utils.getDaysDifference(Utils.geDateFromString(fecha), Utils.geDateFromString(endDate)) <= 0) {
                            saveFecha()
                        } else {
                            Utils.showMessage(getString(R.string.title_start_date_not_higher_end_date), getString(R.string.title_ok), this)
                        }
                    } else {
                        // Code 82 with a start bound saves only when the difference from fecha to
                        // startDate is zero or positive.
                        if (startDate != "" && code == 82) {
                            if (Utils.getDaysDifference(Utils.geDateFromString(fecha), Utils.geDateFromString(startDate)) >= 0) {
                                saveFecha()
                            } else {
                                Utils.showMessage(getString(R.string.title_end_date_not_lower_start_date), getString(R.string.title_ok), this)
                            }
                        } else {
                            // Any other code, or a missing bound, saves without checks.
                            saveFecha()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns fecha together with its parsed timestamp in milliseconds, and hides the soft
     * keyboard before finishing.
     */
    private fun saveFecha() {
        val extras = Bundle()
        val data = Intent()
        data.putExtra("fecha", fecha)
        // Stays 0 when parsing throws or yields null, since the !! failure is caught by the empty
        // catch.
        var timestamp = 0L
        try {
            timestamp = Utils.geDateTimeFromString(fecha)!!.time
        } catch (e: Exception) {}

        data.putExtra("timestamp", timestamp)
        data.putExtra("VACIO", false)
        data.putExtras(extras)
        setResult(Activity.RESULT_OK, data)
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        finish()
    }

    /**
     * A new receiver is created on each resume and unregistered in onPause, so the two calls must
     * stay paired.
     */
    override fun onResume() {
        super.onResume()
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val message = intent.getStringExtra("message")
                val workfile_id = intent.getStringExtra("workfile_id")

                // Reacts only to broadcasts whose workfile_id matches the current extension
                // workfile id, ignoring case. Confirming opens ExScheduler and finishes without an
                // explicit result, which Android reports as RESULT_CANCELED.
                if (workfile_id.equals("" + Globals.getvExtensionWorkfileId(this@DateSelector), ignoreCase = true)) {
                    val listener = DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        startActivity(Intent(this@DateSelector, ExScheduler::class.java))
                        finish()
                    }
                    Utils.showMessage(message, getString(android.R.string.ok), this@DateSelector, listener)
                }
            }
        }
        registerReceiver(mMessageReceiver, IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED)
        // Colors are reapplied on every resume, so theme changes show up when the dialog returns
        // to the foreground.
        setBrandColor()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mMessageReceiver)
    }

    private fun setBrandColor() {

        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor())
    }

    /**
     * Starts from fecha, or from today when fecha is empty or unparseable, and shifts it by move
     * months.
     */
    private fun changeCalendarMonth(move: Int) {
        val c = Calendar.getInstance()
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)
        if (!TextUtils.isEmpty(fecha)) {
            val d: Date? = Utils.geDateFromString(fecha)
            if (d != null) {
                day = d.date
                month = d.month
                year = d.year + 1900
            }
        }

        // Calendar.add clamps the day to the target month, so day 31 moved by +1 into a 30-day
        // month becomes 30.
        c.set(year, month, day)
        c.add(Calendar.MONTH, move)

        // Only the first picker is updated; its listener then refreshes the fields, fecha and the
        // second picker.
        val datePicker = datePicker!!
        datePicker.updateDate(
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH))
    }
}
