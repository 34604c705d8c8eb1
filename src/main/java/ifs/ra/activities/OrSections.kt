/*
 * Shows a dialog-style screen where the user picks a section from a spinner for each action type
 * of a reception. On create it reads the reception id and the action type list from the launching
 * intent, shows a progress dialog and starts a handler that fetches negotiation data. When
 * syncDone receives that data, it turns each campaign, offer, kit, manual kit, tyre and WFGT item
 * into a SectionElement and attaches it to the action type it matches; loadData then builds one
 * spinner row per action type. The accept button starts an update handler, and on its success the
 * edited action type list is returned to the caller. Both handlers share the single progressDialog
 * field, which is dismissed when a sync completes, on stop or on destroy.
 */
package ifs.ra.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.obj.AveriaTipo
import ifs.ra.obj.Campana
import ifs.ra.obj.KitManual
import ifs.ra.obj.KitTipo
import ifs.ra.obj.Oferta
import ifs.ra.obj.Section
import ifs.ra.obj.SectionElement
import ifs.ra.obj.Tyre
import ifs.ra.obj.WFGT
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetDatosNegociacion
import ifs.ra.sync.SyncHandlerUpdateDatosNegociacion

class OrSections : Activity(), SyncHandlerDelegate {

	/**
	 * Read from the "reception_id" intent extra and passed to both the fetch and the update
	 * handler.
	 */
	private var id_recepcion: Long = 0

	private var campanas: ArrayList<Campana>? = ArrayList()
	private var ofertas: ArrayList<Oferta>? = ArrayList()
	private var kits: ArrayList<KitTipo>? = ArrayList()
	private var kitsmanuals: ArrayList<KitManual>? = ArrayList()
	private var tyres: ArrayList<Tyre>? = ArrayList()
	private var wfgts: ArrayList<WFGT>? = ArrayList()
	/**
	 * Replaced by the list from the intent. addSectionElement appends items to each entry's
	 * elements, the spinners overwrite each entry's section, and the list is sent back in the
	 * result bundle.
	 */
	private var action_types: ArrayList<AveriaTipo>? = ArrayList()

	private var handlerUpdateDatosNegociacion: SyncHandlerUpdateDatosNegociacion? = null
	private var handlerGetDatosNegociacion: SyncHandlerGetDatosNegociacion? = null

	private var changing_value = false

	private var fleet: Int = 0
	/**
	 * Picks the layout in onCreate: a ratio of 1.33 (4:3) is at most 1.5 and loads or_sections_43,
	 * while 1.78 (16:9) loads or_sections.
	 */
	private var aspectRatio = 2f

	private var progressDialog: Dialog? = null

	private var btnaceptar: ImageView? = null
	private var btnlogo: ImageView? = null
	private var llItems: LinearLayout? = null
	private var hlviews: ArrayList<View>? = null
	private var tvDialogTitle: TextView? = null

	public override fun onCreate(savedInstanceState: Bundle?) {
		// Keeps the dialog-like window open when the user taps outside it.
		setFinishOnTouchOutside(false)
		super.onCreate(savedInstanceState)

		requestWindowFeature(Window.FEATURE_NO_TITLE)
		aspectRatio = Utils.getScreenAspectRatio(this)
		setContentView(if (aspectRatio <= 1.5) R.layout.or_sections_43 else R.layout.or_sections)
		val ctx = this
		Globals.init(ctx)

		// getViews must run first: tvDialogTitle is used below, and onResume's setBrandColor
		// iterates hlviews. getBundle must run before the handler starts, because it sets
		// id_recepcion and the action_types that syncDone fills.
		getViews()
		getBundle()
		loading(getString(R.string.title_loading))
		
		// The activity is both context and delegate, so the fetched data arrives in syncDone, or
		// catchHandlerMessage on error.
		handlerGetDatosNegociacion	= SyncHandlerGetDatosNegociacion(ctx, ctx)
		handlerGetDatosNegociacion!!.setId(id_recepcion)
		handlerGetDatosNegociacion!!.setFleet(fleet)
		handlerGetDatosNegociacion!!.start()
		Utils.dlog("OrSections handlerGetDatosNegociacion start")
		
		tvDialogTitle!!.text = getString(R.string.title_dms_sections)
	}

