package ifs.ra.activities;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

/**
 * Activity that previews a delivery. Its rejected and postponed offers are drawn as table-like
 * rows built in code, not from XML, inside the lkitsrechazados and lkitsaplazados containers.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {
    /**
     * One-shot flags that say the next loader call should emit its section header. The loaders
     * clear them after drawing the header once.
     */
    private boolean showOfertasRechazadasHeader;
    private boolean showOfertasAplazadasHeader;
    private LinearLayout lkitsrechazados;
    private LinearLayout lkitsaplazados;

    private LinearLayout lkitsAplazadosTitle;
    private LinearLayout lkitsRechazadosTitle;

    private ArrayList<KitTipo> kitsRechazados = new ArrayList<KitTipo>();
    private ArrayList<KitTipo> kitsAplazados = new ArrayList<KitTipo>();
    private ArrayList<KitManual> kitsManualsRechazados = new ArrayList<KitManual>();
    private ArrayList<KitManual> kitsManualsAplazados = new ArrayList<KitManual>();
    
    private ArrayList<Oferta> ofertasRechazadas = new ArrayList<Oferta>();
    private ArrayList<Oferta> ofertasAplazadas = new ArrayList<Oferta>();

    /**
     * Rejection reasons, looked up by id to fill the reason column of rejected offers.
     */
    private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();
    private ArrayList<Campana> campanasRechazadas = new ArrayList<Campana>();
    private ArrayList<Campana> campanasAplazadas = new ArrayList<Campana>();


    /**
     * These totals are boxed Doubles that the loaders grow with +=. Each must be set to a number
     * before a loader runs, because unboxing a null throws NullPointerException. Nothing in this
     * file resets them, so calling a loader again adds its offers a second time.
     */
    private Double preu_final_aplazados;
    private Double preu_final_rechazados;

    private int layout;

    // Ofertas
    private void loadOfertaRechazadas()
    {
        // The section title is shown when any of the four rejected lists has entries, not only the
        // offers. With no offers but some rejected kits or campaigns, the title stays visible and
        // this method adds no rows.
        if ( kitsRechazados.size() <= 0 && kitsManualsRechazados.size() <= 0 && ofertasRechazadas.size() <= 0 && campanasRechazadas.size() <= 0 )
        {
            lkitsRechazadosTitle.setVisibility(View.GONE);
        }
        else
        {
            lkitsRechazadosTitle.setVisibility(View.VISIBLE);
        }

        Typeface fontFamily = null;

        for ( int i = 0 ; i < ofertasRechazadas.size() ; i++ )
        {
            LinearLayout lkit = new LinearLayout(DeliveryPreview.this);
            lkit.setOrientation(LinearLayout.HORIZONTAL);

            Oferta oferta = ofertasRechazadas.get(i);


            // Cabecera de la sección de ofertas
            if (showOfertasRechazadasHeader)
            {

                TextView rkittitle = new TextView(DeliveryPreview.this);
                String estadoOferta = getResources().getString(R.string.title_ofertas).toUpperCase();
                // The resource string is first upper-cased, then rebuilt as an uppercase first
                // letter plus a lowercase rest. For example, "ofertas" becomes "OFERTAS" and then
                // "Ofertas". The string must not be empty, since substring(0, 1) would throw.
                rkittitle.setText(estadoOferta.substring(0, 1).toUpperCase() + estadoOferta.substring(1).toLowerCase());
                rkittitle.setTextColor(Color.BLACK);
                rkittitle.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                rkittitle.setTypeface(null, Typeface.BOLD);
                rkittitle.setPadding(5, 5, 5, 5);

                final Typeface fontFamily2 = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
                rkittitle.setTypeface(fontFamily2, Typeface.BOLD);

                LinearLayout.LayoutParams rkittitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rkittitleParams.setMargins(0, 10, 0, 0);
                rkittitle.setLayoutParams(rkittitleParams);

                // The header is built only on the first pass of the loop, then the flag is
                // cleared. The labels therefore sit above the first row only. A later call adds no
                // new header unless the flag is set to true again first.
                showOfertasRechazadasHeader = false;

                // The title goes in before the separator and the label row, and all three come
                // before the first offer row is added at the end of this pass. This order puts the
                // labels directly above the data.
                lkitsrechazados.addView(rkittitle, rkittitleParams);

                View separator = new View(DeliveryPreview.this);
                separator.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));

                // A 1-pixel-high full-width line under the section title.
                lkitsrechazados.addView(separator, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout llabels = new LinearLayout(DeliveryPreview.this);
                llabels.setOrientation(LinearLayout.HORIZONTAL);

                // Código
                TextView id = new TextView(DeliveryPreview.this);
                id.setText(getResources().getString(R.string.codigo));
                id.setTextColor(Color.BLACK);
                id.setTypeface(null, Typeface.BOLD);
                id.setGravity(Gravity.START);

                id.setTypeface(fontFamily2, Typeface.BOLD);

                // Every header cell and row cell has width 0 and a weight, so LinearLayout shares
                // the row width by weight alone. The header weights are 2, 4, 2, 2, 1, 1, 2, 2, a
                // total of 16, and each row uses the same weights in the same order, which keeps
                // the columns lined up. For example, the description gets 4/16, a quarter of the
                // width. Changing one weight means changing it in both the header and the rows.
                LinearLayout.LayoutParams idLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                idLayout.setMargins(4, 4, 0, 0);
                id.setLayoutParams(idLayout);

                llabels.addView(id, idLayout);

                // Descripción
                TextView descripcion = new TextView(DeliveryPreview.this);
                descripcion.setText(getResources().getString(R.string.descripcion));
                descripcion.setTextColor(Color.BLACK);
                descripcion.setTypeface(null, Typeface.BOLD);
                descripcion.setGravity(Gravity.START);

                descripcion.setTypeface(fontFamily2, Typeface.BOLD);

                LinearLayout.LayoutParams descripcionLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
                descripcionLayout.setMargins(14, 4, 0, 0);
                descripcion.setLayoutParams(descripcionLayout);

                llabels.addView(descripcion, descripcionLayout);

                // Texto de "Envio" (Llenar espacio)
                TextView envio = new TextView(DeliveryPreview.this);
                envio.setText("");
                envio.setTextColor(Color.BLACK);
                envio.setGravity(Gravity.START);
                // INVISIBLE, not GONE, so the empty cell still takes its weight-2 share and the
                // columns after it stay in place.
                envio.setVisibility(View.INVISIBLE);


                envio.setTypeface(fontFamily2, Typeface.BOLD);

                LinearLayout.LayoutParams envioLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                envioLayout.setMargins(4, 4, 0, 0);
                envio.setLayoutParams(envioLayout);

                llabels.addView(envio, envioLayout);

                // Texto de "Sin cargo"
                TextView sincargo = new TextView(DeliveryPreview.this);
                sincargo.setText(getResources().getString(R.string.title_sincargo_abr));
                sincargo.setTextColor(Color.BLACK);
                sincargo.setTypeface(null, Typeface.BOLD);
                // Bottom-centered so the label lines up over the check image or blank cell in the
                // rows.
                sincargo.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                sincargo.setVisibility(View.VISIBLE);


                sincargo.setTypeface(fontFamily2, Typeface.BOLD);




                // MATCH_PARENT height lets the label fill the header row, so its bottom gravity
                // aligns it with the other bottom-aligned labels.
                LinearLayout.LayoutParams sincargoLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sincargoLayout.setMargins(24, 4, 0, 0);
                sincargo.setLayoutParams(sincargoLayout);

                llabels.addView(sincargo, sincargoLayout);

                // Texto de Unidades
                TextView units = new TextView(DeliveryPreview.this);
                units.setText(getResources().getString(R.string.title_report_units));
                units.setTextColor(Color.BLACK);
                units.setTypeface(null, Typeface.BOLD);
                units.setGravity(Gravity.BOTTOM | Gravity.END);


                units.setTypeface(fontFamily2, Typeface.BOLD);




                LinearLayout.LayoutParams unitsLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                unitsLayout.setMargins(4, 4, 0, 0);
                units.setLayoutParams(unitsLayout);

                llabels.addView(units, unitsLayout);

                // Texto de IVA
                TextView iva = new TextView(DeliveryPreview.this);
                iva.setText(getResources().getString(R.string.title_vat_type));
                iva.setTextColor(Color.BLACK);
                iva.setGravity(Gravity.BOTTOM | Gravity.END);


                iva.setTypeface(fontFamily2, Typeface.BOLD);




                LinearLayout.LayoutParams ivaLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                ivaLayout.setMargins(4, 4, 0, 0);
                iva.setLayoutParams(ivaLayout);

                llabels.addView(iva, ivaLayout);


                // Texto final de precio
                TextView preu = new TextView(DeliveryPreview.this);
                preu.setText(getResources().getString(R.string.title_report_final_price));
                preu.setTextColor(Color.BLACK);
                preu.setTypeface(null, Typeface.BOLD);
                preu.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

                preu.setTypeface(fontFamily2, Typeface.BOLD);




                LinearLayout.LayoutParams preuLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                preuLayout.setMargins(4, 4, 0, 0);
                preu.setLayoutParams(preuLayout);

                llabels.addView(preu, preuLayout);

                // Texto de motivo de rechazo
                TextView estado = new TextView(DeliveryPreview.this);
                estado.setText(getResources().getString(R.string.title_motivo_rechazo));
                estado.setTextColor(Color.BLACK);
                estado.setTypeface(null, Typeface.BOLD);
                estado.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

                estado.setTypeface(fontFamily2, Typeface.BOLD);




                LinearLayout.LayoutParams estadoLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                estadoLayout.setMargins(4, 4, 0, 0);
                estado.setLayoutParams(estadoLayout);

                llabels.addView(estado, estadoLayout);


                lkitsrechazados.addView(llabels, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }


            // Código de la oferta
            TextView title = new TextView(DeliveryPreview.this);
            title.setText(oferta.getcodigo());
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.START);

            LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            titleLayout.setMargins(4, 4, 0, 0);
            title.setLayoutParams(titleLayout);

            lkit.addView(title, titleLayout);

            // Descripción de la oferta
            TextView description = new TextView(DeliveryPreview.this);
            description.setText(oferta.getDescripcionC());
            description.setTextColor(Color.BLACK);
            description.setGravity(Gravity.START);


            // The theme font is looked up again for each row. The header uses its own copy,
            // fontFamily2.
            fontFamily = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
            description.setTypeface(fontFamily);

            LinearLayout.LayoutParams descriptionLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            descriptionLayout.setMargins(14, 4, 0, 0);
            description.setLayoutParams(descriptionLayout);

            lkit.addView(description, descriptionLayout);


            // Texto de "envio" (Llenar espacio)
            TextView envio2 = new TextView(DeliveryPreview.this);
            envio2.setText("");
            envio2.setTextColor(Color.BLACK);
            envio2.setGravity(Gravity.START);
            // Kept INVISIBLE so its weight-2 slot matches the blank column in the header.
            envio2.setVisibility(View.INVISIBLE);

            envio2.setTypeface(fontFamily);

            LinearLayout.LayoutParams envio2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            envio2Layout.setMargins(4, 4, 0, 0);
            envio2.setLayoutParams(envio2Layout);

            lkit.addView(envio2, envio2Layout);

            // Marca de "Sin cargo" si la avería es de garantía o nota interna
            String tipo_averia_oferta = Averia.getTipoAveria(Globals.getvActionTypes(DeliveryPreview.this),oferta.getTipoAveria());

            // The "Sin cargo" check is shown only when the action type text equals one of these
            // two literals exactly. The match is case-sensitive and accent-sensitive, so any other
            // spelling falls to the empty cell.
            if( ( tipo_averia_oferta.compareTo("Garantía") == 0 ) || (tipo_averia_oferta.compareTo("Nota interna") == 0) )
            {
                ImageView check = new ImageView(DeliveryPreview.this);
                // The image height is a fixed 24 pixels. Its weight of 2 matches the header's "Sin
                // cargo" column.
                LinearLayout.LayoutParams checkLayout = new LinearLayout.LayoutParams(0, 24, 2);
                checkLayout.setMargins(4, 4, 0, 0);
                check.setImageResource(R.drawable.checkbox_checked);
                check.setLayoutParams(checkLayout);
                lkit.addView(check, checkLayout);
            }
            else
            {
                // An empty cell with the same weight as the check image, so a row without the mark
                // keeps its later columns aligned with the header.
                TextView sincargo2 = new TextView(DeliveryPreview.this);
                sincargo2.setText("");
                sincargo2.setTextColor(Color.BLACK);
                sincargo2.setGravity(Gravity.END);


                sincargo2.setTypeface(fontFamily);


                LinearLayout.LayoutParams sincargo2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sincargo2Layout.setMargins(4, 4, 0, 0);
                sincargo2.setLayoutParams(sincargo2Layout);

                lkit.addView(sincargo2, sincargo2Layout);
            }

            // Unidades de la oferta
            TextView unitsText2 = new TextView(DeliveryPreview.this);
            // The unit count is shown as its plain string form, with no number formatting.
            String units2 = String.format("%s",String.valueOf(oferta.getUnidades()));

            unitsText2.setText(units2);
            unitsText2.setTextColor(Color.BLACK);
            unitsText2.setGravity(Gravity.BOTTOM | Gravity.END);


            unitsText2.setTypeface(fontFamily);


            LinearLayout.LayoutParams unitsText2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            unitsText2Layout.setMargins(4, 4, 0, 0);
            unitsText2.setLayoutParams(unitsText2Layout);

            lkit.addView(unitsText2, unitsText2Layout);


            // Texto para el IVA
            String viva = String.format("%s",oferta.vat_value);

            TextView viva_text = new TextView(DeliveryPreview.this);
            // The VAT value is shown as its string form followed by a percent sign.
            viva_text.setText(viva+"%");
            viva_text.setTextColor(Color.BLACK);
            viva_text.setGravity(Gravity.BOTTOM | Gravity.END);


            viva_text.setTypeface(fontFamily);


            LinearLayout.LayoutParams viva_text_Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            viva_text_Layout.setMargins(4, 4, 0, 0);
            viva_text.setLayoutParams(viva_text_Layout);

            lkit.addView(viva_text, viva_text_Layout);




            Double profitT = oferta.getImporteFinal();

            // The running total gets the tax-inclusive amount computed from the offer's final
            // amount and its VAT value. The same value is formatted for this row just below.
            preu_final_rechazados += Utils.getTaxPrice(profitT,oferta.vat_value);

            String preu = Utils.getCurrencyFormat(Utils.getTaxPrice(profitT,oferta.vat_value),this);
            TextView precioText = new TextView(DeliveryPreview.this);
            precioText.setText(preu);
            precioText.setTextColor(Color.BLACK);
            precioText.setGravity(Gravity.BOTTOM | Gravity.END);


            precioText.setTypeface(fontFamily);


            LinearLayout.LayoutParams precioText2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            precioText2.setMargins(4, 4, 0, 0);
            precioText.setLayoutParams(precioText2);

            lkit.addView(precioText, precioText2);



            TextView motivo_rechazo = new TextView(DeliveryPreview.this);

            // A rejection reason is shown only for offers in state 3 that have a positive
            // rejection id. Otherwise the cell stays blank.
            if(oferta.getEstado() == 3)
            {
                // Valores para "Motivo de rechazo"
                if(oferta.getIdRechazo() > 0 )
                {
                    // This is a linear search over the loaded reasons. If several share the id,
                    // the last match wins. If none matches, the cell keeps its default empty text.
                    for(int li = 0; li < motivos.size(); li++ )
                    {
                        MotivoRechazo mot = motivos.get(li);
                        if(mot.getId() == oferta.getIdRechazo() )
                        {
                            motivo_rechazo.setText(mot.getDescription());
                        }
                    }
                }

            }
            else
            {
                //Si no está rechazada la oferta no mostramos motivo de rechazo
                motivo_rechazo.setText("");
            }

            motivo_rechazo.setTextColor(Color.BLACK);
            motivo_rechazo.setGravity(Gravity.BOTTOM | Gravity.END);


            motivo_rechazo.setTypeface(fontFamily);


            LinearLayout.LayoutParams motivo_rechazo_layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            motivo_rechazo_layout.setMargins(4, 4, 0, 0);
            motivo_rechazo.setLayoutParams(motivo_rechazo_layout);

            lkit.addView(motivo_rechazo, motivo_rechazo_layout);

            // Each offer becomes one horizontal row appended to the rejected container. This
            // method never removes views, so every call adds to what is already there.
            lkitsrechazados.addView(lkit, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Fills the postponed section the same way. Its last column is the sale date instead of the
     * rejection reason, and the taxed price goes to the rejected or postponed total depending on
     * each offer's state.
     */
    private void loadOfertaAplazadas()
    {
        // As with the rejected section, the title is visible when any of the four postponed lists
        // has entries, even if there are no postponed offers.
        if ( kitsAplazados.size() <= 0 && kitsManualsAplazados.size() <= 0 && ofertasAplazadas.size() <= 0 && campanasAplazadas.size() <= 0 )
        {
            lkitsAplazadosTitle.setVisibility(View.GONE);
        }
        else
        {
            lkitsAplazadosTitle.setVisibility(View.VISIBLE);
        }

        Typeface fontFamily = null;

        for ( int i = 0 ; i < ofertasAplazadas.size() ; i++ )
        {

            LinearLayout lkit = new LinearLayout(DeliveryPreview.this);
            lkit.setOrientation(LinearLayout.HORIZONTAL);

            Oferta aplazado = ofertasAplazadas.get(i);


            // Cabecera de la sección de ofertas
            if (showOfertasAplazadasHeader)
            {

                TextView rkittitle = new TextView(DeliveryPreview.this);
                String estadoOferta = getResources().getString(R.string.title_ofertas).toUpperCase();
                // Same capitalization as the rejected section: "ofertas" becomes "Ofertas". An
                // empty resource string would make substring(0, 1) throw.
                rkittitle.setText(estadoOferta.substring(0, 1).toUpperCase() + estadoOferta.substring(1).toLowerCase());
                rkittitle.setTextColor(Color.BLACK);
                rkittitle.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                rkittitle.setTypeface(null, Typeface.BOLD);
                rkittitle.setPadding(5, 5, 5, 5);
                // In this section the header and the rows share fontFamily. It is first loaded
                // here when the header is drawn and reloaded for every row.
                fontFamily = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
                rkittitle.setTypeface(fontFamily, Typeface.BOLD);

                LinearLayout.LayoutParams rkittitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rkittitleParams.setMargins(0, 10, 0, 0);
                rkittitle.setLayoutParams(rkittitleParams);

                showOfertasAplazadasHeader = false;

                lkitsaplazados.addView(rkittitle, rkittitleParams);

                View separator = new View(DeliveryPreview.this);
                separator.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));

                lkitsaplazados.addView(separator, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout llabels = new LinearLayout(DeliveryPreview.this);
                llabels.setOrientation(LinearLayout.HORIZONTAL);

                // Código
                TextView id = new TextView(DeliveryPreview.this);
                id.setText(getResources().getString(R.string.codigo));
                id.setTextColor(Color.BLACK);
                id.setTypeface(null, Typeface.BOLD);
                id.setGravity(Gravity.START);

                id.setTypeface(fontFamily, Typeface.BOLD);



                LinearLayout.LayoutParams idLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                idLayout.setMargins(4, 4, 0, 0);
                id.setLayoutParams(idLayout);

                llabels.addView(id, idLayout);

                // Descripción
                TextView descripcion = new TextView(DeliveryPreview.this);
                descripcion.setText(getResources().getString(R.string.descripcion));
                descripcion.setTextColor(Color.BLACK);
                descripcion.setTypeface(null, Typeface.BOLD);
                descripcion.setGravity(Gravity.START);

                descripcion.setTypeface(fontFamily, Typeface.BOLD);




                LinearLayout.LayoutParams descripcionLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
                descripcionLayout.setMargins(14, 4, 0, 0);
                descripcion.setLayoutParams(descripcionLayout);

                llabels.addView(descripcion, descripcionLayout);

                // Se incluye el texto "Envio" por llenar el espacio en la interfaz
                TextView envio = new TextView(DeliveryPreview.this);
                envio.setText("");
                envio.setTextColor(Color.BLACK);
                envio.setGravity(Gravity.LEFT);
                envio.setVisibility(View.INVISIBLE);


                LinearLayout.LayoutParams envioLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                envioLayout.setMargins(4, 4, 0, 0);
                envio.setLayoutParams(envioLayout);

                llabels.addView(envio, envioLayout);

                // Texto de "Sin cargo"
                TextView sincargo = new TextView(DeliveryPreview.this);
                sincargo.setText(getResources().getString(R.string.title_sincargo_abr));
                sincargo.setTextColor(Color.BLACK);
                sincargo.setTypeface(null, Typeface.BOLD);
                sincargo.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                sincargo.setVisibility(View.VISIBLE);


                sincargo.setTypeface(fontFamily);




                LinearLayout.LayoutParams sincargoLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sincargoLayout.setMargins(24, 4, 0, 0);
                sincargo.setLayoutParams(sincargoLayout);

                llabels.addView(sincargo, sincargoLayout);


                // Texto para Unidades
                TextView units = new TextView(DeliveryPreview.this);
                units.setText(getResources().getString(R.string.title_report_units));
                units.setTextColor(Color.BLACK);
                units.setTypeface(null, Typeface.BOLD);
                units.setGravity(Gravity.BOTTOM | Gravity.END);


                units.setTypeface(fontFamily, Typeface.BOLD);


                LinearLayout.LayoutParams unitsLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                unitsLayout.setMargins(4, 4, 0, 0);
                units.setLayoutParams(unitsLayout);

                llabels.addView(units, unitsLayout);

                // Texto para el IVA
                TextView iva = new TextView(DeliveryPreview.this);
                iva.setText(getResources().getString(R.string.title_vat_type));
                iva.setTextColor(Color.BLACK);
                iva.setGravity(Gravity.BOTTOM | Gravity.END);


                iva.setTypeface(fontFamily, Typeface.BOLD);


                LinearLayout.LayoutParams ivaLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                ivaLayout.setMargins(4, 4, 0, 0);
                iva.setLayoutParams(ivaLayout);

                llabels.addView(iva, ivaLayout);

                // Texto para indicar precio final
                TextView preu = new TextView(DeliveryPreview.this);
                preu.setText(getResources().getString(R.string.title_report_final_price));
                preu.setTextColor(Color.BLACK);
                preu.setTypeface(null, Typeface.BOLD);
                preu.setGravity(Gravity.BOTTOM | Gravity.END);

                preu.setTypeface(fontFamily, Typeface.BOLD);




                LinearLayout.LayoutParams preuLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                preuLayout.setMargins(4, 4, 0, 0);
                preu.setLayoutParams(preuLayout);

                llabels.addView(preu, preuLayout);

                // Texto de "Fecha de venta"
                TextView date = new TextView(DeliveryPreview.this);
                date.setText(getResources().getString(R.string.title_fecha_venta));
                date.setTextColor(Color.BLACK);
                date.setTypeface(null, Typeface.BOLD);
                date.setGravity(Gravity.BOTTOM | Gravity.END);

                date.setTypeface(fontFamily, Typeface.BOLD);




                LinearLayout.LayoutParams dateLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                dateLayout.setMargins(4, 4, 0, 0);
                date.setLayoutParams(dateLayout);

                llabels.addView(date, dateLayout);


                lkitsaplazados.addView(llabels, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }


            // Código de la oferta
            TextView title = new TextView(DeliveryPreview.this);
            title.setText(aplazado.getcodigo());
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.START);

            // Loaded before any row cell uses it, so the row cells never get the initial null from
            // the declaration.
            fontFamily = ResourcesCompat.getFont(DeliveryPreview.this, Theme.getFontType());
            title.setTypeface(fontFamily);

            LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            titleLayout.setMargins(4, 4, 0, 0);
            title.setLayoutParams(titleLayout);

            lkit.addView(title, titleLayout);

            // Descripción de la oferta
            TextView description = new TextView(DeliveryPreview.this);
            description.setText(aplazado.getDescripcionC());
            description.setTextColor(Color.BLACK);
            description.setGravity(Gravity.START);

            description.setTypeface(fontFamily);

            LinearLayout.LayoutParams descriptionLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            descriptionLayout.setMargins(14, 4, 0, 0);
            description.setLayoutParams(descriptionLayout);

            lkit.addView(description, descriptionLayout);

            // Texto de "Envio" (Llenar espacio)
            TextView envio2 = new TextView(DeliveryPreview.this);
            envio2.setText("");
            envio2.setTextColor(Color.BLACK);
            envio2.setGravity(Gravity.START);
            envio2.setVisibility(View.INVISIBLE);

            envio2.setTypeface(fontFamily);

            LinearLayout.LayoutParams envio2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            envio2Layout.setMargins(4, 4, 0, 0);
            envio2.setLayoutParams(envio2Layout);

            lkit.addView(envio2, envio2Layout);

            // Marca de "Sin cargo" si la avería es de garantía o nota interna
            String atipo_averia_oferta = Averia.getTipoAveria(Globals.getvActionTypes(DeliveryPreview.this),aplazado.getTipoAveria());

            if( ( atipo_averia_oferta.compareTo("Garantía") == 0 ) || (atipo_averia_oferta.compareTo("Nota interna") == 0) )
            {
                ImageView check = new ImageView(DeliveryPreview.this);
                LinearLayout.LayoutParams checkLayout = new LinearLayout.LayoutParams(0, 24, 2);
                checkLayout.setMargins(4, 4, 0, 0);
                check.setImageResource(R.drawable.checkbox_checked);
                check.setLayoutParams(checkLayout);
                lkit.addView(check, checkLayout);
            }
            else
            {
                TextView sincargo2 = new TextView(DeliveryPreview.this);
                sincargo2.setText("");
                sincargo2.setTextColor(Color.BLACK);
                sincargo2.setGravity(Gravity.END);

                sincargo2.setTypeface(fontFamily);



                LinearLayout.LayoutParams sincargo2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sincargo2Layout.setMargins(4, 4, 0, 0);
                sincargo2.setLayoutParams(sincargo2Layout);

                lkit.addView(sincargo2, sincargo2Layout);
            }

            // Se obtienen las unidades
            TextView unitsText2 = new TextView(DeliveryPreview.this);
            String units2 = String.format("%s",String.valueOf(aplazado.getUnidades()));

            unitsText2.setText(units2);
            unitsText2.setTextColor(Color.BLACK);
            unitsText2.setGravity(Gravity.BOTTOM | Gravity.END);

            unitsText2.setTypeface(fontFamily);

            LinearLayout.LayoutParams unitsText2Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            unitsText2Layout.setMargins(4, 4, 0, 0);
            unitsText2.setLayoutParams(unitsText2Layout);

            lkit.addView(unitsText2, unitsText2Layout);


            // Se obtiene el IVA
            String viva = String.format("%s",aplazado.vat_value);

            TextView viva_text = new TextView(DeliveryPreview.this);
            viva_text.setText(viva+"%");
            viva_text.setTextColor(Color.BLACK);
            viva_text.setGravity(Gravity.BOTTOM | Gravity.END);


            viva_text.setTypeface(fontFamily);

            LinearLayout.LayoutParams viva_text_Layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            viva_text_Layout.setMargins(4, 4, 0, 0);
            viva_text.setLayoutParams(viva_text_Layout);

            lkit.addView(viva_text, viva_text_Layout);



            // Se obtiene el precio final
            Double profitT = aplazado.getImporteFinal();

            // An offer in the postponed list whose state is 3 adds to the rejected total, not the
            // postponed one. So the two totals split by each offer's state, not by which list
            // holds it, and both loaders can feed preu_final_rechazados.
            if(aplazado.getEstado() == 3)
                preu_final_rechazados += Utils.getTaxPrice(profitT, aplazado.vat_value);
            else
                preu_final_aplazados += Utils.getTaxPrice(profitT, aplazado.vat_value);

            String preu = Utils.getCurrencyFormat(Utils.getTaxPrice(profitT),this);
            TextView precioText = new TextView(DeliveryPreview.this);
            precioText.setText(preu);
            precioText.setTextColor(Color.BLACK);
            precioText.setGravity(Gravity.BOTTOM | Gravity.END);


            precioText.setTypeface(fontFamily);


            LinearLayout.LayoutParams precioText2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            precioText2.setMargins(4, 4, 0, 0);
            precioText.setLayoutParams(precioText2);

            lkit.addView(precioText, precioText2);

            // Se obtiene la fecha de venta
            TextView clientText = new TextView(DeliveryPreview.this);
            // The sale date is filled in only for offers in state 2. Other states leave the cell
            // empty, but it still keeps its column width.
            if(aplazado.getEstado() == 2)
                clientText.setText(Utils.getDateTimeFormat(aplazado.getFechaVenta(),this));
            else
                clientText.setText("");
            clientText.setTextColor(Color.BLACK);
            clientText.setGravity(Gravity.BOTTOM | Gravity.END);


            clientText.setTypeface(fontFamily);


            LinearLayout.LayoutParams clientText2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            clientText2.setMargins(4, 4, 0, 0);
            clientText.setLayoutParams(clientText2);

            lkit.addView(clientText, clientText2);

            // Rows are only appended. Calling this loader twice without clearing the container
            // shows each postponed offer twice.
            lkitsaplazados.addView(lkit, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

}
