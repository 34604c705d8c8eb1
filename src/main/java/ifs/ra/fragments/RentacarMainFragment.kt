/*
 * Shows and edits one rental-car pickup or drop-off record held by the hosting rental activity:
 * mileage, fuel level, comments and the rental dates. getViews binds the views and fills mileage
 * and comments from the record, and loadData refreshes fuel, title and dates on every resume. On
 * stop, saveKmsAndCommentsData copies the fields back into the record before the activity's
 * saveData runs, unless the activity has set bCloseRentacar. Mileage is reformatted live by the
 * nested NumberTextWatcher, fuel is picked in eighths on a vertical seek bar, and comments come
 * from a separate comments activity or from speech recognition, both returned through
 * onActivityResult.
 */
package ifs.ra.fragments

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.activities.Comments
import ifs.ra.obj.RentacarEntry
import ifs.ra.views.VerticalSeekBar

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

@Suppress("DEPRECATION")
class RentacarMainFragment : BaseFragment() {
    private var tvRentacarTitle: TextView? = null
    private var ivRentacarKey: ImageView? = null
    private var tvStartDate: TextView? = null
    private var tvEndDate: TextView? = null
    private var etComments: EditText? = null
    private var vProgressBar: ProgressBar? = null
    private var etKms: EditText? = null
    private var bShownDetalls = false
    /**
     * Request code for the speech-recognition activity started by showSpeak and matched in
     * onActivityResult.
     */
    private val REQUEST_CODE = 1111
    /**
     * Raw alternatives returned by speech recognition; final_matches_text is the list actually
     * shown, upper-cased when the capital-letters setting is 1 and otherwise the same list object.
     */
    private var matches_text: ArrayList<String>? = null
    private var final_matches_text: ArrayList<String>? = null
    /**
     * Dialog listing the recognized alternatives; it is rebuilt on each successful recognition
     * result.
     */
    private var match_text_dialog: Dialog? = null
    private var btnSpeak: ImageView? = null
    private var llfragmentmain : ConstraintLayout? = null
    /**
     * Views tagged "horizontal_line" inside the main layout, recoloured by setBrandColor.
     */
    private var hlviews : java.util.ArrayList<View>? = null
    /**
     * Fuel selector whose progress the code sets and reads as a count of eighths, 0 to 8.
     */
    private var verticalSeekBar: VerticalSeekBar? = null

    private var kmsTextWatcher: NumberTextWatcher? = null
    private var bTextWatcher = false

    /**
     * Shows the fuel level as "n/8", or "-/8" when no level is known.
     */
    private var labelPercentage : TextView? = null
    private var pbtn0 = 0
    private var pbtn100 = 0
    private var pbtn125 = 0
    private var pbtn25 = 0
    private var pbtn375 = 0
    private var pbtn50 = 0
    private var pbtn625 = 0
    private var pbtn75 = 0
    private var pbtn875 = 0
    /**
     * True only while loadData applies the stored fuel value, so the seek-bar listener does
     * nothing if that programmatic progress change reaches it.
     */
    private var bLoadCombustible = false

    /**
     * Adds grouping separators to the number in an EditText as the user types and keeps the cursor
     * near its place. beforeTextChanged notes a grouping separator being deleted, onTextChanged
     * records whether a decimal separator is present, and afterTextChanged rebuilds the whole text
     * from those two facts.
     */
    class NumberTextWatcher(private val et: EditText) : TextWatcher {
        /**
         * df keeps up to two decimals and always shows the decimal separator; dfnd formats whole
         * numbers only.
         */
        private var df: DecimalFormat? = null
        private var dfnd: DecimalFormat? = null
        private var hasFractionalPart = false
        /**
         * -1 means nothing pending; otherwise the index of the digit in front of a grouping
         * separator the user just deleted. Example: backspace on the comma of "1,234" (start 1)
         * stores 0, the edited text "1234" loses index 0 and becomes "234".
         */
        private var separatorToDelete = -1

