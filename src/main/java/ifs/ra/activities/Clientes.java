/*
 * Lists the Client objects received in the "clientes" extra and returns the user's choice. A
 * tapped row returns RESULT_OK with that Client under "cliente"; the accept button returns
 * RESULT_OK with "accion" = "datos"; the close button returns RESULT_CANCELED; back returns
 * RESULT_OK with empty extras. Globals.init is called before getViews, which queries the country
 * checks that set the tax-id header. Theme colours are reapplied on each resume.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.ClienteAdapter;
import ifs.ra.obj.Client;

import java.util.ArrayList;

public class Clientes extends BaseActivity {
	private ImageView btnaceptar, btnlogo, btnCloseDialog;
	private TextView tvDialogTitle, tvNif;
	private ArrayList<View> hlviews;
	private RelativeLayout clDialogTitlebar;
	private Dialog progressDialog;

	/*
	 * Lista de clientes.
	 */
	private ClienteAdapter adaptador;

	/**
	 * getBundle replaces this with the extra's list. Row positions index straight into it, so it
	 * must keep the same order as the adapter.
	 */
	private ArrayList<Client> clientes = new ArrayList<Client>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clientes);

        // Called before getViews, which reads Globals.isParaguay, isPanama and isGb to set the
        // header.
        Globals.init(this);
        getViews();
        getBundle();

        tvDialogTitle.setText(getString(R.string.titulo_clientes));
    }

    @Override
    protected void onResume() {
        super.onResume();
		setBrandColor();
    }

	private void loading() {
		final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.cancel();
			}
		};

		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentariokits));
	}

    /*
	 * Obtenemos las vistas que vamos a utilizar en el Activity y establecemos el
	 * adapter de Clientes.
	 */
	private void getViews() {
		btnCloseDialog= (ImageView) findViewById(R.id.btnCloseDialog);
		btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
		ListView lvlista = (ListView) findViewById(R.id.lvlistaclientes);
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvNif = (TextView) findViewById(R.id.tvNif);

		// The header reads "RUC" when Globals.isParaguay() or isPanama() is true and is hidden
		// when isGb() is true. Otherwise it keeps the layout's text.
		if (Globals.isParaguay() || Globals.isPanama()){
			tvNif.setText("RUC");
		} else if (Globals.isGb()) {
			tvNif.setVisibility(View.GONE);
		}
		// Lets a touch give the button focus. The focus listener then performs the click, so one
		// tap accepts.
		btnaceptar.setFocusableInTouchMode(true);

		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// This is the only path that reports RESULT_CANCELED, which lets the caller tell a
				// dismissal from a choice.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Bundle formulario = new Bundle();
				formulario.putString("accion", "datos");
				Intent intent = new Intent();
				intent.putExtras(formulario);
				setResult(RESULT_OK, intent);
				btnaceptar.requestFocus();
				finish();
            }
        });
        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					view.performClick();
				}
			}
		});
		LinearLayout llmain = findViewById(R.id.llmain);
		hlviews = Utils.getViewsByTag(llmain, "horizontal_line");
        btnlogo = (ImageView) findViewById(R.id.btnlogo);
		clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
        
        adaptador = new ClienteAdapter(this);
		lvlista.setAdapter(adaptador);

		lvlista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ligero cambio de color para seleccionar la fila
				view.setBackgroundColor(ContextCompat.getColor(Clientes.this, R.color.main_color));

				Bundle formulario = new Bundle();
				// The position maps directly into clientes, because getBundle added its items to
				// the adapter in list order. For example, the third row returns clientes.get(2).
				Client cliente = clientes.get(position);
				Intent intent = new Intent();
				intent.putExtras(formulario);
				// The Client is attached as an extra on the intent itself; the formulario bundle
				// added before it is empty.
				intent.putExtra("cliente", cliente);
				setResult(RESULT_OK, intent);
				Clientes.this.finish();
			}
		});
    }

	/*
	 * Obtenemos la lista de clientes del Bundle e introducimos cada cliente en el adapter.
	 */
	@SuppressWarnings("unchecked")
	private void getBundle() {
		// The starting intent must carry extras. A null list leaves count at 0, and the adapter
		// stays empty.
		clientes = (ArrayList<Client>) this.getIntent().getExtras().getSerializable("clientes");
		int count = 0;

		if (clientes != null)
			count = clientes.size();

		for (int x = 0; x < count; x++)
			adaptador.add(clientes.get(x));
		// Redraws the list once after all clients are added, not once per item.
		adaptador.notifyDataSetChanged();
	}

    /*
     * Al pulsar el botón atrás, devolvemos el resultado del Intent.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // If the button gains focus here, the focus listener performs the accept click. That click
        // sets the "accion" result and finishes before super.onBackPressed runs.
        btnaceptar.requestFocus();
        super.onBackPressed();
    }

	private void setBrandColor(){
		// Called from onResume, after getViews has looked up every view used here.
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		// Each view tagged "horizontal_line" that getViews collected gets the secondary colour.
		for(View view : hlviews) {
			view.setBackgroundColor(Theme.getSecondaryColor());
		}
	}
}
