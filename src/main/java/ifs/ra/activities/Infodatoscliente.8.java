package ifs.ra.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.Brand;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Country;
import ifs.ra.obj.Model;
import ifs.ra.obj.MotorType;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetModelos;
import ifs.ra.sync.SyncHandlerGetMotorType;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener
{
    private String vspmarca, vModelo, vMotorCode, vModelYear;
    private String CodeMotorType;
    private long firstCountry, motorTypeId, country_id;
    private long brand_id = 0, model_id = 0, company_id = 0;
    private Boolean bSearchingModel = false;
    private ArrayList<Model> modelsList;
    private boolean bCheckedFleet, bOriginalFleet;
    private Spinner spCountry, spmotortype;
    private EditText ecp, edireccion, ecorreo1, eapellido1, eapellido2, etelefono, enombre, epoblacion, eempresa,
        edni, eaddress_extension, ematricula, ebirth_date, eprovincia, eFechaMatriculacion, emodtectaller,
            eproduction_date, ewarrantydate, ewarranty_extension_date, ecodigomotor, emodelyear;
    private CountryCodePicker ccpmovil;
    private AutoCompleteTextView emodelo, emarcas;
    private Pedirdatos.ModelAdapter<Model> modelAdapter;
    private Pedirdatos.MarcaAdapter<Brand> adapter_marca;
    private SyncHandlerGetMotorType handlerGetMotorType;
    private SyncHandlerGetModelos handlerGetModels;
    private String vwarrantydate, vempresa, vapellido1, vapellido2, vbirth_date, vdni, vnombre, vdireccion,
            vaddress_extension, vcp, vpobla, vmovil, vprovincia, vtelefono, vcorreo1,vmatricula,
            vlicenseplatedate,vlicense_production_date, vwarranty_extension_date;
    private ArrayList<MotorType> listamotortype;
    private TextView etmotortype;
    public String filePhotoPath;
    public OCR ocrReader;

    private void setMarcaAdapter()
    {
        emarcas = findViewById(R.id.emarcas);
        emarcas.setThreshold(2);
        emarcas.setSingleLine(true);
        adapter_marca = new Pedirdatos.MarcaAdapter<>(this);
        emarcas.setAdapter(adapter_marca);
        filter_marca("");
        emarcas.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            private final long DELAY = 500; // milliseconds
            int mStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Records the cursor position just after the inserted text. For example, typing
                // one character at position 3 gives 4. It is used to restore the caret after the
                // text is rewritten with a capital letter.
                mStart = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(final Editable s)
            {
                String marca = emarcas.getText().toString();
                String cMarca;
                if (marca.length() > 0)
                {
                    // Only the first character is upper-cased and the rest is kept as typed. For
                    // example, "bmw" becomes "Bmw".
                    cMarca = String.valueOf(marca.charAt(0)).toUpperCase() +
                            marca.substring(1, marca.length());
                }
                else
                {
                    // Clearing the brand also clears the model text and model_id, so no model
                    // stays paired with a missing brand.
                    emodelo.setText("");
                    model_id=0;
                    cMarca = "";
                }

                if (!cMarca.equals(emarcas.getText().toString()))
                {
                    // Add this one-shot watcher before setText so that it fires during that
                    // setText, puts the cursor back at mStart and then removes itself. Added after
                    // setText, it would wait for the next edit.
                    emarcas.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void afterTextChanged(Editable editable)
                        {
                            emarcas.setSelection(mStart);
                            emarcas.removeTextChangedListener(this);
                        }
                    });

                    // This setText re-enters the outer afterTextChanged. The text is then already
                    // capitalised, so cMarca equals it and no further watcher is added, which ends
                    // the recursion.
                    emarcas.setText(cMarca);
                    brand_id = GetIdMarca(cMarca);
                }

                // True only when the text change comes from picking an item in the dropdown, not
                // from typing.
                if (emarcas.isPerformingCompletion())
                {// An item has been selected from the list. Filtered
                    if (marca.compareTo("") != 0)
                    {
                        emodelo.requestFocus();
                        brand_id = GetIdMarca(cMarca);
                    }
                }
                else
                {
                    // Below two characters, which matches the threshold of 2, no filtering is done
                    // and any chosen model is dropped.
                    if (s.length()<2)
                    {
                        model_id = 0;
                    }
                    else
                    {
                        filter_marca(marca);
                    }
                }
            }
        });

        // TAB moves to the model field and is consumed. Other keys go through unchanged.
        emarcas.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_TAB:
                        emodelo.requestFocus();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        // Any editor action, not only Next, moves to the model field and is consumed.
        emarcas.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                emodelo.requestFocus();
                return true;
            }
        });

        // Prefills the stored brand only when it resolves to a positive id. The watcher above runs
        // for this setText too.
        if (GetIdMarca(vspmarca) > 0)
        {
            emarcas.setText(vspmarca);
        }
    }
    private void setModelAdapter()
    {
        emodelo = findViewById(R.id.emodelo);
        emodelo.setThreshold(2);
        emodelo.setSingleLine(true);
        modelAdapter = new Pedirdatos.ModelAdapter<>(this);
        emodelo.setAdapter(modelAdapter);
        emodelo.addTextChangedListener(new TextWatcher() {
            private Timer timer=new Timer();
            private final long DELAY = 500; // milliseconds
            int mStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mStart = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(final Editable s) {
                String marca = emodelo.getText().toString();
                String cMarca = marca;
                if (marca.length() > 0)
                {
                    cMarca = String.valueOf(marca.charAt(0)).toUpperCase() +
                            marca.substring(1, marca.length());
                } else {
                    cMarca = "";
                }

                if (!cMarca.equals(emodelo.getText().toString())) {
                    // Same one-shot cursor restore as for the brand field. It must be registered
                    // before the setText below.
                    emodelo.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            emodelo.setSelection(mStart);
                            emodelo.removeTextChangedListener(this);
                        }
                    });
                    emodelo.setText(cMarca);
                }
                if (emodelo.isPerformingCompletion())
                {// An item has been selected from the list. Filtered
                    if (marca.compareTo("") != 0)
                    {
                        // Find the selected item in the list.
                        int count = emodelo.getAdapter().getCount();
                        int i = 0;
                        while (i < count)
                        {
                            Model md = modelsList.get(i);
                            // The first case-insensitive name match wins. With no match, model_id
                            // stays as it was and no motor types are requested.
                            if (md.getModel().equalsIgnoreCase(emodelo.getText().toString())) {
                                model_id = modelsList.get(i).getId();
                                getMotorType();
                                break;
                            }
                            i++;
                        }
                        // Focus moves on even when no model matched.
                        emodtectaller.requestFocus();
                    }
                } else {// We're typing.
                    if (s.length()<2)
                    {
                        // Motor types are re-requested with model_id 0, so the list follows the
                        // loss of a valid model.
                        model_id = 0;	// Important! It means no valid model selected in the listbox.
                        getMotorType();
                        return;
                    }

                    // While a search is pending, further keystrokes schedule nothing, so fast
                    // typing does not queue one request per key.
                    if (!bSearchingModel)
                    {
                        modelAdapter.clear();
                        bSearchingModel = true;
                        // A cancelled Timer cannot schedule again, so a new one is created after
                        // cancelling.
                        timer.cancel();
                        timer=new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // Request the models on the UI thread after the typing delay
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        // The filter is read when the task runs, 500 ms later, so
                                        // it is the latest text and not the text that triggered
                                        // the search.
                                        String filtro = emodelo.getText().toString();
                                        handlerGetModels = new SyncHandlerGetModelos(Infodatoscliente.this,
                                                Infodatoscliente.this);
                                        handlerGetModels.setFiltro(filtro);
                                        handlerGetModels.setBrand_id(brand_id);
                                        handlerGetModels.start();
                                    }
                                });
                            }
                        };
                        timer.schedule(task,DELAY);
                    }
                }
            }
        });

        emodelo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_TAB:
                        emodtectaller.requestFocus();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        emodelo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                emodtectaller.requestFocus();
                return true;
            }
        });
    }

    /**
     * Closes at once only when every field still equals the value held in the v* fields. Otherwise
     * it asks before discarding the changes.
     */
    private void closeGlobalDms()
    {
        // With no country selected, nothing happens: no close and no dialog.
        if ((Country) spCountry.getSelectedItem()==null)
        {
            return;
        }

        // The production date counts only when IsVGF is true for company_id. The phone is compared
        // through the picker's sameNumbers.
        if (enombre.getText().toString().compareTo(vnombre)==0 &&
                edireccion.getText().toString().compareTo(vdireccion)==0 &&
                eaddress_extension.getText().toString().compareTo(vaddress_extension)==0 &&
                ecp.getText().toString().compareTo(vcp)==0 &&
                etelefono.getText().toString().compareTo(vtelefono)==0 &&
                ccpmovil.sameNumbers(vmovil) &&
                edni.getText().toString().compareTo(vdni)==0 &&
                epoblacion.getText().toString().compareTo(vpobla)==0 &&
                ecorreo1.getText().toString().compareTo(vcorreo1)==0 &&
                eapellido1.getText().toString().compareTo(vapellido1)==0  &&
                eapellido2.getText().toString().compareTo(vapellido2)==0 &&
                eprovincia.getText().toString().compareTo(vprovincia)==0 &&
                country_id == firstCountry &&
                eempresa.getText().toString().compareTo(vempresa)==0 &&
                eFechaMatriculacion.getText().toString().compareTo(vlicenseplatedate)==0 &&
                (!CheckDealerType.Companion.IsVGF(this, company_id)
                        || eproduction_date.getText().toString().compareTo(vlicense_production_date)==0) &&
                ebirth_date.getText().toString().compareTo(vbirth_date)==0 &&
                ewarrantydate.getText().toString().compareTo(vwarrantydate)==0 &&
                ewarranty_extension_date.getText().toString().compareTo(vwarranty_extension_date)==0 &&
                bOriginalFleet==bCheckedFleet &&
                ecodigomotor.getText().toString().compareTo(vMotorCode)==0 &&
                ematricula.getText().toString().compareTo(vmatricula)==0 &&
                emarcas.getText().toString().compareTo(vspmarca) == 0 &&
                emodelo.getText().toString().compareTo(vModelo) == 0 &&
                enombre.getText().toString().compareTo(vnombre) == 0 &&
                emodelyear.getText().toString().compareTo(vModelYear) == 0)
        {
            close();
        } else {
            final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    close();
                }
            };
            final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    // Answering no only dismisses the dialog and leaves the screen open with its
                    // edits.
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessage(this,
                    getString(R.string.title_salir_sin_guardar),
                    getString(R.string.si), positiveListener,
                    getString(R.string.no), negativeListener,
                    false);
        }
    }

    /**
     * Requests motor types for the current brand_id and model_id in the app language, with this
     * activity as delegate.
     */
    private void getMotorType()
    {
        handlerGetMotorType = new SyncHandlerGetMotorType(this,this);
        handlerGetMotorType.setBrand_id(brand_id);
        handlerGetMotorType.setModel_id(model_id);
        handlerGetMotorType.setLang(Globals.getvLanguage());
        handlerGetMotorType.start();
    }

    /**
     * Matches by motorTypeId when it is positive, otherwise by CodeMotorType. A code match also
     * sets motorTypeId. Without a match the label is empty and the spinner goes to index 0. With
     * motorTypeId 0 and a null code, the spinner is not touched.
     */
    private void SelectionSp ()
    {
        etmotortype.setText("");
        int sel = 0;
        if (motorTypeId>0)
        {
            if (listamotortype.size()>0) {
                for (int i = 0; i < listamotortype.size(); i++) {
                    if (listamotortype.get(i).getId().equals(motorTypeId))
                    {
                        sel = i;
                        etmotortype.setText(listamotortype.get(i).getDescription());
                        break;
                    }
                }
            }
            spmotortype.setSelection(sel);
        } else {
            if (CodeMotorType != null)
            {
                // An empty code or empty list still resets the spinner to index 0.
                if (!CodeMotorType.equals("") && listamotortype.size()>0) {
                    for (int i = 0; i < listamotortype.size(); i++) {
                        if (listamotortype.get(i).getCode().equals(CodeMotorType)) {
                            motorTypeId = listamotortype.get(i).getId();
                            etmotortype.setText(listamotortype.get(i).getDescription());
                            sel = i;
                            break;
                        }
                    }
                }
                spmotortype.setSelection(sel);
            }
        }
    }

    @Override
    public String getFilePhotoPath() {
        return filePhotoPath;
    }

    @Override
    public Activity getOCRListenerActivity() {
        return this;
    }

    @Override
    public OCR getOcrReader() {
        return ocrReader;
    }

    @Override
    public void setFilePhotoPath(String filePhotoPath) {
        this.filePhotoPath = filePhotoPath;
    }

    @Override
    public void setOcrReader(OCR ocrReader) {
        this.ocrReader = ocrReader;
    }
}
