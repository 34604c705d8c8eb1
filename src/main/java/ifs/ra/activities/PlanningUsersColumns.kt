/*
 * Shows a dialog-style screen where the user ticks mechanics and planning columns for one action,
 * then returns those choices to the caller. onCreate finds the views, applies brand colours and
 * reads the intent extras: the full mechanic and column lists plus any earlier selection. loadData
 * then inflates one checkbox row for each non-null mechanic and each non-null column. Tapping a
 * row works out its checked state again from the selection list by id, flips it, and
 * setUserSelection or setColumnsSelection adds a copy or removes an entry and repaints the box.
 * Accept returns the action id and both selection lists with RESULT_OK, while the close button
 * only calls finish().
 */
package ifs.ra.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.Mechanic
import ifs.ra.obj.PlanningColumn
import ifs.ra.obj.User

import java.io.Serializable
import java.util.ArrayList

class PlanningUsersColumns : BaseAppCompatActivity() {
    private var clMain: ConstraintLayout? = null
    /**
     * Copied from the extras; actionId is echoed back unchanged in saveData so the caller knows
     * which action the selection belongs to.
     */
    private var actionId: Long = 0
    private var actionDescription: String = ""
    private var actionWorkshop: String = ""

    private var tvActionDescription: TextView? = null
    private var tvActionWorkshop: TextView? = null
    private var llUsers: LinearLayout? = null
    private var llColumns: LinearLayout? = null
    /**
     * Full source lists from the extras. loadData dereferences both with !!, so the caller must
     * always supply "mechanics" and "planningColumns".
     */
    private var alUsers: ArrayList<Mechanic?>? = null
    private var alColumns: ArrayList<PlanningColumn?>? = null
    /**
     * Starts as an empty list so the first tap can add to it even when the caller passed no
     * earlier selection; getBundle replaces it only when the matching key is present.
     */
    private var alSelectedUsers: ArrayList<User?>? = ArrayList()
    private var alSelectedColumns: ArrayList<PlanningColumn?>? = ArrayList()
    /**
     * Set to true when a row is tapped and reset to false at the end of the matching set…Selection
     * method. loadData runs in onCreate while both flags are false, so every row built there gets
     * a click listener.
     */
    private var editingUsers = false
    private var editingColumns = false
    private var tvDialogTitle: TextView? = null
    private var btnCloseDialog: ImageView? = null
    private var btnAccept: ImageView? = null
    private var clDialogTitlebar: RelativeLayout? = null
    /**
     * Views inside clMain tagged "horizontal_line", which setBrandColor paints in the brand
     * colour.
     */
    private var hlviews: ArrayList<View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.planning_users_columns)
        Utils.setDimensions(this)
        // getViews must run before setBrandColor because that method dereferences the view fields
        // with !!, and getBundle must run before loadData, which reads the lists it fills.
        this.getViews()
        this.setBrandColor()
        this.getBundle()
        this.loadData()
    }

    private fun getViews() {
        clMain = this.findViewById<View?>(R.id.clMain) as ConstraintLayout
        tvDialogTitle = this.findViewById(R.id.tvDialogTitle)
        btnCloseDialog = this.findViewById(R.id.btnCloseDialog)
        btnCloseDialog!!.setOnClickListener(View.OnClickListener { finish() })
        btnAccept = this.findViewById(R.id.btnAccept)
        btnAccept!!.setOnClickListener(View.OnClickListener { saveData() })
        clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl)

        tvActionDescription = findViewById(R.id.tvActionDescription)
        tvActionWorkshop = findViewById(R.id.tvActionWorkshop)
        llUsers = findViewById(R.id.llUsers)
        llColumns = findViewById(R.id.llColumns)
    }

    private fun getBundle() {
        val extras = this.intent.extras
        if (extras != null) {
            actionId = extras.getLong("actionId")
            // Both description strings are required: a missing key makes getString return null and
            // !! throws.
            actionDescription = extras.getString("actionDescription")!!
            actionWorkshop = extras.getString("actionWorkshop")!!
            alUsers = extras.getSerializable("mechanics") as ArrayList<Mechanic?>?
            alColumns = extras.getSerializable("planningColumns") as ArrayList<PlanningColumn?>?
            if (extras.containsKey("selectedColumns")) {
                alSelectedColumns = extras.getSerializable("selectedColumns") as ArrayList<PlanningColumn?>?
            }
            if (extras.containsKey("selectedUsers")) {
                alSelectedUsers = extras.getSerializable("selectedUsers") as ArrayList<User?>?
            }
        }
    }

    private fun loading() {
        val dialogInterface =
            DialogInterface.OnCancelListener { dialogInterface: DialogInterface? -> dialogInterface!!.cancel() }
        progressDialog = Utils.showNewProgressDialog(
            this,
            progressDialog,
            this.getString(R.string.loading_maintenance_programs)
        )
    }

    /**
     * Colours are applied again on every resume, so a brand colour changed while this screen was
     * paused shows when it comes back.
     */
    override fun onResume() {
        super.onResume()
        Theme.setImageViewEnabled(this, btnAccept, true)


        val logoView = findViewById<View?>(R.id.btnlogo)
        val log = logoView as ImageView
        this.setBrandColor()
    }

    /**
     * Paints the title bar, title text and close button, then looks up every "horizontal_line"
     * view under clMain again. The lookup is repeated so separators added since the last call are
     * also coloured.
     */
    private fun setBrandColor() {
        tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle!!.setTextColor(Theme.getTextColor())
        btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor())
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(
            this,
            btnCloseDialog,
            true,
            Theme.getTextColor(),
            Theme.getTextColor()
        )

        val hlviews = Utils.getViewsByTag(
            clMain as ViewGroup?,
            "horizontal_line"
        )
        this.hlviews = hlviews
        if (hlviews != null) {
            for (v: View? in hlviews) v!!.setBackgroundColor(Theme.getBrandColor())
        }
    }

    /**
     * Both containers are cleared first, so a second run rebuilds the rows instead of adding
     * duplicates.
     */
    private fun loadData() {
        tvActionDescription!!.text = actionDescription
        tvActionWorkshop!!.text = actionWorkshop
        if (llUsers!!.childCount > 0) llUsers!!.removeAllViews()
        if (alUsers!!.size > 0) {
            for (m: Mechanic? in alUsers!!) {
                if (m != null) {
                    val inflater = getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val theView: View = inflater.inflate(R.layout.listitem_planning_user_columns, null)
                    var imageView = theView.findViewById<ImageView>(R.id.ivStatus)
                    val tvDescription = theView.findViewById<TextView>(R.id.tvDescription)

                    // Sets the initial state by searching the selection for this mechanic's id.
                    // Each mismatch paints the box unchecked, and a match paints it checked and
                    // breaks, so the checked paint stays. Example: selected ids [3, 7] and
                    // mechanic 7 paint unchecked on the first pass, then checked, and stop. With
                    // an empty selection the icon stays as the layout defines it.
                    var selected = false
                    if (alSelectedUsers != null) {
                        if (alSelectedUsers!!.size > 0) {
                            for (u: User? in alSelectedUsers!!) {
                                // Entries in the selection must not be null, or !! throws here.
                                if (u!!.id == m!!.id) {
                                    selected = true
                                    imageView.setImageResource(R.drawable.checkbox_checked)
                                    imageView.setColorFilter(
                                        Color.parseColor("#40ac34"),
                                        PorterDuff.Mode.SRC_IN
                                    )
                                    break
                                } else {
                                    selected = false
                                    imageView.setImageResource(R.drawable.checkbox)
                                    imageView.setColorFilter(
                                        Color.parseColor("black"),
                                        PorterDuff.Mode.SRC_IN
                                    )
                                }
                            }
                        }
                    }
                    tvDescription.text = m!!.full_name
                    if (!editingUsers) {
                        // The listener captures this row's `selected` variable. Each tap works out
                        // the state again from alSelectedUsers, so the row follows changes made
                        // through other taps. When the list is empty the loop is skipped and the
                        // value left by the previous tap is used. After the last entry is removed
                        // that value is false, so the next tap selects.
                        theView.setOnClickListener { view: View? ->
                            editingUsers = true
                            // Refresh the state from the current selection before toggling it
                            if (alSelectedUsers != null) {
                                if (alSelectedUsers!!.size > 0) {
                                    for (u: User? in alSelectedUsers!!) {
                                        if (u!!.id == m!!.id) {
                                            selected = true
                                            break
                                        } else {
                                            selected = false
                                        }
                                    }
                                }
                            }
                            // The flipped value is the row's new state; setUserSelection then adds
                            // the mechanic to the list or removes it.
                            selected = !selected
                            setUserSelection(m, selected, imageView)
                        }
                    }

                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row fills the width and
                    // takes its own height.
                    llUsers!!.addView(theView, ViewGroup.LayoutParams(-1, -2))
                }
            }
        }

        if (llColumns!!.childCount > 0) llColumns!!.removeAllViews()

        if (alColumns!!.size > 0) {
            for (c: PlanningColumn? in alColumns!!) {
                if (c != null) {
                    val inflater = getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val theView: View = inflater.inflate(R.layout.listitem_planning_user_columns, null)
                    var imageView = theView.findViewById<ImageView>(R.id.ivStatus)
                    val tvTitle = theView.findViewById<TextView>(R.id.tvDescription)

                    // Same initial-state search as for mechanics, matching columns by id against
                    // alSelectedColumns.
                    var selected = false
                    if (alSelectedColumns != null) {
                        if (alSelectedColumns!!.size > 0) {
                            for (col: PlanningColumn? in alSelectedColumns!!) {
                                if (col!!.id == c!!.id) {
                                    selected = true
                                    imageView.setImageResource(R.drawable.checkbox_checked)
                                    imageView.setColorFilter(
                                        Color.parseColor("#40ac34"),
                                        PorterDuff.Mode.SRC_IN
                                    )
                                    break
                                } else {
                                    selected = false
                                    imageView.setImageResource(R.drawable.checkbox)
                                    imageView.setColorFilter(
                                        Color.parseColor("black"),
                                        PorterDuff.Mode.SRC_IN
                                    )
                                }
                            }
                        }
                    }
                    tvTitle.text = c!!.title
                    if (!editingColumns) {
                        theView.setOnClickListener { view: View? ->
                            editingColumns = true
                            // Refresh the state from the current selection before toggling it
                            for (`_col`: PlanningColumn? in alSelectedColumns!!) {
                                if (`_col`!!.id == c!!.id) {
                                    selected = true
                                    break
                                } else {
                                    selected = false
                                }
                            }
                            // The flipped value is passed on, and setColumnsSelection updates the
                            // list and the checkbox to match.
                            selected = !selected
                            setColumnsSelection(c, selected, imageView)
                        }
                    }

                    llColumns!!.addView(theView, ViewGroup.LayoutParams(-1, -2))
                }
            }
        }

        tvDialogTitle!!.text =
            resources.getString(R.string.title_actions_planning)

        hlviews = Utils.getViewsByTag(
            clMain as ViewGroup?,
            "horizontal_line"
        )
        // Runs after the rows are added, so any tagged separators in the new rows get the brand
        // colour too.
        this.setBrandColor()
    }

    /**
     * On select, a new User holding only the mechanic's id and name is appended. It is not checked
     * for duplicates; the listener's search first keeps a ticked mechanic from being added twice.
     * On deselect, the first entry with a matching id is removed. Example: ids [4, 9] and
     * deselecting 9 give pos 1, leaving [4].
     */
    private fun setUserSelection(user: Mechanic?, selected: Boolean, imageView: ImageView?) {
        if (selected) {
            if (user != null) {
                val u = User()
                u.id = user.id
                u.nombre = user.full_name
                alSelectedUsers!!.add(u)
                imageView!!.setImageResource(R.drawable.checkbox_checked)
                imageView.setColorFilter(
                    Color.parseColor("#40ac34"),
                    PorterDuff.Mode.SRC_IN
                )
            }
        } else {
            if (alSelectedUsers != null) {
                if (alSelectedUsers!!.size > 0) {
                    // Falls back to the first entry when the user is not found
                    var pos = 0
                    for (i in 0..<alSelectedUsers!!.size) {
                        if (alSelectedUsers!![i]!!.id == user!!.id) {
                            pos = i
                            break
                        }
                    }
                    alSelectedUsers!!.removeAt(pos)
                }
            }
            imageView!!.setImageResource(R.drawable.checkbox)
            imageView.setColorFilter(
                Color.parseColor("black"),
                PorterDuff.Mode.SRC_IN
            )
        }
        // Cleared on both paths, so the next tap starts from a clean state.
        editingUsers = false
    }

    /**
     * Works like setUserSelection. Selecting appends a PlanningColumn copy with only id and title,
     * and deselecting removes the first entry with the same id.
     */
    private fun setColumnsSelection(column: PlanningColumn?, selected: Boolean, imageView: ImageView?) {
        if (selected) {
            if (column != null) {
                val `_col` = PlanningColumn()
                `_col`.id = column.id
                `_col`.title = column.title
                alSelectedColumns!!.add(`_col`)
                imageView!!.setImageResource(R.drawable.checkbox_checked)
                imageView.setColorFilter(
                    Color.parseColor("#40ac34"),
                    PorterDuff.Mode.SRC_IN
                )
            }
        } else {
            if (alSelectedColumns != null) {
                if (alSelectedColumns!!.size > 0) {
                    // Falls back to the first entry when the column is not found
                    var pos = 0
                    for (i in 0..<alSelectedColumns!!.size) {
                        if (alSelectedColumns!![i]!!.id == column!!.id) {
                            pos = i
                            break
                        }
                    }
                    alSelectedColumns!!.removeAt(pos)
                }
            }
            imageView!!.setImageResource(R.drawable.checkbox)
            imageView.setColorFilter(
                Color.parseColor("black"),
                PorterDuff.Mode.SRC_IN
            )
        }
        // Cleared on both paths, like editingUsers in setUserSelection.
        editingColumns = false
    }

    /**
     * The result keys ("alSelectedUsers", "alSelectedColumns") differ from the keys read in
     * getBundle, so the caller must read these names. ArrayList is Serializable, but its elements
     * must be too for the intent to carry them.
     */
    private fun saveData() {
        val returnIntent = Intent()
        returnIntent.putExtra("actionId", actionId)
        returnIntent.putExtra("alSelectedUsers", alSelectedUsers as Serializable?)
        returnIntent.putExtra("alSelectedColumns", alSelectedColumns as Serializable?)

        // The result is set before finish() so it is delivered with RESULT_OK.
        this.setResult(RESULT_OK, returnIntent)
        finish()
    }
}
