/*
 * Shows a dialog-style screen where the user marks a date range on a CalendarPickerView and hands
 * it back to the caller as a result. onCreate finds the views, then reads the launching intent's
 * extras to set the title, preselect dates and bound the calendar to one year either side of
 * today. The accept button returns RESULT_OK with "fecha" echoed back plus "startDate" and
 * "endDate" as epoch milliseconds. The close button returns RESULT_CANCELED instead. onResume
 * reapplies the theme colours each time the screen comes back to the front.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.savvi.rangedatepicker.CalendarPickerView

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RangeDateSelector : Activity(), View.OnClickListener {
    /**
     * Read from the "fecha" extra and copied unchanged into the accept result.
     */
    private var fecha: String? = ""
    private var selYear = 0
    private var selMonth = 0
    private var selDay = 0
    private var code = 0
    private var bEditable = true

    private var btnCloseDialog: ImageView? = null
    /**
     * Seeded from the extras and replaced in saveDates by whatever the calendar has selected.
     */
    private var dStartDate: Date? = null
    private var dEndDate: Date? = null
    private var btnaceptar: ImageView? = null
    private var hl1: View? = null
    private var tvDialogTitle: TextView? = null

    private var title: String? = null

    private var calendar: CalendarPickerView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Turns off closing the dialog by touching outside it, so the user leaves through the
        // buttons or back.
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android throws once the content view has been
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.range_date_selector)
        Globals.init(this)
        this.getViews()
        // getBundle assigns title, so it has to run before the title text is set on the next line.
        this.getBundle()
        tvDialogTitle!!.text = title

    }


    private fun getBundle() {
        val extras = intent.extras

        // The launching intent must carry extras, or this !! throws.
        fecha = extras!!.getString("fecha")
        code = extras.getInt("code")
        bEditable = extras.getBoolean("editable")

        title = this.getString(R.string.title_select_date_range)
        if (intent.hasExtra("title")) {
            if (extras.getString("title")!!.isNotEmpty()) {
                title = extras.getString("title")
            }
        }

        val calendar = Calendar.getInstance()
        selYear = calendar.get(Calendar.YEAR)
        selMonth = calendar.get(Calendar.MONTH)
        selDay = calendar.get(Calendar.DATE)
        val list = ArrayList<Date>()

        // getLong returns 0 for a missing key, so an absent date becomes Date(0) at 1970; the
        // filter below then drops it as outside the selectable span.
        try {
            dStartDate = Date(extras.getLong("startDate"))
            dEndDate = Date(extras.getLong("endDate"))
            list.add(dStartDate!!)
            list.add(dEndDate!!)
        } catch (e: Exception) {
        }



        this.calendar = findViewById<View>(R.id.calendar_view) as CalendarPickerView

        // Selectable range: from one year ago to one year ahead
        val startDate = Calendar.getInstance()
        startDate.add(Calendar.YEAR, -1)

        // Clears the time of day so the bound falls on midnight; for example, 15:42 one year ago
        // becomes 00:00:00.000 on that day.
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE), 0, 0, 0)
        startDate.set(Calendar.MILLISECOND, 0)

        val endDate = Calendar.getInstance()
        endDate.add(Calendar.YEAR, 1)
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE), 0, 0, 0)
        endDate.set(Calendar.MILLISECOND, 0)

        // The filter below keeps dates from date_start inclusive up to date_end exclusive, so a
        // preselected date exactly at midnight one year ahead is left unselected.
        val date_start = startDate.time
        val date_end = endDate.time

        // RANGE mode lets the user mark a span, and the start and end dates from the extras are
        // preselected when they fall inside the selectable range.
        this.calendar!!.init(date_start, date_end, SimpleDateFormat("MMMM, yyyy", Locale.getDefault()))
            .inMode(CalendarPickerView.SelectionMode.RANGE)
            .withSelectedDates(list.filter { !it.before(date_start) && it.before(date_end) })
    }

    /**
     * Registers this activity as the click handler for the close and accept buttons.
     */
    private fun getViews() {
        btnCloseDialog = findViewById<View>(R.id.btnCloseDialog) as ImageView?
        btnaceptar = findViewById<View>(R.id.btnaceptar) as ImageView?
        tvDialogTitle = findViewById<View>(R.id.tvDialogTitle) as TextView?

        btnCloseDialog!!.setOnClickListener(this)
        btnaceptar!!.setOnClickListener(this)
        Theme.setImageViewEnabled(this, btnaceptar, true)

        val btnlogo = findViewById<View>(R.id.btnlogo) as ImageView?
    }

    /**
     * Close gives RESULT_CANCELED with VACIO false, and btborrar gives RESULT_OK with VACIO true
     * and no dates; the empty bundles add no extras.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCloseDialog -> {
                val bBorrar = Bundle()
                val resultIntent = Intent()
                resultIntent.putExtra("VACIO", false)
                resultIntent.putExtras(bBorrar)
                setResult(Activity.RESULT_CANCELED, resultIntent)
                finish()
            }
            R.id.btnaceptar -> this.saveDates()
            R.id.btborrar -> {
                val bundle = Bundle()
                val resultIntent = Intent()
                resultIntent.putExtra("VACIO", true)
                resultIntent.putExtras(bundle)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }
    }


    /**
     * The first selected entry is the start and the last is the end. With one entry both ends are
     * that day. With none, the start from the extras is kept and the end is set equal to it.
     */
    private fun saveDates() {
        val bundle = Bundle()
        val resultIntent = Intent()
        resultIntent.putExtra("fecha", fecha)

        val selectedDates = calendar!!.selectedDates
        if (selectedDates.size > 0) {
            dStartDate = selectedDates[0]
        }
        if (selectedDates.size > 1) {
            dEndDate = selectedDates[selectedDates.size - 1]
        } else {
            dEndDate = dStartDate
        }

        try {
            resultIntent.putExtra("startDate", dStartDate!!.time)
            resultIntent.putExtra("endDate", dEndDate!!.time)
        } catch (e: Exception) {
        }

        resultIntent.putExtras(bundle)
        setResult(Activity.RESULT_OK, resultIntent)

        // Hides the soft keyboard for the focused view, if any, before the dialog closes.
        val inputMethodManager: InputMethodManager
        val view = currentFocus
        if (view != null) {
            inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Hide the keyboard
            inputMethodManager.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
        finish()
    }

    /**
     * Colours are applied on every resume rather than only in onCreate, so a theme change made
     * elsewhere shows when the user returns.
     */
    override fun onResume() {
        super.onResume()
        setBrandColor()
    }

    /**
     * Gives the accept icon, close button background and title bar the brand colour, and gives the
     * close icon and title text the text colour.
     */
    private fun setBrandColor() {
        Theme.setImageViewEnabled(
            this,
            btnaceptar,
            true,
            Theme.getBrandColor(),
            Theme.getBrandColor()
        )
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
    }
}
