package ifs.ra.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.CarFragment;
import ifs.ra.fragments.MainFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Section;
import ifs.ra.obj.TextoLegal;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateRecepcion;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements
        SyncHandlerDelegate {

    public ImageView btnChecklist = null;
    private MainFragment mainFragment = null;
    private CarFragment carFragment = null;
    private TextView tvmatricula;
    private TextView tvcliente;
    private TextView tvempresa;
    private TextView tvmodelo;
    private TextView tvBrand;
    private ImageView imgMarca = null;
    private Context ctx = null;
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;
    private String sMatricula, sIdEmpresa, sIdReceptor, sRaReceptor;
    private boolean bDesperfectosHasChanged, bAveriasHasChanged;
    private boolean bDataHasChanged;
    private Vehicle mat_obj;
    private long id_schedule;
    private ArrayList<Ipv> ipvs;
    private ArrayList<TextoLegal> legalTexts;
    private Boolean bKitsManualShown, bKitsTipoAveriaShown, bActionSectionTypeShown, bRecepcionsShown, bAgendaReception;
    public Boolean btnFirmaClick;
    private ArrayList<Empresa> empreses;

    public Recepcion recepcion;
    public boolean is600dp;

    private SyncHandlerAddRA handlerAddRA;
    private SyncHandlerGetRecepcio handlerGetRecepcio;
    private SyncHandlerUpdateRecepcion handlerUpdateRecepcion;
    private SyncHandlerUpdateAverias handlerUpdateAverias;

    private boolean bSavingData;

    boolean loadFromNewIntent;

    private void loadMatriculaData(Vehicle mat_obj) {
        this.mat_obj = mat_obj;
        this.sMatricula = mat_obj.getPlate();

        tvmatricula.setText(this.mat_obj.getPlate());
        tvcliente.setText(String.format("%s %s", this.mat_obj.getFirstname(), this.mat_obj.getLastname()));
        tvBrand.setText(this.mat_obj.getBrand());
        tvmodelo.setText(this.mat_obj.getModel());

        // Logos and damage points are fetched only when online. The rest of the header is filled
        // either way.
        if (Utils.checkInternetConnection(this)) {
            imgMarca.setBackgroundColor(Theme.getBrandColor());
            // A non-empty colour setting shows the company logo on a white rounded background.
            // Otherwise official vehicles show the brand logo and others show the default image.
            // The cast assumes background_button is a shape drawable.
            if (!Globals.getvColor(this).isEmpty()) {
                imgMarca.setBackgroundResource(R.drawable.background_button);
                GradientDrawable mDrawablePadding = (GradientDrawable)imgMarca.getBackground();
                mDrawablePadding.setStroke(1, Color.WHITE);
                mDrawablePadding.setColor(Color.WHITE);

                // The requested width matches the 400x400 resize, so Picasso only needs to fit the
                // image inside.
                String url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", sIdEmpresa, 400, Globals.getvValidation_key());
                Picasso.with(this).load(Utils.getImageUrlEncode(url)).resize(400, 400).centerInside().into(imgMarca);
            } else if (mat_obj.getOficial()) {
                String url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=apk_brand&id=%d&width=%d&validation_key=%s&importador=%d", mat_obj.getBrandId(), 400, Globals.getvValidation_key(), mat_obj.getImporterId());
                Picasso.with(this).load(Utils.getImageUrlEncode(url)).resize(400, 400).centerInside().into(imgMarca);
            } else {
                imgMarca.setImageResource(R.drawable.btnmain);
            }
            preloadDesperfectos(mat_obj.getUrlDesperfectos());
        }
        imgMarca.setVisibility(View.VISIBLE);
        loadBrandColors();
        setBrandColor();
    }

    private void loadReceptions() {
        // Guard so the agenda screen is opened once. A repeated call only resets btnFirmaClick.
        if (!bRecepcionsShown) {
            bRecepcionsShown = true;
            // An editable reception with an id is saved before leaving, so pending edits reach the
            // server.
            if (recepcion != null && !recepcion.getId().equalsIgnoreCase("") && recepcion.isEditable()) {
                saveRecepcion((BaseFragment)getFragmentManager().findFragmentById(R.id.container), false);
            }

            Intent intent = new Intent(MainActivity.this, Agenda.class);
            intent.putExtra("IDEMPRESA", sIdEmpresa);
            intent.putExtra("marcas", Globals.getvBrands());
            intent.putExtra("bastidorws", Globals.getvWsBastidor());
            intent.putExtra("empreses", empreses);
            intent.putExtra("action_types", Globals.getvActionTypes(this));
            intent.putExtra("rejection_reasons", Globals.getvRejectionReasons(this));
            intent.putExtra("nobotonatras", recepcion.getFinalizada());
            if (mat_obj != null) {
                intent.putExtra("MATRICULA", mat_obj.getPlate().toUpperCase());
                intent.putExtra("matricula_obj", mat_obj);
                intent.putExtra("IDMATRICULA", String.valueOf(mat_obj.getId()));
            }
            intent.putExtra("IDRECEPCION", recepcion.getId());
            startActivityForResult(intent, 6);

            // Views stay disabled until a reception is loaded again, where toggleViews(true) is
            // called.
            toggleViews(false);
        } else {
            btnFirmaClick = false;
        }
    }

    private void addReception(boolean forceNoSchedule, long quotation, long autoreception, boolean deleteQuotation, boolean discardAppPrep, short workfileType) {
        if (Utils.checkInternetConnection(this)) {
            handlerAddRA = new SyncHandlerAddRA(this, this);
            handlerAddRA.setMatricula(mat_obj.getPlate());
            handlerAddRA.setId_matricula(String.valueOf(mat_obj.getId()));
            handlerAddRA.setId_empresa(sIdEmpresa);
            handlerAddRA.setId_cliente(String.valueOf(mat_obj.getClientId()));
            handlerAddRA.setId_receptor(sIdReceptor);
            handlerAddRA.setId_schedule(id_schedule);
            handlerAddRA.setForceNoSchedule(forceNoSchedule);
            handlerAddRA.setQuotation(quotation);
            handlerAddRA.setAutoreception(autoreception);
            // The handler takes these flags as 1/0 integers.
            handlerAddRA.setDeleteQuotation(deleteQuotation ? 1 : 0);
            handlerAddRA.setDiscardAppPrep(discardAppPrep ? 1 : 0);
            // The geocar id is sent only when it is positive and the vehicle is marked as linked.
            if (mat_obj.last_geocar_id > 0 && mat_obj.link_geocar)
                handlerAddRA.geocar_id = mat_obj.last_geocar_id;
            handlerAddRA.setWorkfileType(workfileType);
            handlerAddRA.start();

            // The main fragment and an empty damage list are set up before the new reception's
            // data arrives.
            checkActiveFragment("fragment-main", true);
            resetDesperfectos();
            loading();
        } else {
            System.out.println("SUCCESS: ");
        }
    }

    private void loadRecepcion(String recepcion_id) {
        // Nothing is requested when offline or for id "0". The current reception is kept in that
        // case.
        if (Utils.checkInternetConnection(this) && recepcion_id.compareTo("0") != 0) {
            resetDesperfectos();

            loading();
            // A placeholder holding only the id replaces the current reception until the server
            // reply is loaded.
            recepcion = new Recepcion();
            recepcion.setId(recepcion_id);

            handlerGetRecepcio = new SyncHandlerGetRecepcio(this, this);
            handlerGetRecepcio.setId_ra(recepcion_id);
            handlerGetRecepcio.start();
        }
    }

    public void saveRecepcion(BaseFragment fragment, boolean withWheels) {
        saveRecepcion(false, "", fragment, withWheels);
    }

    /**
     * Does nothing while an update started here is still in flight, so a second tap cannot send a
     * duplicate update. bSavingData is set just before the update handler starts.
     */
    private void saveRecepcion(boolean bShowLoading, String sTextLoading, BaseFragment fragment, boolean withWheels) {
        if (bSavingData)
            return;
        // saveData on the fragment may change bDesperfectosHasChanged. The flag is restored
        // afterwards so that saving the form fields does not alter the damage-change state.
        boolean saved = bDesperfectosHasChanged;
        checkSaveData(fragment);
        bDesperfectosHasChanged = saved;
        // An empty sheet type falls back to the first configured section, so the update condition
        // below can pass. A null sheet type is left alone and blocks the update.
        if (recepcion.getTipoHoja() != null && recepcion.getTipoHoja().isEmpty() && Globals.getvSections(this) != null && Globals.getvSections(this).size() > 0) {
            recepcion.setTipoHoja(((Section) Globals.getvSections(this).get(0)).getDescription());
            recepcion.setSectionId(((Section) Globals.getvSections(this).get(0)).getId());
        }
        // The server update is sent only for a reception with a real id (neither "" nor "0") and a
        // sheet type. Either something must have changed or the reception must be finalized, so a
        // finalized reception is re-sent even without edits.
        if ((bDataHasChanged || recepcion.getFinalizada()) && !recepcion.getId().equals("") && !recepcion.getId().equals("0") && recepcion.getTipoHoja() != null && !recepcion.getTipoHoja().isEmpty()) {
            try {
                if (recepcion.getKms().compareTo("") == 0)
                    recepcion.setKms("");

                if (recepcion.getCombustible().compareTo("") == 0)
                    recepcion.setCombustible("");

                // A finalized reception is sent again only when a mail is pending (in_envia_mail
                // == 1). The flag is cleared after the handler starts, so the mail is requested
                // once.
                if (!recepcion.getFinalizada() || Globals.in_envia_mail == 1) {
                    bSavingData = true;
                    handlerUpdateRecepcion = new SyncHandlerUpdateRecepcion(this, this);
                    handlerUpdateRecepcion.setId_ra_recepcion(recepcion.getId());
                    handlerUpdateRecepcion.setId_empresa(sIdEmpresa);
                    handlerUpdateRecepcion.setId_cliente(String.valueOf(mat_obj.getClientId()));
                    handlerUpdateRecepcion.setId_matricula(String.valueOf(mat_obj.getId()));
                    handlerUpdateRecepcion.setTipohoja(recepcion.getTipoHoja());
                    handlerUpdateRecepcion.setId_receptor(Globals.getvUserID(this));
                    handlerUpdateRecepcion.setFechaentrega(recepcion.getFechaEntrega());
                    handlerUpdateRecepcion.setHoraentrega(recepcion.getHoraEntrega());
                    handlerUpdateRecepcion.setKms(recepcion.getKms());
                    handlerUpdateRecepcion.setFecha(recepcion.getFecha());
                    handlerUpdateRecepcion.setSpareTyre(mat_obj.getSpareTyre());
                    handlerUpdateRecepcion.setMatricula(mat_obj.getPlate());
                    handlerUpdateRecepcion.setSectionId(recepcion.getSectionId());
                    handlerUpdateRecepcion.setCombustible(recepcion.getCombustible());
                    handlerUpdateRecepcion.acceptance_contact_method = recepcion.acceptance_contact_method;

                    // While an acceptance contact method is set (> 0), the server receives the
                    // reception as not finalized, whatever the local state is.
                    if (recepcion.acceptance_contact_method > 0)
                        handlerUpdateRecepcion.setFinalizada(false);
                    else
                        handlerUpdateRecepcion.setFinalizada(recepcion.getFinalizada());

                    handlerUpdateRecepcion.setNumero(recepcion.getNumero());
                    handlerUpdateRecepcion.setFecultimaactu(recepcion.getFecultimaactu());
                    handlerUpdateRecepcion.setEmail(recepcion.getEmailFirma());
                    handlerUpdateRecepcion.setFirma(recepcion.getFirma());
                    handlerUpdateRecepcion.setFechacaducidad(recepcion.getFechaCaducidad());
                    handlerUpdateRecepcion.setFechaaviso(recepcion.getFechaAviso());
                    handlerUpdateRecepcion.setDniFirma(recepcion.getDniFirma());
                    handlerUpdateRecepcion.setNomFirma(recepcion.getNomFirma());
                    handlerUpdateRecepcion.setSucio(recepcion.getSucio());
                    handlerUpdateRecepcion.setInvierno(recepcion.getInvierno());
                    handlerUpdateRecepcion.setNor(recepcion.getNor());
                    handlerUpdateRecepcion.setSubstitucion(recepcion.getSubstitucion());
                    // These optional check fields are passed only when present. A null leaves the
                    // handler's own default in place.
                    if (recepcion.getAceite() != null)
                        handlerUpdateRecepcion.setAceite(recepcion.getAceite());
                    if (recepcion.getRefrigerante() != null)
                        handlerUpdateRecepcion.setRefrigerante(recepcion.getRefrigerante());
                    if (recepcion.getLimpias() != null)
                        handlerUpdateRecepcion.setLimpias(recepcion.getLimpias());
                    if (recepcion.getBateria() != null)
                        handlerUpdateRecepcion.setBateria(recepcion.getBateria());
                    if (recepcion.getBrakeFluid() != null)
                        handlerUpdateRecepcion.setBrakeFluid(recepcion.getBrakeFluid());
                    if (recepcion.getSecFuel() != null)
                        handlerUpdateRecepcion.setSecFuel(recepcion.getSecFuel());
                    if (recepcion.getSteeringWheel() != null)
                        handlerUpdateRecepcion.setSteeringWheel(recepcion.getSteeringWheel());
                    if (recepcion.getAdblue() != null)
                        handlerUpdateRecepcion.setAdblue(recepcion.getAdblue());
                    handlerUpdateRecepcion.setTextoLegalAceptado(recepcion.getTextoLegalAceptado());
                    handlerUpdateRecepcion.setTyreWidth(recepcion.getTyreWidth());
                    handlerUpdateRecepcion.setTyreAspectRatio(recepcion.getTyreAspectRatio());
                    handlerUpdateRecepcion.setTyreDiameter(recepcion.getTyreDiameter());
                    handlerUpdateRecepcion.setTyreLoadIndex(recepcion.getTyreLoadIndex());
                    handlerUpdateRecepcion.setTyreSpeedRating(recepcion.getTyreSpeedRating());
                    handlerUpdateRecepcion.setTyreBrand(recepcion.getTyreBrand());
                    handlerUpdateRecepcion.setPrint(recepcion.getPrint());
                    handlerUpdateRecepcion.setKeytag(recepcion.getKeytag());
                    handlerUpdateRecepcion.setWorkshopId(recepcion.getWorkshopId());
                    handlerUpdateRecepcion.setClientWaiting(recepcion.getClientWaiting());
                    handlerUpdateRecepcion.setSaveClientData(recepcion.getSaveClientData());
                    handlerUpdateRecepcion.setPrintConfig(recepcion.getPrint_config());
                    handlerUpdateRecepcion.reportMailConfig = recepcion.reportMailConfig;
                    handlerUpdateRecepcion.setAgreementNumber(recepcion.getAgreementNumber());
                    handlerUpdateRecepcion.setRearTyreWidth(recepcion.getRearTyreWidth());
                    handlerUpdateRecepcion.setRearTyreAspectRatio(recepcion.getRearTyreAspectRatio());
                    handlerUpdateRecepcion.setRearTyreDiameter(recepcion.getRearTyreDiameter());
                    handlerUpdateRecepcion.setRearTyreLoadIndex(recepcion.getRearTyreLoadIndex());
                    handlerUpdateRecepcion.setRearTyreSpeedRating(recepcion.getRearTyreSpeedRating());
                    handlerUpdateRecepcion.setRearTyreBrand(recepcion.getRearTyreBrand());
                    handlerUpdateRecepcion.setItv(mat_obj.getItv());
                    handlerUpdateRecepcion.setTachograph_date(mat_obj.getTachograph_date());
                    handlerUpdateRecepcion.setRunningHours(recepcion.getRunningHours());
                    handlerUpdateRecepcion.mechanic_id = recepcion.mechanic_id;
                    handlerUpdateRecepcion.setPlanning_column_id(recepcion.getPlanning_column_id());
                    handlerUpdateRecepcion.vehicle_client_id = recepcion.vehicle_client_id;
                    handlerUpdateRecepcion.payment_method = recepcion.payment_method;
                    handlerUpdateRecepcion.client_signature_mobile = recepcion.client_signature_mobile;

                    if (withWheels) {
                        // convertToWheels runs before the wheel getters below, so the handler
                        // receives the converted values.
                        if (mat_obj.getVehicleTypeId() < Globals.VEHICLE_TYPE_TRUCK || mat_obj.getVehicleTypeId() > Globals.VEHICLE_TYPE_TRAILER || mat_obj.getVehicleTypeId() > Globals.VEHICLE_TYPE_BUS) {
                            recepcion.convertToWheels();
                        }
                        handlerUpdateRecepcion.setWheels(recepcion.getWheels());
                        handlerUpdateRecepcion.setRueda1_mm(recepcion.getRueda1_mm());
                        handlerUpdateRecepcion.setRueda2_mm(recepcion.getRueda2_mm());
                        handlerUpdateRecepcion.setRueda3_mm(recepcion.getRueda3_mm());
                        handlerUpdateRecepcion.setRueda4_mm(recepcion.getRueda4_mm());
                        handlerUpdateRecepcion.setRuedaRec_mm(recepcion.getRuedaRec_mm());
                        handlerUpdateRecepcion.setSecSpareTyre(recepcion.getSecSpareTyre());
                    }
                    handlerUpdateRecepcion.legalTexts = legalTexts;
                    handlerUpdateRecepcion.setPlanningList(recepcion.getPlanningList());
                    handlerUpdateRecepcion.certification = recepcion.certification;

                    handlerUpdateRecepcion.start();

                    Globals.in_envia_mail = 0;
                }
                // The loading dialog opens only if none is showing, so repeated saves do not stack
                // dialogs.
                if (bShowLoading && progressDialog==null)
                    loading(sTextLoading);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Damage lines are synced separately from the reception. A non-null handler means a sync
        // was already started, so no second one is created. The sync also waits while any kit,
        // damage-type or section chooser is open.
        if (handlerUpdateAverias == null && bAveriasHasChanged && !bKitsManualShown && !bKitsTipoAveriaShown && !bActionSectionTypeShown) {
            handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
            handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
            handlerUpdateAverias.setAverias(recepcion.getAverias());
            handlerUpdateAverias.start();
        }

        // Runs on every call, including when the guard above skipped the reception update.
        updateDamages(true);
    }

    private void loadRecepcion(String id_recepcion, Recepcion recepcion_obj) {
        // The reply is adopted only if it belongs to the requested id. A stale reply still drives
        // the fragment and report switching below.
        if (recepcion_obj.getId().equalsIgnoreCase(id_recepcion)) {
            recepcion = recepcion_obj;
            recepcion.setValidada(true);
            ipvs = recepcion.getIpvs();
            // The rear-tyre check starts accepted only when a rear tyre width was stored
            // (non-zero).
            recepcion.checkAcceptrear_ok = recepcion.getRearTyreWidth() != 0;
            setSelectedIPV(0L);
            setSelectedMaestro(0L);
            checkOCWVisibility();
            getBranchVatTypes();

            if (recepcion.getFinalizada())
                loadIpvs();

            sRaReceptor = recepcion.getIdReceptor().toString();
            tvempresa.setText(recepcion.getNomEmp());

            // The damage list is padded with empty type-0 entries up to a fixed count. That count
            // is 5 on 600dp or small 4.3 displays. For example, 2 stored entries and a target of 5
            // give 3 new blank entries.
            int numAverias = Globals.NUM_AVERIES;
            if (is600dp || Utils.getSmallDisplay43(this))
                numAverias = 5;
            if (recepcion.getAverias().size() < (numAverias)) {
                int size = recepcion.getAverias().size();
                boolean toreload = false;
                for (int i=0; i<numAverias-size; i++) {
                    Averia averia = new Averia();
                    averia.setTipo(0);
                    recepcion.getAverias().add(averia);
                    if (isUnnamed(i)) {
                        ((Averia) recepcion.getAverias().get(i)).setDeleted(true);
                        toreload = true;
                    }
                }
                // If any entry was flagged deleted, the damage list is marked changed so the next
                // save syncs it, and it is redrawn.
                if (toreload) {
                    setAveriasHasChanged(true);
                    reloadAverias();
                }
            }
        }

        // An open reception goes to the main form. A finalized one goes to the report, and when it
        // was opened from a new intent the agenda is shown first.
        if (!recepcion_obj.getFinalizada()) {
            if (!loadFromNewIntent) {
                checkActiveFragment("fragment-main", true);
            }
            BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
            if (fragment != null && fragment.getTag().equals("fragment-main")) {
                fragment.setMatricula(mat_obj);
                fragment.setRecepcion(recepcion);
                ((MainFragment) fragment).loadSections(Globals.getvSections(this));
                fragment.loadData();
            } else if (!loadFromNewIntent) {
                goToMainFragment();
            }
        } else {
            if (loadFromNewIntent) {
                loadReceptions();
                showReport();
            } else {
                showReport();
            }
        }
        // The new-intent flag applies to a single load only.
        loadFromNewIntent = false;
        toggleViews(true);
        hideLoading();
        // Offers appear only when the reception has offers, it came from the agenda, and offers
        // are enabled globally.
        if (recepcion.getOfertasAvailable() == 1 && bAgendaReception && Globals.getvVerOfertas() == 1)
            doShowOffers();
    }

    public void ChecklistButtonEnable(Boolean b){
        btnChecklist.setEnabled(b);
    }

    private void checkSaveData(BaseFragment mainFragment) {
        // Only a fragment still attached to an activity is asked to save, since saving may touch
        // its views.
        if (mainFragment != null && mainFragment.getActivity()!=null)
            mainFragment.saveData();
    }

    private void resetDesperfectos() {
        // The list is cleared in place because the same instance is handed to CarFragment.
        // Replacing it would leave the fragment with the old points.
        lPuntosDesperfectos.clear();
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        // The visible car view is reloaded at once. Otherwise it reads the emptied list when
        // shown.
        if (fragment != null && fragment.getTag().equals("fragment-car")) {
            ((CarFragment) fragment).setlPuntosDesperfectos(lPuntosDesperfectos);
            fragment.loadData();
        }
    }

    private void goToMainFragment() {
        // Both fragments are created once and reused, so later calls only refresh their data.
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        checkActiveFragment("fragment-main", true);
        mainFragment.setMatricula(mat_obj);
        mainFragment.setRecepcion(recepcion);
        mainFragment.setListaTipoAveria(Globals.getvActionTypes(this));
        mainFragment.setSectionList(Globals.getvSections(this));
        if (carFragment == null) {
            carFragment = new CarFragment();
        }
        carFragment.setlPuntosDesperfectos(lPuntosDesperfectos);
        Utils.FragmentTransition((BaseActivity)ctx, R.id.container, mainFragment, "fragment-main", false);
    }

}
