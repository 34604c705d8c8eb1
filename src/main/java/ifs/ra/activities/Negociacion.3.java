package ifs.ra.activities;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.ExpandableTextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Negotiation screen that lists kits, manual kits, tyres, wfgts and wfdats as priced rows. In each
 * row the discount and the final amount can be edited, and each one recalculates the other.
 */
public class Negociacion extends BaseActivity implements SyncHandlerDelegate {
	private ArrayList<KitTipo> kits = new ArrayList<KitTipo>();
	private ArrayList<KitManual> kitsmanuals = new ArrayList<KitManual>();
	private ArrayList<Tyre> tyres = new ArrayList<Tyre>();
	private ArrayList<WFGT> wfgts = new ArrayList<WFGT>();
	private ArrayList<AveriaTipo> tipos_averia = new ArrayList<AveriaTipo>();
	private ArrayList<WFDATIberica> wfdats = new ArrayList<WFDATIberica>();
	/**
	 * changing_value is one flag shared by all rows. bOrangeDetail and bRedDetail are set when a
	 * date or rejection dialog is opened from any row, and while they are true no other such
	 * dialog opens.
	 */
	private boolean changing_value, bOrangeDetail, bRedDetail;
	private Boolean sw600;
	/**
	 * An aspect ratio at or below 1.5 selects the 4:3 layouts and the narrower description widths.
	 */
	private float aspectRatio;

	/** Mostrar importes con IVA */
	private boolean IsVGF;
	private LinearLayout llKitsContainer;
	/**
	 * When false, every row is built with its edit and status controls disabled.
	 */
	private boolean reception_editable;
	
