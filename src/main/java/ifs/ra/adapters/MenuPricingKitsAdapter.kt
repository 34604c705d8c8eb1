/*
 * Binds each MenuPricingKit to a list row that shows its code, a split description, a
 * tax-inclusive unit price, a unit counter and a VAT spinner. getView reuses rows through a
 * ViewHolder kept in the view tag. It paints the row by unit count, then wires the add and minus
 * buttons so that they change the counter text, write the new count back to the item and call
 * updateData on the hosting MenuPricingKits activity. setVatTypes must run before rows are drawn,
 * or every spinner is empty, and closed turns both buttons into no-ops.
 */
package ifs.ra.adapters

import android.app.Activity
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
import ifs.ra.activities.MenuPricingKits
import ifs.ra.obj.MenuPricingKit
import ifs.ra.obj.Vat

/**
 * The Activity passed in must be a MenuPricingKits, because the add and minus handlers cast
 * context to it when a count changes.
 */
class MenuPricingKitsAdapter(context: Activity) : ArrayAdapter<MenuPricingKit> (context, R.layout.listitem_menu_pricing_kit) {
    internal var context: Activity
    var action_id: Long = 0
    /**
     * Shared by all rows: each getView copies it into a new spinner adapter in list order, so
     * spinner position i stands for vatTypes[i] in the selection handler.
     */
    private var vatTypes = ArrayList<Vat>()
    /**
     * While true, the add and minus handlers return at once, leaving the counter text and the item
     * unchanged.
     */
    var closed = false

    /**
     * Holds the row's child views, found once when the row is inflated and then reached through
     * view.tag on reuse.
     */
    inner class ViewHolder {
        lateinit var tvCode: TextView
        lateinit var tvDescription: TextView
        lateinit var tvOfferPrice: TextView
        lateinit var etUnits: EditText
        lateinit var btnAdd: ImageView
        lateinit var btnMinus: ImageView
        lateinit var hlFooter: View
        lateinit var ivNoStock: ImageView
        lateinit var ivInfoElement: ImageView
        lateinit var spVatTypes: Spinner

        fun loadView(v: View) {
            tvCode = v.findViewById<TextView>(R.id.tvCode)
            tvDescription = v.findViewById<TextView>(R.id.tvDescription)
            tvOfferPrice = v.findViewById<TextView>(R.id.tvOfferPrice)
            etUnits = v.findViewById<EditText>(R.id.etUnits)
            btnAdd = v.findViewById<ImageView>(R.id.btnAdd)
            btnMinus = v.findViewById<ImageView>(R.id.btnMinus)
            hlFooter = v.findViewById<View>(R.id.hlFooter)
            ivNoStock = v.findViewById<ImageView>(R.id.ivNoStock)
            ivInfoElement = v.findViewById<ImageView>(R.id.ivInfoElement)
            spVatTypes = v.findViewById<Spinner>(R.id.spVatTypes)
        }
    }

    init {
        this.context = context
    }

