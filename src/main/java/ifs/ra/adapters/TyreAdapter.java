/*
 * Renders a list of tyres in which each row shows the reference, description, net and
 * tax-inclusive price, an optional stock figure, a season or terrain icon, a VAT-type spinner, and
 * plus and minus buttons around a units field. getView inflates one of four row layouts and caches
 * its child views in a ViewHolder stored as the view's tag. On every call it rebinds all values
 * and listeners for the current Tyre. Unit and VAT changes are written straight into the Tyre and
 * reported to the hosting Tyres activity through updateData. finalizada, stock and the VAT list
 * are read on every bind, so their setters take effect from the next getView.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.Tyres;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.Vat;

import java.util.ArrayList;

public class TyreAdapter extends ArrayAdapter<Tyre>{
	
	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById calls. tvstock is
	 * looked up only when stock is true and stays null otherwise, so a row created with stock off
	 * cannot be bound later with stock on.
	 */
	private class ViewHolder {
		public TextView tvcodigo;
		public TextView tvdescrip;
		public TextView tvprecio;
		public TextView tvpreciooferta;
		public Spinner spVatTypes;
		public ImageView btnAdd;
		public ImageView btnMinus;
		public ImageView gamma;
		public EditText etunidades;
		public TextView tvstock;
		public View hlfooter;
		
		private void loadView(View view){
			tvcodigo = (TextView)view.findViewById(R.id.tvcodigo);
			tvdescrip = (TextView)view.findViewById(R.id.tvdescrip);
			tvprecio = (TextView)view.findViewById(R.id.tvprecio);
			tvpreciooferta = (TextView)view.findViewById(R.id.tvpreciooferta);
			spVatTypes = (Spinner)view.findViewById(R.id.spVatTypes);
			etunidades = (EditText)view.findViewById(R.id.etunidades);
			btnAdd = (ImageView)view.findViewById(R.id.btnAdd);
			gamma = (ImageView)view.findViewById(R.id.ivgamma);
			btnMinus = (ImageView)view.findViewById(R.id.btnMinus);
			hlfooter = view.findViewById(R.id.hlfooter);
			if(stock)
				tvstock = (TextView)view.findViewById(R.id.tvstock);
		}
	}
	
	/**
	 * Must be a Tyres activity, because the unit and VAT handlers cast it to call updateData.
	 * url() also starts the viewer from it.
	 */
	Activity context;
	/**
	 * When true, the plus and minus buttons ignore taps, so units can no longer change from this
	 * list.
	 */
	boolean finalizada = false;
	/**
	 * Selects the stock row layouts and enables filling tvstock.
	 */
	boolean stock = false;
	/**
	 * Shared source for every row's VAT spinner. setVatTypes stores the given list itself, so
	 * later changes to that list appear on the next bind.
	 */
	private ArrayList<Vat> vatTypes = new ArrayList<Vat>();
	
	public TyreAdapter(Activity context){
		super(context,R.layout.listitem_tyres);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View main_view = convertView;
		// Screens with an aspect ratio of at most 1.5 get the _43 layout, and stock mode overrides
		// this with the matching stock layout. For example, ratio 1.33 with stock on ends with
		// listitem_tyres_43_stock, and the earlier inflations are discarded.
		if(convertView==null){
			
			LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			main_view = inflater.inflate(R.layout.listitem_tyres,null);
			double ratio = Utils.getScreenAspectRatio(context);
			if (ratio <= 1.5) {
				main_view = inflater.inflate(R.layout.listitem_tyres_43,null);
			}
			if(stock){
				main_view = inflater.inflate(R.layout.listitem_tyres_stock,null);
				if (ratio <= 1.5) {
					main_view = inflater.inflate(R.layout.listitem_tyres_43_stock,null);
				}
			}
				
			/************ Holder Pattern ***************/
			holder = new ViewHolder();
			holder.loadView(main_view);
			main_view.setTag(holder);
		}else{
			holder = (ViewHolder)main_view.getTag();
		}
		// Finals captured by the listeners below. They tie each handler to this row's views and
		// this Tyre, and are replaced on every bind so a recycled row never acts on a previous
		// item.
		final ImageView ivAdd = holder.btnAdd;
		final ImageView ivGamma = holder.gamma;
		final ImageView ivMinus = holder.btnMinus;
		final View row = main_view;
		final Tyre tyre = getItem(position);
		final Integer pos = position;
		// Selected-row tint: the theme's secondary colour at alpha 30 out of 255.
		final int color = ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 30);
		// Rows with at least one unit get the tint and the selected button drawables. Other rows
		// are reset to the plain list colour, because the view may be recycled from a selected
		// row.
		if (tyre.getUnits() > 0) {
			row.setBackgroundColor(color);
			ivAdd.setImageResource(R.drawable.btn_add_selected);
			Theme.setImageViewEnabled(getContext(), ivAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
			ivMinus.setImageResource(R.drawable.btn_minus_selected);
			Theme.setImageViewEnabled(getContext(), ivMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		} else {
			row.setBackgroundColor(context.getResources().getColor(R.color.unselected_list_item));
			ivAdd.setImageResource(R.drawable.btn_add);
			Theme.setImageViewEnabled(getContext(), ivAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
			ivMinus.setImageResource(R.drawable.btn_minus);
			Theme.setImageViewEnabled(getContext(), ivMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
		}
		ivGamma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				url(v.getTag().toString());
			}
		});
		
		holder.tvcodigo.setText(tyre.getReference());
		holder.tvdescrip.setText(Html.fromHtml(Utils.fixHtmlLines(tyre.getComercialName())));
		holder.hlfooter.setBackgroundColor(Theme.getSecondaryColor());
		
		// Stock text is the stock as an int, or "-" when absent, followed by " | " and stock_wyz
		// when that is positive. For example, stock 4.0 with stock_wyz 7 gives "4 | 7", and null
		// with 3 gives "- | 3".
		if(stock){
			if(tyre.getStock()!=null){
				holder.tvstock.setText(String.valueOf(tyre.getStock().intValue()));
			}else{
				holder.tvstock.setText("-");
			}
			if(tyre.stock_wyz > 0) {
				String stockVal = holder.tvstock.getText().toString();
				holder.tvstock.setText(stockVal + " | " + tyre.stock_wyz);
			}
			holder.tvstock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					url(v.getTag().toString());
				}
			});
			holder.tvstock.setTag(tyre.getEprel());
		}
		// Gamma codes 0 to 4 each select their own icon.
		if (tyre.getGamma() == 0) {
			ivGamma.setImageResource(R.drawable.tyres_0);
		}else if (tyre.getGamma() == 1) {
			ivGamma.setImageResource(R.drawable.hivern);
		}else if (tyre.getGamma() == 2) {
			ivGamma.setImageResource(R.drawable.tyres_sand);
		}else if (tyre.getGamma() == 3) {
			ivGamma.setImageResource(R.drawable.tyres_mud);
		}else if (tyre.getGamma() == 4) {
			ivGamma.setImageResource(R.drawable.tyres_all_seasons);
		}
		Theme.setImageViewEnabled(context, ivGamma, false);
		final EditText unidades = holder.etunidades;
		final View main_view_temp = main_view;
		
		
		// Each clickable text and the icon carry the tyre's eprel value as their tag, which url()
		// reads on click.
		holder.tvpreciooferta.setTag(tyre.getEprel());
		holder.tvprecio.setTag(tyre.getEprel());
		holder.tvcodigo.setTag(tyre.getEprel());
		holder.tvdescrip.setTag(tyre.getEprel());
		ivGamma.setTag(tyre.getEprel());
			
		// Taps on the code, description and prices first forward an item click for pos to the
		// parent, which must therefore be a ListView, and then open the product page.
		holder.tvcodigo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView) parent).performItemClick(v, pos, 0);
				url(v.getTag().toString());
			}
		});
		holder.tvdescrip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView) parent).performItemClick(v, pos, 0);
				url(v.getTag().toString());
			}
		});
		
		// The units field cannot be typed into; its value changes through the plus and minus
		// buttons.
		holder.etunidades.setEnabled(false);
		
		// On losing focus, the text (newlines stripped, empty read as 0) is stored as the Tyre's
		// units and the row highlight is redrawn. Unlike the buttons, this path does not call
		// updateData.
		holder.etunidades.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasfocus) {
					if(hasfocus==false){
						String val = unidades.getText().toString().replaceAll("[\n\r]", "");
						int valInt = val.isEmpty() || val.equalsIgnoreCase("") ? 0 : Integer.parseInt(val);
						tyre.setUnits(valInt);
						if(valInt>0){
							main_view_temp.setBackgroundColor(color);
							ivAdd.setImageResource(R.drawable.btn_add_selected);
							Theme.setImageViewEnabled(getContext(), ivAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
							ivMinus.setImageResource(R.drawable.btn_minus_selected);
							Theme.setImageViewEnabled(getContext(), ivMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
						} else {
							main_view_temp.setBackgroundColor(context.getResources().getColor(R.color.unselected_list_item));
							ivAdd.setImageResource(R.drawable.btn_add);
							Theme.setImageViewEnabled(getContext(), ivAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
							ivMinus.setImageResource(R.drawable.btn_minus);
							Theme.setImageViewEnabled(getContext(), ivMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
						}
					}
				}
			}
		);
		holder.btnAdd.setTag(String.valueOf(position));
		// Increments units up to 99. A tyre with wf_tyre_id 0 stops at 2, because the early return
		// fires once the field already holds more than 1: 1 becomes 2, but 2 is refused.
		holder.btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!finalizada) {
					String val = unidades.getText().toString().replaceAll("[\n\r]", "");
					int valInt = val.isEmpty() || val.equalsIgnoreCase("") ? 0 : Integer.parseInt(val);
					if (tyre.wf_tyre_id == 0 && valInt > 1) {
						return;
					}
					if (valInt < 99) {
						valInt++;
						unidades.requestFocus();
						unidades.setText(String.valueOf(valInt));
					}
					if(valInt>0){
						main_view_temp.setBackgroundColor(color);
						ivAdd.setImageResource(R.drawable.btn_add_selected);
						Theme.setImageViewEnabled(getContext(), ivAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
						ivMinus.setImageResource(R.drawable.btn_minus_selected);
						Theme.setImageViewEnabled(getContext(), ivMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
					} else {
						main_view_temp.setBackgroundColor(context.getResources().getColor(R.color.unselected_list_item));
						ivAdd.setImageResource(R.drawable.btn_add);
						Theme.setImageViewEnabled(getContext(), ivAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
						ivMinus.setImageResource(R.drawable.btn_minus);
						Theme.setImageViewEnabled(getContext(), ivMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
					}
					// Only a real change is stored and reported. Adding clears the modified flag
					// and passes false to updateData, whereas minus sets both to true.
					if (tyre.getUnits() != valInt) {
						tyre.setUnits(valInt);
						tyre.setModified(false);
						((Tyres)context).updateData(pos, false);
					}
				}
			}
		});

		// Both buttons are disabled when the offer price is exactly zero, Globals.getvWyz returns
		// 1 and the tyre has a positive importer id.
		if(tyre.getOfferPrice()!=null && tyre.getOfferPrice().doubleValue() == 0.0 && Globals.getvWyz(context)==1 && tyre.getImporterId()>0){
			holder.btnAdd.setEnabled(false);
		}else{
			holder.btnAdd.setEnabled(true);
		}

		holder.btnMinus.setTag(String.valueOf(position));
		// Decrements units but never below 0. At 0 the row is drawn unselected, and the Tyre is
		// left alone if its units were already 0.
		holder.btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!finalizada){
					String val = unidades.getText().toString().replaceAll("[\n\r]", "");
					int d = val.isEmpty() || val.equalsIgnoreCase("") ?0: Integer.parseInt(val);
					if (d > 0) {
						d--;
						unidades.requestFocus();
						unidades.setText(String.valueOf(d));
					}
					if(d>0){
						main_view_temp.setBackgroundColor(color);
						ivAdd.setImageResource(R.drawable.btn_add_selected);
						Theme.setImageViewEnabled(getContext(), ivAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
						ivMinus.setImageResource(R.drawable.btn_minus_selected);
						Theme.setImageViewEnabled(getContext(), ivMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
					} else {
						main_view_temp.setBackgroundColor(context.getResources().getColor(R.color.unselected_list_item));
						ivAdd.setImageResource(R.drawable.btn_add);
						Theme.setImageViewEnabled(getContext(), ivAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
						ivMinus.setImageResource(R.drawable.btn_minus);
						Theme.setImageViewEnabled(getContext(), ivMinus, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
					}
					if (tyre.getUnits() != d) {
						tyre.setUnits(d);
						tyre.setModified(true);
						((Tyres)context).updateData(pos, true);
					}
				}
			}
		});
		if(tyre.getOfferPrice()!=null && tyre.getOfferPrice().doubleValue() == 0.0 && Globals.getvWyz(context)==1 && tyre.getImporterId()>0){
			holder.btnMinus.setEnabled(false);
		}else{
			holder.btnMinus.setEnabled(true);
		}
		
		// The offer price, when present, replaces the base price. tvprecio shows it without tax,
		// and tvpreciooferta shows it after Utils.getTaxPrice applies the tyre's vat_value.
		Double priceClient = tyre.getPrice();

		if(tyre.getOfferPrice()!=null){
			priceClient = tyre.getOfferPrice();
		}
		
		holder.tvprecio.setText(Utils.getCurrencyFormat(priceClient,context));
		holder.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(priceClient,tyre.vat_value),context));

		// In right-to-left layouts both prices are centred.
		if(Utils.isRTL()) {
			holder.tvprecio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			holder.tvpreciooferta.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		holder.tvprecio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView) parent).performItemClick(v, pos, 0);
				url(v.getTag().toString());
			}
		});
		holder.tvpreciooferta.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView) parent).performItemClick(v, pos, 0);
				url(v.getTag().toString());
			}
		});
		// setText does not move focus, so writing the units here does not trigger the focus
		// listener.
		holder.etunidades.setText(String.valueOf(tyre.getUnits()));


		// Tyres with action_base_element 1 get a small star left of the code, tinted with the
		// secondary colour. Other tyres have it cleared, since the view may be recycled from a
		// starred row.
		if(tyre.getAction_base_element() == 1){
			holder.tvcodigo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_full_small, 0, 0, 0);
			Drawable[] drawables = holder.tvcodigo.getCompoundDrawables();
			Drawable drawable = drawables[0]; // left drawable
			if (drawable != null) {
				drawable.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
			}
		} else {
			holder.tvcodigo.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		}

		// A fresh VatTypeAdapter is filled from vatTypes on each bind.
		VatTypeAdapter adapter = new VatTypeAdapter(context);
		adapter.setNotifyOnChange(true);
		adapter.clear();
		for (int i = 0; i < vatTypes.size(); i++) {
			adapter.add(vatTypes.get(i));
		}
		adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		holder.spVatTypes.setAdapter(adapter);
		// The old listener is detached before setSelection, so the programmatic selection cannot
		// reach a handler that captured another row's Tyre.
		holder.spVatTypes.setOnItemSelectedListener(null);

		// Selects the last entry whose id equals vat_id, or index 0 when none matches. A vat_id of
		// 0 or below leaves the spinner at its default position.
		if(tyre.vat_id>0){
			int i;
			int selected = 0;
			for(i=0;i<vatTypes.size();i++){
				if(vatTypes.get(i).getId()==tyre.vat_id){
					selected = i;
				}
			}
			holder.spVatTypes.setSelection(selected);
		}
		final ViewHolder holderRef = holder;
		// A pick whose id differs from the stored vat_id writes the new id and value into the Tyre
		// and recomputes the tax-inclusive price from the offer price, or the base price if there
		// is none. updateData is called only when the tyre has units. Reselecting the stored id
		// has no effect.
		holder.spVatTypes.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (vatTypes.size() > 0) {
					if(tyre.vat_id!=vatTypes.get(position).getId()){
						tyre.vat_id = vatTypes.get(position).getId();
						tyre.vat_value = vatTypes.get(position).getValue();

						if(tyre.getOfferPrice()!=null){
							holderRef.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(tyre.getOfferPrice(),tyre.vat_value),context));
						}else{
							holderRef.tvpreciooferta.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(tyre.getPrice(),tyre.vat_value),context));
						}

						if(tyre.getUnits()>0) {
							tyre.setModified(true);
							((Tyres) context).updateData(pos, true);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// With exactly one VAT type, the spinner is disabled and shown with the disabled
		// background.
		if(vatTypes.size() == 1){
			holder.spVatTypes.setEnabled(false);
			holder.spVatTypes.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);
		}

		return main_view;
	}

	/**
	 * Opens the tyre's page in a viewer app via ACTION_VIEW by appending the eprel value to the
	 * registry's tyres path. An eprel of "0" appends nothing, so the tyres path itself opens.
	 */
	private void url(String eprel) {
		String EPREL_URL = "https://eprel.ec.europa.eu/screen/product/";
		EPREL_URL += "tyres/";
		EPREL_URL += (eprel.compareTo("0") == 0 ? "" : eprel);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(EPREL_URL));
		context.startActivity(intent);
	}
	public void setFinalizada(boolean finalizada){
		this.finalizada = finalizada;
	}
	public void setStock(boolean stock){
		this.stock = stock;
	}
	public void setVatTypes(ArrayList<Vat> vatTypes) {
		this.vatTypes = vatTypes;
	}

}
