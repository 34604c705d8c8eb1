package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetBastidor;
import ifs.ra.sync.SyncHandlerGetClient;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetModelos;
import ifs.ra.sync.SyncHandlerGetMotorType;
import ifs.ra.sync.SyncHandlerGetSyncDmsExtraFieldsData;
import java.util.ArrayList;

/**
 * Screen for entering client and vehicle data; required fields and length limits come from the
 * field definitions in Globals, and it receives callbacks from its sync handlers and from OCR.
 */
public class Pedirdatos extends BaseActivity implements View.OnClickListener,SyncHandlerDelegate,OCR.OCRListener{

	/**
	 * Cleared when the bastidor lookup handler reports back through catchHandlerMessage.
	 */
	private Boolean vBuscarBastidor;
	private Boolean bBuscarMatricula;
	/**
	 * Set to true whenever the matricula lookup handler reports back through catchHandlerMessage.
	 */
	private boolean bGetMatriculaError;
	
	private SyncHandlerGetClient handlerGetClient;
	private SyncHandlerAddClientMatricula handlerAddClientMatricula;
	private SyncHandlerGetModelos handlerGetModelos;
	
	private SyncHandlerGetBastidor handlerGetBastidor;
	private SyncHandlerGetMotorType handlerGetMotorType;
	private SyncHandlerGetMatricula handlerGetMatricula;
	private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData;
	
	private String vmatricula;	
	private EditText enombre,edireccion,eaddress_extension,epoblacion,eprovincia,eapellido1,eapellido2,
		ecp,etelefono,ecorreo1,ecolor,edni,ematricula,emodtectaller,ebastidor,eempresa,emovil;
	
	/**
	 * Created only when null and reused, so at most one progress dialog is shown at a time; set
	 * back to null after it is dismissed.
	 */
	private Dialog DMSprogressDialog;
	
	/**
	 * Filled by getExtraFieldData, which only appends, so the list must be non-null before that
	 * call.
	 */
	private ArrayList<FieldDefinition> extra_fields;
		
