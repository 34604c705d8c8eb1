package ifs.ra.activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.Group;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.adapters.ClientTypeAdapter;
import ifs.ra.obj.Country;
import ifs.ra.obj.Language;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetClient;
import ifs.ra.sync.SyncHandlerGetModelos;
import ifs.ra.sync.SyncHandlerGetMotorType;
import ifs.ra.sync.SyncHandlerUpdateClient;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for viewing and editing a client's personal and vehicle data. It receives sync results
 * through SyncHandlerDelegate and document scan results through OCR.OCRListener.
 */
public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener {

    private TextView tvefiltro;
    private EditText eFechaMatriculacion, enombre, edni, efiltro, etelefono, edireccion, ecorreo1, epoblacion, eapellido1, eapellido2, eprovincia, ecp, eempresa;
    private EditText ewarrantydate, ewarranty_extension_date;
    private EditText etClientComments, etVehicleComments, eproduction_date;
    private EditText eaddress_extension, ebirth_date;
    private Spinner spClientType, spCountry;
    //Idiomas
    private List<Language> languages;
    public short contact_method_mail;
    public short contact_method_sms;
    public short contact_method_telephone;
    public short contact_method_postal_mail;
    public short contact_method_whatsapp;
    private boolean keyboardIsShown = false;
    /**
     * Epoch seconds of the registration date, GMT-adjusted. The raw picker string is kept in
     * fechaMatriculacion and sFechaMatriculacion.
     */
    private long license_plate_date;
    /**
     * Epoch seconds of the warranty date, without the GMT shift.
     */
    private long warranty_date;
    /**
     * Parity guard shared by all date picker results. It starts at 0 so the first result is
     * handled.
     */
    private int noOfTimesCalled = 0;

    private boolean bReadOnly;

    private long warranty_extension_date;
    private String fechaMatriculacion;
    private long license_production_date;
    private String production_date;
    private long birth_date;

    private SyncHandlerGetClient handlerGetClient;
    private Dialog progressDialog;
    private ClientTypeAdapter client_type_adapter;

    private ImageView btnbuscar;
    private ImageButton btnScanDni;
    private CountryCodePicker ccpmovil;
    private Spinner splang;
    private SyncHandlerGetMotorType handlerGetMotorType;

    private SyncHandlerUpdateClient handlerUpdateClient;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula;
    /**
     * Set to false once the contact method screen returns.
     */
    private Boolean contactmethod_press;
    private ArrayList<ifs.ra.obj.ContactMethod> contact_methods;
    private long country_id;
    private long client_id;
    private ArrayList<Country> country_list;
    private String sFechaMatriculacion, sproduction_date, sbirth_date, sWarrantyDate, sWarranty_extension_date;
    private String vcountry;
    private SyncHandlerGetModelos handlerGetModels;
    private boolean openfirst;

    private int REQUEST_CODE_VEHICLE_COMMENTS_SPEAK;
    private int REQUEST_CODE_CLIENT_COMMENTS_SPEAK;
    private boolean readOnlyClient;
    private ArrayList<String> matches_text;
    private Dialog match_text_dialog;

    /**
     * Locks the identity, address and date fields: disabled, not focusable and shown with the
     * disabled background. Phone, mobile and email stay editable.
     */
    public void disabledFields() {
        enombre.setEnabled(false);
        enombre.setFocusable(false);
        enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        edireccion.setEnabled(false);
        edireccion.setFocusable(false);
        edireccion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eaddress_extension.setEnabled(false);
        eaddress_extension.setFocusable(false);
        eaddress_extension.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        edni.setEnabled(false);
        edni.setFocusable(false);
        edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));


        eapellido1.setEnabled(false);
        eapellido1.setFocusable(false);
        eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eapellido2.setEnabled(false);
        eapellido2.setFocusable(false);
        eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        ecp.setEnabled(false);
        ecp.setFocusable(false);
        ecp.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        epoblacion.setEnabled(false);
        epoblacion.setFocusable(false);
        epoblacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eempresa.setEnabled(false);
        eempresa.setFocusable(false);
        eempresa.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eprovincia.setEnabled(false);
        eprovincia.setFocusable(false);
        eprovincia.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        eFechaMatriculacion.setEnabled(false);
        eFechaMatriculacion.setFocusable(false);
        eFechaMatriculacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        ewarrantydate.setEnabled(false);
        ewarrantydate.setFocusable(false);
        ewarrantydate.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        ewarranty_extension_date.setEnabled(false);
        ewarranty_extension_date.setFocusable(false);
        ewarranty_extension_date.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        // Hide the filter group
        Group cGroupobtnfiltersadd = (Group) findViewById(R.id.gFiltro);
        // The filter group may be absent from the current layout, so it is only hidden when found.
        if (cGroupobtnfiltersadd != null) {
            cGroupobtnfiltersadd.setVisibility(View.GONE);
            cGroupobtnfiltersadd.setFocusable(false);
        }
    }

    /**
     * Clears whichever handler reference finished so a new request of that kind can be created.
     * The error message is then passed to Utils.parseHandlerMessage for every handler, including
     * ones not held in a field.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        if (handler == handlerGetMotorType) {
            handlerGetMotorType = null;
        }
        if (handler == handlerUpdateClient) {
            handlerUpdateClient = null;
        }
        if (handler == handlerGetClient) {
            handlerGetClient = null;
        }
        if (handler == handlerAddClientMatricula) {
            handlerAddClientMatricula = null;
        }
        if (handler == handlerGetModels) {
            handlerGetModels = null;
        }

        // The cast assumes every delegate callback comes from a SyncHandler.
        Utils.parseHandlerMessage(this, ((SyncHandler) handler).getErrorMessage());
    }



    @Override
    public void onActivityResult(final int code, final int resultCode, final Intent intent) {
        if (code == 22) {
            openfirst = true;
        }
        if (code == 77) {
            // The flag is set even when the picker was cancelled or returned no data.
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // The counter is shared by every date request code. A handled result sets
                        // it to 1 and the increment below brings it to 2, so it is always even
                        // after a handled date and the next date result also passes this check.
                        // Results without extras leave it unchanged.
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            fechaMatriculacion = sfecha;
                            eFechaMatriculacion.setText(Utils.getDateTimeFormat(sfecha, this));
                            sFechaMatriculacion = sfecha;
                            // The date is shifted to GMT and converted from milliseconds to epoch
                            // seconds. For example, 1,600,000,000,000 ms is stored as
                            // 1,600,000,000.
                            license_plate_date = Utils.convertToGMT(Utils.geDateFromString(sfecha)).getTime() / 1000;
                            eFechaMatriculacion.clearFocus();
                            if (!keyboardIsShown)
                                Utils.showKeyboard(this);
                            ewarrantydate.setFocusableInTouchMode(true);
                            // After the registration date is chosen, focus moves to the warranty
                            // date field so entry continues in form order.
                            ewarrantydate.requestFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }

                }
            }
        } else if (code == 117) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            birth_date = Utils.convertToGMT(Utils.geDateFromString(sfecha)).getTime() / 1000;
                            ebirth_date.setText(Utils.getDateTimeFormat(sfecha, this));
                            sbirth_date = sfecha;
                            ebirth_date.clearFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }
                }
            }
        } else if (code == 78) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            // Unlike the registration, birth and extension dates, this value is
                            // not passed through convertToGMT before the milliseconds-to-seconds
                            // division.
                            warranty_date = Utils.geDateFromString(sfecha).getTime() / 1000;
                            ewarrantydate.setText(Utils.getDateTimeFormat(sfecha, this));
                            sWarrantyDate = sfecha;
                            ewarrantydate.clearFocus();
                            if (!keyboardIsShown)
                                Utils.showKeyboard(this);
                            edni.setFocusableInTouchMode(true);
                            edni.requestFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }

                }
            }
        } else if (code == 133) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            warranty_extension_date = Utils.convertToGMT(Utils.geDateFromString(sfecha)).getTime() / 1000;
                            ewarranty_extension_date.setText(Utils.getDateTimeFormat(sfecha, this));
                            sWarranty_extension_date = sfecha;
                            ewarranty_extension_date.clearFocus();
                            if (!keyboardIsShown)
                                Utils.showKeyboard(this);
                            etVehicleComments.setFocusableInTouchMode(true);
                            etVehicleComments.requestFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }

                }
            }
        } else if (code == 120) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (noOfTimesCalled % 2 == 0) {
                            String sfecha = extras.getString("fecha");
                            production_date = sfecha;
                            eproduction_date.setText(Utils.getDateTimeFormat(Utils.geDateFromString(sfecha), this).trim());
                            sproduction_date = sfecha;
                            // As with the warranty date, the production date is converted to
                            // seconds without the GMT shift. The text field shows the parsed date,
                            // trimmed.
                            license_production_date = Utils.geDateFromString(sfecha).getTime() / 1000;
                            eproduction_date.clearFocus();
                            if (!keyboardIsShown)
                                Utils.showKeyboard(this);
                            etVehicleComments.setFocusableInTouchMode(true);
                            etVehicleComments.requestFocus();
                            noOfTimesCalled = 1;
                        }
                        noOfTimesCalled++;
                    }

                }
            }
        }
        if (code == 84) {
            // The press flag is cleared for any result code 84, including a cancelled one, so the
            // contact method screen can be opened again.
            contactmethod_press = false;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    contact_method_mail = intent.getExtras().getShort("contact_method_mail");
                    contact_method_telephone = intent.getExtras().getShort("contact_method_telephone");
                    contact_method_sms = intent.getExtras().getShort("contact_method_sms");
                    contact_method_postal_mail = intent.getExtras().getShort("contact_method_postal_mail");
                    contact_method_whatsapp = intent.getExtras().getShort("contact_method_whatsapp");
                }
                // ProcessContactMethods runs on RESULT_OK even when the intent is null. In that
                // case the five contact_method_* values keep their previous contents.
                ProcessContactMethods();
            }
        }

        if (code == 38) {
            if (resultCode == RESULT_OK) {
                if (intent != null) {

                    // Every getter used below is trimmed, so the returned client must carry
                    // non-null strings for these fields.
                    if (intent.getExtras().getParcelable("cliente") != null) {
                        ifs.ra.obj.Client client = intent.getExtras().getParcelable("cliente");

                        if (client != null) {

                            this.client_id = client.getId();

                            edni.setText(client.getVat_number().trim());
                            enombre.setText(client.getFirstname().trim());
                            edireccion.setText(client.getdireccion().trim());
                            eaddress_extension.setText(client.getaddress_extension().trim());
                            ecp.setText(client.getCodigoPostal().trim());
                            etelefono.setText(client.getTelephone().trim());
                            ccpmovil.setFullNumber(client.getMobile().trim());
                            epoblacion.setText(client.getCity().trim());
                            eprovincia.setText(client.getState().trim());
                            ecorreo1.setText(client.getMail().trim());
                            eapellido1.setText(client.getLastname().trim());
                            eapellido2.setText(client.getSecondlastname().trim());
                            eempresa.setText(client.getCompany().trim());
                            // vcountry must be non-null here. Only the two Spanish spellings are
                            // mapped to id 199, and vcountry is then set to "Spain". Any other
                            // value leaves country_id as it was.
                            if (vcountry.equalsIgnoreCase("España") || vcountry.equalsIgnoreCase("Espanya")) {
                                this.country_id = 199L;
                                vcountry = "Spain";
                            }

                            // The spinner index comes from matching country ids. The last match
                            // wins, and if there is no match the first entry (index 0) is
                            // selected.
                            if (this.country_id > 0 && country_list != null) {
                                int position = 0;
                                for (int j = 0; j < country_list.size(); j++) {
                                    if (country_list.get(j).getId() == this.country_id) {
                                        position = j;
                                    }
                                }
                                spCountry.setSelection(position, true);
                                CheckBtnScanDniVisibility();
                            }

                            // Languages are matched by name, ignoring case. With no match the
                            // first language is selected.
                            int pos_country = 0;
                            for (int m = 0; m < languages.size(); m++) {
                                if (languages.get(m).getName().equalsIgnoreCase(client.lang)) {
                                    pos_country = m;
                                }
                            }
                            splang.setSelection(pos_country, true);

                            for (int l = 0; l < contact_methods.size(); l++) {
                                contact_methods.get(l).getId();
                            }
                            ProcessClientTypes(client.type);

                            // Only a read-only value of exactly 1 locks the fields. Any other
                            // value unlocks them, and both paths also set bReadOnly and
                            // readOnlyClient.
                            if (client.getReadOnly() == 1) {
                                bReadOnly = true;
                                readOnlyClient = true;
                                lockFieldsReadOnly(true, true);
                            } else {
                                bReadOnly = false;
                                readOnlyClient = false;
                                lockFieldsReadOnly(false, true);
                            }

                        }
                    }

                }
            }
        }

        // Both dictation request codes share this branch, and the listener below uses the captured
        // code to choose the target field.
        if (code == REQUEST_CODE_CLIENT_COMMENTS_SPEAK || code == REQUEST_CODE_VEHICLE_COMMENTS_SPEAK) {
            openfirst = true;
            if (resultCode == RESULT_OK) {
                //Si viene del speech to text
                matches_text = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                match_text_dialog = new Dialog(this);
                match_text_dialog.setContentView(R.layout.dialog_matches_frag);
                match_text_dialog.setTitle("Select Matching Text");
                ListView textlist = (ListView) match_text_dialog.findViewById(R.id.list);
                matches_text = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, matches_text);
                textlist.setAdapter(adapter);
                textlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (code == REQUEST_CODE_CLIENT_COMMENTS_SPEAK) {
                            // The chosen match is appended after a space and the whole text is
                            // then trimmed, so an empty field gets no leading space. For example,
                            // "" + " " + "hola" becomes " hola", then "hola".
                            etClientComments.setText(etClientComments.getText().toString() + " " + matches_text.get(position).trim());
                            etClientComments.setText(etClientComments.getText().toString().trim());
                        } else {
                            etVehicleComments.setText(etVehicleComments.getText().toString() + " " + matches_text.get(position).trim());
                            etVehicleComments.setText(etVehicleComments.getText().toString().trim());
                        }

                        // The dialog is only dismissed while the activity is still alive.
                        if (!Utils.checkActivityIsFinishing(Infodatoscliente.this)) {
                            if (match_text_dialog != null)
                                match_text_dialog.dismiss();
                        }
                    }
                });
                match_text_dialog.show();
            }

        }

        if (code == 62) {
            if (resultCode == RESULT_OK) {
                // After the scan activity returns OK, OCR processing is started, and its results
                // come back through the OCR.OCRListener callbacks.
                OCR.readerProcess(this);
            }
        }

    }

    /**
     * Starts the client lookup with the filter text exactly as typed, then shows a progress
     * dialog. The result arrives through the delegate callback, which clears handlerGetClient.
     */
    private void searchClient() {
        handlerGetClient = new SyncHandlerGetClient(this, this);
        handlerGetClient.setFiltro(efiltro.getText().toString());
        handlerGetClient.start();

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        // The returned dialog replaces the stored one so it can be dismissed later.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, this.getString(R.string.title_buscando_cliente));
    }

    /**
     * Hides the search controls once a client is chosen and locks the identity fields. The client
     * type spinner must have a selected item, because its adapter entry decides how much is
     * locked.
     */
    private void hideClientFilter() {
        efiltro.setVisibility(View.INVISIBLE);
        tvefiltro.setVisibility(View.INVISIBLE);
        tvefiltro.setFocusable(false);
        // The search and scan buttons may be missing from the layout, hence the null checks.
        if (btnbuscar != null)
            btnbuscar.setVisibility(View.INVISIBLE);

        if(btnScanDni != null )
            btnScanDni.setVisibility(View.INVISIBLE);

        // The adapter id is narrowed to short before comparison.
        short type = (short) client_type_adapter.getItem(spClientType.getSelectedItemPosition()).getId();

        // Type 0 also locks both surname fields. Other types lock only the type, ID number and
        // name.
        if (type == 0)
        {

            spClientType.setEnabled(false);
            spClientType.setFocusable(false);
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

        } else {
            spClientType.setEnabled(false);
            spClientType.setFocusable(false);
            spClientType.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

            edni.setEnabled(false);
            edni.setFocusable(false);
            edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

            enombre.setEnabled(false);
            enombre.setFocusable(false);
            enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        }

    }

}
