package ifs.ra.activities;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Brand;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetBastidor;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.views.WeekViewEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {
		private CountryCodePicker ccpmovil;
	    private EditText ecorreo1;
	    private EditText eFechaMatriculacion;
	    private EditText emodtectaller;
	    private EditText ecolor;
	    private EditText ecodigomotor;
	    private AutoCompleteTextView emodelo;
	    private EditText emodelyear;
	    private AutoCompleteTextView emarcas;
	    private EditText ematricula;
	    private EditText eproduction_date;
	    private EditText ebastidor;
	    private EditText ecp;
	    private EditText epoblacion;
	    private EditText eprovincia;
	    private EditText efiltro;
	    private EditText etelefono;
	    private EditText eMatriculaSearch;
	    private EditText eaddress_extension;    
	    private ImageView btnbuscar;
	    private EditText enombre,eapellido1,eapellido2,eempresa,edireccion,edni;    
	    private Spinner spClientType;
	    private String vnombre,vdireccion,vcp,vpoblacion,vprovincia,vdni,vmatricula,vtelefono,vmovil,vcorreo1,vcorreo2,vbastidor,vCodigoMotor,vaddress_extension;
	    private String vapellido1,vapellido2,vmodtectaller,vcolor;
	    private String vobservacionesc,vmarca,vmodelo,vobservacionesm,fechaMatriculacion,production_date;	
	    private Long id_modelo,marca;
	    private String vidcli;
	    private WeekViewEvent schedule;
	    private ArrayList<Brand>listamarca;
	    private SyncHandlerGetMatricula handlerGetMatricula;
	    private Boolean vBuscarBastidor,bBuscarMatricula,bSearchingModel;
	    private Integer bastidorws;
	    private int noOfTimesCalled;
	    private boolean keyboardIsShown,bFromSchedule,bCheckedFleet;
	    private String vcountry,sobservaciones,sapellido2;
	    private long id_plate;
	    public String filePhotoPath;
	    public Integer reader_type;
	    
	 
	    private String dms_vehicle_id;
	    

	    
	    private void searchMatricula() {
	        
	        if(eMatriculaSearch.getText().toString().compareTo("") != 0)
	        {
	            // This flag keeps a second lookup from starting while one is running: it is set to
	            // true before the handler starts, and while it stays true later calls do nothing.
	            // Being a Boolean, it must be non-null here or the comparison throws.
	            if(bBuscarMatricula==false) {
	                
	                bBuscarMatricula = true;
	                handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
	                // The handler is fully configured before start(), so it already has the plate,
	                // the empty Vehicle and both flags when it begins.
	                handlerGetMatricula.setMatricula(eMatriculaSearch.getText().toString());
	                Vehicle ossss = new Vehicle(Long.valueOf(0L),"","","","",Long.valueOf(0L),"","",false,"");
	                handlerGetMatricula.setMat(ossss);
	                handlerGetMatricula.setNova(false);
	                handlerGetMatricula.setOnlyPlate(1);
	                handlerGetMatricula.start();
	                
	                DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {
	                    @Override
	                    public void onCancel( DialogInterface di ) {
	                        di.cancel();
	                    }
	                };
	         
	                // A dialog is created only when none exists, so repeated searches do not stack
	                // progress dialogs.
	                if (progressDialog == null) {
	                    progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.titulo6));
	                }
	            }
	        }
	    }
	
	    
	    /**
	     * Passing true locks the vehicle fields and shows the disabled background. Passing false
	     * unlocks them and restores the edit-text background.
	     */
	    private void setReadonlyMatricula(Boolean vstatus){
	        
	        emodtectaller.setEnabled(!vstatus);
	        emodtectaller.setFocusable(!vstatus);
	        emodtectaller.setFocusableInTouchMode(!vstatus);
	        
	        eFechaMatriculacion.setEnabled(!vstatus);
	        eFechaMatriculacion.setFocusable(!vstatus);
	        
	        eproduction_date.setEnabled(!vstatus);
	        eproduction_date.setFocusable(!vstatus);
	        
	        ecolor.setEnabled(!vstatus);
	        ecolor.setFocusable(!vstatus);
	        ecolor.setFocusableInTouchMode(!vstatus);
	        
	        ecodigomotor.setEnabled(!vstatus);
	        ecodigomotor.setFocusable(!vstatus);
	        ecodigomotor.setFocusableInTouchMode(!vstatus);
	        
	        emodelo.setEnabled(!vstatus);
	        emodelo.setFocusable(!vstatus);
	        
	        emarcas.setEnabled(!vstatus);
	        emarcas.setFocusable(!vstatus);
	        emarcas.setFocusableInTouchMode(!vstatus);
	        
	        Drawable background;
	        Drawable background_spinner;
	        if(vstatus) {
	            background = getResources().getDrawable(R.drawable.textview_disabled);
	            background_spinner = getResources().getDrawable(R.drawable.textview_disabled);
	        }
	        else {
	            background = getResources().getDrawable(R.drawable.edittext);
	            background_spinner = getResources().getDrawable(R.drawable.spinner);
	        }
	        emodtectaller.setBackgroundDrawable(background);
	        eFechaMatriculacion.setBackgroundDrawable(background);
	        eproduction_date.setBackgroundDrawable(background);
	        ecolor.setBackgroundDrawable(background);
	        ecodigomotor.setBackgroundDrawable(background);
	        emodelo.setBackgroundDrawable(background);
	        emarcas.setBackgroundDrawable(background);
	        
	        // Backgrounds reset the padding, so it is applied again afterwards
	        setViewPaddings(emodtectaller);
	        setViewPaddings(eFechaMatriculacion);
	        setViewPaddings(eproduction_date);
	        setViewPaddings(ecolor);
	        setViewPaddings(ecodigomotor);
	        setViewPaddings(emodelo);
	        setViewPaddings(emarcas);
	    }
	    
	    /**
	     * Passing true disables the client filter and the search button. Theme.setImageViewEnabled
	     * also changes how the button looks, beyond making it unclickable.
	     */
	    private void setReadonlyClient(Boolean vstatus){
	        
	        efiltro.setEnabled(!vstatus);
	        efiltro.setFocusableInTouchMode(!vstatus);
	        efiltro.setFocusable(!vstatus);
	        
	        btnbuscar.setEnabled(!vstatus);
	        btnbuscar.setFocusable(!vstatus);
	        Theme.setImageViewEnabled(this, btnbuscar, !vstatus);
	    }
	    
	    private void setViewPaddings(View v){
	        // Converts 10 dp to pixels, rounding to nearest. At density 2.625 this is 26.25 + 0.5
	        // = 26.75, truncated to 26 px; at density 1.5 it is 15.5, giving 15 px. Vertical
	        // padding is always zero.
	        int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
	        v.setPadding(padding, 0, padding, 0);
	    }
	    
	    private void loadDataFromSchedule(WeekViewEvent stl) {
	        // A null event leaves every field and value untouched.
	        if (stl == null) return;
	        
	        // vidcli holds the client id as text, so a numeric id of 0 becomes "0", not null.
	        vidcli = String.valueOf(stl.getIdClient());
	        ematricula.setText(stl.getMatricula());       
	        edni.setText(stl.getVatNumber());      
	        // checkClientTypeViews is also called directly, so the client-type views match the
	        // type even before the spinner reports the selection.
	        spClientType.setSelection(stl.clientType,true); 
	        checkClientTypeViews(stl.clientType);
	        enombre.setText(stl.getName());
	        eapellido1.setText(stl.getLastname());
	        eapellido2.setText(stl.getSecondLastname());
	        etelefono.setText(stl.getTelephone());
	        eempresa.setText(stl.getCompany());
	        edireccion.setText(stl.getAddress());
	        eaddress_extension.setText(stl.getAddress_extension());
	        ecp.setText(stl.getPostalCode());         
	        ccpmovil.setFullNumber(stl.getMobile());
	        
	        epoblacion.setText(stl.getCity());
	        eprovincia.setText(stl.getState());
	        ecorreo1.setText(stl.getMail());
	        ematricula.setText(stl.getMatricula());
	        vmatricula =stl.getMatricula();
	        emodtectaller.setText(stl.getTechnicalModel());
	        ecolor.setText(stl.getCarColor());		 
	        ebastidor.setText(stl.getVin());
	        ecodigomotor.setText(stl.getMotorCode());
	        // A plate already typed in the search field is kept; the schedule plate is only copied
	        // in when the field is empty.
	        if(eMatriculaSearch.getText().toString().compareTo("") == 0)
	         eMatriculaSearch.setText(vmatricula);
	        
	        // Only positive epoch-millisecond values are shown. fechaMatriculacion keeps the
	        // Utils.getStringDateFormat text, and the field shows that text reformatted by
	        // Utils.getDateTimeFormat.
	        if (stl.getiPlateRegistrationDate() > 0) {
	            Calendar c = Calendar.getInstance();
	            c.setTimeInMillis(stl.getiPlateRegistrationDate());
	            SimpleDateFormat sdf = new SimpleDateFormat(Utils.getStringDateFormat());
	            fechaMatriculacion = sdf.format(c.getTime());
	            String zText = Utils.getDateTimeFormat(fechaMatriculacion, Pedirdatos.this);
	            eFechaMatriculacion.setText(zText);
	        }

	        // Brand
	        if (schedule.getIdBrand() > 0L) {
	                
	            marca = stl.getIdBrand();

	            // With no brand list loaded, marca is still set but the brand field keeps its
	            // text.
	            if(listamarca != null) {
	                for(int p = 0; p < listamarca.size(); p++){
	                    Brand m =  listamarca.get(p);
	                    if(m.getId()==stl.getIdBrand()){
	                        emarcas.setText(m.getBrand());
	                        break;
	                    }
	                }
	            }
	        }

	        // Model
	        if (stl.getIdModel() > 0L) {
	            // A non-positive model id leaves id_modelo unchanged.
	            id_modelo = stl.getIdModel();
	        }

	        // The model text is applied 500 ms later by a Timer thread. runOnUiThread is needed
	        // because views may only be changed on the UI thread. bSearchingModel stays true until
	        // that text is set. getModel() must be non-null.
	        if(stl.getModel().length() > 0) {
	            bSearchingModel =true;
	                final String sModelo = stl.getModel();
	                Timer timer = new Timer();
	                timer.cancel();
	                timer = new Timer();
	                timer.schedule(new TimerTask() {
	                    @Override
	                    public void run() {
	                        runOnUiThread(new Runnable() {
	                            @Override
	                            public void run() {
	                                emodelo.setText(sModelo);
	                                bSearchingModel =false;
	                            }
	                        });
	                    }
	                }, 500); // Delay
	        }
	        
	        
	        // With no VIN on the event, focus moves to the VIN field. getVin() must be non-null.
	        if(stl.getVin().length()==0){
	            ebastidor.requestFocus();
	        }
	    }
	    
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        
	        super.onSaveInstanceState(outState);
	        // Save UI state changes to the savedInstanceState.
	        // This bundle will be passed to onCreate if the process is
	        // killed and restarted.
	        
	        outState.putString("vidcli", vidcli);
	        // putLong and putInt take primitives, so marca, id_modelo, bastidorws, reader_type,
	        // vBuscarBastidor, bSearchingModel and bBuscarMatricula must be non-null here or
	        // saving throws.
	        outState.putLong("marca", marca);
	        outState.putLong("id_modelo", id_modelo);
	        outState.putString("vnombre", vnombre);
	        outState.putString("vdireccion", vdireccion);
	        
	        outState.putString("vcp", vcp);
	        outState.putString("vtelefono", vtelefono);
	        outState.putString("vmovil", vmovil);
	        outState.putString("vpoblacion", vpoblacion);
	        outState.putString("vprovincia", vprovincia);
	        outState.putString("vcountry", vcountry);
	        outState.putString("vcorreo1", vcorreo1);
	        outState.putString("vcorreo2", vcorreo2);
	        outState.putString("vdni", vdni);
	        outState.putString("vobservacionesc", vobservacionesc);
	        outState.putString("vobservacionesm", vobservacionesm);
	        outState.putString("vmatricula", vmatricula);
	        outState.putString("vbastidor", vbastidor);
	        outState.putString("vmarca", vmarca);
	        outState.putString("vmodelo", vmodelo);
	       
	        outState.putString("vmodtectaller", vmodtectaller);
	        outState.putString("vcolor", vcolor);
	        outState.putString("vapellido1", vapellido1);
	        outState.putString("vapellido2", vapellido2);
	        outState.putString("vCodigoMotor", vCodigoMotor);
	        outState.putBoolean("vBuscarBastidor", vBuscarBastidor);

	        outState.putBoolean("bSearchingModel", bSearchingModel);
	        
	        outState.putBoolean("bBuscarMatricula", bBuscarMatricula);
	        outState.putInt("bastidorws", bastidorws);
	        
	        outState.putString("sobservaciones", sobservaciones);
	        outState.putString("sapellido2", sapellido2);
	        outState.putParcelable("schedule", schedule);
	        outState.putInt("noOfTimesCalled", noOfTimesCalled);
	        outState.putBoolean("keyboardIsShown", keyboardIsShown);
	        outState.putBoolean("bFromSchedule", bFromSchedule);
	        
	        outState.putBoolean("bCheckedFleet", bCheckedFleet);
	        outState.putLong("id_plate", id_plate);
	        outState.putParcelableArrayList("listamarca", listamarca);
	        outState.putString("filePhotoPath", filePhotoPath);
	        outState.putInt("reader_type", reader_type);
	        outState.putString("vaddress_extension", vaddress_extension);

	    }
	    
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	        super.onRestoreInstanceState(savedInstanceState);
	        
	        if (savedInstanceState != null) {
	            
	            
	            // Only fields are restored here; no view is updated.
	            vidcli = savedInstanceState.getString("vidcli");
	            // Missing long and int keys come back as 0 and missing boolean keys as false, so a
	            // zero marca or id_modelo means "none".
	            marca = savedInstanceState.getLong("marca");
	            id_modelo = savedInstanceState.getLong("id_modelo");
	            vnombre = savedInstanceState.getString("vnombre");
	            vdireccion = savedInstanceState.getString("vdireccion");
	            
	            vaddress_extension = savedInstanceState.getString("vaddress_extension");
	            vcp = savedInstanceState.getString("vcp");
	            vtelefono = savedInstanceState.getString("vtelefono");
	            vmovil = savedInstanceState.getString("vmovil");
	            vpoblacion = savedInstanceState.getString("vpoblacion");
	            vprovincia = savedInstanceState.getString("vprovincia");
	            vcountry = savedInstanceState.getString("vcountry");
	            vcorreo1 = savedInstanceState.getString("vcorreo1");
	            vcorreo2 = savedInstanceState.getString("vcorreo2");
	            vdni = savedInstanceState.getString("vdni");
	            vobservacionesc = savedInstanceState.getString("vobservacionesc");
	            vobservacionesm = savedInstanceState.getString("vobservacionesm");
	            vmatricula = savedInstanceState.getString("vmatricula");
	            vbastidor = savedInstanceState.getString("vbastidor");
	            vmarca = savedInstanceState.getString("vmarca");
	            vmodelo = savedInstanceState.getString("vmodelo");
	            
	            vmodtectaller = savedInstanceState.getString("vmodtectaller");
	            vcolor = savedInstanceState.getString("vcolor");
	            vapellido1 = savedInstanceState.getString("vapellido1");
	            vapellido2 = savedInstanceState.getString("vapellido2");
	            vCodigoMotor = savedInstanceState.getString("vCodigoMotor");
	            vBuscarBastidor = savedInstanceState.getBoolean("vBuscarBastidor");
	            
	            bSearchingModel = savedInstanceState.getBoolean("bSearchingModel");
	            
	            bBuscarMatricula = savedInstanceState.getBoolean("bBuscarMatricula");
	            bastidorws = savedInstanceState.getInt("bastidorws");
	            
	            sobservaciones = savedInstanceState.getString("sobservaciones");
	            sapellido2 = savedInstanceState.getString("sapellido2");
	            // The event and brand list are restored with the types they were saved as, so the
	            // cast matches what onSaveInstanceState put.
	            schedule = (WeekViewEvent) savedInstanceState.getParcelable("schedule");
	            noOfTimesCalled = savedInstanceState.getInt("noOfTimesCalled");
	            keyboardIsShown = savedInstanceState.getBoolean("keyboardIsShown");
	            bFromSchedule = savedInstanceState.getBoolean("bFromSchedule");
	            
	            bCheckedFleet = savedInstanceState.getBoolean("bCheckedFleet");
	            id_plate = savedInstanceState.getLong("id_plate");
	            listamarca =savedInstanceState.getParcelableArrayList("listamarca");
	            filePhotoPath = savedInstanceState.getString("filePhotoPath");
	            reader_type = savedInstanceState.getInt("reader_type");
	        }
	        
	    }
	    
	    /**
	     * Copies the vehicle returned by a VIN or plate lookup into the form and into the brand,
	     * model and date fields. getMat() must be non-null, and getModel() must be non-null for
	     * the model step.
	     */
	    private void getVinData(SyncHandlerGetBastidor bastidorSHND) {
	       
	            // A non-empty plate on the handler means the lookup was by plate, so the VIN is
	            // filled in. Otherwise the lookup was by VIN, and the plate goes into both the
	            // plate field and the search field.
	            if(bastidorSHND.getMatricula() != null && bastidorSHND.getMatricula().compareTo("") != 0) {
	                ebastidor.setText(bastidorSHND.getMat().getVin());
	            } else {
	                // set plate
	                ematricula.setText(bastidorSHND.getMat().getPlate());
	                eMatriculaSearch.setText(bastidorSHND.getMat().getPlate());
	            }
	        
	            emodtectaller.setText(bastidorSHND.getMat().getTechnicalModel());
	            fechaMatriculacion = bastidorSHND.getMat().getPlateDate();
	            String zText = Utils.getDateTimeFormat(bastidorSHND.getMat().getPlateDate(), Pedirdatos.this);
	            eFechaMatriculacion.setText(zText);
	            
	            // production date
	            production_date = bastidorSHND.getMat().getProduction_date();
	            String zText1 = Utils.getDateTimeFormat(bastidorSHND.getMat().getProduction_date(), Pedirdatos.this);
	            eproduction_date.setText(zText1);
	            
	            id_modelo = bastidorSHND.getMat().getModelId();
	            vCodigoMotor = bastidorSHND.getMat().getMotorCode();            
	            ecolor.setText(bastidorSHND.getMat().getColor());
	            ecodigomotor.setText(bastidorSHND.getMat().getMotorCode());
	            
	            // Model Year
	            if(bastidorSHND.getMat().getModelYear() > 0)
	                emodelyear.setText(String.valueOf(bastidorSHND.getMat().getModelYear()));
	            
	            // Brand
	            Long idbrand = bastidorSHND.getMat().getBrandId();
	            // idbrand is unboxed for this test, so a null brand id throws. Ids of zero or
	            // below leave the brand as it was.
	            if (idbrand > 0L) {

	                marca = idbrand;
	                if(listamarca != null) {
	                    for(int p = 0; p < listamarca.size(); p++){
	                        Brand m =  listamarca.get(p);
	                        // Long ids are compared with equals(), so matching goes by value and
	                        // not by reference.
	                        if(m.getId().equals(marca)){
	                            emarcas.setText(m.getBrand());
	                            break;
	                        }
	                    }
	                }
	            }

	            // Model
	            if(bastidorSHND.getMat().getModel().compareTo("") != 0) {
	                // bSearchingModel is true from here until the delayed task has set the model
	                // text on the UI thread.
	                bSearchingModel =true;
	                 
	                    final String sModelo = bastidorSHND.getMat().getModel();
	                    Timer timer = new Timer();
	                    timer.cancel();
	                    timer = new Timer();
	                    timer.schedule(new TimerTask() {
	                        @Override
	                        public void run() {
	                            runOnUiThread(new Runnable() {
	                                @Override
	                                public void run() {
	                                    emodelo.setText(sModelo);
	                                    bSearchingModel =false;
	                                }
	                            });
	                        }
	                    }, 500); // Delay
	            }
	            
	            fechaMatriculacion = bastidorSHND.getMat().getPlateDate();
	            zText = Utils.getDateTimeFormat(bastidorSHND.getMat().getPlateDate(), Pedirdatos.this);
	            eFechaMatriculacion.setText(zText);
	            
	            // production date
	             production_date = bastidorSHND.getMat().getProduction_date();
	             zText1 = Utils.getDateTimeFormat(bastidorSHND.getMat().getProduction_date(), Pedirdatos.this);
	            eproduction_date.setText(zText1);
	           
	            // The DMS vehicle id is stored in a field only; no view shows it.
	            dms_vehicle_id= bastidorSHND.getMat().dms_id;
	            

	        
	    }
	   
}
