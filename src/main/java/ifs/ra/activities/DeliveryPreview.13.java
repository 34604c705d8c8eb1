package ifs.ra.activities;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.TextoLegal;
import ifs.ra.obj.Workshop;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

/**
 * Delivery preview screen. Items are kept in separate lists for accepted, refused and postponed
 * kits, manual kits, offers and campaigns, and the refused and postponed groups each get their own
 * title and total row.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener,
        DownloaderListener {
    private LinearLayout lkitsrechazados;
    private LinearLayout lkitsaplazados;
    private LinearLayout lkitsAplazadosTitle;
    private LinearLayout lkitsRechazadosTitle;

    private ArrayList<IpvMaestro> datosMae = new ArrayList<>();
    private ArrayList<IpvMaestroDetalle> datos = new ArrayList<>();

    private ArrayList<KitTipo> kits = new ArrayList<>();
    private ArrayList<KitTipo> kitsRechazados = new ArrayList<>();

    private ArrayList<KitTipo> kitsAplazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManuals = new ArrayList<>();
    private ArrayList<KitManual> kitsManualsRechazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManualsAplazados = new ArrayList<>();
    private ArrayList<Oferta> ofertes = new ArrayList<>();
    private ArrayList<Oferta> ofertasRechazadas = new ArrayList<>();
    private ArrayList<Oferta> ofertasAplazadas = new ArrayList<>();
    private ArrayList<Ipv> ipvs = new ArrayList<>();
    private ArrayList<Averia> averias = new ArrayList<>();
    private ArrayList<MotivoRechazo> motivos = new ArrayList<>();
    private ArrayList<Campana> campanas = new ArrayList<>();
    private ArrayList<Campana> campanasRechazadas = new ArrayList<>();
    private ArrayList<Campana> campanasAplazadas = new ArrayList<>();
    private ArrayList<TextoLegal> textoslegales = new ArrayList<>();

    private String ID_RA_RECEPCION = "";
    private float density = 1f;
    private Double finalPriceWithTax;
    private Double preu_final_ofertes;
    private Double preu_final_kits;
    private Double preu_final_kits_manuals;
    private Double preu_final_rechazados;
    private Double preu_final_aplazados;
    private Double total_wo_discount;
    private int num_ofertas;
    private int num_campanas;
    private String sUrlDesperfectos;
    private String sHoraEntrega;
    private String sNOR;
    private String sTextoLegal;
    private int num_puntos_desperfectos;
    private Boolean bErrorDesperfectos;
    private String sCifClient;
    private String sNombreClient;
    private String sMailClient;
    private int iSubstitucion;
    private boolean bSubstitucion;
    private int iClientWaiting;
    private boolean bClientWaiting;
    private Double aceite;
    private Double refrigerante;
    private Double limpias;
    private Double bateria;
    private Double brakes;
    private Double steering_wheel;
    private Boolean validada;
    private int iTextoLegalAceptado;
    private int layout;
    private String sComentarios;
    private String sFechaEntrega;
    private Boolean finalizada;
    private Boolean oficial;
    private int width;
    private int aspect_ratio;
    private int diameter;
    private String load_index;
    private String speed_rating;
    private int schedule_nor;
    private boolean showKitsRechazadosHeader;
    private boolean showKitsAplazadosHeader;
    private boolean showKitsManualsRechazadosHeader;
    private boolean showKitsManualsAplazadosHeader;
    private boolean showOfertasRechazadasHeader;
    private boolean showOfertasAplazadasHeader;
    private boolean showCampanasRechazadasHeader;
    private boolean showCampanasAplazadasHeader;
    private boolean bKitsLoaded;
    private boolean bOfertasLoaded;
    private float aspectRatio;
    private float screenWidth;
    private int fleet;
    private boolean showKitsDiscount;
    private boolean showKitsManualsDiscount;
    private boolean showOfertasDiscount;
    private boolean showCampanasDiscount;
    private Boolean bGetWorkshopsShown;
    private long workshop_id;
    private int poll;
    private boolean bFromTA;

    private void checkRechazadosAplazadosTitles()
    {
        // The refused title stays visible unless all four refused flags are true; a single false
        // flag is enough to show it. The postponed title below follows the same rule with its own
        // four flags.
        if (  !(this.showKitsRechazadosHeader)
                || !(this.showKitsManualsRechazadosHeader)
                || !(this.showOfertasRechazadasHeader)
                || !(this.showCampanasRechazadasHeader)) {
            this.lkitsRechazadosTitle.setVisibility(View.VISIBLE);
        }
        else {
            this.lkitsRechazadosTitle.setVisibility(View.GONE);
        }

        if (  !(this.showKitsAplazadosHeader)
                || !(this.showKitsManualsAplazadosHeader)
                || !(this.showOfertasAplazadasHeader)
                || !(this.showCampanasAplazadasHeader)
        ) {
            this.lkitsAplazadosTitle.setVisibility(View.VISIBLE);
        }
        else {
            this.lkitsAplazadosTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a row with the refused total only when at least one of the four refused lists has
     * items; with all four empty nothing is added. Each call adds a new row, so calling it twice
     * gives two total rows.
     */
    private void loadTotalsRechazados() {
        if (  this.kitsRechazados.size() > 0
                || this.kitsManualsRechazados.size() > 0
                || this.ofertasRechazadas.size() > 0
                || this.campanasRechazadas.size() > 0) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            ll.setGravity(Gravity.END);
            TextView tvTotalTitle = new TextView(this);
            tvTotalTitle.setText(getString(R.string.title_report_total_refused).toUpperCase()+":");
            tvTotalTitle.setTextColor(Color.BLACK);
            tvTotalTitle.setTextSize(16);
            tvTotalTitle.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            tvTotalTitle.setGravity(Gravity.END| Gravity.BOTTOM);
            Typeface font = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
            tvTotalTitle.setTypeface(font, Typeface.BOLD);
            LinearLayout.LayoutParams tvTotalTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTotalTitleParam.setMargins(0, 0, 0, 0);
            tvTotalTitle.setLayoutParams(tvTotalTitleParam);
            ll.addView(tvTotalTitle, tvTotalTitleParam);

            TextView tvTotal = new TextView(this);
            // The stored refused amount goes through Utils.getTaxPrice before currency formatting,
            // so the figure shown is the tax-applied value, not the raw field.
            tvTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(this.preu_final_rechazados), DeliveryPreview.this));
            tvTotal.setTextColor(Color.BLACK);
            tvTotal.setTextSize(16);
            tvTotal.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            tvTotal.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            tvTotal.setTypeface(font, Typeface.BOLD);
            // Converts 200 dp to pixels for the current screen and truncates; at a density of 2.0
            // this is 400 px, at 1.5 it is 300 px. The fixed width keeps the amounts lined up at
            // the right edge.
            int dpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()); //desired width
            LinearLayout.LayoutParams tvTotalParam = new LinearLayout.LayoutParams(dpWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTotalParam.setMargins(0, 0, 0, 0);
            tvTotal.setLayoutParams(tvTotalParam);
            ll.addView(tvTotal, tvTotalParam);

            LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this top gap is 4 px whatever the screen density.
            parent.setMargins(0,4,0,0);
            ll.setLayoutParams(parent);
            this.lkitsrechazados.addView(ll,parent);
        }
    }

    /**
     * Same layout as loadTotalsRechazados, but checks the four postponed lists, shows the
     * postponed amount and appends to the postponed container.
     */
    private void loadTotalsAplazados() {
        if (this.kitsAplazados.size() > 0
                || this.kitsManualsAplazados.size() > 0
                || this.ofertasAplazadas.size() > 0
                || this.campanasAplazadas.size() > 0) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            ll.setGravity(Gravity.RIGHT);
            TextView tvTotalTitle = new TextView(this);
            tvTotalTitle.setText(getString(R.string.title_report_total_delayed).toUpperCase()+":");
            tvTotalTitle.setTextColor(Color.BLACK);
            tvTotalTitle.setTextSize(16);
            tvTotalTitle.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            tvTotalTitle.setGravity(Gravity.END| Gravity.BOTTOM);
            Typeface font = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
            tvTotalTitle.setTypeface(font, Typeface.BOLD);
            LinearLayout.LayoutParams tvTotalTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTotalTitleParam.setMargins(0, 0, 0, 0);
            tvTotalTitle.setLayoutParams(tvTotalTitleParam);
            ll.addView(tvTotalTitle, tvTotalTitleParam);

            TextView tvTotal = new TextView(this);
            // The postponed amount is also passed through Utils.getTaxPrice before formatting.
            tvTotal.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(this.preu_final_aplazados), DeliveryPreview.this));
            tvTotal.setTextColor(Color.BLACK);
            tvTotal.setTextSize(16);
            tvTotal.setBackgroundColor(this.getResources().getColor(R.color.ra_darkgrey_report));
            tvTotal.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            tvTotal.setTypeface(font, Typeface.BOLD);
            int dpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()); //desired width
            LinearLayout.LayoutParams tvTotalParam = new LinearLayout.LayoutParams(dpWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvTotalParam.setMargins(0, 0, 0, 0);
            tvTotal.setLayoutParams(tvTotalParam);
            ll.addView(tvTotal, tvTotalParam);

            LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parent.setMargins(0,4,0,0);
            ll.setLayoutParams(parent);
            this.lkitsaplazados.addView(ll,parent);
        }
    }

    /**
     * Maps a fluid or wear level in percent to eighths for display. Both the exact eighth and its
     * rounded whole number are accepted, so 37.5 and 38 both give "3/8". Matching is exact, so any
     * other value, such as 40, 101 or 12.49, falls through to "-", as do null and negatives.
     */
    private String getLevelDisplayValue(Double d) {
        if (d == null || d < 0) {
            return "-";
        }
        else if (d == 0) {
            return "0/8";
        }
        else if (d == 12.5 || d == 13) {
            return "1/8";
        }
        else if (d == 25) {
            return "2/8";
        }
        else if (d == 37.5 || d == 38) {
            return "3/8";
        }
        else if (d == 50) {
            return "4/8";
        }
        else if (d == 62.5 || d == 63) {
            return "5/8";
        }
        else if (d == 75) {
            return "6/8";
        }
        else if (d == 87.5 || d == 88) {
            return "7/8";
        }
        else if (d == 100) {
            return "8/8";
        }

        return "-";
    }

    /**
     * Writes every list and scalar of the preview into the Bundle so the screen can be rebuilt
     * after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save states
        outState.putParcelableArrayList("datosMae", this.datosMae);
        outState.putParcelableArrayList("datos", this.datos);
        outState.putParcelableArrayList("kits", this.kits);
        outState.putParcelableArrayList("kitsRechazados", this.kitsRechazados);
        outState.putParcelableArrayList("kitsAplazados", this.kitsAplazados);
        outState.putParcelableArrayList("kitsManuals", this.kitsManuals);
        outState.putParcelableArrayList("kitsManualsRechazados", this.kitsManualsRechazados);
        outState.putParcelableArrayList("kitsManualsAplazados", this.kitsManualsAplazados);
        outState.putParcelableArrayList("ofertes", this.ofertes);
        outState.putParcelableArrayList("ofertasRechazadas", this.ofertasRechazadas);
        outState.putParcelableArrayList("ofertasAplazadas", this.ofertasAplazadas);
        outState.putParcelableArrayList("ipvs", this.ipvs);
        outState.putParcelableArrayList("averias", this.averias);
        outState.putParcelableArrayList("motivos", this.motivos);
        outState.putParcelableArrayList("campanas", this.campanas);
        outState.putParcelableArrayList("campanasRechazadas", this.campanasRechazadas);
        outState.putParcelableArrayList("campanasAplazadas", this.campanasAplazadas);
        outState.putParcelableArrayList("textoslegales", this.textoslegales);
        outState.putString("ID_RA_RECEPCION", this.ID_RA_RECEPCION);
        outState.putFloat("density", this.density);
        // The Double and Boolean fields are unboxed by these put calls, so each must hold a value
        // before the state is saved. Several keys differ from the field names, "preu_final" here
        // and "from_ta" below, and must stay in step with onRestoreInstanceState.
        outState.putDouble("preu_final", this.finalPriceWithTax);
        outState.putDouble("preu_final_ofertes", this.preu_final_ofertes);
        outState.putDouble("preu_final_kits", this.preu_final_kits);
        outState.putDouble("preu_final_kits_manuals", this.preu_final_kits_manuals);
        outState.putDouble("preu_final_aplazados", this.preu_final_aplazados);
        outState.putDouble("total_wo_discount", this.total_wo_discount);
        outState.putInt("num_ofertas", this.num_ofertas);
        outState.putInt("num_campanas", this.num_campanas);
        outState.putString("sUrlDesperfectos", this.sUrlDesperfectos);
        outState.putString("sHoraEntrega", this.sHoraEntrega);
        outState.putString("sNOR", this.sNOR);
        outState.putString("sTextoLegal", this.sTextoLegal);
        outState.putInt("num_puntos_desperfectos", this.num_puntos_desperfectos);
        outState.putBoolean("bErrorDesperfectos", this.bErrorDesperfectos);
        outState.putString("sCifClient", this.sCifClient);
        outState.putString("sNombreClient", this.sNombreClient);
        outState.putString("sMailClient", this.sMailClient);
        outState.putInt("iSubstitucion", this.iSubstitucion);
        outState.putBoolean("bSubstitucion", this.bSubstitucion);
        outState.putInt("iClientWaiting", this.iClientWaiting);
        outState.putBoolean("bClientWaiting", this.bClientWaiting);
        outState.putDouble("aceite", this.aceite);
        outState.putDouble("refrigerante", this.refrigerante);
        outState.putDouble("limpias", this.limpias);
        outState.putDouble("bateria", this.bateria);
        outState.putDouble("brakes", this.brakes);
        outState.putDouble("steering_wheel", this.steering_wheel);
        outState.putBoolean("validada", this.validada);
        outState.putInt("iTextoLegalAceptado", this.iTextoLegalAceptado);
        outState.putInt("layout", this.layout);
        outState.putString("sComentarios", this.sComentarios);
        outState.putString("sFechaEntrega", this.sFechaEntrega);
        outState.putBoolean("finalizada", this.finalizada);
        outState.putBoolean("oficial", this.oficial);
        outState.putInt("width", this.width);
        outState.putInt("aspect_ratio", this.aspect_ratio);
        outState.putInt("diameter", this.diameter);
        outState.putString("load_index", this.load_index);
        outState.putString("speed_rating", this.speed_rating);
        outState.putInt("schedule_nor", this.schedule_nor);
        outState.putBoolean("showKitsRechazadosHeader", this.showKitsRechazadosHeader);
        outState.putBoolean("showKitsAplazadosHeader", this.showKitsAplazadosHeader);
        outState.putBoolean("showKitsManualsRechazadosHeader", this.showKitsManualsRechazadosHeader);
        outState.putBoolean("showKitsManualsAplazadosHeader", this.showKitsManualsAplazadosHeader);
        outState.putBoolean("showOfertasRechazadasHeader", this.showOfertasRechazadasHeader);
        outState.putBoolean("showOfertasAplazadasHeader", this.showOfertasAplazadasHeader);
        outState.putBoolean("showCampanasRechazadasHeader", this.showCampanasRechazadasHeader);
        outState.putBoolean("showCampanasAplazadasHeader", this.showCampanasAplazadasHeader);
        outState.putBoolean("bKitsLoaded", this.bKitsLoaded);
        outState.putBoolean("bOfertasLoaded", this.bOfertasLoaded);
        outState.putFloat("aspectRatio", this.aspectRatio);
        outState.putFloat("screenWidth", this.screenWidth);
        outState.putInt("fleet", this.fleet);
        outState.putBoolean("showKitsDiscount", this.showKitsDiscount);
        outState.putBoolean("showKitsManualsDiscount", this.showKitsManualsDiscount);
        outState.putBoolean("showOfertasDiscount", this.showOfertasDiscount);
        outState.putBoolean("showCampanasDiscount", this.showCampanasDiscount);
        outState.putInt("poll", this.poll);
        outState.putBoolean("from_ta", this.bFromTA);
    }

    /**
     * Reads back the values written in onSaveInstanceState under the same keys.
     */
    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs only when a Bundle is given; otherwise every field keeps its declared
        // default.
        if (savedInstanceState != null)
        {
            // restore states
            this.datosMae = savedInstanceState.getParcelableArrayList("datosMae");
            this.datos = savedInstanceState.getParcelableArrayList("datos");
            this.kits = savedInstanceState.getParcelableArrayList("kits");
            this.kitsRechazados = savedInstanceState.getParcelableArrayList("kitsRechazados");
            this.kitsAplazados = savedInstanceState.getParcelableArrayList("kitsAplazados");
            this.kitsManuals = savedInstanceState.getParcelableArrayList("kitsManuals");
            this.kitsManualsRechazados = savedInstanceState.getParcelableArrayList("kitsManualsRechazados");
            this.kitsManualsAplazados = savedInstanceState.getParcelableArrayList("kitsManualsAplazados");
            this.ofertes = savedInstanceState.getParcelableArrayList("ofertes");
            this.ofertasRechazadas = savedInstanceState.getParcelableArrayList("ofertasRechazadas");
            this.ofertasAplazadas = savedInstanceState.getParcelableArrayList("ofertasAplazadas");
            this.ipvs = savedInstanceState.getParcelableArrayList("ipvs");
            this.averias = savedInstanceState.getParcelableArrayList("averias");
            this.motivos = savedInstanceState.getParcelableArrayList("motivos");
            this.campanas = savedInstanceState.getParcelableArrayList("campanas");
            this.campanasRechazadas = savedInstanceState.getParcelableArrayList("campanasRechazadas");
            this.campanasAplazadas = savedInstanceState.getParcelableArrayList("campanasAplazadas");
            this.textoslegales = savedInstanceState.getParcelableArrayList("textoslegales");
            this.ID_RA_RECEPCION = savedInstanceState.getString("ID_RA_RECEPCION");
            this.density = savedInstanceState.getFloat("density");
            // Bundle.getDouble, getInt, getFloat and getBoolean return 0 or false when a key is
            // missing, so a missing key silently becomes a zero price, count or flag rather than
            // failing.
            this.finalPriceWithTax = savedInstanceState.getDouble("preu_final");
            this.preu_final_ofertes = savedInstanceState.getDouble("preu_final_ofertes");
            this.preu_final_kits = savedInstanceState.getDouble("preu_final_kits");
            this.preu_final_kits_manuals = savedInstanceState.getDouble("preu_final_kits_manuals");
            this.preu_final_aplazados = savedInstanceState.getDouble("preu_final_aplazados");
            this.total_wo_discount = savedInstanceState.getDouble("total_wo_discount");
            this.num_ofertas = savedInstanceState.getInt("num_ofertas");
            this.num_campanas = savedInstanceState.getInt("num_campanas");
            this.sUrlDesperfectos = savedInstanceState.getString("sUrlDesperfectos");
            this.sHoraEntrega = savedInstanceState.getString("sHoraEntrega");
            this.sNOR = savedInstanceState.getString("sNOR");
            this.sTextoLegal = savedInstanceState.getString("sTextoLegal");
            this.num_puntos_desperfectos = savedInstanceState.getInt("num_puntos_desperfectos");
            this.bErrorDesperfectos = savedInstanceState.getBoolean("bErrorDesperfectos");
            this.sCifClient = savedInstanceState.getString("sCifClient");
            this.sNombreClient = savedInstanceState.getString("sNombreClient");
            this.sMailClient = savedInstanceState.getString("sMailClient");
            this.iSubstitucion = savedInstanceState.getInt("iSubstitucion");
            this.bSubstitucion = savedInstanceState.getBoolean("bSubstitucion");
            this.iClientWaiting = savedInstanceState.getInt("iClientWaiting");
            this.bClientWaiting = savedInstanceState.getBoolean("bClientWaiting");
            this.aceite = savedInstanceState.getDouble("aceite");
            this.refrigerante = savedInstanceState.getDouble("refrigerante");
            this.limpias = savedInstanceState.getDouble("limpias");
            this.bateria = savedInstanceState.getDouble("bateria");
            this.brakes = savedInstanceState.getDouble("brakes");
            this.steering_wheel = savedInstanceState.getDouble("steering_wheel");
            this.validada = savedInstanceState.getBoolean("validada");
            this.iTextoLegalAceptado = savedInstanceState.getInt("iTextoLegalAceptado");
            this.layout = savedInstanceState.getInt("layout");
            this.sComentarios = savedInstanceState.getString("sComentarios");
            this.sFechaEntrega = savedInstanceState.getString("sFechaEntrega");
            this.finalizada = savedInstanceState.getBoolean("finalizada");
            this.oficial = savedInstanceState.getBoolean("oficial");
            this.width = savedInstanceState.getInt("width");
            this.aspect_ratio = savedInstanceState.getInt("aspect_ratio");
            this.diameter = savedInstanceState.getInt("diameter");
            this.load_index = savedInstanceState.getString("load_index");
            this.speed_rating = savedInstanceState.getString("speed_rating");
            this.schedule_nor = savedInstanceState.getInt("schedule_nor");
            this.showKitsRechazadosHeader = savedInstanceState.getBoolean("showKitsRechazadosHeader");
            this.showKitsAplazadosHeader = savedInstanceState.getBoolean("showKitsAplazadosHeader");
            this.showKitsManualsRechazadosHeader = savedInstanceState.getBoolean("showKitsManualsRechazadosHeader");
            this.showKitsManualsAplazadosHeader = savedInstanceState.getBoolean("showKitsManualsAplazadosHeader");
            this.showOfertasRechazadasHeader = savedInstanceState.getBoolean("showOfertasRechazadasHeader");
            this.showOfertasAplazadasHeader = savedInstanceState.getBoolean("showOfertasAplazadasHeader");
            this.showCampanasRechazadasHeader = savedInstanceState.getBoolean("showCampanasRechazadasHeader");
            this.showCampanasAplazadasHeader = savedInstanceState.getBoolean("showCampanasAplazadasHeader");
            this.bKitsLoaded = savedInstanceState.getBoolean("bKitsLoaded");
            this.bOfertasLoaded = savedInstanceState.getBoolean("bOfertasLoaded");
            this.aspectRatio = savedInstanceState.getFloat("aspectRatio");
            this.screenWidth = savedInstanceState.getFloat("screenWidth");
            this.fleet = savedInstanceState.getInt("fleet");
            this.showKitsDiscount = savedInstanceState.getBoolean("showKitsDiscount");
            this.showKitsManualsDiscount = savedInstanceState.getBoolean("showKitsManualsDiscount");
            this.showOfertasDiscount = savedInstanceState.getBoolean("showOfertasDiscount");
            this.showCampanasDiscount = savedInstanceState.getBoolean("showCampanasDiscount");
            this.poll = savedInstanceState.getInt("poll");
            this.bFromTA = savedInstanceState.getBoolean("from_ta");
        }
    }

    /**
     * Opens the Workshops screen at most once while bGetWorkshopsShown is true, so repeated calls
     * do not stack several pickers. The flag is set before the launch, so the guard holds even
     * before a result arrives.
     */
    private void getWorkshops() {
        if (this.bGetWorkshopsShown) return;
        this.bGetWorkshopsShown = true;

        Intent intent = new Intent(this, Workshops.class);
        // The current workshop_id is sent so the picker can start from the workshop already
        // chosen.
        intent.putExtra("workshop_id", this.workshop_id);
        // Request code 52 identifies this launch when the result comes back and must match the
        // code checked in the result handler.
        startActivityForResult(intent, 52);
    }

    /**
     * Only calls the superclass; this screen does nothing extra on stop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Linear scan of the global workshop list that returns the name of the first workshop whose id
     * matches. When none matches, the empty string is returned rather than null.
     */
    public String getWorkShopName(Long iWorkShopIdRegistered) {
        String sWorkshopName = "";
        for (int i=0; i < Globals.getvWorkShops().size(); i++)
        {
            // Each element is cast to Workshop, so the global list must only hold Workshop
            // instances or this throws ClassCastException.
            Workshop wws = (Workshop) Globals.getvWorkShops().get(i);
            if (wws.getId() == iWorkShopIdRegistered) {
                return wws.getName();
            }
        }
        return sWorkshopName;
    }

}
