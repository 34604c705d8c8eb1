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
import ifs.ra.obj.Oferta;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {
    private ArrayList<KitTipo> kitsAplazados = new ArrayList<>();
    private ArrayList<KitManual> kitsManualsAplazados = new ArrayList<>();
    private ArrayList<Oferta> ofertasAplazadas = new ArrayList<>();

    private boolean showKitsAplazadosHeader;
    private boolean showKitsManualsAplazadosHeader;

    private LinearLayout lkitsaplazados;
    private LinearLayout lkitsAplazadosTitle;

    private int layout;
    /**
     * Must hold a value before loadKitsAplazados runs, because the += on this boxed Double throws
     * NullPointerException when it is null. Each kit and manual kit adds its price through
     * Utils.getTaxPrice, and nothing here resets the total, so a second call adds every item
     * again.
     */
    private Double preu_final_aplazados;
    private long IdMarca;

    // Rellena la sección de kits y kits manuales aplazados y acumula su precio final
    private void loadKitsAplazados(){

        // Si no hay kits, kits manuales ni ofertas, no mostrar titulo kits
        if(kitsAplazados.size() > 0 || kitsManualsAplazados.size() > 0 || ofertasAplazadas.size() > 0){
            // Offers count toward showing the title even though this method draws no offer rows,
            // so the title can appear with only offers present.
            lkitsAplazadosTitle.setVisibility(View.VISIBLE);
        }
        else{
            lkitsAplazadosTitle.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams param;
        LinearLayout.LayoutParams llp;
        Typeface tp;

        // Mostrar listado kits aplazados
        for(int i = 0; i < kitsAplazados.size(); i++){
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);

            KitTipo k = kitsAplazados.get(i);

            // The flag is cleared after the first pass, so the header appears once, above the
            // first kit only. The caller must set it to true before each rebuild, or no header is
            // drawn. With an empty list the loop never runs and no header is added.
            if(showKitsAplazadosHeader) {

                TextView tit = new TextView(this);
                String title = getResources().getString(R.string.title_kits);

                // The title resource must be at least one character long, or substring(0, 1)
                // throws. "KITS" becomes "Kits".
                String firstLetter = String.valueOf(title.substring(0, 1)).toUpperCase();
                String endOfString = String.valueOf(title.substring(1)).toLowerCase();
                title = firstLetter + endOfString;

                tit.setText(title);
                tit.setTextColor(Color.BLACK);
                tit.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tit.setTypeface(null, Typeface.BOLD);
                tit.setPadding(5,5,5,5);
                tp = ResourcesCompat.getFont(this, Theme.getFontType());
                tit.setTypeface(tp, Typeface.BOLD);
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(0,10,0,0);
                tit.setLayoutParams(llp);
                lkitsaplazados.addView(tit, llp);

                View vi = new View(this);
                vi.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                lkitsaplazados.addView(vi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout lnew = new LinearLayout(this);
                lnew.setOrientation(LinearLayout.HORIZONTAL);
                // Código
                TextView cod = new TextView(this);
                cod.setText(getResources().getString(R.string.codigo));
                cod.setTextColor(Color.BLACK);
                cod.setTypeface(null, Typeface.BOLD);
                cod.setGravity(Gravity.START);
                cod.setTypeface(tp, Typeface.BOLD);
                // The header weights 2, 4, 2, 2, 1, 1, 2 and 2 (16 in all) match the kit row's
                // column weights one for one. Changing one side without the other misaligns the
                // columns.
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                cod.setLayoutParams(param);
                lnew.addView(cod,param);

                // Descripcion
                TextView desc = new TextView(this);
                desc.setText(getResources().getString(R.string.descripcion));
                desc.setTextColor(Color.BLACK);
                desc.setTypeface(null, Typeface.BOLD);
                desc.setGravity(Gravity.START);
                desc.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
                param.setMargins(18, 4, 0, 0);
                desc.setLayoutParams(param);
                lnew.addView(desc,param);

                // Detalle Kit Imagen
                TextView unknown = new TextView(this);
                unknown.setText("");
                unknown.setTextColor(Color.BLACK);
                unknown.setGravity(Gravity.START);
                unknown.setVisibility(View.INVISIBLE);
                unknown.setTypeface(tp);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                unknown.setLayoutParams(param);
                lnew.addView(unknown,param);

                // Sin Cargo Abr
                TextView swcgAbr = new TextView(this);
                swcgAbr.setText(getResources().getString(R.string.title_sincargo_abr));
                swcgAbr.setTextColor(Color.BLACK);
                swcgAbr.setTypeface(null, Typeface.BOLD);
                swcgAbr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                swcgAbr.setTypeface(tp, Typeface.BOLD);
                // The MATCH_PARENT height together with bottom gravity lowers this label to the
                // baseline of the taller header cells.
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                param.setMargins(4, 4, 0, 0);
                swcgAbr.setLayoutParams(param);
                lnew.addView(swcgAbr,param);

                // Unds
                TextView unids = new TextView(this);
                unids.setText(getResources().getString(R.string.title_report_units));
                unids.setTextColor(Color.BLACK);
                unids.setTypeface(null, Typeface.BOLD);
                unids.setGravity(Gravity.END | Gravity.BOTTOM);
                unids.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                param.setMargins(4, 4, 0, 0);
                unids.setLayoutParams(param);
                lnew.addView(unids,param);

                // + IVA
                TextView pvp_vat_vis = new TextView(this);
                pvp_vat_vis.setText(getResources().getString(R.string.title_vat_type));
                pvp_vat_vis.setTextColor(Color.BLACK);
                pvp_vat_vis.setGravity(Gravity.END | Gravity.BOTTOM);
                pvp_vat_vis.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                param.setMargins(4, 4, 0, 0);
                pvp_vat_vis.setLayoutParams(param);
                lnew.addView(pvp_vat_vis,param);

                // Precio Final
                TextView pvpuni = new TextView(this);
                pvpuni.setText(getResources().getString(R.string.title_report_final_price));
                pvpuni.setTextColor(Color.BLACK);
                pvpuni.setTypeface(null, Typeface.BOLD);
                pvpuni.setGravity(Gravity.END | Gravity.BOTTOM);
                pvpuni.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                pvpuni.setLayoutParams(param);
                lnew.addView(pvpuni,param);

                // The flag is cleared partway through building the header, but the remaining
                // columns below are still added on this pass.
                showKitsAplazadosHeader = false;

                // Fecha Venta
                TextView fechaventa = new TextView(this);
                fechaventa.setText(getResources().getString(R.string.title_fecha_venta));
                fechaventa.setTextColor(Color.BLACK);
                fechaventa.setTypeface(null, Typeface.BOLD);
                fechaventa.setGravity(Gravity.END | Gravity.BOTTOM);
                fechaventa.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                fechaventa.setLayoutParams(param);
                lnew.addView(fechaventa,param);

                lkitsaplazados.addView(lnew, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            /**
             * Listado Kits
             */


            // Código
            TextView cod = new TextView(this);
            // The code is passed through Utils.fixHtmlLines and rendered as HTML, so markup in it
            // is interpreted rather than shown literally.
            cod.setText(Html.fromHtml(Utils.fixHtmlLines(k.getCodigo())));
            cod.setTextColor(Color.BLACK);
            cod.setGravity(Gravity.START);
            // The font is loaded again for every row, because tp is only assigned inside the
            // header branch and would otherwise be unset for rows after the first.
            tp = ResourcesCompat.getFont(this, Theme.getFontType());
            cod.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            cod.setLayoutParams(param);
            row.addView(cod,param);

            // Descripcion
            TextView desc = new TextView(this);
            // getDescorta() must not be null, because contains() is called on it directly. Only
            // the text before the first "<br/>" is kept. For example, "A<br/>B" shows "A".
            String dc = k.getDescorta();
            if(dc.contains("<br/>")) {
                dc = dc.substring(0, dc.indexOf("<br/>"));
            }

            // The long description may be null and is then skipped. Like the short one, it is cut
            // at the first "<br/>".
            String ldesc = k.getLargeDescription();
            if(ldesc != null) {
                if (ldesc.contains("<br/>")) {
                    ldesc = ldesc.substring(0, ldesc.indexOf("<br/>"));
                }
            }

            // Con IdMarca 66 se muestra también la descripción larga debajo de la corta
            if(ldesc != null && !ldesc.isEmpty() && IdMarca == 66){
                // Salto de línea entre la descripción corta y la larga
                desc.setText(dc + "\n" + ldesc);
            } else {
                desc.setText(dc);
            }


            desc.setTextColor(Color.BLACK);
            desc.setGravity(Gravity.START);
            desc.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            param.setMargins(18, 4, 0, 0);
            desc.setLayoutParams(param);
            row.addView(desc,param);

            // Detalle Kit Imagen
            TextView detalleKit = new TextView(this);
            detalleKit.setText("");
            detalleKit.setTextColor(Color.BLACK);
            detalleKit.setGravity(Gravity.START);
            detalleKit.setVisibility(View.INVISIBLE);
            detalleKit.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            detalleKit.setLayoutParams(param);
            row.addView(detalleKit,param);

            // Sin Cargo
            // Checkbox
            String typeaver = Averia.getTipoAveria(Globals.getvActionTypes(this), k.getTipoAveria());
            if(typeaver.compareTo("Garant\u00eda") == 0 || typeaver.compareTo("Nota interna") == 0){
                // The height of 24 is in pixels, not dp, so the box does not scale with screen
                // density.
                param = new LinearLayout.LayoutParams(0, 24, 2);
                param.setMargins(4, 4, 0, 0);

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.checkbox_checked);
                imageView.setLayoutParams(param);
                row.addView(imageView, param);
            }else {
                TextView sin_cargo = new TextView(this);
                sin_cargo.setText("");
                sin_cargo.setTextColor(Color.BLACK);
                sin_cargo.setGravity(Gravity.END);
                sin_cargo.setTypeface(tp);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                sin_cargo.setLayoutParams(param);
                row.addView(sin_cargo, param);
            }

            // Unds
            String tr = String.format("%s", k.getUnidades());
            TextView units = new TextView(this);
            units.setText(tr);
            units.setTextColor(Color.BLACK);
            units.setGravity(Gravity.END | Gravity.BOTTOM);
            units.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            param.setMargins(4, 4, 0, 0);
            units.setLayoutParams(param);
            row.addView(units,param);

            // IVA
            String pvp_uni_vat = String.format("%s", k.vat_value);
            TextView pvp_vat = new TextView(this);
            pvp_vat.setText(pvp_uni_vat  + "%");
            pvp_vat.setTextColor(Color.BLACK);
            pvp_vat.setGravity(Gravity.END | Gravity.BOTTOM);
            pvp_vat.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            param.setMargins(4, 4, 0, 0);
            pvp_vat.setLayoutParams(param);
            row.addView(pvp_vat,param);

            // Precio final.
            Double tot_final;
            Double pvpUnit = (k.getPvpOferta() > 0 ? k.getPvpOferta() : k.getPvp());
            if(Averia.hasGarantia(Globals.getvActionTypes(this), k.getTipoAveria())) {
                tot_final = 0.0;
            } else if ((k.getImporteFinal() > 0) || (k.getDescuento() > 0)){
                tot_final =  k.getImporteFinal();
            } else {
                tot_final = k.getUnidades() * pvpUnit;
            }

            // The running total uses the same value shown in the final price column of this row.
            preu_final_aplazados += Utils.getTaxPrice(tot_final, k.vat_value);

            String pvpAccTot = Utils.getCurrencyFormat(Utils.getTaxPrice(tot_final, k.vat_value), this);
            TextView ptr4 = new TextView(this);
            ptr4.setText(pvpAccTot);
            ptr4.setTextColor(Color.BLACK);
            ptr4.setGravity(Gravity.END | Gravity.BOTTOM);
            ptr4.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            ptr4.setLayoutParams(param);
            row.addView(ptr4,param);

            // Fecha Venta, solo con estado 2
            TextView obs = new TextView(this);
            obs.setText("");
            TextView fv = new TextView(this);
            // The date is formatted only for estado 2, so getFechaVenta() is not read for the
            // other states.
            if(k.getEstado() == 2){
                String date = Utils.getDateTimeFormat(k.getFechaVenta(), this);
                fv.setText(date);
            } else {
                fv.setText("");
            }
            fv.setTextColor(Color.BLACK);
            fv.setGravity(Gravity.END | Gravity.BOTTOM);
            fv.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            fv.setLayoutParams(param);
            row.addView(fv,param);

            // Full width, so the column weights divide the screen width.
            lkitsaplazados.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Mostrar listado Kits Manuales aplazados
        for(int i = 0; i < kitsManualsAplazados.size(); i++){

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);

            KitManual km = kitsManualsAplazados.get(i);

            // Same rule as the kits header: it is drawn once, only when the list is non-empty, and
            // only if the flag was set before the call.
            if(showKitsManualsAplazadosHeader) {
                TextView tit = new TextView(this);
                String title = getResources().getString(R.string.title_kits_manuales);

                // Same capitalisation as the kits title. The resource must not be empty.
                String firstLetter = String.valueOf(title.substring(0, 1)).toUpperCase();
                String endOfString = String.valueOf(title.substring(1)).toLowerCase();
                title = firstLetter + endOfString;

                tit.setText(title);
                tit.setTextColor(Color.BLACK);
                tit.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tit.setTypeface(null, Typeface.BOLD);
                tit.setPadding(5,5,5,5);
                tp = ResourcesCompat.getFont(this, Theme.getFontType());
                tit.setTypeface(tp, Typeface.BOLD);
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(0,10,0,0);
                tit.setLayoutParams(llp);
                // The flag is cleared before the header is attached, so this header is built once
                // even though the remaining views are added afterwards.
                showKitsManualsAplazadosHeader = false;
                lkitsaplazados.addView(tit, llp);

                View vi = new View(this);
                vi.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                lkitsaplazados.addView(vi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout lnew = new LinearLayout(this);
                lnew.setOrientation(LinearLayout.HORIZONTAL);
                // Código
                TextView cod = new TextView(this);
                cod.setText(getResources().getString(R.string.codigo));
                cod.setTextColor(Color.BLACK);
                cod.setTypeface(null, Typeface.BOLD);
                cod.setGravity(Gravity.START);
                cod.setTypeface(tp, Typeface.BOLD);
                // The manual-kit header weights 2, 4, 2, 2, 2, 2, 2 and 2 (18 in all) match the
                // manual row's columns. They differ from the kits header, which is why this table
                // has its own header.
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                cod.setLayoutParams(param);
                lnew.addView(cod,param);

                // Descripcion
                TextView desc = new TextView(this);
                desc.setText(getResources().getString(R.string.descripcion));
                desc.setTextColor(Color.BLACK);
                desc.setTypeface(null, Typeface.BOLD);
                desc.setGravity(Gravity.START);
                desc.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
                param.setMargins(18, 4, 0, 0);
                desc.setLayoutParams(param);
                lnew.addView(desc,param);

                TextView swcgAbr = new TextView(this);
                swcgAbr.setText(getResources().getString(R.string.title_sincargo_abr));
                swcgAbr.setTextColor(Color.BLACK);
                swcgAbr.setTypeface(null, Typeface.BOLD);
                swcgAbr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                swcgAbr.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                param.setMargins(4, 4, 0, 0);
                swcgAbr.setLayoutParams(param);
                lnew.addView(swcgAbr,param);

                // + IVA
                TextView pvp_vat_vis = new TextView(this);
                pvp_vat_vis.setText(getResources().getString(R.string.title_vat_type));
                pvp_vat_vis.setTextColor(Color.BLACK);
                pvp_vat_vis.setGravity(Gravity.END | Gravity.BOTTOM);
                pvp_vat_vis.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                param.setMargins(4, 4, 0, 0);
                pvp_vat_vis.setLayoutParams(param);
                lnew.addView(pvp_vat_vis,param);

                // Operario
                TextView precio = new TextView(this);
                precio.setText(getResources().getString(R.string.title_report_op_price));
                precio.setTextColor(Color.BLACK);
                precio.setTypeface(null, Typeface.BOLD);
                precio.setGravity(Gravity.END | Gravity.BOTTOM);
                precio.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                precio.setLayoutParams(param);
                lnew.addView(precio,param);

                // Refacciones
                TextView piezas = new TextView(this);
                piezas.setText(getResources().getString(R.string.title_report_ref_price));
                piezas.setTextColor(Color.BLACK);
                piezas.setTypeface(null, Typeface.BOLD);
                piezas.setGravity(Gravity.END | Gravity.BOTTOM);
                piezas.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                piezas.setLayoutParams(param);
                lnew.addView(piezas,param);

                // Precio Final
                TextView pvpuni = new TextView(this);
                pvpuni.setText(getResources().getString(R.string.title_report_final_price));
                pvpuni.setTextColor(Color.BLACK);
                pvpuni.setTypeface(null, Typeface.BOLD);
                pvpuni.setGravity(Gravity.END | Gravity.BOTTOM);
                pvpuni.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                pvpuni.setLayoutParams(param);
                lnew.addView(pvpuni,param);

                TextView fechaVenta = new TextView(this);
                fechaVenta.setText(getResources().getString(R.string.title_fecha_venta));
                fechaVenta.setTextColor(Color.BLACK);
                fechaVenta.setTypeface(null, Typeface.BOLD);
                fechaVenta.setGravity(Gravity.END | Gravity.BOTTOM);
                fechaVenta.setTypeface(tp, Typeface.BOLD);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                fechaVenta.setLayoutParams(param);
                lnew.addView(fechaVenta,param);

                lkitsaplazados.addView(lnew, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            /**
             * Listado Kits Manuales
             */
            // Código
            TextView cod = new TextView(this);
            // Manual kits have no catalogue code, so the fixed letter "M" fills the code column.
            cod.setText("M");
            cod.setTextColor(Color.BLACK);
            cod.setGravity(Gravity.START);
            // The font is loaded again for every row for the same reason as the kits loop: tp is
            // otherwise only set in the header branch.
            tp = ResourcesCompat.getFont(this, Theme.getFontType());
            cod.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            cod.setLayoutParams(param);
            row.addView(cod,param);

            // Descripcion
            TextView desc = new TextView(this);
            desc.setText(km.getDescripcion());
            desc.setTextColor(Color.BLACK);
            desc.setGravity(Gravity.START);

            desc.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            param.setMargins(18, 4, 0, 0);
            desc.setLayoutParams(param);
            row.addView(desc,param);

            // Sin Cargo
            String typeaver = Averia.getTipoAveria(Globals.getvActionTypes(this), km.getTipoAveria());
            if(typeaver.compareTo("Garant\u00eda") == 0 || typeaver.compareTo("Nota interna") == 0){
                param = new LinearLayout.LayoutParams(0, 24, 2);
                param.setMargins(4, 4, 0, 0);

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.checkbox_checked);
                imageView.setLayoutParams(param);
                row.addView(imageView, param);
            }else {
                TextView sin_cargo = new TextView(this);
                sin_cargo.setText("");
                sin_cargo.setTextColor(Color.BLACK);
                sin_cargo.setGravity(Gravity.END);
                sin_cargo.setTypeface(tp);
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                param.setMargins(4, 4, 0, 0);
                sin_cargo.setLayoutParams(param);
                row.addView(sin_cargo, param);
            }

            // + IVA
            String pvp_uni_vat = String.format("%s", km.vat_value) + "%";
            // A vat_id of 0 shows the multiple-VAT label instead of a percentage. The tax amounts
            // below still use vat_value.
            if(km.vat_id == 0){
                pvp_uni_vat = getString(R.string.title_multiple_vat);
            }

            TextView pvp_vat_text = new TextView(this);
            pvp_vat_text.setText(pvp_uni_vat);
            pvp_vat_text.setTextColor(Color.BLACK);
            pvp_vat_text.setGravity(Gravity.END | Gravity.BOTTOM);
            pvp_vat_text.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            pvp_vat_text.setLayoutParams(param);
            row.addView(pvp_vat_text,param);

            // Operario
            Double op_price =  km.getPvpMat();
            String pvpldTot = Utils.getCurrencyFormat(Utils.getTaxPrice(op_price, km.vat_value), this);
            TextView ptr = new TextView(this);
            ptr.setText(pvpldTot);
            ptr.setTextColor(Color.BLACK);
            ptr.setGravity(Gravity.END | Gravity.BOTTOM);
            ptr.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            ptr.setLayoutParams(param);
            row.addView(ptr,param);

            // Piezas
            Double piezas = km.getPvpRef();
            String pvpRif = Utils.getCurrencyFormat(Utils.getTaxPrice(piezas, km.vat_value), this);
            TextView rif = new TextView(this);

            rif.setText(pvpRif);
            rif.setTextColor(Color.BLACK);
            rif.setGravity(Gravity.END | Gravity.BOTTOM);
            rif.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            rif.setLayoutParams(param);
            row.addView(rif,param);

            // Precio final.
            Double tot_final;
            if(Averia.hasGarantia(Globals.getvActionTypes(this), km.getTipoAveria())) {
                tot_final = 0.0;
            } else if ((km.getImporteFinal() > 0) || (km.getDescuento() > 0)){
                tot_final =  km.getImporteFinal();
            } else {
                tot_final = (op_price + piezas);
            }
            // IVA
            preu_final_aplazados += Utils.getTaxPrice(tot_final, km.vat_value);

            // The shown final price comes from getPriceWithTax(), not from tot_final. Under
            // warranty this row can show a non-zero amount while zero is added to
            // preu_final_aplazados.
            String pvpAccld = Utils.getCurrencyFormat(km.getPriceWithTax(), this);
            TextView ptr4 = new TextView(this);
            ptr4.setText(pvpAccld);
            ptr4.setTextColor(Color.BLACK);
            ptr4.setGravity(Gravity.END | Gravity.BOTTOM);
            ptr4.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            ptr4.setLayoutParams(param);
            row.addView(ptr4,param);
            TextView fv = new TextView(this);
            if(km.getEstado() == 2){
                String date = Utils.getDateTimeFormat(km.getFechaVenta(), this);
                fv.setText(date);
            } else {
                fv.setText("");
            }
            fv.setTextColor(Color.BLACK);
            fv.setGravity(Gravity.END | Gravity.BOTTOM);
            fv.setTypeface(tp);
            param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            param.setMargins(4, 4, 0, 0);
            fv.setLayoutParams(param);
            row.addView(fv,param);

            lkitsaplazados.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
