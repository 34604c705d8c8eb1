package ifs.ra.activities;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.common.InputFilterDoubleMinMax;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Campana;
import ifs.ra.obj.Oferta;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.ExpandableTextView;
import java.util.ArrayList;

/**
 * This screen lists campaigns and offers with green, orange and red state icons, and lets the user
 * negotiate a discount or final total per offer.
 */
public class Negociacion extends BaseActivity implements SyncHandlerDelegate  {

    private LinearLayout llCampanasContainer;
    private LinearLayout llOfertesContainer;
    private ArrayList<Campana> campanas = new ArrayList<>();
    private ArrayList<Oferta> ofertas = new ArrayList<>();
    private ArrayList<AveriaTipo> tipos_averia = new ArrayList<>();
    private Boolean sw600;
    private boolean changing_value;
    private boolean IsVGF;
    private float aspectRatio;
    private boolean reception_editable;
    private boolean bOrangeDetail;
    private boolean bRedDetail;

    /**
     * This rebuilds the campaign rows from campanas. Campaigns only carry a state, with no
     * editable amount.
     */
    private void loadCampanas() {
        if (this.campanas != null) {

            // The old rows are cleared before rebuilding, so reloading does not duplicate them.
            if (llCampanasContainer.getChildCount() > 0)
                llCampanasContainer.removeAllViews();

            for (int i = 0; i < this.campanas.size(); i++) {
                // The listeners look up the element by this index at click time, so the list must
                // be rebuilt whenever campanas changes order or size.
                final int pos = i;
                final Campana campana = this.campanas.get(pos);
                LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View item = inflater.inflate(ifs.ra.R.layout.listitem_campana_negociacion, null);

                TextView tvtotalsiniva2 = (TextView) item.findViewById(R.ViewIds.tvtotalsiniva2);
                // An aspect ratio of 1.5 or less uses the _43 layout. For example, 4:3 is 1.33,
                // while 16:10 is 1.6 and keeps the standard layout.
                if (aspectRatio <= 1.5){
                    item = inflater.inflate(ifs.ra.R.layout.listitem_campana_negociacion_43, null);
                }

                TextView tvCodigo = (TextView) item.findViewById(R.ViewIds.tvcodigo);
                TextView tvDescrip = (TextView) item.findViewById(R.ViewIds.tvdescrip);
                TextView etDescuento = (TextView) item.findViewById(R.ViewIds.etdescuento);
                TextView etTotalSinIva = (TextView) item.findViewById(R.ViewIds.ettotalsiniva);
                TextView tvPrecioTotal = (TextView) item.findViewById(R.ViewIds.tvpreciototal);
                ImageView ivGreen = (ImageView) item.findViewById(R.ViewIds.detalle_green);
                ImageView ivOrange = (ImageView) item.findViewById(R.ViewIds.detalle_orange);
                ImageView ivRed = (ImageView) item.findViewById(R.ViewIds.detalle_red);

                View hlFooterGreen = item.findViewById(R.ViewIds.hlfooter);
                // This final copy is needed because item may be reassigned to the _43 layout and
                // cannot be captured by the listeners.
                final View item_tmp = item;
                hlFooterGreen.setBackgroundColor(Theme.getSecondaryColor());


                if (campana.code != null && !campana.code.isEmpty()){
                    tvCodigo.setText(campana.code.trim());
                    tvDescrip.setText(campana.getCampana());
                    // Codes longer than 10 characters are shrunk to 15sp to fit the column.
                    if (campana.code.length() > 10)
                        tvCodigo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                else{
                    tvDescrip.setText(campana.getCampana());
                }


                if (Globals.getvDiscount() == 1) {
                    etDescuento.setText("100%");
                    etDescuento.setVisibility(View.VISIBLE);
                    // The discount column gains 20 and the price total gives up 20, keeping the
                    // row width unchanged.
                    addViewWidth(etDescuento, 20);
                    addViewWidth(tvPrecioTotal, -20);
                }
                else {
                    etDescuento.setVisibility(View.GONE);
                    // When the discount column is hidden, its space goes to the code column. Large
                    // screens get 75, others 300, and 4:3-like screens 55.
                    float delta = sw600 ? 75 : 300;
                    if (aspectRatio <= 1.5)
                        delta = 55;
                    addViewWidth(tvCodigo, delta);
                }

                etTotalSinIva.setText(Utils.getCurrencyFormat(0.0, this));

                ivGreen.setImageResource(R.drawable.green);
                ivOrange.setImageResource(R.drawable.orange);
                ivRed.setImageResource(R.drawable.red);

                // State 0 shows green as selected, the same as state 1.
                if (campana.getEstado() == 0)
                    ivGreen.setImageResource(R.drawable.green_sel);

                if (campana.getEstado() == 1) {
                    ivGreen.setImageResource(R.drawable.green_sel);
                } else if (campana.getEstado() == 2){
                    ivOrange.setImageResource(R.drawable.orange_sel);
                } else if (campana.getEstado() == 3) {
                    ivRed.setImageResource(R.drawable.red_sel);
                }


                ivGreen.setTag(String.valueOf(campana.getId()));
                ivGreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Accepting a row clears any sale date and rejection reason left from an
                        // orange or red choice.
                        setImageEstado(item_tmp, 1);
                        campanas.get(pos).setEstado(1);
                        campanas.get(pos).setFechaVenta("");
                        campanas.get(pos).setIdRechazo(0);
                        loadTotals(true);
                    }
                });

                ivOrange.setTag(String.valueOf(campana.getId()));
                ivOrange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag stops a second orange detail from opening while one is already
                        // pending. This flag is shared by all rows and both lists.
                        if (!bOrangeDetail) {
                            bOrangeDetail = true;
                            setView(item_tmp);
                            showFecha(campanas.get(pos).getFechaVenta(), 1, pos);
                        }
                    }
                });

                ivRed.setTag(String.valueOf(campana.getId()));
                ivRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag stops a second red detail from opening while one is already
                        // pending. This flag is shared by all rows and both lists.
                        if (!bRedDetail) {
                            bRedDetail = true;
                            setView(item_tmp);
                            showMotivoRechazo(campanas.get(pos).getIdRechazo(), 1, pos);
                        }
                    }
                });

                // In read-only mode the state icons stay visible but cannot be clicked.
                ivGreen.setEnabled(reception_editable);
                ivOrange.setEnabled(reception_editable);
                ivRed.setEnabled(reception_editable);


                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                llCampanasContainer.addView(item, mLayoutParams);
            }
        }
    }

    /**
     * This rebuilds the offer rows from ofertas. In each row the discount percentage and the total
     * without VAT are kept in sync both ways.
     */
    private void loadOfertes() {
        if (this.ofertas != null) {


            if (llOfertesContainer.getChildCount() > 0)
                llOfertesContainer.removeAllViews();

            for (int i = 0; i < this.ofertas.size(); i++) {
                // Listeners read ofertas.get(pos) when they fire, so the views stay bound to index
                // positions, not to Oferta objects.
                final int pos = i;
                Oferta oferta = this.ofertas.get(pos);
                LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View item = inflater.inflate(ifs.ra.R.layout.listitem_kit_negociacion, null);
                if (aspectRatio <= 1.5)
                    item = inflater.inflate(R.layout.listitem_kit_negociacion_43, null);

                TextView tvpreciounitario2 = (TextView) item.findViewById(R.ViewIds.tvpreciounitario2);
                TextView tvpreciototal2 = (TextView) item.findViewById(R.ViewIds.tvpreciototal2);
                final TextView tvtotalsiniva2 = (TextView) item.findViewById(R.ViewIds.tvtotalsiniva2);

                if (IsVGF){
                    tvpreciounitario2.setVisibility(View.VISIBLE);
                    tvpreciototal2.setVisibility(View.VISIBLE);
                    tvtotalsiniva2.setVisibility(View.VISIBLE);
                }


                ImageView iv_sc = (ImageView) item.findViewById(R.ViewIds.ivsc);
                // Warranty is decided by the offer's fault type against the loaded tipos_averia
                // list.
                boolean garantia = Averia.hasGarantia(tipos_averia, oferta.getTipoAveria());
                if (garantia)
                    iv_sc.setVisibility(View.VISIBLE);
                else
                    iv_sc.setVisibility(View.INVISIBLE);

                ((ImageView) item.findViewById(R.ViewIds.discount_info)).setVisibility(View.INVISIBLE);

                TextView tvCodigo = (TextView) item.findViewById(R.ViewIds.tvcodigo);
                ExpandableTextView tvDescrip = (ExpandableTextView) item.findViewById(R.ViewIds.tvdescrip);
                TextView tvPrecioUnitario = (TextView) item.findViewById(R.ViewIds.tvpreciounitario);
                TextView tvUnidades = (TextView) item.findViewById(R.ViewIds.tvunidades);
                TextView tvPrecioTotal = (TextView) item.findViewById(R.ViewIds.tvpreciototal);
                final EditText etdescuento = (EditText) item.findViewById(R.ViewIds.etdescuento);
                final EditText ettotalsiniva = (EditText) item.findViewById(R.ViewIds.ettotalsiniva);
                ImageView ivGreen = (ImageView) item.findViewById(R.ViewIds.detalle_green);
                ImageView ivOrange = (ImageView) item.findViewById(R.ViewIds.detalle_orange);
                ImageView ivRed = (ImageView) item.findViewById(R.ViewIds.detalle_red);


                View hlFooter = item.findViewById(R.ViewIds.hlfooter);
                final View item_tmp = item;

                hlFooter.setBackgroundColor(Theme.getSecondaryColor());

                tvCodigo.setText(oferta.getcodigo());

                tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(oferta.getDescripcionC()))));

                tvDescrip.setCollapsed(false);

                tvPrecioUnitario.setText(Utils.getCurrencyFormat(oferta.getPvpOferta(), this));
                tvUnidades.setText(String.valueOf(oferta.getUnidades()));

                // The list price total is units times unit price. For example, 3 * 12.50 = 37.50.
                // The listeners below capture it as a final value.
                final Double total = oferta.getUnidades() * oferta.getPvpOferta();
                tvPrecioTotal.setText(Utils.getCurrencyFormat(total, this));

                if (IsVGF){
                    tvpreciounitario2.setText(with_Vat(oferta.vat_value, oferta.getPvpOferta()));
                    tvpreciototal2.setText(with_Vat(oferta.vat_value, total));
                }

                // Warranty offers are forced to a 100% discount in the model as well as on screen.
                if (garantia) {
                    etdescuento.setText("100%");
                    ofertas.get(i).setDescuento(100.0);
                } else {
                    etdescuento.setText(Utils.getDoubleFormat2Decimals(oferta.getDescuento()) + "%");
                }

                if (Globals.getvDiscount() == 1) {
                    etdescuento.setVisibility(View.VISIBLE);
                    addViewWidth(etdescuento, 20);
                    addViewWidth(tvPrecioTotal, -20);

                } else{
                    ettotalsiniva.setEnabled(false);
                    etdescuento.setVisibility(View.GONE);
                    float delta = sw600 ? 75 : 300;
                    if (aspectRatio <= 1.5)
                        delta = 55;
                    addViewWidth(tvDescrip, delta);
                }

                // Warranty offers have their discount locked at 100.
                etdescuento.setEnabled(!garantia);

                final double maxDiscount = Globals.getvMaxDiscount();

                Utils.setFilter(etdescuento, new InputFilterDoubleMinMax(0, maxDiscount));
                Utils.setDecimalFilter(etdescuento, 3, 2);

                ettotalsiniva.setEnabled(!garantia);
                // With discounts switched off, the total field is read-only even for non-warranty
                // offers.
                if (Globals.getvDiscount() == 0){
                    ettotalsiniva.setEnabled(false);
                }

                // changing_value keeps the discount and total fields from updating each other in a loop
                if (!garantia) etdescuento.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // changing_value is one field for the whole activity, so while one row is
                        // updating, the watchers of every other row also return early.
                        if (!changing_value) {
                            changing_value = true;

                            if (etdescuento.getText() != null){
                                try {
                                    Double value = 0.0;
                                    if (etdescuento.getText().length() > 0)
                                        value = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
                                    // An empty field counts as 0, and anything above 100 is
                                    // clamped to 100 before it reaches the model.
                                    if (value > 100) value = 100.0;
                                    ofertas.get(pos).setDescuento(value);
                                    Double importe = getImporteFromDescuento(ofertas.get(pos).getUnidades(), ofertas.get(pos).getPvpOferta(), value);
                                    ofertas.get(pos).setImporteFinal(importe);
                                    ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));

                                    if (IsVGF){
                                        tvtotalsiniva2.setText(with_Vat(ofertas.get(pos).vat_value, importe));
                                    }

                                    loadTotals(true);
                                }catch (Exception e){

                                }
                            }
                            // The flag is cleared outside the try, so a parse failure does not
                            // leave every discount and total watcher on the screen permanently
                            // blocked.
                            changing_value = false;
                        }

                    }
                });

                etdescuento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            // The setText calls in this listener trigger the discount watcher, so
                            // the model's discount and importe follow the normalized text.
                            if (etdescuento.getText().length() == 0) etdescuento.setText(Utils.getDoubleFormat2Decimals(Double.valueOf(0.0)) + "%");
                            Double value = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
                            if (value > maxDiscount)
                                etdescuento.setText(Utils.getDoubleFormat2Decimals(Double.valueOf(maxDiscount)) + "%");
                            else
                                etdescuento.setText(Utils.getDoubleFormat2Decimals(value) + "%");
                        }
                    }
                });

                // A stored importe or discount above 0 shows the saved final amount. Warranty
                // offers show 0. Everything else shows the full list price.
                if (!garantia && (oferta.getImporteFinal() > 0 || oferta.getDescuento() > 0)) {
                    ettotalsiniva.setText(Utils.getCurrencyFormat(oferta.getImporteFinal(), this));

                    if (IsVGF){
                        tvtotalsiniva2.setText(with_Vat(oferta.vat_value, oferta.getImporteFinal()));
                    }
                }
                else if (garantia) {
                    // Warranty offers are reset to a 0 importe and a 100 discount on every load,
                    // overriding whatever was stored.
                    ofertas.get(i).setImporteFinal(0.0);
                    ofertas.get(i).setDescuento(100.0);
                    ettotalsiniva.setText(Utils.getCurrencyFormat(0.0, this));

                    if (IsVGF){
                        // Warranty rows show a zero total with zero VAT.
                        tvtotalsiniva2.setText(with_Vat(0.0, 0.0));
                    }
                }
                else {
                    ettotalsiniva.setText(Utils.getCurrencyFormat(total, this));

                    if (IsVGF){
                        tvtotalsiniva2.setText(with_Vat(oferta.vat_value, total));
                    }
                }


                // This is the lowest total allowed by the max discount. For example, 200 - (200 *
                // 15 / 100) = 170.
                final double mintotalprice = total - (total * Globals.getvMaxDiscount() / 100);

                // The upper bound is the undiscounted total rounded to 2 decimals, so the total
                // can never be typed above list price.
                Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(total, 2)));
                Utils.setDecimalFilter(ettotalsiniva, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);

                if (!garantia) ettotalsiniva.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!changing_value) {
                            changing_value = true;
                            if (ettotalsiniva.getText() != null && ettotalsiniva.getText().length() > 0){
                                try{
                                    Double value = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());

                                    // Values above the full price are clamped to it. The setText
                                    // here runs inside the changing_value guard, so it does not
                                    // re-enter this watcher.
                                    if(value > total) {
                                        value = total;
                                        ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(value));
                                    }

                                    if (IsVGF){
                                        tvtotalsiniva2.setText(with_Vat(ofertas.get(pos).vat_value, value));
                                    }
                                    ofertas.get(pos).setImporteFinal(value);
                                    Double descuento = getDescuentoFromImporte(ofertas.get(pos).getUnidades(), ofertas.get(pos).getPvpOferta(), value);
                                    ofertas.get(pos).setDescuento(descuento);
                                    etdescuento.setText(Utils.getDoubleFormat2Decimals(descuento) + "%");
                                    loadTotals(true);
                                }catch (Exception e){
                                    Utils.dlog("Negociacion ofertes invalid double : " + e.getMessage());
                                }
                            }
                            changing_value = false;
                        }

                    }
                });

                ettotalsiniva.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            if (ettotalsiniva.getText() != null && ettotalsiniva.getText().length() > 0){
                                try {
                                    Double value = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
                                    // This setText runs with changing_value false, so the total
                                    // watcher fires and recomputes the stored importe and the
                                    // discount from the reformatted text.
                                    ettotalsiniva.setText(Utils.getCurrencyFormat(value, Negociacion.this));

                                    // Raising a total below the minimum also goes through the
                                    // watcher, which recalculates the discount for the new value.
                                    // With a total of 200 and a max discount of 15, a typed 150
                                    // becomes 170.
                                    if (value < mintotalprice) {
                                        value = Utils.doubleRound(mintotalprice, 2);
                                        ettotalsiniva.setText(value.toString());
                                    }

                                    if (IsVGF){
                                        tvtotalsiniva2.setText(with_Vat(ofertas.get(pos).vat_value, value));
                                    }
                                }catch (Exception e){
                                    Utils.dlog("Negociacion ofertes invalid double : " + e.getMessage());
                                }

                            }
                            else {
                                // An empty total on focus loss restores the last stored importe
                                // instead of leaving the field blank.
                                ettotalsiniva.setText(Utils.getCurrencyFormat(ofertas.get(pos).getImporteFinal(), Negociacion.this));
                                if (IsVGF){
                                    tvtotalsiniva2.setText(with_Vat(ofertas.get(pos).vat_value, ofertas.get(pos).getImporteFinal()));
                                }
                            }

                        }
                    }
                });

                ivGreen.setImageResource(R.drawable.green);
                ivOrange.setImageResource(R.drawable.orange);
                ivRed.setImageResource(R.drawable.red);

                if (oferta.getEstado() == 0) {
                    ivGreen.setImageResource(R.drawable.green_sel);
                }

                if (oferta.getEstado() == 1) {
                    ivGreen.setImageResource(R.drawable.green_sel);
                } else if (oferta.getEstado() == 2){
                    ivOrange.setImageResource(R.drawable.orange_sel);
                } else if (oferta.getEstado() == 3){
                    ivRed.setImageResource(R.drawable.red_sel);
                }


                ivGreen.setTag(String.valueOf(oferta.getId()));
                ivGreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int x = pos;
                        // Accepting an offer clears any sale date and rejection reason left from
                        // an orange or red choice.
                        setImageEstado(item_tmp,1);
                        ofertas.get(x).setEstado(1);
                        ofertas.get(x).setFechaVenta("");
                        ofertas.get(x).setIdRechazo(0);
                        loadTotals(true);
                    }
                });

                ivOrange.setTag(String.valueOf(oferta.getId()));
                ivOrange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!bOrangeDetail) {
                            bOrangeDetail = true;
                            setView(item_tmp);
                            showFecha(ofertas.get(pos).getFechaVenta(), 2, pos);
                        }
                    }
                });

                ivRed.setTag(String.valueOf(oferta.getId()));
                ivRed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!bRedDetail) {
                            bRedDetail = true;
                            setView(item_tmp);
                            showMotivoRechazo(ofertas.get(pos).getIdRechazo(), 2, pos);
                        }
                    }
                });


                // Read-only mode overrides all the enabling done above.
                if (!reception_editable){
                    etdescuento.setEnabled(false);
                    ettotalsiniva.setEnabled(false);
                    ivGreen.setEnabled(false);
                    ivOrange.setEnabled(false);
                    ivRed.setEnabled(false);
                }

                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                llOfertesContainer.addView(item, mLayoutParams);
            }

        }
    }

}
