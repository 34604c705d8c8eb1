package ifs.ra.activities;
import android.content.Intent;
import android.os.Bundle;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.ExDamagesFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Vat;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerExtensionUpdateDamages;
import ifs.ra.sync.SyncHandlerGetActionBaseElements;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerGetReparation;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerUpdateActionStatus;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateReparation;
import ifs.ra.views.ScrollViewListener;
import java.util.ArrayList;

/**
 * Screen for one reparation. It starts the sync handlers that save its actions, receives their
 * completion through catchHandlerMessage, and opens the report, GT estimate and DAT screens with
 * request codes 25, 56 and 96.
 */
public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener {

    private String sIdReceptor;
    private String sNomUsuari;

    private boolean openfirst = true;
    public Reparation reparation = null;
    private SyncHandlerAddReparation handlerAddReparation = null;
    private SyncHandlerGetReparation handlerGetReparation = null;
    private SyncHandlerLogout handlerLogout = null;
    private SyncHandlerUpdateReparation handlerUpdateReparation = null;
    private SyncHandlerGetChecklistRA handlerGetChecklistRA = null;

    private SyncHandlerUpdateAverias handlerUpdateAverias = null;
    /**
     * This has the same type as handlerUpdateAverias but is a separate reference, so
     * catchHandlerMessage can tell the two running handlers apart by identity.
     */
    private SyncHandlerUpdateAverias handlerEditActions = null;
    private SyncHandlerUpdateActionStatus handlerUpdateActionStatus = null;

    private SyncHandlerExtensionUpdateDamages handlerExtensionUpdateDamages = null;
    private SyncHandlerGetActionBaseElements handlerGetActionBaseElements = null;

    private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();


    /**
     * Position of the action chosen by the last showGTEstimate or showDAT call. doShowGT(long) and
     * doShowDAT read it later, so a second show call before they run replaces the first position.
     */
    private int action_pos;
    private Boolean bGTShown;
    private Boolean bDATShown;

    private ArrayList<Vat> branchVatTypes;


    /**
     * Copies reception, vehicle and client data into extras and opens Report with request code 25.
     * reparation, its reception and its vehicle data must all be non-null, because every line
     * dereferences them.
     */
    public void showReceptionReport() {
        Intent intent = new Intent(this, Report.class);
        intent.putExtra("averias", reparation.getRecepcion().getAverias());

        Bundle bundle = new Bundle();
        bundle.putString("code_motor_type", reparation.getCode_motor_type());

        bundle.putString("Marca", reparation.getMatricula().getBrand());
        bundle.putLong("IdMarca", reparation.getMatricula().getBrandId());


        bundle.putString("Empresa", reparation.getRecepcion().getNomEmp());
        bundle.putString("DireccioEmpresa", reparation.getRecepcion().getDireccioEmp());
        bundle.putString("CPEmpresa", reparation.getRecepcion().getCPEmp());
        bundle.putString("PoblacioEmpresa", reparation.getRecepcion().getPoblacioEmp());
        bundle.putString("ProvinciaEmpresa", reparation.getRecepcion().getProvinciaEmp());
        bundle.putString("TelefonEmpresa", reparation.getRecepcion().getTelefonEmp());
        bundle.putString("CifEmpresa", reparation.getRecepcion().getCifEmp());
        bundle.putString("WebEmpresa", reparation.getRecepcion().getWebEmp());
        bundle.putString("timetable",reparation.getRecepcion().getCompanyTimetable());
        bundle.putLong("company_id",reparation.getRecepcion().getIdEmpresa());

        bundle.putString("IDUSUARIO", sIdReceptor);
        bundle.putString("ID_RA_RECEPCION", reparation.getRecepcion().getId());
        bundle.putLong("client_id",reparation.getRecepcion().getIdCliente());

        bundle.putString("ClientNombre", reparation.getMatricula().getFirstname());
        bundle.putString("ClientEmpresa", reparation.getMatricula().getCompany());
        bundle.putString("ClientPoblacion", reparation.getMatricula().getCity());
        bundle.putString("ClientCP", reparation.getMatricula().getPostalCode());
        bundle.putString("ClientProvincia", reparation.getMatricula().getState());
        bundle.putString("ClientMovil", reparation.getMatricula().getMobile());
        bundle.putString("ClientCif", reparation.getMatricula().getVatNumber());
        bundle.putString("ClientApellido1", reparation.getMatricula().getLastname());
        bundle.putString("ClientApellido2", reparation.getMatricula().getSecondlastname());
        bundle.putString("ClientTelefono", reparation.getMatricula().getTelephone());
        bundle.putString("ClientDireccion", reparation.getMatricula().getAddress());
        bundle.putString("ClientAddress_extension", reparation.getMatricula().getAddress_extension());
        bundle.putString("ClientMail", reparation.getMatricula().getMail());
        bundle.putString("ClientCountry", reparation.getMatricula().getCountry());

        bundle.putString("Matricula", reparation.getMatricula().getPlate());
        bundle.putString("ModeloTaller", reparation.getMatricula().getTechnicalModel());
        bundle.putString("CodigoMotor", reparation.getMatricula().getMotorCode());
        bundle.putString("FechaMatriculacion", reparation.getMatricula().getPlateDate());
        bundle.putString("Modelo", reparation.getMatricula().getModel());
        bundle.putString("Color", reparation.getMatricula().getColor());
        bundle.putString("Bastidor", reparation.getMatricula().getVin());
        bundle.putString("Kms", reparation.getRecepcion().getKms());
        bundle.putString("Combustible", reparation.getRecepcion().getCombustible());
        bundle.putString("Rueda1", reparation.getRecepcion().getRueda1_mm());
        bundle.putString("Rueda2", reparation.getRecepcion().getRueda2_mm());
        bundle.putString("Rueda3", reparation.getRecepcion().getRueda3_mm());
        bundle.putString("Rueda4", reparation.getRecepcion().getRueda4_mm());
        bundle.putString("RuedaRec", reparation.getRecepcion().getRuedaRec_mm());
        bundle.putString("RuedaSecRec", reparation.getRecepcion().getSecSpareTyre());
        bundle.putString("FechaEntrega", reparation.getRecepcion().getFechaEntrega());
        bundle.putString("name_firma", reparation.getRecepcion().getNomFirma());
        bundle.putString("dni_firma", reparation.getRecepcion().getDniFirma());
        bundle.putString("HoraEntrega", reparation.getRecepcion().getHoraEntrega());
        bundle.putString("Numero", reparation.getRecepcion().getNumero());
        bundle.putString("TipoHoja", reparation.getRecepcion().getTipoHoja());

        bundle.putString("Fecha", reparation.getRecepcion().getFecha());

        // Report receives a "temporal" subfolder of the app's main directory as its working
        // folder.
        bundle.putString("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
        bundle.putString("Recepcionista", sNomUsuari);
        bundle.putString("FechaCaducidad", reparation.getRecepcion().getFechaCaducidad());
        bundle.putString("FechaAviso", reparation.getRecepcion().getFechaAviso());

        // The report is always opened as finished from this screen.
        bundle.putBoolean("Finalizada", true);
        // These flags are true only when the stored int is exactly 1. tyres_special carries the
        // raw value, so codes other than 0 and 1 still reach Report.
        bundle.putBoolean("Sucio",  reparation.getRecepcion().getSucio() == 1);
        bundle.putBoolean("Invierno",  reparation.getRecepcion().getInvierno() == 1);
        bundle.putInt("tyres_special", reparation.getRecepcion().getInvierno() );
        bundle.putString("sUrlDesperfectos", reparation.getRecepcion().getUrlDesperfectos());
        bundle.putString("NOR", reparation.getRecepcion().getNor());
        bundle.putInt("substitucion", reparation.getRecepcion().getSubstitucion());
        bundle.putInt("texto_legal_aceptado", reparation.getRecepcion().getTextoLegalAceptado());
        bundle.putInt("fleet", reparation.getMatricula().getFleet());
        bundle.putInt("spare_tyre", reparation.getMatricula().getSpareTyre());
        bundle.putInt("schedule_nor", reparation.getRecepcion().getScheduleNor());
        bundle.putString("keytag", reparation.getRecepcion().getKeytag());
        bundle.putInt("model_year", reparation.getMatricula().getModelYear());
        bundle.putString("ItvDate", reparation.getMatricula().getItv());

        bundle.putString("Tachograph_date", reparation.getMatricula().getTachograph_date());
        // The tachograph date is shown only for trucks and buses.
        bundle.putBoolean("visible_tachograph_date", (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK ||reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS));

        bundle.putInt("vehicle_type", reparation.getMatricula().getVehicleTypeId());
        bundle.putLong("mechanic_id", reparation.getRecepcion().mechanic_id);

        // A Bundle double cannot hold null, so -1 marks a level that was never entered. For
        // example, a null oil level is sent as -1.0 and a level of 0.5 is sent unchanged. The same
        // rule applies to every level below.
        if(reparation.getRecepcion().getAceite() == null){
            bundle.putDouble("aceite",-1);
        }else {
            bundle.putDouble("aceite",reparation.getRecepcion().getAceite());
        }

        if(reparation.getRecepcion().getRefrigerante() == null){
            bundle.putDouble("refrigerante",-1);
        }else {
            bundle.putDouble("refrigerante",reparation.getRecepcion().getRefrigerante());
        }

        if(reparation.getRecepcion().getLimpias() == null){
            bundle.putDouble("limpias",-1);
        }else {
            bundle.putDouble("limpias",reparation.getRecepcion().getLimpias());
        }

        if(reparation.getRecepcion().getBateria() == null){
            bundle.putDouble("bateria",-1);
        }else {
            bundle.putDouble("bateria",reparation.getRecepcion().getBateria());
        }

        if(reparation.getRecepcion().getBrakeFluid() == null){
            bundle.putDouble("brakes",-1);
        }else {
            bundle.putDouble("brakes",reparation.getRecepcion().getBrakeFluid());
        }
        if(reparation.getRecepcion().getSecFuel() == null){
            bundle.putDouble("sec_fuel",-1);
        }else {
            bundle.putDouble("sec_fuel",reparation.getRecepcion().getSecFuel());
        }
        if(reparation.getRecepcion().getSteeringWheel() == null){
            bundle.putDouble("steering_wheel",-1);
        }else {
            bundle.putDouble("steering_wheel",reparation.getRecepcion().getSteeringWheel());
        }

        if(reparation.getRecepcion().getAdblue() == null){
            bundle.putDouble("adblue",-1);
        }else {
            bundle.putDouble("adblue",reparation.getRecepcion().getAdblue());
        }

        bundle.putBoolean("validada", reparation.getRecepcion().getValidada());
        bundle.putBoolean("oficial", reparation.getMatricula().getOficial());

        bundle.putInt("width", reparation.getRecepcion().getTyreWidth());
        bundle.putInt("aspect_ratio", reparation.getRecepcion().getTyreAspectRatio());
        bundle.putInt("diameter", reparation.getRecepcion().getTyreDiameter());
        bundle.putString("load_index", reparation.getRecepcion().getTyreLoadIndex());
        bundle.putString("speed_rating", reparation.getRecepcion().getTyreSpeedRating());
        bundle.putInt("rear_width", reparation.getRecepcion().getRearTyreWidth());
        bundle.putInt("rear_aspect_ratio", reparation.getRecepcion().getRearTyreAspectRatio());
        bundle.putInt("rear_diameter", reparation.getRecepcion().getRearTyreDiameter());
        bundle.putString("rear_load_index", reparation.getRecepcion().getRearTyreLoadIndex());
        bundle.putString("rear_speed_rating", reparation.getRecepcion().getRearTyreSpeedRating());
        bundle.putString("tyre_brand", reparation.getRecepcion().getTyreBrand());
        bundle.putLong("workshop_id", reparation.getRecepcion().getWorkshopId());
        // Source 1 is the same value the update handlers in this class send.
        bundle.putInt("source", 1);
        bundle.putString("front_tyres_dimensions", reparation.getRecepcion().front_tyres_dimensions);
        bundle.putString("rear_tyres_dimensions", reparation.getRecepcion().rear_tyres_dimensions);
        bundle.putString("Tachograph_date", reparation.getMatricula().getTachograph_date());
        bundle.putBoolean("visible_tachograph_date", (reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK ||reparation.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS));
        bundle.putLong("workfile_id", reparation.getWorkfileId());
        bundle.putInt("out_of_workshop", reparation.getRecepcion().out_of_workshop);
        bundle.putLong("out_of_workshop_id",reparation.getRecepcion().out_of_workshop_id);
        bundle.putInt("workfile_status", reparation.getRecepcion().getWorkfileStatus());

        // When the fragment in the container is tagged "fragment-car", the damages text is taken
        // from that fragment so unsaved edits reach the report. Otherwise the stored reception
        // value is used, and it must be non-null. The tag is taken to mean the fragment is an
        // ExDamagesFragment.
        BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        if(f == null || !f.getTag().equals("fragment-car"))
            bundle.putString("Desperfectos",reparation.getRecepcion().getDesperfectos().equalsIgnoreCase("") ? "" : reparation.getRecepcion().getDesperfectos());
        else
            bundle.putString("Desperfectos", ((ExDamagesFragment)f).getDesperfectos());

        // A null damages list is reported as 0 damage points.
        if(reparation.getDamages() != null)
            bundle.putInt("num_puntos_desperfectos", reparation.getDamages().size());
        else
            bundle.putInt("num_puntos_desperfectos", 0);

        intent.putExtra("ipvs", ipvs);

        intent.putExtra("motivos", Globals.getvRejectionReasons(this));
        intent.putExtra("tipos_averia", Globals.getvActionTypes(this));
        intent.putExtra("tipos_section", Globals.getvSections(this));
        intent.putExtra("advisor_name", reparation.getRecepcion().getRecepcionista());
        intent.putExtra("advisor_mail", reparation.getRecepcion().user_mail);
        intent.putExtra("damages", reparation.getDamages());

        // Like the fluid levels, a missing payment method becomes -1. It is stored as a double
        // even though it comes from a nullable field.
        if (reparation.getRecepcion().payment_method == null)
            bundle.putDouble("payment_method",-1);
        else
            bundle.putDouble("payment_method",reparation.getRecepcion().payment_method);

        intent.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        intent.putExtra("workfile_type", reparation.getWorkfileType());
        // The bundle is merged into the intent's extras here, so every bundle value above,
        // including payment_method, must be written before this line.
        intent.putExtras(bundle);
        startActivityForResult(intent, 25);
    }

    private Boolean bMediaShow = logout;
    /**
     * Opens action media only after the actions are saved. The flag is set before the sync starts,
     * so repeated calls while it is true start nothing.
     */
    public void saveActionShowMedia(int pos) {
        if (!bMediaShow) {
            bMediaShow = true;
            action_pos = pos;
            handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
            handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
            handlerUpdateAverias.setSource(1);
            handlerUpdateAverias.setAverias(reparation.getActions());
            handlerUpdateAverias.start();
        }
    }

    /**
     * Runs when any sync handler finishes. The matching field is cleared by identity, so the show
     * methods can start a new handler of that kind. Error parsing runs for every handler,
     * including ones that match no field. The bGTShown, bDATShown and bMediaShow flags are not
     * reset here.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        if (handler == handlerAddReparation) {
            handlerAddReparation = null;
        }
        else if (handler == handlerUpdateReparation) {
            handlerUpdateReparation = null;
        }
        else if (handler == handlerLogout) {
            handlerLogout = null;
        }
        else if (handler == handlerGetReparation) {
            handlerGetReparation = null;
        }
        else if (handler == handlerGetChecklistRA) {
            handlerGetChecklistRA = null;
        }
        else if (handler == handlerUpdateAverias) {
            handlerUpdateAverias = null;
        }
        else if (handler == handlerUpdateActionStatus) {
            handlerUpdateActionStatus = null;
        }
        else if (handler == handlerEditActions) {
            handlerEditActions = null;
        }
        else if (handler == handlerExtensionUpdateDamages) {
            handlerExtensionUpdateDamages = null;
        }
        else if (handler == handlerGetActionBaseElements) {
            handlerGetActionBaseElements = null;
        }
        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }

    /**
     * Saves the actions before the GT estimate opens. The flag blocks repeat calls. If an update
     * sync is already running, only the position is recorded and no second sync starts.
     */
    public void showGTEstimate(int pos) {
        if (!bGTShown) {
            bGTShown = true;
            action_pos = pos;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens the GT estimate for the action at action_pos with request code 56. The screen is
     * read-only when the action's status is above 0 or the user's mechanic kit privilege is 0.
     */
    public void doShowGT(long actionId) {
        Intent intent = new Intent(this, GTEstimateV2.class);
        intent.putExtra("pos", action_pos);
        intent.putExtra("finalizada", (reparation.getActions().get(action_pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0) ? true : false);
        intent.putExtra("ref_id", reparation.getId());
        intent.putExtra("action_id", actionId);
        intent.putExtra("Averias", action_pos);
        intent.putExtra("fromAverias", true);
        intent.putExtra("source", 1);
        intent.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        intent.putExtra("branch_id", reparation.branch_id);

        // If no estimate is stored for the action (null, or id 0 or below), a blank WFGT with zero
        // spare part, labour and paint prices is sent. It is bound to actionId so the estimate
        // screen can create it.
        if (reparation.getActions().get(action_pos) == null || reparation.getActions().get(action_pos).getWFGT() == null || reparation.getActions().get(action_pos).getWFGT().getId() <= 0) {
            WFGT wfgt = new WFGT();
            wfgt.setSparepartsPrice(0.0);
            wfgt.setLaboursPrice(0.0);
            wfgt.setPaintPrice(0.0);
            wfgt.setActionId(actionId);
            intent.putExtra("wfgt", wfgt);
        } else {
            intent.putExtra("wfgt", ((Averia) reparation.getActions().get(action_pos)).getWFGT());
        }
        startActivityForResult(intent, 56);
    }

    /**
     * One-shot opener: openfirst is cleared on the first call and is never set back here, so later
     * calls do nothing. Read-only depends only on the privilege, not on the action's status.
     */
    public void doShowGT(Averia averia, int pos) {
        if(openfirst){
            openfirst = false;
            Intent intent = new Intent(this, GTEstimateV2.class);
            intent.putExtra("pos", pos);
            intent.putExtra("finalizada", (Globals.getvMechanicKitPrivilege() == 0) ? true : false);
            intent.putExtra("ref_id", reparation.getId());
            intent.putExtra("action_id", averia.getId());
            intent.putExtra("Averias", pos);
            intent.putExtra("fromAverias", true);
            intent.putExtra("source", 1);
            intent.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            // The branch VAT types are reordered for the type of the action at pos. That action
            // must have a non-null type.
            intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(pos).getTipo().longValue())));
            intent.putExtra("branch_id", reparation.branch_id);

            if (averia.getWFGT() == null || averia.getWFGT().getId() <= 0) {
                WFGT wfgt = new WFGT();
                wfgt.setSparepartsPrice(0.0);
                wfgt.setLaboursPrice(0.0);
                wfgt.setPaintPrice(0.0);
                wfgt.setActionId(averia.getId());
                intent.putExtra("wfgt", wfgt);
            } else {
                intent.putExtra("wfgt", averia.getWFGT());
            }
            startActivityForResult(intent, 56);
        }
    }


    /**
     * Same save-first guard as showGTEstimate, for the DAT screen. It shares action_pos and
     * handlerUpdateAverias with the GT flow.
     */
    public void showDAT(int pos) {
        if (!bDATShown) {
            bDATShown = true;
            action_pos = pos;
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens the DAT estimate with request code 96 and uses the same read-only rule as
     * doShowGT(long). The vehicle id must be non-null because it is unboxed here.
     */
    public void doShowDAT(long actionId) {
        Intent intent = new Intent(this, DATIberica.class);
        intent.putExtra("pos", action_pos);
        intent.putExtra("finalizada", (reparation.getActions().get(action_pos).status > 0 || Globals.getvMechanicKitPrivilege() == 0) ? true : false);
        intent.putExtra("vehicle_id", Long.valueOf(reparation.getMatricula().getId().longValue()));
        intent.putExtra("ref_id", reparation.getId());
        intent.putExtra("action_id", actionId);
        intent.putExtra("Averias", action_pos);
        intent.putExtra("fromAverias", true);
        intent.putExtra("source", 1);
        intent.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        intent.putExtra("branch_id", reparation.branch_id);

        // The blank WFDATIberica sent for an action with no stored DAT has only spare part and
        // labour prices set to zero; it has no paint price.
        if (reparation.getActions().get(action_pos) == null || reparation.getActions().get(action_pos).wfdat == null || reparation.getActions().get(action_pos).wfdat.getId() <= 0) {
            WFDATIberica wfdat = new WFDATIberica();
            wfdat.setSparepartsPrice(0.0);
            wfdat.setLaboursPrice(0.0);
            wfdat.setActionId(actionId);
            intent.putExtra("wfdat", wfdat);
        } else {
            intent.putExtra("wfdat", ((Averia) reparation.getActions().get(action_pos)).wfdat);
        }
        startActivityForResult(intent, 96);
    }

}
