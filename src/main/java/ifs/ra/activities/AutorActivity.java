/*
 * Runs the self-service (auto) vehicle reception screen. It reads the company, user and vehicle
 * from the launching intent. If no server reception exists yet, it asks the server to create one.
 * It then hands the resulting Recepcion and Vehicle to the main fragment, where the user edits the
 * reception. Background sync handlers report back through syncDone or catchHandlerMessage, which
 * tell them apart by comparing against the handler fields. The signature button requires a
 * delivery date, saves through saveRecepcion and opens the report screen. When that screen returns
 * successfully, the reception is marked finalized, sent to the server, and the activity moves to
 * the closing screen and finishes.
 */
package ifs.ra.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.fragments.AutorMainFragment;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetRecepcionKitsStatus;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerUpdateAutoReception;
import ifs.ra.sync.SyncHandlerUpdateAverias;

import java.util.ArrayList;

/**
 * Acts as the delegate of every sync handler it starts. Each handler field is non-null only while
 * its request is pending, and is set back to null when the handler reports completion or an error.
 */
@SuppressWarnings("unused")
public class AutorActivity extends BaseActivity implements SyncHandlerDelegate {

    /**
     * Created on the first call to goToMainFragment and reused afterwards, so the same fragment
     * instance receives the vehicle and reception each time.
     */
    private AutorMainFragment mainFragment=null;

    private ImageView btnOffers = null;

    private ImageView btnFirma = null;
    private ImageView imgMarca = null;

    private RelativeLayout rlOffers=null;

    /**
     * Assigned in onCreate. goToMainFragment casts it to BaseActivity, so the main fragment can
     * only be installed after onCreate has reached that assignment.
     */
    private Context ctx = null;

    /**
     * The receptor id comes from Globals rather than the intent. The company id is kept as a
     * string: it is compared with company ids when the reception is built and parsed to a long in
     * saveRecepcion.
     */
    private String sIdReceptor;
    private String sNomUsuari;
    private String sRaReceptor;
    private String sIdEmpresa;
    /**
     * Only filled from saved instance state in this code, and passed to the report screen as
     * "textolegal".
     */
    private String sTextLegal;

    private TextView tvcliente,tvmodelo,tvempresa,tvmatricula;

    /**
     * These lists survive recreation through onSaveInstanceState. The first entry of listatipohoja
     * becomes the default document type of a new reception, and the two reason and type lists are
     * handed to the report screen.
     */
    private ArrayList<Brand> listaMarcas = new ArrayList<Brand>();
    private ArrayList<String> listatipohoja = new ArrayList<String>();
    private ArrayList<AveriaTipo> listaTiposAveria = new ArrayList<AveriaTipo>();
    private ArrayList<MotivoRechazo> listaMotivosRechazo = new ArrayList<MotivoRechazo>();

    /**
     * Passed to Utils.checkResult. It also stops the session-error path in syncDone from opening
     * the login screen while a logout is in progress.
     */
    private Boolean logout=false;
    /**
     * The vehicle taken from the "matricula" extra. addReception, showOfertas, showReport and the
     * reception-creation callback dereference it directly, so it must be set before any of them
     * runs.
     */
    private Vehicle mat_obj=null;
    /**
     * Replaced with a new object when the server confirms creation. Every other path mutates this
     * same instance, which is also the one shared with the main fragment.
     */
    public Recepcion recepcion=null;
    /**
     * Dirty flags. bDataHasChanged gates the reception update in saveRecepcion and
     * bAveriasHasChanged gates the damage-list upload. Each is cleared when its server call
     * succeeds.
     */
    private boolean bDataHasChanged=false;
    private boolean bAveriasHasChanged=false;
    /**
     * Guards against opening the delivery-date screen twice. It is reset whenever that screen
     * returns.
     */
    private boolean bDeliveryDateShown=false;

    /**
     * Only written to and read back from the saved instance state.
     */
    private Integer bastidorws=0;
    /**
     * Read from the "id_schedule" extra (0 when absent) and sent with the create-reception
     * request.
     */
    private long id_schedule=0;
    /**
     * Prevent double launches of the report and offers screens from repeated taps. Both are
     * cleared in onResume and when the launched screen returns.
     */
    private Boolean bFirmaShown=false;
    private Boolean bOfertasShown=false;

    private SyncHandlerAddRA handlerAddRA=null;
    private SyncHandlerLogout handlerLogout=null;
    private SyncHandlerUpdateAutoReception handlerUpdateAutoReception=null;
    private SyncHandlerGetRecepcionKitsStatus  handlerGetRecepcionKitsStatus=null;
    private SyncHandlerUpdateAverias handlerUpdateAverias=null;
    /**
     * Company list from Globals. It is searched by id to copy the company's name, address and tax
     * data into a newly created reception.
     */
    private ArrayList<Empresa> empreses = new ArrayList<Empresa>();
    /**
     * Taken from the tag of the llmain layout, if that view exists. Stays empty otherwise.
     */
    public String main_tag="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws when
        // the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.autor_activity_main);

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // A fresh reception is created first so that getBundle and loadMatriculaData have an
        // object to read. It is replaced by the parcelled one when the activity is being
        // recreated.
        recepcion=new Recepcion();
        if (savedInstanceState != null) {
            recepcion=savedInstanceState.getParcelable("recepcion");
            mat_obj=savedInstanceState.getParcelable("mat_obj");
        } else {
            mat_obj=null;
        }
        // Globals must be initialised before getBundle reads the user id and company list from it.
        Globals.init(this);
        getViews();
        // The buttons stay disabled while the intent data is being loaded, and are enabled again
        // once getBundle has finished.
        toggleViews(false);

        // Must run after getViews because it writes into tvempresa and the vehicle header views.
        getBundle();
        Utils.hideKeyboard(this);
        AmazonHelper.init(getApplicationContext());

        toggleViews(true);
        // The brand colour is first resolved from the vehicle into Theme, then applied to the
        // button bar, labels and logo background.
        loadBrandColors();
        setActivityBrandColor();
        ctx=this;