    /**
     * Stores the list reference as given and does not redraw anything, so only rows drawn
     * afterwards show the new types.
     */
    fun setVatTypes(vatTypes: ArrayList<Vat>) {
        this.vatTypes = vatTypes
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        var viewHolder: ViewHolder
        var etUnits: EditText

        // A fresh row gets a new ViewHolder stored in its tag, while a reused row is assumed to
        // already carry one from this adapter.
        if (convertView == null) {
            val inflater = context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.listitem_menu_pricing_kit, null)
            viewHolder = ViewHolder()
            viewHolder.loadView(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        val btnAdd = viewHolder.btnAdd
        val btnMinus = viewHolder.btnMinus
        val ivInfoElement = viewHolder.ivInfoElement

        // Both the item and its units are asserted non-null, so a kit with null units throws here.
        val item = getItem(position)!!

        val units = item.units!!

        // A row with units is tinted with the secondary colour at alpha 20 of 255 and uses the
        // selected button images. Both branches leave the buttons enabled.
        if (units > 0) {
            view.setBackgroundColor (ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20));
            btnAdd.setImageResource(R.drawable.btn_add_selected)
            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            btnMinus.setImageResource(R.drawable.btn_minus_selected)
            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
        } else {
            view.setBackgroundColor (ContextCompat.getColor(getContext(), R.color.unselected_list_item))
            btnAdd.setImageResource(R.drawable.btn_add)
            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            btnMinus.setImageResource(R.drawable.btn_minus)
            Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
        }

        // The code is treated as HTML after Utils.fixHtmlLines, so markup in it is rendered rather
        // than shown as text.
        viewHolder.tvCode.setText(Html.fromHtml(Utils.fixHtmlLines(item.code)))

        var s:String
        s = item.description

        // "Oil<br/>Filter<br/>Belt" gives the title "Oil" and notes "Filter\nBelt". A trailing
        // "<br/>" adds no empty note. An empty description splits to no lines, so the title falls
        // back to the whole (empty) string.
        val lines: Array<String> = s.split("<br/>").dropLastWhile({ it.isEmpty() }).toTypedArray()
        var descricao:String = if (lines.size > 0) lines[0] else s
        var observacoes:String = ""

        for (i in 1..lines.size - 1) {
            if (i == 0)
                descricao = lines[i]

            if (i > 1)
                observacoes += "\n"

            observacoes += lines[i]
        }

        // The 0.8 size span starts at the end of the title, so it covers the joining newline and
        // all the notes.
        if (observacoes.length > 0) {
            // set the size span
            val spannable = SpannableString(descricao + "\n" + observacoes)
            spannable.setSpan(RelativeSizeSpan(0.8f), descricao.length, spannable.length, 0)
            viewHolder.tvDescription.setText(spannable)
        } else
            viewHolder.tvDescription.setText(descricao)

        viewHolder.hlFooter.setBackgroundColor(Theme.getSecondaryColor())

        etUnits = viewHolder.etUnits

        // Forwards taps on the text views to the ListView as item clicks with id 0, so the list's
        // own item listener still fires.
        viewHolder.tvCode.setOnClickListener { v: View? -> (parent as ListView).performItemClick(v, position, 0) }
        viewHolder.tvDescription.setOnClickListener { v: View? -> (parent as ListView).performItemClick(v, position, 0) }
        // The count can only change through the add and minus buttons.
        viewHolder.etUnits.setEnabled(false);    // numero de Unidades -  No editable

        viewHolder.btnAdd.tag = position.toString()
        // The counter text is read back from the EditText, not from item.units, with line breaks
        // stripped, and an empty field counts as 0.
        viewHolder.btnAdd.setOnClickListener View@ { v: View? ->
            if (closed)
                return@View

            var qty: Int = 0
            val etUnitsValue:String

            etUnitsValue = etUnits.getText().toString()
            var etUnitsValueFixed:String = etUnitsValue.replace("[\n\r]".toRegex(), "")

            if (etUnitsValueFixed.length == 0 || etUnitsValueFixed.equals(""))
                qty = 0
            else
                qty = etUnitsValueFixed.toInt()

            // With a wf_kit_id of exactly 0, a click does nothing once the field shows 2 or more,
            // so 1 goes to 2 and further clicks are ignored. A null wf_kit_id is not limited here.
            if (item.wf_kit_id!=null && item.wf_kit_id!! == 0.toLong() && qty > 1)
                return@View

            // 99 is the upper limit: at 99 the text is left as is and the item keeps 99.
            if (qty < 99) {
                qty ++
                etUnits.requestFocus()
                etUnits.setText(qty.toString())
            }

            if (qty > 0) {
                view.setBackgroundColor (ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20));
                btnAdd.setImageResource(R.drawable.btn_add_selected)
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
                btnMinus.setImageResource(R.drawable.btn_minus_selected)
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            } else {
                view.setBackgroundColor (ContextCompat.getColor(getContext(), R.color.unselected_list_item))
                btnAdd.setImageResource (R.drawable.btn_add)
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
                btnMinus.setImageResource(R.drawable.btn_minus)
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            }

            // The item is written and the activity told only when the count really changed. An add
            // also drops any edited price by copying price into edit_price and clearing modified.
            if (position < count)
                if(item.units==null || item.units!=qty) {
                    item.units = qty
                    item.modified = false
                    item.edit_price = item.price

                    (context as MenuPricingKits).updateData(position)
                }
        }

