package ifs.ra.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetSchedules;
import ifs.ra.sync.SyncHandlerUpdateScheduleCompany;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Weekly agenda screen. Tapping an event either opens its reception, workfile or delivery, or
 * starts a plate lookup. Screens started from here use request code 5 for vehicle data entry and
 * 47 for choosing a company.
 */
public class Agenda extends BaseActivity implements SyncHandlerDelegate, WeekView.EventClickListener, WeekView.MonthChangeListener, WeekView.EventLongPressListener,OCR.OCRListener{

    /**
     * Static, so it is shared by every instance. It is true only between onStart and onStop.
     */
    private static boolean active;

    private Boolean open_report_OutOfWorkshop;
    private Vehicle mat;
    private Spinner spempreses;
    private String vmatricula;

    private Calendar dataEvents;

    private String vidempresa;
    private ImageButton btnBell;
    private ImageButton btnSecondaryRole;
    private ImageButton btnWorkfiles;
    private ImageButton btnuevo;
    private EditText etMatricula;
    private ImageButton btnlogout, btnrecepcionista, btnhelp;
    private ImageView ckbfinalizada;
    private AdaptadorRecepciones adaptador;
    private String vidmatricula;
    private ConstraintLayout clHeader;
    private TextView tvTitleHeader;
    private Boolean bloadMatriculaAgenda;
    private Boolean bloadReceptionAgenda;
    private Boolean bloadClosedReceptionAgenda;
    private Boolean bCheckedAll;
    private Boolean vBuscar, eliminado;
    private List<WeekViewEvent> events;
    private WeekViewEvent scheduleTmp;
    private ArrayList<Brand> listaMarcas;
    private ArrayList<Recepcion> datos;
    private ArrayList<String> recepciones_deleted;
    private ArrayList<Empresa> empreses;
    private ArrayList<View> hlviews;
    private ArrayList<View> secondaryColors;
    private SyncHandlerGetSchedules handlerGetEvents;
    private SyncHandlerGetMatricula handlerGetMatricula;
    private SyncHandlerUpdateScheduleCompany handlerUpdateScheduleCompany;
    private SyncHandlerGetMatricula handlerCheckMatricula;
    public long last_geocar_id;
    private boolean bDiscardAppPreparation;


    /**
     * Passed through unchanged to the vehicle data screen as "bastidorws".
     */
    private Integer bastidorws;

    private long id_recepcion;

    /**
     * A value above zero means scheduleTmp holds the event being processed. The vehicle data
     * screen is then given that schedule.
     */
    private long id_schedule;

    private boolean b600;
    /**
     * Set before the first delivery screen opens, so later taps on delivery events do nothing
     * until it is cleared.
     */
    public boolean bDeliveryShown;
    public boolean intentQr;

    private final Runnable mAgendaRunnable;


    /**
     * Sends the selected reception and company back to the caller as RESULT_OK, then closes this
     * screen. The reception id is sent as text under "accion".
     */
    private void loadAgendaReception(){

        Bundle bundle = new Bundle();
        bundle.putString("accion", String.valueOf(this.id_recepcion));
        bundle.putBoolean("agenda", true);

        eliminado =false;
        bundle.putBoolean("ELIMINADO", eliminado);

        bundle.putStringArrayList("deleted", recepciones_deleted);

        // The spinner position is used as an index into empreses, so the spinner's items must stay
        // in the same order as that list.
        int posicion = spempreses.getSelectedItemPosition();
        //Obtenemos el objeto seleccionado
        Empresa empre = empreses.get(posicion);
        bundle.putString("IDEMPRESA", String.valueOf(empre.getId()));
        bundle.putString("NOMEMPRESA", empre.getNombre());
        bundle.putString("DIREMPRESA", empre.getDireccion());

        Intent res = new Intent();
        res.putExtras(bundle);
        res.putExtra("matricula", this.mat);

        setResult(RESULT_OK, res);
        finish();
    }


