package ifs.ra.activities;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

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
import ifs.ra.sync.SyncHandlerGetClient;
import ifs.ra.sync.SyncHandlerGetModelos;
import ifs.ra.sync.SyncHandlerGetMotorType;
import ifs.ra.sync.SyncHandlerGetSyncDmsExtraFieldsData;
import ifs.ra.sync.SyncHandlerGetSyncDmsMultipleFieldsData;
import ifs.ra.sync.SyncHandlerUpdateClient;
import java.util.ArrayList;

/**
 * Screen for editing or creating a client and vehicle record. Every sync request reports back
 * through syncDone, and an OCR reader can prefill the client fields.
 */
public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener {

    private Dialog progressDialog;
    private Dialog DMSprogressDialog;

    private CountryCodePicker ccpmovil;
    private EditText eaddress_extension, edni, enombre, eapellido1, eapellido2, edireccion, ecp, epoblacion, eprovincia, ecorreo1, etelefono, eempresa, ematricula, emodtectaller, ecolor, ebastidor, ecodigomotor, ewarranty_extension_date,
            eproduction_date, ebirth_date, eFechaMatriculacion, ewarrantydate, emodelyear;
    private Spinner spmotortype, spCountry;
    private AutoCompleteTextView emarcas, emodelo;

    private ArrayList<View> etViews;

    private boolean bCheckedFleet;

    private String vspmarca;

    public OCR ocrReader;

    private long client_id, warranty_extension_date, birth_date, license_plate_date,
            license_production_date, warranty_date;
    private long brand_id, model_id;
    private long motorTypeId;

    private SyncHandlerUpdateClient handlerUpdateClient;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula;
    private SyncHandlerGetClient handlerGetClient;
    private SyncHandlerGetMotorType handlerGetMotorType;

    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncDmsMultipleFieldsData;
    private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData;
    private SyncHandlerGetModelos handlerGetModels;

    /**
     * After a motor type load with results, index 0 holds a blank placeholder, so positions here
     * match the spinner adapter's positions.
     */
    private ArrayList<MotorType> listamotortype;
    private ArrayList<FieldDefinition> extra_fields;

    private ArrayList<Model> modelsList;

    private Pedirdatos.ModelAdapter<Model> modelAdapter;

    private MotorTypeAdapter motortype_adapter;

    /**
     * These are boxed, so they must be assigned before the models result arrives; unboxing a null
     * at the first-time check would throw.
     */
    private Boolean bModelsFirstTime, bSearchingModel;

    /**
     * Shared callback for all handlers. Each branch matches the finished handler by identity
     * against its field, so at most one branch runs per call.
     */
    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        if (success) {
            if (handler == handlerGetMotorType) {
                this.listamotortype = handlerGetMotorType.getMotorType();

                motortype_adapter.clear();
                if (listamotortype.size() > 0) {
                    // A blank type with id 0 and empty code and name goes first, so the spinner
                    // can show no motor type selected. An empty result leaves the adapter cleared,
                    // with no placeholder and no SelectionSp call.
                    ArrayList<MotorType> temp_type_list = new ArrayList<>();
                    //Crea el primer tipo de motor vacio.
                    MotorType createType = new MotorType(0, "", "");
                    motortype_adapter.add(createType);
                    temp_type_list.add(createType);
                    for (int i = 0; i < listamotortype.size(); i++) {
                        motortype_adapter.add(listamotortype.get(i));
                        temp_type_list.add(listamotortype.get(i));
                    }
                    listamotortype.clear();

                    // The list is swapped for the copy that includes the placeholder, so that
                    // SelectionSp sees the same order as the adapter.
                    listamotortype = temp_type_list;
                    SelectionSp();
                }
                motortype_adapter.notifyDataSetChanged();

            } else if (handler == handlerUpdateClient) {
                hideLoading();
                Bundle b = new Bundle();
                // The id is only sent for an existing client. A zero or negative id leaves the key
                // absent rather than sending 0.
                if (client_id > 0) {
                    b.putLong("client_id", client_id);
                }

                b.putString("vcf1", enombre.getText().toString());
                b.putString("vapellido1", eapellido1.getText().toString());
                b.putString("vapellido2", eapellido2.getText().toString());
                b.putString("vTelefono", etelefono.getText().toString());
                b.putString("vEmpresa", eempresa.getText().toString());
                b.putString("vDireccion", edireccion.getText().toString());
                b.putString("vAddress_extension", eaddress_extension.getText().toString());
                b.putString("vCP", ecp.getText().toString());
                b.putString("vPoblacion", epoblacion.getText().toString());
                b.putString("vProvincia", eprovincia.getText().toString());
                // spCountry must have a selection here. The cast result is used directly, so a
                // null selection would throw.
                b.putString("vCountry", ((Country) spCountry.getSelectedItem()).getCountryName());
                b.putLong("vCountryId", ((Country) spCountry.getSelectedItem()).getId());
                b.putString("vMovil", ccpmovil.getFullNumberWithPlus());
                b.putString("vCorreo", ecorreo1.getText().toString());
                b.putString("vNif", edni.getText().toString());
                b.putString("lang", handlerUpdateClient.lang);
                b.putInt("send_commercial", handlerUpdateClient.send_commercial);
                b.putInt("contact_method", handlerUpdateClient.contact_method);
                b.putLong("birth_date", birth_date);
                b.putShort("contact_method_telephone", handlerUpdateClient.contact_method_telephone);
                b.putShort("contact_method_mail", handlerUpdateClient.contact_method_mail);
                b.putShort("contact_method_sms", handlerUpdateClient.contact_method_sms);
                b.putShort("contact_method_postal_mail", handlerUpdateClient.contact_method_postal_mail);
                b.putShort("contact_method_whatsapp", handlerUpdateClient.contact_method_whatsapp);

                // Only these two DMS types return typed brand, model, plate and damages data.
                // Every other type returns just the brand held in vspmarca.
                if (Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
                    b.putString("vMarca", emarcas.getText().toString());
                    b.putLong("vBrandId", brand_id);
                    b.putLong("vModelId", model_id);
                    b.putString("vPlate", ematricula.getText().toString());
                    b.putString("url_damages", handlerUpdateClient.url_damages);
                    b.putString("vModel", emodelo.getText().toString());

                    // A selected placeholder yields code "" and id 0. With no selection at all,
                    // the stored motorTypeId is sent only when it is positive.
                    if (spmotortype.getSelectedItem() != null) {
                        b.putString("vCodeMotorType", ((MotorType) spmotortype.getSelectedItem()).getCode());
                        b.putLong("vMotorTypeId", ((MotorType) spmotortype.getSelectedItem()).getId());
                    } else {
                        if (motorTypeId > 0) {
                            b.putLong("vMotorTypeId", motorTypeId);
                        }

                    }

                } else {
                    b.putString("vMarca", vspmarca);
                }

                b.putString("vModelo", emodelo.getText().toString());
                b.putString("vModelotaller", emodtectaller.getText().toString());
                b.putString("vcolor", ecolor.getText().toString());
                b.putString("vbastidor", ebastidor.getText().toString());
                b.putString("vlicenseplatedate", eFechaMatriculacion.getText().toString());
                b.putString("vlicense_production_date", eproduction_date.getText().toString());
                b.putString("vbirth_date", ebirth_date.getText().toString());
                b.putString("vwarrantydate", ewarrantydate.getText().toString());
                b.putString("vwarranty_extension_date", ewarranty_extension_date.getText().toString());
                b.putString("vMotorCode", ecodigomotor.getText().toString());
                b.putString("vModelYear", emodelyear.getText().toString());


                b.putLong("license_plate_date", license_plate_date);
                b.putLong("license_production_date", license_production_date);
                b.putLong("warranty_date", warranty_date);
                b.putLong("warranty_extension_date", warranty_extension_date);
                b.putShort("client_type", handlerUpdateClient.type);
                b.putString("vehicle_comments", handlerUpdateClient.vehicle_comments);
                b.putString("client_comments", handlerUpdateClient.client_comments);
                // The fleet flag travels as an int, 1 or 0, not as a boolean.
                if (bCheckedFleet)
                    b.putInt("fleet", 1);
                else
                    b.putInt("fleet", 0);

                Intent intent = new Intent();
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (handler == handlerAddClientMatricula) {
                Bundle b = new Bundle();
                // The new id comes back as a string and must parse as a decimal long; otherwise
                // parseLong throws before any result is set.
                b.putLong("client_id", Long.parseLong(handlerAddClientMatricula.getClient_id()));
                b.putString("vcf1", enombre.getText().toString());
                b.putString("vapellido1", eapellido1.getText().toString());
                b.putString("vapellido2", eapellido2.getText().toString());
                b.putString("vTelefono", etelefono.getText().toString());
                b.putString("vEmpresa", eempresa.getText().toString());
                b.putString("vDireccion", edireccion.getText().toString());
                b.putString("vAddress_extension", eaddress_extension.getText().toString());
                b.putString("vCP", ecp.getText().toString());
                b.putString("vPoblacion", epoblacion.getText().toString());
                b.putString("vProvincia", eprovincia.getText().toString());
                b.putString("vCountry", ((Country) spCountry.getSelectedItem()).getCountryName());
                b.putLong("vCountryId", ((Country) spCountry.getSelectedItem()).getId());
                b.putString("vMovil", ccpmovil.getFullNumberWithPlus());
                b.putString("vCorreo", ecorreo1.getText().toString());
                b.putString("vNif", edni.getText().toString());
                b.putString("lang", handlerAddClientMatricula.lang);
                b.putInt("send_commercial", handlerAddClientMatricula.send_commercial);
                b.putInt("contact_method", handlerAddClientMatricula.contact_method);
                b.putString("vbirth_date", ebirth_date.getText().toString());
                b.putShort("contact_method_telephone", handlerAddClientMatricula.contact_method_telephone);
                b.putShort("contact_method_mail", handlerAddClientMatricula.contact_method_mail);
                b.putShort("contact_method_sms", handlerAddClientMatricula.contact_method_sms);
                b.putShort("contact_method_postal_mail", handlerAddClientMatricula.contact_method_postal_mail);
                b.putShort("contact_method_whatsapp", handlerAddClientMatricula.contact_method_whatsapp);

                // Unlike the update result, this bundle always uses vspmarca. It carries no brand,
                // model or motor type ids, and the birth date goes only as text.
                b.putString("vMarca", vspmarca);
                b.putString("vModelo", emodelo.getText().toString());
                b.putString("vModelotaller", emodtectaller.getText().toString());
                b.putString("vcolor", ecolor.getText().toString());
                b.putString("vbastidor", ebastidor.getText().toString());
                b.putString("vlicenseplatedate", eFechaMatriculacion.getText().toString());
                b.putString("vlicense_production_date", eproduction_date.getText().toString());
                b.putString("vwarrantydate", ewarrantydate.getText().toString());
                b.putString("vwarranty_extension_date", ewarranty_extension_date.getText().toString());
                b.putString("vMotorCode", ecodigomotor.getText().toString());
                b.putLong("license_plate_date", license_plate_date);
                b.putLong("license_production_date", license_production_date);
                b.putLong("warranty_date", warranty_date);
                b.putLong("warranty_extension_date", warranty_extension_date);
                b.putShort("client_type", handlerAddClientMatricula.client_type);
                b.putString("vehicle_comments", handlerAddClientMatricula.vehicle_comments);
                b.putString("client_comments", handlerAddClientMatricula.client_comments);
                if (bCheckedFleet)
                    b.putInt("fleet", 1);
                else
                    b.putInt("fleet", 0);


                Intent intent = new Intent();
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            if (handler == handlerGetClient) {
                if (handlerGetClient.getClientes() != null && handlerGetClient.getClientes().size() > 0) {
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Matching clients are handed to the Clientes screen to pick from; its result
                    // arrives under request code 38.
                    Intent intent = new Intent(this, Clientes.class);
                    intent.putExtra("clientes", handlerGetClient.getClientes());
                    startActivityForResult(intent, 38);
                } else {
                    if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // When the search came from an OCR scan, every field is cleared first, then
                    // refilled with the trimmed scanned values. This assumes etViews holds only
                    // EditTexts.
                    if (ocrReader != null) {
                        for (int i = 0; i < etViews.size(); i++) {
                            ((EditText) etViews.get(i)).setText("");
                        }

                        edni.setText(ocrReader.getDniText().trim());
                        enombre.setText(ocrReader.getClientNameText().trim());
                        eapellido1.setText(ocrReader.getClientLastNameText().trim());
                        eapellido2.setText(ocrReader.getClientSecondLastNameText().trim());

                        edireccion.setText(ocrReader.getClientAddressText().trim());
                        eaddress_extension.setText("");
                        ecp.setText(ocrReader.getClientPostalCodeText().trim());

                        epoblacion.setText(ocrReader.getClientCityText().trim());
                        eprovincia.setText(ocrReader.getClientStateText().trim());
                    }

                    // On this path the "client does not exist" message is shown even when OCR has
                    // filled the fields.
                    Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this);
                }
            } else if (handler == handlerGetSyncDmsMultipleFieldsData) {
                //Client and vehicle definitions have been downloaded
                Globals.setvClientDefinitions(handlerGetSyncDmsMultipleFieldsData.getClientDefinitions());
                Globals.setvPlateDefinitions(handlerGetSyncDmsMultipleFieldsData.getPlateDefinitions());

                //Gets extra fields
                getExtraFieldData();
                // The definitions are already stored in Globals, so the field properties can be
                // applied before the extra fields request returns.
                changeFieldProperties();
            } else if (handler == handlerGetSyncDmsExtraFieldsData) {
                Globals.setvClientVehicleExtraFields(handlerGetSyncDmsExtraFieldsData.getFields());
                extra_fields = handlerGetSyncDmsExtraFieldsData.getFields();

                //Ya se obtuvieron los campos extras, quiere decir que se terminó el proceso!
                if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                    DMSprogressDialog.dismiss();
                    DMSprogressDialog = null;
                }
            } else if (handler == handlerGetModels) {
                modelAdapter.clear();
                for (int i = 0; i < handlerGetModels.getModel().size(); i++) {
                    modelAdapter.add(handlerGetModels.getModel().get(i).getModel());
                }
                modelAdapter.notifyDataSetChanged();

                modelsList = handlerGetModels.getModel();

                // On the first load, the model id is recovered by matching the current model text
                // case-insensitively. The adapter was just refilled from this same list, so its
                // count and order match modelsList. The first match wins, and with no match
                // model_id keeps its old value.
                if (bModelsFirstTime) {
                    int count = emodelo.getAdapter().getCount();
                    for (int i = 0; i < count; i++) {
                        if (modelsList.get(i).getModel().equalsIgnoreCase(emodelo.getText().toString())) {
                            model_id = modelsList.get(i).getId();
                            break;
                        }
                    }
                } else {
                    // On later loads the user is searching, so the list is opened for them to
                    // choose from.
                    if (!Utils.checkActivityIsFinishing(this))
                        emodelo.showDropDown();
                }
                bModelsFirstTime = false;
                bSearchingModel = false;

                //Obtiene el tipo de motor
                getMotorType();
            }


        } else {
            // A cancelled request ends silently, with no access check and no message.
            if (!handler.getCancelled()) {
                Utils.checkAccess(this, handler);
                if (handler == handlerUpdateClient) {
                    // A duplicate or missing VAT number on the vat_number field is shown as the
                    // CIF-exists message, not as the raw server text.
                    if (handler.getErrorMessage() != null
                            && (handler.getErrorMessage().equalsIgnoreCase("00010_ELEMENT_ALREADY_EXISTS")
                            || handler.getErrorMessage().equalsIgnoreCase("02030_VAT_NUMBER_IS_REQUIRED"))
                            && handler.getField().equalsIgnoreCase("vat_number")) {

                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        Utils.showMessage(getString(R.string.title_cif_exists), getString(R.string.title_ok), this);
                    } else if (handler.getErrorMessage() != null
                            && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER")
                            && handler.getField().equalsIgnoreCase("postal_code")) {

                        // The progress dialog is not closed in this branch; the common cleanup at
                        // the end of the method closes it.
                        Utils.showMessage(getString(R.string.title_incorrect_postal_code), getString(R.string.title_ok), this);

                    } else if (handler.getErrorMessage() != null) {
                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if (!Utils.checkActivityIsFinishing(this) && DMSprogressDialog != null) {
                            DMSprogressDialog.dismiss();
                            DMSprogressDialog = null;
                        }

                        Utils.showMessage(handler.getErrorMessage(), getString(R.string.title_ok), this);
                    }
                } else if (handler == handlerGetClient) {
                    if (handler.getErrorMessage() != null
                            && handler.getErrorMessage().equalsIgnoreCase("00008_ELEMENT_NOT_FOUND")) {

                        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // A not-found result after an OCR scan fills the form from the scan
                        // without a message. The message appears only when no scan was made.
                        if (ocrReader != null) {
                            for (int i = 0; i < etViews.size(); i++) {
                                ((EditText) etViews.get(i)).setText("");
                            }

                            edni.setText(ocrReader.getDniText().trim());
                            enombre.setText(ocrReader.getClientNameText().trim());
                            eapellido1.setText(ocrReader.getClientLastNameText().trim());
                            eapellido2.setText(ocrReader.getClientSecondLastNameText().trim());

                            edireccion.setText(ocrReader.getClientAddressText().trim());
                            eaddress_extension.setText("");
                            ecp.setText(ocrReader.getClientPostalCodeText().trim());

                            epoblacion.setText(ocrReader.getClientCityText().trim());
                            eprovincia.setText(ocrReader.getClientStateText().trim());
                        } else {
                            Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), this);
                        }
                    }
                }
            }
        }

        // Clearing the field marks the request as finished, so a later callback from the same
        // handler matches no branch.
        if (handler == handlerGetMotorType) {
            handlerGetMotorType = null;
        }
        if (handler == this.handlerUpdateClient) {
            handlerUpdateClient = null;
        }
        if (handler == this.handlerGetClient) {
            handlerGetClient = null;
        }
        if (handler == this.handlerAddClientMatricula) {
            handlerAddClientMatricula = null;
        }
        if (handler == handlerGetModels) {
            handlerGetModels = null;

        }
        // Runs after every callback, success or failure, so progressDialog never stays open past a
        // finished request. DMSprogressDialog is closed only by the extra fields result or the
        // update error path.
        if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }
}
