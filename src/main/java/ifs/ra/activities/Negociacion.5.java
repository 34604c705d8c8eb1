package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFDiscount;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDatosNegociacion;
import ifs.ra.sync.SyncHandlerUpdateDatosNegociacion;
import java.util.ArrayList;

public class Negociacion extends BaseActivity implements SyncHandlerDelegate {
	private ArrayList<Campana> campanas = new ArrayList<Campana>();
	private ArrayList<Oferta> ofertas = new ArrayList<Oferta>();
	private ArrayList<KitTipo> kits = new ArrayList<KitTipo>();
	private ArrayList<KitManual> kitsmanuals = new ArrayList<KitManual>();
	private ArrayList<Tyre> tyres = new ArrayList<Tyre>();
	private ArrayList<WFGT> wfgts = new ArrayList<WFGT>();
	private ArrayList<WFDATIberica> wfdats = new ArrayList<WFDATIberica>();
	private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();
	private ArrayList<AveriaTipo> tipos_averia = new ArrayList<AveriaTipo>();

	private long subdivision_id;
	private Double Fixe_tax, total_tax, max_value_tax,
			total_elements_discount, total_without_discount, totalWithoutDocumentDiscount, totalWithoutTax, calculatedTax;
    private Double defaultVatValue;

    private Boolean exist_tax;
	private int fleet;
	private Dialog progressDialog;

	private Long id_recepcion;
	private boolean changing_value;

	private LinearLayout llTotals;
	private TextView tvTotalSIva, tvTotalCIva, tvTotalAplazado,
			tvTotalRechazado, tvTotalTaxe, tvTotalSDescuento,
			tvTotalDescuento, tvTotalSDescuentoLabel, tvTotalDescuentoLabel, tvTotalAplazadoSIva
			, tvTotalRechazadoSIva;
	private ImageView ivTotalDiscountInfo;
    private WFDiscount workfileDiscount;
    private float aspectRatio;

	private SyncHandlerGetDatosNegociacion handlerGetDatosNegociacion;
	private SyncHandlerUpdateDatosNegociacion handlerUpdateDatosNegociacion;

