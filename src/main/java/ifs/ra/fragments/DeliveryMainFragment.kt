/*
 * Shows the main delivery screen: read-only reception and vehicle details, a next-visit date
 * field, and two tabs of workfile comments (standard and extra) that the user can add, edit,
 * delete or dictate. Vehicle, reception and delivery data are read on each access from the hosting
 * delivery activity. Comments move in a loop: loadComments starts a fetch handler, syncDone splits
 * the result by type into stdComments and extraComments, and loadTabs rebuilds the rows for the
 * current commentType; save and delete handlers also end in syncDone, which fetches again. Before
 * switching tabs, opening the date picker, dictating or touching another row, newChanges and the
 * draft field are checked, and a confirmation dialog guards unsaved text. The date picker and the
 * speech recognizer both return through onActivityResult, told apart by request code.
 */
package ifs.ra.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.activities.FechaEntrega
import ifs.ra.obj.Comment
import ifs.ra.obj.Delivery
import ifs.ra.obj.Recepcion
import ifs.ra.obj.Reparation
import ifs.ra.obj.Vehicle
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerDeleteWorkfileComment
import ifs.ra.sync.SyncHandlerGetWorkfileComment
import ifs.ra.sync.SyncHandlerWorkfileComment
import java.util.Locale

/**
 * Implements SyncHandlerDelegate so each sync handler it starts reports back through syncDone and
 * catchHandlerMessage.
 */
class DeliveryMainFragment : BaseFragment(), SyncHandlerDelegate {

    /**
     * These four getters read the host activity's fields on every access and are dereferenced with
     * !! throughout, so a null value on the host throws at the first use.
     */
    val delivery: Delivery?
        get() = Utils.getDeliveryActivity(this).delivery

    val reception: Recepcion?
        get() = Utils.getDeliveryActivity(this).reception

    val reparation: Reparation?
        get() = Utils.getDeliveryActivity(this).reparation

    val vehicle: Vehicle?
        get() = Utils.getDeliveryActivity(this).vehicle

