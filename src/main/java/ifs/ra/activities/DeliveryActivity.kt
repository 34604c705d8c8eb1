/*
 * Drives the screen for one vehicle delivery: it loads the delivery from the server, shows its
 * vehicle, client and brand header, and hosts a main tab and a checklist tab in one fragment
 * container. onCreate builds empty model objects, reads the intent, and starts
 * SyncHandlerGetDeliveryInfo. syncDone then fills the models, applies brand colours and enables
 * the tabs. Closing runs in a fixed order: a validation sync, then either the warnings screen or
 * the delivery preview, then an update sync using the preview's signature data, and finally a
 * result sent back to the caller. Boolean guard fields stop the child screens from being opened
 * twice, and onResume and onActivityResult clear them.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.amazon.AmazonHelper
import ifs.ra.fragments.BaseFragment
import ifs.ra.fragments.DeliveryChecklistFragment
import ifs.ra.fragments.DeliveryMainFragment
import ifs.ra.obj.Brand
import ifs.ra.obj.Client
import ifs.ra.obj.Delivery
import ifs.ra.obj.Empresa
import ifs.ra.obj.Ipv
import ifs.ra.obj.MotivoRechazo
import ifs.ra.obj.PrintConfig
import ifs.ra.obj.Recepcion
import ifs.ra.obj.Reparation
import ifs.ra.obj.ReportMailConfig
import ifs.ra.obj.TextoLegal
import ifs.ra.obj.Vehicle
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetDeliveryInfo
import ifs.ra.sync.SyncHandlerUpdateDelivery
import ifs.ra.sync.SyncHandlerValidarDatosRecepcion

import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

class DeliveryActivity : BaseAppCompatActivity(), SyncHandlerDelegate {
    private var tvReceptor: TextView? = null
    private var sIdReceptor: String? = null
    private var sNomUsuari: String? = null
    private var sIdEmpresa: String? = null
    private var tvempresa: TextView? = null
    private var tvmatricula: TextView? = null
    private var tvcliente: TextView? = null
    private var tvbrand: TextView? = null
    private var tvmodelo: TextView? = null
    private var btnMain: ImageView? = null
    private var rlMain: RelativeLayout? = null
    private var btnMainArrow: ImageView? = null
    private var tvBtnMain: TextView? = null
    private var rlChecklist: RelativeLayout? = null
    private var tvBtnChecklist: TextView? = null
    private var btnFirma: ImageView? = null
    private var btnTrack: ImageView? = null
    private var rlUser: RelativeLayout? = null
    private var btnClient: ImageView? = null
    private var imgMarca: ImageView? = null

    /**
     * The workfile, company and importer ids are copied from the reception in parseDeliveryData.
     * They are used for the brand image URL, the result bundle and saved state.
     */
    private var workfile_id: Long = 0
    private var company_id: Long = 0
    private var importer_id: Long = 0
    private var poll = 0
    private var poll_sender: Short = 0
    private var acceptance_contact_method: Short = 0

    var delivery: Delivery? = null
    var reception: Recepcion? = null
    var reparation: Reparation? = null
    var vehicle: Vehicle? = null
    private var client: Client? = null
    /**
     * Nullable Boolean fields here are read with !!. They must never be set to null or the next
     * read throws.
     */
    private var bastidorws: Int? = 0
    var selectedIPV: Long? = 0L
    var selectedMaestro: Long? = 0L
    /**
     * Guard flags that block repeated taps from launching the same child screen twice.
     */
    private var bFirmaShown: Boolean? = false
    private var bTrackShown: Boolean? = false
    private var bClientDataShown: Boolean? = false
    private var bKitsShown: Boolean? = false
    private var bCanClose: Boolean? = false
    /**
     * True while no validation is in flight. doValidateNegotiationData clears it, and failed
     * validation, CODE_WARNINGS or CODE_DELIVERY set it again.
     */
    private var bCanOpenReport: Boolean? = true
    private var bFromTA = false

    private var listaMarcas: ArrayList<Brand>? = ArrayList()
    private var listatipohoja: ArrayList<String>? = ArrayList()
    private var rejectionReasons = ArrayList<MotivoRechazo>()
    private var ipvs: ArrayList<Ipv>? = ArrayList()
    /**
     * Checklists still pending from the last validation sync. An empty list means that category is
     * complete.
     */
    private var ipvs_obligatorios: ArrayList<Ipv>? = ArrayList()
    private var ipvs_photos: ArrayList<Ipv>? = ArrayList()
    private var ipvs_description: ArrayList<Ipv>? = ArrayList()
    private var empreses: ArrayList<Empresa>? = ArrayList()

    var btnChecklist: ImageView? = null

    private var mainFragment: DeliveryMainFragment? = null
    private var menuButtons: LinearLayout? = null

    var checklistFragment: DeliveryChecklistFragment? = null

    private var handlerGetDeliveryInfo: SyncHandlerGetDeliveryInfo? = null
    private var handlerUpdateDelivery: SyncHandlerUpdateDelivery? = null
    private var handlerValidarDatosRecepcion: SyncHandlerValidarDatosRecepcion? = null

    /**
     * Read by syncDone when the update sync finishes. It is true only for the update started from
     * the preview's signature data, which then closes the screen.
     */
    var bCloseDelivery = false
    private var logout = false
    private var is600dp = false

    /**
     * Views tagged "primary_text_color" in the layout, collected in getViews, which setBrandColor
     * recolours.
     */
    private var primaryColors: ArrayList<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.delivery_activity_cl)
        window.decorView.setBackgroundColor(Color.BLACK)
        // Empty model objects are created first so changeIconsSize and the views never dereference
        // null before the server data arrives.
        delivery = Delivery()
        reception = Recepcion()
        reparation = Reparation()
        vehicle = Vehicle()
        client = Client()
        Globals.init(this)
        // Views must be looked up before the icon and colour calls below, since those dereference
        // the view fields.
        getViews()
        changeIconsSize()
        setActivityBrandColor()
        // The tabs stay disabled until parseDeliveryData enables them after a successful load.
        toggleViews(false)
        // getBundle must run before getDeliveryInfo, because the request uses the delivery id or
        // workfile id from the intent's delivery.
        getBundle()
        // LLAMAR AL WEBSERVICE
        getDeliveryInfo()
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            tvempresa!!.maxLines = 2
        }
        Utils.hideKeyboard(this)

        AmazonHelper.init(applicationContext)

        if (savedInstanceState != null) {
            // On recreation the tabs are enabled at once, and the restored fragment's tab is
            // highlighted with checkActive false so the highlight is always applied.
            toggleViews(true)
            val activeFragment = fragmentManager.findFragmentById(R.id.container) as BaseFragment?
            if (activeFragment != null) {
                val tag = activeFragment.tag
                checkActiveFragment(tag, false)
            }
        }

        // goToMainFragment casts ctx, so it must not run before this assignment.
        ctx = this

    // Tapping the main tab while it is already shown does nothing, because checkActiveFragment
    // returns true.
    rlMain!!.setOnClickListener {
        if (!checkActiveFragment("fragment-main", true)) goToMainFragment()
    }
    // Each remaining button passes its action to checkCommentsChangesBefore, so unsaved main-tab
    // edits are confirmed before the action runs.
    rlChecklist!!.setOnClickListener { checkCommentsChangesBefore(DeliveryChecklistAction(this)) }
        btnFirma!!.setOnClickListener { checkCommentsChangesBefore(DeliverySaveAction(this)) }
        btnClient!!.setOnClickListener { checkCommentsChangesBefore(DeliveryClientDataAction(this)) }
        rlUser!!.setOnClickListener { checkCommentsChangesBefore(DeliveryCloseAction(this)) }
        btnTrack!!.setOnClickListener { checkCommentsChangesBefore(DeliveryTrackingAction(this)) }
}

    lateinit var ctx:Context

    /**
     * Runs bar straight away unless the main fragment is active and reports changes. In that case
     * a confirm dialog runs bar only on the positive button, and the negative button just
     * dismisses it. Any exception, such as a container fragment that is not a BaseFragment, falls
     * back to running bar directly.
     */
    private fun checkCommentsChangesBefore(bar: () -> Unit)
    {
        try {
            val activeFragment = fragmentManager.findFragmentById(R.id.container) as BaseFragment?

            if (activeFragment is DeliveryMainFragment && (activeFragment.newChanges() != null || activeFragment.mainEditTextChanges())) {
                val positiveClick = DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.cancel()
                    bar()
                }

                val negativeClick = DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.cancel()
                }

                Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(Locale.getDefault()), positiveClick, getString(R.string.no).uppercase(Locale.getDefault()), negativeClick, false)
            }
            else
            {
                bar()
            }
        }
        catch (e:Exception)
        {
            bar()
        }

    }

    /**
     * Single callback for all three sync handlers, told apart by reference. Results that arrive
     * after the activity is finishing or destroyed are ignored.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (!isFinishing && !isDestroyed) {
            // The access-denied check runs before success is looked at, so Utils.checkResult sees
            // these errors on both paths.
            if (handler.getErrorMessage() != null && (handler.getErrorMessage().equals("00001_INVALID_VALIDATION_KEY", ignoreCase = true) || handler.getErrorMessage().equals("ACCESS_DENIED", ignoreCase = true))) {
                Utils.checkResult(this, Globals.RESULT_CODE_ACCESS_DENIED, false)
            }

            if (success) {
                if (handler == handlerGetDeliveryInfo) {
                    // The checklist is set after parseDeliveryData because that call replaces
                    // delivery with the handler's object. Setting it earlier would attach it to
                    // the old instance.
                    parseDeliveryData(handlerGetDeliveryInfo!!)
                    ipvs = handlerGetDeliveryInfo!!.checklists
                    delivery!!.checklist = ipvs

                    // A fresh load resets the selection to 0 so no item from before the reload
                    // stays selected.
                    selectedIPV = 0L
                    selectedMaestro = 0L
                    hideLoading()
                } else if (handler == handlerUpdateDelivery) {
                    hideLoading()
                    // Set only after a signature update is started from CODE_DELIVERY. A plain
                    // saveDelivery leaves it false and the screen stays open.
                    if (bCloseDelivery) {
                        closeDelivery()
                    }
                } else if (handler === handlerValidarDatosRecepcion) {
                    // The mandatory fields are checked against the list from Globals for this
                    // context. The result goes into checkMandatoryFields, and the errors are read
                    // later as delivery.mandatory_fields_errors in showWarnings.
                    val checkMandatoryFields = delivery!!.checkMandatoryFields(this, Globals.getDeliveryMandatoryFields(this))
                    // Each old list is emptied before its field is replaced by the handler's list.
                    ipvs_obligatorios!!.clear()
                    ipvs_obligatorios = handlerValidarDatosRecepcion!!.getIpvs()
                    ipvs_photos!!.clear()
                    ipvs_photos = handlerValidarDatosRecepcion!!.getIpvsPhoto()
                    ipvs_description!!.clear()
                    ipvs_description = handlerValidarDatosRecepcion!!.getIpvsDescription()
                    // Closing is allowed only when no mandatory, photo or description checklist is
                    // pending and the delivery's mandatory fields pass. Otherwise the warnings
                    // screen opens, and accepting it (CODE_WARNINGS) still opens the preview with
                    // can_close false.
                    if (ipvs_obligatorios!!.size <= 0 && ipvs_photos!!.size <= 0 && ipvs_description!!.size <= 0 && checkMandatoryFields) {
                        bCanClose = true
                        openDeliveryPreview()
                    } else {
                        bCanClose = false
                        showWarnings()
                    }
                }
            } else {
                if (handler === handlerValidarDatosRecepcion) {
                    // A failed validation reopens the report path so the user can retry.
                    bCanOpenReport = true
                }
                // Cancelled syncs are not reported. Others hide the loader and, on an
                // access-denied error, send the user to Login with CLEAR_TOP and finish, unless
                // logout is set.
                if (!handler.getCancelled()) {
                    hideLoading()
                    if (handler.getErrorMessage() != null && (handler.getErrorMessage().equals("00001_INVALID_VALIDATION_KEY", ignoreCase = true) || handler.getErrorMessage().equals("ACCESS_DENIED", ignoreCase = true))) {
                        if (!logout) {
                            val intent = Intent(this, Login::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns RESULT_OK with the poll settings, ids, contact method and the mail and mobile held
     * by the update handler, then finishes. It requires handlerUpdateDelivery to still be set and
     * the vehicle to have a brand id.
     */
    private fun closeDelivery() {
        val bundle = Bundle()
        bundle.putInt("polls", poll)
        bundle.putShort("poll_sender", poll_sender)
        bundle.putLong("workfile_id", workfile_id)
        bundle.putLong("company_id", company_id)
        bundle.putLong("brand_id", vehicle!!.getBrandId()!!)
        bundle.putShort("acceptance_contact_method", acceptance_contact_method)
        bundle.putString("client_mail", handlerUpdateDelivery!!.getMail())
        bundle.putString("client_mobile", handlerUpdateDelivery!!.client_signature_mobile)
        // rentacar_id is added only for a rentacar with a positive id. Otherwise the key is
        // absent.
        if (delivery!!.getRentacar() != null) {
            if (delivery!!.getRentacar().getId() > 0) {
                bundle.putLong("rentacar_id", delivery!!.getRentacar().getId())
            }
        }
        val returnIntent = Intent()
        returnIntent.putExtras(bundle)
        setResult(Activity.RESULT_OK, returnIntent)
        val sColor = Globals.getvColor(this)
        // Restaurar los colores por defecto
        if (sColor.isEmpty()) {
            Theme.resetColors()
        }
        // finish activity
        finish()
    }

    /**
     * Returns true only when checkActive is set and the container already shows a fragment with
     * exactly this tag, which lets the caller skip the transition. Otherwise it resets every tab
     * and highlights the tab whose tag matches, ignoring case, then returns false. An unknown tag
     * leaves all tabs inactive.
     */
    internal fun checkActiveFragment(tag: String, checkActive: Boolean): Boolean {
        if (checkActive) {
            val activeFragment = fragmentManager.findFragmentById(R.id.container) as BaseFragment?
            if (activeFragment != null && activeFragment.tag == tag) {
                return true
            }
        }

        inactiveAllTabs()
        if (tag.equals("fragment-main", ignoreCase = true)) {
            tvBtnMain!!.setTextColor(Theme.getSecondaryColor())
            Theme.setImageViewEnabled(this, btnMain, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
            rlMain!!.setBackgroundColor(resources.getColor(R.color.ra_grey_report))

        } else if (tag.equals("fragment-checklist", ignoreCase = true)) {
            tvBtnChecklist!!.setTextColor(Theme.getSecondaryColor())
            Theme.setImageViewEnabled(this, btnChecklist, true, Theme.getSecondaryColor(), Theme.getDisabledColor())
            rlChecklist!!.setBackgroundColor(resources.getColor(R.color.ra_grey_report))
        }
        return false
    }

    /**
     * Paints both tabs in the brand and text colours and hides the main arrow, so
     * checkActiveFragment can then highlight only one tab.
     */
    private fun inactiveAllTabs() {
        Theme.setImageViewEnabled(this, btnMain, true, Theme.getTextColor(), Theme.getDisabledColor())
        Theme.setImageViewEnabled(this, btnChecklist, true, Theme.getTextColor(), Theme.getDisabledColor())

        tvBtnMain!!.setTextColor(Theme.getTextColor())
        rlMain!!.setBackgroundColor(Theme.getBrandColor())
        tvBtnChecklist!!.setTextColor(Theme.getTextColor())
        rlChecklist!!.setBackgroundColor(Theme.getBrandColor())
        btnMainArrow!!.visibility = View.GONE
    }

    fun loading() {
        loading(getString(R.string.title_loading_delivery))
    }

    /**
     * A dialog is created only when none exists, so repeated calls while loading do not stack
     * dialogs.
     */
    fun loading(message: String) {
        if (progressDialog == null) {
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, message)
        }
    }

    private fun getBundle() {
        val bundle = intent.extras
        if (bundle != null) {
            // The intent's delivery replaces the empty one built in onCreate.
            delivery = bundle.getParcelable("delivery")
            val rejectionReasons = bundle.getSerializable("rejection_reasons")
            // The reasons are taken only when the extra is an ArrayList. Its elements are cast
            // without a check.
            if (rejectionReasons != null && rejectionReasons is ArrayList<*>) {
                this.rejectionReasons = rejectionReasons as ArrayList<MotivoRechazo>
            }
            // from_ta stays false unless the extra is present. It is forwarded to the preview.
            if (intent.hasExtra("from_ta")) {
                bFromTA = bundle.getBoolean("from_ta")
            }
        }
    }

    private fun getViews() {
        val baseLayout = findViewById<ConstraintLayout>(R.id.llmain)
        btnMain = findViewById(R.id.btnMain)
        rlMain = findViewById(R.id.rlMain)
        tvBtnMain = findViewById(R.id.tvBtnMain)
        // Reassigning the text as a String drops any styling spans the layout text carried.
        tvBtnMain!!.text = tvBtnMain!!.text.toString()
        primaryColors = Utils.getViewsByTag(baseLayout as ViewGroup, "primary_text_color")
        btnChecklist = findViewById(R.id.btnChecklist)
        rlChecklist = findViewById(R.id.rlChecklist)
        tvBtnChecklist = findViewById(R.id.tvBtnChecklist)
        tvBtnChecklist!!.text = tvBtnChecklist!!.text.toString()
        btnFirma = findViewById(R.id.btnFirma)
        btnMainArrow = findViewById(R.id.btnMainArrow)
        btnTrack = findViewById(R.id.btnTrack)
        imgMarca = findViewById(R.id.imgMarca)
        tvempresa = findViewById(R.id.tvEmpresa)
        tvmatricula = findViewById(R.id.tvMatricula)
        tvcliente = findViewById(R.id.tvCliente)
        tvbrand = findViewById(R.id.tvBrand)
        tvmodelo = findViewById(R.id.tvModelo)
        rlUser = findViewById(R.id.rlUser)
        tvReceptor = findViewById(R.id.tvReceptor)
        // The receptor label shows the logged-in user from Globals rather than delivery data.
        tvReceptor!!.text = Globals.getvUser()
        btnClient = findViewById(R.id.btnClient)
        Theme.setImageViewEnabled(this, btnClient, true, ContextCompat.getColor(this, R.color.white), Theme.getDisabledColor())
        // Screens at or below a 1.5 aspect ratio get 12sp header text to fit the vehicle fields.
        if (Utils.getScreenAspectRatio(this) <= 1.5) {
            tvcliente!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tvbrand!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tvmodelo!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            tvmatricula!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        menuButtons = findViewById(R.id.menuButtons)
    }

    /**
     * Only the two tabs, the save button and the tracking button are toggled. The client and user
     * buttons stay usable while loading.
     */
    private fun toggleViews(enabled: Boolean) {
        rlMain!!.isEnabled = enabled
        rlChecklist!!.isEnabled = enabled
        btnFirma!!.isEnabled = enabled
        btnTrack!!.isEnabled = enabled
        if (!enabled) {
            btnMainArrow!!.visibility = View.GONE
        }
    }

    /**
     * Opens the client data screen read-only, with the client's fields as extras and the vehicle
     * fields in a bundle. It needs non-null client id, fleet and model id on the vehicle.
     */
    internal fun showClientData() {
        // The flag blocks a second launch from repeated taps. It is cleared by
        // CODE_INFO_CLIENTE returning and in onResume.
        if (!bClientDataShown!!) {
            bClientDataShown = true
            val intent = Intent(this, Infodatoscliente::class.java)
            intent.putExtra("IDCLIENTE", vehicle!!.getClientId()!!)
            intent.putExtra("ClientNombre", client!!.getFirstname())
            intent.putExtra("ClientEmpresa", client!!.getCompany())
            intent.putExtra("ClientPoblacion", client!!.getCity())
            intent.putExtra("ClientCP", client!!.getCodigoPostal())
            intent.putExtra("ClientProvincia", client!!.getState())
            intent.putExtra("ClientCountry", client!!.getCountry())
            intent.putExtra("ClientMovil", client!!.getMobile())
            intent.putExtra("ClientCif", client!!.getVat_number())
            intent.putExtra("ClientApellido1", client!!.getLastname())
            intent.putExtra("ClientApellido2", client!!.getSecondlastname())
            intent.putExtra("ClientTelefono", client!!.getTelephone())
            intent.putExtra("ClientDireccion", client!!.getdireccion())
            intent.putExtra("ClientAddress_extension", client!!.getaddress_extension())
            intent.putExtra("ClientMail", client!!.getMail())
            intent.putExtra("client_comments", client!!.comments)
            intent.putExtra("ClientSendCommercial", client!!.send_commercial)
            intent.putExtra("contact_method_mail", client!!.contact_method_mail)
            intent.putExtra("contact_method_telephone", client!!.contact_method_telephone)
            intent.putExtra("contact_method_sms", client!!.contact_method_sms)
            intent.putExtra("contact_method_postal_mail", client!!.contact_method_postal_mail)
            intent.putExtra("contact_method_whatsapp", client!!.contact_method_whatsapp)

            val bundle = Bundle()
            bundle.putString("matricula", vehicle!!.getPlate())
            bundle.putString("id_matricula", vehicle!!.getId().toString())
            bundle.putString("modelo_taller", vehicle!!.getTechnicalModel())
            bundle.putString("marca", vehicle!!.getBrand())
            bundle.putString("modelo", vehicle!!.getModel())
            bundle.putString("bastidor", vehicle!!.getVin())
            bundle.putString("color", vehicle!!.getColor())
            bundle.putString("fechamatriculacion", vehicle!!.getPlateDate())
            bundle.putString("codigomotor", vehicle!!.getMotorCode())
            bundle.putString("id_empresa", reception!!.getIdEmpresa().toString())
            bundle.putInt("fleet", vehicle!!.getFleet()!!)
            bundle.putInt("vehicle_type_id", vehicle!!.getVehicleTypeId())
            bundle.putLong("warranty_date", vehicle!!.getWarrantyDate())
            bundle.putLong("warranty_extension_date", vehicle!!.getWarrantyExtensionDate())
            bundle.putInt("model_year", vehicle!!.getModelYear())
            bundle.putString("vehicle_comments", vehicle!!.vehicle_comments)
            bundle.putString("production_date", vehicle!!.getProduction_date())
            bundle.putLong("model_id", vehicle!!.getModelId()!!)
            bundle.putLong("MotorTypeId", vehicle!!.getMotorTypeId())
            intent.putExtra("marcas", listaMarcas as Serializable?)
            intent.putExtra("readonly", true)
            intent.putExtras(bundle)
            startActivityForResult(intent, Globals.CODE_INFO_CLIENTE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // checkResult runs first for every result, before any request-specific handling.
        Utils.checkResult(this, resultCode, logout)

        // Any OK or cancelled result clears bFirmaShown, whichever screen returned.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            if (bFirmaShown!!) {
                bFirmaShown = false
            }
        }

        val bundle: Bundle
        // Request codes: 8 info, CODE_INFO_CLIENTE client, CODE_LOAD_KITS kits, CODE_SHOW_MEDIA
        // media, CODE_WARNINGS warnings and CODE_DELIVERY the preview's signature data.
        // CODE_RECORRIDOS (tracking) has no case, and its guard is cleared in onResume.
        when (requestCode) {
            8 // informacion ipv
            -> if (data != null) {
                // Comments from the information screen reach the checklist only if that tab is
                // still the active fragment.
                bundle = data.extras!!
                val comentarios = bundle.getString("COMEN")
                val frag = fragmentManager.findFragmentById(R.id.container) as BaseFragment
                if (frag.tag == "fragment-checklist") {
                    val fragment = frag as DeliveryChecklistFragment?
                    if (fragment != null) {
                        fragment.refreshKitsObs(comentarios!!)
                    }
                }
            }
            Globals.CODE_INFO_CLIENTE // informacion cliente
            -> {
                bClientDataShown = false
            }
            Globals.CODE_LOAD_KITS // Kits
            -> {
                bKitsShown = false
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        bundle = data.extras!!
                        val comentarios = bundle.getString("KITS")
                        // The detail id is read here, but the value is not kept.
                        bundle.getInt("vid_ipv_detalle")
                        val frag = fragmentManager.findFragmentById(R.id.container) as BaseFragment
                        if (frag.tag == "fragment-checklist") {
                            val fragment = frag as DeliveryChecklistFragment?
                            if (fragment != null) {
                                fragment.refreshKitsDetalle(comentarios!!)
                            }
                        }
                    }
                }
            }
            Globals.CODE_SHOW_MEDIA // Media
            -> {
                bKitsShown = false
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val bKitsBundle = data.extras
                    val pos = bKitsBundle!!.getInt("media")
                    val frag = fragmentManager.findFragmentById(R.id.container) as BaseFragment
                    if (frag.tag == "fragment-checklist") {
                        val fragment = frag as DeliveryChecklistFragment?
                        if (fragment != null) {
                            fragment.refreshMediaDetalle(pos)
                        }
                    }
                }
            }
            Globals.CODE_WARNINGS // warnings
            -> {
                // Returning from warnings reopens the report path. Accepting opens the preview
                // with the bCanClose set during validation.
                bCanOpenReport = true
                if (resultCode == Activity.RESULT_OK) {
                    openDeliveryPreview()
                }
            }
            Globals.CODE_DELIVERY // Data para firma del titular
            -> {
                bCanOpenReport = true
                // Builds the final update from the preview's signature bundle. The workfile and
                // company ids replace the stored ones and are later sent back by closeDelivery.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val bundleFirma = data.extras
                    if (bundleFirma != null) {
                        val id = bundleFirma.getLong("id")
                        workfile_id = bundleFirma.getLong("workfile_id")
                        company_id = bundleFirma.getLong("company_id")
                        loading(getString(R.string.comentario3))

                        handlerUpdateDelivery = SyncHandlerUpdateDelivery(this, this)
                        handlerUpdateDelivery!!.setId(id)
                        handlerUpdateDelivery!!.setSignature(bundleFirma.getString("signature"))
                        handlerUpdateDelivery!!.setNextVisit(bundleFirma.getLong("next_visit"))
                        handlerUpdateDelivery!!.setComments(bundleFirma.getString("comments"))
                        handlerUpdateDelivery!!.setDniFirma(bundleFirma.getString("dnifirma"))
                        handlerUpdateDelivery!!.setNomFirma(bundleFirma.getString("nomfirma"))
                        handlerUpdateDelivery!!.setMail(bundleFirma.getString("mail"))
                        handlerUpdateDelivery!!.setPrint(if (bundleFirma.getBoolean("print")) 1 else 0)
                        handlerUpdateDelivery!!.setSaveClientData(if (bundleFirma.getBoolean("save_client_data")) 1 else 0)
                        handlerUpdateDelivery!!.setAgreementNumber(bundleFirma.getString("agreement_number"))
                        handlerUpdateDelivery!!.vehicle_client_id = bundleFirma.getLong("vehicle_client_id")
                        // legaltexts must be present as a serializable ArrayList. A missing key
                        // makes this cast throw.
                        handlerUpdateDelivery!!.legalTexts = bundleFirma.getSerializable("legaltexts") as ArrayList<TextoLegal>
                        handlerUpdateDelivery!!.certification = bundleFirma.getString("certification")
                        // Without this key, the contact method from the last load or an earlier
                        // result is reused.
                        if (bundleFirma.containsKey("acceptance_contact_method")) {
                            acceptance_contact_method = bundleFirma.getShort("acceptance_contact_method")
                        }
                        handlerUpdateDelivery!!.acceptance_contact_method = acceptance_contact_method
                        // The status sent depends only on the contact method: 0 gives status 2,
                        // and any other value gives status 1.
                        if (acceptance_contact_method.toInt() == 0) {
                            handlerUpdateDelivery!!.setStatus(2)
                        } else {
                            handlerUpdateDelivery!!.setStatus(1)
                        }
                        if (bundleFirma.containsKey("client_signature_mobile")) {
                            handlerUpdateDelivery!!.client_signature_mobile = bundleFirma.getString("client_signature_mobile")
                        }
                        if (bundleFirma.containsKey("print_config")) {
                            handlerUpdateDelivery!!.setPrintConfig(bundleFirma.getParcelable<PrintConfig>("print_config"))
                        }
                        if (bundleFirma.containsKey("report_mail_config")) {
                            handlerUpdateDelivery!!.report_mail_config = bundleFirma.getParcelable<ReportMailConfig>("report_mail_config")
                        }
if(bundleFirma.containsKey("do_payment")) {
    handlerUpdateDelivery!!.do_payment = bundleFirma.getShort("do_payment")
}
                        handlerUpdateDelivery!!.start()
                        // Setting the flag tells syncDone to call closeDelivery when this update
                        // succeeds.
                        bCloseDelivery = true
                    }
                }
            }
        }
    }


    /**
     * Fills the header from the vehicle, loads the brand or company image, and then applies brand
     * colours. Colours are loaded into Theme before setBrandColor reads them.
     */
    private fun loadMatriculaData(mat: Vehicle) {
        tvmatricula!!.text = mat.getPlate()
        tvcliente!!.text = String.format("%s", mat.getFirstname())
        // In GB mode the client name has two parts. Otherwise it has three, for example "Ana Ruiz
        // Gil".
        if (Globals.isGb()) {
            tvcliente!!.text = String.format("%s %s", mat.getFirstname(), mat.getLastname())
        } else {
            tvcliente!!.text = String.format("%s %s %s", mat.getFirstname(), mat.getLastname(), mat.getSecondlastname())
        }
        tvbrand!!.text = mat.getBrand()
        tvmodelo!!.text = mat.getModel()

        // load Marca
        if (Utils.checkInternetConnection(this)) {
            imgMarca!!.setBackgroundColor(Theme.getBrandColor())
            val sColor = Globals.getvColor(this)
            if (sColor.isEmpty()) {
                // With no configured colour, official vehicles load the brand logo through the
                // GetImage service with importer_id, which parseDeliveryData sets before calling
                // here. Other vehicles get the default drawable.
                if (mat.getOficial()!!) {
                    val apkURL = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=apk_brand&id=%d&width=%d&validation_key=%s&importador=%d", mat.getBrandId(), 400, Globals.getvValidation_key(), importer_id)
                    Picasso.with(this).load(Utils.getImageUrlEncode(apkURL)).resize(400, 400).centerInside().into(imgMarca)
                } else {
                    imgMarca!!.setImageResource(R.drawable.btnmain)
                }
            } else {
                // With a configured colour, the company logo is drawn on the rounded background
                // shape, filled and stroked in opaque white.
                imgMarca!!.setBackgroundResource(R.drawable.background_button)
                val drawable = imgMarca!!.background
                val shape = drawable as GradientDrawable
                shape.setStroke(1, -0x1)
                shape.setColor(-0x1)

                val apkURL = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", company_id, 400, Globals.getvValidation_key())
                Picasso.with(this).load(Utils.getImageUrlEncode(apkURL)).resize(400, 400).centerInside().into(imgMarca)
            }
        }
        imgMarca!!.visibility = View.VISIBLE

        loadBrandColors(mat)
        setBrandColor()
    }

    /**
     * Sets the enabled state of the checklist icon only.
     */
    fun ChecklistButtonEnable(enable: Boolean) {
        btnChecklist!!.isEnabled = enable
    }

    private fun checkSaveData() {
        // Does nothing when the container has no fragment. Otherwise it asks that fragment to save
        // its data.
        val activeFragment = fragmentManager.findFragmentById(R.id.container) as BaseFragment? ?: return
        activeFragment.saveData()
    }

    private fun goToMainFragment() {
        // Actualizar los datos del Delivery
        delivery!!.setWorkfileId(workfile_id)
        // The same fragment instance is reused on later visits to the main tab.
        if (mainFragment == null) {
            mainFragment = DeliveryMainFragment()
        }
        checkActiveFragment("fragment-main", true)
        Utils.FragmentTransition(ctx as BaseAppCompatActivity?, R.id.container, mainFragment, "fragment-main", false)
    }

    /**
     * Applies Theme colours after data loads. Unlike setActivityBrandColor, it also recolours the
     * active fragment and the tagged primary-text views.
     */
    private fun setBrandColor() {

        findViewById<ConstraintLayout>(R.id.lupButtons).setBackgroundColor(Theme.getBrandColor())
        val sColor = Globals.getvColor(this)
        // With a configured colour, the logo keeps the white shape set in loadMatriculaData
        // instead of a brand fill.
        if (sColor.isEmpty()) {
            imgMarca!!.setBackgroundColor(Theme.getBrandColor())
        }
        val fragment = fragmentManager.findFragmentById(R.id.container) as BaseFragment?
        if (fragment != null) {
            fragment.setBrandColor()
        }

        tvBtnMain!!.setTextColor(resources.getColor(R.color.white))
        Theme.setImageViewEnabled(this, btnMain, true, resources.getColor(R.color.white), Theme.getDisabledColor())

        Utils.setBrandTextColorToViews(this, primaryColors)
    }

    /**
     * Early colouring in onCreate, before any data or fragment exists.
     */
    private fun setActivityBrandColor() {
        findViewById<ConstraintLayout>(R.id.lupButtons).setBackgroundColor(Theme.getBrandColor())
        imgMarca!!.setBackgroundColor(Theme.getBrandColor())
        tvBtnMain!!.setTextColor(resources.getColor(R.color.white))
        Theme.setImageViewEnabled(this, btnMain, true, resources.getColor(R.color.white), Theme.getDisabledColor())
    }


    /**
     * Changes Theme only when no colour is configured and a vehicle is given. Example: brand
     * "#FF0000" with an empty secondary colour sets both brand and secondary to red. An empty
     * brand colour, or any parse failure, sets both to selected_list_item, and the text colour is
     * left as it was.
     */
    private fun loadBrandColors(mat: Vehicle?) {
        val sColor = Globals.getvColor(this)
        if (sColor.isEmpty()) {
            // cargar los colores de la marca
            if (mat != null) {
                if (mat.getBrandColor().compareTo("") != 0) {
                    try {
                        Theme.setBrandColor(Color.parseColor(mat.getBrandColor()))
                        if (mat.brand_text_color.compareTo("") != 0) {
                            Theme.setTextColor(Color.parseColor(mat.brand_text_color))
                        }
                        if (mat.secondary_brand_color.compareTo("") != 0) {
                            Theme.setSecondaryColor(Color.parseColor(mat.secondary_brand_color))
                        } else {
                            Theme.setSecondaryColor(Color.parseColor(mat.getBrandColor()))
                        }
                    } catch (e: Exception) {
                        Theme.setBrandColor(resources.getColor(R.color.selected_list_item))
                        Theme.setSecondaryColor(resources.getColor(R.color.selected_list_item))
                    }
                } else {
                    Theme.setBrandColor(resources.getColor(R.color.selected_list_item))
                    Theme.setSecondaryColor(resources.getColor(R.color.selected_list_item))
                }
            }
        }
    }

    public override fun onStop() {
        super.onStop()
    }

    public override fun onResume() {
        super.onResume()
        // Brand colours are reapplied each time the screen returns, from the current vehicle.
        loadBrandColors(vehicle!!)
        // Clearing the guards here lets the buttons work again after any child screen, including
        // tracking, which has no case in onActivityResult.
        bFirmaShown = false
        bTrackShown = false
        bClientDataShown = false
    }

    /**
     * reception, reparation and client are not stored here. After recreation they come from the
     * getDeliveryInfo call that onCreate makes again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("selectedIPV", selectedIPV!!)
        outState.putLong("selectedMaestro", selectedMaestro!!)
        outState.putInt("bastidorws", bastidorws!!)
        outState.putString("sIdReceptor", sIdReceptor)
        outState.putString("sNomUsuari", sNomUsuari)
        outState.putString("sIdEmpresa", sIdEmpresa)
        outState.putParcelable("delivery", delivery)
        outState.putParcelable("vehicle", vehicle)
        outState.putStringArrayList("listatipohoja", listatipohoja)
        outState.putParcelableArrayList("ipvs", ipvs)
        outState.putParcelableArrayList("listaMarcas", listaMarcas)
        outState.putParcelableArrayList("ipvs_obligatorios", ipvs_obligatorios)
        outState.putParcelableArrayList("ipvs_photos", ipvs_photos)
        outState.putParcelableArrayList("ipvs_description", ipvs_description)
        outState.putParcelableArrayList("empreses", empreses)
        outState.putLong("workfile_id", workfile_id)
        outState.putLong("company_id", company_id)
        outState.putLong("importer_id", importer_id)
        outState.putInt("poll", poll)
        outState.putShort("poll_sender", poll_sender)
    }

    /**
     * Android calls this after onCreate, so these values overwrite the ones onCreate and getBundle
     * set until the reload in onCreate completes.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        selectedIPV = savedInstanceState.getLong("selectedIPV")
        selectedMaestro = savedInstanceState.getLong("selectedMaestro")
        bastidorws = savedInstanceState.getInt("bastidorws")
        sIdReceptor = savedInstanceState.getString("sIdReceptor")
        sNomUsuari = savedInstanceState.getString("sNomUsuari")
        sIdEmpresa = savedInstanceState.getString("sIdEmpresa")
        delivery = savedInstanceState.getParcelable("delivery")
        vehicle = savedInstanceState.getParcelable("vehicle")
        listatipohoja = savedInstanceState.getStringArrayList("listatipohoja")
        ipvs = savedInstanceState.getParcelableArrayList("ipvs")
        listaMarcas = savedInstanceState.getParcelableArrayList("listaMarcas")
        ipvs_obligatorios = savedInstanceState.getParcelableArrayList("ipvs_obligatorios")
        ipvs_photos = savedInstanceState.getParcelableArrayList("ipvs_photos")
        ipvs_description = savedInstanceState.getParcelableArrayList("ipvs_description")
        empreses = savedInstanceState.getParcelableArrayList("empreses")
        workfile_id = savedInstanceState.getLong("workfile_id")
        company_id = savedInstanceState.getLong("company_id")
        importer_id = savedInstanceState.getLong("importer_id")
        poll = savedInstanceState.getInt("poll")
        poll_sender = savedInstanceState.getShort("poll_sender")
    }

    /**
     * The matching handler reference is cleared so later identity checks in syncDone no longer
     * match it. The validation handler is not cleared here.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetDeliveryInfo) {
            handlerGetDeliveryInfo = null
        }
        if (handler === handlerUpdateDelivery) {
            handlerUpdateDelivery = null
        }
        Utils.parseHandlerMessage(this, handler.getErrorMessage())
    }

    /**
     * Saves without closing. It first has the active fragment write its data, then sends an update
     * only for an existing delivery while online. It returns false only when the next visit is in
     * the past. Offline, or with id 0, it sends nothing and returns true.
     */
    fun saveDelivery(): Boolean {
        checkSaveData()
        if (delivery!!.getId() > 0) {
            if (Utils.checkInternetConnection(this)) {
                loading()
                handlerUpdateDelivery = SyncHandlerUpdateDelivery(this, this)

                if (delivery!!.getNextVisit() > 0) {
                    handlerUpdateDelivery!!.setNextVisit(delivery!!.getNextVisit())
                    // nextVisit is compared in seconds. For example, 1000 is below the current
                    // time in seconds, so the loader is hidden and the save is rejected.
                    if (delivery!!.getNextVisit() < System.currentTimeMillis() / 1000) {
                        hideLoading()
                        Utils.showMessage(getString(R.string.title_next_visit_date_earlier_than_current_date), getString(R.string.title_ok), this)
                        return false
                    }
                } else {
                    handlerUpdateDelivery!!.setNextVisit(0)
                }
                handlerUpdateDelivery!!.setId(delivery!!.getId())
                handlerUpdateDelivery!!.acceptance_contact_method = acceptance_contact_method
                handlerUpdateDelivery!!.vehicle_client_id = delivery!!.vehicle_client_id
                // Clearing the flag keeps syncDone from closing the screen after a plain save.
                bCloseDelivery = false
                handlerUpdateDelivery!!.start()
            }
        }
        return true
    }

    /**
     * Offline, no request is made and the tabs stay disabled from onCreate.
     */
    private fun getDeliveryInfo() {
        if (Utils.checkInternetConnection(this)) {
            loading()
            handlerGetDeliveryInfo = SyncHandlerGetDeliveryInfo(this, this)
            // An existing delivery is fetched by id. Otherwise the request uses its workfile id.
            if (delivery!!.getId() > 0) {
                handlerGetDeliveryInfo!!.setId(delivery!!.getId())
            } else {
                handlerGetDeliveryInfo!!.workfile_id = delivery!!.getWorkfileId()
            }
            handlerGetDeliveryInfo!!.start()
            checkActiveFragment("fragment-main", true)
        }
    }

    /**
     * Order matters here. The ids and vehicle are stored before changeIconsSize and
     * loadMatriculaData read them.
     */
    private fun parseDeliveryData(handler: SyncHandlerGetDeliveryInfo) {
        workfile_id = handler.getReception().getWorkfileId()
        company_id = handler.getReception().getIdEmpresa()
        importer_id = handler.getReception().getImporterId()
        delivery = handler.getDelivery()
        reception = handler.getReception()
        reparation = handler.getReparation()

        vehicle = handler.getMatricula()

        client = handler.getCliente()
        poll = handler.getDelivery().poll
        poll_sender = handler.getDelivery().poll_sender
        acceptance_contact_method = delivery!!.acceptance_contact_method
        // Cargar todos los datos
        tvempresa!!.text = reception!!.getNomEmp().toString()
        changeIconsSize()

        val vehicle = handler.getMatricula()
        loadMatriculaData(vehicle)

        val frag = fragmentManager.findFragmentById(R.id.container) as BaseFragment?
        if (frag != null && frag.tag == "fragment-main") {
            frag.toggleViews(true)
            frag.loadData()
        } else {
            goToMainFragment()
        }
        toggleViews(true)
    }

    /**
     * The three checklist flags are true only when their list exists and is empty. can_close comes
     * from the last validation result.
     */
    private fun openDeliveryPreview() {
        val intent = Intent(this, DeliveryPreview::class.java)
        val bundle = Bundle()
        bundle.putParcelable("delivery", delivery)
        bundle.putParcelableArrayList("rejection_reasons", rejectionReasons)
        bundle.putBoolean("can_close", bCanClose!!)
        bundle.putBoolean("mandatory_checklists_answered", ipvs_obligatorios != null && ipvs_obligatorios!!.size == 0)
        bundle.putBoolean("mandatory_checklists_photo_answered", ipvs_photos != null && ipvs_photos!!.size == 0)
        bundle.putBoolean("mandatory_checklists_description_answered", ipvs_description != null && ipvs_description!!.size == 0)
        bundle.putBoolean("from_ta", bFromTA)
        intent.putExtra("subdivision_id", reception!!.subdivision_id)
        intent.putExtras(bundle)
        // Request CODE_DELIVERY, whose result carries the signature data for the final update.
        startActivityForResult(intent, Globals.CODE_DELIVERY)
    }

    private fun showWarnings() {
        val intent = Intent(this, Warnings::class.java)
        // Campaign, stock and notification entries are sent as empty lists with false flags, so
        // only checklist and mandatory-field warnings are given.
        intent.putExtra("campanas", ArrayList<Any>())
        intent.putExtra("ipvs", ipvs_obligatorios as Serializable?)
        intent.putExtra("ipvs_photos", ipvs_photos as Serializable?)
        intent.putExtra("ipvs_description", ipvs_description as Serializable?)
        intent.putExtra("stocks", ArrayList<Any>())
        intent.putExtra("manual_kits_stocks", ArrayList<Any>())
        intent.putExtra("tyreStocks", ArrayList<Any>())
        intent.putExtra("commercial_notifications", ArrayList<Any>())
        intent.putExtra("campanesError", false)
        intent.putExtra("hasNulls", false)
        intent.putExtra("mandatory_fields_errors", delivery!!.mandatory_fields_errors as Serializable?)
        startActivityForResult(intent, Globals.CODE_WARNINGS)
    }

    fun showMediaDetail(pos: Int, id: Long?) {
        val intent = Intent(this, MediaGallery::class.java)
        intent.putExtra("ref_id", id as Serializable?)
        intent.putExtra("infopicture", getinfopicture())
        intent.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal")
        intent.putExtra("FINALIZADA", false)
        intent.putExtra("title", resources.getString(R.string.title_checklist_media_mark))
        intent.putExtra("Position", pos)
        intent.putExtra("source", Globals.MediaSource.Checklist.Value)
        startActivityForResult(intent, Globals.CODE_SHOW_MEDIA)
    }

    /**
     * FINALIZADA is true for any mechanic kit privilege other than 1.
     */
    fun showkits(vIdIpvDetalle: String) {
        // The flag blocks double launches. CODE_LOAD_KITS or CODE_SHOW_MEDIA returning clears it.
        if (!bKitsShown!!) {
            bKitsShown = true
            val intent = Intent(this, Kits::class.java)
            intent.putExtra("IDKITS", "0")
            intent.putExtra("ID_RA_RECEPCION", delivery!!.getId().toString())
            intent.putExtra("source", 1)
            intent.putExtra("FINALIZADA", Globals.getvMechanicKitPrivilege() != 1)
            intent.putExtra("ID_IPV_DETALLE", vIdIpvDetalle)
            intent.putExtra("fleet", vehicle!!.getFleet()!!)
            intent.putExtra("subdivision_id", reception!!.subdivision_id)
            startActivityForResult(intent, Globals.CODE_LOAD_KITS)
        }
    }

    fun showInfoDetalle(pos: Int, obs: String) {
        val intent = Intent(this, Informacion::class.java)
        intent.putExtra("COMEN", obs)
        intent.putExtra("Position", pos)
        intent.putExtra("FINALIZADA", false)
        startActivityForResult(intent, 8)

    }

    /**
     * The id is sent as a string with source 5. The outcome is handled in syncDone.
     */
    internal fun doValidateNegotiationData() {
        // Blocks a second validation until CODE_WARNINGS or CODE_DELIVERY returns, or the
        // validation fails, and sets bCanOpenReport back to true.
        if (bCanOpenReport!!) {
            bCanOpenReport = false
            handlerValidarDatosRecepcion = SyncHandlerValidarDatosRecepcion(this, this)
            handlerValidarDatosRecepcion!!.setId(delivery!!.getId().toString() + "")
            handlerValidarDatosRecepcion!!.setSource(5)
            handlerValidarDatosRecepcion!!.start()
        }
    }

    /**
     * True for widths from 600 up to but not including 720. For example, 600 gives true and 720
     * gives false.
     */
    private fun isSw600dp(): Boolean {
        val tabetWidth = Utils.getTabletWidth(this)
        return tabetWidth < 720 && tabetWidth >= 600
    }

    /**
     * Wide layouts use the _7 icon set for both tabs. Otherwise only a trailer changes the main
     * icon, and the layout's default icons stay in place.
     */
    private fun changeIconsSize() {
        if(is600dp) {
            if (vehicle!!.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER)
            {
                btnMain!!.setImageResource(R.drawable.icon_trailer_7)
            } else {
                btnMain!!.setImageResource(R.drawable.icon_car_7)
            }
            btnChecklist!!.setImageResource(R.drawable.icon_list_7)
        }
        else
        {
            if (vehicle!!.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {
                btnMain!!.setImageResource(R.drawable.icon_trailer)
            }
        }
    }

    /**
     * Height of the menu bar. It is 0 before getViews runs.
     */
    val barHeight: Int
        get() = if (menuButtons != null) {
            menuButtons!!.height
        } else {
            0
        }

    /**
     * Returns the plate and VIN in upper case, joined by " / " only when the VIN is non-empty. For
     * example, plate "ab12" with an empty VIN gives "AB12".
     */
    fun getinfopicture(): String {
        var sInfo = vehicle!!.getPlate().uppercase(Locale.getDefault())

        if (vehicle!!.getVin() != "") {
            sInfo += " / "
        }
        sInfo += vehicle!!.getVin().uppercase(Locale.getDefault())

        return sInfo
    }

    /**
     * bFirmaShown is also set here. It is cleared by any OK or cancelled result and in onResume.
     */
    internal fun showTracking() {
        if (!bTrackShown!!) {
            bTrackShown = true
            bFirmaShown = true
            val intent = Intent(this, Recorridos::class.java)
            intent.putExtra("id_recepcion", delivery!!.getId().toString())
            intent.putExtra("source", 5)
            intent.putExtra("probadores", Globals.getvTrackDrivers() as Serializable?)
            // Kilometres come from the reparation if positive, else from the reception's kms
            // string if non-empty and positive, else 0.
            intent.putExtra("kms", (if (reparation!!.getKm() != null && reparation!!.getKm()!!.toInt() > 0) reparation!!.getKm() else if (reception!!.getKms().isNotEmpty() && reception!!.getKms().toLong() > 0) reception!!.getKms() else 0) as Serializable?)
            intent.putExtra("editable", true)
            // The branch id is used if positive, else the reception's company id, else 0.
            intent.putExtra("empresa", if (reparation!!.branch_id > 0) reparation!!.branch_id else if (reception!!.getIdEmpresa() > 0) reception!!.getIdEmpresa() else 0L)
            startActivityForResult(intent, Globals.CODE_RECORRIDOS)
        }
    }

    fun is600dp(): Boolean {
        return is600dp
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Only affects changeIconsSize calls made after it. The call in onCreate sees the default
     * false.
     */
    fun set600dp(b600dp: Boolean) {
        is600dp = b600dp
    }
}
