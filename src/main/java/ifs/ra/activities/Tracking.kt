/*
 * Shows a dialog-style screen that either starts a tracking entry, with the user picking a reason
 * from a spinner, or stops one when the STOP extra is true, showing its start date, texts and
 * earlier comments. onCreate reads the ids and flags from the launching intent, picks the layout
 * and calls getViews to wire the buttons and spinner. In start mode a SyncHandlerGetTrackingReason
 * fetches the reasons, and syncDone fills the spinner with them. Accept sends a
 * SyncHandlerAddUserTracking; when it succeeds, syncDone returns the ids to the caller with
 * RESULT_OK and finishes. Both handlers live in fields and are compared by identity to tell which
 * request reported back.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.TrackingReasonAdapter
import ifs.ra.obj.TrackingReason
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerAddUserTracking
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetTrackingReason

class Tracking : BaseActivity, SyncHandlerDelegate {
  /**
   * Ids from the launching intent, sent with the add request; in start mode save replaces the
   * reason and importer ids with those of the chosen reason.
   */
  private var close_tracking_id: Long = 0
  private var tracking_reason_id: Long = 0
  private var importer_id: Long = 0
  private var stop: Boolean = false
  private var handlerAddUserTracking: SyncHandlerAddUserTracking? = null
  private var handlerGetTrackingReason: SyncHandlerGetTrackingReason? = null
  private var tracking_reasons: ArrayList<TrackingReason> = ArrayList<TrackingReason>()
  private var hlviews: ArrayList<View>?=null
  /**
   * Spinner position, changed only once reasons are loaded; getViews reads it before any load, so
   * the first selection is always 0.
   */
  private var iSelectedTrackingReason = 0
  private var btnCloseDialog: ImageView?=null
  private var btnAccept: Button? = null
  private var btnLogo: ImageView? = null
  private var tvDialogTitle: TextView?=null
  private var tvTrackingReason: TextView?=null
  private var spTrackingReason: Spinner?=null
  private var etinformacion: EditText?=null
  private var tvtext: TextView?=null
  private var text : String= ""
  private var comments : String= ""
  private var texttime : String=""
  /**
   * Read as a Double from the DATE extra and cut to Long when formatted; Bundle returns 0.0 when
   * the key is missing or holds another type.
   */
  private var datestart : Double=0.0
  private var clDialogTitlebar: RelativeLayout?=null
  private var hl0: View?=null
  private var etDateValue: EditText?=null
  private var etDateValueend: EditText?=null
  private var trackingStatusAdapter : TrackingReasonAdapter?=null

  constructor()  {

  }
  // MARK: - Activity methods
  override fun onCreate(savedInstanceState: Bundle?) {
    // Keeps a tap outside the dialog from closing it without a result.
    setFinishOnTouchOutside(false)
    super.onCreate(savedInstanceState)
    // Must run before setContentView, which both branches below call.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Extras are required; starting this activity without any throws here.
    val extras: Bundle = intent.extras!!
    extras.getLong("close_tracking_id")
    close_tracking_id = extras.getLong("close_tracking_id")
    extras.getLong("tracking_reason_id")
    tracking_reason_id = extras.getLong("tracking_reason_id")
    extras.getLong("importer_id")
    importer_id = extras.getLong("importer_id")
    extras.getBoolean("STOP")
    stop = extras.getBoolean("STOP")

    if (stop){
      setContentView(R.layout.tracking_stop)
      extras.getLong("DATE")
      datestart=extras.getDouble("DATE")

      // Each text is copied only when present, so a missing extra leaves the field as an empty
      // string.
      if (extras.getString("TEXT")!= null){
        text = extras.getString("TEXT").toString()
      }
      if (extras.getString("TEXTTIME")!= null){
        texttime = extras.getString("TEXTTIME").toString()
      }
      if (extras.getString("COMMENTS")!= null){
        comments = extras.getString("COMMENTS").toString()
      }
    }
    else{
      setContentView(R.layout.tracking)
    }

    Globals.init(this)

    getViews()

    // Only start mode needs reasons; stop mode sends the ids it was given.
    if (!stop)loadTrackingReasons()

    // tvDialogTitle is only found inside getViews, so this has to come after that call.
    tvDialogTitle!!.setText(getString(R.string.title_tracking_reason))
  }

  private fun getViews() {
    hl0 = findViewById(R.id.hl0)
    btnLogo = findViewById(R.id.btnlogo)
    btnCloseDialog = findViewById(R.id.btnCloseDialog)
    btnAccept = findViewById(R.id.btnAccept)
    btnAccept!!.setEnabled(true)
    clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl)
    etinformacion= findViewById(R.id.etinformacion)
    // These views exist only in the stop layout; in start mode the casts would fail on null.
    if (stop){
      etinformacion!!.setText(comments)
      tvtext =findViewById<View>(R.id.tvtext) as TextView
      etDateValue=findViewById<View>(R.id.etDateValue) as EditText
      etDateValueend=findViewById<View>(R.id.etDateValueend) as EditText
      // Example: a DATE of 1.7E9 is shown in the app's date format followed by three spaces and
      // the hour and minute.
      etDateValue!!.setText(Utils.getStringDateFromTimestamp(datestart.toLong(),Utils.getStringDateFormat()+"   HH:mm"))
      etDateValueend!!.setText(texttime.toString())
      tvtext!!.setText(text)
    }

    btnAccept!!.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        save()
      }
    })
    btnCloseDialog!!.setOnClickListener {
      setResult(RESULT_CANCELED, Intent())
      finish()
    }
    // Looked up in both modes, so both layouts must hold spTrackingReason or the !! calls below
    // throw.
    tvDialogTitle= findViewById(R.id.tvDialogTitle)
    tvTrackingReason= findViewById(R.id.tvTrackingReason)
    spTrackingReason= findViewById<Spinner>(R.id.spTrackingReason)

    trackingStatusAdapter =  TrackingReasonAdapter(this);
    trackingStatusAdapter!!.setNotifyOnChange(true)
    trackingStatusAdapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
    spTrackingReason!!.setAdapter(trackingStatusAdapter)
    spTrackingReason!!.setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener{
      override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        // Ignores positions reported while the list is still empty.
        if (tracking_reasons.size>0)
          iSelectedTrackingReason = position
      }

      override fun onNothingSelected(p0: AdapterView<*>?) {
      }

    })
    spTrackingReason!!.setSelection(iSelectedTrackingReason)
  }

  private fun setBrandColor() {

    // Assumes the accept button's background is a GradientDrawable; the cast throws otherwise.
    var background: GradientDrawable = (btnAccept!!.background as GradientDrawable)
    background.setStroke(4,
      Theme.getSecondaryColor())
    btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
    Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
    tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
    tvDialogTitle!!.setTextColor(Theme.getTextColor())
    clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())

  }

  /**
   * Runs on every return to the foreground, so theme colours are applied again after each resume.
   */
  override fun onResume() {
    super.onResume()
    setBrandColor()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

  }

  private fun loadTrackingReasons() {
    loading(getString(R.string.title_loading))
    handlerGetTrackingReason = SyncHandlerGetTrackingReason(this, this)
    handlerGetTrackingReason!!.start()
  }

  private fun loading(title: String) {
    val listener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
    // The current dialog is passed in and the returned one is kept, so later dismissals act on
    // that dialog.
    progressDialog = Utils.showNewProgressDialog(this, progressDialog, title)
  }

  /**
   * On failure, nothing is shown if the handler was cancelled; otherwise access is checked, and a
   * message appears only when the error field equals dms_error, ignoring case.
   */
  override fun syncDone(success: Boolean, handler: SyncHandler) {
    if (success) {
      if (handler === handlerGetTrackingReason) {
        if (!Utils.checkActivityIsFinishing(this)) {
          if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
          }
        }
        tracking_reasons = handlerGetTrackingReason!!.trackingReasons
        loadTrackingSpinner()
      } else if (handler === handlerAddUserTracking) {
        val bundle = Bundle()
        val returnIntent = Intent()
        // opentrack comes from the finished add request, and the ids are the ones that save sent.
        returnIntent.putExtra("opentrack", handlerAddUserTracking!!.opentrack)
        returnIntent.putExtra("tracking_reason_id", tracking_reason_id)
        returnIntent.putExtra("importer_id", importer_id)
        returnIntent.putExtras(bundle)
        setResult(Activity.RESULT_OK, returnIntent)
        // Cleared before finish so catchHandlerMessage will not match this handler again.
        handlerAddUserTracking = null
        finish()
      }
    } else {
      if (!handler.cancelled) {
        Utils.checkAccess(this, handler)
        if (handler.errorMessage != null
          && handler.field.equals("dms_error", ignoreCase = true)
        ) {
          Utils.showMessageMaterial(handler.errorMessage, getString(R.string.title_ok), this)
        }
      }
    }
    // The reasons handler is cleared on success and on failure alike; the add handler is cleared
    // here only after success.
    if (handler === handlerGetTrackingReason) {
      handlerGetTrackingReason = null
    }
    // The dialog is dismissed only while the activity is alive; when the reasons load succeeds it
    // is already null here.
    if (!Utils.checkActivityIsFinishing(this)) {
      if (progressDialog != null) {
        progressDialog!!.dismiss()
        progressDialog = null
      }
    }
  }

  /**
   * Drops whichever handler sent the message and hands its error text, possibly null, to
   * Utils.parseHandlerMessage.
   */
  override fun catchHandlerMessage(handler: SyncHandler?) {
    if (handler === handlerGetTrackingReason) {
      handlerGetTrackingReason = null
    }
    if (handler === handlerAddUserTracking) {
      handlerAddUserTracking = null
    }
    Utils.parseHandlerMessage(this, handler?.errorMessage)
  }

  private fun loadTrackingSpinner() {
    // Only reasons with a positive id are listed, so spinner positions can differ from list
    // indexes. For example, ids [0, 5, 7] show 5 and 7 at positions 0 and 1, which is why save
    // reads selectedItem rather than the index.
    trackingStatusAdapter!!.clear()
    for (i in 0 until tracking_reasons.size) {
      if (tracking_reasons[i].id > 0)
        trackingStatusAdapter!!.add(tracking_reasons[i])
    }
    trackingStatusAdapter!!.notifyDataSetChanged()
  }

  private fun save() {
    // Start mode needs a chosen reason; stop mode always goes ahead, even with an empty spinner.
    if (spTrackingReason!!.selectedItem == null&&!stop) {
      Utils.showMessage(getString(R.string.title_warning_select_tracking_reason), getString(R.string.title_ok), this)

    } else {
      loading(getString(R.string.title_loading));
      handlerAddUserTracking = SyncHandlerAddUserTracking(this, this)
      handlerAddUserTracking!!.close_tracking_id=close_tracking_id
      // The typed comment is sent in both modes; in stop mode the field starts with the COMMENTS
      // extra.
      handlerAddUserTracking!!.comment=etinformacion!!.text.toString()
      if (!stop){
        // When not stopping, the reason and importer ids come from the selected spinner entry
        // and overwrite the ids passed in the extras. When stopping, the ids from the
        // extras are sent unchanged.
        tracking_reason_id = (spTrackingReason!!.selectedItem as TrackingReason).id
        importer_id = (spTrackingReason!!.selectedItem as TrackingReason).importer_id
      }
      handlerAddUserTracking!!.trackingReasonId=tracking_reason_id
      handlerAddUserTracking!!.importerId=importer_id
      // Runs asynchronously; the outcome comes back through syncDone or catchHandlerMessage.
      handlerAddUserTracking!!.start()
    }

  }



}
