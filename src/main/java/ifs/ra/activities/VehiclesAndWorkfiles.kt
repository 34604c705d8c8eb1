/*
 * A dialog-style activity that lists the vehicles and workfiles passed in its intent extras under
 * two tabs and hands the user's choice back to the caller as an activity result. onCreate runs
 * getViews, then getBundle, then loadTabs(0), then loadData, and this order matters: loadData
 * fills the adapters that getViews creates with the lists that getBundle reads. Tapping a row
 * returns that item with RESULT_OK, confirming the add dialog returns a "new" flag, and back
 * returns RESULT_CANCELED. Brand colours are set once while the views are wired and again on every
 * onResume.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.VehiclesAdapter
import ifs.ra.adapters.WorkfilesAdapter
import ifs.ra.obj.Vehicle
import ifs.ra.obj.Workfile

class VehiclesAndWorkfiles : BaseActivity() {

    /**
     * Shown only on the vehicles tab (see loadTabs); a click opens the add-vehicle confirmation
     * dialog.
     */
    private var btnAddVehicle: ImageView? = null
    private var tvDialogTitle: TextView? = null
    private var tabVehicles: Button? = null
    private var tabWorkfiles: Button? = null
    private var VehiclesGroup: Group? = null
    private var WorkfilesGroup: Group? = null
    /**
     * Holds the views found by the "horizontal_line" tag; it stays null until getViews runs, and
     * setBrandColor dereferences it with !!.
     */
    private var hlviews: ArrayList<View>? = null
    private var btnlogo: ImageView? = null
    /**
     * Replaced by the list from the intent extras when one is present; otherwise it stays empty
     * and the vehicles list shows no rows.
     */
    private var vehicles: ArrayList<Vehicle> = ArrayList()
    private var workfiles: ArrayList<Workfile> = ArrayList()
    /**
     * Both adapters are created in getViews, so loadData and the select methods must not run
     * before it.
     */
    private lateinit var vehiclesAdapter: VehiclesAdapter
    private lateinit var workfilesAdapter: WorkfilesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps the activity open when the user touches outside its window, so it closes only
        // through the close button, back, or a result.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Must be called before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.vehicles_and_workfiles_activity)
        Globals.init(this)
        getViews()
        getBundle()
        // The screen always opens on the vehicles tab.
        loadTabs(0)
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Brand colours are read again each time the activity comes back to the foreground, not
        // only at creation.
        setBrandColor()
    }
    /*
  Assings the variables to the view objects of the screen.
  */

    private fun getViews() {
        val act = this
        btnAddVehicle = this.findViewById<View>(R.id.btnAddVehicle) as ImageView
        tvDialogTitle = this.findViewById<View>(R.id.tvDialogTitle) as TextView
        // Because the button is focusable in touch mode, the first tap only gives it focus; the
        // focus listener below turns that gain of focus into a click.
        btnAddVehicle!!.isFocusableInTouchMode = true

        tabVehicles = this.findViewById<View>(R.id.tabVehicles) as Button
        // Index 0 shows the vehicles tab and index 1 shows the workfiles tab.
        tabVehicles?.setOnClickListener { act.loadTabs(0) }

        tabWorkfiles = this.findViewById<View>(R.id.tabWorkfiles) as Button
        tabWorkfiles?.setOnClickListener { act.loadTabs(1) }

        VehiclesGroup = this.findViewById<View>(R.id.VehiclesGroup) as Group
        WorkfilesGroup = this.findViewById<View>(R.id.WorkfilesGroup) as Group

        btnAddVehicle!!.setOnClickListener { act.showAddVehicle() }

        btnAddVehicle!!.onFocusChangeListener = View.OnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus) {
                v.performClick()
            }
        }

        hlviews = Utils.getViewsByTag(findViewById<View>(R.id.llmain) as LinearLayout, "horizontal_line")
        btnlogo = findViewById<View>(R.id.btnlogo) as ImageView

        val btnCloseDialog = this.findViewById<View>(R.id.btnCloseDialog) as ImageView
        btnCloseDialog.setOnClickListener { act.finish() }

        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

        vehiclesAdapter = VehiclesAdapter(act)
        findViewById<ListView>(R.id.lvVehicles).adapter = vehiclesAdapter
        // The row position indexes straight into the adapter, which loadData fills in the same
        // order as the vehicles list.
        findViewById<ListView>(R.id.lvVehicles).setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            act.selectVehicle(
                position
            )
        }

        workfilesAdapter = WorkfilesAdapter(act)
        findViewById<ListView>(R.id.lvWorkfiles).adapter = workfilesAdapter
        findViewById<ListView>(R.id.lvWorkfiles).setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            act.selectWorkfile(
                position
            )
        }
    }
    /*
         Assings the variables from the intent extras.
         */

    private fun getBundle() {

        // The !! throws if the activity is started with no extras at all, so callers must pass at
        // least a bundle.
        val extras = intent.extras!!

        val filter = extras.getString("filter")
        // A missing "filter" extra leaves the title empty.
        if (tvDialogTitle != null) tvDialogTitle!!.text = filter

        val oVehicles = extras.getSerializable("vehicles")
        if (oVehicles != null) {
            // Only the container type is checked here; the elements are taken to be Vehicle
            // without checking them, and anything that is not a list keeps the empty default.
            if (oVehicles is ArrayList<*>) {
                vehicles = oVehicles as ArrayList<Vehicle>
            }
        }

        val oWorkfiles = extras.getSerializable("workfiles")
        if (oWorkfiles != null) {
            if (oWorkfiles is ArrayList<*>) {
                workfiles = oWorkfiles as ArrayList<Workfile>
            }
        }
    }

    /**
     * Back returns RESULT_CANCELED with an empty bundle, so the caller can tell it apart from a
     * selection or an add request.
     */
    override fun onBackPressed() {
        val data = Bundle()
        val intent = Intent()
        intent.putExtras(data)
        setResult(Activity.RESULT_CANCELED, intent)
        super.onBackPressed()
    }

    /*
        Set of the brand colour to the views depending on it.
        */
    private fun setBrandColor() {
        val act = this
        Theme.setImageViewEnabled(act, btnAddVehicle, true, Theme.getBrandColor(), Theme.getBrandColor())
        Theme.setImageViewEnabled(act, btnlogo, true, Theme.getBrandColor(), Theme.getBrandColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        // Each tagged horizontal line gets the brand colour; this needs getViews to have filled
        // hlviews first.
        for (v in hlviews!!) v.setBackgroundColor(Theme.getBrandColor())
    }

    private fun loadData() {
        // Clearing before addAll means that a second call replaces the rows instead of adding
        // duplicates.
        vehiclesAdapter.clear()
        vehiclesAdapter.addAll(vehicles)
        vehiclesAdapter.notifyDataSetChanged()

        workfilesAdapter.clear()
        workfilesAdapter.addAll(workfiles)
        workfilesAdapter.notifyDataSetChanged()
    }

    /*
    Properties of the tabs for Vehicles and Workfiles
    */
    private fun loadTabs(position: Int) {
        // Position 0 selects vehicles; any other value shows the workfiles group and hides the add
        // button.
        toggleButton(position)
        VehiclesGroup?.visibility = if ((position == 0)) View.VISIBLE else View.GONE
        WorkfilesGroup?.visibility = if ((position == 0)) View.GONE else View.VISIBLE
        btnAddVehicle?.visibility = if ((position == 0)) View.VISIBLE else View.GONE
    }
    /*
        Toggle tab buttons colors attending the selected posicion
        */
    private fun toggleButton(position: Int) {
        /*Vehicles Tab*/
        val myGrad = tabVehicles?.background as LayerDrawable
        // Each tab background is a LayerDrawable whose border layer always takes the brand colour,
        // while its fill layer and text colour swap according to which tab is selected.
        val backgroundWhite = myGrad.findDrawableByLayerId(R.id.sub_top_button_border) as GradientDrawable
        backgroundWhite.setColor(Theme.getBrandColor())

        /*Workfile Tab*/
        val myGrad2 = tabWorkfiles?.background as LayerDrawable
        val backgroundWhite2 = myGrad2.findDrawableByLayerId(R.id.sub_top_button_border) as GradientDrawable
        backgroundWhite2.setColor(Theme.getBrandColor())

        // For example, position 0 gives the vehicles tab a brand fill with white text and the
        // workfiles tab a white fill with brand-coloured text; any other position reverses this.
        if ((position == 0)) {
            /*Vehicles Tab*/
            val background = myGrad.findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
            background.setColor(Theme.getBrandColor())
            tabVehicles?.setTextColor(resources.getColor(R.color.white))

            /*Workfile Tab*/
            val background2 = myGrad2.findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
            background2.setColor(ContextCompat.getColor(this, R.color.white))
            tabWorkfiles?.setTextColor((Theme.getBrandColor()))
        } else {
            /*Vehicles Tab*/
            val background = myGrad.findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
            background.setColor(ContextCompat.getColor(this, R.color.white))
            tabVehicles?.setTextColor(Theme.getBrandColor())

            /*Workfiles Tab*/
            val background2 = myGrad2.findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
            background2.setColor(Theme.getBrandColor())
            tabWorkfiles?.setTextColor(resources.getColor(R.color.white))
        }
    }

    private fun selectVehicle(position: Int) {
        val data = Bundle()
        val intent = Intent()
        // The vehicle chosen is returned under the key "vehicle" with RESULT_OK, and the activity
        // then closes.
        data.putParcelable("vehicle", vehiclesAdapter.getItem(position))
        intent.putExtras(data)
        setResult(RESULT_OK, intent)
        finish()
    }


    private fun selectWorkfile(position: Int) {
        val data = Bundle()
        val intent = Intent()
        // The workfile chosen is returned under the key "workfile" in the same way as
        // selectVehicle does.
        data.putParcelable("workfile", workfilesAdapter.getItem(position))
        intent.putExtras(data)
        setResult(RESULT_OK, intent)
        finish()
    }



    // Dialog asking whether to add a new vehicle
    private fun showAddVehicle() {
        val act = this
        val positiveClickListener = DialogInterface.OnClickListener { di, _ ->
            di.cancel()
            val data = Bundle()
            // Confirming returns "new" = 1 with RESULT_OK instead of a chosen item, so the caller
            // can handle adding a vehicle itself.
            data.putInt("new", 1)
            val intent = Intent()
            intent.putExtras(data)
            act.setResult(RESULT_OK, intent)
            act.btnAddVehicle!!.requestFocus()
            finish()
        }

        // Declining only closes the dialog; the activity and its result stay unchanged.
        val negativeClickListener = DialogInterface.OnClickListener { di, _ ->
            di.cancel()
        }
        // Shows the question from string resources with yes and no buttons, each wired to one of
        // the listeners above.
        Utils.showTwoButtonsMessage(
            this,
            getString(R.string.pregunta2),
            getString(R.string.si), positiveClickListener,
            getString(R.string.no), negativeClickListener, false
        )
    }

}
