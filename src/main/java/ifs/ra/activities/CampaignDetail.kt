/*
 * Shows one campaign, read from the launching intent, as a dialog-style screen with its code,
 * description, a list of its labours and spare parts, and a total price. onCreate binds the views
 * first and then fills them from the Parcelable extra. While the screen is resumed, a broadcast
 * receiver waits for a message about the current workfile and, when one arrives, offers to jump to
 * ExScheduler. Accept, close and back all finish the screen, but only accept and back set a
 * result. The sync-delegate callbacks dismiss the shared progress dialog.
 */
package ifs.ra.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.CampaignPartsAdapter
import ifs.ra.obj.Campana
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate

class CampaignDetail : BaseActivity(), SyncHandlerDelegate {

    private var tvDialogTitle: TextView? = null
    private var btnAccept: ImageView? = null
    private var btnLogo: ImageView? = null
    private var tvCode: TextView? = null
    private var tvDescription: TextView? = null
    private var tvPrice: TextView? = null
    private var tvRestrictions: TextView? = null
    private var tvSpecialOffer: TextView? = null
    private var lvCampaignParts: ListView? = null
    private var campaignPartsAdapter: CampaignPartsAdapter? = null
    private var campaign: Campana? = null
    private var hlviews: ArrayList<View>? = null
    private var mMessageReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touches outside the window do not close it, so it can only be left through the buttons
        // or back.
        setFinishOnTouchOutside(false)

        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.campaign_detail)
        Globals.init(this)
        // getViews must run before getBundle, because getBundle writes into the views found here.
        getViews()
        getBundle()
    }

    override fun onResume() {
        super.onResume()

        // A new receiver is built on every resume and is removed again in onPause, so the two
        // calls must stay paired.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Get extra data included in the Intent
                val message = intent.getStringExtra("message")
                val wfId = intent.getStringExtra("workfile_id")
                // The stdlib ignoreCase equals on a null wfId is false here, because the other
                // side is never null; broadcasts for other workfiles are ignored.
                if (wfId.equals(Globals.getvExtensionWorkfileId(this@CampaignDetail).toString(), ignoreCase = true)) {
                    val positiveClick = DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        val intent = Intent(this@CampaignDetail, ExScheduler::class.java)
                        startActivity(intent)
                        finish()
                    }
                    Utils.showMessage(message, getString(android.R.string.ok), this@CampaignDetail, positiveClick)
                }
            }
        }
        // Not exported, so only broadcasts from this app with the "unique_name" action reach the
        // receiver.
        registerReceiver(mMessageReceiver, IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED)
        setBrandColor()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mMessageReceiver)
    }

    private fun loading(message: String) {
        val cancel = DialogInterface.OnCancelListener { dialogInterface -> dialogInterface.cancel() }
        // The dialog is stored in the inherited progressDialog field, which syncDone later
        // dismisses.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, message)
    }

    private fun getViews() {
        btnAccept = findViewById<View>(R.id.btnAccept) as ImageView
        tvDialogTitle = findViewById<View>(R.id.tvDialogTitle) as TextView
        (btnAccept)!!.setFocusableInTouchMode(true)
        tvCode = findViewById<View>(R.id.tvCode) as TextView
        tvDescription = findViewById<View>(R.id.tvDescription) as TextView
        tvPrice = findViewById<View>(R.id.tvPrice) as TextView
        lvCampaignParts = findViewById<View>(R.id.lvCampaignParts) as ListView
        (btnAccept)!!.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("accion", "datos")
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            (btnAccept)!!.requestFocus()
            finish()
        }
        (btnAccept)!!.setOnFocusChangeListener({ v, hasFocus ->
            if (hasFocus) {
                v.performClick()
            }
        })
        // These tagged line views are recoloured by setBrandColor on each resume.
        hlviews = Utils.getViewsByTag(findViewById<View>(R.id.clMain) as ConstraintLayout, "horizontal_line")
        btnLogo = findViewById<View>(R.id.btnlogo) as ImageView
        val btnCloseDialog = findViewById<View>(R.id.btnCloseDialog) as ImageView
        btnCloseDialog.setOnClickListener{
            finish()
        }

        //Asignamos colores corporativos
        (tvDialogTitle)!!.setBackgroundColor(Theme.getBrandColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
    }

    private fun getBundle() {
        // Throws if the "campaign" extra or its code is missing.
        campaign = intent.extras!!.getParcelable("campaign")
        (tvDialogTitle)!!.setText(campaign!!.code!!.trim() + " " + campaign!!.campana)
        (tvCode)!!.setText(campaign!!.code!!.trim())
        tvDescription!!.setText(campaign!!.campana)
        campaignPartsAdapter = CampaignPartsAdapter(this)
        lvCampaignParts!!.setAdapter(campaignPartsAdapter)
        calculatePrice()
        loadParts()
    }

    /**
     * The list shows all labours first and then all spare parts, with a single refresh at the end.
     */
    private fun loadParts() {
        campaignPartsAdapter!!.clear()
        for (i in 0 until campaign!!.labours.size) {
            val gamaOperationVO = campaign!!.labours.get(i)
            campaignPartsAdapter!!.add(gamaOperationVO)
        }
        for (i in 0 until campaign!!.spareparts.size) {
            val gamaSparepartVO = campaign!!.spareparts.get(i)
            campaignPartsAdapter!!.add(gamaSparepartVO)
        }
        campaignPartsAdapter!!.notifyDataSetChanged()
    }

    /**
     * Sums price times units over labours and spare parts, then applies Utils.getTaxPrice and
     * currency formatting. For example, one labour at 20.0 for 2 units plus one part at 5.0 for 3
     * units gives 55.0 before tax; an empty campaign gives 0.0.
     */
    private fun calculatePrice() {
        var total_price = 0.0
        var price: Double
        for (i in 0 until campaign!!.labours.size) {
            val gamaOperationVO = campaign!!.labours.get(i)
            price = gamaOperationVO!!.price
            // units must be non-null, or this throws.
            total_price = total_price + price * gamaOperationVO.units!!
        }
        for (i in 0 until campaign!!.spareparts.size) {
            val gamaSparepartVO = campaign!!.spareparts.get(i)
            campaignPartsAdapter!!.add(gamaSparepartVO)
            price = gamaSparepartVO!!.price
            total_price = total_price + price * gamaSparepartVO.units!!
        }

        tvPrice!!.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(total_price), this))
    }

    /**
     * Back returns RESULT_OK with empty extras, while accept adds "accion"="datos", so the parent
     * can tell them apart by that key.
     */
    override fun onBackPressed() {
        //On back needs to inform parent activity
        val bundle = Bundle()
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        // The listener is removed while focusing, so requestFocus does not fire performClick and
        // its "datos" result; it is restored afterwards.
        val focusListener = (btnAccept)!!.onFocusChangeListener
        (btnAccept)!!.onFocusChangeListener = null
        (btnAccept)!!.requestFocus()
        (btnAccept)!!.onFocusChangeListener = focusListener
        super.onBackPressed()
    }

    /**
     * Runs on each resume, so the current brand colour is reapplied to the icons, title and lines.
     */
    private fun setBrandColor() {
        Theme.setImageViewEnabled(this, btnAccept, true, Theme.getBrandColor(), Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnLogo, true, Theme.getBrandColor(), Theme.getBrandColor())
        (tvDialogTitle)!!.setBackgroundColor(Theme.getBrandColor())
        for (view in hlviews!!) {
            view.setBackgroundColor(Theme.getBrandColor())
        }
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (!success) {
            // On failure the handler is asked to cancel before the dialog is closed.
            handler.getCancelled()
        }
        // The dialog is dismissed only while the activity is not finishing, and the field is
        // nulled so the next loading call starts fresh.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        // Error text from the sync handler is passed to Utils for display.
        Utils.parseHandlerMessage(this, handler.getErrorMessage())
    }
}