        viewHolder.btnMinus.tag = position.toString()
        // Mirrors the add handler but stops at 0. It clears modified and leaves edit_price
        // untouched.
        viewHolder.btnMinus.setOnClickListener dec@ { v: View? ->
            if (closed)
                return@dec

            var qty: Int = 0
            val etUnitsValue:String

            etUnitsValue = etUnits.getText().toString()
            var etUnitsValueFixed:String = etUnitsValue.replace("[\n\r]".toRegex(), "")

            if (etUnitsValueFixed.length == 0 || etUnitsValueFixed.equals(""))
                qty = 0
            else
                qty = etUnitsValueFixed.toInt()

            if(qty > 0) {
                qty --
                etUnits.requestFocus()
                etUnits.setText ((qty).toString())
            }

            if (qty > 0) {
                view.setBackgroundColor (ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20));
                btnAdd.setImageResource(R.drawable.btn_add_selected)
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
                btnMinus.setImageResource(R.drawable.btn_minus_selected)
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            } else {
                view.setBackgroundColor (ContextCompat.getColor(getContext(), R.color.unselected_list_item))
                btnAdd.setImageResource (R.drawable.btn_add)
                Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
                btnMinus.setImageResource(R.drawable.btn_minus)
                Theme.setImageViewEnabled(getContext(), btnMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            }

            if (position < count)
                if(item.units==null || item.units!=qty) {
                    item.units = qty
                    item.modified = false

                    (context as MenuPricingKits).updateData(position)
                }
        }

        // Set after the listeners so that a reused row shows this item's count, which is what the
        // button handlers then read.
        viewHolder.etUnits.setText(item.units.toString())

        // A new spinner adapter is built for every getView call, holding the current vatTypes in
        // the same order.
        val adapter: VatTypeAdapter = VatTypeAdapter(context)

        adapter.setNotifyOnChange(true)
        adapter.clear()

        for (i in 0..vatTypes.size - 1)
            adapter.add(vatTypes[i])

        adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
        viewHolder.spVatTypes.setAdapter(adapter)
        // Selects the entry whose id matches the kit's vat_id. With no match the spinner keeps the
        // default selection it got from setAdapter.
        val vatIndex = vatTypes.indexOfFirst { it.id == item.vat_id }
        if (vatIndex >= 0)
            viewHolder.spVatTypes.setSelection(vatIndex)
        // The old listener is dropped before the new one is attached. Because the handler compares
        // vat_id first, a callback for the entry that already matches changes nothing.
        viewHolder.spVatTypes.onItemSelectedListener = null

        val kit = item