    /**
     * Runs only while no schedules request exists. A request that has not been cleared blocks any
     * new one, so the old events are not wiped twice.
     */
    private void loadAgenda() {
        if (handlerGetEvents == null) {
            events.clear();

            handlerGetEvents = new SyncHandlerGetSchedules(this, this);

            handlerGetEvents.setData(dataEvents);

            int posicion = spempreses.getSelectedItemPosition();
            handlerGetEvents.setId_empresa(String.valueOf(empreses.get(posicion).getId()));

            // When not every advisor is selected, the list is narrowed to the logged-in user's
            // appointments.
            if(!bCheckedAll) handlerGetEvents.setIdAdvisor(Globals.getvUserID());

            handlerGetEvents.start();
        }
    }


    private void setBrandColor(){
        clHeader.setBackgroundColor(Theme.getBrandColor());
        for (View view : hlviews)
            view.setBackgroundColor(Theme.getSecondaryColor());
        Theme.setImageViewEnabled(this, btnlogout, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnrecepcionista, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnhelp, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnSecondaryRole, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnBell, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnWorkfiles, true, Theme.getTextColor(), Theme.getDisabledColor());
        tvTitleHeader.setTextColor(Theme.getTextColor());
        Utils.setSecondaryBrandTextColorToViews(this, secondaryColors);
    }


