package ifs.ra.activities;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerAddDelivery;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerDeleteRecepcion;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetOpenReceptions;
import ifs.ra.sync.SyncHandlerGetSchedules;
import ifs.ra.sync.SyncHandlerGetTotalNotificationsNotSeen;
import ifs.ra.sync.SyncHandlerUpdateScheduleCompany;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Agenda screen showing a week view of schedules or a list of open receptions. It handles event
 * clicks, month changes, long presses, OCR results and SyncHandler completions.
 */
public class Agenda extends BaseActivity implements
        SyncHandlerDelegate,
        WeekView.EventClickListener,
        WeekView.MonthChangeListener,
        WeekView.EventLongPressListener,
        OCR.OCRListener {

    private TextView tvOpenHeaderDate;

    /**
     * Date that drives the open-receptions request, its header and the workfiles URL.
     */
    private Calendar dataEvents;

    private ArrayList<Empresa> empreses;
    private ArrayList<Recepcion> datos;
    private ArrayList<Recepcion> open;
    private List<WeekViewEvent> events;

    private ArrayList<String> recepciones_deleted;

    private ArrayList<AveriaTipo> action_types;
    private ArrayList<MotivoRechazo> rejection_reasons;

    private SyncHandlerDeleteRecepcion  handlerDeleteRecepcion;
    private SyncHandlerGetMatricula     handlerGetMatricula;
    private SyncHandlerGetSchedules     handlerGetEvents;
    private SyncHandlerUpdateScheduleCompany handlerUpdateScheduleCompany;
    private SyncHandlerGetOpenReceptions handlerGetOpenReceptions;
    private SyncHandlerGetMatricula      handlerCheckMatricula;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula;
    private SyncHandlerAddDelivery handlerAddDelivery;
    private SyncHandlerGetTotalNotificationsNotSeen handlerGetTotalNotificationsNotSeen;

    private LinearLayout llListHeaderOpen;

    private WeekView mWeekView;

    private Spinner spempreses;

    private Integer posicionactual;
    private Vehicle mat;

    private String vidmatricula;
    private String vFinalizada = "F";
    private String vidrecepcion = "";
    private Boolean eliminado;
    private Boolean vBuscar;
    private Boolean logout;
    private Boolean bChecked;
    private Boolean bloadMatriculaAgenda;
    private Boolean bloadReceptionAgenda;

    private Boolean bCheckedAll;
    private String Listarecepciones;
    private String vmatricula;
    private String vidempresa;
    private ArrayList<Brand> listaMarcas;
    private long id_recepcion;
    private long id_schedule;
    private Integer bastidorws;

    private Boolean bFirstLoad;
    private Boolean bStartSyncAgenda;

    private static boolean active = false;

    private String url_desperfectos;
    private float aspectRatio;
    private int recepciones_layout;

    public String filePhotoPath;
    public Integer reader_type;

    public long last_geocar_id;
    private Boolean open_report_OutOfWorkshop;

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);

        if (posicionactual != null)
            outState.putInt("posicionactual", posicionactual);

        outState.putString("vidmatricula", vidmatricula);
        outState.putString("vFinalizada", vFinalizada);
        outState.putString("vidrecepcion", vidrecepcion);
        outState.putBoolean("eliminado", eliminado);
        outState.putBoolean("vBuscar", vBuscar);
        outState.putBoolean("logout", logout);
        outState.putBoolean("bChecked", bChecked);
        outState.putBoolean("bloadMatriculaAgenda", bloadMatriculaAgenda);
        outState.putBoolean("bloadReceptionAgenda", bloadReceptionAgenda);
        outState.putBoolean("bCheckedAll", bCheckedAll);
        outState.putString("Listarecepciones", Listarecepciones);
        outState.putString("vmatricula", vmatricula);
        outState.putString("vidempresa", vidempresa);
        outState.putParcelableArrayList("listaMarcas", listaMarcas);
        outState.putParcelableArrayList("datos", datos);
        outState.putStringArrayList("recepciones_deleted", recepciones_deleted);
        outState.putParcelableArrayList("empreses", empreses);
        outState.putParcelable("mat", mat);
        outState.putLong("id_recepcion", id_recepcion);
        outState.putLong("id_schedule", id_schedule);
        outState.putInt("bastidorws", bastidorws);
        outState.putBoolean("bFirstLoad", bFirstLoad);
        outState.putBoolean("bStartSyncAgenda", bStartSyncAgenda);

        // active is static, so saving and restoring it reads and overwrites the flag shared by
        // every instance.
        outState.putBoolean("active", active);

        outState.putString("url_desperfectos", url_desperfectos);
        outState.putFloat("aspectRatio", aspectRatio);
        outState.putInt("recepciones_layout", recepciones_layout);

        outState.putString("filePhotoPath", filePhotoPath);
        outState.putInt("reader_type", reader_type);

        outState.putLong("last_geocar_id", last_geocar_id);

        outState.putBoolean("open_report_OutOfWorkshop", open_report_OutOfWorkshop);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the keys written in onSaveInstanceState. Bundle returns false, 0 or null for
        // any missing key.
        if (savedInstanceState != null) {
            posicionactual = savedInstanceState.getInt("posicionactual");
            vidmatricula = savedInstanceState.getString("vidmatricula");
            vFinalizada = savedInstanceState.getString("vFinalizada");
            vidrecepcion = savedInstanceState.getString("vidrecepcion");
            eliminado = savedInstanceState.getBoolean("eliminado");
            vBuscar = savedInstanceState.getBoolean("vBuscar");
            logout = savedInstanceState.getBoolean("logout");
            bChecked = savedInstanceState.getBoolean("bChecked");
            bloadMatriculaAgenda = savedInstanceState.getBoolean("bloadMatriculaAgenda");
            bloadReceptionAgenda = savedInstanceState.getBoolean("bloadReceptionAgenda");
            bCheckedAll = savedInstanceState.getBoolean("bCheckedAll");
            Listarecepciones = savedInstanceState.getString("Listarecepciones");
            vmatricula = savedInstanceState.getString("vmatricula");
            vidempresa = savedInstanceState.getString("vidempresa");
            listaMarcas = savedInstanceState.getParcelableArrayList("listaMarcas");
            datos = savedInstanceState.getParcelableArrayList("datos");
            recepciones_deleted = savedInstanceState.getStringArrayList("recepciones_deleted");
            empreses = savedInstanceState.getParcelableArrayList("empreses");
            mat = savedInstanceState.getParcelable("mat");
            id_recepcion = savedInstanceState.getLong("id_recepcion");
            id_schedule = savedInstanceState.getLong("id_schedule");
            bastidorws = savedInstanceState.getInt("bastidorws");
            bFirstLoad = savedInstanceState.getBoolean("bFirstLoad");
            bStartSyncAgenda = savedInstanceState.getBoolean("bStartSyncAgenda");

            active = savedInstanceState.getBoolean("active");

            url_desperfectos = savedInstanceState.getString("url_desperfectos");

            aspectRatio = savedInstanceState.getFloat("aspectRatio");
            recepciones_layout = savedInstanceState.getInt("recepciones_layout");

            filePhotoPath = savedInstanceState.getString("filePhotoPath");
            reader_type = savedInstanceState.getInt("reader_type");

            last_geocar_id = savedInstanceState.getLong("last_geocar_id");

            open_report_OutOfWorkshop = savedInstanceState.getBoolean("open_report_OutOfWorkshop");
        }
    }

    private void loadOpen()
    {
        // A non-null handler means a request is still running, so repeated calls do nothing until
        // catchHandlerMessage sets it back to null.
        if(handlerGetOpenReceptions == null) {
            open.clear();
            handlerGetOpenReceptions = new SyncHandlerGetOpenReceptions(this, this);
            handlerGetOpenReceptions.setData(dataEvents);
            // The spinner position indexes empreses directly, so the spinner must list companies
            // in the same order and have a selection. An invalid position of -1 would throw.
            int position = spempreses.getSelectedItemPosition();
            handlerGetOpenReceptions.setId_empresa(String.valueOf(empreses.get(position).getId()));

            // Unless all advisors are selected, only the current user's open receptions are
            // requested.
            if(!bCheckedAll)
                handlerGetOpenReceptions.setIdAdvisor(Globals.getvUserID());

            handlerGetOpenReceptions.start();
            loading();
            // Switches from the week grid to the open-receptions list and its date header.
            mWeekView.setVisibility(View.GONE);
            llListHeaderOpen.setVisibility(View.VISIBLE);
            tvOpenHeaderDate.setText(Utils.getDateTimeFormat(dataEvents.getTime(), this));
        }
    }

    //CREA UN NOU CLIENT i MATRÍCULA DES D'EL SCHEDULE
    private void AddClienteMatriculaSchedule(WeekViewEvent event)
    {
        handlerAddClientMatricula = new SyncHandlerAddClientMatricula(this, this);
        handlerAddClientMatricula.setVat_Number(event.getVatNumber());
        handlerAddClientMatricula.setMatricula(event.getMatricula().toUpperCase());
        handlerAddClientMatricula.setId_marca(event.getIdBrand());
        handlerAddClientMatricula.setModelo(event.getModel());
        handlerAddClientMatricula.setId_modelo(event.getIdModel());
        handlerAddClientMatricula.setModtaller(event.getTechnicalModel());
        handlerAddClientMatricula.setBastidor(event.getVin().toUpperCase());
        handlerAddClientMatricula.setColor(event.getCarColor());
        handlerAddClientMatricula.setObservaciones("");
        handlerAddClientMatricula.setFirstname(event.getName());
        handlerAddClientMatricula.setLastname(event.getLastname());
        handlerAddClientMatricula.setSecondlastname("");
        handlerAddClientMatricula.setAddress(event.getAddress());
        handlerAddClientMatricula.setAddress_extension(event.getAddress_extension());
        handlerAddClientMatricula.setTelephone(event.getTelephone());
        handlerAddClientMatricula.setCity(event.getCity());
        handlerAddClientMatricula.setMobile(event.getMobile());
        handlerAddClientMatricula.setMail(event.getMail());
        handlerAddClientMatricula.setObservacionesc("");
        handlerAddClientMatricula.setCompany(event.getCompany());
        handlerAddClientMatricula.setPostal_code(event.getPostalCode());
        handlerAddClientMatricula.setCodigo_motor(event.getMotorCode());
        handlerAddClientMatricula.setIdSchedule(event.getId());
        handlerAddClientMatricula.start();
        loading();

    }

    /**
     * Gives id_plate to every local schedule event that refers to the same vehicle, so later taps
     * on those events use the new plate id.
     */
    private void updateSchedulesPlate(String p, String vin, long id_plate)
    {
        if(p != null) {
            p = p.replace(" ", "");
            p = p.replace("-", "");
        }

        if(vin != null) {
            vin = vin.replace(" ", "");
            vin = vin.replace("-", "");
        }

        // CHECK LOCAL EVENT ARRAY FOR ANY SCHEDULES WITH THE SAME PLATE AND UPDATE THE id_plate
        for(int i = 0; i < events.size(); i++) {

            WeekViewEvent e = events.get(i);

            // getMatricula() and getVin() must be non-null here, because replace is called on them
            // directly.
            String m = e.getMatricula();
            m = m.replace(" ", "");
            m = m.replace("-", "");

            String private_vin = e.getVin();
            private_vin = private_vin.replace(" ", "");
            private_vin = private_vin.replace("-", "");
            if(private_vin == null)
                private_vin = "";


            // Update only scheudules that match the given plate/vin
            if(m != null &&
                (m.equalsIgnoreCase(p) || private_vin.equalsIgnoreCase(vin)) &&
                    !e.getFinalizada() &&
                    e.getIdPlate() == 0)
                events.get(i).setIdPlate(id_plate);
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler sh) {
        vBuscar = false;

        if (sh == handlerDeleteRecepcion){
            handlerDeleteRecepcion = null;
        }

        if (sh == handlerGetEvents) {
            handlerGetEvents = null;
        }

        if (sh == handlerGetMatricula) {
            handlerGetMatricula = null;
        }

        if (sh == handlerUpdateScheduleCompany) {
            handlerUpdateScheduleCompany = null;
        }

        if(sh == handlerGetOpenReceptions){
            handlerGetOpenReceptions = null;
        }

        if(sh == handlerCheckMatricula){
            handlerCheckMatricula = null;
        }

        Utils.parseHandlerMessage(this, sh.getErrorMessage());
    }

    private void OpenDelivery(WeekViewEvent event)
    {
        Delivery d = new Delivery();
        d.setId(event.getId());
        d.setWorkfileId(event.getWorkfileId());
        d.setStartDate(event.getStartDate());
        d.setEndDate(event.getEndDate());
        // Workfile status above 10 maps to delivery status 2 and anything else to 1. For example,
        // 11 gives 2 and 10 gives 1.
        d.setStatus(event.getWFstatus() > 10 ? 2 : 1);

        OpenDelivery(d);
    }

    /**
     * Only the workfile id is set; every other Delivery field keeps its default.
     */
    private void OpenDelivery(long workfileId)
    {
        Delivery d = new Delivery();
        d.setWorkfileId(workfileId);

        OpenDelivery(d);
    }

    private void OpenDelivery(Delivery d)
    {
        Intent intent = new Intent(this, DeliveryActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("delivery", d);

        intent.putExtras(args);
        // DeliveryActivity and DeliveryPreview both use request code 69, so a result cannot be
        // told apart by its code.
        startActivityForResult(intent, 69);
    }

    private void OpenDeliveryPreview(WeekViewEvent event)
    {
        Delivery d = new Delivery();
        d.setId(event.getId());
        d.setWorkfileId(event.getWorkfileId());
        d.setStartDate(event.getStartDate());
        d.setEndDate(event.getEndDate());
        d.setStatus(event.getWFstatus() > 10 ? 2 : 1);
        d.code = event.ReceptionCode;

        OpenDeliveryPreview(d, event.getWFstatus());
    }

    private void OpenDeliveryPreview(Delivery d, short wf_status)
    {
        Intent intent = new Intent(this, DeliveryPreview.class);
        Bundle args = new Bundle();
        args.putParcelable("delivery", d);
        args.putParcelableArrayList("action_types", action_types);
        args.putParcelableArrayList("rejection_reasons", rejection_reasons);
        // The code is sent both inside the parcelled Delivery and as a separate "code" extra.
        args.putString("code", d.code);

        if(wf_status == 9 && wf_status == 10 && wf_status == 11)
            args.putBoolean("hideClientSignatureOptions", false);
        else
            args.putBoolean("hideClientSignatureOptions", true);

        // "finalizada" is only put for status 2; otherwise the key is absent.
        if (d.getStatus() == 2)
            args.putBoolean("finalizada", true);

        intent.putExtras(args);
        startActivityForResult(intent, 69);
    }

    private void CreateDelivery(long workfile_id)
    {
        handlerAddDelivery = new SyncHandlerAddDelivery(this, this);
        handlerAddDelivery.workfile_id = workfile_id;
        handlerAddDelivery.start();
        loading();
    }

    private void showWorkfiles()
    {
        // The workfiles page URL is built from the host subdomain, the lowercased language, the
        // account and the yyyy-MM-dd date of dataEvents. It opens with request code 71.
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
        String url = String.format("https://%s.workshop-cloud.example/cdti/%s/mp/%s/%s",
                Utils.getHostSubdomain(), Globals.getvLanguage().toLowerCase(),
                Globals.getvAccount(), output.format(dataEvents.getTime()));

        Intent intent = new Intent(this, WebViewer.class);
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", getString(R.string.title_mp_workfiles_list));
        intent.putExtras(args);
        startActivityForResult(intent, 71);
    }

    private void loadNotificationsNotSeen()
    {
        handlerGetTotalNotificationsNotSeen = new SyncHandlerGetTotalNotificationsNotSeen(this, this);
        handlerGetTotalNotificationsNotSeen.setValidationKey(Globals.getvValidation_key());
        handlerGetTotalNotificationsNotSeen.start();
    }

}