        viewHolder.spVatTypes.setOnItemSelectedListener(
                object : AdapterView.OnItemSelectedListener {
                    // On a real VAT change this updates vat_id and vat_value on the item and
                    // redraws only the price text, repeating the calculation used below; it does
                    // not call updateData. Any change to the price rules must be made in both
                    // places.
                    override fun onItemSelected(adapterView: AdapterView<*>?, v: View, position: Int, id: Long) {
                        if (vatTypes.size > 0) {
                            if (item.vat_id!=vatTypes[position].id) {
                                item.vat_id = vatTypes[position].id
                                item.vat_value = vatTypes[position].value

                                var price:Double? = item.price

                                // Kits with a positive wf_kit_id and positive final_amount price
                                // from final_amount instead of price.
                                if ((item.wf_kit_id ?: 0L) > 0 && item.final_amount!! > 0)
                                    price = item.final_amount!!

                                if (item.units!! > 1)
                                    price = price!! / item.units!!

                                if (item.hasZeroLengthLabours())
                                    viewHolder.tvOfferPrice.setText("-")
                                else
                                    viewHolder.tvOfferPrice.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(price, item.vat_value), context))

                                if ((item.wf_kit_id ?: 0L) > 0 && item.discount!! > 0)
                                    viewHolder.tvOfferPrice.setText(viewHolder.tvOfferPrice.getText().toString() + " (" + item.discount.toString() + "%)")

                                // A non-empty specialOfferPrice on an item whose wf_kit_id is
                                // exactly 0 shows "taxed price / promo price", with the promo
                                // value formatted without adding tax. If it fails to parse, the
                                // text set above stays.
                                if (item.specialOfferPrice!=null && item.specialOfferPrice!!.length > 0 && item.wf_kit_id == 0.toLong()) {
                                    var promoPrice:Double
                                    try {
                                        promoPrice = Utils.parseDouble(item.specialOfferPrice)
                                        viewHolder.tvOfferPrice.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(price, item.vat_value), context) + " / " + Utils.getCurrencyFormat(promoPrice, context))
                                    }
                                    catch (ex:Exception) { }
                                }
                            }
                        }
                    }
                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                })

        // With a single VAT type there is nothing to choose, so the spinner is shown disabled.
        if (vatTypes.size == 1) {
            viewHolder.spVatTypes.setEnabled(false)
            viewHolder.spVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled)
        }

        // Unit price example: wf_kit_id 5, final_amount 90 and units 3 give 90 / 3 = 30, which
        // Utils.getTaxPrice then turns into a taxed price with vat_value. A null or non-positive
        // wf_kit_id keeps kit.price, still divided by units when units is above 1.
        var price: Double? = kit.price

        if ((kit.wf_kit_id ?: 0L) > 0 && kit.final_amount!! > 0)
            price = kit.final_amount!!

        if (kit.units!! > 1)
            price = price!! / kit.units!!

        // Kits with zero-length labours show "-" in place of a price.
        if (kit.hasZeroLengthLabours())
            viewHolder.tvOfferPrice.setText("-")
        else
            viewHolder.tvOfferPrice.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(price, kit.vat_value), context))

        // A positive discount is appended to the price text in parentheses with a percent sign,
        // and only for kits with a positive wf_kit_id.
        if ((kit.wf_kit_id ?: 0L) > 0 && kit.discount!! > 0)
            viewHolder.tvOfferPrice.setText(viewHolder.tvOfferPrice.getText().toString() + " (" + kit.discount.toString() + "%)")

        if (kit.specialOfferPrice!=null && kit.specialOfferPrice!!.length > 0 && kit.wf_kit_id == 0.toLong()) {
            var promoPrice:Double
            try {
                promoPrice = Utils.parseDouble(kit.specialOfferPrice)
                viewHolder.tvOfferPrice.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(price, kit.vat_value), context) + " / " + Utils.getCurrencyFormat(promoPrice, context))
            }
            catch (ex:Exception) { }
        }

        // The price text forwards taps to the ListView in the same way as the code and
        // description.
        viewHolder.tvOfferPrice.setOnClickListener { v: View? -> (parent as ListView).performItemClick(v, position, 0) }

        val ivNoStock: ImageView

        ivNoStock = viewHolder.ivNoStock
        // The no-stock icon is always hidden by this adapter.
        ivNoStock.visibility = View.GONE

        // An unavailable kit hides the counter and both buttons and replaces any price text set
        // above with "-".
        if (kit.available == 0) {
            viewHolder.etUnits.visibility = View.GONE
            viewHolder.btnAdd.visibility = View.GONE
            viewHolder.btnMinus.visibility = View.GONE
            viewHolder.tvOfferPrice.text = "-"
        } else {
            viewHolder.etUnits.visibility = View.VISIBLE
            viewHolder.btnAdd.visibility = View.VISIBLE
            viewHolder.btnMinus.visibility = View.VISIBLE
        }

        // Only kits marked as a base element show the info icon, tinted with the secondary colour.
        if (kit.action_base_element == 1) {
            Theme.setImageViewEnabled(getContext(), ivInfoElement, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"))
            ivInfoElement.visibility = View.VISIBLE
        } else {
            ivInfoElement.visibility = View.GONE
        }

        return view
    }
}
