/*
 * Shows a dialog-style screen that lists one reception's deferred sales and operations, and lets
 * the user mark each item as accepted, postponed to a date or rejected with a reason. onCreate
 * reads the reception id from the launching intent and starts a fetch handler. syncDone copies the
 * fetched items into the shared deferred_sales and operations lists and builds one row per item.
 * The date and reason pickers are separate activities, and onActivityResult writes their answers
 * back into those lists by position and rebuilds the rows. Accepting passes both lists to an
 * update handler and finishes with RESULT_OK; the close button and back go through checkSavedData
 * and finish with RESULT_CANCELED.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import ifs.ra.obj.DeferredSale;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Operation;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDeferredAvailable;
import ifs.ra.sync.SyncHandlerGetDeferredSalesRA;
import ifs.ra.sync.SyncHandlerUpdateDeferredSalesRA;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Receives the callbacks of the sync handlers it starts through syncDone and catchHandlerMessage,
 * and tells them apart by reference against the stored handler fields.
 */
public class Popups extends BaseActivity implements SyncHandlerDelegate {

	private ImageView btnaceptar;
	private ImageView btnlogo;
	private ImageView ivDeferred;
	private ImageView ivOperations;
	private LinearLayout llDeferred;
	private LinearLayout llOperations;
	private LinearLayout llDeferredContainer;
	private LinearLayout llOperationsContainer;
	// горизонтальные линии
	private ArrayList<View> hlviews;
	/**
	 * Read from the intent. When true, deferred-sale rows get no status listeners, and operation
	 * rows get only their green listener, so the choices cannot be changed.
	 */
	private Boolean finalizada = false;
	/**
	 * Filled only in syncDone. Row listeners and onActivityResult index into it by row position,
	 * so its order must stay the same between building the rows and receiving a picker result.
	 */
	private final ArrayList<DeferredSale> deferred_sales = new ArrayList<DeferredSale>();
	private final ArrayList<Operation> operations = new ArrayList<Operation>();
	/**
	 * Rejection reasons taken from the launching intent and passed on unchanged to the rejection
	 * picker.
	 */
	private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();
	/**
	 * Set by green taps on deferred sales and by every picker result; checkSavedData uses it to
	 * ask before leaving. Green taps on operations do not set it.
	 */
	private boolean modified = false;
	/**
	 * Parsed from a string extra and sent to both the fetch handler and the update handler.
	 */
	private Long id_recepcion = 0L;
	/**
	 * Kept so the callbacks can recognise the fetch by reference; it is set to null once the fetch
	 * reports back.
	 */
	private SyncHandlerGetDeferredSalesRA handlerGetDeferredSalesRA = null;
	private SyncHandlerGetDeferredAvailable handlerGetDeferredAvailable = null;
	/**
	 * At 1.5 or below, the _43 layouts are used for the screen and for every row.
	 */
	private float aspectRatio = 2F;
	/**
	 * These three flags are set to 1 by checkAcceptedItems and returned to the caller. Nothing in
	 * this class sets them back to 0.
	 */
	private int selectedTyres = 0;
	private int selectedKits = 0;
	private int selectedOffers = 0;

	// диалоги
	private Dialog progressDialog;

	private TextView tvDialogTitle;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Touches outside the window do not finish the activity, so the user leaves through the
		// accept button, the close button or back.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of the layout choice below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		aspectRatio = Utils.getScreenAspectRatio(this);
		if (aspectRatio <= 1.5) {
			setContentView(R.layout.popups_43);
		} else {
			setContentView(R.layout.popups);
		}

		Globals.init(this);

		// Views and extras must be in place before the fetch starts: the handler needs
		// id_recepcion, and syncDone fills the containers found here.
		getViews();
		getBundle();

		// The progress dialog shown here is dismissed in syncDone.
		loading();
		handlerGetDeferredSalesRA = new SyncHandlerGetDeferredSalesRA(this, this);
		handlerGetDeferredSalesRA.setId(id_recepcion);
		handlerGetDeferredSalesRA.start();

