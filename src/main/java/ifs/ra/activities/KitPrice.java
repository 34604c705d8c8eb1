/*
 * Asks for a kit price and returns it to the caller with the position it was given. The field is
 * limited to 0 through 99999999.99 with integer and decimal digit counts from Globals, and the
 * accept button is enabled only while the field has text. Accepting finishes with RESULT_OK,
 * extras "pos" and "price".
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.common.InputFilterDoubleMinMax;

public class KitPrice extends BaseActivity implements View.OnClickListener {

	private ImageView btnaceptar;
	private EditText etPrice;
	private TextView tvPrice;
	private TextView tvDialogTitle;
	private View hl1;

	private int pos = 0;
	private Double price = 0.0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kit_price);
		Globals.init(this);
		// getViews must run before getBundle, which writes into etPrice and toggles btnaceptar.
		getViews();
		getBundle();
		tvDialogTitle.setText(getString(R.string.title_kit_price_title));

	}

	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		pos = bundle.getInt("pos");
		price = bundle.getDouble("price");
		// Bundle.getDouble returns 0.0 when "price" is absent, so a missing price shows "0.0" with
		// the button enabled; a negative price, such as -1, leaves the field empty and the button
		// disabled until the user types.
		if(price >= 0){
			etPrice.setText(price.toString());
			changeOkButtonState(true);
		}else{
			changeOkButtonState(false);
		}
	}

	private void getViews() {
		btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
		tvDialogTitle=(TextView) findViewById(R.id.tvDialogTitle);
		btnaceptar.setOnClickListener(this);
		Theme.setImageViewEnabled(this, btnaceptar, true);
		tvPrice=(TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(String.format(getString(R.string.title_kit_price_label), Utils.getCurrencySymbol(this)));
		etPrice=(EditText) findViewById(R.id.etPrice);
		// The range filter bounds the value; the decimal filter bounds how many digits go before
		// and after the point.
		Utils.setFilter(etPrice, new InputFilterDoubleMinMax(0.0, 99999999.99));
		Utils.setDecimalFilter(etPrice, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
		TextWatcher tw = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText in getBundle, so the button follows
				// whether the field is empty.
				changeOkButtonState(etPrice.getText().toString().length() > 0);
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

		};

		etPrice.addTextChangedListener(tw);

		ImageView logo = (ImageView) findViewById(R.id.btnlogo);
		hl1 = findViewById(R.id.hl1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnaceptar) {
			savePrice();
		}
	}

	private void savePrice() {

		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtra("pos", pos);
		// The button is disabled while the field is empty, so the 0.0 branch is only a default;
		// "12.5" is returned as 12.5.
		mIntent.putExtra("price", etPrice.getText().toString().length() > 0 ? Double.parseDouble(etPrice.getText().toString()) : Double.valueOf(0.0));
		mIntent.putExtras(bundle);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setBrandColor();

	}

	private void setBrandColor() {
		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getBrandColor(), Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		hl1.setBackgroundColor(Theme.getBrandColor());
	}

	private void changeOkButtonState(boolean enabled){
		btnaceptar.setEnabled(enabled);
		Theme.setImageViewEnabled(this, btnaceptar, enabled);
	}
}