        init {
            // The separators follow the first system locale: Portuguese gets comma decimals and
            // dot grouping, any other language uses DecimalFormat's default symbols.
            val locale : Locale = Resources.getSystem().configuration.getLocales()[0]
            if(locale.getLanguage().equals("pt", ignoreCase = true))
            {
                val dfs = DecimalFormatSymbols(Locale("pt_PT"))
                dfs.setDecimalSeparator(',');
                dfs.setGroupingSeparator('.');

                df = DecimalFormat("#,###.##", dfs)
                // Showing the separator always means that typing "12," formats 12 back as "12," so
                // the user can go on to type decimals.
                df!!.setDecimalSeparatorAlwaysShown(true)
                dfnd = DecimalFormat("#,###", dfs)
            }
            else
            {

                df = DecimalFormat("#,###.##")
                df!!.setDecimalSeparatorAlwaysShown(true)
                dfnd = DecimalFormat("#,###")
            }

            hasFractionalPart = false
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Only pure deletions (after is 0) whose first removed character is a grouping
            // separator are recorded; a deletion at index 0 stores -1 and so changes nothing.
            if (after == 0 && s.length > 0 && df!!.decimalFormatSymbols.groupingSeparator == s[start]) {
                separatorToDelete = start - 1
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Checked on the whole new text, so this decides between df and dfnd in
            // afterTextChanged.
            hasFractionalPart = s.toString().contains(df!!.decimalFormatSymbols.decimalSeparator.toString())
        }

        override fun afterTextChanged(s: Editable) {
            // The watcher detaches itself so its own setText calls do not re-enter it; it is
            // re-attached at the end even when formatting fails.
            et.removeTextChangedListener(this)
            try {
                val inilen: Int
                val endlen: Int
                // Length before reformatting, used with the length after it to shift the cursor by
                // the number of separators added or removed.
                inilen = et.text.length
                var v = s.toString()
                if (separatorToDelete != -1) {
                    v = s.toString().substring(0, separatorToDelete) + s.toString().substring(separatorToDelete + 1)
                    separatorToDelete = -1
                }
                // All grouping separators are stripped before parsing, so the text is regrouped
                // from scratch on every edit.
                v = v.replace(java.lang.String.valueOf(df!!.decimalFormatSymbols.groupingSeparator), "")
                // Parsing empty text throws; the empty catch then leaves the field as typed, which
                // is how clearing the field works.
                val n = df!!.parse(v)
                val cp = et.selectionStart
                // Example in Portuguese: "12345" becomes "12.345", and "12345,6" keeps its
                // fraction as "12.345,6"; without a decimal separator dfnd drops any decimals.
                if (hasFractionalPart) {
                    et.setText(df!!.format(n))
                } else {
                    et.setText(dfnd!!.format(n))
                }
                endlen = et.text.length
                // Example: typing "4" after "123" gives cursor 4 in "1234"; the text becomes
                // "1,234", one character longer, so the cursor moves to 5. A position outside 1 to
                // the text length puts the cursor at the end.
                val sel = cp + (endlen - inilen)
                if (sel > 0 && sel <= et.text.length) {
                    et.setSelection(sel)
                } else {
                    et.setSelection(et.text.length)
                }
            } catch (e: Exception) {
            }
            et.addTextChangedListener(this)
        }

        companion object {
            private const val TAG = "NumberTextWatcher"
        }
    }

