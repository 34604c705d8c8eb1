/*
 * Shows the address passed in the "MAIL" extra in an editable field, in a dialog-style activity,
 * and returns the edited text to the caller under the same key. Accepting a non-empty address
 * requires Utils.isEmailValid to pass. An empty field is returned as is.
 */
package ifs.ra.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

public class Enviomail extends BaseActivity implements View.OnClickListener {
	private TextView tvDialogTitle;
	private EditText email;

	public void onCreate(Bundle savedInstanceState) {
		// Touches outside the dialog window do not dismiss it, so only the close or accept buttons
		// end the activity.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enviomail);
		getViews();
		getBundle();
		tvDialogTitle.setText(getString(R.string.enviarmail));
	}

	private void getBundle() {
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry an extras bundle, because getExtras() result is used
		// without a null check.
		String mail = extras.getString("MAIL");
		email.setText(mail);
	}

	private void getViews() {
		ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
		ImageView btnaceptar = findViewById(R.id.btnaceptar);
		tvDialogTitle = findViewById(R.id.tvDialogTitle);
        email = findViewById(R.id.email);

		btnCloseDialog.setOnClickListener(this);
		btnaceptar.setOnClickListener(this);
		Theme.setImageViewEnabled(this, btnaceptar, true);
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
		findViewById(R.id.hl1).setBackgroundColor(Theme.getBrandColor());

		// If any view already has focus, the soft keyboard is hidden so the dialog opens without
		// it covering the field.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCloseDialog) {
			// No result is set here, so the caller gets Android's default RESULT_CANCELED and no
			// "MAIL" extra.
			finish();
		} else if (id == R.id.btnaceptar) {
			// Validation runs only for non-empty text. An invalid address shows a message,
			// refocuses the field and keeps the dialog open, while an empty field falls through
			// and is returned as "".
			if (!email.getText().toString().equalsIgnoreCase("")){
				if (!Utils.isEmailValid(email.getText().toString())) {
					Utils.showMessage(getString(R.string.title_email_invalido), getString(R.string.title_ok), this);
					email.requestFocus();
					return;
				}
			}
			Bundle bun = new Bundle();

			bun.putString("MAIL", email.getText().toString());

			Intent result = new Intent();
			result.putExtras(bun);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
