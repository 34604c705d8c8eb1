package ifs.ra.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Media;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import ifs.ra.views.WeekView;

/**
 * Screen that shows receptions in a WeekView and answers its click, long-press and month-change
 * callbacks, sync results and OCR results. The listener methods are implemented elsewhere in the
 * class.
 */
public class Agenda extends BaseActivity implements SyncHandlerDelegate,
        WeekView.EventClickListener, WeekView.MonthChangeListener, WeekView.EventLongPressListener,
        OCR.OCRListener {
    private DroppyMenuPopup droppyMenu;
    private Boolean open_report_OutOfWorkshop;
    private Vehicle mat;
    private boolean openfirst;
    private SyncHandlerGetRecepcio handlerGetReceptionClosed;
    private ImageButton btnhelp;

    /**
     * Builds the info popup anchored to btnhelp. Its entries are help, legal text, consent, an
     * upload entry shown only when needed, and the app version. With bShow_ false the popup is
     * built and stored in droppyMenu but not shown.
     */
    private void ShowOptionsMenu(View v, boolean bShow_) {
        DroppyMenuPopup.Builder builder = new DroppyMenuPopup.Builder(this, this.
                btnhelp);
        builder.setXOffset(10);
        DroppyMenuCustomItem subMenuItem = new DroppyMenuCustomItem(
                R.layout.listitem_submenu_tit_gen);
        View vitem = subMenuItem.render(this);
        TextView vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_Informacion));
        builder.addMenuItem(subMenuItem).addSeparator();

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        ImageView vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().getDrawable(R.drawable.sparepart));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_ayuda));
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));
        builder.addMenuItem(subMenuItem);
        // The icon and the label each get the same handler, so a tap on either one runs the
        // action.
        vImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().getDrawable(R.drawable.avisolegal));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_textolegal));
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));
        builder.addMenuItem(subMenuItem);
        vImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLegalText();
            }
        });
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLegalText();
            }
        });

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().getDrawable(R.drawable.privacidad));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_consentimiento));
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));
        builder.addMenuItem(subMenuItem);
        vImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsent();
            }
        });
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsent();
            }
        });

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().
                getDrawable(R.drawable.cloud_upload));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_upload_media));
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));

        // upload entry only shown when there are pending temporary media files
        if (Media.hasMediaDirectoryTemporaryFiles(this)) {
            builder.addMenuItem(subMenuItem);
        }

        // These listeners are attached whether or not the upload entry was added above. They only
        // fire when the entry is actually in the menu.
        vImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMediaTemporaryFiles();
            }
        });
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMediaTemporaryFiles();
            }
        });

        // If the package lookup fails, this is an empty string and the version entry shows no
        // text.
        String sVersion = getVersionName(this);

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().getDrawable(R.drawable.dades_generals));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(sVersion);
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));
        // The version entry has no click handler and its text is disabled, so it only displays
        // information.
        vTextView.setEnabled(false);
        builder.addMenuItem(subMenuItem);

        droppyMenu = builder.build();
        if (bShow_)
            droppyMenu.show();
    }

    /**
     * Looks up this app's own package and returns its versionName, or "" if the lookup throws
     * NameNotFoundException.
     */
    public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Help, legal text and consent all share the openfirst gate. The first tap clears it, and none
     * of these methods sets it back to true. Later taps do nothing until openfirst is set true
     * somewhere else.
     */
    private void showHelp() {
        if (openfirst) {
            openfirst = false;

            String m_url = Utils.GetPDFManualURL();

            Intent yt_intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(m_url));
            // Help, legal text and consent all use request code 88, so their results cannot be
            // told apart by code.
            startActivityForResult(yt_intent, 88);
        }
    }

    /**
     * The flag is cleared before the empty-string check. If the legal-advice string is empty, the
     * tap still uses up the gate but no viewer is started.
     */
    private void showLegalText() {
        if (openfirst) {
            openfirst = false;
            Intent yt_intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.title_legal_advice)));
            if (!getString(R.string.title_legal_advice).equals(""))
                startActivityForResult(yt_intent, 88);
        }
    }

    /**
     * Same as showLegalText, except it opens the informed-consent string and starts nothing when
     * that string is empty.
     */
    private void showConsent() {
        if (openfirst) {
            openfirst = false;
            Intent yt_intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString
                            (R.string.title_informed_consent)));
            if (!getString(R.string.title_informed_consent).equals(""))
                startActivityForResult(yt_intent, 88);
        }
    }

    /**
     * Copies the reception and the vehicle into extras and opens Report with request code 25. mat
     * must be set before this runs, because many values are read from it.
     */
    private void showReport(Recepcion recepcion) {
        Intent i = new Intent(this, Report.class);
        i.putExtra("averias", recepcion.getAverias());
        Bundle b = new Bundle();
        b.putString("code_motor_type", recepcion.getCode_motor_type());
        b.putString("Marca", mat.getBrand());
        b.putLong("IdMarca", mat.getBrandId());
        b.putString("Empresa", recepcion.getNomEmp());
        b.putString("DireccioEmpresa", recepcion.getDireccioEmp());
        b.putString("CPEmpresa", recepcion.getCPEmp());
        b.putString("PoblacioEmpresa", recepcion.getPoblacioEmp());
        b.putString("ProvinciaEmpresa", recepcion.getProvinciaEmp());
        b.putString("TelefonEmpresa", recepcion.getTelefonEmp());
        b.putString("CifEmpresa", recepcion.getCifEmp());
        b.putString("WebEmpresa", recepcion.getWebEmp());
        b.putString("timetable", recepcion.getCompanyTimetable());
        b.putLong("company_id", recepcion.getIdEmpresa());
        b.putString("IDUSUARIO", recepcion.getIdReceptor().toString());
        b.putString("ID_RA_RECEPCION", recepcion.getId());
        b.putShort("client_type", mat.getClientType());
        b.putString("ClientNombre", mat.getFirstname());
        b.putString("ClientEmpresa", mat.getCompany());
        b.putString("ClientPoblacion", mat.getCity());
        b.putString("ClientCP", mat.getPostalCode());
        b.putString("ClientProvincia", mat.getState());
        b.putString("ClientMovil", mat.getMobile());
        b.putString("ClientCif", mat.getVatNumber());
        b.putString("ClientApellido1", mat.getLastname());
        b.putString("ClientApellido2", mat.getSecondlastname());
        b.putString("ClientTelefono", mat.getTelephone());
        b.putString("ClientDireccion", mat.getAddress());
        b.putString("ClientAddress_extension", mat.getAddress_extension());
        b.putString("ClientMail", mat.getMail());
        b.putString("Matricula", mat.getPlate());
        b.putString("ModeloTaller", mat.getTechnicalModel());
        b.putString("CodigoMotor", mat.getMotorCode());
        b.putString("FechaMatriculacion", mat.getPlateDate());
        b.putString("Modelo", mat.getModel());
        b.putString("Color", mat.getColor());
        b.putString("Bastidor", mat.getVin());
        b.putString("Kms", recepcion.getKms());
        b.putString("Combustible", recepcion.getCombustible());
        b.putString("Rueda1", recepcion.getRueda1_mm());
        b.putString("Rueda2", recepcion.getRueda2_mm());
        b.putString("Rueda3", recepcion.getRueda3_mm());
        b.putString("Rueda4", recepcion.getRueda4_mm());
        b.putString("RuedaRec", recepcion.getRuedaRec_mm());
        b.putString("RuedaSecRec", recepcion.getSecSpareTyre());
        b.putString("FechaEntrega", recepcion.getFechaEntrega());
        b.putString("HoraEntrega", recepcion.getHoraEntrega());
        b.putString("Numero", recepcion.getNumero());
        b.putString("TipoHoja", recepcion.getTipoHoja());
        b.putString("Fecha", recepcion.getFecha());
        // The Report screen gets the main directory with "/temporal" appended, not the main
        // directory itself.
        b.putString("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
        b.putString("Recepcionista", recepcion.getRecepcionista());
        b.putString("FechaCaducidad", recepcion.getFechaCaducidad());
        b.putString("FechaAviso", recepcion.getFechaAviso());
        b.putBoolean("Finalizada", recepcion.getFinalizada());
        // Only the value 1 maps to true. For example, getInvierno() == 2 gives "Invierno" = false
        // while "tyres_special" = 2, because tyres_special carries the raw value.
        b.putBoolean("Sucio", recepcion.getSucio() == 1 ? true : false);
        b.putBoolean("Invierno", recepcion.getInvierno() == 1 ? true : false);
        b.putInt("tyres_special", recepcion.getInvierno());
        b.putString("sUrlDesperfectos", recepcion.getUrlDesperfectos());
        b.putString("NOR", recepcion.getNor());
        b.putInt("substitucion", recepcion.getSubstitucion());
        b.putInt("client_waiting", recepcion.getClientWaiting());
        b.putInt("texto_legal_aceptado", recepcion.getTextoLegalAceptado());
        b.putInt("fleet", mat.getFleet());
        b.putInt("spare_tyre", mat.getSpareTyre());
        b.putInt("schedule_nor", recepcion.getScheduleNor());
        b.putString("keytag", recepcion.getKeytag());
        b.putLong("importer_id", recepcion.getImporterId());
        b.putInt("model_year", mat.getModelYear());

        // The tachograph date is always passed. Whether it is shown is decided separately, by
        // vehicle type.
        b.putString("ItvDate", mat.getItv());

        b.putLong("mechanic_id", recepcion.mechanic_id);
        b.putLong("vehicle_client_id", recepcion.vehicle_client_id);

        b.putInt("out_of_workshop", recepcion.out_of_workshop);
        b.putLong("out_of_workshop_id", recepcion.out_of_workshop_id);
        b.putInt("workfile_status", recepcion.getWorkfileStatus());
        b.putLong("out_of_workshop_date", recepcion.getOut_of_workshop_entry_date());

        b.putString("Tachograph_date", mat.getTachograph_date());

        // tachograph date only applies to trucks and buses
        if (mat.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK
                || mat.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS) {
            b.putBoolean("visible_tachograph_date", true);
        } else {
            b.putBoolean("visible_tachograph_date", false);
        }


        // A null level is sent as -1, so the receiver must read -1 as "no value". For example,
        // getAceite() == null gives "aceite" = -1.0, while 0.0 is a real reading. The same rule
        // applies to the fluid levels below and to runningHours.
        if (recepcion.getAceite() == null) {
            b.putDouble("aceite", -1);
        } else {
            b.putDouble("aceite", recepcion.getAceite());
        }
        if (recepcion.getRefrigerante() == null) {
            b.putDouble("refrigerante", -1);
        } else {
            b.putDouble("refrigerante", recepcion.getRefrigerante());
        }
        if (recepcion.getLimpias() == null) {
            b.putDouble("limpias", -1);
        } else {
            b.putDouble("limpias", recepcion.getLimpias());
        }
        if (recepcion.getBateria() == null) {
            b.putDouble("bateria", -1);
        } else {
            b.putDouble("bateria", recepcion.getBateria());
        }
        if (recepcion.getBrakeFluid() == null) {
            b.putDouble("brakes", -1);
        } else {
            b.putDouble("brakes", recepcion.getBrakeFluid());
        }
        if (recepcion.getSecFuel() == null) {
            b.putDouble("sec_fuel", -1);
        } else {
            b.putDouble("sec_fuel", recepcion.getSecFuel());
        }
        if (recepcion.getSteeringWheel() == null) {
            b.putDouble("steering_wheel", -1);
        } else {
            b.putDouble("steering_wheel", recepcion.getSteeringWheel());
        }
        if (recepcion.getAdblue() == null) {
            b.putDouble("adblue", -1);
        } else {
            b.putDouble("adblue", recepcion.getAdblue());
        }

        b.putInt("vehicle_type", mat.getVehicleTypeId());


        b.putBoolean("validada", recepcion.getValidada());
        b.putBoolean("oficial", mat.getOficial());

        b.putInt("width", recepcion.getTyreWidth());
        b.putInt("aspect_ratio", recepcion.getTyreAspectRatio());
        b.putInt("diameter", recepcion.getTyreDiameter());
        b.putString("load_index", recepcion.getTyreLoadIndex());
        b.putString("speed_rating", recepcion.getTyreSpeedRating());
        b.putString("tyre_brand", recepcion.getTyreBrand());

        b.putLong("workshop_id", recepcion.getWorkshopId());

        b.putString("mail_firma", recepcion.getEmailFirma());

        b.putString("dni_firma", recepcion.getDniFirma());

        b.putString("name_firma", recepcion.getNomFirma());

        b.putString("agreement_number", recepcion.getAgreementNumber());
        b.putInt("rear_width", recepcion.getRearTyreWidth());
        b.putInt("rear_aspect_ratio", recepcion.getRearTyreAspectRatio());
        b.putInt("rear_diameter", recepcion.getRearTyreDiameter());
        b.putString("rear_load_index", recepcion.getRearTyreLoadIndex());
        b.putString("rear_speed_rating", recepcion.getRearTyreSpeedRating());

        b.putString("front_tyres_dimensions", recepcion.front_tyres_dimensions);
        b.putString("rear_tyres_dimensions", recepcion.rear_tyres_dimensions);

        b.putString("code", recepcion.code);
        b.putInt("acceptance_contact_method", recepcion.acceptance_contact_method);

        b.putLong("client_id", recepcion.getIdCliente());
        // Long.parseLong throws NumberFormatException when the id is null or not numeric. In that
        // case Report is never started.
        b.putLong("vehicle_id", Long.parseLong(recepcion.getIdMatricula()));
        b.putLong("vehicle_client_id", recepcion.vehicle_client_id);
        b.putLong("subdivision_id", recepcion.subdivision_id);
        b.putLong("workfile_id", recepcion.getWorkfileId());

        // getDesperfectos() must not be null here. When it is empty the extra is "", and otherwise
        // the getDesperfectosLow() value is sent.
        b.putString("Desperfectos", (!recepcion.getDesperfectos().equalsIgnoreCase("")) ?
                recepcion.getDesperfectosLow() : "");
        // A null damage-point list is sent as a count of 0. The "damages" extra below still
        // carries the list itself, which may be null.
        if (recepcion.getlPuntosDesperfectos() != null) {
            b.putInt("num_puntos_desperfectos", recepcion.getlPuntosDesperfectos().size());
        } else {
            b.putInt("num_puntos_desperfectos", 0);
        }

        b.putString("code", recepcion.code);

        i.putExtra("tipos_averia", Globals.getvActionTypes(this));
        i.putExtra("ipvs", recepcion.getIpvs());
        i.putExtra("motivos", Globals.getvRejectionReasons(this));
        i.putExtra("damages", recepcion.getlPuntosDesperfectos());

        // print_config is added only when it is present, so the receiver sees the extra as missing
        // rather than null.
        if (recepcion.getPrint_config() != null) {
            i.putExtra("print_config", recepcion.getPrint_config());
        }
        // payment_method is stored as a double. Its Integer value is widened, and null becomes -1.
        // For example, 3 becomes 3.0.
        if (recepcion.payment_method == null) {
            b.putDouble("payment_method", -1);
        } else {
            b.putDouble("payment_method", recepcion.payment_method.intValue());
        }

        if (recepcion.getRunningHours() == null) {
            b.putDouble("runningHours", -1);
        } else {
            b.putDouble("runningHours", recepcion.getRunningHours());
        }

        // This reads the field's current value at the moment the screen opens.
        b.putBoolean("open_report_OutOfWorkshop", open_report_OutOfWorkshop);

        i.putExtras(b);

        startActivityForResult(i, 25);
    }

    /**
     * Creates a new handler for this reception id and replaces any earlier one held in the field.
     * The handler is started before loading() is called.
     */
    private void loadClosedReceptions(String id_ra_recepcion_) {
        handlerGetReceptionClosed = new SyncHandlerGetRecepcio(this, this);
        handlerGetReceptionClosed.setId_ra(id_ra_recepcion_);
        handlerGetReceptionClosed.start();
        loading();
    }

}
