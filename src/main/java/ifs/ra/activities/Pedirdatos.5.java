package ifs.ra.activities;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.adapters.MotorTypeAdapter;
import ifs.ra.obj.Country;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.Model;
import ifs.ra.obj.MotorType;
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
import ifs.ra.sync.SyncHandlerGetSyncDmsMultipleFieldsData;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;

/**
 * Screen that collects client and vehicle data for a reception and, once the add request succeeds,
 * returns the plate, its id, VIN, schedule and workfile type to the caller with RESULT_OK. It also
 * receives OCR results through OCR.OCRListener.
 */
public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {

    private EditText enombre, eapellido1, ebirth_date, eapellido2, edireccion, eaddress_extension, epoblacion, ebastidor, ecp, eprovincia, edni;
    private AutoCompleteTextView emodelo;
    private ArrayList<Country> country_list;
    private Spinner spCountry, spmotortype;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula;
    private SyncHandlerGetClient handlerGetClient;
    private SyncHandlerGetModelos handlerGetModelos;
    private SyncHandlerGetBastidor handlerGetBastidor;
    private SyncHandlerGetMatricula handlerGetMatricula;
    private long country_id, birth_date;
    private String vmatricula;
    private ArrayList<Model> listModel;
    /**
     * Kept in the same order as motortype_adapter, so a spinner position indexes straight into
     * this list.
     */
    private ArrayList<MotorType> listamotortype;
    private Long id_modelo;
    private WeekViewEvent schedule;
    /**
     * These are Boolean wrappers, so each must be set before syncDone reads it as a condition, or
     * unboxing throws.
     */
    private Boolean vBuscarBastidor, bBuscarMatricula, bSearchingModel;
    private SyncHandlerGetMotorType handlerGetMotorType;
    private MotorTypeAdapter motortype_adapter;
    private Dialog DMSprogressDialog, QuiterDataprogressDialog;
    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncDmsMultipleFieldsData, handlerGetSyncQuiterVehicleData;
    private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData;
    private boolean addReception_ok, bFirstSearch = false, bGetMatriculaError;
    private ArrayList<FieldDefinition> extra_fields;
    private short workfile_type;
    /**
     * Holds model names in the same order as listModel, so a dropdown position indexes into
     * listModel.
     */
    private ModelAdapter<Model> adapter;
    private OCR ocrReader;

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        if (success) {
            if (handler == handlerGetMotorType) {
                listamotortype = handlerGetMotorType.getMotorType();
                motortype_adapter.clear();
                // Comprobamos si tenemos resultados o no
                if (listamotortype.size() > 0) {
                    ArrayList<MotorType> listanueva = new ArrayList<MotorType>();
                    // A blank entry with id 0 goes first, so position 0 means no motor type is
                    // chosen. With no results the adapter stays empty and gets no blank entry.
                    MotorType blank_motor = new MotorType(Long.valueOf("0"), "", "");
                    motortype_adapter.add(blank_motor);
                    listanueva.add(blank_motor);
                    for (int i = 0; i < listamotortype.size(); ++i) {
                        motortype_adapter.add(listamotortype.get(i));
                        listanueva.add(listamotortype.get(i));
                    }

                    listamotortype.clear();
                    // Replaced by the list that includes the blank entry. For example, 3 results
                    // give 4 entries, and spinner position 2 maps to the second result.
                    listamotortype = listanueva;
                    spmotortype.setSelection(0);
                }
                motortype_adapter.notifyDataSetChanged();
            } else if (handler == handlerGetClient) {

                if (handlerGetClient.getClientes() != null && handlerGetClient.getClientes().size() > 0) {

                    // The progress dialog is dismissed before the Clientes screen opens. Request
                    // code 38 identifies that result when the screen returns.
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Intent intent = new Intent(this, Clientes.class);
                    intent.putExtra("clientes", handlerGetClient.getClientes());
                    startActivityForResult(intent, 38);
                } else {
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // No matching client. If a document was scanned, the form is prefilled from
                    // the OCR result. The address extension is always emptied.
                    if(ocrReader != null){
                        edni.setText(ocrReader.getDniText());
                        enombre.setText(ocrReader.getClientNameText());
                        eapellido1.setText(ocrReader.getClientLastNameText());
                        eapellido2.setText(ocrReader.getClientSecondLastNameText());
                        edireccion.setText(ocrReader.getClientAddressText());
                        eaddress_extension.setText("");
                        ecp.setText(ocrReader.getClientPostalCodeText());
                        epoblacion.setText(ocrReader.getClientCityText());
                        eprovincia.setText(ocrReader.getClientStateText());
                        birth_date = ocrReader.getClientBirthDate();
                        // birth_date is stored even when it is 0 or less, but the date text is
                        // only set for a positive timestamp.
                        if (ocrReader.getClientBirthDate() > 0)
                            ebirth_date.setText(Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(ocrReader.getClientBirthDate()), this));
                        // The country is matched by nice name, ignoring case. With no match, index
                        // 0 is selected. country_id is then read from the spinner after
                        // setSelection.
                        if (country_list != null) {
                            int selected = 0;
                            for (int i = 0; i < country_list.size(); i++) {
                                if (country_list.get(i).getNiceName().equalsIgnoreCase(ocrReader.getClientCountryText())) {
                                    country_id = ((Country) spCountry.getSelectedItem()).getId();
                                    selected = i;
                                    break;
                                }
                            }
                            spCountry.setSelection(selected, true);
                            CheckBtnScanDniVisibility();
                            country_id = ((Country) spCountry.getSelectedItem()).getId();
                        }
                    }
                    // On this branch the not-found message is shown whether or not OCR data was
                    // applied.
                    Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this);
                }
            } else if (handler == handlerGetModelos) {
                adapter.clear();
                // adapter and listModel are rebuilt together in the same order, so their positions
                // stay aligned.
                listModel.clear();
                for (int i = 0; i < handlerGetModelos.getModel().size(); ++i) {
                    adapter.add(handlerGetModelos.getModel().get(i).getModel());
                    listModel.add(handlerGetModelos.getModel().get(i));
                }
                // The model list has changed, so the chosen model id is reset to 0 before
                // getMotorType runs.
                id_modelo = Long.valueOf(0);
                getMotorType();

                adapter.notifyDataSetChanged();
                // Agregamos nuevos resultados y abrimos el desplegable
                if (!Utils.checkActivityIsFinishing(this))
                    emodelo.showDropDown();

                bSearchingModel = false;

            } else if (handler == handlerGetBastidor) {
                LoadVehicleData(handlerGetBastidor.getMat());
                vBuscarBastidor = false;

            } else if (handler == handlerAddClientMatricula) {
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Return payload for the caller. vin is read from the form field at this moment,
                // not from the server response.
                Intent intent = new Intent();
                intent.putExtra("schedule", schedule);
                intent.putExtra("matricula", vmatricula);
                intent.putExtra("id_matricula", handlerAddClientMatricula.getIdMatricula());
                intent.putExtra("vin", ebastidor.getText().toString());
                intent.putExtra("workfile_type", workfile_type);
                setResult(Activity.RESULT_OK, intent);
                // Set before finish() so the flag already holds when the activity is torn down.
                addReception_ok = true;
                finish();
            } else if (handler == handlerGetMatricula) {
                LoadVehicleData(handlerGetMatricula.getMat());
                bBuscarMatricula = false;
            } else if (handler == handlerGetSyncDmsMultipleFieldsData) {
                // Client and plate definitions are stored globally before getExtraFieldData and
                // changeFieldProperties run.
                Globals.setvClientDefinitions(handlerGetSyncDmsMultipleFieldsData.getClientDefinitions());
                Globals.setvPlateDefinitions(handlerGetSyncDmsMultipleFieldsData.getPlateDefinitions());
                getExtraFieldData();
                changeFieldProperties();
            } else if (handler == handlerGetSyncDmsExtraFieldsData) {
                Globals.setvClientVehicleExtraFields(handlerGetSyncDmsExtraFieldsData.getFields());
                extra_fields = handlerGetSyncDmsExtraFieldsData.getFields();
                if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                    DMSprogressDialog.dismiss();
                    DMSprogressDialog = null;
                }
            } else if (handler == handlerGetSyncQuiterVehicleData) {
                // Extra fields are rebuilt from the definitions flagged as extra: client ones
                // first, then plate ones. A null definition list is skipped.
                extra_fields.clear();
                Globals.setvClientDefinitions(handlerGetSyncQuiterVehicleData.getClientDefinitions());
                int j;
                if (Globals.getvClientDefinitions() != null) {
                    for (j = 0; j < Globals.getvClientDefinitions().size(); j++) {
                        FieldDefinition field = Globals.getvClientDefinitions().get(j);
                        if (field.getExtra() == true)
                            extra_fields.add(field);
                    }
                }
                Globals.setvPlateDefinitions(handlerGetSyncQuiterVehicleData.getPlateDefinitions());
                if (Globals.getvPlateDefinitions() != null) {
                    for (j = 0; j < Globals.getvPlateDefinitions().size(); j++) {
                        FieldDefinition field = Globals.getvPlateDefinitions().get(j);
                        if (field.getExtra() == true) {
                            extra_fields.add(field);
                        }
                    }
                }
                if (!Utils.checkActivityIsFinishing(this) && QuiterDataprogressDialog != null) {
                    QuiterDataprogressDialog.dismiss();
                    QuiterDataprogressDialog = null;
                }
                // The extra-fields screen opens only after the Quiter dialog is dismissed.
                openExtraFieldsActivity();
                addReception_ok = true;
            }
        } else {
            // A cancelled request shows no message. Its handler field is still cleared and the
            // progress dialog dismissed below.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler);
                // Error codes are compared ignoring case. A duplicate error from any request picks
                // its message by the field it names. An unknown field leaves the message empty.
                if (handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00010_ELEMENT_ALREADY_EXISTS")) { //Comprobamos si el bastidor, el CIF o la matricula ya existen.
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String message = "";
                    if (handler.getField().equalsIgnoreCase("vin"))
                        message = getString(R.string.title_bastidor_exists);
                    else if (handler.getField().equalsIgnoreCase("vat_number"))
                        message = getString(R.string.title_cif_exists);
                    else if (handler.getField().equalsIgnoreCase("plate"))
                        message = getString(R.string.title_plate_already_exists);
                    Utils.showMessage(message, getString(R.string.title_ok), this);
                } else if (handler == handlerGetClient && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00008_ELEMENT_NOT_FOUND")) { //Comprobamos si existe el DNI
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if(ocrReader != null){
                        edni.setText(ocrReader.getDniText());
                        enombre.setText(ocrReader.getClientNameText());
                        eapellido1.setText(ocrReader.getClientLastNameText());
                        eapellido2.setText(ocrReader.getClientSecondLastNameText());
                        edireccion.setText(ocrReader.getClientAddressText());
                        eaddress_extension.setText("");
                        ecp.setText(ocrReader.getClientPostalCodeText());
                        epoblacion.setText(ocrReader.getClientCityText());
                        eprovincia.setText(ocrReader.getClientStateText());
                        birth_date = ocrReader.getClientBirthDate();
                        if (ocrReader.getClientBirthDate() > 0)
                            ebirth_date.setText(Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(ocrReader.getClientBirthDate()), this));
                        if (country_list != null) {
                            int selected = 0;
                            for (int i = 0; i < country_list.size(); i++) {
                                if (country_list.get(i).getNiceName().equalsIgnoreCase(ocrReader.getClientCountryText())) {
                                    country_id = ((Country) spCountry.getSelectedItem()).getId();
                                    selected = i;
                                    break;
                                }
                            }
                            spCountry.setSelection(selected, true);
                            country_id = ((Country) spCountry.getSelectedItem()).getId();
                        }
                    }else {
                        Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this);
                    }
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("vin")) { //Comprobamos si el numero de bastidor es correcto
                    Utils.showMessage(getString(R.string.title_incorrect_vin), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("color")) { //Comprobamos si el color es correcto
                    Utils.showMessage(getString(R.string.title_incorrect_colour), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("motor_code")) { //Comprobamos si el codigo de motor es correcto
                    Utils.showMessage(getString(R.string.title_invalid_motor_code_format), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("technical_model")) { //Comprobamos si el modelo tecnico es correcto
                    Utils.showMessage(getString(R.string.title_invalid_technical_model_format), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("postal_code")) { //Comprobamos si el codigo postal es correcto
                    Utils.showMessage(getString(R.string.title_incorrect_postal_code), getString(R.string.title_ok), this);
                    addReception_ok = true;
                } else if (handler == handlerAddClientMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("06048_PLATE_DATE_IS_LOWER_THAN_MODEL_YEAR")) { //Comprobamos si la fecha de matriculacion es superior al año del modelo.
                    Utils.showMessage(getString(R.string.plate_date_is_lower_than_model_year), getString(R.string.title_ok), this);
                    addReception_ok = true;
                }else if ((handler == handlerGetSyncDmsExtraFieldsData ) && (handler.getErrorMessage() != null)){
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                        DMSprogressDialog.dismiss();
                        DMSprogressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && QuiterDataprogressDialog != null) {
                        QuiterDataprogressDialog.dismiss();
                        QuiterDataprogressDialog = null;
                    }
                    Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    addReception_ok = true;
                }else if ((handler == handlerAddClientMatricula ) && (handler.getErrorMessage() != null)){
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                        DMSprogressDialog.dismiss();
                        DMSprogressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && QuiterDataprogressDialog != null) {
                        QuiterDataprogressDialog.dismiss();
                        QuiterDataprogressDialog = null;
                    }
                    Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    addReception_ok = true;
                }else if ((handler == handlerGetSyncQuiterVehicleData ) && (handler.getErrorMessage() != null)){
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                        DMSprogressDialog.dismiss();
                        DMSprogressDialog = null;
                    }
                    if (!Utils.checkActivityIsFinishing(this) && QuiterDataprogressDialog != null) {
                        QuiterDataprogressDialog.dismiss();
                        QuiterDataprogressDialog = null;
                    }
                    Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    addReception_ok = true;
                }
            }
            // A failed VIN search stays silent on the first search and only reports when the
            // returned plate is empty. bFirstSearch is then cleared, so later searches report.
            if (handler == handlerGetBastidor) {
                if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (!bFirstSearch && handlerGetBastidor.getMatricula().compareTo("") == 0) {
                    if (!bFirstSearch && handlerGetBastidor.getMatricula().compareTo("") == 0) {
                        Utils.showMessage(getString(R.string.title_vin_not_found), getString(R.string.title_ok), this);
                    } else if (!bFirstSearch) {
                        Utils.showMessage(getString(R.string.title_plate_not_found), getString(R.string.title_ok), this);
                    }
                }
                bFirstSearch = false;
            }


            // Plate not found. While bBuscarMatricula and bGetMatriculaError are set, the lookup
            // is repeated with the plate from the failed request. Otherwise the user is told, the
            // schedule data is reloaded, and the client and plate fields are unlocked.
            if (handler == handlerGetMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00008_ELEMENT_NOT_FOUND") && bGetMatriculaError) {
                if (bBuscarMatricula ) {
                    if (handlerGetMatricula != null) {
                        vmatricula = handlerGetMatricula.getMatricula();
                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        getMatricula();
                    }
                }else{
                    Utils.showMessage(getString(R.string.title_plate_not_found), getString(R.string.title_ok), this);
                    loadDataFromSchedule(schedule);
                    setReadonlyMatricula(false);
                    setReadonlyClient(false);
                }
            }else if(handler == handlerGetMatricula && handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("06036_INVALID_LICENSE_PLATE_DATA")) { //Matricula invalida
                Utils.showMessage(getString(R.string.title_matricula_invalida), getString(R.string.title_ok), this);
            }
        }
        // Handler fields are cleared after both success and failure, so an identity check only
        // matches the request still in flight.
        if (handler == handlerGetMotorType)
            handlerGetMotorType = null;
        if (handler == handlerGetClient)
            handlerGetClient = null;
        if (handler == handlerAddClientMatricula)
            handlerAddClientMatricula = null;
        if (handler == handlerGetModelos)
            handlerGetModelos = null;
        if (handler == handlerGetBastidor) {
            handlerGetBastidor = null;
            // The search flags are reset even on failure, so a new search can start.
            vBuscarBastidor = false;
        }
        if (handler == handlerGetMatricula) {
            handlerGetMatricula = null;
            bBuscarMatricula = false;
            // bGetMatriculaError is set back to true after every plate request, whatever its
            // result.
            bGetMatriculaError = true;
        }
        if (handler == handlerGetSyncDmsExtraFieldsData) {
            handlerGetSyncDmsExtraFieldsData = null;
        }
        if (handler == handlerGetSyncDmsMultipleFieldsData) {
            handlerGetSyncDmsMultipleFieldsData = null;
        }
        if (handler == handlerGetSyncQuiterVehicleData) {
            handlerGetSyncQuiterVehicleData = null;
        }

        // Final dismiss for branches that do not close the progress dialog themselves, such as the
        // motor type and model results.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }


    }
}
