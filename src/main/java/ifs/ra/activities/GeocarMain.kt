/*
 * Shows one day of Geocar records for the current user and branch as a list and as map markers,
 * and moves a selected record through its status steps. onCreate applies the brand colors and
 * starts on today's date. It then reads the user and branch, wires the views, and starts an
 * auxiliaries sync and a Geocar fetch. Each sync handler reports back through syncDone, which
 * finds the request by comparing the handler with the fields that hold them. Steps to status 2 or
 * 5 pass through a legal-text screen and a signature screen in onActivityResult before the update
 * is sent; other steps are sent at once. GPS fixes feed userLatLang, which is drawn on the map and
 * sent with status updates.
 */
package ifs.ra.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.app.ActivityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.shehabic.droppy.DroppyMenuCustomItem
import com.shehabic.droppy.DroppyMenuPopup
import com.squareup.picasso.Picasso

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.CompanyAdapter
import ifs.ra.obj.Empresa
import ifs.ra.obj.Geocar
import ifs.ra.obj.PrintConfig
import ifs.ra.obj.TextoLegal
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetAuxiliars
import ifs.ra.sync.SyncHandlerGetGeocars
import ifs.ra.sync.SyncHandlerGetLegalTexts
import ifs.ra.sync.SyncHandlerLogout
import ifs.ra.sync.SyncHandlerUpdateGeocarStatus
import ifs.ra.sync.SyncHandlerUpdateTextosLegales

import java.util.Calendar

import unnamed.GeocarAdapter

/**
 * Implements SyncHandlerDelegate to receive sync results, LocationListener to receive GPS fixes,
 * and OnMapsSdkInitializedCallback to log which map renderer was chosen.
 */
