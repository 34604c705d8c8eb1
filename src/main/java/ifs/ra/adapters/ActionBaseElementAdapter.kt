/*
 * Binds a list of ActionBaseElement records to rows that show a code, a two-level description, a
 * price, a category label and icon, and a units counter driven by add and minus buttons. getView
 * either inflates a fresh row and caches its child views in a ViewHolder stored as the row's tag,
 * or reuses a recycled row and its holder. Each bind repaints the row from the item, then installs
 * click listeners that read the counter text, step it within 0 to 99, repaint the highlight and
 * write the new count back into the same item, marking it modified. The closed flag is shared by
 * every row.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Html
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.ActionBaseElement

class ActionBaseElementAdapter(internal var context: Activity) : ArrayAdapter<ActionBaseElement>(context, R.layout.listitem_action_base_element) {
    // While true, the add and minus buttons do not change units
    var closed = false

    /**
     * Caches the row's child views so a recycled row skips repeated findViewById lookups; loadView
     * must run before any field is read, since every field is lateinit.
     */
    private inner class ViewHolder {
        lateinit var tvCode: TextView
        lateinit var tvDescription: TextView
        lateinit var tvPrice: TextView
        lateinit var tvCategory: TextView
        lateinit var etUnits: EditText
        lateinit var btnAdd: ImageView
        lateinit var btnMinus: ImageView
        lateinit var hlFooter: View

        fun loadView(v: View) {
            tvCode = v.findViewById(R.id.tvCode) as TextView
            tvDescription = v.findViewById(R.id.tvDescription) as TextView
            tvPrice = v.findViewById(R.id.tvPrice) as TextView
            tvCategory = v.findViewById(R.id.tvCategory) as TextView
            etUnits = v.findViewById(R.id.etUnits) as EditText
            btnAdd = v.findViewById(R.id.btnAdd) as ImageView
            btnMinus = v.findViewById(R.id.btnMinus) as ImageView
            hlFooter = v.findViewById(R.id.hlFooter)
        }
    }

    /**
     * Fills one row for the item at position. Rows are recycled, so everything that can differ
     * between items (background, button images, texts, icon, category) is set on each call;
     * otherwise a reused row would keep the previous item's look.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var item:ActionBaseElement
        val view: View
        val viewHolder:ViewHolder

        //launch layout inflater if it is needed
        if (convertView == null) {
            // Inflated with a null parent, so the list does not supply layout params for the row's
            // root.
            view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.listitem_action_base_element, null)
            viewHolder = ViewHolder()
            viewHolder.loadView(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        val btnAdd = viewHolder.btnAdd
        val btnMinus = viewHolder.btnMinus

        //get item
        item = getItem(position)!!
        // Rows with at least one unit get the secondary color at alpha 20 of 255 and the selected
        // button images; the !! assertion means units must be non-null here.
        if (item!!.units!! > 0) {
            view.setBackgroundColor(ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20))

            btnAdd.setImageResource(R.drawable.btn_add_selected)
            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            btnMinus.setImageResource(R.drawable.btn_minus_selected)
            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
        }
        else {
            // Zero units: neutral background and plain button images, with both buttons still
            // enabled.
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item))

            btnAdd.setImageResource(R.drawable.btn_add)
            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            btnMinus.setImageResource(R.drawable.btn_minus)
            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
        }

        //set widgets content
        viewHolder.tvCode.setText(Html.fromHtml(Utils.fixHtmlLines(item.code)))

        // Split on line breaks, dropping trailing empty parts
        val description = item.description!!.split("<br/>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Example: "A<br/>B<br/>C<br/>" splits to A, B, C once the trailing empty part is dropped,
        // so the title is "A" and the loop builds details as "B\nC". With no "<br/>" the title is
        // the whole description and details stay empty.
        var title = if (description.isNotEmpty()) description[0] else item.description!!
        var details = ""
        // Loop through the split elements
        for (i in 1 until description.size) {
            if (i == 0)  // If el is the first element, assign it to title
                title = description[i]
            else if (i > 1)  // For middle elements, add them to detail with a break
                details += "\n"

            details += description[i]
        }

        // If description has more than just the title, show title and smaller details
        if (details.isNotEmpty()) {
            details = title + "\n" + details
            val spannableString = SpannableString(details)
            // Continuing the example, "A\nB\nC" gets the 0.8 size span from index 1 (the title
            // length) to 5, shrinking the line break and every detail line while the title keeps
            // full size.
            spannableString.setSpan(RelativeSizeSpan(0.8f), title.length, details.length, 0) // set size
            viewHolder.tvDescription.setText(spannableString)
        }
        else // Else set as description only title
            viewHolder.tvDescription.setText(title)

        // Set theme color to footer horizontal line
        viewHolder.hlFooter.setBackgroundColor(Theme.getSecondaryColor())

        val etUnits = viewHolder.etUnits

        // Taps on the code or description are forwarded to the ListView as an item click at this
        // position with id 0, so the list's item click listener handles them; parent must be a
        // ListView for the cast.
        viewHolder.tvCode.setOnClickListener { v -> (parent as ListView).performItemClick(v, position, 0) }
        viewHolder.tvDescription.setOnClickListener { v -> (parent as ListView).performItemClick(v, position, 0) }

        // The count field is display-only; only the buttons below change it, and they read their
        // current value back from its text.
        etUnits.setEnabled(false)

        viewHolder.btnAdd.tag = position.toString()
        // Each bind replaces the previous listener, so the closure always refers to this bind's
        // item, position and row view.
        viewHolder.btnAdd.setOnClickListener {
            // Ignore clicks while closed
            if (closed)
                return@setOnClickListener

            // Blank text counts as 0; text that is not a number after removing line breaks makes
            // parseInt throw.
            var units = etUnits.getText().toString()

            //remove line breaks
            units = units.replace("[\n\r]".toRegex(), "")
            //update units
            var valueInt = if (units.length == 0 || units.equals("", ignoreCase = true)) 0 else Integer.parseInt(units)

            // Caps at 99: "98" becomes 99, while "99" stays 99 with the text untouched, though the
            // look and model steps below still run.
            if (valueInt < 99) {
                valueInt++
                etUnits.requestFocus()
                etUnits.setText(Integer.toString(valueInt))
            }

            // Update selection look
            if (valueInt > 0) {
                // Repeats the bind-time highlight so the row reflects the new count at once,
                // without the list rebinding it.
                view.setBackgroundColor(ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20))

                btnAdd.setImageResource(R.drawable.btn_add_selected)
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
                btnMinus.setImageResource(R.drawable.btn_minus_selected)
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            }
            else {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item))

                btnAdd.setImageResource(R.drawable.btn_add)
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
                btnMinus.setImageResource(R.drawable.btn_minus)
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            }

            //set model
            if (position < count) {
                // Writes only on change. Each write sets modified to true.
                if (item!!.units==null || item!!.units != valueInt) {
                    // The item is changed in place, so the adapter's data holds the new count:
                    // going from 3 to 4 sets units to 4 and modified to true.
                    item!!.units = valueInt
                    item!!.modified = true
                }
            }
        }

        viewHolder.btnMinus.tag = position.toString()
        viewHolder.btnMinus.setOnClickListener {
            // Ignore clicks while closed
            if (closed)
                return@setOnClickListener

            var units = etUnits.getText().toString()

            //remove line breaks
            units = units.replace("[\n\r]".toRegex(), "")
            //update units
            var valueInt = if (units.length == 0 || units.equals("", ignoreCase = true)) 0 else Integer.parseInt(units)

            // Floors at 0: "1" becomes 0 and the row falls back to the unselected look below; at
            // "0" the text is left unchanged.
            if (valueInt > 0) {
                valueInt--
                etUnits.requestFocus()
                etUnits.setText(Integer.toString(valueInt))
            }

            // Update selection look
            if (valueInt > 0) {
                view.setBackgroundColor(ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20))

                btnAdd.setImageResource(R.drawable.btn_add_selected)
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
                btnMinus.setImageResource(R.drawable.btn_minus_selected)
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            }
            else {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item))

                btnAdd.setImageResource(R.drawable.btn_add)
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
                btnMinus.setImageResource(R.drawable.btn_minus)
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            }

            //set model
            if (position < count) {
                // Same change-only write as the add button, e.g. 1 to 0 stores 0 and sets
                // modified.
                if (item!!.units==null || item!!.units != valueInt) {
                    item!!.units = valueInt
                    item!!.modified = true
                }
            }
        }

        // Shows the tax-inclusive price, formatted as currency with the activity as context.
        viewHolder.tvPrice.setText(Utils.getCurrencyFormat(item.priceTax, context))
        // Syncs the counter with the item on every bind so a recycled row does not show the
        // previous item's count; both buttons start from this text.
        viewHolder.etUnits.setText(item.units.toString())

        // Only types 0, 1, 5 and 6 get a category label; any other type shows an empty label.
        when(item.type) {
            0L ->
                viewHolder.tvCategory.setText(context.getString(R.string.title_kits))
            1L ->
                viewHolder.tvCategory.setText(context.getString(R.string.title_tyres))
            5L ->
                viewHolder.tvCategory.setText(context.getString(R.string.title_pps_kits))
            6L ->
                viewHolder.tvCategory.setText(context.getString(R.string.title_menu_pricing_kits))
            else ->
                viewHolder.tvCategory.setText("")
        }

        // The left icon follows the same type mapping, and any other type gets the star icon.
        when (item.type) {
            0L ->
                viewHolder.tvCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checklist_kits_small, 0, 0, 0)
            1L ->
                viewHolder.tvCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_rueda_small, 0, 0, 0)
            5L ->
                viewHolder.tvCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kits_pps_small, 0, 0, 0)
            6L ->
                viewHolder.tvCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kits_menu_pricing_small, 0, 0, 0)
            else -> {
                viewHolder.tvCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                viewHolder.tvCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_full_small, 0, 0, 0)
            }
        }
        //set color filter
        val compounds = viewHolder.tvCode.compoundDrawables
        // Tints the left compound drawable with the secondary color using SRC_IN, which keeps the
        // icon's shape and replaces its colors.
        if (compounds[0] != null)
            compounds[0].setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)

        // Forces the counter and both buttons visible on every bind, whatever state the recycled
        // row was in.
        viewHolder.etUnits.setVisibility(View.VISIBLE)
        viewHolder.btnAdd.setVisibility(View.VISIBLE)
        viewHolder.btnMinus.setVisibility(View.VISIBLE)

        return view
    }
}
