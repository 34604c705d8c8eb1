package ifs.ra.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDeliveryInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Delivery preview built from intent extras and a SyncHandlerGetDeliveryInfo response. The sign,
 * acceptance and bill buttons are shown or hidden from that data.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {

    private TextView tvClienteNombreTitle;
    private TextView tvItv;
    private TextView tvItvTitle;

    private long subdivision_id;
    private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();
    private LinearLayout lAveriesContainer;
    private LinearLayout lAveries;
    private TextView tvFechaAvisoLabel;
    private TextView tvFechaAviso;
    private TextView tvDimensionesLabel;
    private TextView tvRearDimensionesLabel;
    private TextView tvRearDimensiones;
    private TextView tvFechaTitle;
    private TextView tvFecha;
    private TextView tvClienteCPostalTitle;
    private TextView tvClienteCPostal;
    private TextView tvClienteEmailTitle;
    private TextView tvClienteEmail;
    private TextView tvClienteDireccionTitle;
    private TextView tvClienteDireccion;
    private TextView tvClienteNombre;
    private TextView tvClienteTel;
    private TextView tvClienteTelTitle;
    private TextView tvClientePoblacion;
    private TextView tvClientePoblacionTitle;
    private TextView tvClienteTipo;
    private TextView tvClienteTipoTitle;
    private TextView tvNor;
    private TextView tvLabelNor;
    private TextView tvKeytag;
    private TextView tvLabelKeytag;
    private TextView tvRecepcionActivaTitle;
    private TextView tvRecepcionActiva;
    private TextView tvVehiculoMatricula;
    private TextView tvVehiculoMatriculaTitle;
    private TextView tvVehiculoMarca;
    private TextView tvVehiculoMarcaTitle;
    private TextView tvVehiculoBastidor;
    private TextView tvVehiculoKms;
    private TextView tvVehiculoBastidorTitle;
    private TextView tvVehiculoKmsTitle;
    private TextView tvNivelesTitle;
    private TextView tvRunningHours;
    private TextView tvRunningHoursLabel;
    private TextView tvAceite;
    private TextView tvAceiteTitle;
    private TextView tvBateria;
    private TextView tvBateriaTitle;
    private TextView tvBrakes;
    private TextView tvBrakesTitle;
    private TextView tvSteeringWheel;
    private TextView tvSteeringWheelTitle;
    private TextView tvAdblue;
    private TextView tvAdblueTitle;
    private TextView tvSecFuel;
    private TextView tvRefrigerante;
    private TextView tvRefrigeranteTitle;
    private TextView tvLimpias;
    private TextView tvLimpiasTitle;
    private TextView tvModelYear;
    private TextView tvModelYearTitle;
    private TextView tvClientCountry;
    private TextView tvClientCountryTitle;
    private TextView tvVehiculoColor;
    private TextView tvVehiculoColorTitle;
    private TextView tvVehiculoFechaMatriculacion;
    private TextView tvVehiculoFechaMatriculacionTitle;
    private TextView tvVehiculoCodigoMotor;
    private TextView tvVehiculoCodigoMotorTitle;
    private TextView tvInvierno;
    private TextView tvInviernoLabel;
    private TextView tvReceptorTitle;
    private TextView tvReceptor;
    private ImageView ivReceptor;
    private ImageView ivFirmaCliente;
    private TextView tvFirmaTitle;
    private TextView tvClienteFirmaNameTitle;
    private TextView tvClienteFirmaName;
    private TextView tvClienteFirmaIdTitle;
    private TextView tvClienteFirmaId;
    private TextView tvDimensiones;
    private TextView tvServiceAdvisorTitle;
    private TextView tvServiceAdvisor;
    private TextView tvServiceAdvisorMailTitle;
    private TextView tvServiceAdvisorMail;
    private ImageView btnfirma;
    private ImageView chkSubstitucion;
    private TextView tvSubstitucionTitle;
    private TextView tvSubstitucion;
    private LinearLayout llSubstitucion;
    private ImageView btnaceptar;
    private Button btnWorkshop;
    private TextView tvFechaEntregaFinalizada;
    private TextView tvFechaEntregaFinalizadaTitle;
    private TextView tvFechaEntregaTitle;
    private EditText tvFechaHoraEntrega;
    private TextView tvMarcaNombre;
    private TextView tvMarcaInfo;
    private ImageView ivEmpresaLogo;
    private ImageView ivMarcaLogo;
    private TextView tvTotalLabel;
    private TextView tvIVALabel;
    private TextView tvTotalKitsLabel;
    private TextView tvTotalOfertasLabel;
    private TextView tvTotalSinIVALabel;
    private TextView tvSucio;
    private TextView tvFleetTitle;
    private TextView tvFleet;
    private ImageView ivDesperfectos;
    /**
     * Set from the can_close extra; only decides whether the sign button is enabled.
     */
    private boolean bCanClose;
    private Delivery delivery;
    private TextView tvAgreementNumberTitleDl;
    private TextView tvAgreementNumberDl;
    /**
     * Boxed value, first read from the delivery parcel, then replaced from the server response.
     */
    private Double runningHours;
    private LinearLayout llRunningHours;
    private ImageView btnAcceptance;
    private ImageView btnBill;
    private LinearLayout llTextoLegalContainer;
    private ImageView chkTextoLegalAceptado;
    private String code;
    private boolean bFromTA;
    private LinearLayout llTachograph_date;
    private TextView tvTachograph_dateTitle;
    private TextView tvTachograph_date;
    private LinearLayout llfirmesContainer;
    private TextView tvIpvMandatory;
    private ImageView ivIpvMandatory;

    /**
     * Reads the intent extras. Both the extras bundle and the delivery parcel must be present,
     * since both are dereferenced without a check.
     */
    private void getBundle() {
        Bundle extras = this.getIntent().getExtras();

        delivery = extras.getParcelable("delivery");

        // motivos keeps its empty list unless the extra is an ArrayList. The cast does not check
        // the element type.
        Serializable motivosSerializable = extras.getSerializable("rejection_reasons");
        if (motivosSerializable != null && motivosSerializable instanceof ArrayList<?>)
            motivos = (ArrayList<MotivoRechazo>) motivosSerializable;
        bCanClose = extras.getBoolean("can_close");

        // Only the first unmet checklist requirement is shown, checked in this order: general,
        // photo, description. A requirement counts as unmet only when its extra is present and
        // false; a missing extra shows nothing. These views are changed here, so they must be
        // bound before getBundle runs.
        if (this.getIntent().hasExtra("mandatory_checklists_answered") && !extras.getBoolean("mandatory_checklists_answered")) {
            tvIpvMandatory.setVisibility(View.VISIBLE);
            ivIpvMandatory.setVisibility(View.VISIBLE);
            ivIpvMandatory.setColorFilter(getResources().getColor(R.color.warning_orange));
        } else if (this.getIntent().hasExtra("mandatory_checklists_photo_answered") && !extras.getBoolean("mandatory_checklists_photo_answered")) {
            tvIpvMandatory.setVisibility(View.VISIBLE);
            ivIpvMandatory.setVisibility(View.VISIBLE);
            tvIpvMandatory.setText(getString(R.string.titulo_avisos_checklist_photo_info));
            ivIpvMandatory.setColorFilter(getResources().getColor(R.color.warning_orange));
        } else if (this.getIntent().hasExtra("mandatory_checklists_description_answered") && !extras.getBoolean("mandatory_checklists_description_answered")) {
            tvIpvMandatory.setVisibility(View.VISIBLE);
            ivIpvMandatory.setVisibility(View.VISIBLE);
            tvIpvMandatory.setText(getString(R.string.titulo_avisos_checklist_description_info));
            ivIpvMandatory.setColorFilter(getResources().getColor(R.color.warning_orange));
        }

        // Missing extras leave subdivision_id at 0, code at null and bFromTA at false.
        if (this.getIntent().hasExtra("subdivision_id"))
            subdivision_id = extras.getLong("subdivision_id");

        if (this.getIntent().hasExtra("code"))
            code = extras.getString("code");

        if (this.getIntent().hasExtra("from_ta"))
            bFromTA = extras.getBoolean("from_ta");

        boolean hideClientSignatureOptions = false;
        if (this.getIntent().hasExtra("hideClientSignatureOptions")) {
            hideClientSignatureOptions = extras.getBoolean("hideClientSignatureOptions");
        }
        // The options layout may be absent from the inflated layout. Here it is only ever hidden,
        // never shown.
        ConstraintLayout bankConstraintLayout = findViewById(R.id.ClientSignatureOptionsLayout);
        if (bankConstraintLayout != null) {
            if (hideClientSignatureOptions) {
                bankConstraintLayout.setVisibility(View.GONE);
            }
        }

        // Initial value from the parcel. getData later replaces it with the value from the server
        // response.
        runningHours = delivery.getRunningHours();
    }

    /**
     * Fills the preview from the server response. Must run after getBundle, because it reads
     * delivery, code, bCanClose and subdivision_id set there.
     */
    private void getData(SyncHandlerGetDeliveryInfo info) {

        // Brand colours from the vehicle are applied only when Globals has no colour set;
        // otherwise the current Theme colour is kept. Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse.
        if (Globals.getvColor(this).isEmpty()) {
            if (info.getMatricula().getBrandColor() != null && !info.getMatricula().getBrandColor().isEmpty()) {
                Theme.setBrandColor(Color.parseColor(info.getMatricula().getBrandColor()));
                brand_primary_color = Color.parseColor(info.getMatricula().getBrandColor());

                if (info.getMatricula().brand_text_color.compareTo("") != 0)
                    Theme.setTextColor(Color.parseColor(info.getMatricula().brand_text_color));

                // With no secondary colour, the primary brand colour is reused as the secondary
                // one.
                if (info.getMatricula().secondary_brand_color.compareTo("") != 0)
                    Theme.setSecondaryColor(Color.parseColor(info.getMatricula().secondary_brand_color));
                else
                    Theme.setSecondaryColor(Color.parseColor(info.getMatricula().getBrandColor()));
            }
        } else {
            brand_primary_color = Theme.getBrandColor();
        }

        // When a reception is present, its subdivision replaces the value passed in the intent.
        if (info.getReception() != null)
            subdivision_id = info.getReception().subdivision_id;

        client_id = info.getMatricula().getClientId();
        vehicle_id = info.getMatricula().getId();
        vehicle_client_id = info.getDelivery().vehicle_client_id;
        acceptance_contact_method = info.getDelivery().acceptance_contact_method;
        // finalizada becomes true when a code was passed and an acceptance contact method is set,
        // or when the delivery status is 2. code comes from the intent, so getBundle must have run
        // before this.
        if ((!code.isEmpty() && acceptance_contact_method > 0) || delivery.getStatus() == 2)
            finalizada = true;
        loadColors();

        delivery.setNextVisit(info.getDelivery().getNextVisit());
        delivery.signature_client_name = info.getDelivery().signature_client_name;
        delivery.signature_client_id = info.getDelivery().signature_client_id;

        ID_RA_RECEPCION = info.getReception().getId();
        ID_RA_REPARATION = info.getReparation().getId();

        averias = info.getActions();

        runningHours = info.getDelivery().getRunningHours();
        workshop_id = info.getReception().getWorkshopId();

        IdMarca = info.getMatricula().getBrandId();

        if (workshop_id < 0)
            tvWorkshop.setText(getWorkShopName(workshop_id));

        sCifClient = info.getCliente().getVat_number();

        client_type = info.getCliente().getType();

        tvMarcaNombre.setText(info.getReception().getNomEmp());

        // Seven lines: VAT id, address, postal code and town on one line, province, phone and web.
        // A non-empty timetable adds an eighth line.
        String tvMarcaInfoString = String.format("%s\n%s\n%s %s\n%s\n%s\n%s", info.getReception().getCifEmp(), info.getReception().getDireccioEmp(), info.getReception().getCPEmp(), info.getReception().getPoblacioEmp(),
                info.getReception().getProvinciaEmp(), info.getReception().getTelefonEmp(), info.getReception().getWebEmp());
        if (info.getReception().getCompanyTimetable() != null && info.getReception().getCompanyTimetable().length() > 0) {
            tvMarcaInfoString = tvMarcaInfoString + String.format("\n%s", info.getReception().getCompanyTimetable());
        }

        tvMarcaInfo.setText(tvMarcaInfoString);

        oficial = info.getMatricula().getOficial();

        String strFecha = info.getReception().getFecha();
        tvFecha.setText(Utils.getDateTimeFormat(strFecha, this) + " " + Utils.getTimeFromDate(strFecha));

        long importerId = info.getReception().getImporterId();
        String urlEmpresa;
        // Logo choice: with a Globals colour set, the company logo; otherwise the brand logo with
        // the importer id when oficial, else the company logo. All request width 200 and are
        // fitted into 200x100.
        if (!Globals.getvColor(this).isEmpty()) {
            urlEmpresa = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", info.getReception().getIdEmpresa(), 200, Globals.getvValidation_key());
        } else

        if (oficial)
            urlEmpresa = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=brand&id=%d&width=%d&validation_key=%s&importador=%d", info.getMatricula().getBrandId(), 200, Globals.getvValidation_key(), importerId);
        else
            urlEmpresa = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", info.getReception().getIdEmpresa(), 200, Globals.getvValidation_key());
        Picasso.with(this).load(Utils.getImageUrlEncode(urlEmpresa)).resize(200, 100).centerInside().into(ivEmpresaLogo);

        ivMarcaLogo.setVisibility(View.GONE);

        // Each label gets a colon appended to its current text, so every call adds another one.
        // Running getData twice on the same views gives "Label::".
        tvLabelNor.setText(tvLabelNor.getText().toString() + ":");
        tvLabelKeytag.setText(tvLabelKeytag.getText().toString() + ":");

        tvRecepcionActivaTitle.setText(tvRecepcionActivaTitle.getText().toString() + ":");
        // A reception id of "0" is shown as "-".
        if (info.getReception().getId().compareTo("0") == 0) {
            tvRecepcionActiva.setText("-");
        } else {
            tvRecepcionActiva.setText(info.getReception().getId());
        }
        tvClienteTipoTitle.setText(tvClienteTipoTitle.getText() + ":");
        tvClienteTipo.setText(info.getReception().getTipoHoja());
        sNombreClient = info.getReception().getClient();

        tvClienteNombre.setText(sNombreClient);
        tvClientePoblacion.setText(info.getCliente().getCity());

        String sPhone = info.getCliente().getTelephone();
        String sMobile = info.getCliente().getMobile();

        String separators;
        // " / " is used only when both numbers are non-empty, e.g. "912345678 / 600123456".
        if (sPhone != null && sPhone.length() > 0 && sMobile != null && sMobile.length() > 0)
            separators = " / ";
        else
            separators = "";

        tvClienteTel.setText(String.format("%s%s%s", sPhone, separators, sMobile));
        tvClienteDireccion.setText(info.getCliente().getdireccion() + "  " + info.getCliente().getaddress_extension());
        tvClienteCPostal.setText(info.getCliente().getCodigoPostal());

        sMailClient = info.getCliente().getMail();
        client_signature_mobile = this.sMobile = info.getCliente().getMobile();

        // The email is lowercased before it is shown and stored; null stays null.
        if (sMailClient != null)
            sMailClient = sMailClient.toLowerCase();
        tvClienteEmail.setText(sMailClient);
        tvClientCountry.setText(info.getCliente().getCountry());

        tvVehiculoMatricula.setText(info.getReception().getMatricula());
        tvVehiculoMarca.setText(info.getReception().getBrand());
        tvVehiculoModelo.setText(info.getReception().getModel());
        tvVehiculoModTaller.setText(info.getMatricula().getTechnicalModel());
        String vCOlor = info.getMatricula().getColor();

        if (vCOlor != null)
            tvVehiculoColor.setText(vCOlor.toLowerCase());

        // Kilometres are shown only above zero; zero or less leaves the field empty.
        if (info.getReparation().getKm() > 0)
            tvVehiculoKms.setText(Utils.getFormatedKms(this, info.getReparation().getKm().toString()));
        else
            tvVehiculoKms.setText("");

        String kmsUnit = getResources().getString(R.string.Kms);

        if (Globals.getvUnitsSystem(this) > 0) {
            kmsUnit = getResources().getString(R.string.miles);
        }

        // The unit title is set before the colon is appended further down, so it reads "miles:" or
        // the Kms equivalent.
        tvVehiculoKmsTitle.setText(kmsUnit);
        tvVehiculoBastidor.setText(info.getMatricula().getVin());

        tvVehiculoCodigoMotorTitle.setText(tvVehiculoCodigoMotorTitle.getText().toString() + ":");
        tvVehiculoCodigoMotor.setText(info.getMatricula().getMotorCode());

        tvModelYearTitle.setText(tvModelYearTitle.getText().toString() + ":");
        if (info.getMatricula().getModelYear() > 0) {
            tvModelYear.setText(String.format("%d", info.getMatricula().getModelYear()));
        }
        tvVehiculoFechaMatriculacionTitle.setText(tvVehiculoFechaMatriculacionTitle.getText().toString() + ":");
        tvVehiculoFechaMatriculacion.setText(Utils.getDateTimeFormat(Utils.geDateTimeFromString(info.getMatricula().getPlateDate()), this));

        tvFleetTitle.setText(tvFleetTitle.getText().toString() + ":");

        LinearLayout llfleet = findViewById(R.id.llfleet);
        if (llfleet != null)
            llfleet.setVisibility(View.GONE);

        // The fleet row is shown only where IsVGF holds for the delivery's branch. A fleet value
        // of 1 reads as yes.
        if (CheckDealerType.Companion.IsVGF(this, delivery.getBranch_Id())) {
            if (info.getMatricula().getFleet() == 1)
                tvFleet.setText(getResources().getString(R.string.si));
            else
                tvFleet.setText(getResources().getString(R.string.no));
            // Upper-cases the first letter and lower-cases the rest, e.g. "SI" becomes "Si". The
            // resource string must not be empty, or substring throws.
            tvFleet.setText(tvFleet.getText().toString().substring(0, 1).toUpperCase() + tvFleet.getText().toString().substring(1).toLowerCase());

            tvFleetTitle.setVisibility(View.VISIBLE);
            tvFleet.setVisibility(View.VISIBLE);
        } else {
            tvFleetTitle.setVisibility(View.GONE);
            tvFleet.setVisibility(View.GONE);
        }

        tvServiceAdvisorTitle.setText(tvServiceAdvisorTitle.getText().toString() + ":");
        tvServiceAdvisor.setText(Globals.getvUserNombreCompleto());
        tvServiceAdvisorMailTitle.setText(tvServiceAdvisorMailTitle.getText().toString() + ":");

        tvServiceAdvisorMail.setText(Globals.getvUserMail());

        tvClienteNombreTitle.setText(tvClienteNombreTitle.getText() + ":");
        tvClientePoblacionTitle.setText(tvClientePoblacionTitle.getText() + ":");
        tvClienteTelTitle.setText(tvClienteTelTitle.getText() + ":");
        tvClienteDireccionTitle.setText(tvClienteDireccionTitle.getText() + ":");
        tvClienteCPostalTitle.setText(tvClienteCPostalTitle.getText() + ":");
        tvClienteEmailTitle.setText(tvClienteEmailTitle.getText() + ":");
        tvClientCountryTitle.setText(tvClientCountryTitle.getText() + ":");
        tvVehiculoMatriculaTitle.setText(tvVehiculoMatriculaTitle.getText() + ":");
        tvVehiculoMarcaTitle.setText(tvVehiculoMarcaTitle.getText() + ":");
        tvVehiculoModeloTitle.setText(tvVehiculoModeloTitle.getText() + ":");
        tvVehiculoBastidorTitle.setText(tvVehiculoBastidorTitle.getText() + ":");
        tvVehiculoColorTitle.setText(tvVehiculoColorTitle.getText() + ":");

        tvVehiculoModTallerTitle.setText(tvVehiculoModTallerTitle.getText() + ":");

        tvVehiculoKmsTitle.setText(tvVehiculoKmsTitle.getText() + ":");
        tvVehiculoNivelCombTitle.setText(tvVehiculoNivelCombTitle.getText() + ":");

        String tituloNiveles;

        tituloNiveles = getResources().getString(R.string.title_report_levels);

        tvNivelesTitle.setText(tituloNiveles);

        tvAceiteTitle.setText(tvAceiteTitle.getText() + ":");
        tvRefrigeranteTitle.setText(tvRefrigeranteTitle.getText() + ":");
        tvLimpiasTitle.setText(tvLimpiasTitle.getText() + ":");
        tvBateriaTitle.setText(tvBateriaTitle.getText() + ":");
        tvBrakesTitle.setText(tvBrakesTitle.getText() + ":");
        tvSteeringWheelTitle.setText(tvSteeringWheelTitle.getText() + ":");
        tvAdblueTitle.setText(tvAdblueTitle.getText() + ":");
        tvRunningHoursLabel.setText(tvRunningHoursLabel.getText() + ":");

        // Fuel shows " -/8" when null or exactly -1.0. Any exception while reading or formatting
        // falls back to an empty double format.
        try {
            Double d = info.getReparation().getFuel();
            if (d != null && d != -1.0) {
                tvVehiculoNivelComb.setText(getLevelDisplayValue(d));
            } else {
                tvVehiculoNivelComb.setText(" -/8");
            }
        } catch (Exception ex) {
            tvVehiculoNivelComb.setText(Utils.getDoubleFormat(""));
        }

        // Each level prefers the reparation value and falls back to the reception value. When both
        // are null, the field keeps its previous value.
        if (info.getReparation().getSteeringWheel() != null)
            steering_wheel = info.getReparation().getSteeringWheel();
        else if (info.getReception().getSteeringWheel() != null)
            steering_wheel = info.getReception().getSteeringWheel();

        if (info.getReparation().getAdblue() != null)
            adblue = info.getReparation().getAdblue();
        else if (info.getReception().getAdblue() != null)
            adblue = info.getReception().getAdblue();

        if (info.getReparation().getOil() != null)
            aceite = info.getReparation().getOil();
        else if (info.getReception().getAceite() != null)
            aceite = info.getReception().getAceite();

        if (info.getReparation().getCoolant() != null)
            refrigerante = info.getReparation().getCoolant();
        else if (info.getReception().getRefrigerante() != null)
            refrigerante = info.getReception().getRefrigerante();


        if (info.getReparation().getWindscreen_washer() != null)
            limpias = info.getReparation().getWindscreen_washer();
        else if (info.getReception().getLimpias() != null)
            limpias = info.getReception().getLimpias();

        if (info.getReparation().getBattery() != null)
            bateria = info.getReparation().getBattery();
        else if (info.getReception().getBateria() != null)
            bateria = info.getReception().getBateria();


        if (info.getReparation().getBrakeFluid() != null)
            brakes = info.getReparation().getBrakeFluid();
        else if (info.getReception().getBrakeFluid() != null)
            brakes = info.getReception().getBrakeFluid();

        if (info.getReparation().getSecFuel() != null)
            sec_fuel = info.getReparation().getSecFuel();
        else if (info.getReception().getSecFuel() != null)
            sec_fuel = info.getReception().getSecFuel();

        // A null or negative level is shown as the placeholder " -/8".
        if (aceite != null && aceite >= 0)
            tvAceite.setText(getLevelDisplayValue(aceite));
        else
            tvAceite.setText(" -/8");
        if (refrigerante != null && refrigerante >= 0)
            tvRefrigerante.setText(getLevelDisplayValue(refrigerante));
        else
            tvRefrigerante.setText(" -/8");
        if (limpias != null && limpias >= 0)
            tvLimpias.setText(getLevelDisplayValue(limpias));
        else
            tvLimpias.setText(" -/8");

        code_motor_type = info.getReception().getCode_motor_type();

        // For electric motors the fuel row is relabelled as battery, and the separate battery row
        // and its separator are hidden. This replaces the title that already had a colon, so the
        // colon is added again here.
        if (Utils.IsVehicleElectric(code_motor_type)) {
            tvVehiculoNivelCombTitle.setText(getString(R.string.title_bateria) + ":");
            LinearLayout lyBateria = findViewById(R.id.lyBateria);
            lyBateria.setVisibility(View.GONE);
            View lyBateriasep = findViewById(R.id.vlyBateria);
            lyBateriasep.setVisibility(View.GONE);
        }

        if (bateria != null && bateria >= 0)
            tvBateria.setText(getLevelDisplayValue(bateria));
        else
            tvBateria.setText(" -/8");
        if (brakes != null && brakes >= 0)
            tvBrakes.setText(getLevelDisplayValue(brakes));
        else
            tvBrakes.setText(" -/8");
        if (steering_wheel != null && steering_wheel >= 0)
            tvSteeringWheel.setText(getLevelDisplayValue(steering_wheel));
        else
            tvSteeringWheel.setText(" -/8");
        // The AdBlue row and its separator are shown only for a non-null, non-negative level.
        if (adblue != null && adblue >= 0) {
            tvAdblue.setText(getLevelDisplayValue(adblue));
            vAdblue.setVisibility(View.VISIBLE);
            llAdblue.setVisibility(View.VISIBLE);
            tvAdblue.setText(getLevelDisplayValue(adblue));
        } else {
            vAdblue.setVisibility(View.GONE);
            llAdblue.setVisibility(View.GONE);
        }
        // The running hours row appears only for a value above zero. runningHours is a Double
        // unboxed here, so it must not be null.
        if (runningHours > 0) {
            vRunningHours.setVisibility(View.VISIBLE);
            llRunningHours.setVisibility(View.VISIBLE);
            String sRunningHours;
            if (runningHours == 0)
                sRunningHours = "";
            else
                sRunningHours = Utils.getLocaleDecimalFormat(runningHours, this);
            tvRunningHours.setText(sRunningHours);
        } else {
            vRunningHours.setVisibility(View.GONE);
            llRunningHours.setVisibility(View.GONE);
        }

        int vehicle_type_id = info.getMatricula().getVehicleTypeId();
        // The secondary tank level is shown only when it is enabled in Globals, the vehicle type
        // is not 2 and the motor is not electric. A negative level shows " -/8".
        if (Globals.getvSecFuelTank() == 1 && vehicle_type_id != 2 && !Utils.IsVehicleElectric(code_motor_type)) {
            if (sec_fuel >= 0)
                tvSecFuel.setText(getLevelDisplayValue(sec_fuel));
            else
                tvSecFuel.setText(" -/8");
        } else {
            tvSecFuel.setVisibility(View.GONE);
        }

        tvFechaTitle.setText(tvFechaTitle.getText().toString() + ":");
        tvFechaEntregaTitle.setText(tvFechaEntregaTitle.getText().toString() + ":");
        tvFechaEntregaFinalizadaTitle.setText(tvFechaEntregaFinalizadaTitle.getText().toString() + ":");
        tvSubstitucionTitle.setText(tvSubstitucionTitle.getText().toString() + ":");

        info.getMatricula().getSpareTyre();

        int iInvierno = info.getReception().getInvierno();
        // Values 1 to 3 show winter, sand or mud only when the matching Globals option is 1. Value
        // 4 always shows all seasons. Any other positive value keeps the row visible with its
        // layout text. Zero or less hides both views.
        if (iInvierno > 0) {

            tvInviernoLabel.setText(String.format("%s%s", getResources().getString(R.string.title_report_tyres_special), ":"));

            if (Globals.getvTyresWinter() == 1 && iInvierno == 1)
                tvInvierno.setText(getString(R.string.title_report_tyres_winter));
            else if (Globals.getvTyresSand() == 1 && iInvierno == 2)
                tvInvierno.setText(getString(R.string.title_report_tyres_sand));
            else if (Globals.getvTyresMud() == 1 && iInvierno == 3)
                tvInvierno.setText(getString(R.string.title_report_tyres_mud));
            else if (iInvierno == 4)
                tvInvierno.setText(getString(R.string.title_report_tyres_all_seasons));
        } else {
            tvInvierno.setVisibility(View.GONE);
            tvInviernoLabel.setVisibility(View.GONE);
        }

        tvDimensionesLabel = findViewById(R.id.tvDimensionesLabel);
        tvDimensionesLabel.setText(tvDimensionesLabel.getText().toString() + ":");

        tvRearDimensionesLabel = findViewById(R.id.tvRearDimensionesLabel);
        tvRearDimensionesLabel.setText(tvRearDimensionesLabel.getText().toString() + ":");

        int tyreWidth = info.getReception().getTyreWidth();
        int tyreAspectRatio = info.getReception().getTyreAspectRatio();
        int tyreDiameter = info.getReception().getTyreDiameter();
        String tyreLoadIndex = info.getReception().getTyreLoadIndex();
        String tyreSpeedRating = info.getReception().getTyreSpeedRating();

        int rearTyreWidth = info.getReception().getRearTyreWidth();
        int rearTyreAspectRatio = info.getReception().getRearTyreAspectRatio();
        int rearTyreDiameter = info.getReception().getRearTyreDiameter();
        String rearTyreLoadIndex = info.getReception().getRearTyreLoadIndex();
        String rearTyreSpeedRating = info.getReception().getRearTyreSpeedRating();


        // Example: 205, 55, 16, "91", "V" gives "205/55 R16 91V". Load index and speed rating are
        // joined with no space between them.
        tvDimensiones.setText(String.format("%d/%d R%d %s%s", tyreWidth, tyreAspectRatio, tyreDiameter, tyreLoadIndex, tyreSpeedRating));
        tvRearDimensiones.setText(String.format("%d/%d R%d %s%s", rearTyreWidth, rearTyreAspectRatio, rearTyreDiameter, rearTyreLoadIndex, rearTyreSpeedRating));


        // The row is hidden only when width, aspect ratio and diameter are all zero. Load index
        // and speed rating are not checked.
        if (tyreWidth == 0 && tyreAspectRatio == 0 && tyreDiameter == 0) {
            tvDimensionesLabel.setVisibility(View.GONE);
            tvDimensiones.setVisibility(View.GONE);
        } else {
            tvDimensionesLabel.setVisibility(View.VISIBLE);
            tvDimensiones.setVisibility(View.VISIBLE);
        }

        if (rearTyreWidth == 0 && rearTyreAspectRatio == 0 && rearTyreDiameter == 0) {
            tvRearDimensionesLabel.setVisibility(View.GONE);
            tvRearDimensiones.setVisibility(View.GONE);
        } else {
            tvRearDimensionesLabel.setVisibility(View.VISIBLE);
            tvRearDimensiones.setVisibility(View.VISIBLE);
        }


        String fechaAviso = info.getReception().getFechaAviso();
        if (fechaAviso != null && !fechaAviso.equalsIgnoreCase("")) {
            tvFechaAvisoLabel.setVisibility(View.VISIBLE);
            tvFechaAviso.setVisibility(View.VISIBLE);
            tvFechaAvisoLabel.setText(tvFechaAvisoLabel.getText().toString() + ":");
            tvFechaAviso.setText(Utils.getDateTimeFormat(info.getReception().getFechaAviso(), this));

        } else {
            tvFechaAvisoLabel.setVisibility(View.GONE);
            tvFechaAviso.setVisibility(View.GONE);
        }

        tvReceptorTitle.setText(tvReceptorTitle.getText().toString() + ":");
        tvReceptor.setText(String.format(" %s", Globals.getvUserNombreCompleto()));

        tvClienteFirmaNameTitle.setText(tvClienteFirmaNameTitle.getText().toString() + ":");

        // A signer name stored on the delivery overrides both the client name and the VAT number
        // in the signature block. The delivery's id is taken along with the name even when that id
        // is empty.
        if (delivery.signature_client_name != null && !delivery.signature_client_name.isEmpty()) {
            tvClienteFirmaName.setText(String.format(" %s", delivery.signature_client_name));
            sNombreClient_f = delivery.signature_client_name;
            tvClienteFirmaId.setText(String.format(" %s", delivery.signature_client_id));
            sCifClient_f = delivery.signature_client_id;
        } else {
            tvClienteFirmaName.setText(String.format(" %s", sNombreClient));
            sNombreClient_f = sNombreClient;
            tvClienteFirmaId.setText(String.format(" %s", sCifClient));
            sCifClient_f = sCifClient;
        }
        tvClienteFirmaIdTitle.setText(tvClienteFirmaIdTitle.getText().toString() + ":");

        iSubstitucion = info.getReception().getSubstitucion();
        if (iSubstitucion == 1) {
            bSubstitucion = true;
        } else {
            bSubstitucion = false;
        }

        if (bSubstitucion) {
            chkSubstitucion.setImageResource(R.drawable.checkbox_checked);
            Theme.setImageViewEnabled(this, chkSubstitucion, true);
        } else {
            chkSubstitucion.setImageResource(R.drawable.checkbox);
            Theme.setImageViewEnabled(this, chkSubstitucion, true);
        }

        iClientWaiting = info.getReception().getClientWaiting();

        bClientWaiting = iClientWaiting == 1;

        // The timestamp changes on every call, so the receiver signature is never served from a
        // cache entry keyed by an earlier URL.
        String urlReceptor = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=firma_receptor&id=%s&width=%d&validation_key=%s&dt=" + System.currentTimeMillis(), Globals.getvUserID(), 350, Globals.getvValidation_key());

        Picasso.with(this).load(Utils.getImageUrlEncode(urlReceptor)).resize(325, 125).centerInside().into(ivReceptor);

        sNOR = info.getReception().getNor();

        // DMS type A3 hides the active reception row.
        if (Globals.getvDmsType().equalsIgnoreCase("A3")) {
            tvRecepcionActivaTitle.setVisibility(View.GONE);
            tvRecepcionActiva.setVisibility(View.GONE);
        }

        tvNor.setText(Utils.parseNOR(sNOR));
        tvKeytag.setText(info.getReception().getKeytag());

        tvAgreementNumberTitleDl.setVisibility(View.GONE);
        tvAgreementNumberDl.setVisibility(View.GONE);

        // The sign button is enabled only when can_close was passed as true. It is hidden outright
        // for status 2, role 8, or when opened from TA.
        if (bCanClose) {
            btnfirma.setEnabled(true);
            Theme.setImageViewEnabled(this, btnfirma, true);
        } else {
            btnfirma.setEnabled(false);
            Theme.setImageViewEnabled(this, btnfirma, false);
        }

        if (delivery.getStatus() == 2 || Globals.getvRole() == 8 || bFromTA)
            btnfirma.setVisibility(View.GONE);
        else
            btnfirma.setVisibility(View.VISIBLE);

        if (info.getDelivery().getBillURL().isEmpty() || info.getDelivery().getBillURL() == null) {
            btnBill.setVisibility(View.GONE);
        } else {
            btnBill.setVisibility(View.VISIBLE);
            bill_url = info.getDelivery().getBillURL();
        }

        btnWorkshop.setVisibility(View.GONE);

        // The agreement number is shown only when the intent carries an agreement_number extra,
        // but the value itself comes from the reception, not from that extra.
        String agreementNumber = "";
        if (this.getIntent().hasExtra("agreement_number"))
            agreementNumber = info.getReception().getAgreementNumber();

        if (agreementNumber != null && !agreementNumber.isEmpty()) {
            tvAgreementNumberTitleDl.setVisibility(View.VISIBLE);
            tvAgreementNumberDl.setVisibility(View.VISIBLE);
            tvAgreementNumberDl.setText(agreementNumber);
            tvAgreementNumberTitleDl.setText(tvAgreementNumberTitleDl.getText().toString() + ":");
        }

        if (bSubstitucion) {
            chkSubstitucion.setImageResource(R.drawable.checkbox_checked);
        } else {
            chkSubstitucion.setImageResource(R.drawable.checkbox);
        }

        Theme.setImageViewEnabled(this, chkSubstitucion, false);
        chkSubstitucion.setVisibility(View.GONE);
        llSubstitucion.setVisibility(View.GONE);

        tvFirmaTitle.setVisibility(View.GONE);
        ivFirmaCliente.setVisibility(View.GONE);
        // setPadding takes pixels, so 18 is not scaled by screen density.
        tvClienteFirmaNameTitle.setPadding(0, 18, 0, 0);
        tvClienteFirmaName.setPadding(0, 18, 0, 0);
        tvReceptorTitle.setPadding(0, 18, 0, 0);
        tvReceptor.setPadding(0, 18, 0, 0);

        // Resets the signatures container to full width and wrapped height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llfirmesContainer.setLayoutParams(params);


        tvFechaEntregaFinalizadaTitle.setVisibility(View.VISIBLE);
        tvFechaEntregaFinalizada.setVisibility(View.VISIBLE);

        if (Globals.getvReplacementVehicle() == 1) {
            tvSubstitucionTitle.setVisibility(View.VISIBLE);
            tvSubstitucion.setVisibility(View.VISIBLE);
        } else {
            tvSubstitucionTitle.setVisibility(View.GONE);
            tvSubstitucion.setVisibility(View.GONE);
        }

        if (bSubstitucion)
            tvSubstitucion.setText(getResources().getString(R.string.si));
        else
            tvSubstitucion.setText(getResources().getString(R.string.no));

        // Same capitalisation as the fleet value. The row itself is shown only when the
        // replacement vehicle option in Globals is 1.
        tvSubstitucion.setText(tvSubstitucion.getText().toString().substring(0, 1).toUpperCase() + tvSubstitucion.getText().toString().substring(1).toLowerCase());

        // The closing workshop name appears only for a positive workshop id.
        if (workshop_id > 0) {
            tvWorkshopTitle.setVisibility(View.VISIBLE);
            tvWorkshopClosed.setVisibility(View.VISIBLE);
            tvWorkshopClosed.setText(getWorkShopName(workshop_id));
        } else {
            tvWorkshopTitle.setVisibility(View.GONE);
            tvWorkshopClosed.setVisibility(View.GONE);
        }

        String strFechaEntrega = info.getReception().getFechaEntrega();

        tvFechaEntregaFinalizada.setText(Utils.getDateTimeFormat(strFechaEntrega, this) + " " + Utils.getTimeFromDate(strFechaEntrega));
        tvFechaEntregaTitle.setVisibility(View.GONE);
        tvFechaHoraEntrega.setVisibility(View.GONE);

        int iSucio = info.getReception().getSucio();

        // The dirty marker shows when either the reparation or the reception sets it to 1.
        if (info.getReparation().getDirty() == 1)
            tvSucio.setVisibility(View.VISIBLE);
        else if (iSucio == 1)
            tvSucio.setVisibility(View.VISIBLE);
        else
            tvSucio.setVisibility(View.GONE);

        Picasso.with(this).load(Utils.getImageUrlEncode(url_desperfectos)).resize(500, 500).centerInside().into(ivDesperfectos);

        // This local Long shadows the code field for the rest of the method, so the intent's code
        // is not used below. The reception id must be numeric, or Long.parseLong throws
        // NumberFormatException.
        Long code = Long.parseLong(ID_RA_RECEPCION);
        String source = "";

        // A non-zero reparation id takes precedence over the reception id, and only then is
        // &source=1 added to the wheel image request.
        if (ID_RA_REPARATION != 0) {
            code = ID_RA_REPARATION;
            source = "&source=1";
        }


        ImageView ivCarWheels = findViewById(R.id.ivCarWheels);
        // source is joined into the format string before formatting; it holds no %, so it passes
        // through unchanged. The timestamp makes every URL distinct, so an image cached under an
        // earlier URL is not reused.
        url_moto = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=ruedas&id=%s&width=%d&validation_key=%s&date=%s" + source, code, 500, Globals.getvValidation_key(), System.currentTimeMillis());
        Picasso.with(this).load(Utils.getImageUrlEncode(url_moto)).resize(500, 500).centerInside().into(ivCarWheels);

        ivDesperfectos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-size viewer without editing, using request code 74. The wheels
                // image uses the same code, so a returned result cannot tell which image was
                // opened.
                Intent intent = new Intent(DeliveryPreview.this, AmpliarFoto.class);
                Bundle bundle = new Bundle();

                bundle.putString("url", url_desperfectos);
                bundle.putBoolean("edit", false);
                bundle.putInt("source", 0);

                intent.putExtras(bundle);

                startActivityForResult(intent, 74);

            }
        });

        ivCarWheels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeliveryPreview.this, AmpliarFoto.class);
                Bundle bundle = new Bundle();

                bundle.putString("url", url_moto);
                bundle.putBoolean("edit", false);
                bundle.putInt("source", 0);

                intent.putExtras(bundle);

                startActivityForResult(intent, 74);

            }
        });

        // Motorbikes, bicycles and scooters hide the coolant, washer, steering and AdBlue rows
        // through their parent layouts, along with the secondary fuel level.
        if (vehicle_type_id == Globals.VEHICLE_TYPE_MOTO || vehicle_type_id == Globals.VEHICLE_TYPE_BICYCLE || vehicle_type_id == Globals.VEHICLE_TYPE_SCOOTER) {

            ((ViewGroup) tvRefrigeranteTitle.getParent()).setVisibility(View.GONE);
            ((ViewGroup) tvRefrigerante.getParent()).setVisibility(View.GONE);

            ((ViewGroup) tvLimpiasTitle.getParent()).setVisibility(View.GONE);
            ((ViewGroup) tvLimpias.getParent()).setVisibility(View.GONE);

            ((ViewGroup) tvSteeringWheel.getParent()).setVisibility(View.GONE);
            ((ViewGroup) tvAdblue.getParent()).setVisibility(View.GONE);

            tvSecFuel.setVisibility(View.GONE);

            View lyRefrigerante = findViewById(R.id.lRefrigerante);
            View lyLimpias = findViewById(R.id.lLimpias);

            lyRefrigerante.setVisibility(View.GONE);
            lyLimpias.setVisibility(View.GONE);

        }


        // These labels are replaced after the colons were appended above, so the new text carries
        // its own colon.
        if (vehicle_type_id == Globals.VEHICLE_TYPE_MOTO || vehicle_type_id == Globals.VEHICLE_TYPE_CAR || vehicle_type_id == Globals.VEHICLE_TYPE_BICYCLE || vehicle_type_id == Globals.VEHICLE_TYPE_SCOOTER) {
            tvDimensionesLabel.setText(getResources().getString(R.string.title_front_dimensions) + ":");
            tvRearDimensionesLabel.setText(getResources().getString(R.string.title_rear_dimensions) + ":");
        }

        lAveriesContainer = findViewById(R.id.lAveriesContainer);
        lAveries = findViewById(R.id.lAveries);
        lAveries.removeAllViews();
        loadAverias();


        // The tax label is chosen before the colon is appended below, because setText replaces the
        // text and would drop it. Subdivision 5 gives IGIC, 18 or 19 give IPSI, and country code
        // AD gives IGI. Anything else keeps the layout's label.
        if (subdivision_id == 5) {
            tvTotalSinIVALabel.setText(getString(R.string.title_report_total_sin_IGIC));
        } else if (subdivision_id == 18 || subdivision_id == 19) {
            tvTotalSinIVALabel.setText(getString(R.string.title_report_total_sin_IPSI));
        } else {
            if (Globals.getvCountry().toUpperCase().equals("AD")) {
                tvTotalSinIVALabel.setText(getString(R.string.title_report_total_sin_IGI));
            }
        }

        tvTotalSinIVALabel.setText(tvTotalSinIVALabel.getText() + ":");
        tvTotalOfertasLabel.setText(tvTotalOfertasLabel.getText() + ":");
        tvTotalKitsLabel.setText(tvTotalKitsLabel.getText() + ":");

        // Same mapping as the total label above, again applied before the colon is added.
        if (subdivision_id == 5) {
            tvIVALabel.setText(getString(R.string.title_report_IGIC));
        } else if (subdivision_id == 18 || subdivision_id == 19) {
            tvIVALabel.setText(getString(R.string.title_report_IPSI));
        } else {

            if (Globals.getvCountry().toUpperCase().equals("AD")) {
                tvIVALabel.setText(getString(R.string.title_report_IGI));
            }

        }

        tvIVALabel.setText(tvIVALabel.getText().toString() + ":");
        tvTotalLabel.setText(tvTotalLabel.getText() + ":");

        poll = info.getReception().getPoll();
        workfile_id = info.getReception().getWorkfileId();

        brand_id = info.getMatricula().getBrandId();
        company_id = info.getReception().getIdEmpresa();

        llTextoLegalContainer.setVisibility(View.GONE);
        chkTextoLegalAceptado.setVisibility(View.GONE);

        tvItvTitle.setText(tvItvTitle.getText() + ":");

        // The date is formatted only when it is non-empty; otherwise the field keeps its layout
        // text.
        if (!info.getReparation().getItv_date().isEmpty())
            tvItv.setText(Utils.getDateTimeFormat(Utils.geDateTimeFromString(info.getReparation().getItv_date()), this));

        tvTachograph_dateTitle.setText(tvTachograph_dateTitle.getText() + ":");
        // Trucks and buses show the tachograph date row. Other types use INVISIBLE, which keeps
        // the row's space in the layout, unlike GONE.
        if (info.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK || info.getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS) {
            if (!info.getReparation().getTachograph_date().isEmpty())
                tvTachograph_date.setText(Utils.getDateTimeFormat(Utils.geDateTimeFromString(info.getReparation().getTachograph_date()), this));

            llTachograph_date.setVisibility(View.VISIBLE);
        } else
            llTachograph_date.setVisibility(View.INVISIBLE);

        // Runs after the sign button visibility above, so a pending acceptance hides both the
        // accept and sign buttons whatever was decided earlier.
        if (isAcceptancePending()) {
            btnaceptar.setVisibility(View.GONE);
            btnfirma.setVisibility(View.GONE);
            btnAcceptance.setVisibility(View.VISIBLE);
        }
        payment_method = info.getReception().payment_method;

        AddPaymentMethodInfo();

        loadClientSignatureOptionsView();

        loadClientPaymentView(info.workfile_pending_payment);

        getLegalTexts(false, false);
        loadComments();
    }

    private LinearLayout llAdblue;
}
