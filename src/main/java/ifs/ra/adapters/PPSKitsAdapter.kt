/*
 * Builds the list rows for PPSKit items. Each row shows the code, a multi-line description, a
 * price with tax, a unit counter with plus and minus buttons, a VAT spinner and status icons.
 * getView inflates a row or reuses one through ViewHolder, paints its selected state from
 * kit.units, and wires listeners that change the kit in place and then call back into the hosting
 * activity with the row position. Every row reads the shared vatTypes and closed fields at bind or
 * click time. Button clicks that change the count cast context to PPSKits, so the adapter must be
 * created from that activity.
 */
package ifs.ra.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.activities.PPSKits
import ifs.ra.obj.PPSKit
import ifs.ra.obj.Vat

class PPSKitsAdapter(internal var context: Activity) : ArrayAdapter<PPSKit>(context, R.layout.listitem_pps_kit) {
    /**
     * When true, plus and minus clicks do nothing. It is read when the click happens, so changing
     * it also affects rows already on screen.
     */
    var closed: Boolean = false
    var action_id: Long = 0
    /**
     * Its order defines the spinner positions, so the pos given to onItemSelected indexes straight
     * into this list. Fill it before rows are drawn, because each getView copies it into a new
     * spinner adapter.
     */
    var vatTypes: ArrayList<Vat>

    /**
     * Holds a row's child views and is stored in the row's tag, so a recycled row is rebound
     * without new findViewById lookups.
     */
    private class ViewHolder {
        lateinit var tvCode: TextView
        lateinit var tvDescription: TextView
        lateinit var tvOfferPrice: TextView
        lateinit var etUnits: EditText
        lateinit var btnAdd: ImageView
        lateinit var btnMinus: ImageView
        lateinit var hlFooter: View
        lateinit var ivNoStock: ImageView
        lateinit var ivRestrictions: ImageView
        lateinit var ivEcon: ImageView
        lateinit var ivSpecialOffer: ImageView
        lateinit var ivInfoElement: ImageView
        lateinit var spVatTypes: Spinner


        // Must run once right after inflating listitem_pps_kit. All fields are lateinit, so
        // reading one before this call throws UninitializedPropertyAccessException.
        fun loadView(v: View) {
            tvCode = v.findViewById(R.id.tvCode)
            tvDescription = v.findViewById(R.id.tvDescription)
            tvOfferPrice = v.findViewById(R.id.tvOfferPrice)
            etUnits = v.findViewById(R.id.etUnits)
            btnAdd = v.findViewById(R.id.btnAdd)
            btnMinus = v.findViewById(R.id.btnMinus)
            hlFooter = v.findViewById(R.id.hlFooter)
            ivNoStock = v.findViewById(R.id.ivNoStock)
            ivRestrictions = v.findViewById(R.id.ivRestrictions)
            ivEcon = v.findViewById(R.id.ivEcon)
            ivSpecialOffer = v.findViewById(R.id.ivSpecialOffer)
            ivInfoElement = v.findViewById(R.id.ivInfoElement)
            spVatTypes = v.findViewById(R.id.spVatTypes)
        }
    }

    init {
        this.vatTypes = ArrayList<Vat>()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.listitem_pps_kit, null)

            holder = ViewHolder()
            holder.loadView(convertView)

            // The tag keeps the holder so that the reuse branch below can get it back from a
            // recycled view.
            convertView!!.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val btnAdd = holder.btnAdd
        val btnMinus = holder.btnMinus
        val ivInfoElement = holder.ivInfoElement

        val kit = getItem(position)

