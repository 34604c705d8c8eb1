/*
 * Records a driven track on a map screen and hands it to a sync handler and a background upload.
 * Location fixes come from LocationService through a LocationUpdatesBroadcastReceiver registered
 * with LocalBroadcastManager, reach newLocation and onLocationChanged, and while recording is
 * started each fix is appended to the RecorridoNuevo, adds to its distance, extends the drawn
 * polyline and is saved offline under the reception id. The start and stop buttons toggle the
 * started and listening flags and keep the Chronometer continuous across pauses. The accept button
 * confirms, writes the points to a file and starts a SyncHandlerAddWFTrack; on success syncDone
 * queues a WorkManager upload that checkUpload follows, and a succeeded upload deletes the file
 * and the offline copy. GPS state is an integer from 0 to 3 that drives the indicator, and a
 * recording can only start once it has reached 3.
 */
package ifs.ra.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.ProbadorAdapter
import ifs.ra.amazon.UploadWorker
import ifs.ra.location.GPSPermissionUtils
import ifs.ra.location.LocationService
import ifs.ra.location.LocationUpdatesBroadcastReceiver
import ifs.ra.location.NewLocationCallback
import ifs.ra.obj.CarLog
import ifs.ra.obj.RecorridoNuevo
import ifs.ra.obj.RecorridoPunto
import ifs.ra.obj.User
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerAddWFTrack
import ifs.ra.sync.SyncHandlerDelegate

import java.io.File
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Acts as the SyncHandlerDelegate for the track sync (syncDone, catchHandlerMessage), as the Maps
 * SDK renderer callback, and as the NewLocationCallback that the broadcast receiver calls with
 * each fix.
 */