class GeocarMain : BaseAppCompatActivityGeocar(), SyncHandlerDelegate, LocationListener,
    OnMapsSdkInitializedCallback {
    private lateinit var tvDate: TextView
    private lateinit var tvVehicleBrand: TextView
    private lateinit var tvVehiclePlate: TextView
    private lateinit var tvVehicleVin: TextView
    private lateinit var tvClient: TextView
    private lateinit var tvClientAddress: TextView
    private lateinit var tvClientTelephone: TextView
    private lateinit var hlHeader: View
    private lateinit var rlHeader: RelativeLayout
    private lateinit var cvMap: CardView
    private lateinit var cvMapData: CardView
    private lateinit var clContainerData: ConstraintLayout
    private lateinit var rlMapData: RelativeLayout
    private lateinit var llMapData: RelativeLayout
    private lateinit var swpRefresh: SwipeRefreshLayout
    private lateinit var btnHelp: ImageButton
    private lateinit var btnLogout: ImageButton
    private lateinit var llHeader: LinearLayout
    private lateinit var imgBrand: ImageView
    private lateinit var tvUser: TextView
    private lateinit var tvlUser: TextView
    private lateinit var tvAccount: TextView
    private lateinit var tvlBranch: TextView
    private lateinit var tvlAccount: TextView
    private lateinit var tvDateSelector: TextView
    private lateinit var tvNoData: TextView
    private lateinit var btnChangeStatus: LinearLayout
    private lateinit var tvChangeStatus: TextView
    private lateinit var btnPrevMonth: ImageButton
    private lateinit var btnNextMonth: ImageButton
    private lateinit var imgVehicle: ImageView
    private lateinit var imgClient: ImageView
    private lateinit var btnrecepcionista: ImageButton
    private lateinit var btnDirection: ImageButton
    private lateinit var btnPhone: ImageButton
    private lateinit var tvStatus: TextView
    private lateinit var tvCheckAll: TextView
    private lateinit var chkAll: ImageView
    private lateinit var closeMapData: ImageButton
    private lateinit var cvStatus: CardView
    private lateinit var btnrefresh: ImageButton

    // Branch selector
    private lateinit var llBranch: LinearLayout
    /**
     * Lists the branches passed in the intent extras; its selection listener sets vidempresa and
     * reloads the records.
     */
    private lateinit var spBranch: AppCompatSpinner
    /**
     * loadBrandColors sets this to true on each of its paths. When it is true, setBrandColor tints
     * the header buttons white and gives branch_adapter the theme text color.
     */
    private var icon_branch_white: Boolean = false

    /**
     * Rows map one-to-one onto _geocars, so a clicked position indexes straight into that list.
     */
    private var lvGeocars: ListView? = null

    /**
     * Filled in the same order as _geocars; syncDone clears and refills both together so list
     * positions and marker tags stay aligned.
     */
    private lateinit var geocarAdapter: GeocarAdapter

    /**
     * Working copy of the fetched records, read by position from list clicks, from marker tags and
     * by updateGeocarStatus.
     */
    private val _geocars = ArrayList<Geocar>()

    /**
     * geoCAR, geocarPosition and geocarNextStatus form one pending change. They are set together
     * when a step to 2 or 5 is confirmed and are held across the legal-text and signature screens.
     * They are cleared together once the signature result is sent or a screen returns cancelled.
     */
    private var geoCAR: Geocar? = null
    private var geocarPosition: Int? = null
    private var geocarNextStatus: Int? = null

    // Droppy menu
    private var droppyMenu: DroppyMenuPopup? = null

    // actual date
    private lateinit var dataEvents: Calendar

    // sync vars
    private var handlerGetAuxiliars: SyncHandlerGetAuxiliars? = null
    /**
     * Each of these fields holds the handler of a running request. syncDone and
     * catchHandlerMessage identify the reporting handler by equality against these fields, so a
     * field left null can never match.
     */
    private var handlerGetGeocars: SyncHandlerGetGeocars? = null
    private var handlerUpdateGeocarStatus: SyncHandlerUpdateGeocarStatus? = null
    private var handlerGetLegalTexts: SyncHandlerGetLegalTexts? = null
    private var handlerUpdateLegalTexts: SyncHandlerUpdateTextosLegales? = null
    private var handlerLogout: SyncHandlerLogout? = null

    // Branch spinner
    private var branches: List<Empresa> = ArrayList()
    /**
     * Built only once in getViews; setBrandColor dereferences it with !!, so it must exist before
     * setBrandColor runs.
     */
    private var branch_adapter: CompanyAdapter? = null

    // Screen aspect ratio
    private var aspectRatio: Float = 2.0f

    /**
     * Passed to GeocarSignature under print_config.
     */
    private var printConfig: PrintConfig? = null

    // map vars
    private var mMap: GoogleMap? = null
    /**
     * Last GPS fix, or a position restored from saved state; null until one of these happens. When
     * null, map bounds use the records alone and status updates carry no coordinates.
     */
    private var userLatLang: LatLng? = null
    /**
     * locationMark and circleMap are set back to null whenever the map is cleared, so
     * loadInitialMapaData adds a new marker and circle instead of moving ones already removed from
     * the map.
     */
    private var locationMark: Marker? = null
    private var circleMap: Circle? = null

    /**
     * Filled from the legal-text sync and again from LegalTextGroup's result; sent with the
     * signature update for steps 2 or 5.
     */
    private var legalTexts: ArrayList<TextoLegal> = ArrayList()
    /**
     * Toggled by chkAll and sent as allusers on the next fetch.
     */
    private var bCheckedAll: Boolean = false
    /**
     * True while a fetch started from the swipe gesture is running. Such a fetch ends by stopping
     * the refresh spinner rather than by hiding the progress dialog.
     */
    private var fromSwipe: Boolean = false
    /**
     * Date string handed to DateSelector; it is rebuilt whenever dataEvents moves.
     */
    private var sFecha = ""
    /**
     * viduser and vidempresa are kept as strings but are parsed with toLong in several places, so
     * they must hold digits. Both start as "0".
     */
    private var viduser: String? = "0"
    private var vidempresa: String? = "0"
    /**
     * Keeps a second confirmation dialog from opening while one is showing; both dialog buttons
     * set it back to true.
     */
    private var bEnabledChangeStatus: Boolean = true
    /**
     * Lets Receptor be launched only once until its result comes back under request code 100.
     */
    private var openfirst = true
    private val PERMISSION_ACTION = 2003

    /**
     * Does nothing if camera permission is already granted. Otherwise it requests camera
     * permission together with a second set that depends on the SDK level: storage write below API
     * 33, media images and audio from 33 on. Results come back under PERMISSION_ACTION.
     */
    fun checkPermision() {
        val permisionCheckCamara =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (permisionCheckCamara != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < 33) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), PERMISSION_ACTION
                )
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO
                    ), PERMISSION_ACTION
                )
            }
        }
    }

    /**
     * Only PERMISSION_ACTION is matched. Location permission results are not handled here; if fine
     * location was granted, updates start on the next onResume through checkLocationProvider.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        val grant_sdcard: Int
        when (requestCode) {
            PERMISSION_ACTION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grant_sdcard = grantResults[1]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the setting is in place when the activity window is set
        // up.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // Asks for the latest map renderer; the renderer actually chosen is reported to
        // onMapsSdkInitialized.
        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)
        // Window features must be requested before setContentView adds content, so these two calls
        // have to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.geocar_main)
        // Must run before getViews, which reads the Theme colors for the header, logo background
        // and map card.
        loadBrandColors()
        aspectRatio = Utils.getScreenAspectRatio(this)

        // date selector
        dataEvents = Calendar.getInstance()

        // Calendar.MONTH is zero-based, so mes1 is one less than the calendar month.
        val dia1 = dataEvents.get(Calendar.DATE)
        val mes1 = dataEvents.get(Calendar.MONTH)
        val any1 = dataEvents.get(Calendar.YEAR)
        sFecha = Utils.parseCalendarEditText(dia1, mes1, any1)

        // Must come before getViews, which builds the branch spinner from branches and vidempresa.
        getBundle()

        getViews()

        // get auxiliars
        if (Utils.checkInternetConnection(this)) {
            // The auxiliaries are fetched only when online; without a connection the Globals
            // settings keep whatever they held before.
            loading(getString(R.string.title_loading))
            handlerGetAuxiliars = SyncHandlerGetAuxiliars(this, this)
            handlerGetAuxiliars?.let {
                it.setId(viduser)
                it.setId_empresa(vidempresa)
                it.start()
            }
        }
        // The branch spinner's selection listener can also call getGeocars. In that case a newer
        // handler replaces handlerGetGeocars, and only the handler held in that field is matched
        // in syncDone.
        getGeocars()

        checkPermision()
    }

    override fun onResume() {
        super.onResume()
        // Registers location updates again on every resume, because onPause removes them.
        checkLocationProvider()
    }

    override fun onPause() {
        // Stops GPS updates while the activity is not in the foreground, so onLocationChanged does
        // not redraw the map in the background.
        super.onPause()
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
    }

    /**
     * viduser always comes from Globals. vidempresa and branches come from the intent extras only
     * when extras exist; without extras they stay "0" and empty.
     */
    private fun getBundle() {
        val extras = intent.extras
        viduser = Globals.getvUserID(this)
        if (extras != null) {
            vidempresa = extras.getString("IDEMPRESA")
            branches = extras.getSerializable("empreses") as ArrayList<Empresa>
        }
    }

    private fun getViews() {
        hlHeader = findViewById(R.id.hlHeader)
        btnHelp = findViewById(R.id.btnHelp)
        btnLogout = findViewById(R.id.btnLogout)

        llHeader = findViewById(R.id.llHeader)

        // The clicked view is not used; showPopupMenu always anchors the menu to btnHelp.
        btnHelp.setOnClickListener { showPopupMenu(it, true) }
        btnLogout.setOnClickListener { Logout() }

        imgBrand = findViewById(R.id.imgBrand)

        // With no logo stored, a bundled image is shown. Otherwise Picasso loads the encoded logo
        // URL, resized to 230 by 110 and centered inside the brand-colored background.
        if (Globals.getvUserLogo(this).isNullOrEmpty()) {
            imgBrand.setImageResource(R.drawable.btnmain)
        }
        else {
            imgBrand.setBackgroundColor(Theme.getBrandColor())
            Picasso.with(this).load(Utils.getImageUrlEncode(Globals.getvUserLogo(this)))
                .resize(230, 110)
                .centerInside()
                .into(imgBrand)
        }
        llHeader.setBackgroundColor(Theme.getBrandColor())

        tvAccount = findViewById(R.id.tvAccount)
        tvlAccount = findViewById(R.id.tvlAccount)
        tvUser = findViewById(R.id.tvUser)
        tvlUser = findViewById(R.id.tvlUser)

        tvAccount.text = Globals.getvAccount()
        tvUser.text = Globals.getvUser()

        tvlBranch = findViewById(R.id.tvlBranch)

        rlHeader = findViewById(R.id.rlHeader)

        lvGeocars = findViewById(R.id.lvGeocar)
        tvNoData = findViewById(R.id.tvNoData)
        tvNoData.text = getString(R.string.title_geocar_table_empty)

        // With notify-on-change, every add and clear on the adapter refreshes the list
        // immediately.
        geocarAdapter = GeocarAdapter(this)
        geocarAdapter.setNotifyOnChange(true)
        lvGeocars?.adapter = geocarAdapter
        lvGeocars?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            openGeocarDetail(_geocars[position], position)
        }
        tvDateSelector = findViewById(R.id.tvDateSelector)
        tvDateSelector.setOnClickListener {
            val intent = Intent(this, DateSelector::class.java)
            val sbun = Bundle()
            sbun.putString("fecha", sFecha)
            sbun.putString("title", getString(R.string.title_schedule_date))
            sbun.putBoolean("editable", true)
            // DateSelector gets code 76. Its result comes back under request code
            // CODE_DATE_SELECTOR.
            sbun.putInt("code", 76)
            intent.putExtras(sbun)
            startActivityForResult(intent, Globals.CODE_DATE_SELECTOR)
        }
        btnPrevMonth = findViewById(R.id.btnPrevMonth)
        btnNextMonth = findViewById(R.id.btnNextMonth)

        // Despite the button names, both buttons move one day, not one month. Calendar.add rolls
        // over month and year, so stepping back from the first of a month lands on the last day of
        // the previous month. The label and sFecha are then rebuilt and the records fetched again.
        btnPrevMonth.setOnClickListener {
            dataEvents.add(Calendar.DATE, -1)
            val dia1 = dataEvents.get(Calendar.DATE)
            val mes1 = dataEvents.get(Calendar.MONTH)
            val any1 = dataEvents.get(Calendar.YEAR)
            sFecha = Utils.parseCalendarEditText(dia1, mes1, any1)
            tvDateSelector.text = Utils.getDateTimeFormat(dataEvents.time, this)
            getGeocars()
        }
        btnNextMonth.setOnClickListener {
            dataEvents.add(Calendar.DATE, 1)
            val dia1 = dataEvents.get(Calendar.DATE)
            val mes1 = dataEvents.get(Calendar.MONTH)
            val any1 = dataEvents.get(Calendar.YEAR)
            sFecha = Utils.parseCalendarEditText(dia1, mes1, any1)
            tvDateSelector.text = Utils.getDateTimeFormat(dataEvents.time, this)
            getGeocars()
        }

        // mMap stays null until this callback runs. Every map-drawing method goes through
        // mMap?.let, so records fetched before then appear only in the list.
        val mapFragment = fragmentManager.findFragmentById(R.id.map) as MapFragment
        mapFragment.getMapAsync { googleMap ->
            synchronized(this) {
                mMap = googleMap
            }
        }

        cvMap = findViewById(R.id.cvMap)
        cvMapData = findViewById(R.id.cvMapData)

        var currentColor = Theme.getBrandColor()
        // The alpha value runs from 0 to 255, so 20 leaves the brand color at about 8% opacity as
        // the card tint.
        var newColor = ColorUtils.setAlphaComponent(currentColor, 20)

        cvMapData.setCardBackgroundColor(newColor)

        rlMapData = findViewById(R.id.rlMapData)
        clContainerData = findViewById(R.id.clContainerData)
        closeMapData = findViewById(R.id.closeMapData)

        // Closing the card also refetches the records, through closeGeocarDetail.
        closeMapData.setOnClickListener { closeGeocarDetail() }

        tvDate = findViewById(R.id.tvDate)

        imgVehicle = findViewById(R.id.imgVehicle)
        imgClient = findViewById(R.id.imgClient)

        cvStatus = findViewById(R.id.cvStatus)
        tvStatus = findViewById(R.id.tvStatus)
        llMapData = findViewById(R.id.llMapData)

        tvVehicleBrand = findViewById(R.id.tvVehicleBrand)
        tvVehiclePlate = findViewById(R.id.tvVehiclePlate)
        tvVehicleVin = findViewById(R.id.tvVehicleVin)
        tvClient = findViewById(R.id.tvClient)
        tvClientAddress = findViewById(R.id.tvClientAddress)
        tvClientTelephone = findViewById(R.id.tvClientTelephone)
        btnDirection = findViewById(R.id.btnDirection)
        btnPhone = findViewById(R.id.btnPhone)
        btnChangeStatus = findViewById(R.id.btnChangeStatus)
        tvChangeStatus = findViewById(R.id.tvChangeStatus)

        swpRefresh = findViewById(R.id.swpRefresh)
        swpRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Without a connection no fetch starts, so the spinner is stopped here; otherwise
                // syncDone or catchHandlerMessage stops it.
                if (Utils.checkInternetConnection(this@GeocarMain)) {
                    fromSwipe = true
                    getGeocars()
                } else {
                    swpRefresh.isRefreshing = false
                }
            }
        })
        bCheckedAll = false
        tvCheckAll = findViewById(R.id.tvCheckAll)
        chkAll = findViewById(R.id.chkAll)

        chkAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Flips the all-users filter, swaps the checkbox image and refetches with the new
                // allusers value.
                bCheckedAll = !bCheckedAll
                if (bCheckedAll)
                    chkAll.setImageResource(R.drawable.checkbox_checked)
                else
                    chkAll.setImageResource(R.drawable.checkbox)
                getGeocars()
            }
        })

        btnrefresh = findViewById(R.id.btnrefresh)

        btnrefresh.setOnClickListener {
            getGeocars()
        }

        btnrecepcionista = findViewById(R.id.btnrecepcionista)
        // openfirst blocks repeated launches from quick taps; onActivityResult resets it for
        // request 100 whatever the result code.
        btnrecepcionista.setOnClickListener {
            if (openfirst) {
                openfirst = false
                val intent = Intent(this, Receptor::class.java)
                val sbun = Bundle()
                intent.putExtras(sbun)
                startActivityForResult(intent, 100)
            }
        }
        llBranch = findViewById(R.id.llBranch)
        spBranch = findViewById(R.id.spBranch)

        // Picks the index of the branch whose id matches vidempresa, or 0 when none matches. The
        // adapter is filled in the same order as branches, so positions line up.
        var selection = 0
        if (branch_adapter == null) {
            branch_adapter = CompanyAdapter(this)
            branch_adapter!!.setNotifyOnChange(true)
            branch_adapter!!.clear()
            val list = branches
            for (i in list.indices) {
                if (vidempresa == list[i].id.toString()) {
                    selection = i
                }
                branch_adapter!!.add(list[i])
            }
            // With exactly one branch the selector is hidden but keeps its space, and that branch
            // is forced as vidempresa. An empty list falls into the visible case.
            if (list.size == 1) {
                llBranch.setVisibility(View.INVISIBLE)
                vidempresa = list[0].id.toString()
            } else {
                llBranch.setVisibility(View.VISIBLE)
            }
        }
        branch_adapter?.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        spBranch.setAdapter(branch_adapter)
        spBranch.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Reads branches by position, which is valid because the adapter was filled from
                // the same list in the same order.
                if (!branches.isNullOrEmpty()) {
                    vidempresa = branches[position].id.toString()
                    // Update data
                    getGeocars()
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spBranch.setSelection(selection)
        branch_adapter?.notifyDataSetChanged()

        // Runs last because it tints views assigned above and may dereference branch_adapter.
        setBrandColor()
    }

    // Handlers delegate
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        // On success the handler is matched against the request fields and its data is applied. On
        // failure, Utils.checkAccess is called unless the request was cancelled. In both cases the
        // matching field is then cleared, and the progress dialog is dismissed unless the activity
        // is finishing.
        if (success) {
            when (handler) {
                handlerGetAuxiliars -> {
                    // Copies the auxiliary settings into Globals. Every value read with !! must be
                    // present in the response, or a NullPointerException is thrown here.
                    Globals.setvDMS(this, handlerGetAuxiliars?.dms!!)
                    Globals.setvCurrency(this, handlerGetAuxiliars!!.currency)
                    Globals.setvAmazonId(this, handlerGetAuxiliars!!.amazon_id)
                    Globals.setvAmazonSecret(this, handlerGetAuxiliars!!.amazon_secret)
                    Globals.setvAmazonBucket(
                        this, handlerGetAuxiliars!!.amazonbucket
                    )
                    Globals.setvStock(this, handlerGetAuxiliars?.stock!!)
                    Globals.setvVerOfertas(this, handlerGetAuxiliars?.verOfertas!!)
                    Globals.setvWsBastidor(this, handlerGetAuxiliars?.bastidorws!!)
                    Globals.setvIva(this, handlerGetAuxiliars!!.iva)
                    Globals.setvLocale(this, handlerGetAuxiliars!!.locale)
                    Globals.setvCountry(this, handlerGetAuxiliars!!.country)
                    Globals.setvFer(this, handlerGetAuxiliars?.fer!!)
                    Globals.setvPrint(this, handlerGetAuxiliars?.print!!)
                    Globals.setvLabourTax(this, handlerGetAuxiliars!!.labourTax)
                    Globals.setvLabourTaxLimit(this, handlerGetAuxiliars!!.labourTaxLimit)
                    Globals.setvLabourTaxMin(this, handlerGetAuxiliars!!.labourTaxMin)
                    Globals.setvSecFuelTank(this, handlerGetAuxiliars?.secFuelTank!!)
                    Globals.setvTyresWinter(this, handlerGetAuxiliars?.tyresWinter!!)
                    Globals.setvTyresSand(this, handlerGetAuxiliars?.tyresSand!!)
                    Globals.setvTyresMud(this, handlerGetAuxiliars?.tyresMud!!)
                    Globals.setvRequiredId(this, handlerGetAuxiliars?.requiredId!!)
                    Globals.setvSecSpareTyre(this, handlerGetAuxiliars?.secSpareTyre!!)
                    Globals.setvWorkShops(handlerGetAuxiliars!!.workShops)
                    Globals.setvGT(this, handlerGetAuxiliars!!.getGTEstimate()!!)
                    Globals.setvMP(this, handlerGetAuxiliars!!.getMP()!!)
                    Globals.setvEditableKitPrice(this, handlerGetAuxiliars?.editableKitPrice!!)
                    Globals.setvBrands(handlerGetAuxiliars!!.brand)
                    Globals.setvUnitsSystem(this, handlerGetAuxiliars?.unitsSystem!!)
                    // Type 0 entries fill the standard tread-depth thresholds and type 1 entries
                    // fill the Hivern set. Other types are ignored, and a later entry of the same
                    // type overwrites an earlier one.
                    val rodesList = handlerGetAuxiliars?.getTyreTreadDepths()
                    if (rodesList != null) {
                        for (rodes in rodesList) {
                            if (rodes.getType() == 0) {
                                Globals.rodesOrangeMin = rodes.getOrangeMin()!!
                                Globals.rodesGreenMin = rodes.getGreenMin()!!
                                Globals.rodesRedAvg = rodes.getRedAvg()!!
                                Globals.rodesOrangeAvg = rodes.getOrangeAvg()!!
                                Globals.rodesGreenAvg = rodes.getGreenAvg()!!
                            } else if (rodes.getType() == 1) {
                                Globals.rodesOrangeMinHivern = rodes.getOrangeMin()!!
                                Globals.rodesGreenMinHivern = rodes.getGreenMin()!!
                                Globals.rodesRedAvgHivern = rodes.getRedAvg()!!
                                Globals.rodesOrangeAvgHivern = rodes.getOrangeAvg()!!
                                Globals.rodesGreenAvgHivern = rodes.getGreenAvg()!!
                            }
                        }
                    }
                    // The date label is set here and when the date changes, so with no connection
                    // at start it keeps the layout's text until the date moves.
                    tvDateSelector.text = Utils.getDateTimeFormat(dataEvents.time, this)
                }
                handlerGetGeocars -> {
                    // Both collections are cleared and refilled in the same order, which keeps
                    // list positions and marker tags pointing at the same record.
                    _geocars.clear()
                    geocarAdapter.clear()
                    val list = handlerGetGeocars?.geocars!!
                    for (i in list.indices) {
                        _geocars.add(list[i])
                        geocarAdapter.add(list[i])
                    }
                    geocarAdapter.notifyDataSetChanged()
                    // Redraws the markers for the new records; this does nothing if the map is not
                    // ready yet.
                    loadMapsData()
                    if (_geocars.isEmpty()) {
                        tvNoData.visibility = View.VISIBLE
                    } else {
                        tvNoData.visibility = View.GONE
                    }
                    // A swipe-driven fetch ends by stopping the spinner; any other fetch ends by
                    // hiding the progress dialog opened in getGeocars.
                    if (fromSwipe) {
                        swpRefresh.isRefreshing = false
                        fromSwipe = false
                    } else {
                        hideLoading()
                    }
                }
                handlerUpdateGeocarStatus -> {
                    // Updated OK
                    when (handlerUpdateGeocarStatus!!.status) {
                        3 -> {
                            closeGeocarDetail()
                        }
                        5 -> {
                            closeGeocarDetail()
                        }
                    }
                    hideLoading()
                }
                handlerGetLegalTexts -> {
                    hideLoading()
                    legalTexts = handlerGetLegalTexts!!.legalTexts
                    // If the server returns legal texts, the user reads them in LegalTextGroup
                    // before signing; with none, the signature screen opens directly.
                    if (legalTexts.size > 0) {
                        openLegalTexts()
                    } else
                        showSignature()
                }
                handlerUpdateLegalTexts -> {
                }
                handlerLogout -> {
                    // After the logout request succeeds, the Login screen is opened and this
                    // activity finishes.
                    hideLoading()
                    val intent = Intent(this, Login::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        } else {
            if (!handler.cancelled) {
                // A cancelled request is ignored silently; any other failure goes to
                // Utils.checkAccess.
                Utils.checkAccess(this, handler)
            }
        }
        when (handler) {
            // Clears the matching request field whether or not the request succeeded. For the
            // Geocar fetch it also stops the swipe spinner.
            handlerGetAuxiliars -> handlerGetAuxiliars = null
            handlerGetGeocars -> {
                handlerGetGeocars = null
                swpRefresh.isRefreshing = false
                fromSwipe = false
            }
            handlerUpdateGeocarStatus -> handlerUpdateGeocarStatus = null
            handlerGetLegalTexts -> handlerGetLegalTexts = null
            handlerUpdateLegalTexts -> handlerUpdateLegalTexts = null
        }
        // close progress dialog
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            // Skipped while the activity is finishing; the field is set to null so loading creates
            // a fresh dialog next time.
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }
    /**
     * Runs only when online. It opens the progress dialog unless the fetch came from a swipe or a
     * dialog is already showing, then asks for records of the selected user, branch and day.
     */
    private fun getGeocars() {
        if (Utils.checkInternetConnection(this)) {
            if (!fromSwipe && progressDialog == null) {
                loading(getString(R.string.title_loading))
            }
            handlerGetGeocars = SyncHandlerGetGeocars(this, this)
            handlerGetGeocars?.let {
                it.geocar_user_id = viduser
                it.allusers = bCheckedAll
                // vidempresa must parse as a Long; a non-numeric value throws here.
                it.branch_id = vidempresa!!.toLong()
                // Both bounds are the same instant, dataEvents in epoch seconds: 1,700,000,000,123
                // ms divided by 1000 gives 1,700,000,000. Because dataEvents came from
                // Calendar.getInstance, it keeps the time of day at which it was created.
                it.start_date = (dataEvents.getTimeInMillis() / 1000)
                it.end_date = (dataEvents.getTimeInMillis() / 1000)
                it.start()
            }
        }
    }
    /**
     * Sends a step that needs no signature and applies it to the local record at once, before the
     * server replies. Without a connection, neither the request nor the local change happens.
     */
    private fun updateGeocarStatus(geocar: Geocar, nextStatus: Int, pos: Int) {
        if (Utils.checkInternetConnection(this)) {
            loading(getString(R.string.title_loading))
            handlerUpdateGeocarStatus = SyncHandlerUpdateGeocarStatus(this, this)
            handlerUpdateGeocarStatus?.let {
                // The current user's id is sent only when the record belongs to someone else;
                // otherwise 0 is sent. For example, with viduser "7", a record owned by 3 sends 7
                // and a record owned by 7 sends 0.
                if (geocar.user_id != viduser!!.toLong()) {
                    it.geocar_user_id = viduser!!.toLong()
                } else {
                    it.geocar_user_id = 0L
                }
                it.geocar_id = (geocar.id)
                it.status = nextStatus
                if (userLatLang != null) {
                    it.latitude = userLatLang!!.latitude
                    it.longitude = userLatLang!!.longitude
                }
                it.kms = geocar.kms
                it.comments = geocar.comments
                it.start()
            }
            // Updates the local record before the server replies. geocar is normally the same
            // object as _geocars[pos], and the record then passes to the current user.
            geocar.status = nextStatus
            _geocars[pos].status = geocar.status
            if (geocar.user_id != viduser!!.toLong()) {
                geocar.user_id = viduser!!.toLong()
            }
            // Redraws the detail card for the new status, including the next-step button.
            setGeocarStatus(geocar, pos)
        }
    }
    /**
     * Fetches the legal texts for the record; syncDone then opens LegalTextGroup or the signature
     * screen.
     */
    private fun getLegalTexts(ref_id: Long) {
        if (Utils.checkInternetConnection(this)) {
            loading(getString(R.string.title_loading))
            handlerGetLegalTexts = SyncHandlerGetLegalTexts(this, this)
            handlerGetLegalTexts?.let{
                it.ref_id = ref_id
                it.source = 8
                it.start()
            }
        }
    }

    /**
     * Request codes: 100 is Receptor, CODE_DATE_SELECTOR is DateSelector, CODE_TEXTO_LEGAL is
     * LegalTextGroup, and CODE_FIRMA is GeocarSignature. Any other code, including CODE_LEGAL_TEXT
     * from the browser links, only clears a pending change when it was cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes and how each result is handled are described in the comment above this
        // method.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // Lets the Receptor button work again, whatever the result code.
                openfirst = true
            }
            Globals.CODE_DATE_SELECTOR -> {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    val bundle = data.extras
                    if (bundle != null) {
                        // Date.year counts from 1900 and Date.month is zero-based, which matches
                        // Calendar.MONTH. The day comes from formatting with "dd", so a day
                        // written "05" becomes 5.
                        val fecha = bundle.getString("fecha")!!
                        val dfecha = Utils.geDateFromString(fecha)
                        if (dfecha != null) {
                            val dia1 = DateFormat.format("dd", dfecha).toString().toInt()
                            dataEvents.set(Calendar.YEAR, dfecha.year + 1900)
                            dataEvents.set(Calendar.MONTH, dfecha.month)
                            dataEvents.set(Calendar.DATE, dia1)

                        }
                        // The label, sFecha and the fetch are updated even if the string fails to
                        // parse, in which case dataEvents keeps its old day.
                        tvDateSelector.text = Utils.getDateTimeFormat(Utils.geDateFromString(fecha), this)
                        sFecha = fecha
                        getGeocars()
                    }
                }
            }
            // On OK, the texts returned by LegalTextGroup replace legalTexts. They are saved with
            // reception id 0 and a formatted zero price, then the signature screen opens for the
            // pending change.
            Globals.CODE_TEXTO_LEGAL -> if (resultCode == Activity.RESULT_OK) {
                val bundle = data!!.extras
                if (bundle != null) {
                    val tmp = bundle.getSerializable("textoslegales")
                    if (tmp != null) {
                        if (tmp is java.util.ArrayList<*>) legalTexts = tmp as java.util.ArrayList<TextoLegal>
                    }
                }
                handlerUpdateLegalTexts = SyncHandlerUpdateTextosLegales(this, this)
                handlerUpdateLegalTexts?.let {
                    it.setIdRecepcion(0)
                    it.setTextosLegales(legalTexts)
                    it.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(0.0), this))
                    it.start()
                }
                showSignature()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, the texts are still saved the same way, but the pending change is
                // dropped, so no status update is sent.
                val bundle = data!!.extras
                if (bundle != null) {
                    val tmp = bundle.getSerializable("textoslegales")
                    if (tmp != null) {
                        if (tmp is java.util.ArrayList<*>) legalTexts = tmp as java.util.ArrayList<TextoLegal>
                    }
                }
                handlerUpdateLegalTexts = SyncHandlerUpdateTextosLegales(this, this)
                handlerUpdateLegalTexts?.let {
                    it.setIdRecepcion(0)
                    it.setTextosLegales(legalTexts)
                    it.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(0.0), this))
                    it.start()
                }
                geoCAR = null
                geocarNextStatus = null
                geocarPosition = null
            }
            // Sends the signed update only while a pending change exists. The kilometres default
            // to 0 when the extra is missing or empty, and a non-numeric value throws in toLong.
            Globals.CODE_FIRMA -> if (resultCode == Activity.RESULT_OK) {
                val bundle = data!!.extras
                if (bundle != null) {
                    val signature = bundle.getString("signature")
                    val comments = bundle.getString("comments")
                    val geo_kms_str = bundle.getString("geocar_kms")
                    var kms: Long = 0
                    if (geo_kms_str != null) if (geo_kms_str.isNotEmpty()) kms = geo_kms_str.toLong()
                    if (geoCAR != null && geocarNextStatus != null) {
                        loading(getString(R.string.title_loading))
                        handlerUpdateGeocarStatus = SyncHandlerUpdateGeocarStatus(this, this)
                        handlerUpdateGeocarStatus?.let {
                            it.geocar_id = geoCAR!!.id
                            it.status = geocarNextStatus!!
                            if (userLatLang != null) {
                                it.latitude = userLatLang!!.latitude
                                it.longitude = userLatLang!!.longitude
                            }
                            it.kms = kms
                            it.comments = comments
                            it.signature = signature
                            // Steps to 2 or 5 carry the accepted legal texts, except for records
                            // of type 3.
                            if (geocarNextStatus == 2 || geocarNextStatus == 5) {
                                if (geoCAR?.type != 3)
                                    it.legalTexts = legalTexts
                            }
                            it.start()
                        }
                        // Applies the new status to the local list entry and the held record,
                        // redraws the card, then clears the pending change so a later result
                        // cannot resend it.
                        val geocar = _geocars[geocarPosition!!]

                        geocar.status = (geocarNextStatus!!)
                        geoCAR!!.status = (geocarNextStatus!!)

                        setGeocarStatus(geoCAR!!, geocarPosition!!)
                        geoCAR = null
                        geocarNextStatus = null
                        geocarPosition = null
                    }
                }
            }
            else -> if (resultCode == Activity.RESULT_CANCELED) {
                geoCAR = null
                geocarNextStatus = null
                geocarPosition = null
            }
        }
    }
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Saves the ids and, when a fix is known, its coordinates for onRestoreInstanceState.
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putString("user_id", viduser)
        savedInstanceState.putString("company_id", vidempresa)
        if (userLatLang != null) {
            savedInstanceState.putDouble("latitude", userLatLang!!.latitude)
            savedInstanceState.putDouble("longitude", userLatLang!!.longitude)
        }
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        viduser = savedInstanceState.getString("user_id")
        vidempresa = savedInstanceState.getString("company_id")
        // getDouble returns 0.0 for a missing key, so a position is restored only when both
        // coordinates are greater than zero. A saved fix with a zero or negative coordinate is not
        // restored.
        if (savedInstanceState.getDouble("latitude") > 0 && savedInstanceState.getDouble("longitude") > 0) {
            userLatLang = LatLng(
                savedInstanceState.getDouble("latitude"),
                savedInstanceState.getDouble("longitude")
            )
        }
    }

    override fun catchHandlerMessage(handler: SyncHandler) {
        // Clears the request field the same way syncDone does, then shows the handler's error
        // message through Utils.parseHandlerMessage.
        when (handler) {
            handlerGetAuxiliars -> handlerGetAuxiliars = null
            handlerGetGeocars -> {
                handlerGetGeocars = null
                swpRefresh.isRefreshing = false
                fromSwipe = false
            }
            handlerUpdateGeocarStatus -> handlerUpdateGeocarStatus = null
            handlerGetLegalTexts -> handlerGetLegalTexts = null
            handlerUpdateLegalTexts -> handlerUpdateLegalTexts = null
        }
        Utils.parseHandlerMessage(this, handler.errorMessage)
    }
    private fun Logout() {
        // Asks for confirmation first; only the yes button starts the logout request.
        val oListenerYes = DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
            LogoutStart()
        }
        val oListenerNo = DialogInterface.OnClickListener { dialog, which ->
            dialog.cancel()
        }
        Utils.showTwoButtonsMessage(
            this, getString(R.string.pregunta_logout),
            getString(R.string.si), oListenerYes, getString(R.string.no), oListenerNo, false
        )
    }
    private fun LogoutStart() {
        // Sets Globals.isLoginOut and opens a closing dialog; syncDone then moves to Login when
        // the request succeeds.
        handlerLogout = SyncHandlerLogout(this, this)
        handlerLogout?.let{ it.start() }
        Globals.isLoginOut = true
        progressDialog = Utils.showNewProgressDialog(
            this,
            progressDialog,
            resources.getString(R.string.cerrando)
        )
    }
    private fun loading(mensage: String) {
        val oListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
        // Hands the current dialog to Utils.showNewProgressDialog and keeps the dialog it returns,
        // so the whole screen shares one progress dialog.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, mensage)
    }

    private fun setBrandColor() {

        // images
        Theme.setImageViewEnabled(this, chkAll, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        // Tints the icons and texts from the Theme colors set by loadBrandColors; every control is
        // left enabled.
        Theme.setImageButtonEnabled(this, btnrefresh, true, Theme.getSecondaryColor(), Theme.getDisabledColor())

        // Backgrounds
        hlHeader.setBackgroundColor(Theme.getBrandColor())
        // Also sets the branch adapter's text color, which requires branch_adapter to exist.
        if (icon_branch_white) {
            Theme.setImageButtonEnabled(
                this,
                btnrecepcionista,
                true,
                Color.WHITE,
                Theme.getDisabledColor()
            )
            Theme.setImageButtonEnabled(this, btnHelp, true, Color.WHITE, Theme.getDisabledColor())
            Theme.setImageButtonEnabled(this, btnLogout, true, Color.WHITE, Theme.getDisabledColor())

            branch_adapter!!.color_text_font = Theme.getTextColor()

        } else {

            Theme.setImageButtonEnabled(this, btnrecepcionista, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
            Theme.setImageButtonEnabled(this, btnHelp, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
            Theme.setImageButtonEnabled(this, btnLogout, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        }

        Theme.setImageButtonEnabled(this, btnPrevMonth, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        Theme.setImageButtonEnabled(this, btnNextMonth, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        Theme.setImageViewEnabled(this, imgClient, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        Theme.setImageViewEnabled(this, imgVehicle, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        Theme.setImageButtonEnabled(this, btnDirection, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        Theme.setImageButtonEnabled(this, btnPhone, true, Theme.getSecondaryColor(), Theme.getDisabledColor())


        swpRefresh.setColorSchemeColors(Theme.getBrandColor())

        Theme.setImageButtonEnabled(this, closeMapData, true, Theme.getBrandColor(), Theme.getDisabledColor())
        tvlAccount.setTextColor(Theme.getTextColor())
        tvAccount.setTextColor(Theme.getTextColor())
        tvlBranch.setTextColor(Theme.getTextColor())
        tvlUser.setTextColor(Theme.getTextColor())
        tvUser.setTextColor(Theme.getTextColor())

        // The button background must be a LayerDrawable holding a GradientDrawable layer with the
        // id sub_button; anything else throws ClassCastException here.
        val overflowDrawable = btnChangeStatus.background as LayerDrawable

        val tileDrawable = overflowDrawable.findDrawableByLayerId(R.id.sub_button) as GradientDrawable
        tileDrawable.setColor(Theme.getBrandColor())

        var d = ContextCompat.getDrawable(
            this,
            R.drawable.empty_circle
        )
        // The same tinted drawable instance backs both the vehicle and the client image.
        d!!.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN)
        d.mutate()
        imgVehicle.setBackgroundDrawable(d)
        imgClient.setBackgroundDrawable(d)
    }

    /**
     * Only onLocationChanged is used; provider and status callbacks are ignored.
     */
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    // Menu for droppy
    private fun showPopupMenu(view: View, force_show: Boolean) {
        // Builds the help menu anchored to btnHelp: a title, a separator, then items for help,
        // legal notice, consent and the app version. Help and legal notice both open
        // showLegalText. The version item's text is disabled. The menu is shown only when
        // force_show is true.
        val context = this
        val builder = DroppyMenuPopup.Builder(context, btnHelp)
        builder.setXOffset(10)

        val titleItem = DroppyMenuCustomItem(R.layout.listitem_submenu_tit_gen)
        // render inflates the item view, and the click listeners are set on that rendered view's
        // children rather than through a menu callback.
        var v = titleItem.render(context)
        val titTextView = v.findViewById<TextView>(R.id.tvcodigo)
        titTextView.text = getResources().getString(R.string.title_Informacion)
        builder.addMenuItem(titleItem)
        builder.addSeparator()

        val ayuda = DroppyMenuCustomItem(R.layout.listitem_submenu_generico)
        v = ayuda.render(context)
        var imgfoto = v.findViewById<ImageView>(R.id.imgfoto)
        Theme.setImageViewEnabled(this, imgfoto, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        imgfoto.setImageDrawable(resources.getDrawable(R.drawable.sparepart))
        var tvcodigo = v.findViewById<TextView>(R.id.tvcodigo)
        tvcodigo.text = resources.getString(R.string.title_ayuda)
        tvcodigo.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.TextViewLabelTextSize)
        )
        builder.addMenuItem(ayuda)
        imgfoto.setOnClickListener { showLegalText() }
        tvcodigo.setOnClickListener { showLegalText() }


        val legal = DroppyMenuCustomItem(R.layout.listitem_submenu_generico)
        v = legal.render(context)
        imgfoto = v.findViewById(R.id.imgfoto)
        Theme.setImageViewEnabled(this, imgfoto, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        imgfoto.setImageDrawable(resources.getDrawable(R.drawable.avisolegal))
        tvcodigo = v.findViewById(R.id.tvcodigo)
        tvcodigo.text = resources.getString(R.string.title_textolegal)
        tvcodigo.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.TextViewLabelTextSize)
        )
        builder.addMenuItem(legal)
        imgfoto.setOnClickListener { showLegalText() }
        tvcodigo.setOnClickListener { showLegalText() }

        val consent = DroppyMenuCustomItem(R.layout.listitem_submenu_generico)
        v = consent.render(context)
        imgfoto = v.findViewById(R.id.imgfoto)
        Theme.setImageViewEnabled(this, imgfoto, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        imgfoto.setImageDrawable(resources.getDrawable(R.drawable.privacidad))
        tvcodigo = v.findViewById(R.id.tvcodigo)
        tvcodigo.text = resources.getString(R.string.title_consentimiento)
        tvcodigo.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.TextViewLabelTextSize)
        )
        builder.addMenuItem(consent)
        imgfoto.setOnClickListener { showConsent() }
        tvcodigo.setOnClickListener { showConsent() }

        val version = getVersionName(context)
        val veritem = DroppyMenuCustomItem(R.layout.listitem_submenu_generico)
        v = veritem.render(context)
        imgfoto = v.findViewById(R.id.imgfoto)
        Theme.setImageViewEnabled(this, imgfoto, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
        imgfoto.setImageDrawable(resources.getDrawable(R.drawable.dades_generals))
        tvcodigo = v.findViewById(R.id.tvcodigo)

        tvcodigo.text = version
        tvcodigo.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.TextViewLabelTextSize)
        )
        tvcodigo.setEnabled(false)
        builder.addMenuItem(veritem)

        droppyMenu = builder.build()
        if (force_show) droppyMenu!!.show()
    }
    private fun showLegalText() {
        // Opens the legal-advice URL from resources in an external viewer.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.title_legal_advice)))
        // A RESULT_CANCELED for request CODE_LEGAL_TEXT falls into the else branch and clears any
        // pending status change.
        startActivityForResult(intent, Globals.CODE_LEGAL_TEXT)
    }
    private fun showConsent() {
        // Works like showLegalText but opens the consent URL. A cancelled result likewise clears
        // any pending status change.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.title_informed_consent)))
        startActivityForResult(intent, Globals.CODE_LEGAL_TEXT)
    }

    /**
     * Returns the versionName of this package, or an empty string if the package info cannot be
     * found.
     */
    private fun getVersionName(ctx: Context): String {
        var version = ""
        try {
            version = ctx.packageManager.getPackageInfo(this@GeocarMain.packageName, 0).versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }
        return version
    }

    private fun loadMapsData() {
        // Redraws all markers from _geocars. This does nothing until the map is ready. Any
        // exception is printed and reported with a message dialog.
        mMap?.let {
            try {
                it.clear()
                // Clearing the map removes the user marker and circle too, so their fields are
                // reset here and loadInitialMapaData adds them again.
                locationMark = null
                circleMap = null
                if (_geocars.size > 0) {

                    val builder = LatLngBounds.builder()
                    var bCurrentLocation = 0

                    // marker
                    var d = ContextCompat.getDrawable(
                        this,
                        R.drawable.location
                    )
                    // Draws the brand-tinted location icon once into an ARGB_8888 bitmap of its
                    // intrinsic size; that one bitmap is used for every marker.
                    d!!.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN)

                    // create the bitmap out of the drawable
                    val bm = Bitmap
                        .createBitmap(
                            d.intrinsicWidth,
                            d.intrinsicHeight,
                            Bitmap.Config.ARGB_8888
                        )
                    val c = Canvas(bm)
                    d.setBounds(0, 0, c.width, c.height)
                    d.draw(c)
                    val size = _geocars.size
                    for (i in 0 until size) {
                        // Records with status 3 or 5 get no marker. Each other record's marker is
                        // tagged with its index in _geocars, which the click listener uses to open
                        // it.
                        if (_geocars[i].status != 3 && _geocars[i].status != 5) {
                            var coord = LatLng(
                                _geocars[i].latitude,
                                _geocars[i].longitude
                            )
                            var locationPoint = mMap!!.addMarker(
                                MarkerOptions().position(coord).icon
                                    (BitmapDescriptorFactory.fromBitmap(bm))
                            )
                            locationPoint!!.tag = i
                            builder.include(coord)
                            bCurrentLocation++
                        }
                    }
                    // bCurrentLocation counts the points added to the bounds; build needs at least
                    // one point, so the camera only moves when a marker or the user position was
                    // included.
                    if (userLatLang != null) {
                        builder.include(userLatLang!!)
                        bCurrentLocation++
                    }
                    if (bCurrentLocation > 0) {
                        val bounds = builder.build()
                        // Fits the camera to all included points with 80 pixels of padding.
                        mMap!!.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                bounds,
                                80
                            )
                        )
                        // open geocar data
                        mMap!!.setOnMarkerClickListener(GoogleMap.OnMarkerClickListener { arg0 ->
                            // retrieve the data from the marker
                            if (arg0.tag != null) {
                                // Returning true consumes the click, so the map does not run its
                                // default marker behavior; the tag is used as the position in
                                // _geocars.
                                val clickCount = arg0.tag as Int
                                openGeocarDetail(_geocars[clickCount], clickCount)
                            }
                            true
                        })
                    }
                }
                // Puts back the user marker and circle, which it.clear removed.
                loadInitialMapaData(userLatLang)
            } catch (Ex: java.lang.Exception) {
                Ex.printStackTrace()
                Utils.showMessage(getString(R.string.comentario7), "OK", this)
            }
        }
    }
    /**
     * Clears the map and shows only the selected record, with bounds that also include the user
     * position when known. Marker clicks now return false, so the default marker behavior applies
     * and the list-opening listener set by loadMapsData is replaced.
     */
    private fun centerMap(latLng: LatLng) {
        mMap?.let {
            try {
                it.clear()
                locationMark = null
                circleMap = null
                val builder = LatLngBounds.builder()
                // marker
                var d = ContextCompat.getDrawable(
                    this, R.drawable.location
                )
                d!!.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN)

                // create the bitmap out of the drawable
                val bm = Bitmap
                    .createBitmap(
                        d.intrinsicWidth,
                        d.intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                val c = Canvas(bm)
                d.setBounds(0, 0, c.width, c.height)
                d.draw(c)
                builder.include(latLng)
                if (userLatLang != null) {
                    builder.include(userLatLang!!)
                }
                var bounds = builder.build()
                it.addMarker(
                    MarkerOptions().position(
                        latLng
                    ).icon(BitmapDescriptorFactory.fromBitmap(bm))
                )
                it.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds,
                        80
                    )
                )
                // Turns on the map toolbar for the single marker; loadMapsData does not turn it
                // back off.
                it.getUiSettings().setMapToolbarEnabled(true);
                it.setOnMarkerClickListener { arg0 ->
                    false
                }
                loadInitialMapaData(userLatLang)
            } catch (Ex: java.lang.Exception) {
                Ex.printStackTrace()
                Utils.showMessage(getString(R.string.comentario7), "OK", this)
            }
        }
    }

    // MAPS
    private val LOCATION_USER_MIN_TIME_SEC = 3
    /**
     * With these values, requestLocationUpdates gets 3 × 1000 = 3000 ms as the minimum time and 15
     * meters as the minimum distance between updates.
     */
    private val LOCATION_USER_MIN_DISTANCE_METERS = 15
    /**
     * Request code for the location permission request; onRequestPermissionsResult does not match
     * it.
     */
    private val CAR_PERMISSION_LOCATION = 1234
    private var locationProvider: String? = null
    /**
     * Reset only when the activity is recreated, so a refusal is not asked again on every resume.
     */
    private var locationPermissionRequested = false

    override fun onLocationChanged(location: Location) {
        // Stores the fix for status updates and saved state, then moves the user marker and
        // circle.
        userLatLang = LatLng(location.latitude, location.longitude)
        loadInitialMapaData(userLatLang)
    }
    private fun loadInitialMapaData(ll: LatLng?) {
        // Adds the user marker and a 50-meter circle the first time after each clear, and moves
        // them on later calls. The camera zooms to the user at level 16 only when there are no
        // records, so it does not override the fit done by loadMapsData.
        mMap?.let {
            try {
                if (ll != null) {
                    val builder = LatLngBounds.builder()
                    builder.include(ll)
                    if (locationMark == null) {
                        locationMark = it.addMarker(MarkerOptions().position(ll))
                    } else {
                        locationMark!!.position = ll
                    }
                    if (circleMap == null) {
                        val circleOptions = CircleOptions()
                        circleOptions.center(ll)
                        circleOptions.radius(50.0)
                        circleOptions.fillColor(0x220000FF)
                        circleOptions.strokeColor(0x22FF0000)
                        circleOptions.strokeWidth(4.0f)
                        circleMap = it.addCircle(circleOptions)
                    } else {
                        circleMap!!.center = ll
                    }
                    if (_geocars.isEmpty()) {
                        it.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16f))
                    }
                }
            } catch (Ex: Exception) {
                Ex.printStackTrace()
                Utils.showMessage(getString(R.string.comentario7), "OK", this)
            }
        }
    }
    private fun checkLocationProvider() {
        // Stores the best enabled provider for fine accuracy in locationProvider, then hands over
        // to gpsPermissionCheck.
        var locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.isAltitudeRequired = false
        criteria.isBearingRequired = false
        criteria.isCostAllowed = true
        locationProvider = locationManager.getBestProvider(criteria, true)
        gpsPermissionCheck(locationManager)
    }
    /**
     * Needs fine location. If it is missing, both location permissions are requested once per
     * activity instance; a later onResume starts updates if it was granted. Updates come only from
     * the GPS provider, and only while it is enabled.
     * Errors are ignored.
     */
    private fun gpsPermissionCheck(locationManager: LocationManager) {
        // Needs fine location. If it is missing, both location permissions are requested once per
        // activity instance; if granted, a later onResume starts the updates.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (!locationPermissionRequested) {
                locationPermissionRequested = true
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    CAR_PERMISSION_LOCATION
                )
            }
        } else {
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Updates come only from the GPS provider, and only while it is enabled;
                    // errors are ignored.
                    locationManager!!.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        LOCATION_USER_MIN_TIME_SEC * 1000.toLong(),
                        LOCATION_USER_MIN_DISTANCE_METERS.toFloat(),
                        this
                    )
                }
            } catch (ex: Exception) {
            }
        }
    }

    //region Map - Geocars
    private fun openGeocarDetail(geocar: Geocar, pos: Int) {
        // Fills the detail card from the record and redraws the status button. The map is centered
        // on the record unless its status is 3 or 5. The card fades in over 1500 ms only if it was
        // hidden, replacing the list and header.
        setGeocarStatus(geocar, pos)
        // geocar_date is a timestamp passed to Utils.getDateFromTimestamp; it is shown with the
        // app's date pattern followed by hours and minutes.
        val data = Utils.getDateFromTimestamp(geocar.geocar_date.toLong())
        val strData = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat() + " HH:mm", data)
        tvDate.text = strData
        tvVehicleBrand.text = geocar.brand + " " + geocar.model
        tvVehiclePlate.text = geocar.license_plate
        tvVehicleVin.text = geocar.vin
        tvClient.text = geocar.client_name
        tvClientAddress.text = geocar.address
        tvClientTelephone.text = geocar.client_telephone
        // The phone button appears only when the record has a telephone, and it opens the dialer
        // prefilled with that number.
        if (!geocar.client_telephone.isNullOrEmpty()) {
            btnPhone.visibility = View.VISIBLE
            btnPhone.setOnClickListener {
                val callIntent = Intent(Intent.ACTION_DIAL)
                if (callIntent.resolveActivity(packageManager) != null) {
                    callIntent.data = Uri.parse("tel:" + geocar.client_telephone)
                    startActivity(callIntent)
                }
            }
        } else
            btnPhone.visibility = View.GONE
        btnDirection.setOnClickListener {
            // At status 2, navigation targets the company address and city; at any other status it
            // targets the record's own coordinates. The intent is limited to the maps app package
            // and starts only if that app can handle it.
            val uriStr = if (geocar.status == 2) {
                "google.navigation:q=" + geocar.company_address + ", " + geocar.company_city
            } else
                "google.navigation:q=" + geocar.latitude + "," + geocar.longitude
            val gmmIntentUri = Uri.parse(uriStr)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            }
        }
        if (geocar.status != 3 && geocar.status != 5) {
            centerMap(LatLng(geocar.latitude, geocar.longitude))
        }
        val animFadein = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in)
        animFadein.duration = 1500
        if (cvMapData!!.visibility == View.GONE) {
            swpRefresh!!.visibility = View.GONE
            rlHeader!!.visibility = View.GONE
            cvMapData!!.visibility = View.VISIBLE
            cvMapData!!.startAnimation(animFadein)
        }
    }
    private fun setGeocarStatus(geocar: Geocar, pos: Int) {
        // Works out the next status and the button text from the current status and type, colors
        // the status card, and wires the confirm dialog. Type 0 goes 0, 1, 2, 3; type 3 goes 0, 1,
        // 5; any other type goes 0, 4, 5.
        var next = 0
        // Once a record has started (status above 0), only its owner sees the button; at status 0
        // anyone does. Statuses 3 and 5 hide it whatever the owner, and for those next stays 0.
        if (geocar.status > 0) {
            if (geocar.user_id != viduser!!.toLong()) {
                btnChangeStatus.visibility = View.INVISIBLE
            } else {
                btnChangeStatus.visibility = View.VISIBLE
            }
        } else {
            btnChangeStatus.visibility = View.VISIBLE
        }
        when (geocar.status) {
            0 -> {
                if (geocar.type == 0 || geocar.type == 3) {
                    next = 1
                    if (geocar.type == 0) {
                        tvChangeStatus.text = getString(R.string.button_geocar_status_0_type_0)
                    }
                    else {
                        tvChangeStatus.text = getString(R.string.button_geocar_status_1_type_3)
                    }

                } else {
                    next = 4
                    tvChangeStatus.text = getString(R.string.button_geocar_status_0_type_1)
                }
                tvStatus.text = getString(R.string.title_geocar_status_0)
                cvStatus.setCardBackgroundColor(Color.parseColor("#A9D0F5"))
            }
            1 -> {
                if (geocar.type == 3) {
                    next = 5
                    tvChangeStatus.text = getString(R.string.button_geocar_status_4)
                }
                else {
                    next = 2
                    tvChangeStatus.text = getString(R.string.button_geocar_status_1)
                }
                tvStatus.text = getString(R.string.title_geocar_status_1)
                cvStatus.setCardBackgroundColor(Color.parseColor("#80FCB285"))
            }
            2 -> {
                next = 3
                tvStatus.text = getString(R.string.title_geocar_status_2)
                cvStatus.setCardBackgroundColor(Color.parseColor("#80F4D825"))
                tvChangeStatus.text = getString(R.string.button_geocar_status_2)
            }
            3 -> {
                tvStatus.text = getString(R.string.title_geocar_status_3)
                cvStatus.setCardBackgroundColor(Color.parseColor("#8028A745"))
                btnChangeStatus.visibility = View.GONE
            }
            4 -> {
                next = 5
                tvStatus.text = getString(R.string.title_geocar_status_4)
                cvStatus.setCardBackgroundColor(Color.parseColor("#80FCB285"))
                tvChangeStatus.text = getString(R.string.button_geocar_status_4)
            }
            5 -> {
                tvStatus.text = getString(R.string.title_geocar_status_5)
                cvStatus.setCardBackgroundColor(Color.parseColor("#8028A745"))
                btnChangeStatus.visibility = View.GONE
            }
        }

        // The listener captures next, geocar and pos as they were at this call; calling
        // setGeocarStatus again replaces it.
        btnChangeStatus.setOnClickListener {
            if (bEnabledChangeStatus) {
                bEnabledChangeStatus = false
                var oListenerYes = DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    // Steps to 2 or 5 need legal texts and a signature: the change is held as
                    // pending and sent after the signature result. Any other step is sent at once
                    // through updateGeocarStatus.
                    if (next == 2 || next == 5) {
                        getLegalTexts(geocar.id)
                        geoCAR = geocar
                        geocarNextStatus = next
                        geocarPosition = pos
                        bEnabledChangeStatus = true
                    } else {
                        updateGeocarStatus(geocar, next, pos)
                        bEnabledChangeStatus = true
                    }

                }

                var oListenerNo = DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    bEnabledChangeStatus = true
                }
                Utils.showTwoButtonsMessage(
                    this, getString(R.string.action_change_status),
                    getString(R.string.si), oListenerYes, getString(R.string.no), oListenerNo, false
                )
            }
        }
    }
    private fun closeGeocarDetail() {
        // Hides the detail card and fades the list and header back in if they were hidden. It
        // always refetches, so the list reflects the latest status.
        val animFadein = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in)
        animFadein.duration = 1500
        if (swpRefresh!!.visibility == View.GONE) {
            cvMapData!!.visibility = View.GONE
            rlHeader!!.visibility = View.VISIBLE
            swpRefresh!!.visibility = View.VISIBLE
            swpRefresh!!.startAnimation(animFadein)
        }
        getGeocars()
    }
    private fun openLegalTexts() {
        // Passes the legal texts, a final price of 0.0 and the branch id; the result comes back
        // under CODE_TEXTO_LEGAL.
        val intent = Intent(this, LegalTextGroup::class.java)
        val sbun = Bundle()
        sbun.putSerializable("textoslegales", legalTexts)
        sbun.putDouble("preu_final", 0.0)
        sbun.putLong("branch_id", vidempresa!!.toLong())
        intent.putExtras(sbun)
        startActivityForResult(intent, Globals.CODE_TEXTO_LEGAL)
    }
    private fun showSignature() {
        // geoCAR must be set, which holds only while a change is pending. The result comes back
        // under CODE_FIRMA.
        var intent = Intent(this, GeocarSignature::class.java)
        val sbun = Bundle()
        sbun.putParcelable("print_config", printConfig)
        sbun.putLong("ref_id", geoCAR!!.id)
        intent.putExtras(sbun)
        startActivityForResult(intent, Globals.CODE_FIRMA)
    }
    //endregion
    override fun onBackPressed() {
        // Back only closes an open detail card. super is not called, so back never leaves this
        // screen.
        if (swpRefresh!!.visibility == View.GONE) {
            closeGeocarDetail()
        }
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        // Logs which renderer the SDK chose after the request made in onCreate; other values are
        // ignored.
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Log.d(
                "MapsDemo",
                "The latest version of the renderer is used."
            )
            MapsInitializer.Renderer.LEGACY -> Log.d(
                "MapsDemo",
                "The legacy version of the renderer is used."
            )
            else -> {
            }
        }
    }

    private fun loadBrandColors() {
        // A stored app color comes first: it sets the brand color, and the secondary color uses
        // its own stored value or falls back to the brand color. Failing that, the user color is
        // used. If both are empty, resource defaults apply with white text. Color.parseColor
        // throws IllegalArgumentException for any string it cannot parse.
        if (Globals.getvColor(this).isEmpty()) {
            // branding colors
            if (Globals.getvUserColor(this).isEmpty()) {
                // No colors stored at all: brand and secondary come from the selected_list_item
                // resource, with white text.
                icon_branch_white = true
                Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item))
                Theme.setTextColor(Color.WHITE)
                Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item))
            } else {
                Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)))
                icon_branch_white = true
                // With a user color, the text and secondary colors are set only when a user text
                // color is also stored; otherwise Theme keeps its previous values.
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)))
                    if (Globals.getvUserSecondaryColor(this).isEmpty()) {
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)))
                    } else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)))
                }
            }
        } else {
            Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)))
            icon_branch_white = true
            if (Globals.getvSecondaryColor(this).isEmpty()) {
                Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)))
            } else
                Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)))
        }


    }
}
