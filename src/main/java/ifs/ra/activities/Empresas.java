/*
 * Lets the user pick one company from a list passed in the "empreses" extra and returns the choice
 * to the caller. Picking a row returns RESULT_OK (-1) with its id, name and address as strings.
 * Closing or back returns the same code with IDEMPRESA "0" and no name or address. The list is
 * already in memory, so the progress dialog is opened and cancelled within onCreate.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.Empresa;

import java.util.ArrayList;

public class Empresas extends BaseActivity implements View.OnClickListener{

	
	//UI Components
    private ListView lvlistaempresas;
	private Dialog progressDialog;
	
	private Long vpidempresa=0l;
	private ArrayList<Empresa> datos = new ArrayList<Empresa>();

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.empresas);

		getViews();
		// getBundle must run before the adapter is built, since the adapter is constructed on
		// datos.
		getBundle();
       
        loading();
        
        final AdaptadorEmpresas adaptador = new AdaptadorEmpresas(this);
        lvlistaempresas.setAdapter(adaptador);
        
        lvlistaempresas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The id is turned into a string for the result, matching the "0" used when no
				// company is picked.
				vpidempresa= datos.get(position).getId();
		        //Pasar parametros
				Bundle b = new Bundle();
		        b.putString("IDEMPRESA", String.valueOf(Empresas.this.vpidempresa));
		        b.putString("NOMEMPRESA",datos.get(position).getNombre());
		        b.putString("DIREMPRESA", datos.get(position).getDireccion());
		        
		        Intent i = new Intent();
				i.putExtras(b);
				setResult(-1, i);
				finish();
			}
        });
        adaptador.notifyDataSetChanged();
        // Nothing loads asynchronously, so the dialog opened by loading() is closed right after
        // the list is bound.
        progressDialog.cancel();
	}

    

	@Override
	public void onClick(View v) {
		
		// The close button is the only view routed to this listener.
		if (v.getId() == R.id.btnCloseDialog) {
	        Bundle b = new Bundle();
	        b.putString("IDEMPRESA", "0");
	        Intent i = new Intent();
			i.putExtras(b);
			this.setResult(-1, i);
			this.finish();
        }
		
	}
	

	
	
	
	
	//Abre la visualizacion de "cargando"
	private void loading(){
		DialogInterface.OnCancelListener oc = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };

        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.cargandoempresas));
	}
	
	
	
	
	private void getViews() {
		ImageView btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		lvlistaempresas=(ListView)findViewById(R.id.lvlistaempresas);
		btnCloseDialog.setOnClickListener(this);
	}
	
	
	/**
	 * Reads the company list from the serializable "empreses" extra. The extras must be present,
	 * and the unchecked cast expects an ArrayList of Empresa.
	 */
	private void getBundle(){
        //Recuperar el Bundle
        Bundle studentBundle = getIntent().getExtras();
        //Recuperar los valores por clave valor
        datos = (ArrayList<Empresa>) studentBundle.getSerializable("empreses");
	}
	
	
	@Override
	public void onBackPressed() {
		// Gives the same result as the close button: IDEMPRESA "0" with RESULT_OK.
		Bundle b = new Bundle();
		b.putString("IDEMPRESA", "0");
        Intent i = new Intent();
		i.putExtras(b);
		this.setResult(-1, i);
		finish();
		super.onBackPressed();
	}
	

	//ADAPTADOR LISTA EMPRESAS
    class AdaptadorEmpresas extends ArrayAdapter {

        final Activity context;

        @SuppressWarnings("unchecked")
		AdaptadorEmpresas(Activity context) {
            super(context, R.layout.listitem_empresas, datos);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View item = convertView;
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.listitem_empresas, null);
            
            TextView tvempresa = (TextView) item.findViewById(R.id.tvempresa);
            tvempresa.setText(datos.get(position).getNombre());

            TextView tvtelefono = (TextView) item.findViewById(R.id.tvtelefono);
            tvtelefono.setText(datos.get(position).getTelefono());


            return (item);
        }

    }
	
}
