package ifs.ra.activities;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.ViewIds;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDeliveryInfo;

/**
 * Preview screen for one delivery. It picks a layout from the screen shape, binds the views and
 * wires the buttons. It then asks SyncHandlerGetDeliveryInfo for the delivery's data, and results
 * come back through the SyncHandlerDelegate callbacks.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate,
        RecyclerImageAdapter.ItemClickListener, DownloaderListener
{
    private ScrollView svMain;

    private ImageView ivEmpresaLogo;

    private ImageView ivMarcaLogo;
    private TextView tvMarcaNombre;
    private TextView tvMarcaInfo;
    private TextView tvRecepcionActivaTitle;
    private TextView tvRecepcionActiva;
    private TextView tvLabelNor;
    private TextView tvNor;
    private TextView tvLabelKeytag;
    private TextView tvKeytag;

    private TextView tvClienteTipoTitle;
    private TextView tvClienteTipo;
    private TextView tvClienteNombre;
    private TextView tvClientePoblacion;
    private TextView tvClienteTel;
    private TextView tvClienteDireccion;
    private TextView tvClienteCPostal;
    private TextView tvClienteEmail;
    private TextView tvClientCountry;

    private TextView tvFechaTitle;
    private TextView tvFechaEntregaTitle;
    private TextView tvFecha;
    private EditText tvFechaHoraEntrega;
    private TextView tvInvierno;
    private LinearLayout llItv;
    private LinearLayout llTachograph_date;
    private TextView tvItvTitle;
    private TextView tvItv;
    private TextView tvTachograph_date;

    private TextView tvNivelesTitle;
    private TextView tvAceiteTitle;
    private TextView tvAceite;
    private TextView tvRefrigeranteTitle;
    private TextView tvRefrigerante;
    private TextView tvLimpiasTitle;
    private TextView tvLimpias;
    private TextView tvBateriaTitle;
    private TextView tvBateria;

    private TextView tvBrakesTitle;
    private TextView tvSteeringWheelTitle;
    private TextView tvBrakes;
    private TextView tvSteeringWheel;
    private TextView tvSecFuel;

    private TextView tvClienteNombreTitle;
    private TextView tvClientePoblacionTitle;
    private TextView tvClienteTelTitle;
    private TextView tvClienteDireccionTitle;
    private TextView tvClienteCPostalTitle;
    private TextView tvClienteEmailTitle;
    private TextView tvClientCountryTitle;

    private LinearLayout llAdblue;
    private TextView tvAdblueTitle;
    private TextView tvAdblue;

    private LinearLayout llRunningHours;
    private TextView tvRunningHoursLabel;
    private TextView tvRunningHours;

    private TextView tvFleetTitle;
    private TextView tvFleet;

    private LinearLayout lipvs;
    private LinearLayout lofertasTitle;
    private LinearLayout lofertas;
    private LinearLayout lkitsTitle;
    private LinearLayout lkits;
    private LinearLayout lkitsRechazadosTitle;
    private LinearLayout lkitsrechazados;
    private LinearLayout lkitsAplazadosTitle;
    private LinearLayout lkitsaplazados;
    private LinearLayout lcampanasTitle;
    private LinearLayout lcampanas;

    private LinearLayout lipvsTitle;

    private TextView tvFechaAvisoLabel;
    private TextView tvInviernoLabel;
    private TextView tvFechaAviso;

    private TextView tvReceptorTitle;
    private TextView tvReceptor;

    private ImageView ivReceptor;
    private Button btnWorkshop;

    private ImageView btnaceptar;

    private TextView tvServiceAdvisorTitle;
    private TextView tvServiceAdvisorMailTitle;
    private TextView tvServiceAdvisor;
    private TextView tvServiceAdvisorMail;

    private TextView tvClienteFirmaNameTitle;
    private TextView tvClienteFirmaName;
    private TextView tvClienteFirmaIdTitle;
    private TextView tvClienteFirmaId;

    private TextView tvModelYearTitle;
    private TextView tvModelYear;

    private TextView tvIVALabel;
    private TextView tvTotal;

    private TextView tvDimensionesLabel;
    private TextView tvDimensiones;
    private TextView tvRearDimensionesLabel;
    private TextView tvRearDimensiones;

    private TextView tvSucio;
    private ImageView ivDesperfectos;
    private ImageView ivFirmaCliente;

    private LinearLayout lPhotosContainer;

    private TextView tvFirmaTitle;
    private LinearLayout lpresupuesto;
    private TextView tvFechaEntregaFinalizadaTitle;
    private TextView tvFechaEntregaFinalizada;
    private LinearLayout llSubstitucion;
    private LinearLayout llBudgetContent;
    private TextView tvSubstitucionTitle;
    private TextView tvSubstitucion;

    private ImageView btnBill;
    private ImageView btnPrint;
    private ImageView btnfirma;

    private ImageView chkSubstitucion;
    private ImageView chkTextoLegalAceptado;
    private LinearLayout llTextoLegalContainer;
    private LinearLayout llTracksContainer;
    private RecyclerView recyclerView;
    private LinearLayout llTracks;
    private LinearLayout llfirmesContainer;

    private TextView tvAgreementNumberTitleDl;
    private TextView tvAgreementNumberDl;
    private ImageView btnAcceptance;
    private TextView tvIpvMandatory;
    private ImageView ivIpvMandatory;
    private LinearLayout llTotaltaxes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Boolean mostrar_cuadro = true;

        // requestWindowFeature has to run before setContentView. Android throws if a window
        // feature is requested after the content has been set, so these two lines must stay above
        // the layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar

        aspectRatio = Utils.getScreenAspectRatio(this);
        screenWidth = Utils.getScreenWidth(this);

        // The narrow 4:3 check must come before the plain 4:3 check, or the second branch would
        // catch every screen with a ratio of 1.5 or less. For example, a ratio of 1.33 at width
        // 1024 gets the _43_low layout, 1.33 at width 1280 gets _43, and 1.6 gets the default
        // layout at any width.
        if (aspectRatio <= 1.5 && screenWidth < 1100)
        {
            setContentView(R.layout.layout_delivery_preview_43_low);
        }
        else if (aspectRatio <= 1.5)
        {
            setContentView(R.layout.layout_delivery_preview_43);
        }
        else
        {
            setContentView(R.layout.layout_delivery_preview);
        }

        // This runs after the layout is set so the window fills the screen in both directions,
        // whichever layout was inflated.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        svMain = findViewById(ifs.ra.ViewIds.svMain);

        ivEmpresaLogo = findViewById(ifs.ra.ViewIds.ivEmpresaLogo);

        ivMarcaLogo = findViewById(ifs.ra.ViewIds.ivMarcaLogo);
        tvMarcaNombre = findViewById(ifs.ra.ViewIds.tvMarcaNombre);
        tvMarcaInfo = findViewById(ifs.ra.ViewIds.tvMarcaInfo);
        tvRecepcionActivaTitle = findViewById(ifs.ra.ViewIds.tvRecepcionActivaTitle);
        tvRecepcionActiva = findViewById(ifs.ra.ViewIds.tvRecepcionActiva);
        tvLabelNor = findViewById(ifs.ra.ViewIds.tvLabelNor);
        tvNor = findViewById(ifs.ra.ViewIds.tvNor);
        tvLabelKeytag = findViewById(ifs.ra.ViewIds.tvLabelKeytag);
        tvKeytag = findViewById(ifs.ra.ViewIds.tvKeytag);

        tvClienteTipoTitle = findViewById(ifs.ra.ViewIds.tvClienteTipoTitle);
        tvClienteTipo = findViewById(ifs.ra.ViewIds.tvClienteTipo);
        tvClienteNombre = findViewById(ifs.ra.ViewIds.tvClienteNombre);
        tvClientePoblacion = findViewById(ifs.ra.ViewIds.tvClientePoblacion);
        tvClienteTel = findViewById(ifs.ra.ViewIds.tvClienteTel);
        tvClienteDireccion = findViewById(ifs.ra.ViewIds.tvClienteDireccion);
        tvClienteCPostal = findViewById(ifs.ra.ViewIds.tvClienteCPostal);
        tvClienteEmail = findViewById(ifs.ra.ViewIds.tvClienteEmail);
        tvClientCountry = findViewById(ifs.ra.ViewIds.tvClientCountry);

        tvVehiculoMatricula = findViewById(ifs.ra.ViewIds.tvVehiculoMatricula);
        tvVehiculoMarca = findViewById(ifs.ra.ViewIds.tvVehiculoMarca);
        tvVehiculoModelo = findViewById(ifs.ra.ViewIds.tvVehiculoModelo);
        tvVehiculoModTaller = findViewById(ifs.ra.ViewIds.tvVehiculoModTaller);
        tvVehiculoColor = findViewById(ifs.ra.ViewIds.tvVehiculoColor);
        tvVehiculoKms = findViewById(ifs.ra.ViewIds.tvVehiculoKms);
        tvVehiculoBastidor = findViewById(ifs.ra.ViewIds.tvVehiculoBastidor);
        tvVehiculoNivelComb = findViewById(ifs.ra.ViewIds.tvVehiculoNivelComb);

        tvFechaTitle = findViewById(ifs.ra.ViewIds.tvFechaTitle);
        tvFechaEntregaTitle = findViewById(ifs.ra.ViewIds.tvFechaEntregaTitle);
        tvFecha = findViewById(ifs.ra.ViewIds.tvFecha);
        tvFechaHoraEntrega = findViewById(ifs.ra.ViewIds.tvFechaHoraEntrega);
        tvInvierno = findViewById(ifs.ra.ViewIds.tvInvierno);
        vehicle4 = findViewById(ifs.ra.ViewIds.vehicle4);
        llItv = findViewById(ifs.ra.ViewIds.llItv);
        llTachograph_date = findViewById(ifs.ra.ViewIds.llTachograph_date);
        tvItvTitle = findViewById(ifs.ra.ViewIds.tvItvTitle);
        tvItv = findViewById(ifs.ra.ViewIds.tvItv);
        tvTachograph_dateTitle = findViewById(ifs.ra.ViewIds.tvTachograph_dateTitle);
        tvTachograph_date = findViewById(ifs.ra.ViewIds.tvTachograph_date);

        tvNivelesTitle = findViewById(ifs.ra.ViewIds.tvNivelesTitle);
        tvAceiteTitle = findViewById(ifs.ra.ViewIds.tvAceiteTitle);
        tvAceite = findViewById(ifs.ra.ViewIds.tvAceite);
        tvRefrigeranteTitle = findViewById(ifs.ra.ViewIds.tvRefrigeranteTitle);
        tvRefrigerante = findViewById(ifs.ra.ViewIds.tvRefrigerante);
        tvLimpiasTitle = findViewById(ifs.ra.ViewIds.tvLimpiasTitle);
        tvLimpias = findViewById(ifs.ra.ViewIds.tvLimpias);
        tvBateriaTitle = findViewById(ifs.ra.ViewIds.tvBateriaTitle);
        tvBateria = findViewById(ifs.ra.ViewIds.tvBateria);

        tvBrakesTitle = findViewById(ifs.ra.ViewIds.tvBrakesTitle);
        tvSteeringWheelTitle = findViewById(ifs.ra.ViewIds.tvSteeringWheelTitle);
        tvBrakes = findViewById(ifs.ra.ViewIds.tvBrakes);
        tvSteeringWheel = findViewById(ifs.ra.ViewIds.tvSteeringWheel);
        tvSecFuel = findViewById(ifs.ra.ViewIds.tvSecFuel);

        tvClienteNombreTitle = findViewById(ifs.ra.ViewIds.tvClienteNombreTitle);
        tvClientePoblacionTitle = findViewById(ifs.ra.ViewIds.tvClientePoblacionTitle);
        tvClienteTelTitle = findViewById(ifs.ra.ViewIds.tvClienteTelTitle);
        tvClienteDireccionTitle = findViewById(ifs.ra.ViewIds.tvClienteDireccionTitle);
        tvClienteCPostalTitle = findViewById(ifs.ra.ViewIds.tvClienteCPostalTitle);
        tvClienteEmailTitle = findViewById(ifs.ra.ViewIds.tvClienteEmailTitle);
        tvClientCountryTitle = findViewById(ifs.ra.ViewIds.tvClientCountryTitle);

        tvVehiculoMatriculaTitle = findViewById(ifs.ra.ViewIds.tvVehiculoMatriculaTitle);
        tvVehiculoMarcaTitle = findViewById(ifs.ra.ViewIds.tvVehiculoMarcaTitle);
        tvVehiculoModeloTitle = findViewById(ifs.ra.ViewIds.tvVehiculoModeloTitle);
        tvVehiculoBastidorTitle = findViewById(ifs.ra.ViewIds.tvVehiculoBastidorTitle);
        tvVehiculoColorTitle = findViewById(ifs.ra.ViewIds.tvVehiculoColorTitle);
        tvVehiculoModTallerTitle = findViewById(ifs.ra.ViewIds.tvVehiculoModTallerTitle);
        tvVehiculoNivelCombTitle = findViewById(ifs.ra.ViewIds.tvVehiculoNivelCombTitle);

        vAdblue = findViewById(ifs.ra.ViewIds.vAdblue);
        llAdblue = findViewById(ifs.ra.ViewIds.llAdblue);
        tvAdblueTitle = findViewById(ifs.ra.ViewIds.tvAdblueTitle);
        tvAdblue = findViewById(ifs.ra.ViewIds.tvAdblue);

        vRunningHours = findViewById(ifs.ra.ViewIds.vRunningHours);
        llRunningHours = findViewById(ifs.ra.ViewIds.llRunningHours);
        tvRunningHoursLabel = findViewById(ifs.ra.ViewIds.tvRunningHoursLabel);
        tvRunningHours = findViewById(ifs.ra.ViewIds.tvRunningHours);

        tvFleetTitle = findViewById(ifs.ra.ViewIds.tvFleetTitle);
        tvFleet = findViewById(ifs.ra.ViewIds.tvFleet);

        ivDesperfectos = findViewById(ifs.ra.ViewIds.ivDesperfectos);

        lipvs = findViewById(ifs.ra.ViewIds.lipvs);
        lofertasTitle = findViewById(ifs.ra.ViewIds.lofertasTitle);
        lofertas = findViewById(ifs.ra.ViewIds.lofertas);
        lkitsTitle = findViewById(ifs.ra.ViewIds.lkitsTitle);
        lkits = findViewById(ifs.ra.ViewIds.lkits);
        lkitsRechazadosTitle = findViewById(ifs.ra.ViewIds.lkitsRechazadosTitle);
        lkitsrechazados = findViewById(ifs.ra.ViewIds.lkitsrechazados);
        lkitsAplazadosTitle = findViewById(ifs.ra.ViewIds.lkitsAplazadosTitle);
        lkitsaplazados = findViewById(ifs.ra.ViewIds.lkitsaplazados);
        lcampanasTitle = findViewById(ifs.ra.ViewIds.lcampanasTitle);
        lcampanas = findViewById(ifs.ra.ViewIds.lcampanas);

        lPhotosContainer = findViewById(ifs.ra.ViewIds.lPhotosContainer);

        lipvsTitle = findViewById(ifs.ra.ViewIds.lipvsTitle);

        tvFechaAvisoLabel = findViewById(ifs.ra.ViewIds.tvFechaAvisoLabel);
        tvInviernoLabel = findViewById(ifs.ra.ViewIds.tvInviernoLabel);
        tvFechaAviso = findViewById(ifs.ra.ViewIds.tvFechaAviso);

        tvReceptorTitle = findViewById(ifs.ra.ViewIds.tvReceptorTitle);
        tvReceptor = findViewById(ifs.ra.ViewIds.tvReceptor);
        tvSucio = findViewById(ifs.ra.ViewIds.tvSucio);
        tvVehiculoKmsTitle = findViewById(ifs.ra.ViewIds.tvVehiculoKmsTitle);

        ivReceptor = findViewById(ifs.ra.ViewIds.ivReceptor);
        btnaceptar = findViewById(ifs.ra.ViewIds.btnaceptar);
        ivFirmaCliente = findViewById(ifs.ra.ViewIds.ivFirmaCliente);
        ImageView btnCloseDialog = findViewById(ifs.ra.ViewIds.btnCloseDialog);

        tvServiceAdvisorTitle = findViewById(ifs.ra.ViewIds.tvServiceAdvisorTitle);
        tvServiceAdvisorMailTitle = findViewById(ifs.ra.ViewIds.tvServiceAdvisorMailTitle);
        tvServiceAdvisor = findViewById(ifs.ra.ViewIds.tvServiceAdvisor);
        tvServiceAdvisorMail = findViewById(ifs.ra.ViewIds.tvServiceAdvisorMail);

        tvClienteFirmaNameTitle = findViewById(ifs.ra.ViewIds.tvClienteFirmaNameTitle);
        tvClienteFirmaName = findViewById(ifs.ra.ViewIds.tvClienteFirmaName);
        tvClienteFirmaIdTitle = findViewById(ifs.ra.ViewIds.tvClienteFirmaIdTitle);
        tvClienteFirmaId = findViewById(ifs.ra.ViewIds.tvClienteFirmaId);

        llTextoLegalContainer = findViewById(ifs.ra.ViewIds.llTextoLegalContainer);

        tvVehiculoCodigoMotorTitle = findViewById(ifs.ra.ViewIds.tvVehiculoCodigoMotorTitle);
        tvVehiculoCodigoMotor = findViewById(ifs.ra.ViewIds.tvVehiculoCodigoMotor);

        tvModelYearTitle = findViewById(ifs.ra.ViewIds.tvModelYearTitle);
        tvModelYear = findViewById(ifs.ra.ViewIds.tvModelYear);

        tvVehiculoFechaMatriculacionTitle = findViewById(ifs.ra.ViewIds.tvVehiculoFechaMatriculacionTitle);
        tvVehiculoFechaMatriculacion= findViewById(ifs.ra.ViewIds.tvVehiculoFechaMatriculacion);

        tvFirmaTitle = findViewById(ifs.ra.ViewIds.tvFirmaTitle);

        llfirmesContainer = findViewById(ifs.ra.ViewIds.llfirmesContainer);

        tvTotalSinIVALabel = findViewById(ifs.ra.ViewIds.tvTotalSinIVALabel);
        tvTotalSinIVA = findViewById(ifs.ra.ViewIds.tvTotalSinIVA);

        tvTotalOfertasLabel = findViewById(ifs.ra.ViewIds.tvTotalOfertasLabel);
        tvTotalOfertas = findViewById(ifs.ra.ViewIds.tvTotalOfertas);

        tvIVALabel = findViewById(ifs.ra.ViewIds.tvIVALabel);
        tvTotalIVA = findViewById(ifs.ra.ViewIds.tvTotalIVA);

        tvTotalKitsLabel = findViewById(ifs.ra.ViewIds.tvTotalKitsLabel);
        tvTotalKits = findViewById(ifs.ra.ViewIds.tvTotalKits);

        tvTotalLabel = findViewById(ifs.ra.ViewIds.tvTotalLabel);
        tvTotal = findViewById(ifs.ra.ViewIds.tvTotal);

        lpresupuesto = findViewById(ifs.ra.ViewIds.lpresupuesto);

        tvDimensionesLabel = findViewById(ifs.ra.ViewIds.tvDimensionesLabel);
        tvDimensiones = findViewById(ifs.ra.ViewIds.tvDimensiones);

        tvRearDimensionesLabel = findViewById(ifs.ra.ViewIds.tvRearDimensionesLabel);
        tvRearDimensiones = findViewById(ifs.ra.ViewIds.tvRearDimensiones);

        TextView tvDialogTitle = findViewById(ifs.ra.ViewIds.tvDialogTitle);
        tvDialogTitle.setText(getResources().getString(R.string.title_delivery_preview));

        tvFechaEntregaFinalizadaTitle = findViewById(ifs.ra.ViewIds.tvFechaEntregaFinalizadaTitle);
        tvFechaEntregaFinalizada = findViewById(ifs.ra.ViewIds.tvFechaEntregaFinalizada);
        tvSubstitucionTitle = findViewById(ifs.ra.ViewIds.tvSubstitucionTitle);
        tvSubstitucion = findViewById(ifs.ra.ViewIds.tvSubstitucion);

        tvWorkshopTitle = findViewById(ifs.ra.ViewIds.tvWorkshopTitle);
        tvWorkshopClosed = findViewById(ifs.ra.ViewIds.tvWorkshopClosed);

        llSubstitucion = findViewById(ifs.ra.ViewIds.llSubstitucion);

        llBudgetContent = findViewById(ifs.ra.ViewIds.llBudgetContent);
        LinearLayout llTotalSinDescuento = findViewById(ifs.ra.ViewIds.llTotalSinDescuento);
        tvTotalSDescuentoLabel = findViewById(ifs.ra.ViewIds.tvTotalSDescuentoLabel);
        tvTotalSDescuento = findViewById(ifs.ra.ViewIds.tvTotalSDescuento);

        LinearLayout llTotalDescuento = findViewById(ifs.ra.ViewIds.llTotalDescuento);
        tvTotalDescuentoLabel = findViewById(ifs.ra.ViewIds.tvTotalDescuentoLabel);
        tvTotalDescuento = findViewById(ifs.ra.ViewIds.tvTotalDescuento);

        recyclerView = findViewById(ifs.ra.ViewIds.recyclerView);
        llTracksContainer = findViewById(ifs.ra.ViewIds.llTracksContainer);
        llTracks = findViewById(ifs.ra.ViewIds.llTracks);

        tvIpvMandatory = findViewById(ifs.ra.ViewIds.tvIpvMandatory);
        ivIpvMandatory = findViewById(ifs.ra.ViewIds.ivIpvMandatory);

        llTotaltaxes = findViewById(ifs.ra.ViewIds.llTotaltaxes);
        tvTotalTaxe = findViewById(ifs.ra.ViewIds.tvTotalTaxe);
        tvTotalTaxeLabel = findViewById(ifs.ra.ViewIds.tvTotalTaxeLabel);

        // The label and visibility of the signer's ID depend on the country. Paraguay and Panama
        // relabel the title, Great Britain hides both the title and the value, and every other
        // country keeps the layout's own text.
        if ((Globals.isParaguay() || Globals.isPanama()))
        {
            tvClienteFirmaIdTitle.setText("RUC");
        }
        else if (Globals.isGb())
        {
            tvClienteFirmaIdTitle.setVisibility(View.GONE);
            tvClienteFirmaId.setVisibility(View.GONE);
        }

        // The budget block always starts hidden here, whichever layout was inflated.
        llBudgetContent.setVisibility(View.GONE);

        TextView tvDesp2 = findViewById(ifs.ra.ViewIds.tvDesp2);

        // This view is looked up with a null check because it may not exist in the inflated
        // layout.
        if (tvDesp2 != null)
            tvDesp2.setText(getResources().getString(R.string.title_aranazo_superficial_abr));

        ImageView ivRodona = findViewById(ViewIds.ivRodona);
        ImageView ivQuadrat = findViewById(ViewIds.ivQuadrat);
        ImageView ivTriangle = findViewById(ViewIds.ivTriangle);

        // mostrar_cuadro is always true in this method, so the three damage legend icons are
        // always enabled. They get the desperfectos colour and the fixed blue as their two
        // colours.
        Theme.setImageViewEnabled(this, ivRodona, mostrar_cuadro, getResources().getColor(R.color.desperfectos), Color.parseColor("#0047ba"));
        Theme.setImageViewEnabled(this, ivQuadrat, mostrar_cuadro, getResources().getColor(R.color.desperfectos), Color.parseColor("#0047ba"));
        Theme.setImageViewEnabled(this, ivTriangle, mostrar_cuadro, getResources().getColor(R.color.desperfectos), Color.parseColor("#0047ba"));

        Globals.init(this);

        density = Utils.getDisplayDensity(this);

        // The tag is read from the inflated layout resource. Only the sw600dp value changes
        // layout, to 2; any other tag leaves the current value as it is.
        if (svMain.getTag().toString().equals("sw600dp"))
        {
            layout = 2;
        }

        btnfirma = findViewById(ifs.ra.ViewIds.btnfirma);
        btnfirma.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // bFirmaShown is set before anything is launched, so repeated taps cannot open a
                // second signature screen. Nothing happens until checkAcceptanceData passes.
                if (!bFirmaShown && checkAcceptanceData())
                {
                    bFirmaShown = true;

                    if (hasSignatureActivity() == true)
                    {
                        // The legal texts step is taken only when there is at least one legal text
                        // and acceptance_contact_method is 0. An empty list or any other method
                        // goes straight to the older signature screen.
                        if (textoslegales.size() > 0 && acceptance_contact_method == 0)
                        {
                            showLegalTexts();
                        }
                        else
                        {
                            showOldSignature();
                        }
                    }
                    else
                    {
                        // Without a signature activity, tapping goes to the client data change
                        // check instead of a signature screen.
                        checkClientDataHasChanged();
                    }
                }
            }
        });

        Theme.setImageViewEnabled(this, btnfirma, mostrar_cuadro);

        btnWorkshop = findViewById(ifs.ra.ViewIds.btnWorkshop);
        tvWorkshop = findViewById(ifs.ra.ViewIds.tvWorkshop);

        // The workshop button and its label show only when the workshop list is non-null and
        // non-empty and finalizada is false. Otherwise both are removed from the layout with GONE.
        if (Globals.getvWorkShops() != null && Globals.getvWorkShops().size() > 0 && !finalizada)
        {
            btnWorkshop.setVisibility(View.VISIBLE);
            btnWorkshop.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    getWorkshops();
                }
            });

            tvWorkshop.setVisibility(View.VISIBLE);
        }
        else
        {
            btnWorkshop.setVisibility(View.GONE);
            tvWorkshop.setVisibility(View.GONE);
        }

        btnBill = findViewById(ifs.ra.ViewIds.btnBill);
        btnBill.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The bill action always goes through the storage permission check first.
                storagePermissionCheck();
            }
        });

        Theme.setImageViewEnabled(this, btnBill, mostrar_cuadro);

        btnPrint = findViewById(ifs.ra.ViewIds.btnPrint);
        Theme.setImageViewEnabled(this, btnPrint, mostrar_cuadro);
        btnPrint.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // bPrintShown works the same way as bFirmaShown and blocks a second print screen
                // while one is pending.
                if (!bPrintShown)
                {
                    bPrintShown = true;

                    Intent print_intent = new Intent(DeliveryPreview.this, Print.class);

                    Bundle extras = new Bundle();
                    extras.putLong("id", Long.valueOf(ID_RA_RECEPCION));
                    extras.putParcelable("print_config", printConfig);
                    print_intent.putExtras(extras);

                    // 87 is the request code the print result comes back under.
                    startActivityForResult(print_intent, 87);
                }
            }
        });

        btnaceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Accept and the dialog close button both end in closeReport, so the screen closes
                // the same way from either.
                closeReport();
            }
        });

        Theme.setImageViewEnabled(this, btnaceptar, mostrar_cuadro);

        btnCloseDialog.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                closeReport();
            }
        });

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        // The close icon uses the text colour in both states so it stays readable on the brand
        // colour background set just above.
        Theme.setImageViewEnabled(this, btnCloseDialog, mostrar_cuadro, Theme.getTextColor(), Theme.getTextColor());

        btnWorkshop.setBackgroundColor(Theme.getSecondaryColor());

        chkSubstitucion = findViewById(ifs.ra.ViewIds.chkSubstitucion);
        chkTextoLegalAceptado = findViewById(ifs.ra.ViewIds.chkTextoLegalAceptado);

        tvAgreementNumberTitleDl = findViewById(ifs.ra.ViewIds.tvAgreementNumberTitleDl);
        tvAgreementNumberDl = findViewById(ifs.ra.ViewIds.tvAgreementNumberDl);

        btnAcceptance = findViewById(ifs.ra.ViewIds.btnAcceptance);
        btnAcceptance.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // bAcceptanceShown blocks a second acceptance screen. Nothing in this method sets
                // it back to false.
                if (!bAcceptanceShown)
                {
                    bAcceptanceShown = true;

                    // The extras carry the IDs, client contact data, contact method and client
                    // type that were loaded for this delivery, so they reflect the values held at
                    // tap time.
                    Intent delivery_intent = new Intent(DeliveryPreview.this, DeliveryAcceptance.class);
                    Bundle extras = new Bundle();
                    extras.putLong("id", delivery.getId());
                    extras.putLong("client_id", owner_id);
                    extras.putLong("vehicle_id", vehicle_id);
                    extras.putLong("owner_id", owner_id);
                    extras.putLong("vehicle_client_id", vehicle_client_id);
                    extras.putString("client_name", sNombreClient);
                    extras.putString("client_mail", sMailClient);
                    extras.putString("client_vat_number", sCifClient);
                    extras.putString("client_vat_number", sCifClient);
                    extras.putString("client_mobile", client_signature_mobile);
                    extras.putShort("acceptance_contact_method", acceptance_contact_method);
                    extras.putShort("client_type", client_type);
                    delivery_intent.putExtras(extras);

                    // 121 is the request code the acceptance result comes back under.
                    startActivityForResult(delivery_intent, 121);
                }
            }
        });

        // getBundle runs before the info handler is built, because the handler's id is read from
        // delivery on the next lines.
        getBundle();

        loadColors();
        handlerGetDeliveryInfo = new SyncHandlerGetDeliveryInfo(this, this);
        handlerGetDeliveryInfo.setId(delivery.getId());
        // The request starts with this activity as its delegate, and loading is called only after
        // it has been started.
        handlerGetDeliveryInfo.start();

        loading();
    }
}