        // kit.units must not be null here. A positive count marks the row as selected: the
        // background becomes secondaryColor at alpha 20 of 255, and the button images switch to
        // their selected versions.
        if (kit!!.units!! > 0) {
            convertView!!.setBackgroundColor(ColorUtils.setAlphaComponent(Theme.secondaryColor, 20))
            btnAdd.setImageResource(R.drawable.btn_add_selected)
            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
            btnMinus.setImageResource(R.drawable.btn_minus_selected)
            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
        } else {
            convertView!!.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.unselected_list_item)
            )
            btnAdd.setImageResource(R.drawable.btn_add)
            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
            btnMinus.setImageResource(R.drawable.btn_minus)
            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
        }

        holder.tvCode.text = Html.fromHtml(Utils.fixHtmlLines(kit.code))
        // The first "<br/>"-separated line keeps full size, the following lines are shown smaller
        var description = ""
        val descriptionArray: List<String>?
        var descriptionFirstLine = kit.description
        // Splits only on the exact text "<br/>" and drops trailing empty pieces. For
        // "A<br/>B<br/>C" the pieces are A, B, C: the first line is "A", the joined rest is
        // "B\nC", and the shown text is "A\nB\nC". For "A<br/>" only "A" remains, so the plain
        // branch below is used.
        descriptionArray = descriptionFirstLine.split("<br/>".toRegex()).dropLastWhile { it.isEmpty() }.toList()
        for (i in 0 until descriptionArray.size) {
            if (i == 0) {
                descriptionFirstLine = descriptionArray[i]
                continue
            }
            // Puts a newline only between the second and later pieces, never before the first of
            // them.
            if (i > 1) {
                description  = "$description\n"
            }
            description  = description + descriptionArray[i]
        }
        if (description.isNotEmpty()) {
            description = "$descriptionFirstLine\n$description"
            val str = SpannableString(description)
            // The span starts right after the first line, so the joined newline and every later
            // line are drawn at 0.8 size. For "A\nB\nC" it covers characters 1 to 5.
            str.setSpan(RelativeSizeSpan(0.8f), descriptionFirstLine.length, description.length, 0)
            holder.tvDescription.text = str
        } else {
            holder.tvDescription.text = descriptionFirstLine
        }

        holder.hlFooter.setBackgroundColor(Theme.secondaryColor)

        val etUnits = holder.etUnits

        // Forwards taps on the code and description to the ListView as an item click for this
        // position, with an id of 0.
        holder.tvCode.setOnClickListener { v -> (parent as ListView).performItemClick(v, position, 0) }

        holder.tvDescription.setOnClickListener { v -> (parent as ListView).performItemClick(v, position, 0) }

        // The field cannot be edited, so the count changes only through the plus and minus
        // buttons.
        holder.etUnits.isEnabled = false

        val vatTypeAdapter = VatTypeAdapter(context)
        vatTypeAdapter.setNotifyOnChange(true)
        vatTypeAdapter.clear()

        val vatTypesSize = vatTypes.size
        for (i in 0 until vatTypesSize) {
            vatTypeAdapter.add(vatTypes[i])
        }
        vatTypeAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item)

        holder.spVatTypes.adapter = vatTypeAdapter

        // Selects the kit's stored VAT. If that id is not in vatTypes (index -1), the spinner
        // keeps its default position.
        val vatIndex = vatTypes.indexOfFirst { it.id == kit.vat_id }
        if (vatIndex >= 0)
            holder.spVatTypes.setSelection(vatIndex)

        holder.spVatTypes.onItemSelectedListener = null
        holder.spVatTypes.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Recomputes the shown price for the newly chosen VAT with the same steps as the
            // bind-time price further down, so the two must be kept in step. If the reported VAT
            // equals kit.vat_id, nothing changes.
            override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                if (vatTypes.size > 0) {
                    val oldVat = kit.vat_id
                    val newVat = vatTypes[pos].id
                    if (oldVat == null || oldVat != newVat) {
                        kit.vat_id = vatTypes[pos].id
                        kit.vat_value = vatTypes[pos].value

                        var price = kit.price
                        // A kit with a positive wf_kit_id and a positive final_amount is priced
                        // from final_amount; final_amount must not be null in that case. A count
                        // above 1 then divides the price to show a per-unit value: a final_amount
                        // of 120 with 3 units shows 40 before tax.
                        if ((kit.wf_kit_id ?: 0L) > 0) {
                            if (kit.final_amount!! > 0)
                                price = kit.final_amount
                        }

                        if (kit.units!! > 1)
                            price = price!! / kit.units!!

                        if (kit.hasZeroLengthLabours()) {
                            holder.tvOfferPrice.text = "-"
                        } else {
                            holder.tvOfferPrice.text = Utils.getCurrencyFormat(Utils.getTaxPrice(price, kit.vat_value), context)
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // With only one VAT choice the spinner is disabled and gets the disabled background.
        if (vatTypes.size == 1) {
            holder.spVatTypes.isEnabled = false
            holder.spVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled)
        }

        holder.btnAdd.tag = Integer.toString(position)

        btnAdd.setOnClickListener(View.OnClickListener {
            if (!closed) {
                // Removes line breaks from the shown count. An empty field counts as 0, and any
                // other non-numeric text makes parseInt throw.
                val strPieces = etUnits.text.toString().replace("[\n\r]".toRegex(), "")
                var pieces = if (strPieces.isEmpty() || strPieces.equals("", ignoreCase = true))
                    0
                else
                    Integer.parseInt(strPieces)

                // When wf_kit_id is exactly 0 and the field already holds more than 1, the click
                // is ignored. A null wf_kit_id skips this check.
                if (kit.wf_kit_id != null && kit.wf_kit_id == 0L && pieces > 1)
                    return@OnClickListener

                // Caps the count at 99; at 99 the field is left unchanged.
                if (pieces < 99) {
                    pieces++
                    etUnits.requestFocus()
                    etUnits.setText(pieces.toString())
                }

                // Repaints the row at once from the new count, without waiting for the list to
                // rebind it.
                if (pieces > 0) {
                    convertView!!.setBackgroundColor(ColorUtils.setAlphaComponent(Theme.secondaryColor, 20))
                    btnAdd.setImageResource(R.drawable.btn_add_selected)
                    Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
                    btnMinus.setImageResource(R.drawable.btn_minus_selected)
                    Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
                } else {
                    convertView!!.setBackgroundColor(
                            ContextCompat.getColor(getContext(), R.color.unselected_list_item)
                    )
                    btnAdd.setImageResource(R.drawable.btn_add)
                    Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
                    btnMinus.setImageResource(R.drawable.btn_minus)
                    Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
                }

                // The listener keeps the position it was bound with, so it returns if the list has
                // since shrunk below that position.
                if (position >= this.count)
                    return@OnClickListener
                // Acts only when the count really changed, and resets kit.modified. A kit with
                // options and a wf_kit_id of 0 (which must not be null here) goes to
                // showKitOptions and skips the edit_price reset and updateData. Every other kit
                // resets edit_price to price and then calls updateData.
                if ((kit.units == null || kit.units!! != pieces)) {
                    kit.units = pieces
                    kit.modified = false
                    if (kit.hasOptions() && kit.wf_kit_id!! == 0L) {
                        (context as PPSKits).showKitOptions(position)
                        return@OnClickListener
                    }
                    kit.edit_price = kit.price
                    (context as PPSKits).updateData(position)
                }
            }
        })

        holder.btnMinus.tag = Integer.toString(position)

        // Same flow as the plus button, but the count stops at 0, there is no wf_kit_id limit and
        // no options path.
        btnMinus.setOnClickListener(View.OnClickListener {
            if (!closed) {
                val strPieces = etUnits.text.toString().replace("[\n\r]".toRegex(), "")
                var pieces = if (strPieces.isEmpty() || strPieces.equals("", ignoreCase = true))
                    0
                else
                    Integer.parseInt(strPieces)

                if (pieces > 0) {
                    pieces--
                    etUnits.requestFocus()
                    etUnits.setText(pieces.toString())
                }

                if (pieces > 0) {
                    convertView!!.setBackgroundColor(ColorUtils.setAlphaComponent(Theme.secondaryColor, 20))
                    btnAdd.setImageResource(R.drawable.btn_add_selected)
                    Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
                    btnMinus.setImageResource(R.drawable.btn_minus_selected)
                    Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
                } else {
                    convertView!!.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item))
                    btnAdd.setImageResource(R.drawable.btn_add)
                    Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
                    btnMinus.setImageResource(R.drawable.btn_minus)
                    Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
                }

                if (position >= this.count)
                    return@OnClickListener
                if ((kit.units == null || kit.units!! != pieces)) {
                    kit.units = pieces
                    kit.modified = false
                    (context as PPSKits).updateData(position)
                }
            }
        })

        // Price shown at bind time: final_amount for workflow kits when it is positive, divided
        // per unit when units is above 1, then passed through getTaxPrice with the kit's
        // vat_value.
        var priceSubTotal = kit.price
        if ((kit.wf_kit_id ?: 0L) > 0) {
            if (kit.final_amount!! > 0)
                priceSubTotal = kit.final_amount
        }

        if (kit.units!! > 1)
            priceSubTotal = priceSubTotal!! / kit.units!!

        if (kit.hasZeroLengthLabours())
            holder.tvOfferPrice.text = "-"
        else
            holder.tvOfferPrice.text = Utils.getCurrencyFormat(Utils.getTaxPrice(priceSubTotal, kit.vat_value), context)

        // A workflow kit with a positive discount gets the formatted discount appended in
        // parentheses with a percent sign. discount must not be null for such kits.
        if ((kit.wf_kit_id ?: 0L) > 0) {
            if (kit.discount!! > 0) {
                val discount = Utils.getDoubleFormat2Decimals(kit.discount)
                holder.tvOfferPrice.text = holder.tvOfferPrice.text.toString() + " (" + discount + "%)"
            }
        }

        // Only kits whose wf_kit_id is exactly 0 show the special offer. The text is replaced by
        // the tax price, computed here without vat_value, then " / " and the offer price. If the
        // offer price fails to parse, the earlier text stays.
        if (kit.specialOfferPrice != null && !kit.specialOfferPrice!!.isEmpty()) {
            if (kit.wf_kit_id == 0L) {
                try {
                    val specialOfferPrice = Utils.parseDouble(kit.specialOfferPrice)
                    holder.tvOfferPrice.text = Utils.getCurrencyFormat(Utils.getTaxPrice(priceSubTotal), context) + " / " +
                            Utils.getCurrencyFormat(specialOfferPrice, context)
                } catch (ex: Exception) {
                }

            }
        }

        holder.tvOfferPrice.setOnClickListener { v -> (parent as ListView).performItemClick(v, position, 0) }

        // The buttons read their starting count from this field, so it has to match kit.units each
        // time the row is bound.
        holder.etUnits.setText(kit.units.toString())

        // kit.data must not be null. The restrictions icon shows only when data is not empty.
        holder.ivRestrictions.visibility = if (kit.data!!.isEmpty()) View.GONE else View.VISIBLE

        // The no-stock icon shows only when has_stock is exactly 0, and the econ icon only when
        // econ is exactly 1.
        holder.ivNoStock.visibility = if (kit.has_stock == 0) View.VISIBLE else View.GONE

        holder.ivEcon.visibility = if (kit.econ == 1) View.VISIBLE else View.GONE

        Theme.setImageViewEnabled(context, holder.ivSpecialOffer, true, Color.parseColor("#000000"), Color.parseColor("#FFFFFF"))
        holder.ivSpecialOffer.visibility = if (kit.specialOfferPrice != null && !kit.specialOfferPrice!!.isEmpty()) View.VISIBLE else View.GONE

        if (kit.action_base_element == 1) {
            Theme.setImageViewEnabled(getContext(), ivInfoElement, true, Theme.secondaryColor, Color.parseColor("#FFFFFF"))
            ivInfoElement.visibility = View.VISIBLE
        } else
            ivInfoElement.visibility = View.GONE

        // An unavailable kit hides the counter and both buttons, and shows "-" in place of any
        // price set above. The else branch makes them visible again, because a recycled row may
        // still have them hidden.
        if (kit.available == 0) {
            holder.etUnits.visibility = View.GONE
            holder.btnAdd.visibility = View.GONE
            holder.btnMinus.visibility = View.GONE
            holder.tvOfferPrice.text = "-"
        } else {
            holder.etUnits.visibility = View.VISIBLE
            holder.btnAdd.visibility = View.VISIBLE
            holder.btnMinus.visibility = View.VISIBLE
        }

        return convertView!!
    }

}
