package ifs.ra.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.velterio.FlowLayout

import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.common.CustomHtmlTagHandler
import ifs.ra.obj.OpcionTextoLegal
import ifs.ra.obj.TextoLegal

import java.io.ByteArrayOutputStream

/**
 * Legal texts grouped by rank: each page shows every text of one rank (orden) with its accept box,
 * options, fill-in fields (##EDIT##) and, for type 7 texts, a signature pad whose image is kept in
 * the text's signature. Started with request 43 by DeliveryPreview and GeocarMain with
 * textoslegales, preu_final (shown for ##PRICE##) and company_name. Accept and close both return
 * the list with the answers under textoslegales; only accept returns RESULT_OK.
 */
open class LegalTextGroup : BaseActivity() {
    private lateinit var scrollView: ScrollView
    private lateinit var llTextContainer: LinearLayout
    private lateinit var btncorrecto: ImageView
    private lateinit var btnNext: ImageView
    private lateinit var btnPrev: ImageView
    private var textoslegales = ArrayList<TextoLegal>()
    private val ranks = ArrayList<Int>()
    private var rank_position = 0
    private var preu_final = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only the close and accept buttons end the screen, so a result is always set.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.legaltext_group)
        getViews()
        getBundle()
        loadRank(0)
    }

    private fun getViews() {
        scrollView = findViewById(R.id.scrollView)
        llTextContainer = findViewById(R.id.llTextContainer)
        btncorrecto = findViewById(R.id.btncorrecto)
        btnNext = findViewById(R.id.btnNext)
        btnPrev = findViewById(R.id.btnPrev)
        btnNext.setImageResource(R.drawable.arrow_right)
        btnPrev.setImageResource(R.drawable.arrow_left)

        val tvDialogTitle = findViewById<TextView>(R.id.tvDialogTitle)
        tvDialogTitle.text = getString(R.string.title_texto_legal)
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        findViewById<View>(R.id.clDialogTitlebar).setBackgroundColor(Theme.getBrandColor())
        val btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())

        btnCloseDialog.setOnClickListener { finishWithTexts(Activity.RESULT_CANCELED) }
        btncorrecto.setOnClickListener { finishWithTexts(Activity.RESULT_OK) }
        btnNext.setOnClickListener {
            saveRank()
            rank_position++
            loadRank(0)
        }
        btnPrev.setOnClickListener {
            saveRank()
            rank_position--
            loadRank(0)
        }
        Theme.setImageViewEnabled(this, btnPrev, true)
    }

    @Suppress("UNCHECKED_CAST")
    private fun getBundle() {
        val extras = intent.extras ?: return
        val list = extras.getSerializable("textoslegales")
        if (list is ArrayList<*>) textoslegales = list as ArrayList<TextoLegal>
        preu_final = extras.getDouble("preu_final")
        findViewById<TextView>(R.id.tvType).text = extras.getCharSequence("company_name") ?: ""
        // Pages follow the ranks in the order they first appear.
        for (t in textoslegales) if (!ranks.contains(t.getOrden())) ranks.add(t.getOrden())
    }

    private fun finishWithTexts(resultCode: Int) {
        saveRank()
        val intent = Intent()
        if (resultCode == Activity.RESULT_CANCELED) intent.putExtra("status", "cancel")
        intent.putExtra("textoslegales", textoslegales)
        setResult(resultCode, intent)
        finish()
    }

    private fun rankTexts(): List<TextoLegal> =
        if (ranks.isEmpty()) emptyList() else textoslegales.filter { it.getOrden() == ranks[rank_position] }

    private fun loadRank(scrollY: Int) {
        llTextContainer.removeAllViews()
        for (t in rankTexts()) addLegalText(t)
        checkButtons()
        scrollView.post { scrollView.scrollTo(0, scrollY) }
    }

    /** Keeps what was typed and signed on the page shown before it is left or rebuilt. */
    private fun saveRank() {
        for (t in rankTexts()) {
            if (t.edits.size > 0) t.setValores(t.edits.joinToString("||"))
            val pad = t.mfirma_view
            val content = t.mContent
            if (pad != null && content != null && pad.hasSigned && content.width > 0 && content.height > 0) {
                // The container holds any earlier signature as its background, so it is drawn
                // together with the new strokes.
                val bitmap = Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
                content.draw(Canvas(bitmap))
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                t.signature = baos.toByteArray()
            }
        }
    }

    /** Rebuilds the page after an answer changes, so every check image shows the new state. */
    private fun refresh() {
        saveRank()
        loadRank(scrollView.scrollY)
    }

    private fun addLegalText(t: TextoLegal) {
        val editable = t.readonly != true
        if (llTextContainer.childCount > 0) {
            val line = View(this)
            line.setBackgroundColor(Theme.getSecondaryColor())
            llTextContainer.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        }
        if (!t.getTitle().isNullOrEmpty()) {
            val tvTitle = TextView(this)
            tvTitle.setTextColor(Color.BLACK)
            tvTitle.setTypeface(null, Typeface.BOLD)
            tvTitle.text = t.getTitle()
            llTextContainer.addView(tvTitle)
        }

        if (t.getTipo() == 6) {
            // A question answered in free text, kept in the text's values.
            val tvQuestion = TextView(this)
            tvQuestion.setTextColor(Color.BLACK)
            tvQuestion.text = t.getQuestion()
            llTextContainer.addView(tvQuestion)
            val etAnswer = EditText(this)
            etAnswer.setText(t.getValores())
            etAnswer.isEnabled = editable
            etAnswer.addTextChangedListener(afterChange { t.setValores(it) })
            llTextContainer.addView(etAnswer)
        } else {
            // The slots of the ##EDIT## fields are made once from the stored values ("a||b").
            val marks = countEdits(t.getTexto())
            if (t.edits.size == 0 && marks > 0) {
                val stored = (t.getValores() ?: "").split("||")
                for (i in 0 until marks) t.edits.add(stored.getOrElse(i) { "" })
            }
            llTextContainer.addView(legalTextView(t.getTexto(), t.edits, editable) { i, value -> t.edits[i] = value })
        }

        if (t.getTipo() == 2) {
            llTextContainer.addView(checkRow(null, t.getSeleccionado() == 1, false, editable) {
                t.setSeleccionado(if (t.getSeleccionado() == 1) 0 else 1)
                refresh()
            })
        } else if (t.getTipo() == 3) {
            for (o in t.getOpciones()) {
                val tvOption = TextView(this)
                tvOption.setTextColor(Color.BLACK)
                tvOption.text = String.format("- %s", Html.fromHtml(o.getDescripcion() ?: ""))
                llTextContainer.addView(tvOption)
            }
        } else if (t.getTipo() >= 4) {
            val radio = t.getTipo() == 4 || t.getTipo() == 8
            for (o in t.getOpciones()) {
                val optionEditable = editable && o.readonly != true
                llTextContainer.addView(checkRow(o, o.getSeleccionado() == 1, radio, optionEditable) {
                    selectOption(t, o, radio)
                })
            }
        }

        if (hasSignaturePad(t)) addSignaturePad(t, editable)
    }

    private fun selectOption(t: TextoLegal, o: OpcionTextoLegal, radio: Boolean) {
        if (radio) {
            for (x in t.getOpciones()) x.setSeleccionado(0)
            o.setSeleccionado(1)
        } else {
            o.setSeleccionado(if (o.getSeleccionado() == 1) 0 else 1)
        }
        refresh()
    }

    /** A check image followed by the option's text; an option's fields are usable while it is selected. */
    private fun checkRow(o: OpcionTextoLegal?, checked: Boolean, radio: Boolean, enabled: Boolean, onClick: () -> Unit): View {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        val ivCheck = ImageView(this)
        ivCheck.setImageResource(
            if (radio) (if (checked) R.drawable.radio_on else R.drawable.radio_off)
            else (if (checked) R.drawable.checkbox_checked else R.drawable.checkbox))
        Theme.setImageViewEnabled(this, ivCheck, enabled)
        if (enabled) ivCheck.setOnClickListener { onClick() }
        row.addView(ivCheck, LinearLayout.LayoutParams(dp(30), dp(30)))
        if (o != null) {
            val slots = arrayListOf(o.getValues() ?: "")
            row.addView(legalTextView(o.getDescripcion(), slots, enabled && checked) { _, value -> o.setValues(value) },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        return row
    }

    /**
     * A text without ##EDIT## is one HTML TextView. With marks it becomes a flow of words and
     * fields, field i showing slots[i] and reporting its changes through onEdit.
     */
    private fun legalTextView(text: String?, slots: List<String>, enabled: Boolean, onEdit: (Int, String) -> Unit): View {
        val html = (text ?: "").replace("##PRICE##", Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), this))
        if (!html.contains("##EDIT##")) {
            return htmlTextView(html.replace("\n", "<br/>"))
        }
        val flow = FlowLayout(this)
        var slot = 0
        for (word in html.replace("##EDIT##", " ##EDIT## ").replace("\n", " <br/> ").split(" ")) {
            if (word == "##EDIT##") {
                val index = slot++
                val et = EditText(this)
                et.setSingleLine(true)
                et.isEnabled = enabled
                et.setText(slots.getOrElse(index) { "" })
                et.addTextChangedListener(afterChange { onEdit(index, it) })
                flow.addView(et, LinearLayout.LayoutParams(dp(100), ViewGroup.LayoutParams.WRAP_CONTENT))
            } else if (word.isNotEmpty()) {
                // A lone line break takes a full row, which starts a new line in the flow.
                // The flow lays words side by side: each keeps a gap after it.
                flow.addView(htmlTextView(word).apply { setPadding(0, 0, dp(5), 0) }, if (word == "<br/>")
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(5))
                else
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
        return flow
    }

    private fun htmlTextView(html: String): TextView {
        val tv = TextView(this)
        tv.setTextColor(Color.BLACK)
        tv.text = Html.fromHtml(html, null, CustomHtmlTagHandler())
        return tv
    }

    private fun countEdits(text: String?): Int =
        (text ?: "").replace("##EDIT##", " ##EDIT## ").split(" ").count { it == "##EDIT##" }

    protected open fun hasSignaturePad(t: TextoLegal): Boolean = t.getTipo() == 7

    protected open fun newPad(t: TextoLegal): firma_view = firma_view(this)

    /** The pad sits in a white container that also shows the signature already kept, if any. */
    private fun addSignaturePad(t: TextoLegal, editable: Boolean) {
        val content = LinearLayout(this)
        content.setBackgroundColor(Color.WHITE)
        val stored = t.signature
        if (stored != null && stored.isNotEmpty()) {
            content.background = BitmapDrawable(resources, BitmapFactory.decodeByteArray(stored, 0, stored.size))
        }
        val pad = newPad(t)
        pad.isEnabled = editable
        content.addView(pad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        t.mContent = content
        t.mfirma_view = pad
        llTextContainer.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)))

        val btnlimpiar = ImageView(this)
        btnlimpiar.setImageResource(R.drawable.clear_white)
        Theme.setImageViewEnabled(this, btnlimpiar, editable)
        if (editable) btnlimpiar.setOnClickListener {
            t.signature = null
            pad.hasSigned = false
            loadRank(scrollView.scrollY)
        }
        llTextContainer.addView(btnlimpiar, LinearLayout.LayoutParams(dp(30), dp(30)))
    }

    private fun isAccepted(t: TextoLegal): Boolean {
        if (t.getTipo() != 3 && t.getCheckAllOptions() == 1 && t.getOpciones().any { it.getSeleccionado() != 1 }) return false
        return when {
            t.getTipo() == 2 -> t.getSeleccionado() == 1
            t.getTipo() == 4 || t.getTipo() == 8 -> t.getOpciones().isEmpty() || t.getOpciones().any { it.getSeleccionado() == 1 }
            hasSignaturePad(t) -> t.mfirma_view?.hasSigned == true || (t.signature?.size ?: 0) > 0
            else -> true
        }
    }

    /** Next (or accept, on the last page) is enabled once every text of the page is answered. */
    private fun checkButtons() {
        val last = rank_position >= ranks.size - 1
        btnPrev.visibility = if (rank_position > 0) View.VISIBLE else View.GONE
        btnNext.visibility = if (last) View.GONE else View.VISIBLE
        btncorrecto.visibility = if (last) View.VISIBLE else View.GONE
        val accepted = rankTexts().all { isAccepted(it) }
        btnNext.isEnabled = accepted
        btncorrecto.isEnabled = accepted
        Theme.setImageViewEnabled(this, btnNext, accepted)
        Theme.setImageViewEnabled(this, btncorrecto, accepted)
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private fun afterChange(onChange: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            onChange(s?.toString() ?: "")
        }
    }

    override fun onBackPressed() {
        // The texts can't be skipped; the close button is the way out.
    }

    /** Signature pad of one legal text: black strokes that enable the page's buttons once drawn. */
    open inner class firma_view(context: Context) : View(context) {
        var hasSigned = false
        private val path = Path()
        private val paint = Paint()

        init {
            paint.isAntiAlias = true
            paint.color = Color.BLACK
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeWidth = 5f
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (!isEnabled) return false
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Keeps the scroll view from taking over the stroke.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    path.moveTo(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
                else -> return false
            }
            if (!hasSigned) {
                hasSigned = true
                checkButtons()
            }
            invalidate()
            return true
        }
    }
}
