/*
 * Lets the user tick which contact methods apply and hands the choices back to the caller as five
 * short flags. The incoming intent supplies the current flags, which getBundle copies into the
 * public fields. load then builds one checkbox row per entry from
 * ifs.ra.obj.ContactMethod.Companion.getContactMethods and pre-checks rows whose flag is 1. Row
 * taps flip each entry's selected value in the list, and save folds that list back into the flags
 * by numeric id before returning RESULT_OK. getViews has to run before getBundle because load
 * writes into llmotivos.
 */
package ifs.ra.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;

import java.util.ArrayList;

public class ContactMethod extends BaseActivity implements View.OnClickListener {
	private ImageView btnCloseDialog, btnaceptar;
	private TextView tvDialogTitle;
	private RelativeLayout clDialogTitlebar;
	private LinearLayout llmotivos;
	private int tipo = 0;
	private int pos = 0;
	private Integer id_motivo = 0;
	/**
	 * Entries shown as rows. load replaces this with the fetched list, and save reads back the
	 * same entry objects that the row listeners mutate.
	 */
	private ArrayList<ifs.ra.obj.ContactMethod> contact_methods = new ArrayList<ifs.ra.obj.ContactMethod>();

	/**
	 * Flags hold 1 for chosen and 0 otherwise; they start from the intent extras and are rewritten
	 * by save for every id found in contact_methods.
	 */
	public short contact_method_mail = 0;
	public short contact_method_sms = 0;
	public short contact_method_telephone = 0;
	public short contact_method_postal_mail = 0;
	public short contact_method_whatsapp = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ifs.ra.R.layout.layout_contact_methods);

		Globals.init(this);
		getViews();
		getBundle();

		tvDialogTitle.setText(getString(R.string.title_contact_method));
	}

	/**
	 * Bundle.getShort returns 0 for an absent key, so any flag the caller omits starts unchecked.
	 * load is called last so the flags are already set when rows are pre-checked.
	 */
	private void getBundle() {
		Bundle b = getIntent().getExtras();

		contact_method_mail = b.getShort("contact_method_mail");
		contact_method_sms = b.getShort("contact_method_sms");
		contact_method_telephone = b.getShort("contact_method_telephone");
		contact_method_postal_mail = b.getShort("contact_method_postal_mail");
		contact_method_whatsapp = b.getShort("contact_method_whatsapp");

		load();
	}

	private void getViews() {
		clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
		btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);

		btnCloseDialog.setOnClickListener(this);
		btnaceptar.setOnClickListener(this);

		Theme.setImageViewEnabled(this, btnaceptar, true);
		llmotivos = (LinearLayout) findViewById(R.id.llmotivos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Closing returns RESULT_CANCELED with empty extras, so the caller gets no flags and
			// the toggles made here are dropped.
			case R.id.btnCloseDialog:
				Bundle b = new Bundle();

				Intent i = new Intent();
				i.putExtras(b);
				setResult(RESULT_CANCELED, i);
				finish();
				break;

			case R.id.btnaceptar:
				save();
				break;
		}
	}

	/**
	 * Ids map to flags as 1 mail, 2 telephone, 3 sms, 4 postal mail and 5 whatsapp; 2 and 3 are
	 * not in the field order. Any selected value other than 1 counts as 0, and a flag whose id is
	 * absent from the list keeps the value it arrived with. Example: entries {id 1 selected 1, id
	 * 3 selected 0} with incoming telephone 1 return mail 1, sms 0 and telephone 1.
	 */
	private void save() {
		Bundle b = new Bundle();

		Intent i = new Intent();
		for (int j = 0; j < contact_methods.size(); j++) {
			ifs.ra.obj.ContactMethod cm = contact_methods.get(j);

			if (cm.getId() == 1) {
				contact_method_mail = (short) (cm.getSelected() == 1 ? 1 : 0);
			} else if (cm.getId() == 2) {
				contact_method_telephone = (short) (cm.getSelected() == 1 ? 1 : 0);
			} else if (cm.getId() == 3) {
				contact_method_sms = (short) (cm.getSelected() == 1 ? 1 : 0);
			} else if (cm.getId() == 4) {
				contact_method_postal_mail = (short) (cm.getSelected() == 1 ? 1 : 0);
			} else if (cm.getId() == 5) {
				contact_method_whatsapp = (short) (cm.getSelected() == 1 ? 1 : 0);
			}
		}

		i.putExtra("contact_method_mail", contact_method_mail);
		i.putExtra("contact_method_sms", contact_method_sms);
		i.putExtra("contact_method_telephone", contact_method_telephone);
		i.putExtra("contact_method_postal_mail", contact_method_postal_mail);
		i.putExtra("contact_method_whatsapp", contact_method_whatsapp);

		// b is empty, so this adds nothing beyond the five putExtra values set above.
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Theme colours are reapplied on every resume, not only at creation.
		setBrandColor();
	}

	private void setBrandColor() {
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
	}

	// Tints only the left compound drawable
	private void changeTextViewDrawableColor(TextView v, int color) {
		Drawable drawable = v.getCompoundDrawables()[0];
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void load() {
		contact_methods = ifs.ra.obj.ContactMethod.Companion.getContactMethods(this);
		if (contact_methods != null) {
			// Existing rows are removed first so that a repeated load rebuilds the list instead of
			// appending duplicates.
			if (llmotivos.getChildCount() > 0) {
				llmotivos.removeAllViews();
			}

			for (int i = 0; i < contact_methods.size(); i++) {
				final ifs.ra.obj.ContactMethod contactMethod = contact_methods.get(i);

				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View dynamicView = inflater.inflate(
						R.layout.layout_contact_method, null);
				TextView tvContactMethod = (TextView) dynamicView.findViewById(R.id.tvContactMethod);
				final ImageView ivChk = (ImageView) dynamicView.findViewById(R.id.ivChk);
				Theme.setImageViewEnabled(this, ivChk, true);

				tvContactMethod.setText(contactMethod.getName());

				// Only a flag equal to 1 pre-checks a row and copies that 1 into the entry. For
				// any other flag the entry keeps the selected value the fetched list gave it, and
				// the icon is not changed here.
				if (contactMethod.getId() == 1 && contact_method_mail == 1) {
					contactMethod.setSelected(contact_method_mail);
					ivChk.setImageResource(R.drawable.checkbox_checked);
				} else if (contactMethod.getId() == 2 && contact_method_telephone == 1) {
					contactMethod.setSelected(contact_method_telephone);
					ivChk.setImageResource(R.drawable.checkbox_checked);
				} else if (contactMethod.getId() == 3 && contact_method_sms == 1) {
					contactMethod.setSelected(contact_method_sms);
					ivChk.setImageResource(R.drawable.checkbox_checked);
				} else if (contactMethod.getId() == 4 && contact_method_postal_mail == 1) {
					contactMethod.setSelected(contact_method_postal_mail);
					ivChk.setImageResource(R.drawable.checkbox_checked);
				} else if (contactMethod.getId() == 5 && contact_method_whatsapp == 1) {
					contactMethod.setSelected(contact_method_whatsapp);
					ivChk.setImageResource(R.drawable.checkbox_checked);
				}

				// The text and the checkbox share the same toggle on the captured entry, so a tap
				// on either flips both the icon and the value that save later reads.
				tvContactMethod.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (contactMethod.getSelected() == 1) {
							ivChk.setImageResource(R.drawable.checkbox);
							contactMethod.setSelected(0);
						} else {
							ivChk.setImageResource(R.drawable.checkbox_checked);
							contactMethod.setSelected(1);
						}
					}
				});

				ivChk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (contactMethod.getSelected() == 1) {
							ivChk.setImageResource(R.drawable.checkbox);
							contactMethod.setSelected(0);
						} else {
							ivChk.setImageResource(R.drawable.checkbox_checked);
							contactMethod.setSelected(1);
						}
					}
				});


				LinearLayout.LayoutParams lp;
				lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The first row gets no top margin and later rows get 10 pixels, because
				// setMargins takes raw pixels rather than dp.
				if (i > 0){
					lp.setMargins(0, 10, 0, 0);
				}else{
					lp.setMargins(0, 0, 0, 0);
				}

				llmotivos.addView(dynamicView, lp);
			}
		}
	}
}
