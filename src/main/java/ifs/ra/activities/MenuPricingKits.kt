/*
 * Shows a dialog-style, paged list of pricing kits for one vehicle, eight rows per page, narrowed
 * by a text filter, a kit category spinner and a suggested-kits toggle. Each reload goes through
 * pagination, which first sends any kit edit still pending and then starts
 * SyncHandlerMenuPricingGetVehicleKits. syncDone then refills the list adapter and the category
 * spinner from that handler. Edits to a single kit go out one at a time through
 * SyncHandlerMenuPricingKit in updateData. The bSearching, bUpdating and bClose flags keep loads,
 * updates and closing in order, and close, back and session errors each hand a result bundle with
 * the kit summary back to the caller.
 */
package ifs.ra.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.CategoriaKitAdapter
import ifs.ra.adapters.MenuPricingKitsAdapter
import ifs.ra.obj.CategoriaKit
import ifs.ra.obj.IpvMaestroDetalle
import ifs.ra.obj.MenuPricingKit
import ifs.ra.obj.Vat
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerMenuPricingGetVehicleKits
import ifs.ra.sync.SyncHandlerMenuPricingKit
import ifs.ra.views.ClearableEditText

import java.io.Serializable
import java.util.ArrayList

class MenuPricingKits : ListViewPaginationActivity(), View.OnClickListener, SyncHandlerDelegate,
		ClearableEditText.ClearableEditTextListener {

    private lateinit var etFilter: ClearableEditText
	private lateinit var btnAccept: ImageView
	private lateinit var lvKits: ListView
	private lateinit var tvDialogTitle: TextView
	private lateinit var btnLogo: ImageView
	private lateinit var btnCloseDialog: ImageView
	private lateinit var btnSearch: ImageButton
	private lateinit var btnEnd: ImageButton
	private lateinit var spCategory: Spinner

	/**
	 * Read from the launching intent in getBundle; ref_id is sent as the list request's ref unless
	 * action_id is positive.
	 */
	private var ref_id: Long? = 0L
	private var closed: Boolean? = false
	private var workfile_id: Long = 0
    private var source: Int = 0
    private var position: Int = 0
	private var fromAverias: Boolean? = false
	private var modified: Boolean = false
	/**
	 * A detail_id of 0 makes each applied kit update also refresh the checklist flag through
	 * verifi_Ipv.
	 */
	private var detail_id: Long = 0
	private var fleet: Int = 0
	private var vehicle_id: Long = 0
	/**
	 * When positive, action_id replaces ref_id in the list request and forces its source to 3; the
	 * kit request always uses it as its ref.
	 */
	private var action_id: Long = 0
	/**
	 * Only a positive value lets the suggested-kits filter be sent as on.
	 */
	private var isActionBase: Long = 0
    /**
     * Set from each list response; 1 shows the suggested-kits toggle, any other value hides it.
     */
    private var hasSuggestedElements: Int = 0


    /**
     * Guards pagination: while true, a new list request is ignored; syncDone clears it when the
     * list handler finishes, on success or failure.
     */
    private var bSearching: Boolean = false
	private var bShownEdit: Boolean = false
	private var bShownDetalls: Boolean = false
	/**
	 * Set by the accept button; once true, a finished or failed kit update ends the screen through
	 * close.
	 */
	private var bClose: Boolean = false
	/**
	 * True while a kit update is running; updateData waits briefly when it is set, and syncDone
	 * clears it after the kit handler returns.
	 */
	private var bUpdating: Boolean = false
	/**
	 * Per-kit unit counts collected only when fromAverias is true, keyed by id and importer_id,
	 * and returned to the caller as a Serializable extra.
	 */
	private val  kitsAveria = ArrayList<MenuPricingKit>()
    private val messages = ArrayList<String>()
    private var handlerMenuPricingGetVehicleKits: SyncHandlerMenuPricingGetVehicleKits? = null
	private var handlerMenuPricingKit: SyncHandlerMenuPricingKit? = null
	/**
	 * Makes only the first list request ask for the category list as well.
	 */
	private var bInitLoad: Boolean? = true
	private var categoriaKitAdapter: CategoriaKitAdapter? = null
    /**
     * When true, the next spinner selection event is consumed instead of reloading; set before
     * programmatic selections and cleared by user interaction.
     */
    private var bLoadingCategoriesSpinner: Boolean? = true
	/**
	 * Selected count reported by the server; total_kits holds the full result size that the end
	 * button uses to find the last page.
	 */
	private var	total_selected: Int = 0
	private var	total_selected_page: Int = 0
    private var total_kits: Int = 0
	private lateinit var adapter: MenuPricingKitsAdapter
	private var bShownKitPrice: Boolean = false
	private lateinit var hlviews: ArrayList<View>
	private lateinit var tvShowSuggested: TextView
	private lateinit var ivShowSuggested: ImageView
	/**
	 * User toggle; the request carries showSuggested 1 only when this is true and isActionBase is
	 * positive.
	 */
	private var showSuggested: Boolean = true
	private var branchVatTypes: ArrayList<Vat> = ArrayList()


	public override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super so the dialog-style window ignores outside touches; the title feature
        // is requested before setContentView, as Android requires.
        setFinishOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.menu_pricing_kits)
		Globals.init(this)
        getViews()
		getBundle()
		tvDialogTitle.text = getString(R.string.title_menu_pricing_kits)
		page = 1
        // Built after getBundle so the adapter receives the VAT types read from the intent.
        adapter = MenuPricingKitsAdapter(this)
		adapter.setVatTypes(branchVatTypes)
		lvKits.adapter = adapter
		// Requests the first eight kits; the list stays empty until syncDone fills it.
		pagination(1)
	}

	override fun onResume() {
		super.onResume()
		setBrandColor()
	}

	/**
	 * Shows or reuses the progress dialog kept in progressDialog; syncDone dismisses it.
	 */
	private fun loading() {
		val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentariokits))
	}
	
	/**
	 * Handles only close and search; accept taps go to the lambda set later in getViews.
	 */
	public override fun onClick(v: View) {
	    val id = v.id
	    if (id == R.id.btnCloseDialog) {
            close()
        } else if (id == R.id.btnSearch) {
            pagination(1)
        }
	}
	
	public override fun getViews() {
		super.getViews()
		etFilter = findViewById<ClearableEditText>(R.id.etFilter)
		btnSearch = findViewById<ImageButton>(R.id.btnSearch)
		btnAccept = findViewById<ImageView>(R.id.btnAccept)
		lvKits = findViewById<ListView>(R.id.lvKits)
		tvDialogTitle = findViewById<TextView>(R.id.tvDialogTitle)
		btnLogo = findViewById<ImageView>(R.id.btnlogo)
		btnCloseDialog = findViewById<ImageView>(R.id.btnCloseDialog)
		btnEnd = findViewById<ImageButton>(R.id.btnEnd)
		spCategory = findViewById<Spinner>(R.id.spCategory)

		btnAccept.setOnClickListener(this)
		btnAccept.isFocusableInTouchMode = true
        btnSearch.setOnClickListener(this)
        btnCloseDialog.setOnClickListener(this)

		findViewById<TextView>(R.id.tvOfferPriceLabel).text = resources.getString(R.string.title_pps_recommended_price)

        // A view holds one click listener, so this replaces the one registered above: an accept
        // tap marks the screen for closing and sends any pending kit edit.
        btnAccept.setOnClickListener {
            bClose = true
			sendPendingKits()
		}

        // Gaining focus fires the accept click. Because of this, every btnAccept.requestFocus() in
        // close and onBackPressed also runs the accept handler.
        btnAccept.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                v.performClick()
        }

        // Lets the search button take focus once the filter field is focused.
        etFilter.setOnFocusChangeListener(fun(v: View, hasFocus: Boolean) {
			if (hasFocus)
                btnSearch.isFocusable = true
		})

        etFilter.setListener(this, 0, true)
        // Enter from a hardware key reruns the search from page 1.
        etFilter.setOnKeyListener(fun(_: View, keyCode: Int, _: KeyEvent): Boolean {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				pagination(1)
				return true
			}
			return false
		})
		
		// Also covers soft keyboards that report IME_NULL or IME_ACTION_SEND instead of a key
		// event.
		etFilter.setOnEditorActionListener(fun(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
			if (i == EditorInfo.IME_NULL || i == EditorInfo.IME_ACTION_SEND) {
				pagination(1)
				return true
			}
			return false
		})
		
		val view = findViewById<ConstraintLayout>(R.id.clMain)
        // Separator views tagged horizontal_line, recolored in setBrandColor.
        hlviews = Utils.getViewsByTag(view, "horizontal_line")
		
		lvKits.setOnItemClickListener(fun(_: AdapterView<*>, _: View, pos: Int, _: Long) {
            var intent: Intent
			var bundle: Bundle

			// Keeps a second tap from opening the detail screen twice. The flag is reset in
			// onActivityResult for request CODE_KITS_DESPIECE.
			if (!bShownDetalls) {
				bShownDetalls = true

                intent = Intent(this@MenuPricingKits, MenuPricingKitDetail::class.java)
                bundle = Bundle()
				bundle.putParcelable("kit", adapter.getItem(pos))
				intent.putExtras(bundle)
				startActivityForResult(intent, Globals.CODE_KITS_DESPIECE)
			}
		})
		
		// A placeholder category with id 0 sits at position 0 and stands for no category;
		// pagination sends a category_id only for positions above 0. The flag consumes the
		// selection event raised when the adapter is attached.
		bLoadingCategoriesSpinner = true
		categoriaKitAdapter = CategoriaKitAdapter(this, true)
		var kit = CategoriaKit()
        kit.id = 0L
		categoriaKitAdapter!!.add(kit)
		categoriaKitAdapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
		spCategory.adapter = categoriaKitAdapter
		initializeSpinners()
		
		// Counts pages from total_kits minus the selected rows on the current page: with 20 kits
		// and 3 selected, total is 17, 17 / 8 = 2 with remainder 1, so page 3, which pagination
		// turns into start offset 16.
		btnEnd.setOnClickListener {
			val sel = getSelectedItems()
            val total = total_kits - sel

            pagination(total / 8 + if (total % 8 == 0) 0 else 1)
		}

        tvShowSuggested = findViewById<TextView>(R.id.tvShowSuggested)
        ivShowSuggested = findViewById<ImageView>(R.id.ivShowSuggested)
        // Flipping the toggle swaps the checkbox image and reloads from offset 0 through
        // pagination(0).
        ivShowSuggested.setOnClickListener {
			showSuggested = !showSuggested

			val drawable: Drawable = if(showSuggested) {
				resources.getDrawable(R.drawable.checkbox_checked)
			} else {
				resources.getDrawable(R.drawable.checkbox)
			}

			ivShowSuggested.setImageDrawable(drawable)
			pagination(0)
		}
    }
	
	/**
	 * Missing longs, ints and booleans fall back to zero or false; the optional extras are read
	 * only when present, so otherwise their field defaults remain.
	 */
	private fun getBundle() {
	    val extras = intent.extras
		if (extras != null) {
			ref_id = extras.getLong("ref_id")
			closed = extras.getBoolean("closed")
			fromAverias = extras.getBoolean("fromAverias")
			modified = extras.getBoolean("modified")
			fleet = extras.getInt("fleet")
			source = extras.getInt("source")
			position = extras.getInt("position")
			workfile_id = extras.getLong("workfile_id")
			detail_id = extras.getLong("detail_id")
			vehicle_id = extras.getLong("vehicle_id")

            if (intent.hasExtra("action_id"))
                action_id = extras.getLong("action_id")

            if (intent.hasExtra("isActionBase")) {
                isActionBase = extras.getLong("isActionBase")
            }
			if (intent.hasExtra("branchVatTypes")) {
				branchVatTypes = extras.getParcelableArrayList<Vat>("branchVatTypes")!!
			}
        }
	}

	/**
	 * Returns "T" if any row now in the adapter has units above zero, else "F"; only the loaded
	 * page is checked, and every row's units must be non-null.
	 */
	private fun hasKits(): String {
		var selected = 0

		for (i in 0 .. adapter.count -1) {
            val kit = adapter.getItem(i) as MenuPricingKit

            val cantidad = kit.units!!
			
			if (cantidad > 0)
				selected++
		}
		
		return if (selected > 0) "T" else "F"
	}
	
	public override fun onBackPressed() {
		val bundle = Bundle()

		// This result has no accion or position; the focus request below also runs the accept
		// handler, which can replace this result through close.
		bundle.putString("kits", this.hasKits())
		bundle.putBoolean("fromAverias", fromAverias!!)
		bundle.putBoolean("modified", modified)

        val intent = Intent()

		intent.putExtras(bundle)
		intent.putExtra("kitsAveria", this.kitsAveria as Serializable)
		setResult(Activity.RESULT_OK, intent)

		btnAccept.requestFocus()

        super.onBackPressed()
	}

    /**
     * Called when either handler finishes; each handler is matched by identity and its reference
     * is cleared at the end, so a callback from a handler that is no longer current reaches only
     * the shared cleanup.
     */
    override fun syncDone(success: Boolean, handler: SyncHandler) {
        if (success) {
            if (handler === handlerMenuPricingGetVehicleKits) {
				bSearching = false
				total_selected = handlerMenuPricingGetVehicleKits!!.total_selected
                hasSuggestedElements = handlerMenuPricingGetVehicleKits!!.hasSuggestedElements

                if (hasSuggestedElements == 1) {
					tvShowSuggested.visibility = View.VISIBLE
					ivShowSuggested.visibility = View.VISIBLE
				} else {
					tvShowSuggested.visibility = View.INVISIBLE
					ivShowSuggested.visibility = View.INVISIBLE
				}

				checkPagination(handlerMenuPricingGetVehicleKits!!.total, total_selected)

				// Rebuilds the page: counts rows with units above zero and refills the adapter
				// with the handler's kits.
				total_selected_page = 0
                total_kits = handlerMenuPricingGetVehicleKits!!.total
				adapter.clear()

				for (i in 0 .. this.handlerMenuPricingGetVehicleKits!!.kits.size -1) {
					val kit = this.handlerMenuPricingGetVehicleKits!!.kits[i]

					if (kit.units!! > 0)
						total_selected_page++

					adapter.add(kit)
				}

				adapter.notifyDataSetChanged()
				paging = false

				// The listener is detached while the category adapter is refilled and reselected,
				// and initializeSpinners below reattaches it, so these changes do not start
				// another load.
				spCategory.onItemSelectedListener = null
				categoriaKitAdapter!!.clear()
				var kit = CategoriaKit()
                kit.id = 0L

                categoriaKitAdapter!!.add(kit)

				for (i in 0 .. this.handlerMenuPricingGetVehicleKits!!.kit_categories!!.size -1) {
					kit = this.handlerMenuPricingGetVehicleKits!!.kit_categories!![i]

					// The special-offer category arrives as a fixed key and is shown with a
					// localized title.
					if (kit.description!!.compareTo("PPS_SPECIAL_OFFER_CATEGORY", ignoreCase = true) == 0) {
						handlerMenuPricingGetVehicleKits!!.kit_categories!![i].description = getString(R.string.title_pps_special_offer_category)
					}

					categoriaKitAdapter!!.add(handlerMenuPricingGetVehicleKits!!.kit_categories!![i])
				}

				spCategory.setSelection(0)

				// Restores the selection: an explicit category_id picks its matching entry, the
				// last one if several match, otherwise a nonzero detail_category_id picks the
				// first match. Setting bLoadingCategoriesSpinner first makes the listener treat
				// that selection as programmatic.
				if (handlerMenuPricingGetVehicleKits!!.category_id!!.isNotEmpty()) {
					for (n in 0 until categoriaKitAdapter!!.count) {
						if (handlerMenuPricingGetVehicleKits!!.category_id!!.compareTo((categoriaKitAdapter!!.getItem(n) as CategoriaKit).id.toString()) == 0) {
							bLoadingCategoriesSpinner = true
							spCategory.setSelection(n)
						}
					}
				}
				else {
				    if (handlerMenuPricingGetVehicleKits!!.detail_category_id != 0L) {
						for (n in 0 until categoriaKitAdapter!!.count) {
							val detail_category_id = handlerMenuPricingGetVehicleKits!!.detail_category_id

							if (detail_category_id == (categoriaKitAdapter!!.getItem(n) as CategoriaKit).id) {
								bLoadingCategoriesSpinner = true
								spCategory.setSelection(n)
								break
							}
						}
					}
				}

				initializeSpinners()

				// An empty result with no filter and no category means the vehicle has no kits at
				// all; the progress dialog is dismissed and OK on the message closes the screen.
				if (handlerMenuPricingGetVehicleKits!!.kits.size == 0 && handlerMenuPricingGetVehicleKits!!.filter.isEmpty() && handlerMenuPricingGetVehicleKits!!.category_id!!.isEmpty()) {
					if (!Utils.checkActivityIsFinishing(this)) {
	                    if (progressDialog != null) {
		                    progressDialog!!.dismiss()
							progressDialog = null
						}
	                }

					val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.cancel()
                        close()
                    }

					Utils.showMessage(getString(R.string.title_pps_vin_without_kits), "OK", this, onClickListener)
				}
			} else if (handler === handlerMenuPricingKit) {
				// Applies the update only if the server returned a workfile kit id and the row
				// still exists: the row keeps that id while its units are positive and gets 0
				// otherwise, takes the returned price, and the current page is reloaded.
				if (this.handlerMenuPricingKit!!.kit!!.wf_kit_id!! > 0 && this.handlerMenuPricingKit!!.position < adapter.count) {
					if (this.handlerMenuPricingKit!!.kit!!.units!! > 0)
                        (adapter.getItem(handlerMenuPricingKit!!.position) as MenuPricingKit).wf_kit_id = this.handlerMenuPricingKit!!.kit!!.wf_kit_id
					else
                        (adapter.getItem(handlerMenuPricingKit!!.position) as MenuPricingKit).wf_kit_id = 0

                    (adapter.getItem(handlerMenuPricingKit!!.position) as MenuPricingKit).price = this.handlerMenuPricingKit!!.kit!!.price
					modified = true
					if (0L == detail_id) {
						verifi_Ipv()
					}
					pagination(page)
				}

				// Cleared whether or not the update was applied; if accept was pressed, the screen
				// closes now.
				bUpdating = false
				if (bClose)
					close()
			}
        } else {
			// Cancelled handlers skip error handling and reach only the shared cleanup below.
			if (!handler.cancelled) {
				Utils.checkAccess(this, handler)

				if (handler === handlerMenuPricingGetVehicleKits)
					bSearching = false

				// Session errors end the screen with result code RESULT_CODE_ACCESS_DENIED. The kit
				// summary is still returned.
				if (handler.errorMessage != null && (handler.errorMessage.equals("00001_INVALID_VALIDATION_KEY", ignoreCase = true) || handler.errorMessage.equals("ACCESS_DENIED", ignoreCase = true))) {

					val bundle = Bundle()

					bundle.putString("accion", "datos")
					bundle.putString("kits", this.hasKits())
					bundle.putInt("position", position)
					bundle.putBoolean("fromAverias", fromAverias!!)
					bundle.putBoolean("modified", modified)

					val intent = Intent()
					intent.putExtras(bundle)
					intent.putExtra("kitsAveria", this.kitsAveria as Serializable)

                    if (!Utils.checkActivityIsFinishing(this)) {
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                            progressDialog = null
                        }
                    }

					setResult(Globals.RESULT_CODE_ACCESS_DENIED, intent)
					// The focus listener is removed first so requestFocus does not run the accept
					// handler and start more kit updates while finishing.
					btnAccept.onFocusChangeListener = null
					btnAccept.requestFocus()

                    finish()
				} else {
					if (handler.errorMessage != null) {
						// Known VIN error codes get their own message and any other code uses the
						// generic error text; OK on the message closes the screen.
						var msg = getString(R.string.title_pps_error)

						if (handler.errorMessage.equals("PPS_VIN_NOT_EXISTS", ignoreCase = true))
							msg = getString(R.string.title_pps_vin_no_exists)
						else if (handler.errorMessage.equals("PPS_VIN_STOLEN", ignoreCase = true))
							msg = getString(R.string.title_pps_vin_stolen)
						else if (handler.errorMessage.equals("PPS_VIN_SCRAPPED", ignoreCase = true))
							msg = getString(R.string.title_pps_vin_scrapped)
						else if (handler.errorMessage.equals("PPS_VIN_BLACKLISTED", ignoreCase = true))
							msg = getString(R.string.title_pps_vin_blacklisted)
						else if (handler.errorMessage.equals("PPS_VIN_INVALID_BRAND", ignoreCase = true))
							msg = getString(R.string.title_pps_vin_invalid_brand)

						if (!Utils.checkActivityIsFinishing(this)) {
                            if (progressDialog != null) {
								progressDialog!!.dismiss()
								progressDialog = null
                            }
						}

                        val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
                            dialog.cancel()
                            close()
                        }

						Utils.showMessage(msg, "OK", this, onClickListener)

					}
				}

				if (!Utils.checkActivityIsFinishing(this)) {
	                if (progressDialog != null) {
						progressDialog!!.dismiss()
						progressDialog = null
	                }
				}

				// A failed update during accept still closes the screen instead of leaving it
				// waiting.
				if (handler === handlerMenuPricingKit) {
					if (bClose)
						close()
				}
			}
        }

		if (!Utils.checkActivityIsFinishing(this)) {
            // Skipped for the kit handler: after an applied update, pagination has just shown the
            // progress dialog for the reload.
            if (progressDialog != null && handler != handlerMenuPricingKit) {
				progressDialog!!.dismiss()
				progressDialog = null
            }
		}

		// Clearing the reference lets the next request build a fresh handler and keeps later
		// identity checks from matching this one.
		if (handler === handlerMenuPricingGetVehicleKits)
			handlerMenuPricingGetVehicleKits = null

		if (handler === handlerMenuPricingKit)
			handlerMenuPricingKit = null
	}
	
	/**
	 * Sends one row's current state to the server or flags it for later. A row is sent only with a
	 * connection and either a wf_kit_id above 0 or exactly 1 unit; wf_kit_id 0 with units 2 is
	 * only flagged modified, and sendPendingKits picks it up on the next reload or accept.
	 */
	fun updateData(pos: Int) {
		// Waits briefly while an earlier update is flagged as running, and again for unlinked rows
		// whose units are not 1.
		if (bUpdating) {
			try {
				Thread.sleep(200)
			} catch (e: Exception) {
			}
		}

        if ((adapter.getItem(pos) as MenuPricingKit).wf_kit_id != null && (adapter.getItem(pos) as MenuPricingKit).wf_kit_id!! == 0L) {
			if ((adapter.getItem(pos) as MenuPricingKit).units == null || (adapter.getItem(pos) as MenuPricingKit).units != 1) {
				try {
					Thread.sleep(500)
				} catch (e: Exception) {
				}

			}
		}

        Utils.dlog("updateData wf_kit_id : ${(adapter.getItem(pos) as MenuPricingKit).wf_kit_id.toString()} units : ${(adapter.getItem(pos) as MenuPricingKit).units}")

        if (Utils.checkInternetConnection(this)) {
            if ((adapter.getItem(pos) as MenuPricingKit).wf_kit_id!! > 0 || (adapter.getItem(pos) as MenuPricingKit).units != null && (adapter.getItem(pos) as MenuPricingKit).units == 1) {
                // The handler keeps the row position, which syncDone uses to write the returned id
                // and price back to the same row.
                bUpdating = true
                handlerMenuPricingKit = SyncHandlerMenuPricingKit(this, this)
                handlerMenuPricingKit!!.detail_id = detail_id
                handlerMenuPricingKit!!.id = (adapter.getItem(pos) as MenuPricingKit).id!!
                handlerMenuPricingKit!!.ref_id = action_id
                handlerMenuPricingKit!!.kit = adapter.getItem(pos)
                handlerMenuPricingKit!!.workfile_id = workfile_id
                handlerMenuPricingKit!!.fleet = fleet
                handlerMenuPricingKit!!.position = pos

                handlerMenuPricingKit!!.start()
            } else {
                (adapter.getItem(pos) as MenuPricingKit).modified = true
            }
        } else {
            (adapter.getItem(pos) as MenuPricingKit).modified = true
		}
		
		// Mirrors the row's units into kitsAveria: an entry with the same id and importer_id is
		// updated in place, otherwise a new one is added, whether or not the update was sent.
		if (fromAverias!!) {
            val kitAveria = MenuPricingKit()
            kitAveria.id = (adapter.getItem(pos) as MenuPricingKit).id
            kitAveria.units = (adapter.getItem(pos) as MenuPricingKit).units
            kitAveria.importer_id = (adapter.getItem(pos) as MenuPricingKit).importer_id

			var bExists = false

			for (i in 0 .. kitsAveria.size -1) {
				if (kitsAveria[i].id == kitAveria.id && kitsAveria[i].importer_id!! == kitAveria.importer_id!!) {
					bExists = true
					kitsAveria[i].units = (adapter.getItem(pos) as MenuPricingKit).units
					break
				}
			}
			
			if (!bExists)
                kitsAveria.add(kitAveria)
		}
	}
	
	/**
	 * Recolors the title bar, buttons, checkbox and separators from Theme; runs from onResume, so
	 * the colors are set again each time the screen returns.
	 */
	public override fun setBrandColor() {
		val view: RelativeLayout = findViewById<RelativeLayout>(R.id.dialog_titlebar_cl)
		view.setBackgroundColor(Theme.getBrandColor())

		Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor())

		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
		Theme.setImageButtonEnabled(this, btnSearch, true, Theme.getBrandColor(), Theme.getBrandColor())
		Theme.setImageViewEnabled(this, ivShowSuggested, true, Theme.getSecondaryColor(), Theme.getSecondaryColor())

		tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
		tvDialogTitle.setTextColor(Theme.getTextColor())

		hlviews.forEach {
			it.setBackgroundColor(Theme.getSecondaryColor())
		}
	}

	/**
	 * Sends at most one modified row per call: its flag is cleared, and updateData either starts a
	 * request or sets the flag again. pending is true only when a request started, in which case
	 * syncDone does the closing; otherwise a pending accept closes at once.
	 */
	private fun sendPendingKits() {
		var pending = false

		for (i in 0 .. adapter.count -1) {
            if ((adapter.getItem(i) as MenuPricingKit).modified) {
                (adapter.getItem(i) as MenuPricingKit).modified = false
				updateData(i)
				pending = !(adapter.getItem(i) as MenuPricingKit).modified
				break
			}
		}
		
		if (bClose && !pending)
			close()
	}
	
	/**
	 * pagenum 0 loads from offset 0 and keeps page at 1; any other value maps to offset (pagenum -
	 * 1) * 8, so page 4 starts at 24.
	 */
	public override fun pagination(pagenum: Int) {
		if (bSearching)
			return

		Utils.forceHideKeyboard(this)

        bSearching = true
		bLoadingCategoriesSpinner = false
        var pStart = 0

		if (pagenum != 0) {
			pStart = (pagenum - 1) * 8
		}

        // Pending edits go out before the list is replaced, since syncDone clears the adapter.
        sendPendingKits()

        page = if (pagenum == 0) 1 else pagenum
		loading()
		handlerMenuPricingGetVehicleKits = SyncHandlerMenuPricingGetVehicleKits(this, this)
        handlerMenuPricingGetVehicleKits!!.ref_id = this.ref_id!!
        handlerMenuPricingGetVehicleKits!!.detail_id = detail_id
		handlerMenuPricingGetVehicleKits!!.workfile_id = workfile_id
		handlerMenuPricingGetVehicleKits!!.vehicle_id = vehicle_id
        handlerMenuPricingGetVehicleKits!!.filter = etFilter.text.toString()
		handlerMenuPricingGetVehicleKits!!.fleet = fleet
        handlerMenuPricingGetVehicleKits!!.closed = if (closed!!) 1 else 0
        handlerMenuPricingGetVehicleKits!!.source = source

		if (action_id > 0L) {
            handlerMenuPricingGetVehicleKits!!.ref_id = action_id
            handlerMenuPricingGetVehicleKits!!.source = 3
		}

		// Only the first request asks for the category list.
		if (bInitLoad!!) {
            handlerMenuPricingGetVehicleKits!!.categories = 1
			bInitLoad = false
		} else {
            handlerMenuPricingGetVehicleKits!!.categories = 0
		}
		
		if (spCategory.selectedItemPosition > 0) {
			val id = (spCategory.getItemAtPosition(spCategory.selectedItemPosition) as CategoriaKit).id
			handlerMenuPricingGetVehicleKits!!.category_id = id!!.toString()
		}

		// The checkbox image is set again from isActionBase here, so the toggle shows as checked
		// only when suggestions can be sent.
		if (showSuggested) {
		    if (isActionBase > 0L) {
				ivShowSuggested.setImageDrawable(resources.getDrawable(R.drawable.checkbox_checked))
                handlerMenuPricingGetVehicleKits!!.showSuggested = 1
            } else {
				ivShowSuggested.setImageDrawable(resources.getDrawable(R.drawable.checkbox))
                handlerMenuPricingGetVehicleKits!!.showSuggested = 0
			}
		} else {
            handlerMenuPricingGetVehicleKits!!.showSuggested = 0
		}

        handlerMenuPricingGetVehicleKits!!.start = pStart
		handlerMenuPricingGetVehicleKits!!.start()
	}
	
	/**
	 * Clearing the filter text reruns the search from page 1.
	 */
	override fun didClearText(pos: Int) {
		pagination(1)
	}

	/**
	 * For CODE_KIT_PRICE, pos in the result names the row; an OK result stores the offer choice
	 * and price, stores a price of 0 or less as -1.0, and sends the row through updateData.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == Globals.CODE_KIT_PRICE) {
            bShownEdit = false
			if (data != null && resultCode == Activity.RESULT_OK) {
                val bundle = data.extras
				val position = bundle!!.getInt("pos")

				(adapter.getItem(position) as MenuPricingKit).use_offer_price = data.extras!!.getBoolean("use_offer_price")
				val price = data.extras!!.getDouble("price")

				if (price > 0)
                    (adapter.getItem(position) as MenuPricingKit).edit_price = price
				else
                    (adapter.getItem(position) as MenuPricingKit).edit_price = -1.0

				if (data.hasExtra("kit")) {
                    val kit = data.extras!!.getParcelable<Parcelable>("kit") as MenuPricingKit

                    // Rows with zero-length labours take the parts returned by the price editor.
                    if ((adapter.getItem(position) as MenuPricingKit).hasZeroLengthLabours()) {
                        (adapter.getItem(position) as MenuPricingKit).zero_lenght_labours = true
                        (adapter.getItem(position) as MenuPricingKit).parts = kit.parts
                    }
				}
				
				updateData(position)
			} else if (data != null) {
				val bundle = data.extras
				val position = bundle!!.getInt("pos")

				if ((adapter.getItem(position) as MenuPricingKit).units!! > 0)
                    (adapter.getItem(position) as MenuPricingKit).units = (adapter.getItem(position) as MenuPricingKit).units!! - 1

                adapter.notifyDataSetChanged()
			}
        }
		else if (requestCode == Globals.CODE_KITS_DESPIECE) {
            bShownDetalls = false
        }
	}
	
	/**
	 * Clears the matching handler reference and passes its error message to
	 * Utils.parseHandlerMessage.
	 */
	public override fun catchHandlerMessage(handler: SyncHandler) {
		if (handler === handlerMenuPricingGetVehicleKits)
			handlerMenuPricingGetVehicleKits = null

		if (handler === handlerMenuPricingKit)
			handlerMenuPricingKit = null

		Utils.parseHandlerMessage(this, handler.errorMessage)
	}
	
	/**
	 * Returns the kit summary with accion datos and the caller's position; firstKitName is the
	 * description of the list's first row whenever any loaded row has units.
	 */
	fun close() {
		val bundle = Bundle()
		bundle.putString("accion", "datos")
		bundle.putString("kits", this.hasKits())
		bundle.putBoolean("fromAverias", fromAverias!!)
		bundle.putBoolean("modified", modified)
		bundle.putInt("position", position)

		if (hasKits() == "T") {
			bundle.putString("firstKitName", (adapter.getItem(0) as MenuPricingKit).description)
		}

		val intent = Intent()
		intent.putExtras(bundle)
		intent.putExtra("kitsAveria", kitsAveria as Serializable)

		setResult(Activity.RESULT_OK, intent)
		btnAccept.requestFocus()
		finish()
	}
	
	/**
	 * A selection reloads from offset 0 unless bLoadingCategoriesSpinner is set, in which case
	 * that one event is consumed and the flag cleared.
	 */
	fun initializeSpinners() {
		spCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
				if (!bLoadingCategoriesSpinner!!) pagination(0)
				else bLoadingCategoriesSpinner = false
			}

			override fun onNothingSelected(parent: AdapterView<*>) {}
		}
	}
	
	/**
	 * Any touch or key clears the flag, so the next selection, made by the user, reloads the list.
	 */
	override fun onUserInteraction() {
		super.onUserInteraction()
		bLoadingCategoriesSpinner = false
	}

	/**
	 * Same count as hasKits but as a number; the end button uses it.
	 */
	private fun getSelectedItems(): Int {
        var sel = 0

        for (i in 0 .. adapter.count -1) {
			val cantidad = (adapter.getItem(i) as MenuPricingKit).units!!

			if (cantidad > 0)
				sel++
		}

        return sel
	}

	/**
	 * Writes HAS_SELECTED_EXTERNAL_KITS as "1" if a row has units, else "0", to the checklist
	 * detail id found among the rows scanned. The scan stops at the first selected row, so rows
	 * with checklist ids 0 and 55, the second holding 2 units, give 55 and "1"; nothing is written
	 * without a positive id.
	 */
	private fun verifi_Ipv() {
        var value: String = "0"
		var wf_kit_checklist_detail = 0L

		for (i in 0 .. adapter.count -1) {
            if ((adapter.getItem(i) as MenuPricingKit).id_wf_kit_checklist_detail!! > 0) {
                wf_kit_checklist_detail = (adapter.getItem(i) as MenuPricingKit).id_wf_kit_checklist_detail!!
            }

            if ((adapter.getItem(i) as MenuPricingKit).units!! > 0) {
                value = "1"
                break
            }
		}

		if (wf_kit_checklist_detail > 0) {
			IpvMaestroDetalle.update(wf_kit_checklist_detail, "HAS_SELECTED_EXTERNAL_KITS", value, this)
		}
	}
}
