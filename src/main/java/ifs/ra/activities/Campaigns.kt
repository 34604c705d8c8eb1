/*
 * Shows a dialog-style list of campaigns fetched for one record and lets the user link or unlink
 * them one at a time, then returns the linked ones to the starting activity. onCreate sets up the
 * views, reads the intent extras and starts a fetch handler. syncDone receives results from both
 * the fetch handler and the per-campaign save handler, tells them apart by reference, refills the
 * adapter and clears the progress dialog. The clicked flag lets only one save run at a time.
 * selectCampaign and showCampaignParts are public entry points that take a list position.
 */
package ifs.ra.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.CampaignsAdapter
import ifs.ra.obj.Campana
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerCampaign
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetCampanas
import java.io.Serializable

class Campaigns : BaseActivity(), View.OnClickListener, SyncHandlerDelegate {
    private var lvCampaigns: ListView? = null
    private var adapter: CampaignsAdapter? = null
    /**
     * Replaced by the fetch handler's list on success. saveCampaign edits its entries in place, so
     * the adapter and accept see the new links.
     */
    private var campaigns: ArrayList<Campana>? = ArrayList()
    private var position = 0
    private var id: Long = 0
    private var source: Short = 0
    private var vin: String = ""
    private var action_id: Long = 0
    private var brand_id: Long = 0
    /**
     * Set when a save starts. Cleared by loadCampaigns and when the save handler reports back, so
     * taps made while a save runs are ignored.
     */
    private var clicked = false
    private var tvDialogTitle: TextView? = null
    private var clDialogTitlebar: RelativeLayout? = null
    private var handlerGetCampaigns: SyncHandlerGetCampanas? = null
    private var handlerCampaign: SyncHandlerCampaign? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_campaigns)
        Utils.setDimensions(this)
        getViews()
        // getViews must run first, because getBundle dereferences adapter and tvDialogTitle with
        // !!. getBundle must run before getCampaigns so the handler gets id, source, vin and
        // brand_id.
        getBundle()
        getCampaigns()
    }

    private fun getBundle() {
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("action_id")) action_id = bundle.getLong("action_id")
            if (bundle.containsKey("id")) id = bundle.getLong("id")
            if (bundle.containsKey("source")) source = bundle.getShort("source")
            // The !! throws if the key is present but holds null.
            if (bundle.containsKey("vin")) vin = bundle.getString("vin")!!
            if (bundle.containsKey("brand_id")) brand_id = bundle.getLong("brand_id")
            if (bundle.containsKey("position")) position = bundle.getInt("position")
        }
        adapter!!.action_id = action_id
        tvDialogTitle!!.text = getString(R.string.title_campaigns)
    }

    private fun getViews() {
        tvDialogTitle = findViewById<View>(R.id.tvDialogTitle) as TextView
        clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl)
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        lvCampaigns = findViewById<View>(R.id.lvCampaigns) as ListView
        adapter = CampaignsAdapter(this)
        adapter!!.setNotifyOnChange(true)
        lvCampaigns!!.adapter = adapter
        val ivAccept = findViewById<View>(R.id.ivAccept) as ImageView
        Theme.setImageViewEnabled(this, ivAccept, true)
        val ivClose = findViewById<View>(R.id.btnCloseDialog) as ImageView
        ivAccept.setOnClickListener(this)
        ivClose.setOnClickListener(this)

        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        ivClose.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, ivClose, true, Theme.getTextColor(), Theme.getTextColor())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCloseDialog -> close()
            R.id.ivAccept -> accept()
        }
    }

    private fun accept() {
        val intent = Intent()
        val aux = ArrayList<Campana>()
        // Keeps only campaigns linked to this action. For example, with action_id 42, a campaign
        // with ref_id 42 and source 3 is returned, but one with ref_id 42 and source 1 is not.
        for (i in campaigns!!.indices) if (action_id == campaigns!![i].ref_id && campaigns!![i].source == 3.toShort()) aux.add(campaigns!![i])
        intent.putExtra("campaigns", aux as Serializable)
        // position is passed back unchanged on both accept and close.
        intent.putExtra("position", position)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun close() {
        val intent = Intent()
        intent.putExtra("position", position)
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            // Reference identity decides which of the two handlers finished.
            if (handler === handlerGetCampaigns) {
                campaigns = handlerGetCampaigns!!.campaigns
                loadCampaigns()
            } else if (handler === handlerCampaign) {
                // The list is reloaded from the entries that saveCampaign has already changed.
                loadCampaigns()
            }
        } else if (!handler.cancelled) {
            Utils.checkAccess(this, handler)
        }
        // The handler fields are cleared whether or not the sync succeeded, so a new fetch or save
        // can be started.
        if (handler === handlerGetCampaigns) {
            handlerGetCampaigns = null
        }
        if (handler === handlerCampaign) {
            handlerCampaign = null
            clicked = false
        }
        // The dialog is dismissed only while the activity is not finishing.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only action_id, id and source are saved. onRestoreInstanceState runs after onCreate, so
        // the fetch has already started using the intent's values.
        outState.putLong("action_id", action_id)
        outState.putLong("id", id)
        outState.putShort("source", source)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        action_id = savedInstanceState.getLong("action_id")
        id = savedInstanceState.getLong("id")
        source = savedInstanceState.getShort("source")
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetCampaigns) {
            // Only the fetch handler field is cleared here. handlerCampaign and clicked keep their
            // values.
            handlerGetCampaigns = null
        }
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    private fun getCampaigns() {
        handlerGetCampaigns = SyncHandlerGetCampanas(this, this)
        handlerGetCampaigns!!.id = id
        handlerGetCampaigns!!.source = source
        handlerGetCampaigns!!.vin = vin
        handlerGetCampaigns!!.brand_id = brand_id
        handlerGetCampaigns!!.start()
        val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        // The progress dialog is shown after the handler has started. syncDone dismisses it.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_guardando_datos))
    }

    private fun loadCampaigns() {
        clicked = false
        adapter!!.clear()
        for (i in campaigns!!.indices) adapter!!.add(campaigns!![i])
        adapter!!.notifyDataSetChanged()
    }

    private fun saveCampaign(position: Int) {
        // The size check rejects positions past the end of the list.
        if (campaigns != null && campaigns!!.size > position) {
            if (!clicked) {
                clicked = true
                val campana = campaigns!![position]
                handlerCampaign = SyncHandlerCampaign(this, this)
                handlerCampaign!!.id = campana.id
                // Toggles the link. With action_id 42 and ref_id 7, the campaign becomes source 3
                // and ref_id 42. Tapping it again sets it back to this activity's source and id.
                // The local object changes before the save completes.
                if (campana.ref_id != action_id) {
                    handlerCampaign!!.source = 3.toShort()
                    handlerCampaign!!.ref_id = action_id
                    campana.source = 3.toShort()
                    campana.ref_id = action_id
                } else {
                    handlerCampaign!!.source = source
                    handlerCampaign!!.ref_id = id
                    campana.source = source
                    campana.ref_id = id
                }
                handlerCampaign!!.start()
                val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
                progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_guardando_datos))
            }
        }
    }

    fun selectCampaign(position: Int) {
        if (campaigns != null && campaigns!!.size > position) {
            val campana = campaigns!![position]
            // A campaign linked with source 3 to a different action is ignored. For example,
            // source 3 with ref_id 99 while action_id is 42 does nothing.
            if (campana.source != 3.toShort() || campana.ref_id == action_id) saveCampaign(position)
        }
    }

    fun showCampaignParts(position: Int) {
        val intent = Intent(this, CampaignDetail::class.java)
        val bundle = Bundle()
        // Reads from the adapter, not from campaigns. The two hold the same items after
        // loadCampaigns.
        bundle.putParcelable("campaign", adapter!!.getItem(position))
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
