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

/**
 * Activity for the negotiation of the reception passed as "id_recepcion". It loads its data
 * through SyncHandlerGetDatosNegociacion and gets the callbacks itself as the SyncHandlerDelegate.
 */
public class Negociacion extends BaseActivity implements SyncHandlerDelegate {

	private LinearLayout llnegociacion;

	private LinearLayout llCampanas;
	private LinearLayout llCampanasContainer;

	private LinearLayout llOfertes;
	private LinearLayout llOfertesContainer;

	private LinearLayout llKits;
	private LinearLayout llKitsContainer;

	private LinearLayout llTotals;

	private LinearLayout llTotaltaxes;
	private TextView tvTotalTaxe;
	private TextView tvTotalTaxeLabel;

	private ImageView btnlogo;
	private ImageView btnaceptar;

	private ImageView ivCampanas;
	private ImageView ivOfertes;
	private ImageView ivKits;

	private TextView tvTotalSIva;
    private TextView tvTotalCIva;
	private TextView tvTotalDescuento;
	private TextView tvTotalSDescuento;
	private TextView tvTotalAplazado;
	private TextView tvTotalRechazado;
	private TextView tvTotalAplazadoSIva;
	private TextView tvTotalRechazadoSIva;
	private TextView tvTotalDescuentoLabel;
	private TextView tvTotalSDescuentoLabel;
	private ImageView ivTotalDiscountInfo;

	private Dialog progressDialog;

	private TextView tvDialogTitle;


	private ArrayList<View> hlviews;

	private ArrayList<Campana> campanas = new ArrayList<Campana>();
	private ArrayList<Oferta>   ofertas = new ArrayList<Oferta> ();
	private ArrayList<KitTipo>  kits    = new ArrayList<KitTipo> ();
	private ArrayList<KitManual>  kitsmanuals    = new ArrayList<KitManual>();
	private ArrayList<Tyre>     tyres   = new ArrayList<Tyre>();
	private ArrayList<WFGT>     wfgts   = new ArrayList<WFGT>();
	private ArrayList<WFDATIberica> wfdats = new ArrayList<WFDATIberica> ();
	private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();
	private ArrayList<AveriaTipo> tipos_averia = new ArrayList<AveriaTipo>();
	private Boolean sw600 = false;
	private Double Fixe_tax = -0.0;

	private Boolean exist_tax = false;
	private Double totalWithoutTax = 0.0;

	private Double total_tax = -0.0;
	private Double max_value_tax = -0.0;
	private Double total_elements_discount = -0.0;
	private Double total_without_discount = -0.0;
	private Double totalWithoutDocumentDiscount = -0.0;
	private Double calculatedTax = 0.0;

	private WFDiscount workfileDiscount = new WFDiscount();

	private boolean	changing_value = false;

	private boolean IsVGF = false;
	private Long id_recepcion = 0L;

	private SyncHandlerGetDatosNegociacion handlerGetDatosNegociacion = null;

	private SyncHandlerUpdateDatosNegociacion handlerUpdateDatosNegociacion = null;
	private SyncHandlerWFDiscount handlerWFDiscount = null;

	private float aspectRatio = 2.0f;

	private int fleet = 0;

	private boolean reception_editable = true;

	private View item_view = null;
	private boolean bOrangeDetail = false;
	private boolean bRedDetail = false;
	private long subdivision_id = 0;


	private ArrayList<Vat> branchVatTypes = new ArrayList<Vat>();
	private Double defaultVatValue = 0.0;

