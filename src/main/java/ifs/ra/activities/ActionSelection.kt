/*
 * Shows a dialog-style screen that lists the actions passed in through the launching intent, plus
 * one editable row for creating a new action with a chosen type. Tapping a listed row returns its
 * id and the unit count to the caller with RESULT_OK, and the close button returns
 * RESULT_CANCELED. A new action is first sent through a SyncHandlerAction built from ref_id and
 * source. syncDone then hands the id that handler produced to the same save path. onCreate must
 * find the views before reading the bundle, because getBundle calls load, which fills llactions.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.AveriaTipoAdapter
import ifs.ra.obj.Averia
import ifs.ra.obj.AveriaTipo
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerAction
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.views.ClearableEditText

/**
 * Implements SyncHandlerDelegate so that the handler started by addAction reports back through
 * syncDone or catchHandlerMessage.
 */
class ActionSelection : Activity(), SyncHandlerDelegate {

    // region VIEWS
    private var tvDialogTitle: TextView? = null
    private var btnCloseDialog: ImageView? = null
    private var llactions: LinearLayout? = null
    private var btnaceptar: ImageView? = null
    private var btnadd: ImageView? = null
    private var btnminus: ImageView? = null
    private var etunits: EditText? = null
    private var hl1: View? = null
    // endregion

    // region PARAMETERS
    private var actions: ArrayList<Averia>? = ArrayList()
    /**
     * Initial text of the custom row; it is set only from the intent extras.
     */
    private var action_name: String? = null
    /**
     * ref_id and source are never used here except to be copied onto the SyncHandlerAction; both
     * stay 0 when absent from the extras.
     */
    private var ref_id: Long = 0
    private var source: Int = 0
    // endregion

    // region HANDLERS
    private var handlerAction: SyncHandlerAction? = null
    // endregion

    // region OVERRIDES

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Outside touches do not close the dialog, and onBackPressed does nothing, so the screen
        // ends only through save or the close button.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView or the platform rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_actions_selection)
        Globals.init(this)
        getViews()
        getBundle()

        tvDialogTitle!!.text = getString(R.string.title_action_selection)
    }

    override fun onResume() {
        super.onResume()
        // Colors are reapplied on every resume rather than once in onCreate.
        setBrandColor()
    }

    override fun onBackPressed() {}

    private fun setBrandColor() {

        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getBrandColor(), Theme.getBrandColor())

        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())

        hl1!!.setBackgroundColor(Theme.getBrandColor())
    }

