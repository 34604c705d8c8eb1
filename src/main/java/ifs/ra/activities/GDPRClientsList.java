/*
 * Dialog that lists the Client objects passed in the serializable "clientes" extra and returns the
 * one the user taps under "cliente" with RESULT_OK. The VAT-number column header changes by
 * country. onCreate builds the views and the empty adapter first, then getBundle replaces the
 * client list, loadData copies it into the adapter in order, and setBrandColor tints the chrome.
 * Accept and close return RESULT_OK with "accion" set to "datos" and no client, while back returns
 * RESULT_OK with an empty bundle.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.GDPRClientsListAdapter;
import ifs.ra.obj.Client;

import java.util.ArrayList;

public class GDPRClientsList extends BaseActivity {

	private ListView clientsListView;
	private TextView tvDialogTitle, tvVatNumber;
	private ImageView btnAccept, btnCloseDialog, btnLogo;
	private RelativeLayout clDialogTitlebar;
	private ConstraintLayout clmain;
	private ArrayList<View> hlviews;
	private GDPRClientsListAdapter clientsListAdapter;
	private ArrayList<Client> clients;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFinishOnTouchOutside(false);
		// This empty list is replaced in getBundle, and may become null there if the "clientes"
		// extra is absent.
		clients = new ArrayList<>();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gdpr_clients_list);
		Utils.setDimensions(this);
		getViews();
		getBundle();
		loadData();
		setBrandColor();
	}

	private void getViews() {
		clientsListView = (ListView)findViewById(R.id.llClientsList);
		tvDialogTitle = findViewById(R.id.tvDialogTitle);
		tvVatNumber = findViewById(R.id.tvVatNumber);
		tvDialogTitle.setText(getString(R.string.titulo_clientes));
		// The header reads "RUC" for Paraguay and Panama and is hidden for GB. Other countries
		// keep the layout's text.
		if (Globals.isParaguay() || Globals.isPanama()) {
			tvVatNumber.setText("RUC");
		} else if (Globals.isGb()) {
			tvVatNumber.setVisibility(View.GONE);
		}

		btnAccept = findViewById(R.id.btnAccept);
		btnCloseDialog = findViewById(R.id.btnCloseDialog);

		btnLogo = findViewById(R.id.btnlogo);

		// In touch mode a focusable view takes its first tap as focus rather than a click. The
		// focus listener turns that focus gain into performClick so one tap still acts.
		btnAccept.setFocusableInTouchMode(true);
		btnCloseDialog.setFocusableInTouchMode(true);
		clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl);

		btnAccept.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					v.performClick();
				}

			}
		});

		btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle();
				bun.putString("accion", "datos");

				Intent result = new Intent();
				result.putExtras(bun);
				setResult(RESULT_OK, result);
				btnAccept.requestFocus();
				finish();
			}
		});

		btnCloseDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle();
				bun.putString("accion", "datos");

				Intent result = new Intent();
				result.putExtras(bun);
				setResult(RESULT_OK, result);
				btnCloseDialog.requestFocus();
				finish();
			}
		});

		clmain = findViewById(R.id.clMain);

		// These horizontal line views are tinted by setBrandColor.
		hlviews = Utils.getViewsByTag(clmain, "horizontal_line");

		clientsListAdapter = new GDPRClientsListAdapter(this);
        clientsListView.setAdapter(clientsListAdapter);
        clientsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundColor(ContextCompat.getColor(GDPRClientsList.this, R.color.main_color));
                Bundle bun = new Bundle();
                // position indexes clients directly. This holds because loadData adds clients to
                // the adapter in list order.
                Client cli = clients.get(position);
                Intent result = new Intent();
                result.putExtras(bun);
                result.putExtra("cliente", cli);
                setResult(RESULT_OK, result);
                finish();
            }
        });

	}

	private void getBundle(){
		Bundle extras = getIntent().getExtras();
		// This is an unchecked cast. The launching intent must carry extras, as getExtras() is
		// used without a null check.
		ArrayList<Client> idClientes = (ArrayList<Client>) extras.getSerializable("clientes");
		this.clients = idClientes;
	}

	private void loadData() {
		// A null list yields an empty adapter instead of failing.
		int count = (clients != null) ? clients.size() : 0;
		for(int i = 0; i < count; i++){
			this.clientsListAdapter.add(this.clients.get(i));
		}
		this.clientsListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back also reports RESULT_OK, but without "accion" or "cliente", so callers must check
		// the extras to tell it apart.
		Bundle bun = new Bundle();

		Intent result = new Intent();
		result.putExtras(bun);
		setResult(RESULT_OK, result);
		btnAccept.requestFocus();
		super.onBackPressed();
	}

	private void setBrandColor() {
		Theme.setImageViewEnabled(this, btnAccept, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		// Each collected horizontal line takes the secondary color.
		for (View v : hlviews) {
			v.setBackgroundColor(Theme.getSecondaryColor());
		}
	}

}
