/*
 * Shows a list of Campana objects received in the "campanas" extra, through a CampanaAdapter. Each
 * resume reapplies the Theme brand, secondary and text colours. getViews must run before
 * getBundle, because getBundle fills the adapter that getViews creates. Every exit returns
 * RESULT_OK: the accept button's result carries "accion" = "datos", while the close button's
 * result has empty extras.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.CampanaAdapter;
import ifs.ra.obj.Campana;

import java.util.ArrayList;

public class Campanas extends BaseActivity {
	private ImageView btnaceptar, btnlogo;
	private TextView tvDialogTitle;
	private ArrayList<View> hlviews;
	private RelativeLayout clDialogTitlebar;
	private Dialog progressDialog;

	/*
	 * Lista de campañas.
	 */
	private CampanaAdapter adaptador;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that a touch outside the window cannot finish the activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.campanas);
        Globals.init(this);
		Utils.setDimensions(this);
        getViews();
        getBundle();
        // Replaces the title set in getViews, so R.string.titulo_campanas is what the user sees.
        tvDialogTitle.setText(getString(R.string.titulo_campanas));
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
	 * adapter de campañas.
	 */
	private void getViews() {
		btnaceptar = (ImageView) findViewById(R.id.btnAccept);
		ListView lvlista = (ListView) findViewById(R.id.lvlistacampanas);
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setText(getString(R.string.title_campaigns));
		
		// Being focusable in touch mode lets the button take focus on a touch. The focus listener
		// below then calls performClick, so a single tap still accepts.
		btnaceptar.setFocusableInTouchMode(true);
		clDialogTitlebar = (RelativeLayout) findViewById(R.id.dialog_titlebar_cl);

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
        ConstraintLayout llmain = findViewById(R.id.clmain);
        hlviews = Utils.getViewsByTag(llmain, "horizontal_line");
		btnlogo = (ImageView) findViewById(R.id.btnlogo);
		adaptador = new CampanaAdapter(this);
		lvlista.setAdapter(adaptador);
	}

	/*
	 * Obtenemos la lista de campañas del Bundle e introducimos cada campaña en el adapter.
	 */
	@SuppressWarnings("unchecked")
	private void getBundle() {
		// The starting intent must carry extras. A missing or null "campanas" list leaves count at
		// 0, and the list shows empty.
		ArrayList<Campana> campanas = (ArrayList<Campana>) this.getIntent().getExtras().getSerializable("campanas");
		int count = 0;

		if (campanas != null)
			count = campanas.size();

		// Clearing first keeps a repeated call from adding the same campaigns twice.
		adaptador.clear();
		for (int x = 0; x < count; x++)
			adaptador.add(campanas.get(x));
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
        // If the button gains focus here, the focus listener performs the accept click before
        // super.onBackPressed runs. That click replaces this result with the "accion" one and
        // finishes.
        btnaceptar.requestFocus();
        super.onBackPressed();
    }

	private void setBrandColor(){
		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		// The close button is looked up and its listener set again on every resume. Its result is
		// RESULT_OK with empty extras.
		ImageView btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle formulario = new Bundle();
				Intent intent = new Intent();
				intent.putExtras(formulario);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Separators here use the secondary colour, not the brand colour used for the title.
		for(View view : hlviews) {
			view.setBackgroundColor(Theme.getSecondaryColor());
		}
	}
}