	private void loadTotals(Boolean recalculateDiscount) {
        Double pvpSum = 0.0;
        Double totalPvpWithoutVat = 0.0;
        Double pvpWithVat = 0.0;
        Double defered = 0.0;
        Double deferedNoIva = 0.0;
        Double rejected = 0.0;
        Double rejectedNoIva = 0.0;

		boolean flgTransporteTax = false;

		Double totalSDiscount = 0.0;

		int l = 0;
        Oferta oferta;
		int ofert_table = ofertas.size();
		int campana_table = campanas.size();
		// Accumulates the accepted amounts with VAT of every element type
		Double total_oferta = 0.0;
		Double total_oferta_wtx;
		for (l = 0; l < ofert_table; l++) {
			oferta = ofertas.get(l);

			if ((oferta.getEstado() == 1
					|| oferta.getEstado() == 0)) {
				if (oferta.getImporteFinal() >= 0.0) {
					total_oferta = total_oferta
							+ Utils.getTaxPrice(oferta.getImporteFinal(), oferta.vat_value);
				} else {
					total_oferta_wtx = oferta.getUnidades()
							* oferta.getPvpOferta();
					total_oferta = total_oferta
							+ Utils.getTaxPrice(total_oferta_wtx, oferta.vat_value);
				}
                totalPvpWithoutVat = totalPvpWithoutVat + oferta.getUnidades() * oferta.getPvpOferta();

                pvpSum = pvpSum + oferta.getUnidades() * oferta.getPvpOferta();
			} else {
				if (oferta.getEstado() == 2) {
					defered = defered + Utils.getTaxPrice(oferta.getImporteFinal(), oferta.vat_value);
					deferedNoIva = deferedNoIva + oferta.getImporteFinal();
				} else if (oferta.getEstado() == 3) {
					rejected = rejected + Utils.getTaxPrice(oferta.getImporteFinal(), oferta.vat_value);
					rejectedNoIva = rejectedNoIva + oferta.getImporteFinal();
				}
			}

		}
		Boolean tiene_garantia;
		int kit_table = kits.size();
		Double total_kit_wtx;
		int i;
		KitTipo art;
		Tyre t;
		int tyre_table = tyres.size();
		Double total_tyre_wtx;
		WFGT w;
		int wfgt_table = wfgts.size();

        WFDATIberica wd;
        int wfdats_table = wfdats.size();
		for (i = 0; i < kit_table; i++) {
			art = (KitTipo) kits.get(i);

			// Items whose failure type has warranty are left out of every total, including
			// deferred and rejected.
			tiene_garantia = Averia.hasGarantia(tipos_averia,
					art.getTipoAveria());

			if ((art.getEstado() == 1 || art
					.getEstado() == 0)
					&& !tiene_garantia) {
				// A negative final amount falls back to units times offer price.
				if (art.getImporteFinal() >= 0.0) {
					total_oferta = total_oferta
							+ Utils.getTaxPrice(art.getImporteFinal(), art.vat_value);
					totalPvpWithoutVat = totalPvpWithoutVat + art.getImporteFinal();
				} else {
					total_kit_wtx = art.getUnidades()
							* art.getPvpOferta();
					total_oferta = total_oferta
							+ Utils.getTaxPrice(total_kit_wtx, art.vat_value);
					totalPvpWithoutVat = totalPvpWithoutVat + art.getUnidades() * art.getPvpOferta();
				}

				// Unlike offers and tyres, kits add their list price here rather than the offer
				// price.
				pvpSum = pvpSum + art.getUnidades() * art.getPvp();

				// Only items discounted below 100 add their tax value.
				if (art.getDescuento() < 100) {
					totalSDiscount = totalSDiscount + art.getTax_value();
				}

				// The flag is overwritten on every accepted item, so only the last accepted kit,
				// manual kit or WFGT decides its final value.
				if (art.getTax_has_spareparts() > 0) {
					flgTransporteTax = true;
				} else {
					flgTransporteTax = false;
				}

			} else if (((art.getEstado() == 2)
					&& !tiene_garantia)) {
				defered = defered + Utils.getTaxPrice(art.getImporteFinal(), art.vat_value);
				deferedNoIva = deferedNoIva + art.getImporteFinal();
			} else if ((art.getEstado() == 3)
					&& !tiene_garantia) {
				rejected = rejected + Utils.getTaxPrice(art.getImporteFinal(), art.vat_value);
				rejectedNoIva = rejectedNoIva + art.getImporteFinal();
			}
		}

		int k = 0;
		KitManual om;
		int kitmanual_table = kitsmanuals.size();

		for (k = 0; k < kitmanual_table; k++) {
			om = (KitManual) kitsmanuals.get(k);

			tiene_garantia = Averia.hasGarantia(tipos_averia,
                    om.getTipoAveria());

            if ((om.getEstado() == 1 || om
					.getEstado() == 0)
					&& !tiene_garantia) {
				// Manual kits already carry their price with tax, so Utils.getTaxPrice is not
				// applied.
				double price = om.getPriceWithTax();
				total_oferta = total_oferta + price;

				pvpSum = pvpSum + (om.getPvpMat()
						+ om.getPvpRef());
                totalPvpWithoutVat = totalPvpWithoutVat + (om.getPvpMat()
                        + om.getPvpRef());
				if (om.getDescuento() < 100) {
					totalSDiscount = totalSDiscount + om.getTax_value();
				}

				if (om.getTax_has_spareparts() > 0) {
					flgTransporteTax = true;
				} else {
					flgTransporteTax = false;
				}

			} else if (((om.getEstado() == 2) && !tiene_garantia)) {
                double price = om.getPriceWithTax();
                defered += price;
				deferedNoIva = deferedNoIva + om.getImporteFinal();
			} else if ((om.getEstado() == 3) && !tiene_garantia) {
                double price = om.getPriceWithTax();
                rejected += price;
				rejectedNoIva = rejectedNoIva + om.getImporteFinal();
			}
		}

		for (int m = 0; m < tyre_table; m++) {
			t = tyres.get(m);
			if (t.getStatus() == 1 || t.getStatus() == 0) {
				if (t.getFinalAmount() >= 0.0) {
					total_oferta = total_oferta
							+ Utils.getTaxPrice(t.getFinalAmount(), t.vat_value);
				} else {
					total_tyre_wtx = t.getUnits() * t.getOfferPrice();
					total_oferta = total_oferta
							+ Utils.getTaxPrice(total_tyre_wtx, t.vat_value);
				}

                totalPvpWithoutVat = totalPvpWithoutVat + t.getUnits() * t.getOfferPrice();
                pvpSum = pvpSum + t.getUnits() * t.getOfferPrice();

				if (t.getDiscount() < 100) {
					totalSDiscount = totalSDiscount + t.getTax_value();
				}

			} else if (t.getStatus() == 2) {
				defered = defered + Utils.getTaxPrice(t.getFinalAmount(), t.vat_value);
				deferedNoIva = deferedNoIva + t.getFinalAmount();
			} else if (t.getStatus() == 3) {
				rejected = rejected + Utils.getTaxPrice(t.getFinalAmount(), t.vat_value);
				rejectedNoIva = rejectedNoIva + t.getFinalAmount();
			}
		}
		for (int n = 0; n < wfgt_table; n++) {
			w = (WFGT) wfgts.get(n);
			if (w.getStatus() == 1 || w.getStatus() == 0) {

				// A negative final amount adds nothing to the gross total but still counts in the
				// net sum.
				if (w.getFinalAmount() >= 0.0) {
					total_oferta = total_oferta
							+ Utils.getTaxPrice(w.getFinalAmount(), w.vat_value);
				}

                totalPvpWithoutVat = totalPvpWithoutVat + w.getFinalAmount();

				pvpSum = pvpSum + (w.getLaboursPrice() + w.getSparepartsPrice());

				if (w.getDiscount() < 100) {
					totalSDiscount = totalSDiscount + w.getTax_value();
				}
				if (w.getTax_has_spareparts() > 0) {
					flgTransporteTax = true;
				} else {
					flgTransporteTax = false;
				}

			} else if (w.getStatus() == 2) {
				defered = defered + Utils.getTaxPrice(w.getFinalAmount(), w.vat_value);
				deferedNoIva = deferedNoIva + w.getFinalAmount();
			} else if (w.getStatus() == 3) {
				rejected = rejected + Utils.getTaxPrice(w.getFinalAmount(), w.vat_value);
				rejectedNoIva = rejectedNoIva + w.getFinalAmount();
			}
		}
        // WFDAT amounts enter every total without VAT, so deferred and deferredNoIva receive the
        // same value.
        for (int n = 0; n < wfdats_table; n++) {
            wd = (WFDATIberica) wfdats.get(n);
            if (wd.getStatus() == 1 || wd.getStatus() == 0) {

                if (wd.getFinalAmount() >= 0.0) {
                    total_oferta = total_oferta + wd.getFinalAmount();
                }

                totalPvpWithoutVat = totalPvpWithoutVat + wd.getFinalAmount();

                pvpSum = pvpSum + (wd.getLaboursPrice() + wd.getSparepartsPrice());

            } else if (wd.getStatus() == 2) {
                defered = defered + wd.getFinalAmount();
                deferedNoIva = deferedNoIva + wd.getFinalAmount();
            } else if (wd.getStatus() == 3) {
                rejected = rejected + wd.getFinalAmount();
                rejectedNoIva = rejectedNoIva + wd.getFinalAmount();
            }
        }
		// exist_tax, Fixe_tax, max_value_tax and total_tax are boxed, so all four must be set
		// before this runs or unboxing throws.
		if(exist_tax) {
			if (totalSDiscount > 0) {
				// A positive Fixe_tax replaces the summed item taxes. Otherwise a positive
				// max_value_tax caps them: items summing to 30 with a cap of 20 give 20.
				if (Fixe_tax > 0)
					totalSDiscount = Fixe_tax;
				else if (max_value_tax > 0 && max_value_tax < totalSDiscount) {
					totalSDiscount = max_value_tax;
				}
			} else {
				// When no item contributed tax, a tax still applies if the flag is set, using
				// Fixe_tax or else total_tax.
				if (flgTransporteTax) {
					if (Fixe_tax > 0) {
						totalSDiscount = Fixe_tax;
					} else {
						totalSDiscount = total_tax;
					}
				}
			}
			calculatedTax = totalSDiscount;
			tvTotalTaxe.setText(Utils.getCurrencyFormat(totalSDiscount, this));
		}
		//OBTENGO EL DESCUENTO RESPECTO AL PRECIO ORIGINAL.
		total_without_discount = pvpSum;
		total_elements_discount = pvpSum - total_oferta;
		// Differences under 0.001, and negative ones, are clamped to zero to absorb rounding
		// leftovers.
		if ( total_elements_discount < 0.001 )
			total_elements_discount = 0.0;

        double workfileDiscountAmount = CalculateWorkfileDiscount(totalPvpWithoutVat);
		double workfileDiscount;
		Double discount;
		Double totalWithoutIva;

		if (CheckDealerType.Companion.IsUK()) {
            // In the UK the discount is recomputed on the gross total_oferta and subtracted
            // directly, with no VAT added. For example, a gross of 242 at 10 percent gives 24.2.
            workfileDiscountAmount = CalculateWorkfileDiscount(total_oferta);
			discount = total_oferta - workfileDiscountAmount;
			workfileDiscount = 0.0 + workfileDiscountAmount;
		} else {
			// Outside the UK the discount is computed on the net sum and then given VAT at the
			// default rate before it is subtracted from the gross total. For example, net 200 at
			// 10 percent is 20, and at 21 percent VAT that becomes 24.2 taken off the gross.
			discount = total_oferta - Utils.getTaxPrice(Double.valueOf(workfileDiscountAmount), this.defaultVatValue);
			// The displayed discount is the list sum minus the final amount, so it covers both
			// per-item discounts and the document discount.
			workfileDiscount = total_without_discount - discount;
		}

		// The tax amount is added after being given VAT at the default rate.
		totalWithoutIva = discount + Utils.getTaxPrice(totalSDiscount, this.defaultVatValue);
		totalWithoutDocumentDiscount = totalWithoutIva ;

        if (CheckDealerType.Companion.IsUK()) {
            totalWithoutDocumentDiscount = totalWithoutDocumentDiscount + workfileDiscountAmount;
        }

		tvTotalSDescuento.setText(Utils.getCurrencyFormat(pvpSum, this));

		if (workfileDiscount < 0.001) {
			workfileDiscount = 0.0;
		}

        tvTotalDescuento.setText(Utils.getCurrencyFormat(workfileDiscount, this));
        ivTotalDiscountInfo.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				showTotalDiscounts();
			}
		});
		// Discount labels show when the list sum exceeds the final amount by more than 0.001, or
		// when the discounts setting is 1.
		if ((((pvpSum - discount) > 0.001 ))
				|| (Globals.getvDiscounts(this).shortValue() == 1)) {
            tvTotalDescuentoLabel.setVisibility(View.VISIBLE);
            tvTotalDescuento.setVisibility(View.VISIBLE);
            tvTotalSDescuentoLabel.setVisibility(View.VISIBLE);
            tvTotalSDescuento.setVisibility(View.VISIBLE);
		} else {
            tvTotalDescuentoLabel.setVisibility(View.INVISIBLE);
            tvTotalDescuento.setVisibility(View.INVISIBLE);
            tvTotalSDescuentoLabel.setVisibility(View.INVISIBLE);
            tvTotalSDescuento.setVisibility(View.INVISIBLE);
		}

        if (Globals.getvDiscount() == 1
                && Globals.getvDiscounts(this).shortValue() == 1) {
            ivTotalDiscountInfo.setVisibility(View.VISIBLE);
        } else {
            ivTotalDiscountInfo.setVisibility(View.INVISIBLE);
        }

		// Net sum plus the tax amount; totalWithoutTax keeps this same value below.
		pvpWithVat = totalPvpWithoutVat + totalSDiscount;

        tvTotalSIva.setText(Utils.getCurrencyFormat(pvpWithVat, this));
		tvTotalCIva.setText(Utils.getCurrencyFormat(totalWithoutIva, this));

		tvTotalAplazado.setText(Utils.getCurrencyFormat(defered, this));
		tvTotalRechazado.setText(Utils.getCurrencyFormat(rejected, this));

		// Subdivision 5 uses IGIC, subdivisions 18 and 19 use IPSI
		if (subdivision_id == 5L) {
			tvTotalAplazadoSIva.setText("("
					+ Utils.getCurrencyFormat(deferedNoIva, this) + " "
					+ getString(R.string.title_sin_IGIC) + ")");
			tvTotalRechazadoSIva.setText("("
					+ Utils.getCurrencyFormat(rejectedNoIva, this) + " "
					+ getString(R.string.title_sin_IGIC) + ")");
		} else if (subdivision_id == 18L || subdivision_id == 19L) {
			tvTotalAplazadoSIva.setText("("
					+ Utils.getCurrencyFormat(deferedNoIva, this) + " "
					+ getString(R.string.title_sin_IPSI) + ")");
			tvTotalRechazadoSIva.setText("("
					+ Utils.getCurrencyFormat(rejectedNoIva, this) + " "
					+ getString(R.string.title_sin_IPSI) + ")");
		} else {
			// getvCountry must not return null here.
			if (Globals.getvCountry().toUpperCase().equals("AD")) {
				tvTotalAplazadoSIva.setText("("
						+ Utils.getCurrencyFormat(deferedNoIva, this) + " "
						+ getString(R.string.title_sin_IGI) + ")");
				tvTotalRechazadoSIva.setText("("
						+ Utils.getCurrencyFormat(rejectedNoIva, this) + " "
						+ getString(R.string.title_sin_IGI) + ")");
			} else {
				tvTotalAplazadoSIva.setText("("
						+ Utils.getCurrencyFormat(deferedNoIva, this) + " "
						+ getString(R.string.title_sin_iva) + ")");
				tvTotalRechazadoSIva.setText("("
						+ Utils.getCurrencyFormat(rejectedNoIva, this) + " "
						+ getString(R.string.title_sin_iva) + ")");
			}
		}


        // GONE overrides the visibility set above when there is neither an amount nor a document
        // discount.
        if(pvpWithVat <= 0.0 && workfileDiscountAmount <= 0.0){
            ivTotalDiscountInfo.setVisibility(View.GONE);
		}

		// Totals are only ever made visible here, never hidden. Campaigns count towards this even
		// though they are not summed.
		if (campana_table > 0 || ofert_table > 0 || kit_table > 0
				|| kitmanual_table > 0 || tyre_table > 0 || wfgt_table > 0
                || wfdats_table > 0) {
			llTotals.setVisibility(View.VISIBLE);
		}


		totalWithoutTax = pvpWithVat;

        // A positive fixed discount larger than the total drives the final amount below zero. The
        // message only appears when recalculateDiscount is true, and the callback reads
        // totalWithoutTax at click time.
        if(this.workfileDiscount != null && this.workfileDiscount.getAmount() != null &&
                this.workfileDiscount.getAmount() > 0 && totalWithoutIva < 0){
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ChangeWorkfileDiscount(totalWithoutTax);
                }
            };

			if( recalculateDiscount )
            	Utils.showMessage(getString(R.string.title_negotiation_discount_change_message), getString(R.string.ok), this, dialogClickListener);
		}
	}

    /**
     * Returns the document discount for the given base. A positive fixed amount wins over the
     * percentage, and a disabled or null discount gives 0. For example, a base of 250 with 10
     * percent gives 25.
     */
    private double CalculateWorkfileDiscount(Double sum) {
        double result = 0.0;
        if (this.workfileDiscount != null && !this.workfileDiscount.getDisabled()) {
            if (this.workfileDiscount.getAmount() != null &&
                    this.workfileDiscount.getAmount() > 0) {
                result = this.workfileDiscount.getAmount();
            } else if (
                    this.workfileDiscount.getPercentage() != null &&
                            this.workfileDiscount.getPercentage() > 0) {
                result = (sum / 100) * this.workfileDiscount.getPercentage();
            }
        }

        return  result;
    }

    /**
     * forceWait must be passed to the handler before start.
     */
    private void setNegociacionDatos(boolean forceWait) {
		SyncHandlerUpdateDatosNegociacion h = new SyncHandlerUpdateDatosNegociacion(
				this, this);
		handlerUpdateDatosNegociacion = h;
		h.setId(id_recepcion);

		h.setCampanas(campanas);
		h.setOfertes(ofertas);
		h.setKits(kits);
		h.setKitsmanuals(kitsmanuals);
		h.setTyres(tyres);
		h.setWFGT(wfgts);
		h.wfdats = wfdats;

		h.setWait(forceWait);
		h.start();

	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("changing_value", changing_value);
		// id_recepcion is a Long and is unboxed here, so it must be set before the state is saved.
		outState.putLong("id_recepcion", id_recepcion);
		outState.putFloat("aspectRatio", aspectRatio);

		outState.putInt("fleet", fleet);

		outState.putParcelableArrayList("campanas", campanas);
		outState.putParcelableArrayList("ofertas", ofertas);
		outState.putParcelableArrayList("kits", kits);
		outState.putParcelableArrayList("kitsmanuals", kitsmanuals);
		outState.putParcelableArrayList("tyres", tyres);
		outState.putParcelableArrayList("wfgts", wfgts);
        outState.putParcelableArrayList("wfdats", wfdats);
        outState.putParcelableArrayList("motivos", motivos);
		outState.putParcelableArrayList("tipos_averia", tipos_averia);
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			changing_value = savedInstanceState.getBoolean("changing_value");
			id_recepcion = savedInstanceState.getLong("id_recepcion");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");

			fleet = savedInstanceState.getInt("fleet");

			campanas = savedInstanceState.getParcelableArrayList("campanas");
			ofertas = savedInstanceState.getParcelableArrayList("ofertas");
			kits = savedInstanceState.getParcelableArrayList("kits");
			kitsmanuals = savedInstanceState
					.getParcelableArrayList("kitsmanuals");
			tyres = savedInstanceState.getParcelableArrayList("tyres");
			wfgts = savedInstanceState.getParcelableArrayList("wfgts");
			wfdats = savedInstanceState.getParcelableArrayList("wfdats");
            motivos = savedInstanceState.getParcelableArrayList("motivos");
			tipos_averia = savedInstanceState
					.getParcelableArrayList("tipos_averia");

			// The lists are restored before the views are rebuilt. loadTotals(true) may show the
			// discount change message again.
			loadOfertes();
			loadCampanas();
			loadKits(false);
			loadTotals(true);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onStop() {
		// The dialog is dismissed before super.onStop. Clearing the field makes the later
		// dismissal in onDestroy do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		super.onStop();
	}

	/**
	 * Widens the view by dp converted to pixels, truncated: 10 dp at density 2 gives 20 px. The
	 * view must have LinearLayout.LayoutParams, and its width must be a fixed size, since the
	 * negative MATCH_PARENT or WRAP_CONTENT constants would be shifted.
	 */
	public void addViewWidth(View view, float dp) {
		int dpAsPixels = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
		LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) (view
				.getLayoutParams());
		lParam.width = lParam.width + dpAsPixels;
		view.setLayoutParams(lParam);
	}

	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		SyncHandler sh = handler;

		// Only the fetch handler reference is cleared. Errors from every handler are still parsed.
		if (sh == handlerGetDatosNegociacion) {
			handlerGetDatosNegociacion = null;
		}

		Utils.parseHandlerMessage(this, sh.getErrorMessage());
	}
	
}
