/*
 * Shows the comments attached to one record and lets the user add, edit, delete or dictate them,
 * in a dialog-styled screen with up to three tabs keyed by comment type. The record id and its
 * kind (action or workfile) come in through intent extras; actionComment decides which family of
 * sync handlers is used and whether the third tab is shown. Every load, save or delete starts a
 * handler with this activity as delegate, and syncDone either splits the fetched comments into the
 * three lists and rebuilds the rows, or reloads after a write. Leaving the screen, switching tabs
 * or starting another edit first checks newChanges and the main text box and asks before throwing
 * away typed text. The three lists are then joined into result extras when the screen closes.
 */
package ifs.ra.activities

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
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.Comment
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerActionComment
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerDeleteActionComment
import ifs.ra.sync.SyncHandlerDeleteWorkfileComment
import ifs.ra.sync.SyncHandlerGetActionComment
import ifs.ra.sync.SyncHandlerGetWorkfileComment
import ifs.ra.sync.SyncHandlerWorkfileComment
import java.util.Locale

/**
 * Acts as the SyncHandlerDelegate for every handler it starts, so all server results come back
 * through syncDone and catchHandlerMessage on this class.
 */
class CommentActivity : BaseActivity(), SyncHandlerDelegate {
    /**
     * Each handler field is given a new instance every time its operation starts, and syncDone
     * tells operations apart by comparing the finished handler against these fields, so only the
     * most recent instance of each kind is recognised.
     */
    private var handlerWorkfileComment: SyncHandlerWorkfileComment? = null
    private var handlerDeleteWorkfileComment: SyncHandlerDeleteWorkfileComment? = null
    private var handlerGetWorkfileComments: SyncHandlerGetWorkfileComment? = null
    private var handlerActionComment: SyncHandlerActionComment? = null
    private var handlerDeleteActionComment: SyncHandlerDeleteActionComment? = null
    private var handlerGetActionComments: SyncHandlerGetActionComment? = null
    /**
     * Id of the record whose comments are shown; it is sent as action_id or workfile_id when
     * loading, and set as ref_id on every comment written.
     */
    private var refId: Long = 0
    private var branch_id: Long = 0
    /**
     * Copied onto each Comment created in addComment.
     */
    private var source = 0.toShort()
    private val tvDialogTitle: TextView by lazy { findViewById(R.id.tvDialogTitle) }
    private val gHeader: Group by lazy { findViewById(R.id.gHeader) }
    /**
     * True switches every load, save and delete to the action handlers and shows the third tab;
     * false uses the workfile handlers and hides that tab.
     */
    private var actionComment = false
    /**
     * When false the main box, add button and speak button are disabled, and in loadTabs only role
     * 1 or 4 can still edit rows.
     */
    private var editable = true
    /**
     * Echoed back in the result bundle by doBack, but only when it is greater than zero, so the
     * default of -1 and also 0 are left out.
     */
    private var position = -1
    /**
     * One flag for the whole screen, not one per row: it is true after the user taps into an
     * editable row with nothing else pending, and while it is true the tapped row's button saves
     * that row's text instead of asking to delete.
     */
    private var editting = false
    private lateinit var match_text_dialog: Dialog
    /**
     * Links the speech request started from btnSpeak to the result check in onActivityResult.
     */
    private val REQUEST_CODE = 1111
    /**
     * The three type codes are both the value stored in Comment.type and the selector for the
     * shown tab; syncDone and getCommentsToShow treat any type other than 0 or 1 as the third
     * list.
     */
    private val EXTRA_COMMENT = 1.toShort()
    private val EXTRA_COMMENT_2 = 2.toShort()
    private val STD_COMMENT = 0.toShort()
    /**
     * Selected tab; it also sets the type of any comment added from the main box, so a new comment
     * lands in the tab being viewed.
     */
    private var commentType = STD_COMMENT
    /**
     * Speech results from the recognizer, and the list actually shown to the user after the
     * optional upper-casing.
     */
    private var matches_text: MutableList<String> = ArrayList()
    private var final_matches_text: MutableList<String> = ArrayList()
    /**
     * Filled only by syncDone from a fresh fetch and cleared first each time; loadTabs, newChanges
     * and doBack read them but never change them.
     */
    private var stdComments: MutableList<Comment> = ArrayList()
    private var extraComments: MutableList<Comment> = ArrayList()
    private var extraComments2: MutableList<Comment> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the dialog-styled window is not closed by a touch
        // outside it, which would skip the unsaved-changes check.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.workfile_comment_popup)
        // The !! means the screen requires a non-null extras bundle; getLong and getShort give 0
        // when a key is missing, while the optional flags below keep their field defaults.
        refId = intent.extras!!.getLong("ref_id")
        branch_id = intent.extras!!.getLong("branch_id")
        source = intent.extras!!.getShort("source")
        if (intent.extras!!.containsKey("action_comment")) {
            actionComment = intent.extras!!.getBoolean("action_comment")
        }
        if (intent.extras!!.containsKey("editable")) {
            editable = intent.extras!!.getBoolean("editable")
        }
        if (intent.extras!!.containsKey("position")) {
            position = intent.extras!!.getInt("position")
        }
        // Only the new-comment controls are disabled here; per-row editing is decided separately
        // in loadTabs.
        if (!editable) {
            findViewById<EditText>(R.id.etCommentMain).isEnabled = false
            findViewById<ImageView>(R.id.btnAddComment).isEnabled = false
            findViewById<ImageView>(R.id.btnSpeak).isEnabled = false

        }
        // When the global capital-letters setting is 1, AllCaps is appended to the box's existing
        // filters instead of replacing them, so any length or other filters from the layout stay
        // in force.
        if (Globals.getvCapitalLetters().toInt() == 1) {
            val oldFilters = findViewById<EditText>(R.id.etCommentMain).filters
            val newFilters = arrayOfNulls<InputFilter>(oldFilters.size + 1)
            System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.size)
            newFilters[oldFilters.size] = InputFilter.AllCaps()
            findViewById<EditText>(R.id.etCommentMain).filters = newFilters
        }
        if (intent.hasExtra("title")) {
            tvDialogTitle.text = intent.extras!!.getString("title")
        } else {
            tvDialogTitle.text = getString(R.string.Comentarios)
        }
        // Switching tabs rebuilds the rows, which drops any edits, so it happens directly only
        // when no row differs from its stored text and the main box is empty; otherwise the user
        // must confirm first.
        findViewById<Button>(R.id.tabComments).setOnClickListener(View.OnClickListener {
            if (newChanges() == null && findViewById<EditText>(R.id.etCommentMain).text.toString() == "") {
                commentType = STD_COMMENT
                editting = false
                loadTabs()
            } else {
                val no = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    commentType = STD_COMMENT
                    editting = false
                    loadTabs()
                }
                val yes = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                // The listener that switches tabs is the one passed next to the upper-cased
                // confirm title; the one passed next to the upper-cased no label only closes the
                // dialog and keeps the current tab.
                Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                    Locale.getDefault()), no, getString(R.string.no).uppercase(
                    Locale.getDefault()), yes, false)
            }
        })
        findViewById<Button>(R.id.tabExtraComments).setOnClickListener(View.OnClickListener {
            if (newChanges() == null && findViewById<EditText>(R.id.etCommentMain).text.toString() == "") {
                commentType = EXTRA_COMMENT
                editting = false
                loadTabs()
            } else {
                val no = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    commentType = EXTRA_COMMENT
                    editting = false
                    loadTabs()
                }
                val yes = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                    Locale.getDefault()), no, getString(R.string.no).uppercase(
                    Locale.getDefault()), yes, false)
            }
        })
        // Action comments use three tabs, with the second and third relabelled; workfile comments
        // hide the third tab entirely.
        if (actionComment) {
            findViewById<Button>(R.id.tabExtraComments).text = getString(R.string.title_cause)
            findViewById<Button>(R.id.tabExtraComments2).text = getString(R.string.title_operation)
            findViewById<Button>(R.id.tabExtraComments2).visibility = View.VISIBLE
            findViewById<Button>(R.id.tabExtraComments2).setOnClickListener(View.OnClickListener {
                if (newChanges() == null && findViewById<EditText>(R.id.etCommentMain).text.toString() == "") {
                    commentType = EXTRA_COMMENT_2
                    editting = false
                    loadTabs()
                } else {
                    val no = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.cancel()
                        commentType = EXTRA_COMMENT_2
                        editting = false
                        loadTabs()
                    }
                    val yes = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                    Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                        Locale.getDefault()), no, getString(R.string.no).uppercase(
                        Locale.getDefault()), yes, false)
                }
            })
        } else {
            findViewById<Button>(R.id.tabExtraComments2).visibility = View.GONE
        }
        // An empty main box does nothing, so a blank comment is never sent.
        findViewById<ImageView>(R.id.btnAddComment).setOnClickListener {
            val txt = findViewById<EditText>(R.id.etCommentMain).text

            if (txt.isNotEmpty()) {
                addComment()
            }
        }
        findViewById<RelativeLayout>(R.id.header).setBackgroundColor(Theme.getBrandColor())
        findViewById<ImageView>(R.id.btnCloseDialog).apply {
            setBackgroundColor(Theme.getBrandColor())
            Theme.setImageViewEnabled(this@CommentActivity, this, true, Theme.getTextColor(), Theme.getTextColor())
            setOnClickListener {
                // Same rule as the back key: close at once when nothing is pending, otherwise ask
                // before doBack discards it.
                if (newChanges() == null && this@CommentActivity.findViewById<EditText>(R.id.etCommentMain).text.toString() == "") {
                    doBack()
                } else {
                    val no = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.cancel()
                        doBack()
                    }
                    val yes = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                    Utils.showTwoButtonsMessage(this@CommentActivity, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                        Locale.getDefault()), no, getString(R.string.no).uppercase(
                        Locale.getDefault()), yes, false)
                }
            }
        }
        Theme.setImageViewEnabled(this, findViewById<ImageView>(R.id.btnAddComment), true)

        findViewById<ImageView>(R.id.btnSpeak).apply {
            setOnClickListener {
                // Speech input is only guarded against edited rows, not against text already in
                // the main box, because the chosen match is appended to that text in
                // onActivityResult.
                if (newChanges() != null) {
                    val no = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.cancel()
                        try {
                            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form")
                            startActivityForResult(intent, REQUEST_CODE)
                        } catch (e: ActivityNotFoundException) {
                            try {
                                // With no activity able to handle the recognition intent, the
                                // store page of the speech app is opened, first through the
                                // market: scheme and then through the web address if nothing
                                // handles that scheme either.
                                startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.googlequicksearchbox")))
                            } catch (anfe: ActivityNotFoundException) {
                                startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")))
                            }

                        }
                    }
                    val yes = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                    Utils.showTwoButtonsMessage(this@CommentActivity, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                        Locale.getDefault()), no, getString(R.string.no).uppercase(
                        Locale.getDefault()), yes, false)

                } else {
                    try {
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form")
                        startActivityForResult(intent, REQUEST_CODE)
                    } catch (e: ActivityNotFoundException) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.googlequicksearchbox")))
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")))
                        }

                    }

                }
            }
        }
        Theme.setImageViewEnabled(this, findViewById<ImageView>(R.id.btnAddComment), true)
        Theme.setImageViewEnabled(this@CommentActivity, findViewById<ImageView>(R.id.btnSpeak), true)
        toggleButton()
        setBrandColor()
    }

    /**
     * Comments are reloaded every time the screen comes to the front, including on return from the
     * speech recognizer; each reload ends in loadTabs, which clears the main box.
     */
    override fun onResume() {
        super.onResume()
        loadComments()
    }

    /**
     * Sends the main box text as a new comment, with no id.
     */
    private fun addComment() {
        addComment(findViewById<EditText>(R.id.etCommentMain).text.toString(), null)
    }

    /**
     * Builds a Comment carrying the current tab's type and starts the matching write handler; a
     * non-null id is set on the Comment, which is how the row save button resends an existing
     * comment. When the handler finishes, syncDone reloads the whole list rather than patching it
     * locally.
     */
    private fun addComment(newComment: String, id: Long?) {
        loading(getString(R.string.title_loading))
        val comment = Comment()
        if (id != null) {
            comment.id = id
        }
        comment.ref_id = refId
        comment.comment = newComment
        comment.type = commentType
        comment.source = source
        if (actionComment) {
            handlerActionComment = SyncHandlerActionComment(this, this)
            handlerActionComment!!.comment = comment
            handlerActionComment!!.start()
        } else {
            handlerWorkfileComment = SyncHandlerWorkfileComment(this, this)
            handlerWorkfileComment!!.comment = comment
            handlerWorkfileComment!!.start()
        }
    }

    /**
     * Shows a progress dialog only if none is already stored in progressDialog, so several
     * requests in a row share one dialog until hideLoading runs in syncDone.
     */
    private fun loading(message: String) {
        if (progressDialog == null) {
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, message)
        }
    }

    /**
     * Starts the fetch for the current record; the result arrives in syncDone, which refills the
     * three lists and redraws the tabs.
     */
    private fun loadComments() {
        loading(getString(R.string.title_loading))
        if (actionComment) {
            handlerGetActionComments = SyncHandlerGetActionComment(this, this)
            handlerGetActionComments!!.action_id = refId
            handlerGetActionComments!!.start()
        } else {
            handlerGetWorkfileComments = SyncHandlerGetWorkfileComment(this, this)
            handlerGetWorkfileComments!!.workfile_id = refId
            handlerGetWorkfileComments!!.start()
        }
    }

    /**
     * Back follows the same check as the close button, and true is returned in both branches so
     * the system does not finish the activity on its own and bypass the confirmation.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (newChanges() == null && findViewById<EditText>(R.id.etCommentMain).text.toString() == "") {
                doBack()
            } else {
                val no = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    doBack()
                }
                val yes = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                    Locale.getDefault()), no, getString(R.string.no).uppercase(
                    Locale.getDefault()), yes, false)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns the loaded comments to the caller and finishes. It uses the last lists fetched from
     * the server, so text still being typed or edited is not part of the result.
     */
    private fun doBack() {
        val bundle = Bundle()
        var extra_comment_2 = ""
        var comments_string = ""
        var internal_comment = ""
        // Comments are joined with no separator, so stored texts "A" and "B" give "AB".
        for (i in stdComments.indices) {
            comments_string += stdComments[i].comment
        }
        for (i in extraComments.indices) {
            internal_comment += extraComments[i].comment
        }
        for (i in extraComments2.indices) {
            extra_comment_2 += extraComments2[i].comment
        }
        bundle.putString("comments", comments_string)
        bundle.putString("internal_comments", internal_comment)
        // Counts all three lists, so a record with only third-tab comments still reports true even
        // though only the first two strings are put in the bundle.
        val hasComments = stdComments.size > 0 || extraComments.size > 0 || extraComments2.size > 0
        bundle.putBoolean("hasComments", hasComments)
        // Only a position above zero is sent back; with the default of -1 the key is absent.
        if (position > 0) {
            bundle.putInt("position", position)
        }
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setBrandColor() {
        Theme.setImageViewEnabled(this, findViewById<ImageView>(R.id.btnAddComment), true)
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        findViewById<View>(R.id.hltabs).setBackgroundColor(Theme.getBrandColor())
    }

    /**
     * Returns the first row whose text differs from its stored comment, or null when none does.
     * Row i is matched to item i of the current tab's list, so it depends on loadTabs having built
     * the rows from that same list in order and on commentType not changing since.
     */
    private fun newChanges(): View? {
        val commentsToShow: List<Comment> = getCommentsToShow()
        for (i in 0 until findViewById<LinearLayout>(R.id.llCommentsContatiner).childCount) {
            val comment = findViewById<LinearLayout>(R.id.llCommentsContatiner).getChildAt(i).findViewById<EditText>(R.id.etComment).text.toString().uppercase(Locale.ROOT)
            // Stored text has "<br>" turned into line breaks, as loadTabs does for display, and
            // both sides are upper-cased, so stored "ok<br>done" and shown "OK\nDONE" count as
            // unchanged; a change only in letter case is not seen as an edit.
            val previousComment = commentsToShow[i].comment.replace("<br>", "\n").uppercase(Locale.ROOT)
            if (comment != previousComment) return findViewById<LinearLayout>(R.id.llCommentsContatiner).getChildAt(i)
        }
        return null
    }

    /**
     * Puts the delete icon back on every row except the one with the given id, so only the row
     * being edited shows the save icon. A null id skips every row and leaves all icons as they
     * are.
     */
    private fun setEdittingButton(id: Long?) {
        val commentsToShow: List<Comment> = getCommentsToShow()

        if (findViewById<LinearLayout>(R.id.llCommentsContatiner).childCount > 0) {
            for (i in 0 until findViewById<LinearLayout>(R.id.llCommentsContatiner).childCount) {
                if (id != null && commentsToShow[i].id != id) {
                    val commentBtnLayout = findViewById<LinearLayout>(R.id.llCommentsContatiner).getChildAt(i)
                    commentBtnLayout.findViewById<ImageView>(R.id.btnEditComment).setImageResource(R.drawable.clear_white)
                }
            }
        }
    }

    /**
     * Rebuilds the row list for the selected tab from scratch, sets each row's permissions and
     * listeners, clears the main box and scrolls to the newest comment. Any text typed into rows
     * or the main box is lost, so callers check newChanges and the main box first or ask the user.
     */
    private fun loadTabs() {
        toggleButton()
        val commentsToShow: List<Comment> =
            when (commentType) {
                STD_COMMENT -> {
                    stdComments
                }
                EXTRA_COMMENT -> {
                    extraComments
                }
                EXTRA_COMMENT_2 -> {
                    extraComments2
                }
                else -> {
                    // Never reached with the three defined codes, but gives an empty list and so
                    // the empty-state label.
                    ArrayList()
                }
            }
        if (findViewById<LinearLayout>(R.id.llCommentsContatiner).childCount > 0) {
            findViewById<LinearLayout>(R.id.llCommentsContatiner).removeAllViews()
        }
        // The empty label and the column header are swapped using INVISIBLE rather than GONE, so
        // the layout keeps the same size either way.
        if (commentsToShow.isEmpty()) {
            findViewById<TextView>(R.id.tvEmptyComment).visibility = View.VISIBLE
            gHeader.visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tvEmptyComment).visibility = View.INVISIBLE
            gHeader.visibility = View.VISIBLE
        }
        for (j in commentsToShow.indices) {
            val comment = commentsToShow[j]
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent, so the row's own root layout parameters are not applied
            // until addView adds it to the container.
            val commentBtnLayout = inflater.inflate(R.layout.listitem_workfile_comment, null)
            val btnRemove = commentBtnLayout.findViewById<ImageView>(R.id.btnEditComment)
            val txvCommentUserName = commentBtnLayout.findViewById<TextView>(R.id.tvUser)
            val etComment = commentBtnLayout.findViewById<EditText>(R.id.etComment)
            val txvCommentDate = commentBtnLayout.findViewById<TextView>(R.id.tvCommentDate)
            // Stored comments use "<br>" for line breaks, which are shown as real newlines;
            // newChanges applies the same conversion when comparing.
            etComment.setText(comment.comment.replace("<br>", "\n"))
            etComment.clearFocus()
            // A comment flagged last is always read-only and its button is hidden further down,
            // whatever the user's role.
            if (comment.last == true) {
                etComment.isEnabled = false
                Theme.setImageViewEnabled(this, btnRemove, false)
            } else {
                // A row is editable for global roles 1 or 4, or for the comment's own author when
                // the screen is editable; everyone else gets a disabled field and button.
                if (Globals.getvRole() == 1 || Globals.getvRole() == 4 || (Globals.getvUserID()
                        .toLong() == comment.user_id && editable)
                ) {
                    if (Globals.getvCapitalLetters().toInt() == 1) {
                        val oldFilters = etComment.filters
                        val newFilters = arrayOfNulls<InputFilter>(oldFilters.size + 1)
                        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.size)
                        newFilters[oldFilters.size] = InputFilter.AllCaps()
                        etComment.filters = newFilters
                    }
                    // On finger-up the tap first checks for unsaved work elsewhere: another edited
                    // row, then text in the main box. The listener given with the confirm title
                    // calls loadTabs to throw that work away; the other one puts focus back where
                    // the pending text is.
                    etComment.setOnTouchListener { _, event ->
                        if (MotionEvent.ACTION_UP == event.action) {
                            val edittingView = newChanges()
                            if (edittingView != null) {
                                val yes = DialogInterface.OnClickListener { dialog, _ ->
                                    loadTabs()
                                    dialog.cancel()
                                }
                                val no = DialogInterface.OnClickListener { dialog, _ ->
                                    edittingView.findViewById<EditText>(R.id.etComment).requestFocus()
                                    dialog.cancel()
                                }
                                Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                                    Locale.getDefault()), yes, getString(R.string.no).uppercase(
                                    Locale.getDefault()), no, false)
                            } else {
                                if (findViewById<EditText>(R.id.etCommentMain).text.toString() != "") {
                                    val yes = DialogInterface.OnClickListener { dialog, _ ->
                                        loadTabs()
                                        dialog.cancel()
                                    }
                                    val no = DialogInterface.OnClickListener { dialog, _ ->
                                        findViewById<EditText>(R.id.etCommentMain).requestFocus()
                                        dialog.cancel()
                                    }
                                    Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                                        Locale.getDefault()), yes, getString(R.string.no).uppercase(
                                        Locale.getDefault()), no, false)
                                } else {
                                    // With nothing pending, the row enters edit mode: other rows
                                    // get the delete icon back, this row's button becomes a save
                                    // button and the cursor moves to the end.
                                    setEdittingButton(comment.id)
                                    btnRemove.setImageResource(R.drawable.btn_ok)
                                    etComment.setSelection(etComment.text.length)
                                    editting = true
                                }
                            }
                        }
                        // Returning false lets the EditText still handle the touch itself, so
                        // focus and cursor placement work as usual.
                        false
                    }
                    // One button does two things: while editting is true it saves this row's text
                    // as an update with the comment's id and resets the icon; otherwise it asks
                    // before deleting the comment.
                    btnRemove.setOnClickListener {
                        if (editting) {
                            editting = false
                            // An emptied row is not saved, but edit mode still ends and the icon
                            // resets, leaving the stored comment as it was.
                            if(etComment.text.isNotEmpty()){
                                addComment(etComment.text.toString(), comment.id)
                            }
                            btnRemove.setImageResource(R.drawable.clear_white)
                        } else {
                            // Deletion is sent only after confirmation, with the comment's id,
                            // which must be non-null here; the list is reloaded in syncDone once
                            // the delete handler finishes.
                            val ok = DialogInterface.OnClickListener { dialog, _ ->
                                dialog.cancel()
                                if (actionComment) {
                                    handlerDeleteActionComment = SyncHandlerDeleteActionComment(this, this)
                                    handlerDeleteActionComment!!.id = comment.id!!
                                    handlerDeleteActionComment!!.start()
                                } else {
                                    handlerDeleteWorkfileComment = SyncHandlerDeleteWorkfileComment(this, this)
                                    handlerDeleteWorkfileComment!!.id = comment.id!!
                                    handlerDeleteWorkfileComment!!.start()
                                }
                            }
                            val no = DialogInterface.OnClickListener { dialog, _ -> dialog.cancel() }
                            Utils.showTwoButtonsMessage(this, getString(R.string.question_spareparts_labours), getString(R.string.title_confirm).uppercase(
                                Locale.getDefault()), ok, getString(R.string.no).uppercase(
                                Locale.getDefault()), no, false)

                        }
                    }
                    Theme.setImageViewEnabled(this, btnRemove, true)
                } else {
                    etComment.isEnabled = false
                    Theme.setImageViewEnabled(this, btnRemove, false)
                }
            }
            txvCommentUserName.text = comment.full_name
            // The date label stays as the layout default when created is null.
            if (comment.created != null) {
                txvCommentDate.text = Utils.getStringDateFromTimestampNoTimeZone(comment.created!!)
            }
            // An edit suffix is added only when modified is set and differs from created; for
            // example created 1000 and modified 2000 gives "<created date> (<edited label>:
            // <modified date>)".
            val timeChanged = comment.modified != null && comment.created != comment.modified
            if (timeChanged) {
                txvCommentDate.text = "${txvCommentDate.text} (${getString(R.string.title_edited)}: ${Utils.getStringDateFromTimestampNoTimeZone(comment.modified!!)})"
            }
            // Runs after the permission block, so for last comments the hidden button overrides
            // the disabled state set above, while all other rows start with the delete icon.
            if (comment.last == true) {
                btnRemove.visibility = View.GONE
            } else {
                btnRemove.setImageResource(R.drawable.clear_white)
            }

            findViewById<LinearLayout>(R.id.llCommentsContatiner).addView(commentBtnLayout)
        }
        // The new rows are not laid out yet, so the immediate scroll may fall short; the posted
        // fullScroll runs after layout and lands on the last comment before focusing the main box.
        findViewById<ScrollView>(R.id.svComments).scrollTo(0, findViewById<ScrollView>(R.id.svComments).bottom)
        findViewById<ScrollView>(R.id.svComments).post {
            findViewById<ScrollView>(R.id.svComments).fullScroll(View.FOCUS_DOWN)
            findViewById<EditText>(R.id.etCommentMain).requestFocus()
        }
        // Clearing here means every reload, including the one after a successful add, empties the
        // main box.
        findViewById<EditText>(R.id.etCommentMain).setText("")
        // Touching the main box while a row has unsaved text asks whether to discard it; if there
        // is no such row, edit mode ends without a prompt.
        findViewById<EditText>(R.id.etCommentMain).setOnTouchListener { _, event ->
            if (MotionEvent.ACTION_UP == event.action) {
                val edittingView = newChanges()
                if (edittingView != null) {
                    val yes = DialogInterface.OnClickListener { dialog, _ ->
                        loadTabs()
                        editting = false
                        dialog.cancel()
                    }
                    val no = DialogInterface.OnClickListener { dialog, _ ->
                        edittingView.findViewById<EditText>(R.id.etComment).requestFocus()
                        dialog.cancel()
                    }
                    Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.title_confirm).uppercase(
                        Locale.getDefault()), yes, getString(R.string.no).uppercase(
                        Locale.getDefault()), no, false)
                } else {
                    setEdittingButton(null)
                    editting = false
                }
            }
            false
        }
    }

    /**
     * Recolours the three tab buttons: all borders take the brand colour, the selected tab is
     * filled with the brand and text colours, and the others get a white fill and black text. Each
     * button background must be a LayerDrawable whose sub_top_button and sub_top_button_border
     * layers are GradientDrawables, or the casts throw.
     */
    private fun toggleButton() {
        val sdStdComments =
            (findViewById<Button>(R.id.tabComments).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button_border) as GradientDrawable
        sdStdComments.setColor(Theme.getBrandColor())
        val sdExtraComments =
            (findViewById<Button>(R.id.tabExtraComments).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button_border) as GradientDrawable
        sdExtraComments.setColor(Theme.getBrandColor())
        val sdExtraComments2 =
            (findViewById<Button>(R.id.tabExtraComments2).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button_border) as GradientDrawable
        sdExtraComments2.setColor(Theme.getBrandColor())
        // An unknown commentType leaves every fill colour unchanged and only the borders are set.
        when (commentType) {
            STD_COMMENT -> {
                val shapeDrawable =
                    (findViewById<Button>(R.id.tabComments).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable.setColor(Theme.getBrandColor())
                findViewById<Button>(R.id.tabComments).setTextColor(Theme.getTextColor())
                val shapeDrawable2 =
                    (findViewById<Button>(R.id.tabExtraComments).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable2.setColor(ContextCompat.getColor(this, R.color.white))
                findViewById<Button>(R.id.tabExtraComments).setTextColor(ContextCompat.getColor(this, R.color.black))
                val shapeDrawable3 =
                    (findViewById<Button>(R.id.tabExtraComments2).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable3.setColor(ContextCompat.getColor(this, R.color.white))
                findViewById<Button>(R.id.tabExtraComments2).setTextColor(ContextCompat.getColor(this, R.color.black))
            }
            EXTRA_COMMENT -> {
                val shapeDrawable =
                    (findViewById<Button>(R.id.tabComments).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable.setColor(ContextCompat.getColor(this, R.color.white))
                findViewById<Button>(R.id.tabComments).setTextColor(ContextCompat.getColor(this, R.color.black))
                val shapeDrawable2 =
                    (findViewById<Button>(R.id.tabExtraComments).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable2.setColor(Theme.getBrandColor())
                findViewById<Button>(R.id.tabExtraComments).setTextColor(Theme.getTextColor())
                val shapeDrawable3 =
                    (findViewById<Button>(R.id.tabExtraComments2).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable3.setColor(ContextCompat.getColor(this, R.color.white))
                findViewById<Button>(R.id.tabExtraComments2).setTextColor(ContextCompat.getColor(this, R.color.black))
            }
            EXTRA_COMMENT_2 -> {
                val shapeDrawable =
                    (findViewById<Button>(R.id.tabComments).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable.setColor(ContextCompat.getColor(this, R.color.white))
                findViewById<Button>(R.id.tabComments).setTextColor(ContextCompat.getColor(this, R.color.black))
                val shapeDrawable2 =
                    (findViewById<Button>(R.id.tabExtraComments).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable2.setColor(ContextCompat.getColor(this, R.color.white))
                findViewById<Button>(R.id.tabExtraComments).setTextColor(ContextCompat.getColor(this, R.color.black))
                val shapeDrawable3 =
                    (findViewById<Button>(R.id.tabExtraComments2).background as LayerDrawable).findDrawableByLayerId(R.id.sub_top_button) as GradientDrawable
                shapeDrawable3.setColor(Theme.getBrandColor())
                findViewById<Button>(R.id.tabExtraComments2).setTextColor(Theme.getTextColor())
            }
        }
    }

    /**
     * Handles only a successful result for REQUEST_CODE with data. The recognizer's candidate
     * phrases are listed in a dialog, and tapping one adds it to the main box.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null && requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
            match_text_dialog = Dialog(this)
            match_text_dialog.setContentView(R.layout.dialog_matches_frag)
            match_text_dialog.setTitle("Select Matching Text")
            val listView = match_text_dialog.findViewById<View>(R.id.list) as ListView
            val my_matches: MutableList<String> = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
            matches_text = my_matches
            final_matches_text = ArrayList()
            // With the capital-letters setting on, candidates are upper-cased so they match what
            // the AllCaps filter would produce when typed.
            if (Globals.getvCapitalLetters().toInt() == 1) {
                if (matches_text != null) {
                    for (i in matches_text.indices) {
                        final_matches_text.add(matches_text[i].uppercase(Locale.getDefault()))
                    }
                }
            } else {
                final_matches_text = matches_text
            }
            val adapter: ArrayAdapter<String> = ArrayAdapter(this@CommentActivity,
                android.R.layout.simple_list_item_1, final_matches_text)
            listView.adapter = adapter
            // The chosen phrase is added after a space and the result trimmed; with an empty box
            // "" + " " + "hello" becomes "hello", and with "note" it becomes "note hello".
            listView.onItemClickListener = OnItemClickListener { _, _, index, _ ->
                findViewById<EditText>(R.id.etCommentMain).setText(findViewById<EditText>(R.id.etCommentMain).text.toString() + " " + final_matches_text[index])
                findViewById<EditText>(R.id.etCommentMain).setText(findViewById<EditText>(R.id.etCommentMain).text.toString().trim())
                // Dismissing is skipped while the activity is finishing, when the window may
                // already be gone.
                if (!Utils.checkActivityIsFinishing(this@CommentActivity)) {
                    match_text_dialog.dismiss()
                }
            }
            match_text_dialog.show()
        }
    }

    /**
     * The single callback for every handler. The progress dialog is hidden first whatever the
     * outcome, and nothing else happens on failure. A fetch refills the lists and redraws; any
     * save or delete triggers a fresh fetch, so the screen always shows server data.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        hideLoading()
        if (success) {
            if (handler == handlerGetWorkfileComments || handler == handlerGetActionComments) {
                Utils.dlog("WorkfileComments handlerGetWorkfileComments SyncDone")
                stdComments.clear()
                extraComments.clear()
                extraComments2.clear()
                val comments: ArrayList<Comment>
                if (handler == handlerGetActionComments) {
                    comments = handlerGetActionComments!!.comments
                } else {
                    comments = handlerGetWorkfileComments!!.comments
                }
                for (i in comments.indices) {
                    val comment: Comment = comments[i]
                    // A comment whose type is null or any value other than 0 or 1 goes to the
                    // third list; for example types 0, 1, 2 and null land in the lists for tabs 1,
                    // 2, 3 and 3.
                    when {
                        comment.type != null && comment.type == STD_COMMENT -> {
                            stdComments.add(comment)
                        }
                        comment.type != null && comment.type == EXTRA_COMMENT -> {
                            extraComments.add(comment)
                        }
                        else -> {
                            extraComments2.add(comment)
                        }
                    }
                }
                loadTabs()
            }
            // Write and delete handlers redraw only through this reload, so a change appears once
            // the following fetch completes.
            if (handler == handlerWorkfileComment ||
                handler == handlerDeleteWorkfileComment ||
                handler == handlerActionComment ||
                handler == handlerDeleteActionComment) {
                loadComments()
            }
        }
    }

    /**
     * Same choice as in loadTabs, except that any code other than 0 or 1 maps to the third list
     * instead of an empty one.
     */
    private fun getCommentsToShow(): MutableList<Comment> {
        return when (commentType) {
            STD_COMMENT -> {
                stdComments
            }
            EXTRA_COMMENT -> {
                extraComments
            }
            else -> {
                extraComments2
            }
        }
    }

    /**
     * Drops the reference to a fetch handler when it reports, compared by identity; the write and
     * delete handler fields are not touched here.
     */
    override fun catchHandlerMessage(handler: SyncHandler) {
        if (handler === handlerGetWorkfileComments) {
            handlerGetWorkfileComments = null
        }
        if (handler === handlerGetActionComments) {
            handlerGetActionComments = null
        }
    }
}