    /**
     * Read from the activity on every access, so it always reflects the activity's current record.
     */
    val rentacarEntry: RentacarEntry?
        get()  { return Utils.getRentacarActivity(this).rentacarEntry }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rentacar_main, container, false)
    }

    /**
     * Views are bound before the soft keyboard is hidden for this window.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getViews(view)
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }



    /**
     * Resuming reloads the fuel, title and dates from the record, so changes made elsewhere while
     * the fragment was hidden are shown.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun getViews(view: View) {
        llfragmentmain = view.findViewById(R.id.llfragmentmain)
        hlviews = Utils.getViewsByTag(llfragmentmain,"horizontal_line")

        val tvKmsText = view.findViewById<TextView>(R.id.tvLabelKms)
        var sDistance = resources.getString(R.string.km_rec)
        var vunitsystem = Globals.getvUnitsSystem(activity)
        // Any unit system above 0 labels the field in miles; a colon is then appended to the
        // label.
        if(vunitsystem > 0) {
            sDistance = resources.getString(R.string.millas_rec)
        }
        tvKmsText.text = sDistance
        var tempString = tvKmsText.text.toString()
        tempString = "$tempString:"
        tvKmsText.text = tempString
        etKms = view.findViewById(R.id.etKms)
        // Because the flag is reset just here, a new watcher is created and attached each time
        // getViews runs. The mileage text is set before that, so the initial value is formatted by
        // Utils.getFormatedKms, not by the watcher.
        bTextWatcher = false
        // A stored mileage of 0 is treated as not entered and shown as an empty field.
        if(rentacarEntry!!.mileage == 0L) {
            etKms!!.setText("")
        }
        else {
            etKms!!.setText(Utils.getFormatedKms(activity,rentacarEntry!!.mileage.toString()))
        }
        if (!bTextWatcher || kmsTextWatcher == null) {
            kmsTextWatcher = NumberTextWatcher(etKms!!)
            etKms!!.addTextChangedListener(kmsTextWatcher)
            bTextWatcher = true
        }

        tvRentacarTitle = view.findViewById(R.id.tvRentacarTitle)
        ivRentacarKey = view.findViewById(R.id.btnRentacar)
        tvStartDate = view.findViewById(R.id.tvStartDate)
        tvEndDate = view.findViewById(R.id.tvEndDate)
        btnSpeak = view.findViewById(R.id.btspeak)
        btnSpeak!!.setOnClickListener{ showSpeak() }
        etComments = view.findViewById(R.id.etComments)
        var comments = rentacarEntry!!.comments
        if(comments.isNotEmpty()) {
            etComments!!.setText(rentacarEntry!!.comments)
        }
        // Gaining focus is turned into a click, so reaching the field by tap or keyboard opens the
        // comments activity instead of inline editing.
        etComments!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> if (hasFocus) v.performClick() }
        etComments!!.setOnClickListener {
            etComments!!.requestFocus()
            showCommentsDialog()
        }
        vProgressBar = view.findViewById(R.id.vprogressbar)

        labelPercentage = view.findViewById(R.id.labelPercentage)
        labelPercentage!!.text = "-/8"
        verticalSeekBar = view.findViewById<View>(R.id.VerticalSeekBar) as VerticalSeekBar
        verticalSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Outside loading, every progress change writes the fuel level into the record;
            // progress 0 first resets the counters and label before storing 0.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if(!bLoadCombustible) {
                    if (progress == 0)
                        initializeCombustible()
                    setFuelLevel(progress)
                }
            }


            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // When the capital-letters setting is 1, comments use an all-caps keyboard and several
        // lines, with no enter action.
        if (Globals.getvCapitalLetters().toInt() == 1) {
            etComments!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            etComments!!.isSingleLine = false
            etComments!!.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
        }
        setBrandColor()
        // Electric vehicles show a battery drawable on a white background in place of the fuel
        // gauge.
        var bIsElectric = Utils.IsVehicleElectric(rentacarEntry!!.vehicle.codeMotorType )
        if (bIsElectric) {
            view.findViewById<ImageView>(R.id.ivFuelBackground).setBackgroundColor(Color.WHITE)
            view.findViewById<ImageView>(R.id.ivfuel).setBackground( ContextCompat.getDrawable(activity, R.drawable.bateria2));

        }
    }

    /**
     * Hides any open keyboard, applies the stored fuel with bLoadCombustible set, then picks the
     * title from the record type and shows the dates.
     */
    override fun loadData() {
        initializeData()
        val focusedView = activity.currentFocus
        if (focusedView != null) {
            val imm =activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
        bLoadCombustible = true;
        // The fuel Double is passed as its string form, such as "12.5" or "25.0", which is the
        // form ActivarCombustible compares against.
        ActivarCombustible(rentacarEntry!!.fuel.toString())
        bLoadCombustible = false;
        // Type 0 is a pickup; any other value is a drop-off.
        if(rentacarEntry!!.type.toInt() == 0) {
            tvRentacarTitle!!.text = getString(R.string.title_rentacar_pickup)
        }
        else {
            tvRentacarTitle!!.text = getString(R.string.title_rentacar_droppoff)
        }

        // Dates are shown only when both start and end are set; otherwise both labels keep their
        // previous text.
        if(rentacarEntry!!.startDate != null) {
            if(rentacarEntry!!.endDate != null) {
                var dateformat = Utils.getFormatDate()
                tvStartDate!!.text = Utils.formatDateTimeNoTimezone(dateformat, rentacarEntry!!.startDate)
                dateformat = Utils.getFormatDate()
                tvEndDate!!.text = Utils.formatDateTimeNoTimezone(dateformat, rentacarEntry!!.endDate)
            }
        }
        setBrandColor()
    }

    /**
     * Saves on every stop unless the activity asked to close without saving; the flag is cleared
     * then, so the next stop saves again.
     */
    override fun onStop() {
        super.onStop()
        val bCloseRentacar = Utils.getRentacarActivity(this).bCloseRentacar
        if (!bCloseRentacar)
            saveData()
        else {
            Utils.getRentacarActivity(this).bCloseRentacar = false
        }
    }

    /**
     * The fields must be copied into the record before the activity persists it, or the latest
     * typed values would be lost.
     */
    override fun saveData() {
        saveKmsAndCommentsData()
        Utils.getRentacarActivity(this).saveData()
    }

    /**
     * Only a non-empty mileage field overwrites the record, while comments are copied whenever the
     * field exists, even when empty.
     */
    fun saveKmsAndCommentsData()  {
        if (etKms != null) {
            if(etKms!!.text.toString() != "") {
                // The text is parsed with the watcher's separators, so grouping is dropped and a
                // decimal part truncated. Example: in Portuguese "12.345,6" becomes 12345.
                Utils.getRentacarActivity(this).rentacarEntry!!.mileage = parseKms(etKms!!.text.toString())
            }
        }
        if (etComments != null) Utils.getRentacarActivity(this).rentacarEntry!!.comments = etComments!!.text.toString()
    }

    /**
     * Uses the same locale choice as NumberTextWatcher, but non-Portuguese languages take the
     * default locale's symbols; the parsed number is truncated to a Long, and text with no leading
     * number throws ParseException out of this method.
     */
    private fun parseKms(text: String): Long {
        val locale: Locale = Resources.getSystem().configuration.getLocales()[0]
        val dfs = if (locale.getLanguage().equals("pt", ignoreCase = true)) {
            DecimalFormatSymbols(Locale("pt_PT")).apply { decimalSeparator = ','; groupingSeparator = '.' }
        } else {
            DecimalFormatSymbols.getInstance()
        }
        return DecimalFormat("#,###.##", dfs).parse(text)!!.toLong()
    }

    /**
     * Persists the record as it stands, without copying the fields first; that copy happens in
     * onStop through saveData.
     */
    override fun onPause() {
        super.onPause()
        Utils.getRentacarActivity(this).saveData()
    }

    /**
     * Recolours the separator lines, microphone, progress bar, key icon, seek-bar thumb and
     * progress layer with the secondary theme colour. The thumb must be a GradientDrawable and
     * layer 1 of the progress drawable a ClipDrawable, or the casts throw; the block runs only
     * once getViews has bound the progress bar.
     */
    override fun setBrandColor() {
        if(hlviews != null) {
            for (i in 0..hlviews!!.size - 1) {
                hlviews!!.get(i).setBackgroundColor(Theme.getSecondaryColor())
            }
        }
        Theme.setImageViewEnabled(activity,btnSpeak,true,Theme.getSecondaryColor(),Theme.getSecondaryColor())
        if (vProgressBar != null) {
            val progressDrawable = vProgressBar!!.progressDrawable
            progressDrawable.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
            ivRentacarKey!!.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)

            val thumb = verticalSeekBar!!.thumb as GradientDrawable
            thumb.setStroke(20, Theme.getSecondaryColor()) //Thumb stroke width & color
            val gdd = verticalSeekBar!!.thumb as GradientDrawable
            gdd.setColor(Theme.getSecondaryColor()) //Thumb color
            val layerdrawale = verticalSeekBar!!.progressDrawable as LayerDrawable
            val clip = layerdrawale.getDrawable(1) as ClipDrawable
            clip.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
        }
    }
    /**
     * Stores the pbtn values under keys named after their fields.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pbtn0",pbtn0)
        outState.putInt("pbtn25",pbtn25)
        outState.putInt("pbtn50",pbtn50)
        outState.putInt("pbtn50",pbtn50)
        outState.putInt("pbtn75",pbtn75)
        outState.putInt("pbtn100",pbtn100)
        outState.putInt("pbtn125",pbtn125)
        outState.putInt("pbtn375",pbtn375)
        outState.putInt("pbtn625",pbtn625)
        outState.putInt("pbtn875",pbtn875)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The request code decides which screen returned: details, voice input or the comments
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CODE_CAMPANAS, REQUEST_CODE and CODE_RENTACAR_COMMENTS are the request codes used with
        // startActivityForResult for details, voice input and the comments screen.
        if (requestCode == Globals.CODE_CAMPANAS) {
            bShownDetalls = false
        } else if (requestCode == REQUEST_CODE) {

            //If Voice recognition is successful then it returns RESULT_OK
            if (resultCode == Activity.RESULT_OK) {
                //Get the Voice results and store them in the String ArrayList results
                matches_text = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // The dialog lists the recognized alternatives and is built anew for each
                // successful result.
                match_text_dialog = Dialog(activity)
                match_text_dialog!!.setContentView(R.layout.dialog_matches_frag)
                match_text_dialog!!.setTitle("Select Matching Text")
                val list_view = match_text_dialog!!.findViewById<View>(R.id.list) as ListView
                matches_text = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                final_matches_text = ArrayList()
                //Upper-case the recognized texts when capital letters are required
                if (Globals.getvCapitalLetters().toInt() == 1) {
                    if (matches_text != null) {
                        for (i in matches_text!!.indices) {
                            final_matches_text!!.add(matches_text!![i].uppercase(Locale.getDefault()))
                        }
                    }
                } else final_matches_text = matches_text
                val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
                    activity,
                    android.R.layout.simple_list_item_1, final_matches_text!!
                )
                //Set the list to display the voice to text recognized text
                list_view.setAdapter(adapter)
                // The chosen text is appended after a space and the result trimmed, so an empty
                // field gives no leading space: "" becomes " hello" and then "hello". The dialog
                // is dismissed only if the activity is not finishing.
                list_view.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
                    val original = etComments!!.text.toString()
                    etComments!!.setText(original + " " + final_matches_text!!.get(position))
                    etComments!!.setText(etComments!!.text.toString().trim())
                    if(!Utils.checkActivityIsFinishing(activity)) {
                        match_text_dialog?.dismiss()
                    }
                })
                match_text_dialog!!.show()
            }
        } else if (requestCode == Globals.CODE_RENTACAR_COMMENTS) {
            // A returned text replaces the field and is written into the record at once, not only
            // on the next save.
            if (resultCode == Activity.RESULT_OK) {
                val result = data!!.extras
                if (result != null) {
                    val edit = result.getString("comments")
                    if (edit != null) {
                        etComments!!.setText(edit)
                        Utils.getRentacarActivity(this).rentacarEntry!!.comments = etComments!!.text.toString()
                    }
                }
            }
            // Runs for any result, so the next time the field gains focus it opens the comments
            // activity again.
            etComments!!.clearFocus()
        }

    }

    /**
     * Resets the pbtn counters, empties the progress bar and shows "-/8"; it does not change the
     * record.
     */
    private fun initializeCombustible() {
        pbtn0 = 0
        pbtn125 = 0
        pbtn25 = 0
        pbtn375 = 0
        pbtn50 = 0
        pbtn625 = 0
        pbtn75 = 0
        pbtn875 = 0
        pbtn100 = 0

        vProgressBar!!.progress = 0
        labelPercentage!!.text = "-/8"
    }

    /**
     * Maps a stored fuel string to eighths, accepting both the Double string forms ("12.5",
     * "25.0") and rounded ones ("13", "38", "63", "88"). Each match goes through setFuelLevel,
     * which writes the record back, so "13" is stored again as 12.5. Any other string, such as
     * "20.0", leaves the seek bar at 0, shows "-/8" and does not touch the record.
     */
    private fun ActivarCombustible(vcombus: String) {
        initializeCombustible()
        if (vcombus.compareTo("12.5") == 0 || vcombus.compareTo("13") == 0 ) {

            setFuelLevel(1)
            verticalSeekBar!!.setProgressAndThumb(1)
            labelPercentage!!.text = "1/8"
        } else if (vcombus.compareTo("25.0") == 0){
            setFuelLevel(2)
            verticalSeekBar!!.setProgressAndThumb(2)
            labelPercentage!!.text = "2/8"
        } else if (vcombus.compareTo("37.5") == 0 || vcombus.compareTo("38") == 0){
            setFuelLevel(3)
            verticalSeekBar!!.setProgressAndThumb(3)
            labelPercentage!!.text = "3/8"
        } else if (vcombus.compareTo("50.0") == 0){
            setFuelLevel(4)
            verticalSeekBar!!.setProgressAndThumb(4)
            labelPercentage!!.text = "4/8"
        } else if (vcombus.compareTo("62.5") == 0 || vcombus.compareTo("63") == 0){
            setFuelLevel(5)
            verticalSeekBar!!.setProgressAndThumb(5)
            labelPercentage!!.text = "5/8"
        } else if (vcombus.compareTo("75.0") == 0){
            setFuelLevel(6)
            verticalSeekBar!!.setProgressAndThumb(6)
            labelPercentage!!.text = "6/8"
        } else if (vcombus.compareTo("87.5") == 0 || vcombus.compareTo("88") == 0){
            setFuelLevel(7)
            verticalSeekBar!!.setProgressAndThumb(7)
            labelPercentage!!.text = "7/8"
        } else if (vcombus.compareTo("100.0") == 0){
            setFuelLevel(8)
            verticalSeekBar!!.setProgressAndThumb(8)
            labelPercentage!!.text = "8/8"
        } else if (vcombus.compareTo("0.0") == 0 || vcombus.compareTo("0") == 0){
            setFuelLevel(0)
            verticalSeekBar!!.setProgressAndThumb(0)
            labelPercentage!!.text = "0/8"
        } else {
            verticalSeekBar!!.setProgressAndThumb(0)
            labelPercentage!!.text = "-/8"
        }
    }

    /**
     * Each level is stored as level times 12.5 percent, and every level outside 1 to 8 stores 0.
     * Example: level 3 stores 37.5, sets the progress bar to 3 and shows "3/8".
     */
    private fun setFuelLevel(level: Int) {
        initializeCombustible()
        var percentage: String
        percentage = when (level) {
            1 -> "12.5"
            2 -> "25"
            3 -> "37.5"
            4 -> "50"
            5 -> "62.5"
            6 -> "75"
            7 -> "87.5"
            8 -> "100"
            else -> "0"
        }
        rentacarEntry!!.fuel = percentage.toDouble()
        vProgressBar!!.progress = level

        labelPercentage!!.text = String.format("%d/8", level)
    }

    /**
     * Starts free-form speech recognition; if no activity can handle it, opens the store page of a
     * voice search app, first through the market scheme and then through the web address.
     */
    fun showSpeak() {
        //Start the Voice recognizer activity for the result.
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            //Open the store page of the app that provides voice recognition
            val appPackageName = "com.google.android.googlequicksearchbox"
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            }
        }
    }

    /**
     * Sends the current comments, or an empty string, under the "comments" key; the result comes
     * back under CODE_RENTACAR_COMMENTS.
     */
    fun showCommentsDialog() {
        val intent = Intent(Utils.getRentacarActivity(this), Comments::class.java)
        var comments = ""
        if (etComments != null) {
            if (etComments!!.text.toString() != "") comments = etComments!!.text.toString()
        }
        val bundle = Bundle()
        // The comments screen reads and returns the text under the same "comments" key, handled
        // under request code CODE_RENTACAR_COMMENTS.
        bundle.putString("comments", comments)
        intent.putExtras(bundle)
        startActivityForResult(intent, Globals.CODE_RENTACAR_COMMENTS)
    }

    /**
     * Unlike saveKmsAndCommentsData, strips the formatting with Utils.removeFormatedKms and parses
     * with Utils.parseLong, and an empty field stores 0.
     */
    fun getKm()
    {
        if(etKms != null) {
            if(etKms!!.text.toString() == "") {
                Utils.getRentacarActivity(this).rentacarEntry!!.mileage = 0L
            }
            else {
                var sText = Utils.removeFormatedKms(etKms!!.text.toString())
                var tempKm = Utils.parseLong(sText)
                Utils.getRentacarActivity(this).rentacarEntry!!.mileage = tempKm
            }
        }
    }

    /**
     * Returns true only when the field is not empty, the previous mileage and the entered mileage
     * are both above 0, and the entered mileage is lower. It writes the entered mileage into the
     * record as a side effect. Example: previous 50000 and entered 49000 return true, while 51000
     * returns false.
     */
    fun checkMileage() : Boolean {
        if(etKms != null) {
            if(etKms!!.text.toString() != "") {
                var sText = Utils.removeFormatedKms(etKms!!.text.toString())
                rentacarEntry!!.mileage = sText.toLong()
                if(rentacarEntry!!.vehicle.previous_mileage > 0) {
                    if(rentacarEntry!!.mileage >  0) {
                        if (rentacarEntry!!.mileage < rentacarEntry!!.vehicle.previous_mileage) {
                            return true
                        }
                        else {
                            return false
                        }
                    }
                    else {
                        return false
                    }
                }
                else {
                    return false
                }
            }
            else {
                return false
            }
        }
        else {
            return false
        }
    }

    /**
     * Called first by loadData and does nothing here.
     */
    override fun initializeData() {
    }

    /**
     * The enabled argument is ignored, so no view is enabled or disabled here.
     */
    override fun toggleViews(enabled: Boolean?) {}
}
