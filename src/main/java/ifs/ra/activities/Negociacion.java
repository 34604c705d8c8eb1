/*
 * Shows the priced elements of one reception (campaigns, offers, kits, manual kits, tyres, WFGT
 * and WFDAT entries) as editable rows. For each row the user sets a discount percent or a final
 * amount and marks the element accepted, deferred or rejected, while a totals panel is kept up to
 * date. onCreate reads the intent in getBundle, binds views in getViews and starts
 * SyncHandlerGetDatosNegociacion. syncDone then fills the seven lists, builds rows with
 * loadCampanas, loadOfertes and loadKits, and calls loadTotals. Every edit writes into the element
 * held in its list and calls loadTotals again, which recomputes all totals from the lists and the
 * workfile discount. Date and rejection choices open child activities whose results come back in
 * onActivityResult, keyed by a type code from 1 to 7 and a list position; leaving the screen sends
 * every list back through SyncHandlerUpdateDatosNegociacion.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.Vat;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFDiscount;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDatosNegociacion;
import ifs.ra.sync.SyncHandlerUpdateDatosNegociacion;
import ifs.ra.sync.SyncHandlerWFDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import ifs.ra.common.InputFilterDoubleMinMax;
import ifs.ra.obj.Averia;
import ifs.ra.views.ExpandableTextView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import java.util.Collections;
import java.util.Comparator;
import android.app.Activity;
import android.content.Intent;
import ifs.ra.sync.SyncHandler;

/*
Nota: La activity se encarga de visualizar los datos en la pantalla y de
almacenar el resultado para que pueda ser almacenado por la activity anterior.
*/

public class Negociacion extends BaseActivity implements SyncHandlerDelegate {

	/**
	 * Root layout. getViews sets sw600 when its tag is "sw600dp", and that flag changes how much
	 * width the description columns gain when the discount column is hidden.
	 */
	private LinearLayout llnegociacion;

	/**
	 * Campaign section. syncDone makes it visible only when the fetched campaign list is
	 * non-empty; its rows live in llCampanasContainer and loadCampanas rebuilds them.
	 */
	private LinearLayout llCampanas;
	private LinearLayout llCampanasContainer;

	/**
	 * Offer section and its row container. syncDone and loadOfertes show, hide and rebuild them
	 * the same way as the campaign section.
	 */
	private LinearLayout llOfertes;
	private LinearLayout llOfertesContainer;

	/**
	 * One container holds the rows for kits, manual kits, tyres, WFGT and WFDAT entries, in that
	 * order. loadKits clears it and appends all five lists in a single pass, so none of these
	 * lists can be redrawn alone.
	 */
	private LinearLayout llKits;
	private LinearLayout llKitsContainer;

	/**
	 * Totals panel. loadTotals makes it visible when any of the seven lists has elements and never
	 * hides it again.
	 */
	private LinearLayout llTotals;

	/**
	 * Tax row. syncDone makes it visible only when the fetch reports exist_tax and a positive
	 * total_tax; loadTotals writes tvTotalTaxe whenever exist_tax is true.
	 */
	private LinearLayout llTotaltaxes;
	private TextView tvTotalTaxe;
	private TextView tvTotalTaxeLabel;

	private ImageView btnlogo;
	/**
	 * Accept button. On an editable reception its click starts a save that waits, and syncDone
	 * closes the screen once that save succeeds.
	 */
	private ImageView btnaceptar;

	/**
	 * Section header icons. setBrandColor recolors them with the secondary color on every resume.
	 */
	private ImageView ivCampanas;
	private ImageView ivOfertes;
	private ImageView ivKits;

	/**
	 * Receives pvpWithVat from loadTotals: the net sum of accepted elements plus the computed tax
	 * amount.
	 */
	private TextView tvTotalSIva;
    /**
     * Receives totalWithoutIva from loadTotals: the accepted taxed total after the workfile
     * discount, plus the tax amount taxed at the branch default VAT.
     */
    private TextView tvTotalCIva;
	/**
	 * Workfile discount figure. loadTotals shows it together with its label only when a discount
	 * above 0.001 exists or the per-element discounts setting is 1; otherwise both are INVISIBLE.
	 */
	private TextView tvTotalDescuento;
	/**
	 * List-price sum (pvpSum) shown before discounts; its visibility follows the same rule as
	 * tvTotalDescuento.
	 */
	private TextView tvTotalSDescuento;
	/**
	 * Deferred and rejected totals with tax. The SIva variants beside them hold the same sums
	 * without tax, wrapped in parentheses with a tax-name label chosen by subdivision and country.
	 */
	private TextView tvTotalAplazado;
	private TextView tvTotalRechazado;
	private TextView tvTotalAplazadoSIva;
	private TextView tvTotalRechazadoSIva;
	private TextView tvTotalDescuentoLabel;
	private TextView tvTotalSDescuentoLabel;
	/**
	 * Info icon that opens WorkfileTotalDiscounts. loadTotals rebinds its click listener on every
	 * call and decides its visibility from the discount settings and the totals.
	 */
	private ImageView ivTotalDiscountInfo;

	/**
	 * Shared progress dialog. loading creates it; syncDone (unless the activity is finishing),
	 * onStop and onDestroy dismiss it and set it to null, so the next loading call starts with no
	 * dialog.
	 */
	private Dialog progressDialog;

	/**
	 * Dialog title text. The accept and close handlers request focus on it before saving the
	 * lists.
	 */
	private TextView tvDialogTitle;


	/**
	 * Views tagged "horizontal_line" under llmain. getViews collects them and setBrandColor paints
	 * them with the secondary color, so getViews must run before setBrandColor.
	 */
	private ArrayList<View> hlviews;

	/**
	 * Working lists of negotiation elements. Row listeners capture a list index rather than the
	 * element, so every edit, status click and child-activity result writes through list.get(pos);
	 * the lists must keep their order while their rows are on screen.
	 */
	private ArrayList<Campana> campanas = new ArrayList<Campana>();
	private ArrayList<Oferta>   ofertas = new ArrayList<Oferta> ();
	private ArrayList<KitTipo>  kits    = new ArrayList<KitTipo> ();
	private ArrayList<KitManual>  kitsmanuals    = new ArrayList<KitManual>();
	private ArrayList<Tyre>     tyres   = new ArrayList<Tyre>();
	private ArrayList<WFGT>     wfgts   = new ArrayList<WFGT>();
	private ArrayList<WFDATIberica> wfdats = new ArrayList<WFDATIberica> ();
	/**
	 * Rejection reasons from the intent. Each tap on a red marker passes the whole list to
	 * NegociacionRechazo.
	 */
	private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();
	/**
	 * Failure types checked by Averia.hasGarantia. An element whose type matches is forced to a
	 * 100% discount and a zero amount, and kits and manual kits that match are left out of every
	 * total.
	 */
	private ArrayList<AveriaTipo> tipos_averia = new ArrayList<AveriaTipo>();
	/**
	 * True when the root layout carries the "sw600dp" tag. When discounts are hidden, the
	 * description column then grows by 75 dp instead of 300 dp (55 dp on 4:3 screens in either
	 * case).
	 */
	private Boolean sw600 = false;
	/**
	 * Fixed tax from the fetch. When it is positive, loadTotals uses it in place of the summed
	 * element tax.
	 */
	private Double Fixe_tax = -0.0;

	/**
	 * Whether tax applies at all. loadTotals computes, stores and shows the tax amount only when
	 * this is true.
	 */
	private Boolean exist_tax = false;
	/**
	 * Last totalWithoutIva from loadTotals. The discount-change dialog listener reads it when
	 * clicked, so it uses the latest recalculation at that moment, not the one that raised the
	 * prompt.
	 */
	private Double totalWithoutTax = 0.0;

	/**
	 * Tax total from the fetch. It is used when no accepted element carries tax, the spare-parts
	 * tax flag is set and there is no fixed tax.
	 */
	private Double total_tax = -0.0;
	/**
	 * Cap on the summed element tax. It applies only when positive and smaller than the sum.
	 */
	private Double max_value_tax = -0.0;
	/**
	 * List-price sum minus the accepted taxed total, floored at 0 below 0.001. It is sent to
	 * WorkfileTotalDiscounts as total_element_discounts.
	 */
	private Double total_elements_discount = -0.0;
	/**
	 * List-price sum of accepted elements, sent to WorkfileTotalDiscounts as
	 * total_without_discounts.
	 */
	private Double total_without_discount = -0.0;
	//amount without document discount
	private Double totalWithoutDocumentDiscount = -0.0;
	/**
	 * Tax amount from the last loadTotals run with exist_tax set. It is sent to
	 * WorkfileTotalDiscounts as total_tax and stays 0.0 when no tax applies.
	 */
	private Double calculatedTax = 0.0;

	/**
	 * Document-level discount. It is replaced by the fetch, by results from
	 * WorkfileTotalDiscounts, and by a blank WFDiscount after a disabled one is saved; in
	 * CalculateWorkfileDiscount a positive fixed amount takes priority over a percentage.
	 */
	private WFDiscount workfileDiscount = new WFDiscount();

	/**
	 * Re-entry guard shared by every row's text watchers. While one watcher writes into its paired
	 * field, the other watcher sees true and returns, so a discount and its amount do not rewrite
	 * each other endlessly.
	 */
	private boolean	changing_value = false;

	/** Mostrar importes con IVA */
	private boolean IsVGF = false;
	/**
	 * Reception id parsed from the intent. It is used for the fetch, the save and as the element
	 * id of the workfile discount.
	 */
	private Long id_recepcion = 0L;

	/**
	 * Fetch handler. syncDone and catchHandlerMessage compare the reporting handler with this
	 * reference by identity and then set it to null.
	 */
	private SyncHandlerGetDatosNegociacion handlerGetDatosNegociacion = null;

	/**
	 * Save handler. syncDone recognises it by identity and reads its wait flag to decide whether
	 * to close the screen.
	 */
	private SyncHandlerUpdateDatosNegociacion handlerUpdateDatosNegociacion = null;

