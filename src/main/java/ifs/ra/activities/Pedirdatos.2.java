package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.CountryAdapter;
import ifs.ra.adapters.LanguageAdapter;
import ifs.ra.adapters.MotorTypeAdapter;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.Language;
import ifs.ra.obj.MotorType;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener{

    private EditText ematricula;
    private EditText emodtectaller;
    private EditText ebastidor;
    private TextView tvDialogTitle;
    private AutoCompleteTextView emarcas, emodelo;
    private ArrayList<Brand> listamarca;
    private Spinner spmotortype,splang;
    private ArrayList<MotorType> listamotortype;
    private MotorTypeAdapter motortype_adapter;
    private LanguageAdapter language_adapter;
    private ImageView ckbSendCommercial;

    private EditText ewarrantydate;
    private EditText ewarranty_extension_date;

    private EditText ebirth_date;

    private CountryAdapter country_adapter;

    // Language
    private List<Language> languages;

    // CheckBox
    private boolean bCheckedSendCommercial;

    // SpinerCountry
    private ArrayList<Country> country_list;
    private Spinner spCountry;
    private ImageButton btnScanDni;

    // Name
    private EditText enombre;
    private EditText eapellido1;

    // Street, City
    private EditText edireccion;
    private EditText epoblacion;

    // References
    private long branch_id;
    private Vehicle dms_vehicle;
    private Long marca;
    private Long motor_type_id;
    private long country_id;
    private String vmatricula;
    private String vbastidor;

    private boolean bFromSchedule;
    private ImageView btnbastidor;

    private long warranty_date;
    private long warranty_extension_date;
    private long birth_date;
    private List<ifs.ra.obj.ContactMethod> contact_methods;
    public short contact_method_mail;
    public short contact_method_sms;
    public short contact_method_telephone;
    public short contact_method_postal_mail;
    public short contact_method_whatsapp;
    private EditText eContactMethod;
    private Integer bastidorws;
    private int[] workfile_types;
    private ImageButton btnAddReceptionType;
    private Group gMatriculaSearch;
    private Group gBastidor;
    private EditText eMatriculaSearch;

    private WeekViewEvent schedule;

    /**
     * Shows the ID-scan button only for the country names "SPAIN" and "PORTUGAL", compared
     * exactly. With no selection, visibility is left as it is. Any exception is ignored.
     */
    private void CheckBtnScanDniVisibility() {

        try {

            Country cnt = (Country) spCountry.getSelectedItem();
            if (cnt != null){
                String country_name = ((Country) spCountry.getSelectedItem()).getCountryName();
                if(country_name.equals("SPAIN") || country_name.equals("PORTUGAL")) {
                    btnScanDni.setVisibility(View.VISIBLE);
                }
                else{
                    btnScanDni.setVisibility(View.GONE);
                }
            }


        }
        catch(Exception ex) {

        }

    }

    /**
     * Reads the launch extras and sets up every input view. Extras must not be null, and the views
     * must already be bound.
     */
    private void getBundle() {

        Bundle mBundle= this.getIntent().getExtras();
        vmatricula = mBundle.getString("MATRICULA");
        country_list = Globals.getvCountries();

        // A MATRICULA extra longer than 10 characters, 17 included, is treated as a chassis
        // number: it moves to vbastidor and the plate value becomes empty. Both branches do the
        // same thing.
        if((vmatricula != null) && (vmatricula.length() == 17)){
            vbastidor = vmatricula;
            vmatricula = "";
            ebastidor.setText(vbastidor);
        }
        else if ((vmatricula != null) && (vmatricula.length() > 10)){
            vbastidor = vmatricula;
            vmatricula = "";
            ebastidor.setText(vbastidor);
        }

        if(mBundle.getParcelable("dms_vehicle") != null) {
            dms_vehicle = mBundle.getParcelable("dms_vehicle");
        }

        // The field is set, and the add-reception-type button shown, only when the extra is
        // present. Otherwise the field keeps its previous value.
        int[] workfile_types = mBundle.getIntArray("workfile_types");
        if(workfile_types != null) {
            this.workfile_types = mBundle.getIntArray("workfile_types");
            btnAddReceptionType.setVisibility(View.VISIBLE);
        }
        // getInt returns 0 when the extra is missing.
        bastidorws = mBundle.getInt("bastidorws");

        // Without the extra, branch_id keeps its current value.
        if(this.getIntent().hasExtra("branch_id")) {
            branch_id = mBundle.getLong("branch_id");
        }

        ematricula.setEnabled(false);
        ematricula.setFocusable(false);


        // Amplia
        emodtectaller.setEnabled(true);
        emodtectaller.setFocusable(true);
        emodtectaller.setFocusableInTouchMode(true);

        emodelo.setEnabled(true);
        emodelo.setFocusable(true);
        emodelo.setFocusableInTouchMode(true);

        emarcas.setEnabled(true);
        emarcas.setFocusable(true);
        emarcas.setFocusableInTouchMode(true);

        spmotortype.setEnabled(true);			//Activo Motor
        spmotortype.setFocusable(true);
        spmotortype.setFocusableInTouchMode(true);

        Theme.setImageViewEnabled(this,btnbastidor, true);
        btnbastidor.setVisibility(View.VISIBLE);

        // If no brand list is passed, the global brands are used and the brand filter is applied
        // with an empty string.
        listamarca = (ArrayList<Brand>) mBundle.getSerializable("marcas");
        if(listamarca == null) {
            listamarca = Globals.getvBrands();
            filter_marca("");
        }

        /* Seleccion motor */
        listamotortype = (ArrayList<MotorType>) mBundle.getSerializable("motortype");
        // Adapters are built only once. If one already exists, the lists read here are not added
        // to it again.
        if (motortype_adapter == null) {
            motortype_adapter = new MotorTypeAdapter(this);
            motortype_adapter.setNotifyOnChange(true);
            motortype_adapter.clear();
            if (listamotortype != null) {
                for (int i = 0; i < listamotortype.size(); i++) {
                    motortype_adapter.add(listamotortype.get(i));
                }
            }
        }

        motortype_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spmotortype.setAdapter(motortype_adapter);

        spmotortype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listamotortype directly, so the adapter must hold the same
                // items in the same order.
                if(listamotortype != null) {
                    if (listamotortype.size() > 0) {
                        motor_type_id = listamotortype.get(position).getId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        languages = ifs.ra.obj.Language.CREATOR.getLanguages(this);
        if (language_adapter == null) {
            language_adapter = new LanguageAdapter(this);
            language_adapter.setNotifyOnChange(true);
            language_adapter.clear();
            for (int i = 0; i < languages.size(); i++) {
                language_adapter.add(languages.get(i));
            }
        }

        language_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        splang.setAdapter(language_adapter);
        splang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Size unit 0 is pixels, matching getDimension, which returns pixels. This assumes
                // the row view is a RelativeLayout whose first child is a TextView.
                if (parent.getChildAt(0) != null) {
                    ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setTextSize(0, getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        language_adapter.notifyDataSetChanged();

        // Expects a locale such as "es_ES"; the part after the underscore is matched against each
        // language abbreviation. A locale without an underscore makes wordSplit[1] throw.
        String[] wordSplit=Globals.getvLocale().split("_");

        // There is no break, so if several languages match, the last one stays selected.
        for (int i = 0; i < languages.size(); i++) {
            if ( languages.get(i).getAbbrevation().equals( wordSplit[1])) {
                splang.setSelection(i, true);
            }
        }

        if (Globals.getvCountry().equalsIgnoreCase("ES")) {
            country_list = Country.reoderCountryList(Globals.getvCountries());
        }
        else
        {
            country_list = Globals.getvCountries();
        }

        if (country_adapter == null) {
            country_adapter = new CountryAdapter(this);
            country_adapter.setNotifyOnChange(true);
            country_adapter.clear();
            for (int i = 0; i < country_list.size(); i++) {
                country_adapter.add(country_list.get(i));
            }
        }

        country_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spCountry.setAdapter(country_adapter);
        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Focus is cleared only when the chosen country differs from the stored id. The id
                // is then updated to the chosen one.
                if(country_list.size() > 0) {
                    if (country_id != country_list.get(position).getId()) {
                        spCountry.clearFocus();
                    }

                    country_id = country_list.get(position).getId();
                }

                if (parent.getChildAt(0) != null) {
                    ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setTextSize(0, getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
                }

                CheckBtnScanDniVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Defaults to the first country in the list, before the match on Globals.getvCountry() is
        // tried.
        if(country_list.size() > 0)
            country_id = country_list.get(0).getId();

        country_adapter.notifyDataSetChanged();

        if (country_id >= 0 && country_list!=null)
        {
            int pos = 0;

            for(int i=0; i < country_list.size(); i++)
            {
                String iso = country_list.get(i).getIso();

                if (iso.equalsIgnoreCase(Globals.getvCountry()))
                {
                    // This reads the item selected before setSelection runs. The value is replaced
                    // from the new selection below.
                    country_id = ((Country) spCountry.getSelectedItem()).getId();
                    pos = i;
                    break;
                }
            }

            spCountry.setSelection(pos, true);

            //Tomo el id spCountry
            Country cnt = (Country) spCountry.getSelectedItem();
            if (cnt != null)
                country_id = ((Country) spCountry.getSelectedItem()).getId();

        }

        // Called directly because the spinner's selection listener may not have run yet for the
        // initial country.
        CheckBtnScanDniVisibility();

        ckbSendCommercial.setImageResource(R.drawable.checkbox);
        // The commercial-consent box always starts unchecked, whatever the extras contain.
        bCheckedSendCommercial = false;
        Theme.setImageViewEnabled(this,ckbSendCommercial, true);
        ckbSendCommercial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking the box also clears the chosen contact methods.
                bCheckedSendCommercial =!bCheckedSendCommercial;

                if(bCheckedSendCommercial) {
                    ckbSendCommercial.setImageResource(R.drawable.checkbox_checked);
                }
                else {
                    ckbSendCommercial.setImageResource(R.drawable.checkbox);
                    clearContactMethod();
                }
            }
        });

        contact_methods = ifs.ra.obj.ContactMethod.Companion.getContactMethods(this);

        // getLong returns 0 for a missing extra. Only positive timestamps are shown, so 0 leaves
        // the field empty.
        warranty_date = this.getIntent().getExtras().getLong("warranty_date");
        if(warranty_date > 0) {
            Date date = new Date(warranty_date);
            ewarrantydate.setText(Utils.getDateTimeFormatTime(date, this));
        }

        warranty_extension_date = this.getIntent().getExtras().getLong("warranty_extension_date");
        if(warranty_extension_date > 0) {
            Date date = new Date(warranty_extension_date);
            ewarranty_extension_date.setText(Utils.getDateTimeFormatTime(date, this));
        }

        birth_date = this.getIntent().getExtras().getLong("birth_date");
        if(birth_date > 0) {
            Date date = new Date(birth_date);
            ebirth_date.setText(Utils.getDateTimeFormatTime(date, this));
        }

        if (listamarca != null)
        {
            if (listamarca.size() > 0)
            {
                // The brand id defaults to the first brand in the list.
                marca = listamarca.get(0).getId();
            }
        }

        if(mBundle.getParcelable("schedule") != null) {
            schedule = mBundle.getParcelable("schedule");

            bFromSchedule = true;

            gMatriculaSearch.setVisibility(View.VISIBLE);
            gMatriculaSearch.setFocusable(true);
            gMatriculaSearch.setFocusableInTouchMode(true);

            // The chassis search group is shown only when no chassis number came from MATRICULA.
            if (vbastidor.length() == 0) {
                gBastidor.setVisibility(View.VISIBLE);
                gBastidor.setFocusable(true);
                gBastidor.setFocusableInTouchMode(true);
            }

            loadDataFromSchedule(schedule);
        }

        eContactMethod =  (EditText) findViewById(R.id.eContactMethod);
        // TYPE_NULL keeps the keyboard away, so this field acts as a button that opens the picker.
        eContactMethod.setInputType(InputType.TYPE_NULL);
        eContactMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only while commercial consent is checked. It receives the
                // current flags so it starts from them.
                if(bCheckedSendCommercial) {
                    Intent intent = new Intent(Pedirdatos.this, ContactMethod.class);
                    intent.putExtra("contact_method_mail", contact_method_mail);
                    intent.putExtra("contact_method_telephone", contact_method_telephone);
                    intent.putExtra("contact_method_sms", contact_method_sms);
                    intent.putExtra("contact_method_postal_mail", contact_method_postal_mail);
                    intent.putExtra("contact_method_whatsapp", contact_method_whatsapp);
                    startActivityForResult(intent, 84);
                }
            }
        });

        // Assign conditional fields(if present in mbundle) to the appriopriate views

        if (mBundle.containsKey("plateNumber") && !mBundle.getString("plateNumber").equalsIgnoreCase("XXXX") && !mBundle.getString("plateNumber").isEmpty()) {

            // Reached only when plateNumber is present, non-empty and not "XXXX" in any case. The
            // same rule guards each extra below.
            eMatriculaSearch.setText("");
            eMatriculaSearch.setText(mBundle.getString("plateNumber"));

        }

        if (mBundle.containsKey("plateVin") && !mBundle.getString("plateVin").equalsIgnoreCase("XXXX") && !mBundle.getString("plateVin").isEmpty()) {

            ebastidor.setText(mBundle.getString("plateVin"));

        }

        if (mBundle.containsKey("clientLastName") && !mBundle.getString("clientLastName").equalsIgnoreCase("XXXX") && !mBundle.getString("clientLastName").isEmpty()) {

            eapellido1.setText(mBundle.getString("clientLastName"));
        }

        if (mBundle.containsKey("clientName") && !mBundle.getString("clientName").equalsIgnoreCase("XXXX") && !mBundle.getString("clientName").isEmpty()) {

            enombre.setText(mBundle.getString("clientName"));
        }

        if (mBundle.containsKey("clientAddress") && !mBundle.getString("clientAddress").equalsIgnoreCase("XXXX") && !mBundle.getString("clientAddress").isEmpty()) {

            String address = mBundle.getString("clientAddress");
            String addressToSplit = address;
            ArrayList<Integer> spaces = new ArrayList<Integer>();
            // Counts the spaces so the loop below records the index of each one. For "Calle Mayor
            // 12 Madrid" this gives 3 spaces, at 5, 11 and 14.
            int noOfSpaces = address.length() - address.replaceAll(" ", "").length();

            //search for each index of spaces
            int idx = 0, cnt = 0;
            while (cnt < noOfSpaces){

                idx = addressToSplit.indexOf(" ", idx);
                spaces.add(idx);
                ++cnt;
                ++idx;

            }

            String test = "";

            // split at the last space that follows a digit: street before it, city after it
            for (int i = spaces.size(); i > 0; i--) {

                int index = spaces.get(i - 1);

                // Takes the single character just before the space. A leading space gives index 0,
                // and substring(-1, 0) then throws; the catch below skips that space.
                test = address.substring(index - 1, index);

                try{

                    // Only a single digit parses here. Letters, "-" and "+" throw
                    // NumberFormatException, so the check below passes for any digit 0 to 9.
                    int number = Integer.parseInt(test);

                    if (number <= 9) {

                        String city = address.substring(index + 1);
                        epoblacion.setText(city);

                        String street = address.substring(0, index);
                        edireccion.setText(street);
                        break;

                    }

                } catch (Exception e) {}
            }
        }

        if (mBundle.containsKey("plateBrand") && !mBundle.getString("plateBrand").equalsIgnoreCase("XXXX") && !mBundle.getString("plateBrand").isEmpty()) {

            String brand = mBundle.getString("plateBrand");

            if (listamarca != null) {

                for (int i = 0; i < listamarca.size(); i++) {

                    Brand mark = listamarca.get(i);

                    // Brands match without regard to case. The field gets the list's spelling, the
                    // first match wins, and an unknown brand leaves the field unchanged.
                    if (mark.getBrand().equalsIgnoreCase(brand)) {

                        emarcas.setText(mark.getBrand());

                        break;

                    }
                }
            }

        }

        ProcessContactMethods();

        // Sets the dialog title
        tvDialogTitle.setText(getString(R.string.title_nueva_matricula));
    }

    /**
     * Builds a comma-separated list of the names of the contact methods whose flag is 1, in the
     * order of contact_methods. Ids 1 to 5 map to mail, telephone, SMS, postal mail and WhatsApp.
     * With no flag set, the field becomes empty. With no field, nothing happens.
     */
    private void ProcessContactMethods() {
        if (eContactMethod == null) {

        } else {

            String method_names = "";

            for (int i = 0; i < contact_methods.size(); ++i) {

                ifs.ra.obj.ContactMethod method = contact_methods.get(i);

                if (method.getId() == 1 && contact_method_mail == 1)  {  //mail
                    // The comma goes before every name except the first. For mail and SMS, for
                    // example, this gives "name1,name3".
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                } else if (method.getId() == 2 && contact_method_telephone == 1) { //telephone
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                } else if (method.getId() == 3 && contact_method_sms == 1) { //sms
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                } else if (method.getId() == 4 && contact_method_postal_mail == 1) { //letter
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                } else if (method.getId() == 5 && contact_method_whatsapp == 1) {  //whatsapp
                    if (! method_names.isEmpty())
                        method_names += ",";

                    method_names += method.getName();

                }

            }

            eContactMethod.setText(method_names);

        }
    }

}