	/**
	 * Rebuilds every row from the five lists in a fixed order: kits, manual kits, tyres, wfgts,
	 * wfdats. Listeners hold each row's list index, so kits must be sorted before the rows are
	 * built, and no list may be reordered or resized while these rows are shown unless this is
	 * called again.
	 */
	private void loadKits(boolean reorder) {
		if(llKitsContainer.getChildCount()>0)
			llKitsContainer.removeAllViews();
		
		if(kits!=null) {
			if(reorder) {
				// Sort order is type 1 first, then 5, then 3 before 2, then 4 and higher types
				// ascending. Equal types fall back to the code, ignoring case. Types 1, 2, 3, 4, 5
				// come out as 1, 5, 3, 2, 4.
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
				// The listeners read the entry through pos, not through kit, so they act on
				// whatever sits at that index of kits when they fire.
				final int pos = i;

				LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View inflatedView = mInflater.inflate(R.layout.listitem_kit_negociacion, null);
				// Screens with an aspect ratio at or below 1.5 (4:3 is about 1.33) use the 4:3
				// layout, and the default layout inflated above is dropped.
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
				if (IsVGF == true) {
					tvPrecioUnitario2.setVisibility(View.VISIBLE);
					tvPrecioTotal2.setVisibility(View.VISIBLE);
					tvTotal2.setVisibility(View.VISIBLE);
				}
				final ImageView ivsc = (ImageView)itemView.findViewById(R.id.ivsc);
				// Rows whose failure type has warranty get a 100% discount, a zero amount and
				// locked fields further down.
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

				View hlfooter = (View)itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());

				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				// The info icon is hidden, keeping its space, when the discounts setting is 0 or
				// the kit has no positive discount.
				if(Globals.getvDiscounts(Negociacion.this).shortValue()==0 || kit.getDescuento()<=0) discount_info.setVisibility(View.INVISIBLE);
				discount_info.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						// Source 1 marks kits in the discount list. Manual kits use 3, tyres 2 and
						// wfgts 4.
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
				
				// The short description may hold several lines split by "<br/>". The first part
				// comes first and the rest follow it, joined by newlines, so "A<br/>B<br/>C"
				// yields A, B and C on separate lines.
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
				// Line total before discount, e.g. 2 units at 45.50 give 91.00. It caps the typed
				// amount and is the base of the minimum price.
				final Double total = kit.getUnidades() * kit.getPvpOferta();
				tvPrecioTotal.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				
				if (IsVGF == true) { // Mostrar importes con IVA
					tvPrecioUnitario2.setText(with_Vat(kit.vat_value, kit.getPvpOferta()));
					tvPrecioTotal2.setText(with_Vat(kit.vat_value, (kit.getUnidades() * kit.getPvpOferta())));
				}
				
				if (has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					etdescuento.setText("100" + "%");
					// The warranty discount is written back to the kit, not only shown, so the
					// stored entry also carries 100%.
					kits.get(i).setDescuento(100D);
				} else
					etdescuento.setText(Utils.getDoubleFormat2Decimals(kit.getDescuento())+"%");
				
				// With discounts enabled, the discount field takes 20 of width from the total
				// column. Otherwise the field is gone, the amount is read-only, and the
				// description widens by 300, by 75 on sw600 screens, or by 55 on 4:3 screens. The
				// aspect check comes last, so it wins over sw600.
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
				
				// The maximum discount is read once when the row is built. A later change does not
				// reach these listeners until the rows are rebuilt.
				final double maxdiscount= Globals.getvMaxDiscount();
				// While typing, the filter keeps the discount between 0 and the maximum discount.
				// The decimal filter allows up to 3 integer digits and 2 decimals.
				Utils.setFilter(etdescuento, new InputFilterDoubleMinMax(0, Globals.getvMaxDiscount()));
				Utils.setDecimalFilter(etdescuento, 3, 2);//Para que no se pueda poner un % mayor a 100. Si es mayor limito a colocar 100
				ettotalsiniva.setEnabled(!has_sc);
				
				if(Globals.getvDiscount() == 0) ettotalsiniva.setEnabled(false);				
				//Si viene de archivo y solo permite editar el precio, se deshabilitan los campos
				if(kit.from_file == 2 && kit.getEditablePrice()==1) {					
					etdescuento.setEnabled(false);
					ettotalsiniva.setEnabled(false);
				}
				
				// Warranty rows get no watchers, so their 100% discount and zero amount are never
				// recomputed from typing.
				if(!has_sc) {
				   	etdescuento.addTextChangedListener(
				   		new TextWatcher(){
				   			public void afterTextChanged(Editable s){
									// While changing_value is set, the setText calls below fire
									// the sibling field's watcher, but that watcher returns at
									// once. A discount edit therefore updates the amount without
									// the amount echoing back into the discount.
									if (!changing_value){
										changing_value = true;
										if(etdescuento.getText() != null){											
											try {
												// An empty field counts as 0%, and anything above
												// 100 is cut to 100 before the amount is derived. A
												// parse error is swallowed and leaves the kit
												// unchanged.
												Double des = 0d;
												if (etdescuento.getText().length() > 0)
													des = Utils.parseDouble(Utils.cleanStringFromCurrency(etdescuento.getText().toString()));
												if (des > 100)
													des = 100d;
												kits.get(pos).setDescuento(des);
												Double importe = getImporteFromDescuento(kits.get(pos).getUnidades(), kits.get(pos).getPvpOferta(), des);
												kits.get(pos).setImporteFinal(importe);
												ettotalsiniva.setText(Utils.getCurrencyFormat(importe, Negociacion.this));
												
												if (IsVGF == true) // Mostrar importes con IVA
													tvTotal2.setText(with_Vat(kits.get(pos).vat_value, importe));

												// Totals are recomputed on every change to the
												// discount text.
												loadTotals(true);
											} catch(Exception e) {}
										}
										// The flag is cleared after the try, so a parse failure
										// swallowed by the empty catch still re-enables every
										// watcher on the screen.
										changing_value = false;
									}
				   			}
				   			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				   			public void onTextChanged(CharSequence s, int start, int before,int count){}
				   		}
				   	);
				}
			   	
			   	// On leaving the field, empty text becomes 0% and a value above the maximum is
			   	// replaced by the maximum. For rows with a watcher these setText calls run it too,
			   	// so the kit's discount and amount follow the corrected value.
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
			   			
				// Initial amount: a stored amount is shown when the kit has a positive amount or
				// discount. Warranty rows store 0 and 100%. Otherwise the full line total is
				// shown, and the kit's stored amount is left as it is.
				if(has_sc==false && (kit.getImporteFinal() > 0 || kit.getDescuento() > 0)) {			   			
					ettotalsiniva.setText(Utils.getCurrencyFormat(kit.getImporteFinal(), Negociacion.this));
					
					if (IsVGF == true) // Mostrar importes con IVA
						tvTotal2.setText(with_Vat(kit.vat_value, kit.getImporteFinal()));
				} else if (has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					// A warranty row overwrites any stored amount with 0, even when one was saved.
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
				
				// Lowest amount accepted on focus loss, e.g. a total of 200 with a maximum
				// discount of 15 gives 200 - 30 = 170. While typing, lower values pass through.
				final double mintotalprice = total - (total * Globals.getvMaxDiscount() / 100);
				// Rows with an editable price may go up to 9999999999 rather than the line total,
				// so the amount can exceed the list price.
				if (kits.get(i).getEditablePrice() == 1) //Si solo te permite editar el precio, se permite ingresar un valor muy grande
					Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(9999999999D, 2)));
				else
					Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(total, 2)));
				
				// PRICE_INT_DIGITS and PRICE_DECIMAL_DIGITS bound how many digits the amount may
				// have on each side of the separator.
				Utils.setDecimalFilter(ettotalsiniva, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
				
				if(!has_sc) {
					ettotalsiniva.addTextChangedListener(
						new TextWatcher(){
							public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									// An emptied amount field changes nothing, so the kit keeps
									// its last amount until focus leaves.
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
											kits.get(pos).setImporteFinal(importe);
											
											if (IsVGF == true) // Mostrar importes con IVA
												tvTotal2.setText(with_Vat(kits.get(pos).vat_value, importe));
											
											Double des = getDescuentoFromImporte(kits.get(pos).getUnidades(), kits.get(pos).getPvpOferta(), importe);
											kits.get(pos).setDescuento(des);
											// A negative derived discount leaves the discount
											// field blank instead of showing a negative
											// percentage.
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
								
				// On leaving the amount field, the text is reformatted as currency, and if it is
				// below the minimum price it is raised to that minimum, rounded to 2 decimals. For
				// rows with a watcher these setText calls also update the kit's amount and
				// discount. An empty field is refilled with the kit's stored amount.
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
						   				tvTotal2.setText(with_Vat(kits.get(pos).vat_value, importe));
					   			} catch (Exception e) {Utils.dlog("Negociacion ofertes invalid double : "+e.getMessage());}
		   					} else {
		   						ettotalsiniva.setText(Utils.getCurrencyFormat(kits.get(pos).getImporteFinal(), Negociacion.this));
		   						
		   						if (IsVGF == true) // Mostrar importes con IVA
		   							tvTotal2.setText(with_Vat(kits.get(pos).vat_value, kits.get(pos).getImporteFinal()));
		   					}
		   				}
	   				}
			   	});	
		   
		
			   	// All three status icons are reset first, and then one is marked. Status 0 and 1
			   	// both mark green, and any other value marks none.
			   	detalle_green.setImageResource(R.drawable.green);
				detalle_orange.setImageResource(R.drawable.orange);
				detalle_red.setImageResource(R.drawable.red);
				if(kit.getEstado()==0) detalle_green.setImageResource(R.drawable.green_sel);
				if (kit.getEstado() == 1) detalle_green.setImageResource(R.drawable.green_sel);
				else if (kit.getEstado() == 2) detalle_orange.setImageResource(R.drawable.orange_sel);
				else if (kit.getEstado() == 3) detalle_red.setImageResource(R.drawable.red_sel);
	
				detalle_green.setTag(String.valueOf(kit.getId()));		
				// Green accepts the line: status 1, with the sale date and rejection reason
				// cleared so no orange or red data stays with it.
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
				detalle_orange.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The status is not changed here. The current sale date, source 3 for kits
						// and pos are passed to the date dialog.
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
						// The same guard applies to the rejection-reason dialog, using bRedDetail
						// and source 3.
						if (bRedDetail==false) {
							bRedDetail = true;
							setView(itemView);
							showMotivoRechazo(kits.get(pos).getIdRechazo(), 3, pos);
						}
					}
				});
				
				// When the reception is not editable, every edit and status control of the row is
				// disabled. This block must stay after all other setEnabled calls so that it wins.
				// The discount info icon is not affected.
				if(reception_editable==false) {
					etdescuento.setEnabled(false);
					ettotalsiniva.setEnabled(false);
					detalle_green.setEnabled(false);
					detalle_orange.setEnabled(false);
					detalle_red.setEnabled(false);
				}
	
				// Rows are appended in list order, so a row's position in the container matches
				// pos only within its own list section.
				llKitsContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		
		// Manual kits always show 1 unit and the code "M". Their price is pvpMat plus pvpRef.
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
				
				View hlfooter = (View)itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());
				
				ivTipo.setImageResource(R.drawable.calculator);
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				
				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				if(Globals.getvDiscounts(Negociacion.this).shortValue()==0 || kit.getDescuento()<=0) discount_info.setVisibility(View.INVISIBLE);
				discount_info.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						// Source 3 marks manual kits in the discount list.
						showDiscounts(kit.getId(), (short) 3);						
					}
				});
				Theme.setImageViewEnabled(Negociacion.this, discount_info, true, Theme.getSecondaryColor(), Theme.getDisabledColor());				
				
				tvCodigo.setText("M");
				tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(kit.getDescripcion()))));
				tvDescrip.setCollapsed(false);
				
				// e.g. pvpMat 60 plus pvpRef 40 gives 100 for both unit and line price.
				Double total = kit.getPvpMat()+kit.getPvpRef();
				tvPrecioUnitario.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				tvUnidades.setText("1");
				tvPrecioTotal.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				
				if (IsVGF == true) {  // Mostrar importes con IVA
					tvPrecioTotal2.setText(with_Vat(kit.vat_value, total));
					tvPrecioUnitario2.setText(with_Vat(kit.vat_value, total));
					tvTotal2.setText(with_Vat(kit.vat_value, total));
				}
				
				// Here the 100% is only shown. The entry receives 100% and a zero amount in the
				// initial-amount branch below.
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
											// The base is recomputed from the current entry rather
											// than taken from the total captured at build time.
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
				// Manual kits have no price-editing exception, so the amount is always capped at
				// the line total.
				Utils.setFilter(ettotalsiniva, new InputFilterDoubleMinMax(0, Utils.doubleRound(total, 2)));
				Utils.setDecimalFilter(ettotalsiniva, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
				if(!has_sc) {
					// totalref is a final copy of total so that the watcher can read it.
					final Double totalref=total;
					ettotalsiniva.addTextChangedListener(
						new TextWatcher(){
							public void afterTextChanged(Editable s){
								if (!changing_value){
									changing_value = true;
									if(ettotalsiniva.getText() != null && ettotalsiniva.getText().length()>0) {
										try {
											Double importe = Utils.getDoubleFromCurrencyFormat(ettotalsiniva.getText().toString());
											// The clamp applies to every manual kit, with no
											// editable-price check.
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
											// Unlike kits, the derived discount is written to the
											// field without checking for a negative value.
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
							// Source 4 marks manual kits in the date dialog, and 4 is used for the
							// rejection dialog below as well.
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

		// Tyre rows take warranty from the tyre's action type and show its reference as the code.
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

				View hlfooter = (View)itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());

				ivTipo.setImageResource(R.drawable.icon_roda);
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				
				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				if(Globals.getvDiscounts(Negociacion.this).shortValue()==0 || kit.getDiscount()<=0) discount_info.setVisibility(View.INVISIBLE);
				discount_info.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						// Source 2 marks tyres in the discount list.
						showDiscounts(kit.getId(), (short) 2);						
					}
				});
				Theme.setImageViewEnabled(Negociacion.this, discount_info, true, Theme.getSecondaryColor(), Theme.getDisabledColor());				
				
				tvCodigo.setText(kit.getReference());
				tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(kit.getComercialName()))));
				tvDescrip.setCollapsed(false);
				tvPrecioUnitario.setText(Utils.getCurrencyFormat(kit.getOfferPrice(), Negociacion.this));
				tvUnidades.setText(String.valueOf(kit.getUnits()));
				// Line total is units times offer price, e.g. 4 tyres at 80 give 320.
				final Double total = kit.getUnits() * kit.getOfferPrice();
				tvPrecioTotal.setText(Utils.getCurrencyFormat(total, Negociacion.this));
				
				if (IsVGF == true) { // Mostrar importes con IVA
					tvPrecioTotal2.setText(with_Vat(kit.vat_value, (kit.getUnits() * kit.getOfferPrice())));
					tvPrecioUnitario2.setText(with_Vat(kit.vat_value, kit.getOfferPrice()));
				}
				
				if(has_sc) { //si tiene garantia; Tiene que aparecer un 100% y el campo blocked
					etdescuento.setText("100" + "%");
					// As with kits, the warranty discount is written back to the tyre.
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
											// Tyres are always capped at the line total.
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
							// Source 5 marks tyres in the date and rejection dialogs.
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

		// GT rows are priced as labours plus spare parts, with 1 unit.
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
				
				View hlfooter = (View)itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());
				
				// This icon is replaced by the estimate icon set further down, and the later call
				// wins.
				ivTipo.setImageResource(R.drawable.calculator);
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				
				final ImageView discount_info = (ImageView)itemView.findViewById(R.id.discount_info);
				if(Globals.getvDiscounts(Negociacion.this).shortValue()==0 || wfgt.getDiscount()<=0) discount_info.setVisibility(View.INVISIBLE);
				discount_info.setOnClickListener(new OnClickListener() {					
					public void onClick(View v) {
						// Source 4 marks wfgts in the discount list.
						showDiscounts(wfgt.getId(), (short) 4);						
					}
				});
				Theme.setImageViewEnabled(Negociacion.this, discount_info, true, Theme.getSecondaryColor(), Theme.getDisabledColor());				
				
				tvCodigo.setText("GT");
				tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(wfgt.getDescription()))));
				tvDescrip.setCollapsed(false);
				ivTipo.setImageResource(R.drawable.gtestimate);
				
				// e.g. labours 80 plus spare parts 120 give 200.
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
					wfgts.get(i).setFinalAmount(0D);
					wfgts.get(i).setDiscount(100D);
					ettotalsiniva.setText(Utils.getCurrencyFormat(0D, Negociacion.this));
					
					// The warranty VAT column uses the entry's VAT value with a zero amount, where
					// the other lists pass 0 for both.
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
							// Source 6 marks wfgts in the date and rejection dialogs.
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
		
		// DAT rows never show VAT columns and never show the discount info icon.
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
				// Always hidden for DAT rows, regardless of the discounts setting.
				discount_info.setVisibility(View.INVISIBLE);
				TextView tvPrecioUnitario = (TextView)itemView.findViewById(R.id.tvpreciounitario);
				TextView tvUnidades = (TextView)itemView.findViewById(R.id.tvunidades);
				TextView tvPrecioTotal = (TextView)itemView.findViewById(R.id.tvpreciototal);
				final EditText etdescuento = (EditText)itemView.findViewById(R.id.etdescuento);
				final EditText ettotalsiniva = (EditText)itemView.findViewById(R.id.ettotalsiniva);
				final ImageView detalle_green = (ImageView)itemView.findViewById(R.id.detalle_green);
				final ImageView detalle_orange = (ImageView)itemView.findViewById(R.id.detalle_orange);
				final ImageView detalle_red = (ImageView)itemView.findViewById(R.id.detalle_red);
				
				View hlfooter = (View)itemView.findViewById(R.id.hlfooter);
				hlfooter.setBackgroundColor(Theme.getSecondaryColor());

				ivTipo.setImageResource(R.drawable.dat);
				Theme.setImageViewEnabled(Negociacion.this, ivTipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
				tvCodigo.setText("DAT");
				tvDescrip.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(wfdat.getDescription()))));
				tvDescrip.setCollapsed(false);
				
				// Priced like GT rows: labours plus spare parts, with 1 unit.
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
			   	
				// Same initial-amount rule as the other lists, without VAT columns.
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
							// Source 7 marks wfdats in the date and rejection dialogs.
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
}
