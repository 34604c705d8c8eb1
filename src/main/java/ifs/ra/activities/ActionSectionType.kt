/*
 * Shows a dialog-style screen where the user picks an action type and a section type from two
 * spinners, then returns the chosen ids to the activity that launched it. Both lists and the ids
 * to preselect arrive as extras on the launching intent. onCreate finds the views first and only
 * then reads the extras, because getBundle fills and selects the spinners that getViews looks up.
 * onResume applies the brand colours. Accept returns RESULT_OK with the selected ids plus the
 * received action_pos, and close returns RESULT_CANCELED.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.AveriaTipoAdapter
import ifs.ra.adapters.SectionTypeAdapter
import ifs.ra.obj.AveriaTipo
import ifs.ra.obj.Section

class ActionSectionType : BaseActivity() {

    private var bIsInitialized : Boolean = false




 /** declaration of graphical objects */
    private var btnCloseDialog: ImageView? = null
    private var btnAccept: ImageView? = null
    private var btnLogo: ImageView? = null
    private var divider : View? = null
    private var tvActionType: TextView? = null
    private var spActionType: Spinner? = null
    private var averiaTipoAdapter: AveriaTipoAdapter? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var tvDialogTitle: TextView? = null
    private var averiaTipo: ArrayList<AveriaTipo>? = null
    private var iSelectedAveriaTipo: Int = 0
    private var tvSectionType: TextView? = null


    private var spSectionType: Spinner? = null
    private var sectionTypeAdapter: SectionTypeAdapter? = null
    private var sectionType: ArrayList<Section>? = null
    private var iSelectedSectionType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touching outside the dialog window will not close it, so the screen ends only through
        // the accept or close buttons.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.action_section_type)

        // Globals is initialised before getBundle, which reads Globals.getvSectionType() to filter
        // the section list.
        Globals.init(this)

        getViews()
        getBundle()
        // The title view exists only after getViews has assigned it, so the title is set last.
        tvDialogTitle!!.setText(getString(R.string.title_label_action))
    }

    private fun getViews(){

        divider = findViewById<View>(R.id.hl0)
        btnLogo = findViewById<ImageView>(R.id.btnlogo)
        btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)
        btnAccept = findViewById<ImageView>(R.id.btnAccept)
        clDialogTitlebar = findViewById<RelativeLayout>(R.id.dialog_titlebar_cl)

        btnAccept!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                    save()
            }
        })

        // Closing returns an empty intent with RESULT_CANCELED, so none of the ids reach the
        // caller.
        btnCloseDialog!!.setOnClickListener {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }

        tvDialogTitle = findViewById<TextView>(R.id.tvDialogTitle)
        tvActionType = findViewById<TextView>(R.id.tvActionType)
        spActionType = findViewById<Spinner>(R.id.spActionType)
        tvSectionType = findViewById<TextView>(R.id.tvSectionType)
        spSectionType = findViewById<Spinner>(R.id.spSectionType)
    }

    /**
     * Called from onResume, so the colours are applied again every time the screen comes back to
     * the foreground.
     */
    private fun setBrandColor(){
        Theme.setImageViewEnabled(this, btnAccept, false, Theme.getBrandColor(), Theme.getBrandColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
    }

    override fun onResume() {
        super.onResume()
        setBrandColor()


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {



    }
    /**
     * These fields are filled from the intent extras and default to 0 when an extra is missing;
     * save echoes action_pos back unchanged.
     */
    private var action_pos : Int = 0
    private var tipo_averia_id : Int = 0
    private var section_type_id : Long = 0

    /**
     * If the intent has no extras, nothing is loaded and both spinners stay without an adapter. If
     * extras exist but "tipos_averia" or "sections" is missing, the !! dereference below throws.
     */
    private fun getBundle(){
        val bundle = intent.extras
        if (bundle != null) {
            bIsInitialized = true

            averiaTipo = bundle.getParcelableArrayList("tipos_averia")

            sectionType = bundle.getParcelableArrayList("sections")


                if (intent.hasExtra("action_pos")) {
                    action_pos = bundle.getInt("action_pos")
                }
                    if (intent.hasExtra("tipo_averia_id")) {
                        tipo_averia_id = bundle.getInt("tipo_averia_id")
                    }
                    if (intent.hasExtra("section_type_id")) {
                        section_type_id = bundle.getLong("section_type_id")
                    }

           // The adapter is built only once per activity instance, so a repeated call keeps the
           // items from the first fill.
           if (averiaTipoAdapter == null) {
                averiaTipoAdapter = AveriaTipoAdapter(this)
                averiaTipoAdapter!!.setNotifyOnChange(true)
                averiaTipoAdapter!!.clear()
                val size = averiaTipo!!.size
                for (i in 0 until size) {
                    // Only types with an id above 0 are shown; for ids [0, 3, 5] the spinner holds
                    // 3 and 5.
                    if (averiaTipo!!.get(i).id > 0) {
                        averiaTipoAdapter!!.add(averiaTipo!!.get(i))
                    }
                }
            }

               averiaTipoAdapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
                spActionType!!.setAdapter(averiaTipoAdapter)
                averiaTipoAdapter!!.notifyDataSetChanged()
                val my_count = spActionType!!.getAdapter().getCount()
                var index = 0
                // This is a linear search where the last match wins. If nothing matches, index
                // stays 0, so for tipo_averia_id 5 over [3, 5] item 1 is selected, and with no
                // extra the first item is selected.
                for (i in 0 until my_count) {
                    val item = spActionType!!.adapter.getItem(i) as AveriaTipo
                    val _id = item.id
                    if (_id != null && _id.toInt()  == tipo_averia_id) {
                        index = i
                    }
                }
                spActionType!!.setSelection(index)

                sectionType = bundle.getParcelableArrayList("sections")
            if  (sectionTypeAdapter == null) {

                sectionTypeAdapter = SectionTypeAdapter(this)
                sectionTypeAdapter!!.setNotifyOnChange(true)
                sectionTypeAdapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
                sectionTypeAdapter!!.clear()

                val size = sectionType!!.size
                for (i in 0 until size) {
                    // Sections are added only while the global section type is 2 or 3, and then
                    // only sections whose own type is 2 or 3. With any other global value the
                    // spinner stays empty and save shows the no-items message.
                    if (Globals.getvSectionType() == 2 || Globals.getvSectionType() == 3) {
                        if (sectionType!!.get(i).type == 2 || sectionType!!.get(
                                i
                            ).type == 3
                        ) {
                            sectionTypeAdapter!!.add(sectionType!!.get(i))
                        }
                    }
                }
            }

                sectionTypeAdapter!!.notifyDataSetChanged()

                spSectionType!!.setAdapter(sectionTypeAdapter)
                val scount = spSectionType!!.getAdapter().getCount()

                var sindex = 0
                // This uses the same rule as the action spinner: the last section whose Long id
                // equals section_type_id is selected, otherwise the first section.
                for (s in 0 until scount) {
                    val sitem = spSectionType!!.adapter.getItem(s) as Section
                    val _id = sitem.id
                    if (_id == section_type_id) {
                        sindex = s
                    }
                }


                spSectionType!!.setSelection(sindex)
                // Reflection reads Spinner's private mPopup field and casts it to ListPopupWindow
                // so the dropdown list height can be fixed at 280 pixels.
                val popup = Spinner::class.java.getDeclaredField("mPopup") // Popup field
                popup.setAccessible(true)
                val popupWindow = popup.get(spSectionType)
                (popupWindow as ListPopupWindow).height = 280

                }


    }


    private fun loading(title: String) {
        val cancelListener =
            DialogInterface.OnCancelListener { dialog: DialogInterface -> dialog.cancel() }

        // The dialog returned by Utils is stored in the progressDialog field inherited from
        // BaseActivity, replacing whatever it held.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, title)
    }

    private fun save(){
        val averiaTipoItem = spActionType!!.selectedItem
        val sectionTypeItem = spSectionType!!.selectedItem
        // A null selected item means that spinner is empty. The user then gets a message and the
        // screen stays open.
        if ((averiaTipoItem == null) || (sectionTypeItem == null)){
            Utils.showMessage(getString(R.string.title_no_items_selected), getString(R.string.title_ok), this)

        } else {

            // Items are fetched by selected position from each adapter, so they are the same
            // entries the spinners show as selected.
            val selectedAverida = spActionType!!.adapter.getItem(spActionType!!.selectedItemPosition) as AveriaTipo
            val selectedSection = spSectionType!!.adapter.getItem(spSectionType!!.selectedItemPosition) as Section
            val intent = Intent()

            val bundle = Bundle()
            // The result uses the same keys that getBundle reads, with the chosen type id as Int
            // and the section id as Long.
            bundle.putInt("action_pos", action_pos)
            bundle.putInt("tipo_averia_id", selectedAverida.id)
            bundle.putLong("section_type_id", selectedSection.id)
            intent.putExtras(bundle)

            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
