package ifs.ra.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Country;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.Language;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Client and vehicle data form. onActivityResult routes results by request code: 38 client
 * selection, 84 contact methods, 57 extra fields before saving, 77, 120, 117, 78 and 133 date
 * pickers, the two speech codes, and 62 plate detection.
 */
public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate , OCR.OCRListener
{
	private ImageView btClientCommentsSpeak;
	private ImageButton btnScanDni;
	private ImageView btnbuscar;
	private CountryCodePicker ccpmovil;
	private ImageView ckbSendCommercial;
	private long country_id;
	private EditText eContactMethod;
	private EditText eFechaMatriculacion;
	private EditText eaddress_extension;
	private EditText eapellido1;
	private EditText eapellido2;
	private EditText ebirth_date;
	private EditText ecodigomotor;
	private EditText ecorreo1;
	private EditText ecp;
	private EditText edireccion;
	private EditText edni;
	private EditText eempresa;
	private EditText efiltro;
	private EditText emovil;
	private EditText enombre;
	private EditText epoblacion;
	private EditText eproduction_date;
	private EditText eprovincia;
	private EditText etClientComments;
	private EditText etVehicleComments;
	private EditText etelefono;
	private EditText ewarranty_extension_date;
	private EditText ewarrantydate;
	private Dialog match_text_dialog;
	private ArrayList<String> matches_text;
	private String sapellido2;
	private String sobservaciones;
	private Spinner spClientType;
	private Spinner spCountry;
	private Spinner splang;
	private boolean bCheckedSendCommercial;
	private String vidcli;
	private String sFechaMatriculacion;
	private String sProductionDate;
	private String sWarrantyDate;
	private String sWarranty_extension_Date;
	private String sbirth_date;
	private List<Language> languages;
	private ArrayList<Country> country_list;
	/**
	 * Parity gate shared by all date pickers: a date result is applied only when this is even. A
	 * successful apply sets it to 1 and the increment makes it 2, so the next result is applied
	 * too. A rejected date skips the reset, leaving it odd, so the following result is ignored.
	 */
	private int noOfTimesCalled;
	private boolean keyboardIsShown;
	private long warranty_date;
	private long warranty_extension_date;
	private long birth_date;
	private long license_plate_date;
	private long license_production_date;
	private String fechaMatriculacion;
	private String production_date;
	private ArrayList<FieldDefinition> extra_fields;
	public short contact_method_mail;
	public short contact_method_sms;
	public short contact_method_telephone;
	public short contact_method_postal_mail;
	public short contact_method_whatsapp;
	private int REQUEST_CODE_VEHICLE_COMMENTS_SPEAK;
	private int REQUEST_CODE_CLIENT_COMMENTS_SPEAK;
	private boolean openfirst;
	private String dms_client_id;
	private boolean addReception_ok;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	   {
	       // client selection
	       if (requestCode == 38)
	   	      {
	   			   // Assumes getExtras() is non-null whenever data is present.
	   			   if (resultCode == RESULT_OK && data != null && data.getExtras().getParcelable("cliente") != null ) 
	   				   {
	   					   ifs.ra.obj.Client c = (ifs.ra.obj.Client) data.getExtras().getParcelable("cliente"); 
	   					   
	   					   if (c != null)
	   					   {			    
	   					    vidcli = String.valueOf(c.getId()); 
	   					    edni.setText(c.getVat_number());
	   					    enombre.setText(c.getFirstname());
	   					    edireccion.setText(c.getdireccion());
	   					    eaddress_extension.setText(c.getaddress_extension());
	   					    ecp.setText(c.getCodigoPostal());
	   					    etelefono.setText(c.getTelephone());
	   					    // Goes through the country code picker, which receives the whole
	   					    // number including any prefix.
	   					    ccpmovil.setFullNumber(c.getMobile());
	   					    epoblacion.setText(c.getCity());
	   					    eprovincia.setText(c.getState());
	   					    ecorreo1.setText(c.getMail());
	   					    sobservaciones = c.getObservaciones();
	   					    eapellido1.setText(c.getLastname());						
	   					      	
	   					    eapellido2.setText(c.getSecondlastname());
	   					    sapellido2 = c.getSecondlastname();
	   					    eempresa.setText(c.getCompany());
	   					    etClientComments.setText(c.comments);
	   					    
	   					    long lngDate=c.getBirthDate();
	   					    // birth_date is stored even when it is 0, but the text is only written
	   					    // for positive values. With 0, any earlier text in the field stays.
	   					    birth_date=lngDate;
	   					    if(lngDate>0){
	   					    	String date = Utils.getStringDateFromTimestampNoTimeZone(lngDate);
	   					    	ebirth_date.setText(Utils.getDateTimeFormat(date, this));     
	   					    }
	   					
	   					    // There is no break, so the last language whose abbreviation matches
	   					    // wins. With no match, position 0 is used.
	   					    int langPosition = 0;
	   					    for(int i=0;i<languages.size();i++){
	   					    	if(languages.get(i).getAbbrevation().equalsIgnoreCase(c.lang)){
									langPosition = i;
								}
	   					    }
	   					    splang.setSelection(langPosition,true);
	   					    
	   					    contact_method_mail = c.contact_method_mail;
	   					    contact_method_sms = c.contact_method_sms;
	   					    contact_method_telephone = c.contact_method_telephone;
	   					    contact_method_postal_mail = c.contact_method_postal_mail;
	   					    contact_method_whatsapp = c.contact_method_whatsapp;
	   					    
	   					    // Called after the five contact-method flags are copied, so it works
	   					    // from the selected client's values.
	   					    ProcessContactMethods();
	   					    
	   					    // Only the value 1 counts as checked. Any other value clears the
	   					    // checkbox.
	   					    if(c.send_commercial == 1) {
	   					    	ckbSendCommercial.setImageResource(R.drawable.checkbox_checked);
	   					    	bCheckedSendCommercial = true;
	   					    }
	   					    else {
	   					    	ckbSendCommercial.setImageResource(R.drawable.checkbox);   					    	
	   					    	bCheckedSendCommercial = false;
	   					    }	    
	   					    
	   					    dms_client_id = c.dms_id;
	   					    
	   					    //Selection of the country by default in the spinner
							if (country_list != null){						    
								int positionAux = 0;
								// Matches by display name or by id. The break keeps the first
								// match, and with no match the spinner goes to position 0.
								for(int i=0;i<country_list.size();i++){
									Country val = country_list.get(i);
									if(val.getNiceName().equalsIgnoreCase(c.getCountry()) || val.getId().longValue() == c.country_id){
										positionAux = i;
										country_id = ((Country) spCountry.getSelectedItem()).getId();
										break;
									}
								}
								spCountry.setSelection(positionAux,true);
								// Called after the country selection changes, since the scan
								// button's visibility is checked against the selected country.
								CheckBtnScanDniVisibility();
								if(spCountry.getSelectedItem() != null) {
									// country_id is read back from the spinner after setSelection
									// so it follows the final selection.
									country_id = ((Country) spCountry.getSelectedItem()).getId();
								}
							}	
							
							ProcessClientTypes(c.type);
							
							// For these two DMS types the identity fields stay editable whatever
							// the client type. Otherwise type 0 locks type, VAT number, first name
							// and both surnames, and any other type locks only type, VAT number
							// and first name.
							if(Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")){
								//Allow to edit the field even if type = 0
							}else{
								if(c.type == 0){
									spClientType.setEnabled(false);
									spClientType.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
									
			    					edni.setEnabled(false);
			    					edni.setFocusable(false);
			    					edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
			    					
			    					enombre.setEnabled(false);
			    					enombre.setFocusable(false);
			    					enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
			    					
			    					eapellido1.setEnabled(false);
			    					eapellido1.setFocusable(false);
			    					eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
			    					
			    					eapellido2.setEnabled(false);
			    					eapellido2.setFocusable(false);
			    					eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
			    					
								}else{
									spClientType.setEnabled(false);
									spClientType.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
									
			    					edni.setEnabled(false);
			    					edni.setFocusable(false);
			    					edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
			    					
			    					enombre.setEnabled(false);
			    					enombre.setFocusable(false);
			    					enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));	
								}
							}
							
							// Runs after the type-based locking above, so its setEnabled calls
							// override the setEnabled(false) there. The setFocusable(false) and
							// disabled backgrounds set above remain.
							if(c.getReadOnly() == 1){
								lockFieldsReadOnly(false);
							}else{
								lockFieldsReadOnly(true);
							}
						}
				   		 
				   }
	       }
	       
	       // contact methods
	       if (requestCode == 84 && resultCode == RESULT_OK) 
	    	   {			       
			       // Without data the flags keep their previous values, but ProcessContactMethods
			       // still runs.
			       if(data != null) {
			    	   contact_method_mail = data.getExtras().getShort("contact_method_mail");
			    	   contact_method_telephone = data.getExtras().getShort("contact_method_telephone");
			    	   contact_method_sms = data.getExtras().getShort("contact_method_sms");   
			    	   contact_method_postal_mail = data.getExtras().getShort("contact_method_postal_mail");
			    	   contact_method_whatsapp = data.getExtras().getShort("contact_method_whatsapp");
			       }    	    		   
				   ProcessContactMethods();
	    	   }
	       
	       // save reception with extra fields
	       if(requestCode == 57)
	    	   {
	    	   		// Set whatever the result code. The extra fields are replaced and saveData
	    	   		// runs only on RESULT_OK with data.
	    	   		addReception_ok = true;
	    	   		if(resultCode == RESULT_OK && data != null)
	    	   			{
	    	   				// Unchecked cast: the "extras" entry must be an ArrayList of
	    	   				// FieldDefinition.
	    	   				extra_fields = (ArrayList<FieldDefinition>)data.getExtras().getSerializable("extras");
	    	   				saveData();
	    	   			}	    	   
	    	   }
	       
	       //Fecha de matriculación       
	       if(requestCode == 77){
				// Set on every date-selector result, including cancelled ones.
				Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            // Example: counter 0 is applied and ends at 2. If the date is rejected
                            // the counter ends at 1, so the next result is skipped and the counter
                            // returns to 2.
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");
                                Date date  = Utils.geDateFromStringUTC(lfecha);
                                // "dd" yields a two-digit day string, e.g. "07", which parses to
                                // 7.
                                int day = Integer.parseInt((String) DateFormat.format("dd", date));

                                // java.util.Date.getYear() counts years since 1900 and getMonth()
                                // is 0-11, so the +1 gives a 1-12 month for the validity check. A
                                // failed check shows the date-later-than-today message and leaves
                                // the field unchanged.
                                if(Utils.checkDateValidityLater(date.getYear(), date.getMonth()+1, day)) {
                                    // Stored in seconds, not milliseconds, e.g. 1,600,000,000,000
                                    // ms becomes 1,600,000,000.
                                    license_plate_date = date.getTime() / 1000L;
                                    fechaMatriculacion = Utils.parseCalendarEditText(day, date.getMonth(), date.getYear());
                                    eFechaMatriculacion.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), this));
                                    sFechaMatriculacion = lfecha;

                                    eFechaMatriculacion.clearFocus();

                                    if (!keyboardIsShown) {
                                        Utils.showKeyboard(this);
                                    }

                                    ecodigomotor.setFocusableInTouchMode(true);
                                    ecodigomotor.requestFocus();
                                    noOfTimesCalled = 1;
                                }
                                else{
                                    Utils.showMessage(getString(R.string.title_fecha_superior_actual),getString(R.string.title_ok),this);
                                }
                            }
                            noOfTimesCalled++;
                        }
					}		
			}
	     
	  //Fecha de Fabricacion    
	       if(requestCode == 120){
	    	 Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");
                                Date date  = Utils.geDateFromString(lfecha);
                                int day = Integer.parseInt((String) DateFormat.format("dd", date));

                                if(Utils.checkDateValidityLater(date.getYear(), date.getMonth()+1, day)) {
                                    license_production_date = date.getTime() / 1000L;
                                    production_date = Utils.parseCalendarEditText(day, date.getMonth(), date.getYear());
                                    eproduction_date.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), this));
                                    sProductionDate = lfecha;

                                    eproduction_date.clearFocus();

                                    if (!keyboardIsShown) {
                                        Utils.showKeyboard(this);
                                    }

                                    etVehicleComments.setFocusableInTouchMode(true);
                                    etVehicleComments.requestFocus();
                                    noOfTimesCalled = 1;
                                }
                                else{
                                    Utils.showMessage(getString(R.string.title_fecha_superior_actual),getString(R.string.title_ok),this);
                                }
                            }
                            noOfTimesCalled++;
                        }
					}		
			}	      
	       //nacimiento	       
	       if(requestCode == 117){
				Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");
                                Date date  = Utils.geDateFromString(lfecha);
                                int day = Integer.parseInt((String) DateFormat.format("dd", date));

                                // Converted through convertToGMT before taking seconds, unlike the
                                // registration and warranty dates.
                                birth_date =  Utils.convertToGMT(Utils.geDateFromString(lfecha)).getTime()/1000L;
                                ebirth_date.setText(Utils.getDateTimeFormat(lfecha, this));
                                ewarrantydate.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), this));
                                sbirth_date = lfecha;
                                ebirth_date.clearFocus();

                                noOfTimesCalled = 1;
                            }
                            noOfTimesCalled++;
                        }
					}
			}
	       
	       // fecha de garantia
	       if(requestCode == 78){
				Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");
                                Date date  = Utils.geDateFromString(lfecha);
                                int day = Integer.parseInt((String) DateFormat.format("dd", date));

                                warranty_date = date.getTime()/1000L;
                                ewarrantydate.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), this));
                                sWarrantyDate = lfecha;

                                ewarrantydate.clearFocus();

                                if (!keyboardIsShown) {
                                    Utils.showKeyboard(this);
                                }

                                ecodigomotor.setFocusableInTouchMode(true);
                                ecodigomotor.requestFocus();
                                noOfTimesCalled = 1;
                            }
                            noOfTimesCalled++;
                        }
					}		
			}
	       
	       // fecha fin de garantia
	       if(requestCode == 133){
				Globals.CODE_DATE_SELECTOR_FLAG = true;
				if(resultCode == RESULT_OK && data != null) 
					{
                        Bundle extras = data.getExtras();
                        if (extras != null){
                            if(noOfTimesCalled % 2 == 0) {
                                String lfecha = extras.getString("fecha");

                                // Also converted through convertToGMT before dividing by 1000 to
                                // get seconds.
                                warranty_extension_date = Utils.convertToGMT(Utils.geDateFromString(lfecha)).getTime() / 1000L;
                                ewarranty_extension_date.setText(Utils.getDateTimeFormat(lfecha, this));
                                sWarranty_extension_Date = lfecha;

                                ewarranty_extension_date.clearFocus();

                                if (!keyboardIsShown) {
                                    Utils.showKeyboard(this);
                                }

                                ecodigomotor.setFocusableInTouchMode(true);
                                ecodigomotor.requestFocus();
                                noOfTimesCalled = 1;
                            }
                            noOfTimesCalled++;
                        }
					}		
			}
	       
	       if(requestCode == REQUEST_CODE_CLIENT_COMMENTS_SPEAK || requestCode == REQUEST_CODE_VEHICLE_COMMENTS_SPEAK){
	    	   // Set for any result of the two speech requests, including cancelled ones.
	    	   openfirst=true;
	    	   // If Voice recognition is successful then it returns RESULT_OK
	    	   if(resultCode == RESULT_OK) {
	    	       //Store the returned word list as Array
	    	       matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    	       
	    	       match_text_dialog = new Dialog(this);
				   match_text_dialog.setContentView(R.layout.dialog_matches_frag);
				   match_text_dialog.setTitle("Select Matching Text");
	    	       
			       ListView lv = (ListView)match_text_dialog.findViewById(R.id.list);		       
			       matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			       // The adapter shows the recognizer's candidate phrases. A tap on one appends it
			       // to the comment field that started the request.
			       ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, matches_text); 
			       lv.setAdapter(array_adapter);
			       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			           @Override
			           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        	   
			        	   // requestCode is the enclosing method's parameter, captured by the
			        	   // listener. It decides which comment field receives the text.
			        	   if(requestCode == REQUEST_CODE_CLIENT_COMMENTS_SPEAK){
			        		   // The trim on the next line removes the leading space added when
			        		   // the field was empty, e.g. "" + " " + "hello" becomes "hello".
			        		   etClientComments.setText(etClientComments.getText().toString() + " " + matches_text.get(position));
			        		   etClientComments.setText(etClientComments.getText().toString().trim());
			        	   }
			        	   else{
			        		   etVehicleComments.setText(etVehicleComments.getText().toString() + " " + matches_text.get(position));
			        		   etVehicleComments.setText(etVehicleComments.getText().toString().trim());
			        	   }
			     		    		        		        		    
					       // Dismissed only while the activity is not finishing.
					       if( (match_text_dialog != null) && (!Utils.checkActivityIsFinishing(Pedirdatos.this)) ){
					    	   match_text_dialog.dismiss();
					       }					       
			           }
			       });
			       
			       match_text_dialog.show();
	    	       
	    	   }
	       }
	       
	       // plate detector
	       if(requestCode == 62 && resultCode == RESULT_OK){
	    	   // Plate detector result. The OCR reader runs only on RESULT_OK and reports back
	    	   // through the OCRListener callbacks.
	    	   OCR.readerProcess(this);
	       }
	       
	    }
	    
	 /**
	  * Passing true enables editing and false disables it. The filter field and the search and
	  * scan buttons are enabled in both cases.
	  */
	 private void lockFieldsReadOnly(boolean enabledEdits){
		 
			efiltro.setEnabled(true);
			if(btnbuscar != null){btnbuscar.setEnabled(true); Theme.setImageViewEnabled(this,btnbuscar,true);}
			if(btnScanDni != null) { btnScanDni.setEnabled(true); Theme.setImageViewEnabled(this,btnScanDni,true);}		 
			edni.setEnabled(enabledEdits);
			eempresa.setEnabled(enabledEdits);
			enombre.setEnabled(enabledEdits);
			eapellido1.setEnabled(enabledEdits);
			eapellido2.setEnabled(enabledEdits);
			edireccion.setEnabled(enabledEdits);
			eaddress_extension.setEnabled(enabledEdits);
			ecp.setEnabled(enabledEdits);					
			epoblacion.setEnabled(enabledEdits);
			etelefono.setEnabled(enabledEdits);
			emovil.setEnabled(enabledEdits);		
			ccpmovil.setEnabled(enabledEdits);		
			ecorreo1.setEnabled(enabledEdits);
			eprovincia.setEnabled(enabledEdits);		
			spCountry.setEnabled(enabledEdits);
			splang.setEnabled(enabledEdits);
			eContactMethod.setEnabled(enabledEdits);
			spClientType.setEnabled(enabledEdits);
			ckbSendCommercial.setEnabled(enabledEdits);
			etClientComments.setEnabled(enabledEdits);
			btClientCommentsSpeak.setEnabled(enabledEdits);
			ebirth_date.setEnabled(enabledEdits);
			
			// The read-only message is shown only when editing is disabled.
			if(!enabledEdits){
				Utils.showMessage(getString(R.string.title_read_only_client),getString(R.string.title_ok),this);
			}
	 }

}
