package ifs.ra.activities;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.shehabic.droppy.DroppyMenuPopup;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.Workfile;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerUpdateScheduleCompany;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Agenda screen. It shows a WeekView calendar of schedules for the company picked in spempreses,
 * and a list mode, framed by llListHeader and llListFooter, for plate and VIN searches. It also
 * receives sync, calendar-event and OCR callbacks.
 */
public class Agenda extends BaseActivity implements SyncHandlerDelegate, WeekView.EventClickListener, WeekView.MonthChangeListener, WeekView.EventLongPressListener, OCR.OCRListener {

    private long workfile_id;
    private long brand_id;
    private long company_id;
    private long rentacar_id;
    private LinearLayout llListHeader;
    private LinearLayout llListFooter;
    private Spinner spempreses;

    private RelativeLayout rlAgenda;
    private WeekView mWeekView;
    private String vidempresa;
    private TextView tvBrand;
    private TextView tvModel;
    private TextView tvBell;
    private ImageButton btnrefresh;
    private ImageButton btnPrevMonth;
    private ImageButton btnNextMonth;
    private ImageButton btnRentacar;

    public boolean intentQr;
    private Boolean bloadMatriculaAgenda;
    private Boolean vBuscar;
    private ArrayList <Brand> listaMarcas;
    private Integer bastidorws;
    private Vehicle mat;
    private long id_schedule;
    private TextView tvCheckAll;
    private ImageView chkAll;
    private AdaptadorRecepciones adaptador;

    private Boolean bOpenReceptions;
    private Boolean bshowRentacar;
    public boolean bDeliveryShown;
    private Calendar dataEvents;
    private short workfile_type;
    private Boolean bClientDataShown;
    private Boolean bRentacarFromDelivery;

