/*
 * Shows a list of legal consent texts page by page and returns them with the user's choices and
 * typed values. The consents arrive as a parcelable list and are grouped into pages by their order
 * value: each page holds every consent whose order equals one distinct value. onCreate reads the
 * extras, builds the ranks list and renders page 0. The Next, Previous, Accept and Close buttons
 * each first join the current page's typed fields into the consents and then rebuild the page or
 * finish. Option ticks, option fields and inline ##EDIT## fields all write straight into the
 * shared consents list. Accept returns that whole list as the result.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.content.Intent

import com.velterio.FlowLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.common.CustomHtmlTagHandler
import ifs.ra.obj.OpcionTextoLegal
import ifs.ra.obj.TextoLegal

class GDPRApiConsents: BaseActivity()
{
    private lateinit var scrollView            : ScrollView
    private lateinit var tvDialogTitle         : TextView
    private lateinit var btnCloseDialog        : ImageView
    private lateinit var llTextContainer       : LinearLayout
    private lateinit var btncorrecto           : ImageView
    private lateinit var btnPrev               : ImageView
    private lateinit var btnNext               : ImageView
    private          var clDialogTitlebar      : RelativeLayout? = null
    private lateinit var v                     : View
    /**
     * Views tagged "horizontal_line" under linearLayout1, collected in getViews and recoloured
     * with the secondary theme colour in setBrandColor.
     */
    private          var hlviews               : ArrayList<View>? = null
    private          var tvType                : TextView? = null
    /**
     * Scan cursor over consents, reset to 0 by every call to loadTextoLegal.
     */
    private          var position              = 0
    /**
     * Index into ranks that selects the page being shown. Next raises it and Previous lowers it,
     * and each button is hidden at its end so the index stays in range.
     */
    private          var rank_position         = 0
    private          var speak_position        = 0
    /**
     * Input to Utils.getTaxPrice; the formatted result replaces every ##PRICE## token in rendered
     * text.
     */
    private          var preu_final            = 0.0
    private          var company_name          : String? = ""
    /**
     * Replaced by the "consents" extra when it is present. Its items are changed in place (edits,
     * valores, option selection and values) and the same list is returned on accept.
     */
    var              consents                  = ArrayList<TextoLegal>()
    /**
     * Distinct getOrden values in order of first appearance. For orders [2, 1, 2, 3] it becomes
     * [2, 1, 3], so page 0 shows both order-2 consents.
     */
    private          var ranks                 = ArrayList<Int>()

    /**
     * Order matters here: getViews fills the lateinit views, getBundle must load consents before
     * getRanks derives pages from them, and loadTextoLegal needs both the views and the ranks.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.legaltext_group)
        getViews()
        getBundle()
        getRanks()
        loadTextoLegal(0)
        // Resets the scroll at once; loadTextoLegal also posts a smooth scroll to 0 after layout.
        scrollView.scrollY = 0
    }

    //region Internos
    private fun getViews()
    {
        // The three navigation buttons start disabled and hidden; loadTextoLegal decides which of
        // them to show and enables them.
        clDialogTitlebar  = findViewById(R.id.clDialogTitlebar)
        btncorrecto       = findViewById(R.id.btncorrecto)
        btncorrecto.isEnabled = false
        btncorrecto.visibility = View.GONE
        btnNext           = findViewById(R.id.btnNext)
        btnNext.isEnabled = false
        btnNext.visibility = View.GONE
        btnPrev           = findViewById(R.id.btnPrev)
        btnPrev.isEnabled = false
        btnPrev.visibility = View.GONE
        btnCloseDialog    = findViewById(R.id.btnCloseDialog)
        tvDialogTitle     = findViewById(R.id.tvDialogTitle)
        tvDialogTitle.text = getString(R.string.title_texto_legal)
        llTextContainer   = findViewById(R.id.llTextContainer)
        scrollView        = findViewById(R.id.scrollView)
        tvType            = findViewById(R.id.tvType)

        // Accept is disabled while saving so a second tap cannot run it twice. It then puts the
        // whole consents list, including pages saved earlier, into the result under "consents"
        // with RESULT_OK.
        btncorrecto.setOnClickListener{
            btncorrecto.isEnabled = false

            //Al pulsar el botón se guardan los datos
            saveAllLegalText()
            btncorrecto.isEnabled = true
            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("consents", consents)
            // The typed values are saved into the consents before finishing.
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
        // Saving comes before the index change because saveAllLegalText only joins the fields of
        // the page at ranks[rank_position]. Changing the index first would save the wrong page.
        btnNext.setOnClickListener { saveAllLegalText(); rank_position++; loadTextoLegal(0) }
        btnPrev.setOnClickListener { saveAllLegalText(); rank_position--; loadTextoLegal(0) }
        // Close also saves the current page into the consents, but its result carries only status
        // "cancel" with RESULT_CANCELED and not the list.
        btnCloseDialog.setOnClickListener{
            btnCloseDialog.isEnabled = false
            saveAllLegalText()
            btnCloseDialog.isEnabled = true

            val data = Bundle()
            data.putString("status", "cancel")

            val intent = Intent()
            intent.putExtras(data)
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }

        val btnLogo    = findViewById<View>(R.id.btnlogo) as ImageView
        // Must run before setBrandColor, which dereferences hlviews with !!.
        hlviews   = Utils.getViewsByTag(findViewById<LinearLayout>(R.id.linearLayout1) as ViewGroup, "horizontal_line")
        setBrandColor()
    }
    /**
     * With no extras, consents stays the empty default list. The !! calls rely on hasExtra being
     * true only when extras exist.
     */
    private fun getBundle()
    {
        val extras = intent.extras
        if(intent.hasExtra("company_name"))
        {
            company_name = extras!!.getString("company_name")
        }
        if(intent.hasExtra("consents"))
        {
            consents = extras!!.getParcelableArrayList("consents")!!
        }
    }
    /**
     * With empty consents, ranks stays empty. loadTextoLegal then adds nothing and treats page 0
     * as the last page, since 0 >= -1, so only accept is shown.
     */
    private fun getRanks()
    {
        val texts = consents.size
        for(i in 0 until texts)
        {
            val consent = consents[i]
            val rank    = consent.getOrden()

            if(!ranks.contains(rank))
            {
                ranks.add(rank)
            }
        }
    }
    /**
     * Title bar, close button and separator lines take the brand, text and secondary colours from
     * Theme.
     */
    private fun setBrandColor()
    {
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
        tvDialogTitle.setTextColor(Theme.getTextColor())
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(),Theme.getTextColor())
        clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
        for (item in hlviews!!)
        {
            item.setBackgroundColor(Theme.getSecondaryColor())
        }
    }
    /**
     * Rebuilds the container from scratch for the current page. For each consent on the page it
     * adds a separator line, then the rendered text, then one row per option for radio (tipo 4) or
     * checkbox (tipo 5) consents. scrolly is the vertical offset scrolled to after layout.
     */
    private fun loadTextoLegal(scrolly: Int)
    {
        var baddtop  = true
        position     = 0
        if(llTextContainer!!.childCount > 0)
            llTextContainer!!.removeAllViews()
        var langpos  = 0
        val ret  = getNumRankLegalTexts()
        position = 0
        while (position  < consents.size)
        {
            // Index of the consent within the full consents list. processText and CheckOpcion use
            // it to address that consent, and it also becomes the id of the consent's EditTexts.
            langpos       = position
            val consent = consents[position]
            val orden   = consent.getOrden()
            if( this.ranks[rank_position] != orden)
            {
                position+=1
                continue
            }
            // No separator above the first consent of a page. Each later one gets a 1-pixel
            // secondary-colour line with 24 above and 18 below.
            if(baddtop!!)
            {
                baddtop  = false
            }
            else
            {
                val v = View(this)
                v.setBackgroundColor(Theme.getSecondaryColor())
                val params        = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                params.setMargins(0, 24, 0, 18)
                llTextContainer!!.addView(v, params)
            }
            val textolegal = consent.getTexto()

            // Consents with more than one option use the label variant of the layout. Both calls
            // use the edittext group layout when the text holds ##EDIT##.
            if(consent!!.getOpciones().size > 1)
            {
                v = processText(textolegal, R.layout.layout_textolegal_edittext_group,R.layout.layout_textolegal_group_webview_label ,-1,langpos)
            }
            else
            {
                v = processText(textolegal, R.layout.layout_textolegal_edittext_group,R.layout.layout_textolegal_group_webview ,-1,langpos)
            }
            llTextContainer!!.addView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val v_accepted      = v.findViewById<ImageView>(R.id.chkAceptado)
            // The consent-level accept mark is hidden on every item; choices are made only through
            // the option rows.
            v_accepted.visibility= View.GONE
            val num_opciones    = consent!!.getOpciones().size
            if (consent!!.getTipo() == 4 || consent!!.getTipo() == 5) //si es tipo de radiobutton o de checkbox
            {
                // image_answers and edit_answers are per-consent lists captured by each option's
                // click listener. Both are filled in option order, so index i in them matches
                // option i.
                val image_answers         = ArrayList<ImageView>()
                val edit_answers          = ArrayList<View>()
                for ( i in 0 until num_opciones)
                {
                    val option      = consent!!.getOpciones().get(i) as OpcionTextoLegal
                    val sopcion     = option.getDescripcion()

                    // Passes the option index i as opPos so any ##EDIT## field inside the option
                    // stores its text in that option's values instead of the consent's edits.
                    val v_option_edit_a = processText(sopcion,R.layout.layout_textolegal_opcion_edittext, R.layout.layout_textolegal_opcion_apiform,i,langpos)

                    val v_option_text_a = v_option_edit_a.findViewById<TextView>(R.id.tvTextoLegal)
                    val v_answer_a      = v_option_edit_a.findViewById<ImageView>(R.id.chkAceptadoOpcion)
                    image_answers.add(v_answer_a)
                    v_answer_a.setOnClickListener { CheckOpcion(consent, i, v_answer_a, image_answers, edit_answers, langpos) }
                    edit_answers.add(v_option_edit_a)
                    if(consent!!.getTipo() == 3)
                    {
                        v_answer_a.visibility = View.GONE
                        v_option_text_a.text = String.format("- %s", Html.fromHtml(option.getDescripcion()))
                    }
                    else
                    {
                        v_answer_a.visibility = View.VISIBLE
                        // The starting icon follows the stored selection: radio_on or radio_off
                        // for tipo 4, checkbox_checked or checkbox otherwise.
                        if (option.getSeleccionado() == 1)
                        {
                            v_answer_a.setImageResource(if(consent!!.getTipo() == 4) R.drawable.radio_on else R.drawable.checkbox_checked)
                            Theme.setImageViewEnabled(this, v_answer_a,true)
                        }
                        else
                        {
                            v_answer_a.setImageResource(if(consent!!.getTipo() == 4) R.drawable.radio_off else R.drawable.checkbox)
                            Theme.setImageViewEnabled(this, v_answer_a,true)
                        }
                    }
                    llTextContainer.addView(v_option_edit_a, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
            position+=1
        }
        // Previous and next page through the ranks; accept shows on the last one.
        val last = rank_position >= ranks.size - 1
        btnPrev.visibility = if (rank_position > 0) View.VISIBLE else View.GONE
        btnNext.visibility = if (last) View.GONE else View.VISIBLE
        btncorrecto.visibility = if (last) View.VISIBLE else View.GONE
        btnPrev.isEnabled = true
        btnNext.isEnabled = true
        btncorrecto.isEnabled = true
        // Posted so the scroll runs after the rebuilt views have been laid out.
        scrollView.post(Runnable {
            scrollView.smoothScrollTo(0,scrolly) //Scroll to location
        })
    }
    /**
     * Handles a tap on option pos of consent tl. pos indexes tl's options, list_answers and
     * list_edits alike, and legaltext_position is the consent's index, which is also the id given
     * to its EditTexts.
     */
    private fun CheckOpcion(tl: TextoLegal, pos:Int, v:ImageView, list_answers : ArrayList<ImageView>, list_edits: ArrayList<View>, legaltext_position: Int)
    {
        val tipo = tl!!.getTipo()
        // Tipo 4 and 8 act as a single choice: every option is cleared, then only pos is marked
        // selected.
        if ( (tl.getTipo() == 4 || tl.getTipo() == 8) )
        {
            val ie = tl!!.getOpciones().size
            for( j in 0 until ie)
            {
                (tl.getOpciones().get(j) as OpcionTextoLegal).setSeleccionado(0) // Seleccionado = No
            }
            (tl.getOpciones().get(pos) as OpcionTextoLegal).setSeleccionado(1)// Seleccionado = SI
            // Redraws every radio icon, so only row pos shows radio_on.
            if(list_answers != null && list_answers.size > 0)
            {
                val num_answers = list_answers.size
                for (idx in 0 until num_answers)
                {
                    if(idx == pos)
                    {
                        list_answers[idx].setImageResource(R.drawable.radio_on)
                        Theme.setImageViewEnabled(this, v,true)
                    }
                    else
                    {
                        list_answers[idx].setImageResource(R.drawable.radio_off)
                        Theme.setImageViewEnabled(this, v,true)
                    }
                }
            }
            // Enables the EditText in the chosen row and disables those in the others. A null
            // lookup means that row has no ##EDIT## field.
            if(list_edits != null && list_edits.size > 0)
            {
                val num_answers = list_edits.size

                for (idx in 0 until num_answers)
                {
                    if(idx == pos)
                    {
                        val item = list_edits[idx].findViewById<EditText>(legaltext_position)
                        if(item != null)
                        {
                            item.isEnabled = true
                        }
                    }
                    else
                    {
                        val item = list_edits[idx].findViewById<EditText>(legaltext_position)
                        if(item != null)
                        {
                            item.isEnabled = false
                        }
                    }
                }
            }
        }
        else
        {
            // Any other tipo toggles the tapped option on its own. seleccion holds the value
            // before the toggle.
            val seleccion = (tl.getOpciones().get(pos) as OpcionTextoLegal).getSeleccionado()
            if ( seleccion == 1 ){
                (tl.getOpciones().get(pos) as OpcionTextoLegal).setSeleccionado(0)
                v.setImageResource(R.drawable.checkbox)
                Theme.setImageViewEnabled(this, v,true)
            }
            else
            {
                (tl.getOpciones().get(pos) as OpcionTextoLegal).setSeleccionado(1)
                v.setImageResource(R.drawable.checkbox_checked)
                Theme.setImageViewEnabled(this, v,true)
            }
            // With seleccion 0 the option becomes selected and its field is enabled; with
            // seleccion 1 it is cleared and its field disabled. The ?. skips rows without a field.
            list_edits[pos].findViewById<EditText>(legaltext_position)?.isEnabled = seleccion != 1

            if(tl.getTipo() != 5 && tl.getTipo() == 7)
            {
                val ie = tl.getOpciones().size
                for( i in 0 until ie!!)
                {
                    (tl.getOpciones().get(i) as OpcionTextoLegal).getSeleccionado()
                }
            }
        }
    }
    /**
     * Inflates resource and fills tvTextoLegal with the text, with newlines turned into <br/> and
     * ##PRICE## into the formatted tax price. Option rows and plain layouts render the HTML in a
     * TextView with CustomHtmlTagHandler. The four webview layouts render it in a WebView.
     */
    private fun getSimpleLegalText(legaltext:String, resource: Int, isOption: Boolean): View
    {
        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(resource,null)
        if(isOption)
        {
            val ch_tvTextoLegal   = v.findViewById<TextView>(R.id.tvTextoLegal)
            var s                 = legaltext.replace("\n", "<br/>")
            val precio            = Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final),this)
            s                     = s.replace("##PRICE##", precio)
            ch_tvTextoLegal.text    = Html.fromHtml(s, null, CustomHtmlTagHandler())
        }
        else if( resource==R.layout.layout_textolegal_webview ||
            resource==R.layout.layout_textolegal_webview_group ||
            resource==R.layout.layout_textolegal_group_webview ||
            resource==R.layout.layout_textolegal_group_webview_label)
        {
            val ch_tvTextoLegal   = v.findViewById<WebView>(R.id.tvTextoLegal)
            var s                 = legaltext.replace("\n", "<br/>")
            val precio            = Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final),this)
            s                     = s.replace("##PRICE##", precio)
            var html              = Html.fromHtml(s, null, CustomHtmlTagHandler())
            // The WebView gets the substituted string s wrapped in an HTML page. That page sets
            // the montserrat_regular font from the app assets, zero margins and justified text.
            var text              = "<html><head>"+
                "<style type=\"text/css\">@font-face {font-family: montserrat_regular;src: url(\"file:///android_asset/font/montserrat_regular.ttf\")}"+
                "body {font-family: montserrat_regular;}"+
                "</style></head>"+
                "<body style=\"margin: 0; padding: 0\" align=\"justify\">"+s
            text += "</body></html>"

            // Black at alpha 1 of 255, so the WebView background is almost fully transparent.
            ch_tvTextoLegal.setBackgroundColor(Color.argb(1, 0, 0, 0))
            ch_tvTextoLegal.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            ch_tvTextoLegal.loadDataWithBaseURL(null,text,"text/html; charset=UTF-8",null,null)

            // Link taps open WebViewer with the url and an empty title, using request code
            // Globals.CODE_WEBVIEW. Returning true keeps the embedded WebView from navigating
            // itself.
            ch_tvTextoLegal.webViewClient = object : WebViewClient()
            {
                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
                {
                    val intent = Intent(this@GDPRApiConsents, WebViewer::class.java)
                    val activitybundle = Bundle()
                    activitybundle.putString("url", url)
                    activitybundle.putString("title", "")
                    intent.putExtras(activitybundle)
                    this@GDPRApiConsents.startActivityForResult(intent, Globals.CODE_WEBVIEW)
                    return true
                }
            }
        }
        else
        {
            val ch_tvTextoLegal   = v.findViewById<TextView>(R.id.tvTextoLegal)
            var s                 = legaltext.replace("\n", "<br/>")
            val precio            = Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final),this)
            s                     = s.replace("##PRICE##", precio)
            ch_tvTextoLegal.text    = Html.fromHtml(s, null, CustomHtmlTagHandler())
        }
        return v
    }
    /**
     * For each consent on the current page that has inline fields, joins its edits with "||" into
     * valores. Other pages are not touched here; they were saved when they were left.
     */
    fun saveAllLegalText()
    {
        for (i in 0 until consents.size)
        {
            val consent     = consents[i]
            val orden       = consent.getOrden()
            if ( ranks[rank_position]  != orden)
            {
                continue
            }
            if (consent.edits.size > 0)
            {
                consent.setValores("")
                var valores = ""
                for (z in 0 until consent.edits.size)
                {
                    // Example: edits ["Ana", "12"] gives "Ana" at z = 0 and "Ana||12" at z = 1.
                    valores = (if (z > 0) valores + "||" else "") + consent.edits[z]
                }
                consent.setValores(valores)
            }
        }
    }
    /**
     * Called on every keystroke in an option field, so option values are always current and need
     * no save step.
     */
    private fun saveOptionText(pos: Int, text:String,legaltext_pos: Int)
    {
        val o = consents[legaltext_pos].getOpciones().get(pos) as OpcionTextoLegal
        o.setValues(text)
    }
    /**
     * Renders text into a view. Text without ##EDIT## goes to getSimpleLegalText with
     * resource_simple. Otherwise it builds a FlowLayout of single-word TextViews and single-line
     * EditTexts. opPos >= 0 marks an option's text and -1 the consent's own text, and ltPos is the
     * consent's index in consents.
     */
    private fun processText(text:String,resource: Int,resource_simple: Int,opPos: Int, ltPos: Int) :View
    {
        var v : View

        if(text.contains("##EDIT##"))
        {
            // Spaces are added around the tokens so each becomes a separate word. Example:
            // "Name:##EDIT##\nAge" becomes "Name: ##EDIT##  <br/> Age", which splits into [Name:,
            // ##EDIT##, "", <br/>, Age]. The empty word is skipped below.
            var t       = text.replace("##EDIT##", " ##EDIT## ")
            t           = t.replace("<br />", " <br/> ")
            t           = t.replace("\n", " <br/> ")
            val textwords  = t.split(" ".toRegex()).toTypedArray()
            val numEdits   = GetLegalTextNumEdits(textwords)
            // The first call for a consent sizes edits with one empty string per field. Later
            // rebuilds keep the list, so typed values survive page changes.
            if(consents[ltPos].edits == null || consents[ltPos].edits.size == 0)  // si no se han creado los edits del texto legal
            {
                for (i in 0 until numEdits)
                {
                    consents[ltPos].edits.add("")
                }
            }
            var disabled              = false
            if(opPos >= 0)
                // An option's fields start disabled while the option is unselected. Fields in the
                // consent's own text are always enabled.
                disabled = (consents[ltPos].getOpciones().get(opPos) as OpcionTextoLegal) .getSeleccionado() == 0
            val inflater              = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            v                         = inflater.inflate(resource,null)
            var llegaltext            = v.findViewById<FlowLayout>(R.id.flowLegalText)
            var editPos = 0
            // 5dp in pixels. It serves as each field's left margin, each word's right padding and
            // the height of a line-break spacer.
            var marginleft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics).toInt()
            var lastedit : EditText? = null
            for (linea_text in textwords)
            {
                val ps_linea_text = linea_text.trim { it <= ' ' }
                if(ps_linea_text.equals("##EDIT##",true))
                {
                    // Each field is 100dp wide, 16sp and single-line. Its id is set to ltPos,
                    // which is how CheckOpcion finds it inside an option row.
                    val ch_tvTextoLegal = layoutInflater.inflate(R.layout.legaltext_edittext, null) as EditText

                    val editext   = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, resources.displayMetrics).toInt()
                    editext.width = width

                    ch_tvTextoLegal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    ch_tvTextoLegal.id  = ltPos
                    ch_tvTextoLegal.maxLines = 1
                    ch_tvTextoLegal.setLines(1)
                    ch_tvTextoLegal.setSingleLine(true)
                    ch_tvTextoLegal.isEnabled = !disabled
                    //si está habilitado focalizar sobre el campo
                    if(!disabled)
                    {
                        // Only the first enabled field of this text asks for focus.
                        if(lastedit == null)
                            ch_tvTextoLegal.requestFocus()
                    }
                    editext.leftMargin = marginleft
                    llegaltext.addView(ch_tvTextoLegal, editext)
                    if(opPos >= 0)
                    {
                        // The text is restored before the watcher is added, so filling the field
                        // does not call saveOptionText.
                        ch_tvTextoLegal.setText((consents[ltPos].getOpciones().get(opPos) as OpcionTextoLegal).getValues())
                        ch_tvTextoLegal.addTextChangedListener(object : TextWatcher
                        {
                            override fun afterTextChanged(s: Editable)
                            {
                            }

                            override fun beforeTextChanged(
                                s: CharSequence,
                                start: Int,
                                count: Int,
                                after: Int
                            )
                            {
                            }

                            override fun onTextChanged(
                                s: CharSequence,
                                start: Int,
                                before: Int,
                                count: Int
                            )
                            {
                                saveOptionText(opPos, ch_tvTextoLegal.text.toString(),ltPos)
                            }
                        })
                    }
                    else
                    {
                        // Reloads edits from the last saved valores. Example: "Ana||12" gives
                        // ["Ana", "12"], and an empty valores splits to [""] so edits[0] becomes
                        // empty. Values typed since the last save are kept only because the
                        // navigation buttons save before rebuilding.
                        val valores = consents[ltPos].getValores()
                        val array_values = valores.split("\\|\\|".toRegex()).toTypedArray()
                        val max = array_values.size
                        for(z in 0 until max)
                        {
                            consents[ltPos].edits[z] = array_values[z]
                        }
                        // posición fija de este campo dentro de los edits del texto legal
                        val editIndex = editPos
                        ch_tvTextoLegal.addTextChangedListener(object : TextWatcher
                        {
                            override fun afterTextChanged(s: Editable)
                            {
                            }

                            override fun beforeTextChanged(
                                s: CharSequence,
                                start: Int,
                                count: Int,
                                after: Int
                            )
                            {
                            }

                            override fun onTextChanged(
                                s: CharSequence,
                                start: Int,
                                before: Int,
                                count: Int
                            )
                            {
                                // Writes only within the number of fields counted in this text.
                                if(editIndex < numEdits)
                                    consents[ltPos].edits[editIndex] = ch_tvTextoLegal.text.toString()
                            }

                        })
                        // For the first field editPos is already 0, so each field shows edits at
                        // its own index. Setting the text fires the watcher, which writes the same
                        // value back.
                        var posi = editPos
                        if(lastedit == null)
                            posi = 0
                        ch_tvTextoLegal.setText(consents[ltPos].edits[posi])
                    }
                    lastedit    = ch_tvTextoLegal
                    editPos++
                }
                else if(ps_linea_text.length > 0)
                {
                    // Each word becomes a black 16sp TextView rendered as HTML, with ##PRICE##
                    // substituted.
                    val finals = TextView(this)
                    finals.setTextColor(Color.BLACK)
                    var s                 = ps_linea_text.replace("\n", "<br/>")
                    val precio            = Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final),this)
                    s                     = s.replace("##PRICE##", precio)
                    finals.text    = Html.fromHtml(s, null, CustomHtmlTagHandler())
                    // A "<br/>" word gets a full-width spacer row that is marginleft pixels tall,
                    // and other words wrap their content.
                    val params        = if(s.equals("<br/>",true))
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, marginleft)
                    else
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                    // The flow lays words side by side: each keeps a gap after it.
                    finals.setPadding(0,0,marginleft,0)
                    finals.layoutParams = params
                    finals.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    llegaltext.addView(finals, params)
                }
            }
        }
        else
        {
            //aquí es un text legal sencillo
            v               = getSimpleLegalText(text,resource_simple, opPos >= 0)
        }
        return v
    }
    /**
     * Counts words equal to ##EDIT## in any letter case after trimming control and space
     * characters. The split example above gives 1.
     */
    private fun GetLegalTextNumEdits(words: Array<String>) : Int
    {
        var edits     = 0
        for (linea_text in words)
        {
            val ps_linea_text = linea_text.trim { it <= ' ' }
            if(ps_linea_text.equals("##EDIT##",true))
            {
                edits++
            }
        }
        return edits
    }
    /**
     * Number of consents on the current page. For orders [2, 1, 2, 3] and rank_position 0 it
     * returns 2.
     */
    private fun getNumRankLegalTexts() : Int
    {
        var numTextoLegales = 0
        for (i in 0 until consents.size)
        {
            val consent     = consents[i]
            val orden       = consent.getOrden()
            if ( ranks[rank_position]  != orden)
            {
                continue
            }
            numTextoLegales++
        }
        return numTextoLegales
    }
    /**
     * The back key does nothing. Together with setFinishOnTouchOutside(false), this leaves only
     * the Close and Accept buttons in the shown code to end the activity.
     */
    override fun onBackPressed() {}
    //endregion
}