    /**
     * Asks whether to enter data for a plate that was not found. The new button and finished
     * checkbox are disabled before the question.
     */
    private void showNovaMatricula(final Vehicle newVehicle) {
        hideLoading();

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

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent in = new Intent(Agenda.this, Pedirdatos.class);
                Bundle b = new Bundle();
                b.putBoolean("B600", b600);
                b.putString("MATRICULA", etMatricula.getText().toString());
                in.putExtra("marcas", listaMarcas);
                in.putExtra("bastidorws", bastidorws);
                in.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                in.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                // DMS vehicle data is passed on only when it carries a non-empty DMS id. The same
                // test picks the dialog text below.
                if (newVehicle != null && newVehicle.dms_id != null && !newVehicle.dms_id.isEmpty()) {
                    in.putExtra("dms_vehicle", newVehicle);
                }
                if (id_schedule > 0) {
                    in.putExtra("schedule", scheduleTmp);
                }
                in.putExtras(b);
                startActivityForResult(in, 5);
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Declining clears the search state so a later lookup starts afresh.
                vBuscar = false;
                vmatricula = "";
                vidmatricula = "";
            }
        };
        String message = getString(R.string.pregunta2);
        if (newVehicle != null && newVehicle.dms_id != null && !newVehicle.dms_id.isEmpty()) {
            message = getString(R.string.title_load_dms_plate_data);
        }
        Utils.showTwoButtonsMessage(this, message, getString(R.string.si), yesListener, getString(R.string.no), noListener, false);
    }


    /**
     * Same flow as showNovaMatricula, but the plate, VIN, client and brand fields read by the OCR
     * are passed on too.
     */
    private void showNovaMatriculaQr(final OCR ocrReader) {

        hideLoading();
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

        DialogInterface.OnClickListener YesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent in = new Intent(Agenda.this, Pedirdatos.class);
                Bundle b = new Bundle();
                b.putBoolean("B600", b600);
                b.putString("MATRICULA", etMatricula.getText().toString());
                b.putString("plateNumber", ocrReader.getPlateText());
                b.putString("plateVin", ocrReader.getVinText());
                b.putString("clientLastName", ocrReader.getClientLastNameText());
                b.putString("clientName", ocrReader.getClientNameText());
                b.putString("clientAddress", ocrReader.getClientAddressText());
                b.putString("plateBrand", ocrReader.getBrandText());
                in.putExtra("marcas", listaMarcas);
                in.putExtra("bastidorws", bastidorws);
                in.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                in.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                if (id_schedule > 0) {
                    in.putExtra("schedule", scheduleTmp);
                }
                in.putExtras(b);
                // Reset before launching so the result of this screen is not treated as another QR
                // read.
                intentQr = false;
                startActivityForResult(in, 5);
            }
        };
        DialogInterface.OnClickListener NoListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                vBuscar = false;
                vmatricula = "";
                vidmatricula = "";
            }
        };
        String message = getString(R.string.pregunta2);
        Utils.showTwoButtonsMessage(this, message, getString(R.string.si), YesListener, getString(R.string.no), NoListener, false);

    }

    private void syncAgenda() {
        // The Handler is bound to the calling thread's Looper, so the runnable runs after the
        // current message rather than inline.
        Handler handler = new Handler();
        handler.post(mAgendaRunnable);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Chooses what to open for a tapped event, mainly from its workfile status and type. The order
     * of the tests matters because the conditions overlap.
     */
    private void checkEventData(final WeekViewEvent event) {
        // Status 7 asks first. "Yes" and "discard" take the same path and differ only in
        // bDiscardAppPreparation. The third choice just closes the dialog.
        if (event.getWFstatus() == 7) {
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bDiscardAppPreparation = false;
                    dialog.cancel();
                    // When the last geocar status is 3 and its id is above zero, the geocar link
                    // check runs instead of processing the event directly.
                    if (event.last_geocar_status == 3 && event.last_geocar_id > 0) {
                        checkLinkGeocarEvent(event);
                    } else {
                        processEventData(event);
                    }
                }
            };
            DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bDiscardAppPreparation = true;
                    dialog.cancel();
                    if (event.last_geocar_status == 3 && event.last_geocar_id > 0) {
                        checkLinkGeocarEvent(event);
                    } else {
                        processEventData(event);
                    }
                }
            };
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_appointment_in_preparation), getString(R.string.si), yesListener, getString(R.string.title_discard), discardListener, noListener);
        } else if (event.getWFstatus() == 0 || event.getWFstatus() == 8) {
            if (event.last_geocar_status == 3 && event.last_geocar_id > 0) {
                checkLinkGeocarEvent(event);
            } else {
                processEventData(event);
            }
        } else if ((event.getWFstatus() == 11 && event.getType() == 1) || (event.getType() == 1 && !event.ReceptionCode.isEmpty()) || (event.getWFstatus() != 9 && event.getWFstatus() != 10 && event.getWFstatus() != 11 && event.getType() == 1)) {
            OpenDeliveryPreview(event);
        } else if (event.getType() == 1) {
            if (!bDeliveryShown) {
                bDeliveryShown = true;
                OpenDelivery(event);
            }
        } else if (((event.getWFstatus() >= 2 && event.getWFstatus() <= 6) || event.getWFstatus() == 16) && event.getIdReception() == 0) {
            loadWorkfilePreview(event.getWorkfileId(), event.getWFstatus());
        } else {
            processEventData(event);
        }
    }

    /**
     * Opens or prepares the event for the current company. The event must already have a company,
     * or one is chosen or assigned first.
     */
    public void processEventData(final WeekViewEvent event) {
        // The listeners only record last_geocar_id. The rest of this method carries on after the
        // dialog is shown.
        if ((event.getWFstatus() == 7 || event.getWFstatus() == 8) && event.last_geocar_status == 3 && event.last_geocar_id > 0) {
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    last_geocar_id = event.last_geocar_id;
                }
            };

            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            DialogInterface.OnClickListener noCancellable = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_link_geocar_to_workfile), getString(R.string.si), yesListener, getString(R.string.no), noListener, noCancellable);
        }
        if (event.getIdCompany() > 0){
            if (event.getIdReception() > 0) {
                // An unfinished reception without a reception code reloads the reception list, so
                // the current rows are cleared. Any other reception is loaded as closed.
                if (!event.getFinalizada() && event.ReceptionCode.isEmpty()) {
                    bloadReceptionAgenda = true;
                    datos.clear();
                    adaptador.notifyDataSetChanged();
                }else bloadClosedReceptionAgenda = true;

                // The out-of-workshop report applies only to type 2 events whose out_of_workshop
                // flag is 1.
                open_report_OutOfWorkshop = event.getOut_of_workshop() == 1 && event.getType() == 2;

                id_recepcion = event.getIdReception();

                handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
                // Lookup order: the known plate id first, then the VIN when the plate text is
                // empty, otherwise the plate text.
                if (event.getIdPlate() > 0) {
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(event.getIdPlate()), "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                } else if (event.getMatricula().equalsIgnoreCase("")) {
                    handlerGetMatricula.setMatricula(event.getVin());
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                } else {
                    handlerGetMatricula.setMatricula(event.getMatricula());
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                }
                handlerGetMatricula.setId_empresa(vidempresa);
                handlerGetMatricula.setNova(false);
                handlerGetMatricula.start();
                intentQr = false;
                vBuscar = true;
                loading();
            } else {
                if (event.getIdPlate() > 0) {
                    bloadMatriculaAgenda = true;

                    // Kept so the vehicle data screen can be given this schedule once the plate is
                    // loaded.
                    id_schedule = event.getId();
                    scheduleTmp = event;

                    // Converts the int plate id to a Long for the Vehicle constructor.
                    Long vid = Long.parseLong(String.valueOf(event.getIdPlate()));

                    handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
                    handlerGetMatricula.setMatricula(event.getMatricula());
                    handlerGetMatricula.setId_empresa(vidempresa);
                    handlerGetMatricula.setMat(new Vehicle(vid, "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                    handlerGetMatricula.setNova(false);
                    handlerGetMatricula.start();
                    intentQr = false;
                    vBuscar = true;
                    loading();
                } else {

                    // Needs a model, a brand and a plate or VIN. Without a plate, the VIN must be
                    // exactly 17 characters. For example, an empty plate with a 12-character VIN
                    // fails.
                    boolean bConfigurationOk = (event.getIdModel() != 0 && event.getIdBrand() != 0 && (!event.getMatricula().equalsIgnoreCase("") || !event.getVin().equalsIgnoreCase("")) && (!event.getMatricula().equalsIgnoreCase("") || event.getVin().length() == 17));

                    // A last name is always required. The VAT number is required only when
                    // Globals.getvRequiredId() is 1.
                    boolean bDataOk = (!event.getLastname().equalsIgnoreCase("") && (event.getVatNumber().compareTo("") != 0 || Globals.getvRequiredId() != 1) && bConfigurationOk);

                    // Incomplete data goes straight to the vehicle data screen with this schedule
                    // attached.
                    if (!bDataOk) {
                        Intent in = new Intent(this, Pedirdatos.class);
                        Bundle b = new Bundle();
                        b.putBoolean("B600", b600);
                        b.putString("MATRICULA", etMatricula.getText().toString());
                        in.putExtra("marcas", listaMarcas);
                        in.putExtra("bastidorws", bastidorws);
                        in.putExtra("schedule", event);
                        in.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                        in.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                        in.putExtras(b);
                        startActivityForResult(in, 5);
                        return;
                    } else {
                        // Complete data is checked by plate, or by VIN when the plate is empty,
                        // with the schedule attached to the request.
                        handlerCheckMatricula = new SyncHandlerGetMatricula(this, this);
                        if (event.getMatricula().compareTo("") == 0) {
                            handlerCheckMatricula.setMatricula(event.getVin());
                        } else {
                            handlerCheckMatricula.setMatricula(event.getMatricula());
                        }
                        handlerCheckMatricula.setId_empresa(vidempresa);
                        handlerCheckMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                        handlerCheckMatricula.setNova(false);
                        handlerCheckMatricula.setSchedule(event);
                        handlerCheckMatricula.start();

                        id_schedule = event.getId();
                        scheduleTmp = event;

                        vBuscar = true;
                        loading();
                        return;
                    }
                }
            }
        } else {
            // With several companies the user picks one. With exactly one, it is assigned and
            // saved without asking. A null or empty list does nothing.
            if (empreses != null && empreses.size() > 1){
                Intent in = new Intent(this, ScheduleCompany.class);
                Bundle b = new Bundle();
                in.putExtra("companies", empreses);
                in.putExtra("schedule", event);
                in.putExtras(b);
                startActivityForResult(in, 47);
            } else if (empreses != null && empreses.size() == 1){
                    event.setIdCompany(empreses.get(0).getId());

                    id_schedule = event.getId();

                    handlerUpdateScheduleCompany = new SyncHandlerUpdateScheduleCompany(this, this);
                    handlerUpdateScheduleCompany.setId(event.getId());
                    handlerUpdateScheduleCompany.setIdCompany(event.getIdCompany());
                    handlerUpdateScheduleCompany.setEvent(event);
                    handlerUpdateScheduleCompany.start();

                    loading();
            }
        }
    }


}