    private SyncHandlerGetMatricula handlerGetMatricula;
    private SyncHandlerUpdateScheduleCompany handlerUpdateScheduleCompany;
    private ArrayList<Empresa> empreses;
    private EditText etMatricula;
    private TextView tvClientName;
    private TextView tvClientLastname;
    private TextView tvClientPhone;
    private TextView tvClientMail;
    private TextView tvClientDataClientName;
    private TextView tvClientDataclientLastname;
    private TextView tvClientDataclientMail;
    private TextView tvClientDataclientPhone;
    private TextView tvClientDataVehicleBrand;
    private TextView tvClientDataVehicleModel;
    private DroppyMenuPopup droppyMenu;
    private String sFecha;
    private TextView tvOpenHeaderDate;
    private boolean b600;
    private Boolean bNewClient;
    private WeekViewEvent scheduleTmp;
    private boolean openfirst;
    private boolean bReadingOCR;
    private boolean changecolor;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==100){
            openfirst=true;
        }

        // Runs for every request code, after the code-100 check and before all the others.
        Utils.checkResultAndSendClose(this, resultCode,false);

        // Uses the same rent-a-car path as a non-zero acceptance_contact_method in the code-69
        // branch. id_schedule is reset and bRentacarFromDelivery is marked first.
        if (requestCode == 65) {
            id_schedule=0;
            bRentacarFromDelivery = true;
            checkRentacar(rentacar_id);
        }
        if (requestCode == 88) {
            openfirst=true;
            if (droppyMenu != null) {

                droppyMenu.dismiss(true);
            }
        }

        if (requestCode == 63) {

            if((resultCode) == RESULT_OK) {
                Bundle extras;
                extras = data.getExtras();
                long id_matricula = extras.getLong("id_matricula");
                etMatricula.setText(extras.getString("matricula"));
                // A positive id loads the known vehicle by id. Otherwise the lookup uses the plate
                // text alone.
                if (id_matricula > 0) {

                    etMatricula.setText(extras.getString("matricula"));
                    getMatriculaById(true, id_matricula);
                } else {
                    getOnlyMatricula(true);
                }
            }else {
                // The search was cancelled, so the screen goes back from list mode to the
                // calendar.
                vBuscar = false;
                rlAgenda.setVisibility(View.VISIBLE);
                mWeekView.setVisibility(View.VISIBLE);
                btnrefresh.setVisibility(View.VISIBLE);
                btnNextMonth.setVisibility(View.VISIBLE);
                btnPrevMonth.setVisibility(View.VISIBLE);
                tvCheckAll.setVisibility(View.VISIBLE);
                chkAll.setVisibility(View.VISIBLE);

                llListHeader.setVisibility(View.GONE);
                llListFooter.setVisibility(View.GONE);
            }
        }
        if (requestCode == 5) {
            if((resultCode) == RESULT_OK) {

                Bundle extras = data.getExtras();
                long id_matricula = extras.getLong("id_matricula");
                // workfile_type is stored before any branching, so it is kept even when
                // id_matricula is 0.
                workfile_type = extras.getShort("workfile_type");
                if (id_matricula > 0) {
                    String vinU = extras.getString("vin");
                    // Schedules are updated with the new plate and VIN before the vehicle itself
                    // is loaded.
                    updateSchedulesPlate(extras.getString("matricula"), vinU, id_matricula);
                }

                if (extras.getParcelable("schedule") != null) {

                    Bundle Bextras = data.getExtras();
                    WeekViewEvent schedule = Bextras.getParcelable("schedule");
                    if (schedule != null) {

                        id_schedule = schedule.getId();
                        etMatricula.setText(schedule.getMatricula());
                        String vin = extras.getString("vin");
                        // A schedule with no plate but a non-empty VIN shows the VIN in the plate
                        // field instead.
                        if (schedule.getMatricula().length() == 0 && !vin.equalsIgnoreCase("")) {
                            etMatricula.setText(vin);
                        }

                        if (id_matricula > 0) {
                            getMatriculaById(true, id_matricula);
                        } else {

                            getOnlyMatricula(true);
                        }
                    }
                }else {
                    etMatricula.setText(extras.getString("matricula"));
                    if (id_matricula > 0) {

                        etMatricula.setText(extras.getString("matricula"));

                        getMatriculaById(true, id_matricula);
                    } else {

                        getOnlyMatricula(true);
                    }
                }

            }else {
                vBuscar = false;

                // Theme colors are rebuilt in priority order: the vColor setting first, then the
                // user's colors, then the default list color. In the user branch, text and
                // secondary colors change only when a user text color exists; otherwise the
                // previous ones stay. Color.parseColor throws IllegalArgumentException on an
                // unparseable stored string.
                if (!Globals.getvColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                    if (!Globals.getvSecondaryColor(this).isEmpty())
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                    else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));

                } else if (!Globals.getvUserColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                        Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                        if (!Globals.getvUserSecondaryColor(this).isEmpty())
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                        else
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                    }
                } else {
                    Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                    Theme.setTextColor(Color.WHITE);
                    Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
                }


                // After the theme changes, the colors are re-applied to the views and the list
                // adapter so both show the new theme.
                setBrandColor();
                adaptador.notifyDataSetChanged();
                if (mat != null && mat.getRentacar() != null) {
                    checkRentacarVisibility();
                }


                // Restores calendar mode: the week view and its controls are visible, and the
                // search list header and footer are hidden.
                rlAgenda.setVisibility(View.VISIBLE);
                mWeekView.setVisibility(View.VISIBLE);
                btnrefresh.setVisibility(View.VISIBLE);
                btnNextMonth.setVisibility(View.VISIBLE);
                btnPrevMonth.setVisibility(View.VISIBLE);
                tvCheckAll.setVisibility(View.VISIBLE);
                chkAll.setVisibility(View.VISIBLE);

                llListHeader.setVisibility(View.GONE);
                llListFooter.setVisibility(View.GONE);
            }
        }else if (requestCode == 108) {
            if((resultCode) == RESULT_OK) {

                Bundle extras = data.getExtras();

                if (extras.getParcelable("vehicle") != null) {

                    Bundle Bextras = data.getExtras();
                    Vehicle e = Bextras.getParcelable("vehicle");
                    if (e != null) {

                        // A vehicle with an empty plate is shown by its VIN.
                        if (e.getPlate().compareTo("") == 0) {
                            etMatricula.setText(e.getVin());
                        } else {
                            etMatricula.setText(e.getPlate());
                        }
                        getMatriculaById(false, e.getId());
                    }
                } else if (extras.getParcelable("workfile") != null) {


                    Workfile e = extras.getParcelable("workfile");
                    if (e != null) {
                        // This branch reads the vehicle from mat, not from the returned workfile,
                        // which only selects the branch. mat must already hold the current vehicle
                        // here.
                        if (mat.getPlate().compareTo("") == 0) {
                            etMatricula.setText(mat.getVin());
                        } else {
                            etMatricula.setText(mat.getPlate());
                        }
                        getMatriculaById(false, mat.getId());
                    }

                } else if (extras.getInt("new") == 1) {

                    Intent bb = new Intent(Agenda.this, Pedirdatos.class);
                    Bundle b = new Bundle();
                    b.putBoolean("B600", b600);
                    b.putString("MATRICULA", etMatricula.getText().toString());
                    bb.putExtra("marcas", listaMarcas);
                    bb.putExtra("bastidorws", bastidorws);

                    // workfile_types comes from the spinner item and branch_id from empreses at
                    // the same position. This relies on the spinner adapter listing empreses in
                    // the same order.
                    bb.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                    bb.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                    bb.putExtras(b);
                    // Pedirdatos is started with request code 5, so its answer comes back through
                    // the requestCode == 5 branch below.
                    Agenda.this.startActivityForResult(bb, 5);

                }

            }
        } else if (requestCode == 51) {
            if ((resultCode) == RESULT_OK) {

                Bundle extras = data.getExtras();

                if (extras.getParcelable("plate") != null) {

                    Bundle Bextras = data.getExtras();
                    Vehicle e = Bextras.getParcelable("plate");
                    if (e != null) {

                        if (e.getPlate().compareTo("") == 0) {
                            etMatricula.setText(e.getVin());
                        } else {
                            etMatricula.setText(e.getPlate());
                        }

                        // Marks the vehicle load as coming from an agenda event, before the lookup
                        // starts.
                        bloadMatriculaAgenda = true;
                        // The vehicle is loaded only when scheduleTmp is set. Otherwise the plate
                        // or VIN is shown in etMatricula and nothing else happens.
                        if (scheduleTmp != null) {
                            this.id_schedule = scheduleTmp.getId();
                            handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
                            handlerGetMatricula.setMatricula(e.getPlate());
                            handlerGetMatricula.setId_empresa(this.vidempresa);
                            // Only the id of this Vehicle is meaningful; every other field is
                            // empty or zero.
                            handlerGetMatricula.setMat(new Vehicle(e.getId(), "", "", "", "", 0L, "", "", false, ""));
                            handlerGetMatricula.setNova(false);
                            handlerGetMatricula.start();
                            // The search flags are set and the loading indicator shown before the
                            // handler's callback can arrive.
                            intentQr = false;
                            vBuscar = true;
                            loading();
                        }
                    }
                } else if (extras.getString("new") != null) {

                    Intent bb = new Intent(Agenda.this, Pedirdatos.class);
                    Bundle b = new Bundle();
                    b.putBoolean("B600", b600);
                    b.putString("MATRICULA", etMatricula.getText().toString());
                    bb.putExtra("marcas", listaMarcas);
                    bb.putExtra("bastidorws", bastidorws);
                    // Only this path passes scheduleTmp to Pedirdatos. That is why the code-5
                    // branch may find a "schedule" extra to take id_schedule from.
                    bb.putExtra("schedule", scheduleTmp);
                    bb.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                    bb.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                    bb.putExtras(b);
                    Agenda.this.startActivityForResult(bb, 5);

                }
            }

        } else if (requestCode == 50) {

            if ((resultCode) == RESULT_OK) {

                Bundle extras = data.getExtras();

                if (extras.getParcelable("plate") != null) {


                    Bundle Bextras = data.getExtras();
                    Vehicle e = Bextras.getParcelable("plate");
                    if (e != null) {

                        if (e.getPlate().compareTo("") == 0) {
                            etMatricula.setText(e.getVin());
                        } else {
                            etMatricula.setText(e.getPlate());
                        }
                        getMatriculaById(false, e.getId());
                    }

                } else if (extras.getString("new") != null) {

                    Intent bb = new Intent(Agenda.this, Pedirdatos.class);
                    Bundle b = new Bundle();
                    b.putBoolean("B600", b600);
                    b.putString("MATRICULA", etMatricula.getText().toString());
                    bb.putExtra("marcas", listaMarcas);
                    bb.putExtra("bastidorws", bastidorws);

                    bb.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                    bb.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                    bb.putExtras(b);
                    Agenda.this.startActivityForResult(bb, 5);

                }

            }
        } else if (requestCode == 47) {
            if (data != null) {


                Bundle extras;
                extras = data.getExtras();
                if (extras != null && extras.getParcelable("schedule") != null) {

                    Bundle Bextras = data.getExtras();
                    WeekViewEvent schedule = Bextras.getParcelable("schedule");
                    if (schedule != null) {

                        int posempresa = spempreses.getSelectedItemPosition();
                        long empresaid = empreses.get(posempresa).getId();

                        // When the returned schedule belongs to another company, the spinner is
                        // moved to that company. The loop keeps the last matching index. If no
                        // company matches, rpos stays 0 and the first entry is selected.
                        if (empresaid != schedule.getIdCompany()) {
                            int rpos = 0;
                            for (int i = 0; i < empreses.size(); i++) {
                                if (schedule.getIdCompany() == empreses.get(i).getId()) {
                                    rpos = i;
                                }
                            }

                            spempreses.setSelection(rpos);
                        }

                        // id_schedule is stored before the asynchronous company update starts, so
                        // the delegate callback can refer to it.
                        this.id_schedule = schedule.getId();
                        handlerUpdateScheduleCompany = new SyncHandlerUpdateScheduleCompany(Agenda.this, Agenda.this);
                        handlerUpdateScheduleCompany.setId(schedule.getId());
                        handlerUpdateScheduleCompany.setIdCompany(schedule.getIdCompany());
                        handlerUpdateScheduleCompany.setEvent(schedule);
                        handlerUpdateScheduleCompany.start();
                        loading();
                    }
                }


            }
        }else if(requestCode==21){
            bClientDataShown=false;
            if (data != null) {
                Bundle extras;
                extras = data.getExtras();
                long client_id = 0;
                if(extras.containsKey("client_id")) {
                    // client_id replaces the vehicle's client only when it is positive. A 0 keeps
                    // the existing client.
                    client_id = Long.valueOf(extras.getLong("client_id"));
                    if(client_id>0){
                        mat.setClientId(client_id);
                    }
                }

                mat.setFirstname(extras.getString("vcf1"));
                mat.setLastname(extras.getString("vapellido1"));
                mat.setSecondlastname(extras.getString("vapellido2"));
                mat.setTelephone(extras.getString("vTelefono"));
                mat.setCompany(extras.getString("vEmpresa"));
                mat.setCity(extras.getString("vPoblacion"));
                mat.setPostalCode(extras.getString("vCP"));
                mat.setState(extras.getString("vProvincia"));
                mat.setCountry(extras.getString("vCountry"));
                mat.setCountryId(extras.getLong("vCountryId"));
                mat.setMobile(extras.getString("vMovil"));
                mat.setVatNumber(extras.getString("vNif"));
                mat.setAddress(extras.getString("vDireccion"));
                mat.setAddress_extension(extras.getString("vAddress_extension"));
                mat.setMail(extras.getString("vCorreo"));
                mat.setVin(extras.getString("vbastidor"));
                mat.setFleet(extras.getInt("fleet"));
                mat.setMotorCode(extras.getString("vMotorCode"));
                mat.lang = extras.getString("lang");
                mat.send_commercial = (short) extras.getInt("send_commercial");
                mat.contact_method = (short) extras.getInt("contact_method");
                mat.contact_method_mail = extras.getShort("contact_method_mail");
                mat.contact_method_telephone = extras.getShort("contact_method_telephone");
                mat.contact_method_sms = extras.getShort("contact_method_sms");
                mat.contact_method_postal_mail = extras.getShort("contact_method_postal_mail");
                mat.contact_method_whatsapp = extras.getShort("contact_method_whatsapp");
                mat.client_type = extras.getShort("client_type");
                mat.vehicle_comments = extras.getString("vehicle_comments");
                mat.client_comments = extras.getString("client_comments");

                // getLong returns 0 for a missing key, so a zero or absent license_plate_date
                // leaves the previous plate date unchanged.
                long license_plate_date = extras.getLong("license_plate_date");
                if (license_plate_date > 0) {
                    mat.setPlateDate(Utils.getStringDateFromTimestampNoTimeZone(license_plate_date));
                }
                long plate_date = extras.getLong("license_production_date");


                // The production date is gated on the non-empty string extra, but its value is
                // taken from the long extra license_production_date.
                if(extras.getString("vlicense_production_date").compareTo("")!=0){

                    mat.setProduction_date(Utils.getStringDateFromTimestamp(plate_date));
                }

                long warranty_date = extras.getLong("warranty_date");
                // The warranty and birth dates are set unconditionally, so a missing extra stores
                // 0.
                mat.setWarrantyDate(warranty_date);

                long warranty_extension_date = extras.getLong("warranty_extension_date");
                mat.setWarrantyExtensionDate(warranty_extension_date);

                long birth_date = extras.getLong("birth_date");
                mat.setBirth_date(birth_date);

                String mmodelyear = extras.getString("vModelYear");
                // A missing or empty model year is stored as 0. Any other non-numeric text makes
                // Integer.parseInt throw NumberFormatException.
                if ((mmodelyear == null) || (mmodelyear.equals(""))) {
                    mat.setModelYear(0);
                } else {
                    mat.setModelYear(Integer.parseInt(extras.getString("vModelYear")));
                }

                //Mostramos los datos desde el pedir datos
                tvClientDataClientName.setText(getResources().getString(R.string.nombre)+" : ");
                tvClientName.setText(mat.getFirstname());

                // Brand, model, plate, color and motor data from Pedirdatos are copied only for
                // these two DMS types. For any other type, mat keeps its previous vehicle data.
                if(Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")){
                    mat.setBrandId(extras.getLong("vBrandId"));
                    mat.setBrand(extras.getString("vMarca"));
                    mat.setModelId(extras.getLong("vModelId"));
                    mat.setModel(extras.getString("vModel"));
                    mat.setPlate(extras.getString("vPlate"));
                    mat.setUrlDesperfectos(extras.getString("url_damages"));



                    tvClientDataVehicleBrand.setText(getString(R.string.Marca)+" : ");
                    tvBrand.setText(extras.getString("vMarca"));

                    tvClientDataVehicleModel.setText(getString(R.string.Modelo)+" : ");
                    tvModel.setText(extras.getString("vModel"));

                    etMatricula.setText(extras.getString("vPlate"));
                    mat.setColor(extras.getString("vcolor"));
                    mat.setTechicalModel(extras.getString("vModelotaller"));
                    mat.setMotorCode(extras.getString("vMotorCode"));

                    mat.setCodeMotorType(extras.getString("vCodeMotorType"));
                    mat.setMotorTypeId(extras.getLong("vMotorTypeId"));

                }

                // client_type 0 shows the last-name row; any other value hides both the label and
                // the value.
                if(mat.client_type==0){
                    tvClientDataclientLastname.setVisibility(View.VISIBLE);
                    tvClientLastname.setVisibility(View.VISIBLE);
                    tvClientDataclientLastname.setText(getResources().getString(R.string.apellido1)+" : ");
                    tvClientLastname.setText(mat.getLastname());
                }else{
                    tvClientDataclientLastname.setVisibility(View.GONE);
                    tvClientLastname.setVisibility(View.GONE);
                }

                tvClientDataclientMail.setText(getResources().getString(R.string.email)+" : ");
                tvClientMail.setText(mat.getMail());
                tvClientDataclientPhone.setText(getResources().getString(R.string.telefono)+" : ");
                tvClientPhone.setText(mat.getTelephone());
            }

            // bNewClient is a Boolean and is unboxed here, so it must have been assigned before
            // this result arrives. It is cleared before AddReception so the reception is added
            // only once, and only after RESULT_OK.
            if(bNewClient){
                if(resultCode == RESULT_OK){
                    bNewClient=false;
                    AddReception(false);
                }
            }
        } else if (requestCode == 62) {
            bReadingOCR=false;
            if(resultCode == RESULT_OK) {
                // bReadingOCR is cleared for every result, but OCR processing runs only on
                // RESULT_OK.
                OCR.readerProcess(this);
            }
        } else if (requestCode == 25) {

            if (!Globals.getvColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                if (!Globals.getvSecondaryColor(this).isEmpty())
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                else
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));

            } else if (!Globals.getvUserColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                    if (!Globals.getvUserSecondaryColor(this).isEmpty())
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                    else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                }
            } else {
                Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                Theme.setTextColor(Color.WHITE);
                Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
            }

            setBrandColor();
            adaptador.notifyDataSetChanged();
            if (mat != null && mat.getRentacar() != null) {
                checkRentacarVisibility();
            }


            if (data != null) {
                Bundle extras;
                extras = data.getExtras();
                if(extras.containsKey("refresh")) {
                    // The calendar is synced only when the child asks for it with a positive
                    // "refresh". changecolor is set first so the sync also applies the new theme.
                    if (extras.getInt("refresh") > 0) {
                        changecolor=true;
                        syncAgenda();
                    }
                }

            }
        } else if (requestCode == 77) {
            // The date-selector flag is set for every result of this request, including a
            // cancelled one.
            Globals.CODE_DATE_SELECTOR_FLAG =true;
            if(resultCode == RESULT_OK) {
                Bundle extras;
                if (data != null) {
                    extras = data.getExtras();
                    if(extras != null){

                        String fecha = extras.getString("fecha");

                        Date d =  Utils.geDateFromString(fecha);

                        if (d!=null){
                            // Date.getYear() counts years from 1900, hence the + 1900. getMonth()
                            // is 0-based, like Calendar.MONTH, so it is copied as is. The day is
                            // read through the "dd" pattern.
                            int dia = Integer.parseInt((String) DateFormat.format("dd",d));
                            dataEvents.set(Calendar.YEAR,d.getYear()+1900);
                            dataEvents.set(Calendar.MONTH,d.getMonth());
                            dataEvents.set(Calendar.DAY_OF_MONTH, dia);
                        }
                        // The header text is set from fecha even when parsing gave null and
                        // dataEvents was left unchanged.
                        tvOpenHeaderDate.setText(Utils.getDateTimeFormat(Utils.geDateFromString(fecha),this));
                        sFecha = fecha;
                        // The reload depends on the current mode: the open-receptions list or the
                        // calendar sync.
                        if(bOpenReceptions) {
                            loadOpen();
                        }else {
                            syncAgenda();
                        }
                    }
                }
            }
        }else if (requestCode == 69) {

            if (!Globals.getvColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                if (!Globals.getvSecondaryColor(this).isEmpty())
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                else
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));

            } else if (!Globals.getvUserColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                    if (!Globals.getvUserSecondaryColor(this).isEmpty())
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                    else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                }
            } else {
                Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                Theme.setTextColor(Color.WHITE);
                Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
            }

            vBuscar=false;
            bDeliveryShown = false;
            if (resultCode == RESULT_OK) {
                // The agenda sync starts before the extras are read, so the calendar refreshes
                // even while the poll or rent-a-car flow continues.
                syncAgenda();
                Bundle extras = data.getExtras();

                int polls = extras.getInt("polls");
                short poll_sender = extras.getShort("poll_sender");
                workfile_id =extras.getLong("workfile_id");
                brand_id =extras.getLong("brand_id");
                company_id =extras.getLong("company_id");
                short acceptance_contact_method = extras.getShort("acceptance_contact_method");


                // rentacar_id is replaced only by a non-zero value, so an earlier id survives when
                // the child returns 0.
                if (extras.getLong("rentacar_id") != 0) {
                    rentacar_id = extras.getLong("rentacar_id");
                }
                // acceptance_contact_method 0 goes through the poll check. Any other value skips
                // the poll and goes straight to the rent-a-car check, as the code-65 branch does.
                if (acceptance_contact_method == 0) {
                    checkPoll(workfile_id, brand_id, company_id);
                }else {
                    id_schedule=0;
                    bRentacarFromDelivery = true;
                    checkRentacar(rentacar_id);
                }

            } else {
                // A cancelled result drops the current schedule and returns to the calendar.
                id_schedule=0;
                showCalendar();
            }
        }
        else if (requestCode == 73) {
            openfirst=true;
            if (resultCode == RESULT_OK) {
                tvBell.setVisibility(View.GONE);
            }
        }
        else if (requestCode == 119) {
            if (data != null) {
                // quotation_status is read before the result code is checked. Result codes other
                // than OK and CANCELED are ignored.
                boolean quotation_status = data.getExtras().getBoolean("quotation_status");
                if (resultCode == RESULT_OK) {
                    AddReceptionFromQuotation(false, quotation_status);
                } else if (resultCode == RESULT_CANCELED) {
                    hideLoading();
                    vBuscar = false;
                }
            }
        }
        else if (requestCode == 123) {
            if (data != null) {
                if (!Globals.getvColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                    if (!Globals.getvSecondaryColor(this).isEmpty())
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                    else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));

                } else if (!Globals.getvUserColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                        Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                        if (!Globals.getvUserSecondaryColor(this).isEmpty())
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                        else
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                    }
                } else {
                    Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                    Theme.setTextColor(Color.WHITE);
                    Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
                }

                Bundle extras = data.getExtras();

                // The rent-a-car button is hidden only when both rentacarType and rentacarStatus
                // are 1. Any other combination shows it.
                if(extras.getShort("rentacarType") == 1  && extras.getShort("rentacarStatus") == 1){
                    btnRentacar.setVisibility(View.GONE);
                    bshowRentacar=false;
                }else{
                    btnRentacar.setVisibility(View.VISIBLE);
                    bshowRentacar=true;
                }

                // The agenda reloads after the theme and the rent-a-car button are updated, so it
                // is drawn with both.
                loadAgenda();
            }
        }
    }

}