	/**
	 * Recomputes every total from the seven lists and the workfile discount and writes the results
	 * to the totals panel. With recalculateDiscount true, a negative total while a positive fixed
	 * workfile discount exists shows a prompt to reduce that discount. syncDone passes false after
	 * saving the reduced discount, so the prompt does not return.
	 */
	private void loadTotals(Boolean recalculateDiscount) {
        // pvpSum is the list-price base for the discount display and totalPvpWithoutVat is the net
        // base that is shown with tax added. Deferred and rejected amounts are kept both with and
        // without tax.
        Double pvpSum = 0.0;
        Double totalPvpWithoutVat = 0.0;
        Double pvpWithVat = 0.0;
        Double defered = 0.0;
        Double deferedNoIva = 0.0;
        Double rejected = 0.0;
        Double rejectedNoIva = 0.0;

		// Each accepted kit, manual kit or WFGT entry overwrites this flag from
		// getTax_has_spareparts, so after the loops it holds the value of the last one processed.
		boolean flgTransporteTax = false;

		// Despite its name, this collects the tax values (getTax_value) of accepted elements whose
		// discount is below 100. After the tax rules further down it holds the tax amount that is
		// shown and stored in calculatedTax.
		Double totalSDiscount = 0.0;

		int l = 0;
        Oferta oferta;
		int ofert_table = ofertas.size();
		int campana_table = campanas.size();
		// Accumulates the accepted amounts with VAT of every element type
		Double total_oferta = 0.0;
		Double total_oferta_wtx;
		// Offers are counted first. Their guarantee state is not checked here, because loadOfertes
		// already stores a zero amount for them.
		for (l = 0; l < ofert_table; l++) {
			oferta = ofertas.get(l);

			// Statuses 0 and 1 count as accepted, 2 as deferred and 3 as rejected; any other
			// status adds to no sum.
			if ((oferta.getEstado() == 1
					|| oferta.getEstado() == 0)) {
				// A negative final amount falls back to units times offer price, while 0.0 counts
				// as a real amount. Example: 3 units at 10.0 with a final amount of -1 give 30.0,
				// which is then passed to getTaxPrice with the offer's vat_value.
				if (oferta.getImporteFinal() >= 0.0) {
					total_oferta = total_oferta
							+ Utils.getTaxPrice(oferta.getImporteFinal(), oferta.vat_value);
				} else {
					total_oferta_wtx = oferta.getUnidades()
							* oferta.getPvpOferta();
					total_oferta = total_oferta
							+ Utils.getTaxPrice(total_oferta_wtx, oferta.vat_value);
				}
                // For offers, both the net sum and the list-price sum use units times offer price
                // even when a final amount was entered, so any discount shows up only through
                // total_oferta.
                totalPvpWithoutVat = totalPvpWithoutVat + oferta.getUnidades() * oferta.getPvpOferta();

                pvpSum = pvpSum + oferta.getUnidades() * oferta.getPvpOferta();
			} else {
				// Deferred and rejected offers use the final amount as stored, without the
				// negative-amount fallback used for accepted ones.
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
		// Kits follow the offer pattern, except that guarantee kits are skipped in every branch
		// and that kits add tax values and set the spare-parts tax flag.
		for (i = 0; i < kit_table; i++) {
			art = kits.get(i);

			// Elements whose failure type has a guarantee contribute nothing to any kit total.
			tiene_garantia = Averia.hasGarantia(tipos_averia,
					art.getTipoAveria());

			if ((art.getEstado() == 1 || art
					.getEstado() == 0)
					&& !tiene_garantia) {
				// Unlike offers, the net sum follows the final amount when one is set, and units
				// times offer price only when the amount is negative.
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

				// The list-price sum uses getPvp rather than getPvpOferta, so a gap between list
				// price and offer price also counts as discount.
				pvpSum = pvpSum + art.getUnidades() * art.getPvp();

				// Elements at a 100% discount add no tax.
				if (art.getDescuento() < 100) {
					totalSDiscount = totalSDiscount + art.getTax_value();
				}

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

		// Manual kits are one unit priced at pvpMat plus pvpRef. getPriceWithTax supplies their
		// taxed amount directly instead of going through getTaxPrice.
		for (k = 0; k < kitmanual_table; k++) {
			om = kitsmanuals.get(k);

			tiene_garantia = Averia.hasGarantia(tipos_averia,
                    om.getTipoAveria());

            if ((om.getEstado() == 1 || om
					.getEstado() == 0)
					&& !tiene_garantia) {
				// getPriceWithTax gives the taxed figure whatever the final amount, and the net
				// and list-price sums both take the undiscounted pvpMat plus pvpRef.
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
                // Deferred and rejected manual kits also take the taxed figure from
                // getPriceWithTax, while the untaxed side uses the stored final amount.
                double price = om.getPriceWithTax();
                defered += price;
				deferedNoIva = deferedNoIva + om.getImporteFinal();
			} else if ((om.getEstado() == 3) && !tiene_garantia) {
                double price = om.getPriceWithTax();
                rejected += price;
				rejectedNoIva = rejectedNoIva + om.getImporteFinal();
			}
		}

		// Tyres follow the offer pattern and add their tax value as well. They never touch the
		// spare-parts tax flag.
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
		// WFGT entries add to the taxed total only when the final amount is non-negative, but the
		// net sum takes the final amount as stored. The list-price sum is labours plus spare
		// parts.
		for (int n = 0; n < wfgt_table; n++) {
			w = wfgts.get(n);
			if (w.getStatus() == 1 || w.getStatus() == 0) {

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
        // No tax is applied to WFDAT amounts: the same final amount goes into both the taxed and
        // the untaxed sums, including deferred and rejected.
        for (int n = 0; n < wfdats_table; n++) {
            wd = wfdats.get(n);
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
		// Tax rules. When element tax was summed, a positive Fixe_tax replaces it, or else a
		// positive max_value_tax caps it. When none was summed, the spare-parts flag falls back to
		// Fixe_tax or the fetched total_tax. Example: sum 12.0, Fixe_tax 0 and max 10.0 give 10.0;
		// sum 0 with the flag set and Fixe_tax 0 gives total_tax.
		if(exist_tax) {
			if (totalSDiscount > 0) {
				if (Fixe_tax > 0)
					totalSDiscount = Fixe_tax;
				else if (max_value_tax > 0 && max_value_tax < totalSDiscount) {
					totalSDiscount = max_value_tax;
				}
			} else {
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
		// Example: a list-price sum of 100.0 and an accepted taxed total of 90.0 give 10.0.
		// Results below 0.001, negatives included, become 0.
		total_elements_discount = pvpSum - total_oferta;
		if ( total_elements_discount < 0.001 )
			total_elements_discount = 0.0;

        // Default path: the workfile discount is computed on the net sum, passed through
        // getTaxPrice with the branch default VAT, and subtracted from the accepted taxed total.
        // The displayed discount is then the full gap between the list-price sum and that result.
        double workfileDiscountAmount = CalculateWorkfileDiscount(totalPvpWithoutVat);
		// This local double has the same name as the WFDiscount field and hides it, so the code
		// below reaches the field as this.workfileDiscount.
		double workfileDiscount;
		Double discount;
		Double totalWithoutIva;

		// The UK path computes the workfile discount on the accepted taxed total and subtracts it
		// directly, and the displayed discount is that amount alone. Example: 10% on 200.0 gives a
		// discount of 20.0 and a total of 180.0.
		if (CheckDealerType.Companion.IsUK()) {
            workfileDiscountAmount = CalculateWorkfileDiscount(total_oferta);
			discount = total_oferta - workfileDiscountAmount;
			workfileDiscount = 0.0 + workfileDiscountAmount;
		} else {
			discount = total_oferta - Utils.getTaxPrice(Double.valueOf(workfileDiscountAmount), this.defaultVatValue);
			workfileDiscount = total_without_discount - discount;
		}

		// Adds the tax amount, taxed at the branch default VAT, to the discounted total. The
		// result is shown in tvTotalCIva and kept in totalWithoutTax.
		totalWithoutIva = discount + Utils.getTaxPrice(totalSDiscount, this.defaultVatValue);
		totalWithoutDocumentDiscount = totalWithoutIva ;

        // For UK dealers, the figure sent to WorkfileTotalDiscounts adds the workfile discount
        // back to the total.
        if (CheckDealerType.Companion.IsUK()) {
            totalWithoutDocumentDiscount = totalWithoutDocumentDiscount + workfileDiscountAmount;
        }

		// The list-price sum appears in the before-discount row whether or not that row ends up
		// visible.
		tvTotalSDescuento.setText(Utils.getCurrencyFormat(pvpSum, this));

		// Tiny and negative discounts are shown as 0.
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
		// Discount rows become visible when the discounted total is more than 0.001 below the
		// list-price sum, or when the per-element discounts setting is 1.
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

        // The info icon needs both discount settings to be 1. The check further down can still
        // remove it.
        if (Globals.getvDiscount() == 1
                && Globals.getvDiscounts(this).shortValue() == 1) {
            ivTotalDiscountInfo.setVisibility(View.VISIBLE);
        } else {
            ivTotalDiscountInfo.setVisibility(View.INVISIBLE);
        }

		// Net sum plus the tax amount.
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
			// Country "AD" gets its own tax-name label, and any other country gets the generic VAT
			// label.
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


        // With no positive net total and no workfile discount, the icon is set to GONE, which
        // overrides the visibility chosen above.
        if(pvpWithVat <= 0.0 && workfileDiscountAmount <= 0.0){
            ivTotalDiscountInfo.setVisibility(View.GONE);
		}

		// The panel appears once any list has elements, even when every element is deferred or
		// rejected.
		if (campana_table > 0 || ofert_table > 0 || kit_table > 0
				|| kitmanual_table > 0 || tyre_table > 0 || wfgt_table > 0
                || wfdats_table > 0) {
			llTotals.setVisibility(View.VISIBLE);
		}


		// Stored in a field for the dialog listener below, which runs later.
		totalWithoutTax = totalWithoutIva;

        // A positive fixed discount amount that pushes the total below zero raises a prompt.
        // Pressing OK reduces the discount by that negative total through ChangeWorkfileDiscount.
        if(this.workfileDiscount != null && this.workfileDiscount.getAmount() != null &&
                this.workfileDiscount.getAmount() > 0 && totalWithoutIva < 0){
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    ChangeWorkfileDiscount(totalWithoutTax);
                }
            };

			// The listener is built on every call that qualifies, but the message appears only
			// when the caller allows recalculation.
			if( recalculateDiscount )
            	Utils.showMessage(getString(R.string.title_negotiation_discount_change_message), getString(R.string.ok), this, dialogClickListener);
		}
	}

    /**
     * Returns the workfile discount for a base sum: 0 when the discount is null or disabled, the
     * fixed amount when positive, otherwise the percentage of the sum. Example: no amount and 5%
     * on 400.0 gives 20.0; an amount of 15.0 gives 15.0 whatever the sum.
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
     * Sends every list in its current state to SyncHandlerUpdateDatosNegociacion. With forceWait
     * true, syncDone sets RESULT_OK and closes the screen once the save succeeds. With false, the
     * caller finishes at once and syncDone takes no success action for this handler.
     */
    private void setNegociacionDatos(boolean forceWait) {
		SyncHandlerUpdateDatosNegociacion h = new SyncHandlerUpdateDatosNegociacion(
				this, this);
		// Kept so that syncDone can recognise this save by identity and read its wait flag.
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

	/**
	 * Saves the element lists and screen state under fixed keys, which must match the keys read
	 * back in onRestoreInstanceState.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("changing_value", changing_value);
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

	/**
	 * Restores the lists and then rebuilds offers, campaigns and kits. Kits are rebuilt without
	 * sorting so their restored positions stay as saved, and totals are recomputed last because
	 * they are written into the rebuilt panel.
	 */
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

			loadOfertes();
			loadCampanas();
			loadKits(false);
			loadTotals(true);
		}

	}

	/**
	 * Dismisses any open progress dialog so it does not outlive the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Dismisses the progress dialog before the stop completes, so a dialog shown during a sync is
	 * gone once the activity is hidden.
	 */
	@Override
	public void onStop() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		super.onStop();
	}

	/**
	 * Widens a view by dp converted to pixels with the display density, adding to its current
	 * layout width. The view's layout params must be LinearLayout.LayoutParams or the cast throws.
	 * Example: 20 dp at density 2.0 adds 40 px, and a negative dp narrows the view. Calls add up,
	 * so only freshly inflated rows start from their layout width.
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

	/**
	 * Clears the fetch handler reference when that handler is the one reporting, then shows its
	 * error message through Utils.parseHandlerMessage.
	 */
	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		SyncHandler sh = handler;

		if (sh == handlerGetDatosNegociacion) {
			handlerGetDatosNegociacion = null;
		}

		Utils.parseHandlerMessage(this, sh.getErrorMessage());
	}
	/**
	 * Handler that saves the workfile discount. updateWorkfileDiscount sets it and syncDone clears
	 * it after it reports.
	 */
	private SyncHandlerWFDiscount handlerWFDiscount = null;

	/**
	 * Screen aspect ratio, replaced in onCreate. A ratio of 1.5 or less selects the _43 layouts
	 * and the narrower width adjustments.
	 */
	private float aspectRatio = 2.0f;

	/**
	 * Fleet value sent to the fetch handler and kept across saved state.
	 */
	private int fleet = 0;

	/**
	 * When false, every discount, amount and status control is disabled, and the accept and close
	 * buttons save without waiting.
	 */
	private boolean reception_editable = true;
	
	/**
	 * Rebuilds llKitsContainer with rows for kits, manual kits, tyres, WFGT and WFDAT entries.
	 * Each row ties a discount-percent field, a final-amount field and three status markers to the
	 * element at its list index; edits write into the element and call loadTotals(true). reorder
	 * sorts kits before any row is built, because rows capture their positions.
	 */
	private void loadKits(boolean reorder) {
		if(llKitsContainer.getChildCount()>0)
			llKitsContainer.removeAllViews();
		
		if(kits!=null) {
			if(reorder) {
				// Kit order by type: 1 first, then 5, 3, 2 and 4, with equal types ordered by code
				// ignoring case. Example: types [2, 5, 1, 3] end as [1, 5, 3, 2].
				Collections.sort(kits, new Comparator<KitTipo> () {
					public int compare(KitTipo s1, KitTipo s2) {
						int t1 = s1.getTipo();
						int t2 = s2.getTipo();
						if(t1==5 && t2>1) return -1;
						if(t1>1 && t2==5) return 1;
						if(t1==3 && t2==2) return -1;
						if(t1==2 && t2==3) return 1;
						if( t1==t2 ) return s1.getCodigo().compareToIgnoreCase(s2.getCodigo());
						if(t1>t2) return 1; else
						if(t1<t2) return -1;
						return s1.getCodigo().compareToIgnoreCase(s2.getCodigo());
					}
				});
			}
			
			for(int i = 0; i < kits.size(); i++) {
				final KitTipo kit = kits.get(i);
				final int pos = i;

				LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// On screens with an aspect ratio of 1.5 or less, the 4:3 layout replaces the
				// default one and the first inflation is discarded.
				View inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion, null);
				if (aspectRatio <= 1.5) {			
					inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion_43, null);
				}
				final View itemView = inflatedView;

				ImageView ivTipo = (ImageView)itemView.findViewById(R.id.ivtipo);
				TextView tvCodigo = (TextView)itemView.findViewById(R.id.tvcodigo);
				final ExpandableTextView tvDescrip = (ExpandableTextView)itemView.findViewById(R.id.tvdescrip);				
				final TextView tvPrecioUnitario2 = (TextView)itemView.findViewById(R.id.tvpreciounitario2);
				final TextView tvPrecioTotal2 = (TextView)itemView.findViewById(R.id.tvpreciototal2);
				final TextView tvTotal2 = (TextView)itemView.findViewById(R.id.tvtotalsiniva2);
				// The extra price columns with VAT appear only for IsVGF dealers.
				if (IsVGF == true) {
					tvPrecioUnitario2.setVisibility(View.VISIBLE);
					tvPrecioTotal2.setVisibility(View.VISIBLE);
					tvTotal2.setVisibility(View.VISIBLE);
				}
				final ImageView ivsc = (ImageView)itemView.findViewById(R.id.ivsc);
				// Guarantee rows show the ivsc marker; below, their fields are locked at 100% and
				// get no watchers.
				boolean has_sc = Averia.hasGarantia(tipos_averia, kit.getTipoAveria());
				if (has_sc) 
					ivsc.setVisibility(View.VISIBLE);
				else
					ivsc.setVisibility(View.INVISIBLE);
				final TextView tvPrecioUnitario = (TextView)itemView.findViewById(R.id.tvpreciounitario);
				final TextView tvUnidades = (TextView)itemView.findViewById(R.id.tvunidades);
				final TextView tvPrecioTotal = (TextView)itemView.findViewById(R.id.tvpreciototal);
				final EditText etdescuento = (EditText)itemView.findViewById(R.id.etdescuento);				
				final EditText ettotalsiniva = (EditText)itemView.findViewById(R.id.ettotalsiniva);
				final ImageView detalle_green = (ImageView)itemView.findViewById(R.id.detalle_green);
				final ImageView detalle_orange = (ImageView)itemView.findViewById(R.id.detalle_orange);
				final ImageView detalle_red = (ImageView)itemView.findViewById(R.id.detalle_red);

				View hlfooter = itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());

				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				// The discount info icon shows only when the discounts setting is on and the kit
				// has a positive discount. Type code 1 tells AppliedDiscounts the element is a
				// kit.
				if(Globals.getvDiscounts(Negociacion.this).shortValue()==0 || kit.getDescuento()<=0) discount_info.setVisibility(View.INVISIBLE);
				discount_info.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						showDiscounts(kit.getId(), (short) 1);						
					}
				});
				Theme.setImageViewEnabled(Negociacion.this, discount_info, true, Theme.getSecondaryColor(), Theme.getDisabledColor());				
				
				//se asigna la imagen al detalle, dependiendo de si es un KIT / Operacion o recambio
				switch (kit.getTipo()) {
					case 1:
						ivTipo.setImageResource(R.drawable.icon_car);
						break;
					case 2:
						ivTipo.setImageResource(R.drawable.danys);
						break;
					case 3:
						ivTipo.setImageResource(R.drawable.icon_roda);
						break;
					case 4:
						ivTipo.setImageResource(R.drawable.icon_list);
						break;
					case 5:
						ivTipo.setImageResource(R.drawable.checklist_kits);
						break;
				}
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				
				tvCodigo.setText(Html.fromHtml(Utils.fixHtmlLines(kit.getCodigo())));
				
				// Description segments separated by "<br/>" are rejoined with newlines after the
				// first one. Example: "A<br/>B<br/>C" becomes "A\nB\nC"; with no separator only
				// the first segment is shown.
				String[] parts=kit.getDescorta().split("<br/>");
				String last_part="";
				String break_separator="";
				for(int p=1;p<parts.length;p++)	{
					if(p>1) break_separator = "\n";
					last_part += break_separator+ parts[p];
				}
				if(last_part.length() > 0) {
					String new_text = parts[0]+"\n"+last_part;
					SpannableString ss = new SpannableString(new_text);
					RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
	                ss.setSpan(rss, parts[0].length(), new_text.length(), 0);
					tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(String.valueOf(ss)))));
				} else
					tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(parts[0]))));
				
				tvDescrip.setCollapsed(false);
				tvPrecioUnitario.setText(Utils.getCurrencyFormat(kit.getPvpOferta(), Negociacion.this));
				tvUnidades.setText(String.valueOf(kit.getUnidades()));
				// Undiscounted line total (units times offer price). It is the base for the amount
				// field's limits and for mintotalprice.
				final Double total = kit.getUnidades() * kit.getPvpOferta();
				tvPrecioTotal.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				
				if (IsVGF == true) { // Mostrar importes con IVA
					tvPrecioUnitario2.setText(with_Vat(kit.vat_value, kit.getPvpOferta()));
					tvPrecioTotal2.setText(with_Vat(kit.vat_value, (kit.getUnidades() * kit.getPvpOferta())));
				}
				
				if (has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					etdescuento.setText("100" + "%");
					// Guarantee also writes 100% into the kit itself, so loadTotals and the save
					// see it as well as the field.
					kits.get(i).setDescuento(100D);
				} else
					etdescuento.setText(Utils.getDoubleFormat2Decimals(kit.getDescuento())+"%");
				
				// With per-line discounts on, the discount field takes 20 dp from the total
				// column. Otherwise the field is removed, the amount is locked and the description
				// gains the freed width: 300 dp, 75 dp on sw600, or 55 dp on 4:3.
				if (Globals.getvDiscount() == 1) {
					etdescuento.setVisibility(LinearLayout.VISIBLE);
					addViewWidth(etdescuento, 20);
					addViewWidth(tvPrecioTotal, -20);
				} else {						
					ettotalsiniva.setEnabled(false);					   	
					etdescuento.setVisibility(LinearLayout.GONE);
					float width = 300f;
					if (sw600) width = 75f;
					if (aspectRatio <= 1.5) width = 55f;						
					addViewWidth(tvDescrip, width);
				}
				
				etdescuento.setEnabled(!has_sc);
				
				// maxdiscount bounds typed discounts through InputFilterDoubleMinMax and is
				// checked again when the field loses focus.
				final double maxdiscount= Globals.getvMaxDiscount();
				Utils.setFilter(etdescuento, new InputFilterDoubleMinMax(0, Globals.getvMaxDiscount()));
				Utils.setDecimalFilter(etdescuento, 3, 2);//Para que no se pueda poner un % mayor a 100. Si es mayor limito a colocar 100
				ettotalsiniva.setEnabled(!has_sc);
				
				if(Globals.getvDiscount() == 0) ettotalsiniva.setEnabled(false);				
				//Si viene de archivo y solo permite editar el precio, se deshabilitan los campos
				if(kit.from_file == 2 && kit.getEditablePrice()==1) {					
					etdescuento.setEnabled(false);
					ettotalsiniva.setEnabled(false);
				}
				
				// Watchers are attached only to non-guarantee rows, which are the only rows whose
				// fields are enabled.
				if(!has_sc) {
				   	etdescuento.addTextChangedListener(
				   		new TextWatcher(){
				   			public void afterTextChanged(Editable s){
									// The shared flag makes the setText on the amount field below
									// return early in that field's own watcher.
									if (!changing_value){
										changing_value = true;
										if(etdescuento.getText() != null){											
											try {
												Double des = 0d;
												// Empty text counts as 0% and values over 100 are
												// cut to 100 before getImporteFromDescuento derives
												// the amount. Example: 2 units at 50.0 with 10% give
												// 90.0.
												if (etdescuento.getText().length() > 0)
													des = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
												if (des > 100)
													des = 100d;
												// The element is updated before the amount is shown,
												// so loadTotals at the end reads the new discount
												// and amount.
												kits.get(pos).setDescuento(des);
												Double importe = getImporteFromDescuento(kits.get(pos).getUnidades(), kits.get(pos).getPvpOferta(), des);
												kits.get(pos).setImporteFinal(importe);
												ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
												
												if (IsVGF == true) // Mostrar importes con IVA
													tvTotal2.setText(with_Vat(kits.get(pos).vat_value, importe));

												loadTotals(true);
											} catch(Exception e) {}
										}
										changing_value = false;
									}
				   			}
				   			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				   			public void onTextChanged(CharSequence s, int start, int before,int count){}
				   		}
				   	);
				}
			   	
			   	// On focus loss, an empty field becomes 0.00% and a value above maxdiscount is
			   	// replaced by the maximum. On rows with a watcher, this setText also runs the
			   	// discount watcher, which stores the result.
			   	etdescuento.setOnFocusChangeListener(new OnFocusChangeListener() {
			   		public void onFocusChange(View v, boolean hasFocus) {
			   			if(hasFocus==false) {
			   				if(etdescuento.getText().length()==0) etdescuento.setText(Utils.getDoubleFormat2Decimals(0d)+"%");
			   				Double des=Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
			   				if(des>maxdiscount) etdescuento.setText(Utils.getDoubleFormat2Decimals(maxdiscount)+"%");
			   				else etdescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
			   			}
		   			}
			   	}); 		   		
			   			
				// Initial amount: a stored final amount is shown when either it or the discount is
				// positive, guarantee rows are reset to 0 at 100%, and anything else shows the
				// full line total.
				if(has_sc==false && (kit.getImporteFinal() > 0 || kit.getDescuento() > 0)) {			   			
					ettotalsiniva.setText(Utils.getCurrencyFormat(kit.getImporteFinal(), Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(kit.vat_value, kit.getImporteFinal()));
				} else if (has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					kits.get(i).setImporteFinal(0D);
					kits.get(i).setDescuento(100D);
					ettotalsiniva.setText(Utils.getCurrencyFormat(0D, Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(0D, 0D));
				} else {
					ettotalsiniva.setText(Utils.getCurrencyFormat(total, Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(kit.vat_value, total));
				}
				
				// Lowest amount allowed on focus loss. Example: a total of 200.0 with a 30%
				// maximum discount gives 140.0.
				final double mintotalprice = total - (total * Globals.getvMaxDiscount() / 100);
				if (kits.get(i).getEditablePrice() == 1) //Si solo te permite editar el precio, se permite ingresar un valor muy grande
					Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(9999999999D, 2)));
				else
					Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(total, 2)));
				
				// Limits integer and decimal digits to the Globals price settings.
				Utils.setDecimalFilter(ettotalsiniva, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
				
				if(!has_sc) {
					ettotalsiniva.addTextChangedListener(
						new TextWatcher(){
							public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									// Empty amount text is ignored here; the focus listener
									// refills it from the stored amount.
									if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
										try {
											Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
											//Si el precio no es editable, no se puede pasar a un valor mayor al total
											if(importe > total && kits.get(pos).getEditablePrice()!=1) { //si el importe es superior al total, pongo el importe total
												importe = total;
												ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
												
												if (IsVGF == true) // Mostrar importes con IVA											
													tvTotal2.setText(with_Vat(kits.get(pos).vat_value, importe));
											}
											// The amount is stored first, then the discount is
											// derived back from it. Example: 2 units at 50.0 with
											// an amount of 75.0 give 25%; a negative result leaves
											// the discount field empty.
											kits.get(pos).setImporteFinal(importe);
											
											if (IsVGF == true) // Mostrar importes con IVA
												tvTotal2.setText(with_Vat(kits.get(pos).vat_value, importe));
											
											Double des = getDescuentoFromImporte(kits.get(pos).getUnidades(), kits.get(pos).getPvpOferta(), importe);
											kits.get(pos).setDescuento(des);
											if(des>=0) etdescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
											else etdescuento.setText("");
											loadTotals(true);
										} catch(Exception e) {}
									}	
									changing_value = false;
								}
							}
							public void beforeTextChanged(CharSequence s, int start, int count, int after){}
							public void onTextChanged(CharSequence s, int start, int before,int count){}
						}
					);
				}
								
				ettotalsiniva.setOnFocusChangeListener(new OnFocusChangeListener() {
		   			public void onFocusChange(View v, boolean hasFocus) {
		   				if(hasFocus==false) {
		   					if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
					   			try{
						   			Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
						   			ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
						   			
						   			// An amount below mintotalprice is raised to it, rounded to 2
						   			// decimals. Both setText calls run the amount watcher on
						   			// non-guarantee rows, so the final value is also stored with
						   			// its matching discount.
						   			if(importe<mintotalprice) {
						   				importe = Utils.doubleRound(mintotalprice, 2);
										ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
						   			}
						   			
						   			if (IsVGF == true) // Mostrar importes con IVA
						   				tvTotal2.setText(with_Vat(kits.get(pos).vat_value, importe));
					   			} catch (Exception e) {Utils.dlog("Negociacion ofertes invalid double : "+e.getMessage());}
		   					} else {
		   						// An empty field is refilled from the stored final amount.
		   						ettotalsiniva.setText(Utils.getCurrencyFormat(kits.get(pos).getImporteFinal(), Negociacion.this));
		   						
		   						if (IsVGF == true) // Mostrar importes con IVA
		   							tvTotal2.setText(with_Vat(kits.get(pos).vat_value, kits.get(pos).getImporteFinal()));
		   					}
		   				}
	   				}
			   	});	
		   
		
			   	detalle_green.setImageResource(R.drawable.green);
				detalle_orange.setImageResource(R.drawable.orange);
				detalle_red.setImageResource(R.drawable.red);
				// Statuses 0 and 1 both highlight green, 2 highlights orange and 3 red.
				if(kit.getEstado()==0) detalle_green.setImageResource(R.drawable.green_sel);
				if (kit.getEstado() == 1) detalle_green.setImageResource(R.drawable.green_sel);
				else if (kit.getEstado() == 2) detalle_orange.setImageResource(R.drawable.orange_sel);
				else if (kit.getEstado() == 3) detalle_red.setImageResource(R.drawable.red_sel);
	
				detalle_green.setTag(String.valueOf(kit.getId()));		
				// Green accepts at once: status 1, with the sale date and rejection id cleared.
				detalle_green.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setImageEstado(itemView, 1);
						kits.get(pos).setEstado(1);
						kits.get(pos).setFechaVenta("");
						kits.get(pos).setIdRechazo(0);
						loadTotals(true);
					}
				});
				
				detalle_orange.setTag(String.valueOf(kit.getId()));
				// Orange and red open a child screen. The flag blocks a second open until
				// onActivityResult clears it, and setView records the row so the result can
				// repaint its markers; type code 3 marks kits.
				detalle_orange.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (bOrangeDetail==false) {
							bOrangeDetail = true;
							setView(itemView);
							showFecha(kits.get(pos).getFechaVenta(), 3, pos);
						}
					}
				});
				
				detalle_red.setTag(String.valueOf(kit.getId()));
				detalle_red.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (bRedDetail==false) {
							bRedDetail = true;
							setView(itemView);
							showMotivoRechazo(kits.get(pos).getIdRechazo(), 3, pos);
						}
					}
				});
				
				// Read-only receptions disable every control after the listeners are attached, so
				// the listeners cannot fire from user input.
				if(reception_editable==false) {
					etdescuento.setEnabled(false);
					ettotalsiniva.setEnabled(false);
					detalle_green.setEnabled(false);
					detalle_orange.setEnabled(false);
					detalle_red.setEnabled(false);
				}
	
				llKitsContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		
		// Manual kits are single-unit rows priced at pvpMat plus pvpRef, shown with code "M". They
		// use type code 4 for child screens and 3 for discount info.
		if(kitsmanuals!=null) {
			for(int i = 0; i < kitsmanuals.size(); i++) {
				final KitManual kit = kitsmanuals.get(i);
				final int pos = i;
				LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion, null);			
				if (aspectRatio <= 1.5){			
					inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion_43, null);
				}
				final View itemView = inflatedView;
				
				final TextView tvPrecioUnitario2 = (TextView)itemView.findViewById(R.id.tvpreciounitario2);
				final TextView tvPrecioTotal2 = (TextView)itemView.findViewById(R.id.tvpreciototal2);
				final TextView tvTotal2 = (TextView)itemView.findViewById(R.id.tvtotalsiniva2);
				if (IsVGF == true) {
					tvPrecioUnitario2.setVisibility(View.VISIBLE);
					tvPrecioTotal2.setVisibility(View.VISIBLE);
					tvTotal2.setVisibility(View.VISIBLE);
				}
				ImageView ivTipo = (ImageView)itemView.findViewById(R.id.ivtipo);
				TextView tvCodigo = (TextView)itemView.findViewById(R.id.tvcodigo);
				final ExpandableTextView tvDescrip = (ExpandableTextView)itemView.findViewById(R.id.tvdescrip);
				final ImageView ivsc = (ImageView)itemView.findViewById(R.id.ivsc);
				boolean has_sc = Averia.hasGarantia(tipos_averia, kit.getTipoAveria());
				if(has_sc) ivsc.setVisibility(View.VISIBLE);
				else ivsc.setVisibility(View.INVISIBLE);
				final TextView tvPrecioUnitario = (TextView)itemView.findViewById(R.id.tvpreciounitario);
				final TextView tvUnidades = (TextView)itemView.findViewById(R.id.tvunidades);
				final TextView tvPrecioTotal = (TextView)itemView.findViewById(R.id.tvpreciototal);
				final EditText etDescuento= (EditText)itemView.findViewById(R.id.etdescuento);				
				final EditText ettotalsiniva = (EditText)itemView.findViewById(R.id.ettotalsiniva);
				final ImageView detalle_green = (ImageView)itemView.findViewById(R.id.detalle_green);
				final ImageView detalle_orange = (ImageView)itemView.findViewById(R.id.detalle_orange);
				final ImageView detalle_red = (ImageView)itemView.findViewById(R.id.detalle_red);
				
				View hlfooter = itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());
				
				ivTipo.setImageResource(R.drawable.calculator);
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				
				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				if(Globals.getvDiscounts(Negociacion.this).shortValue()==0 || kit.getDescuento()<=0) discount_info.setVisibility(View.INVISIBLE);
				discount_info.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						showDiscounts(kit.getId(), (short) 3);						
					}
				});
				Theme.setImageViewEnabled(Negociacion.this, discount_info, true, Theme.getSecondaryColor(), Theme.getDisabledColor());				
				
				tvCodigo.setText("M");
				tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(kit.getDescripcion()))));
				tvDescrip.setCollapsed(false);
				
				// The unit price and the line total are the same because the unit count is fixed
				// at 1.
				Double total = kit.getPvpMat()+kit.getPvpRef();
				tvPrecioUnitario.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				tvUnidades.setText("1");
				tvPrecioTotal.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				
				if (IsVGF == true) {  // Mostrar importes con IVA
					tvPrecioTotal2.setText(with_Vat(kit.vat_value, total));
					tvPrecioUnitario2.setText(with_Vat(kit.vat_value, total));
					tvTotal2.setText(with_Vat(kit.vat_value, total));
				}
				
				// Unlike kits, only the field shows 100% at this point; the guarantee branch
				// further down writes the element.
				if(has_sc) etDescuento.setText("100" + "%"); //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
				else etDescuento.setText(Utils.getDoubleFormat2Decimals(kit.getDescuento())+"%");
				
				if (Globals.getvDiscount() == 1) {
					etDescuento.setVisibility(LinearLayout.VISIBLE);
					addViewWidth(etDescuento, 20);
					addViewWidth(tvPrecioTotal, -20);
				} else {						
					ettotalsiniva.setEnabled(false);
					etDescuento.setVisibility(LinearLayout.GONE);
					float width = 300f;
					if (sw600) width = 75f;
					if (aspectRatio <= 1.5) width = 55f;					
					addViewWidth(tvDescrip, width);
				}
				
				etDescuento.setEnabled(!has_sc);
				ettotalsiniva.setEnabled(!has_sc);
				
				if(Globals.getvDiscount() == 0) ettotalsiniva.setEnabled(false);
				
				final double maxdiscount= Globals.getvMaxDiscount();
				Utils.setFilter(etDescuento, new InputFilterDoubleMinMax(0, maxdiscount));
				Utils.setDecimalFilter(etDescuento, 3, 2);//Para que no se pueda poner un % mayor a 100. Si es mayor limito a colocar 100
				
				if(!has_sc) {
					etDescuento.addTextChangedListener(
				   		new TextWatcher(){
				   			public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									if(etDescuento.getText() != null){
										try {
											Double des = 0d;
											if (etDescuento.getText().length() > 0)
												des = Utils.parseDouble(Utils.cleanStringFromCurrency(etDescuento.getText().toString()));
											if (des > 100)
												des = 100d;
											kitsmanuals.get(pos).setDescuento(des);
											// The amount always comes from one unit at pvpMat plus
											// pvpRef. Example: 80.0 at 25% gives 60.0.
											Double totalsinimpuestos = kitsmanuals.get(pos).getPvpMat()+kitsmanuals.get(pos).getPvpRef();
											Double importe = getImporteFromDescuento(1, totalsinimpuestos, des);
											kitsmanuals.get(pos).setImporteFinal(importe);
											ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
											
											if (IsVGF == true) // Mostrar importes con IVA
												tvTotal2.setText(with_Vat(kitsmanuals.get(pos).vat_value, importe));
											
											loadTotals(true);
										} catch(Exception e) {}
									}
									changing_value = false;
								}
				   			}
				   			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				   			public void onTextChanged(CharSequence s, int start, int before,int count){}
				   		}
				   	);
				}
			   	
			   	etDescuento.setOnFocusChangeListener(new OnFocusChangeListener() {
			   		public void onFocusChange(View v, boolean hasFocus) {
			   			if(hasFocus==false) {
			   				if(etDescuento.getText().length()==0) etDescuento.setText(Utils.getDoubleFormat2Decimals(0d)+"%");
			   				Double des=Utils.parseDouble(Utils.cleanStringFromCurrency(etDescuento.getText().toString()));
			   				if(des>maxdiscount) etDescuento.setText(Utils.getDoubleFormat2Decimals(maxdiscount)+"%");
			   				else etDescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
			   			}
		   			}
			   	}); 			
				
				if(has_sc==false && (kit.getImporteFinal()>0 || kit.getDescuento()>0)) {
					ettotalsiniva.setText(Utils.getCurrencyFormat(kit.getImporteFinal(), Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(kit.vat_value, kit.getImporteFinal()));
				} else if (has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					kitsmanuals.get(i).setImporteFinal(0D);
					kitsmanuals.get(i).setDescuento(100D);
					ettotalsiniva.setText(Utils.getCurrencyFormat(0D, Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(0D, 0D));
				} else {
					ettotalsiniva.setText(Utils.getCurrencyFormat(total, Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(kit.vat_value, total));
				}
				
				final double mintotalprice =  total-(total*Globals.getvMaxDiscount()/100);				
				// Manual kits always cap the amount at the line total, with no editable-price
				// exception.
				Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(total, 2)));
				Utils.setDecimalFilter(ettotalsiniva, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
				if(!has_sc) {
					final Double totalref=total;
					ettotalsiniva.addTextChangedListener(
						new TextWatcher(){
							public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
										try {
											Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
											// An amount above the line total is reset to it before
											// the discount is derived.
											if(importe > totalref) { //si el importe es superior al total, pongo el importe total
												importe = totalref;
												ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
											}
											
											if (IsVGF == true) // Mostrar importes con IVA
												tvTotal2.setText(with_Vat(kitsmanuals.get(pos).vat_value, importe));
											
											kitsmanuals.get(pos).setImporteFinal(importe);
											Double totalsinimpuestos=kitsmanuals.get(pos).getPvpMat()+kitsmanuals.get(pos).getPvpRef();
											Double des = getDescuentoFromImporte(1, totalsinimpuestos, importe);
											kitsmanuals.get(pos).setDescuento(des);
											etDescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
											loadTotals(true);
										} catch(Exception e) {}
									}
									changing_value = false;
								}
							}
							public void beforeTextChanged(CharSequence s, int start, int count, int after){}
							public void onTextChanged(CharSequence s, int start, int before,int count){}
						}
					);
				}
								
				ettotalsiniva.setOnFocusChangeListener(new OnFocusChangeListener() {
		   			public void onFocusChange(View v, boolean hasFocus) {
		   				if(hasFocus==false) {
		   					if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
					   			try{
						   			Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
						   			ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
						   			
						   			if(importe<mintotalprice) {
						   				importe = Utils.doubleRound(mintotalprice, 2);
										ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
						   			}
						   			
						   			if (IsVGF == true) // Mostrar importes con IVA
						   				tvTotal2.setText(with_Vat(kitsmanuals.get(pos).vat_value, importe));
					   			} catch (Exception e) {Utils.dlog("Negociacion ofertes invalid double : "+e.getMessage());}
		   					} else {
		   						ettotalsiniva.setText(Utils.getCurrencyFormat(kitsmanuals.get(pos).getImporteFinal(), Negociacion.this));
		   						
		   						if (IsVGF == true) // Mostrar importes con IVA
		   							tvTotal2.setText(with_Vat(kitsmanuals.get(pos).vat_value, kitsmanuals.get(pos).getImporteFinal()));
		   					}
		   				}
	   				}
			   	});	
				
				detalle_green.setImageResource(R.drawable.green);
				detalle_orange.setImageResource(R.drawable.orange);
				detalle_red.setImageResource(R.drawable.red);
				if(kit.getEstado()==0) detalle_green.setImageResource(R.drawable.green_sel);
				if(kit.getEstado()==1) detalle_green.setImageResource(R.drawable.green_sel);
				else if(kit.getEstado()==2) detalle_orange.setImageResource(R.drawable.orange_sel);
				else if(kit.getEstado()==3) detalle_red.setImageResource(R.drawable.red_sel);
				
				detalle_green.setTag(String.valueOf(kit.getId()));
				detalle_green.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setImageEstado(itemView, 1);
						kitsmanuals.get(pos).setEstado(1);
						kitsmanuals.get(pos).setFechaVenta("");
						kitsmanuals.get(pos).setIdRechazo(0);
						
						loadTotals(true);
					}
				});
								
				detalle_orange.setTag(String.valueOf(kit.getId()));
				detalle_orange.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (bOrangeDetail==false) {
							bOrangeDetail = true;
							setView(itemView);
							showFecha(kitsmanuals.get(pos).getFechaVenta(), 4, pos);
						}
					}
				});
				
				detalle_red.setTag(String.valueOf(kit.getId()));
				detalle_red.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(bRedDetail==false) {
							bRedDetail = true;
							setView(itemView);
							showMotivoRechazo(kitsmanuals.get(pos).getIdRechazo(), 4, pos);
						}
					}
				});																		
	
				if(reception_editable==false) {
					etDescuento.setEnabled(false);
					ettotalsiniva.setEnabled(false);
					detalle_green.setEnabled(false);
					detalle_orange.setEnabled(false);
					detalle_red.setEnabled(false);
				}
					
				llKitsContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		// Tyre rows use the reference and commercial name and price units times offer price.
		// Guarantee is checked on getActionType, and they use type code 5 for child screens and 2
		// for discount info.
		if(tyres!=null) {
			for(int i = 0; i < tyres.size(); i++) {
				final Tyre kit = tyres.get(i);
				final int pos = i;

				LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion, null);
				if (aspectRatio <= 1.5) {			
					inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion_43, null);
				}
				final View itemView = inflatedView;

				final ImageView ivsc = (ImageView)itemView.findViewById(R.id.ivsc);
				boolean has_sc = Averia.hasGarantia(tipos_averia, kit.getActionType());
				if (has_sc) 
					ivsc.setVisibility(View.VISIBLE);
				else
					ivsc.setVisibility(View.INVISIBLE);
				final TextView tvPrecioUnitario2 = (TextView)itemView.findViewById(R.id.tvpreciounitario2);
				final TextView tvPrecioTotal2 = (TextView)itemView.findViewById(R.id.tvpreciototal2);
				final TextView tvTotal2 = (TextView)itemView.findViewById(R.id.tvtotalsiniva2);
				if (IsVGF == true) {
					tvPrecioUnitario2.setVisibility(View.VISIBLE);
					tvPrecioTotal2.setVisibility(View.VISIBLE);
					tvTotal2.setVisibility(View.VISIBLE);
				}
				
				ImageView ivTipo = (ImageView)itemView.findViewById(R.id.ivtipo);
				TextView tvCodigo = (TextView)itemView.findViewById(R.id.tvcodigo);
				final ExpandableTextView tvDescrip = (ExpandableTextView)itemView.findViewById(R.id.tvdescrip);
				final TextView tvPrecioUnitario = (TextView)itemView.findViewById(R.id.tvpreciounitario);
				final TextView tvUnidades = (TextView)itemView.findViewById(R.id.tvunidades);
				final TextView tvPrecioTotal = (TextView)itemView.findViewById(R.id.tvpreciototal);
				final EditText etdescuento = (EditText)itemView.findViewById(R.id.etdescuento); 
				final EditText ettotalsiniva = (EditText)itemView.findViewById(R.id.ettotalsiniva);
				final ImageView detalle_green = (ImageView)itemView.findViewById(R.id.detalle_green);
				final ImageView detalle_orange = (ImageView)itemView.findViewById(R.id.detalle_orange);
				final ImageView detalle_red = (ImageView)itemView.findViewById(R.id.detalle_red);

				View hlfooter = itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());

				ivTipo.setImageResource(R.drawable.icon_roda);
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				
				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				if(Globals.getvDiscounts(Negociacion.this).shortValue()==0 || kit.getDiscount()<=0) discount_info.setVisibility(View.INVISIBLE);
				discount_info.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						showDiscounts(kit.getId(), (short) 2);						
					}
				});
				Theme.setImageViewEnabled(Negociacion.this, discount_info, true, Theme.getSecondaryColor(), Theme.getDisabledColor());				
				
				tvCodigo.setText(kit.getReference());
				tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(kit.getComercialName()))));
				tvDescrip.setCollapsed(false);
				tvPrecioUnitario.setText(Utils.getCurrencyFormat(kit.getOfferPrice(), Negociacion.this));
				tvUnidades.setText(String.valueOf(kit.getUnits()));
				final Double total = kit.getUnits() * kit.getOfferPrice();
				tvPrecioTotal.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				
				if (IsVGF == true) { // Mostrar importes con IVA
					tvPrecioTotal2.setText(with_Vat(kit.vat_value, (kit.getUnits() * kit.getOfferPrice())));
					tvPrecioUnitario2.setText(with_Vat(kit.vat_value, kit.getOfferPrice()));
				}
				
				if(has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					etdescuento.setText("100" + "%");
					// As for kits, guarantee writes 100% into the tyre itself.
					tyres.get(i).setDiscount(100D);
				} else 
					etdescuento.setText(Utils.getDoubleFormat2Decimals(kit.getDiscount())+"%");
				
				if (Globals.getvDiscount() == 1) {
					etdescuento.setVisibility(LinearLayout.VISIBLE);
					addViewWidth(etdescuento, 20);
					addViewWidth(tvPrecioTotal, -20);
				} else {						
					ettotalsiniva.setEnabled(false);
					etdescuento.setVisibility(LinearLayout.GONE);
					float width = 300f;
					if (sw600) width = 75f;
					if (aspectRatio <= 1.5) width = 55f;
					addViewWidth(tvDescrip, width);
				}				
				
				etdescuento.setEnabled(!has_sc);				
				
				final double maxdiscount = Globals.getvMaxDiscount();
				Utils.setFilter(etdescuento, new InputFilterDoubleMinMax(0, maxdiscount));
				Utils.setDecimalFilter(etdescuento, 3, 2);//Para que no se pueda poner un % mayor a 100. Si es mayor limito a colocar 100
				ettotalsiniva.setEnabled(!has_sc);				
				
				if(Globals.getvDiscount() == 0) ettotalsiniva.setEnabled(false);				
				
				if(!has_sc) {
				   	etdescuento.addTextChangedListener(
				   		new TextWatcher(){
				   			public void afterTextChanged(Editable s){
									if (!changing_value){
										changing_value = true;
										if(etdescuento.getText() != null){
											try {
												Double des = 0d;
												if (etdescuento.getText().length() > 0)
													des = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
												if (des > 100)
													des = 100d;
												// Changing the discount recomputes and stores the
												// tyre's final amount from its units and offer
												// price.
												tyres.get(pos).setDiscount(des);
												Double price = tyres.get(pos).getOfferPrice();
												Double importe = getImporteFromDescuento(tyres.get(pos).getUnits(), price, des);
												tyres.get(pos).setFinalAmount(importe);
												ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
												
												if (IsVGF == true) // Mostrar importes con IVA												
													tvTotal2.setText(with_Vat(tyres.get(pos).vat_value, importe));
												
												loadTotals(true);
											} catch(Exception e) {}
										}
										changing_value = false;
									}
				   			}  
				   			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				   			public void onTextChanged(CharSequence s, int start, int before,int count){}
				   		}
				   	);	
				}
			   	
				etdescuento.setOnFocusChangeListener(new OnFocusChangeListener() {
			   		public void onFocusChange(View v, boolean hasFocus) {
			   			if(hasFocus==false) {
			   				if(etdescuento.getText().length()==0) etdescuento.setText(Utils.getDoubleFormat2Decimals(0d)+"%");
			   				Double des=Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
			   				if(des>maxdiscount) etdescuento.setText(Utils.getDoubleFormat2Decimals(maxdiscount)+"%");
			   				else etdescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
			   			}
		   			}
			   	});	
							   		
				if(has_sc==false && (kit.getFinalAmount()>0 || kit.getDiscount()>0)) {
					ettotalsiniva.setText(Utils.getCurrencyFormat(kit.getFinalAmount(), Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(kit.vat_value, kit.getFinalAmount()));
				} else if(has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					tyres.get(i).setFinalAmount(0D);
					tyres.get(i).setDiscount(100D);
					ettotalsiniva.setText(Utils.getCurrencyFormat(0D, Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(0D, 0D));
				} else {
					ettotalsiniva.setText(Utils.getCurrencyFormat(total, Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(kit.vat_value, total));
				}
				
				final double mintotalprice =  total - (total * Globals.getvMaxDiscount() / 100);				
				Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(total, 2)));
				Utils.setDecimalFilter(ettotalsiniva, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
				if(!has_sc) {
					ettotalsiniva.addTextChangedListener(
						new TextWatcher(){
							public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
										try {
											Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
											// Tyres cap the amount at the line total in every
											// case.
											if(importe > total) { //si el importe es superior al total, pongo el importe total
												importe = total;
												ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
											}

											if (IsVGF == true) // Mostrar importes con IVA
												tvTotal2.setText(with_Vat(tyres.get(pos).vat_value, importe));
											
											tyres.get(pos).setFinalAmount(importe);
											Double price = tyres.get(pos).getOfferPrice();
											Double des = getDescuentoFromImporte(tyres.get(pos).getUnits(), price, importe);
											tyres.get(pos).setDiscount(des);
											etdescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
											loadTotals(true);
										} catch(Exception e) {}
									}
									changing_value = false;
								}
							}
							public void beforeTextChanged(CharSequence s, int start, int count, int after){}
							public void onTextChanged(CharSequence s, int start, int before,int count){}
						}
					);
				}
								
				ettotalsiniva.setOnFocusChangeListener(new OnFocusChangeListener() {
		   			public void onFocusChange(View v, boolean hasFocus) {
		   				if(hasFocus==false) {
		   					if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
					   			try{
						   			Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
						   			ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
						   			
						   			if(importe<mintotalprice) {
						   				importe = Utils.doubleRound(mintotalprice, 2);
										ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
						   			}
						   			
						   			if (IsVGF == true) // Mostrar importes con IVA
						   				tvTotal2.setText(with_Vat(tyres.get(pos).vat_value, importe));
					   			} catch (Exception e) {Utils.dlog("Negociacion ofertes invalid double : "+e.getMessage());}
		   					} else {
		   						ettotalsiniva.setText(Utils.getCurrencyFormat(tyres.get(pos).getFinalAmount(), Negociacion.this));
		   						
		   						if (IsVGF == true) // Mostrar importes con IVA
		   							tvTotal2.setText(with_Vat(tyres.get(pos).vat_value, tyres.get(pos).getFinalAmount()));
		   					}
		   				}
	   				}
			   	});	
							   	
			   	detalle_green.setImageResource(R.drawable.green);
				detalle_orange.setImageResource(R.drawable.orange);
				detalle_red.setImageResource(R.drawable.red);
				if (kit.getStatus() == 0) detalle_green.setImageResource(R.drawable.green_sel);
				if (kit.getStatus() == 1) detalle_green.setImageResource(R.drawable.green_sel);
				else if (kit.getStatus() == 2) detalle_orange.setImageResource(R.drawable.orange_sel);
				else if (kit.getStatus() == 3) detalle_red.setImageResource(R.drawable.red_sel);
	
				detalle_green.setTag(String.valueOf(kit.getId()));
				detalle_green.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setImageEstado(itemView, 1);
						tyres.get(pos).setStatus(1);
						tyres.get(pos).setSaleDate("");
						tyres.get(pos).setIdRejection(0);
						loadTotals(true);
					}
				});
				
				detalle_orange.setTag(String.valueOf(kit.getId()));
				detalle_orange.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (bOrangeDetail == false) {
							bOrangeDetail = true;
							setView(itemView);
							showFecha(tyres.get(pos).getSaleDate(), 5, pos);
						}
					}
				});
				
				detalle_red.setTag(String.valueOf(kit.getId()));
				detalle_red.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(bRedDetail==false) {
							bRedDetail = true;
							setView(itemView);
							showMotivoRechazo(tyres.get(pos).getIdRejection(), 5, pos);
						}
					}
				});
								
				if(reception_editable==false) {
					etdescuento.setEnabled(false);
					ettotalsiniva.setEnabled(false);
					detalle_green.setEnabled(false);
					detalle_orange.setEnabled(false);
					detalle_red.setEnabled(false);
				}	
								
				llKitsContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		// WFGT rows show code "GT" and price one unit at labours plus spare parts. They use type
		// code 6 for child screens and 4 for discount info.
		if(wfgts != null) {
			for(int i = 0; i < wfgts.size(); i++) {
				final WFGT wfgt = wfgts.get(i);
				final int pos = i;

				LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
				View inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion, null);
				if(aspectRatio <= 1.5){			
					inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion_43, null);
				}
				final View itemView = inflatedView;

				ImageView ivTipo = (ImageView)itemView.findViewById(R.id.ivtipo);
				TextView tvCodigo = (TextView)itemView.findViewById(R.id.tvcodigo);
				final ExpandableTextView tvDescrip = (ExpandableTextView)itemView.findViewById(R.id.tvdescrip);
				final TextView tvPrecioUnitario2 = (TextView)itemView.findViewById(R.id.tvpreciounitario2);
				final TextView tvPrecioTotal2 = (TextView)itemView.findViewById(R.id.tvpreciototal2);
				final TextView tvTotal2 = (TextView)itemView.findViewById(R.id.tvtotalsiniva2);
				if (IsVGF == true) {
					tvPrecioUnitario2.setVisibility(View.VISIBLE);
					tvPrecioTotal2.setVisibility(View.VISIBLE);
					tvTotal2.setVisibility(View.VISIBLE);
				}
				final ImageView ivsc = (ImageView)itemView.findViewById(R.id.ivsc);
				boolean has_sc = Averia.hasGarantia(tipos_averia, wfgt.getActionType()); 
				if (has_sc)
					ivsc.setVisibility(View.VISIBLE);
				else
					ivsc.setVisibility(View.INVISIBLE);
				TextView tvPrecioUnitario = (TextView)itemView.findViewById(R.id.tvpreciounitario);
				TextView tvUnidades = (TextView)itemView.findViewById(R.id.tvunidades);
				TextView tvPrecioTotal = (TextView)itemView.findViewById(R.id.tvpreciototal);
				final EditText etdescuento = (EditText)itemView.findViewById(R.id.etdescuento);
				final EditText ettotalsiniva = (EditText)itemView.findViewById(R.id.ettotalsiniva);
				final ImageView detalle_green = (ImageView)itemView.findViewById(R.id.detalle_green);
				final ImageView detalle_orange = (ImageView)itemView.findViewById(R.id.detalle_orange);
				final ImageView detalle_red = (ImageView)itemView.findViewById(R.id.detalle_red);
				
				View hlfooter = itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());
				
				ivTipo.setImageResource(R.drawable.calculator);
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				
				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				if(Globals.getvDiscounts(Negociacion.this).shortValue()==0 || wfgt.getDiscount()<=0) discount_info.setVisibility(View.INVISIBLE);
				discount_info.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						showDiscounts(wfgt.getId(), (short) 4);						
					}
				});
				Theme.setImageViewEnabled(Negociacion.this, discount_info, true, Theme.getSecondaryColor(), Theme.getDisabledColor());				
				
				tvCodigo.setText("GT");
				tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(wfgt.getDescription()))));
				tvDescrip.setCollapsed(false);
				// This overrides the calculator icon set above, so GT rows show the gtestimate
				// image.
				ivTipo.setImageResource(R.drawable.gtestimate);
				
				Double total = wfgt.getLaboursPrice()+wfgt.getSparepartsPrice();
				tvPrecioUnitario.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				tvUnidades.setText("1");
				tvPrecioTotal.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				
				if (IsVGF == true) { // Mostrar importes con IVA
					tvPrecioUnitario2.setText(with_Vat(wfgt.vat_value, total));
					tvPrecioTotal2.setText(with_Vat(wfgt.vat_value, total));
				}
				
				if(has_sc) etdescuento.setText("100" + "%");	//si tiene garantia; Tiene que aparecer un 100% y el campo blocked
				else etdescuento.setText(Utils.getDoubleFormat2Decimals(wfgt.getDiscount())+"%");
							
				if (Globals.getvDiscount() == 1) {
					etdescuento.setVisibility(LinearLayout.VISIBLE);
					addViewWidth(etdescuento, 20);
					addViewWidth(tvPrecioTotal, -20);
				} else {
					ettotalsiniva.setEnabled(false);
					etdescuento.setVisibility(LinearLayout.GONE);
					float width = 300f;
					if (sw600) width = 75f;
					if (aspectRatio <= 1.5) width = 55f;
					addViewWidth(tvDescrip, width);
				}
				
				etdescuento.setEnabled(!has_sc);
				ettotalsiniva.setEnabled(!has_sc);
				
				if(Globals.getvDiscount() == 0) ettotalsiniva.setEnabled(false);
				
				final double maxdiscount= Globals.getvMaxDiscount();
				Utils.setFilter(etdescuento, new InputFilterDoubleMinMax(0, maxdiscount));
				Utils.setDecimalFilter(etdescuento, 3, 2);//Para que no se pueda poner un % mayor a 100. Si es mayor limito a colocar 100
				
				if(!has_sc) {
					etdescuento.addTextChangedListener(
				   		new TextWatcher(){
				   			public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									if(etdescuento.getText() != null){
										try {
											Double des = 0d;
											if (etdescuento.getText().length() > 0)
												des = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
											if (des > 100)
												des = 100d;
											wfgts.get(pos).setDiscount(des);
											Double totalsinimpuestos = wfgts.get(pos).getLaboursPrice()+wfgts.get(pos).getSparepartsPrice();
											Double importe = getImporteFromDescuento(1, totalsinimpuestos, des);
											wfgts.get(pos).setFinalAmount(importe);
											ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
											
											if (IsVGF == true) // Mostrar importes con IVA
												tvTotal2.setText(with_Vat(wfgts.get(pos).vat_value, importe));
											
											loadTotals(true);
										} catch(Exception e) {}
									}
									changing_value = false;
								}
				   			}
				   			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				   			public void onTextChanged(CharSequence s, int start, int before,int count){}
				   		}
				   	);
				}
			   	
			   	etdescuento.setOnFocusChangeListener(new OnFocusChangeListener() {
			   		public void onFocusChange(View v, boolean hasFocus) {
			   			if(hasFocus==false) {
			   				if(etdescuento.getText().length()==0) etdescuento.setText(Utils.getDoubleFormat2Decimals(0d)+"%");
			   				Double des=Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
			   				if(des>maxdiscount) etdescuento.setText(Utils.getDoubleFormat2Decimals(maxdiscount)+"%");
			   				else etdescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
			   			}
		   			}
			   	});
			   	
				if(has_sc==false && (wfgt.getFinalAmount()>0 || wfgt.getDiscount()>0)) {
					ettotalsiniva.setText(Utils.getCurrencyFormat(wfgt.getFinalAmount(), Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(wfgt.vat_value, wfgt.getFinalAmount()));
				} else if(has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					// For WFGT guarantee rows, the VAT column formats 0 with the element's own
					// vat_value.
					wfgts.get(i).setFinalAmount(0D);
					wfgts.get(i).setDiscount(100D);
					ettotalsiniva.setText(Utils.getCurrencyFormat(0D, Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(wfgt.vat_value, 0D));
				} else {				
					ettotalsiniva.setText(Utils.getCurrencyFormat(total, Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(wfgt.vat_value, total));
				}
				
				final double mintotalprice =  total-(total*Globals.getvMaxDiscount()/100);				
				Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(total, 2)));
				Utils.setDecimalFilter(ettotalsiniva, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
				if(!has_sc) {
					ettotalsiniva.addTextChangedListener(
						new TextWatcher(){
							public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
										try {
											Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
											if(importe > total) { //si el importe es superior al total, pongo el importe total
												importe = total;
												ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
											}
											
											if (IsVGF == true) // Mostrar importes con IVA
												tvTotal2.setText(with_Vat(wfgts.get(pos).vat_value, importe));
											
											wfgts.get(pos).setFinalAmount(importe);
											Double totalsinimpuestos=wfgts.get(pos).getLaboursPrice()+wfgts.get(pos).getSparepartsPrice();
											Double des = getDescuentoFromImporte(1, totalsinimpuestos, importe);
											wfgts.get(pos).setDiscount(des);
											etdescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
											loadTotals(true);
										} catch(Exception e) {}
									}
									changing_value = false;
								}
							}
							public void beforeTextChanged(CharSequence s, int start, int count, int after){}
							public void onTextChanged(CharSequence s, int start, int before,int count){}
						}
					);
				}
								
				ettotalsiniva.setOnFocusChangeListener(new OnFocusChangeListener() {
		   			public void onFocusChange(View v, boolean hasFocus) {
		   				if(hasFocus==false) {
		   					if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
					   			try{
						   			Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
						   			ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
						   			
						   			if(importe<mintotalprice) {
						   				importe = Utils.doubleRound(mintotalprice, 2);
										ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
						   			}
						   			
						   			if (IsVGF == true) // Mostrar importes con IVA
						   				tvTotal2.setText(with_Vat(wfgts.get(pos).vat_value, importe));
					   			} catch (Exception e) {Utils.dlog("Negociacion ofertes invalid double : "+e.getMessage());}
		   					} else {
		   						ettotalsiniva.setText(Utils.getCurrencyFormat(wfgts.get(pos).getFinalAmount(), Negociacion.this));
		   						
		   						if (IsVGF == true) // Mostrar importes con IVA
		   							tvTotal2.setText(with_Vat(wfgts.get(pos).vat_value, wfgts.get(pos).getFinalAmount()));
		   					}
		   				}
	   				}
			   	});
				
				detalle_green.setImageResource(R.drawable.green);
				detalle_orange.setImageResource(R.drawable.orange);
				detalle_red.setImageResource(R.drawable.red);
				if(wfgt.getStatus()==0) detalle_green.setImageResource(R.drawable.green_sel);
				if(wfgt.getStatus()==1) detalle_green.setImageResource(R.drawable.green_sel);
				else if(wfgt.getStatus()==2) detalle_orange.setImageResource(R.drawable.orange_sel);
				else if(wfgt.getStatus()==3) detalle_red.setImageResource(R.drawable.red_sel);
				
				detalle_green.setTag(String.valueOf(wfgt.getId()));
				detalle_green.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setImageEstado(itemView, 1);
						wfgts.get(pos).setStatus(1);
						wfgts.get(pos).setSaleDate("");
						wfgts.get(pos).setIdRejection(0);
						
						loadTotals(true);
					}
				});
								
				detalle_orange.setTag(String.valueOf(wfgt.getId()));
				detalle_orange.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (bOrangeDetail == false) {
							bOrangeDetail = true;
							setView(itemView);
							showFecha(wfgts.get(pos).getSaleDate(), 6, pos);
						}
					}
				});
				
				detalle_red.setTag(String.valueOf(wfgt.getId()));
				detalle_red.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(bRedDetail==false) {
							bRedDetail = true;
							setView(itemView);
							showMotivoRechazo(wfgts.get(pos).getIdRejection(), 6, pos);
						}
					}
				});
					
				if(reception_editable==false) {
					etdescuento.setEnabled(false);
					ettotalsiniva.setEnabled(false);
					detalle_green.setEnabled(false);
					detalle_orange.setEnabled(false);
					detalle_red.setEnabled(false);
				}
				
				llKitsContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		
		// WFDAT rows show code "DAT" and price one unit at labours plus spare parts. They have no
		// discount info and no VAT columns, and use type code 7 for child screens.
		if(wfdats!=null) {
			for(int i = 0; i < wfdats.size(); i++) {
				final WFDATIberica wfdat = wfdats.get(i);
				final int pos = i;
				
				LayoutInflater mInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
				View inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion, null);
				if(aspectRatio <= 1.5){			
					inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion_43, null);
				}
				final View itemView = inflatedView;

				ImageView ivTipo = (ImageView)itemView.findViewById(R.id.ivtipo);
				TextView tvCodigo = (TextView)itemView.findViewById(R.id.tvcodigo);
				final ExpandableTextView tvDescrip = (ExpandableTextView)itemView.findViewById(R.id.tvdescrip);
				final ImageView ivsc = (ImageView)itemView.findViewById(R.id.ivsc);
				boolean has_sc = Averia.hasGarantia(tipos_averia, wfdat.getActionType()); 
				if (has_sc)
					ivsc.setVisibility(View.VISIBLE);
				else
					ivsc.setVisibility(View.INVISIBLE);
				
				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				// The discount info icon is always hidden for WFDAT rows.
				discount_info.setVisibility(View.INVISIBLE);
				TextView tvPrecioUnitario = (TextView)itemView.findViewById(R.id.tvpreciounitario);
				TextView tvUnidades = (TextView)itemView.findViewById(R.id.tvunidades);
				TextView tvPrecioTotal = (TextView)itemView.findViewById(R.id.tvpreciototal);
				final EditText etdescuento = (EditText)itemView.findViewById(R.id.etdescuento);
				final EditText ettotalsiniva = (EditText)itemView.findViewById(R.id.ettotalsiniva);
				final ImageView detalle_green = (ImageView)itemView.findViewById(R.id.detalle_green);
				final ImageView detalle_orange = (ImageView)itemView.findViewById(R.id.detalle_orange);
				final ImageView detalle_red = (ImageView)itemView.findViewById(R.id.detalle_red);
				
				View hlfooter = itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());

				ivTipo.setImageResource(R.drawable.dat);
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				tvCodigo.setText("DAT");
				tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(wfdat.getDescription()))));
				tvDescrip.setCollapsed(false);
				
				Double total = wfdat.getLaboursPrice()+wfdat.getSparepartsPrice();
				tvPrecioUnitario.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				tvUnidades.setText("1");
				tvPrecioTotal.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				if (has_sc) //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					etdescuento.setText("100" + "%");
				else
					etdescuento.setText(Utils.getDoubleFormat2Decimals(wfdat.getDiscount())+"%");
				
				if (Globals.getvDiscount() == 1) {
					etdescuento.setVisibility(LinearLayout.VISIBLE);
					addViewWidth(etdescuento, 20);
					addViewWidth(tvPrecioTotal, -20);
				} else {						
					ettotalsiniva.setEnabled(false);
					etdescuento.setVisibility(LinearLayout.GONE);
					float width = 300f;
					if (sw600) width = 75f;
					if (aspectRatio <= 1.5) width = 55f;
					addViewWidth(tvDescrip, width);
				}				
				
				etdescuento.setEnabled(!has_sc);
				ettotalsiniva.setEnabled(!has_sc);
				if (Globals.getvDiscount() == 0) ettotalsiniva.setEnabled(false);
				
				final double maxdiscount = Globals.getvMaxDiscount();
				Utils.setFilter(etdescuento, new InputFilterDoubleMinMax(0, maxdiscount));
				Utils.setDecimalFilter(etdescuento, 3, 2);
				
				if(!has_sc) {
					etdescuento.addTextChangedListener(
				   		new TextWatcher(){
				   			public void afterTextChanged(Editable s){
								if(!changing_value){
									changing_value = true;
									if(etdescuento.getText() != null){
										try {
											Double des = 0d;
											if (etdescuento.getText().length() > 0)
												des = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
											if (des > 100)
												des = 100d;
											// Changing the discount recomputes the final amount
											// from labours plus spare parts for one unit.
											wfdats.get(pos).setDiscount(des);
											Double totalsinimpuestos = wfdats.get(pos).getLaboursPrice()+wfdats.get(pos).getSparepartsPrice();
											Double importe = getImporteFromDescuento(1, totalsinimpuestos, des);
											wfdats.get(pos).setFinalAmount(importe);
											ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
											
											loadTotals(true);
										} catch(Exception e) {}
									}
									changing_value = false;
								}
				   			}
				   			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				   			public void onTextChanged(CharSequence s, int start, int before,int count){}
				   		}
				   	);
				}
			   	
			   	etdescuento.setOnFocusChangeListener(new OnFocusChangeListener() {
			   		public void onFocusChange(View v, boolean hasFocus) {
			   			if(hasFocus==false) {
			   				if(etdescuento.getText().length()==0) etdescuento.setText(Utils.getDoubleFormat2Decimals(0d)+"%");
			   				Double des=Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
			   				if(des>maxdiscount) etdescuento.setText(Utils.getDoubleFormat2Decimals(maxdiscount)+"%");
			   				else etdescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
			   			}
		   			}
			   	});
			   	
				if(has_sc==false && (wfdat.getFinalAmount()>0 || wfdat.getDiscount()>0)) {
					ettotalsiniva.setText(Utils.getCurrencyFormat(wfdat.getFinalAmount(), Negociacion.this));
				} else if (has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					wfdats.get(i).setFinalAmount(0D);
					wfdats.get(i).setDiscount(100D);
					ettotalsiniva.setText(Utils.getCurrencyFormat(0D, Negociacion.this));
				} else
					ettotalsiniva.setText(Utils.getCurrencyFormat(total, Negociacion.this));				
				
				final double mintotalprice =  total-(total*Globals.getvMaxDiscount()/100);				
				Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(total, 2)));
				Utils.setDecimalFilter(ettotalsiniva, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
				if(!has_sc) {
					ettotalsiniva.addTextChangedListener(
						new TextWatcher(){
							public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
										try {
											Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
											// An amount above the line total is reset to it.
											if(importe > total) { //si el importe es superior al total, pongo el importe total
												importe = total;
												ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
											}
											
											wfdats.get(pos).setFinalAmount(importe);
											Double totalsinimpuestos=wfdats.get(pos).getLaboursPrice()+wfdats.get(pos).getSparepartsPrice();
											Double des = getDescuentoFromImporte(1, totalsinimpuestos, importe);
											wfdats.get(pos).setDiscount(des);
											etdescuento.setText(Utils.getDoubleFormat2Decimals(des)+"%");
											loadTotals(true);
										} catch(Exception e) {}
									}
									changing_value = false;
								}
							}
							public void beforeTextChanged(CharSequence s, int start,int count, int after){}
							public void onTextChanged(CharSequence s, int start,int before,int count){}
						}
					);
				}
								
				ettotalsiniva.setOnFocusChangeListener(new OnFocusChangeListener() {
		   			public void onFocusChange(View v, boolean hasFocus) {
		   				if(hasFocus==false) {
		   					if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
					   			try{
						   			Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
						   			ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
						   			
						   			if(importe<mintotalprice) {
						   				importe = Utils.doubleRound(mintotalprice, 2);
										ettotalsiniva.setText(Utils.getDoubleFormat2Decimals(importe));
						   			}
					   			} catch (Exception e) {Utils.dlog("Negociacion ofertes invalid double : "+e.getMessage());}
		   					} else
		   						ettotalsiniva.setText(Utils.getCurrencyFormat(wfdats.get(pos).getFinalAmount(), Negociacion.this));
		   				}
	   				}
			   	});
				
				detalle_green.setImageResource(R.drawable.green);
				detalle_orange.setImageResource(R.drawable.orange);
				detalle_red.setImageResource(R.drawable.red);
				if(wfdat.getStatus()==0) detalle_green.setImageResource(R.drawable.green_sel);
				if(wfdat.getStatus()==1) detalle_green.setImageResource(R.drawable.green_sel);
				else if(wfdat.getStatus()==2) detalle_orange.setImageResource(R.drawable.orange_sel);
				else if(wfdat.getStatus()==3) detalle_red.setImageResource(R.drawable.red_sel);
								
				detalle_green.setTag(String.valueOf(wfdat.getId()));
				detalle_green.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setImageEstado(itemView, 1);
						wfdats.get(pos).setStatus(1);
						wfdats.get(pos).setSaleDate("");
						wfdats.get(pos).setIdRejection(0);
						
						loadTotals(true);
					}
				});
								
				detalle_orange.setTag(String.valueOf(wfdat.getId()));
				detalle_orange.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (bOrangeDetail==false) {
							bOrangeDetail = true;
							setView(itemView);
							showFecha(wfdats.get(pos).getSaleDate(), 7, pos);
						}
					}
				});
				
				detalle_red.setTag(String.valueOf(wfdat.getId()));
				detalle_red.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (bRedDetail==false) {
							bRedDetail = true;
							setView(itemView);
							showMotivoRechazo(wfdats.get(pos).getIdRejection(), 7, pos);
						}
					}
				});
				
				if(reception_editable==false) {
					etdescuento.setEnabled(false);
					ettotalsiniva.setEnabled(false);
					detalle_green.setEnabled(false);
					detalle_orange.setEnabled(false);
					detalle_red.setEnabled(false);
				}

				llKitsContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Row whose orange or red marker opened the pending child screen; onActivityResult repaints
	 * its markers through setImageEstado.
	 */
	private View item_view = null;


    public void setView(View item_view) {
        this.item_view = item_view;
    }

    /**
     * Opens WorkfileTotalDiscounts with the figures from the last loadTotals run, and with the
     * workfile discount stamped with this reception as its element. The edited discount comes back
     * in onActivityResult under CODE_WORKFILE_DISCOUNT.
     */
    private void showTotalDiscounts() {
        Intent intent = new Intent(this, WorkfileTotalDiscounts.class);
        intent.putExtra("element_id", this.id_recepcion);
        intent.putExtra("total_element_discounts", this.total_elements_discount);
        intent.putExtra("total_without_discounts", this.total_without_discount);
        intent.putExtra("total_tax", calculatedTax);
        intent.putExtra("total_without_document_discount", totalWithoutDocumentDiscount);
        if (workfileDiscount != null) {
            workfileDiscount.setElement_type((short) 6);
            workfileDiscount.setElement_id(this.id_recepcion);
            intent.putExtra("workfileDiscount", workfileDiscount);
        }
        intent.putExtra("withoutTaxText", getWithoutTaxText());
        startActivityForResult(intent, Globals.CODE_WORKFILE_DISCOUNT);
    }

    /**
     * Picks the tax-name label with the same rule as the deferred and rejected labels in
     * loadTotals: subdivision 5, then 18 or 19, then country AD, otherwise VAT.
     */
    private String getWithoutTaxText() {
        if (this.subdivision_id == 5) {
            return getString(R.string.title_sin_IGIC);
        } else if ((this.subdivision_id == 18) || (this.subdivision_id == 19)) {
            return getString(R.string.title_sin_IPSI);
        } else {
            if (Globals.getvCountry().toUpperCase().equals("AD"))
                return getString(R.string.title_sin_IGI);
            return getString(R.string.title_sin_iva);
        }
    }

    /**
     * Reduces a fixed workfile discount by a negative total and then saves it. Example: an amount
     * of 50.0 with a price of -20.0 leaves 30.0; a price of -60.0 gives -10.0, so the discount is
     * disabled instead.
     */
    private void ChangeWorkfileDiscount(double price) {
        //If ChangeWorkfileDiscount isn't needed
        if (workfileDiscount == null)
            return;
        if (workfileDiscount.getAmount() == null || workfileDiscount.getAmount() == 0 || price == 0)
            return;
        //Only a negative price reduces the workfile discount
        if (price > 0)
            return;


        // The price is negative at this point, so adding it reduces the amount.
        Double newAmount = workfileDiscount.getAmount() + price;
        //If the new amount is 0 or negative, simply disable the original workfile discount
        if (newAmount <= 0)
            workfileDiscount.setDisabled(true);
        else//else we remove the previous discount amount plus the product price
            workfileDiscount.setAmount(newAmount);


        // Saving runs through a sync, and syncDone recomputes the totals after it.
        updateWorkfileDiscount();
    }

    /**
     * Starts the discount save and shows the progress dialog. syncDone then swaps a disabled
     * discount for a blank one and runs loadTotals(false).
     */
    private void updateWorkfileDiscount() {
        handlerWFDiscount = new SyncHandlerWFDiscount(this, this);
        handlerWFDiscount.workfileDiscount = workfileDiscount;
        handlerWFDiscount.start();
        loading(getString(R.string.comentariokits));
    }

    /**
     * Formats a net price followed by the VAT label. For IsVGF dealers with a positive rate the
     * price is raised by that percentage first. Example: 100.0 at 21 gives 121.0; a zero rate
     * shows the net price with the label.
     */
    private String with_Vat(Double iva, Double precio) {
        if (IsVGF && iva > 0)
            return Utils.getCurrencyFormat(precio + (precio * iva) / 100, this) + " (" + getResources().getString(R.string.title_negotiation_vat) + ")";
        return Utils.getCurrencyFormat(precio, this) + " (" + getResources().getString(R.string.title_negotiation_vat) + ")";
    }
	/**
	 * Guards set when a date or rejection screen opens and cleared on any return from it, so
	 * repeated taps do not open more screens.
	 */
	private boolean bOrangeDetail = false;
	private boolean bRedDetail = false;
	
	/**
	 * Opens AppliedDiscounts for one element. The callers pass type 1 for kits, 2 for tyres, 3 for
	 * manual kits and 4 for WFGT entries.
	 */
	private void showDiscounts(Long element_id, short type) {
		Intent intent = new Intent(this, AppliedDiscounts.class);
		intent.putExtra("element_id", element_id);
		intent.putExtra("type", type);
		startActivityForResult(intent, Globals.CODE_WF_DISCOUNTS);
	}

	/**
	 * Decides by handler identity what a finished sync means: a successful fetch fills the lists
	 * and rows, a waiting save closes the screen, and a discount save refreshes the totals.
	 * Failures go to Utils.checkAccess unless cancelled. Afterwards the fetch and discount
	 * references are cleared and the progress dialog is dismissed unless the activity is
	 * finishing.
	 */
	@Override
	public void syncDone(boolean success, SyncHandler handler) {

		if (success) {

			// GET DATOS NEGOCIACION ----------------------------------------------------------------------------
			if (handler == handlerGetDatosNegociacion) {

				Utils.dlog("Negociacion handlerGetDatosNegociacion SyncDone");

				int campaña_count = 0;
				int oferta_count = 0;
				int kit_count = 0;
				int kitmanual_count = 0;
				int tyre_count = 0;
				int wfgt_count = 0;
				int wfdat_count = 0;

				// Lists are cleared and refilled in place, so the same list objects stay in use.
				campanas.clear();
				campaña_count = handlerGetDatosNegociacion.getCampanas().size();
				for (int i = 0; i < campaña_count; i++) {
					Campana campaña = handlerGetDatosNegociacion.getCampanas().get(i);
					campanas.add(campaña);
				}
				if (campanas != null && campanas.size() > 0) {
					loadCampanas();
					llCampanas.setVisibility(View.VISIBLE);
				} else {
					llCampanas.setVisibility(View.GONE);
				}

				exist_tax = handlerGetDatosNegociacion.getExist_tax();
				// total_tax is assigned inside the condition, and only when exist_tax is true.
				// Fixe_tax and max_value_tax are read only when that total is positive, and the
				// label gains a ":" each time this runs.
				if (exist_tax && (total_tax = handlerGetDatosNegociacion.getTotal_tax()) > 0) {
					Fixe_tax = handlerGetDatosNegociacion.getFixe_tax();
					max_value_tax = handlerGetDatosNegociacion.getMax_value();
					llTotaltaxes.setVisibility(View.VISIBLE);
					tvTotalTaxe.setVisibility(View.VISIBLE);
                    tvTotalTaxeLabel.setVisibility(View.VISIBLE);
					tvTotalTaxeLabel.setText(tvTotalTaxeLabel.getText().toString() + ":");
				}

				ofertas.clear();
				oferta_count = handlerGetDatosNegociacion.getOfertes().size();
				for (int i = 0; i < oferta_count; i++) {
					Oferta oferta = handlerGetDatosNegociacion.getOfertes().get(i);
					ofertas.add(oferta);
				}
				if (ofertas != null && ofertas.size() > 0) {
					loadOfertes();
					llOfertes.setVisibility(View.VISIBLE);
				} else {
					llOfertes.setVisibility(View.GONE);
				}
	
				// All five kit-area lists are filled before loadKits, because it draws them in one
				// pass.
				kits.clear();
				kit_count = handlerGetDatosNegociacion.getKits().size();
				for (int i = 0; i < kit_count; i++) {

					KitTipo kit = handlerGetDatosNegociacion.getKits().get(i);
					kits.add(kit);

				}

				kitsmanuals.clear();
				kitmanual_count = handlerGetDatosNegociacion.getKitsManuals().size();
				for (int i = 0; i < kitmanual_count; i++) {

					KitManual kit = handlerGetDatosNegociacion.getKitsManuals().get(i);
					kitsmanuals.add(kit);

				}

				tyres.clear();
				tyre_count = handlerGetDatosNegociacion.getTyres().size();
				for (int i = 0; i < tyre_count; i++) {

					Tyre tyre = handlerGetDatosNegociacion.getTyres().get(i);
					tyres.add(tyre);

				}

				wfgts.clear();
				wfgt_count = handlerGetDatosNegociacion.getWFGT().size();
				for (int i = 0; i < wfgt_count; i++) {

					WFGT wfgt = handlerGetDatosNegociacion.getWFGT().get(i);
					wfgts.add(wfgt);

				}

				wfdats.clear();
				wfdat_count = handlerGetDatosNegociacion.dats.size();
				for (int i = 0; i < wfdat_count; i++) {

					WFDATIberica wfdat = handlerGetDatosNegociacion.dats.get(i);
					wfdats.add(wfdat);

				}

				if (kits != null && kits.size() > 0 || kitsmanuals != null && kitsmanuals.size() > 0 || tyres != null && tyres.size() > 0
					|| wfgts != null && wfgts.size() > 0 || wfdats != null && wfdats.size() > 0) {
					// Kits are sorted here, before any row captures its position.
					loadKits(true);
					llKits.setVisibility(View.VISIBLE);
				} else {
					llKits.setVisibility(View.GONE);
				}

				// If there were some type of information, populate lists and totals
				workfileDiscount = handlerGetDatosNegociacion.getWorkfileDiscount();
				// With nothing to negotiate, the screen closes at once with RESULT_OK and an empty
				// bundle. Otherwise totals are computed after workfileDiscount has been set from
				// the fetch, because CalculateWorkfileDiscount reads it.
				if (campaña_count == 0 && oferta_count == 0 && kit_count == 0 &&
					kitmanual_count == 0 && tyre_count == 0 && wfgt_count == 0 && wfdat_count == 0) {

					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					loadTotals(true);
				}

			}
			else if (handler == handlerUpdateDatosNegociacion) {

				// Only saves started from the accept button wait. They return "accion" = "datos"
				// and close the screen.
				if (handlerUpdateDatosNegociacion.getWait()) {

					Bundle bundle = new Bundle();
					bundle.putString("accion", "datos");
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					btnaceptar.requestFocus();
					finish();

				}

			}
			else if (handler == handlerWFDiscount) {

				// A disabled discount is replaced by a blank WFDiscount. loadTotals(false) then
				// skips the negative-total prompt.
				if (workfileDiscount.getDisabled()) {
					workfileDiscount = new WFDiscount();
				}

				loadTotals(false);

			}

		}
		else {
			// Si se canceló, no hay que hacer check-login.
			if (!handler.getCancelled()) {
				// Failed syncs that were not cancelled are passed to Utils.checkAccess.
				Utils.checkAccess(this, handler);
			}
		}

		if(handler == handlerGetDatosNegociacion){
			handlerGetDatosNegociacion = null;
		}
		if(handler == handlerWFDiscount){
			handlerWFDiscount = null;
		}

		// The dialog is dismissed only while the activity is not finishing.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

	}
	
	/**
	 * Repaints the three markers of one row: all three are reset, then one is highlighted, with 0
	 * and 1 both green. A null view, as before any orange or red marker has been tapped, is
	 * ignored.
	 */
	private void setImageEstado(View v, int estado) {

		if (v == null) {
			return;
		}

		ImageView imgGreen = ((ImageView)v.findViewById(R.id.detalle_green));
		ImageView imgOrange = ((ImageView)v.findViewById(R.id.detalle_orange));
		ImageView imgRed = ((ImageView)v.findViewById(R.id.detalle_red));

		// Reset images
		imgGreen.setImageResource(R.drawable.green);
		imgOrange.setImageResource(R.drawable.orange);
		imgRed.setImageResource(R.drawable.red);

		// Set proper image
		if (estado == 0) {
			imgGreen.setImageResource(R.drawable.green_sel);
		} else if (estado == 1) {
			imgGreen.setImageResource(R.drawable.green_sel);
		} else if (estado == 2) {
			imgOrange.setImageResource(R.drawable.orange_sel);
		} else if (estado == 3) {
			imgRed.setImageResource(R.drawable.red_sel);
		}

	}

	/**
	 * Amount equals quantity times price, reduced by the discount percent and rounded to 2
	 * decimals (6 when the country is CL). A negative discount leaves the full total. Example: 2
	 * times 50.0 at 10% gives 100 minus 10, so 90.0.
	 */
	private double getImporteFromDescuento(int icant, Double iprice, Double idiscount) {

		Double TOTAL = icant * iprice;

		if (idiscount >= 0) {

			Double sRETAIL_PRICE_WITH_DISCOUNT_VALUE =  TOTAL - (TOTAL / 100) * idiscount;

			TOTAL = sRETAIL_PRICE_WITH_DISCOUNT_VALUE;

		}

		int digits = 2;
		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
			digits = 6;
		}

		return Utils.doubleRound(TOTAL, digits);

	}

	/**
	 * Discount percent implied by an amount: 100 minus amount divided by (quantity times price)
	 * times 100, with the same rounding as getImporteFromDescuento. Example: 2 times 50.0 with an
	 * amount of 75.0 gives 25.0; an amount above the total gives a negative percent.
	 */
	private double getDescuentoFromImporte(int icant, Double iprice, Double iTOTAL) {

		Double DISCOUNT_PERCENT = 0.0;

		Double sRETAIL_PRICE_VALUE = icant * iprice;

		DISCOUNT_PERCENT = 100 - ( (iTOTAL / sRETAIL_PRICE_VALUE) * 100);

		int digits = 2;
		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
			digits = 6;
		}

		return Utils.doubleRound(DISCOUNT_PERCENT, digits);

	}

	/**
	 * Opens NegociacionFecha with the current sale date, row position, element type code and
	 * editability. The chosen date comes back under CODE_FECHA_NEGOCIACION.
	 */
	private void showFecha(String fecha, int tipo, int pos) {
		
		Intent intent = new Intent(this, NegociacionFecha.class);
		intent.putExtra("fecha", fecha);
		intent.putExtra("pos", pos);
		intent.putExtra("tipo", tipo);
		intent.putExtra("editable", reception_editable);
		startActivityForResult(intent, Globals.CODE_FECHA_NEGOCIACION);
		
	}
	
	/**
	 * Opens NegociacionRechazo with the current reason id, row position, type code and all
	 * reasons. The choice comes back under CODE_MOTIVO_RECHAZO.
	 */
	private void showMotivoRechazo(Integer id_motivo, int tipo, int pos) {
		
		Intent intent = new Intent(this, NegociacionRechazo.class);
		intent.putExtra("id_motivo", id_motivo);
		intent.putExtra("pos", pos);
		intent.putExtra("tipo", tipo);
		intent.putExtra("motivos", motivos);
		startActivityForResult(intent, Globals.CODE_MOTIVO_RECHAZO);
		
	}

	/**
	 * Applies child-screen results to the element named by tipo and pos: a date sets status 2 with
	 * the sale date, a reason sets status 3 with its id, and a discount result replaces
	 * workfileDiscount; each then runs loadTotals(true). The detail flags are cleared whatever the
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Globals.CODE_FECHA_NEGOCIACION) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				String fecha = extras.getString("fecha");
				int tipo = extras.getInt("tipo");
				int pos = extras.getInt("pos");
				// tipo codes: 1 campaign, 2 offer, 3 kit, 4 manual kit, 5 tyre, 6 WFGT, 7 WFDAT;
				// pos is the index in that list.
				switch (tipo) {
				case 1:
					campanas.get(pos).setEstado(2); // vendido
					campanas.get(pos).setFechaVenta(fecha);
					setImageEstado(item_view, 2);
					break;
				case 2:
					ofertas.get(pos).setEstado(2); // vendido
					ofertas.get(pos).setFechaVenta(fecha);
					setImageEstado(item_view, 2);
					break;
				case 3:
					kits.get(pos).setEstado(2); // vendido
					kits.get(pos).setFechaVenta(fecha);
					setImageEstado(item_view, 2);
					break;
				case 4:
					kitsmanuals.get(pos).setEstado(2); // vendido
					kitsmanuals.get(pos).setFechaVenta(fecha);
					setImageEstado(item_view, 2);
					break;
				case 5:
					tyres.get(pos).setStatus(2); // vendido
					tyres.get(pos).setSaleDate(fecha);
					setImageEstado(item_view, 2);
					break;
				case 6:
					wfgts.get(pos).setStatus(2); // vendido
                    wfgts.get(pos).setSaleDate(fecha);
					setImageEstado(item_view, 2);
					break;
				case 7:
					wfdats.get(pos).setStatus(2); // vendido
					wfdats.get(pos).setSaleDate(fecha);
					setImageEstado(item_view, 2);
					break;
				}
				loadTotals(true);
			}
			if (bOrangeDetail) {
				bOrangeDetail = false;
			}
		}
		else if (requestCode == Globals.CODE_MOTIVO_RECHAZO) {
			if (resultCode == Activity.RESULT_OK && data != null) {
					Bundle extras = data.getExtras();
					// Bundle.getInt returns 0 when the key is missing.
					Integer id_motivo = extras.getInt("id_motivo");
					int tipo = extras.getInt("tipo");
					int pos = extras.getInt("pos");
					switch (tipo) {
					case 1:
						campanas.get(pos).setEstado(3); // rechazado
						campanas.get(pos).setIdRechazo(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 2:
						ofertas.get(pos).setEstado(3); // rechazado
						ofertas.get(pos).setIdRechazo(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 3:
						kits.get(pos).setEstado(3); // rechazado
						kits.get(pos).setIdRechazo(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 4:
						kitsmanuals.get(pos).setEstado(3); // rechazado
						kitsmanuals.get(pos).setIdRechazo(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 5:
						tyres.get(pos).setStatus(3); // rechazado
						tyres.get(pos).setIdRejection(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 6:
						wfgts.get(pos).setStatus(3); // rechazado
						wfgts.get(pos).setIdRejection(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 7:
						wfdats.get(pos).setStatus(3); // rechazado
						wfdats.get(pos).setIdRejection(id_motivo);
						setImageEstado(item_view, 3);
						break;
					}
					loadTotals(true);
			}
			if (bRedDetail) {
				bRedDetail = false;
			}
		}
		else if (requestCode == Globals.CODE_WORKFILE_DISCOUNT) {

			if (resultCode == Activity.RESULT_OK && data != null) {

				// The returned discount replaces the field object outright, and totals are
				// recomputed with it.
				workfileDiscount = (WFDiscount) data.getExtras().getParcelable("workfileDiscount");

				loadTotals(true);

			}
		}

		super.onActivityResult(requestCode, resultCode, data);

		// The keyboard is hidden after any child result.
		Utils.forceHideKeyboard(this);

	}

    /**
     * Rebuilds the campaign rows. Campaigns carry no price: the amount shows 0 and, when discounts
     * are on, the discount reads 100%. Only the status markers act, with type code 1.
     */
    private void loadCampanas() {
        if (this.campanas != null) {

            if (llCampanasContainer.getChildCount() > 0)
                llCampanasContainer.removeAllViews();

            for (int i = 0; i < this.campanas.size(); i++) {
                final int pos = i;
                final Campana campana = this.campanas.get(pos);
                LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View item = inflater.inflate(ifs.ra.R.layout.listitem_campana_negociacion, null);

                TextView tvtotalsiniva2 = (TextView) item.findViewById(R.id.tvtotalsiniva2);
                if (aspectRatio <= 1.5){
                    item = inflater.inflate(ifs.ra.R.layout.listitem_campana_negociacion_43, null);
                }

                TextView tvCodigo = (TextView) item.findViewById(R.id.tvcodigo);
                TextView tvDescrip = (TextView) item.findViewById(R.id.tvdescrip);
                TextView etDescuento = (TextView) item.findViewById(R.id.etdescuento);
                TextView etTotalSinIva = (TextView) item.findViewById(R.id.ettotalsiniva);
                TextView tvPrecioTotal = (TextView) item.findViewById(R.id.tvpreciototal);
                ImageView ivGreen = (ImageView) item.findViewById(R.id.detalle_green);
                ImageView ivOrange = (ImageView) item.findViewById(R.id.detalle_orange);
                ImageView ivRed = (ImageView) item.findViewById(R.id.detalle_red);

                View hlFooterGreen = item.findViewById(R.id.hlfooter);
                final View item_tmp = item;
                hlFooterGreen.setBackgroundColor(Theme.getSecondaryColor());


                if (campana.code != null && !campana.code.isEmpty()){
                    tvCodigo.setText(campana.code.trim());
                    tvDescrip.setText(campana.getCampana());
                    // Codes longer than 10 characters are shown at 15 sp.
                    if (campana.code.length() > 10)
                        tvCodigo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
                else{
                    tvDescrip.setText(campana.getCampana());
                }


                if (Globals.getvDiscount() == 1) {
                    etDescuento.setText("100%");
                    etDescuento.setVisibility(View.VISIBLE);
                    addViewWidth(etDescuento, 20);
                    addViewWidth(tvPrecioTotal, -20);
                }
                else {
                    etDescuento.setVisibility(View.GONE);
                    // With discounts off, the code column gains the freed width instead of the
                    // description column.
                    float delta = sw600 ? 75 : 300;
                    if (aspectRatio <= 1.5)
                        delta = 55;
                    addViewWidth(tvCodigo, delta);
                }

                etTotalSinIva.setText(Utils.getCurrencyFormat(0.0, this));

                ivGreen.setImageResource(R.drawable.green);
                ivOrange.setImageResource(R.drawable.orange);
                ivRed.setImageResource(R.drawable.red);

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
                        if (!bRedDetail) {
                            bRedDetail = true;
                            setView(item_tmp);
                            showMotivoRechazo(campanas.get(pos).getIdRechazo(), 1, pos);
                        }
                    }
                });

                // Markers follow reception_editable directly.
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
     * Rebuilds the offer rows on the kit layout with the same discount and amount pairing as kits.
     * They use type code 2 for child screens and have no discount info icon.
     */
    private void loadOfertes() {
        if (this.ofertas != null) {


            if (llOfertesContainer.getChildCount() > 0)
                llOfertesContainer.removeAllViews();

            for (int i = 0; i < this.ofertas.size(); i++) {
                final int pos = i;
                Oferta oferta = this.ofertas.get(pos);
                LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View item = inflater.inflate(ifs.ra.R.layout.listitem_kit_negociacion, null);
                if (aspectRatio <= 1.5)
                    item = inflater.inflate(R.layout.listitem_kit_negociacion_43, null);

                TextView tvpreciounitario2 = (TextView) item.findViewById(R.id.tvpreciounitario2);
                TextView tvpreciototal2 = (TextView) item.findViewById(R.id.tvpreciototal2);
                final TextView tvtotalsiniva2 = (TextView) item.findViewById(R.id.tvtotalsiniva2);

                if (IsVGF){
                    tvpreciounitario2.setVisibility(View.VISIBLE);
                    tvpreciototal2.setVisibility(View.VISIBLE);
                    tvtotalsiniva2.setVisibility(View.VISIBLE);
                }


                ImageView iv_sc = (ImageView) item.findViewById(R.id.ivsc);
                boolean garantia = Averia.hasGarantia(tipos_averia, oferta.getTipoAveria());
                if (garantia)
                    iv_sc.setVisibility(View.VISIBLE);
                else
                    iv_sc.setVisibility(View.INVISIBLE);

                ((ImageView) item.findViewById(R.id.discount_info)).setVisibility(View.INVISIBLE);

                TextView tvCodigo = (TextView) item.findViewById(R.id.tvcodigo);
                ExpandableTextView tvDescrip = (ExpandableTextView) item.findViewById(R.id.tvdescrip);
                TextView tvPrecioUnitario = (TextView) item.findViewById(R.id.tvpreciounitario);
                TextView tvUnidades = (TextView) item.findViewById(R.id.tvunidades);
                TextView tvPrecioTotal = (TextView) item.findViewById(R.id.tvpreciototal);
                final EditText etdescuento = (EditText) item.findViewById(R.id.etdescuento);
                final EditText ettotalsiniva = (EditText) item.findViewById(R.id.ettotalsiniva);
                ImageView ivGreen = (ImageView) item.findViewById(R.id.detalle_green);
                ImageView ivOrange = (ImageView) item.findViewById(R.id.detalle_orange);
                ImageView ivRed = (ImageView) item.findViewById(R.id.detalle_red);


                View hlFooter = item.findViewById(R.id.hlfooter);
                final View item_tmp = item;

                hlFooter.setBackgroundColor(Theme.getSecondaryColor());

                tvCodigo.setText(oferta.getcodigo());

                tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(oferta.getDescripcionC()))));

                tvDescrip.setCollapsed(false);

                tvPrecioUnitario.setText(Utils.getCurrencyFormat(oferta.getPvpOferta(), this));
                tvUnidades.setText(String.valueOf(oferta.getUnidades()));

                final Double total = oferta.getUnidades() * oferta.getPvpOferta();
                tvPrecioTotal.setText(Utils.getCurrencyFormat(total, this));

                if (IsVGF){
                    tvpreciounitario2.setText(with_Vat(oferta.vat_value, oferta.getPvpOferta()));
                    tvpreciototal2.setText(with_Vat(oferta.vat_value, total));
                }

                // Guarantee offers are written to the list as a 100% discount here and get a 0
                // amount further down.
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

                etdescuento.setEnabled(!garantia);

                final double maxDiscount = Globals.getvMaxDiscount();

                Utils.setFilter(etdescuento, new InputFilterDoubleMinMax(0, maxDiscount));
                Utils.setDecimalFilter(etdescuento, 3, 2);

                ettotalsiniva.setEnabled(!garantia);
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
                        if (!changing_value) {
                            changing_value = true;

                            if (etdescuento.getText() != null){
                                try {
                                    Double value = 0.0;
                                    if (etdescuento.getText().length() > 0)
                                        value = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
                                    if (value > 100) value = 100.0;
                                    ofertas.get(pos).setDescuento(value);
                                    // Example: 4 units at 25.0 with 20% give 80.0, which is stored
                                    // as the final amount.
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
                            changing_value = false;
                        }

                    }
                });

                etdescuento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus){
                            if (etdescuento.getText().length() == 0) etdescuento.setText(Utils.getDoubleFormat2Decimals(Double.valueOf(0.0)) + "%");
                            Double value = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
                            if (value > maxDiscount)
                                etdescuento.setText(Utils.getDoubleFormat2Decimals(Double.valueOf(maxDiscount)) + "%");
                            else
                                etdescuento.setText(Utils.getDoubleFormat2Decimals(value) + "%");
                        }
                    }
                });

                if (!garantia && (oferta.getImporteFinal() > 0 || oferta.getDescuento() > 0)) {
                    ettotalsiniva.setText(Utils.getCurrencyFormat(oferta.getImporteFinal(), this));

                    if (IsVGF){
                        tvtotalsiniva2.setText(with_Vat(oferta.vat_value, oferta.getImporteFinal()));
                    }
                }
                else if (garantia) {
                    ofertas.get(i).setImporteFinal(0.0);
                    ofertas.get(i).setDescuento(100.0);
                    ettotalsiniva.setText(Utils.getCurrencyFormat(0.0, this));

                    if (IsVGF){
                        tvtotalsiniva2.setText(with_Vat(0.0, 0.0));
                    }
                }
                else {
                    ettotalsiniva.setText(Utils.getCurrencyFormat(total, this));

                    if (IsVGF){
                        tvtotalsiniva2.setText(with_Vat(oferta.vat_value, total));
                    }
                }


                final double mintotalprice = total - (total * Globals.getvMaxDiscount() / 100);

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

                                    // An amount above the line total is reset to it before the
                                    // discount is derived.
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
                                    ettotalsiniva.setText(Utils.getCurrencyFormat(value, Negociacion.this));

                                    // Unlike the other row types, the floor is written with
                                    // Double.toString rather than the two-decimal formatter; 140.0
                                    // appears as "140.0".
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
                        // The click reads the captured position and updates that offer.
                        int x = pos;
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
	/**
	 * Subdivision from the intent when present. It selects the tax name used in the labels; 0
	 * means the country decides.
	 */
	private long subdivision_id = 0;


	/**
	 * Branch VAT types from the intent; only the entry marked as default is used.
	 */
	private ArrayList<Vat> branchVatTypes = new ArrayList<Vat>();
	/**
	 * Rate of the last branch VAT type marked as default, or 0.0 when none is. loadTotals uses it
	 * to tax the workfile discount and the tax amount.
	 */
	private Double defaultVatValue = 0.0;

	/**
	 * setFinishOnTouchOutside is called before super.onCreate, and the layout is chosen by aspect
	 * ratio. Globals.init runs before any setting is read, and getBundle runs before getViews
	 * because getViews picks labels from subdivision_id. The fetch starts last, with its progress
	 * dialog already showing.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		setFinishOnTouchOutside(false);
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		aspectRatio = Utils.getScreenAspectRatio(this);

		if (aspectRatio <= 1.5) {
			setContentView(R.layout.negociacion_43);
		} else {
			setContentView(R.layout.negociacion);
		}

		Globals.init(this);

		getBundle();

		getViews();

		// On narrow screens without discount column, widen the unit and confirmation columns
		if (!sw600 && aspectRatio <= 1.8) {
			if (Globals.getvDiscount()==0) {
				LinearLayout rowdescuentos 	= findViewById(R.id.vColumnsNegociacio10);
				LinearLayout rowtotales 	= findViewById(R.id.vColumnsNegociacio11);
				LinearLayout roweuros 		= findViewById(R.id.vColumnsNegociacio12);
				TextView tv_rowdescuentos		= rowdescuentos .findViewById(R.id.tvunidades);
				TextView tv_rowtotales			= rowtotales .findViewById(R.id.tvunidades);
				TextView tv_roweuros			= roweuros .findViewById(R.id.tvunidades);
				TextView tv_rowdescuentos_conf	= rowdescuentos .findViewById(R.id.tvconfirmacion);
				TextView tv_rowtotales_conf		= rowtotales .findViewById(R.id.tvconfirmacion);
				TextView tv_roweuros_conf		= roweuros .findViewById(R.id.tvconfirmacion);

				// Header columns gain 20 dp on 4:3 screens and 7 dp otherwise.
				int tv_width = (aspectRatio <= 1.5)?20:7;

				if (tv_rowdescuentos!=null) {
					addViewWidth(tv_rowdescuentos, tv_width);
				}

				if (tv_rowtotales!=null) {
					addViewWidth(tv_rowtotales, tv_width);
				}

				if (tv_roweuros!=null) {
					addViewWidth(tv_roweuros, tv_width);
				}

				if (tv_rowdescuentos_conf != null) {
					addViewWidth(tv_rowdescuentos_conf, 60);
				}

				if (tv_rowtotales_conf != null) {
					addViewWidth(tv_rowtotales_conf, 14);
				}

				if (tv_roweuros_conf != null) {
					addViewWidth(tv_roweuros_conf, 14);
				}

			}
		}

		// The dialog appears before the fetch starts, and syncDone dismisses it.
		this.loading(getString(R.string.comentariokits));
		this.handlerGetDatosNegociacion = new SyncHandlerGetDatosNegociacion(this, this);
		this.handlerGetDatosNegociacion.setId(id_recepcion);
		this.handlerGetDatosNegociacion.setFleet(fleet);
		this.handlerGetDatosNegociacion.start();

		Utils.dlog("Negociacion handlerGetDatosNegociacion start");

		tvDialogTitle.setText(getString(R.string.titulo_presupuesto));
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setBrandColor();
		Utils.forceHideKeyboard(this);
	}

	/**
	 * Shows the progress dialog through Utils.showNewProgressDialog, passing the current dialog,
	 * and keeps the returned one for later dismissal.
	 */
	private void loading(final String title) {
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialogInterface) {
				dialogInterface.cancel();
			}
		};
		progressDialog = Utils.showNewProgressDialog(Negociacion.this, progressDialog, title);
	}

	/**
	 * Binds views, sets sw600, wires the accept and close buttons, picks the tax labels and, when
	 * per-line discounts are off, hides the discount header columns.
	 */
	private void getViews() {

		llnegociacion	= (LinearLayout)	this.findViewById(R.id.llnegociacion);

		if (llnegociacion!=null) {
			// A missing tag is treated as an empty string, which leaves sw600 false.
			String tag = (llnegociacion.getTag()!=null)? llnegociacion.getTag().toString() : "";
			if (tag.equals("sw600dp")) {
				sw600 = true;
			}

		}

		btnaceptar   	= (ImageView)	this.findViewById(R.id.btnaceptar);

		tvDialogTitle   = (TextView)	this.findViewById(R.id.tvDialogTitle);

		btnaceptar.setFocusableInTouchMode(true);

		ivCampanas			= (ImageView)	this.findViewById(R.id.ivCampanas);
		ivOfertes			= (ImageView)	this.findViewById(R.id.ivOfertes);
		ivKits			    = (ImageView)	this.findViewById(R.id.ivKits);

		llCampanas			= (LinearLayout) this.findViewById(R.id.llCampanas);
		llOfertes			= (LinearLayout) this.findViewById(R.id.llOfertes);
		llKits			    = (LinearLayout) this.findViewById(R.id.llKits);


		llCampanasContainer = (LinearLayout) this.findViewById(R.id.llCampanasContainer);
		llOfertesContainer  = (LinearLayout) this.findViewById(R.id.llOfertesContainer);
		llKitsContainer     = (LinearLayout) this.findViewById(R.id.llKitsContainer);

		llTotals			= (LinearLayout) this.findViewById(R.id.llTotals);

		llTotaltaxes		= (LinearLayout) this.findViewById(R.id.llTotaltaxes);

		tvTotalTaxe		    = (TextView)			this.findViewById(R.id.tvTotalTaxe);
		tvTotalTaxeLabel	= (TextView)			this.findViewById(R.id.tvTotalTaxeLabel);

		btnaceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				tvDialogTitle.requestFocus();
				// On an editable reception the save waits and a saving dialog shows, and syncDone
				// closes the screen after success. On a read-only reception the save runs without
				// waiting and the screen closes at once.
				if (reception_editable) {
					setNegociacionDatos(true);
					loading(getString(R.string.title_guardando_datos));
				} else {
					setNegociacionDatos(false);
					finish();
				}
			}
		});

		// The button is left non-focusable. Its focus listener hides the keyboard whenever it does
		// gain focus.
		btnaceptar.setFocusable(false);
		btnaceptar.setFocusableInTouchMode(false);

		btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b) {
					Utils.forceHideKeyboard(Negociacion.this);
				}
			}
		});

		RelativeLayout llmain = (RelativeLayout) findViewById(R.id.llmain);
		hlviews 			= Utils.getViewsByTag(llmain, "horizontal_line");

		btnlogo   	    = (ImageView) this.findViewById(R.id.btnlogo);

		ImageView btnCloseDialog = (ImageView)  this.findViewById(R.id.btnCloseDialog);
		// The close button saves without waiting and finishes, the same as the back key.
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				tvDialogTitle.requestFocus();
				setNegociacionDatos(false);
				finish();
			}
		});

		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());

		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

		RelativeLayout clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());


		TextView tvTotalSIvaLabel = (TextView) findViewById(R.id.tvTotalSIvaLabel);
		TextView tvTotalCIvaLabel = (TextView) findViewById(R.id.tvTotalCIvaLabel);

		// Change label "Sin IVA" by own labels
		if (this.subdivision_id == 5) {
			tvTotalSIvaLabel.setText(getString(R.string.title_report_total_sin_IGIC));
		} else if (this.subdivision_id == 18 || this.subdivision_id == 19) {
			tvTotalSIvaLabel.setText(getString(R.string.title_report_total_sin_IPSI));
		} else if (Globals.getvCountry().toUpperCase().equals("AD")) {
			tvTotalSIvaLabel.setText(getString(R.string.title_report_total_sin_IGI));
		}
		// A colon is appended after the label is chosen, whichever label applies.
		tvTotalSIvaLabel.setText(tvTotalSIvaLabel.getText().toString() + ":");
		tvTotalCIvaLabel.setText(tvTotalCIvaLabel.getText().toString() + ":");

		tvTotalSIva             = (TextView)			this.findViewById(R.id.tvTotalSIva);
        tvTotalCIva				= (TextView)			this.findViewById(R.id.tvTotalCIva);
		tvTotalSDescuento       = (TextView) 			this.findViewById(R.id.tvTotalSDescuento);
		tvTotalDescuento        = (TextView) 			this.findViewById(R.id.tvTotalDescuento);
		tvTotalSDescuentoLabel  = (TextView) 			this.findViewById(R.id.tvTotalSDescuentoLabel);
		tvTotalDescuentoLabel   = (TextView) 			this.findViewById(R.id.tvTotalDescuentoLabel);
		ivTotalDiscountInfo   	= (ImageView) 			this.findViewById(R.id.ivTotalDiscountInfo);
		tvTotalSDescuentoLabel.setText(tvTotalSDescuentoLabel.getText().toString()+":");
		tvTotalDescuentoLabel .setText(tvTotalDescuentoLabel.getText().toString()+":");
		tvTotalAplazado         = (TextView)			this.findViewById(R.id.tvTotalAplazado);
		tvTotalRechazado        = (TextView)			this.findViewById(R.id.tvTotalRechazado);
		tvTotalAplazadoSIva     = (TextView)			this.findViewById(R.id.tvTotalAplazadoSIva);
		tvTotalRechazadoSIva    = (TextView)			this.findViewById(R.id.tvTotalRechazadoSIva);


		// Discount rows start hidden, and loadTotals decides their visibility.
		tvTotalDescuentoLabel.setVisibility(View.INVISIBLE);
		tvTotalDescuento     .setVisibility(View.INVISIBLE);

		tvTotalSDescuentoLabel.setVisibility(View.INVISIBLE);
		tvTotalSDescuento     .setVisibility(View.INVISIBLE);

		// With per-line discounts off, the header discount columns are hidden and the description
		// headers widen by the same amounts as the rows.
		if (Globals.getvDiscount()==0) {
			TextView ll_cc_dto = llCampanas.findViewById(R.id.tvdescuento);
			TextView ll_cc_tt = llCampanas.findViewById(R.id.tvdescrip);

			float campanapadding = 300;

			if (sw600) campanapadding = 75;
			if (aspectRatio <= 1.5) campanapadding = 55;

			if (ll_cc_dto!=null) {
				ll_cc_dto.setVisibility(View.GONE);
			}
			if (ll_cc_tt!=null) {
				addViewWidth(ll_cc_tt, campanapadding);
			}

			TextView ll_k_dto = llKits.findViewById(R.id.tvdescuento);
			TextView ll_k_tt = llKits.findViewById(R.id.tvdescrip);

			if (ll_k_dto!=null) {
				ll_k_dto.setVisibility(View.GONE);
			}
			if (ll_k_tt!=null) {
				addViewWidth(ll_k_tt, campanapadding);
			}

			TextView ll_o_dto = llOfertes.findViewById(R.id.tvdescuento);
			TextView ll_o_tt = llOfertes.findViewById(R.id.tvdescrip);
			float padding = campanapadding;
			// On 4:3 screens the offer header uses 55 dp, the same as the other headers.
			if (aspectRatio <= 1.5) padding = 55;

			if (ll_o_dto!=null) {
				ll_o_dto.setVisibility(View.GONE);
			}
			if (ll_o_tt!=null) {
				addViewWidth(ll_o_tt, padding);
			}
		}

	}

	/**
	 * The extras must hold id_recepcion as a numeric string, or Long.parseLong throws. IsVGF comes
	 * from CheckDealerType for id_empresa, and the reason and failure-type lists are replaced only
	 * when an ArrayList is supplied.
	 */
	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		id_recepcion = Long.parseLong(bundle.getString("id_recepcion"));
		Long id_empresa = bundle.getLong("id_empresa");
		this.IsVGF = CheckDealerType.Companion.IsVGF(Negociacion.this, id_empresa);
		this.reception_editable = bundle.getBoolean("reception_editable");

		Serializable bundle_motivos = bundle.getSerializable("motivos");
		if (bundle_motivos != null) {
			if (bundle_motivos instanceof ArrayList<?>) {
				this.motivos = (ArrayList<MotivoRechazo>) bundle_motivos;
			}
		}

		Serializable bundle_tipos_averia = bundle.getSerializable("tipos_averia");
		if (bundle_tipos_averia != null) {
			if (bundle_tipos_averia instanceof ArrayList<?>) {
				this.tipos_averia = (ArrayList<AveriaTipo>) bundle_tipos_averia;
			}
		}

		if (getIntent().hasExtra("subdivision_id")) {
			this.subdivision_id = bundle.getLong("subdivision_id");
		}

		if (getIntent().hasExtra("branchVatTypes")) {
			this.branchVatTypes = bundle.getParcelableArrayList("branchVatTypes");
		}

		// The branch's default VAT type gives the default VAT value
		for (int i = 0; i < this.branchVatTypes.size(); i++) {
			Vat brVT = this.branchVatTypes.get(i);
			// Later default entries overwrite earlier ones, so the last default wins.
			if (brVT.getByDefault() == 1) {
				this.defaultVatValue = brVT.getValue();
			}
		}

	}


	/**
	 * The back key saves without waiting and finishes without setting a result here.
	 */
	@Override
	public void onBackPressed() {
		setNegociacionDatos(false);
		finish();
	}

	/**
	 * Runs on every onResume. It relies on getViews having filled the icon fields and hlviews,
	 * which onCreate does first.
	 */
	private void setBrandColor() {
		Theme.setImageViewEnabled(this, this.btnaceptar        , true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, this.ivCampanas        , true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, this.ivOfertes         , true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, this.ivKits            , true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, this.ivTotalDiscountInfo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());

		for (View hL : this.hlviews) {
			hL.setBackgroundColor(Theme.getSecondaryColor());
		}

	}

}
