/*
 * Runs a password-change dialog reached either from a login flow, which supplies account, user
 * name and old password as extras, or from an https recovery link that is checked before use. For
 * a link, onCreate sets the app language from the link's path and forces one recreate; only the
 * recreated instance reads the link's key and starts SyncHandlerGetValidationKeyData, whose
 * success fills the account and user fields. Accept validates the input fields and starts
 * SyncHandlerUpdatePassword. Both handlers report through syncDone or catchHandlerMessage, which
 * match them by reference against the stored fields and reset those fields; syncDone also
 * dismisses the shared progress dialog.
 */
package ifs.ra.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetValidationKeyData
import ifs.ra.sync.SyncHandlerUpdatePassword
import java.util.Locale

/**
 * Implements SyncHandlerDelegate so the two handlers created here, each built with this activity
 * as delegate, report back into syncDone or catchHandlerMessage with themselves as argument.
 */
class ChangePassword : BaseActivity(), SyncHandlerDelegate {

	private var tvDialogTitle: TextView? = null
	private var etPassword: EditText? = null
	private var etPassword2: EditText? = null
	private var etOldPassword: EditText? = null
	private var btnAccept: ImageView? = null
	private var btnCloseDialog: ImageView? = null
	/**
	 * Written in onSaveInstanceState and read back in onCreate to tell the first instance from the
	 * recreated one.
	 */
	private var alreadyRecreated = false
	private var userId: Long = 0
	/**
	 * account, userName and oldPassword start empty and are filled either from the login extras in
	 * getBundle or from the validated key in syncDone; they feed the update request and Login.
	 */
	private var account: String = ""
	private var userFullName: String = ""
	private var userName: String = ""
	/**
	 * Empty means doAccept does not require the old-password field; non-empty means the typed old
	 * password must equal it exactly.
	 */
	private var oldPassword: String = ""

	/**
	 * Each handler field holds the running request or null; callbacks compare the incoming handler
	 * with these references to know which request finished.
	 */
	private var handlerGetValidationKeyData: SyncHandlerGetValidationKeyData? = null

	private var handlerUpdatePassword: SyncHandlerUpdatePassword? = null

	override fun onCreate (savedInstanceState: Bundle?) {
		// Set before super.onCreate so a touch outside the dialog window does not close it.
		setFinishOnTouchOutside(false)
		super.onCreate(savedInstanceState)

		// The language from the link is stored and applied before the layout is inflated;
		// parseLanguageData gives an empty string when the link does not qualify.
		if (intent?.data != null) {
			Globals.setvLanguage(this, parseLanguageData())
			Utils.updateResources(this, Globals.getvLanguage())
		}

		// se fuerza un recreate() si la pantalla aún no se ha recreado
		var recreating = false
		if (savedInstanceState != null) {
			// The saved flag stops a loop: the first instance recreates once, and the recreated
			// one reads true and carries on. Link handling below is skipped on the instance that
			// called recreate().
			if (!savedInstanceState.getBoolean("alreadyRecreated")) {
				alreadyRecreated = true
				recreating = true
				recreate()
			} else {
				alreadyRecreated = true
			}
		} else {
			alreadyRecreated = true
			recreating = true
			recreate()
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.change_password)

		Globals.isLoginOut = false

		getViews()
		getBundle()
		if (!recreating)
			parseLinkData()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// se guarda el estado de la pantalla por si se realiza el recreate()
		outState.putBoolean("alreadyRecreated", alreadyRecreated)
	}

	private fun getViews() {
		etPassword =  findViewById(R.id.etPassword)
		etPassword2 =  findViewById(R.id.etPassword2)

		etOldPassword = findViewById(R.id.etOldPassword)
		etOldPassword!!.isCursorVisible = true
		etOldPassword!!.requestFocus()

		btnCloseDialog = findViewById(R.id.btnCloseDialog)

		btnAccept = findViewById(R.id.btnAccept)
		btnAccept!!.setOnClickListener { doAccept() }

		tvDialogTitle = findViewById(R.id.tvDialogTitle)
		tvDialogTitle!!.text =  getString(R.string.title_login)

		btnCloseDialog!!.setOnClickListener { finish() }
	}

