package ifs.ra.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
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
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

/**
 * Preview screen that lists rejected items in column rows and totals their tax-inclusive prices.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {

    private LinearLayout lkitsRechazadosTitle;
    private LinearLayout lkitsrechazados;

    private ArrayList<KitTipo> kitsRechazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManualsRechazados = new ArrayList<>();
    private ArrayList<Oferta> ofertasRechazadas = new ArrayList<>();
    private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();

    private Double preu_final_rechazados;
    private Double preu_final_aplazados;
    private int layout;

    private boolean showKitsRechazadosHeader;
    private boolean showKitsManualsRechazadosHeader;

    private long IdMarca;


    /**
     * Appends one row per rejected type kit, then one per manual kit, to lkitsrechazados. Each
     * line's tax-inclusive amount is added to preu_final_rechazados or preu_final_aplazados. Both
     * are boxed Doubles and += unboxes them, so they must be non-null before this runs. Views and
     * totals only accumulate, so a second call without clearing both duplicates rows and double
     * counts.
     */
    private void loadKitsRechazados() {

        // The section title is visible if any of the three lists has entries. ofertasRechazadas
        // only affects this title here; its entries get no rows in this method.
        if( (kitsRechazados.size()>0) ||
            (kitsManualsRechazados.size()>0) ||
            (ofertasRechazadas.size()>0)
        ) {
            lkitsRechazadosTitle.setVisibility(LinearLayout.VISIBLE);
        } else
            lkitsRechazadosTitle.setVisibility(LinearLayout.GONE);


        for (int i = 0; i < kitsRechazados.size(); i++) {
            LinearLayout.LayoutParams params;
            Typeface tf;
            // One horizontal row per rejected type kit; its cells must follow the caption order
            // and weights.
            LinearLayout ksRechs = new LinearLayout(this);
            ksRechs.setOrientation(LinearLayout.HORIZONTAL);
            KitTipo ktRech = kitsRechazados.get(i);
            int unidades = ktRech.getUnidades();
            String op = ktRech.getCodigo();
            String descCorta = ktRech.getDescorta();

            // The header (title bar, 1 px rule and column captions) is emitted only before the
            // first row, because the flag is cleared inside. It must be set true before the call
            // or no header is drawn.
            if (showKitsRechazadosHeader) {
                TextView theader = new TextView(this);
                String t = getResources().getString(R.string.title_kits);
                // Capitalises the first character and lowercases the rest, e.g. "KITS" → "Kits".
                // The string resource must not be empty or substring(0, 1) throws.
                theader.setText(t.substring(0, 1).toUpperCase() + t.substring(1).toLowerCase());
                theader.setTextColor(Color.BLACK);
                theader.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                theader.setTypeface(null, Typeface.BOLD);
                theader.setPadding(5, 5, 5, 5);
                // tf is declared per iteration and assigned here only for the captions.
                tf = ResourcesCompat.getFont(this, Theme.getFontType());
                theader.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 0);
                theader.setLayoutParams(params);
                lkitsrechazados.addView(theader, params);

                // A 1 px rule separates the section title from the column captions.
                View hline =new View(this);
                hline.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                lkitsrechazados.addView(hline, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout hLayout = new LinearLayout(this);
                hLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView theader1 = new TextView(this);
                theader1.setText(getResources().getString(R.string.codigo));
                theader1.setTextColor(Color.BLACK);
                theader1.setTypeface(null, Typeface.BOLD);
                theader1.setGravity(Gravity.START);
                theader1.setTypeface(tf, Typeface.BOLD);
                // Caption weights 2, 4, 2, 2, 1, 1, 2, 2 (16 in all) must match the row cells
                // below one for one, or captions and values drift out of line.
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader1.setLayoutParams(params);
                hLayout.addView(theader1, params);

                TextView theader2 = new TextView(this);
                theader2.setText(getResources().getString(R.string.descripcion));
                theader2.setTextColor(Color.BLACK);
                theader2.setTypeface(null, Typeface.BOLD);
                theader2.setGravity(Gravity.START);
                theader2.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        4);

                params.setMargins(18, 4, 0, 0);
                theader2.setLayoutParams(params);
                hLayout.addView(theader2, params);

                // This placeholder keeps its weight-2 slot. INVISIBLE still takes space, while
                // GONE would shift every following caption one column left.
                TextView theader3 = new TextView(this);
                theader3.setText("");
                theader3.setTextColor(Color.BLACK);
                theader3.setGravity(Gravity.START);
                theader3.setVisibility(View.INVISIBLE);
                theader3.setTypeface(tf);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader3.setLayoutParams(params);
                hLayout.addView(theader3, params);

                TextView theader4 = new TextView(this);
                theader4.setText(getResources().getString(R.string.title_sincargo_abr));
                theader4.setTextColor(Color.BLACK);
                theader4.setTypeface(null, Typeface.BOLD);
                theader4.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                theader4.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader4.setLayoutParams(params);
                hLayout.addView(theader4, params);

                TextView theader5 = new TextView(this);
                theader5.setText(getResources().getString(R.string.title_report_units));
                theader5.setTextColor(Color.BLACK);
                theader5.setTypeface(null, Typeface.BOLD);
                theader5.setGravity(Gravity.END | Gravity.BOTTOM);
                theader5.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);

                params.setMargins(4, 4, 0, 0);
                theader5.setLayoutParams(params);
                hLayout.addView(theader5, params);

                TextView theader6 = new TextView(this);
                theader6.setText(getResources().getString(R.string.title_vat_type));
                theader6.setTextColor(Color.BLACK);
                theader6.setGravity(Gravity.END | Gravity.BOTTOM);
                theader6.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);

                params.setMargins(4, 4, 0, 0);
                theader6.setLayoutParams(params);
                hLayout.addView(theader6, params);

                TextView theader7 = new TextView(this);
                theader7.setText(getResources().getString(R.string.title_report_final_price));
                theader7.setTextColor(Color.BLACK);
                theader7.setTypeface(null, Typeface.BOLD);
                theader7.setGravity(Gravity.END | Gravity.BOTTOM);
                theader7.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader7.setLayoutParams(params);
                hLayout.addView(theader7, params);

                // Clearing the flag here means the captions are built only once, even though the
                // rest of this branch still runs to completion.
                showKitsRechazadosHeader = false;

                TextView theader9 = new TextView(this);
                theader9.setText(getResources().getString(R.string.title_motivo_rechazo));
                theader9.setTextColor(Color.BLACK);
                theader9.setTypeface(null, Typeface.BOLD);
                theader9.setGravity(Gravity.END | Gravity.BOTTOM);
                theader9.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);
                params.setMargins(4, 4, 0, 0);
                theader9.setLayoutParams(params);
                hLayout.addView(theader9, params);

                lkitsrechazados.addView(hLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }


            TextView tc = new TextView(this);
            // The code is rendered as HTML after passing through Utils.fixHtmlLines.
            tc.setText(Html.fromHtml(Utils.fixHtmlLines(op)));
            tc.setTextColor(Color.BLACK);
            tc.setGravity(Gravity.START);
            // tf is otherwise assigned only inside the header branch, which is skipped for every
            // row after the first, so the row cells need their own assignment.
            tf = ResourcesCompat.getFont(this, Theme.getFontType());
            tc.setTypeface(tf);

            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            tc.setLayoutParams(params);
            ksRechs.addView(tc, params);


            TextView txt1 = new TextView(this);
            // TODO: usar HTML para mostrar el salto de línea
            String descr = descCorta;
            // Only the text before the first "<br/>" is kept, e.g. "Filtro<br/>Ref 2" → "Filtro".
            // getDescorta() must not return null or contains() throws.
            if( descr.contains("<br/>")) {
                descr = descr.substring(0, descr.indexOf("<br/>"));
            }

            String descrLarga = ktRech.getLargeDescription();
            if( (descrLarga!=null) && (descrLarga.contains("<br/>"))) {
                descrLarga = descrLarga.substring(0, descrLarga.indexOf("<br/>"));
            }

            // The long description goes on a second line only when IdMarca is 66 and it is
            // non-empty after the same truncation. Otherwise the short description stands alone.
            if( (descrLarga!=null) && (!descrLarga.isEmpty())
                    && (IdMarca == 66) ) {
                txt1.setText(descr+"\n"+descrLarga);
            } else {
                txt1.setText(descr);
            }

            txt1.setTextColor(Color.BLACK);
            txt1.setGravity(Gravity.START);
            txt1.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    4);
            params.setMargins(18, 4, 0, 0);
            txt1.setLayoutParams(params);
            ksRechs.addView(txt1, params);


            // Invisible spacer matching the empty caption above, keeping the no-charge, units and
            // price cells under their captions.
            TextView tkgg = new TextView(this);
            tkgg.setText("");
            tkgg.setTextColor(Color.BLACK);
            tkgg.setGravity(Gravity.START);
            tkgg.setVisibility(View.INVISIBLE);
            tkgg.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            tkgg.setLayoutParams(params);
            ksRechs.addView(tkgg, params);

            String tipoaveria = Averia.getTipoAveria(Globals.getvActionTypes(this), ktRech.getTipoAveria());
            // Only these two exact action-type names, compared case-sensitively, show a checked
            // box in the no-charge column. Anything else gets an empty cell of the same weight so
            // the columns stay aligned. The lookup result must not be null or compareTo throws.
            if( (tipoaveria.compareTo("Garant\u00eda")==0) ||
                    (tipoaveria.compareTo("Nota interna")==0) ) {

                ImageView imageView = new ImageView(this);
                // Height 24 is in pixels, as LayoutParams sizes are, so the icon size does not
                // scale with screen density.
                params = new LinearLayout.LayoutParams(
                        0,
                        24,
                        2);

                params.setMargins(4, 4, 0, 0);
                imageView.setImageResource(R.drawable.checkbox_checked);
                imageView.setLayoutParams(params);
                ksRechs.addView(imageView, params);
            } else {
                TextView tstate = new TextView(this);
                tstate.setText("");
                tstate.setTextColor(Color.BLACK);
                tstate.setGravity(Gravity.END);
                tstate.setTypeface(tf);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                tstate.setLayoutParams(params);
                ksRechs.addView(tstate, params);
            }


            String us = String.format("%s", String.valueOf(unidades));
            TextView tunits = new TextView(this);
            tunits.setText(us);
            tunits.setTextColor(Color.BLACK);
            tunits.setGravity(Gravity.END | Gravity.BOTTOM);
            tunits.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);

            params.setMargins(4, 4, 0, 0);
            tunits.setLayoutParams(params);
            ksRechs.addView(tunits, params);


            // VAT is shown as the string form of vat_value followed by "%".
            String vat = String.format("%s", ktRech.vat_value);
            TextView tvat = new TextView(this);
            tvat.setText(vat+"%");
            tvat.setTextColor(Color.BLACK);
            tvat.setGravity(Gravity.END | Gravity.BOTTOM);
            tvat.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);

            params.setMargins(4, 4, 0, 0);
            tvat.setLayoutParams(params);
            ksRechs.addView(tvat, params);

            Double pvp;

            // The offer price replaces the list price only when it is above zero. An offer of 0
            // falls back to getPvp(), and a null offer price would throw on doubleValue().
            pvp = ktRech.getPvpOferta().doubleValue()>0?ktRech.getPvpOferta():ktRech.getPvp();
            Double importe;

            // Price precedence runs in this order. A guarantee action type makes the line free.
            // Otherwise a positive final amount or any discount means the stored final amount is
            // used as is, so a discount that leaves it at 0 charges 0. Only when both are 0 is pvp
            // multiplied by units, e.g. 12.5 × 3 = 37.5.
            if( Averia.hasGarantia(Globals.getvActionTypes(this), ktRech.getTipoAveria()) )
                importe = 0.0;
            else if( (ktRech.getImporteFinal()>0) || (ktRech.getDescuento()>0) )
                importe = ktRech.getImporteFinal();
            else
                importe = pvp * unidades;

            // The amount added to the total is the same tax-inclusive value the row displays
            // below, so the column and the total agree.
            preu_final_rechazados += Utils.getTaxPrice(importe, ktRech.vat_value);
            String pr_prompt = Utils.getCurrencyFormat(
                    Utils.getTaxPrice(importe, ktRech.vat_value), this);
            TextView pr = new TextView(this);
            pr.setText(pr_prompt);
            pr.setTextColor(Color.BLACK);
            pr.setGravity(Gravity.END | Gravity.BOTTOM);
            pr.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            pr.setLayoutParams(params);
            ksRechs.addView(pr, params);


            TextView trechazo = new TextView(this);
            trechazo.setText("");
            // Reasons are matched by id with a linear scan. If several share the id the last one
            // wins; no match, or an id of 0 or less, leaves the cell empty.
            if( (ktRech.getIdRechazo() > 0) ) {
                for (int j = 0; j < motivos.size(); j++) {
                    MotivoRechazo mr = motivos.get(j);
                    if (mr.getId() == ktRech.getIdRechazo()) {
                        trechazo.setText(mr.getDescription());
                    }
                }
            }

            trechazo.setTextColor(Color.BLACK);
            trechazo.setGravity(Gravity.END | Gravity.BOTTOM);
            trechazo.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            trechazo.setLayoutParams(params);
            ksRechs.addView(trechazo, params);

            lkitsrechazados.addView(ksRechs, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }

        for (int i = 0; i < kitsManualsRechazados.size(); i++) {
            LinearLayout.LayoutParams params;

            Typeface tf;
            // One horizontal row per manual kit; its cells must follow the manual kit caption
            // order and weights.
            LinearLayout k = new LinearLayout(this);
            k.setOrientation(LinearLayout.HORIZONTAL);
            KitManual ks = kitsManualsRechazados.get(i);
            if (showKitsManualsRechazadosHeader) {
                TextView theader = new TextView(this);
                String t = getResources().getString(R.string.title_kits_manuales);
                theader.setText(t.substring(0, 1).toUpperCase() + t.substring(1).toLowerCase());
                theader.setTextColor(Color.BLACK);
                theader.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                theader.setTypeface(null, Typeface.BOLD);
                theader.setPadding(5, 5, 5, 5);
                tf = ResourcesCompat.getFont(this, Theme.getFontType());
                theader.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 0);
                theader.setLayoutParams(params);
                // Cleared before the captions are added, so only the first manual kit produces the
                // header.
                showKitsManualsRechazadosHeader = false;

                lkitsrechazados.addView(theader, params);

                View hline =new View(this);
                hline.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                lkitsrechazados.addView(hline, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout hLayout = new LinearLayout(this);
                hLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView theader1 = new TextView(this);
                theader1.setText(getResources().getString(R.string.codigo));
                theader1.setTextColor(Color.BLACK);
                theader1.setTypeface(null, Typeface.BOLD);
                theader1.setGravity(Gravity.START);
                theader1.setTypeface(tf, Typeface.BOLD);
                // Manual kit caption weights 2, 4, 2, 2, 2, 2, 2, 2 (18 in all) must match the row
                // cells below one for one.
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader1.setLayoutParams(params);
                hLayout.addView(theader1, params);

                TextView theader2 = new TextView(this);
                theader2.setText(getResources().getString(R.string.descripcion));
                theader2.setTextColor(Color.BLACK);
                theader2.setTypeface(null, Typeface.BOLD);
                theader2.setGravity(Gravity.START);
                theader2.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        4);

                params.setMargins(18, 4, 0, 0);
                theader2.setLayoutParams(params);
                hLayout.addView(theader2, params);

                TextView theader3 = new TextView(this);
                theader3.setText(getResources().getString(R.string.title_sincargo_abr));
                theader3.setTextColor(Color.BLACK);
                theader3.setTypeface(null, Typeface.BOLD);
                theader3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                theader3.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader3.setLayoutParams(params);
                hLayout.addView(theader3, params);

                TextView theader4 = new TextView(this);
                theader4.setText(getResources().getString(R.string.title_vat_type));
                theader4.setTextColor(Color.BLACK);
                theader4.setGravity(Gravity.END | Gravity.BOTTOM);
                theader4.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader4.setLayoutParams(params);
                hLayout.addView(theader4, params);

                TextView theader5 = new TextView(this);
                theader5.setText(getResources().getString(R.string.title_report_op_price));
                theader5.setTextColor(Color.BLACK);
                theader5.setTypeface(null, Typeface.BOLD);
                theader5.setGravity(Gravity.END | Gravity.BOTTOM);
                theader5.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader5.setLayoutParams(params);
                hLayout.addView(theader5, params);

                TextView theader6 = new TextView(this);
                theader6.setText(getResources().getString(R.string.title_report_ref_price));
                theader6.setTextColor(Color.BLACK);
                theader6.setTypeface(null, Typeface.BOLD);
                theader6.setGravity(Gravity.END | Gravity.BOTTOM);
                theader6.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader6.setLayoutParams(params);
                hLayout.addView(theader6, params);

                TextView theader7 = new TextView(this);
                theader7.setText(getResources().getString(R.string.title_report_final_price));
                theader7.setTextColor(Color.BLACK);
                theader7.setTypeface(null, Typeface.BOLD);
                theader7.setGravity(Gravity.END | Gravity.BOTTOM);
                theader7.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader7.setLayoutParams(params);
                hLayout.addView(theader7, params);

                TextView theader9 = new TextView(this);
                theader9.setText(getResources().getString(R.string.title_motivo_rechazo));
                theader9.setTextColor(Color.BLACK);
                theader9.setTypeface(null, Typeface.BOLD);
                theader9.setGravity(Gravity.END | Gravity.BOTTOM);
                theader9.setTypeface(tf, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                theader9.setLayoutParams(params);
                hLayout.addView(theader9, params);

                lkitsrechazados.addView(hLayout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }


            TextView tc = new TextView(this);
            // Manual kits show a fixed "M" in the code column.
            tc.setText("M");
            tc.setTextColor(Color.BLACK);
            tc.setGravity(Gravity.LEFT);
            tf = ResourcesCompat.getFont(this, Theme.getFontType());
            tc.setTypeface(tf);

            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            tc.setLayoutParams(params);
            k.addView(tc, params);

            TextView txt1 = new TextView(this);
            txt1.setText(ks.getDescripcion());
            txt1.setTextColor(Color.BLACK);
            txt1.setGravity(Gravity.START);
            txt1.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    4);
            params.setMargins(18, 4, 0, 0);
            txt1.setLayoutParams(params);
            k.addView(txt1, params);


            String tipoaveria = Averia.getTipoAveria(Globals.getvActionTypes(this), ks.getTipoAveria());
            // Same no-charge rule as for type kits: a checked box for these two names, otherwise
            // an equally weighted empty cell.
            if( (tipoaveria.compareTo("Garant\u00eda")==0) ||
                    (tipoaveria.compareTo("Nota interna")==0) ) {

                ImageView imageView = new ImageView(this);
                params = new LinearLayout.LayoutParams(
                        0,
                        24,
                        2);

                params.setMargins(4, 4, 0, 0);
                imageView.setImageResource(R.drawable.checkbox_checked);
                imageView.setLayoutParams(params);
                k.addView(imageView, params);
            } else {
                TextView tstate = new TextView(this);
                tstate.setText("");
                tstate.setTextColor(Color.BLACK);
                tstate.setGravity(Gravity.END);
                tstate.setTypeface(tf);
                params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        2);

                params.setMargins(4, 4, 0, 0);
                tstate.setLayoutParams(params);
                k.addView(tstate, params);
            }


            String vm = String.format("%s", ks.vat_value) + "%";
            // A vat_id of 0 is displayed with the multiple-VAT string instead of a percentage.
            if(ks.vat_id == 0L)
                vm = getString(R.string.title_multiple_vat);

            TextView t_vat = new TextView(this);
            t_vat.setText(vm);
            t_vat.setTextColor(Color.BLACK);
            t_vat.setGravity(Gravity.END | Gravity.BOTTOM);
            t_vat.setTypeface(tf);

            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);
            params.setMargins(4, 4, 0, 0);
            t_vat.setLayoutParams(params);
            k.addView(t_vat, params);

            Double p = ks.getPvpMat();


            String pm_prompt = Utils.getCurrencyFormat(Utils.getTaxPrice(p, ks.vat_value), this);
            TextView pm = new TextView(this);
            pm.setText(pm_prompt);
            pm.setTextColor(Color.BLACK);
            pm.setGravity(Gravity.END | Gravity.BOTTOM);
            pm.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            pm.setLayoutParams(params);
            k.addView(pm, params);


            Double pref = ks.getPvpRef();
            String mr_prompt = Utils.getCurrencyFormat(Utils.getTaxPrice(pref, ks.vat_value), this);
            TextView mr = new TextView(this);
            mr.setText(mr_prompt);
            mr.setTextColor(Color.BLACK);
            mr.setGravity(Gravity.END | Gravity.BOTTOM);
            mr.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            mr.setLayoutParams(params);
            k.addView(mr, params);


            Double importe;
            // Same precedence as for type kits, but the fallback adds material and reference
            // prices once instead of multiplying by units, e.g. 10.0 + 5.0 = 15.0.
            if (Averia.hasGarantia(Globals.getvActionTypes(this), ks.getTipoAveria()))
                importe = 0.0;
            else if( (ks.getImporteFinal()>0) || (ks.getDescuento()>0) )
                importe = ks.getImporteFinal();
            else
                importe = p + pref;

            // State 3 goes to the rejected total; every other state is counted as deferred.
            if (ks.getEstado() == 3) {
                preu_final_rechazados += Utils.getTaxPrice(importe, ks.vat_value);
            } else {
                preu_final_aplazados += Utils.getTaxPrice(importe, ks.vat_value);
            }

            // The shown final price comes from getPriceWithTax(), not from importe. Changing the
            // calculation above alters the totals but not this column.
            String fp_prompt = Utils.getCurrencyFormat(ks.getPriceWithTax(), this);
            TextView fp = new TextView(this);
            fp.setText(fp_prompt);
            fp.setTextColor(Color.BLACK);
            fp.setGravity(Gravity.END | Gravity.BOTTOM);
            fp.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            fp.setLayoutParams(params);
            k.addView(fp, params);

            
            TextView trechazo = new TextView(this);
            // A rejection reason is shown only for state 3; other states leave the column blank.
            if(ks.getEstado()==3) {
                if( (ks.getIdRechazo() > 0) ) {
                    for(int j=0; j<motivos.size(); j++) {
                        MotivoRechazo mr_ = motivos.get(j);
                        if(mr_.getId() == ks.getIdRechazo()) {
                            trechazo.setText(mr_.getDescription());
                        }
                    }
                }
            } else {
                trechazo.setText("");
            }

            trechazo.setTextColor(Color.BLACK);
            trechazo.setGravity(Gravity.END | Gravity.BOTTOM);
            trechazo.setTypeface(tf);
            params = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2);

            params.setMargins(4, 4, 0, 0);
            trechazo.setLayoutParams(params);
            k.addView(trechazo, params);


            lkitsrechazados.addView(k, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
    }
}
