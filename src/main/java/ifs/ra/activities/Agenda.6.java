package ifs.ra.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Agenda extends BaseActivity implements SyncHandlerDelegate,
        WeekView.EventClickListener, WeekView.MonthChangeListener,
        WeekView.EventLongPressListener, OCR.OCRListener {

    private ImageButton btnuevo;

    private ImageView ckbfinalizada;

    private TextView tvTitleHeader;
    private TextView tvBrand;
    private TextView tvModel;
    private TextView tvScheduleDate;
    private TextView tvClientDataVehicleBrand;
    private TextView tvClientDataVehicleModel;
    private TextView tvClientDataVehicleSchedule;
    private TextView tvClientDataScheduleTitle;
    private TextView tvClientDataClientName;
    private TextView tvClientDataclientLastname;
    private TextView tvClientDataclientMail;
    private TextView tvClientDataclientPhone;
    private TextView tvClientName;
    private TextView tvClientLastname;
    private TextView tvClientMail;
    private TextView tvClientPhone;
    private View vClientDataScheduleLine;
    private EditText etMatricula;
    private Spinner spempreses;
    private ArrayList<Empresa> empreses;
    private AdaptadorRecepciones adaptador;
    private ArrayList<Recepcion> datos;
    private ArrayList<String> recepciones_deleted;

    private boolean openfirst = false;

    private String vidmatricula;
    private String vmatricula;
    private Boolean logout;
    private Boolean vBuscar;

    private Vehicle mat;
    private long id_schedule;
    private long selected_id;

    private boolean bDiscardAppPreparation;

    public long last_geocar_id;
    private long out_of_whorkshop;
    private short workfile_type;

    private List<WeekViewEvent> events;

    /**
     * Marks the plate as deregistered: it disables the new button and the finished check, and
     * clears every vehicle and client field. mat ends up null, so code that runs after this must
     * not read it.
     */
    private void showLicensePlateDeleted() {
        Utils.showMessage(getString(R.string.title_matricula_baja), getString(R.string.title_ok), this);
        btnuevo.setEnabled(false);
        // A non-empty user text colour means the theme's secondary and disabled colours are used
        // for the disabled look.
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
        tvClientDataVehicleBrand.setText("");
        tvBrand.setText("");
        tvClientDataVehicleModel.setText("");
        tvModel.setText("");
        tvClientDataVehicleSchedule.setText("");
        tvScheduleDate.setText("");
        tvClientDataScheduleTitle.setVisibility(View.GONE);
        vClientDataScheduleLine.setVisibility(View.GONE);
        tvClientDataVehicleSchedule.setVisibility(View.GONE);
        tvScheduleDate.setVisibility(View.GONE);
        tvClientDataClientName.setText("");
        tvClientName.setText("");
        tvClientDataclientLastname.setText("");
        tvClientLastname.setText("");
        tvClientDataclientMail.setText("");
        tvClientMail.setText("");
        tvClientDataclientPhone.setText("");
        tvClientPhone.setText("");
        mat = null;
    }

    /**
     * A null vehicle resets the search state: the schedule id, the plate, the id and the guard,
     * plus every client field. Only this branch hides the loading indicator.
     */
    private void loadVehicleData(Vehicle vMat) {
        if (vMat != null) {
            vmatricula = vMat.getPlate();
            // When the vehicle carries an empty plate, the text typed in the plate field is used
            // instead.
            if (vmatricula.equalsIgnoreCase("")) {
                vmatricula = etMatricula.getText().toString();
            }
            tvTitleHeader.setText(getString(R.string.title_vehicle_data).toUpperCase());
            tvClientDataVehicleBrand.setText(getString(R.string.Marca) + " : ");
            tvBrand.setText(vMat.getBrand());
            tvClientDataVehicleModel.setText(getString(R.string.Modelo) + " : ");
            tvModel.setText(vMat.getModel());
            // Schedule fields are shown only for a schedule id above 0.
            if (vMat.getScheduleId() > 0L) {
                tvClientDataVehicleSchedule.setText(getString(R.string.title_schedule_date) + " : ");
                tvScheduleDate.setText(Utils.getDateTimeFormatTime(vMat.getStartDate(), this));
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
            tvClientName.setText(vMat.getFirstname());
            // Only client_type 0 shows the last name; every other type hides both last name views.
            if (vMat.client_type == 0) {
                tvClientDataclientLastname.setVisibility(View.VISIBLE);
                tvClientLastname.setVisibility(View.VISIBLE);
                tvClientDataclientLastname.setText(getString(R.string.apellido1) + " : ");
                tvClientLastname.setText(vMat.getLastname());
            }
            else {
                tvClientDataclientLastname.setVisibility(View.GONE);
                tvClientLastname.setVisibility(View.GONE);
            }
            tvClientDataclientMail.setText(getString(R.string.email) + " : ");
            tvClientMail.setText(vMat.getMail());
            tvClientDataclientPhone.setText(getString(R.string.telefono) + " : ");
            tvClientPhone.setText(vMat.getTelephone());

        } else {
            id_schedule = 0L;
            vidmatricula = "";
            vBuscar = false;
            vmatricula = "";
            tvClientDataVehicleBrand.setText("");
            tvBrand.setText("");
            tvClientDataVehicleModel.setText("");
            tvModel.setText("");
            tvClientDataVehicleSchedule.setText("");
            tvScheduleDate.setText("");
            tvClientDataScheduleTitle.setVisibility(View.GONE);
            vClientDataScheduleLine.setVisibility(View.GONE);
            tvClientDataVehicleSchedule.setVisibility(View.GONE);
            tvScheduleDate.setVisibility(View.GONE);
            tvClientDataClientName.setText("");
            tvClientName.setText("");
            tvClientDataclientLastname.setText("");
            tvClientDataclientLastname.setVisibility(View.GONE);
            tvClientLastname.setText("");
            tvClientLastname.setVisibility(View.GONE);
            tvClientDataclientMail.setText("");
            tvClientMail.setText("");
            tvClientDataclientPhone.setText("");
            tvClientPhone.setText("");

            hideLoading();
        }
    }

    /**
     * Decides how the new reception is returned, in order of precedence: an existing delivery,
     * then a quotation, then an autoreception, else a plain return. Requires mat to be non-null,
     * and every branch that finishes passes the intent built here.
     */
    private void AddReception(boolean no_schedule_selection) {
        final Intent intent = initializeAddReceptionIntent(no_schedule_selection);

        // Only an id above 0 counts as an existing delivery; a delivery object with id 0 falls
        // through to the next check.
        if (mat.getDelivery() != null && mat.getDelivery().getId() > 0) {
            DialogInterface.OnClickListener sino = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    hideLoading();
                    OpenDelivery(mat.getDelivery());
                }
            };

            DialogInterface.OnClickListener nosino = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    setResult(Activity.RESULT_OK, intent);
                    hideLoading();
                    finish();
                }
            };

            DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideLoading();
                    dialog.cancel();
                    vBuscar = false;
                }
            };

            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_delivery_available), getString(R.string.si), sino,
                    getString(R.string.title_discard), nosino, cancelar);

        } else if (mat.getQuotation() != null && mat.getQuotation().getId() > 0) {
            Intent intentquo = new Intent(this, Quotation.class);
            Bundle extras = new Bundle();
            extras.putParcelable("mat_quotation", mat.getQuotation());
            intentquo.putExtras(extras);
            // Opens the quotation with request code 119 and returns without finishing, so this
            // screen stays open.
            startActivityForResult(intentquo, 119);

        } else if (mat.getAutoreception() != null && mat.getAutoreception().getId() > 0) {
            DialogInterface.OnClickListener si = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The caller gets the autoreception id when it is accepted and 0 when it is
                    // discarded. The extra is present in both cases.
                    intent.putExtra("autoreception", mat.getAutoreception().getId());
                    setResult(Activity.RESULT_OK, intent);
                    hideLoading();
                    finish();
                    dialog.cancel();
                }
            };

            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent.putExtra("autoreception", 0);
                    setResult(Activity.RESULT_OK, intent);
                    hideLoading();
                    finish();
                    dialog.cancel();
                }
            };

            DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideLoading();
                    dialog.cancel();
                    vBuscar = false;
                }
            };

            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_autoreception_available), getString(R.string.si), si,
                    getString(R.string.title_discard), no, cancel);

        } else {
            setResult(Activity.RESULT_OK, intent);
            hideLoading();
            finish();
        }
    }

    /**
     * When is_custom is true the quotation id is returned, otherwise 0. mat.getQuotation() must
     * then be non-null.
     */
    private void AddReceptionFromQuotation(boolean has_schedule, boolean is_custom) {
        Intent intent = initializeAddReceptionIntent(has_schedule);

        if (is_custom) {
            intent.putExtra("quotation", mat.getQuotation().getId());
        } else {
            intent.putExtra("quotation", 0);
        }

        setResult(Activity.RESULT_OK, intent);
        hideLoading();
        finish();
    }

    /**
     * Builds the extras the caller needs to open a new reception. The company comes from the
     * spinner position, so a company must be selected and empreses must match the spinner order.
     * IDEMPRESA is sent as a string, not as a number.
     */
    private Intent initializeAddReceptionIntent(boolean force_no_schedule) {
        Bundle extras = new Bundle();
        extras.putString("accion", "+");
        extras.putBoolean("agenda", false);
        extras.putBoolean("ELIMINADO", false);
        extras.putBoolean("force_no_schedule", force_no_schedule);
        extras.putBoolean("discard_app_preparation", bDiscardAppPreparation);
        extras.putStringArrayList("deleted", recepciones_deleted);
        extras.putShort("workfile_type", workfile_type);
        int pos = spempreses.getSelectedItemPosition();
        extras.putString("IDEMPRESA", String.valueOf(empreses.get(pos).getId()));
        extras.putString("NOMEMPRESA", empreses.get(pos).getNombre());
        extras.putString("DIREMPRESA", empreses.get(pos).getDireccion());
        extras.putLong("id_schedule", id_schedule);
        extras.putLong("last_geocar_id", last_geocar_id);

        Intent intent = new Intent();
        // mat is sent under "matricula", separate from the bundle.
        intent.putExtra("matricula", mat);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * logout is set before the user answers, so it stays true even when the user chooses no. Both
     * answers set openfirst.
     */
    private void Logout() {
        logout = true;
        DialogInterface.OnClickListener sino = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
                LogoutStart();
            }
        };

        DialogInterface.OnClickListener nosino = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };

        Utils.showTwoButtonsMessage(this, getString(R.string.pregunta_logout), getString(R.string.si), sino,
                getString(R.string.no), nosino, false);
    }

    /**
     * The caller tells logout apart from a new reception by accion "logout" instead of "+".
     */
    private void LogoutStart() {
        Bundle extras = new Bundle();
        extras.putString("accion", "logout");

        Intent intent = new Intent();
        intent.putExtras(extras);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Looks up an existing reception path for the given plate or VIN and ends in one dialog or in
     * AddReception. The checks run in a fixed order: last workfile status 9 or 10, then status 16,
     * then a pending geocar, and only then a matching schedule in the agenda. So a vehicle with an
     * open delivery gets that offer even when a schedule for it exists. Requires mat and events to
     * be set.
     */
    private void BuscarMatricula(String matricula) {

        // vBuscar blocks a second search while a dialog or lookup from the first is still open.
        // The branches that end the flow without leaving the screen set it back to false.
        if (vBuscar) return;

        vBuscar = true;

        // Spaces and dashes are dropped so different spellings compare equal, e.g. "1234 ABC"
        // becomes "1234ABC" and "AB-12-CD" becomes "AB12CD". Event plates and VINs are normalised
        // the same way below.
        String sinespacios = matricula.replace(" ", "");
        matricula = sinespacios.replace("-", "");

        boolean encontrado = false;

        // Buscamos en las citaciones de la agenda alguna no finalizada con la misma matricula o VIN.
        WeekViewEvent event = null;
        // Stops at the first unfinished event whose plate or VIN matches, ignoring case. event
        // keeps the last event examined even when nothing matched, so only encontrado shows a real
        // match.
        for (int i=0; i < events.size(); i++) {
            event = events.get(i);
            String event_matricula = event.getMatricula() != null ? event.getMatricula().replace(" ", "").replace("-", "") : null;
            String event_vin = event.getVin() != null ? event.getVin().replace(" ", "").replace("-", "") : "";
            // An event with no plate never matches, even if its VIN does. A missing VIN is
            // compared as "", which cannot equal a plate that has any characters.
            if ((event_matricula != null) &&
                ((event_matricula.equalsIgnoreCase(matricula)) ||
                 (event_vin.equalsIgnoreCase(matricula))) &&
                 !event.getFinalizada()) {
                encontrado = true;
                break;
            }
        }

        // Estados 9 y 10 del ultimo workfile: ofrecemos abrir el albaran existente.
        if (mat.last_workfile_status == 9 || mat.last_workfile_status == 10) {
            DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    OpenDelivery(mat.last_workfile_id);
                }
            };
            DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    AddReception(true);
                }
            };
            DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_delivery_available), getString(R.string.si), positive_listener, getString(R.string.no), negative_listener, cancel_listener);
            return;
        }

        // Status 16 offers to create a delivery from the last workfile instead of opening one.
        // Declining still starts a reception without a schedule.
        if (mat.last_workfile_status == 16) {
            DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    CreateDelivery(mat.last_workfile_id);
                }
            };
            DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    AddReception(true);
                }
            };
            DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    vBuscar = false;
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_create_delivery), getString(R.string.si), positive_listener, getString(R.string.no), negative_listener, cancel_listener);
            return;
        }

        // A geocar record counts only with status 3 and a positive id. Accepting sets
        // mat.link_geocar before AddReception, so the flag travels inside the "matricula" extra.
        if ((mat.last_geocar_status == 3) &&
            (mat.last_geocar_id > 0L)) {
            DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    mat.link_geocar = true;
                    AddReception(true);
                }
            };
            DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    AddReception(true);
                }
            };
            DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    vBuscar = false;
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_link_geocar_to_workfile), getString(R.string.si), positive_listener, getString(R.string.no), negative_listener, cancel_listener);
            return;
        }

        // Type 1 events already have a delivery, so the offer is to open it. Any other type is a
        // schedule whose data can be loaded into this screen.
        if (encontrado && event != null) {
            if (event.getType() == 1) {
                final WeekViewEvent added_event = event;
                DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        OpenDelivery(added_event);
                    }
                };
                DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AddReception(true);
                    }
                };
                DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
                Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_delivery_available),
                        getString(R.string.si), positive_listener, getString(R.string.title_discard), negative_listener, cancel_listener);

            } else {
                // Citacion existente para la matricula: ofrecemos cargar sus datos.
                final WeekViewEvent added_event = event;
                DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        vBuscar = false;
                        checkEventData(added_event);
                    }
                };
                DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AddReception(true);
                    }
                };
                DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        vBuscar = false;
                    }
                };
                String message = getString(R.string.title_plate_schedule_exists);
                // A non-empty ReceptionCode means the schedule already has a reception acceptance,
                // so a different question is shown.
                if (!event.ReceptionCode.isEmpty()) {
                    message = getString(R.string.title_plate_reception_acceptance_exists);
                }
                Utils.showTwoButtonsMessageClosable(this, message, getString(R.string.si), positive_listener, getString(R.string.no), negative_listener, cancel_listener);
            }
        }
        else {
            // Sin citacion en la agenda: nueva recepcion con mat.
            AddReception(false);
        }
    }

    /**
     * Without a connection nothing is searched and only the guard is released. An empty matricula
     * always makes the whole condition true, so it reloads the receptions list. Any other text
     * looks the plate up.
     */
    private void doBuscarMatricula(String matricula) {
        if (Utils.checkInternetConnection(this)) {
            if (matricula.equalsIgnoreCase("")
                    && ((vidmatricula != null && vidmatricula.compareTo("") != 0) || matricula.equalsIgnoreCase(""))
                    && ((vidmatricula != null && vidmatricula.compareTo("0") != 0) || matricula.equalsIgnoreCase(""))) {
                vBuscar = false;
                resetClosedCheck();
                CarregarRecepcions(false);
            } else {
                getMatricula(false);
            }
        } else {
            vBuscar = false;
        }
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

        // The reception list is emptied before the event is loaded, so rows from the previous
        // selection are not shown.
        selected_id = event.getWorkfileId();
        out_of_whorkshop = event.getOut_of_workshop();
        datos.clear();
        adaptador.notifyDataSetChanged();

        checkEventData(event);
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Calendar.MONTH counts from 0 while newMonth counts from 1, hence the +1. Only the
        // current month gets events; for any other month the view gets an empty list.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (month != newMonth) {
            return new ArrayList<WeekViewEvent>();
        }
        if (events.size() == 0){
            return new ArrayList<WeekViewEvent>();
        }
        // Populate the week view with the loaded events.
        return events;
    }
}
