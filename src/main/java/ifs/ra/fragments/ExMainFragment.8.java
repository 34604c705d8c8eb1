package ifs.ra.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.ExActivity;
import ifs.ra.activities.ExSearchAction;
import ifs.ra.db.DB_Recep;
import ifs.ra.obj.Averia;
import ifs.ra.sync.SyncHandlerDelegate;

import java.util.ArrayList;

/**
 * Fragment that lists the actions (Averia) of the current repair and changes their status, one at
 * a time or all pending ones together.
 */
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate {

	public Dialog progressDialog2;

	public ArrayList<Averia> actions = new ArrayList<>();
	public static boolean createting_access = false;
	public Boolean bSendAll;
    public boolean visible_btnElements = true;
	private TextView tvExtensionType;
	private TextView tvLabelExtensionType;
	/**
	 * Contact method chosen in the send-to-client modal: 0 = none, 4 = mail, 3 = SMS. It is reset
	 * to 0 each time the modal opens.
	 */
	private short acceptance_contact_method = 0;

	/**
	 * When send_all is true, the chosen status goes to every pending action and pos is ignored.
	 * Status 1 is applied right after the yes/no confirmation. Status 2 goes through
	 * sendClientAction, which can block it or ask for a contact method first.
	 */
	private void showChangeStatusMenu(final View btnElements, final Averia action, final int pos, final boolean send_all) {
		MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();

		builder.setDropdownGravity(Gravity.END);

		builder.section(section -> {
			section.item(item -> {
				item.setLabel(getString(R.string.action_status_1));
				item.setViewBoundCallback(view -> {
					changeFontType(view);
					return null;
				});
				item.setCallback(() -> {
					DialogInterface.OnClickListener o1 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// createting_access is cleared on both yes and no, so either answer
							// releases the flag.
							createting_access = false;
							dialog.cancel();
							if (send_all) {
								sendAll((short) 1);
							} else {
								// pos indexes into actions, so the list must not be reordered or
								// shrunk while the confirmation dialog is open.
								Utils.getExActivity(ExMainFragment.this).updateStatus(pos, action.getAveria(), 1, actions.get(pos).getId(), acceptance_contact_method);
							}
						}
					};
					DialogInterface.OnClickListener o2 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createting_access = false;
							dialog.cancel();
						}
					};
					Utils.showTwoButtonsMessage(getActivity(), getString(R.string.action_change_status), getString(R.string.si), o1, getString(R.string.no), o2, false);
					return null;
				});
				return item;
			});
			section.item(item -> {
				item.setLabel(getString(R.string.action_status_2));
				item.setViewBoundCallback(view -> {
					changeFontType(view);
					return null;
				});
				item.setCallback(() -> {
					DialogInterface.OnClickListener o1 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createting_access = false;
							dialog.cancel();
							sendClientAction(pos, action.getAveria(), send_all);
						}
					};
					DialogInterface.OnClickListener o2 = new DialogInterface.OnClickListener()  {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createting_access = false;
							dialog.cancel();
						}
					};
					Utils.showTwoButtonsMessage(getActivity(), getString(R.string.action_change_status), getString(R.string.si), o1, getString(R.string.no), o2, false);
					return null;
				});
				return item;
			});
			return section;
        });

		MaterialPopupMenu popupMenu = builder.build();
		popupMenu.show(getActivity(), btnElements);
		// Re-allow the elements button shortly after the menu is shown
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				visible_btnElements = true;
			}
		}, 180);
    }


	private void loading2(String message) {
		// A new progress dialog opens only if neither this fragment nor the activity already shows
		// one, so dialogs never stack.
		if (progressDialog2 == null && ((ExActivity)Utils.getExActivity(this)).progressDialog == null) {
			progressDialog2 = Utils.showNewProgressDialog(Utils.getExActivity(ExMainFragment.this), progressDialog2, message);
		}
	}

	public void hideLoading2() {
		if (Utils.checkActivityIsFinishing(Utils.getExActivity(ExMainFragment.this))) {
			return;
		}
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			// Nulling the field lets the next loading2 call create a new dialog.
			progressDialog2 = null;
		}
	}

	private Boolean checkHaveKits(Long workfileId) {
	    Boolean tieneKits = false;
		// Ids of 0 or less return false without opening the database. A null workfileId throws on
		// unboxing.
		if (workfileId > 0) {
            DB_Recep db_recep = new DB_Recep(getActivity());
            try {
                db_recep.abrir();
            } catch (Exception e) {
                e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
            }
            tieneKits = db_recep.tieneKits(workfileId);
            db_recep.cerrar();
        }
        return tieneKits;
    }

	public void sendClientAction(int pos, String description, boolean send_all) {
		boolean action_pending = false;

		// Any action still in status 1 blocks sending to the client, whether for one action or for
		// all.
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i).status == 1) {
				action_pending = true;
				break;
			}
		}
		if (action_pending) {
			Utils.showMessage(getString(R.string.title_action_status_pending_advisor), getString(R.string.title_ok), getActivity());
		} else {
			showSendActionModal(getActivity(), pos, description, send_all);
		}
	}

	public void showSendActionModal(Activity activity, int pos, String description, boolean send_all) {
		acceptance_contact_method = 0;
		Dialog dialog = new Dialog(activity, R.style.RADialog);
		dialog.setContentView(R.layout.send_action_dialog);
		TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		RelativeLayout clDialogTitlebar = dialog.findViewById(R.id.clDialogTitlebar);
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		TextView tvInfoLabel = dialog.findViewById(R.id.tvInfoLabel);
        ImageView btnClose = dialog.findViewById(R.id.btnCloseDialog);
        btnClose.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(activity, btnClose, true, Theme.getTextColor(), Theme.getTextColor());
		String title = activity.getResources().getString(R.string.title_Informacion);
		tvDialogTitle.setText(title);
		Button dialogButtonContinue = dialog.findViewById(R.id.btnContinue);
		ImageView chkAcceptanceMail = dialog.findViewById(R.id.chkAcceptanceMail);
		ImageView chkAcceptanceSMS = dialog.findViewById(R.id.chkAcceptanceSMS);
		TextView tvAcceptanceSMS = dialog.findViewById(R.id.tvAcceptanceSMS);
        // Continue stays disabled, with the disabled-colour stroke, until a contact method is
        // picked. The cast requires the button background to be a GradientDrawable.
        dialogButtonContinue.setEnabled(false);
        GradientDrawable drawable = (GradientDrawable) dialogButtonContinue.getBackground();
        drawable.setStroke(4, Theme.getDisabledColor());

        // When the SMS setting is 0, the SMS option is hidden entirely. Otherwise it is only
        // disabled when the customer has no mobile number.
        if (Globals.getvSMS() == 0) {
            chkAcceptanceSMS.setVisibility(View.GONE);
            tvAcceptanceSMS.setVisibility(View.GONE);
        }

        // Contact methods: 4 = mail, 3 = SMS
        chkAcceptanceMail.setOnClickListener(view -> checkAcceptance((short) 4, chkAcceptanceMail, chkAcceptanceSMS, dialogButtonContinue));

        chkAcceptanceSMS.setOnClickListener(view -> checkAcceptance((short) 3, chkAcceptanceMail, chkAcceptanceSMS, dialogButtonContinue));

        if (getReparation().getMatricula().getMail().isEmpty()) {
            chkAcceptanceMail.setEnabled(false);
            Theme.setImageViewEnabled(activity, chkAcceptanceMail, false);
        } else {
            chkAcceptanceMail.setEnabled(true);
            Theme.setImageViewEnabled(activity, chkAcceptanceMail, true);
        }

        if (getReparation().getMatricula().getMobile().isEmpty()) {
            chkAcceptanceSMS.setEnabled(false);
            Theme.setImageViewEnabled(activity, chkAcceptanceSMS, false);
        } else {
            chkAcceptanceSMS.setEnabled(true);
            Theme.setImageViewEnabled(activity, chkAcceptanceSMS, true);
        }
        // The info label shows only when neither mail nor mobile is present. In that case no
        // option can be picked and Continue never enables.
        if (getReparation().getMatricula().getMail().isEmpty() && getReparation().getMatricula().getMobile().isEmpty()) {
            tvInfoLabel.setVisibility(View.VISIBLE);
        } else {
            tvInfoLabel.setVisibility(View.GONE);
        }

		dialogButtonContinue.setOnClickListener(view -> {
            dialog.cancel();
            if (send_all) {
                sendAll((short) 2);
            } else {
                Utils.getExActivity(ExMainFragment.this).updateStatus(pos, description, 2, actions.get(pos).getId(), acceptance_contact_method);
            }
        });

		btnClose.setOnClickListener(view -> dialog.cancel());

		// Not cancelable, so only Continue or the close button dismisses the modal.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void checkAcceptance(short contact_method, ImageView chkAcceptanceMail, ImageView chkAcceptanceSMS, Button dialogButtonContinue) {
        // Tapping the method that is already selected clears the choice back to 0.
        if (acceptance_contact_method == contact_method) {
            acceptance_contact_method = 0;
        } else {
            acceptance_contact_method = contact_method;
        }
        if (contact_method == 4) {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox);
            chkAcceptanceMail.setImageResource(R.drawable.checkbox_checked);
            dialogButtonContinue.setEnabled(true);
            GradientDrawable drawable = (GradientDrawable) dialogButtonContinue.getBackground();
            drawable.setStroke(4, Theme.getSecondaryColor());
        } else if (contact_method == 3) {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox_checked);
            chkAcceptanceMail.setImageResource(R.drawable.checkbox);
            dialogButtonContinue.setEnabled(true);
            GradientDrawable drawable = (GradientDrawable) dialogButtonContinue.getBackground();
            drawable.setStroke(4, Theme.getSecondaryColor());
        } else {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox);
            chkAcceptanceMail.setImageResource(R.drawable.checkbox);
        }
	}

	/**
	 * Only actions that are not deleted and are in status 0 or 11 are sent. The list may be empty.
	 * Any exception sets bSendAll to false instead of propagating.
	 */
	private void sendAll(short newStatus) {
		try {
			ArrayList<Averia> pending_actions = new ArrayList<>();

			for (int i = 0; i < actions.size(); i++) {
				Averia action = actions.get(i);
                if (!action.getDeleted() && (action.status == 0 || action.status == 11)) {
					pending_actions.add(action);
				}
			}
			if (Utils.getExActivity(this) != null) {
				Utils.getExActivity(this).updateMultipleActionStatus(pending_actions, newStatus, acceptance_contact_method);
			}
		} catch (Exception e) {
			bSendAll = false;
		}
	}

	public boolean existActionsPendingToSend() {
		boolean action_pending = false;

		// This scans backwards, but the result is the same as a forward scan: true if any action
		// is sendable by the sendAll rule.
		for (int i = actions.size() - 1; i >= 0; i--) {
			Averia action = actions.get(i);
            if (!action.getDeleted() && (action.status == 0 || action.status == 11)) {
				action_pending = true;
				break;
			}
		}
		return action_pending;
	}

    private void disableFragmentIcons(View rootView) {
        ImageView btnAddAction = rootView.findViewById(R.id.btnAddAction);
        ImageView ivInternalComments = rootView.findViewById(R.id.ivInternalComments);
        ImageButton btnTracking = rootView.findViewById(R.id.BtnTracking);
        ImageView ivReport = rootView.findViewById(R.id.ivReport);

        // INVISIBLE keeps each icon's layout space, so the surrounding views do not shift.
        btnAddAction.setVisibility(View.INVISIBLE);
        ivInternalComments.setVisibility(View.INVISIBLE);
        btnTracking.setVisibility(View.INVISIBLE);
        ivReport.setVisibility(View.INVISIBLE);
    }

    private void disableActionsIcons(View rootView) {
        ImageView ivArrow = rootView.findViewById(R.id.ivArrow);
        TextView tvActionDescription = rootView.findViewById(R.id.tvActionDescription);
        ImageView ivUser = rootView.findViewById(R.id.ivUser);
        ImageView btnSend = rootView.findViewById(R.id.btnSend);
        ImageView btnElements = rootView.findViewById(R.id.btnElements);
        ImageView btnRequest = rootView.findViewById(R.id.btnRequest);
        RelativeLayout clMedia = rootView.findViewById(R.id.rlMedia);
        ImageView ivTracking = rootView.findViewById(R.id.ibTracking);
        ImageView ivMore = rootView.findViewById(R.id.ivMore);

        ivArrow.setVisibility(View.INVISIBLE);
        tvActionDescription.setEnabled(false);
        ivUser.setVisibility(View.INVISIBLE);
        btnSend.setVisibility(View.INVISIBLE);
        btnElements.setVisibility(View.INVISIBLE);
        btnRequest.setVisibility(View.INVISIBLE);
        clMedia.setVisibility(View.INVISIBLE);
        ivTracking.setVisibility(View.INVISIBLE);
        ivMore.setVisibility(View.INVISIBLE);
    }

	private void changeFontType(View view) {
		TextView tvSelectText = view.findViewById(R.id.mpm_popup_menu_item_label);
		// Runs from the popup's view-bound callback so menu labels use the theme font.
		Typeface font = ResourcesCompat.getFont(getActivity(), Theme.getFontType());
		tvSelectText.setTypeface(font);
	}

	@Override
	public void initializeData() {
	}

	@Override
	public void toggleViews(Boolean enabled) {
	}

	/**
	 * The result returns under request code 110. The handler for that code must match it.
	 */
	public void showSearchActions(int searchPosAction, Averia action) {
		Intent intent = new Intent(getActivity(), ExSearchAction.class);
		Bundle bundle = new Bundle();
		Integer defaultAccountType = 0;

		if (action != null) {
			bundle.putInt("action_pos", searchPosAction);
			bundle.putString("action_description", action.getAveria());
			bundle.putLong("workfile_id", getReparation().getWorkfileId());
			bundle.putInt("source", 1);
			bundle.putInt("status", action.getStatus());
			bundle.putInt("action_type_id", action.getTipo());
			bundle.putLong("branch_id", getReparation().branch_id);
			bundle.putLong("section_type_id", action.section_id);
			bundle.putLong("action_base_id", action.action_base_id);
			bundle.putLong("importer_id", action.importer_id);
			bundle.putLong("action_workshop_id", action.getWorkshop_id());
			bundle.putLong("action_id", action.getId());
			// Actions with an id of 0 or less have not been stored yet, so they are treated as
			// additions.
			if (action.getId() > 0) {
				bundle.putBoolean("bFromAdd", false);
			} else {
				bundle.putBoolean("bFromAdd", true);
			}
		} else {
			bundle.putInt("action_pos", searchPosAction);
			bundle.putString("action_description", "");
			bundle.putLong("workfile_id", getReparation().getWorkfileId());
			bundle.putInt("source", 1);
			// For a new action at a position above 0, the default action type is derived from the
			// first existing action's type. Otherwise it stays 0.
			defaultAccountType = searchPosAction > 0 && getReparation().getActions() != null && getReparation().getActions().size() > 0 ? Globals.DefaultValueForAccounting_type(getActivity(), defaultAccountType, ((Averia) getReparation().getActions().get(0)).getTipo().intValue()) : defaultAccountType;
			bundle.putInt("action_type_id", defaultAccountType);
			bundle.putLong("branch_id", getReparation().branch_id);
			bundle.putLong("section_type_id", 0);
			bundle.putBoolean("bFromAdd", true);
		}

        bundle.putLong("default_workshop_id", getReparation().getDefault_workshop_id());
        bundle.putParcelableArrayList("workshopList", getReparation().getBranchWorkshops());
		intent.putExtras(bundle);
		startActivityForResult(intent, 110);
	}

	private void loadExtensionType() {
		tvExtensionType.setVisibility(View.VISIBLE);
        tvLabelExtensionType.setVisibility(View.VISIBLE);
		// Types 1 to 3 show a label and 0 hides both views. Any other value leaves both visible
		// with whatever text they already had.
		switch (getReparation().getWorkfileType()) {
			case 1:
				tvExtensionType.setText(getString(R.string.extension_VO));
				break;
			case 2:
				tvExtensionType.setText(getString(R.string.extension_VN));
				break;
			case 3:
				tvExtensionType.setText(getString(R.string.extension_inspection));
				break;
            case 0:
                tvExtensionType.setVisibility(View.GONE);
                tvLabelExtensionType.setVisibility(View.GONE);
                break;
		}
	}
}