class NewTrack : BaseAppCompatActivity(), SyncHandlerDelegate, OnMapsSdkInitializedCallback,
    NewLocationCallback {

    /**
     * Assigned inside the getMapAsync callback, so it stays null until the map is ready; every
     * map-drawing method checks for null and skips its work until then.
     */
    private var mMap: GoogleMap? = null
    /**
     * Created on the first recorded fix in loadMapaData, and its null state is what places the
     * green start marker exactly once; after that it collects every recorded coordinate.
     */
    private var trackPol: PolylineOptions? = null
    /**
     * Red marker at the last recorded point, placed by addStopIcon on stop and removed by doStart
     * when recording resumes.
     */
    private var stopMark: Marker? = null
    /**
     * Current-position marker, created on the first fix with the camera zoomed in, then moved on
     * each later fix whether or not recording is on.
     */
    private var locationMark: Marker? = null
    /**
     * Circle that follows the current position the same way as locationMark.
     */
    private var circleMap: Circle? = null
    private lateinit var btnCloseDialog: ImageView
    private lateinit var btnAccept: ImageView
    private lateinit var btnSpeak: ImageView
    private lateinit var clDialogTitlebar: RelativeLayout
    private lateinit var tvDialogTitle: TextView
    private lateinit var llContainer: LinearLayout
    /**
     * Views inside llContainer tagged "h_line"; setBrandColor paints them with the secondary
     * color.
     */
    private lateinit var etViews: ArrayList<View>
    private lateinit var imgDistance: ImageView
    private lateinit var imgDriver: ImageView
    private lateinit var tvDate: TextView
    private lateinit var tvTime: TextView
    private lateinit var imgCalendar: ImageView
    private lateinit var imgTime: ImageView
    private lateinit var tvDistance: TextView
    private lateinit var tvDistanceLabel: TextView
    private lateinit var spDriver: Spinner
    private lateinit var fabStart: FloatingActionButton
    private lateinit var fabStop: FloatingActionButton
    private lateinit var etComments: EditText
    private lateinit var chTime: Chronometer
    private lateinit var imgComments: ImageView

    private var driverAdapter: ProbadorAdapter? = null
    /**
     * Either loaded from the offline copy for reception_id or newly created in onCreate, so it is
     * non-null from then on, which the many !! uses depend on.
     */
    private var recorrido: RecorridoNuevo? = null
    /**
     * Read from the "id_recepcion" extra; used as the key for the offline save, load and delete,
     * and copied into recorrido.recepcionId.
     */
    private var reception_id: String? = ""
    private var kms: String? = ""

    /**
     * True only while points are being recorded; onLocationChanged adds points, distance and
     * polyline only when it is set.
     */
    private var started = false
    /**
     * Set true in onCreate before any start; doStop returns at once when it is false, so its work
     * runs once per recording, and doFinish calls doStop only while it is true.
     */
    private var listening = false
    /**
     * SystemClock.elapsedRealtime() at the last stop; 0 means there has been no stop yet, which
     * makes doStart treat the next start as the first one.
     */
    private var lastPause: Long = 0
    /**
     * doStart refuses to begin unless this is 3, and every received fix sets it to 3.
     */
    private var gpsStatus = 0// 0:Disable Gps,1:Enable Gps,2:Searching GPS,3:Gps location Adquired
    private var gpsAnimation: Animation? = null
    /**
     * Previous recorded fix, used as the origin of the next distance increment; saved and restored
     * with the instance state.
     */
    private var lastUserLocation: Location? = null
    private lateinit var tvGps: TextView
    private lateinit var ivGps: ImageView

    /**
     * Taken from the optional "source" extra, otherwise 0, and passed unchanged to the sync
     * handler.
     */
    private var source = 0
    /**
     * Built in onCreate with this activity as its callback; registered in setUpLocationListener
     * and again when doStart resumes, and unregistered by stopLocationUpdates.
     */
    private lateinit var locationBroadcastReceiver : LocationUpdatesBroadcastReceiver

    /**
     * Dialog listing the speech-recognition results; an item tap appends the chosen text to the
     * comments and dismisses it.
     */
    private var match_text_dialog: Dialog? = null
    private var matches_text: ArrayList<String>? = null
    /**
     * File written from the points when the save is confirmed; syncDone renames it after the
     * handler's id before queueing its upload.
     */
    private var gpxFile: File? = null
    /**
     * Current sync handler; syncDone and catchHandlerMessage compare against it by identity and
     * then clear it, so later callbacks from the same handler are ignored.
     */
    private var handlerAddWFTrack: SyncHandlerAddWFTrack? = null

    /**
     * Spinner positions map one-to-one onto this list, because loadDrivers adds entries in list
     * order and saveData indexes the list by the spinner's selected position.
     */
    private var drivers_list: ArrayList<User> = ArrayList()
    private var locationProvider: String? = null
    /**
     * Request code for the speech-recognition activity, checked in onActivityResult.
     */
    private val REQUEST_CODE = 1111
    private val KEY_STARTED = "Started"
    private val KEY_LISTENING = "Listening"
    private val KEY_LAST_USER_LOCATION = "LastUserLocation"
    private val KEY_LOCATION_PROVIDER = "LocationProvider"

    /**
     * Receives every fix forwarded by newLocation, including fixes that arrive while recording is
     * stopped.
     */
    fun onLocationChanged(location: Location) {
        val myCoord = LatLng(location.latitude, location.longitude)

            // Outside recording only the GPS status and the current-position marker are updated.
            if (started) {
                this.recorrido!!.addPunto(
                    RecorridoPunto(
                        location.latitude,
                        location.longitude
                    )
                )
                // Enables the accept button as soon as the first point exists.
                this.checkSaveButton()
                // doStop does not clear lastUserLocation, so the first fix after a resume measures
                // its distance from the last fix before the pause.
                if (this.lastUserLocation != null) {
                    // distanceTo returns metres, divided into kilometres: for fixes 250 m apart,
                    // 250 / 1000.0 adds 0.25 to the distance.
                    this.recorrido!!.incDistancia(location.distanceTo(this.lastUserLocation!!).toDouble() / 1000.0)
                }

                this.lastUserLocation = location
                loadMapaData(myCoord)
                loadDistance()
                // Saves the offline copy after every recorded fix, so a later onCreate for the
                // same reception id can resume the track.
                this.saveData()
            }
            // Any fix marks the location as acquired, which is the condition doStart checks.
            this.changeGpsStatus(3)
            loadInitialMapaData(myCoord)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests the latest map renderer; the result arrives in onMapsSdkInitialized.
        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)
        // The window feature must be requested before setContentView, or Android throws when
        // adding it later.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.new_track)
        // Binds all views first, since everything below writes to them; getBundle must then run
        // before loadDrivers, which reads drivers_list and recorrido.probadorId.
        this.getViews()
        this.getBundle()
        // Resumes a track saved offline by saveData for the same reception id.
        if (RecorridoNuevo.existsOffline(this@NewTrack, this.reception_id)) {
            this.recorrido = RecorridoNuevo.loadOffline(
                this@NewTrack,
                this.reception_id
            )
        }

        if (this.recorrido == null) {
            this.recorrido = RecorridoNuevo()
        }

        // Set even on a loaded copy, so the record always carries the id the activity was opened
        // with.
        this.recorrido!!.recepcionId = this.reception_id
        tvDate.setText(
            Utils.getDateTimeFormat(
                Utils.formatDateTime(
                    Utils.FORMAT_DATE,
                    Date()
                ), this
            )
        )
        tvDistance.text = Utils.formatDistance(this@NewTrack, 0.0)
        listening = true
        locationBroadcastReceiver = LocationUpdatesBroadcastReceiver(this)
        this.loadDrivers()
        // Runs after loadDrivers so a restored started flag is in place before updateButtons
        // chooses which FAB to show.
        this.updateValuesFromBundle(savedInstanceState)
        updateButtons()
        // Called last, since it may start the location service and register the receiver, which
        // can deliver fixes at once.
        CheckGPSStatus()

    }

    private fun getViews() {
        llContainer = findViewById(R.id.llContainer)
        // Gathers the separator views by tag so setBrandColor can tint them.
        etViews = Utils.getViewsByTag(llContainer, "h_line")
        spDriver = findViewById(R.id.spDriver)
        spDriver.setBackgroundDrawable(resources.getDrawable(R.drawable.spinner))
        Utils.setViewPaddings(spDriver, this@NewTrack)
        tvDialogTitle = findViewById(R.id.tvDialogTitle)
        tvDialogTitle.setText(getString(R.string.title_nuevo_recorrido_pruebas))
        ivGps = findViewById(R.id.ivGps)
        tvGps = findViewById(R.id.tvGps)
        btnCloseDialog = findViewById(R.id.btnCloseDialog)
        btnCloseDialog!!.setOnClickListener { doBack() }
        clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl)
        fabStart = findViewById(R.id.fabStart)
        fabStart.setOnClickListener { doStart() }
        fabStop = findViewById(R.id.fabStop)
        fabStop.setOnClickListener { doStop() }
        val fragment = fragmentManager.findFragmentById(R.id.map) as MapFragment

        // Fixes that arrive before this callback are still recorded in recorrido, but they are not
        // drawn because mMap is null.
        fragment.getMapAsync(
            OnMapReadyCallback { googleMap ->
                synchronized(this) {
                    mMap = googleMap
                }
            }
        )

        btnAccept = findViewById(R.id.btnAccept)
        btnAccept!!.setOnClickListener { doFinish() }
        btnSpeak = findViewById(R.id.btnSpeak)
        // Opens the speech recognizer; with no activity able to handle it, it opens the store
        // listing for the search app, and if that also has no handler, the same listing as a web
        // page.
        btnSpeak!!.setOnClickListener(View.OnClickListener {
            var intent: Intent
            try {
                intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                // The recognized text is returned to onActivityResult under this request code.
                startActivityForResult(intent, this.REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                try {
                    intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "market://details?id=com.google.android.googlequicksearchbox"
                        )
                    )
                    startActivity(intent)
                } catch (e1: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                "https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"
                            )
                        )
                    )
                }
            }
        })
        tvDate = findViewById(R.id.tvDate)
        tvTime = findViewById(R.id.tvTime)
        etComments = findViewById(R.id.etComments)
        tvDistance = findViewById(R.id.tvDistance)
        tvDistanceLabel = findViewById(R.id.tvDistanceLabel)
        var lblDistance: String = resources.getString(R.string.km_rec)
        val systemOfmeasurement = Globals.getvUnitsSystem(this)
        // non-metric units system uses the miles label
        if (systemOfmeasurement!! > 0) {
            lblDistance = resources.getString(R.string.millas_rec)
        }
        tvDistanceLabel!!.setText(lblDistance)
        imgCalendar = findViewById(R.id.imgCalendar)
        imgTime = findViewById(R.id.imgTime)
        imgDistance = findViewById(R.id.imgDistance)
        imgDriver = findViewById(R.id.imgDriver)
        imgComments = findViewById(R.id.imgComments)
        chTime = findViewById(R.id.chTime)
    }

    private fun getBundle() {
        // The extras bundle is required; the activity throws here if it was started without
        // extras.
        val extras: Bundle = this.intent.extras!!
        this.reception_id = extras.getString("id_recepcion")
        val sl = extras.getSerializable("drivers")
        // Replaces the default empty list only when the extra really is an ArrayList.
        if (sl is ArrayList<*>) {
            this.drivers_list = sl as ArrayList<User>
        }
        if (intent.hasExtra("source")) this.source = extras.getInt("source")
        this.kms = extras.getString("kms")

        // When the current user is the test driver, they are moved to the front of the list so the
        // spinner can default to them.
        if (Globals.getvTestDriver() == 1) {
            if (drivers_list.size > 0) {
                if (drivers_list[0].id != Globals.getvUserID().toLong()) {

                    // Example: list [A, B, C] with the user as C gives rolIndex 2 and the swap
                    // gives [C, B, A]; with a secondary role, removeAt(1) then drops B, leaving
                    // [C, A]. If the user is not in the list, rolIndex stays 0, the swap changes
                    // nothing and nothing is removed.
                    var rolIndex = 0
                    for (pos in drivers_list.indices) {
                        if (drivers_list[pos].id == Globals.getvUserID().toLong()) {
                            rolIndex = pos
                        }
                    }
                    // move the current user to the first position
                    Collections.swap(drivers_list, 0, rolIndex)
                    val ret = Globals.getSecondary_role(this)
                    if (ret!! > 0 && rolIndex > 0) {
                        // with a secondary role, drop the entry before the current user's old position
                        drivers_list.removeAt(rolIndex - 1)
                    }
                }
            }
        }
    }

    /**
     * Restores the same fields as onRestoreInstanceState; each key is read only if present, so a
     * missing key keeps the field's current value.
     */
    private fun updateValuesFromBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(this.KEY_LAST_USER_LOCATION)) {
                this.lastUserLocation =
                    savedInstanceState.getParcelable(this.KEY_LAST_USER_LOCATION)
            }
            if (savedInstanceState.keySet().contains(this.KEY_LOCATION_PROVIDER)) {
                this.locationProvider =
                    savedInstanceState.getString(this.KEY_LOCATION_PROVIDER)
            }
            if (savedInstanceState.keySet().contains(this.KEY_STARTED)) {
                this.started = savedInstanceState.getBoolean(this.KEY_STARTED)
            }
            if (savedInstanceState.keySet().contains(this.KEY_LISTENING)) {
                this.listening = savedInstanceState.getBoolean(this.KEY_LISTENING)
            }
        }
    }

    /**
     * Applies the current Theme colors to the title bar, the stop button, the row icons and the
     * separators; called from onResume, so colors are reapplied each time the activity returns.
     */
    private fun setBrandColor() {
        tvDialogTitle.setBackgroundColor(Theme.brandColor)
        tvDialogTitle.setTextColor(Theme.textColor)
        btnCloseDialog!!.setBackgroundColor(Theme.brandColor)
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.textColor, Theme.textColor)
        fabStop!!.setBackgroundTintList(ColorStateList.valueOf(Theme.secondaryColor))
        clDialogTitlebar.setBackgroundColor(Theme.brandColor)
        Theme.setImageViewEnabled(this, imgCalendar, true)
        Theme.setImageViewEnabled(this, imgTime, true)
        Theme.setImageViewEnabled(this, imgDistance, true)
        Theme.setImageViewEnabled(this, imgDriver, true)
        Theme.setImageViewEnabled(this, imgComments, true)
        val imgLogo = findViewById<ImageView>(R.id.btnlogo)
        Theme.setImageViewEnabled(this, btnSpeak, true)
        for (etView in etViews) {
            etView.setBackgroundColor(Theme.secondaryColor)
        }
    }

    override fun onResume() {
        super.onResume()
        setBrandColor()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Ignored while already recording; otherwise starts only after a fix has been acquired.
     */
    private fun doStart() {
        if (this.started) return
        if (this.gpsStatus == 3) {
            this.started = true
            this.listening = true
            this.updateButtons()
            // Resuming removes the red stop marker placed by the previous stop.
            if (this.stopMark != null) {
                this.stopMark!!.remove()
                this.stopMark = null
            }
            // First start: the chronometer begins at zero and fechaIni is stamped, with fechaFin
            // cleared.
            if (this.lastPause == 0L) {
                chTime.base = SystemClock.elapsedRealtime()
                chTime.start()
                this.recorrido!!.fechaIni = Date()
                this.recorrido!!.fechaFin = null
            } else {
                // Shifts the base forward by the paused time so the elapsed display resumes where
                // it stopped: base 1000, stopped at 5000 (4000 shown) and resumed at 9000 gives
                // base 1000 + 9000 - 5000 = 5000, still showing 4000.
                chTime.base = chTime.base + SystemClock.elapsedRealtime() - this.lastPause
                chTime.start()
                // doStop unregistered the receiver, so resuming must register it again for fixes
                // to arrive.
                LocalBroadcastManager.getInstance(this@NewTrack)
                    .registerReceiver(locationBroadcastReceiver, IntentFilter("GPSLocationUpdates"))
            }
        } else {
            Utils.showMessage(
                getString(R.string.gps_signal_not_found),
                getString(R.string.title_ok),
                this
            )
        }
    }

    /**
     * Ends a recording segment: stamps fechaFin, marks the last point, stops delivery of fixes to
     * this activity and freezes the chronometer. LocationService itself is only sent ACTION_STOP
     * from doFinish and onDestroy.
     */
    private fun doStop() {
        if (!this.listening) return
        this.recorrido!!.fechaFin = Date()
        this.listening = false
        this.started = false
        addStopIcon()
        stopLocationUpdates()
        updateButtons()
        // Stored so that the next doStart takes the resume path and offsets the chronometer.
        lastPause = SystemClock.elapsedRealtime()
        chTime.stop()
    }

    private fun doFinish() {
        // A track with no points cannot be saved.
        if (this.recorrido!!.puntos.size == 0) {
            Utils.showMessage(
                getString(R.string.title_error_recorrido_sin_puntos),
                getString(R.string.title_ok),
                this
            )
            return
        }
        // Stopping first guarantees fechaFin is set before the data is sent.
        if (this.listening) this.doStop()
        val positiveCallback: DialogInterface.OnClickListener = DialogInterface.OnClickListener{ dialog: DialogInterface?, id: Int ->
            dialog!!.dismiss()
            // Refreshes the driver, comments and offline copy from the form before the points are
            // written to a file.
            this.saveData()
            // A null file aborts the save with an error message and leaves the activity open.
            gpxFile = recorrido!!.savePointsToFile(this@NewTrack, "tmp")
            if (gpxFile == null) {
                Utils.showMessage(getString(R.string.comentario7), getString(R.string.title_ok),
                    this@NewTrack
                )
                return@OnClickListener
            }
            // The progress dialog opened here is dismissed in syncDone or by doneLoading.
            this.loading()
            handlerAddWFTrack = SyncHandlerAddWFTrack(this@NewTrack, this)
            handlerAddWFTrack!!.id_ra = recorrido!!.recepcionId
            handlerAddWFTrack!!.userId = recorrido!!.probadorId
            handlerAddWFTrack!!.comments = recorrido!!.comentarios
            handlerAddWFTrack!!.startKm = recorrido!!.kmIni
            // kmIni is always set to 0 by saveData, so finishKm equals the recorded distance: 3.2
            // recorded gives 0 + 3.2.
            handlerAddWFTrack!!.finishKm = recorrido!!.kmIni + recorrido!!.distancia
            handlerAddWFTrack!!.startDate = recorrido!!.fechaIni
            handlerAddWFTrack!!.finishDate = recorrido!!.fechaFin
            handlerAddWFTrack!!.source = source
            handlerAddWFTrack!!.start()
            // Stops the location service as soon as the sync has started, whatever its outcome.
            val locationService = Intent(applicationContext, LocationService::class.java)
            locationService.action = "ACTION_STOP"
            startService(locationService)
        }
        val negativeCallback: DialogInterface.OnClickListener = DialogInterface.OnClickListener{ dialog: DialogInterface, id: Int ->
            dialog.cancel()
        }
        Utils.showTwoButtonsMessage(
            this, getString(R.string.title_guardar_recorrido_pruebas),
            getString(R.string.si), positiveCallback, getString(R.string.no), negativeCallback, false
        )
    }

    private fun doBack() {
        // With recorded points, leaving asks for confirmation and then deletes the offline copy;
        // with none, the activity simply closes.
        if (this.recorrido!!.puntos.size > 0) {
            val positiveCallback: DialogInterface.OnClickListener = DialogInterface.OnClickListener{ dialog: DialogInterface, id: Int ->
                RecorridoNuevo.deleteOffline(this@NewTrack, reception_id)
                dialog.cancel()
                finish()
            }

            val negativeCallback: DialogInterface.OnClickListener = DialogInterface.OnClickListener{ dialog: DialogInterface, id: Int ->
                dialog.cancel()
            }

            Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar),
                getString(R.string.si),positiveCallback, getString(R.string.no), negativeCallback, false)
        } else {
            finish()
        }
       }

    private fun addStopIcon() {
        // Places the marker at the last recorded point, creating it once and moving it on later
        // stops; with no map yet, mMap?.addMarker leaves it null.
        if (this.recorrido!!.puntos.size > 0) {
            val myCoord = LatLng(
                this.recorrido!!.puntos[this.recorrido!!.puntos.size - 1].latitude,
                this.recorrido!!.puntos[this.recorrido!!.puntos.size - 1].longitude
            )
            if (this.stopMark == null) {
                this.stopMark = mMap?.addMarker(
                    MarkerOptions()
                        .position(myCoord)
                        .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("round_red", 40, 40)!!))
                        .anchor(0.5f, 0.5f)
                )
            } else {
                this.stopMark!!.position = myCoord
            }
        }
    }

    private fun loadDistance() {
        // Zero and negative distances both display as 0.0.
        if (this.recorrido!!.distancia > 0) {
            tvDistance.text =
                Utils.formatDistance(this@NewTrack, this.recorrido!!.distancia)
        } else {
            tvDistance.text = Utils.formatDistance(this@NewTrack, 0.0)
        }
    }

    /**
     * Only the flags and the last fix go into the bundle; the points themselves survive through
     * the offline copy saved by saveData.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(this.KEY_STARTED, this.started)
        outState.putBoolean(this.KEY_LISTENING, this.listening)
        outState.putParcelable(this.KEY_LAST_USER_LOCATION, this.lastUserLocation)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onStart and sets the same fields again from the bundle, using the same key checks
     * as updateValuesFromBundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.keySet().contains(this.KEY_LAST_USER_LOCATION)) {
            this.lastUserLocation =
                savedInstanceState.getParcelable(this.KEY_LAST_USER_LOCATION)
        }
        if (savedInstanceState.keySet().contains(this.KEY_LOCATION_PROVIDER)) {
            this.locationProvider =
                savedInstanceState.getString(this.KEY_LOCATION_PROVIDER)
        }
        if (savedInstanceState.keySet().contains(this.KEY_STARTED)) {
            this.started = savedInstanceState.getBoolean(this.KEY_STARTED)
        }
        if (savedInstanceState.keySet().contains(this.KEY_LISTENING)) {
            this.listening = savedInstanceState.getBoolean(this.KEY_LISTENING)
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Stores the status and updates the indicator; status 0 uses a different tint from 1 to 3, and
     * only 2 and 3 animate. Values outside 0 to 3 are stored without changing the indicator.
     */
    private fun changeGpsStatus(status: Int) {
        this.gpsStatus = status
        when (this.gpsStatus) {
            0 -> {
                Theme.setImageViewEnabled(this, ivGps, true, Color.parseColor("#ca262c"), Theme.secondaryColor)
                tvGps.text = resources.getString(R.string.title_gps_no_activo)
                gpsAnimation(false)
            }
            1 -> {
                tvGps.text = resources.getString(R.string.title_gps_activo)
                Theme.setImageViewEnabled(this, ivGps, true, Color.parseColor("#7BD042"), Theme.secondaryColor)
                gpsAnimation(false)
            }
            2 -> {
                tvGps.text = resources.getString(R.string.title_gps_searching)
                Theme.setImageViewEnabled(this, ivGps, true, Color.parseColor("#7BD042"), Theme.secondaryColor)
                gpsAnimation(true)
            }
            3 -> {
                tvGps.text = resources.getString(R.string.title_gps_location_adquired)
                Theme.setImageViewEnabled(this, ivGps, true, Color.parseColor("#7BD042"), Theme.secondaryColor)
                gpsAnimation(true)
            }
        }
    }

    /**
     * Each active call loads a fresh animation and starts it, so every fix, which sets status 3,
     * restarts the animation.
     */
    private fun gpsAnimation(active: Boolean) {
        if (active) {
            gpsAnimation = AnimationUtils.loadAnimation(this, R.anim.tween)
            ivGps.startAnimation(gpsAnimation)
        } else {
            if (ivGps.animation != null) {
                ivGps.animation.cancel()
                ivGps.animation.reset()
            }
        }
    }

    // Progress //--------------------------------------------------------------------------------------------------------------
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        // A successful result is acted on only when it comes from the current track handler.
        if (success) {
            if (handler === this.handlerAddWFTrack) {
                // The upload file is named after the id the handler received plus the track file
                // extension.
                val newFile = File(cacheDir, this.handlerAddWFTrack!!.id.toString() + Globals.RECORRIDO_FILE_EXT)
                // If the rename fails, the upload falls back to the original temporary file path.
                if (gpxFile!!.renameTo(newFile)) {
                    uploadTransfer(this.handlerAddWFTrack!!.keyName, newFile.absoluteFile.absolutePath)
                } else {
                    uploadTransfer(this.handlerAddWFTrack!!.keyName, gpxFile!!.absoluteFile.absolutePath)
                }
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
                // The activity closes right after queueing the upload; the upload itself continues
                // under WorkManager.
                finish()
            }
        } else {
            // The error message is skipped when the handler was cancelled.
            if (!handler.cancelled && handler === this.handlerAddWFTrack) Utils.showMessage(
                getString(R.string.comentario7),
                "OK",
                this
            )
        }
        // Clearing the reference makes any later callback from the same handler fall through the
        // identity checks.
        if (handler === this.handlerAddWFTrack) this.handlerAddWFTrack = null
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Drops the current handler and passes its error message to Utils.parseHandlerMessage for
     * display.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === this.handlerAddWFTrack) this.handlerAddWFTrack = null
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }

    /**
     * The accept button is enabled exactly when recorrido has at least one point.
     */
    private fun checkSaveButton() {
        if (this.recorrido == null || this.recorrido!!.puntos == null || this.recorrido!!.puntos.size <= 0) {
            Theme.setImageViewEnabled(this, btnAccept, false, Theme.secondaryColor, Theme.disabledColor)
            btnAccept.isEnabled = false
        } else {
            Theme.setImageViewEnabled(this, btnAccept, true, Theme.secondaryColor, Theme.disabledColor)
            btnAccept.isEnabled = true
        }
    }

    /**
     * The first call creates the polyline and a green start marker; each call appends the
     * coordinate and adds the polyline again with all points so far, then centers the camera on
     * the new point.
     */
    private fun loadMapaData(myCoord: LatLng) {
        if (mMap != null) {
            try {
                val bounds = LatLngBounds.builder()

                // Initial point
                if (trackPol == null) {
                    trackPol = PolylineOptions()
                    mMap!!.addMarker(MarkerOptions()
                        .position(myCoord)
                        .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("round_green", 40, 40)!!))
                        .anchor(0.5f, 0.5f)
                    )
                }

                // track polylines
                trackPol!!.width(4f)
                trackPol!!.color(ContextCompat.getColor(this, R.color.red))
                trackPol!!.add(myCoord)
                bounds.include(myCoord)
                mMap!!.addPolyline(trackPol!!)

                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(myCoord))


            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showMessage(getString(R.string.comentario7), "OK", this)
            }
            // Also closes any pending progress dialog once drawing has been attempted.
            doneLoading()
        }
    }

    /**
     * Keeps the current-position marker and circle on the latest fix: the first fix animates to
     * zoom level 19, later fixes only recenter the camera.
     */
    private fun loadInitialMapaData(myCoord: LatLng) {
        if (mMap != null) {
            try {
                val bounds = LatLngBounds.builder()

                bounds.include(myCoord)
                if (this.locationMark == null) {
                    this.locationMark = mMap!!.addMarker(
                        MarkerOptions()
                            .position(myCoord)
                    )
                    mMap!!.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            myCoord, 19f
                        )
                    )
                } else {
                    this.locationMark!!.position = myCoord
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLng(myCoord))
                }

                if (this.circleMap == null) {
                    val circleOptions = CircleOptions()
                    circleOptions.center(myCoord)
                    // The circle radius is in metres, as the Maps SDK defines it.
                    circleOptions.radius(20.0)
                    circleOptions.fillColor(570425599)
                    circleOptions.strokeColor(587137024)
                    circleOptions.strokeWidth(4.0f)
                    this.circleMap = mMap!!.addCircle(circleOptions)
                } else {
                    this.circleMap!!.center = myCoord
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showMessage(getString(R.string.comentario7), "OK", this)
            }
            doneLoading()
        }
    }

    /**
     * Dismisses the progress dialog unless the activity is finishing, and clears it so a second
     * call does nothing.
     */
    private fun doneLoading() {
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Builds the driver adapter once and picks the spinner's default: with no saved driver
     * (probadorId 0) and a test-driver user, the user's own entry; otherwise the entry whose id
     * equals the saved probadorId. With no match the first entry stays selected.
     */
    private fun loadDrivers() {
        var selectedIndex = 0
        if (this.driverAdapter == null) {
            this.driverAdapter =
                ProbadorAdapter(this@NewTrack)
            this.driverAdapter!!.setNotifyOnChange(true)
            this.driverAdapter!!.clear()

            for (i in 0 until drivers_list.size) {

                if (this.recorrido!!.probadorId == 0L && Globals.getvTestDriver() == 1) {
                    if (Globals.getvUserID().toLong() == drivers_list[i].id) {
                        selectedIndex = i
                    }
                } else {
                    if (this.recorrido!!.probadorId == drivers_list[i].id) {
                        selectedIndex = i
                    }
                }
                this.driverAdapter?.add(drivers_list[i]);
            }
        }
        this.driverAdapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spDriver!!.adapter = driverAdapter

        // Recording can only be started when there is at least one driver to choose.
        if (drivers_list.size > 0) {
            spDriver.setSelection(selectedIndex)
            this.fabStart!!.isEnabled = true
            fabStart!!.setBackgroundTintList(ColorStateList.valueOf(Theme.secondaryColor))
        } else {
            this.fabStart!!.isEnabled = false
            fabStart!!.setBackgroundTintList(ColorStateList.valueOf(Theme.disabledColor))
        }

        this.driverAdapter!!.notifyDataSetChanged()

    }

    /**
     * Exactly one of the start and stop buttons is visible, according to started.
     */
    private fun updateButtons() {
        if (this.started) {
            fabStart!!.visibility = View.GONE
            fabStop!!.visibility = View.VISIBLE
        } else {
            fabStart!!.visibility = View.VISIBLE
            fabStop!!.visibility = View.GONE
        }
    }

    /**
     * Looks up a drawable by name and scales it to width by height pixels without filtering; if no
     * drawable decodes, it returns null.
     */
    private fun resizeMapIcons(iconName: String, width: Int, height: Int): Bitmap? {
        val imageBitmap = BitmapFactory.decodeResource(
            resources,
            resources.getIdentifier(iconName, "drawable", packageName)
        )
        return if(imageBitmap!=null) {
            Bitmap.createScaledBitmap(imageBitmap, width, height, false)
        }else imageBitmap
    }

    /**
     * Copies the form into recorrido and writes the offline copy, but only once there are points.
     */
    private fun saveData() {
        val poz = spDriver.selectedItemPosition
        // A negative position means nothing is selected, and the saved driver is left unchanged.
        if (poz >= 0) {
            recorrido!!.probadorId = drivers_list[poz].id!!
            recorrido!!.probador = drivers_list[poz].getnombre()
        }
        recorrido!!.kmIni = 0.0
        recorrido!!.comentarios = etComments.text.toString()
        if (recorrido!!.puntos.size > 0) recorrido!!.saveOffline(this)
    }

    private fun loading() {
        progressDialog = Utils.showNewProgressDialog(
            this, progressDialog,
            getString(R.string.comentario9)
        )
    }

    /**
     * Shows the recognized phrases in a dialog; tapping one appends it to the comments after a
     * space, then trims, so an empty comment plus "hello" becomes " hello" and then "hello".
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.REQUEST_CODE && resultCode == RESULT_OK) {
            matches_text = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            match_text_dialog = Dialog(this@NewTrack)
            match_text_dialog!!.setContentView(R.layout.dialog_matches_frag)
            match_text_dialog!!.setTitle("Select Matching Text")
            val list = match_text_dialog!!.findViewById<ListView>(R.id.list)
            matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val modeAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
                this@NewTrack,
                android.R.layout.simple_list_item_1,
                matches_text!!
            )
            list.adapter = modeAdapter
            list.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    var msg = etComments!!.text.toString()
                    msg += " " + matches_text!![position]
                    etComments.setText(msg)
                    etComments.setText(etComments.text.toString().trim())
                    if (!Utils.checkActivityIsFinishing(this@NewTrack)) {
                        if (match_text_dialog != null) {

                            match_text_dialog!!.dismiss()
                        }
                    }
                }
            match_text_dialog!!.show()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only logs which renderer the Maps SDK chose.
     */
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Log.d("MapsDemo", "The latest version of the renderer is used.")
            MapsInitializer.Renderer.LEGACY -> Log.d("MapsDemo", "The legacy version of the renderer is used.")
        }
    }

    // GPS //--------------------------------------------------------------------------------------------------------------
    private fun CheckGPSStatus() {
        if (GPSPermissionUtils.isAccessFineLocationGranted(this)) {
            if (GPSPermissionUtils.isLocationEnabled(this)) {
                this.changeGpsStatus(1)
                setUpLocationListener()
            } else {
                this.changeGpsStatus(0)
                Utils.showMessage(
                    getString(R.string.gps_signal_not_found),
                    "OK",
                    this
                )
            }
        } else {
            GPSPermissionUtils.requestAccessFineLocationPermission(
                this,
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Starts LocationService with ACTION_START and listens for its "GPSLocationUpdates"
     * broadcasts; the status stays 2 (searching) until the first fix sets 3.
     */
    private fun setUpLocationListener() {
        val locationService = Intent(applicationContext, LocationService::class.java)
        locationService.action = "ACTION_START"
        startService(locationService)

        val localBroadcastManager  = LocalBroadcastManager.getInstance(this@NewTrack)
        localBroadcastManager.registerReceiver(locationBroadcastReceiver, IntentFilter("GPSLocationUpdates"))

        this.changeGpsStatus(2)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked; a denial leaves the GPS status unchanged.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (GPSPermissionUtils.isLocationEnabled(this)) {
                this.setUpLocationListener()
            } else {
                this.changeGpsStatus(0)
                Utils.showMessage(
                    getString(R.string.gps_signal_not_found),
                    "OK",
                    this
                )
            }
        }
    }

    /**
     * Unregisters the receiver, so no further fixes reach this activity.
     */
    private fun stopLocationUpdates() {
            val localBroadcastManager = LocalBroadcastManager.getInstance(this@NewTrack)
            localBroadcastManager.unregisterReceiver(locationBroadcastReceiver)
    }

    /**
     * Queues a one-off upload of the file with the storage settings as input data, retried with a
     * linear 20-second backoff. The tag "key:<key>,file_path:<path>" is what checkUpload later
     * parses back.
     */
    fun uploadTransfer(key: String, file_path: String) {
        val data: Data = Data.Builder()
            .putString("file_path", file_path)
            .putString("key", key)
            .putString("bucket", Globals.getvAmazonBucket())
            .putString("id", Globals.getvAmazonId())
            .putString("secret", Globals.getvAmazonSecret())
            .putString("endpoint", Globals.getvAmazonEndpoint()).build()

        val uploadWorkRequest = OneTimeWorkRequest.Builder(UploadWorker::class.java)
            .setInputData(data)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 20, TimeUnit.SECONDS)
            .addTag("key:" + key + ",file_path:" + file_path)
            .build()

        val wm: WorkManager = WorkManager.getInstance(applicationContext)
        wm.enqueue(uploadWorkRequest)

        // observeForever is not tied to a lifecycle, so this observer keeps receiving state
        // changes after the activity finishes.
        WorkManager.getInstance(applicationContext).getWorkInfoByIdLiveData(uploadWorkRequest.id)
            .observeForever { workInfo -> checkUpload(workInfo) }
        Log.d("UploadWork", "Upload gpx queued: " + file_path)
    }

    /**
     * Recovers the key and file path from the request's tags and then acts on the work state;
     * ENQUEUED produces no action.
     */
    fun checkUpload(workInfo: WorkInfo?) {
        if (workInfo == null) {
            return
        }
        val key: String

        val tagV = workInfo.tags.toTypedArray()

        var key1 = ""
        var key2 = ""
        for (tag in tagV) {
            // acceder a los datos en las etiquetas, vienen como key:value
            if (!tag.startsWith("ifs")) {
                val tagSplit = tag.split(",").toTypedArray()
                for (keyValue in tagSplit) {
                    if (keyValue.startsWith("key:")) {
                        // Only the text between the first and second colon is kept: "key:k1" gives
                        // "k1".
                        key1 = keyValue.split(":").toTypedArray()[1]
                    }
                    if (keyValue.startsWith("file_path:")) {
                        key2 = keyValue.split(":").toTypedArray()[1]
                    }
                }
            }
        }
        key = key1
        val filePath = key2

        println("TAGS: " + workInfo.tags)

        if (workInfo.state == WorkInfo.State.RUNNING) {
            Log.d("UploadWork", "Uploading image: $key")
        } else if (workInfo.state == WorkInfo.State.SUCCEEDED) {
            // Only this state triggers the cleanup of the local file and the offline copy.
            uploadedSuccessfully(key, filePath)
        } else if (workInfo.state == WorkInfo.State.FAILED) {
            CarLog.LogInfo(
                "UploadWork Error uploading, work failed: $key",
                "NewTrack", this, this
            )
            Log.e("UploadWork", "Error uploading: Work failed$key")
        } else if (workInfo.state == WorkInfo.State.BLOCKED) {
            CarLog.LogInfo(
                "UploadWork Error uploading, work blocked: $key",
                "NewTrack", this, this
            )
            Log.e("UploadWork", "Error uploading: Work blocked$key")
        } else if (workInfo.state == WorkInfo.State.CANCELLED) {
            CarLog.LogInfo(
                "UploadWork Error uploading, work cancelled: $key",
                "NewTrack", this, this
            )
            Log.e("UploadWork", "Error uploading: Work cancelled$key")
        }
    }

    /**
     * After a confirmed upload, removes the sent file and the offline copy for this reception id,
     * then logs the upload.
     */
    private fun uploadedSuccessfully(key: String, file_path: String) {
        Log.d("updateCompleted", "Delete gpx : $file_path")
        Utils.deleteFile(file_path)
        RecorridoNuevo.deleteOffline(this, this.reception_id)
        CarLog.LogInfo(
            "Amazon File gpx Uploaded : $key filename : $file_path",
            "NewTrack", this, this
        )
    }

    /**
     * Shows a disclosure dialog whose positive button requests background location permission with
     * the same request code, so its result also passes through onRequestPermissionsResult.
     */
    private fun showBackgroundPermissionDisclosure() {
        val positiveCallback: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, id: Int ->
                dialog.cancel()
                GPSPermissionUtils.requestAccessBackgroundLocationPermission(
                    this,
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }
        val negativeCallback: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog: DialogInterface, id: Int ->
                dialog.cancel()
            }
        Utils.showTwoButtonsMessageMaterialWithTitle(
            this,
            getString(R.string.location_permission_disclosure_message),
            getString(R.string.turn_on), positiveCallback,
            getString(R.string.no_thanks), negativeCallback,
            false,
            getString(R.string.location_permission_disclosure_title)
        )
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // The receiver is unregistered on every destroy, but the service is stopped only when the
        // activity is really finishing, so it keeps running across a configuration change.
        stopLocationUpdates()
        if (isFinishing) {
            val locationService = Intent(applicationContext, LocationService::class.java)
            locationService.action = "ACTION_STOP"
            startService(locationService)
        }
        super.onDestroy()
    }

    /**
     * Entry point from LocationUpdatesBroadcastReceiver for each broadcast fix.
     */
    override fun newLocation(location: Location) {
        onLocationChanged(location)
    }

    companion object {
        /**
         * Shared by the fine and background permission requests and checked in
         * onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 999
    }
}