	override fun onResume() {
		super.onResume()

		setBrandColor()

		Utils.forceHideKeyboard(this)
	}

	private fun loading(title:String) {
		val listener = DialogInterface.OnCancelListener { di -> di.cancel() }

		// Utils receives the current dialog along with the title and returns the one to keep;
		// later dismissals go through this field.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, title)
	}

	private fun getViews() {
		btnaceptar = findViewById(R.id.btnaceptar)
		tvDialogTitle = findViewById(R.id.tvDialogTitle)
		btnaceptar!!.isFocusableInTouchMode = true
		llItems = findViewById(R.id.llItems)

		val ctx = this 
		btnaceptar!!.setOnClickListener{
			// Moves focus to the title before saving, so focus leaves whichever view held it.
			tvDialogTitle!!.requestFocus()
			val title = ctx.getString(R.string.title_guardando_datos) 
			
			ctx.loading(title)
			
			handlerUpdateDatosNegociacion = SyncHandlerUpdateDatosNegociacion(ctx, ctx)
			handlerUpdateDatosNegociacion!!.setId(id_recepcion)
			// syncDone only builds the result and finishes the activity when this wait flag reads
			// true.
			handlerUpdateDatosNegociacion!!.setWait(true)
			handlerUpdateDatosNegociacion!!.start()
		}
		btnaceptar!!.isFocusable = false
		btnaceptar!!.isFocusableInTouchMode = false
		btnaceptar!!.setOnFocusChangeListener { _, hasFocus ->
			if (hasFocus) {
				Utils.forceHideKeyboard(ctx)
			}
		}

		// Collects every view tagged "horizontal_line" under llmain so setBrandColor can tint
		// them.
		hlviews = Utils.getViewsByTag(findViewById<RelativeLayout>(R.id.llmain), "horizontal_line") as ArrayList<View>

		btnlogo = findViewById(R.id.btnlogo)
		val btn_close:ImageView = findViewById(R.id.btnCloseDialog)
		btn_close.setOnClickListener{
			tvDialogTitle!!.requestFocus()
			
			ctx.finish()
		}
		
		tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())
		btn_close.setBackgroundColor(Theme.getBrandColor())
	}

	@Suppress("UNCHECKED_CAST")
	private fun getBundle() {
		// Requires the launching intent to carry extras; without them the !! throws.
		val bundle_from_or = intent.extras!!

		id_recepcion = bundle_from_or.getLong("reception_id")
		
		// The safe cast yields null when the extra is missing or has another type, and then
		// action_types keeps its empty default.
		val o = bundle_from_or.getSerializable("action_types") as? ArrayList<AveriaTipo>
		
		if(o is ArrayList<*>)
			action_types = o
	}

	/**
	 * Finishes without setResult, so the caller receives the default RESULT_CANCELED and no action
	 * types.
	 */
	override fun onBackPressed() {
		finish()
	}

	private fun setBrandColor() {
		val ctx = this 
		Theme.setImageViewEnabled(ctx, btnaceptar, true, Theme.getBrandColor(), Theme.getBrandColor())
		Theme.setImageViewEnabled(ctx, btnlogo, true, Theme.getBrandColor(), Theme.getBrandColor())
		tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor())

		for (view in hlviews!!) {
			view.setBackgroundColor(Theme.getBrandColor())
		}
	}

	/**
	 * Chooses the branch by comparing the handler's identity with the two stored handler fields.
	 */
	override fun syncDone(success: Boolean, handler: SyncHandler) {
		if (success) {
			if (handler === handlerGetDatosNegociacion) {
				var i = 0
				val n = handlerGetDatosNegociacion!!.getCampanas().size
				while (i < n) {
					val ca = handlerGetDatosNegociacion!!.getCampanas()[i]
					val se = SectionElement()
					se.id = ca.id
					se.type = SectionElement.Type.CAMPAIGN.ordinal.toShort()
					se.code = ca.getCampana()
					se.description = ca.getCampana()
					// Campaigns carry a fixed action type of 1, so they attach only to the action
					// type whose id is 1.
					se.action_type = 1
					addSectionElement(se)
					i += 1
				}

				var o = 0
				val m = handlerGetDatosNegociacion!!.getOfertes().size
				while (o < m) {
					val of = handlerGetDatosNegociacion!!.getOfertes()[o]
					val se = SectionElement()
					se.id = of.getId()
					se.type = SectionElement.Type.OFFER.ordinal.toShort()
					se.code = of.getcodigo()
					se.description = of.getDescripcionC()
					se.action_type = of.getTipoAveria()
					addSectionElement(se)
					o += 1
				}

				var k = 0
				val p = handlerGetDatosNegociacion!!.getKits().size
				while (k < p) {
					val kit = handlerGetDatosNegociacion!!.getKits()[k]
					val kit_tipo = kit
					val se = SectionElement()
					se.id = kit_tipo.id
					se.type = SectionElement.Type.KIT.ordinal.toShort()
					se.code = kit_tipo.getCodigo()
					se.description = kit_tipo.getDescorta()
					se.action_type = kit_tipo.getTipoAveria()
					addSectionElement(se)
					k += 1
				}

				// Reuses k from the kit loop. It must be reset to 0 here, or the manual kit loop
				// would start past the kit count.
				k = 0
				val q = handlerGetDatosNegociacion!!.getKitsManuals().size
				while (k < q) {
					val kit = handlerGetDatosNegociacion!!.getKitsManuals()[k]

					val se = SectionElement()
					se.id = kit.id
					se.type = SectionElement.Type.MANUAL_KIT.ordinal.toShort()
					se.code = kit.getDescripcion()
					se.description = kit.getDescripcion()
					se.action_type = kit.getTipoAveria()
					addSectionElement(se)
					k += 1
				}

				var t = 0
				val r = handlerGetDatosNegociacion!!.getTyres().size
				while (t < r) {
					val ty = handlerGetDatosNegociacion!!.getTyres()[t]
					val se = SectionElement()
					se.id = ty.id
					se.type = SectionElement.Type.TYRE.ordinal.toShort()
					se.code = ty.getReference()
					se.description = ty.getComercialName()
					se.action_type = ty.getActionType()
					addSectionElement(se)
					t += 1
				}

				var j = 0
				val l = handlerGetDatosNegociacion!!.getWFGT().size
				while (j < l) {
					val wfgt = handlerGetDatosNegociacion!!.getWFGT()[j]
					val se = SectionElement()
					se.id = wfgt.getId()
					se.type = SectionElement.Type.GT.ordinal.toShort()
					se.code = wfgt.getDescription()
					se.description = wfgt.getDescription()
					se.action_type = wfgt.getActionType()
					addSectionElement(se)
					j += 1
				}
				
				// Runs only after all six lists have been distributed, so each row reflects its
				// complete elements list.
				loadData()
			} else if (handler === handlerUpdateDatosNegociacion) {
				if (handlerUpdateDatosNegociacion!!.getWait()) {
					val bundle = Bundle()

					bundle.putString("accion", "datos")
					// Returns the same action type objects whose section fields the spinners
					// edited.
					bundle.putSerializable("action_types", action_types)

					val intent = Intent()

					intent.putExtras(bundle)

					setResult(RESULT_OK, intent)
					btnaceptar!!.requestFocus()

					finish()
				}
			}
		} else if (!handler.getCancelled()) {
			Utils.checkAccess(this, handler)
		}

		// Clears the fetch handler after any outcome, so later identity checks no longer match it.
		if (handler === this.handlerGetDatosNegociacion) {
			this.handlerGetDatosNegociacion = null
		}

		// Dismisses the dialog only while the activity is not finishing; otherwise onStop and
		// onDestroy dismiss it.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
				progressDialog!!.dismiss()
				progressDialog = null
			}
		}
	}

	/**
	 * action_types is stored under "tipos_averia", the same key onRestoreInstanceState reads it
	 * back from.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		outState.putBoolean("changing_value", changing_value)
		outState.putLong("id_recepcion", id_recepcion)
		outState.putFloat("aspectRatio", aspectRatio)
		outState.putInt("fleet", fleet)
		outState.putParcelableArrayList("campanas", campanas)
		outState.putParcelableArrayList("ofertas", ofertas)
		outState.putParcelableArrayList("kits", kits)
		outState.putParcelableArrayList("kitsmanuals", kitsmanuals)
		outState.putParcelableArrayList("tyres", tyres)
		outState.putParcelableArrayList("wfgts", wfgts)
		outState.putParcelableArrayList("tipos_averia", action_types)
	}

	public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		super.onRestoreInstanceState(savedInstanceState)

		changing_value = savedInstanceState.getBoolean("changing_value")
		id_recepcion = savedInstanceState.getLong("id_recepcion")
		aspectRatio = savedInstanceState.getFloat("aspectRatio")
		fleet = savedInstanceState.getInt("fleet")

		campanas = savedInstanceState.getParcelableArrayList<Campana>("campanas")
		ofertas = savedInstanceState.getParcelableArrayList<Oferta>("ofertas")
		kits = savedInstanceState.getParcelableArrayList<KitTipo>("kits")
		kitsmanuals = savedInstanceState.getParcelableArrayList<KitManual>("kitsmanuals")
		tyres = savedInstanceState.getParcelableArrayList<Tyre>("tyres")
		wfgts = savedInstanceState.getParcelableArrayList<WFGT>("wfgts")
		action_types = savedInstanceState.getParcelableArrayList<AveriaTipo>("tipos_averia")
	}

	override fun onDestroy() {
		super.onDestroy()

		if (this.progressDialog != null) {
			this.progressDialog!!.dismiss()
			this.progressDialog = null
		}
	}

	override fun onStop() {
		// Dismisses the dialog before super.onStop so no dialog stays attached to a window that is
		// no longer visible.
		if (this.progressDialog != null) {
			this.progressDialog!!.dismiss()
			this.progressDialog = null
		}

		super.onStop()
	}

	/**
	 * Handler error messages are routed here. The fetch handler reference is dropped in the same
	 * way syncDone drops it.
	 */
	override fun catchHandlerMessage(handler: SyncHandler) {
		if (handler === this.handlerGetDatosNegociacion) {
			this.handlerGetDatosNegociacion = null
		}

		Utils.parseHandlerMessage(this, handler.getErrorMessage())
	}

	/**
	 * Appends se to every action type whose id equals se.action_type, so an element whose type
	 * matches none is not shown. For example, with ids [1, 3, 5] and se.action_type 3, only the
	 * second entry gains the element. se.action_type is dereferenced only after a non-null id is
	 * found.
	 */
	fun addSectionElement(se: SectionElement) {
		for (i in 0 until action_types!!.size) {
			val at = action_types?.get(i)!!
			val id = at.getId()

			if (id != null && id == se.action_type!!) {
				// Add item
				at.elements.add(se)
			}
		}
	}

	private fun loadData() {
		// Clean previous view items
		if (llItems?.childCount!! > 0) {
			llItems?.removeAllViews()
		}

		if (action_types != null) {
			for (i in 0 until action_types!!.size) {
				val at = action_types!![i]

				// Get only actions that has, at least, one item
				if ((at.getId() == null || at.getId() != 0) && !at.elements?.isEmpty()!!) {
					// Add view
					val li = applicationContext.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE
					) as LayoutInflater
					val convertView = li.inflate(R.layout.listitem_or_sections, null)

					val tvDescription: TextView = convertView.findViewById(R.id.tv_description)
					val spSection: Spinner = convertView.findViewById(R.id.sp_section)

					tvDescription.text = at.getDescription()

					val arrayAdapter = ArrayAdapter<Section>(
						this,
						android.R.layout.simple_spinner_item,
						Globals.getvDmsSections()
					)
					arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

					spSection.adapter = arrayAdapter

					// Check current section
					var current_section_pos = 0

					for (j in 0 until Globals.getvDmsSections().size) {
						val dmsSection = Globals.getvDmsSections()[j]

						if (dmsSection.name.equals(at.section, ignoreCase = true)) {
							current_section_pos = j
						}
					}

					spSection.setSelection(current_section_pos)
					// Each selection writes the chosen section's name back into this action type,
					// which the accept button's save later returns.
					spSection.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
						override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
							at.section = Globals.getvDmsSections()[position].name
						}

						override fun onNothingSelected(parent: AdapterView<*>?) {}
					}

					llItems!!.addView(
						convertView, LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
						)
					)
				}
			}
		}
	}

}
