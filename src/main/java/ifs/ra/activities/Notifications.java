/*
 * Full-screen screen that downloads the user's notifications, renders each one as a card with a
 * title, an HTML body in a WebView and a date, and on close marks them as seen before finishing
 * with RESULT_OK. onCreate starts the fetch and shows a progress dialog. syncDone receives the
 * callbacks of both sync handlers and tells them apart by comparing references with the two
 * handler fields. Taps on links or images in a body open AmpliarFoto, and activeclick blocks
 * further opens until onActivityResult reports CODE_VIEW_MEDIA.
 */
package ifs.ra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Notification;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetNotifications;
import ifs.ra.sync.SyncHandlerUpdateNotificationStatus;

import java.util.ArrayList;

public class Notifications extends BaseActivity implements SyncHandlerDelegate {

	private ImageView btnCloseDialog;
	private ImageView btnlogo;
	private ImageView btnaceptar;
	private TextView tvDialogTitle;
	private LinearLayout llTextContainer;
	/**
	 * Set false when the media viewer is started and back to true when it returns, so repeated
	 * taps cannot open a second viewer while one is showing.
	 */
	private Boolean activeclick = true;
	/**
	 * Holds the most recently inflated card; loadNotifications reassigns it for every item.
	 */
	private View itemView = null;
	/**
	 * Replaced by the handler's list after each successful fetch, then rendered and stored in
	 * Globals.
	 */
	private ArrayList<Notification> notifications = new ArrayList<>();
	private RelativeLayout headerLayout;
	/**
	 * Kept so syncDone and catchHandlerMessage can recognise this handler by identity; cleared
	 * after its callback.
	 */
	private SyncHandlerGetNotifications handlerGetNotifications = null;
	private SyncHandlerUpdateNotificationStatus handlerUpdateNotificationStatus = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Touching outside the window does not finish the activity, so it can only be left through
		// the two buttons, which first mark the notifications as seen.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notifications);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getViews();
		getBundle();
		setBrandColorMainActivity();
		// The fetch runs asynchronously and the loading dialog shown next is hidden again in
		// syncDone.
		getNotifications();
		loading();
	}

	private void getNotifications() {
		// The activity is passed as both the context and the delegate, so the result arrives in
		// syncDone.
		handlerGetNotifications = new SyncHandlerGetNotifications(this, this);
		handlerGetNotifications.setLang(Globals.getvLanguage());
		handlerGetNotifications.setValidationKey(Globals.getvValidation_key());
		handlerGetNotifications.content = true;
		handlerGetNotifications.start();
	}

	private void markAllNotificationsAsSeen() {
		// Sends the status update with only the validation key; syncDone finishes the activity
		// when this handler reports success.
		handlerUpdateNotificationStatus = new SyncHandlerUpdateNotificationStatus(this, this);
		handlerUpdateNotificationStatus.setStatus((short) 1);
		handlerUpdateNotificationStatus.setValidationKey(Globals.getvValidation_key());
		handlerUpdateNotificationStatus.start();
	}

	private void getViews() {
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		btnlogo = (ImageView) findViewById(R.id.btnlogo);
		btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
		llTextContainer = (LinearLayout) findViewById(R.id.llTextContainer);
		headerLayout = (RelativeLayout) findViewById(R.id.hl0);
		// Both the close icon and the accept icon call close, which does not finish directly but
		// waits for the status update.
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		btnaceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	private void getBundle() {
		getIntent().getExtras();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadNotifications() {
		// Clears earlier cards so a repeated fetch does not duplicate them.
		if (llTextContainer.getChildCount() > 0)
			llTextContainer.removeAllViews();
		for (int i = 0; i < notifications.size(); i++) {
			Notification item = notifications.get(i);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout params come from the addView call at the
			// end of the loop (full width, wrapped height).
			itemView = inflater.inflate(R.layout.listitem_notifications, null);
			final CardView base = (CardView) itemView.findViewById(R.id.card_view);
			// Brand colour with alpha 20 of 255 gives a faint tint behind the card.
			base.setCardBackgroundColor(ColorStateList.valueOf(Theme.getBrandColor()).withAlpha(20));
			TextView title = (TextView) itemView.findViewById(R.id.titleNotification);
			title.setTextColor(Theme.getBrandColor());
			final WebView desc = (WebView) itemView.findViewById(R.id.descriptionNotification);
			TextView date = (TextView) itemView.findViewById(R.id.dateNotification);
			// RTL-direction HTML prefix that loads the bundled font; the non-RTL paths below use
			// an equivalent prefix without dir.
			String head = "<html dir=\"rtl\"><head><style type=\"text/css\">@font-face {font-family: montserrat_regular;"
			+ "src: url(\"file:///android_asset/font/montserrat_regular.ttf\")}body {font-family: montserrat_regular;}</style></head><body>";
			// Types 7 and above, apart from 10–15 and 18–20, show the server's own title and HTML
			// description; for example type 8 or 16 takes this branch, while type 3 or 12 takes
			// the templated branch below.
			if (item.getType() >= 7 && item.getType() != 10 && item.getType() != 11 && item.getType() != 12 && item.getType() != 13 && item.getType() != 14 && item.getType() != 15 && item.getType() != 18 && item.getType() != 19 && item.getType() != 20) {
				desc.loadDataWithBaseURL(null, (Utils.isRTL() ? head : "<html><head><style type=\"text/css\">@font-face {font-family: montserrat_regular;"
						+ "src: url(\"file:///android_asset/font/montserrat_regular.ttf\")}body {font-family: montserrat_regular;}</style></head><body>" ) + item.getDescription(), "text/html", "utf-8", null);
				title.setText(item.getTitle());
				desc.setTag(item.getId());
			} else {
				String bdy;
				// Plate, VIN and NOR are HTML-escaped before they are put into the template.
				String plate = htmlText(item.getPlate());
				String vin = htmlText(item.getVin());
				String nor = htmlText(item.getNor());
				if (!Utils.isRTL())
					head = "<html><head><style type=\"text/css\">@font-face {font-family: montserrat_regular;" + "" +
						"src: url(\" file:///android_asset/font/montserrat_regular.ttf\")}body {font-family: montserrat_regular;}</style></head><body>";
				// Most templated cases replace ##MAT## in a localized string: with VIN and NOR it
				// becomes "plate / vin" plus a line with the NOR abbreviation and NOR; with VIN
				// only, "plate / vin"; without VIN, the plate alone and NOR is dropped. With plate
				// P1, VIN V1 and NOR N1 the body reads "…P1 / V1…<br/>abbr N1". A type that
				// matches no case leaves the WebView unloaded.
				switch (item.getType()) {
					case 0:
						bdy = head + getString(R.string.not_quotation);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 1:
						bdy = head + getString(R.string.not_schedule);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 2:
						bdy = head + getString(R.string.not_reparation);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 3:
						bdy = head + getString(R.string.not_extension);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 4:
						bdy = head + getString(R.string.not_workfile_done);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 5:
						bdy = head + getString(R.string.not_dms_request);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 6:
						bdy = head + getString(R.string.not_action);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 10:
						bdy = head + getString(R.string.not_reception_accepted);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 11:
						bdy = head + getString(R.string.not_warehouse_request_changed);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 12:
						bdy = head + getString(R.string.not_delivery_accepted);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 13:
						// CRM task notices show the fixed string with no substitution.
						desc.loadDataWithBaseURL(null, head + getString(R.string.not_message_crm_task), "text/html", "utf-8", null);
						break;
					case 14:
						bdy = head + getString(R.string.not_message_client_defaulter);
						// Uses the escaped description for ##MAT##, falling back to the plate when
						// the description is empty.
						desc.loadDataWithBaseURL(null, (!item.getDescription().isEmpty() ? bdy.replace("##MAT##", htmlText(item.getDescription())) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
					case 15:
						// The escaped title and plate fill the format placeholders of the string;
						// the link text is appended, and opening it is handled in the touch
						// listener.
						bdy = head + String.format(getString(R.string.not_videocall_created), htmlText(item.getTitle()), plate);
						desc.loadDataWithBaseURL(null, bdy + "<br/>" + getString(R.string.not_videocall_created_link), "text/html", "utf-8", null);
						break;
					case 18:
						bdy = head + getString(R.string.not_create_partner_appointment);
						// Unlike the shared pattern, the NOR line is appended even when the VIN is
						// empty, after the plate alone.
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate))), "text/html", "utf-8", null);
						break;
					case 19:
						// Only the plate is substituted.
						desc.loadDataWithBaseURL(null, (head + getString(R.string.not_deleted_partner_appointment)).replace("##MAT##", plate), "text/html", "utf-8", null);
						break;
					case 20:
						bdy = head + getString(R.string.not_warehouse_request_message_changed);
						desc.loadDataWithBaseURL(null, (!item.getVin().isEmpty() ? (!item.getNor().isEmpty() ? bdy.replace("##MAT##", plate + " / " + vin) +
								"<br/>" + getString(R.string.title_nor_abr) + " " + nor : bdy.replace("##MAT##", plate + " / " + vin)) : bdy.replace("##MAT##", plate)), "text/html", "utf-8", null);
						break;
				}
				// Every templated type gets the same generic title.
				title.setText(getString(R.string.notification));
			}
			desc.setBackgroundColor(Color.TRANSPARENT);
			desc.getSettings().setJavaScriptEnabled(true);
			desc.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the finger-up event on the body WebView is inspected; the hit test
					// tells what lies under the touch point.
					if (v.getId() == R.id.descriptionNotification && event.getAction() == MotionEvent.ACTION_UP) {
						WebView b = (WebView) v;
						WebView.HitTestResult hr = b.getHitTestResult();
						if ((hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
								&& (hr.getExtra().toString().indexOf("https://") > -1 || hr.getExtra().toString().indexOf("http://") > -1))
								|| (hr.getType() == WebView.HitTestResult.IMAGE_TYPE && activeclick)) {
							// An anchor opens the viewer only while activeclick is true; an image
							// already passed that check above. The target URL is sent as the bytes
							// of its string under "SendUrl", with editing off.
							if ((hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE && activeclick)
									|| hr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
								activeclick = false;
								Intent intent = new Intent(Notifications.this, AmpliarFoto.class);
								Bundle bundle = new Bundle();
								bundle.putByteArray("SendUrl", hr.getExtra().toString().getBytes());
								bundle.putBoolean("edit", false);
								intent.putExtras(bundle);
								startActivityForResult(intent, Globals.CODE_VIEW_MEDIA);
							}
							// Consuming the event keeps the WebView from also handling the matched
							// link.
							return true;
						} else if (item.getType() == 15) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(
									Globals.getvLanguage().isEmpty() ? item.getDescription() : item.getDescription()));
							startActivity(intent);
						}
					}
					// Returning false lets the WebView handle scrolling and every other touch
					// itself.
					return false;
				}
			});
			// Formats the timestamp without applying a time zone.
			date.setText(Utils.getStringDateFromTimestampNoTimeZone(item.getNotificationDate()));
			llTextContainer.addView(itemView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Stores the rendered list globally once every card has been added.
		Globals.setvNotifications(this, notifications);
	}

	private void setBrandColorMainActivity() {
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		// Shows the accept icon in its enabled state.
		Theme.setImageViewEnabled(this, btnaceptar, true);
		headerLayout.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setText(getString(R.string.title_notifications));
	}

	/**
	 * Shows the loading dialog, then sends the status update; the activity finishes only after
	 * that update succeeds, otherwise it stays open with the dialog hidden.
	 */
	private void close() {
		loading();
		markAllNotificationsAsSeen();
	}

	/**
	 * Escapes HTML special characters with TextUtils.htmlEncode; null is passed through as null.
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	private void finishActivity() {
		// Returns RESULT_OK with an empty extras bundle and hides the keyboard before finishing.
		Bundle bundle = new Bundle();
		Intent i = new Intent();
		i.putExtras(bundle);
		setResult(RESULT_OK, i);
		Utils.forceHideKeyboard(this);
		finish();
	}

	@Override
	public void syncDone(boolean success, SyncHandler handler) {
		// On success the fetch handler triggers rendering and the update handler triggers
		// finishing; a successful callback carrying the invalid-validation-key or access-denied
		// message is then sent to Utils.checkResult.
		if (success) {
			if (handler == handlerGetNotifications) {
				notifications = handlerGetNotifications.getNotifications();
				loadNotifications();
			} else if (handler == handlerUpdateNotificationStatus) finishActivity();
			if (handler != null && handler.getErrorMessage() != null &&
					(handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY")
							|| handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
				Utils.checkResult(this, -100, false);
			}
		} else {
			// A cancelled handler skips this call, though the dialog is still hidden at the end of
			// the method.
			if (!handler.getCancelled()) hideLoading();
		}
		if (handler == handlerGetNotifications) {
			// Clearing the reference means a later callback can no longer match the finished
			// fetch.
			handlerGetNotifications = null;
		}
		// Runs on every path, so the loading dialog never stays up after a callback.
		hideLoading();
	}

	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		// The fetch handler is forgotten, and the handler's error message is turned into user
		// feedback by Utils.parseHandlerMessage.
		if (handler == handlerGetNotifications) handlerGetNotifications = null;
		Utils.parseHandlerMessage(Notifications.this, handler.getErrorMessage());
	}

	private void loading() {
		// A dialog is created only when none exists, so the call from onCreate and the later call
		// from close do not stack dialogs.
		if (progressDialog == null) {
			DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};
			progressDialog = Utils.showNewProgressDialog(Notifications.this, progressDialog, getResources().getString(R.string.cargandorecepciones));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Re-enables link and image taps once the media viewer returns, whatever its result code.
		if (requestCode == Globals.CODE_VIEW_MEDIA) activeclick = true;
	}
}