		tvDialogTitle.setText(getString(R.string.title_operations));

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the brand colour each time the screen resumes; hlviews must already have been
		// collected by getViews.
		setBrandColor();
		Utils.forceHideKeyboard(this);
	}

	/**
	 * Keeps the dialog instance returned by Utils so that syncDone can dismiss it later.
	 */
	private void loading() {
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		};
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentariokits));
	}
	
	
	
	
	private void getViews() {

		btnaceptar = findViewById(R.id.btnaceptar);

		tvDialogTitle = findViewById(R.id.tvDialogTitle);

		// With focus allowed in touch mode and the focus listener below, giving the button focus
		// has the same effect as tapping it.
		btnaceptar.setFocusableInTouchMode(true);

		ivDeferred = findViewById(R.id.ivDeferred);
		ivOperations = findViewById(R.id.ivOperations);

		llDeferred = findViewById(R.id.llDeferred);
		llOperations = findViewById(R.id.llOperations);

		llDeferredContainer = findViewById(R.id.llDeferredContainer);
		llOperationsContainer = findViewById(R.id.llOperationsContainer);

		btnaceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The update handler is started before finish. The result intent carries only the
				// three flags, not the edited lists.
				setDeferredSales();
				checkAcceptedItems();

				Bundle bundle = new Bundle();
				bundle.putString("accion", "datos");
				bundle.putInt("tyres", selectedTyres);
				bundle.putInt("ofertes", selectedOffers);
				bundle.putInt("kits", selectedKits);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);

				btnaceptar.requestFocus();
				finish();
			}
		});

		btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					v.performClick();
			}
		});

		// Collects the views tagged as horizontal lines under llmain so that setBrandColor can
		// recolour them.
		hlviews = Utils.getViewsByTag((RelativeLayout) findViewById(R.id.llmain), "horizontal_line");

		btnlogo = findViewById(R.id.btnlogo);

		ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkSavedData();
			}
		});

		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());

	}

	private void getBundle() {
		Bundle bundle = getIntent().getExtras();

		// The extras bundle must be present. Long.valueOf throws NumberFormatException when
		// id_recepcion is missing or not numeric.
		id_recepcion = Long.valueOf(bundle.getString("id_recepcion"));
		finalizada = bundle.getBoolean("finalizada");

		Serializable item = bundle.getSerializable("motivos");
		if (item != null) {
			// Only the list type is checked, not its elements, so the cast to MotivoRechazo is
			// unchecked.
			if (item instanceof ArrayList<?>) {
				motivos = (ArrayList<MotivoRechazo>) item;
			}
		}
	}

	/**
	 * Back is routed through the same unsaved-changes check as the close button.
	 */
	@Override
	public void onBackPressed() {
		checkSavedData();
	}

	private void setBrandColor() {
		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getBrandColor(), Theme.getBrandColor());
		Theme.setImageViewEnabled(this, ivDeferred, true, Theme.getBrandColor(), Theme.getBrandColor());
		Theme.setImageViewEnabled(this, ivOperations, true, Theme.getBrandColor(), Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		for (View v : hlviews) {
			v.setBackgroundColor(Theme.getBrandColor());
		}
	}
	

	/**
	 * Clears the container and rebuilds every deferred-sale row, so it can be called again after a
	 * picker result to refresh all rows. Each listener captures its row index pos and writes into
	 * deferred_sales at that index.
	 */
	private void loadDeferred() {
		
		if (deferred_sales != null) {
			if (llDeferredContainer.getChildCount() > 0) {
				llDeferredContainer.removeAllViews();
			}
			for (int i = 0; i < deferred_sales.size(); i++) {
				final int pos = i;
				final DeferredSale item = deferred_sales.get(i);
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates the normal row first and replaces it with the _43 row when the ratio is
				// 1.5 or below.
				View inflated = inflater.inflate(R.layout.listitem_deferred_sale, null);

				if (aspectRatio <= 1.5) {
					inflated = inflater.inflate(R.layout.listitem_deferred_sale_43, null);
				}
				final View item_tmp = inflated;
				ImageView ivIcon = item_tmp.findViewById(R.id.ivtipo);
				TextView tvDescrip = item_tmp.findViewById(R.id.tvdescrip);
				TextView tvFecha = item_tmp.findViewById(R.id.tvfecha);
				TextView tvFechaEntrada = item_tmp.findViewById(R.id.tvfechaentrada);

				// Both date views are hidden, but they are still filled in below.
				tvFecha.setVisibility(View.INVISIBLE);
				tvFechaEntrada.setVisibility(View.INVISIBLE);

				ImageView ivGreen = item_tmp.findViewById(R.id.detalle_green);
				ImageView ivOrange = item_tmp.findViewById(R.id.detalle_orange);
				ImageView ivRed = item_tmp.findViewById(R.id.detalle_red);

				item_tmp.findViewById(R.id.hlfooter).setBackgroundColor(Theme.getBrandColor());

				// The type picks the row icon. Types outside 1 to 10 keep the layout's default
				// image.
				switch(item.getType()){
					case 1: ivIcon.setImageResource(R.drawable.icon_car); break;
					case 2: ivIcon.setImageResource(R.drawable.danys); break;
					case 3: ivIcon.setImageResource(R.drawable.icon_roda); break;
					case 4: ivIcon.setImageResource(R.drawable.icon_list); break;
					case 5: ivIcon.setImageResource(R.drawable.tyres_kits); break;
					case 6: ivIcon.setImageResource(R.drawable.btnofertas_big); break;
					case 7: ivIcon.setImageResource(R.drawable.icon_list); break;
					case 8: ivIcon.setImageResource(R.drawable.warning); break;
					case 9: ivIcon.setImageResource(R.drawable.icon_roda); break;
					case 10: ivIcon.setImageResource(R.drawable.deferred_sales); break;
				}
				
				Theme.setImageViewEnabled(this, ivIcon, true, Theme.getBrandColor(), Theme.getDisabledColor());

				// Type 9 always shows a fixed string. Other types show the description cut at its
				// first "<br/>", so "A<br/>B" shows as "A".
				if (item.getType() == 9) {
					tvDescrip.setText(getString(R.string.title_deferred_tyres_warning_date));
				} else {
					String description = item.getDescription();
					if (description.contains("<br/>")) {
						description = description.substring(0, description.indexOf("<br/>"));
					}
					tvDescrip.setText(description);
				}

				// The shown date is the sale date, or the deferred date when the sale date is
				// empty. The raw text set here is then replaced with the formatted value further
				// down.
				if (!item.getSaleDate().isEmpty()) {
					tvFecha.setText(item.getSaleDate());
				} else {
					tvFecha.setText(item.getDeferredSaleDate());
				}
				tvFechaEntrada.setText(item.getCreated());

				if (!item.getSaleDate().isEmpty())
					tvFecha.setText(Utils.getDateTimeFormat(item.getSaleDate(), this));
				else
					tvFecha.setText(Utils.getDateTimeFormat(item.getDeferredSaleDate(), this));
				tvFechaEntrada.setText(Utils.getDateTimeFormat(item.getCreated(), this));

				// All three icons are reset to unselected, and then one is highlighted by status:
				// 0 or 1 selects green, 2 selects orange and 3 selects red. Any other status
				// leaves none selected.
				ivGreen.setImageResource(R.drawable.green);
				ivOrange.setImageResource(R.drawable.orange);
				ivRed.setImageResource(R.drawable.red);
				
				
				if (item.getStatus() == 0) {
					ivGreen.setImageResource(R.drawable.green_sel);
				}
			

				if (item.getStatus() == 1) {
					ivGreen.setImageResource(R.drawable.green_sel);
				} else if (item.getStatus() == 2) {
					ivOrange.setImageResource(R.drawable.orange_sel);
				} else if (item.getStatus() == 3) {
					ivRed.setImageResource(R.drawable.red_sel);
				}
				
				// Each status icon is tagged with the item id as a string.
				ivGreen.setTag(String.valueOf(item.getId()));
				if (!finalizada) {
					ivGreen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Green only redraws this row's icons. It sets status 1, clears any
							// chosen date and marks the screen modified. Types below 7 also call
							// checkAvailability.
							setImageEstado(item_tmp, 1);
							deferred_sales.get(pos).setStatus(1);
							deferred_sales.get(pos).setSaleDate("");

							modified = true;
							if (deferred_sales.get(pos).getType() < 7) {
								checkAvailability(pos);
							}
						}
					});
				}
				
				ivOrange.setTag(String.valueOf(item.getId()));
				if (!finalizada) {
					ivOrange.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the date picker at the chosen sale date, or at the deferred
							// date when none has been chosen yet. tipo 1 tells onActivityResult to
							// update deferred_sales.
							if(deferred_sales.get(pos).getSaleDate().isEmpty()) {
								showFecha(deferred_sales.get(pos).getDeferredSaleDate(), 1, pos);
							} else {
								showFecha(deferred_sales.get(pos).getSaleDate(), 1, pos);
							}
						}
					}); 
				}

				ivRed.setTag(String.valueOf(item.getId()));
				if (!finalizada) {
					ivRed.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The current rejection id is passed in so the picker opens on it.
							// tipo 1 routes the answer back to deferred_sales.
							showMotivoRechazo(deferred_sales.get(pos).getIdRejection(), 1, pos);
						}
					}); 
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llDeferredContainer.addView(item_tmp, lp);

			}			
			
		}
	}

	/**
	 * Builds the operation rows in the same way as loadDeferred, with these differences: there is
	 * no type icon, the date is shown unformatted, and green and red are hidden, so only orange is
	 * visible.
	 */
	private void loadOperations() {
		
		if (operations != null) {
			if (llOperationsContainer.getChildCount() > 0) {
				llOperationsContainer.removeAllViews();
			}
			for (int i = 0; i < operations.size(); i++) {
				
				final int pos = i;
				final Operation item = operations.get(i);
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View inflated = inflater.inflate(R.layout.listitem_operation, null);
				if (aspectRatio <= 1.5) {
					inflated = inflater.inflate(R.layout.listitem_operation_43, null);
				}
				final View item_tmp = inflated;
				TextView tvDescrip = item_tmp.findViewById(R.id.tvdescrip);
				TextView tvFecha = item_tmp.findViewById(R.id.tvfecha);

				ImageView ivGreen = item_tmp.findViewById(R.id.detalle_green);
				ImageView ivOrange = item_tmp.findViewById(R.id.detalle_orange);
				ImageView ivRed = item_tmp.findViewById(R.id.detalle_red);

				item_tmp.findViewById(R.id.hlfooter).setBackgroundColor(Theme.getBrandColor());

				tvDescrip.setText(item.getDescription());

				if (!item.getSaleDate().isEmpty()) {
					tvFecha.setText(item.getSaleDate());
				} else {
					tvFecha.setText(item.getDeferredSaleDate());
				}

				ivGreen.setImageResource(R.drawable.green);
				ivOrange.setImageResource(R.drawable.orange);
				ivRed.setImageResource(R.drawable.red);
				// Green and red are hidden here, yet both still get listeners below.
				ivGreen.setVisibility(View.INVISIBLE);
				ivRed.setVisibility(View.INVISIBLE);
				

				if (item.getStatus() == 0) {
					ivGreen.setImageResource(R.drawable.green_sel);
				}
			

				if (item.getStatus() == 1) {
					ivGreen.setImageResource(R.drawable.green_sel);
				} else if (item.getStatus() == 2) {
					ivOrange.setImageResource(R.drawable.orange_sel);
				} else if (item.getStatus() == 3) {
					ivRed.setImageResource(R.drawable.red_sel);
				}

				ivGreen.setTag(String.valueOf(item.getId()));
				// Unlike the other two buttons, this listener is attached even when finalizada is
				// true. It also clears the rejection id, and it does not set modified.
				ivGreen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setImageEstado(item_tmp, 1);
						operations.get(pos).setStatus(1);
						operations.get(pos).setSaleDate("");
						operations.get(pos).setIdRejection(0);
					}
				});
				
				ivOrange.setTag(String.valueOf(item.getId()));
				if (!finalizada) {
					ivOrange.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the sale date is passed, which may be empty. There is no
							// fallback to the deferred date.
							showFecha(operations.get(pos).getSaleDate(), 2, pos);
						}
					});
				} 

				ivRed.setTag(String.valueOf(item.getId()));
				if (!finalizada) {
					ivRed.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showMotivoRechazo(operations.get(pos).getIdRejection(), 2, pos);
						}
					});
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llOperationsContainer.addView(item_tmp, lp);
				
			}
		}

	}

	@Override
	public void syncDone(boolean success, SyncHandler handler) {
		if (success) {
			if (handler == handlerGetDeferredSalesRA) {
				// The final list is cleared and refilled rather than replaced, so every reference
				// to it stays valid.
				deferred_sales.clear();
				for (int i = 0; i < handlerGetDeferredSalesRA.getDeferredSales().size(); i++) {
					DeferredSale item = handlerGetDeferredSalesRA.getDeferredSales().get(i);
					deferred_sales.add(item);
				}
				// An empty result hides the whole section instead of showing an empty container.
				if (deferred_sales != null && deferred_sales.size() > 0) {
					loadDeferred();
					llDeferred.setVisibility(View.VISIBLE);
				} else {
					llDeferred.setVisibility(View.GONE);
				}

				operations.clear();
				for (int i = 0; i < handlerGetDeferredSalesRA.getOperations().size(); i++) {
					Operation item = handlerGetDeferredSalesRA.getOperations().get(i);
					operations.add(item);
				}
				if (operations != null && operations.size() > 0) {
					loadOperations();
					llOperations.setVisibility(View.VISIBLE);
				} else {
					llOperations.setVisibility(View.GONE);
				}

			} else if (handler == handlerGetDeferredAvailable) {
				// Shows a message when the availability handler reports that the item does not
				// exist.
				if(!handlerGetDeferredAvailable.getExists()) {
					Utils.showMessage(getResources().getString(R.string.title_no_disponible), getString(R.string.title_ok), this);
				}
			}
		} else {
			// A failed handler that was not cancelled is passed to Utils.checkAccess.
			if (!handler.getCancelled()) {
				Utils.checkAccess(this, handler);
			}
		}

		// Clears the fetch reference on both success and failure, so later comparisons against it
		// no longer match.
		if (handler == handlerGetDeferredSalesRA)
			handlerGetDeferredSalesRA = null;
	
		// Runs for every handler callback, not only the fetch. The dialog is dismissed only while
		// the activity is not finishing.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	private void checkAvailability(int pos) {
	}

	
	/**
	 * Uses the same status-to-icon mapping as the row builders, so one row can be redrawn without
	 * rebuilding the whole list.
	 */
	private void setImageEstado(View v, int estado) {
		ImageView ivGreen = v.findViewById(R.id.detalle_green);
		ImageView ivOrange = v.findViewById(R.id.detalle_orange);
		ImageView ivRed = v.findViewById(R.id.detalle_red);

		ivGreen.setImageResource(R.drawable.green);
		ivOrange.setImageResource(R.drawable.orange);
		ivRed.setImageResource(R.drawable.red);
		
		if (estado == 0) {
			ivGreen.setImageResource(R.drawable.green_sel);
		}
	
		if (estado == 1) {
			ivGreen.setImageResource(R.drawable.green_sel);
		} else if (estado == 2) {
			ivOrange.setImageResource(R.drawable.orange_sel);
		} else if (estado == 3) {
			ivRed.setImageResource(R.drawable.red_sel);
		}
	}
	

	/**
	 * tipo selects the list (1 for deferred sales, 2 for operations) and pos selects the entry.
	 * onActivityResult reads fecha, tipo and pos back from the returned extras to find the item to
	 * update.
	 */
	private void showFecha(String date, int tipo, int pos) {
		
		Intent intent = new Intent(this, NegociacionFecha.class);

		intent.putExtra("fecha", date);
		intent.putExtra("pos", pos);
		intent.putExtra("tipo", tipo);
		
		startActivityForResult(intent, Globals.CODE_FECHA_NEGOCIACION);

	}
	
	private void showMotivoRechazo(Integer idMotivo, int tipo, int pos) {
		
		Intent intent = new Intent(this, NegociacionRechazo.class);

		intent.putExtra("id_motivo", idMotivo);
		intent.putExtra("pos", pos);
		intent.putExtra("tipo", tipo);
		// The reasons list is sent as a Serializable extra.
		intent.putExtra("motivos", motivos);
		
		startActivityForResult(intent, Globals.CODE_MOTIVO_RECHAZO);

	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A chosen date sets status 2 and the sale date, then rebuilds that section. For example,
		// tipo 2 with pos 0 updates operations.get(0) and calls loadOperations.
		if (requestCode == Globals.CODE_FECHA_NEGOCIACION) {
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				String fecha = bundle.getString("fecha");
				int tipo = bundle.getInt("tipo");
				int pos = bundle.getInt("pos");

				switch (tipo)
				{
				case 1:
					deferred_sales.get(pos).setStatus(2);
					deferred_sales.get(pos).setSaleDate(fecha);
					loadDeferred();
					break;
				case 2:
					operations.get(pos).setStatus(2);
					operations.get(pos).setSaleDate(fecha);
					loadOperations();
					break;
				}
				
				// modified is set for any OK result that has data, even when tipo is neither 1 nor
				// 2.
				modified = true;
			}		
					
		} else if (requestCode == Globals.CODE_MOTIVO_RECHAZO) {
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				// getInt returns 0 when id_motivo is absent, and that 0 is stored as the rejection
				// id.
				Integer idMotivo = bundle.getInt("id_motivo");
				int tipo = bundle.getInt("tipo");
				int pos = bundle.getInt("pos");

				switch (tipo)
				{
				case 1:
					deferred_sales.get(pos).setStatus(3);
					deferred_sales.get(pos).setIdRejection(idMotivo);
					loadDeferred();
					break;
				case 2:
					operations.get(pos).setStatus(3);
					operations.get(pos).setIdRejection(idMotivo);
					loadOperations();
					break;
				}

				modified = true;
			}	
		}
	
		super.onActivityResult(requestCode, resultCode, data);

		Utils.forceHideKeyboard(this);
	}
	

	/**
	 * No reference to this handler is kept, so in syncDone it matches neither branch; only the
	 * failure check and the progress-dialog step apply to it.
	 */
	private void setDeferredSales() {
		
		SyncHandlerUpdateDeferredSalesRA handler = new SyncHandlerUpdateDeferredSalesRA(this, this);
		handler.setReceptionId(id_recepcion);
		handler.setDeferredSales(deferred_sales);
		handler.setOperations(operations);
		handler.start();
	}



	/**
	 * If nothing was changed, the screen closes at once. Otherwise "yes" closes without starting
	 * the update, and "no" cancels the prompt and keeps the screen open.
	 */
	private void checkSavedData() {
		if (modified) {

			DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					close();
				}
			};
			DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			};

			Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.si), onYes,
					getString(R.string.no), onNo, false);
		} else {
			close();
		}
	}

	/**
	 * Only accepted deferred sales (status 1) count: types below 5 set kits, type 6 sets offers
	 * and type 9 sets tyres. For example, accepted types 2 and 9 give kits 1, tyres 1 and offers
	 * 0. Operations are not checked.
	 */
	private void checkAcceptedItems() {
		for (int i = 0; i < deferred_sales.size(); i++) {

			if (deferred_sales.get(i).getStatus() == 1) {
				if (deferred_sales.get(i).getType() < 5) {
					selectedKits = 1;
				} else if (deferred_sales.get(i).getType() == 6) {
					selectedOffers = 1;
				} else if (deferred_sales.get(i).getType() == 9) {
					selectedTyres = 1;
				}
			}

		}
	}

	/**
	 * Reports RESULT_CANCELED but still returns the acceptance flags; no update handler is started
	 * on this path.
	 */
	private void close() {

		Bundle bundle = new Bundle();
		bundle.putString("status", "cancel");

		checkAcceptedItems();

		bundle.putInt("tyres", selectedTyres);
		bundle.putInt("ofertes", selectedOffers);
		bundle.putInt("kits", selectedKits);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_CANCELED, intent);

		finish();
	}

	/**
	 * Clears the fetch reference the same way syncDone does, then hands the handler's error text
	 * to Utils.parseHandlerMessage.
	 */
	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		
		if (handler == handlerGetDeferredSalesRA)
			handlerGetDeferredSalesRA = null;
		Utils.parseHandlerMessage(this, handler.getErrorMessage());
	}


}