    private var tabComments: Button? = null
    private var tabExtraComments: Button? = null
    private var llfragmentmain: ConstraintLayout? = null
    private lateinit var tvEmptyComment: TextView
    /**
     * Filled in getViews from the views tagged "horizontal_line"; setBrandColor dereferences it,
     * so setBrandColor only works once getViews has run.
     */
    private var hlviews: ArrayList<View>? = null
    /**
     * Fragment-wide flag, not per row: true while one existing comment row is in edit mode, and it
     * decides whether that row's button saves or deletes.
     */
    private var editing = false
    private var bShownDetalls = false
    /**
     * Guards against starting the next-visit picker twice; openNextVisit sets it and
     * onActivityResult clears it.
     */
    private var bNextVisitShown = false
    /**
     * One-shot flag set in onResume so the next fetch puts back the draft typed in etCommentMain,
     * which loadTabs always empties; syncDone resets it.
     */
    private var keepMainTextOnFetch = false
    private var etNextVisit: EditText? = null
    private var etCommentMain: EditText? = null
    private var btnAddComment: ImageView? = null
    private var branch_id: Long = 0
    /**
     * Workfile id taken from the delivery in getViews; used both as the fetch key and as ref_id on
     * every comment sent.
     */
    private var refId: Long = 0
    /**
     * Set to 5 in getViews and copied onto every comment that addComment sends.
     */
    private var source: Short = 0
    /**
     * Request code for the speech recognizer result, matched in onActivityResult.
     */
    private val REQUEST_CODE = 1111
    /**
     * Type 0 marks standard comments and EXTRA_COMMENT (1) marks extra ones; commentType picks
     * which list the tabs show and which type new comments get.
     */
    private var STD_COMMENT: Short = 0
    private val EXTRA_COMMENT = 1.toShort()
    private var commentType = STD_COMMENT
    /**
     * Raw recognizer phrases; final_matches_text is the list shown in the pick dialog, uppercased
     * when the capital-letters setting is 1.
     */
    private var matches_text: List<String?> = ArrayList()
    private var final_matches_text: List<String?> = ArrayList()
    /**
     * Both lists are cleared and rebuilt from scratch on each successful fetch in syncDone.
     */
    private var stdComments: MutableList<Comment> = ArrayList()
    private var extraComments: MutableList<Comment> = ArrayList()
    /**
     * Kept in fields so syncDone can tell by reference which sync just finished.
     */
    private var handlerWorkfileComment: SyncHandlerWorkfileComment? = null
    private var handlerGetWorkfileComments: SyncHandlerGetWorkfileComment? = null
    private var handlerDeleteWorkfileComment: SyncHandlerDeleteWorkfileComment? = null
    private lateinit var match_text_dialog: Dialog
    private var clMain: ConstraintLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_main_cl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Panning instead of resizing keeps the constraint layout from reflowing when the keyboard
        // opens over the comment field.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        getViews(view)
    }

    override fun onResume() {
        super.onResume()
        setBrandColor()
        // Set before loadData so that a draft typed before leaving the screen, for example before
        // dictating or picking a date, survives the refresh that follows.
        keepMainTextOnFetch = true
        loadData()
    }

    public override fun initializeData() {}

    /**
     * Requires reception, reparation, vehicle and delivery all to be non-null on the host, since
     * each is read with !!.
     */
    override fun getViews(view: View) {
        // Principal body
        clMain = view.findViewById<View>(R.id.body) as ConstraintLayout
        llfragmentmain = view.findViewById(R.id.llfragmentmain)

        // Cargar los Views de las Tipo_HL
        hlviews = Utils.getViewsByTag(llfragmentmain, "horizontal_line")

        // ---- KM label
        val tvLabelKms = view.findViewById<TextView>(R.id.tvLabelKms)
        // Starts from the km label, swaps it for the miles label when the units setting is above
        // 0, then appends ":" and uppercases the whole text.
        tvLabelKms.text = resources.getString(R.string.km_rec)
        if (Globals.getvUnitsSystem(activity) > 0) {
            tvLabelKms.text = resources.getString(R.string.millas_rec)
        }
        tvLabelKms.text = tvLabelKms.text.toString() + ":"
        Utils.textViewUpperCase(tvLabelKms)

        // ---- Nor Label
        val tvLabelNor = view.findViewById<TextView>(R.id.tvLabelNor)
        tvLabelNor.text = tvLabelNor.text.toString() + ":"
        Utils.textViewUpperCase(tvLabelNor)

        // ---- Advisor label
        val tvTitleAdvisor = view.findViewById<TextView>(R.id.tvTitleAdvisor)
        tvTitleAdvisor.text = tvTitleAdvisor.text.toString() + ":"
        Utils.textViewUpperCase(tvTitleAdvisor)

        // ---- Next Visit label
        val tvLabelNextVisit = view.findViewById<TextView>(R.id.tvLabelNextVisit)
        tvLabelNextVisit.text = tvLabelNextVisit.text.toString() + ":"
        Utils.textViewUpperCase(tvLabelNextVisit)

        // variables
        val tvAdvisor = view.findViewById<TextView>(R.id.tvAdvisor)
        val etNor = view.findViewById<EditText>(R.id.etnor)
        val tvKms = view.findViewById<TextView>(R.id.tvKms)

        // --- Values
        tvAdvisor.text = reception!!.recepcionista
        tvAdvisor.isEnabled = false
        etNor.setText(reception!!.nor.toString())
        etNor.setSelection(etNor.text.length)
        // The order-number field is locked and restyled as disabled when either the DMS setting or
        // the order-generator setting is above 0.
        if (Globals.getvDMS(activity) > 0 || Globals.getvOrGenerator(activity) > 0) {
            etNor.isEnabled = false
            etNor.setBackgroundDrawable(resources.getDrawable(R.drawable.textview_disabled))
        }

        // Inicializar kms
        if (reparation!!.km != null && reparation!!.km >= 0) {
            if (reparation!!.km != 0) tvKms.text =
                Utils.getFormatedKms(
                    activity,
                    reparation!!.km.toString()
                ) else tvKms.text = ""
        } else if (reception!!.kms.isNotEmpty() && reception!!.kms.toLong() > 0
        )
            tvKms.text =
                Utils.getFormatedKms(activity, reception!!.kms) else tvKms.text = ""

        // ---- Next Visit FieldConfig
        etNextVisit = view.findViewById<View>(R.id.etNextVisit) as EditText
        // nextVisit holds a timestamp in seconds (onActivityResult divides the picker's
        // milliseconds by 1000), and 0 means no visit is set, which leaves the field empty.
        if (delivery!!.nextVisit > 0) {
            val date = Utils.getDateFromTimestamp(delivery!!.nextVisit)
            val strNextVisitDate =
                Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat() + " HH:mm", date)
            etNextVisit!!.setText(strNextVisitDate)
        }
        etNextVisit!!.setOnClickListener {
            // The picker opens straight away only when no row has unsaved edits and the draft is
            // empty; otherwise the user must first confirm leaving without saving.
            if (newChanges() == null && etCommentMain!!.text.toString() == "")
                openNextVisit()
            else {
                val dialogClickListenerSi =
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        openNextVisit()
                    }
                val dialogClickListenerNo = DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }
                Utils.showTwoButtonsMessage(
                    context,
                    getString(R.string.title_salir_sin_guardar),
                    getString(R.string.title_confirm).uppercase(
                        Locale.getDefault()
                    ),
                    dialogClickListenerSi,
                    getString(R.string.no).uppercase(Locale.getDefault()),
                    dialogClickListenerNo,
                    false
                )
            }
        }

        // ---- Key tag label and value
        val tvLabelKeyTag = view.findViewById<TextView>(R.id.tvLabelKeyTag)
        val tvKeyTag = view.findViewById<TextView>(R.id.tvKeyTag)
        // Key tag label and value are shown only when the reception has a non-empty key tag.
        if (reception!!.keytag != "") {
            tvLabelKeyTag.visibility = View.VISIBLE
            tvKeyTag.visibility = View.VISIBLE
            tvLabelKeyTag.text =
                tvLabelKeyTag.text.toString().uppercase(Locale.ROOT) + ":"
            tvKeyTag.text = reception!!.keytag
        } else {
            tvLabelKeyTag.visibility = View.GONE
            tvKeyTag.visibility = View.GONE
        }

        // ---- Running hours labels and values
        val tvLabelRunningHours = view.findViewById<TextView>(R.id.tvLabelRunningHours)
        val tvRunningHours = view.findViewById<TextView>(R.id.tvRunningHours)
        // Running hours apply only to tractors, buses and trucks; a stored 0.0 is shown as an
        // empty field.
        if (vehicle!!.vehicleTypeId == Globals.VEHICLE_TYPE_TRACTOR || vehicle!!.vehicleTypeId == Globals.VEHICLE_TYPE_BUS || vehicle!!.vehicleTypeId == Globals.VEHICLE_TYPE_TRUCK) {
            tvLabelRunningHours.visibility = View.VISIBLE
            tvRunningHours.visibility = View.VISIBLE
            tvLabelRunningHours.text =
                tvLabelRunningHours.text.toString().uppercase(Locale.ROOT) + ":"
            if (delivery!!.runningHours == .0) tvRunningHours.text = "" else tvRunningHours.text =
                Utils.getLocaleDecimalFormat(
                    delivery!!.runningHours,
                    Utils.getDeliveryActivity(this)
                )
        } else {
            tvLabelRunningHours.visibility = View.GONE
            tvRunningHours.visibility = View.GONE
        }
        refId = delivery!!.workfileId
        branch_id = delivery!!.branch_Id
        source = 5
        etCommentMain = view.findViewById<View>(R.id.etCommentMain) as EditText
        tabComments = view.findViewById<View>(R.id.tabComments) as Button
        // Switching tabs with unsaved row edits or a draft asks for confirmation first; on yes,
        // loadTabs rebuilds the rows and clears the draft, so the pending text is dropped.
        tabComments!!.setOnClickListener {
            if (newChanges() != null || etCommentMain!!.text.toString() != "") {
                val dialogClickListenerSi =
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        commentType = STD_COMMENT
                        editing = false
                        loadTabs()
                    }
                val dialogClickListenerNo = DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }
                Utils.showTwoButtonsMessage(
                    context,
                    getString(R.string.title_salir_sin_guardar),
                    getString(R.string.title_confirm).uppercase(
                        Locale.getDefault()
                    ),
                    dialogClickListenerSi,
                    getString(R.string.no).uppercase(Locale.getDefault()),
                    dialogClickListenerNo,
                    false
                )
            } else {
                commentType = STD_COMMENT
                editing = false
                loadTabs()
            }
        }
        tabExtraComments = view.findViewById<View>(R.id.tabExtraComments) as Button
        tabExtraComments!!.setOnClickListener {
            if (newChanges() != null || etCommentMain!!.text.toString() != "") {
                val dialogClickListenerSi =
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        commentType = EXTRA_COMMENT
                        editing = false
                        loadTabs()
                    }
                val dialogClickListenerNo = DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }
                Utils.showTwoButtonsMessage(
                    context,
                    getString(R.string.title_salir_sin_guardar),
                    getString(R.string.title_confirm).uppercase(
                        Locale.getDefault()
                    ),
                    dialogClickListenerSi,
                    getString(R.string.no).uppercase(Locale.getDefault()),
                    dialogClickListenerNo,
                    false
                )
            } else {
                commentType = EXTRA_COMMENT
                editing = false
                loadTabs()
            }
        }
        btnAddComment = view.findViewById<View>(R.id.btnAddComment) as ImageView
        btnAddComment!!.setOnClickListener {
            // An empty draft is ignored, so no blank comment is sent.
            if (etCommentMain!!.text.length != 0) {
                addComment()
            }
        }
        if (Globals.getvCapitalLetters().toInt() == 1) { // Hacemos las mayusculas
            // Appends AllCaps to whatever filters the field already has, instead of replacing
            // them.
            etCommentMain!!.filters += InputFilter.AllCaps()
        }
        tvEmptyComment = view.findViewById<View>(R.id.tvEmptyComment) as TextView
        val btnSpeechToText = view.findViewById<View>(R.id.btnSpeechToText) as ImageView
        btnSpeechToText.setOnClickListener {
            // Only unsaved row edits trigger the dialog here; the draft is not checked because the
            // dictated phrase is appended to it in onActivityResult.
            if (newChanges() != null) {
                val dialogClickListenerSi =
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        // Launches the recognizer with the free-form model; if no activity can
                        // handle it, the app's store page is opened through the market scheme, and
                        // failing that through the web store address.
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
                                        Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")
                                    )
                                )
                            } catch (anfe: ActivityNotFoundException) {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")
                                    )
                                )
                            }
                        }
                    }
                val dialogClickListenerNo = DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }
                Utils.showTwoButtonsMessage(
                    context,
                    getString(R.string.title_salir_sin_guardar),
                    getString(R.string.title_confirm).uppercase(
                        Locale.getDefault()
                    ),
                    dialogClickListenerSi,
                    getString(R.string.no).uppercase(Locale.getDefault()),
                    dialogClickListenerNo,
                    false
                )
            } else {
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
                                Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")
                            )
                        )
                    }
                }
            }
        }
        Theme.setImageViewEnabled(context, btnAddComment, true)
        Theme.setImageViewEnabled(context, btnSpeechToText, true)
        // Paints the tabs for the starting commentType before any comments are loaded.
        toggleButton()
        setBrandColor()
    }

    private fun addComment() {
        // Sends the draft as a new comment; no id is passed.
        val newComment = etCommentMain!!.text.toString()
        addComment(newComment, null)
    }

    /**
     * An id is supplied only from the save path of a row being edited in loadTabs; the draft path
     * leaves comment.id unset. The handler is kept in a field so syncDone recognizes it and
     * fetches the list again.
     */
    private fun addComment(newComment: String, id: Long?) {
        if (Utils.getDeliveryActivity(this) != null) Utils.getDeliveryActivity(this).loading("2131953161")
        val comment = Comment()
        if (id != null) {
            comment.id = id
        }
        comment.ref_id = refId
        comment.comment = newComment
        comment.type = commentType
        comment.source = source
        handlerWorkfileComment = SyncHandlerWorkfileComment(context, this)
        handlerWorkfileComment!!.comment = comment
        handlerWorkfileComment!!.start()
    }

    // Mira a ver si se están haciendo cambios en la lista de comentarios y devuelve el View de el Comentario editado si es que hay alguno
    // Si no se están haciendo cambios o no están editados devuelve null
    fun newChanges(): View? {
        // Rows are matched to commentsToShow by index, which holds because loadTabs adds one row
        // per comment in list order. Both sides get <br> turned into newlines and are uppercased,
        // so case changes from the AllCaps filter do not count as edits. Example: stored
        // "Oil<br>ok" and row text "OIL\nOK" compare equal, so null is returned.
        val listComments = commentsToShow
        val nComments = view.findViewById<LinearLayout>(R.id.llCommentsContatiner).childCount
        for (i in 0 until nComments) {
            val editText =
                view.findViewById<LinearLayout>(R.id.llCommentsContatiner).getChildAt(i)
            val editTextStr = editText.findViewById<EditText>(R.id.etComment).text.toString()
                .uppercase(Locale.ROOT)
            val commentStr =
                listComments[i].comment.replace("<br>", "\n").uppercase(Locale.ROOT)
            if (editTextStr != commentStr) {
                return view.findViewById<LinearLayout>(R.id.llCommentsContatiner)
                    .getChildAt(i)
            }
        }
        return null
    }

    fun mainEditTextChanges(): Boolean {
        // True whenever the draft field holds any text, including whitespace only.
        return etCommentMain!!.text.toString() != ""
    }

    private fun setEdittingButton(id: Long?) {
        // Puts rows back to the delete icon. With a non-null id the condition holds for every row;
        // with null it holds for each row whose comment id is not null. loadTabs then sets the
        // touched row's icon to the OK image after this call.
        val listComments = commentsToShow
        if (view.findViewById<LinearLayout>(R.id.llCommentsContatiner).childCount > 0) {
            val nComments = view.findViewById<LinearLayout>(R.id.llCommentsContatiner).childCount
            for (i in 0 until nComments) {
                if (id != null || listComments[i].id != id) {
                    view.findViewById<LinearLayout>(R.id.llCommentsContatiner)
                        .getChildAt(i).findViewById<ImageView>(R.id.btnEditComment)
                        .setImageResource(R.drawable.clear_white)
                }
            }
        }
    }

    private fun loadTabs() {
        // Repaints the tab colours first so they match commentType even if the rebuild below
        // fails.
        toggleButton()
        try {
            var comments: List<Comment> = ArrayList()
            // All rows are removed and rebuilt on every call; this is also how unsaved row edits
            // are thrown away after the user confirms.
            if (view.findViewById<LinearLayout>(R.id.llCommentsContatiner) != null && view.findViewById<LinearLayout>(
                    R.id.llCommentsContatiner
                ).childCount > 0
            ) {
                view.findViewById<LinearLayout>(R.id.llCommentsContatiner).removeAllViews()
            }
            if (commentType == STD_COMMENT) {
                comments = stdComments
            } else if (commentType == EXTRA_COMMENT) {
                comments = extraComments
            }

            val constraintSet = ConstraintSet()
            // With no comments the header and list are hidden and a vertical bias of 0.05 lifts
            // the draft field near the top; with comments, a bias of 1 pins it to the bottom below
            // the list.
            if (comments.isEmpty()) {
                view.findViewById<Group>(R.id.gHeader).visibility = View.INVISIBLE
                view.findViewById<ScrollView>(R.id.svComments).visibility = View.GONE

                constraintSet.clone(clMain)
                constraintSet.setVerticalBias(etCommentMain!!.id, 0.05f)
                constraintSet.applyTo(clMain)

            } else {
                view.findViewById<Group>(R.id.gHeader).visibility = View.VISIBLE
                view.findViewById<ScrollView>(R.id.svComments).visibility = View.VISIBLE

                constraintSet.clone(clMain)
                constraintSet.setVerticalBias(etCommentMain!!.id, 1f)
                constraintSet.applyTo(clMain)
            }

            val nComments = comments.size
            for (i in 0 until nComments) {
                val comment = comments[i]
                // Each row is inflated without a parent; its layout params come from addView on
                // the container below.
                val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                @SuppressLint("InflateParams") val commentItem =
                    inflater.inflate(R.layout.listitem_workfile_comment, null)
                val btnEditComment = commentItem.findViewById<ImageView>(R.id.btnEditComment)
                val tvUser = commentItem.findViewById<TextView>(R.id.tvUser)
                val etComment = commentItem.findViewById<EditText>(R.id.etComment)
                etComment.setText(comment.comment.replace("<br>", "\n"))
                val tvCommentDate = commentItem.findViewById<TextView>(R.id.tvCommentDate)
                // Comments flagged last are read-only: their text and button are disabled here and
                // the button is hidden further down.
                if (comment.last!!) {
                    etComment.isEnabled = false
                    Theme.setImageViewEnabled(context, btnEditComment, false)
                } else {
                    // Other comments can be edited only by users with role 1 or 4 or by the
                    // comment's author; everyone else gets a disabled row.
                    if (Globals.getvRole() == 1 || Globals.getvRole() == 4 || Globals.getvUserID()
                            .toLong() == comment.user_id
                    ) {
                        if (Globals.getvCapitalLetters().toInt() == 1) { // Hacemos las mayusculas
                            etComment.filters += InputFilter.AllCaps()
                        }
                        // Runs only on ACTION_UP and returns false, so the EditText still handles
                        // the touch and places the cursor. If a row has unsaved edits or the draft
                        // has text, a dialog offers to reload and discard (yes) or to refocus the
                        // pending field (no); only when nothing is pending does this row enter
                        // edit mode.
                        etComment.setOnTouchListener { _, motionEvent ->
                            if (MotionEvent.ACTION_UP == motionEvent.action) {
                                val ref = newChanges()
                                if (ref != null) { // Si se están haciendo cambios sin guardar en un comentario
                                    val dialogClickListenerSi =
                                        DialogInterface.OnClickListener { dialog, which ->
                                            loadTabs() // recargamos los tabas sin cambios
                                            dialog.cancel()
                                        }
                                    val dialogClickListenerNo =
                                        DialogInterface.OnClickListener { dialog, which ->
                                            // solo cancelamos el listener para seguir editando
                                            ref.findViewById<EditText>(R.id.etComment)
                                                .requestFocus()
                                            dialog.cancel()
                                        }
                                    Utils.showTwoButtonsMessage(
                                        context,
                                        getString(R.string.title_salir_sin_guardar),
                                        getString(R.string.title_confirm).uppercase(
                                            Locale.getDefault()
                                        ),
                                        dialogClickListenerSi,
                                        getString(R.string.no).uppercase(Locale.getDefault()),
                                        dialogClickListenerNo,
                                        false
                                    )
                                } else { // Si no hay cambios sin guardar
                                    if (etCommentMain!!.text.toString() != "") { // si hay nuevos comentarios sin guardar
                                        val dialogClickListenerSi =
                                            DialogInterface.OnClickListener { dialog, which ->
                                                loadTabs() // recargamos los tabas sin cambios
                                                dialog.cancel()
                                            }
                                        val dialogClickListenerNo =
                                            DialogInterface.OnClickListener { dialog, which ->
                                                // solo cancelamos el listener para seguir editando
                                                etCommentMain!!.requestFocus()
                                                dialog.cancel()
                                            }
                                        Utils.showTwoButtonsMessage(
                                            context,
                                            getString(R.string.title_salir_sin_guardar),
                                            getString(R.string.title_confirm).uppercase(
                                                Locale.getDefault()
                                            ),
                                            dialogClickListenerSi,
                                            getString(R.string.no).uppercase(Locale.getDefault()),
                                            dialogClickListenerNo,
                                            false
                                        )
                                    } else { // si están todos los comentarios guardados permitimos la edición
                                        setEdittingButton(comment.id)
                                        btnEditComment.setImageResource(R.drawable.btn_ok)
                                        etComment.setSelection(etComment.length())
                                        editing = true
                                    }
                                }
                            }
                            false
                        }
                        // The button has two roles driven by editing: in edit mode it saves the
                        // row's text under the comment's id (empty text is not sent, but edit mode
                        // still ends); otherwise it asks to confirm and deletes the comment
                        // through the delete handler.
                        btnEditComment.setOnClickListener {
                            if (editing) {
                                editing = false
                                if (etComment.text.length > 0) {
                                    addComment(etComment.text.toString(), comment.id)
                                }
                                btnEditComment.setImageResource(R.drawable.clear_white)
                            } else {
                                val dialogClickListenerSi =
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        dialog.cancel()
                                        handlerDeleteWorkfileComment =
                                            SyncHandlerDeleteWorkfileComment(context, this)
                                        handlerDeleteWorkfileComment!!.id = comment.id!!
                                        handlerDeleteWorkfileComment!!.start()
                                    }
                                val dialogClickListenerNo =
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                                Utils.showTwoButtonsMessage(
                                    context,
                                    getString(R.string.question_spareparts_labours),
                                    getString(R.string.title_confirm).uppercase(
                                        Locale.getDefault()
                                    ),
                                    dialogClickListenerSi,
                                    getString(R.string.no).uppercase(Locale.getDefault()),
                                    dialogClickListenerNo,
                                    false
                                )
                            }
                        }
                        Theme.setImageViewEnabled(context, btnEditComment, true)
                    } else { // neither role 1/4 nor the comment's author
                        etComment.isEnabled = false
                        Theme.setImageViewEnabled(context, btnEditComment, false)
                    }
                }
                // Shows the created date, and when modified differs appends the edited label and
                // the modified date in parentheses, for example "created (label: modified)".
                tvUser.text = comment.full_name
                etComment.clearFocus()
                if (comment.created != null) {
                    tvCommentDate.text =
                        Utils.getStringDateFromTimestampNoTimeZone(comment.created!!)
                }
                if (comment.modified != null && comment.created != comment.modified) {
                    tvCommentDate.text =
                        (tvCommentDate.text.toString() + " (" + getString(R.string.title_edited)
                                + ": "
                                + Utils.getStringDateFromTimestampNoTimeZone(
                            comment.modified!!
                        )
                                + ")")
                }
                // Last comments hide the button entirely; all others start with the delete icon
                // until edit mode swaps it for OK.
                if (comment.last!!) {
                    btnEditComment.visibility = View.GONE
                } else {
                    btnEditComment.setImageResource(R.drawable.clear_white)
                }
                view.findViewById<LinearLayout>(R.id.llCommentsContatiner).addView(commentItem)
            }
            // scrollTo runs before the new rows are laid out, so the posted fullScroll repeats the
            // scroll once layout has finished.
            view.findViewById<ScrollView>(R.id.svComments)
                .scrollTo(
                    0,
                    view.findViewById<ScrollView>(R.id.svComments).bottom
                )
            view.findViewById<ScrollView>(R.id.svComments).post {
                view.findViewById<ScrollView>(
                    R.id.svComments
                ).fullScroll(ScrollView.FOCUS_DOWN)
            }
            // The draft is emptied on every rebuild; syncDone puts it back afterwards when
            // keepMainTextOnFetch asked for it.
            etCommentMain!!.setText("")
            // Touching the draft while a row has unsaved edits asks to discard them first; with no
            // pending edits it just leaves row edit mode and resets the row icons.
            etCommentMain!!.setOnTouchListener { _, motionEvent ->
                if (MotionEvent.ACTION_UP == motionEvent.action) {
                    val ref = newChanges()
                    if (ref != null) { // Si se están haciendo cambios sin guardar en un comentario
                        val dialogClickListenerSi =
                            DialogInterface.OnClickListener { dialog, _ ->
                                loadTabs() // recargamos los tabas sin cambios
                                editing = false
                                dialog.cancel()
                            }
                        val dialogClickListenerNo =
                            DialogInterface.OnClickListener { dialog, _ -> // solo cancelamos el listener para seguir editando
                                ref.findViewById<EditText>(R.id.etComment).requestFocus()
                                dialog.cancel()
                            }
                        Utils.showTwoButtonsMessage(
                            context,
                            getString(R.string.title_salir_sin_guardar),
                            getString(R.string.title_confirm).uppercase(
                                Locale.getDefault()
                            ),
                            dialogClickListenerSi,
                            getString(R.string.no).uppercase(Locale.getDefault()),
                            dialogClickListenerNo,
                            false
                        )
                    } else {
                        setEdittingButton(null)
                        editing = false
                    }
                }
                false
            }
        } catch (e: Exception) {
            // Any failure during the rebuild is printed and swallowed, which can leave a partly
            // built list on screen.
            e.printStackTrace()
        }
    }

    private fun toggleButton() {
        // Both tab backgrounds must be LayerDrawables holding the border and fill layer ids;
        // otherwise the casts throw.
        val stdBackground = tabComments!!.background as LayerDrawable
        val extraBackground = tabExtraComments!!.background as LayerDrawable
        (stdBackground.findDrawableByLayerId(R.id.sub_top_button_border) as GradientDrawable).setColor(
            Theme.getBrandColor()
        )
        (extraBackground.findDrawableByLayerId(R.id.sub_top_button_border) as GradientDrawable).setColor(
            Theme.getBrandColor()
        )
        // The selected tab gets a brand-coloured fill and the theme text colour, the other a white
        // fill and black text; both borders always get the brand colour.
        if (commentType == STD_COMMENT) {
            (stdBackground.findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable).setColor(
                Theme.getBrandColor()
            )
            tabComments!!.setTextColor(Theme.getTextColor())
            try {
                (extraBackground.findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable).setColor(
                    ContextCompat.getColor(activity as Context, R.color.white)
                )
                tabExtraComments!!.setTextColor(
                    ContextCompat.getColor(
                        activity as Context,
                        R.color.black
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                (stdBackground.findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable).setColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.white
                    )
                )
                tabComments!!.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.black
                    )
                )

                (extraBackground.findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable).setColor(
                    Theme.getBrandColor()
                )
                tabExtraComments!!.setTextColor(Theme.getTextColor())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun loadData() {
        // The comment fetch is asynchronous, so the lists are only filled when syncDone runs
        // later.
        initializeData()
        loadComments()
        setBrandColor()
    }

    override fun onStop() {
        super.onStop()
        // bCloseDelivery is a one-shot flag on the host: when set, this stop skips saving and
        // clears it; otherwise the fragment data and the host's delivery are saved.
        if (!Utils.getDeliveryActivity(this).bCloseDelivery) {
            saveData()
            Utils.getDeliveryActivity(this).saveDelivery()
        } else {
            Utils.getDeliveryActivity(this).bCloseDelivery = false
        }
    }

    override fun onPause() {
        super.onPause()
        saveData()
    }

    public override fun saveData() {}

    override fun setBrandColor() {
        // Tints every tagged separator line with the theme's secondary colour; it runs from
        // onResume, getViews and loadData.
        for (v in hlviews!!) {
            v.setBackgroundColor(
                Theme.getSecondaryColor()
            )
        }
    }

    override fun toggleViews(enabled: Boolean?) {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Backing out of the next-visit picker returns no Intent, so its flag is cleared before
        // the check below, or the field would never open the picker again.
        if (requestCode == Globals.CODE_FECHA_ENTREGA) bNextVisitShown = false
        // All handling below, including the super call, happens only when an Intent came back.
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data)
            when (requestCode) {
                Globals.CODE_KITS_DESPIECE -> bShownDetalls = false
                Globals.CODE_MANUAL_KITS_LABOURS_AND_SPAREPARTS -> bShownDetalls = false
                Globals.CODE_CAMPANAS -> bShownDetalls = false
                // The picker returns "empty" when the user cleared the date, which stores 0;
                // otherwise time_gmt in milliseconds is divided by 1000, so 90000 becomes 90
                // seconds, and the field is reformatted.
                Globals.CODE_FECHA_ENTREGA -> {
                    if (resultCode == Activity.RESULT_OK) {
                        val datos = data.extras
                        if (datos != null) {
                            if (datos.getBoolean("empty")) {
                                delivery!!.nextVisit = 0.toLong()
                                etNextVisit!!.setText("")
                            } else {
                                delivery!!.nextVisit = datos.getLong("time_gmt") / 1000
                                val date = Utils.getDateFromTimestamp(delivery!!.nextVisit)
                                val strNextVisitDate = Utils.formatDateTimeNoTimezone(
                                    Utils.getStringDateFormat() + " " + "HH:mm",
                                    date
                                )
                                etNextVisit!!.setText(strNextVisitDate)
                            }
                        }
                    }
                }
                REQUEST_CODE ->                     //If Voice recognition is successful then it returns RESULT_OK
                    if (resultCode == Activity.RESULT_OK) {
                        // The recognizer's phrase list is shown in a dialog; when the
                        // capital-letters setting is 1, each phrase is uppercased into a new list,
                        // otherwise the same list is shown.
                        val textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                        matches_text = textMatchList!! as List<String?>
                        match_text_dialog = Dialog(context!!)
                        match_text_dialog.setContentView(R.layout.dialog_matches_frag)
                        match_text_dialog.setTitle("Select Matching Text")
                        val textlist = match_text_dialog.findViewById<ListView>(R.id.list)
                        matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                        final_matches_text = ArrayList()
                        if (Globals.getvCapitalLetters().toInt() == 1) {
                            if (matches_text != null) {
                                val nPhrases = matches_text.size
                                for (i in 0 until nPhrases) {
                                    (final_matches_text as ArrayList<String?>).add(
                                        matches_text[i]!!.uppercase(Locale.getDefault())
                                    )
                                }
                            }
                        } else {
                            final_matches_text = matches_text
                        }
                        val adapter = ArrayAdapter(
                            context!!, android.R.layout.simple_list_item_1,
                            final_matches_text
                        )
                        textlist.adapter = adapter
                        // The picked phrase is appended after a space and the result trimmed, so
                        // an empty draft plus "brakes" gives " brakes" and then "brakes". The
                        // dialog is dismissed only if the activity is not finishing.
                        textlist.onItemClickListener =
                            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                                etCommentMain!!.setText(
                                    etCommentMain!!.text.toString() + " " + final_matches_text[position]
                                )
                                etCommentMain!!.setText(etCommentMain!!.text.toString().trim())
                                if (!Utils.checkActivityIsFinishing(context)) {
                                    match_text_dialog.dismiss()
                                }
                            }
                        match_text_dialog.show()
                    }
            }
        }
    }

    private fun openNextVisit() {
        // Date and time extras stay empty when no next visit is set; VISIBLEBORRAR is always true,
        // and the picker's empty flag is read back in onActivityResult.
        if (!bNextVisitShown) {
            bNextVisitShown = true
            val i = Intent(activity, FechaEntrega::class.java)
            val bundle = Bundle()
            var fecha = ""
            var hora = ""
            if (delivery!!.nextVisit > 0) {
                val date = Utils.getDateFromTimestamp(delivery!!.nextVisit)
                fecha = Utils.getFormatedDateTime(Utils.getDateFormat(), date)
                hora = Utils.formatDateTimeNoTimezone("HH:mm", date)
            }
            bundle.putString("title", getString(R.string.title_next_visit_date_dialog))
            bundle.putBoolean("VISIBLEBORRAR", true)
            bundle.putString("fecha", fecha)
            bundle.putString("hora", hora)
            i.putExtras(bundle)
            // Request code 44 must match onActivityResult, which clears bNextVisitShown and reads
            // the picked date.
            startActivityForResult(i, Globals.CODE_FECHA_ENTREGA)
        }
    }

    private fun loadComments() {
        // Shows the host's loading indicator, which syncDone hides when the fetch ends.
        if (Utils.getDeliveryActivity(this) != null) Utils.getDeliveryActivity(this).loading("2131953161")
        handlerGetWorkfileComments = SyncHandlerGetWorkfileComment(context, this)
        handlerGetWorkfileComments!!.workfile_id = refId
        handlerGetWorkfileComments!!.start()
    }

    override fun syncDone(success: Boolean, handler: SyncHandler) {
        // The loading indicator is hidden for every finished handler; a failed sync does nothing
        // else, so the lists and rows stay as they were.
        if (Utils.getDeliveryActivity(this) != null) Utils.getDeliveryActivity(this).hideLoading()
        if (success) {
            if (handler == handlerGetWorkfileComments) {
                Utils.dlog("WorkfileComments handlerGetWorkfileComments SyncDone")
                stdComments.clear()
                extraComments.clear()
                // Only type equal to STD_COMMENT goes to the standard list; a null or any other
                // type goes to extras. Example: types 0, 1, 2 and null put one comment in
                // stdComments and three in extraComments.
                val nComments = handlerGetWorkfileComments!!.comments.size
                for (i in 0 until nComments)
                {
                    val comment = handlerGetWorkfileComments!!.comments[i]
                    val type = comment.type
                    if (type != null && type == STD_COMMENT) {
                        stdComments.add(comment)
                    } else {
                        extraComments.add(comment)
                    }
                }
                // The draft is read before loadTabs empties it and put back afterwards only for
                // the fetch that onResume asked for.
                val keptText = if (keepMainTextOnFetch) etCommentMain!!.text.toString() else ""
                keepMainTextOnFetch = false
                loadTabs()
                if (keptText != "") etCommentMain!!.setText(keptText)
            }
            // After a save or delete the list is fetched again; that fetch runs with
            // keepMainTextOnFetch false, so a draft that was just sent is left cleared.
            if (handler == handlerWorkfileComment || handler == handlerDeleteWorkfileComment) {
                loadComments()
            }
        }
    }

    /**
     * Chooses the list matching the open tab; newChanges and setEdittingButton index it in step
     * with the row views.
     */
    private val commentsToShow: List<Comment>
        get() = if (commentType == STD_COMMENT) stdComments else extraComments

    override fun catchHandlerMessage(handler: SyncHandler) {
        // Only the fetch handler reference is dropped, and only when the same instance is passed.
        if (handler === handlerGetWorkfileComments) handlerGetWorkfileComments = null
    }
}