	@Override
	public void onCreate(final Bundle bundle) {
		// Touching outside the window does not close it, so the only exits are the accept button,
		// the close button and back, and each of these calls setNegociacionDatos first.
		setFinishOnTouchOutside(false);
		super.onCreate(bundle);
		// Android only accepts a window feature before content is set, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		aspectRatio = Utils.getScreenAspectRatio(this);

		// Screens with a ratio of 1.5 or less, such as 4:3, get their own layout, and several
		// widths below use the same 1.5 limit.
		if (aspectRatio <= 1.5) {
			setContentView(R.layout.negociacion_43);
		} else {
			setContentView(R.layout.negociacion);
		}

		Globals.init(this);

		// This must run before getViews, because getViews reads subdivision_id to choose the tax
		// label.
		getBundle();

		// This must run before the width block below, because sw600 is only set here from the
		// layout tag.
		getViews();

		// On narrow screens without discount column, widen the unit and confirmation columns
		if (!sw600 && aspectRatio <= 1.8) {
			if (Globals.getvDiscount()==0) {
				LinearLayout rowdescuentos 	= findViewById(R.ViewIds.vColumnsNegociacio10);
				LinearLayout rowtotales 	= findViewById(R.ViewIds.vColumnsNegociacio11);
				LinearLayout roweuros 		= findViewById(R.ViewIds.vColumnsNegociacio12);
				TextView tv_rowdescuentos		= rowdescuentos .findViewById(R.ViewIds.tvunidades);
				TextView tv_rowtotales			= rowtotales .findViewById(R.ViewIds.tvunidades);
				TextView tv_roweuros			= roweuros .findViewById(R.ViewIds.tvunidades);
				TextView tv_rowdescuentos_conf	= rowdescuentos .findViewById(R.ViewIds.tvconfirmacion);
				TextView tv_rowtotales_conf		= rowtotales .findViewById(R.ViewIds.tvconfirmacion);
				TextView tv_roweuros_conf		= roweuros .findViewById(R.ViewIds.tvconfirmacion);

				// The unit columns get 20 extra on 4:3 screens and 7 on others.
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

		// The progress dialog is shown before the handler starts.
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

	private void loading(final String title) {
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialogInterface) {
				dialogInterface.cancel();
			}
		};
		// The current dialog is passed in and the returned one replaces it, so later calls reuse
		// this field.
		progressDialog = Utils.showNewProgressDialog(Negociacion.this, progressDialog, title);
	}

	private void getViews() {

		// Only a layout whose root tag reads "sw600dp" turns on sw600, and a missing view or tag
		// leaves it false.
		llnegociacion	= (LinearLayout)	this.findViewById(R.ViewIds.llnegociacion);

		if (llnegociacion!=null) {
			String tag = (llnegociacion.getTag()!=null)? llnegociacion.getTag().toString() : "";
			if (tag.equals("sw600dp")) {
				sw600 = true;
			}

		}

		btnaceptar   	= (ImageView)	this.findViewById(R.ViewIds.btnaceptar);

		tvDialogTitle   = (TextView)	this.findViewById(R.ViewIds.tvDialogTitle);

		btnaceptar.setFocusableInTouchMode(true);

		ivCampanas			= (ImageView)	this.findViewById(R.ViewIds.ivCampanas);
		ivOfertes			= (ImageView)	this.findViewById(R.ViewIds.ivOfertes);
		ivKits			    = (ImageView)	this.findViewById(R.ViewIds.ivKits);

		llCampanas			= (LinearLayout) this.findViewById(R.ViewIds.llCampanas);
		llOfertes			= (LinearLayout) this.findViewById(R.ViewIds.llOfertes);
		llKits			    = (LinearLayout) this.findViewById(R.ViewIds.llKits);


		llCampanasContainer = (LinearLayout) this.findViewById(R.ViewIds.llCampanasContainer);
		llOfertesContainer  = (LinearLayout) this.findViewById(R.ViewIds.llOfertesContainer);
		llKitsContainer     = (LinearLayout) this.findViewById(R.ViewIds.llKitsContainer);

		llTotals			= (LinearLayout) this.findViewById(R.ViewIds.llTotals);

		llTotaltaxes		= (LinearLayout) this.findViewById(R.ViewIds.llTotaltaxes);

		tvTotalTaxe		    = (TextView)			this.findViewById(R.ViewIds.tvTotalTaxe);
		tvTotalTaxeLabel	= (TextView)			this.findViewById(R.ViewIds.tvTotalTaxeLabel);

		btnaceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				tvDialogTitle.requestFocus();
				// Editable receptions save with true and stay open behind the saving dialog.
				// Read-only ones pass false and close at once.
				if (reception_editable) {
					setNegociacionDatos(true);
					loading(getString(R.string.title_guardando_datos));
				} else {
					setNegociacionDatos(false);
					finish();
				}
			}
		});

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

		RelativeLayout llmain = (RelativeLayout) findViewById(R.ViewIds.llmain);
		hlviews 			= Utils.getViewsByTag(llmain, "horizontal_line");

		btnlogo   	    = (ImageView) this.findViewById(R.ViewIds.btnlogo);

		ImageView btnCloseDialog = (ImageView)  this.findViewById(R.ViewIds.btnCloseDialog);
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				tvDialogTitle.requestFocus();
				// Closing never saves with true, and back behaves the same way.
				setNegociacionDatos(false);
				finish();
			}
		});

		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());

		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

		RelativeLayout clDialogTitlebar = (RelativeLayout) findViewById(R.ViewIds.clDialogTitlebar);
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());


		TextView tvTotalSIvaLabel = (TextView) findViewById(R.ViewIds.tvTotalSIvaLabel);
		TextView tvTotalCIvaLabel = (TextView) findViewById(R.ViewIds.tvTotalCIvaLabel);

		// Change label "Sin IVA" by own labels
		if (this.subdivision_id == 5) {
			tvTotalSIvaLabel.setText(getString(R.string.title_report_total_sin_IGIC));
		} else if (this.subdivision_id == 18 || this.subdivision_id == 19) {
			tvTotalSIvaLabel.setText(getString(R.string.title_report_total_sin_IPSI));
		} else if (Globals.getvCountry().toUpperCase().equals("AD")) {
			tvTotalSIvaLabel.setText(getString(R.string.title_report_total_sin_IGI));
		}
		// The colon is added after the label is chosen, so every variant ends with exactly one
		// colon.
		tvTotalSIvaLabel.setText(tvTotalSIvaLabel.getText().toString() + ":");
		tvTotalCIvaLabel.setText(tvTotalCIvaLabel.getText().toString() + ":");

		tvTotalSIva             = (TextView)			this.findViewById(R.ViewIds.tvTotalSIva);
        tvTotalCIva				= (TextView)			this.findViewById(R.ViewIds.tvTotalCIva);
		tvTotalSDescuento       = (TextView) 			this.findViewById(R.ViewIds.tvTotalSDescuento);
		tvTotalDescuento        = (TextView) 			this.findViewById(R.ViewIds.tvTotalDescuento);
		tvTotalSDescuentoLabel  = (TextView) 			this.findViewById(R.ViewIds.tvTotalSDescuentoLabel);
		tvTotalDescuentoLabel   = (TextView) 			this.findViewById(R.ViewIds.tvTotalDescuentoLabel);
		ivTotalDiscountInfo   	= (ImageView) 			this.findViewById(R.ViewIds.ivTotalDiscountInfo);
		tvTotalSDescuentoLabel.setText(tvTotalSDescuentoLabel.getText().toString()+":");
		tvTotalDescuentoLabel .setText(tvTotalDescuentoLabel.getText().toString()+":");
		tvTotalAplazado         = (TextView)			this.findViewById(R.ViewIds.tvTotalAplazado);
		tvTotalRechazado        = (TextView)			this.findViewById(R.ViewIds.tvTotalRechazado);
		tvTotalAplazadoSIva     = (TextView)			this.findViewById(R.ViewIds.tvTotalAplazadoSIva);
		tvTotalRechazadoSIva    = (TextView)			this.findViewById(R.ViewIds.tvTotalRechazadoSIva);


		// INVISIBLE hides the discount totals but keeps their space, so the totals row layout does
		// not shift.
		tvTotalDescuentoLabel.setVisibility(View.INVISIBLE);
		tvTotalDescuento     .setVisibility(View.INVISIBLE);

		tvTotalSDescuentoLabel.setVisibility(View.INVISIBLE);
		tvTotalSDescuento     .setVisibility(View.INVISIBLE);

		// With no discount column, the discount cells are removed with GONE and the description
		// cells take the space.
		if (Globals.getvDiscount()==0) {
			TextView ll_cc_dto = llCampanas.findViewById(R.ViewIds.tvdescuento);
			TextView ll_cc_tt = llCampanas.findViewById(R.ViewIds.tvdescrip);

			float campanapadding = 300;

			// The 4:3 check comes last, so a 4:3 screen gets 55 even when sw600 is set. The
			// default is 300, and sw600 gives 75.
			if (sw600) campanapadding = 75;
			if (aspectRatio <= 1.5) campanapadding = 55;

			if (ll_cc_dto!=null) {
				ll_cc_dto.setVisibility(View.GONE);
			}
			if (ll_cc_tt!=null) {
				addViewWidth(ll_cc_tt, campanapadding);
			}

			TextView ll_k_dto = llKits.findViewById(R.ViewIds.tvdescuento);
			TextView ll_k_tt = llKits.findViewById(R.ViewIds.tvdescrip);

			if (ll_k_dto!=null) {
				ll_k_dto.setVisibility(View.GONE);
			}
			if (ll_k_tt!=null) {
				addViewWidth(ll_k_tt, campanapadding);
			}

			TextView ll_o_dto = llOfertes.findViewById(R.ViewIds.tvdescuento);
			TextView ll_o_tt = llOfertes.findViewById(R.ViewIds.tvdescrip);
			float padding = campanapadding;
			if (aspectRatio <= 1.5) padding = 55;

			if (ll_o_dto!=null) {
				ll_o_dto.setVisibility(View.GONE);
			}
			if (ll_o_tt!=null) {
				addViewWidth(ll_o_tt, padding);
			}
		}

	}

	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		// The extras must hold "id_recepcion" as a decimal string. A missing or non-numeric value
		// makes parseLong throw and stops onCreate.
		id_recepcion = Long.parseLong(bundle.getString("id_recepcion"));
		// getLong gives 0 when "id_empresa" is absent.
		Long id_empresa = bundle.getLong("id_empresa");
		this.IsVGF = CheckDealerType.Companion.IsVGF(Negociacion.this, id_empresa);
		this.reception_editable = bundle.getBoolean("reception_editable");

		Serializable bundle_motivos = bundle.getSerializable("motivos");
		if (bundle_motivos != null) {
			// Only the container type is checked, not the element type. When the extra is absent
			// or of another type, the empty list stays in place.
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

		// Without this extra, subdivision_id stays 0, which matches no special tax label.
		if (getIntent().hasExtra("subdivision_id")) {
			this.subdivision_id = bundle.getLong("subdivision_id");
		}

		if (getIntent().hasExtra("branchVatTypes")) {
			this.branchVatTypes = bundle.getParcelableArrayList("branchVatTypes");
		}

		// The branch's default VAT type gives the default VAT value
		for (int i = 0; i < this.branchVatTypes.size(); i++) {
			Vat brVT = this.branchVatTypes.get(i);
			// If several VAT types are marked as default, the last one wins. If none is marked,
			// defaultVatValue stays 0.0.
			if (brVT.getByDefault() == 1) {
				this.defaultVatValue = brVT.getValue();
			}
		}

	}


	@Override
	public void onBackPressed() {
		setNegociacionDatos(false);
		finish();
	}

	private void setBrandColor() {
		// This runs on every resume, so the theme colours are applied again each time the activity
		// comes back.
		Theme.setImageViewEnabled(this, this.btnaceptar        , true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, this.ivCampanas        , true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, this.ivOfertes         , true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		Theme.setImageViewEnabled(this, this.ivKits            , true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		// The discount info icon is the only one given the disabled colour as its second colour.
		Theme.setImageViewEnabled(this, this.ivTotalDiscountInfo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());

		// hlviews is filled in getViews, which onCreate runs before the first onResume.
		for (View hL : this.hlviews) {
			hL.setBackgroundColor(Theme.getSecondaryColor());
		}

	}

}
