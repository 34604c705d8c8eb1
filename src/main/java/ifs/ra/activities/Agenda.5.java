package ifs.ra.activities;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.OpenReceptionsAdapter;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerAddDelivery;
import ifs.ra.sync.SyncHandlerCheckPoll;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerDeleteRecepcion;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetOpenReceptions;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import ifs.ra.sync.SyncHandlerGetSchedules;
import ifs.ra.sync.SyncHandlerGetTotalNotificationsNotSeen;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerMediaListFromTemporaryFiles;
import ifs.ra.sync.SyncHandlerRentacarGetCurrentEntry;
import ifs.ra.sync.SyncHandlerSearchVehiclesAndWorkfiles;
import ifs.ra.sync.SyncHandlerUpdateScheduleCompany;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This is the week-view agenda screen. It receives every sync result in syncDone and opens
 * follow-up screens with startActivityForResult; the request code tells which screen a result
 * comes from.
 */
public class Agenda extends BaseActivity implements SyncHandlerDelegate, WeekView.EventClickListener,
        WeekView.MonthChangeListener, WeekView.EventLongPressListener, OCR.OCRListener {

    private ImageButton btnuevo;
    private ImageView ckbfinalizada;
    private Calendar dataEvents;
    private EditText etMatricula;
    private SyncHandlerDeleteRecepcion handlerDeleteRecepcion;
    private WeekView mWeekView;
    private OpenReceptionsAdapter openReceptionsAdapter;
    private WeekViewEvent scheduleTmp;
    private Spinner spempreses;
    private TextView tvBell;
    private TextView tvBrand;
    private TextView tvClientDataClientName;
    private TextView tvClientDataScheduleTitle;
    private TextView tvClientDataVehicleBrand;
    private TextView tvClientDataVehicleModel;
    private TextView tvClientDataVehicleSchedule;
    private TextView tvClientDataclientLastname;
    private TextView tvClientDataclientMail;
    private TextView tvClientDataclientPhone;
    private TextView tvClientLastname;
    private TextView tvClientMail;
    private TextView tvClientName;
    private TextView tvClientPhone;
    private TextView tvModel;
    private TextView tvScheduleDate;
    private View vClientDataScheduleLine;
    private String vidmatricula;
    /**
     * This is compared case-insensitively with "T" when a deletion finishes; any other value
     * counts as false.
     */
    private String vFinalizada = "F";
    private String vidrecepcion = "";
    private Boolean vBuscar;
    /**
     * These flags are unboxed in syncDone, so each must be assigned before a plate lookup result
     * arrives, or a NullPointerException is thrown.
     */
    private Boolean bloadMatriculaAgenda;
    private Boolean bloadReceptionAgenda;
    private Boolean bloadReceptionAcceptance;
    private Boolean bloadClosedReceptionAgenda;
    private Boolean bRentacarFromDelivery;
    private String vmatricula;
    private String vidempresa;
    private ArrayList<Brand> listaMarcas;
    private ArrayList<Recepcion> recepciones;
    private ArrayList<String> recepciones_deleted;
    private ArrayList<Empresa> empreses;
    /**
     * This list is cleared before being replaced in syncDone, so it must be non-null before the
     * first open-receptions result.
     */
    private ArrayList<Recepcion> open;
    private Vehicle mat;
    private long id_recepcion;
    private long id_schedule;
    private List<WeekViewEvent> events;
    private SyncHandlerGetMatricula handlerGetMatricula;
    private final SyncHandlerLogout handlerLogout;
    private SyncHandlerGetSchedules handlerGetEvents;
    private SyncHandlerUpdateScheduleCompany handlerUpdateScheduleCompany;
    private SyncHandlerGetOpenReceptions handlerGetOpenReceptions;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula;
    private SyncHandlerGetMatricula handlerCheckMatricula;
    private SyncHandlerGetRecepcio handlerGetReceptionClosed;
    private SyncHandlerAddDelivery handlerAddDelivery;
    private SyncHandlerSearchVehiclesAndWorkfiles handlerSearchVehiclesAndWorkfiles;
    private SyncHandlerCheckPoll handlerCheckPoll;
    private SyncHandlerRentacarGetCurrentEntry handlerRentacarEntry;
    private SyncHandlerMediaListFromTemporaryFiles handlerMediaListFromTemporaryFiles;
    private SyncHandlerGetTotalNotificationsNotSeen handlerGetTotalNotificationsNotSeen;
    private Integer bastidorws;
    private long workfile_id;
    private long brand_id;
    private long company_id;
    private long rentacar_id;
    private long rentacarBranchId;
    private Boolean bNewClient;
    private OCR ocrReader;
    public boolean intentQr;
    /**
     * This is consumed by the next plate lookup that adds a reception: it marks the vehicle for
     * linking and is then reset to 0.
     */
    public long last_geocar_id;
    /**
     * selected_id, out_of_whorkshop and changecolor describe one pending toggle, which is applied
     * and cleared on the next events result.
     */
    private long selected_id;
    private long out_of_whorkshop;
    private boolean changecolor;

    /**
     * Every finished request is dispatched by comparing the handler with the stored fields by
     * identity, so only the instance currently held in a field is recognised. On success the
     * matching branch runs, followed by the shared session check. Failure is ignored when the
     * handler reports itself cancelled. Both paths end by resetting the fields of the handlers
     * listed at the bottom.
     */
    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        if (success) {
            // The closed filter is passed as a boolean: only "T", in any case, gives true, and the
            // default "F" gives false. The id is recorded in recepciones_deleted after the local
            // delete.
            if (handler == handlerDeleteRecepcion) {
                DeleteRecepcio(handlerDeleteRecepcion.getId_ra_recepcion(), vFinalizada.equalsIgnoreCase("T"));
                recepciones_deleted.add(handlerDeleteRecepcion.getId_ra_recepcion());
            } else if (handler == handlerLogout) {

                hideLoading();
                // finish() takes the agenda off the back stack after Login starts, so Back from
                // Login does not return here.
                startActivity(new Intent(this, Login.class));
                finish();
            } else if (handler == handlerUpdateScheduleCompany) {
                checkEventData(handlerUpdateScheduleCompany.getEvent());
                hideLoading();
            } else if (handler == handlerCheckMatricula) {
                if (handlerCheckMatricula.getMatricules() != null && handlerCheckMatricula.getMatricules().size() > 0) {
                    hideLoading();
                    // Check if the plate matches with several vehicles
                    scheduleTmp = handlerCheckMatricula.getSchedule();
                    // scheduleTmp copies the schedule out now because handlerCheckMatricula is set
                    // to null at the end of this method, before the plate picker returns. Request
                    // code 51 keeps this pick apart from the plain plate lookup below, which uses
                    // 50.
                    Intent intent = new Intent(this, Plates.class);
                    intent.putExtra("plates", handlerCheckMatricula.getMatricules());
                    startActivityForResult(intent, 51);
                    vBuscar = false;
                } else {
                    if (handlerCheckMatricula.getMat() != null) {
                        mat = handlerCheckMatricula.getMat();
                        recepciones = handlerCheckMatricula.getMat().getRecepciones();
                        vidmatricula = String.valueOf(handlerCheckMatricula.getMat().getId());

                        vmatricula = mat.getPlate();
                        // A vehicle with an empty plate keeps the text typed in the plate field
                        // instead.
                        if (vmatricula.equalsIgnoreCase("")) {
                            vmatricula = etMatricula.getText().toString();
                        }

                        tvClientDataVehicleBrand.setText(getString(R.string.Marca) + " : ");
                        tvBrand.setText(mat.getBrand());

                        tvClientDataVehicleModel.setText(getString(R.string.Modelo) + " : ");
                        tvModel.setText(mat.getModel());

                        // Schedule rows appear only for a schedule id above 0. Otherwise their
                        // texts are emptied and the rows hidden, so values from a previously shown
                        // vehicle do not remain.
                        if (mat.getScheduleId() > 0) {
                            tvClientDataVehicleSchedule.setText(getString(R.string.title_schedule_date) + " : ");
                            tvScheduleDate.setText(Utils.getDateTimeFormatTime(mat.getStartDate(), this));
                            tvClientDataScheduleTitle.setVisibility(View.VISIBLE);
                            vClientDataScheduleLine.setVisibility(View.VISIBLE);
                            tvClientDataVehicleSchedule.setVisibility(View.VISIBLE);
                            tvScheduleDate.setVisibility(View.VISIBLE);
                        } else {
                            tvClientDataVehicleSchedule.setText("");
                            tvScheduleDate.setText("");
                            tvClientDataScheduleTitle.setVisibility(View.GONE);
                            vClientDataScheduleLine.setVisibility(View.GONE);
                            tvClientDataVehicleSchedule.setVisibility(View.GONE);
                            tvScheduleDate.setVisibility(View.GONE);
                        }

                        tvClientDataClientName.setText(getString(R.string.nombre) + " : ");
                        tvClientName.setText(mat.getFirstname());

                        // Only client_type 0 shows the last name; every other type hides both the
                        // label and the value.
                        if (mat.client_type == 0) {
                            tvClientDataclientLastname.setVisibility(View.VISIBLE);
                            tvClientLastname.setVisibility(View.VISIBLE);
                            tvClientDataclientLastname.setText(getString(R.string.apellido1) + " : ");
                            tvClientLastname.setText(mat.getLastname());
                        } else {
                            tvClientDataclientLastname.setVisibility(View.GONE);
                            tvClientLastname.setVisibility(View.GONE);
                        }
                        tvClientDataclientMail.setText(getString(R.string.email) + " : ");
                        tvClientMail.setText(mat.getMail());

                        tvClientDataclientPhone.setText(getString(R.string.telefono) + " : ");
                        tvClientPhone.setText(mat.getTelephone());

                        id_schedule = handlerCheckMatricula.getSchedule().getId();
                        AddReception(false);
                    } else {
                        // With no candidates and no vehicle, the client and plate are created for
                        // this schedule.
                        AddClienteMatriculaSchedule(handlerCheckMatricula.getSchedule());
                    }
                }
            } else if (handler == handlerGetMatricula) {
                if (handlerGetMatricula.getMatricules() != null && handlerGetMatricula.getMatricules().size() > 0) {
                    hideLoading();
                    // Check if the plate matches with several vehicles
                    Intent intent = new Intent(this, Plates.class);
                    intent.putExtra("plates", handlerGetMatricula.getMatricules());
                    // Request code 50 separates this plate pick from the schedule check above,
                    // which uses 51. No schedule is kept on this path.
                    startActivityForResult(intent, 50);
                    vBuscar = false;
                } else {
                    if (handlerGetMatricula.getMat() != null && handlerGetMatricula.getMat().getDeleted()) {
                        mat = handlerGetMatricula.getMat();
                        vmatricula = handlerGetMatricula.getMatricula();
                        showLicensePlateDeleted();
                        loadVehicleData(mat);
                    } else {
                        if (handlerGetMatricula.getMat() != null && handlerGetMatricula.getMat().getClientId() == 0 && handlerGetMatricula.getMat().getId() > 0) {
                            mat = handlerGetMatricula.getMat();
                            vBuscar = false;
                            hideLoading();

                            bNewClient = true;
                            // The dialog is skipped only for a blacklisted vehicle whose brand id
                            // is 0 or below. In that case loading is already hidden and bNewClient
                            // is already true, and nothing else is started for this result.
                            if (!mat.getBlackList() || mat.getBrandId() > 0) {
                                DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        // This runs on tap, so mat, vidempresa and vidrecepcion
                                        // are read from the fields at that moment, not when the
                                        // dialog was built. A callback that reassigns mat in
                                        // between changes what is sent.
                                        Intent intent = new Intent(Agenda.this, Infodatoscliente.class);
                                        intent.putExtra("IDCLIENTE", mat.getClientId());
                                        intent.putExtra("ClientNombre", mat.getFirstname());
                                        intent.putExtra("ClientEmpresa", mat.getCompany());
                                        intent.putExtra("ClientPoblacion", mat.getCity());
                                        intent.putExtra("ClientCP", mat.getPostalCode());
                                        intent.putExtra("ClientProvincia", mat.getState());
                                        intent.putExtra("ClientCountry", mat.getCountry());
                                        intent.putExtra("ClientMovil", mat.getMobile());
                                        intent.putExtra("ClientCif", mat.getVatNumber());
                                        intent.putExtra("ClientApellido1", mat.getLastname());
                                        intent.putExtra("ClientApellido2", mat.getSecondlastname());
                                        intent.putExtra("ClientTelefono", mat.getTelephone());
                                        intent.putExtra("ClientDireccion", mat.getAddress());
                                        intent.putExtra("ClientAddress_extension", mat.getAddress_extension());
                                        intent.putExtra("ClientMail", mat.getMail());
                                        intent.putExtra("ClientLang", mat.lang);
                                        intent.putExtra("ClientContactMethod", mat.contact_method);
                                        intent.putExtra("ClientSendCommercial", mat.send_commercial);

                                        intent.putExtra("contact_method_mail", mat.contact_method_mail);
                                        intent.putExtra("contact_method_telephone", mat.contact_method_telephone);
                                        intent.putExtra("contact_method_sms", mat.contact_method_sms);
                                        intent.putExtra("contact_method_postal_mail", mat.contact_method_postal_mail);
                                        intent.putExtra("contact_method_whatsapp", mat.contact_method_whatsapp);

                                        intent.putExtra("client_type", mat.client_type);
                                        intent.putExtra("client_comments", mat.client_comments);
                                        intent.putExtra("CodeMotorType", mat.getCodeMotorType());
                                        intent.putExtra("MotorTypeId", mat.getMotorTypeId());
                                        // readonly is added only for read_only 1. Otherwise the
                                        // extra is absent and the receiving screen gets its
                                        // default.
                                        if(mat.getRead_only() == 1) {
                                            intent.putExtra("readonly", true);
                                        }
                                        Bundle extras = new Bundle();
                                        extras.putString("matricula", mat.getPlate());
                                        extras.putString("id_matricula", String.valueOf(mat.getId()));
                                        extras.putString("modelo_taller", mat.getTechnicalModel());
                                        extras.putString("marca", mat.getBrand());
                                        extras.putString("modelo", mat.getModel());
                                        extras.putString("bastidor", mat.getVin());
                                        extras.putString("color", mat.getColor());
                                        extras.putString("fechamatriculacion", mat.getPlateDate());
                                        extras.putString("production_date", mat.getProduction_date());
                                        extras.putString("codigomotor", mat.getMotorCode());
                                        extras.putString("id_empresa", vidempresa);
                                        extras.putInt("fleet", mat.getFleet());
                                        extras.putInt("vehicle_type_id", mat.getVehicleTypeId());
                                        extras.putInt("model_year", mat.getModelYear());
                                        extras.putLong("warranty_date", mat.getWarrantyDate());
                                        extras.putLong("warranty_extension_date", mat.getWarrantyExtensionDate());
                                        extras.putLong("birth_date", mat.getBirth_date());
                                        extras.putString("reception_id", vidrecepcion);
                                        extras.putLong("brand_id", mat.getBrandId());
                                        extras.putLong("model_id", mat.getModelId());
                                        // vidempresa must hold a decimal integer. Integer.valueOf
                                        // throws NumberFormatException for null, empty or
                                        // non-numeric text, and the client form is then not
                                        // opened.
                                        extras.putInt("company_id", Integer.valueOf(vidempresa));
                                        extras.putString("vehicle_comments", mat.vehicle_comments);
                                        extras.putLong("ClientCountryId", mat.getCountryId());

                                        intent.putExtras(extras);
                                        startActivityForResult(intent, 21);
                                    }
                                };

                                Utils.showMessage(getString(R.string.title_link_vehicle_to_client), getString(R.string.title_ok), this, acceptListener);
                            }
                        } else {
                            vmatricula = handlerGetMatricula.getMatricula();
                            if (handlerGetMatricula.getMat() != null && (handlerGetMatricula.getMat().dms_id == null || handlerGetMatricula.getMat().dms_id.isEmpty())) {
                                mat = handlerGetMatricula.getMat();
                                // This test is the reverse of the dialog test above. A vehicle
                                // goes to PlateData when it is blacklisted or has brand id 0. For
                                // example, a vehicle that is not blacklisted but has brand 0 still
                                // goes to PlateData.
                                if (!handlerGetMatricula.getMat().getBlackList() && handlerGetMatricula.getMat().getBrandId() != 0) {
                                    recepciones = handlerGetMatricula.getMat().getRecepciones();
                                    vidmatricula = String.valueOf(handlerGetMatricula.getMat().getId());

                                    vmatricula = mat.getPlate();
                                    // Only a vehicle with a rentacar entry updates
                                    // rentacarBranchId; otherwise the previous value stays.
                                    if (handlerGetMatricula.getMat().getRentacar() != null) {
                                        rentacarBranchId = handlerGetMatricula.getMat().getRentacar().getBranch_id();
                                    }

                                    loadVehicleData(mat);
                                } else {
                                    // Blacklisted vehicle or vehicle without brand: complete the plate data first
                                    Intent intent = new Intent(this, PlateData.class);

                                    Bundle extras = new Bundle();
                                    extras.putParcelable("plate", mat);
                                    intent.putExtra("marcas", listaMarcas);
                                    intent.putExtra("bastidorws", bastidorws);
                                    // The spinner position indexes empreses directly, so both must
                                    // list companies in the same order. A spinner with no
                                    // selection reports -1, and get then throws.
                                    intent.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());

                                    intent.putExtras(extras);
                                    startActivityForResult(intent, 63);
                                    hideLoading();
                                    vBuscar = false;
                                    // The return skips the flag dispatch below, so nothing is
                                    // added or loaded until PlateData comes back with request code
                                    // 63.
                                    return;
                                }
                            }
                            vBuscar = false;

                            // The flags are tried in this order and only the first one set acts.
                            // bloadReceptionAcceptance and bloadClosedReceptionAgenda are cleared
                            // on use; bloadMatriculaAgenda and bloadReceptionAgenda stay set. Each
                            // is a Boolean object, so any flag reached here must already be
                            // assigned, since unboxing null throws NullPointerException.
                            if (bloadMatriculaAgenda) {
                                // A pending last_geocar_id marks this vehicle for linking once and
                                // is then set back to 0, so the next reception does not inherit
                                // it. mat must not be null here.
                                if (last_geocar_id > 0) {
                                    mat.link_geocar = true;
                                    last_geocar_id = 0;
                                }
                                AddReception(false);
                            } else if (bloadReceptionAcceptance) {
                                bloadReceptionAcceptance = false;
                                loadClosedReceptions(String.valueOf(id_recepcion));
                                hideLoading();
                            } else if (bloadReceptionAgenda) {
                                loadAgendaReception();
                                hideLoading();
                            } else if (bloadClosedReceptionAgenda) {
                                loadClosedReceptions(String.valueOf(id_recepcion));
                                bloadClosedReceptionAgenda = false;
                            } else {
                                // A returned vehicle with id 0 opens the new-plate form with that
                                // vehicle.
                                if (handlerGetMatricula.getMat() != null && handlerGetMatricula.getMat().getId() == 0) {
                                    showNovaMatricula(handlerGetMatricula.getMat());
                                } else {
                                    btnuevo.setEnabled(true);
                                    // A non-empty user text colour selects the themed variant with
                                    // secondary and disabled colours. getvUserTextcolor must not
                                    // return null.
                                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                                        Theme.setImageButtonEnabled(this, btnuevo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                                    } else {
                                        Theme.setImageButtonEnabled(this, btnuevo, true);
                                    }
                                    ckbfinalizada.setEnabled(true);
                                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                                        Theme.setImageViewEnabled(this, ckbfinalizada, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                                    } else {
                                        Theme.setImageViewEnabled(this, ckbfinalizada, true);
                                    }

                                    if (mat != null && mat.getRentacar() != null) {
                                        checkRentacarVisibility();
                                    }

                                    if (bloadMatriculaAgenda) {
                                        AddReception(false);
                                    } else if (handlerGetMatricula.isNova()) {
                                        if (id_schedule > 0) {
                                            AddReception(false);
                                        } else {
                                            BuscarMatricula(handlerGetMatricula.getMat().getPlate().compareTo("") == 0 ? handlerGetMatricula.getMat().getVin() : handlerGetMatricula.getMat().getPlate());
                                        }
                                    } else {
                                        if (handlerGetMatricula.getMat().getPlate().compareTo("") == 0) {
                                            etMatricula.setText(handlerGetMatricula.getMat().getVin());
                                        } else {
                                            etMatricula.setText(handlerGetMatricula.getMat().getPlate());
                                        }
                                        // The closed filter is reset before the receptions of the
                                        // newly shown vehicle are loaded.
                                        resetClosedCheck();

                                        if (handlerGetMatricula.getMat() != null && handlerGetMatricula.getMat().getId() > 0) {
                                            mat = handlerGetMatricula.getMat();
                                            loadVehicleData(mat);
                                        }

                                        CarregarRecepcions(false);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (handler == handlerSearchVehiclesAndWorkfiles) {
                // The picker opens when any vehicles came back, or when only workfiles came back
                // and no single vehicle was resolved. With no vehicles, two workfiles and a
                // resolved vehicle, the code continues with that vehicle instead.
                if ((handlerSearchVehiclesAndWorkfiles.vehicles != null && handlerSearchVehiclesAndWorkfiles.vehicles.size() > 0)
                    || ((handlerSearchVehiclesAndWorkfiles.workfiles != null && handlerSearchVehiclesAndWorkfiles.workfiles.size() > 0) && handlerSearchVehiclesAndWorkfiles.vehicle == null)) {
                    hideLoading();
                    // Check if the plate matches with several vehicles
                    Intent intent = new Intent(this, VehiclesAndWorkfiles.class);
                    intent.putExtra("filter", etMatricula.getText().toString());
                    intent.putExtra("vehicles", handlerSearchVehiclesAndWorkfiles.vehicles);
                    intent.putExtra("workfiles", handlerSearchVehiclesAndWorkfiles.workfiles);
                    startActivityForResult(intent, 108);
                    vBuscar = false;
                } else {
                    if (handlerSearchVehiclesAndWorkfiles.vehicle != null && handlerSearchVehiclesAndWorkfiles.vehicle.getDeleted()) {
                        mat = handlerSearchVehiclesAndWorkfiles.vehicle;
                        vmatricula = handlerSearchVehiclesAndWorkfiles.filter;
                        showLicensePlateDeleted();
                        loadVehicleData(mat);
                    } else {
                        if (handlerSearchVehiclesAndWorkfiles.vehicle != null && handlerSearchVehiclesAndWorkfiles.vehicle.getClientId() == 0 && handlerSearchVehiclesAndWorkfiles.vehicle.getId() > 0) {
                            mat = handlerSearchVehiclesAndWorkfiles.vehicle;
                            vBuscar = false;
                            hideLoading();
                            bNewClient = true;
                            if (!mat.getBlackList() || mat.getBrandId() > 0) {
                                DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        Intent intent = new Intent(Agenda.this, Infodatoscliente.class);
                                        intent.putExtra("IDCLIENTE", mat.getClientId());
                                        intent.putExtra("ClientNombre", mat.getFirstname());
                                        intent.putExtra("ClientEmpresa", mat.getCompany());
                                        intent.putExtra("ClientPoblacion", mat.getCity());
                                        intent.putExtra("ClientCP", mat.getPostalCode());
                                        intent.putExtra("ClientProvincia", mat.getState());
                                        intent.putExtra("ClientCountry", mat.getCountry());
                                        intent.putExtra("ClientMovil", mat.getMobile());
                                        intent.putExtra("ClientCif", mat.getVatNumber());
                                        intent.putExtra("ClientApellido1", mat.getLastname());
                                        intent.putExtra("ClientApellido2", mat.getSecondlastname());
                                        intent.putExtra("ClientTelefono", mat.getTelephone());
                                        intent.putExtra("ClientDireccion", mat.getAddress());
                                        intent.putExtra("ClientAddress_extension", mat.getAddress_extension());
                                        intent.putExtra("ClientMail", mat.getMail());
                                        intent.putExtra("ClientLang", mat.lang);
                                        intent.putExtra("ClientContactMethod", mat.contact_method);
                                        intent.putExtra("ClientSendCommercial", mat.send_commercial);

                                        intent.putExtra("contact_method_mail", mat.contact_method_mail);
                                        intent.putExtra("contact_method_telephone", mat.contact_method_telephone);
                                        intent.putExtra("contact_method_sms", mat.contact_method_sms);
                                        intent.putExtra("contact_method_postal_mail", mat.contact_method_postal_mail);
                                        intent.putExtra("contact_method_whatsapp", mat.contact_method_whatsapp);

                                        intent.putExtra("client_type", mat.client_type);
                                        intent.putExtra("client_comments", mat.client_comments);
                                        intent.putExtra("CodeMotorType", mat.getCodeMotorType());
                                        intent.putExtra("MotorTypeId", mat.getMotorTypeId());
                                        if(mat.getRead_only() == 1) {
                                            intent.putExtra("readonly", true);
                                        }

                                        Bundle extras = new Bundle();
                                        extras.putString("matricula", mat.getPlate());
                                        extras.putString("id_matricula", String.valueOf(mat.getId()));
                                        extras.putString("modelo_taller", mat.getTechnicalModel());
                                        extras.putString("marca", mat.getBrand());
                                        extras.putString("modelo", mat.getModel());
                                        extras.putString("bastidor", mat.getVin());
                                        extras.putString("color", mat.getColor());
                                        extras.putString("fechamatriculacion", mat.getPlateDate());
                                        extras.putString("production_date", mat.getProduction_date());
                                        extras.putString("codigomotor", mat.getMotorCode());
                                        extras.putString("id_empresa", vidempresa);
                                        extras.putInt("fleet", mat.getFleet());
                                        extras.putInt("vehicle_type_id", mat.getVehicleTypeId());
                                        extras.putInt("model_year", mat.getModelYear());
                                        extras.putLong("warranty_date", mat.getWarrantyDate());
                                        extras.putLong("warranty_extension_date", mat.getWarrantyExtensionDate());
                                        extras.putLong("birth_date", mat.getBirth_date());
                                        extras.putString("reception_id", vidrecepcion);
                                        extras.putLong("brand_id", mat.getBrandId());
                                        extras.putLong("model_id", mat.getModelId());
                                        extras.putInt("company_id", Integer.valueOf(vidempresa));
                                        extras.putString("vehicle_comments", mat.vehicle_comments);
                                        extras.putLong("ClientCountryId", mat.country_id);

                                        intent.putExtras(extras);
                                        startActivityForResult(intent, 21);
                                    }
                                };

                                Utils.showMessage(getString(R.string.title_link_vehicle_to_client), getString(R.string.title_ok), this, acceptListener);
                            }
                        } else {
                            vmatricula = handlerSearchVehiclesAndWorkfiles.filter;
                            if (handlerSearchVehiclesAndWorkfiles.vehicle != null && (handlerSearchVehiclesAndWorkfiles.vehicle.dms_id == null || handlerSearchVehiclesAndWorkfiles.vehicle.dms_id.isEmpty())) {
                                mat = handlerSearchVehiclesAndWorkfiles.vehicle;
                                if (!handlerSearchVehiclesAndWorkfiles.vehicle.getBlackList() && handlerSearchVehiclesAndWorkfiles.vehicle.getBrandId() != 0) {
                                    recepciones = handlerSearchVehiclesAndWorkfiles.vehicle.getRecepciones();
                                    vidmatricula = String.valueOf(handlerSearchVehiclesAndWorkfiles.vehicle.getId());
                                    vmatricula = mat.getPlate();

                                    loadVehicleData(mat);
                                } else {
                                    // Blacklisted vehicle or vehicle without brand: complete the plate data first
                                    Intent intent = new Intent(this, PlateData.class);

                                    Bundle extras = new Bundle();
                                    extras.putParcelable("plate", mat);
                                    intent.putExtra("marcas", listaMarcas);
                                    intent.putExtra("bastidorws", bastidorws);
                                    intent.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());

                                    intent.putExtras(extras);
                                    startActivityForResult(intent, 63);
                                    hideLoading();
                                    vBuscar = false;
                                    return;
                                }
                            }
                            vBuscar = false;
                            if (handlerSearchVehiclesAndWorkfiles.vehicle != null && handlerSearchVehiclesAndWorkfiles.vehicle.getId() == 0) {
                                showNovaMatricula(null);
                            } else {
                                btnuevo.setEnabled(true);
                                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                                    Theme.setImageButtonEnabled(this, btnuevo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                                } else {
                                    Theme.setImageButtonEnabled(this, btnuevo, true);
                                }
                                ckbfinalizada.setEnabled(true);
                                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                                    Theme.setImageViewEnabled(this, ckbfinalizada, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                                } else {
                                    Theme.setImageViewEnabled(this, ckbfinalizada, true);
                                }

                                if (mat != null && mat.getRentacar() != null) {
                                    checkRentacarVisibility();
                                }

                                if (bloadMatriculaAgenda) {
                                    AddReception(false);
                                } else {
                                    if (handlerSearchVehiclesAndWorkfiles.vehicle.getPlate().compareTo("") == 0) {
                                        etMatricula.setText(handlerSearchVehiclesAndWorkfiles.vehicle.getVin());
                                    } else {
                                        etMatricula.setText(handlerSearchVehiclesAndWorkfiles.vehicle.getPlate());
                                    }
                                    resetClosedCheck();

                                    CarregarRecepcions(false);
                                }
                            }
                        }
                    }
                }
            } else if (handler == handlerGetEvents) {
                events = handlerGetEvents.getEvents();
                mWeekView.setDateHeader(dataEvents);

                // This applies a pending out-of-workshop toggle to the freshly loaded events. The
                // first event whose workfile id equals selected_id is flipped, 1 becoming 0 and
                // any other value becoming 1, along with its colour. Only that first match changes
                // because of the break. The flag is cleared even when no event matches, so the
                // toggle is tried on this load only.
                if (changecolor) {
                    for (int i = 0; i < events.size(); i++) {
                        if (events.get(i).getWorkfileId() == selected_id) {
                            if (out_of_whorkshop == 1) {
                                events.get(i).setOut_of_workshop(0);
                                events.get(i).setColor(getResources().getColor(R.color.out_of_workshop_0));
                            } else {
                                events.get(i).setOut_of_workshop(1);
                                events.get(i).setColor(getResources().getColor(R.color.out_of_workshop_1));
                            }
                            break;
                        }
                    }
                    changecolor = false;
                }

                // The view is notified after the recolouring so the week view draws the new
                // colours.
                mWeekView.notifyDatasetChanged();
                // Hide soft keyboard
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                hideLoading();

            } else if (handler == handlerGetOpenReceptions) {
                // open must already hold a list on the first result, since clear is called on it
                // before it is replaced. The adapter is then emptied, refilled from the new list,
                // and notified once.
                open.clear();
                open = handlerGetOpenReceptions.getReceptions();
                openReceptionsAdapter.clear();
                for (int i = 0; i < open.size(); i++) {
                    Recepcion m = open.get(i);
                    openReceptionsAdapter.add(m);
                }
                openReceptionsAdapter.notifyDataSetChanged();
                hideLoading();
            } else if (handler == handlerAddClientMatricula) {
                // The progress dialog is dismissed only while the activity is not finishing;
                // otherwise the field is left as it is.
                if (!Utils.checkActivityIsFinishing(this)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                // id_schedule and the plate text are updated before the vehicle is reloaded by its
                // new id.
                id_schedule = handlerAddClientMatricula.getIdSchedule();
                etMatricula.setText(handlerAddClientMatricula.getMatricula());
                getMatriculaById(true, handlerAddClientMatricula.getIdMatricula());
            } else if (handler == handlerGetTotalNotificationsNotSeen) {
                // The bell shows the count only when it is above 0, and 0 hides it. A mandatory
                // notification opens the notifications screen regardless of the count.
                if (handlerGetTotalNotificationsNotSeen.getTotalNotSeen() > 0) {
                    tvBell.setVisibility(View.VISIBLE);
                    tvBell.setText(String.valueOf(handlerGetTotalNotificationsNotSeen.getTotalNotSeen()));
                } else {
                    tvBell.setVisibility(View.GONE);
                }

                if (handlerGetTotalNotificationsNotSeen.getIsMandatoryNotification()) {
                    Intent intent = new Intent(this, Notifications.class);
                    startActivityForResult(intent, 73);
                }
            } else if (handler == handlerGetReceptionClosed) {
                Recepcion recepcion = handlerGetReceptionClosed.getRecepcion();
                // A report opens only for a finished reception, or for one with a non-empty code
                // and an acceptance contact method above 0. code must not be null, since isEmpty
                // is called on it. Loading is hidden in either case.
                if (recepcion.getFinalizada() || (!recepcion.code.isEmpty() && recepcion.acceptance_contact_method > 0))
                {
                    // Vehicle brand colours apply only when no global colour is configured and the
                    // vehicle has a brand colour. Color.parseColor throws IllegalArgumentException
                    // on text it cannot parse, so non-empty colour strings must be in a form it
                    // accepts, such as "#RRGGBB". The secondary colour falls back to the brand
                    // colour, and an empty text colour leaves the current one unchanged.
                    if (Globals.getvColor(this).isEmpty()) {
                        if (mat != null && mat.getBrandColor().compareTo("") != 0) {
                            Theme.setBrandColor(Color.parseColor(mat.getBrandColor()));

                            if (mat.brand_text_color.compareTo("") != 0) {
                                Theme.setTextColor(Color.parseColor(mat.brand_text_color));
                            }

                            if (mat.secondary_brand_color.compareTo("") != 0) {
                                Theme.setSecondaryColor(Color.parseColor(mat.secondary_brand_color));
                            } else {
                                Theme.setSecondaryColor(Color.parseColor(mat.getBrandColor()));
                            }
                        }
                    }

                    // The VAT value is stored only when the response carries one.
                    if (handlerGetReceptionClosed.vat != null) {
                        Globals.setvIva(this, handlerGetReceptionClosed.vat);
                    }

                    showReport(recepcion);
                }
                hideLoading();
            } else if (handler == handlerAddDelivery) {
                // mat must not be null here. The delivery takes its workfile from
                // mat.last_workfile_id and its id from the response.
                Delivery delivery = new Delivery();
                delivery.setId(handlerAddDelivery.id);
                delivery.setWorkfileId(mat.last_workfile_id);
                delivery.setStatus(1);
                OpenDelivery(delivery);
                hideLoading();
            } else if (handler == handlerCheckPoll) {
                // poll_value 0 goes straight to the rentacar check; any other value asks first,
                // with a different message for 2. The 0 path leaves bRentacarFromDelivery as it
                // was, while declining the poll sets it to true.
                if (handlerCheckPoll.poll_value == 0) {
                    id_schedule = 0;
                    checkRentacar(rentacar_id);
                } else {
                    String message = getString(R.string.answer_poll);
                    if (handlerCheckPoll.poll_value == 2) {
                        message = getString(R.string.title_poll_available_without_contact_method);
                    }

                    DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Agenda.this, ifs.polls.views.activities.MainActivity.class);
                            intent.putExtra("user_ID", Globals.getvUserID());
                            intent.putExtra("validation_key", Globals.getvValidation_key());
                            intent.putExtra("workfile_id", workfile_id);
                            intent.putExtra("source", 5);
                            intent.putExtra("brand_id", brand_id);
                            intent.putExtra("company_id", company_id);
                            intent.putExtra("primary_color", Theme.getBrandColor());
                            intent.putExtra("secondary_color", Theme.getSecondaryColor());
                            startActivityForResult(intent, 65);
                        }
                    };

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // Declining clears the schedule and sets bRentacarFromDelivery, so the
                            // No button of the rentacar dialog shows the calendar instead of
                            // reloading the agenda.
                            id_schedule = 0;
                            bRentacarFromDelivery = true;
                            checkRentacar(rentacar_id);
                        }
                    };

                    Utils.showTwoButtonsMessage(this, message, getString(R.string.si), acceptListener, getString(R.string.no), cancelListener, false);
                }
            } else if (handler == handlerRentacarEntry) {
                hideLoading();

                // The rentacar dialog appears only when the global rentacar setting is 1;
                // otherwise this result only hides the loading indicator.
                if(Globals.getvRentacar() == 1) {
                    DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // This runs when the button is tapped, after syncDone has returned,
                            // and reads handlerRentacarEntry from the field at that moment. That
                            // field is not among those reset at the end of syncDone. If a newer
                            // rentacar request is assigned before the tap, its entry is read
                            // instead.
                            Intent intent = new Intent(Agenda.this, RentacarActivity.class);
                            Bundle args = new Bundle();
                            args.putParcelable("rentacar_entry", handlerRentacarEntry.rentacarEntry);
                            args.putParcelable("print_config", handlerRentacarEntry.printConfig);
                            args.putLong("branch_id", handlerRentacarEntry.rentacarEntry.getBranch_id());
                            intent.putExtras(args);
                            startActivityForResult(intent, 123);
                        }
                    };

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // bRentacarFromDelivery is a Boolean object and must be assigned
                            // before this tap, as unboxing null throws NullPointerException.
                            if (!bRentacarFromDelivery) {
                                loadAgenda();
                            } else {
                                showCalendar();
                            }
                        }
                    };

                    // Type 0 gets the pickup message and every other type gets the dropoff one.
                    // Both use the same buttons.
                    if (handlerRentacarEntry.rentacarEntry.getType() == 0) {
                        Utils.showTwoButtonsMessage(this, getString(R.string.rentacar_pickup_available), getString(R.string.si), acceptListener, getString(R.string.no), cancelListener, false);
                    } else {
                        Utils.showTwoButtonsMessage(this, getString(R.string.rentacar_dropoff_available), getString(R.string.si), acceptListener, getString(R.string.no), cancelListener, false);
                    }
                }
            } else if (handler == handlerMediaListFromTemporaryFiles) {
                startProcessMediaTemporaryFiles(handlerMediaListFromTemporaryFiles.medias);
            }

            // Invalid session or denied access: let the common result check handle it
            if (handler != null && handler.getErrorMessage() != null
                    && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY")
                    || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
                // This check sits inside the success branch and runs for every handler after its
                // own branch. A successful result that still carries one of these messages reaches
                // the common check too.
                Utils.checkResult(this, -100, false);
            }
        } else if (!handler.getCancelled()) {
            String errorMessage = handler.getErrorMessage();
            String field = handler.getField();
            // This is tested first: a plate-not-found result from handlerCheckMatricula creates
            // the client and plate for the schedule. field must not be null whenever errorMessage
            // is a not-found code, since equalsIgnoreCase is called on it.
            if ((handler == handlerCheckMatricula) && (errorMessage != null)
                    && (errorMessage.equalsIgnoreCase("00008_ELEMENT_NOT_FOUND"))
                    && (field.equalsIgnoreCase("plate"))) {
                hideLoading();
                AddClienteMatriculaSchedule(handlerCheckMatricula.getSchedule());
            } else if ((handler.getErrorMessage() != null) && (errorMessage.equalsIgnoreCase("00008_ELEMENT_NOT_FOUND"))
                    && ((field.equalsIgnoreCase("plate") || field.equalsIgnoreCase("id")))) {
                // handlerCheckMatricula only reaches this branch with field "id", because its
                // plate-not-found case is taken by the branch above. Its schedule is kept in
                // scheduleTmp before the handler is reset at the end.
                if ((handler == handlerCheckMatricula) && (handlerCheckMatricula.getSchedule() != null)) {
                    scheduleTmp = handlerCheckMatricula.getSchedule();
                }

                // intentQr is cleared on use, so only the first not-found result after a QR read
                // opens the OCR variant of the new-plate form.
                if (!intentQr) {
                    showNovaMatricula(null);
                } else {
                    intentQr = false;
                    showNovaMatriculaQr(ocrReader);
                }
            } else if ((handler == handlerDeleteRecepcion) && (errorMessage != null)
                    && (errorMessage.equalsIgnoreCase("00015_ELEMENT_CANNOT_BE_DELETED"))) {
                Utils.showMessage(getString(R.string.title_cannot_delete_reception), getString(R.string.title_ok), this);
            }

            // These checks are separate from the chain above, so they also run after one of those
            // branches has acted. 06036 disables the new button and the closed toggle; the lookup
            // success paths above enable them again.
            if ((errorMessage != null)
                    && (errorMessage.equalsIgnoreCase("06011_PLATE_IS_NOT_VALID"))
                    && (field.equalsIgnoreCase("plate"))) {
                showLicensePlateDeleted();
            } else if ((errorMessage != null) && (errorMessage.equalsIgnoreCase("06036_INVALID_LICENSE_PLATE_DATA"))) {
                Utils.showMessage(getString(R.string.title_matricula_invalida), getString(R.string.title_ok), this);
                btnuevo.setEnabled(false);
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setImageButtonEnabled(this, btnuevo, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
                } else {
                    Theme.setImageButtonEnabled(this, btnuevo, false);
                }
                ckbfinalizada.setEnabled(false);
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setImageViewEnabled(this, ckbfinalizada, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
                } else {
                    Theme.setImageViewEnabled(this, ckbfinalizada, false);
                }
            }

            // Only the plate lookup resets vBuscar on failure; the other handlers leave it as it
            // was.
            if (handler == handlerGetMatricula) {
                this.vBuscar = false;
            }
            hideLoading();
        }

        // This runs after success, failure and cancellation alike. Once a field is null, a later
        // callback from the same instance matches none of the branches above.
        // handlerSearchVehiclesAndWorkfiles, handlerAddClientMatricula,
        // handlerGetTotalNotificationsNotSeen and handlerRentacarEntry are not reset here, and
        // handlerLogout is final.
        if (handler == handlerDeleteRecepcion) {
            handlerDeleteRecepcion = null;
        }

        if (handler == handlerGetEvents) {
            handlerGetEvents = null;
        }

        if (handler == handlerGetMatricula) {
            handlerGetMatricula = null;
        }

        if (handler == handlerUpdateScheduleCompany) {
            handlerUpdateScheduleCompany = null;
        }

        if (handler == handlerGetOpenReceptions) {
            handlerGetOpenReceptions = null;
        }

        if (handler == handlerCheckMatricula) {
            handlerCheckMatricula = null;
        }

        if (handler == handlerGetReceptionClosed) {
            handlerGetReceptionClosed = null;
        }

        if (handler == handlerAddDelivery) {
            handlerAddDelivery = null;
        }

        if (handler == handlerCheckPoll) {
            handlerCheckPoll = null;
        }

        if (handler == handlerMediaListFromTemporaryFiles) {
            handlerMediaListFromTemporaryFiles = null;
        }
    }

}