	private fun getBundle() {
		val extra = intent.extras
		if (extra != null) {
			// Extras are read only when both username and old_password are present; otherwise all
			// three fields stay empty, which is the state a recovery link works from.
			if (intent.hasExtra("username") && intent.hasExtra("old_password")) {
				account = extra.getString("account") as String
				userName = extra.getString("username") as String
				oldPassword = extra.getString("old_password") as String
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// Accept is re-enabled on every resume.
		Theme.setImageViewEnabled(this, btnAccept, true)
		val btnlogo = findViewById<View>(R.id.btnlogo) as ImageView
		setBrandColor()
	}

	private fun setBrandColor() {
		tvDialogTitle!!.setBackgroundColor(Theme.getBrandColor()) //BRAND
		tvDialogTitle!!.setTextColor(Theme.getTextColor()) //TEXT
		btnCloseDialog!!.setBackgroundColor(Theme.getBrandColor()) //BRAND
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
	}

	private fun parseLinkData() {
		var data : Uri? = null
		if (intent != null)
			data = intent.data
		if (data != null) {
			val scheme = data.scheme
			val uriScheme = scheme!!.lowercase(Locale.getDefault())

			val uriHost = data.host!!.lowercase(Locale.getDefault())
			// Only https links whose lowercased host ends with the expected domain suffix and
			// whose path contains newpassword are acted on; any other link is ignored.
			if ("https" == uriScheme && uriHost.endsWith(".appdomain.example")) {
				val path = data.path!!
				if (path.contains("newpassword")) {
					// The key query parameter is what the validation request checks.
					val key = data.getQueryParameter("key") as String
					getValidationKeyData(key)
				}
			}
		}
	}

	private fun parseLanguageData() : String {
		var data : Uri? = null
		if (intent != null)
			data = intent.data
		if (data != null) {
			val scheme = data.scheme
			val uriScheme = scheme!!.lowercase(Locale.getDefault())

			val uriHost = data.host!!.lowercase(Locale.getDefault())
			if ("https" == uriScheme && uriHost.endsWith(".appdomain.example")) {
				val path = data.path!!
				if (path.contains("newpassword")) {
					// Splitting keeps a leading empty segment: "/p/en/q/newpassword/k" gives ["",
					// "p", "en", "q", "newpassword", "k"], six items, so segments[2] is "en".
					val segments = data.path!!.split("/")
					if(segments.size == 6)
						return segments[2]
				}
			}
		}

		// Any other link, or a path of another length, yields the empty string.
		return ""
	}

	// Actions
	// --------------------------------------------------------------------------------------------------------------------------------
	private fun getValidationKeyData(key : String) {
		// The progress dialog is shown before the request starts; syncDone dismisses it when the
		// handler reports.
		val comentario = resources.getString(R.string.comentario3)
		refreshLoading(comentario)
		handlerGetValidationKeyData = SyncHandlerGetValidationKeyData(this, this)
		handlerGetValidationKeyData!!.recoverykey = key
		handlerGetValidationKeyData!!.start()
	}

	private fun updatePassword() {
		val comentario = resources.getString(R.string.comentario3)
		refreshLoading(comentario)
		handlerUpdatePassword = SyncHandlerUpdatePassword(this, this)
		handlerUpdatePassword!!.account = account
		handlerUpdatePassword!!.user_name = userName
		handlerUpdatePassword!!.old_password = oldPassword
		// The new password comes from the confirmation field; doAccept has already checked that it
		// equals the first field.
		handlerUpdatePassword!!.new_password = etPassword2!!.text.toString()
		handlerUpdatePassword!!.start()
	}

	private fun refreshLoading(msg : String) {
		val cancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
		// The current progressDialog is passed in and the returned one stored back, so syncDone
		// can dismiss it later.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, msg)
	}
	private fun showLoginPage() {
		// Login gets the account and user name, and finish() removes this dialog from the back
		// stack.
		val intentAction = Intent(this, Login::class.java)
		intentAction.putExtra("account", account)
		intentAction.putExtra("user_name", userName)
		startActivity(intentAction)
		finish()
	}


	// --------------------------------------------------------------------------------------------------------------------------------
	// listeners
	private fun doAccept() {
		// All three fields are required, the old password only when Login passed one (a recovery
		// link has none). Old password, then match, are checked in that order before any request
		// is made.
		if (etPassword!!.length() == 0 || etPassword2!!.length() == 0 || (oldPassword.isNotEmpty() && etOldPassword!!.length() == 0)) {
			Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this)
			etPassword!!.requestFocus()
			return
		}
		// When no old password was passed, this compares against an empty string, so the field
		// must be left empty to continue.
		if (etOldPassword!!.text.toString() != oldPassword) {
			Utils.showMessage(getString(R.string.title_password_incorrect), getString(R.string.title_ok), this)
			etOldPassword!!.requestFocus()
			return
		}
		if (!etPassword!!.text.toString().equals(etPassword2!!.text.toString())) {
			Utils.showMessage(getString(R.string.title_contrasenas_no_coinciden), getString(R.string.title_ok), this)
			etPassword!!.requestFocus()
			return
		}
		updatePassword()
	}


	override fun syncDone(success : Boolean, handler : SyncHandler?) {
		if (success) {
			// Handlers are matched by identity with the stored fields.
			if (handler === handlerGetValidationKeyData) {
				// Account data from the validated key is stored globally and kept for showLoginPage.
				Globals.setAccountData(this, handlerGetValidationKeyData!!.account, handlerGetValidationKeyData!!.validation_key)
				account = handlerGetValidationKeyData!!.account
				userFullName = handlerGetValidationKeyData!!.name
				userName = handlerGetValidationKeyData!!.username
				userId = handlerGetValidationKeyData!!.id
			}
			else if (handler === handlerUpdatePassword) {
				// Success shows a message whose button closes it and opens Login.
				val cancelListener =
					DialogInterface.OnClickListener { dialogInterface, i ->
						dialogInterface.cancel()
						showLoginPage()
					}
				Utils.showMessage(getString(R.string.title_data_modified), getString(R.string.ok), this, cancelListener)
			}
		} else if (!handler!!.cancelled) {
			if (handler == handlerGetValidationKeyData) {
				// Only the invalid-key error shows a message, and closing it leads to Login; other
				// errors show nothing beyond the dialog being dismissed below.
				if (handlerGetValidationKeyData!!.errorMessage == "26005_INVALID_RECOVERY_KEY") {
					val cancelListener =
						DialogInterface.OnClickListener { dialogInterface, i ->
							dialogInterface.cancel()
							showLoginPage()
						}
					Utils.showMessage(getString(R.string.title_link_not_valid), getString(R.string.ok), this, cancelListener)
				}
			}
			else if (handler == handlerUpdatePassword) {
				// The invalid-credentials and same-as-old errors clear both new-password fields; a
				// weak password leaves them as typed.
				if (handlerUpdatePassword!!.errorMessage == "01001_INVALID_USERNAME_PASSWORD") {
					Utils.showMessage(getString(R.string.incidenciaentrar), getString(R.string.passwordincorrecto), this)
					etPassword!!.setText("")
					etPassword2!!.setText("")
				} else if (handlerUpdatePassword!!.errorMessage == "09002_PASSWORD_TOO_WEAK") {
					Utils.showMessage(getString(R.string.title_contrasena_debil), getString(R.string.title_ok), this)
				} else if (handlerUpdatePassword!!.errorMessage == "09003_NEW_PASSWORD_SAME_AS_OLD_PASSWORD") {
					Utils.showMessage(getString(R.string.title_new_password_same_as_old_password), getString(R.string.title_ok), this)
					etPassword!!.setText("")
					etPassword2!!.setText("")
				}
			}
		}

		// The reference is reset after every outcome, success, failure or cancellation, so a later
		// callback cannot match a finished request.
		if (handler == handlerGetValidationKeyData) {
			handlerGetValidationKeyData = null
		}
		if (handler == handlerUpdatePassword) {
			handlerUpdatePassword = null
		}
		// The progress dialog is dismissed only while the activity is not finishing.
		if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
			progressDialog!!.dismiss()
			progressDialog = null
		}
	}

	/**
	 * Drops the matching handler reference and hands the handler's error message to
	 * Utils.parseHandlerMessage; unlike syncDone it does not dismiss the progress dialog here.
	 */
	override fun catchHandlerMessage(handler : SyncHandler?) {
		if (handler === handlerGetValidationKeyData)
			handlerGetValidationKeyData = null
		if (handler === handlerUpdatePassword)
			handlerUpdatePassword = null

		Utils.parseHandlerMessage(this, handler!!.errorMessage)
	}
}