        btnOffers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!bOfertasShown)
                    showOfertas();
            }
        });

        btnFirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Signing needs a delivery date and time. A finalized reception goes straight to
                // the report. Otherwise the reception is saved first when online, and showReport
                // saves again if it is still editable.
                if (checDeliveryDate()) {
                    if (recepcion.getFinalizada()) {
                        showReport();
                    } else {
                            if (Utils.checkInternetConnection(AutorActivity.this)) {
                                saveRecepcion();
                            }
                            showReport();
                    }
                }
            }
        });

        // A server reception is requested when there is none, or when its id is empty or "0". A
        // restored reception that already has a real id skips creation. addReception does nothing
        // while offline.
        if (recepcion==null ||
                recepcion.getId().equalsIgnoreCase("") ||
                recepcion.getId().equalsIgnoreCase("0")) {
            addReception();
        }
    }


    /**
     * Single completion callback for all handlers. The create failure message is shown even if the
     * activity is closing. Nothing else runs once the activity is finishing or destroyed. Session
     * errors are checked, then either the success branch or the non-cancelled failure branch runs
     * for the matching handler. Finally the finished handler's field is cleared and any loading
     * dialog is hidden.
     */
    @Override
    public void syncDone(boolean result, SyncHandler handler) {

        if (handler == handlerAddRA){
            if (!result){
                Utils.showMessage(
                        getString(R.string.title_no_possible_create_reception),
                        getString(R.string.title_ok),
                        this);
            }
        }

        // Touching views or starting activities after the activity is gone would fail, so all
        // later work is skipped. Note that the handler fields are not cleared on this path.
        if (isFinishing() || isDestroyed())
            return;


        // The two session error codes are checked on both success and failure, and are passed to
        // Utils.checkResult with the code -100.
        if (handler.getErrorMessage()!=null)
        {
            if (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY")
                    || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))
                Utils.checkResult(this, -100,false);
        }


        if (result) {
            if (handler == handlerAddRA) {

                // A freshly created server record has nothing pending locally, so both dirty flags
                // start false.
                bDataHasChanged=false;
                bAveriasHasChanged=false;

                // The new reception takes the server id, number and kilometres from the handler,
                // the vehicle id as a string, and the logged-in user's full name. The other
                // constructor arguments are empty strings and zero.
                recepcion=new Recepcion(	handlerAddRA.getId(),
                        String.valueOf(mat_obj.getId()),
                        handlerAddRA.getNumero(),
                        "",
                        "",
                        "",
                        Globals.getvUserNombreCompleto(),
                        handlerAddRA.getKms(),
                        (long) 0);

                recepcion.setValidada(true);
                // The four wheels and the spare all start at the configured default tyre depth.
                recepcion.setRueda1_mm(Globals.vDefaultNeumaticos);
                recepcion.setRueda2_mm(Globals.vDefaultNeumaticos);
                recepcion.setRueda3_mm(Globals.vDefaultNeumaticos);
                recepcion.setRueda4_mm(Globals.vDefaultNeumaticos);

                recepcion.setRuedaRec_mm(Globals.vDefaultNeumaticos);

                // The finalized, winter, dirty and substitution flags start at 0. Kits, offers,
                // tyre data, NOR and importer id are copied from the server response.
                recepcion.setFinalizada(0);
                recepcion.setInvierno(0);
                recepcion.setSucio(0);
                recepcion.setSubstitucion(0);
                recepcion.setGeneralKitsAvailable(handlerAddRA.getGeneral_kits_available());
                recepcion.setGeneralKitsSelected(handlerAddRA.getGeneral_kits_selected());
				recepcion.setDesperfectosKitsAvailable(handlerAddRA.getDesperfectos_kits_available());
				recepcion.setDesperfectosKitsSelected(handlerAddRA.getDesperfectos_kits_selected());
				recepcion.setRuedasKitsAvailable(handlerAddRA.getRuedas_kits_available());
                recepcion.setRuedasKitsSelected(handlerAddRA.getRuedas_kits_selected());
                recepcion.setOfertasAvailable(handlerAddRA.getOfertas_available());
                recepcion.setOfertasSelected(handlerAddRA.getOfertas_selected());
                recepcion.setUrlDesperfectos(handlerAddRA.getUrl_desperfectos());

                recepcion.setTyreWidth(handlerAddRA.getTyreWidth());
                recepcion.setTyreAspectRatio(handlerAddRA.getTyreAspectRatio());
                recepcion.setTyreDiameter(handlerAddRA.getTyreDiameter());
                recepcion.setTyreLoadIndex(handlerAddRA.getTyreLoadIndex());
                recepcion.setTyreSpeedRating(handlerAddRA.getTyreSpeedRating());
                recepcion.setTyreBrand(handlerAddRA.getTyreBrand());
                recepcion.setTyresAvailable(handlerAddRA.getTyresAvailable());

                recepcion.setNor(handlerAddRA.getNor());
                recepcion.setScheduleNor(handlerAddRA.getScheduleNor());
                recepcion.setImporterId(handlerAddRA.getImporterId());
                // Looks up the company whose id, as a string, matches sIdEmpresa ignoring case;
                // for example id 12 matches "12". With no match, the company fields keep their
                // defaults. Any exception, such as a null town on trim, ends the loop and is
                // swallowed.
                try {
                    for (int i = 0; i < empreses.size(); i++) {
                        Empresa e = empreses.get(i);
                        if (e.getId().toString().compareToIgnoreCase(sIdEmpresa) == 0) {
                            recepcion.setIdEmpresa(e.getId());
                            recepcion.setNomEmp(e.getNombre());
                            recepcion.setDireccioEmp(e.getDireccion());
                            recepcion.setCPEmp(e.getCp());
                            recepcion.setPoblacioEmp(e.getPoblacion().trim());
                            recepcion.setProvinciaEmp(e.getProvincia().trim());
                            recepcion.setTelefonEmp(e.getTelefono());
                            recepcion.setCifEmp(e.getCifemp());
                            recepcion.setWebEmp(e.getWebEmp());
                        }
                    }
                }catch (Exception e){

                }
                sRaReceptor = sIdReceptor;

                // The first document type becomes the default. An empty list leaves the type
                // unset.
                if (listatipohoja.size()>0)
                    recepcion.setTipoHoja(listatipohoja.get(0));

                recepcion.setAverias(handlerAddRA.getAveries());


                // If the main fragment is already showing, it is refreshed in place with the new
                // objects. Otherwise it is installed through goToMainFragment.
                BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && fragment.getTag().equals("fragment-main")) {
                    fragment.setMatricula(mat_obj);
                    fragment.setRecepcion(recepcion);
                    fragment.toggleViews(true);
                    fragment.loadData();
                } else {
                    goToMainFragment();
                }

                toggleViews(true);

                // The offers screen opens by itself only when the server offers them and the user
                // setting allows it. showOfertas then sets bOfertasShown, which blocks any further
                // launch until it returns.
                if (recepcion.getOfertasAvailable() == 1 && Globals.getvVerOfertas()==1)
                    showOfertas();

                // Inserted at index 0, so the vehicle's reception list keeps the newest reception
                // first.
                mat_obj.getRecepciones().add(0,recepcion);

                // INVISIBLE rather than GONE keeps the button row's layout space.
                if (recepcion.getOfertasAvailable() == 1)
                    rlOffers.setVisibility(View.VISIBLE);
                else
                    rlOffers.setVisibility(View.INVISIBLE);

                if (recepcion.getOfertasAvailable() == 1 && Globals.getvVerOfertas()==1)
                    showOfertas();

            } else if (handler == handlerGetRecepcionKitsStatus ) {
                // Only the selected-kit flags and offer availability are taken from the server.
                // The rest of the local reception is left untouched.
                Recepcion recep = handlerGetRecepcionKitsStatus.getRecepcion();
                recepcion.setGeneralKitsSelected(recep.getGeneralKitsSelected());
				recepcion.setDesperfectosKitsSelected(recep.getDesperfectosKitsSelected());
				recepcion.setRuedasKitsSelected(recep.getRuedasKitsSelected());
                recepcion.setOfertasAvailable(recep.getOfertasAvailable());
            } else if (handler == handlerUpdateAutoReception ) {
                bDataHasChanged=false;
                // When the server reports the reception as finalized, the signature email and
                // image are dropped from memory. They were already handed to the handler as
                // separate values in saveRecepcion.
                if (handlerUpdateAutoReception.getRecepcion().getFinalizada()){
                    recepcion.setFinalizada(1);
                    recepcion.setEmailFirma("");
                    recepcion.setFirma("");
                    hideLoading();
                }

            }else if (handler == handlerUpdateAverias ) {
                // The flag is cleared both here and in the fragment. The local damage list is then
                // replaced by the server's updated list, with each entry cast to Averia.
                bAveriasHasChanged = false;
                Utils.dlog("MainActivity handlerUpdateAverias SyncDone");
                BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && fragment.getTag().equals("fragment-main")) {
                    ((AutorMainFragment) fragment).setAveriasChanged(false);
                }

                recepcion.getAverias().clear();

                for (int i = 0; i < handlerUpdateAverias.getAveriasUpdated().size();i++) {
                    Averia auxAveria=(Averia) handlerUpdateAverias.getAveriasUpdated().get(i);
                    recepcion.getAverias().add(auxAveria);
                }

            } else if(handler == handlerLogout) {
                hideLoading();
                // CLEAR_TOP removes the activities above Login, so the back button cannot return
                // to this screen after logging out.
                Intent intent=new Intent(this,Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        else {
            // Cancelled requests are ignored. For other failures, a finalizing update that failed
            // still marks the reception finalized locally and refreshes the fragment with it.
            if (!handler.getCancelled()) {

                hideLoading();
                if ( handler == handlerUpdateAutoReception && handlerUpdateAutoReception.getRecepcion().getFinalizada()) {
                    recepcion.setFinalizada(1);

                    BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null && fragment.getTag().equals("fragment-main")) {
                        fragment.setMatricula(mat_obj);
                        fragment.setRecepcion(recepcion);
                        fragment.loadData();
                    } else {
                        goToMainFragment();
                    }

                    recepcion.setEmailFirma("");
                    recepcion.setFirma("");
                    hideLoading();
                }

                if (handler.getErrorMessage()!=null)
                {
                    if (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY")
                            || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))
                    {
                        // A session error sends the user to the login screen, unless a logout is
                        // already in progress.
                        if (!logout) {
                            Intent intent = new Intent(this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                if (handler == handlerLogout) {
                    // Resets the global flag set by LogoutStart, so a failed logout does not leave
                    // the app in the logging-out state.
                    Globals.isLoginOut=false;
                }

                // Any error returned by the damage upload is reported to the user with the
                // maximum-description message.
                if (handler.getErrorMessage()!=null && handler == handlerUpdateAverias) {
                    Utils.showMessage(getString(R.string.error_max_descrip_actions),
                            getString(R.string.title_ok),this);
                }
            }
        }

        // Clearing the finished handler matters because saveRecepcion starts a new damage upload
        // only when handlerUpdateAverias is null.
        if (handler == handlerAddRA){
            handlerAddRA = null;
        } else if (handler == handlerUpdateAutoReception ){
            handlerUpdateAutoReception = null;
        } else if(handler == handlerLogout) {
            handlerLogout = null;
        } else if (handler == handlerUpdateAverias ){
            handlerUpdateAverias = null;
        }

        hideLoading();

    }
    /**
     * Shows the default loading message.
     */
    public void loading(){
        loading(getString(R.string.cargandorecepcion));
    }

    private void loading(String msgloading){
        // A dialog is created only when none is open, so repeated calls do not stack dialogs.
        if (progressDialog==null)
        {
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, msgloading);
        }
    }


    /**
     * Reads the launch extras, which must be present. Missing string keys give null and a missing
     * id_schedule gives 0. The vehicle is accepted only when its id is positive; otherwise mat_obj
     * keeps its restored value or null.
     */
    private void getBundle() {

        Bundle extras = getIntent().getExtras();

        sIdReceptor = Globals.getvUserID();
        sIdEmpresa = extras.getString("IDEMPRESA");
        sNomUsuari = extras.getString("NOMBRE");
        String nomEmpresa = extras.getString("NOMEMPRESA");
        sRaReceptor=sIdReceptor;
        empreses=Globals.getvCompanies();
        id_schedule=extras.getLong("id_schedule");
        tvempresa.setText(nomEmpresa);

        if (extras.getParcelable("matricula")!=null)
        {

            Vehicle mat = (Vehicle) extras.getParcelable("matricula");
            if (mat!=null && mat.getId()>0)
            {

                mat_obj = (Vehicle) extras.getParcelable("matricula");
                loadMatriculaData(mat_obj);
            }
        }
    }


    /**
     * Looks up the header and button views. The label texts are upper-cased at runtime, and the
     * offers row starts hidden until a reception says offers are available.
     */
    private void getViews() {
        btnOffers=(ImageView)findViewById(R.id.btnOffers);
        btnFirma=(ImageView)findViewById(R.id.btnFirma);
        imgMarca=(ImageView)findViewById(R.id.imgMarca);
        tvempresa=(TextView)findViewById(R.id.tvEmpresa);
        tvmatricula=(TextView)findViewById(R.id.tvMatricula);
        tvcliente=(TextView)findViewById(R.id.tvCliente);
        tvmodelo=(TextView)findViewById(R.id.tvModelo);

        TextView tvlmatricula=(TextView)findViewById(R.id.tvlMatricula);
        TextView tvlcliente=(TextView)findViewById(R.id.tvlCliente);
        TextView tvlmodelo=(TextView)findViewById(R.id.tvlModelo);

        tvlmatricula.setText(tvlmatricula.getText().toString().toUpperCase());
        tvlcliente.setText(tvlcliente.getText().toString().toUpperCase());
        tvlmodelo.setText(tvlmodelo.getText().toString().toUpperCase());
        LinearLayout l = (LinearLayout) findViewById(R.id.llmain);
        rlOffers = (RelativeLayout) findViewById(R.id.rlOffers);
        rlOffers.setVisibility(View.INVISIBLE);
        if (l!=null)
            main_tag=(String) l.getTag();
    }


    private void toggleViews(Boolean status) {
        btnOffers.setEnabled(status);
        btnFirma.setEnabled(status);
    }

    /**
     * Does nothing for a vehicle whose id is not positive, or while the offers screen is already
     * open. FINALIZADA is sent as the inverse of isEditable. The result arrives in
     * onActivityResult under CODE_OFERTAS_LIST.
     */
    public void showOfertas() {
        if (mat_obj.getId()<=0 || bOfertasShown)
            return;

        bOfertasShown=true;
        Intent intent = new Intent(this, Ofertas.class);
        intent.putExtra("FINALIZADA", !recepcion.isEditable());
        intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
        intent.putExtra("autoreception",1);
        startActivityForResult(intent,Globals.CODE_OFERTAS_LIST);
    }

    /**
     * Passes the current delivery date and time to the picker. Its answer is handled under
     * CODE_FECHA_ENTREGA.
     */
    public void showDeliveryDate() {

        if (!bDeliveryDateShown){
            bDeliveryDateShown=true;
            Intent intent = new Intent(this, FechaEntrega.class);

            Bundle bundle = new Bundle();
            bundle.putString("fecha", recepcion.getFechaEntrega());
            bundle.putString("hora", recepcion.getHoraEntrega());
            intent.putExtras(bundle);

            startActivityForResult(intent, Globals.CODE_FECHA_ENTREGA);
        }

    }

    /**
     * Starts free-form speech recognition. Its result is forwarded to the main fragment's
     * openSpeakDialog in onActivityResult.
     */
    public void showSpeak(){
        try {

            Intent intent_speak = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

            intent_speak.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            startActivityForResult(intent_speak, Globals.CODE_SPEAK);


        } catch (ActivityNotFoundException a) {
            // No speech recognizer available: open Google search app in the store
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + "com.google.android.googlequicksearchbox"));
                startActivity(intent);

            } catch (ActivityNotFoundException anfe) {

                // Used when no app handles the market scheme, so the store page opens in a browser
                // instead.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"));
                startActivity(intent);
            }
        }

    }

    /**
     * Opens the report and signature screen at most once at a time. An editable reception is saved
     * first so the server holds the latest edits. The reception, company, client and vehicle
     * fields are then packed into extras, and the answer comes back under CODE_REPORT.
     */
    private void showReport() {
        if (bFirmaShown)
            return;

        bFirmaShown=true;
        if (recepcion.isEditable())
            saveRecepcion();

        Intent intent = new Intent(this, AutorReport.class);
        intent.putExtra("averias", recepcion.getAverias());

        Bundle bundle=new Bundle();

        bundle.putString("code_motor_type",recepcion.getCode_motor_type());
        bundle.putString("Marca",mat_obj.getBrand());
        bundle.putLong("IdMarca",mat_obj.getBrandId());
        bundle.putString("Empresa", recepcion.getNomEmp());
        bundle.putString("DireccioEmpresa", recepcion.getDireccioEmp());
        bundle.putString("CPEmpresa", recepcion.getCPEmp());
        bundle.putString("PoblacioEmpresa", recepcion.getPoblacioEmp());
        bundle.putString("ProvinciaEmpresa", recepcion.getProvinciaEmp());
        bundle.putString("TelefonEmpresa", recepcion.getTelefonEmp());
        bundle.putString("CifEmpresa", recepcion.getCifEmp());
        bundle.putString("WebEmpresa", recepcion.getWebEmp());
        bundle.putLong ("company_id", recepcion.getIdEmpresa());
        bundle.putString("IDUSUARIO", sIdReceptor);
        bundle.putString("ID_RA_RECEPCION", recepcion.getId());
        bundle.putString("ClientNombre", mat_obj.getFirstname());
        bundle.putString("ClientEmpresa", mat_obj.getCompany());
        bundle.putString("ClientPoblacion", mat_obj.getCity());
        bundle.putString("ClientCP", mat_obj.getPostalCode());
        bundle.putString("ClientProvincia", mat_obj.getState());
        bundle.putString("ClientMovil", mat_obj.getMobile());
        bundle.putString("ClientCif", mat_obj.getVatNumber());
        bundle.putString("ClientApellido1", mat_obj.getLastname());
        bundle.putString("ClientApellido2", mat_obj.getSecondlastname());
        bundle.putString("ClientTelefono", mat_obj.getTelephone());
        bundle.putString("ClientDireccion", mat_obj.getAddress());
        bundle.putString("ClientMail", mat_obj.getMail());
        bundle.putString("textolegal", sTextLegal);
        // The observations are read straight from the etObservaciones field through the activity's
        // view tree, not from the reception object.
        bundle.putString("Observaciones", ((android.widget.EditText) findViewById(R.id.etObservaciones)).getText().toString());
        bundle.putString("Matricula", mat_obj.getPlate());
        bundle.putString("ModeloTaller", mat_obj.getTechnicalModel());
        bundle.putString("CodigoMotor", mat_obj.getMotorCode());
        bundle.putString("FechaMatriculacion", mat_obj.getPlateDate());
        bundle.putString("Modelo", mat_obj.getModel());
        bundle.putString("Color", mat_obj.getColor());
        bundle.putString("Bastidor", mat_obj.getVin());
        bundle.putString("Kms", recepcion.getKms());
        bundle.putString("Combustible", recepcion.getCombustible());
        bundle.putString("Rueda1", recepcion.getRueda1_mm());
        bundle.putString("Rueda2", recepcion.getRueda2_mm());
        bundle.putString("Rueda3", recepcion.getRueda3_mm());
        bundle.putString("Rueda4", recepcion.getRueda4_mm());
        bundle.putString("RuedaRec", recepcion.getRuedaRec_mm());
        bundle.putString("RuedaSecRec", recepcion.getSecSpareTyre());
        bundle.putString("FechaEntrega",recepcion.getFechaEntrega());
        bundle.putString("HoraEntrega",recepcion.getHoraEntrega());
        bundle.putString("Numero", recepcion.getNumero());
        bundle.putString("TipoHoja", recepcion.getTipoHoja());
        bundle.putString("Fecha", recepcion.getFecha());
        // The report works in a "temporal" folder inside the app's main directory.
        bundle.putString("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/"
                + "temporal");
        bundle.putString("Recepcionista", sNomUsuari);
        bundle.putString("FechaCaducidad", recepcion.getFechaCaducidad());
        bundle.putString("FechaAviso", recepcion.getFechaAviso());
        bundle.putBoolean("Finalizada", recepcion.getFinalizada());
        // The int flags become booleans only when they equal 1; a value of 2, for instance, gives
        // false. tyres_special carries the raw winter value.
        bundle.putBoolean("Sucio", recepcion.getSucio() == 1);
        bundle.putBoolean("Invierno", recepcion.getInvierno() == 1);
        bundle.putInt("tyres_special", recepcion.getInvierno());
        bundle.putString("sUrlDesperfectos",recepcion.getUrlDesperfectos());
        bundle.putString("NOR",recepcion.getNor());
        bundle.putInt("substitucion",recepcion.getSubstitucion());
        bundle.putInt("texto_legal_aceptado", recepcion.getTextoLegalAceptado());
        bundle.putInt("fleet",mat_obj.getFleet());
        bundle.putInt("spare_tyre",mat_obj.getSpareTyre());
        bundle.putInt("schedule_nor",recepcion.getScheduleNor());
        bundle.putString("keytag",recepcion.getKeytag());
        // Fluid and battery levels may be null. A missing level is sent as -1, so no oil reading
        // arrives as aceite -1.0.
        if (recepcion.getAceite()==null) bundle.putDouble("aceite",-1);
        else bundle.putDouble("aceite",recepcion.getAceite());
        if (recepcion.getRefrigerante()==null) bundle.putDouble("refrigerante",-1);
        else bundle.putDouble("refrigerante",recepcion.getRefrigerante());
        if (recepcion.getLimpias()==null) bundle.putDouble("limpias",-1);
        else bundle.putDouble("limpias",recepcion.getLimpias());
        if (recepcion.getBateria()==null) bundle.putDouble("bateria",-1);
        else bundle.putDouble("bateria",recepcion.getBateria());
        if (recepcion.getBrakeFluid()==null) bundle.putDouble("brakes",-1);
        else bundle.putDouble("brakes",recepcion.getBrakeFluid());
        if (recepcion.getSecFuel()==null) bundle.putDouble("sec_fuel",-1);
        else bundle.putDouble("sec_fuel",recepcion.getSecFuel());
        bundle.putBoolean("validada",recepcion.getValidada());
        bundle.putBoolean("oficial",mat_obj.getOficial());
        bundle.putInt("width", recepcion.getTyreWidth());
        bundle.putInt("aspect_ratio", recepcion.getTyreAspectRatio());
        bundle.putInt("diameter", recepcion.getTyreDiameter());
        bundle.putString("load_index", recepcion.getTyreLoadIndex());
        bundle.putString("speed_rating", recepcion.getTyreSpeedRating());
        bundle.putString("tyre_brand",recepcion.getTyreBrand());
        bundle.putLong("workshop_id", recepcion.getWorkshopId());

        intent.putExtra("motivos", listaMotivosRechazo);
        intent.putExtra("tipos_averia", listaTiposAveria);
        intent.putExtras(bundle);
        startActivityForResult(intent, Globals.CODE_REPORT);
    }

    /**
     * Starts the logout request, sets the global logging-out flag and shows a progress dialog. The
     * outcome is handled in syncDone by the handlerLogout branch.
     */
    @SuppressWarnings("unused")
    private void LogoutStart() {
        handlerLogout = new SyncHandlerLogout(this, this);
        handlerLogout.start();
        Globals.isLoginOut=true;
        progressDialog = Utils.showNewProgressDialog(this, progressDialog,
                getResources().getString(R.string.cerrando));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning screen before the request code is examined.
        Utils.checkResult(this, resultCode,logout);


        // Any OK or cancelled result re-enables the signature button, whichever screen returned.
        if ((resultCode == RESULT_OK || resultCode == RESULT_CANCELED) && bFirmaShown)
            bFirmaShown=false;

        if (requestCode==Globals.CODE_REPORT){

            if (data!=null)
            {
                // A successful report finalizes the reception. Setting in_envia_mail to 1 lets
                // saveRecepcion send the update even though the reception is now finalized. The
                // signer's email, image, id and name are stored along with the print choice as 1
                // or 0.
                if (resultCode==RESULT_OK)
                {
                    recepcion.setFinalizada(1);
                    Globals.in_envia_mail=1;
                    Bundle bundle = data.getExtras();
                    recepcion.setEmailFirma(bundle.getString("email"));
                    recepcion.setFirma(bundle.getString("firma"));
                    recepcion.setDniFirma(bundle.getString("dnifirma"));
                    recepcion.setNomFirma(bundle.getString("nomfirma"));

                    String fecha_entrega=bundle.getString("fechaentrega");
                    recepcion.setFechaEntrega(fecha_entrega);
                    String hora_entrega=bundle.getString("horaentrega");
                    recepcion.setHoraEntrega(hora_entrega);
                    recepcion.setPrint(bundle.getBoolean("print")?1:0);
                    String nor = bundle.getString("nor");
                    // A NOR from the report is kept only when a DMS is configured and the value is
                    // non-empty.
                    if (Globals.getvDMS(this)>0 && nor!=null && !nor.equalsIgnoreCase("")){
                        recepcion.setNor(nor);
                    }

                    bDataHasChanged = true;
                    // When offline, the user is told and nothing is sent. in_envia_mail then stays
                    // at 1 for a later save.
                    if (!Utils.checkInternetConnection(this))
                    {
                        Utils.showMessage(
                                getString(R.string.title_no_connection_data_check_connection),
                                getString(R.string.title_ok),
                                this);
                    }else{
                        saveRecepcion();
                    }

                    // Clears the signature email and image after saveRecepcion has passed them to
                    // the update handler as separate values.
                    recepcion.setEmailFirma("");
                    recepcion.setFirma("");

                    BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null && fragment.getTag().equals("fragment-main")) {
                        fragment.setMatricula(mat_obj);
                        fragment.setRecepcion(recepcion);
                        fragment.loadData();
                    } else {
                        goToMainFragment();
                    }

                    bFirmaShown=false;

                    // The closing screen receives the signer's email. finish removes this screen
                    // from the back stack.
                    Intent closed = new Intent(this, AutoReceptionClose.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("mail", bundle.getString("email"));
                    closed.putExtras(bundle1);
                    startActivity(closed);
                    finish();

                }
                else
                {
                    // Any other result that carries data still keeps the chosen delivery date,
                    // time and NOR, and saves them.
                    Bundle bundle = data.getExtras();
                    String fecha_entrega=bundle.getString("fechaentrega");
                    recepcion.setFechaEntrega(fecha_entrega);
                    String hora_entrega=bundle.getString("horaentrega");
                    recepcion.setHoraEntrega(hora_entrega);
                    String nor = bundle.getString("nor");
                    if (Globals.getvDMS(this)>0 && nor!=null && !nor.equalsIgnoreCase("")){
                        recepcion.setNor(nor);
                    }
                    saveRecepcion();

                }
            }

        }
        else if (requestCode == Globals.CODE_OFERTAS_LIST) {
            // The flag is reset first so offers can be reopened. "T", in any case, marks offers as
            // selected and any other value clears them. A missing bundle leaves the selection
            // unchanged.
            bOfertasShown=false;
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    String sisofertas=bundle.getString("Ofertas");
                    if (sisofertas!=null && sisofertas.equalsIgnoreCase("T"))
                        recepcion.setOfertasSelected(1);
                    else
                        recepcion.setOfertasSelected(0);
                }
            }
            Utils.checkResult(this, resultCode,logout);

        } else if (requestCode == Globals.CODE_FECHA_ENTREGA) {
            if (resultCode == RESULT_OK){
                bDeliveryDateShown=false;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String fecha=bundle.getString("fecha");
                    String hora=bundle.getString("hora");
                    recepcion.setFechaEntrega(fecha);
                    // A time that already contains "/" is treated as a full date-time. Otherwise
                    // the date is prefixed, so "10:30" becomes fecha + " 10:30".
                    if (hora.contains("/"))
                        recepcion.setHoraEntrega(hora);
                    else
                        recepcion.setHoraEntrega(fecha+ " "+hora);
                    BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null && fragment.getTag().equals("fragment-main")) {
                        ((AutorMainFragment)fragment).reloadDeliveryDate();
                    }
                }
            }
            // Reset for every result, including a cancelled picker, so the date screen can be
            // opened again.
            bDeliveryDateShown=false;
        }else if (requestCode==Globals.CODE_SPEAK){
            // The recognizer's result intent is handed unchanged to the main fragment.
            if (data!=null){
                BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fragment != null && fragment.getTag().equals("fragment-main")) {
                    ((AutorMainFragment)fragment).openSpeakDialog(data);
                }
            }
        }
    }

    /**
     * Stores the vehicle and fills the header. A null name part appears as "null" in the client
     * line, since String.format prints it that way.
     */
    private void loadMatriculaData(Vehicle mat_obj) {
        this.mat_obj = mat_obj;
        mat_obj.getPlate();
        tvmatricula.setText(this.mat_obj.getPlate());

        tvcliente.setText(String.format("%s %s %s",
                this.mat_obj.getFirstname(),
                this.mat_obj.getLastname(),
                this.mat_obj.getSecondlastname()));
        tvmodelo.setText(this.mat_obj.getModel());

        // When online, an official brand's logo is fetched at width 400 using the validation key
        // and the current reception's importer id, then scaled into a 400 by 400 box. Unofficial
        // brands get the default drawable. When offline, the logo view is left as it is.
        if (Utils.checkInternetConnection(this)) {
            if (this.mat_obj.getOficial()) {
                String url = Globals.getvHost()
                        + "/wsaux/Service.svc/GetImage?action=brand&id=%d&width=%d&validation_key=%s&importador=%d";
                url = String.format(url,
                        mat_obj.getBrandId(),
                        400,
                        Globals.getvValidation_key(),
                        recepcion.getImporterId());
                RequestBuilder requestBuilder = Glide.with(this)
                        .load(Utils.getImageUrlEncode(url));
                requestBuilder = (RequestBuilder) ((RequestBuilder) requestBuilder.override(400, 400))
                        .centerInside();
                requestBuilder.into(imgMarca);
            } else {
                imgMarca.setImageResource(R.drawable.btnmain);
            }

            imgMarca.setBackgroundColor(Theme.getBrandColor());
        }
        // Reloads the brand colour from this vehicle, then repaints the bar, labels and logo
        // background.
        loadBrandColors();
        setBrandColor();

    }

    /**
     * Asks the server to create a reception for the current vehicle, company, client, receptor and
     * schedule. When offline, nothing happens and no message is shown. The loading dialog stays up
     * until syncDone hides it.
     */
    private void addReception() {
            if (Utils.checkInternetConnection(this)) {
                handlerAddRA = new SyncHandlerAddRA(this, this);
                handlerAddRA.setMatricula(mat_obj.getPlate());
                handlerAddRA.setId_matricula(String.valueOf(mat_obj.getId()));
                handlerAddRA.setId_empresa(sIdEmpresa);
                handlerAddRA.setId_cliente(String.valueOf(mat_obj.getClientId()));
                handlerAddRA.setId_receptor(sIdReceptor);
                handlerAddRA.setId_schedule(id_schedule);
                handlerAddRA.setAutoreception(1L); //Set autoreception true
                handlerAddRA.start();
                loading();
            }
    }

    /**
     * Public entry point used by the fragment. It saves without opening a closing dialog.
     */
    public void saveRecepcion() {
        saveRecepcion(false,"");
    }

    /**
     * First copies the fragment's edits into recepcion. The reception update is started only when
     * data changed or the reception is finalized, and the id is a real server id. The damage
     * upload is started on its own when the damage list changed.
     */
    private void saveRecepcion (boolean cerrar,String text) {
        checkSaveData();
        if ((bDataHasChanged || recepcion.getFinalizada()) && !(recepcion.getId().equals("")) && !(recepcion.getId().equals("0"))) {
            try {

                if (recepcion.getKms().compareTo("")==0)
                    recepcion.setKms("");

                if (recepcion.getCombustible().compareTo("")==0)
                    recepcion.setCombustible("");

                // A finalized reception is resent only while a signature is pending. For example,
                // right after a successful report (finalized, in_envia_mail 1) the update goes out
                // and the flag drops to 0, so later saves skip it.
                if (!recepcion.getFinalizada() || Globals.in_envia_mail==1) {
                    handlerUpdateAutoReception = new SyncHandlerUpdateAutoReception(this, this);
                    recepcion.setIdCliente(mat_obj.getClientId());
                    // A non-numeric company id makes parseLong throw. The catch below prints the
                    // error and the update is not started.
                    recepcion.setIdEmpresa(Long.parseLong(sIdEmpresa));
                    handlerUpdateAutoReception.setRecepcion(recepcion);
                    handlerUpdateAutoReception.setEmail(recepcion.getEmailFirma());
                    handlerUpdateAutoReception.setFirma(recepcion.getFirma());
                    handlerUpdateAutoReception.setDniFirma(recepcion.getDniFirma());
                    handlerUpdateAutoReception.setNomFirma(recepcion.getNomFirma());
                    handlerUpdateAutoReception.setPrint(recepcion.getPrint());
                    handlerUpdateAutoReception.setObservaciones(((android.widget.EditText) findViewById(R.id.etObservaciones)).getText().toString());
                    handlerUpdateAutoReception.start();
                    Globals.in_envia_mail = 0;
                }

                // A closing dialog with the given text is shown only when cerrar is set and no
                // dialog is already open.
                if (cerrar && progressDialog==null)
                    loading(text);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // At most one damage upload runs at a time, because the field is cleared only when the
        // upload reports completion.
        if (handlerUpdateAverias==null && bAveriasHasChanged) {
            handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
            handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
            handlerUpdateAverias.setAverias(recepcion.getAverias());
            handlerUpdateAverias.start();
            Utils.dlog("MainActivity handlerUpdateAverias start");
        }
    }

    /**
     * The fragment currently in the container writes its pending edits into the shared objects.
     */
    private void checkSaveData() {
        BaseFragment theFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

        if (theFragment!=null) {
            theFragment.saveData();
        }
    }

    /**
     * Installs the main fragment under the tag "fragment-main", which the other methods check
     * before refreshing it in place.
     */
    private void goToMainFragment() {
        if (mainFragment==null)
            mainFragment = new AutorMainFragment();

        mainFragment.setMatricula(mat_obj);
        mainFragment.setRecepcion(recepcion);
        Utils.FragmentTransition((BaseActivity) ctx, R.id.container, mainFragment, "fragment-main", false);
    }

    /**
     * Called after a vehicle is loaded. It paints the button bar and logo background in the brand
     * colour and colours the two labels.
     */
    private void setBrandColor() {
        LinearLayout lp = (LinearLayout) findViewById(R.id.lupButtons);
        lp.setBackgroundColor(Theme.getBrandColor());
        TextView tvFirma=(TextView)findViewById(R.id.tvFirma);
        tvFirma.setTextColor(Theme.getBrandColor());
        TextView tvOffers=(TextView)findViewById(R.id.tvOffers);
        tvOffers.setTextColor(Theme.getBrandColor());
        imgMarca.setBackgroundColor(Theme.getBrandColor());
    }

    /**
     * Called once in onCreate, with the same steps as setBrandColor.
     */
    private void setActivityBrandColor() {

        LinearLayout lp = (LinearLayout) findViewById(R.id.lupButtons);
        lp.setBackgroundColor(Theme.getBrandColor());
        TextView tvFirma=(TextView)findViewById(R.id.tvFirma);
        tvFirma.setTextColor(Theme.getBrandColor());
        TextView tvOffers=(TextView)findViewById(R.id.tvOffers);
        tvOffers.setTextColor(Theme.getBrandColor());
        imgMarca.setBackgroundColor(Theme.getBrandColor());
    }
    /**
     * Only runs when no global colour is configured. A vehicle colour string such as "#FF0000" is
     * parsed. An empty or unparseable value falls back to the selected_list_item colour. With no
     * vehicle, Theme keeps its current colour.
     */
    private void loadBrandColors() {
        if (Globals.getvColor(this).isEmpty()) {
            if (mat_obj!=null) {
                if (mat_obj.getBrandColor().compareTo("") != 0) {
                    try {
                        Theme.setBrandColor(Color.parseColor(mat_obj.getBrandColor()));
                    } catch (Exception e) {
                        Theme.setBrandColor(getResources().getColor(R.color.selected_list_item));
                    }
                } else {
                    Theme.setBrandColor(getResources().getColor(R.color.selected_list_item));
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reopens both launch guards whenever the screen comes back to the foreground, even if no
     * result path reset them.
     */
    @Override
    public void onResume() {
        super.onResume();
        bOfertasShown=false;
        bFirmaShown=false;
    }

    /**
     * Asks the server for the reception's kit selection. It only runs when the id is non-empty,
     * and the id must be numeric for Long.valueOf. The answer is merged in syncDone.
     */
    private void reloadReceptionSelectedKits() {
        if (recepcion.getId() != null && recepcion.getId().length() > 0){
            handlerGetRecepcionKitsStatus = new SyncHandlerGetRecepcionKitsStatus(this, this);
            handlerGetRecepcionKitsStatus.setId_ra(Long.valueOf(recepcion.getId()));
            handlerGetRecepcionKitsStatus.start();
        }
    }

    /**
     * Saves the identifiers, reception, vehicle and lists. Handler fields and the shown-screen
     * flags are not kept, so they start fresh after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bastidorws", bastidorws);
        outState.putString("sTextLegal", sTextLegal);
        outState.putString("sIdReceptor" , sIdReceptor);
        outState.putString("sNomUsuari", sNomUsuari);
        outState.putString("sIdEmpresa", sIdEmpresa);
        outState.putParcelable("recepcion", recepcion);
        outState.putParcelable("mat_obj", mat_obj);
        outState.putStringArrayList("listatipohoja", listatipohoja);

        outState.putParcelableArrayList("listaMotivosRechazo", listaMotivosRechazo);
        outState.putParcelableArrayList("listaTiposAveria", listaTiposAveria);
        outState.putParcelableArrayList("listaMarcas", listaMarcas);
        outState.putParcelableArrayList("empreses",empreses);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        if (inState != null) {
            bastidorws=inState.getInt("bastidorws");
            sTextLegal = inState.getString("sTextLegal");
            sIdReceptor=inState.getString("sIdReceptor");
            sNomUsuari=inState.getString("sNomUsuari");
            sIdEmpresa=inState.getString("sIdEmpresa");
            recepcion=inState.getParcelable("recepcion");
            mat_obj=inState.getParcelable("mat_obj");
            listatipohoja=inState.getStringArrayList("listatipohoja");
            listaMotivosRechazo=inState.getParcelableArrayList("listaMotivosRechazo");
            listaTiposAveria=inState.getParcelableArrayList("listaTiposAveria");
            listaMarcas=inState.getParcelableArrayList("listaMarcas");
            empreses=inState.getParcelableArrayList("empreses");
            if (mat_obj!=null){
                loadMatriculaData(mat_obj);
            }
        }
    }

    /**
     * Both the delivery date and time must be non-empty. Otherwise the user is told they are
     * mandatory and false is returned.
     */
    private boolean checDeliveryDate(){
        if (recepcion.getFechaEntrega().equalsIgnoreCase("") ||
                recepcion.getHoraEntrega().equalsIgnoreCase("")){
            Utils.showMessage(getString(R.string.title_fecha_hora_entrega_obligatorio),
                    getString(R.string.title_ok),
                    this);
            return false;
        }else{
            return true;
        }
    }

    /**
     * Error-path callback. It frees the matching handler field, as syncDone does, and passes the
     * error text to Utils.parseHandlerMessage.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        if (handler == handlerAddRA){
            handlerAddRA = null;
        } else if (handler == handlerUpdateAutoReception ){
            handlerUpdateAutoReception = null;
        } else if(handler == handlerLogout) {
            handlerLogout = null;
        } else if (handler == handlerUpdateAverias ){
            handlerUpdateAverias = null;
        }

        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }

    /**
     * Back is ignored. The screen is left through the finish calls for logout, a session error or
     * a completed report.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Set by the fragment when damages are edited. saveRecepcion reads it to decide whether to
     * upload them.
     */
    public void setAveriasHasChanged(boolean averiasHasChanged) {
        bAveriasHasChanged = averiasHasChanged;
    }

    /**
     * Set by the fragment when reception data is edited. It is one of the conditions saveRecepcion
     * uses to send the update.
     */
    public void setDataHasChanged(boolean dataHasChanged) {
        bDataHasChanged = dataHasChanged;
    }


}
