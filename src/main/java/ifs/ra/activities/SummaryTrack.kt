/*
 * Shows one recorded route taken from the launching intent: its date, driver, distance, duration
 * and comments in a collapsible bottom panel, with its GPX path drawn on a map. Once the map
 * fragment is ready and then loaded, loadData fills the text fields and draws the route from a
 * cached GPX file. If that file is not cached yet, it is first downloaded through AmazonHelper and
 * drawn from onAmazonFileDownloaded. The comments field is enabled only when the editable extra is
 * true and can be extended by speech recognition. The accept button saves the comments through
 * SyncHandlerUpdateWFTrack, whose successful syncDone closes the screen with RESULT_OK. A
 * broadcast receiver, registered only between onResume and onPause, can interrupt the screen with
 * a message and move the user to ExScheduler.
 */
package ifs.ra.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.amazon.AmazonFileData
import ifs.ra.amazon.AmazonHelper
import ifs.ra.amazon.AmazonListener
import ifs.ra.obj.Recorrido
import ifs.ra.obj.RecorridoNuevo
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerUpdateWFTrack

import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.Date

/**
 * Activity for one route's summary; through the interfaces it implements it receives AmazonHelper
 * download events, sync handler results and the Maps SDK renderer choice.
 */
@SuppressLint("WrongConstant")
class SummaryTrack: BaseAppCompatActivity(), AmazonListener,
    SyncHandlerDelegate, OnMapsSdkInitializedCallback {

    /**
     * Sent with the speech recognizer intent; onActivityResult only handles results that carry
     * this same value.
     */
    private val REQUEST_CODE = 1111

    private lateinit var mAppBarLayout: AppBarLayout
    private lateinit var imgCalendar: ImageView
    private lateinit var imgDriver: ImageView
    private lateinit var imgDistance: ImageView
    private lateinit var imgTime: ImageView
    private lateinit var imgComments: ImageView
    private lateinit var btnAccept: ImageView
    private lateinit var btnSpeak: ImageView
    private lateinit var btnlogo: ImageView
    private lateinit var containerBottom: LinearLayout
    private lateinit var headerBottom: LinearLayout
    /**
     * Origin code read from the extras; getViews turns 0, 1 and 5 into a title suffix for
     * tvTrackDetails, and any other value gives an empty one, shown as " ()".
     */
    private var source = 0

    private lateinit var toolbar_layout: CollapsingToolbarLayout
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var tvDate: TextView
    private lateinit var tvDriver: TextView
    private lateinit var tvDistance: TextView
    private lateinit var tvTime: TextView
    private lateinit var etComments: EditText
    private lateinit var tvTrackDetails: TextView
    private lateinit var fab: FloatingActionButton
    private lateinit var rlComments: RelativeLayout
    private lateinit var rlBottom: RelativeLayout
    private lateinit var imgArrow: ImageView


    /**
     * Route read from the intent extras; loadData does nothing while it is null, and saveData
     * requires it to be set.
     */
    private var track: Recorrido? = null
    /**
     * When false, loadData disables the comments field and the speech button, and setBrandColors
     * passes it as the enabled state of the speech icon.
     */
    private var editable = true
    private var position = 0
    /**
     * Cache file for the route's GPX data; loadData assigns it before either path to loadDataMap
     * can run.
     */
    private lateinit var gpxFile: File
    /**
     * Null until the map fragment reports ready; drawing happens only once it is set.
     */
    private var gMap: GoogleMap? = null
    private var mMessageReceiver: BroadcastReceiver? = null
    /**
     * Non-null only while a save is in flight; syncDone and catchHandlerMessage compare the
     * reporting handler with it to pick out this screen's save, then clear it.
     */
    private var handlerUpdateWFTrack: SyncHandlerUpdateWFTrack? = null
    private lateinit var tvDialogTitle: TextView
    private lateinit var btnCloseDialog: ImageView
    private lateinit var clDialogTitlebar: RelativeLayout
    private lateinit var vMap: View

    /**
     * Divider views tagged "h_line" inside the bottom sheet, recoloured in setBrandColors.
     */
    private lateinit var etViews: ArrayList<View>
    private var screenWidth = 0f
    /**
     * Replaced in onCreate with the screen's ratio from Utils; a value of 1.5 or less gives the
     * map a fixed height.
     */
    private var aspectRatio = 2f
    private lateinit var bottomSheet: RelativeLayout


    /**
     * Speech recognizer candidates listed in match_text_dialog; tapping one appends it to the
     * comments.
     */
    private var matches_text: ArrayList<String>? = null
    private var match_text_dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The renderer request is made before setContentView inflates the map fragment; the
        // outcome arrives in onMapsSdkInitialized.
        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        aspectRatio = Utils.getScreenAspectRatio(this)
        screenWidth = Utils.getScreenWidth(this)

        setContentView(R.layout.summary_track)

        // Extras must be read before getViews, which uses source for the title suffix and, through
        // setBrandColors, editable for the speech icon.
        getBundle()
        getViews()
        val relativeLayoutParams = vMap.layoutParams
        val scale = resources.displayMetrics.density
        // At an aspect ratio of 1.5 or less, the map gets a fixed 630 dp height converted to
        // pixels with rounding. At density 2.0 that is 630 * 2 + 0.5 = 1260.5, truncated to 1260
        // px.
        if(aspectRatio<=1.5){
            relativeLayoutParams.height = (630 * scale + 0.5f).toInt()
            relativeLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            vMap.layoutParams = relativeLayoutParams
        }
    }


    /**
     * Binds the views, wires the listeners and applies theme colours. It must run after
     * setContentView and getBundle, and it leaves data loading to the map's loaded callback.
     */
    private fun getViews(){
        bottomSheet = findViewById<RelativeLayout>(R.id.bottomSheet)
        containerBottom = findViewById<LinearLayout>(R.id.containerBottom)
        etViews = Utils.getViewsByTag(bottomSheet, "h_line")
        headerBottom = findViewById<LinearLayout>(R.id.headerBottom)
        clDialogTitlebar = findViewById<RelativeLayout>(R.id.clDialogTitlebar)
        rlComments = findViewById<RelativeLayout>(R.id.rlComments)
        rlBottom = findViewById<RelativeLayout>(R.id.rlBottom)
        imgArrow = findViewById<ImageView>(R.id.imgArrow)
        tvDate = findViewById<TextView>(R.id.tvDate)
        tvDriver = findViewById<TextView>(R.id.tvDriver)
        tvDistance = findViewById<TextView>(R.id.tvDistance)
        tvTime = findViewById<TextView>(R.id.tvTime)
        etComments = findViewById<EditText>(R.id.etComments)
        tvTrackDetails = findViewById<TextView>(R.id.tvTrackDetails)
        val source: String = when (this.source) {
            0 -> getString(R.string.title_reparation_reception_data)
            1 -> getString(R.string.title_report_workshop)
            5 -> getString(R.string.fecentrega)
            else -> ""
        }
        tvTrackDetails.append(" ($source)")
        imgCalendar = findViewById<ImageView>(R.id.imgCalendar)
        imgDriver = findViewById<ImageView>(R.id.imgDriver)
        imgDistance = findViewById<ImageView>(R.id.imgDistance)
        imgTime = findViewById<ImageView>(R.id.imgTime)
        imgComments = findViewById<ImageView>(R.id.imgComments)
        btnAccept = findViewById<ImageView>(R.id.btnAccept)
        btnSpeak=findViewById(R.id.btnSpeak)
        toolbar_layout = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        mAppBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        // An offset of 0 means the app bar is fully expanded, so the bottom panels are hidden and
        // the arrow points up; any other offset shows them with the arrow pointing down.
        mAppBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                if (offset == 0) {
                    containerBottom.visibility = View.GONE
                    rlComments.visibility = View.GONE
                    rlBottom.visibility = View.GONE
                    imgArrow.setImageResource(R.drawable.arrow_up)
                } else {
                    containerBottom.visibility = View.VISIBLE
                    rlComments.visibility = View.VISIBLE
                    rlBottom.visibility = View.VISIBLE
                    imgArrow.setImageResource(R.drawable.arrow_down)
                }
            }
        })
        nestedScrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        ViewCompat.setNestedScrollingEnabled(nestedScrollView, false)
        // Dragging the app bar is turned off, so it only moves through the fab and headerBottom
        // clicks handled by appBarIsExpanded; a default Behavior is installed first if the layout
        // supplied none.
        val layoutParams = mAppBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        if (layoutParams.behavior == null) layoutParams.behavior = AppBarLayout.Behavior()
        (layoutParams.behavior as AppBarLayout.Behavior?)?.setDragCallback(object :
            AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })
        fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener { appBarIsExpanded() }
        val mapFragment = fragmentManager.findFragmentById(R.id.map) as MapFragment
        // gMap is assigned before the loaded callback is set, so loadData always runs with a map
        // available.
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                synchronized(this) {
                    gMap = googleMap
                    gMap!!.setOnMapLoadedCallback { loadData() }
                }
            }
        })
        // Starts free-form speech recognition. If no activity handles it, an app listing is opened
        // through the market scheme, and through the https address if the market scheme has no
        // handler either.
        btnSpeak!!.setOnClickListener {
            try {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                startActivityForResult(intent, REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.googlequicksearchbox")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")
                        )
                    )
                }
            }
        }
        btnAccept.setOnClickListener { saveData() }
        headerBottom.setOnClickListener { appBarIsExpanded() }
        tvDialogTitle = findViewById<TextView>(R.id.tvDialogTitle)
        tvDialogTitle.text=getString(R.string.recorrido)
        btnlogo = findViewById<ImageView>(R.id.btnlogo)
        btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)
        btnCloseDialog.setOnClickListener{ close() }
        // Bound here because onCreate resizes this view right after getViews returns.
        vMap = findViewById<View>(R.id.map)
        setBrandColors()
    }


    /**
     * A missing extras bundle throws. Absent keys leave editable false and position and source at
     * 0, so a missing editable extra disables editing even though the field starts as true.
     */
    private fun getBundle(){
        val b = intent.extras
        track = b!!.getParcelable("recorrido")
        editable = b.getBoolean("editable")
        position = b.getInt("position")
        source = b.getInt("source")
    }

    /*** En el onResume se registra como listener el receiver mMessageReceiver
     *
     */
    override fun onResume() {
        super.onResume()
        // A new receiver is built on each resume. It reacts only when the broadcast's workfile_id
        // matches the current id from Globals, ignoring case; it then shows the message, and
        // confirming it opens ExScheduler and finishes this screen.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Extract data included in the Intent
                val b = intent.getStringExtra("message")
                val id=intent.getStringExtra("workfile_id")
                // A null workfile_id never matches, because the compared string is always
                // non-null.
                if(id.equals(""+ Globals.getvExtensionWorkfileId(this@SummaryTrack), ignoreCase = true)){
                    Utils.showMessage(b, getString(android.R.string.ok), this@SummaryTrack,
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.cancel()
                            startActivity(Intent(this@SummaryTrack, ExScheduler::class.java))
                            finish()
                        })
                }


            }
        }
        // Register mMessageReceiver to receive messages.
        registerReceiver(mMessageReceiver, IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onPause() {
        super.onPause()
        // Unregister since the activity is not visible
        unregisterReceiver(mMessageReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A download still under way must not reach a closed screen.
        AmazonHelper.removeListener(this)
    }


    /*** Se comprueba cuando termina que handler fue el que finalizó para cerrar la actividad y mostrar mensaje
     * @param success
     * @param  handler
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        // Only the update handler is acted on. Success closes the screen with RESULT_OK, a failure
        // that was not cancelled shows comentario7, and a cancelled failure stays silent.
        if (success) {
            if (handler == handlerUpdateWFTrack) {
                close()
            }
        } else if (!handler.cancelled) {
            if (handler === handlerUpdateWFTrack) {
                Utils.showMessage(getString(R.string.comentario7), getString(R.string.title_ok), this)
            }
        }
        // Cleared in every outcome, so the handler no longer counts as in flight.
        if (handler === handlerUpdateWFTrack) {
            handlerUpdateWFTrack = null
        }
    }

    /***  Se comprueba el mensaje del handler
     *
     * @param handler contiene el mensaje
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        // Clearing this first means a later syncDone from the same handler no longer matches and
        // is ignored.
        if (handler === handlerUpdateWFTrack) {
            handlerUpdateWFTrack = null
        }
        Utils.parseHandlerMessage(this, handler.getErrorMessage())
    }

    /*** Se cargan los datos desde back obteniendo el gpxFile correspondiente
     *
     */
    private fun loadData() {
        // Without a route, no field is filled and doneLoading is not called.
        if (track != null) {
            tvDate.text = Utils.getDateTimeFormat(
                Utils.formatDateTime(
                    Utils.FORMAT_DATE,
                    track!!.horaSalida
                ), this
            )
            tvDriver.text = track!!.nombreProbador
            // Distance is the arrival reading minus the departure reading; for example, kmLlegada
            // 1520 and kmSalida 1500 pass 20 to Utils.formatDistance.
            tvDistance.text = Utils.formatDistance(this, track!!.kmLlegada - track!!.kmSalida)
            etComments.setText(track!!.comentarios.toString())
            etComments.isEnabled = editable
            btnSpeak.isEnabled = editable
            val horaInicio = track!!.horaSalida
            val horaFin = track!!.horaLlegada
            printDateDifference(horaInicio, horaFin)
            val dir = cacheDir
            // The cached GPX is stored in cacheDir under the route id plus
            // Globals.RECORRIDO_FILE_EXT, so a later visit to the same route finds the file and
            // skips the download.
            val filename =  track!!.id.toString() + Globals.RECORRIDO_FILE_EXT
            gpxFile = File(dir, filename)
            //Comprueba que el arcchivo gpx ya esté guardado
            if (gpxFile.exists()) {
                synchronized(this@SummaryTrack) {
                    if (gMap != null) {
                        loadDataMap()
                    }
                }
            } else if (track!!.keyname.isNotEmpty()) {
                AmazonHelper.addListener(this)
                AmazonHelper.DownloadFile(track!!.keyname, gpxFile)
            } else {
                // With no cached file and an empty keyname there is nothing to draw, so only the
                // loading dialog is closed.
                doneLoading()
            }
        }
    }

    /**
     * Parses the cached GPX into points, draws them as one red polyline 4 px wide with a green
     * marker on the first point and a red marker on the last, then zooms to fit. Errors show
     * comentario7, and doneLoading runs afterwards in every case.
     */
    private fun loadDataMap() {
        try {
            val gpxFileInputStream = FileInputStream(gpxFile)
            try {
                val parser = Xml.newPullParser()
                val points = RecorridoNuevo.loadGpxData(parser, gpxFileInputStream)
                val bounds = LatLngBounds.Builder()
                val polyLineOptions = PolylineOptions()
                for (i in 0 until points.size) {
                    val p = points[i]
                    polyLineOptions.width(4f)
                    polyLineOptions.color(ContextCompat.getColor(this, R.color.red))
                    polyLineOptions.add(p)
                    bounds.include(p)
                    // With a single point, only the green start marker is drawn, because index 0
                    // takes the first branch.
                    if (i == 0) gMap!!.addMarker(
                        MarkerOptions().position(p).icon(
                            BitmapDescriptorFactory.fromBitmap(
                                resizeMapIcons("round_green", 40, 40)
                            )
                        ).anchor(0.5f, 0.5f)
                    )
                    else if (i == points.size - 1) gMap!!.addMarker(
                        MarkerOptions().position(p).icon(
                            BitmapDescriptorFactory.fromBitmap(
                                resizeMapIcons("round_red", 40, 40)
                            )
                        ).anchor(0.5f, 0.5f)
                    )
                }
                gMap!!.addPolyline(polyLineOptions)
                // LatLngBounds.Builder.build throws when nothing was included, so the camera only
                // moves when there is at least one point; 100 is the padding in pixels.
                if (points.size > 0) gMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
            } finally {
                // The stream is closed even when parsing or drawing throws.
                gpxFileInputStream.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showMessage(getString(R.string.comentario7), "OK", this)
        }
        doneLoading()
    }

    /*** Se hace dismiss al diálogo de background
     *
     */
    private fun doneLoading() {
        // Skipped once the activity is finishing. Otherwise progressDialog, if present, is
        // dismissed and set to null, so a second call does nothing.
        if (Utils.checkActivityIsFinishing(this)) return
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun onAmazonFileUploadStarted(key: String) {}
    override fun onAmazonFileUploaded(data: AmazonFileData) {}
    /**
     * The download is started only from loadData, which runs after gMap is assigned; the check
     * guards the draw, and the key and file arguments are not used.
     */
    override fun onAmazonFileDownloaded(key: String, file: File) {
        synchronized(this@SummaryTrack) {
            if (this@SummaryTrack.gMap != null) {
                this@SummaryTrack.loadDataMap()
            }
        }
    }

    /**
     * A failed download closes the loading dialog and shows the same comentario7 message used for
     * parse errors.
     */
    override fun onAmazonFileDownloadError(key: String, file: File) {
        this.doneLoading()
        Utils.showMessage(getString(R.string.comentario7), "OK", this)
    }
    private fun appBarIsExpanded() {
        // The bar counts as expanded when its bottom equals its height, so its top is at 0. With
        // height 600, a bottom of 600 collapses the bar and a bottom of 200 expands it, both
        // animated.
        val isExpanded = mAppBarLayout.height - mAppBarLayout.bottom == 0
        if (isExpanded) mAppBarLayout.setExpanded(
            false,
            true
        ) else mAppBarLayout.setExpanded(true, true)
    }

    /*** Cerrar actividad
     *
     */
    private fun close() {
        // Returns RESULT_OK with an empty extras bundle, so the caller gets a success signal and
        // no data; the keyboard is hidden before finish.
        val bundle = Bundle()
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        Utils.forceHideKeyboard(this)
        finish()
    }

    /**
     * Colours are read from Theme at call time. The title bar, title text and close button use the
     * brand colour, while the fab, the arrow and the divider views use the secondary colour. The
     * speech icon follows editable, and every other icon is set enabled.
     */
    private fun setBrandColors(){
        fab.backgroundTintList = ColorStateList.valueOf(Theme.getSecondaryColor())
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true,Theme.getTextColor(), Theme.getTextColor())
        Theme.setImageViewEnabled(this, imgArrow, true,Theme.getSecondaryColor(), Theme.getSecondaryColor())
        clDialogTitlebar.setBackgroundColor((Theme.getBrandColor()))
        Theme.setImageViewEnabled(this, imgCalendar, true)
        Theme.setImageViewEnabled(this, imgDriver, true)
        Theme.setImageViewEnabled(this, imgDistance, true)
        Theme.setImageViewEnabled(this, imgTime, true)
        Theme.setImageViewEnabled(this, imgComments, true)
        Theme.setImageViewEnabled(this, btnAccept, true)
        Theme.setImageViewEnabled(this, btnSpeak, editable)

        for (view in etViews){
            view.setBackgroundColor(Theme.getSecondaryColor())
        }
    }
    /**
     * Printear la diferencia entre dos fechas
     *
     */
    private fun printDateDifference(startDate: Date, endDate: Date) {
        //milliseconds
        val different = endDate.time - startDate.time
        // Minutes are not capped at 60, and the leftover seconds are truncated. For example,
        // 3,725,900 ms gives 62 minutes and (3,725,900 - 3,720,000) / 1000 = 5 seconds, shown as
        // "62m 5s".
        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val elapsedMinutes = different / minutesInMilli
        val elapsedS = (different - minutesInMilli * elapsedMinutes) / secondsInMilli
        val strTime = "$elapsedMinutes" + "m" + " " + "$elapsedS" + "s"
        tvTime.text = strTime
    }

    //Método referido al resultado del reconocimiento de voz (SpeechToText)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for REQUEST_CODE opens the picker; every result, including this
        // one, is still passed to super afterwards.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            //If Voice recognition is successful then it returns RESULT_OK
            matches_text = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            match_text_dialog = Dialog(this)
            match_text_dialog!!.setContentView(R.layout.dialog_matches_frag)
            match_text_dialog!!.setTitle("Select Matching Text")
            val listView =
                match_text_dialog!!.findViewById<ListView>(R.id.list)
            //Mostrar en un ListView los textos obtenidos para seleccionar uno
            matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
                this@SummaryTrack,
                android.R.layout.simple_list_item_1,
                matches_text!!
            )
            listView.adapter = adapter
            // Picking appends the chosen text after a space and trims the whole field, so an empty
            // field plus "open door" becomes "open door" and not " open door".
            listView.onItemClickListener =
                OnItemClickListener { _, _, position, _ -> //Concatenar el texto actual con el texto seleccionado del ListView
                    etComments.setText(
                        etComments.text.toString() + " " + matches_text!![position]
                    )
                    //Actualizar el texto actual
                    etComments.setText(etComments.text.toString().trim { it <= ' ' })
                    // The dialog is dismissed only while the activity is not finishing.
                    if (!Utils.checkActivityIsFinishing(this@SummaryTrack))
                        match_text_dialog?.dismiss()
                }
            match_text_dialog!!.show()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Starts a new update handler with the route id and the current comment text; the outcome
     * arrives through syncDone or catchHandlerMessage. Each tap replaces handlerUpdateWFTrack, so
     * only the latest handler's callbacks are acted on.
     */
    private fun saveData(){
        handlerUpdateWFTrack = SyncHandlerUpdateWFTrack(this@SummaryTrack, this@SummaryTrack)
        handlerUpdateWFTrack!!.setId(track!!.id)
        handlerUpdateWFTrack!!.setComments(etComments.text.toString())
        handlerUpdateWFTrack!!.start()
    }
    /***
    Redimensiona el iconName a width x height unidades y lo devuelve como bitmap
     ***/
    private fun resizeMapIcons(
        iconName: String,
        width: Int,
        height: Int
    ): Bitmap {
        // The drawable is looked up by name at runtime, and the bitmap is scaled to exactly width
        // by height pixels without filtering; loadDataMap uses 40 by 40.
        val imageBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(iconName, "drawable", packageName))
        val resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false)
        return resizedBitmap
    }

    /**
     * Writes to the debug log which renderer the SDK granted for the LATEST request made in
     * onCreate.
     */
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Log.d(
                "MapsDemo",
                "The latest version of the renderer is used."
            )
            MapsInitializer.Renderer.LEGACY -> Log.d(
                "MapsDemo",
                "The legacy version of the renderer is used."
            )
        }
    }

}
