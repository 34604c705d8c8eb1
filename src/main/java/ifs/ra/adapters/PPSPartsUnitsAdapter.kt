/*
 * Binds PPSKitPart items to list rows showing a code-and-description label and an editable units
 * field. getView reuses rows through a ViewHolder kept in the row tag. It splits the description
 * on "<br/>" into a first line plus smaller extra lines, then attaches a fresh TextWatcher that
 * writes the parsed units back into the part. Because rows are recycled, the previous watcher must
 * be detached before the field is refilled.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.PPSKitPart

class PPSPartsUnitsAdapter(context: Activity) : ArrayAdapter<PPSKitPart>(context, R.layout.listitem_pps_kit_part_units) {

    internal var context: Activity
    public var action_id: Long = 0
    public var closed: Boolean = false

    init {
        this.context = context
    }

    inner class ViewHolder {

        lateinit var tvDescription: TextView
        lateinit var etUnits: EditText
        lateinit var hlFooter: View
        /**
         * The watcher currently attached to etUnits, kept so a recycled row can detach it before
         * showing another part.
         */
        var unitsWatcher: TextWatcher? = null

        fun loadView(v: View) {
            this.tvDescription = v.findViewById<View>(R.id.tvDescription) as TextView
            this.etUnits = v.findViewById<View>(R.id.etUnits) as EditText
            this.hlFooter = v.findViewById(R.id.hlFooter)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var row = convertView
        val holder: ViewHolder

        if (row == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            row = inflater.inflate(R.layout.listitem_pps_kit_part_units, null)
            holder = ViewHolder()
            holder.loadView(row!!)
            row.tag = holder
        } else {
            holder = row.tag as ViewHolder
        }

        val part = this.getItem(position)

        var description = part!!.code + " - " + part.description
        // Example: "A1 - Bolt<br/>M8<br/>zinc" gives description "A1 - Bolt" and moreInfo
        // "M8\nzinc"; trailing empty pieces are dropped.
        val lines = description.split("<br/>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var moreInfo = ""
        for (i in lines.indices) {
            if (i == 0) {
                description = lines[i]
            } else {
                if (i > 1) { moreInfo += "\n" }
                moreInfo += lines[i]
            }
        }

        if (moreInfo.length > 0) {
            val span = description + "\n" + moreInfo
            val ss = SpannableString(span)
            // The span starts at description.length, so it shrinks the joining newline and every
            // extra line to 80%, leaving the first line full size.
            ss.setSpan(RelativeSizeSpan(0.8f), description.length, span.length, 0)
            holder.tvDescription.text = ss
        } else {
            holder.tvDescription.text = description
        }

        // Color with branding
        holder.hlFooter.setBackgroundColor(Theme.getBrandColor())

        // Detached before setText; otherwise the old watcher would fire and write this part's
        // units into the part the row showed before.
        holder.unitsWatcher?.let { holder.etUnits.removeTextChangedListener(it) }
        holder.etUnits.setText(part.units.toString())
        Utils.setDecimalFilterOnly(holder.etUnits, 3, 2)
        holder.etUnits.setSelectAllOnFocus(true)

        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    // Empty text leaves units unchanged, and any exception from parsing is
                    // swallowed, so invalid input keeps the last stored value.
                    if (holder.etUnits.getText() != null && holder.etUnits.getText().length > 0) {
                        part.units = Utils.parseDouble(holder.etUnits.text.toString())
                    }
                }
                catch (Ex: Exception) { }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
        }
        holder.unitsWatcher = watcher
        // Added only after setText, so filling the field does not itself trigger a write.
        holder.etUnits.addTextChangedListener(watcher)

        return row
    }
}