	/**
	 * Validates one required client field: the trimmed text must have between 1 and getLength()
	 * characters. For example, with length 40, an empty entry or 41 characters fails. Names other
	 * than these six pass without a check.
	 */
	public boolean checkClientField(FieldDefinition field){
	    if (field.getName().equalsIgnoreCase("firstname")){
	        String nombre = enombre.getText().toString().trim();
	        // Trimming first means an entry of only spaces counts as empty.
	        if (nombre.length()>field.getLength() || nombre.length()==0){
	            // Every rule uses the same message; focus shows the user which field failed.
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            enombre.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("address")){
	        String direccion = edireccion.getText().toString().trim();
	        if (direccion.length()>field.getLength() || direccion.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            edireccion.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("address_extension")){
	        String address_extension = eaddress_extension.getText().toString().trim();
	        if (address_extension.length()>field.getLength() || address_extension.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            eaddress_extension.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("telephone")){
	        String telefono = etelefono.getText().toString().trim();
	        if (telefono.length()>field.getLength() || telefono.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            etelefono.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("vat_number")){
	        String dni = edni.getText().toString().trim();
	        if (dni.length()>field.getLength() || dni.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            edni.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("state")){
	        String provincia = eprovincia.getText().toString().trim();
	        
	        if (provincia.length()>field.getLength() || provincia.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            eprovincia.requestFocus();
	            return false;
	        }
	    }
	    return true;
	}

	/**
	 * Same length rule as checkClientField, applied to the vehicle fields; unmatched names pass.
	 */
	public boolean checkPlateField(FieldDefinition field){
	    if (field.getName().equalsIgnoreCase("plate")){
	        // The plate length is taken from vmatricula, not from the edit field's text, but focus
	        // still goes to ematricula.
	        String matricula = vmatricula.trim();
	        if (matricula.length()>field.getLength() || matricula.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            ematricula.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("technical_model")){
	        String modelo = emodtectaller.getText().toString().trim();
	        if (modelo.length()>field.getLength() || modelo.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            emodtectaller.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("vin")){
	        String bastidor = ebastidor.getText().toString().trim();
	        if (bastidor.length()>field.getLength() || bastidor.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            ebastidor.requestFocus();
	            return false;
	        }
	    }
	    else if (field.getName().equalsIgnoreCase("color")){
	        String color = ecolor.getText().toString().trim();
	        
	        if (color.length()>field.getLength() || color.length()==0){
	            Utils.showMessage(getString(R.string.comentario2),getString(R.string.title_ok),this);
	            ecolor.requestFocus();
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Checks only definitions marked required. It stops at the first failure, so only one message
	 * is shown, and client definitions are checked before plate definitions. A null definition
	 * list is skipped.
	 */
	public boolean checkDmsValues(){
	    if (Globals.getvClientDefinitions()!=null){
	        for (int i=0;i<Globals.getvClientDefinitions().size();i++){
	            FieldDefinition field = Globals.getvClientDefinitions().get(i);
	            if (field.getRequired()){
	                if (!checkClientField(field)){
	                    return false;
	                }
	            }
	        }
	    }
	    if (Globals.getvPlateDefinitions()!=null){
	        for (int i=0;i<Globals.getvPlateDefinitions().size();i++){
	            FieldDefinition field = Globals.getvPlateDefinitions().get(i);
	            if (field.getRequired()){
	                if (!checkPlateField(field)){
	                    return false;
	                }
	            }
	        }
	    }
	    return true;
	}
	
	

	
	/**
	 * Marks required labels with a "* " prefix and applies length filters from the definitions.
	 * Each call adds another prefix, so it should run only once per layout.
	 */
	public void changeFieldProperties(){
	    TextView tvenombre 			= (TextView) findViewById(R.id.tvenombre);
	    TextView tvedireccion 		= (TextView) findViewById(R.id.tvDireccion);
	    TextView tvaddress_extension = (TextView) findViewById(R.id.tvAddress_extension);
	    TextView tvetelefono 		= (TextView) findViewById(R.id.TextViewTelefono);
	    TextView tvedni 			= (TextView) findViewById(R.id.tvedni);
	    TextView tveapellido1 		= (TextView) findViewById(R.id.tveapellido1);
	    TextView tveapellido2 		= (TextView) findViewById(R.id.tveapellido2);
	    TextView tvecp 			= (TextView) findViewById(R.id.tvCP);
	    TextView tvepoblacion 		= (TextView) findViewById(R.id.TextViewPoblacion);
	    TextView tveprovincia		= (TextView) findViewById(R.id.tvprovincia);
	    TextView tvcountry 			= (TextView) findViewById(R.id.tvCountry);
	    TextView tvcorreo1 			= (TextView) findViewById(R.id.tvMail);
	    TextView tveempresa 		= (TextView) findViewById(R.id.tveempresa);
	    TextView tvemovil 			= (TextView) findViewById(R.id.tvMovil);
	    	
	    // Country rules run before the definition loop, so a field hidden for GB can still get its
	    // label starred below.
	    if (Globals.isParaguay() || Globals.isPanama()){
	        tvedni.setText("RUC");
	    }
	    else if (Globals.isGb()) {
	        tvedni.setVisibility(View.GONE);
	        edni.setVisibility(View.GONE);
	        tveapellido2.setVisibility(View.GONE);
	        eapellido2.setVisibility(View.GONE);    
	    }

	    
	    
	    
			if (Globals.getvClientDefinitions()!=null){
			    for (int i=0;i<Globals.getvClientDefinitions().size();i++){
			        FieldDefinition field = Globals.getvClientDefinitions().get(i);
			        if (field.getName().equalsIgnoreCase("firstname")){
						if (field.getRequired())
						{
							String nombre = tvenombre.getText().toString();
							tvenombre.setText("* "+nombre);
							
						}
						// A filter is set only when the defined length is below 80. Longer
						// definitions leave the field with whatever limit it already has, while
						// checkClientField still enforces the full length.
						if (field.getLength()<80)
		                    Utils.setFilter(enombre, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("address")){
			            if (field.getRequired())
			            {
		                    String direccion = tvedireccion.getText().toString();
		                    tvedireccion.setText("* "+direccion);          
			            }
			            // The address filter is always set, whatever the length.
			            Utils.setFilter(edireccion, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("address_extension")){
			            if (field.getRequired())
			            {
			                String address_extension = tvaddress_extension.getText().toString();
			                tvaddress_extension.setText("* "+address_extension);          
			            }
			            Utils.setFilter(eaddress_extension, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("telephone")){
			            if (field.getRequired())
			            {
		                    String telefono = tvetelefono.getText().toString();
		                    tvetelefono.setText("* "+telefono);          
			            }
			            // Below 30 only; other fields use their own cut-offs (20, 50, 10, 17), and
			            // some have none.
			            if (field.getLength()<30)
	                        Utils.setFilter(etelefono, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("vat_number")){
			        	//Solo se marca como obligatorio si vRequiredId es 0
			            if (Globals.getvRequiredId()==0)
			            {
			                if (field.getRequired()){
    	                        String dni = tvedni.getText().toString();
    	                        tvedni.setText("* "+dni);
                            }
			            }	
			            // The filter is applied even when the label is not starred, and
			            // checkClientField does not read getvRequiredId.
			            if (field.getLength()<20)
	                        Utils.setFilter(edni, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("lastname")){
			            if (field.getRequired())
			            {
                            String apellido1 = tveapellido1.getText().toString();
                            tveapellido1.setText("* "+apellido1);   
			            }
			            if (field.getLength()<50)
			                Utils.setFilter(eapellido1, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("secondlastname")){
			            if (field.getRequired())
			            {
		                    String apellido2 = tveapellido2.getText().toString();
		                    tveapellido2.setText("* "+apellido2);   
			            }
			            if (field.getLength()<50)
		                    Utils.setFilter(eapellido2, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("postal_code")){
			            if (field.getRequired())
			            {
                            String cp = tvecp.getText().toString();
                            tvecp.setText("* "+cp);   
			            }
			            if (field.getLength()<10)
		                    Utils.setFilter(ecp, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("city")){
			            if (field.getRequired())
			            {
			                String poblacion = tvepoblacion.getText().toString();
                            tvepoblacion.setText("* "+poblacion);  
			            }
			            Utils.setFilter(epoblacion, new InputFilter.LengthFilter(field.getLength()));
			        }
			    	else if (field.getName().equalsIgnoreCase("postal_code")){
			    	    if (field.getRequired())
			    	    {
			    	        String cp = tvecp.getText().toString();
			    	        tvecp.setText("* "+cp);   
			    	    }
			    	    if (field.getLength()<10)
			    	        Utils.setFilter(ecp, new InputFilter.LengthFilter(field.getLength()));
			    	    
			    	}
			        else if (field.getName().equalsIgnoreCase("mail")){
			            if (field.getRequired())
			            {
                            String mail = tvcorreo1.getText().toString();
                            tvcorreo1.setText("* "+mail); 
			            }
			            Utils.setFilter(ecorreo1, new InputFilter.LengthFilter(field.getLength()));
			        }
			    	else if (field.getName().equalsIgnoreCase("company")){
			    	    if (field.getRequired())
			    	    {
			    	        String company = tveempresa.getText().toString();
			    	        tveempresa.setText("* "+company); 
			    	    }
			    	    Utils.setFilter(eempresa, new InputFilter.LengthFilter(field.getLength()));
			    	}
			    	else if (field.getName().equalsIgnoreCase("mobile")){
			    	    if (field.getRequired())
			    	    {
		                    String mobile = tvemovil.getText().toString();
		                    tvemovil.setText("* "+mobile); 
			    	    }
			    	    Utils.setFilter(emovil, new InputFilter.LengthFilter(field.getLength()));
			    	}
			        else if (field.getName().equalsIgnoreCase("state")){
			            if (field.getRequired())
			            {
                            String state = tveprovincia.getText().toString();
                            tveprovincia.setText("* "+state);    
			            }
			            Utils.setFilter(eprovincia, new InputFilter.LengthFilter(field.getLength()));
			        }
			    	else if (field.getName().equalsIgnoreCase("country")){
			    	    if (field.getRequired())
			    	    {
		                    String country = tvcountry.getText().toString();
		                    tvcountry.setText("* "+country);    
			    	    }
			    	}
			    }
			}
			if (Globals.getvPlateDefinitions()!=null){
			    for (int i=0;i<Globals.getvPlateDefinitions().size();i++){
			        FieldDefinition field = Globals.getvPlateDefinitions().get(i);
			        if (field.getName().equalsIgnoreCase("plate")){
			            // Plate labels are looked up only when a matching definition exists.
			            TextView tvmatricula 	= (TextView) findViewById(R.id.tvMatriculaSearch);
			            if (field.getRequired())
			            {
	                        String matricula = tvmatricula.getText().toString();
	                        tvmatricula.setText("* "+matricula);    
			            }
			            if (field.getLength()<10)
		                    Utils.setFilter(ematricula, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("technical_model")){
			            TextView tvemodtectaller = (TextView) findViewById(R.id.tvemodtectaller);
			            if (field.getRequired())
			            {
			                String modtectaller = tvemodtectaller.getText().toString();
			                tvemodtectaller.setText("* "+modtectaller);   
			            }
			            if (field.getLength()<20)
		                    Utils.setFilter(emodtectaller, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("vin")){
			            TextView tvbastidor 	= (TextView) findViewById(R.id.tvBastidor);
			            if (field.getRequired())
			            {
			                String bastidor = tvbastidor.getText().toString();
			                tvbastidor.setText("* "+bastidor);
			            }
			            // Below 17 only, so a definition of 17 or more sets no filter here.
			            if (field.getLength()<17)
		                    Utils.setFilter(ebastidor, new InputFilter.LengthFilter(field.getLength()));
			        }
			        else if (field.getName().equalsIgnoreCase("color")){
			            TextView tvcolor 		= (TextView) findViewById(R.id.tvColor);
			            if (field.getRequired())
			            {
			                String color = tvcolor.getText().toString();
			                tvcolor.setText("* "+color);
			            }
			            if (field.getLength()<30)
		                    Utils.setFilter(ecolor, new InputFilter.LengthFilter(field.getLength()));
			        }
			    }
			}
}
		
	/**
	 * Clears whichever handler reported, so later identity checks against these fields do not
	 * match a finished handler. The error message is then passed on for every handler, including
	 * ones not listed here.
	 */
	@Override
	public void catchHandlerMessage(SyncHandler mysh) {
		
		if (mysh==handlerGetClient){
		    handlerGetClient = null;
		}
		if (mysh==handlerAddClientMatricula) handlerAddClientMatricula = null;
		if (mysh==handlerGetModelos) handlerGetModelos = null;
		if (mysh==handlerGetBastidor) {
			handlerGetBastidor = null;
			// Resetting the search flag lets a new bastidor lookup start.
			vBuscarBastidor =false;
		}
		if (mysh==handlerGetMotorType){
		    handlerGetMotorType = null;
		}
		if (mysh==handlerGetMatricula) {
			handlerGetMatricula = null;
			// Resetting the search flag lets a new matricula lookup start, and the error flag
			// records that it failed.
			bBuscarMatricula =false;
			bGetMatriculaError = true;
		}
		
		// Uses the handler's error text, so this callback is treated as the error path.
		String message = mysh.getErrorMessage();
		Utils.parseHandlerMessage(this,message);
	}
	
	
	/**
	 * Collects the client definitions first and then the plate definitions marked extra. When
	 * getvDMS is 1 it fetches their data asynchronously; otherwise it stores the list in Globals
	 * straight away.
	 */
	private void getExtraFieldData(){
	
	    if (Globals.getvClientDefinitions()!=null){
	        for (int i=0;i<Globals.getvClientDefinitions().size();i++){
	            FieldDefinition field = Globals.getvClientDefinitions().get(i);
	            if (field.getExtra()){
	                // The list is not cleared first, so a second call adds each extra field again.
	                extra_fields.add(field);
	            }
	        }
	    }

        if (Globals.getvPlateDefinitions()!=null){
            for (int i=0;i<Globals.getvPlateDefinitions().size();i++){
                FieldDefinition field = Globals.getvPlateDefinitions().get(i);
                if (field.getExtra()){
                    extra_fields.add(field);
                }
            }
        }
	    
        // Calls intValue on the result, so getvDMS must not return null here.
        if (Globals.getvDMS(this).intValue() == 1)
        {
        	handlerGetSyncDmsExtraFieldsData = new SyncHandlerGetSyncDmsExtraFieldsData(this,this);
        	// The handler gets the same list object that the non-DMS branch stores in Globals.
        	handlerGetSyncDmsExtraFieldsData.setFields(extra_fields);
        	handlerGetSyncDmsExtraFieldsData.start();
            if (DMSprogressDialog==null){
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                };
                // Shown only if no dialog is already up. The dialog is not dismissed in this
                // branch.
                DMSprogressDialog = Utils.showNewProgressDialog(this, DMSprogressDialog, getString(R.string.titulo6));
            }
        } 
        else {
        	Globals.setvClientVehicleExtraFields(extra_fields);
        	// Dismissing a dialog after the activity has started finishing can fail, so the
        	// finishing check comes first. The null check covers the case where no dialog was
        	// shown.
        	if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog!=null) {
        		DMSprogressDialog.dismiss();
        		DMSprogressDialog=null;
			}
        }
	}

}