// endregion

    // region INNER METHODS
    private fun changeTextViewDrawableColor(tv: TextView, color: Int) {
        val drawables = tv.compoundDrawables
        drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    private fun load() {
        if (actions != null) {
            // Removes rows from an earlier call so a second load does not duplicate them.
            if (llactions!!.childCount > 0) {
                llactions!!.removeAllViews()
            }

            for (a in actions!!) {

                // Entries with id 0 are not selectable
                if (a.id == 0L) {
                    continue
                }

                val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val averiaItemView = inflater.inflate(R.layout.layout_action_selection_item, null)
                val etAction = averiaItemView.findViewById<View>(R.id.etAction) as ClearableEditText
                val ivSelection = averiaItemView.findViewById<View>(R.id.ivSelection) as ImageView
                val spTipo = averiaItemView.findViewById<View>(R.id.spType) as Spinner

                val adapter = AveriaTipoAdapter(this, true)
                adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
                spTipo.adapter = adapter


                // Types with id 0 or less are skipped, so selection is a position in the filtered
                // adapter, not in items: with ids [0, 3, 5] and a.tipo 5 the adapter holds [3, 5]
                // and selection is 1; with no match it stays 0.
                val items = Globals.getvActionTypes(this)
                var selection = 0
                adapter.clear()
                for (i in items.indices) {
                    if (items[i].id!! > 0) {
                        adapter.add(items[i])
                        if (items[i].id == a.tipo) {
                            selection = adapter.count - 1
                        }
                    }
                }
                adapter.notifyDataSetChanged()


                spTipo.setSelection(selection, true)
                // Listed rows are read-only: the text field and the spinner are disabled and only
                // display the stored action and its type.
                etAction.isEnabled = false
                etAction.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))

                setSpinnerTipoEnabled(spTipo, false)

                Theme.setImageViewEnabled(this, ivSelection, true)
                etAction.setText(a.averia)
                etAction.setOnClickListener { save(a.id!!) }
                // Tapping the selection icon returns this row's id straight away, with no sync
                // call.
                ivSelection.setOnClickListener { save(a.id!!) }

                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(0, 0, 0, 0)
                llactions!!.addView(averiaItemView, params)
            }
        }

        // Runs after the loop, so the custom row always sits below the listed actions.
        addCustomAction()
    }

    private fun addCustomAction() {
        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val averiaItemView = inflater.inflate(R.layout.layout_action_selection_custom_item, null)
        val etAction = averiaItemView.findViewById<View>(R.id.etAction) as ClearableEditText
        val ivSelection = averiaItemView.findViewById<View>(R.id.ivSelection) as ImageView
        val spTipo = averiaItemView.findViewById<View>(R.id.spType) as Spinner

        Theme.setImageViewEnabled(this, ivSelection, true)
        // The custom row's icon starts enabled even though the listed rows' fields are not.
        ivSelection.isEnabled = true
      
        etAction.setText(action_name)

        val adapter = AveriaTipoAdapter(this, true)
        adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spTipo.adapter = adapter

        val items = Globals.getvActionTypes(this)
        adapter.clear()
        for (i in items.indices) {
            if (items[i].id!! > 0) {
                adapter.add(items[i])
            }
        }
        adapter.notifyDataSetChanged()

        spTipo.setSelection(0, true)

        ivSelection.setOnClickListener {
            // Disabled on tap so the same description cannot be submitted twice while the sync
            // runs; only the OK button of the empty-text message turns it back on.
            ivSelection.isEnabled = false
            val s = etAction.text.toString().trim()

            // Emptiness is checked on the trimmed text, but the untrimmed text is sent, so "  pump
            // " goes out with its spaces.
            if (s.isNotEmpty()) {
                val description = etAction.text.toString()
                // The selected item's id becomes the type of the new action; position 0 is the
                // first type with id above 0.
                val item = adapter.getItem(spTipo.selectedItemPosition)
                addAction(description, item!!.id!!)
            } else {
                Utils.showMessage(
                    getString(R.string.title_manual_kit_required_description),
                    getString(R.string.title_ok),
                    this,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        ivSelection.isEnabled = true
                    })
            }
        }

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, 0, 0)
        llactions!!.addView(averiaItemView, params)
    }

    // endregion

    // region INIT INNER METHODS
    private fun getBundle() {
        // Without extras nothing is loaded, not even the custom row.
        var params = intent.extras
        if (params != null) {
            // actions is replaced by the list from the extras, and becomes null when the key is
            // missing, in which case load adds only the custom row.
            actions = params.getParcelableArrayList("actions")
            action_name = params.getString("action_name")

            ref_id = params.getLong("ref_id")
            source = params.getInt("source")

            load()
        }
    }

    private fun getViews() {
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnaceptar = findViewById(R.id.btnaceptar)
        // The accept button is hidden; selection and creation finish the screen themselves.
        btnaceptar!!.visibility = View.GONE
        Theme.setImageViewEnabled(this, btnaceptar, true)

        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        llactions = findViewById(R.id.llactions)

        val btnlogo = findViewById<ImageView>(R.id.btnlogo)
        hl1 = findViewById(R.id.hl1)

        btnadd = findViewById(R.id.btnadd)
        btnminus = findViewById(R.id.btnminus)
        etunits = findViewById(R.id.etunits)
        // The units field cannot be typed into; it starts at 1 and changes only through the add
        // and minus buttons.
        etunits?.isEnabled = false
        etunits?.setText("1")

        // The add and minus buttons may be absent from the layout, hence the null checks.
        if(btnadd != null) {
            btnadd!!.setOnClickListener(View.OnClickListener {
                var u = parseUnits()
                // Keeps units at 99 or below: at 99 a tap does nothing, and at 98 it becomes 99.
                if (u < 99) {
                    u += 1
                    etunits?.requestFocus()
                    etunits?.setText(u.toString())
                }
            })
        }

        if(btnminus != null) {
            btnminus!!.setOnClickListener(View.OnClickListener {
                var u = parseUnits()
                // Keeps units at 1 or above, so minus at 1 does nothing.
                if (u > 1) {
                    u -= 1
                    etunits?.requestFocus()
                    etunits?.setText(u.toString())
                }
            })
        }

        btnCloseDialog?.setOnClickListener {
            // A cancel still sends an intent, but with an empty bundle.
            val response = Bundle()
            val resultIntent = Intent()
            resultIntent.putExtras(response)
            setResult(RESULT_CANCELED, resultIntent)
            finish()
        }

        Theme.setImageViewEnabled(this, btnadd, true)
        Theme.setImageViewEnabled(this, btnminus, true)
    }

    // endregion

    // region SYNC METHODS
    private fun save(action_id: Long) {
        val response = Bundle()
        val resultIntent = Intent()
        response.putLong("action_id", action_id)
        // Units are read at the moment of selection, so they reflect the latest button taps.
        response.putInt("units", parseUnits())
        resultIntent.putExtras(response)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun addAction(description: String, type: Int) {

        // Callers already reject blank text, so this only stops a truly empty string.
        if (description.isEmpty()) {
            return
        }

        // A new handler is built per request and kept in handlerAction so syncDone can match the
        // callback to it by identity.
        handlerAction = SyncHandlerAction(this, this)
        handlerAction!!.ref_id = ref_id
        handlerAction!!.description = description
        handlerAction!!.source = source
        handlerAction!!.type = type
        handlerAction!!.start()

    }
    // endregion

    // region DELEGATE

    override fun syncDone(success: Boolean, handler: SyncHandler?) {
        if (success) {
            // Only the handler this screen started leads to save, using the id that handler now
            // holds.
            if (handler === handlerAction) {
                save(handlerAction!!.id)
            }
        } else {
            // Failures from a cancelled handler are ignored; other failures go to
            // Utils.checkAccess.
            if (!handler!!.cancelled) {
                Utils.checkAccess(this, handler)
            }
        }
        // The reference is dropped after either outcome so a later callback cannot match it again.
        if (handler === handlerAction) {
            handlerAction = null
        }
    }

    override fun catchHandlerMessage(handler: SyncHandler?) {
        // Error messages are parsed whether or not the handler is the one this screen started.
        if (handler === handlerAction) {
            handlerAction = null
        }
        Utils.parseHandlerMessage(this, handler?.errorMessage)
    }
    // endregion

     // region INNER METHODS
    private fun setSpinnerTipoEnabled(spType: Spinner, enabled: Boolean) {
        // Background and enabled state change together, so a disabled spinner also looks disabled.
        if (enabled) {
            spType.background = ContextCompat.getDrawable(this, R.drawable.spinner)
        } else {
            spType.background = ContextCompat.getDrawable(this, R.drawable.spinner_tipo_averias_disabled)
        }
        spType.isEnabled = enabled
    }

    private fun parseUnits():Int {
        // Line breaks are removed before parsing, so "12\n" reads as 12; an empty field yields 0.
        var text = etunits?.text.toString().replace(Regex("[\n\r]"), "")
        if (text.isNullOrEmpty() || text.equals("", ignoreCase = true)) {
            return 0
        }else {
            return text.toInt()
        }
    }

    // endregion
}
