package ifs.ra.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.Recorrido;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetListaWFTrack;
import ifs.ra.sync.SyncHandlerGetTextoLegal;
import ifs.ra.sync.SyncHandlerGetVehicleClients;
import ifs.ra.sync.SyncHandlerUpdateTextosLegales;
import ifs.ra.views.ExpandableTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Preview of a delivery. It shows checklist results, test-drive tracks, the bill PDF and the legal
 * texts. Results from sync handlers and from the bill download come back to this activity.
 */
public class DeliveryPreview extends BaseActivity
		implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {
	private ImageView btnBill, btnfirma, btnAcceptance;
	private Delivery delivery;
	private LinearLayout lipvs, lipvsTitle, llTracksContainer;
	private TextView tvMarcaNombre;
	private int layout;
	private ArrayList<IpvMaestro> datosMae = new ArrayList<IpvMaestro>();
	private ArrayList<IpvMaestroDetalle> datos = new ArrayList<IpvMaestroDetalle>();
	private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();
	private ArrayList<ifs.ra.obj.TextoLegal> textoslegales = new ArrayList<>();
	private Double finalPriceWithTax;
	private String bill_url;
	private SyncHandlerGetTextoLegal handlerGetTextoLegal = null;
	private SyncHandlerUpdateTextosLegales handlerUpdateTextosLegales = null;
	private SyncHandlerGetListaWFTrack handlerGetListaWFTrack = null;
	private SyncHandlerGetVehicleClients handlerGetVehicleClients;
	private ArrayList<Recorrido> tracks = new ArrayList<>();

	private long vehicle_client_id, vehicle_id;
	private Dialog progressDialog;
	private boolean bRegenerateLegaltext;
	private Button btnWorkshop;
	private float density = 1f;
	private int num_tracks;

	@Override
	public void catchHandlerMessage(SyncHandler syncHandler) {
		// Clears whichever handler finished so that its field is null again. The error message is
		// parsed for every handler, whichever one it is.
		if (syncHandler == handlerGetTextoLegal) {
			handlerGetTextoLegal = null;
		}
		if (syncHandler == handlerUpdateTextosLegales) {
			handlerUpdateTextosLegales = null;
		}
		if (syncHandler == handlerGetListaWFTrack) {
			handlerGetListaWFTrack = null;
		}
		if (syncHandler == handlerGetVehicleClients) {
			handlerGetVehicleClients = null;
		}
		Utils.parseHandlerMessage(this, syncHandler.getErrorMessage());
	}

	private void getLegalTexts(boolean show, boolean useVehicleClients) {
		handlerGetTextoLegal = new SyncHandlerGetTextoLegal(this, this);
		handlerGetTextoLegal.setIdRecepcion(Long.parseLong(String.valueOf(delivery.getId())));
		handlerGetTextoLegal.show = show;

		// A Mexican locale sends "MX" instead of its language. Any other locale sends the
		// upper-cased language code, so "es" becomes "ES".
		Locale l = getResources().getConfiguration().locale;
		if (l.getCountry().equalsIgnoreCase("MX")) {
			handlerGetTextoLegal.setIdioma("MX");
		} else {
			handlerGetTextoLegal.setIdioma(l.getLanguage().toUpperCase());
		}

		handlerGetTextoLegal.setSource(5);
		// Vehicle ids are sent only on request. Otherwise the handler keeps its own defaults for
		// them.
		if (useVehicleClients) {
			handlerGetTextoLegal.vehicle_client_id = vehicle_client_id;
			handlerGetTextoLegal.vehicle_id = vehicle_id;
		}
		handlerGetTextoLegal.start();
	}

	private void showLegalTexts() {
		// Showing the texts clears the regenerate flag before the result for request 43 comes
		// back.
		bRegenerateLegaltext = false;
		Intent iTracks = new Intent(DeliveryPreview.this, LegalTextGroup.class);
		iTracks.putExtra("textoslegales", textoslegales);
		iTracks.putExtra("company_name", tvMarcaNombre.getText());
		iTracks.putExtra("preu_final", finalPriceWithTax);
		iTracks.putExtra("branch_id", delivery.getBranch_Id());
		startActivityForResult(iTracks, 43);
	}

	private void showBill() {
		// The dialog is kept in a field so that showDownload can dismiss it when the download
		// finishes.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
		Downloader downloader = new Downloader(this);
		downloader.setListener(this);
		String filename = String.format("bill_%s.pdf", String.valueOf(delivery.getId()));
		// Removes "amp;" so HTML-escaped ampersands become plain ones: "a=1&amp;b=2" becomes
		// "a=1&b=2". The file name is built from the delivery id: id 12 gives "bill_12.pdf".
		downloader.execute(bill_url.replace("amp;", ""), filename);
	}

	@Override
	public void showDownload(File file, boolean success) {
		// The dialog is dismissed only while the activity is still alive. Otherwise the field is
		// left as it is.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		// The authority has to match a FileProvider declared for the app. getUriForFile throws if
		// the file lies outside that provider's configured paths.
		Uri uri = FileProvider.getUriForFile(this, "ifs.ra.fileprovider", file);

		// Grant temporary access to the content URI
		List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// The query runs before the data and type are set, so permission is granted to every
		// activity that matches a bare ACTION_VIEW intent.
		for (ResolveInfo resolveInfo : resInfoList) {
			grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, 72);
	}

	private void loadChecklists() {
		LinearLayout llgrID = new LinearLayout(this);
		llgrID.setOrientation(LinearLayout.VERTICAL);
		LinearLayout llgrIPV = new LinearLayout(this);
		llgrIPV.setOrientation(LinearLayout.VERTICAL);

		String ipvid, titulo;
		if (ipvs.size() > 0) {
			lipvsTitle.setVisibility(View.VISIBLE);
		} else {
			lipvsTitle.setVisibility(View.GONE);
		}
		String strcomentarias = "";
		boolean firstipv = false;
		for (int i = 0; i < ipvs.size(); i++) {
			Ipv ipv = ipvs.get(i);
			ipvid = String.valueOf(ipv.getId());
			titulo = ipv.getTitulo();

			if (ipv.getReport() != 0) {
				if (getShowInspeccion(ipv)) {

					Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
					TextView txtMaeTit = new TextView(this);
					txtMaeTit.setText(titulo);
					txtMaeTit.setTextColor(Color.BLACK);
					txtMaeTit.setTypeface(typeface, Typeface.BOLD);
					txtMaeTit.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
					LinearLayout.LayoutParams layoutChecklistTitle = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					// The 40 px top gap depends on the position in ipvs, not on what has been
					// shown. If the first ipv is hidden, the next title shown still gets the 40 px
					// gap.
					if (i > 0) {
						layoutChecklistTitle.setMargins(0, 40, 0, 0);
					} else {
						layoutChecklistTitle.setMargins(0, 10, 0, 0);
					}
					txtMaeTit.setPadding(5, 5, 5, 5);
					txtMaeTit.setLayoutParams(layoutChecklistTitle);
					lipvs.addView(txtMaeTit, layoutChecklistTitle);
					firstipv = true;
				}
			}

			if (ipv.getReport() == 1) {
				loadIpvMaestros(ipv);
				// datosMae is read right after loadIpvMaestros(ipv), so it has to hold the masters
				// of this ipv at this point.
				if (datosMae != null && datosMae.size() > 0) {
					new LinearLayout(this).setOrientation(LinearLayout.VERTICAL);
					for (int j = 0; j < datosMae.size(); j++) {
						IpvMaestro maestro = datosMae.get(j);
						if (getShowMaestro(maestro)) {
							Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
							TextView txtType = new TextView(this);
							txtType.setText(maestro.getTitulo());
							txtType.setTextColor(Color.BLACK);
							txtType.setTypeface(typeface, Typeface.BOLD);
							txtType.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
							txtType.setPadding(10, 5, 5, 5);
							LinearLayout.LayoutParams layoutChecklistType = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							layoutChecklistType.setMargins(0, 0, 0, 0);
							txtType.setLayoutParams(layoutChecklistType);
							lipvs.addView(txtType, layoutChecklistType);

							View separator = new View(this);
							separator.setBackgroundColor(Color.BLACK);

							lipvs.addView(separator, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
						}
						// Details are loaded and drawn even when the master's header is hidden by
						// getShowMaestro.
						loadIpvMaestroDetalles(maestro);
						boolean izquierda = true;
						// Tracks whether the current row has been added to lipvs. It is reset for
						// every master, so a half-filled row never carries over into the next
						// master.
						boolean filaGuardada = false;
						LinearLayout llfilaIpv = new LinearLayout(this);
						if (datos != null && datos.size() > 0) {
							for (int k = 0; k < datos.size(); k++) {
								IpvMaestroDetalle dato = datos.get(k);
								// A detail is drawn only if it has a nonzero status or a non-empty
								// observation. Details with neither are skipped and do not take a
								// slot in the row.
								if (dato.getStatus() != 0 || !dato.getObservaciones().equalsIgnoreCase("")) {
									// two details per row: a new row starts on the left one
									if (izquierda) {
										llfilaIpv = new LinearLayout(this);
										llfilaIpv.setOrientation(LinearLayout.HORIZONTAL);
									}
									strcomentarias = strcomentarias + " " + dato.getDescripcion();
									LinearLayout llterzo = new LinearLayout(this);
									llterzo.setOrientation(LinearLayout.HORIZONTAL);

									int colorChecklist = Color.BLACK;

									Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
									TextView txtValorTitle = new TextView(this);
									txtValorTitle.setText(" - " + dato.getDescripcion());
									txtValorTitle.setTextColor(colorChecklist);
									txtValorTitle.setTypeface(typeface);
									// Detail column width is 210 on normal-size screens and 270
									// otherwise. It is scaled only when density is above 1: at
									// density 2 it becomes 420 px.
									int sLength = (layout == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? 210 : 270;
									if (density > 1) {
										sLength = (int) (sLength * density);
									}
									LinearLayout.LayoutParams layoutChecklistValor = new LinearLayout.LayoutParams(
											sLength, LayoutParams.WRAP_CONTENT);
									layoutChecklistValor.setMargins(14, 4, 0, 0);
									txtValorTitle.setLayoutParams(layoutChecklistValor);
									llterzo.addView(txtValorTitle, layoutChecklistValor);

									ImageView img1 = new ImageView(this);
									ImageView img2 = new ImageView(this);
									ImageView img3 = new ImageView(this);
									img1.setImageResource(R.drawable.detalle_green);
									// The orange icon exists only for type 0. Status 2 is
									// highlighted only for that type, so a type other than 0 with
									// status 2 shows no active icon.
									if (dato.getType() == 0) {
										img2.setImageResource(R.drawable.detalle_orange);
									}
									img3.setImageResource(R.drawable.detalle_red);
									if (dato.getStatus() == 1) {
										img1.setImageResource(R.drawable.detalle_green_active);
									} else if (dato.getStatus() == 2 && dato.getType() == 0) {
										img2.setImageResource(R.drawable.detalle_orange_active);
									} else if (dato.getStatus() == 3) {
										img3.setImageResource(R.drawable.detalle_red_active);
									}
									// Icons are 20 px, scaled the same way: 40 px at density 2.
									int iconoSize = (density > 1) ? (int) (20 * density) : 20;

									LinearLayout.LayoutParams layoutIcono = new LinearLayout.LayoutParams(iconoSize,
											iconoSize);
									layoutIcono.setMargins(4, 4, 0, 0);
									img1.setLayoutParams(layoutIcono);
									llterzo.addView(img1, layoutIcono);

									img2.setLayoutParams(layoutIcono);
									if (dato.getType() == 0) {
										llterzo.addView(img2, layoutIcono);
									}
									img3.setLayoutParams(layoutIcono);
									llterzo.addView(img3, layoutIcono);

									TextView txtObservaciones = new TextView(this);
									txtObservaciones.setText(dato.getObservaciones());
									txtObservaciones.setTextColor(Color.BLACK);
									int sizeObservacion = (layout == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? 170
											: 200;

									if (density > 1) {
										sizeObservacion = (int) (sizeObservacion * density);
									}

									LinearLayout.LayoutParams layoutChecklistObservacion = new LinearLayout.LayoutParams(
											sizeObservacion, LayoutParams.WRAP_CONTENT);
									layoutChecklistObservacion.setMargins(18, 4, 0, 0);
									txtObservaciones.setLayoutParams(layoutChecklistObservacion);
									llterzo.addView(txtObservaciones, layoutChecklistObservacion);

									llfilaIpv.addView(llterzo, new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT));

									if (!izquierda) {
										filaGuardada = true;
										lipvs.addView(llfilaIpv, new LayoutParams(LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT));
									} else {
										filaGuardada = false;
									}
									izquierda = !izquierda;
								}
							}
							// An odd number of drawn details leaves the last row with only its
							// left cell, and that row is added here. If no detail qualifies,
							// filaGuardada is still false, so an empty row view is added.
							if (!filaGuardada) {
								lipvs.addView(llfilaIpv,
										new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							}
						}
					}
				}
			}

		}
		// This overrides the title visibility set before the loop. The section is shown only when
		// at least one ipv title was actually added.
		if (firstipv) {
			lipvs.setVisibility(View.VISIBLE);
			lipvsTitle.setVisibility(View.VISIBLE);
		} else {
			lipvs.setVisibility(View.GONE);
			lipvsTitle.setVisibility(View.GONE);
		}

	}

	/**
	 * Applies the brand color to the title bar, the close button and the workshop button, and
	 * enables the action icons.
	 */
	private void loadColors() {
		Theme.setImageViewEnabled(this, btnfirma, true);
		Theme.setImageViewEnabled(this, btnBill, true);
		Theme.setImageViewEnabled(this, (ImageView) findViewById(R.id.btnaceptar), true);
		Theme.setImageViewEnabled(this, btnAcceptance, true);
		TextView dialogtitle = (TextView) findViewById(R.id.tvDialogTitle);
		dialogtitle.setBackgroundColor(Theme.getBrandColor());
		ImageView close = (ImageView) findViewById(R.id.btnCloseDialog);
		close.setBackgroundColor(Theme.getBrandColor());
		RelativeLayout rlytdialogtitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
		rlytdialogtitlebar.setBackgroundColor(Theme.getBrandColor());
		btnWorkshop.setBackgroundColor(Theme.getBrandColor());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// 1238 has to match the request code used in storagePermissionCheck.
			case 1238: {
				// The bill opens only if the first permission in the result is granted. An empty
				// result, which happens when the request is cancelled, does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showBill();
				}
			}
		}
	}

	/**
	 * From API 33 the media permissions replace the storage ones. The request is made only when
	 * every permission in the group is denied. If any one is already granted, the bill is opened
	 * straight away.
	 */
	private void storagePermissionCheck() {
		if (Build.VERSION.SDK_INT >= 33) {
			if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				String[] permission = new String[] { Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO };
				requestPermissions(permission, 1238);
			} else {
				showBill();
			}
		} else {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				String[] permission = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };
				requestPermissions(permission, 1238);
			} else {
				showBill();
			}
		}
	}

	private void addTracks() {
		// With no connection nothing is requested, so no callback comes and the tracks stay as
		// they are.
		if (Utils.checkInternetConnection(this)) {
			handlerGetListaWFTrack = new SyncHandlerGetListaWFTrack(this, this);
			handlerGetListaWFTrack.setIdRa(String.valueOf(delivery.getId()));
			handlerGetListaWFTrack.setSource(String.valueOf(5));
			handlerGetListaWFTrack.start();
		}
	}

	private void loadTracks(LinearLayout llrecorridos) {
		boolean bFirstTime = true;
		for (int i = 0; i < tracks.size(); i++) {
			Recorrido track = tracks.get(i);
			// num_tracks is a field and is not reset here. Numbering and the visibility check
			// therefore carry on from earlier calls.
			num_tracks++;
			// The header row is added once, before the first track. With no tracks, neither a
			// header nor any rows are added.
			if (bFirstTime) {
				LinearLayout llTitles = new LinearLayout(this);
				llTitles.setOrientation(LinearLayout.HORIZONTAL);

				TextView tvRecID = new TextView(this);
				tvRecID.setText(getResources().getString(R.string.numrecep));
				tvRecID.setTextColor(Color.BLACK);
				tvRecID.setTypeface(null, Typeface.BOLD);
				tvRecID.setGravity(Gravity.START | Gravity.BOTTOM);

				// Column weights are 0.5, 1, 1, 1, 1 and 3, out of a total of 7.5. Before margins,
				// the comment column gets 3/7.5, which is 40% of the width. Data rows use the same
				// weights so the columns line up with the header.
				LinearLayout.LayoutParams lySwitch = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
				lySwitch.setMargins(4, 4, 0, 0);
				tvRecID.setLayoutParams(lySwitch);
				llTitles.addView(tvRecID, lySwitch);

				TextView tvStartTime = new TextView(this);
				tvStartTime.setText(getResources().getString(R.string.fecha));
				tvStartTime.setTextColor(Color.BLACK);
				tvStartTime.setTypeface(null, Typeface.BOLD);
				tvStartTime.setGravity(Gravity.START | Gravity.BOTTOM);

				LinearLayout.LayoutParams lyRecorrido = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
						1.0f);
				lyRecorrido.setMargins(4, 4, 0, 0);
				tvStartTime.setLayoutParams(lyRecorrido);
				llTitles.addView(tvStartTime, lyRecorrido);

				TextView tvTimeUnits = new TextView(this);
				tvTimeUnits.setText(getResources().getString(R.string.title_time_units));
				tvTimeUnits.setTextColor(Color.BLACK);
				tvTimeUnits.setTypeface(null, Typeface.BOLD);
				tvTimeUnits.setGravity(Gravity.END | Gravity.BOTTOM);
				tvTimeUnits.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams lyRecorridoTime = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
						1.0f);
				lyRecorridoTime.setMargins(8, 4, 0, 0);
				tvTimeUnits.setLayoutParams(lyRecorridoTime);
				llTitles.addView(tvTimeUnits, lyRecorridoTime);

				TextView tvDistanceUnits = new TextView(this);
				String unidad = getResources().getString(R.string.km_rec);

				// Any unit-system value above 0 switches the header to miles.
				if (Globals.getvUnitsSystem(DeliveryPreview.this) > 0)
					unidad = getResources().getString(R.string.millas_rec);

				tvDistanceUnits.setText(unidad);
				tvDistanceUnits.setTextColor(Color.BLACK);
				tvDistanceUnits.setTypeface(null, Typeface.BOLD);
				tvDistanceUnits.setGravity(Gravity.END | Gravity.BOTTOM);

				LinearLayout.LayoutParams lyDistanceUnits = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
						1.0f);
				lyDistanceUnits.setMargins(8, 4, 0, 0);
				tvDistanceUnits.setLayoutParams(lyDistanceUnits);
				llTitles.addView(tvDistanceUnits, lyDistanceUnits);

				TextView tvName = new TextView(this);
				tvName.setText(getResources().getString(R.string.Probador));
				tvName.setTextColor(Color.BLACK);
				tvName.setTypeface(null, Typeface.BOLD);
				tvName.setGravity(Gravity.END | Gravity.BOTTOM);

				LinearLayout.LayoutParams lyName = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
				lyName.setMargins(8, 4, 0, 0);
				tvName.setLayoutParams(lyName);
				llTitles.addView(tvName, lyName);

				TextView tvComment = new TextView(this);
				tvComment.setText(getResources().getString(R.string.title_comments));
				tvComment.setTextColor(Color.BLACK);
				tvComment.setTypeface(null, Typeface.BOLD);
				tvComment.setGravity(Gravity.START | Gravity.BOTTOM);
				tvComment.setVisibility(View.VISIBLE);

				LinearLayout.LayoutParams lyComment = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 3.0f);
				lyComment.setMargins(24, 4, 0, 0);
				tvComment.setLayoutParams(lyComment);
				llTitles.addView(tvComment, lyComment);

				llrecorridos.addView(llTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				bFirstTime = false;
			}

			LinearLayout llRecorridoDetail = new LinearLayout(this);
			llRecorridoDetail.setOrientation(LinearLayout.HORIZONTAL);

			TextView tvRecId = new TextView(this);
			tvRecId.setText(String.valueOf(num_tracks));
			tvRecId.setTextColor(Color.BLACK);
			tvRecId.setGravity(Gravity.START);

			LinearLayout.LayoutParams lyRecId = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f);
			lyRecId.setMargins(4, 4, 0, 0);
			tvRecId.setLayoutParams(lyRecId);
			llRecorridoDetail.addView(tvRecId, lyRecId);

			String starttime = Utils.formatDateTime(Utils.FORMAT_DATE, track.getHoraSalida());
			String onlynumbers = Utils.getDateTimeFormat(starttime, DeliveryPreview.this);

			TextView tvRecorridoStart = new TextView(this);
			tvRecorridoStart.setText(onlynumbers);
			tvRecorridoStart.setTextColor(Color.BLACK);
			tvRecorridoStart.setGravity(Gravity.START);

			LinearLayout.LayoutParams lyRecorridoStart = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					1.0f);
			lyRecorridoStart.setMargins(4, 4, 0, 0);
			tvRecorridoStart.setLayoutParams(lyRecorridoStart);
			llRecorridoDetail.addView(tvRecorridoStart, lyRecorridoStart);

			TextView tvRecorridoTime = new TextView(this);
			String datelap = getDifferenceDate(track.getHoraSalida(), track.getHoraLlegada());
			tvRecorridoTime.setText(datelap);
			tvRecorridoTime.setTextColor(Color.BLACK);
			tvRecorridoTime.setGravity(Gravity.END);

			LinearLayout.LayoutParams lyRecorridoTime = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					1.f);
			lyRecorridoTime.setMargins(8, 4, 0, 0);
			tvRecorridoTime.setLayoutParams(lyRecorridoTime);
			llRecorridoDetail.addView(tvRecorridoTime, lyRecorridoTime);

			// Distance
			String distance = Utils.formatDistance(this, track.getKmLlegada() - track.getKmSalida());

			TextView tvRecorridoDistance = new TextView(this);
			tvRecorridoDistance.setText(distance);
			tvRecorridoDistance.setTextColor(Color.BLACK);
			tvRecorridoDistance.setGravity(Gravity.END | Gravity.BOTTOM);

			LinearLayout.LayoutParams lyRecorridoDistance = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					1.0f);
			lyRecorridoDistance.setMargins(8, 4, 0, 0);
			tvRecorridoDistance.setLayoutParams(lyRecorridoDistance);
			llRecorridoDetail.addView(tvRecorridoDistance, lyRecorridoDistance);

			TextView tvName = new TextView(this);
			tvName.setText(track.getNombreProbador());
			tvName.setTextColor(Color.BLACK);
			tvName.setGravity(Gravity.END | Gravity.BOTTOM);

			LinearLayout.LayoutParams lyName = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			lyName.setMargins(8, 4, 0, 0);
			tvName.setLayoutParams(lyName);
			llRecorridoDetail.addView(tvName, lyName);

			// Inflated without a parent. The layout params are set by hand just below, before the
			// view is added to the row.
			ExpandableTextView tvRecorridoComment = (ExpandableTextView) getLayoutInflater()
					.inflate(R.layout.expandable_textview, null);
			tvRecorridoComment.setText(track.getComentarios());
			tvRecorridoComment.setGravity(Gravity.START | Gravity.BOTTOM);

			tvRecorridoComment.setCollapsed(true);

			LinearLayout.LayoutParams lyRecorridoComment = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					3.0f);
			lyRecorridoComment.setMargins(24, 4, 0, 0);
			tvRecorridoComment.setLayoutParams(lyRecorridoComment);
			llRecorridoDetail.addView(tvRecorridoComment, lyRecorridoComment);

			llrecorridos.addView(llRecorridoDetail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		}
		// The container stays visible if an earlier call counted tracks, even when this list is
		// empty.
		if (num_tracks > 0) {
			llTracksContainer.setVisibility(View.VISIBLE);
		} else {
			llTracksContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits the gap between two times into whole minutes and leftover seconds. Example: 125000 ms
	 * gives "2m 5s". Minutes are not capped at 60, so 3725000 ms gives "62m 5s". If date2 is
	 * before date1 both parts come out negative, since Java division truncates toward zero: -65000
	 * ms gives "-1m -5s".
	 */
	private String getDifferenceDate(Date date1, Date date2) {
		long diff = date2.getTime() - date1.getTime();

		long diffMinutes = diff / (60 * 1000);

		long diffSeconds = (diff - 60 * 1000 * diffMinutes) / 1000;

		return String.valueOf(diffMinutes) + "m " + String.valueOf(diffSeconds) + "s";
	}

}
